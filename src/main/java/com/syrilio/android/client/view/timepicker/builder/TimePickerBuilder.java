/*
 * Wraps a DateTimePickListener in the OnTimeSelectListener that the dialog's own builder takes.
 * The other settings are forwarded unchanged, and build returns that builder's dialog. Each setter
 * returns this so calls chain.
 */
package com.syrilio.android.client.view.timepicker.builder;

import android.support.v4.app.FragmentManager;

import com.syrilio.android.client.view.timepicker.DateTimePickListener;
import com.syrilio.android.client.view.timepicker.OnTimeSelectListener;
import com.syrilio.android.client.view.timepicker.TimePickerDialog2;

import java.util.Date;

/**
 * Builds the date-and-time dialog for a DateTimePickListener: the same dialog as
 * TimePickerDialog2's builder makes, which gives the picked moment to onDateTimeSet.
 */
public class TimePickerBuilder {

    private final TimePickerDialog2.TimePickerBuilder builder;

    public TimePickerBuilder(FragmentManager fragmentManager) {
        builder = new TimePickerDialog2.TimePickerBuilder(fragmentManager);
    }

    public TimePickerBuilder setListener(final DateTimePickListener listener) {
        // Overriding onTimeSelect itself skips the interface's fall-through defaults. A null
        // listener still installs this wrapper, which then does nothing on OK.
        builder.setListener(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (listener != null) {
                    listener.onDateTimeSet(date);
                }
            }
        });
        return this;
    }

    /**
     * Goes through the inner builder's setInitialDate, one of its aliases for the start date.
     */
    public TimePickerBuilder setInitialDate(Date date) {
        builder.setInitialDate(date);
        return this;
    }

    public TimePickerBuilder setMinDate(Date date) {
        builder.setMinDate(date);
        return this;
    }

    public TimePickerBuilder setShowTime(boolean showTime) {
        builder.setShowTime(showTime);
        return this;
    }

    public TimePickerDialog2 build() {
        return builder.build();
    }
}
