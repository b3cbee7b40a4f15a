/*
 * Carries a headline, a subtitle and a pinned flag alongside the BaseState flags; the
 * five-argument constructor sets all three as given.
 */
package app.model.holder;

public class HeadlineHolder extends BaseState{
    public String headline;

    public String getHeadline() {
        return headline;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String subtitle;
    public boolean pinned;

    public HeadlineHolder(boolean enabled, boolean flagged, String headline, String subtitle, boolean pinned) {
        super(enabled, flagged);
        this.headline = headline;
        this.subtitle = subtitle;
        this.pinned = pinned;
    }

    /**
     * Leaves headline and subtitle null and pinned false.
     */
    public HeadlineHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
