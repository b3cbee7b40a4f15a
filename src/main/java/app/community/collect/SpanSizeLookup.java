/*
 * Maps an adapter position to the number of grid spans it occupies.
 */
package app.community.collect;

public interface SpanSizeLookup {
    int getSpanSize(int position);
}
