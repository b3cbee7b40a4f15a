/*
 * Declares two Retrofit GET calls to the same product config endpoint, resolved against the
 * FileApiBaseUrlProvider base. Both send platform, lang, pid and option as query parameters and
 * differ only in how the response payload is parsed.
 */
package com.melnoro.ednet.retrofit.service.config;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.aigc.RecognizeConfig;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface ConfigService {

    /**
     * Returns the payload as a loose String-to-Object map. Retrofit leaves a null platform, lang
     * or option out of the query, while pid is an int and always appears.
     */
    @GET(ConfigNetConstants.configApi)
    Observable<BaseResponse<Map<String, Object>>> readConfig(@Query("platform") String platform,
                                                               @Query("lang") String lang,
                                                               @Query("pid") int pid,
                                                               @Query(ConfigNetConstants.apiParamOption) String option);

    /**
     * Same URL and query as readConfig; only the payload binding differs, being RecognizeConfig
     * instead of a map.
     */
    @GET(ConfigNetConstants.configApi)
    Observable<BaseResponse<RecognizeConfig>> readAITextConfig(@Query("platform") String platform,
                                                               @Query("lang") String lang,
                                                               @Query("pid") int pid,
                                                               @Query(ConfigNetConstants.apiParamOption) String option);

}
