package com.syrilio.android.client.view.timepicker;

import java.util.Date;

/**
 * Told the date and time picked in a TimePickerDialog2. Screens name the callback onTimeSelect,
 * onTimeSelected or onDateSelected: the dialog calls onTimeSelect, which falls through to the
 * other two.
 */
public interface OnTimeSelectListener {

    default void onTimeSelect(Date date) {
        onTimeSelected(date);
    }

    default void onTimeSelected(Date date) {
        onDateSelected(date);
    }

    default void onDateSelected(Date date) {
    }
}
