package app.net.client.api;

import app.view.GsonUtils;

import q.a0;
import q.f0;

public class JsonRequestBody {

    /**
     * Serializes with GsonUtils and labels the body as UTF-8 JSON.
     */
    public static <T> f0 toJsonBody(T body) {
        return f0.create(GsonUtils.toJson(body), JSON_MEDIA_TYPE);
    }

    public static final a0 JSON_MEDIA_TYPE = a0.e("application/json; charset=utf-8");
}
