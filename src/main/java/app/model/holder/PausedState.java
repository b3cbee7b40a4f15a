/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class PausedState extends BaseState {
    public PausedState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
