// Stand-in for com.xiaofeng.image's loading listener: the callbacks of Universal-Image-Loader's
// ImageLoadingListener, which ImageLoader hands them on from.
package com.xiaofeng.image.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.xiaofeng.image.core.assist.FailReason;

public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
