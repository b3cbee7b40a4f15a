/*
 * Builds the two pages of the summary pager, a shape gallery and a color picker. It reuses pages
 * still added to the child fragment manager, matched by title key, and creates freshly tagged ones
 * otherwise.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class SummaryTabFragment extends BasePageSetFragment {

    public SummaryTabFragment() {
    }

    public static SummaryTabFragment newInstance() {
        Bundle args = new Bundle();
        SummaryTabFragment fragment = new SummaryTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragments() {
        // Clearing first keeps the list at exactly two entries across repeated calls.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        ShapeGalleryFragment shapeFragment = null;
        BackgroundColorFragment fillColorFragment = null;

        // Only the two summary_ keys are recognised, and other titled children are ignored.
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
                case "summary_shapeFragment":
                    shapeFragment = (ShapeGalleryFragment) fragment;
                    break;
                case "summary_fillColorFragment":
                    fillColorFragment = (BackgroundColorFragment) fragment;
                    break;
            }
        }

        if (shapeFragment == null ||
                !shapeFragment.isAdded()) {
            shapeFragment = ShapeGalleryFragment.newInstance();
            shapeFragment.setTitle("summary_shapeFragment");
        }
        if (fillColorFragment == null ||
                !fillColorFragment.isAdded()) {
            // The color page is created with argument 2 and keyed as the fill color page, while
            // initTitles labels it with shape_line_color.
            fillColorFragment = BackgroundColorFragment.newInstance(2);
            fillColorFragment.setTitle("summary_fillColorFragment");
        }

        // Gallery first and color second, matching the two ids in initTitles.
        fragments.add(shapeFragment);
        fragments.add(fillColorFragment);
    }

    @Override
    public void initTitles() {
        titleResIds = new int[]{R.string.summary_style, R.string.shape_line_color};
    }
}
