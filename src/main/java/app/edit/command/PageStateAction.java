/*
 * Extends a StyleCommand with a snapshot of one topic's comments, keyed by the topic's id, and
 * swaps that snapshot with the live comments on each undo.
 */
package app.edit.command;

import app.hyperlink.CommentList;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;

public class PageStateAction extends StyleCommand {

    public CommentList savedState;
    public int pageIndex;

    public PageStateAction(Topic topic, String name) {
        super((topic != null) ? topic.getDocument() : null, name);
        if (topic == null) {
            return;
        }
        // When doc is null, savedState stays null, and undo returns false before touching it.
        if (doc == null) {
            return;
        }
        reloadState();

        savedState = new CommentList();

        // Stores the id rather than the topic, and undo looks the node up again by that id.
        pageIndex = topic.getId();
        savedState.copyFrom(topic.getComments());
    }

    @Override
    public boolean undo() {
        if (doc == null) {
            return false;
        }

        // The base undo runs first, then the comment swap; applyChanges supplies the result.
        super.undo();

        DiagramPage page = doc.getDocument();
        if (page != null) {
            Shape groupShape = page.getNodeById(pageIndex);
            Topic shapePtr = null;
            // A missing node, or one without a topic, skips the swap but still runs applyChanges.
            if (groupShape != null) {
                shapePtr = groupShape.asListener();
            }
            if (shapePtr != null) {
                // swap the saved state with the topic's current one
                CommentList list = new CommentList();
                list.copyFrom(shapePtr.getComments());
                shapePtr.getComments().copyFrom(savedState);
                savedState.copyFrom(list);
            }
        }
        return super.applyChanges();
    }
}
