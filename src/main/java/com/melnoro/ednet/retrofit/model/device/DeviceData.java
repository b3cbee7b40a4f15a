/*
 * Gson model filled from the device list JSON: the four snake_case keys map to camelCase fields,
 * and the getters only return them. Every field is a String and stays null when its key is
 * missing.
 */
package com.melnoro.ednet.retrofit.model.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One signed-in device of the account as the device list returns it.
 */
public class DeviceData implements Serializable {
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("device_type")
    public String deviceType;

    @SerializedName("platform")
    public String platform;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPlatform() {
        return platform;
    }
}
