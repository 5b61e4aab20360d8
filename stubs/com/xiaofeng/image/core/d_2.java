// Stand-in for com.xiaofeng.image's one-letter loader (com.xiaofeng.image.core.d_2): a() is
// ImageLoader.getInstance(); a(uri, imageView[, options]) displays, a(uri, listener) loads.
// Handed on to ImageLoader, and so to Universal-Image-Loader.
package com.xiaofeng.image.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.xiaofeng.image.core.a.b_2;
import com.xiaofeng.image.core.assist.FailReason;
import com.xiaofeng.image.core.e.a_2;
import com.xiaofeng.image.core.listener.ImageLoadListener;

public class d_2 {

    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public void a(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public void a(String uri, final a_2 listener) {
        ImageLoader.getInstance().loadImage(uri, listener == null ? null : new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new b_2(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        });
    }
}
