/*
 * Carries a user's account status, purchase count, signed image link and user id in private fields
 * reached only through getters and setters. Gson annotations map snake_case JSON keys onto the
 * camelCase field names. The user id is text while the status and count are ints that read as 0
 * when the key is absent.
 */
package com.melnoro.ednet.retrofit.model.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EduInfoStatusData implements Serializable {

    /**
     * Because the fields are private, the annotations are what tie them to the JSON keys; renaming
     * a field does not break mapping, but changing the annotation value does.
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("account_status")
    private int accountStatus;

    @SerializedName("buy_times")
    private int buyTimes;

    @SerializedName("img_url_sign")
    private String imgUrlSign;

    public int getAccountStatus() {
        return accountStatus;
    }

    public int getBuyTimes() {
        return buyTimes;
    }

    public String getImgUrlSign() {
        return imgUrlSign;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setBuyTimes(int buyTimes) {
        this.buyTimes = buyTimes;
    }

    public void setImgUrlSign(String imgUrlSign) {
        this.imgUrlSign = imgUrlSign;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
