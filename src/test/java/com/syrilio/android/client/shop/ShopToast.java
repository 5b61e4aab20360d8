package com.syrilio.android.client.shop;

import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;

import org.robolectric.shadows.ShadowToast;

/** What the screens last said in a toast: the app shows its toasts in a view of its own. */
final class ShopToast {

    private ShopToast() {
    }

    static String last() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }
}
