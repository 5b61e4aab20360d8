/*
 * Feeds two keywords to SwipeMenuAdapter and checks the row it builds: the keyword text, the
 * delete icon hidden, and a recycled row showing the next keyword.
 */
package com.syrilio.android.client.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The search screens' history list: one row a keyword, its delete icon hidden. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuAdapterTest {

    @Test
    public void rowsShowTheKeywordsAndARecycledRowTakesTheNewOne() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> history = new ArrayList<>(Arrays.asList("恐龙", "月亮"));
        SwipeMenuAdapter adapter = new SwipeMenuAdapter(context, history);
        FrameLayout parent = new FrameLayout(context);

        // With no view to recycle, the adapter inflates a new row for position 0.
        View row = adapter.getView(0, null, parent);
        assertEquals(2, adapter.getCount());
        assertEquals("恐龙", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The cancel icon is GONE, not just invisible, so it takes no space in the row.
        assertEquals(View.GONE, row.findViewById(R.id.cancel).getVisibility());

        // Passing the old row back must return that same view, now bound to 月亮.
        View recycled = adapter.getView(1, row, parent);
        assertEquals(row, recycled);
        assertEquals("月亮", ((TextView) recycled.findViewById(R.id.name)).getText().toString());
    }
}
