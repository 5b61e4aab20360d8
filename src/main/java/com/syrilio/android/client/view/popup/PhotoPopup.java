package com.syrilio.android.client.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.syrilio.android.client.R;

/**
 * A full-screen popup that offers the sources of a photo: the camera (btn_take_photo), the
 * gallery (btn_pick_photo) and, where asked for, the app's own library (btn_system_photo, with
 * its own label where one is given). A click on a source goes to the screen's click listener,
 * which dismisses the popup; cancel, or a touch outside the buttons, dismisses it.
 */
public class PhotoPopup extends PopupWindow {

    public PhotoPopup(Context context, View.OnClickListener listener) {
        this(context, listener, false);
    }

    public PhotoPopup(Context context, View.OnClickListener listener, boolean showLibrary) {
        this(context, listener, showLibrary, null);
    }

    public PhotoPopup(Context context, View.OnClickListener listener, String libraryLabel) {
        this(context, listener, true, libraryLabel);
    }

    private PhotoPopup(Context context, View.OnClickListener listener, boolean showLibrary, String libraryLabel) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_photo, null);
        Button takeButton = (Button) contentView.findViewById(R.id.btn_take_photo);
        Button pickButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
        Button libraryButton = (Button) contentView.findViewById(R.id.btn_system_photo);
        Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel_photo);
        takeButton.setOnClickListener(listener);
        pickButton.setOnClickListener(listener);
        libraryButton.setOnClickListener(listener);
        libraryButton.setVisibility(showLibrary ? View.VISIBLE : View.GONE);
        if (libraryLabel != null) {
            libraryButton.setText(libraryLabel);
        }
        PopupHelper.setUp(this, contentView, cancelButton, R.id.view_popup_panel);
    }
}
