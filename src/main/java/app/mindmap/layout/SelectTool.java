package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import doc.editor.page.PageUtils;
import app.sector.geom.GeometryUtil;
import app.sector.geom.PathGeometry;
import app.sector.geom.PathSegment;
import app.sector.geom.ScreenScale;
import app.sector.geom.AngleMath;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import j.h.c.h.layout.ShapeState;
import app.edit.command.ActionManager;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Tool that picks, selects, and manipulates existing objects on a page.
 */
public class SelectTool {

    /**
     * This flag is static, so every SelectTool shares it. When it is true, or when the tool's own
     * locked flag is set, drawObjectOutline and writeObjectOutlineSvg draw the topic outline green
     * and dashed instead of in the accent colour.
     */
    public static boolean dashMode;
    /**
     * Localized type names. Only loadLabels fills this list, at fixed positions 0 to 16. labelFor
     * reads positions 1 to 5, 7 and 8, so loadLabels has to run before labelFor; otherwise
     * Vector.get throws ArrayIndexOutOfBoundsException.
     */
    public static final Vector<String> typeNames = new Vector<>();
    /**
     * Hit codes in a fixed order, filled once by the static block. codeAt and indexOfCode convert
     * between a position in this list and the code stored there. validCode accepts the same codes,
     * written out as ranges, apart from 0.
     */
    public static final List<Integer> typeCodes = new ArrayList<>();

    /**
     * The current selection, or null; a multi-selection is held as one MultiTopic. select keeps
     * this field in step with shape flag 1, the handles and the editor's current shape.
     * clearSelected only nulls the field.
     */
    public DiagramShape selected;
    /**
     * Set from outside through setAnchor. When it is a connector (asRect not null), onTouchUp
     * treats the gesture as the end of a new relationship. The sector branches of the connection
     * highlight also read the topic this shape belongs to.
     */
    public DiagramShape anchor;
    public ConnectorShape cachedRoot;
    /**
     * An object being edited. While it is set, updateBoxHandles places the box handles around it
     * instead of around selected, and in states 3 and 9 drawHandles styles the handles from it.
     * commitEdit clears it and returns the tool to idle.
     */
    public DiagramShape pendingObject;
    /**
     * The shape found by onTouchDown. onTouchUp selects it, onLongPressStart starts dragging it,
     * and buildSvg writes its hover outline.
     */
    public DiagramShape hoverShape;
    /**
     * The last gesture action: activate sets it to 1, while onLongPressStart and handlePointer
     * store the action they are given.
     */
    public int stateCode;
    /**
     * True while the begin and end handles of a line are shown. updateLineHandles sets it on a
     * refresh and resetHandles clears it. It is checked before those two handles are moved, drawn
     * or written to SVG.
     */
    public boolean handlesShown;
    /**
     * True while the eight box handles are shown. updateBoxHandles sets it on a refresh and
     * resetHandles clears it, so a call without refresh after a reset leaves the box handles
     * hidden and where they were.
     */
    public boolean pointsShown;
    public int sizeLevel;
    /**
     * When true, the topic outline is drawn green and dashed, and hitTest grows each topic's edge
     * zone by a further 12 units on every side.
     */
    public boolean locked;
    /**
     * Chooses which edge of a boundary's bounds a drag moves: 30 the top, 31 the bottom, 32 the
     * left and 33 the right, as computeGroupBounds shows. The frame, outline and grip drawing
     * branch on the same values. Any other value moves no edge.
     */
    public int layoutKind;
    /**
     * Control-point icons of a curved connector, in page coordinates. updateCurvePoints adds index
     * 0 for the first control point and index 1 for the second. drawHandles joins index 0 to the
     * connector's begin point and index 1 to its end point, and hitTest codes them by position.
     */
    public final Vector<ShapeIcon> curvePoints;
    /**
     * Ten icons made in the constructor. Only positions 0 to 7 are placed, shown, drawn and
     * hit-tested by the methods here, clockwise from the top-left corner: 0 top-left, 1 top
     * middle, 2 top-right, 3 right middle, 4 bottom-right, 5 bottom middle, 6 bottom-left, 7 left
     * middle.
     */
    public final ShapeIcon[] cornerHandles;
    /**
     * Handle on a line's begin point; updateLineHandles moves it there and hitTest reports it with
     * code 40.
     */
    public final ShapeIcon startHandle;
    /**
     * Handle on a line's end point; updateLineHandles moves it there and hitTest reports it with
     * code 41.
     */
    public final ShapeIcon endHandle;
    public final PointF anchorA;
    public final PointF anchorB;
    /**
     * The last touch point, in page units. onTouchDown sets it. handlePointer moves the selection
     * by the distance from it and then advances it. computeGroupBounds uses its x or y as the
     * dragged edge when host.isLayoutAnyFor(reference) is true.
     */
    public final PointF origin;
    /**
     * The topic and edge zone of the last topic zone hitTest matched. The RectF stored here is the
     * same object held in hitTargets, not a copy.
     */
    public final Pair2<Topic, RectF> hitCache;
    /**
     * Right-edge zones of unrotated topics. buildHitTargets rebuilds the list, and hitTest calls
     * it whenever the number of eligible topics differs from this list's size.
     */
    public final List<Pair2<Topic, RectF>> hitTargets;
    /**
     * The boundary whose edge hitTest last caught, with its summary bounds at that moment.
     * computeGroupBounds starts from these bounds. drawSelectionFrame and writeSelectionSvg return
     * at once while the first element is null.
     */
    public final Pair2<DiagramShape, RectF> selectionBounds;
    /**
     * An optional prepared highlight. While isValid() is true, drawConnectionHighlight fills its
     * bounds instead of the renderer's drop box, strokes its item path as the guide line, and then
     * resets it.
     */
    public ShapeState curveTool;
    /**
     * The page this tool works on. Methods that need it return early, or return empty results,
     * when it is null.
     */
    public DiagramPage host;
    /**
     * When true, isEditable reports true whatever the state; setCurrentMode sets it.
     */
    public boolean alwaysEditable;
    /**
     * Tool state. 1 is idle (activate). 13 to 15 count as edit states, in which handlePointer
     * drags the selection and onTouchUp skips the tap selection. 11 makes isEditable true. 3 and 9
     * change the box handle style. 8, together with layoutKind 30 to 33, draws a boundary edge
     * being dragged.
     */
    public int toolState;
    public int pendingCode;

    static {
        // The order matters. hitTest codes curve point i as codeAt(indexOfCode(100) + i). Code 100
        // sits at position 20, so point 0 gets codeAt(20) = 100, and point 1 gets codeAt(21) =
        // 599; position 21 passes codeAt's contains check only because 21 is itself one of the
        // codes. Inserting any code before 100 changes both results.
        typeCodes.add(0);
        typeCodes.add(10);
        typeCodes.add(11);
        typeCodes.add(12);
        typeCodes.add(13);
        typeCodes.add(14);
        typeCodes.add(15);
        typeCodes.add(16);
        typeCodes.add(17);
        typeCodes.add(18);
        typeCodes.add(19);
        typeCodes.add(20);
        typeCodes.add(21);
        typeCodes.add(22);
        typeCodes.add(30);
        typeCodes.add(31);
        typeCodes.add(32);
        typeCodes.add(33);
        typeCodes.add(40);
        typeCodes.add(41);
        typeCodes.add(100);
        typeCodes.add(599);
        typeCodes.add(10000);
    }

    /**
     * Builds every handle object once. Later code only moves and flags them, so references stored
     * elsewhere, such as a HitResult target, keep pointing at live icons. The tool starts in state
     * 1 with nothing selected and not always editable.
     */
    public SelectTool(DiagramPage page) {
        layoutKind = 0;
        curvePoints = new Vector<>();
        cornerHandles = new ShapeIcon[10];
        startHandle = new ShapeIcon();
        endHandle = new ShapeIcon();
        anchorA = new PointF();
        anchorB = new PointF();
        origin = new PointF();
        hitCache = new Pair2<>();
        hitTargets = new ArrayList<>();
        selectionBounds = new Pair2<>();
        curveTool = new ShapeState();

        host = page;
        alwaysEditable = false;
        toolState = 1;
        pendingCode = 0;
        // All ten corner icons take shape 11 first. Positions 8 and 9 are then given shapes 1 and
        // 2. The start handle shares shape 11 and the end handle takes 12.
        for (int i = 0; i < 10; i++) {
            cornerHandles[i] = new ShapeIcon();
            cornerHandles[i].setShape(11);
        }
        cornerHandles[8].setShape(1);
        cornerHandles[9].setShape(2);
        startHandle.setShape(11);
        endHandle.setShape(12);
        // Starts with every handle hidden and no curve points, the same state select produces
        // before it rebuilds the handles.
        resetHandles();
    }

    /**
     * Must run before labelFor. The list is cleared first, so calling it again with another
     * Context replaces the names instead of appending. Each add(index, ...) goes to the current
     * end, so the positions come out 0 to 16 in the order written.
     */
    public static void loadLabels(Context context) {
        typeNames.clear();
        typeNames.add(0, context.getString(R.string.page));
        typeNames.add(1, context.getString(R.string.main_idea));
        typeNames.add(2, context.getString(R.string.topic));
        typeNames.add(3, context.getString(R.string.sub_topic));
        typeNames.add(4, context.getString(R.string.float_topic));
        typeNames.add(5, context.getString(R.string.summary));
        typeNames.add(6, context.getString(R.string.theme));
        typeNames.add(7, context.getString(R.string.label));
        typeNames.add(8, context.getString(R.string.callout));
        typeNames.add(9, context.getString(R.string.slide));
        typeNames.add(10, context.getString(R.string.Eresources));
        typeNames.add(11, context.getString(R.string.taskDate));
        typeNames.add(12, context.getString(R.string.duration));
        typeNames.add(13, context.getString(R.string.progress));
        typeNames.add(14, context.getString(R.string.customMap));
        typeNames.add(15, context.getString(R.string.open_template_to_edit));
        typeNames.add(16, context.getString(R.string.group_str));
    }

    /**
     * Resolves a display name for an element kind. The kinds listed take the names loaded by
     * loadLabels; positions 6 and 9 to 16 are not read here. Every other kind falls back to
     * IdNameTable.nameOfKey.
     */
    public static String labelFor(ElementId kind) {
        switch (kind) {
            case ID4_MainIdea:
                return typeNames.get(1);
            case ID4_MainTopic:
                return typeNames.get(2);
            case ID4_SubTopic:
                return typeNames.get(3);
            case ID4_Floating:
                return typeNames.get(4);
            case ID4_SummaryTopic:
                return typeNames.get(5);
            case ID4_RelatConnector:
                return typeNames.get(7);
            case ID4_Callout:
                return typeNames.get(8);
            default:
                return IdNameTable.nameOfKey(kind);
        }
    }

    /**
     * Returns the code stored at position i, but only when i is a valid position and i also occurs
     * as a value in the list; otherwise it returns 0. For example, codeAt(20) is 100, codeAt(1) is
     * 0 because 1 is not a code, and codeAt(23) is 0 because the list holds 23 entries.
     */
    public static int codeAt(int i) {
        if (i >= 0 && i < typeCodes.size() && typeCodes.contains(i)) {
            return typeCodes.get(i);
        }
        return 0;
    }

    /**
     * Returns the position of a code in typeCodes. An unknown code makes indexOf return -1, which
     * is clamped to 0, the position of code 0. For example, indexOfCode(13) is 4 and
     * indexOfCode(7) is 0.
     */
    public static int indexOfCode(int i) {
        return Math.max(typeCodes.indexOf(i), 0);
    }

    /**
     * States 13, 14 and 15 count as editing. In them, onTouchUp skips the tap selection and
     * handlePointer drags the selection. setEnabled(true) and onLongPressStart enter state 13.
     */
    public boolean isInEditState() {
        return toolState == 14 || toolState == 13 || toolState == 15;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * alwaysEditable overrides the state; otherwise only state 11 is editable.
     */
    public boolean isEditable() {
        if (alwaysEditable) {
            return true;
        }
        return toolState == 11;
    }

    public int getToolState() {
        return toolState;
    }

    /**
     * Computes how far the view must scroll so that shape, padded by 30 units on every side, lies
     * inside the visible page rectangle. Returns (0, 0) when there is no shape or host, or when
     * the padded box already fits. The scroll itself is handed to the host.
     */
    public PointF computeViewOffset(DiagramShape shape) {
        PointF offset = new PointF();
        if (shape == null || host == null) {
            return offset;
        }
        RectF view = new RectF();
        // The visible page rectangle from the editor's view. It is copied into view, so nothing
        // below changes the editor's rectangle.
        view.set(host.getDocumentModel().getEditor().getView().getPageRect(false));
        RectF bounds = new RectF(shape.getLocalBounds(true));
        if (shape != null) {
            // Picks the box to fit. A topic that is rotated by more than 0.01 degrees, or that
            // uses a sector layout, uses the bounds of its shadow path. A connector (asRect) uses
            // the bounds of its drawn outline. Anything else keeps its local bounds.
            Topic topic = shape.asListener();
            if (topic != null && (Math.abs(shape.getRotation()) > 0.01f || topic.getLayout() == LayoutMode.OLyt_Sector)) {
                RecordedPath path = RecordedPath.obtain();
                topic.drawShadow(path);
                path.computeBounds(bounds, false);
                path.recycle();
            } else if (shape.asRect() != null) {
                RecordedPath path = RecordedPath.obtain();
                PathData geometry = PathData.obtain();
                shape.drawOutline(geometry);
                geometry.drawTo(path);
                path.computeBounds(bounds, false);
                path.recycle();
                geometry.recycle();
            } else {
                bounds.set(shape.getLocalBounds(true));
            }
        }
        // Negative insets grow the box by 30 units on each side, so the shape is not scrolled
        // flush against the view edge.
        bounds.inset(-30f, -30f);
        RectF expanded = new RectF(bounds);
        if (!view.contains(expanded)) {
            PointF scroll = host.getDocumentModel().getEditor().getScrolledPoint(host.getScrollOffset());
            // An axis is shifted only when the padded box is more than 10 units narrower than the
            // view; a wider box cannot fit, and that axis is left alone. Because the box is then
            // narrower than the view, at most one of the two checks below can match.
            if (expanded.width() < view.width() - 10) {
                if (expanded.right > view.right) {
                    // Overflow on the right scrolls right by the overflow plus a margin of 5
                    // divided by the density zoom. With view.right 1000, expanded.right 1040 and
                    // density zoom 2, the shift is 40 + 2.5 = 42.5.
                    offset.x = (expanded.right - view.right) + 5 / host.getDensityZoom();
                }
                if (expanded.left < view.left) {
                    // Overflow on the left gives a negative shift of the same form, so the view
                    // scrolls left.
                    offset.x = -(view.left - expanded.left + 5 / host.getDensityZoom());
                }
                scroll.x += offset.x;
            }
            if (expanded.height() < view.height() - 10) {
                if (expanded.bottom > view.bottom) {
                    offset.y = expanded.bottom - view.bottom + 5 / host.getDensityZoom();
                }
                if (expanded.top < view.top) {
                    offset.y = -(view.top - expanded.top + 5 / host.getDensityZoom());
                }
                scroll.y += offset.y;
            }
            // The shifted scroll point goes to host.clampPointToPage. updateHandles(false) then
            // repositions the handles that are already shown.
            host.clampPointToPage(scroll, true);
            updateHandles(false);
        }
        return offset;
    }

    /**
     * Makes shape the selection, or clears it for null, updating flags, handles and the editor in
     * a fixed order. Without a host the call does nothing.
     */
    public void select(DiagramShape shape) {
        if (getHost() == null) {
            return;
        }
        // The outgoing topic refreshes its own selection handles before anything changes.
        if (selected != null && selected.asListener() != null) {
            selected.asListener().updateSelectionHandles();
        }
        // Selecting the current shape again only updates the handles; the flags, the editor's
        // current shape and the view refresh are skipped.
        if (selected == shape) {
            updateHandles(false);
            return;
        }
        // With DocSettings flag 128 set, a shape inside a group cannot be selected on its own: the
        // old selection stays, and only its handles update.
        if (DocSettings.getInstance().hasFlag(128) && shape != null) {
            if (shape.hasGroupParent()) {
                updateHandles(false);
                return;
            }
        }
        // The outgoing selection is cleared before the new one is set. A MultiTopic deselects all
        // its members; any other shape loses flag 1, which drawHoverOutline checks to skip
        // selected topics.
        if (selected != null) {
            if (selected.asStyled() != null) {
                selected.asStyled().deselectAll();
            } else {
                selected.clearFlags(1);
            }
        }
        if (shape != null) {
            if (shape.asTable() != null && shape.getParentLayer() != null) {
                // A todo mark is checked or unchecked rather than selected. selected keeps its previous
                // value here, and the addFlags(1, false) below is applied to that previous shape.
                if (shape.asTable().isTodoEnabled()) {
                    shape.asTable().editTodo();
                    getController().getEditor().refreshView();
                } else {
                    selected = shape;
                }
            } else {
                selected = shape;
            }
            if (selected != null) {
                selected.addFlags(1, false);
            }
        } else {
            // A null shape leaves nothing selected.
            selected = null;
        }
        // The incoming topic, if shape is one, refreshes its selection handles after the flags are
        // set.
        if (shape != null && shape.asListener() != null) {
            shape.asListener().updateSelectionHandles();
        }
        // resetHandles has to come before updateHandles(true). A refresh appends curve points, so
        // without the reset the previous shape's points would stay in curvePoints ahead of the new
        // ones.
        resetHandles();
        updateHandles(true);
        // The editor's current shape (its getSelected, which the bubble menu's items need) follows
        // the selection.
        host.getDocumentModel().getEditor().setCurrentShape(selected);
        // Redraws so the new outline and handles appear.
        host.getDocumentModel().getEditor().refreshView();
    }

    /**
     * Selects a list of shapes: none clears the selection, one selects it directly, and several
     * are wrapped in a new MultiTopic. The vector itself must not be null.
     */
    public void selectObjects(Vector<DiagramShape> objects) {
        if (getHost() == null) {
            return;
        }
        if (objects.size() == 0) {
            select(null);
        } else if (objects.size() != 1) {
            // The first member with flag 4 becomes the primary member of the group. Without one,
            // the last element is used.
            DiagramShape primary = null;
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).hasFlag(4)) {
                    primary = objects.get(i);
                    break;
                }
            }
            // The old selection is released before the MultiTopic is built, so its members are
            // deselected and lose flag 1 first.
            select(null);
            MultiTopic multi = new MultiTopic(getHost(), false);
            multi.addChildren(objects, primary == null ? objects.lastElement() : primary);
            select(multi);
        } else {
            select(objects.firstElement());
        }
        // The handles are reset and rebuilt for the final selection, whichever branch ran.
        resetHandles();
        updateHandles(true);
    }

    /**
     * Returns to idle by setting state 1 and action 1. Returns true in every case.
     */
    public boolean activate() {
        toolState = 1;
        stateCode = 1;
        return true;
    }

    /**
     * Sets the raw tool state with no checks; toolState lists the values this class reads.
     */
    public void setMode(int mode) {
        toolState = mode;
    }

    /** true puts the tool in the drag state a long press starts (13); false makes it idle again. */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            toolState = 13;
        } else {
            activate();
        }
    }

    /** Ends an edit in progress: the object being edited is let go and the tool is idle again. */
    public void commitEdit() {
        if (pendingObject != null) {
            pendingObject = null;
            activate();
        }
    }

    /**
     * While set, this object takes over the box handles in updateBoxHandles, until commitEdit
     * clears it.
     */
    public void setPendingObject(DiagramShape shape) {
        pendingObject = shape;
    }

    /**
     * A connector set here makes the next onTouchUp finish a relationship instead of selecting.
     */
    public void setAnchor(DiagramShape anchor) {
        this.anchor = anchor;
    }

    public void setPendingCode(int i) {
        pendingCode = i;
    }

    /**
     * Shows or moves the begin and end handles of a line-like selection (asText not null); any
     * other shape returns at once. The caller must pass a non-null selection, as updateHandles
     * does.
     */
    public void updateLineHandles(boolean refresh) {
        if (selected.asText() == null) {
            return;
        }
        // A refresh is the only way to turn handlesShown on. Without one, after resetHandles the
        // two handles stay hidden and are not moved.
        if (refresh) {
            startHandle.updateFlags(0, 3);
            endHandle.updateFlags(0, 3);
            handlesShown = true;
        }
        // While shown, both handles follow the line's current begin and end points on every call,
        // so moving the line and calling updateHandles keeps them attached.
        if (handlesShown) {
            startHandle.updateFlags(0, 4);
            endHandle.updateFlags(0, 4);
            startHandle.setCenter(selected.asText().getBeginPointRef());
            endHandle.setCenter(selected.asText().getEndPointRef());
        }
        // For a line on the page itself: with DocSettings flag 128, every handle is reset (hidden,
        // curve points cleared); otherwise bit 4 is set on both end handles.
        if (selected.asPageShape() != null) {
            if (DocSettings.getInstance().hasFlag(128)) {
                resetHandles();
            } else {
                startHandle.updateFlags(4, 0);
                endHandle.updateFlags(4, 0);
            }
        }
    }

    /**
     * Builds the two control-point icons of a curved connector. A false argument first empties
     * curvePoints and then continues as a refresh, so the icons are made anew. A true argument
     * appends without clearing, so callers clear curvePoints first.
     */
    public void updateCurvePoints(boolean refresh) {
        if (getHost() == null) {
            return;
        }
        if (!refresh) {
            clearCurvePoints();
            refresh = true;
        }
        if (selected == null) {
            return;
        }
        ConnectorShape root = selected.asRect();
        // Only a connector joined at both ends (from and to ids above 0) gets curve points; any
        // other selection leaves the list as it is.
        if (root != null && root.getFromShapeId() > 0 && root.getToShapeId() > 0) {
            // The root matrix maps the connector's own coordinates to page coordinates, so the
            // icons land where the curve is drawn.
            Matrix matrix = new Matrix();
            selected.getRootMatrix(matrix);
            // The control points come from the second segment of the first geometry. A missing
            // geometry, or a segment that is not a curve, adds no icons.
            PathGeometry geometry = root.getGeometryAt(0);
            if (geometry == null) {
                return;
            }
            PathSegment segment = geometry.segmentAt(1);
            if (segment == null || segment.asCurve() == null) {
                return;
            }
            PointF begin = segment.asCurve().getFirstControlPoint();
            PointF end = segment.asCurve().getSecondControlPoint();
            if (refresh) {
                // Both icons use shape 21 and flag 1024, and each is transformed by the root
                // matrix after it is created. The begin icon is added first, so index 0 is the
                // first control point, as drawHandles and hitTest expect.
                ShapeIcon start = new ShapeIcon(begin, 21, 1024);
                start.transform(matrix);
                curvePoints.add(start);
                ShapeIcon finish = new ShapeIcon(end, 21, 1024);
                finish.transform(matrix);
                curvePoints.add(finish);
            } else {
                for (int i = 0; i < curvePoints.size(); i++) {
                    ShapeIcon icon = curvePoints.get(i);
                    icon.updateFlags(0, 2051);
                    icon.setCenter(i == 0 ? begin : end);
                    icon.transform(matrix);
                }
            }
        }
    }

    /**
     * Places the eight box handles around the object being edited, or around the selection when
     * nothing is being edited. Only picture-like shapes and shapes with the special flag get box
     * handles; any other shape returns early and leaves the handles unchanged.
     */
    public void updateBoxHandles(boolean refresh) {
        DiagramShape editable = pendingObject != null ? pendingObject : selected;
        if (editable == null) {
            return;
        }
        if (!editable.isPictureLike() && !editable.isSpecialFlag()) {
            return;
        }
        // A refresh shows handles 0 to 7 and marks them shown. Without a refresh since the last
        // reset, the method stops at the next check.
        if (refresh) {
            for (int i = 0; i < 8; i++) {
                cornerHandles[i].updateFlags(0, 3);
            }
            pointsShown = true;
        }
        if (!pointsShown) {
            return;
        }
        DiagramPage page = getHost();
        if (page == null) {
            return;
        }
        // Handles are placed in the object's own frame, from (0, 0) to (width, height), and then
        // mapped to the page by its root matrix. With width 100 and height 40, handle 1 sits at
        // (50, 0), handle 3 at (100, 20) and handle 6 at (0, 40) before mapping.
        float width = editable.getWidth();
        float height = editable.getHeight();
        cornerHandles[0].setCenterXY(0, 0);
        cornerHandles[1].setCenterXY(0.5f * width, 0);
        cornerHandles[2].setCenterXY(width, 0);
        cornerHandles[3].setCenterXY(width, 0.5f * height);
        cornerHandles[4].setCenterXY(width, height);
        cornerHandles[5].setCenterXY(0.5f * width, height);
        cornerHandles[6].setCenterXY(0, height);
        cornerHandles[7].setCenterXY(0, 0.5f * height);
        Matrix matrix = new Matrix();
        editable.getRootMatrix(matrix);
        for (int i = 0; i < 8; i++) {
            cornerHandles[i].transform(matrix);
        }
        // Edge-midpoint handles are hidden when the object is too small to show them.
        if (width < page.getLayoutScale(2) || height < page.getLayoutScale(2)) {
            cornerHandles[1].updateFlags(3, 0);
            cornerHandles[3].updateFlags(3, 0);
            cornerHandles[5].updateFlags(3, 0);
            cornerHandles[7].updateFlags(3, 0);
        } else {
            // The limit is page.getLayoutScale(2), compared with the unmapped width and height. An
            // object that grows past it shows its four midpoint handles again.
            cornerHandles[1].updateFlags(0, 3);
            cornerHandles[3].updateFlags(0, 3);
            cornerHandles[5].updateFlags(0, 3);
            cornerHandles[7].updateFlags(0, 3);
        }
    }

    /**
     * Sends a line-like selection to the line handles and any other shape to the box handles, then
     * rebuilds the curve points. Nothing happens with no selection. The refresh flag follows the
     * rules of the methods it reaches.
     */
    public void updateHandles(boolean refresh) {
        if (selected == null) {
            return;
        }
        if (selected.asText() != null) {
            updateLineHandles(refresh);
        } else {
            updateBoxHandles(refresh);
        }
        updateCurvePoints(refresh);
    }

    /**
     * Rebuilds hitTargets from topics. An empty vector is first filled, in place, with the page's
     * topics that are unrotated (under 0.01), are not sector layouts, and are not circle layouts
     * with subtopics. hitTest uses the same filter before it compares counts.
     */
    public void buildHitTargets(Vector<Topic> topics) {
        DiagramPage page = getHost();
        if (page == null) {
            return;
        }
        if (topics.isEmpty()) {
            Vector<Topic> all = new Vector<>();
            page.collectTopics(all);
            for (int i = 0; i < all.size(); i++) {
                if (!(Math.abs(all.get(i).getRotation()) > 0.01) && (all.get(i).getLayout() != LayoutMode.OLyt_Circle || all.get(i).countSubs(true) <= 0) && all.get(i).getLayout() != LayoutMode.OLyt_Sector) {
                    topics.add(all.get(i));
                }
            }
        }
        hitTargets.clear();
        // Rotated topics passed in by a caller are skipped here too. Each zone is a zero-width
        // strip on the topic's right edge, from its top to 7 units above its bottom. A topic with
        // bounds (10, 20, 110, 60) gets (110, 20, 110, 53), which hitTest widens to (98, 20, 122,
        // 53).
        for (int i = 0; i < topics.size(); i++) {
            if (Math.abs(topics.get(i).rotation) < 0.01) {
                RectF bounds = topics.get(i).getSelectionBounds();
                Pair2<Topic, RectF> target = new Pair2<>();
                target.setFirst(topics.get(i));
                target.setSecond(new RectF(bounds.right - 0.0f, bounds.top, bounds.right + 0.0f, bounds.bottom - 7));
                hitTargets.add(target);
            }
        }
    }

    /**
     * Computes the bounds a boundary would cover when one of its edges, chosen by layoutKind, is
     * dragged. It starts from the rectangle in selectionBounds and moves that edge between a limit
     * set by a reference child and one set by the children being grouped. Returns an empty
     * rectangle when parent or boundary is null, children is empty, or the boundary has no child
     * topic.
     */
    public RectF computeGroupBounds(Topic parent, BoundaryShape boundary, Vector<Topic> children) {
        if (parent == null || boundary == null || children.size() == 0) {
            return new RectF();
        }
        Topic reference = boundary.findChild(false);
        if (reference == null) {
            return new RectF();
        }
        Vector<Topic> siblings = boundary.getChildTopics();
        RectF bounds = new RectF(selectionBounds.getSecond());
        // Subtopics use a gap of 8 between the edge and the children and a margin of 4 beyond the
        // reference topic; other topics use 14 and 9. In fish layouts whose first child has an
        // even number of children, both values change sign, which moves each limit to the other
        // side.
        float spacing = reference.getShapeType() == ElementId.ID4_SubTopic ? 8f : 14f;
        float margin = reference.getShapeType() == ElementId.ID4_SubTopic ? 4f : 9f;
        if (LayoutConstants.isFishMode(parent.getLayout()) && children.firstElement().hasEvenChildCount()) {
            spacing = -spacing;
            margin = -margin;
        }
        // Top edge: the reference becomes whichever of the first and last siblings has the larger
        // y. targetY is the top of the child with the smaller y, or the smallest top of all the
        // children in OLyt_TimeRightTurn.
        if (layoutKind == 30) {
            if (!siblings.isEmpty()) {
                if (siblings.firstElement().getPositionData().getYValue() <= siblings.lastElement().getPositionData().getYValue()) {
                    reference = siblings.lastElement();
                } else {
                    reference = siblings.firstElement();
                }
            }
            float targetY = children.firstElement().getBoundingBox(true, true).top;
            if (parent.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
                for (int i = 0; i < children.size(); i++) {
                    targetY = Math.min(children.get(i).getBoundingBox(true, true).top, targetY);
                }
            } else {
                if (children.firstElement().getPositionData().getYValue() <= children.lastElement().getPositionData().getYValue()) {
                    targetY = children.firstElement().getBoundingBox(true, true).top;
                } else {
                    targetY = children.lastElement().getBoundingBox(true, true).top;
                }
            }
            // The top cannot go below the reference's top minus margin, and it is kept no higher
            // than targetY minus spacing. With reference y 200, height 40 and margin 9, the cap is
            // 171. With bounds.top 100, targetY 150 and spacing 14, the result is min(171,
            // max(100, 136)) = 136.
            bounds.top = getHost().isLayoutAnyFor(reference) ? origin.y : Math.min(reference.getPositionData().getYValue() - reference.getHeight() * 0.5f - margin, Math.max(bounds.top, targetY - spacing));
        } else if (layoutKind == 31) {
            if (!siblings.isEmpty()) {
                if (siblings.firstElement().getPositionData().getYValue() <= siblings.lastElement().getPositionData().getYValue()) {
                    reference = siblings.firstElement();
                } else {
                    reference = siblings.lastElement();
                }
            }
            float sourceY = 0;
            if (parent.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
                for (int i = 0; i < children.size(); i++) {
                    sourceY = Math.max(children.get(i).getBoundingBox(true, true).bottom, sourceY);
                }
            } else if (children.firstElement().getPositionData().getYValue() <= children.lastElement().getPositionData().getYValue()) {
                sourceY = children.lastElement().getBoundingBox(true, true).bottom;
            } else {
                sourceY = children.firstElement().getBoundingBox(true, true).bottom;
            }
            // With reference y 200, height 40 and margin 9, the floor is 229. With bounds.bottom
            // 300, sourceY 250 and spacing 14, the result is max(229, min(300, 264)) = 264.
            bounds.bottom = getHost().isLayoutAnyFor(reference) ? origin.y : Math.max(reference.getPositionData().getYValue() + reference.getHeight() * 0.5f + margin, Math.min(bounds.bottom, sourceY + spacing));
        } else if (layoutKind == 32) {
            if (!siblings.isEmpty()) {
                if (siblings.firstElement().getPositionData().getXValue() <= siblings.lastElement().getPositionData().getXValue()) {
                    reference = siblings.lastElement();
                } else {
                    reference = siblings.firstElement();
                }
            }
            float targetX = children.firstElement().getBoundingBox(true, true).left;
            if (parent.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
                for (int i = 0; i < children.size(); i++) {
                    targetX = Math.min(children.get(i).getBoundingBox(true, true).left, targetX);
                }
            } else {
                if (children.firstElement().getPositionData().getXValue() <= children.lastElement().getPositionData().getXValue()) {
                    targetX = children.firstElement().getBoundingBox(true, true).left;
                } else {
                    targetX = children.lastElement().getBoundingBox(true, true).left;
                }
            }
            bounds.left = getHost().isLayoutAnyFor(reference) ? origin.x : Math.min(reference.getPositionData().getXValue() - reference.getWidth() * 0.5f - margin, Math.max(bounds.left, targetX - spacing));
        } else if (layoutKind == 33) {
            if (!siblings.isEmpty()) {
                if (siblings.firstElement().getPositionData().getXValue() <= siblings.lastElement().getPositionData().getXValue()) {
                    reference = siblings.firstElement();
                } else {
                    reference = siblings.lastElement();
                }
            }
            float sourceX = 0;
            if (parent.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
                for (int i = 0; i < children.size(); i++) {
                    sourceX = Math.max(children.get(i).getBoundingBox(true, true).right, sourceX);
                }
            } else {
                if (children.firstElement().getPositionData().getXValue() <= children.lastElement().getPositionData().getXValue()) {
                    sourceX = children.lastElement().getBoundingBox(true, true).right;
                } else {
                    sourceX = children.firstElement().getBoundingBox(true, true).right;
                }
            }
            bounds.right = getHost().isLayoutAnyFor(reference) ? origin.x : Math.max(reference.getPositionData().getXValue() + reference.getWidth() * 0.5f + margin, Math.min(bounds.right, sourceX + spacing));
        }
        // Fish layouts then widen the result to cover every child. The two horizontal fish layouts
        // add 10 units above and below the children; the four slanted ones stretch left and right
        // to the children's sides.
        switch (parent.getLayout()) {
            case OLyt_FishRight:
            case OLyt_FishLeft:
                for (int i = 0; i < children.size(); i++) {
                    bounds.bottom = Math.max(bounds.bottom, children.get(i).getBounds().bottom + 10.0f);
                    bounds.top = Math.min(bounds.top, children.get(i).getBounds().top - 10.0f);
                }
                break;
            case OLyt_FishLeftUp:
            case OLyt_FishLeftDown:
            case OLyt_FishRightUp:
            case OLyt_FishRightDown:
                for (int i = 0; i < children.size(); i++) {
                    bounds.right = Math.max(bounds.right, children.get(i).getBounds().right);
                    bounds.left = Math.min(bounds.left, children.get(i).getBounds().left);
                }
                break;
            default:
                break;
        }
        return bounds;
    }

    /**
     * Returns the selected topic, or, for a shape inside a topic, the topic of its parent layer.
     * Returns null when neither is a topic.
     */
    public Topic getSelectedItem() {
        if (selected == null) {
            return null;
        }
        Topic topic = selected.asListener();
        if (topic == null && selected.getParentLayer() != null) {
            topic = selected.getParentLayer().asListener();
        }
        return topic;
    }

    public DiagramPage getHost() {
        return host;
    }

    /**
     * Only forgets the reference. Flags, handles and the editor's current shape stay as they were;
     * select(null) clears those too.
     */
    public void clearSelected() {
        selected = null;
    }

    /**
     * Empties curvePoints. handlePointer calls it before updateHandles(true), which appends new
     * icons.
     */
    public void clearCurvePoints() {
        if (curvePoints.size() > 0) {
            curvePoints.clear();
        }
    }

    /**
     * Hides box handles 0 to 7 and both line handles, drops the curve points and clears both shown
     * flags. After this, updateHandles(false) keeps the box and line handles hidden until a call
     * with refresh true.
     */
    public void resetHandles() {
        for (int i = 0; i < 8; i++) {
            cornerHandles[i].updateFlags(3, 628);
        }
        startHandle.updateFlags(3, 628);
        endHandle.updateFlags(3, 628);
        clearCurvePoints();
        pointsShown = false;
        handlesShown = false;
    }

    /**
     * Returns the page's document model, through which the editor is reached; null without a host.
     */
    public BackgroundController getController() {
        if (host != null) {
            return host.getDocumentModel();
        }
        return null;
    }

    /**
     * Draws the frame of the group covered by the boundary in selectionBounds while one of its
     * edges is dragged. It draws borders around the flagged children, the frame or stretched
     * summary shape, thick lines on the moving axis, and grip dots on two sides. Nothing is drawn
     * unless that shape is a boundary and a host exists.
     */
    public void drawSelectionFrame(Canvas canvas) {
        if (selectionBounds.getFirst() == null) {
            return;
        }
        DiagramPage page = getHost();
        BoundaryShape boundary = selectionBounds.getFirst().asBoundary();
        if (boundary != null && page != null) {
            float zoom = page.getDensityZoom();
            RectF bounds = new RectF(selectionBounds.getSecond());
            Topic reference = boundary.findChild(false);
            if (reference != null) {
                // Gathers the children of the reference topic's parent. In side-split layouts,
                // only children with the reference's priority are kept, so the frame covers one
                // side of the split.
                Vector<Topic> filtered = new Vector<>();
                Vector<Topic> children = new Vector<>();
                Topic parent = reference.getSuperShape();
                if (parent != null) {
                    LayoutMode mode = parent.getLayout();
                    parent.collectChildren(children, false, true, true);
                    for (int i = 0; i < children.size(); i++) {
                        if (!LayoutConstants.isSideSplitLayout(mode) || children.get(i).getPriority() == reference.getPriority()) {
                            filtered.add(children.get(i));
                        }
                    }
                }
                // The frame bounds are recomputed from the group rather than taken directly from
                // selectionBounds, so they follow the dragged edge.
                bounds.set(computeGroupBounds(parent, boundary, filtered));
                PathData outline = PathData.obtain();
                for (int i = 0; i < filtered.size(); i++) {
                    // Each child with flag 2048 gets its own light blue border, padded by 4 units
                    // and stroked at twice the stroke scale.
                    if (filtered.get(i).hasFlag(2048)) {
                        filtered.get(i).drawSelectionBorder(outline, 4.0f);
                        PathData tx = page.transformPath(outline);
                        RecordedPath path = RecordedPath.obtain();
                        tx.drawTo(path);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(page.strokeScale * 2);
                        paint.setColor(Color.rgb(130, 210, 255));
                        canvas.drawPath(path, paint);
                        path.recycle();
                        tx.recycle();
                    }
                }
                outline.recycle();
            }
            // An empty result, for example when computeGroupBounds found no reference child, draws
            // nothing more.
            if (bounds.isEmpty()) {
                return;
            }
            // Blue by default. On a solid page fill whose first stop is close to the accent
            // colour, pale blue (210, 230, 255) is used instead.
            int color = ColorUtils.blueColor;
            if (page.getFillStyle().getFillType() == FillType.PT_SolidColor) {
                EDColor neutral = page.getFillStyle().getStopColor(0);
                if (PageUtils.isSimilarColor(ColorUtils.accentColor, neutral.getArgb())) {
                    color = Color.rgb(210, 230, 255);
                }
            }
            int side = boundary.getLayoutSide();
            Paint painter = new Paint();
            painter.setStrokeWidth(page.densityZoom * 2);
            painter.setColor(color);
            // A summary's bounds are nudged by side. Sides 0 and 1 pull the left or right edge in
            // by 2 and grow the top and bottom by 1.5. Sides 2 and 3 pull the top or bottom edge
            // in by 2 and grow the left and right by 1.5.
            if (boundary.getShapeType() == ElementId.ID4_Summary) {
                if (side == 0) {
                    bounds.left = bounds.left + 2.0f;
                    bounds.top = (float) (bounds.top + -1.5);
                    bounds.right = bounds.right + 0.0f;
                    bounds.bottom = (float) (bounds.bottom + 1.5);
                } else if (side == 1) {
                    bounds.left = bounds.left + 0.0f;
                    bounds.top = (float) (bounds.top + -1.5);
                    bounds.right = bounds.right + -2.0f;
                    bounds.bottom = (float) (bounds.bottom + 1.5);
                } else if (side == 2) {
                    bounds.left = (float) (bounds.left + -1.5);
                    bounds.top = bounds.top + 2.0f;
                    bounds.right = (float) (bounds.right + 1.5);
                    bounds.bottom = bounds.bottom + 0.0f;
                } else if (side == 3) {
                    bounds.left = (float) (bounds.left + -1.5);
                    bounds.top = bounds.top + 0.0f;
                    bounds.right = (float) (bounds.right + 1.5);
                    bounds.bottom = bounds.bottom + -2.0f;
                }
                // The geometries are cloned before they are stretched. setGeometries(originals)
                // must follow buildOutlinePath; without it, the boundary would keep the stretched
                // shape after the preview.
                List<PathGeometry> originals = new ArrayList<>();
                for (int i = 0; i < boundary.getGeometries().size(); i++) {
                    originals.add(boundary.getGeometries().get(i).clone());
                }
                // Stretch the summary shape temporarily to the dragged extent, then restore it.
                for (int i = 0; i < boundary.getGeometries().size(); i++) {
                    // The stretch keeps the boundary's own size on the fixed axis and uses the
                    // frame size minus 26 divided by the screen density on the moving axis.
                    if (layoutKind == 30 || layoutKind == 31) {
                        boundary.getGeometryAt(i).skew(boundary.getWidth(), bounds.height() - 26.0f / ScreenScale.getDensity());
                    } else if (layoutKind == 32 || layoutKind == 33) {
                        boundary.getGeometryAt(i).skew(bounds.width() - 26.0f / ScreenScale.getDensity(), boundary.getHeight());
                    }
                }
                PathData custom = PathData.obtain();
                boundary.buildOutlinePath(custom, true);
                boundary.setGeometries(originals);
                // For a moved top (30) or left (32) edge, the outline is shifted up or left by the
                // stretched size minus the boundary's own size. At density 1, a frame 126 high and
                // a boundary 60 high stretch to 100 and shift up by 40.
                if (layoutKind == 30) {
                    custom.translate(0, -(bounds.height() - 26.0f / ScreenScale.getDensity() - boundary.getHeight()));
                } else if (layoutKind == 32) {
                    custom.translate(-(bounds.width() - 26.0f / ScreenScale.getDensity() - boundary.getWidth()), 0);
                }
                PathData mapped = page.transformPath(custom);
                RecordedPath recorded = RecordedPath.obtain();
                mapped.drawTo(recorded);
                // A summary with opacity below 255 is previewed filled as well as stroked.
                if (boundary.getShapeTextStyle().getOpacity() < 255) {
                    painter.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    painter.setStyle(Paint.Style.STROKE);
                }
                canvas.drawPath(recorded, painter);
                recorded.recycle();
                mapped.recycle();
                custom.recycle();
            } else {
                // A plain boundary gets a rectangle grown by 1.5 across its axis: left and right
                // for sides 2 and 3, top and bottom otherwise.
                if (side == 2 || side == 3) {
                    bounds.left = (float) (bounds.left + -1.5);
                    bounds.top += 0.0f;
                    bounds.right = (float) (bounds.right + 1.5);
                    bounds.bottom += 0.0f;
                } else {
                    bounds.left += 0.0f;
                    bounds.top = (float) (bounds.top + -1.5);
                    bounds.right += 0.0f;
                    bounds.bottom = (float) (bounds.bottom + 1.5);
                }
                painter.setStyle(Paint.Style.STROKE);
                canvas.drawRect(page.scaleRectF(bounds), painter);
            }
            // The thick edge lines sit 1 unit inside the frame and, at a width of 4.8 times the
            // zoom, run 2 zoomed units past each end. They go on the top and bottom for layoutKind
            // 30 and 31, and on the left and right for 32 and 33.
            bounds.inset(1.0f, 1.0f);
            RectF resolved = page.scaleRectF(bounds);
            painter.setStyle(Paint.Style.STROKE);
            painter.setStrokeWidth(4.8f * zoom);
            if (layoutKind == 30 || layoutKind == 31) {
                canvas.drawLine(resolved.left - 2.0f * zoom, resolved.top, resolved.right + 2.0f * zoom, resolved.top, painter);
                canvas.drawLine(resolved.left - 2.0f * zoom, resolved.bottom, resolved.right + 2.0f * zoom, resolved.bottom, painter);
            } else if (layoutKind == 32 || layoutKind == 33) {
                canvas.drawLine(resolved.left, resolved.top - 2.0f * zoom, resolved.left, resolved.bottom + 2.0f * zoom, painter);
                canvas.drawLine(resolved.right, resolved.top - 2.0f * zoom, resolved.right, resolved.bottom + 2.0f * zoom, painter);
            }
            // Grip dots of radius 1.4, at -9, -3, +3 and +9 zoomed units from the centre, mark
            // each of two edges: the left and right for sides 2 and 3, the top and bottom
            // otherwise.
            painter.setColor(Color.rgb(235, 245, 255));
            if (side == 2 || side == 3) {
                painter.setStyle(Paint.Style.FILL);
                painter.setStrokeWidth(0);
                painter.setAntiAlias(true);
                canvas.drawCircle(resolved.left, resolved.centerY() - 9.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.left, resolved.centerY() - 3.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.left, resolved.centerY() + 3.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.left, resolved.centerY() + 9.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.right, resolved.centerY() - 9.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.right, resolved.centerY() - 3.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.right, resolved.centerY() + 3.0f * zoom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.right, resolved.centerY() + 9.0f * zoom, 1.4f * zoom, painter);
                painter.setAntiAlias(false);
            } else {
                painter.setStyle(Paint.Style.FILL);
                painter.setStrokeWidth(0);
                painter.setAntiAlias(true);
                canvas.drawCircle(resolved.centerX() - 9.0f * zoom, resolved.top, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() - 3.0f * zoom, resolved.top, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() + 3.0f * zoom, resolved.top, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() + 9.0f * zoom, resolved.top, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() - 9.0f * zoom, resolved.bottom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() - 3.0f * zoom, resolved.bottom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() + 3.0f * zoom, resolved.bottom, 1.4f * zoom, painter);
                canvas.drawCircle(resolved.centerX() + 9.0f * zoom, resolved.bottom, 1.4f * zoom, painter);
                painter.setAntiAlias(false);
            }
        }
    }

    /**
     * SVG form of drawSelectionFrame: the same elements in page units with no zoom. Each element
     * takes its id from the shared SvgIds counters and is appended to svg in drawing order.
     */
    public void writeSelectionSvg(DomNode svg) {
        if (selectionBounds.getFirst() == null) {
            return;
        }
        ShapeNode page = getHost();
        BoundaryShape boundary = selectionBounds.getFirst().asBoundary();
        if (boundary != null && page != null) {
            RectF bounds = new RectF(selectionBounds.getSecond());
            Topic reference = boundary.findChild(false);
            if (reference != null) {
                Vector<Topic> filtered = new Vector<>();
                Vector<Topic> children = new Vector<>();
                Topic parent = reference.getSuperShape();
                if (parent != null) {
                    LayoutMode mode = parent.getLayout();
                    parent.collectChildren(children, false, true, true);
                    for (int i = 0; i < children.size(); i++) {
                        if (!LayoutConstants.isSideSplitLayout(mode) || children.get(i).getPriority() == reference.getPriority()) {
                            filtered.add(children.get(i));
                        }
                    }
                }
                bounds.set(computeGroupBounds(parent, boundary, filtered));
                PathData outline = PathData.obtain();
                for (int i = 0; i < filtered.size(); i++) {
                    if (filtered.get(i).hasFlag(2048)) {
                        filtered.get(i).drawSelectionBorder(outline, 4.0f);
                        // Each flagged child becomes its own path element, with a light blue
                        // stroke 2 wide and no fill.
                        DomNode groupNode = DomNode.newNodeWithTag("path");
                        svg.addChild(groupNode);
                        groupNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                        groupNode.setAttribute("d", SvgIds.pathData(outline, 0));
                        groupNode.setAttribute("stroke", "rgb(130, 210, 255)");
                        groupNode.setAttribute("stroke-width", "2");
                        groupNode.setAttribute("fill", "none");
                    }
                }
                outline.recycle();
            }
            if (bounds.isEmpty()) {
                return;
            }
            // The colour text is chosen by the same page-fill test as the canvas frame.
            String entry = ColorUtils.blueRgbText;
            if (page.getFillStyle().getFillType() == FillType.PT_SolidColor) {
                EDColor neutral = page.getFillStyle().getStopColor(0);
                if (PageUtils.isSimilarColor(ColorUtils.accentColor, neutral.getArgb())) {
                    entry = "rgb(210, 230, 255)";
                }
            }
            int side = boundary.getLayoutSide();
            // A summary is nudged by side and stretched exactly as in drawSelectionFrame,
            // including restoring the original geometries right after the outline is built.
            if (boundary.getShapeType() == ElementId.ID4_Summary) {
                if (side == 0) {
                    bounds.left = bounds.left + 2.0f;
                    bounds.top = (float) (bounds.top + -1.5);
                    bounds.right = bounds.right + 0.0f;
                    bounds.bottom = (float) (bounds.bottom + 1.5);
                } else if (side == 1) {
                    bounds.left = bounds.left + 0.0f;
                    bounds.top = (float) (bounds.top + -1.5);
                    bounds.right = bounds.right + -2.0f;
                    bounds.bottom = (float) (bounds.bottom + 1.5);
                } else if (side == 2) {
                    bounds.left = (float) (bounds.left + -1.5);
                    bounds.top = bounds.top + 2.0f;
                    bounds.right = (float) (bounds.right + 1.5);
                    bounds.bottom = bounds.bottom + 0.0f;
                } else if (side == 3) {
                    bounds.left = (float) (bounds.left + -1.5);
                    bounds.top = bounds.top + 0.0f;
                    bounds.right = (float) (bounds.right + 1.5);
                    bounds.bottom = bounds.bottom + -2.0f;
                }
                List<PathGeometry> originals = new ArrayList<>();
                for (int i = 0; i < boundary.getGeometries().size(); i++) {
                    originals.add(boundary.getGeometries().get(i).clone());
                }
                for (int i = 0; i < boundary.getGeometries().size(); i++) {
                    if (layoutKind == 30 || layoutKind == 31) {
                        boundary.getGeometryAt(i).skew(boundary.getWidth(), bounds.height() - 26.0f / ScreenScale.getDensity());
                    } else if (layoutKind == 32 || layoutKind == 33) {
                        boundary.getGeometryAt(i).skew(bounds.width() - 26.0f / ScreenScale.getDensity(), boundary.getHeight());
                    }
                }
                PathData custom = PathData.obtain();
                boundary.buildOutlinePath(custom, true);
                boundary.setGeometries(originals);
                if (layoutKind == 30) {
                    custom.translate(0, -(bounds.height() - 26.0f / ScreenScale.getDensity() - boundary.getHeight()));
                } else if (layoutKind == 32) {
                    custom.translate(-(bounds.width() - 26.0f / ScreenScale.getDensity() - boundary.getWidth()), 0);
                }
                DomNode groupNode = DomNode.newNodeWithTag("path");
                svg.addChild(groupNode);
                groupNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                groupNode.setAttribute("d", SvgIds.pathData(custom, 0));
                groupNode.setAttribute("stroke", entry);
                groupNode.setAttribute("stroke-width", "2");
                groupNode.setAttribute("fill", "none");
                // fill is first written as none and then replaced by the frame colour for a
                // translucent summary.
                if (boundary.getShapeTextStyle().getOpacity() < 255) {
                    groupNode.setAttribute("fill", entry);
                }
                custom.recycle();
            } else {
                // A plain boundary becomes a rect element grown by 1.5 across its axis, with id
                // from the rect counter.
                if (side == 2 || side == 3) {
                    bounds.left = (float) (bounds.left + -1.5);
                    bounds.top += 0.0f;
                    bounds.right = (float) (bounds.right + 1.5);
                    bounds.bottom += 0.0f;
                } else {
                    bounds.left += 0.0f;
                    bounds.top = (float) (bounds.top + -1.5);
                    bounds.right += 0.0f;
                    bounds.bottom = (float) (bounds.bottom + 1.5);
                }
                DomNode groupNode = DomNode.newNodeWithTag("rect");
                svg.addChild(groupNode);
                groupNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                groupNode.setAttribute("x", String.valueOf(bounds.left));
                groupNode.setAttribute("y", String.valueOf(bounds.top));
                groupNode.setAttribute("width", String.valueOf(bounds.width()));
                groupNode.setAttribute("height", String.valueOf(bounds.height()));
                groupNode.setAttribute("stroke", entry);
                groupNode.setAttribute("stroke-width", "2");
                groupNode.setAttribute("fill", "none");
            }
            // Unlike the canvas lines, the SVG edge lines run exactly between the corners of the
            // inset bounds, without the extension past each end.
            bounds.inset(1.0f, 1.0f);
            if (layoutKind == 30 || layoutKind == 31) {
                DomNode groupNode = DomNode.newNodeWithTag("line");
                svg.addChild(groupNode);
                groupNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                groupNode.setAttribute("x1", String.valueOf(bounds.left));
                groupNode.setAttribute("y1", String.valueOf(bounds.top));
                groupNode.setAttribute("x2", String.valueOf(bounds.right));
                groupNode.setAttribute("y2", String.valueOf(bounds.top));
                groupNode.setAttribute("stroke", entry);
                groupNode.setAttribute("stroke-width", "4.8");
                groupNode.setAttribute("fill", "none");
                DomNode targetNode = DomNode.newNodeWithTag("line");
                svg.addChild(targetNode);
                targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                targetNode.setAttribute("x1", String.valueOf(bounds.left));
                targetNode.setAttribute("y1", String.valueOf(bounds.bottom));
                targetNode.setAttribute("x2", String.valueOf(bounds.right));
                targetNode.setAttribute("y2", String.valueOf(bounds.bottom));
                targetNode.setAttribute("stroke", entry);
                targetNode.setAttribute("stroke-width", "4.8");
                targetNode.setAttribute("fill", "none");
            } else if (layoutKind == 32 || layoutKind == 33) {
                DomNode groupNode = DomNode.newNodeWithTag("line");
                svg.addChild(groupNode);
                groupNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                groupNode.setAttribute("x1", String.valueOf(bounds.left));
                groupNode.setAttribute("y1", String.valueOf(bounds.top));
                groupNode.setAttribute("x2", String.valueOf(bounds.left));
                groupNode.setAttribute("y2", String.valueOf(bounds.bottom));
                groupNode.setAttribute("stroke", entry);
                groupNode.setAttribute("stroke-width", "4.8");
                groupNode.setAttribute("fill", "none");
                DomNode targetNode = DomNode.newNodeWithTag("line");
                svg.addChild(targetNode);
                targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                targetNode.setAttribute("x1", String.valueOf(bounds.right));
                targetNode.setAttribute("y1", String.valueOf(bounds.top));
                targetNode.setAttribute("x2", String.valueOf(bounds.right));
                targetNode.setAttribute("y2", String.valueOf(bounds.bottom));
                targetNode.setAttribute("stroke", entry);
                targetNode.setAttribute("stroke-width", "4.8");
                targetNode.setAttribute("fill", "none");
            }
            // Eight circle elements are written, four on each grip edge, at offsets of 9 and 3
            // units either side of the centre. Each circle is appended after its attributes are
            // set.
            if (side == 2 || side == 3) {
                DomNode groupNode = DomNode.newNodeWithTag("circle");
                groupNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                groupNode.setAttribute("cx", String.valueOf(bounds.left));
                groupNode.setAttribute("cy", String.valueOf(bounds.centerY() - 9.0f));
                groupNode.setAttribute("r", String.valueOf(1.4f));
                groupNode.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(groupNode);
                DomNode targetNode = DomNode.newNodeWithTag("circle");
                targetNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                targetNode.setAttribute("cx", String.valueOf(bounds.left));
                targetNode.setAttribute("cy", String.valueOf(bounds.centerY() - 3.0f));
                targetNode.setAttribute("r", String.valueOf(1.4f));
                targetNode.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(targetNode);
                DomNode sourceNode = DomNode.newNodeWithTag("circle");
                sourceNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                sourceNode.setAttribute("cx", String.valueOf(bounds.left));
                sourceNode.setAttribute("cy", String.valueOf(bounds.centerY() + 3.0f));
                sourceNode.setAttribute("r", String.valueOf(1.4f));
                sourceNode.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(sourceNode);
                DomNode m4Node = DomNode.newNodeWithTag("circle");
                m4Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m4Node.setAttribute("cx", String.valueOf(bounds.left));
                m4Node.setAttribute("cy", String.valueOf(bounds.centerY() + 9.0f));
                m4Node.setAttribute("r", String.valueOf(1.4f));
                m4Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m4Node);
                DomNode m5Node = DomNode.newNodeWithTag("circle");
                m5Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m5Node.setAttribute("cx", String.valueOf(bounds.right));
                m5Node.setAttribute("cy", String.valueOf(bounds.centerY() - 9.0f));
                m5Node.setAttribute("r", String.valueOf(1.4f));
                m5Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m5Node);
                DomNode m6Node = DomNode.newNodeWithTag("circle");
                m6Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m6Node.setAttribute("cx", String.valueOf(bounds.right));
                m6Node.setAttribute("cy", String.valueOf(bounds.centerY() - 3.0f));
                m6Node.setAttribute("r", String.valueOf(1.4f));
                m6Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m6Node);
                DomNode m7Node = DomNode.newNodeWithTag("circle");
                m7Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m7Node.setAttribute("cx", String.valueOf(bounds.right));
                m7Node.setAttribute("cy", String.valueOf(bounds.centerY() + 3.0f));
                m7Node.setAttribute("r", String.valueOf(1.4f));
                m7Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m7Node);
                DomNode m8Node = DomNode.newNodeWithTag("circle");
                m8Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m8Node.setAttribute("cx", String.valueOf(bounds.right));
                m8Node.setAttribute("cy", String.valueOf(bounds.centerY() + 9.0f));
                m8Node.setAttribute("r", String.valueOf(1.4f));
                m8Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m8Node);
            } else {
                DomNode groupNode = DomNode.newNodeWithTag("circle");
                groupNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                groupNode.setAttribute("cy", String.valueOf(bounds.top));
                groupNode.setAttribute("cx", String.valueOf(bounds.centerX() - 9.0f));
                groupNode.setAttribute("r", String.valueOf(1.4f));
                groupNode.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(groupNode);
                DomNode targetNode = DomNode.newNodeWithTag("circle");
                targetNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                targetNode.setAttribute("cy", String.valueOf(bounds.top));
                targetNode.setAttribute("cx", String.valueOf(bounds.centerX() - 3.0f));
                targetNode.setAttribute("r", String.valueOf(1.4f));
                targetNode.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(targetNode);
                DomNode sourceNode = DomNode.newNodeWithTag("circle");
                sourceNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                sourceNode.setAttribute("cy", String.valueOf(bounds.top));
                sourceNode.setAttribute("cx", String.valueOf(bounds.centerX() + 3.0f));
                sourceNode.setAttribute("r", String.valueOf(1.4f));
                sourceNode.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(sourceNode);
                DomNode m4Node = DomNode.newNodeWithTag("circle");
                m4Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m4Node.setAttribute("cy", String.valueOf(bounds.top));
                m4Node.setAttribute("cx", String.valueOf(bounds.centerX() + 9.0f));
                m4Node.setAttribute("r", String.valueOf(1.4f));
                m4Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m4Node);
                DomNode m5Node = DomNode.newNodeWithTag("circle");
                m5Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m5Node.setAttribute("cy", String.valueOf(bounds.bottom));
                m5Node.setAttribute("cx", String.valueOf(bounds.centerX() - 9.0f));
                m5Node.setAttribute("r", String.valueOf(1.4f));
                m5Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m5Node);
                DomNode m6Node = DomNode.newNodeWithTag("circle");
                m6Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m6Node.setAttribute("cy", String.valueOf(bounds.bottom));
                m6Node.setAttribute("cx", String.valueOf(bounds.centerX() - 3.0f));
                m6Node.setAttribute("r", String.valueOf(1.4f));
                m6Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m6Node);
                DomNode m7Node = DomNode.newNodeWithTag("circle");
                m7Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m7Node.setAttribute("cy", String.valueOf(bounds.bottom));
                m7Node.setAttribute("cx", String.valueOf(bounds.centerX() + 3.0f));
                m7Node.setAttribute("r", String.valueOf(1.4f));
                m7Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m7Node);
                DomNode m8Node = DomNode.newNodeWithTag("circle");
                m8Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                m8Node.setAttribute("cy", String.valueOf(bounds.bottom));
                m8Node.setAttribute("cx", String.valueOf(bounds.centerX() + 9.0f));
                m8Node.setAttribute("r", String.valueOf(1.4f));
                m8Node.setAttribute("fill", "rgb(235,245,255)");
                svg.addChild(m8Node);
            }
        }
    }

    /**
     * Draws the feedback while a topic is dragged toward source: an orange frame around source,
     * the drop box from the page's SVG renderer, and a guide line from source to that box whose
     * route depends on the renderer's layout mode. Nothing is drawn without source, page or
     * renderer.
     */
    public void drawConnectionHighlight(Canvas canvas, DiagramPage page, Topic source) {
        if (source == null || page == null || page.getSvgRenderer() == null) {
            return;
        }
        // Circle layouts get only the outline of the source circle in purple and skip all frames and guide
        // lines.
        if (source.getLayout() == LayoutMode.OLyt_Circle) {
            PathData circle = PathData.obtain();
            source.drawOutline(circle);
            PathData tx = page.transformPath(circle);
            RecordedPath path = RecordedPath.obtain();
            tx.drawTo(path);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.rgb(128, 0, 120));
            paint.setStrokeWidth(page.densityZoom * 1.5f);
            canvas.drawPath(path, paint);
            path.recycle();
            tx.recycle();
            circle.recycle();
            return;
        }
        Color.argb(200, 255, 128, 0);
        // The frame, box and guide share a half-transparent orange with alpha 120; the box is
        // filled with it, the rest stroked.
        int fill = Color.argb(120, 255, 128, 0);
        Paint paint = new Paint();
        paint.setColor(fill);
        paint.setStrokeWidth(page.densityZoom * 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        LayoutMode mode = page.getSvgRenderer().getLayoutMode();
        RectF target = new RectF(page.getSvgRenderer().getBounds());
        RectF bounds = new RectF(source.getLocalBounds(false));
        float zoom = page.getDensityZoom();
        PointF marker = new PointF();
        // A rotated source in a fish layout gets a frame around its position point, 3 units out on
        // the left and top and 2.5 on the right and bottom. Width 100 at position x 200 gives left
        // 147 and right 252.5.
        if (Math.abs(source.getRotation()) > 0.001 && LayoutConstants.isFishMode(mode)) {
            float w = bounds.width();
            float h = bounds.height();
            bounds.left = source.getPositionPoint().x - (0.5f * w) - 3.0f;
            bounds.right = bounds.left + w + 5.5f;
            bounds.top = source.getPositionPoint().y - (0.5f * h) - 3.0f;
            bounds.bottom = bounds.top + h + 5.5f;
            if (source.getLayout() != LayoutMode.OLyt_Sector) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(bounds.left, bounds.top);
                matrix.postRotate(source.rotation, 0.5f * bounds.width(), 0.5f * bounds.height());
                matrix.getValues(new float[9]);
                PathData rect = PathData.obtain();
                rect.addRect(new RectF(0, 0, bounds.width(), bounds.height()));
                rect.transform(matrix);
                PathData tx = page.transformPath(rect);
                RecordedPath path = RecordedPath.obtain();
                tx.drawTo(path);
                canvas.drawPath(path, paint);
                path.recycle();
                tx.recycle();
                rect.recycle();
            }
        } else if (source.getLayout() != LayoutMode.OLyt_Sector && !LayoutConstants.isNoFrameLayout(source.layoutMode)) {
            bounds.inset(-3.0f, -3.0f);
            canvas.drawRect(page.scaleRectF(bounds), paint);
        }
        // Sector layouts draw the drop box as a rectangle the size of the target, rotated about
        // the target's centre to the angle of the slot being dropped into.
        if (source.getLayout() == LayoutMode.OLyt_Sector) {
            int depth = source.getDepthLevel();
            // The default angle is the middle of source's sector: the absolute start angle plus
            // half the sweep.
            float angle = Math.abs(source.getStartAngle()) + source.getSweepAngle() * 0.5f;
            Shape selectedShape = host.getDocumentModel().getEditor().getSelectedShape();
            MultiTopic multi = selectedShape != null ? selectedShape.asStyled() : null;
            // multiple is true when the editor's selection is a MultiTopic with more than one
            // member; its inverse goes to getSiblingId.
            boolean multiple = multi != null && multi.getSelectionCount() > 1;
            Topic parent = anchor != null ? anchor.asListener() : null;
            MindShape superParent = parent != null ? parent.getSuperShape() : null;
            int index = superParent != null ? superParent.getSiblingId(parent.getId(), !multiple) : 0;
            // When the anchor's topic is a child of source at the renderer's source index, the box
            // takes that child's middle angle. Otherwise it takes the end angle of the topic with
            // that id, or source's start angle when no such topic exists but source has subtopics.
            if (superParent == source && index == page.getSvgRenderer().getSourceIndex()) {
                angle = Math.abs(parent.getStartAngle()) + parent.getSweepAngle() * 0.5f;
            } else {
                Topic selected = page.getTopicById(page.getSvgRenderer().getSourceIndex());
                if (selected == null) {
                    if (source.getSubCount() > 0) {
                        angle = Math.abs(source.getStartAngle());
                    }
                } else {
                    depth = selected.getDepthLevel();
                    angle = Math.abs(selected.getStartAngle()) + selected.getSweepAngle();
                }
            }
            // Shallow depths turn boxes in the left half by 180 degrees, so an angle of 120
            // becomes -60.
            if (depth < LayoutConstants.DEFAULT_STEP && angle > 90 && angle < 270) {
                angle -= 180;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            matrix.postTranslate(target.centerX(), target.centerY());
            matrix.getValues(new float[9]);
            PathData reflection = PathData.obtain();
            reflection.addRect(new RectF(-target.width() / 2.0f, -target.height() / 2.0f, -target.width() / 2.0f + target.width(), -target.height() / 2.0f + target.height()));
            reflection.transform(matrix);
            PathData tx = page.transformPath(reflection);
            RecordedPath path = RecordedPath.obtain();
            tx.drawTo(path);
            canvas.drawPath(path, paint);
            path.recycle();
            tx.recycle();
            reflection.recycle();
            // marker is the end of the box's middle line at plus half the width. For shallow
            // depths, the end at minus half the width is used instead when it lies nearer the
            // centre of source's bounds. The sector guide line later runs to this point.
            if (depth > LayoutConstants.DEFAULT_STEP - 1) {
                float[] coords = {target.width() * 0.5f, 0.0f};
                matrix.mapPoints(coords);
                marker.set(coords[0], coords[1]);
            } else {
                float[] coords = {target.width() * 0.5f, 0.0f};
                matrix.mapPoints(coords);
                marker.set(coords[0], coords[1]);
                float[] opposite = {-target.width() * 0.5f, 0.0f};
                matrix.mapPoints(opposite);
                PointF midB = new PointF(opposite[0], opposite[1]);
                marker.set(GeometryUtil.distance(marker, new PointF(bounds.centerX(), bounds.centerY())) < GeometryUtil.distance(midB, new PointF(bounds.centerX(), bounds.centerY())) ? marker : midB);
            }
        } else if (Math.abs(source.getRotation()) < 0.001 && LayoutConstants.isFishMode(mode)) {
            canvas.save();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill);
            Matrix root = new Matrix();
            page.getRootMatrix(root);
            if (!page.getViewMatrix().isIdentity()) {
                root.postConcat(page.viewMatrix);
            }
            if (curveTool != null && curveTool.isValid()) {
                // mapRect writes the mapped rectangle into a copy, so curveTool.bounds stays in
                // page coordinates.
                RectF mapped = new RectF(curveTool.bounds);
                root.mapRect(mapped);
                canvas.drawRoundRect(mapped, 8.0f, 8.0f, paint);
            } else {
                // mapRect writes its result back into target, so from here on target holds screen
                // coordinates in this branch.
                root.mapRect(target);
                canvas.drawRoundRect(target, 8.0f, 8.0f, paint);
            }
            canvas.restore();
        } else {
            canvas.save();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill);
            Matrix root = new Matrix();
            page.getRootMatrix(root);
            if (!page.getViewMatrix().isIdentity()) {
                root.postConcat(page.viewMatrix);
            }
            if (curveTool != null && curveTool.isValid()) {
                // mapRect writes the mapped box back into curveTool.bounds here, or into target in
                // the branch below.
                root.mapRect(curveTool.bounds);
                canvas.drawRoundRect(curveTool.bounds, 8.0f, 8.0f, paint);
            } else {
                root.mapRect(target);
                canvas.drawRoundRect(target, 8.0f, 8.0f, paint);
            }
            canvas.restore();
        }
        // Layouts without a direct guide line draw a connector-shaped guide: curveTool's prepared
        // path when valid, otherwise one laid out on the spot.
        if (!LayoutConstants.hasDirectGuideLine(mode)) {
            if (curveTool != null && curveTool.isValid()) {
                // Frameless layouts and OLyt_TimeRightTurn draw no guide from curveTool, and the
                // method ends here.
                if (LayoutConstants.isNoFrameLayout(curveTool.shape.getLayout()) || curveTool.shape.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
                    return;
                }
                canvas.save();
                Matrix root = new Matrix();
                page.getRootMatrix(root);
                if (!page.getViewMatrix().isIdentity()) {
                    root.postConcat(page.viewMatrix);
                }
                // curveTool.item is transformed to screen coordinates in place before it is drawn;
                // curveTool is then reset.
                curveTool.item.transform(root);
                RecordedPath path = RecordedPath.obtain();
                curveTool.item.drawTo(path);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                path.recycle();
                canvas.restore();
                curveTool.reset();
            } else {
                // Lay out a temporary connector from a floating stand-in at the drop target to the source topic.
                MindMapConnector connector = getHost().findNodeOfTypeAndZ(ElementId.ID4_MMConnector, false).asPageShape();
                // The page's connector node takes source's alignment and updates its matrix before
                // its ends are laid out.
                connector.setFlexoStyle(source.getShapeTextStyle().getAlignment());
                connector.updateMatrix();
                Topic floating = getHost().findNodeOfTypeAndZ(ElementId.ID4_Floating, false).asListener();
                // The floating node is placed at the drop box's centre and given the box's size,
                // both divided by the density zoom; its bounds start at that centre.
                floating.moveTo(new PointF(target.centerX() / zoom, target.centerY() / zoom));
                float width = target.width() / zoom;
                float height = target.height() / zoom;
                floating.setWidth(width);
                floating.setHeight(height);
                floating.getShapeTextStyle().applyRotation(1, false);
                floating.setBounds(new RectF(target.centerX() / zoom, target.centerY() / zoom, (target.centerX() / zoom) + width, (target.centerY() / zoom) + height));
                floating.updateBounds(false);
                PointF begin = new PointF();
                PointF end = new PointF();
                // The connector's ends are laid out between the floating node and source. The
                // connector is attached to source, and its path is rendered into a new geometry.
                connector.layoutConnectorEnds(floating, source, begin, end);
                connector.setBeginPt(begin);
                connector.setEndPt(end);
                connector.setSuperId(source.getId());
                PathGeometry geometry = new PathGeometry();
                connector.renderInto(source, geometry, -1, false, true);
                PathData outline = PathData.obtain();
                geometry.drawTo(outline);
                Matrix root = new Matrix();
                connector.getRootMatrix(root);
                if (!getHost().getViewMatrix().isIdentity()) {
                    root.postConcat(getHost().getViewMatrix());
                }
                // The rendered path is taken to screen coordinates and cut where it first meets a
                // rounded box, radius 4 times the zoom, around source's bounds; the cut path is
                // then stroked.
                outline.transform(root);
                RecordedPath path = RecordedPath.obtain();
                path.addRoundRect(bounds, 4.0f * zoom, 4.0f * zoom, Path.Direction.CW);
                PathData pathGeometry = PathData.obtain();
                pathGeometry.loadFrom(path);
                outline.intersectFirst(pathGeometry, new PointF());
                outline.roundPoints();
                RecordedPath croppedPath = RecordedPath.obtain();
                outline.drawTo(croppedPath);
                canvas.save();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(croppedPath, paint);
                canvas.restore();
                croppedPath.recycle();
                pathGeometry.recycle();
                path.recycle();
                outline.recycle();
            }
        } else {
            // Layouts with a direct guide line draw straight segments between the scaled source
            // bounds (start) and the scaled drop box (end).
            RectF start = page.scaleRectF(bounds);
            RectF end = page.scaleRectF(target);
            if (mode == LayoutMode.OLyt_Top) {
                canvas.drawLine(start.centerX(), start.centerY(), end.centerX(), end.bottom, paint);
            } else if (mode == LayoutMode.OLyt_Bottom || mode == LayoutMode.OLyt_TimeBottom) {
                canvas.drawLine(start.centerX(), start.centerY(), end.centerX(), end.top, paint);
            } else if (mode == LayoutMode.OLyt_TimeTreeDown) {
                if (source.getShapeType() == ElementId.ID4_MainTopic) {
                    canvas.drawLine(start.left + page.getDensityZoom() * (LayoutConstants.TIME_SPACING + 3.0f), start.centerY(), end.left, end.centerY(), paint);
                } else {
                    canvas.drawLine(start.left + page.getDensityZoom() * (LayoutConstants.TIME_OFFSET + 3.0f), start.centerY(), end.left, end.centerY(), paint);
                }
            } else if (mode == LayoutMode.OLyt_TimeTreeUp) {
                if (source.getShapeType() == ElementId.ID4_MainTopic) {
                    canvas.drawLine(start.left + page.getDensityZoom() * (LayoutConstants.TIME_SPACING + 3.0f), start.top + start.height() * 0.5f, end.left, end.centerY(), paint);
                } else {
                    canvas.drawLine(start.left + page.getDensityZoom() * (LayoutConstants.TIME_OFFSET + 3.0f), start.top + start.height() * 0.5f, end.left, end.centerY(), paint);
                }
            } else if (mode == LayoutMode.OLyt_Sector) {
                // The line is drawn only when marker has both coordinates non-zero. A main idea
                // starts it at its centre; other topics start it at their position plus the offset
                // getSector(0.5, 0.5) returns.
                if (0.0f != marker.x && 0.0f != marker.y) {
                    if (source.isMainIdea()) {
                        canvas.drawLine(start.centerX(), start.centerY(), marker.x * page.getDensityZoom(), marker.y * page.getDensityZoom(), paint);
                    } else {
                        PointF offset = source.getSector(0.5f, 0.5f);
                        PointF mid = new PointF(source.getPositionData().getXValue() + offset.x, source.getPositionData().getYValue() + offset.y);
                        canvas.drawLine(mid.x * page.getDensityZoom(), mid.y * page.getDensityZoom(), marker.x * page.getDensityZoom(), marker.y * page.getDensityZoom(), paint);
                    }
                }
            } else if (LayoutConstants.isFishRightMode(mode)) {
                int depth = source.getDepth(false);
                if (depth % 2 == 1) {
                    canvas.drawLine(start.centerX(), start.centerY(), end.right, end.centerY(), paint);
                } else {
                    float x;
                    float y = bounds.centerY();
                    float x0 = target.centerX();
                    // Depth 0 offsets x by page.vSpacing times SCALE_HALF times tan(ANGLE_RADIANS)
                    // and starts at source's centre. Deeper topics use getTopOffset(vSpacing) in
                    // the same product, start at source's left edge, and run at the height of its
                    // position y plus half its height.
                    if (depth == 0) {
                        x = (float) (x0 + page.vSpacing * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                        canvas.drawLine(start.centerX(), y * page.getDensityZoom(), x * page.getDensityZoom(), y * page.getDensityZoom(), paint);
                    } else {
                        y = source.getPositionPoint().y + source.getHeight() * 0.5f;
                        x = (float) (x0 + LayoutConstants.getTopOffset(page.vSpacing) * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                        canvas.drawLine(start.left, y * page.getDensityZoom(), x * page.getDensityZoom(), y * page.getDensityZoom(), paint);
                    }
                    if (target.centerY() < y) {
                        canvas.drawLine(x * page.getDensityZoom(), y * page.getDensityZoom(), end.centerX(), end.bottom, paint);
                    } else {
                        canvas.drawLine(x * page.getDensityZoom(), y * page.getDensityZoom(), end.centerX(), end.top, paint);
                    }
                }
            } else if (LayoutConstants.isFishLeftMode(mode)) {
                int depth = source.getDepth(false);
                if (depth % 2 == 1) {
                    canvas.drawLine(start.centerX(), start.centerY(), end.left, end.centerY(), paint);
                } else {
                    float y = bounds.centerY();
                    float x0 = target.centerX();
                    float x;
                    if (depth == 0) {
                        x = (float) (x0 - page.vSpacing * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                        canvas.drawLine(start.centerX(), y * page.getDensityZoom(), x * page.getDensityZoom(), y * page.getDensityZoom(), paint);
                    } else {
                        y = source.getPositionPoint().y + source.getHeight() * 0.5f;
                        x = (float) (x0 - LayoutConstants.getTopOffset(page.vSpacing) * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                        canvas.drawLine(start.right, y * page.getDensityZoom(), x * page.getDensityZoom(), y * page.getDensityZoom(), paint);
                    }
                    if (target.centerY() < y) {
                        canvas.drawLine(x * page.getDensityZoom(), y * page.getDensityZoom(), end.centerX(), end.bottom, paint);
                    } else {
                        canvas.drawLine(x * page.getDensityZoom(), y * page.getDensityZoom(), end.centerX(), end.top, paint);
                    }
                }
            } else if (target.left < bounds.left + bounds.width() * 0.5) {
                canvas.drawLine(start.centerX(), start.centerY(), end.left + end.width(), end.centerY(), paint);
            } else {
                canvas.drawLine(start.centerX(), start.centerY(), end.left, end.centerY(), paint);
            }
        }
    }

    /**
     * SVG form of drawConnectionHighlight, written into a new group element in page units. Rotated
     * frames and boxes carry their matrix as a transform attribute.
     */
    public void writeConnectionSvg(DomNode root, DiagramPage page, Topic source) {
        if (source == null || page == null || page.getSvgRenderer() == null) {
            return;
        }
        DomNode group = DomNode.newNodeWithTag("g");
        group.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
        root.addChild(group);
        // Circle layouts write only source's outline, mapped through source's root matrix, in
        // purple, and then return. This path is added to root itself, after the group.
        if (source.getLayout() == LayoutMode.OLyt_Circle) {
            Matrix matrix = new Matrix();
            source.getRootMatrix(matrix);
            PathData circle = PathData.obtain();
            source.buildOutlinePath(circle, false);
            circle.transform(matrix);
            DomNode pathNode = DomNode.newNodeWithTag("path");
            pathNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
            pathNode.setAttribute("d", SvgIds.pathData(circle, 0));
            pathNode.setAttribute("fill", "none");
            pathNode.setAttribute("stroke", "rgb(128, 0, 120)");
            pathNode.setAttribute("stroke-width", "1.5");
            root.addChild(pathNode);
            circle.recycle();
            return;
        }
        LayoutMode mode = page.getSvgRenderer().getLayoutMode();
        RectF target = new RectF(page.getSvgRenderer().getBounds());
        RectF bounds = new RectF(source.getLocalBounds(false));
        PointF marker = new PointF();
        if (Math.abs(source.getRotation()) > 0.001 && LayoutConstants.isFishMode(mode)) {
            float w = bounds.width();
            float h = bounds.height();
            bounds.left = source.getPositionPoint().x - (0.5f * w) - 3.0f;
            bounds.right = bounds.left + w + 5.5f;
            bounds.top = source.getPositionPoint().y - (0.5f * h) - 3.0f;
            bounds.bottom = bounds.top + h + 5.5f;
            if (source.getLayout() != LayoutMode.OLyt_Sector) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(bounds.left, bounds.top);
                matrix.postRotate(source.rotation, 0.5f * bounds.width(), 0.5f * bounds.height());
                float[] values = new float[9];
                matrix.getValues(values);
                DomNode outer = DomNode.newNodeWithTag("rect");
                group.addChild(outer);
                outer.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                // Android's Matrix values run scaleX, skewX, transX, skewY, scaleY, transY, while
                // SVG's matrix(a b c d e f) expects scaleX, skewY, skewX, scaleY, transX, transY;
                // hence the order 0, 3, 1, 4, 2, 5.
                outer.setAttribute("transform", "matrix(" + values[0] + " " +
                        values[3] + " " + values[1] + " " + values[4] + " " +
                        values[2] + " " + values[5] + ")");
                outer.setAttribute("x", "0");
                outer.setAttribute("y", "0");
                outer.setAttribute("width", String.valueOf(bounds.width()));
                outer.setAttribute("height", String.valueOf(bounds.height()));
                // A stroke alpha of 0.78 is 200 out of 255.
                outer.setAttribute("stroke", "rgba(255,128,0,0.78)");
                outer.setAttribute("stroke-width", "2");
                outer.setAttribute("fill", "none");
            }
        } else if (source.getLayout() != LayoutMode.OLyt_Sector) {
            bounds.inset(-3.0f, -3.0f);
            DomNode outer = DomNode.newNodeWithTag("rect");
            group.addChild(outer);
            outer.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            outer.setAttribute("x", String.valueOf(bounds.left));
            outer.setAttribute("y", String.valueOf(bounds.top));
            outer.setAttribute("width", String.valueOf(bounds.width()));
            outer.setAttribute("height", String.valueOf(bounds.height()));
            outer.setAttribute("stroke", "rgba(255,128,0,0.78)");
            outer.setAttribute("stroke-width", "2");
            outer.setAttribute("fill", "none");
        }
        // The sector box angle, the 180-degree turn for shallow depths, and the marker choice
        // follow the same rules as on the canvas; only the output is a rotated rect element.
        if (source.getLayout() == LayoutMode.OLyt_Sector) {
            int depth = source.getDepthLevel();
            float angle = Math.abs(source.getStartAngle()) + source.getSweepAngle() * 0.5f;
            Shape selectedShape = host.getDocumentModel().getEditor().getSelectedShape();
            MultiTopic multi = selectedShape != null ? selectedShape.asStyled() : null;
            boolean multiple = multi != null && multi.getSelectionCount() > 1;
            Topic parent = anchor != null ? anchor.asListener() : null;
            MindShape superParent = parent != null ? parent.getSuperShape() : null;
            int index = superParent != null ? superParent.getSiblingId(parent.getId(), !multiple) : 0;
            if (superParent == source && index == page.getSvgRenderer().getSourceIndex()) {
                angle = Math.abs(parent.getStartAngle()) + parent.getSweepAngle() * 0.5f;
            } else {
                Topic selected = page.getTopicById(page.getSvgRenderer().getSourceIndex());
                if (selected != null) {
                    depth = selected.getDepthLevel();
                    angle = Math.abs(selected.getStartAngle()) + selected.getSweepAngle();
                } else if (source.getSubCount() > 0) {
                    angle = Math.abs(source.getStartAngle());
                }
            }
            if (depth < LayoutConstants.DEFAULT_STEP && angle > 90 && angle < 270) {
                angle -= 180;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            matrix.postTranslate(target.centerX(), target.centerY());
            float[] values = new float[9];
            matrix.getValues(values);
            DomNode outer = DomNode.newNodeWithTag("rect");
            group.addChild(outer);
            outer.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            outer.setAttribute("transform", "matrix(" + values[0] + " " + values[3] + " " + values[1] + " " + values[4] + " " + values[2] + " " + values[5] + ")");
            outer.setAttribute("x", String.valueOf(-target.width() / 2.0f));
            outer.setAttribute("y", String.valueOf(-target.height() / 2.0f));
            outer.setAttribute("width", String.valueOf(target.width()));
            outer.setAttribute("height", String.valueOf(target.height()));
            outer.setAttribute("stroke", "rgba(255,128,0,0.78)");
            outer.setAttribute("stroke-width", "2");
            outer.setAttribute("fill", "none");
            if (depth > LayoutConstants.DEFAULT_STEP - 1) {
                float[] coords = {target.width() * 0.5f, 0.0f};
                matrix.mapPoints(coords);
                marker.set(coords[0], coords[1]);
            } else {
                float[] coords = {target.width() * 0.5f, 0.0f};
                matrix.mapPoints(coords);
                marker.set(coords[0], coords[1]);
                float[] opposite = {-target.width() * 0.5f, 0.0f};
                matrix.mapPoints(opposite);
                PointF midB = new PointF(opposite[0], opposite[1]);
                marker.set(GeometryUtil.distance(marker, new PointF(bounds.centerX(), bounds.centerY())) < GeometryUtil.distance(midB, new PointF(bounds.centerX(), bounds.centerY())) ? marker : midB);
            }
        } else if (Math.abs(source.getRotation()) < 0.001 && LayoutConstants.isFishMode(mode)) {
            Matrix matrix = new Matrix();
            if (mode == LayoutMode.OLyt_FishRightUp || mode == LayoutMode.OLyt_FishLeftDown) {
                matrix.postRotate(LayoutConstants.BASE_ANGLE);
            } else {
                matrix.postRotate(-LayoutConstants.BASE_ANGLE);
            }
            boolean below = LayoutConstants.isBottomFishLayout(mode);
            if (below) {
                matrix.postTranslate(target.centerX(), target.bottom);
            } else {
                matrix.postTranslate(target.centerX(), target.top);
            }
            float[] values = new float[9];
            matrix.getValues(values);
            DomNode outer = DomNode.newNodeWithTag("rect");
            group.addChild(outer);
            outer.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            outer.setAttribute("transform", "matrix(" + values[0] + " " + values[3] + " " + values[1] + " " + values[4] + " " + values[2] + " " + values[5] + ")");
            outer.setAttribute("stroke", "rgba(255,128,0,0.78)");
            outer.setAttribute("stroke-width", "2");
            outer.setAttribute("fill", "none");
            if (below) {
                outer.setAttribute("x", String.valueOf(-target.width() * 0.5f));
                outer.setAttribute("y", String.valueOf(-target.height()));
                outer.setAttribute("width", String.valueOf(target.width() * 0.5f));
                outer.setAttribute("height", String.valueOf(target.height()));
            } else {
                outer.setAttribute("x", String.valueOf(-target.width() * 0.5f));
                outer.setAttribute("y", "0");
                outer.setAttribute("width", String.valueOf(target.width() * 0.5f));
                outer.setAttribute("height", String.valueOf(target.height()));
            }
        } else {
            DomNode outer = DomNode.newNodeWithTag("rect");
            group.addChild(outer);
            outer.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
            outer.setAttribute("x", String.valueOf(target.left));
            outer.setAttribute("y", String.valueOf(target.top));
            outer.setAttribute("width", String.valueOf(target.width()));
            outer.setAttribute("height", String.valueOf(target.height()));
            outer.setAttribute("stroke", "rgba(255,128,0,0.78)");
            outer.setAttribute("stroke-width", "2");
            outer.setAttribute("fill", "none");
        }
        // Guide lines follow the canvas rules in page units: the same end points, without the
        // density zoom.
        if (mode == LayoutMode.OLyt_Top) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            group.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
            lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
            lineNode.setAttribute("x2", String.valueOf(target.centerX()));
            lineNode.setAttribute("y2", String.valueOf(target.bottom));
            lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
        } else if (mode == LayoutMode.OLyt_Bottom || mode == LayoutMode.OLyt_TimeBottom) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            group.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
            lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
            lineNode.setAttribute("x2", String.valueOf(target.centerX()));
            lineNode.setAttribute("y2", String.valueOf(target.top));
            lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
        } else if (mode == LayoutMode.OLyt_TimeTreeDown) {
            if (source.getShapeType() == ElementId.ID4_MainTopic) {
                DomNode lineNode = DomNode.newNodeWithTag("line");
                group.addChild(lineNode);
                lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lineNode.setAttribute("x1", String.valueOf(bounds.left + (LayoutConstants.TIME_SPACING + 3.0f)));
                lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
                lineNode.setAttribute("x2", String.valueOf(target.left));
                lineNode.setAttribute("y2", String.valueOf(target.centerY()));
                lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                lineNode.setAttribute("stroke-width", "2");
                lineNode.setAttribute("fill", "none");
            } else {
                DomNode lineNode = DomNode.newNodeWithTag("line");
                group.addChild(lineNode);
                lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lineNode.setAttribute("x1", String.valueOf(bounds.left + LayoutConstants.TIME_OFFSET + 3.0f));
                lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
                lineNode.setAttribute("x2", String.valueOf(target.left));
                lineNode.setAttribute("y2", String.valueOf(target.centerY()));
                lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                lineNode.setAttribute("stroke-width", "2");
                lineNode.setAttribute("fill", "none");
            }
        } else if (mode == LayoutMode.OLyt_TimeTreeUp) {
            if (source.getShapeType() == ElementId.ID4_MainTopic) {
                DomNode lineNode = DomNode.newNodeWithTag("line");
                group.addChild(lineNode);
                lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lineNode.setAttribute("x1", String.valueOf(bounds.left + (LayoutConstants.TIME_SPACING + 3.0f)));
                lineNode.setAttribute("y1", String.valueOf(bounds.top + bounds.height() * 0.5f));
                lineNode.setAttribute("x2", String.valueOf(target.left));
                lineNode.setAttribute("y2", String.valueOf(target.centerY()));
                lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                lineNode.setAttribute("stroke-width", "2");
                lineNode.setAttribute("fill", "none");
            } else {
                DomNode lineNode = DomNode.newNodeWithTag("line");
                group.addChild(lineNode);
                lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lineNode.setAttribute("x1", String.valueOf(bounds.left + (LayoutConstants.TIME_OFFSET + 3.0f)));
                lineNode.setAttribute("y1", String.valueOf(bounds.top + bounds.height() * 0.5f));
                lineNode.setAttribute("x2", String.valueOf(target.left));
                lineNode.setAttribute("y2", String.valueOf(target.centerY()));
                lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                lineNode.setAttribute("stroke-width", "2");
                lineNode.setAttribute("fill", "none");
            }
        } else if (mode == LayoutMode.OLyt_Sector) {
            // As on the canvas, the sector line is written only once marker has both coordinates
            // non-zero.
            if (0.0f != marker.x && 0.0f != marker.y) {
                if (source.isMainIdea()) {
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
                    lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
                    lineNode.setAttribute("x2", String.valueOf(marker.x));
                    lineNode.setAttribute("y2", String.valueOf(marker.y));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                } else {
                    PointF offset = source.getSector(0.5f, 0.5f);
                    PointF mid = new PointF(source.getPositionData().getXValue() + offset.x, source.getPositionData().getYValue() + offset.y);
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(mid.x));
                    lineNode.setAttribute("y1", String.valueOf(mid.y));
                    lineNode.setAttribute("x2", String.valueOf(marker.x));
                    lineNode.setAttribute("y2", String.valueOf(marker.y));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                }
            }
        } else if (LayoutConstants.isFishRightMode(mode)) {
            int depth = source.getDepth(false);
            if (depth % 2 == 1) {
                DomNode lineNode = DomNode.newNodeWithTag("line");
                group.addChild(lineNode);
                lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
                lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
                lineNode.setAttribute("x2", String.valueOf(target.right));
                lineNode.setAttribute("y2", String.valueOf(target.centerY()));
                lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                lineNode.setAttribute("stroke-width", "2");
                lineNode.setAttribute("fill", "none");
            } else {
                // x is the bend point. For depth 0 it lies vSpacing times SCALE_HALF times
                // tan(ANGLE_RADIANS) to the right of the box centre; deeper topics use
                // getTopOffset(vSpacing) in place of vSpacing.
                float y = bounds.centerY();
                float x0 = target.centerX();
                float x;
                if (depth == 0) {
                    x = (float) (x0 + page.vSpacing * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(x));
                    lineNode.setAttribute("y2", String.valueOf(y));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                } else {
                    y = source.getPositionPoint().y + source.getHeight() * 0.5f;
                    x = (float) (x0 + LayoutConstants.getTopOffset(page.vSpacing) * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(bounds.left));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(x));
                    lineNode.setAttribute("y2", String.valueOf(y));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                }
                if (target.centerY() < y) {
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(x));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(target.centerX()));
                    lineNode.setAttribute("y2", String.valueOf(target.bottom));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                } else {
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(x));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(target.centerX()));
                    lineNode.setAttribute("y2", String.valueOf(target.top));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                }
            }
        } else if (LayoutConstants.isFishLeftMode(mode)) {
            int depth = source.getDepth(false);
            if (depth % 2 == 1) {
                DomNode lineNode = DomNode.newNodeWithTag("line");
                group.addChild(lineNode);
                lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
                lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
                lineNode.setAttribute("x2", String.valueOf(target.left));
                lineNode.setAttribute("y2", String.valueOf(target.centerY()));
                lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                lineNode.setAttribute("stroke-width", "2");
                lineNode.setAttribute("fill", "none");
            } else {
                // Mirror of the right-hand case: the bend point lies to the left of the box
                // centre, and deeper topics start at source's right edge.
                float y = bounds.centerY();
                float x0 = target.centerX();
                float x;
                if (depth == 0) {
                    x = (float) (x0 - page.vSpacing * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(x));
                    lineNode.setAttribute("y2", String.valueOf(y));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                } else {
                    y = source.getPositionPoint().y + source.getHeight() * 0.5f;
                    x = (float) (x0 - LayoutConstants.getTopOffset(page.vSpacing) * LayoutConstants.SCALE_HALF * Math.tan(LayoutConstants.ANGLE_RADIANS));
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(bounds.right));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(x));
                    lineNode.setAttribute("y2", String.valueOf(y));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                }
                if (target.centerY() < y) {
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(x));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(target.centerX()));
                    lineNode.setAttribute("y2", String.valueOf(target.bottom));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                } else {
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    group.addChild(lineNode);
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(x));
                    lineNode.setAttribute("y1", String.valueOf(y));
                    lineNode.setAttribute("x2", String.valueOf(target.centerX()));
                    lineNode.setAttribute("y2", String.valueOf(target.top));
                    lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
                    lineNode.setAttribute("stroke-width", "2");
                    lineNode.setAttribute("fill", "none");
                }
            }
        } else if (target.left < bounds.left + bounds.width() * 0.5) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            group.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
            lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
            lineNode.setAttribute("x2", String.valueOf(target.left + target.width()));
            lineNode.setAttribute("y2", String.valueOf(target.centerY()));
            lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
        } else {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            group.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(bounds.centerX()));
            lineNode.setAttribute("y1", String.valueOf(bounds.centerY()));
            lineNode.setAttribute("x2", String.valueOf(target.left));
            lineNode.setAttribute("y2", String.valueOf(target.centerY()));
            lineNode.setAttribute("stroke", "rgba(255,128,0,0.78)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
        }
    }

    /**
     * Outlines the shape under the touch, unless it is a top-level picture-like shape, a
     * circle-layout topic with subtopics, or the selection itself.
     */
    public void drawHoverOutline(Canvas canvas, DiagramShape shape) {
        DiagramPage page = getHost();
        if (shape == null || page == null) {
            return;
        }
        if (shape.isPictureLike() && !shape.hasParentShape()) {
            return;
        }
        Topic topic = shape.asListener();
        if (topic != null && topic.getLayout() == LayoutMode.OLyt_Circle && topic.countSubs(true) > 0) {
            return;
        }
        if (shape == selected) {
            return;
        }
        // A shape inside another is outlined through its parent layer.
        DiagramShape target = shape;
        if (shape.hasParentShape()) {
            target = shape.getParentLayer();
        }
        // The light blue outline, padded by 4, is drawn only for a topic without flag 1 that does
        // not contain the selection.
        if (target != null && !target.hasFlag(1) && target.asListener() != null) {
            if (selected == null || selected.getParentLayer() != target) {
                PathData outline = PathData.obtain();
                target.drawSelectionBorder(outline, 4.0f);
                PathData tx = page.transformPath(outline);
                Paint overlay = new Paint();
                overlay.setStyle(Paint.Style.STROKE);
                overlay.setColor(ColorUtils.lightBlueColor);
                overlay.setStrokeWidth(page.densityZoom * 2);
                RecordedPath track = RecordedPath.obtain();
                tx.drawTo(track);
                canvas.drawPath(track, overlay);
                track.recycle();
                tx.recycle();
                outline.recycle();
            }
        }
        // A non-empty table shape is also filled with translucent purple and stroked in purple
        // along a border padded by 2; the same path is drawn twice, with the paint changed in
        // between.
        if (shape.asTable() != null && !shape.asTable().isEmpty()) {
            PathData custom = PathData.obtain();
            shape.drawSelectionBorder(custom, 2.0f);
            PathData tx = page.transformPath(custom);
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(ColorUtils.purpleAlphaColor);
            p.setStrokeWidth(page.densityZoom * 1);
            RecordedPath r = RecordedPath.obtain();
            tx.drawTo(r);
            canvas.drawPath(r, p);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(ColorUtils.purpleColor);
            p.setStrokeWidth(page.densityZoom * 1);
            canvas.drawPath(r, p);
            r.recycle();
            tx.recycle();
            custom.recycle();
        }
    }

    /**
     * SVG form of drawHoverOutline, with the same rules in page units and the colours as text.
     */
    public void writeHoverSvg(DomNode svg, DiagramShape shape) {
        DiagramPage page = getHost();
        if (shape == null || page == null) {
            return;
        }
        if (shape.isPictureLike() && !shape.hasParentShape()) {
            return;
        }
        Topic topic = shape.asListener();
        if (topic != null && topic.getLayout() == LayoutMode.OLyt_Circle && topic.countSubs(true) > 0) {
            return;
        }
        if (shape == selected) {
            return;
        }
        DiagramShape target = shape;
        if (shape.hasParentShape()) {
            target = shape.getParentLayer();
        }
        // Same target rule as on the canvas: an unselected topic, or the topic holding the hovered
        // shape, unless it contains the selection.
        if (target != null && !target.hasFlag(1) && target.asListener() != null) {
            if (selected == null || selected.getParentLayer() != target) {
                PathData outline = PathData.obtain();
                target.drawSelectionBorder(outline, 4.0f);
                DomNode hoverPath = DomNode.newNodeWithTag("path");
                svg.addChild(hoverPath);
                hoverPath.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                hoverPath.setAttribute("stroke", ColorUtils.lightBlueRgbText);
                hoverPath.setAttribute("stroke-width", "2");
                hoverPath.setAttribute("fill", "none");
                hoverPath.setAttribute("d", SvgIds.pathData(outline, 0));
                outline.recycle();
            }
        }
        // A non-empty table shape is written as two paths over the same border: a translucent
        // purple fill, then a purple stroke.
        if (shape.asTable() != null && !shape.asTable().isEmpty()) {
            PathData custom = PathData.obtain();
            shape.drawSelectionBorder(custom, 2.0f);
            DomNode hoverFill = DomNode.newNodeWithTag("path");
            svg.addChild(hoverFill);
            hoverFill.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
            hoverFill.setAttribute("fill", ColorUtils.purpleAlphaRgbaText);
            hoverFill.setAttribute("stroke-width", "1");
            hoverFill.setAttribute("d", SvgIds.pathData(custom, 0));
            DomNode hoverStroke = DomNode.newNodeWithTag("path");
            svg.addChild(hoverStroke);
            hoverStroke.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
            hoverStroke.setAttribute("stroke", ColorUtils.purpleRgbText);
            hoverStroke.setAttribute("fill", "none");
            hoverStroke.setAttribute("stroke-width", "1");
            hoverStroke.setAttribute("d", SvgIds.pathData(custom, 0));
            custom.recycle();
        }
    }

    /**
     * Shows where target stands relative to the renderer's box. The box is filled translucent
     * green, then a measuring line with two end ticks is drawn on the first direction, right,
     * left, below or above, in which the centres differ by more than 2 screen units.
     */
    public void drawAlignGuides(Canvas canvas, DiagramPage page, Topic target) {
        if (target == null || page == null) {
            return;
        }
        float zoom = page.getDensityZoom();
        RectF root = page.getSvgRenderer() != null ? new RectF(page.getSvgRenderer().getBounds()) : new RectF();
        RectF scaledRoot = new RectF(root.left * zoom, root.top * zoom, root.right * zoom, root.top * zoom + root.height() * zoom);
        RectF targetRect = new RectF(target.getLocalBounds(false));
        // Both boxes are scaled by the density zoom into screen units. Writing the right or bottom
        // as left or top plus the scaled size gives the same value as scaling the edge directly.
        targetRect.set(targetRect.left * zoom, targetRect.top * zoom, targetRect.left * zoom + targetRect.width() * zoom, targetRect.bottom * zoom);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(140, 20, 160, 50));
        canvas.drawRect(scaledRoot, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(page.densityZoom * 2);
        // Target to the right: the line runs at the box's vertical centre from the box's right
        // edge to target.right minus the box width, with ticks at both ends inset by 1 from the
        // box's top and bottom. With a box of (0, 0, 50, 20), target right 260 and zoom 1, it runs
        // from x 50 to x 210 at y 10.
        if (targetRect.centerX() - scaledRoot.centerX() > 2) {
            canvas.drawLine(scaledRoot.right, scaledRoot.centerY(), targetRect.right - scaledRoot.width(), scaledRoot.centerY(), paint);
            canvas.drawLine(scaledRoot.right, scaledRoot.top + 1, scaledRoot.right, scaledRoot.bottom - 1, paint);
            canvas.drawLine(targetRect.right - scaledRoot.width(), scaledRoot.top + 1, targetRect.right - scaledRoot.width(), scaledRoot.bottom - 1, paint);
        } else if (scaledRoot.centerX() - targetRect.centerX() > 2) {
            canvas.drawLine(scaledRoot.left, scaledRoot.centerY(), targetRect.left + scaledRoot.width(), scaledRoot.centerY(), paint);
            canvas.drawLine(scaledRoot.left, scaledRoot.top + 1, scaledRoot.left, scaledRoot.bottom - 1, paint);
            canvas.drawLine(targetRect.left + scaledRoot.width(), scaledRoot.top + 1, targetRect.left + scaledRoot.width(), scaledRoot.bottom - 1, paint);
        } else if (targetRect.centerY() - scaledRoot.centerY() > 2) {
            canvas.drawLine(scaledRoot.left, scaledRoot.centerY(), scaledRoot.right, scaledRoot.centerY(), paint);
            canvas.drawLine(scaledRoot.left, scaledRoot.top + 1, scaledRoot.left, scaledRoot.bottom - 1, paint);
            canvas.drawLine(targetRect.right, scaledRoot.top + 1, targetRect.right, scaledRoot.bottom - 1, paint);
        } else if (scaledRoot.centerY() - targetRect.centerY() > 2) {
            canvas.drawLine(scaledRoot.left, scaledRoot.centerY(), scaledRoot.right, scaledRoot.centerY(), paint);
            canvas.drawLine(scaledRoot.left, scaledRoot.top + 1, scaledRoot.left, scaledRoot.bottom - 1, paint);
            canvas.drawLine(targetRect.right, scaledRoot.top + 1, targetRect.right, scaledRoot.bottom - 1, paint);
        }
    }

    /**
     * SVG form of drawAlignGuides. zoom is fixed at 1, so every value stays in page units.
     */
    public void writeAlignGuidesSvg(DomNode root, DiagramPage page, Topic target) {
        if (target == null || page == null) {
            return;
        }
        float zoom = 1.0f;
        RectF pageRect = page.getSvgRenderer() != null ? new RectF(page.getSvgRenderer().getBounds()) : new RectF();
        RectF rootRect = new RectF(pageRect.left * zoom, pageRect.top * zoom, pageRect.right * zoom, pageRect.top * zoom + pageRect.height() * zoom);
        RectF shapeRect = new RectF(target.getLocalBounds(false));
        shapeRect.set(shapeRect.left * zoom, shapeRect.top * zoom, shapeRect.left * zoom + shapeRect.width() * zoom, shapeRect.bottom * zoom);
        DomNode rectNode = DomNode.newNodeWithTag("rect");
        root.addChild(rectNode);
        rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
        // An rgba alpha of 0.55 matches the canvas alpha of 140 out of 255.
        rectNode.setAttribute("fill", "rgba(20, 160, 50,0.55)");
        rectNode.setAttribute("x", String.valueOf(rootRect.left));
        rectNode.setAttribute("y", String.valueOf(rootRect.top));
        rectNode.setAttribute("width", String.valueOf(rootRect.width()));
        rectNode.setAttribute("height", String.valueOf(rootRect.height()));
        // The same four-way choice as on the canvas, each case written as three line elements.
        if (shapeRect.centerX() - rootRect.centerX() > 2) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            root.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(rootRect.right));
            lineNode.setAttribute("y1", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("x2", String.valueOf(shapeRect.right - rootRect.width()));
            lineNode.setAttribute("y2", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
            DomNode targetNode = DomNode.newNodeWithTag("line");
            root.addChild(targetNode);
            targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            targetNode.setAttribute("x1", String.valueOf(rootRect.right));
            targetNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            targetNode.setAttribute("x2", String.valueOf(rootRect.right));
            targetNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            targetNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            targetNode.setAttribute("stroke-width", "2");
            targetNode.setAttribute("fill", "none");
            DomNode sourceNode = DomNode.newNodeWithTag("line");
            root.addChild(sourceNode);
            sourceNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            sourceNode.setAttribute("x1", String.valueOf(shapeRect.right - rootRect.width()));
            sourceNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            sourceNode.setAttribute("x2", String.valueOf(shapeRect.right - rootRect.width()));
            sourceNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            sourceNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            sourceNode.setAttribute("stroke-width", "2");
            sourceNode.setAttribute("fill", "none");
        } else if (rootRect.centerX() - shapeRect.centerX() > 2) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            root.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(rootRect.left));
            lineNode.setAttribute("y1", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("x2", String.valueOf(shapeRect.left + rootRect.width()));
            lineNode.setAttribute("y2", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
            DomNode targetNode = DomNode.newNodeWithTag("line");
            root.addChild(targetNode);
            targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            targetNode.setAttribute("x1", String.valueOf(rootRect.left));
            targetNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            targetNode.setAttribute("x2", String.valueOf(rootRect.left));
            targetNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            targetNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            targetNode.setAttribute("stroke-width", "2");
            targetNode.setAttribute("fill", "none");
            DomNode sourceNode = DomNode.newNodeWithTag("line");
            root.addChild(sourceNode);
            sourceNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            sourceNode.setAttribute("x1", String.valueOf(shapeRect.left + rootRect.width()));
            sourceNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            sourceNode.setAttribute("x2", String.valueOf(shapeRect.left + rootRect.width()));
            sourceNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            sourceNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            sourceNode.setAttribute("stroke-width", "2");
            sourceNode.setAttribute("fill", "none");
        } else if (shapeRect.centerY() - rootRect.centerY() > 2) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            root.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(rootRect.left));
            lineNode.setAttribute("y1", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("x2", String.valueOf(rootRect.right));
            lineNode.setAttribute("y2", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
            DomNode targetNode = DomNode.newNodeWithTag("line");
            root.addChild(targetNode);
            targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            targetNode.setAttribute("x1", String.valueOf(rootRect.left));
            targetNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            targetNode.setAttribute("x2", String.valueOf(rootRect.left));
            targetNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            targetNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            targetNode.setAttribute("stroke-width", "2");
            targetNode.setAttribute("fill", "none");
            DomNode sourceNode = DomNode.newNodeWithTag("line");
            root.addChild(sourceNode);
            sourceNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            sourceNode.setAttribute("x1", String.valueOf(shapeRect.right));
            sourceNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            sourceNode.setAttribute("x2", String.valueOf(shapeRect.right));
            sourceNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            sourceNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            sourceNode.setAttribute("stroke-width", "2");
            sourceNode.setAttribute("fill", "none");
        } else if (rootRect.centerY() - shapeRect.centerY() > 2) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            root.addChild(lineNode);
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(rootRect.left));
            lineNode.setAttribute("y1", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("x2", String.valueOf(rootRect.right));
            lineNode.setAttribute("y2", String.valueOf(rootRect.centerY()));
            lineNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            lineNode.setAttribute("stroke-width", "2");
            lineNode.setAttribute("fill", "none");
            DomNode targetNode = DomNode.newNodeWithTag("line");
            root.addChild(targetNode);
            targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            targetNode.setAttribute("x1", String.valueOf(rootRect.left));
            targetNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            targetNode.setAttribute("x2", String.valueOf(rootRect.left));
            targetNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            targetNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            targetNode.setAttribute("stroke-width", "2");
            targetNode.setAttribute("fill", "none");
            DomNode sourceNode = DomNode.newNodeWithTag("line");
            root.addChild(sourceNode);
            sourceNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            sourceNode.setAttribute("x1", String.valueOf(shapeRect.right));
            sourceNode.setAttribute("y1", String.valueOf(rootRect.top + 1));
            sourceNode.setAttribute("x2", String.valueOf(shapeRect.right));
            sourceNode.setAttribute("y2", String.valueOf(rootRect.bottom - 1));
            sourceNode.setAttribute("stroke", "rgba(20, 160, 50,0.55)");
            sourceNode.setAttribute("stroke-width", "2");
            sourceNode.setAttribute("fill", "none");
        }
    }

    /**
     * Draws the selection's handles in screen units. A connector gets its curve points, the
     * tangent lines to them and its end handles. Any other shape that is not a multi-selection
     * gets the box handles while pointsShown is true.
     */
    public void drawHandles(Canvas canvas) {
        if (selected == null || host == null) {
            return;
        }
        float zoom = host.getDensityZoom();
        if (selected.isConnector()) {
            ConnectorShape node = selected.asRect();
            if (curvePoints.size() > 0 && node != null) {
                // With both control points present, yellow lines join the begin point to icon 0
                // and the end point to icon 1. These lines are skipped when the connector style's
                // rotation value is 103.
                if (curvePoints.size() > 1 && node.getShapeTextStyle().getRotation() != 103) {
                    Paint paint = new Paint();
                    int color = Color.rgb(224, 184, 0);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);
                    paint.setStrokeWidth(host.densityZoom * 2);
                    canvas.drawLine(node.getBeginPt().x * zoom, node.getBeginPt().y * zoom, curvePoints.get(0).center.x * zoom, curvePoints.get(0).center.y * zoom, paint);
                    canvas.drawLine(node.getEndPt().x * zoom, node.getEndPt().y * zoom, curvePoints.get(1).center.x * zoom, curvePoints.get(1).center.y * zoom, paint);
                }
                for (int i = 0; i < curvePoints.size(); i++) {
                    ShapeIcon point = curvePoints.get(i);
                    if (point != null) {
                        point.draw(canvas, zoom);
                    }
                }
            }
            // The end handles are drawn only while handlesShown is true, which updateLineHandles
            // sets.
            if (handlesShown) {
                startHandle.draw(canvas, zoom);
                endHandle.draw(canvas, zoom);
            }
        } else if (selected.asStyled() == null && pointsShown) {
            for (int i = 0; i < 8; i++) {
                // Each handle is styled 32, or 64 for pictures. In states 3 and 9 the edited
                // object decides, and 64 also applies when there is none; in other states the
                // selection decides. Handles carrying bit 3, such as the midpoints hidden on small
                // objects, are skipped.
                int flags = 32;
                if (toolState == 3 || toolState == 9) {
                    if (pendingObject == null || pendingObject.isPictureLike()) {
                        flags = 64;
                    }
                } else if (selected != null && selected.isPictureLike()) {
                    flags = 64;
                }
                cornerHandles[i].updateFlags(flags, 0);
                if (!cornerHandles[i].hasFlag(3)) {
                    cornerHandles[i].draw(canvas, zoom);
                }
            }
        }
    }

    /**
     * SVG form of drawHandles in page units. It is gated on the selection having a document rather
     * than on the host.
     */
    public void writeHandlesSvg(DomNode svg) {
        if (selected == null || selected.getDocument() == null) {
            return;
        }
        if (selected.isConnector()) {
            ConnectorShape node = selected.asRect();
            if (curvePoints.size() > 0 && node != null) {
                if (curvePoints.size() > 1 && node.getShapeTextStyle().getRotation() != 103) {
                    DomNode lineNode = DomNode.newNodeWithTag("line");
                    lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    lineNode.setAttribute("x1", String.valueOf(node.getBeginPt().x));
                    lineNode.setAttribute("y1", String.valueOf(node.getBeginPt().y));
                    lineNode.setAttribute("x2", String.valueOf(curvePoints.get(0).center.x));
                    lineNode.setAttribute("y2", String.valueOf(curvePoints.get(0).center.y));
                    lineNode.setAttribute("stroke", "rgb(224, 184, 0)");
                    lineNode.setAttribute("fill", "none");
                    lineNode.setAttribute("stroke-width", "2");
                    svg.addChild(lineNode);
                    DomNode targetNode = DomNode.newNodeWithTag("line");
                    targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                    targetNode.setAttribute("x1", String.valueOf(node.getEndPt().x));
                    targetNode.setAttribute("y1", String.valueOf(node.getEndPt().y));
                    targetNode.setAttribute("x2", String.valueOf(curvePoints.get(1).center.x));
                    targetNode.setAttribute("y2", String.valueOf(curvePoints.get(1).center.y));
                    targetNode.setAttribute("stroke", "rgb(224, 184, 0)");
                    targetNode.setAttribute("fill", "none");
                    targetNode.setAttribute("stroke-width", "2");
                    svg.addChild(targetNode);
                }
                for (int i = 0; i < curvePoints.size(); i++) {
                    ShapeIcon point = curvePoints.get(i);
                    if (point != null) {
                        point.toSvg(svg);
                    }
                }
            }
            if (handlesShown) {
                startHandle.toSvg(svg);
                endHandle.toSvg(svg);
            }
        } else if (selected.asStyled() == null && pointsShown) {
            // Box handles are styled and filtered exactly as on the canvas, and each icon writes
            // itself through toSvg.
            for (int i = 0; i < 8; i++) {
                int flags = 32;
                if (toolState == 3 || toolState == 9) {
                    if (pendingObject == null || pendingObject.isPictureLike()) {
                        flags = 64;
                    }
                } else if (selected != null && selected.isPictureLike()) {
                    flags = 64;
                }
                cornerHandles[i].updateFlags(flags, 0);
                if (!cornerHandles[i].hasFlag(3)) {
                    cornerHandles[i].toSvg(svg);
                }
            }
        }
    }

    /**
     * Draws the green preview of a connector being drawn through points given in page units: a
     * straight line for two points, a smooth path for three or more, and an arrow head on the
     * fourth point when there are at least four.
     */
    public void drawCurvedArrow(Canvas canvas, Vector<PointF> points) {
        DiagramPage page = getHost();
        if (page == null) {
            return;
        }
        float zoom = page.getDensityZoom();
        Vector<PointF> pts = new Vector<>();
        // When the zoom differs from 1, the points are scaled into new PointF objects; at zoom 1,
        // the caller's PointF objects are reused.
        if (Math.abs(zoom - 1.0f) > 1e-5f) {
            for (int i = 0; i < points.size(); i++) {
                pts.add(new PointF(points.get(i).x * zoom, points.get(i).y * zoom));
            }
        } else {
            for (int i = 0; i < points.size(); i++) {
                pts.add(points.get(i));
            }
        }
        // A pooled paint, returned with recycle on every exit and dashed by
        // AngleMath.applyDashEffect. The grey set first is replaced by green before anything is
        // drawn.
        FillStyle.PooledPaint p = FillStyle.PooledPaint.obtain();
        p.setColor(ColorUtils.grayColor);
        p.setAntiAlias(true);
        AngleMath.applyDashEffect(p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.rgb(120, 200, 0));
        p.setStrokeWidth(Math.round(page.getDensityZoom() * 2));
        // Fewer than two points draw nothing.
        if (pts.size() == 2) {
            canvas.drawLine(pts.get(0).x, pts.get(0).y, pts.get(1).x, pts.get(1).y, p);
        } else if (pts.size() >= 3) {
            RecordedPath path = RecordedPath.obtain();
            path.moveTo(pts.get(0).x, pts.get(0).y);
            // Points after the first are used three at a time as cubic segments. Two left over
            // make one cubic with both controls on the first of them; one left over is dropped.
            // With five points: cubicTo(p1, p2, p3), and p4 is dropped. With six: cubicTo(p1, p2,
            // p3), then cubicTo(p4, p4, p5).
            for (int i = 1; i < pts.size(); i++) {
                if (i < pts.size() - 2) {
                    path.cubicTo(pts.get(i).x, pts.get(i).y, pts.get(i + 1).x, pts.get(i + 1).y, pts.get(i + 2).x, pts.get(i + 2).y);
                    i += 2;
                    // A connector under edit is drawn with its own line style instead of the preview curve.
                    if (selected != null) {
                        ConnectorShape connector = selected.asRect();
                        if (connector != null) {
                            PathData geom = PathData.obtain();
                            // The connector builds its path from all the scaled points and draws
                            // it with its own line style; dark is true when the page theme's mode
                            // is 1. The method returns right after the first cubic, so the preview
                            // path itself is never stroked.
                            connector.buildPathFromPoints(geom, pts);
                            Matrix m = new Matrix();
                            LineFormat lineStyle = selected.getLineStyle();
                            RectF bounds = new RectF();
                            path.computeBounds(bounds, false);
                            boolean dark = page.getTheme().getMode() == 1;
                            lineStyle.draw(geom, canvas, bounds, ScreenScale.getDensity() * page.densityZoom, page.densityZoom * ScreenScale.getDensity(), m, dark, true, false);
                            geom.recycle();
                            p.recycle();
                            path.recycle();
                            return;
                        }
                    }
                } else if (i < pts.size() - 1) {
                    path.cubicTo(pts.get(i).x, pts.get(i).y, pts.get(i).x, pts.get(i).y, pts.get(i + 1).x, pts.get(i + 1).y);
                    i++;
                } else {
                    break;
                }
            }
            canvas.drawPath(path, p);
            // The arrow head points along the segment from the third point to the fourth and sits
            // on the fourth. Its size grows with the square root of the zoom, giving 6 units at
            // zoom 1.
            if (pts.size() >= 4) {
                PointF last = new PointF();
                last.set(pts.get(2));
                PointF end = new PointF();
                end.set(pts.get(3));
                float scale = (float) (Math.sqrt(zoom) * 6);
                path.reset();
                PathData shape = PathData.obtain();
                // Head shape with s = scale: the tip is at the origin, a side runs to (-1.732s,
                // -s), then a 60-degree arc of radius 2s centred at (-3.464s, 0) runs to (-1.732s,
                // s), and the path closes to the tip. The sides therefore open at 30 degrees, and
                // the back curves toward the tip.
                shape.moveTo(0, 0);
                float l = -scale;
                shape.lineTo(-1.732f * scale, l);
                shape.arcTo(new RectF(-5.4639997f * scale, l - scale, (-5.4639997f * scale) + 4 * scale, 4 * scale + (l - scale)), -30, 60);
                shape.closePath();
                shape.drawTo(path);
                shape.recycle();
                // Rotating by the segment's angle, atan2 converted to degrees, and then
                // translating to the fourth point puts the tip on that point.
                float angle = (float) Math.toDegrees((float) Math.atan2(end.y - last.y, end.x - last.x));
                Matrix hm = new Matrix();
                hm.postRotate(angle);
                hm.postTranslate(end.x, end.y);
                path.transform(hm);
                // The head is filled and then stroked with round joins; both passes use the same
                // green here.
                p.setStrokeJoin(Paint.Join.ROUND);
                int c = p.getColor();
                p.setColor(Color.rgb(120, 200, 0));
                p.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, p);
                p.setColor(c);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, p);
            }
            path.recycle();
        }
        p.recycle();
    }

    /**
     * SVG form of drawCurvedArrow in page units; only the two-point line is written dashed (4 4).
     */
    public void writeCurvedArrowSvg(DomNode svg, Vector<PointF> points) {
        if (getHost() == null) {
            return;
        }
        if (points.size() == 2) {
            DomNode lineNode = DomNode.newNodeWithTag("line");
            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
            lineNode.setAttribute("x1", String.valueOf(points.get(0).x));
            lineNode.setAttribute("y1", String.valueOf(points.get(0).y));
            lineNode.setAttribute("x2", String.valueOf(points.get(1).x));
            lineNode.setAttribute("y2", String.valueOf(points.get(1).y));
            lineNode.setAttribute("stroke", "rgb(120, 200, 0)");
            lineNode.setAttribute("stroke-dasharray", "4 4");
            lineNode.setAttribute("stroke-width", "2");
            svg.addChild(lineNode);
        } else if (points.size() >= 3) {
            // Same segment rules as on the canvas: triples become cubics, a remaining pair becomes
            // one cubic, and a single remaining point is dropped.
            RecordedPath path = RecordedPath.obtain();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                if (i < points.size() - 2) {
                    path.cubicTo(points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y, points.get(i + 2).x, points.get(i + 2).y);
                    i += 2;
                    if (selected != null) {
                        ConnectorShape connector = selected.asRect();
                        if (connector != null) {
                            PathData geom = PathData.obtain();
                            connector.buildPathFromPoints(geom, points);
                            RectF bounds = new RectF();
                            path.computeBounds(bounds, false);
                            geom.loadFrom(path);
                            // The selected connector's path is written with its own style through
                            // SvgIds.buildShapeGroups into a new group, passing its style's
                            // rotation value. The method then returns before the preview path is
                            // written.
                            DomNode layer = DomNode.newNodeWithTag("g");
                            layer.setAttribute("id", String.valueOf(SvgIds.groupIdSeq++));
                            svg.addChild(layer);
                            int token = selected.asRect() != null ? selected.asRect().getShapeTextStyle().getRotation() : 0;
                            layer.addChildren(SvgIds.buildShapeGroups(selected.style, layer, bounds, geom, null, token, 0.0f, selected.isConnector(), selected.hasDataLink()));
                            geom.recycle();
                            path.recycle();
                            return;
                        }
                    }
                } else if (i < points.size() - 1) {
                    path.cubicTo(points.get(i).x, points.get(i).y, points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y);
                    i++;
                } else {
                    break;
                }
            }
            PathData geom = PathData.obtain();
            geom.loadFrom(path);
            DomNode pathNode = DomNode.newNodeWithTag("path");
            pathNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
            pathNode.setAttribute("d", SvgIds.pathData(geom, 0));
            pathNode.setAttribute("stroke", "rgb(120, 200, 0)");
            pathNode.setAttribute("stroke-width", "2");
            pathNode.setAttribute("fill", "none");
            svg.addChild(pathNode);
            geom.recycle();
            if (points.size() >= 4) {
                PointF last = new PointF();
                last.set(points.get(2));
                PointF end = new PointF();
                end.set(points.get(3));
                // The head uses fixed numbers, those of drawCurvedArrow at zoom 1 (scale 6), and
                // is written as a single filled path.
                path.reset();
                PathData shape = PathData.obtain();
                shape.moveTo(0, 0);
                shape.lineTo(-10.392f, -6);
                shape.arcTo(new RectF(-32.783997f, -12, -8.783997f, 12), -30, 60);
                shape.closePath();
                shape.drawTo(path);
                shape.recycle();
                float angle = (float) Math.toDegrees((float) Math.atan2(end.y - last.y, end.x - last.x));
                Matrix hm = new Matrix();
                hm.postRotate(angle);
                hm.postTranslate(end.x, end.y);
                path.transform(hm);
                PathData shapeGeom = PathData.obtain();
                shapeGeom.loadFrom(path);
                DomNode arrowNode = DomNode.newNodeWithTag("path");
                arrowNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                arrowNode.setAttribute("d", SvgIds.pathData(shapeGeom, 0));
                arrowNode.setAttribute("stroke-linejoin", "round");
                arrowNode.setAttribute("fill", "rgba(120, 200, 0, 1)");
                svg.addChild(arrowNode);
                shapeGeom.recycle();
            }
            path.recycle();
        }
    }

    /**
     * Outlines a shape as selected, in screen units. When atTop is false, a shape with the special
     * flag skips the topic outline and gets the inner-object outline instead.
     */
    public void drawObjectOutline(Canvas canvas, DiagramShape shape, boolean atTop) {
        DiagramPage page = getHost();
        if (page == null || shape == null) {
            return;
        }
        float zoom = page.getDensityZoom();
        int accent = ColorUtils.blueColor;
        // Accent blue, or pale blue when the page's solid fill has a first colour close to the
        // accent, as in drawSelectionFrame.
        if (page.getFillStyle().getFillType() == FillType.PT_SolidColor) {
            EDColor neutral = page.getFillStyle().getFirstColor();
            if (PageUtils.isSimilarColor(ColorUtils.accentColor, neutral.getArgb())) {
                accent = Color.rgb(210, 230, 255);
            }
        }
        // The outline goes on a topic or boundary itself. Any other shape is outlined through its
        // parent layer when its parent is a topic, and gets no topic outline otherwise.
        DiagramShape ref = shape;
        if (shape.asListener() == null && shape.asBoundary() == null) {
            if (shape.getParent() != null && shape.getParent().asListener() != null) {
                ref = shape.getParentLayer();
            } else {
                ref = null;
            }
        }
        if (ref != null && (atTop || !ref.isSpecialFlag())) {
            BoundaryShape boundary = ref.asBoundary();
            if (boundary != null) {
                RectF bounds = boundary.getSummaryBounds();
                ElementId kind = boundary.getShapeType();
                int side = boundary.getLayoutSide();
                // A summary's bounds are pulled in by 2 on the side it faces, as in the frame
                // drawing.
                if (kind == ElementId.ID4_Summary) {
                    if (side == 0) {
                        bounds.left += 2.0f;
                    } else if (side == 1) {
                        bounds.right += -2.0f;
                    } else if (side == 2) {
                        bounds.top += 2.0f;
                    } else if (side == 3) {
                        bounds.bottom += -2.0f;
                    }
                }
                // While this same boundary's edge is being dragged (state 8, layoutKind 30 to 33),
                // only the moving edge of a summary is drawn, or the whole rectangle for other
                // boundaries, in light blue.
                if (toolState == 8 && ref == selectionBounds.getFirst() && layoutKind >= 30) {
                    RectF renderBounds = new RectF(bounds.left * zoom, bounds.top * zoom, bounds.right * zoom, bounds.bottom * zoom);
                    Paint base = new Paint();
                    base.setColor(ColorUtils.lightBlueColor);
                    base.setStrokeWidth(page.densityZoom * 2);
                    if (kind == ElementId.ID4_Summary) {
                        base.setStyle(Paint.Style.FILL_AND_STROKE);
                        if (layoutKind == 30) {
                            canvas.drawLine(renderBounds.left, renderBounds.top, renderBounds.right, renderBounds.top, base);
                        } else if (layoutKind == 31) {
                            canvas.drawLine(renderBounds.left, renderBounds.bottom, renderBounds.right, renderBounds.bottom, base);
                        } else if (layoutKind == 32) {
                            canvas.drawLine(renderBounds.left, renderBounds.top, renderBounds.left, renderBounds.bottom, base);
                        } else if (layoutKind == 33) {
                            canvas.drawLine(renderBounds.right, renderBounds.top, renderBounds.right, renderBounds.bottom, base);
                        }
                    } else {
                        base.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(renderBounds, base);
                    }
                } else {
                    // Otherwise the bounds grow by 1.5 across the side's axis, and the full
                    // selected look is drawn: the summary's own outline, filled when translucent,
                    // or a rectangle, followed by thick edge lines and grip dots.
                    if (side == 2 || side == 3) {
                        bounds.left += -1.5f;
                        bounds.top += 0.0f;
                        bounds.right += 1.5f;
                        bounds.bottom += 0.0f;
                    } else {
                        bounds.left += 0.0f;
                        bounds.top += -1.5f;
                        bounds.right += 0.0f;
                        bounds.bottom += 1.5f;
                    }
                    RectF renderBounds = new RectF(bounds.left * zoom, bounds.top * zoom, bounds.right * zoom, bounds.bottom * zoom);
                    Paint base = new Paint();
                    base.setColor(accent);
                    base.setStrokeWidth(page.densityZoom * 2);
                    if (kind == ElementId.ID4_Summary) {
                        // The summary outline is drawn only when an editor exists; without one,
                        // only the edge lines and dots follow.
                        if (host.getDocumentModel().getEditor() != null) {
                            PathData custom = PathData.obtain();
                            ref.drawSelectionBorder(custom, 4.0f);
                            PathData tx = page.transformPath(custom);
                            RecordedPath path = RecordedPath.obtain();
                            tx.drawTo(path);
                            if (ref.asBoundary().getShapeTextStyle().getOpacity() < 255) {
                                base.setStyle(Paint.Style.FILL_AND_STROKE);
                            } else {
                                base.setStyle(Paint.Style.STROKE);
                            }
                            canvas.drawPath(path, base);
                            path.recycle();
                            tx.recycle();
                            custom.recycle();
                        }
                    } else {
                        base.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(renderBounds, base);
                    }
                    // The lines are placed on renderBounds, which was computed before bounds was
                    // inset, and run one zoomed unit past each end.
                    float inset = zoom * 1.0f;
                    bounds.inset(inset, inset);
                    int side2 = ref.asBoundary().getLayoutSide();
                    base.setStrokeWidth(4.8f * zoom);
                    if (side2 == 2 || side2 == 3) {
                        canvas.drawLine(renderBounds.left, renderBounds.top - inset, renderBounds.left, renderBounds.bottom + inset, base);
                        canvas.drawLine(renderBounds.right, renderBounds.top - inset, renderBounds.right, renderBounds.bottom + inset, base);
                    } else {
                        canvas.drawLine(renderBounds.left - inset, renderBounds.top, renderBounds.right + inset, renderBounds.top, base);
                        canvas.drawLine(renderBounds.left - inset, renderBounds.bottom, renderBounds.right + inset, renderBounds.bottom, base);
                    }
                    // Grip dots of radius 1.4 times the zoom, four on each long edge, as in the
                    // selection frame.
                    base.setColor(Color.rgb(235, 245, 255));
                    if (side2 == 2 || side2 == 3) {
                        base.setStyle(Paint.Style.FILL);
                        base.setAntiAlias(true);
                        canvas.drawCircle(renderBounds.left, renderBounds.centerY() - 9 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.left, renderBounds.centerY() - 3 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.left, renderBounds.centerY() + 3 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.left, renderBounds.centerY() + 9 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.right, renderBounds.centerY() - 9 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.right, renderBounds.centerY() - 3 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.right, renderBounds.centerY() + 3 * zoom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.right, renderBounds.centerY() + 9 * zoom, 1.4f * zoom, base);
                        base.setAntiAlias(false);
                    } else {
                        base.setStyle(Paint.Style.FILL);
                        base.setAntiAlias(true);
                        canvas.drawCircle(renderBounds.centerX() - 9 * zoom, renderBounds.top, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() - 3 * zoom, renderBounds.top, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() + 3 * zoom, renderBounds.top, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() + 9 * zoom, renderBounds.top, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() - 9 * zoom, renderBounds.bottom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() - 3 * zoom, renderBounds.bottom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() + 3 * zoom, renderBounds.bottom, 1.4f * zoom, base);
                        canvas.drawCircle(renderBounds.centerX() + 9 * zoom, renderBounds.bottom, 1.4f * zoom, base);
                        base.setAntiAlias(false);
                    }
                }
            } else {
                // Topics and other non-boundary shapes get their selection border padded by 4. In
                // dash mode or when locked, it is green, with dashes and gaps of 6 times the zoom.
                PathData outline = PathData.obtain();
                ref.drawSelectionBorder(outline, 4.0f);
                PathData tx = page.transformPath(outline);
                RecordedPath path = RecordedPath.obtain();
                tx.drawTo(path);
                Paint base = new Paint();
                base.setColor(accent);
                base.setStyle(Paint.Style.STROKE);
                base.setStrokeWidth(page.densityZoom * 2);
                if (dashMode || locked) {
                    base.setColor(ColorUtils.greenColor);
                    base.setPathEffect(new DashPathEffect(new float[]{6 * zoom, 6 * zoom}, 0));
                } else {
                    base.setColor(accent);
                }
                canvas.drawPath(path, base);
                path.recycle();
                tx.recycle();
                outline.recycle();
            }
        }
        // A second layer for inner objects: any non-boundary shape that is not a topic, or a
        // special-flag topic when atTop is false. Its border is traced with no padding.
        if (shape.asBoundary() == null && (shape.asListener() == null || !atTop && shape.isSpecialFlag())) {
            PathData outline = PathData.obtain();
            shape.drawSelectionBorder(outline, 0.0f);
            PathData tx = page.transformPath(outline);
            RecordedPath path = RecordedPath.obtain();
            tx.drawTo(path);
            Paint base = new Paint();
            // A styled shape that is in a group, has a data link or is picture-like gets a solid
            // pink outline.
            if (shape.asStyled() != null && (shape.hasGroupParent() || shape.hasDataLink() || shape.isPictureLike())) {
                base.setStyle(Paint.Style.STROKE);
                base.setColor(Color.rgb(230, 120, 230));
                base.setStrokeWidth(page.densityZoom * 1.5f);
                canvas.drawPath(path, base);
            }
            // Other non-topic, non-picture shapes draw something only when they are non-empty
            // tables: the border is traced again with padding 2 and drawn as a purple dashed line
            // over a translucent purple fill.
            if (!shape.isPictureLike() && shape.asListener() == null) {
                if (shape.asTable() != null && !shape.asTable().isEmpty()) {
                    shape.drawSelectionBorder(outline, 2.0f);
                    PathData border = page.transformPath(outline);
                    path.reset();
                    border.drawTo(path);
                    border.recycle();
                    base.setStyle(Paint.Style.STROKE);
                    base.setColor(ColorUtils.purpleColor);
                    base.setStrokeWidth(page.densityZoom * 1);
                    base.setPathEffect(new DashPathEffect(new float[]{zoom * 4, zoom * 4}, 0));
                    canvas.drawPath(path, base);
                    Paint shadowFill = new Paint();
                    shadowFill.setStyle(Paint.Style.FILL);
                    shadowFill.setColor(ColorUtils.purpleAlphaColor);
                    shadowFill.setStrokeWidth(page.densityZoom * 1);
                    shadowFill.setPathEffect(null);
                    canvas.drawPath(path, shadowFill);
                }
            } else {
                // Pictures and topics get a pink dashed outline. A special-flag topic uses the
                // border of its top picture child when it has one, and its own border otherwise.
                if (shape.asListener() != null && shape.isSpecialFlag()) {
                    DiagramShape child = shape.asListener().findTopPictureChild();
                    if (child != null) {
                        child.drawSelectionBorder(outline, 0.0f);
                        PathData border = page.transformPath(outline);
                        path.reset();
                        border.drawTo(path);
                        border.recycle();
                    }
                }
                base.setStyle(Paint.Style.STROKE);
                base.setColor(Color.rgb(230, 120, 230));
                base.setStrokeWidth(page.densityZoom * 1.5f);
                base.setPathEffect(new DashPathEffect(new float[]{zoom * 4, zoom * 4}, 0));
                canvas.drawPath(path, base);
            }
            path.recycle();
            tx.recycle();
            outline.recycle();
        }
    }

    /**
     * SVG form of drawObjectOutline, with the same choice of reference shape and the same two
     * layers, in page units.
     */
    public void writeObjectOutlineSvg(DomNode svg, DiagramShape shape, boolean atTop) {
        ShapeNode page = getHost();
        if (page == null || shape == null) {
            return;
        }
        String accent = ColorUtils.blueRgbText;
        if (page.getFillStyle().getFillType() == FillType.PT_SolidColor) {
            EDColor neutral = page.getFillStyle().getFirstColor();
            if (PageUtils.isSimilarColor(ColorUtils.accentColor, neutral.getArgb())) {
                accent = "rgb(210, 230, 255)";
            }
        }
        // ref stays null for a shape that is neither a topic nor a boundary and whose parent is
        // not a topic.
        DiagramShape ref = null;
        if (shape.asListener() == null && shape.asBoundary() == null) {
            if (shape.getParent() != null && shape.getParent().asListener() != null) {
                ref = shape.getParentLayer();
            }
        } else {
            ref = shape;
        }
        if (ref != null && (atTop || !ref.isSpecialFlag())) {
            BoundaryShape boundary = ref.asBoundary();
            if (boundary != null) {
                RectF bounds = boundary.getSummaryBounds();
                ElementId kind = boundary.getShapeType();
                int side = boundary.getLayoutSide();
                if (kind == ElementId.ID4_Summary) {
                    if (side == 0) {
                        bounds.left += 2.0f;
                    } else if (side == 1) {
                        bounds.right += -2.0f;
                    } else if (side == 2) {
                        bounds.top += 2.0f;
                    } else if (side == 3) {
                        bounds.bottom += -2.0f;
                    }
                }
                // In the drag state, a summary writes only its moving edge as one light blue line,
                // and other boundaries write their rectangle.
                if (toolState == 8 && ref == selectionBounds.getFirst() && layoutKind >= 30) {
                    if (kind == ElementId.ID4_Summary) {
                        if (layoutKind == 30) {
                            DomNode lineNode = DomNode.newNodeWithTag("line");
                            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                            lineNode.setAttribute("x1", String.valueOf(bounds.left));
                            lineNode.setAttribute("y1", String.valueOf(bounds.top));
                            lineNode.setAttribute("x2", String.valueOf(bounds.right));
                            lineNode.setAttribute("y2", String.valueOf(bounds.top));
                            lineNode.setAttribute("stroke", ColorUtils.lightBlueRgbText);
                            lineNode.setAttribute("stroke-width", "2");
                            svg.addChild(lineNode);
                        } else if (layoutKind == 31) {
                            DomNode lineNode = DomNode.newNodeWithTag("line");
                            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                            lineNode.setAttribute("x1", String.valueOf(bounds.left));
                            lineNode.setAttribute("y1", String.valueOf(bounds.bottom));
                            lineNode.setAttribute("x2", String.valueOf(bounds.right));
                            lineNode.setAttribute("y2", String.valueOf(bounds.bottom));
                            lineNode.setAttribute("stroke", ColorUtils.lightBlueRgbText);
                            lineNode.setAttribute("stroke-width", "2");
                            svg.addChild(lineNode);
                        } else if (layoutKind == 32) {
                            DomNode lineNode = DomNode.newNodeWithTag("line");
                            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                            lineNode.setAttribute("x1", String.valueOf(bounds.left));
                            lineNode.setAttribute("y1", String.valueOf(bounds.top));
                            lineNode.setAttribute("x2", String.valueOf(bounds.left));
                            lineNode.setAttribute("y2", String.valueOf(bounds.bottom));
                            lineNode.setAttribute("stroke", ColorUtils.lightBlueRgbText);
                            lineNode.setAttribute("stroke-width", "2");
                            svg.addChild(lineNode);
                        } else if (layoutKind == 33) {
                            DomNode lineNode = DomNode.newNodeWithTag("line");
                            lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                            lineNode.setAttribute("x1", String.valueOf(bounds.right));
                            lineNode.setAttribute("y1", String.valueOf(bounds.top));
                            lineNode.setAttribute("x2", String.valueOf(bounds.right));
                            lineNode.setAttribute("y2", String.valueOf(bounds.bottom));
                            lineNode.setAttribute("stroke", ColorUtils.lightBlueRgbText);
                            lineNode.setAttribute("stroke-width", "2");
                            svg.addChild(lineNode);
                        }
                    } else {
                        DomNode rectNode = DomNode.newNodeWithTag("rect");
                        rectNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                        rectNode.setAttribute("x", String.valueOf(bounds.left));
                        rectNode.setAttribute("y", String.valueOf(bounds.top));
                        rectNode.setAttribute("width", String.valueOf(bounds.width()));
                        rectNode.setAttribute("height", String.valueOf(bounds.height()));
                        rectNode.setAttribute("stroke", ColorUtils.lightBlueRgbText);
                        rectNode.setAttribute("fill", "none");
                        rectNode.setAttribute("stroke-width", "2");
                        svg.addChild(rectNode);
                    }
                } else {
                    // Otherwise the bounds grow by 1.5 across the side's axis before the frame,
                    // summary path or rectangle is written.
                    if (side == 2 || side == 3) {
                        bounds.left = (float) (bounds.left + -1.5);
                        bounds.top += 0.0f;
                        bounds.right = (float) (bounds.right + 1.5);
                        bounds.bottom += 0.0f;
                    } else {
                        bounds.left += 0.0f;
                        bounds.top = (float) (bounds.top + -1.5);
                        bounds.right += 0.0f;
                        bounds.bottom = (float) (bounds.bottom + 1.5);
                    }
                    if (kind == ElementId.ID4_Summary) {
                        if (host.getDocumentModel().getEditor() != null) {
                            PathData outline = PathData.obtain();
                            ref.drawSelectionBorder(outline, 4.0f);
                            DomNode summaryNode = DomNode.newNodeWithTag("path");
                            svg.addChild(summaryNode);
                            summaryNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                            summaryNode.setAttribute("d", SvgIds.pathData(outline, 0));
                            summaryNode.setAttribute("stroke", accent);
                            summaryNode.setAttribute("fill", "none");
                            summaryNode.setAttribute("stroke-width", "2");
                            if (ref.asBoundary().getShapeTextStyle().getOpacity() < 255) {
                                summaryNode.setAttribute("fill", accent);
                            }
                            outline.recycle();
                        }
                    } else {
                        DomNode boundsNode = DomNode.newNodeWithTag("rect");
                        boundsNode.setAttribute("id", String.valueOf(SvgIds.nextRectId++));
                        boundsNode.setAttribute("x", String.valueOf(bounds.left));
                        boundsNode.setAttribute("y", String.valueOf(bounds.top));
                        boundsNode.setAttribute("width", String.valueOf(bounds.width()));
                        boundsNode.setAttribute("height", String.valueOf(bounds.height()));
                        boundsNode.setAttribute("stroke", accent);
                        boundsNode.setAttribute("fill", "none");
                        boundsNode.setAttribute("stroke-width", "2");
                        svg.addChild(boundsNode);
                    }
                    // The thick 4.8 edge lines are placed 1 unit inside the frame, on the left and
                    // right for sides 2 and 3, and on the top and bottom otherwise.
                    bounds.inset(1, 1);
                    int side2 = ref.asBoundary().getLayoutSide();
                    if (side2 == 2 || side2 == 3) {
                        DomNode lineNode = DomNode.newNodeWithTag("line");
                        lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                        lineNode.setAttribute("x1", String.valueOf(bounds.left));
                        lineNode.setAttribute("y1", String.valueOf(bounds.top));
                        lineNode.setAttribute("x2", String.valueOf(bounds.left));
                        lineNode.setAttribute("y2", String.valueOf(bounds.bottom));
                        lineNode.setAttribute("stroke", accent);
                        lineNode.setAttribute("stroke-width", "4.8");
                        svg.addChild(lineNode);
                        DomNode targetNode = DomNode.newNodeWithTag("line");
                        targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                        targetNode.setAttribute("x1", String.valueOf(bounds.right));
                        targetNode.setAttribute("y1", String.valueOf(bounds.top));
                        targetNode.setAttribute("x2", String.valueOf(bounds.right));
                        targetNode.setAttribute("y2", String.valueOf(bounds.bottom));
                        targetNode.setAttribute("stroke", accent);
                        targetNode.setAttribute("stroke-width", "4.8");
                        svg.addChild(targetNode);
                    } else {
                        DomNode lineNode = DomNode.newNodeWithTag("line");
                        lineNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                        lineNode.setAttribute("x1", String.valueOf(bounds.left));
                        lineNode.setAttribute("y1", String.valueOf(bounds.top));
                        lineNode.setAttribute("x2", String.valueOf(bounds.right));
                        lineNode.setAttribute("y2", String.valueOf(bounds.top));
                        lineNode.setAttribute("stroke", accent);
                        lineNode.setAttribute("stroke-width", "4.8");
                        svg.addChild(lineNode);
                        DomNode targetNode = DomNode.newNodeWithTag("line");
                        targetNode.setAttribute("id", String.valueOf(SvgIds.lineIdSeq++));
                        targetNode.setAttribute("x1", String.valueOf(bounds.left));
                        targetNode.setAttribute("y1", String.valueOf(bounds.bottom));
                        targetNode.setAttribute("x2", String.valueOf(bounds.right));
                        targetNode.setAttribute("y2", String.valueOf(bounds.bottom));
                        targetNode.setAttribute("stroke", accent);
                        targetNode.setAttribute("stroke-width", "4.8");
                        svg.addChild(targetNode);
                    }
                    // Eight grip circles, four on each long edge, at 9 and 3 units either side of
                    // the centre.
                    if (side2 == 2 || side2 == 3) {
                        DomNode circleNode = DomNode.newNodeWithTag("circle");
                        circleNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        circleNode.setAttribute("cx", String.valueOf(bounds.left));
                        circleNode.setAttribute("cy", String.valueOf(bounds.centerY() - 9.0f));
                        circleNode.setAttribute("r", String.valueOf(1.4f));
                        circleNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(circleNode);
                        DomNode anchorNode = DomNode.newNodeWithTag("circle");
                        anchorNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        anchorNode.setAttribute("cx", String.valueOf(bounds.left));
                        anchorNode.setAttribute("cy", String.valueOf(bounds.centerY() - 3.0f));
                        anchorNode.setAttribute("r", String.valueOf(1.4f));
                        anchorNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(anchorNode);
                        DomNode referenceNode = DomNode.newNodeWithTag("circle");
                        referenceNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        referenceNode.setAttribute("cx", String.valueOf(bounds.left));
                        referenceNode.setAttribute("cy", String.valueOf(bounds.centerY() + 3.0f));
                        referenceNode.setAttribute("r", String.valueOf(1.4f));
                        referenceNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(referenceNode);
                        DomNode sourceNode = DomNode.newNodeWithTag("circle");
                        sourceNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        sourceNode.setAttribute("cx", String.valueOf(bounds.left));
                        sourceNode.setAttribute("cy", String.valueOf(bounds.centerY() + 9.0f));
                        sourceNode.setAttribute("r", String.valueOf(1.4f));
                        sourceNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(sourceNode);
                        DomNode targetNode = DomNode.newNodeWithTag("circle");
                        targetNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        targetNode.setAttribute("cx", String.valueOf(bounds.right));
                        targetNode.setAttribute("cy", String.valueOf(bounds.centerY() - 9.0f));
                        targetNode.setAttribute("r", String.valueOf(1.4f));
                        targetNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(targetNode);
                        DomNode m6Node = DomNode.newNodeWithTag("circle");
                        m6Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        m6Node.setAttribute("cx", String.valueOf(bounds.right));
                        m6Node.setAttribute("cy", String.valueOf(bounds.centerY() - 3.0f));
                        m6Node.setAttribute("r", String.valueOf(1.4f));
                        m6Node.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(m6Node);
                        DomNode m7Node = DomNode.newNodeWithTag("circle");
                        m7Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        m7Node.setAttribute("cx", String.valueOf(bounds.right));
                        m7Node.setAttribute("cy", String.valueOf(bounds.centerY() + 3.0f));
                        m7Node.setAttribute("r", String.valueOf(1.4f));
                        m7Node.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(m7Node);
                        DomNode m8rightNode = DomNode.newNodeWithTag("circle");
                        m8rightNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        m8rightNode.setAttribute("cx", String.valueOf(bounds.right));
                        m8rightNode.setAttribute("cy", String.valueOf(bounds.centerY() + 9.0f));
                        m8rightNode.setAttribute("r", String.valueOf(1.4f));
                        m8rightNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(m8rightNode);
                    } else {
                        DomNode circleNode = DomNode.newNodeWithTag("circle");
                        circleNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        circleNode.setAttribute("cx", String.valueOf(bounds.centerX() - 9.0f));
                        circleNode.setAttribute("cy", String.valueOf(bounds.top));
                        circleNode.setAttribute("r", String.valueOf(1.4f));
                        circleNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(circleNode);
                        DomNode anchorNode = DomNode.newNodeWithTag("circle");
                        anchorNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        anchorNode.setAttribute("cx", String.valueOf(bounds.centerX() - 3.0f));
                        anchorNode.setAttribute("cy", String.valueOf(bounds.top));
                        anchorNode.setAttribute("r", String.valueOf(1.4f));
                        anchorNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(anchorNode);
                        DomNode referenceNode = DomNode.newNodeWithTag("circle");
                        referenceNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        referenceNode.setAttribute("cx", String.valueOf(bounds.centerX() + 3.0f));
                        referenceNode.setAttribute("cy", String.valueOf(bounds.top));
                        referenceNode.setAttribute("r", String.valueOf(1.4f));
                        referenceNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(referenceNode);
                        DomNode sourceNode = DomNode.newNodeWithTag("circle");
                        sourceNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        sourceNode.setAttribute("cx", String.valueOf(bounds.centerX() + 9.0f));
                        sourceNode.setAttribute("cy", String.valueOf(bounds.top));
                        sourceNode.setAttribute("r", String.valueOf(1.4f));
                        sourceNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(sourceNode);
                        DomNode targetNode = DomNode.newNodeWithTag("circle");
                        targetNode.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        targetNode.setAttribute("cx", String.valueOf(bounds.centerX() - 9.0f));
                        targetNode.setAttribute("cy", String.valueOf(bounds.bottom));
                        targetNode.setAttribute("r", String.valueOf(1.4f));
                        targetNode.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(targetNode);
                        DomNode m6Node = DomNode.newNodeWithTag("circle");
                        m6Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        m6Node.setAttribute("cx", String.valueOf(bounds.centerX() - 3.0f));
                        m6Node.setAttribute("cy", String.valueOf(bounds.bottom));
                        m6Node.setAttribute("r", String.valueOf(1.4f));
                        m6Node.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(m6Node);
                        DomNode m7Node = DomNode.newNodeWithTag("circle");
                        m7Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        m7Node.setAttribute("cx", String.valueOf(bounds.centerX() + 3.0f));
                        m7Node.setAttribute("cy", String.valueOf(bounds.bottom));
                        m7Node.setAttribute("r", String.valueOf(1.4f));
                        m7Node.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(m7Node);
                        DomNode m8Node = DomNode.newNodeWithTag("circle");
                        m8Node.setAttribute("id", String.valueOf(SvgIds.circleIdSeq++));
                        m8Node.setAttribute("cx", String.valueOf(bounds.centerX() + 9.0f));
                        m8Node.setAttribute("cy", String.valueOf(bounds.bottom));
                        m8Node.setAttribute("r", String.valueOf(1.4f));
                        m8Node.setAttribute("fill", "rgb(235,245,255)");
                        svg.addChild(m8Node);
                    }
                }
            } else {
                // Topic outlines are padded by 4; dash mode or locked gives green with a dash
                // array of 6.
                PathData outline = PathData.obtain();
                ref.drawSelectionBorder(outline, 4.0f);
                DomNode pathNode = DomNode.newNodeWithTag("path");
                svg.addChild(pathNode);
                pathNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                pathNode.setAttribute("d", SvgIds.pathData(outline, 0));
                if (dashMode || locked) {
                    pathNode.setAttribute("stroke", ColorUtils.greenRgbText);
                    pathNode.setAttribute("stroke-dasharray", "6");
                } else {
                    pathNode.setAttribute("stroke", accent);
                }
                pathNode.setAttribute("fill", "none");
                pathNode.setAttribute("stroke-width", "2");
            }
        }
        // The inner-object layer, written with the same conditions and colours as on the canvas.
        if (shape.asBoundary() == null && (shape.asListener() == null || !atTop && shape.isSpecialFlag())) {
            PathData outline = PathData.obtain();
            shape.drawSelectionBorder(outline, 0.0f);
            if (shape.asStyled() != null && (shape.hasGroupParent() || shape.hasDataLink() || shape.isPictureLike())) {
                DomNode hoverPath = DomNode.newNodeWithTag("path");
                hoverPath.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                hoverPath.setAttribute("d", SvgIds.pathData(outline, 0));
                hoverPath.setAttribute("stroke", "rgb(230, 120, 230)");
                hoverPath.setAttribute("stroke-width", "1.5");
                hoverPath.setAttribute("fill", "none");
                svg.addChild(hoverPath);
            }
            // A non-empty table is written as a purple dashed border path followed by a
            // translucent purple fill path over the same outline.
            if (!shape.isPictureLike() && shape.asListener() == null) {
                if (shape.asTable() != null && !shape.asTable().isEmpty()) {
                    shape.drawSelectionBorder(outline, 2.0f);
                    DomNode boundsNode = DomNode.newNodeWithTag("path");
                    boundsNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                    boundsNode.setAttribute("d", SvgIds.pathData(outline, 0));
                    boundsNode.setAttribute("stroke", ColorUtils.purpleRgbText);
                    boundsNode.setAttribute("stroke-width", "1");
                    boundsNode.setAttribute("fill", "none");
                    boundsNode.setAttribute("stroke-dasharray", "4 4");
                    svg.addChild(boundsNode);
                    DomNode fillNode = DomNode.newNodeWithTag("path");
                    fillNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                    fillNode.setAttribute("d", SvgIds.pathData(outline, 0));
                    fillNode.setAttribute("fill", ColorUtils.purpleAlphaRgbaText);
                    svg.addChild(fillNode);
                }
            } else {
                // Pictures and topics get a pink dashed path, taken from the top picture child of
                // a special-flag topic when there is one.
                if (shape.asListener() != null && shape.isSpecialFlag()) {
                    DiagramShape child = shape.asListener().findTopPictureChild();
                    if (child != null) {
                        child.drawSelectionBorder(outline, 0.0f);
                    }
                }
                DomNode boundsNode = DomNode.newNodeWithTag("path");
                boundsNode.setAttribute("id", String.valueOf(SvgIds.pathIdSeq++));
                boundsNode.setAttribute("d", SvgIds.pathData(outline, 0));
                boundsNode.setAttribute("stroke", "rgb(230, 120, 230)");
                boundsNode.setAttribute("stroke-width", "1.5");
                boundsNode.setAttribute("fill", "none");
                boundsNode.setAttribute("stroke-dasharray", "4 4");
                svg.addChild(boundsNode);
            }
            outline.recycle();
        }
    }

    /**
     * Finds what a touch at point grabs on the current selection, fills results and returns the
     * grabbed shape, or null. Without a selection or host, it returns null with results empty.
     */
    public DiagramShape hitTest(PointF point, Vector<HitResult> results) {
        results.clear();
        DiagramPage page = getHost();
        DiagramShape picked = null;
        if (selected == null || page == null) {
            return picked;
        }
        // The grab tolerance is page.getLayoutScale(0). It is halved for a connector narrower than
        // getLayoutScale(2), or, for other shapes, when corner handle 0 has bit 1.
        float tol = page.getLayoutScale(0);
        if (selected.isConnector() ? selected.getWidth() < page.getLayoutScale(2) : cornerHandles[0].hasFlag(1)) {
            tol = (float) (tol * 0.5);
        }
        // Curve points are tested first, with a radius of the tolerance plus 20. Point 0 reports
        // code 100 and point 1 code 599, as traced at the static block.
        if (curvePoints.size() > 0) {
            for (int i = 0; i < curvePoints.size(); i++) {
                ShapeIcon icon = curvePoints.get(i);
                if (icon.containsPoint(point, tol + 20.0f)) {
                    HitResult hit = new HitResult();
                    hit.code = codeAt(indexOfCode(100) + i);
                    hit.target = icon;
                    picked = selected;
                    results.add(hit);
                }
            }
        }
        // The line handles use the same radius, with codes 40 and 41. Several handles can match at
        // once, and each match adds a result.
        if (startHandle.containsPoint(point, tol + 20.0f)) {
            HitResult hit = new HitResult();
            hit.code = 40;
            hit.target = startHandle;
            picked = selected;
            results.add(hit);
        }
        if (endHandle.containsPoint(point, tol + 20.0f)) {
            HitResult hit = new HitResult();
            hit.code = 41;
            hit.target = endHandle;
            picked = selected;
            results.add(hit);
        }
        // Box handles use a radius 4 units smaller and codes 10 to 17 for handles 0 to 7. They are
        // tested from 7 down, so among box handles the higher index comes first. pickTarget keeps
        // only the first result, so curve points and line handles win over box handles.
        for (int i = 7; i >= 0; i--) {
            if (cornerHandles[i].containsPoint(point, (tol + 20.0f) - 4.0f)) {
                HitResult hit = new HitResult();
                hit.code = validCode(i + 10);
                hit.target = cornerHandles[i];
                picked = selected;
                results.add(hit);
            }
        }
        // With no handle hit, the topic edge zones are tried next, and then boundary edges.
        if (picked == null) {
            Vector<Topic> topics = new Vector<>();
            Vector<Topic> all = new Vector<>();
            page.collectTopics(all);
            for (int i = 0; i < all.size(); i++) {
                if (!(Math.abs(all.get(i).getRotation()) > 0.01) && (all.get(i).getLayout() != LayoutMode.OLyt_Circle || all.get(i).countSubs(true) <= 0) && all.get(i).getLayout() != LayoutMode.OLyt_Sector) {
                    topics.add(all.get(i));
                }
            }
            // Topics are chosen with buildHitTargets' filter, and the zones are rebuilt from them
            // only when the counts differ.
            if (topics.size() != hitTargets.size()) {
                buildHitTargets(topics);
            }
            for (int i = 0; i < hitTargets.size(); i++) {
                Pair2<Topic, RectF> target = hitTargets.get(i);
                if (target == null || target.getFirst() == null) {
                    continue;
                }
                // The zone is copied and widened by 12 on the left and right, and by another 12 on
                // every side when locked. The first zone containing point wins with code 13, and
                // its topic and stored zone go to hitCache.
                RectF zone = new RectF(target.getSecond());
                zone.inset(-12, 0);
                if (locked) {
                    zone.left -= 12.0f;
                    zone.right += 12.0f;
                    zone.top -= 12.0f;
                    zone.bottom += 12.0f;
                }
                if (zone.contains(point.x, point.y)) {
                    HitResult hit = new HitResult();
                    hit.code = 13;
                    hit.target = target.getSecond();
                    picked = target.getFirst();
                    results.add(hit);
                    hitCache.setFirst(target.getFirst());
                    hitCache.setSecond(target.getSecond());
                    break;
                }
            }
            // Then any boundary with flag 1 whose edge test returns a positive code replaces all
            // earlier results, including a topic-zone match, and is recorded in selectionBounds
            // with its current summary bounds.
            Vector<BoundaryShape> zones = new Vector<>();
            page.collectBoundaries(zones);
            for (int i = 0; i < zones.size(); i++) {
                if (zones.get(i).hasFlag(1)) {
                    int zone = zones.get(i).hitTestEdge(point);
                    if (zone > 0) {
                        results.clear();
                        HitResult hit = new HitResult();
                        hit.code = zone;
                        picked = (DiagramShape) zones.get(i);
                        results.add(hit);
                        selectionBounds.setFirst((DiagramShape) zones.get(i));
                        selectionBounds.setSecond(zones.get(i).getSummaryBounds());
                        return picked;
                    }
                }
            }
            return picked;
        }
        return picked;
    }

    /**
     * Picks the shape at point among the page's nodes. strict limits the answer to topics. With a
     * selection, advance returns the node after the selected one.
     */
    public DiagramShape pickObjectAt(PointF point, boolean strict, boolean advance) {
        DiagramPage page = getHost();
        DiagramShape topic = null;
        if (page == null) {
            return null;
        }
        List hit = new ArrayList<>();
        AppLogger.logInfo("DOKIT", "render2.0 EDSelectTool getObjectAt start 1");
        page.collectNodesAtPoint(point, hit);
        AppLogger.logInfo("DOKIT", "render2.0 EDSelectTool getObjectAt start 2");
        // A single node is returned as it is, or, under strict, only if it is a topic.
        if (hit.size() == 1) {
            if (strict) {
                return ((DiagramShape) hit.get(0)).asListener() != null ? (DiagramShape) hit.get(0) : topic;
            }
            return (DiagramShape) hit.get(0);
        }
        if (hit.size() > 1) {
            // With nothing selected: when every node is a boundary, the list is reordered so that
            // a boundary whose child shapes all lie inside another's comes first, and the first
            // node is returned.
            if (selected == null) {
                boolean boundaryOnly = true;
                for (int i = 0; i < hit.size(); i++) {
                    if (((DiagramShape) hit.get(i)).getShapeType() != ElementId.ID4_Boundary) {
                        boundaryOnly = false;
                    }
                }
                // Nested boundaries: the inner one (whose nodes are contained) comes first.
                if (boundaryOnly) {
                    // Each pair is swapped when the earlier boundary's children contain all of the
                    // later one's. With outer O holding every child of inner I, [O, I] becomes [I,
                    // O].
                    for (int i = 0; i < hit.size() - 1; i++) {
                        for (int j = i; j < hit.size(); j++) {
                            BoundaryShape first = ((DiagramShape) hit.get(i)).asBoundary();
                            BoundaryShape second = ((DiagramShape) hit.get(j)).asBoundary();
                            if (first.childShapes.containsAll(second.childShapes)) {
                                hit.set(i, second);
                                hit.set(j, first);
                            }
                        }
                    }
                }
                return (DiagramShape) hit.get(0);
            }
            // With a selection, the scan stops at the first topic. idx becomes the position after
            // the selection if the selection comes before that topic, and stays 0 otherwise. For
            // nodes [A, S, B] with S selected and no topics, idx is 2 and advance returns B.
            int idx = 0;
            for (int i = 0; i < hit.size(); i++) {
                if (((DiagramShape) hit.get(i)).asListener() != null) {
                    topic = (DiagramShape) hit.get(i);
                    break;
                }
                if (hit.get(i) == selected) {
                    idx = i + 1;
                }
            }
            // strict returns the first topic, or null when none was found.
            if (strict) {
                return topic;
            }
            if (advance && idx < hit.size()) {
                return (DiagramShape) hit.get(idx);
            }
            // Without advance, or when the selection is the last node, boundaries and summaries
            // are reordered as above and the first node is returned.
            boolean boundaryOnly = true;
            for (int i = 0; i < hit.size(); i++) {
                if (((DiagramShape) hit.get(i)).getShapeType() != ElementId.ID4_Boundary
                        && ((DiagramShape) hit.get(i)).getShapeType() != ElementId.ID4_Summary) {
                    boundaryOnly = false;
                    break;
                }
            }
            if (boundaryOnly) {
                for (int i = 0; i < hit.size() - 1; i++) {
                    for (int j = i; j < hit.size(); j++) {
                        BoundaryShape first = ((DiagramShape) hit.get(i)).asBoundary();
                        BoundaryShape second = ((DiagramShape) hit.get(j)).asBoundary();
                        if (first.childShapes.containsAll(second.childShapes)) {
                            hit.set(i, second);
                            hit.set(j, first);
                        }
                    }
                }
            }
            return (DiagramShape) hit.get(0);
        }
        return null;
    }

    /**
     * Handle-first pick: runs hitTest and copies its first result into hit. Returns null when
     * nothing was grabbed.
     */
    public DiagramShape pickTarget(PointF point, HitResult hit) {
        Vector<HitResult> results = new Vector<>();
        DiagramShape shape = hitTest(point, results);
        if (shape == null) {
            return null;
        }
        if (results.size() > 0) {
            hit.copyFrom(results.firstElement());
            return shape;
        }
        return null;
    }

    /**
     * Keeps any code that appears in typeCodes other than 0 and returns 0 for anything else;
     * validCode(17) is 17 and validCode(25) is 0.
     */
    public static int validCode(int code) {
        return (code < 10 || code > 22) && (code < 30 || code > 33) && code != 40 && code != 41 && code != 100 && code != 599 && code != 10000 ? 0
                : code;
    }

    /**
     * Result of a hit test. target holds the grabbed ShapeIcon or a topic's zone RectF, or stays a
     * plain Object for a boundary edge; code is the hit code. Because it is an inner class, each
     * instance is bound to a SelectTool.
     */
    public class HitResult {
        public Object target = new Object();
        public int code = 0;

        /**
         * Copies both fields by reference; the target object is shared, not cloned.
         */
        public HitResult copyFrom(HitResult other) {
            target = other.target;
            code = other.code;
            return this;
        }
    }

    /** The selected shape, or null. */
    public DiagramShape getCurrentShape() {
        return selected;
    }

    /**
     * Returns the anchor set through setAnchor; finishRelationship clears it.
     */
    public DiagramShape getAnchor() {
        return anchor;
    }

    /** The shape picked under the last touch, or null. */
    public DiagramShape getHoverTopic() {
        return hoverShape;
    }

    public void setHoverShape(DiagramShape shape) {
        hoverShape = shape;
    }

    /**
     * Starts a touch gesture at a page point: a handle of the current selection is picked first,
     * otherwise the shape under the point, so repeated taps cycle through overlapping shapes.
     */
    public void onTouchDown(PointF point, int action) {
        // origin is set before any picking, so the first handlePointer after this measures its
        // move from the touch-down point.
        origin.set(point);
        // The HitResult passed in is discarded, so only the shape is kept. When no handle matches,
        // pickObjectAt runs with advance on.
        hoverShape = pickTarget(point, new HitResult());
        if (hoverShape == null) {
            hoverShape = pickObjectAt(point, false, true);
        }
    }

    /**
     * Ends a touch gesture. While a relationship is drawn the tap ends it (finishRelationship).
     * Otherwise, outside the edit states, it is a tap: the shape picked on touch down becomes the
     * selection, and a tap on empty page clears it. The tool then returns to idle.
     */
    public void onTouchUp(PointF point, int action) {
        // A connector anchor means a relationship is being drawn; any other anchor is ignored
        // here.
        if (anchor != null && anchor.asRect() != null) {
            finishRelationship(point);
        } else if (!isInEditState()) {
            // hoverShape may be null, which clears the selection.
            select(hoverShape);
        }
        // Every touch up ends in idle state 1, including after an edit state or a relationship.
        activate();
    }

    /**
     * The relationship that EditorController.enterEditMode started from the selection (the anchor)
     * ends on the topic at point, as one undoable "Add Relationship", and is selected. A tap on no
     * other topic drops it from the page.
     */
    public void finishRelationship(PointF point) {
        // The anchor is cleared first, so the relationship is finished at most once, even when the
        // pick below finds nothing.
        ConnectorShape line = anchor.asRect();
        anchor = null;
        // Strict picking returns only a topic.
        DiagramShape hit = pickObjectAt(point, true, false);
        MindShape from = line.getFromShape();
        Topic to = hit != null ? hit.asListener() : null;
        // With no start topic, no topic hit, or a hit on the start topic itself, the line is
        // removed from the page without opening an action session.
        if (from == null || to == null || to == from) {
            host.removeChild(line);
            return;
        }
        // All the linking runs inside one action session, started with 25 and closed by release.
        // The line's end id and both topics' relationship lists are updated before the colours are
        // applied and the line is routed.
        ActionManager.startActionSession(host, 25);
        line.setToShapeId(to.getIdValue());
        from.addRelatTo(line.getIdValue());
        to.addRelatFrom(line.getIdValue());
        line.applyColorTheme(host.getColorTheme(), true);
        line.routeBetween(from, to);
        ActionManager.notifyShapeAdded(line);
        ActionManager.release();
        // The line is selected only after the session is released.
        select(line);
    }

    /**
     * The tool layer the web view shows over the page, as the "select_tool" group the drag preview
     * also writes: the selection frame and outline, the outline of the shape under the touch, and
     * the handles of the selection. The group is empty when nothing is selected or hovered.
     */
    public DomNode buildSvg() {
        // In SVG, later children are painted over earlier ones, so the handles end up on top of
        // the frame and outlines.
        DomNode node = DomNode.newNodeWithTag("g");
        node.setIdAttribute("id", "select_tool");
        writeSelectionSvg(node);
        writeObjectOutlineSvg(node, selected, true);
        writeHoverSvg(node, hoverShape);
        writeHandlesSvg(node);
        return node;
    }

    /** True while an object is being edited (the handles follow pendingObject). */
    public boolean hasPendingEdit() {
        return pendingObject != null;
    }

    /** Sets the mode flag that makes the tool editable whatever its state. */
    public void setCurrentMode(boolean editable) {
        alwaysEditable = editable;
    }

    /**
     * Bits of what the selection shows: 1 a selected shape, 2 its handles, 4 its curve points,
     * 8 an object being edited.
     */
    public int getSelectionFlags() {
        // Bit 2 follows handlesShown, which covers the line end handles, and bit 4 follows
        // pointsShown, which covers the box handles. A selection with its box handles shown and
        // nothing being edited gives 1 | 4 = 5.
        return (selected != null ? 1 : 0) | (handlesShown ? 2 : 0) | (pointsShown ? 4 : 0)
                | (pendingObject != null ? 8 : 0);
    }

    /**
     * A long press starts a drag of the shape picked on touch down: it becomes the selection and
     * the tool enters edit state 13 until onTouchUp.
     */
    public void onLongPressStart(int action) {
        // No picked shape, or a locked one, leaves the tool unchanged.
        if (hoverShape == null || hoverShape.isLocked()) {
            return;
        }
        select(hoverShape);
        stateCode = action;
        toolState = 13;
    }

    /**
     * A pointer move at a page point. In an edit state the selection is dragged by the move since
     * the last point and true is returned; otherwise nothing happens and false is returned.
     */
    public boolean handlePointer(PointF point, int action) {
        // Outside the edit states, with no selection, or with a locked selection, nothing moves.
        if (!isInEditState() || selected == null || selected.isLocked()) {
            return false;
        }
        stateCode = action;
        // Moves by the distance since the last point, then stores the new point. With origin (100,
        // 100) and point (110, 95), the selection moves by (10, -5), and the next move is measured
        // from (110, 95).
        selected.moveBy(point.x - origin.x, point.y - origin.y);
        origin.set(point);
        // The curve points are cleared before updateHandles(true), which appends new ones.
        clearCurvePoints();
        updateHandles(true);
        return true;
    }

    /** Rebuilds the selection's handles after the shapes moved or changed: the old ones are reset first. */
    public void refreshAll() {
        resetHandles();
        updateHandles(true);
    }

    /**
     * The topic a dragged picture would drop into at point (page units): the topmost topic under
     * the point, else the topic nearest the point among those that dragged (the picture's box,
     * centred on the point) overlaps. Null drops the picture as a floating shape.
     */
    public Topic findSnapTarget(DiagramPage page, PointF point, RectF dragged) {
        List<Shape> hit = new ArrayList<>();
        page.collectNodesAtPoint(point, hit);
        // Nodes come in the order collectNodesAtPoint gives, and the first topic not locked for
        // editing is returned.
        for (Shape shape : hit) {
            if (shape.asListener() != null && !shape.asListener().isEditLocked(false)) {
                return shape.asListener();
            }
        }
        // The dragged size is centred on point: a 40 by 20 picture at (100, 100) covers (80, 90,
        // 120, 110).
        RectF box = new RectF(point.x - dragged.width() / 2, point.y - dragged.height() / 2,
                point.x + dragged.width() / 2, point.y + dragged.height() / 2);
        Vector<Topic> topics = new Vector<>();
        page.collectVisibleTopics(topics);
        Topic nearest = null;
        float best = Float.MAX_VALUE;
        // Among visible, unlocked topics whose bounds meet that box, the one whose centre is
        // nearest to point wins. On equal distances, the earlier topic is kept, because only a
        // strictly smaller distance replaces it.
        for (Topic topic : topics) {
            RectF bounds = topic.getBounds(false);
            if (!topic.isEditLocked(false) && RectF.intersects(bounds, box)) {
                float d = (float) Math.hypot(bounds.centerX() - point.x, bounds.centerY() - point.y);
                if (d < best) {
                    best = d;
                    nearest = topic;
                }
            }
        }
        return nearest;
    }
}
