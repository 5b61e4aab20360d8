/*
 * Saves a bitmap as a quality-100 JPEG in the directory named by StoragePaths.imageDir, asks the
 * media scanner to index it and shows a toast with the outcome. It also resolves a picked Uri to a
 * local path: getPath chooses by scheme, then by document provider, and most branches end in
 * queryData, which reads the media store's _data column and gives null on any failure. saveBitmap,
 * getPathFromUri and getImagePath only forward to these two methods.
 */
package com.syrilio.android.client.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.syrilio.android.client.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片存进图片目录，以及把选取结果的 Uri 换成本地路径
 */
public class ImageSaver {

    /**
     * 存为 JPEG 并通知相册，提示保存结果
     */
    public static void saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.showToast(context, "保存失败");
            return;
        }
        File dir = new File(StoragePaths.imageDir);
        if (!dir.exists()) {
            // mkdirs also creates missing parents; if the directory still cannot be made, opening
            // the stream throws and the failure toast is shown.
            dir.mkdirs();
        }
        // The file is named after the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The scan broadcast makes the media store index the new file so it appears in the
            // gallery.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ToastUtils.showToast(context, "已保存到相册");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, "保存失败");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void saveBitmap(Context context, Bitmap bitmap) {
        saveImage(context, bitmap);
    }

    /**
     * file: 地址取其路径；文档地址（外部存储、下载、媒体库）按文档 id 找到文件；
     * 其余 content: 地址查媒体库的 _data 列。查不到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is handled like a file: Uri, and its path is returned as is.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // Document Uris carry a document id whose form depends on the provider, so each known
        // authority is decoded separately; other document providers fall through to the plain
        // _data query at the end.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Limit 2 keeps later colons in the path, e.g. "primary:DCIM/a:b.jpg" splits into
                // "primary" and "DCIM/a:b.jpg"; ids naming any other volume give null.
                String[] split = docId.split(":", 2);
                if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // Here the document id is a numeric download row id appended to the public
                    // downloads Uri; a non-numeric id throws NumberFormatException and gives null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // The id has the form type:rowId, e.g. "image:42" selects the images table and
                // queries _id=42; types other than image, video and audio give null.
                String[] split = docId.split(":", 2);
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return split.length == 2
                        ? queryData(context, contentUri, "_id=?", new String[]{split[1]}) : null;
            }
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested, and only the first row is read.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // Provider errors such as SecurityException or IllegalArgumentException are
            // RuntimeExceptions, so they end here and the method returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after the early return above.
                cursor.close();
            }
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getImagePath(Context context, Uri uri) {
        return getPath(context, uri);
    }
}
