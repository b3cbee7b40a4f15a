/*
 * Constraint layout that paints its own background as a rounded card with a drop shadow beneath
 * its children. The constructor reads colors, corner radius, shadow blur, offset and insets from
 * the ShadowLinearLayout attributes. It turns the insets into the view's padding so children sit
 * inside the card, then builds the paint. Each dispatchDraw first calls drawShadow and then lets
 * the layout draw its children over it. The shadow comes from a paint shadow layer, which is why
 * the view uses a software layer.
 */
package com.melnoro.edbase.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class ShadowConstraintLayout extends ConstraintLayout {
    /**
     * Created by initPaint at the end of construction; setBgColor uses it without a null check, so
     * it relies on construction having finished.
     */
    public Paint paint;
    public int bgColor;
    public int bgRadius;

    public int shadowColor;
    public int shadowRadius;
    /**
     * Uniform inset; when positive it overrides the four per-side insets.
     */
    public int shadowPadding;
    public int shadowPaddingTop;
    public int shadowPaddingStart;
    public int shadowPaddingEnd;
    public int shadowPaddingBottom;
    /**
     * Shadow offset; the defaults are 0 across and 1dp down, so the shadow shows mostly below the
     * card.
     */
    public int shadowDx;
    public int shadowDy;

    /**
     * Defaults come from the ShadowLinearLayoutStyle theme attribute, the same one
     * ShadowLinearLayout uses.
     */
    public ShadowConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ShadowLinearLayoutStyle);
    }

    public void drawShadow(Canvas canvas) {
        // The shadow layer is set again on every draw, so changes to the public shadow fields show
        // on the next redraw.
        paint.setShadowLayer(shadowRadius,shadowDx, shadowDy,shadowColor);
        // The card is the view bounds less the insets: a 200x100 view with 8px insets gives a card
        // from (8,8) to (192,92). The blur and offset of the shadow fall into that padding band.
        RectF outRect = new RectF(
                shadowPaddingStart, shadowPaddingTop,
                getWidth()-shadowPaddingEnd,
                getHeight()-shadowPaddingBottom);
        canvas.drawRoundRect(outRect,bgRadius,bgRadius,paint);
    }

    public final void initPaint(){
        // Paint shadow layers on shapes are only drawn by hardware rendering on newer API levels,
        // so the view is forced onto a software layer where they always show.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint  = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The card must be drawn before super.dispatchDraw so that the children appear on top of
        // it.
        drawShadow(canvas);
        super.dispatchDraw(canvas);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;

        paint.setColor(bgColor);
        invalidate();
    }

    public ShadowConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Path();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShadowLinearLayout, defStyleAttr, 0);
        bgColor = ta.getColor(R.styleable.ShadowLinearLayout_bgColor, Color.WHITE);
        // 设置阴影默认值为黑色，透明度为14的非透明的颜色,取值范围#00000000~#ffffffff
        shadowColor = ta.getColor(R.styleable.ShadowLinearLayout_shadowColor, 0x0E000000);
        // Corner radius and shadow blur both default to 4dp, converted to pixels by DensityUtils.
        bgRadius = ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_bgRadius,
                DensityUtils.dpToPx(getContext(), 4.0F));
        ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_topLeftRadius,
                DensityUtils.dpToPx(getContext(), 0.0F));
        ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_topRightRadius,
                DensityUtils.dpToPx(getContext(), 0.0F));
        ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_bottomLeftRadius,
                DensityUtils.dpToPx(getContext(), 0.0F));
        ta.getDimensionPixelSize(R.styleable.ShadowLinearLayout_bottomRightRadius,
                DensityUtils.dpToPx(getContext(), 0.0F));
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

        // Example: shadowPadding 6px with shadowPaddingTop 2px gives 6px on all four sides; a
        // shadowPadding of 0 keeps the per-side values as read.
        if(shadowPadding>0){
            shadowPaddingTop = shadowPadding;
            shadowPaddingStart = shadowPadding;
            shadowPaddingEnd = shadowPadding;
            shadowPaddingBottom = shadowPadding;
        }
        // Padding equals the card insets, which keeps children inside the painted card. A later
        // setPadding call does not move the card, because drawShadow reads the shadowPadding
        // fields.
        setPadding(shadowPaddingStart, shadowPaddingTop,shadowPaddingEnd, shadowPaddingBottom);
        // initPaint has to follow the bgColor read, because the paint takes its color from bgColor
        // at that moment.
        initPaint();
        ta.recycle();
    }
}
