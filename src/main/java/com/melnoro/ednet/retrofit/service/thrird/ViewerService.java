/*
 * Declares a single GET that fills the {email} path of the email-code endpoint on the base URL
 * named by ViewerApiBaseUrlProvider, and sends only lang as a query value.
 */
package com.melnoro.ednet.retrofit.service.thrird;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.ViewerApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(ViewerApiBaseUrlProvider.class)
public interface ViewerService {

    @GET(ThirdRetrofitNetUrlConstants.getEmailCode)
    Observable<BaseResponse> netGetCode(@Path(ThirdRetrofitNetUrlConstants.apiParamEmail) String email,
                                 @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang);

}
