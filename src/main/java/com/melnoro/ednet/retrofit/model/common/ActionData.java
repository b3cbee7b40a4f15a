/*
 * Carries five values (url, bar color, title, login flag and web-back flag) that Gson fills from
 * the JSON keys named in the annotations, or that code builds through the nested Builder. The
 * constructor is private, so code creates instances only through newBuilder() or newBuilder(copy),
 * sets values with the with* methods and ends with build().
 */
package com.melnoro.ednet.retrofit.model.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActionData implements Serializable {

    /**
     * Copies all five builder fields at build time, so later changes to the builder leave an
     * already built object untouched.
     */
    private ActionData(Builder builder) {
        this.url = builder.url;
        this.barColor = builder.barColor;
        this.title = builder.title;
        this.needLogin = builder.needLogin;
        this.applyWebBack = builder.applyWebBack;
    }

    @SerializedName("url")
    public String url;
    @SerializedName("barcolor")
    public String barColor;
    @SerializedName("title")
    public String title;
    @SerializedName("needlogin")
    public int needLogin;
    @SerializedName("applywebback")
    public boolean applyWebBack;

    public String getBarColor() {
        return barColor;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isApplyWebBack() {
        return applyWebBack;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Preloads a builder from an existing instance so a caller can change one field and build a
     * modified copy; the strings are shared references, and a null argument throws
     * NullPointerException.
     */
    public static Builder newBuilder(ActionData copy) {
        Builder builder = new Builder();
        builder.url = copy.getUrl();
        builder.barColor = copy.getBarColor();
        builder.title = copy.getTitle();
        builder.needLogin = copy.getNeedLogin();
        builder.applyWebBack = copy.isApplyWebBack();
        return builder;
    }

    /**
     * Unset fields keep Java defaults, so build() yields null strings, 0 for needLogin and false
     * for applyWebBack.
     */
    public static final class Builder {
        private String url;
        private String barColor;
        private String title;
        private int needLogin;
        private boolean applyWebBack;

        private Builder() {
        }

        public ActionData build() {
            return new ActionData(this);
        }

        public Builder withUrl(String val) {
            url = val;
            return this;
        }

        public Builder withBarColor(String val) {
            barColor = val;
            return this;
        }

        public Builder withTitle(String val) {
            title = val;
            return this;
        }

        public Builder withNeedLogin(int val) {
            needLogin = val;
            return this;
        }

        public Builder withApplyWebBack(boolean val) {
            applyWebBack = val;
            return this;
        }
    }
}
