/*
 * Utility methods for the app's files: listing a directory, opening and copying files, measuring
 * and pruning a directory tree, and turning byte counts and long names into display text. The size
 * and pruning methods each recurse through a private helper and treat a missing or unreadable
 * directory as empty, so they return 0 or do nothing instead of failing. Path lookup for picked
 * content is handed to ImageSaver.getPath. No state is kept between calls.
 */
package com.syrilio.android.client.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 缓存目录的读写与大小
 */
public class FileUtils {

    /**
     * 目录下文件的名字；目录不存在时为空表
     */
    public static List<String> listFileNames(String dir) {
        List<String> names = new ArrayList<String>();
        // listFiles returns null when dir is missing or not a directory; subdirectory names are
        // included, nothing is recursed into, and the order is whatever the file system gives.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * 文件不存在时为 null
     */
    public static InputStream openInputStream(String path) {
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 目录及其子目录里所有文件的字节数
     */
    public static long getDirSize(String dir) {
        return sizeOf(new File(dir));
    }

    private static long sizeOf(File file) {
        // A plain file counts its length and anything else is walked, so a path that does not
        // exist gets a null listFiles and adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 两位小数加单位，如 1536 为 "1.50KB"
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides until the value is below 1024 or the unit is GB, e.g. 5000000 becomes 4882.8 KB,
        // then 4.77MB; 1024 GB or more stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * 删除目录（含子目录）里修改时间早于 ageMillis 毫秒之前的文件
     */
    public static void deleteOldFiles(String dir, long ageMillis) {
        deleteOlderThan(new File(dir), System.currentTimeMillis() - ageMillis);
    }

    private static void deleteOlderThan(File dir, long time) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories are walked but never deleted, even when emptied; only files older than
            // the cutoff are removed.
            if (file.isDirectory()) {
                deleteOlderThan(file, time);
            } else if (file.lastModified() < time) {
                file.delete();
            }
        }
    }

    /**
     * 选取的文件在本地的路径
     */
    public static String getPath(Context context, Uri uri) {
        return ImageSaver.getPath(context, uri);
    }

    /**
     * 过长的文件名只显示头尾，中间以省略号代替，扩展名保留
     */
    public static String formatFileName(String name) {
        if (name == null || name.length() <= 16) {
            return name;
        }
        // Keeps the first and last 8 characters, so a 20-character name becomes 8 + 3 + 8 = 19
        // characters.
        return name.substring(0, 8) + "..." + name.substring(name.length() - 8);
    }

    /**
     * 复制成功时为 true
     */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream creates dst or truncates an existing file.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on success and on failure, and close errors are ignored so
            // they cannot change the returned result.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
