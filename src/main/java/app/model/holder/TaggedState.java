/*
 * Adds no fields; the three-argument constructor sets the inherited text, and the two-argument one
 * leaves it empty.
 */
package app.model.holder;

public class TaggedState extends BaseState{
    public TaggedState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public TaggedState(boolean enabled, boolean flagged, String text) {
        super(enabled, flagged, text);
    }
}
