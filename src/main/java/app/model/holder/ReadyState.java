/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class ReadyState extends BaseState{
    public ReadyState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
