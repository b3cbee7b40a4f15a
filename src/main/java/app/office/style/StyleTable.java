/*
 * Keeps the document's format tables, each a SparseArray keyed by the IX index that other elements
 * refer to: colors, fills, line, shadow, character, block, list, image and page formats, plus
 * image relationship paths. loadXml fills them from a format XML file, the add and find methods
 * return an equal entry's key or allocate a new one, and save writes everything back under a
 * Format root. Allocation goes through the static nextId counter, shared by every store and every
 * instance, and parseElement moves it past each parsed index.
 */
package app.office.style;

import android.text.TextUtils;
import android.util.SparseArray;

import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.XmlElement;
import app.util.TextUtil;

import com.melnoro.edbean.edobject.geometry.EDColor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StyleTable {
    /**
     * Next free key for any store. It is static, so constructing another StyleTable resets it to
     * 100 for every instance.
     */
    public static int nextId;
    public final SparseArray<ColorProps> colors = new SparseArray<>();
    public final SparseArray<GradientFill> fills = new SparseArray<>();
    public final SparseArray<LineFormat> lineFormats = new SparseArray<>();
    public final SparseArray<ShadowFormat> shadowFormats = new SparseArray<>();
    public final SparseArray<FontProps> charFormats = new SparseArray<>();
    public final SparseArray<ParagraphProps> blockFormats = new SparseArray<>();
    public final SparseArray<BulletProps> listFormats = new SparseArray<>();
    public final SparseArray<ShapeProps> images = new SparseArray<>();
    public final SparseArray<LayoutProps> pages = new SparseArray<>();
    public final SparseArray<String> relationships = new SparseArray<>();

    public StyleTable() {
        // every new table restarts the shared id counter
        nextId = 100;
    }

    public SparseArray<ParagraphProps> getParagraphProps() {
        return blockFormats;
    }

    public SparseArray<FontProps> getFontProps() {
        return charFormats;
    }

    /**
     * Rebuilds an EDColor from the ColorProps stored at index; an unknown index gives a fresh
     * default EDColor.
     */
    public EDColor getColor(int index) {
        EDColor color = new EDColor();
        ColorProps property = colors.get(index);
        if(property == null) {
            return color;
        }

        int i = 0;
        // The local named tint carries the theme color and i carries the tint, in the order
        // setTinted takes them.
        int tint = property.getThemeColor() != 0 ? property.getThemeColor() : 0;

        if(property.getTint() != 0) {
            i = property.getTint();
        }

        // An empty value or ref falls back to white, 0xFFFFFF.
        int argb = 0xFFFFFF;
        if(!TextUtils.isEmpty(property.getValue())) {
            argb = ColorUtils.parseColorString(property.getValue());
        }
        int rgb = 0xFFFFFF;
        if(!TextUtils.isEmpty(property.getRef())) {
            rgb = ColorUtils.parseColorString(property.getRef());
        }
        // Mirrors findColorId. The stored value is the ARGB and the ref is the RGB, which is only
        // present when the tint is non-zero.
        color.setTinted(rgb, argb, i, tint);
        return color;
    }

    /**
     * Returns the key of an equal stored color, or stores a new one. For example, on a fresh table
     * nextId is 100, so the first new color gets key 100 and nextId becomes 101; asking again for
     * the same color finds it in the loop and returns 100.
     */
    public int findColorId(EDColor color) {
        int themeColor = color.getThemeColor();
        int value = color.getTint();
        String valueStr = ColorUtils.toArgbHex(color.getArgb());
        String ref = "";
        // The ref is filled in only for a non-zero tint, so untinted colors compare with an empty
        // ref.
        if(value != 0) {
            ref = ColorUtils.toArgbHex(color.getRgb());
        }
        ColorProps property = new ColorProps(themeColor, value, valueStr, ref);

        for (int i = 0; i < colors.size(); i++) {
            if (property.sameAs(colors.valueAt(i))) {
                return colors.keyAt(i);
            }
        }
        colors.append(nextId, property);
        return nextId++;
    }

    public SparseArray<GradientFill> getFills() {
        return fills;
    }

    /**
     * Deduplicates by item.matches over the whole store, a linear scan per call; the first
     * matching key wins. Otherwise the item is appended under a fresh nextId, a key space shared
     * with every other store.
     */
    public <T extends PropertyElement> int addStyle(SparseArray<T> store, T item) {
        int foundIndex = -1;
        for (int i = 0; i < store.size(); i++) {
            if (item.matches(store.valueAt(i))) {
                foundIndex = store.keyAt(i);
                break;
            }
        }
        if (foundIndex == -1) {
            foundIndex = nextId++;
            store.append(foundIndex, item);
        }
        return foundIndex;
    }

    public SparseArray<ShapeProps> getShapeProps() {
        return images;
    }

    public SparseArray<LineFormat> getStyles() {
        return lineFormats;
    }

    public SparseArray<BulletProps> getBulletProps() {
        return listFormats;
    }

    public SparseArray<LayoutProps> getPageProps() {
        return pages;
    }

    public SparseArray<String> getRelationships() {
        return relationships;
    }

    public SparseArray<ShadowFormat> getShadows() {
        return shadowFormats;
    }

    /**
     * -1 means no known index, and the item goes through addStyle for deduplication. Any other
     * index is stored as given with no match check, and SparseArray.append on an existing key
     * replaces that entry.
     */
    public <T extends PropertyElement> int putStyle(SparseArray<T> store, T item, int index) {
        if (index == -1) {
            index = addStyle(store, item);
        } else {
            store.append(index, item);
        }
        return index;
    }

    public boolean loadXml(BackgroundController page, String appDir, String xmlPath) {
        File xmlFile = new File(xmlPath);
        // A missing file gives false with the stores untouched.
        if(!xmlFile.exists()) {
            return false;
        }

        // Relationship targets resolve against the page's cache directory, else the app's media
        // folder. The directory string is used as a plain prefix, so it needs its own trailing
        // separator.
        String relDir = page.getCacheDir();
        if(TextUtils.isEmpty(relDir)) {
            relDir = appDir + "/media/";
        }

        try (FileInputStream is = new FileInputStream(xmlFile)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            // Group tags such as Colors fall through the switch. Only item tags are handled, each
            // reading its attributes where the parser stands.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Switching on a null String would throw, so the name is checked before the
                // switch.
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "Color":
                            parseElement(parser, colors, new ColorProps());
                            break;
                        case "Fill":
                            parseElement(parser, fills, new GradientFill());
                            break;
                        case "Line":
                            parseElement(parser, lineFormats, new LineFormat());
                            break;
                        case "Shadow":
                            parseElement(parser, shadowFormats, new ShadowFormat());
                            break;
                        case "Char":
                            parseElement(parser, charFormats, new FontProps());
                            break;
                        case "Block":
                            parseElement(parser, blockFormats, new ParagraphProps());
                            break;
                        case "List":
                            parseElement(parser, listFormats, new BulletProps());
                            break;
                        case "Image":
                            parseElement(parser, images, new ShapeProps());
                            break;
                        case "Page":
                            parseElement(parser, pages, new LayoutProps());
                            break;
                        case "Relationship":
                            String indexStr = "";
                            String relPath = "";
                            for(int i = 0; i < parser.getAttributeCount(); i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                if("IX".equals(name)) {
                                    indexStr = value;
                                } else if("Target".equals(name)) {
                                    // Only the file name is kept: a Target of ../media/pic.png
                                    // becomes relDir followed by pic.png.
                                    int slashIndex = value.lastIndexOf("/");
                                    if(slashIndex != -1) {
                                        value = value.substring(slashIndex+1);
                                    }
                                    relPath = relDir + value;
                                }
                            }
                            // Both IX and Target are required; an entry missing either one is
                            // dropped.
                            if(!TextUtils.isEmpty(indexStr) && !TextUtils.isEmpty(relPath)) {
                                relationships.append(TextUtil.parseIntSafe(indexStr), relPath);
                            }
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Parses one item tag, stores it under its IX and keeps nextId above it. For example, with
     * nextId 100 an entry with IX 150 is stored at 150 and nextId becomes 151; a later IX 120
     * leaves nextId at 151.
     */
    public final <T extends PropertyElement> void parseElement(XmlPullParser reader, SparseArray<T> store, T item) throws IOException, XmlPullParserException {
        int index = item.parse(reader);
        // Page entries ignore their IX and take the current nextId, which the check below then
        // advances by one.
        if (item instanceof LayoutProps)
            index = nextId;

        // -1 means no IX, so nothing is stored and, while nextId is at least 0, the counter is
        // left unchanged.
        if (index != -1)
            store.append(index, item);

        if (nextId <= index) {
            nextId = index + 1;
        }
    }

    /**
     * Writes only over an existing file; a null or missing path returns without writing. Groups go
     * out in a fixed order, each skipped when empty, with relationships last.
     */
    public synchronized void save(File xmlPath) throws IOException {
        if (xmlPath == null || !xmlPath.exists()) {
            return;
        }
        XmlElement xml = XmlElement.createTagged("Format");
        writeList(colors, xml, "Colors", "Color");
        writeList(fills, xml, "FillFmts", "Fill");
        writeList(lineFormats, xml, "LineFmts", "Line");
        writeList(shadowFormats, xml, "ShadowFmts", "Shadow");
        writeList(charFormats, xml, "CharFmts", "Char");
        writeList(blockFormats, xml, "BlockFmts", "Block");
        writeList(listFormats, xml, "ListFmts", "List");
        writeList(images, xml, "Images", "Image");
        writeList(pages, xml, "PageOption", "Page");
        if (relationships.size() != 0) {
            XmlElement relationshipsXml = XmlElement.createTagged("Relationships");
            for (int i = 0; i < relationships.size(); i++) {
                XmlElement node = XmlElement.create();
                node.tag = "Relationship";
                node.setAttrString("IX", String.valueOf(relationships.keyAt(i)));
                String imgPath = relationships.valueAt(i);
                // Stored paths are rewritten relative to the format file as ../media/ plus the
                // file name. Entries whose file no longer exists are left out, while an empty path
                // is written as is.
                if (!TextUtils.isEmpty(imgPath)) {
                    File file = new File(imgPath);
                    if (!file.exists()) {
                        continue;
                    }
                    imgPath = "../media/" + file.getName();
                }
                node.setAttrString("Target", imgPath);
                relationshipsXml.addChild(node);
            }
            // The Relationships group is added even if every entry was skipped, which gives an
            // empty group.
            xml.addChild(relationshipsXml);
        }
        xml.writeToFile(xmlPath);
    }

    /**
     * Each stored key becomes the item's IX through write, so indices stay the same across a save
     * and reload; null values are skipped.
     */
    public final void writeList(SparseArray<? extends PropertyElement> store, XmlElement root, String groupName, String itemName) {
        if (store.size() <= 0)
            return;

        XmlElement group = XmlElement.createTagged(groupName);
        for (int i = 0; i < store.size(); i++) {
            if (store.valueAt(i) != null) {
                XmlElement child = XmlElement.createTagged(itemName);
                store.valueAt(i).write(child, store.keyAt(i));
                group.addChild(child);
            }
        }
        root.addChild(group);
    }

    /**
     * Reuses the key of an entry whose path is the exact same string; otherwise it allocates a new
     * key from nextId. The same file reached through two different path strings therefore gets two
     * keys.
     */
    public int addRelationship(String imgPath) {
        int i;
        int relIndex = -1;
        for (i = 0; i < relationships.size(); ++i) {
            if (relationships.valueAt(i).equals(imgPath)) {
                relIndex = i;
                break;
            }
        }

        if (relIndex >= 0) {
            return relationships.keyAt(relIndex);
        } else {
            i = nextId++;
            relationships.append(i, imgPath);
            return i;
        }
    }
}
