/*
 * Builds an undoable style command from a shape selection. It binds to the page of the first
 * shape, snapshots state with reloadState, and then records one flag value per shape through
 * addFlagEntry. For modes 64, 32 and 16, every diagram shape on the page gets an entry, and
 * selected shapes get larger values. For any other mode, only the given shapes get 10262.
 */
package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;

import java.util.Vector;

public class ChildSelectCommand extends StyleCommand {
    @Override
    public boolean undo() {
        return super.undo();
    }

    public ChildSelectCommand(Vector<DiagramShape> vector, int i, String str) {
        super(null, str);
        // An empty vector, or a first shape with no page, leaves the command with no page and no
        // entries.
        if (vector.size() == 0) {
            return;
        }
        DiagramPage documentModel = vector.firstElement().getDocument();
        if (documentModel == null) {
            return;
        }
        setDoc(documentModel);
        reloadState();
        if (i == 64 || i == 32 || i == 16) {
            for (int i2 = 0; i2 < documentModel.getChildCount(); i2++) {
                DiagramShape shape = documentModel.getChild(i2).asDiagramShape();
                if (shape != null) {
                    if (shape.isPictureLike()) {
                        addFlagEntry(shape, 2);
                    } else {
                        // Unselected shapes keep 2. Selected shapes get 2066, and 10258 when
                        // asListener is non-null; 10258 is 2066 plus the 8192 bit.
                        int i3 = 2;
                        if (vector.contains(shape)) {
                            i3 = 2066;
                            if (shape.asListener() != null) {
                                i3 = 10258;
                            }
                        }
                        // Text, line and group shapes add bit 4, so a selected listener that is
                        // also text ends at 10262.
                        if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null) {
                            i3 |= 4;
                        }
                        addFlagEntry(shape, i3);
                    }
                }
            }
            return;
        }
        // 10262 is the same value 10258 with bit 4 added, given to every listed shape whatever its
        // kind.
        for (DiagramShape topic : vector) {
            addFlagEntry(topic, 10262);
        }
    }
}
