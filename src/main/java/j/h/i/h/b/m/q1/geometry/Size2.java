/*
 * Mutable pair of float width and height values.
 */
package j.h.i.h.b.m.q1.geometry;

public class Size2 {
    public float width;
    public float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
