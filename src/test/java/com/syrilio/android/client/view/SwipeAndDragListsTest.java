/*
 * Robolectric tests drive two custom list views with synthetic touch events and check what a user
 * would see. For the swipe menu, a SwipeMenuListView over a three-row adapter gets a MenuCreator
 * that adds the items. A left swipe opens one row, and a click on a menu child must reach the
 * listener with that row's position and the item's index, then close the row. For the drag list, a
 * DragListView over SortAdapter must reorder the adapter's own list when a row is dragged by its
 * handle view, and leave the list alone when the drag starts elsewhere. The list is laid out again
 * after gestures so its row views are current.
 */
package com.syrilio.android.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.view.swipelist.MenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuLayout;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search-history list's swipe menu, and the category lists reordered by dragging. */
@RunWith(RobolectricTestRunner.class)
public class SwipeAndDragListsTest {

    /**
     * Every row is forced to 50 px, so row r covers y from r*50 to r*50+50, and the gestures
     * compute their y from this. The 400 px high list shows all three or four rows unscrolled.
     */
    private static final int ROW_HEIGHT = 50;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measures and lays out at a fixed 480 × 400 px. ListView creates its row views during layout,
     * so getChildAt finds rows only after this runs.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    /**
     * Each event gets its own down time and event time of now, with no meta state. It is recycled
     * after dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void swipeLeft(ListView list, int row) {
        // This is the vertical centre of the row; for example, row 1 gives 1*50 + 25 = 75.
        float y = row * ROW_HEIGHT + ROW_HEIGHT / 2f;
        // One down, two moves and an up drag the row 300 px to the left, more than the 264 px
        // taken by two 132 px menu items.
        touch(list, MotionEvent.ACTION_DOWN, 400, y);
        touch(list, MotionEvent.ACTION_MOVE, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        layout(list);
    }

    /**
     * The rows are simple_list_item_1 text views. getView resets their layout params so each row
     * is exactly ROW_HEIGHT high, whatever the theme's item height.
     */
    private ArrayAdapter<String> historyAdapter() {
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("apple", "pear", "plum")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
                return view;
            }
        };
    }

    private SwipeMenuItem item(String title) {
        SwipeMenuItem item = new SwipeMenuItem(activity);
        item.setTitle(title);
        // Each item is 132 px wide, so a menu of two items is 264 px wide.
        item.setWidth(132);
        item.setTitleSize(15);
        return item;
    }

    @Test
    public void swipedRowShowsTheCreatorsMenuAndReportsTheClickedItem() {
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                menu.addMenuItem(item("置顶"));
                menu.addMenuItem(item("删除"));
            }
        });
        // The anonymous listener can only capture final locals, so this array carries out the
        // position (slot 0) and the item index (slot 1).
        final int[] clicked = new int[2];
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = index;
            }
        });
        list.setAdapter(historyAdapter());
        layout(list);

        swipeLeft(list, 1);
        // With the list unscrolled, the child index equals the adapter position, so child 1 is row
        // 1's SwipeMenuLayout.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        assertTrue("the swiped row is open", row.isOpen());
        ViewGroup menuView = (ViewGroup) row.getMenuView();
        // The menu view holds one child per item, in the order the creator added them, so child 1
        // is the second item.
        assertEquals(2, menuView.getChildCount());
        assertEquals("删除", ((TextView) menuView.getChildAt(1)).getText().toString());

        // Clicking item 1 of row 1 should report position 1 and index 1.
        menuView.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        assertEquals(1, clicked[1]);
        assertEquals("the row closes after the click", 0, row.getOffset());
    }

    @Test
    public void aOneItemMenuReportsTheSwipedRowsPosition() {
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                deleteItem.setWidth(132);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);
            }
        });
        // The slot starts at -1, a value no row has, so a listener that never fires fails the
        // assert.
        final int[] clicked = {-1};
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
            }
        });
        list.setAdapter(historyAdapter());
        layout(list);
        // Row 2 is swiped at y = 2*50 + 25 = 125, so the reported position must be 2.
        swipeLeft(list, 2);
        ViewGroup menuView = (ViewGroup) ((SwipeMenuLayout) list.getChildAt(2)).getMenuView();
        menuView.getChildAt(0).performClick();
        assertEquals(2, clicked[0]);
    }

    /** Rows with a drag handle, over an adapter that moves items as the screens' adapters do. */
    public static class SortAdapter extends BaseAdapter {
        /**
         * This is the very list passed to the constructor, not a copy, so the test reads the
         * adapter's order straight from it.
         */
        final List<String> items;

        SortAdapter(List<String> items) {
            this.items = items;
        }

        /**
         * Removes the first equal item. An item not in the list gives indexOf -1, and remove(-1)
         * throws IndexOutOfBoundsException.
         */
        public void removeItem(String item) {
            items.remove(items.indexOf(item));
        }

        public void insertItem(String item, int index) {
            // Later items shift one place right; an index equal to the size appends.
            items.add(index, item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so an item's id changes when it moves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on each call, ignoring convertView: 380 px of text, then a 100 px
            // handle with id sort_group covering x 380 to 480.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
            TextView name = new TextView(parent.getContext());
            name.setText(items.get(position));
            row.addView(name, new LinearLayout.LayoutParams(380, ROW_HEIGHT));
            View handle = new View(parent.getContext());
            handle.setId(R.id.sort_group);
            row.addView(handle, new LinearLayout.LayoutParams(100, ROW_HEIGHT));
            return row;
        }
    }

    @Test
    public void draggingARowByItsHandleMovesItInTheAdapter() {
        DragListView list = new DragListView(activity);
        // A new ArrayList is needed because the fixed-size list from Arrays.asList would throw on
        // the adapter's remove and add.
        SortAdapter adapter = new SortAdapter(new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
        list.setAdapter(adapter);
        layout(list);

        // The drag goes down on row 0's handle (x 430, y 25), then moves to row 1 and row 2. "a"
        // is removed from index 0, giving [b, c, d], and inserted at 2, giving [b, c, a, d].
        touch(list, MotionEvent.ACTION_DOWN, 430, 25);
        touch(list, MotionEvent.ACTION_MOVE, 430, 75);
        // The list is laid out again between the moves so its rows reflect the first move before
        // the second.
        layout(list);
        touch(list, MotionEvent.ACTION_MOVE, 430, 125);
        touch(list, MotionEvent.ACTION_UP, 430, 125);
        assertEquals(Arrays.asList("b", "c", "a", "d"), adapter.items);

        // x 100 is inside the text view, not the handle, so this drag from row 0 to row 3 (y 175)
        // should be ignored.
        touch(list, MotionEvent.ACTION_DOWN, 100, 25);
        touch(list, MotionEvent.ACTION_MOVE, 100, 175);
        touch(list, MotionEvent.ACTION_UP, 100, 175);
        assertEquals("a drag outside the handle moves nothing", Arrays.asList("b", "c", "a", "d"), adapter.items);
    }
}
