// Stand-in for a TextureView's display surface (Robolectric has no hardware-accelerated window, so a
// TextureView never gets a surface and lockCanvas answers null): a Robolectric shadow whose surface
// is ready, drawing into an off-screen bitmap of the view's size; it counts the frames posted.
package stubs.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class ShadowSurfaceTextureView extends ShadowTextureView {
    @RealObject
    private TextureView realTextureView;
    private int postedFrames;

    @Implementation
    protected Canvas lockCanvas() {
        int width = Math.max(1, realTextureView.getWidth());
        int height = Math.max(1, realTextureView.getHeight());
        return new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * The canvas and its bitmap are dropped unshown, whereas Android's TextureView would post the
     * drawing to its surface.
     */
    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        postedFrames++;
    }

    public int getPostedFrames() {
        return postedFrames;
    }
}
