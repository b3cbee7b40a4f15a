/*
 * Shows a modal progress dialog with a title, a message line and a horizontal progress bar while a
 * file operation runs. onAttach measures the screen width and builds the dialog instance that
 * onCreateDialog styles and returns, so attach must come before dialog creation. onViewCreated
 * binds the views from the base class's rootView and fills in the text, and onStart then sizes the
 * bar to the dialog width. Callers push updates through setProgress and setDeleteNum, which do
 * nothing until the views are bound.
 */
package com.melnoro.mindmaster.view.app_view.file;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.DensityUtils;
import app.util.ScreenUtils;

public class OperateFileProgressFragment extends BaseDialogFragment {

    /**
     * Built in onAttach and handed out by onCreateDialog, so it is null before the fragment is
     * attached.
     */
    public Dialog dialog;
    public ProgressBar progressBar;
    public TextView deleteNumView;
    /**
     * Screen width in pixels, filled in onAttach; getDialogWidth returns 0 if it is read before
     * then.
     */
    public int screenWidth;
    public String message = "";
    public String title = "";
    public TextView titleView;

    /**
     * Title and message are kept in fields and also in the arguments for recreation.
     */
    public static OperateFileProgressFragment newInstance(String title, String message) {
        Bundle bundle = new Bundle();
        OperateFileProgressFragment fragment = new OperateFileProgressFragment();
        fragment.title = title;
        fragment.message = message;
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 80% of the screen width, capped at 900 on large screens: a 1600-wide large screen gives
     * min(900, 1280) = 900, while a 1080-wide phone gives 864.
     */
    @Override
    public int getDialogWidth() {
        if(ScreenUtils.isLargeScreen(AppController.getApplication())){
            return Math.min(900, (int) (screenWidth * 0.8f));
        }
        return (int) (screenWidth * 0.8f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        dialog = new ProgressDialog(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateProgressBarLayout();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment recreated by the framework starts with the empty field defaults, because
        // newInstance did not set them, so the text is read back from the arguments bundle.
        if (savedInstanceState != null && getArguments() != null) {
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
        }
        deleteNumView = rootView.findViewById(R.id.tv_delete_num);
        progressBar = rootView.findViewById(R.id.progressBar_delete);
        titleView= rootView.findViewById(R.id.tv_title);
        deleteNumView.setText(message);
        // An empty title leaves the text that the layout already gives tv_title.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Runs from onStart, after onViewCreated has bound progressBar. With no existing params it
     * builds new ones at dialog width and wrap_content height, and otherwise it sets the width to
     * the dialog width and the height to 6dp.
     */
    public final void updateProgressBarLayout() {
        if (getDialog() == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = getDialogWidth();
            params.height = DensityUtils.dpToPx(getContext(), 6.0f);
        }
        progressBar.setLayoutParams(params);
    }

    /**
     * The null checks here and in setDeleteNum turn calls made before view creation into no-ops.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setDeleteNum(String deleteNum) {
        if (deleteNumView != null) {
            deleteNumView.setText(deleteNum);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_file;
    }

    /**
     * The dialog cannot be dismissed by a touch outside it, has no title bar and uses the
     * dialogAnim window animation; onTouchEvent only passes events through.
     */
    public class ProgressDialog extends Dialog {
        public ProgressDialog(@NonNull Context context) {
            super(context);
            setCanceledOnTouchOutside(false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
    }
}
