/*
 * Shows a dialog with a title and one text field for editing either a nickname or an introduction,
 * chosen by inputMode, and passes the entered text to a ConfirmListener. Callers set the title,
 * content, hint and mode before the view is created, because onViewCreated copies them into the
 * views only once. onAttach records the screen width that sets the dialog width. onResume focuses
 * the field and raises the keyboard after a short delay. The keyboard is hidden on pause, on
 * confirm, on cancel and on touches outside the window. Confirm validates the text by mode and
 * leaves the dialog open, while cancel hides the keyboard and dismisses.
 */
package app.editdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.common.ToastUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentTransaction;

public class EditInfoDialog extends BaseDialogFragment implements
    View.OnClickListener {
    /**
     * These texts default to empty and are read only in onViewCreated, so changing them after the
     * view exists does not update the screen.
     */
    public CharSequence contentText = "";
    public CharSequence titleText = "";
    public CharSequence hintText = "";
    /**
     * Screen width in pixels, filled in onAttach and zero until then.
     */
    public int screenWidth;

    public static EditInfoDialog newInstance() {
        return new EditInfoDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_user_info;
    }

    /**
     * Takes 80% of the screen width, capped at 800 on large screens. A 1200 px screen gives 960,
     * or 800 when it counts as large, and a 900 px screen gives 720 either way.
     */
    @Override
    public int getDialogWidth() {
        if (ScreenUtils.isLargeScreen(AppController.getApplication())) {
            return Math.min(800, (int) (screenWidth * 0.8f));
        }
        return (int) (screenWidth * 0.8f);
    }

    /**
     * These view references are looked up in onViewCreated and are null before it; onClick and
     * onResume assume they are set.
     */
    public EditText inputField;
    public TextView confirmButton;
    public TextView cancelButton;
    public ImageView clearButton;
    /**
     * Both listeners are optional and each is checked for null before it is called;
     * dismissListener has no setter and is assigned directly.
     */
    public ConfirmListener confirmListener;
    public DismissListener dismissListener;
    public TextView titleView;

    @Override
    public void dismiss() {
        // The listener is notified only after the base dismiss has been requested.
        super.dismiss();
        if (null != dismissListener) {
            dismissListener.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. The keyboard is hidden first so it does not stay up
        // while a toast shows or the listener reacts.
        if (view.getId() == confirmButton.getId()) {
            hideKeyboard();
            String result = inputField.getText().toString();
            // Mode 0 requires non-blank text of at most 20 characters that does not contain a
            // fixed word in any letter case. A 21-character name is rejected with the length
            // toast, and blank text gets its own toast.
            if(inputMode == 0){
                if (TextUtil.isBlank(result)) {
                    ToastUtils.showToast(getContext(),
                        getString(R.string.tip_nick_name_no_null), false);
                    return;
                } else if (result.length() > 20 || result.toLowerCase().contains(
                    "edraw")) {
                    ToastUtils.showToast(getContext(),
                        getString(R.string.tip_nickname_length_limit), false);
                    return;
                }
            }else if(inputMode == 1){
                // Mode 1 allows empty text and rejects only text over 200 characters, so 200
                // passes and 201 shows a toast. Any other mode value skips validation.
                if (result.length() > 200) {
                    ToastUtils.showToast(getContext(),
                        getString(R.string.tip_intro_length_limit), false);
                    return;
                }
            }

            // The raw, untrimmed text goes to the listener, and the dialog is not dismissed here,
            // so the listener has to close it if that is wanted.
            if (null != confirmListener) {
                confirmListener.onConfirm(result);
            }
        } else if (view.getId() == cancelButton.getId()) {
            onCancelClicked();
        } else if (view.getId() == clearButton.getId()) {
            // Clearing only empties the field; focus and the keyboard stay as they are.
            inputField.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the inner dialog type so that touches outside the window also hide the keyboard.
        return new OutsideTouchDialog(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay shown after the dialog pauses.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested 200 ms later, posted on titleView, which onViewCreated
        // has already set. The null-context check stops the task if the fragment detached during
        // the wait.
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getContext() == null){
                    return;
                }
                inputField.setFocusable(true);
                inputField.setFocusableInTouchMode(true);
                inputField.requestFocus();
                // Moves the cursor to the end of existing text; empty or whitespace-only text
                // keeps the default cursor.
                if (!TextUtil.isEmptyOrSpace(inputField.getText())) {
                    inputField.setSelection(inputField.getText().length());
                }
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(inputField,
                    InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the window background on every start so that only the layout's own background
        // shows.
        setTransparentBackground();
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = rootView.findViewById(R.id.tv_title_msg);
        ConstraintLayout constraintLayout = rootView.findViewById(R.id.constraint_edit);

        inputField = rootView.findViewById(R.id.et_text);
        clearButton = rootView.findViewById(R.id.iv_clear_user_info);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        confirmButton = rootView.findViewById(R.id.tv_confirm);
        FrameLayout frame = rootView.findViewById(R.id.frame_loading);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        // The stored texts and mode are applied here once; setter calls made after this point do
        // not reach the views.
        titleView.setText(titleText);
        inputField.setText(contentText);
        inputField.setHint(hintText);
        // Mode 0 forces a single line. Mode 1 anchors text at the top start and sets a fixed
        // height from a dimension resource, editing the existing layout params in place or
        // installing new full-width params when none exist.
        if(inputMode == 0){
            inputField.setLines(1);
            inputField.setSingleLine();
        }else if(inputMode == 1){
            inputField.setGravity(Gravity.START | Gravity.TOP);
            ConstraintLayout.LayoutParams introEditLp =
                (ConstraintLayout.LayoutParams) inputField.getLayoutParams();
            if(introEditLp != null){
                introEditLp.height = (int) getResources().getDimension(R.dimen.width_size_default_90);
            }else{
                introEditLp =
                    new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.width_size_default_90));
                inputField.setLayoutParams(introEditLp);
            }
        }

    }

    /**
     * Hides the keyboard first, then dismisses, which also notifies dismissListener.
     */
    public void onCancelClicked() {
        hideKeyboard();
        dismiss();
    }

    public void hideKeyboard() {
        // Does nothing before the view exists or after detach. The window token is null while the
        // field is not attached to a window.
        if (getContext() == null || inputField == null) {
            return;
        }
        IBinder binder = inputField.getWindowToken();
        if (binder != null) {
            InputMethodManager manager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // HIDE_NOT_ALWAYS leaves open a keyboard that the user opened explicitly.
                manager.hideSoftInputFromWindow(inputField.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment in its own transaction before showing it again. Any exception,
            // such as one from committing after state is saved, is printed and not rethrown, so
            // the call fails quietly.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setTransparentBackground() {
        // Both the dialog and its window can be null, so each is checked.
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setContentText(CharSequence contentText) {
        // Null or empty input is stored as an empty string, so the views never receive null.
        this.contentText = TextUtils.isEmpty(contentText) ? "" : contentText;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = TextUtils.isEmpty(titleText) ? "" : titleText;
    }


    /**
     * Not static, so it can call the enclosing fragment's hideKeyboard.
     */
    public class OutsideTouchDialog extends Dialog {
        public OutsideTouchDialog(Context context) {
            super(context);
            //设置点击外边可以取消
            setCanceledOnTouchOutside(true);
            //设置无标题
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }


        public final boolean isOutsideTouch(Context context,
                                            MotionEvent event) {
            // Coordinates are relative to the window, so outside touches are negative or beyond
            // the decor size, and the slop widens the edge. With slop 16 and width 900, x = -20 or
            // 917 counts as outside, while x = -10 or 910 does not.
            int x = (int) event.getX();
            int y = (int) event.getY();
            ViewConfiguration configuration = ViewConfiguration.get(context);
            int scaledWindowTouchSlop = configuration.getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            return x < -scaledWindowTouchSlop ||
                y < -scaledWindowTouchSlop ||
                x > (decorView.getWidth() + scaledWindowTouchSlop) ||
                y > (decorView.getHeight() + scaledWindowTouchSlop);
        }

        public boolean shouldDismissOnTouch(Context context,
                                            MotionEvent event) {
            // Only the first down event of a gesture counts, and only once the decor view exists.
            return event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(context, event) && getWindow().peekDecorView() != null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Hides the keyboard before the base handler runs; because of
            // setCanceledOnTouchOutside, the base handler then cancels the dialog for outside
            // touches.
            if (isShowing() && shouldDismissOnTouch(getContext(),
                event)) {
                hideKeyboard();
            }
            return super.onTouchEvent(event);
        }
    }


    public interface DismissListener {
        void dismiss();
    }


    public interface ConfirmListener {
        /**
         * @param content 输入的字符串，
         */
        void onConfirm(String content);
    }

    // 0: nickname, 1: introduction
    public int inputMode;

    /**
     * Must be called before the view is created. Values other than 0 and 1 get neither a layout
     * change nor validation.
     */
    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
    }
}
