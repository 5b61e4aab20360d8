/*
 * Checks the paging contract of LoadMoreListView and NavListView. The listener is called when the
 * last row is reached, not again while a page is loading, and not after the list is told there are
 * no more pages. Scrolling is done by setSelection followed by a fresh measure and layout at 480
 * by 400, which repositions the rows and lets the list see that it is at its end. The asked
 * counter totals the listener calls, and each test reads it after a scroll step. One case puts
 * NavListView under an outer ScrollView and drives paging from that scroll instead.
 */
package com.syrilio.android.client.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A screen's list asks for the next page at its end, once per page, and not after the last. */
@RunWith(RobolectricTestRunner.class)
public class PagingListsTest {

    private Activity activity;
    /**
     * Counts calls to the load listener in the current test. JUnit makes a new instance for each
     * test, so the count starts at 0.
     */
    private int asked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds distinct texts "row 0", "row 1" and so on, enough rows that the list's top is not its
     * end.
     */
    private static List<String> rows(int count) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    /**
     * Selection alone only marks the row. The layout that follows moves the rows there and lets
     * the list's scroll handling see the new position.
     */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        layout(list);
    }

    private static void scrollToEnd(ListView list) {
        // The last index is count - 1, so this brings the last row on screen.
        scrollTo(list, list.getCount() - 1);
    }

    @Test
    public void loadMoreListViewAsksForNextPageAtItsEndOnly() {
        LoadMoreListView list = new LoadMoreListView(activity);
        list.setLoadMoreListen(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked++;
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40));
        list.setAdapter(adapter);
        layout(list);
        assertEquals("at the top: no page asked", 0, asked);

        scrollToEnd(list);
        // Reaching the end for the first time asks once.
        assertEquals(1, asked);
        scrollToEnd(list);
        assertEquals("still loading: not asked again", 1, asked);

        list.loadComplete();
        scrollToEnd(list);
        // Here loadComplete came with no rows added, so the end position is the same one already
        // asked from.
        assertEquals("a page that failed is not asked again by itself", 1, asked);
        scrollTo(list, 0);
        scrollToEnd(list);
        assertEquals("but is when the user scrolls back to the end", 2, asked);

        // Twenty more rows make sixty, so the end moves, and the next scroll to it asks for the
        // third time.
        adapter.addAll(rows(20));
        list.loadComplete();
        scrollToEnd(list);
        assertEquals(3, asked);

        list.noMoreData();
        scrollTo(list, 0);
        scrollToEnd(list);
        assertEquals("after the last page: nothing asked", 3, asked);
    }

    @Test
    public void loadMoreListViewCallsTheListenersOtherName() {
        LoadMoreListView list = new LoadMoreListView(activity);
        list.setLoadMoreListen(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void loadNextPage() {
                asked++;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40)));
        layout(list);
        scrollToEnd(list);
        assertEquals(1, asked);
    }

    @Test
    public void navListViewPagesUntilSetMoreFalse() {
        NavListView list = new NavListView(activity);
        list.setMoreLoadListener(new NavListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked++;
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40));
        list.setAdapter(adapter);
        layout(list);
        // Two scrolls to the end without setLoading(false) give one call, because the first call
        // still counts as loading.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(1, asked);

        adapter.addAll(rows(20));
        // Adding rows and clearing the loading flag is what a screen does when a page arrives, so
        // the next scroll to the end asks again.
        list.setLoading(false);
        scrollToEnd(list);
        assertEquals(2, asked);

        // setMore(false) stops further calls even at the end.
        list.setMore(false);
        scrollToEnd(list);
        assertEquals(2, asked);

        // reset() allows paging again, so the same end now asks a third time.
        list.reset();
        scrollToEnd(list);
        assertEquals(3, asked);
    }

    @Test
    public void navListViewInATabPagesOuterScrollAsksWhenTheOuterScrollReachesItsEnd() {
        ScrollView outer = new ScrollView(activity);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        View header = new View(activity);
        // A 300-pixel header sits above the list inside the scroll content, so the list's end is
        // reached by scrolling the outer view.
        page.addView(header, new LinearLayout.LayoutParams(480, 300));
        NavListView list = new NavListView(activity);
        // Setting parentScrollView ties the list's paging to the outer view's scroll rather than
        // to its own.
        list.parentScrollView = outer;
        page.addView(list);
        outer.addView(page);
        list.setMoreLoadListener(new NavListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked++;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(30)));
        activity.setContentView(outer);
        // Runs the posted layout passes so every view has its size before the scroll below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the rows all show, and nothing is asked at the top", 0, asked);

        // ScrollView.scrollTo clamps to its furthest offset, so asking for the page's full height
        // lands at the bottom.
        outer.scrollTo(0, page.getHeight());
        // What the window does after a scroll, on its next frame:
        ReflectionHelpers.callInstanceMethod(outer.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(1, asked);
    }
}
