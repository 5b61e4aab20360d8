/*
 * Gives every RadioButton in the layout tree one shared child listener, both after inflation and
 * for each view added later, and keeps the checked button's id in checkedId. A touch on a button
 * and check(id) both go through setCheckedId. It unchecks the old button, checks the new one and
 * then tells the listener. Buttons without an id get a generated one, so that findViewById can
 * find them again.
 */
package com.syrilio.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it (in rows, beside images): one
 * button checked at a time, reported to an OnCheckedChangeListener.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * While setCheckedId flips buttons itself, protectFromCheckedChange makes this listener ignore
     * the changes. If the checked button is unchecked some other way, checkedId falls back to
     * View.NO_ID without telling the listener.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!protectFromCheckedChange && !isChecked && buttonView.getId() == checkedId) {
                checkedId = View.NO_ID;
            }
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            if (buttonView.getId() == View.NO_ID) {
                buttonView.setId(View.generateViewId());
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This walks the whole inflated tree. A button bound twice just gets the same listener
        // again, and setCheckedId ignores its own id coming round a second time.
        bindButtons(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The child may be a whole row, so its subtree is searched for buttons too.
        bindButtons(child);
    }

    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            // A button already checked in the layout becomes the group's choice. If several are
            // checked, the last one bound ends up in checkedId.
            if (button.isChecked()) {
                if (button.getId() == View.NO_ID) {
                    button.setId(View.generateViewId());
                }
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        // If the id is the one already checked, nothing changes and the listener is not called
        // again.
        if (id == checkedId) {
            return;
        }
        // This is set before either setChecked call, so the child listener skips the changes they
        // cause.
        protectFromCheckedChange = true;
        if (checkedId != View.NO_ID) {
            // findViewById searches this group's whole subtree, so buttons at any depth are found.
            View old = findViewById(checkedId);
            if (old instanceof RadioButton) {
                ((RadioButton) old).setChecked(false);
            }
        }
        if (id != View.NO_ID) {
            View now = findViewById(id);
            if (now instanceof RadioButton) {
                ((RadioButton) now).setChecked(true);
            }
        }
        protectFromCheckedChange = false;
        // checkedId is updated only after both buttons have flipped. The listener then hears the
        // new id, or View.NO_ID after clearCheck.
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public void check(int id) {
        setCheckedId(id);
    }

    public void clearCheck() {
        setCheckedId(View.NO_ID);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }
}
