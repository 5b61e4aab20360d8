// Stand-in for com.xiaofeng.image's one-letter memory cache (com.xiaofeng.image.a.b.a.c_2):
// Universal-Image-Loader's WeakMemoryCache.
package com.xiaofeng.image.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c_2 extends WeakMemoryCache {
}
