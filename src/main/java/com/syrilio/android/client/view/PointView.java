/*
 * Draws white 10sp text on a red oval and asks a FrameLayout to place it at the end-top corner
 * through its own layout params. Sizes given in dp are turned into pixels by dipToPx.
 * setTargetView moves the badge next to the target. Where the parent is not a FrameLayout, it
 * first wraps the target in a new one so that badge and target overlap.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge that sits on the top-right corner of another view. setTargetView puts the
 * target into a FrameLayout (where it is not in one already) and adds the badge beside it.
 */
public class PointView extends TextView {

    public PointView(Context context) {
        this(context, null);
    }

    public PointView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // When no FrameLayout params are set, the badge gets wrap_content ones at the end-top
        // corner, and setOffset relies on them.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        // This is 5 dp on every side, which is 10 px at density 2.
        setBadgePadding(5);
    }

    public void setBadgePadding(int dp) {
        int px = dipToPx(dp);
        setPadding(px, px, px, px);
    }

    /**
     * Only the bottom padding changes; the other sides keep their current pixel values.
     */
    public void setBadgePaddingBottom(int dp) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), dipToPx(dp));
    }

    /** Margins of the badge in its FrameLayout, in dp. */
    public void setOffset(int leftDp, int topDp, int rightDp, int bottomDp) {
        // The params must be FrameLayout.LayoutParams, as the constructor sets them.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = dipToPx(leftDp);
        params.topMargin = dipToPx(topDp);
        params.rightMargin = dipToPx(rightDp);
        params.bottomMargin = dipToPx(bottomDp);
        setLayoutParams(params);
    }

    public void setPosition(int leftDp, int topDp, int rightDp, int bottomDp) {
        setOffset(leftDp, topDp, rightDp, bottomDp);
    }

    public void setTargetView(View target) {
        // The badge is taken off any earlier parent first, so calling this again moves it. A null
        // target only detaches it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // Inside a FrameLayout, the badge is simply added over the target. A target with no parent
        // gets no badge.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The container takes the target's index and layout params, so it sits where the
            // target was. The target then fills the container.
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            container.setLayoutParams(targetParams);
            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(container, index, targetParams);
            container.addView(target);
            container.addView(this);
        }
    }

    private int dipToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
