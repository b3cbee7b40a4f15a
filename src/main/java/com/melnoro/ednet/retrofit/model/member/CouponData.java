/*
 * Gson model of one coupon. There are no SerializedName annotations, so each field reads the JSON
 * key equal to its own snake_case name; renaming a field changes the key it is read from.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;

/**
 * One coupon of the user's coupon list (MemberApiService.getCoupon). Unlike DiscountData, exp is
 * the end time as text.
 */
public class CouponData implements Serializable {

    public int id;
    public int user_id;
    public int type;
    public int day;
    /**
     * used, type and day are plain ints, and each is left at 0 when its key is missing.
     */
    public int used;
    public String order_id;
    public String code;
    public String exp;
    public String created_at;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getType() {
        return type;
    }

    public int getDay() {
        return day;
    }

    public int getUsed() {
        return used;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getCode() {
        return code;
    }

    public String getExp() {
        return exp;
    }

    public String getCreated_at() {
        return created_at;
    }
}
