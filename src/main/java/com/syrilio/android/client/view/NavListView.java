package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;

/**
 * The list of the studio's and shop's tab pages: when scrolled to its last row it asks its
 * LoadMoreListener for the next page, unless a page is loading already (setLoading(false) ends
 * one) or the screen has said with setMore(false) that there is no more. setMore(true) and reset
 * let paging start again. After a page that brought no rows (a failed request), the end asks again
 * only when the user scrolls, so a failing request is not repeated by itself.
 * <p>
 * On a tab page the list sits in the page's outer ScrollView, which the screen hands over in
 * parentScrollView before the list is attached: the list then shows all its rows, and its end is
 * reached when the outer ScrollView is scrolled to the bottom. savedCount and savedFirstPosition
 * are handed over with it and kept for the screen.
 */
public class NavListView extends android.widget.ListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface MoreLoadListener extends LoadMoreListener {
    }

    public ScrollView parentScrollView;
    public int savedCount;
    public int savedFirstPosition;
    /** The outer ScrollView under the name some screens hand it over by; it stands for parentScrollView. */
    public ScrollView scrollView;
    /** Handed over by the screens with the ScrollView and kept for them, as savedCount is. */
    public int topOffset, bottomOffset, headerHeight, footerHeight, columns, spacing, sortType, filterType;

    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private LoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private boolean loading;
    private boolean more = true;
    /** The item count when the last page was asked for. */
    private int requestedAtCount = -1;
    /** Set once the user scrolls, or the end is out of sight, after the last page was asked for. */
    private boolean armed;

    private final ViewTreeObserver.OnScrollChangedListener parentScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View content = parentScrollView == null ? null : parentScrollView.getChildAt(0);
                    if (content == null || getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
                        return;
                    }
                    if (parentScrollView.getScrollY() + parentScrollView.getHeight() < content.getHeight()) {
                        armed = true;
                    } else if (armed || getCount() != requestedAtCount) {
                        requestNextPage();
                    }
                }
            };

    public NavListView(Context context) {
        super(context);
        init(context);
    }

    public NavListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavListView(Context context, AttributeSet attrs, int defStyle) {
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
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setMoreLoadListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState != SCROLL_STATE_IDLE && parentScrollView == null) {
            armed = true;
            checkEnd(getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (parentScrollView == null) {
            checkEnd(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void checkEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (rows <= 0 || visibleItemCount <= 0) {
            return;
        }
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            armed = true;
        } else if (armed || totalItemCount != requestedAtCount) {
            requestNextPage();
        }
    }

    private void requestNextPage() {
        if (loading || !more || loadMoreListener == null) {
            return;
        }
        loading = true;
        armed = false;
        requestedAtCount = getCount();
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(R.string.view_loading);
        footerView.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (parentScrollView != null) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollView != null) {
            parentScrollView = scrollView;
        }
        if (parentScrollView != null) {
            parentScrollView.getViewTreeObserver().addOnScrollChangedListener(parentScrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (parentScrollView != null) {
            parentScrollView.getViewTreeObserver().removeOnScrollChangedListener(parentScrollListener);
        }
        super.onDetachedFromWindow();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading && more) {
            footerView.setVisibility(GONE);
        }
    }

    /** false: every page is loaded, the footer says so and no more pages are asked for. */
    public void setMore(boolean more) {
        this.more = more;
        if (!more) {
            loading = false;
            footerProgress.setVisibility(GONE);
            footerText.setText(R.string.view_no_more);
            footerView.setVisibility(VISIBLE);
        }
    }

    public void hideFooter() {
        footerView.setVisibility(GONE);
    }

    /** Back to the first page's state: nothing loading, more to come, no footer. */
    public void reset() {
        loading = false;
        more = true;
        requestedAtCount = -1;
        footerView.setVisibility(GONE);
    }

    public void resetLoadMore() {
        reset();
    }
}
