/*
 * Displays a bitmap through a single matrix beneath a centred crop frame whose size follows the
 * view size and the width-to-height ratio. Fitting scales the bitmap to cover the frame and
 * centres it there. A one-finger drag pans and a pinch zooms about the gesture's focus, and after
 * each of these keepFrameCovered enlarges and shifts the image so that no part of the frame is
 * left uncovered. The frame is recomputed and the image refitted on every size or ratio change,
 * and onDraw dims everything outside the frame and outlines it.
 */
package com.syrilio.android.client.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image under a crop frame (of the aspect ratio set by setCropRatio) with the area
 * outside the frame dimmed. One finger moves the image, two fingers zoom it; the image always
 * covers the frame. getCropRect gives the frame, and getImageMatrix maps the image onto the view.
 */
public class CropImageView extends ImageView {

    /**
     * The one transform from bitmap to view coordinates, edited by fitting, gestures and clear,
     * and handed to the view after each change.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Held in view coordinates; it stays empty until the view has a size, and while empty, fitting
     * and the overlay do nothing.
     */
    private final RectF cropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float cropRatio = 1f;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    /** The crop frame's width : height. */
    public void setCropRatio(float width, float height) {
        // height must not be zero; width 720 and height 352 give a ratio of about 2.045.
        cropRatio = width / height;
        updateCropRect();
        fitToFrame();
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /** Drops the image shown. */
    public void clear() {
        bitmap = null;
        matrix.reset();
        setImageMatrix(matrix);
        setImageDrawable(null);
    }

    /** Shows the bitmap; fit scales and centres it to cover the crop frame. */
    public void displayBitmap(Bitmap bitmap, boolean fit) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (fit) {
            fitToFrame();
        } else {
            setImageMatrix(matrix);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame depends on the view size, and refitting here discards any pan or zoom the user
        // made.
        updateCropRect();
        fitToFrame();
    }

    private void updateCropRect() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The margin is 5% of the width. For a 1000x800 view and ratio 2.045, the margin is 50 and
        // the frame 900 by 440, which fits within 700, so the frame spans 50..950 by 180..620.
        float margin = w * 0.05f;
        float frameW = w - 2 * margin;
        float frameH = frameW / cropRatio;
        // A tall ratio such as 0.5625 would need 1600px of height here, so the height is capped at
        // 700 and the width becomes 393.75.
        if (frameH > h - 2 * margin) {
            frameH = h - 2 * margin;
            frameW = frameH * cropRatio;
        }
        cropRect.set((w - frameW) / 2f, (h - frameH) / 2f, (w + frameW) / 2f, (h + frameH) / 2f);
    }

    private void fitToFrame() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        // The larger of the two scales makes both sides cover the frame: a 2000x1000 bitmap in a
        // 900x440 frame takes max(0.45, 0.44) = 0.45, giving 900 by 450.
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        setImageMatrix(matrix);
    }

    /** Scales up and shifts the image so that it still covers the whole frame. */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        // A scale above 1 means the image is smaller than the frame on some side, so it is
        // enlarged about the frame centre. It is never shrunk, and its bounds are remapped
        // afterwards.
        float scale = Math.max(cropRect.width() / image.width(), cropRect.height() / image.height());
        if (scale > 1f) {
            matrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        float dx = 0;
        float dy = 0;
        // Here the image is at least as large as the frame, so at most one side per axis can show
        // a gap. An image left edge at 80 against a frame left at 50 gives dx = -30.
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the touch is not consumed.
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch under way. The last position is still
                // updated during a pinch, so a later drag does not jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, another pointer's position (index 1 when index 0 lifted,
                // else index 0) becomes the reference, so dragging on with it does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        dimPath.reset();
        // With EVEN_ODD, the frame, covered by both rectangles, is left unfilled, so only its
        // surround is dimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }
}
