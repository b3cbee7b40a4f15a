package com.melnoro.ednet.retrofit.model.member;

import j.n.d.x.c;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Only vipPosition, sensorData and serviceParams are private with accessors; the rest are public
 * fields read directly.
 */
public class MemberData implements Serializable {

    @c("platform")
    public String platform;
    @c("type")
    public String type;
    @c("order")
    public int order;
    @c("pay_channels")
    public List<String> payChannels;
    @c("title")
    public String title;
    @c("desc")
    public String desc;
    @c("normal_month")
    public int normalMonth;
    @c("activity_month")
    public int activityMonth;
    @c("auto_renewal")
    public boolean isAutoRenewal;
    @c("tip")
    public String tip;
    @c("corner_tip")
    public String cornerTip;
    @c("realprice")
    public RealpriceData realprice;
    @c("extra_list")
    public List<GiftData> giftList;

    @c("vip_position")
    private int vipPosition;

    @c("select")
    public boolean select;

    @c("sensor_data")
    private Map<String, String> sensorData;

    /**
     * Values are plain Objects, so callers must check each value's type before casting.
     */
    @c("service_params")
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
     * Stores the argument plus one, so the getter never returns what was passed: setVipPosition(0)
     * makes getVipPosition() return 1. Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public void setVipPosition(int vipPostion) {
        this.vipPosition = vipPostion + 1;
    }

    /**
     * Prices are floats except unitprice, which stays a String and is never formatted.
     */
    public static class RealpriceData implements Serializable {

        @c("discount")
        public float discount;
        @c("unitprice")
        public String unitprice;
        @c("price")
        public float price;
        @c("normal_price")
        public float normalPrice;
        @c("description")
        public String description;

        /**
         * Formats with the default locale, so output uses its grouping and decimal signs and at
         * most three fraction digits: 1234.5f gives "1,234.5" in a US locale.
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

    public static class GiftData implements Serializable {

        @c("icon_url")
        private String iconUrl;
        @c("name")
        private String name;
        @c("desc")
        private String desc;
        @c("type")
        private String type;
        @c("value")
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
