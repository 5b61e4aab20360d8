/*
 * Checks that XTabLayout, bound with setupWithViewPager, builds one tab view per page title from
 * the adapter and keeps selection in step both ways. A tab click moves the pager, and setting the
 * pager's item moves the selected tab.
 */
package com.syrilio.android.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab strip's job: one tab per page title, in step with its ViewPager both ways. */
@RunWith(RobolectricTestRunner.class)
public class XTabLayoutTest {
    @Test
    public void followsViewPager() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"Recommend", "Listen", "Read"};
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter whose pages are plain views keyed by themselves, so isViewFromObject
        // is an identity test; only the titles matter to the tabs.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(activity);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        XTabLayout tabLayout = new XTabLayout(activity);
        tabLayout.setTabGravity(0);
        tabLayout.setTabMode(1);
        tabLayout.setupWithViewPager(pager);

        // The first child is taken as the strip holding one view per tab in title order, and each
        // tab is read as a TextView.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Listen", ((TextView) strip.getChildAt(1)).getText().toString());
        // The pager starts at item 0, so the first tab begins selected.
        assertTrue(strip.getChildAt(0).isSelected());

        // A click on the third tab must set the pager to item 2 and move the selection off the
        // first tab.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // Going the other way, changing the pager's item must select tab 1 and clear tab 2.
        pager.setCurrentItem(1);
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
    }
}
