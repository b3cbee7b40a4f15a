/*
 * Carries one coupon record as nine public text fields with read-only getters and no setters, so
 * values arrive through deserialization or direct field writes. Sizes, times and codes are all
 * kept as strings, and callers must parse any numeric or time value themselves.
 */
package com.melnoro.ednet.retrofit.model.coupon;

import java.io.Serializable;

public class CouponData implements Serializable {

    public String chance_type;
    public String code;
    public String order_type;
    public String end_time;
    public String frame_width;
    public String pin;
    public String cover_time;
    public String frame_height;
    public String identity;

    public String getChance_type() {
        return chance_type;
    }

    public String getCode() {
        return code;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getFrame_width() {
        return frame_width;
    }

    public String getPin() {
        return pin;
    }

    public String getCover_time() {
        return cover_time;
    }

    public String getFrame_height() {
        return frame_height;
    }

    public String getIdentity() {
        return identity;
    }
}
