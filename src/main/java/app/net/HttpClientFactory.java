package app.net;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import fd.aa_2;
import fd.ac_2;
import fd.u_2;
import fd.x_2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    /**
     * Default for both timeouts, in seconds.
     */
    private static int timeoutSeconds = 60;

    public static ft.n_2 createService(String url, u_2 interceptor) {
        return createService(url, timeoutSeconds, interceptor);
    }

    public static ft.n_2 createService(String url, int timeoutSec, u_2 interceptor) {

        x_2.a_2 httpClientBuilder = new x_2.a_2();
        // A timeoutSec of zero or below falls back to 60 seconds, not to no timeout.
        if (timeoutSec > 0)
            httpClientBuilder.a((long) timeoutSec, TimeUnit.SECONDS).b((long) timeoutSec, TimeUnit.SECONDS);
        else
            httpClientBuilder.a((long) timeoutSeconds, TimeUnit.SECONDS).b((long) timeoutSeconds, TimeUnit.SECONDS);

        if (interceptor != null)
            httpClientBuilder.a(interceptor);
        // HeaderInterceptor is added on every client, after any caller interceptor.
        httpClientBuilder.a(new HeaderInterceptor());
        return new ft.n_2.a_2()
                .a(url)
                .a(fv.a_2.a())
                .a(fu.h_2.a())
                .a(httpClientBuilder.a())
                .a();
    }

    // Logcat truncates long lines, so messages are written in 4000-character chunks
    static fn.a_2 logger = new fn.a_2(new fn.a_2.b_2() {
        @Override
        public void a(String message) {
            // Each chunk is tagged with its start offset. A 9000-character message logs under
            // zzz0, zzz4000 and zzz8000, and the last chunk ends at the message length.
            if (message.length() > 4000) {
                int start = 0;
                int end = 4000;
                while (start < message.length()) {
                    if (end < message.length()) {
                        Log.d("zzz" + start, message.substring(start, end));
                    } else {
                        Log.d("zzz" + start, message.substring(start, message.length()));
                    }
                    start = end;
                    end = end + 4000;
                }
            } else {
                // Short messages log at info level, while chunks log at debug level.
                Log.i("zzz", message);
            }
        }
    });

    public static class HeaderInterceptor implements u_2 {

        /**
         * The cookie is read from the "config" preferences on every request, so a newly stored
         * value applies to the next request without rebuilding the client. A missing key sends an
         * empty Cookie header.
         */
        @Override
        public ac_2 a(u_2.a_2 chain)
                throws IOException
        {
            aa_2 request = chain.a();
            aa_2.a_2 builder = request.e();
            Context context = getApplication().getApplicationContext();
            getApplication().getApplicationContext();
            String cookie = context.getSharedPreferences("config", 0).getString("cookie", "");
            builder.b("Cookie", cookie);
            builder.b("Content-Type", "application/json");
            builder.b("charset", "UTF-8");
            builder.b("ClientType", "4");
            request = builder.a(request.b(), request.d()).d();
            return chain.a(request);
        }
    }

    /**
     * Reaches the Application through ActivityThread by reflection, so no Context has to be passed
     * in. If reflection fails, it prints the stack trace and returns null.
     */
    private static Application getApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            Object currentActivityThread = method.invoke(null, (Object[]) null);
            Method usage = activityThreadClass.getMethod("getApplication");
            Application sInstance = (Application) usage.invoke(currentActivityThread, (Object[]) null);
            return sInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
