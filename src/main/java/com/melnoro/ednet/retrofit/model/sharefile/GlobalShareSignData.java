/*
 * Holds the fields of a signed form upload: target action, method and enctype, the
 * X-Amz-Algorithm, X-Amz-Credential, X-Amz-Date and X-Amz-Signature form values, an acl, a Policy
 * and an object key, plus uri and path. Only the X-Amz-* fields and Policy are renamed through
 * SerializedName; every other field binds by its own name.
 */
package com.melnoro.ednet.retrofit.model.sharefile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GlobalShareSignData implements Serializable {
    public String action;
    public String method;
    @SerializedName("X-Amz-Algorithm")
    public String algorithm;
    @SerializedName("X-Amz-Credential")
    public String credential;
    @SerializedName("X-Amz-Date")
    public String date;
    public String acl;
    @SerializedName("Policy")
    public String policy;
    public String key;
    /**
     * The sign field is filled from the X-Amz-Signature key, not from a key named sign.
     */
    @SerializedName("X-Amz-Signature")
    public String sign;
    public String uri;
    public String path;
    public String enctype;

    public String getAction() {
        return action;
    }

    public String getMethod() {
        return method;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getCredential() {
        return credential;
    }

    public String getDate() {
        return date;
    }

    public String getAcl() {
        return acl;
    }

    public String getPolicy() {
        return policy;
    }

    public String getKey() {
        return key;
    }

    public String getSign() {
        return sign;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getEnctype() {
        return enctype;
    }
}
