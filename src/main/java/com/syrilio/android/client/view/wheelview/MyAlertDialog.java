/*
 * Calls must follow an order: builder() inflates view_alert_dialog, finds the title, content frame
 * and two buttons, and wraps the view in a titleless Dialog. The setters, show, dismiss and
 * isShowing use the fields builder() sets, so it must run first. Each setter fills and shows one
 * part, so any part left unset stays hidden.
 */
package com.syrilio.android.client.view.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;

/**
 * A dialog with a title, a content view and up to two buttons. Each button runs its listener and
 * closes the dialog. builder() makes the dialog, and the setters return it so the calls chain.
 */
public class MyAlertDialog {

    private final Context context;
    /**
     * Null until builder() runs.
     */
    private Dialog dialog;
    private TextView titleView;
    private FrameLayout contentLayout;
    private Button negativeButton;
    private Button positiveButton;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        titleView = (TextView) view.findViewById(R.id.view_alert_title);
        contentLayout = (FrameLayout) view.findViewById(R.id.view_alert_content);
        negativeButton = (Button) view.findViewById(R.id.view_alert_negative);
        positiveButton = (Button) view.findViewById(R.id.view_alert_positive);
        // Hidden until their setters run, so a dialog without a title, or with one button, leaves
        // no empty space for the missing parts.
        titleView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // A view can have only one parent, so it is detached from its old one first. Otherwise
        // addView would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Replaces any content added by an earlier setView call.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
        return this;
    }

    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs first and may be null, then the dialog is dismissed. Either way the
        // button closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
