/*
 * Edits a diagram shape's text in place. A text view is laid over the shape's text at the page
 * view's zoom and scroll, filled with the shape's styled text, and written back into the shape
 * when editing ends. While the view is editing, a text watcher and a selection listener keep
 * spanState (the character style that typed text should get) up to date and post it on the
 * LiveDataBus. The toggle and colour methods either change the spans in the selection or, with a
 * bare caret, change only that pending style. editShape leads to bindShape and then showEditor;
 * finishEditing, clearEditor and editShape build a commit that captures the text, shape id and
 * page, runs commitText on an io thread and resumes on the main thread, and a cached commit kept
 * in pendingCommit makes an edit opened before it is written wait for it.
 */
package app.mindmap.textedit;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;

import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.view.edview2.editview.EDShapeEditView;

import app.view.ViewUtils;
import app.icons.LayoutState;
import app.editor.control.StyleFollow;
import doc.editor.page.PageView;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.render.cache.PictureCacheRenderer;
import app.edit.command.ActionManager;
import app.edit.command.ChildSelectCommand;
import app.sector.geom.ScreenScale;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.util.AppLogger;
import app.util.TextUtil;
import app.shared.livedata.ArcHelper;
import app.livedata.LiveDataBus;
import app.livedata.Preferences;

import java.util.Vector;

/**
 * The interface methods further down are the entry points, and the constructor's listeners and the
 * span helpers do the rest. Most handlers return at once while the shape field is null, as it is
 * outside an edit.
 */
public class ShapeTextEditor implements EDShapeEditController {

    /**
     * Log tag passed to AppLogger.
     */
    public static final String TAG;
    /**
     * Static, so one setting covers every editor. When on, three events arm the pending style: a
     * caret move to offset 0, a deletion down to empty text, and opening a shape with empty text.
     * When off, showEditor sets the view's plain text colour from the shape's default style
     * instead.
     */
    public static boolean spanTracking;
    public EDShapeEditView editView;
    /**
     * The shape being edited, null outside an edit. bindShape sets it; resetEditor, clearEditor
     * and finishEditing clear it.
     */
    public DiagramShape shape;
    /**
     * The scale the shown text was built at: the screen density at first, then the page zoom from
     * showEditor. commitText and reapplyFormatting pass it to the text model, and applyZoom
     * divides the live zoom by it.
     */
    public float baseScale;
    /**
     * The view's scale relative to baseScale. It is 1 right after showEditor because the text is
     * already built at the zoom.
     */
    public float currentScale;
    /**
     * Fill colour for the view when neither the shape nor its page gives one.
     */
    public Integer defaultColor;
    /**
     * Set to the shouldSave argument of finishEditing once that commit is written; bindShape
     * clears it.
     */
    public boolean finished;
    /**
     * Undo command built by showEditor from the shape and its visible children. commitText pushes
     * it only when the text or its style changed.
     */
    public ChildSelectCommand shapeGroup;
    /**
     * Supplies the zoom, the model-to-screen rect mapping and the save that runs after a commit.
     */
    public PageView callback;
    /**
     * Latched true by isSameAsShapeText. showEditor sets it back to false after reading it, and
     * setSameText sets it from outside.
     */
    public boolean sameText;
    /**
     * One-shot flag set through setEnterPressed: the next inserted line break clears it and ends
     * the edit.
     */
    public boolean enterPressed;
    /**
     * Set just before showEditor puts the shape's text in the view, so a caret move to offset 0
     * caused by that does not arm the pending style. The next text change that gets past the
     * watcher's early returns clears it.
     */
    public boolean suppressSpanUpdate;
    /**
     * When true, the next pure insertion takes spanState over its range.
     */
    public boolean spanStateDirty;
    /**
     * The pending style. Its fields map as enabled to bold, selected to italic, expanded to
     * underline, checked to strikethrough, s1 to text colour hex and s2 to background colour hex,
     * as readSpanState and applyStyleSpans use them.
     */
    public Preferences spanState;
    /**
     * Plain text the edit opened with; commitText compares the committed text with it.
     */
    public String originalText;
    /**
     * Set by span changes that leave the plain text as it was, so commitText still pushes the undo
     * command. Cleared when a commit ends.
     */
    public boolean dirty;
    /** The commit of the edit last ended, until it is written: an edit opened meanwhile waits for it. */
    public io.reactivex.rxjava3.core.Completable pendingCommit;

    static {
        TAG = "h";
        // Span tracking is on unless setSpanTracking turns it off.
        spanTracking = true;
    }

    /**
     * Configures the view once. Its listeners act only while the view reports editing and a shape
     * is bound.
     */
    public ShapeTextEditor(PageView pageView, EDShapeEditView textView) {
        baseScale = ScreenScale.getDensity();
        currentScale = 1f;
        finished = false;
        sameText = false;
        suppressSpanUpdate = false;
        spanStateDirty = false;
        spanState = new Preferences();
        originalText = "";
        enterPressed = false;
        callback = pageView;
        editView = textView;
        // Cleared here; showEditor paints the shape's fill colour as the background.
        textView.setBackground(null);
        // A zoom scales the view about its top left, which updatePosition places.
        textView.setPivotX(0f);
        textView.setPivotY(0f);
        // No padding and no font padding, so the text starts at the view's top left, the point
        // updatePosition places on the shape's text.
        textView.setPadding(0, 0, 0, 0);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setIncludeFontPadding(false);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        // Lines are spaced at 0.852 of the font's line height plus 1 pixel.
        textView.setLineSpacing(1f, 0.852f);
        // Shows the soft keyboard only when the visible view gains focus, as it does after the
        // focus request showEditor posts.
        textView.setOnFocusChangeListener((view, hasFocus) -> {
            if (view == textView && textView.getVisibility() == View.VISIBLE && hasFocus) {
                ViewUtils.showSoftInput(textView);
            }
        });
        // Recomputes the style at the caret or over the selection on every selection change.
        textView.setOnSelectionChangedListener((spannable, start, end) ->
                onSelectionChanged(textView, spannable, start, end)
        );
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The view's text is a Spannable, so spans can be added to it in place.
                Spannable spannable = (Spannable) s;
                AppLogger.logInfo(
                        TAG,
                        "onTextChanged text=" + spannable +
                                ";start：" + start +
                                ";before=" + before +
                                ";count=" + count
                );
                // Changes made while the view does not report editing, or with no shape bound,
                // leave the style and edit state alone.
                if (!textView.isEditing() || shape == null) {
                    return;
                }
                // Перевод строки завершает редактирование, если включён флаг Enter
                if (count == 1 || count == 2) {
                    // A count of 1 or 2 admits an inserted "\n" or "\r\n". The length check keeps
                    // subSequence inside the text.
                    int length = s.length();
                    int end = start + count;
                    if (length >= end && isEnterPressed()) {
                        try {
                            String newText = s.subSequence(start, end).toString();
                            if (("\n".equals(newText) || "\r\n".equals(newText)) && isEnterPressed()) {
                                enterPressed = false;
                                // false only reaches the finished flag; the text is still
                                // committed.
                                finishEditing(false);
                                return;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The text is now empty. If something was deleted (before > 0, and not a
                // same-length replacement), the pending style is armed, and it is reset to the
                // topic's default read below. Deleting all of "abc" gives before 3 and count 0, so
                // a following "x" takes the topic style.
                if (spannable.length() <= 0) {
                    if (spanTracking && before != count && before > 0) {
                        spanStateDirty = true;
                    }
                    TextModel textModel = PageManager.getCurrentPage().getEditor().getTopicStyle(shape.getIdValue(), false);
                    readSpanState(textModel);
                } else {
                    // A pending style is consumed by the first change that is not a same-length
                    // replacement. A pure insertion of count characters takes spanState over
                    // [start, start + count); any other change drops it unapplied. With "ab", the
                    // caret at 2 and bold pending, typing "c" gives start 2, before 0, count 1, so
                    // [2, 3) turns bold.
                    if (spanStateDirty) {
                        if (before == count) {
                            return;
                        }
                        spanStateDirty = false;
                        if (before == 0) {
                            if (count > 0) {
                                applyStyleSpans(spannable, spanState, start, count + start);
                            }
                        }
                    }
                }
                // Reached by each change that passes the returns above.
                suppressSpanUpdate = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Layout changes can move the caret on screen, so its position is posted again.
        textView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        );
        // Turns each tab in typed or pasted text into a space. The swap is one character for one,
        // so the spans the builder took over from source keep their offsets; text without a tab
        // passes through as is.
        textView.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source == null || !source.toString().contains("\t")) {
                            return source;
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(source);
                        for (int i = 0; i < builder.length(); i++) {
                            if (builder.charAt(i) == '\t') {
                                builder.replace(i, i + 1, " ");
                            }
                        }
                        return builder;
                    }
                }
        });
    }

    /**
     * Changes the static flag for every instance.
     */
    public static void setSpanTracking(boolean spanTracking) {
        ShapeTextEditor.spanTracking = spanTracking;
    }

    /**
     * Runs once the commit from finishEditing is written, after setEditState(false) was called.
     * completed becomes the finished flag, and pendingCommit is cleared so a later editShape binds
     * at once.
     */
    private void resetEditor(boolean completed) throws Exception {
        baseScale = ScreenScale.getDensity();
        currentScale = 1f;
        finished = completed;
        editView.setActiveShape(null);
        editView.setText("");
        editView.setVisibility(View.GONE);
        editView.clearFocus();
        editView.setScaleX(currentScale);
        editView.setScaleY(currentScale);
        spanStateDirty = false;
        shape = null;
        pendingCommit = null;
    }

    /**
     * Works out the style at the caret or over the selection, makes it the pending style and posts
     * it on the span-state channel.
     */
    private void onSelectionChanged(EDShapeEditView view, Spannable spannable, int start, int end) {
        if (!view.isEditing() || shape == null) {
            return;
        }
        Preferences oldSpanState;
        // A bare caret at offset 0 has no character before it. The topic's default style is
        // therefore read and posted, and it is armed for the next typed text unless showEditor is
        // setting its text.
        if (start == end) {
            if (start <= 0) {
                oldSpanState = new Preferences();
                TextModel textModel = PageManager.getCurrentPage().getEditor().getTopicStyle(shape.getIdValue(), false);
                readSpanState(textModel);
                oldSpanState.copyFrom(spanState);
                if (spanTracking && !suppressSpanUpdate) {
                    spanStateDirty = true;
                }
                LiveDataBus.getInstance()
                        .getChannel("bus_key_mindmap_span_state")
                        .post(oldSpanState);
                return;
            }
            // A bare caret at n > 0 reads the character before it: a caret at 3 reads [2, 3).
            start--;
        }
        String labelColor = "";
        String tagColor = "";
        boolean enabled = false;
        boolean selected = false;
        boolean expanded = false;
        boolean checked = false;
        // Zero-length spans met here are removed. Bold and italic are set if any style span
        // carries the bit, so one BOLD_ITALIC span sets both. For each colour the last span found
        // wins, and no colour span leaves "".
        CharacterStyle[] spans = spannable.getSpans(start, end, CharacterStyle.class);
        int length = spans.length;
        for (int j = 0; j < length; j++) {
            CharacterStyle span = spans[j];
            if (spannable.getSpanStart(span) == spannable.getSpanEnd(span)) {
                spannable.removeSpan(span);
            } else if (span instanceof StyleSpan) {
                int style = ((StyleSpan) span).getStyle();
                enabled = enabled || (style & Typeface.BOLD) > 0;
                selected = selected || (style & Typeface.ITALIC) > 0;
            } else if (span instanceof UnderlineSpan) {
                expanded = true;
            } else if (span instanceof StrikethroughSpan) {
                checked = true;
            } else if (span instanceof ForegroundColorSpan) {
                labelColor = ColorUtils.colorToHex(((ForegroundColorSpan) span).getForegroundColor());
            } else if (span instanceof BackgroundColorSpan) {
                tagColor = ColorUtils.colorToHex(((BackgroundColorSpan) span).getBackgroundColor());
            }
        }
        // Arguments in the order bold, italic, underline, strikethrough, text colour, background
        // colour, the same order readSpanState uses.
        oldSpanState = new Preferences(enabled, selected, expanded, checked, labelColor, tagColor);
        // With a selection the state is recorded but not armed.
        spanState.copyFrom(oldSpanState);
        LiveDataBus.getInstance()
                .getChannel("bus_key_mindmap_span_state")
                .post(oldSpanState);
    }

    /**
     * Posts the caret position after each layout change, whenever getCursorInfo gives one.
     */
    private void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ArcHelper cursorInfo = getCursorInfo();
        if (cursorInfo != null) {
            LiveDataBus.getInstance().getChannel("bus_key_mindmap_edit_cursor_state").post(cursorInfo);
        }
    }

    /**
     * The text, shape id and the shape's page are captured now, so commitText works on these
     * values and not on whatever the editor (or the editor's shown page, after a page switch)
     * holds when it runs. The id is -1 with no bound shape, and commitText then only resets the
     * counter. Empty text becomes "".
     */
    public final io.reactivex.rxjava3.core.Completable buildCommit() {
        Editable editable = editView.getText();
        SpannableString text = new SpannableString(
                editable != null && editable.length() != 0 ? editable : ""
        );
        Shape currentPage = shape;
        int shapeId = currentPage != null ? currentPage.getId() : -1;
        DiagramPage page = currentPage != null ? currentPage.getPage() : null;
        // fromAction runs nothing until subscribed and runs commitText again for each subscriber.
        // That is why finishEditing and clearEditor cache the result before more than one
        // subscriber uses it. commitText runs on an io thread, and subscribers resume on the main
        // thread.
        return io.reactivex.rxjava3.core.Completable.fromAction(() -> commitText(shapeId, text, page))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Replaces spanState with the model's default character format; a null model leaves spanState
     * unchanged. The colours stay as the model's colour strings.
     */
    public final void readSpanState(TextModel textModel) {
        if (textModel != null) {
            CharStyle style = textModel.getDefaultStyle().getCharFormat();
            spanState = new Preferences(
                    style.isBold(),
                    style.isItalic(),
                    style.isUnderline(),
                    style.isStrikeOut(),
                    style.getColor(),
                    style.getBkColor()
            );
        }
    }

    /**
     * Sets one background colour over [start, end). Each background span reaching into the range
     * is cut down to its parts outside the range, then the new span covers the range: red on [0,
     * 10) with blue applied to [3, 6) ends as red [0, 3), blue [3, 6), red [6, 10).
     * SPAN_EXCLUSIVE_INCLUSIVE lets text typed right after a span join it, and text typed right
     * before it stays out.
     */
    public final Spannable applyBackgroundSpan(Spannable spannable, int start, int end, int color) {
        for (BackgroundColorSpan span : spannable.getSpans(start, end, BackgroundColorSpan.class)) {
            int spanStartFound = spannable.getSpanStart(span);
            int spanEndFound = spannable.getSpanEnd(span);
            int bgColor = span.getBackgroundColor();
            if (spanStartFound < start && spanStartFound >= 0) {
                spannable.setSpan(new BackgroundColorSpan(bgColor), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEndFound > end && spanEndFound <= spannable.length()) {
                spannable.setSpan(new BackgroundColorSpan(bgColor), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.removeSpan(span);
        }
        spannable.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Sets the text colour over [start, end) with the same cut as applyBackgroundSpan. When a
     * model is given and its default style lacks flag 1024, a kept outside part whose colour is
     * exactly #303030 is recoloured to the model's default text colour.
     */
    public final Spannable applyForegroundSpan(Spannable spannable, TextModel textModel, int start, int end, int color) {
        ForegroundColorSpan[] spans = spannable.getSpans(start, end, ForegroundColorSpan.class);
        boolean preserveColor = textModel != null && textModel.getDefaultStyle().hasFlag(1024);
        for (ForegroundColorSpan span : spans) {
            int spanStartFound = spannable.getSpanStart(span);
            int spanEndFound = spannable.getSpanEnd(span);
            int fgColor = span.getForegroundColor();
            int darkColorHex = ColorUtils.parseColorString("#303030");
            if (textModel != null && !preserveColor && fgColor == darkColorHex) {
                double[] darkHsv = new double[3];
                ColorUtils.toYiq(fgColor, darkHsv);
                fgColor = ColorUtils.parseColorString(textModel.getDefaultStyle().getCharFormat().getColor());
            }
            if (spanStartFound < start && spanStartFound >= 0) {
                spannable.setSpan(new ForegroundColorSpan(fgColor), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEndFound > end && spanEndFound <= spannable.length()) {
                spannable.setSpan(new ForegroundColorSpan(fgColor), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.removeSpan(span);
        }
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Toggles strikethrough on [start, end), judged by the first character. If that character is
     * struck, strikethrough is removed inside the range and kept outside it; otherwise one span is
     * added over the range. Struck [0, 10) toggled on [3, 6) leaves [0, 3) and [6, 10).
     */
    public final Spannable applyStrikethrough(Spannable spannable, int start, int end) {
        boolean hasStrikethrough = spannable.getSpans(start, start + 1, StrikethroughSpan.class).length > 0;
        if (hasStrikethrough) {
            for (StrikethroughSpan strikethrough : spannable.getSpans(start, end, StrikethroughSpan.class)) {
                int spanStartFound = spannable.getSpanStart(strikethrough);
                int spanEndFound = spannable.getSpanEnd(strikethrough);
                if (spanStartFound < start && spanStartFound >= 0) {
                    spannable.setSpan(new StrikethroughSpan(), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEndFound > end && spanEndFound <= spannable.length()) {
                    spannable.setSpan(new StrikethroughSpan(), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                spannable.removeSpan(strikethrough);
            }
        } else {
            spannable.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * Sets the range to exactly the given state. Bold, italic, underline and strikethrough are
     * each put on or taken off. A colour is applied only when its string is not empty, so an empty
     * colour keeps the colours already there. Returns null for null or empty text. An exception
     * ends it with the changes made so far kept and dirty unset.
     */
    public final Spannable applyStyleSpans(Spannable spannable, Preferences state, int start, int end) {
        try {
            if (spannable == null || spannable.length() == 0) {
                return null;
            }
            applyStyleFlag(spannable, start, end, Typeface.BOLD, state.enabled);
            applyStyleFlag(spannable, start, end, Typeface.ITALIC, state.selected);
            applyCharacterSpan(spannable, UnderlineSpan.class, start, end, state.expanded);
            applyCharacterSpan(spannable, StrikethroughSpan.class, start, end, state.checked);
            if (!TextUtil.isEmpty(state.s1)) {
                applyForegroundSpan(spannable, shape.getTextHolder().getTextModel(), start, end, ColorUtils.parseColorString(state.s1));
            }
            if (!TextUtil.isEmpty(state.s2)) {
                applyBackgroundSpan(spannable, start, end, ColorUtils.parseColorString(state.s2));
            }
            dirty = true;
        } catch (Exception ignored) {
        }
        return spannable;
    }

    /**
     * Toggles one StyleSpan bit on [start, end), judged by whether a style span at the first
     * character carries it. Turning it off cuts each span with the bit into pieces carrying the
     * bit alone outside the range, then puts any other bits back over the span's whole extent.
     * BOLD_ITALIC on [0, 10) with bold toggled on [3, 6) becomes bold [0, 3), bold [6, 10) and
     * italic [0, 10).
     */
    public final Spannable applyStyleSpan(Spannable spannable, int start, int end, int styleFlag) {
        boolean applied = false;
        StyleSpan[] startSpans = spannable.getSpans(start, start + 1, StyleSpan.class);
        int length = startSpans.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            StyleSpan styleSpan = startSpans[i];
            if ((styleSpan.getStyle() & styleFlag) > 0) {
                applied = true;
                break;
            }
            i++;
        }
        StyleSpan[] allSpans = spannable.getSpans(start, end, StyleSpan.class);
        if (applied) {
            for (StyleSpan span : allSpans) {
                if ((span.getStyle() & styleFlag) > 0) {
                    int spanStartFound = spannable.getSpanStart(span);
                    int spanEndFound = spannable.getSpanEnd(span);
                    if (spanStartFound < start && spanStartFound >= 0) {
                        spannable.setSpan(new StyleSpan(styleFlag), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (spanEndFound > end && spanEndFound <= spannable.length()) {
                        spannable.setSpan(new StyleSpan(styleFlag), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    spannable.removeSpan(span);
                    if (span.getStyle() != styleFlag) {
                        spannable.setSpan(new StyleSpan(span.getStyle() & ~styleFlag), spanStartFound, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        } else {
            // Turning the bit on adds it to each overlapping span that lacks it, trimmed to the
            // range unless the span lies strictly inside. The tracked extent then decides whether
            // a bare span of the bit is still needed over the range. Italic on [0, 10) with bold
            // on [3, 6) gives italic [0, 3) and [6, 10) plus BOLD_ITALIC [3, 6); the extent [3, 6)
            // needs no extra span. With no style spans the extent stays MAX_VALUE and 0, so one
            // bold span covers the range.
            int earliestStart = Integer.MAX_VALUE;
            int latestEnd = 0;
            for (StyleSpan span : allSpans) {
                if ((span.getStyle() & styleFlag) == 0) {
                    int spanStartFound = spannable.getSpanStart(span);
                    int spanEndFound = spannable.getSpanEnd(span);
                    spannable.removeSpan(span);
                    boolean insideRange = spanStartFound > start && spanEndFound < end;
                    if (spanStartFound < start) {
                        spannable.setSpan(new StyleSpan(span.getStyle()), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (spanEndFound > end) {
                        spannable.setSpan(new StyleSpan(span.getStyle()), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (insideRange) {
                        earliestStart = Math.min(earliestStart, spanStartFound);
                        latestEnd = Math.max(latestEnd, spanEndFound);
                        spannable.setSpan(new StyleSpan(span.getStyle() | styleFlag), spanStartFound, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        spannable.setSpan(new StyleSpan(span.getStyle() | styleFlag), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        earliestStart = start;
                        latestEnd = end;
                    }
                }
            }
            if (latestEnd < earliestStart || earliestStart > start || latestEnd < end) {
                spannable.setSpan(new StyleSpan(styleFlag), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Same toggle as applyStrikethrough, for underline.
     */
    public final Spannable applyUnderline(Spannable spannable, int start, int end) {
        boolean hasUnderline = spannable.getSpans(start, start + 1, UnderlineSpan.class).length > 0;
        if (hasUnderline) {
            for (UnderlineSpan underline : spannable.getSpans(start, end, UnderlineSpan.class)) {
                int spanStartFound = spannable.getSpanStart(underline);
                int spanEndFound = spannable.getSpanEnd(underline);
                if (spanStartFound < start && spanStartFound >= 0) {
                    spannable.setSpan(new UnderlineSpan(), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEndFound > end && spanEndFound <= spannable.length()) {
                    spannable.setSpan(new UnderlineSpan(), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                spannable.removeSpan(underline);
            }
        } else {
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * formatType picks the attribute: 64 bold, 128 italic, 256 underline, 512 strikethrough, 1024
     * text colour, 2048 background colour. For 64 and 128, colorValue carries the Typeface bit
     * (toggleBold passes 1, which is Typeface.BOLD). A non-empty selection changes the spans; a
     * bare caret only toggles or sets the pending style. Any exception returns the view's text
     * unchanged.
     */
    public final Spannable applyFormat(TextModel textModel, int formatType, int colorValue) {
        Spannable editableSpannable = editView.getText();
        try {
            int selectionStart = editView.getSelectionStart();
            int selectionEnd = editView.getSelectionEnd();

            // Проверка на корректность значений
            int start = selectionStart;
            // Selection ends outside the text fall back to 0, so a view with no selection (-1, -1)
            // takes the pending-style branch below.
            if (start < 0 || start > editableSpannable.length()) {
                start = 0;
            }

            int end = selectionEnd;
            if (end < 0 || end > editableSpannable.length()) {
                end = 0;
            }

            if (start > editableSpannable.length()) {
                return editableSpannable;
            }

            Spannable result = null;
            // Пустое выделение: переключаем ожидаемый стиль, а не текст
            if (start == end) {
                // The new pending style is armed, and a clone is posted on the span-state channel;
                // the text itself is unchanged. Toggling bold at a caret in "hello" flips enabled,
                // so the next typed character is made bold by the text watcher.
                spanStateDirty = true;
                if (spanState == null) {
                    spanState = new Preferences();
                }
                if (formatType == 64) {
                    spanState.enabled = !spanState.enabled;
                } else if (formatType == 128) {
                    spanState.selected = !spanState.selected;
                } else if (formatType == 256) {
                    spanState.expanded = !spanState.expanded;
                } else if (formatType == 512) {
                    spanState.checked = !spanState.checked;
                } else if (formatType == 1024) {
                    spanState.s1 = ColorUtils.colorToHex(colorValue);
                } else if (formatType == 2048) {
                    spanState.s2 = ColorUtils.colorToHex(colorValue);
                }
                LiveDataBus.getInstance()
                        .getChannel("bus_key_mindmap_span_state")
                        .post(spanState.clone());
                return editableSpannable;
            }

            if (formatType == 64 || formatType == 128) {
                result = applyStyleSpan(editableSpannable, start, end, colorValue);
            } else if (formatType == 256) {
                result = applyUnderline(editableSpannable, start, end);
            } else if (formatType == 512) {
                result = applyStrikethrough(editableSpannable, start, end);
            } else if (formatType == 1024) {
                result = applyForegroundSpan(editableSpannable, textModel, start, end, colorValue);
            } else if (formatType == 2048) {
                result = applyBackgroundSpan(editableSpannable, start, end, colorValue);
            }

            if (result != null) {
                // Setting the same-length text back fires the watcher with before equal to count,
                // so no pending style is applied there. setText also moves the selection, hence
                // the restore below.
                editView.setText(result);
                // Восстанавливаем выделение с проверкой на корректность
                if (selectionStart > -1 && selectionStart <= result.length() &&
                        selectionEnd > -1 && selectionEnd <= result.length()) {
                    editView.setSelection(selectionStart, selectionEnd);
                }
            }
            // Set even when only spans changed, so the commit pushes the undo command.
            dirty = true;
            return result;
        } catch (Exception e) {
            return editableSpannable;
        }
    }

    /**
     * Puts one style bit on or off over [start, end); it is not a toggle. The bit is taken out of
     * every overlapping span: it is kept outside the range, and the span's other bits are kept
     * over its whole extent. A span of the bit alone is then added when enabled.
     */
    public final Spannable applyStyleFlag(Spannable spannable, int start, int end, int styleFlag, boolean enabled) {
        StyleSpan[] existingSpans = spannable.getSpans(start, end, StyleSpan.class);
        for (StyleSpan span : existingSpans) {
            if ((span.getStyle() & styleFlag) > 0) {
                int spanStartFound = spannable.getSpanStart(span);
                int spanEndFound = spannable.getSpanEnd(span);
                if (spanStartFound < start && spanStartFound >= 0) {
                    spannable.setSpan(new StyleSpan(styleFlag), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEndFound > end && spanEndFound <= spannable.length()) {
                    spannable.setSpan(new StyleSpan(styleFlag), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                spannable.removeSpan(span);
                if (span.getStyle() != styleFlag) {
                    spannable.setSpan(new StyleSpan(span.getStyle() & ~styleFlag), spanStartFound, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        if (enabled) {
            spannable.setSpan(new StyleSpan(styleFlag), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * The same on-or-off rule for span classes that take no parameters, built by reflection
     * through their no-argument constructor. An exception stops it with the spans changed so far
     * kept.
     */
    public final <T extends CharacterStyle> Spannable applyCharacterSpan(Spannable spannable, Class<T> spanClass, int start, int end, boolean enabled) {
        try {
            T[] existingSpans = spannable.getSpans(start, end, spanClass);
            for (T span : existingSpans) {
                int spanStartFound = spannable.getSpanStart(span);
                int spanEndFound = spannable.getSpanEnd(span);
                if (spanStartFound < start && spanStartFound >= 0) {
                    spannable.setSpan(spanClass.newInstance(), spanStartFound, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (spanEndFound > end && spanEndFound <= spannable.length()) {
                    spannable.setSpan(spanClass.newInstance(), end, spanEndFound, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                spannable.removeSpan(span);
            }
            if (enabled) {
                spannable.setSpan(spanClass.newInstance(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception ignored) {
        }
        return spannable;
    }

    /**
     * Writes the captured text into the shape with that id on the captured page, on an io thread.
     * The counter that showEditor set to the shape's id goes back to 0 first, even when no shape
     * was bound. The theme store and cache directory come from the page controller that is current
     * at run time. A shape no longer on the page is left untouched.
     */
    private void commitText(int shapeId, SpannableString text, DiagramPage diagram) throws Exception {
        LayoutState.counter.set(0);
        if (shapeId == -1) {
            return;
        }
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null) {
            return;
        }
        if (diagram != null) {
            DiagramShape shape4Id = diagram.getShapeById(shapeId);
            if (shape4Id != null) {
                // Counts as changed when the plain text differs from originalText or spans
                // changed. Only then is the undo command pushed, before the shape's text holder is
                // replaced.
                boolean textChanged = !originalText.equals(text.toString()) || dirty;
                if (textChanged) {
                    editView.notifyDeleteLinkTips();
                    diagram.getUndoManager().push(shapeGroup);
                }
                // The new renderer starts as a copy of the shape's current text holder. When
                // nothing changed, it also takes over the old paragraph format.
                TextRenderer textRenderer = new TextRenderer(
                        shape4Id.getTextHolder().getTextModel().getContext(),
                        shape4Id
                );
                textRenderer.copyFrom(shape4Id.getTextHolder());
                if (!textChanged) {
                    textRenderer.getTextStyle().getParagraphFormat().copyFrom(shape4Id.getTextHolder().getTextStyle().getParagraphFormat());
                }
                TextFormat textFormat = new TextFormat();
                // The theme's text format for the shape's kind, branch level and colour index;
                // shapes outside the branch tree (no edge form) keep the plain format.
                MindShape edge = shape4Id.asEdge();
                if (edge != null) {
                    diagram.getColorTheme().applyShapeStyle(
                            document.getThemeStore(),
                            textFormat,
                            edge.getShapeType(),
                            edge.getDepthLevel(),
                            edge.getLayoutIndex(diagram.getColorTheme().getRainbow()),
                            true
                    );
                }
                // The text is loaded at baseScale, the same factor showEditor passed to
                // toSpannableScaled when it built the view's spans.
                textRenderer.getTextModel().loadTextWithScale(
                        text,
                        document.getCacheDir(),
                        textFormat,
                        baseScale,
                        document,
                        null
                );
                textRenderer.updateLayout();
                AppLogger.logInfo(TAG, "text = " + text);
                // The new holder goes in, then onDetach lays the shape out again.
                shape4Id.setTextHolder(textRenderer);
                shape4Id.onDetach();
                // A shape with a parent shape only refreshes that parent. A topic (its branch was
                // laid out by onDetach) triggers a full relayout of the map.
                if (shape4Id.getParentLayer() != null) {
                    shape4Id.getParentLayer().onDetach();
                } else if (shape4Id.asListener() != null) {
                    MapLayoutHelper.relayoutMap(diagram);
                    diagram.refreshLayout();
                }
                document.setErrorMode(true);
                diagram.updateLayout();
                callback.setAnimationDuration(10L);
                // This runs on an io thread: the page view saves on the main thread.
                editView.post(callback::save);
                StyleFollow.setRemember(shape4Id);
                // The document is marked modified after every commit that finds the shape, changed
                // or not.
                diagram.getDocumentModel().setModified(true);
            }
        }
        // Cleared whatever the outcome, so the next edit starts without it.
        dirty = false;
    }

    /**
     * Places the view over the shape's text: its page bounds through the page view's zoom and
     * scroll as they are now.
     * Bounds (100,40), zoom 2 and scroll (50,10) give (150,70).
     */
    public final void updatePosition() {
        // Does nothing unless the view is editing with a bound shape.
        if (editView.isEditing() && shape != null) {
            RectF box = callback.mapRect(getShapeBounds());
            editView.setX(box.left);
            editView.setY(box.top);
        }
    }

    /**
     * Needs shape set, as bindShape does. Sizes the view to the shape's text at the current zoom:
     * text 120 by 30 at zoom 2 gives a view at least 240 by 60, and a 14 px font becomes 28 px.
     * baseScale takes the zoom and the view scale returns to 1, since the text is built already
     * scaled.
     */
    public final void showEditor() {
        if (shape == null) {
            return;
        }
        // LayoutState.counter holds the edited shape's id until commitText sets it back to 0.
        LayoutState.counter.set(shape.getId());
        PictureCacheRenderer.getInstance().clearCache();
        DiagramPage diagram = shape.getPage();
        BackgroundController document = diagram.getDocumentModel();
        float scale = callback.getZoom();
        float[] widthHeight = shape.getTextHolder().getSize();
        int width = (int) (widthHeight[0] * scale);
        int height = (int) (widthHeight[1] * scale);
        updatePosition();
        editView.setMinWidth(width);
        editView.setMinHeight(height);
        editView.setMaxWidth((int) (shape.getTextHolder().getEffectiveHeight() * scale));
        baseScale = scale;
        currentScale = 1.0F;
        editView.setScaleX(1.0F);
        editView.setScaleY(currentScale);
        editView.setVisibility(View.VISIBLE);
        editView.setActiveShape(shape);
        TextModel textModel = shape.getTextHolder().getTextModel();
        if (textModel != null) {
            float baseFontSize = textModel.getFontSize();
            editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize * scale);
            // The spans come scaled by the zoom. originalText keeps the plain text for the change
            // check in commitText.
            Spannable spannable = textModel.toSpannableScaled(document, scale, true);
            originalText = spannable.toString();
            // Empty shape text arms the topic's default style for the first typed text. With
            // tracking off, the view's text colour comes from the default style instead.
            if (spanTracking) {
                if (spannable.length() <= 0) {
                    spanStateDirty = true;
                    readSpanState(textModel);
                }
            } else {
                readSpanState(textModel);
                editView.setTextColor(ColorUtils.parseColorString(spanState.s1));
            }
            suppressSpanUpdate = true;
            editView.setText(spannable);
            // Text equal to the shape's text is selected whole, so typing replaces it; otherwise
            // the caret goes to the end.
            if (isSameAsShapeText(spannable)) {
                editView.setSelection(0, spannable.length());
            } else {
                editView.setSelection(spannable.length());
            }
        }
        sameText = false;
        // The view is painted in the shape's fill colour with full alpha.
        int fillColor = resolveFillColor(shape);
        editView.setBackgroundColor(fillColor);
        editView.setAlpha(1.0F);
        // Focus is requested on a later pass of the view's message queue, after the view has
        // become visible, so the focus listener shows the keyboard.
        editView.postDelayed(() -> requestEditFocus(), 1L);
        // The undo command covers the shape and its visible children. Each one's parent saves its
        // state in the command too (with the flags the command gives its shapes) before any edit.
        Vector<DiagramShape> shapes = new Vector<>();
        shapes.add(shape);
        for (int i = 0; i < shape.getChildCount(); i++) {
            DiagramShape child = shape.getChildren().get(i).asDiagramShape();
            if (child != null && child.isVisible()) {
                shapes.add(child);
            }
        }
        shapeGroup = new ChildSelectCommand(
                shapes,
                65520,
                ActionManager.getActionName(44)
        );
        // A parent shared by several listed shapes is added once per shape.
        for (DiagramShape s : shapes) {
            Shape current = s;
            if (current.getParentLayer() != null) {
                shapeGroup.addFlagEntry(current.getParentLayer(), 10262);
            }
        }
    }

    private void requestEditFocus() {
        editView.requestFocus();
    }

    /**
     * Picks the page's first fill colour when the shape's fill is none and the page has one;
     * otherwise it picks the shape's first fill colour. That colour is returned with alpha set to
     * 0xFF. Without a colour it falls back to defaultColor, then white. A shape with no fill on a
     * page filled with a half-transparent colour gets that colour fully opaque.
     */
    public final int resolveFillColor(DiagramShape shape) {
        if (shape != null) {
            EDColor color = shape.getFillStyle().isNone() && shape.getPage().getFillStyle().getFirstColor() != null
                    ? shape.getPage().getFillStyle().getFirstColor()
                    : shape.getFillStyle().getFirstColor();
            if (color != null) {
                color = color.clone();
                color.setAlpha(0xFF);
                return color.getArgb();
            }
            if (defaultColor != null) {
                return defaultColor;
            }
        }
        return Color.WHITE;
    }

    /**
     * Starts an edit on the shape. Per-edit flags are reset and the view enters editing before
     * showEditor, so the listeners react to the text showEditor sets. A null shape leaves the view
     * editing with nothing bound. Exceptions from showEditor are printed and dropped.
     */
    public final void bindShape(DiagramShape shape) {
        finished = false;
        editView.setEditState(true);
        dirty = false;
        spanStateDirty = false;
        this.shape = shape;
        enterPressed = false;
        if (shape != null) {
            try {
                showEditor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as bindShape; its throws clause lets it serve as an RxJava Action in editShape.
     */
    private void bindShapeAsync(DiagramShape shape) throws Exception {
        bindShape(shape);
    }

    /**
     * Latches sameText once the text equals the shape's concatenated text; a later mismatch does
     * not reset it. Needs a bound shape.
     */
    public final boolean isSameAsShapeText(Spannable candidate) {
        if (candidate == null) {
            return false;
        }
        String candidateText = candidate.toString();
        if (candidateText.equals(shape.getTextHolder().getTextModel().concatText())) {
            sameText = true;
        }
        return sameText;
    }

    @Override
    public boolean isEditorActive() {
        return editView.isEditing();
    }

    @Override
    public void setDefaultColor(int newColor) {
        defaultColor = newColor;
    }

    /**
     * Rebuilds the whole text at baseScale from the topic style that getTopicStyle returns with
     * true. It starts from the plain text only, so the spans in the view are replaced. The
     * selection is put back afterwards.
     */
    @Override
    public void reapplyFormatting() {
        if (shape == null) {
            return;
        }
        BackgroundController document = PageManager.getCurrentPage();
        if (document == null) {
            return;
        }
        TextModel textModel = document.getEditor().getTopicStyle(shape.getIdValue(), true);
        if (textModel == null) {
            return;
        }
        Editable editable = editView.getText();
        int selectionStart = editView.getSelectionStart();
        int selectionEnd = editView.getSelectionEnd();
        SpannableStringBuilder builder = textModel.buildStyledStringScaled(editable.toString(), baseScale);
        editView.setText(builder);
        editView.setSelection(selectionStart, selectionEnd);
        dirty = true;
    }

    /**
     * The offsets are not used; updatePosition reads the page view's current mapping.
     */
    @Override
    public void onViewportChanged(float x, float y) {
        updatePosition();
    }

    /**
     * 1 is Typeface.BOLD, the bit applyStyleSpan toggles; italic below passes 2, which is
     * Typeface.ITALIC.
     */
    @Override
    public void toggleBold() {
        applyFormat(null, 64, 1);
    }

    @Override
    public void toggleItalic() {
        applyFormat(null, 128, 2);
    }

    @Override
    public void toggleUnderline() {
        // Underline and strikethrough never read the value -1.
        applyFormat(null, 256, -1);
    }

    @Override
    public void toggleStrikethrough() {
        applyFormat(null, 512, -1);
    }

    /**
     * The shape's text model is passed so applyForegroundSpan can apply its #303030 rule to the
     * parts it keeps.
     */
    @Override
    public void setTextColor(int color) {
        if (shape == null || shape.getTextHolder() == null) {
            return;
        }
        applyFormat(shape.getTextHolder().getTextModel(), 1024, color);
    }

    @Override
    public void setBackgroundColor(int color) {
        applyFormat(null, 2048, color);
    }

    /**
     * Replaces the selection with the text: "hello" with [1, 3) selected and "XY" inserted gives
     * "hXYlo" with the caret at 3. Setting the editable back on the view resets the selection,
     * hence the setSelection call.
     */
    @Override
    public void insertText(CharSequence text) {
        Editable editable = editView.getText();
        if (!isEditorActive() || editable == null) {
            return;
        }
        int selectionStart = editView.getSelectionStart();
        int selectionEnd = editView.getSelectionEnd();
        // With no selection, the text is appended at the end of the current text. The caret ends
        // after the inserted text.
        if (selectionStart < 0) {
            selectionStart = editable.length();
            selectionEnd = selectionStart;
        }
        editable.replace(selectionStart, selectionEnd, text);
        editView.setText(editable);
        editView.setSelection(Math.max(selectionStart + text.length(), 0));
    }

    /**
     * Returns the caret's x and its line's bottom in the view's text layout, for a bare caret
     * only; a caret at the start of the second line gives x 0 and that line's bottom. Returns null
     * when the view is not editing, when there is a selection, or before layout.
     */
    @Override
    public ArcHelper getCursorInfo() {
        if (editView == null || !editView.isEditing()) {
            return null;
        }
        int selectionStart = editView.getSelectionStart();
        int selectionEnd = editView.getSelectionEnd();
        Layout layout = editView.getLayout();
        if (selectionEnd != selectionStart || layout == null) {
            return null;
        }
        Rect lineBounds = new Rect();
        int line = layout.getLineForOffset(selectionStart);
        layout.getLineBounds(line, lineBounds);
        float x = layout.getPrimaryHorizontal(selectionStart);
        return new ArcHelper(x, lineBounds.bottom);
    }

    /**
     * Returns the text's bounds on the page, in model units, without the zoom or scroll that
     * updatePosition applies: the text's top left as it is drawn (the text holder's position is
     * its centre in the shape's own frame).
     */
    @Override
    public RectF getShapeBounds() {
        // Null when no shape is bound.
        if (shape != null) {
            PointF scaledPoint = shape.getTextHolder().centerOrigin();
            scaledPoint = new PointF(scaledPoint.x, scaledPoint.y);
            float[] widthHeight = shape.getTextHolder().getSize();
            return new RectF(scaledPoint.x, scaledPoint.y,
                    scaledPoint.x + widthHeight[0], scaledPoint.y + widthHeight[1]);
        }
        return null;
    }

    /**
     * During an edit, the current text is committed first and the new shape is bound on the main
     * thread once that is written. This path sets no pendingCommit, and the view stays in editing
     * state until bindShape runs.
     */
    @Override
    public void editShape(DiagramShape shape) {
        if (this.shape != null && editView.isEditing()) {
            buildCommit().subscribe(() -> bindShapeAsync(shape));
        } else if (pendingCommit != null) {
            // The shape's text may be the one being committed: the editor opens on it once written.
            pendingCommit.subscribe(() -> bindShapeAsync(shape));
        } else {
            bindShape(shape);
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setEnterPressed(boolean enterPressed) {
        this.enterPressed = enterPressed;
    }

    public boolean isEnterPressed() {
        return enterPressed;
    }

    /**
     * Keeps the view in step with a zoom without rebuilding the text. Opened at zoom 2 (baseScale
     * 2) and zoomed to 3, the view scales by 1.5 about its top left and is placed again. A zero
     * baseScale is skipped so there is no division by it.
     */
    @Override
    public void applyZoom(float scaleFactor) {
        if (editView.isEditing() && baseScale != 0f) {
            currentScale = scaleFactor / baseScale;
            editView.setScaleX(currentScale);
            editView.setScaleY(currentScale);
            updatePosition();
        }
    }

    /**
     * With no edit bound it only clears state. Otherwise the view leaves editing state before the
     * commit is built, and the keyboard is hidden. The commit is cached into pendingCommit, so
     * resetEditor and any editShape waiting on it share one run of commitText.
     */
    @Override
    public void finishEditing(boolean shouldSave) {
        if (shape == null || !editView.isEditing()) {
            spanStateDirty = false;
            shape = null;
            editView.setEditState(false);
            return;
        }
        editView.setEditState(false);
        ViewUtils.hideSoftInput(editView);
        pendingCommit = buildCommit().cache();
        pendingCommit.subscribe(() -> resetEditor(shouldSave));
    }

    /**
     * Commits and drops the edit while keeping the view: it is made transparent and unscaled
     * rather than hidden, and showEditor sets its alpha back to 1. The shape is unbound at once,
     * since the commit works on the values captured when it was built.
     */
    @Override
    public void clearEditor() {
        if (shape != null && editView.isEditing()) {
            spanStateDirty = false;
            // The commit reads baseScale, so the density scale is restored once it is written; an
            // edit opened meanwhile waits for it.
            pendingCommit = buildCommit().cache();
            pendingCommit.subscribe(() -> {
                baseScale = ScreenScale.getDensity();
                pendingCommit = null;
            });
            currentScale = 1.0F;
            editView.setAlpha(0.0F);
            editView.setScaleX(currentScale);
            editView.setScaleY(currentScale);
        }
        shape = null;
        editView.setEditState(false);
    }

    /**
     * Lets callers reset or set the latch that isSameAsShapeText sets.
     */
    @Override
    public void setSameText(boolean sameText) {
        this.sameText = sameText;
    }

    @Override
    public void clearEditorFocus() {
        editView.clearFocus();
    }
}
