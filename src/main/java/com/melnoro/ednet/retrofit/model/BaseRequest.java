/*
 * Base for request models that turn themselves into an OkHttp RequestBody.
 */
package com.melnoro.ednet.retrofit.model;

import app.net.client.api.JsonRequestBody;

import java.io.Serializable;

import okhttp3.RequestBody;

public abstract class BaseRequest implements Serializable {
    /**
     * Passes this instance to JsonRequestBody.toJsonBody, so subclasses get body building without
     * overriding anything.
     */
    public RequestBody toRequestBody() {
        return JsonRequestBody.toJsonBody(this);
    }
}
