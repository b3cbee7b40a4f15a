/*
 * Holds one AI-point recharge option: a display price, a store price, a numeric type and a point
 * count, all private with plain getters and setters. The store SKU is not stored but derived from
 * the type on each call.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;

public class RechargeAIData implements Serializable {

    private String price;
    private String skuPrice;
    private int type;
    private int points;

    public int getPoints() {
        return points;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Prefixes the type number with "ai"; e.g. type 3 gives "ai3", and an unset type gives "ai0".
     */
    public String getSku() {
        return "ai" + this.type;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public int getType() {
        return type;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSkuPrice(String skuPrice) {
        this.skuPrice = skuPrice;
    }

    public void setType(int type) {
        this.type = type;
    }
}
