/*
 * Path templates and parameter names for DeviceApiService.
 */
package com.melnoro.ednet.retrofit.service.device;

import com.melnoro.ednet.retrofit.service.RetrofitNetUrlConstants;

public interface DeviceRetrofitNetUrlConstants extends RetrofitNetUrlConstants {

    /**
     * Serves both addDevice (POST) and getDeviceList (GET); the verb alone selects the action.
     */
    String deviceListApi = "api/user/{userId}/device";

    /**
     * 添加的参数
     */
    String apiParamDeviceId = "id", apiParamDeviceName = "name",apiParamDeviceDeviceType="device_type";

    /**
     * 删除设备API
     */
    String deviceDeleteApi = "api/user/{userId}/device/{deviceId}";

    /**
     * 路径参数
     */
    String apiPathParamDeviceId = "deviceId";

}
