/*
 * Pairs one int count with the BaseState flags; the count is stored unchecked, so negatives pass
 * through.
 */
package app.model.holder;

public class CountHolder extends BaseState{
    public int count;

    public CountHolder(boolean enabled, boolean flagged, int count) {
        super(enabled, flagged);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
