/*
 * Passes both flags to BaseState and adds no fields, so text stays empty.
 */
package app.model.holder;

public class BlankState extends BaseState{
    public BlankState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
