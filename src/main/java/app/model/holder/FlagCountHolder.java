/*
 * Carries an active flag, a count and a total alongside the BaseState flags.
 */
package app.model.holder;

public class FlagCountHolder extends BaseState{
    public boolean active;
    public int count;
    public int total;

    /**
     * Leaves active false and both ints at zero.
     */
    public FlagCountHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    /**
     * Count and total are taken as given, and count is not checked against total.
     */
    public FlagCountHolder(boolean enabled, boolean flagged, boolean active, int count, int total) {
        super(enabled, flagged);
        this.active = active;
        this.count = count;
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }
}
