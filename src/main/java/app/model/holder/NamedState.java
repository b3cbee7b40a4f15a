/*
 * Adds no fields; its constructor hands the two flags to BaseState.
 */
package app.model.holder;

public class NamedState extends BaseState{
    public NamedState(boolean enabled, boolean flagged, String name) {
        super(enabled, flagged);
    }
}
