/*
 * Holds three indices that start at -1; isComplete reports whether all three have been set.
 */
package app.search.settings.v1;

public class IndexTriple {
    public int firstIndex = -1;
    public int secondIndex = -1;
    public int thirdIndex = -1;

    public boolean isComplete() {
        return firstIndex != -1 && secondIndex != -1 && thirdIndex != -1;
    }
}
