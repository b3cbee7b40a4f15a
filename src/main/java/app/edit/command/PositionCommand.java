/*
 * Abstract base for undoable commands that snapshot and later swap a page's view state and
 * selection. reloadState commits any open edit, records the selected shape ids in pendingIds, and
 * saves scroll offset, position, size, spacing, layout and boundary ids. restoreState swaps the
 * active map's geometry with those saved values. applyChanges swaps the child order with
 * previousItems and reselects shapes by id. Each swap stores the value it replaced, so running the
 * same step twice returns the page to where it began.
 */
package app.edit.command;

import android.graphics.PointF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.editor.control.EditorController;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class PositionCommand extends BaseCommand {
    /**
     * Scroll offset saved from the page; restoreState swaps it with the active map's offset.
     */
    public final PointF savedOrigin = new PointF();
    /**
     * Holds a position rather than a size: saveState fills it from getPosition, and restoreState
     * passes it to setCenter.
     */
    public final PointF savedSize = new PointF();
    /**
     * Width at index 0 and height at index 1.
     */
    public final float[] savedScale = new float[2];
    public final Vector<Integer> selectedIds = new Vector<>();
    /**
     * Ids to select on the next applyChanges, which then replaces the list with the selection
     * current at that time.
     */
    public Vector<Integer> pendingIds = new Vector<>();
    /**
     * Child order to put back. applyChanges uses it only when it is non-empty and matches the
     * current child count.
     */
    public List<Shape> previousItems = new ArrayList<>();
    /**
     * Id of the child shape flagged with 4 in a multi-shape selection, or 0 when a single shape is
     * selected.
     */
    public int anchorId = 0;
    public float savedX;
    public float savedY;
    public int savedLayout;

    public PositionCommand(DiagramPage DiagramPage, String str) {
        super(DiagramPage, str);
        if (this.doc == null) {
            return;
        }
        reloadState();
    }

    /**
     * Appends the id of each boundary shape the page collects and keeps the vector's existing
     * contents.
     */
    public void collectIds(DiagramPage DiagramPage, Vector<Integer> vector) {
        Vector<BoundaryShape> arrayList = new Vector<>();
        DiagramPage.collectBoundaries(arrayList);
        for (int i = 0; i < arrayList.size(); i++) {
            vector.add(arrayList.get(i).getId());
        }
    }

    /**
     * Clears the vector first, so it stays empty when there is no controller or selection. A
     * styled selection adds its non-null child ids and sets anchorId to the last one with flag 4,
     * leaving anchorId unchanged if none has it. Any other selection adds its own id and resets
     * anchorId to 0.
     */
    public void collectSelectionIds(Vector<Integer> vector) {
        vector.clear();
        EditorController controller = this.doc.getDocumentModel().getController();
        if (controller == null) {
            return;
        }
        Shape selectedTopic = controller.getSelectedShape();
        if (selectedTopic == null) {
            return;
        }
        if (selectedTopic.asStyled() != null) {
            MultiTopic styledTopic = selectedTopic.asStyled();
            for (int i = 0; i < styledTopic.getChildShapeCount(); i++) {
                DiagramShape topic = styledTopic.getChildShapes().get(i);
                if (topic != null) {
                    vector.add(topic.getId());
                    if (topic.hasFlag(4)) {
                        this.anchorId = topic.getId();
                    }
                }
            }
            return;
        }
        vector.add(selectedTopic.getId());
        this.anchorId = 0;
    }

    /**
     * Reads from the page passed in, whereas restoreState writes to the controller's active map.
     * The layout is stored as its int code.
     */
    public void saveState(DiagramPage page) {
        this.savedOrigin.set(page.getScrollOffset());
        this.savedSize.set(page.getPosition().toPointF());
        this.savedScale[0] = page.getWidth();
        this.savedScale[1] = page.getHeight();
        this.savedX = page.hSpacing;
        this.savedY = page.vSpacing;
        this.savedLayout = page.getLayoutMode().getLayout();
        collectIds(page, this.selectedIds);
    }

    /**
     * Returns false, changing nothing, when there is no page or controller.
     */
    public boolean applyChanges() {
        if (this.doc == null) {
            return false;
        }
        EditorController controller = this.doc.getDocumentModel().getController();
        if (controller == null) {
            return false;
        }
        // The copy is taken before clearing and becomes previousItems, so the next call swaps the
        // order back.
        Vector vector = new Vector(this.doc.getChildren());
        if (this.previousItems.size() > 0 && vector.size() == this.previousItems.size()) {
            this.doc.getChildren().clear();
            for (int i = 0; i < vector.size(); i++) {
                if (i < this.previousItems.size()) {
                    this.doc.getChildren().add(this.previousItems.get(i));
                } else {
                    this.doc.getChildren().add((Shape) vector.get(i));
                }
            }
            this.previousItems = vector;
        }
        Vector selIds = new Vector<Integer>();
        // anchorId is read before collectSelectionIds, because that call may overwrite it with the
        // current selection's anchor.
        int restoreAnchorId = this.anchorId;
        collectSelectionIds(selIds);

        Vector vector1 = new Vector<DiagramShape>();
        // Ids whose shape is gone or edit-locked are dropped, and the old anchor regains flag 4.
        // For example, pendingIds [7, 9] with shape 9 locked selects only shape 7.
        for (int i2 = 0; i2 < this.pendingIds.size(); i2++) {
            DiagramShape topicById = this.doc.getShapeById(this.pendingIds.get(i2));
            if (topicById != null && !topicById.isEditLocked(false)) {
                vector1.add(topicById);
                if (topicById.getId() == restoreAnchorId) {
                    topicById.addFlags(4, false);
                }
            }
        }
        // The selection captured above becomes pendingIds, so the next call restores it.
        this.pendingIds = selIds;
        controller.setSelection(vector1);
        controller.notifyDocEvent(0);
        controller.refreshCanvas();
        return true;
    }

    /**
     * Does nothing without a page or controller, which leaves pendingIds and the saved values at
     * their defaults.
     */
    public void reloadState() {
        if (this.doc != null && this.doc.getDocumentModel().getController() != null) {
            EditorController controller = this.doc.getDocumentModel().getController();
            if (controller != null && controller.getEditor() != null) {
                controller.getEditor().commitEdit();
            }
            collectSelectionIds(this.pendingIds);
            if (controller != null) {
                saveState(this.doc);
            }
        }
    }

    /**
     * Requires a controller with an active map, since nothing here checks for null.
     */
    public void restoreState() {
        // The current offset and position are captured first because the setters below overwrite
        // them.
        PointF tempPoint = new PointF(this.doc.getDocumentModel().getController().getActiveMap().getScrollOffset());
        PointF posBackup = this.doc.getDocumentModel().getController().getActiveMap().getPosition().toPointF();

        this.doc.getDocumentModel().getController().getActiveMap().setCenter(this.savedSize);
        this.savedSize.set(posBackup);

        //恢复尺寸
        if (Math.abs(this.savedScale[0] - this.doc.getDocumentModel().getController().getActiveMap().getWidth()) > 1.0F
                || Math.abs(this.savedScale[1] - this.doc.getDocumentModel().getController().getActiveMap().getHeight()) > 1.0F) {
            // Size is swapped, and event 13 sent, only when width or height differs by more than
            // 1. A saved width of 800 against a current 800.5 leaves both as they are.
            float[] current = new float[2];
            current[0] = this.doc.getDocumentModel().getController().getActiveMap().getWidth();
            current[1] = this.doc.getDocumentModel().getController().getActiveMap().getHeight();
            this.doc.getDocumentModel().getController().getActiveMap().setSize(this.savedScale);
            this.savedScale[0] = current[0];
            this.savedScale[1] = current[1];
            EditorController controller = this.doc.getDocumentModel().getController();
            if (controller != null) {
                controller.notifyDocEvent(13);
            }
        }

        // The flag is decided before the swap, because afterwards the map holds the saved values.
        // The layout mode is swapped even when spacing is unchanged.
        boolean spacingChanged;

        // 交换 hSpacing
        float oldX = this.doc.getDocumentModel().getController().getActiveMap().hSpacing;
        if (oldX != this.savedX || this.doc.getDocumentModel().getController().getActiveMap().vSpacing != this.savedY) {
            spacingChanged = true;
        } else {
            spacingChanged = false;
        }
        this.doc.getDocumentModel().getController().getActiveMap().hSpacing = this.savedX;
        this.savedX = oldX;
        // 交换 vSpacing
        float oldY = this.doc.getDocumentModel().getController().getActiveMap().vSpacing;
        this.doc.getDocumentModel().getController().getActiveMap().vSpacing = this.savedY;
        this.savedY = oldY;
        // 交换 layoutMode
        LayoutMode layoutMode = this.doc.getDocumentModel().getController().getActiveMap().getLayoutMode();
        // The saved int code is turned back into a LayoutMode, and the replaced mode is stored as
        // its code.
        this.doc.getDocumentModel().getController().getActiveMap().setLayoutMode(LayoutMode.getLayout(this.savedLayout));
        this.savedLayout = layoutMode.getLayout();
        if (spacingChanged && this.doc.getDocumentModel().getController() != null) {
            this.doc.getDocumentModel().getController().notifyDocEvent(12);
        }

        // 交换 scrollOffset
        this.doc.getDocumentModel().getController().getActiveMap().setScrollOffset(this.savedOrigin, true);
        // The scroll offset is applied last, after size, spacing and layout have changed.
        this.savedOrigin.set(tempPoint);
    }

}
