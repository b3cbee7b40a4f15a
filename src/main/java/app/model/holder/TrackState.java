/*
 * Adds no fields and forwards both flags to BaseState, leaving text empty.
 */
package app.model.holder;

public class TrackState extends BaseState{
    public TrackState(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
