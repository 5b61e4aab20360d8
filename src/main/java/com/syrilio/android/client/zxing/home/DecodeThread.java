/*
 * Runs a dedicated looper thread that owns the DecodeHandler, built from decode hints gathered in
 * the constructor: the allowed formats (a default set when none are given), an optional character
 * set and the result point callback. The thread must be started before getHandler is used, because
 * getHandler blocks on a latch until run() has created the handler. setFormats later swaps the
 * allowed formats by rewriting the shared hints map and rebuilding the handler's reader.
 */
package com.syrilio.android.client.zxing.home;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

	private final HomeCaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet
			.of(BarcodeFormat.QR_CODE);
	static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet
			.of(BarcodeFormat.DATA_MATRIX);

	/** 商品码格式, UPC (Universal Product Code) 为通用产品条码. */
	static final Collection<BarcodeFormat> PRODUCT_FORMATS = EnumSet
			.of(BarcodeFormat.UPC_A,
					BarcodeFormat.UPC_E,
					BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8,
					BarcodeFormat.RSS_14,
					BarcodeFormat.RSS_EXPANDED);
	static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet
			.of(BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_93,
					BarcodeFormat.CODE_128,
					BarcodeFormat.ITF,
					BarcodeFormat.CODABAR);
	static {
		// Runs once at class load, so ONE_D_FORMATS ends up holding 5 + 6 = 11 formats; EnumSet is
		// mutable, which is what allows this addAll.
		ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
	}

	DecodeThread(
			HomeCaptureActivity activity,
			Collection<BarcodeFormat> decodeFormats,
			String characterSet, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);
		hints = new Hashtable<DecodeHintType, Object>(3);

		// A null or empty collection falls back to 11 + 1 + 1 = 13 formats in a fresh Vector.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(ONE_D_FORMATS);
			decodeFormats.addAll(QR_CODE_FORMATS);
			decodeFormats.addAll(DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Hashtable rejects null values, so resultPointCallback must not be null here.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		Log.i("HomeDecodeThread", "Hints: " + hints);
	}

	Handler getHandler() {
		try {
			// If the wait is interrupted, the handler is returned as it stands and may still be
			// null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counted down only after the handler is assigned, so a caller released from await sees
		// the new handler.
		handlerInitLatch.countDown();
		Looper.loop();
	}

	void setFormats(Vector<BarcodeFormat> vector) {
		// Changes the same map the handler was built from; the handler must already exist, so
		// run() has to have started.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
		((DecodeHandler) handler).setHints(hints);
	}
}
