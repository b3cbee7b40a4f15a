/*
 * Computes the snap region for a bidirectional organization layout. It grows a rectangle around
 * the outline when empty, or around the laid-out subtree otherwise. The result is then merged with
 * the parent class's region. The empty case differs on whether the layout has a parent: one with a
 * parent gets a fixed narrow horizontal reach, and one without gets a wider reach in both
 * directions.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import j.h.c.h.layout.ShapeState;

public class BiDirectOrganizationLayout extends OrganizationLayout {
    public BiDirectOrganizationLayout(LayoutMode type) {
        super(type);
    }

    @Override
    public RectF adsorbArray(RectF input) {
        RectF expand = new RectF();
        float halfWidth = input.width() * 0.5f;
        float halfHeight = input.height() * 0.5f;
        float vMargin = mVerticalSpace;
        if (mItems.isEmpty()) {
            // With a parent, the horizontal reach ignores the dragged width entirely and uses only
            // the fixed allowance.
            if (mParent != null) {
                //当前是一个空的图形，现在要加入到图形容器中
                float width = 6; //前后各预留6个位置
                expand.left = mOutline.left - width;
                expand.right = mOutline.right + width;
                expand.top = mOutline.top - vMargin- halfHeight;
                expand.bottom = mOutline.bottom + vMargin + halfHeight;
            } else {
                //当前是一个空的容器，现在要加入形状
                float hMargin = mHorizontalSpace;
                // Without a parent, the region reaches half the dragged size beyond the spacing on
                // every side, and doubles the vertical spacing above and below.
                expand.left = mOutline.left - hMargin - halfWidth;
                expand.right = mOutline.right + hMargin + halfWidth;
                expand.top = mOutline.top - vMargin*2 - halfHeight;
                expand.bottom = mOutline.bottom + vMargin*2 + halfHeight;
            }
        } else {
            // For a populated layout the subtree's left edge is mAimPos minus mBaseX and its right
            // edge adds mWidth; half the dragged width extends both sides, while vertically only
            // the spacing is added.
            expand.left = mAimPos.getXValue() - mBaseX - mHorizontalSpace-halfWidth;
            expand.right = mAimPos.getXValue() + mWidth - mBaseX + mHorizontalSpace + halfWidth;
            expand.top = mAimPos.getYValue() - mBaseY - mVerticalSpace;
            expand.bottom = mAimPos.getYValue() + mHeight -  mBaseY  + mVerticalSpace;
        }
        // Merging with the parent class's region keeps any area it already accepts.
        expand.union(super.adsorbArray(input));
        return expand;
    }

    @Override
    public boolean doFindAdsorbedShape(PointF pos, ShapeState testState) {
        return super.doFindAdsorbedShape(pos,testState);
    }
}
