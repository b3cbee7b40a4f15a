/*
 * Turns a tree of Topic nodes into a grid of TableTreeItem cells and lays that grid out. init
 * counts leaves and depth with traverseShape to size the grid. createTable then walks the tree
 * with createTreeItem, giving each node a row, a column and spans; in etdTop mode it moves the
 * root into a title row across the top. layout sizes columns and rows from the cells' content,
 * stretches each cell over its spans, positions it, and records the total size that layoutFrame
 * and size report. The bound lookups and offset methods find cells by the identity of their Topic
 * and shift their outlines after layout.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import app.icons.RectFUtils;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.Topic;
import j.h.c.h.layout.Counter;
import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.ShapeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class TableTreeModel {
    public enum TitleDirect{
        etdLeft, // 标题在左侧
        etdTop, // 标题在顶部
    }

    // 行数、列数
    public final Counter mRowCount = new Counter(0);
    public final Counter mColumnCount = new Counter(0);

    public TitleDirect mTitleDirect = TitleDirect.etdLeft; // 默认标题在左侧
    /**
     * Written only by layout, as the sums of the column widths and row heights, so they stay zero
     * until layout runs.
     */
    public float mWidth = 0.0f;
    public float mHeight = 0.0f;

    public LayoutManager mLayoutManager = null;
    public Topic m_rootShape = null;

    // treeItem of first column if be used for title
    public TreeMap<TableItemIndex, TableTreeItem> mTreeItemMap = new TreeMap<>();

    /**
     * Leaves the grid empty; init must be called before the table holds any cells.
     */
    public TableTreeModel() {
        super();
    }

    public TableTreeModel(LayoutManager layoutManager, Topic shape) {
        super();
        init(layoutManager, shape);
    }

    /**
     * Cell indices come from a fresh pair of counters starting at row 0, column 0, so the root
     * cell is placed at index (0,0).
     */
    public void createTable(Topic shape) {
        Counter rowCounter = new Counter(0);
        Counter columnCounter = new Counter(0);
        createTreeItem(shape, rowCounter, columnCounter);

        if(mTitleDirect == TitleDirect.etdTop) {
            Vector<Topic> vctSubShapes = new Vector<>();
            shape.collectSubTopics(vctSubShapes, false);
            // Only a root with children is rearranged; a childless root stays a single cell.
            if (!vctSubShapes.isEmpty()) {
                // 第一列变为标题
                // first column be used for title
                mColumnCount.decrement();
                mRowCount.increment();

                // The copy is iterated because each cell's index, which is its map key, changes,
                // and every cell must be re-inserted under its new key.
                TreeMap<TableItemIndex, TableTreeItem> oldMap = new TreeMap<>(mTreeItemMap);
                mTreeItemMap.clear();
                // 重新设定index和span，以及map
                // reset index\span of item, and put those items into the map
                for (TableTreeItem item : oldMap.values()) {
                    // The root keeps index (0,0) and becomes a one-row title spanning every
                    // remaining column; e.g. 3 columns become 2 plus a new top row, and the root
                    // spans both.
                    if (item.mShape == m_rootShape) {
                        item.mColumnSpan = mColumnCount.getValue();
                        item.mRowSpan = 1;
                        mTreeItemMap.put(item.index(), item);
                    } else {
                        // Every other cell moves one column left, into the column the root
                        // vacated, and one row down, below the title.
                        item.mColumn--;
                        item.mRow++;
                        mTreeItemMap.put(item.index(), item);
                    }
                }

                oldMap.clear();;
            }// has children
        }

    }

    /**
     * Recursively adds a cell for shape at the current counters, then cells for its children to
     * its right; rowCounter advances once per leaf and columnCounter is restored after each nested
     * call. Example: a root with tree-table child A (whose children a1, a2 are not in tree-table
     * mode) and a non-table child B, in a 3-column grid, gives root (0,0) spanning 3 rows, A (0,1)
     * spanning 2 rows, a1 (0,2), a2 (1,2), and B (2,1) spanning 2 columns.
     */
    public void createTreeItem(Topic shape, Counter rowCounter, Counter columnCounter) {
        Counter leafCounter = new Counter(0);
        traverseShape(shape, leafCounter);

        TableTreeItem rootItem = TableTreeItem.create(shape, rowCounter.getValue(), columnCounter.getValue());
        // A node spans as many rows as its subtree has leaves, the same count traverseShape uses
        // for the row total.
        rootItem.mRowSpan = leafCounter.getValue();
        mTreeItemMap.put(rootItem.index(), rootItem);

        Vector<Topic> vctSubShapes = new Vector<>();
        shape.collectSubTopics(vctSubShapes, false);
        // A childless node fills every column from its own to the last and takes one row, so the
        // row counter moves on.
        if(vctSubShapes.isEmpty()) {
            rootItem.mColumnSpan = mColumnCount.getValue()-columnCounter.getValue();
            rowCounter.increment();
        }
        // Children sit one column to the right of this node.
        columnCounter.increment();
        for(int i = 0;i<vctSubShapes.size();i++) {
            Topic subShape = vctSubShapes.get(i);
            if(LayoutConstants.isTreeTableMode(subShape.getLayout())) {
                createTreeItem(subShape, rowCounter, columnCounter);
                // The nested call incremented the column for its own children; stepping back keeps
                // the next sibling in this node's child column.
                columnCounter.decrement();
            }else{
                // A child not in tree-table mode becomes a single layout cell made by the layout
                // manager; it takes one row and stretches to the last column, so its subtopics get
                // no cells of their own.
                TableTreeItem shapeItem = TableTreeItem.create(mLayoutManager.createLayout(subShape), rowCounter.getValue(), columnCounter.getValue());
                shapeItem.mColumnSpan = mColumnCount.getValue()-columnCounter.getValue();
                mTreeItemMap.put(shapeItem.index(), shapeItem);

                rowCounter.increment();
            }
        }// for(int i = 0;i<vctSubShapes.size();i++)
    }


    /**
     * Collects the cells whose last row is row: single-row cells starting there, and multi-row
     * cells that started above and end there. Multi-row cells starting at row are left out, so
     * layout sees each cell once, at the row where its height is settled.
     */
    public void getItemsWidthRow(int row, List<TableTreeItem> items) {
        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mRow == row && item.mRowSpan == 1
                    || item.mRow < row && item.mRowSpan + item.mRow - 1 == row) {
                items.add(item);
            }
        }
    }

    /**
     * Same rule as getItemsWidthRow, applied to columns: each cell appears only at its last
     * column.
     */
    public void getItemsWithColumn(int col, List<TableTreeItem> items) {
        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mColumn == col && item.mColumnSpan == 1
                    || item.mColumn < col && item.mColumnSpan + item.mColumn - 1 == col) {
                items.add(item);
            }
        }
    }

    /**
     * Adds the non-null layouts of layout cells; plain shape cells are skipped.
     */
    public void getSubLayouts(List<ShapeLayout> subLayouts) {
        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mItemType == TableTreeItem.ItemType.eitLayout) {
                if(item.mLayout != null) {
                    subLayouts.add(item.mLayout);
                }
            }
        }
    }

    /**
     * Matches by reference against a layout cell's shape or a shape cell's own topic.
     */
    public boolean hasShape(Topic shape) {
        if(shape == null)
            return false;
        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mItemType == TableTreeItem.ItemType.eitLayout) {
                if (item.mLayout != null) {
                    if (item.mLayout.mShape == shape) {
                        return true;
                    }
                }
            }
            if(item.mItemType == TableTreeItem.ItemType.eitShape) {
                if (item.mShape != null) {
                    if (item.mShape == shape) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does nothing if either argument is null, leaving the earlier table in place; otherwise
     * clears all state before rebuilding.
     */
    public void init(LayoutManager layoutManager, Topic shape) {
        if(layoutManager == null || shape == null) {
            return;
        }
        reset();;
        mLayoutManager = layoutManager;
        m_rootShape = shape;

        // mRowCount doubles as the leaf counter, so it ends holding the number of rows, while the
        // returned depth becomes the column count.
        int colCount = traverseShape(shape, mRowCount);;;
        mColumnCount.setValue(colCount);;;

        createTable(m_rootShape);
    }


    /**
     * True when the map holds exactly one cell, i.e. only the root.
     */
    public boolean isEmpty() {
        return mTreeItemMap.size() == 1;
    }

    /**
     * 重新布局，不仅仅是移动子形状的位置，还可能是改变子形状的大小以及子布局的位置
     * @param ltPos 子对象所属layout对应模型的左上角，也就是为子对象布局时的起始坐标点
     */
    public void layout(PointF ltPos, List<Topic> outTopics) {
        // Columns are sized left to right, so a spanning cell can subtract the already known
        // widths of the earlier columns it covers.
        List<Float> columnWidths = new ArrayList<>();
        // 先确定每一列的宽度
        for(int col = 0;col < mColumnCount.getValue();col++) {
            float width = 0.0f;
            List<TableTreeItem> items = new ArrayList<>();
            getItemsWithColumn(col, items);
            for(TableTreeItem item : items) {
                if(item.mColumn == col) {
                    width = Math.max(width, item.contentRect().width());
                }else { // 跨列时，减去之前区域的宽度，如果比实际的宽度大，则在最后一列中增加多余的宽度
                    // Example: a cell spanning columns 1 and 2 with content width 100, where
                    // column 1 is 60 wide, needs at least 40 in column 2; if column 1 were 100 or
                    // wider, the cell adds nothing.
                    float preWidth = 0.0f;
                    for(int i = 1;i < item.mColumnSpan;i++) {
                        preWidth += columnWidths.get(col-i);
                    }
                    if(item.contentRect().width() > preWidth) {
                        width = Math.max(width, item.contentRect().width()-preWidth);
                    }
                }
            }

            columnWidths.add(width);
        }

        // Row heights follow the same scheme from top to bottom, with a spanning cell's extra
        // height going to its last row.
        List<Float> rowHeights = new ArrayList<>();
        // 确定每一行的高度
        for(int row = 0; row < mRowCount.getValue(); row++) {
            float height = 0.0f;
            List<TableTreeItem> items = new ArrayList<>();
            getItemsWidthRow(row, items);
            for(TableTreeItem item : items) {
                if(item.mRow == row) {
                    height = Math.max(height, item.contentRect().height());
                }else {
                    float preHeight = 0.0f;
                    for(int i = 1; i < item.mRowSpan; i++) {
                        preHeight += rowHeights.get(row - i);
                    }
                    if(item.contentRect().height() > preHeight) {
                        height = Math.max(height, item.contentRect().height() - preHeight);
                    }
                }
            }

            rowHeights.add(height);
        }

        // Each cell is stretched to the summed widths and heights of the columns and rows it
        // spans.
        for(TableTreeItem item : mTreeItemMap.values()) {
            float width = 0.0f;
            float height = 0.0f;
            if(item.mColumnSpan > 1) {
                for(int i = 0;i < item.mColumnSpan;i++) {
                    width += columnWidths.get(item.mColumn+i);
                }
            }else{
                width = columnWidths.get(item.mColumn);
            }

            if(item.mRowSpan > 1) {
                for(int i = 0; i < item.mRowSpan; i++) {
                    height += rowHeights.get(item.mRow+i);
                }
            }else{
                height = rowHeights.get(item.mRow);
            }

            // 如果大小改变了，则把该形状加入输出列表
            RectF itemSize = item.contentRect();
            // Topics whose cell size changes are reported before updateOutline applies the new
            // size; a layout cell reports its layout's shape.
            if(itemSize.width() != width || itemSize.height() != height) {
                if(item.mItemType == TableTreeItem.ItemType.eitLayout) {
                    outTopics.add(item.mLayout.mShape);
                }else{
                    outTopics.add(item.mShape);
                }
            }

            item.updateOutline(width, height);
        }

        // 重新布局每一个子对象
        for(TableTreeItem item : mTreeItemMap.values()) {
            // A cell's offset from ltPos is the sum of the heights of the rows above it and the
            // widths of the columns before it.
            float top = 0.0f;
            for(int i = 0;i < item.mRow;i++) {
                top += rowHeights.get(i);
            }

            float left = 0.0f;
            for(int i = 0;i < item.mColumn;i++) {
                left += columnWidths.get(i);
            }
            item.moveTo(new PointF(ltPos.x+left, ltPos.y+top));
            item.updatePosition();
        }

        // 计算出表格模型的宽和高
        this.mWidth = 0.0f;
        this.mHeight = 0.0f;
        // The table's size is the sum of all column widths and all row heights.
        for(Float width : columnWidths) {
            this.mWidth += width;
        }

        for(Float height : rowHeights) {
            this.mHeight += height;
        }
    }

    /**
     * layout result
     * @return  the frame of table model
     */
    public RectF layoutFrame() {
        // The frame has the size from the last layout and is placed at the top-left of the root
        // cell at (0,0); without that cell it stays at the origin.
        RectF frame = new RectF();;;
        RectFUtils.setWidth(frame, mWidth);
        RectFUtils.setHeight(frame, mHeight);

        TableItemIndex itemIndex = new TableItemIndex(0, 0);
        TableTreeItem item = mTreeItemMap.get(itemIndex);
        if(item != null) {
            RectFUtils.moveTo(frame, new PointF(item.mOutline.left, item.mOutline.top));
        }

        return frame;
    }

    /**
     * layout result
     * @return the local position of table model
     */
    public PointF localPos() {
        TableItemIndex itemIndex = new TableItemIndex(0, 0);
        TableTreeItem item = mTreeItemMap.get(itemIndex);
        // Without a root cell the origin is returned; otherwise the root cell's own point object
        // is returned, not a copy.
        if(item == null) {
            return new PointF(0.0f, 0.0f);
        }
        return item.mLocalPos;
    }
    /**
     * Forwards the shift to every cell.
     */
    public void offset(float dx, float dy) {
        for(TableTreeItem item : mTreeItemMap.values()) {
            item.offset(dx, dy);
        }
    }

    /**
     * Clears the counters, the references and the cells; init calls it before rebuilding.
     */
    public void reset() {
        mRowCount.setValue(0);
        mColumnCount.setValue(0);
        mLayoutManager = null;
        m_rootShape = null;
        mTreeItemMap.clear();
    }

    /**
     * Replaces the outline of the first cell whose topic matches by reference; the given RectF
     * object itself is stored, so later changes to it show through.
     */
    public void setShapeBound(Topic shape, RectF bound) {
        if(shape == null) {
            return;
        }

        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mItemType == TableTreeItem.ItemType.eitLayout) {
                if(item.mLayout != null) {
                    if(item.mLayout.mShape == shape) {
                        item.mOutline = bound;
                        return;
                    }
                }
            }
            if(item.mItemType == TableTreeItem.ItemType.eitShape) {
                if(item.mShape != null) {
                    if(item.mShape == shape) {
                        item.mOutline = bound;
                        break;
                    }
                }
            }
        }
    }

    public void setTitleDirect(TitleDirect titleDirect) {
        this.mTitleDirect = titleDirect;
    }

    /**
     * Returns the matching cell's outline object itself, or a new empty rect when shape is null or
     * not found.
     */
    public RectF shapeBound(Topic shape) {
        if(shape == null) {
            return new RectF();
        }

        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mItemType == TableTreeItem.ItemType.eitLayout) {
                if(item.mLayout != null) {
                    if(item.mLayout.mShape == shape) {
                        return item.mOutline;
                    }
                }
            }
            if(item.mItemType == TableTreeItem.ItemType.eitShape) {
                if(item.mShape != null) {
                    if(item.mShape == shape) {
                        return item.mOutline;
                    }
                }
            }
        }

        return new RectF();
    }

    public SizeF size() {
        return new SizeF(mWidth, mHeight);
    }

    /**
     * Returns the depth of the tree-table part of shape's subtree, counting shape as one column,
     * and increments leafCounter once per leaf. A null shape returns 0; a childless shape counts
     * one leaf and returns 1. With the createTreeItem example, A returns 2 and adds two leaves, B
     * adds one, so the root returns 3 with three leaves.
     */
    public int traverseShape(Topic shape, Counter leafCounter) {
        if (shape == null) {
            return 0;
        }

        Vector<Topic> vctSubShapes = new Vector<>();
        shape.collectSubTopics(vctSubShapes, false);
        if(vctSubShapes.isEmpty()) {
            leafCounter.increment();
            return 1;
        }

        int maxRowCount = 0;
        // 遍历子对象，找出列数最大的列数
        for(int i = 0; i < vctSubShapes.size(); i++) {
            Topic subShape = vctSubShapes.get(i);
            // Only children in tree-table mode are descended into; any other child counts as one
            // column and one leaf, however many subtopics it has.
            if(LayoutConstants.isTreeTableMode(subShape.getLayout())) {
                int rowCount = traverseShape(subShape, leafCounter);
                maxRowCount = Math.max(maxRowCount, rowCount);
            }else{
                maxRowCount = Math.max(maxRowCount, 1);
                leafCounter.increment();
            }
        }

        return maxRowCount + 1;
    }

    /**
     * Moves the outline of the first matching cell by dx, dy, keeping its size.
     */
    public void updateShapeBound(Topic shape, float dx, float dy) {
        if(shape == null) {
            return;
        }

        for(TableTreeItem item : mTreeItemMap.values()) {
            if(item.mItemType == TableTreeItem.ItemType.eitLayout) {
                if(item.mLayout != null) {
                    if(item.mLayout.mShape == shape) {
                        float left = item.mOutline.left + dx;
                        float top = item.mOutline.top + dy;
                        RectFUtils.moveTo(item.mOutline, new PointF(left, top));
                        return;
                    }
                }
            }
            if(item.mItemType == TableTreeItem.ItemType.eitShape) {
                if(item.mShape != null) {
                    if(item.mShape == shape) {
                        float left = item.mOutline.left + dx;
                        float top = item.mOutline.top + dy;
                        RectFUtils.moveTo(item.mOutline, new PointF(left, top));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves every cell's outline by dx, dy, keeping the sizes.
     */
    public void updateShapeBound(float dx, float dy) {
        for(TableTreeItem item : mTreeItemMap.values()) {
            float left = item.mOutline.left + dx;
            float top = item.mOutline.top + dy;
            RectFUtils.moveTo(item.mOutline, new PointF(left, top));
        }
    }
}
