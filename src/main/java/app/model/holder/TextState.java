/*
 * Adds no fields; the three-argument constructor sets the inherited text, and the two-argument one
 * leaves it empty.
 */
package app.model.holder;

public class TextState extends BaseState{
    public TextState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public TextState(boolean enabled, boolean flagged, String text) {
        super(enabled, flagged, text);
    }
}
