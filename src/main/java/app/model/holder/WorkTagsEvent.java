package app.model.holder;

public class WorkTagsEvent extends BaseState {
    /**
     * Carries the two flags passed to BaseState and the upload policy the server hands out before
     * pictures are uploaded: host, access id, expiry, policy, signature and the key prefix of the
     * uploaded files.
     */
    public WorkTagsEvent(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public String title;
    public String summary;
    public int type;
    public String content;
    public String note;
    public String coverUrl;

    public WorkTagsEvent(boolean enabled, boolean flagged, String title, String summary, int type,
                         String content, String note, String coverUrl) {
        super(enabled, flagged);
        this.title = title;
        this.summary = summary;
        this.type = type;
        this.content = content;
        this.note = note;
        this.coverUrl = coverUrl;
    }

    /** The upload host. */
    public String getTitle() {
        return title;
    }

    /** The access id. */
    public String getSummary() {
        return summary;
    }

    /** The expiry of the policy. */
    public int getType() {
        return type;
    }

    /** The policy. */
    public String getContent() {
        return content;
    }

    /** The signature. */
    public String getNote() {
        return note;
    }

    /** The key prefix of the uploaded files. */
    public String getCoverUrl() {
        return coverUrl;
    }
}
