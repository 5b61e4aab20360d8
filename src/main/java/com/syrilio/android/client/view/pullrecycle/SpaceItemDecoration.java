/*
 * Adds spacing around grid items by setting each item's offsets from its column, position %
 * spanCount. Every column ends up with the same total horizontal inset, so cells stay equal in
 * width.
 */
package com.syrilio.android.client.view.pullrecycle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position%spanCount; // item column

        if (includeEdge) {

            // Example: spanCount 3, spacing 30 gives left/right of 30/10, 20/20 and 10/30 for the
            // three columns. Each sums to 40, and neighbours meet at 10+20=30. Integer division
            // truncates when spacing is not a multiple of spanCount.
            outRect.left = spacing - column*spacing/spanCount; // spacing - column*((1f/spanCount)*spacing)
            outRect.right = (column + 1)*spacing/spanCount; // (column + 1) * ((1f /spanCount) * spacing)

            // Only the first row gets top spacing, and every item gets bottom spacing, so rows are
            // spaced evenly with outer edges included.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }

            outRect.bottom = spacing;
        }

        else {
            // Example: spanCount 3, spacing 30 gives 0/20, 10/10 and 20/0. The outer edges stay
            // flush, and neighbours meet at 20+10=30.
            outRect.left = column*spacing/spanCount; // column * ((1f/spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing /spanCount; // spacing - (column + 1) * ((1f/spanCount) * spacing)

            // Every row but the first gets spacing on top, so no gap appears above the grid.
            if (position >= spanCount) { // item top
                outRect.top = spacing;
            }
        }
    }
}
