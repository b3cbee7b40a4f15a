/*
 * Records one flag value for every diagram shape on the page, whatever the selection. Pictures get
 * 2, text, line and group shapes get 40966, and all other shapes get 40962. 40966 differs from
 * 40962 only by bit 4, the same bit other commands add for those shape kinds.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Shape;

public class MarkAllCommand extends StyleCommand {
    public MarkAllCommand(DiagramPage shapeNode, String str) {
        super(shapeNode, str);
        if (shapeNode == null) {
            return;
        }
        for (int i = 0; i < shapeNode.getChildCount(); i++) {
            Shape childAt = shapeNode.getChild(i);
            DiagramShape shape = childAt != null ? childAt.asDiagramShape() : null;
            if (shape != null) {
                if (shape.isPictureLike()) {
                    addFlagEntry(shape, 2);
                } else if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null) {
                    addFlagEntry(shape, 40966);
                } else {
                    addFlagEntry(shape, 40962);
                }
            }
        }
    }
}
