/*
 * Pairs a public count with an enabled flag, both set by the constructor.
 */
package app.sync.model;

public class IntFlag {
    public int count;
    public boolean enabled;

    public IntFlag(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }
}
