package com.syrilio.android.client.view.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Makes the view of one banner page and shows a page's data in it: an image loaded from the
 * page's URL (any object whose toString is the URL), or an image resource when the data is an
 * Integer.
 */
public class BannerViewHolder {

    private ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public void onBind(Context context, int position, Object data) {
        if (data instanceof Integer) {
            imageView.setImageResource((Integer) data);
        } else if (data != null) {
            ImageLoader loader = ImageLoader.getInstance();
            if (loader.isInited()) {
                loader.displayImage(data.toString(), imageView);
            }
        }
    }
}
