/*
 * Result holding one text value beside BaseState's enabled and flagged values. The text is set
 * either at construction or later through setText.
 */
package app.model.holder;

public class CodedTextResult extends BaseState {
    public String text;

    /**
     * Leaves text null until setText is called.
     */
    public CodedTextResult(boolean enabled, boolean flagged, int code) {
        super(enabled, flagged);
    }

    public String getText() {
        return text;
    }

    /** Writes this class's text, the one getText reads. */
    @Override
    public void setText(String text) {
        this.text = text;
    }

    public CodedTextResult(boolean enabled, boolean flagged, int code, String text) {
        super(enabled, flagged);
        this.text = text;
    }
}
