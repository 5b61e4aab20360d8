/*
 * Hands back a decoded bitmap together with the image view it was loaded for.
 */
package com.syrilio.android.client.ui.shop.goods.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapCallback {

	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap);
}
