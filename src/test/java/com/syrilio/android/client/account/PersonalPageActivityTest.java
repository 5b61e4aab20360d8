/*
 * Opens PersonalPageActivity with no extras and checks its title text, that its share button is
 * visible, and that the back button finishes it.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.personal.PersonalPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The personal page: its title and share button, and back closes it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageActivityTest {

    @Test
    public void showsTheTitleAndGoesBack() {
        PersonalPageActivity screen = Robolectric.buildActivity(PersonalPageActivity.class).setup().get();
        assertEquals("个人主页", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_share).getVisibility());

        // Back only has to mark the screen as finishing; no other screen is expected to start.
        screen.findViewById(R.id.title_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
