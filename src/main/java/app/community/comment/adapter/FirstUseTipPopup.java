/*
 * Non-focusable tip popup, sized from dimension resources, that stays open against ordinary
 * dismiss calls. shown blocks a second show until forceDismiss clears it. dismiss closes the
 * window only once forceDismiss has run, or when it is called straight from a method named
 * dispatchKeyEvent; otherwise it returns with the popup still showing.
 */
package app.community.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

public class FirstUseTipPopup extends PopupWindow {

    public View contentView;
    public boolean shown;
    public boolean forceDismissed;

    public int popupWidth;
    public int popupHeight;

    public FirstUseTipPopup(Context context) {
        super();
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_first_use_template_tip, null);
        AppCompatImageView iv_first_vip_tip = contentView.findViewById(R.id.iv_first_vip_tip);
        setContentView(contentView);
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.popupWidth = (int) context.getResources().getDimension(R.dimen.width_size_default_242);
        this.popupHeight = (int) context.getResources().getDimension(R.dimen.width_size_default_37);
        setWidth(popupWidth);
        setHeight(popupHeight);
    }

    /**
     * forceDismissed stays true, so every later dismiss call closes the popup directly, and
     * clearing shown lets both show methods display it again.
     */
    public void forceDismiss() {
        forceDismissed = true;
        shown = false;
        super.dismiss();
    }

    @Override
    public void dismiss() {
        if (forceDismissed) {
            forceDismiss();
        } else {
            // 只在返回键触发时关闭
            StackTraceElement[] traces = new Exception().getStackTrace();
            if (traces.length >= 2) {
                if ("dispatchKeyEvent".equals(traces[1].getMethodName())) {
                    forceDismiss();
                }
            }
            return;
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Any call while shown is set returns without showing, e.g. a second call after an ignored
        // dismiss.
        if (shown) {
            return;
        }
        shown = true;
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (shown) {
            return;
        }
        shown = true;
        super.showAtLocation(parent, gravity, x, y);
    }
}
