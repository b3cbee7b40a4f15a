/*
 * Undoable command for switching a page's mode, keyed by an action type from 0 to 4. The
 * constructor picks the action name, snapshots the page's color theme, fill style and quick mask,
 * and records flag entries for the page's shapes. Undo swaps those three values with the saved
 * ones, runs restoreState and applyFlagEntries, sends event 12 and finishes with applyChanges.
 * Undo stores the values it replaced, so calling it again reverts the revert.
 */
package app.edit.command;

import app.diagram.theme.Theme;
import app.editor.control.EditorController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.Shape;

public class ModeCommand extends StyleCommand {
    public FillStyle savedStyleSet;
    public int savedZoom;
    public Theme savedConfig;
    public int actionType;

    public ModeCommand(DiagramPage DiagramPage, int i) {
        super(DiagramPage, "");
        // Without a page, the name stays empty, the saved fields stay null, and undo returns
        // false.
        if (this.doc == null || DiagramPage == null) {
            return;
        }
        // Types 2 and 3 share action name 51. Any type outside 1 to 4 falls back to 50.
        if (i == 1) {
            this.name = ActionManager.getActionName(52);
        } else if (i == 4) {
            this.name = ActionManager.getActionName(53);
        } else if (i == 2) {
            this.name = ActionManager.getActionName(51);
        } else if (i == 3) {
            this.name = ActionManager.getActionName(51);
        } else {
            this.name = ActionManager.getActionName(50);
        }
        this.actionType = i;
        this.savedConfig = DiagramPage.getColorTheme().clone();
        this.savedStyleSet = DiagramPage.getFillStyle().clone();
        this.savedZoom = DiagramPage.getStyleSet().getQuickMask();
        // Type 1 gives every diagram shape, pictures included, the value 1920, and it skips the
        // per-kind logic below.
        if (this.actionType == 1) {
            for (int i2 = 0; i2 < DiagramPage.getChildCount(); i2++) {
                Shape childAt = DiagramPage.getChild(i2);
                DiagramShape shape = childAt != null ? childAt.asDiagramShape() : null;
                if (shape != null) {
                    addFlagEntry(shape, 1920);
                }
            }
            return;
        }
        // Types other than 0, 2, 3 and 4 leave defaultStyle at 0. Type 3 yields 2101254, which
        // already contains bit 4.
        int defaultStyle = 0;
        if (this.actionType == 4) {
            defaultStyle = 2066;
        } else if (this.actionType == 2) {
            defaultStyle = 1938;
        } else if (this.actionType == 3) {
            defaultStyle = 2101254;
        } else if (this.actionType == 0) {
            defaultStyle = 2105238;
        }
        for (int i3 = 0; i3 < DiagramPage.getChildCount(); i3++) {
            Shape childAt2 = DiagramPage.getChild(i3);
            DiagramShape shape2 = childAt2 != null ? childAt2.asDiagramShape() : null;
            if (shape2 != null) {
                if (shape2.isPictureLike()) {
                    addFlagEntry(shape2, 2);
                } else {
                    // Shapes with a non-null asListener get the 8192 bit; for example, type 4
                    // turns 2066 into 10258. Text, line and group shapes then also get bit 4.
                    int style = shape2.asListener() != null ? defaultStyle | 8192 : defaultStyle;
                    if (shape2.asText() != null || shape2.asLine() != null || shape2.asGroup() != null) {
                        style |= 4;
                    }
                    addFlagEntry(shape2, style);
                }
            }
        }
    }

    @Override
    public boolean undo() {
        if (this.doc == null) {
            return false;
        }
        EditorController controller = this.doc.getDocumentModel().getController();
        if (this.doc == null || controller == null) {
            return false;
        }
        // The current values are read before the setters run, so they become the saved values for
        // the next call.
        FillStyle fillStyle = this.doc.getFillStyle();
        int zoom = this.doc.getStyleSet().getQuickMask();
        Theme configuration = this.doc.getColorTheme().clone();
        this.doc.setFillStyle(this.savedStyleSet.clone());
        this.doc.getStyleSet().setQuickMask(this.savedZoom);
        this.doc.setColorTheme(this.savedConfig.clone());
        this.savedStyleSet = fillStyle;
        this.savedZoom = zoom;
        this.savedConfig = configuration;
        // The style values are swapped before the view state and flag entries are applied, and
        // event 12 is sent after both.
        restoreState();
        applyFlagEntries();
        controller.notifyDocEvent(12);
        return super.applyChanges();
    }
}
