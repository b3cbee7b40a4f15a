/*
 * Shows formula template lists in a ViewPager2 under a tab strip, one page per title in tipTitles.
 * onCreateView inflates the binding, then calls setupChildFragments. That method removes earlier
 * template list pages from the activity's fragment manager and builds three fresh ones, with the
 * arguments 1, 2 and 3 and the current dark-mode flag. setupTabs then attaches them through
 * PagerFragmentAdapter and colours the tabs.
 */
package app.formula.editor2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.FragmentSymbolTabletBinding;
import app.formula.editor.LatexTemplateTabFragment;
import app.formula.editor.LatexTemplateListFragment;
import app.formula.editor.LatexTemplateGridFragment;
import app.formula.editor.LatexViewModel;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FormulaPagerFragment extends BaseFragment2 {

    /**
     * Arguments start as an empty Bundle, so getArguments() is non-null for this fragment.
     */
    public static FormulaPagerFragment newInstance() {

        Bundle args = new Bundle();

        FormulaPagerFragment fragment = new FormulaPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSymbolTabletBinding binding;

    /**
     * Entry i titles page i of fragments. Both hold three entries, and setupTabs passes them
     * together to the tab strip.
     */
    public int[] tipTitles = new int[]{
            R.string.tip_common_formula_math,
            R.string.tip_common_formula_physics,
            R.string.tip_common_formula_chemistry
    };

    public ArrayList<Fragment> fragments;

    /**
     * Only LatexTemplateListFragment pages, which PagerFragmentAdapter puts in the activity's
     * manager, are removed; the symbol pager's grid and tab pages there are left as they are.
     */
    public final void setupChildFragments() {
        //first removing existing fragments
        List<Fragment> fragmentList = requireActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof LatexTemplateListFragment) {
                transaction.remove(fragment);
            }
        }
        // commit only schedules the removals; unlike commitNow, they run later on the main thread,
        // after this method returns.
        transaction.commit();


        // Read once, so all three pages get the same dark-mode flag for this view.
        boolean isDark = ThemeColors.isDarkModeActive();
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        fragments.add(LatexTemplateListFragment.newInstance(1, isDark));
        fragments.add(LatexTemplateListFragment.newInstance(2, isDark));
        fragments.add(LatexTemplateListFragment.newInstance(3, isDark));
    }


    public final void setupTabs() {
        boolean isDark = ThemeColors.isDarkModeActive();
        binding.viewpagerSymbol.setAdapter(new PagerFragmentAdapter(getActivity(), fragments));
        // A limit of 2 keeps all three pages within the offscreen range.
        binding.viewpagerSymbol.setOffscreenPageLimit(fragments.size() - 1);
        String[] titles = new String[tipTitles.length];
        for (int i = 0; i < tipTitles.length; i++) {
            titles[i] = AppController.getLocalizedString(tipTitles[i]);
        }

        binding.tabSymbol.setViewPager(binding.viewpagerSymbol, titles, requireActivity(), fragments);
        // The first tab is selected without animation.
        binding.tabSymbol.setCurrentTab(0, false);


        binding.tabSymbol.setTextSelectColor(
                AppController.getColorCompat(R.color.fill_color_default));
        // Only the unselected text colour depends on dark mode; the selected colour is the same in
        // both.
        binding.tabSymbol.setTextUnselectColor(
                AppController.getColorCompat(isDark ? R.color.fill_color_bdbdbd :
                        R.color.fill_color_000000));
        // Turns off the over-scroll effect on any RecyclerView among the tab strip's direct
        // children.
        for (int i = 0; i < binding.tabSymbol.getChildCount(); i++) {
            if (binding.tabSymbol.getChildAt(i) instanceof RecyclerView) {
                binding.tabSymbol.getChildAt(i).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }
    }

    @Override
    public void initPresenter() {
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        LatexViewModel viewModel = provider.get(LatexViewModel.class);

    }

    /**
     * setupChildFragments must run before setupTabs, which reads fragments and would fail on a
     * null list. The binding is inflated first because setupTabs uses its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSymbolTabletBinding.inflate(inflater, container, false);
        setupChildFragments();
        setupTabs();
        return binding.getRoot();
    }
}
