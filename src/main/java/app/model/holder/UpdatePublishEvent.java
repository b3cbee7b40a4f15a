/*
 * Result carrying host, svgId, exp, policy, sign, path and uri values beside BaseState's enabled
 * and flagged values. Here exp is held as a String, and every value comes from the single
 * constructor.
 */
package app.model.holder;

public class UpdatePublishEvent extends BaseState {
    public String host;
    public String svgId;
    public String exp;
    public String policy;
    public String sign;
    public String path;
    public String uri;

    public UpdatePublishEvent(boolean enabled, boolean flagged, String host, String svgId, String exp, String policy, String sign, String path, String uri) {
        super(enabled, flagged);
        this.host = host;
        this.svgId = svgId;
        this.exp = exp;
        this.policy = policy;
        this.sign = sign;
        this.path = path;
        this.uri = uri;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSign() {
        return sign;
    }

    public String getSvgId() {
        return svgId;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Uses the same success and hasNetError labels for enabled and flagged as PublishPathResult,
     * and quotes exp because it is a String here. Since exp has no getter, this is the only method
     * in the class that reads it.
     */
    @Override
    public String toString() {
        return "EDUpdatePublishEvent{" +
                "success=" + enabled +
                ", hasNetError=" + flagged +
                ", host='" + host + '\'' +
                ", svgId='" + svgId + '\'' +
                ", exp='" + exp + '\'' +
                ", policy='" + policy + '\'' +
                ", sign='" + sign + '\'' +
                ", path='" + path + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
