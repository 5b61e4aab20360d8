package com.syrilio.android.client.zxing.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.book.BookListActivity;

import java.io.IOException;

/**
 * 扫一扫: scans a book's barcode (or a QR code) with the camera and looks the code up as an ISBN
 * in the book list. The "from" extra names the screen that a chosen book goes back to (see
 * BookListActivity); without it the book list opens the book's detail.
 */
public class HomeCaptureActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {

	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private HomeViewfinderView viewfinderView;
	private boolean hasSurface;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_capture);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText("扫一扫");
		viewfinderView = (HomeViewfinderView) findViewById(R.id.viewfinder_view);
		from = getIntent().getIntExtra("from", 0);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Made here and not in onCreate: the screen size it reads may have changed meanwhile.
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);
		handler = null;

		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// The camera opens once the surface exists.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, null, null, cameraManager);
			}
		} catch (IOException e) {
			cameraFailed();
		} catch (RuntimeException e) {
			// Camera.open throws this when the camera is in use or not allowed.
			cameraFailed();
		}
	}

	private void cameraFailed() {
		Toast.makeText(this, "相机打开失败，请检查相机权限", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * A code was found: it is shown in the frame, then looked up.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		if (barcode != null) {
			viewfinderView.drawResultBitmap(barcode);
		}
		onScanned(result.getText());
	}

	/**
	 * Looks the scanned code up as an ISBN; a book picked there goes to the "from" screen.
	 */
	protected void onScanned(String code) {
		Intent intent = new Intent(this, BookListActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("data", code);
		intent.putExtra("from", from);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public Handler getHandler() {
		return handler;
	}

	public HomeViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
}
