/*
 * Picks a camera preview size whose height is closest to a target, preferring sizes near the
 * target aspect ratio. Candidates come from selectSize, or from supportedSize when selectSize is
 * null, and each pick must also appear in supportedSize; null is returned when none does.
 */
package com.alvenex.zhangjinggao.media;

import android.hardware.Camera;

import java.util.List;

public class PreviewSizeHelper {
    /**
     * 在优先的分辨率列表中筛选出最佳的分辨率
     * */
    public static Camera.Size chooseBestPreviewSize(List<Camera.Size> selectSize, List<Camera.Size> supportedSize, int targetWidth, int targetHeight) {

        Camera.Size bestSize = null;
        double targetRatio  = (double) targetWidth / targetHeight;
        double minDiff = Double.MAX_VALUE;
        double minDiffAnyRatio = Double.MAX_VALUE;

        List<Camera.Size> candidates;
        candidates = selectSize == null ? supportedSize : selectSize;

        for (Camera.Size size : candidates) {
            double ratio    = (double) size.width / size.height;
            // Skips ratios more than 0.1 away: for a 640x480 target (1.333), 1280x720 (1.778) is
            // skipped and 960x720 is kept.
            if (Math.abs(ratio - targetRatio) > 0.1) continue;
            // The strict comparison keeps the first of equally close sizes.
            if (Math.abs(size.height - targetHeight) < minDiff &&
                    supportedSize.contains(size)) {
                bestSize    = size;
                minDiff     = Math.abs(size.height - targetHeight);
            }
        }
        if (bestSize != null) {
            return bestSize;
        }
        //忽略比例
        for (Camera.Size size : candidates) {
            // The second pass drops the ratio check, so any supported candidate can win.
            if (Math.abs(size.height - targetHeight) < minDiffAnyRatio &&
                    supportedSize.contains(size)) {
                bestSize    = size;
                minDiffAnyRatio = Math.abs(size.height - targetHeight);
            }
        }
        return bestSize;
    }

}
