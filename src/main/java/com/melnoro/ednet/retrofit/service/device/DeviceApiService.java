/*
 * Declares add, delete and list calls for a user's devices against the FileApiBaseUrlProvider
 * base. Adding and listing share one path, api/user/{userId}/device, and differ only by POST
 * versus GET, so addDevice(42, ...) posts to api/user/42/device.
 */
package com.melnoro.ednet.retrofit.service.device;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.device.AddDeviceData;
import com.melnoro.ednet.retrofit.model.device.DeviceData;
import com.melnoro.ednet.retrofit.service.FileApiBaseUrlProvider;
import com.melnoro.ednet.retrofit.service.file.CloudFileRetrofitNetUrlConstants;

import app.net.client.api.annotation.BaseUrl;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * addDevice sends every device field as a query parameter, taking its platform key from the cloud
 * file constants. deleteDevice puts deviceId into a path segment that Retrofit URL-encodes.
 * getDeviceList sends token in the query string.
 */
@BaseUrl(value = FileApiBaseUrlProvider.class)
public interface DeviceApiService {

    /**
     * 添加设备API
     */
    @POST(DeviceRetrofitNetUrlConstants.deviceListApi)
    Observable<BaseResponse<AddDeviceData>> addDevice(@Path("userId") int userId
            , @Query(DeviceRetrofitNetUrlConstants.apiParamDeviceId) String deviceId
            , @Query(DeviceRetrofitNetUrlConstants.apiParamDeviceName) String deviceName
            , @Query(CloudFileRetrofitNetUrlConstants.apiParamPlatform) String platform
            , @Query(DeviceRetrofitNetUrlConstants.apiParamDeviceDeviceType) String deviceType);

    /**
     * 删除设备API
     */
    @DELETE(DeviceRetrofitNetUrlConstants.deviceDeleteApi)
    Observable<BaseResponse> deleteDevice(@Path("userId") int userId
            , @Path(DeviceRetrofitNetUrlConstants.apiPathParamDeviceId) String deviceId);

    /**
     * 设备列表API
     */
    @GET(DeviceRetrofitNetUrlConstants.deviceListApi)
    Observable<BaseResponse<List<DeviceData>>> getDeviceList(@Path("userId") int userId, @Query("token") String token);


}
