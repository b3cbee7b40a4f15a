/*
 * Shows a full-screen dialog anchored at the bottom whose card hosts a one-page ViewPager2 holding
 * an AiGeneratedFragment built from the type, title and bizType arguments. The card is sized from
 * the screen configuration. A spacer below it is resized on layout changes to match the part of
 * the window cut off by a smaller visible frame. A static flag makes show ignore calls until a
 * dismiss resets it. The panel dismisses itself when the shared AiChatViewModel's loading value
 * turns true. onCreate reads the arguments before onCreateView builds the pager and the layout
 * listener.
 */
package ai.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmasterg.R;

import app.analytics3.BaseDialogFragment2;
import app.analytics3.AppResources;
import app.editor.fragment.StyleViewModel;
import app.ui.binding.GeneratedOneclickBinding2;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.view.ViewUtils;

public class AiPanelDialogFragment extends BaseDialogFragment2 {

    public GeneratedOneclickBinding2 binding;
    public int dialogType;
    /**
     * Last known visible frame. layoutPanel caps the card height at its height, and the layout
     * listener compares against it to skip unchanged layouts.
     */
    public Rect visibleFrame = new Rect();
    /**
     * Read in onCreate and added to the screen height in layoutPanel.
     */
    public int statusBarHeight;
    public StyleViewModel sharedViewModel;
    public AiChatViewModel noteViewModel;
    /**
     * Static, so shared by every instance: set by markShown in show and cleared in onDismiss.
     */
    public static boolean shownFlag;

    public String title;
    public int bizType;

    /**
     * The values travel in the arguments Bundle so onCreate can read them, also when the fragment
     * is recreated.
     */
    public static AiPanelDialogFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        AiPanelDialogFragment fragment = new AiPanelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AiPanelDialogFragment newTitledInstance(int type, String title, int bizType) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putInt("bizType", bizType);
        AiPanelDialogFragment fragment = new AiPanelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initOnCreate() {
        sharedViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        noteViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        noteViewModel.loading.clearPending();
        noteViewModel.loading.observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean closed) {
                if (closed) {
                    dismiss();
                }
            }
        });
        sharedViewModel.getVisibleLive().observe(this, new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dark) {
                // The Boolean is treated as dark mode and only recolours the card.
                binding.cardGeneratedTextBg.setCardBackgroundColor(AppResources.getColor(dark ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
            }
        });
    }

    @Override
    public void dismiss() {
        // Focus is cleared and the keyboard hidden from the pager before the dialog goes away.
        binding.viewpagerGeneratedText.clearFocus();
        ViewUtils.hideSoftInput(binding.viewpagerGeneratedText);
        super.dismiss();
    }

    /**
     * Marks the panel as shown; returns true only if it was not shown yet.
     */
    public boolean markShown() {
        // Because the flag is static, a second panel asking before any dismiss gets false.
        boolean first = !shownFlag;
        shownFlag = true;
        return first;
    }

    public final void layoutPanel(Configuration config, int inputHeight) {
        // Screen size in pixels: the dp values times density, with statusBarHeight added to the
        // height.
        int dpWidth = (int) (config.screenWidthDp * DensityUtils.getDensity(getContext()));
        int dpHeight = (int) (config.screenHeightDp * DensityUtils.getDensity(getContext()) + statusBarHeight);
        // Width is 80% of the screen width, but no wider than the tablet or phone dimension.
        int boxWidth = (int) Math.min(dpWidth * 0.8d, AppResources.getDimension(DeviceState.getInstance().isTabletFlag() ? R.dimen.width_size_default_556 : R.dimen.width_size_default_320));
        int boxHeight = (int) Math.min(dpHeight * 0.8d, AppResources.getDimension(DeviceState.getInstance().isTabletFlag() ? R.dimen.width_size_default_400 : R.dimen.width_size_default_350));
        // The height is capped by the visible frame, then raised to a floor of 43.75% of the
        // screen height above 1200 px, or 50% otherwise. The floor comes last, so it wins over the
        // cap: height 2000 with a capped value of 700 gives max(700, 875) = 875, and height 1000
        // gives at least 500.
        if (boxHeight > visibleFrame.height()) {
            boxHeight = visibleFrame.height();
        }
        if (dpHeight > 1200) {
            boxHeight = (int) Math.max(boxHeight, dpHeight * 0.4375f);
        } else {
            boxHeight = (int) Math.max(boxHeight, dpHeight * 0.5f);
        }

        // Existing params are reused so their constraints survive; new ones are made only when
        // none are set.
        ConstraintLayout.LayoutParams panelParams = (ConstraintLayout.LayoutParams) binding.cardGeneratedTextBg.getLayoutParams();
        if (panelParams == null) {
            panelParams = new ConstraintLayout.LayoutParams(boxWidth, boxHeight);
        } else {
            panelParams.width = boxWidth;
            panelParams.height = boxHeight;
        }
        binding.cardGeneratedTextBg.setLayoutParams(panelParams);

        // The spacer is clamped so card plus spacer fit the screen height: with height 2000, card
        // 875 and a requested 1300, the spacer gets 1125.
        if (dpHeight < boxHeight + inputHeight) {
            inputHeight = dpHeight - boxHeight;
        }
        ConstraintLayout.LayoutParams spaceParams = (ConstraintLayout.LayoutParams) binding.viewSpace.getLayoutParams();
        if (spaceParams == null) {
            // Width 0 means match-constraint in ConstraintLayout, so the spacer's width follows
            // its constraints.
            spaceParams = new ConstraintLayout.LayoutParams(0, inputHeight);
        } else {
            spaceParams.width = 0;
            spaceParams.height = inputHeight;
        }
        binding.viewSpace.setLayoutParams(spaceParams);
    }

    public void resetShownFlag() {
        shownFlag = false;
    }

    public final void setupLayoutListener() {
        Rect originalFrame = visibleFrame;
        // Seeds the frame from the status bar height and the insets, then sizes the card once with
        // no spacer before any layout change arrives.
        originalFrame.set(0,
                ScreenUtils.getStatusBarHeight(getContext()),
                ScreenUtils.getRightInset(getContext()),
                ScreenUtils.getBottomInset(getContext()));
        layoutPanel(getResources().getConfiguration(), 0);
        binding.contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                // The decor view's visible display frame ends higher up when part of the window is
                // covered, for example by the soft keyboard.
                AiPanelDialogFragment.this.getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int keyboardTop = rect.bottom;
                int heightDiff;
                // When the visible bottom is above the content's bottom, the gap becomes the
                // spacer height: content bottom 2200 and visible bottom 1400 give 800.
                if (keyboardTop < bottom) {
                    // An unchanged frame returns early. Without this check, the setLayoutParams
                    // calls in layoutPanel would trigger another layout and another call each
                    // time.
                    if (visibleFrame.left == rect.left && visibleFrame.top == rect.top
                            && visibleFrame.right == rect.right && visibleFrame.bottom == keyboardTop) {
                        return;
                    }
                    visibleFrame.set(rect);
                    heightDiff = Math.abs(bottom - keyboardTop);
                } else {
                    if (visibleFrame.left == left && visibleFrame.top == top
                            && visibleFrame.right == right && visibleFrame.bottom == bottom) {
                        return;
                    }
                    visibleFrame.set(left, top, right, bottom);
                    // After visibleFrame.set its bottom equals bottom, so heightDiff is 0 here and
                    // the spacer collapses.
                    heightDiff = Math.abs(bottom - visibleFrame.bottom);
                }
                layoutPanel(getResources().getConfiguration(), heightDiff);
            }
        });
    }

    public final void setupViewPager() {
        // The window is configured before the pager is set up; configureWindow returns early if no
        // dialog or window exists yet.
        configureWindow();
        binding.viewpagerGeneratedText.setAdapter(new FragmentStateAdapter(AiPanelDialogFragment.this) {
            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public Fragment createFragment(int position) {
                // Uses dialogType, title and bizType read in onCreate, so the page must not be
                // created before that.
                return AiGeneratedFragment.newInstance(dialogType, title, bizType);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes the card for the new configuration with no spacer until the next layout change.
        layoutPanel(newConfig, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to type 1, an empty title and bizType 0.
        this.dialogType = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 1;
        this.title = getArguments() != null && getArguments().containsKey("title") ? getArguments().getString("title") : "";
        this.bizType = getArguments() != null && getArguments().containsKey("bizType") ? getArguments().getInt("bizType") : 0;
        this.statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        initOnCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GeneratedOneclickBinding2.inflate(inflater, container, false);
        setupViewPager();
        setupLayoutListener();
        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the static flag so the next show call goes through.
        resetShownFlag();
    }

    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        // Registering this fragment as the dismiss listener routes dismissal to onDismiss, which
        // resets the shown flag.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppResources.getColor(R.color.fill_color_f3f3f3));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full-screen window with zero offsets and bottom gravity on a transparent background; the
        // dim is heavier on tablets (0.75) than on phones (0.25).
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.verticalMargin = 0.0f;
        params.horizontalMargin = 0.0f;
        params.x = 0;
        params.y = 0;
        params.dimAmount = DeviceState.getInstance().isTabletFlag() ? 0.75f : 0.25f;
        params.gravity = android.view.Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While the flag is set the call is ignored, so a second panel is not shown until the
        // first is dismissed.
        if(markShown()){
            super.show(manager,tag);
        }
    }
}
