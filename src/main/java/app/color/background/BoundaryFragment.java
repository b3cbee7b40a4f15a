/*
 * Builds the three tab pages of the border format settings screen (fill color, stroke style,
 * stroke color) and the title string resources shown for them. initFragments first looks through
 * the child fragment manager for pages it already holds, matching them by their title tag, and
 * creates a new page only when none is found or the found one is not added. The order of the
 * fragments list and of titleResIds must stay the same, since the base class is expected to pair
 * them by index.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * 边框格式设置页
 */
public class BoundaryFragment extends BasePageSetFragment {
    /**
     * Factory with an empty arguments bundle; the page takes no parameters.
     */
    public static BoundaryFragment newInstance(){
        Bundle args = new Bundle();

        BoundaryFragment fragment = new BoundaryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initFragments() {
        // Clearing instead of appending lets initFragments run more than once without the list
        // growing past three entries.
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }

        // Fragments the child manager already holds are reused, so a repeated setup does not
        // attach a second copy of a page.
        List<Fragment> children = getChildFragmentManager().getFragments();
        BackgroundColorFragment lineColorFragment = null;
        BackgroundColorFragment fillColorFragment = null;
        ShapeGalleryFragment lineTypeFragment = null;
        for (Fragment fragment:children) {
            if (!(fragment instanceof BaseFragment2)) continue;
            BaseFragment2 fragment2 = (BaseFragment2) fragment;
            String title = fragment2.getTitle();
            // Titles are lookup keys here: they must match the strings set on new instances below,
            // or existing pages are never found and fresh ones are built each time.
            if (TextUtils.isEmpty(title)) continue;

            switch (title) {
                case "boundary_fillColorFragment":
                    fillColorFragment = (BackgroundColorFragment) fragment2;
                    break;
                case "boundary_shapeFragment":
                    lineTypeFragment = (ShapeGalleryFragment) fragment2;
                    break;
                case "boundary_lineColorFragment":
                    lineColorFragment = (BackgroundColorFragment) fragment2;
                    break;
            }
        }

        // A match that is not added counts as missing and is replaced; the fill page is built with
        // argument 1 and the line color page with argument 2.
        if (fillColorFragment == null || !fillColorFragment.isAdded()) {
            fillColorFragment = BackgroundColorFragment.newInstance(1);
            fillColorFragment.setTitle("boundary_fillColorFragment");
        }
        if (lineTypeFragment == null || !lineTypeFragment.isAdded()) {
            lineTypeFragment = ShapeGalleryFragment.newInstance();
            lineTypeFragment.setTitle("boundary_shapeFragment");
        }
        if (lineColorFragment == null || !lineColorFragment.isAdded()) {
            lineColorFragment = BackgroundColorFragment.newInstance(2);
            lineColorFragment.setTitle("boundary_lineColorFragment");
        }
        // Fill, stroke style, stroke color: this order must match the three entries of
        // titleResIds.
        fragments.add(fillColorFragment);
        fragments.add(lineTypeFragment);
        fragments.add(lineColorFragment);
    }

    @Override
    public void initTitles() {
        titleResIds = new int[]{
                R.string.shape_fill_color,
                R.string.shape_stroke_style,
                R.string.shape_stroke_color
        };
    }
}
