/*
 * Holds a layout record of four integers read from and written to an XML tag. Unlike the
 * IX-indexed records, it is keyed by its own ID attribute. parse returns that ID, write ignores
 * its id argument and writes the stored one, and matches includes the ID in the comparison.
 */
package app.office.style;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutProps implements PropertyElement {
    /**
     * Stays 0 when the tag has no ID attribute, so parse then returns 0 rather than -1.
     */
    public int id;
    public int overlap;
    public int freeFloating;
    public int alignWidth;

    @Override
    public int parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        int i;
        for (i = 0; i < parser.getAttributeCount(); i++) {
            String n = parser.getAttributeName(i);
            String v = parser.getAttributeValue(i);
            if ("ID".equals(n)) {
                this.id = TextUtil.parseIntSafe(v);
            } else if ("Overlap".equals(n)) {
                this.overlap = TextUtil.parseIntSafe(v);
            } else if ("FreeFloating".equals(n)) {
                this.freeFloating = TextUtil.parseIntSafe(v);
            } else if ("AlignWidth".equals(n)) {
                this.alignWidth = TextUtil.parseIntSafe(v);
            }
        }
        return this.id;
    }

    @Override
    public boolean matches(PropertyElement other) {
        boolean z = false;
        if (!(other instanceof LayoutProps)) {
            return false;
        }
        int i = this.id;
        LayoutProps layoutProps = (LayoutProps) other;
        if (i == layoutProps.id && this.overlap == layoutProps.overlap && this.freeFloating == layoutProps.freeFloating && this.alignWidth == layoutProps.alignWidth) {
            z = true;
        }
        return z;
    }

    @Override
    public void write(XmlElement parent, int id) {
        // All four attributes are written every time, including zeros, so the output always
        // carries ID, Overlap, FreeFloating and AlignWidth.
        parent.setAttrObject("ID", this.id);
        parent.setAttrString("Overlap", String.valueOf(this.overlap));
        parent.setAttrString("FreeFloating", String.valueOf(this.freeFloating));
        parent.setAttrString("AlignWidth", String.valueOf(this.alignWidth));
    }

    @Override
    public LayoutProps clone() {
        LayoutProps lp = new LayoutProps();
        lp.id = this.id;
        lp.overlap = this.overlap;
        lp.freeFloating = this.freeFloating;
        lp.alignWidth = this.alignWidth;
        return lp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    public void setFreeFloating(int freeFloating) {
        this.freeFloating = freeFloating;
    }

    public int getOverlap() {
        return this.overlap;
    }

    public int getFreeFloating() {
        return this.freeFloating;
    }
}
