/*
 * Opens or reads whole files bundled in the app's assets. readAssetText collects the bytes in 4 KB
 * chunks and decodes them once at the end, so a multi-byte UTF-8 character split across two chunks
 * stays intact.
 */
package com.syrilio.android.client.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读 assets 下的文件
 */
public class AssetUtils {

    /**
     * 文件不存在时抛出 IOException
     */
    public static InputStream openAsset(Context context, String name) throws IOException {
        return context.getAssets().open(name);
    }

    /**
     * 按 UTF-8 读出整个文件；读不到时为 ""
     */
    public static String readAssetText(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed in finally on both paths, and an error while closing is ignored
            // so it can't replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
