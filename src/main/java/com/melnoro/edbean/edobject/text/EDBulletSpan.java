/*
 * A bullet span that draws its own bullet string in the leading margin instead of the platform
 * dot. It draws only on the first line of the span. It sets the paint's colour, fill, size and
 * typeface for the bullet, then restores them. A CharStyle set through setBulletStyle replaces the
 * bulletSize text size and the stored colour while drawing. The margin width is whatever
 * setLeadingMargin last stored.
 */
package com.melnoro.edbean.edobject.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;

import app.mindmap.layout.ColorUtils;
import j.h.c.h.svg.CharStyle;
import app.sector.geom.ScreenScale;

public class EDBulletSpan
        extends BulletSpan {
    /**
     * Optional per-bullet text style; when null, drawing falls back to color and bulletSize.
     */
    public CharStyle bulletStyle;
    /**
     * Paint colour for the bullet; 0 until setBulletStyle parses one from the style.
     */
    public int color;
    public int indent;
    public int leadingMargin;
    /**
     * Bullet text size in dip; drawing multiplies it by the screen density.
     */
    public float bulletSize;
    /**
     * The bullet string itself; setText turns null into an empty string, and empty text is not
     * drawn.
     */
    public String text;

    public int getIndent() {
        return indent;
    }

    public void setLeadingMargin(int leadingMargin) {
        this.leadingMargin = leadingMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // The layout calls this for every line the span covers, so comparing the span start with
        // the line start limits drawing to the first line.
        if (((Spanned) text).getSpanStart(this) == start) {
            // Paint state is saved so the shared paint goes back unchanged to the layout after the
            // bullet is drawn.
            Paint.Style style = p.getStyle();
            Typeface typeface = p.getTypeface();
            final float textSize = p.getTextSize();
            final int mCol = p.getColor();
            p.setColor(color);
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(bulletSize * ScreenScale.getDensity());
            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            // Drops the baseline below the line top by the font's ascent, then lifts it by 40% of
            // the descent so the bullet sits a little higher.
            float baseY = top - fontMetrics.top - fontMetrics.descent * 0.4f;
            CharStyle edTextStyle = this.bulletStyle;
            if (edTextStyle != null) {
                // Typeface styles: 1 bold, 2 italic, 3 bold italic
                int style2 = 0;
                boolean isBold = edTextStyle.isBold();
                boolean isItalic = edTextStyle.isItalic();
                if (isBold && isItalic) {
                    style2 = 3;
                } else if (isBold) {
                    style2 = 1;
                } else if (isItalic) {
                    style2 = 2;
                }
                final Typeface defaultFromStyle = Typeface.defaultFromStyle(style2);
                p.setTypeface(defaultFromStyle);
                p.setColor(ColorUtils.parseColorString(edTextStyle.getColor()));
                // This overrides the bulletSize text size set above, but baseY was already
                // computed from the bulletSize metrics.
                p.setTextSize(edTextStyle.getSize() * ScreenScale.getDensity());
            }
            if (!TextUtils.isEmpty(this.text)) {
                canvas.save();
                canvas.drawText(this.text, x, baseY, p);
                canvas.restore();
            }
            // Restored in every case, including when the text was empty and nothing was drawn.
            p.setTypeface(typeface);
            p.setColor(mCol);
            p.setStyle(style);
            p.setTextSize(textSize);
        }
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setBulletStyle(CharStyle edTextStyle) {
        this.bulletStyle = edTextStyle;
        // The style must be non-null, because its colour is parsed right away.
        this.color = ColorUtils.parseColorString(edTextStyle.getColor());
    }

    public void setBulletSize(float bulletSize) {
        this.bulletSize = bulletSize;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return leadingMargin;
    }

    public void setText(String text) {
        this.text = text;
        if (text == null) {
            this.text = "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // color and leadingMargin are written after the parent's fields, so any reader must read
        // them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
        dest.writeInt(leadingMargin);
    }

    public EDBulletSpan() {
        color = 0;
        // Leading margin defaults to 2 pixels until setLeadingMargin is called.
        leadingMargin = 2;
    }
}
