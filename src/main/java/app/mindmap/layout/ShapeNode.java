/*
 * Models a diagram shape by its center position, width, height and rotation, plus a flag word and
 * a style set. updateMatrix turns the geometry into the shape's own matrix, updateBounds turns it
 * into an axis-aligned box, and refreshGeometry runs both down the child tree. Geometry
 * round-trips through a "Transform" XML element in readXml and writeXml. Numbered property ids
 * copy values from a source line, fill or shadow format into this shape's style, and each sets a
 * dirty bit. Points move between world and local space through the parents' chained matrices, and
 * renderBitmapFull draws the shape, its children or its page into a new bitmap.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.edit.command.TextRunState;
import app.format.types.FillType;
import app.sector.geom.AngleMath;
import app.sector.geom.PathCoord;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.edit.selection.TopicDecorator;
import j.h.c.h.svg.Counter;
import app.util.TextUtil;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Shape that carries its own geometry and style. asPage returns this object, so code that holds
 * a plain Shape reaches these members through asPage(). copyFrom, copyShape and the matrix walks
 * below depend on this.
 */
public class ShapeNode extends Shape implements Cloneable {
    /**
     * The node spans half of each measure on either side of position, and the value is read
     * through getValue.
     */
    public PathCoord width;
    public PathCoord height;
    /**
     * The center of the node, not a corner. Bounds, matrix and the corner getters all subtract
     * half the size from it.
     */
    public PathPoint position;
    /**
     * The main style set. Every apply method in this class writes into it, and isStyled reads its
     * quick mask.
     */
    public ShapeStyle style;
    /**
     * A second style set. In this class it is only created here and returned by getAltStyle, and
     * copyFrom, clone and copyShape do not assign it.
     */
    public ShapeStyle altStyle;
    /**
     * Degrees, applied about the node's center by updateMatrix. Values within 0.001 of zero count
     * as no rotation there and are not written by writeXml.
     */
    public float rotation;
    /**
     * A bit set read by hasFlag and changed by addFlags and clearFlags, where bit 32 also spreads
     * to child nodes.
     */
    public int flags;
    public String name;
    public String text;

    /**
     * Every geometry and style object is created here, so readXml and the setters can fill them in
     * place.
     */
    public ShapeNode(Context context) {
        super(context);
        this.name = "";
        this.text = "";
        this.width = new PathCoord();
        this.height = new PathCoord();
        this.position = new PathPoint();
        this.style = new ShapeStyle(context);
        this.altStyle = new ShapeStyle(context);
    }

    @Override
    public ShapeNode asPage() {
        return this;
    }

    /**
     * True when any bit of the mask is set, not only when all are: with flags 16, hasFlag(48) is
     * true.
     */
    public boolean hasFlag(int i) {
        return (i & this.flags) != 0;
    }

    /**
     * Clears the given bits using flag ^ -1, which is the bitwise complement. Flags 6 with
     * clearFlags(4) leaves 2, and a zero mask changes nothing.
     */
    public void clearFlags(int flag) {
        if (flag != 0) {
            this.flags &= flag ^ -1;
        }
        // Only bit 32 is passed down. When asImage() is non-null, each non-null child that is a
        // node clears bit 32, and repeats this for its own children when its asImage() is
        // non-null.
        if ((flag & 32) != 0 && asImage() != null) {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null && children.get(i).asPage() != null) {
                    children.get(i).asPage().clearFlags(32);
                }
            }
        }
    }

    /**
     * Sets the given bits. skipConnectors is only handed on in the recursive calls below.
     */
    public void addFlags(int flag, boolean skipConnectors) {
        if (flag != 0) {
            this.flags = flag | this.flags;
        }
        // As in clearFlags, bit 32 spreads to every non-null child node, and only when asImage()
        // is non-null.
        if ((flag & 32) != 0) {
            if (asImage() != null) {
                Vector<Shape> children = getChildren();
                for (int i = 0; i < children.size(); i++) {
                    if (children.get(i) != null && children.get(i).asPage() != null) {
                        children.get(i).asPage().addFlags(32, skipConnectors);
                    }
                }
            }
        }
    }

    /**
     * 4095 keeps the low twelve bits of the style's quick mask, so any one of those bits counts as
     * styled.
     */
    public boolean isStyled() {
        return (this.style.getQuickMask() & 4095) != 0;
    }

    /**
     * Normally this is the stored center. For a topic in layout OLyt_Sector whose label is hidden,
     * the center of its local bounds is used instead.
     */
    public PointF getCenterPoint() {
        PointF pointFF = getPositionData().toPointF();
        Topic topicAsListener = asListener();
        if (topicAsListener != null && topicAsListener.getLayout() == LayoutMode.OLyt_Sector && !topicAsListener.isLabelVisible()) {
            RectF localBounds = topicAsListener.getLocalBounds(false);
            pointFF.set(localBounds.centerX(), localBounds.centerY());
        }
        return pointFF;
    }

    /**
     * Reads child elements until the end tag named endTag. Unknown elements are skipped, and a missing
     * Angle value keeps the current rotation.
     */
    public void readXml(XmlPullParser xmlPullParser, String endTag) {
        try {
            // Starts from the parser's current event, so the caller must place the parser at or
            // inside the element to read.
            int eventType = xmlPullParser.getEventType();
            while (true) {
                // The loop ends only at an end tag with this name. endTag must therefore be
                // non-null and must name the enclosing element.
                if (eventType == XmlPullParser.END_TAG && endTag.equals(xmlPullParser.getName())) {
                    break;
                }
                // Text, child end tags and other events are skipped one at a time.
                if (eventType != XmlPullParser.START_TAG || xmlPullParser.getName() == null) {
                    eventType = xmlPullParser.next();
                } else {
                    String name = xmlPullParser.getName();
                    
                    switch (name) {
                        case "Width":
                            this.width.parseXml(xmlPullParser);
                            break;
                        case "Height":
                            this.height.parseXml(xmlPullParser);
                            break;
                        // Angle comes from its value attribute. When that is absent the old
                        // rotation stays, which is how an angle that writeXml omitted reads back.
                        case "Angle":
                            String strReadValueAttr = readValueAttr(xmlPullParser);
                            if (strReadValueAttr != null) {
                                this.rotation = TextUtil.parseFloatSafe(strReadValueAttr);
                            }
                            break;
                        case "CX":
                            this.position.getX().parseXml(xmlPullParser);
                            break;
                        case "CY":
                            this.position.getY().parseXml(xmlPullParser);
                            break;
                    }
                    // Each start tag, known or not, is followed by exactly one call to next().
                    eventType = xmlPullParser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse or read error, the values parsed so far stay and the listener position
            // below is not updated.
            e.printStackTrace();
            return;
        }
        // After a clean parse, a topic listener is moved to the newly read center.
        if (asListener() != null) {
            asListener().setPosition(this.position.toPointF());
        }
    }

    /**
     * Appends one Transform child holding Width, Height, an optional Angle, CX and CY, the same
     * names readXml accepts.
     */
    public void writeXml(XmlElement xmlElement) {
        XmlElement xmlElementCreateTagged = XmlElement.createTagged("Transform");
        xmlElement.addChild(xmlElementCreateTagged);
        this.width.writeXml(xmlElementCreateTagged, "Width");
        this.height.writeXml(xmlElementCreateTagged, "Height");
        // Rotations within 0.001 of zero are left out, so readXml then keeps whatever rotation the
        // node already had.
        if (Math.abs(this.rotation) > 0.001d) {
            XmlAttrs.addFloatChild(xmlElementCreateTagged, "Angle", this.rotation);
        }
        this.position.getX().writeXml(xmlElementCreateTagged, "CX");
        this.position.getY().writeXml(xmlElementCreateTagged, "CY");
    }

    public void setRotation(float degrees) {
        this.rotation = degrees;
    }

    public void setPositionXY(float x, float y) {
        this.position.setValues(x, y);
    }

    /**
     * Assigns the given object itself, so later changes to fillStyle show up in this node's style.
     */
    public void setFillStyle(FillStyle fillStyle) {
        this.style.fill = fillStyle;
    }

    /**
     * Sets the style dirty bit that applyFillProperty would set for the same id, without copying
     * any value. 495 sets 16384, and 500, 501, 505 to 512, 521 to 820 and 821 set bit 1. Any other
     * id changes nothing. Example: 650 lies in 621 to 720 and sets bit 1, while 900 is ignored.
     */
    public void markStyleDirty(int i) {
        if (i != 495) {
            if (i != 821 && i != 500 && i != 501) {
                switch (i) {
                    case 505:
                    case 506:
                    case 507:
                    case 508:
                    case 509:
                    case 510:
                    case 511:
                    case 512:
                        break;
                    default:
                        if (i >= 521 && i <= 620) {
                            this.style.addFlags(1);
                            return;
                        }
                        if (i >= 621 && i <= 720) {
                            this.style.addFlags(1);
                            return;
                        } else {
                            if (i >= 721 && i <= 820) {
                                this.style.addFlags(1);
                                return;
                            }
                            return;
                        }
                }
            }
            this.style.addFlags(1);
        } else {
            this.style.addFlags(16384);
        }
    }

    /**
     * Returns the live line format of the style, not a copy.
     */
    public LineFormat getLineStyle() {
        return this.style.line;
    }

    /**
     * Copies one line attribute from lineFormat into this node's own style, using the ids of
     * applyElementStyle.
     */
    public void applyLineProperty(LineFormat lineFormat, int i) {
        applyElementStyle(this.style, lineFormat, i);
    }

    /**
     * Copies the attribute named by id i from lineFormat into shapeStyle.line and sets the
     * matching dirty bit on shapeStyle. The fill and stop ids set bit 16, 490 sets 8192 and 100
     * sets 4080. Ids not handled copy nothing and set no bit.
     */
    public void applyElementStyle(ShapeStyle shapeStyle, LineFormat lineFormat, int i) {
        // Copies the whole line fill. The copy is skipped when both sides already hold the same
        // fill object.
        if (i == 120) {
            FillStyle fillStyle = shapeStyle.line.fill;
            FillStyle fillStyle2 = lineFormat.fill;
            if (fillStyle != fillStyle2) {
                fillStyle.copyFrom(fillStyle2);
            }
            shapeStyle.addFlags(16);
            return;
        }
        // When the target fill reports hasSameAlphaStops(), only the color of the source's first
        // stop is applied; otherwise the whole fill is copied. The source fill needs at least one
        // stop.
        if (i == 121) {
            FillStyle fillStyle3 = shapeStyle.line.fill;
            if (fillStyle3 != lineFormat.fill) {
                if (fillStyle3.hasSameAlphaStops()) {
                    shapeStyle.line.fill.applyColor(lineFormat.fill.getStops().get(0).getSecond());
                } else {
                    shapeStyle.line.fill.copyFrom(lineFormat.fill);
                }
            }
            shapeStyle.addFlags(16);
            return;
        }
        // The same copy as id 120, but recorded under bit 8192 instead of 16.
        if (i == 490) {
            FillStyle fillStyle4 = shapeStyle.line.fill;
            FillStyle fillStyle5 = lineFormat.fill;
            if (fillStyle4 != fillStyle5) {
                fillStyle4.copyFrom(fillStyle5);
            }
            shapeStyle.addFlags(8192);
            return;
        }
        // 101 and 491 fall through to the weight copy at the end, and 102 and 494 to the pattern
        // copy just before it.
        if (i != 491 && i != 101) {
            if (i == 493) {
                // Sets the end-arrow size and kind without the empty-line check, under flag 65536.
                shapeStyle.line.endArrow.setSize(lineFormat.endArrow.getSize());
                shapeStyle.line.endArrow.setKind(lineFormat.endArrow.getKind());
                shapeStyle.addFlags(65536);
                return;
            }
            if (i != 494 && i != 102) {
                switch (i) {
                    case 100:
                        // Replaces the line object with lineFormat.clone() rather than copying
                        // into it. 4080 sets bits 16 through 2048 at once.
                        if (shapeStyle.line != lineFormat) {
                            shapeStyle.line = lineFormat.clone();
                        }
                        shapeStyle.addFlags(4080);
                        return;
                    case 103:
                        // Ids 103 to 110 first give an empty line the fixed solid color under bit
                        // 16, then copy their one attribute: 103 the cap under bit 256, 104 the
                        // rounding under bit 512.
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        shapeStyle.line.cap = lineFormat.cap;
                        shapeStyle.addFlags(256);
                        return;
                    case 104:
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        shapeStyle.line.rounding = lineFormat.rounding;
                        shapeStyle.addFlags(512);
                        return;
                    case 106:
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        // Ids 106 and 108 copy only the arrow kind. Ids 107 and 109 copy size
                        // and kind, and 110 copies both arrows.
                        shapeStyle.line.beginArrow.setKind(lineFormat.beginArrow.kind);
                        shapeStyle.addFlags(128);
                        return;
                    case 107:
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        shapeStyle.line.beginArrow.setSize(lineFormat.beginArrow.getSize());
                        shapeStyle.line.beginArrow.setKind(lineFormat.beginArrow.getKind());
                        shapeStyle.addFlags(128);
                        return;
                    case 108:
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        shapeStyle.line.endArrow.setKind(lineFormat.endArrow.kind);
                        shapeStyle.addFlags(128);
                        return;
                    case 109:
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        shapeStyle.line.endArrow.setSize(lineFormat.endArrow.getSize());
                        shapeStyle.line.endArrow.setKind(lineFormat.endArrow.getKind());
                        shapeStyle.addFlags(128);
                        return;
                    case 110:
                        if (shapeStyle.line.isEmpty()) {
                            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                            shapeStyle.addFlags(16);
                        }
                        shapeStyle.line.beginArrow.setSize(lineFormat.beginArrow.getSize());
                        shapeStyle.line.beginArrow.setKind(lineFormat.beginArrow.getKind());
                        shapeStyle.line.endArrow.setSize(lineFormat.endArrow.getSize());
                        shapeStyle.line.endArrow.setKind(lineFormat.endArrow.getKind());
                        shapeStyle.addFlags(128);
                        return;
                    case 125:
                        // Copies only the gradient geometry for the source's type: the angle for
                        // linear, both focus values for radial or rectangle, and nothing for other
                        // types. The target's fill type is left as it is.
                        if (lineFormat.fill.getFillType() == FillType.PT_Linear) {
                            shapeStyle.line.fill.setAngle(lineFormat.fill.getAngle());
                        } else if (lineFormat.fill.getFillType() == FillType.PT_Radial || lineFormat.fill.getFillType() == FillType.PT_Rectangle) {
                            shapeStyle.line.fill.setFocusX(lineFormat.fill.getFocusX());
                            shapeStyle.line.fill.setFocusY(lineFormat.fill.getFocusY());
                        }
                        shapeStyle.addFlags(16);
                        return;
                    case 126:
                        // Unlike 125, the fill type is copied first, without notification, and the
                        // geometry is then chosen by the target's new type.
                        shapeStyle.line.fill.setFillTypeSilently(lineFormat.fill.getFillType());
                        if (shapeStyle.line.fill.getFillType() == FillType.PT_Linear) {
                            shapeStyle.line.fill.setAngle(lineFormat.fill.getAngle());
                        }
                        if (shapeStyle.line.fill.getFillType() == FillType.PT_Radial || shapeStyle.line.fill.getFillType() == FillType.PT_Rectangle) {
                            shapeStyle.line.fill.setFocusX(lineFormat.fill.getFocusX());
                            shapeStyle.line.fill.setFocusY(lineFormat.fill.getFocusY());
                        }
                        shapeStyle.addFlags(16);
                        return;
                    case 127:
                        // Swaps in a clone of the source fill instead of copying into the old one,
                        // so this style no longer holds the old fill object.
                        LineFormat line = shapeStyle.line;
                        if (line.fill != lineFormat.fill) {
                            line.fill = lineFormat.fill.clone();
                        }
                        shapeStyle.addFlags(16);
                        return;
                    default:
                        // Each range of 100 ids addresses one gradient stop: 131 to 230 its color,
                        // 231 to 330 its offset and 331 to 430 its alpha. The stop index is the id
                        // minus the range start, so 133 copies the color of stop 2. For colors the
                        // index must exist in both stop lists, or Vector.get throws.
                        if (i >= 131 && i <= 230) {
                            Vector<Pair2<Float, EDColor>> stops = lineFormat.fill.getStops();
                            int stopIndex = i - 131;
                            EDColor edcolor = stops.get(stopIndex).getSecond();
                            shapeStyle.line.fill.getStops().get(stopIndex).setSecond(edcolor);
                            shapeStyle.addFlags(16);
                            return;
                        } else if (i >= 231 && i <= 330) {
                            FillStyle fillStyle6 = lineFormat.fill;
                            int stopIndex = i - 231;
                            shapeStyle.line.fill.setStopOffset(stopIndex, fillStyle6.getStopPosition(stopIndex));
                            shapeStyle.addFlags(16);
                            return;
                        } else if (i >= 331 && i <= 430) {
                            FillStyle fillStyle7 = lineFormat.fill;
                            int stopIndex = i - 331;
                            shapeStyle.line.fill.setStopAlpha(stopIndex, fillStyle7.getStopAlpha(stopIndex));
                            shapeStyle.addFlags(16);
                            return;
                        }
                        return;
                }
            }
            // 102 and 494 both copy the dash pattern
            if (shapeStyle.line.isEmpty()) {
                shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
                shapeStyle.addFlags(16);
            }
            // After the pattern is copied, 102 records bit 64 and 494 records bit 131072.
            shapeStyle.line.pattern = lineFormat.pattern;
            if (i == 102) {
                shapeStyle.addFlags(64);
                return;
            } else {
                shapeStyle.addFlags(131072);
                return;
            }
        }
        // 101 and 491 both copy the line weight
        if (shapeStyle.line.isEmpty()) {
            shapeStyle.line.fill.setSolidColor(new EDColor(-16777216));
            shapeStyle.addFlags(16);
        }
        shapeStyle.line.weight = lineFormat.weight;
        if (i == 101) {
            shapeStyle.addFlags(32);
        } else {
            shapeStyle.addFlags(4096);
        }
    }

    /**
     * Routes an id by range and reads from the matching part of shapeStyle, which acts as the
     * source: 20 to 99 the shadow, 100 to 499 the line, 500 to 899 the fill. The target is always
     * this node's own style, and ids outside 20 to 899 do nothing.
     */
    public void applyStyleProperty(ShapeStyle shapeStyle, int i) {
        if (i >= 20 && i <= 99) {
            applyTextProperty(shapeStyle.getShadow(), i);
        } else if (i >= 100 && i <= 499) {
            applyLineProperty(shapeStyle.getLine(), i);
        } else if (i >= 500 && i <= 899) {
            applyFill(shapeStyle.getFill(), i);
        }
    }

    /**
     * Copies one fill attribute from fillStyle into this node's own style.
     */
    public void applyFill(FillStyle fillStyle, int i) {
        applyFillProperty(this.style, fillStyle, i);
    }

    /**
     * Copies the fill attribute named by i from fillStyle into shapeStyle.fill. Every handled id
     * sets style bit 1 except 495, which sets 16384, and unknown ids change nothing.
     * markStyleDirty sets the same bits without copying.
     */
    public void applyFillProperty(ShapeStyle shapeStyle, FillStyle fillStyle, int i) {
        if (i == 495) {
            FillStyle fillStyle2 = shapeStyle.fill;
            if (fillStyle2 != fillStyle) {
                fillStyle2.copyFrom(fillStyle);
            }
            shapeStyle.addFlags(16384);
            return;
        }
        // 821 ignores fillStyle and turns the current fill into a solid one.
        if (i == 821) {
            shapeStyle.fill.convertToSolid();
            shapeStyle.addFlags(1);
            return;
        }
        if (i == 500) {
            FillStyle fillStyle3 = shapeStyle.fill;
            if (fillStyle3 != fillStyle) {
                fillStyle3.copyFrom(fillStyle);
            }
            shapeStyle.addFlags(1);
            return;
        }
        // Follows the same rule as line id 121: one color from the source's first stop when the
        // target reports hasSameAlphaStops(), and a full copy otherwise.
        if (i == 501) {
            if (shapeStyle.fill.hasSameAlphaStops()) {
                shapeStyle.fill.applyColor(fillStyle.getStops().get(0).getSecond());
                shapeStyle.addFlags(1);
                return;
            } else {
                shapeStyle.fill.copyFrom(fillStyle);
                shapeStyle.addFlags(1);
                return;
            }
        }
        // Swaps in a clone instead of copying in place, so this style no longer holds the old fill
        // object.
        if (i == 512) {
            shapeStyle.fill = fillStyle.clone();
            shapeStyle.addFlags(1);
            return;
        }
        switch (i) {
            case 505:
                shapeStyle.fill.setHatchStyle(fillStyle.getStyle());
                shapeStyle.addFlags(1);
                break;
            case 506:
                // 506 and 507 append a stop rather than replace one. 506 adds a stop at offset 0
                // with the color of source stop 0, and 507 adds one at offset 1 with the color of
                // source stop 1, which needs two source stops.
                shapeStyle.fill.getStops().add(new Pair2<>(Float.valueOf(0.0f), fillStyle.getStops().get(0).getSecond()));
                shapeStyle.addFlags(1);
                break;
            case 507:
                shapeStyle.fill.getStops().add(new Pair2<>(Float.valueOf(1.0f), fillStyle.getStops().get(1).getSecond()));
                shapeStyle.addFlags(1);
                break;
            case 508:
                // 508 and 509 copy the alpha of stop 0 and stop 1.
                shapeStyle.fill.setStopAlpha(0, fillStyle.getStopAlpha(0));
                shapeStyle.addFlags(1);
                break;
            case 509:
                shapeStyle.fill.setStopAlpha(1, fillStyle.getStopAlpha(1));
                shapeStyle.addFlags(1);
                break;
            case 510:
                // 510 and 511 follow line ids 125 and 126. 510 keeps the target's fill type, while
                // 511 copies the type and then the matching angle or focus.
                if (fillStyle.getFillType() == FillType.PT_Linear) {
                    shapeStyle.fill.setAngle(fillStyle.getAngle());
                } else if (fillStyle.getFillType() == FillType.PT_Radial || fillStyle.getFillType() == FillType.PT_Rectangle) {
                    shapeStyle.fill.setFocusX(fillStyle.getFocusX());
                    shapeStyle.fill.setFocusY(fillStyle.getFocusY());
                }
                shapeStyle.addFlags(1);
                break;
            case 511:
                shapeStyle.fill.setFillTypeSilently(fillStyle.getFillType());
                if (shapeStyle.fill.getFillType() == FillType.PT_Linear) {
                    shapeStyle.fill.setAngle(fillStyle.getAngle());
                }
                if (shapeStyle.fill.getFillType() == FillType.PT_Radial || shapeStyle.fill.getFillType() == FillType.PT_Rectangle) {
                    shapeStyle.fill.setFocusX(fillStyle.getFocusX());
                    shapeStyle.fill.setFocusY(fillStyle.getFocusY());
                }
                shapeStyle.addFlags(1);
                break;
            default:
                // Same stop layout as the line ranges, shifted up by 390: 521 to 620 colors, 621
                // to 720 offsets, 721 to 820 alphas. Example: 723 copies the alpha of stop 2.
                if (i >= 521 && i <= 620) {
                    Vector<Pair2<Float, EDColor>> stops = fillStyle.getStops();
                    int stopIndex = i - 521;
                    EDColor edcolor = stops.get(stopIndex).getSecond();
                    shapeStyle.fill.getStops().get(stopIndex).setSecond(edcolor);
                    shapeStyle.addFlags(1);
                    break;
                } else if (i >= 621 && i <= 720) {
                    int stopIndex = i - 621;
                    shapeStyle.fill.setStopOffset(stopIndex, fillStyle.getStopPosition(stopIndex));
                    shapeStyle.addFlags(1);
                    break;
                } else if (i >= 721 && i <= 820) {
                    int stopIndex = i - 721;
                    shapeStyle.fill.setStopAlpha(stopIndex, fillStyle.getStopAlpha(stopIndex));
                    shapeStyle.addFlags(1);
                    return;
                }
                break;
        }
    }

    public FillStyle getFillStyle() {
        return this.style.fill;
    }

    /**
     * Copies one shadow attribute, ids 20 to 28, from shadowFormat into this node's style and sets
     * bit 2. Id 20 copies everything, and other ids change nothing.
     */
    public void applyTextProperty(ShadowFormat shadowFormat, int i) {
        switch (i) {
            case 20:
                this.style.shadow.copyFrom(shadowFormat);
                this.style.addFlags(2);
                break;
            case 21:
                this.style.shadow.setMode(shadowFormat.getMode());
                this.style.addFlags(2);
                break;
            case 22:
                this.style.shadow.copyColor(shadowFormat.getColor());
                this.style.addFlags(2);
                break;
            case 23:
                this.style.shadow.setColorValue(shadowFormat.getColorValue());
                this.style.addFlags(2);
                break;
            case 24:
                this.style.shadow.setScale(shadowFormat.getScale());
                this.style.addFlags(2);
                break;
            case 25:
                this.style.shadow.setAngle(shadowFormat.getAngle());
                this.style.addFlags(2);
                break;
            case 26:
                this.style.shadow.setBlur(shadowFormat.getBlur());
                this.style.addFlags(2);
                break;
            case 27:
                // Ids 27 and 28 both end by setting the offset from the source's offset.
                PointF offset = shadowFormat.getOffset();
                this.style.shadow.getOffset();
                this.style.shadow.setOffset(offset);
                this.style.addFlags(2);
                break;
            case 28:
                this.style.shadow.getOffset();
                PointF offset2 = shadowFormat.getOffset();
                this.style.shadow.setOffset(offset2);
                this.style.addFlags(2);
                break;
        }
    }

    public ShadowFormat getTextStyle() {
        return this.style.shadow;
    }

    public ShapeStyle getAltStyle() {
        return this.altStyle;
    }

    /**
     * Returns the live style set, so changes made through it apply to this node.
     */
    public ShapeStyle getStyleSet() {
        return this.style;
    }

    /**
     * Returns the same value as getRotation.
     */
    public float getAngle() {
        return this.rotation;
    }

    public float getRotation() {
        return this.rotation;
    }

    /**
     * Width comes from index 0 and height from index 1, so the array needs two entries.
     */
    public void setSize(float[] fArr) {
        this.width.setValue(fArr[0]);
        this.height.setValue(fArr[1]);
    }

    /**
     * Caps the width at 300 and scales the height to keep the requested ratio: 600 by 400 becomes
     * 300 by 200, while 200 by 100 stays as it is. A requested width of 0 gives a NaN height from
     * 0 / 0.
     */
    public void setSizeKeepRatio(float[] fArr) {
        this.width.setValue(fArr[0] > 300.0f ? 300.0f : fArr[0]);
        this.height.setValue((this.width.getValue() * fArr[1]) / fArr[0]);
    }

    /**
     * Returns a new array on each call, so changing it does not resize the node.
     */
    public float[] getSize() {
        return new float[]{getWidth(), getHeight()};
    }

    /**
     * The value is copied into the existing width object, so other references to this.width see
     * the new width.
     */
    public void setWidth(float w) {
        this.width.copyFrom(new PathCoord(w));
    }

    /**
     * Copies the whole measure, not only its value.
     */
    public void setWidthMeasure(PathCoord pathCoord) {
        this.width.copyFrom(pathCoord);
    }

    public void setHeight(float h) {
        this.height.copyFrom(new PathCoord(h));
    }

    public void setHeightMeasure(PathCoord pathCoord) {
        this.height.copyFrom(pathCoord);
    }

    public float getWidth() {
        return this.width.getValue();
    }

    public float getHeight() {
        return this.height.getValue();
    }

    /** The position of a node is its center. */
    public PathPoint getCenter() {
        return this.position;
    }

    public float getWidthValue() {
        return this.width.getValue();
    }

    public float getHeightValue() {
        return this.height.getValue();
    }

    /**
     * Builds the local-to-parent matrix: rotate about the local center (half width, half height),
     * then translate so that point lands on position. Example: a 100 by 40 node at (300, 200) gets
     * a translation of (250, 180), so local (0, 0) maps to its top-left corner. Changes to size,
     * position or rotation need a new call.
     */
    public void updateMatrix() {
        PointF pointFF = this.position.toPointF();
        PointF pointF = new PointF(getWidth() * 0.5f, getHeight() * 0.5f);
        this.matrix.reset();
        if (Math.abs(this.rotation) > 0.001f) {
            this.matrix.postRotate(this.rotation, pointF.x, pointF.y);
        }
        this.matrix.postTranslate(pointFF.x - pointF.x, pointFF.y - pointF.y);
    }

    /**
     * Sets the stored bounds to the unrotated box around position. A 100 by 40 node at (300, 200)
     * gets (250, 180, 350, 220). Each side is at least 1, so a zero width makes right equal left +
     * 1.
     */
    public void updateBounds(boolean deep) {
        PointF pointFF = this.position.toPointF();
        this.bounds.set((pointFF.x - (this.width.getValue() * 0.5f)) - 0.0f, (pointFF.y - (this.height.getValue() * 0.5f)) - 0.0f, pointFF.x + (this.width.getValue() * 0.5f) + 0.0f, pointFF.y + (this.height.getValue() * 0.5f) + 0.0f);
        if (this.bounds.width() < 1.0f) {
            RectF rectF = this.bounds;
            rectF.right = rectF.left + 1.0f;
        }
        if (this.bounds.height() < 1.0f) {
            RectF rectF2 = this.bounds;
            rectF2.bottom = rectF2.top + 1.0f;
        }
        // With deep set, each child that is a diagram shape rebuilds its own bounds too. Children
        // are assumed non-null here.
        if (deep) {
            Vector<Shape> children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).asDiagramShape() != null) {
                    children.get(i).asDiagramShape().updateBounds(deep);
                }
            }
        }
    }

    public RectF getBoundsFor(int i) {
        throw null;
    }

    /**
     * true builds a new box from position and size, without the 1-unit minimum of updateBounds.
     * false returns the stored bounds object itself, so changes to it change the node.
     */
    public RectF getBounds(boolean fromPosition) {
        return fromPosition ? new RectF(getPosition().getXValue() - (getWidth() * 0.5f), getPosition().getYValue() - (getHeight() * 0.5f), getPosition().getXValue() + (getWidth() * 0.5f), getPosition().getYValue() + (getHeight() * 0.5f)) : this.bounds;
    }

    public PathPoint getPosition() {
        return this.position;
    }

    public PathPoint getPositionData() {
        return this.position;
    }

    /**
     * Corners come from the center and size only and ignore rotation. The top edge is y minus half
     * the height.
     */
    public PointF getTopLeft() {
        PointF pointFF = this.position.toPointF();
        pointFF.x -= this.width.getValue() * 0.5f;
        pointFF.y -= this.height.getValue() * 0.5f;
        return pointFF;
    }

    public PointF getBottomLeft() {
        PointF pointFF = this.position.toPointF();
        pointFF.x -= this.width.getValue() * 0.5f;
        pointFF.y += this.height.getValue() * 0.5f;
        return pointFF;
    }

    /**
     * Sets the center in place and keeps the same position object.
     */
    public void setCenter(PointF pointF) {
        this.position.setXValue(pointF.x);
        this.position.setYValue(pointF.y);
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Moves the center to pointF. If either coordinate is exactly 0 and the document has a model
     * and a root topic, the document's hasParseError is set, and the move still happens.
     */
    public void moveTo(PointF pointF) {
        if ((pointF.x == 0.0f || pointF.y == 0.0f) && this.document.getDocumentModel() != null && this.document.getRootTopic() != null) {
            this.document.hasParseError = true;
        }
        // Inside a page, pointF counts as world coordinates and a copy of it is mapped into the
        // parent's local space, so the caller's point is unchanged. Without a diagram parent the
        // node does not move.
        if (isInPage()) {
            PointF pointF2 = new PointF(pointF.x, pointF.y);
            ShapeNode parentNode = this.parent.asDiagramShape();
            if (parentNode != null) {
                parentNode.toLocalPoint(pointF2);
                setPositionXY(pointF2.x, pointF2.y);
                return;
            }
            return;
        }
        setPositionXY(pointF.x, pointF.y);
    }

    /**
     * After the base copy, node data is copied only when source is a ShapeNode. Name and text are
     * not copied here, unlike in clone.
     */
    @Override
    public void copyFrom(Shape source, int flags) {
        super.copyFrom(source, flags);
        ShapeNode shapeNode = source.asPage();
        if (shapeNode != null) {
            // Bit 4 of flags appends the source's matrix to this one's instead of replacing it.
            if ((flags & 4) != 0) {
                this.matrix.postConcat(shapeNode.matrix);
            }
            this.rotation = shapeNode.rotation;
            setPositionXY(shapeNode.position.getXValue(), shapeNode.position.getYValue());
            // Width, height and style are replaced with the results of copy() and duplicate(),
            // while the position object stays and only takes the source's values.
            this.width = shapeNode.width.copy();
            this.height = shapeNode.height.copy();
            this.bounds.set(shapeNode.bounds);
            this.style = shapeNode.style.duplicate();
            this.flags = shapeNode.flags;
        }
    }

    /**
     * Expects the base clone to be a ShapeNode. Width and height get the results of copy(), while
     * position and style are copied into the clone's own objects with copyFrom.
     */
    @Override
    public ShapeNode clone() {
        ShapeNode shapeNode = super.clone().asPage();
        shapeNode.name = this.name;
        shapeNode.text = this.text;
        shapeNode.rotation = this.rotation;
        shapeNode.width = this.width.copy();
        shapeNode.height = this.height.copy();
        shapeNode.position.copyFrom(this.position);
        shapeNode.style.copyFrom(this.style);
        shapeNode.flags = this.flags;
        return shapeNode;
    }

    /**
     * Returns null when the base copy is missing or is not a ShapeNode. Unlike copyFrom, the
     * position field is replaced by deepCopy() rather than set in place.
     */
    @Override
    public ShapeNode copyShape(int i) {
        ShapeNode shapeNodeAsPage;
        Shape shapeCopyShape = super.copyShape(i);
        if (shapeCopyShape == null || (shapeNodeAsPage = shapeCopyShape.asPage()) == null) {
            return null;
        }
        // Bit 4 of i appends this node's matrix to the copy's matrix.
        if ((i & 4) != 0) {
            shapeNodeAsPage.matrix.postConcat(this.matrix);
        }
        shapeNodeAsPage.rotation = this.rotation;
        shapeNodeAsPage.position = this.position.deepCopy();
        shapeNodeAsPage.width = this.width.copy();
        shapeNodeAsPage.height = this.height.copy();
        shapeNodeAsPage.bounds.set(this.bounds);
        shapeNodeAsPage.style = this.style.duplicate();
        shapeNodeAsPage.flags = this.flags;
        return shapeNodeAsPage;
    }

    /** The shape's own matrix, without those of its parents. */
    public void getLocalMatrix(Matrix matrix) {
        matrix.set(this.matrix);
    }

    /**
     * Concatenates this shape's matrix, then each ancestor's, and stops before the first shape
     * whose getOwnerPage() is non-null. Shapes in the chain that are not nodes add nothing.
     * postConcat applies later matrices after earlier ones, so the result maps local points
     * outward: a child translated by (10, 0) under a parent translated by (100, 50) maps (0, 0) to
     * (110, 50).
     */
    public void getRootMatrix(Matrix matrix) {
        matrix.reset();
        Shape parent = this;
        while (parent != null && parent.getOwnerPage() == null) {
            ShapeNode parentNode = parent.asPage();
            if (parentNode != null) {
                matrix.postConcat(parentNode.matrix);
            }
            parent = parent.getParent();
        }
    }

    /**
     * The same walk as getRootMatrix with a different stop rule. A shape counts only while both it
     * and its parent pass DiagramShape.hasShapeNode, so the last ancestor, whose parent fails, is
     * left out.
     */
    public void getWorldMatrix(Matrix matrix) {
        matrix.reset();
        Shape parent = this;
        while (DiagramShape.hasShapeNode(parent) && DiagramShape.hasShapeNode(parent.getParent())) {
            ShapeNode shapeNodeAsPage = parent.asPage();
            if (shapeNodeAsPage != null) {
                matrix.postConcat(shapeNodeAsPage.matrix);
            }
            parent = parent.getParent();
        }
    }

    /**
     * Maps a point into this node's local space by inverting the root matrix, which includes this
     * node's own matrix. If the matrix cannot be inverted, Matrix.invert leaves the new identity
     * matrix as it is and the point keeps its value.
     */
    public void toLocalPoint(PointF pointF) {
        Matrix matrix = new Matrix();
        getRootMatrix(matrix);
        Matrix matrix2 = new Matrix();
        matrix.invert(matrix2);
        float[] fArr = {pointF.x, pointF.y};
        matrix2.mapPoints(fArr);
        pointF.x = fArr[0];
        pointF.y = fArr[1];
    }

    /**
     * The forward mapping of toLocalPoint, also through getRootMatrix rather than getWorldMatrix.
     */
    public void toWorldPoint(PointF pointF) {
        Matrix matrix = new Matrix();
        getRootMatrix(matrix);
        float[] fArr = {pointF.x, pointF.y};
        matrix.mapPoints(fArr);
        pointF.set(fArr[0], fArr[1]);
    }

    /**
     * Same as renderBitmapFull without the page frame.
     */
    public Bitmap renderBitmap(int backgroundColor, int bitmapWidth, int bitmapHeight, int drawFlags, int margin, boolean border) {
        return renderBitmapFull(backgroundColor, bitmapWidth, bitmapHeight, drawFlags, margin, border, false);
    }

    /**
     * Renders into a new ARGB_4444 bitmap and returns it. bitmapWidth and bitmapHeight are the
     * requested size and margin a margin. border adds a light border and pageFrame a page frame.
     * With no SVG renderer it returns a blank bitmap of the requested size and draws nothing.
     */
    public Bitmap renderBitmapFull(int backgroundColor, int bitmapWidth, int bitmapHeight, int drawFlags, int margin, boolean border, boolean pageFrame) {
        float value;
        Canvas canvas = new Canvas();
        TopicDecorator svgRenderer = this.document.getSvgRenderer();
        if (svgRenderer == null) {
            return Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        }
        Vector<MindShape> vector = new Vector<>();
        RectF rectF = new RectF();
        // 4096 in drawFlags: render the collected child shapes instead of this shape
        if ((drawFlags & 4096) > 0) {
            if (asDiagramShape() != null) {
                asDiagramShape().collectChildren(vector, true, false);
            }
            for (int i = 0; i < vector.size(); i++) {
                // Children locked for editing and children with empty bounds are left out. Every
                // child that is kept also adds its callout area.
                if (!vector.get(i).isEditLocked(false)) {
                    RectF boundsFor = vector.get(i).getBoundsFor(15);
                    if (!boundsFor.isEmpty()) {
                        rectF.union(boundsFor);
                        rectF.union(svgRenderer.getCalloutBounds(vector.get(i).asListener()));
                    }
                }
            }
        } else if (getOwnerPage() != null) {
            // A shape on a page uses only its own bounds, while a shape on no page also adds its
            // callout area.
            rectF.set(getBoundsFor(15));
        } else {
            rectF = getBoundsFor(15);
            rectF.union(svgRenderer.getCalloutBounds(asListener()));
        }
        float fMargin = margin;
        // A requested side smaller than the margin grows by the margin: a width of 10 with a
        // margin of 20 becomes 30.
        if (bitmapWidth < fMargin) {
            bitmapWidth = (int) (bitmapWidth + fMargin);
        }
        if (bitmapHeight < fMargin) {
            bitmapHeight = (int) (bitmapHeight + fMargin);
        }
        if (rectF.width() > 0.0f) {
            // Takes the smaller of the two fit ratios, so content fits both sides after the
            // margin. Example: bounds 100x50 with 300x200 requested and margin 20 gives min(2.8,
            // 3.6) = 2.8.
            value = Math.min((bitmapWidth - fMargin) / rectF.width(), (bitmapHeight - fMargin) / rectF.height());
            // The longer side is capped at AngleMath.limit and the other side shrinks by the same
            // ratio. The scale is then taken from the capped width over the content width.
            if (bitmapWidth > bitmapHeight) {
                int limit = AngleMath.limit;
                if (bitmapWidth > limit) {
                    bitmapHeight = (bitmapHeight * limit) / bitmapWidth;
                    value = limit / rectF.width();
                    bitmapWidth = limit;
                }
            } else {
                int limit = AngleMath.limit;
                if (bitmapHeight > limit) {
                    bitmapWidth = (bitmapWidth * limit) / bitmapHeight;
                    value = bitmapWidth / rectF.width();
                    bitmapHeight = limit;
                }
            }
        } else {
            // Content with no width is drawn at scale 1.
            value = 1.0f;
        }
        // The bitmap is enlarged by the margin at the chosen scale. A margin of 20 at scale 2.8
        // adds 56 pixels to each side length.
        float scaledMargin = fMargin * value;
        int outWidth = bitmapWidth + Math.round(scaledMargin);
        int outHeight = bitmapHeight + Math.round(scaledMargin);
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_4444);
        canvas.setBitmap(bitmap);
        canvas.drawColor(backgroundColor);
        if (border) {
            FillStyle.PooledPaint pooledPaintObtain = FillStyle.PooledPaint.obtain();
            pooledPaintObtain.setAntiAlias(true);
            pooledPaintObtain.setColor(Color.rgb(230, 230, 230));
            pooledPaintObtain.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0.0f, 0.0f, bitmap.getWidth() - 1, bitmap.getHeight() - 1, pooledPaintObtain);
            pooledPaintObtain.recycle();
        }
        // The offsets center the scaled content in the bitmap: the scaled left edge minus half the
        // spare width. Example: left 10, width 100, scale 2.8 and outWidth 356 give 28 - 38 = -10,
        // so the canvas moves right by 10.5.
        int offsetX = Math.round((rectF.left * value) - ((outWidth - (rectF.width() * value)) * 0.5f));
        int offsetY = Math.round((rectF.top * value) - ((outHeight - (rectF.height() * value)) * 0.5f));
        canvas.translate((-offsetX) + 0.5f, (-offsetY) + 0.5f);
        // Bit 16 is always added, and bit 32 is added too whenever the scale is not nearly 1.
        int renderFlags = drawFlags | 16;
        if (!LayoutConstants.isNearlyEqual(value, 1.0f)) {
            renderFlags |= 32;
        }
        if (getOwnerPage() != null) {
            // The page's scale and draw flags are set only for this render. Afterwards they are
            // reset to 1 and 0, not to their earlier values.
            getOwnerPage().setScale(value, value);
            getOwnerPage().applyDrawFlags(renderFlags);
            // Flag 8 in drawFlags suppresses the page fill. The fill rectangle covers the whole bitmap in
            // translated coordinates.
            if ((drawFlags & 8) == 0 && !getOwnerPage().style.fill.isNone()) {
                RectF rectF2 = new RectF(offsetX, offsetY, offsetX + outWidth, offsetY + outHeight);
                getOwnerPage().style.fill.drawRect(this.style, rectF2, ScreenScale.getDensity() * this.document.strokeScale, canvas, null, true);
            }
            if (pageFrame) {
                canvas.save();
                canvas.translate(offsetX - 0.5f, offsetY - 0.5f);
                // The watermark is drawn at 2x or 4x scale depending on zoom level. Its rectangle is
                // divided by the same factor so it still spans the whole bitmap.
                if (this.document.getZoomLevel() < 5) {
                    canvas.scale(2.0f, 2.0f);
                    DiagramPage.drawPageFrame(canvas, new RectF(0.0f, 0.0f, outWidth / 2.0f, outHeight / 2.0f));
                } else {
                    canvas.scale(4.0f, 4.0f);
                    DiagramPage.drawPageFrame(canvas, new RectF(0.0f, 0.0f, outWidth / 4.0f, outHeight / 4.0f));
                }
                canvas.restore();
            }
            if (this.document.getDocumentModel().getWatermark() != null) {
                canvas.save();
                // The page area with margin is resized by the scale and centered on the bitmap, so
                // at scale 0.5 an 800 by 600 page becomes 400 by 300 around the bitmap's center.
                // This step needs getDocumentModel() to be non-null.
                RectF rectF3 = new RectF(offsetX, offsetY, offsetX + outWidth, offsetY + outHeight);
                RectF pageBoundsWithMargin = this.document.getPageBoundsWithMargin(true);
                float fWidth = pageBoundsWithMargin.width();
                float fHeight = pageBoundsWithMargin.height();
                pageBoundsWithMargin.left = rectF3.centerX() - ((fWidth * value) * 0.5f);
                pageBoundsWithMargin.top = rectF3.centerY() - ((fHeight * value) * 0.5f);
                pageBoundsWithMargin.right = rectF3.centerX() + ((fWidth * value) * 0.5f);
                pageBoundsWithMargin.bottom = rectF3.centerY() + ((fHeight * value) * 0.5f);
                this.document.getDocumentModel().getWatermark().draw(pageBoundsWithMargin, canvas, drawFlags, value);
                canvas.restore();
            }
            getOwnerPage().drawNodes(canvas, renderFlags);
            // Markers are drawn for an empty list here, while the other branches pass their
            // shapes.
            if ((8192 & renderFlags) > 0) {
                this.document.getSvgRenderer().drawMarkersFor(canvas, new Vector<>());
            }
            getOwnerPage().setScale(1.0f, 1.0f);
            getOwnerPage().applyDrawFlags(0);
        } else {
            DiagramPage diagramDocument = this.document;
            if (diagramDocument != null) {
                // Off a page, either the collected children are drawn one by one or this shape
                // draws itself.
                if ((drawFlags & 4096) > 0) {
                    for (int i = 0; i < vector.size(); i++) {
                        vector.get(i).draw(canvas, renderFlags);
                    }
                    if ((renderFlags & 8192) > 0) {
                        this.document.getSvgRenderer().drawMarkersFor(canvas, vector);
                    }
                } else {
                    draw(canvas, renderFlags);
                    if ((renderFlags & 8192) > 0) {
                        Vector<MindShape> vector2 = new Vector<>();
                        // Markers then cover this shape's child links when asStyled() is non-null,
                        // and otherwise the single shape from asEdge().
                        if (asStyled() != null) {
                            asStyled().collectChildLinks(vector2);
                        } else {
                            vector2.add(asEdge());
                        }
                        svgRenderer.drawMarkersFor(canvas, vector2);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * The order matters: this node's matrix first, then every child subtree, then this node's
     * bounds without the deep pass, because the children were already refreshed.
     */
    public void refreshGeometry() {
        updateMatrix();
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).asDiagramShape() != null) {
                children.get(i).asDiagramShape().refreshGeometry();
            }
        }
        updateBounds(false);
    }

    /**
     * Children are processed first. Entries for locked shapes are then dropped, walking backwards
     * so removals do not skip items. Flag 16 in matchFlags disables this step, and the result reports only
     * removals made at this level.
     */
    public boolean removeMatching(String str, List<Counter> list, int matchFlags) {
        Vector<Shape> children = getChildren();
        boolean removed = false;
        for (int i = 0; i < children.size(); i++) {
            DiagramShape diagramShapeAsDiagramShape = children.get(i).asDiagramShape();
            if (diagramShapeAsDiagramShape != null) {
                diagramShapeAsDiagramShape.removeMatching(str, list, matchFlags);
            }
        }
        if (getOwnerPage() != null && (matchFlags & 16) == 0) {
            for (int size = list.size() - 1; size >= 0; size--) {
                // Each entry's count is looked up as a shape id on the owner page. Entries with no
                // matching shape, or with an unlocked shape, stay in the list.
                DiagramShape diagramShapeAsDiagramShape2 = getOwnerPage().getShapeById(list.get(size).getCount());
                if (diagramShapeAsDiagramShape2 != null && diagramShapeAsDiagramShape2.isLocked()) {
                    list.remove(size);
                    removed = true;
                }
            }
        }
        return removed;
    }

    public void paintShape(TextRunState textRunState, int[] iArr, int[] iArr2, int[] iArr3) {
    }

    public void drawDefault(TextRunState textRunState) {
        paintShape(textRunState, new int[]{0}, new int[]{0}, new int[]{0});
    }

    @Override // app.mindmap.layout.Shape
    public void onFlagsChanged(int flags) {
    }

    @Override // app.mindmap.layout.Shape
    public void draw(Canvas canvas, int flags) {
    }

    public void refreshPage(boolean updateChildren) {
        // Nothing is marked when there is no document.
        if (this.document != null) {
            this.document.extendDirtyBounds(getBoundsFor(15));
        }
    }

    /**
     * Seven shape types map to fixed entries 1 to 5, 7 and 8 of SelectTool.typeNames. Any other
     * type gets its name from IdNameTable.nameOfKey.
     */
    public String getTypeName() {
        switch (shapeType) {
            case ID4_MainIdea:
                return SelectTool.typeNames.get(1);
            case ID4_MainTopic:
                return SelectTool.typeNames.get(2);
            case ID4_SubTopic:
                return SelectTool.typeNames.get(3);
            case ID4_Floating:
                return SelectTool.typeNames.get(4);
            case ID4_SummaryTopic:
                return SelectTool.typeNames.get(5);
            case ID4_RelatConnector:
                return SelectTool.typeNames.get(7);
            case ID4_Callout:
                return SelectTool.typeNames.get(8);
            default:
                return IdNameTable.nameOfKey(shapeType);
        }
    }
}
