// Stand-in for JPush (not served): push registration. There is no push service here; init only
// logs the call.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static void init(Context context) {
        Log.d("JPush", "init (no push service): " + context.getPackageName());
    }
}
