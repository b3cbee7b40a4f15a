/*
 * Wraps one string that Gson decodes from the JSON key result.
 */
package com.melnoro.ednet.retrofit.model.aigc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecognizeAudioData implements Serializable {

    @SerializedName("result")
    public String result;
}
