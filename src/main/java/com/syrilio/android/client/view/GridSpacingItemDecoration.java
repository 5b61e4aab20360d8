/*
 * Item decoration that gives every RecyclerView item the same four offsets, whatever its position
 * or span. The gap between neighbours is the sum of their facing offsets.
 */
package com.syrilio.android.client.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述：为每个item设置固定的上下左右间隔
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int bottom;
    private int right;
    private int top;

    public GridSpacingItemDecoration(int left, int bottom, int right, int top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The four assignments below overwrite whatever the base call set.
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = left;
        outRect.bottom = bottom;
        outRect.right = right;
        outRect.top = top;
    }
}
