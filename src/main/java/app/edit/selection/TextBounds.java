/*
 * Pairs text with its rectangle; reset zeroes the rectangle in place and leaves the text.
 */
package app.edit.selection;

import android.graphics.RectF;

public class TextBounds {
    public final RectF bounds = new RectF();
    public String text;

    public TextBounds() {
        super();
    }

    public void reset() {
        bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
    }
}
