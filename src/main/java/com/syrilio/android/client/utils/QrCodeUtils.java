/*
 * Renders a string as a 720 by 720 QR code bitmap with ZXing, black modules on white, then crops
 * the white border down to a 5-pixel margin. A null or empty string, or an encoding failure, gives
 * null.
 */
package com.syrilio.android.client.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {
    public static Bitmap createQrCode(String URL) {
        Bitmap qr = null;
        try {
            QRCodeWriter matrixWriter = new QRCodeWriter();
            if (URL != null && !"".equals(URL) && URL.length() >= 1) {
                BitMatrix matrix = matrixWriter.encode(URL, BarcodeFormat.QR_CODE, 720, 720);
                matrix.getClass().getSimpleName();
                Hashtable<EncodeHintType, Object> ht = new Hashtable<EncodeHintType, Object>();
                ht.put(EncodeHintType.CHARACTER_SET, "utf-8");
                ht.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                // The hints set UTF-8, so non-ASCII text is encoded as such, and the lowest
                // error-correction level.
                matrix = new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 720, 720, ht);
                int width = 720;
                int height = 720;
                boolean flag = true;
                int cp_x = 0;
                int cp_y = 0;
                // cp_x and cp_y take the first black pixel in row-major order, which is the
                // top-left corner of the symbol's finder pattern.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // This is opaque black; 0xffffffff below is opaque white, both in
                            // ARGB_8888 order.
                            pixels[y * width + x] = 0xff000000;
                            if (flag) {
                                flag = false;
                                cp_x = x;
                                cp_y = y;
                            }
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                qr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                qr.setPixels(pixels, 0, width, 0, 0, width, height);
                // 以第一个黑点为界，四周留5像素白边后裁剪
                int offset = 5;
                // The crop assumes equal white margins on all sides. A first black pixel at (40,
                // 40) starts the crop at 35 with size 720 - 70 = 650. With no black pixel, or one
                // within 5 pixels of the edge, the full bitmap is kept.
                if (cp_x - offset >= 0 && cp_y - offset >= 0) {
                    qr = Bitmap.createBitmap(qr, cp_x - offset, cp_y - offset,
                            width - 2 * (cp_x - offset), height - 2 * (cp_y - offset));
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return qr;
    }
}
