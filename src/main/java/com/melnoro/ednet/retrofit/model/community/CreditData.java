/*
 * Holds a user id and four credit values, each with a getter.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;

public class CreditData implements Serializable {

    public int user_id;
    /**
     * Amount, surplus and used are strings; nothing here does arithmetic on them.
     */
    public String amount;
    public String surplus;
    public String used;
    public String code;

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getSurplus() {
        return surplus;
    }

    public String getUsed() {
        return used;
    }

    public int getUser_id() {
        return user_id;
    }
}
