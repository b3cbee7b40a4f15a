/*
 * Replaces a span of text with a run of spaceCount spaces, drawn at the baseline and sized by
 * measuring that run with the span's paint.
 */
package j.h.c.h.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class SpaceSpan extends ReplacementSpan {

    /**
     * Changing this public field has no effect on drawing or size until updateText rebuilds text.
     */
    public int spaceCount = 1;

    public String text;

    public SpaceSpan(){
        this(1);
    }

    public SpaceSpan(int spaceCount){
        this.spaceCount = spaceCount;
        updateText();
    }

    public final void updateText(){
        text = "";
        for (int i = 0 ; i < spaceCount ; i++){
            text += " ";
        }
    }

    /**
     * draw the spaces at the baseline
     */
    @Override
    public void draw(Canvas c, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        c.drawText(this.text, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        int calTextWidth = (int) paint.measureText(text);
        return calTextWidth;
    }
}
