/*
 * Keeps an ordered list of HyperlinkEntry objects with the position of their shared icon, and
 * converts the set to and from XML and HyperlinkSheet. Each conversion walks the list in order and
 * hands each entry to the matching HyperlinkEntry method, passing the controller along for
 * relative-path handling. Both writers produce nothing for an empty list.
 */
package app.hyperlink;

import android.graphics.PointF;

import com.melnoro.edbean.kiwi.Hyperlink;
import com.melnoro.edbean.kiwi.HyperlinkSheet;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 超链接集合
 */
public class HyperlinkGroup implements Cloneable {

    public final Vector<HyperlinkEntry> links = new Vector<>();
    public final PointF iconPos = new PointF();


    // 对象复制
    public void copyFrom(HyperlinkGroup that) {
        // Entries are cloned rather than shared, so later edits to either group do not reach the
        // other; each clone applies clampType to the type.
        this.links.clear();
        for (HyperlinkEntry link : that.links) {
            this.links.add(link.clone());
        }
        this.iconPos.set(that.iconPos);
    }


    public void addLink(HyperlinkEntry hLink) {
        links.add(hLink);
    }


    /**
     * 添加超链接
     */
    public HyperlinkEntry addNewLink() {
        // The entry is appended before it is filled, and readXml populates the returned object in
        // place.
        HyperlinkEntry l = new HyperlinkEntry();
        links.add(l);
        return l;
    }


    /**
     * 清空
     */
    public void clear() {
        links.clear();
    }


    // 复制对象
    @Override public HyperlinkGroup clone() {
        HyperlinkGroup that = new HyperlinkGroup();
        for (HyperlinkEntry link : this.links) {
            that.links.add(link.clone());
        }
        that.iconPos.set(this.iconPos);

        return that;
    }


    /**
     * 获取总的超链接数
     */
    public int size() {
        return links.size();
    }


    /**
     * Returns the live Vector, not a copy, so changes through it change this group.
     */
    public List<HyperlinkEntry> getLinks() {
        return links;
    }


    public PointF getIconPos() {
        return iconPos;
    }


    public boolean isEmpty() {
        return size() == 0;
    }


    public void readXml(XmlPullParser parser, BackgroundController controller) {
        try {
            String endTag = "HyperLinks";

            // May start on the HyperLinks start tag, whose ICX and ICY set the icon position, and
            // runs until the HyperLinks end tag. Each HyperLink child is parsed by its entry up to
            // its own end tag, and next() then moves past it. On error the trace is printed and
            // the entries read so far remain.
            while (parser.getEventType() != XmlPullParser.END_TAG
                    || !endTag.equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {

                    String nodeName = parser.getName();
                    switch (nodeName) {
                        case "HyperLinks":
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                switch (parser.getAttributeName(i)) {
                                    case "ICX":
                                        iconPos.x = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                        break;

                                    case "ICY":
                                        iconPos.y = TextUtil.parseFloatSafe(parser.getAttributeValue(i));
                                        break;
                                }
                            }
                            break;
                        case "HyperLink":
                            HyperlinkEntry le = this.addNewLink();
                            le.readXml(parser, controller);
                            break;
                    }

                }

                parser.next();
            }
        } catch (XmlPullParserException | IOException e1) {
            e1.printStackTrace();
        }
    }


    public void copyFrom(HyperlinkSheet hLink) {
        if (hLink._getIconPosX() != null) {
            this.iconPos.x = hLink.getIconPosX();
        }
        if (hLink._getIconPosY() != null) {
            this.iconPos.y = hLink.getIconPosY();
        }

        // Entries are replaced only when the sheet carries an array; a null array keeps the
        // current list, while an empty array clears it.
        Hyperlink[] hyperlinks = hLink.getHypers();
        if (hyperlinks != null) {
            links.clear();
            for (Hyperlink hyperlink : hyperlinks) {
                HyperlinkEntry l = new HyperlinkEntry();
                l.copyFrom(hyperlink);
                links.add(l);
            }
        }
    }


    /**
     * 写入xml
     */
    public void writeXml(XmlElement parentNode, BackgroundController controller) {
        if (links.size() == 0) {
            return;
        }

        XmlElement hyperLinksNode = XmlElement.createTagged("HyperLinks");
        parentNode.addChild(hyperLinksNode);

        // ICX and ICY are written even at 0,0, whereas copyTo skips the origin.
        hyperLinksNode.setAttrString("ICX", String.valueOf(iconPos.x));
        hyperLinksNode.setAttrString("ICY", String.valueOf(iconPos.y));

        for (int i = 0; i < links.size(); i++) {
            XmlElement hyperLinkNode = XmlElement.createTagged("HyperLink");
            hyperLinksNode.addChild(hyperLinkNode);
            links.get(i).writeXml(hyperLinkNode, controller);
        }
    }


    public void copyTo(BackgroundController context, HyperlinkSheet hLink) {
        // With no links the sheet is left untouched, including its icon position.
        if (this.links.size() == 0) {
            return;
        }

        if (!this.iconPos.equals(0, 0)) {
            hLink.setIconPosX(this.iconPos.x);
            hLink.setIconPosY(this.iconPos.y);
        }

        Hyperlink[] hyperlinks = new Hyperlink[this.size()];
        for (int i = 0; i < hyperlinks.length; i++) {
            hyperlinks[i] = new Hyperlink();
            HyperlinkEntry l = links.get(i);
            l.copyTo(hyperlinks[i], context);
        }
        hLink.setHypers(hyperlinks);
    }


}
