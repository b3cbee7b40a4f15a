/*
 * Shows every clipart item of the group selected in the shared ClipartViewModel as a five-column
 * grid with a title and a back button. initPresenter fetches three activity-scoped view models,
 * and through them this screen shares the selected group with the group list screen and the
 * dark-mode flag with the rest of the activity. initViews and initData read those fields, so they
 * rely on initPresenter having run first. initViews fills the grid from any group already
 * selected, and initData keeps the title, items and colours current by observing the selection and
 * the theme flag. Tapping an item passes it to ClipartViewModel.openItem.
 */
package app.clipart.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.SpacingItemDecoration;
import app.editor.fragment.StyleViewModel;
import app.ai.route.ImageViewModel;
import app.theme.ThemeColors;
import app.ui.binding.ClipartGroupDetailBinding;
import app.util.DensityUtils;

import com.melnoro.mindmaster.view.custom_view.CustomGridLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import java.util.List;

public class ClipartDetailFragment extends BaseFragment2 {

    public ClipartGroupDetailBinding binding;
    public GroupDetailAdapter adapter;
    public ClipartViewModel clipartViewModel;
    public StyleViewModel themeViewModel;
    public ImageViewModel menuViewModel;
    public RecyclerView.ItemDecoration itemDecoration;

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        menuViewModel.goBack();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Passes the child fragment manager so that openItem's privilege check has a manager to work
     * with for items at index 8 or later.
     */
    private void onItemSelected(ClipartItem item) {
        clipartViewModel.openItem(getChildFragmentManager(), item);
    }

    /**
     * Called on each change of the selected group. The title comes from the group passed in, while
     * the list comes from getSelectedItems, which yields an empty list when nothing is selected.
     * The grid is left alone until initViews has created the adapter.
     */
    private void showGroup(ClipartGroup group) {
        binding.tvTitle.setText(group.getName());

        if (null != adapter) {
            List<ClipartItem> list = clipartViewModel.getSelectedItems();
            // The previous decoration is removed before the new one is added, because RecyclerView
            // applies every added decoration and the spacing from earlier selections would
            // otherwise add up.
            binding.recyclerView.removeItemDecoration(itemDecoration);
            // Rebuilt for each list because it takes the item count; the 5 matches the span count
            // given to the grid layout manager in initViews.
            itemDecoration = new SpacingItemDecoration(list.size(), 5, new int[]{
                    0,
                    DensityUtils.dpToPx(requireContext(), 14.0F),
                    0,
                    DensityUtils.dpToPx(requireContext(), 14.0F)
            }, 0, 0);
            binding.recyclerView.addItemDecoration(itemDecoration);
            adapter.setItems(list);
            // Boolean.TRUE.equals treats a theme flag that has not been set yet (null) as light
            // mode.
            adapter.setDarkMode(Boolean.TRUE.equals(themeViewModel.getVisibleLive().getValue()));
        }
    }

    public static ClipartDetailFragment newInstance() {
        Bundle args = new Bundle();
        ClipartDetailFragment fragment = new ClipartDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        binding.ivBack.setOnClickListener(this::onBackClick);

        adapter = new GroupDetailAdapter();
        adapter.setItemClickListener(this::onItemSelected);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new CustomGridLayoutManager(requireContext(), 5));
        // Fills the grid only when a group was chosen before this screen opened; otherwise
        // showGroup fills it once the selection arrives.
        if (null != clipartViewModel.getSelectedGroup().getValue()) {
            List<ClipartItem> list = clipartViewModel.getSelectedGroup().getValue().getItems();
            binding.recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = new SpacingItemDecoration(list.size(), 5, new int[]{
                    0,
                    DensityUtils.dpToPx(requireContext(), 14.0F),
                    0,
                    DensityUtils.dpToPx(requireContext(), 14.0F)
            }, 0, 0);
            binding.recyclerView.addItemDecoration(itemDecoration);
            adapter.setItems(clipartViewModel.getSelectedGroup().getValue().getItems());
        }
    }

    @Override
    public void initData() {
        clipartViewModel.getSelectedGroup().observe(this, this::showGroup);
        themeViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Colours change only while the app's dark-mode support is enabled; otherwise the
                // layout keeps its own colours. The flag then picks the dark or the light variant
                // for the background, the title, the back icon and the adapter's cells.
                if (!ThemeColors.isDarkModeEnabled()) {
                    return;
                }
                rootView.setBackgroundColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_242424 : R.color.fill_color_ffffff));
                binding.tvTitle.setTextColor(AppController.getColorCompat(aBoolean ? R.color.fill_color_cccccc : R.color.fill_color_000000));
                binding.ivBack.setColorFilter(AppController.getColorCompat(aBoolean ? R.color.fill_color_cccccc : R.color.fill_color_333333));
                adapter.setDarkMode(aBoolean);
            }
        });
    }

    @Override
    public void initPresenter() {
        // The activity scope returns the same instances that ClipartGroupDetailFragment uses, so
        // the group that screen stores in the selection is visible here.
        clipartViewModel = new ViewModelProvider(requireActivity()).get(ClipartViewModel.class);
        themeViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        menuViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept so that initViews and showGroup can reach the title, the back button
        // and the grid.
        binding = ClipartGroupDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
