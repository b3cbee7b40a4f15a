/*
 * Pairs an index with start and end values; nothing enforces start ≤ end.
 */
package app.sync.model;

public class Span {
    public int index;
    public long start;
    public long end;

    public Span(int index, long start, long end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
