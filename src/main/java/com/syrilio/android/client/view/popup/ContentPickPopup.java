package com.syrilio.android.client.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.syrilio.android.client.R;

/**
 * A full-screen popup that offers what a shop decoration item links to: a good (btn_from_good),
 * a category (btn_from_sort) or a studio item (btn_from_media). A click goes to the screen's
 * click listener, which dismisses the popup; cancel, or a touch outside the buttons, dismisses it.
 */
public class ContentPickPopup extends PopupWindow {

    public ContentPickPopup(Context context, View.OnClickListener listener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_content_pick, null);
        contentView.findViewById(R.id.btn_from_good).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_from_sort).setOnClickListener(listener);
        contentView.findViewById(R.id.btn_from_media).setOnClickListener(listener);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_pick);
        PopupHelper.setUp(this, contentView, cancelButton, R.id.view_popup_panel);
    }
}
