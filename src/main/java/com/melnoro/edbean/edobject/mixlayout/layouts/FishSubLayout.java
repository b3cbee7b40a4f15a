/*
 * Places the subtopics of one fishbone branch along a bone slanted 20 degrees from vertical, for
 * the four fish modes held in mType: LeftUp, LeftDown, RightUp and RightDown. initShape sets the
 * spacing, the angle and its tangent, the layout direction and, for left modes, mBaseX.
 * mTangentVal is set only there, so every method that shifts x along the bone needs initShape to
 * have run first. splitSubShapes files all children under the one direction that mType maps to.
 * updateSubLayoutOffset and updateSubLayoutPosition then stack the children away from the outline
 * and shift each one sideways by its depth times the tangent, growing this layout's size, base
 * point and cross span. adjustSubShape mirrors a child's layout to the branch's side,
 * calcConnectPoint and calcConnectPath build straight links to the bone, and adsorbArray and
 * doFindAdsorbedShape use clacXCrossPos to find where a dragged shape lands.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.geometry.PathData;
import j.h.c.h.layout.LayoutCategory;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Behaviour depends on mType for the four fish modes; other modes reach only default branches, or
 * no branch at all.
 */
public class FishSubLayout extends VerticalLayout {

    /**
     * Bone angle in degrees; initShape assigns the same value, 20, to mAngle as a literal.
     */
    private static final float FISHBONE_ANGLE = 20.0F;
    /**
     * Spacing factor; initShape multiplies the document's spacing by the same 0.8 as a literal.
     */
    private static final float SUB_RATE = 0.8F;

    public FishSubLayout(LayoutMode mode) {
        super(mode);
    }

    @Override
    public void adjustSubShape(Topic shape) {
        // The locked layout wins unless it is OLyt_Auto, in which case the child's own current
        // layout is the one mirrored.
        LayoutMode m_nLayout = (shape.getLockedLayout() == LayoutMode.OLyt_Auto ? shape.getLayout() : shape.getLockedLayout());
        // The category picks which mirroring rule applies below; categories outside
        // LAYOUT_CATEGORIES skip mirroring and reset the child to the side's first mode.
        LayoutCategory nCategory = LayoutManager.categoryOf(m_nLayout);
        List<LayoutMode> ls = null;
        // Starts equal to the current layout, so a later inequality shows that a mirrored layout
        // was chosen.
        LayoutMode nNewLayout = m_nLayout;

        // Only the four fish modes change the child; for any other mType the method leaves it
        // untouched.
        switch (this.mType) {
            case OLyt_FishLeftUp:
            case OLyt_FishLeftDown:
                ls = LayoutManager.leftSideModes;
                // The child is offered only the left-side modes before its layout is set.
                shape.setLayoutModes(ls);
                if(LAYOUT_CATEGORIES.contains(nCategory)){
                    // Each case turns a right-facing layout into its left counterpart; for
                    // example, OLyt_RightTreeUp becomes OLyt_LeftTreeUp, and both OLyt_TimeRight
                    // and OLyt_TimeRightTurn become OLyt_TimeLeft. Organization and tree-table
                    // categories have no case, so nNewLayout keeps the current value.
                    switch(nCategory){
                        case elcTree:
                            if(m_nLayout == LayoutMode.OLyt_RightTree){
                                nNewLayout = LayoutMode.OLyt_LeftTree;
                            }else if(m_nLayout == LayoutMode.OLyt_RightTreeUp){
                                nNewLayout = LayoutMode.OLyt_LeftTreeUp;
                            }
                            break;
                        case elcLogic:
                            if(m_nLayout == LayoutMode.OLyt_RightMap){
                                nNewLayout = LayoutMode.OLyt_LeftMap;
                            }
                            break;
                        case elcFishBone:
                            if(m_nLayout == LayoutMode.OLyt_FishRight){
                                nNewLayout = LayoutMode.OLyt_FishLeft;
                            }
                            break;
                        case elcTimeLine:
                            if(m_nLayout == LayoutMode.OLyt_TimeRight || m_nLayout == LayoutMode.OLyt_TimeRightTurn){
                                nNewLayout = LayoutMode.OLyt_TimeLeft;
                            }
                            break;
                    }
                    // Keeps the computed layout when it was mirrored or when the locked layout is
                    // already a left-side mode; otherwise it falls back to ls.get(0). For example,
                    // an organization child whose locked layout is not in ls ends at the first
                    // left-side mode.
                    if(ls.contains(shape.getLockedLayout()) || m_nLayout != nNewLayout){// apply new layout
                        shape.setLayoutWithDefault(nNewLayout, false);
                    }else{
                        shape.setLayoutWithDefault(ls.get(0), false);
                    }
                    break;
                }
                // Reached only for categories outside LAYOUT_CATEGORIES; the child is forced to
                // the side's first mode.
                shape.setLayoutWithDefault(ls.get(0), false);
                break;
            case OLyt_FishRightUp:
            case OLyt_FishRightDown:
                // Mirror image of the left-side branch, turning left-facing layouts into
                // right-facing ones; OLyt_TimeLeft maps only to OLyt_TimeRight, never to
                // OLyt_TimeRightTurn.
                ls = LayoutManager.rightSideModes;
                shape.setLayoutModes(ls);
                if(LAYOUT_CATEGORIES.contains(nCategory)){
                    switch(nCategory){
                        case elcTree:
                            if(m_nLayout == LayoutMode.OLyt_LeftTree){
                                nNewLayout = LayoutMode.OLyt_RightTree;
                            }else if(m_nLayout == LayoutMode.OLyt_LeftTreeUp){
                                nNewLayout = LayoutMode.OLyt_RightTreeUp;
                            }
                            break;
                        case elcLogic:
                            if(m_nLayout == LayoutMode.OLyt_LeftMap){
                                nNewLayout = LayoutMode.OLyt_RightMap;
                            }
                            break;
                        case elcFishBone:
                            if(m_nLayout == LayoutMode.OLyt_FishLeft){
                                nNewLayout = LayoutMode.OLyt_FishRight;
                            }
                            break;
                        case elcTimeLine:
                            if(m_nLayout == LayoutMode.OLyt_TimeLeft){
                                nNewLayout = LayoutMode.OLyt_TimeRight;
                            }
                            break;
                    }
                    // Same keep-or-reset rule as the left side, tested against the right-side
                    // modes.
                    if(ls.contains(shape.getLockedLayout()) || m_nLayout != nNewLayout){// apply new layout
                        shape.setLayoutWithDefault(nNewLayout, false);
                    }else{
                        shape.setLayoutWithDefault(ls.get(0),false);
                    }
                    break;
                }
                // Reached only for categories outside LAYOUT_CATEGORIES.
                shape.setLayoutWithDefault(ls.get(0), false);
                break;
        }
    }

    @Override
    public RectF adsorbArray(RectF rc) {
        // Builds the region in which a dragged shape of size rc counts as landing on this branch;
        // only the width and height of rc are read, not its position.
        RectF rcRet = new RectF();
        float halfWidth = rc.width() * 0.5F;
        float halfHeight = rc.height() * 0.5F;
        // With no children, the region hangs off the outline on the side the children would take.
        // It reaches below the bottom for Up modes and above the top for Down modes, by the
        // vertical space plus half of rc's height.
        if (super.mItems.isEmpty()) {
            switch (this.mType) {
                case OLyt_FishLeftUp:
                    // Left modes reach out by the horizontal space plus a quarter of rc's width
                    // (halfWidth times 0.5); the right modes below use the full half width.
                    rcRet.left = this.mOutline.left - super.mHorizontalSpace - halfWidth * 0.5F;
                    // The inner edge is the bone's x at the parent's aim height, so the region
                    // stops where the bone meets the parent.
                    rcRet.right = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.top = this.mOutline.top;
                    rcRet.bottom = this.mOutline.bottom + super.mVerticalSpace + halfHeight;
                    break;
                case OLyt_FishLeftDown:
                    rcRet.left = this.mOutline.left - super.mHorizontalSpace - halfWidth * 0.5F;
                    rcRet.right = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.top = this.mOutline.top - super.mVerticalSpace - halfHeight;
                    rcRet.bottom = this.mOutline.bottom;
                    break;
                case OLyt_FishRightUp:
                    rcRet.left = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.right = this.mOutline.right + super.mHorizontalSpace + halfWidth;
                    rcRet.top = this.mOutline.top;
                    rcRet.bottom = this.mOutline.bottom + super.mVerticalSpace + halfHeight;
                    break;
                case OLyt_FishRightDown:
                    rcRet.left = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.right = this.mOutline.right + super.mHorizontalSpace + halfWidth;
                    rcRet.top = this.mOutline.top - super.mVerticalSpace - halfHeight;
                    rcRet.bottom = this.mOutline.bottom;
                    break;
                default:
                    // Other modes fall back to a copy of the outline.
                    rcRet = new RectF(this.mOutline);
                    break;
            }
        } else {
            // With children, the region spans vertically between this topic's aim y and the
            // parent's aim y. Up modes put this topic's y as top and the parent's as bottom; Down
            // modes swap them.
            switch (this.mType) {
                case OLyt_FishLeftUp:
                    // Outer left edge: the left of this layout's extent (aim x minus mBaseX),
                    // pushed out by the horizontal space and a quarter of rc's width.
                    rcRet.left = this.mAimPos.getXValue() - this.mBaseX - super.mHorizontalSpace - halfWidth * 0.5F;
                    rcRet.right = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.top = this.mAimPos.getYValue();
                    rcRet.bottom = this.mParent.mAimPos.getYValue();
                    break;
                case OLyt_FishLeftDown:
                    rcRet.left = this.mAimPos.getXValue() - this.mBaseX - super.mHorizontalSpace - halfWidth * 0.5F;
                    rcRet.right = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.top = this.mParent.mAimPos.getYValue();
                    rcRet.bottom = this.mAimPos.getYValue();
                    break;
                case OLyt_FishRightUp:
                    rcRet.left = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    // Outer right edge: the right of this layout's extent (aim x plus mWidth minus
                    // mBaseX), plus the horizontal space and half of rc's width.
                    rcRet.right = this.mAimPos.getXValue() + this.mWidth - this.mBaseX + super.mHorizontalSpace + halfWidth;
                    rcRet.top = this.mAimPos.getYValue();
                    rcRet.bottom = this.mParent.mAimPos.getYValue();
                    break;
                case OLyt_FishRightDown:
                    rcRet.left = this.clacXCrossPos(this.mParent.mAimPos.getYValue());
                    rcRet.right = this.mAimPos.getXValue() + this.mWidth - this.mBaseX + super.mHorizontalSpace + halfWidth;
                    rcRet.top = this.mParent.mAimPos.getYValue();
                    rcRet.bottom = this.mAimPos.getYValue();
                    break;
                default:
                    // Other modes use the layout's own extent, taken from its aim point, base
                    // offsets and size.
                    rcRet.left = this.mAimPos.getXValue() - this.mBaseX;
                    rcRet.right = this.mAimPos.getXValue() + this.mWidth - this.mBaseX;
                    rcRet.top = this.mAimPos.getYValue() - this.mBaseY;
                    rcRet.bottom = this.mAimPos.getYValue() + this.mHeight - this.mBaseY;
                    break;
            }
        }
        return rcRet;
    }

    @Override
    public PathData calcConnectPath(Topic node, MindMapConnector connector, int from) {
        // The connector's begin and end points must already be set, since the path is one straight
        // segment between them; the style value 7 is passed to the connector as it stands.
        connector.setFlexoStyle(7);
        PathData path = new PathData();
        path.moveTo(connector.getBeginPt());
        path.lineTo(connector.getEndPt());
        return path;
    }

    @Override
    public void calcConnectPoint(Topic node, PointF ptConnect, PointF ptCenter) {
        // mShape is this branch's own topic; its bounds give the edge from which bone depth is
        // measured.
        ShapeNode shape = this.mShape;
        RectF topicBounds = node.getBounds(true);
        RectF shapeBounds = shape.getBounds(true);
        // For tree-table children, the layout's own bounding box replaces the topic bounds when
        // such a layout is found.
        if(LayoutConstants.isTreeTableMode(node.getLayout())){
            ShapeLayout ml = this.getLayoutManager().findLayoutOf(node);
            if(ml != null){
                topicBounds = ml.shapeBound(node);
            }
        }
        switch (this.mType) {
            case OLyt_FishLeftUp:
                // Left modes attach on the child's right edge, which faces the bone.
                ptCenter.set(topicBounds.right,node.getPositionData().getYValue());
                // Collapsible children are joined at their bottom edge instead of at their centre
                // y.
                if(node.isCollapsible()){
                    ptCenter.y = topicBounds.bottom;
                }
                ptConnect.y = ptCenter.y;
                // Depth below the shape's bottom times the tangent gives the bone's sideways
                // shift; this uses LayoutConstants.ANGLE_RADIANS rather than mTangentVal.
                float lengthLeftUp = (float) ((ptConnect.y - shapeBounds.bottom) * Math.tan(LayoutConstants.ANGLE_RADIANS));
                ptConnect.x = shape.getPositionData().getXValue() + lengthLeftUp;
                break;
            case OLyt_FishLeftDown:
                ptCenter.set(topicBounds.right,node.getPositionData().getYValue());
                if(node.isCollapsible()){
                    ptCenter.y = topicBounds.bottom;
                }
                ptConnect.y = ptCenter.y;
                // Down modes measure depth upward from the shape's top, so the factor stays
                // positive while the child sits above it.
                float lengthLeftDown = (float) ((shapeBounds.top - ptConnect.y)* Math.tan(LayoutConstants.ANGLE_RADIANS));
                ptConnect.x = shape.getPositionData().getXValue() + lengthLeftDown;
                break;
            case OLyt_FishRightUp:
                // Right modes attach on the child's left edge and move the bone point leftwards by
                // the same depth rule.
                ptCenter.set(topicBounds.left,node.getPositionData().getYValue());
                if(node.isCollapsible()){
                    ptCenter.y = topicBounds.bottom;
                }
                ptConnect.y = ptCenter.y;
                float lengthRightUp = (float) ((ptConnect.y - shapeBounds.bottom) * Math.tan(LayoutConstants.ANGLE_RADIANS));
                ptConnect.x = shape.getPositionData().getXValue() - lengthRightUp;
                break;
            case OLyt_FishRightDown:
                ptCenter.set(topicBounds.left,node.getPositionData().getYValue());
                if(node.isCollapsible()){
                    ptCenter.y = topicBounds.bottom;
                }
                ptConnect.y = ptCenter.y;
                float lengthRightDown = (float) ((shapeBounds.top - ptConnect.y) * Math.tan(LayoutConstants.ANGLE_RADIANS));
                ptConnect.x = shape.getPositionData().getXValue() - lengthRightDown;
                break;
        }
    }

    /**
     * Returns the bone's x at height y: the aim x moved by the distance past the outline edge
     * times mTangentVal, rightwards for left modes and leftwards for right modes. For
     * OLyt_FishLeftUp with aim x 100, outline bottom 50 and y 150, it returns 100 + 100 × tan 20°,
     * about 136.4; OLyt_FishRightUp gives about 63.6. Other modes return aim x unchanged.
     */
    public float clacXCrossPos(float y) {
        switch (this.mType) {
            case OLyt_FishLeftUp:
                return this.mAimPos.getXValue() + (y - this.mOutline.bottom) * this.mTangentVal;
            case OLyt_FishLeftDown:
                return this.mAimPos.getXValue() + (this.mOutline.top - y) * this.mTangentVal;
            case OLyt_FishRightUp:
                return this.mAimPos.getXValue() - (y - this.mOutline.bottom) * this.mTangentVal;
            case OLyt_FishRightDown:
                return this.mAimPos.getXValue() - (this.mOutline.top - y) * this.mTangentVal;
            default:
                return this.mAimPos.getXValue();
        }
    }

    @Override
    public boolean doFindAdsorbedShape(PointF pt, ShapeState source) {
        // Picks a landing point (fx, fy) and a sibling order for the dragged source near pt. On
        // success the point goes to initAdsorbShape and the distance to pt is stored.
        boolean bSuccess = false;
        float fx = 0.0F, fy = 0.0F;
        // isLeftUp is true for both Up modes, LeftUp and RightUp; isRight is true for both Right
        // modes.
        boolean isLeftUp = this.mType == LayoutMode.OLyt_FishLeftUp || this.mType == LayoutMode.OLyt_FishRightUp;
        boolean isRight = this.mType == LayoutMode.OLyt_FishRightUp || this.mType == LayoutMode.OLyt_FishRightDown;
        if (!this.mItems.isEmpty()) {
            List<ShapeLayout> subLayouts = new ArrayList<>();
            int count = mItems.size();
            // Down modes stack children with falling y in updateSubLayoutPosition. Reversing them
            // here gives a list with rising y, as the prevY < pt.y < nextY test below expects.
            if(!isLeftUp){// LeftDown, RightDown
                for(int i = 0; i < count; i ++){
                    subLayouts.add(i, mItems.get(count - 1 - i));
                }
            } else {
                for (int i = 0; i < count; i++) {
                    subLayouts.add(mItems.get(i));
                }
            }

            // Shapes collected from the source's style; in the first pass, only children whose
            // shape is in this set can be matched.
            Set shapes = new HashSet();
            LayoutManager.collectShapes(source.style, shapes);
            for (int i = 0; i < subLayouts.size(); i++) {
                ShapeLayout pSubLayout = subLayouts.get(i);
                float fPrevY, fNextY;
                // A child is skipped when pt lies beyond its outer edge, on the far side from the
                // bone.
                if ((isRight && pt.x > pSubLayout.mOutline.right) || (!isRight && pt.x < pSubLayout.mOutline.left)) {
                    continue;
                }

                // fx is the child's inner edge moved half the source width outward, so the source
                // would sit flush against that edge.
                if (isRight) {
                    fx = pSubLayout.mOutline.left + source.bounds.width() * 0.5F;
                } else {
                    fx = pSubLayout.mOutline.right - source.bounds.width() * 0.5F;
                }
                if(!shapes.contains(pSubLayout.mShape)) {
                    continue;
                }
                // Neighbour heights bound the child's slot. At the ends, the bounds are this
                // topic's aim y and the parent's aim y, in the order that matches the direction.
                if (i - 1 >= 0) {
                    fPrevY = subLayouts.get(i - 1).mAimPos.getYValue();
                } else {
                    if (isLeftUp) {
                        fPrevY = mAimPos.getYValue();
                    } else {
                        fPrevY = mParent.mAimPos.getYValue();
                    }
                }
                if (i + 1 < subLayouts.size()) {
                    fNextY = subLayouts.get(i + 1).mAimPos.getYValue();
                } else {
                    if (isLeftUp) {
                        fNextY = mParent.mAimPos.getYValue();
                    } else {
                        fNextY = mAimPos.getYValue();
                    }
                }
                // A hit takes over this child's slot: fy is the child's own y and the order is the
                // sibling before it.
                if ((pt.y > fPrevY) && (pt.y < fNextY)) {
                    fy = pSubLayout.mAimPos.getYValue();
                    bSuccess = true;
                    source.order = mShape.getPrevSibling(pSubLayout.mShape.getId());
                    break;
                }
            }
            // 在区域内查找，查找顶部或底部
            if (!bSuccess) {
                // Reached when no slot matched: looks for a gap between two children or a spot
                // past either end. The x filter repeats, but the shape-set filter does not.
                for (int i = 0; i < subLayouts.size(); i++) {
                    ShapeLayout pSubLayout = subLayouts.get(i);
                    if (((isRight) && (pt.x > pSubLayout.mOutline.right))
                            || ((!isRight) && (pt.x < pSubLayout.mOutline.left))) {
                        continue;
                    }
                    // 顶部
                    if (pt.y < pSubLayout.mAimPos.getYValue()) {
                        // pt lies above this child; if there is a child before it, the source
                        // lands midway between the two, so children at y 100 and 160 give fy 130.
                        if (i - 1 >= 0) {
                            if ((pt.y > subLayouts.get(i - 1).mAimPos.getYValue())) {
                                fy = (pSubLayout.mAimPos.getYValue() + subLayouts.get(i - 1).mAimPos.getYValue()) * 0.5F;
                                if (isRight) {
                                    // fx is the bone's x at fy, pushed outward on the branch's
                                    // side by the horizontal space plus half the source width.
                                    fx = this.clacXCrossPos(fy) + super.mHorizontalSpace + source.bounds.width() * 0.5F;
                                } else {
                                    fx = this.clacXCrossPos(fy) - super.mHorizontalSpace - source.bounds.width() * 0.5F;
                                }
                                bSuccess = true;
                                // The order id depends on isLeftUp because the Down modes walk a
                                // reversed list.
                                source.order = isLeftUp ? mShape.getPrevSibling(pSubLayout.mShape.getId()) : pSubLayout.mShape.getId();
                                break;
                            }
                        } else {
                            // For the first child, pt must still lie past the branch's near bound;
                            // fy then sits above the child's top by the vertical space plus half
                            // the source height.
                            if ((isLeftUp && (pt.y > mAimPos.getYValue()))
                                    || ((!isLeftUp) && (pt.y > mParent.mAimPos.getYValue()))) {
                                fy = pSubLayout.mAimPos.getYValue() - pSubLayout.mBaseY - super.mVerticalSpace - source.bounds.height() * 0.5F;
                                if (isRight) {
                                    fx = this.clacXCrossPos(fy) + super.mHorizontalSpace + source.bounds.width() * 0.5F;
                                } else {
                                    fx = this.clacXCrossPos(fy) - super.mHorizontalSpace - source.bounds.width() * 0.5F;
                                }
                                bSuccess = true;
                                source.order = isLeftUp ? mShape.getPrevSibling(pSubLayout.mShape.getId()) : pSubLayout.mShape.getId();
                                break;
                            }
                        }
                    } else {
                        // pt lies at or below this child: the source lands midway to the next
                        // child if pt is above it, otherwise past the last child.
                        if (i + 1 < subLayouts.size()) {
                            if (pt.y < subLayouts.get(i + 1).mAimPos.getYValue()) {
                                fy = (pSubLayout.mAimPos.getYValue() + subLayouts.get(i + 1).mAimPos.getYValue()) * 0.5F;
                                if (isRight) {
                                    fx = this.clacXCrossPos(fy) + super.mHorizontalSpace + source.bounds.width() * 0.5F;
                                } else {
                                    fx = this.clacXCrossPos(fy) - super.mHorizontalSpace - source.bounds.width() * 0.5F;
                                }
                                bSuccess = true;
                                source.order = isLeftUp ? pSubLayout.mShape.getId() : mShape.getPrevSibling(pSubLayout.mShape.getId());
                                break;
                            }
                        } else {
                            // For the last child, pt must lie before the far bound, which is the
                            // parent's y for Up modes and this topic's y for Down modes.
                            if ((isLeftUp && (pt.y < mParent.mAimPos.getYValue()))
                                    || ((!isLeftUp) && (pt.y < mAimPos.getYValue()))) {
                                // The landing y sits below the child's bottom edge (aim y plus
                                // height minus base y) by the vertical space plus half the source
                                // height.
                                fy = pSubLayout.mAimPos.getYValue() + pSubLayout.mHeight - pSubLayout.mBaseY + super.mVerticalSpace + source.bounds.height() * 0.5F;
                                if (isRight) {
                                    fx = this.clacXCrossPos(fy) + super.mHorizontalSpace + source.bounds.width() * 0.5F;
                                } else {
                                    fx = this.clacXCrossPos(fy) - super.mHorizontalSpace - source.bounds.width() * 0.5F;
                                }
                                bSuccess = true;
                                source.order = isLeftUp ? pSubLayout.mShape.getId() : mShape.getPrevSibling(pSubLayout.mShape.getId());
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // With no children, the source lands just past the outline on the children's side at
            // order 0, without testing pt against any slot.
            if (isLeftUp) {
                fy = this.mOutline.bottom + super.mVerticalSpace + source.bounds.height() * 0.5F;
            } else {
                fy = this.mOutline.top - super.mVerticalSpace - source.bounds.height() * 0.5F;
            }

            if (isRight) {
                fx = clacXCrossPos(fy) + this.mHorizontalSpace + source.bounds.width() * 0.5F;
            } else {
                fx = clacXCrossPos(fy) - this.mHorizontalSpace - source.bounds.width() * 0.5F;
            }
            bSuccess = true;
            source.order = 0;
        }
        if (bSuccess) {
            this.initAdsorbShape(new PointF(fx, fy), source);
            // Stores the straight-line distance from pt to the landing point in rotation; offsets
            // of 3 and 4 give 5.
            source.rotation = (float) Math.sqrt(Math.pow(fx - pt.x, 2.0D)
                    + Math.pow(fy - pt.y, 2.0D));
        }
        return bSuccess;
    }

    /**
     * Angle in degrees: 20 once initShape has run, and 0 before.
     */
    public float fishBoneAngle() {
        return this.mAngle;
    }

    /**
     * Cross span from the last updateSubLayoutPosition pass; 0 until that runs.
     */
    public float horizontalCrossSpan() {
        return this.mHCrossSpan;
    }

    @Override
    public void initShape(Topic node) {
        super.initShape(node);
        DiagramPage doc = node.getDocument();
        if (doc != null) {
            // Both spacings are 0.8 of the document's values, so an hSpacing of 50 gives a
            // horizontal space of 40; without a document they keep their earlier values.
            this.setHorizontalSpace(doc.hSpacing * 0.8F);
            this.setVerticalSpace(LayoutConstants.getTopOffset(doc.hSpacing) * 0.8F);
        }
        this.mAngle = 20.0F;
        // tan 20° is about 0.364, the factor that clacXCrossPos, updateSubLayoutOffset and
        // updateSubLayoutPosition multiply depths by.
        this.mTangentVal = (float) Math.tan(Math.toRadians(this.mAngle));
        // The direction follows the node's layout, not mType; other layouts leave the direction as
        // it was.
        switch (node.getLayout()) {
            case OLyt_FishLeftUp:
                this.setLayoutDirection(ShapeLayout.LayoutDirection.ldLeftUp);
                break;
            case OLyt_FishLeftDown:
                this.setLayoutDirection(ShapeLayout.LayoutDirection.ldLeftDown);
                break;
            case OLyt_FishRightUp:
                this.setLayoutDirection(ShapeLayout.LayoutDirection.ldRightUp);
                break;
            case OLyt_FishRightDown:
                this.setLayoutDirection(ShapeLayout.LayoutDirection.ldRightDown);
                break;
            default:
                break;
        }
        // Left types anchor half of getWidth() in from the right edge; for example, an outline
        // width of 200 and a width3 of 60 give an mBaseX of 170.
        if ((node.getLayout() == LayoutMode.OLyt_FishLeftUp)
                || (node.getLayout() == LayoutMode.OLyt_FishLeftDown)) {
            this.mBaseX = this.mOutline.width() - node.getWidth() * 0.5F;
        }
    }

    @Override
    public void splitSubShapes(List<Topic> topicList, Map<LayoutDirection, List<Topic>> topicGroups) {
        // An empty list leaves topicGroups untouched. Otherwise the whole list goes under the one
        // direction that matches mType, replacing any list already under that key; other modes add
        // nothing.
        if (topicList.isEmpty()) {
            return;
        }
        switch (mType) {
            case OLyt_FishLeftUp:
                topicGroups.put(LayoutDirection.ldLeftUp, topicList);
                break;
            case OLyt_FishLeftDown:
                topicGroups.put(LayoutDirection.ldLeftDown, topicList);
                break;
            case OLyt_FishRightUp:
                topicGroups.put(LayoutDirection.ldRightUp, topicList);
                break;
            case OLyt_FishRightDown:
                topicGroups.put(LayoutDirection.ldRightDown, topicList);
                break;
        }
    }

    /**
     * Categories whose child layouts adjustSubShape mirrors or keeps; supportLayoutCategory also
     * returns this set for every direction.
     */
    private static final Set<LayoutCategory> LAYOUT_CATEGORIES = new HashSet<>(Arrays.asList(
            LayoutCategory.elcLogic,
            LayoutCategory.elcTree,
            LayoutCategory.elcOrganization,
            LayoutCategory.elcFishBone, // 鱼骨图也能允许作为子主题
            LayoutCategory.elcTreeTable, LayoutCategory.elcTimeLine
    ));

    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection direction) {
        // The direction is not consulted; every caller receives this same set instance.
        return LAYOUT_CATEGORIES;
    }

    @Override
    public void updateSubLayoutOffset(LayoutDirection direction, List<ShapeLayout> subLayouts) {
        // Null entries are skipped. Up directions get mBaseY times the tangent and Down directions
        // get (mHeight minus mBaseY) times the tangent, covering the part of the child between its
        // anchor and the edge facing the outline. For example, a base y of 30 gives about 10.9.
        for (int i = 0; i < subLayouts.size(); i++) {
            ShapeLayout pLayout = subLayouts.get(i);
            if (pLayout == null) {
                continue;
            }
            if ((direction == LayoutDirection.ldRightUp) || (direction == LayoutDirection.ldLeftUp)) {
                pLayout.setXOffset(pLayout.mBaseY * mTangentVal);
            } else {
                pLayout.setXOffset((pLayout.mHeight - pLayout.mBaseY) * mTangentVal);
            }
        }
    }

    @Override
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> subLayoutGroups) {
        // Lays out each direction's children, then grows this layout's size and base point to
        // enclose them.
        Set<Map.Entry<LayoutDirection, List<ShapeLayout>>> entries = subLayoutGroups.entrySet();
        for (Map.Entry<LayoutDirection, List<ShapeLayout>> entry : entries) {
            LayoutDirection direction = entry.getKey();
            List<ShapeLayout> subLayouts = entry.getValue();
            if (subLayouts.isEmpty()) {
                continue;
            }
            // 放入的鱼骨子节点为辅助子节点时，将其放在第一个
            if (direction == LayoutDirection.ldRightDown || direction == LayoutDirection.ldLeftDown) {
                for (int i = 0; i < subLayouts.size(); i++) {
                    ShapeLayout listItem = subLayouts.get(i);
                    if (!listItem.isLayoutSpacer()) {
                        continue;
                    } else {
                        LayoutSpacer spacer = (LayoutSpacer) listItem;
                        if (spacer.nextSpacer != null) {
                            continue;
                        }
                        LayoutSpacer child = spacer.prevSpacer;
                        child.parentLayout = spacer.parentLayout;
                        child.children = spacer.children;
                        child.positionY = spacer.positionY;
                        child.positionX = spacer.positionX;
                        child.nextSpacer = null;// 已起始点位置为前点辅助点
                        child.prevSpacer = spacer;
                        spacer.nextSpacer = child;
                        spacer.prevSpacer = null;
                        // The spacer takes the child's old index first and the child then fills
                        // index i, so a later iteration finds the spacer with nextSpacer set and
                        // skips it.
                        subLayouts.set(subLayouts.indexOf(child), spacer);
                        subLayouts.set(i, child);
                    }
                }
            }

            // The last sub-layout gets no trailing vertical space, and it also decides whether the
            // spacer midpoint below is corrected.
            ShapeLayout linkEnd = ShapeLayout.lastSubLayout(subLayouts).first;
            ShapeLayout previousSubLayout = null;
            switch (direction) {
                case ldRightUp:
                case ldRightDown:
                    // fSubSection is the height of the children's block; it sets how much this
                    // layout grows and how deep the bone runs for mHCrossSpan.
                    RectF subRect = subLayoutRect(LayoutDirection.ldRight, subLayouts);
                    float fSubSection = subRect.height();
                    PointF ptCursor = new PointF();
                    ptCursor.x = mAimPos.getXValue();
                    float fLeft = mOutline.left;
                    float fRight = mOutline.right;

                    if (direction == LayoutDirection.ldRightUp) {
                        // The cursor starts one vertical space past the outline on the children's
                        // side and moves away from it with each child.
                        ptCursor.y = mOutline.bottom + mVerticalSpace;
                    } else {
                        ptCursor.y = mOutline.top - mVerticalSpace;
                    }

                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout pSubLayout = subLayouts.get(i);
                        float fRealX = ptCursor.x;
                        // fRealY places the child's anchor so its whole height lies beyond the
                        // cursor: below it for Up, above it for Down.
                        float fRealY = (direction == LayoutDirection.ldRightUp) ? ptCursor.y
                                + pSubLayout.mBaseY
                                : (ptCursor.y - (pSubLayout.mHeight - pSubLayout.mBaseY));
                        if (pSubLayout.isLayoutSpacer()) {
                            LayoutSpacer pSpacerItem = (LayoutSpacer) pSubLayout;
                            // A spacer is placed one horizontal space right of the cursor, with no
                            // bone shift and no trailing vertical gap.
                            fRealX += (mHorizontalSpace + pSpacerItem.mBaseX);
                            pSpacerItem.mAimPos.setXValue(fRealX);
                            pSpacerItem.mAimPos.setYValue(fRealY);
                            // A terminal spacer also places the layout that owns it. x is aligned
                            // through positionX against the owner's right extent, and y is the
                            // midpoint between the prevSpacer item's far edge and the spacer's
                            // near edge.
                            if (pSpacerItem.nextSpacer == null) {
                                ShapeLayout pShapeItem = pSpacerItem.prevSpacer;
                                ShapeLayout pParentLayout = pSpacerItem.parentLayout;
                                if (pParentLayout != null) {
                                    fRealX = fRealX - pSpacerItem.mBaseX
                                            + (pSpacerItem.positionX - (pParentLayout.mWidth - pParentLayout.mBaseX));
                                    float fShapeY, fLayoutY;
                                    if (direction == LayoutDirection.ldRightUp) {
                                        fShapeY = pShapeItem.mAimPos.getYValue()
                                                + (pShapeItem.mHeight - pShapeItem.mBaseY);
                                        fLayoutY = pSpacerItem.mAimPos.getYValue() - pSpacerItem.mBaseY;
                                        // When a real child other than linkEnd came before,
                                        // fLayoutY is moved back across the vertical space that
                                        // follows that child.
                                        if(previousSubLayout != null && previousSubLayout != linkEnd){
                                            fLayoutY -= mVerticalSpace;
                                        }
                                    } else {
                                        fShapeY = pShapeItem.mAimPos.getYValue() - pShapeItem.mBaseY;
                                        fLayoutY = pSpacerItem.mAimPos.getYValue()
                                                + (pSpacerItem.mHeight - pSpacerItem.mBaseY);
                                        if(previousSubLayout != null && previousSubLayout != linkEnd){
                                            fLayoutY += mVerticalSpace;
                                        }
                                    }
                                    pParentLayout.moveTo(fRealX, (fShapeY + fLayoutY) * 0.5F);
                                }
                            }
                            if (direction == LayoutDirection.ldRightUp) {
                                ptCursor.y += pSubLayout.mHeight;
                            } else {
                                ptCursor.y -= pSubLayout.mHeight;
                            }
                        } else {
                            // Real children start one horizontal space plus their x offset right
                            // of the cursor; the bone shift comes later, in a second pass.
                            fRealX += mHorizontalSpace + pSubLayout.getXOffset() + pSubLayout.mBaseX;
                            // Collapsible shapes are raised by half their getHeight().
                            if (pSubLayout.mShape.isCollapsible()) {
                                fRealY -= pSubLayout.mShape.getHeight() * 0.5f;
                            }
                            pSubLayout.moveTo(fRealX, fRealY);
                            // Every child except linkEnd is followed by one vertical space; with
                            // the cursor at 110 and a first child 40 high, the second child starts
                            // at 150 plus the vertical space.
                            if (direction == LayoutDirection.ldRightUp) {
                                ptCursor.y += pSubLayout.mHeight;
                                if (pSubLayout != linkEnd) {
                                    ptCursor.y += mVerticalSpace;
                                }
                            } else {
                                ptCursor.y -= pSubLayout.mHeight;
                                if (pSubLayout != linkEnd) {
                                    ptCursor.y -= mVerticalSpace;
                                }
                            }
                            previousSubLayout = pSubLayout;
                        }
                    }

                    // Second pass: each real child moves left by its depth below the outline
                    // bottom (Up) or above its top (Down) times the tangent, so it follows the
                    // bone. A depth of 100 gives about 36.4, which is also stored as the child's x
                    // offset and widens fLeft and fRight.
                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout pSubLayout = subLayouts.get(i);
                        if (pSubLayout.isLayoutSpacer()) {
                            continue;
                        }
                        float fLength;
                        if (direction == LayoutDirection.ldRightUp) {
                            fLength = pSubLayout.mAimPos.getYValue() - mOutline.bottom;
                        } else {
                            fLength = mOutline.top - pSubLayout.mAimPos.getYValue();
                        }
                        pSubLayout.moveTo(pSubLayout.mAimPos.getXValue()
                                        - fLength * mTangentVal,
                                pSubLayout.mAimPos.getYValue());

                        pSubLayout.setXOffset(fLength * mTangentVal);

                        fLeft = Math.min(fLeft, pSubLayout.mAimPos.getXValue() - pSubLayout.mBaseX);
                        fRight = Math.max(fRight, pSubLayout.mAimPos.getXValue() + pSubLayout.mWidth - pSubLayout.mBaseX);
                    }

                    // adjustXOffset runs after the bone shift and before the spacers' owners are
                    // measured.
                    FishSubLayoutItem keepXOffsetEdHc = new FishSubLayoutItem();
                    keepXOffsetEdHc.init(subLayouts, direction);
                    keepXOffsetEdHc.adjustXOffset();

                    // Owners of terminal spacers were moved separately through moveTo, so their
                    // extents are added here.
                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout shapeLayout = subLayouts.get(i);
                        if(shapeLayout.isLayoutSpacer()){
                            LayoutSpacer ls = (LayoutSpacer) shapeLayout;
                            if(ls.nextSpacer == null){
                                ShapeLayout spcOwner = ls.parentLayout;
                                if(spcOwner != null){
                                    fLeft = Math.min(fLeft, spcOwner.mAimPos.getXValue() - spcOwner.mBaseX);
                                    fRight = Math.max(fRight, spcOwner.mAimPos.getXValue() + spcOwner.mWidth - spcOwner.mBaseX);
                                }
                            }
                        }
                    }

                    // How far the leftmost extent lies right of the bone's x, one section plus one
                    // vertical space deep, floored at 0. With aim x 200, fSubSection 100 and
                    // vertical space 10, the bone is at about 160, so an fLeft of 170 gives 10 and
                    // an fLeft of 150 gives 0.
                    mHCrossSpan = Math.max(fLeft - (mAimPos.getXValue() - (fSubSection + mVerticalSpace) * mTangentVal), 0.0F);
                    // mBaseX only grows, so children reaching left of the aim x push the anchor
                    // further in from the layout's left edge.
                    mBaseX = Math.max(mAimPos.getXValue() - fLeft, mBaseX);

                    // Down children sit above the outline, so the anchor's offset from the new top
                    // grows by the added section; Up children are added below and leave mBaseY
                    // alone.
                    if (direction == LayoutDirection.ldRightDown) {
                        mBaseY = (mBaseY + mVerticalSpace + fSubSection);
                    }
                    mWidth = Math.max(mWidth, fRight - fLeft);
                    // Height grows by the section plus one vertical space, even when fSubSection
                    // is 0.
                    mHeight += mVerticalSpace + fSubSection;
                    break;
                case ldLeftUp:
                case ldLeftDown:
                    // Mirror of the right case with x reversed: spacers and children are placed
                    // left of the cursor by their right-hand extents, and the bone pass moves them
                    // right.
                    RectF rect = subLayoutRect(LayoutDirection.ldLeft, subLayouts);
                    fSubSection = rect.height();
                    ptCursor = new PointF();
                    ptCursor.x = mAimPos.getXValue();
                    fLeft = mOutline.left;
                    fRight = mOutline.right;
                    if (direction == LayoutDirection.ldLeftUp) {
                        ptCursor.y = mOutline.bottom + this.mVerticalSpace;
                    } else {
                        ptCursor.y = mOutline.top - this.mVerticalSpace;
                    }

                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout pSubLayout = subLayouts.get(i);
                        float fRealX = ptCursor.x;
                        float fRealY = (direction == LayoutDirection.ldLeftUp) ? ptCursor.y
                                + pSubLayout.mBaseY
                                : (ptCursor.y - (pSubLayout.mHeight - pSubLayout.mBaseY));
                        if (pSubLayout.isLayoutSpacer()) {
                            LayoutSpacer pSpacerItem = (LayoutSpacer) pSubLayout;
                            // The spacer's right extent (mWidth minus mBaseX) plus the horizontal
                            // space sits left of the cursor.
                            fRealX -= mHorizontalSpace + pSpacerItem.mWidth - pSpacerItem.mBaseX;
                            pSpacerItem.mAimPos.setXValue(fRealX);
                            pSpacerItem.mAimPos.setYValue(fRealY);
                            if (pSpacerItem.nextSpacer == null) {
                                ShapeLayout pShapeItem = pSpacerItem.prevSpacer;
                                ShapeLayout pParentLayout = pSpacerItem.parentLayout;
                                if (pParentLayout != null) {
                                    // The owner is aligned through positionX against its own base
                                    // x, mirroring the right-side formula.
                                    fRealX = fRealX + pSpacerItem.mWidth - pSpacerItem.mBaseX
                                            - (pSpacerItem.positionX - pParentLayout.mBaseX);
                                    float fShapeY, fLayoutY;
                                    if (direction == LayoutDirection.ldLeftUp) {
                                        fShapeY = pShapeItem.mAimPos.getYValue()
                                                + (pShapeItem.mHeight - pShapeItem.mBaseY);
                                        fLayoutY = pSpacerItem.mAimPos.getYValue() - pSpacerItem.mBaseY;
                                        if(previousSubLayout != null && previousSubLayout != linkEnd){
                                            fLayoutY -= mVerticalSpace;
                                        }
                                    } else {
                                        fShapeY = pShapeItem.mAimPos.getYValue() - pShapeItem.mBaseY;
                                        fLayoutY = pSpacerItem.mAimPos.getYValue()
                                                + (pSpacerItem.mHeight - pSpacerItem.mBaseY);
                                        if(previousSubLayout != null && previousSubLayout != linkEnd){
                                            fLayoutY += mVerticalSpace;
                                        }
                                    }
                                    pParentLayout.moveTo(fRealX, (fShapeY + fLayoutY) * 0.5F);
                                }
                            }
                            if (direction == LayoutDirection.ldLeftUp) {
                                ptCursor.y += pSubLayout.mHeight;
                            } else {
                                ptCursor.y -= pSubLayout.mHeight;
                            }
                        } else {
                            // The child's right edge ends one horizontal space plus its x offset
                            // left of the cursor.
                            fRealX = fRealX - (mHorizontalSpace
                                    + pSubLayout.getXOffset()
                                    + (pSubLayout.mWidth - pSubLayout.mBaseX));
                            // Collapsible shapes get the same half-height raise as in the
                            // right-hand branch.
                            if (pSubLayout.mShape.isCollapsible()) {
                                fRealY -= pSubLayout.mShape.getHeight() * 0.5f;
                            }
                            pSubLayout.moveTo(fRealX, fRealY);
                            if (direction == LayoutDirection.ldLeftUp) {
                                ptCursor.y += pSubLayout.mHeight;
                                if (pSubLayout != linkEnd) {
                                    ptCursor.y += mVerticalSpace;
                                }
                            } else {
                                ptCursor.y -= pSubLayout.mHeight;
                                if (pSubLayout != linkEnd) {
                                    ptCursor.y -= mVerticalSpace;
                                }
                            }
                            previousSubLayout = pSubLayout;
                        }
                    }

                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout pSubLayout = subLayouts.get(i);
                        if (pSubLayout.isLayoutSpacer()) {
                            continue;
                        }
                        float fCross;
                        // fCross is the child's depth past the outline edge; multiplied by the
                        // tangent, it moves the child right along the bone.
                        if (direction == LayoutDirection.ldLeftUp) {
                            fCross = pSubLayout.mAimPos.getYValue() - this.mOutline.bottom;
                        } else {
                            fCross = this.mOutline.top - pSubLayout.mAimPos.getYValue();
                        }
                        pSubLayout.moveTo(
                                pSubLayout.mAimPos.getXValue() + fCross * mTangentVal,
                                pSubLayout.mAimPos.getYValue());

                        fLeft = Math.min(fLeft, pSubLayout.mAimPos.getXValue() - pSubLayout.mBaseX);
                        fRight = Math.max(fRight, pSubLayout.mAimPos.getXValue() + pSubLayout.mWidth - pSubLayout.mBaseX);

                        pSubLayout.setXOffset(fCross * mTangentVal);
                    }

                    keepXOffsetEdHc = new FishSubLayoutItem();
                    keepXOffsetEdHc.init(subLayouts, direction);
                    keepXOffsetEdHc.adjustXOffset();

                    for (int i = 0; i < subLayouts.size(); i++) {
                        ShapeLayout shapeLayout = subLayouts.get(i);
                        if(shapeLayout.isLayoutSpacer()){
                            LayoutSpacer ls = (LayoutSpacer) shapeLayout;
                            if(ls.nextSpacer == null){
                                ShapeLayout spcOwner = ls.parentLayout;
                                if(spcOwner != null){
                                    fLeft = Math.min(fLeft, spcOwner.mAimPos.getXValue() - spcOwner.mBaseX);
                                    fRight = Math.max(fRight, spcOwner.mAimPos.getXValue() + spcOwner.mWidth - spcOwner.mBaseX);
                                }
                            }
                        }
                    }

                    // Mirror of the right-side span: how far the rightmost extent falls short of
                    // the bone's x, one section plus one vertical space deep, floored at 0.
                    mHCrossSpan = Math.max(mAimPos.getXValue() + (fSubSection + mVerticalSpace)
                            * mTangentVal - fRight, 0.0F);
                    mBaseX = Math.max(mAimPos.getXValue() - fLeft, mBaseX);

                    // As on the right, only the Down direction moves the anchor down by the added
                    // section.
                    if (direction == LayoutDirection.ldLeftDown) {
                        mBaseY = mBaseY + mVerticalSpace + fSubSection;
                    }

                    mWidth = Math.max(mWidth, fRight - fLeft);
                    mHeight = mHeight + mVerticalSpace + fSubSection;
                    break;
            }

        }
    }

    /**
     * Tangent of mAngle, set in initShape; 0 before that.
     */
    private float mTangentVal;
    /**
     * Bone angle in degrees, exposed through fishBoneAngle.
     */
    private float mAngle;
    /**
     * Gap between the children's extent and the bone at full depth; recomputed by
     * updateSubLayoutPosition and read through horizontalCrossSpan.
     */
    private float mHCrossSpan = 0.0F;
}
