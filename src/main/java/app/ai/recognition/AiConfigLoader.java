/*
 * Fetches the AI text recognition config through ConfigService and stores it in static fields that
 * AiConfigHelper reads. activeState works as a load marker: -1 means not loaded, and 0 or 1 mean
 * loaded. A failed or unsuccessful response leaves it at -1, so a later loadTextConfig call asks
 * the server again.
 */
package app.ai.recognition;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeConfig;
import com.melnoro.ednet.retrofit.service.config.ConfigService;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.AppLogger;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AiConfigLoader {
    public ConfigService configService = ServiceFactory.createService(ConfigService.class);
    public static int activeState = -1;
    public static String vipToast;
    public static String freeToast;
    public static String tips;

    public void loadTextConfig(String product, String languageCode, int platform, String deviceId){
        // Once any successful response has set activeState to 0 or 1, every later call returns
        // without a request, for all instances, because the field is static.
        if(activeState > -1){
            return;
        }

        configService.readAITextConfig(product, languageCode, platform, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecognizeConfig>>(){

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                    }

                    @Override
                    public void onSuccess(BaseResponse<RecognizeConfig> response) {
                        if(response.isSuccess()){
                            RecognizeConfig data = response.data;

                            // is_active true becomes 1 and false becomes 0, which hasFreeQuota
                            // compares against zero.
                            activeState = data.is_active ? 1 : 0;

                            RecognizeConfig.TextConfig config = data.text;
                            vipToast = config.vip;
                            freeToast = config.free;
                            tips = data.tips;
                        }
                        // Logs on every onSuccess call, including an unsuccessful response, which
                        // leaves earlier values in place.
                        AppLogger.logInfo("RecognizeConfigPresenter", "readAITextConfig isActive:" + activeState + ";vipToast=" + vipToast + ";freeToast=" + freeToast);
                    }
                });
    }
}
