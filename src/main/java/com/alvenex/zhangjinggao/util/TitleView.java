/*
 * Lays out a title bar whose only child is a back arrow built in code. It is an ImageView with the
 * fixed id iv_left_image, AppCompat's back drawable and horizontal padding, pinned to the left
 * edge and centred vertically.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvenex.zhangjinggao.R;

/**
 * 标题栏：左侧返回图片，点击事件由页面设置（BaseActivity.initTitleBar 或页面自身）。
 */
public class TitleView extends RelativeLayout {

    private final ImageView leftBackImageTv;

    /**
     * Delegates with null attributes, so views made in code and views inflated from XML go through
     * the same setup.
     */
    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftBackImageTv = new ImageView(context);
        leftBackImageTv.setId(R.id.iv_left_image);
        leftBackImageTv.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        // 12 dp in pixels: at density 2.0 this gives 24, and the int cast drops any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        leftBackImageTv.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(CENTER_VERTICAL);
        addView(leftBackImageTv, params);
    }

    public ImageView getLeftBackImageTv() {
        return leftBackImageTv;
    }
}
