/*
 * Shows a transparent popup bubble holding the calendar intro text, sized to fit that text. The
 * constructor inflates the layout, forwards clicks on its root to an optional ClickListener and
 * measures the text. update measures again and ignores the size it is given. dismiss drops the
 * listener and records in preferences that the intro was shown, using the view from the last
 * showAtLocation.
 */
package app.editor.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import app.menu.binding.BubbleIntroTodoBinding;
import app.util.DensityUtils;
import app.util.PrefsUtils;

public class TextPopupWindow extends PopupWindow {
    public Context context;

    // 弹窗宽高
    public int popupWidth=110;
    /**
     * Placeholder sizes; measureContent replaces both in the constructor.
     */
    public int popupHeight=22;

    public BubbleIntroTodoBinding binding;

    public View anchorView;

    //自定义接口回调
    public ClickListener clickListener;

    public TextPopupWindow(Context context, ViewParent parent) {
        this.context = context;

        // Inflated without attaching, so the parent only supplies layout parameters.
        binding = BubbleIntroTodoBinding.inflate(LayoutInflater.from(context), (ViewGroup) parent, false);
        setContentView(binding.getRoot());
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick();
            }
        });
        measureContent();

        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setClickListener(ClickListener listener) {
        clickListener=listener;
    }

    public final void measureContent() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtils.dpToPx(context, 12.0F));
        StaticLayout layout = new StaticLayout(binding.addCalendarText.getText(), textPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        // Width is the first line's width plus 35 dp and height is the laid-out height plus 12 dp.
        // Example at density 2: a 100 px line gives 170 px. The layout is 1000 px wide, so only
        // text beyond that wraps.
        popupWidth = (int) layout.getLineWidth(0) + +DensityUtils.dpToPx(context, 35.0F);
        popupHeight = layout.getHeight() + DensityUtils.dpToPx(context, 12.0F);

        setWidth(popupWidth);
        setHeight(popupHeight);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        clickListener=null;
        // anchorView is set only in showAtLocation, so showAtLocation must have been called before
        // dismiss.
        PrefsUtils.putOtherValue(anchorView.getContext(), "show_intro_calendar", 1);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        anchorView = parent;
    }

    @Override
    public void update(int x, int y, int w, int h) {
        measureContent();
        // The caller's width and height are ignored in favour of the freshly measured size.
        super.update(x, y, popupWidth, popupHeight);
    }

    public interface ClickListener {
        void onClick();
    }
}
