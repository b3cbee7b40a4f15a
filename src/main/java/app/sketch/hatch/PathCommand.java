/*
 * Pairs one operation type with its points; the no-argument form is a move with an empty list.
 */
package app.sketch.hatch;

import android.graphics.PointF;

import java.util.Vector;

public class PathCommand {
    public PathOpType type;
    public Vector<PointF> points;

    public PathCommand() {
        this.type = PathOpType.OT_Move;
        this.points = new Vector<>(1);
    }

    public PathCommand(PathOpType opType, Vector<PointF> vector) {
        this.type = opType;
        this.points = vector;
    }
}
