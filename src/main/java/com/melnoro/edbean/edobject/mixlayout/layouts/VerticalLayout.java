/*
 * Positions helper shapes around a mind-map layout whose children are stacked vertically, by
 * overriding ShapeLayout hooks for callouts, link summaries, boundary spacers and child x offsets.
 * mergeSubBoundarys wraps the run of child layouts covered by a boundary between a start and an
 * end spacer, sized from the run's total height and widest extent. updateCalloutPosition clamps a
 * callout against this layout's outline, then hands it to adjustCallout, which steps it vertically
 * past each child outline it still overlaps. updateLinkSummaryPosition places a summary beside,
 * above or below this layout and grows mWidth, mHeight, mBaseX and mBaseY to enclose it.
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
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class VerticalLayout extends ShapeLayout {
    public VerticalLayout(LayoutMode layoutMode) {
        super(layoutMode);
    }

    /**
     * Returns at once unless the callout touches this layout. Otherwise it finds the first layout
     * in the set whose outline overlaps the callout, moves the callout past it, removes it from
     * the caller's set and recurses. Each layout can be stepped over at most once, and the
     * recursion ends when nothing overlaps or the set is empty. Example (down): an overlapping
     * outline with bottom 200, a callout mBaseY of 10 and spacing 5 give y = 215, so the callout's
     * top edge sits at 205.
     */
    public void adjustCallout(Set<ShapeLayout> layouts, ShapeLayout callout, boolean down) {
        ShapeLayout shapeLayout = null;
        if (!intersects(callout)) {
            return;
        }
        RectF rcF = callout.layoutFrame();
        for (ShapeLayout layout : layouts) {
            if (!RectF.intersects(rcF, layout.mOutline)) {
                continue;
            }
            shapeLayout = layout;
            float moveX = callout.mAimPos.getXValue();
            float moveY = callout.mAimPos.getYValue();
            if (down) {
                // The anchor y is chosen so the callout's top edge (y - mBaseY) lands one spacing
                // below the overlapping outline.
                moveY = layout.mOutline.bottom + callout.mBaseY + mManager.getSpacing();
            } else {
                // Here the callout's bottom edge (y + mHeight - mBaseY) lands one spacing above
                // the overlapping outline's top.
                moveY = layout.mOutline.top - mManager.getSpacing() - (callout.mHeight - callout.mBaseY);
            }
            callout.moveTo(moveX, moveY);
            break;
        }
        if (shapeLayout == null) {
            return;
        }
        // Removing the layout already passed keeps the recursion from matching it again.
        layouts.remove(shapeLayout);
        adjustCallout(layouts, callout, down);
    }

    /**
     * Centres state.bounds on desPt and creates a floating topic with those bounds. It fills
     * state.origin and state.pivot through calcConnectPoint, then creates a connector between
     * those two points, owned by mShape, and stores the computed path in state.item. The connect
     * points must be computed before the connector reads them. With no document it returns and
     * leaves state unchanged.
     */
    public void initAdsorbShape(PointF desPt, ShapeState state) {
        DiagramPage page = getLayoutManager().getDocument();
        if (page == null) {
            return;
        }
        float w = state.bounds.width();
        float h = state.bounds.height();
        // Half the width and height are subtracted so the centre lands on desPt; 100x40 bounds at
        // (300,200) get top-left (250,180).
        PointF temPt = new PointF(desPt.x - w * 0.5f, desPt.y - h * 0.5f);
        RectFUtils.moveTo(state.bounds, temPt);

        state.shape = mShape;
        RectF drawRc = state.bounds;
        Topic topic = page.createShape(ElementId.ID4_Floating, false).asListener();
        float tempX = drawRc.centerX() / 1;
        float tempY = drawRc.centerY() / 1;
        topic.moveTo(new PointF(tempX, tempY));

        topic.setWidth(drawRc.width() / 1);
        topic.setHeight(drawRc.height() / 1);
        topic.getShapeTextStyle().clearFlags(1);
        topic.setBounds(new RectF(drawRc.centerX() / 1, drawRc.centerY() / 1, drawRc.width() / 1, drawRc.height() / 1));
        topic.updateBounds(false);

        //绘图数据
        calcConnectPoint(topic, state.origin, state.pivot);

        // The connector takes mShape's alignment and id, so its path follows the owner shape's
        // orientation.
        MindMapConnector connector = page.createShape(ElementId.ID4_MMConnector, false).asPageShape();
        connector.setFlexoStyle(mShape.getShapeTextStyle().getAlignment());
        connector.updateMatrix();
        connector.setBeginPt(state.origin);
        connector.setEndPt(state.pivot);
        connector.setSuperId(mShape.getId());

        state.item = calcConnectPath(topic, connector, mShape.getShapeTextStyle().getAlignment());
    }

    /**
     * Returns a new list with the spacers inserted, or the input list itself when sub is null or
     * has no child topics.
     */
    @Override
    public List<ShapeLayout> mergeSubBoundarys(LayoutDirection layoutDirection, List<ShapeLayout> inLayout, BoundaryShape sub, ShapeLayout childLayout) {
        if (sub == null) {
            return inLayout;
        }
        List<ShapeLayout> layoutList = new ArrayList<>(inLayout);
        Vector<Topic> childs = sub.getChildTopics();
        if (childs == null || childs.isEmpty()) {
            return inLayout;
        }

        int stPos = findLayoutSpaceStartPos(layoutList, childs.firstElement());
        int edPos = findLayoutSpaceEndPos(layoutList, childs.lastElement());
        // Child topics may appear in the list in reverse order; the swap keeps stPos before edPos
        // so the loop covers the whole run.
        if (calcIndex(layoutList, childs.firstElement()) > calcIndex(layoutList, childs.lastElement())) {
            stPos = findLayoutSpaceStartPos(layoutList, childs.lastElement());
            edPos = findLayoutSpaceEndPos(layoutList, childs.firstElement());
        }
        Vector<ShapeLayout> children = new Vector<>();
        float allHeight = 0;
        float maxWidth = 0;
        // Spacers add only their own height, while real layouts add their height plus
        // mVerticalSpace and are collected as the spacers' children.
        for (int i = stPos; i < edPos; i++) {
            ShapeLayout layout = layoutList.get(i);
            if (layout.isLayoutSpacer()) {
                allHeight += layout.mHeight;
            } else {
                allHeight += (layout.mHeight + mVerticalSpace);
                children.add(layout);
            }
            maxWidth = Math.max(layout.mWidth + layout.getXOffset(), maxWidth);
        }
        // Drops the gap after the last layout; heights 30 and 50 with space 10 give 30+10+50+10-10
        // = 90.
        allHeight -= mVerticalSpace;

        RectF startSpacerRc = new RectF();
        RectF endSpacerRc = new RectF();
        // minOffset is the boundary's gap and sets the spacers' minimum height and extra width
        // below.
        float minOffset = sub.getGapOffset(false);
        // With a parent layout, each spacer spans a constant, the run's width, the gap and the
        // parent's width. Its height is the part of the parent left above or below the run when
        // the run is centred on mBaseY.
        if (childLayout != null) {
            if (sub.getShapeType() == ElementId.ID4_Boundary) {
                float tokenSpace = maxWidth + minOffset;
                RectFUtils.setWidth(startSpacerRc, LayoutConstants.MAX_HEIGHT + tokenSpace + childLayout.mWidth);
                RectFUtils.setWidth(endSpacerRc, tokenSpace + LayoutConstants.MAX_HEIGHT + childLayout.mWidth);
                // Parent mHeight 200 with mBaseY 100 and allHeight 90 give topSpace 55 and
                // bottomSpace 55.
                float topSpace = childLayout.mBaseY - allHeight * 0.5f;
                float bottomSpace = childLayout.mHeight - childLayout.mBaseY - allHeight * 0.5f;
                // Boundary spacers are at least minOffset tall; the other branch only clamps at
                // zero.
                topSpace = Math.max(topSpace, minOffset);
                bottomSpace = Math.max(bottomSpace, minOffset);
                RectFUtils.setHeight(startSpacerRc, topSpace);
                RectFUtils.setHeight(endSpacerRc, bottomSpace);
            } else {
                float tokenSpace = maxWidth + minOffset;
                RectFUtils.setWidth(startSpacerRc, LayoutConstants.MIN_WIDTH + tokenSpace + childLayout.mWidth);
                RectFUtils.setWidth(endSpacerRc, tokenSpace + LayoutConstants.MIN_WIDTH + childLayout.mWidth);
                float topSpace = childLayout.mBaseY - allHeight * 0.5f;
                float bottomSpace = childLayout.mHeight - childLayout.mBaseY - allHeight * 0.5f;
                topSpace = Math.max(topSpace, 0);
                bottomSpace = Math.max(bottomSpace, 0);
                RectFUtils.setHeight(startSpacerRc, topSpace);
                RectFUtils.setHeight(endSpacerRc, bottomSpace);
            }
        } else {
            // Without a parent layout, the spacers only frame the run: width maxWidth + minOffset
            // and height minOffset or zero.
            if (sub.getShapeType() == ElementId.ID4_Boundary) {
                RectFUtils.setWidth(startSpacerRc, maxWidth + minOffset);
                RectFUtils.setWidth(endSpacerRc, maxWidth + minOffset);
                RectFUtils.setHeight(startSpacerRc, minOffset);
                RectFUtils.setHeight(endSpacerRc, minOffset);
            } else {
                RectFUtils.setWidth(startSpacerRc, maxWidth + minOffset);
                RectFUtils.setWidth(endSpacerRc, maxWidth + minOffset);
                RectFUtils.setHeight(startSpacerRc, 0);
                RectFUtils.setHeight(endSpacerRc, 0);
            }
        }

        // Wrap the boundary's children between a start and an end spacer
        LayoutSpacer endSpacer = getLayoutManager().createSpacer(endSpacerRc);
        // A spacer at least minOffset tall gets its baseline half a gap below its top; the start
        // spacer below gets its baseline half a gap above its bottom.
        if (endSpacer.mHeight >= minOffset) {
            endSpacer.mBaseY = minOffset * 0.5f;
        }
        endSpacer.parentLayout = childLayout;
        endSpacer.shape = sub;
        endSpacer.children = children;
        endSpacer.positionX = endSpacer.mWidth;

        // The end spacer goes in first because edPos is not before stPos, so stPos stays valid for
        // the second insert. It is appended when edPos is at or past the end.
        if (layoutList.size() <= edPos) {
            layoutList.add(endSpacer);
        } else {
            layoutList.add(edPos, endSpacer);
        }

        LayoutSpacer startSpacer = getLayoutManager().createSpacer(startSpacerRc);
        if (startSpacer.mHeight >= minOffset) {
            startSpacer.mBaseY = startSpacerRc.height() - (minOffset * 0.5f);
        }
        layoutList.add(stPos, startSpacer);

        // The two spacers are linked both ways so either can reach its partner.
        startSpacer.nextSpacer = endSpacer;
        endSpacer.prevSpacer = startSpacer;

        return layoutList;
    }

    @Override
    public void updateCalloutPosition(ShapeLayout calloutLayout) {
        float x = calloutLayout.mAimPos.getXValue();
        float y = calloutLayout.mAimPos.getYValue();
        // For left directions, the callout's right edge is kept at least one spacing inside the
        // outline's right. For right directions, its left edge is kept inside the outline's left.
        // Other directions skip this. Example: right 500, spacing 10, width 80 and mBaseX 20 give
        // rightSpace 60, so x is capped at 430.
        switch (mLayoutDirection) {
            case ldLeft:
            case ldLeftUp:
            case ldLeftDown: {
                float rightBorder = mOutline.right - mManager.getSpacing();
                float rightSpace = calloutLayout.mWidth - calloutLayout.mBaseX;
                if (x + rightSpace > rightBorder) {
                    x = rightBorder - rightSpace;
                    calloutLayout.moveTo(x, y);
                }
                break;
            }
            case ldRight:
            case ldRightUp:
            case ldRightDown: {
                float leftBorder = mOutline.left + mManager.getSpacing();
                float leftSpace = calloutLayout.mBaseX;
                if (x - leftSpace < leftBorder) {
                    x = leftBorder + leftSpace;
                    calloutLayout.moveTo(x, y);
                }
                break;
            }
        }

        RectF rcF = calloutLayout.layoutFrame();
        // If the callout still overlaps, it is pushed fully below the outline when its anchor is
        // lower than this layout's, and fully above otherwise.
        if (RectF.intersects(rcF, mOutline)) {
            if (y > mAimPos.getYValue()) {
                calloutLayout.moveTo(x, mOutline.bottom + calloutLayout.mBaseY + mManager.getSpacing());
            } else {
                calloutLayout.moveTo(x, mOutline.top - (calloutLayout.mHeight - calloutLayout.mBaseY) - mManager.getSpacing());
            }
        }

        // The direction is read after the moves above, and adjustCallout then checks the callout
        // against every child layout.
        boolean isDown = mAimPos.getYValue() < calloutLayout.mAimPos.getYValue();
        Set<ShapeLayout> layouts = new HashSet<>();
        getAllChildLayouts(layouts);
        adjustCallout(layouts, calloutLayout, isDown);
    }

    @Override
    public void updateLinkSummaryPosition(ShapeLayout summaryLayout, BoundaryShape subBoundary) {
        // Nothing moves if either argument is null.
        if (summaryLayout == null || subBoundary == null) {
            return;
        }
        LayoutDirection layoutDirection = summaryLayout.getLayoutDirection();
        // The gap is a type-dependent constant plus the boundary's own gap offset.
        float space = subBoundary.getShapeType() == ElementId.ID4_Boundary ? LayoutConstants.MAX_HEIGHT : LayoutConstants.MIN_WIDTH;
        space += subBoundary.getGapOffset(false);
        switch (layoutDirection) {
            case ldLeft:
            case ldLeftUp:
            case ldLeftDown: {
                // Puts the summary's right edge one gap left of this layout's left edge (anchor x
                // - mBaseX). Example: anchor x 100, mBaseX 40, space 30 and a summary of width 50
                // with mBaseX 10 give posX -10, so its right edge is at 30.
                float posX = mAimPos.getXValue() - mBaseX - space - (summaryLayout.mWidth - summaryLayout.mBaseX);
                // Vertically the summary's anchor sits at this layout's centre.
                float posY = mAimPos.getYValue() - mBaseY + mHeight * 0.5f;
                summaryLayout.moveTo(posX, posY);

                mWidth += summaryLayout.mWidth + space;
                // These are the higher top edge and lower bottom edge of the two shapes, so the
                // height becomes their combined span.
                float minHeight = Math.min(summaryLayout.mAimPos.getYValue() - summaryLayout.mBaseY, mAimPos.getYValue() - mBaseY);
                float maxHeight = Math.max(summaryLayout.mAimPos.getYValue() + (summaryLayout.mHeight - summaryLayout.mBaseY), mAimPos.getYValue() + (mHeight - mBaseY));
                mHeight = Math.max(mHeight, maxHeight - minHeight);
                // Growth on the left lies before the anchor, so mBaseX shifts by the added width.
                mBaseX += space + summaryLayout.mWidth;
                mBaseY = Math.max(mBaseY, mAimPos.getYValue() - minHeight);
                break;
            }
            case ldRight:
            case ldRightUp:
            case ldRightDown:
            // Growth on the right lies after the anchor, so mBaseX stays unchanged here.
            case ldLeftAndRight: {
                float posX = mAimPos.getXValue() + (mWidth - mBaseX) + space + summaryLayout.mBaseX;
                float posY = mAimPos.getYValue() - mBaseY + mHeight * 0.5f;
                summaryLayout.moveTo(posX, posY);

                mWidth += space + summaryLayout.mWidth;
                float minHeight = Math.min(summaryLayout.mAimPos.getYValue() - summaryLayout.mBaseY, mAimPos.getYValue() - mBaseY);
                float maxHeight = Math.max(summaryLayout.mAimPos.getYValue() + (summaryLayout.mHeight - summaryLayout.mBaseY), mAimPos.getYValue() + (mHeight - mBaseY));
                mHeight = Math.max(mHeight, maxHeight - minHeight);
                mBaseY = Math.max(mBaseY, mAimPos.getYValue() - minHeight);
                break;
            }
            case ldUp: {
                float posX = mAimPos.getXValue() - mBaseX + mWidth * 0.5f;
                // The summary's bottom edge sits one gap above this layout's top, centred
                // horizontally.
                float posY = mAimPos.getYValue() - mBaseY - space - (summaryLayout.mHeight - summaryLayout.mBaseY);
                summaryLayout.moveTo(posX, posY);

                float minWidth = Math.min(summaryLayout.mAimPos.getXValue() - summaryLayout.mBaseX, mAimPos.getXValue() - mBaseX);
                float maxWidth = Math.max(summaryLayout.mAimPos.getXValue() + (summaryLayout.mWidth - summaryLayout.mBaseX), mAimPos.getXValue() + (mWidth - mBaseX));
                mWidth = Math.max(mWidth, maxWidth - minWidth);
                mHeight += summaryLayout.mHeight + space;
                mBaseX = Math.max(mBaseX, mAimPos.getXValue() - minWidth);
                // The added band is above the anchor, so mBaseY grows with it.
                mBaseY += space + summaryLayout.mHeight;
                break;
            }
            case ldDown: {
                float posX = mAimPos.getXValue() - mBaseX + mWidth * 0.5f;
                // The summary's top edge sits one gap below this layout's bottom; mBaseY is
                // unchanged because the band is after the anchor.
                float posY = mAimPos.getYValue() + (mHeight - mBaseY) + space + summaryLayout.mBaseY;
                summaryLayout.moveTo(posX, posY);

                float minWidth = Math.min(summaryLayout.mAimPos.getXValue() - summaryLayout.mBaseX, mAimPos.getXValue() - mBaseX);
                float maxWidth = Math.max(summaryLayout.mAimPos.getXValue() + (summaryLayout.mWidth - summaryLayout.mBaseX), mAimPos.getXValue() + (mWidth - mBaseX));
                mWidth = Math.max(mWidth, maxWidth - minWidth);
                mHeight += space + summaryLayout.mHeight;
                mBaseX = Math.max(mBaseX, mAimPos.getXValue() - minWidth);
                break;
            }
        }
    }

    /**
     * The first pass stores each layout's side offset and keeps the largest. The second pass
     * replaces each offset with the largest minus its own, so the layout with the largest offset
     * gets 0. Offsets 10 and 25 become 15 and 0. Directions other than left or right leave the
     * offsets unchanged.
     */
    @Override
    public void updateSubLayoutOffset(LayoutDirection layoutDirection, List<ShapeLayout> subLayouts) {
        float newOutlineWidth = 0;
        switch (layoutDirection) {
            case ldLeft:
            case ldLeftUp:
            case ldLeftDown: {
                for (int i = 0; i < subLayouts.size(); i++) {
                    ShapeLayout layout = subLayouts.get(i);
                    layout.setXOffset(layout.layoutOffset(LayoutDirection.ldLeft));
                    newOutlineWidth = Math.max(layout.getXOffset(), newOutlineWidth);
                }
                for (int i = 0; i < subLayouts.size(); i++) {
                    ShapeLayout layout = subLayouts.get(i);
                    layout.setXOffset(newOutlineWidth - layout.getXOffset());
                }
                break;
            }
            case ldRight:
            case ldRightUp:
            case ldRightDown: {
                for (int i = 0; i < subLayouts.size(); i++) {
                    ShapeLayout layout = subLayouts.get(i);
                    layout.setXOffset(layout.layoutOffset(LayoutDirection.ldRight));
                    newOutlineWidth = Math.max(layout.getXOffset(), newOutlineWidth);
                }
                for (int i = 0; i < subLayouts.size(); i++) {
                    ShapeLayout layout = subLayouts.get(i);
                    layout.setXOffset(newOutlineWidth - layout.getXOffset());
                }
                break;
            }
        }
    }
}
