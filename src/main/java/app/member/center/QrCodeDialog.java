/*
 * Shows a full-screen customer-contact dialog whose QR code image is saved to the device gallery
 * on long press. The close icon only dismisses, while the acknowledge text runs the optional
 * OnConfirmListener set with setCallback and then dismisses. A static anyShown flag, set in show
 * and cleared in onDismiss, keeps a second show call from adding another QrCodeDialog while one is
 * up. The root layout is resized to the screen size read on attach and again on each configuration
 * change.
 */
package app.member.center;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment2;
import app.common.ToastUtils;
import app.executor.ThreadPools;
import app.ui.binding.ContactCustomerBinding;
import app.util.FileUtils;
import app.util.BitmapUtils;
import app.util.MediaSaver;
import app.util.ScreenUtils;

public class QrCodeDialog extends BaseDialogFragment2 implements View.OnClickListener {

    /**
     * Optional; set through setCallback and called only from the acknowledge text.
     */
    public OnConfirmListener callback;
    public ContactCustomerBinding mBinding;

    public int screenWidth;
    public int screenHeight;
    /**
     * Static, so it is shared by every QrCodeDialog instance.
     */
    public static boolean anyShown = false;

    public static QrCodeDialog newInstance() {
        // The arguments Bundle stays empty; the callback lives on the instance, not in it.
        Bundle args = new Bundle();

        QrCodeDialog fragment = new QrCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when no instance is marked shown, and marks one shown either way.
     */
    public boolean tryMarkShown() {
        boolean result = !anyShown;
        anyShown = true;
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = ContactCustomerBinding.inflate(inflater, container, false);
        setupViews();
        return mBinding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        readScreenSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        readScreenSize();
        applyLayoutSize(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag here lets the next show call succeed; configureWindow registers this
        // fragment as the dialog's dismiss listener.
        clearShownFlag();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        boolean attach = tryMarkShown();
        // If another instance is up, this one is not shown and nothing is reported.
        if (attach) {
            super.show(fm, tag);
        }

    }

    public final void readScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenHeight = ScreenUtils.getScreenHeight(getContext());
    }

    public final void setupViews() {
        configureWindow();
        applyLayoutSize(AppController.getApplication().isPortrait());

        mBinding.closeImage.setOnClickListener(this);
        mBinding.iknowText.setOnClickListener(this);
        mBinding.qrcodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Decoding, writing the PNG and adding it to the gallery run on the worker pool,
                // so the file work stays off the main thread.
                ThreadPools.getWorkerPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap qrcodeBitmap = BitmapUtils.decodeResource(AppController.getApplication(), R.drawable.icon_customer_qrcode);
                        // The name is the current time in milliseconds plus .png under the
                        // pictures directory, so repeated saves get separate files unless two fall
                        // in the same millisecond.
                        String filePath = FileUtils.getPicturesDir() +  System.currentTimeMillis() + ".png";
                        BitmapUtils.saveBitmap(qrcodeBitmap, filePath, 100);
                        MediaSaver.saveImageToGallery(AppController.getApplication(), filePath);
                    }
                });
                // The toast appears right after submitting the task, without waiting for the
                // background save to finish.
                ToastUtils.show(getString(R.string.tip_has_save_dcim));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    public void clearShownFlag() {
        anyShown = false;
    }

    public final void applyLayoutSize(boolean isPortrait) {
        // Posted so the root's layout params are in place; it then sets the root to screenWidth by
        // screenHeight.
        mBinding.rootLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mBinding.rootLayout.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
                mBinding.rootLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public QrCodeDialog setCallback(OnConfirmListener callback) {
        this.callback = callback;
        return this;
    }

    public final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.animation_btt);

        // Full-screen window anchored at the bottom, with no margins or offsets.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        if (view.getId() == mBinding.closeImage.getId()) {
            dismiss();
        } else if (view.getId() == mBinding.iknowText.getId()) {
            // The callback runs before dismiss; with no callback set, the text only dismisses.
            if (null != callback) {
                callback.onConfirm();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * dialog 按钮 点击回调
     */
    public interface OnConfirmListener {
        /**
         * Called when the acknowledge text is tapped, just before the dialog dismisses.
         */
        void onConfirm();
    }
}
