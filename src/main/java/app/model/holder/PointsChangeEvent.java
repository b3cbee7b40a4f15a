package app.model.holder;

/**
 * The upload policy for the feedback pictures: the storage host, the object id, the expiry, the
 * policy, its signature and the key prefix. The getters are named as FeedbackActivity reads them,
 * in the order publishPost takes them.
 */
public class PointsChangeEvent extends BaseState {
    public String host;
    public String id;
    public int expire;
    public String policy;
    public String signature;
    public String prefix;

    public PointsChangeEvent(boolean enabled, boolean flagged, String host, String id, int expire, String policy, String signature, String prefix) {
        super(enabled, flagged);
        this.host = host;
        this.id = id;
        this.expire = expire;
        this.policy = policy;
        this.signature = signature;
        this.prefix = prefix;
    }

    /** The host. */
    public String getTitle() {
        return host;
    }

    /** The expiry. */
    public int getType() {
        return expire;
    }

    /** The object id. */
    public String getContentText() {
        return id;
    }

    /** The policy. */
    public String getLink() {
        return policy;
    }

    /** The signature. */
    public String getCoverUrl() {
        return signature;
    }

    /** The key prefix. */
    public String getTag() {
        return prefix;
    }
}
