/*
 * Models one paragraph as alignment, line height, bullet index and list numbering, plus an ordered
 * list of Line entries, each holding either text or a numbered marker. readXml walks a pull parser
 * from the paragraph's start tag to its matching end tag, taking paragraph settings from a pp
 * child and appending a Line for each line element it recognizes. writeTo goes the other way,
 * emitting a pp element whose numeric fields and each Line's keys are remapped through
 * caller-supplied SparseIntArrays. updatePrefix derives the visible list prefix from a ListStyle
 * and the zero-based item position.
 */
package j.h.c.h.svg;

import android.text.TextUtils;
import android.util.SparseIntArray;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Paragraph implements Cloneable { // 段落
    public int align; // 对齐
    public int lineHeight; // 行高
    public int bulletIndex; // 项目符号
    public int level; // 序号
    public String prefix; // 前缀
    public Vector<Line> items = new Vector<>(); // 单行

    /**
     * A single piece of paragraph content: when marked it stands for a numbered marker and writes
     * that number instead of its text; otherwise it carries text plus an index key. The static
     * accessors below are what readXml uses to edit text in place.
     */
    public static class Line implements Cloneable {
        public boolean marked;
        public int indexKey;
        public int marker;
        public String text = "";

        public static String getText(Line line) {
            return line.text;
        }

        public static String setText(Line line, String text) {
            line.text = text;
            return text;
        }

        /**
         * Concatenates the string form of suffix, so a null suffix appends "null".
         */
        public static String appendText(Line line, Object suffix) {
            line.text = line.text + suffix;
            return line.text;
        }

        @Override
        public Line clone() {
            Line line = new Line();
            line.marked = this.marked;
            line.indexKey = this.indexKey;
            line.marker = this.marker;
            line.text = this.text;
            return line;
        }

        public int getIndexKey() {
            return this.indexKey;
        }

        public int getMarker() {
            return this.marker;
        }

        public String getTextValue() {
            return this.text;
        }

        public boolean isMarked() {
            return this.marked;
        }

        /**
         * Adds one child element to xmlNode. Marked lines write only the mapped marker number and
         * return early; unmarked lines write the indexKey mapped through indexKeyMap, defaulting
         * to 0 when absent, and then the text.
         */
        public void writeTo(XmlElement xmlNode, SparseIntArray indexKeyMap, SparseIntArray markerMap) {
            XmlElement createTagged = XmlElement.createTagged("");
            xmlNode.addChild(createTagged);
            if (this.marked) {
                // 临时替换为映射后的编号写出，再还原
                int oldMarker = this.marker;
                // Unmapped markers fall back to their own value; the marker field is restored
                // afterwards, so serialization leaves the Line unchanged.
                setMarker(markerMap.get(oldMarker, oldMarker));
                createTagged.attributes.put("", String.valueOf(this.marker));
                createTagged.text = "";
                setMarker(oldMarker);
                return;
            }
            createTagged.attributes.put("", String.valueOf(indexKeyMap.get(this.indexKey, 0)));
            // Text made only of whitespace also records its length, e.g. three spaces write 3.
            if (this.text.length() > 0 && this.text.trim().isEmpty()) {
                createTagged.attributes.put("", String.valueOf(this.text.length()));
            }
            createTagged.text = getTextValue();
        }

        public void setIndexKey(int indexKey) {
            this.indexKey = indexKey;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }

        public void setMarker(int marker) {
            this.marker = marker;
        }

        public void setTextUtf8(String text) {
            // Re-decodes the string's bytes, encoded in the platform default charset, as UTF-8.
            this.text = new String(text.getBytes(), StandardCharsets.UTF_8);
        }

        // 解析文字起始位置
        public void splitWords(List<Integer> starts, List<Integer> ends) {
            // Results are appended to starts and ends, which are never cleared here, so callers
            // need fresh lists to avoid mixing results from different lines.
            int length = this.text.length();
            int start = 0;
            int last = 0;
            for (int pos = 0; pos < length; pos++) {
                char ch = this.text.charAt(pos);
                boolean separator = true;
                if (ch != ' ' || pos >= length - 1 || this.text.length() <= 1 || !String.valueOf(this.text.charAt(pos + 1)).matches("")) {
                    separator = false;
                }
                if (separator) {
                    if (last > start && start != 0) {
                        start++;
                        starts.add(Integer.valueOf(start));
                        ends.add(Integer.valueOf(last + 1));
                    }
                    start = pos;
                } else {
                    last = pos;
                }
            }
        }
    }

    /**
     * Copies the scalar fields and prefix; with copyItems it appends clones of the source's lines
     * to the existing items without clearing them, so copying twice duplicates lines.
     */
    public void copyFrom(Paragraph paragraph, boolean copyItems) {
        this.align = paragraph.align;
        this.lineHeight = paragraph.lineHeight;
        this.bulletIndex = paragraph.bulletIndex;
        this.level = paragraph.level;
        this.prefix = paragraph.prefix;
        if (copyItems) {
            Iterator<Line> it = paragraph.items.iterator();
            while (it.hasNext()) {
                this.items.add(it.next().clone());
            }
        }
    }

    /**
     * Creates a new unmarked Line, appends it at the end and returns it for the caller to fill.
     */
    public Line addItem() {
        Line line = new Line();
        this.items.add(line);
        return line;
    }

    @Override
    public Paragraph clone() {
        // Lines are cloned one by one, so editing a Line in the copy does not affect this
        // paragraph.
        Paragraph paragraph = new Paragraph();
        paragraph.align = this.align;
        paragraph.lineHeight = this.lineHeight;
        paragraph.bulletIndex = this.bulletIndex;
        Iterator<Line> it = this.items.iterator();
        while (it.hasNext()) {
            paragraph.items.add(it.next().clone());
        }
        paragraph.level = this.level;
        paragraph.prefix = this.prefix;
        return paragraph;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    public Vector<Line> getItems() {
        return this.items;
    }

    public int getBulletIndex() {
        return this.bulletIndex;
    }

    public int getAlign() {
        return this.align;
    }

    public String getText() {
        // Concatenates every line's text in order with no separator; marked lines add whatever
        // text they hold.
        StringBuilder sb = new StringBuilder();
        Iterator<Line> it = this.items.iterator();
        while (it.hasNext()) {
            sb.append(it.next().getTextValue());
        }
        return sb.toString();
    }

    public int countMarked() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isMarked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Differs from isEmpty only in the text test: TextUtil.isBlank here versus TextUtils.isEmpty,
     * which is true only for null or zero length. Both return false at the first marked line, and
     * return true when there are no lines.
     */
    public boolean isBlank() {
        Iterator<Line> it = this.items.iterator();
        while (it.hasNext()) {
            Line next = it.next();
            if (next.isMarked() || !TextUtil.isBlank(next.getTextValue())) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty() {
        Iterator<Line> it = this.items.iterator();
        while (it.hasNext()) {
            Line next = it.next();
            if (next.isMarked() || !TextUtils.isEmpty(next.getTextValue())) {
                return false;
            }
        }
        return true;
    }

    public void readXml(XmlPullParser xmlPullParser) {
        try {
            // Expects the parser on the paragraph's own start tag; a null name, e.g. when
            // positioned on text, makes this a no-op.
            String name = xmlPullParser.getName();
            if (name == null) {
                return;
            }
            // Loops until an END_TAG with the starting element's name, so a nested child with the
            // same name would end parsing at its closing tag. Each pass handles the current event
            // and then advances with next().
            while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !name.equals(xmlPullParser.getName())) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName() != null) {
                    String textValue = xmlPullParser.getName();
                    switch (textValue) {
                        case "pp": {
                            // Fills lineHeight, align and bulletIndex from the pp element's
                            // attributes; Integer.parseInt throws NumberFormatException on
                            // non-numeric values, and the catch below does not handle it.
                            int attributeCount = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                if ("".equals(xmlPullParser.getAttributeName(i))) {
                                    this.lineHeight = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                } else if ("".equals(xmlPullParser.getAttributeName(i))) {
                                    this.align = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                } else if ("".equals(xmlPullParser.getAttributeName(i))) {
                                    this.bulletIndex = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                }
                            }
                            break;
                        }
                        case "": {
                            Line line = new Line();
                            // A positive padding count builds the text by repeated appends and
                            // skips reading the element text.
                            int padding = 0;
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                if ("".equals(xmlPullParser.getAttributeName(i))) {
                                    line.setMarked(true);
                                    line.setMarker(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                                } else if ("".equals(xmlPullParser.getAttributeName(i))) {
                                    line.setIndexKey(Integer.parseInt(xmlPullParser.getAttributeValue(i)));
                                } else if ("".equals(xmlPullParser.getAttributeName(i))) {
                                    padding = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                    Line.setText(line, "");
                                    for (int k = 0; k < padding; k++) {
                                        Line.appendText(line, "");
                                    }
                                }
                            }
                            if (padding <= 0) {
                                // nextText leaves the parser on this element's END_TAG; the next()
                                // at the bottom of the loop then moves past it.
                                String nextText = xmlPullParser.nextText();
                                Line.setText(line, nextText == null ? "" : new String(nextText.getBytes(), StandardCharsets.UTF_8));
                                // Strips every trailing CR and LF, e.g. "abc" followed by CR and
                                // LF becomes "abc", and a lone newline becomes empty.
                                while (Line.getText(line).endsWith("\n") || Line.getText(line).endsWith("\r")) {
                                    if (Line.getText(line).length() > 1) {
                                        Line.setText(line, Line.getText(line).substring(0, Line.getText(line).length() - 1));
                                    } else {
                                        Line.setText(line, "");
                                    }
                                }
                            }
                            // Every line element is appended, marked or not, in document order.
                            this.items.add(line);
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    xmlPullParser.getEventType();
                }
                xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Only parser and I/O errors are caught and printed; lines read before the failure
            // stay in items.
            e.printStackTrace();
        }
    }

    /**
     * Adds one pp element to xmlNode and writes lineHeight and align through the given maps, with
     * 0 for missing keys. It then appends each Line's element inside it, in order.
     */
    public void writeTo(XmlElement xmlNode, SparseIntArray alignMap, SparseIntArray indexKeyMap, SparseIntArray markerMap, SparseIntArray bulletMap) {
        XmlElement createTagged = XmlElement.createTagged("pp");
        xmlNode.addChild(createTagged);
        createTagged.attributes.put("", String.valueOf(indexKeyMap.get(this.lineHeight, 0)));
        createTagged.attributes.put("", String.valueOf(alignMap.get(this.align, 0)));
        int oldBulletIndex = this.bulletIndex;
        // A bullet is written only when positive; it is mapped with itself as the default, and the
        // field is restored afterwards, as in Line.writeTo.
        if (oldBulletIndex > 0) {
            // 临时替换为映射后的编号写出，再还原
            setBulletIndex(bulletMap.get(oldBulletIndex, oldBulletIndex));
            createTagged.attributes.put("", String.valueOf(this.bulletIndex));
            setBulletIndex(oldBulletIndex);
        }
        Iterator<Line> it = this.items.iterator();
        while (it.hasNext()) {
            it.next().writeTo(createTagged, indexKeyMap, markerMap);
        }
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setBulletIndex(int bulletIndex) {
        this.bulletIndex = bulletIndex;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Sets level to i and derives prefix from listStyle.bullet and the zero-based position i, e.g.
     * bullet 4 with i 0 gives "1." and bullet 6 with i 2 gives "(3)". Bullet values outside 1 to
     * 18 leave prefix as it was before the switch.
     */
    public void updatePrefix(ListStyle listStyle, int i) { // 设置前缀
        this.level = i;
        if (listStyle.indent == 0) {
            // Overwritten by every bullet from 1 to 18, so it persists only for other bullet
            // values.
            this.prefix = "";
        }
        switch (listStyle.bullet) {
            // Bullets 1 to 3 set a fixed prefix that does not depend on i.
            case 1:
                this.prefix = "";
                return;
            case 2:
                this.prefix = "";
                return;
            case 3:
                this.prefix = "";
                return;
            case 4:
                this.prefix = (i + 1) + ".";
                return;
            case 5:
                this.prefix = (i + 1) + ")";
                return;
            case 6:
                this.prefix = "(" + (i + 1) + ")";
                return;
            case 7:
                // Roman styles 7 to 12 number from i + 1; the boolean passed to NumberText.toRoman
                // separates 7 to 9 from 10 to 12.
                this.prefix = NumberText.toRoman(i + 1, true) + ".";
                return;
            case 8:
                this.prefix = NumberText.toRoman(i + 1, true) + ")";
                return;
            case 9:
                this.prefix = "(" + NumberText.toRoman(i + 1, true) + ")";
                return;
            case 10:
                this.prefix = NumberText.toRoman(i + 1, false) + ".";
                return;
            case 11:
                this.prefix = NumberText.toRoman(i + 1, false) + ")";
                return;
            case 12:
                this.prefix = "(" + NumberText.toRoman(i + 1, false) + ")";
                return;
            case 13: {
                // Letter styles count from 'A' (65) for 13 to 15 and from 'a' (97) for 16 to 18: i
                // 0 gives A, i 25 gives Z, and i 26 starts two-letter labels whose first letter
                // comes from round - 1 and second from i % 26, so i 27 uses A then B.
                int round = i / 26;
                char letter = (char) ((i % 26) + 65);
                if (round > 0) {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf((char) ((round - 1) + 65)), Character.valueOf(letter), ".");
                    return;
                } else {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf(letter), ".");
                    return;
                }
            }
            case 14: {
                int round = i / 26;
                char letter = (char) ((i % 26) + 65);
                if (round > 0) {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf((char) ((round - 1) + 65)), Character.valueOf(letter), ")");
                    return;
                } else {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf(letter), ")");
                    return;
                }
            }
            case 15: {
                int round = i / 26;
                char letter = (char) ((i % 26) + 65);
                if (round > 0) {
                    // Adds an opening parenthesis ahead of the letters, as styles 6, 9 and 12 do
                    // for numbers.
                    this.prefix = TextUtil.formatEnglish("", "(", Character.valueOf((char) ((round - 1) + 65)), Character.valueOf(letter), ")");
                    return;
                } else {
                    this.prefix = TextUtil.formatEnglish("", "(", Character.valueOf(letter), ")");
                    return;
                }
            }
            case 16: {
                int round = i / 26;
                char letter = (char) ((i % 26) + 97);
                if (round > 0) {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf((char) ((round - 1) + 97)), Character.valueOf(letter), ".");
                    return;
                } else {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf(letter), ".");
                    return;
                }
            }
            case 17: {
                int round = i / 26;
                char letter = (char) ((i % 26) + 97);
                if (round > 0) {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf((char) ((round - 1) + 97)), Character.valueOf(letter), ")");
                    return;
                } else {
                    this.prefix = TextUtil.formatEnglish("", Character.valueOf(letter), ")");
                    return;
                }
            }
            case 18: {
                int round = i / 26;
                char letter = (char) ((i % 26) + 97);
                if (round > 0) {
                    this.prefix = TextUtil.formatEnglish("", "(", Character.valueOf((char) ((round - 1) + 97)), Character.valueOf(letter), ")");
                    return;
                } else {
                    this.prefix = TextUtil.formatEnglish("", "(", Character.valueOf(letter), ")");
                    return;
                }
            }
            default:
                return;
        }
    }
}
