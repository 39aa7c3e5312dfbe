package app.net;

import fd.u_2;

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
    public static <T> T create(Class<T> serviceClass, String baseUrl, u_2 interceptor) {
        return HttpClientFactory.createService(baseUrl, interceptor).a(serviceClass);
    }

    /**
     * 创建ApiServer
     *
     * @param serviceClass ApiServer类型
     * @param baseUrl      基础路由
     * @param timeout      超时设定
     * @return ApiServer实例
     */
    public static <T> T create(Class<T> serviceClass,String baseUrl, int timeout, u_2 interceptor) {
        return HttpClientFactory.createService( baseUrl, timeout,interceptor).a(serviceClass);
    }

}
