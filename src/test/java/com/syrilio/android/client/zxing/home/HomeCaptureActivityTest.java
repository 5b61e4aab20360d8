/*
 * Robolectric tests push preview frames through the scan screen and check which screen it starts
 * next. openScanner builds the activity with an Intent and fires surfaceCreated on every callback
 * registered on the preview SurfaceView's fake holder. cameraOf then reads the Camera kept in the
 * screen's CameraManager by reflection. ShadowCamera delivers each frame, built as NV21 bytes
 * sized from the camera's preview size, to the preview callback. Decoding answers from another
 * thread, so the tests idle the main looper in a polling loop until an activity is started or time
 * runs out, then check its class and extras.
 */
package com.syrilio.android.client.zxing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrilio.android.client.R;
import com.syrilio.android.client.zxing.book.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The scan screen with Robolectric's camera: a preview frame holding a QR code made with zxing
 * goes through the decode thread, and the decoded text reaches the screen, which looks it up in
 * the book list for the screen that opened it (the shop's scanner: in the goods book search).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCaptureActivityTest {

    /**
     * This is the text put in the QR code, and it is expected back in the "data" extra.
     */
    private static final String ISBN = "9787020002207";

    @Test
    public void aScannedCodeIsLookedUpInTheBookList() throws Exception {
        // A "from" value of 10001 is passed in and must come back unchanged in the next Intent.
        HomeCaptureActivity activity = openScanner(10001);
        ShadowCamera camera = shadowOf(cameraOf(activity));

        camera.invokePreviewCallback(frameWithQrCode(activity, ISBN));
        Intent next = waitForNextActivity(activity);

        assertEquals("com.syrilio.android.client.ui.book.BookListActivity",
                next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", 0));
        assertEquals(ISBN, next.getStringExtra("data"));
        assertEquals(10001, next.getIntExtra("from", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFrameWithoutCodeKeepsScanning() throws Exception {
        HomeCaptureActivity activity = openScanner(0);
        ShadowCamera camera = shadowOf(cameraOf(activity));
        // Setting every byte to 0xFF makes the luminance plane all white, so the frame holds no
        // code.
        byte[] blank = new byte[frameSize(activity)];
        Arrays.fill(blank, (byte) 0xFF);

        camera.invokePreviewCallback(blank);
        // The failed frame comes back to the screen, which asks the camera for the next one.
        idleUntilQuiet();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The same screen still decodes a later frame, which shows that scanning went on after the
        // failure.
        camera.invokePreviewCallback(frameWithQrCode(activity, ISBN));
        Intent next = waitForNextActivity(activity);
        assertEquals(ISBN, next.getStringExtra("data"));
        // The default of -1 differs from the expected 0, so a missing extra fails the assert.
        assertEquals(0, next.getIntExtra("from", -1));
    }

    @Test
    public void theShopScannerSearchesTheGoodsBooks() throws Exception {
        // An empty Intent carries no "from" extra; the subclass alone routes the result to the
        // shop's book search.
        HomeCaptureActivity activity = openScanner(CaptureActivity.class, new Intent());

        shadowOf(cameraOf(activity)).invokePreviewCallback(frameWithQrCode(activity, ISBN));
        Intent next = waitForNextActivity(activity);

        assertEquals("com.syrilio.android.client.ui.shop.goods.BookSearchActivity",
                next.getComponent().getClassName());
        assertEquals(ISBN, next.getStringExtra("data"));
    }

    private HomeCaptureActivity openScanner(int from) {
        Intent intent = new Intent();
        intent.putExtra("from", from);
        return openScanner(HomeCaptureActivity.class, intent);
    }

    /**
     * The method is generic so subclasses of HomeCaptureActivity, such as CaptureActivity, open
     * the same way. Robolectric makes no surface itself, hence the manual callbacks.
     */
    private <T extends HomeCaptureActivity> T openScanner(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        T activity = controller.get();
        // The system creates the preview surface, and the screen opens the camera on it.
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that adds or removes holder callbacks does not
        // disturb it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    private static Camera cameraOf(HomeCaptureActivity activity) throws Exception {
        // getDeclaredField looks only in CameraManager itself, so the field must be declared
        // there, not in a superclass.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity.getCameraManager());
    }

    private static int frameSize(HomeCaptureActivity activity) throws Exception {
        Camera.Size size = cameraOf(activity).getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes; a 640 ×
        // 480 preview gives 307200 + 153600 = 460800.
        return size.width * size.height * 3 / 2;
    }

    /**
     * An NV21 preview frame whose luminance plane shows the QR code in its middle.
     */
    private static byte[] frameWithQrCode(HomeCaptureActivity activity, String text) throws Exception {
        Camera.Size size = cameraOf(activity).getParameters().getPreviewSize();
        // The code's side is half the smaller preview side.
        int side = Math.min(size.width, size.height) / 2;
        // QRCodeWriter can return a matrix larger than asked when the code needs more modules, so
        // the placement below uses the matrix's own width and height.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // This centres the code: for a 640 × 480 preview and a 240 px matrix, left = 200 and top =
        // 120.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become 0 (black) in the luminance plane at row top+y, column
                    // left+x, while the chroma bytes stay 0xFF.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static Intent waitForNextActivity(HomeCaptureActivity activity) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. On timeout it returns null, and the caller's first use
        // of the Intent fails the test.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the decode thread answer and the main looper handle the answer. */
    private static void idleUntilQuiet() throws InterruptedException {
        // This is a fixed wait of about 50 × 10 ms, because nothing is expected to start and so
        // there is no event to stop on.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
