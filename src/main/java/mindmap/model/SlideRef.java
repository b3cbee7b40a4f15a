/*
 * Holds a slide reference: an ordered list of slide IDs and the position of the icon that shows
 * it. The data moves between an XML Slide element, parsed with a pull parser and written as an
 * XmlElement, and the fields of a KWObject. It can be copied through copyFrom or clone. Both write
 * paths do nothing when the ID list is empty or when flag bit 0x20000 is set.
 */
package mindmap.model;

import android.graphics.PointF;
import android.text.TextUtils;

import com.melnoro.edbean.kiwi.KWObject;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 幻灯片引用图示
 */
public class SlideRef implements Cloneable {
    /**
     * ICX/ICY，引用图标位置
     */
    public final PointF icon = new PointF();

    /**
     * 幻灯片id列表（V）
     */
    public final List<Integer> slideIds = new ArrayList<>();

    /**
     * Replaces this reference's IDs and icon with those of ref, keeping this object's own list and
     * point.
     */
    public void copyFrom(SlideRef ref) {
        slideIds.clear();
        slideIds.addAll(ref.slideIds);
        icon.set(ref.icon);
    }

    public void clearSlideIds() {
        slideIds.clear();
    }


    /**
     * Builds a new SlideRef instead of calling super.clone(), copying the IDs into its own list
     * and the icon into its own point, so changes to the copy do not reach this one.
     */
    @Override
    public SlideRef clone() {
        SlideRef ref = new SlideRef();
        ref.slideIds.addAll(slideIds);
        ref.icon.set(icon);
        return ref;
    }

    public int getSlideCount() {
        return slideIds.size();
    }


    /**
     * Expects the parser on a Slide start tag and returns on the first Slide end tag. Parse and IO
     * errors are printed and end reading; comparing with "Slide".equals keeps a null name from
     * throwing.
     */
    public void readXml(XmlPullParser parser) {

        try {
            while (!(parser.getEventType() == XmlPullParser.END_TAG && "Slide".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    if ("Slide".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("ICX".equals(parser.getAttributeName(i))) {
                                icon.x = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                            } else if ("ICY".equals(parser.getAttributeName(i))) {
                                icon.y = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                            } else if ("V".equals(parser.getAttributeName(i))) {
                                String vString = parser.getAttributeValue(i);
                                if (!TextUtils.isEmpty(vString)) {
                                    // V holds IDs separated by semicolons: "3;7;12" gives [3, 7,
                                    // 12]. The list is cleared only when V is non-empty, so a
                                    // missing or empty V keeps the old IDs, and a piece that is
                                    // not an integer throws NumberFormatException, which is not
                                    // caught here.
                                    String [] strIds =vString.split("[;]");
                                    slideIds.clear();
                                    for (String s : strIds) {
                                        slideIds.add(Integer.valueOf(s));
                                    }
                                }
                            }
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
     * Copies the icon coordinates that are present and replaces the IDs only when the ID array is
     * non-null; each long ID is cast to int, which keeps its low 32 bits.
     */
    public void load(KWObject data) {
        if (data._getIconPosX() != null) {
            icon.x = data.getIconPosX();
        }

        if (data._getIconPosY() != null) {
            icon.y = data.getIconPosY();
        }

        if (data.getSlideIDs() != null) {
            slideIds.clear();
            for (long slideID : data.getSlideIDs()) {
                slideIds.add((int) slideID);
            }
        }
    }


    // 标志位 0x20000 置位时不写入幻灯片引用
    public void writeXml(XmlElement xmlNode, int flag) {
        // Nothing is written for an empty list or when bit 0x20000 of flag is set.
        if (slideIds.size() > 0 && (flag & 0x20000) == 0) {
            XmlElement SlideXml = XmlElement.createTagged("Slide");
            xmlNode.addChild(SlideXml);
            SlideXml.setAttrString("ICX", String.valueOf(icon.x));
            SlideXml.setAttrString("ICY", String.valueOf(icon.y));
            StringBuilder idstrs  = new StringBuilder();
            // Joins the IDs with ';' and no trailing separator, the form that readXml splits: [3,
            // 7] gives "3;7". The list is non-empty here, so V is always written.
            for (int i = 0; i < slideIds.size(); i++) {
                idstrs.append(slideIds.get(i));
                if (i < slideIds.size() -1) {
                    idstrs.append(";");
                }
            }
            if (!TextUtils.isEmpty(idstrs.toString())) {
                SlideXml.setAttrString("V", idstrs.toString());
            }
        }
    }

    public void saveTo(KWObject data, int flag) {
        if (slideIds.isEmpty() || (flag & 0x20000) != 0) {
            return;
        }

        // The icon position is stored only when it is not (0, 0), and both coordinates are stored
        // together.
        if (!icon.equals(0, 0)) {
            data.setIconPosX(icon.x);
            data.setIconPosY(icon.y);
        }

        int len = slideIds.size();
        if (len > 0) {
            long[] vs = new long[len];

            for (int i = 0; i < vs.length; i++) {
                vs[i] = slideIds.get(i);
            }

            data.setSlideIDs(vs);
        }
    }

}
