package com.syrilio.android.client.ui.media;

import android.app.Dialog;
import android.view.View;

/** The cancel button of a media screen's dialog: closes the dialog, nothing else. */
public class DismissDialogListener implements View.OnClickListener {

    private final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
