package app.net.client.api;

import app.net.client.api.annotation.BaseUrl;

import java.util.concurrent.ConcurrentHashMap;

import t.a0.a.a_2;
import t.u;
import t.z.a.h_2;

public class ServiceFactory {
    public static ConcurrentHashMap<Class, Object> serviceCache = new ConcurrentHashMap<>();

    /**
     * Clearing forces every service to be rebuilt, so providers are asked for their base URL
     * again.
     */
    public static void clearCache() {
        serviceCache.clear();
    }

    /**
     * One service per interface, cached. The method is synchronized so concurrent first calls
     * build it only once.
     */
    public static synchronized <T> T createService(Class<T> clazz) {
        if (serviceCache.get(clazz) == null) {
            try {
                String baseUrl = "";
                BaseUrl baseUrlAnno = clazz.getAnnotation(BaseUrl.class); //获取注解
                if (baseUrlAnno != null) {
                    BaseUrlProvider provider = baseUrlAnno.value().newInstance(); //使用注解中的实例
                    baseUrl = provider.baseUrl();
                }
                u.b retrofitBuilder = new u.b(); //处理自定义切换BaseUrl
                retrofitBuilder.c(baseUrl);
                retrofitBuilder.g(ApiClient.getInstance().getClient());
                retrofitBuilder.a(h_2.d());
                retrofitBuilder.b(a_2.a());
                T t = retrofitBuilder.e().b(clazz);
                serviceCache.put(clazz, t);
            } catch (Exception ignored) {
                // ignore
            }
        }
        return (T) serviceCache.get(clazz);
    }
}
