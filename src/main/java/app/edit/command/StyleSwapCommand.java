/*
 * Undoable toggle of a page's fill style and quick mask. The constructor stores the current values
 * and falls back to action name 48 when no name was given. Execute and undo both swap the page's
 * values with the stored ones and send event 12, so each call reverses the previous one.
 */
package app.edit.command;

import android.text.TextUtils;

import app.editor.control.EditorController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.FillStyle;

public class StyleSwapCommand extends BaseCommand {
    public FillStyle savedStyle;
    public int savedZoom;

    public StyleSwapCommand(DiagramPage documentModel, String str) {
        super(documentModel, str);
        // Without a page, savedStyle stays null and undo returns false.
        if (this.doc == null) {
            return;
        }
        if (TextUtils.isEmpty(this.name)) {
            this.name = ActionManager.getActionName(48);
        }
        savedStyle = this.doc.getFillStyle().clone();
        savedZoom = this.doc.getStyleSet().getQuickMask();
    }

    @Override
    public boolean execute() {
        return undo();
    }

    @Override
    public boolean undo() {
        if (this.doc == null) {
            return false;
        }
        EditorController controller = this.doc.getDocumentModel().getController();
        // Without a controller nothing changes and false is returned.
        if (controller == null) {
            return false;
        }

        // The current values are captured before the setters run, so they become the stored ones
        // after the swap.
        FillStyle clone = this.doc.getFillStyle().clone();

        int zoom = this.doc.getStyleSet().getQuickMask();
        this.doc.setFillStyle(savedStyle);
        this.doc.getStyleSet().setQuickMask(savedZoom);
        savedStyle = clone;
        savedZoom = zoom;
        controller.notifyDocEvent(12);
        return true;
    }
}
