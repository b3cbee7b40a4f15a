/*
 * Builds a style command from a selection, bound to the first selected shape's page. Mode 101
 * records an entry for every diagram shape on the page and marks the selected ones. Any other mode
 * maps to one mask that is given to each selected shape. The addFlagEntry override recurses into
 * the children of any shape whose asImage is non-null, so nested shapes get the same value.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Shape;

import java.util.Vector;

public class SelectionFlagCommand extends StyleCommand {
    public SelectionFlagCommand(Vector<DiagramShape> selection, int mode, String commandName) {
        super(null, commandName);
        // An empty selection, or a first shape with no page, leaves the command with no page and
        // no entries.
        if (selection.size() == 0) {
            return;
        }
        DiagramPage documentModel = selection.firstElement().getDocument();
        if (documentModel == null) {
            return;
        }
        setDoc(documentModel);
        reloadState();
        if (mode == 101) {
            for (int i = 0; i < documentModel.getChildCount(); i++) {
                Shape child = documentModel.getChild(i);
                DiagramShape shape = child != null ? child.asDiagramShape() : null;
                if (shape != null) {
                    if (shape.isPictureLike()) {
                        addFlagEntry(shape, 2);
                    } else {
                        // Selected shapes get 514, which is 512 plus 2, or 8706 when asListener is
                        // non-null. Text, line and group shapes then add 4.
                        int flags = 2;
                        if (selection.contains(shape)) {
                            flags = 514;
                            if (shape.asListener() != null) {
                                flags = 8706;
                            }
                        }
                        if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null) {
                            flags |= 4;
                        }
                        addFlagEntry(shape, flags);
                    }
                }
            }
            return;
        }
        // The ranges are checked in order with 256 as the fallback. Mode 150 gives 768, mode 600
        // gives 128 and mode 50 gives 1024, while modes 450, 99 and 899 keep 256.
        int mask = 256;
        if (mode >= 100 && mode <= 430) {
            mask = 768;
        } else if (mode >= 500 && mode < 899) {
            mask = 128;
        } else if (mode == 9) {
            mask = 4104;
        } else if (mode == 10) {
            mask = 131088;
        } else if (mode >= 20 && mode < 99) {
            mask = 1024;
        }
        for (int i = 0; i < selection.size(); i++) {
            addFlagEntry(selection.get(i), mask);
        }
    }


    /**
     * The entry for an image shape is added before its children's entries, and the recursion
     * reaches nested images at any depth. Children whose asDiagramShape is null are skipped.
     */
    @Override
    public void addFlagEntry(DiagramShape topic, int flags) {
        super.addFlagEntry(topic, flags);
        if (topic.asImage() != null) {
            for (int i = 0; i < topic.getChildCount(); i++) {
                DiagramShape shape = topic.getChild(i).asDiagramShape();
                if (shape != null) {
                    addFlagEntry(shape, flags);
                }
            }
        }
    }
}
