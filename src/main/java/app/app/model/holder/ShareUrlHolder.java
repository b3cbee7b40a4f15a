package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * The share address of a work. The first flag marks success, the second a transport failure.
 */
public class ShareUrlHolder extends BaseState {
    public String url;

    public ShareUrlHolder(boolean enabled, boolean flagged, String url) {
        super(enabled, flagged);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
