/*
 * Wraps a path command list that starts empty.
 */
package app.sketch.hatch;

import java.util.Vector;

public class PathData {

    public PathCommandList paths;

    public PathData() {
        this.paths = new PathCommandList();
        new Vector<>();
    }

}
