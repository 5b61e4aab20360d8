// Stand-in for the image loader of com.xiaofeng.image: every call is handed on to
// Universal-Image-Loader 1.9.5 (com.nostra13.universalimageloader), which does the loading.
package com.xiaofeng.image.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xiaofeng.image.core.assist.FailReason;
import com.xiaofeng.image.core.listener.ImageLoadListener;

import java.io.File;

public class ImageLoader {

    private static volatile ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        loader.init(configuration.configuration);
    }

    public void displayImage(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options == null ? null : options.options);
    }

    public void display(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    public void loadImage(String uri, ImageLoadListener listener) {
        loader.loadImage(uri, wrap(listener));
    }

    public void load(String uri, ImageLoadListener listener) {
        loadImage(uri, listener);
    }

    public DiskCache getDiskCache() {
        return loader.getDiskCache();
    }

    public Cache getCache() {
        return new Cache(loader.getDiskCache());
    }

    /** The disk cache, looked up by image uri. */
    public static class Cache {
        private final DiskCache diskCache;

        Cache(DiskCache diskCache) {
            this.diskCache = diskCache;
        }

        /** The cached file of the image, or null when it has not been loaded yet. */
        public File getFile(String uri) {
            return diskCache.get(uri);
        }
    }

    static ImageLoadingListener wrap(final ImageLoadListener listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
