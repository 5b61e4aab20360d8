// Stand-in for com.xiaofeng.image's one-letter display options (com.xiaofeng.image.core.c_2)
// and their builder c_2.a_2, held as Universal-Image-Loader's DisplayImageOptions: a/b/c(int)
// the images on loading, for an empty uri and on failure; a(boolean) reset the view before
// loading, b(boolean) cache in memory, c(boolean) cache on disk, d(boolean) consider EXIF
// parameters; a(scale type), a(Bitmap.Config), a(BitmapDisplayer); a() builds.
package com.xiaofeng.image.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.xiaofeng.image.core.a.d;

public class c_2 extends DisplayImageOptions {

    c_2(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        super(options);
    }

    public static class a_2 {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public a_2 a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public a_2 b(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public a_2 c(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        public a_2 a(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        public a_2 b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public a_2 c(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public a_2 d(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        public a_2 a(d scaleType) {
            builder.imageScaleType(scaleType.toUil());
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
