/*
 * Linear layout that draws a rounded card with a shadow behind its children, set up the same way
 * as ShadowConstraintLayout from the shared ShadowLinearLayout attributes. The constructor reads
 * the attributes, applies the shadow insets as padding and builds the paint. Each dispatchDraw
 * paints the card with its shadow layer first and the children after it.
 */
package com.melnoro.edbase.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class ShadowLinearLayout extends LinearLayout {
    public Paint paint;
    public int bgColor;
    public int bgRadius;

    public int shadowColor;
    public int shadowRadius;
    public int shadowPadding;
    public int shadowPaddingTop;
    public int shadowPaddingStart;
    public int shadowPaddingEnd;
    public int shadowPaddingBottom;
    public int shadowDx;
    public int shadowDy;

    /**
     * Defaults come from the ShadowLinearLayoutStyle theme attribute.
     */
    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ShadowLinearLayoutStyle);
    }

    public void drawShadow(Canvas canvas) {
        paint.setShadowLayer(shadowRadius,shadowDx, shadowDy,shadowColor);
        // Card bounds are the view bounds less each inset; with 10px insets a 300x120 view gives a
        // card from (10,10) to (290,110), and the shadow spreads into that margin.
        RectF outRect = new RectF(shadowPaddingStart, shadowPaddingTop, getWidth()-shadowPaddingEnd, getHeight()-shadowPaddingBottom);
        canvas.drawRoundRect(outRect, bgRadius, bgRadius, paint);
    }

    public final void initPaint(){
        // Software rendering is needed so the paint's shadow layer is drawn for the rounded
        // rectangle on API levels whose hardware renderer skips it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint  = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Shadow first, children second, so the card stays underneath.
        drawShadow(canvas);
        super.dispatchDraw(canvas);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        // If the paint does not exist yet, the stored bgColor is still applied when initPaint
        // creates it.
        if(null != paint) paint.setColor(bgColor);
        invalidate();
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShadowLinearLayout, defStyleAttr, 0);
        bgColor = ta.getColor(R.styleable.ShadowLinearLayout_bgColor, Color.WHITE);
        // 设置阴影默认值为黑色，透明度为14的非透明的颜色,取值范围#00000000~#ffffffff
        shadowColor = ta.getColor(R.styleable.ShadowLinearLayout_shadowColor, 0x0E000000);
        bgRadius = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_bgRadius,
                DensityUtils.dpToPx(getContext(), 4.0F));
        shadowRadius = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowRadius,
                DensityUtils.dpToPx(getContext(), 4.0F));
        shadowPadding = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowPadding,
                DensityUtils.dpToPx(getContext(), 0.0F));
        shadowPaddingTop = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowPaddingTop,
                DensityUtils.dpToPx(getContext(), 0.0F));
        shadowPaddingStart = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowPaddingStart,
                DensityUtils.dpToPx(getContext(), 0.0F));
        shadowPaddingEnd = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowPaddingEnd,
                DensityUtils.dpToPx(getContext(), 0.0F));
        shadowPaddingBottom = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowPaddingBottom,
                DensityUtils.dpToPx(getContext(), 0.0F));
        shadowDx = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowDx,
                DensityUtils.dpToPx(getContext(), 0.0F));
        shadowDy = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_shadowDy,
                DensityUtils.dpToPx(getContext(), 1.0F));
        // A positive uniform inset replaces all four side values; 0, the default, keeps them.
        if(shadowPadding>0){
            shadowPaddingTop = shadowPadding;
            shadowPaddingStart = shadowPadding;
            shadowPaddingEnd = shadowPadding;
            shadowPaddingBottom = shadowPadding;
        }
        // Children are padded by the same insets the card uses, so they sit inside it.
        setPadding(shadowPaddingStart, shadowPaddingTop,shadowPaddingEnd, shadowPaddingBottom);
        // Must run after bgColor is read, since the paint color is taken from it here.
        initPaint();
        ta.recycle();
    }
}
