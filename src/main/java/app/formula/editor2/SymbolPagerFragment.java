/*
 * Shows symbol pickers in a ViewPager2 under a tab strip with four titles. onCreateView inflates
 * the binding, then calls setupChildFragments. That method removes earlier template tab and grid
 * pages from the activity's fragment manager and builds one grid page plus three tab pages with
 * the current dark-mode flag. setupTabs then attaches them through PagerFragmentAdapter, colours
 * the tabs and picks the start tab from the number of recent formulas.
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
import app.formula.editor.LatexTemplateGridFragment;
import app.formula.editor.LatexViewModel;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.formula.FormulaRepository;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SymbolPagerFragment extends BaseFragment2 {

    /**
     * The new fragment's arguments are an empty Bundle rather than null.
     */
    public static SymbolPagerFragment newInstance() {

        Bundle args = new Bundle();

        SymbolPagerFragment fragment = new SymbolPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSymbolTabletBinding binding;

    /**
     * Entry i titles page i of fragments, four each; the grid page at index 0 sits under the first
     * title.
     */
    public int[] tipTitles = new int[]{
            R.string.tip_common_symbol_recent,
            R.string.tip_common_symbol_math,
            R.string.tip_common_symbol_greece,
            R.string.tip_common_symbol_other
    };

    public ArrayList<Fragment> fragments;

    /**
     * Only LatexTemplateTabFragment and LatexTemplateGridFragment pages, which PagerFragmentAdapter
     * puts in the activity's manager, are removed; other types are left as they are.
     */
    public final void setupChildFragments() {
        //first removing existing fragments
        List<Fragment> fragmentList = requireActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof LatexTemplateTabFragment) {
                transaction.remove(fragment);
            } else if (fragment instanceof LatexTemplateGridFragment) {
                transaction.remove(fragment);
            }
        }
        // commit schedules the removals for later on the main thread instead of applying them
        // before this method returns.
        transaction.commit();


        boolean isDark = ThemeColors.isDarkModeActive();
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        // The grid page is built with -1 and the tab pages with 1, 2 and 3. All four share the
        // dark-mode flag read once above.
        fragments.add(LatexTemplateGridFragment.newInstance(-1, isDark));
        fragments.add(LatexTemplateTabFragment.newInstance(1, isDark));
        fragments.add(LatexTemplateTabFragment.newInstance(2, isDark));
        fragments.add(LatexTemplateTabFragment.newInstance(3, isDark));
    }


    public final void setupTabs() {
        boolean isDark = ThemeColors.isDarkModeActive();
        binding.viewpagerSymbol.setAdapter(new PagerFragmentAdapter(getActivity(), fragments));
        // A limit of 3 keeps all four pages within the offscreen range.
        binding.viewpagerSymbol.setOffscreenPageLimit(fragments.size() - 1);
        String[] titles = new String[tipTitles.length];
        for (int i = 0; i < tipTitles.length; i++) {
            titles[i] = AppController.getLocalizedString(tipTitles[i]);
        }

        binding.tabSymbol.setViewPager(binding.viewpagerSymbol, titles, requireActivity(), fragments);
        // The start tab depends on FormulaRepository. With at least one recent formula it opens
        // index 0; with none, a count of 0, it opens index 1, the first tab page.
        int recentCount = FormulaRepository.getInstance().getRecentFormulas().size();
        binding.tabSymbol.setCurrentTab(recentCount > 0 ? 0 : 1, false);


        binding.tabSymbol.setTextSelectColor(
                AppController.getColorCompat(R.color.fill_color_default));
        // Only the unselected text colour depends on dark mode.
        binding.tabSymbol.setTextUnselectColor(
                AppController.getColorCompat(isDark ? R.color.fill_color_bdbdbd :
                        R.color.fill_color_000000));
        // Turns off over-scroll on each RecyclerView that is a direct child of the tab strip.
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
     * setupTabs reads fragments, so setupChildFragments has to run first. The binding is inflated
     * before both because setupTabs uses its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSymbolTabletBinding.inflate(inflater, container, false);
        setupChildFragments();
        setupTabs();
        return binding.getRoot();
    }
}
