/*
 * Holds an ordered list of attachment items and one icon position, and converts the set between
 * XML, sheet model objects and XmlElement output. readXml and loadFromSheet fill the list with one
 * item per Attachment element or model entry, and leave the item fields to AttachmentItem.
 * writeXml and saveToSheet walk the list in order and hand each item back to AttachmentItem. Bit
 * 0x20000 of flags decides whether files go to the cache with relationships or to the media
 * directory. In the media case, writeXml records a ResPath that AttachmentItem.readXml copies back
 * in.
 */
package app.hyperlink;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import app.file.FileHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.XmlElement;
import app.util.FileUtils;
import app.util.TextUtil;

import com.melnoro.edbean.kiwi.AttachmentSheet;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A collection class for AttachmentItem objects.
 * It manages the list of attachments and their associated position data.
 */
public class AttachmentList implements Cloneable {

    // --- Member Variables ---
    public final Vector<AttachmentItem> items = new Vector<>();
    /**
     * Final and changed in place; copyFrom and clone copy its coordinates rather than share the
     * object.
     */
    public final PointF iconPos = new PointF();

    // --- Public API ---

    public void add(AttachmentItem item) {
        items.add(item);
    }

    public void copyFrom(AttachmentList list) {
        // Replaces the contents with clones, so later edits to either list's items stay separate.
        items.clear();
        for (AttachmentItem item : list.items) {
            items.add(item.clone());
        }
        iconPos.set(list.iconPos);
    }

    /**
     * Creates a new AttachmentItem, adds it to the internal list, and returns it.
     * @return The newly created AttachmentItem.
     */
    public AttachmentItem addNew() {
        AttachmentItem newItem = new AttachmentItem();
        items.add(newItem);
        return newItem;
    }

    public void clear() {
        items.clear();
    }

    @Override
    public AttachmentList clone() {
        AttachmentList newList = new AttachmentList();
        for (AttachmentItem item : items) {
            newList.items.add(item.clone());
        }
        newList.iconPos.set(this.iconPos);
        return newList;
    }

    public int size() {
        return items.size();
    }

    public Vector<AttachmentItem> getAttachments() {
        // Returns the live Vector, so changes made through it change this list.
        return items;
    }

    public PointF getIconPos() {
        return iconPos;
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    /**
     * Reads the collection of attachments from the XML stream.
     */
    public void readXml(XmlPullParser pullParser, BackgroundController doc) {
        try {
            // Consumes events until the closing Attachments tag. The Attachments start tag
            // supplies the icon position, each Attachment start tag appends a new item that reads
            // its own attributes, and other tags are passed over.
            while (pullParser.getEventType() != XmlPullParser.END_TAG || !"Attachments".equals(pullParser.getName())) {
                if (pullParser.getEventType() == XmlPullParser.START_TAG && pullParser.getName() != null) {
                    switch (pullParser.getName()) {
                        case "Attachments":
                            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                                if ("ICX".equals(pullParser.getAttributeName(i)))
                                    iconPos.x = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                                else if ("ICY".equals(pullParser.getAttributeName(i)))
                                    iconPos.y = TextUtil.parseFloatSafe(pullParser.getAttributeValue(i));
                            }
                            break;
                        case "Attachment":
                            addNew().readXml(pullParser, doc);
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
     * Loads attachment data from the Edbean model.
     */
    public void loadFromSheet(BackgroundController doc, AttachmentSheet as) {
        // Each icon coordinate is overwritten only when the sheet has it.
        if (as._getIconPosX() != null)
            iconPos.x = as.getIconPosX();
        if (as._getIconPosY() != null)
            iconPos.y = as.getIconPosY();
        // A null array keeps the current items; otherwise the list is rebuilt with one item per
        // entry, including entries where loadFrom returned early and left the item's fields unset.
        if (as.getAttachs()!= null) {
            items.clear(); // Clear existing items before loading new ones.
            for (com.melnoro.edbean.kiwi.Attachment attach : as.getAttachs()) {
                AttachmentItem item = new AttachmentItem();
                item.loadFrom(doc, attach);
                items.add(item);
            }
        }
    }

    /**
     * Writes the collection of attachments to the XML stream.
     */
    public void writeXml(BackgroundController doc, XmlElement topic, int flags, Context context) {
        String resPath = "ResPath";
        // An empty list writes no Attachments element at all.
        if (items.size() > 0) {
            XmlElement atts = XmlElement.createTagged("Attachments");
            topic.addChild(atts);
            for (int i = 0; i < items.size(); i++) {
                AttachmentItem item = items.get(i);
                XmlElement att = XmlElement.createTagged("Attachment");
                atts.addChild(att);
                // The icon position goes on the parent Attachments element and is set again with
                // the same values on each pass.
                atts.setAttrString("ICX", String.valueOf(iconPos.x));
                atts.setAttrString("ICY", String.valueOf(iconPos.y));
                att.setAttrString("Name", item.getName());

                String targetPath = "";
                // The item's resId is looked up in the relation targets; an unknown id leaves the
                // path empty, and then no file or Res is written for that item.
                if (doc.getRelationTargets().containsKey(item.getResId())) {
                    targetPath = doc.getRelationTargets().get(item.getResId());
                }

                if ((flags & 0x20000) <= 0) {
                    // The id comes from the counter, but nextRelId runs only after a file is
                    // written, so items without a file use up no number: a counter at 5 gives
                    // rId5, and the next written item gets rId6.
                    String relId = "rId" + doc.getRelCounter();

                    if (!TextUtils.isEmpty(targetPath)) {
                        File file = new File(targetPath);
                        if (file.exists()) {
                            att.setAttrString("Res", relId);
                            String path = doc.getCacheDir() + file.getName();
                            if (!new File(path).exists()) {
                                FileHelper.copyFileSilently(targetPath, path);
                            }
                            // Queues the cached name and, when a relationships element exists,
                            // adds an entry pointing at ../media/ plus that name under the same id
                            // as the Res attribute.
                            doc.addPendingFile(file.getName());
                            if (doc.getRelationships() != null) {
                                XmlElement rel = XmlElement.createTagged("Relationship");
                                doc.getRelationships().addChild(rel);
                                rel.setAttrString("Id", relId);
                                rel.setAttrString("Target", "../media/" + file.getName());
                            }
                            doc.nextRelId();
                        }
                    }
                } else if (!TextUtils.isEmpty(targetPath)) {
                    // The free name is appended straight to this directory string, so the string
                    // must end with a separator for the copy to land inside the directory.
                    String path = FileUtils.getMediaDirectory();
                    String newPath = path;
                    File attFile = new File(targetPath);
                    int nameSuffix = attFile.getName().lastIndexOf(".");
                    int i1 = 1;
                    String fileName = "";
                    // Pick a free name by appending (1), (2), ... before the extension
                    if (nameSuffix < 0){
                        fileName = attFile.getName() + "(" + i1 + ")";
                        while (new File(newPath + fileName).exists()) {
                            i1++;
                            fileName = attFile.getName() + "(" + i1 + ")";
                        }
                    } else {
                        String type = attFile.getName().substring(nameSuffix);
                        fileName = attFile.getName().substring(0, nameSuffix) + "(" + i1 + ")";
                        while (new File(newPath + fileName + type).exists()) {
                            i1++;
                            fileName = attFile.getName().substring(0, nameSuffix) + "(" + i1 + ")";
                        }
                        fileName += type;
                    }
                    FileHelper.copyFileSilently(targetPath,newPath + fileName);
                    // The full path lies inside the media directory, which is the only kind of
                    // ResPath that AttachmentItem.readXml copies back.
                    att.setAttrString(resPath, path + fileName);
                }
            }
        }
    }

    /**
     * Saves attachment data to the Edbean model.
     */
    public void saveToSheet(BackgroundController doc, AttachmentSheet as, int flags) {
        if (items.isEmpty()){
            return;
        }
        // An icon at exactly (0, 0) is not written, so loadFromSheet on the result leaves iconPos
        // unchanged.
        if (!iconPos.equals(0.0f, 0.0f)) {
            as.setIconPosX(iconPos.x);
            as.setIconPosY(iconPos.y);
        }
        int len = items.size();
        com.melnoro.edbean.kiwi.Attachment[] list = new com.melnoro.edbean.kiwi.Attachment[len];
        // Creates one model entry per item, in list order, and each item reads flags to decide
        // whether to attach its file.
        for (int i = 0; i < len; i++) {
            list[i] = new com.melnoro.edbean.kiwi.Attachment();
            AttachmentItem att = items.get(i);
            att.saveTo(doc, list[i], flags);
        }
        as.setAttachs(list);
    }

}
