/*
 * Sets up a two-tab background page: the first tab picks a color and the second picks one of the
 * bundled images. initFragments fills the inherited fragments list in that order. It reuses child
 * fragments that the child fragment manager still holds if they carry the expected title.
 * initTitles supplies the matching tab labels, and only selecting the color tab sends an analytics
 * event.
 */
package app.color.background;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnoro.mindmasterg.R;

import app.analytics.Analytics;
import app.analytics3.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPageFragment extends SecondaryPageSetFragment {


    public static BackgroundPageFragment newInstance() {
        
        Bundle args = new Bundle();
        
        BackgroundPageFragment fragment = new BackgroundPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelected(int position) {
        if (position == 0) {
            Analytics.trackEventPairNoContext("S_Background","S_Background_Color","Click");
        }
    }

    @Override
    public void initFragments() {
        // Clearing the existing list, rather than creating a new one, keeps the same list instance
        // when this method runs again.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        BackgroundColorFragment backgroundColorFragment = null;
        BackgroundImageFragment backgroundImageFragment = null;
        // After recreation the child fragment manager can still hold the earlier tab fragments.
        // Matching them by title lets them be reused instead of being duplicated.
        List<Fragment> childrenFragments = getChildFragmentManager().getFragments();
        for (Fragment childrenFragment : childrenFragments) {
            if (childrenFragment instanceof BaseFragment2) {
                BaseFragment2 baseFragment2 = (BaseFragment2) childrenFragment;
                String title = baseFragment2.getTitle();
                // Fragments without a title are skipped, and a title that matches neither key
                // leaves both candidates unchanged.
                if (!TextUtils.isEmpty(title)) {
                    switch (title) {
                        case "backgroundColorFragment":
                            backgroundColorFragment = (BackgroundColorFragment) childrenFragment;
                            break;
                        case "backgroundImageFragment":
                            backgroundImageFragment = (BackgroundImageFragment) childrenFragment;
                            break;
                    }
                }
            }
        }
        // A fragment that was found but is no longer added is replaced by a fresh one. Each new
        // fragment gets the title that the lookup above searches for.
        if (backgroundColorFragment == null || !backgroundColorFragment.isAdded()) {
            backgroundColorFragment = BackgroundColorFragment.newInstance(0);
            backgroundColorFragment.setTitle("backgroundColorFragment");
        }
        if (backgroundImageFragment == null || !backgroundImageFragment.isAdded()) {
            backgroundImageFragment = BackgroundImageFragment.newInstance();
            backgroundImageFragment.setTitle("backgroundImageFragment");
        }
        // The insertion order must match titleResIds: color at index 0, image at index 1.
        fragments.add(backgroundColorFragment);
        fragments.add(backgroundImageFragment);
    }

    @Override
    public void initTitles() {
        titleResIds = new int[]{R.string.background_color, R.string.background_image};
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited fragmentName to the localized background label.
        fragmentName = getString(R.string.background);
    }
}
