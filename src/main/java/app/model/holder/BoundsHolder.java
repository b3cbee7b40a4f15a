/*
 * Carries a rectangle's min and max corner coordinates plus a width and height, alongside the
 * BaseState flags.
 */
package app.model.holder;

public class BoundsHolder extends BaseState{
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Width and height are stored as given and not computed from the corners, so they need not
     * equal maxX - minX or maxY - minY.
     */
    public int width;
    public int height;

    /**
     * Leaves all six ints at zero.
     */
    public BoundsHolder(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    public BoundsHolder(boolean enabled, boolean flagged, int minX, int minY, int maxX, int maxY, int width, int height) {
        super(enabled, flagged);
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.width = width;
        this.height = height;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getWidth() {
        return width;
    }

    public int getMinY() {
        return minY;
    }

    public int getMinX() {
        return minX;
    }
}
