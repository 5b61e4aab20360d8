/*
 * Inflates a SwipeRefreshLayout, a RecyclerView and a footer from one layout, and routes the pull
 * and scroll gestures to one OnPullLoadMoreListener. The two inner listeners are given this view,
 * so they can read its flags and call refresh and loadMore. The screen loads its data and then
 * calls setPullLoadMoreCompleted, which clears both busy flags, stops the spinner and hides the
 * footer. The busy flags, hasMore and the two enable switches are state that the inner listeners
 * and the screen share through the getters and setters.
 */
package com.syrilio.android.client.view.pullrecycle;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;

/**
 * A RecyclerView under a pull-to-refresh layout, with a footer shown while the next page loads.
 * Pulling down asks the OnPullLoadMoreListener to refresh (while pull refresh is enabled);
 * scrolling to the last item asks it for more (see LoadMoreScrollListener), once until the screen
 * calls setPullLoadMoreCompleted (or one of its other names).
 */
public class PullMoreRecyclerView extends LinearLayout {

    public interface OnPullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final View footerView;
    private final TextView footerText;
    /**
     * May stay null; refresh and loadMore then do nothing.
     */
    private OnPullLoadMoreListener listener;
    /**
     * Copied onto the refresh layout by setPullRefreshEnable.
     */
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;
    private boolean hasMore = true;
    /**
     * These are set to true only through their setters, and setPullLoadMoreCompleted clears both
     * together.
     */
    private boolean isRefresh;
    private boolean isLoadMore;

    public PullMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.view_pull_more_recycler, this, true);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.view_pull_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.view_pull_recycler);
        footerView = view.findViewById(R.id.view_pull_footer);
        footerText = (TextView) view.findViewById(R.id.view_pull_footer_text);
        // Tells the RecyclerView that adapter changes never change its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        // Linear by default; setGridLayout or setLinearLayout replaces the manager later.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
        // Hidden until loadMore shows it.
        footerView.setVisibility(GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        // A new manager replaces the current one; with spanCount 3, items are laid out three to a
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Keeps the flag and the swipe layout in step; setSwipeRefreshEnable changes only the
        // layout, so the two can differ.
        setSwipeRefreshEnable(enable);
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setSwipeRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setRefreshing(final boolean refreshing) {
        // Only the spinner changes here; the busy flags keep their values.
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void loadMore() {
        if (listener != null) {
            // The footer is shown only when a listener exists to do the loading.
            footerView.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    /** Ends a refresh or a load of more: the spinner and the footer go. */
    public void setPullLoadMoreCompleted() {
        // Both flags are cleared, whichever of the two operations was running.
        isRefresh = false;
        isLoadMore = false;
        setRefreshing(false);
        footerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // stopLoadMore, finishLoad and finishLoading are other names for setPullLoadMoreCompleted.
        setPullLoadMoreCompleted();
    }

    public void finishLoad() {
        setPullLoadMoreCompleted();
    }

    public void finishLoading() {
        setPullLoadMoreCompleted();
    }

    public void setFooterViewText(CharSequence text) {
        footerText.setText(text);
    }

    public void setFooterViewText(int resId) {
        footerText.setText(resId);
    }

    /** colorResId is a colour resource. */
    public void setFooterViewTextColor(int colorResId) {
        // getColor looks up the resource, so a colour value passed here instead of an id fails the
        // lookup.
        footerText.setTextColor(getResources().getColor(colorResId));
    }
}
