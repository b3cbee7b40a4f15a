/*
 * Carries one membership offer between screens as a Parcelable: the parcel constructor reads the
 * thirteen fields in the same order writeToParcel writes them, and CREATOR is how Android rebuilds
 * it. Getters return the prices as numbers or, through priceText, as display text. Several extra
 * names (getPrice, getDiscount, getDiscountPrice, setRealPrice) reach the same two prices.
 */
package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One membership offer of the member page: its months and normal price, the activity months and
 * price that replace them while the offer runs, the price per month, and the texts shown with it.
 */
public class EDActivities implements Parcelable {

    public int order; // 排序
    public int type; // 会员类型
    public String title; // 标题
    public float normalPrice; // 原价
    public int normalMonth; // 原月数
    public float activityPrice; // 活动价
    public int activityMonth; // 活动月数
    public float unitPrice; // 单月价
    public String description;
    public String descriptionColor;
    public String showPrice;
    public String activityCode; // 活动码
    public int discountType;

    public EDActivities() {
    }

    /**
     * The read order must match writeToParcel exactly. A Parcel keeps no field names, so a field
     * moved in one and not the other shifts every value after it.
     */
    protected EDActivities(Parcel in) {
        order = in.readInt();
        type = in.readInt();
        title = in.readString();
        normalPrice = in.readFloat();
        normalMonth = in.readInt();
        activityPrice = in.readFloat();
        activityMonth = in.readInt();
        unitPrice = in.readFloat();
        description = in.readString();
        descriptionColor = in.readString();
        showPrice = in.readString();
        activityCode = in.readString();
        discountType = in.readInt();
    }

    /**
     * Android looks up this public static field by name to turn a parcel back into an object or to
     * make an array of them.
     */
    public static final Creator<EDActivities> CREATOR = new Creator<EDActivities>() {
        @Override
        public EDActivities createFromParcel(Parcel in) {
            return new EDActivities(in);
        }

        @Override
        public EDActivities[] newArray(int size) {
            return new EDActivities[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeFloat(normalPrice);
        dest.writeInt(normalMonth);
        dest.writeFloat(activityPrice);
        dest.writeInt(activityMonth);
        dest.writeFloat(unitPrice);
        dest.writeString(description);
        dest.writeString(descriptionColor);
        dest.writeString(showPrice);
        dest.writeString(activityCode);
        // Written last, so it must also be read last in the parcel constructor.
        dest.writeInt(discountType);
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(float normalPrice) {
        this.normalPrice = normalPrice;
    }

    public String getNormalPriceText() {
        return priceText(normalPrice);
    }

    /**
     * Another name for the normal price's text, not the activity price.
     */
    public String getPrice() {
        return getNormalPriceText();
    }

    public int getNormalMonth() {
        return normalMonth;
    }

    public void setNormalMonth(int normalMonth) {
        this.normalMonth = normalMonth;
    }

    public float getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(float activityPrice) {
        this.activityPrice = activityPrice;
    }

    /**
     * The price actually paid while the offer runs.
     */
    public void setRealPrice(int realPrice) {
        // Stored in activityPrice, so a whole value such as 58 comes back from
        // getActivityPriceText as 58.
        this.activityPrice = realPrice;
    }

    public String getActivityPriceText() {
        return priceText(activityPrice);
    }

    /**
     * Returns the activity price itself, not its difference from the normal price.
     */
    public float getDiscount() {
        return activityPrice;
    }

    public String getDiscountPrice() {
        return getActivityPriceText();
    }

    public int getActivityMonth() {
        return activityMonth;
    }

    public void setActivityMonth(int activityMonth) {
        this.activityMonth = activityMonth;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Price per month, formatted by the same rule as the other prices.
     */
    public String getUnitPriceText() {
        return priceText(unitPrice);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(String descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * Set only through the public field or the parcel.
     */
    public String getActivityCode() {
        return activityCode;
    }

    public int getDiscountType() {
        return discountType;
    }

    /**
     * A whole price without its decimals (68.0 gives "68"), any other as it is (12.5 gives "12.5").
     */
    private static String priceText(float price) {
        // Compares the price with its int truncation, and the two are equal only when there is no
        // fractional part.
        return price == (int) price ? String.valueOf((int) price) : String.valueOf(price);
    }
}
