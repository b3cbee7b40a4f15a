/*
 * Wraps a title bar found by view ids inside a given view. It offers setters for the title, the
 * back and close buttons, right-side icon buttons and a tint colour. The constructor binds all
 * views first and then optionally pads the status bar placeholder by the status bar height. Most
 * setters check their view for null. addRightButton and setTitleBarColor use container,
 * rightButtons, titleView and backButton directly, so the layout must contain those.
 */
package app.ui.decor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

import app.mindmap.layout.ColorUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

public class TitleBar {

    public View container;
    public ImageView backButton;
    public TextView titleView;
    public ImageView closeButton;
    public LinearLayout rightButtons;

    public View statusBarPlaceholder;

    public TitleBar(View container) {
        this(container, false);
    }

    public TitleBar(View container, boolean notch) {
        bindViews(container);
        if (notch) {
            applyStatusBarPadding();
        }
    }
    public void addRightButton(int resId, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        AppCompatImageView button = (AppCompatImageView) inflater.inflate(R.layout.common_titlebar_btn, rightButtons, false);
        button.setImageResource(resId);
        // Index 0 puts each new button first in the row's child order, so the most recent one
        // comes first.
        rightButtons.addView(button, 0);

        button.setOnClickListener(listener);
    }

    public final void bindViews(View container) {
        // The field becomes the cl_titlebar view found inside the passed view, not the passed view
        // itself, and later calls use that inner view.
        this.container = container.findViewById(R.id.cl_titlebar);
        this.statusBarPlaceholder = container.findViewById(R.id.status_bar_placeholder);
        this.backButton = container.findViewById(R.id.iv_titlebar_back);
        this.closeButton= container.findViewById(R.id.iv_titlebar_close);
        this.titleView = container.findViewById(R.id.tv_titlebar_title);
        this.rightButtons = container.findViewById(R.id.ll_titlebar_rbtns);
    }

    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleBarColor(String colorHex) {
        // A blank string changes nothing. Otherwise the bar background turns transparent, and the
        // parsed colour tints the title, the back icon and the right buttons present now; buttons
        // added later are not tinted.
        if (!TextUtil.isBlank(colorHex)) {
            int color = ColorUtils.parseColorString(colorHex);

            // 修改背景颜色
            container.setBackgroundColor(container.getResources().getColor(R.color.transparent));

            // 修改标题文本颜色
            titleView.setTextColor(color);

            // 修改 ImageView 的颜色
            backButton.setColorFilter(color);
            int rightButtonCount = rightButtons.getChildCount();
            // 修改右侧按钮图标或文本颜色
            for (int i = 0; i < rightButtonCount; i++) {
                View child = rightButtons.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setColorFilter(color);  // 修改 ImageView 的颜色
                } else if (child instanceof TextView) {
                    ((TextView) child).setTextColor(color);    // 修改 TextView 的文本颜色
                }
            }
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }


    /**
     * Setting a listener also makes the close button visible.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(listener);
        }
    }
    public void applyStatusBarPadding() {
        if (statusBarPlaceholder != null) {
            Context context = statusBarPlaceholder.getContext();
            // Top padding equal to the status bar height pushes the placeholder's content below
            // the status bar. Without a placeholder in the layout, nothing happens.
            statusBarPlaceholder.setPadding(0, ScreenUtils.getStatusBarHeight(context), 0, 0);
        }
    }

    public void setTitleRes(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void setTitle(String titleStr) {
        if (titleView != null) {
            titleView.setText(titleStr);
        }
    }
}
