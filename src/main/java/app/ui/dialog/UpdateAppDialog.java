/*
 * Shows an app update prompt that a touch outside and the back key cannot close. The cancel button
 * dismisses the dialog and exits the app through AppController. The confirm button passes the
 * title and content from the setters to AppController.installUpdate and leaves the dialog open.
 * contentText, separate from content, is the text displayed in the dialog when it is not empty.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class UpdateAppDialog extends BaseDialogFragment {
    public String title;
    public String content;
    public String contentText = "";
    public TextView determineView;
    public TextView cancelView;
    public TextView contentView;
    public int dialogWidth;

    @Override
    public int getDialogWidth() {
        // 80% of the screen width on every screen size, with no cap; a screen 1080 wide gives 864.
        return (int) (dialogWidth * 0.8f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // The window settings are applied on each start, and touching outside the dialog no
            // longer cancels it.
            this.getDialog().setCanceledOnTouchOutside(false);
            this.getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimAlpha;
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Swallow the back key so the dialog cannot be dismissed with it
            this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming every back-key event, both down and up, keeps the default back
                    // handling from running; other keys return false and get the default handling.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_udpate_app;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        determineView = rootView.findViewById(R.id.tv_determine);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        contentView = rootView.findViewById(R.id.tv_content);
        // An empty contentText keeps the layout's content text. content from setContent is not
        // shown here; it only goes to installUpdate.
        if(!TextUtils.isEmpty(contentText)){
            contentView.setText(contentText);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before exitApp is called.
                dismiss();
                AppController.getApplication().exitApp();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        determineView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Without a context, for example after the fragment is detached, the click is only
                // tracked.
                if(getContext() == null){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // title and content are null if their setters were never called, and the dialog
                // stays open after this call.
                AppController.installUpdate(getContext(), title, content);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
