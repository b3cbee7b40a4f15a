/*
 * Dialog fragment showing a message and two buttons: cancel closes it, and confirm tries to open
 * WeChat's main screen and then closes it. Its width depends on the screen width recorded in
 * onAttach. Each time it resumes, its window is made transparent, cancelable on an outside touch
 * and animated. Opening WeChat requires the app to be installed, which is checked through
 * AppController's WeChat API; otherwise a toast is shown.
 */
package app.ui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.jetbrains.annotations.NotNull;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.common.ToastUtils;
import app.util.ScreenUtils;

public class ContactWeChatDialog extends BaseDialogFragment {
    public TextView contentText;
    public TextView cancelButton;
    public TextView confirmButton;
    public int screenWidth;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_to_contact_wechat;
    }

    @Override
    public int getDialogWidth() {
        // With screenWidth 1080 on a phone the width is 864. With 1600 on a large screen it is
        // min(800, 1280) = 800, so large screens are capped at 800 px.
        final Context context = AppController.getApplication();
        // screenWidth is 0 until onAttach runs, which would make the width 0.
        final int baseWidth = screenWidth;
        if (ScreenUtils.isLargeScreen(context)) {
            return Math.min(800, (int) (baseWidth * 0.8f));
        } else {
            return (int) (baseWidth * 0.8f);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set in onCreate, before the dialog is built, so no title bar is ever shown.
        this.setStyle(STYLE_NO_TITLE, androidx.appcompat.R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is done in onResume because the dialog window exists by then; applyWindowStyle
        // returns early if it does not.
        applyWindowStyle();
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in rootView rather than in the view argument.
        contentText = rootView.findViewById(R.id.et_contact_content);
        cancelButton = rootView.findViewById(R.id.tv_contact_cancel);
        confirmButton = rootView.findViewById(R.id.tv_contact_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                // The click is reported to the analytics SDK after dismiss.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // openWeChat runs before dismiss and needs getContext to be non-null; without a
                // context it does nothing.
                openWeChat();
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public final void applyWindowStyle() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Tapping outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.DialogOutAndInStyle);
    }

    public final void openWeChat() {
        if (getContext() == null) {
            return;
        }
        if (AppController.getWxApi().isWXAppInstalled()) {
            //启动到微信首页
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName(getString(R.string.wechat_pkg), getString(R.string.wechat_launcherui));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts WeChat in its own task; the package and activity names come from
            // string resources.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } else {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.no_install_wechat), false);
        }
    }
}
