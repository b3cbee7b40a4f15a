/*
 * A bottom-sheet dialog with one reply field and a send button; send passes non-empty text to the
 * ReplyListener, closes the sheet and clears the field. The constructor builds the views once
 * through initViews. Each time the dialog starts, onStart expands the sheet, makes it transparent
 * and undimmed, and forces the keyboard open. A global layout listener records the bottom of the
 * visible window frame in lastHeight and closes the dialog when that bottom moves down, so closing
 * the keyboard closes the sheet. show closes the dialog at once when no listener is set, so
 * setReplyListener must come before show.
 */
package app.community.comment.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.ScreenUtils;

public class CommentPopup extends BottomSheetDialog {

    public TextView sendButton;
    public EditText replyInput;
    public View anchorView;

    /**
     * Bottom edge, in pixels, of the window's visible frame at the last layout pass.
     */
    public int lastHeight;
    public BottomSheetBehavior bottomSheet;
    public ReplyListener replyListener;
    /**
     * Kept in a field so dismiss and onStart can remove this exact instance from the anchor view's
     * observer.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public CommentPopup(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, while the window still has a focused view whose token the
        // input method can use.
        hideKeyboard();
        if (anchorView != null && layoutListener != null) {
            // Without this removal, a later layout pass could call dismissAndHide on a dialog that
            // is already closing; onStart adds the listener back.
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.dismiss();
    }

    public void dismissAndHide() {
        hideKeyboard();
        dismiss();
    }

    /**
     * Does nothing when there is no window, no focused view or no input method service.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view;
        if (getWindow() != null) {
            view = getWindow().getCurrentFocus();
        } else {
            view = null;
        }
        if (view != null) {
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void initViews() {
        // Seeded with the screen height, so the first layout pass, with the keyboard up and a
        // smaller frame bottom, does not count as growth.
        lastHeight = ScreenUtils.getScreenHeight(getContext());
        anchorView = getLayoutInflater().inflate(R.layout.popup_edit_comment, null);
        replyInput = anchorView.findViewById(R.id.et_to_reply);
        sendButton = anchorView.findViewById(R.id.tv_send_reply);
        replyInput.setFocusable(true);
        replyInput.requestFocus();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = replyInput.getText().toString();
                // Empty text does nothing: the sheet stays open and the listener is not called.
                if (TextUtils.isEmpty(comment)) {
                    return;
                }
                if (replyListener != null) {
                    replyListener.onReply(comment);
                }
                dismissAndHide();
                replyInput.setText("");
            }
        });
        setContentView(anchorView);
        setCanceledOnTouchOutside(true);
        // setContentView places anchorView inside the sheet container, so its parent exists and
        // carries the behavior only after that call.
        bottomSheet = BottomSheetBehavior.from((View) anchorView.getParent());

        // dismiss once the visible frame grows, i.e. the keyboard was closed
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Example: with the keyboard up the bottom reads 1400 on a 2200 screen; when it
                // closes the next pass reads 2200 > 1400 and dismisses. A smaller reading only
                // updates lastHeight.
                if (r.bottom > lastHeight) {
                    dismissAndHide();
                }
                lastHeight = r.bottom;
            }
        };
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public final boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches within slop of an edge count as inside. With slop 16 and width 1080, x = 1090 is
        // inside and x = 1100 is outside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-attach the layout listener removed in dismiss, starting from full screen height again.
        lastHeight = ScreenUtils.getScreenHeight(getContext());
        // Removing first keeps the listener from being registered twice when onStart runs again
        // without a dismiss in between.
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            // With collapse skipped, dragging the sheet down hides it instead of stopping at the
            // peek height.
            bottomSheet.setSkipCollapsed(true);
        }
        getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0;
        getWindow().setAttributes(lp);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag needs API 23, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down outside the window hides the keyboard here; the layout listener then
        // sees the frame grow and dismisses.
        if (isShowing() && shouldDismiss(getContext(), event)) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    public void setReplyListener(ReplyListener listener) {
        this.replyListener = listener;
    }

    /**
     * peekDecorView returns null instead of creating a decor view, so this test cannot force
     * window setup.
     */
    public boolean shouldDismiss(Context context, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutside(context, event)
                && getWindow().peekDecorView() != null;
    }

    @Override
    public void show() {
        super.show();
        // With no listener the text would be dropped, so the popup closes straight away.
        if (replyListener == null) {
            dismissAndHide();
        } else if (replyInput != null) {
            replyInput.requestFocus();
        }
    }

    public interface ReplyListener {
        void onReply(String message);
    }
}
