package com.syrilio.android.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.xiaofeng.image.core.ImageLoader;
import com.xiaofeng.image.core.ImageLoaderConfiguration;
import com.xiaofeng.image.core.d_2;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image loader's job: an image named by the app's loader calls lands in its ImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderSdkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imageFromDiskReachesImageView() throws Exception {
        File file = folder.newFile("cover.png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        ImageIO.write(image, "png", file);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity)
                .b(3).a(2).c(50 * 1024 * 1024).d(100).a().c());
        ImageView imageView = new ImageView(activity);
        d_2.a().a("file://" + file.getAbsolutePath(), imageView);

        Drawable drawable = null;
        for (int i = 0; i < 100 && drawable == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            drawable = imageView.getDrawable();
        }
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertEquals(0xffff0000, bitmap.getPixel(0, 0));
    }
}
