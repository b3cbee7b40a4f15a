/*
 * Mutable width, height and title record; ints start 0, title null.
 */
package app.livedata;

public class LabeledSize {
    public int width, height;
    public String title;
}
