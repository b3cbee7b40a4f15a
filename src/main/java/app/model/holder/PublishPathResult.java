/*
 * Result carrying host, id, exp, policy, sign, path and uri values for a publish path, beside
 * BaseState's enabled and flagged values. It is filled either all at once by the nine-argument
 * constructor, or field by field after the two-argument one. The two-argument constructor leaves
 * the strings null and exp at 0.
 */
package app.model.holder;

public class PublishPathResult extends BaseState {

    public String host;
    public String id;
    /**
     * Held as an int here, while UpdatePublishEvent keeps its exp as a String.
     */
    public int exp;
    public String policy;
    public String sign;
    public String path;
    public String uri;

    public PublishPathResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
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

    public String getUri() {
        return uri;
    }

    /**
     * Labels enabled as success and flagged as hasNetError, and writes every field, quoting the
     * string ones. Since exp has no getter, this is the one method in the class that reads it.
     */
    @Override
    public String toString() {
        return "EDObtainPublishPath{" +
                "success=" + enabled +
                ", hasNetError=" + flagged +
                ", host='" + host + '\'' +
                ", id='" + id + '\'' +
                ", exp=" + exp +
                ", policy='" + policy + '\'' +
                ", sign='" + sign + '\'' +
                ", path='" + path + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }

    public PublishPathResult(boolean enabled, boolean flagged, String host, String id, int exp, String policy, String sign, String path, String uri) {
        super(enabled, flagged);
        this.host = host;
        this.id = id;
        this.exp = exp;
        this.policy = policy;
        this.sign = sign;
        this.path = path;
        this.uri = uri;
    }
}
