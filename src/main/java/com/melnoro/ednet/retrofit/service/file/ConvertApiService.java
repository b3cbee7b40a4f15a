/*
 * Declares two conversion calls against the FileApiBaseUrlProvider base, both POSTs under
 * api/convert/{userId}.
 */
package com.melnoro.ednet.retrofit.service.file;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.cloudfile.ConvertFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.MubuOriginData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;

import app.net.client.api.annotation.BaseUrl;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface ConvertApiService {

    /**
     * 导出云端文件Api
     * */
    @POST(CloudFileRetrofitNetUrlConstants.exportApi)
    Observable<BaseResponse<ConvertFileData>> export(@Path("userId") int userId, @Body RequestBody body);

    /**
     * 解析Mubu格式文件接口
     * */
    @FormUrlEncoded
    @POST(CloudFileRetrofitNetUrlConstants.mubuImportApi)
    Observable<BaseResponse<MubuOriginData>> getMubuFileData(@Path("userId") int userId, @Field(CloudFileRetrofitNetUrlConstants.apiParamShareId) String shareId, @Field(CloudFileRetrofitNetUrlConstants.apiParamPwd) String pwd);

}
