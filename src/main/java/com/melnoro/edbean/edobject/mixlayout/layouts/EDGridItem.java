/*
 * Holds one grid cell: a horizontal run of shape layouts and LayoutSpacer pairs, with padding on
 * either side. width, height, baseY and baseX measure the run. layout places each entry
 * left-to-right or right-to-left and moves the parent of each spacer pair to a point between the
 * pair. EDGridRow builds rows from these cells, padding them and laying them out side by side.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;

import app.mindmap.layout.LayoutConstants;
import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;

import java.util.ArrayList;
import java.util.List;

public class EDGridItem {
    public int index = 0;
    public int row = 0;
    public int column = 0;
    /**
     * Extra padding before and after the run, added to width and applied before placement;
     * EDGridRow.adjustSpace sets it.
     */
    public float mLeft = 0;
    public float mRight = 0;
    /**
     * Gap added after every non-spacer entry.
     */
    public float mSpace = 0;
    /**
     * When set, width drops one trailing gap.
     */
    public boolean mLast = false;
    public List<ShapeLayout> mItems = new ArrayList<>();

    public static EDGridItem create(int index, float space) {
        EDGridItem item = new EDGridItem();
        item.index = index;
        item.mSpace = space;
        return item;
    }

    public float width() {
        float result = 0;
        for (ShapeLayout shapeLayout : mItems) {
            // Spacers add only their own width; shapes also add a gap. For shapes of width 50 and
            // 30, gap 10, mLast set and mLeft 5: 60 + 40 - 10 + 5 = 95.
            if (shapeLayout.isLayoutSpacer()) {
                result += shapeLayout.mWidth;
            } else {
                result += shapeLayout.mWidth + mSpace;
            }
        }
        if (mLast) {
            result -= mSpace;
        }
        result = result + (mLeft + mRight);
        return result;
    }

    public float height() {

        // The first non-spacer decides the vertical side that spacer heights count toward. A list
        // holding spacers must also hold a non-spacer, since policyLayout is dereferenced for each
        // spacer.
        ShapeLayout policyLayout = null;
        for (ShapeLayout shapeLayout : mItems) {
            if (!shapeLayout.isLayoutSpacer()) {
                policyLayout = shapeLayout;
                break;
            }
        }
        float baseMax = 0;
        float bottomMax = 0;
        for (ShapeLayout shapeLayout : mItems) {
            if (shapeLayout.isLayoutSpacer()) {
                if (policyLayout.isLayoutDirUp()) {
                    baseMax = Math.max(baseMax, shapeLayout.mHeight);
                } else {
                    bottomMax = Math.max(bottomMax, shapeLayout.mHeight);
                }

            } else {
                baseMax = Math.max(baseMax, shapeLayout.mBaseY);
                bottomMax = Math.max(bottomMax, shapeLayout.mHeight - shapeLayout.mBaseY);
            }
        }
        return Math.max(0, baseMax + bottomMax);
    }

    public float baseX(float rowLeft){
        // Even rows take the first entry's own base offset. Odd rows measure from the cell's right
        // end: width 200 with a first entry of width 60 and base 20 gives 200 - 40 = 160. The list
        // must not be empty.
        if (row % 2 == 0) {
            // index = 0
            return mItems.get(0).mBaseX;
        }
        float imageWidth = mItems.get(0).mWidth - mItems.get(0).mBaseX;
        float imageLeft = width() - imageWidth;
        return imageLeft;
    }
    public float baseY(){
        float base = 0;
        for (ShapeLayout shapeLayout : mItems) {
            if (shapeLayout.isLayoutSpacer()) {
                LayoutSpacer sp = (LayoutSpacer) shapeLayout;
                // Only the trailing spacer of a pair counts, and only when its parent grows
                // upward; then its full height lies above the baseline.
                if (sp.nextSpacer == null) {
                    if (sp.parentLayout != null && sp.parentLayout.isLayoutDirUp()) {
                        base = Math.max(base, shapeLayout.mHeight);
                    }
                }
            }else {
                base = Math.max(base, shapeLayout.mBaseY);
            }
        }
        return base;
    }

    /**
     * Places the items from position, to the right when first is true and to the left otherwise.
     * For the leftward direction each spacer pair is swapped first.
     */
    public void layout(boolean first, PointF position) {

        PointF newPos = new PointF(position.x, position.y);
        if (first) {
            newPos.x = newPos.x + mLeft;
        } else {
            newPos.x = newPos.x - mRight;
        }
        // For right-to-left placement, each trailing spacer trades places and links with its
        // partner. parentLayout, children and positionY move onto the new trailing one, so the
        // parent is still positioned from the trailing spacer. This rewrites mItems and the spacer
        // links in place.
        if (!first) {
            for (int i = 0; i < mItems.size(); i++) {
                ShapeLayout layout = mItems.get(i);
                if (layout.isLayoutSpacer()) {
                    LayoutSpacer sp = (LayoutSpacer) layout;
                    if (sp.nextSpacer == null) {

                        LayoutSpacer sp1 = sp.prevSpacer;
                        sp1.parentLayout = sp.parentLayout;
                        sp1.children = sp.children;
                        sp1.positionY = sp.positionY;
                        sp1.nextSpacer = null;
                        sp1.prevSpacer = sp;
                        sp.nextSpacer = sp1;
                        sp.prevSpacer = null;
                        int index1 = mItems.indexOf(sp1);
                        mItems.set(index1, sp);
                        mItems.set(i, sp1);
                    }
                }
            }
        }
        for (int i = 0; i < mItems.size(); i++) {
            ShapeLayout layout = mItems.get(i);
            if (layout.isLayoutSpacer()) {
                LayoutSpacer sp = (LayoutSpacer) layout;
                // Going right, the anchor sits mBaseX past the cursor. Going left, the cursor
                // marks the right edge, so the anchor is the width beyond the base to its left.
                float left = first ? newPos.x + sp.mBaseX : (newPos.x - (sp.mWidth - sp.mBaseX));
                float top = newPos.y;
                sp.mAimPos.setXValue(left);
                sp.mAimPos.setYValue(top);
                if (sp.nextSpacer == null) {
                    LayoutSpacer preSpacer = sp.prevSpacer;
                    ShapeLayout parent = sp.parentLayout;
                    if (parent != null) {
                        boolean dirUp = LayoutConstants.isTopTreeMode(parent.getType());
                        // The parent's vertical anchor is offset from the row by positionY. For a
                        // downward parent at y 100, positionY 40, height 30 and base 10: 100 + 40
                        // - 20 = 120.
                        float mid = dirUp ? newPos.y - sp.positionY + parent.mBaseY : newPos.y + sp.positionY - (parent.mHeight - parent.mBaseY);
                        // The parent is centred between the inner edge of the leading spacer and
                        // the trailing spacer's edge less one gap. A leading spacer ending at 10
                        // and a trailing spacer starting at 110 with gap 10 give (10 + 100) / 2 =
                        // 55.
                        float left1 = first ? preSpacer.mAimPos.getXValue() + (preSpacer.mWidth - preSpacer.mBaseX) :
                                preSpacer.mAimPos.getXValue() - preSpacer.mBaseX;
                        float right1 = first ? sp.mAimPos.getXValue() - sp.mBaseX - mSpace :
                                sp.mAimPos.getXValue() + (sp.mWidth - sp.mBaseX) + mSpace;
                        parent.moveTo((left1 + right1)*0.5f, mid);
                    }
                }
                if (first) {
                    newPos.x += sp.mWidth;
                } else {
                    newPos.x -= sp.mWidth;
                }
            } else {

                float left, top;
                if (first) {
                    left = newPos.x + layout.mBaseX;
                    // The cursor moves past the shape and one gap; the direction set here tells
                    // the shape which way it was placed.
                    newPos.x = newPos.x + layout.mWidth + mSpace;
                    layout.setLayoutDirection(ShapeLayout.LayoutDirection.ldRight);
                } else {
                    left = newPos.x - (layout.mWidth - layout.mBaseX);
                    newPos.x = newPos.x - layout.mWidth - mSpace;
                    layout.setLayoutDirection(ShapeLayout.LayoutDirection.ldLeft);
                }
                // Every shape uses the original row y rather than the cursor, so all anchors share
                // one horizontal line.
                top = position.y;
                // An underline-style shape is lifted by half its height, so its bottom edge, not its
                // centre, sits on the line.
                if( layout.mShape.isCollapsible() ){

                    top -=layout.mShape.getHeight()*0.5f;
                }
                layout.moveTo(left, top);
            }
        }
    }

    /**
     * Row parity chosen here flips the direction used by baseX and by EDGridRow.adjustSpace.
     */
    public void setGridIndex(int row, int column) {
        this.row = row;
        this.column = column;
    }


}
