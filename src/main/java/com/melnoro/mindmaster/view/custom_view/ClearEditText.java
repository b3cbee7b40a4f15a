/*
 * Edit text that draws its own rounded background, a fill plus an outline, and can show a clear
 * button as its right compound drawable. The button appears only when it is enabled, the field has
 * focus and it holds text; focus changes and the text-watcher callbacks call updateClearIcon to
 * keep that so. Releasing a tap inside the right compound padding empties the field and notifies
 * an optional OnClearTextListener. The view registers itself as its own TextWatcher and focus
 * listener in init, which the constructor runs.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    // 文本框是否得到焦点
    public boolean focused = false;
    /**
     * Bounds are set once in init; a drawable passed to setClearDrawable later keeps whatever
     * bounds it already has.
     */
    public Drawable clearIcon;
    /**
     * False by default; while false the icon never appears and taps never clear the text.
     */
    public boolean shouldShowDeleteBtn;

    public Paint strokePaint;
    public Paint fillPaint;

    public int strokeColor;

    public int fillColor;
    public RectF boundsRect;
    /**
     * Read as an integer and used directly as pixels; 0 gives square corners.
     */
    public int cornerRadius;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removes every span that changes text size or typeface, so all characters keep the
        // field's own metrics, then schedules a redraw.
        final CharacterStyle[] spans = s.getSpans(0, s.length(),
                MetricAffectingSpan.class);
        for (CharacterStyle span : spans) {
            s.removeSpan(span);
        }
        postInvalidate();
    }

    public final void addListeners() {
        try {
            // A view holds one focus-change listener; if another replaces this one, the icon stops
            // refreshing on focus changes, though onFocusChanged still keeps focused up to date.
            setOnFocusChangeListener(this);
            addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before the edit, so it sees the old text; onTextChanged repeats the check with the
        // new text.
        updateClearIcon();
    }

    public final boolean hasText() {
        return (getText() != null && !TextUtils.isEmpty(getText()));
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Without attrs, shouldShowDeleteBtn stays false and cornerRadius stays 0.
            final TypedArray a = context.obtainStyledAttributes(attrs, com.melnoro.mindmasterg.R.styleable.ClearEditText);
            this.shouldShowDeleteBtn = a.getBoolean(1, false);

            strokeColor = a.getColor(2, ContextCompat.getColor(context, R.color.alpha));
            fillColor = a.getColor(0, ContextCompat.getColor(context, R.color.alpha));

            cornerRadius = a.getInteger(3, 0);

            a.recycle();
        } else {
            strokeColor = ContextCompat.getColor(context, R.color.alpha);
            fillColor = ContextCompat.getColor(context, R.color.alpha);
        }

        // 初始化笔刷
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        clearIcon = ContextCompat.getDrawable(context, R.drawable.icon_text_clear_btn);

        // 18x18 dp turned into pixels, e.g. 54x54 px at density 3; left and top stay 0.
        int height = 18;
        int width = 18;
        final int[] bounds = new int[]{0, 0, height, width};

        float density = DensityUtils.getDensity(context);
        clearIcon.setBounds(
                (int) (bounds[0] * density),
                bounds[1],
                (int) (bounds[2] * density),
                (int) (bounds[3] * density));

        boundsRect = new RectF();
        addListeners();
    }

    public final void updateClearIcon() {
        if (shouldShowDeleteBtn && focused && hasText()) {
            // setCompoundDrawables uses the drawable's existing bounds, which is why init sets
            // them.
            setCompoundDrawables(null, null, clearIcon, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int scrollX = getScrollX();
        final int width = getMeasuredWidth();

        // Offsetting by the scroll position keeps the background in place while the text scrolls;
        // the rect is inset 1px on each side.
        this.boundsRect.set(
                scrollX + 1,
                getScrollY() + 1,
                scrollX + width - 1,
                getScrollY() + getHeight() - 1);

        // Fill first, then outline, then super, so the text ends up on top.
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, strokePaint);
        super.onDraw(canvas);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            this.focused = hasFocus;
            updateClearIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // super has already run the focus listener; setting the field here too keeps it right if
        // that listener is replaced.
        this.focused = focused;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unfocused fields skip the refresh; updateClearIcon would hide the icon for them anyway.
        if (focused) {
            updateClearIcon();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                // A tap clears the text when ACTION_UP lands inside the right compound padding,
                // which includes the icon width. It only applies while the field has focus, as
                // the icon does. The event is always passed on to super.
                if (shouldShowDeleteBtn && focused && getWidth() - x <= getCompoundPaddingRight()
                        && !TextUtils.isEmpty(getText() == null ? "" : getText().toString())) {
                    // This re-enters the text callbacks, and onTextChanged then sees empty text
                    // and removes the icon.
                    setText("");
                    if (null != clearTextListener) {
                        clearTextListener.onClear();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setBackgroundFillColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        // Redraws straight away with the new fill colour.
        invalidate();
    }

    public void setBackgroundStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

    public void setClearDrawable(Drawable drawable) {
        // Shown only from the next updateClearIcon call onward.
        clearIcon = drawable;
    }

    public void setShouldShowDeleteBtn(boolean shouldShowDeleteBtn) {
        // Does not refresh the icon; the change shows at the next focus or text change.
        this.shouldShowDeleteBtn = shouldShowDeleteBtn;
    }

    /**
     * Optional; called only after a tap has cleared non-empty text.
     */
    public OnClearTextListener clearTextListener;

    public void setClearTextListener(OnClearTextListener clearTextListener) {
        this.clearTextListener = clearTextListener;
    }

    public interface OnClearTextListener {
        void onClear();
    }

}
