/*
 * Builds and caches one Retrofit implementation per service interface, all sharing ApiClient's
 * OkHttp client, the RxJava3 call adapter and the Gson converter. The base URL comes from the
 * interface's @BaseUrl provider. clearCache drops every cached service, so the next createService
 * call rebuilds it with the provider's current URL.
 */
package app.net.client.api;

import app.net.client.api.annotation.BaseUrl;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class ServiceFactory {
    public static ConcurrentHashMap<Class, Object> serviceCache = new ConcurrentHashMap<>();

    public static void clearCache() {
        serviceCache.clear();
    }

    /**
     * synchronized keeps two threads from building the same service at once; the cache check and
     * the put both happen under the lock.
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
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder(); //处理自定义切换BaseUrl
                retrofitBuilder.baseUrl(baseUrl);
                retrofitBuilder.client(ApiClient.getInstance().getClient());
                retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
                T t = retrofitBuilder.build().create(clazz);
                serviceCache.put(clazz, t);
            } catch (Exception e) {
                // On failure nothing is cached, so a later call tries again.
                throw new IllegalStateException("Cannot create service " + clazz.getName(), e);
            }
        }
        return (T) serviceCache.get(clazz);
    }
}
