/*
 * Holds one colour scheme as a 12×7 table. Row 0 is white, row 1 is black, and rows 2–11 are the
 * ten accents read from a ColorScheme element. Column 0 of each row holds the base colour and
 * columns 1–6 hold shades derived from it. parseThemeColor reads the ID, the name and the accents,
 * then calls deriveShades to fill the shade columns and their percentages; toXml writes the same
 * ID, name and accents back out. applyThemeFill and applyColorToSelection map a fill index to an
 * accent row to recolour shape styles and text runs, and restoreThemeColor resets colours bound to
 * a slot back to that slot's base colour.
 */
package app.diagram.theme;

import android.graphics.Color;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.XmlElement;
import j.h.c.h.svg.TextFormat;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeColor {

    /**
     * Set from the Name attribute and may stay null, in which case toXml leaves the Name attribute
     * out.
     */
    public String schemeName;
    /**
     * For each row, the percentage used to build each shade column: positive numbers go with
     * mixWithWhite, negative with mixWithBlack, and column 0 stays 0.
     */
    public int[][] tintOffsets = new int[12][7];
    /**
     * The row is the theme slot (0 white, 1 black, 2..11 Accent1..Accent10) and the column is the
     * shade, with 0 as the base; EDColor slot numbers are one higher than the row.
     */
    public int[][] colors = new int[12][7];
    /**
     * Read as a decimal int from the ID attribute; ThemeColorSet.findThemeColor matches schemes on
     * this value.
     */
    public int schemeId;

    /**
     * Returns the array itself, so a caller's writes change this scheme's colours.
     */
    public int[][] getColors() { return colors; }

    public int getSchemeId() { return schemeId; }

    public String getSchemeName() { return schemeName; }

    /**
     * The parser must sit on or inside a ThemeColor element. The loop stops on the ThemeColor end
     * tag without consuming it, so the caller must not advance past it again. On an
     * XmlPullParserException or IOException the trace is printed and deriveShades is skipped.
     */
    public void parseThemeColor(XmlPullParser parser) {
        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG
                    && "ThemeColor".equals(parser.getName()))) {
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "ThemeColor":
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if ("ID".equals(parser.getAttributeName(i))) {
                                    schemeId = Integer.parseInt(parser.getAttributeValue(i));
                                    if (schemeId == 45) {
                                        schemeId = 45;
                                    }
                                } else if ("Name".equals(parser.getAttributeName(i))) {
                                    schemeName = parser.getAttributeValue(i);
                                }
                            }
                            break;
                        case "ColorScheme":
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                // Accent n goes to row n+1, column 0: Accent1 lands in row 2 and
                                // Accent10 in row 11. Unknown attributes are ignored, and an
                                // accent that is absent keeps its current value, which is 0 in a
                                // fresh object.
                                switch (parser.getAttributeName(i)) {
                                    case "Accent1":
                                        colors[2][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent2":
                                        colors[3][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent3":
                                        colors[4][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent4":
                                        colors[5][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent5":
                                        colors[6][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent6":
                                        colors[7][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent7":
                                        colors[8][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent8":
                                        colors[9][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent9":
                                        colors[10][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                    case "Accent10":
                                        colors[11][0] = Color.parseColor(parser.getAttributeValue(i));
                                        break;
                                }
                            }
                            break;
                    }
                }
                // The end-tag test runs before each advance, so the closing ThemeColor tag is left
                // as the current event.
                parser.next();
            }
            // Runs only after every base colour is known, and it rebuilds the shades of all 12
            // rows, including the white and black rows.
            deriveShades();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the ID, a non-empty Name and the ten accent bases. The white and black rows and
     * all shades are left out because the constructor and deriveShades recreate them when the
     * element is parsed again.
     */
    public void toXml(XmlElement parentNode) {
        XmlElement themeColorNode = XmlElement.createTagged("ThemeColor");
        parentNode.addChild(themeColorNode);
        themeColorNode.setAttrString("ID", String.valueOf(schemeId));
        if (schemeName != null && schemeName.length() != 0) {
            themeColorNode.setAttrString("Name", schemeName);
        }

        XmlElement colorSchemeNode = XmlElement.createTagged("ColorScheme");
        themeColorNode.addChild(colorSchemeNode);
        colorSchemeNode.setAttrString("Accent1", formatHexColor(colors[2][0]));
        colorSchemeNode.setAttrString("Accent2", formatHexColor(colors[3][0]));
        colorSchemeNode.setAttrString("Accent3", formatHexColor(colors[4][0]));
        colorSchemeNode.setAttrString("Accent4", formatHexColor(colors[5][0]));
        colorSchemeNode.setAttrString("Accent5", formatHexColor(colors[6][0]));
        colorSchemeNode.setAttrString("Accent6", formatHexColor(colors[7][0]));
        colorSchemeNode.setAttrString("Accent7", formatHexColor(colors[8][0]));
        colorSchemeNode.setAttrString("Accent8", formatHexColor(colors[9][0]));
        colorSchemeNode.setAttrString("Accent9", formatHexColor(colors[10][0]));
        colorSchemeNode.setAttrString("Accent10", formatHexColor(colors[11][0]));
    }

    /**
     * Integer.toHexString drops leading zeros, so the padding keeps all eight ARGB digits:
     * 0x00FF0000 gives "ff0000", which becomes "#00ff0000", while 0xFFC00000 gives "#ffc00000".
     */
    public final String formatHexColor(int color) {
        String hex = Integer.toHexString(color);
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return "#" + hex;
    }

    /**
     * Sets the white and black base rows; the accent rows stay 0 until parseThemeColor fills them.
     */
    public ThemeColor() {
        schemeId = 0;
        for (int y = 0; y < 12; ++y) {
            for (int x = 0; x < 7; ++x) {
                tintOffsets[y][x] = 0;
            }
        }
        colors[0][0] = 0xFFFFFFFF;
        colors[1][0] = 0xFF000000;
        Color.argb(0xff, 0xc0, 0x00, 0x00);
        Color.argb(0xff, 0xff, 0x00, 0x00);
        Color.argb(0xff, 0xff, 0xc0, 0x00);
        Color.argb(0xff, 0xff, 0xff, 0x00);
        Color.argb(0xff, 0x92, 0xd0, 0x50);
        Color.argb(0xff, 0x00, 0xb0, 0x50);
        Color.argb(0xff, 0x00, 0xb0, 0xf0);
        Color.argb(0xff, 0x00, 0x70, 0xc0);
        Color.argb(0xff, 0x00, 0x20, 0x60);
        Color.argb(0xff, 0x70, 0x30, 0xa0);
    }

    /**
     * Recolours the shadow, fill and line colours of a shape with the accent colour
     * chosen by themeFill; -1 only resets colours bound to theme slots.
     */
    public boolean applyThemeFill(ShapeStyle shapeStyle, int themeFill, boolean forceApply) {
        // Each part has its own mask bits: 2 for the shadow, 0x4001 for the fill and 0x2010 for
        // the line. If any of a part's bits is set, that part is not moved to the new accent and
        // is only reset through restoreThemeColor.
        int modifyFlags = shapeStyle.getMask();

        int accentId = 0;
        // With -1, the shadow and every fill and line stop that is bound to a theme slot is reset
        // to that slot's base colour; colours with no slot are left as they are.
        if (themeFill == -1) {
            boolean modified;

            EDColor color = shapeStyle.getShadow().getColor();
            modified = restoreThemeColor(color);
            if (modified) {
                shapeStyle.getShadow().setColor(color);
            }

            for (int i = 0; i < shapeStyle.getFill().getStops().size(); ++i) {
                EDColor fillColor = shapeStyle.getFill().getStops().get(i).getSecond();
                modified = restoreThemeColor(fillColor);
                if (modified) {
                    shapeStyle.getFill().getStops().get(i).setSecond(fillColor);
                }
            }

            for (int i = 0; i < shapeStyle.getLine().getFill().getStops().size(); ++i) {
                EDColor lineColor = shapeStyle.getLine().getFill().getStops().get(i).getSecond();
                modified = restoreThemeColor(lineColor);
                if (modified) {
                    shapeStyle.getLine().getFill().getStops().get(i).setSecond(lineColor);
                }
            }
        } else {
            // Values below -10 map through -themeFill-11, so -13 gives row 2 and -15 gives row 4.
            // Non-negative values use themeFill%10+2, so 0 gives row 2, 9 gives row 11 and 13
            // gives row 5.
            if (themeFill < -10) {
                accentId = -1 * themeFill - 1 - 10;
            } else {
                accentId = themeFill % 10 + 2;
            }

            // 处理阴影
            boolean modified = (modifyFlags & 2) == 0;
            EDColor color = shapeStyle.getShadow().getColor();
            if (modified && color.getThemeColor() > 2) {
                color.applyTint(colors[accentId][0], accentId + 1);
                shapeStyle.getShadow().setColor(color);
            } else if (restoreThemeColor(color)) {
                shapeStyle.getShadow().setColor(color);
            }

            // 处理填充色
            modified = (modifyFlags & 0x4001) == 0;
            // Each gradient stop is handled on its own, and setSecond writes the changed colour
            // back into that stop.
            for (int i = 0; i < shapeStyle.getFill().getStops().size(); ++i) {
                EDColor fillColor = shapeStyle.getFill().getStops().get(i).getSecond();
                if (modified && fillColor.getThemeColor() > 2) {
                    fillColor.applyTint(colors[accentId][0], accentId + 1);
                    shapeStyle.getFill().getStops().get(i).setSecond(fillColor);
                } else if (restoreThemeColor(fillColor)) {
                    shapeStyle.getFill().getStops().get(i).setSecond(fillColor);
                }
            }

            // 处理边框色
            modified = (modifyFlags & 0x2010) == 0;
            for (int i = 0; i < shapeStyle.getLine().getFill().getStops().size(); ++i) {
                EDColor lineColor = shapeStyle.getLine().getFill().getStops().get(i).getSecond();
                if (modified && lineColor.getThemeColor() > 2) {
                    lineColor.applyTint(colors[accentId][0], accentId + 1);
                    shapeStyle.getLine().getFill().getStops().get(i).setSecond(lineColor);
                } else if (restoreThemeColor(lineColor)) {
                    shapeStyle.getLine().getFill().getStops().get(i).setSecond(lineColor);
                }
            }
        }
        return true;
    }


    /** Resets a colour bound to one of the 12 theme slots to that slot's base colour. */
    public boolean restoreThemeColor(EDColor colorValue) {
        // Theme slots are 1-based, so slot 1 maps to row 0 (white) and slot 12 to row 11. Any
        // value outside 1..12, including 0, means the colour has no slot, and it is returned
        // untouched with false.
        int themeId = colorValue.getThemeColor() - 1;
        if (themeId >= 0 && themeId < 12) {
            colorValue.applyTint(colors[themeId][0], -1);
            return true;
        }
        return false;
    }

    /**
     * Uses the same accent mapping as applyThemeFill for a non-negative themeFill; for example, 12
     * gives row 4 and slot 5. A negative themeFill, or a run with flag 1024 set, only gets its
     * slot colour restored.
     */
    public boolean applyColorToSelection(TextFormat richTextItem, int themeFill, boolean forceApply) {
        if (themeFill >= 0 && !richTextItem.isFlagSet(1024)) {
            if (richTextItem.getColor().getThemeColor() > 2) {
                int accentId = themeFill % 10 + 2;
                richTextItem.getColor().applyTint(colors[accentId][0], accentId + 1);
            } else {
                restoreThemeColor(richTextItem.getColor());
            }
        } else {
            restoreThemeColor(richTextItem.getColor());
        }

        // Runs in every branch, so the character format always receives the string form of the
        // colour as it ends up.
        richTextItem.getCharFormat().setColor(richTextItem.getColor().toString());
        return true;
    }

    /**
     * Returns the ten accent base colours in the order Accent1..Accent10, without the white and
     * black rows or any shades.
     */
    public int[] getPreviewColors() {
        int[] previewColors = new int[10];
        for (int i = 2; i < 12; ++i) {
            previewColors[i - 2] = colors[i][0];
        }
        return previewColors;
    }

    /**
     * Derives six lighter/darker variants of every base colour, chosen by its brightness,
     * and stores the matching percentages in tintOffsets.
     */
    public final void deriveShades() {
        for (int i = 0; i < 12; ++i) {
            float[] hsv = new float[3];
            Color.colorToHSV(colors[i][0], hsv);
            // HSV value scaled to 0..255 and truncated; this number picks the branch below.
            int value = (int) (hsv[2] * 255.0f);
            // Near-black colours are only lightened, in small steps. Black (value 0) gets 21%..1%
            // of white, and the recorded offsets equal each fraction times 100.
            if (value < 50) {
                colors[i][1] = ColorUtils.mixWithWhite(colors[i][0], 0.21f);
                colors[i][2] = ColorUtils.mixWithWhite(colors[i][0], 0.14f);
                colors[i][3] = ColorUtils.mixWithWhite(colors[i][0], 0.10f);
                colors[i][4] = ColorUtils.mixWithWhite(colors[i][0], 0.06f);
                colors[i][5] = ColorUtils.mixWithWhite(colors[i][0], 0.03f);
                colors[i][6] = ColorUtils.mixWithWhite(colors[i][0], 0.01f);

                tintOffsets[i][1] = 21;
                tintOffsets[i][2] = 14;
                tintOffsets[i][3] = 10;
                tintOffsets[i][4] = 6;
                tintOffsets[i][5] = 3;
                tintOffsets[i][6] = 1;
            } else if (value >=50 && value <= 200) {
                colors[i][1] = ColorUtils.mixWithWhite(colors[i][0], 0.80f);
                colors[i][2] = ColorUtils.mixWithWhite(colors[i][0], 0.60f);
                colors[i][3] = ColorUtils.mixWithWhite(colors[i][0], 0.40f);
                colors[i][4] = ColorUtils.mixWithWhite(colors[i][0], 0.20f);
                colors[i][5] = ColorUtils.mixWithBlack(colors[i][0], 0.25f);
                colors[i][6] = ColorUtils.mixWithBlack(colors[i][0], 0.5f);

                tintOffsets[i][1] = 80;
                tintOffsets[i][2] = 60;
                tintOffsets[i][3] = 40;
                tintOffsets[i][4] = 20;
                tintOffsets[i][5] = -25;
                tintOffsets[i][6] = -50;
            } else {
                colors[i][1] = ColorUtils.mixWithBlack(colors[i][0], 0.17f);
                colors[i][2] = ColorUtils.mixWithBlack(colors[i][0], 0.32f);
                colors[i][3] = ColorUtils.mixWithBlack(colors[i][0], 0.46f);
                colors[i][4] = ColorUtils.mixWithBlack(colors[i][0], 0.57f);
                colors[i][5] = ColorUtils.mixWithBlack(colors[i][0], 0.67f);
                colors[i][6] = ColorUtils.mixWithBlack(colors[i][0], 0.76f);

                tintOffsets[i][1] = -17;
                tintOffsets[i][2] = -32;
                tintOffsets[i][3] = -46;
                tintOffsets[i][4] = -57;
                tintOffsets[i][5] = -67;
                tintOffsets[i][6] = -76;
            }
        }
    }
}
