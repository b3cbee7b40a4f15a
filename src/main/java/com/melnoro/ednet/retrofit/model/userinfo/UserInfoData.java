package com.melnoro.ednet.retrofit.model.userinfo;

import j.n.d.x.c;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoData implements Serializable {

    /**
     * 用户id
     */
    @c("user_id")
    public int userId = -1;

    /**
     * 注册时间
     */
    @c("reg_time")
    public int reg_time = -1;

    /**
     * 激活/未激活状态
     */
    @c("activation")
    public int activation = -1;

    /**
     * 已使用容量
     */
    @c("obj_used")
    public int obj_used = -1;

    /**
     * 回收站已使用容量
     */
    @c("recycle_used")
    public int recycle_used = -1;

    /**
     * 总容量
     */
    @c("obj_limit")
    public int obj_limit = -1;

    /**
     * 回收站总容量
     */
    @c("recycle_limit")
    public int recycle_limit = -1;

    @c("nick_name")
    public String nickName;

    /**
     * 头像
     */
    @c("avatar")
    public String avatar;

    /**
     * 用户名
     */
    @c("user_name")
    public String user_name;

    /**
     * 性别
     */
    @c("sex")
    public String sex;

    /**
     * 生日
     */
    @c("birthday")
    public String birthday;

    /**
     * 邮箱
     */
    @c("email")
    public String email;

    /**
     * 手机
     */
    @c("mobile")
    public String mobile;

    /**
     * token
     */
    @c("token")
    public String token;

    /**
     * Nested object that carries its own ws_id; see WSIdData.
     */
    @c("ws")
    public WSIdData wsIdData;

    /**
     * Top-level ws_id, kept apart from wsIdData.wsId; nothing in this class copies one into the
     * other.
     */
    @c("ws_id")
    public String wsId;

    /**
     * code
     */
    @c("code")
    public String code;

    /**
     * 语言
     */
    @c("lang")
    public String lang;

    /**
     * 国家
     */
    @c("country")
    public String country;

    /**
     * 地区
     */
    @c("region")
    public String region;

    /**
     * 微信
     */
    @c("weixin")
    public String weixin;

    /**
     * Facebook
     */
    @c("facebook")
    public String facebook;

    /**
     * 推特
     */
    @c("twitter")
    public String twitter;

    /**
     * qq
     */
    @c("qq")
    public String qq;

    /**
     * weibo
     */
    @c("weibo")
    public String weibo;

    /**
     * The binding flags are boolean, while hasPwd below is an int.
     */
    @c("is_bind_weibo")
    public boolean is_bind_weibo;

    @c("is_bind_wechat")
    public boolean is_bind_wechat;

    @c("is_bind_qq")
    public boolean is_bind_qq;

    /**
     * 第二手机号
     */
    @c("second_mobile")
    public String second_mobile;

    /**
     * 个人简介
     */
    @c("profile")
    public String profile;

    /**
     * These sizes are long, unlike the int obj_used and obj_limit, so values above 2147483647
     * still fit.
     */
    @c("max_storage")
    public long max_storage;

    @c("used_storage")
    public long used_storage;

    /**
     * 头像链接
     */
    @c("avatar_url")
    public String avatar_url;

    /**
     * 是否设置密码
     */
    @c("hasPwd")
    public int hasPwd;

    @c("spid")
    public boolean spid;

    /**
     * Must stay Serializable because UserInfoData holds it. Otherwise, serialising a UserInfoData
     * with a non-null wsIdData throws NotSerializableException.
     */
    public static class WSIdData implements Serializable {

        @c("ws_id")
        public String wsId;

    }
}
