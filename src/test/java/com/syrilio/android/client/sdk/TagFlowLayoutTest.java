/*
 * Checks TagFlowLayout with a three-tag adapter. After an exact 100-pixel-wide measure and layout
 * it asserts each tag's position, then that a click reports the tag's index to the listener, and
 * that a change to the adapter's list, once notified, adds a view.
 */
package com.syrilio.android.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tag layout's job: tags from an adapter in rows that wrap, and clicks reported by position. */
@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {
    @Test
    public void laysOutTagsInRowsAndReportsClicks() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TagFlowLayout layout = new TagFlowLayout(activity);
        final List<String> tags = new ArrayList<>(Arrays.asList("one", "two", "three"));
        TagAdapter<String> adapter = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView view = new TextView(activity);
                view.setText(tag);
                // A fixed 40 by 20 size makes the positions computable: in 100 pixels, one sits at
                // 0 and two at 40, while three would end at 120 and so wraps to left 0, top 20,
                // giving two rows and a height of 40.
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(40, 20));
                return view;
            }
        };
        final List<Integer> clicked = new ArrayList<>();
        layout.setAdapter(adapter);
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                clicked.add(position);
                return true;
            }
        });

        // An exact width of 100 forces the wrap, and an unspecified height lets the layout report
        // the height its rows need.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        assertEquals(3, layout.getChildCount());
        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(40, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(20, layout.getChildAt(2).getTop());

        // Clicking the third tag's view must report position 2 to the listener.
        layout.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), clicked);

        // The list is changed in place, and the test expects the adapter, built on this same list,
        // to offer the new tag after notifyDataChanged.
        tags.add("four");
        adapter.notifyDataChanged();
        assertEquals(4, layout.getChildCount());
        assertTrue(((TextView) layout.getChildAt(3)).getText().toString().equals("four"));
    }
}
