package app.app.model.holder;

import app.model.holder.BaseState;
import com.alibaba.fastjson.JSONArray;

/**
 * Search keywords, blank entries removed. The first flag marks success, the second a transport failure.
 */
public class KeywordsHolder extends BaseState {
    public JSONArray keywords;

    public KeywordsHolder(boolean enabled, boolean flagged, JSONArray keywords) {
        super(enabled, flagged);
        this.keywords = keywords;
    }

    public JSONArray getKeywords() {
        return keywords;
    }
}
