/*
 * Bottom-anchored dialog fragment that shows one FileOpeFragment page. newInstance packs type, dim
 * amount, image URL and title into arguments. onCreate reads them back and builds contentFragment,
 * then onCreateView inflates the layout and calls setupViews, which styles the window and puts
 * contentFragment in a one-page ViewPager2. setImageUrl and setTitle forward to contentFragment
 * and do nothing before onCreate has created it. onDismiss passes to the base class only while
 * canDismiss is true.
 */
package app.ai.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.ui.binding.AiCustomOptionsBinding;
import ai.chat.ui.FileOpeFragment;

public class AiSheetDialog extends BaseDialogFragment2 {
    public AiCustomOptionsBinding binding;
    public FileOpeFragment contentFragment;
    /**
     * 是否可以被dismiss
     */
    public boolean canDismiss;
    public float dimAmount;


    public static AiSheetDialog newInstance(int type, float dimAmount, String imgUrl, String title) {
        AiSheetDialog dialog = new AiSheetDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putFloat("dimAmount", dimAmount);
        args.putString("imgUrl", imgUrl);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initOnCreate() {

    }

    public final void setupViews() {
        setupDialogWindow();
        // Consumes taps on the content area so they go no further; the listener only reports the
        // click to analytics.
        binding.containerLayout.setOnClickListener(view -> {
            // 拦截内容区域的点击
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Always returns the one contentFragment with a count of 1, so the forwarding setters
        // reach the page that is on screen.
        binding.viewpagerGeneratedOptions.setAdapter(new FragmentStateAdapter(requireActivity()) {
            @Override
            public Fragment createFragment(int position) {
                return contentFragment;
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
    }

    public void setImageUrl(String url) {
        if (contentFragment != null) {
            contentFragment.setImgUrl(url);
        }
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    public void setTitle(String title) {
        if(contentFragment != null) {
            contentFragment.setTitle(title);
        }
    }

    /**
     * Returns early, leaving the window unstyled, when the dialog or its window is not available
     * yet.
     */
    public final void setupDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) return;

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);

        Window window = dialog.getWindow();
        if (window == null) return;

        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor below to take effect.
        window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFormat(PixelFormat.TRANSLUCENT);

        // Dark status bar icons give contrast on the light color set next; the flag exists only
        // from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        window.setStatusBarColor(AppController.getColorCompat(R.color.fill_color_f3f3f3));
        window.setWindowAnimations(R.style.animation_btt);

        // Full width, content height, no margins or offsets and bottom gravity make the window a
        // sheet along the bottom edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.verticalMargin = 0f;
        params.horizontalMargin = 0f;
        params.x = 0;
        params.y = 0;
        params.dimAmount = dimAmount;
        params.gravity = Gravity.BOTTOM;

        window.setAttributes(params);
        // Transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dialogType = 0;
        // A missing key keeps its default: dimAmount 0 (no dimming), and imgUrl and title empty. A
        // key stored with a null string, as newInstance does for a null url, yields null instead.
        if (getArguments() != null && getArguments().containsKey("type")) {
            dialogType = getArguments().getInt("type");
        }

        this.dimAmount = 0;
        if (getArguments() != null && getArguments().containsKey("dimAmount")) {
            this.dimAmount = getArguments().getFloat("dimAmount");
        }

        String url = "";
        if (getArguments() != null && getArguments().containsKey("imgUrl")) {
            url = getArguments().getString("imgUrl");
        }

        String title = "";
        if (getArguments() != null && getArguments().containsKey("title")) {
            title =  getArguments().getString("title");
        }

        contentFragment = FileOpeFragment.newInstance(url, title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = AiCustomOptionsBinding.inflate(inflater, container, false);
        setupViews();
        setCancelable(false);
        return binding.getRoot();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // While canDismiss is false, which is its default, the base dismiss handling is skipped.
        // So setCanDismiss(true) must come before the dismissal that should take effect.
        if (canDismiss)
            super.onDismiss(dialog);
    }
}
