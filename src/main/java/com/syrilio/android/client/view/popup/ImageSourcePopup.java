package com.syrilio.android.client.view.popup;

import android.content.Context;
import android.view.View;

/**
 * The photo-source popup under the name the studio's screens use: the same buttons as
 * PhotoPopup.
 */
public class ImageSourcePopup extends PhotoPopup {

    public ImageSourcePopup(Context context, View.OnClickListener listener) {
        super(context, listener);
    }

    public ImageSourcePopup(Context context, View.OnClickListener listener, boolean showLibrary) {
        super(context, listener, showLibrary);
    }

    public ImageSourcePopup(Context context, View.OnClickListener listener, String libraryLabel) {
        super(context, listener, libraryLabel);
    }
}
