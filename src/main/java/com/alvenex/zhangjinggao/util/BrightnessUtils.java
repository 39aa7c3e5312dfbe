/*
 * Reads the system brightness and applies a brightness to a single activity's window on the same
 * 0-255 scale, so a value that was read can be passed straight back.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0-255 scale of the system setting.
 */
public class BrightnessUtils {
    private static final int MAX_BRIGHTNESS = 255;

    /**
     * The system brightness setting; MAX_BRIGHTNESS when it cannot be read.
     */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /**
     * Sets the brightness of the activity's window only; the system setting is left unchanged.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The window wants a fraction from 0 to 1: 128 becomes 128/255, about 0.502. The float
        // cast stops integer division from turning every value below 255 into 0. Values outside
        // 0-255 are not clamped.
        params.screenBrightness = brightness / (float) MAX_BRIGHTNESS;
        activity.getWindow().setAttributes(params);
    }
}
