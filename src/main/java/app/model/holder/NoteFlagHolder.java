/*
 * Holds an active flag and a note string alongside the BaseState flags.
 */
package app.model.holder;

public class NoteFlagHolder extends BaseState{
    public boolean active;
    public String note;

    /**
     * Leaves active false and note null.
     */
    public NoteFlagHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public String getNote() {
        return note;
    }

    public NoteFlagHolder(boolean enabled, boolean flagged, long startTime, long endTime, boolean active, String note) {
        super(enabled, flagged);
        this.active = active;
        this.note = note;
    }

    public boolean isActive() {
        return active;
    }
}
