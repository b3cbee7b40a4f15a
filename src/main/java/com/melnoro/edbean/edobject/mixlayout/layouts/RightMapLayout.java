/*
 * Computes the drop area where a dragged shape of size bound can attach to this map layout, which
 * grows to the right. With no items, the area is built around the shape's local bounds according
 * to its shape type. Otherwise it spans the laid-out box extended rightward. Either way it is
 * united with MapLayout's own area. doFindAdsorbedShape defers entirely to MapLayout.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import j.h.c.h.layout.ShapeState;

public class RightMapLayout extends MapLayout {

    public RightMapLayout(LayoutMode mType) {
        super(mType);
    }

    @Override
    public RectF adsorbArray(RectF bound) {
        RectF out = new RectF();

        RectF rcOrigin =  mShape.getLocalBounds(true);
        float hw = rcOrigin.width() * 0.5f;
        // Both margins derive from mVerticalSpace: a value of 20 gives 18 for hVerSpace and 4 for
        // hHorSpace.
        float hVerSpace = mVerticalSpace - 2;
        float hHorSpace = mVerticalSpace * 0.5f - 6;

        float hvw = bound.width() * 0.5f;
        float hvh = bound.height() * 0.5f;
        if (mItems.isEmpty()) {
            switch (mShape.getShapeType()) {
                // The main idea reaches one space plus half the dragged width to its left, two
                // spaces plus half that width to its right, and hVerSpace above and below.
                case ID4_MainIdea: {
                    out.left = rcOrigin.left - mHorizontalSpace - hvw;
                    out.right = rcOrigin.right + hvw + mHorizontalSpace * 2;

                    out.top = rcOrigin.top - hVerSpace;
                    out.bottom = rcOrigin.bottom + hVerSpace;
                    break;
                }

                case ID4_Floating: {
                    out.left = rcOrigin.left;
                    out.right = rcOrigin.right + mHorizontalSpace * 2;

                    out.top = rcOrigin.top - hHorSpace;
                    out.bottom = rcOrigin.bottom + hHorSpace;
                    break;
                }

                // Main and sub topics start at their own horizontal centre (left plus hw), so only
                // the right half and beyond accepts drops. Main topics also add half the dragged
                // width.
                case ID4_MainTopic: {
                    out.left = rcOrigin.left + hw;
                    out.right = rcOrigin.right + mHorizontalSpace * 2 + hvw;

                    out.top = rcOrigin.top - hHorSpace;
                    out.bottom = rcOrigin.bottom + hHorSpace;
                    break;
                }

                case ID4_SubTopic: {
                    out.left = rcOrigin.left + hw;
                    out.right = rcOrigin.right + mHorizontalSpace * 2;

                    out.top = rcOrigin.top - hHorSpace;
                    out.bottom = rcOrigin.bottom + hHorSpace;
                    break;
                }
                case ID4_Callout:
                case ID4_SummaryTopic: {
                    out.left = rcOrigin.left;
                    out.right = rcOrigin.right + mHorizontalSpace;

                    out.top = rcOrigin.top - hHorSpace;
                    out.bottom = rcOrigin.bottom + hHorSpace;
                    break;
                }
                // Other shape types use the current outline.
                default: {
                    out = new RectF(mOutline);
                    break;
                }
            }
        } else {
            // With items, the area runs from the anchor x to one space past the box's right edge,
            // and past the box top and bottom by a vertical space plus half the dragged height.
            out.left = mAimPos.getXValue();
            out.right = mAimPos.getXValue() + mWidth - mBaseX + mHorizontalSpace;
            out.top = mAimPos.getYValue() - mBaseY - mVerticalSpace - hvh;
            out.bottom = mAimPos.getYValue() + (mHeight - mBaseY) + mVerticalSpace + hvh;
        }

        // The union means the result is never smaller than MapLayout's area.
        out.union(super.adsorbArray(bound));

        return out;
    }

    @Override
    public boolean doFindAdsorbedShape(PointF point, ShapeState shapeState) {
        return super.doFindAdsorbedShape(point, shapeState);
    }
}
