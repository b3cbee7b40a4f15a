/*
 * Organization layout variant that enlarges the area in which a dragged shape is caught by this
 * layout, and otherwise defers to OrganizationLayout.
 */
package com.melnoro.edbean.edobject.mixlayout.layouts;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import j.h.c.h.layout.ShapeState;

public class UpOrganizationLayout extends OrganizationLayout {
    public UpOrganizationLayout(LayoutMode theMode) {
        super(theMode);
    }

    @Override
    public RectF adsorbArray(RectF theShape) {
        // Half the dragged shape's width and height pad the sides of the area.
        RectF adsorbArray = new RectF();
        float xOffs = theShape.width() * 0.5f;
        float yOffs = theShape.height() * 0.5f;

        // With no items, a layout with a parent gets a 6-unit margin left and right and extends up
        // by the vertical space plus half the shape's height; a parentless one gets wider margins
        // and twice the vertical space above.
        if (this.mItems.isEmpty()) {
            if (this.mParent != null) {
                adsorbArray.left = this.mOutline.left - 6.0f;
                adsorbArray.right = this.mOutline.right + 6.0f;
                adsorbArray.top = this.mOutline.top - this.mVerticalSpace - yOffs;
                adsorbArray.bottom = this.mOutline.bottom + yOffs;
            } else {
                adsorbArray.left = this.mOutline.left - this.mHorizontalSpace - xOffs;
                adsorbArray.right = this.mOutline.right + this.mHorizontalSpace + xOffs;
                adsorbArray.top = this.mOutline.top - 2.0f * this.mVerticalSpace - yOffs;
                adsorbArray.bottom = this.mOutline.bottom + this.mVerticalSpace + yOffs;
            }
        } else {
            // With items, the area spans this layout's width around mAimPos, shifted by mBaseX and
            // mBaseY, and runs from one vertical space above down to the aim point's y.
            adsorbArray.left = this.mAimPos.getXValue() - mBaseX - this.mHorizontalSpace - xOffs;
            adsorbArray.right = this.mAimPos.getXValue() + this.mWidth - mBaseX + this.mHorizontalSpace + xOffs;
            adsorbArray.top = this.mAimPos.getYValue() - mBaseY - this.mVerticalSpace;
            adsorbArray.bottom = this.mAimPos.getYValue();
        }

        // The superclass area is merged in, so the result also covers it.
        adsorbArray.union(super.adsorbArray(theShape));
        return adsorbArray;
    }

    @Override
    public boolean doFindAdsorbedShape(PointF thePoint, ShapeState shapeState) {
        boolean adsorbed = super.doFindAdsorbedShape(thePoint, shapeState);

        return adsorbed;
    }
}
