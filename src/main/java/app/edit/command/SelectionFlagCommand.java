package app.edit.command;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.Shape;

import java.util.Vector;

public class SelectionFlagCommand extends StyleCommand {
    /**
     * An empty vector leaves the document unset. The page is taken from the first shape only.
     */
    public SelectionFlagCommand(Vector<DiagramShape> vector, int i, String str) {
        super(null, str);
        if (vector.size() == 0) {
            return;
        }
        DiagramPage documentModel = vector.firstElement().getDocument();
        if (documentModel == null) {
            return;
        }
        setDoc(documentModel);
        reloadState();
        // Mode 101 flags every child on the page. Picture-like shapes get 2, and other shapes get
        // 2, or 514 (512|2) when selected.
        if (i == 101) {
            for (int i2 = 0; i2 < documentModel.getChildCount(); i2++) {
                Shape childAt = documentModel.getChild(i2);
                DiagramShape shape = childAt != null ? childAt.asDiagramShape() : null;
                if (shape != null) {
                    if (shape.isPictureLike()) {
                        addFlagEntry(shape, 2);
                    } else {
                        int i3 = 2;
                        if (vector.contains(shape)) {
                            i3 = 514;
                            // A selected listener gets 8706, which is 514 plus 8192.
                            if (shape.asListener() != null) {
                                i3 = 8706;
                            }
                        }
                        if (shape.asText() != null || shape.asLine() != null || shape.asGroup() != null) {
                            i3 |= 4;
                        }
                        addFlagEntry(shape, i3);
                    }
                }
            }
            return;
        }
        // Ranges are checked in order: 100 to 430 inclusive, then 500 to 898. Values such as 99,
        // 431 to 499 and 899 and above keep 256.
        int mask = 256;
        if (i >= 100 && i <= 430) {
            mask = 768;
        } else if (i >= 500 && i < 899) {
            mask = 128;
        } else if (i == 9) {
            mask = 4104;
        } else if (i == 10) {
            mask = 131088;
        } else if (i >= 20 && i < 99) {
            mask = 1024;
        }
        for (int i4 = 0; i4 < vector.size(); i4++) {
            addFlagEntry(vector.get(i4), mask);
        }
    }


    /**
     * Image shapes pass the same flags down to their child diagram shapes, recursively.
     */
    @Override
    public void addFlagEntry(DiagramShape topic, int i) {
        super.addFlagEntry(topic, i);
        if (topic.asImage() != null) {
            for (int i2 = 0; i2 < topic.getChildCount(); i2++) {
                DiagramShape shape = topic.getChild(i2).asDiagramShape();
                if (shape != null) {
                    addFlagEntry(shape, i);
                }
            }
        }
    }
}
