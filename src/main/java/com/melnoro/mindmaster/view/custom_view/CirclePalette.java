/*
 * Round colour swatch that can be checked, built from an inflated layout that holds a colour image
 * and a check-mark image. The checked state is not stored separately: it is the visibility of the
 * check image, which setChecked, isChecked and toggle all read or write. setColor draws a solid
 * circle tinted with most colours, but for 0 or white it draws an outlined circle tinted with
 * replaceColor. Tints are applied only on API 21 and above.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

public class CirclePalette extends FrameLayout implements Checkable {
    public int color;
    /**
     * Tint for the outline when the colour is 0 or white; it is read only inside setColor, so
     * changing it later does not restyle a swatch that is already coloured.
     */
    public int replaceColor;
    public AppCompatImageView colorView, checkView;

    public CirclePalette(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true puts the inflated views under this FrameLayout, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.circle_color_button, this, true);
        replaceColor = ContextCompat.getColor(context, R.color.fill_color_cecdcd);
        setReplaceColor(replaceColor);
        colorView = findViewById(R.id.anc_iv_color);
        checkView = findViewById(R.id.anc_iv_check);
        // Every swatch starts unchecked.
        checkView.setVisibility(INVISIBLE);
    }

    public int getColor() {
        return color;
    }

    public int getReplaceColor() {
        return replaceColor;
    }

    @Override
    public boolean isChecked() {
        return checkView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure, a non-square colour image is measured again as a square of its
        // shorter side, e.g. 48x40 becomes 40x40; this frame keeps the size super computed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = colorView.getMeasuredWidth(), h = colorView.getMeasuredHeight();
        if (w > 0 && h > 0 && w != h) {
            w = Math.min(w, h);
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            colorView.measure(newWidthMeasureSpec, newHeightMeasureSpec);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        checkView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void setColor(int color) {
        this.color = color;
        // Only exact 0 and opaque white take the outlined branch; near-white or translucent white
        // values are drawn solid.
        if (color == 0 || color == Color.WHITE) {
            int replaceColor = getReplaceColor();
            colorView.setImageResource(R.drawable.circle_color_stroke);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorView.setImageTintList(ColorStateList.valueOf(replaceColor));
                checkView.setImageTintList(ColorStateList.valueOf(replaceColor));
            }
        } else {
            colorView.setImageResource(R.drawable.circle_color_solid);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorView.setImageTintList(ColorStateList.valueOf(color));
                // keep check mask color
                checkView.setImageTintList(null);
            }
        }
    }

    public void setReplaceColor(int replaceColor) {
        // No redraw happens here; the value takes effect at the next setColor call.
        this.replaceColor = replaceColor;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }


}
