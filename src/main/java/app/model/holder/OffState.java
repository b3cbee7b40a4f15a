/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class OffState extends BaseState{

    public OffState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
