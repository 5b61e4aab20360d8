/*
 * Checks that clicking the check box in row 1 of a SortSingleAdapter built with true as its third
 * argument makes getSelectedPosition() return 1. Rows are built straight from getView with a
 * throwaway FrameLayout as parent, without any list view.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SortSingleAdapter;
import com.syrilio.android.client.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The goods' single-choice category list: a choice that waits for confirmation can be read. */
@RunWith(RobolectricTestRunner.class)
public class SortSingleAdapterTest {

    @Test
    public void aCategoryCheckedForConfirmationIsTheSelection() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Category> sorts = new ArrayList<>();
        for (String name : new String[] {"绘本", "科普"}) {
            Category category = new Category();
            category.setName(name);
            sorts.add(category);
        }
        // With two categories the positions are 0 and 1; the third argument true is the mode under
        // test.
        SortSingleAdapter adapter = new SortSingleAdapter(sorts, context, true);

        ((CheckBox) adapter.getView(1, null, new FrameLayout(context)).findViewById(R.id.type_name)).performClick();

        // The click alone, with no separate confirm step, must already make row 1 the selection.
        assertEquals(1, adapter.getSelectedPosition());
    }
}
