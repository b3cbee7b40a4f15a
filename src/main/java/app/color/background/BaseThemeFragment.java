/*
 * Holds the setup shared by the theme-panel fragments. On attach it records display density and
 * screen width. On view creation it inflates one root view from the subclass's getLayoutId, or
 * reuses it. It also fetches an activity-scoped StyleViewModel so that sibling fragments observe
 * the same LiveData. initData subscribes to that model's visibility LiveData and forwards each
 * value through isDarkMode and onNightModeChanged, so initPresenter must have set viewModel first.
 */
package app.color.background;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;

import app.editor.fragment.StyleViewModel;
import app.analytics3.BaseFragment2;
import app.theme.ThemeColors;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

public abstract class BaseThemeFragment extends BaseFragment2 {

    public StyleViewModel viewModel;
    public float density;
    public int screenWidth;
    public View rootView;
    public boolean isDarkMode;

    public abstract void onNightModeChanged();

    /**
     * Counts the columns that fit: the width minus one spacing, divided by an item plus its
     * spacing, rounded down by integer division and never below min. For example, width 1080,
     * spacing 4, item 336 and min 2 give 1076/340 = 3.
     */
    public int calcSpanCount(int screenWidth, final int spacing, int itemWidth, int min) {
        return Math.max((screenWidth - spacing) / (spacing + itemWidth), min);
    }

    @Override
    public void initData() {
        // Values are ignored while ThemeColors reports dark mode as disabled, so isDarkMode keeps
        // its last value and subclasses get no callback.
        viewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(!ThemeColors.isDarkModeEnabled()){
                    return;
                }
                isDarkMode = aBoolean;
                onNightModeChanged();
            }
        });
    }

    @Override
    public void initPresenter() {
        // The model is scoped to the activity rather than to this fragment, so every fragment in
        // the activity gets the same StyleViewModel instance.
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        density = DensityUtils.getDensity(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass that returns 0 fails fast here instead of inflating nothing.
        if (getLayoutId() == 0) {
            throw new IllegalArgumentException("layout id is 0");
        }
        // reuse the cached root view, detaching it from its old parent first
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        if (!DeviceState.getInstance().isTabletFlag()) {
            // Compositing a fully transparent foreground (0) over the default color returns that
            // color unchanged, so phones get the default background and tablets keep the layout's
            // own.
            rootView.setBackgroundColor(androidx.core.graphics.ColorUtils.compositeColors(0, ContextCompat.getColor(rootView.getContext(), R.color.default_background_color)));
        }
        return rootView;
    }

    public abstract int getLayoutId();
}
