/*
 * Computes the drop area for a dragged shape of size bound on a tree layout that grows leftward.
 * The OLyt_LeftTreeUp mode opens the area upward; any other mode opens it downward. Without items
 * the area surrounds the outline; with items it covers the laid-out box. TreeLayout's area is
 * always united in, and doFindAdsorbedShape defers to TreeLayout.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import j.h.c.h.layout.ShapeState;
import app.format.types.ElementId;

public class LeftTreeLayout extends TreeLayout {

    public LeftTreeLayout(LayoutMode mType) {
        super(mType);
    }

    @Override
    public RectF adsorbArray(RectF bound) {
        RectF out = new RectF();

        float hw = bound.width() * 0.5f;
        float hh = bound.height() * 0.5f;

        float hVerSpace = mVerticalSpace - 2;
        if (mItems.isEmpty()) {
            // A childless main idea gets two spaces on the left, one space plus half the dragged
            // width on the right, and on the growth side twice hVerSpace plus half the dragged
            // height.
            if (mShape.getShapeType() == ElementId.ID4_MainIdea) {
                out.left = mOutline.left - mHorizontalSpace * 2;
                out.right = mOutline.right + mHorizontalSpace + hw;

                if (mType == LayoutMode.OLyt_LeftTreeUp) {
                    out.top = mOutline.top - hVerSpace * 2 - hh;
                    out.bottom = mOutline.bottom + hVerSpace;
                } else {
                    out.top = mOutline.top - hVerSpace;
                    out.bottom = mOutline.bottom + hVerSpace * 2 + hh;
                }
            } else {
                // Other childless shapes run from one space plus half the dragged width left of
                // the outline to the connect point x. Vertically they span from the anchor y to
                // one vertical space plus half the dragged height beyond the outline.
                out.left = mOutline.left - mHorizontalSpace - hw;
                out.right = getConnectPointX();

                if (mType == LayoutMode.OLyt_LeftTreeUp) {
                    out.top = mOutline.top - mVerticalSpace - hh;
                    out.bottom = mAimPos.getYValue();
                } else {
                    out.top = mAimPos.getYValue();
                    out.bottom = mOutline.bottom + mVerticalSpace + hh;
                }
            }
        } else {
            // With items, the margins use only a quarter of the dragged width and height (hw and
            // hh halved).
            out.left = mAimPos.getXValue() - mBaseX - mHorizontalSpace - hw * 0.5f;
            out.right = getConnectPointX();

            if (mType == LayoutMode.OLyt_LeftTreeUp) {
                out.top = mAimPos.getYValue() - mBaseY - mVerticalSpace - hh * 0.5f;
                out.bottom = mAimPos.getYValue();
            } else {
                out.top = mAimPos.getYValue();
                out.bottom = mAimPos.getYValue() + (mHeight - mBaseY) + mVerticalSpace + hh * 0.5f;
            }
        }
        // The union keeps TreeLayout's area inside the result.
        out.union(super.adsorbArray(bound));
        return out;
    }

    @Override
    public boolean doFindAdsorbedShape(PointF point, ShapeState shapeState) {
        return super.doFindAdsorbedShape(point, shapeState);
    }
}
