/*
 * Queries the media store for image file paths, groups them by parent folder name, and decodes
 * downsampled bitmaps. groupImagesByFolder builds on queryImagePaths. loadImage runs
 * decodeSampledBitmap in a background AsyncTask and hands any non-null result to a BitmapCallback
 * on the main thread. The context is used only for its content resolver.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageFileUtil {

	private Context context;

	public ImageFileUtil(Context context) {
		this.context = context;
	}

	/**
	 * Each DATA value is inserted at index 0, so the returned list is in reverse cursor order. If
	 * the query returns no cursor, the list comes back empty.
	 */
	public ArrayList<String> queryImagePaths() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The query URI is taken from the pick intent's data, which is the external images content
		// URI.
		Uri uri = intent.getData();
		ArrayList<String> list = new ArrayList<String>();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver()
				.query(uri, projection, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File file = new File(path);
				list.add(0, file.getAbsolutePath());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Folder names go into a TreeSet, so the groups are deduplicated and sorted. Each path is then
	 * added to every group whose name equals its parent folder name, which means a/Camera and
	 * b/Camera share one group. The matching loop costs groups × paths comparisons.
	 */
	public List<FileTraversal> groupImagesByFolder() {
		List<FileTraversal> lists = new ArrayList<FileTraversal>();
		List<String> imgPaths = queryImagePaths();
		List<String> folder = new ArrayList<String>();
		if (imgPaths != null) {
			Set<String> folderSet = new TreeSet<String>();
			for (int i = 0; i < imgPaths.size(); i++) {
				folder.add(getParentFolderName(imgPaths.get(i)));
			}

			for (int i = 0; i < folder.size(); i++) {
				folderSet.add(folder.get(i));
			}

			String[] strtemp = folderSet
					.toArray(new String[folderSet.size()]);
			for (String temp : strtemp) {
				FileTraversal traversal = new FileTraversal();
				traversal.folderName = temp;
				lists.add(traversal);
			}
			for (int m = 0; m < lists.size(); m++) {
				for (int k = 0; k < imgPaths.size(); k++) {
					if (lists.get(m).folderName.equals(
							getParentFolderName(imgPaths.get(k)))) {
						lists.get(m).filePaths
								.add(imgPaths.get(k));
					}
				}
			}
		}

		return lists;
	}

	/**
	 * The first pass reads only the bounds. The stream is then reopened, because the first pass
	 * consumed it, and decoded with a sample size. Example: a 1000×800 image requested at 200×200
	 * gives ratios 5 and 4, so inSampleSize is 5.
	 */
	public Bitmap decodeSampledBitmap(Uri selectedImage, int reqWidth,
			int reqHeight) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream boundsStream = context.getContentResolver().openInputStream(selectedImage);
		try {
			BitmapFactory.decodeStream(boundsStream, null, options);
		} finally {
			closeQuietly(boundsStream);
		}
		int widthRadio = (int) Math.ceil((float) options.outWidth / reqWidth);
		int heightRadio = (int) Math.ceil((float) options.outHeight / reqHeight);

		// If either ratio is 1 or less, the sample size is set to 2. Example: 300×150 at 200×200
		// gives ratios 2 and 1, so this branch applies.
		if ((widthRadio > 1) && (heightRadio > 1)) {
			if (widthRadio > heightRadio) {
				options.inSampleSize = widthRadio;
			} else {
				options.inSampleSize = heightRadio;
			}
		} else {
			options.inSampleSize = 2;
		}

		options.inJustDecodeBounds = false;
		InputStream in = context.getContentResolver().openInputStream(selectedImage);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}

	}

	/**
	 * Close failures are swallowed so they cannot replace the decode's own result or exception in
	 * the finally blocks.
	 */
	private void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Returns the second-to-last segment of the path split on "/". Example:
	 * /sdcard/DCIM/Camera/a.jpg gives Camera. A path with no slash gives null.
	 */
	public String getParentFolderName(String path) {
		String[] temp = path.split("/");
		if (temp.length >= 2) {
			return temp[temp.length - 2];
		}
		return null;
	}

	public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;
		BitmapCallback callback;

		BitmapLoadTask(ImageView imgView, BitmapCallback callback) {
			this.imageView = imgView;
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeBitmaps(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		/**
		 * Decodes each path in turn at 200×200 and keeps only the last bitmap. A missing file is
		 * logged and stops the loop, so the method returns what was decoded before it, or null if
		 * the first path is missing.
		 */
		protected Bitmap decodeBitmaps(String... path) {
			Bitmap bitmap = null;
			try {
				if (path != null) {
					for (String fpath : path) {
						bitmap = decodeSampledBitmap(
								Uri.fromFile(new File(fpath)), 200, 200);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * A null result is dropped, so the callback runs only when a bitmap was decoded.
		 */
		protected void deliverBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				callback.onBitmapLoaded(imageView, bitmap);
			}
		}

	}

	/**
	 * AsyncTask.execute must be called on the main thread.
	 */
	public void loadImage(ImageView imageView, BitmapCallback callback,
			String... path) {
		new BitmapLoadTask(imageView, callback).execute(path);
	}
}
