/*
 * Wraps a fastjson JSONArray payload with the BaseState flags; getPayload returns the stored
 * reference, which may be null.
 */
package app.model.holder;

import com.alibaba.fastjson.JSONArray;

public class JsonArrayHolder extends BaseState {
    public JSONArray payload;

    public JsonArrayHolder(boolean enabled, boolean flagged, JSONArray payload) {
        super(enabled, flagged);
        this.payload = payload;
    }

    public JSONArray getPayload() {
        return payload;
    }
}
