/*
 * Singleton that fetches one configuration map by key from a remote ConfigService and passes it to
 * a callback. Each request sends the "android" platform, the app language code, the channel code
 * and the key. The subscription and the callback both run on RxJava io threads. A failure or an
 * unsuccessful reply is delivered as a new empty map, so callers get a map instead of an error.
 */
package app.config;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.config.ConfigService;

import app.analytics3.AppController;
import app.login.session.UsageTracker;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ConfigRepository {
    private ConfigService configService = null;

    private ConfigRepository() {
    }

    /**
     * Holder idiom: the instance is created on the first call to getInstance, and the JVM runs
     * class initialization only once.
     */
    private static final class InstanceHolder {
        private static final ConfigRepository INSTANCE = new ConfigRepository();
    }

    public static ConfigRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Created on first use and reused by later fetches.
     */
    public final ConfigService getConfigService() {
        if (configService == null) {
            configService = ServiceFactory.createService(ConfigService.class);
        }

        return configService;
    }

    /**
     * With a null callback the request still runs, but its result is discarded. The callback runs
     * on an io thread, so callers must switch threads before touching the UI.
     */
    public void fetchConfig(String key, ConfigCallback callback) {
        getConfigService().readConfig("android", AppController.getApplication().getLanguageCode(), UsageTracker.getInstance().getChannelCode(), key)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                new ResponseObserver<BaseResponse<Map<String, Object>>>() {
                    @Override
                        public void onSuccess(BaseResponse<Map<String, Object>> response) {
                        // A reply that arrives but is not marked successful reports an empty map,
                        // the same as a failure, so the caller falls back to its defaults.
                        if (response.isSuccess()) {
                            if (callback != null) {
                                callback.onConfigLoaded(response.data);
                            }
                        } else if (callback != null) {
                            callback.onConfigLoaded(new HashMap<>());
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        // The base failure handling runs first, then the caller receives an empty
                        // map.
                        super.onFailure(response);
                        if (callback != null) {
                            callback.onConfigLoaded(new HashMap<>());
                        }
                    }
                }
            );
    }
    /**
     * Called once per fetchConfig that has a non-null callback, with the reply data or an empty
     * map.
     */
    public interface ConfigCallback {
        void onConfigLoaded(Map<String, Object> configData);
    }
}
