/*
 * Reads images from files and Base64 text, and writes them out as JPEG files or PNG bytes.
 * decodeFile is the main reader: it measures the image first, picks a power-of-two sample so the
 * long side fits MAX_SIDE, decodes, then applies the EXIF rotation from readDegree. compressToFile
 * lowers JPEG quality step by step until the size fits, and toCircle draws a round crop. The many
 * one-line methods are further names that forward to these.
 */
package com.syrilio.android.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、压缩与转换
 */
public class ImageUtils {

    /**
     * 读本地图片时长边不超过这么多像素
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 按比例缩小到长边不超过 1280 像素，并按拍照方向转正；读不出时为 null
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, so large
        // images are measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the long side divided by it fits, e.g. 4000x3000 gives 4000,
        // 2000, then 1000 at sample 4, decoded at about 1000x750. An unreadable file reports no
        // size above MAX_SIDE, so sample stays 1 and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // BitmapFactory does not apply the EXIF orientation, so it is applied here.
        int degree = readDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap; for 90 and 270 width and height swap, e.g. 1000x750 becomes
        // 750x1000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations, and a missing tag, give 0, so those images
                // are returned unrotated.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block also means no rotation.
            return 0;
        }
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap getBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap getImage(String path) {
        return decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap readImage(String path) {
        return decodeFile(path);
    }

    public static Bitmap readOrientedPath(String path) {
        return decodeFile(path);
    }

    public static Bitmap getFileBitmap(File file) {
        // Full size, with no sampling or rotation.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Base64 文本（可带 data:image/...;base64, 前缀）解成图片；解不出时为 null
     */
    public static Bitmap decodeImage(String base64) {
        if (base64 == null) {
            return null;
        }
        // Skips everything up to and including "base64," (7 characters, hence + 7), so a data URI
        // header is dropped and plain Base64 is used whole.
        int comma = base64.indexOf("base64,");
        String data = comma >= 0 ? base64.substring(comma + 7) : base64;
        try {
            // Malformed Base64 throws IllegalArgumentException; bytes that are not an image make
            // decodeByteArray return null instead.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 以 JPEG 存到 path，质量逐次降低直到不超过 maxKb 千字节（最低质量 10），返回 path；写不出时抛出 IOException
     */
    public static String compressToFile(Bitmap bitmap, String path, int maxKb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 100, 90, ... down to 10, re-encoding from the bitmap each time; at 10 the
        // result is written even if still over the limit. E.g. maxKb 200 means a limit of 204800
        // bytes.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            // reset empties the buffer so each attempt holds only its own encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Errors opening or writing the file propagate as IOException; only an error on close
            // is ignored.
            out.writeTo(fos);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return path;
    }

    public static String compressBitmap(Bitmap bitmap, String path, int maxKb) throws IOException {
        return compressToFile(bitmap, path, maxKb);
    }

    public static String compressImage(Bitmap bitmap, String path, int maxKb) throws IOException {
        return compressToFile(bitmap, path, maxKb);
    }

    public static String compressTo(Bitmap bitmap, String path, int maxKb) throws IOException {
        return compressToFile(bitmap, path, maxKb);
    }

    public static String compressAndSave(Bitmap bitmap, String path, int maxKb) throws IOException {
        return compressToFile(bitmap, path, maxKb);
    }

    public static String saveCompressed(Bitmap bitmap, String path, int maxKb) throws IOException {
        return compressToFile(bitmap, path, maxKb);
    }

    /**
     * 分享缩略图用的 PNG 字节，needRecycle 为 true 时随后回收 bitmap
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling comes after encoding, when the bytes are already in the buffer; with
            // needRecycle true the caller must not use bitmap again.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        return compressBitmap(bitmap, needRecycle);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        return compressBitmap(bitmap, needRecycle);
    }

    /**
     * 以短边为直径裁成圆形
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the bitmap, e.g. 300x200 gives size 200 and an x offset of -50, so the middle
        // 200 columns are kept.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
