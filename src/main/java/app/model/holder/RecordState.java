/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class RecordState extends BaseState{
    public RecordState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
