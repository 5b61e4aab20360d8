/*
 * Both methods return the decimal form of the address's String hashCode, so a name can start with
 * a minus sign.
 */
package com.syrilio.android.client.utils;

/**
 * 网页资源在缓存目录里的文件名
 */
public class UrlUtils {

    /**
     * 以地址的 hashCode 为文件名，下载时与网页拦截请求时对同一地址得到同一名字
     */
    public static String getFileName(String url) {
        return String.valueOf(url.hashCode());
    }

    public static String toFileName(String url) {
        return getFileName(url);
    }
}
