/*
 * Lays out a topic's subtopics as tree columns that sit below or above the parent shape, shifted
 * to one side or split to both sides for the centered tree modes. initShape sets spacing and the
 * layout direction from the mode, and splitSubShapes groups the child topics into per-direction
 * lists. updateSubLayoutPosition then stacks the sub-layouts in columns that begin at getStartX
 * and grows the combined bounding box. calcConnectPoint and calcConnectPath build the connector
 * geometry between parent and child. doFindAdsorbedShape computes where a placed shape would snap
 * in. All of these read and write the inherited layout state: mType, mShape, mItems, mOutline,
 * mAimPos, the base offsets, the size and the spacings.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MapLayout;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import app.geometry.PathData;
import j.h.c.h.layout.LayoutCategory;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeMetrics;
import j.h.c.h.layout.ShapeState;
import app.format.types.ElementId;
import sketch.layout.TreeLayoutUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles the side tree modes (left, right, up and down variants, including the time-tree modes)
 * and the centered Tree and TreeUp modes. Centered modes send each child to a side by its
 * priority, where 1 means right and 0 means left, both here and in splitSubShapes.
 */
public class TreeLayout extends VerticalLayout {

    /**
     * One shared set, built once in the static block. supportLayoutCategory returns it for every
     * direction, and adjustSubShape uses it to decide whether a child's locked layout is kept
     * after side mirroring or is replaced by a plain side tree.
     */
    private static Set<LayoutCategory> s_layoutCategories;

    static {
        s_layoutCategories = new HashSet<>(Arrays.asList(
                LayoutCategory.elcLogic,
                LayoutCategory.elcTree,
                LayoutCategory.elcOrganization,
                LayoutCategory.elcFishBone,
                LayoutCategory.elcTimeLine,
                LayoutCategory.elcTreeTable));
    }

    /**
     * No layout values are set here; the spacing, direction and base offsets are filled in later
     * by initShape.
     */
    public TreeLayout(LayoutMode mode) {
        super(mode);
    }

    /**
     * Mirrors a locked child layout onto the variant for the chosen side. It matches on the enum
     * ordinal, so changing the declaration order of LayoutMode changes which constants match. Any
     * ordinal not listed for the given side is returned unchanged.
     */
    private LayoutMode adjustLayout(boolean toRight, LayoutMode layout) {
        // cases are LayoutMode ordinals
        if (toRight) {
            switch (layout.ordinal()) {
                case 4:
                    layout = LayoutMode.OLyt_RightTree;
                    break;
                case 13:
                    layout = LayoutMode.OLyt_RightTreeUp;
                    break;
                case 7:
                    layout = LayoutMode.OLyt_RightMap;
                    break;
                case 36:
                    layout = LayoutMode.OLyt_TimeRight;
                    break;
                case 23:
                    layout = LayoutMode.OLyt_FishRight;
                    break;
                default:
                    break;
            }
        } else {
            switch (layout.ordinal()) {
                case 5:
                    layout = LayoutMode.OLyt_LeftTree;
                    break;
                case 14:
                    layout = LayoutMode.OLyt_LeftTreeUp;
                    break;
                case 6:
                    layout = LayoutMode.OLyt_LeftMap;
                    break;
                // Two distinct ordinals fall through to the same left-side result.
                case 17:
                case 18:
                    layout = LayoutMode.OLyt_TimeLeft;
                    break;
                case 24:
                    layout = LayoutMode.OLyt_FishLeft;
                    break;
                default:
                    break;
            }
        }
        return layout;
    }

    /**
     * Moves an x coordinate from the shape centre toward the edge that faces away from the child
     * column, stopping at most 35 units inside that edge. Example: centerX 100, width 200, toRight
     * true gives margin 35 and 100 - (100 - 35) = 35, which is 35 in from the left edge at 0. For
     * any width up to 70, the margin equals half the width, so the centre is returned unchanged.
     */
    private float translateShapeX(float centerX, float width, boolean toRight) {
        float margin = Math.min(35.0f, width * 0.5f);
        return centerX + ((width * 0.5f) - margin) * (toRight ? -1 : 1);
    }

    /**
     * Fixes a child's side and layout when it is attached under this layout. It stores the
     * side-specific mode list and the priority on the child, and a later splitSubShapes reads that
     * priority back.
     */
    @Override
    public void adjustSubShape(Topic shape) {
        // Modes not listed in the switch, and centered modes whose child has a priority other than
        // 1, leave the child on the left.
        boolean toRight = false;

        switch (getType()) {
            case OLyt_Tree:
            case OLyt_TreeUp:
                if (shape.getPriority() == 1) {
                    toRight = true;
                }
                break;
            case OLyt_RightTree:
            case OLyt_RightTreeUp:
            case OLyt_TimeTreeDown:
            case OLyt_TimeTreeUp:
                toRight = true;
                break;
            case OLyt_LeftTree:
            case OLyt_LeftTreeUp:
                toRight = false;
                break;
        }

        // A child with a locked layout keeps a mirrored form of it only when its category is in
        // the supported set; otherwise it gets the same default as an Auto child.
        if (shape.getLockedLayout() != LayoutMode.OLyt_Auto) {
            LayoutMode layout = shape.getLockedLayout();
            LayoutCategory category = LayoutManager.categoryOf(layout);
            if (!s_layoutCategories.contains(category)) {
                if (toRight) {
                    // The downward side tree is used only when this layout is RightTree or Tree.
                    // Every other parent mode, including the time-tree modes, gives the upward
                    // variant; the left branch below mirrors this with LeftTree.
                    if (mType == LayoutMode.OLyt_RightTree || mType == LayoutMode.OLyt_Tree) {
                        shape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                    } else {
                        shape.setLayoutWithDefault(LayoutMode.OLyt_RightTreeUp, false);
                    }

                } else {
                    if (mType == LayoutMode.OLyt_LeftTree || mType == LayoutMode.OLyt_Tree) {
                        shape.setLayoutWithDefault(LayoutMode.OLyt_LeftTree, false);
                    } else {
                        shape.setLayoutWithDefault(LayoutMode.OLyt_LeftTreeUp, false);
                    }
                }
            } else {
                // Within a supported category, only the side changes, for example the left variant
                // of a tree or map becomes its right one.
                layout = adjustLayout(toRight, layout);
                shape.setLayoutWithDefault(layout, false);
            }

        } else {
            // Auto children follow the same choice as an unsupported locked layout.
            if (toRight) {
                if (mType == LayoutMode.OLyt_RightTree || mType == LayoutMode.OLyt_Tree) {
                    shape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                } else {
                    shape.setLayoutWithDefault(LayoutMode.OLyt_RightTreeUp, false);
                }

            } else {
                if (mType == LayoutMode.OLyt_LeftTree || mType == LayoutMode.OLyt_Tree) {
                    shape.setLayoutWithDefault(LayoutMode.OLyt_LeftTree, false);
                } else {
                    shape.setLayoutWithDefault(LayoutMode.OLyt_LeftTreeUp, false);
                }
            }
        }

        // The priority is written last, so a later splitSubShapes in the centered modes puts the
        // child on the side decided here.
        shape.setLayoutModes(toRight ? LayoutManager.rightSideModes : LayoutManager.leftSideModes);
        shape.setPriority(toRight ? 1 : 0);
    }
    /**
     * Returns null when either argument is null. The connect modes listed at the top are handed to
     * VerticalLayout; modes 0, 4, 6 and 11 are drawn here from the connector's begin point to its
     * end point, and any other mode yields an empty new PathData.
     */
    @Override
    public PathData calcConnectPath(Topic shape, MindMapConnector connector, int connectMode) {
        if (shape == null || connector == null) {
            return null;
        }

        // This is how far the local bounds, taken with the true flag, extend past the shape's own
        // height. It is clamped at 0, so the drop offsets below never pull the start upward.
        float deltaY = Math.max(mShape.getLocalBounds(true).height() - mShape.getHeight(), 0.0f);
        float distX = connector.getEndPt().x - connector.getBeginPt().x;
        // Both flags need a difference of more than 0.1, so nearly aligned points count as not
        // left and not higher. isStartHigher is true when the end point has a larger y than the
        // begin point.
        boolean isStartLeft = distX > 0.1f;
        boolean isStartHigher = connector.getEndPt().y - connector.getBeginPt().y > 0.1f;
        PointF fromPt = connector.getBeginPt();
        PointF toPt = connector.getEndPt();

        // The position of this child among mItems is used only by mode 11. A child that is not
        // found stays at index 0 and is treated like the first item.
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mShape == shape) {
                index = i;
                break;
            }
        }

        PathData path = PathData.obtain();

        switch (connectMode) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                return super.calcConnectPath(shape, connector, connectMode);
            // Two-segment elbow: the first point drops by deltaY only when the end lies below the
            // start; otherwise pt1 equals fromPt and the result is one straight line.
            case 0: {
                PointF pt1 = new PointF(fromPt.x, fromPt.y);

                path.moveTo(fromPt);
                if (deltaY > 0.1f && isStartHigher) {
                    pt1.y += deltaY;
                }
                path.lineTo(pt1);
                path.lineTo(toPt);
                break;
            }
            // Vertical run down from the start, then a rounded corner of up to 6 units, then a
            // horizontal run to the end point.
            case 4: {
                final float dr = 6.0f;
                PointF startPt = new PointF(fromPt.x, fromPt.y);
                PointF d1 = new PointF();
                PointF d2 = new PointF();

                // Only shapes that are not the main idea shift the start by deltaY, and only when
                // the end lies below.
                if (mShape.getShapeType() != ElementId.ID4_MainIdea) {
                    startPt.y += isStartHigher ? deltaY : 0;
                }
                path.moveTo(fromPt);
                path.lineTo(startPt);

                float dx = Math.abs(toPt.x - startPt.x);
                float dy = Math.abs(toPt.y - startPt.y);
                // Clamping the corner size to the remaining distance keeps short connectors from
                // overshooting; the sign flips then point the corner toward the end.
                float ddx = Math.min(dr, dx);
                float ddy = Math.min(dr, dy);

                if (toPt.x < startPt.x) {
                    ddx *= -1;
                }
                if (toPt.y < startPt.y) {
                    ddy *= -1;
                }
                // This test runs after the sign flip, so a negative ddy always passes; a positive
                // one passes only when dy exceeds 6, which leaves room for a straight vertical
                // part before the corner.
                if (ddy < dy) {
                    path.lineTo(startPt.x, toPt.y - ddy);
                }

                // The control points sit 0.448 of the corner size from the corner point. Example:
                // start (0,0), end (20,30) gives a line to (0,24), d1 (0,27.312), d2 (2.688,30),
                // then a curve to (6,30) and a line to (20,30).
                d1.set(startPt.x, toPt.y - ddy * 0.448f);
                d2.set(startPt.x + ddx * 0.448f, toPt.y);

                if (ddx < dx) {
                    PointF pt = new PointF(startPt.x + ddx, toPt.y);
                    path.cubicTo(d1, d2, pt);

                    path.lineTo(toPt);

                } else {
                    path.cubicTo(d1, d2, toPt);
                }
                break;
            }

            // A segment to a point level with the end but set back horizontally, then a straight
            // run into the end point.
            case 6: {
                PointF startPt = new PointF(fromPt.x, fromPt.y);
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    path.moveTo(fromPt);
                } else {
                    float dist = toPt.y - fromPt.y;
                    if (dist < 0) {
                        isLayoutDirUp();
                    }

                    path.moveTo(fromPt);
                    path.lineTo(startPt);
                }
                PointF endPt = new PointF(toPt.x, toPt.y);
                // For the main idea the setback grows with the horizontal distance and is capped
                // at 40. Example: a distance of 100 on a non-collapsible shape gives max(20, 50) =
                // 50, capped to 40; a collapsible shape gives max(10, 30) = 30.
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    float minX = Math.min(40.0f,
                            mShape.isCollapsible() ? Math.max(10.0f, Math.abs((toPt.x - startPt.x) * 0.30f))
                                    : Math.max(20.0f, Math.abs((toPt.x - startPt.x) * 0.5f)));

                    endPt.x -= isStartLeft ? minX : -minX;
                } else {
                    // Other shapes use a fixed 11-unit setback, applied against the direction of
                    // travel.
                    endPt.x -= isStartLeft ? +11 : -11;
                }
                path.lineTo(endPt);
                path.lineTo(toPt);

                break;
            }

            // A drop from the start to pt1, a vertical run at pt2.x, a rounded corner, then a
            // horizontal run to the end point.
            case 11: {
                PointF pt1 = new PointF(fromPt.x, fromPt.y);
                LayoutMode layout = getType();
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    path.moveTo(fromPt);
                } else {

                    float dist = toPt.y - fromPt.y;
                    // pt1 stops 15 units short of the end's level in the direction of travel, plus
                    // deltaY. Example: fromPt.y 0, toPt.y 100 and deltaY 0 give 85; with toPt.y
                    // -100 the result is -85.
                    float offsetY = deltaY + (dist > 0 ? dist - 15.0f : 15.0f + dist);

                    // In top-tree modes an end above the start removes the drop entirely, so pt1
                    // stays at fromPt.
                    if (dist < 0 && LayoutConstants.isTopTreeMode(layout)) {
                        offsetY = 0.0f;
                    }

                    pt1.y += offsetY;
                    // In map-side, Top, Bottom and TopBottom modes, every item except the first
                    // starts at pt1. The trunk segment from fromPt to pt1 is therefore drawn only
                    // once, by the item at index 0.
                    if (index != 0 &&
                            (LayoutConstants.isMapSideMode(layout)
                                    || layout == LayoutMode.OLyt_Bottom
                                    || layout == LayoutMode.OLyt_Top
                                    || layout == LayoutMode.OLyt_TopBottom)) {
                        path.moveTo(pt1);
                    } else {
                        path.moveTo(fromPt);
                        path.lineTo(pt1);
                    }
                }

                PointF pt2 = new PointF(toPt.x, toPt.y);
                PointF d1 = new PointF();
                PointF d2 = new PointF();
                // For the main idea the vertical run is set back from the end by up to 50.
                // Example: a distance of 100 on a non-collapsible shape gives max(25, 60) = 60,
                // capped to 50.
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    float minX = Math.min(50.0f,
                            mShape.isCollapsible() ? Math.max(10.0f, Math.abs(toPt.x - pt1.x) * 0.30f)
                                    : Math.max(25.0f, Math.abs(toPt.x - pt1.x) * 0.60f));
                    pt2.x -= isStartLeft ? minX : -minX;
                } else {
                    // Other shapes set back 14 units. If that would put the run behind pt1, the
                    // run moves to the midpoint instead. Example: pt1.x 0, toPt.x 10, isStartLeft:
                    // pt2.x would be -4, so it becomes 10 - 5 = 5.
                    pt2.x = pt2.x - (isStartLeft ? 14.0f : -14.0f);
                    if (isStartLeft ? pt2.x < pt1.x : pt2.x > pt1.x) {
                        float dx = Math.abs(toPt.x - pt1.x) / 2.0f;
                        pt2.x = toPt.x - (isStartLeft ? dx : -dx);
                    }
                }

                // Left-tree modes use a 6-unit corner and other modes 12; the main idea always
                // uses 18. Each size is clamped to the remaining distance.
                boolean isStartLeftHigh = LayoutConstants.isLeftTreeMode(layout);

                float dx = Math.abs(toPt.x - pt2.x);
                float dy = Math.abs(toPt.y - pt2.y);
                float ddx, ddy;
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    ddx = Math.min(18.0f, dx);
                    ddy = Math.min(18.0f, dy);
                } else {
                    ddx = Math.min(isStartLeftHigh ? 6.0f : 12.0f, dx);
                    ddy = Math.min(isStartLeftHigh ? 6.0f : 12.0f, dy);
                }

                if (toPt.x < pt2.x) {
                    ddx *= -1;
                }
                if (toPt.y < pt2.y) {
                    ddy *= -1;
                }

                if (ddy < dy) {
                    path.lineTo(pt2.x, toPt.y - ddy);
                }

                // The main idea's first control point is set back by the full corner width, while
                // other shapes use the same 0.448 fraction as the second control point.
                if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                    d1.x = pt2.x - ddx;
                } else {
                    d1.x = pt2.x - ddx * 0.448f;
                }
                d1.y = toPt.y - ddy * 0.448f;
                d2.x = pt2.x - ddx * 0.448f;
                d2.y = toPt.y;
                // When the corner is narrower than the horizontal gap, the curve ends ddx past pt2
                // and a straight line finishes at toPt; otherwise the curve ends on toPt itself.
                if (ddx < dx) {
                    PointF pt = new PointF(pt2.x + ddx, toPt.y);
                    path.cubicTo(d1, d2, pt);
                    path.lineTo(toPt);
                } else {
                    path.cubicTo(d1, d2, toPt);
                }
                break;
            }

            // Unknown modes get a fresh empty path instead of the obtained one.
            default:
                path = new PathData();
                break;
        }

        return path;
    }

    /**
     * Writes the connector's end points into the out-parameters: shapePt on this layout's shape
     * and topicPt on the child topic. A parent whose own parent uses a time layout is handled
     * first and returns early. Otherwise the mode decides: side modes intersect a vertical probe
     * with the outline, and centered modes use the bottom centre or the top at the position x.
     */
    @Override
    public void calcConnectPoint(Topic topic, PointF shapePt, PointF topicPt) {
        Topic shape = mShape;
        RectF shapeRect = shape.getBounds(true);
        RectF topicRect = topic.getBounds(true);
        boolean toRight = true;

        ElementId shapeType = shape.getShapeType();

        // For callouts, the rectangle is rebuilt from the position, which is treated as the
        // centre, and the shape size, instead of being taken from getBounds.
        if (shapeType == ElementId.ID4_Callout) {
            PointF lt = new PointF(shape.getPositionData().getXValue() - (shape.getWidth() * 0.5f),
                    shape.getPositionData().getYValue() - (shape.getHeight() * 0.5f));
            shapeRect = new RectF(lt.x, lt.y, lt.x + shape.getWidth(), lt.y + shape.getHeight());
        }

        // A tree-table child uses the bound reported by its own layout when one is found;
        // otherwise its getBounds rectangle is kept.
        boolean isTreeTable = LayoutConstants.isTreeTableMode(topic.getLayout());
        if (isTreeTable) {
            ShapeLayout topicLayout = getLayoutManager().findLayoutOf(topic);
            if (topicLayout != null) {
                topicRect = topicLayout.shapeBound(topic);
            }
        }

        // This branch applies only when this shape's parent uses TimeLeft, TimeRight or
        // TimeRightTurn and this layout is one of the four side tree modes.
        if (shape.getSuperShape() != null) {
            LayoutMode superLayout = shape.getSuperShape().getLayout();
            if ((superLayout == LayoutMode.OLyt_TimeLeft ||
                    superLayout == LayoutMode.OLyt_TimeRight || superLayout == LayoutMode.OLyt_TimeRightTurn)
                    && (mType == LayoutMode.OLyt_RightTreeUp || mType == LayoutMode.OLyt_RightTree
                    || mType == LayoutMode.OLyt_LeftTree || mType == LayoutMode.OLyt_LeftTreeUp)) {

                int s = shape.getStyleValue();
                // gap is the horizontal inset of the shape point from the edge facing away from
                // the child column: TIME_SPACING for main topics and TIME_OFFSET otherwise.
                float gap;
                if(shapeType == ElementId.ID4_MainTopic) {
                    gap = LayoutConstants.TIME_SPACING;
                } else {
                    gap = LayoutConstants.TIME_OFFSET;
                }

                // set once the shape point is fixed without intersecting the outline
                boolean okay = false;

                // Outside style values 28, 29 and 30, only styles 1, 2, 5, 6 and 8 fix the point
                // directly. It goes gap in from the edge, on the bottom line for down modes or the
                // top line for up modes, measured from the position centre.
                if (s != 28 && s != 29 && s != 30) {
                    if (s == 1 || s == 2 || s == 5 || s == 6 || s == 8) {
                        okay = true;

                        switch (mType)
                        {
                            case OLyt_LeftTree:
                                shapePt.set(shapeRect.right - gap, shape.getPositionData().getYValue() + (shapeRect.height() * 0.5f));
                                break;
                            case OLyt_RightTree:
                                shapePt.set(shapeRect.left + gap, shape.getPositionData().getYValue() + (shapeRect.height() * 0.5f));
                                break;
                            case OLyt_LeftTreeUp:
                                shapePt.set(shapeRect.right - gap, shape.getPositionData().getYValue() - (shapeRect.height() * 0.5f));
                                break;
                            case OLyt_RightTreeUp:
                                shapePt.set(shapeRect.left + gap, shape.getPositionData().getYValue() - (shapeRect.height() * 0.5f));
                                break;
                        }
                    }
                } else {
                    // For styles 28 to 30, the point is fixed only when gap exceeds half the
                    // width; gap is then clamped to half the width, which puts the point at the
                    // horizontal centre.
                    if(gap > (shape.getWidth() * 0.5f)) {
                        gap = shape.getWidth() * 0.5f;
                        okay = true;
                        switch (mType)
                        {
                            case OLyt_LeftTree:
                                shapePt.set(shapeRect.right - gap, shape.getPositionData().getYValue() + (shapeRect.height() * 0.5f));
                                break;
                            case OLyt_RightTree:
                                shapePt.set(shapeRect.left + gap, shape.getPositionData().getYValue() + (shapeRect.height() * 0.5f));
                                break;
                            case OLyt_LeftTreeUp:
                                shapePt.set(shapeRect.right - gap, shape.getPositionData().getYValue() - (shapeRect.height() * 0.5f));
                                break;
                            case OLyt_RightTreeUp:
                                shapePt.set(shapeRect.left + gap, shape.getPositionData().getYValue() - (shapeRect.height() * 0.5f));
                                break;
                        }
                    }

                }

                // The child point sits on the child's edge that faces the parent: its right edge
                // for left modes and its left edge for right modes. It uses the bottom for
                // collapsible children and the vertical middle otherwise.
                if(topic.isCollapsible()) {
                    switch (mType) {
                        case OLyt_LeftTreeUp:
                        case OLyt_LeftTree:
                            topicPt.set(topicRect.right, topicRect.bottom);
                            break;
                        case OLyt_RightTree:
                        case OLyt_RightTreeUp:
                            topicPt.set(topicRect.left, topicRect.bottom);
                            break;
                    }
                } else {
                    switch (mType) {
                        case OLyt_LeftTreeUp:
                        case OLyt_LeftTree:
                            topicPt.set(topicRect.right, topicRect.top + (topicRect.height() * 0.5f));
                            break;
                        case OLyt_RightTree:
                        case OLyt_RightTreeUp:
                            topicPt.set(topicRect.left, topicRect.top + (topicRect.height() * 0.5f));
                            break;
                    }
                }


                // The fallback needs topicPt, which is set above. A vertical probe runs from the
                // shape's centre height to the child's point height at the gap inset, and the last
                // hit on the outline becomes the shape point. With no hit, the point falls back to
                // the bottom line.
                if(!okay) {
                    if (mType == LayoutMode.OLyt_RightTree || mType == LayoutMode.OLyt_RightTreeUp) {
                        shapePt.set(shapeRect.left + gap, shape.getPositionData().getYValue());
                    } else {
                        shapePt.set(shapeRect.right - gap, shape.getPositionData().getYValue());
                    }

                    PointF pt1 = new PointF(shapePt.x, topicPt.y);
                    PathData seg = new PathData();
                    seg.addSegment(shapePt, pt1);

                    PathData outline = new PathData();
                    mShape.buildOutlinePath(outline, true);

                    List<PointF> pts = seg.intersectPoints(outline);
                    if (!pts.isEmpty()) {
                        shapePt.set(pts.get(pts.size() - 1));
                    } else {
                        switch (mType) {
                            case OLyt_LeftTree:
                            case OLyt_LeftTreeUp:
                                shapePt.set(shapeRect.right - gap, shape.getPositionData().getYValue() + shapeRect.height() * 0.5f);
                                break;
                            case OLyt_RightTree:
                            case OLyt_RightTreeUp:
                                shapePt.set(shapeRect.left + gap, shape.getPositionData().getYValue() + shapeRect.height() * 0.5f);
                                break;
                        }
                    }
                }

                // Returning here keeps the general mode switch below from overwriting both points.
                return;
            }
        }

        // Any mode not listed leaves both out-parameters unchanged.
        switch (mType) {
            case OLyt_RightTree:
            case OLyt_RightTreeUp:
            case OLyt_TimeTreeUp:
            case OLyt_TimeTreeDown:
            case OLyt_LeftTree:
            case OLyt_LeftTreeUp:
                boolean collapsible = topic.isCollapsible();
                // The side comes from the shape's own layout, not from mType, and only the four
                // right-side and time-tree values count as right.
                LayoutMode pos = shape.getLayout();
                float width = shapeRect.width();
                toRight = pos == LayoutMode.OLyt_RightTree
                        || pos == LayoutMode.OLyt_RightTreeUp
                        || pos == LayoutMode.OLyt_TimeTreeUp
                        || pos == LayoutMode.OLyt_TimeTreeDown;

                PathData seg = new PathData();
                // For down modes the probe starts on the bottom edge and rises the full height.
                // Its first hit on the drawn outline is the lowest crossing, so the connector
                // leaves from the outline even when the shape is not rectangular.
                if (pos == LayoutMode.OLyt_RightTree
                        || pos == LayoutMode.OLyt_LeftTree || pos == LayoutMode.OLyt_TimeTreeDown) {

                    shapePt.x = translateShapeX(shapeRect.centerX(), width, toRight);
                    shapePt.y = shapeRect.bottom;
                    seg.moveTo(shapePt);
                    seg.lineTo(shapePt.x, shapePt.y - shapeRect.height());

                } else if (pos == LayoutMode.OLyt_RightTreeUp
                        || pos == LayoutMode.OLyt_LeftTreeUp || pos == LayoutMode.OLyt_TimeTreeUp) {
                    // Up modes mirror this, starting on the top edge and going down.
                    shapePt.x = translateShapeX(shapeRect.centerX(), width, toRight);
                    shapePt.y = shapeRect.top;
                    seg.moveTo(shapePt);
                    seg.lineTo(shapePt.x, shapePt.y + shapeRect.height());
                }

                PathData outline = new PathData();
                shape.drawOutline(outline);

                List<PointF> pts = seg.intersectPoints(outline);
                // With no intersection, shapePt keeps whatever it held before the probe.
                if (!pts.isEmpty()) {
                    shapePt.set(pts.get(0));
                }

                float cx = toRight ? topicRect.left : topicRect.right;
                float cy;
                if (collapsible) {
                    cy = topicRect.bottom;
                } else {
                    cy = topicRect.top + (topicRect.height() * 0.5f);
                }
                topicPt.x = cx;
                topicPt.y = cy;

                break;

            // TreeUp always starts at the position x on the top line; the two branches differ only
            // in which child edge is used, chosen by comparing the positions.
            case OLyt_TreeUp:
                if (topic.getPositionData().getXValue() < mShape.getPositionData().getXValue()) {
                    float realWidth = mShape.getPositionData().getXValue();
                    shapePt.set(realWidth, mShape.getPositionData().getYValue() - (shapeRect.height() * 0.5f));

                    if (topic.isCollapsible()) {
                        topicPt.set(topicRect.right, topicRect.bottom);
                    } else {
                        topicPt.set(topicRect.right, topicRect.top + (topicRect.height() * 0.5f));
                    }
                } else {
                    float realWidth = mShape.getPositionData().getXValue();
                    shapePt.set(realWidth, mShape.getPositionData().getYValue() - (shapeRect.height() * 0.5f));

                    if (topic.isCollapsible()) {
                        topicPt.set(topicRect.left, topicRect.bottom);
                    } else {
                        topicPt.set(topicRect.left, topicRect.top + (topicRect.height() * 0.5f));
                    }
                }
                break;

            // Tree always starts at the bottom centre of the bounds; the child's x is compared
            // with that centre to pick its facing edge.
            case OLyt_Tree:
                if (topic.getPositionData().getXValue() < shapeRect.centerX()) {
                    float realWidth = shapeRect.centerX();
                    shapePt.set(realWidth, shapeRect.bottom);

                    if (topic.isCollapsible()) {
                        topicPt.set(topicRect.right, topicRect.bottom);
                    } else {
                        topicPt.set(topicRect.right, topicRect.top + (topicRect.height() * 0.5f));
                    }
                } else {
                    float realWidth = shapeRect.centerX();
                    shapePt.set(realWidth, shapeRect.bottom);

                    if (topic.isCollapsible()) {
                        topicPt.set(topicRect.left, topicRect.bottom);
                    } else {
                        topicPt.set(topicRect.left, topicRect.top + (topicRect.height() * 0.5f));
                    }
                }

                break;
        }
    }

    /**
     * Finds where refShape would snap in near point pt. It stores the sibling id to insert after,
     * or an id or 0, in refShape.order, and passes the aim centre to initAdsorbShape.
     * refShape.rotation receives a distance, not an angle. Returns whether a position was found.
     */
    @Override
    public boolean doFindAdsorbedShape(PointF pt, ShapeState refShape) {
        boolean found = false;
        float aimY = 0.0f;
        float aimX = 0.0f;

        // Both flags default to true, so RightTreeUp, TimeTreeUp and any other unlisted mode count
        // as right and up.
        boolean toRight = true;
        boolean toTop = true;

        switch (mType) {
            case OLyt_LeftTree:
                toRight = false;
                toTop = false;
                break;

            case OLyt_LeftTreeUp:
                toRight = false;
                toTop = true;
                break;

            case OLyt_TreeUp:
                // In the centered modes, the side is chosen by which half of the layout's aim x
                // the point falls in.
                if (pt.x > mAimPos.getXValue()) {
                    toRight = true;
                    toTop = true;
                } else {
                    toRight = false;
                    toTop = true;
                }
                break;

            case OLyt_Tree:
                if (pt.x > mAimPos.getXValue()) {
                    toRight = true;
                    toTop = false;
                } else {
                    toRight = false;
                    toTop = false;
                }

                break;
            case OLyt_RightTree:
            case OLyt_TimeTreeDown:
                toRight = true;
                toTop = false;

                break;
        }

        boolean needAdsorbed = false;

        // Candidates are the non-spacer items on the chosen side, kept in mItems order. In the
        // centered modes only items whose aim x lies on that side are kept. A mode that matches no
        // case leaves the list empty, which leads to the placement beyond the outline further
        // down.
        if (!mItems.isEmpty()) {
            List<ShapeLayout> adsorbedCandidates = new ArrayList<>();

            for (int i = 0; i < mItems.size(); i++) {
                ShapeLayout ptr = mItems.get(i);
                if (ptr == null || ptr.isLayoutSpacer()) {
                    continue;
                }

                if (toRight) {
                    if (toTop) {
                        switch (mType) {
                            case OLyt_RightTreeUp:
                            case OLyt_TimeTreeUp:
                                adsorbedCandidates.add(ptr);
                                break;

                            case OLyt_TreeUp:
                                if (ptr.mAimPos.getXValue() > mAimPos.getXValue()) {

                                    adsorbedCandidates.add(ptr);
                                }
                                break;
                        }
                    } else {
                        switch (mType) {
                            case OLyt_RightTree:
                            case OLyt_TimeTreeDown:
                                adsorbedCandidates.add(ptr);
                                break;

                            case OLyt_Tree:
                                if (ptr.mAimPos.getXValue() > mAimPos.getXValue()) {
                                    adsorbedCandidates.add(ptr);
                                }
                                break;
                        }
                    }
                } else {
                    if (toTop) {

                        switch (mType) {
                            case OLyt_LeftTreeUp:
                                adsorbedCandidates.add(ptr);
                                break;

                            case OLyt_TreeUp:
                                if (ptr.mAimPos.getXValue() < mAimPos.getXValue()) {
                                    adsorbedCandidates.add(ptr);
                                }
                                break;
                        }

                    } else {

                        switch (mType) {
                            case OLyt_LeftTree:
                                adsorbedCandidates.add(ptr);
                                break;

                            case OLyt_Tree:
                                if (ptr.mAimPos.getXValue() < mAimPos.getXValue()) {
                                    adsorbedCandidates.add(ptr);
                                }
                                break;
                        }
                    }
                }
            }

            // This is true only for TreeUp on the right and for Tree on the left. There the item
            // order runs against the vertical order, since splitSubShapes prepends those lists, so
            // the id stored in order is swapped in the branches below.
            boolean centered = toRight ? mType == LayoutMode.OLyt_TreeUp : mType == LayoutMode.OLyt_Tree;
            Set<Topic> intersactedShapes = new HashSet<>();
            // Only candidates whose shape lands in this set can be hit in the first pass, and only
            // topics in it get their priority changed in the second pass.
            LayoutManager.collectShapes(refShape.style, intersactedShapes);

            // First pass: the point must not lie beyond the candidate's outer edge and must fall
            // in its vertical band. The band runs from the previous candidate's aim y to the next
            // one's; at either end it uses the candidate's own extent widened by the vertical
            // space.
            for (int i = 0; i < adsorbedCandidates.size(); i++) {
                ShapeMetrics metrics = adsorbedCandidates.get(i);

                if (toRight ? pt.x > metrics.mOutline.right
                        : pt.x < metrics.mOutline.left) {
                    continue;
                }

                aimX = toRight ? metrics.mOutline.left + (refShape.bounds.width() * 0.5f)
                        : metrics.mOutline.right - (refShape.bounds.width() * 0.5f);

                float minY = 0.0f;
                float maxY = 0.0f;

                if (!intersactedShapes.contains(metrics.mShape)) {
                    continue;
                }

                // Example: aim y 100, baseY 10, height 20 and vertical space 15 give a lone
                // candidate the band 75 to 125.
                minY = metrics.mAimPos.getYValue() - metrics.mBaseY - mVerticalSpace;
                if ((i - 1) >= 0) {
                    minY = adsorbedCandidates.get(i - 1).mAimPos.getYValue();
                }

                maxY = metrics.mAimPos.getYValue() + metrics.mHeight - metrics.mBaseY + mVerticalSpace;
                if ((i + 1) < adsorbedCandidates.size()) {
                    maxY = adsorbedCandidates.get(i + 1).mAimPos.getYValue();
                }


                if (pt.y > minY && pt.y < maxY) {
                    aimY = metrics.mAimPos.getYValue();
                    // A hit snaps to the candidate's own height and records its previous sibling
                    // as the insertion point.
                    refShape.order = mShape.getPrevSibling(metrics.mShape.getId());
                    found = true;
                    needAdsorbed = true;
                    break;
                }
            }

            // Second pass: no band was hit, so look for a gap between candidates or a spot just
            // before the first one or after the last one.
            if (!needAdsorbed) {
                // With no candidate on this side, the shape goes past the outline: horizontally
                // one spacing plus half its width from the aim x, and vertically above the top or
                // below the bottom. It is ordered after the last sub.
                if (adsorbedCandidates.isEmpty()) {
                    aimX = toRight ? mAimPos.getXValue() + mHorizontalSpace + (refShape.bounds.width() * 0.5f)
                            : mAimPos.getXValue() - mHorizontalSpace - (refShape.bounds.width() * 0.5f);
                    aimY = toTop ? mOutline.top - mVerticalSpace - (refShape.bounds.height() * 0.5f)
                            : mOutline.bottom + mVerticalSpace + (refShape.bounds.height() * 0.5f);

                    refShape.order = mShape.findLastSub(false).getId();

                    found = true;

                } else {

                    for (int i = 0; i < adsorbedCandidates.size(); i++) {
                        ShapeMetrics metrics = adsorbedCandidates.get(i);

                        if (toRight ? pt.x > metrics.mOutline.right
                                : pt.x < metrics.mOutline.left) {
                            continue;
                        }

                        aimX = toRight ? metrics.mOutline.left + (refShape.bounds.width() * 0.5f)
                                : metrics.mOutline.right - (refShape.bounds.width() * 0.5f);

                        // A point above this candidate is placed midway between it and the
                        // previous one. Example: aim ys 100 and 160 give aimY 130.
                        if (pt.y < metrics.mAimPos.getYValue()) {
                            if ((i - 1) >= 0) {

                                if (pt.y > adsorbedCandidates.get(i - 1).mAimPos.getYValue()) {

                                    aimY = (metrics.mAimPos.getYValue() + adsorbedCandidates.get(i - 1).mAimPos.getYValue()) * 0.5f;
                                    if (centered) {
                                        refShape.order = metrics.mShape.getId();
                                    } else {
                                        refShape.order = mShape.getPrevSibling(metrics.mShape.getId());
                                    }

                                    found = true;
                                    break;
                                }

                            } else {

                                // Before the first candidate, an up layout accepts points below a
                                // line one vertical space plus the ref height above that
                                // candidate's top. A down layout accepts points below this
                                // layout's aim y.
                                if ((toTop && pt.y > (metrics.mAimPos.getYValue() - metrics.mBaseY - mVerticalSpace - refShape.bounds.height()))
                                        || (!toTop && pt.y > mAimPos.getYValue())) {

                                    aimY = toTop ? metrics.mAimPos.getYValue() - metrics.mBaseY - mVerticalSpace - (refShape.bounds.height() * 0.5f)
                                            : (metrics.mOutline.top + mOutline.bottom) * 0.5f;
                                    if (centered) {
                                        refShape.order = metrics.mShape.getId();

                                        // Besides setting the order, the neighbouring topic in the
                                        // candidate set is moved to this side by its priority, and
                                        // the document is marked dirty after the change.
                                        Topic sub = mShape.getSubTopicAt(metrics.mShape.getId(), false);
                                        if (sub != null && intersactedShapes.contains(sub)) {
                                            sub.setPriority(toRight ? 1 : 0);
                                            getLayoutManager().getDocument().markDirty();
                                        }
                                    } else {
                                        Topic sub = mShape.getTopicAt(metrics.mShape.getId(), false);
                                        if (sub != null && intersactedShapes.contains(sub)) {
                                            refShape.order = mShape.getPrevSibling(sub.getId());
                                            sub.setPriority(toRight ? 1 : 0);
                                            getLayoutManager().getDocument().markDirty();
                                        } else {
                                            refShape.order = mShape.getPrevSibling(metrics.mShape.getId());
                                        }
                                    }

                                    found = true;
                                    break;
                                }
                            }
                        } else {

                            // A point at or below this candidate is placed midway between it and
                            // the next one, with the order chosen according to centered.
                            if ((i + 1) < adsorbedCandidates.size()) {

                                if (pt.y < adsorbedCandidates.get(i + 1).mAimPos.getYValue()) {
                                    aimY = (metrics.mAimPos.getYValue() + adsorbedCandidates.get(i + 1).mAimPos.getYValue()) * 0.5f;
                                    if (centered) {
                                        refShape.order = mShape.getPrevSibling(metrics.mShape.getId());
                                    } else {
                                        refShape.order = adsorbedCandidates.get(i).mShape.getId();
                                    }

                                    found = true;
                                    break;
                                }
                            } else {

                                // After the last candidate the tests mirror the first-candidate
                                // case: a down layout allows one vertical space plus the ref
                                // height below its bottom, and an up layout allows points above
                                // this layout's aim y.
                                if ((!toTop && pt.y < (metrics.mAimPos.getYValue() + metrics.mHeight - metrics.mBaseY + mVerticalSpace + refShape.bounds.height()))
                                        || (toTop && pt.y < mAimPos.getYValue())) {
                                    aimY = toTop ? (metrics.mOutline.bottom + mOutline.top) * 0.5f
                                            : metrics.mAimPos.getYValue() + metrics.mHeight - metrics.mBaseY + mVerticalSpace + (refShape.bounds.height() * 0.5f);
                                    if (centered) {
                                        Topic sub = mShape.getTopicAt(metrics.mShape.getId(), false);
                                        if (sub != null && intersactedShapes.contains(sub)) {
                                            refShape.order = mShape.getPrevSibling(sub.getId());
                                            sub.setPriority(toRight ? 1 : 0);
                                            getLayoutManager().getDocument().markDirty();
                                        } else {
                                            refShape.order = mShape.getPrevSibling(metrics.mShape.getId());
                                        }

                                    } else {
                                        refShape.order = metrics.mShape.getId();

                                        Topic sub = mShape.getSubTopicAt(metrics.mShape.getId(), false);
                                        if (sub != null && intersactedShapes.contains(sub)) {
                                            sub.setPriority(toRight ? 1 : 0);
                                            getLayoutManager().getDocument().markDirty();
                                        }
                                    }

                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }

            }
        } else {
            // With no items at all, side modes start at getStartX, and centered modes one
            // horizontal spacing from the aim x. The shape is offset inward by half its width and
            // goes above or below the outline with order 0.
            aimX = toRight ? ((mType != LayoutMode.OLyt_Tree && mType != LayoutMode.OLyt_TreeUp)
                    ? getStartX(getLayoutDirection()) : mAimPos.getXValue() + mHorizontalSpace) + (refShape.bounds.width() * 0.5f)
                    : ((mType != LayoutMode.OLyt_Tree && mType != LayoutMode.OLyt_TreeUp)
                    ? getStartX(getLayoutDirection()) : mAimPos.getXValue() - mHorizontalSpace) - (refShape.bounds.width() * 0.5f);

            aimY = toTop ? mOutline.top - mVerticalSpace - (refShape.bounds.height() * 0.5f)
                    : mOutline.bottom + mVerticalSpace + (refShape.bounds.height() * 0.5f);

            found = true;
            refShape.order = 0;
        }

        if (found) {
            initAdsorbShape(new PointF(aimX, aimY), refShape);

            // The rotation is 0 inside this layout's outline. With no items, it is the horizontal
            // distance from the start x, positive on the layout's side for side modes, or the
            // absolute distance from the aim x otherwise. In all other cases it is the straight
            // distance to the aim point; for example, aim (10,10) and pt (13,14) give 5.
            if (mOutline.contains(pt.x, pt.y)) {
                refShape.rotation = 0.0f;
            } else if (mItems.isEmpty()) {
                switch (mType) {
                    case OLyt_RightTree:
                    case OLyt_RightTreeUp:
                    case OLyt_TimeTreeDown:
                    case OLyt_TimeTreeUp:
                        refShape.rotation = pt.x - getStartX(getLayoutDirection());
                        break;

                    case OLyt_LeftTree:
                    case OLyt_LeftTreeUp:
                        refShape.rotation = getStartX(getLayoutDirection()) - pt.x;
                        break;

                    default:
                        refShape.rotation = Math.abs(pt.x - mAimPos.getXValue());
                        break;
                }
            } else {
                refShape.rotation = (float) Math.sqrt(
                        Math.pow(aimX - pt.x, 2) + Math.pow(aimY - pt.y, 2));
            }
        }

        return found;
    }

    /**
     * Side modes return the probe x used by calcConnectPoint, computed from the bounds centre and
     * getWidthValue. Every other mode returns the aim x.
     */
    public float getConnectPointX() {
        float result = mAimPos.getXValue();
        switch (mType) {
            case OLyt_RightTreeUp:
            case OLyt_RightTree:
            case OLyt_LeftTree:
            case OLyt_TimeTreeUp:
            case OLyt_TimeTreeDown:
            case OLyt_LeftTreeUp:
                RectF rect = mShape.getBounds(true);
                float realWidth = rect.centerX();
                boolean toRight = (mType == LayoutMode.OLyt_RightTree || mType == LayoutMode.OLyt_RightTreeUp
                        || mType == LayoutMode.OLyt_TimeTreeUp || mType == LayoutMode.OLyt_TimeTreeDown);
                result = translateShapeX(realWidth, mShape.getWidthValue(), toRight);
        }

        return result;
    }

    /**
     * Returns the x where a column of sub-layouts begins for the given direction. When the parent
     * uses a time layout and this is a side tree mode, the start is measured from the outline edge
     * on the child side. Otherwise it is measured from the aim x plus one horizontal spacing.
     */
    public float getStartX(LayoutDirection dir) {
        if(mShape.getSuperShape() != null) {
            LayoutMode mode = mShape.getSuperShape().getLayout();
            if(mode == LayoutMode.OLyt_TimeRight || mode == LayoutMode.OLyt_TimeLeft || mode == LayoutMode.OLyt_TimeRightTurn)
            {
                // The inset is FISH_SPACING, scaled by 0.6 for shapes that are not main topics.
                // When it exceeds half the width and the style is 28, 29 or 30, it shrinks by
                // however far gap exceeds half the width.
                float offset = LayoutConstants.FISH_SPACING;
                if(mShape.getShapeType() != ElementId.ID4_MainTopic)
                    offset *= 0.6f;
                if( offset > (mShape.getWidth() * 0.5f))
                {
                    int s = mShape.getStyleValue();
                    if( s == 28 || s == 29 || s == 30) {
                        float gap = mShape.getShapeType() == ElementId.ID4_MainTopic ? LayoutConstants.TIME_SPACING : LayoutConstants.TIME_OFFSET;
                        float d = gap - (mShape.getWidth() * 0.5f);

                        offset -= (d > 0 ? d : 0);
                    }
                }

                // Other modes under a time parent fall through to the general calculation below.
                if(mType == LayoutMode.OLyt_RightTree || mType == LayoutMode.OLyt_RightTreeUp) {
                    return mOutline.left + offset;
                } else if(mType == LayoutMode.OLyt_LeftTree || mType == LayoutMode.OLyt_LeftTreeUp) {
                    return mOutline.right - offset;
                }
            }
        }
        // offset is half the layout's extra width beyond the shape, never negative. Example:
        // mWidth 300, shape width 100, aim x 500 and spacing 20 give 620 for a right side mode
        // before TreeLayoutUtil.offsetX adjusts it.
        float offset = Math.max((mWidth * 0.5f) - (mShape.getWidth() * 0.5f), 0.0f);

        switch (dir) {
            case ldLeftUp:
            case ldLeftDown: {
                // Centered modes skip the width offset and the utility call; they start one
                // spacing to the side of the aim x.
                if (mType != LayoutMode.OLyt_Tree && mType != LayoutMode.OLyt_TreeUp) {
                    offset = mAimPos.getXValue() - mHorizontalSpace - offset;
                    return TreeLayoutUtil.offsetX(offset, mWidth, false);
                } else {
                    return mAimPos.getXValue() - mHorizontalSpace;
                }
            }
            case ldRightUp:
            case ldRightDown: {
                if (mType != LayoutMode.OLyt_Tree && mType != LayoutMode.OLyt_TreeUp) {
                    offset = mAimPos.getXValue() + mHorizontalSpace + offset;
                    return TreeLayoutUtil.offsetX(offset, mWidth, true);
                } else {
                    return mAimPos.getXValue() + mHorizontalSpace;
                }
            }
        }

        // ldUp, ldDown and any other direction start at the aim x.
        return mAimPos.getXValue();
    }

    /**
     * Runs after VerticalLayout's setup and overrides the spacing, the layout direction and, for
     * left modes, the base x. Spacing is derived from the document's hSpacing only when the shape
     * has a document; otherwise the inherited values stay.
     */
    @Override
    public void initShape(Topic shape) {
        super.initShape(shape);

        DiagramPage document = shape.getDocument();

        if (document != null) {
            // Time-tree modes under a main-idea parent use hSpacing times FISH_RATIO for both
            // spacings. Under other parents they use FISH_SPACING, scaled by 0.6 unless the parent
            // is a main topic, and a vertical spacing of 1.5 times the top offset. The parent is
            // read without a null check.
            if (shape.getLayout() == LayoutMode.OLyt_TimeTreeUp || shape.getLayout() == LayoutMode.OLyt_TimeTreeDown) {
                Topic sup = shape.getSuperShape();
                if (sup.isMainIdea()) {
                    setHorizontalSpace(document.hSpacing * LayoutConstants.FISH_RATIO);
                    setVerticalSpace(document.hSpacing * LayoutConstants.FISH_RATIO);
                } else {
                    setHorizontalSpace(sup.getShapeType() == ElementId.ID4_MainTopic ? LayoutConstants.FISH_SPACING : LayoutConstants.FISH_SPACING * 0.6f);
                    setVerticalSpace(LayoutConstants.getTopOffset(document.hSpacing) * 1.5f);
                }
            } else {
                if (shape.isMainIdea()) {
                    setHorizontalSpace(LayoutConstants.SCALE_RATIO * document.hSpacing * 0.8f);
                    setVerticalSpace(LayoutConstants.SCALE_SMALL * document.hSpacing);
                } else {

                    setHorizontalSpace(LayoutConstants.getLeftOffset(document.hSpacing) * 0.7f);
                    setVerticalSpace(LayoutConstants.getTopOffset(document.hSpacing) * LayoutConstants.SCALE_HALF * 1.5f);
                }
            }
        }

        // The side modes map to the same directions that splitSubShapes uses as keys. Tree and
        // TreeUp get ldDown and ldUp here, while their children are still split under left and
        // right keys.
        switch (getType()) {
            case OLyt_RightTree:
            case OLyt_TimeTreeDown:
                setLayoutDirection(LayoutDirection.ldRightDown);
                break;
            case OLyt_RightTreeUp:
            case OLyt_TimeTreeUp:
                setLayoutDirection(LayoutDirection.ldRightUp);
                break;
            case OLyt_LeftTree:
                setLayoutDirection(LayoutDirection.ldLeftDown);
                break;
            case OLyt_LeftTreeUp:
                setLayoutDirection(LayoutDirection.ldLeftUp);
                break;

            case OLyt_Tree:
                setLayoutDirection(LayoutDirection.ldDown);
                break;

            case OLyt_TreeUp:
                setLayoutDirection(LayoutDirection.ldUp);
                break;
        }

        // Left modes measure the base x from the right, so the shape's centre sits half its width
        // in from the outline's right edge.
        if (shape.getLayout() == LayoutMode.OLyt_LeftTree || shape.getLayout() == LayoutMode.OLyt_LeftTreeUp) {
            mBaseX = mOutline.width() - shape.getWidth() * 0.5f;
        }
    }

    /**
     * Side modes put the given list object itself under a single key. Tree and TreeUp split the
     * children into a left list and a right list by priority and put only the non-empty lists.
     */
    @Override
    public void splitSubShapes(List<Topic> subShapes, Map<LayoutDirection, List<Topic>> main) {
        List<Topic> leftShapes = new ArrayList<>();
        List<Topic> rightShapes = new ArrayList<>();

        switch (getType()) {
            case OLyt_LeftTree:
                main.put(LayoutDirection.ldLeftDown, subShapes);
                break;

            case OLyt_RightTree:
            case OLyt_TimeTreeDown:
                main.put(LayoutDirection.ldRightDown, subShapes);
                break;

            case OLyt_LeftTreeUp:
                main.put(LayoutDirection.ldLeftUp, subShapes);
                break;

            case OLyt_RightTreeUp:
            case OLyt_TimeTreeUp:
                main.put(LayoutDirection.ldRightUp, subShapes);
                break;

            case OLyt_Tree:
            case OLyt_TreeUp:

                int count = subShapes.size();
                boolean toRight = false;
                boolean prevRight = false;
                for (int i = 0; i < count; i++) {
                    Topic st = subShapes.get(i);
                    // For shape ids in MapLayout.forcedIds, the first round(count/2 + 0.1)
                    // children go right. Example: count 5 gives 3 right and 2 left, and count 4
                    // gives 2 and 2. A child connected to the previous one across the boundary
                    // stays on the previous side.
                    if (MapLayout.forcedIds.contains(mShape.getId())) {
                        toRight = (i < Math.round((count * 0.5f) + 0.1f));
                        if ((i > 0) && (toRight != prevRight) && st.isConnectedTo(subShapes.get(i - 1))) {
                            toRight = prevRight;
                        }
                    } else {
                        toRight = (st.getPriority() == 1);
                    }

                    // TreeUp prepends right children and Tree prepends left children, so those
                    // lists come out in reverse order; doFindAdsorbedShape's centered flag
                    // accounts for this. Each child's priority is rewritten to match its final
                    // side.
                    if (mType == LayoutMode.OLyt_TreeUp) {
                        if (toRight) {
                            rightShapes.add(0, st);
                            st.setPriority(1);
                        } else {
                            leftShapes.add(st);
                            st.setPriority(0);
                        }
                    } else {
                        if (toRight) {
                            rightShapes.add(st);
                            st.setPriority(1);
                        } else {
                            leftShapes.add(0, st);
                            st.setPriority(0);
                        }
                    }

                    prevRight = toRight;
                }

                if (mType == LayoutMode.OLyt_Tree) {
                    if (!leftShapes.isEmpty()) {
                        main.put(LayoutDirection.ldLeftDown, leftShapes);
                    }
                    if (!rightShapes.isEmpty()) {
                        main.put(LayoutDirection.ldRightDown, rightShapes);
                    }
                } else {
                    if (!leftShapes.isEmpty()) {
                        main.put(LayoutDirection.ldLeftUp, leftShapes);
                    }
                    if (!rightShapes.isEmpty()) {
                        main.put(LayoutDirection.ldRightUp, rightShapes);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * The same static set is returned for every direction.
     */
    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection dir) {
        return s_layoutCategories;
    }

    /**
     * Places each direction's sub-layouts in a column next to the outline and grows the box L, T,
     * R, B, which starts as the outline. From that box it derives the base offsets and the size
     * relative to the aim position. Lists with no items are skipped.
     */
    @Override
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> subLayouts) {
        float L = mOutline.left;
        float T = mOutline.top;
        float R = mOutline.right;
        float B = mOutline.bottom;

        for (Map.Entry<LayoutDirection, List<ShapeLayout>> entry : subLayouts.entrySet()) {
            List<ShapeLayout> items = entry.getValue();
            if (items.isEmpty()) {
                continue;
            }

            // No vertical spacing is added after the last sub, so the column height matches the
            // sub-layout rectangle.
            ShapeLayout lastSub = ShapeLayout.lastSubLayout(items).first;
            LayoutDirection dir = entry.getKey();
            ShapeLayout prevSub = null;


            switch (dir) {
                case ldRightUp:
                case ldRightDown: {
                    RectF subLayoutRect = subLayoutRect(LayoutDirection.ldRight, items);
                    float maxW = subLayoutRect.width();
                    PointF startPt = new PointF();

                    // An up column starts above the outline by one spacing plus its full height,
                    // so it ends one spacing above the top. A down column starts one spacing below
                    // the bottom.
                    if (dir == LayoutDirection.ldRightUp) {
                        startPt.y = mOutline.top - mVerticalSpace - (subLayoutRect.height());
                    } else {
                        startPt.y = mOutline.bottom + mVerticalSpace;
                    }
                    startPt.x = getStartX(dir);

                    for (int i = 0; i < items.size(); i++) {
                        ShapeLayout sub = items.get(i);
                        float transY;
                        float transX;
                        // A spacer sits at the start plus its base and advances y by its height
                        // with no spacing. The last spacer in a chain moves its parent layout
                        // vertically midway between the previous spacer's bottom and this spacer's
                        // top. It also widens the right bound by its positionX.
                        if (sub.isLayoutSpacer()) {
                            LayoutSpacer spacer = (LayoutSpacer) sub;
                            transX = startPt.x + spacer.mBaseX;
                            transY = startPt.y + spacer.mBaseY;

                            spacer.mAimPos.setXValue(transX);
                            spacer.mAimPos.setYValue(transY);

                            if (spacer != null && spacer.nextSpacer == null) {

                                ShapeMetrics spalce = spacer.prevSpacer;
                                ShapeLayout tmp = spacer.parentLayout;
                                if (tmp != null) {
                                    transX = startPt.x + spacer.positionX - (tmp.mWidth - tmp.mBaseX);
                                    float p1 = spalce.mAimPos.getYValue() + (spalce.mHeight - spalce.mBaseY);
                                    float p2 = spacer.mAimPos.getYValue() - spacer.mBaseY;

                                    // When a real sub came before and it is not the last one, the
                                    // spacing that followed it is taken back out of the midpoint's
                                    // lower end.
                                    if (prevSub != null && prevSub != lastSub) {
                                        p2 -= mVerticalSpace;
                                    }

                                    transY = (p1 + p2) * 0.5f;
                                    tmp.moveTo(transX, transY);

                                    maxW = Math.max(maxW, spacer.positionX);
                                    R = Math.max(R, startPt.x + spacer.positionX);

                                } else {

                                    R = Math.max(R, startPt.x + spacer.positionX);
                                }
                            }

                            startPt.y += sub.mHeight;
                            continue;
                        }

                        // The sub's base point lands on the start x plus its base and x offset.
                        // Collapsible subs move up by half the shape height. Example: start y 200,
                        // height 50 and spacing 15 put the next sub at 265.
                        transX = startPt.x + sub.mBaseX + sub.getXOffset();
                        transY = startPt.y + sub.mBaseY;
                        if (sub.mShape.isCollapsible()) {
                            transY -= sub.mShape.getHeight() * 0.5f;
                        }

                        startPt.y += sub.mHeight;
                        if (lastSub != sub) {
                            startPt.y += mVerticalSpace;
                        }

                        R = Math.max(R, startPt.x + sub.mWidth + sub.getXOffset());

                        sub.moveTo(transX, transY);
                        prevSub = sub;
                    }

                    // The vertical bound grows by the column rectangle's height plus one spacing,
                    // not by the y accumulated in the loop.
                    if (dir == LayoutDirection.ldRightUp) {
                        T = Math.min(T, mOutline.top - mVerticalSpace - subLayoutRect.height());
                    } else {
                        B = Math.max(B, mOutline.bottom + mVerticalSpace + subLayoutRect.height());
                    }
                    break;
                }

                // Mirror of the right case: each sub's right edge, minus its x offset, sits on the
                // start x, and only the left bound grows.
                case ldLeftUp:
                case ldLeftDown: {
                    RectF subLayoutRect = subLayoutRect(LayoutDirection.ldLeft, items);
                    float maxW = subLayoutRect.width();
                    PointF startPt = new PointF();
                    if (dir == LayoutDirection.ldLeftUp) {
                        startPt.y = mOutline.top - mVerticalSpace - subLayoutRect.height();
                    } else {
                        startPt.y = mOutline.bottom + mVerticalSpace;
                    }
                    startPt.x = getStartX(dir);

                    for (int i = 0; i < items.size(); i++) {
                        ShapeLayout sub = items.get(i);
                        float transX;
                        float transY;
                        // The start x does not change inside the loop; this copy is what the left
                        // bound uses.
                        float originX = startPt.x;


                        if (sub.isLayoutSpacer()) {
                            LayoutSpacer spacer = (LayoutSpacer) sub;
                            transX = startPt.x - (spacer.mWidth - spacer.mBaseX);
                            transY = startPt.y + spacer.mBaseY;
                            spacer.mAimPos.setXValue(transX);
                            spacer.mAimPos.setYValue(transY);

                            if (spacer.nextSpacer == null) {

                                ShapeMetrics spalce = spacer.prevSpacer;
                                ShapeLayout tmp = spacer.parentLayout;

                                if (tmp != null) {

                                    transX = startPt.x - spacer.positionX + tmp.mBaseX;
                                    float p1 = spalce.mAimPos.getYValue() + (spalce.mHeight - spalce.mBaseY);
                                    float p2 = spacer.mAimPos.getYValue() - spacer.mBaseY;

                                    if (prevSub != null && prevSub != lastSub) {
                                        p2 -= mVerticalSpace;
                                    }

                                    transY = (p1 + p2) * 0.5f;
                                    tmp.moveTo(transX, transY);

                                    maxW = Math.max(spacer.positionX, maxW);
                                    L = Math.min(L, startPt.x - spacer.positionX);
                                } else {
                                    L = Math.min(L, startPt.x - spacer.positionX);
                                }
                            }
                            startPt.y += sub.mHeight;
                            continue;
                        }

                        transX = startPt.x - (sub.mWidth - sub.mBaseX) - sub.getXOffset();
                        transY = startPt.y + sub.mBaseY;
                        if (sub.mShape.isCollapsible()) {
                            transY -= sub.mShape.getHeight() * 0.5f;
                        }

                        startPt.y += sub.mHeight;
                        if (sub != lastSub) {
                            startPt.y += mVerticalSpace;
                        }

                        L = Math.min(L, originX - sub.mWidth - sub.getXOffset());
                        sub.moveTo(transX, transY);
                        prevSub = sub;
                    }

                    if (dir == LayoutDirection.ldLeftUp) {
                        T = Math.min(T, mOutline.top - mVerticalSpace - subLayoutRect.height());
                    } else {
                        B = Math.max(B, mOutline.bottom + mVerticalSpace + subLayoutRect.height());
                    }
                    break;
                }
            }
        }

        // mBaseY is the distance from the box top to the aim y, plus half the shape height when
        // collapsible. Example: aim (100,100) and a box from (40,60) to (300,260) give base x 60,
        // base y 40, width 260 and height 200.
        if (mShape.isCollapsible()) {
            mBaseY = mAimPos.getYValue() + (mShape.getHeight() * 0.5f) - T;
        } else {
            mBaseY = mAimPos.getYValue() - T;
        }
        mBaseX = mAimPos.getXValue() - L;
        mWidth = R - L;
        mHeight = B - T;
    }
}
