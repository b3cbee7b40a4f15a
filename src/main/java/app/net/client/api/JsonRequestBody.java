/*
 * Wraps any object as an application/json UTF-8 request body, serialized with GsonUtils.
 */
package app.net.client.api;

import app.view.GsonUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequestBody {

    public static <T> RequestBody toJsonBody(T body) {
        return RequestBody.create(GsonUtils.toJson(body), JSON_MEDIA_TYPE);
    }

    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
}
