/*
 * Adds no fields and hands both flags to BaseState, so text stays empty.
 */
package app.model.holder;

public class MarkerState extends BaseState{
    public MarkerState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
