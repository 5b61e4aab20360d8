/*
 * Starts the system gallery picker or the camera for one image, and turns the result into a file
 * path. It also decodes a path into a bitmap downsampled toward about 960 px per side. Request
 * code 2 means gallery and 1 means camera, and the caller must pass onActivityResult's arguments
 * to getResultPath. A capture writes to cameraFile, which this object holds until the result
 * arrives, so the same instance must handle both calls. A non-null fragment takes precedence over
 * the activity for starting activities and running queries.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.StorageUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class ImagePicker {

    private Fragment fragment;

    private Activity activity;

    /**
     * Target file of the latest camera request; it stays null until captureFromCamera runs.
     */
    private File cameraFile;

    /**
     * Display size, read once in the constructor through Display's deprecated getters.
     */
    int screenWidth,screenHeight;

    public ImagePicker(Activity activity) {
        this.activity = activity;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        this.screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * The result comes back with request code 2.
     */
    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (fragment != null) {
            fragment.startActivityForResult(intent, 2);
        } else {
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Both branches point the camera at a new .png under StoragePaths.IMAGE_DIR. When external
     * storage is mounted the file gets a random UUID name. Otherwise it gets a millisecond
     * timestamp name, and the directory is created first if it is missing.
     */
    public void captureFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isExternalStorageMounted()) {
            cameraFile = new File(StoragePaths.IMAGE_DIR, UUID.randomUUID().toString() + ".png");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        } else {
            String filename = String.valueOf(new Date().getTime()) + ".png";
            File directory = new File(StoragePaths.IMAGE_DIR);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            cameraFile = new File(directory, filename);
            Uri mImageCaptureUri = Uri.fromFile(cameraFile);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        }

        if (fragment != null) {
            fragment.startActivityForResult(intent, 1);
        } else {
            activity.startActivityForResult(intent, 1);
        }

    }

    /**
     * Returns null for an unknown request code, for a gallery result without data, or for a camera
     * result other than RESULT_OK (nothing was taken).
     */
    public String getResultPath(int requestCode, int resultCode, Intent data) {
        String path = null;
        if (requestCode == 2) {
            if (data != null) {
                Uri uri = data.getData();
                Cursor cursor = null;
                String[] filename = {MediaStore.Images.Media.DATA};
                // A content URI is resolved to a file path through its DATA column. If there is no
                // URI at all, the newest image path is used instead.
                if (fragment != null && uri != null) {
                    cursor = fragment.getActivity().getContentResolver().query(uri, filename, null, null, null);
                } else if (activity != null && uri != null) {
                    cursor = activity.getContentResolver().query(uri, filename, null, null, null);
                } else {
                    return findLatestImagePath();
                }
                if (cursor == null) {
                    path = uri.getPath();
                } else {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filename[0]);
                    path = cursor.getString(columnIndex);
                    cursor.close();
                    // An empty DATA value falls back to ImageSaver's lookup by URI.
                    if (StringUtils.isEmpty(path)) {
                        path = ImageSaver.getImagePath(BaseApplication.getAppContext(), uri);
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The camera result carries no path, so the file named at capture time is used. When
            // cameraFile is null, the newest media-store image is used instead.
            if (isExternalStorageMounted()) {
                if (cameraFile == null) {
                    path = findLatestImagePath();
                } else {
                    path = cameraFile.getAbsolutePath();
                }
            } else {
                path = findLatestImagePath();
            }
        }

        return path;
    }

    /**
     * Subsamples so large images are roughly 960 px per side. Example: 4000×3000 gives width scale
     * 4 and height scale 3, so the sample size is 4, about 1000×750. The larger scale is taken, so
     * 1920×1920 gives 2 and 2000×500 gives 2; images under 960 px on both sides keep scale 1.
     */
    public Bitmap decodeScaledBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // This bounds-only pass allocates no pixels and fills only outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;

        int heightScale = height / 960;
        int widthScale = width / 960;

        int scale = 1;

        // Integer division rounds down, so a side of 1919 px gives 1, and a scale of 1 leaves the
        // size unchanged. When both scales are equal, the height branch wins. The decoder may
        // round a value such as 3 down to a power of two.
        if ((heightScale >= 1) & (heightScale >= widthScale)) {
            scale = heightScale;
        } else if ((widthScale >= 1) & (widthScale > heightScale)) {
            scale = widthScale;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    private boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Uses the pending camera file when storage is mounted. Otherwise it takes the DATA value of
     * the first media-store row sorted by datetaken, newest first. Returns an empty string, not
     * null, when nothing is found.
     */
    private String findLatestImagePath() {
        String path = "";
        Cursor mCursor;
        if (cameraFile != null && StorageUtils.isExternalStorageMounted()) {
            path = cameraFile.getAbsolutePath();
        } else {
            if (fragment != null) {
                // managedQuery leaves closing the cursor to the activity, which is why it is not
                // closed here.
                mCursor = fragment.getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, "datetaken DESC");
                if (mCursor != null && mCursor.moveToFirst()) {
                    path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } else if (activity != null) {
                mCursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, "datetaken DESC");
                if (mCursor != null && mCursor.moveToFirst()) {
                    path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            }
        }


        return path;
    }

}
