/*
 * Exercises the screen-facing date and time pickers: TimePickerDialog2 from both of its builders,
 * the two-ended DatePickerDialog and TimePickerDialog, and WheelTimePicker on an inflated layout.
 * Each dialog test shows the dialog, sets the platform pickers inside it directly, and presses ok
 * or cancel. It then compares what the listener stored in picked or range against an expected
 * string. format prints with a fixed pattern, and date builds a Calendar time with every field not
 * given set to zero, so the comparison covers exactly year to minute.
 */
package com.syrilio.android.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syrilio.android.client.R;
import com.syrilio.android.client.view.timepicker.DatePickerDialog;
import com.syrilio.android.client.view.timepicker.DateTimePickListener;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;
import com.syrilio.android.client.view.timepicker.builder.TimePickerBuilder;
import com.syrilio.android.client.view.wheelview.WheelTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The date and time pickers give the picked value to the screen's listener. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private FragmentActivity activity;
    /**
     * Stays null until a listener fires, which is what the cancel case checks.
     */
    private Date picked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static String format(Date date) {
        // Locale.US keeps the digits and the pattern's output the same whatever the default locale
        // is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds. Month is zero-based as in Calendar,
        // so 0 is January.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    private View showAndPick(TimePickerDialog2 dialog, int year, int month, int day, int hour, int minute) {
        dialog.show();
        // show() only queues the fragment transaction. Running it now creates the dialog's view,
        // so getView() below is not null.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Lets any work posted by showing the dialog finish before the pickers are touched.
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        ((DatePicker) view.findViewById(R.id.view_picker_date)).updateDate(year, month, day);
        TimePicker time = (TimePicker) view.findViewById(R.id.view_picker_time);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        return view;
    }

    @Test
    public void timePickerDialog2GivesThePickedMomentOnOk() {
        TimePickerDialog2 dialog = new TimePickerDialog2.TimePickerBuilder(activity.getSupportFragmentManager())
                .setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        picked = date;
                    }
                }).setCurrentDate(date(2026, 0, 1, 8, 0)).build();
        View view = showAndPick(dialog, 2026, 4, 20, 14, 35);
        view.findViewById(R.id.view_picker_ok).performClick();
        // Month 4 is May in the zero-based picker, so the expected text reads 05.
        assertEquals("2026-05-20 14:35", format(picked));
    }

    @Test
    public void cancelGivesNothingAndTheOtherBuildersListenerIsCalled() {
        TimePickerDialog2 dialog = new TimePickerDialog2.TimePickerBuilder(activity.getSupportFragmentManager())
                .setListener(new OnTimeSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        picked = date;
                    }
                }).setInitialDate(date(2026, 0, 1, 8, 0)).build();
        // Cancel must leave picked null even though a different moment was set on the pickers.
        showAndPick(dialog, 2026, 1, 2, 3, 4).findViewById(R.id.view_picker_cancel).performClick();
        assertNull(picked);

        // A separate TimePickerBuilder class, with a DateTimePickListener, builds the same dialog
        // type.
        TimePickerDialog2 second = new TimePickerBuilder(activity.getSupportFragmentManager())
                .setListener(new DateTimePickListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        picked = date;
                    }
                }).setInitialDate(date(2026, 0, 1, 8, 0)).build();
        showAndPick(second, 2026, 1, 2, 3, 4).findViewById(R.id.view_picker_ok).performClick();
        // Month 1 is February, and hour 3, minute 4 come back padded as 03:04.
        assertEquals("2026-02-02 03:04", format(picked));
    }

    @Test
    public void dateRangeAndTimeRangeDialogsGiveBothEnds() {
        final String[] range = new String[1];
        DatePickerDialog dates = new DatePickerDialog(activity, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker v1, int y1, int m1, int d1, DatePicker v2, int y2, int m2, int d2) {
                // The pickers give months zero-based, so one is added before printing.
                range[0] = y1 + "-" + (m1 + 1) + "-" + d1 + "至" + y2 + "-" + (m2 + 1) + "-" + d2;
            }
        }, 2026, 2, 1, true);
        dates.show();
        dates.getEndPicker().updateDate(2026, 2, 15);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so anything posted by the button click has run before range is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-3-1至2026-3-15", range[0]);

        TimePickerDialog times = new TimePickerDialog(activity, 0, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker v1, int h1, int min1, TimePicker v2, int h2, int min2) {
                // Hours and minutes are joined without padding, so 9:05 is printed as 9:5.
                range[0] = h1 + ":" + min1 + "至" + h2 + ":" + min2;
            }
        });
        times.show();
        times.getStartPicker().setCurrentHour(9);
        times.getStartPicker().setCurrentMinute(5);
        times.getEndPicker().setCurrentHour(18);
        times.getEndPicker().setCurrentMinute(30);
        times.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9:5至18:30", range[0]);
    }

    @Test
    public void wheelPickerGivesThePickedDay() {
        // The layout is inflated with no parent, and WheelTimePicker is given the inflated view to
        // work on.
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_time_picker, null);
        WheelTimePicker picker = new WheelTimePicker(content);
        // The month here is zero-based too, so 1 prints as 02, and 2024 is a leap year, so day 29
        // is valid.
        picker.setDate(2024, 1, 29);
        assertEquals("2024-02-29", picker.getTime());
    }
}
