/*
 * Tests InvitedQrcodeActivity opened with a link in the "url" extra. Native graphics mode is used,
 * so the generated bitmap holds real pixels. One test stores a shop named Kites, reads the
 * ImageView's bitmap into an ARGB array and decodes it with ZXing to get the link back. Another
 * opens with a null link and expects no bitmap. The third taps the download control and expects
 * the saved-to-album toast.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.invited.InvitedQrcodeActivity;
import com.syrilio.android.client.utils.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Invites: the shop's invite card carries a QR code of the invite link and the shop's name, and is saved as a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitedQrcodeActivityTest {

    /**
     * The decoded text must match this string exactly.
     */
    private static final String LINK = "http://shop.example/invite?shop=5";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
    }

    private InvitedQrcodeActivity open(String link) {
        Intent intent = new Intent(app, InvitedQrcodeActivity.class).putExtra("url", link);
        // setup() runs the full start, so the QR image is already in the view when the test reads
        // it.
        return Robolectric.buildActivity(InvitedQrcodeActivity.class, intent).setup().get();
    }

    @Test
    public void theCardEncodesTheInviteLink() throws Exception {
        Shop shop = new Shop();
        shop.setName("Kites");
        UserSession.setShopInfo(app, shop);
        InvitedQrcodeActivity activity = open(LINK);

        // The shop name stored in UserSession appears after the fixed prefix "我是".
        assertEquals("我是Kites", ((TextView) activity.findViewById(R.id.shop_name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.layout_qrcode_image)).getDrawable()).getBitmap();
        // getPixels fills one int per pixel, row by row, with a stride equal to the width.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance values into black and white for the reader. decode
        // throws NotFoundException if it finds no code, which fails the test.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(LINK, new MultiFormatReader().decode(bitmap).getText());
    }

    @Test
    public void withoutALinkThereIsNoCode() {
        InvitedQrcodeActivity activity = open(null);
        // With no link, the drawable is still a BitmapDrawable, but its bitmap is null.
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.layout_qrcode_image)).getDrawable()).getBitmap());
    }

    @Test
    public void theCardIsSavedAsAPicture() {
        // A plain Shop is enough here, because only the toast after saving is checked.
        UserSession.setShopInfo(app, new Shop());
        InvitedQrcodeActivity activity = open(LINK);
        activity.findViewById(R.id.layout_shop_download).performClick();
        assertEquals("已保存到相册", ShopToast.last());
    }
}
