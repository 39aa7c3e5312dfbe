package app.net;

import android.os.Looper;
import android.util.Log;

import com.alvenex.zhangjinggao.util.ProgressUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.concurrent.Executors;

public class RxSchedulers {
    /**
     * One 10-thread pool shared by both methods, created on first use.
     */
    private static ec.n_2 scheduler;

    public static <T> ec.l_2<T, T> applySchedulers(final RxAppCompatActivity activity, final boolean showProgress, final String msg) {
        Log.d("sssss", "rxSchedulerHelper: " + (Looper.getMainLooper() == Looper.myLooper()));
        // Without an activity there is nothing to bind to or show progress in, so the plain IO
        // transformer is used.
        if (activity == null) {
            return applyIoSchedulers();
        }
        if (scheduler == null) {
            scheduler = et.a_2.a(Executors.newFixedThreadPool(10));
        }
        // The stream is tied to the activity's DESTROY lifecycle event.
        return upstream -> {
            final ec.h_2<T> observable = upstream.b(scheduler)
                    .c(scheduler)
                    .a(ee.a_2.a())
                    .a(activity.a(dn.a_2.DESTROY));
            // The progress transformer is applied last, and only when showProgress is set.
            return showProgress ? observable.a(ProgressUtils.showProgress(activity, msg)) : observable;
        };
    }

    public static <T> ec.l_2<T, T> applyIoSchedulers() {
        if (scheduler == null) {
            scheduler = et.a_2.a(Executors.newFixedThreadPool(10));
        }
        return upstream -> upstream.b(scheduler)
                .c(scheduler)
                .a(ee.a_2.a());
    }
}
