package core.common.app.util;

/**
 * Start and end offsets of a span taken out of an Editable, kept so its parts outside an edited
 * range can be put back.
 */
public class SpanRange {

    public int start;
    public int end;

    public SpanRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** A range that covers at least one character. */
    public boolean isValid() {
        return start < end;
    }
}
