/*
 * Builds a style command for a link, or for the child links of a styled shape, bound to the first
 * link's page. If every link is a rect, or a line with no sub-items, only the links get 518.
 * Otherwise every diagram shape on the page gets an entry: links get 518 or 8710, and other shapes
 * get 6 or 2 depending on their kind.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MindShape;

import java.util.Vector;

public class ReplaceCommand extends StyleCommand {
    public ReplaceCommand(DiagramShape diagramShape) {
        super(null, ActionManager.getActionName(34));
        if (diagramShape == null) {
            return;
        }
        Vector<MindShape> relations = new Vector<>();
        if (diagramShape.asEdge() != null) {
            relations.add(diagramShape.asEdge());
        } else if (diagramShape.asStyled() != null) {
            diagramShape.asStyled().collectChildLinks(relations);
        }
        // No link found means no page, no state snapshot and no entries.
        if (relations.size() == 0) {
            return;
        }
        DiagramPage shapeNode = relations.firstElement().getDocument();
        if (shapeNode == null) {
            return;
        }
        setDoc(shapeNode);
        reloadState();

        boolean isSelectLine = false;
        for (int i = 0; i < relations.size(); i++) {
            // A single link that is neither a rect nor a line with zero sub-items is enough to
            // switch to the whole-page pass.
            if (relations.get(i).asRect() == null && (relations.get(i).asLine() == null || relations.get(i).getSubCount() != 0)) {
                isSelectLine = true;
                break;
            }
        }

        if (!isSelectLine) {
            for (int i2 = 0; i2 < relations.size(); i2++) {
                addFlagEntry(relations.get(i2), 518);
            }
            return;
        }
        for (int i4 = 0; i4 < shapeNode.getChildCount(); i4++) {
            DiagramShape shape = shapeNode.getChild(i4).asDiagramShape();
            if (shape != null) {
                if (shape.isPictureLike()) {
                    addFlagEntry(shape, 2);
                } else if (shape.asText() != null || shape.asLine() != null) {
                    if (relations.contains(shape.asEdge())) {
                        addFlagEntry(shape, 518);
                    } else {
                        addFlagEntry(shape, 6);
                    }
                } else if (relations.contains(shape.asEdge())) {
                    // 8710 is 518 plus the 8192 bit. Groups that are not links get 6, and all
                    // remaining shapes get 2.
                    addFlagEntry(shape, 8710);
                } else if (shape.asGroup() != null) {
                    addFlagEntry(shape, 6);
                } else {
                    addFlagEntry(shape, 2);
                }
            }
        }
    }
}
