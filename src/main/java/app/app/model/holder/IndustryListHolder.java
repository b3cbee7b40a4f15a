package app.app.model.holder;

import app.model.holder.BaseState;
import com.alibaba.fastjson.JSONArray;

/**
 * The industry categories, in display order, each with its lv2 sub-categories. The first flag marks success, the second a transport failure.
 */
public class IndustryListHolder extends BaseState {
    public JSONArray industries;

    public IndustryListHolder(boolean enabled, boolean flagged, JSONArray industries) {
        super(enabled, flagged);
        this.industries = industries;
    }

    public JSONArray getIndustries() {
        return industries;
    }
}
