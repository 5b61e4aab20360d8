/*
 * Holds a list of strings and shows them on a NumberPicker whose value is the index into that
 * list. A value change reported during a scroll goes to selecting, and one reported while idle
 * goes to endSelect. When the picker comes to rest after a scroll, endSelect is also called with
 * the current index and text. The scrolling flag, written by the scroll listener, is what routes
 * value changes between the two callbacks.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A wheel of text items (AddressPicker's province, city and county wheels). setData replaces the
 * items; the OnSelectListener hears the index and text while the wheel turns (selecting) and
 * when it comes to rest (endSelect).
 */
public class ScrollerNumberPicker extends NumberPicker {

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private final ArrayList<String> data = new ArrayList<>();
    private OnSelectListener onSelectListener;
    private boolean scrolling;

    public ScrollerNumberPicker(Context context) {
        super(context);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Keeps the picker's inner text field from taking focus, so values can only be scrolled,
        // not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onSelectListener == null) {
                    return;
                }
                if (scrolling) {
                    onSelectListener.selecting(newVal, getSelectedText());
                } else {
                    onSelectListener.endSelect(newVal, getSelectedText());
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // Touch scrolling and flinging both count as scrolling; only SCROLL_STATE_IDLE
                // clears the flag.
                scrolling = scrollState != SCROLL_STATE_IDLE;
                if (!scrolling && onSelectListener != null) {
                    onSelectListener.endSelect(getSelected(), getSelectedText());
                }
            }
        });
    }

    public void setData(ArrayList<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // The displayed values must never be shorter than the range, so the range shrinks first.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still leaves the one-slot range 0..0; with three items the range is 0..2.
        setMaxValue(Math.max(data.size() - 1, 0));
        // The blank placeholder fills that single slot when there is no data.
        setDisplayedValues(data.isEmpty() ? new String[]{""} : data.toArray(new String[0]));
    }

    public void setDefault(int index) {
        // An index outside the list is ignored, and the current selection stays.
        if (index >= 0 && index < data.size()) {
            setValue(index);
        }
    }

    public int getSelected() {
        return getValue();
    }

    public String getSelectedText() {
        int index = getValue();
        // Gives an empty string when the list is empty, where the value is 0 but there is no item
        // 0.
        return index >= 0 && index < data.size() ? data.get(index) : "";
    }

    public int getListSize() {
        return data.size();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }
}
