/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class SeedState extends BaseState{
    public SeedState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
