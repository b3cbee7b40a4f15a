/*
 * Declares one Retrofit call that posts an email and password login, with version, product, client
 * type, language and device details. It uses the same api/user/login path as
 * ThirdLoginService.netLogin, but with a different set of query keys.
 */
package com.melnoro.ednet.retrofit.service.thrird;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl(UserApiBaseUrlProvider.class)
public interface UserLoginService {

    /**
     * The type argument goes out under key t and pwIsMd5 under pw_ismd5. Any String left null is
     * omitted from the query by Retrofit.
     */
    @POST(ThirdRetrofitNetUrlConstants.loginAccount)
    Observable<BaseResponse<UserInfoData>> netLogin(@Query(ThirdRetrofitNetUrlConstants.apiParamEmail) String email,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamPW) String pwd,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamT) String type,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamPwIsMd5) String pwIsMd5,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamCode) String code,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamProductVersion) String version,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamProduct) String productName,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamClientType) String clientType,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamLang) String lang,
                                             @Query(ThirdRetrofitNetUrlConstants.apiParamDevice) String device);
}
