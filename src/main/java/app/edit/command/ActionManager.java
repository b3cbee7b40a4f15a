/*
 * Keeps undo and redo stacks of BaseCommand objects for one scope. Through static members, it also
 * runs a single editing session, shared by all instances, that gathers shape notifications into a
 * ShapeEditCommand. startActionSession or startNamedSession opens the session, and the static
 * notify methods forward events into it while suppressed is false. release then hands a non-empty
 * session to its page's undo manager and closes it. Instance calls move commands between the two
 * stacks, and each call that gets past its early returns posts a BoolPair of canUndo and canRedo
 * on a LiveDataBus channel chosen by scope.
 */
package app.edit.command;

import android.text.TextUtils;
import android.util.SparseArray;

import app.livedata.BoolPair;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;

import java.util.List;
import java.util.Vector;

public class ActionManager {
    /**
     * Maps action type codes to the names used for sessions. Codes without an entry, such as 9 or
     * 17, read back as an empty string.
     */
    public static final SparseArray<String> actionNames;
    /**
     * The open session, shared by every ActionManager. Null means no session is open, and
     * startNamedSession never replaces a non-null one.
     */
    public static ShapeEditCommand docListener;
    /**
     * While true, each notify method drops its event. release and clearListener still act on the
     * session.
     */
    public static boolean suppressed;
    /**
     * The newest command sits at the end. pushUndo keeps the size at getMaxSize by dropping index
     * 0.
     */
    public final Vector<BaseCommand> undoStack = new Vector<>();
    public final Vector<BaseCommand> redoStack = new Vector<>();
    /**
     * May be null. When present, its edit lock blocks undo and redo, and each successful push
     * calls setErrorMode(true) on it.
     */
    public final BackgroundController document;
    /**
     * Scope 1 posts stack state on the document channel; any other value uses the page channel.
     */
    public final int scope;
    public static RainbowCommand pageListener;

    /**
     * The default argument turns unmapped codes into "". startNamedSession rejects that, so
     * startActionSession(doc, 9) opens no session.
     */
    public static String getActionName(int i) {
        return actionNames.get(i, "");
    }

    /**
     * Like every notify method here, this forwards only while a session is open and suppressed is
     * false. Otherwise the event is dropped, not queued.
     */
    public static void notifyAttributeChanged(DiagramShape groupShape) {
        if (docListener != null && !suppressed) {
            docListener.refreshEntry(groupShape);
        }
    }

    public static void notifyShapeAdded(DiagramShape groupShape) {
        if (docListener != null && !suppressed) {
            docListener.deleteShape(groupShape);
        }
    }

    public static void notifyShapesAdded(Vector<DiagramShape> shapeArr) {
        if (docListener != null && !suppressed) {
            docListener.deleteShapes(shapeArr);
        }
    }

    public static void notifyShapeRemoved(DiagramShape groupShape) {
        if (docListener != null && !suppressed) {
            docListener.reparentShape(groupShape);
        }
    }

    public static void notifyShapeDeleted(DiagramShape groupShape) {
        if (docListener != null && !suppressed) {
            // Passes the fixed mask 0xFFFF, whereas notifyShapeChanged lets the caller choose the
            // mask.
            docListener.flagShape(groupShape, 0xFFFF);
        }
    }

    public static void notifyShapeChanged(DiagramShape groupShape, int mask) {
        if (docListener != null && !suppressed) {
            docListener.flagShape(groupShape, mask);
        }
    }

    public static void notifyShapesMoved(Vector<DiagramShape> shapeArr, int mask) {
        if (docListener != null && !suppressed) {
            docListener.flagShapes(shapeArr, mask);
        }
    }

    public static void notifyShapeMoved(DiagramShape groupShape) {
        if (docListener != null && !suppressed) {
            docListener.insertShape(groupShape);
        }
    }

    public static void notifyShapesRemoved(Vector<DiagramShape> shapeArr) {
        if (docListener != null && !suppressed) {
            docListener.insertShapes(shapeArr);
        }
    }

    public static void notifyShapeOrdered(DiagramShape groupShape) {
        if (docListener != null && !suppressed) {
            docListener.detachShape(groupShape);
        }
    }

    /**
     * Commits the session. A non-empty one goes to its page's undo manager with true as pushUndo's
     * second argument. The session is then dropped even if it was empty or had no page.
     */
    public static void release() {
        if (docListener != null && !docListener.isEmpty()) {
            DiagramPage doc = docListener.getDoc();
            if (doc != null) {
                doc.getUndoManager().pushUndo(docListener, true);
            }
        }
        // Runs unconditionally, so a later startNamedSession can open a fresh session.
        docListener = null;
    }

    public static void markDefault() {
        notifyCommandState(2, false);
    }

    public static void notifyCommand(int notifyCommand) {
        if (docListener != null && !suppressed) {
            docListener.flagAllShapes(notifyCommand, false);
        }
    }

    public static void notifyCommandState(int state, boolean enabled) {
        if (docListener != null && !suppressed) {
            docListener.flagAllShapes(state, enabled);
        }
    }

    public static void notifyProgress(int mask, int mask2) {
        if (docListener != null && !suppressed) {
            docListener.flagAllShapesWith(mask, mask2);
        }
    }

    public static void notifyProgressBatch(int mask, Vector<DiagramShape> shapeArr, int mask2) {
        if (docListener != null && !suppressed) {
            docListener.flagAllShapesWith(mask, mask2);
        }
    }

    /**
     * Drops the session without committing it, unlike release, so its collected changes are not
     * pushed to any undo stack here.
     */
    public static void clearListener() {
        if (docListener != null) {
            docListener = null;
        }
    }

    public static void startActionSession(DiagramPage doc, int actionType) {
        // 根据actionType获取action name
        String actionName = ActionManager.getActionName(actionType);
        // An unknown actionType yields an empty name, which makes this call a no-op.
        startNamedSession(doc, actionName);
    }

    public static void startNamedSession(DiagramPage doc, String name) {
        // Nested starts are ignored, so notifications keep going to the first session until
        // release or clearListener runs.
        if (docListener != null) {
            return;
        }
        // A null page or a null or empty name leaves docListener null, so later notifications are
        // discarded.
        if (doc != null && !TextUtils.isEmpty(name)) {
            docListener = new ShapeEditCommand(doc, name);
        }
    }

    static {
        // Codes 11 and 12 share one name, and 0x40 and 0x41 (64 and 65) sit next to 66 and 67.
        // Keys must stay distinct because put overwrites an existing key.
        actionNames = new SparseArray<>();
        actionNames.put(0, "Unknow");
        actionNames.put(1, "Insert Shape");
        actionNames.put(2, "Delete Shape");
        actionNames.put(3, "Cut");
        actionNames.put(4, "Paste");
        actionNames.put(5, "Move Shape");
        actionNames.put(6, "Resize Shape");
        actionNames.put(7, "Line Style");
        actionNames.put(8, "Text Style");
        actionNames.put(10, "Order Shapes");
        actionNames.put(11, "Change Relationship");
        actionNames.put(12, "Change Relationship");
        actionNames.put(13, "Modify Control");
        actionNames.put(14, "Insert Topic");
        actionNames.put(15, "Insert Subtopic");
        actionNames.put(16, "Parent Topic");
        actionNames.put(18, "Insert Callout");
        actionNames.put(19, "Insert Boundary");
        actionNames.put(20, "Change Boundary");
        actionNames.put(21, "Insert Summary");
        actionNames.put(22, "Insert Floating Topic");
        actionNames.put(23, "Move Relationship");
        actionNames.put(24, "Delete Relationship");
        actionNames.put(25, "Add Relationship");
        actionNames.put(26, "Insert Mark");
        actionNames.put(27, "Delete Mark");
        actionNames.put(28, "Insert Picture");
        actionNames.put(29, "Delete Picture");
        actionNames.put(66, "Insert Clipart");
        actionNames.put(67, "Delete Clipart");
        actionNames.put(30, "Toggle");
        actionNames.put(31, "Stop Toggle");
        actionNames.put(32, "Drill");
        actionNames.put(33, "Stop Drill");
        actionNames.put(34, "Change Shape");
        actionNames.put(35, "Replace Text");
        actionNames.put(36, "Replace Mark");
        actionNames.put(37, "Replace Picture");
        actionNames.put(38, "Picture Position");
        actionNames.put(39, "Move Picture");
        actionNames.put(40, "Format Painter");
        actionNames.put(41, "Shape Format");
        actionNames.put(42, "Line Format");
        actionNames.put(43, "Shadow Effect");
        actionNames.put(44, "Text Format");
        actionNames.put(45, "Image Format");
        actionNames.put(46, "Watermark");
        actionNames.put(47, "Page Settings");
        actionNames.put(48, "Page Background");
        actionNames.put(49, "Remove Background");
        actionNames.put(50, "Theme");
        actionNames.put(51, "Theme Effect");
        actionNames.put(52, "Theme Color");
        actionNames.put(53, "Theme Font");
        actionNames.put(54, "Display Level");
        actionNames.put(55, "Line Effect");
        actionNames.put(56, "Rainbow");
        actionNames.put(57, "Thickness");
        actionNames.put(60, "Move In Any");
        actionNames.put(0x40, "Reset Topic Style");
        actionNames.put(0x41, "Page Topic Overlap");
    }

    public ActionManager(BackgroundController md, int scope) {
        document = md;
        this.scope = scope;
    }

    public void redo() {
        redoSteps(1);
    }

    //redo多少次操作
    public void redoSteps(int n) {
        // A locked document makes redo a no-op that posts no stack state.
        if (document != null && document.getEditState().isLocked()) {
            return;
        }
        // Clamps n into 0..redoStack.size(). redoSteps(5) with two entries redoes two, and a
        // negative count redoes none but still posts the state.
        if (n < 0) {
            n = 0;
        }
        if (n > redoStack.size()) {
            n = redoStack.size();
        }
        for (int i = 0; i < n; i++) {
            BaseCommand ac = redoStack.lastElement();
            redoStack.removeElementAt(redoStack.size() - 1);
            // A command whose execute returns false is dropped rather than put back. A successful
            // one goes to undo with clearRedo false, so the remaining redo entries survive.
            if (ac != null && ac.execute()) {
                pushUndo(ac, false);
            }
        }
        BoolPair value = new BoolPair(undoStack.size() > 0, redoStack.size() > 0);
        LiveDataBus.getInstance().getChannel((scope == 1) ? "bus_key_doc_action_manager_change" : "bus_key_doc_page_action_manager_change").post(value);
    }

    public void undo() {
        // If a command throws, the exception is printed and swallowed here. That command was
        // already removed from the undo stack, so it ends up on neither stack.
        try {
            undoTo(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // undo多少次操作
    public void undoTo(Integer integer) {
        undoSteps(integer, true);
    }

    //undo多少次操作
    public void undoSteps(Integer n, boolean addToRedo) {
        if (document != null && document.getEditState().isLocked()) {
            return;
        }
        // Same clamping as redoSteps: undoSteps(4, true) with one entry undoes one. The Integer is
        // unboxed here, so null throws.
        if (n < 0) {
            n = 0;
        }
        if (n > undoStack.size()) {
            n = undoStack.size();
        }
        for (int i = 0; i < n; i++) {
            // The command is removed before its undo runs, so one that returns false leaves both
            // stacks.
            BaseCommand ac = undoStack.get(undoStack.size() - 1);
            undoStack.remove(undoStack.size() - 1);
            if (ac != null && ac.undo() && addToRedo) {
                pushRedo(ac);
            }
        }
        BoolPair value = new BoolPair(undoStack.size() > 0, redoStack.size() > 0);
        LiveDataBus.getInstance().getChannel((scope == 1) ? "bus_key_doc_action_manager_change" : "bus_key_doc_page_action_manager_change").post(value);
    }

    /**
     * Null is ignored and nothing is posted. The redo stack has no size cap, unlike pushUndo.
     */
    public void pushRedo(BaseCommand ac) {
        if (ac != null) {
            redoStack.add(ac);
            if (this.document != null) {
                this.document.setErrorMode(true);
            }
        } else {
            return;
        }
        BoolPair value = new BoolPair(undoStack.size() > 0, redoStack.size() > 0);
        LiveDataBus.getInstance().getChannel((scope == 1) ? "bus_key_doc_action_manager_change" : "bus_key_doc_page_action_manager_change").post(value);
    }

    public void push(BaseCommand ac) {
        pushUndo(ac, true);
    }

    /**
     * push passes true, so the redo history is cleared. redoSteps passes false so that re-executed
     * commands keep the rest of the redo stack.
     */
    public void pushUndo(BaseCommand ac, boolean clearRedo) {
        if (ac != null) {
            if (clearRedo) {
                clearRedo();
            }
            // Read on every push, so a changed undo level takes effect at the next push.
            int max = getMaxSize();//操作栈最大容量
            // Drops the oldest entry before appending. With a max of 3 and entries A, B, C,
            // pushing D leaves B, C, D.
            if (undoStack.size() >= max) {
                undoStack.removeElementAt(0);
            }
            undoStack.add(ac);
            if (this.document != null) {
                this.document.setErrorMode(true);
            }
        } else {
            return;
        }
        BoolPair value = new BoolPair(undoStack.size() > 0, redoStack.size() > 0);
        LiveDataBus.getInstance().getChannel((scope == 1) ? "bus_key_doc_action_manager_change" : "bus_key_doc_page_action_manager_change").post(value);
    }

    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    /**
     * Clears whatever list it is given, then posts the state of both stacks. clearRedo passes
     * redoStack.
     */
    public final void notifyStacksChanged(List<BaseCommand> acList) {
        acList.clear();
        BoolPair value = new BoolPair(undoStack.size() > 0, redoStack.size() > 0);
        LiveDataBus.getInstance().getChannel((scope == 1) ? "bus_key_doc_action_manager_change" : "bus_key_doc_page_action_manager_change").post(value);
    }

    public void clearRedo() {
        notifyStacksChanged(redoStack);
    }

    public int getMaxSize() {
        return BackgroundController.globalSettings().getUndoLevel();
    }
}
