/*
 * Builds its content as four views in a vertical LinearLayout: start label, start picker, end
 * label and end picker, all set to the same initial date. The dialog itself listens to the
 * positive button. onClick reads the pickers' current values and passes them on, taking the end
 * from the start picker when the end views are hidden. The negative button has no listener, so it
 * only closes the dialog.
 */
package com.syrilio.android.client.view.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;

/**
 * A dialog that picks a range of days: a start and an end date, both starting at the given day.
 * OK gives both to the OnDateSetListener (months zero-based, as DatePicker gives them). Without
 * withEndDate only the start picker shows, and the end is the same day.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker startView, int startYear, int startMonthOfYear, int startDayOfMonth,
                       DatePicker endView, int endYear, int endMonthOfYear, int endDayOfMonth);
    }

    private final OnDateSetListener listener;
    private final DatePicker startPicker;
    private final DatePicker endPicker;
    private final boolean withEndDate;

    public DatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
                            int dayOfMonth, boolean withEndDate) {
        super(context, theme);
        this.listener = listener;
        this.withEndDate = withEndDate;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        startPicker = newPicker(context, content, R.string.view_start_date, year, monthOfYear, dayOfMonth);
        endPicker = newPicker(context, content, R.string.view_end_date, year, monthOfYear, dayOfMonth);
        if (!withEndDate) {
            // Child 2 is the end label, because newPicker adds a label and then a picker for each
            // date; changing that order breaks this index.
            content.getChildAt(2).setVisibility(View.GONE);
            endPicker.setVisibility(View.GONE);
        }
        setView(content);
        setButton(BUTTON_POSITIVE, context.getString(R.string.view_ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.view_cancel), (OnClickListener) null);
    }

    private static DatePicker newPicker(Context context, LinearLayout content, int labelId, int year, int month,
                                        int day) {
        TextView label = new TextView(context);
        label.setText(labelId);
        // 10 dp in pixels: density 3.0 gives 30 px on the left, top and right, with no bottom
        // padding.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, 0);
        content.addView(label);
        DatePicker picker = new DatePicker(context);
        // Shows only the spinners, without the calendar.
        picker.setCalendarViewShown(false);
        picker.updateDate(year, month, day);
        content.addView(picker);
        return picker;
    }

    public DatePicker getStartPicker() {
        return startPicker;
    }

    public DatePicker getEndPicker() {
        return endPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports; with no listener, OK just closes the dialog.
        if (which != BUTTON_POSITIVE || listener == null) {
            return;
        }
        // Clearing focus commits any value still being typed into a spinner's text field before
        // the dates are read.
        startPicker.clearFocus();
        endPicker.clearFocus();
        // Without an end date, the start picker is passed as the end, so both dates are the same
        // day.
        DatePicker end = withEndDate ? endPicker : startPicker;
        listener.onDateSet(startPicker, startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                end, end.getYear(), end.getMonth(), end.getDayOfMonth());
    }
}
