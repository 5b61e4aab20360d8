/*
 * Builds an AlertDialog whose view stacks two labelled 24-hour TimePickers in a vertical
 * LinearLayout, start above end. The constructor makes the dialog itself the OK button's click
 * handler. The cancel button gets no handler, so it only closes the dialog. On OK, onClick reads
 * both pickers and passes each hour (0 to 23) and minute, with the picker it came from, to the
 * listener in one call.
 */
package com.syrilio.android.client.view.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrilio.android.client.R;

import java.util.Calendar;

/**
 * A dialog that picks a range of times of day: a start and an end time (24-hour), both starting
 * at the current time. OK gives both to the OnTimeSetListener.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker startView, int startHourOfDay, int startMinute,
                       TimePicker endView, int endHourOfDay, int endMinute);
    }

    private final OnTimeSetListener listener;
    private final TimePicker startPicker;
    private final TimePicker endPicker;

    public TimePickerDialog(Context context, int theme, OnTimeSetListener listener) {
        super(context, theme);
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        startPicker = newPicker(context, content, R.string.view_start_time);
        endPicker = newPicker(context, content, R.string.view_end_time);
        setView(content);
        setButton(BUTTON_POSITIVE, context.getString(R.string.view_ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.view_cancel), (OnClickListener) null);
    }

    private static TimePicker newPicker(Context context, LinearLayout content, int labelId) {
        TextView label = new TextView(context);
        label.setText(labelId);
        // Converts 10 dp to pixels using the screen density, so density 2.0 gives 20 px. The label
        // has no bottom padding, so it sits against its picker.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, 0);
        content.addView(label);
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        // Each picker reads the clock on its own, so both open at the current hour and minute.
        Calendar now = Calendar.getInstance();
        picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(now.get(Calendar.MINUTE));
        content.addView(picker);
        return picker;
    }

    public TimePicker getStartPicker() {
        return startPicker;
    }

    public TimePicker getEndPicker() {
        return endPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK reaches the listener. With a null listener, OK just closes the dialog.
        if (which != BUTTON_POSITIVE || listener == null) {
            return;
        }
        // Clearing focus commits a value still being typed into a picker's field, so the getters
        // below read it.
        startPicker.clearFocus();
        endPicker.clearFocus();
        listener.onTimeSet(startPicker, startPicker.getCurrentHour(), startPicker.getCurrentMinute(),
                endPicker, endPicker.getCurrentHour(), endPicker.getCurrentMinute());
    }
}
