/*
 * Holds paragraph formatting (line spacing, alignment and first-line indent), parsed from and
 * written to an XML tag and converted to and from a ParagraphFormat model. parse returns the tag's
 * IX index or -1, and write emits the non-zero values under the index it is given. copyFrom and
 * toModel translate to and from ParagraphFormat, using thresholds that drop default values.
 */
package app.office.style;

import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.ParagraphFormat;
import app.util.TextUtil;

import org.xmlpull.v1.XmlPullParser;

public class ParagraphProps implements PropertyElement {
    public int spacingLine = 0;
    public int alignment = 0;
    public int firstIndent = 0;
    @Deprecated
    public String legacyText = "";
    /**
     * Neither text field is read by parse or written by write, but both take part in sameAs.
     * Records that differ only in these fields do not match.
     */
    public String text = "";

    public ParagraphProps() {
    }


    @Override
    public int parse(XmlPullParser parser) {
        String ix = "";
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("IX".equals(name)) {
                ix = value;
            } else if ("SpLine".equals(name)) {
                spacingLine = TextUtil.parseIntSafe(value);
            } else if ("Align".equals(name)) {
                alignment = TextUtil.parseIntSafe(value);
            } else if ("IndFirst".equals(name)) {
                firstIndent = TextUtil.parseIntSafe(value);
            }
        }
        if (android.text.TextUtils.isEmpty(ix)) {
            return -1;
        }
        return TextUtil.parseIntSafe(ix);
    }

    @Override
    public boolean matches(PropertyElement other) {
        if ((other instanceof ParagraphProps)) {
            return sameAs((ParagraphProps) other);
        }
        return false;
    }

    @Override
    public void write(XmlElement parent, int id) {
        parent.setAttrObject("IX", id);
        if (spacingLine != 0.0f) {
            parent.setAttrString("SpLine", String.valueOf(spacingLine));
        }

        if (alignment != 0) {
            parent.setAttrString("Align", String.valueOf(alignment));
        }

        if (firstIndent != 0) {
            parent.setAttrString("IndFirst", String.valueOf(firstIndent));
        }
    }

    /**
     * Alignment is always copied. Line spacing is copied only when above 1, and first indent only
     * when above 0; otherwise the existing field value is kept. For example, a line spacing of 1
     * leaves spacingLine at 0, so write omits SpLine.
     */
    public void copyFrom(ParagraphFormat paragraphFormat) {
        alignment = paragraphFormat.getRawAlignment();
        if (paragraphFormat.getLineSpacing() > 1) {
            spacingLine = paragraphFormat.getLineSpacing();
        }

        if (paragraphFormat.getIndentFirst() > 0) {
            firstIndent = paragraphFormat.getIndentFirst();
        }
    }

    public boolean sameAs(ParagraphProps other) {
        if (other == null)
            return false;
        return spacingLine == other.spacingLine
                && alignment == other.alignment
                && firstIndent == other.firstIndent
                && legacyText.equals(other.legacyText)
                && text.equals(other.text);
    }

    public ParagraphFormat toModel() {
        ParagraphFormat paragraphFormat = new ParagraphFormat();
        if (alignment != 0) {
            paragraphFormat.setAlignment(alignment);
        }

        // A spacing of 1 or less is not set on the model, the same threshold copyFrom uses. A
        // spacing of 1 and an absent spacing therefore both leave the model's value untouched.
        if (spacingLine > 1) {
            paragraphFormat.setLineSpacing(spacingLine);
        }

        if (firstIndent != 0) {
            paragraphFormat.setIndentFirst(firstIndent);
        }
        return paragraphFormat;
    }

    public ParagraphProps(ParagraphFormat paragraphFormat) {
        copyFrom(paragraphFormat);
    }

}
