// Stand-in for com.xiaofeng.image's one-letter disk cache (com.xiaofeng.image.a.a.a.b_2):
// Universal-Image-Loader's UnlimitedDiskCache in the given folder.
package com.xiaofeng.image.a.a.a;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public class b_2 extends UnlimitedDiskCache {

    public b_2(File cacheDir) {
        super(cacheDir);
    }
}
