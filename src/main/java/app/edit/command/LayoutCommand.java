/*
 * Undoable command that captures one topic's note and restores it by id. The constructor copies
 * the topic's note into savedState and remembers the topic id. Undo looks the topic up again,
 * swaps its current note with savedState and refreshes the canvas. Repeated undo calls therefore
 * alternate between the two notes.
 */
package app.edit.command;

import app.hyperlink.NoteItem;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;

public class LayoutCommand extends StyleCommand {
    public int pageIndex;
    public NoteItem savedState;

    public LayoutCommand(Topic topic, String str) {
        super(topic != null ? topic.getDocument() : null, str);
        // A null topic or a topic without a page leaves savedState null and pageIndex 0.
        if (topic == null) {
            return;
        }
        if (this.doc == null) {
            return;
        }
        reloadState();

        this.savedState = new NoteItem(topic.getContext());
        // Only the id is kept. Undo resolves it with getNodeById, and a missing node or a node
        // with a null asListener skips the note swap.
        this.pageIndex = topic.getId();
        this.savedState.copyFrom(topic.getNote());
    }

    @Override
    public boolean undo() {
        Topic topic;

        if (this.doc == null) {
            return false;
        }
        super.undo();
        if (this.doc != null) {
            Shape childAt = this.doc.getNodeById(this.pageIndex);
            if (childAt != null) {
                topic = childAt.asListener();
            } else {
                topic = null;
            }
            if (topic != null) {
                // The current note is copied before being overwritten, so it becomes savedState
                // for the next call.
                NoteItem previous = new NoteItem(topic.getNote().getContext());
                previous.copyFrom(topic.getNote());
                topic.getNote().copyFrom(this.savedState);
                this.savedState = previous;

                if (this.doc.getDocumentModel().getController() != null) {
                    this.doc.getDocumentModel().getController().refreshCanvas();
                }
            }
        }
        return super.applyChanges();
    }
}
