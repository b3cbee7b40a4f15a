/*
 * Groups EDGridItem cells into one grid row and measures, places and pads them as a unit. width
 * sums the cells, and height aligns them on the tallest baseline. layout walks a cursor across the
 * cells in either direction, advancing by each cell's width. itemsBound and itemLayouts collect
 * the real shapes, skipping spacers. adjustSpace stretches a row to a target width through each
 * cell's padding.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import j.h.c.h.layout.ShapeLayout;

import java.util.ArrayList;
import java.util.List;

public class EDGridRow {

    public int row = 0;
    /**
     * Gap passed in at creation; no method in this class reads it.
     */
    public float mSpace = 0;
    public List<EDGridItem> mItems = new ArrayList<>();

    public static EDGridRow create(int row, float space) {
        EDGridRow r = new EDGridRow();
        r.row = row;
        r.mSpace = space;
        return r;
    }

    public void clear() {
        mItems.clear();
    }

    public void addItem(EDGridItem item) {
        mItems.add(item);
    }

    public float width() {

        float w = 0;
        for (EDGridItem item : mItems) {
            w += item.width();
        }
        return w;
    }

    public float height() {
        // Cells are aligned on a shared baseline: the height is the largest distance above it plus
        // the largest distance below it, which can exceed the tallest single cell.
        float base = 0;
        float bottom = 0;
        for (EDGridItem item : mItems) {
            base = Math.max(base, item.baseY());
            bottom = Math.max(bottom, item.height() - item.baseY());
        }

        return base + bottom;
    }

    public float baseY() {
        float base = 0;
        for (EDGridItem item : mItems) {
            base = Math.max(base, item.baseY());
        }
        return base;
    }

    public int column() {
        return mItems.size();
    }

    public void layout(boolean first, PointF position) {
        PointF newPos = new PointF(position.x, position.y);
        for (EDGridItem item : mItems) {
            item.layout(first, newPos);
            if (first) {
                // The cursor advances by each cell's full width including mLeft and mRight, so
                // padding set by adjustSpace shifts the later cells.
                newPos.x += item.width();
            } else {
                newPos.x -= item.width();
            }
        }
    }

    public List<ShapeLayout> itemLayouts() {
        List<ShapeLayout> findItems = new ArrayList<>();
        for (EDGridItem item : mItems) {
            for (ShapeLayout shapeLayout : item.mItems) {
                if (shapeLayout != null && !shapeLayout.isLayoutSpacer()) {
                    findItems.add(shapeLayout);
                }
            }
        }
        return findItems;
    }


    public RectF itemsBound(float offset) {
        // An empty row returns a zero rectangle.
        float left = 0, top = 0, right = 0, bottom = 0;

        List<ShapeLayout> findItems = new ArrayList<>();
        for (EDGridItem item : mItems) {
            for (ShapeLayout shapeLayout : item.mItems) {
                if (shapeLayout != null && !shapeLayout.isLayoutSpacer()) {
                    findItems.add(shapeLayout);
                }
            }
        }
        for (ShapeLayout shape : findItems) {
            // The first shape, found by identity, seeds the bounds. Horizontal extents come from
            // each anchor widened by offset on both sides, and vertical extents from the outline
            // as it stands.
            if (shape == findItems.get(0)) {

                left = shape.mAimPos.getXValue() - shape.mBaseX - offset;
                right = shape.mAimPos.getXValue() + shape.mWidth - shape.mBaseX + offset;
                top = shape.mOutline.top;
                bottom = shape.mOutline.bottom;

            } else {
                left = Math.min(left, shape.mAimPos.getXValue() - shape.mBaseX - offset);
                right = Math.max(right, shape.mAimPos.getXValue() + shape.mWidth - shape.mBaseX + offset);
                top = Math.min(top, shape.mOutline.top);
                bottom = Math.max(bottom, shape.mOutline.bottom);
            }
        }
        return new RectF(left, top, right, bottom);
    }


    public void adjustSpace(float aimWidth, boolean keepSpace) {
        // With keepSpace set, or when the row already meets aimWidth, nothing changes. The
        // shortfall is split evenly and assigned, not added: aimWidth 300, width 240 and three
        // cells give 20 each.
        if (!keepSpace) {
            // spread the missing width evenly over the items
            float realW = width();
            float needAdd = aimWidth - realW;
            if (needAdd > 0) {
                needAdd /= mItems.size();
                for (EDGridItem item : mItems) {
                    // In even rows the last cell is padded on the left and the others on the
                    // right; odd rows mirror this. A single cell takes the padding on its right in
                    // even rows and on its left in odd rows.
                    if (row % 2 == 0) {
                        if (mItems.size() > 1 && mItems.get(mItems.size() - 1) == item) {
                            item.mLeft = needAdd;
                        } else {
                            item.mRight = needAdd;
                        }
                    } else {
                        if (mItems.size() > 1 && mItems.get(mItems.size() - 1) == item) {
                            item.mRight = needAdd;
                        } else {
                            item.mLeft = needAdd;
                        }
                    }
                }
            }
        }
    }
}
