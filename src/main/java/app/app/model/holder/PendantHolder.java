package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * The pendant banner: its image address and the page it opens. The first flag marks success, the second a transport failure.
 */
public class PendantHolder extends BaseState {
    public String imageUrl;
    public String targetUrl;

    public PendantHolder(boolean enabled, boolean flagged, String imageUrl, String targetUrl) {
        super(enabled, flagged);
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
