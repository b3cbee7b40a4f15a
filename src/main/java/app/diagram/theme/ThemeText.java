/*
 * Holds a named set of eight font schemes and applies one of them to a text format. parse fills
 * the array from a ThemeText element. apply picks a slot from the element kind and level, then
 * copies size, family and style bits into the format. write emits the same structure back.
 */
package app.diagram.theme;

import android.text.TextUtils;

import app.format.types.ElementId;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.FontUtil;
import j.h.c.h.svg.TextFormat;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeText {
    public int id;
    public String name;
    /**
     * Indexed by the slot that apply chooses; apply and write read slots directly, so the array
     * must hold eight non-null entries when they run.
     */
    public FontScheme[] fontSchemes;


    /**
     * Floating, callout, summary topic, relation connector, main idea and main topic take fixed
     * slots 4, 5, 6, 7, 0 and 1 whatever the level. Other elements use the level capped at 3,
     * except that a subtopic at level 3 or below takes slot 2. So a subtopic at level 5 uses slot
     * 3, and an unlisted element at level 1 uses slot 1. Nothing is written while
     * ThemeEffect.sameVersion is set, and the result is always true.
     */
    public boolean apply(TextFormat format, ElementId elementId, int level, boolean clearThemeFlag) {
        int x = level;
        if (elementId == ElementId.ID4_Floating) {
            x = 4;
        } else if (elementId == ElementId.ID4_Callout) {
            x = 5;
        } else if (elementId == ElementId.ID4_SummaryTopic) {
            x = 6;
        } else if (elementId == ElementId.ID4_RelatConnector) {
            x = 7;
        } else if (elementId == ElementId.ID4_MainIdea) {
            x = 0;
        } else if (elementId == ElementId.ID4_MainTopic) {
            x = 1;
        } else {
            if (x > 3) {
                x = 3;
            } else if (elementId == ElementId.ID4_SubTopic) {
                x = 2;
            } else if (elementId == ElementId.ID4_MainTopic) {
                x = 1;
            }
        }
        if (clearThemeFlag)
            format.clearFlags(3063);

        if (!ThemeEffect.sameVersion) {
            // When a format flag is set, the scheme leaves that property alone: 16 keeps the size
            // and 32 the family, and 64, 128, 256, 512 and 2048 keep style bits 1, 2, 4, 8 and 16.
            if (!format.isFlagSet(16)) {
                format.getCharFormat().setSize(fontSchemes[x].fontSize);
            }
            if (!format.isFlagSet(32)) {
                // Global setting flag 256 forces the default family over the scheme's font name.
                if (BackgroundController.globalSettings().hasFlag(256)) {
                    format.getCharFormat().setFamily(FontUtil.fontFamily);
                } else {
                    format.getCharFormat().setFamily(fontSchemes[x].fontName);
                }
            }
            // take each style bit of the scheme only where the format does not already set it
            int tmpflag = format.getCharFormat().getStyle();
            if (!format.isFlagSet(64)) {
                // Clearing the bit first makes the scheme's bit replace the format's, so a scheme
                // without bit 1 turns it off.
                tmpflag &= ~1;
                if ((fontSchemes[x].flag & 1) != 0)
                    tmpflag |= 1;
            }
            if (!format.isFlagSet(128)) {
                tmpflag &= ~2;
                if ((fontSchemes[x].flag & 2) != 0)
                    tmpflag |= 2;
            }
            if (!format.isFlagSet(256)) {
                tmpflag &= ~4;
                if ((fontSchemes[x].flag & 4) != 0)
                    tmpflag |= 4;
            }
            if (!format.isFlagSet(512)) {
                tmpflag &= ~8;
                if ((fontSchemes[x].flag & 8) != 0)
                    tmpflag |= 8;
            }

            if (!format.isFlagSet(2048)) {
                tmpflag &= ~16;
                if ((fontSchemes[x].flag & 16) != 0)
                    tmpflag |= 16;
            }
            format.getCharFormat().setStyle(tmpflag);
        }
        return true;
    }

    public boolean hasFontSchemes(){
        return fontSchemes != null && fontSchemes.length>0 && fontSchemes[0] != null;
    }

    /**
     * Starts at the current event and ends on the closing ThemeText tag, returning true; errors
     * print the stack and return false. FontSchemeLst allocates the eight slots, and each
     * FontScheme fills the next one in order. A ninth FontScheme stops the parse there, still
     * returning true.
     */
    public boolean parse(XmlPullParser parser) {

        try {
            int fontSchemeIndex = 0;
            while (true) {
                if ((XmlPullParser.END_TAG == parser.getEventType()) && "ThemeText".equals(parser.getName())) {
                    break;
                }
                boolean flag = true;
                if ((XmlPullParser.START_TAG == parser.getEventType())) {
                    if ("ThemeText".equals(parser.getName())) {

                        for (int i = 0; i < parser.getAttributeCount(); ++i) {

                            if ("ID".equals(parser.getAttributeName(i))) {
                                this.id = Integer.parseInt(parser.getAttributeValue(i));
                            } else if ("Name".equals(parser.getAttributeName(i))) {
                                this.name = parser.getAttributeValue(i);
                            }
                        }

                    } else if (parser.getName().equals("FontSchemeLst")) {
                        this.fontSchemes = new FontScheme[8];
                    } else if (parser.getName().equals("FontScheme")) {
                        if(fontSchemeIndex < 8) {
                            this.fontSchemes[fontSchemeIndex] = new FontScheme();
                            this.fontSchemes[fontSchemeIndex].parse(parser);
                            // FontScheme.parse leaves the parser on its own closing tag, so no
                            // extra step is taken here.
                            flag = false;
                            fontSchemeIndex++;
                        }else{
                            break;
                        }
                    }
                }
                if (flag) {
                    parser.next();
                }
            }
            return true;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes ID, then Name when non-empty, then eight FontScheme children holding font name, size
     * and flag.
     */
    public void write(XmlElement parent) {
        XmlElement themeText = XmlElement.createTagged("ThemeText");
        parent.addChild(themeText);
        themeText.setAttrString("ID", String.valueOf(this.id));
        if (!TextUtils.isEmpty(this.name)) {
            themeText.setAttrString("Name", this.name);
        }
        XmlElement element = XmlElement.createTagged("FontSchemeLst");
        themeText.addChild(element);
        for (int i = 0; i < 8; ++i) {
            XmlElement fs = XmlElement.createTagged("FontScheme");
            element.addChild(fs);

            FontScheme fontScheme = this.fontSchemes[i];
            fontScheme.write(fs);
        }
    }
}
