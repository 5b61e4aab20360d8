/*
 * Checks that QrCodeUtils produces a readable QR code: its bitmap is copied into ARGB pixels,
 * binarized and decoded by zxing, and the text must match the input exactly.
 */
package com.syrilio.android.client.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syrilio.android.client.utils.QrCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The QR code's job: what QrCodeUtils draws, zxing reads back as the same text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeSdkTest {
    @Test
    public void qrCodeReadsBack() throws Exception {
        // The query string and the non-ASCII name make the round trip cover characters beyond
        // plain ASCII.
        String url = "http://shop.example/invite?id=42&name=小明";
        Bitmap qr = QrCodeUtils.createQrCode(url);

        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the whole bitmap row by row, with the width as stride, into the int array that
        // zxing's RGB source expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new MultiFormatReader().decode(bitmap).getText());
    }
}
