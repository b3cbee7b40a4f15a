/*
 * Builds the five pages of the branch settings pager: fill color, line color, layout, branch style
 * and branch number. initFragments first scans the child fragment manager for pages it tagged
 * earlier and matches them by title key. It keeps any that are still added and replaces missing or
 * detached ones with fresh instances carrying the same key, so a later scan can find them. The
 * list is then rebuilt in a fixed order that lines up, index by index, with the string ids set in
 * initTitles.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class ShapeBranchFragment extends SecondaryPageSetFragment {

    public ShapeBranchFragment() {
    }

    public static ShapeBranchFragment newInstance() {
        Bundle args = new Bundle();
        ShapeBranchFragment fragment = new ShapeBranchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragments() {
        // Clearing rather than appending means repeated calls always end with exactly five
        // entries, not ten or fifteen.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        BackgroundColorFragment fillColorFragment = null;
        BackgroundColorFragment lineColorFragment = null;
        LayoutFragment layoutFragment = null;
        BranchStyleFragment branchStyleFragment = null;
        BranchNumberFragment branchNumberFragment = null;

        // The titles set below act as lookup keys for these children. A fragment with no title, or
        // one not based on BaseFragment2, is ignored, and if two share a key the later one in the
        // list wins.
        List<Fragment> cachedFragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : cachedFragments) {
            if (!(fragment instanceof BaseFragment2)) {
                continue;
            }
            BaseFragment2 item = (BaseFragment2) fragment;
            String title = item.getTitle();
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            switch (title) {
                case "shapeBranch_fillColorFragment":
                    fillColorFragment = (BackgroundColorFragment) fragment;
                    break;
                case "shapeBranch_lineColorFragment":
                    lineColorFragment = (BackgroundColorFragment) fragment;
                    break;
                case "shapeBranch_layoutFragment":
                    layoutFragment = (LayoutFragment) fragment;
                    break;
                case "shapeBranch_branchStyleFragment":
                    branchStyleFragment = (BranchStyleFragment) fragment;
                    break;
                case "shapeBranch_branchNumberFragment":
                    branchNumberFragment = (BranchNumberFragment) fragment;
                    break;
            }
        }

        // A cached page is reused only while it is still added; otherwise a new one is made. The
        // fill and line pickers get different arguments, 3 and 4. Both call setNoneVisible(false),
        // which the pickers in the shape style tab do not.
        if (fillColorFragment == null ||
                !fillColorFragment.isAdded()) {
            fillColorFragment = BackgroundColorFragment.newInstance(3);
            fillColorFragment.setTitle("shapeBranch_fillColorFragment");
            fillColorFragment.setNoneVisible(false);
        }
        if (lineColorFragment == null ||
                !lineColorFragment.isAdded()) {
            lineColorFragment = BackgroundColorFragment.newInstance(4);
            lineColorFragment.setTitle("shapeBranch_lineColorFragment");
            lineColorFragment.setNoneVisible(false);
        }
        if (layoutFragment == null || !layoutFragment.isAdded()) {
            layoutFragment = LayoutFragment.newInstance();
            layoutFragment.setTitle("shapeBranch_layoutFragment");
        }
        if (branchStyleFragment == null ||
                !branchStyleFragment.isAdded()) {
            branchStyleFragment = BranchStyleFragment.newInstance();
            branchStyleFragment.setTitle("shapeBranch_branchStyleFragment");
        }
        if (branchNumberFragment == null ||
                !branchNumberFragment.isAdded()) {
            branchNumberFragment = BranchNumberFragment.newInstance();
            branchNumberFragment.setTitle("shapeBranch_branchNumberFragment");
        }

        // Index 0 pairs with shape_fill_color in initTitles and index 4 with shape_branch_number,
        // so this add order and that array are read side by side.
        fragments.add(fillColorFragment);
        fragments.add(lineColorFragment);
        fragments.add(layoutFragment);
        fragments.add(branchStyleFragment);
        fragments.add(branchNumberFragment);
    }

    @Override
    public void initTitles() {
        titleResIds = new int[]{
                R.string.shape_fill_color,
                R.string.shape_line_color,
                R.string.layout,
                R.string.shape_branch_style,
                R.string.shape_branch_number};
    }
}
