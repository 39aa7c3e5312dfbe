package app.net;

import okhttp3.Interceptor;

public class ApiFactory {


    /**
     * Empty by default; neither create method reads it, as their baseUrl parameter shadows it.
     */
    public static String baseUrl = "";


    /**
     * 创建ApiServer
     *
     * @param serviceClass ApiServer类型
     * @param baseUrl      基础路由
     * @return ApiServer实例
     */
    public static <T> T create(Class<T> serviceClass, String baseUrl, Interceptor interceptor) {
        return HttpClientFactory.createService(baseUrl, interceptor).create(serviceClass);
    }

    /**
     * 创建ApiServer
     *
     * @param serviceClass ApiServer类型
     * @param baseUrl      基础路由
     * @param timeout      超时设定
     * @return ApiServer实例
     */
    public static <T> T create(Class<T> serviceClass,String baseUrl, int timeout, Interceptor interceptor) {
        return HttpClientFactory.createService( baseUrl, timeout,interceptor).create(serviceClass);
    }

}
