/*
 * Holds one text style (flag bits, size, font family, fore color and back color) and moves it to
 * and from XML. parse walks a pull parser from its current event to the closing FontScheme tag. It
 * takes size, flag and family from that element's attributes and hands the ForeColor and
 * BackgndColor children to EDColor. write puts back only the three attributes.
 */
package app.diagram.theme;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.FontUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontScheme {
    /**
     * Style bits read by ThemeText.apply: 1, 2, 4, 8 and 16 each turn one character style on.
     */
    public int flag = 0;
    public int fontSize = 10;
    public String fontName = FontUtil.fontFamily;
    public EDColor foreColor = new EDColor(0);
    public EDColor backColor = new EDColor(255,255,255,0);   //透明

    /**
     * Returns true once the closing FontScheme tag is reached, leaving the parser on it, and
     * returns false after printing the stack on a parse or read error. Fields with no matching
     * attribute or child keep their defaults.
     */
    public boolean parse(XmlPullParser parser) {
        try {
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "FontScheme".equals(parser.getName())) {
                    break;
                }

                if ((XmlPullParser.START_TAG == parser.getEventType())) {
                    if ("FontScheme".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            if ("FontSize".equals(parser.getAttributeName(i))) {
                                // Sizes may be fractional and are rounded half up, so "12.5"
                                // becomes 13 and "9.4" becomes 9.
                                this.fontSize = (int) Math.round(Double.parseDouble(parser.getAttributeValue(i)));
                            } else if ("Flag".equals(parser.getAttributeName(i))) {
                                this.flag = Integer.parseInt(parser.getAttributeValue(i));
                            } else if ("FontName".equals(parser.getAttributeName(i))) {
                                this.fontName = parser.getAttributeValue(i);
                            }
                        }
                    } else if ("ForeColor".equals(parser.getName())) {
                        this.foreColor.parseXml(parser, parser.getName());
                    } else if ("BackgndColor".equals(parser.getName())) {
                        this.backColor.parseXml(parser, parser.getName());
                    }
                }

                parser.next();
            }
            return true;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    public void write(XmlElement fs) {
        fs.setAttrString("FontName", this.fontName);
        fs.setAttrString("FontSize", String.valueOf(this.fontSize));
        fs.setAttrString("Flag", String.valueOf(this.flag));
    }
}
