/*
 * Holds the values for a signed form upload, read through Gson. The four X-Amz-* fields use the
 * AWS Signature Version 4 parameter names as JSON keys, while the other fields map by their own
 * names. A getter returns each value unchanged.
 */
package com.melnoro.ednet.retrofit.model.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublishPathInfoData implements Serializable {

    public String key;

    public String acl;

    /**
     * Capitalized so that its name alone maps to the JSON key "Policy".
     */
    public String Policy;

    @SerializedName("X-Amz-Date")
    public String date;

    @SerializedName("X-Amz-Algorithm")
    public String algorithm;

    @SerializedName("X-Amz-Credential")
    public String credential;

    @SerializedName("X-Amz-Signature")
    public String signature;

    /**
     * Action, method and enctype share their names with HTML form attributes.
     */
    public String action;

    public String method;

    public String enctype;

    public String uri;

    public String path;

    public String getAcl() {
        return acl;
    }

    public String getAction() {
        return action;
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

    public String getEnctype() {
        return enctype;
    }

    public String getKey() {
        return key;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public String getPolicy() {
        return Policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getUri() {
        return uri;
    }
}
