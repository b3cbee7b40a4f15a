/*
 * Result type that passes its two flags unchanged to BaseState and adds nothing.
 */
package app.model.holder;

public class EditCommentResult extends BaseState {
    public EditCommentResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
