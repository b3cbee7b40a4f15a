/*
 * Mutable holder that pairs a target shape with an origin and an extent, all zero or null until
 * set.
 */
package app.edit.command;

import app.mindmap.layout.DiagramShape;

public class ElementState {

    public int originX = 0;
    public int originY = 0;
    public DiagramShape target = null;
    public int extentX = 0;
    public int extentY = 0;

    public ElementState() {
    }
}
