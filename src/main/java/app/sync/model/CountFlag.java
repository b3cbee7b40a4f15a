/*
 * Pairs a public count with an active flag, both set by the constructor.
 */
package app.sync.model;

public class CountFlag {
    public int count;
    public boolean active;

    public CountFlag(int count, boolean active) {
        this.count = count;
        this.active = active;
    }
}
