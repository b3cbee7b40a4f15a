/*
 * Shows one round dot per page. The constructor derives the dot size and spacing from screen
 * density and reads the accent colour from the theme. setViewPager and setViewPager2 each build
 * the dots once from the adapter's count and the current item. They then register a listener that
 * only recolours dots through setSelection. If the page count changes later, the dots are not
 * rebuilt until refreshDots is called again.
 */
package com.melnoro.mindmaster.view.custom_view.viewpagerdotsindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

/**
 * A row of dots under a pager, one per page; the dot of the current page is drawn in the accent
 * colour and the others in a faded grey. Follows either a ViewPager or a ViewPager2.
 */
public class DotsIndicator extends LinearLayout {

    public int dotSize;
    public int dotSpacing;
    public int selectedColor;
    /**
     * ARGB black at alpha 0x4D, which is 77 of 255, or about 30% opacity.
     */
    public int unselectedColor = 0x4D000000;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates. At density 2.0 a dot is 16px and each side margin is 8px, so
        // neighbouring dots sit 16px apart.
        dotSize = (int) (8 * density);
        dotSpacing = (int) (4 * density);
        // Index 0 of the result is colorAccent. Dark grey is the fallback when the theme does not
        // define it.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        selectedColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
    }

    public void setViewPager(final ViewPager pager) {
        // A pager with no adapter gets zero dots, and setSelection then has nothing to colour.
        refreshDots(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(), pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });
    }

    public void setViewPager2(final ViewPager2 pager) {
        refreshDots(pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount(), pager.getCurrentItem());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });
    }

    public final void refreshDots(int count, int selected) {
        // Clearing first keeps repeated calls from stacking a second row of dots.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSpacing;
            params.rightMargin = dotSpacing;
            // Each dot gets its own drawable so it can be recoloured independently. setSelection
            // casts every child's background to GradientDrawable, so only these dots may be
            // children.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            addView(dot, params);
        }
        setSelection(selected);
    }

    /**
     * A position outside 0 to count-1, such as -1, leaves every dot in the unselected colour.
     */
    public final void setSelection(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? selectedColor : unselectedColor);
        }
    }
}
