/*
 * Works like the first-level container, but uses the second-level layout, with no tab frame or
 * divider. onCreate builds the pages and titles. onViewCreated attaches an anonymous pager adapter
 * that reads fragments and titleResIds by position, sets the tab text colours from darkMode, and
 * forwards tab selections to onTabSelected. initData keeps darkMode and the tab text colours up to
 * date from the shared StyleViewModel.
 */
package app.color.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;

import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;

import java.util.List;

/**
 * 页面设置界面的二级菜单
 */
public abstract class SecondaryPageSetFragment extends BaseFragment2 {

    public int[] titleResIds;
    public NoScrollViewPager viewPager;
    public DachshundTabLayout tabLayout;
    public List<BaseFragment2> fragments;

    /**
     * False until the view model reports a value while dark mode is enabled. It is read again in
     * onViewCreated for the first colouring.
     */
    public boolean darkMode;
    public StyleViewModel viewModel;

    @Override
    public void initData() {
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean darkMode) {
                if(!ThemeColors.isDarkModeEnabled()) return;
                SecondaryPageSetFragment.this.darkMode = darkMode;
                // tabLayout is assigned only in onViewCreated, so before that point only the flag
                // is stored and the colours are applied later from it.
                if(tabLayout != null){
                    // The first colour is used for unselected tabs and depends on darkMode. The
                    // selected colour is always ThemeColors.colorDefault.
                    tabLayout.setTabTextColors(darkMode ? ThemeColors.colorTabText : ThemeColors.colorDimGray, ThemeColors.colorDefault);
                }
            }
        });
    }

    public abstract void initFragments();

    public abstract void initTitles();

    @Override
    public void initPresenter() {
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragments();
        initTitles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_page_set_second_container, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = rootView.findViewById(R.id.viewpager_second_container);
        tabLayout = rootView.findViewById(R.id.tab_second_container);
        tabLayout.setupWithViewPager(viewPager);
        // The adapter reads the outer fields on every call, so fragments and titleResIds must
        // match in length and order.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titleResIds[position]);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        // Applies colours from the last stored darkMode, because the observer may already have run
        // before the tabs existed.
        tabLayout.setTabTextColors(darkMode ? ThemeColors.colorTabText : ThemeColors.colorDimGray, ThemeColors.colorDefault);
        tabLayout.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagSelected(int tab) {
                onTabSelected(tab);
            }

            @Override
            public void onTagDeselected(int tab) {

            }
        });
    }

    /**
     * Called when the tab at {@code position} is selected; subclasses may override.
     */
    public void onTabSelected(int position){

    }
}
