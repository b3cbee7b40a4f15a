/*
 * Gson model of a user's basic profile: each public field is filled from the JSON key named in its
 * @SerializedName, and Serializable lets an instance be serialized whole.
 */
package com.melnoro.ednet.retrofit.model.userinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserInfoBasicData implements Serializable {

    /**
     * No initializer, so a response without user_id leaves this at 0, unlike UserInfoData, whose
     * userId starts at -1.
     */
    @SerializedName("user_id")
    public int userId;

    @SerializedName("nick_name")
    public String nickName;

    /**
     * 用户头像
     */
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("master_imgzip")
    public int master_imgzip;

    @SerializedName("master_vip")
    public int master_vip;

    @SerializedName("bg_picture")
    public String bg_picture;

    @SerializedName("mobile_bug_pv")
    public int mobile_bug_pv;

    @SerializedName("master_new_guide")
    public int master_new_guide;

    @SerializedName("master_node_limit_open")
    public int master_node_limit_open;

    @SerializedName("master_node_limit2_open")
    public int master_node_limit2_open;

    @SerializedName("profile")
    public String profile;

    @SerializedName("max_cmt_bg")
    public String max_cmt_bg;

    @SerializedName("avatar_url")
    public String avatar_url;
}
