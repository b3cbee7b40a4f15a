/*
 * Holds six values with getters: host, prefix, id, policy and sign as strings, and exp as a long.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;

public class ReportPicDada implements Serializable {

    public String host;
    public String prefix;
    public String id;
    public String policy;
    public String sign;
    /**
     * Nothing here interprets exp or checks it against the current time.
     */
    public long exp;

    public long getExp() {
        return exp;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getPolicy() {
        return policy;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSign() {
        return sign;
    }
}
