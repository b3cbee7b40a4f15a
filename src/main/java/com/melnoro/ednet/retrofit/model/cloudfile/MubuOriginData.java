package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * json carries JSON as a string value, so Gson leaves it unparsed. Callers must decode it
 * themselves.
 */
public class MubuOriginData implements Serializable {

    /**
     * prefix   string 原文件的url
     * name 	string 原文件的名字
     * json 	string  数据矿原文件的json内容数据
     */
    @SerializedName("prefix")
    public String prefix;

    @SerializedName("name")
    public String name;

    @SerializedName("json")
    public String json;

}
