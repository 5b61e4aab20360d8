// Stand-in for com.xiaofeng.image's one-letter cache file-name generator
// (com.xiaofeng.image.a.a.b.b_2): Universal-Image-Loader's Md5FileNameGenerator.
package com.xiaofeng.image.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class b_2 extends Md5FileNameGenerator {
}
