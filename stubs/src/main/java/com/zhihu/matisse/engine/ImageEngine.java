// Stand-in for Matisse (com.zhihu.matisse, not served): the image engine type handed to the picker.
// The system picker loads its own thumbnails, so no loading methods are called on it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
