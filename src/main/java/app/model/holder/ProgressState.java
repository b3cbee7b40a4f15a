/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class ProgressState extends BaseState{
    public ProgressState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
