/*
 * Shows a dialog that, on confirm, copies one of two link strings to the clipboard, shows a toast
 * and closes. The link is picked by a flag on the DeviceState singleton. Its size is computed once
 * in onAttach as 80% of the shorter screen side and returned from getDialogWidth. onStart sets how
 * the window looks and behaves, and onViewCreated wires the cancel and confirm buttons. Each click
 * path, early exits included, ends with the analytics click-tracking call.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.common.ToastUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

public class CopyLinkDialog extends BaseDialogFragment {
    public TextView cancelButton;
    public TextView determineButton;
    public TextView contentText;
    /**
     * Set in onAttach and returned by getDialogWidth as the dialog's width in pixels.
     */
    public int dialogHeight;
    public int screenWidth;
    public int screenHeight;

    @Override
    public int getDialogWidth() {
        return dialogHeight;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both sides are read again on each attach, so the size follows the current screen.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // 80% of the shorter screen side
        if (screenHeight > screenWidth) {
            // Portrait, e.g. 1080x2340: 1080 * 0.8 gives 864, and the cast truncates any fraction.
            dialogHeight = (int) (screenWidth * 0.8f);
        } else {
            // Landscape, e.g. 2340x1080, also gives 864, so the size is the same in both
            // orientations; a square screen lands here too.
            dialogHeight = (int) (screenHeight * 0.8f);
        }
    }

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_login_pc;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate; it
        // removes the title bar.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be null, and then all window styling is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Tapping outside the dialog closes it, the same as the cancel button.
            getDialog().setCanceledOnTouchOutside(true);
            // A transparent colour, so the layout's own background shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_cancel);
        determineButton = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_determine);
        contentText = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_content);
        FrameLayout loginPcFrame = rootView.findViewById(com.melnoro.mindmasterg.R.id.frame_login_pc);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Only closes the dialog; nothing is copied.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        determineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // With no clipboard service, nothing is copied and no toast is shown, and the
                // dialog stays open; only the click is tracked.
                if (cmb == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A true flag selects the global URL string and false selects the other; "text" is
                // only the clip's label, not its content.
                ClipData clipData = ClipData.newPlainText("text", DeviceState.getInstance().isMindMasterGFlag() ? getString(com.melnoro.mindmasterg.R.string.global_mindmaster_url) : getString(com.melnoro.mindmasterg.R.string.mindmaster_url));
                cmb.setPrimaryClip(clipData);
                ToastUtils.showToast(getContext(), AppController.getLocalizedString(com.melnoro.mindmasterg.R.string.tip_has_copy_link), false);
                // Closes only after the copy and the toast, so a failed lookup above leaves the
                // dialog visible.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
