/*
 * Carries a content string alongside the BaseState flags.
 */
package app.model.holder;

public class ContentHolder extends BaseState {
    public String content;

    /**
     * Leaves content null, unlike the inherited text field, which starts empty.
     */
    public ContentHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public String getContent() {
        return content;
    }

    public ContentHolder(boolean enabled, boolean flagged, String content) {
        super(enabled, flagged);
        this.content = content;
    }
}
