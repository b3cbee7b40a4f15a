/*
 * An EditText that keeps a bounded history of text snapshots and ties its content to a mind-map
 * text item or block. While attached to a window it watches its own text. beforeTextChanged copies
 * the text as it was before the edit, and afterTextChanged pushes that copy into history. When an
 * empty field gets its first typed text, afterTextChanged re-applies the block's format to that
 * text. setEDText loads a TextItem and clears recordEnabled, so the first change it causes is not
 * recorded. While applyingChange is true, both watcher callbacks return at once.
 */
package com.melnoro.edbean.ededit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnoro.mindmasterg.R;
import app.mindmap.layout.ColorUtils;
import lib.common.bean.model.Editor;
import lib.common.bean.model.LinkedShape;
import lib.common.bean.model.Document;
import lib.common.bean.model.text.TextBlock;
import lib.common.bean.model.text.TextItem;
import app.mindmap.layout.TextStyle;

import java.util.LinkedList;
import java.util.List;

public class KnifeEditText extends AppCompatEditText implements TextWatcher {

    public TextItem textItem;
    public TextBlock textBlock;
    public int objId;
    public OnCancelDialogListener cancelListener;

    public boolean historyEnable = true;
    public int historySize = 100;
    /**
     * Oldest snapshot first. afterTextChanged removes index 0 once the size reaches historySize,
     * before any add, so the list never grows past historySize.
     */
    public List<Editable> history = new LinkedList<>();
    /**
     * Cleared by setEDText. When afterTextChanged sees a change while this is false, it records
     * nothing and sets the flag back to true.
     */
    public boolean recordEnabled;
    public boolean applyingChange = false;
    /**
     * Copy of the text taken in beforeTextChanged. afterTextChanged compares against it and stores
     * it as the history entry.
     */
    public SpannableStringBuilder previousText;

    /*初始化*/
    public KnifeEditText(Context context) {
        super(context);
        initAttributes(null);
    }

    public KnifeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @Override
    public void afterTextChanged(Editable sb) {
        // Returning here also skips the empty-field format step below, not only the recording.
        if (!historyEnable || applyingChange) {
            return;
        }

        SpannableStringBuilder textCopy = new SpannableStringBuilder(sb);
        // The comparison uses plain strings, so a change that leaves the characters the same, such
        // as a span-only change, is not recorded.
        if (sb != null && sb.toString().equals(previousText.toString())) {
            return;
        }

        // Eviction runs before the add. With historySize 100 and 100 entries, entry 0 is removed
        // and the new snapshot becomes the 100th.
        if (history.size() >= historySize) {
            history.remove(0);
        }

        // The stored snapshot is the text from before the edit, so each entry is a state the field
        // can return to.
        if (recordEnabled) {
            addHistory(previousText);

            // first input into an empty field: re-apply the text block's format to the typed text
            if (TextUtils.isEmpty(previousText) && !TextUtils.isEmpty(sb) && sb != null) {
                // Without a TextItem the standalone textBlock is used. With one, the shape's
                // session format is applied to the item's style first and the item's own block is
                // used. If either the block or the shape is null, the handler ends without
                // reformatting.
                TextBlock block;
                if (textItem == null) {
                    block = textBlock;
                    if (block == null) return;
                } else {
                    LinkedShape currentShape = textItem.getPage().getShape();
                    if (currentShape == null) return;

                    Document mDocument = currentShape.getDocument();
                    mDocument.getSettings().applyFormat(Editor.getInstance().getFormat(), textItem.getStyle(), currentShape.getShapeId(), currentShape.getLayerId(),
                            currentShape.getFormatOf(mDocument.getSettings().getSessionId()), true);

                    block = textItem.getTextBlock();
                }
                // The typed string is rebuilt as styled text from the block. The caret is then
                // placed at the typed length, because setText resets the selection.
                setText(block.fromString(sb.toString(), TextItem.fontScale));
                setSelection(sb.length());
            }
        } else {
            // The first change after setEDText only re-arms recording, so loading text into the
            // field never adds an entry.
            recordEnabled = true;
        }
    }

    public final void addHistory(SpannableStringBuilder spannableStringBuilder) {
        history.add(spannableStringBuilder);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        if (!historyEnable || applyingChange) {
            return;
        }

        // The text is copied, so later edits to the live Editable do not alter the snapshot.
        previousText = new SpannableStringBuilder(s);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only historyEnable and historySize are stored from the styled attributes. If history is on
     * and historySize is 0 or less, it throws IllegalArgumentException, because the eviction step
     * needs a positive bound.
     */
    public final void initAttributes(AttributeSet attrs) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.KnifeEditText);

        ta.getColor(R.styleable.KnifeEditText_bulletColor, 0);
        ta.getDimensionPixelSize(R.styleable.KnifeEditText_bulletRadius, 0);
        ta.getDimensionPixelSize(R.styleable.KnifeEditText_bulletGapWidth, 0);

        historyEnable = ta.getBoolean(R.styleable.KnifeEditText_historyEnable, true);
        historySize = ta.getInt(R.styleable.KnifeEditText_historySize, 100);

        ta.getColor(R.styleable.KnifeEditText_linkColor, 0);
        ta.getBoolean(R.styleable.KnifeEditText_linkUnderline, true);

        ta.getColor(R.styleable.KnifeEditText_quoteColor, 0);
        ta.getDimensionPixelSize(R.styleable.KnifeEditText_quoteStripeWidth, 0);
        ta.getDimensionPixelSize(R.styleable.KnifeEditText_quoteCapWidth, 0);
        // Recycling returns the TypedArray to the system. It must come after the last read.
        ta.recycle();

        if (historyEnable && historySize <= 0) {
            throw new IllegalArgumentException("historySize must > 0");
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view listens to itself only while attached. onDetachedFromWindow removes the
        // listener, so reattaching does not register it twice.
        addTextChangedListener(this);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(this);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This runs before the input method sees the key, so releasing Back reaches the listener
        // even while the soft keyboard is open. The event still goes on to the default handling.
        if (cancelListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            cancelListener.onCancel();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * 获得选中文字的起始点
     *
     * @return 起始点
     */
    public int getStartIndex() {
        // With no selection, only a caret, the range covers the whole text. For example, a caret
        // at 5 in 12 characters gives 0 to 12, and a selection of 3 to 7 gives 3 to 7.
        if (getSelectionStart() == getSelectionEnd()) {
            return 0;
        } else {
            return getSelectionStart();
        }
    }

    /**
     * 获得选中文字的结束点
     *
     * @return 结束点
     */
    public int getEndIndex() {
        // This is the end of the same range as getStartIndex: length() when nothing is selected.
        if (getSelectionStart() == getSelectionEnd()) {
            return length();
        } else {
            return getSelectionEnd();
        }
    }

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public interface OnCancelDialogListener {
        void onCancel();
    }

    public void setOnCancelDialogImp(OnCancelDialogListener onCancelDialogListener) {
        this.cancelListener = onCancelDialogListener;
    }

    /**
     * Default items are only restyled, and recording is re-armed at once. Otherwise the block's
     * text is loaded. If that block is the page's current one, the field takes focus and selects
     * all; if not, the caret goes to the end.
     */
    public void setEDText(TextItem textItem) {

        recordEnabled = false;
        if (textItem.isDefault()) {
            setDefaultStyle(textItem);
            recordEnabled = true;
        } else {
            this.textItem = textItem;
            this.textBlock = textItem.getTextBlock();
            setText(this.textBlock.toText(TextItem.fontScale, true));
            if (textItem.getTextBlock().getId().equals(textItem.getPage().getCurrentId())) {
                requestFocus();
                selectAll();
            } else {
                setSelection(getEditableText().length());
            }
        }

    }

    /**
     * When the page has a shape, the shape's format for the current session is applied to the
     * item's style first. Color and size are then read from that style. The size is the style size
     * plus fontScale, cast to int; for example, 14.5 plus 1.0 gives 15.
     */
    public void setDefaultStyle(TextItem textItem) {
        this.textItem = textItem;
        LinkedShape currentShape = textItem.getPage().getShape();
        if (currentShape != null) {
            Document mDocument = currentShape.getDocument();
            mDocument.getSettings().applyFormat(Editor.getInstance().getFormat(), textItem.getStyle(), currentShape.getShapeId(), currentShape.getLayerId(),
                    currentShape.getFormatOf(mDocument.getSettings().getSessionId()), true);
        }
        TextStyle textStyle = textItem.getStyle().getTextStyle();
        setTextColor(ColorUtils.toInt(textStyle.getColor()));
        setTextSize((int) (textStyle.getSize() + TextItem.fontScale));
    }

    public void setTextBlock(TextBlock textBlock) {
        this.textBlock = textBlock;
    }
}
