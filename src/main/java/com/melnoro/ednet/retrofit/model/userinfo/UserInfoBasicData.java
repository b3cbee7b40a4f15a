package com.melnoro.ednet.retrofit.model.userinfo;

import j.n.d.x.c;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserInfoBasicData implements Serializable {

    /**
     * Unlike UserInfoData, no field here has a -1 default, so an unset int reads 0 and an unset
     * String reads null.
     */
    @c("user_id")
    public int userId;

    @c("nick_name")
    public String nickName;

    /**
     * 用户头像
     */
    @c("avatar")
    public String avatar;

    @c("master_imgzip")
    public int master_imgzip;

    @c("master_vip")
    public int master_vip;

    @c("bg_picture")
    public String bg_picture;

    @c("mobile_bug_pv")
    public int mobile_bug_pv;

    @c("master_new_guide")
    public int master_new_guide;

    @c("master_node_limit_open")
    public int master_node_limit_open;

    @c("master_node_limit2_open")
    public int master_node_limit2_open;

    @c("profile")
    public String profile;

    @c("max_cmt_bg")
    public String max_cmt_bg;

    @c("avatar_url")
    public String avatar_url;
}
