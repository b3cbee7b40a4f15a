package com.melnoro.ednet.retrofit.service.academy;

import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.academy.AcademyData;
import com.melnoro.ednet.retrofit.service.AcademyApiBaseUrlProvider;
import com.melnoro.ednet.retrofit.service.RetrofitNetUrlConstants;

import app.net.client.api.annotation.BaseUrl;

import l.b.a.b.h_2;

import t.b0.f;
import t.b0.t_2;

/**
 * Uses AcademyApiBaseUrlProvider, which adds no slash, so academyApiUrl must itself end where the
 * relative bannerList path can follow.
 */
@BaseUrl(AcademyApiBaseUrlProvider.class)
public interface AcademyApiService {

    /**
     * 获取学院 banner 列表
     */
    @f(AcademyNetConstants.bannerList)
    h_2<BaseListResponse<AcademyData>> getAcademyBannerList(@t_2(RetrofitNetUrlConstants.apiParamProduct) String product,
                                                            @t_2(RetrofitNetUrlConstants.apiParamPlatform) String platform,
                                                            @t_2(AcademyNetConstants.apiParamClass) int classType);


}
