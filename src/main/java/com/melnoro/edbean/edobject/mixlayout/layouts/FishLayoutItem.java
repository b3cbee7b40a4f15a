/*
 * Lays out one row of shape layouts and layout spacers along the x axis, and reports the row's
 * size, base point and bounds. width() and height() read only each item's size and base values.
 * layout() walks mItems with a running x cursor, moving each shape with moveTo and setting each
 * spacer's aim position. The x and y bounds read those aim positions, so they mean something only
 * after layout() has run. mDirect decides which end of the row holds the first item for baseX and
 * the bounds, and in layout() whether items hang above or below pos.y; bDirect alone picks whether
 * layout() walks rightward or leftward.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import j.h.c.h.layout.ShapeLayout.LayoutDirection;

import android.graphics.PointF;

import j.h.c.h.layout.LayoutSpacer;
import j.h.c.h.layout.ShapeLayout;
import j.h.c.h.layout.ShapeMetrics;

import java.util.ArrayList;
import java.util.List;

public class FishLayoutItem {
    private int index = 0;
    public ShapeLayout.LayoutDirection mDirect = ShapeLayout.LayoutDirection.ldRightUp;
    /**
     * mSpace is the gap added after each non-spacer item; width() and layout() both leave it off
     * once, at the end of the row.
     */
    private float mLeft = 0, mRight = 0, mSpace = 0;
    /**
     * Items in walk order, with spacers mixed in and recognised by isLayoutSpacer().
     */
    public List<ShapeLayout> mItems = new ArrayList<>();


    /**
     * Private so that instances are built through create(); mDirect and mItems are public fields
     * left for direct assignment.
     */
    private FishLayoutItem() {

    }

    public static FishLayoutItem create(int index, float space) {
        FishLayoutItem item = new FishLayoutItem();
        item.index = index;
        item.mSpace = space;
        return item;
    }

    /**
     * For Right directions the first item sits at the left end, so its own mBaseX is the row's.
     * For Left directions it sits at the right end, so the base is measured back from width(): a
     * width of 100, a first-item width of 20 and an mBaseX of 5 give 100 - 15 = 85.
     */
    public float baseX() {
        if (mItems.isEmpty()) {
            return 0;
        }
        ShapeLayout layout = mItems.get(0);
        if (mDirect == ShapeLayout.LayoutDirection.ldRightUp || mDirect == ShapeLayout.LayoutDirection.ldRightDown) {
            return layout.mBaseX;
        } else {
            return width() - (layout.mWidth - layout.mBaseX);
        }
    }

    /**
     * Up directions align item bottoms, so the first item's base is height() less its distance to
     * its own bottom: a row height of 40, an item height of 30 and an mBaseY of 10 give 40 - 20 =
     * 20. Down directions align tops, so mBaseY is used as it is.
     */
    public float baseY() {
        if (mItems.isEmpty()) {
            return 0;
        }
        ShapeLayout layout = mItems.get(0);
        if (mDirect == ShapeLayout.LayoutDirection.ldRightUp || mDirect == ShapeLayout.LayoutDirection.ldLeftUp) {
            return height() - (layout.mHeight - layout.mBaseY);
        } else {
            return layout.mBaseY;
        }
    }

    /**
     * Delegates to clacXCrossPos of the last non-spacer item, which is cast to FishSubLayout, so
     * any other ShapeLayout type there throws ClassCastException. Returns 0 when the row has no
     * non-spacer item.
     */
    public float crossXValue(float otherXValue) {

        ShapeLayout lastLayout = null;
        for (int i = mItems.size() - 1; i >= 0; --i) {
            if (!mItems.get(i).isLayoutSpacer()) {
                lastLayout = mItems.get(i);
                break;
            }
        }
        FishSubLayout subLayout = (FishSubLayout) lastLayout;
        if (subLayout == null) {
            return 0;
        }
        return subLayout.clacXCrossPos(otherXValue);
    }

    /**
     * Tallest item, spacers included; 0 for an empty row.
     */
    public float height() {
        float height = 0;
        for (int i = 0; i < mItems.size(); ++i) {
            ShapeLayout layout = mItems.get(i);
            height = Math.max(height, layout.mHeight);
        }
        return height;
    }

    /**
     * The cursor is the copy pi, so the caller's pos is not changed by the walk.
     */
    public void layout(PointF pos, boolean bDirect) {
        PointF pi = new PointF(pos.x, pos.y);
        ShapeLayout lastLayout = null;
        // The last non-spacer item gets no trailing mSpace, which matches the single mSpace that
        // width() subtracts.
        for (int i = mItems.size() - 1; i >= 0; --i) {
            if (!mItems.get(i).isLayoutSpacer()) {
                lastLayout = mItems.get(i);
                break;
            }
        }
        for (int i = 0; i < mItems.size(); ++i) {
            ShapeLayout layout = mItems.get(i);
            if (layout.isLayoutSpacer()) {
                LayoutSpacer spacer = (LayoutSpacer) layout;
                float xValue = 0;
                if (bDirect) {
                    xValue = pi.x + spacer.mBaseX;
                    // Only a spacer that opens a chain gets the extra shift; every other spacer
                    // sits at the cursor plus its base.
                    if (spacer.prevSpacer == null && spacer.nextSpacer != null) {
                        // the first following spacer without links, else the last spacer seen
                        LayoutSpacer lastSpacer = null;
                        for (int j = i + 1; j < mItems.size(); ++j) {
                            if (mItems.get(j) == null) {
                                continue;
                            }
                            if (mItems.get(j).isLayoutSpacer()) {
                                lastSpacer = (LayoutSpacer) mItems.get(j);
                                if (lastSpacer.prevSpacer == null && lastSpacer.nextSpacer == null) {
                                    break;
                                }
                            }
                        }
                        if (lastSpacer != null) {
                            xValue += lastSpacer.mWidth;
                        }
                    }
                } else {
                    // Leftward mirror: the spacer's right edge sits on the cursor, and a chain
                    // opener moves further left by the width of the spacer found.
                    xValue = pi.x - (spacer.mWidth - spacer.mBaseX);
                    if (spacer.prevSpacer == null && spacer.nextSpacer != null) {
                        // the first following spacer without links, else the last spacer seen
                        LayoutSpacer lastSpacer = null;
                        for (int j = i + 1; j < mItems.size(); ++j) {
                            if (mItems.get(j) == null) {
                                continue;
                            }
                            if (mItems.get(j).isLayoutSpacer()) {
                                lastSpacer = (LayoutSpacer) mItems.get(j);
                                if (lastSpacer.prevSpacer == null && lastSpacer.nextSpacer == null) {
                                    break;
                                }
                            }
                        }
                        if (lastSpacer != null) {
                            xValue -= lastSpacer.mWidth;
                        }
                    }
                }
                spacer.mAimPos.setXValue(xValue);
                float yValue = 0;
                // Up directions put the spacer's bottom edge on pos.y, and Down directions put its
                // top edge there.
                if (mDirect == ShapeLayout.LayoutDirection.ldRightUp || mDirect == ShapeLayout.LayoutDirection.ldLeftUp) {
                    yValue = pos.y - (layout.mHeight - layout.mBaseY);
                } else {
                    yValue = pos.y + layout.mBaseY;
                }
                spacer.mAimPos.setYValue(yValue);
                if (spacer.nextSpacer == null) {
                    //没有AB衔接的 计算
                    ShapeMetrics a = spacer.prevSpacer;
                    ShapeLayout b = spacer.parentLayout;
                    if (a != null && b != null) {
                        float fbYValue = 0;
                        // The centre layout is offset by positionY, upward for up directions
                        // and downward otherwise.
                        if (mDirect == ShapeLayout.LayoutDirection.ldLeftUp || mDirect == ShapeLayout.LayoutDirection.ldRightUp) {
                            fbYValue = pi.y - spacer.positionY + b.mBaseY;
                        } else {
                            fbYValue = pi.y + spacer.positionY - (b.mHeight - b.mBaseY);
                        }
                        float fbXValue = 0;
                        // b is centred in the gap between a's far edge and this spacer's near
                        // edge. With a at x 100, width 20 and base 10, a ends at 110; with this
                        // spacer at 200 and base 5, the gap ends at 195; so b's x is 152.5.
                        if (bDirect) {
                            float xS = a.mAimPos.getXValue() + (a.mWidth - a.mBaseX);
                            float xE = spacer.mAimPos.getXValue() - spacer.mBaseX;
                            fbXValue = (xS + xE) * 0.5f;
                        } else {
                            float xS = a.mAimPos.getXValue() - a.mBaseX;
                            float xE = spacer.mAimPos.getXValue() + (spacer.mWidth - spacer.mBaseX);
                            fbXValue = (xS + xE) * 0.5f;
                        }
                        b.moveTo(fbXValue, fbYValue);
                    }
                }

                // Spacers advance the cursor by their width alone, with no mSpace.
                if (bDirect) {
                    pi.x += spacer.mWidth;
                } else {
                    pi.x -= spacer.mWidth;
                }
                continue;
            }
            float xValue = 0, yValue = 0;
            if (bDirect) {
                // The aim x is the cursor plus the base, so the item's left edge sits on the
                // cursor. The cursor then moves past the item and, unless it is lastLayout, past
                // mSpace as well.
                xValue = pi.x + layout.mBaseX;
                pi.x += layout.mWidth;
                if (layout != lastLayout) {
                    pi.x += mSpace;
                }
                layout.setLayoutDirection(ShapeLayout.LayoutDirection.ldRight);
            } else {
                // Leftward mirror: the item's right edge sits on the cursor.
                xValue = pi.x - (layout.mWidth - layout.mBaseX);
                pi.x -= layout.mWidth;
                if (layout != lastLayout) {
                    pi.x -= mSpace;
                }
                layout.setLayoutDirection(ShapeLayout.LayoutDirection.ldLeft);
            }

            // Down directions put each item's top edge on pos.y and Up directions put its bottom
            // edge there; collapsible shapes are lifted a further half of their shape height.
            if (mDirect != ShapeLayout.LayoutDirection.ldRightUp && mDirect != ShapeLayout.LayoutDirection.ldLeftUp) {
                if (!layout.mShape.isCollapsible()) {
                    yValue = pos.y + layout.mBaseY;
                } else {
                    yValue = pos.y + layout.mBaseY - layout.mShape.getHeight() * 0.5f;
                }
            } else {
                if (!layout.mShape.isCollapsible()) {
                    yValue = pos.y - (layout.mHeight - layout.mBaseY);
                } else {
                    yValue = pos.y - (layout.mHeight - layout.mBaseY) - layout.mShape.getHeight() * 0.5f;
                }
            }
            layout.moveTo(xValue, yValue);
        }
    }

    /**
     * Sums the widths, adds mSpace after each non-spacer, then subtracts one mSpace. Items of
     * width 10 and 20 with a space of 5 give 15 + 25 - 5 = 35, and a spacer of width 8 between
     * them makes it 43. mLeft and mRight are then added as margins.
     */
    public float width() {
        float width = 0;
        for (int i = 0; i < mItems.size(); ++i) {
            ShapeLayout layout = mItems.get(i);
            float nWidth = layout.isLayoutSpacer() ? layout.mWidth : layout.mWidth + mSpace;
            width += nWidth;
        }
        width -= mSpace;
        width += mRight + mLeft;
        return width;
    }

    /**
     * Left edge of whichever item ends up at the left: the first item for Right directions, the
     * last for Left directions.
     */
    public float xLeftBound() {
        if (mItems.isEmpty()) {
            return 0;
        }
        if (mDirect == ShapeLayout.LayoutDirection.ldRightUp || mDirect == ShapeLayout.LayoutDirection.ldRightDown) {
            ShapeLayout layout = mItems.get(0);
            return layout.mAimPos.getXValue() - layout.mBaseX;
        } else {
            ShapeLayout layout = mItems.get(mItems.size() - 1);
            return layout.mAimPos.getXValue() - layout.mBaseX;
        }
    }

    /**
     * Mirror of xLeftBound: the right edge of the last item for Right directions, and of the first
     * item for Left directions.
     */
    public float xRightBound() {
        if (mItems.isEmpty()) {
            return 0;
        }
        if (mDirect == ShapeLayout.LayoutDirection.ldRightUp || mDirect == ShapeLayout.LayoutDirection.ldRightDown) {
            ShapeLayout layout = mItems.get(mItems.size() - 1);
            return layout.mAimPos.getXValue() + (layout.mWidth - layout.mBaseX);
        } else {
            ShapeLayout layout = mItems.get(0);
            return layout.mAimPos.getXValue() + (layout.mWidth - layout.mBaseX);
        }
    }

    /**
     * Adding half the vertical shift undoes the lift applied in layout(). The running maximum
     * starts at -Float.MAX_VALUE, so rows lying entirely above zero report their real bottom.
     */
    public float yBottomBound() {
        if (mItems.isEmpty()) {
            return 0;
        }
        float bottom = -Float.MAX_VALUE;
        for (int i = 0; i < mItems.size(); ++i) {
            ShapeLayout layout = mItems.get(i);
            // The spacer test comes first, so mShape is read only for non-spacer items.
            if (!layout.isLayoutSpacer() && layout.mShape.isCollapsible()) {
                bottom = Math.max(bottom, layout.mAimPos.getYValue() + layout.mShape.getHeight() * 0.5f + (layout.mHeight - layout.mBaseY));
            } else {
                bottom = Math.max(bottom, layout.mAimPos.getYValue() + (layout.mHeight - layout.mBaseY));
            }

        }
        return bottom;
    }

    /**
     * Smallest top edge (aim y minus mBaseY) over all items, starting from Float.MAX_VALUE.
     * Collapsible shapes add back half their shape height, which undoes their lift in layout().
     * Returns 0 for an empty row.
     */
    public float yTopBound() {
        if (mItems.isEmpty()) {
            return 0;
        }
        float top = Float.MAX_VALUE;
        for (int i = 0; i < mItems.size(); ++i) {
            ShapeLayout layout = mItems.get(i);
            if (!layout.isLayoutSpacer() && layout.mShape.isCollapsible()) {
                top = Math.min(top, layout.mAimPos.getYValue() + layout.mShape.getHeight() * 0.5f - layout.mBaseY);
            } else {
                top = Math.min(top, layout.mAimPos.getYValue() - layout.mBaseY);
            }
        }
        return top;
    }
}
