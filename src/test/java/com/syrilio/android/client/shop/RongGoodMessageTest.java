/*
 * Round-trips a RongGoodMessage through encode and the constructor that takes its output, binds it
 * into the card view made by RongGoodMessageProvider, and presses the card. The card shows the
 * name and the content with its HTML stripped. A press opens WebViewActivity with the message's
 * url when that url is a web address, and with any other url nothing is started.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.shop.buyer.RongGoodMessage;
import com.syrilio.android.client.ui.shop.buyer.RongGoodMessageProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.model.UIMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buyers' chat: a goods message travels as JSON and shows as a goods card that opens its page. */
@RunWith(RobolectricTestRunner.class)
public class RongGoodMessageTest {

    /**
     * Every field the card reads is set, with imgUrl left empty.
     */
    private static RongGoodMessage message(String url) {
        RongGoodMessage message = new RongGoodMessage();
        message.setName("Moon Atlas");
        message.setContent("<p>A&nbsp;map of the moon</p>");
        message.setUrl(url);
        message.setImgUrl("");
        return message;
    }

    @Test
    public void aGoodsMessageIsSentReadAndOpened() throws Exception {
        // Decoding encode's output must give back the same name and url.
        RongGoodMessage read = new RongGoodMessage(message("https://shop.example/g/11").encode());
        assertEquals("Moon Atlas", read.getName());
        assertEquals("https://shop.example/g/11", read.getUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ImageLoader is initialised before the provider binds a card.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity).build());
        RongGoodMessageProvider provider = new RongGoodMessageProvider();
        // newView is called with a null parent here.
        View card = provider.newView(activity, null);
        provider.bindView(card, 0, read, new UIMessage());
        assertEquals("Moon Atlas", ((TextView) card.findViewById(R.id.good_name)).getText().toString());
        // The content "<p>A&nbsp;map of the moon</p>" loses its tags and the &nbsp; entity with no
        // space left in its place, which gives "Amap of the moon".
        assertEquals("Amap of the moon", ((TextView) card.findViewById(R.id.good_content)).getText().toString());

        // The click starts WebViewActivity from the card's context, with the url as the "url"
        // extra.
        provider.onItemClick(card, 0, read, new UIMessage());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://shop.example/g/11", opened.getStringExtra("url"));
    }

    @Test
    public void aCardWithoutAWebLinkOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RongGoodMessageProvider provider = new RongGoodMessageProvider();
        View card = provider.newView(activity, null);
        // A url with the app: scheme is not a web link, so the click starts nothing.
        provider.onItemClick(card, 0, message("app:goods/11"), new UIMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
