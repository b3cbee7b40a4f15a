/*
 * Names three shape kinds as plain enum constants with no data.
 */
package app.sketch.hatch;

public enum ShapeType {
    OST_Path,
    OST_FillPath,
    OST_FillSketch
}
