/*
 * Decides whether a server version string is newer than the installed versionName. It compares
 * their first three dot-separated numbers in order, from major to patch.
 */
package com.alvenex.zhangjinggao.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alvenex.zhangjinggao.application.MainApplication;

public class VersionUtil {
    /**
     * 判断是否需要更新
     * @param newVersion 新版本
     * @return 如果需要更新则返回true
     */
    public static boolean needUpdate(String newVersion) {
        // A missing server version never triggers an update.
        if (newVersion == null) {
            return false;
        }

        // 获取当前版本
        PackageManager manager = MainApplication.appContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(MainApplication.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String oldVersion = info.versionName;
        Log.d("sglei-update", "serverVersion = " + newVersion + ", localVersion = " + oldVersion);

        // String.split takes a regex, so the dot is escaped to split on a literal ".".
        String[] oldVerions = oldVersion.split("\\.");
        String[] newVerions = newVersion.split("\\.");

        if (oldVerions.length < 3 || newVerions.length < 3) {
            return false;
        }
        // The first differing part decides the result. For local 1.4.9 against server 1.5.0, the
        // first parts match and 4 < 5 returns true, so the later 9 > 0 is never reached.
        for (int i = 0; i < 3; i++) {
            if (Integer.parseInt(oldVerions[i]) > Integer.parseInt(newVerions[i])) {
                // 本地版本较大，不用升级
                return false;
            } else if (Integer.parseInt(oldVerions[i]) != Integer.parseInt(newVerions[i])) {
                // 说明服务器上的版本较大，需要更新
                return true;
            }
        }
        // 没有执行上面的循环，说明本地版本和服务器上的版本相同，不用更新
        return false;
    }
}
