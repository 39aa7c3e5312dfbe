/*
 * Supplies Retrofit ApiService instances for the app's host. getService keeps one static instance
 * in service and reuses it until the host URL changes, while getServiceForUrl builds a new,
 * uncached instance on every call. SessionInterceptor is attached only by getServiceForUrl, and it
 * copies the session cookie from each response into the application token.
 */
package app.net;

import android.util.Log;

import com.alvenex.zhangjinggao.application.MainApplication;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.List;

public class ApiClient {
    protected static ApiService service;

    public static ApiService getService(){
        // Passes timeout 0 and no interceptor; these take effect only when this call rebuilds the
        // cached service.
        return getService(0,null);
    }
    public static ApiService getServiceForUrl(String url) {
        return ApiFactory.create(ApiService.class, url,new SessionInterceptor());
    }
    /**
     * The cached service is rebuilt only when none exists or ApiFactory.baseUrl differs from the
     * host URL plus '/'. Otherwise the timeoutSec and interceptor of later calls are ignored.
     */
    public static ApiService getService(int timeoutSec,Interceptor interceptor){
        if (service==null||!ApiFactory.baseUrl.equals(MainApplication.getInstance().getHostUrl()+"/")){
            service=ApiFactory.create(ApiService.class, MainApplication.getInstance().getHostUrl().isEmpty() ? "https://api.example/" : MainApplication.getInstance().getHostUrl(),timeoutSec,interceptor);
        }
        return service;
    }
    public static class SessionInterceptor implements Interceptor  {


        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            //通过新的request连接服务器
            Response original = chain.proceed(request);

            //获取第一次请求中的response header
            String cookie = "";
            // OkHttp matches header names without regard to case, so "Set-Cookie" and "set-cookie"
            // select the same headers.
            if (!original.headers("Set-Cookie").isEmpty()) {
                List<String> cookies = original.headers().values("set-cookie");
                if (cookies != null && cookies.size() > 0) {
                    // Only the first Set-Cookie value is kept.
                    cookie = cookies.get(0);
                } else {
                    cookie = "";
                }

                //存给全局变量
                Log.d("Session", "获取到的session值：***");
                // Keeps the part before the first ';', the name=value pair: "SID=abc; Path=/"
                // gives "SID=abc".
                MainApplication.getInstance().setToken(cookie.split(";")[0]);
            }


            return original;
        }
    }
}
