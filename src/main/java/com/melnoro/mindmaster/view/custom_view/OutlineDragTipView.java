/*
 * Draws a small badge: a filled dot followed by a pill-shaped label holding a number, in one
 * background color with white bold text. setNum formats the count, measures it with the shared
 * paint, stores the text size and pill radius in fields, recomputes the width, then remeasures and
 * redraws. onDraw only reads those fields. Before the first setNum the radius and text width are
 * zero, so only the dot shows.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

public class OutlineDragTipView extends View {
    public int width = 200;
    public Paint paint;
    public RectF bounds;
    public int backgroundColor;
    public float radius;
    public float textWidth;
    public float textHeight;
    public int textColor;

    public int padding = 10;

    public String text = "";

    public OutlineDragTipView(Context context) {
        super(context);
        initPaint();
    }

    public void clearText() {
        text = "";
    }

    public final void initPaint(){
        paint = new Paint();
        bounds = new RectF();
        backgroundColor = ContextCompat.getColor(getContext(), R.color.fill_color_8d8d8d);
        textColor = Color.WHITE;

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(25);
        paint.setFakeBoldText(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);
        float y = 50;
        int x = 10;
        float textX = 0;
        canvas.drawCircle(x, y, 10,  paint);

        // The pill starts 40 px in: dot center 10, dot radius 10, plus two paddings of 10.
        // setNum's width formula uses the same 10 + 10 + padding*2.
        textX = x + 10 + padding*2;
        bounds.set(textX, y - radius, textX + radius*2, y + radius);
        canvas.drawArc(bounds,90, 180, false, paint);

        textX += radius;
        bounds.set(textX, y - radius, textX + textWidth, y + radius);
        canvas.drawRect(bounds, paint);

        paint.setColor(textColor);
        canvas.drawText(text, textX, y + textHeight*0.5f, paint);


        paint.setColor(backgroundColor);
        textX +=  textWidth;
        bounds.set(textX - radius, y - radius, textX + radius, y + radius);
        canvas.drawArc(bounds,270, 180, false, paint);

    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs. Width comes from setNum (200 until then) and height
        // is fixed at 100.
        setMeasuredDimension(width, 100);
    }

    public void setNum(int no) {
        text = no > 99 ? "99+" : String.valueOf(no);

        textWidth = paint.measureText(text);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        textHeight = textBounds.height();
        // With padding 10, text 18 px high and 30 px wide gives radius 19 and width ceil(38 + 30 +
        // 40) = 108. That is exactly where onDraw's right arc ends (40 + 19 + 30 + 19).
        radius = textHeight*0.5f + padding;
        width = (int)Math.ceil(radius*2 + textWidth + 10 + 10 + padding*2);

        measure(width, 100);
        invalidate();
    }


}
