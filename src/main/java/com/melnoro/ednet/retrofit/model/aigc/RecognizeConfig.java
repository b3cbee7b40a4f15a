package com.melnoro.ednet.retrofit.model.aigc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AI text recognition settings: whether it is switched on, the toasts shown to members and free
 * users, and a tip text.
 */
public class RecognizeConfig implements Serializable {
    @SerializedName("is_active")
    public boolean is_active;

    @SerializedName("text")
    public TextConfig text;

    @SerializedName("tips")
    public String tips;

    public static class TextConfig implements Serializable {
        @SerializedName("vip")
        public String vip;

        @SerializedName("free")
        public String free;
    }
}
