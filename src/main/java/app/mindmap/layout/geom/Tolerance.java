package app.mindmap.layout.geom;

/**
 * Tolerances of the shape geometry.
 */
public final class Tolerance {
    /** A width or height below this counts as no extent at all. */
    public static final float MIN_EXTENT = 0.001f;

    private Tolerance() {
    }
}
