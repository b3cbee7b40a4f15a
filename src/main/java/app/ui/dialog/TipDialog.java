/*
 * Shows a short text with a single cancel button in a transparent dialog with no title, which a
 * touch outside it can cancel. contentText and cancelText may be set before the view exists, and
 * onViewCreated applies them. setContentText also updates the text view directly once that view
 * exists. The cancel button calls the optional TipCancelListener and then dismisses the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

public class TipDialog extends BaseDialogFragment {
    public String contentText = "";
    public TextView titleView;
    public TextView cancelView;
    public String cancelText = "";
    public int dialogWidth;
    public TipCancelListener listener;


    public interface TipCancelListener {
        void onCancel();
    }

    @Override
    public int getDialogWidth() {
        // A large screen gets 80% of the screen width, capped at 800; other screens get 80% with
        // no cap. For example, 1440 becomes min(800, 1152) = 800.
        if (ScreenUtils.isLargeScreen(AppController.getApplication()))
            return Math.min(800, (int)(dialogWidth * 0.8f));
        return (int)(dialogWidth * 0.8f);
    }

    @Override
    public int getLayoutId() {
        return com.melnoro.mindmasterg.R.layout.dialog_show_tip;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it is called here
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowStyle();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleView holds the view that shows contentText.
        titleView = rootView.findViewById(com.melnoro.mindmasterg.R.id.et_text);
        cancelView = rootView.findViewById(com.melnoro.mindmasterg.R.id.tv_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setContentText(contentText);
        // An empty cancelText keeps the button text that the layout defines.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
    }

    public final void applyWindowStyle() {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Cancelling by a touch outside does not go through the cancel button, so
            // TipCancelListener is not called in that case.
            this.getDialog().setCanceledOnTouchOutside(true);
            this.getDialog().getWindow().setWindowAnimations(com.melnoro.mindmasterg.R.style.DialogOutAndInStyle);
        }
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        // Before onViewCreated, titleView is null; only the field is stored here, and
        // onViewCreated applies it later.
        if (titleView != null) {
            titleView.setText(contentText);
        }
    }
}
