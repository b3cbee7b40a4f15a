/*
 * Undoable toggle of the page theme's rainbow value together with per-shape text run states. The
 * constructor saves the current rainbow value, and addEntry snapshots shapes into colorEntries.
 * Execute and undo both swap the theme value with the saved one, post the applied value on the doc
 * rainbow change channel, and swap each entry's shape state with the stored one. Each call
 * therefore reverses the previous call.
 */
package app.edit.command;

import app.editor.control.EditorController;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;

import java.util.Vector;

public class RainbowCommand extends BaseCommand {

    public int savedRainbow;
    /**
     * Undo looks up each entry's shape by the entry's start field.
     */
    public final Vector<TextRunState> colorEntries = new Vector<>();

    public RainbowCommand(DiagramPage shapeNode) {
        super(shapeNode, ActionManager.getActionName(56));
        // Without a page, savedRainbow stays 0 and undo returns false.
        if (this.doc == null) {
            return;
        }
        this.savedRainbow = this.doc.getColorTheme().getRainbow();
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
        if (controller == null) {
            return false;
        }

        // The value being applied is the one posted, and the replaced value becomes savedRainbow.
        int tempRainbow = this.doc.getColorTheme().getRainbow();
        this.doc.getColorTheme().setRainbow(this.savedRainbow);
        LiveDataBus.getInstance().getChannel("bus_key_doc_rainbow_change").post(Integer.valueOf(this.savedRainbow));
        this.savedRainbow = tempRainbow;
        for (int i = 0; i < this.colorEntries.size(); i++) {
            DiagramShape lookUpObject = this.doc.getShapeById(this.colorEntries.get(i).start);
            if (lookUpObject != null) {
                // Dirty bounds are extended before and after drawDefault, so both the old and the
                // new extents are covered.
                this.doc.extendDirtyBounds(lookUpObject.getBoundsFor(15));
                // The shape's current state, with the same kind, is saved before the stored entry
                // is applied, and it then replaces that entry. Entries whose shape is missing stay
                // unchanged.
                TextRunState state = new TextRunState();
                state.kind = colorEntries.get(i).kind;
                lookUpObject.saveState(state);
                lookUpObject.drawDefault(this.colorEntries.get(i));
                this.colorEntries.set(i, state);
                this.doc.extendDirtyBounds(lookUpObject.getBoundsFor(15));
            }
        }
        controller.notifyDocEvent(21);

        return true;
    }


    /**
     * A null shape adds nothing; kind is set before saveState fills in the rest.
     */
    public void addEntry(DiagramShape diagramShape, int i) {
        if (diagramShape != null) {
            TextRunState state = new TextRunState();
            state.kind = i;
            diagramShape.saveState(state);
            this.colorEntries.add(state);
        }
    }


}
