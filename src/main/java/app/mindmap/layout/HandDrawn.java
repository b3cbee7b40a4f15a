/*
 * Holds the four integer settings of a hand-drawn outline (style, gap, width, angle). It moves
 * them to and from an integer list in TextRunState, a HandDrawn XML element, and the KWHandDrawn
 * and KWShapeFormat objects. A style of 0 means no hand-drawn outline, so applyTo and writeXml
 * produce nothing in that case. The list form is positional: readValues must consume the values in
 * the same order that writeValues appends them.
 */
package app.mindmap.layout;

import com.melnoro.edbean.kiwi.KWHandDrawn;
import com.melnoro.edbean.kiwi.KWShapeFormat;

import app.edit.command.TextRunState;
import app.util.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Hand-drawn outline style. */
public class HandDrawn implements Cloneable {
    public int style;
    public int gap;
    public int width;
    public int angle;

    public void copyFrom(HandDrawn other) {
        style = other.style;
        gap = other.gap;
        width = other.width;
        angle = other.angle;
    }

    @Override
    public HandDrawn clone() {
        HandDrawn copy = new HandDrawn();
        copy.style = style;
        copy.gap = gap;
        copy.width = width;
        copy.angle = angle;
        return copy;
    }

    /**
     * index[0] is an in/out cursor into state.spanStarts that is advanced by four, so several
     * records can be read in a row with the same array. Example: with index[0] at 8, entries 8 to
     * 11 become style, gap, width and angle, and index[0] ends at 12.
     */
    public void readValues(TextRunState state, int[] index, int[] data) {
	style = state.spanStarts.get(index[0]++);
	gap = state.spanStarts.get(index[0]++);
	width = state.spanStarts.get(index[0]++);
	angle = state.spanStarts.get(index[0]++);
    }

    public int getAngle() {
        return angle;
    }

    public int getGap() {
        return gap;
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNone() {
        return style == 0;
    }

    /**
     * Consumes events up to the closing HandDrawn tag and takes the four attributes from every
     * start tag it passes, so the parser should already be on or inside that element. On a parse
     * or I/O error the trace is printed and any values read so far are kept.
     */
    public void readXml(XmlPullParser parser) {
        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG && "HandDrawn".equals(parser.getName()))) {
		if (parser.getEventType() == XmlPullParser.START_TAG) {
		    for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("HandDrawnStyle".equals(parser.getAttributeName(i))) {
			    style = TextUtil.parseIntSafe(parser.getAttributeValue(i));
			} else if ("HandDrawnGap".equals(parser.getAttributeName(i))) {
			    gap = TextUtil.parseIntSafe(parser.getAttributeValue(i));
			} else if ("HandDrawnWidth".equals(parser.getAttributeName(i))) {
			    width = TextUtil.parseIntSafe(parser.getAttributeValue(i));
			} else if ("HandDrawnAngle".equals(parser.getAttributeName(i))) {
			    angle = TextUtil.parseIntSafe(parser.getAttributeValue(i));
			}
		    }
		}
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the values whose underscore accessor is non-null; the others keep their current
     * values. A null source changes nothing.
     */
    public void readFrom(KWHandDrawn source) {
        if (source == null) return;
        if (source._getType() != null) style = (int) source.getType();
        if (source._getGap() != null) gap = source.getGap();
        if (source._getWidth() != null) width = source.getWidth();
        if (source._getAngle() != null) angle = source.getAngle();
    }

    /**
     * A zero gap, width or angle is left unset on the new KWHandDrawn rather than written as 0.
     */
    public void applyTo(KWShapeFormat dest) {
        if (isNone()) return;
        KWHandDrawn hd = new KWHandDrawn();
	hd.setType(style);
	if (gap != 0) hd.setGap(gap);
        if (width != 0) hd.setWidth(width);
        if (angle != 0) hd.setAngle(angle);
	dest.setHdStyle(hd);
    }

    public void writeXml(XmlElement parent) {
        if (isNone()) return;
        XmlElement node = XmlElement.createTagged("HandDrawn");
        parent.addChild(node);
        node.setAttrObject("HandDrawnStyle", style);
        node.setAttrObject("HandDrawnGap", gap);
        node.setAttrObject("HandDrawnWidth", width);
        node.setAttrObject("HandDrawnAngle", angle);
    }

    public void writeValues(TextRunState state) {
	state.spanStarts.add(style);
	state.spanStarts.add(gap);
	state.spanStarts.add(width);
	state.spanStarts.add(angle);
    }
}
