package com.syrilio.android.client.zxing.home;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Drives the device camera for the scan screens: opens it onto the preview surface, hands single
 * preview frames to the decode thread, and gives the scan frame both on screen and in a frame.
 * Preview frames are NV21, whose first width*height bytes are the luminance plane.
 */
public final class CameraManager {

	/** The scan frame is this share of the shorter side, centred. */
	private static final int FRAME_PERCENT = 70;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point previewSize;
	private Rect framingRect;

	private Handler previewHandler;
	private int previewMessage;

	/**
	 * One preview frame goes to the handler that asked for it, as message previewMessage with
	 * the frame bytes in obj, the width in arg1 and the height in arg2.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null && previewSize != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data)
						.sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the back camera and shows its preview on the holder's surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// Portrait screen: the sensor's landscape frames are shown turned by 90 degrees, and
			// the decoder turns each frame the same way.
			camera.setDisplayOrientation(90);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewSize = new Point(size.width, size.height);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * Asks for the next preview frame, which goes to the handler as the given message.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The scan frame on screen, a centred square.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			framingRect = centredSquare(metrics.widthPixels, metrics.heightPixels);
		}
		return framingRect;
	}

	/**
	 * The luminance of the scan frame's part of a (turned) preview frame of the given size.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = centredSquare(width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	private static Rect centredSquare(int width, int height) {
		int side = Math.min(width, height) * FRAME_PERCENT / 100;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}
