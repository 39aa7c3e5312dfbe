// Stand-in for the Baidu face demo helpers (not served): a preview view holding a TextureView.
// With no camera there is no frame size to scale from, so a frame's rectangle maps unchanged.
package com.baidu.aip.face;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TexturePreviewView extends FrameLayout implements PreviewView {
    private ScaleType scaleType = ScaleType.FIT_WIDTH;
    private final TextureView textureView;

    public TexturePreviewView(Context context) {
        this(context, null);
    }

    public TexturePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TexturePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void mapFromOriginalRect(RectF rect) {
    }
}
