/*
 * Listens to its own vertical scroll and calls the listener's onLoadMore whenever a downward
 * scroll ends with the bottom of the first child at or above the bottom of the view. No loading
 * state is kept here, so each such downward change calls the listener again, and the screen
 * decides whether a page is already loading.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its OnScrollListener when it has been scrolled to the bottom of its
 * content, so the screen can load the next page.
 */
public class LoadMoreScrollView extends ScrollView {

    public interface OnScrollListener {
        void onLoadMore(LoadMoreScrollView view);
    }

    private OnScrollListener onScrollListener;

    public LoadMoreScrollView(Context context) {
        super(context);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only downward moves count, where the new top t is greater than the old one. A view with
        // no child has no content bottom to reach.
        if (onScrollListener == null || t <= oldt || getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        // The content's measured height plus both paddings is the full scrollable extent. For
        // example, with content 2000 px tall, no padding and a view 800 px high, the call fires
        // once t reaches 1200.
        if (t + getHeight() >= content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()) {
            onScrollListener.onLoadMore(this);
        }
    }
}
