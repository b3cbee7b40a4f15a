/*
 * Holds a message template in two languages plus a replacement value, and builds a quoted message
 * from the cn template.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;

public class ExchangeCouponData implements Serializable {

    public String en;
    public String cn;
    public String r;

    /**
     * Every "[r]" in cn is replaced by r and the result is wrapped in double quotes; e.g. cn "Got
     * [r] days" with r "7" gives "\"Got 7 days\"". A null cn or a null r throws a
     * NullPointerException.
     */
    public String getCardMsg() {
        String msg;
        msg = "\"" + cn.replace("[r]", r) + "\"";
        return msg;
    }

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getR() {
        return r;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setR(String r) {
        this.r = r;
    }
}
