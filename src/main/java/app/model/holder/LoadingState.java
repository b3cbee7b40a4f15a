/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class LoadingState extends BaseState{
    public LoadingState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
