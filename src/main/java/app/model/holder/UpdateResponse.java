/*
 * Result type that passes its two flags unchanged to BaseState and adds nothing.
 */
package app.model.holder;

public class UpdateResponse extends BaseState {
    public UpdateResponse(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
