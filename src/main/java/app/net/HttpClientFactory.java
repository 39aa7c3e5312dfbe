/*
 * Builds Retrofit instances, each on a fresh OkHttpClient with timeouts, an optional caller
 * interceptor and HeaderInterceptor. HeaderInterceptor stamps every request with a stored cookie
 * and fixed client headers. Gson parses responses behind a wrapper converter that rejects null
 * results, and the RxJava 2 adapter exposes calls as reactive types. A chunking
 * HttpLoggingInterceptor is also defined for long log messages.
 */
package app.net;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    /**
     * Default connect and read timeout in seconds. The two-argument overload uses it, and so does
     * any call whose timeoutSec is zero or negative.
     */
    private static int timeoutSeconds = 60;

    public static Retrofit createService(String url, Interceptor interceptor) {
        return createService(url, timeoutSeconds, interceptor);
    }

    public static Retrofit createService(String url, int timeoutSec, Interceptor interceptor) {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // timeoutSec 15 sets both timeouts to 15 s, while 0 or -1 falls back to timeoutSeconds,
        // which is 60 s.
        if (timeoutSec > 0)
            httpClientBuilder.connectTimeout(timeoutSec, TimeUnit.SECONDS).readTimeout(timeoutSec, TimeUnit.SECONDS);
        else
            httpClientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS).readTimeout(timeoutSeconds, TimeUnit.SECONDS);

        // Interceptors run in the order added, so the caller's interceptor wraps
        // HeaderInterceptor. It sees the request before the Cookie and client headers are added,
        // and it sees the response after them.
        if (interceptor != null)
            httpClientBuilder.addInterceptor(interceptor);
        httpClientBuilder.addInterceptor(new HeaderInterceptor());
        return new Retrofit.Builder()
                .baseUrl(url)
                // A body that converts to null has no data: MissingDataException, which BaseSubscriber turns into onSuccess(null).
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        // nextResponseBodyConverter skips this factory and returns the Gson
                        // converter registered next. This factory must therefore stay ahead of
                        // GsonConverterFactory in order to wrap it.
                        Converter<ResponseBody, ?> gson = retrofit.nextResponseBodyConverter(this, type, annotations);
                        return body -> {
                            Object value = gson.convert(body);
                            if (value == null) throw new MissingDataException();
                            return value;
                        };
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClientBuilder.build())
                .build();
    }

    // Logcat truncates long lines, so messages are written in 4000-character chunks
    static HttpLoggingInterceptor logger = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            // A 9000-character message logs as zzz0 with characters 0–3999, zzz4000 with 4000–7999
            // and zzz8000 with the last 1000; the start offset in each tag keeps the chunks in
            // order.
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
                Log.i("zzz", message);
            }
        }
    });

    /**
     * Adds headers with addHeader, which appends rather than replaces, so a request that already
     * carries one of these names sends both values.
     */
    public static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain)
                throws IOException
        {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            Context context = getApplication().getApplicationContext();
            // Reads the cookie saved under "cookie" in the private "config" preferences. With none
            // saved, an empty Cookie header is still sent.
            String cookie = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("cookie", "");
            builder.addHeader("Cookie", cookie);
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("charset", "UTF-8");
            builder.addHeader("ClientType", "4");
            // Rebuilds with the original method and body, so only the headers change.
            request = builder.method(request.method(), request.body()).build();
            return chain.proceed(request);
        }
    }

    /**
     * Gets the running Application by reflection, calling
     * ActivityThread.currentActivityThread().getApplication(). Any failure prints the stack trace
     * and returns null.
     */
    private static Application getApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null, (Object[]) null);
            Method getApplicationMethod = activityThreadClass.getMethod("getApplication");
            return (Application) getApplicationMethod.invoke(currentActivityThread, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
