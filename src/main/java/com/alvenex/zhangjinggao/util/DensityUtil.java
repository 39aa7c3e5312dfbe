/*
 * Converts between dp and pixels with the display density of the context's resources, and reports
 * the screen width in pixels.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp 的px换算工具类
 */
public final class DensityUtil {

    //特殊机型列表
    private static final String[] excludedModels = {"i700v", "A862W", "V8526"};

    /**
     * dp转px
     * @param context context
     * @param dpValue dp
     * @return int
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = getDensity(context);
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11 dp at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     * @param context context
     * @param pxValue px
     * @return int
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = getDensity(context);
        // Uses the same rounding: 25 px at density 2 gives 12.5 + 0.5, which truncates to 13 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
