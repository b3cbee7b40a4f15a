/*
 * Digit-only code entry field that hides the normal text drawing and instead paints a row of
 * boxCount boxes, outlined rounded boxes for style 1 and underlines otherwise, with each typed
 * character centred in its box. onMeasure computes textWidth, the width of the whole row, which
 * drawBoxes and drawChars use to centre it, so drawing relies on a measure pass first. onDraw
 * makes the text colour transparent for the base class, restores it, then paints the boxes and
 * characters. Input is capped at boxCount characters, and when typing fills the field the keyboard
 * is hidden and OnTextFinishListener receives the code.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;

public class CodeEditText extends AppCompatEditText {
    // 样式
    public int boxStyle = 1;
    // 边框数量
    public int boxCount = 4;
    // 边框间隔
    public int boxSpacing = 20;
    // 边框宽
    public int boxWidth;
    // 边框高
    public int boxHeight;
    // 全部边框的总宽
    public int textWidth;
    // 边框位置
    public final RectF boxRect = new RectF();
    // 边框线宽
    public int strokeWidth;
    // 边框画笔
    public Paint boxPaint;
    // 输入完毕监听器
    public OnTextFinishListener finishListener;

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.melnoro.mindmasterg.R.styleable.CodeEditText);
        // Only attributes present in the XML are visited, so any missing one keeps its field
        // value: boxCount 4, spacing 20, style 1, and 0 for box size and stroke width.
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);

            if (attr == 1) {
                boxWidth = (int) typedArray.getDimension(attr, 60f);
            } else if (attr == 0) {
                boxHeight = (int) typedArray.getDimension(attr, 60f);
            } else if (attr == 5) {
                strokeWidth = (int) typedArray.getDimension(attr, 60f);
            } else if (attr == 3) {
                boxSpacing = (int) typedArray.getDimension(attr, 20f);
            } else if (attr == 2) {
                boxCount = typedArray.getInteger(attr, 4);
            } else if (attr == 4) {
                boxStyle = typedArray.getInteger(attr, 1);
            }
        }
        typedArray.recycle();

        boxPaint = new Paint();
        boxPaint.setStrokeWidth(strokeWidth);
        // Other styles keep the paint's default fill style; their underline from drawLine still
        // uses this stroke width.
        if (boxStyle == 1) {
            boxPaint.setStyle(Paint.Style.STROKE);
        }
        // setFilters replaces any input filters set in XML.
        setMaxLength(boxCount);
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // Cursor and long press are off, and onTextContextMenuItem refuses menu actions, so text
        // arrives only through typing.
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The view is focusable in touch mode only for this requestFocus call and then
                // turned back.
                setFocusableInTouchMode(true);
                requestFocus();
                manager.showSoftInput(CodeEditText.this, InputMethodManager.SHOW_FORCED);
                setFocusableInTouchMode(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 限制输入文本长度
     *
     * @param codeLength 验证码长度
     */
    private void setMaxLength(int codeLength) {
        // A negative length leaves no filters at all, so input length is unlimited.
        if (codeLength >= 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        } else {
            setFilters(new InputFilter[]{});
        }
    }

    /**
     * 绘制边框
     */
    public final void drawBoxes(Canvas canvas) {
        // Centres the row, e.g. width 400 and textWidth 300 give startX 50.
        float startX = (getWidth() - textWidth) / 2f;
        float startY = (getHeight() - boxHeight) / 2f;
        float padding = strokeWidth / 2f;
        boxRect.left = startX;
        boxRect.top = startY;
        boxRect.right = startX + boxWidth;
        boxRect.bottom = startY + boxHeight;
        // Insetting by half the stroke keeps the whole stroke inside the box size.
        boxRect.inset(padding, padding);

        int saveCount = canvas.getSaveCount();
        canvas.save();

        int inputLength = Math.max(0, getEditableText().length());
        for (int i = 0; i < boxCount; i++) {
            // Highlights the box the next character goes into, only while focused: with 2
            // characters typed that is box index 2, and when all boxes are full none is
            // highlighted.
            if (inputLength == i && isFocused()) {
                boxPaint.setColor(getResources().getColor(R.color.fill_color_default));
            } else {
                boxPaint.setColor(getResources().getColor(R.color.fill_color_3B3A39));
            }
            if (boxStyle == 1) {
                int radius = (int) AppController.getDimensionPx(R.dimen.width_size_default_4);
                canvas.drawRoundRect(boxRect, radius, radius, boxPaint);
            } else {
                canvas.drawLine(
                        boxRect.left,
                        boxRect.bottom,
                        boxRect.right,
                        boxRect.bottom,
                        boxPaint
                );
            }
            // After the inset, width() is boxWidth minus strokeWidth, so each step is boxWidth
            // plus boxSpacing, e.g. 60 wide, stroke 4, spacing 20: 56 + 20 + 4 = 80, the same
            // pitch drawChars uses.
            float dx = Float.valueOf(boxRect.width() + boxSpacing + strokeWidth);
            canvas.save();
            canvas.translate(dx, 0);
        }
        // Undoes the first save and every per-box save and translate in one go.
        canvas.restoreToCount(saveCount);
        canvas.translate(0, 0);
    }

    /**
     * 绘制验证码
     */
    public final void drawChars(Canvas canvas) {
        int saveCount = canvas.save();
        // Same horizontal start as drawBoxes, so character i lines up with box i.
        float xOffset = (getWidth() - textWidth) / 2f;
        canvas.translate(xOffset, 0);
        int length = getEditableText().length();

        for (int i = 0; i < length; i++) {
            String word = String.valueOf(getEditableText().charAt(i));
            TextPaint mTextPaint = getPaint();
            // textColor is captured in onDraw before this runs; the view's own paint is recoloured
            // back to it.
            mTextPaint.setColor(textColor);

            Rect bounds = new Rect();

            mTextPaint.getTextBounds(word, 0, 1, bounds);

            // Centres the glyph in box i, e.g. boxWidth 60, spacing 20, i 2: 2 * 80 + 30 = 190,
            // minus the glyph's own centre offset.
            float l = i * (boxSpacing + boxWidth) + boxWidth / 2f - bounds.centerX();
            // Baseline at the canvas middle plus half the glyph height, which centres the glyph
            // vertically.
            float t = canvas.getHeight() / 2f + bounds.height() / 2f;
            canvas.drawText(word, l, t, mTextPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    public void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 关闭文本长按粘贴处理
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Every menu id is refused, so cut, copy and select-all do nothing as well.
        return false;
    }

    /**
     * Refreshed at the start of each onDraw; drawChars relies on it.
     */
    public int textColor;

    @Override
    public void onDraw(Canvas canvas) {
        // 保存画笔默认颜色
        textColor = getCurrentTextColor();
        // 将字体颜色设置成透明
        setTextColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        // 设置字体的颜色为原来的字体颜色并且接下来绘制自己的文字
        setTextColor(textColor);
        // 绘制边框
        drawBoxes(canvas);
        // 绘制验证码
        drawChars(canvas);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Redraws so the highlighted next box appears or disappears with focus.
        postInvalidate();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (height < boxHeight) {
            height = boxHeight;
        }
        // Example: 4 boxes 60 wide with spacing 20 give 240 + 60 = 300.
        textWidth = boxWidth * boxCount + boxSpacing * (boxCount - 1);

        if (width < textWidth) {
            width = textWidth;
        }

        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width, widthMode),
                MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int contentLength = text.length();

        // Fires only when the length reaches boxCount without shrinking, so deleting down to
        // boxCount does not report the code again.
        if (contentLength == boxCount && lengthBefore <= lengthAfter) {
            hideKeyboard();
            if (finishListener != null) {
                finishListener.onTextFinish(getEditableText().toString(), boxCount);
            }
        } else if (contentLength > boxCount) {
            CharSequence charSequence = text.subSequence(0, boxCount);
            // setText re-enters this method with lengthBefore larger than lengthAfter, so
            // truncating alone does not notify the listener.
            setText(charSequence);
            contentLength = boxCount;
        }
        // Keeps the insertion point at the end, so each new digit is appended.
        setSelection(contentLength);
    }

    public void setOnTextFinishListener(OnTextFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnTextFinishListener {
        void onTextFinish(CharSequence chars, int maxCount);
    }

}
