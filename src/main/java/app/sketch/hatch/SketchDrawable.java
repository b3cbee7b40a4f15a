package app.sketch.hatch;

/**
 * A generated sketch shape: the path commands that draw it.
 */
public class SketchDrawable {
    public PathCommandList paths = new PathCommandList();
}
