/*
 * A progress dialog fragment that shows a spinner with an optional message line and ignores
 * touches outside it. newInstance stores the message in both a field and the arguments bundle.
 * onAttach measures the screen width and builds the custom Dialog, and onCreateDialog gives that
 * Dialog a transparent window and fade animation. onViewCreated reads the message back from the
 * arguments and hides the text view when it is empty.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;

public class ProgressDialogFragment extends BaseDialogFragment {



    /**
     * An empty message hides the text view. The value is reread from the arguments, which survive
     * fragment recreation while this field goes back to its default.
     */
    public String message = "";
    public Dialog dialog;
    public int dialogWidth;
    /**
     * The message is kept in the field and in the arguments bundle.
     */
    public static ProgressDialogFragment newInstance(String message) {

        Bundle args = new Bundle();
        args.putString("message", message);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.message = message;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public int getDialogWidth() {
        // Width is 80% of the screen width captured in onAttach, capped at 900 px on tablets. A
        // 1440 px tablet gives min(900, 1152) = 900, and a 1080 px phone gives 864.
        return ScreenUtils.isTablet(AppController.getApplication()) ? Math.min(900, (int) (dialogWidth * 0.8f)) : (int) (dialogWidth * 0.8f);
    }

    public TextView messageView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        dialogWidth = ScreenUtils.getScreenWidth(context);
        // The Dialog is built here, before onCreateDialog runs, so onCreateDialog only decorates
        // and returns it.
        dialog = new ProgressDialog(context);
    }

    public class ProgressDialog extends Dialog {


        public ProgressDialog(@NonNull Context context) {
            super(context);
            // The title feature is dropped in the constructor, before any content is set, which
            // requestWindowFeature needs.
            this.setCanceledOnTouchOutside(false);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getAttributes().windowAnimations = R.style.dialogAnim;

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        if (dialog.getWindow() != null) {
            // Replaces the dialogAnim style set in the ProgressDialog constructor with
            // dialogAnimAlpha.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimAlpha;

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkDialogState();
    }

    public final void checkDialogState() {
        if (getDialog() == null) {
            return;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = rootView.findViewById(R.id.tv_progressbar_loading);

        ProgressBar progressBar = rootView.findViewById(R.id.progressbar_loading);

        if (getArguments() != null) {
            message = getArguments().getString("message", message);
        }

        if(TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);

        }

        messageView.setText(message);

    }


}
