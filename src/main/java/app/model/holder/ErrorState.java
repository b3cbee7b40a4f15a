/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class ErrorState extends BaseState{
    public ErrorState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
