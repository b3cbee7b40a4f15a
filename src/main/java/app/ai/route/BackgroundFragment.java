/*
 * Hosts a two-page ViewPager2 whose colour page sits at index 0 and image page at index 1,
 * switched by two tab text views. onCreateView inflates the binding, wires the tab clicks and
 * builds the pages. Tab clicks move the pager, and the pager's page callback restyles both tabs
 * through updateTabState. initPresenter fetches a StyleViewModel scoped to the activity, and
 * initData observes its visibility LiveData to swap the tab backgrounds and reapply the styling;
 * binding must already exist when that observer fires.
 */
package app.ai.route;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;
import app.ui.binding.PageBackgroundContainerBinding;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景主页面Fragment
 */
public class BackgroundFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Set in onCreateView; every method that touches the tabs or the pager reads it, so none of
     * them may run before the view is inflated.
     */
    public PageBackgroundContainerBinding binding;
    public StyleViewModel viewModel;
    /**
     * The order of this list is the pager order: index 0 is the colour page and index 1 the image
     * page, matching the indexes onClick passes to setCurrentItem.
     */
    public List<BaseFragment2> fragments;

    public static BackgroundFragment newInstance() {
        Bundle args = new Bundle();
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks exactly one tab as selected. Position 0 selects the first tab and 1 the second; any
     * other value leaves both unselected and plain. In dark mode both labels are white whatever
     * the position, so only the bold typeface shows the selection.
     */
    public final void updateTabState(int position) {
        binding.tvCheckMindmap.setSelected(position == 0);
        binding.tvCheckOutline.setSelected(position == 1);
        binding.tvCheckMindmap.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : (position == 0 ? R.color.fill_color_00C4A1 : R.color.fill_color_000000)));
        binding.tvCheckOutline.setTextColor(AppController.getColorCompat(ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : (position == 1 ? R.color.fill_color_00C4A1 : R.color.fill_color_000000)));
        binding.tvCheckMindmap.setTypeface(position == 0 ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT);
        binding.tvCheckOutline.setTypeface(position == 1 ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT);
        // Runs on every call with position 0, so the event is logged on page changes and again
        // each time the visibility observer reapplies the state while the first page is shown.
        if (position == 0) {
            Analytics.trackEventPairNoContext("S_Background", "S_Background_Color", "Click");
        }
    }

    /**
     * Rebuilds the page list without duplicating pages. After the host is recreated, the child
     * fragment manager may already hold the two pages, so they are found by the title string each
     * was given and reused. New instances are created only when none is found or the found one is
     * no longer added.
     */
    public void setupPages() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        ShapeColorFragment colorFragment = null;
        BackgroundImageFragment imageFragment = null;
        // Child fragments that are not BaseFragment2, or that have an empty title, are skipped, so
        // only the two titled pages can be picked up here.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (!(fragment instanceof BaseFragment2)) continue;
            String title = ((BaseFragment2) fragment).getTitle();
            if (TextUtils.isEmpty(title)) continue;
            switch (title) {
                case "backgroundColorFragment":
                    colorFragment = (ShapeColorFragment) fragment;
                    break;
                case "backgroundImageFragment":
                    imageFragment = (BackgroundImageFragment) fragment;
                    break;
            }
        }
        if (colorFragment == null || !colorFragment.isAdded()) {
            colorFragment = new ShapeColorFragment();
            colorFragment.setTitle("backgroundColorFragment");
        }
        if (imageFragment == null || !imageFragment.isAdded()) {
            imageFragment = BackgroundImageFragment.newInstance();
            imageFragment.setTitle("backgroundImageFragment");
        }

        // Colour first, image second; swapping these would make the tabs open the wrong page.
        fragments.add(colorFragment);
        fragments.add(imageFragment);
        // The adapter hands out the prebuilt instances from the list instead of creating fresh
        // ones, so createFragment returns the reused pages found above.
        binding.viewpagerContainer.setAdapter(new FragmentStateAdapter(this) {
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
        // Keeps the tab styling in step with swipes as well as tab clicks.
        binding.viewpagerContainer.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTabState(position);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PageBackgroundContainerBinding.inflate(inflater, container, false);
        binding.tvCheckMindmap.setOnClickListener(this);
        binding.tvCheckOutline.setOnClickListener(this);
        // Pages are built here, not in onCreate, because the adapter and callback attach to the
        // freshly inflated view binding.
        setupPages();
        return binding.getRoot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentName is set from a localized string resource, so the stored name follows the
        // app's language.
        fragmentName = AppController.getLocalizedString(R.string.background);
    }

    @Override
    public void initPresenter() {
        // Scoped to the activity, so other fragments in the same activity get the same
        // StyleViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void initData() {
        // Observed with the view lifecycle, so the observer is dropped when the view is destroyed
        // and never writes to a stale binding.
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showLine) {
                // A true value picks the dark tab backgrounds; the current page is then restyled
                // so the text colours match.
                binding.tvCheckMindmap.setBackgroundResource(showLine ? R.drawable.selector_page_background_tab_left_dark : R.drawable.selector_page_background_tab_left);
                binding.tvCheckOutline.setBackgroundResource(showLine ? R.drawable.selector_page_background_tab_right_dark : R.drawable.selector_page_background_tab_right);
                updateTabState(binding.viewpagerContainer.getCurrentItem());
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares view ids, so the mapping to pages 0 and 1 depends on the two tabs having
        // distinct ids.
        if (v.getId() == binding.tvCheckMindmap.getId()) {
            binding.viewpagerContainer.setCurrentItem(0);
        } else if (v.getId() == binding.tvCheckOutline.getId()) {
            binding.viewpagerContainer.setCurrentItem(1);
        }
        // Reports the click to the analytics tracker after the page switch, for both tabs and for
        // any other view routed here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
