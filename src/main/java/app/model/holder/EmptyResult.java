/*
 * Result carrying only the enabled and flagged values that BaseState stores.
 */
package app.model.holder;

public class EmptyResult extends BaseState {
    public EmptyResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
