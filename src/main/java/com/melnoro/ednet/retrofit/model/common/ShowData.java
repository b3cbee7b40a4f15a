/*
 * Holds three int settings read from JSON (limit, repeat, close) plus two counters.
 */
package com.melnoro.ednet.retrofit.model.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShowData implements Serializable {

    @SerializedName("limit")
    public int limit;
    @SerializedName("repeat")
    public int repeat;
    @SerializedName("close")
    public int close;

    /**
     * Both counters start at zero on a new instance.
     */
    public int showedCount = 0;
    public long lastShowTime = 0;

}
