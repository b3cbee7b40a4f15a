/*
 * Asks the user for one line of text in a dialog with no title, which has a title, a hint,
 * prefilled text, and confirm and cancel buttons. Each setter stores its value and also pushes it
 * into the view once the views exist; onViewCreated applies whatever was stored before. Confirm,
 * by the button or by the keyboard's done or enter action, tries to hide the keyboard, passes the
 * input to the InputListener and dismisses. Cancel also tries to hide the keyboard, then hides the
 * loading view and dismisses without calling the listener. The window is a TipInputTouchDialog,
 * which reacts to a press outside it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmaster.view.custom_view.ClearEditText;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseDialogFragment;
import app.util.ScreenUtils;
import app.util.TextUtil;

public class TipInputDialog extends BaseDialogFragment {
    public ClearEditText inputView;
    public TextView titleView;
    public TextView cancelView;
    public TextView confirmView;
    public FrameLayout loadingView;
    public String title;
    public String hint;
    public String text;
    public InputListener callback;
    public int dialogWidth;
    /**
     * hideKeyboard acts only while this is true and the input has focus. It starts false and has
     * no setter, so callers set the field directly.
     */
    public boolean autoShowKeyboard;

    @Override
    public int getDialogWidth() {
        // A large screen gets 80% of the screen width, capped at 600; other screens get 80%. For
        // example, 1440 gives min(1152, 600) = 600, and a phone 1080 wide gets 864.
        if (ScreenUtils.isLargeScreen(AppController.getApplication()))
            return Math.min((int)(dialogWidth * 0.8f), 600);
        return (int)(dialogWidth * 0.8f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The touch-aware dialog lets a press outside try to hide the keyboard before the dialog
        // handles the touch.
        return new TipInputTouchDialog(getContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_tip_input;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = rootView.findViewById(R.id.tv_title);
        loadingView = rootView.findViewById(R.id.frame_loading);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        confirmView = rootView.findViewById(R.id.tv_confirm);
        inputView = rootView.findViewById(R.id.et_tip_input);

        Rect touchArea = new Rect();

        // Submit on the IME "done" action or on a hardware enter key press
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME done action submits directly. Any other action submits only for an enter
                // key-down event, so a null event and the key-up of the same press are ignored.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    if (event != null) {
                        if (!(event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                hideKeyboard();
                onConfirm(TipInputDialog.this);
                // Returning true marks the action as handled, so the editor skips its default
                // handling.
                return true;
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Confirm leaves the loading view as it is; submitInput dismisses the dialog right
                // after calling the listener.
                onConfirm(TipInputDialog.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // onCancel only hides the loading view; dismiss follows it.
                onCancel(TipInputDialog.this);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // When TextUtil.isBlank reports the title as blank, the layout's own title stays. setTitle
        // on an already created view sets the title regardless.
        if (!TextUtil.isBlank(title)) {
            titleView.setText(title);
        }

        // A null hint or null text keeps the layout's default, while an empty string still
        // replaces it.
        if (hint != null) {
            inputView.setHint(hint);
        }

        if (text != null) {
            inputView.setText(text);
        }
    }

    public void hideKeyboard() {
        // Both guards run first, so with autoShowKeyboard false this does nothing, even if the
        // keyboard is open.
        if (!inputView.isFocused()) {
            return;
        } else if (!autoShowKeyboard) {
            return;
        }
        Context ctx = requireContext();
        if (ctx == null) {
            return;
        }
        if (getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                // The input view's window token picks the window whose soft keyboard is hidden.
                inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    /**
     * These static helpers take the dialog explicitly and pass the call on to its instance
     * methods.
     */
    public static void onConfirm(TipInputDialog dialog) {
        dialog.submitInput();
    }


    public static void onCancel(TipInputDialog dialog) {
        dialog.hideLoading();
    }


    public final void hideLoading() {
        // Posting to rootView's queue runs the change on the UI thread after the current work
        // finishes; rootView must already be set.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public final void submitInput() {
        if (callback != null) {
            // The text goes to the listener exactly as typed, before the dialog is dismissed.
            callback.onInput(inputView.getText().toString());
        }
        dismiss();
    }

    public void setHint(String hint) {
        this.hint = hint;
        // Before onViewCreated, inputView is null, so the value is kept and applied there; setText
        // below behaves the same way.
        if (inputView != null) {
            inputView.setHint(hint);
        }
    }

    public void setText(String text) {
        this.text = text;
        if (inputView != null) {
            inputView.setText(text);
        }
    }

    public void setCallback(InputListener callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public class TipInputTouchDialog extends Dialog {
        public TipInputTouchDialog(@NonNull Context context) {
            super(context);
            // A touch outside cancels this dialog; onTouchEvent first tries to hide the keyboard
            // for such a touch.
            setCanceledOnTouchOutside(true);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The animation style is written into the window attributes during construction,
            // before the dialog is shown.
            getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        }

        // True when the touch lies outside the decor view, allowing for the window touch slop
        public final boolean isTouchOutside(Context context, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
        }

        /**
         * Returns true for an ACTION_DOWN outside the decor view once a decor view exists; other
         * actions and touches inside return false.
         */
        public boolean handleTouchOutside(Context context, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && isTouchOutside(context, event)) {
                if (getWindow().peekDecorView() != null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a press outside a dialog that is showing tries to hide the keyboard.
            // super.onTouchEvent then runs for every event and performs the outside cancel.
            if (isShowing() && handleTouchOutside(getContext(), event)) {
                hideKeyboard();
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Receives the text of the input field when the user confirms.
     */
    public interface InputListener {
        void onInput(String input);
    }

}
