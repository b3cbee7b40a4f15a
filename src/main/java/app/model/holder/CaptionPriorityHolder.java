/*
 * Holds a caption string and an integer priority alongside the BaseState flags.
 */
package app.model.holder;

public class CaptionPriorityHolder extends BaseState{
    public String caption;
    public int priority;

    /**
     * Caption and priority are stored as given, and priority has no range check.
     */
    public CaptionPriorityHolder(boolean enabled, boolean flagged, int index, String caption, int priority) {
        super(enabled, flagged);
        this.caption = caption;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getCaption() {
        return caption;
    }
}
