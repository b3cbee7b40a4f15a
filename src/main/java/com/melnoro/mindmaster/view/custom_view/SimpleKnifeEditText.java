/*
 * Edit text that highlights each occurrence of a search keyword and reports selection changes.
 * Callers pass match start offsets to setHighlights, which caches one list of rectangles per match
 * in view coordinates. onDraw paints these over the text already drawn, using a multiply blend:
 * the current match in one color, the others in another. If the layout is not ready when the
 * rectangles are built, the list stays empty and the next draw builds it again.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;

import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleKnifeEditText extends AppCompatEditText {

    public int normalColor;
    public int selectedColor;
    public final Paint paint = new Paint();
    public boolean highlightEnabled = false;
    /**
     * Start offsets of the matches. lineRects holds one rectangle list per offset in the same
     * order, so index i in both lists refers to the same match.
     */
    public final List<Integer> offsets = new ArrayList<>();
    public final List<List<RectF>> lineRects = new ArrayList<>();
    public String keyword = "";
    /**
     * Index of the match drawn in selectedColor; -1 matches no index, so every match uses
     * normalColor.
     */
    public int currentIndex = -1;

    public SimpleKnifeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }


    /**
     * Lists are compared element by element with equals, so the same values in the same order
     * match; two nulls count as equal.
     */
    public static boolean sameOffsets(List<Integer> a, List<Integer> b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }

        return true;
    }

    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only input that is exactly one space is dropped; pasted text that contains
                // spaces passes unchanged.
                if (source.equals(" ")) return "";
                return source;
            }
        };
        // setFilters replaces any filters the view already had.
        editText.setFilters(new InputFilter[]{filter});
    }


    public final void buildLineRects() {
        lineRects.clear();

        Editable editable = getText();
        if (editable == null || TextUtils.isEmpty(keyword) || offsets.size() == 0) {
            return;
        }

        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        int span = keyword.length();

        Rect bounds;
        float left, right;
        for (int i = 0; i < offsets.size(); i++) {
            int off = offsets.get(i);
            // The end is clamped to the text length, so the layout is never asked for an offset
            // beyond the text.
            int end = off + span;
            end = Math.min(end, editable.length());

            int lineStart = layout.getLineForOffset(off);
            int lineEnd = layout.getLineForOffset(end);
            if (lineStart == lineEnd) {
                bounds = new Rect();
                int currentLine = lineStart;
                layout.getLineBounds(currentLine, bounds);
                // Only the vertical extent is kept, shifted down by top padding.
                // The horizontal edges come from the text positions, shifted right by left padding.
                bounds.set(0, bounds.top + paddingTop, 0, bounds.bottom + paddingTop);
                left = layout.getPrimaryHorizontal(off);
                right = layout.getSecondaryHorizontal(end);
                List<RectF> tmpRects = new ArrayList<>();
                tmpRects.add(new RectF(left + paddingLeft, bounds.top, right + paddingLeft, bounds.bottom));
                lineRects.add(tmpRects);
            } else {
                // one rect per line the keyword spans
                int notBreakStart = off;
                int minIndexOfEndLine;
                List<RectF> tmpRects = new ArrayList<>();

                for (int j = off; j < end; ) {
                    minIndexOfEndLine = layout.getLineForOffset(j);

                    int nextStart = j + 1;
                    boolean isBreak = (lineStart != minIndexOfEndLine) || (nextStart == end);

                    if (isBreak) {
                        if (lineStart != minIndexOfEndLine) {
                            bounds = new Rect();
                            layout.getLineBounds(lineStart, bounds);
                            bounds.set(0, bounds.top + paddingTop, 0, bounds.bottom + paddingTop);

                            left = layout.getPrimaryHorizontal(notBreakStart);
                            right = layout.getLineRight(lineStart);

                            tmpRects.add(new RectF(left + paddingLeft, bounds.top, right + paddingLeft, bounds.bottom));
                        } else {
                            // The last character is still on the same line, so rewind to where
                            // this line's part began and the final rectangle starts there. After
                            // the block, j becomes nextStart, which equals end, and the loop
                            // stops.
                            j = notBreakStart;
                        }

                        if (nextStart == end) {
                            bounds = new Rect();
                            layout.getLineBounds(minIndexOfEndLine, bounds);
                            bounds.set(0, bounds.top + paddingTop, 0, bounds.bottom + paddingTop);

                            left = layout.getPrimaryHorizontal(j);

                            if (nextStart == editable.length()) {
                                // nextStart reach the end.
                                right = layout.getLineRight(minIndexOfEndLine);
                            } else {
                                right = layout.getPrimaryHorizontal(nextStart);
                                // An x of 0 is taken to mean nextStart sits at the start of a
                                // line, so the rectangle is extended to this line's right edge
                                // instead.
                                if (right == 0) {
                                    right = layout.getLineRight(minIndexOfEndLine);
                                }
                            }

                            tmpRects.add(new RectF(left + paddingLeft, bounds.top, right + paddingLeft, bounds.bottom));
                        }
                        // The next line's part starts at j, the first character found on the new
                        // line.
                        notBreakStart = j;
                        lineStart = minIndexOfEndLine;
                    }
                    j = nextStart;
                }

                lineRects.add(tmpRects);
            }
        }
    }

    public final void drawHighlights(Canvas canvas) {
        if (getText() == null) {
            highlightEnabled = false;
        }

        if (!highlightEnabled) {
            return;
        }
        // An empty list is rebuilt here, which covers the case where the layout did not exist yet
        // when setHighlights ran.
        if (lineRects.size() == 0) {
            buildLineRects();
        }
        for (int i = 0; i < lineRects.size(); i++) {
            List<RectF> lineRect = lineRects.get(i);
            paint.setColor(i == currentIndex ? selectedColor : normalColor);
            for (int j = 0; j < lineRect.size(); j++) {
                canvas.drawRect(lineRect.get(j), paint);
            }
        }
    }

    public final void initPaint(Context context) {
        normalColor = 0xffffff00; // yellow
        selectedColor = ContextCompat.getColor(context, R.color.fill_color_ff9632); // orange

        // MULTIPLY darkens instead of covering: text already drawn stays visible under the color,
        // while a white background takes on the highlight color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setColor(normalColor);
    }


    public void clearSelectionListener() {
        this.selectionListener = null;
    }

    public SelectionListener selectionListener;


    public void setHighlights(List<Integer> offsets, String keyword, int currentIndex) {
        this.currentIndex = currentIndex;

        String oldKeyword = this.keyword;
        this.keyword = keyword;

        boolean oldEnabled = highlightEnabled;

        highlightEnabled = offsets.size() > 0 && !TextUtil.isBlank(keyword);

        // Nothing is rebuilt when the enabled state, keyword and offsets are all unchanged.
        // currentIndex was already stored above, so a change of only the current match still shows
        // on the next draw.
        if (oldEnabled == highlightEnabled && TextUtils.equals(oldKeyword, keyword) && sameOffsets(offsets, this.offsets)) {
            return;
        }
        // The caller's values are copied, so later changes to the passed list do not affect the
        // highlights.
        this.offsets.clear();
        this.offsets.addAll(offsets);

        buildLineRects();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Any exception from the base drag handling is caught, and the event is reported as not
        // handled.
        try {
            return super.onDragEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHighlights(canvas);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (selectionListener == null || getText() == null) {
            return;
        }

        if (selStart < 0 || selStart > getText().length() || selEnd < 0 || selEnd > getText().length()) {
            return;
        }

        // Reversed selections are swapped, so a selection from 7 back to 3 is reported as 3 to 7.
        if (selStart > selEnd) {
            int temp = selEnd;
            selEnd = selStart;
            selStart = temp;
        }

        // Selection changes made while the view lacks focus are not reported.
        if (isFocused()) {
            selectionListener.onSelection(getText(), selStart, selEnd);
        }
    }


    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onSelection(Spannable text, int selStart, int selEnd);
    }
}
