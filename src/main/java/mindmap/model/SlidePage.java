/*
 * Models one page of a slide show and moves it between two forms: an XML element read with a pull
 * parser and written as an XmlElement tree, and a KWSlidePage object. Page attributes go into the
 * scalar fields and into the layout's pin and size. Each Shape child or slide data entry becomes a
 * ShapeData appended to the layout. Reading overwrites only the fields found in the input, so
 * anything absent keeps its current value, such as the starting zoom of 1. Writing to XML emits
 * every page attribute, while writing to KWSlidePage always sets width and height but skips the
 * other values that are zero, false or empty.
 */
package mindmap.model;

import android.graphics.PointF;
import android.text.TextUtils;

import com.melnoro.edbean.kiwi.KWSlideData;
import com.melnoro.edbean.kiwi.KWSlidePage;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlidePage {
    /**
     * Read from the Flag attribute, where only a value of 1 means true, or from the presence of
     * IsAuto.
     */
    public boolean autoPlay = false;
    public String name = "";
    /**
     * The key that SlideShow.findPageById matches; read from the ID attribute with any fractional
     * part dropped.
     */
    public int refId = 0;
    public int refType = 0;
    public final PointF scroll = new PointF();
    /**
     * Starts at 1; writeTo leaves it out only when it is within 0.00001 of zero.
     */
    public float zoom = 1;

    public final PageLayout layout = new PageLayout();

    public SlidePage() {
        new ArrayList<>();
    }

    /**
     * Expects the parser on the SlidePage start tag and returns with the parser on the matching
     * end tag, so the caller's own next() steps past it. Parse and IO errors are printed and end
     * reading, keeping whatever was read so far; a non-numeric integer attribute throws
     * NumberFormatException, which this catch does not handle.
     */
    public void readXml(XmlPullParser parser) {

        try {


            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("SlidePage"))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {

                    // Only SlidePage and Shape start tags are handled; the loop walks past any
                    // other element without reading it.
                    switch (parser.getName()) {
                        case "SlidePage":
                            // Attribute names are matched exactly and case-sensitively; unknown
                            // names are ignored.
                            for (int j = 0; j < parser.getAttributeCount(); j++) {
                                if (parser.getAttributeName(j).equals("ID")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        // Integer attributes may carry a fraction, so everything
                                        // from the first dot is cut before parsing: "12.7" becomes
                                        // "12" and then 12, truncated rather than rounded.
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        refId = Integer.parseInt(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Flag")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        // Any whole value other than 1, such as "0" or "2", gives
                                        // false.
                                        autoPlay = Integer.parseInt(value) == 1;
                                    }
                                } else if (parser.getAttributeName(j).equals("Name")) {
                                    name = parser.getAttributeValue(j);
                                } else if (parser.getAttributeName(j).equals("Type")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        refType = Integer.parseInt(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("ScrollX")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {

                                        // Float attributes are parsed whole, without the dot cut
                                        // used for the integer ones.
                                        scroll.x = TextUtil.parseFloatSafe(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("ScrollY")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {

                                        scroll.y = TextUtil.parseFloatSafe(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Zoom")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {

                                        zoom = TextUtil.parseFloatSafe(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("X")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {

                                        // Pin X and Y are written into the layout's live PointF
                                        // through its getter.
                                        layout.getPin().x = TextUtil.parseFloatSafe(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Y")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {

                                        layout.getPin().y = TextUtil.parseFloatSafe(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Width")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        // Width and Height are stored as ints in size[0] and
                                        // size[1]; "640.5" is stored as 640.
                                        layout.getSize()[0] = Integer.parseInt(value);
                                    }
                                } else if (parser.getAttributeName(j).equals("Height")) {
                                    String value = parser.getAttributeValue(j);

                                    if (!TextUtils.isEmpty(value)) {
                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }
                                        layout.getSize()[1] = Integer.parseInt(value);
                                    }
                                }
                            }
                            break;


                        // Each Shape start tag inside the page adds one ShapeData in document
                        // order; attributes that are absent leave the defaults 0, 0 and false.
                        case "Shape":
                            ShapeData shapeData = new ShapeData();

                            for (int j = 0; j < parser.getAttributeCount(); j++) {

                                if (parser.getAttributeName(j).equals("ID")) {

                                    String value = parser.getAttributeValue(j);
                                    if (!TextUtils.isEmpty(value)) {

                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }

                                        shapeData.id = Integer.parseInt(value);
                                    }


                                } else if (parser.getAttributeName(j).equals("Toggle")) {
                                    String value = parser.getAttributeValue(j);
                                    if (!TextUtils.isEmpty(value)) {

                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }

                                        shapeData.toggleId = Integer.parseInt(value);
                                    }

                                } else if (parser.getAttributeName(j).equals("Toggler")) {
                                    String value = parser.getAttributeValue(j);
                                    if (!TextUtils.isEmpty(value)) {

                                        int index = value.indexOf(".");
                                        if (index >= 0) {
                                            value = value.substring(0, index);
                                        }

                                        // Same rule as Flag: only a whole value of 1 sets toggler.
                                        shapeData.toggler = Integer.parseInt(value) == 1;
                                    }

                                }
                            }


                            // Shapes are appended, so reading into a page that already has shapes
                            // keeps the old ones in front.
                            layout.getShapes().add(shapeData);

                            break;
                    }
                }

                // The parser advances only after the current event is handled, so the first pass
                // reads the SlidePage start tag itself.
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only those KWSlidePage fields whose underscore getter is non-null, so absent fields
     * keep their current values. Long values are narrowed with (int) casts, which keep only the
     * low 32 bits.
     */
    public void readFrom(KWSlidePage slidePage) {
        // The presence of IsAuto alone sets autoPlay to true; its value is not read, and this
        // method never sets autoPlay back to false.
        if (slidePage._getIsAuto() != null)
            this.autoPlay = true;
        // A null or empty name leaves the current name in place.
        if (!TextUtils.isEmpty(slidePage.getName()))
            this.name = slidePage.getName();
        if (slidePage._getRefID() != null)
            this.refId = (int) slidePage.getRefID();
        if (slidePage._getRefType() != null)
            this.refType = slidePage.getRefType();
        if (slidePage._getScrollRateX() != null)
            this.scroll.x = slidePage.getScrollRateX();
        if (slidePage._getScrollRateY() != null)
            this.scroll.y = slidePage.getScrollRateY();
        if (slidePage._getZoom() != null)
            this.zoom = slidePage.getZoom();
        if (slidePage._getPagePinX() != null)
            this.layout.getPin().x = slidePage.getPagePinX();
        if (slidePage._getPagePinY() != null)
            this.layout.getPin().y = slidePage.getPagePinY();
        if (slidePage._getWidth() != null)
            this.layout.getSize()[0] = (int) slidePage.getWidth();
        if (slidePage._getHeight() != null)
            this.layout.getSize()[1] = (int) slidePage.getHeight();

        // Each slide data entry becomes a ShapeData appended after any existing shapes; IsToggler,
        // like IsAuto, counts by its presence alone.
        if (slidePage.getSlideDatas() != null) {
            for (KWSlideData shape : slidePage.getSlideDatas()) {
                ShapeData data = new ShapeData();

                if (shape._getId() != null)
                    data.id = (int) shape.getId();
                if (shape._getToggleID() != null)
                    data.toggleId = (int) shape.getToggleID();

                if (shape._getIsToggler() != null)
                    data.toggler = true;

                this.layout.getShapes().add(data);
            }
        }

    }

    /**
     * Appends a SlidePage element to the given parent and writes every page attribute, floats
     * through String.valueOf, so a scroll of 0 is written as "0.0", and ints as plain digits such
     * as "640". Each shape becomes a Shape child that always carries its ID.
     */
    public void writeXml(XmlElement xmlPage) {
        XmlElement xmlNodepage = XmlElement.createTagged("SlidePage");
        xmlPage.addChild(xmlNodepage);
        // Flag holds 1 or 0, matching readXml, which maps only 1 to true.
        xmlNodepage.setAttrString("Flag", autoPlay ? "1" : "0");
        xmlNodepage.setAttrString("Name", name);
        xmlNodepage.setAttrString("ID", String.valueOf(refId));
        xmlNodepage.setAttrString("Type", String.valueOf(refType));
        xmlNodepage.setAttrString("ScrollX", String.valueOf(scroll.x));
        xmlNodepage.setAttrString("ScrollY", String.valueOf(scroll.y));
        xmlNodepage.setAttrString("Zoom", String.valueOf(zoom));
        xmlNodepage.setAttrString("X", String.valueOf(layout.getPin().x));
        xmlNodepage.setAttrString("Y", String.valueOf(layout.getPin().y));
        xmlNodepage.setAttrString("Width", String.valueOf(layout.getSize()[0]));
        xmlNodepage.setAttrString("Height", String.valueOf(layout.getSize()[1]));
        for (int i = 0; i < layout.getShapes().size(); i++) {
            XmlElement xmlNode = XmlElement.createTagged("Shape");
            xmlNodepage.addChild(xmlNode);
            xmlNode.setAttrString("ID", String.valueOf(layout.getShapes().get(i).id));
            // Toggle is left out when it is 0 and Toggler when it is false; readXml then leaves
            // those fields at the same defaults, so the values survive a round trip.
            if (layout.getShapes().get(i).toggleId != 0)
                xmlNode.setAttrString("Toggle", String.valueOf(layout.getShapes().get(i).toggleId));
            if (layout.getShapes().get(i).toggler)
                xmlNode.setAttrString("Toggler", "1");
        }
    }

    /**
     * Fills a KWSlidePage with the values that carry information, and readFrom reverses this by
     * checking which fields are present.
     */
    public void writeTo(KWSlidePage slidePage) {
        // false is expressed by leaving IsAuto unset, because readFrom treats any present value as
        // true.
        if (this.autoPlay)
            slidePage.setIsAuto(true);
        if (!TextUtils.isEmpty(this.name))
            slidePage.setName(this.name);
        if (this.refId != 0)
            slidePage.setRefID(this.refId);
        if (this.refType != 0)
            slidePage.setRefType(this.refType);
        // Scroll and pin are written as pairs: if either axis is non-zero both are set, so a
        // scroll of (0, 15) sets X to 0 and Y to 15.
        if (this.scroll.x != 0 || this.scroll.y != 0) {
            slidePage.setScrollRateX(this.scroll.x);
            slidePage.setScrollRateY(this.scroll.y);
        }

        // The default zoom of 1 is written; only a zoom within 0.00001 of zero is skipped.
        if (Math.abs(this.zoom) > 0.00001f)
            slidePage.setZoom(this.zoom);
        if (this.layout.getPin().x != 0 || this.layout.getPin().y != 0) {
            slidePage.setPagePinX(this.layout.getPin().x);
            slidePage.setPagePinY(this.layout.getPin().y);
        }
        // getSize returns the final array created with the layout, so width and height are set on
        // every call, even when they are zero.
        if (this.layout.getSize() != null) {
            slidePage.setWidth(this.layout.getSize()[0]);
            slidePage.setHeight(this.layout.getSize()[1]);
        }

        // Shapes are copied into a new array in list order; each gets its ID even when it is 0,
        // while toggle ID and toggler follow the same skip rules as writeXml.
        if (this.layout.getShapes().size() > 0) {
            KWSlideData[] slideDatas = new KWSlideData[this.layout.getShapes().size()];
            for (int i = 0; i < this.layout.getShapes().size(); i++) {
                ShapeData shapeData = this.layout.getShapes().get(i);
                slideDatas[i] = new KWSlideData();
                slideDatas[i].setId(shapeData.id);
                if (shapeData.toggleId != 0)
                    slideDatas[i].setToggleID(shapeData.toggleId);
                if (shapeData.toggler)
                    slideDatas[i].setIsToggler(true);
            }
            slidePage.setSlideDatas(slideDatas);
        }
    }

    /**
     * Returns the page ID that SlideShow.findPageById searches for.
     */
    public int getRefId() {
        return refId;
    }
}
