package com.syrilio.android.client.zxing.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.ReaderException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Runs on the decode thread's looper. It decodes preview frames and reports each result or failure
 * to the capture activity's handler.
 */
final class DecodeHandler extends Handler {
	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final HomeCaptureActivity activity;
	private boolean active = true;

	private MultiFormatReader decoder;

	DecodeHandler(HomeCaptureActivity activity,
			Map<DecodeHintType, Object> hints) {
		decoder = new MultiFormatReader();
		decoder.setHints(hints);

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Once QUIT has been handled, any frames still queued are dropped.
		if (!active || message == null) {
			return;
		}
		switch (message.what) {
		// For DECODE, obj holds the frame bytes, arg1 the width and arg2 the height.
		case CaptureActivityHandler.DECODE:
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case CaptureActivityHandler.QUIT:
			// Cleared before quitting so that messages already queued after QUIT are ignored.
			active = false;
			Looper.myLooper().quit();
			break;
		}
	}

	private void decodeFrame(byte[] frameData, int width, int height) {
		long start = System.currentTimeMillis();
		Result rawResult = null;

		/*
		 * 竖屏扫描二维码时增加下面代码
		 */
		// 原始数据旋转90度
		byte[] rotatedData = new byte[frameData.length];
		// Rotates the first width*height bytes by 90 degrees for portrait scanning. For example,
		// with width 4 and height 2, the byte at x=1, y=0 (index 1) lands at 1*2+2-0-1 = 3. Bytes
		// past width*height stay zero.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = frameData[x + y
						* width];
		}

		// 交换高度和宽度
		int tmp = width;
		// Downstream code must see the rotated size, so width and height swap.
		width = height;
		height = tmp;

		PlanarYUVLuminanceSource source = activity.getCameraManager()
				.buildLuminanceSource(rotatedData, width, height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					source));
			try {
				rawResult = decoder.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// The reader is reset in finally, whether or not decoding threw, so its state
				// never carries over to the next frame.
				decoder.reset();
			}
		}

		// A hit is sent as DECODE_SUCCEEDED with a thumbnail bundle, and a miss as DECODE_FAILED.
		// Nothing is sent if the activity has no handler.
		Handler handler = activity.getHandler();
		if (rawResult != null) {
			long end = System.currentTimeMillis();
			Log.d(TAG, "Found barcode in " + (end - start) + " ms");
			if (handler != null) {
				Message message = Message.obtain(handler,
						CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
				Bundle bundle = new Bundle();
				attachBarcodeBitmap(source, bundle);
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (handler != null) { // 扫码失败
				Message message = Message.obtain(handler,
						CaptureActivityHandler.DECODE_FAILED);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Stores the thumbnail as JPEG at quality 50 under "barcode_bitmap". Also stores the thumbnail
	 * width divided by source.getWidth() as the scale factor.
	 */
	private static void attachBarcodeBitmap(PlanarYUVLuminanceSource source, Bundle bundle) {
		int[] pixels = source.renderThumbnail();
		// 缩略图
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
				Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);

		bundle.putByteArray("barcode_bitmap", output.toByteArray());
		bundle.putFloat("barcode_scaled_factor", (float) width
				/ source.getWidth());
	}

	/**
	 * Replaces the reader, so the new hints apply from the next frame decoded.
	 */
	public void setHints(Hashtable<DecodeHintType, Object> hints) {
		decoder = new MultiFormatReader();
		decoder.setHints(hints);
	}
}
