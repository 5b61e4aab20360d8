package com.syrilio.android.client.view.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import com.syrilio.android.client.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Three wheels (year, month, day) in a layout_time_picker view. The day wheel follows the length
 * of the picked month; getTime gives the picked day as yyyy-MM-dd.
 */
public class WheelTimePicker {

    private static final int START_YEAR = 1900;

    /** The screen's height in px, as the screen measured it. */
    public int screenHeight;

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;

    public WheelTimePicker(View view) {
        yearWheel = (NumberPicker) view.findViewById(R.id.view_wheel_year);
        monthWheel = (NumberPicker) view.findViewById(R.id.view_wheel_month);
        dayWheel = (NumberPicker) view.findViewById(R.id.view_wheel_day);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel.setMinValue(START_YEAR);
        yearWheel.setMaxValue(thisYear + 100);
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        dayWheel.setMinValue(1);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(monthLength);
        monthWheel.setOnValueChangedListener(monthLength);
        updateDays();
    }

    /** month is zero-based, as Calendar gives it. */
    public void setDate(int year, int month, int day) {
        yearWheel.setValue(year);
        monthWheel.setValue(month + 1);
        updateDays();
        dayWheel.setValue(day);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d", yearWheel.getValue(), monthWheel.getValue(),
                dayWheel.getValue());
    }
}
