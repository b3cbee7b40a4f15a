/*
 * Holds a numeric code and an info string that Gson fills from JSON.
 */
package com.melnoro.ednet.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseData implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("info")
    public String info;
}
