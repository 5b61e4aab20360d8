/*
 * Checks the list adapters of the media library screens by calling getView directly, with no
 * activity. Article rows are checked for their text, for the position their delete and sort
 * listeners receive, and for the batch check boxes. Those boxes appear only in edit mode, and
 * their checks live in the adapter's selectedMap keyed by position. The audio adapter's
 * isAllSelected and the activity adapter's hidden move button and delete confirmation are checked
 * the same way.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ActivityAdapter;
import com.syrilio.android.client.adapter.ArticleListAdapter;
import com.syrilio.android.client.adapter.AudioAdapter;
import com.syrilio.android.client.model.Active;
import com.syrilio.android.client.model.ArticleInfo;
import com.syrilio.android.client.model.AudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The lists of the media library screens (articles, audio, activities): what a row shows, the
 * check boxes of the batch mode, and where the delete and move buttons report.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryListsTest {

    /**
     * One application context and one parent layout serve every getView call in the class.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    /**
     * Only title and category are set, since those are the only fields the rows are checked for.
     */
    private static ArticleInfo article(String title, String category) {
        ArticleInfo info = new ArticleInfo();
        info.setTitle(title);
        info.setCategoryName(category);
        return info;
    }

    @Test
    public void articleRowsShowTheArticleAndReportDeleteAndSortWithTheirPosition() {
        ArrayList<ArticleInfo> articles = new ArrayList<>();
        articles.add(article("小熊过河", "童话"));
        articles.add(article("月亮的味道", "绘本"));
        ArticleListAdapter adapter = new ArticleListAdapter(context, articles);
        // Slot 0 records the delete position and slot 1 the sort position; -1 means the listener
        // was not called.
        final int[] reported = {-1, -1};
        adapter.setDeleteListener(new ArticleListAdapter.ArticleDeleteListener() {
            @Override
            public void onArticleDeleteClicked(int position) {
                reported[0] = position;
            }
        });
        adapter.setSortListener(new ArticleListAdapter.ArticleSortListener() {
            @Override
            public void onArticleSortClicked(int position) {
                reported[1] = position;
            }
        });

        View row = adapter.getView(1, null, parent);
        assertEquals("月亮的味道", ((TextView) row.findViewById(R.id.media_title)).getText().toString());
        assertEquals("绘本", ((TextView) row.findViewById(R.id.media_category)).getText().toString());
        // Outside edit mode the check block is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.media_check_linear).getVisibility());

        row.findViewById(R.id.media_delete).performClick();
        row.findViewById(R.id.media_move).performClick();
        assertEquals(1, reported[0]);
        // Both buttons of row 1 report position 1.
        assertEquals(1, reported[1]);
    }

    @Test
    public void batchChecksAreKeptInEditModeAndDroppedWhenItEnds() {
        ArrayList<ArticleInfo> articles = new ArrayList<>();
        articles.add(article("小熊过河", "童话"));
        articles.add(article("月亮的味道", "绘本"));
        ArticleListAdapter adapter = new ArticleListAdapter(context, articles);

        // Edit mode shows the check block.
        adapter.setEditMode(true);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.media_check_linear).getVisibility());
        ((CheckBox) row.findViewById(R.id.media_check_box)).setChecked(true);
        // Checking the box records position 0 in the selected map.
        assertTrue(adapter.getSelectedMap().containsKey(0));

        // A recycled row of another position shows that position's state, and does not touch
        // the first row's check.
        View second = adapter.getView(1, row, parent);
        assertFalse(((CheckBox) second.findViewById(R.id.media_check_box)).isChecked());
        // The map still holds position 0 after the view is rebound for position 1.
        assertTrue(adapter.selectedMap.containsKey(0));

        // Leaving edit mode empties the map and hides the check block again.
        adapter.setEditMode(false);
        assertTrue(adapter.getSelectedMap().isEmpty());
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.media_check_linear).getVisibility());
    }

    @Test
    public void allSelectedOnlyWhenEveryAudioIsChecked() {
        ArrayList<AudioItem> audio = new ArrayList<>();
        AudioAdapter adapter = new AudioAdapter(context, audio);
        // With zero items the adapter is not all selected.
        assertFalse(adapter.isAllSelected());

        audio.add(new AudioItem());
        audio.add(new AudioItem());
        adapter.setEditable(true);
        // One of two checked gives false; both checked gives true.
        adapter.selectedMap.put(0, true);
        assertFalse(adapter.isAllSelected());
        adapter.selectedMap.put(1, true);
        assertTrue(adapter.isAllSelected());
    }

    @Test
    public void activityRowsHaveNoMoveButtonAndAskToConfirmADelete() {
        ArrayList<Active> activities = new ArrayList<>();
        Active active = new Active();
        active.setCategoryName("读书会");
        activities.add(active);
        ActivityAdapter adapter = new ActivityAdapter(context, activities);
        // -1 means the confirmation was not asked for.
        final int[] confirmed = {-1};
        adapter.setOnActivityDeleteListener(new ActivityAdapter.OnActivityDeleteListener() {
            @Override
            public void confirmDeleteActivity(int position) {
                confirmed[0] = position;
            }
        });

        View row = adapter.getView(0, null, parent);
        assertEquals("读书会", ((TextView) row.findViewById(R.id.media_category)).getText().toString());
        // Activity rows hide the move button, and delete calls confirmDeleteActivity with the
        // row's position.
        assertEquals(View.GONE, row.findViewById(R.id.media_move).getVisibility());
        row.findViewById(R.id.media_delete).performClick();
        assertEquals(0, confirmed[0]);
    }
}
