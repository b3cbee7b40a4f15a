/*
 * Pairs a label string with the BaseState flags; the label is stored as passed, null included.
 */
package app.model.holder;

public class LabelHolder extends BaseState{
    public String label;

    public LabelHolder(boolean enabled, boolean flagged, String label) {
        super(enabled, flagged);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
