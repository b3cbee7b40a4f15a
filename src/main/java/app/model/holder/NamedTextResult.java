/*
 * Result holding one text value beside BaseState's enabled and flagged values. The two-argument
 * constructor leaves the text null until setText fills it.
 */
package app.model.holder;

public class NamedTextResult extends BaseState {
    public String text;

    public String getText() {
        return text;
    }

    /** Writes this class's text, the one getText reads. */
    @Override
    public void setText(String text) {
        this.text = text;
    }

    public NamedTextResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public NamedTextResult(boolean enabled, boolean flagged, String text) {
        super(enabled, flagged);
        this.text = text;
    }
}
