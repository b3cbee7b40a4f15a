/*
 * A checkable color swatch that inflates a layout with a color image and a check-mark image; the
 * checked state is just whether the check mark is visible. setColor treats 0 and -1 as no color
 * and shows a placeholder drawable tinted with replaceColor. setRealColor always shows the given
 * color as a solid fill. Both read round to pick the drawable, so setRound has to come first, and
 * neither setRound nor setReplaceColor re-applies a color already set.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnoro.mindmasterg.R;

public class RectanglePalette extends FrameLayout implements Checkable {
    public ImageView               colorView;
    public ImageView               checkView;
    public int                     color;
    public int                     replaceColor;
    public boolean round;

    public RectanglePalette(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectanglePalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.circle_color_button, this, true);
        // The placeholder tint defaults to a resource color and is set before any setColor call
        // can need it.
        setReplaceColor(getResources().getColor(R.color.fill_color_cecdcd));

        colorView = (ImageView) findViewById(R.id.anc_iv_color);
        checkView = (ImageView) findViewById(R.id.anc_iv_check);

        checkView.setVisibility(GONE);
    }

    public int getColor(){
        return this.color;
    }

    public int getReplaceColor(){
        return replaceColor;
    }

    @Override
    public boolean isChecked() {
        return checkView.getVisibility() == VISIBLE;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setChecked(boolean checked) {
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }

    public void setColor(int color) {
        this.color = color;
        int drawable;
        // 0 equals Color.TRANSPARENT and -1 equals Color.WHITE, so opaque white also shows as the
        // placeholder. The color field keeps the value passed in, not the replacement.
        if (color == 0 || color == -1){
            color = getReplaceColor();
            drawable = round ? R.drawable.item_round_alpha : R.drawable.rectangle_no_color_stroke;
            colorView.setImageResource(drawable);
            // Tints are applied only on API 21 and up; below that the drawables keep their own
            // colors.
            if (Build.VERSION.SDK_INT >= 21) {
                colorView.setImageTintList(ColorStateList.valueOf(color));
                // The check mark takes the placeholder tint here and is left untinted for a real
                // color.
                checkView.setImageTintList(ColorStateList.valueOf(color));
            }
        }else {
            drawable = round ? R.drawable.item_round_alpha : R.drawable.rectangle_color_solid;
            colorView.setImageResource(drawable);
            if (Build.VERSION.SDK_INT >= 21) {
                colorView.setImageTintList(ColorStateList.valueOf(color));
                checkView.setImageTintList(null);
            }
        }

    }

    public void setRealColor(int color) {
        this.color = color;
        int drawable;

        // Unlike setColor, 0 and -1 are drawn as real colors here.
        drawable = round ? R.drawable.item_round_alpha : R.drawable.rectangle_color_solid;
        colorView.setImageResource(drawable);
        if (Build.VERSION.SDK_INT >= 21) {
            colorView.setImageTintList(ColorStateList.valueOf(color));
            checkView.setImageTintList(null);
        }

    }

    public void setReplaceColor(int replaceColor){
        this.replaceColor = replaceColor;
    }

    public void setRound(boolean round){
        this.round = round;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
