/*
 * Reads image file paths from the device media store, groups them by parent folder name, and
 * decodes scaled-down bitmaps for thumbnails. groupImagesByFolder is built on queryImagePaths and
 * getParentFolderName. loadThumbnail starts a ThumbnailLoadTask, which calls decodeSampledBitmap
 * off the main thread and hands a non-null result to a ThumbnailReceiver on the main thread. The
 * Context given to the constructor supplies the ContentResolver for both the query and the stream
 * reads.
 */
package com.syrilio.android.client.ui.goods.image;

import android.content.ContentResolver;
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
    /**
     * Used for its ContentResolver; the inner task class reaches it through the outer instance.
     */
    private Context context;

    public ImageFileUtil(Context context) {
        this.context = context;
    }

    /**
     * 查询数据库，获得全部图片的绝对路径
     **/
    public ArrayList<String> queryImagePaths() {
        // The intent is built only to carry the external images content URI, which is read back as
        // the query target.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        ArrayList<String> al = new ArrayList<>();
        /**
         * 获得内容提供者，数据库
         */
        ContentResolver cr = context.getContentResolver();
        //只是要查询的字段，路径是：_data
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //数组中第一个：指的是_data,这里的路径就是当初MediaStore.xxx.Media.DATA
                String path = cursor.getString(0);
                // Inserting at index 0 reverses the cursor order, so the last row the query
                // returns comes first in the list.
                al.add(0, new File(path).getAbsolutePath());
            }
            cursor.close();
        }
        return al;
    }

    /**
     * 获取按文件夹分类后的图片路径数据源
     */
    public List<FileTraversal> groupImagesByFolder() {

        List<FileTraversal> mfiles = new ArrayList<>();
        List<String> folderNames;
        // queryImagePaths never returns null, so this branch always runs; with no images the
        // result is an empty list.
        List<String> paths = queryImagePaths();
        if (paths != null) {
            folderNames = new ArrayList<>();
            // The TreeSet drops repeated folder names and sorts them in natural string order, and
            // that order becomes the order of the returned list.
            Set<String> folderKeys = new TreeSet<>();
            //将图片路径中的文件夹名称截取出来
            for (int i = 0; i < paths.size(); i++) {
                folderNames.add(getParentFolderName(paths.get(i)));
            }
            //构造一个去重的有序set
            for (int i = 0; i < folderNames.size(); i++) {
                folderKeys.add(folderNames.get(i));
            }
            //将set中的数据添加到mfiles
            for (String folderName : folderKeys.toArray(new String[folderKeys.size()])) {
                FileTraversal ff = new FileTraversal();
                ff.folderName = folderName;
                mfiles.add(ff);
            }
            //给每一个文件夹构造相应路径的数据源
            for (int i = 0; i < mfiles.size(); i++) {
                for (int k = 0; k < paths.size(); k++) {
                    if (mfiles.get(i).folderName.equals(getParentFolderName(paths.get(k)))) {
                        mfiles.get(i).imagePaths.add(paths.get(k));
                    }
                }
            }
            return mfiles;
        }
        return mfiles;
    }


    /**
     * 根据请求的宽和高、以及计算出的inSampleSize来由Options解码出bitmap
     *
     * @param uri 图片的uri值
     */
    public Bitmap decodeSampledBitmap(Uri uri, int reqwidth, int reqheight) throws FileNotFoundException {
        //获得了BitmapFactory的静态内部类BitmapFactory.Options对象
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // The first pass decodes only the size into outWidth and outHeight without allocating
        // pixels. That stream is then closed and a fresh one is opened for the second pass,
        // because the first one has already been read.
        options.inJustDecodeBounds = true;
        // 只解码边界，读取图片原始的宽高
        InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }
        // 图片原始的宽高
        int widthRaw = options.outWidth;
        int heightRaw = options.outHeight;

        // 在内存中实际要压缩的宽高  sampleSize
        int widthBin = (int) Math.ceil(widthRaw / (float) reqwidth);
        int heightBin = (int) Math.ceil(heightRaw / (float) reqheight);

        // 如果超过指定大小的话就缩小相应的倍数
        if (widthBin > 1 || heightBin > 1) {
            if (widthBin > heightBin) {
                options.inSampleSize = widthBin;
            } else {
                options.inSampleSize = heightBin;
            }
        }
        // Has to be reset before the second decode, or that decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        InputStream pixelStream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            closeQuietly(pixelStream);
        }
    }

    /**
     * Close failures are ignored, so they cannot replace the decode result or an exception already
     * in flight.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 获取图片所在的文件夹名称
     */
    public String getParentFolderName(String path) {
        String[] split = path.split("/");
        // For "/a/b/c.jpg", split gives "", "a", "b", "c.jpg" and the result is "b"; a path with
        // no slash gives null.
        return split.length >= 2 ? split[split.length - 2] : null;
    }


    /**
     * 加载图片缩略图
     */
    public void loadThumbnail(ImageView view, ThumbnailReceiver receiver, String... path) {
        new ThumbnailLoadTask(view, receiver).execute(path);
    }


    /**
     * A raw AsyncTask whose params are the paths given to loadThumbnail; it keeps the target view
     * so the receiver is told which view the bitmap belongs to.
     */
    public class ThumbnailLoadTask extends AsyncTask {
        ImageView view;
        ThumbnailReceiver receiver;

        ThumbnailLoadTask(ImageView view, ThumbnailReceiver receiver) {
            this.view = view;
            this.receiver = receiver;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverBitmap((Bitmap) o);
        }

        /**
         * 工作在子线程中
         */
        protected Bitmap decodeInBackground(String... paths) {
            Bitmap bitmap = null;
            if (paths != null) {
                try {
                    for (String s : paths) {
                        // Each path is decoded in turn, sampled down toward 200 by 200, and only
                        // the last bitmap is kept. A missing file ends the loop and leaves
                        // whatever was decoded before it.
                        bitmap = decodeSampledBitmap(Uri.fromFile(new File(s)), 200, 200);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        /**
         * 运行在main线程中
         */
        protected void deliverBitmap(Bitmap bitmap) {
            // A null result, from no paths or a failed decode, is dropped without calling the
            // receiver.
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                receiver.onThumbnailLoaded(view, bitmap);
            }
        }
    }


}
