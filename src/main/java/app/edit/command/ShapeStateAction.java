/*
 * Extends a StyleCommand with a snapshot of one topic's attachments, keyed by the topic's id, and
 * swaps that snapshot with the live attachments on each undo.
 */
package app.edit.command;

import app.hyperlink.AttachmentList;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;

public class ShapeStateAction extends StyleCommand {
    public AttachmentList savedState;
    public int pageIndex;

    public ShapeStateAction(Topic topic, String name) {
        super((topic != null) ? topic.getDocument() : null, name);
        if (topic == null) {
            return;
        }
        // A topic without a document leaves savedState null.
        if (topic.getDocument() == null) {
            return;
        }
        reloadState();

        savedState = new AttachmentList();

        // Stores the id rather than the topic, and undo finds the node again by that id.
        pageIndex = topic.getId();
        savedState.copyFrom(topic.getAttachments());
    }

    @Override
    public boolean undo() {
        if (doc == null) {
            return false;
        }

        super.undo();

        DiagramPage page = doc;
        if (page != null) {
            // The lookup runs on doc itself, and a missing node or one without a topic skips the
            // swap but still runs applyChanges.
            Shape groupShape = page.getNodeById(pageIndex);
            Topic shapePtr = null;
            if (groupShape != null) {
                shapePtr = groupShape.asListener();
            }
            if (shapePtr != null) {
                // swap the saved state with the topic's current one
                AttachmentList ls = new AttachmentList();
                ls.copyFrom(shapePtr.getAttachments());
                shapePtr.getAttachments().copyFrom(savedState);
                savedState.copyFrom(ls);
            }
        }
        return super.applyChanges();
    }
}
