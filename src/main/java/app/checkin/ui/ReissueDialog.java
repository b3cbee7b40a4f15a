/*
 * Shows a confirmation dialog whose message embeds a count, and calls a ReissueListener on confirm
 * before dismissing. onAttach computes the width from the shorter screen side, and getDialogWidth
 * reports it to the base class. The base class inflates the layout from getLayoutId and exposes
 * rootView, which onViewCreated uses to fill the text and wire the button. onStart styles the
 * window.
 */
package app.checkin.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;

public class ReissueDialog extends BaseDialogFragment {

    public TextView contentText;
    public TextView confirmButton;
    /**
     * Read once in onViewCreated, so setCount must be called before the view is created.
     */
    public int count;

    public int screenWidth;
    public int screenHeight;
    /**
     * Set in onAttach to 80% of the shorter screen side and 0 before attach. For example, a
     * 1080x2340 screen gives 864.
     */
    public int maxWidth;
    public ReissueListener listener;

    public void setCount(int count) {
        this.count = count;
    }

    public interface ReissueListener {
        void onConfirm();
    }

    @Override
    public int getDialogWidth() {
        return maxWidth;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        if (screenHeight > screenWidth) {
            maxWidth = (int) (screenWidth * 0.80f);
        } else {
            maxWidth = (int) (screenHeight * 0.80f);
        }
    }

    public void setListener(ReissueListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_reissue;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R in this file is the imported package's R, so app resources are written with the full
        // com.melnoro.mindmasterg.R name.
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
        // Every call is guarded by a null check on the dialog and its window. Tapping outside the
        // dialog cancels it.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_determine);
        contentText = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_content);
        // count fills both format arguments of tip_to_reissue.
        String content = AppController.getLocalizedString(com.melnoro.mindmasterg.R.string.tip_to_reissue, String.valueOf(count), String.valueOf(count));
        contentText.setText(content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View stateView) {
                // The listener runs before dismiss; with no listener set, confirm just closes the
                // dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(stateView);
            }
        });
    }
}
