/*
 * A DialogFragment inflated from view_dialog_time_picker. The nested TimePickerBuilder copies its
 * settings into this class's fields, and onCreateView reads them, so the dialog should be made
 * through build before it is shown. onCreateView sets the date and time pickers to the given date,
 * or now, raised to the minimum, then binds OK and cancel. getPickedDate turns the pickers back
 * into a Date with zero seconds and milliseconds. show() uses the fragment manager passed to the
 * builder.
 */
package com.syrilio.android.client.view.timepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syrilio.android.client.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog that picks a date and (unless setShowTime(false)) a time of day, starting at the
 * builder's current date and not before its minimum date. OK gives the picked moment, to the
 * minute, to the OnTimeSelectListener; cancel gives nothing.
 */
public class TimePickerDialog2 extends DialogFragment {

    private static final String TAG = "TimePickerDialog2";

    /**
     * Set only by the builder. The no-argument constructor leaves null dates and the time shown.
     */
    private FragmentManager fragmentManager;
    private OnTimeSelectListener listener;
    private Date currentDate;
    private Date minDate;
    private boolean showTime = true;

    private DatePicker datePicker;
    private TimePicker timePicker;

    public TimePickerDialog2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded rather than shown as a dialog. Only a
        // real dialog window has its title bar removed.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.view_dialog_time_picker, container, false);
        datePicker = (DatePicker) view.findViewById(R.id.view_picker_date);
        timePicker = (TimePicker) view.findViewById(R.id.view_picker_time);
        timePicker.setIs24HourView(true);
        // GONE takes the time picker out of the layout, and getPickedDate then ignores its values.
        timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);

        Calendar calendar = Calendar.getInstance();
        if (currentDate != null) {
            calendar.setTime(currentDate);
        }
        if (minDate != null) {
            // The limit is set 1000 ms before minDate. Days before minDate's day cannot be picked.
            datePicker.setMinDate(minDate.getTime() - 1000);
            // A start before the minimum is raised to it, time included. For example, a current
            // date on the 3rd with minDate on the 5th at 09:30 opens on the 5th at 09:30.
            if (calendar.getTime().before(minDate)) {
                calendar.setTime(minDate);
            }
        }
        // Calendar.MONTH is zero-based and updateDate takes the month the same way, so no shift is
        // needed.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The time is set even when the picker is hidden. It is then unused.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        view.findViewById(R.id.view_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is read first, and the listener is called only after the dialog is
                // closed.
                Date picked = getPickedDate();
                dismiss();
                if (listener != null) {
                    // onTimeSelect falls through the interface's defaults to whichever callback
                    // the listener overrides.
                    listener.onTimeSelect(picked);
                }
            }
        });
        view.findViewById(R.id.view_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private Date getPickedDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, including milliseconds, which set below leaves alone. Without
        // it the result would carry the current second and millisecond.
        calendar.clear();
        int hour = 0;
        int minute = 0;
        // With the time hidden, the picked day comes back at 00:00:00.
        if (showTime) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }
        // getMonth is zero-based, as Calendar.set expects.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute, 0);
        return calendar.getTime();
    }

    /** Shows the dialog on the fragment manager that the builder was given. */
    public void show() {
        // The fragment is added under the tag TAG.
        show(fragmentManager, TAG);
    }

    /**
     * Collects settings and copies them onto a new dialog in build. Several setters are aliases
     * that write the same field, and a later call overwrites an earlier one.
     */
    public static class TimePickerBuilder {

        private final FragmentManager fragmentManager;
        private OnTimeSelectListener listener;
        private Date currentDate;
        private Date minDate;
        private boolean showTime = true;

        public TimePickerBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public TimePickerBuilder setListener(OnTimeSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public TimePickerBuilder setTimeSelectListener(OnTimeSelectListener listener) {
            return setListener(listener);
        }

        public TimePickerBuilder setOnTimeSelectListener(OnTimeSelectListener listener) {
            return setListener(listener);
        }

        public TimePickerBuilder setCurrentDate(Date date) {
            this.currentDate = date;
            return this;
        }

        public TimePickerBuilder setInitialDate(Date date) {
            return setCurrentDate(date);
        }

        public TimePickerBuilder setDate(Date date) {
            return setCurrentDate(date);
        }

        public TimePickerBuilder setMinDate(Date date) {
            this.minDate = date;
            return this;
        }

        public TimePickerBuilder setShowTime(boolean showTime) {
            this.showTime = showTime;
            return this;
        }

        /**
         * Each build makes a new dialog holding the current settings. The Date references are
         * assigned, not copied.
         */
        public TimePickerDialog2 build() {
            TimePickerDialog2 dialog = new TimePickerDialog2();
            dialog.fragmentManager = fragmentManager;
            dialog.listener = listener;
            dialog.currentDate = currentDate;
            dialog.minDate = minDate;
            dialog.showTime = showTime;
            return dialog;
        }
    }
}
