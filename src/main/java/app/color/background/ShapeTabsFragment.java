/*
 * Top-level pager for shape formatting with three tabs: shape style, branch and text. Each tab
 * page is reused from the child fragment manager by title key while it is still added, and
 * otherwise created and tagged. The pages are then listed in the order of the title ids. Selecting
 * a tab first runs the base handling and then records an analytics event for that tab.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class ShapeTabsFragment extends BasePageSetFragment {

    public ShapeTabsFragment() {
    }

    public static ShapeTabsFragment newInstance() {
        Bundle args = new Bundle();
        ShapeTabsFragment fragment = new ShapeTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        // Positions follow the order in initFragments. Position 0 is the style tab and logs
        // TOPIC_STYLE, 1 is the branch tab and logs BRANCH_STYLE, and 2 is the text tab and logs
        // TEXT. Any other position logs nothing.
        switch (position) {
            case 0: {
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.TOPIC_STYLE);
            }
            break;
            case 1: {
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.BRANCH_STYLE);
            }
            break;
            case 2: {
                Analytics.trackEventNameValue(AppController.getApplication(), AnalyticsReporter.FORMAT, AnalyticsReporter.TEXT);
            }
            break;
        }
    }

    @Override
    public void initFragments() {
        // Clearing first keeps the list at exactly three entries across repeated calls.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        ShapeStyleTabFragment shapeStyleFragment = null;
        ShapeBranchFragment shapeBranchFragment = null;
        ShapeTextFragment shapeTextFragment = null;
        // Earlier pages are found by the titles set below. A fragment without a title, or one not
        // based on BaseFragment2, is skipped, and if two share a key the later one wins.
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
                case "shape_shapeStyleFragment":
                    shapeStyleFragment = (ShapeStyleTabFragment) fragment;
                    break;
                case "shape_shapeBranchFragment":
                    shapeBranchFragment = (ShapeBranchFragment) fragment;
                    break;
                case "shape_shapeTextFragment":
                    shapeTextFragment = (ShapeTextFragment) fragment;
                    break;
            }
        }

        // Only a page that is still added is reused. Otherwise a new instance is tagged with the
        // same key so that a later call can find it.
        if (shapeStyleFragment == null ||
                !shapeStyleFragment.isAdded()) {
            shapeStyleFragment = ShapeStyleTabFragment.newInstance();
            shapeStyleFragment.setTitle("shape_shapeStyleFragment");
        }
        if (shapeBranchFragment == null ||
                !shapeBranchFragment.isAdded()) {
            shapeBranchFragment = ShapeBranchFragment.newInstance();
            shapeBranchFragment.setTitle("shape_shapeBranchFragment");
        }
        if (shapeTextFragment == null ||
                !shapeTextFragment.isAdded()) {
            shapeTextFragment = ShapeTextFragment.newInstance();
            shapeTextFragment.setTitle("shape_shapeTextFragment");
        }

        // Index 0, 1 and 2 pair with shape_style, shape_branch and shape_text in initTitles, and
        // with the analytics positions above.
        fragments.add(shapeStyleFragment);
        fragments.add(shapeBranchFragment);
        fragments.add(shapeTextFragment);
    }

    @Override
    public void initTitles() {
        titleResIds = new int[]{R.string.shape_style, R.string.shape_branch, R.string.shape_text};
    }

}
