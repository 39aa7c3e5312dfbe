// Stand-in for the Baidu face demo helpers (not served): tracked faces and their listener.
package com.baidu.aip.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

public class FaceFilter {

    public interface OnTrackListener {
        void onTrack(TrackedModel trackedModel);
    }

    /** One face tracked in one frame. */
    public static class TrackedModel {
        private final FaceInfo info;
        private final ImageFrame frame;

        public TrackedModel(FaceInfo info, ImageFrame frame) {
            this.info = info;
            this.frame = frame;
        }

        public FaceInfo getInfo() {
            return info;
        }

        public ImageFrame getImageFrame() {
            return frame;
        }

        /** A face qualifies when its square lies wholly inside the frame. */
        public boolean meetCriteria() {
            Rect rect = getFaceRect();
            return rect.width() > 0 && rect.left >= 0 && rect.top >= 0
                    && rect.right <= frame.getWidth() && rect.bottom <= frame.getHeight();
        }

        /** The face's square cut out of the frame, clipped to the frame; null if nothing is left. */
        public Bitmap cropFace() {
            Rect rect = getFaceRect();
            if (!rect.intersect(0, 0, frame.getWidth(), frame.getHeight()) || rect.isEmpty()) {
                return null;
            }
            int offset = rect.top * frame.getWidth() + rect.left;
            return Bitmap.createBitmap(frame.getArgb(), offset, frame.getWidth(),
                    rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        }

        private Rect getFaceRect() {
            int half = info.mWidth / 2;
            return new Rect(info.mCenter_x - half, info.mCenter_y - half,
                    info.mCenter_x + half, info.mCenter_y + half);
        }
    }
}
