/*
 * Declares one call that reverts a work to an earlier version, against the FileApiBaseUrlProvider
 * base.
 */
package com.melnoro.ednet.retrofit.service.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.WorkVersionData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The revert is a GET under api/user with userId in the path and versionId as version_id in the
 * query, and its result binds to WorkVersionData.
 */
@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface WorkVersionApiService {

    /**
     * 工作信息回退API
     */
    @GET(CloudFileRetrofitNetUrlConstants.workVersionRevertApi)
    Observable<BaseResponse<WorkVersionData>> revertWorkVersion(@Path("userId") int userId, @Query(CloudFileRetrofitNetUrlConstants.apiQueryParamVersionId) int versionId);
}
