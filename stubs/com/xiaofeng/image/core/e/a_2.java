// Stand-in for com.xiaofeng.image's one-letter loading listener (com.xiaofeng.image.core.e.a_2):
// a(uri, view) started, a(uri, view, reason) failed, a(uri, view, bitmap) complete,
// b(uri, view) cancelled, as Universal-Image-Loader's ImageLoadingListener reports them.
package com.xiaofeng.image.core.e;

import android.graphics.Bitmap;
import android.view.View;

import com.xiaofeng.image.core.a.b_2;

public interface a_2 {

    void a(String imageUri, View view);

    void a(String imageUri, View view, b_2 failReason);

    void a(String imageUri, View view, Bitmap loadedImage);

    void b(String imageUri, View view);
}
