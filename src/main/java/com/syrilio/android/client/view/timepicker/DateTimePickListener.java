package com.syrilio.android.client.view.timepicker;

import java.util.Date;

/**
 * Told the date and time picked through builder.TimePickerBuilder.
 */
public interface DateTimePickListener {
    void onDateTimeSet(Date date);
}
