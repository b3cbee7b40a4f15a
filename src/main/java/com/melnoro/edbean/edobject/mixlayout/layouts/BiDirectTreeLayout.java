/*
 * Computes the snap region for a bidirectional tree layout whose branches grow either up or down.
 * The direction is set by mType: OLyt_TreeUp reaches upward, any other type reaches downward. An
 * empty main idea grows around its outline. Other shapes use a horizontal strip centred on
 * mAimPos, stretched vertically from the anchor toward the branch side. The result is always
 * merged with the parent class's region.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import j.h.c.h.layout.ShapeState;
import app.format.types.ElementId;

public class BiDirectTreeLayout extends TreeLayout {

    public BiDirectTreeLayout(LayoutMode type) {
        super(type);
    }

    @Override
    public RectF adsorbArray(RectF input) {
        RectF expand = new RectF();
        float halfWidth = input.width() * 0.5f;
        float halfHeight = input.height() * 0.5f;
        // The vertical margin used for the main-idea case is two units less than mVerticalSpace.
        float vMargin = mVerticalSpace - 2;
        if (mItems.isEmpty()) {
            // The main idea gets a doubled margin plus half the dragged height on the side
            // branches grow toward, and a single margin on the other side.
            if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                //是一个中心主题
                expand.left = mOutline.left - mHorizontalSpace - halfWidth;
                expand.right = mOutline.right + mHorizontalSpace + halfWidth;
                if (mType == LayoutMode.OLyt_TreeUp) {
                    expand.top = mOutline.top - vMargin * 2 - halfHeight;
                    expand.bottom = mOutline.bottom + vMargin;
                } else {
                    expand.top = mOutline.top - vMargin;
                    expand.bottom = mOutline.bottom + vMargin * 2 + halfHeight;
                }
            } else {
                //是一个非中心主题
                expand.left = mAimPos.getXValue() - mHorizontalSpace - halfWidth;
                expand.right = mAimPos.getXValue() +  mHorizontalSpace + halfWidth;
                if (mType == LayoutMode.OLyt_TreeUp) {
                    expand.top = mOutline.top- mVerticalSpace - halfHeight;
                    // In the upward case the region stops at the anchor y, so it covers only the
                    // side above the shape.
                    expand.bottom = mAimPos.getYValue();
                } else {
                    expand.top = mAimPos.getYValue();
                    expand.bottom = mOutline.bottom + mVerticalSpace + halfHeight;
                }

            }
        } else {
            // A populated subtree keeps the same anchored horizontal strip. Vertically it runs
            // from the anchor to the subtree's far edge, derived from mBaseY and mHeight, plus
            // spacing and half the dragged height.
            expand.left = mAimPos.getXValue() - mHorizontalSpace - halfWidth;
            expand.right = mAimPos.getXValue() + mHorizontalSpace + halfWidth;
            if (mType == LayoutMode.OLyt_TreeUp) {
                expand.top = mAimPos.getYValue() - mBaseY - mVerticalSpace - halfHeight;
                expand.bottom = mAimPos.getYValue();
            } else {
                expand.top = mAimPos.getYValue();
                expand.bottom = mAimPos.getYValue() +  (mHeight - mBaseY) + mVerticalSpace + halfHeight;
            }

        }
        // The union keeps whatever the parent class's region already accepts.
        expand.union(super.adsorbArray(input));
        return expand;

    }

    @Override
    public boolean doFindAdsorbedShape(PointF pos, ShapeState testState) {
        return super.doFindAdsorbedShape(pos,testState);
    }
}
