/*
 * Academy item model that inherits code and info from BaseData. It adds a name, two photo strings,
 * a product, a link type with its context string, and cover dimensions, all filled by Gson from
 * JSON.
 */
package com.melnoro.ednet.retrofit.model.academy;

import com.melnoro.ednet.retrofit.model.BaseData;

import com.google.gson.annotations.SerializedName;

public class AcademyData extends BaseData {

    @SerializedName("name")
    private String name;
    @SerializedName("photo")
    private String photo;
    @SerializedName("product")
    private String product;

    /**
     * Mapped from the JSON key photo_2, not photo2.
     */
    @SerializedName("photo_2")
    private String photo2;

    /**
     * linkType is an int and linkCtx is a string. They are decoded independently, so nothing here
     * checks that they agree.
     */
    @SerializedName("link_type")
    private int linkType;
    @SerializedName("link_ctx")
    private String linkCtx;
    /**
     * Cover width and height are plain ints, so a missing key leaves them at 0, which matters to
     * any code that divides by them.
     */
    @SerializedName("cover_width")
    private int coverWidth;
    @SerializedName("cover_height")
    private int coverHeight;

    public int getCoverHeight() {
        return coverHeight;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public String getLinkCtx() {
        return linkCtx;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public void setLinkCtx(String linkCtx) {
        this.linkCtx = linkCtx;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getProduct() {
        return product;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
