/*
 * Sends one DELETE to api/oss/{userId}/recycledall with cnt as a query parameter, so userId 5 and
 * cnt 3 give api/oss/5/recycledall?cnt=3.
 */
package com.melnoro.ednet.retrofit.service.recyclerbin;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.OpeFileData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface ClearRecycleBinApiService {
    @DELETE(ClearRecycleBinRetrofitNetUrlConstants.getClearRecycledBin)
    Observable<BaseResponse<OpeFileData>> clearRecycleBin(@Path("userId") int userId, @Query(ClearRecycleBinRetrofitNetUrlConstants.apiParamCnt)int cnt);
}
