/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class PendingState extends BaseState{
    public PendingState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
