/*
 * Gson-mapped model of an operation payload: a tag, an integer type and a list of banners, each
 * carrying text, an image, an action, show settings and its own buttons. Callers read the lead
 * banner through getFirstData, and getTestData builds a sample instance by parsing a fixed JSON
 * literal.
 */
package com.melnoro.ednet.retrofit.model.operation;

import com.melnoro.ednet.retrofit.model.common.ActionData;
import com.melnoro.ednet.retrofit.model.common.ShowData;
import com.google.gson.annotations.SerializedName;

import app.view.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class OperationData implements Serializable {

    @SerializedName("tag")
    public String tag;

    @SerializedName("type")
    public int type;

    @SerializedName("banners")
    public List<BannerData> banners;

    public static class BannerData implements Serializable {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("desc")
        public String desc;

        @SerializedName("image")
        public String image;

        @SerializedName("action")
        public ActionData action;

        @SerializedName("show")
        public ShowData show;

        @SerializedName("btns")
        public List<BtnData> btns;

        public static class BtnData implements Serializable {
            @SerializedName("title")
            public String title;

            @SerializedName("action")
            public ActionData action;
        }
    }

    /**
     * Returns null both when the list is absent and when it is empty, so callers need only one
     * null check; with two banners it returns the one at index 0.
     */
    public BannerData getFirstData() {
        if (banners == null) return null;
        if (banners.size() > 0)
            return banners.get(0);
        return null;
    }

    /**
     * Builds a sample with tag filelist, type 1 and one banner holding one button; the literal has
     * no show key, so that banner's show stays null.
     */
    public static OperationData getTestData() {
        String jsonData = "{\"tag\":\"filelist\",\"type\":1,\"banners\":[{\"id\":\"123456789\",\"title\":\"示例新年欢乐购\",\"desc\":\"点击一键享受最强福利价格\",\"image\":\"背景或图标图片地址\",\"action\":{\"url\":\"https://www.baidu.com\",\"barcolor\":\"#ffffff\"},\"btns\":[{\"title\":\"去抢购\",\"action\":{\"url\":\"https://www.baidu.com\",\"barcolor\":\"#ffffff\"}}]}]}";
        return GsonUtils.fromJson(jsonData, OperationData.class);
    }
}
