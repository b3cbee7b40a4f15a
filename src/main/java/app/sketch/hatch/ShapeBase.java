/*
 * Serves as the superclass of ShapeStyle and holds no fields.
 */
package app.sketch.hatch;

import java.util.Vector;

public class ShapeBase {

    public ShapeBase() {
        new Vector<>();
        new Vector<>();
    }
}
