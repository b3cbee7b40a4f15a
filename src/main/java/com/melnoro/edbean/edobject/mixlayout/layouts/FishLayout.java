/*
 * Lays out a topic's children as bones off a horizontal spine that grows right or left, with mType
 * choosing the side. initShape sets spacing, direction and a default spine length, and
 * splitSubShapes tags each child with an up or down fish mode. updateSubLayoutPosition groups the
 * child layouts into FishLayoutItems through createFishLayoutItems, places them along the spine,
 * then stretches the topic so its spine reaches past the last bone. calcConnectPoint and
 * calcConnectPath give each bone a straight slanted link. During a drag, doFindAdsorbedShape picks
 * a drop point and order among the bones and initAdsorbShape builds the floating preview and its
 * connector, both reading mAimPos, mOutline, mWidth, mHeight, mBaseX and mBaseY as the layout
 * passes fill them.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.icons.RectFUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.format.types.ElementId;
import j.h.c.h.layout.LayoutCategory;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeState;
import app.geometry.PathData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FishLayout extends HorizontalLayout {
    /**
     * Extra spine length added past the outermost bone: initShape sets it (full MAP_SPACING for
     * the main idea, 60% of it otherwise) and updateSubLayoutPosition adds to it when the topic is
     * narrower than its outline.
     */
    private float mExtWidth = 0.0F;

    public FishLayout(LayoutMode mode) {
        super(mode);
    }

    /**
     * 吸附区域
     */
    @Override
    public RectF adsorbArray(RectF aim) {
        // Gives the rectangle in which a dragged shape the size of aim counts as near this topic.
        // The area is padded by half of aim's height above and below, and by half of aim's width
        // only on the side the spine grows toward.
        RectF area = new RectF();
        float halfWidth = aim.width() * 0.5f;
        float halfHeight = aim.height() * 0.5f;
        if (mItems.isEmpty()) {
            // Without children the area is the topic's outline, widened by half aim's width on the
            // growth side.
            if (mType == LayoutMode.OLyt_FishLeft) {
                area.left = mOutline.left - halfWidth;
                area.right = mOutline.right;
                area.top = mOutline.top - halfHeight;
                area.bottom = mOutline.bottom + halfHeight;
            } else {
                area.left = mOutline.left;
                area.right = mOutline.right + halfWidth;
                area.top = mOutline.top - halfHeight;
                area.bottom = mOutline.bottom + halfHeight;
            }
        } else {
            // With children the area covers the laid-out extent around mAimPos. On the right side,
            // mAimPos.x + mWidth - mBaseX is the right edge of the topic's bounds as
            // updateSubLayoutPosition leaves mWidth and mBaseX. Vertically, with spine y 100,
            // mBaseY 30, mHeight 80 and aim height 20, the area runs from 60 to 160.
            if (mType == LayoutMode.OLyt_FishLeft) {
                area.left = mAimPos.getXValue() - mBaseX - mHorizontalSpace - halfWidth;
                area.right = mAimPos.getXValue();
                area.top = mAimPos.getYValue() - mBaseY - halfHeight;
                area.bottom = mAimPos.getYValue() + mHeight - mBaseY + halfHeight;
            } else {
                area.left = mAimPos.getXValue();
                area.right = mAimPos.getXValue() + mWidth - mBaseX + mHorizontalSpace + halfWidth;
                area.top = mAimPos.getYValue() - mBaseY - halfHeight;
                area.bottom = mAimPos.getYValue() + mHeight - mBaseY + halfHeight;
            }
        }
        return area;
    }

    /**
     * 计算连接路劲
     */
    @Override
    public PathData calcConnectPath(Topic mShape, MindMapConnector connector, int pathIndex) {
        // Every bone link is a single straight segment from the connector's begin point to its end
        // point, drawn with flexo style 7.
        connector.setFlexoStyle(7);
        PathData path = new PathData();
        // 起点
        path.moveTo(connector.getBeginPt());
        // 终点
        path.lineTo(connector.getEndPt());
        return path;
    }

    /**
     * 计算连接点位置
     */
    @Override
    public void calcConnectPoint(Topic mShape, PointF mShapeRelPos, PointF mCenter) {
        // this.mShape is the topic owning the spine, while the parameter mShape is the child bone
        // being linked.
        final ShapeNode topShape = this.mShape;
        final RectF bounds = mShape.getBounds(true);
        // A child turned onto its bone (the map layout's ribs, kept over a reopen) is joined along
        // its turned box, as the map layout routes it.
        if (Math.abs(mShape.getRotation()) > 0.001f && mShape.getToSuperNode() != null) {
            mShape.getToSuperNode().layoutConnectorEnds(mShape, this.mShape, mShapeRelPos, mCenter);
            return;
        }
        // mCenter becomes the bone's end at the child: the child's x, on its bottom edge in up
        // mode and its top edge otherwise, so on the edge facing the spine. mShapeRelPos becomes
        // the end on the spine, at the spine's y. For any other mType both points keep what they
        // held.
        switch (mType) {
            case OLyt_FishLeft:
                mCenter.x = mShape.getPositionData().getXValue();
                mCenter.y = bounds.bottom;
                float sub = 0;
                // sub is the vertical gap from that edge to the spine, positive when the child
                // sits off the spine.
                if (LayoutConstants.isFishUpMode(mShape.getLayout())) {
                    sub = topShape.getPositionData().getYValue() - bounds.bottom;
                    mCenter.y = bounds.bottom;
                } else {
                    sub = bounds.top - topShape.getPositionData().getYValue();
                    mCenter.y = bounds.top;
                }
                // Shifting by gap·tan(ANGLE_RADIANS) slants the bone: on the left side the spine
                // end moves right, so a child 50 units off the spine joins it
                // 50·tan(ANGLE_RADIANS) to the right of the child's x.
                float tan = (float) (sub * Math.tan(LayoutConstants.ANGLE_RADIANS));
                mShapeRelPos.x = mShape.getPositionData().getXValue() + tan;
                mShapeRelPos.y = topShape.getPositionData().getYValue();
                break;
            case OLyt_FishRight:
                mCenter.x = mShape.getPositionData().getXValue();
                mCenter.y = bounds.bottom;
                float dist = 0;
                if (LayoutConstants.isFishUpMode(mShape.getLayout())) {
                    dist = topShape.getPositionData().getYValue() - bounds.bottom;
                    mCenter.y = bounds.bottom;
                } else {
                    dist = bounds.top - topShape.getPositionData().getYValue();
                    mCenter.y = bounds.top;
                }
                // Mirror of the left case: the spine end moves left by dist·tan(ANGLE_RADIANS).
                float tangent = (float) (dist * Math.tan(LayoutConstants.ANGLE_RADIANS));
                mShapeRelPos.x = mShape.getPositionData().getXValue() - tangent;
                mShapeRelPos.y = topShape.getPositionData().getYValue();
                break;
        }
    }

    /**
     * Splits the child layouts into FishLayoutItems, each bone preceded by a spacer so its item
     * knows the horizontal room the bone needs. A spacer linked by nextSpacer opens a group
     * running up to and including that partner; a spacer without one is skipped; any other child
     * forms an item alone and is cast to FishSubLayout. For [A, S1, B, C, S2, D] with S1 linked to
     * S2, the items are {sA, A}, {S1, sB, B, sC, C, S2}, {sD, D}, where each sX is a new spacer.
     */
    public void createFishLayoutItems(List<ShapeLayout> childItems, List<FishLayoutItem> fishItems) {
        fishItems.clear();

        int startIndex = 0;
        while (startIndex < childItems.size()) {
            ShapeLayout edit = childItems.get(startIndex);
            if (edit.isLayoutSpacer()) {
                LayoutSpacer spacer = ((LayoutSpacer) edit).nextSpacer;
                if (spacer != null) {
                    // Scanning resumes just past endIndex, so the partner must sit later in the
                    // list than the opening spacer.
                    int endIndex = childItems.indexOf(spacer);
                    FishLayoutItem fishItem = FishLayoutItem.create(fishItems.size(), mHorizontalSpace);

                    for (int i = startIndex; i <= endIndex; ++i) {
                        if (childItems.get(i).isLayoutSpacer()) {
                            fishItem.mItems.add(childItems.get(i));
                        } else {
                            FishSubLayout sublayout = (FishSubLayout) childItems.get(i);
                            // The new spacer is as wide as the bone's horizontalCrossSpan and as
                            // tall as its layout, and is made by the layout manager.
                            float spacer_width = sublayout.horizontalCrossSpan();
                            RectF spacer_bounds = new RectF();
                            RectFUtils.setWidth(spacer_bounds, spacer_width);
                            RectFUtils.setHeight(spacer_bounds, sublayout.mHeight);
                            edit = getLayoutManager().createSpacer(spacer_bounds);
                            fishItem.mItems.add(edit);
                            fishItem.mItems.add(childItems.get(i));
                        }
                    }
                    fishItems.add(fishItem);
                    startIndex = endIndex + 1;
                } else startIndex++;
                continue;
            }

            // A lone bone gets the same leading spacer as a bone inside a group. Item indexes come
            // from fishItems.size(), so they count up from 0.
            FishLayoutItem fishItem = FishLayoutItem.create(fishItems.size(), mHorizontalSpace);
            FishSubLayout sublayout = (FishSubLayout) edit;
            float spacer_width = sublayout.horizontalCrossSpan();
            RectF spacer_bounds = new RectF();
            RectFUtils.setWidth(spacer_bounds, spacer_width);
            RectFUtils.setHeight(spacer_bounds, sublayout.mHeight);
            edit = getLayoutManager().createSpacer(spacer_bounds);
            fishItem.mItems.add(edit);
            fishItem.mItems.add(childItems.get(startIndex));
            fishItems.add(fishItem);
            startIndex++;
        }
    }

    /**
     * Finds where a shape dragged to pt would land among this topic's bones, writing the drop
     * order into shape_state and, on success, building the preview through initAdsorbShape.
     * Returns false when pt falls in none of the slots tested.
     */
    @Override
    public boolean doFindAdsorbedShape(PointF pt, ShapeState shape_state) {
        boolean isPointIn = false;
        PointF adsorbPoint = new PointF();
        // With no bones the drop is always accepted as order 0, half the dragged width plus
        // mHorizontalSpace beyond the outline on the growth side.
        if (mItems.isEmpty()) {
            isPointIn = true;
            if (mType == LayoutMode.OLyt_FishLeft) {
                adsorbPoint.x = mOutline.left - mHorizontalSpace - shape_state.bounds.width() * 0.5f;
            } else adsorbPoint.x = mOutline.right + mHorizontalSpace + shape_state.bounds.width() * 0.5f;

            // Under a fish parent, a topic whose spine lies below its parent's puts the drop above
            // its own spine and one lying above puts it below; otherwise the drop goes above.
            if (mParent != null && LayoutConstants.isFishMode(mParent.getType())) {
                if (mAimPos.getYValue() > mParent.mAimPos.getYValue()) {
                    adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                } else adsorbPoint.y = mAimPos.getYValue() + mVerticalSpace + shape_state.bounds.height() * 0.5F;
            } else {
                adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
            }
            shape_state.order = 0;
        } else {
            List<ShapeLayout> subItems = mItems;
            // Only bones whose topic is among the shapes LayoutManager.collectShapes gathers from
            // shape_state.style take part in the first pass.
            Set<Topic> topics = new HashSet<>();
            LayoutManager.collectShapes(shape_state.style, topics);

            boolean isHasSubMind = false;
            for (int i = 0; i < subItems.size(); ++i) {
                FishSubLayout sublayout = (FishSubLayout) (subItems.get(i));
                // A bone is skipped when pt lies beyond its outer edge: above the top of a bone
                // drawn above the spine, or below the bottom of one drawn below.
                boolean isTop = sublayout.mAimPos.getYValue() < mAimPos.getYValue();
                if (isTop && pt.y < sublayout.mOutline.top || !isTop && pt.y > sublayout.mOutline.bottom
                    || !topics.contains(sublayout.mShape)) continue;

                float leftX = 0;
                float rightX = 0;
                // leftX and rightX bracket the slot of bone i along the spine: from the spine
                // crossing of the bone before it (or the spine anchor x for the first bone) to the
                // crossing of the bone after it (or its own crossing plus mHorizontalSpace for the
                // last). The left side mirrors this, with bones running leftward.
                if (mType == LayoutMode.OLyt_FishRight) {
                    if (i - 1 >= 0) {
                        leftX = ((FishSubLayout) subItems.get(i - 1)).clacXCrossPos(mAimPos.getYValue());
                    } else leftX = mAimPos.getXValue();

                    if (i + 1 < subItems.size()) {
                        rightX = ((FishSubLayout) subItems.get(i + 1)).clacXCrossPos(mAimPos.getYValue());
                    } else rightX = sublayout.clacXCrossPos(mAimPos.getYValue()) + mHorizontalSpace;
                } else {
                    if (i + 1 < subItems.size()) {
                        leftX = ((FishSubLayout) subItems.get(i + 1)).clacXCrossPos(mAimPos.getYValue());
                    } else leftX = sublayout.clacXCrossPos(mAimPos.getYValue()) - mHorizontalSpace;

                    if (i - 1 >= 0) {
                        rightX = ((FishSubLayout) subItems.get(i - 1)).clacXCrossPos(mAimPos.getYValue());
                    } else rightX = mAimPos.getXValue();
                }

                // A point inside the slot lands on the bone itself, taking its position and the
                // order getPrevSibling gives for it.
                if (pt.x > leftX && pt.x < rightX) {
                    adsorbPoint.x = sublayout.mAimPos.getXValue();
                    adsorbPoint.y = sublayout.mAimPos.getYValue();
                    shape_state.order = mShape.getPrevSibling(sublayout.mShape.getId());
                    isHasSubMind = true;
                    break;
                }
            }

            // Second pass, used when no slot matched: it looks for a gap before a bone or for room
            // after the last one.
            if (!isHasSubMind) {
                for (int n = 0; n < subItems.size(); ++n) {
                    FishSubLayout sublayout = ((FishSubLayout) subItems.get(n));
                    // up side
                    boolean isTopside = sublayout.mAimPos.getYValue() < mAimPos.getYValue();
                    if (isTopside && (pt.y < sublayout.mOutline.top) || !isTopside && (pt.y > sublayout.mOutline.bottom)) {
                        continue;
                    } else {
                        float mCx = sublayout.clacXCrossPos(mAimPos.getYValue());
                        // pt lies between the spine start and this bone's crossing point.
                        if (mType == LayoutMode.OLyt_FishRight && pt.x < mCx ||
                                mType != LayoutMode.OLyt_FishRight && pt.x > mCx) {
                            int nextIndex = n - 1;
                            if (nextIndex >= 0) {
                                FishSubLayout prevSubShape = (FishSubLayout) subItems.get(nextIndex);
                                float mPrevCX = prevSubShape.clacXCrossPos(mAimPos.getYValue());

                                // Between the previous bone's crossing and this one's, the drop
                                // goes midway between the two bones. Under a fish parent it takes
                                // this bone's side of the spine; otherwise it takes the side
                                // opposite the previous bone, keeping the up-down alternation.
                                if (mType == LayoutMode.OLyt_FishRight && pt.x > mPrevCX ||
                                        mType != LayoutMode.OLyt_FishRight && pt.x < mPrevCX) {
                                    isPointIn = true;
                                    adsorbPoint.x = (sublayout.mAimPos.getXValue() + prevSubShape.mAimPos.getXValue()) * 0.5f;
                                    if (mParent != null && LayoutConstants.isFishMode(mParent.mShape.getLayout())) {
                                        if (sublayout.mAimPos.getYValue() < mAimPos.getYValue()){
                                            adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                                        }else adsorbPoint.y = mAimPos.getYValue() + mVerticalSpace + shape_state.bounds.height() * 0.5F;

                                    } else {
                                        if (prevSubShape.mAimPos.getYValue() < mAimPos.getYValue()) {
                                            adsorbPoint.y = mAimPos.getYValue() + mVerticalSpace + shape_state.bounds.height() * 0.5F;
                                        }else adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                                    }
                                    shape_state.order = mShape.getPrevSibling(sublayout.mShape.getId());
                                    break;
                                }
                            } else if (mType == LayoutMode.OLyt_FishRight && pt.x > mAimPos.getXValue() ||
                                    mType != LayoutMode.OLyt_FishRight && pt.x < mAimPos.getXValue()) {
                                // Before the first bone and past the spine anchor, the drop
                                // becomes order 0, midway between the first bone and the anchor;
                                // outside a fish parent it always goes above the spine.
                                shape_state.order = 0;
                                isPointIn = true;
                                adsorbPoint.x = (sublayout.mAimPos.getXValue() + mAimPos.getXValue()) * 0.5f;
                                if (mParent != null && LayoutConstants.isFishMode(mParent.mShape.getLayout())) {
                                    if (sublayout.mAimPos.getYValue() < mAimPos.getYValue()) {
                                        adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                                    } else {
                                        adsorbPoint.y = mAimPos.getYValue() + mVerticalSpace + shape_state.bounds.height() * 0.5F;
                                    }
                                } else {
                                    adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                                }
                                break;
                            }
                        } else if (n + 1 == subItems.size()) {
                            // Past the last bone's crossing, the drop is accepted within
                            // mHorizontalSpace plus the dragged width of it. It sits half the
                            // dragged width beyond the last bone's outer extent, ordered after
                            // that bone, and outside a fish parent on the side opposite it.
                            if (mType == LayoutMode.OLyt_FishRight && pt.x < mCx + mHorizontalSpace + shape_state.bounds.width() ||
                                    mType != LayoutMode.OLyt_FishRight && pt.x > mCx - mHorizontalSpace - shape_state.bounds.width()) {
                                isPointIn = true;
                                shape_state.order = sublayout.mShape.getId();
                                if (mType == LayoutMode.OLyt_FishRight) {
                                    adsorbPoint.x = sublayout.mAimPos.getXValue() + sublayout.mWidth - sublayout.mBaseX + shape_state.bounds.width() * 0.5f;
                                } else {
                                    adsorbPoint.x = sublayout.mAimPos.getXValue() - sublayout.mBaseX - shape_state.bounds.width() * 0.5f;
                                }
                                if (mParent != null && LayoutConstants.isFishMode(mParent.mShape.getLayout())) {
                                    if (sublayout.mAimPos.getYValue() < mAimPos.getYValue()) {
                                        adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                                    } else {
                                        adsorbPoint.y = mAimPos.getYValue() + mVerticalSpace + shape_state.bounds.height() * 0.5F;
                                    }
                                } else {
                                    if (sublayout.mAimPos.getYValue() < mAimPos.getYValue()) {
                                        adsorbPoint.y = mAimPos.getYValue() + mVerticalSpace + shape_state.bounds.height() * 0.5F;
                                    } else {
                                        adsorbPoint.y = mAimPos.getYValue() - mVerticalSpace - shape_state.bounds.height() * 0.5F;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // A first-pass match had not set isPointIn yet.
            if (isHasSubMind) isPointIn = true;
        }

        if (isPointIn) {
            initAdsorbShape(adsorbPoint, shape_state);
            // shape_state.rotation receives the straight distance from pt to the drop point, e.g.
            // 5 for pt (10, 10) and point (13, 14).
            shape_state.rotation = (float) Math.sqrt(Math.pow(adsorbPoint.x - pt.x, 2) + Math.pow(adsorbPoint.y - pt.y, 2));
        }

        return isPointIn;
    }

    /**
     * 父子连接，拖动时的虚线连接
     */
    @Override
    public void initAdsorbShape(PointF connectPoint, ShapeState state) {
        // Without a document there is no floating topic or connector to update, so the state is
        // left as it was.
        DiagramPage localDiagramPage = this.getLayoutManager().getDocument();
        if (localDiagramPage == null) return;

        // state.bounds is recentred on connectPoint, keeping its size.
        RectFUtils.moveTo(state.bounds, new PointF(connectPoint.x - state.bounds.width() * 0.5f,
                connectPoint.y - state.bounds.height() * 0.5f));
        state.shape = mShape;
        RectF bounds = state.bounds;
        float hRatio = 1.0f, vRatio = 1.0f;
        if (!RectFUtils.isNearZero(1 - 1)) {
            bounds.left *= hRatio;
            bounds.top *= vRatio;
            bounds.right *= hRatio;
            bounds.bottom *= vRatio;
        }

        //datas to build adsorbing indicator
        Topic topic = localDiagramPage.findNodeOfTypeAndZ(ElementId.ID4_Floating, false).asListener();
        PointF pos = new PointF();
        pos.x = bounds.centerX() / hRatio;
        pos.y = bounds.centerY() / vRatio;
        topic.moveTo(pos);
        if (mType == LayoutMode.OLyt_FishRight){
            if (connectPoint.y < mAimPos.getYValue()){
                topic.setLayoutWithDefault(LayoutMode.OLyt_FishRightUp,true);
            } else {
                topic.setLayoutWithDefault(LayoutMode.OLyt_FishRightDown,true);
            }
        } else {
            if (connectPoint.y < mAimPos.getYValue()){
                topic.setLayoutWithDefault(LayoutMode.OLyt_FishLeftUp,true);
            } else {
                topic.setLayoutWithDefault(LayoutMode.OLyt_FishLeftDown,true);
            }
        }

        topic.setWidth(bounds.width() / hRatio);
        topic.setHeight(bounds.height() / vRatio);
        topic.getShapeTextStyle().clearFlags(1);
        RectF rFTemp = new RectF(bounds.centerX() / hRatio, bounds.centerY() / vRatio,
                bounds.width() / hRatio, bounds.height() / vRatio);
        topic.setBounds(rFTemp);


        topic.updateBounds(false);

        // The floating topic's mode and bounds are set before this call because calcConnectPoint
        // reads its layout and bounds to place origin on the spine and pivot on the topic.
        calcConnectPoint(topic, state.origin, state.pivot);
        // The connector runs from origin to pivot and is tied to mShape through superId;
        // calcConnectPath then builds the path kept in state.item and resets the flexo style to 7
        // over the alignment-based one set here.
        MindMapConnector connector = localDiagramPage.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, false).asPageShape();
        connector.setFlexoStyle(mShape.getShapeTextStyle().getAlignment());
        connector.updateMatrix();
        connector.setBeginPt(state.origin);
        connector.setEndPt(state.pivot);
        connector.setSuperId(mShape.getId());
        state.item = calcConnectPath(topic, connector, mShape.getShapeTextStyle().getAlignment());
    }

    /**
     * super.initShape runs first, then spacing, direction and, for a childless topic, a default
     * spine are set here.
     */
    @Override
    public void initShape(Topic mShape) {
        super.initShape(mShape);

        DiagramPage page = mShape.getDocument();
        // Spacing scales with the page's hSpacing, wider for the main idea: 0.8 against 0.48 of
        // SCALE_RATIO·hSpacing across, and SCALE_SMALL·hSpacing + 10 against 0.6 of it + 6 up and
        // down. With no page the inherited spacing stays.
        if (page != null) {
            if (mShape.isMainIdea()) {
                this.setHorizontalSpace(LayoutConstants.SCALE_RATIO * page.hSpacing * 0.8f);
                setVerticalSpace(LayoutConstants.SCALE_SMALL * page.hSpacing + 10.0f);
            } else {
                this.setHorizontalSpace(LayoutConstants.SCALE_RATIO * page.hSpacing * 0.48f);
                setVerticalSpace(LayoutConstants.SCALE_SMALL * page.hSpacing * 0.6f + 6.0f);
            }
        }

        // Only FishRight and FishLeft set a direction; the up and down modes keep the inherited
        // one.
        switch (mShape.getLayout()) {
            case OLyt_FishRight:
                setLayoutDirection(LayoutDirection.ldRight);
                break;
            case OLyt_FishLeft:
                setLayoutDirection(LayoutDirection.ldLeft);
                break;
        }

        mExtWidth = mShape.isMainIdea() ? LayoutConstants.MAP_SPACING : LayoutConstants.MAP_SPACING * 0.6f;

        Vector<Topic> childShapes = new Vector<Topic>();
        mShape.collectSubTopics(childShapes, false);
        // With no bones to size it from, the spine gets 97 for the main idea or 67 otherwise, plus
        // mExtWidth; mWidth and mBaseX then follow the topic's bounds as in
        // updateSubLayoutPosition.
        if (childShapes.isEmpty()) {// no sub shapes: give the spine its default length
            mShape.setWidthSpacing((mShape.isMainIdea() ? 97.0f : 67.0f) + mExtWidth);
            mShape.updateBounds(false);
            RectF shapeRect = mShape.getBounds();
            mWidth = shapeRect.width();
            mBaseX = mAimPos.getXValue() - shapeRect.left;
        }
    }

    /**
     * Gives each child an up or down fish mode and files them under one direction key of dsLy; an
     * empty list leaves dsLy untouched.
     */
    @Override
    public void splitSubShapes(List<Topic> subShapes, Map<LayoutDirection, List<Topic>> dsLy) {
        if (subShapes.isEmpty()) return;

        // Under a fish parent, children take the parent's own up or down mode, so a nested bone's
        // children all lie on one side. For any other parent mode nothing is put into dsLy.
        if (mParent != null && LayoutConstants.isFishMode(mParent.mShape.getLayout())) {
            List<Topic> topics = subShapes;
            LayoutMode layoutMode = mParent.mShape.getLayout();
            switch (layoutMode) {
                case OLyt_FishLeftUp:
                case OLyt_FishLeftDown:
                case OLyt_FishRightUp:
                case OLyt_FishRightDown:
                    for (Topic subTopic : topics) {
                        subTopic.setLayoutWithDefault(mParent.mShape.getLayout(), false);
                    }
                    if (layoutMode == LayoutMode.OLyt_FishRightDown || layoutMode == LayoutMode.OLyt_FishRightUp) {
                        dsLy.put(LayoutDirection.ldRight, topics);
                    } else dsLy.put(LayoutDirection.ldLeft, topics);
                    break;
            }
        } else {
            // At top level the side flips at each index that classifySubShapes marks with its own
            // index, starting from down. With clfIds [0, 0, 2, 3], children 0 and 1 go up, 2 goes
            // down and 3 goes up.
            int[] clfIds = new int[subShapes.size()];
            ShapeLayout.classifySubShapes(subShapes, clfIds);
            boolean bIsUpSide = false;
            for (int index = 0; index < subShapes.size(); ++index) {
                if (index == clfIds[index]) {
                    bIsUpSide = !bIsUpSide;
                }

                Topic mShape = subShapes.get(index);
                if (bIsUpSide) {
                    if (mType == LayoutMode.OLyt_FishRight) {
                        mShape.setLayoutModes(Arrays.asList(LayoutMode.OLyt_FishRightUp));
                        mShape.setLayoutWithDefault(LayoutMode.OLyt_FishRightUp, false);
                    } else {
                        mShape.setLayoutModes(Arrays.asList(LayoutMode.OLyt_FishLeftUp));
                        mShape.setLayoutWithDefault(LayoutMode.OLyt_FishLeftUp, false);
                    }
                } else {
                    if (mType == LayoutMode.OLyt_FishRight) {
                        mShape.setLayoutModes(Arrays.asList(LayoutMode.OLyt_FishRightDown));
                        mShape.setLayoutWithDefault(LayoutMode.OLyt_FishRightDown, false);
                    } else {
                        mShape.setLayoutModes(Arrays.asList(LayoutMode.OLyt_FishLeftDown));
                        mShape.setLayoutWithDefault(LayoutMode.OLyt_FishLeftDown, false);
                    }
                }
            }

            // All children go under the single direction of mType; the up-down split lives only in
            // each child's mode.
            if (mType == LayoutMode.OLyt_FishRight) {
                dsLy.put(LayoutDirection.ldRight, subShapes);
            } else dsLy.put(LayoutDirection.ldLeft, subShapes);

        }
    }

    /**
     * No layout categories are offered for any direction; each call returns a new empty set.
     */
    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection mDirection) {
        return new HashSet<LayoutCategory>();
    }

    /**
     * Places the bones of each direction along the spine, then resizes the topic so the spine
     * covers them. left, right, top and bottom start from the outline and grow to the union of all
     * items.
     */
    @Override
    public void updateSubLayoutPosition(Map<LayoutDirection, List<ShapeLayout>> splites) {
        for (Map.Entry<LayoutDirection, List<ShapeLayout>> ds : splites.entrySet()) {
            LayoutDirection currentDirection = ds.getKey();
            List<ShapeLayout> items = ds.getValue();
            if (items.isEmpty()) {
                continue;
            }
            float left = mOutline.left;
            float right = mOutline.right;
            float top = mOutline.top;
            float bottom = mOutline.bottom;
            PointF pos = new PointF();
            // pos is the first bone's start: one mHorizontalSpace off the outline on the growth
            // side, at the spine's y. It does not advance; later items take their x from earlier
            // items.
            if (currentDirection == LayoutDirection.ldRight) {
                pos.x = mOutline.right + mHorizontalSpace;
            } else pos.x = mOutline.left - mHorizontalSpace;
            pos.y = this.mAimPos.getYValue();

            // Left-growing layouts swap each closing spacer (one without nextSpacer) with its
            // partner: the partner takes its parentLayout, children and position and becomes the
            // closing one, while this spacer becomes the opener, moving into the partner's slot
            // and linking to the spacer left in this slot.
            if (mType == LayoutMode.OLyt_FishLeft) {
                for (int sublayoutId = 0; sublayoutId < items.size(); ++sublayoutId) {
                    ShapeLayout mFishSubLayout = items.get(sublayoutId);
                    if (mFishSubLayout.isLayoutSpacer()) {
                        LayoutSpacer mSpacerItem = (LayoutSpacer) mFishSubLayout;
                        if (mSpacerItem.nextSpacer == null) {
                            LayoutSpacer prevSpacerItem = mSpacerItem.prevSpacer;
                            prevSpacerItem.parentLayout = mSpacerItem.parentLayout;
                            prevSpacerItem.children = mSpacerItem.children;
                            prevSpacerItem.positionY = mSpacerItem.positionY;
                            prevSpacerItem.positionX = mSpacerItem.positionX;
                            prevSpacerItem.nextSpacer = null;
                            prevSpacerItem.prevSpacer = mSpacerItem;

                            mSpacerItem.nextSpacer = prevSpacerItem;
                            mSpacerItem.prevSpacer = null;
                            items.set(items.indexOf(prevSpacerItem), mSpacerItem);
                            items.set(sublayoutId, prevSpacerItem);
                        }
                    }
                }
            }
            List<FishLayoutItem> fishLayoutItems = new ArrayList<FishLayoutItem>();
            createFishLayoutItems(items, fishLayoutItems);

            for (int i = 0; i < fishLayoutItems.size(); ++i) {
                FishLayoutItem mFishItem = fishLayoutItems.get(i);

                // Under a fish parent all items share the parent's direction; otherwise
                // even-indexed items go up and odd ones down.
                if (mParent != null && LayoutConstants.isFishMode(mParent.getType())) {
                    mFishItem.mDirect = mParent.getLayoutDirection();
                } else {
                    if (currentDirection == LayoutDirection.ldRight) {
                        mFishItem.mDirect = i % 2 == 0 ? LayoutDirection.ldRightUp : LayoutDirection.ldRightDown;
                    } else {
                        mFishItem.mDirect = i % 2 == 0 ? LayoutDirection.ldLeftUp : LayoutDirection.ldLeftDown;
                    }
                }

                //current position;
                PointF curPos = new PointF(pos.x, pos.y);

                // Each item starts one mVerticalSpace off the spine on its own side.
                if (mFishItem.mDirect == LayoutDirection.ldRightUp || mFishItem.mDirect == LayoutDirection.ldLeftUp) {
                    curPos.y -= mVerticalSpace;
                } else {
                    curPos.y += mVerticalSpace;
                }

                if (i == 0) {
                    if (currentDirection == LayoutDirection.ldRight) {
                        mFishItem.layout(curPos, true);
                    } else {
                        mFishItem.layout(curPos, false);
                    }
                } else if (i == 1) {//fish sub lcoation 1
                    FishLayoutItem prevLayoutItem = fishLayoutItems.get(0);
                    if (mParent != null && LayoutConstants.isFishMode(mParent.mShape.getLayout())) {
                        if (currentDirection == LayoutDirection.ldRight) {
                            curPos.x = prevLayoutItem.xRightBound() + mHorizontalSpace;
                        } else {
                            curPos.x = prevLayoutItem.xLeftBound() - mHorizontalSpace;
                        }
                    } else {
                        if (currentDirection == LayoutDirection.ldRight) {
                            curPos.x = prevLayoutItem.crossXValue(mAimPos.getYValue()) + mHorizontalSpace;
                        } else {
                            curPos.x = prevLayoutItem.crossXValue(mAimPos.getYValue()) - mHorizontalSpace;
                        }
                    }

                    if (currentDirection == LayoutDirection.ldRight) {
                        mFishItem.layout(curPos, true);
                    } else {
                        mFishItem.layout(curPos, false);
                    }
                } else {    // fish sub location 2
                    // From the third item on, a top-level item shares a side with item i-2, so it
                    // must clear that item's full extent as well as item i-1's spine crossing:
                    // going right, with item i-2 reaching 300, item i-1 crossing at 250 and
                    // mHorizontalSpace 20, x is 320. Under a fish parent it only clears item i-1's
                    // extent.
                    FishLayoutItem pPLItem = fishLayoutItems.get(i - 2);// previous of previous
                    FishLayoutItem prevLayoutItem = fishLayoutItems.get(i - 1);// previous
                    if (mParent != null && LayoutConstants.isFishMode(mParent.mShape.getLayout())) {
                        if (currentDirection == LayoutDirection.ldRight) {
                            curPos.x = prevLayoutItem.xRightBound() + mHorizontalSpace;
                        } else {
                            curPos.x = prevLayoutItem.xLeftBound() - mHorizontalSpace;
                        }
                    } else {
                        if (currentDirection == LayoutDirection.ldRight) {
                            curPos.x = Math.max(pPLItem.xRightBound(), prevLayoutItem.crossXValue(mAimPos.getYValue())) + mHorizontalSpace;
                        } else {
                            curPos.x = Math.min(pPLItem.xLeftBound(), prevLayoutItem.crossXValue(mAimPos.getYValue())) - mHorizontalSpace;
                        }
                    }
                    mFishItem.layout(curPos, currentDirection == LayoutDirection.ldRight);
                }

                //update outlink rect
                left = Math.min(left, mFishItem.xLeftBound());
                right = Math.max(right, mFishItem.xRightBound());
                top = Math.min(top, mFishItem.yTopBound());
                bottom = Math.max(bottom, mFishItem.yBottomBound());

            }

            fishLayoutItems.clear();
            // mBaseY is the distance from the top of the union to the spine; mWidth from the union
            // is replaced below by the topic's own width.
            mBaseY = mAimPos.getYValue() - top;
            mWidth = right - left;
            mHeight = bottom - top;
            // With an active item or label, any amount by which the outline is wider than the
            // topic is added to mExtWidth; the addition carries over until initShape sets the
            // field again.
            if (mShape.hasActiveItem() || mShape.isLabelSet()) {
                float shape_width = mShape.getWidth();
                if (shape_width < mOutline.width()) {
                    mExtWidth += mOutline.width() - shape_width;
                }
            }

            // The width spacing is how far the bones reach past the outline on the growth side,
            // plus mExtWidth: going right with outline.right 100, union right 400 and mExtWidth
            // 30, it is 330.
            if (mType == LayoutMode.OLyt_FishLeft) {
                mShape.setWidthSpacing(mOutline.left - left + mExtWidth);
            }
            else mShape.setWidthSpacing(right - mOutline.right + mExtWidth);

            // Bounds are refreshed after the width spacing changes so mWidth and mBaseX, which
            // adsorbArray reads, match the stretched topic.
            mShape.updateBounds(false);
            RectF boudns = mShape.getBounds();
            mWidth = boudns.width();
            mBaseX = mAimPos.getXValue() - boudns.left;
        }
    }

    /**
     * Sub shapes get no per-shape adjustment here; the override does nothing.
     */
    @Override
    public void adjustSubShape(Topic mShape) {
    }

}
