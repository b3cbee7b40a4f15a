/*
 * Shows a row of tabs above a view pager, with the pages and their titles supplied by subclasses.
 * onCreate calls initFragments and then initTitles, so the shared fragments list and titleResIds
 * array exist before onViewCreated attaches the adapter, which reads both by position. The
 * inflated root view is kept and returned again when the view is re-created. initData observes the
 * shared StyleViewModel's Boolean and recolours the tab frame, tabs and divider, and it relies on
 * initPresenter having set viewModel first.
 */
package app.color.background;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;

import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;

import java.util.List;

public abstract class BasePageSetFragment extends BaseFragment2 {

    /**
     * String resource ids for the tab titles, indexed by page position. initTitles fills it, and
     * it must have an entry for each entry in fragments.
     */
    public int[] titleResIds;
    public NoScrollViewPager viewPager;
    public DachshundTabLayout tabLayout;
    /**
     * Pages in tab order. The adapter reads this field on each call, so subclasses may clear and
     * refill the same list.
     */
    public List<BaseFragment2> fragments;
    public PageSetPagerAdapter pagerAdapter;
    public View lineView;
    public FrameLayout tabFrame;

    public StyleViewModel viewModel;

    @Override
    public void initData() {
        // Observing with the view lifecycle owner ties the observer to this view. The Boolean is
        // used as the dark flag and is ignored unless the app-wide dark mode is enabled.
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean darkMode) {
                if(!ThemeColors.isDarkModeEnabled()) return;
                tabFrame.setBackgroundColor(Color.parseColor(darkMode ? "#252525" : "#ffffff"));
                tabLayout.setBackgroundColor(Color.parseColor(darkMode ? "#252525" : "#ffffff"));
                tabLayout.setNormalColor(getResources().getColor(darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_000000));
                tabLayout.refresh();
                lineView.setBackgroundColor(getResources().getColor(darkMode ? R.color.fill_color_2b2b2b : R.color.fill_color_f0f0f0));
            }
        });
    }

    public abstract void initFragments();

    public abstract void initTitles();

    @Override
    public void initPresenter() {
        // Scoping the provider to the activity makes every fragment in that activity get the same
        // StyleViewModel, so all of them see one visible/style state.
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are built before titles, and both are built before any view exists, because
        // onViewCreated sizes the pager from fragments.
        initFragments();
        initTitles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached root view is returned instead of a new inflation. It must first leave its old
        // parent, because a View attached to a parent cannot be added to another one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_page_set_first_container, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = rootView.findViewById(R.id.viewpager_first_container);
        tabFrame = rootView.findViewById(R.id.frame_tab);
        tabLayout = rootView.findViewById(R.id.tab_first_container);
        lineView = rootView.findViewById(R.id.view_line_first_container);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new PageSetPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeping size minus one pages offscreen holds every page in memory. For example, 5 pages
        // give a limit of 4, so switching tabs never destroys a page.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setPageSelectTagListener(new DachshundTabLayout.PageSelectTagListener() {
            @Override
            public void onTagSelected(int tab) {
                onTabSelected(tab);
            }

            @Override
            public void onTagDeselected(int tab) {

            }
        });
        // Styles tab 0 as selected at the start, because nothing has been selected yet.
        tabLayout.applySelectedStyle(tabLayout.getTabAt(0));
    }

    /**
     * Called when the tab at {@code position} is selected; subclasses may override.
     */
    public void onTabSelected(int position){

    }

    /**
     * Serves pages and titles straight from the outer fields, so getCount, getItem and
     * getPageTitle stay consistent only while fragments and titleResIds match in length and order.
     */
    public class PageSetPagerAdapter extends FragmentPagerAdapter {

        public PageSetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if titleResIds is shorter than fragments.
            return getString(titleResIds[position]);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
