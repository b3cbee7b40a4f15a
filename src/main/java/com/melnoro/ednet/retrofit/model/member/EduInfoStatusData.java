package com.melnoro.ednet.retrofit.model.member;

import j.n.d.x.c;

import java.io.Serializable;

/**
 * Fields are private and camel case while their annotation strings are snake case; renaming a
 * field leaves its annotation string unchanged. accountStatus and buyTimes start at 0.
 */
public class EduInfoStatusData implements Serializable {

    @c("user_id")
    private String userId;

    @c("account_status")
    private int accountStatus;

    @c("buy_times")
    private int buyTimes;

    @c("img_url_sign")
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
