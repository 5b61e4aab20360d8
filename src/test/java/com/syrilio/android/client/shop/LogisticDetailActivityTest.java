/*
 * Builds LogisticDetailActivity from an intent holding a LogisticDetail parcel and checks its
 * header fields and its step rows. The parcel's details list feeds the ListView adapter, and the
 * first entry added shows as row 0 with the current-step marker. With no intent extra, the screen
 * shows 暂无 for the number and an empty list.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.LogisticDetail;
import com.syrilio.android.client.ui.shop.order.LogisticDetailActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orders: an order's parcel is tracked, newest step first. */
@RunWith(RobolectricTestRunner.class)
public class LogisticDetailActivityTest {

    /**
     * Reuses LogisticDetail for a step: setNo carries the step's time text and setCompany its
     * status text, which the rows show under logistic_time and logistic_status.
     */
    private static LogisticDetail step(String time, String context) {
        LogisticDetail step = new LogisticDetail();
        step.setNo(time);
        step.setCompany(context);
        return step;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheParcelAndItsSteps() {
        LogisticDetail parcel = new LogisticDetail();
        parcel.setNo("SF1001");
        parcel.setCompany("顺丰速运");
        ArrayList<LogisticDetail> steps = new ArrayList<>();
        steps.add(step("2026-01-02 10:00", "已签收"));
        steps.add(step("2026-01-01 08:00", "已发货"));
        parcel.setDetails(steps);
        // The parcel travels as the "bundle" extra, so the activity reads it from the intent and
        // not from a server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticDetailActivity.class).putExtra("bundle", parcel);
        LogisticDetailActivity activity = Robolectric.buildActivity(LogisticDetailActivity.class, intent).setup().get();

        assertEquals("SF1001", text(activity.findViewById(android.R.id.content), R.id.logistic_no));
        assertEquals("顺丰速运", text(activity.findViewById(android.R.id.content), R.id.logistic_company));
        ListView list = (ListView) activity.findViewById(R.id.logistic_list);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView forces a freshly built row, and the FrameLayout parent gives it
        // layout params.
        View newest = list.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("2026-01-02 10:00", text(newest, R.id.logistic_time));
        assertEquals("已签收", text(newest, R.id.logistic_status));
        // Only row 0 is asserted to show the current-point marker.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.logistic_point_current).getVisibility());
    }

    @Test
    public void withoutAParcelItSaysNone() {
        // buildActivity without an intent gives the activity no "bundle" extra.
        LogisticDetailActivity activity = Robolectric.buildActivity(LogisticDetailActivity.class).setup().get();
        assertEquals("暂无", text(activity.findViewById(android.R.id.content), R.id.logistic_no));
        assertEquals(0, ((ListView) activity.findViewById(R.id.logistic_list)).getAdapter().getCount());
    }
}
