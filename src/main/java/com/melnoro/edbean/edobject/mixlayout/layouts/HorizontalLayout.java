/*
 * Places callouts, summaries, boundary spacers and child vertical offsets for a layout whose
 * children run horizontally. Every box is described by an anchor point mAimPos plus mBaseX/mBaseY,
 * so it spans from anchor minus base to anchor plus (size minus base). updateCalloutPosition
 * clamps a callout, pushes it off this outline, then passes a fresh set of child layouts to
 * adjustCallout, which shifts it sideways past each overlapping child in turn. mergeSubBoundarys
 * wraps a boundary's run of layouts in two linked spacers, updateLinkSummaryPosition grows this
 * box to take in a summary, and initAdsorbShape builds the preview topic and connector for a drag.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.icons.RectFUtils;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeState;
import app.format.types.ElementId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class HorizontalLayout extends ShapeLayout {


    public HorizontalLayout(LayoutMode mType) {
        super(mType);
    }

    /**
     * Recursive: it stops when intersects(callout) is false or when no shape in the set overlaps
     * the callout frame. On the first overlap it moves the callout just past that shape, to the
     * right when l is true and to the left otherwise. It then removes that shape from the caller's
     * set and tries again, so each shape is tested at most once. Example for l true: shape right
     * edge 100, callout mBaseX 20, spacing 10 gives posX 130, which leaves the callout's left edge
     * at 110.
     */
    public void adjustCallout(Set<ShapeLayout> layout, ShapeLayout callout, boolean l) {
        if (!intersects(callout)) {
            return;
        }

        RectF rcLayout = callout.layoutFrame();

        ShapeLayout interset = null;
        Iterator<ShapeLayout> iterator = layout.iterator();
        while (iterator.hasNext()) {
            ShapeLayout shape = iterator.next();
            if (RectF.intersects(rcLayout, shape.mOutline)) {
                float posX = callout.mAimPos.getXValue();
                float posY = callout.mAimPos.getYValue();

                if (l) {
                    posX = shape.mOutline.right + callout.mBaseX + mManager.getSpacing();
                } else {
                    // subX is the callout's extent right of its anchor, so its right edge ends one
                    // spacing short of the shape's left edge.
                    float subX = callout.mWidth - callout.mBaseX;
                    posX = shape.mOutline.left - mManager.getSpacing() - subX;
                }

                callout.moveTo(posX, posY);

                interset = shape;
                break;
            }
        }

        if (interset != null) {
            layout.remove(interset);
            adjustCallout(layout, callout, l);
        }
    }

    /**
     * Does nothing without a document. Otherwise it centres shapeState's bounds on position and
     * sizes a floating topic to match. It then runs calcConnectPoint with the state's origin and
     * pivot, which the connector's begin and end points are read from next. The path from
     * calcConnectPath is stored in shapeState.item.
     */
    public void initAdsorbShape(PointF position, ShapeState shapeState) {
        DiagramPage diagramPage = getLayoutManager().getDocument();
        if (diagramPage == null) {
            return;
        }

        // Half extents. Bounds of 80x40 at position (200,100) move the top-left corner to
        // (160,80), which centres the shape on the point.
        float x = shapeState.getBounds().width() * 0.5f;
        float y = shapeState.getBounds().height() * 0.5f;
        RectFUtils.moveTo(shapeState.getBounds(), new PointF(position.x - x, position.y - y));

        shapeState.setShape(mShape);

        RectF bound = shapeState.getBounds();

        // floating node
        Topic topic = diagramPage.findNodeOfTypeAndZ(ElementId.ID4_Floating, false).asListener();
        topic.moveTo(new PointF(bound.centerX() / 1.0f, bound.centerY() / 1.0f));

        topic.setWidth(bound.width() / 1.0f);
        topic.setHeight(bound.height() / 1.0f);

        topic.getShapeTextStyle().clearFlags(1);
        // The four values passed are the centre x, centre y, width and height of bound.
        topic.setBounds(new RectF(bound.centerX() / 1.0f, bound.centerY() / 1.0f,
                bound.width() / 1.0f, bound.height() / 1.0f));

        topic.updateBounds(false);
        calcConnectPoint(topic, shapeState.getOrigin(), shapeState.getPivot());

        // connect node
        MindMapConnector connector = diagramPage.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, false).asPageShape();

        connector.setFlexoStyle(mShape.getShapeTextStyle().getAlignment());
        connector.updateMatrix();
        connector.setBeginPt(shapeState.origin);
        connector.setEndPt(shapeState.pivot);
        connector.setSuperId(mShape.getId());

        shapeState.item = calcConnectPath(topic, connector, mShape.getShapeTextStyle().getAlignment());
    }

    /**
     * Returns layouts itself when there is no boundary or the boundary has no child topics.
     * Otherwise it returns a copy with a start spacer inserted before, and an end spacer after,
     * the run of layouts between the boundary's first and last child. The input list is not
     * modified.
     */
    @Override
    public List<ShapeLayout> mergeSubBoundarys(LayoutDirection how, List<ShapeLayout> layouts, BoundaryShape boundary, ShapeLayout base) {
        if (boundary == null) {
            return layouts;
        }

        List<ShapeLayout> out = new ArrayList<>(layouts);
        Vector<Topic> children = boundary.getChildTopics();
        if (children == null || children.isEmpty()) {
            return layouts;
        }

        int start = findLayoutSpaceStartPos(out, children.firstElement());
        int end = findLayoutSpaceEndPos(out, children.lastElement());
        // If the first child sits later in the list than the last one, the ends are swapped so
        // that start comes from the earlier child.
        if (calcIndex(out, children.firstElement()) > calcIndex(out, children.lastElement())) {
            start = findLayoutSpaceStartPos(out, children.lastElement());
            end = findLayoutSpaceEndPos(out, children.firstElement());
        }

        Vector<ShapeLayout> list = new Vector<>();
        float width = 0;
        float minY = 0;
        // Sums the widths in [start,end), with one mHorizontalSpace after each non-spacer, and
        // takes away the trailing gap afterwards. Widths 50 and 70 with spacing 10 give
        // 50+10+70+10-10 = 130. minY keeps the largest height plus Y offset. The non-spacer nodes
        // become the end spacer's children.
        for (int c = start; c < end; ++c) {
            ShapeLayout node = out.get(c);
            if (node.isLayoutSpacer()) {
                width += node.mWidth;
            } else {
                width += node.mWidth + mHorizontalSpace;
                list.add(node);
            }

            minY = Math.max(node.mHeight + node.getYOffset(), minY);
        }
        width -= mHorizontalSpace;

        RectF top = new RectF();
        RectF bottom = new RectF();

        // The gap offset serves both as extra spacer height and as the minimum spacer width.
        float capMaxWidth = boundary.getGapOffset(false);
        // With a base, each spacer's height adds a constant (MAX_HEIGHT for ID4_Boundary,
        // MIN_WIDTH otherwise) plus the base height. The top width is the room left of the base
        // anchor beyond half the run; the bottom width is the room to its right. For example,
        // mBaseX 100 and run width 130 give 100-65 = 35. Boundaries keep at least capMaxWidth,
        // other shapes at least 0.
        if (base != null) {
            if (boundary.getShapeType() == ElementId.ID4_Boundary) {
                float fHeight = capMaxWidth + minY;
                RectFUtils.setHeight(top, fHeight + LayoutConstants.MAX_HEIGHT + base.mHeight);
                RectFUtils.setWidth(top, Math.max(base.mBaseX - width * 0.5f, capMaxWidth));

                RectFUtils.setHeight(bottom, fHeight + LayoutConstants.MAX_HEIGHT + base.mHeight);
                RectFUtils.setWidth(bottom, Math.max((base.mWidth - base.mBaseX) - width * 0.5f, capMaxWidth));
            } else {
                float fHeight = capMaxWidth + minY;
                RectFUtils.setHeight(top, fHeight + LayoutConstants.MIN_WIDTH + base.mHeight);
                RectFUtils.setWidth(top, Math.max(base.mBaseX - width * 0.5f, 0));

                RectFUtils.setHeight(bottom, fHeight + LayoutConstants.MIN_WIDTH + base.mHeight);
                RectFUtils.setWidth(bottom, Math.max((base.mWidth - base.mBaseX) - width * 0.5f, 0));
            }

        } else {
            // Without a base both branches give the same result: spacers capMaxWidth wide and
            // capMaxWidth+minY tall.
            if (boundary.getShapeType() == ElementId.ID4_Boundary) {
                float fHeight = capMaxWidth + minY;
                RectFUtils.setHeight(top, fHeight);

                RectFUtils.setHeight(bottom, fHeight);
            } else {
                float fHeight = capMaxWidth + minY;
                RectFUtils.setHeight(top, fHeight);
                RectFUtils.setHeight(bottom, fHeight);
            }
            RectFUtils.setWidth(top, capMaxWidth);
            RectFUtils.setWidth(bottom, capMaxWidth);
        }

        LayoutSpacer endSpacer = getLayoutManager().createSpacer(bottom);

        // Puts the end spacer's anchor half a gap in from its left edge. The start spacer below
        // puts its anchor half a gap in from its right edge.
        if (endSpacer.mWidth >= capMaxWidth) {
            endSpacer.mBaseX = capMaxWidth * 0.5f;
        }
        endSpacer.parentLayout = base;
        endSpacer.shape = boundary;
        endSpacer.children = list;
        endSpacer.positionY = endSpacer.mHeight;


        // The end spacer goes in first, so that inserting the start spacer at start does not shift
        // the end index. An end at or beyond the list size means append.
        if (out.size() <= end) {
            out.add(endSpacer);
        } else {
            out.add(end, endSpacer);
        }

        LayoutSpacer startSpacer = getLayoutManager().createSpacer(top);
        if (startSpacer.mWidth >= capMaxWidth) {
            startSpacer.mBaseX = top.width() - capMaxWidth * 0.5f;
        }

        out.add(start, startSpacer);

        startSpacer.nextSpacer = endSpacer;
        endSpacer.prevSpacer = startSpacer;

        return out;
    }

    /**
     * After the directional clamp, a callout whose frame still overlaps this outline is moved to
     * the right side if its x is right of this anchor, or to the left side otherwise. For example,
     * outline right 300, callout mBaseX 15 and spacing 8 give x = 323. Side l is then taken from
     * the callout's current anchor, and every child layout is handed to adjustCallout.
     */
    @Override
    public void updateCalloutPosition(ShapeLayout callout) {
        float x = callout.mAimPos.getXValue();
        float y = callout.mAimPos.getYValue();

        boolean l = true;
        // ldUp caps y + cmy at mOutline.bottom minus one spacing. ldDown floors y - mBaseY at
        // mOutline.top plus one spacing. Other directions skip this clamp.
        switch (mLayoutDirection) {
            case ldUp: // up
            {
                float maxY = mOutline.bottom - mManager.getSpacing();

                // cmy is the callout's extent below its anchor. Example: bottom 500 and spacing 10
                // give maxY 490; height 40 with mBaseY 10 gives cmy 30, so y 470 hits 500 > 490
                // and becomes 460.
                float cmy = callout.mHeight - callout.mBaseY;
                if (y + cmy > maxY) {
                    y = maxY - cmy;
                    callout.moveTo(x, y);
                }
                break;
            }
            case ldDown: // down
            {
                float minY = mOutline.top + mManager.getSpacing();

                float cmy = callout.mBaseY;
                if (y - cmy < minY) {
                    y = minY + cmy;
                    callout.moveTo(x, y);
                }
                break;
            }
            default:
                break;
        }

        RectF rcLayout = callout.layoutFrame();
        if (RectF.intersects(rcLayout, mOutline)) {// collide with current shape
            x = x > mAimPos.getXValue()
                    ? mOutline.right + callout.mBaseX + mManager.getSpacing() // right
                    : mOutline.left - (callout.mWidth - callout.mBaseX) - mManager.getSpacing(); // left

            callout.moveTo(x, y);
        }

        l = callout.mAimPos.getXValue() > mAimPos.getXValue()
                ? true : false;

        // A new set is needed because adjustCallout removes entries from it.
        HashSet<ShapeLayout> nodes = new HashSet<>();
        getAllChildLayouts(nodes);
        adjustCallout(nodes, callout, l);
    }

    /**
     * Does nothing if either argument is null. Otherwise it places the summary fOffset beyond one
     * edge of this box, chosen by layout direction, and enlarges mWidth, mHeight and the base
     * offsets so the box encloses it. fOffset is the gap offset plus MAX_HEIGHT for ID4_Boundary,
     * or plus MIN_WIDTH for other shapes.
     */
    @Override
    public void updateLinkSummaryPosition(ShapeLayout summary, BoundaryShape boundary) {
        if (summary == null || boundary == null) {
            return;
        }

        float fOffset = (boundary.getShapeType() == ElementId.ID4_Boundary ? LayoutConstants.MAX_HEIGHT : LayoutConstants.MIN_WIDTH);
        fOffset = boundary.getGapOffset(false) + fOffset;

        switch (getLayoutDirection()) {
            case ldUp: {
                // The summary is centred horizontally on the box, with its bottom edge fOffset
                // above the box top. Width becomes the span of both, and mBaseY grows because the
                // new area lies above the anchor.
                summary.moveTo(mAimPos.getXValue() - mBaseX + mWidth * 0.5f,
                        mAimPos.getYValue() - mBaseY - fOffset - (summary.mHeight - summary.mBaseY));

                float minXPos = Math.min(summary.mAimPos.getXValue() - summary.mBaseX, mAimPos.getXValue() - mBaseX);
                float maxXPos = Math.max(summary.mAimPos.getXValue() + (summary.mWidth - summary.mBaseX),
                        mAimPos.getXValue() + (mWidth - mBaseX));

                mWidth = Math.max(mWidth, maxXPos - minXPos);
                mHeight += summary.mHeight + fOffset;

                mBaseX = Math.max(mBaseX, (mAimPos.getXValue() - minXPos));
                mBaseY += fOffset + summary.mHeight;
                break;
            }
            case ldDown: {
                // The summary's top edge sits fOffset below the box bottom. mBaseY is unchanged
                // because the growth lies below the anchor.
                summary.moveTo(mAimPos.getXValue() - mBaseX + mWidth * 0.5f,
                        mAimPos.getYValue() + (mHeight - mBaseY) + fOffset + summary.mBaseY);

                float minXPos = Math.min(summary.mAimPos.getXValue() - summary.mBaseX, mAimPos.getXValue() - mBaseX);
                float maxXPos = Math.max(summary.mAimPos.getXValue() + (summary.mWidth - summary.mBaseX),
                        mAimPos.getXValue() + (mWidth - mBaseX));

                mWidth = Math.max(mWidth, maxXPos - minXPos);
                mHeight += fOffset + summary.mHeight;

                mBaseX = Math.max(mBaseX, (mAimPos.getXValue() - minXPos));

                break;
            }
            // ldUpAndDown is handled like ldRight. Example: anchor x 100, mWidth 200, mBaseX 50,
            // fOffset 20 and summary mBaseX 10 give x 280, so the summary's left edge (270) is 20
            // past the box's right edge (250).
            case ldUpAndDown:
            case ldRight: {
                summary.moveTo(mAimPos.getXValue() + mWidth - mBaseX + fOffset + summary.mBaseX,
                        mAimPos.getYValue() - mBaseY + mHeight * 0.5f);

                float minYPos = Math.min(summary.mAimPos.getYValue() - summary.mBaseY, mAimPos.getYValue() - mBaseY);
                float maxYPos = Math.max(summary.mAimPos.getYValue() + summary.mHeight - summary.mBaseY,
                        mAimPos.getYValue() + mHeight - mBaseY);

                mWidth += fOffset + summary.mWidth;

                mHeight = maxYPos - minYPos;
                mBaseY = Math.max(mBaseY, (mAimPos.getYValue() - minYPos));
                break;
            }
            case ldLeft: {
                summary.moveTo(mAimPos.getXValue() - mBaseX - fOffset - (summary.mWidth - summary.mBaseX),
                        mAimPos.getYValue() - mBaseY + mHeight * 0.5f);

                float minYPos = Math.min(summary.mAimPos.getYValue() - summary.mBaseY, mAimPos.getYValue() - mBaseY);
                float maxYPos = Math.max(summary.mAimPos.getYValue() + summary.mHeight - summary.mBaseY,
                        mAimPos.getYValue() + mHeight - mBaseY);

                mWidth += fOffset + summary.mWidth;
                mHeight = maxYPos - minYPos;
                mBaseY = Math.max(mBaseY, (mAimPos.getYValue() - minYPos));

                // The area is added left of the anchor, so mBaseX grows by the same amount as
                // mWidth.
                mBaseX += fOffset + summary.mWidth;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only ldUp and ldDown change anything. Each layout first takes layoutOffset for that
     * direction; then each offset becomes the maximum minus its own, so the largest becomes 0.
     * Offsets 5, 12 and 8 become 7, 0 and 4. maxY starts at 0, so all-negative offsets are
     * measured from 0. An empty list does nothing.
     */
    @Override
    public void updateSubLayoutOffset(LayoutDirection how, List<ShapeLayout> layouts) {

        float maxY = 0;

        int c = 0;

        switch (how) {
            case ldUp: {
                for (c = 0; c < layouts.size(); ++c) {
                    ShapeLayout layout = layouts.get(c);
                    layout.setYOffset(layout.layoutOffset(LayoutDirection.ldUp));

                    maxY = Math.max(layout.getYOffset(), maxY);
                }

                for (c = 0; c < layouts.size(); ++c) {
                    ShapeLayout layout = layouts.get(c);
                    layout.setYOffset(maxY - layout.getYOffset());
                }
                break;
            }
            case ldDown: {
                for (c = 0; c < layouts.size(); ++c) {
                    ShapeLayout layout = layouts.get(c);
                    layout.setYOffset(layout.layoutOffset(LayoutDirection.ldDown));

                    maxY = Math.max(layout.getYOffset(), maxY);
                }

                for (c = 0; c < layouts.size(); ++c) {
                    ShapeLayout layout = layouts.get(c);
                    layout.setYOffset(maxY - layout.getYOffset());
                }
                break;
            }
            default:
                break;
        }
    }

}
