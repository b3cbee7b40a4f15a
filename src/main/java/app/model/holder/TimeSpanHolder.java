/*
 * Holds two long values, start and end, along with a paused flag, a summary and a title alongside
 * the BaseState flags; the four constructors fill different subsets and leave the rest at zero,
 * false or null.
 */
package app.model.holder;

public class TimeSpanHolder extends BaseState{
    public long start;
    public long end;
    public boolean paused;
    public String summary;

    public String title;
    public TimeSpanHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public long getStart() {
        return start;
    }

    /**
     * Only title is set, taken from sampleData.
     */
    public TimeSpanHolder(boolean enabled, boolean flagged, String sampleData) {
        super(enabled, flagged);
        this.title = sampleData;
    }

    /**
     * Start and end stay at zero here.
     */
    public TimeSpanHolder(boolean enabled, boolean flagged, boolean paused, String summary) {
        super(enabled, flagged);
        this.paused = paused;
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Leaves title null, and end is not checked against start.
     */
    public TimeSpanHolder(boolean enabled, boolean flagged, long start, long end, boolean paused, String summary) {
        super(enabled, flagged);
        this.start = start;
        this.end = end;
        this.paused = paused;
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public long getEnd() {
        return end;
    }

    public boolean isPaused() {
        return paused;
    }
}
