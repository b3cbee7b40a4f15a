/*
 * Holds an ordered vector of path commands, empty at creation.
 */
package app.sketch.hatch;

import java.util.Vector;

public class PathCommandList {
    public Vector<PathCommand> commands = new Vector<>();
}
