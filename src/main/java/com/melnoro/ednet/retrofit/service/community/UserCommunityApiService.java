package com.melnoro.ednet.retrofit.service.community;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.WorkInfoData;
import com.melnoro.ednet.retrofit.service.UserApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import l.b.a.b.h_2;

import t.b0.f;
import t.b0.t_2;

/**
 * Same declaration as getWorkInfo in CommunityApiService, but paired with the user API base
 * provider.
 */
@BaseUrl(UserApiBaseUrlProvider.class)
public interface UserCommunityApiService {

    /**
     *  获取作品信息
     */
    @f("api/user/{userId}/notification")
    h_2<BaseResponse<WorkInfoData>> getWorkInfo(@t_2(CommunityRetrofitNetUrlConstants.apiParamWorkId) int work_id);
}
