/*
 * Binds one comment through MediaCommentAdapter and reads the row's views: the text, the relative
 * time, and which block shows when the media status is 0.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaCommentAdapter;
import com.syrilio.android.client.model.MediaComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A row of the comment list: the comment, how long ago it was written, and the note shown when
 * the commented media is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCommentListTest {

    @Test
    public void aRowShowsTheCommentAndHowLongAgoItWasWritten() {
        Context context = RuntimeEnvironment.getApplication();
        MediaComment comment = new MediaComment();
        comment.setComment("故事讲得真好");
        // Three hours and one minute ago; the row must show whole hours, 3, with the extra minute
        // dropped.
        comment.setCreateTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000L - 60 * 1000L);
        // Status 0 is the case checked below: the media block is hidden and the no-media note is
        // shown.
        comment.setWemediaStatus(0);
        ArrayList<MediaComment> comments = new ArrayList<>();
        comments.add(comment);

        // A parent is passed so the row can be inflated against it.
        View row = new MediaCommentAdapter(context, comments).getView(0, null, new FrameLayout(context));

        assertEquals("故事讲得真好", ((TextView) row.findViewById(R.id.content_text)).getText().toString());
        assertEquals("3小时前", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.linear_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.no_media_text).getVisibility());
    }
}
