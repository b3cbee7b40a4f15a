/*
 * Wraps a fastjson JSONArray with the BaseState flags, storing the array reference as given, null
 * included.
 */
package app.model.holder;

import com.alibaba.fastjson.JSONArray;

public class ArrayHolder extends BaseState{
    public JSONArray array;

    public JSONArray getArray() {
        return array;
    }

    public ArrayHolder(boolean enabled, boolean flagged, JSONArray array) {
        super(enabled, flagged);
        this.array = array;
    }
}
