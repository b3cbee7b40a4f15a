/*
 * Holds a float ratio and an int count alongside the BaseState flags.
 */
package app.model.holder;

public class RatioCountHolder extends BaseState{
    public float ratio;
    public int count;

    /**
     * The count is taken from the completed argument.
     */
    public RatioCountHolder(boolean enabled, boolean flagged, float ratio, float shareRatio, String currency, int completed) {
        super(enabled, flagged);
        this.ratio = ratio;
        this.count = completed;
    }

    public float getRatio() {
        return ratio;
    }

    public int getCount() {
        return count;
    }

    /**
     * Leaves ratio at 0.0f and count at zero.
     */
    public RatioCountHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }
}
