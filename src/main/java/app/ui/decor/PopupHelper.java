/*
 * The Builder writes public fields on a PopupHelper, and build calls createPopup. createPopup
 * inflates or reuses the content view and creates the PopupWindow at a given or wrap-content size.
 * It then applies shared options, followed by one of two behaviour sets chosen by simpleMode. The
 * helper registers itself as the dismiss listener, so each dismissal goes through dismissPopup,
 * which calls the user listener and resets the alpha of window when that field is set.
 * showAsDropDown does nothing until createPopup has run.
 */
package app.ui.decor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 简单的 PopupHelper 封装，支持：
 *  - 指定 contentView 或 layoutRes
 *  - 设置背景、动画样式
 *  - focusable、outsideTouchable、ignoreCheekPress、inputMethodMode、softInputMode
 *  - dismiss listener & touch interceptor
 *  - width/height 支持指定或自动测量
 */
public class PopupHelper implements PopupWindow.OnDismissListener {

    /**
     * 创建 builder
     */
    public static class Builder {
        /**
         * Setters write straight into this instance, so build must come last. Each build call
         * creates a new PopupWindow from the same fields.
         */
        public final PopupHelper popup;

        public Builder(Context context) {
            popup = new PopupHelper(context);
        }

        /**
         * @return 返回构建好的 PopupHelper
         */
        public PopupHelper build() {
            popup.createPopup();
            return popup;
        }

        public Builder setBackground(Drawable background) {
            popup.background = background;
            return this;
        }

        public Builder setClippingEnabled(boolean clippingEnabled) {
            popup.clippingEnabled = clippingEnabled;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            popup.focusable = focusable;
            return this;
        }

        public Builder setIgnoreCheekPress(boolean ignoreCheekPress) {
            popup.ignoreCheekPress = ignoreCheekPress;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            popup.dismissListener = onDismissListener;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            popup.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            popup.layoutRes = layoutRes;
            // layoutRes and contentView exclude each other: setting one clears the other.
            popup.contentView = null;
            return this;
        }

        public Builder setContentView(View contentView) {
            popup.contentView = contentView;
            popup.layoutRes = -1;
            return this;
        }

        /**
         * Both values must be non-zero to be used. If either is 0, the window wraps its content,
         * and createPopup fills both fields from a measure pass.
         */
        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }
    }

    // 关闭时恢复透明度的窗口
    public Window window;

    // 上下文
    public Context context;

    // PopupWindow 实例
    public PopupWindow popupWindow;

    /**
     * -1 keeps the PopupWindow default; any other value goes to setAnimationStyle.
     */
    public int animationStyle = -1;
    // 尺寸
    public int width;
    public int height;

    // 背景
    public Drawable background;

    // 布局 / 内容
    public View contentView;
    public int layoutRes = -1;

    // 行为标志
    public boolean focusable = true;
    public boolean outsideTouchable = true;
    public boolean clippingEnabled = true;
    public boolean ignoreCheekPress = false;
    public int inputMethodMode = -1;   // 使用 -1 表示不设置
    public int softInputMode = -1;     // 同上

    // listener + interceptor
    public PopupWindow.OnDismissListener dismissListener;
    public View.OnTouchListener touchInterceptor;

    // 是否可触摸
    public boolean touchable = true;

    /**
     * true applies the focusable, outsideTouchable and background fields. false forces a focusable
     * window that ignores outside touches, closes on the back key and consumes touches beyond the
     * measured bounds.
     */
    public boolean simpleMode = true;


    public PopupHelper(Context context) {
        this.context = context;
    }

    // 实际创建 PopupWindow，应用配置并返回
    public final PopupWindow createPopup() {

        // 准备 contentView（支持 layoutRes 或已有 View）
        if (contentView == null) {
            // Runs only when no view was given, so layoutRes must name a layout at this point.
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        }

        // 尺寸设置/自动测量
        if (width != 0 && height != 0) {
            popupWindow = new PopupWindow(contentView, width, height);
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 动画样式
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }


        // Shared options come first, so the dismiss listener and touch interceptor set below
        // replace any that applyConfig installed.
        applyConfig(popupWindow);

        // UNSPECIFIED specs let the content report its natural size. The touch interceptor in the
        // non-simple branch checks against these width and height values.
        if(width == 0 || height == 0) {
            // 未指定尺寸时手动测量内容大小
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        // The user's dismissListener is not attached directly; dismissPopup calls it instead.
        popupWindow.setOnDismissListener(this);

        if(!simpleMode){
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(background);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            // The content view must be focusable in touch mode to get key events, which lets the
            // back key dismiss the popup.
            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    // Example: with width 300 and height 200, a down event at x 310 is consumed,
                    // as is any ACTION_OUTSIDE. A down event inside the bounds returns false and
                    // reaches the content.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)
                            && ((x < 0) || (x >= width) || (y < 0) || (y >= height))) {
                        String result = ("width:" + popupWindow.getWidth() + "height:" + popupWindow.getHeight() + " x:" + x + " y  :"
                                + y);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // 焦点与外部触摸
            popupWindow.setFocusable(focusable);
            // With no background set, a fully transparent ColorDrawable is used.
            popupWindow.setBackgroundDrawable((background == null) ? new ColorDrawable(0x00000000) : background);
            popupWindow.setOutsideTouchable(outsideTouchable);
        }


        // Pushes the changed settings to the window in case it is already showing.
        popupWindow.update();
        return popupWindow;
    }


    // 应用窗口相关配置（从 builder 中获取的值）
    public final void applyConfig(PopupWindow popupWindow) {
        popupWindow.setClippingEnabled(clippingEnabled);
        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }
        // The -1 sentinels and null fields leave the PopupWindow defaults in place.
        if (inputMethodMode != -1) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }
        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        if (touchInterceptor != null) {
            popupWindow.setTouchInterceptor(touchInterceptor);
        }
        popupWindow.setTouchable(touchable);
    }

    @Override
    public void onDismiss() {
        dismissPopup();
    }


    /**
     * 关闭 PopupWindow
     */
    public void dismissPopup() {
        // A direct call while the popup is showing only closes the window; the listener and the
        // opacity restore then run once through onDismiss.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // Reached from onDismiss once the window has closed: the user listener runs, and then the
        // stored window's alpha goes back to 1.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 1.0f; // 恢复背景
            window.setAttributes(params);
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * @return 获取 contentView（尚未创建时可能为 null）
     */
    public View getContentView() {
        return contentView;
    }

    public PopupHelper showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Before createPopup this is a no-op; it returns this for chaining.
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        }
        return this;
    }



}
