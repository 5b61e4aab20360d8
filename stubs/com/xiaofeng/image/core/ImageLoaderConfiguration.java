// Stand-in for com.xiaofeng.image's ImageLoaderConfiguration: holds Universal-Image-Loader's.
// Its Builder answers to the full names and to the one-letter ones: a(int) thread priority,
// b(int) thread pool size, c(int) disk cache size, d(int) disk cache file count,
// a(width, height, processor) disk cache extra options, a(MemoryCache), a(DiskCache),
// a(FileNameGenerator), a() deny caching several sizes in memory, b() write debug logs, c() build.
package com.xiaofeng.image.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.xiaofeng.image.core.assist.QueueProcessingType;

public class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder a(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        public Builder b(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        public Builder c(int maxCacheSize) {
            builder.diskCacheSize(maxCacheSize);
            return this;
        }

        public Builder d(int maxFileCount) {
            builder.diskCacheFileCount(maxFileCount);
            return this;
        }

        public Builder a(int maxImageWidth, int maxImageHeight, BitmapProcessor processor) {
            builder.diskCacheExtraOptions(maxImageWidth, maxImageHeight, processor);
            return this;
        }

        public Builder a(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public Builder a(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public Builder a(FileNameGenerator fileNameGenerator) {
            builder.diskCacheFileNameGenerator(fileNameGenerator);
            return this;
        }

        public Builder a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType type) {
            builder.tasksProcessingOrder(type.toUil());
            return this;
        }

        public Builder b() {
            builder.writeDebugLogs();
            return this;
        }

        public ImageLoaderConfiguration c() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
