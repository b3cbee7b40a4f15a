package app.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A tip shown next to an anchor view. gravity BOTTOM puts the tip above the anchor (the anchor is
 * below it), TOP puts it under the anchor; offsetX and offsetY move it further, in px. With dim
 * enabled the window behind the tip is darkened while it shows.
 */
public class TipPopup extends PopupWindow {

    public final View anchor;
    public int gravity = Gravity.BOTTOM;
    public int offsetX;
    public int offsetY;
    public boolean dimEnabled;

    public TipPopup(View anchor, View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchor = anchor;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setClippingEnabled(false);
    }

    public Context getContext() {
        return anchor.getContext();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    /** Shows the tip centred on the anchor; nothing happens while the anchor is not attached. */
    public void showTip() {
        if (anchor.getWindowToken() == null || isShowing()) {
            return;
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2 + offsetX;
        int y = gravity == Gravity.TOP
                ? location[1] + anchor.getHeight() + offsetY
                : location[1] - content.getMeasuredHeight() - offsetY;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        if (dimEnabled) {
            View container = content.getRootView();
            if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.3f;
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, params);
            }
        }
    }

    /** Closes the tip when it shows and its activity still runs. */
    public void dismissPopup() {
        Context context = getContext();
        if (isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dismiss();
        }
    }
}
