/*
 * Shows a full-screen, bottom-anchored dialog that holds one AiToolFragment in a ViewPager2. The
 * dialog closes on a tap outside it, on a tap on generatedSr, or whenever the activity-scoped
 * AiChatViewModel emits stopEnabled. onCreateView inflates the binding and calls initPager, which
 * styles the window and fills the pager. initOnCreate obtains the view model that initViews
 * observes, so it has to run first.
 */
package ai.chat.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.theme.ThemeColors;
import app.ui.binding.GeneratedOptionsBinding;
import app.view.ViewUtils;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AiGeneratedDialog extends BaseDialogFragment2 {
    /**
     * Set in onCreateView; dismiss and initPager read it, so both rely on the view having been
     * created.
     */
    public GeneratedOptionsBinding binding;

    @Override
    public void initOnCreate() {
        // Activity scope gives this dialog the same AiChatViewModel instance that
        // AiGeneratedFragment gets as sharedViewModel, so that fragment's changes reach this
        // observer.
        viewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
    }

    @Override
    public void dismiss() {
        // Focus is cleared and the soft keyboard hidden before the dialog goes away, so input
        // typed into the embedded page does not leave the keyboard open afterwards.
        binding.generatedVp.clearFocus();
        ViewUtils.hideSoftInput(binding.generatedVp);
        super.dismiss();
    }

    public AiChatViewModel viewModel;

    @Override
    public void initViews() {
        // The emitted value is ignored: any change, true or false, dismisses the dialog.
        viewModel.stopEnabled.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean unused) {
                dismiss();
            }
        });
    }

    public final void initPager() {
        // If getDialog() or its window is null, configureWindow returns early and the window keeps
        // its defaults, but the pager is still set up.
        configureWindow();

        binding.generatedSr.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        // A single AiToolFragment page. Built with this dialog, so the page is held by the
        // dialog's child fragment manager and lifecycle.
        binding.generatedVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return new AiToolFragment();
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        // Both views get the same colour: "#252525" in dark mode and "#ffffff" otherwise. The
        // second line only writes the condition negated.
        binding.frameOptions.setBgColor(Color.parseColor(ThemeColors.isDarkModeActive() ? "#252525" : "#ffffff"));
        binding.generatedVp.setBackgroundColor(Color.parseColor(!ThemeColors.isDarkModeActive() ? "#ffffff" : "#252525"));
    }

    /**
     * Returns without any change when there is no dialog, and leaves the window unstyled when the
     * dialog has no window. The dismiss listener is this fragment itself.
     */
    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Dark status bar icons are requested only on API 23 and above, where the light-status-bar
        // flag exists. They are paired with the status bar colour set next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        window.setStatusBarColor(AppController.getColorCompat(R.color.fill_color_f3f3f3));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);
        // Fills the screen at zero offset and margin with no dimming, anchored to the bottom, on a
        // transparent background. The layout therefore draws every visible pixel itself.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0.f;
        params.horizontalMargin = 0.f;
        params.x = 0;
        params.y = 0;
        params.dimAmount = 0.0f;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GeneratedOptionsBinding.inflate(inflater, container, false);
        initPager();
        return binding.getRoot();
    }
}
