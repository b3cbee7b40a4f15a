/*
 * Carries subscription state as public fields with getters and no setters. Every expiry value, and
 * the current time in now, is kept as text, so comparisons between them need parsing by the
 * caller. Only pc_exp_tag is an int and fuser a boolean, both reading 0 or false when absent.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;

public class SubscriptionData implements Serializable {

    public String mobile_exp;

    public String exp;

    public String now;

    public String win_exp;

    public String license;

    public String license_exp;

    /**
     * The boolean getter for this field is named isFuser rather than getFuser.
     */
    public boolean fuser;

    public String online_exp;

    public int pc_exp_tag;

    public String linux_exp;

    public String mac_exp;

    public String getExp() {
        return exp;
    }

    public boolean isFuser() {
        return fuser;
    }

    public String getLicense() {
        return license;
    }

    public String getLicense_exp() {
        return license_exp;
    }

    public String getLinux_exp() {
        return linux_exp;
    }

    public String getMac_exp() {
        return mac_exp;
    }

    public String getMobile_exp() {
        return mobile_exp;
    }

    public String getNow() {
        return now;
    }

    public String getOnline_exp() {
        return online_exp;
    }

    public int getPc_exp_tag() {
        return pc_exp_tag;
    }

    public String getWin_exp() {
        return win_exp;
    }
}
