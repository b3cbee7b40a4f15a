/*
 * Models one attachment as a relation id, display name and size, and moves it between three forms.
 * readXml reads XML attributes, loadFrom and saveTo exchange data with the sheet model's
 * Attachment, and getResPath and getFilePath turn the id into a file path through the
 * BackgroundController's relation table and cache. The resId string links these forms: readXml,
 * loadFrom and setResFromFile set it, and the path methods read it. getResPath, setResFromFile and
 * readXml's ResPath branch check the controller for null, while the other methods use it directly.
 */
package app.hyperlink;

import android.text.TextUtils;

import app.file.FileHelper;
import app.file2.util.MapFileUtils;
import app.mindmap.doc.layout.BackgroundController;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model class representing a single attachment.
 * It holds attributes like the name and the resource ID of the file.
 */
public class AttachmentItem implements Cloneable {

    /**
     * Relation id: loadFrom, setResFromFile and readXml's ResPath branch build it as "rId" plus a
     * number, while a Res attribute is stored as given.
     */
    public String resId;
    public String name;
    public long size;

    /**
     * Creates a copy of this AttachmentItem.
     */
    @Override
    public AttachmentItem clone() {
        // Copies the three fields into a fresh item, so reassigning a field on either object
        // leaves the other unchanged.
        AttachmentItem newItem = new AttachmentItem();
        newItem.resId = this.resId;
        newItem.name = this.name;
        newItem.size = this.size;
        return newItem;
    }

    public String getName() {
        return name;
    }

    public String getResPath(BackgroundController doc) {
        if (doc == null) {
            return "";
        }
        return doc.resolveRelation(this.resId);
    }

    public String getResId() {
        return resId;
    }

    /**
     * Returns the path to the attachment file in the local cache.
     */
    public String getFilePath(BackgroundController doc) {
        // Takes two lookups: the relation table maps resId to a relative path, then the controller
        // maps that path into its cache.
        return resolvePath(doc, getResPath(doc));
    }

    public String resolvePath(BackgroundController doc, String relativePath) {
        return doc.toCachePath(relativePath);
    }

    /**
     * Reads attachment data from the XML parser.
     */
    public void readXml(XmlPullParser pullParser, BackgroundController doc) {
        try {
            // Acts only when the parser sits on an Attachment tag; any other position leaves both
            // the item and the parser as they were.
            if (!"Attachment".equals(pullParser.getName())) {
                return;
            }

            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                if ("Res".equals(pullParser.getAttributeName(i))){
                    this.resId = pullParser.getAttributeValue(i);
                } else if ("Name".equals(pullParser.getAttributeName(i))){
                    this.name = pullParser.getAttributeValue(i);
                } else if ("ResPath".equals(pullParser.getAttributeName(i))){
                    String path = pullParser.getAttributeValue(i);
                    // A ResPath inside the media directory is copied into the folder of the
                    // document's cloud file and registered as a new relation, and that id replaces
                    // any Res value read earlier; a Res attribute later in the element would
                    // overwrite it again.
                    if (doc != null && isInMediaDirectory(path)){
                        String cloudFileDir = MapFileUtils.getFileDir(doc.getCloudFile()) + File.separator;
                        File attFile = new File(path);
                        int nameSuffix = attFile.getName().lastIndexOf(".");
                        // The counter starts at 1, so a suffix is added even when the plain name
                        // is free: photo.jpg becomes photo(1).jpg, or photo(2).jpg if that exists,
                        // and notes becomes notes(1).
                        int i1 = 1;
                        String fileName = "";
                        // Pick a free name by appending (1), (2), ... before the extension
                        if (nameSuffix < 0){
                            fileName = attFile.getName() + "(" + i1 + ")";
                            while (new File(cloudFileDir + fileName).exists()) {
                                i1++;
                                fileName = attFile.getName() + "(" + i1 + ")";
                            }
                        } else {
                            String type = attFile.getName().substring(nameSuffix);
                            fileName = attFile.getName().substring(0, nameSuffix) + "(" + i1 + ")";
                            while (new File(cloudFileDir + fileName + type).exists()) {
                                i1++;
                                fileName = attFile.getName().substring(0, nameSuffix) + "(" + i1 + ")";
                            }
                            fileName += type;
                        }
                        FileHelper.copyFileSilently(path,cloudFileDir + fileName);
                        // The relation number from addRelation becomes the id, e.g. 7 gives
                        // "rId7".
                        resId = "rId" + doc.addRelation(cloudFileDir + fileName,1);
                    }
                }
            }
            pullParser.next();

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths are made canonical before comparing, and the prefix must be the base plus a
     * separator. With base /data/media, the path /data/media/a.png passes, but /data/media2/a.png
     * and /data/media itself fail. An IOException counts as outside.
     */
    private static boolean isInMediaDirectory(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(FileUtils.getMediaDirectory()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void loadFrom(BackgroundController doc, com.melnoro.edbean.kiwi.Attachment attachment) {
        if (attachment._getResIdx() != null) {
            if (doc.getCloudFile() == null) {
                return;
            }

            if (!TextUtils.isEmpty(attachment.getName()))
                name = attachment.getName();
            int resIdx = (int) attachment.getResIdx();

            // The id is set only when the index is a key of the resource relationships, so an
            // unknown index leaves resId unchanged; index 3 gives "rId3".
            int index = doc.getResources().getRelationships().indexOfKey(resIdx);
            if (index < 0) {
                return;
            }
            resId = "rId" + resIdx;
        }
    }

    public void saveTo(BackgroundController doc, com.melnoro.edbean.kiwi.Attachment attachment, int flags) {
        // The name is always written; the file and resource index are written only when bit
        // 0x20000 of flags is clear.
        attachment.setName(name);
        String realFilePath = getFilePath(doc);

        if ((flags & 0x20000) == 0) {
            if (TextUtils.isEmpty(realFilePath))
                return;

            File file = new File(realFilePath);
            if (!file.exists())
                return;
            // The file is copied into the cache directory under its own name unless one of that
            // name is already there, then it is registered by that name and the index is stored on
            // the model.
            String targetPath = doc.getCacheDir() + file.getName();
            if (!new File(targetPath).exists()) {
                FileHelper.copyFileSilently(realFilePath, targetPath);
            }
            int resIdx = doc.addResource(file.getName());
            attachment.setResIdx(resIdx);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Registers the file by name only, without copying it; a missing file or a null controller
     * leaves resId unchanged.
     */
    public void setResFromFile(BackgroundController doc, String fullPath) {
        File file = new File(fullPath);
        if (!file.exists() || doc == null) {
            return;
        }
        int resIdx = doc.addResource(file.getName());
        resId = "rId" + resIdx;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
