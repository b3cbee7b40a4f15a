/*
 * A rich-text edit field that keeps bold, italic, underline, strikethrough, foreground and
 * background color and text size as Android spans on its own Editable. setEDText loads a TextHead,
 * either taking its resolved style as defaults or rendering its block's spans into the field. Each
 * selection change samples the character before the cursor into the active-state fields and
 * reports them to a StyleStateListener. onTextChanged then stamps those states onto newly typed
 * characters. The toggle and color methods act on the selection, or on the whole text when nothing
 * is selected, and snapshot the text into history first; remove and split helpers cut overlapping
 * spans and re-add the parts outside the target range.
 */
package com.melnoro.edbean.ededit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnoro.mindmasterg.R;
import core.common.app.model.ColorConverter;
import core.common.app.model.Document;
import core.common.app.model.EditorSession;
import app.mindmap.layout.Shape;
import core.common.app.model.text.TextBlock;
import core.common.app.model.text.TextHead;
import core.common.app.model.text.TextProperty;
import core.common.app.util.SpanRange;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registers itself as its own TextWatcher only while attached to a window, so typing-time styling
 * in onTextChanged runs only in that period.
 */
public class KnifeEditText2 extends AppCompatEditText implements TextWatcher {

    /**
     * Callback fired by dispatchKeyEventPreIme for every key event the view sees before the input
     * method does.
     */
    public interface CancelDialogListener{
        void onCancelDialog();
    }
    /**
     * Null means no callback is made; assigned through setOnCancelDialogImp.
     */
    public CancelDialogListener cancelDialogListener;
    public void setOnCancelDialogImp(CancelDialogListener onCancelDialogImp){
        cancelDialogListener = onCancelDialogImp;
    }

    /**
     * Head whose style supplies the default color and size; increaseSize and decreaseSize read its
     * font size, falling back to textBlock when it is null.
     */
    public TextHead defaultStyle;

    /**
     * When false, pushHistory returns at once and no snapshots are kept; readAttributes overwrites
     * this from XML.
     */
    public boolean historyEnable = true;
    /**
     * Upper bound on history entries; pushHistory drops the oldest once the list grows past it,
     * and readAttributes rejects a non-positive value while history is enabled.
     */
    public int historySize = 100;
    /**
     * Snapshots ordered oldest first, so index 0 is the one evicted when the cap is exceeded.
     */
    public List<Editable> history = new LinkedList<>();

    /**
     * While false, onTextChanged only moves the cursor to the end and applies no styling;
     * afterTextChanged sets it back to true after every change, so only the first change after a
     * reset goes unstyled.
     */
    public boolean textEdited = false;
    public TextBlock textBlock;

    /**
     * Reads the XML attributes during construction; this throws IllegalArgumentException when
     * history is enabled with a historySize of zero or less.
     */
    public KnifeEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * When an EditorSession exists and the head's container has a shape, the head's style is first
     * resolved through the document's style manager using the shape's style index, flags and theme
     * style, so the font size and color read afterwards are the resolved values.
     */
    public void setDefaultStyle(TextHead defaultStyle) {
        this.defaultStyle = defaultStyle;
        if (EditorSession.getInstance() != null) {
            Shape _Shape = defaultStyle.getContainer().getShape();
            if (_Shape != null) {
                Document _Document = _Shape.getDocument();
                _Document.getStyleManager().resolveStyle(EditorSession.getInstance().getRenderContext(), defaultStyle.getStyle(), _Shape.getStyleIndex(), _Shape.getStyleFlags(), _Shape.getThemeStyle(_Document.getStyleManager().getThemeIndex()), true);
            }
        }

        TextProperty _Property = defaultStyle.getStyle().getProperty();

        // The default size is the head's font size plus TextHead.SIZE_MULTI, the same sum later
        // handed to setTextSize, which takes it as scaled pixels.
        defaultTextSize = TextHead.SIZE_MULTI + _Property.getFontSize();
        defaultForeColor = ColorConverter.toColorInt(_Property.getForeColor());
        // Zero stands for no background color: onTextChanged and setBgColor apply no background
        // span while the current color is 0.
        defaultBgColor = 0;
        setTextColor(defaultForeColor);
        setTextSize((int)(_Property.getFontSize() + TextHead.SIZE_MULTI));
    }

    /**
     * Empty ranges are ignored and reversed ones swapped. inclusive picks
     * SPAN_INCLUSIVE_INCLUSIVE, which lets the span grow when text is typed at either edge, or
     * SPAN_EXCLUSIVE_EXCLUSIVE, which does not.
     */
    public void setUnderline(boolean underline, int start, int end, boolean inclusive) { // inclusive 是否包含end
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        // The snapshot is taken before the span change, so the history entry holds the text as it
        // was before this call.
        pushHistory((SpannableStringBuilder) getText());

        if (underline) {
            addUnderline(start, end, inclusive);
        } else {
            removeUnderline(start, end, inclusive);
        }
    }

    /**
     * getStartIndex and getEndIndex give 0 and length() when nothing is selected, so this acts on
     * the whole text; it returns early only when the field is empty. The spans it adds always use
     * inclusive flags.
     */
    public void applyUnderline(boolean underline) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (underline) {
            addUnderline(start, end, true);
        } else {
            removeUnderline(start, end, true);
        }
    }

    /**
     * Removes spans that constrain series of underlines.Chops and re-applies the spans if needed..
     *
     * @param start starting point of the range
     * @param end   ending point of the range
     */
    public void removeUnderline(int start, int end, boolean inclusive) {
        // Every UnderlineSpan overlapping the range is removed, and the parts that stuck out past
        // either end are re-added. Example: a span over 2..10 with a removal range of 4..6 is
        // replaced by spans over 2..4 and 6..10. Restored pieces take the caller's inclusive flag,
        // not the flags of the original span.
        if (start >= end) {
            return;
        }
        UnderlineSpan spans[] = getEditableText().getSpans(start, end, UnderlineSpan.class);
        List<SpanRange> redundantSpans = new ArrayList<>();
        for (UnderlineSpan span : spans) {
            redundantSpans.add(new SpanRange(getEditableText().getSpanStart(span), getEditableText().getSpanEnd(span)));
            getEditableText().removeSpan(span);
        }
        // Only ranges that SpanRange reports as valid are restored; the others stay removed.
        for (SpanRange remaining : redundantSpans) {
            if (remaining.isValid()) {
                if (remaining.getStart() < start) {
                    addUnderline(remaining.getStart(), start, inclusive);
                }
                if (remaining.getEnd() > end) {
                    addUnderline(end, remaining.getEnd(), inclusive);
                }
            }
        }
    }

    /**
     * Adds the span that handles UnderLining to the specified range.
     * 添加 Underline 样式
     * @param start starting point of the range
     * @param end   ending point of the range
     */
    public void addUnderline(int start, int end, boolean inclusive) {
        // An empty or reversed range adds nothing. Overlapping underline spans are not merged, so
        // repeated calls can stack several spans on the same characters.
        if (start >= end) {
            return;
        }
        int flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
        if (!inclusive) {
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
        getEditableText().setSpan(new UnderlineSpan(), start, end, flag);
    }

    /**
     * To check if the whole range is underlined.
     * 判断范围内是否全部有UnderlineSpan
     * @param start starting point of the range
     * @param end   ending point of the range
     * @return true if every character of the range is underlined, false otherwise
     */
    public boolean isUnderlineRange(int start, int end) {
        // For an empty range, true only when the characters on both sides are underlined, which
        // needs a position from 1 to length-1. Otherwise the underlined characters are gathered
        // into sb, and the result compares it with the range's text; any skipped character makes
        // sb shorter, so they match only when every character is underlined. Example: in "abc"
        // with only b and c underlined, range 0..3 gives "bc" against "abc", so false.
        if (start > end) {
            return false;
        }
        if (start == end) {
            if (start - 1 >= 0 && start + 1 <= getEditableText().length()) {
                UnderlineSpan spans[] = getEditableText().getSpans(start - 1, start, UnderlineSpan.class);
                UnderlineSpan spans1[] = getEditableText().getSpans(start, start + 1, UnderlineSpan.class);
                if (( spans.length > 0 ) && ( spans1.length > 0 )) {
                    return true;
                }
            }
            return false;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (getEditableText().getSpans(i, i + 1, UnderlineSpan.class).length > 0) {
                sb.append(getEditableText().subSequence(i, i + 1).toString());
            }
        }
        return getEditableText().subSequence(start, end).toString().equals(sb.toString());
    }

    /**
     * Same flow as setUnderline, applied to StrikethroughSpan: empty ranges are skipped, reversed
     * ones swapped, and history is pushed before the change.
     */
    public void setStrikethrough(boolean b, int start, int end, boolean inclusive) { // inclusive 是否包含end
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (b) {
            addStrikethrough(start, end, inclusive);
        } else {
            removeStrikethrough(start, end, inclusive);
        }
    }

    /**
     * Like applyUnderline, this acts on the whole text when nothing is selected and always adds
     * inclusive spans.
     */
    public void applyStrikethrough(boolean b) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (b) {
            addStrikethrough(start, end, true);
        } else {
            removeStrikethrough(start, end, true);
        }
    }

    /**
     * Removes spans that constrain series of strikethroughs.Chops and re-applies the spans if needed..
     *
     * @param start starting point of the range
     * @param end   ending point of the range
     */
    public void removeStrikethrough(int start, int end, boolean inclusive) {
        // Splits overlapping strikethrough spans the same way removeUnderline does, re-adding only
        // the pieces outside start..end with the caller's inclusive flag.
        if (start >= end) {
            return;
        }
        StrikethroughSpan spans[] = getEditableText().getSpans(start, end, StrikethroughSpan.class);
        List<SpanRange> redundantSpans = new ArrayList<>();
        for (StrikethroughSpan span : spans) {
            redundantSpans.add(new SpanRange(getEditableText().getSpanStart(span), getEditableText().getSpanEnd(span)));
            getEditableText().removeSpan(span);
        }
        for (SpanRange remaining : redundantSpans) {
            if (remaining.isValid()) {
                if (remaining.getStart() < start) {
                    addStrikethrough(remaining.getStart(), start, inclusive);
                }
                if (remaining.getEnd() > end) {
                    addStrikethrough(end, remaining.getEnd(), inclusive);
                }
            }
        }
    }

    /**
     * Adds the span that handles Strikethrough to the specified range.
     * 添加 Strikethrough 样式
     * @param start starting point of the range
     * @param end   ending point of the range
     */
    public void addStrikethrough(int start, int end, boolean inclusive) {
        // Flag choice matches addUnderline: inclusive spans grow with text typed at their edges,
        // exclusive ones do not.
        if (start >= end) {
            return;
        }
        int flag = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
        if (!inclusive) {
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
        getEditableText().setSpan(new StrikethroughSpan(), start, end, flag);
    }

    /**
     * To check if the whole range has Strikethrough.
     * 判断范围内是否全部有StrikethroughSpan
     * @param start starting point of the range
     * @param end   ending point of the range
     * @return true if every character of the range has Strikethrough, false otherwise
     */
    public boolean isStrikethroughRange(int start, int end) {
        // Uses the same rule as isUnderlineRange: an empty range needs struck characters on both
        // sides, and a non-empty range needs every character struck.
        if (start > end) {
            return false;
        }
        if (start == end) {
            if (start - 1 >= 0 && start + 1 <= getEditableText().length()) {
                StrikethroughSpan spans[] = getEditableText().getSpans(start - 1, start, StrikethroughSpan.class);
                StrikethroughSpan spans1[] = getEditableText().getSpans(start, start + 1, StrikethroughSpan.class);
                if (( spans.length >0 ) && ( spans1.length > 0 )) {
                    return true;
                }
            }
            return false;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (getEditableText().getSpans(i, i + 1, StrikethroughSpan.class).length > 0) {
                sb.append(getEditableText().subSequence(i, i + 1).toString());
            }
        }
        return getEditableText().subSequence(start, end).toString().equals(sb.toString());
    }

    /**
     * Checks whether the character before the cursor is underlined.
     *
     * @param cursor current cursor position
     * @param end    end of the selection
     * @return true if an UnderlineSpan is present at the cursor position
     */
    public boolean underlineAt(int cursor, int end) {
        if ((cursor - 1 < 0) && (cursor == end)) {
            return false;
        }
        if (cursor == 0) { // 光标位于0位置，取第一个字符的属性
            cursor = 1;
        }
        UnderlineSpan[] underlineSpans = getEditableText().getSpans(cursor - 1, cursor, UnderlineSpan.class);
        return underlineSpans.length > 0;
    }

    /**
     * Bold is stored as a StyleSpan with Typeface.BOLD; removing it leaves spans of other styles,
     * such as italic, in place.
     */
    public void setBold(boolean b, int start, int end) {
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (b) {
            addStyle(Typeface.BOLD, start, end);
        } else {
            removeStyle(Typeface.BOLD, start, end);
        }
    }

    /**
     * Acts on the selection, or on all text when nothing is selected, with a history snapshot
     * before the change.
     */
    public void applyBold(boolean b) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (b) {
            addStyle(Typeface.BOLD, start, end);
        } else {
            removeStyle(Typeface.BOLD, start, end);
        }
    }

    /**
     * Checks whether the character before the cursor has the given style.
     * 判断光标处是否有指定的StyleSpan
     * @param style  the Typeface style to look for
     * @param cursor current cursor position
     * @param end    end of the selection
     * @return true if the style is present at the cursor position, false otherwise
     */
    public boolean styleAt(int style, int cursor, int end) {
        // Styles other than the four Typeface constants give false. The result is true when any
        // StyleSpan on the character before the cursor has exactly this style, so a BOLD_ITALIC
        // span does not count as BOLD.
        if (!(style == Typeface.NORMAL || style == Typeface.BOLD
                || style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC)) {
            return false;
        }
        if ((cursor - 1 < 0) && (cursor == end)) {
            return false;
        }
        if (cursor == 0) { // 光标位于0位置，取第一个字符的属性
            cursor = 1;
        }
            StyleSpan[] boldSpans = getEditableText().getSpans(cursor - 1, cursor, StyleSpan.class);
            boolean isBold = false;
            for (int i = 0; i < boldSpans.length; i++) {
                if (boldSpans[i].getStyle() == style) {
                    isBold = true;
                } else {
                    isBold = false;
                }
                if (isBold) {
                    return true;
                }
            }
            return false;
    }

    /**
     * Non-Typeface styles and empty ranges are ignored. The span is always
     * SPAN_INCLUSIVE_INCLUSIVE, so it grows with text typed at either edge.
     */
    public void addStyle(int style, int start, int end) {
        if (!(style == Typeface.NORMAL || style == Typeface.BOLD
                || style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC)) {
            return;
        }
        if (start >= end) {
            return;
        }
        getEditableText().setSpan(new StyleSpan(style), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Only StyleSpans whose style equals the argument are removed and split; overlapping spans of
     * other styles remain untouched. Outer pieces are re-added through addStyle and so become
     * inclusive.
     */
    public void removeStyle(int style, int start, int end) {
        if (!(style == Typeface.NORMAL || style == Typeface.BOLD
                || style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC)) {
            return;
        }
        if (start >= end) {
            return;
        }
        StyleSpan spans[] = getEditableText().getSpans(start, end, StyleSpan.class);
            List<SpanRange> redundantSpans = new ArrayList<>();
            for (StyleSpan span : spans) {
                if (span.getStyle() == style) {
                    redundantSpans.add(new SpanRange(getEditableText().getSpanStart(span),
                            getEditableText().getSpanEnd(span)));
                    getEditableText().removeSpan(span);
                }
            }
            for (SpanRange remaining : redundantSpans) {
                if (remaining.isValid()) {
                    if (remaining.getStart() < start) {
                        addStyle(style, remaining.getStart(), start);
                    }
                    if (remaining.getEnd() > end) {
                        addStyle(style, end, remaining.getEnd());
                    }
                }
            }
    }

    /**
     * To check if the whole range has the given style.
     * 判断范围内是否全部有指定的StyleSpan
     * @param style the Typeface style to look for
     * @param start starting point of the range
     * @param end   ending point of the range
     * @return true if every character of the range has the style, false otherwise
     */
    public boolean isStyleRange(int style, int start, int end) {
        // For an empty range, only the first StyleSpan found on each side is compared with the
        // style. For a non-empty range, a character counts when any of its StyleSpans matches, and
        // the range passes only if all characters count.
        if (!(style == Typeface.NORMAL || style == Typeface.BOLD
                || style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC)) {
            return false;
        }
        if (start > end) {
            return false;
        }
        if (start == end) {
            if (start - 1 >= 0 && start + 1 <= getEditableText().length()) {
                StyleSpan spans[] = getEditableText().getSpans(start - 1, start, StyleSpan.class);
                StyleSpan spans1[] = getEditableText().getSpans(start, start + 1, StyleSpan.class);
                if (( spans.length > 0 ) && ( spans1.length > 0 )) {
                    if (spans[0].getStyle() == style && spans1[0].getStyle() == style) {
                        return true;
                    }
                }
            }
            return false;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            StyleSpan[] spans = getEditableText().getSpans(i, i + 1, StyleSpan.class);
            for(StyleSpan span : spans){
                if(span.getStyle() == style) {
                    sb.append(getEditableText().subSequence(i, i + 1).toString());
                    break;
                }
            }
        }
        return getEditableText().subSequence(start, end).toString().equals(sb.toString());
    }

    /**
     * Same flow as setBold, using Typeface.ITALIC.
     */
    public void setItalic(boolean b, int start, int end) {
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (b) {
            addStyle(Typeface.ITALIC, start, end);
        } else {
            removeStyle(Typeface.ITALIC, start, end);
        }
    }

    /**
     * Acts on the selection, or on all text when nothing is selected.
     */
    public void applyItalic(boolean b) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());

        if (b) {
            addStyle(Typeface.ITALIC, start, end);
        } else {
            removeStyle(Typeface.ITALIC, start, end);
        }
    }

    /**
     * Either path copies the defaults into the current typing states. When the head has its own
     * style, only its defaults are applied and the text is left as it is. Otherwise the block's
     * style gives the default colors and size, and the block's spans are rendered into the field.
     */
    public void setEDText(TextHead head) {
        textEdited = false;
        if(head.hasOwnStyle()) {
            setDefaultStyle(head);
            textEdited = true;
            foreColor = defaultForeColor;
            bgColor = defaultBgColor;
            textSize = defaultTextSize;
        } else {
            defaultStyle = head;
            textBlock = head.getTextBlock();
            defaultForeColor = ColorConverter.toColorInt(textBlock.getStyle().getProperty().getForeColor());
            defaultBgColor = ColorConverter.toColorInt(textBlock.getStyle().getProperty().getBackColor());
            defaultTextSize = TextHead.SIZE_MULTI + textBlock.getStyle().getProperty().getFontSize();
            foreColor = defaultForeColor;
            bgColor = defaultBgColor;
            textSize = defaultTextSize;
            SpannableStringBuilder ssb = textBlock.toSpannable(TextHead.SIZE_MULTI);
            // textEdited was cleared just above, so the onTextChanged caused by this setText only
            // moves the cursor and applies no typing styles.
            setText(ssb);
            // When this block is the container's selected one, the field takes focus and selects
            // everything; otherwise the cursor goes to the end.
            if (head.getTextBlock().getId().equals(head.getContainer().getSelectedBlockId())) {
                requestFocus();
                selectAll();
            } else {
                setSelection(ssb.length());
            }
        }
    }

    /**
     * true whenever the selection bounds differ, whichever one is larger.
     */
    public boolean hasSelection() {
        if (getSelectionStart() == getSelectionEnd()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty selection maps to 0, so callers treat "no selection" as the whole text. A backward
     * selection can give a start larger than the end, which is why callers swap them.
     */
    public int getStartIndex() {
        if (getSelectionStart() == getSelectionEnd()) {
            return 0;
        } else {
            return getSelectionStart();
        }
    }

    /**
     * Pairs with getStartIndex: length() when nothing is selected, otherwise the raw selection
     * end.
     */
    public int getEndIndex() {
        if (getSelectionStart() == getSelectionEnd()) {
            return length();
        } else {
            return getSelectionEnd();
        }
    }

    /**
     * 处理文本选择区域内的style
     *
     * @param start 文本选择区域的起始索引
     * @param end   文本选择区域的终止索引
     */
    public final void updateStyleStates(int start, int end) { // 根据选择区域更新状态
        // Each state is sampled from the character before start, or from the first character when
        // start is 0 and a selection exists; these values become the styles onTextChanged gives to
        // the next typed text.
        boldActive = styleAt(Typeface.BOLD, start, end);
        italicActive = styleAt(Typeface.ITALIC, start, end);
        underlineActive = underlineAt(start, end);
        strikethroughActive = strikethroughAt(start, end);
        foreColor = foreColorAt(start, end);
        bgColor = bgColorAt(start, end);
        textSize = textSizeAt(start, end);

        // The listener receives every sampled state except textSize.
        if (styleStatesListener != null) {
            styleStatesListener.onStyleStatesChanged(boldActive, italicActive, underlineActive, strikethroughActive, foreColor, bgColor);
        }
    }
    public final void readAttributes(AttributeSet attrs) {
        // Stores historyEnable and historySize, defaulting to true and 100, and recycles the
        // TypedArray before checking them.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KnifeEditText);
        typedArray.getColor(R.styleable.KnifeEditText_bulletColor, 0);
        typedArray.getDimensionPixelSize(R.styleable.KnifeEditText_bulletRadius, 0);
        typedArray.getDimensionPixelSize(R.styleable.KnifeEditText_bulletGapWidth, 0);

        historyEnable = typedArray.getBoolean(R.styleable.KnifeEditText_historyEnable, true);
        historySize = typedArray.getInt(R.styleable.KnifeEditText_historySize, 100);

        typedArray.getColor(R.styleable.KnifeEditText_linkColor, 0);
        typedArray.getBoolean(R.styleable.KnifeEditText_linkUnderline, true);

        typedArray.getColor(R.styleable.KnifeEditText_quoteColor, 0);
        typedArray.getDimensionPixelSize(R.styleable.KnifeEditText_quoteStripeWidth, 0);
        typedArray.getDimensionPixelSize(R.styleable.KnifeEditText_quoteCapWidth, 0);

        typedArray.recycle();
        // The check runs after recycle, so the array is already released whether or not this
        // throws.
        if (historyEnable && historySize <= 0) {
            throw new IllegalArgumentException("historySize must > 0");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the watcher is not left registered
        // after the view is detached.
        addTextChangedListener(this); //添加文本监听器
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Negative selection positions are clamped to 0 and the bounds put in order, so
        // updateStyleStates always gets start <= end.
        if (selStart < 0) {
            selStart = 0;
        }
        if (selEnd < 0) {
            selEnd = 0;
        }
        int start = selStart;
        int end = selEnd;
        if (selEnd < selStart) {
            start = selEnd;
            end = selStart;
        }
        updateStyleStates(start, end);
    }
    /**
     * Each entry is a new SpannableStringBuilder copied from the argument, so later edits to the
     * field do not alter entries already stored. Example: with historySize 100, the 101st push
     * removes the entry at index 0.
     */
    public final void pushHistory(SpannableStringBuilder ssb) {
        if (!historyEnable) {
            return;
        }
        history.add(new SpannableStringBuilder(ssb));
        if (history.size() > historySize) {
            history.remove(0);
        }
    }
    /**
     * true when at least one snapshot is stored.
     */
    public boolean hasHistory() {
        return history.size() != 0;
    }
    /**
     * Empties the list but leaves historyEnable and historySize unchanged.
     */
    public void clearHistory() {
        if (history != null) {
            history.clear();
        }
    }
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Fires for every key event, both down and up, before normal dispatch continues.
        if (cancelDialogListener != null) {
            cancelDialogListener.onCancelDialog();
        }

        return super.dispatchKeyEventPreIme(event);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (historyEnable && !suppressHistory) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        }
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While textEdited is false, as after setEDText or clearText, the change is not styled and
        // the cursor is sent to the end.
        if (!textEdited) {
            setSelection(s.length());
            return;
        }
        if (getText() == null) {
            return;
        }
        int selStart = start;
        // The inserted text spans start to start+count; a pure deletion has count 0, gives an
        // empty range and returns below.
        int selEnd = start + count;

        // Only changes that replace or delete existing characters push a snapshot here; pure
        // insertions do not.
        if (before != 0) { // before不为零视为替换
            pushHistory((SpannableStringBuilder) getText());
        }
        if (selStart < 0) {
            selStart = 0;
        }
        if (selEnd < 0) {
            selEnd = 0;
        }

        if (selStart == selEnd) {
            return;
        }

        // The inserted characters first lose bold and italic and get the current size, then regain
        // bold and italic from the active flags with exclusive spans. When both flags are on, two
        // separate spans are added rather than one BOLD_ITALIC, which is what styleAt finds. When
        // history is enabled, setBold, setItalic, setUnderline, setStrikethrough,
        // setForeColorRange and applyBgColorRange each push their own snapshot, so one insertion
        // adds five to eight entries.
        if (count > 0) {
            setBold(false, selStart, selEnd);
            setItalic(false, selStart, selEnd);
            // textSize comes from textSizeAt; setTextSizeSpan stores it as a dip-based
            // AbsoluteSizeSpan.
            setTextSizeSpan((int) textSize, selStart, selEnd, false);
            if (boldActive && italicActive) {
                getText().setSpan(new StyleSpan(Typeface.ITALIC), selStart, selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                getText().setSpan(new StyleSpan(Typeface.BOLD), selStart, selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (italicActive) {
                getText().setSpan(new StyleSpan(Typeface.ITALIC), selStart, selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (boldActive) {
                getText().setSpan(new StyleSpan(Typeface.BOLD), selStart, selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Underline is cleared first so that inserting inside an underlined run does not keep
            // it when underline is off; it is re-added only when underlineActive is set.
            setUnderline(false, selStart, selEnd, false);
            if (underlineActive) {
                setUnderline(true, selStart, selEnd, false);
            }

            setStrikethrough(false, selStart, selEnd, false);
            if (strikethroughActive) {
                setStrikethrough(true, selStart, selEnd, false);
            }

            // Both colors are split out of the inserted range first, so the new foreground span
            // and an optional background span are the only color spans over the inserted
            // characters.
            splitForegroundSpans(getText(), selStart, selEnd, false);
            splitBackgroundSpans(getText(), selStart, selEnd, false);
            setForeColorRange(foreColor, selStart, selEnd, false);
            if (bgColor != 0) {
                applyBgColorRange(bgColor, selStart, selEnd, false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, so whatever cleared textEdited affects only a single change.
        textEdited = true;
    }

    /**
     * The snapshot is taken before any check. When the session, style and container are present
     * but the shape is null, the method returns after that snapshot and leaves the text and cursor
     * untouched.
     */
    public void applyDefaultStyle() {
        pushHistory((SpannableStringBuilder) getText());
        if ( (EditorSession.getInstance() != null) && (defaultStyle != null) &&  (defaultStyle.getContainer() != null)) {
            Shape _Shape = defaultStyle.getContainer().getShape();
            if (_Shape == null) return;
            Document _Document = _Shape.getDocument();
            _Document.getStyleManager().resolveStyle(EditorSession.getInstance().getRenderContext(), defaultStyle.getStyle(), _Shape.getStyleIndex(), _Shape.getStyleFlags(), _Shape.getThemeStyle(_Document.getStyleManager().getThemeIndex()), true);
            // The block rebuilds the text from its plain string, so every span the user added is
            // dropped and replaced by the block's own styling.
            setText(defaultStyle.getTextBlock().buildSpannable(getEditableText().toString(), TextHead.SIZE_MULTI));
        } else {
            // Fallback used when there is no session, default style or container: plain text with
            // a fixed color and a size of SIZE_MULTI plus 14.
            setText(getEditableText().toString());
            setTextColor(Color.parseColor("#303030"));
            setTextSize(TextHead.SIZE_MULTI + 14);
        }
        // Not reached on the early return for a missing shape.
        setSelection(getEditableText().length());
    }
    /**
     * Uses the same sampling rule as foreColorAt. When several background spans cover the sampled
     * character, the first one getSpans returns wins; with none, defaultBgColor is returned.
     */
    public int bgColorAt(int cursor, int end) {
        if ((cursor - 1 < 0) && (cursor == end)) {
            return defaultBgColor;
        }
        if (cursor == 0) { // 光标位于0位置，取第一个字符的属性
            cursor = 1;
        }
        BackgroundColorSpan[] backgroundColorSpans = getEditableText().getSpans(cursor - 1, cursor, BackgroundColorSpan.class);
        if (backgroundColorSpans.length > 0) {
            return backgroundColorSpans[0].getBackgroundColor();
        }
        return defaultBgColor;
    }
    /**
     * Returns the foreground color at the current cursor.
     *
     * @param cursor current cursor position
     * @param end    end of the selection
     * @return the foreground color at the cursor, or the default one
     */
    public int foreColorAt(int cursor, int end) {
        if ((cursor - 1 < 0) && (cursor == end)) {
            return defaultForeColor;
        }
        if (cursor == 0) { // 光标位于0位置，取第一个字符的属性

            cursor = 1;
        }
        ForegroundColorSpan[] foregroundColorSpans = getEditableText().getSpans(cursor - 1, cursor, ForegroundColorSpan.class);
        if (foregroundColorSpans.length > 0) {
            return foregroundColorSpans[0].getForegroundColor();
        }
        return defaultForeColor;
    }

    //处理bg
    public void setBgColor(int color) {
        if (hasSelection()) {
            int start =getStartIndex();
            int end = getEndIndex();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            splitBackgroundSpans(getEditableText(), start, end, false);
            if (color != 0) {
                applyBgColorRange(color, start, end, false);
            }
        }
        bgColor = color;
    }
    /**
     * Whole text when nothing is selected; the new span and the split pieces are inclusive, so
     * text typed at the edges picks them up.
     */
    public void applyBgColor(int bgColor) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());
        splitBackgroundSpans(getEditableText(), start, end, true);
        getEditableText().setSpan(new BackgroundColorSpan(bgColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
    /**
     * Pushes its own history snapshot, so callers such as setBgColor and onTextChanged add an
     * entry through it.
     */
    public void applyBgColorRange(int bgColor, int start, int end, boolean inclusive) {
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());
        splitBackgroundSpans(getEditableText(), start, end, inclusive);
        getEditableText().setSpan(new BackgroundColorSpan(bgColor), start, end,
                                                    inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Removes spans that handle color changes in the specified range.
     * Chops and re-applies the spans if needed.
     * 拆分范围内的ForegroundSpan，范围外的部分保持原颜色
     * @param editable what we want to apply the color change to
     * @param start    range start
     * @param end      range end
     * @param inclusive 拆分后的Span是否包含边界
     */
    public void splitForegroundSpans(Editable editable, int start, int end, boolean inclusive) {
        ForegroundColorSpan spans[] = editable.getSpans(start, end, ForegroundColorSpan.class);
        int arr[][] = new int[spans.length][3];
        for (int i = 0; i < spans.length; i++) {
            arr[i][0] = editable.getSpanStart(spans[i]);
            arr[i][1] = editable.getSpanEnd(spans[i]);
            arr[i][2] = spans[i].getForegroundColor();
            editable.removeSpan(spans[i]);
        }

        for (int i = 0; i < arr.length; i++) {
            if (start > arr[i][0]) {
                editable.setSpan(new ForegroundColorSpan(arr[i][2]), arr[i][0], start,
                                                    inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < arr[i][1]) {
                editable.setSpan(new ForegroundColorSpan(arr[i][2]), end, arr[i][1],
                                                    inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    /**
     * Same splitting as splitForegroundSpans, but restored pieces always use
     * SPAN_INCLUSIVE_INCLUSIVE whatever inclusive is.
     */
    public void splitBackgroundSpans(Editable editable, int start, int end, boolean inclusive) {
        BackgroundColorSpan spans[] = editable.getSpans(start, end, BackgroundColorSpan.class);
        int arr[][] = new int[spans.length][3];
        for (int i = 0; i < spans.length; i++) {
            arr[i][0] = editable.getSpanStart(spans[i]);
            arr[i][1] = editable.getSpanEnd(spans[i]);
            arr[i][2] = spans[i].getBackgroundColor();
            editable.removeSpan(spans[i]);
        }

        for (int i = 0; i < arr.length; i++) {
            if (start > arr[i][0]) {
                editable.setSpan(new BackgroundColorSpan(arr[i][2]), arr[i][0], start,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (end < arr[i][1]) {
                editable.setSpan(new BackgroundColorSpan(arr[i][2]), end, arr[i][1],
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }
    public void clearText() {
        // textEdited is cleared first so the change from editable.clear() is not styled. Splitting
        // over 0..length leaves no outer piece, so the split calls remove every color and size
        // span.
        textEdited = false;
        Editable editable = getEditableText();
        removeStyleSpans(Typeface.BOLD, 0, editable.length());
        removeStyleSpans(Typeface.ITALIC, 0, editable.length());
        removeStyleSpans(Typeface.BOLD_ITALIC, 0, editable.length());
        removeUnderlineSpans(0, editable.length());
        removeStrikethroughSpans(0, editable.length());
        splitAbsoluteSizeSpans(editable, 0, editable.length(), false);
        splitBackgroundSpans(editable, 0, editable.length(), false);
        splitForegroundSpans(editable, 0, editable.length(), false);
        editable.clear();
    }
    /**
     * Unlike removeStyle, whole spans are removed even when they extend past the range, and
     * nothing is re-added. No history is pushed.
     */
    public void removeStyleSpans(int style, int start, int end) {
        if (!(style == Typeface.NORMAL || style == Typeface.BOLD
                || style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC)) {
            return;
        }
        if (start >= end) {
            return;
        }
        StyleSpan spans[] = getEditableText().getSpans(start, end, StyleSpan.class);
        for (StyleSpan span : spans) {
            if (span.getStyle() == style) {
                getEditableText().removeSpan(span);
            }
        }
    }

    /**
     * Removes every overlapping underline span whole, with no splitting and no history.
     */
    public void removeUnderlineSpans(int start, int end) {
        if (start >= end) {
            return;
        }
        UnderlineSpan spans[] = getEditableText().getSpans(start, end, UnderlineSpan.class);
        for (UnderlineSpan span : spans) {
            getEditableText().removeSpan(span);
        }
    }

    /**
     * Strikethrough counterpart of removeUnderlineSpans: removes whole spans, with no splitting
     * and no history.
     */
    public void removeStrikethroughSpans(int start, int end) {
        if (start >= end) {
            return;
        }
        StrikethroughSpan spans[] = getEditableText().getSpans(start, end, StrikethroughSpan.class);
        for (StrikethroughSpan span : spans) {
            getEditableText().removeSpan(span);
        }
    }
    /**
     * Splits size spans the same way splitForegroundSpans splits colors, keeping each span's raw
     * size value. The dip flag is not carried over, so re-created pieces are measured in pixels.
     */
    public void splitAbsoluteSizeSpans(Editable editable, int start, int end, boolean inclusive) {
        AbsoluteSizeSpan spans[] = editable.getSpans(start, end, AbsoluteSizeSpan.class);
        int arr[][] = new int[spans.length][3];
        for (int i = 0; i < spans.length; i++) {
            arr[i][0] = editable.getSpanStart(spans[i]);
            arr[i][1] = editable.getSpanEnd(spans[i]);
            arr[i][2] = spans[i].getSize();
            editable.removeSpan(spans[i]);
        }

        for (int i = 0; i < arr.length; i++) {
            if (start > arr[i][0]) {
                editable.setSpan(new AbsoluteSizeSpan(arr[i][2]), arr[i][0], start,
                                                    inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end < arr[i][1]) {
                editable.setSpan(new AbsoluteSizeSpan(arr[i][2]), end, arr[i][1],
                                                    inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    //处理ForeColor颜色
    public void setForeColor(int color) {
        if (hasSelection()) {
            int start = getStartIndex();
            int end = getEndIndex();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            splitForegroundSpans(getEditableText(), start, end, false);
            setForeColorRange(color, start, end, false);
        }
        foreColor = color;
    }

    /**
     * Applies the foreground color to the selection, or to the whole text when nothing is selected.
     *
     * @param color new color
     */
    public void applyForeColor(int color) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());
        splitForegroundSpans(getEditableText(), start, end, true);
        getEditableText().setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
    /**
     * An inclusive span here is SPAN_EXCLUSIVE_INCLUSIVE: text typed at the end takes this color,
     * and text typed at the start does not.
     */
    public void setForeColorRange(int color, int start, int end, boolean inclusive) {
        if (start == end) {
            return;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        pushHistory((SpannableStringBuilder) getText());
        splitForegroundSpans(getEditableText(), start, end, inclusive);
        getEditableText().setSpan(new ForegroundColorSpan(color), start, end,
                                                    inclusive ? Spanned.SPAN_EXCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int sizeInPixels(AbsoluteSizeSpan span, float density) {
        // Converts dip spans to pixels; for example, a 12 dip span at density 2.0 gives 24.
        return span.getDip() ? (int) (span.getSize() * density) : span.getSize();
    }

    //处理Size
    public void setTextSizeSpan(int size, int start, int end, boolean inclusive) {
        if (start >= end) {
            return;
        }
        int flag = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        if (!inclusive) {
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
        getEditableText().setSpan(new AbsoluteSizeSpan(size, true), start, end, flag);
    }
    /**
     * The base size is the default font size times the density, or, when size spans overlap the
     * range, the smallest of their pixel sizes. The range is then set to that value plus one as a
     * pixel span. Example: overlapping spans of 24px and 30px give 24, so 25px is applied and
     * returned. An empty range returns 0, and no history is pushed.
     */
    public int increaseSize(int start, int end, boolean inclusive) {
        if (start >= end) {
            return 0;
        }
        float scaledDensity = getContext().getResources().getDisplayMetrics().density;
        TextHead head = defaultStyle;
        int size = (int)((head != null ? head.getStyle() : textBlock.getStyle()).getProperty().getFontSize() * scaledDensity);
        AbsoluteSizeSpan spans[] = getEditableText().getSpans(start, end, AbsoluteSizeSpan.class);
        if (spans.length > 0) {
            size = sizeInPixels(spans[0], scaledDensity);
        }
        for (AbsoluteSizeSpan span : spans) {
            if (size > sizeInPixels(span, scaledDensity)) {
                size = sizeInPixels(span, scaledDensity);
            }
        }
        splitAbsoluteSizeSpans(getEditableText(), start, end, inclusive);
        size++;
        getEditableText().setSpan(new AbsoluteSizeSpan(size), start, end,
                                                        (inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
        return size;
    }
    /**
     * Same base as increaseSize, reduced by one with a floor of 1. Example: a base of 1 stays at
     * 1.
     */
    public int decreaseSize(int start, int end, boolean inclusive) {
        if (start >= end) {
            return 0;
        }
        float scaledDensity = getContext().getResources().getDisplayMetrics().density;
        TextHead head = defaultStyle;
        int size = (int)((head != null ? head.getStyle() : textBlock.getStyle()).getProperty().getFontSize() * scaledDensity);
        AbsoluteSizeSpan spans[] = getEditableText().getSpans(start, end, AbsoluteSizeSpan.class);
        if (spans.length > 0) {
            size = sizeInPixels(spans[0], scaledDensity);
        }
        for (AbsoluteSizeSpan span : spans) {
            if (size > sizeInPixels(span, scaledDensity)) {
                size = sizeInPixels(span, scaledDensity);
            }
        }
        splitAbsoluteSizeSpans(getEditableText(), start, end, inclusive);
        size = Math.max(size - 1, 1);
        getEditableText().setSpan(new AbsoluteSizeSpan(size), start, end,
                                                    inclusive ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return size;
    }

    /**
     * Works on the whole text when nothing is selected and always uses inclusive spans; an empty
     * field returns 0.
     */
    public int changeSize(boolean increase) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        if (increase) {
            return increaseSize(start, end, true);
        } else {
            return decreaseSize(start, end, true);
        }
    }

    /**
     * Returns the text size at the current cursor.
     *
     * @param cursor current cursor position
     * @param end    end of the selection
     * @return the text size at the cursor, or the default one
     */
    public float textSizeAt(int cursor, int end) {
        if ((cursor - 1 < 0) && (cursor == end)) {
            return defaultTextSize;
        }
        if (cursor == 0) { // 光标位于0位置，取第一个字符的属性
            cursor = 1;
        }
        AbsoluteSizeSpan[] foregroundColorSpans = getEditableText().getSpans(cursor - 1, cursor, AbsoluteSizeSpan.class);
        if (foregroundColorSpans.length > 0) {
            return foregroundColorSpans[0].getSize();
        }
        return defaultTextSize;
    }

    public void setStyleStatesListener(StyleStateListener styleStatesListener) {
        this.styleStatesListener = styleStatesListener;
    }
    /**
     * Checked together with historyEnable in beforeTextChanged.
     */
    public boolean suppressHistory = false;
    public int getObjId() {
        return objId;
    }
    /**
     * Set by updateStyleStates or by the set*States methods, and read by onTextChanged when
     * styling newly typed text.
     */
    public boolean boldActive;
    public boolean italicActive;
    public boolean underlineActive;
    public boolean strikethroughActive;

    public StyleStateListener styleStatesListener;
    /**
     * Current typing values applied to inserted text; updated by updateStyleStates, setEDText,
     * setForeColor and setBgColor.
     */
    public int foreColor;
    public int bgColor;
    public float textSize;
    /**
     * Values returned by the *At samplers when there is no character to sample or no matching
     * span.
     */
    public int defaultForeColor;
    public int defaultBgColor;
    public float defaultTextSize;

    public void setObjId(int objId) {
        this.objId = objId;
    }
    public int objId;

    /**
     * increaseSize and decreaseSize read this block's style when defaultStyle is null.
     */
    public void setTextBlock(TextBlock textBlock) {
        this.textBlock = textBlock;
    }

    /**
     * To check if the selection is fully styled.
     * @param type 1:加粗 2:斜体 3:下划线 4:删除线
     * @return true if the whole selection has the style, false otherwise
     */
    public boolean isSelectionStyled(int type) {
        int start = getStartIndex();
        int end = getEndIndex();
        if (start == end) {
            return false;
        }
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        if (type == 1) {
            return isStyleRange(Typeface.BOLD, start, end);
        }
        if (type == 2) {
            return isStyleRange(Typeface.ITALIC, start, end);
        }
        if (type == 3) {
            return isUnderlineRange(start, end);
        }
        if (type == 4) {
            return isStrikethroughRange(start, end);
        }
        return false;
    }

    /**
     * Checks whether the character before the cursor has Strikethrough.
     *
     * @param cursor current cursor position
     * @param end    end of the selection
     * @return true if a StrikethroughSpan is present at the cursor position, false otherwise
     */
    public boolean strikethroughAt(int cursor, int end) {
        if ((cursor - 1 < 0) && (cursor == end)) {
            return false;
        }
        if (cursor == 0) { // 光标位于0位置，取第一个字符的属性
            cursor = 1;
        }
        StrikethroughSpan[] strikethroughSpans = getEditableText().getSpans(cursor - 1, cursor, StrikethroughSpan.class);
        return strikethroughSpans.length > 0;
    }

    /**
     * Receives every sampled state from updateStyleStates except the text size.
     */
    public interface StyleStateListener {
        void onStyleStatesChanged(boolean bold, boolean italic, boolean underline, boolean strikethrough, int foreColor, int bgColor);
    }
    /**
     * With a selection, bold is cleared through setBold, which pushes history, and is then
     * re-added as an exclusive span set directly. boldActive is updated in any case, so the next
     * typed text follows it.
     */
    public void setBoldStates(boolean boldStates) {
        if (hasSelection()) {
            int start = getStartIndex();
            int end = getEndIndex();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            setBold(false, start, end);
            if (boldStates) {
                getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        this.boldActive = boldStates;
    }
    /**
     * Italic counterpart of setBoldStates; italicActive is updated even when nothing is selected.
     */
    public void setItalicStates(boolean italicStates) {
        if (hasSelection()) {
            int start = getStartIndex();
            int end = getEndIndex();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            setItalic(false, start, end);
            if (italicStates) {
                getEditableText().setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        this.italicActive = italicStates;
    }
    /**
     * Clears and re-adds exclusive underline through setUnderline, so each call can push two
     * history entries.
     */
    public void setUnderlineStates(boolean underlineStates) {
        if (hasSelection()) {
            int start = getStartIndex();
            int end = getEndIndex();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            setUnderline(false, start, end, false);
            if (underlineStates) {
                setUnderline(true, start, end, false);
            }
        }
        this.underlineActive = underlineStates;
    }

    /**
     * Strikethrough counterpart of setUnderlineStates, also with exclusive spans and up to two
     * history pushes.
     */
    public void setStrikethroughStates(boolean strikethroughStates) {
        if (hasSelection()) {
            int start =getStartIndex();
            int end = getEndIndex();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }
            setStrikethrough(false, start, end, false);
            if (strikethroughStates) {
                setStrikethrough(true, start, end, false);
            }
        }
        this.strikethroughActive = strikethroughStates;
    }
}
