/*
 * Lays out a topic's children along a horizontal timeline running left or right of the topic,
 * depending on whether the mode is OLyt_TimeLeft or OLyt_TimeRight. splitSubShapes first assigns
 * each child a tree, top or bottom sub-layout, alternating scope heads above and below the line.
 * mergeSubBoundarys wraps the children of a boundary in a pair of linked spacers.
 * updateSubLayoutPosition then walks the child layouts outward from the outline, placing shapes
 * and spacers and growing this layout's width, height and base point. The remaining overrides
 * supply connector geometry and the drop targets used while a shape is dragged.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.format.types.ElementId;
import app.geometry.PathData;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Topic;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeLayout.LayoutDirection;
import j.h.c.h.layout.ShapeState;
import j.h.c.h.layout.LayoutCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HorizontalTimeLayout extends HorizontalLayout {

    /**
     * One shared set for every instance, returned as-is by supportLayoutCategory; splitSubShapes
     * only rewrites a head's layout when its category is in this set.
     */
    private static Set<LayoutCategory> s_layoutCategories = new HashSet<>(Arrays.asList(new LayoutCategory[]{LayoutCategory.elcTree, LayoutCategory.elcOrganization}));

    public HorizontalTimeLayout(LayoutMode mode) {
        super(mode);
    }

    /**
     * Builds the rectangle in which a dragged shape may snap to this layout. With no items, the
     * outline is padded by the spacings, plus 20 more on the timeline side and 16 above and below.
     * Otherwise the rectangle is derived from the aim position and base point, widened by one
     * horizontal space on the timeline side. The result is then unioned with the parent class's
     * rectangle.
     */
    @Override
    public RectF adsorbArray(RectF currentRect) {
        RectF adorbinRect = new RectF();
        // An empty timeline has no child extent to measure, so the topic's own outline is used
        // instead of mWidth and mHeight.
        if (mItems.isEmpty()) {
            if (mType == LayoutMode.OLyt_TimeLeft) {
                adorbinRect.left = mOutline.left - mHorizontalSpace - 20;
                adorbinRect.right = mOutline.right + mHorizontalSpace;
            } else {
                adorbinRect.left = mOutline.left - mHorizontalSpace;
                adorbinRect.right = mOutline.right + mHorizontalSpace + 20;
            }
            adorbinRect.top = mOutline.top - mVerticalSpace - 16;
            adorbinRect.bottom = mOutline.bottom + mVerticalSpace + 16;
        } else {
            // mAimPos minus the base point gives the layout's left or top edge. For example, aim x
            // 300 with mBaseX 40 and mWidth 200 spans 260 to 460 before padding.
            if (mType == LayoutMode.OLyt_TimeLeft) {
                adorbinRect.left = mAimPos.getXValue() - mBaseX - super.mHorizontalSpace;
                adorbinRect.right = mAimPos.getXValue() + mWidth - mBaseX;
            } else {
                adorbinRect.left = mAimPos.getXValue() - mBaseX;
                adorbinRect.right = mAimPos.getXValue() + mWidth - mBaseX + mHorizontalSpace;
            }
            adorbinRect.top = mAimPos.getYValue() - mBaseY - mVerticalSpace;
            adorbinRect.bottom = mAimPos.getYValue() + mHeight - mBaseY + mVerticalSpace;
        }

        // The union keeps any area the parent layout also accepts, so this override only ever
        // enlarges the target.
        adorbinRect.union(super.adsorbArray(currentRect));
        return adorbinRect;
    }

    /**
     * Produces the connector between the topic that mShape returns for the child's id and the
     * child itself. When that topic is missing, or does not differ from the child per
     * differsFromSibling, the connector is a straight segment. Otherwise it is a detour that
     * leaves and re-enters on the same side, right for an odd count and left for an even one,
     * matching the edges chosen by calcConnectPoint.
     */
    @Override
    public PathData calcConnectPath(Topic childShape, MindMapConnector lineShape, int cpIndex) {
        Topic preShape = childShape;
        Topic shapeTree = this.mShape;
        PathData connectPath = new PathData();
        // Null input yields an empty path rather than an exception.
        if (childShape == null) {
            return connectPath;
        }
        connectPath.reset();

        PointF fromPt = lineShape.getBeginPt();
        PointF toPt = lineShape.getEndPt();

        // The endpoints were already set on lineShape, so only the route between them is decided
        // here.
        Topic nerborShape = shapeTree.getTopicAt(childShape.getId(), false);
        if (nerborShape == null) {
            connectPath.moveTo(fromPt);
            connectPath.lineTo(toPt);
            return connectPath;
        }

        if (childShape.differsFromSibling(nerborShape)) {
            // Walks the chain of topics returned by repeated getTopicAt calls, counting how many
            // consecutive pairs differ per differsFromSibling. Only the parity of this count is
            // used below.
            Topic child = shapeTree.getTopicAt(childShape.getId(), false);
            int num = 0;
            while (child != null) {
                if (preShape.differsFromSibling(child)) {
                    num++;
                }
                preShape = child;
                child = shapeTree.getTopicAt(child.getId(), false);
            }

            // Odd count: the detour is routed on the right, past whichever endpoint reaches
            // farther right.
            if (num % 2 != 0) {
                float midx = Math.abs(childShape.getPosition().getYValue() - nerborShape.getPosition().getYValue());
                // The bulge grows with the vertical distance between the two shapes. For example,
                // a 50-unit gap gives 10 + 50 * 0.6 = 40.
                midx = 10 + midx * 0.6f;
                RectF nerborRect = nerborShape.getLocalBounds(true);
                float widthOverlap = nerborShape.getBoundingBox(true, false).width();
                // The neck offset is the extra width of the bounding box over the local bounds,
                // plus a fifth of the local bounds' extra over the plain width. It pushes the
                // detour clear of anything hanging off the shape.
                float bneckoffset = widthOverlap - nerborRect.width() + (nerborRect.width() - nerborShape.getWidth()) * 0.2f;
                // Bottom and TopBottom layouts centre their content, so half the overhang of the
                // bounding box over the plain width is used instead.
                bneckoffset = (nerborShape.getLayout() == LayoutMode.OLyt_Bottom || nerborShape.getLayout() == LayoutMode.OLyt_TopBottom) ? 0.5f * (widthOverlap - nerborShape.getWidth()) : bneckoffset;
                bneckoffset *= 0.6f;
                float sx = fromPt.x + bneckoffset;
                RectF childRect = childShape.getLocalBounds(true);
                float widthOverlapchild = childShape.getBoundingBox(true, false).width();
                float eneckoffset = widthOverlapchild - childRect.width() + (childRect.width() - childShape.getWidth()) * 0.2f;
                eneckoffset = (childShape.getLayout() == LayoutMode.OLyt_Bottom || childShape.getLayout() == LayoutMode.OLyt_TopBottom) ? 0.5f * (widthOverlapchild - childShape.getWidth()) : eneckoffset;
                eneckoffset *= 0.6f;
                float ex = toPt.x + eneckoffset;
                // Taking the larger x keeps the vertical run outside both shapes.
                float tx = Math.max(sx, ex);
                // When the grandparent's layout uses elbow lines, the route is drawn as right
                // angles with 4-unit rounded corners instead of a curve.
                if (mShape.getSuperShape() != null && LayoutConstants.usesElbowLine(mShape.getSuperShape().getLayout())) {
                    connectPath.moveTo(fromPt);
                    connectPath.lineTo(new PointF(tx + 8, fromPt.y));
                    // The corners step 4 units down from fromPt.y and 4 units up to toPt.y, with
                    // the vertical run 12 units past tx.
                    connectPath.cubicTo(new PointF(tx + 10, fromPt.y), new PointF(tx + 12, fromPt.y + 2), new PointF(tx + 12, fromPt.y + 4));
                    connectPath.lineTo(new PointF(tx + 12, toPt.y - 4));
                    connectPath.cubicTo(new PointF(tx + 12, toPt.y - 2), new PointF(tx + 10, toPt.y), new PointF(tx + 8, toPt.y));
                    connectPath.lineTo(toPt);
                } else {
                    connectPath.moveTo(fromPt);
                    connectPath.lineTo(new PointF(tx, fromPt.y));
                    // Both control points sit midx past tx, so the curve bows outward and returns
                    // to tx at the child's height.
                    connectPath.cubicTo(new PointF(tx + midx, fromPt.y), new PointF(tx + midx, toPt.y), new PointF(tx, toPt.y));
                    connectPath.lineTo(toPt);
                }
            } else {
                float midx = Math.abs(childShape.getPosition().getYValue() - nerborShape.getPosition().getYValue());
                midx = 10 + midx * 0.6f;
                RectF nerborRect = nerborShape.getLocalBounds(true);
                // Even count: the offset applies only for Bottom and TopBottom layouts, as half
                // the bounding box's overhang over the local bounds. Every other layout uses 0.
                float sneckoffset = (nerborShape.getLayout() == LayoutMode.OLyt_Bottom || nerborShape.getLayout() == LayoutMode.OLyt_TopBottom) ? 0.5f * (nerborShape.getBoundingBox(true, false).width() - nerborRect.width()) : 0;
                sneckoffset *= 0.6f;
                float sx = fromPt.x - sneckoffset;
                RectF childRect = childShape.getLocalBounds(true);
                float eneckoffset = (childShape.getLayout() == LayoutMode.OLyt_Bottom || childShape.getLayout() == LayoutMode.OLyt_TopBottom) ? 0.5f * (childShape.getBoundingBox(true, false).width() - childRect.width()) : 0;
                eneckoffset *= 0.6f;
                float ex = toPt.x - eneckoffset;
                // Mirror of the odd case: the smaller x keeps the run left of both shapes, and
                // every offset below is subtracted.
                float tx = Math.min(sx, ex);

                if (mShape.getSuperShape() != null && LayoutConstants.usesElbowLine(mShape.getSuperShape().getLayout())) {
                    connectPath.moveTo(fromPt);
                    connectPath.lineTo(new PointF(tx - 8, fromPt.y));
                    connectPath.cubicTo(new PointF(tx - 10, fromPt.y), new PointF(tx - 12, fromPt.y + 2), new PointF(tx - 12, fromPt.y + 4));
                    connectPath.lineTo(new PointF(tx - 12, toPt.y - 4));
                    connectPath.cubicTo(new PointF(tx - 12, toPt.y - 2), new PointF(tx - 10, toPt.y), new PointF(tx - 8, toPt.y));
                    connectPath.lineTo(toPt);
                } else {
                    connectPath.moveTo(fromPt);
                    connectPath.lineTo(new PointF(tx, fromPt.y));
                    connectPath.cubicTo(new PointF(tx - midx, fromPt.y), new PointF(tx - midx, toPt.y), new PointF(tx, toPt.y));
                    connectPath.lineTo(toPt);
                }
            }
        } else {
            // Topics that do not differ per differsFromSibling are joined directly.
            connectPath.moveTo(fromPt);
            connectPath.lineTo(toPt);
        }
        return connectPath;
    }

    /**
     * Writes the connector endpoints into the caller's points. fromPt is placed on mShape or on
     * the topic that mShape returns for the child's id; toPt is placed on the child. For a style
     * value of 5 the anchor y is the position y plus half the height; otherwise it is the position
     * y. Null child or mShape leaves both points untouched.
     */
    @Override
    public void calcConnectPoint(Topic childShape, PointF fromPt, PointF toPt) {
        Topic preShape = childShape;
        if (childShape == null || mShape == null) {
            return;
        }
        int fromstyle = childShape.getStyleValue();
        int tostyle = mShape.getStyleValue();
        RectF fromrect = childShape.getBounds(true);
        RectF torect = mShape.getBounds(true);
        // For ID4_Callout, the rectangle is rebuilt from the position and plain size, centred on
        // the position, instead of using getBounds. It only matters in the missing-neighbour
        // branch below.
        if (mShape.getShapeType() == ElementId.ID4_Callout) {
            PointF calloutpoint = new PointF(mShape.getPosition().getXValue() - mShape.getWidth() * 0.5f, mShape.getPosition().getYValue() - mShape.getHeight() * 0.5f);
            torect = new RectF(calloutpoint.x, calloutpoint.y, calloutpoint.x + mShape.getWidth(), calloutpoint.y + mShape.getHeight());
        }
        // With no such topic, the points join mShape and the child on the edges that face each
        // other.
        Topic nerborShape = mShape.getTopicAt(childShape.getId(), false);
        if (nerborShape == null) {
            // mShape right of the child: leave from mShape's left edge and arrive at the child's
            // right edge. Otherwise the reverse.
            if (mShape.getPosition().getXValue() > childShape.getPosition().getXValue()) {
                if (tostyle == 5) {
                    fromPt.set(torect.left, mShape.getPosition().getYValue() + mShape.getHeight() * 0.5f);
                } else {
                    fromPt.set(torect.left, mShape.getPosition().getYValue());
                }
                if (fromstyle == 5) {
                    toPt.set(fromrect.right, childShape.getPosition().getYValue() + childShape.getHeight() * 0.5f);
                } else {
                    toPt.set(fromrect.right, childShape.getPosition().getYValue());
                }
            } else {
                if (tostyle == 5) {
                    fromPt.set(torect.right, mShape.getPosition().getYValue() + mShape.getHeight() * 0.5f);
                } else {
                    fromPt.set(torect.right, mShape.getPosition().getYValue());
                }
                if (fromstyle == 5) {
                    toPt.set(fromrect.left, childShape.getPosition().getYValue() + childShape.getHeight() * 0.5f);
                } else {
                    toPt.set(fromrect.left, childShape.getPosition().getYValue());
                }
            }
            return;
        }
        int nerbstyle = nerborShape.getStyleValue();
        RectF destrect = nerborShape.getBounds(true);

        // Same chain parity as calcConnectPath. Both points then go on the same side, so the
        // detour drawn there starts and ends on the edges it wraps around.
        if (childShape.differsFromSibling(nerborShape)) {
            Topic child = mShape.getTopicAt(childShape.getId(), false);
            int num = 0;
            while (child != null) {
                if (preShape.differsFromSibling(child)) {
                    num++;
                }
                preShape = child;
                child = mShape.getTopicAt(child.getId(), false);
            }

            // Even count: both left edges. Odd count: both right edges.
            if (num % 2 == 0) {
                if (nerbstyle == 5) {
                    fromPt.set(destrect.left, nerborShape.getPosition().getYValue() + nerborShape.getHeight() * 0.5f);
                } else {
                    fromPt.set(destrect.left, nerborShape.getPosition().getYValue());
                }
                if (fromstyle == 5) {
                    toPt.set(fromrect.left, childShape.getPosition().getYValue() + childShape.getHeight() * 0.5f);
                } else {
                    toPt.set(fromrect.left, childShape.getPosition().getYValue());
                }
            } else {
                if (nerbstyle == 5) {
                    fromPt.set(destrect.right, nerborShape.getPosition().getYValue() + nerborShape.getHeight() * 0.5f);
                } else {
                    fromPt.set(destrect.right, nerborShape.getPosition().getYValue());
                }
                if (fromstyle == 5) {
                    toPt.set(fromrect.right, childShape.getPosition().getYValue() + childShape.getHeight() * 0.5f);
                } else {
                    toPt.set(fromrect.right, childShape.getPosition().getYValue());
                }

            }
        } else {

            // Side-by-side case: the points face each other, chosen by comparing the x of the
            // neighbour and the child.
            if (nerborShape.getPosition().getXValue() > childShape.getPosition().getXValue()) {
                if (nerbstyle == 5) {
                    fromPt.set(destrect.left, nerborShape.getPosition().getYValue() + nerborShape.getHeight() * 0.5f);
                } else {
                    fromPt.set(destrect.left, nerborShape.getPosition().getYValue());
                }
                if (fromstyle == 5) {
                    toPt.set(fromrect.right, childShape.getPosition().getYValue() + childShape.getHeight() * 0.5f);
                } else {
                    toPt.set(fromrect.right, childShape.getPosition().getYValue());
                }
            } else {
                if (nerbstyle == 5) {
                    fromPt.set(destrect.right, nerborShape.getPosition().getYValue() + nerborShape.getHeight() * 0.5f);
                } else {
                    fromPt.set(destrect.right, nerborShape.getPosition().getYValue());
                }
                if (fromstyle == 5) {
                    toPt.set(fromrect.left, childShape.getPosition().getYValue() + childShape.getHeight() * 0.5f);
                } else {
                    toPt.set(fromrect.left, childShape.getPosition().getYValue());
                }
            }
        }
    }

    /**
     * Finds where a dragged shape would land along the timeline. On success, writes the sibling
     * order and a distance into info and places it via initAdsorbShape. Pass one accepts a point
     * between the neighbours of an item whose shape is in the drag scope, snapping to that item's
     * x. An empty timeline accepts any point. Pass two inserts between items at the midpoint of
     * their aim positions. The y is always the timeline's own aim y.
     */
    @Override
    public boolean doFindAdsorbedShape(PointF absorbPt, ShapeState info) {
        float fAdorbX = 0, fAdorbY = 0;
        boolean isFind = false;
        // True for OLyt_TimeRight; in that mode items are ordered left to right, and the other
        // branches mirror the comparisons.
        boolean isLeftTime = (mType == LayoutMode.OLyt_TimeRight);

        // Spacers and null entries are dropped, so neighbour indices below count only real items.
        List<ShapeLayout> tItems = new ArrayList<>();
        for (ShapeLayout layout : mItems) {
            if (layout == null || layout.isLayoutSpacer())
                continue;
            tItems.add(layout);
        }

        // do find absored shape between item
        if (!tItems.isEmpty()) {
            Set<Topic> scopeShapes = new HashSet<>();
            // Only items whose shape is collected from info.style qualify in pass one; the others
            // are left to pass two.
            LayoutManager.collectShapes(info.style, scopeShapes);

            for (int ii = 0; ii < tItems.size(); ii++) {
                ShapeLayout pLay = tItems.get(ii);
                // Only items whose outline spans the point's y are considered.
                if (absorbPt.y < pLay.mOutline.top || absorbPt.y > pLay.mOutline.bottom) {
                    continue;
                }

                fAdorbY = mAimPos.getYValue();

                if (!scopeShapes.contains(pLay.mShape)) {
                    continue;
                }

                float left;
                float right;
                // The window runs from the previous item's aim x to the next item's. The first
                // item falls back to this topic's aim x, and the last to its outer bound plus one
                // horizontal space.
                if (isLeftTime) {
                    if ((ii - 1) >= 0) {
                        left = tItems.get(ii - 1).mAimPos.getXValue();
                    } else {
                        left = mAimPos.getXValue();
                    }
                    if ((ii + 1) < tItems.size()) {
                        right = tItems.get(ii + 1).mAimPos.getXValue();
                    } else {
                        right = pLay.xRightBound() + mHorizontalSpace;
                    }

                } else {
                    if ((ii - 1) >= 0) {
                        right = tItems.get(ii - 1).mAimPos.getXValue();
                    } else {
                        right = mAimPos.getXValue();
                    }

                    if ((ii + 1) < tItems.size()) {
                        left = tItems.get(ii + 1).mAimPos.getXValue();
                    } else {
                        left = pLay.xLeftBound() - mHorizontalSpace;
                    }
                }

                // find the shape under current layout
                if (absorbPt.x > left && absorbPt.x < right) {
                    // A hit reuses the item's slot, ordered after that item's previous sibling,
                    // with a distance of 0.
                    fAdorbX = pLay.mAimPos.getXValue();
                    info.order = mShape.getPrevSibling(pLay.mShape.getId());
                    info.rotation = 0;
                    isFind = true;
                    break;
                }
            }
        } else {
            // An empty timeline places the first child one horizontal space past the outline,
            // centred by half the dragged width, at order 0.
            if (isLeftTime) {
                fAdorbX = mOutline.right + mHorizontalSpace + info.bounds.width() * 0.5f;
            } else {
                fAdorbX = mOutline.left - mHorizontalSpace - info.bounds.width() * 0.5f;
            }
            fAdorbY = mAimPos.getYValue();
            info.order = 0;
            // The distance is 0 inside the outline, else the horizontal gap to the nearer outline
            // edge.
            if (mOutline.contains(absorbPt.x, absorbPt.y)) {
                info.rotation = 0;
            } else {
                if (absorbPt.x > mAimPos.getXValue()) {
                    info.rotation = absorbPt.x - mOutline.right;
                } else {
                    info.rotation = mOutline.left - absorbPt.x;
                }
            }
            isFind = true;
        }

        // Pass two inserts between items, scoring by distance from the chosen midpoint.
        if (!isFind) {
            fAdorbY = mAimPos.getYValue();
            for (int ii = 0; ii < tItems.size(); ii++) {
                ShapeLayout pLay = tItems.get(ii);
                if (absorbPt.y < pLay.mOutline.top || absorbPt.y > pLay.mOutline.bottom) {
                    continue;
                }

                // Left of an item's aim: insert between it and the previous item, or between the
                // topic and the first item. Right of it: insert between it and the next item, or
                // past the last item. The last case extends as far as the item's right bound plus
                // one space plus the dragged width.
                if (isLeftTime) {
                    if (absorbPt.x < pLay.mAimPos.getXValue()) {
                        if ((ii - 1) >= 0) {// on left
                            if (absorbPt.x > tItems.get(ii - 1).mAimPos.getXValue()) {
                                // Example: aims 40 and 100 with the point at 90 give x 70 and
                                // distance 20.
                                fAdorbX = (pLay.mAimPos.getXValue() + tItems.get(ii - 1).mAimPos.getXValue()) * 0.5f;
                                info.order = mShape.getPrevSibling(pLay.mShape.getId());
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        } else { // the first item
                            if (absorbPt.x > mAimPos.getXValue()) {
                                fAdorbX = (pLay.mAimPos.getXValue() + mAimPos.getXValue()) * 0.5f;
                                info.order = 0;
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        }
                    } else {
                        if ((ii + 1) < tItems.size()) { // on right
                            if (absorbPt.x < tItems.get(ii + 1).mAimPos.getXValue()) {
                                fAdorbX = (pLay.mAimPos.getXValue() + tItems.get(ii + 1).mAimPos.getXValue()) * 0.5f;
                                info.order = pLay.mShape.getId();
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        } else { // the  last item
                            // Past the last item the shape is centred half its width beyond the
                            // bound plus spacing, ordered after that item.
                            if (absorbPt.x < (pLay.xRightBound() + mHorizontalSpace + info.bounds.width())) {
                                fAdorbX = (pLay.xRightBound() + mHorizontalSpace + info.bounds.width() * 0.5f);
                                info.order = pLay.mShape.getId();
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (absorbPt.x < pLay.mAimPos.getXValue()) {
                        if ((ii + 1) < tItems.size()) {// on left
                            if (absorbPt.x > tItems.get(ii + 1).mAimPos.getXValue()) {
                                fAdorbX = (pLay.mAimPos.getXValue() + tItems.get(ii + 1).mAimPos.getXValue()) * 0.5f;
                                info.order = pLay.mShape.getId();
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        } else {// the last item
                            // Mirror of the last-item case, extending left of the last item's left
                            // bound.
                            if (absorbPt.x > (pLay.xLeftBound() - mHorizontalSpace - info.bounds.width())) {
                                fAdorbX = (pLay.xLeftBound() - mHorizontalSpace - info.bounds.width() * 0.5f);
                                info.order = pLay.mShape.getId();
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        }
                    } else {
                        if ((ii - 1) >= 0) {// on right
                            if (absorbPt.x < tItems.get(ii - 1).mAimPos.getXValue()) {
                                fAdorbX = (pLay.mAimPos.getXValue() + tItems.get(ii - 1).mAimPos.getXValue()) * 0.5f;
                                info.order = mShape.getPrevSibling(pLay.mShape.getId());
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        } else {// the first item
                            if (absorbPt.x < mAimPos.getXValue()) {
                                fAdorbX = (pLay.mAimPos.getXValue() + mAimPos.getXValue()) * 0.5f;
                                info.order = mShape.getPrevSibling(pLay.mShape.getId());
                                info.rotation = Math.abs(absorbPt.x - fAdorbX);
                                isFind = true;
                                break;
                            }
                        }
                    }
                }

            }
        }
        // initAdsorbShape runs only on a hit; on a miss, info's fields may still have been partly
        // written.
        if (isFind) {
            initAdsorbShape(new PointF(fAdorbX, fAdorbY), info);
        }

        return isFind;
    }

    /**
     * After the parent setup, spacing is rescaled from the page and the layout direction follows
     * the timeline side. Modes other than TimeLeft and TimeRight keep the direction set by the
     * parent.
     */
    @Override
    public void initShape(Topic targetShape) {
        super.initShape(targetShape);

        DiagramPage targetPage = targetShape.getDocument();
        if (targetPage != null) {
            // Both spacings derive from the page's hSpacing scaled by FISH_RATIO; a topic with no
            // page keeps the parent's values.
            setHorizontalSpace(targetPage.hSpacing * LayoutConstants.FISH_RATIO);
            setVerticalSpace(targetPage.hSpacing * LayoutConstants.FISH_RATIO);
        }

        switch (targetShape.getLayout()) {
            case OLyt_TimeLeft:
                setLayoutDirection(LayoutDirection.ldLeft);
                break;
            case OLyt_TimeRight:
                setLayoutDirection(LayoutDirection.ldRight);
                break;
        }
    }

    /**
     * Wraps the layouts of a boundary's children in two spacers that reserve room for the
     * boundary's frame. It inserts them before the first and after the last of those layouts, and
     * returns the same list, now modified. The boundary must have at least one child topic, since
     * its first and last are read.
     */
    @Override
    public List<ShapeLayout> mergeSubBoundarys(LayoutDirection direction, List<ShapeLayout> layouts, BoundaryShape boundary, ShapeLayout layout) {
        // No boundary, no change.
        if (boundary == null) {
            return layouts;
        }

        // sPos and ePos bound the half-open range of layouts covered by the boundary.
        List<Topic> children = boundary.getChildTopics();

        int sPos = ShapeLayout.findLayoutSpaceStartPos(layouts, children.get(0));
        int ePos = ShapeLayout.findLayoutSpaceEndPos(layouts, children.get(children.size() - 1));


        float width = 0;
        float maxHeight = 0;

        List<ShapeLayout> subLayouts = new ArrayList<ShapeLayout>();
        // Summed width: spacers add their width, shapes add one horizontal space plus their width.
        // For example, shapes 30 and 50 wide with spacing 10 give 10 + 30 + 10 + 50 = 100, then 90
        // after the leading gap is removed.
        for (int ii = sPos; ii < ePos; ii++) {
            ShapeLayout childLayout = layouts.get(ii);

            if (childLayout.isLayoutSpacer()) {
                width += childLayout.mWidth;
            } else {
                width += mHorizontalSpace + childLayout.mWidth;
                subLayouts.add(childLayout);
            }
            // Height is measured on the side the sub-layout grows: above the base for top-tree
            // modes, below it otherwise, and full height for spacers.
            maxHeight = Math.max(childLayout.isLayoutSpacer() ? childLayout.mHeight :
                            (LayoutConstants.isTopTreeMode(childLayout.getType()) ? childLayout.mBaseY : childLayout.mHeight - childLayout.mBaseY),
                    maxHeight);
        }
        // Removes the gap counted before the first shape, so only gaps between shapes remain.
        width -= mHorizontalSpace;

        float baseWidth = 0;
        RectF leftRect = new RectF();
        RectF rightRect = new RectF();

        // Both spacers start at the origin, so setting right sets the width and setting bottom
        // sets the height.
        baseWidth = boundary.getGapOffset(false);

        if (layout != null) {
            // With a parent layout, each spacer's width is the part of that layout on its side of
            // the base point, less half the group width. For an ID4_Boundary it never drops below
            // the gap. Which spacer gets the part before the base point depends on the timeline
            // side.
            if (boundary.getShapeType() == ElementId.ID4_Boundary) {
                if (mType == LayoutMode.OLyt_TimeRight) {
                    // Example: mBaseX 60, mWidth 100, group width 90, gap 8 give widths max(15, 8)
                    // = 15 and max(-5, 8) = 8.
                    leftRect.right += (leftRect.left + Math.max((layout.mBaseX - 0.5f * width), baseWidth));
                    rightRect.right += (rightRect.left + Math.max((layout.mWidth - layout.mBaseX - 0.5f * width), baseWidth));
                } else {
                    rightRect.right += (rightRect.left + Math.max((layout.mBaseX - 0.5f * width), baseWidth));
                    leftRect.right += (leftRect.left + Math.max((layout.mWidth - layout.mBaseX - 0.5f * width), baseWidth));
                }
                // Heights add the constant, the tallest child extent, the gap and the parent's
                // full height.
                leftRect.bottom = leftRect.top + LayoutConstants.MAX_HEIGHT + maxHeight + baseWidth + layout.mHeight;
                rightRect.bottom = rightRect.top + maxHeight + baseWidth + LayoutConstants.MAX_HEIGHT + layout.mHeight;
            } else {
                if (mType == LayoutMode.OLyt_TimeRight) {
                    leftRect.right += (leftRect.left + Math.max((layout.mBaseX - 0.5f * width), 0));
                    rightRect.right += (rightRect.left + Math.max((layout.mWidth - layout.mBaseX - 0.5f * width), 0));
                } else {
                    rightRect.right += (rightRect.left + Math.max((layout.mBaseX - 0.5f * width), 0));
                    leftRect.right += (leftRect.left + Math.max((layout.mWidth - layout.mBaseX - 0.5f * width), 0));
                }
                leftRect.bottom = leftRect.top + LayoutConstants.MIN_WIDTH + maxHeight + baseWidth + layout.mHeight;
                rightRect.bottom = rightRect.top + maxHeight + baseWidth + LayoutConstants.MIN_WIDTH + layout.mHeight;
            }
        } else {
            // Without a parent layout, both spacers are one gap wide and as tall as the tallest
            // child extent plus the gap.
            if (boundary.getShapeType() == ElementId.ID4_Boundary) {
                leftRect.bottom = leftRect.top + maxHeight + baseWidth;
                leftRect.right = leftRect.left + baseWidth;

                rightRect.bottom = rightRect.top + maxHeight + baseWidth;
                rightRect.right = rightRect.left + baseWidth;
            } else {
                leftRect.bottom = leftRect.top + maxHeight + baseWidth;
                leftRect.right = leftRect.left + baseWidth;

                rightRect.bottom = rightRect.top + maxHeight + baseWidth;
                rightRect.right = rightRect.left + baseWidth;
            }

        }

        LayoutSpacer rightSpacer = getLayoutManager().createSpacer(rightRect);
        // A spacer at least one gap wide has its base point half a gap in from the edge that faces
        // the group.
        if (rightSpacer.mWidth >= baseWidth) {
            rightSpacer.mBaseX = 0.5f * baseWidth;
        }

        rightSpacer.parentLayout = layout;
        rightSpacer.shape = boundary;
        rightSpacer.children = subLayouts;
        // positionY holds the spacer's height and is read by updateSubLayoutPosition to place the
        // parent vertically.
        rightSpacer.positionY = rightSpacer.mHeight;

        // The right spacer is inserted first, so the later insert at sPos does not shift ePos;
        // ePos past the end appends.
        if (layouts.size() <= ePos) {
            layouts.add(rightSpacer);
        } else {
            layouts.add(ePos, rightSpacer);
        }

        LayoutSpacer leftSpacer = getLayoutManager().createSpacer(leftRect);
        if (leftSpacer.mWidth >= baseWidth) {
            leftSpacer.mBaseX = leftRect.width() - 0.5f * baseWidth;
        }
        // The left spacer goes before the first wrapped layout, moving the whole range one place
        // later.
        layouts.add(sPos, leftSpacer);

        // updateSubLayoutPosition relies on this link: a spacer with no nextSpacer is treated as
        // the closing one and reads prevSpacer.
        leftSpacer.nextSpacer = rightSpacer;
        rightSpacer.prevSpacer = leftSpacer;
        return layouts;
    }

    /**
     * Chooses a sub-layout for every child, then files the whole list under the timeline's one
     * direction. An empty list returns without adding anything to the map.
     */
    @Override
    public void splitSubShapes(List<Topic> shapes, Map<LayoutDirection, List<Topic>> shapeMap) {
        // Nothing is put in shapeMap, so callers see no entry for either direction.
        if (shapes.isEmpty()) {
            return;
        }

        List<Topic> tShapeList = shapes;

        // classifySubShapes fills one slot per child; where subScope[ii] equals ii, the child is
        // treated as the head of a scope.
        int[] subScope = new int[tShapeList.size()];
        ShapeLayout.classifySubShapes(tShapeList, subScope);
        boolean preType = false;
        boolean subType = false;
        for (int ii = 0; ii < tShapeList.size(); ++ii) {
            Topic childShape = tShapeList.get(ii);
            // Restricts the allowed modes to trees growing toward the timeline side, plus top,
            // bottom and top-bottom.
            if (mType == LayoutMode.OLyt_TimeRight) {
                childShape.setLayoutModes(Arrays.asList(new LayoutMode[]{
                        LayoutMode.OLyt_RightTreeUp,
                        LayoutMode.OLyt_RightTree,
                        LayoutMode.OLyt_Top,
                        LayoutMode.OLyt_Bottom,
                        LayoutMode.OLyt_TopBottom
                }));
            } else {
                childShape.setLayoutModes(Arrays.asList(new LayoutMode[]{
                        LayoutMode.OLyt_LeftTreeUp,
                        LayoutMode.OLyt_LeftTree,
                        LayoutMode.OLyt_Top,
                        LayoutMode.OLyt_Bottom,
                        LayoutMode.OLyt_TopBottom
                }));
            }

            // validLayouts is filled from the modes just set, and is used below to check whether a
            // computed mode is allowed.
            Vector<LayoutMode> validLayouts = new Vector<LayoutMode>();
            childShape.collectLayoutModes(validLayouts);

            // A locked layout takes precedence; OLyt_Auto falls back to the current layout.
            LayoutMode layoutType = childShape.getLockedLayout() == LayoutMode.OLyt_Auto ? childShape.getLayout() : childShape.getLockedLayout();

            LayoutCategory leafCategory = LayoutManager.categoryOf(layoutType);

            // Heads flip subType, so the first head gets the downward tree, the second the upward
            // one, and so on along the timeline.
            if (ii == subScope[ii]) {
                // subType is toggled before use: true picks the downward tree variant and false
                // the upward one.
                subType = !subType;
                if (s_layoutCategories.contains(leafCategory)) {
                    switch (leafCategory) {
                        case elcTree:
                            // Tree modes are mirrored onto the timeline's side. Generic Tree and
                            // TreeUp follow the alternation, and the time-tree variants keep their
                            // up or down sense. Organization layouts pass through unchanged
                            // because only elcTree has a case.
                            if (mType == LayoutMode.OLyt_TimeRight) {
                                if (layoutType == LayoutMode.OLyt_LeftTree) {
                                    layoutType = LayoutMode.OLyt_RightTree;
                                } else if (layoutType == LayoutMode.OLyt_LeftTreeUp) {
                                    layoutType = LayoutMode.OLyt_RightTreeUp;
                                } else if (layoutType == LayoutMode.OLyt_Tree || layoutType == LayoutMode.OLyt_TreeUp) {
                                    layoutType = !subType ? LayoutMode.OLyt_RightTreeUp : LayoutMode.OLyt_RightTree;
                                } else if (layoutType == LayoutMode.OLyt_TimeTreeUp) {
                                    layoutType = LayoutMode.OLyt_RightTreeUp;
                                } else if (layoutType == LayoutMode.OLyt_TimeTreeDown) {
                                    layoutType = LayoutMode.OLyt_RightTree;
                                }
                            } else {
                                if (layoutType == LayoutMode.OLyt_RightTree) {
                                    layoutType = LayoutMode.OLyt_LeftTree;
                                } else if (layoutType == LayoutMode.OLyt_RightTreeUp) {
                                    layoutType = LayoutMode.OLyt_LeftTreeUp;
                                } else if (layoutType == LayoutMode.OLyt_Tree || layoutType == LayoutMode.OLyt_TreeUp) {
                                    layoutType = !subType ? LayoutMode.OLyt_LeftTreeUp : LayoutMode.OLyt_LeftTree;
                                } else if (layoutType == LayoutMode.OLyt_TimeTreeUp) {
                                    layoutType = LayoutMode.OLyt_LeftTreeUp;
                                } else if (layoutType == LayoutMode.OLyt_TimeTreeDown) {
                                    layoutType = LayoutMode.OLyt_LeftTree;
                                }
                            }
                            break;
                    }

                    // A mapped mode outside validLayouts is replaced by the alternating default
                    // tree.
                    if (validLayouts.contains(layoutType)) {
                        childShape.setLayoutWithDefault(layoutType, false);
                    } else {
                        if (mType == LayoutMode.OLyt_TimeRight) {
                            childShape.setLayoutWithDefault(!subType ? LayoutMode.OLyt_RightTreeUp : LayoutMode.OLyt_RightTree, false);
                        } else {
                            childShape.setLayoutWithDefault(!subType ? LayoutMode.OLyt_LeftTreeUp : LayoutMode.OLyt_LeftTree, false);
                        }
                    }
                } else {
                    // Heads whose category is not in the supported set always get the alternating
                    // default tree.
                    if (mType == LayoutMode.OLyt_TimeRight) {
                        childShape.setLayoutWithDefault(!subType ? LayoutMode.OLyt_RightTreeUp : LayoutMode.OLyt_RightTree, false);
                    } else {
                        childShape.setLayoutWithDefault(!subType ? LayoutMode.OLyt_LeftTreeUp : LayoutMode.OLyt_LeftTree, false);
                    }
                }
                // Children after a head take their side from this flag until the next head resets
                // it.
                preType = LayoutConstants.isTopTreeMode(childShape.getLayout());
            } else {
                // Under a head above the line, Bottom becomes Top, Top stays, and every other mode
                // becomes the upward tree for the timeline's side.
                if (preType) {
                    if (mType == LayoutMode.OLyt_TimeLeft) {
                        switch (layoutType) {
                            case OLyt_Bottom:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_Top, false);
                                break;
                            case OLyt_LeftTree:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_LeftTreeUp, false);
                                break;
                            case OLyt_Top:
                                childShape.setLayoutWithDefault(layoutType, false);
                                break;
                            default:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_LeftTreeUp, false);
                                break;
                        }
                    } else {
                        switch (layoutType) {
                            case OLyt_Bottom:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_Top, false);
                                break;
                            case OLyt_Top:
                                childShape.setLayoutWithDefault(layoutType, false);
                                break;
                            case OLyt_RightTree:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_RightTreeUp, false);
                                break;
                            default:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_RightTreeUp, false);
                                break;
                        }
                    }
                } else {
                    // Under a head below the line, Bottom and TopBottom stay, Top becomes Bottom,
                    // and every other mode becomes the downward tree.
                    if (mType == LayoutMode.OLyt_TimeLeft) {
                        switch (layoutType) {
                            case OLyt_Bottom:
                            case OLyt_TopBottom:
                                childShape.setLayoutWithDefault(layoutType, false);
                                break;
                            case OLyt_Top:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_Bottom, false);
                                break;
                            case OLyt_LeftTreeUp:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_LeftTree, false);
                                break;
                            default:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_LeftTree, false);
                                break;
                        }
                    } else {
                        switch (layoutType) {
                            case OLyt_Bottom:
                            case OLyt_TopBottom:
                                childShape.setLayoutWithDefault(layoutType, false);
                                break;
                            case OLyt_Top:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_Bottom, false);
                                break;
                            case OLyt_RightTreeUp:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                                break;
                            default:
                                childShape.setLayoutWithDefault(LayoutMode.OLyt_RightTree, false);
                                break;
                        }
                    }
                }
            }
        }

        // The list is stored as-is; the mode changes above were made on its elements.
        if (mType == LayoutMode.OLyt_TimeRight) {
            shapeMap.put(LayoutDirection.ldRight, tShapeList);
        } else {
            shapeMap.put(LayoutDirection.ldLeft, tShapeList);
        }
    }

    /**
     * Returns the same shared set for every direction.
     */
    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection direction) {
        return s_layoutCategories;
    }

    /**
     * Places each direction's child layouts in sequence, starting one horizontal space past the
     * outline and moving away from the topic, along the timeline's y. It then grows this layout's
     * base point, width and height to cover them. Spacers added by mergeSubBoundarys are
     * positioned too, and each closing spacer re-centres its parent layout over the span between
     * its pair.
     */
    @Override
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> subLayouts) {
        for (Map.Entry<LayoutDirection, List<ShapeLayout>> it : subLayouts.entrySet()) {
            List<ShapeLayout> childLayouts = it.getValue();
            if (childLayouts.isEmpty()) {
                continue;
            }

            LayoutDirection dir = it.getKey();
            // The returned layout gets no trailing gap, and a parent centred after it gets no gap
            // removed.
            ShapeLayout baseLayout = ShapeLayout.lastSubLayout(childLayouts).first;
            // Only the width of this rectangle is used, to extend mWidth and, on the left, mBaseX.
            RectF subRect = subLayoutRect(LayoutDirection.ldUp, childLayouts);
            PointF tOff = new PointF();
            // Example: outline right 200 and spacing 10 start placement at x 210 going right.
            if (dir == LayoutDirection.ldRight) {
                tOff.x = mOutline.right + mHorizontalSpace;
            } else {
                tOff.x = mOutline.left - mHorizontalSpace;
            }

            tOff.y = mAimPos.getYValue();
            // A collapsible topic lowers the timeline by half its height.
            if (mShape.isCollapsible()) {
                tOff.y += mShape.getHeight() * 0.5f;
            }

            float tTop = mOutline.top, tBottom = mOutline.bottom;
            ShapeLayout preCldLayout = null;
            // tOff.x advances by each layout's width, so layouts abut apart from the gaps added
            // after shapes.
            for (int ii = 0; ii < childLayouts.size(); ++ii) {
                ShapeLayout cldLayout = childLayouts.get(ii);
                // set spacer position for layout, adjust
                if (cldLayout.isLayoutSpacer()) {
                    LayoutSpacer tSpacer = (LayoutSpacer) cldLayout;
                    float x = 0, y;
                    // The base point is offset from the running edge: added going right, measured
                    // from the far side going left.
                    if (dir == LayoutDirection.ldRight) {
                        x = tOff.x + tSpacer.mBaseX;
                    } else {
                        x = tOff.x - (tSpacer.mWidth - tSpacer.mBaseX);
                    }
                    y = tOff.y;
                    tSpacer.mAimPos.setXValue(x);
                    tSpacer.mAimPos.setYValue(y);

                    // A closing spacer moves its parent vertically so the parent's tree side ends
                    // positionY from the line. Horizontally the parent is centred between the
                    // inner edges of the two spacers.
                    if (tSpacer.nextSpacer == null) { // if has adjust parent pos
                        LayoutSpacer preSpacer = tSpacer.prevSpacer;
                        ShapeLayout tParent = tSpacer.parentLayout;
                        if (tParent != null) {
                            float adjustY = 0, startX = 0, endX = 0;
                            // Top-tree parents sit above the line with their base positionY up;
                            // others sit below it.
                            if (LayoutConstants.isTopTreeMode(tParent.getType())) {
                                adjustY = tOff.y - tSpacer.positionY + tParent.mBaseY;
                            } else {
                                adjustY = tOff.y + tSpacer.positionY - (tParent.mHeight - tParent.mBaseY);
                            }
                            // The span runs from the opening spacer's inner edge to this spacer's
                            // inner edge.
                            if (dir == LayoutDirection.ldRight) {
                                startX = preSpacer.mAimPos.getXValue() + (preSpacer.mWidth - preSpacer.mBaseX);
                                endX = tSpacer.mAimPos.getXValue() - tSpacer.mBaseX;
                            } else {
                                startX = preSpacer.mAimPos.getXValue() - preSpacer.mBaseX;
                                endX = tSpacer.mAimPos.getXValue() + (tSpacer.mWidth - tSpacer.mBaseX);
                            }

                            // The gap that followed the last shape is excluded from the span
                            // unless that shape was baseLayout, which got no gap.
                            if (preCldLayout != null) {
                                if (preCldLayout != baseLayout) {
                                    if (dir == LayoutDirection.ldRight) {
                                        endX -= mHorizontalSpace;
                                    } else {
                                        endX += mHorizontalSpace;
                                    }
                                }
                            }

                            // Example: start 260 and end 340 centre the parent at x 300.
                            tParent.moveTo((startX + endX) * 0.5f, adjustY);
                            if (LayoutConstants.isTopTreeMode(tParent.getType())) {
                                tTop = Math.min(tTop, tOff.y - tSpacer.positionY);
                                tBottom = Math.max(tBottom, tOff.y);
                            } else {
                                tTop = Math.min(tTop, tOff.y);
                                tBottom = Math.max(tBottom, tOff.y + tSpacer.positionY);
                            }
                        }
                    }
                    // Spacers add no gap, only their own width.
                    if (dir == LayoutDirection.ldRight) {
                        tOff.x += cldLayout.mWidth;
                    } else {
                        tOff.x -= cldLayout.mWidth;
                    }
                } else { // set shape position
                    float x = 0, y;
                    // Example: running edge 210, base 20, width 40 place the shape at x 230 and
                    // move the edge to 250.
                    if (dir == LayoutDirection.ldRight) {
                        x = tOff.x + cldLayout.mBaseX;
                        tOff.x += cldLayout.mWidth;
                    } else {
                        x = tOff.x - (cldLayout.mWidth - cldLayout.mBaseX);
                        tOff.x -= cldLayout.mWidth;
                    }
                    y = tOff.y;
                    tTop = Math.min(tTop, y - cldLayout.mBaseY);
                    tBottom = Math.max(tBottom, cldLayout.mHeight - cldLayout.mBaseY + y);
                    // A collapsible child is raised by half its height. The extents added for it
                    // equal those just added above.
                    if (cldLayout.mShape.isCollapsible()) {
                        y -= cldLayout.mShape.getHeight() * 0.5f;
                        tTop = Math.min(tTop, y + cldLayout.mShape.getHeight() * 0.5f - cldLayout.mBaseY);
                        tBottom = Math.max(tBottom, y + cldLayout.mShape.getHeight() * 0.5f + (cldLayout.mHeight - cldLayout.mBaseY));
                    }

                    // Every shape but baseLayout is followed by one horizontal space.
                    if (cldLayout != baseLayout) {
                        if (dir == LayoutDirection.ldRight) {
                            tOff.x += mHorizontalSpace;
                        } else {
                            tOff.x -= mHorizontalSpace;
                        }
                    }
                    cldLayout.moveTo(x, y);
                    preCldLayout = cldLayout;
                }
            }

            // mBaseY only grows, to cover what now rises above the aim point, measured from the
            // lowered line when the topic is collapsible.
            if (mShape.isCollapsible()) {
                mBaseY = Math.max(mBaseY, mAimPos.getYValue() + mShape.getHeight() * 0.5f - tTop);
            } else {
                mBaseY = Math.max(mBaseY, mAimPos.getYValue() - tTop);
            }

            // Going left, the children sit before the topic, so its base point shifts right by the
            // added width.
            if (dir == LayoutDirection.ldLeft) {
                mBaseX += mHorizontalSpace + subRect.width();
            }
            mHeight = Math.max(mHeight, tBottom - tTop);

            // Both directions add one gap plus the children's width; height keeps the larger span.
            mWidth += mHorizontalSpace + subRect.width();
        }
    }

    /**
     * Replaces the parent's behaviour with no action, so sub-shapes keep the positions set above.
     */
    @Override
    public void adjustSubShape(Topic targetShape) {

    }
}
