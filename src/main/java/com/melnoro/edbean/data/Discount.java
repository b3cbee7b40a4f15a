package com.melnoro.edbean.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One coupon of the user: its code, value and the least amount it applies to (satisfy), its
 * validity, and where it came from (source 1: the discounts list, 2: a shared coupon; category 2:
 * a membership coupon).
 */
public class Discount {

    public int id;
    public int userId;
    public String code; // 券码
    public String orderId;
    public int type; // 券类型
    public int discountType;
    public int category;
    public int source; // 来源
    public int used; // 是否已使用
    public float value; // 面值
    public String satisfy; // 满足金额
    public String startTime;
    public String endTime; // 到期时间
    public String exp;
    public String createdAt;
    public int day; // 有效天数
    public String infoTitle;
    public String infoContent;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPlatform() {
        return category;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public float getAmount() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setSatisfy(String satisfy) {
        this.satisfy = satisfy;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setExp(long exp) {
        this.exp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(exp));
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * The order the coupon came with. The home page matches it with what UserSession keeps under
     * "email": the id of the order the member page created last.
     */
    public String getEmail() {
        return orderId;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    /**
     * The end of validity: endTime, else exp, read as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; a
     * membership coupon without either ends day days after createdAt. Unreadable gives the epoch.
     */
    public Date getEndTime() {
        Date end = parseDate(endTime != null ? endTime : exp);
        if (end == null && day > 0 && parseDate(createdAt) != null) {
            end = new Date(parseDate(createdAt).getTime() + day * 24L * 60 * 60 * 1000);
        }
        return end != null ? end : new Date(0);
    }

    public Date getEndDate() {
        return getEndTime();
    }

    /**
     * Unused and not yet past its end.
     */
    public boolean isAvailable() {
        return used == 0 && getEndTime().getTime() > System.currentTimeMillis();
    }

    /**
     * Only an available membership coupon can be sent to others: category 2 (MemberPresenter's
     * list) or source 2 (CouponRepository's coupon list, whose rows CouponAdapter labels "send").
     */
    public boolean isShareable() {
        return (category == 2 || source == 2) && isAvailable();
    }

    private static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public int getDiscountType() {
        return discountType;
    }

    public boolean isUsed() {
        return used != 0;
    }

    public String getSatisfy() {
        return satisfy;
    }

    /**
     * The end of validity as the server sent it.
     */
    public String getEndTimeText() {
        return endTime;
    }

    public int getDay() {
        return day;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoContent() {
        return infoContent;
    }
}
