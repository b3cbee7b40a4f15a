/*
 * Models one cell of a table-shaped tree layout, holding either a Topic shape or a nested
 * ShapeLayout along with its grid row and column, spans, padding on each side, horizontal
 * alignment and cell outline. The create factories choose the content type and take the alignment
 * from the content's paragraph alignment. contentRect reports the padded size the cell asks for;
 * updateOutline, moveTo and offset then set the outline, and updatePosition places the content
 * inside it by alignment.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.icons.RectFUtils;
import app.mindmap.layout.Topic;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.svg.TextRenderer;

public class TableTreeItem {
    // 类型
    public ItemType mItemType;
    // 所在行
    public int mRow;
    // 所在列
    public int mColumn;
    // 行跨度
    public int mRowSpan;
    // 列跨度
    public int mColumnSpan;
    // 顶部间距
    public float mTopOffset;
    // 底部间距
    public float mBottomOffset;
    // 左部间距
    public float mLeftOffset;
    // 右部间距
    public float mRightOffset;
    // 自身形状布局时对齐方式
    public ShapeAlignment mAlignment;
    // 整个单元格边框范围
    public RectF mOutline;
    // 局部坐标
    public PointF mLocalPos;
    // 当 item 为形状时使用
    public Topic mShape;
    // 当 item 为布局时使用
    public ShapeLayout mLayout;

    /**
     * Defaults give a one-by-one cell with 15 padding on every side, left alignment, an empty
     * outline and no content; the factories fill in the rest.
     */
    public TableTreeItem() {
        mRow = 0;
        mColumn = 0;
        mRowSpan = 1;
        mColumnSpan = 1;
        mTopOffset = 15;
        mBottomOffset = 15;
        mLeftOffset = 15;
        mRightOffset = 15;
        mItemType = ItemType.eitShape;
        mAlignment = ShapeAlignment.eSALeft;
        mOutline = new RectF();
        mLocalPos = new PointF();

        mShape = null;
        mLayout = null;
    }

    /**
     * Returns null for a null shape; without a text holder the default left alignment stays.
     */
    public static TableTreeItem create(Topic inShape, int row, int column) {
        if (inShape == null) {
            return null;
        }
        TableTreeItem item = new TableTreeItem();
        item.mItemType = ItemType.eitShape;
        item.mRow = row;
        item.mColumn = column;
        item.mShape = inShape;
        TextRenderer textHolder = inShape.ensureTextHolder();
        if (textHolder != null) {
            int flag = textHolder.getTextStyle().getParagraphFormat().getAlignment();
            // Bits are tested in order, so bit 1 wins: a flag of 3 gives left, 2 gives right, and
            // 4 or 0 gives center.
            if ((flag & 1) == 1) {
                item.mAlignment = ShapeAlignment.eSALeft;
            } else if ((flag & 2) == 2) {
                item.mAlignment = ShapeAlignment.eSARight;
            } else {
                item.mAlignment = ShapeAlignment.eSACenter;
            }
        }
        return item;
    }

    /**
     * Returns null for a null layout; inLayout.mShape is used without a null check.
     */
    public static TableTreeItem create(ShapeLayout inLayout, int row, int column) {
        if (inLayout == null) {
            return null;
        }
        TableTreeItem item = new TableTreeItem();
        item.mItemType = ItemType.eitLayout;
        item.mRow = row;
        item.mColumn = column;
        item.mLayout = inLayout;
        // A TimeRightTurn layout whose shape is not being edited gets 25 horizontal padding
        // instead of 15.
        if (inLayout.getType() == LayoutMode.OLyt_TimeRightTurn && !inLayout.mShape.isEditing()) {
            item.mLeftOffset = 25;
            item.mRightOffset = 25;
        }
        TextRenderer textHolder = inLayout.mShape.ensureTextHolder();
        if (textHolder != null) {
            int flag = textHolder.getTextStyle().getParagraphFormat().getAlignment();
            // Unlike the shape factory, values are matched exactly and the fallback is right: 1
            // gives left, 4 gives center, and 2, 3 or 0 give right.
            if (flag == 1) {
                item.mAlignment = ShapeAlignment.eSALeft;
            } else if (flag == 4) {
                item.mAlignment = ShapeAlignment.eSACenter;
            } else {
                item.mAlignment = ShapeAlignment.eSARight;
            }
        }
        return item;
    }

    public enum ItemType {
        eitShape,
        eitLayout
    }

    public enum ShapeAlignment {
        eSALeft,
        eSACenter,
        eSARight
    }

    /**
     * 获得单元格最小绘制区域
     */
    public RectF contentRect() {
        // Content bounds (shape local bounds or layout frame) are passed to offsetEdges with
        // negated left and top padding and positive right and bottom padding; missing content
        // yields an empty rect.
        if (mItemType == ItemType.eitShape) {
            if (mShape == null) {
                return new RectF();
            }
            RectF box = mShape.getLocalBounds(true);
            RectFUtils.offsetEdges(box, -mLeftOffset, -mTopOffset, mRightOffset, mBottomOffset);
            return box;
        } else {
            if (mLayout == null) {
                return new RectF();
            }
            RectF box = mLayout.layoutFrame();
            RectFUtils.offsetEdges(box, -mLeftOffset, -mTopOffset, mRightOffset, mBottomOffset);
            return box;
        }
    }

    /**
     * Builds a new index whose mData refers to whichever content object matches the item type.
     */
    public TableItemIndex index() {
        TableItemIndex index = new TableItemIndex();
        index.mRow = mRow;
        index.mColumn = mColumn;
        index.mType = mItemType;
        if (mItemType == ItemType.eitShape) {
            index.mData = mShape;
        } else {
            index.mData = mLayout;
        }
        return index;
    }

    /**
     * 移到到指定坐标
     */
    public void moveTo(PointF pos) {
        // Only the outline moves; the content and mLocalPos stay put until updatePosition runs,
        // unlike offset, which re-places the content at once.
        RectFUtils.moveTo(mOutline, pos);
    }

    /**
     * 偏移指定坐标
     */
    public void offset(float dx, float dy) {
        mOutline.offset(dx, dy);
        updatePosition();
    }


    /**
     * 更新自身外边框
     */
    public void updateOutline(float width, float height) {
        // Changes only the outline size; the content follows on a later updatePosition call.
        RectFUtils.setWidth(mOutline, width);
        RectFUtils.setHeight(mOutline, height);
    }

    /**
     * 更新自身位置
     */
    public void updatePosition() {
        float newX = 0;
        float newY = 0;
        switch (mItemType) {
            case eitShape:
                if (mShape != null) {
                    RectF bound = mShape.getLocalBounds(true);
                    switch (mAlignment) {
                        case eSALeft:
                            // Shape x is its center: with outline left 0, width 200, padding 15
                            // and a 60-wide shape, left gives 45, right gives 155, center gives
                            // 100.
                            newX = mOutline.left + mLeftOffset + bound.width() * 0.5f;
                            break;
                        case eSACenter:
                            newX = mOutline.centerX();
                            break;
                        case eSARight:
                            newX = mOutline.right - mRightOffset - bound.width() * 0.5f;
                            break;
                    }
                    newY = mOutline.top + mOutline.height() * 0.5f;
                    // The bounds keep their top-left corner, and the point is moved to the center
                    // of the getWidth x getHeight box instead of the full bounds.
                    if (mShape.hasActiveItem() || mShape.isLabelSet()) {
                        float h = bound.height();
                        float w = bound.width();
                        newY = newY - h * 0.5f + mShape.getHeight() * 0.5f;
                        newX = newX - w * 0.5f + mShape.getWidth() * 0.5f;
                    }
                    // mLocalPos keeps the target point relative to the outline's top-left corner.
                    mLocalPos.x = newX - mOutline.left;
                    mLocalPos.y = newY - mOutline.top;
                    mShape.moveTo(new PointF(newX, newY));
                }
                break;
            case eitLayout:
                if (mLayout != null) {
                    switch (mAlignment) {
                        case eSALeft:
                            // Layout x is its base point: with outline left 0, width 300, padding
                            // 15, layout width 200 and mBaseX 40, left gives 55, center gives 90,
                            // right gives 300-15-160=125.
                            newX = mOutline.left + mLeftOffset + mLayout.mBaseX;
                            break;
                        case eSACenter:
                            newX = mOutline.left + (mOutline.width() - mLayout.mWidth) * 0.5f + mLayout.mBaseX;
                            break;
                        case eSARight:
                            newX = mOutline.right - mRightOffset - (mLayout.mWidth - mLayout.mBaseX);
                            break;
                    }
                    newY = mOutline.top + (mOutline.height() - mLayout.mHeight) * 0.5f + mLayout.mBaseY;
                    // Collapsible layout shapes are lifted by half the shape's height after
                    // vertical centering.
                    if (mLayout.mShape.isCollapsible()) {
                        newY -= mLayout.mShape.getHeight() * 0.5f;
                    }
                    mLayout.moveTo(newX, newY);
                    // The layout gets its own copy of the cell outline, so later changes to this
                    // item's outline do not alter it.
                    mLayout.mOutline = new RectF(mOutline);
                }
                break;
        }
    }
}
