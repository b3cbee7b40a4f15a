/*
 * Gson model of a full user record with account fields, storage counters, contact and
 * social-account fields, and a nested ws object. The int counters start at -1, so a key missing
 * from the JSON stays distinguishable from a real 0. The String, boolean and long fields keep the
 * Java defaults of null, false and 0. Both the class and its nested WSIdData are Serializable, so
 * a record can be passed whole.
 */
package com.melnoro.ednet.retrofit.model.userinfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoData implements Serializable {

    /**
     * 用户id
     */
    @SerializedName("user_id")
    public int userId = -1;

    /**
     * 注册时间
     */
    @SerializedName("reg_time")
    public int reg_time = -1;

    /**
     * 激活/未激活状态
     */
    @SerializedName("activation")
    public int activation = -1;

    /**
     * 已使用容量
     */
    @SerializedName("obj_used")
    public int obj_used = -1;

    /**
     * 回收站已使用容量
     */
    @SerializedName("recycle_used")
    public int recycle_used = -1;

    /**
     * 总容量
     */
    @SerializedName("obj_limit")
    public int obj_limit = -1;

    /**
     * 回收站总容量
     */
    @SerializedName("recycle_limit")
    public int recycle_limit = -1;

    @SerializedName("nick_name")
    public String nickName;

    /**
     * 头像
     */
    @SerializedName("avatar")
    public String avatar;

    /**
     * 用户名
     */
    @SerializedName("user_name")
    public String user_name;

    /**
     * 性别
     */
    @SerializedName("sex")
    public String sex;

    /**
     * 生日
     */
    @SerializedName("birthday")
    public String birthday;

    /**
     * 邮箱
     */
    @SerializedName("email")
    public String email;

    /**
     * 手机
     */
    @SerializedName("mobile")
    public String mobile;

    /**
     * token
     */
    @SerializedName("token")
    public String token;

    /**
     * Filled from a nested ws JSON object and null when that object is absent; its wsId is a
     * separate value from the top-level ws_id field below.
     */
    @SerializedName("ws")
    public WSIdData wsIdData;

    @SerializedName("ws_id")
    public String wsId;

    /**
     * code
     */
    @SerializedName("code")
    public String code;

    /**
     * 语言
     */
    @SerializedName("lang")
    public String lang;

    /**
     * 国家
     */
    @SerializedName("country")
    public String country;

    /**
     * 地区
     */
    @SerializedName("region")
    public String region;

    /**
     * 微信
     */
    @SerializedName("weixin")
    public String weixin;

    /**
     * Facebook
     */
    @SerializedName("facebook")
    public String facebook;

    /**
     * 推特
     */
    @SerializedName("twitter")
    public String twitter;

    /**
     * qq
     */
    @SerializedName("qq")
    public String qq;

    /**
     * weibo
     */
    @SerializedName("weibo")
    public String weibo;

    /**
     * The three binding flags default to false when their keys are missing, so false cannot tell
     * an absent key from a sent false.
     */
    @SerializedName("is_bind_weibo")
    public boolean is_bind_weibo;

    @SerializedName("is_bind_wechat")
    public boolean is_bind_wechat;

    @SerializedName("is_bind_qq")
    public boolean is_bind_qq;

    /**
     * 第二手机号
     */
    @SerializedName("second_mobile")
    public String second_mobile;

    /**
     * 个人简介
     */
    @SerializedName("profile")
    public String profile;

    /**
     * Long, unlike the int obj_limit and obj_used counters, and starts at 0 rather than -1.
     */
    @SerializedName("max_storage")
    public long max_storage;

    @SerializedName("used_storage")
    public long used_storage;

    /**
     * 头像链接
     */
    @SerializedName("avatar_url")
    public String avatar_url;

    /**
     * 是否设置密码
     */
    @SerializedName("hasPwd")
    public int hasPwd;

    @SerializedName("spid")
    public boolean spid;

    /**
     * Must stay Serializable: Java serialization of a UserInfoData holding a non-null wsIdData
     * would otherwise throw NotSerializableException.
     */
    public static class WSIdData implements Serializable {

        @SerializedName("ws_id")
        public String wsId;

    }
}
