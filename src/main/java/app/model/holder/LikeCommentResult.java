/*
 * Result type that passes its two flags unchanged to BaseState and adds nothing.
 */
package app.model.holder;

public class LikeCommentResult extends BaseState {
    public LikeCommentResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
