/*
 * Carries a timestamp, dirty flag and label. pinned and hidden start false and are not constructor
 * parameters.
 */
package app.sync.model;

public class TimedEntry {
    public long timestamp;
    public boolean dirty;
    public String label;

    public boolean pinned = false;
    public boolean hidden = false;

    public TimedEntry(long timestamp, boolean dirty, String label) {
        this.timestamp = timestamp;
        this.dirty = dirty;
        this.label = label;
    }
}
