package com.syrilio.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide of a version's first run: three pages, the dot of the page shown is marked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GuideActivityTest {

    private static int dot(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threePagesWithTheirDots() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.point_linear);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.black_dark_point, dot(dots, 0));

        pager.setCurrentItem(2);
        assertEquals(R.drawable.black_light_point, dot(dots, 0));
        assertEquals(R.drawable.black_dark_point, dot(dots, 2));
    }
}
