/*
 * Plain mutable holder for three float coordinates set at construction.
 */
package app.sketch.hatch;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
