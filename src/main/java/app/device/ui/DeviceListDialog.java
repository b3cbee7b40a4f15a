/*
 * Shows the device list in a centred panel inside a full-screen transparent dialog. On create it
 * binds to the activity-scoped DeviceViewModel and observes its list and delete results. On view
 * creation it sizes the panel, builds the adapter and, for a logged-in user, starts a refresh. A
 * list whose current device was not matched makes the view model register this device. Static
 * flags, shared by all instances, stop a second dialog from showing until the first is dismissed.
 */
package app.device.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.DeviceManageDialogBinding;
import app.util.DensityUtils;
import app.util.ScreenUtils;

public class DeviceListDialog extends BaseDialogFragment2 {
    public DeviceManageDialogBinding binding;
    public DeviceListAdapter adapter;
    public DeviceViewModel viewModel;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set by consumeShowFlag and cleared by onDismiss through resetShownFlag.
     */
    public static boolean sDialogShown = false;
    /**
     * Set after a successful delete whose isMobile flag was true, and cleared on each show call.
     */
    public static boolean sNeedsRefresh;

    @Override
    public void initOnCreate() {
        // Scoped to the activity, so every dialog opened from it shares the same view model and
        // repositories, and with them the last posted results.
        this.viewModel = new ViewModelProvider(requireActivity()).get(DeviceViewModel.class);

        // Observed with the fragment as owner, so LiveData delivers only once the fragment is
        // started, after onCreateView has built the adapter. A new observer also receives the last
        // posted list, and a failed refresh posts matched false, so addCurrentDevice runs then
        // too.
        viewModel.repository.getResult().observe(this, new Observer<DeviceListRepository.DeviceListResult>() {
            @Override
            public void onChanged(DeviceListRepository.DeviceListResult deviceListResult) {
                adapter.setDevices(deviceListResult.getDevices());
                if (!deviceListResult.getMatched()) {
                    viewModel.addCurrentDevice();
                }
            }
        });

        viewModel.deleteRepository.deleteResult.observe(this, new Observer<DeviceDeleteRepository.DeleteResult>() {
            @Override
            public void onChanged(DeviceDeleteRepository.DeleteResult deleteResult) {
                if (deleteResult.isSuccess() && deleteResult.getDeleted()) {
                    sNeedsRefresh = true;
                }
            }
        });
    }

    /**
     * consume the flag indicating if the dialog had been shown.
     *
     * @return return true one time.
     */
    public boolean consumeShowFlag() {
        // The first call after a dismiss returns true and sets the flag; later calls return false
        // until resetShownFlag runs.
        boolean tempFlag = !sDialogShown;
        sDialogShown = true;
        return tempFlag;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // These sizes drive updateLayoutSize during the first setupViews; onConfigurationChanged
        // replaces them later.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, because setupViews hands viewModel to the adapter.
        initOnCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DeviceManageDialogBinding.inflate(inflater, container, false);
        setupViews();

        return binding.getRoot();
    }

    public final void setupViews() {
        configureWindow();

        boolean portrait = AppController.getApplication().isPortrait();
        updateLayoutSize(portrait);

        binding.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        adapter = new DeviceListAdapter(viewModel);
        binding.deviceRecycler.setAdapter(adapter);
        binding.deviceRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Without a login no request is sent and the list stays empty.
        if (UserSession.getInstance().isLoggedIn()) {
            this.viewModel.repository.refreshDevices();
        }
    }

    /**
     * Configure window level layouts.
     */
    public final void configureWindow() {
        final Dialog dialog = getDialog();
        if (dialog == null) return;

        // Set Dialog params
        dialog.setCanceledOnTouchOutside(true);
        // DialogFragment is itself a dismiss listener, so closing the dialog reaches onDismiss and
        // frees the show flag.
        dialog.setOnDismissListener(this);

        final Window window = dialog.getWindow();
        if (window == null) return;

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Dark status bar icons
        //noinspection deprecation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setWindowAnimations(R.style.animation_btt);

        // Set layout params
        final WindowManager.LayoutParams paramsFlag = window.getAttributes();
        // The window fills the screen and stays transparent; the visible panel's size and place
        // come from the margins set in updateLayoutSize.
        paramsFlag.width = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsFlag.height = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsFlag.verticalMargin = 0.0f; // verticalMargin-Y
        paramsFlag.horizontalMargin = 0.0f; // horizontalMargin-X
        paramsFlag.x = 0;
        paramsFlag.y = 0;
        window.setAttributes(paramsFlag);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Context context = requireContext();
        float scale = DensityUtils.getDensity(context);
        // Configuration sizes are in dp and become pixels through the density: for example, 411 dp
        // at 2.625 gives 1078 px after truncation.
        screenWidth = (int) (newConfig.screenWidthDp * scale);
        screenHeight = (int) (newConfig.screenHeightDp * scale);
        final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateLayoutSize(isPortrait);
    }

    public final void updateLayoutSize(boolean isPortrait) {
        float multiplier = 0.8f;
        final int dialogSize400Px = (int) getResources().getDimension(R.dimen.width_size_default_400);
        int minimalScreenSize = Math.min(screenWidth, screenHeight);
        // Width and height use the same formula, so the panel is square: its side is the smaller
        // of the 400 dimension and 80 percent of the shorter screen side. With a 1080 by 1920
        // screen and a dimension of 1200 px, the side is 864, the left margin 108 and the top
        // margin 528.
        final int dialogContentWidth = (int) Math.min(dialogSize400Px, minimalScreenSize * multiplier);
        int leftRightMargin = (int) (0.5f * (screenWidth - dialogContentWidth));
        final int dialogSize400Py = (int) getResources().getDimension(R.dimen.width_size_default_400);
        final int dialogContentHeight = (int) Math.min(dialogSize400Py, minimalScreenSize * multiplier);
        final int topBottomMargin = (int) (0.5f * (screenHeight - dialogContentHeight));

        final ViewGroup.MarginLayoutParams oldParams = (ViewGroup.MarginLayoutParams) binding.viewRoot.getLayoutParams();
        oldParams.width = dialogContentWidth;
        oldParams.height = dialogContentHeight;
        oldParams.leftMargin = leftRightMargin;
        oldParams.topMargin = topBottomMargin;

        binding.viewRoot.setLayoutParams(oldParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // avoid showing more than one dialog at a time.
        if (this.consumeShowFlag()) {
            super.show(manager, tag);
        }

        // Runs whether or not the dialog was shown.
        sNeedsRefresh = false;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        resetShownFlag();
    }

    public void resetShownFlag() {
        sDialogShown = false;
    }
}
