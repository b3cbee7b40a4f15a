/*
 * Describes one theme: shape styles per layout family and topic level, eight text and back color
 * slots, and a page background. These are read from a ThemeEffect XML element and written back in
 * the same shape. readEffect walks the element and sends each child to a reader. applyShapeStyle,
 * applyTextFormat and applyBackground then copy the stored values onto a document's styles,
 * honouring flags and masks the target already carries. MapEffect must be read before the circle,
 * bubble and sector readers run, because their Inherit="1" entries copy the map shape at the same
 * index. writeTo emits the children in the order the readers expect.
 */
package app.diagram.theme;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.TextFormat;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeEffect {
    public int id;
    public String name;
    public int backgroundMode;
    /**
     * Both arrays are indexed 0 to 7 by the slot that applyTextFormat chooses. They are allocated
     * only when a TextColors tag is read, and a slot stays null if its TextColor lacked the
     * matching child.
     */
    public EDColor[] backColors;
    public EDColor[] textColors;
    public EDColor backgroundColor;
    /**
     * Each family has four slots, indexed by topic level 0 to 3. floatingShapes has five slots for
     * the five floating element kinds, and connectorShapes has four, the last of which serves
     * relation connectors.
     */
    public ShapeStyle[] mapShapes;
    public ShapeStyle[] circleShapes;
    public ShapeStyle[] bubbleShapes;
    public ShapeStyle[] sectorShapes;
    public ShapeStyle[] floatingShapes;
    public ShapeStyle[] connectorShapes;
    public Context context;
    /**
     * Allocates empty slot arrays, and nothing fills them until readEffect runs. Until then
     * hasShapes returns false, and writing or applying shapes would reach null slots.
     */
    public ThemeEffect(Context context) {
        this.mapShapes = new ShapeStyle[4];
        this.circleShapes = new ShapeStyle[4];
        this.bubbleShapes = new ShapeStyle[4];
        this.sectorShapes = new ShapeStyle[4];
        this.floatingShapes = new ShapeStyle[5];
        this.connectorShapes = new ShapeStyle[4];
        this.context = context;
        this.backgroundColor = new EDColor();
    }

    public boolean applyBackground(BackgroundController mvDoc, ShapeStyle shapeStyle, boolean replaceExisting, String folderPath) {
        // Acts when replacing is requested, when the style lacks flag 1, or when its fill is none.
        // Otherwise the style is left untouched and false is returned.
        if (replaceExisting || !shapeStyle.hasFlag(1) || shapeStyle.getFill().isNone()) {
            if (replaceExisting) {
                // Replacing resets the quick mask to 0 before the fill is rewritten.
                shapeStyle.setQuickMask(0);
            }
            // Mode 0 empties the fill and mode 1 fills with backgroundColor. Modes 2 to 100 change
            // nothing except opacity.
            if (this.backgroundMode == 0) {
                shapeStyle.getFill().clear();
            } else if (this.backgroundMode == 1) {
                shapeStyle.getFill().setSolidColor(this.backgroundColor);
            } else if (this.backgroundMode > 100) {
                File file = new File(folderPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Modes above 100 select a bundled background texture.
                String assetPath = "background/" + (this.backgroundMode - 100) + ".png";
                // Example: mode 103 copies background/3.png and records background id 3. The copy
                // is named after the current time in milliseconds, so repeated applications
                // normally write distinct files.
                String targetPath = mvDoc.getCacheDir() + System.currentTimeMillis() + ".png";
                BitmapUtils.copyAssetFile(mvDoc.getContext(), assetPath, targetPath);
                shapeStyle.getFill().setUseBackground(false);
                shapeStyle.getFill().setBackgroundId(mvDoc, this.backgroundMode - 100);
                shapeStyle.getFill().setFillType(FillType.PT_Texture);
                shapeStyle.getFill().setImagePath(targetPath);
            }

            // Every applied branch ends with opacity 255, including the modes that set nothing
            // else.
            shapeStyle.getFill().setOpacity(255);
            return true;
        } else {
            return false;
        }
    }

    public boolean applyShapeStyle(ShapeStyle shapeStyle, ElementId elementId, LayoutMode layoutMode, int i, boolean reset) {
        // This blank style is the fallback when no case below matches, for example a radial layout
        // other than circle, bubble or sector, or a connector at level 0 or below.
        ShapeStyle themeShape = new ShapeStyle(this.context);
        // Topic ids are recognised by an ordinal between MainIdea and SubTopic inclusive, so any
        // id declared between those two in ElementId also takes this path.
        if (elementId.ordinal() >= ElementId.ID4_MainIdea.ordinal() && elementId.ordinal() <= ElementId.ID4_SubTopic.ordinal()) {
            // Levels deeper than 3 share the level-3 style: i = 6 reads slot 3.
            if (i > 3) {
                i = 3;
            }

            if (LayoutConstants.isRadialMode(layoutMode)) {
                if (layoutMode == LayoutMode.OLyt_Circle) {
                    themeShape = this.circleShapes[i];
                } else if (layoutMode == LayoutMode.OLyt_Bubble) {
                    themeShape = this.bubbleShapes[i];
                } else if (layoutMode == LayoutMode.OLyt_Sector) {
                    themeShape = this.sectorShapes[i];
                }
            } else {
                // Non-radial layouts use the map shapes.
                themeShape = this.mapShapes[i];
            }
        } else if (elementId == ElementId.ID4_MMConnector) {
            // Connector levels start at 1: i = 1 reads slot 0, i = 2 reads slot 1, and any i of 3
            // or more reads slot 2. Slot 3 is kept for relation connectors.
            int connectorIndex = i - 1;
            if (connectorIndex > 2) {
                connectorIndex = 2;
            }

            if (connectorIndex > -1) {
                // The theme's connector style is copied into the blank object made above, not
                // referenced directly.
                themeShape.copyFrom(this.connectorShapes[connectorIndex]);
            }
        } else if (elementId == ElementId.ID4_RelatConnector) {
            // Relation connectors use a clone of the fourth connector style.
            themeShape = this.connectorShapes[3].clone();
        } else if (elementId == ElementId.ID4_Floating) {
            // Floating, callout, summary topic, boundary and summary map to floating slots 0 to 4
            // in that order, which is the order readMapEffect fills them.
            themeShape = this.floatingShapes[0];
        } else if (elementId == ElementId.ID4_Callout) {
            themeShape = this.floatingShapes[1];
        } else if (elementId == ElementId.ID4_SummaryTopic) {
            themeShape = this.floatingShapes[2];
        } else if (elementId == ElementId.ID4_Boundary) {
            themeShape = this.floatingShapes[3];
        } else if (elementId == ElementId.ID4_Summary) {
            themeShape = this.floatingShapes[4];
        }

        // This flag is static, so it selects the same branch for every theme. This branch leaves
        // line and hand-drawn settings untouched.
        if (ThemeEffect.sameVersion) {
            if (reset) {
                // In this branch a reset clears flags but does not zero the quick mask, so the
                // mask read next still filters the fill copy.
                shapeStyle.clearFlag(24593);
            }

            int mask = shapeStyle.getQuickMask();
            // The quick mask decides which parts of the fill the theme overwrites.
            shapeStyle.getFill().copyWithMaskA(themeShape.getFill(), mask);
            // Flag 2 keeps a user-set shadow.
            if (!shapeStyle.hasFlag(2)) {
                shapeStyle.getShadow().copyFrom(themeShape.getShadow());
            }
        } else {
            if (reset) {
                // Zeroing the mask lets the fill and the line below be copied in full.
                shapeStyle.setQuickMask(0);
            }

            int mask = shapeStyle.getQuickMask();
            shapeStyle.getFill().copyWithMaskA(themeShape.getFill(), mask);
            // Mask bit 4 keeps the current line; when it is clear, the theme line replaces it.
            if ((mask & 4) == 0) {
                shapeStyle.getLine().copyFrom(themeShape.getLine());
            }

            // Hand-drawn settings are copied in this branch without any mask or flag check.
            shapeStyle.getHandDrawn().copyFrom(themeShape.getHandDrawn());
            // Flag 2 keeps a user-set shadow.
            if (!shapeStyle.hasFlag(2)) {
                shapeStyle.getShadow().copyFrom(themeShape.getShadow());
            }
        }

        // Always returns true, whether or not a theme style matched.
        return true;
    }

    public boolean applyTextFormat(TextFormat textFormat, ElementId elementId, int i, boolean reset) {
        // Picks the text color slot: main idea 0, main topic 1, sub topic 2, floating 4, callout
        // 5, summary topic 6, relation connector 7.
        if (elementId == ElementId.ID4_Floating) {
            i = 4;
        } else if (elementId == ElementId.ID4_Callout) {
            i = 5;
        } else if (elementId == ElementId.ID4_SummaryTopic) {
            i = 6;
        } else if (elementId == ElementId.ID4_RelatConnector) {
            i = 7;
        } else if (elementId == ElementId.ID4_MainIdea) {
            i = 0;
        } else if (elementId == ElementId.ID4_MainTopic) {
            i = 1;
        } else {
            // Other ids keep their level i, capped at 3. A sub topic with i above 3 also lands
            // here and gets slot 3, not 2.
            if (i > 3) {
                i = 3;
            } else if (elementId == ElementId.ID4_SubTopic) {
                i = 2;
            } else if (elementId == ElementId.ID4_MainTopic) {
                i = 1;
            }
        }

        // A reset clears format flags and resets the character and paragraph formats before any
        // theme colors are applied.
        if (reset) {
            textFormat.clearFlags(11264);
            textFormat.getCharFormat().reset();
            textFormat.getParagraphFormat().reset();
        }

        // The back color is applied only outside sameVersion, only when flag 2048 is unset, and
        // only when the slot holds a color with nonzero ARGB. A zero value counts as no back
        // color, which matches how writeTo treats it.
        if (!ThemeEffect.sameVersion && !textFormat.hasFlag(2048) && this.backColors[i] != null && this.backColors[i].getArgb() != 0) {
            textFormat.getCharFormat().setBkColor(this.backColors[i].toString());
        }

        // Flag 1024 keeps the current text color. Otherwise textColors[i] must be non-null,
        // because both its clone and its string form are used.
        if (!textFormat.hasFlag(1024)) {
            textFormat.setColor(this.textColors[i].clone());
            textFormat.getCharFormat().setColor(this.textColors[i].toString());
        }

        return true;
    }

    /**
     * Only the first slot of each family is checked.
     */
    public boolean hasShapes() {
        return this.mapShapes[0] != null || this.circleShapes[0] != null || this.bubbleShapes[0] != null || this.sectorShapes[0] != null || this.floatingShapes[0] != null || this.connectorShapes[0] != null;
    }

    /**
     * Consumes events up to the ThemeEffect end tag and passes each known child to its reader.
     * Every reader called here stops with the parser on its own end tag, and the loop then moves
     * past it. Returns true on reaching the end tag, and false after a printed XML or IO error;
     * fields read before the error are kept.
     */
    public boolean readEffect(XmlPullParser parser) {
        try {
            // Counts TextColor entries in order. Entries past the eighth are still counted but are
            // not read.
            int colorIndex = 0;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"ThemeEffect".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if (parser.getName().equals("ThemeEffect")) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("ID".equals(parser.getAttributeName(i))) {
                                id = Integer.parseInt(parser.getAttributeValue(i));
                            } else if ("Name".equals(parser.getAttributeName(i))) {
                                name = parser.getAttributeValue(i);
                            }
                        }
                    } else if (parser.getName().equals("MapEffect")) {
                        readMapEffect(parser);
                    } else if (parser.getName().equals("CircleEffect")) {
                        readCircleEffect(parser);
                    } else if (parser.getName().equals("BubbleEffect")) {
                        readBubbleEffect(parser);
                    } else if (parser.getName().equals("SectorEffect")) {
                        readSectorEffect(parser);
                    } else if (parser.getName().equals("TextColors")) {
                        // Allocates both color arrays, so TextColors must come before any
                        // TextColor, whose reader writes into them.
                        textColors = new EDColor[8];
                        backColors = new EDColor[8];
                    } else if (parser.getName().equals("TextColor")) {
                        if (colorIndex < 8) {
                            readTextColor(parser, colorIndex);
                        }

                        ++colorIndex;
                    } else if (parser.getName().equals("Background")) {
                        readBackground(parser);
                    }
                }
                eventType = parser.next();
            }
            return true;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads Mode from the Background start tag the parser is on. It then parses a Color child into
     * the existing backgroundColor object, reading up to the Background end tag. A non-numeric
     * Mode throws NumberFormatException out of the method.
     */
    public final void readBackground(XmlPullParser parser) {
        try {
            if ("Background".equals(parser.getName())) {
                for (int i = 0; i < parser.getAttributeCount(); ++i) {
                    if ("Mode".equals(parser.getAttributeName(i))) {
                        backgroundMode = Integer.parseInt(parser.getAttributeValue(i));
                    }
                }
            }

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"Background".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if ("Color".equals(parser.getName())) {
                        backgroundColor.parseXml(parser, "Color");
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each ShapeFormat fills the next bubble slot. With Inherit="1" it copies the map shape at the
     * same index instead of parsing, so MapEffect must already have been read. Entries past the
     * fourth are counted and ignored.
     */
    public final void readBubbleEffect(XmlPullParser parser) {
        try {
            int shapeId = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"BubbleEffect".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if (parser.getName().equals("ShapeFormat")) {
                        String inherit = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("Inherit".equals(parser.getAttributeName(i))) {
                                inherit = parser.getAttributeValue(i);
                            }
                        }
                        if (shapeId < bubbleShapes.length) {
                            bubbleShapes[shapeId] = new ShapeStyle(context);
                            if ("1".equals(inherit)) {
                                bubbleShapes[shapeId].copyFrom(mapShapes[shapeId]);
                            } else {
                                bubbleShapes[shapeId].parseXml(parser);
                            }
                        }

                        ++shapeId;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the circle slots the same way readBubbleEffect fills the bubble slots, including
     * Inherit copies from mapShapes.
     */
    public final void readCircleEffect(XmlPullParser parser) {
        try {
            int shapeId = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"CircleEffect".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if (parser.getName().equals("ShapeFormat")) {
                        String inherit = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("Inherit".equals(parser.getAttributeName(i))) {
                                inherit = parser.getAttributeValue(i);
                            }
                        }
                        if (shapeId < circleShapes.length) {
                            circleShapes[shapeId] = new ShapeStyle(context);
                            if ("1".equals(inherit)) {
                                circleShapes[shapeId].copyFrom(mapShapes[shapeId]);
                            } else {
                                circleShapes[shapeId].parseXml(parser);
                            }
                        }

                        ++shapeId;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ShapeFormat entries fill one flat sequence: indexes 0 to 3 are map shapes, 4 to 8 floating
     * shapes, and 9 to 12 connector shapes. For example, the tenth entry, shapeId 9, becomes
     * connectorShapes[0]. Entries past the thirteenth are ignored.
     */
    public final void readMapEffect(XmlPullParser parser) {
        try {
            int shapeId = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"MapEffect".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if (parser.getName().equals("ShapeFormat")) {
                        // The first 4 shapes are topics, the next 5 floating elements, the rest connectors.
                        if (shapeId < 4) {
                            mapShapes[shapeId] = new ShapeStyle(context);
                            mapShapes[shapeId].parseXml(parser);
                        } else if (shapeId - 4 < 5) {
                            floatingShapes[shapeId - 4] = new ShapeStyle(context);
                            floatingShapes[shapeId - 4].parseXml(parser);
                        } else if (shapeId - 4 - 5 < connectorShapes.length) {
                            connectorShapes[shapeId - 4 - 5] = new ShapeStyle(context);
                            connectorShapes[shapeId - 4 - 5].parseXml(parser);
                        }

                        ++shapeId;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the sector slots the same way readBubbleEffect fills the bubble slots, including
     * Inherit copies from mapShapes.
     */
    public final void readSectorEffect(XmlPullParser parser) {
        try {
            int shapeId = 0;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !"SectorEffect".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if (parser.getName().equals("ShapeFormat")) {
                        String inherit = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("Inherit".equals(parser.getAttributeName(i))) {
                                inherit = parser.getAttributeValue(i);
                            }
                        }
                        if (shapeId < sectorShapes.length) {
                            sectorShapes[shapeId] = new ShapeStyle(context);
                            if ("1".equals(inherit)) {
                                sectorShapes[shapeId].copyFrom(mapShapes[shapeId]);
                            } else {
                                sectorShapes[shapeId].parseXml(parser);
                            }
                        }

                        ++shapeId;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills slot i from the Color and BackColor children, up to the TextColor end tag. A missing
     * child leaves that slot as it was, which is null right after TextColors allocated the arrays.
     */
    public void readTextColor(XmlPullParser parser, int i) {
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_TAG
                    || !"TextColor".equals(parser.getName())) {
                if (XmlPullParser.START_TAG == eventType) {
                    if (parser.getName().equals("Color")) {
                        textColors[i] = new EDColor();
                        textColors[i].parseXml(parser, "Color");
                    } else if (parser.getName().equals("BackColor")) {
                        backColors[i] = new EDColor();
                        backColors[i].parseXml(parser, "BackColor");
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean sameVersion;

    /**
     * Writes every slot, so all map, floating, connector, circle, bubble and sector slots and all
     * eight text colors must be non-null. MapEffect lists 4 map, 5 floating and 4 connector
     * shapes, in the same order readMapEffect reads them back.
     */
    public void writeTo(XmlElement out, boolean flag) {
        int i;
        XmlElement eNode1 = XmlElement.createTagged("ThemeEffect");
        out.addChild(eNode1);
        eNode1.setAttrString("ID", String.valueOf(id));
        if (!TextUtils.isEmpty(name)) {
            eNode1.setAttrString("Name", name);
        }
        XmlElement eNode2 = XmlElement.createTagged("MapEffect");
        eNode1.addChild(eNode2);
        for (i = 0; i < 4; i++) {
            mapShapes[i].writeXml(eNode2, context);
        }
        for (i = 0; i < 5; i++) {
            floatingShapes[i].writeXml(eNode2, context);
        }
        for (i = 0; i < 4; i++) {
            connectorShapes[i].writeXml(eNode2, context);
        }

        XmlElement eNode3 = XmlElement.createTagged("CircleEffect");
        eNode1.addChild(eNode3);
        for (i = 0; i < 4; i++) {
            // When flag is set, or when the shape equals the map shape at that index, only an
            // Inherit="1" placeholder is written. Reading that placeholder copies the map shape
            // back.
            if (flag || circleShapes[i].isSameAs(mapShapes[i])) {
                XmlElement e = XmlElement.createTagged("ShapeFormat");
                e.setAttrString("Inherit", "1");
                eNode3.addChild(e);
            } else {
                circleShapes[i].writeXml(eNode3, context);
            }
        }
        XmlElement eNode4 = XmlElement.createTagged("BubbleEffect");
        eNode1.addChild(eNode4);

        for (i = 0; i < 4; i++) {
            if (flag || bubbleShapes[i].isSameAs(mapShapes[i])) {
                XmlElement e = XmlElement.createTagged("ShapeFormat");
                e.setAttrString("Inherit", "1");
                eNode4.addChild(e);
            } else {
                bubbleShapes[i].writeXml(eNode4, context);
            }
        }
        XmlElement eNode5 = XmlElement.createTagged("SectorEffect");
        eNode1.addChild(eNode5);
        for (i = 0; i < 4; i++) {
            if (flag || sectorShapes[i].isSameAs(mapShapes[i])) {
                XmlElement e = XmlElement.createTagged("ShapeFormat");
                e.setAttrString("Inherit", "1");
                eNode5.addChild(e);
            } else {
                sectorShapes[i].writeXml(eNode5, context);
            }
        }
        XmlElement eNode6 = XmlElement.createTagged("TextColors");
        eNode1.addChild(eNode6);
        // Always writes eight entries, one per text color slot. Back colors that are null or have
        // zero ARGB are left out, matching how applyTextFormat ignores them.
        for (i = 0; i < 8; i++) {
            XmlElement eNode7 = XmlElement.createTagged("TextColor");
            eNode6.addChild(eNode7);
            textColors[i].writeXml(eNode7, "");
            if (backColors[i] != null) {
                if (backColors[i].getArgb() != 0) {
                    backColors[i].writeXml(eNode7, "BackColor");
                }
            }
        }
        XmlElement eNode8 = XmlElement.createTagged("Background");
        eNode1.addChild(eNode8);
        eNode8.setAttrString("Mode", String.valueOf(backgroundMode));
        // The color is written only for mode 1, the only mode in which applyBackground uses it.
        if(backgroundMode == 1 && backgroundColor != null) {
            backgroundColor.writeXml(eNode8, "Color");
        }
    }

}
