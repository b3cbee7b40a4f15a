// Stand-in for the flycoTabLayout tab strip (the served 3.0.0 binds only the old ViewPager): a scrolling row of title tabs bound to a ViewPager2, with a line under the selected tab.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsContainer;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float density;

    private ViewPager2 viewPager;

    private String[] titles;

    private OnTabSelectListener listener;

    private int currentTab;

    /** Page under the indicator and how far (0..1) a swipe has moved it toward the next tab. */
    private int indicatorPosition;

    private float indicatorOffset;

    private int textSelectColor = Color.BLACK;

    private int textUnselectColor = Color.GRAY;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicatorPosition = position;
            indicatorOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabSelection(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Binds the pager; the fragments get an adapter only when the pager has none yet. */
    public void setViewPager(ViewPager2 pager, String[] titles, FragmentActivity activity, ArrayList<Fragment> fragments) {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        viewPager = pager;
        this.titles = titles;
        // Unlike the library's setViewPager, which throws IllegalStateException for a null pager
        // or empty titles and always installs its own adapter, this stub has no such checks. It
        // keeps any adapter the pager already has and then ignores the fragments.
        if (pager.getAdapter() == null) {
            pager.setAdapter(new FragmentStateAdapter(activity) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getItemCount() {
                    return fragments.size();
                }
            });
        }
        pager.registerOnPageChangeCallback(pageCallback);
        currentTab = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds one tab per title. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        for (String title : titles) {
            addTab(title);
        }
        updateTabSelection(currentTab);
    }

    private TextView addTab(String title) {
        int padding = (int) (20 * density);
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextSize(14);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        tab.setOnClickListener(this::onTabClick);
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tab;
    }

    private void onTabClick(View tab) {
        int position = tabsContainer.indexOfChild(tab);
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
            return;
        }
        setCurrentTab(position);
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    public void setCurrentTab(int position) {
        setCurrentTab(position, true);
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        updateTabSelection(position);
    }

    private void updateTabSelection(int position) {
        currentTab = position;
        indicatorPosition = position;
        indicatorOffset = 0;
        updateTabColors();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Keeps the selected tab in the middle of the strip when the row is wider than it.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
        }
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabColors();
        invalidate();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabColors();
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    /**
     * The tab's title view. The app writes tab titles before it binds the pager
     * (GlobalHomePageActivity.initCountsAndListener), so a tab not there yet is made, untitled;
     * setViewPager then rebuilds the row from its titles.
     */
    public TextView getTitleView(int position) {
        while (tabsContainer.getChildCount() <= position) {
            addTab("");
        }
        return (TextView) tabsContainer.getChildAt(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tabs share the width equally when their natural widths fit; otherwise they keep them and scroll.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = tabsContainer.getChildCount();
        int natural = 0;
        for (int i = 0; i < count; i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            natural += tab.getMeasuredWidth();
        }
        // The library shares the width equally only when setTabSpaceEqual is on; this stub decides
        // by itself, from whether the tabs' natural widths fit.
        boolean fits = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && natural <= width;
        for (int i = 0; i < count; i++) {
            tabsContainer.getChildAt(i).getLayoutParams().width = fits ? width / count : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(indicatorPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft() + tab.getPaddingLeft();
        float right = tab.getRight() - tab.getPaddingRight();
        View next = tabsContainer.getChildAt(indicatorPosition + 1);
        if (next != null) {
            left += (next.getLeft() + next.getPaddingLeft() - left) * indicatorOffset;
            right += (next.getRight() - next.getPaddingRight() - right) * indicatorOffset;
        }
        float x = tabsContainer.getLeft();
        // The indicator takes the selected text color here; the library has its own
        // setIndicatorColor, which this stub does not offer.
        indicatorPaint.setColor(textSelectColor);
        canvas.drawRect(x + left, getHeight() - 2 * density, x + right, getHeight(), indicatorPaint);
    }
}
