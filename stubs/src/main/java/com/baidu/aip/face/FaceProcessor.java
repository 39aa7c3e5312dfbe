// Stand-in for the Baidu face demo helpers (not served): a step the detect manager runs on each
// frame before detection.
package com.baidu.aip.face;

public interface FaceProcessor {
}
