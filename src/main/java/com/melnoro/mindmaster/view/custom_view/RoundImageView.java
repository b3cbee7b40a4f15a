/*
 * Clips an image view to a rounded rectangle, or to a centered circle when the radius is negative.
 * It does this with an outline provider and outline clipping, so the view system applies the shape
 * instead of the image being redrawn.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * 圆角半径
     */
    public float radius;

    public RoundImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public RoundImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet);
        initOutline();
    }

    public final void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundImageView);
        // Read as whole pixels with a default of 0, which gives square corners.
        radius = typedArray.getDimensionPixelSize(2, 0);
        typedArray.recycle();
    }

    public final void initOutline() {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                if (radius < 0) {
                    // The circle's diameter is the shorter side: a 200x100 view gives a half-size
                    // of 50 and the oval box (50,0,150,100).
                    int min = Math.min(w, h) / 2;
                    outline.setOval(new Rect(w / 2 - min, h / 2 - min,  w / 2 + min, h / 2 + min));
                } else {
                    outline.setRoundRect(new Rect(0, 0, w, h), radius);
                }
            }
        };

        setClipToOutline(true);
        setOutlineProvider(viewOutlineProvider);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Makes the provider run again so the new radius takes effect.
        invalidateOutline();
    }


}
