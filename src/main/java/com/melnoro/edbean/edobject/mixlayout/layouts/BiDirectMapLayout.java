/*
 * Computes the region in which a dragged rectangle snaps to this bidirectional map layout. With no
 * items, the region grows around the shape's outline. Otherwise it spans the whole laid-out
 * subtree around mAimPos. In both cases it is merged with the parent class's region.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import j.h.c.h.layout.ShapeState;

public class BiDirectMapLayout extends MapLayout {


    public BiDirectMapLayout(LayoutMode type) {
        super(type);
    }


    @Override
    public RectF adsorbArray(RectF input) {
        RectF expand = new RectF();
        float halfWidth = input.width() * 0.5f;
        float halfHeight = input.height() * 0.5f;
        // The empty-case vertical margin is two units tighter than mVerticalSpace.
        float vMargin = mVerticalSpace - 2;
        if (mItems.isEmpty()) {
            // Each side widens by half the dragged width plus twice the horizontal spacing: an
            // outline of 100..200 with input width 40 and spacing 10 gives 60..260.
            expand.left = mOutline.left - halfWidth  - mHorizontalSpace * 2;
            expand.right = mOutline.right + halfWidth + mHorizontalSpace * 2;
            expand.top = mOutline.top - vMargin;
            expand.bottom = mOutline.bottom + vMargin;
        } else {
            // mAimPos minus mBaseX is the subtree's left edge and adding mWidth reaches its right
            // edge; half the dragged height pads top and bottom.
            expand.left = mAimPos.getXValue() - mBaseX - mHorizontalSpace;
            expand.right = mAimPos.getXValue()+ (mWidth - mBaseX) + mHorizontalSpace;
            expand.top = mAimPos.getYValue() - mBaseY - mVerticalSpace-halfHeight;
            expand.bottom = mAimPos.getYValue() + (mHeight -  mBaseY) + mVerticalSpace + halfHeight;
        }
        // The union means the result never shrinks below what the parent class computes.
        expand.union(super.adsorbArray(input));
        return expand;
    }

    @Override
    public boolean doFindAdsorbedShape(PointF pos, ShapeState testState) {
        return super.doFindAdsorbedShape(pos, testState);
    }
}
