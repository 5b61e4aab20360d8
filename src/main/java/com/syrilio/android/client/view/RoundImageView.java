/*
 * Draws the image clipped to a rounded rectangle that fills the view's bounds. The corner radius
 * starts at 5dp, is replaced by the riv_radius attribute when inflated with one, and can be
 * changed later with setRadius, which redraws.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syrilio.android.client.R;

/**
 * An ImageView whose corners are rounded by a radius (riv_radius, 5dp by default).
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default in pixels is 5dp times density, so 10px at density 2; the attribute lookup
        // below keeps this value when riv_radius is absent.
        radius = 5 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
            radius = a.getDimension(R.styleable.RoundImageView_riv_radius, radius);
            a.recycle();
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across draws, so it is emptied before the current bounds and radius
        // are added.
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip is undone after super.onDraw so that it limits only the image, not drawing that
        // follows on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
