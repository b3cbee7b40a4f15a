/*
 * Plain Gson model. Each public field is filled from the JSON key named in its SerializedName. The
 * getters and setters only read and write those fields; nothing is checked or derived.
 */
package com.melnoro.ednet.retrofit.model.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Order for buying a published work: the WeChat pay request fields and the order number.
 */
public class OrderData implements Serializable {
    /**
     * appid, partnerid, prepayid, noncestr, timestamp, package and sign are all kept as strings
     * exactly as they arrive.
     */
    @SerializedName("appid")
    public String appid;
    @SerializedName("partnerid")
    public String partnerid;
    @SerializedName("prepayid")
    public String prepayid;
    @SerializedName("noncestr")
    public String noncestr;
    /**
     * Held as a String, not a number, so its text is kept as received.
     */
    @SerializedName("timestamp")
    public String timestamp;
    /**
     * The JSON key package is a reserved word in Java, so it maps to the field packageStr.
     */
    @SerializedName("package")
    public String packageStr;
    @SerializedName("sign")
    public String sign;
    /**
     * The order number has its own key and is not built from the pay fields above.
     */
    @SerializedName("order")
    public String order;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public void setPackageStr(String packageStr) {
        this.packageStr = packageStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
