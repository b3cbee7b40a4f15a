/*
 * Runs a panel of map-layout actions and restyles the panel when the shared dark/light flag
 * changes. initPresenter takes two activity-scoped view models, and it must run before initData
 * and onClick because both use those models. initData watches the StyleViewModel flag and recolors
 * every control. onClick tells the seven controls apart by view id, runs the matching action, then
 * always dismisses the bubble menu.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.analytics3.BaseFragment2;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.LayoutUtil;
import app.pattern.editor.BubbleMenuManager;
import app.ui.binding.ToggleLevelBinding;

public class BackgroundToolbarFragment extends BaseFragment2 implements View.OnClickListener {

    public ToggleLevelBinding binding;
    /**
     * Activity-scoped model that supplies the dark-mode flag and receives the full-screen request.
     */
    public StyleViewModel themeViewModel;
    /**
     * Activity-scoped model used by the close button to reset the menu and hide this panel.
     */
    public ImageViewModel imageViewModel;

    public static BackgroundToolbarFragment newInstance() {
        Bundle args = new Bundle();
        BackgroundToolbarFragment fragment = new BackgroundToolbarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ToggleLevelBinding.inflate(inflater, container, false);
        // All seven controls share this fragment as their listener, so a new control needs a
        // registration here and a branch in onClick.
        binding.ivClose.setOnClickListener(this);
        binding.tvExpandOneByOne.setOnClickListener(this);
        binding.linearToggleOne.setOnClickListener(this);
        binding.linearExpandOne.setOnClickListener(this);
        binding.tvToggleAll.setOnClickListener(this);
        binding.linearToCenter.setOnClickListener(this);
        binding.tvExpandAll.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void initData() {
        // A value of true selects the dark palette; every control is recolored on each change so
        // none keeps the previous theme.
        themeViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDark) {
                // The divider uses a parsed color string, while the other controls below use
                // drawable and color resources.
                binding.viewLine.setBackgroundColor(Color.parseColor(isDark ? "#38393a" : "#19000000"));
                // All six buttons switch between the same pair of rounded backgrounds.
                binding.tvExpandOneByOne.setBackgroundResource(isDark ? R.drawable.bg_round_8_323334 : R.drawable.bg_round_8_f8f8f8);
                binding.linearToCenter.setBackgroundResource(isDark ? R.drawable.bg_round_8_323334 : R.drawable.bg_round_8_f8f8f8);
                binding.linearExpandOne.setBackgroundResource(isDark ? R.drawable.bg_round_8_323334 : R.drawable.bg_round_8_f8f8f8);
                binding.linearToggleOne.setBackgroundResource(isDark ? R.drawable.bg_round_8_323334 : R.drawable.bg_round_8_f8f8f8);
                binding.tvExpandAll.setBackgroundResource(isDark ? R.drawable.bg_round_8_323334 : R.drawable.bg_round_8_f8f8f8);
                binding.tvToggleAll.setBackgroundResource(isDark ? R.drawable.bg_round_8_323334 : R.drawable.bg_round_8_f8f8f8);
                // The title turns white in dark mode and black in light mode; the labels and icons
                // below use a softer dark grey in light mode.
                binding.tvToggleTitle.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_000000));
                binding.tvExpandOneByOne.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.tvExpandOne.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.tvToggleOne.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.tvToggleAll.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.tvToCenter.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.tvExpandAll.setTextColor(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                // Icons are tinted with a color filter so the same image works in both themes.
                binding.ivExpandOne.setColorFilter(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.ivToggleOne.setColorFilter(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.ivToCenter.setColorFilter(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
                binding.ivClose.setColorFilter(getColorById(isDark ? R.color.fill_color_ffffff : R.color.fill_color_333333));
            }
        });
    }

    @Override
    public void initPresenter() {
        // Taking both models from the activity's ViewModelProvider means other fragments in the
        // activity share the same instances and their LiveData.
        themeViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        imageViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Close resets the menu state first, then sets visibleEvent to false to hide the panel.
        if (v.getId() == binding.ivClose.getId()) {
            imageViewModel.resetMenu();
            imageViewModel.visibleEvent.setValue(false);
        } else if (v.getId() == binding.tvExpandOneByOne.getId()) {
            // These four buttons and the last one each start an asynchronous layout action on
            // LayoutUtil and do not wait for it to finish.
            LayoutUtil.focusFirstUnitAsync();
        } else if (v.getId() == binding.linearToggleOne.getId()) {
            LayoutUtil.ungroupAllAsync();
        } else if (v.getId() == binding.linearExpandOne.getId()) {
            LayoutUtil.alignGroupsAsync();
        } else if (v.getId() == binding.tvToggleAll.getId()) {
            LayoutUtil.resetAllGroupsAsync();
        } else if (v.getId() == binding.linearToCenter.getId()) {
            // "To center" does not move the view itself; it only sets fullScreenFlag to true on
            // the shared model.
            themeViewModel.fullScreenFlag.setValue(true);
        } else if (v.getId() == binding.tvExpandAll.getId()) {
            LayoutUtil.resetAllLayoutAsync();
        }
        // This runs for every click, including any id that matched no branch.
        BubbleMenuManager.getInstance().dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
