/*
 * Starts a refresh on the owning PullMoreRecyclerView when the swipe layout reports a pull.
 */
package com.syrilio.android.client.view.pullrecycle;

import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private PullMoreRecyclerView recyclerView;

    public SwipeRefreshListener(PullMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onRefresh() {
        // Skips the request while a refresh is already running. The flag is set before refresh()
        // so re-entrant pulls are ignored.
        if (!recyclerView.isRefresh()) {
            recyclerView.setIsRefresh(true);
            recyclerView.refresh();
        }
    }
}
