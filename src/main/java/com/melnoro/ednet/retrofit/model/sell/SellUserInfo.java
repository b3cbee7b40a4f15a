/*
 * Plain holder for a seller or promoter account record, with a getter per field except
 * wechat-style setters, which it lacks. No field carries a serialized-name annotation, so any
 * name-based mapping depends on the snake_case field names as written.
 */
package com.melnoro.ednet.retrofit.model.sell;

import java.io.Serializable;

public class SellUserInfo implements Serializable {

    public String mobile;
    public int level;
    public int review_status;
    public String remark;
    public int promoter_status;
    public String wechat;
    public String pm_code;
    public boolean share_fol;
    public int user_id;

    public int getLevel() {
        return level;
    }

    public int getReview_status() {
        return review_status;
    }

    public int getPromoter_status() {
        return promoter_status;
    }

    public String getWechat() {
        return wechat;
    }

    public String getPm_code() {
        return pm_code;
    }

    public boolean isShare_fol() {
        return share_fol;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRemark() {
        return remark;
    }

    public int getUser_id() {
        return user_id;
    }
}
