/*
 * A tab bar built on TabLayout that restyles tab text on selection and paints its own animated
 * indicator over the tabs, driven by a ViewPager2. The constructor reads styled attributes and
 * sets the built-in indicator height to zero. onLayout can give every tab an equal width, or pad
 * the strip so the first and last tabs can sit centered. It then creates the indicator from
 * indicatorType if none exists and replays the last scroll offsets. setViewPager2 links the two
 * ways: pager scrolls pass tab edges from getTabLeft, getTabCenterX and getTabRight to the
 * indicator's moveTo, while page and tab selection call applyNormalStyle and applySelectedStyle,
 * which record selectedPosition.
 */
package com.melnoro.mindmaster.view.custom_view.tab;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback;

import com.melnoro.mindmasterg.R;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.base.ui.widget.tab.indicator.AnimatedIndicator;
import app.base.ui.widget.tab.indicator.ArcHelper;
import app.base.ui.widget.tab.indicator.DachshundIndicator;
import app.util.DensityUtils;

public class DachshundTabLayout extends TabLayout {
    /**
     * Child 0 of the layout, cast to LinearLayout in the constructor; the tab geometry helpers
     * read each tab view's x and width from it, so their results are in the strip's coordinates.
     */
    public LinearLayout tabStrip;
    public int indicatorHeight;
    public int indicatorColor;
    public AnimatedIndicator animatedIndicator;
    public int selectTextSize;
    public int normalTextSize;
    //TAB选中颜色
    public int selectColor = 0;
    /**
     * When non-null, selected text is painted with a vertical gradient instead of selectColor.
     * applyGradient is given the positions {0, 1}, so LinearGradient accepts this array only if it
     * holds exactly two colors.
     */
    public int selectColors[];
    //TAB非选中颜色
    public int normalColor = 0;
    /**
     * Applied with setLines by both style methods, so selected and normal tabs keep the same
     * height.
     */
    public int lineCount = 1;
    public boolean centerAlign;
    /**
     * The tab the indicator is anchored on while the pager scrolls; onPageScrolled moves it when
     * the scroll passes outside the pair of tabs next to it, or when a page settles.
     */
    public int currentPosition = 0;
    /**
     * -1 means the attribute was absent; initAnimatedIndicator then leaves ArcHelper's own width
     * and margin in place.
     */
    public int indicatorWidth;
    public int indicatorMargin;
    public boolean equalWidth;
    public DachshundTabLayout.IndicatorType indicatorType;
    /**
     * tempPosition, positionOffset and positionOffsetPixels hold the last scroll arguments so
     * onLayout can replay them once tab positions change.
     */
    public int tempPosition;
    public float positionOffset;
    public int positionOffsetPixels;
    public OnPageChangeCallback pageChangeCallback;
    public DachshundTabLayout.PageSelectTagListener pageSelectTagListener;
    /**
     * Index of the tab last styled as selected; onPageSelected uses it to find the tab to restyle
     * as normal.
     */
    public int selectedPosition;

    public DachshundTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns x plus half the width of the tab view, or 0 when the strip has no child at that
     * index. Example: a tab at x 200 with width 120 gives 260.
     */
    public float getTabCenterX(int position) {
        if (tabStrip.getChildAt(position) != null) {
            return ((tabStrip.getChildAt(position).getX() + tabStrip.getChildAt(position).getWidth() / 2f));
        }
        return 0f;
    }

    public float getTabLeft(int position) {
        if (tabStrip.getChildAt(position) != null) {
            return ((tabStrip.getChildAt(position).getX()));
        }
        return 0f;
    }

    public float getTabRight(int position) {
        if (tabStrip.getChildAt(position) != null) {
            return ((tabStrip.getChildAt(position).getX() +
                    tabStrip.getChildAt(position).getWidth()));
        }
        return 0f;
    }

    /**
     * Records the tab's index, notifies the listener, then styles the text only when
     * selectTextSize is above 0. With a size of 0 or below, only the index and the listener are
     * updated.
     */
    public final void applySelectedStyle(@Nullable Tab tab) {
        if (tab == null) {
            return;
        }

        // Compares by identity; a tab that is not in this layout leaves selectedPosition
        // unchanged.
        for (int i = 0; i < getTabCount(); i++) {
            if (getTabAt(i) == tab){
                selectedPosition = i;
            }
        }

        if (pageSelectTagListener != null) {
            pageSelectTagListener.onTagSelected(tab.getPosition());
        }

        if (selectTextSize > 0){
            // Tabs without a custom view get tab_text_layout, whose android.R.id.text1 view is
            // styled below; if that id is not found, styling stops.
            if (tab.getCustomView() == null){
                tab.setCustomView(R.layout.tab_text_layout);
            }
            if (tab.getCustomView() != null) {
                TextView textTab = tab.getCustomView().findViewById(android.R.id.text1);
                if (textTab == null) {
                    return;
                }
                textTab.setLines(lineCount);
                textTab.setTextSize(COMPLEX_UNIT_SP, selectTextSize);
                if (selectColors != null) {
                    applyGradient(textTab, selectColors, new float[]{0F, 1F}, true);
                } else {
                    // A color value of 0 counts as unset and gives black, so a fully transparent
                    // color cannot be picked here.
                    textTab.setTextColor(selectColor == 0 ? Color.BLACK : selectColor);
                }
                textTab.setBackgroundColor(Color.TRANSPARENT);
                textTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textTab.setGravity(Gravity.CENTER);
                setTabIndicatorFullWidth(false);
            }
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * The indicator is drawn after super.draw so it appears on top of the tab views.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (animatedIndicator != null) {
            animatedIndicator.draw(canvas);
        }
    }

    /**
     * The shader is set on the TextView's paint, so it overrides the text color until it is
     * removed. A vertical gradient runs from the top to the view height or 35 dp, whichever is
     * larger, so it still has a span before layout, when the height is 0. A horizontal one
     * estimates the text width as text size times character count.
     */
    public final void applyGradient(@NonNull TextView textView, int[] colors,
                               float positions[], boolean vertical) {
        LinearGradient linearGradient;
        if (vertical) {
            int viewHeight = Math.max(textView.getHeight(), DensityUtils.dpToPx(getContext(), 35));
            linearGradient = new LinearGradient(0, 0,
                    0, viewHeight,
                    colors, positions, Shader.TileMode.CLAMP);
        } else {
            linearGradient = new LinearGradient(0, 0,
                    textView.getPaint().getTextSize() * textView.getText().length(), 0,
                    colors, positions, Shader.TileMode.CLAMP);
        }

        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }

    /**
     * TabLayout passes this flag as whether the new tab is selected, so every added tab is styled
     * at once, either as selected or as normal.
     */
    @Override
    public void addTab(@NonNull Tab tab, int position, boolean updateIndicator) {
        super.addTab(tab, position, updateIndicator);
        if (updateIndicator) {
            applySelectedStyle(tab);
        } else {
            applyNormalStyle(tab);
        }
    }

    /**
     * Only DACHSHUND and LINE_MOVE create an indicator. For the other types animatedIndicator
     * stays null, so draw and the scroll callback skip it, and onLayout calls this method again on
     * each layout.
     */
    public final void initAnimatedIndicator() {
        switch (indicatorType) {
            case DACHSHUND:
                setAnimatedIndicator(new DachshundIndicator(this));
                break;
            case POINT_MOVE:
                break;
            case LINE_MOVE:
                ArcHelper arcHelper = new ArcHelper((this));
                if (indicatorWidth != -1) {
                    arcHelper.setWidth(indicatorWidth);
                }
                if (indicatorMargin != -1) {
                    arcHelper.setMargin(indicatorMargin);
                }
                setAnimatedIndicator(arcHelper);
                break;
            case POINT_FADE:
                break;
            case LINE_FADE:
                break;
        }
    }

    /**
     * Mirrors applySelectedStyle but does not change selectedPosition, background or gravity; it
     * applies the normal size, normal typeface and normalColor, with 0 giving black.
     */
    public final void applyNormalStyle(@Nullable Tab tab) {
        if (tab == null) {
            return;
        }

        if (pageSelectTagListener != null) {
            pageSelectTagListener.onTagDeselected(tab.getPosition());
        }

        if (selectTextSize > 0) {
            if (tab.getCustomView() == null) {
                tab.setCustomView(R.layout.tab_text_layout);
            }
            if (tab.getCustomView() != null) {
                TextView textTab = tab.getCustomView().findViewById(android.R.id.text1);
                if (textTab == null) {
                    return;
                }
                textTab.setLines(lineCount);
                textTab.setTextSize(COMPLEX_UNIT_SP, normalTextSize);
                textTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (selectColors != null) {
                    // The gradient shader set by applyGradient stays on the paint; without
                    // clearing it, the gradient would keep showing over normalColor.
                    textTab.getPaint().setShader(null);
                }
                textTab.setTextColor(normalColor == 0 ? Color.BLACK : normalColor);
                setTabIndicatorFullWidth(false);
            }
        }
    }

    public AnimatedIndicator getAnimatedIndicator() {
        return animatedIndicator;
    }

    /**
     * Example with equalWidth: a width of 1080 and 4 tabs gives 270 each, and tab i is laid out
     * from 270*i to 270*(i+1). Integer division leaves any remainder unused at the end; 7 tabs get
     * 154 each, so 2 pixels stay empty.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (equalWidth) {
            ViewCompat.setPaddingRelative(getChildAt(0), 0, 0, 0, 0);
            int childTabCount = ((ViewGroup) getChildAt(0)).getChildCount();
            if (childTabCount > 0) {
                int childTabWidth = getWidth() / childTabCount;
                for (int i = 0; i < childTabCount; i++) {
                    View tabItem = ((ViewGroup) getChildAt(0)).getChildAt(i);
                    // Setting the width and weight affects the next measure pass, and the layout
                    // call below moves each tab at once.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabItem.getLayoutParams();
                    layoutParams.width = childTabWidth;
                    layoutParams.weight = 1;
                    tabItem.layout(i * childTabWidth, 0, (i + 1) * childTabWidth, getHeight());
                }
            }
        } else {
            if (centerAlign && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
                View first = ((ViewGroup) getChildAt(0)).getChildAt(0);
                View last = ((ViewGroup) getChildAt(0)).getChildAt(((ViewGroup) getChildAt(0)).getChildCount() - 1);
                // Padding by half the view width minus half the end tab's width lets the first and
                // last tabs scroll to the center. Example: a width of 1080 and a first tab of 200
                // give a start padding of 440.
                int paddingStart = getWidth() / 2 - first.getWidth() / 2;
                int paddingEnd = getWidth() / 2 - last.getWidth() / 2;
                ViewCompat.setPaddingRelative(getChildAt(0), paddingStart, 0, paddingEnd, 0);
            }
        }
        if (animatedIndicator == null) {
            initAnimatedIndicator();
        }
        // Replays the last scroll so the indicator follows tab positions that may have changed in
        // this layout.
        if (pageChangeCallback != null) {
            pageChangeCallback.onPageScrolled(tempPosition, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * lineColors take precedence over indicatorColor. setLineColors only stores the array, so
     * colors set after this call take effect only the next time an indicator is set.
     */
    public void setAnimatedIndicator(@NonNull AnimatedIndicator animatedIndicator) {
        this.animatedIndicator = animatedIndicator;
        if (lineColors != null) {
            this.animatedIndicator.setGradientColors(lineColors);
        } else {
            this.animatedIndicator.setColor(indicatorColor);
        }
        this.animatedIndicator.setHeight(indicatorHeight);
        invalidate();
    }

    public void setCenterAlign(boolean centerAlign) {
        this.centerAlign = centerAlign;
        // requestLayout makes onLayout recompute the centering padding.
        requestLayout();
    }

    public int lineColors[];

    public void setLineColors(int[] lineColors) {
        this.lineColors = lineColors;
    }

    /**
     * These setters only store the value; tabs that are already styled change only when they are
     * styled again.
     */
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
    }

    public void setPageSelectTagListener(PageSelectTagListener listener) {
        pageSelectTagListener = listener;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setSelectColors(int[] selectColors) {
        this.selectColors = selectColors;
    }

    public void setSelectTextSize(int selectTextSize) {
        this.selectTextSize = selectTextSize;
    }

    /**
     * super is not called, so only the custom indicator takes the color.
     */
    @Override
    public void setSelectedTabIndicatorColor(int color) {
        this.indicatorColor = color;
        if (null != animatedIndicator) {
            this.animatedIndicator.setColor(indicatorColor);
            invalidate();
        }
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        this.indicatorHeight = height;
        if (null != animatedIndicator) {
            this.animatedIndicator.setHeight(this.indicatorHeight);
            invalidate();
        }
    }

    public void setTempPosition(int tempPosition) {
        this.tempPosition = tempPosition;
    }

    /**
     * The constructor picks a type by its ordinal from an integer attribute, so 0 selects
     * DACHSHUND and 2 selects LINE_MOVE. Reordering these constants changes what existing XML
     * values mean, and a value beyond the last constant throws ArrayIndexOutOfBoundsException.
     */
    public enum IndicatorType {
        DACHSHUND,
        POINT_MOVE,
        LINE_MOVE,
        POINT_FADE,
        LINE_FADE
    }

    public DachshundTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hides the built-in indicator so that only animatedIndicator is visible.
        super.setSelectedTabIndicatorHeight(0);
        tabStrip = (LinearLayout) super.getChildAt(0);
        TypedArray tab = context.obtainStyledAttributes(attrs, R.styleable.DachshundTabLayout2);
        // Attributes are read by their index in the DachshundTabLayout2 styleable, so these
        // indexes must match the order of its declaration. The defaults are 6 dp for height,
        // white, and -1 for an unset width or margin.
        indicatorHeight = tab.getDimensionPixelSize(5, DensityUtils.dpToPx(context, 6));
        indicatorColor = tab.getColor(2, Color.WHITE);
        centerAlign = tab.getBoolean(1, false);
        indicatorWidth = tab.getDimensionPixelSize(6, -1);
        indicatorMargin = tab.getDimensionPixelSize(4, -1);
        equalWidth = tab.getBoolean(3, false);
        indicatorType = IndicatorType.values()[tab.getInt(0, 0)];
        tab.recycle();
    }

    /**
     * viewPager must be non-null, because the callback is registered on it at the end. Each call
     * adds another tab listener and another pager callback, while the field keeps only the latest
     * callback.
     */
    public void setViewPager2(ViewPager2 viewPager) {
        pageChangeCallback = new OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tempPosition = position;
                DachshundTabLayout.this.positionOffset = positionOffset;
                DachshundTabLayout.this.positionOffsetPixels = positionOffsetPixels;

                // ViewPager2 reports the left page of the visible pair. Example: with
                // currentPosition 2, swiping forward reports 2 and the else branch aims at tab 3,
                // while swiping back reports 1 and the first branch aims at tab 1. Reporting 4, or
                // 0 from 2, moves the anchor to that position.
                if (position > currentPosition || position + 1 < currentPosition) {
                    currentPosition = position;
                }

                int left;
                int center;
                int right;
                if (position != currentPosition) {
                    left = ((int) getTabLeft(currentPosition));
                    center = ((int) getTabCenterX(currentPosition));
                    right = ((int) getTabRight(currentPosition));
                    int leftTemp = ((int) getTabLeft(position));
                    int rightTemp = ((int) getTabRight(position));
                    int centerTemp = ((int) getTabCenterX(position));
                    if (animatedIndicator != null) {
                        animatedIndicator.moveTo(left, leftTemp, center, centerTemp, right, rightTemp);
                        // The indicator's current duration is scaled by 1 minus the offset; with
                        // 1000 and an offset of 0.25 it becomes 750, while the forward branch
                        // would give 250.
                        animatedIndicator.setDuration((long) ((1 - positionOffset) * (int) animatedIndicator.getDuration()));
                    }
                } else {
                    left = ((int) getTabLeft(currentPosition));
                    center = ((int) getTabCenterX(currentPosition));
                    right = ((int) getTabRight(currentPosition));

                    int leftTemp;
                    int rightTemp;
                    int centerTemp;
                    // The last tab has no next child, so the target is the same tab and the
                    // indicator stays in place.
                    if (tabStrip.getChildAt(position + 1) != null) {
                        leftTemp = ((int) getTabLeft(position + 1));
                        centerTemp = ((int) getTabCenterX(position + 1));
                        rightTemp = ((int) getTabRight(position + 1));
                    } else {
                        leftTemp = ((int) getTabLeft(position));
                        centerTemp = ((int) getTabCenterX(position));
                        rightTemp = ((int) getTabRight(position));
                    }
                    if (animatedIndicator != null) {
                        animatedIndicator.moveTo(left, leftTemp, center, centerTemp, right, rightTemp);
                        animatedIndicator.setDuration(((long) ((int) animatedIndicator.getDuration() * positionOffset)));
                    }
                }
                // An offset of 0 means a page has settled, so the anchor moves to it.
                if (positionOffset == 0.0f) {
                    currentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (selectedPosition == position) {
                    return;
                }

                applyNormalStyle(getTabAt(selectedPosition));
                applySelectedStyle(getTabAt(position));

                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        };
        // A tab click records selectedPosition in applySelectedStyle and then moves the pager. The
        // onPageSelected that follows finds the same position and returns, so the tab is not
        // styled twice. The tab is also reported to the Sensors Data analytics helper.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {
            }

            @Override
            @SensorsDataInstrumented
            public void onTabSelected(Tab tab) {
                applySelectedStyle(tab);
                if (viewPager != null) {
                    viewPager.setCurrentItem(selectedPosition);
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                applyNormalStyle(tab);
            }
        });
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }


    /**
     * Called by the style methods with tab.getPosition(), including from addTab and refresh, so
     * the same position can be reported more than once.
     */
    public interface PageSelectTagListener {
        void onTagSelected(int position);

        void onTagDeselected(int position);
    }


    /** Gives each present tab, in order, the description at the same index. */
    public void setContentDescriptions(java.util.List<String> descriptions) {
        // The list must be non-null; tabs beyond its size keep their current descriptions.
        for (int i = 0; i < getTabCount() && i < descriptions.size(); i++) {
            getTabAt(i).setContentDescription(descriptions.get(i));
        }
    }

    /** Styles every tab again after a color or size setter: the selected one as selected, the others as normal. */
    public void refresh() {
        // getSelectedTabPosition returns -1 when no tab is selected, so every tab then gets the
        // normal style. Each call also notifies the listener.
        for (int i = 0; i < getTabCount(); i++) {
            if (i == getSelectedTabPosition()) {
                applySelectedStyle(getTabAt(i));
            } else {
                applyNormalStyle(getTabAt(i));
            }
        }
    }
}
