/*
 * Shows four style pages (theme, layout, background and shape style) as tabs over a ViewPager, and
 * recolors the tab strip when StyleViewModel's visible live value changes. onCreateView first
 * collects the page fragments, reusing ones already added to the parent fragment manager under a
 * known title, then builds the tabs and adapter from that list. The list index, the title array
 * and the analytics cases share one order, 0 to 3, so a page moved in one must be moved in all
 * three.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;
import app.ui.binding.StyleContainerBinding;

import java.util.ArrayList;
import java.util.List;

public class PageSetFragment extends BaseFragment2 {
    public StyleViewModel styleViewModel;
    public StyleContainerBinding mBinding;

    public List<Fragment> fragmentLists;
    public int[] mTabTitles;


    @Override
    public void initPresenter() {
        // Scoped to the activity, so the flag observed in initData comes from the same
        // StyleViewModel instance the rest of the activity uses.
        styleViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void initData() {
        // Uses the view lifecycle owner, so this must run only after onCreateView has made the
        // view; the observer stops when that view is destroyed.
        styleViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyThemeColors(aBoolean);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = StyleContainerBinding.inflate(inflater, container, false);
        // setupFragments must come before setupTabs, which reads fragmentLists for the adapter
        // count and the offscreen limit.
        setupFragments();
        setupTabs();
        return mBinding.getRootView();
    }

    /**
     * Serves pages from fragmentLists and titles from mTabTitles by the same index, so both must
     * hold the same number of entries in matching order.
     */
    public class PageSetAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public PageSetAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentLists.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTabTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentLists.get(position);
        }
    }

    /**
     * true gives white tab text and the fill_color_14ffffff divider, false gives black text and
     * fill_color_f0f0f0. A null argument would fail on unboxing.
     */
    public final void applyThemeColors(Boolean isDark) {
        mBinding.tabLayout.setNormalColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        mBinding.tabLayout.refresh();
        mBinding.lineView.setBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
    }

    public void setupFragments() {
        // Reuses the list object when the view is recreated, emptying it first so pages are not
        // added twice.
        if (fragmentLists == null) {
            fragmentLists = new ArrayList<>();
        } else {
            fragmentLists.clear();
        }
        ThemeFragment themeFragment = null;
        LayoutPickerFragment layoutPickerFragment = null;
        BackgroundFragment backgroundFragment = null;
        StylePanelFragment pageStyleFragment = null;
        List<Fragment> existingFragments = getParentFragmentManager().getFragments();
        // Finds pages left from an earlier view by the title each was given below. Fragments that
        // are not BaseFragment2, or have no title or another title, are ignored.
        for (Fragment child : existingFragments) {
            if (child instanceof BaseFragment2) {
                String tag = ((BaseFragment2) child).getTitle();
                if (!TextUtils.isEmpty(tag)) {
                    switch (tag) {
                        case "pageSet_themeFragment":
                            themeFragment = (ThemeFragment) child;
                            break;
                        case "pageSet_layoutFragment":
                            layoutPickerFragment = (LayoutPickerFragment) child;
                            break;
                        case "pageSet_backgroundFragment":
                            backgroundFragment = (BackgroundFragment) child;
                            break;
                        case "pageSet_pageStyleFragment":
                            pageStyleFragment = (StylePanelFragment) child;
                            break;
                    }
                }
            }
        }
        // A page that was not found, or is found but no longer added, is replaced by a new
        // instance with the same title, so each of the four slots holds one page.
        if (themeFragment == null || !themeFragment.isAdded()) {
            themeFragment = ThemeFragment.newInstance();
            themeFragment.setTitle("pageSet_themeFragment");
        }
        if (layoutPickerFragment == null || !layoutPickerFragment.isAdded()) {
            layoutPickerFragment = LayoutPickerFragment.newInstance();
            layoutPickerFragment.setTitle("pageSet_layoutFragment");
        }
        if (backgroundFragment == null || !backgroundFragment.isAdded()) {
            backgroundFragment = BackgroundFragment.newInstance();
            backgroundFragment.setTitle("pageSet_backgroundFragment");
        }
        if (pageStyleFragment == null || !pageStyleFragment.isAdded()) {
            pageStyleFragment = StylePanelFragment.newInstance();
            pageStyleFragment.setTitle("pageSet_pageStyleFragment");
        }
        // This order fixes each page's tab index.
        fragmentLists.add(themeFragment);
        fragmentLists.add(layoutPickerFragment);
        fragmentLists.add(backgroundFragment);
        fragmentLists.add(pageStyleFragment);
    }

    public void initTabTitles() {
        mTabTitles = new int[]{R.string.theme, R.string.layout, R.string.background, R.string.shape_style};
    }

    public final void setupTabs() {
        initTabTitles();
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
        // The adapter is given the activity's fragment manager, while the lookup in setupFragments
        // searched the parent fragment manager.
        PageSetAdapter adapter = new PageSetAdapter(requireActivity().getSupportFragmentManager());
        mBinding.viewPager.setAdapter(adapter);
        // With four pages the limit is 3, so every page stays loaded while the user switches tabs.
        mBinding.viewPager.setOffscreenPageLimit(fragmentLists.size() - 1);

        mBinding.tabLayout.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagSelected(int position) {
                trackTabSelected(position);
            }

            @Override
            public void onTagDeselected(int position) {
            }
        });

        mBinding.tabLayout.setNormalTextSize(16);
        mBinding.tabLayout.setSelectTextSize(16);
        mBinding.tabLayout.setSelectColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        mBinding.tabLayout.setLineColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        // The starting text color follows ThemeColors' dark mode; later changes come through
        // applyThemeColors from the observer.
        mBinding.tabLayout.setNormalColor(getColorById(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        mBinding.tabLayout.refresh();
    }

    /**
     * Sends two analytics events per tab: one under S_Map_Beautify naming the tab type, and one
     * under FORMAT. Positions outside 0 to 3 send nothing.
     */
    public void trackTabSelected(int position) {
        switch (position) {
            case 0:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Theme");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.THEME);
                break;
            case 1:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Layout");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.TOPIC);
                break;
            case 2:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Background");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.BACKGROUND);
                break;
            case 3:
                Analytics.trackEventPairNoContext("S_Map_Beautify", "S_Map_Beautify_Type", "Style");
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.STYLE);
                break;
        }
    }
}
