/*
 * Older names for the storage folders: all three cache names equal StoragePaths.cacheDir and all
 * five image names equal StoragePaths.imageDir, so each ends with the separator.
 */
package com.syrilio.android.client.config;

/**
 * 旧页面所用的存储路径名，指向 StoragePaths 的同一组文件夹
 */
public class AppConfig {

    public static final String CACHE_DIR = StoragePaths.cacheDir;
    public static final String CACHE_PATH = StoragePaths.cacheDir;
    public static final String WEB_CACHE_PATH = StoragePaths.cacheDir;

    public static final String IMAGE_DIR = StoragePaths.imageDir;
    public static final String IMAGE_PATH = StoragePaths.imageDir;
    public static final String IMAGE_CACHE_DIR = StoragePaths.imageDir;
    public static final String imageDir = StoragePaths.imageDir;
    public static final String imagePath = StoragePaths.imageDir;
}
