// Stand-in for JAnalytics (not served): usage statistics. There is no statistics service here;
// the calls only record their settings.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.util.Log;

public class JAnalyticsInterface {
    private static boolean debugMode;

    public static void init(Context context) {
        Log.d("JAnalytics", "init (no statistics service): " + context.getPackageName());
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initCrashHandler(Context context) {
        if (debugMode) {
            Log.d("JAnalytics", "crash handler left to the platform");
        }
    }
}
