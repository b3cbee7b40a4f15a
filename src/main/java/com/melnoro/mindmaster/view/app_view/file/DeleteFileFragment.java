/*
 * Shows a delete count text and a progress bar in a dialog; the caller creates it with
 * newInstance, then drives it with setProgress and setDeleteNumText. The Dialog object is built in
 * onAttach and returned by onCreateDialog, the views are looked up in onViewCreated, and onStart
 * sizes the progress bar to the dialog width.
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

import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.core.util.AppUtils;
import com.app.utils.DisplayUtils;

public class DeleteFileFragment extends BaseDialogFragment {

    /**
     * Set only by newInstance; if it is empty, the dialog dismisses itself once its view is
     * created.
     */
    public String mDeleteNumText = "";
    public TextView mDeleteNumV;
    public Dialog mDialog;
    /**
     * Captured in onAttach and used as the basis for the dialog width.
     */
    public int mScreenWidth;
    public ProgressBar progressBar;

    @Override
    public int getDialogWidth() {
        // For example, a 1600-pixel screen gives 1280, which tablets cap at 900; a 1080-pixel
        // screen gives 864 on either kind of device.
        if (AppUtils.isTablet(AppController.getApplication().getAppContext())) {
            return Math.min(900, (int) (mScreenWidth * 0.8f));
        } else {
            return (int) (mScreenWidth * 0.8f);
        }
    }

    public final void updateDialogSize() {
        if (getDialog() == null) {
            return;
        }
        // The cast requires the progress bar's parent to be a LinearLayout. New params keep a
        // wrap-content height, while existing params get a fixed 6dp height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(getDialogWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = getDialogWidth();
            params.height = DisplayUtils.dp2px(getContext(), 6);
        }
        progressBar.setLayoutParams(params);
    }

    public void setProgress(int current) {
        // The null checks ignore calls made before the view exists; setDeleteNumText does not
        // update mDeleteNumText, so text set that early is lost.
        if (progressBar != null) {
            progressBar.setProgress(current);
        }
    }

    public void setDeleteNumText(String text) {
        if (mDeleteNumV != null) {
            mDeleteNumV.setText(text);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mScreenWidth = AppUtils.getScreenWidth(context);

        // Built here so that onCreateDialog can return it with its window already present.
        mDialog = new DeleteDialog(context);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateDialogSize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDeleteNumV = rootView.findViewById(R.id.tv_delete_num);
        progressBar = rootView.findViewById(R.id.progressBar_delete);

        // setText below still runs after the dismiss.
        if (TextUtils.isEmpty(mDeleteNumText)) {
            dismiss();
        }

        mDeleteNumV.setText(mDeleteNumText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_file;
    }

    public static DeleteFileFragment newInstance(String deleteNumText) {
        Bundle args = new Bundle();
        DeleteFileFragment dialog = new DeleteFileFragment();
        // The text is passed through the field, and the argument bundle stays empty.
        dialog.mDeleteNumText = deleteNumText;
        dialog.setArguments(args);
        return dialog;
    }

    public class DeleteDialog extends Dialog {

        public DeleteDialog(Context context) {
            super(context);
            // Taps outside the dialog do not close it, and it shows no title bar.
            setCanceledOnTouchOutside(false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

    }


}
