/*
 * Returns an RxJava transformer that ties a loading dialog to an Observable. The dialog is shown
 * on the UI thread as soon as showProgress is called, before anything subscribes. The transformer
 * adds a terminate hook that dismisses the dialog on the UI thread.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ProgressUtils {
    public static <T> io.reactivex.ObservableTransformer<T, T> showProgress(Activity context, String message){

        Log.d("sssss", "ProgressUtils: " + (Looper.getMainLooper() == Looper.myLooper()));
        final Activity currentActivity = new WeakReference<Activity>(context).get();
        LoadingDialogHelper helper = new LoadingDialogHelper();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.show(currentActivity,message);
            }
        });

        return upstream -> bindProgress(currentActivity, helper, upstream);
    }

    private static io.reactivex.ObservableSource bindProgress(Activity context, LoadingDialogHelper helper, io.reactivex.Observable upstream) {
        // doOnTerminate fires when the upstream completes or errors, just before that signal is
        // passed downstream.
        return upstream
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) ProgressUtils::onSubscribeStart)
                .doOnTerminate(() -> dismissProgress(context, helper))
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) ProgressUtils::onSubscribeEnd);
    }

    private static void onSubscribeStart(io.reactivex.disposables.Disposable disposable) throws Exception {
    }

    private static void onSubscribeEnd(io.reactivex.disposables.Disposable disposable) throws Exception {
    }

    private static void dismissProgress(Activity currentActivity, LoadingDialogHelper helper) throws Exception {
        // The dismiss is skipped once the activity is finishing. It is posted to the UI thread
        // because terminate can fire on whatever thread the stream runs on.
        if (currentActivity != null && !currentActivity.isFinishing()) {

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.dismiss();
                }
            });
        }
    }
}
