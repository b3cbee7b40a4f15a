/*
 * Lists every clipart group. Each row shows the group's name and a preview of its first items, and
 * the user can open a group or insert an item directly. initPresenter fetches the activity-scoped
 * view models and starts the background load. initData then subscribes to loadedGroups, so the
 * adapter receives each group as the view model posts it. Choosing a group stores it in the shared
 * selection and navigates on to the screen where ClipartDetailFragment reads it. Dark-mode changes
 * recolour the header and the rows.
 */
package app.clipart.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ai.route.ImageViewModel;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;
import app.util.DeviceState;

import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;

public class ClipartGroupDetailFragment extends BaseFragment2 {

    public RecyclerView recyclerView;
    public GroupListAdapter adapter;
    public ImageViewModel menuViewModel;
    public StyleViewModel themeViewModel;
    public ClipartViewModel clipartViewModel;
    public TextView titleView;
    public ImageView backButton;

    /**
     * The group is stored before navigating; setValue updates the value at once, so the next
     * screen finds the selection already set when its initViews runs.
     */
    private void selectGroup(ClipartGroup group) {
        clipartViewModel.getSelectedGroup().setValue(group);
        menuViewModel.navigateTo(26);
    }

    private void onItemSelected(ClipartItem item) {
        clipartViewModel.openItem(getChildFragmentManager(), item);
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        menuViewModel.goBack();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Groups that arrive while no adapter exists are not added.
     */
    private void addGroup(ClipartGroup group) {
        if (null != adapter) {
            adapter.addGroup(group);
        }
    }

    private void applyTheme(Boolean isDark) {
        // Uses the same scheme as ClipartDetailFragment. Nothing changes unless dark-mode support
        // is enabled; otherwise the flag picks the dark or light colours and goes to the adapter,
        // which rebinds every row.
        if (!ThemeColors.isDarkModeEnabled()) {
            return;
        }
        rootView.setBackgroundColor(AppController.getColorCompat(isDark ? R.color.fill_color_242424 : R.color.fill_color_ffffff));
        titleView.setTextColor(AppController.getColorCompat(isDark ? R.color.fill_color_cccccc : R.color.fill_color_000000));
        backButton.setColorFilter(AppController.getColorCompat(isDark ? R.color.fill_color_cccccc : R.color.fill_color_333333));
        adapter.setDarkMode(isDark);
    }

    @Override
    public void initViews() {
        super.initViews();

        adapter = new GroupListAdapter();
        // Views are looked up in rootView, which is inflated from getLayoutResId, rather than
        // through a binding.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(requireContext()));
        adapter.setGroupClickListener(this::selectGroup);
        adapter.setItemClickListener(this::onItemSelected);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        View divider = rootView.findViewById(R.id.divider);

        titleView.setText(R.string.clipart);
        backButton.setOnClickListener(this::onBackClick);
        // The title bar is only shown on tablets
        if (!DeviceState.getInstance().isTabletFlag()) {
            titleView.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        clipartViewModel.getLoadedGroups().observe(getViewLifecycleOwner(), this::addGroup);
        themeViewModel.getVisibleLive().observe(getViewLifecycleOwner(), this::applyTheme);
    }

    @Override
    public void initPresenter() {
        clipartViewModel = new ViewModelProvider(requireActivity()).get(ClipartViewModel.class);
        themeViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        menuViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
        // The view models live as long as the activity, so load runs again each time this fragment
        // is set up. loadAllGroups then walks groupsById and posts every group again, which fills
        // the fresh adapter.
        clipartViewModel.load();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_clipart_group_detail;
    }
}
