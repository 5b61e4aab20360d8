package com.syrilio.android.client.zxing.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * The scan screen's handler on the main thread. It starts the decode thread and the preview, asks
 * for one frame at a time, and hands a decoded result to the screen.
 */
public final class CaptureActivityHandler extends Handler {

	/** To the decode thread: decode the frame in obj (arg1 width, arg2 height). */
	static final int DECODE = 100;
	/** From the decode thread: nothing found in the frame. */
	static final int DECODE_FAILED = 101;
	/** From the decode thread: obj is the Result, the data bundle holds the thumbnail. */
	static final int DECODE_SUCCEEDED = 102;
	/** Ask for the next frame again after a result was shown. */
	static final int RESTART_PREVIEW = 103;
	/** To the decode thread: stop its looper. */
	static final int QUIT = 104;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final HomeCaptureActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	CaptureActivityHandler(HomeCaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		state = State.SUCCESS;

		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = null;
			if (bundle != null) {
				byte[] compressed = bundle.getByteArray("barcode_bitmap");
				if (compressed != null) {
					barcode = BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
				}
			}
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case DECODE_FAILED:
			// Nothing in this frame: try the next one.
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread, and drops the results still queued.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
		quit.sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
			activity.drawViewfinder();
		}
	}
}
