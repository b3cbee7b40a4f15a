/*
 * Gson model of an order from the pay endpoints. PayCommonActivity hands it to
 * PaymentViewModel.pay once the response succeeds with non-null data. Each field reads the JSON
 * key in its SerializedName, and the getters and setters only pass the values through.
 */
package com.melnoro.ednet.retrofit.model.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Order returned by the pay endpoints: the WeChat pay request fields, or the Alipay order string in order.
 */
public class PaymentOrderData implements Serializable {
    /**
     * Kept as sent; nothing here compares it with the channel the user picked.
     */
    @SerializedName("payment")
    public String payment;
    @SerializedName("appid")
    public String appid;
    @SerializedName("partnerid")
    public String partnerid;
    @SerializedName("prepayid")
    public String prepayid;
    @SerializedName("noncestr")
    public String noncestr;
    /**
     * Held as a String, not a number.
     */
    @SerializedName("timestamp")
    public String timestamp;
    /**
     * The JSON key package is a reserved word in Java, hence the field name packageX.
     */
    @SerializedName("package")
    public String packageX;
    @SerializedName("sign")
    public String sign;
    @SerializedName("order")
    public String order;
    /**
     * order_id is a separate key from order, and neither value is derived from the other here.
     */
    @SerializedName("order_id")
    public String orderId;

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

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

    public String getPackageX() {
        return packageX;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
