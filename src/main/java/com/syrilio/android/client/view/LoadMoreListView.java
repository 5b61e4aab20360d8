package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrilio.android.client.R;

/**
 * A ListView that asks its OnLoadMoreListener for the next page when it is scrolled to its last
 * row, showing a loading footer until the screen calls loadComplete (or one of its other names).
 * While a page is loading, or after noMoreData, reaching the end asks for nothing; noMoreData
 * shows a "no more" footer, and the next loadComplete (a reload from page 1) lets paging start
 * again. After a page that brought no rows (a failed request), the end asks again only when the
 * user scrolls, so a failing request is not repeated by itself.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Told to load the next page. Screens name the callback onLoadMore, loadMore or loadNextPage:
     * the list calls onLoadMore, which falls through to the other two.
     */
    public interface OnLoadMoreListener {
        default void onLoadMore() {
            loadMore();
        }

        default void loadMore() {
            loadNextPage();
        }

        default void loadNextPage() {
        }
    }

    public interface LoadMoreListen extends OnLoadMoreListener {
    }

    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private boolean loading;
    private boolean noMore;
    /** The item count when the last page was asked for. */
    private int requestedAtCount = -1;
    /** Set once the user scrolls, or the end is out of sight, after the last page was asked for. */
    private boolean armed;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.view_load_more_footer, this, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.view_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.view_footer_text);
        footerView.setVisibility(GONE);
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        loading = false;
        noMore = false;
        requestedAtCount = -1;
        footerView.setVisibility(GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setLoadMoreListen(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState != SCROLL_STATE_IDLE) {
            armed = true;
            checkEnd(getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        checkEnd(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void checkEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (rows <= 0 || visibleItemCount <= 0) {
            return;
        }
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            armed = true;
        } else if (armed || totalItemCount != requestedAtCount) {
            requestNextPage(totalItemCount);
        }
    }

    private void requestNextPage(int totalItemCount) {
        if (loading || noMore || loadMoreListener == null) {
            return;
        }
        loading = true;
        armed = false;
        requestedAtCount = totalItemCount;
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(R.string.view_loading);
        footerView.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore();
    }

    /** Ends the page being loaded: the footer goes and the end of the list may load again. */
    public void loadComplete() {
        loading = false;
        noMore = false;
        footerView.setVisibility(GONE);
    }

    /** Every page is loaded: the footer says so and reaching the end asks for nothing more. */
    public void noMoreData() {
        loading = false;
        noMore = true;
        footerProgress.setVisibility(GONE);
        footerText.setText(R.string.view_no_more);
        footerView.setVisibility(VISIBLE);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            this.loading = true;
        } else {
            loadComplete();
        }
    }

    public void onLoadComplete() {
        loadComplete();
    }

    public void onLoadMoreComplete() {
        loadComplete();
    }

    public void loadMoreComplete() {
        loadComplete();
    }

    public void stopLoadMore() {
        loadComplete();
    }

    public void onLoadFinished() {
        loadComplete();
    }

    public void loadFinished() {
        loadComplete();
    }

    public void finishLoadMore() {
        loadComplete();
    }

    public void finishLoad() {
        loadComplete();
    }

    public void stopLoading() {
        loadComplete();
    }

    public void showNoMore() {
        noMoreData();
    }

    public void setNoMoreData() {
        noMoreData();
    }

    public void onNoMoreData() {
        noMoreData();
    }

    public void showNoMoreData() {
        noMoreData();
    }

    public void onNoMore() {
        noMoreData();
    }

    public void setNoMore() {
        noMoreData();
    }

    public void loadNoMore() {
        noMoreData();
    }

    public void onAllLoaded() {
        noMoreData();
    }

    public void loadAllComplete() {
        noMoreData();
    }

    public void loadMoreEnd() {
        noMoreData();
    }

    public void disableLoadMore() {
        noMoreData();
    }
}
