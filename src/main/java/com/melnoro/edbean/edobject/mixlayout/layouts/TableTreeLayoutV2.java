/*
 * Lays out a topic and its descendants as a table, leaving grid building, sizing, cell bounds and
 * movement to a TableTreeModel whose cells are TableTreeItems. initShape sets the title direction
 * that layout and layoutOffset read, and restricts the layout modes of sub topics. layout rebuilds
 * the model, registers each cell's topic, flags callouts and boundaries, lays out nested
 * sub-layouts, then places the model at the outline corner and copies its size and base point. The
 * update methods pass position deltas to the model and then to child layouts, and
 * doFindAdsorbedShape hit-tests cell outlines to pick a drop target.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.icons.RectFUtils;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.sector.geom.PathPoint;
import j.h.c.h.layout.LayoutCategory;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class TableTreeLayoutV2 extends VerticalLayout {
    /**
     * Returned unchanged for every direction.
     */
    private static final Set<LayoutCategory> s_layoutCategories = new HashSet<>(Arrays.asList(
            LayoutCategory.elcLogic,
            LayoutCategory.elcMindMap,
            LayoutCategory.elcTree,
            LayoutCategory.elcOrganization,
            LayoutCategory.elcTimeLine,
            LayoutCategory.elcTreeTable,
            LayoutCategory.elcFishBone));
    /**
     * Layout modes offered to sub topics; adjustSubShape removes one of the two tree-table modes
     * depending on this layout's own type.
     */
    private static final List<LayoutMode> s_supportLayouts = Arrays.asList(
            LayoutMode.OLyt_RightMap,
            LayoutMode.OLyt_LeftMap,
            LayoutMode.OLyt_Map,
            LayoutMode.OLyt_MapACW,
            LayoutMode.OLyt_MapDown,
            LayoutMode.OLyt_TreeUp,
            LayoutMode.OLyt_LeftTreeUp,
            LayoutMode.OLyt_RightTreeUp,
            LayoutMode.OLyt_Tree,
            LayoutMode.OLyt_LeftTree,
            LayoutMode.OLyt_RightTree,
            LayoutMode.OLyt_Top,
            LayoutMode.OLyt_Bottom,
            LayoutMode.OLyt_TopBottom,
            LayoutMode.OLyt_TimeRight,
            LayoutMode.OLyt_TimeLeft,
            LayoutMode.OLyt_TimeTop,
            LayoutMode.OLyt_TimeBottom,
            LayoutMode.OLyt_TimeRightTurn,
            LayoutMode.OLyt_FishLeft,
            LayoutMode.OLyt_FishRight,
            LayoutMode.OLyt_TreeTableTop,
            LayoutMode.OLyt_TreeTableLeft);

    public TableTreeLayoutV2(LayoutMode inType) {
        super(inType);
    }

    @Override
    public Set<LayoutCategory> supportLayoutCategory(LayoutDirection direction) {
        return s_layoutCategories;
    }

    /**
     * One model instance is reused; layout re-initialises it, and the hit test, bound queries and
     * update methods read what the last layout produced.
     */
    private final TableTreeModel m_tableModel = new TableTreeModel();

    @Override
    public void adjustSubShape(Topic changedObj) {
        // Works on a copy of the shared list: a TreeTableLeft table keeps only TreeTableLeft of
        // the two table modes, any other type keeps only TreeTableTop.
        List<LayoutMode> supportLayouts = new ArrayList<>(s_supportLayouts);
        if (mType == LayoutMode.OLyt_TreeTableLeft) {
            supportLayouts.remove(LayoutMode.OLyt_TreeTableTop);
        } else {
            supportLayouts.remove(LayoutMode.OLyt_TreeTableLeft);
        }
        changedObj.setLayoutModes(supportLayouts);
        // A locked layout outside the allowed list is replaced by this table's type; the style
        // quick mask and text flags are read before isAcceptingHit(2) and written back after it.
        if (!supportLayouts.contains(changedObj.getLockedLayout())) {
            changedObj.setLayoutWithDefault(getType(), false);
            int style = changedObj.getStyleSet().getQuickMask();
            int curColorSet = changedObj.getShapeTextStyle().getFlags();
            changedObj.isAcceptingHit(2);
            changedObj.getShapeTextStyle().setFlags(curColorSet);
            changedObj.getStyleSet().setQuickMask(style);
        } else {
            if (changedObj.getLockedLayout() != changedObj.getLayout()) {
                changedObj.setLayoutWithDefault(changedObj.getLockedLayout(), false);
            }
            // Fish-mode topics keep their layout and skip the isAcceptingHit(2) step.
            if (!LayoutConstants.isFishMode(changedObj.getLayout())) {
                int style = changedObj.getStyleSet().getQuickMask();
                int curColorSet = changedObj.getShapeTextStyle().getFlags();
                changedObj.isAcceptingHit(2);
                changedObj.getShapeTextStyle().setFlags(curColorSet);
                changedObj.getStyleSet().setQuickMask(style);
            }
        }

        // Recursion continues only below topics that are themselves in a tree-table mode; other
        // subtrees are left to their own layouts.
        if (LayoutConstants.isTreeTableMode(changedObj.getLayout())) {
            if (changedObj.hasActiveItem() || changedObj.isLabelSet()) {
                changedObj.updateBounds(false);
            }
            Vector<Topic> shapes = new Vector<>();
            changedObj.collectSubTopics(shapes, false);
            for (Topic subShape : shapes) {
                adjustSubShape(subShape);
            }
        }
    }

    @Override
    public void drawBound(FillStyle fillSTy) {
        // Draws only the child layouts' bounds; the table adds no outline of its own.
        for (ShapeLayout layout : mItems) {
            layout.drawBound(fillSTy);
        }
    }

    @Override
    public RectF adsorbArray(RectF arc) {
        // The argument is ignored; the whole layout frame is the adsorb area.
        return layoutFrame();
    }


    @Override
    public boolean doFindAdsorbedShape(PointF curpos, ShapeState state) {
        // Cells are scanned in the model map's iteration order and the first matching case wins,
        // filling state with the target parent, insert order, marker size and distance in
        // rotation; the hit area is the outline grown 6 up and down.
        boolean retval = false;

        Vector<Topic> selectedShapes = new Vector<>();
        // Dragged topics are the styled object's child topics, or the single listener topic
        // otherwise.
        if (state.style.asStyled() != null) {
            state.style.asStyled().collectChildTopics(selectedShapes);
        } else {
            selectedShapes.add(state.style.asListener());
        }
        RectF edge;
        float top, bottom;
        float x = 0, y = 0, h = 6;
        for (TableTreeItem item : m_tableModel.mTreeItemMap.values()) {
            edge = new RectF(item.mOutline);
            if (item.mItemType == TableTreeItem.ItemType.eitShape) {
                RectFUtils.offsetEdges(edge, 0, -6, 0, 6);
                // A shape cell reaches the right edge when its column is the last or its span ends
                // there: with 4 columns, column 3 span 1 or column 2 span 2; such cells also get
                // their right padding as hit area.
                if (item.mColumn == m_tableModel.mColumnCount.getValue() - 1 || item.mColumn + item.mColumnSpan == m_tableModel.mColumnCount.getValue()) {
                    RectFUtils.offsetEdges(edge, 0, 0, item.mRightOffset, 0);
                }
            } else {
                RectFUtils.offsetEdges(edge, 0, -6, 0, 6);
            }
            if (!edge.contains(curpos.x, curpos.y)) {
                continue;
            }
            if (item.mItemType == TableTreeItem.ItemType.eitShape) {
                top = item.mOutline.top;
                bottom = item.mOutline.bottom;
            } else {
                // For layout cells the bands are measured from the layout's own vertical bounds
                // rather than the cell outline.
                top = item.mLayout.yTopBound();
                bottom = item.mLayout.yBottomBound();
            }
            Topic itemShape = item.mItemType == TableTreeItem.ItemType.eitShape ? item.mShape : item.mLayout.mShape;
            // Cursor strictly inside the dragged topic's own cell puts the marker at the cell
            // center with the previous sibling as order; without a parent this case falls through
            // to the band tests.
            if (selectedShapes.contains(itemShape) && curpos.y < item.mOutline.bottom && curpos.y > item.mOutline.top) {
                //选中的自身
                Topic parentObj = itemShape.getSuperShape();
                if (parentObj != null) {
                    x = item.mOutline.centerX();
                    y = item.mOutline.centerY();
                    state.order = parentObj.getPrevSibling(itemShape.getId());
                    RectFUtils.setHeight(state.bounds, h);
                    RectFUtils.setWidth(state.bounds, item.mOutline.width());
                    state.rotation = Math.abs(curpos.y - y);
                    state.shape = parentObj;
                    retval = true;
                    break;
                }
            }
            // Band above the content: insert before itemShape, with the order set to its previous
            // sibling. A cell without a parent is skipped and the next cell is tried.
            if (curpos.y < top && curpos.y > edge.top) {
                Topic parentObj = itemShape.getSuperShape();
                if (parentObj == null) {
                    continue;
                }
                x = item.mOutline.centerX();
                y = item.mOutline.top;
                state.order = parentObj.getPrevSibling(itemShape.getId());
                RectFUtils.setHeight(state.bounds, h);
                RectFUtils.setWidth(state.bounds, item.mOutline.width());
                state.rotation = Math.abs(curpos.y - y);
                state.shape = parentObj;
                retval = true;
                break;
            }
            // Band below the content: insert after itemShape, with the order set to its own id.
            if (curpos.y < edge.bottom && curpos.y > bottom) {
                Topic parentObj = itemShape.getSuperShape();
                if (parentObj == null) {
                    continue;
                }
                x = item.mOutline.centerX();
                y = item.mOutline.bottom;
                state.order = itemShape.getId();
                RectFUtils.setHeight(state.bounds, h);
                RectFUtils.setWidth(state.bounds, item.mOutline.width());
                state.rotation = Math.abs(curpos.y - y);
                state.shape = parentObj;
                retval = true;
                break;
            }
            // For last-column shape cells, a cursor between the shape's left bound and the grown
            // right edge makes the shape itself the parent with order 0 and a vertical marker as
            // tall as the cell; a dragged shape is skipped.
            if (item.mItemType == TableTreeItem.ItemType.eitShape) {
                if ((item.mColumn == m_tableModel.mColumnCount.getValue() - 1 || item.mColumn + item.mColumnSpan == m_tableModel.mColumnCount.getValue()) &&
                        (curpos.x > item.mShape.getLocalBounds(true).left && curpos.x < edge.right)) {
                    if (selectedShapes.contains(item.mShape)) {
                        continue;
                    }
                    x = item.mOutline.right;
                    y = item.mOutline.centerY();
                    state.order = 0;
                    RectFUtils.setHeight(state.bounds, item.mOutline.height());
                    RectFUtils.setWidth(state.bounds, h);
                    state.rotation = Math.abs(curpos.x - x);
                    state.shape = item.mShape;
                    retval = true;
                    break;
                }
            }
        }
        if (retval) {
            // bounds is centered on the chosen marker point only after a match.
            RectFUtils.moveTo(state.bounds, new PointF(x - state.bounds.width() * 0.5f, y - state.bounds.height() * 0.5f));
        }
        return retval;
    }

    /**
     * Any topic found in a cell, compared by identity, maps to the model's root shape; others give
     * null.
     */
    public Topic findTitleShape(Topic curShape) {
        for (TableTreeItem item : m_tableModel.mTreeItemMap.values()) {
            if (item.mItemType == TableTreeItem.ItemType.eitShape) {
                if (item.mShape == curShape) {
                    return m_tableModel.m_rootShape;
                }
            } else if (item.mLayout.mShape == curShape) {
                return m_tableModel.m_rootShape;
            }
        }
        return null;
    }

    @Override
    public boolean hasShape(Topic topic) {
        return m_tableModel.hasShape(topic);
    }

    @Override
    public void initShape(Topic inShape) {
        // Direction is forced to right whatever the mode; a style value of 2 calls refreshLayout,
        // otherwise quick mask and text flags are saved and restored around isAcceptingHit(2).
        super.initShape(inShape);
        setLayoutDirection(LayoutDirection.ldRight);
        int style = inShape.getStyleSet().getQuickMask();
        int curColorSet = inShape.getShapeTextStyle().getFlags();
        if (inShape.getStyleValue() == 2) {
            inShape.refreshLayout();
        } else {
            inShape.isAcceptingHit(2);
            inShape.getShapeTextStyle().setFlags(curColorSet);
            inShape.getStyleSet().setQuickMask(style);
        }

        //便利递归全部调整
        Vector<Topic> shapes = new Vector<>();
        inShape.collectSubTopics(shapes, false);
        for (Topic subShape : shapes) {
            adjustSubShape(subShape);
        }

        // Only TreeTableTop gives a top title; every other mode, TreeTableLeft included, gives
        // left.
        switch (inShape.getLayout()) {
            case OLyt_TreeTableTop:
                m_titleDirect = TableTreeModel.TitleDirect.etdTop;
                break;
            default:
                m_titleDirect = TableTreeModel.TitleDirect.etdLeft;
                break;
        }
    }

    /**
     * Stays top until initShape runs.
     */
    private TableTreeModel.TitleDirect m_titleDirect = TableTreeModel.TitleDirect.etdTop;

    @Override
    public void layout() {
        // 父节点为表格布局时不在此处布局
        Topic parent = mShape.getSuperShape();
        // A table nested in another tree-table parent is left for the parent's layout to place.
        if (parent != null && LayoutConstants.isTreeTableMode(parent.getLayout())) {
            return;
        }
        m_tableModel.setTitleDirect(m_titleDirect);
        m_tableModel.init(getLayoutManager(), mShape);

        for (TableTreeItem item : m_tableModel.mTreeItemMap.values()) {
            Topic itemShape = item.mItemType == TableTreeItem.ItemType.eitShape ? item.mShape : item.mLayout.mShape;
            // Each cell topic is registered with the layout manager; its callouts get flag 256,
            // are moved to (-1, -1) and have their whole subtree flagged through hideShape.
            getLayoutManager().addShape(itemShape);
            Vector<CalloutShape> callouts = new Vector<>();
            itemShape.collectCallouts(callouts, false);

            for (CalloutShape callout : callouts) {
                callout.addFlags(256, false);
                callout.moveTo(new PointF(-1, -1));
                hideShape(callout);
            }
            Vector<BoundaryShape> boundaries = new Vector<>();
            itemShape.collectConnectors(boundaries);
            for (BoundaryShape boundary : boundaries) {
                Vector<Topic> boundaryedShapeFroms = boundary.getChildTopics();
                if (boundaryedShapeFroms.contains(itemShape)) {
                    // A boundary around the cell topic is flagged, with its parent topic's
                    // subtree, unless the topic is this layout's own shape and the boundary covers
                    // more than it: a boundary over the root and one sibling stays unflagged.
                    if (itemShape != mShape || boundaryedShapeFroms.size() <= 1) {
                        boundary.addFlags(256, false);
                        Topic boundaryParent = boundary.getParentTopic();
                        if (boundaryParent != null) {
                            boundaryParent.addFlags(256, false);
                            hideShape(boundaryParent);
                        }
                    }
                }
            }
        }
        Vector<ShapeLayout> subLayoutList = new Vector<>();
        m_tableModel.getSubLayouts(subLayoutList);

        // Sub-layouts are laid out and attached as children before the model positions cells,
        // since cell sizing and placement read each layout's frame, width and base.
        for (ShapeLayout subLayout : subLayoutList) {
            subLayout.layout();
            addLayout(subLayout);
        }

        Vector<Topic> topicList = new Vector<>();
        // The model is anchored at the outline's top-left and returns topics to queue; an empty
        // list queues nothing.
        m_tableModel.layout(new PointF(mOutline.left, mOutline.top), topicList);
        if (!topicList.isEmpty()) {
            getLayoutManager().queueShapes(topicList);
        }

        // Size and base point come from the model, so callers see the table's extent rather than
        // the root shape's.
        mWidth = m_tableModel.mWidth;
        mHeight = m_tableModel.mHeight;
        mBaseX = m_tableModel.localPos().x;
        mBaseY = m_tableModel.localPos().y;
    }


    //计算布局偏移量
    @Override
    public float layoutOffset(LayoutDirection offsetDirection) {
        float offset = 0;
        Topic curShape = mShape;
        if (curShape == null) {
            return 0;
        }

        // Left-title tables offset only for directions other than right, up or down, by total
        // width minus the root cell width: a 400-wide table with a 120-wide root cell gives 280;
        // top-title tables do the same vertically for directions other than left, right or down.
        if (m_titleDirect == TableTreeModel.TitleDirect.etdLeft) {
            if (offsetDirection == LayoutDirection.ldRight || offsetDirection == LayoutDirection.ldUp || offsetDirection == LayoutDirection.ldDown) {
                offset = 0;
            } else {
                RectF curBox = m_tableModel.shapeBound(curShape);
                offset = mWidth - curBox.width();
            }
        } else {
            if (offsetDirection == LayoutDirection.ldLeft || offsetDirection == LayoutDirection.ldRight || offsetDirection == LayoutDirection.ldDown) {
                offset = 0;
            } else {
                RectF curBox = m_tableModel.shapeBound(curShape);
                offset = mHeight - curBox.height();
            }
        }
        return offset;
    }

    // 为形状及其全部子图形设置 256 标记
    private void hideShape(Topic inShape) {
        Vector<MindShape> shapeList = new Vector<>();
        inShape.collectAll(shapeList, false);
        for (MindShape item : shapeList) {
            item.addFlags(256, false);
        }
    }

    @Override
    public void setShapeBound(Topic inShape, RectF newBox) {
        // Cell bounds are stored and read through the model.
        m_tableModel.setShapeBound(inShape, newBox);
    }

    @Override
    public RectF shapeBound(Topic inShape) {
        return m_tableModel.shapeBound(inShape);
    }

    @Override
    public void updateBound() {
        // Delta is the current position minus the last aim: aim (100, 100) and position (110, 95)
        // give (10, -5); the model applies it, children follow, then the aim is reset so the next
        // call sees only new movement.
        PointF pos = mShape.getPositionData().subtract(mAimPos).toPointF();
        m_tableModel.updateShapeBound(pos.x, pos.y);
        //调用下级布局
        for (ShapeLayout layout : mItems) {
            layout.updateBound();
        }
        mAimPos = mShape.getPositionData().clone();
    }

    @Override
    public void updateConnectors() {
        DiagramPage page = mShape.getDocument();
        // Without a document nothing is flagged and child layouts are not updated.
        if (page == null) {
            return;
        }
        for (TableTreeItem item : m_tableModel.mTreeItemMap.values()) {
            // For shape cells, each related topic's connector, found by its super id, gets flag
            // 256; layout cells are reached through the child loop below.
            if (item.mItemType == TableTreeItem.ItemType.eitShape) {
                Topic curShape = item.mShape;
                Vector<Topic> connectorShapes = new Vector<>();
                curShape.collectRelated(connectorShapes, false, 0, false);
                for (Topic related : connectorShapes) {
                    ShapeNode connectorShape = page.getMMConnectorById(related.getToSuperId());
                    if (connectorShape != null) {
                        connectorShape.addFlags(256, false);
                    }
                }
            }
        }

        for (ShapeLayout layout : mItems) {
            layout.updateConnectors();
        }
    }

    @Override
    public void updatePosition() {
        // Root-level shapes move the model by page position minus shape position, others by the
        // old aim minus the shape's bounds center; children then update and a clone of the
        // position becomes the new aim.
        if (mShape.isMainIdea() || mShape.isParentRoot()) {
            ShapeNode page = mShape.getDocument();
            if (page != null) {
                PointF offset = page.getPositionData().subtract(mShape.getPositionData()).toPointF();
                m_tableModel.offset(offset.x, offset.y);
            }
        } else {
            RectF bound = mShape.getLocalBounds(true);
            PathPoint pointf = new PathPoint((bound.left + bound.right) / 2, (bound.top + bound.bottom) / 2);
            PointF offset = mAimPos.subtract(pointf).toPointF();
            m_tableModel.offset(offset.x, offset.y);
        }
        //调用下级布局进行更新位置
        for (ShapeLayout layout : mItems) {
            layout.updatePosition();
        }
        mAimPos = mShape.getPositionData().clone();
    }

    @Override
    public void updateShapeBound(Topic shape, float dx, float dy) {
        // Per-shape bound changes go straight to the model; child layouts are not called here.
        m_tableModel.updateShapeBound(shape, dx, dy);
    }
}
