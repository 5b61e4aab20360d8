package com.syrilio.android.client.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image of a CropImageView to its frame. The type of image sets the frame's shape
 * ("sign" 720x352, "good_category_bg" 730x280, "rectangle" 1360x488, "media" 720x1280,
 * "main_image" 1200x800, and a square otherwise). While saving, the handler is told 2000 (show
 * the progress bar) and then 2001 (hide it).
 */
public class ImageCropper {

    private static final int DEFAULT_SIZE = 400;

    private final Context context;
    private final CropImageView cropImageView;
    private final Handler progressHandler;
    private Bitmap bitmap;

    public ImageCropper(Context context, CropImageView cropImageView, Handler progressHandler, String type) {
        this.context = context;
        this.cropImageView = cropImageView;
        this.progressHandler = progressHandler;
        int[] size = frameSize(type);
        cropImageView.setCropRatio(size[0], size[1]);
    }

    static int[] frameSize(String type) {
        if ("sign".equals(type)) {
            return new int[]{720, 352};
        } else if ("good_category_bg".equals(type)) {
            return new int[]{730, 280};
        } else if ("rectangle".equals(type)) {
            return new int[]{1360, 488};
        } else if ("media".equals(type)) {
            return new int[]{720, 1280};
        } else if ("main_image".equals(type)) {
            return new int[]{1200, 800};
        }
        return new int[]{DEFAULT_SIZE, DEFAULT_SIZE};
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Turns the image clockwise by degrees and shows it fitted to the frame again. */
    public void rotate(float degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        cropImageView.displayBitmap(bitmap, true);
    }

    /** The part of the image inside the frame, as a square of the default size. */
    public Bitmap cropBitmap() {
        return cropBitmap(DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /** The part of the image inside the frame, scaled to width x height. */
    public Bitmap cropBitmap(int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return output;
        }
        RectF frame = cropImageView.getCropRect();
        Matrix toOutput = new Matrix(cropImageView.getImageMatrix());
        toOutput.postTranslate(-frame.left, -frame.top);
        toOutput.postScale(width / frame.width(), height / frame.height());
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, toOutput, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /** Writes the bitmap as a JPEG into the app's cache and gives the file's path ("" on failure). */
    public String saveBitmap(Bitmap cropped) {
        progressHandler.sendEmptyMessage(2000);
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            progressHandler.sendEmptyMessage(2001);
        }
    }
}
