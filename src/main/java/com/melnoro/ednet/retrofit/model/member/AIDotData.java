package com.melnoro.ednet.retrofit.model.member;

import j.n.d.x.c;

import java.io.Serializable;

/**
 * Counts are primitive ints, so an unassigned count reads as 0 rather than null.
 */
public class AIDotData implements Serializable {

    @c("total")
    public int total;
    @c("balance")
    public int balance;
    @c("gpt_total_nums")
    public int gpt_total_nums;
    @c("gpt_balance_nums")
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
