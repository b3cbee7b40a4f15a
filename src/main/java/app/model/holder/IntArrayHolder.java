/*
 * Pairs an int array with the BaseState flags; getValues returns that same array, so callers can
 * change its elements.
 */
package app.model.holder;

public class IntArrayHolder extends BaseState{
    public int[] values;

    public IntArrayHolder(boolean enabled, boolean flagged, int[] values) {
        super(enabled, flagged);
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }
}
