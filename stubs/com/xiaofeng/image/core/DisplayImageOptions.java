// Stand-in for com.xiaofeng.image's DisplayImageOptions: holds Universal-Image-Loader's
// DisplayImageOptions. Its Builder answers to the full names and to the one-letter ones:
// a/b/c(int) the images on loading, for an empty uri and on failure; a(boolean) reset the view
// before loading, b(boolean) cache in memory, c(boolean) cache on disk, d(boolean) consider EXIF
// parameters; a(Bitmap.Config), a(BitmapDisplayer); a() builds.
package com.xiaofeng.image.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.xiaofeng.image.core.assist.ImageScaleType;

public class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {

        final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        public Builder resetViewBeforeLoading(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        public Builder imageScaleType(ImageScaleType scaleType) {
            builder.imageScaleType(scaleType.toUil());
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }

        public Builder a(int imageRes) {
            return showImageOnLoading(imageRes);
        }

        public Builder b(int imageRes) {
            return showImageForEmptyUri(imageRes);
        }

        public Builder c(int imageRes) {
            return showImageOnFail(imageRes);
        }

        public Builder a(boolean reset) {
            return resetViewBeforeLoading(reset);
        }

        public Builder b(boolean cache) {
            return cacheInMemory(cache);
        }

        public Builder c(boolean cache) {
            return cacheOnDisk(cache);
        }

        public Builder d(boolean consider) {
            return considerExifParams(consider);
        }

        public Builder a(Bitmap.Config config) {
            return bitmapConfig(config);
        }

        public Builder a(BitmapDisplayer displayer) {
            return displayer(displayer);
        }

        public DisplayImageOptions a() {
            return build();
        }
    }

    /** The same builder under its longer name. */
    public static class DisplayImageOptionsBuilder extends Builder {
    }
}
