/*
 * Result with one text value and BaseState's two values. The two-argument constructor leaves the
 * text null.
 */
package app.model.holder;

public class TextResult extends BaseState {
    public String text;

    public String getText() {
        return text;
    }

    public TextResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public TextResult(boolean enabled, boolean flagged, String text) {
        super(enabled, flagged);
        this.text = text;
    }
}
