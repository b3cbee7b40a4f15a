package app.sketch.hatch;

/**
 * One non-horizontal polygon edge for the scanline fill: its y span, the x at the current
 * scanline (starting at its lower end) and the inverse slope dx/dy.
 */
public class EdgeEntry {
    public float yMin;
    public float yMax;
    public float x;
    public float slope;

    public EdgeEntry(float yMin, float yMax, float x, float slope) {
        this.yMin = yMin;
        this.yMax = yMax;
        this.x = x;
        this.slope = slope;
    }
}
