/*
 * Holds an ordered list of comments and one icon position, and converts the set between XML,
 * CommentSheet model objects and XmlElement output, leaving each comment's fields to CommentItem.
 * readXml and loadFromSheet append items, and writeXml and saveToSheet walk them in order.
 * getFirstWidth gives the first comment's width, or a default when the list is empty.
 */
package app.hyperlink;

import android.graphics.PointF;

import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import com.melnoro.edbean.kiwi.Comment;
import com.melnoro.edbean.kiwi.CommentSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A collection class for CommentItem objects.
 * It manages the list of comments and their associated position data.
 */
public class CommentList implements Cloneable {

    // --- Member Variables ---
    public final List<CommentItem> items = new ArrayList<>();
    /**
     * Final and changed in place; copyFrom and clone copy its coordinates rather than share the
     * object.
     */
    public final PointF iconPos = new PointF();

    // --- Public API ---

    public void add(CommentItem item) {
        items.add(item);
    }

    public void copyFrom(CommentList list) {
        // Replaces the contents with clones, so the two lists' items can be edited separately.
        items.clear();
        for (CommentItem item : list.items) {
            items.add(item.clone());
        }
        iconPos.set(list.iconPos);
    }

    /**
     * Creates a new CommentItem, adds it to the internal list, and returns it.
     * @return The newly created CommentItem.
     */
    public CommentItem addNew() {
        CommentItem newItem = new CommentItem();
        items.add(newItem);
        return newItem;
    }

    public void clear() {
        items.clear();
    }

    @Override
    public CommentList clone() {
        CommentList newList = new CommentList();
        for (CommentItem item : items) {
            newList.items.add(item.clone());
        }
        newList.iconPos.set(this.iconPos);
        return newList;
    }

    public List<CommentItem> getComments() {
        // Returns the live list, the same one getCommentList returns, so changes through either
        // accessor affect this object.
        return items;
    }

    public int size() {
        return items.size();
    }

    public List<CommentItem> getCommentList() {
        return items;
    }

    public PointF getIconPos() {
        return iconPos;
    }

    public float getFirstWidth() {
        // An empty list reports 290.
        if (items.size() > 0) {
            return items.get(0).getWidth();
        }
        return 290.0F;
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Reads the collection of comments from the XML stream.
     */
    public void readXml(XmlPullParser pullParser) {
        try {
            // Consumes events up to the closing Comments tag. The Comments start tag supplies the
            // icon position, and each Comment start tag appends an item that reads its own
            // attributes. Items already in the list are kept.
            while (pullParser.getEventType() != XmlPullParser.END_TAG || !"Comments".equals(pullParser.getName())) {
                if (pullParser.getEventType() == XmlPullParser.START_TAG && pullParser.getName() != null) {
                    switch (pullParser.getName()) {
                        case "Comments":
                            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                                if ("ICX".equals(pullParser.getAttributeName(i)))
                                    iconPos.x = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                                else if ("ICY".equals(pullParser.getAttributeName(i)))
                                    iconPos.y = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                            }
                            break;
                        case "Comment":
                            addNew().readXml(pullParser);
                            break;
                    }
                }
                pullParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads comment data from the Edbean model.
     */
    public void loadFromSheet(CommentSheet cs) {
        // Icon coordinates are overwritten only when the sheet has them.
        if (cs._getIconPosX() != null)
            iconPos.x = cs.getIconPosX();
        if (cs._getIconPosY() != null)
            iconPos.y = cs.getIconPosY();
        // Entries are appended rather than replacing the list, so on a filled list the old
        // comments stay ahead of the new ones.
        if (cs.getComments()!= null) {
            for (Comment c : cs.getComments()) {
                CommentItem item = new CommentItem();
                item.loadFrom(c);
                items.add(item);
            }
        }

    }

    public void refreshSizes(float zoom) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setWidth(items.get(i).getWidth());
            items.get(i).setHeight(items.get(i).getHeight());
        }
    }

    /**
     * Writes the collection of comments to the XML stream.
     */
    public void writeXml(XmlElement topic, int flags) {
        // An empty list writes no Comments element; otherwise the icon position goes once on the
        // Comments element, and each comment becomes a child in list order.
        if (items.size() > 0) {
            XmlElement cmts = XmlElement.createTagged("Comments");
            topic.addChild(cmts);
            cmts.setAttrString("ICX", String.valueOf(iconPos.x));
            cmts.setAttrString("ICY", String.valueOf(iconPos.y));
            for (int i = 0; i < items.size(); i++) {
                CommentItem cmt = items.get(i);
                XmlElement cmmnt = XmlElement.createTagged("Comment");
                cmts.addChild(cmmnt);
                cmt.writeXml(cmmnt);
            }
        }
    }

    /**
     * Saves comment data to the Edbean model.
     */
    public void saveToSheet(CommentSheet cs) {
        // An empty list leaves the sheet untouched.
        if (items.isEmpty())
            return;

        // An icon at exactly (0, 0) is not written, so loadFromSheet on the result leaves iconPos
        // unchanged.
        if (!iconPos.equals(0.0f, 0.0f)) {
            cs.setIconPosX(iconPos.x);
            cs.setIconPosY(iconPos.y);
        }
        int len = items.size();
        // Creates one Comment per item, in list order, and each item leaves its empty or zero
        // fields unset.
        Comment[] list = new Comment[len];
        for (int i = 0; i < len; i++) {
            list[i] = new Comment();
            CommentItem cmt = items.get(i);
            cmt.saveTo(list[i]);
        }
        cs.setComments(list);
    }
}
