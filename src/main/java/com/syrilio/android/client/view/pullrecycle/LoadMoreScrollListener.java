/*
 * Decides, on each scroll, whether the owning PullMoreRecyclerView may swipe-refresh and whether
 * to start loading more items. It finds the first and last visible item positions for grid, linear
 * and staggered layout managers. Swipe refresh is allowed only while the list starts at its first
 * item. Load-more fires once when the last item comes into view during forward scrolling, and the
 * view's isLoadMore flag blocks repeats until it is cleared.
 */
package com.syrilio.android.client.view.pullrecycle;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The owning list whose refresh and load-more flags gate both decisions; it is not the
     * RecyclerView passed to onScrolled.
     */
    private PullMoreRecyclerView recyclerView;

    public LoadMoreScrollListener(PullMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisibleItemPosition = 0; // 最后一个完全可见的item位置
        int firstVisibleItemPosition = 0; // 第一个完全可见的item位置
        int totalItemCount = layoutManager.getItemCount(); // 一共的item

        // GridLayoutManager is a subclass of LinearLayoutManager, so it would also match the
        // linear branch; testing it first keeps the branches separate.
        if (layoutManager instanceof GridLayoutManager) { // 同样的适用于grid
            GridLayoutManager mGridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItemPosition = mGridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItemPosition = mGridLayoutManager.findLastCompletelyVisibleItemPosition();
            // When no item is completely visible, the call returns -1, for example when one item
            // is taller than the viewport. The partly visible last item is then used instead, so a
            // tall final item can still trigger load-more.
            if (lastVisibleItemPosition == -1) {
                lastVisibleItemPosition = mGridLayoutManager.findLastVisibleItemPosition();
            }
        }
        else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition == -1) {
                lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager mStaggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // The same array is filled more than once. findMax must read it before
            // findFirstVisibleItemPositions overwrites it with first positions.
            int[] lastItems = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()]; // 瀑布流最后一个可见的item数
            mStaggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastItems);
            lastVisibleItemPosition = findMax(lastItems);
            if (lastVisibleItemPosition == -1) {
                mStaggeredGridLayoutManager.findLastVisibleItemPositions(lastItems);
                lastVisibleItemPosition = findMax(lastItems);
            }
            int[] lastFirstItems = mStaggeredGridLayoutManager.findFirstVisibleItemPositions(lastItems);
            // Only span 0's first position is used, and it comes from the partly visible query,
            // not the completely visible one used for the other managers.
            firstVisibleItemPosition = lastFirstItems[0];
        }

        // -1 means no item is fully visible, so the list counts as being at the top. Swipe refresh
        // is re-enabled only if the view's pull-refresh option is on; any other first position
        // always disables it.
        if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == -1) {
            if (this.recyclerView.getPullRefreshEnable()) {
                this.recyclerView.setSwipeRefreshEnable(true);
            }
        }
        else {
            this.recyclerView.setSwipeRefreshEnable(false); // 禁止下拉刷新
        }

        // Example: with 20 items, load-more needs lastVisibleItemPosition 19. The dx/dy test
        // ignores scrolling back toward the start. Setting isLoadMore before loadMore() stops the
        // following onScrolled callbacks from firing it again.
        if (this.recyclerView.getPushRefreshEnable() && !this.recyclerView.isRefresh()
            && this.recyclerView.hasMore() && lastVisibleItemPosition == totalItemCount - 1
            && !this.recyclerView.isLoadMore() && (dx > 0 || dy > 0)) {
            this.recyclerView.setIsLoadMore(true);
            this.recyclerView.loadMore();
        }
    }

    /**
     * Returns the largest per-span position, for example [4, 7, -1] gives 7. All -1 gives -1,
     * which triggers the fallback above. The array must not be empty; its length is the span
     * count.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value >  max) {
                max = value;
            }
        }
        return max;
    }
}
