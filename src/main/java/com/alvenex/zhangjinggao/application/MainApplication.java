/*
 * Sets up the process-wide SDKs when the application starts, and keeps static helpers that the
 * rest of the app can reach without a context. onCreate starts local storage, face recognition,
 * the X5 web engine, crash reporting, push and analytics in turn. It then registers lifecycle
 * callbacks that keep a weak map of live activities and a weak reference to the last resumed one,
 * which getCurrentActivity reads. The loading-dialog helpers post every show and cancel through
 * one Handler, so calls from any thread run in order against the single shared dialog.
 */
package com.alvenex.zhangjinggao.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.alvenex.zhangjinggao.util.LoadingDialog;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.litepal.LitePal;

import faceauth.FaceLicenseManager;

import app.config.FaceSdkConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends Application {

    /**
     * Set in onCreate to the application context, and null until then.
     */
    public static Context appContext;
    /**
     * Assigned only by the first onCreate, so getInstance returns null before that.
     */
    private static MainApplication instance;
    /**
     * Keys are held weakly, so an entry is dropped once its activity is collected even if
     * onActivityDestroyed never removed it; the values are the local class names.
     */
    private static WeakHashMap<Activity, Object> activityNames = new WeakHashMap<>();
    /**
     * Points at the most recently resumed activity; the weak reference lets that activity be
     * collected once it is gone.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * The one dialog managed by showLoading and dismissLoading; it is only touched from posted
     * runnables.
     */
    private static LoadingDialog loadingDialog;
    private static String hostUrl = "";
    public static final Object lock = new Object();
    public static Toast toast = null;
    /**
     * new Handler() binds to the looper of the thread that initializes this class, and every
     * posted runnable runs there in posting order.
     */
    private static final Handler mainHandler = new Handler();

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        // hostUrl is static, so this value is shared by every instance.
        this.hostUrl = hostUrl;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Unlike hostUrl, token is per instance, so callers need the MainApplication object, for
     * example from getInstance(), to reach it.
     */
    private String token = "";
    private String logTag = "X5WEB";

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }


    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Installed right after super so that the base context exists and secondary dex files are
        // loaded before onCreate touches classes in them.
        MultiDex.install(this);
    }


    private void initSdkAuth() {
        FaceLicenseManager.getInstance().init(this, FaceSdkConfig.appName, FaceSdkConfig.licenseFileName);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // LitePal is initialized first so that database access from the later steps, or from
        // activities, finds it ready.
        LitePal.initialize(this);
        appContext = getApplicationContext();
        // Keeps the first instance if onCreate runs more than once in the process.
        if (instance == null) {
            instance = this;
        }


        // Both outcomes of the face SDK setup are only logged, so startup continues on failure and
        // nothing here records the result.
        FaceSDKManager.getInstance().initialize(this, FaceSdkConfig.productName, FaceSdkConfig.licenseId, new IInitCallback() {
            @Override
            public void initSuccess() {
                Log.d("BAIDUFACE", "initSuccess: ");
            }

            @Override
            public void initFailure(int errCode, String errMsg) {
                Log.d("BAIDUFACE", "initFailure: ");
            }
        });


        // These TBS settings are passed before initX5Environment so that they apply to that
        // initialization.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        QbSdk.setDownloadWithoutWifi(true);//非wifi条件下允许下载X5内核

        // Both callbacks only log, so nothing waits for the web engine to be ready.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                Log.d(logTag, "onCoreInitFinished: ");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d(logTag, "onViewInitFinished: " + isX5Core);
            }

        });


        CrashReport.UserStrategy bugly = new CrashReport.UserStrategy(this);

        // Runs while a crash is being handled: it attaches the fixed byte payload as extra data,
        // plus an "x5crashInfo" entry holding the X5 crash message.
        CrashReport.CrashHandleCallback crashUserConfig = new CrashReport.CrashHandleCallback() {

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }


            @Override
            public Map<String, String> onCrashHandleStart(int crashType,
                                                    String errorType, String errorMessage, String errorStack) {
                Map<String,String> extras = new LinkedHashMap<String, String>();
                // Uses the static instance, which onCreate set before registering this callback.
                String x5CrashInfo = WebView.getCrashExtraMessage(instance);
                extras.put("x5crashInfo",x5CrashInfo);
                return extras;
            }


        };

        bugly.setCrashHandleCallback(crashUserConfig);
        // The false flag keeps crash reporting out of debug mode, while JAnalytics below is put in
        // debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_CRASH_REPORT_APP_ID", false, bugly);


        //极光推送配置
        JPushInterface.init(this);

        JAnalyticsInterface.init(this);

        JAnalyticsInterface.setDebugMode(true);
        JAnalyticsInterface.initCrashHandler(this);


        // Tracks activities: created adds a map entry, resumed records the current activity and
        // re-adds its entry, and destroyed removes it; the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityNames.put(activity, activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityNames.remove(activity);
            }
        });
    }


    public static WeakHashMap<Activity, Object> getActivityNames() {
        return activityNames;
    }

    /**
     * Public so that code can set the current activity directly; it also puts the activity into
     * the map, so the emptiness check in getCurrentActivity passes.
     */
    public static void setCurrentActivity(Activity activity) {
        MainApplication.currentActivity = new WeakReference<>(activity);
        activityNames.put(activity, activity.getLocalClassName());
    }


    /**
     * Returns null in three cases: before any activity was resumed, after every tracked activity
     * was destroyed (map empty) even if the weak reference is still set, or once the referenced
     * activity has been collected.
     */
    public static Activity getCurrentActivity() {
        Activity activity = null;
        if (activityNames != null && !activityNames.isEmpty() && currentActivity != null) {
            activity = currentActivity.get();

        }
        return activity;
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Both steps go through the same Handler queue, so the old dialog is cancelled before the new
     * one is created; two quick calls therefore end with only the second dialog showing.
     */
    public static void showLoading(Context context, String msg) {
        dismissLoading();
        postToMainThread(() -> showLoadingDialog(context, msg));
    }

    /**
     * Must run on the main thread. It replaces the shared reference without cancelling the old
     * dialog, which is why showLoading posts a dismiss first.
     */
    private static void showLoadingDialog(Context context, String msg) {
        loadingDialog = new LoadingDialog(context, msg);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }


    public static void dismissLoading() {
        postToMainThread(() -> cancelLoadingDialog());

    }

    /**
     * Clears the reference only when the dialog is showing; a dialog that was never shown, or is
     * already hidden, stays referenced until the next show replaces it.
     */
    private static void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Untracked alternative to showLoading: it shows at once on the calling thread and returns the
     * dialog. The caller must close it with dismissDialog, because dismissLoading does not touch
     * it.
     */
    public static LoadingDialog createLoadingDialog(Context context, String msg) {
        LoadingDialog loadingDialog = new LoadingDialog(context, msg);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Tolerates null and dialogs that are already hidden.
     */
    public static void dismissDialog(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }


}
