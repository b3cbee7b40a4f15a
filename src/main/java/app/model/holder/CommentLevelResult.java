/*
 * Result type that passes its two flags unchanged to BaseState and adds nothing.
 */
package app.model.holder;

public class CommentLevelResult extends BaseState {
    public CommentLevelResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
