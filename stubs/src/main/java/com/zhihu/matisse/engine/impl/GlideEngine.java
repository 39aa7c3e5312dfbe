// Stand-in for Matisse (com.zhihu.matisse, not served): its Glide image engine; nothing is loaded through
// it because the system picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
