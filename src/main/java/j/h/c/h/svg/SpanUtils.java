/*
 * Static helpers that put Android character spans on a Spannable: absolute size, background and
 * foreground colour, bold, italic, bold-italic, underline, strikethrough and typeface. Each has a
 * whole-text form or a start/end range form. Several range setters first call the matching split
 * method. That method removes every span of that type overlapping the range and re-adds only the
 * parts outside it, so the new span replaces the old formatting inside the range instead of
 * stacking on it. Every span is added with SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at a span's
 * edges does not take on its style.
 */
package j.h.c.h.svg;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import app.mindmap.layout.ColorUtils;

/**
 * 富文本格式设置辅助类
 */
public class SpanUtils {

    /**
     * 为整个文本设置绝对字体大小
     */
    public static void setAbsoluteSize(Spannable spannable, int size) {
        // The true flag makes the size density-independent pixels rather than raw pixels.
        spannable.setSpan(new AbsoluteSizeSpan(size, true), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置绝对字体大小
     */
    public static void setAbsoluteSizeRange(Spannable spannable, int size, int start, int end) {
        // The split uses the raw start and end, but the new span is clamped to the text: for a
        // 10-character text with start -2 and end 15, the span is placed on 0..10.
        splitAbsoluteSizeSpans(spannable, start, end);
        spannable.setSpan(new AbsoluteSizeSpan(size, true), Math.max(0,start), Math.min(spannable.length(),end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置背景颜色
     */
    public static void setBackgroundColorRange(Spannable spannable, int color, int start, int end) {
        splitBackgroundColorSpans(spannable, start, end);
       // Unlike the size setter, start and end are passed through without clamping.
       spannable.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为整个文本设置背景颜色
     */
    public static void setBackgroundColor(Spannable spannable, String colorStr) {
        // A null or empty colour string leaves the text unchanged.
        if (!TextUtils.isEmpty(colorStr)) {
            int color = ColorUtils.parseColorString(colorStr);
            spannable.setSpan(new BackgroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 为整个文本设置粗斜体
     */
    public static void setBoldItalic(Spannable spannable) {
        spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

     /**
     * 为指定范围设置粗斜体
     */
    public static void setBoldItalicRange(Spannable spannable, int start, int end) {
        // Every StyleSpan in the range is cut out whatever its style, so an existing plain bold or
        // italic there is replaced by BOLD_ITALIC rather than combined with it.
        splitStyleSpans(spannable, start, end);
        spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    

    /**
     * 为整个文本设置粗体
     */
    public static void setBold(Spannable spannable) {
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置粗体
     */
    public static void setBoldRange(Spannable spannable, int start, int end) {
        // No split happens here, so the new bold span is layered over any StyleSpans already in
        // the range.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置前景颜色
     */
    public static void setForegroundColorRange(Spannable spannable, int color, int start, int end) {
        splitForegroundColorSpans(spannable, start, end);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为整个文本设置前景颜色
     */
    public static void setForegroundColor(Spannable spannable, String colorStr) {
        // Unlike setBackgroundColor, the string goes to the parser with no empty check.
        int color = ColorUtils.parseColorString(colorStr);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为整个文本设置斜体
     */
    public static void setItalic(Spannable spannable) {
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置斜体
     */
    public static void setItalicRange(Spannable spannable, int start, int end) {
        // Like setBoldRange, this does not split existing StyleSpans; the italic span is added on
        // top of them.
        spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为整个文本设置删除线
     */
    public static void setStrikethrough(Spannable spannable) {
        spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置删除线
     */
    public static void setStrikethroughRange(Spannable spannable, int start, int end) {
        splitStrikethroughSpans(spannable, start, end);
        spannable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为指定范围设置字体
     */
    public static void setTypeface(String typeface, Spannable spannable, int start, int end) {
        CharacterStyle[] cs = spannable.getSpans(start, end, CharacterStyle.class);
        for (CharacterStyle c : cs) {
            if (c instanceof TypefaceSpan) {
                break;
            }
        }
        // Existing TypefaceSpans in the range are neither split nor removed; the new span is added
        // over them.
        spannable.setSpan(new TypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 为整个文本设置下划线
     */
    public static void setUnderline(Spannable spannable) {
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

        /**
     * 为指定范围设置下划线
     */
    public static void setUnderlineRange(Spannable spannable, int start, int end) {
        splitUnderlineSpans(spannable, start, end);
        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
   
    
    /**
     * 分割样式span以支持精确的范围设置
     */
    public static void splitStyleSpans(Spannable spannable, int start, int end) {
        // Collects every StyleSpan overlapping start..end; nothing outside the range is touched.
        StyleSpan[] styleSpans = spannable.getSpans(start, end, StyleSpan.class);
        if (styleSpans.length <= 0) return;
        
        // Each row keeps start, end and style. Positions must be read before removeSpan, because a
        // detached span no longer has a start or end in this text.
        int[][] tmps = new int[styleSpans.length][3];
        for (int i = 0; i < styleSpans.length; i++) {
            tmps[i][0] = spannable.getSpanStart(styleSpans[i]);
            tmps[i][1] = spannable.getSpanEnd(styleSpans[i]);
            tmps[i][2] = styleSpans[i].getStyle();
            spannable.removeSpan(styleSpans[i]);
        }
        
        // For an old span 2..10 and a range 4..6, pieces 2..4 and 6..10 are re-added. An old span
        // 5..6 lying fully inside the range meets neither test and is simply dropped.
        for (int[] t : tmps) {
            if (start > t[0]) {
                spannable.setSpan(new StyleSpan(t[2]), t[0], start,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < t[1]) {
                spannable.setSpan(new StyleSpan(t[2]), end, t[1],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    
    /**
     * 分割绝对大小span以支持精确的范围设置
     */
    public static void splitAbsoluteSizeSpans(Spannable spannable, int start, int end) {
        AbsoluteSizeSpan[] sizeSpans = spannable.getSpans(start, end, AbsoluteSizeSpan.class);
        if (sizeSpans.length <= 0) return;
        
        // Four columns: start, end, size, and the dip flag stored as 1 or 0 because the table
        // holds only ints.
        int[][] tmps = new int[sizeSpans.length][4];
        for (int i = 0; i < sizeSpans.length; i++) {
            tmps[i][0] = spannable.getSpanStart(sizeSpans[i]);
            tmps[i][1] = spannable.getSpanEnd(sizeSpans[i]);
            tmps[i][2] = sizeSpans[i].getSize();
            // 保留原span的单位（dip 或 px）
            tmps[i][3] = sizeSpans[i].getDip() ? 1 : 0;
            spannable.removeSpan(sizeSpans[i]);
        }
        
        for (int[] t : tmps) {
            if (start > t[0]) {
                // The re-added piece uses the old span's unit, so a pixel-sized span stays
                // pixel-sized outside the range.
                spannable.setSpan(new AbsoluteSizeSpan(t[2], t[3] != 0), t[0], start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < t[1]) {
                spannable.setSpan(new AbsoluteSizeSpan(t[2], t[3] != 0), end, t[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * 分割下划线span以支持精确的范围设置
     */
    public static void splitUnderlineSpans(Spannable spannable, int start, int end) {
        UnderlineSpan[] underlineSpans = spannable.getSpans(start, end, UnderlineSpan.class);
        if (underlineSpans.length <= 0) return;
        
        // Underline spans carry no value, so only start and end are kept.
        int[][] tmps = new int[underlineSpans.length][2];
        for (int i = 0; i < underlineSpans.length; i++) {
            tmps[i][0] = spannable.getSpanStart(underlineSpans[i]);
            tmps[i][1] = spannable.getSpanEnd(underlineSpans[i]);
            spannable.removeSpan(underlineSpans[i]);
        }
        
        for (int[] t : tmps) {
            if (start > t[0]) {
                spannable.setSpan(new UnderlineSpan(), t[0], start,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < t[1]) {
                spannable.setSpan(new UnderlineSpan(), end, t[1],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * 分割删除线span以支持精确的范围设置
     */
    public static void splitStrikethroughSpans(Spannable spannable, int start, int end) {
        StrikethroughSpan[] strikeSpans = spannable.getSpans(start, end, StrikethroughSpan.class);
        if (strikeSpans.length <= 0) return;
        
        // Strikethrough spans carry no value either; the same two-column record-remove-reinsert
        // pattern is used.
        int[][] tmps = new int[strikeSpans.length][2];
        for (int i = 0; i < strikeSpans.length; i++) {
            tmps[i][0] = spannable.getSpanStart(strikeSpans[i]);
            tmps[i][1] = spannable.getSpanEnd(strikeSpans[i]);
            spannable.removeSpan(strikeSpans[i]);
        }
        
        for (int[] t : tmps) {
            if (start > t[0]) {
                spannable.setSpan(new StrikethroughSpan(), t[0], start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < t[1]) {
                spannable.setSpan(new StrikethroughSpan(), end, t[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * 分割前景颜色span以支持精确的范围设置
     */
    public static void splitForegroundColorSpans(Spannable spannable, int start, int end) {
        ForegroundColorSpan[] foregroundColorSpan = spannable.getSpans(start, end, ForegroundColorSpan.class);
        if (foregroundColorSpan.length <= 0) return;
        
        // The third column holds the old ARGB colour, so the pieces outside the range keep their
        // original colour.
        int[][] tmps = new int[foregroundColorSpan.length][3];
        for (int i = 0; i < foregroundColorSpan.length; i++) {
            tmps[i][0] = spannable.getSpanStart(foregroundColorSpan[i]);
            tmps[i][1] = spannable.getSpanEnd(foregroundColorSpan[i]);
            tmps[i][2] = foregroundColorSpan[i].getForegroundColor();
            spannable.removeSpan(foregroundColorSpan[i]);
        }
        
        for (int[] t : tmps) {
            if (start > t[0]) {
                spannable.setSpan(new ForegroundColorSpan(t[2]), t[0], start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < t[1]) {
                spannable.setSpan(new ForegroundColorSpan(t[2]), end, t[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * 分割背景颜色span以支持精确的范围设置
     */
    public static void splitBackgroundColorSpans(Spannable spannable, int start, int end) {
        BackgroundColorSpan[] backgroundColorSpan = spannable.getSpans(start, end, BackgroundColorSpan.class);
        if (backgroundColorSpan.length <= 0) return;
        
        // The same record-remove-reinsert pattern as for foreground colour, keeping each old
        // background colour in the third column.
        int[][] tmps = new int[backgroundColorSpan.length][3];
        for (int i = 0; i < backgroundColorSpan.length; i++) {
            tmps[i][0] = spannable.getSpanStart(backgroundColorSpan[i]);
            tmps[i][1] = spannable.getSpanEnd(backgroundColorSpan[i]);
            tmps[i][2] = backgroundColorSpan[i].getBackgroundColor();
            spannable.removeSpan(backgroundColorSpan[i]);
        }
        
        for (int[] t : tmps) {
            if (start > t[0]) {
                spannable.setSpan(new BackgroundColorSpan(t[2]), t[0], start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < t[1]) {
                spannable.setSpan(new BackgroundColorSpan(t[2]), end, t[1],Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
