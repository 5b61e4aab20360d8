package com.syrilio.android.client.media;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.utils.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The media screens' user: logged in as the login screen stores it, with a shop of a status. */
final class MediaUser {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void login(String shopStatus) {
        UserSession.saveLogin(context(), "s-1", "t-1");
        Shop shop = new Shop();
        shop.setName("小书房");
        shop.setStatus(shopStatus);
        UserSession.setShopInfo(context(), shop);
    }

    /** The text of the last toast the app showed (its own toast view), or null. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Row i of a list as the list shows it (after its header rows). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }
}
