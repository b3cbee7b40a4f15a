/*
 * Shows one content fragment inside a full-screen, bottom-gravity dialog whose visible card is
 * sized from the screen, the status bar and the soft keyboard. onCreate reads either a numeric
 * type or a route from the arguments. onCreateView builds the matching content fragment, makes it
 * the only page of a non-swipeable ViewPager2, and sizes the card once; a layout listener then
 * resizes it whenever the visible window frame changes. The isShowing flag turns show into a no-op
 * until onDismiss removes the content fragment, clears the flag and fires the dismiss callback.
 */
package ai.chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmasterg.R;

import app.ui.binding.GeneratedTextDialogBinding;
import app.member.recharge.RechargeFragment;
import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.analytics3.Committable;
import app.editor.fragment.StyleViewModel;
import app.flutter.bridge.FlutterHelper;
import app.flutter.bridge.FlutterHostFragment;
import app.view.ViewUtils;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

public class AiToolDialog extends BaseDialogFragment2 {

    /**
     * Status bar height in pixels, read in onAttach so it is set before onCreateView sizes the
     * card; the size methods add it to the screen height, and the layout listener adds it to the
     * root's bottom.
     */
    public int statusBarHeight;
    /**
     * The single page shown by the pager; created in onCreateView and removed from the activity's
     * fragment manager on dismiss.
     */
    public Fragment contentFragment;
    /**
     * Last known visible area in window pixels; seeded from the screen size in
     * setupLayoutListener, then replaced by the layout listener, and its height caps the card
     * height.
     */
    public android.graphics.Rect visibleFrame = new android.graphics.Rect();
    /**
     * Guards against a second show: set by shouldShow, cleared only by removeContentFragment.
     */
    public boolean isShowing = false;
    /**
     * Stays -1 until onCreate, which sets 0 when the argument is absent.
     */
    public int type = -1;
    /**
     * Empty after onCreate when no route argument was given, which createContentFragment treats as
     * no route.
     */
    public String routePath;
    /**
     * Run once per dismissal, after the content fragment is removed; may be null.
     */
    public Committable dismissCallback;
    public AiChatViewModel sessionViewModel;
    public StyleViewModel viewModel;
    public GeneratedTextDialogBinding binding;

    /**
     * Puts only the type in the arguments, so onCreate leaves routePath empty and
     * createContentFragment chooses by type.
     */
    public static AiToolDialog newInstanceByType(int type) {
        AiToolDialog dialog = new AiToolDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Puts only the route in the arguments; onCreate then sets type to 0, which matches no fixed
     * type, so the route branch decides as long as the route is not empty.
     */
    public static AiToolDialog newInstanceByRoute(String routePath) {
        AiToolDialog dialog = new AiToolDialog();
        Bundle bundle = new Bundle();
        bundle.putString("routePath", routePath);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void initOnCreate() {
        // Both view models come from the activity's store, so their state is shared with other
        // screens of the same activity rather than owned by this dialog.
        viewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        sessionViewModel = new ViewModelProvider(requireActivity()).get(AiChatViewModel.class);
        sessionViewModel.loading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Once the shared loading flag becomes true the dialog closes itself, which runs
                // onDismiss and removes the content fragment.
                if (aBoolean) {
                    AiToolDialog.this.dismiss();
                }
            }
        });
        viewModel.getVisibleLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean darkNow) {
                // True selects the dark fill for the root container, false the white one; this
                // reads binding, so it depends on the view having been inflated.
                binding.rootContainer.setBackgroundColor(AppController.getColorCompat(darkNow ? R.color.fill_color_333333 : R.color.fill_color_ffffff));
            }
        });
    }

    /**
     * Also used as the route fragment's close listener; focus is cleared and the keyboard hidden
     * from the pager before the window goes, so the keyboard closes together with the dialog.
     */
    @Override
    public void dismiss() {
        binding.viewPagerGeneratedText.clearFocus();
        ViewUtils.hideSoftInput(binding.viewPagerGeneratedText);
        super.dismiss();

    }

    /**
     * Returns true only for the first call since isShowing was last cleared, and marks the dialog
     * as showing either way; two show calls before any dismiss give true then false, so only one
     * dialog is added.
     */
    public boolean shouldShow() {
        boolean show = !isShowing;
        isShowing = true;
        return show;
    }

    /**
     * Sizes the card and the spacer below it in pixels; type 12 uses its own layout instead. Width
     * is 80% of the screen width capped by a dimension that differs on tablets, and height is
     * derived the same way and then capped by visibleFrame.
     */
    public final void updateSize(Configuration configuration, int keyboardHeight) {
        if (type == 12) {
            updateLandscapeSize(configuration, keyboardHeight);
            return;
        }
        int width = (int) (configuration.screenWidthDp * DensityUtils.getDensity(getContext()));
        int height = (int) (configuration.screenHeightDp * DensityUtils.getDensity(getContext()) + statusBarHeight);
        int dialogWidth = (int) Math.min(width * 0.8, AppController.getDimensionPx(DeviceState.getInstance().isTabletFlag() ? R.dimen.width_size_default_375 : R.dimen.width_size_default_320));
        int dialogHeight = (int) Math.min(height * 0.8, AppController.getDimensionPx(DeviceState.getInstance().isTabletFlag() ? R.dimen.width_size_default_600 : R.dimen.width_size_default_350));
        if (dialogHeight > visibleFrame.height()) {
            dialogHeight = visibleFrame.height();
        }
        // The larger of that height and a fraction of the full height acts as a floor, so the
        // visibleFrame cap only matters above it. Example: height 1650 and status bar 50 give
        // scale 0.4375, floor (int)721.875 = 721, so minHeight is 721 - 50 = 671 whenever
        // dialogHeight is smaller.
        float minHeightScale = height > 1200 ? 0.4375f : 0.50f;
        int minHeight = (int) Math.max(dialogHeight, height * minHeightScale) - statusBarHeight;
        // The spacer takes one dimension while a keyboard height is reported and another when none
        // is; the card gives up the same amount, so card plus spacer stays at minHeight.
        int measureSpace = (int) AppController.getDimensionPx(keyboardHeight > 0 ? R.dimen.width_size_default_15 : R.dimen.width_size_default_0);
        //设置真实内容宽高
        ConstraintLayout.LayoutParams cardLp = (ConstraintLayout.LayoutParams) binding.cardGeneratedTextBg.getLayoutParams();
        // Existing params are changed in place so the constraints from the inflated layout are
        // kept; new params are only a fallback when none are set.
        if (cardLp == null) {
            cardLp = new ConstraintLayout.LayoutParams(dialogWidth, minHeight - measureSpace);
        } else {
            cardLp.width = dialogWidth;
            cardLp.height = minHeight - measureSpace;
        }
        binding.cardGeneratedTextBg.setLayoutParams(cardLp);
        ConstraintLayout.LayoutParams spaceLp = (ConstraintLayout.LayoutParams) binding.viewSpace.getLayoutParams();
        if (spaceLp == null) {
            spaceLp = new ConstraintLayout.LayoutParams(0, measureSpace);
        } else {
            // Width 0 is match-constraints in ConstraintLayout, so the spacer spans between its
            // horizontal constraints.
            spaceLp.width = 0;
            spaceLp.height = measureSpace;
        }
        binding.viewSpace.setLayoutParams(spaceLp);
    }

    /**
     * Layout for type 12: fixed card width and a taller height cap; when visibleFrame is shorter
     * than the cap, the card uses the frame height minus the status bar.
     */
    public final void updateLandscapeSize(Configuration configuration, int keyboardHeight) {
        int width = (int) (configuration.screenWidthDp * DensityUtils.getDensity(getContext()));
        int height = (int) (configuration.screenHeightDp * DensityUtils.getDensity(getContext()) + statusBarHeight);
        int dialogWidth = (int) AppController.getDimensionPx(R.dimen.width_size_default_375);
        int dialogHeight = (int) Math.min(height * 0.8, AppController.getDimensionPx(R.dimen.width_size_default_624));
        if (dialogHeight > visibleFrame.height()) {
            dialogHeight = visibleFrame.height() - statusBarHeight;
        }
        // The spacer is given a smaller dimension while a keyboard height is reported than when
        // none is.
        int measureSpace = (int) AppController.getDimensionPx(keyboardHeight > 0 ? R.dimen.width_size_default_15 : R.dimen.width_size_default_80);
        int horizontalMarginSpace = (int) AppController.getDimensionPx(R.dimen.width_size_default_64);
        int cardSpace;
        // In portrait the card loses a fixed dimension; in landscape it loses the same amount as
        // the spacer.
        if (width < height) {
            cardSpace = (int) AppController.getDimensionPx(R.dimen.width_size_default_80);
        } else {
            cardSpace = measureSpace;
        }
        ConstraintLayout.LayoutParams cardLp = (ConstraintLayout.LayoutParams) binding.cardGeneratedTextBg.getLayoutParams();
        if (cardLp == null) {
            cardLp = new ConstraintLayout.LayoutParams(dialogWidth, dialogHeight - cardSpace);
        } else {
            cardLp.width = dialogWidth;
            cardLp.height = dialogHeight - cardSpace;
        }
        // The card is pinned to the parent's end, and leftMargin is the width left after the card
        // and a fixed margin; for example width 2400, margin 128 and card 750 give 1522.
        cardLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        cardLp.leftMargin = width - horizontalMarginSpace - dialogWidth;
        // In landscape the card's top is tied to the root container; in portrait the top
        // constraint is cleared with -1 (unset) and, with no keyboard, the spacer grows. The card
        // height was already taken from cardSpace, so that growth changes only the spacer.
        if (width > height) {
            cardLp.topToTop = binding.rootContainer.getId();
        } else {
            cardLp.topToTop = -1;
            if (keyboardHeight == 0) {
                measureSpace = (int) AppController.getDimensionPx(R.dimen.width_size_default_160);
            }
        }
        binding.cardGeneratedTextBg.setLayoutParams(cardLp);
        ConstraintLayout.LayoutParams spaceLp = (ConstraintLayout.LayoutParams) binding.viewSpace.getLayoutParams();
        if (spaceLp == null) {
            spaceLp = new ConstraintLayout.LayoutParams(0, measureSpace);
        } else {
            spaceLp.width = 0;
            spaceLp.height = measureSpace;
        }
        binding.viewSpace.setLayoutParams(spaceLp);
    }

    /**
     * Types 12, 4, 2 and 14 map to fixed fragments. A non-empty route builds a Flutter fragment,
     * with or without a "?" part. Any other type gets AiGenerateFragment.
     */
    public Fragment createContentFragment() {
        if (type == 12) {
            contentFragment = new GeneratedChatFragment();
        } else if (type == 4) {
            contentFragment = new AiTranslateFragment();
        } else if (type == 2) {
            contentFragment = new AiNoteFragment();
        } else if (type == 14) {
            contentFragment = new RechargeFragment();
        } else if (!TextUtils.isEmpty(routePath)) {
            int paramsIndex = routePath.indexOf("?");
            if (paramsIndex > -1) {
                String pathOnly = routePath.substring(0, paramsIndex);
                if (!pathOnly.startsWith("/aiDraw")) {
                    pathOnly.startsWith("/poster");
                }
            }
            // The whole route, query part included, goes to the helper; the cast needs it to
            // return a FlutterHostFragment, whose listener closes this dialog.
            contentFragment = FlutterHelper.createDefaultFragment(routePath);
            ((FlutterHostFragment) contentFragment).setListener(this::dismiss);
            return contentFragment;
        } else {
            contentFragment = new AiGenerateFragment();
        }
        return contentFragment;
    }

    public void removeContentFragment() {
        // isShowing is cleared before the early returns, so show works again even when the
        // activity is already gone.
        isShowing = false;
        if (getActivity() == null) {
            return;
        }
        if (contentFragment == null) {
            return;
        }
        // The page lives in the activity's fragment manager because the pager adapter was built
        // from the activity, so it is removed there; commitAllowingStateLoss lets this run from
        // onDismiss after state has been saved without throwing.
        FragmentTransaction fragmentFx = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentFx.remove(contentFragment);
        fragmentFx.commitAllowingStateLoss();
    }

    /**
     * Seeds visibleFrame with the screen below the status bar, sizes once with no keyboard, then
     * reacts to every layout change of the root container.
     */
    public final void setupLayoutListener() {
        //第一次打开获取高度
        visibleFrame.set(0, ScreenUtils.getStatusBarHeight(getContext()), ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
        updateSize(getResources().getConfiguration(), 0);
        binding.rootContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                android.graphics.Rect newRect = new android.graphics.Rect();
                // The decor view's visible display frame excludes areas covered by system windows
                // such as the soft keyboard.
                AiToolDialog.this.getDialog().getWindow().getDecorView().getWindowVisibleDisplayFrame(newRect);
                // Shifted by the status bar height before being compared with the visible frame's
                // bottom.
                int newBottom = bottom + statusBarHeight;
                // A visible bottom above the root's bottom means part of the root is covered, so
                // the visible frame is stored; otherwise the root's own bounds are. Each branch
                // returns when nothing changed, which stops the cycle where updateSize's
                // setLayoutParams triggers another layout and this listener again.
                if (newRect.bottom < newBottom) {
                    if (visibleFrame.left == newRect.left && visibleFrame.top == newRect.top && visibleFrame.right == newRect.right && visibleFrame.bottom == newRect.bottom) {
                        return;
                    }
                    visibleFrame.set(newRect);
                } else {
                    android.graphics.Rect oldRect = visibleFrame;
                    if (oldRect.left == left && oldRect.top == top && oldRect.right == right && oldRect.bottom == newBottom) {
                        return;
                    }
                    oldRect.set(left, top, right, newBottom);
                }
                // Example: when covered, visibleFrame was just copied from newRect, so this is 0;
                // when not covered, with newRect.bottom 1700 and newBottom 1650, it is 50.
                int inputHeight = Math.abs(newRect.bottom - visibleFrame.bottom);
                updateSize(AiToolDialog.this.getResources().getConfiguration(), inputHeight);
            }
        });
    }

    /**
     * Called from onAttach so statusBarHeight is set before the view is created and sized.
     */
    public final void readStatusBarHeight() {
        ScreenUtils.getScreenWidth(getContext());
        ScreenUtils.getScreenHeight(getContext());
        statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        readStatusBarHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes for the new configuration with no keyboard; visibleFrame keeps its last value
        // until the next layout change.
        updateSize(newConfig, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give type 0 and an empty route, which createContentFragment resolves
        // to AiGenerateFragment.
        type = getArguments() != null && getArguments().containsKey("type") ? getArguments().getInt("type") : 0;
        routePath = getArguments() != null && getArguments().containsKey("routePath") ? getArguments().getString("routePath") : "";
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = GeneratedTextDialogBinding.inflate(inflater, container, false);
        // Order matters: the content fragment must exist before the pager adapter returns it, and
        // sizing needs the inflated binding.
        createContentFragment();
        setupPager();
        setupLayoutListener();
        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeContentFragment();
        if (dismissCallback != null) {
            dismissCallback.commit();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void setupPager() {
        configureWindow();
        // One page that always returns the same content fragment instance; the adapter works with
        // the activity's fragment manager and lifecycle.
        binding.viewPagerGeneratedText.setAdapter(new FragmentStateAdapter(requireActivity()) {
            @Override
            public Fragment createFragment(int position) {
                return AiToolDialog.this.contentFragment;
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        // Swiping is turned off; the pager only ever holds one page.
        binding.viewPagerGeneratedText.setUserInputEnabled(false);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Shows only when shouldShow reports the dialog is not already showing.
        if (shouldShow()) {
            super.show(manager, tag);
        }
    }

    /**
     * Returns this so it can be chained after a factory method.
     */
    public AiToolDialog setDismissListener(Committable dismissListener) {
        this.dismissCallback = dismissListener;
        return this;
    }

    /**
     * Does nothing until the dialog exists. Makes the window full-screen and bottom-aligned with a
     * transparent background and 0.75 dim, so only the card's own background is drawn over the
     * dimmed activity.
     */
    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        // Routes each dialog dismissal, including touches outside, to this fragment's onDismiss.
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Light status bar icons need API 23, so older versions skip the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(AppController.getColorCompat(R.color.fill_color_f3f3f3));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setWindowAnimations(R.style.animation_btt);
        WindowManager.LayoutParams wnlp = window.getAttributes();
        wnlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wnlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wnlp.verticalMargin = 0.0F;
        wnlp.horizontalMargin = 0.0F;
        wnlp.x = 0;
        wnlp.y = 0;
        wnlp.dimAmount = 0.75F;
        wnlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wnlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
