/*
 * Fetches a list of OperationData items with one POST to api/mobile/ad, against the file API base
 * URL. It sends an id as a query parameter and a caller-built body.
 */
package com.melnoro.ednet.retrofit.service.operation;

import com.melnoro.ednet.retrofit.model.BaseListResponse;
import com.melnoro.ednet.retrofit.model.operation.OperationData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface OperationApiService {
    @POST(OperationRetrofitNetUrlConstants.operationDataApi)
    Observable<BaseListResponse<OperationData>> getOperationData(@Query(OperationRetrofitNetUrlConstants.apiQueryParamId) int id, @Body RequestBody body);
}
