/*
 * Declares listing, delete-to-recycle and search calls for the web file space, resolved against
 * WebFileApiBaseUrlProvider rather than the file API base. None of these paths has a {userId}
 * segment.
 */
package com.melnoro.ednet.retrofit.service.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.webfile.WebFileListData;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getWebFileList sends its int id as folder_id. deleteToRecycle and deleteToRecycleByQuery reach
 * the same batch_create endpoint, one with a caller-built body and one with the id lists as single
 * query strings. A null list drops its key. searchFile sends its text as q, and its results bind
 * to WebFileListData like listing.
 */
@BaseUrl(value = WebFileApiBaseUrlProvider.class)
public interface WebFileApiService {

    /**
     * 获取云端文件列表
     */
    @GET(CloudFileRetrofitNetUrlConstants.cloudWebFileApi)
    Observable<BaseResponse<WebFileListData>> getWebFileList(@Query(CloudFileRetrofitNetUrlConstants.apiParamFolderId) int id);

    /**
     * 删除到回收站接口
     */
    @POST(CloudFileRetrofitNetUrlConstants.cloudWebFileDeleteToRecycleApi)
    Observable<BaseResponse> deleteToRecycle(@Body RequestBody body);

    /**
     * 删除到回收站接口，以查询参数传递文件与文件夹id
     */
    @POST(CloudFileRetrofitNetUrlConstants.cloudWebFileDeleteToRecycleApi)
    Observable<BaseResponse> deleteToRecycleByQuery(@Query(CloudFileRetrofitNetUrlConstants.apiParamDeleteFile) String deleteFileIds, @Query(CloudFileRetrofitNetUrlConstants.apiParamDeleteFolder) String deleteFolderIds);

    /**
     * 筛选式查找所有匹配的文件
     * */
    @GET(CloudFileRetrofitNetUrlConstants.cloudWebFileSearchApi)
    Observable<BaseResponse<WebFileListData>> searchFile(@Query(CloudFileRetrofitNetUrlConstants.apiParamSearchFile) String search);


}
