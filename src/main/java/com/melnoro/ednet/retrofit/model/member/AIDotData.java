/*
 * Carries four integer counters read through getters; it has no setters, so values arrive by
 * deserialization or by direct writes to the public fields.
 */
package com.melnoro.ednet.retrofit.model.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AIDotData implements Serializable {

    /**
     * The annotations fix the JSON keys, so renaming a field does not change mapping; any key
     * missing from the input leaves its int at 0.
     */
    @SerializedName("total")
    public int total;
    @SerializedName("balance")
    public int balance;
    @SerializedName("gpt_total_nums")
    public int gpt_total_nums;
    @SerializedName("gpt_balance_nums")
    public int gpt_balance_nums;

    public int getBalance() {
        return balance;
    }

    public int getGpt_balance_nums() {
        return gpt_balance_nums;
    }

    public int getGpt_total_nums() {
        return gpt_total_nums;
    }

    public int getTotal() {
        return total;
    }
}
