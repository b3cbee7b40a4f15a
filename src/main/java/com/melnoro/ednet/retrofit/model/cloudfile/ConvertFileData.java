package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of a server-side export: the address the converted file is downloaded from.
 */
public class ConvertFileData implements Serializable {
    @SerializedName("down_url")
    public String downUrl;

    public String getDownUrl() {
        return downUrl;
    }
}
