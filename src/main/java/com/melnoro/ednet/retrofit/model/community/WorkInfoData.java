/*
 * Holds one published work with its author, counts, tags, price and medals, as public fields with
 * matching getters and setters. A setter and a direct field write have the same effect. Keyword
 * and used have neither getter nor setter, and work_id has a getter only, so code that sets them
 * writes the public fields.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;
import java.util.List;

public class WorkInfoData implements Serializable {

    /**
     * Id and work_id are separate fields; nothing here links one to the other.
     */
    public int id;
    public int user_id;
    public int work_id;
    public int fuser;
    public String title;
    public String description;
    public String url;
    /**
     * Both tag arrays are stored and returned by reference, so a caller that edits an element from
     * getTags() changes this object too.
     */
    public String[] tags;
    public String keyword;
    public String[] tag_domain;
    public int used;
    /**
     * Kept as raw text; unlike MedalInfoData, this class does not parse it into epoch time.
     */
    public String created_at;
    public String obj;
    public String author;
    public String avatar;
    public String avatar_url;
    public String nick_name;
    public int master_vip;
    public int collect;
    public int like;
    public int pv;
    public int dislike;
    public String bg_color;
    public int page_num;
    /**
     * Allow_copy, member_free and master_vip are plain ints; nothing here limits them to 0 or 1.
     */
    public int allow_copy;
    /**
     * Price is a string, so comparing or adding prices means parsing it first.
     */
    public String price;
    public int member_free;
    /**
     * Medal entries are MedalInfoData objects, each of which parses its own creation time through
     * its getter.
     */
    public List<MedalInfoData> medalInfoDataList;

    public int getAllow_copy() {
        return allow_copy;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getBg_color() {
        return bg_color;
    }

    public int getCollect() {
        return collect;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public int getDislike() {
        return dislike;
    }

    public int getFuser() {
        return fuser;
    }

    public int getId() {
        return id;
    }

    public int getLike() {
        return like;
    }

    public int getMaster_vip() {
        return master_vip;
    }

    /**
     * Returns the list itself, not a copy, so adding or removing entries changes this object.
     */
    public List<MedalInfoData> getMedalInfoDataList() {
        return medalInfoDataList;
    }

    public int getMember_free() {
        return member_free;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getObj() {
        return obj;
    }

    public int getPage_num() {
        return page_num;
    }

    public String getPrice() {
        return price;
    }

    public int getPv() {
        return pv;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show through this object.
     */
    public String[] getTag_domain() {
        return tag_domain;
    }

    public String[] getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getWork_id() {
        return work_id;
    }

    public void setAllow_copy(int allow_copy) {
        this.allow_copy = allow_copy;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    public void setFuser(int fuser) {
        this.fuser = fuser;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setMaster_vip(int master_vip) {
        this.master_vip = master_vip;
    }

    /**
     * Stores the given list without copying, so later edits to it by the caller show through this
     * object.
     */
    public void setMedalInfoDataList(List<MedalInfoData> medalInfoDataList) {
        this.medalInfoDataList = medalInfoDataList;
    }

    public void setMember_free(int member_free) {
        this.member_free = member_free;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public void setPage_num(int page_num) {
        this.page_num = page_num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    /**
     * Stores the array by reference, so edits to it after this call also change this object.
     */
    public void setTag_domain(String[] tag_domain) {
        this.tag_domain = tag_domain;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
