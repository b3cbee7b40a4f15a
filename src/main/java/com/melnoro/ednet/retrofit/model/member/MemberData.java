/*
 * Describes one membership plan as parsed from JSON by Gson: platform, type, ordering, pay
 * channels, texts, month counts, renewal flag, a nested price block and a list of extra gifts.
 * Nested static classes RealpriceData and GiftData carry the price figures and gift entries, and
 * are serializable like the outer class so the whole plan can be passed as a Serializable. Price
 * getters return locale-formatted strings rather than the stored floats. The plan's position is
 * stored shifted by one through its setter.
 */
package com.melnoro.ednet.retrofit.model.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class MemberData implements Serializable {

    @SerializedName("platform")
    public String platform;
    @SerializedName("type")
    public String type;
    @SerializedName("order")
    public int order;
    @SerializedName("pay_channels")
    public List<String> payChannels;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("normal_month")
    public int normalMonth;
    @SerializedName("activity_month")
    public int activityMonth;
    /**
     * The JSON key auto_renewal maps to this boolean, which reads false when the key is absent.
     */
    @SerializedName("auto_renewal")
    public boolean isAutoRenewal;
    @SerializedName("tip")
    public String tip;
    @SerializedName("corner_tip")
    public String cornerTip;
    /**
     * The nested price block; it stays null when the realprice key is missing, so callers must
     * check before calling its getters.
     */
    @SerializedName("realprice")
    public RealpriceData realprice;
    /**
     * The list is filled from the extra_list key, not from a key named after the field.
     */
    @SerializedName("extra_list")
    public List<GiftData> giftList;

    /**
     * Only setVipPosition writes this outside deserialization, and it stores the argument plus
     * one, so the getter returns that shifted value.
     */
    @SerializedName("vip_position")
    private int vipPosition;

    @SerializedName("select")
    public boolean select;

    @SerializedName("sensor_data")
    private Map<String, String> sensorData;

    /**
     * Values are typed as Object, so with Gson JSON numbers arrive as Double and nested objects as
     * maps; callers must cast accordingly.
     */
    @SerializedName("service_params")
    private Map<String, Object> serviceParams;

    public Map<String, String> getSensorData() {
        return sensorData;
    }

    public Map<String, Object> getServiceParams() {
        return serviceParams;
    }

    public int getVipPosition() {
        return vipPosition;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSensorData(Map<String, String> sensorData) {
        this.sensorData = sensorData;
    }

    public void setServiceParams(Map<String, Object> serviceParams) {
        this.serviceParams = serviceParams;
    }

    /**
     * Stores the given index plus one; e.g. passing 0 stores 1. Passing getVipPosition's result
     * back in adds one again.
     */
    public void setVipPosition(int vipPostion) {
        this.vipPosition = vipPostion + 1;
    }

    /**
     * Holds the plan's prices as floats and the unit price as text; the getters below hide the
     * floats behind formatted strings.
     */
    public static class RealpriceData implements Serializable {

        @SerializedName("discount")
        public float discount;
        @SerializedName("unitprice")
        public String unitprice;
        @SerializedName("price")
        public float price;
        @SerializedName("normal_price")
        public float normalPrice;
        @SerializedName("description")
        public String description;

        /**
         * Formats with the default locale's NumberFormat, which groups thousands and keeps at most
         * three fraction digits; e.g. 1234.5f gives "1,234.5" in a US locale, and 0.1f gives
         * "0.1".
         */
        public String getDiscount() {
            NumberFormat nf = NumberFormat.getInstance();
            return nf.format(discount);
        }

        public String getNormalPrice() {
            NumberFormat nf = NumberFormat.getInstance();
            return nf.format(normalPrice);
        }

        public String getPrice() {
            NumberFormat nf = NumberFormat.getInstance();
            return nf.format(price);
        }
    }

    /**
     * One gift entry from the extra_list key; every field is text, including value.
     */
    public static class GiftData implements Serializable {

        @SerializedName("icon_url")
        private String iconUrl;
        @SerializedName("name")
        private String name;
        @SerializedName("desc")
        private String desc;
        @SerializedName("type")
        private String type;
        @SerializedName("value")
        private String value;

        public String getDesc() {
            return desc;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
