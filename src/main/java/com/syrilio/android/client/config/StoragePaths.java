/*
 * Builds the app's folder paths on external storage from one base folder, fixed when the class
 * loads; each name is a string only, and nothing here creates a folder.
 */
package com.syrilio.android.client.config;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的文件夹。每个路径以分隔符结尾；BaseApplication 启动时建图片目录，
 * 其余目录由下载与保存文件的代码按需创建。
 */
public class StoragePaths {

    /**
     * Read once at class load from the external storage root at that moment; a root R gives
     * R/Syrilio/ and imageDir R/Syrilio/image/.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Syrilio" + File.separator;

    /**
     * 网页 js/css 缓存与下载的小文件
     */
    public static final String cacheDir = baseDir + "cache" + File.separator;

    /**
     * 图片缓存、拍照与压缩后的图片
     */
    public static final String imageDir = baseDir + "image" + File.separator;

    /**
     * The same string as imageDir under an upper-case name.
     */
    public static final String IMAGE_DIR = imageDir;

    /**
     * 下载的安装包
     */
    public static final String apkDir = baseDir + "apk" + File.separator;

    /**
     * 下载的音频
     */
    public static final String mp3Dir = baseDir + "mp3" + File.separator;

    /**
     * 录音
     */
    public static final String recordDir = baseDir + "record" + File.separator;
}
