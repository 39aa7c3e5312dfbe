/*
 * Asks the package manager for the package named by WECHAT_PACKAGE; a returned record means
 * installed, and the NameNotFoundException thrown otherwise means not installed.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether other apps are installed.
 */
public class AppInstallUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
