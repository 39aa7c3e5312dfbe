/*
 * Provides ObservableTransformers that run the upstream on a shared ten-thread pool and deliver
 * results on the Android main thread. The pool's scheduler is created on first use by either
 * method and is then shared by both.
 */
package app.net;

import android.os.Looper;
import android.util.Log;

import com.alvenex.zhangjinggao.util.ProgressUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.concurrent.Executors;

public class RxSchedulers {
    private static io.reactivex.Scheduler scheduler;

    public static <T> io.reactivex.ObservableTransformer<T, T> applySchedulers(final RxAppCompatActivity activity, final boolean showProgress, final String msg) {
        Log.d("sssss", "rxSchedulerHelper: " + (Looper.getMainLooper() == Looper.myLooper()));
        // Without an activity, nothing can be bound or used to show progress, so the plain
        // pool-to-main-thread transformer is returned.
        if (activity == null) {
            return applyIoSchedulers();
        }
        if (scheduler == null) {
            scheduler = io.reactivex.schedulers.Schedulers.from(Executors.newFixedThreadPool(10));
        }
        return upstream -> {
            // The stream is disposed when the activity reaches DESTROY, so later results are not
            // delivered to it.
            final io.reactivex.Observable<T> observable = upstream.subscribeOn(scheduler)
                    .unsubscribeOn(scheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(activity.bindUntilEvent(com.trello.rxlifecycle3.android.ActivityEvent.DESTROY));
            return showProgress ? observable.compose(ProgressUtils.showProgress(activity, msg)) : observable;
        };
    }

    public static <T> io.reactivex.ObservableTransformer<T, T> applyIoSchedulers() {
        if (scheduler == null) {
            scheduler = io.reactivex.schedulers.Schedulers.from(Executors.newFixedThreadPool(10));
        }
        return upstream -> upstream.subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
