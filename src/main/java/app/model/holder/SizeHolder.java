/*
 * Pairs a width and a height with the BaseState flags; both ints are stored unchecked, so zero or
 * negative sizes pass through.
 */
package app.model.holder;

public class SizeHolder extends BaseState{
    public int width;
    public int height;

    public SizeHolder(boolean enabled, boolean flagged, int width, int height) {
        super(enabled, flagged);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
