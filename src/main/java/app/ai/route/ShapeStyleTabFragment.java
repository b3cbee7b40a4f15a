/*
 * Hosts the shape-style pages in a ViewPager2 under a custom tab bar and shows only the pages that
 * suit the selected diagram element. onCreateView first collects three page fragments into
 * fragments, reusing tagged ones already added to the parent fragment manager, then builds
 * TabPagerAdapter. The adapter's setShapeType picks a subset of that list along with matching
 * title strings. Every change of the shared theme value re-runs that choice, and replaceFragments
 * swaps the subset with DiffUtil so pages that stay on screen keep their identity. Dark-mode
 * changes recolour the tab bar and rebuild the TabLayoutMediator, which labels each tab from
 * tabTitleResIds.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.mindmap.layout.DiagramShape;
import app.format.types.ElementId;
import app.analytics.Analytics;
import app.ui.binding.FragmentPageStyleContainerBinding;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.util.AppLogger;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ShapeStyleTabFragment extends BaseFragment2 {

    public StyleViewModel viewModel;
    public TabPagerAdapter pagerAdapter;
    public FragmentPageStyleContainerBinding binding;
    /**
     * Master list in fixed order: topic style, branch style, text. setShapeType picks entries by
     * index 0 and 2, and getItemId uses indexes into this list as page ids.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * One title per page currently shown, in pager order; setShapeType rewrites it before the
     * pager is updated.
     */
    public List<Integer> tabTitleResIds = new ArrayList<>();
    /**
     * Ordinal of the element type last applied, or -1 for no element; setShapeType returns early
     * when it is unchanged.
     */
    public int currentType;
    /**
     * Mediator currently attached to tabLayout and viewPager, or null until the first visibility
     * change.
     */
    public TabLayoutMediator tabMediator;

    /**
     * Forwards the visibility value to updateThemeColors for the given fragment.
     */
    public static void applyDarkMode(ShapeStyleTabFragment fragment, Boolean aBoolean) {
        fragment.updateThemeColors(aBoolean);
    }

    /**
     * The event is chosen by pager position, not by page; positions other than 0, 1 and 2 send
     * nothing.
     */
    public void onTabSelected(int position) {
        switch (position) {
            case 0:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.THEME);
                break;
            case 1:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.TOPIC);
                break;
            case 2:
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.BACKGROUND);
                break;
        }
    }

    /**
     * A true value picks white tab text and a translucent divider; the tab text colour is set
     * before the mediator rebuilds the tabs.
     */
    public final void updateThemeColors(Boolean aBoolean) {
        binding.tabLayout.setNormalColor(getColorById(aBoolean ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        setupTabMediator();//需要重建
        binding.lineView.setBackgroundColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
    }

    /**
     * Pages are matched by their BaseFragment2 title against three fixed tags. A found page is
     * kept only if it is still added; otherwise a new instance is created and tagged so a later
     * call can find it.
     */
    public void initFragments() {
        // Cleared first so every call leaves exactly three entries.
        fragments.clear();
        ShapeStyleFragment2 shapeStyleFragment = null;
        ShapeStyleFragment styleFragment = null;
        ShapeTextFragment textFragment = null;
        FragmentManager fm = getParentFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment2) {
                // A title equal to a tag is cast to that page's class, so each tag must belong to
                // that class alone.
                String tag = ((BaseFragment2) fragment).getTitle();
                AppLogger.logError("tag", "tag: " + tag);
                if (!TextUtils.isEmpty(tag)) {
                    switch (tag) {
                        case "topic_style_1":
                            shapeStyleFragment = (ShapeStyleFragment2) fragment;
                            break;
                        case "branch_style_2":
                            styleFragment = (ShapeStyleFragment) fragment;
                            break;
                        case "text_style_3":
                            textFragment = (ShapeTextFragment) fragment;
                            break;
                    }
                }
            }
        }
        if (shapeStyleFragment == null || !shapeStyleFragment.isAdded()) {
            shapeStyleFragment = ShapeStyleFragment2.newInstance();
            shapeStyleFragment.setTitle("topic_style_1");
        }
        if (styleFragment == null || !styleFragment.isAdded()) {
            styleFragment = ShapeStyleFragment.newInstance();
            styleFragment.setTitle("branch_style_2");
        }
        if (textFragment == null || !textFragment.isAdded()) {
            textFragment = ShapeTextFragment.newInstance();
            textFragment.setTitle("text_style_3");
        }
        // This insertion order sets the indexes that setShapeType and the page ids rely on.
        fragments.add(shapeStyleFragment);
        fragments.add(styleFragment);
        fragments.add(textFragment);
    }

    /**
     * Links the tab bar to the pager and sets text sizes and gradient colours before any page is
     * added.
     */
    public final void setupViewPager() {
        // 初始化适配器 - 保留所有Fragment，但UI上只显示需要的Tab
        pagerAdapter = new TabPagerAdapter(requireActivity());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setViewPager2(binding.viewPager);
        binding.tabLayout.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagSelected(int index) {
                onTabSelected(index);
            }

            @Override
            public void onTagDeselected(int index) {

            }
        });
        binding.tabLayout.setNormalTextSize(16);
        binding.tabLayout.setSelectTextSize(16);
        binding.tabLayout.setSelectColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.tabLayout.setLineColors(new int[]{Color.parseColor("#00D594"), Color.parseColor("#00AFB5")});
        binding.tabLayout.setNormalColor(getColorById(R.color.fill_color_000000));
        // currentType is reset to 0 for the new adapter; null maps to -1, which differs from it.
        // This fills all three pages and their titles.
        currentType = 0;
        pagerAdapter.setShapeType(null);
    }

    /**
     * The old mediator is detached first so it stops repopulating the same TabLayout when the
     * adapter changes. The field only holds a mediator that was attached below (material 1.2.1's
     * TabLayoutMediator has no isAttached).
     */
    public final void setupTabMediator() {
        if (tabMediator != null) {
            tabMediator.detach();
        }
        // The callback reads tabTitleResIds by position, so that list must have as many entries as
        // the adapter has pages whenever tabs are populated.
        tabMediator = new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            // 使用实际的位置来设置标签文本，确保与Fragment顺序匹配
            tab.setText(AppController.getLocalizedString(tabTitleResIds.get(position)));
            tab.setContentDescription(AppController.getLocalizedString(tabTitleResIds.get(position)));
        });
        tabMediator.attach();
    }

    @Override
    public void initData() {
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                applyDarkMode(ShapeStyleTabFragment.this, aBoolean);
            }
        });
        // Guarded because pagerAdapter exists only after setupViewPager.
        viewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape shape) {
                if (pagerAdapter != null) {
                    pagerAdapter.setShapeType(shape);
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPageStyleContainerBinding.inflate(inflater, container, false);
        // initFragments must run first, because the setShapeType call in setupViewPager copies
        // entries out of fragments.
        initFragments();
        setupViewPager();
        return binding.getRoot();
    }

    /**
     * Compares page lists by reference only: a fragment is the same item, with unchanged contents,
     * only when it is the same instance. Going from [A, B, C] to [A, C] yields one removal at
     * position 1 and no change notifications.
     */
    public static class FragmentDiffCallback extends DiffUtil.Callback {
        public List<Fragment> oldList;
        public List<Fragment> newList;

        public FragmentDiffCallback(List<Fragment> oldList, List<Fragment> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }
    }

    /**
     * ViewPager2 适配器
     */
    public class TabPagerAdapter extends FragmentStateAdapter {

        public List<Fragment> oldFragments;
        /**
         * Pages currently shown, a subset of the outer master list in the same relative order; it
         * shadows the outer field of the same name.
         */
        public List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentActivity activity) {
            super(activity);
            new ArrayList<>();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already held for that position.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Ids are positions in the outer master list, so a page keeps its id when others are
         * hidden: in the two-page list [topic style, text], position 1 gets id 2, as it does with
         * three pages.
         */
        @Override
        public long getItemId(int position) {
            return ShapeStyleTabFragment.this.fragments.indexOf(fragments.get(position));
        }

        /**
         * Paired with getItemId so FragmentStateAdapter can tell which ids are gone: in that
         * two-page list, id 1 gives false while ids 0 and 2 give true.
         */
        @Override
        public boolean containsItem(long itemId) {
            for (Fragment fragment : fragments) {
                if (ShapeStyleTabFragment.this.fragments.indexOf(fragment) == itemId) {
                    return true;
                }
            }
            return false;
        }

        public void setShapeType(DiagramShape shape) {
            // A null shape maps to -1, which matches no element type below.
            int shapeType = shape == null ? -1 : shape.getShapeType().ordinal();
            if (shapeType == currentType) {
                return;
            }
            // Titles are rebuilt before replaceFragments, so when the mediator refreshes on the
            // adapter updates it reads the new list.
            tabTitleResIds.clear();
            // The open page is read before the swap so it can be carried over.
            int currentSelectedPosition = binding.viewPager.getCurrentItem();
            currentType = shapeType;
            List<Fragment> targetFragments = new ArrayList<>();
            // Boundary and summary elements show only the style page, and relationship connectors
            // show style and text; any other type, including -1, shows all three.
            if (currentType == ElementId.ID4_Boundary.ordinal() || currentType == ElementId.ID4_Summary.ordinal()) {
                targetFragments.add(ShapeStyleTabFragment.this.fragments.get(0));
                tabTitleResIds.add(R.string.shape_style);
            } else if (currentType == ElementId.ID4_RelatConnector.ordinal()) {
                targetFragments.add(ShapeStyleTabFragment.this.fragments.get(0));
                targetFragments.add(ShapeStyleTabFragment.this.fragments.get(2));
                tabTitleResIds.add(R.string.shape_style);
                tabTitleResIds.add(R.string.shape_text);
                // Going from three pages to two while text is open at position 2 selects position
                // 1, where text now sits.
                if (fragments.size() == 3 && currentSelectedPosition == 2) //这里纠正下之前的选择
                {
                    currentSelectedPosition = 1;
                }
            } else {
                targetFragments.addAll(ShapeStyleTabFragment.this.fragments);
                tabTitleResIds.add(R.string.shape_style);
                tabTitleResIds.add(R.string.shape_branch);
                tabTitleResIds.add(R.string.shape_text);
                // The reverse case: text at position 1 of two pages moves to position 2 of three.
                if (fragments.size() == 2 && currentSelectedPosition == 1) //这里纠正下之前的选择
                {
                    currentSelectedPosition = 2;
                }
            }
            // The tab bar is given the target position before the page list changes.
            binding.tabLayout.setTempPosition(currentSelectedPosition);
            replaceFragments(targetFragments);
            binding.viewPager.setCurrentItem(currentSelectedPosition);
        }

        public void replaceFragments(List<Fragment> newList) {
            // The diff is computed against the outgoing list before the field is swapped and
            // dispatched afterwards, so the adapter already reports the new list when observers
            // react.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ShapeStyleTabFragment.FragmentDiffCallback(fragments, newList));
            oldFragments = this.fragments;
            this.fragments = newList;
            result.dispatchUpdatesTo(ShapeStyleTabFragment.TabPagerAdapter.this);
        }
    }
}
