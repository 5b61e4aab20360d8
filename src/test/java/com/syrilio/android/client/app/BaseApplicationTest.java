/*
 * Checks what the app's start leaves ready: the application object is BaseApplication and is what
 * getAppContext returns, the image folder exists, the screen width is stored, and the image loader
 * caches to disk in that folder.
 */
package com.syrilio.android.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app's start: the image folder, the screen size and the image loader are ready. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startPreparesStorageScreenSizeAndImageLoader() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // assertSame requires the very same object, not an equal one.
        assertSame(app, BaseApplication.getAppContext());
        assertTrue(new File(StoragePaths.imageDir).isDirectory());
        // The stored width must be positive and equal to what DisplayUtils reports for the same
        // context.
        assertTrue(PreferenceUtils.getInt(app, "screen_width") > 0);
        assertEquals(PreferenceUtils.getInt(app, "screen_width"), DisplayUtils.getScreenWidth(app));
        // Images are cached on disk in the image folder.
        assertEquals(new File(StoragePaths.imageDir).getAbsoluteFile(),
                ImageLoader.getInstance().getDiskCache().getDirectory().getAbsoluteFile());
    }
}
