/*
 * Holds one comment's author name, email, text, date string and display size, and moves them
 * between XML attributes, the Comment model object and XmlElement output. readXml raises the size
 * to minimums, while loadFrom takes the model's values as they are. Both set only the fields that
 * are present, and the rest keep the empty-string and zero defaults. setText recomputes the size
 * through updateHeight. saveTo leaves empty strings and zero numbers unset in the model.
 */
package app.hyperlink;

import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import app.mindmap.layout.FillStyle;
import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import com.melnoro.edbean.kiwi.Comment;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model class representing a single comment.
 */
public class CommentItem implements Cloneable {

    // --- Member Variables ---
    public String name = "";
    public String email = "";
    public String text = "";
    /**
     * Kept as text, but saveTo parses a non-empty value as a decimal long, and Long.parseLong
     * throws when it is not a number.
     */
    public String date = "";
    public float width = 0;
    public float height = 0;

    /**
     * @deprecated This field is deprecated and its usage should be avoided.
     */
    @Deprecated
    public Bitmap thumbnail;

    /**
     * Fixes the width at 296 and sets the height to that of the text wrapped 296 wide at text size
     * 30, with a spacing multiplier of 1 and 1 extra, so longer text gives more lines and a larger
     * height. The pooled paint is recycled once measuring is done.
     */
    public void updateHeight() {
        FillStyle.PooledPaint temPoolPaint = FillStyle.PooledPaint.obtain();
        temPoolPaint.setTextSize(30);

        float usedWidth = this.width = 296;
        this.height = new StaticLayout(text, temPoolPaint, (int) usedWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false).getHeight();
        temPoolPaint.recycle();
    }

    /**
     * Creates a copy of this CommentItem.
     */
    @Override
    public CommentItem clone() {
        CommentItem newItem = new CommentItem();
        newItem.name = this.name;
        newItem.email = this.email;
        newItem.text = this.text;
        newItem.date = this.date;
        newItem.width = this.width;
        newItem.height = this.height;
         // The thumbnail goes through Bitmap.createBitmap rather than being assigned directly.
         if (this.thumbnail != null) {
             newItem.thumbnail = Bitmap.createBitmap(this.thumbnail);
         }
        return newItem;
    }

    public String getDate() {
        return date;
    }

    public float getHeight() {
        return this.height;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Reads the comment's attributes from an XML pull parser.
     */
    public void readXml(XmlPullParser pullParser) {
        try {
            if (!"Comment".equals(pullParser.getName())) {
                return;
            }

            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                // Strings and Email both set email, and any other attribute name is ignored.
                switch (pullParser.getAttributeName(i)) {
                    case "Strings":
                    case "Email":
                        this.email = pullParser.getAttributeValue(i);
                        break;
                    case "Width":
                        // Width has a floor of 296 and Height a floor of 35: Width="200" reads as
                        // 296, and Width="400" reads as 400.
                        this.width = Math.max(TextUtil.parseFloatSafe(pullParser.getAttributeValue(i)), 296);
                        break;
                    case "Height":
                        this.height = Math.max(TextUtil.parseFloatSafe(pullParser.getAttributeValue(i)), 35);
                        break;
                    case "Text":
                        this.text = pullParser.getAttributeValue(i);
                        break;
                    case "Name":
                        this.name = pullParser.getAttributeValue(i);
                        break;
                    case "Date":
                        this.date = pullParser.getAttributeValue(i);
                        break;
                }
            }
            pullParser.next();

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public void loadFrom(Comment c) {
        // Only non-empty strings and present numbers replace current values; the date long is
        // stored as its decimal string, e.g. 42 becomes "42".
        if (!TextUtils.isEmpty(c.getName()))
            this.name = c.getName();
        if (!TextUtils.isEmpty(c.getEmail()))
            this.email = c.getEmail();
        if (!TextUtils.isEmpty(c.getText()))
            this.text = c.getText();
        if (c._getDate() != null)
            this.date = String.valueOf(c.getDate());
        if (c._getWidth() != null)
            this.width = c.getWidth();
        if (c._getHeight() != null)
            this.height = c.getHeight();
    }

    public void writeXml(XmlElement comment) {
        // Writes all six attributes, including empty strings; floats are written as Java prints
        // them, e.g. 296.0, which readXml parses back.
        comment.setAttrString("Name", name);
        comment.setAttrString("Email", email);
        comment.setAttrString("Text", text);
        comment.setAttrString("Date", date);
        comment.setAttrString("Width", String.valueOf(width));
        comment.setAttrString("Height", String.valueOf(height));
    }

    public void saveTo(Comment c) {
        if (!TextUtils.isEmpty(name))
            c.setName(name);
        if (!TextUtils.isEmpty(email))
            c.setEmail(email);
        if (!TextUtils.isEmpty(text))
            c.setText(text);
        // A zero date is left unset on the model, like a zero width or height.
        if (!TextUtils.isEmpty(date)) {
            long dateLong = Long.parseLong(date);
            if (dateLong != 0)
                c.setDate(dateLong);
        }
        if (this.width != 0)
            c.setWidth(width);
        if (this.height != 0)
            c.setHeight(height);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
        // Recomputing the height also resets width to 296.
        updateHeight();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(float width) {
        this.width = width;
    }

}
