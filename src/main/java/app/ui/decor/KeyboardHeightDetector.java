/*
 * Estimates the soft keyboard height on each global layout pass and reports it to a listener. It
 * compares the window's visible display frame with screen heights read once in the constructor.
 * register and unregister add and remove the listener on the root view. Setting dismissNextLayout
 * makes the next pass unregister without reporting.
 */
package app.ui.decor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.util.ScreenUtils;

public class KeyboardHeightDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View rootView;
    public final Activity activity;
    public KeyboardHeightListener listener;
    public int screenHeight;
    public int keyboardHeight;
    public int lastReportedHeight;
    public boolean dismissNextLayout = false;

    public final int navigationBarHeight;
    public final int statusBarHeight;
    public final int fullScreenHeight;



    public KeyboardHeightDetector(Activity activity) {
        this(activity.getWindow().getDecorView(), activity);
    }

    public KeyboardHeightDetector(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        this.screenHeight = ScreenUtils.getScreenHeight(activity);
        this.navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity);
        this.fullScreenHeight = ScreenUtils.getRealScreenHeight(activity);
        this.statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
    }

    public void register() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // 可见区域高度等于屏幕高度
        if(r.height() == screenHeight) {
            keyboardHeight = screenHeight - r.bottom ;
        }

        // 可见区域底部与屏幕底部对齐
        else if(screenHeight == r.bottom) {
            keyboardHeight = 0;
        }

        // 可见区域底部超出屏幕
        else if(r.height() < screenHeight && r.bottom > screenHeight) {
            // A frame reaching below the screen makes keyboardHeight negative, and its magnitude
            // is later added to the reported value.
            keyboardHeight = screenHeight - r.bottom ;
        }

        // keyboardHeight has already been updated here, but nothing is reported on this pass.
        if(dismissNextLayout) {
            unregister();
            dismissNextLayout = false;
            return;
        }


        int insetForBecomeInvisible = 0;
        // When the root view plus the status bar fills the real screen height and the visible
        // bottom differs from the screen height, the navigation bar height is added.
        if(rootView.getHeight() + statusBarHeight  == fullScreenHeight && screenHeight != r.bottom) {
            insetForBecomeInvisible = navigationBarHeight;
        }
        final int insets = keyboardHeight < 0 ? Math.abs(keyboardHeight) : insetForBecomeInvisible;
        // Example: screenHeight 2000, r.bottom 1200, a non-negative keyboardHeight and no
        // navigation allowance give diff 800.
        final int diff = (screenHeight - r.bottom) + insets;
        if(listener != null && diff >= 0) {
            // Zero is reported on every pass that yields it; other values are reported only when
            // they differ from the last report.
            if(lastReportedHeight != diff || diff == 0) {
                listener.onHeightChanged(diff);
                lastReportedHeight = diff;
            }
        }
    }

    public interface KeyboardHeightListener {
        void onHeightChanged(int height);
    }
}
