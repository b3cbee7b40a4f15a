/*
 * Gives every position a span size of two, whatever the position.
 */
package app.community.collect;

public class TwoSpanSizeLookup implements SpanSizeLookup {
    @Override
    public int getSpanSize(int position) {
        return 2;
    }
}
