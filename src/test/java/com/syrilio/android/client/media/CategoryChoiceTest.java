/*
 * Checks two category pickers directly, with no server: CategoryColumn, given a plain ListView and
 * a list of categories, and the ActiveOptions dialog. A Loader stub records each category id the
 * column asks to load, and an OptionPickListener stub records the position and type the dialog
 * reports.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.ui.media.CategoryColumn;
import com.syrilio.android.client.ui.media.active.ActiveOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Choosing a category on the media screens: the category column beside the library lists, and
 * the activity edit screen's option dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryChoiceTest {

    /**
     * Gives ids from 10 upward in argument order, so three names get 10, 11 and 12 and a test can
     * tell from an id which index was loaded.
     */
    private static ArrayList<Category> categories(String... names) {
        ArrayList<Category> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Category category = new Category();
            category.setId(String.valueOf(10 + i));
            category.setName(names[i]);
            list.add(category);
        }
        return list;
    }


    @Test
    public void theColumnLoadsTheFirstCategoryThenTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView column = new ListView(activity);
        final ArrayList<String> loaded = new ArrayList<>();
        // Showing the column loads the first category at once, before any tap, which is why 10
        // comes first in the result.
        CategoryColumn.show(activity, column, categories("童话", "科普", "绘本"), new CategoryColumn.Loader() {
            @Override
            public void load(String categoryId) {
                loaded.add(categoryId);
            }
        });
        assertEquals(3, column.getAdapter().getCount());
        // Position 2 is the third category, id 12, so the loads recorded are 10 then 12.
        column.performItemClick(null, 2, 2);
        assertEquals("[10, 12]", loaded.toString());
    }

    @Test
    public void anEmptyColumnLoadsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<String> loaded = new ArrayList<>();
        // With no categories there is no first one to load, and show must not call the loader at
        // all.
        CategoryColumn.show(activity, new ListView(activity), new ArrayList<Category>(), new CategoryColumn.Loader() {
            @Override
            public void load(String categoryId) {
                loaded.add(categoryId);
            }
        });
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void theAgeDialogReportsThePickedAgeWithItsType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at -1 so a listener that never fires leaves values no real pick can have.
        final int[] picked = {-1, -1};
        // The trailing 1 and 2 are the type and the preselected row: the list must check row 2,
        // and a pick must report type 1.
        ActiveOptions dialog = new ActiveOptions(activity, new ActiveOptions.OptionPickListener() {
            @Override
            public void onOptionPicked(int position, int type) {
                picked[0] = position;
                picked[1] = type;
            }
        }, 1, 2);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.pop_list);
        // The row count must match the option list the dialog takes for type 1.
        assertEquals(ActiveOptions.getOptions(1).size(), list.getCount());
        assertTrue(list.isItemChecked(2));

        // Picking row 4 reports position 4 together with the type the dialog was built with.
        list.performItemClick(null, 4, 4);
        assertEquals(4, picked[0]);
        assertEquals(1, picked[1]);
        // Closing is left to the screen.
        assertTrue(dialog.isShowing());
        // Cancel is the dialog's own way out; after it isShowing is false.
        dialog.findViewById(R.id.pop_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
