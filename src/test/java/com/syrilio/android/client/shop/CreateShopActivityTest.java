/*
 * Checks both ways of changing the shop form's avatar. In the first, ShopHeaderActivity is built
 * from the intent the form started. Its third avatar is chosen and saved, and the result is fed
 * back to the form, whose bitmap must change. In the second, a 2000 × 500 PNG in a temp file goes
 * through the gallery pick and crop results, and the form must show it 1000 pixels wide.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.shop.CreateShopActivity;
import com.syrilio.android.client.ui.shop.ShopHeaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** Opening a shop: the avatar chosen among the app's own comes back to the shop's form. */
@RunWith(RobolectricTestRunner.class)
public class CreateShopActivityTest {

    @Test
    public void theChosenAvatarComesBack() throws Exception {
        CreateShopActivity create = Robolectric.buildActivity(CreateShopActivity.class).setup().visible().get();
        ImageView head = (ImageView) create.findViewById(R.id.user_head_image);
        // Kept so the bitmap can be compared by identity at the end.
        Object before = ((BitmapDrawable) head.getDrawable()).getBitmap();
        create.findViewById(R.id.change_image_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_system_photo).performClick();
        // The form starts the picker for a result. The recorded intent is used both to build the
        // picker and to route its result back.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ShopHeaderActivity.class.getName(), pick.intent.getComponent().getClassName());

        ShopHeaderActivity header = Robolectric.buildActivity(ShopHeaderActivity.class, pick.intent).setup().visible().get();
        GridView grid = (GridView) header.findViewById(R.id.header_grid);
        // Child 2 is the third avatar, which comes back as type 3.
        grid.getChildAt(2).findViewById(R.id.shop_head).performClick();
        header.findViewById(R.id.header_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(header).getResultCode());
        Intent result = shadowOf(header).getResultIntent();
        assertEquals(3, result.getIntExtra("type", 0));

        // Delivers the picker's result to the form's onActivityResult under the original request's
        // code.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertNotSame(before, ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    @Test
    public void aWidePictureFromTheGalleryIsShownScaledDown() throws Exception {
        // A real 2000 × 500 PNG on disk, written with the JVM's ImageIO.
        File wide = File.createTempFile("wide", ".png");
        wide.deleteOnExit();
        ImageIO.write(new BufferedImage(2000, 500, BufferedImage.TYPE_INT_RGB), "png", wide);
        CreateShopActivity create = Robolectric.buildActivity(CreateShopActivity.class).setup().visible().get();
        create.findViewById(R.id.change_image_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // The gallery result carries the file's Uri, and the form answers by starting a crop for
        // result.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();

        // The crop result hands back a file path, here the same 2000-wide file.
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", wide.getPath()));

        ImageView head = (ImageView) create.findViewById(R.id.user_head_image);
        // The 2000-pixel width is shown as 1000, half of it.
        assertEquals(1000, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }
}
