/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class IdleState extends BaseState{
    public IdleState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
