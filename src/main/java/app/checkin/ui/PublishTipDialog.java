/*
 * Shows a dialog whose confirm button copies a link string resource to the system clipboard, shows
 * a toast and closes, while its cancel button only closes. onAttach sizes the dialog from the
 * screen, onCreate picks an untitled theme, onStart makes the window transparent and animated, and
 * onViewCreated looks up the views in the inherited rootView and wires both click handlers. Each
 * click handler ends with an analytics tracking call.
 */
package app.checkin.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.common.ToastUtils;
import app.util.ScreenUtils;

public class PublishTipDialog extends BaseDialogFragment {
    public TextView cancelView;
    public TextView determineView;
    public TextView contentView;
    public int dialogHeight;
    public int screenWidth;
    public int screenHeight;

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_publish_tip;
    }

    @Override
    public int getDialogWidth() {
        // The width comes from the dialogHeight field, which onAttach sets to 80% of the shorter
        // screen side, so it stays the same in portrait and landscape.
        return dialogHeight;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // Example: a 1080 by 2340 screen gives 864, and the same screen rotated to 2340 by 1080
        // also gives 864; the cast truncates any fraction.
        if (screenHeight > screenWidth) {
            dialogHeight = (int) (screenWidth * 0.8f);
        } else {
            dialogHeight = (int) (screenHeight * 0.8f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styling is skipped when there is no dialog or no window yet, so these calls never run on
        // a null.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background means only the layout's own background is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            getDialog().setCanceledOnTouchOutside(true);
            //设置动画
            getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView is inherited, not set here, so these lookups rely on it already holding the
        // inflated layout.
        cancelView = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_cancel);
        determineView = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_determine);
        contentView = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_content);
        FrameLayout frame = rootView.findViewById(com.melnoro.mindmasterg.R.id.frame_publish_tip);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        determineView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service the click is still tracked, but nothing is copied
                // and the dialog stays open.
                if (cm == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // "text" is only the clip's label; the copied content is the link string resource.
                ClipData mClipData = ClipData.newPlainText("text", getString(com.melnoro.mindmasterg.R.string.tip_publish_work_tip_link));
                cm.setPrimaryClip(mClipData);
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(com.melnoro.mindmasterg.R.string.tip_has_copy_link), false);
                // The toast is shown before dismissing, and tracking is the last step on both
                // paths.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
