/*
 * Describes one shared file: its id and uuid, title, author and url, like, dislike and report
 * counters, and sharing fields such as exp, allow_download, sign, obj, domain and updated_at.
 * Every field has a plain getter and no setter, so values arrive only through direct field access
 * or reflection-based parsing.
 */
package com.melnoro.ednet.retrofit.model.sharefile;

import java.io.Serializable;

public class ShareFileData implements Serializable {

    public int id;

    public String title;

    public String author;

    public String url;

    public int like;

    public int dislike;

    public int pv;

    public String uuid;

    public int exp;

    /**
     * Held as an int rather than a boolean, so callers compare it against numeric values.
     */
    public int allow_download;

    public String sign;

    public String obj;

    public String domain;

    public String updated_at;

    public int report;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    public int getLike() {
        return like;
    }

    public int getDislike() {
        return dislike;
    }

    public int getPv() {
        return pv;
    }

    public String getUuid() {
        return uuid;
    }

    public String getObj() {
        return obj;
    }

    public String getDomain() {
        return domain;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getReport() {
        return report;
    }

    public int getExp() {
        return exp;
    }

    public int getAllow_download() {
        return allow_download;
    }

    public String getSign() {
        return sign;
    }
}
