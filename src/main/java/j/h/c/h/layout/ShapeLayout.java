package j.h.c.h.layout;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.geometry.PathData;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import app.sector.geom.PathPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The layout of one topic and its sub topics. It is a box of mWidth by mHeight whose anchor
 * point (mBaseX, mBaseY inside the box) sits at mAimPos; mItems are the sub layouts, mParent the
 * layout above. The subclasses place the sub layouts for their mode; the spaces between items
 * come from mHorizontalSpace and mVerticalSpace.
 */
public abstract class ShapeLayout extends ShapeMetrics {

    /**
     * The side (or sides) on which a layout places its sub topics.
     */
    public enum LayoutDirection {
        ldLeft, ldRight, ldUp, ldDown, ldLeftUp, ldLeftDown, ldRightUp, ldRightDown, ldLeftAndRight, ldUpAndDown
    }

    public LayoutMode mType;
    public LayoutManager mManager;
    public ShapeLayout mParent;
    public List<ShapeLayout> mItems = new ArrayList<>();
    public LayoutDirection mLayoutDirection = LayoutDirection.ldRight;
    public float mHorizontalSpace;
    public float mVerticalSpace;
    public float mXOffset;
    public float mYOffset;

    public ShapeLayout(LayoutMode mode) {
        this.mType = mode;
    }

    public LayoutMode getType() {
        return mType;
    }

    public boolean isLayoutSpacer() {
        return false;
    }

    public LayoutManager getLayoutManager() {
        return mManager;
    }

    public void setLayoutManager(LayoutManager manager) {
        this.mManager = manager;
    }

    public void setParent(ShapeLayout parent) {
        this.mParent = parent;
    }

    /**
     * Adds a sub layout and makes this its parent.
     */
    public void addLayout(ShapeLayout layout) {
        mItems.add(layout);
        layout.setParent(this);
    }

    /**
     * Adds the sub layouts to out and returns it.
     */
    public List<ShapeLayout> getSubLayouts(List<ShapeLayout> out) {
        out.addAll(mItems);
        return out;
    }

    /**
     * Adds every layout below this one, at any depth.
     */
    public void getAllChildLayouts(Set<ShapeLayout> out) {
        for (ShapeLayout item : mItems) {
            out.add(item);
            item.getAllChildLayouts(out);
        }
    }

    public boolean hasShape(Topic shape) {
        return mShape == shape;
    }

    public LayoutDirection getLayoutDirection() {
        return mLayoutDirection;
    }

    public void setLayoutDirection(LayoutDirection direction) {
        this.mLayoutDirection = direction;
    }

    public boolean isLayoutDirRight() {
        return mLayoutDirection == LayoutDirection.ldRight || mLayoutDirection == LayoutDirection.ldRightUp
                || mLayoutDirection == LayoutDirection.ldRightDown;
    }

    public boolean isLayoutDirUp() {
        return mLayoutDirection == LayoutDirection.ldUp || mLayoutDirection == LayoutDirection.ldLeftUp
                || mLayoutDirection == LayoutDirection.ldRightUp;
    }

    public float getHorizontalSpace() {
        return mHorizontalSpace;
    }

    public void setHorizontalSpace(float space) {
        this.mHorizontalSpace = space;
    }

    public void setVerticalSpace(float space) {
        this.mVerticalSpace = space;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public void setXOffset(float offset) {
        this.mXOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setYOffset(float offset) {
        this.mYOffset = offset;
    }

    public float xLeftBound() {
        return mAimPos.getXValue() - mBaseX;
    }

    public float xRightBound() {
        return mAimPos.getXValue() - mBaseX + mWidth;
    }

    public float yTopBound() {
        return mAimPos.getYValue() - mBaseY;
    }

    public float yBottomBound() {
        return mAimPos.getYValue() - mBaseY + mHeight;
    }

    /**
     * The box of this layout: mWidth by mHeight with its anchor at mAimPos.
     */
    public RectF layoutFrame() {
        return new RectF(xLeftBound(), yTopBound(), xRightBound(), yBottomBound());
    }

    public boolean intersects(ShapeLayout other) {
        return RectF.intersects(layoutFrame(), other.layoutFrame());
    }

    /**
     * Puts the anchor at (x, y) and moves the outline and every sub layout by the same amount.
     */
    public void moveTo(float x, float y) {
        float dx = x - mAimPos.getXValue();
        float dy = y - mAimPos.getYValue();
        mAimPos.offset(dx, dy);
        mOutline.offset(dx, dy);
        for (ShapeLayout item : mItems) {
            item.moveTo(item.mAimPos.getXValue() + dx, item.mAimPos.getYValue() + dy);
        }
    }

    /**
     * The first layout in the list that is not a spacer, with its index; (null, -1) when there is
     * none.
     */
    public static Pair<ShapeLayout, Integer> firstSubLayout(List<ShapeLayout> layouts) {
        for (int i = 0; i < layouts.size(); i++) {
            if (!layouts.get(i).isLayoutSpacer()) {
                return new Pair<>(layouts.get(i), i);
            }
        }
        return new Pair<>(null, -1);
    }

    /**
     * The last layout in the list that is not a spacer, with its index; (null, -1) when there is
     * none.
     */
    public static Pair<ShapeLayout, Integer> lastSubLayout(List<ShapeLayout> layouts) {
        for (int i = layouts.size() - 1; i >= 0; i--) {
            if (!layouts.get(i).isLayoutSpacer()) {
                return new Pair<>(layouts.get(i), i);
            }
        }
        return new Pair<>(null, -1);
    }

    /**
     * Takes the topic's own box: the outline is its bounds and the anchor its position, so the
     * layout starts as the bare shape with the anchor at its centre.
     */
    public void initShape(Topic shape) {
        mShape = shape;
        mOutline = new RectF(shape.getLocalBounds(true));
        mAimPos = shape.getPositionData().clone();
        mWidth = mOutline.width();
        mHeight = mOutline.height();
        mBaseX = mAimPos.getXValue() - mOutline.left;
        mBaseY = mAimPos.getYValue() - mOutline.top;
    }

    /**
     * Lays out the sub topics (none while collapsed): splitSubShapes sorts them into directions,
     * each gets its own layout, boundaries around runs of them add spacers (mergeSubBoundarys),
     * updateSubLayoutOffset aligns them and updateSubLayoutPosition places them and sizes this
     * layout. A boundary around this topic alone gets its summary placed beside it when this is a
     * root layout; callouts come last.
     */
    public void layout() {
        Vector<Topic> subShapes = new Vector<>();
        if (!mShape.isCollapsed()) {
            mShape.collectSubTopics(subShapes, false);
        }
        Map<LayoutDirection, List<Topic>> splits = new LinkedHashMap<>();
        if (!subShapes.isEmpty()) {
            splitSubShapes(subShapes, splits);
        }
        Map<LayoutDirection, List<ShapeLayout>> subLayouts = new LinkedHashMap<>();
        for (Map.Entry<LayoutDirection, List<Topic>> entry : splits.entrySet()) {
            List<ShapeLayout> layouts = new ArrayList<>();
            for (Topic sub : entry.getValue()) {
                ShapeLayout layout = mManager.createLayoutWithParent(sub, this);
                if (layout == null) continue;
                layout.layout();
                layouts.add(layout);
            }
            for (BoundaryShape boundary : subBoundaries(entry.getValue())) {
                layouts = mergeSubBoundarys(entry.getKey(), layouts, boundary, summaryLayout(boundary));
            }
            updateSubLayoutOffset(entry.getKey(), layouts);
            subLayouts.put(entry.getKey(), layouts);
        }
        updateSubLayoutPosition(subLayouts);
        if (mParent == null) {
            Vector<BoundaryShape> boundaries = new Vector<>();
            mShape.collectConnectors(boundaries);
            for (BoundaryShape boundary : boundaries) {
                Vector<Topic> children = boundary.getChildTopics();
                if (children.size() == 1 && children.get(0) == mShape) {
                    ShapeLayout summary = summaryLayout(boundary);
                    if (summary != null) {
                        updateLinkSummaryPosition(summary, boundary);
                    }
                }
            }
        }
        Vector<CalloutShape> callouts = new Vector<>();
        mShape.collectCallouts(callouts, false);
        for (CalloutShape callout : callouts) {
            ShapeLayout layout = mManager.createLayout(callout);
            if (layout == null) continue;
            layout.layout();
            updateCalloutPosition(layout);
            addLayout(layout);
        }
    }

    /**
     * The boundaries around runs of the given sub topics, each once, the ones with fewer topics
     * first so that an outer boundary also takes in the spacers of the inner ones.
     */
    private List<BoundaryShape> subBoundaries(List<Topic> subShapes) {
        Set<BoundaryShape> found = new LinkedHashSet<>();
        for (Topic sub : subShapes) {
            Vector<BoundaryShape> boundaries = new Vector<>();
            sub.collectConnectors(boundaries);
            for (BoundaryShape boundary : boundaries) {
                Vector<Topic> children = boundary.getChildTopics();
                if (!children.isEmpty() && subShapes.containsAll(children)) {
                    found.add(boundary);
                }
            }
        }
        List<BoundaryShape> result = new ArrayList<>(found);
        Collections.sort(result, (a, b) -> a.getChildTopicCount() - b.getChildTopicCount());
        return result;
    }

    /**
     * The laid out summary topic of a boundary, added to this layout's items; null when the
     * boundary has none.
     */
    private ShapeLayout summaryLayout(BoundaryShape boundary) {
        Topic summary = boundary.getParentTopic();
        if (summary == null) {
            return null;
        }
        ShapeLayout layout = mManager.createLayout(summary);
        if (layout == null) {
            return null;
        }
        layout.layout();
        addLayout(layout);
        return layout;
    }

    /**
     * Settles a sub topic's mode: its locked layout when this layout takes that category, else
     * this layout's own type.
     */
    public void adjustSubShape(Topic shape) {
        LayoutMode mode = shape.getLockedLayout() == LayoutMode.OLyt_Auto ? getType() : shape.getLockedLayout();
        if (!supportLayoutCategory(mLayoutDirection).contains(LayoutManager.categoryOf(mode))) {
            mode = getType();
        }
        shape.setLayoutWithDefault(mode, false);
    }

    /**
     * The categories a sub topic may keep on the given side; here only this layout's own.
     */
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection direction) {
        return Collections.singleton(LayoutManager.categoryOf(mType));
    }

    /**
     * Sorts the sub topics into the directions they are placed on; here all go to this layout's
     * direction.
     */
    public void splitSubShapes(List<Topic> subShapes, Map<LayoutDirection, List<Topic>> subSets) {
        subSets.put(mLayoutDirection, subShapes);
    }

    /**
     * Wraps runs of sub layouts around a boundary in spacers; here the list is kept as it is.
     */
    public List<ShapeLayout> mergeSubBoundarys(LayoutDirection direction, List<ShapeLayout> layouts, BoundaryShape boundary, ShapeLayout summary) {
        return layouts;
    }

    /**
     * Sets the offsets that align the sub layouts of one side; here none.
     */
    public void updateSubLayoutOffset(LayoutDirection direction, List<ShapeLayout> layouts) {
    }

    /**
     * Places the sub layouts of each side and sizes this layout around them; here the layout keeps
     * the shape's own box.
     */
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> subLayouts) {
    }

    /**
     * Moves a callout layout clear of this layout; here it stays where it is.
     */
    public void updateCalloutPosition(ShapeLayout callout) {
    }

    /**
     * Places the summary of a boundary around this topic beside this layout; here it stays where
     * it is.
     */
    public void updateLinkSummaryPosition(ShapeLayout summary, BoundaryShape boundary) {
    }

    /**
     * How far this layout reaches past its shape on the given side, used to line up the shapes of
     * sibling layouts; here nothing.
     */
    public float layoutOffset(LayoutDirection direction) {
        return 0;
    }

    /**
     * Moves each shape so its position is the anchor the layout gave it.
     */
    public void updatePosition() {
        PathPoint pos = mShape.getPositionData();
        float dx = mAimPos.getXValue() - pos.getXValue();
        float dy = mAimPos.getYValue() - pos.getYValue();
        if (dx != 0 || dy != 0) {
            mShape.moveBy(dx, dy);
        }
        for (ShapeLayout item : mItems) {
            item.updatePosition();
        }
    }

    /**
     * Takes the shapes' current boxes back after they were moved outside a layout run.
     */
    public void updateBound() {
        mOutline = new RectF(mShape.getLocalBounds(true));
        mAimPos = mShape.getPositionData().clone();
        for (ShapeLayout item : mItems) {
            item.updateBound();
        }
    }

    /**
     * Routes the connector from this topic to each sub topic through calcConnectPoint and
     * calcConnectPath, then the sub layouts' connectors.
     */
    public void updateConnectors() {
        for (ShapeLayout item : mItems) {
            if (item.isLayoutSpacer()) continue;
            MindMapConnector connector = item.mShape.getToSuperNode();
            if (connector != null && item.mShape.getSuperShape() == mShape) {
                PointF from = new PointF();
                PointF to = new PointF();
                calcConnectPoint(item.mShape, from, to);
                ShapeConnector link = mManager.createConnector();
                link.setLayout(this);
                link.setTopics(mShape, item.mShape);
                connector.updateDragUsing(from, to, connector.getFlexoStyle(), link);
            }
            item.updateConnectors();
        }
    }

    /**
     * Rebuilds the boundaries around this topic and those below it.
     */
    public void updateBoundaryPath() {
        Vector<BoundaryShape> boundaries = new Vector<>();
        mShape.collectConnectors(boundaries);
        for (BoundaryShape boundary : boundaries) {
            boundary.updateBounds(false);
        }
        for (ShapeLayout item : mItems) {
            if (!item.isLayoutSpacer()) item.updateBoundaryPath();
        }
    }

    /**
     * Routes each callout of this topic, and of those below it, to its anchor again.
     */
    public void updateCalloutPath() {
        Vector<CalloutShape> callouts = new Vector<>();
        mShape.collectCallouts(callouts, false);
        for (CalloutShape callout : callouts) {
            callout.reattachToAnchor();
        }
        for (ShapeLayout item : mItems) {
            if (!item.isLayoutSpacer()) item.updateCalloutPath();
        }
    }

    /**
     * The points a connector to a sub topic runs between: from this topic's position to the sub
     * topic's.
     */
    public void calcConnectPoint(Topic subShape, PointF from, PointF to) {
        from.set(mShape.getPositionData().toPointF());
        to.set(subShape.getPositionData().toPointF());
    }

    /**
     * The connector's path: a straight segment from its begin point to its end point.
     */
    public PathData calcConnectPath(Topic subShape, MindMapConnector connector, int style) {
        PathData path = PathData.obtain();
        path.moveTo(connector.getBeginPt());
        path.lineTo(connector.getEndPt());
        return path;
    }

    /**
     * The area in which a dragged shape of the given size may drop onto this layout; here the
     * shape's outline.
     */
    public RectF adsorbArray(RectF bound) {
        return new RectF(mOutline);
    }

    /**
     * Looks for a drop target for a dragged shape at point: the sub layouts first, so the deepest
     * one wins, then this layout when its adsorbArray holds the point. Shapes being dragged take
     * nothing.
     */
    public boolean findAdsorbedShape(PointF point, ShapeState state) {
        if (!mManager.isAdsorbable(mShape)) {
            return false;
        }
        for (ShapeLayout item : mItems) {
            if (!item.isLayoutSpacer() && item.findAdsorbedShape(point, state)) {
                return true;
            }
        }
        return adsorbArray(state.getBounds()).contains(point.x, point.y) && doFindAdsorbedShape(point, state);
    }

    /**
     * Takes the drop as the last sub topic of this topic, with the marker centred on point.
     */
    public boolean doFindAdsorbedShape(PointF point, ShapeState state) {
        Vector<Topic> subShapes = new Vector<>();
        mShape.collectSubTopics(subShapes, false);
        state.setShape(mShape);
        state.setOrder(subShapes.isEmpty() ? 0 : subShapes.lastElement().getId());
        state.getBounds().offsetTo(point.x - state.getBounds().width() * 0.5f, point.y - state.getBounds().height() * 0.5f);
        return true;
    }

    /**
     * The box a shape takes in this layout; here its own bounds. Table layouts keep their own.
     */
    public RectF shapeBound(Topic shape) {
        return shape.getLocalBounds(true);
    }

    /**
     * Sets the box a shape takes in this layout; only table layouts keep one.
     */
    public void setShapeBound(Topic shape, RectF box) {
    }

    /**
     * Moves the box a shape takes in this layout; only table layouts keep one.
     */
    public void updateShapeBound(Topic shape, float dx, float dy) {
    }

    /**
     * Draws the bounds of the layouts below; a plain layout draws none itself.
     */
    public void drawBound(FillStyle fillStyle) {
        for (ShapeLayout item : mItems) {
            item.drawBound(fillStyle);
        }
    }

    /**
     * The box that the layouts of one side take together: stacked one below another for the left
     * and right sides, side by side for up and down. Spacing goes between shapes only; spacers add
     * their size alone.
     */
    public RectF subLayoutRect(LayoutDirection direction, List<ShapeLayout> layouts) {
        boolean row = direction == LayoutDirection.ldUp || direction == LayoutDirection.ldDown || direction == LayoutDirection.ldUpAndDown;
        ShapeLayout last = lastSubLayout(layouts).first;
        float along = 0;
        float across = 0;
        for (ShapeLayout layout : layouts) {
            if (row) {
                along += layout.mWidth + (layout.isLayoutSpacer() || layout == last ? 0 : mHorizontalSpace);
                across = Math.max(across, layout.mHeight + layout.getYOffset());
            } else {
                along += layout.mHeight + (layout.isLayoutSpacer() || layout == last ? 0 : mVerticalSpace);
                across = Math.max(across, layout.mWidth + layout.getXOffset());
            }
        }
        return row ? new RectF(0, 0, along, across) : new RectF(0, 0, across, along);
    }

    /**
     * The index of the layout of the given topic in the list, or -1.
     */
    public static int calcIndex(List<ShapeLayout> layouts, Topic shape) {
        for (int i = 0; i < layouts.size(); i++) {
            if (!layouts.get(i).isLayoutSpacer() && layouts.get(i).hasShape(shape)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Where a run that begins with the given topic starts: its index, moved back over the start
     * spacers of boundaries that begin there too.
     */
    public static int findLayoutSpaceStartPos(List<ShapeLayout> layouts, Topic shape) {
        int pos = Math.max(calcIndex(layouts, shape), 0);
        while (pos > 0 && layouts.get(pos - 1).isLayoutSpacer() && ((LayoutSpacer) layouts.get(pos - 1)).nextSpacer != null) {
            pos--;
        }
        return pos;
    }

    /**
     * Where a run that ends with the given topic ends (exclusive): after it and after the end
     * spacers of boundaries that end there too.
     */
    public static int findLayoutSpaceEndPos(List<ShapeLayout> layouts, Topic shape) {
        int pos = calcIndex(layouts, shape) + 1;
        if (pos == 0) {
            return layouts.size();
        }
        while (pos < layouts.size() && layouts.get(pos).isLayoutSpacer() && ((LayoutSpacer) layouts.get(pos)).prevSpacer != null) {
            pos++;
        }
        return pos;
    }

    /**
     * For each sub topic, the index of the first topic of its group: topics joined to the one
     * before them stay in its group, so a group is kept on one side.
     */
    public static void classifySubShapes(List<Topic> subShapes, int[] groups) {
        for (int i = 0; i < subShapes.size(); i++) {
            groups[i] = i > 0 && subShapes.get(i).isConnectedTo(subShapes.get(i - 1)) ? groups[i - 1] : i;
        }
    }
}
