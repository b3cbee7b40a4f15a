/*
 * Draws an image clipped to a rounded rectangle whose four corners can each have their own radius.
 * The radii come from XML attributes in initAttributes, where any corner that comes out as zero
 * takes the shared custom_radius value, or from the setters afterwards. onLayout caches the view
 * size, and onDraw uses that cached size to build a clip path before the image view draws, so no
 * rounding appears before the first layout.
 */
package com.melnoro.edbase.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

public class CustomRoundImageView extends AppCompatImageView {
    /**
     * Fallback for every dimension lookup, and also the marker for "unset": any corner equal to it
     * is replaced by radius.
     */
    public int defaultRadius = 0;
    /**
     * Shared radius from custom_radius; it is only used inside initAttributes to fill corners that
     * came out as zero, and setRadius does not change it.
     */
    public int radius;
    //左上角
    public int leftTopRadius;
    //右上角
    public int rightTopRadius;
    //右下角
    public int rightBottomRadius;
    //左下角
    public int leftBottomRadius;
    /**
     * Size cached by onLayout; both stay 0 until the first layout, so onDraw never clips before
     * then when any radius is positive.
     */
    public float viewWidth;
    public float viewHeight;

    public CustomRoundImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        initAttributes(context, attributeSet);

    }

    public final void initAttributes(Context context, AttributeSet attributeSet) {
        // Below API 18 clipPath is not supported with hardware acceleration, so the view falls
        // back to a software layer.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.Custom_Round_Image_View);
        this.radius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_custom_radius, this.defaultRadius);
        this.leftTopRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_top_radius, this.defaultRadius);
        this.rightTopRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_top_radius, this.defaultRadius);
        this.rightBottomRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_right_bottom_radius, this.defaultRadius);
        this.leftBottomRadius = ta.getDimensionPixelOffset(R.styleable.Custom_Round_Image_View_left_bottom_radius, this.defaultRadius);
        // A corner equal to the default, whether unset or written as 0, takes the shared radius:
        // with custom_radius 12px and left_top_radius unset, leftTopRadius becomes 12, while
        // left_top_radius 4px stays 4. So in XML a corner cannot be made square while
        // custom_radius is nonzero.
        if (this.defaultRadius == this.leftTopRadius) {
            this.leftTopRadius = this.radius;
        }

        if (this.defaultRadius == this.rightTopRadius) {
            this.rightTopRadius = this.radius;
        }

        if (this.defaultRadius == this.rightBottomRadius) {
            this.rightBottomRadius = this.radius;
        }

        if (this.defaultRadius == this.leftBottomRadius) {
            this.leftBottomRadius = this.radius;
        }
        // Recycling returns the TypedArray, so it has to come after the last read.
        ta.recycle();


    }

    public CustomRoundImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initAttributes(context, attributeSet);
    }

    /**
     * Sets all four corners but not the radius field; none of the setters invalidate, so the new
     * shape shows only on the next draw.
     */
    public void setRadius(int radius){
        this.leftTopRadius = radius;
        this.rightTopRadius = radius;
        this.rightBottomRadius = radius;
        this.leftBottomRadius = radius;
    }

    public void setLeftTopRadius(int leftTopRadius){
        this.leftTopRadius = leftTopRadius;
    }

    public void setLeftBottomRadius(int leftBottomRadius){
        this.leftBottomRadius = leftBottomRadius;
    }

    public void setRightBottomRadius(int rightBottomRadius){
        this.rightBottomRadius = rightBottomRadius;
    }
    public void setRightTopRadius(int rightTopRadius){
        this.rightTopRadius = rightTopRadius;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The larger left corner plus the larger right corner must fit across the view, and
        // likewise top and bottom down it. With corners LT 10, RT 20, RB 10, LB 5, the view needs
        // width 10+20=30 and height 20+10=30.
        int distwidth2 = Math.max(this.leftTopRadius, this.leftBottomRadius) + Math.max(this.rightTopRadius, this.rightBottomRadius);
        int distHeight2 = Math.max(this.leftTopRadius, this.rightTopRadius) + Math.max(this.leftBottomRadius, this.rightBottomRadius);
        // Width may equal its sum but height must exceed it; if either test fails the image is
        // drawn unclipped. With all radii 0, a laid-out view is still clipped, to its full
        // rectangle.
        if (this.viewWidth >= (float)distwidth2 && this.viewHeight > (float)distHeight2) {
            // The path runs clockwise from the end of the top-left curve. Each corner is a
            // quadratic curve whose control point is the corner point itself, which approximates
            // an arc of the given radius.
            Path mPath = new Path();
            mPath.moveTo((float)this.leftTopRadius, 0.0F);
            mPath.lineTo(this.viewWidth - (float)this.rightTopRadius, 0.0F);
            mPath.quadTo(this.viewWidth, 0.0F, this.viewWidth, (float)this.rightTopRadius);
            mPath.lineTo(this.viewWidth, this.viewHeight - (float)this.rightBottomRadius);
            mPath.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - (float)this.rightBottomRadius, this.viewHeight);
            mPath.lineTo((float)this.leftBottomRadius, this.viewHeight);
            mPath.quadTo(0.0F, this.viewHeight, 0.0F, this.viewHeight - (float)this.leftBottomRadius);
            mPath.lineTo(0.0F, (float)this.leftTopRadius);
            mPath.quadTo(0.0F, 0.0F, (float)this.leftTopRadius, 0.0F);
            // The clip has to be set before super.onDraw so the drawable is painted only inside
            // the path.
            canvas.clipPath(mPath);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
        this.viewWidth = (float)this.getWidth();
        this.viewHeight = (float)this.getHeight();
    }
}
