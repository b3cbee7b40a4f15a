/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class PlainState extends BaseState{
    public PlainState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
