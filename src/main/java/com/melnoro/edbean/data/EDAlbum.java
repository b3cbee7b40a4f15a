package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.analytics3.AppController;

/**
 * A community album (column): its id, title and order, and its cover, which is downloaded from
 * host plus cover_url to a local file once (thumbState 1 when done).
 */
public class EDAlbum implements Parcelable {

    public int id;
    public String title; // 标题
    public int order; // 排序
    public String createdAt;
    public String coverUrl; // 封面
    public String host;
    public int thumbState; // 封面是否已下载

    public EDAlbum() {
    }

    protected EDAlbum(Parcel in) {
        id = in.readInt();
        title = in.readString();
        order = in.readInt();
        createdAt = in.readString();
        coverUrl = in.readString();
        host = in.readString();
        thumbState = in.readInt();
    }

    public static final Creator<EDAlbum> CREATOR = new Creator<EDAlbum>() {
        @Override
        public EDAlbum createFromParcel(Parcel in) {
            return new EDAlbum(in);
        }

        @Override
        public EDAlbum[] newArray(int size) {
            return new EDAlbum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(order);
        dest.writeString(createdAt);
        dest.writeString(coverUrl);
        dest.writeString(host);
        dest.writeInt(thumbState);
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * host joined to coverUrl; a coverUrl that is already absolute is used as it is.
     */
    public String getCoverUrl() {
        if (coverUrl == null || coverUrl.startsWith("http") || host == null) {
            return coverUrl;
        }
        return host + coverUrl;
    }

    public String getThumbUrl() {
        return getCoverUrl();
    }

    /**
     * The local file for the cover: the app's cache folder plus "album_" and the id.
     */
    public String getCoverPath() {
        return AppController.getApplication().getCacheDir().getAbsolutePath() + "/album_" + id;
    }

    public String getThumbPath() {
        return getCoverPath();
    }

    public int getThumbState() {
        return thumbState;
    }

    public void setThumbState(int thumbState) {
        this.thumbState = thumbState;
    }
}
