/*
 * Records a flag value for every diagram shape on a page, marking those in the given list.
 * Pictures get 2. Other shapes start at 2, become 18 when listed, and 8210 (18 plus the 8192 bit)
 * when listed with a non-null asListener. Text, line and group shapes also add bit 4.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;

import java.util.List;

public class ListSelectCommand extends StyleCommand {
    public ListSelectCommand(DiagramPage shapeNode, List<DiagramShape> list, String str) {
        super(shapeNode, str);
        // A null page leaves the command with no entries.
        if (shapeNode == null) {
            return;
        }
        for (int i = 0; i < shapeNode.getChildCount(); i++) {
            DiagramShape shape = shapeNode.getChild(i) != null ? shapeNode.getChild(i).asDiagramShape() : null;
            if (shape != null) {
                if (shape.isPictureLike()) {
                    addFlagEntry(shape, 2);
                } else {
                    int i2 = 2;
                    if (list.contains(shape)) {
                        i2 = 18;
                        if (shape.asListener() != null) {
                            i2 = 8210;
                        }
                    }
                    if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null) {
                        i2 |= 4;
                    }
                    addFlagEntry(shape, i2);
                }
            }
        }
    }
}
