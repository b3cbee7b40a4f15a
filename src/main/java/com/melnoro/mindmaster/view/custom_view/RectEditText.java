/*
 * Draws its own background from a shape setting and a three-way state (normal, focused, error),
 * and manages optional start and end compound icons. The end icon can clear text, toggle password
 * masking or act as a click target. initAttributes reads colors, shape, icons and mode from XML,
 * builds the paint, sizes the icons, applies the mode, registers the view as its own focus
 * listener and text watcher, and finally places the icons. Focus and text changes then drive state
 * and icon visibility, and onDraw paints the background under the text.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;

/**
 * EditText with an optional clear, password toggle or click end icon.
 */
public class RectEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {


    /**
     * These values must match the ints supplied by the XML attributes read in initAttributes.
     * Shapes below SHAPE_SOLID are stroked and SHAPE_SOLID is filled.
     */
    public static int SHAPE_LINE           = 0x1;
    public static int SHAPE_ROUND_RECT     = 0x2;
    public static int SHAPE_SOLID          = 0x3;

    public static int MODE_CLEAR            = 0x1;
    public static int MODE_PASSWORD         = 0x2;
    public static int MODE_CLICK            = 0x3;

    public static int STATE_NORMAL          = 0x0;
    /**
     * STATE_ERROR equals -1. Only setState sets it, and the next edit drops it back to
     * STATE_FOCUSED.
     */
    public static int STATE_ERROR           = 0xffffffff;
    public static int STATE_FOCUSED         = 0x1;

    public int       state                       = STATE_NORMAL;
    public boolean   focused                     = false;
    public int       touchX                      = 0;
    public Context   context;
    public int       normalStrokeColor;
    public int       focusedStrokeColor;
    public int       errorStrokeColor;
    public int       normalFillColor;
    public int       focusedFillColor;
    public int       errorFillColor;
    public int       shape;
    public int       startIconRes;
    public int       startIconStyle;
    public int       endIconRes;
    public int       endIconMode;
    public int       cornerRadius;
    public boolean   passwordVisible;
    public Drawable  startIcon;
    public Drawable  endIcon;
    public Paint     paint;
    public RectF     bounds;
    /**
     * Default icon size in dp as left, top, right, bottom. Each use multiplies left, right and
     * bottom by density and keeps top as is.
     */
    public int[]     iconBounds = {0, 0, 14, 14};

    public ClearTextListener    clearTextListener;
    public ClickListener        clickListener;

    public RectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initAttributes(attrs);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (clearTextListener != null) {
            clearTextListener.onAfterTextChanged(s);
        }

        // Editing removes the error look at once, without waiting for focus to change.
        if (state == STATE_ERROR) {
            state = STATE_FOCUSED;
        }

        // Removes every CharacterStyle span from the edited text, so no character styling survives
        // an edit.
        CharacterStyle[] spans = s.getSpans(0, s.length(),
                CharacterStyle.class);
        for (int x = 0; x < spans.length; x++) {
            s.removeSpan(spans[x]);
        }
        postInvalidate();
        // onClear fires after onAfterTextChanged for any edit that leaves the field empty, whether
        // typed or caused by the clear icon.
        if (TextUtils.isEmpty(s) && clearTextListener != null) {
            clearTextListener.onClear();
        }


    }

    /**
     * The view is its own focus listener. A later setOnFocusChangeListener call from outside
     * replaces it, and focus would then no longer update state or the clear icon.
     */
    public final void addListeners() {
        try {
            this.setOnFocusChangeListener(this);
            this.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        updateCompoundDrawables();
    }

    public final boolean hasText() {
        return this.getText() != null && !TextUtils.isEmpty(this.getText());
    }

    public final void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by raw index into the styleable array, so these indices must
            // follow the declared attribute order. Any attribute missing in XML falls back to the
            // default given here.
            TypedArray ta = context.obtainStyledAttributes(attrs, com.melnoro.mindmasterg.R.styleable.RectEditText);
            normalStrokeColor = ta.getColor(11, Color.parseColor("#10000000"));
            normalFillColor = ta.getColor(5, Color.parseColor("#10000000"));
            errorStrokeColor = ta.getColor(4, Color.parseColor("#feecec"));
            errorFillColor = ta.getColor(3, Color.parseColor("#ff4f4f"));
            focusedStrokeColor = ta.getColor(1, Color.parseColor("#00C4A1"));
            focusedFillColor = ta.getColor(0, Color.TRANSPARENT);
            shape = ta.getInt(2, SHAPE_SOLID);
            startIconRes = ta.getResourceId(7, 0);
            endIconRes = ta.getResourceId(9, 0);
            startIconStyle = ta.getInt(6, 0);
            endIconMode = ta.getInt(8, 0);
            cornerRadius = DensityUtils.dpToPx(context, ta.getInt(10, 0));
            ta.recycle();
        }

        paint = new Paint();
        // The line shape is 1 dp thick and other shapes 2 dp. onDraw resets style and color before
        // drawing each shape.
        paint.setStyle(shape < SHAPE_SOLID ? Paint.Style.STROKE: Paint.Style.FILL);
        int strokeRatio = SHAPE_LINE == shape ? 1 : 2;
        paint.setStrokeWidth(strokeRatio * DensityUtils.getDensity(getContext()));
        paint.setAntiAlias(true);
        paint.setColor(shape < SHAPE_SOLID ? normalStrokeColor : normalFillColor);

        final float density = DensityUtils.getDensity(context);
        // Resource id 0 means no icon. A start icon with style 1 is 8 dp square and other styles
        // use 14 dp; it is shown only when the style is above 0.
        if (startIconRes > 0) {
            startIcon = context.getResources().getDrawable(startIconRes);
            if (startIconStyle == 1) {
                int size = (int)(8 * density);
                startIcon.setBounds(0, 0, size, size);
            } else {
                startIcon.setBounds((int)(iconBounds[0]*density), iconBounds[1], (int)(iconBounds[2] * density), (int)(iconBounds[3] * density));
            }
        }

        if (endIconRes > 0) {
            endIcon = context.getResources().getDrawable(endIconRes);
            // The click-mode icon is 14 by 7 dp rather than square.
            if (endIconMode == MODE_CLICK) {
                endIcon.setBounds(0, 0, (int)(14* density), (int)(7 * density));
            }else {
                endIcon.setBounds((int)(iconBounds[0]*density), iconBounds[1], (int)(iconBounds[2] * density), (int)(iconBounds[3] * density));
            }

        }

        bounds = new RectF();

        // Password mode swaps in the hide-password drawable whatever end icon resource was given.
        // Click mode makes the field non-focusable so a tap only reaches the ClickListener.
        if (endIconMode == MODE_PASSWORD) {
            hidePassword();
        } else if (endIconMode == MODE_CLICK) {
            this.setCursorVisible(false);
            this.setFocusable(false);
        }

        addListeners();
        updateCompoundDrawables();
    }

    public final void hidePassword() {
        passwordVisible = false;
        this.setTransformationMethod(new PasswordTransformationMethod());
        // Each call reloads the drawable and resets its bounds before updateCompoundDrawables
        // places it.
        endIcon = context.getResources().getDrawable(R.drawable.icon_hide_pwd);
        final float density = DensityUtils.getDensity(context);
        endIcon.setBounds((int)(iconBounds[0]*density), iconBounds[1], (int)(iconBounds[2] * density), (int)(iconBounds[3] * density));
        updateCompoundDrawables();
    }

    public final void showPassword() {
        passwordVisible = true;
        this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        endIcon = context.getResources().getDrawable(R.drawable.icon_show_pwd);
        final float density = DensityUtils.getDensity(context);
        endIcon.setBounds((int)(iconBounds[0]*density), iconBounds[1], (int)(iconBounds[2] * density), (int)(iconBounds[3] * density));
        updateCompoundDrawables();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public final void updateCompoundDrawables() {
        // The start icon shows only when startIconStyle is above 0. The end icon is absent when
        // the mode is 0 or the icon is missing. In clear mode it shows only while focused with
        // text; in other modes it always shows.
        Drawable compoundStartDrawable = startIconStyle > 0 && startIcon != null ? startIcon : null;
        Drawable compoundEndDrawable = endIconMode > 0 && endIcon != null
                            ? (endIconMode == MODE_CLEAR
                                                        ? (focused && hasText() ? endIcon : null)
                                                        : endIcon)
                            : null;
        this.setCompoundDrawables(compoundStartDrawable, null, compoundEndDrawable, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int scrollX = getScrollX(); //获取滑动距离;
        int width = getMeasuredWidth();
        // Adds the scroll offsets so the background follows the visible area when the text
        // scrolls, inset 1 px on each side.
        bounds.set(scrollX + 1, getScrollY() + 1, width + scrollX - 1, getScrollY() + getHeight() - 1);

        if (shape == SHAPE_SOLID) {
            paint.setStyle(Paint.Style.FILL);
            // Error colors go with STATE_ERROR and focused colors with STATE_FOCUSED. Every other
            // value uses normal colors, including setState values that match no constant.
            paint.setColor(state == STATE_ERROR ? errorFillColor : state == STATE_FOCUSED ? focusedFillColor : normalFillColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }else if (shape == SHAPE_ROUND_RECT) {
            // Fills only when state is not normal, then strokes the border on top.
            if (state != STATE_NORMAL) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(state == STATE_ERROR ? errorFillColor : state == STATE_FOCUSED ? focusedFillColor : normalFillColor);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(state == STATE_ERROR ? errorStrokeColor : state == STATE_FOCUSED ? focusedStrokeColor : normalStrokeColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }else if (shape == SHAPE_LINE) {
            if (state != STATE_NORMAL) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(state == STATE_ERROR ? errorFillColor : state == STATE_FOCUSED ? focusedFillColor : normalFillColor);
                // The fill stops one pixel above the bottom so the underline drawn next keeps its
                // own color.
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom - 1, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(state == STATE_ERROR ? errorStrokeColor : state == STATE_FOCUSED ? focusedStrokeColor : normalStrokeColor);
            canvas.drawLine(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom - 1, paint);
        }

        // super.onDraw runs last so text and icons are painted over the background.
        super.onDraw(canvas);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            this.focused = hasFocus;
            // Gaining focus also clears an error state, and losing it returns to normal.
            state = hasFocus ? STATE_FOCUSED : STATE_NORMAL;
            updateCompoundDrawables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.focused = focused;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // This has the same signature as TextWatcher.onTextChanged, so it receives both the
        // TextView callback and the watcher call.
        if(focused) {
            updateCompoundDrawables();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = (int) event.getX();
            // getCompoundPaddingRight includes the end icon width, so this tests for a release
            // over the icon strip.
            if (this.getWidth() - touchX <= this.getCompoundPaddingRight()) {
                if (endIconMode == MODE_CLEAR) {
                    if (!TextUtils.isEmpty(this.getText().toString())) {
                        this.setText("");
                        // setText("") reaches onClear through afterTextChanged.
                    }
                } else if (endIconMode == MODE_PASSWORD) {
                    if (passwordVisible) {
                        hidePassword();
                    } else {
                        showPassword();
                    }
                }
            } else if (touchX <= this.getCompoundPaddingLeft()) {

            }
            // Click mode fires on any release inside the view's bounds, including over the icon,
            // after the checks above.
            if (endIconMode == MODE_CLICK) {
                if (touchX > 0 && touchX < this.getWidth() && event.getY() > 0 && event.getY() < this.getHeight()) {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            }

        }
        return super.onTouchEvent(event);
    }

    public void setClearTextListener(ClearTextListener clearTextListener) {
        this.clearTextListener = clearTextListener;
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClearTextListener {
        void onAfterTextChanged(Editable s);
        void onClear();
    }

    public interface ClickListener{
        void onClick();
    }

    public void setState(int state) {
        // A caller-set state lasts until the next focus change or edit. postInvalidate can be
        // called from a non-UI thread.
        this.state = state;
        postInvalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
