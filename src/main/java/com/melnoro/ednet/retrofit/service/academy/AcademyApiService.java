/*
 * Retrofit declaration of the academy banner-list request, annotated with
 * @BaseUrl(AcademyApiBaseUrlProvider.class), with its GET path taken from
 * AcademyNetConstants.bannerList. getAcademyBannerList sends product, platform and class as query
 * parameters, the int classType as its decimal text. It returns an RxJava Observable that issues
 * the request when subscribed.
 */
package com.melnoro.ednet.retrofit.service.academy;

import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.academy.AcademyData;
import com.melnoro.ednet.retrofit.service.AcademyApiBaseUrlProvider;
import com.melnoro.ednet.retrofit.service.RetrofitNetUrlConstants;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl(AcademyApiBaseUrlProvider.class)
public interface AcademyApiService {

    /**
     * 获取学院 banner 列表
     */
    @GET(AcademyNetConstants.bannerList)
    Observable<BaseListResponse<AcademyData>> getAcademyBannerList(@Query(RetrofitNetUrlConstants.apiParamProduct) String product,
                                                            @Query(RetrofitNetUrlConstants.apiParamPlatform) String platform,
                                                            @Query(AcademyNetConstants.apiParamClass) int classType);


}
