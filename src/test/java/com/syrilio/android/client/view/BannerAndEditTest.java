/*
 * Drives BannerView with three drawable ids and a click listener, moving time on the main looper.
 * This checks that pages turn every interval, wrap from the last page to the first, stop on
 * stopTurning, and report the shown page on click. EditTextDel is measured and laid out by hand so
 * that two taps at known x positions can be told apart: one in the text and one on the clear
 * control at the right edge. tap sends a down and an up at one point.
 */
package com.syrilio.android.client.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The home banner turns its pages and reports clicks; the login field clears its text. */
@RunWith(RobolectricTestRunner.class)
public class BannerAndEditTest {

    private Activity activity;
    /**
     * It starts at -1 so that a click which never arrives cannot pass as page 0.
     */
    private int clickedPage = -1;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerTurnsPagesAtItsIntervalAndReportsTheClickedPage() {
        BannerView<Integer> banner = new BannerView<>(activity);
        activity.setContentView(banner);
        // The factory supplies the BannerViewHolder that renders the items of the list that
        // follows.
        banner.setData(new BannerViewFactory() {
            @Override
            public Object createViewHolder() {
                return new BannerViewHolder();
            }
        }, Arrays.asList(android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_call,
                android.R.drawable.ic_menu_camera));
        banner.setBannerClickListener(new BannerClickListener() {
            @Override
            public void onBannerItemClick(int position) {
                clickedPage = position;
            }
        });
        // With a 5000 ms interval, each idleFor of 5000 ms below moves exactly one page.
        banner.setInterval(5000L);
        // Runs the posted start-up work without moving the clock, so the banner is still on page
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getCurrentPage());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, banner.getCurrentPage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(2, banner.getCurrentPage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // There are three pages: 0, 1 and 2, then back to 0 on the third turn.
        assertEquals("after the last page comes the first", 0, banner.getCurrentPage());

        banner.stopTurning();
        // Once the banner is stopped, twice the interval passes with no turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, banner.getCurrentPage());

        // The ViewPager is the banner's first child, and paging without animation lands on page 2
        // at once.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen, and
            // clicking only that page must report 2.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
            }
        }
        assertEquals(2, clickedPage);
    }

    @Test
    public void editTextDelClearsItsTextWhenTheClearControlIsTapped() {
        EditTextDel edit = new EditTextDel(activity);
        activity.setContentView(edit);
        // The field is focused and filled before layout, the state in which a user would tap the
        // clear control.
        edit.requestFocus();
        edit.setText("13800000000");
        // A fixed size of 400 by 80 makes the tap coordinates below land where expected.
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 80);

        tap(edit, 100, 40);
        assertEquals("a tap on the text keeps it", "13800000000", edit.getText().toString());

        // This x lies 5 pixels left of where the right padding begins, at the control on the
        // right, whereas x = 100 above falls in the text.
        tap(edit, 400 - edit.getPaddingRight() - 5, 40);
        assertEquals("", edit.getText().toString());
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, and the up comes 50 ms later at the same point, so the
        // view reads them as a tap. Recycling returns them to the pool after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
