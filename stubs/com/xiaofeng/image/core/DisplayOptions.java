// Stand-in for com.xiaofeng.image's DisplayOptions: display options held as
// Universal-Image-Loader's DisplayImageOptions; its Builder also answers to the short names
// (loadingImage, emptyUriImage, failImage, considerExif, scaleType, resetBeforeLoading).
package com.xiaofeng.image.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.xiaofeng.image.core.assist.ImageScaleType;

public class DisplayOptions extends DisplayImageOptions {

    DisplayOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        super(options);
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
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

        public Builder imageScaleType(com.xiaofeng.image.core.option.ImageScaleType scaleType) {
            builder.imageScaleType(scaleType.toUil());
            return this;
        }

        public Builder imageScaleType(com.xiaofeng.image.core.scale.ImageScaleType scaleType) {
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

        public Builder loadingImage(int imageRes) {
            return showImageOnLoading(imageRes);
        }

        public Builder emptyUriImage(int imageRes) {
            return showImageForEmptyUri(imageRes);
        }

        public Builder failImage(int imageRes) {
            return showImageOnFail(imageRes);
        }

        public Builder considerExif(boolean consider) {
            return considerExifParams(consider);
        }

        public Builder scaleType(ImageScaleType scaleType) {
            return imageScaleType(scaleType);
        }

        public Builder resetBeforeLoading(boolean reset) {
            return resetViewBeforeLoading(reset);
        }

        public DisplayOptions build() {
            return new DisplayOptions(builder.build());
        }
    }
}
