/*
 * Passes each candidate point that the decoder reports during a decode attempt straight to the
 * viewfinder view given at construction, so the view can draw it.
 */
package com.syrilio.android.client.zxing.home;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final HomeViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(HomeViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint dot) {
		this.viewfinderView.addPossibleResultPoint(dot);
	}

}
