/*
 * Shows a modal delete-progress dialog: a horizontal progress bar and a count label inside a
 * custom Dialog that has no title and ignores outside taps. Callers push values through
 * updateProgress and updateNumText, which may run before or after onCreateDialog. The count is
 * kept in numText, so a dialog built later still shows the latest value, and the views are touched
 * only once they exist.
 */
package com.melnoro.mindmaster.view.app_view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import app.util.DensityUtils;
import app.util.ScreenUtils;

import com.melnoro.mindmasterg.R;

public class DeleteFileFragment extends DialogFragment {

    public Dialog dialog;
    public View rootView;
    public ProgressBar progressBar;
    /**
     * Starts empty, and a value that is still empty when the dialog is created makes the fragment
     * dismiss itself.
     */
    public String numText = "";
    public TextView numView;

    public DeleteFileFragment() {
    }

    public DeleteFileFragment(String numText) {
        this.numText = numText;
    }

    /**
     * Does nothing until onCreateDialog has found the bar, so progress values sent earlier are
     * dropped and not replayed.
     */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Stores the text first, so a dialog built later picks it up even when the label does not
     * exist yet.
     */
    public void updateNumText(String numText) {
        this.numText = numText;
        if (numView != null) {
            numView.setText(numText);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new DeleteDialog(getContext());
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_file, null);
        int width = ScreenUtils.getScreenWidth(getContext());
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        progressBar = rootView.findViewById(R.id.progressBar_delete);
        // The dialog content takes 80% of the screen width, e.g. a screen 1080 px wide gives 864
        // px.
        int dialogWidth = (int) (width* 0.8f);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        numView = (TextView) rootView.findViewById(R.id.tv_delete_num);
        numView.setText(numText);

        // The cast expects the bar's parent in the layout to be a LinearLayout. The 6 dp height is
        // applied only when the bar already has params; fresh params keep wrap_content.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = dialogWidth;
            layoutParams.height = DensityUtils.dpToPx(getContext(), 6f);
        }

        progressBar.setLayoutParams(layoutParams);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(rootView);

        // The framework rebuilds fragments through the no-argument constructor, so after such a
        // rebuild numText is empty and the dialog closes straight away.
        if (TextUtils.isEmpty(numText)) dismiss();

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class DeleteDialog extends Dialog {
        public DeleteDialog(Context context) {
            super(context);
            // Taps outside the box do not close it, so it stays up while deletion runs.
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
