package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * The signed upload policy: host, access id, expiry, policy, signature and key prefix. The first flag marks success, the second a transport failure.
 */
public class UploadPolicyHolder extends BaseState {
    public String host;
    public String id;
    public int exp;
    public String policy;
    public String sign;
    public String prefix;

    public UploadPolicyHolder(boolean enabled, boolean flagged, String host, String id, int exp, String policy, String sign, String prefix) {
        super(enabled, flagged);
        this.host = host;
        this.id = id;
        this.exp = exp;
        this.policy = policy;
        this.sign = sign;
        this.prefix = prefix;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public int getExp() {
        return exp;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSign() {
        return sign;
    }

    public String getPrefix() {
        return prefix;
    }
}
