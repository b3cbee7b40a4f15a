/*
 * Pairs a long timestamp with a synced flag, both public and mutable.
 */
package app.sync.model;

public class TimestampFlag {
    public long timestamp;
    public boolean synced;

    public TimestampFlag(long timestamp, boolean synced) {
        this.timestamp = timestamp;
        this.synced = synced;
    }
}
