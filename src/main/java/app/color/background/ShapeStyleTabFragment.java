/*
 * Builds the four pages of the shape style pager: the shape gallery, fill color, stroke color and
 * image position. initFragments recovers pages already in the child fragment manager by their
 * title key and keeps those still added. It creates and tags fresh pages for the rest, then lists
 * them in the same order as the string ids from initTitles.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class ShapeStyleTabFragment extends SecondaryPageSetFragment {

    public ShapeStyleTabFragment() {
    }

    public static ShapeStyleTabFragment newInstance() {
        Bundle args = new Bundle();
        ShapeStyleTabFragment fragment = new ShapeStyleTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initFragments() {
        // Clearing first means each call ends with exactly four entries, however often it runs.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        ShapeGalleryFragment shape = null;
        BackgroundColorFragment fillColor = null;
        BackgroundColorFragment strokeColor = null;
        ImagePosFragment imagePos = null;

        // Title keys are the only way pages are matched here. Untitled fragments and those not
        // based on BaseFragment2 are skipped, and among duplicates the last one found wins.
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
                case "shape_shapeFragment":
                    shape = (ShapeGalleryFragment) fragment;
                    break;
                case "shape_fillColorFragment":
                    fillColor = (BackgroundColorFragment) fragment;
                    break;
                case "shape_strokeColorFragment":
                    strokeColor = (BackgroundColorFragment) fragment;
                    break;
                case "shape_imagePosFragment":
                    imagePos = (ImagePosFragment) fragment;
                    break;
            }
        }

        // A page is reused only while it is still added; otherwise a new instance gets the same
        // key, so the next scan finds it.
        if (shape == null || !shape.isAdded()) {
            shape = ShapeGalleryFragment.newInstance();
            shape.setTitle("shape_shapeFragment");
        }
        if (fillColor == null ||
                !fillColor.isAdded()) {
            // The fill and stroke pickers differ by their argument, 1 and 2. Unlike the branch
            // pickers, they do not call setNoneVisible.
            fillColor = BackgroundColorFragment.newInstance(1);
            fillColor.setTitle("shape_fillColorFragment");
        }
        if (strokeColor == null || !strokeColor.isAdded()) {
            strokeColor = BackgroundColorFragment.newInstance(2);
            strokeColor.setTitle("shape_strokeColorFragment");
        }
        if (imagePos == null || !imagePos.isAdded()) {
            imagePos = ImagePosFragment.newInstance();
            imagePos.setTitle("shape_imagePosFragment");
        }

        // Index 0 is the gallery, paired with shape_appearence, and index 3 is the image position
        // page, paired with shape_image_pos.
        fragments.add(shape);
        fragments.add(fillColor);
        fragments.add(strokeColor);
        fragments.add(imagePos);
    }

    @Override
    public void initTitles() {
        titleResIds = new int[]{
                R.string.shape_appearence,
                R.string.shape_fill_color,
                R.string.shape_stroke_color,
                R.string.shape_image_pos};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same shape_style name as the gallery page it contains.
        fragmentName = getString(R.string.shape_style);
    }
}
