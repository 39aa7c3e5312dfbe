package app.net;

import android.util.Log;

import com.alvenex.zhangjinggao.application.MainApplication;

import fd.aa_2;
import fd.ac_2;
import fd.u_2;

import java.io.IOException;
import java.util.List;

public class ApiClient {
    protected static ApiService service;

    public static ApiService getService(){
        return getService(0,null);
    }
    /**
     * Builds a new service with the session interceptor on every call. Nothing is cached.
     */
    public static ApiService getServiceForUrl(String url) {
        return ApiFactory.create(ApiService.class, url,new SessionInterceptor());
    }
    /**
     * The cached service is rebuilt only when none exists or ApiFactory.baseUrl differs from the
     * page tag plus '/'. Otherwise the timeoutSec and interceptor of later calls are ignored.
     */
    public static ApiService getService(int timeoutSec,u_2 interceptor){
        if (service==null||!ApiFactory.baseUrl.equals(MainApplication.getInstance().getPageTag()+"/")){
            service=ApiFactory.create(ApiService.class, "https://api.example/",timeoutSec,interceptor);
        }
        return service;
    }
    public static class SessionInterceptor implements u_2  {


        @Override
        public ac_2 a(u_2.a_2 chain) throws IOException {
            aa_2 request = chain.a();

            //通过新的request连接服务器
            ac_2 original = chain.a(request);

            //获取第一次请求中的response header
            String cookie = "";
            // Only the first Set-Cookie value is kept, cut at the first ';'. "SID=abc; Path=/"
            // stores "SID=abc".
            if (!original.a("Set-Cookie").isEmpty()) {
                List<String> cookies = original.f().b("set-cookie");
                if (cookies != null && cookies.size() > 0) {
                    cookie = cookies.get(0);
                } else {
                    cookie = "";
                }

                //存给全局变量
                Log.d("Session", "获取到的session值：***");
                MainApplication.getInstance().setToken(cookie.split(";")[0]);
            }


            // The response is passed on unchanged.
            return original;
        }
    }
}
