/*
 * Result type that passes its two flags unchanged to BaseState and adds nothing.
 */
package app.model.holder;

public class UnpublishResponse extends BaseState {
    public UnpublishResponse(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
