/*
 * Holds a final description string, set once at construction, alongside the BaseState flags.
 */
package app.model.holder;

public class DescriptionHolder extends BaseState{
    public final String description;

    /**
     * Uses an empty description, so this constructor never leaves it null.
     */
    public DescriptionHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
        this.description = "";
    }

    public String getDescription() {
        return description;
    }

    public DescriptionHolder(boolean enabled, boolean flagged, String description) {
        super(enabled, flagged);
        this.description = description;
    }
}
