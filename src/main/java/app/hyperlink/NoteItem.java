/*
 * Holds one note: a rich text model, its box (position, width, height), a lock flag, an icon
 * position and an optional HTML copy of the text. readXml and copyFrom(Note) load it, and writeXml
 * and copyTo save it; both savers write nothing when the text is blank. For older documents both
 * savers first center the box on the parent's position, overwriting position itself. The Context
 * is held weakly, so getContext can return null once it is collected.
 */
package app.hyperlink;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.melnoro.edbean.kiwi.KWText;
import com.melnoro.edbean.kiwi.Note;
import com.melnoro.edbean.kiwi.Rect;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.TextModel;
import app.sector.geom.ScreenScale;
import app.util.TextUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 注释
 */
public class NoteItem implements Cloneable, Serializable {
    public final WeakReference<Context> contextRef;
    public final PointF position;
    public final TextModel textBlock;

    // 是否被锁定
    public boolean locked;
    public float width, height;
    public int scale;
    // 图标坐标
    public final PointF iconPos;
    /**
     * 备注html文本,如果导入文件后没有编辑,则保留文本
     */
    public String text;
    /**
     * 是否有html文本
     */
    public boolean hasHtmlText;


    public NoteItem(Context mContext) {
        contextRef = new WeakReference<>(mContext);

        locked = false;
        width = height = 0;
        scale = 1;
        // The text model gets a fixed default font family and size 9, and reset restores the same
        // two values.
        textBlock = new TextModel(getContext());
        textBlock.getDefaultStyle().getCharFormat().setFamily("微软雅黑");
        textBlock.getDefaultStyle().getCharFormat().setSize(9);

        position = new PointF();
        iconPos = new PointF();
    }


    /**
     * position is not copied here, so this note keeps its own position.
     */
    public void copyFrom(NoteItem that) {
        this.locked = that.locked;
        this.width = that.width;
        this.height = that.height;
        this.scale = that.scale;

        this.textBlock.copyFrom(that.textBlock);
        this.iconPos.set(that.iconPos);

        this.text = that.text;
        this.hasHtmlText = that.hasHtmlText;
    }


    public void copyTo(BackgroundController context, Note output, PointF parentPos) {
        if (textBlock.isBlank()) {
            return;
        }

        // When the version check is false the box is centered on parentPos: parentPos (100, 50)
        // with width 40 and height 20 gives position (80, 40), and that value stays on this note.
        boolean isAboveV6_2 = context.isDocVersionAboveFallback("9.0", "9.1.0",
                !TextUtils.isEmpty(context.getDocVersion()));
        if (!isAboveV6_2) {
            position.set(parentPos.x - this.width * 0.5f, parentPos.y - this.height * 0.5f);
        }

        // Only a locked note sets the flag, and an unlocked one leaves output's value as it was.
        if (this.locked) {
            output.setIsLocked(true);        //  注释锁定
        }
        Rect outlineOut = new Rect();
        outlineOut.setX(this.position.x);
        outlineOut.setY(this.position.y);
        outlineOut.setWidth(this.width);
        outlineOut.setHeight(this.height);
        output.setOutline(outlineOut);

        // An icon at exactly (0, 0) counts as unset and is not written.
        if (!iconPos.equals(0, 0)) {
            output.setIconPosX(iconPos.x);
            output.setIconPosY(iconPos.y);
        }

        KWText klText = new KWText();
        this.textBlock.saveTo(context, klText);
        output.setText(klText);
    }


    /**
     * Going through the constructor gives the clone its own text model and points; position is not
     * copied.
     */
    @Override public NoteItem clone() {
        NoteItem that = new NoteItem(this.getContext());
        that.locked = this.locked;
        that.width = this.width;
        that.height = this.height;
        that.scale = this.scale;
        that.textBlock.copyFrom(this.textBlock);

        that.iconPos.set(this.iconPos);
        that.text = this.text;
        that.hasHtmlText = this.hasHtmlText;
        return that;
    }


    public Context getContext() {
        return contextRef.get();
    }


    public float getHeight() {
        return height;
    }


    public PointF getIconPos() {
        return iconPos;
    }


    public PointF getPosition() {
        return position;
    }


    public Spannable toSpannable(BackgroundController context) {
        return textBlock.toSpannableSized(context, 0, true);
    }


    public Spannable toSpannableWithColor(BackgroundController context, int defaultColor, int newColor) {
        Spannable result = textBlock.toSpannableSized(context, defaultColor, true);
        // 默认颜色和所有字符颜色都是 #303030 时, 整体改为 newColor
        if ("#303030".equals(textBlock.getDefaultStyle().getCharFormat().getColor())) {

            boolean allSame = true;
            for (int i = 0; i < this.textBlock.getCharStyles().size(); i++) {
                if (!"#303030".equals(textBlock.getCharStyles().valueAt(i).getColor())) {
                    allSame = false;
                    break;
                }
            }
            if (allSame) {
                result.setSpan(new ForegroundColorSpan(newColor), 0, result.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return result;
        }
        return result;
    }


    /**
     * 主要用于注释项缩放(绘制)
     */
    public Spannable toSpannableScaled(BackgroundController context, int offsetSize) {
        return textBlock.toSizedWithOffset(context, offsetSize, true);
    }


    public float getWidth() {
        return width;
    }


    public String toHtml(BackgroundController context) {
        SpannableStringBuilder spannable = textBlock.toSpannableSized(context, 0, true);
        // API 24 and above pass the flag that emits paragraph lines consecutively, and older
        // platforms use the single-argument form.
        return (Build.VERSION.SDK_INT >= 24) ?
                Html.toHtml(spannable, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE) :
                Html.toHtml(spannable);
    }


    /**
     * 判断注释是否空
     *
     * @return true:注释空, false:注释不为空
     */
    public boolean isTextEmpty() {
        return textBlock.isBlank();
    }


    public boolean isLocked() {
        return locked;
    }


    public void toggleLock() {
        locked = !locked;
    }


    /**
     * Expects the parser on the note's start tag. Its attributes set position, size, icon position
     * and lock, where only "1" means locked, and children are then read until the end tag of the
     * same name. An error prints its trace and keeps the fields read so far.
     */
    public void readXml(XmlPullParser serializer, BackgroundController context, int id) {
        try {
            for (int i = 0; i < serializer.getAttributeCount(); ++i) {
                switch (serializer.getAttributeName(i)) {
                    case "X":
                        this.position.x = TextUtil.parseFloatSafe(serializer.getAttributeValue(i));
                        break;

                    case "Y":
                        this.position.y = TextUtil.parseFloatSafe(serializer.getAttributeValue(i));
                        break;

                    case "Width":
                        this.width = TextUtil.parseFloatSafe(serializer.getAttributeValue(i));
                        break;

                    case "Height":
                        this.height = TextUtil.parseFloatSafe(serializer.getAttributeValue(i));
                        break;

                    case "ICX":
                        this.iconPos.x = TextUtil.parseFloatSafe(serializer.getAttributeValue(i));
                        break;

                    case "ICY":
                        this.iconPos.y = TextUtil.parseFloatSafe(serializer.getAttributeValue(i));
                        break;

                    case "Lock": {
                        this.locked = serializer.getAttributeValue(i).equals("1");
                        break;
                    }
                }
            }

            // Text sizes are scaled by screen density unless the document version check reports
            // the fallback case, where sizes are used as stored.
            float textScale = ScreenScale.getDensity();
            // version compatible
            boolean isFallback = context != null && context.isDocVersionNotAbove("", "6.3");
            if (isFallback) {
                textScale = 1;
            }

            String blockTagName = serializer.getName();
            while (serializer.getEventType() != XmlPullParser.END_TAG
                    || !serializer.getName().equals(blockTagName)) {
                boolean needNext = true;
                if (XmlPullParser.START_TAG == serializer.getEventType() &&
                        serializer.getName() != null) {
                    switch (serializer.getName()) {
                        case "HtmlText":
                            // nextText leaves the parser on the HtmlText end tag, so next() is
                            // skipped; the loop then sees that end tag, whose name differs, and
                            // advances from there.
                            text = serializer.nextText();
                            hasHtmlText = true;
                            needNext = false;
                            break;

                        case "TextBlock":
                            // next() is skipped here too, so the loop re-examines whatever event
                            // parseBody leaves the parser on.
                            textBlock.parseBody(serializer, textScale, id, context);
                            //需要判断是否有字体样式重叠，有则合并
                            textBlock.normalizeStyles(0);
                            needNext = false;
                            break;

                    }
                }

                if (needNext) {
                    serializer.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }


    public void writeXml(BackgroundController context, XmlElement parentNode, int id, PointF parentPos, boolean isAboveV6_2) {
        if (textBlock.isBlank()) {
            return;
        }

        if (!isAboveV6_2) {
            this.position.set(parentPos.x - this.width * 0.5f, parentPos.y - this.height * 0.5f);
        }

        XmlElement noteNode = XmlElement.createTagged("Note");
        parentNode.addChild(noteNode);

        // Lock, box and icon attributes are always written, even when zero, unlike copyTo.
        noteNode.setAttrString("Lock", locked ? "1" : "0");
        noteNode.setAttrString("X", String.valueOf(this.position.x));
        noteNode.setAttrString("Y", String.valueOf(this.position.y));
        noteNode.setAttrString("Width", String.valueOf(this.width));
        noteNode.setAttrString("Height", String.valueOf(this.height));
        noteNode.setAttrString("ICX", String.valueOf(this.iconPos.x));
        noteNode.setAttrString("ICY", String.valueOf(this.iconPos.y));

        if (!isTextEmpty() && hasHtmlText) {
            XmlElement htmlTextNode = XmlElement.createTagged("HtmlText");
            noteNode.addChild(htmlTextNode);
            // The HTML is regenerated from the current text model, not taken from the stored text
            // field.
            htmlTextNode.text = Html.toHtml(toSpannable(context));
        }

        textBlock.writeTextBlock(context, noteNode, id);
    }


    public void reset() {
        getTextBlock().clearAll();
        getTextBlock().getDefaultStyle().reset();
        textBlock.getDefaultStyle().getCharFormat().setFamily("微软雅黑");
        textBlock.getDefaultStyle().getCharFormat().setSize(9);
    }


    public void copyFrom(BackgroundController context, Note that, int id) {
        // Any present lock value sets locked to true, and an absent one leaves locked unchanged.
        if (that._getIsLocked() != null) {
            this.locked = true;
        }
        if (that.getOutline() != null) {
            Rect outlineIn = that.getOutline();
            this.position.x = outlineIn.getX();
            this.position.y = outlineIn.getY();
            // The int cast truncates width and height, so 40.7 becomes 40, while position keeps
            // its fractions.
            this.width = (int) outlineIn.getWidth();
            this.height = (int) outlineIn.getHeight();
        }

        if (that._getIconPosX() != null) {
            iconPos.x = that.getIconPosX();
        }
        if (that._getIconPosY() != null) {
            iconPos.y = that.getIconPosY();
        }

        if (that.getText() != null) {
            this.textBlock.loadFrom(context, that.getText());
            //需要判断是否有字体样式重叠，有则合并
            textBlock.normalizeStyles(0);
        }
    }


    /**
     * 如果有html文本, 则根据当前文本更新
     */
    public void updateHtml(BackgroundController context) {
        // Only notes that came with HTML get text refreshed, so a note without HTML does not gain
        // it here.
        if (!isTextEmpty() && hasHtmlText) {
            text = Html.toHtml(toSpannable(context));
        }
    }


    public TextModel getTextBlock() {
        return textBlock;
    }


    public void copyTextFrom(TextModel textBlock) {
        this.textBlock.copyFrom(textBlock);
    }


    public void release() {}


}
