package app.app.model.holder;

import app.model.holder.BaseState;

/**
 * Result of a file download, with the address it came from. The first flag marks success, the second a transport failure.
 */
public class DownloadHolder extends BaseState {
    public String url;

    public DownloadHolder(boolean enabled, boolean flagged, String url) {
        super(enabled, flagged);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
