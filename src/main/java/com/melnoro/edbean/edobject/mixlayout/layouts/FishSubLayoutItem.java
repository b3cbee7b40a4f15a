/*
 * Builds a tree from a flat list of shape layouts and linked spacers, then shifts the layout each
 * spacer chain belongs to by the extra width that x offsets inside the chain take up. init() turns
 * each plain layout into a leaf child and each chain, from a spacer with no prevSpacer through its
 * nextSpacer, into a child built recursively. A child wrapped by such a pair is flagged
 * m_bNeedAdjust. adjustXOffset() works bottom-up: it adjusts flagged children first, then measures
 * its children's outer edges with and without offsets and, if flagged, moves the closing spacer's
 * parentLayout. init() comes first, and aim positions must already be set.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;

import java.util.ArrayList;
import java.util.List;

public class FishSubLayoutItem {

    /**
     * Set for items bracketed by a linked spacer pair; only these move a parent layout in
     * adjustXOffset().
     */
    public boolean m_bNeedAdjust = false;
    public ShapeLayout.LayoutDirection mDirect = ShapeLayout.LayoutDirection.ldRightUp;
    /**
     * This item's own layouts, spacers included.
     */
    public List<ShapeLayout> mLayouts = new ArrayList<>();
    /**
     * Child items built by init(); leaf children hold a single plain layout.
     */
    public List<FishSubLayoutItem> mItems = new ArrayList<>();

    /**
     * Right directions take the largest right edge, starting from 0; Left directions take the
     * smallest left edge, starting from Float.MAX_VALUE. For a right direction, an edge at 120
     * with an x offset of 15 gives offsetBound 135 and bound 120, so xOffset is 15; the result
     * never goes below 0.
     */
    public float adjustXOffset() {
        // offsetBound includes each layout's x offset, bound does not
        float offsetBound = 0, bound = 0;
        if (mDirect == ShapeLayout.LayoutDirection.ldLeftUp || mDirect == ShapeLayout.LayoutDirection.ldLeftDown) {
            offsetBound = Float.MAX_VALUE;
            bound = Float.MAX_VALUE;
        }

        for (int i = 0; i < mItems.size(); ++i) {
            FishSubLayoutItem item = mItems.get(i);
            // Flagged children are adjusted first, so their boundLayout has already moved before
            // its edge is measured; unflagged children contribute every non-spacer layout they
            // hold.
            if (item.m_bNeedAdjust) {
                item.adjustXOffset();
                ShapeLayout boundLayout = item.boundLayout();
                if (boundLayout != null) {
                    if (mDirect == ShapeLayout.LayoutDirection.ldLeftUp || mDirect == ShapeLayout.LayoutDirection.ldLeftDown) {
                        offsetBound = Math.min(offsetBound, boundLayout.mAimPos.getXValue() - boundLayout.mBaseX - boundLayout.getXOffset());
                        bound = Math.min(bound, boundLayout.mAimPos.getXValue() - boundLayout.mBaseX);
                    } else {
                        offsetBound = Math.max(offsetBound, boundLayout.mAimPos.getXValue() + (boundLayout.mWidth - boundLayout.mBaseX) + boundLayout.getXOffset());
                        bound = Math.max(bound, boundLayout.mAimPos.getXValue() + (boundLayout.mWidth - boundLayout.mBaseX));
                    }
                }
            } else {
                for (int j = 0; j < item.mLayouts.size(); ++j) {
                    ShapeLayout layout = item.mLayouts.get(j);
                    if (layout.isLayoutSpacer()) {
                        continue;
                    }
                    if (mDirect == ShapeLayout.LayoutDirection.ldLeftUp || mDirect == ShapeLayout.LayoutDirection.ldLeftDown) {
                        offsetBound = Math.min(offsetBound, layout.mAimPos.getXValue() - layout.mBaseX - layout.getXOffset());
                        bound = Math.min(bound, layout.mAimPos.getXValue() - layout.mBaseX);
                    } else {
                        offsetBound = Math.max(offsetBound, layout.mAimPos.getXValue() + (layout.mWidth - layout.mBaseX) + layout.getXOffset());
                        bound = Math.max(bound, layout.mAimPos.getXValue() + (layout.mWidth - layout.mBaseX));
                    }
                }
            }
        }
        float xOffset = 0;
        if (mDirect == ShapeLayout.LayoutDirection.ldLeftUp || mDirect == ShapeLayout.LayoutDirection.ldLeftDown) {
            xOffset = Math.max(0, bound - offsetBound);
        } else {
            xOffset = Math.max(0, offsetBound - bound);
        }
        // Relies on mLayouts being non-empty. The shift applies only when the last layout is a
        // closing spacer with a parentLayout: it moves right for Left directions and left for
        // Right directions.
        if (m_bNeedAdjust) {
            ShapeLayout lastLayout = mLayouts.get(mLayouts.size() - 1);
            if (lastLayout.isLayoutSpacer()) {
                LayoutSpacer spacer = (LayoutSpacer) lastLayout;
                if (spacer.nextSpacer == null) {
                    ShapeLayout leftLayout = spacer.parentLayout;
                    if (leftLayout != null) {
                        leftLayout.setXOffset(xOffset);
                        if (mDirect == ShapeLayout.LayoutDirection.ldLeftUp || mDirect == ShapeLayout.LayoutDirection.ldLeftDown) {
                            leftLayout.moveTo(leftLayout.mAimPos.getXValue() + xOffset, leftLayout.mAimPos.getYValue());
                        } else {
                            leftLayout.moveTo(leftLayout.mAimPos.getXValue() - xOffset, leftLayout.mAimPos.getYValue());
                        }
                    }
                }
            }
        }
        return xOffset;
    }

    /**
     * The layout that stands for this item's edge: the closing spacer's parentLayout if there is
     * one, otherwise the first non-spacer layout, or the last layout itself when it is not a
     * spacer. Returns null when none fits.
     */
    public ShapeLayout boundLayout() {
        if (mLayouts.isEmpty()) {
            return null;
        }
        ShapeLayout layout = mLayouts.get(mLayouts.size() - 1);
        if (layout.isLayoutSpacer()) {
            LayoutSpacer spacer = (LayoutSpacer) layout;
            if (spacer.nextSpacer == null) {
                ShapeLayout leftLayout = spacer.parentLayout;
                if (leftLayout != null) {
                    return leftLayout;
                }
            }
            for (ShapeLayout nlayout : mLayouts) {
                if (!nlayout.isLayoutSpacer()) {
                    return nlayout;
                }
            }
            return null;
        } else {
            return layout;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // mLayouts is a copy made by init, so the caller's list is left untouched.
        mLayouts.clear();
        for (FishSubLayoutItem item : mItems) {
            item.finalize();
        }
        mItems.clear();
        super.finalize();
    }

    /**
     * An empty list leaves the item untouched, mDirect included.
     */
    public void init(List<ShapeLayout> items, ShapeLayout.LayoutDirection direction) {
        if (items.isEmpty()) {
            return;
        }
        mDirect = direction;
        // The caller's list is copied, not kept.
        mLayouts = new ArrayList<>(items);
        int startIndex = 0;
        int endIndex = mLayouts.size();
        ShapeLayout layout = items.get(0);
        // A list that opens with a spacer with no prevSpacer, whose nextSpacer is the final
        // element, has that pair skipped by the loop and the item flagged. For example, [S1, A,
        // S2] with S1.nextSpacer == S2 leaves only A, which becomes a leaf child.
        if (layout != null && layout.isLayoutSpacer()) {
            LayoutSpacer startSpacer = (LayoutSpacer) layout;
            if (startSpacer.prevSpacer == null && startSpacer.nextSpacer == items.get(items.size() - 1)) {
                endIndex -= 1;
                startIndex = 1;
                m_bNeedAdjust = true;
            }
        }
        int i = startIndex;
        while (i < endIndex) {
            ShapeLayout nlayout = items.get(i);
            if (nlayout.isLayoutSpacer()) {
                FishSubLayoutItem fsItem = new FishSubLayoutItem();
                LayoutSpacer spacer = (LayoutSpacer) nlayout;
                List<ShapeLayout> list = new ArrayList<>();
                // An opening spacer takes everything up to and including its nextSpacer into one
                // child, so [S1, A, S2, B] yields a flagged child for the first three and a leaf
                // for B.
                if (spacer.prevSpacer == null) {
                    int end = items.indexOf(spacer.nextSpacer);
                    while (i <= end) {
                        list.add(items.get(i));
                        i++;
                    }
                    i = end + 1;
                }
                fsItem.init(list, direction);
                fsItem.m_bNeedAdjust = true;
                mItems.add(fsItem);
            } else {
                FishSubLayoutItem fsitem = new FishSubLayoutItem();
                fsitem.mLayouts.add(nlayout);
                fsitem.mDirect = direction;
                mItems.add(fsitem);
                i++;
            }
        }
    }

}
