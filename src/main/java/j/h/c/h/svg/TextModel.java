/*
 * Holds a rich-text body as paragraphs of runs (Paragraph.Line) plus keyed tables of char styles,
 * paragraph formats, list styles and image specs, with a default TextFormat used wherever a key is
 * missing. Content comes in from a KWText record (loadFrom), an XML element (parseBody), plain
 * strings (setText) or Android Spannables (loadTextWithStyles and loadTextWithScale), which split
 * text at line breaks, cut runs at span boundaries and share equal styles. Content goes out as
 * Spannables built in two passes, text first and then spans by running offset, or as XML
 * (writeTextBlock) and KWText (saveTo), which renumber styles and rewrite keys. Runs and
 * paragraphs refer to table entries only by integer keys, so any step that renumbers a table must
 * also rewrite the keys stored in paragraphs and runs, as normalizeStyles and saveTo do.
 */
package j.h.c.h.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.text.EDAbsoluteSizeSpan;
import com.melnoro.edbean.edobject.text.EDBulletSpan;
import com.melnoro.edbean.kiwi.KWText;
import com.melnoro.edbean.kiwi.KWTextFormat;
import com.melnoro.edbean.kiwi.PPBlock;
import com.melnoro.edbean.kiwi.TPBlock;

import app.mindmap.layout.ColorUtils;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.Topic;
import app.mindmap.layout.XmlElement;
import app.sector.geom.ScreenScale;
import app.office.style.ShapeProps;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextModel implements Cloneable {
    /**
     * Held weakly so the model does not keep its Context reachable; getContext returns null once
     * the Context is collected, and applyImageSpan passes whatever getContext returns to each
     * ImageSpan.
     */
    public WeakReference<Context> contextRef;
    /**
     * version, formatMask and the three anchor fields are only carried over by copyFrom and clone
     * in the code here; the anchors start at -1.
     */
    public int version;
    public int formatMask;
    public int anchorCharIdx;
    public int anchorParaIdx;
    public int anchorListIdx;

    /**
     * Char styles keyed by their index. Runs point into this table through their indexKey and
     * paragraphs through their lineHeight value; a missing key falls back to the default char
     * format in getCharStyle and in each to-Spannable builder.
     */
    public SparseArray<CharStyle> charStyles;
    /**
     * Paragraph formats keyed by index; a paragraph's align value is the key it uses here, as
     * loadFrom, normalizeStyles and saveTo set it.
     */
    public SparseArray<ParagraphFormat> paraStyles;
    /**
     * List styles keyed by item index; a paragraph's bulletIndex selects one, and a bulletIndex of
     * 0 or an absent key gives the paragraph no bullet in the Spannable builders.
     */
    public SparseArray<ListStyle> listStyles;

    /**
     * Image specs keyed by their weight; a marked run stores that key as its marker, and each
     * image run occupies one "p" character in built Spannables.
     */
    public SparseArray<FontSpec> images;
    /**
     * Reference format for the whole model: missing style keys fall back to it, styles equal to it
     * are dropped or left unwritten, and the apply helpers record differences from it through
     * addFlags.
     */
    public TextFormat defaultStyle;
    /**
     * Paragraphs in display order; each holds its runs in order, and all offset arithmetic in the
     * Spannable builders follows this order.
     */
    public Vector<Paragraph> paragraphs;

    public LinkSet attributes;

    /**
     * Starts empty with a fresh default format, so getDefaultStyle returns a usable object until
     * setDefaultStyle replaces it.
     */
    public TextModel(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.version = 0;
        this.formatMask = 0;
        this.anchorCharIdx = -1;
        this.anchorParaIdx = -1;
        this.anchorListIdx = -1;
        this.charStyles = new SparseArray<>();
        this.paraStyles = new SparseArray<>();
        this.listStyles = new SparseArray<>();
        this.images = new SparseArray<>();
        this.defaultStyle = new TextFormat();
        this.paragraphs = new Vector<>();
        this.attributes = new LinkSet();
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    public TextFormat getDefaultStyle() {
        return this.defaultStyle;
    }

    public void setDefaultStyle(TextFormat defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    /**
     * Appends at the end; parseBody and the Spannable loaders rely on this to keep paragraphs in
     * input order.
     */
    public Paragraph addParagraph() {
        Paragraph paragraph = new Paragraph();
        this.paragraphs.add(paragraph);
        return paragraph;
    }

    /**
     * Returns the default char format rather than null when no style is stored under key, so
     * callers cannot tell the two cases apart from the result.
     */
    public CharStyle getCharStyle(int key) {
        return this.charStyles.get(key, getDefaultStyle().getCharFormat());
    }

    /**
     * Same fallback as getCharStyle, using the default paragraph format.
     */
    public ParagraphFormat getParaStyle(int key) {
        return this.paraStyles.get(key, getDefaultStyle().getParagraphFormat());
    }

    /**
     * Paragraphs with no runs, or with one run of empty text, each add a single line break; other
     * paragraphs add their run texts with nothing between paragraphs. Paragraphs "ab", "" and "cd"
     * give "ab", a line break, then "cd", so line breaks appear only where empty paragraphs stood.
     */
    public String textWithNewlines() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.paragraphs.iterator();
        while (it.hasNext()) {
            Paragraph paragraph = (Paragraph) it.next();
            if (paragraph.getItems().size() == 0 || (paragraph.getItems().size() == 1 && paragraph.getItems().get(0).getTextValue().length() == 0)) {
                sb.append("\n");
            } else {
                for (Paragraph.Line line : paragraph.getItems()) {
                    if (!TextUtils.isEmpty(line.getTextValue())) {
                        sb.append(line.getTextValue());
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins every run's text across all paragraphs with no separators; image runs and empty texts
     * add nothing, so paragraphs "ab" and "cd" give "abcd".
     */
    public String concatText() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.paragraphs.iterator();
        while (it.hasNext()) {
            for (Paragraph.Line line : ((Paragraph) it.next()).getItems()) {
                if (!TextUtils.isEmpty(line.getTextValue())) {
                    sb.append(line.getTextValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * A model is blank when every run is unmarked with empty text, which includes having no
     * paragraphs or only runless ones. The first marked run or non-empty text ends the scan with
     * false. writeParagraphs and saveTo use this to skip writing paragraph content.
     */
    public boolean isBlank() {
        Iterator it = this.paragraphs.iterator();
        while (it.hasNext()) {
            for (Paragraph.Line line : ((Paragraph) it.next()).getItems()) {
                if (!line.isMarked() && TextUtils.isEmpty(line.getTextValue())) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Drops all four tables and every paragraph but keeps the default format, attributes and
     * anchor fields; parseBody calls it before reading children.
     */
    public void clearAll() {
        this.charStyles.clear();
        this.paraStyles.clear();
        this.listStyles.clear();
        this.images.clear();
        this.paragraphs.clear();
    }

    /**
     * Unlike clearAll, keeps paragraph text and the image table but resets the default format and
     * empties the three style tables. Every paragraph's lineHeight and every run's indexKey become
     * 0, so all runs then resolve through the default fallback unless a style is later stored
     * under key 0.
     */
    public void resetState() {
        getDefaultStyle().reset();
        this.charStyles.clear();
        this.paraStyles.clear();
        this.listStyles.clear();
        Iterator it = this.paragraphs.iterator();
        while (it.hasNext()) {
            Paragraph paragraph = (Paragraph) it.next();
            paragraph.setLineHeight(0);
            Iterator<Paragraph.Line> it2 = paragraph.getItems().iterator();
            while (it2.hasNext()) {
                it2.next().setIndexKey(0);
            }
        }
    }

    /**
     * Removes a leading to-do / done tag paragraph and passes its state on to the topic.
     */
    public void consumeTaskTag(Topic topic) {
        // Only the full text of the first paragraph is compared with the two fixed tag strings, so
        // a tag followed by more text in the same paragraph does not match.
        if (this.paragraphs.size() != 0 && topic != null) {
            String text = this.paragraphs.get(0).getText();
            boolean isTodo = "#\u5f85\u529e\u4e8b\u9879".equals(text);
            boolean isDone = "#\u5df2\u5b8c\u6210".equals(text);
            // The topic's state is set whenever the model has a paragraph and a topic: 1 for the
            // second tag, 0 for the first, -1 when neither matches. The two boolean arguments are
            // always false and true here.
            topic.setTaskState(isDone ? 1 : isTodo ? 0 : -1, false, true);
            if (isTodo || isDone) {
                // Only a matched tag paragraph is removed, so the next paragraph becomes the
                // first.
                this.paragraphs.remove(0);
            }
        }
    }

    /**
     * Builds paragraphs from a KWText record whose blocks and fragments carry indexes into the
     * document's shared format lists. Each index is resolved through the default style's find
     * methods and cached in the matching table under that same index. Nothing is cleared first, so
     * existing paragraphs and table entries stay and the new paragraphs are appended after them.
     */
    public void loadFrom(BackgroundController mindDocument, KWText kWText) {
        if (kWText.getFmt() != null) {
            getDefaultStyle().load(mindDocument, kWText.getFmt());
        }
        // Without paragraphs only the default format is loaded; the tables are left untouched and
        // not pruned.
        if (kWText.getParagraphs() == null) {
            return;
        }
        // Indexes of the default formats, used for any block or fragment that carries no index of
        // its own.
        int charIndex = getDefaultStyle().getCharFormat().getIndex();
        int paraIndex = getDefaultStyle().getParagraphFormat().getIndex();
        for (PPBlock ppBlock : kWText.getParagraphs()) {
            Paragraph addParagraph = new Paragraph();
            this.paragraphs.add(addParagraph);
            // A null from the underscore getter means the block has no paragraph index; the
            // unboxing getter is called only after that check. The chosen index is also the key
            // the format is cached under, so align and the table key agree here.
            addParagraph.setAlign(ppBlock._getParaIdx() != null ? (int) ppBlock.getParaIdx() : paraIndex);
            this.paraStyles.append(addParagraph.getAlign(), getDefaultStyle().findParagraphFormat(mindDocument, addParagraph.getAlign()));
            // The block's own char index is kept in lineHeight and cached in the char table the
            // same way as the paragraph format.
            addParagraph.setLineHeight(ppBlock._getCharIdx() != null ? (int) ppBlock.getCharIdx() : charIndex);
            this.charStyles.append(addParagraph.getLineHeight(), getDefaultStyle().findCharFormat(mindDocument, addParagraph.getLineHeight()));
            // List indexes are optional; a paragraph without one keeps its bulletIndex and adds no
            // list entry.
            if (ppBlock._getListIdx() != null) {
                addParagraph.setBulletIndex((int) ppBlock.getListIdx());
                this.listStyles.append(addParagraph.getBulletIndex(), getDefaultStyle().findElementFormat(mindDocument, addParagraph.getBulletIndex()));
            }
            if (ppBlock.getFragments() != null) {
                for (TPBlock tPBlock : ppBlock.getFragments()) {
                    Paragraph.Line addItem = new Paragraph.Line();
                    addParagraph.getItems().add(addItem);
                    // An image fragment becomes a marked run whose marker is the picture index;
                    // its char index and content are not read.
                    if (tPBlock._getImageIdx() != null) {
                        addItem.setMarker((int) tPBlock.getImageIdx());
                        addItem.setMarked(true);
                        this.images.append(addItem.getMarker(), getDefaultStyle().findPictureFormat(mindDocument, addItem.getMarker()));
                    } else {
                        addItem.setIndexKey(tPBlock._getCharIdx() != null ? (int) tPBlock.getCharIdx() : charIndex);
                        this.charStyles.append(addItem.getIndexKey(), getDefaultStyle().findCharFormat(mindDocument, addItem.getIndexKey()));
                        // Empty content is rebuilt from the space count, so a count of 3 gives a
                        // run of three spaces; with neither content nor count the run's text is
                        // left as the new Line sets it. saveTo writes this count for
                        // whitespace-only text.
                        if (TextUtils.isEmpty(tPBlock.getContent())) {
                            if (tPBlock._getSpaceCount() != null) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < tPBlock.getSpaceCount(); i++) {
                                    sb.append(" ");
                                }
                                addItem.setTextUtf8(sb.toString());
                            }
                        } else {
                            addItem.setTextUtf8(tPBlock.getContent());
                        }
                    }
                }
            }
        }
        // Walks backwards so deleting an entry does not shift those still to visit. Styles whose
        // index equals the default's are removed, leaving runs that carry that index to resolve
        // through the default fallback.
        for (int size = this.charStyles.size() - 1; size >= 0; size--) {
            if (this.charStyles.valueAt(size).getIndex() == getDefaultStyle().getCharFormat().getIndex()) {
                SparseArray<CharStyle> sparseArray = this.charStyles;
                sparseArray.delete(sparseArray.keyAt(size));
            }
        }
        // Same pruning for paragraph formats; list and image entries stay as cached.
        for (int size = this.paraStyles.size() - 1; size >= 0; size--) {
            if (this.paraStyles.valueAt(size).getIndex() == getDefaultStyle().getParagraphFormat().getIndex()) {
                SparseArray<ParagraphFormat> sparseArray = this.paraStyles;
                sparseArray.delete(sparseArray.keyAt(size));
            }
        }
    }

    /**
     * Reads one text element, starting with the parser on its start tag and stopping at the first
     * end tag with the same name. The previous styles, images and paragraphs are cleared first. scale
     * scales image Width and Height. Bit 524288 of flags gives images ids that are not yet used in the
     * document. Parser and I/O errors are printed and leave the model partly filled.
     */
    public void parseBody(XmlPullParser xmlPullParser, float scale, int flags, BackgroundController mindDocument) {
        try {
            // TextFormatMask is read from the element's own start tag before the parser moves. A
            // non-numeric value raises NumberFormatException, which the catch below does not
            // cover, so it reaches the caller.
            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                if ("TextFormatMask".equals(xmlPullParser.getAttributeName(i))) {
                    getDefaultStyle().mask = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                }
            }
            String name = xmlPullParser.getName();
            // Cleared after the element's attributes are read but before any child, so a model
            // reused for a second parse keeps only the second element's content; the default
            // format is not reset.
            clearAll();
            // image ids as read from the stream, mapped to the ids they were re-assigned to
            SparseIntArray idMap = new SparseIntArray();
            // Each pass handles the current event and then advances with next(); any start tag
            // reached by this loop is matched by name, at whatever depth it sits.
            while (xmlPullParser.getEventType() != XmlPullParser.END_TAG || !xmlPullParser.getName().equals(name)) {
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName() != null) {
                    switch (xmlPullParser.getName()) {
                        case "Color": {
                            int attributeCount = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                if ("V".equals(xmlPullParser.getAttributeName(i))) {
                                    // The color's own parseXml reads the element once for each
                                    // attribute named V.
                                    getDefaultStyle().getColor().parseXml(xmlPullParser, xmlPullParser.getName());
                                }
                            }
                            break;
                        }
                        case "Character": {
                            CharStyle charStyle = new CharStyle();
                            charStyle.readAttributes(xmlPullParser);
                            // put replaces an earlier style with the same index, so the last
                            // Character element for an index wins.
                            this.charStyles.put(charStyle.getIndex(), charStyle);
                            break;
                        }
                        case "Paragraph": {
                            ParagraphFormat paragraphFormat = new ParagraphFormat();
                            paragraphFormat.readAttributes(xmlPullParser);
                            this.paraStyles.put(paragraphFormat.getIndex(), paragraphFormat);
                            break;
                        }
                        case "List": {
                            ListStyle listStyle = new ListStyle();
                            listStyle.readAttributes(xmlPullParser);
                            // List styles are keyed by item index, the same key paragraphs keep in
                            // bulletIndex.
                            this.listStyles.put(listStyle.getItemIndex(), listStyle);
                            break;
                        }
                        case "Image": {
                            FontSpec fontSpec = new FontSpec();
                            int attributeCount = xmlPullParser.getAttributeCount();
                            for (int i = 0; i < attributeCount; i++) {
                                switch (xmlPullParser.getAttributeName(i)) {
                                    case "Size":
                                        fontSpec.size = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i));
                                        break;
                                    case "Width":
                                        // Only Width and Height are multiplied by scale, Size is not.
                                        // With scale = 2, Width 50 gives indent 100.
                                        fontSpec.indent = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i)) * scale;
                                        break;
                                    case "Height":
                                        fontSpec.spacing = TextUtil.parseFloatSafe(xmlPullParser.getAttributeValue(i)) * scale;
                                        break;
                                    case "Family":
                                        fontSpec.family = xmlPullParser.getAttributeValue(i);
                                        break;
                                    case "Name":
                                        fontSpec.fallbackName = xmlPullParser.getAttributeValue(i);
                                        break;
                                    case "IX": {
                                        // The IX value must be an integer; a malformed one throws
                                        // NumberFormatException out of this method.
                                        int readId = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                                        // With bit 524288 and a document, the search starts at the
                                        // id read and walks upward past every id the document's
                                        // shape props already hold: reading 3 while 3 and 4 are
                                        // taken gives 5. The new id is registered at once so a
                                        // later image in the same element cannot take it, and
                                        // idMap records 3 to 5 for the remap pass at the end.
                                        if ((524288 & flags) != 0) {
                                            int newId;
                                            if (mindDocument != null) {
                                                SparseArray<ShapeProps> imageProps = mindDocument.getResources().getShapeProps();
                                                // take the first id the document does not use yet
                                                for (newId = readId; imageProps.indexOfKey(newId) > -1; newId++) {
                                                }
                                                fontSpec.setWeight(newId);
                                                imageProps.put(newId, new ShapeProps(fontSpec));
                                            } else {
                                                // Without a document the id maps to itself, so the
                                                // remap pass leaves such runs unchanged.
                                                newId = readId;
                                            }
                                            idMap.put(readId, newId);
                                            break;
                                        }
                                        // Without the bit the id is used as is, and an image whose
                                        // id is already in the table replaces that entry when
                                        // stored.
                                        fontSpec.setWeight(readId);
                                        break;
                                    }
                                    case "ResPath": {
                                        String attributeValue = xmlPullParser.getAttributeValue(i);
                                        if (mindDocument != null && isInResourceDir(attributeValue)) {
                                            // ResPath is acted on only with a document and only
                                            // for paths inside the resource directory. The file is
                                            // copied into the document's cache directory under the
                                            // current millisecond count followed by the source's
                                            // extension, so a source ending in .png gets a cache
                                            // name ending in .png.
                                            String substring = attributeValue.substring(attributeValue.lastIndexOf("."));
                                            String fileName = mindDocument.getCacheDir() + System.currentTimeMillis() + substring;
                                            FileUtils.copyFile(attributeValue, fileName);
                                            // With bit 524288 the first free relation is taken
                                            // from rId1 upward: an id is free only when neither
                                            // the relationship table holds its number nor the
                                            // target map holds its name, so with rId1 and rId2
                                            // taken the image gets rId3. Both tables are updated
                                            // at once. Without the bit the document's addRelation
                                            // assigns the number.
                                            if ((524288 & flags) != 0) {
                                                String relationName = "rId1";
                                                SparseArray<String> mediaPaths = mindDocument.getResources().getRelationships();
                                                Map<String, String> relationTargets = mindDocument.getRelationTargets();
                                                int relationId;
                                                // take the first relation id that is still free
                                                for (relationId = 1; mediaPaths.indexOfKey(relationId) > -1 || relationTargets.containsKey(relationName); relationId++, relationName = "rId" + relationId) {
                                                }
                                                fontSpec.fallbackName = relationName;
                                                mediaPaths.put(relationId, fileName);
                                                relationTargets.put(relationName, fileName);
                                            } else {
                                                fontSpec.fallbackName = "rId" + mindDocument.addRelation(fileName, 1);
                                            }
                                            fontSpec.filePath = fileName;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // After all attributes, the relation name is resolved to a file path.
                            // When the file's pixel size is smaller than the scaled size in either
                            // dimension, both dimensions take the pixel size: Width 400 and Height
                            // 100 on a 200 by 300 file give 200 and 300, because 200 is below 400.
                            // A differing resolved path replaces filePath.
                            if (mindDocument != null) {
                                String resolveRelation = mindDocument.resolveRelation(fontSpec.fallbackName);
                                if (!TextUtils.isEmpty(resolveRelation)) {
                                    int[] imageSize = new int[2];
                                    BitmapUtils.getImageSize(resolveRelation, imageSize);
                                    if (imageSize[0] < fontSpec.indent || imageSize[1] < fontSpec.spacing) {
                                        fontSpec.indent = imageSize[0];
                                        fontSpec.spacing = imageSize[1];
                                    }
                                    if (!resolveRelation.equals(fontSpec.filePath)) {
                                        fontSpec.filePath = resolveRelation;
                                    }
                                }
                            }
                            // Stored under weight; an image whose IX was never read keeps the
                            // weight a new FontSpec starts with, and a later image with the same
                            // weight replaces it.
                            this.images.put(fontSpec.weight, fontSpec);
                            break;
                        }
                        case "Text":
                            // Drops any paragraphs read before the Text element; the tables filled
                            // so far stay.
                            this.paragraphs.clear();
                            break;
                        case "pp":
                            // Each pp element becomes a new paragraph appended in document order;
                            // its readXml reads the runs, after which this loop advances the
                            // parser again.
                            addParagraph().readXml(xmlPullParser);
                            break;
                        default:
                            break;
                    }
                }
                xmlPullParser.next();
            }
            // Paragraphs were read with the image ids found in the stream, so with bit 524288 each
            // marked run whose marker was reassigned is pointed at its new id; runs whose markers
            // are not in idMap keep them.
            if ((flags & 524288) != 0) {
                for (int paraIndex = 0; paraIndex < this.paragraphs.size(); paraIndex++) {
                    for (int lineIndex = 0; lineIndex < this.paragraphs.get(paraIndex).getItems().size(); lineIndex++) {
                        Paragraph.Line line = this.paragraphs.get(paraIndex).getItems().get(lineIndex);
                        int indexOfKey = line.isMarked() ? idMap.indexOfKey(line.getMarker()) : -1;
                        if (indexOfKey > -1) {
                            line.setMarker(idMap.valueAt(indexOfKey));
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paths are made canonical, which resolves . and .. segments, before the prefix test. A
     * separator is appended to the base so that a base of /a/res does not match /a/res2/x.png.
     * Empty input and any IOException give false.
     */
    private static boolean isInResourceDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String base = new File(String.valueOf(FileUtils.getResourceDir())).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the default format's mask is nonzero, or when some run's indexKey equals the index
     * of a stored char style whose index differs from the default char format's. Every run is
     * compared with every stored style, so the cost is runs times styles.
     */
    public boolean hasCustomStyles() {
        if (getDefaultStyle().getMask() != 0) {
            return true;
        }
        Iterator it = this.paragraphs.iterator();
        while (it.hasNext()) {
            Iterator<Paragraph.Line> it2 = ((Paragraph) it.next()).getItems().iterator();
            while (it2.hasNext()) {
                Paragraph.Line next = it2.next();
                for (int i = 0; i < this.charStyles.size(); i++) {
                    if (this.charStyles.valueAt(i).getIndex() == next.getIndexKey() && this.charStyles.valueAt(i).getIndex() != getDefaultStyle().getCharFormat().getIndex()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Numbers list paragraphs by level. counters has 19 slots indexed by the list style's bullet
     * level, so levels must lie in 0 to 18. A paragraph at the same level as the previous list
     * paragraph takes the next count; a level change restarts that level at 0. Levels 0, 0, 1, 1,
     * 0 give 0, 1, 0, 1, 0. Paragraphs without a list style leave the running level alone, and an
     * empty list table leaves everything untouched.
     */
    public void assignListIndexes() {
        if (this.listStyles.size() <= 0) {
            return;
        }
        int[] counters = new int[19];
        int lastLevel = 0;
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            int bulletIndex = getParagraphs().get(paraIndex).getBulletIndex();
            if (this.listStyles.indexOfKey(bulletIndex) >= 0) {
                ListStyle listStyle = this.listStyles.get(bulletIndex);
                if (listStyle == null) {
                    continue;
                } else {
                    int level = listStyle.bullet;
                    // lastLevel starts at 0, so a first list paragraph at level 0 continues
                    // counters[0], which starts at 0.
                    if (level == lastLevel) {
                        getParagraphs().get(paraIndex).updatePrefix(listStyle, counters[listStyle.bullet]);
                        counters[listStyle.bullet] = counters[listStyle.bullet] + 1;
                    } else {
                        // Deeper or shallower, a new level starts at 0 and its counter is set to 1
                        // for the next paragraph at that level.
                        getParagraphs().get(paraIndex).updatePrefix(listStyle, 0);
                        counters[listStyle.bullet] = 1;
                        lastLevel = level;
                    }
                }
            }
        }
    }

    /**
     * Prunes char styles no run uses, then moves the index-0 styles out of the tables: into the
     * default format for any mode other than 524288, or, for that mode, to fresh keys above the
     * current largest, with the runs and paragraphs that used key 0 pointed at them. List
     * numbering is recomputed at the end.
     */
    public void normalizeStyles(int mode) {
        // Used run keys are gathered as strings and checked with contains, so the pruning scan
        // costs runs times styles.
        List arrayList = new ArrayList<>();
        Iterator<Paragraph> it = this.paragraphs.iterator();
        while (it.hasNext()) {
            for (Paragraph.Line line : it.next().getItems()) {
                arrayList.add(String.valueOf(line.getIndexKey()));
            }
        }
        // Backwards so removeAt does not shift unvisited entries. A style survives if some run
        // uses its index, or if its index is 0 even when no run uses it.
        for (int size = this.charStyles.size() - 1; size >= 0; size--) {
            if (!arrayList.contains(String.valueOf(this.charStyles.valueAt(size).getIndex())) && this.charStyles.valueAt(size).getIndex() != 0) {
                this.charStyles.removeAt(size);
            }
        }
        int paraStyleIndex = 0;
        // mode is compared with 524288 as a whole value, not tested as a bit. This branch runs for
        // any other value, or when at most one char style is left.
        if (mode != 524288 || this.charStyles.size() <= 1) {
            for (int i = 0; i < this.charStyles.size(); i++) {
                CharStyle valueAt = this.charStyles.valueAt(i);
                // The index-0 style becomes the default char format only while the default still
                // equals a freshly made CharStyle; otherwise it stays in the table. At most one
                // style is moved.
                if (valueAt.getIndex() == 0 && getDefaultStyle().getCharFormat().sameAs(new CharStyle())) {
                    getDefaultStyle().setCharFormat(valueAt.clone());
                    this.charStyles.removeAt(i);
                    break;
                }
            }
            // The first paragraph format with index 0 always replaces the default paragraph format
            // and leaves the table.
            for (; paraStyleIndex < this.paraStyles.size(); paraStyleIndex++) {
                ParagraphFormat valueAt2 = this.paraStyles.valueAt(paraStyleIndex);
                if (valueAt2.getIndex() == 0) {
                    getDefaultStyle().setParagraphFormat(valueAt2.clone());
                    this.paraStyles.removeAt(paraStyleIndex);
                    break;
                }
            }
        } else {
            // SparseArray keeps keys ascending, so these are the largest char and paragraph keys,
            // and new keys are made one above them. With char keys 0, 3 and 7, the index-0 style
            // moves to key 8.
            SparseArray<CharStyle> sparseArray = this.charStyles;
            int keyAt = sparseArray.keyAt(sparseArray.size() - 1);
            SparseArray<ParagraphFormat> sparseArray2 = this.paraStyles;
            int keyAt2 = sparseArray2.keyAt(sparseArray2.size() - 1);
            // Only a style stored under key 0 is handled. If its own index is 0 it is copied into
            // the default and also re-keyed one above the largest key; if not, it is moved to the
            // key its index names.
            if (this.charStyles.keyAt(0) == 0) {
                CharStyle valueAt3 = this.charStyles.valueAt(0);
                if (valueAt3.getIndex() == 0) {
                    getDefaultStyle().setCharFormat(valueAt3.clone());
                    this.charStyles.removeAt(0);
                    int newCharKey = keyAt + 1;
                    valueAt3.setIndex(newCharKey);
                    this.charStyles.put(newCharKey, valueAt3);
                } else {
                    this.charStyles.removeAt(0);
                    this.charStyles.put(valueAt3.getIndex(), valueAt3);
                }
            }
            // Every run still using key 0 is pointed at the largest char key plus one, 8 in the
            // example above, and a paragraph whose lineHeight is 0 takes the same key the first
            // time one of its runs is changed.
            for (Paragraph paragraph : this.paragraphs) {
                for (Paragraph.Line line : paragraph.getItems()) {
                    if (line.getIndexKey() != 0) {
                        continue;
                    }
                    if (paragraph.getLineHeight() == 0) {
                        paragraph.setLineHeight(keyAt + 1);
                    }
                    line.setIndexKey(keyAt + 1);
                }
            }
            // Paragraph formats with index 0 are re-keyed one above the largest paragraph key, and
            // each paragraph whose align is 0 takes that key.
            for (; paraStyleIndex < this.paraStyles.size(); paraStyleIndex++) {
                ParagraphFormat valueAt4 = this.paraStyles.valueAt(paraStyleIndex);
                for (Paragraph paragraph : this.paragraphs) {
                    if (valueAt4.getIndex() == 0 && paragraph.getAlign() == 0) {
                        int newParaKey = keyAt2 + 1;
                        valueAt4.setIndex(newParaKey);
                        paragraph.setAlign(newParaKey);
                        this.paraStyles.removeAt(paraStyleIndex);
                        this.paraStyles.put(newParaKey, valueAt4);
                    }
                }
            }
        }
        assignListIndexes();
    }

    /**
     * The span helpers below use the same three flags: SPAN_EXCLUSIVE_INCLUSIVE,
     * SPAN_INCLUSIVE_INCLUSIVE and SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public void underlineExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void underlineInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void underlineExclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns silently when the source is missing, when the copy did not appear, or when
     * mindDocument is null; in that last case the copy is still made. The copy is named cacheDir +
     * current millis + the source extension, and fallbackName is namePrefix + the resource id.
     */
    public void addImage(String sourcePath, String cacheDir, String namePrefix, BackgroundController mindDocument) {
        FontSpec fontSpec = new FontSpec();
        if (!new File(sourcePath).exists()) {
            return;
        }
        // The extension keeps its dot, so a source ending in a.png gives ".png".
        String substring = sourcePath.substring(sourcePath.lastIndexOf('.'));
        String copyPath = cacheDir + System.currentTimeMillis() + substring;
        FileUtils.copyFile(sourcePath, copyPath);
        File file = new File(copyPath);
        if (!file.exists() || mindDocument == null) {
            return;
        }
        // The document assigns the resource id; it becomes the FontSpec's weight, its table key
        // and the number after namePrefix.
        int addResource = mindDocument.addResource(file.getName());
        fontSpec.setWeight(addResource);
        int[] imageSize = new int[2];
        BitmapUtils.getImageSize(copyPath, imageSize);
        fontSpec.filePath = copyPath;
        // Pixel width and height go into indent and spacing, the same fields parseBody fills from
        // Width and Height.
        fontSpec.indent = imageSize[0];
        fontSpec.spacing = imageSize[1];
        fontSpec.fallbackName = namePrefix + addResource;
        this.images.append(fontSpec.weight, fontSpec);
    }

    /**
     * Each ImageSpan with a bitmap is saved as JPEG at quality 100 under pathPrefix + current millis;
     * with several spans the last one fills fontSpec. Returns true when any ImageSpan exists, even
     * if none had a bitmap.
     */
    public final boolean extractImages(FontSpec fontSpec, Spannable spannable, int start, int end, String pathPrefix) {
        // Callers in this class pass the range of a one-character run, 0 to 1.
        ImageSpan[] spans = spannable.getSpans(start, end, ImageSpan.class);
        for (ImageSpan imageSpan : spans) {
            Drawable drawable = imageSpan.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    fontSpec.indent = bitmap.getWidth();
                    fontSpec.spacing = bitmap.getHeight();
                    fontSpec.filePath = pathPrefix + System.currentTimeMillis() + ".jpeg";
                    BitmapUtils.saveBitmap(bitmap, fontSpec.filePath, 100);
                }
            }
        }
        return spans.length > 0;
    }

    /**
     * Replaces the list reference without copying, so later edits through either reference reach
     * the same paragraphs.
     */
    public void setParagraphs(Vector<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    /**
     * Unlike clone, copies into this existing model and clones every table entry and paragraph, so
     * the two models share no style, image or paragraph objects afterwards. The Context reference
     * and attributes are not touched.
     */
    public void copyFrom(TextModel source) {
        this.version = source.version;
        this.formatMask = source.formatMask;
        this.anchorCharIdx = source.anchorCharIdx;
        this.anchorParaIdx = source.anchorParaIdx;
        this.anchorListIdx = source.anchorListIdx;
        this.charStyles.clear();
        this.paraStyles.clear();
        this.listStyles.clear();
        this.images.clear();
        for (int i = 0; i < source.charStyles.size(); i++) {
            // Null entries are skipped, so a key holding null in the source is simply absent here.
            if (source.charStyles.valueAt(i) != null) {
                this.charStyles.append(source.charStyles.keyAt(i), source.charStyles.valueAt(i).clone());
            }
        }
        for (int i = 0; i < source.paraStyles.size(); i++) {
            if (source.paraStyles.valueAt(i) != null) {
                this.paraStyles.append(source.paraStyles.keyAt(i), source.paraStyles.valueAt(i).clone());
            }
        }
        for (int i = 0; i < source.listStyles.size(); i++) {
            if (source.listStyles.valueAt(i) != null) {
                this.listStyles.append(source.listStyles.keyAt(i), source.listStyles.valueAt(i).clone());
            }
        }
        for (int i = 0; i < source.images.size(); i++) {
            if (source.images.valueAt(i) != null) {
                this.images.append(source.images.keyAt(i), source.images.valueAt(i).clone());
            }
        }
        this.paragraphs.clear();
        Iterator<Paragraph> it = source.paragraphs.iterator();
        while (it.hasNext()) {
            this.paragraphs.add(it.next().clone());
        }
        // The existing default format object is updated in place rather than replaced, so
        // references to it held elsewhere see the new values.
        getDefaultStyle().copyFrom(source.getDefaultStyle());
    }

    /**
     * Replaces all content with one unstyled run per line. The three style tables are cleared,
     * while images and the default format stay.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        getParagraphs().clear();
        // Each single \r or \n splits, so "a\r\nb" gives three paragraphs: a, empty and b.
        // String.split drops trailing empty pieces, so "a\n\n" gives one paragraph, while an empty
        // string gives one paragraph with empty text.
        for (String line : text.split("[\\r\\n]")) {
            Paragraph paragraph = new Paragraph();
            paragraph.addItem().setTextUtf8(line);
            getParagraphs().add(paragraph);
        }
        getCharStyles().clear();
        getParaStyles().clear();
        getListStyles().clear();
    }

    /**
     * Uses the model's own default format as the reference; a new TextFormat is used only when the
     * default has been set to null.
     */
    public void loadPlainText(SpannableString spannableString, String imageDir, int sizeOffset, BackgroundController mindDocument, String presetColor) {
        TextFormat textFormat = getDefaultStyle();
        if (textFormat == null) {
            textFormat = new TextFormat();
        }
        loadTextWithStyles(spannableString, imageDir, textFormat, sizeOffset, mindDocument, presetColor);
    }

    /**
     * Rebuilds the model from a Spannable: text is split into paragraphs at line breaks, each
     * paragraph is cut into runs at span boundaries, and each run's spans become a CharStyle that
     * is shared with earlier runs when equal. textFormat is the reference whose mask is cleared
     * and whose differences are recorded as flags on the model's default format. Paragraph formats
     * are kept but re-indexed.
     */
    public void loadTextWithStyles(SpannableString spannableString, String imageDir, TextFormat textFormat, int sizeOffset, BackgroundController mindDocument, String presetColor) {
        if (spannableString == null) {
            return;
        }
        if (!TextUtils.isEmpty(imageDir)) {
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // The mask on textFormat is zeroed first; the apply helpers then add flags to
        // getDefaultStyle(), which is the same object when called through loadPlainText.
        textFormat.setMask(0);
        // Next key for a new char style. It starts at 1 and is shared by every paragraph, so keys
        // stay unique across the whole text, and it advances only when addCharStyle actually
        // stores a style.
        AtomicInteger atomicInteger = new AtomicInteger(1);
        this.charStyles.clear();
        this.images.clear();
        this.listStyles.clear();
        this.paragraphs.clear();
        String[] split = spannableString.toString().split("[\\r\\n]");
        int styleIndex = 0;
        // Existing paragraph formats keep their table keys but get indexes 0, 1, 2 in key order,
        // and paragraph i takes index i when that many formats exist; later paragraphs use the
        // default format's index.
        SparseIntArray paraStyleByIndex = new SparseIntArray();
        if (this.paraStyles.size() > 0) {
            for (int i = 0; i < this.paraStyles.size(); i++) {
                this.paraStyles.valueAt(i).setIndex(styleIndex);
                paraStyleByIndex.put(this.paraStyles.valueAt(i).getIndex(), styleIndex);
                styleIndex++;
            }
        }
        int start = 0;
        int listKey = 1;
        for (int paraIndex = 0; paraIndex < split.length; paraIndex++) {
            // start advances by the piece length plus one separator character. For "a\r\nb" the
            // pieces a, empty and b span 0 to 1, 2 to 2 and 3 to 4, so a \r\n pair still keeps
            // offsets aligned with the source.
            int length = start + split[paraIndex].length();
            SpannableString paraText = new SpannableString(spannableString.subSequence(start, length));
            Paragraph addParagraph = addParagraph();
            int index = getDefaultStyle().getParagraphFormat() != null ? getDefaultStyle().getParagraphFormat().getIndex() : 0;
            if (paraStyleByIndex.indexOfKey(paraIndex) > -1) {
                index = paraStyleByIndex.get(paraIndex);
            }
            addParagraph.setAlign(index);
            addParagraph.setLineHeight(0);
            // Every bullet span found in this paragraph's range gets its own list style with a new
            // key from 1 upward and indent 1, taking the span's indent as its level. When several
            // are found the paragraph keeps the last key.
            for (EDBulletSpan eDBulletSpan : spannableString.getSpans(start, length, EDBulletSpan.class)) {
                ListStyle listStyle = new ListStyle();
                listStyle.setBullet(eDBulletSpan.getIndent());
                listStyle.setIndent(1);
                listStyle.setItemIndex(listKey);
                this.listStyles.append(listKey, listStyle);
                addParagraph.setBulletIndex(listKey);
                listKey++;
            }
            appendRunsSized(paraText, addParagraph, textFormat, atomicInteger, imageDir, sizeOffset, mindDocument, presetColor);
            // Skips the single separator character that ended this piece.
            start = length + 1;
            // While no run so far has produced a char style, the paragraph's format index is reset
            // to the reference's, overriding the index chosen above.
            if (this.charStyles.size() <= 0) {
                addParagraph.setAlign(textFormat.getParagraphFormat().getIndex());
            }
        }
        assignListIndexes();
    }

    /**
     * Same as loadTextWithStyles, except run sizes come from EDAbsoluteSizeSpan through
     * applyRelativeSize, using scale.
     */
    public void loadTextWithScale(SpannableString spannableString, String imageDir, TextFormat textFormat, float scale, BackgroundController mindDocument, String presetColor) {
        if (spannableString == null) {
            return;
        }
        if (!TextUtils.isEmpty(imageDir)) {
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        textFormat.setMask(0);
        AtomicInteger atomicInteger = new AtomicInteger(1);
        this.charStyles.clear();
        this.images.clear();
        this.listStyles.clear();
        this.paragraphs.clear();
        String[] split = spannableString.toString().split("[\\r\\n]");
        int styleIndex = 0;
        SparseIntArray paraStyleByIndex = new SparseIntArray();
        if (this.paraStyles.size() > 0) {
            for (int i = 0; i < this.paraStyles.size(); i++) {
                this.paraStyles.valueAt(i).setIndex(styleIndex);
                paraStyleByIndex.put(this.paraStyles.valueAt(i).getIndex(), styleIndex);
                styleIndex++;
            }
        }
        int start = 0;
        int listKey = 1;
        for (int paraIndex = 0; paraIndex < split.length; paraIndex++) {
            int length = start + split[paraIndex].length();
            SpannableString paraText = new SpannableString(spannableString.subSequence(start, length));
            Paragraph addParagraph = addParagraph();
            int index = getDefaultStyle().getParagraphFormat() != null ? getDefaultStyle().getParagraphFormat().getIndex() : 0;
            if (paraStyleByIndex.indexOfKey(paraIndex) > -1) {
                index = paraStyleByIndex.get(paraIndex);
            }
            addParagraph.setAlign(index);
            addParagraph.setLineHeight(0);
            for (EDBulletSpan eDBulletSpan : spannableString.getSpans(start, length, EDBulletSpan.class)) {
                ListStyle listStyle = new ListStyle();
                listStyle.setBullet(eDBulletSpan.getIndent());
                listStyle.setIndent(1);
                listStyle.setItemIndex(listKey);
                this.listStyles.append(listKey, listStyle);
                addParagraph.setBulletIndex(listKey);
                listKey++;
            }
            appendRunsScaled(paraText, addParagraph, textFormat, atomicInteger, imageDir, scale, mindDocument, presetColor);
            start = length + 1;
            if (this.charStyles.size() <= 0) {
                addParagraph.setAlign(textFormat.getParagraphFormat().getIndex());
            }
        }
        assignListIndexes();
    }

    /**
     * Cuts one paragraph's Spannable into runs at each boundary of any CharacterStyle span: "abcd"
     * with bold over "bc" gives runs a, bc and d. Span positions are relative to this paragraph,
     * and each run starts keyed to the default char format.
     */
    public final void appendRunsSized(SpannableString spannableString, Paragraph paragraph, TextFormat textFormat, AtomicInteger atomicInteger, String imageDir, int sizeOffset, BackgroundController mindDocument, String presetColor) {
        // An empty paragraph still gets one empty run so it survives as a paragraph when the model
        // is written out or rebuilt.
        if (spannableString.length() == 0) {
            Paragraph.Line addItem = paragraph.addItem();
            addItem.setIndexKey(getDefaultStyle().getCharFormat().getIndex());
            addItem.setTextUtf8(spannableString.toString());
            return;
        }
        int start = 0;
        while (start < spannableString.length()) {
            int end = spannableString.nextSpanTransition(start, spannableString.length(), CharacterStyle.class);
            Paragraph.Line run = paragraph.addItem();
            run.setIndexKey(getDefaultStyle().getCharFormat().getIndex());
            SpannableString runText = (SpannableString) spannableString.subSequence(start, end);
            run.setTextUtf8(runText.toString());
            // A run whose text is exactly "p" may stand for an image, the same character the
            // to-Spannable builders write for one. It becomes a marked run only if an ImageSpan
            // lies there; a plain letter p stays text.
            if ("p".equals(runText.toString())) {
                int indexOfKey = this.images.indexOfKey(run.getMarker());
                // The image entry under the fresh run's marker is reused when present; otherwise a
                // new FontSpec is filled.
                FontSpec valueAt = indexOfKey >= 0 ? this.images.valueAt(indexOfKey) : new FontSpec();
                boolean extractImages = extractImages(valueAt, runText, 0, 1, imageDir);
                run.setMarked(extractImages);
                // Once saved and found on disk, the image is registered with the document; the
                // returned resource id becomes the run's marker, the FontSpec's weight and table
                // key, and the number in its rId name.
                if (extractImages && !TextUtils.isEmpty(valueAt.filePath) && mindDocument != null) {
                    File file = new File(valueAt.refreshPath(mindDocument));
                    if (file.exists()) {
                        int addResource = mindDocument.addResource(file.getName());
                        run.setMarker(addResource);
                        valueAt.setWeight(addResource);
                        valueAt.fallbackName = "rId" + addResource;
                        this.images.put(addResource, valueAt);
                    }
                }
            }
            // Text runs start from a copy of the default char format and each helper overrides one
            // attribute from the spans over this run. Order matters only for applyStyleSpans,
            // which ORs onto the style bits already present.
            if (!run.marked) {
                CharStyle charStyle = new CharStyle();
                charStyle.copyFrom(getDefaultStyle().getCharFormat());
                applyForegroundColor(charStyle, textFormat, spannableString, start, end, presetColor);
                applyBackgroundColor(charStyle, textFormat, spannableString, start, end);
                applyAbsoluteSize(charStyle, textFormat, spannableString, start, end, sizeOffset);
                applyStyleSpans(charStyle, textFormat, spannableString, start, end);
                applyUnderline(charStyle, textFormat, spannableString, start, end);
                applyStrikethrough(charStyle, textFormat, spannableString, start, end);
                // The counter advances only when a new style was stored, keeping keys dense: two
                // bold runs that compare similar, then a run like the default, leave one style
                // under key 1.
                if (addCharStyle(atomicInteger.get(), charStyle, run)) {
                    atomicInteger.incrementAndGet();
                }
            }
            start = end;
        }
    }

    /**
     * Mirror of appendRunsSized, except sizes come from applyRelativeSize and an empty paragraph
     * borrows the style key of the previous non-empty paragraph's last run.
     */
    public final void appendRunsScaled(SpannableString spannableString, Paragraph paragraph, TextFormat textFormat, AtomicInteger atomicInteger, String imageDir, float scale, BackgroundController mindDocument, String presetColor) {
        if (spannableString.length() == 0) {
            Paragraph.Line addItem = paragraph.addItem();
            addItem.setIndexKey(getDefaultStyle().getCharFormat().getIndex());
            if (this.paragraphs.size() > 1) {
                // an empty line takes the style of the last run of the nearest previous non-empty paragraph
                for (int size = this.paragraphs.size() - 2; size >= 0; size--) {
                    Paragraph paragraph2 = this.paragraphs.get(size);
                    if (paragraph2.getItems().size() > 0) {
                        addItem.setIndexKey(paragraph2.getItems().get(paragraph2.getItems().size() - 1).getIndexKey());
                        break;
                    }
                }
            }
            addItem.setTextUtf8(spannableString.toString());
            return;
        }
        int start = 0;
        while (start < spannableString.length()) {
            int end = spannableString.nextSpanTransition(start, spannableString.length(), CharacterStyle.class);
            Paragraph.Line run = paragraph.addItem();
            run.setIndexKey(getDefaultStyle().getCharFormat().getIndex());
            SpannableString runText = (SpannableString) spannableString.subSequence(start, end);
            run.setTextUtf8(runText.toString());
            if ("p".equals(runText.toString())) {
                int indexOfKey = this.images.indexOfKey(run.getMarker());
                FontSpec valueAt = indexOfKey >= 0 ? this.images.valueAt(indexOfKey) : new FontSpec();
                boolean extractImages = extractImages(valueAt, runText, 0, 1, imageDir);
                run.setMarked(extractImages);
                if (extractImages && !TextUtils.isEmpty(valueAt.filePath) && mindDocument != null) {
                    File file = new File(valueAt.refreshPath(mindDocument));
                    if (file.exists()) {
                        int addResource = mindDocument.addResource(file.getName());
                        run.setMarker(addResource);
                        valueAt.setWeight(addResource);
                        valueAt.fallbackName = "rId" + addResource;
                        this.images.put(addResource, valueAt);
                    }
                }
            }
            if (!run.marked) {
                CharStyle charStyle = new CharStyle();
                charStyle.copyFrom(getDefaultStyle().getCharFormat());
                applyForegroundColor(charStyle, textFormat, spannableString, start, end, presetColor);
                applyBackgroundColor(charStyle, textFormat, spannableString, start, end);
                applyRelativeSize(charStyle, textFormat, spannableString, start, end, scale);
                applyStyleSpans(charStyle, textFormat, spannableString, start, end);
                applyUnderline(charStyle, textFormat, spannableString, start, end);
                applyStrikethrough(charStyle, textFormat, spannableString, start, end);
                if (addCharStyle(atomicInteger.get(), charStyle, run)) {
                    atomicInteger.incrementAndGet();
                }
            }
            start = end;
        }
    }

    /**
     * Both colors are brought to six hex digits with a leading #: short values are left-padded
     * with zeros and longer ones lose leading characters until six remain, so "ff" becomes
     * "#0000ff" and both "#FF0000" and "80FF0000" become "#FF0000".
     */
    public final void applyForegroundColor(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end, String presetColor) {
        ForegroundColorSpan[] foregroundColorSpanArr = spannable.getSpans(start, end, ForegroundColorSpan.class);
        String color = textFormat.getCharFormat().getColor();
        while (color.length() < 6) {
            color = "0" + color;
        }
        while (color.length() >= 7) {
            color = color.substring(1);
        }
        if (!color.contains("#")) {
            color = "#" + color;
        }
        if (foregroundColorSpanArr.length > 0) {
            String colorToHex = ColorUtils.colorToHex(foregroundColorSpanArr[foregroundColorSpanArr.length - 1].getForegroundColor());
            while (colorToHex.length() < 6) {
                colorToHex = "0" + colorToHex;
            }
            while (colorToHex.length() >= 7) {
                colorToHex = colorToHex.substring(1);
            }
            if (!colorToHex.contains("#")) {
                colorToHex = "#" + colorToHex;
            }
            // A span color equal to presetColor (ignoring case) gives the default color; any other span
            // color is used as is. Without a span, presetColor itself becomes the run color.
            presetColor = (TextUtils.isEmpty(presetColor) || !presetColor.equalsIgnoreCase(colorToHex)) ? colorToHex : color;
        }
        // Flag 1024 is raised whenever the run color differs from the reference color ignoring
        // case. With no span and an empty or null presetColor, that value becomes the run color
        // and the flag is raised.
        if (!color.equalsIgnoreCase(presetColor)) {
            getDefaultStyle().addFlags(1024);
        }
        charStyle.setColor(presetColor);
    }

    /**
     * The run takes the last background span's color as ARGB hex, or the reference background
     * color unchanged when there is no span.
     */
    public final void applyBackgroundColor(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end) {
        BackgroundColorSpan[] backgroundColorSpanArr = spannable.getSpans(start, end, BackgroundColorSpan.class);
        String defaultBkColor = textFormat.getCharFormat().getBkColor();
        String bkColor;
        if (backgroundColorSpanArr.length > 0) {
            bkColor = ColorUtils.toArgbHex(backgroundColorSpanArr[backgroundColorSpanArr.length - 1].getBackgroundColor());
            // A six-digit result gets "00" in front, giving eight digits with a zero alpha pair;
            // the value "0" is left as is. A # is then added if absent.
            if (!bkColor.equals("0") && bkColor.length() == 6) {
                bkColor = "00" + bkColor;
            }
            if (!bkColor.contains("#")) {
                bkColor = "#" + bkColor;
            }
        } else {
            bkColor = defaultBkColor;
        }
        // Flag 2048 needs both a mismatch between span presence and bit 16 of the reference style
        // and a color differing from the reference background color ignoring case; a span over a
        // reference without bit 16 but with the same color sets nothing.
        boolean defaultHasBackground = (textFormat.getCharFormat().getStyle() & 16) > 0;
        if (((defaultHasBackground && backgroundColorSpanArr.length <= 0) || (!defaultHasBackground && backgroundColorSpanArr.length > 0)) && !bkColor.equalsIgnoreCase(defaultBkColor)) {
            getDefaultStyle().addFlags(2048);
        }
        charStyle.setBkColor(bkColor);
    }

    /**
     * The run is underlined exactly when an UnderlineSpan covers it, whatever the reference says;
     * flag 256 marks a disagreement with bit 4 of the reference style in either direction.
     */
    public final void applyUnderline(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end) {
        UnderlineSpan[] underlineSpanArr = spannable.getSpans(start, end, UnderlineSpan.class);
        boolean defaultUnderlined = (textFormat.getCharFormat().getStyle() & 4) > 0;
        if ((defaultUnderlined && underlineSpanArr.length <= 0) || (!defaultUnderlined && underlineSpanArr.length > 0)) {
            getDefaultStyle().addFlags(256);
        }
        charStyle.setUnderline(underlineSpanArr.length > 0);
    }

    /**
     * Same rule as applyUnderline, using StrikethroughSpan, bit 8 and flag 512.
     */
    public final void applyStrikethrough(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end) {
        StrikethroughSpan[] strikethroughSpanArr = spannable.getSpans(start, end, StrikethroughSpan.class);
        boolean defaultStruck = (textFormat.getCharFormat().getStyle() & 8) > 0;
        if ((defaultStruck && strikethroughSpanArr.length <= 0) || (!defaultStruck && strikethroughSpanArr.length > 0)) {
            getDefaultStyle().addFlags(512);
        }
        charStyle.setStrikeOut(strikethroughSpanArr.length > 0);
    }

    /**
     * Registers the style under the given index unless an equal style (or the default one) exists.
     *
     * @return true if a new style was added
     */
    public final boolean addCharStyle(int key, CharStyle charStyle, Paragraph.Line line) {
        boolean added = true;
        // With a non-empty table, a style similar to the default is rejected without touching the
        // run, which keeps the default index the caller set.
        if (this.charStyles.size() > 0) {
            if (charStyle.similarTo(getDefaultStyle().getCharFormat())) {
                return false;
            }
            added = true;
            // An existing similar style is reused: the run and the new style take its index and
            // nothing is stored.
            for (int i = 0; i < this.charStyles.size(); i++) {
                CharStyle valueAt = this.charStyles.valueAt(i);
                if (charStyle.similarTo(valueAt)) {
                    charStyle.setIndex(valueAt.getIndex());
                    line.setIndexKey(valueAt.getIndex());
                    added = false;
                    break;
                }
            }
        } else {
            // With an empty table only the default comparison decides, so in the loaders the first
            // non-default run always creates key 1.
            added = !charStyle.similarTo(getDefaultStyle().getCharFormat());
        }
        if (added) {
            line.setIndexKey(key);
            charStyle.setIndex(key);
            this.charStyles.put(key, charStyle);
        }
        return added;
    }

    public final void applyAbsoluteSize(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end, int sizeOffset) {
        AbsoluteSizeSpan[] absoluteSizeSpanArr = spannable.getSpans(start, end, AbsoluteSizeSpan.class);
        // Without a span the size stays at the value copied from the default char format.
        float size = charStyle.getSize();
        if (absoluteSizeSpanArr.length > 0) {
            // Span size plus sizeOffset, so a span of 20 with sizeOffset = -4 gives 16. Flag 16 is set only when
            // the result exceeds the default by more than 0.001; smaller sizes never set it.
            size = absoluteSizeSpanArr[absoluteSizeSpanArr.length - 1].getSize() + sizeOffset;
            if (size - textFormat.getCharFormat().getSize() > 0.001f) {
                getDefaultStyle().addFlags(16);
            }
        }
        charStyle.setSize(size);
    }

    public final void applyRelativeSize(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end, float scale) {
        EDAbsoluteSizeSpan[] eDAbsoluteSizeSpanArr = spannable.getSpans(start, end, EDAbsoluteSizeSpan.class);
        float size = charStyle.getSize();
        if (eDAbsoluteSizeSpanArr.length > 0) {
            EDAbsoluteSizeSpan lastSpan = eDAbsoluteSizeSpanArr[eDAbsoluteSizeSpanArr.length - 1];
            // A positive base size wins; otherwise span size / scale, so 30 with scale = 1.5 gives 20.
            // With no base size, scale = 0 yields Infinity.
            size = lastSpan.getBaseSize() > 0.0f ? lastSpan.getBaseSize() : eDAbsoluteSizeSpanArr[eDAbsoluteSizeSpanArr.length - 1].getSize() / scale;
            if (size - textFormat.getCharFormat().getSize() > 0.001f) {
                getDefaultStyle().addFlags(16);
            }
        }
        charStyle.setSize(size);
    }

    /**
     * Without StyleSpans the run is neither bold nor italic, and flags 64 and 128 are raised if
     * the reference is bold or italic. With spans, each span's style is ORed into the run's bits,
     * starting from those copied from the default char format, so spans can add bold or italic but
     * never remove them.
     */
    public final void applyStyleSpans(CharStyle charStyle, TextFormat textFormat, Spannable spannable, int start, int end) {
        StyleSpan[] styleSpanArr = spannable.getSpans(start, end, StyleSpan.class);
        boolean defaultBold = (textFormat.getCharFormat().getStyle() & 1) > 0;
        boolean defaultItalic = (textFormat.getCharFormat().getStyle() & 2) > 0;
        if (styleSpanArr.length <= 0) {
            if (defaultBold) {
                getDefaultStyle().addFlags(64);
            }
            if (defaultItalic) {
                getDefaultStyle().addFlags(128);
            }
            charStyle.setBold(false);
            charStyle.setItalic(false);
            return;
        }
        // Typeface.BOLD is 1 and Typeface.ITALIC is 2, matching the bits tested on the reference
        // style, so a BOLD_ITALIC span sets both. Each flag is raised at most once, the first time
        // after a span that the run's bold or italic differs from the reference.
        for (StyleSpan styleSpan : styleSpanArr) {
            charStyle.setStyle(styleSpan.getStyle() | charStyle.getStyle());
            if (!getDefaultStyle().hasFlag(64) && defaultBold != charStyle.isBold()) {
                getDefaultStyle().addFlags(64);
            }
            if (!getDefaultStyle().hasFlag(128) && defaultItalic != charStyle.isItalic()) {
                getDefaultStyle().addFlags(128);
            }
        }
    }

    /**
     * These three build an EDAbsoluteSizeSpan from a size and a scale, differing only in span
     * flags.
     */
    public void applySizeExclusive(SpannableStringBuilder spannableStringBuilder, float size, float scale, int start, int end) {
        spannableStringBuilder.setSpan(new EDAbsoluteSizeSpan(size, scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void applySizeExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, float size, float scale, int start, int end) {
        spannableStringBuilder.setSpan(new EDAbsoluteSizeSpan(size, scale), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void applySizeInclusive(SpannableStringBuilder spannableStringBuilder, float size, float scale, int start, int end) {
        spannableStringBuilder.setSpan(new EDAbsoluteSizeSpan(size, scale), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * AbsoluteSizeSpan with dip set to true, so sizeDp is in density-independent pixels.
     */
    public void applyPixelSize(SpannableStringBuilder spannableStringBuilder, int sizeDp, int start, int end) {
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void applyPixelSizeExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, int sizeDp, int start, int end) {
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void applyPixelSizeInclusive(SpannableStringBuilder spannableStringBuilder, int sizeDp, int start, int end) {
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void applyForegroundExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, String color, int start, int end) {
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils.parseColorString(color)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void applyForegroundInclusive(SpannableStringBuilder spannableStringBuilder, String color, int start, int end) {
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils.parseColorString(color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Uses SPAN_EXCLUSIVE_EXCLUSIVE like applyHighlight, so text inserted at either end of the
     * range does not take the color.
     */
    public void applyForegroundInclusiveStart(SpannableStringBuilder spannableStringBuilder, String color, int start, int end) {
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils.parseColorString(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * An empty or null color adds no span, so parseColorString is never called with one.
     */
    public void applyHighlight(SpannableStringBuilder spannableStringBuilder, String color, int start, int end) {
        if (!TextUtils.isEmpty(color)) {
            spannableStringBuilder.setSpan(new BackgroundColorSpan(ColorUtils.parseColorString(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void applyHighlightExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, String color, int start, int end) {
        if (!TextUtils.isEmpty(color)) {
            spannableStringBuilder.setSpan(new BackgroundColorSpan(ColorUtils.parseColorString(color)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    public void applyHighlightInclusive(SpannableStringBuilder spannableStringBuilder, String color, int start, int end) {
        if (!TextUtils.isEmpty(color)) {
            spannableStringBuilder.setSpan(new BackgroundColorSpan(ColorUtils.parseColorString(color)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    public void applyBoldExclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void applyBoldExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void applyBoldInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void applyItalicExclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void applyItalicExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void applyItalicInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void applyStrikeExclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void applyStrikeExclusiveInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void applyStrikeInclusive(SpannableStringBuilder spannableStringBuilder, int start, int end) {
        spannableStringBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * The Context comes from the weak reference and is passed to ImageSpan as it is, even after it
     * has been collected.
     */
    public void applyImageSpan(SpannableStringBuilder spannableStringBuilder, Bitmap bitmap, int start, int end) {
        spannableStringBuilder.setSpan(new ImageSpan(getContext(), bitmap), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The leading margin is (indent + 24) dp in pixels: indent = 0 at density 2 gives 48.
     */
    public final void applyBulletSpan(SpannableStringBuilder spannableStringBuilder, ListStyle listStyle, String bulletText, int start, int end, CharStyle charStyle, int indent) {
        EDBulletSpan eDBulletSpan = new EDBulletSpan();
        eDBulletSpan.setIndent(listStyle.bullet);
        eDBulletSpan.setText(bulletText);
        eDBulletSpan.setLeadingMargin((int) ((indent + 24) * ScreenScale.getDensity()));
        eDBulletSpan.setBulletStyle(charStyle);
        spannableStringBuilder.setSpan(eDBulletSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void applyBulletSpanScaled(SpannableStringBuilder spannableStringBuilder, ListStyle listStyle, String bulletText, int start, int end, CharStyle charStyle, int indent, float bulletSize) {
        EDBulletSpan eDBulletSpan = new EDBulletSpan();
        // Also sets the bullet size; toSizedWithOffset passes the largest run size plus the size
        // offset.
        eDBulletSpan.setBulletSize(bulletSize);
        eDBulletSpan.setIndent(listStyle.bullet);
        eDBulletSpan.setText(bulletText);
        eDBulletSpan.setLeadingMargin((int) ((indent + 24) * ScreenScale.getDensity()));
        eDBulletSpan.setBulletStyle(charStyle);
        spannableStringBuilder.setSpan(eDBulletSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns the live table, not a copy, so callers' edits change the model.
     */
    public SparseArray<CharStyle> getCharStyles() {
        return this.charStyles;
    }

    /**
     * Replaces the table reference; runs keep their keys, so keys missing from the new table fall
     * back to the default char format.
     */
    public void setCharStyles(SparseArray<CharStyle> charStyles) {
        this.charStyles = charStyles;
    }

    public SparseArray<ParagraphFormat> getParaStyles() {
        return this.paraStyles;
    }

    public void setParaStyles(SparseArray<ParagraphFormat> paraStyles) {
        this.paraStyles = paraStyles;
    }

    public SparseArray<ListStyle> getListStyles() {
        return this.listStyles;
    }

    public SparseArray<FontSpec> getImages() {
        return this.images;
    }

    /**
     * Replaces the image table; marked runs keep their markers, and markers with no entry get no
     * image span in the builders.
     */
    public void setImages(SparseArray<FontSpec> images) {
        this.images = images;
    }

    public Vector<Paragraph> getParagraphs() {
        return this.paragraphs;
    }

    /**
     * A new model for the same Context. Paragraphs and the default format are cloned, but table
     * entries are the same style and image objects as in this model, so editing a style through
     * either model changes both. copyFrom clones the entries instead.
     */
    @Override
    public TextModel clone() {
        TextModel copy = new TextModel(getContext());
        copy.version = this.version;
        copy.formatMask = this.formatMask;
        copy.anchorCharIdx = this.anchorCharIdx;
        copy.anchorParaIdx = this.anchorParaIdx;
        copy.anchorListIdx = this.anchorListIdx;
        for (int i = 0; i < this.charStyles.size(); i++) {
            copy.charStyles.append(this.charStyles.keyAt(i), this.charStyles.valueAt(i));
        }
        for (int i = 0; i < this.paraStyles.size(); i++) {
            copy.paraStyles.append(this.paraStyles.keyAt(i), this.paraStyles.valueAt(i));
        }
        for (int i = 0; i < this.listStyles.size(); i++) {
            copy.listStyles.append(this.listStyles.keyAt(i), this.listStyles.valueAt(i));
        }
        for (int i = 0; i < this.images.size(); i++) {
            copy.images.append(this.images.keyAt(i), this.images.valueAt(i));
        }
        for (Paragraph paragraph : this.paragraphs) {
            copy.paragraphs.add(paragraph.clone());
        }
        copy.defaultStyle = this.defaultStyle.clone();
        return copy;
    }

    public LinkSet getAttributes() {
        return this.attributes;
    }

    /**
     * Joins each paragraph's getText with line breaks between paragraphs and none after the last;
     * no spans are added.
     */
    public SpannableStringBuilder getContent() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < getParagraphs().size(); i++) {
            spannableStringBuilder.append(getParagraphs().get(i).getText());
            if (i != getParagraphs().size() - 1) {
                spannableStringBuilder.append((CharSequence) "\n");
            }
        }
        return spannableStringBuilder;
    }

    public float getFontSize() {
        return getDefaultStyle().getCharFormat().getSize();
    }

    /**
     * Size is default + sizeDelta truncated to int: 14.7 + 1 gives 15. Spans use flag 34, so typed text
     * continues the style.
     */
    public SpannableStringBuilder buildStyledString(String text, float sizeDelta) {
        CharStyle charFormat = getDefaultStyle().getCharFormat();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        applyPixelSizeExclusiveInclusive(spannableStringBuilder, (int) (charFormat.getSize() + sizeDelta), 0, text.length());
        applyForegroundExclusiveInclusive(spannableStringBuilder, charFormat.getColor(), 0, text.length());
        if (charFormat.hasBkColor()) {
            applyHighlightExclusiveInclusive(spannableStringBuilder, charFormat.getBkColor(), 0, text.length());
        }
        if (charFormat.isBold()) {
            applyBoldExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        if (charFormat.isItalic()) {
            applyItalicExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        if (charFormat.isStrikeOut()) {
            applyStrikeExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        if (charFormat.isUnderline()) {
            underlineExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        return spannableStringBuilder;
    }

    /**
     * Like buildStyledString, but the size becomes an EDAbsoluteSizeSpan built from the default
     * size and scale, with no truncation.
     */
    public SpannableStringBuilder buildStyledStringScaled(String text, float scale) {
        CharStyle charFormat = getDefaultStyle().getCharFormat();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        applySizeExclusiveInclusive(spannableStringBuilder, charFormat.getSize(), scale, 0, text.length());
        applyForegroundExclusiveInclusive(spannableStringBuilder, charFormat.getColor(), 0, text.length());
        if (charFormat.hasBkColor()) {
            applyHighlightExclusiveInclusive(spannableStringBuilder, charFormat.getBkColor(), 0, text.length());
        }
        if (charFormat.isBold()) {
            applyBoldExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        if (charFormat.isItalic()) {
            applyItalicExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        if (charFormat.isStrikeOut()) {
            applyStrikeExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        if (charFormat.isUnderline()) {
            underlineExclusiveInclusive(spannableStringBuilder, 0, text.length());
        }
        return spannableStringBuilder;
    }

    /**
     * The first pass writes the text: an empty paragraph adds only a line break, otherwise each
     * run adds its text or "p" for an image, with a line break between paragraphs. The second pass
     * walks the same runs with a running offset and applies spans: a decoded bitmap for each image
     * with a stored spec, and size, style and color spans for text.
     */
    public SpannableStringBuilder toSpannableWithImages(BackgroundController mindDocument) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SparseArray<CharStyle> charStyles = getCharStyles();
        getParaStyles();
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph = getParagraphs().get(paraIndex);
            if (paragraph.isEmpty()) {
                spannableStringBuilder.append((CharSequence) "\n");
            } else {
                for (Paragraph.Line line : paragraph.getItems()) {
                    if (line.isMarked()) {
                        spannableStringBuilder.append((CharSequence) "p");
                    } else {
                        spannableStringBuilder.append((CharSequence) line.getTextValue());
                    }
                }
                if (paraIndex != getParagraphs().size() - 1) {
                    spannableStringBuilder.append((CharSequence) "\n");
                }
            }
        }
        int paraStart = 0;
        // paraStart is the first offset of the current paragraph; the separator after a paragraph
        // is skipped except after the last. Paragraphs "ab" and "c" give "ab", a line break, then
        // "c", with the second paragraph starting at 3.
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph2 = getParagraphs().get(paraIndex);
            Iterator<Paragraph.Line> it = paragraph2.getItems().iterator();
            int offset = paraStart;
            while (it.hasNext()) {
                Paragraph.Line next = it.next();
                if (next.isMarked()) {
                    // An image whose marker has no entry gets no span but still advances the
                    // offset by its one character.
                    FontSpec fontSpec = this.images.get(next.getMarker());
                    if (fontSpec != null) {
                        applyImageSpan(spannableStringBuilder, BitmapUtils.decodeBitmap(fontSpec.resolvePath(mindDocument), (int) fontSpec.indent, (int) fontSpec.spacing), offset, offset + 1);
                    }
                    offset++;
                } else {
                    int length = next.getTextValue().length();
                    CharStyle valueAt = null;
                    if (charStyles.indexOfKey(next.getIndexKey()) >= 0) {
                        valueAt = charStyles.get(next.getIndexKey());
                    }
                    if (valueAt == null) {
                        valueAt = getDefaultStyle().getCharFormat();
                    }
                    // The size is truncated to whole dp: 14.7 gives 14.
                    int size = (int) valueAt.getSize();
                    int end = length + offset;
                    applyPixelSizeExclusiveInclusive(spannableStringBuilder, size, offset, end);
                    if (valueAt.isBold()) {
                        applyBoldExclusiveInclusive(spannableStringBuilder, offset, end);
                    }
                    if (valueAt.isItalic()) {
                        applyItalicExclusiveInclusive(spannableStringBuilder, offset, end);
                    }
                    if (valueAt.isStrikeOut()) {
                        applyStrikeExclusiveInclusive(spannableStringBuilder, offset, end);
                    }
                    if (valueAt.isUnderline()) {
                        underlineExclusiveInclusive(spannableStringBuilder, offset, end);
                    }
                    applyForegroundExclusiveInclusive(spannableStringBuilder, valueAt.getColor(), offset, end);
                    if (valueAt.hasBkColor()) {
                        applyHighlightExclusiveInclusive(spannableStringBuilder, valueAt.getBkColor(), offset, end);
                    }
                    offset = end;
                }
            }
            // The bullet span covers the paragraph's whole text, from paraStart to the end of its
            // last run, and draws with a copy of the default char format.
            if (paragraph2.getBulletIndex() > 0 && this.listStyles.indexOfKey(paragraph2.getBulletIndex()) >= 0) {
                ListStyle listStyle = this.listStyles.get(paragraph2.getBulletIndex());
                if (listStyle != null) {
                    CharStyle clone = getDefaultStyle().getCharFormat().clone();
                    clone.setSize(clone.getSize());
                    applyBulletSpan(spannableStringBuilder, listStyle, paragraph2.prefix, paraStart, offset, clone, 0);
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                offset++;
            }
            paraStart = offset;
        }
        return spannableStringBuilder;
    }

    /**
     * Same two-pass build as toSpannableWithImages, but sizes are the char size times screen
     * density, truncated, images are blank bitmaps of the stored size, and spans go through
     * SpanUtils, which also sets the typeface from the style's family. A style that is both bold
     * and italic gets one combined span.
     */
    public SpannableStringBuilder toSpannable() {
        float density = ScreenScale.getDensity();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SparseArray<CharStyle> charStyles = getCharStyles();
        getParaStyles();
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph = getParagraphs().get(paraIndex);
            if (paragraph.isEmpty()) {
                spannableStringBuilder.append((CharSequence) "\n");
            } else {
                for (Paragraph.Line line : paragraph.getItems()) {
                    if (line.isMarked()) {
                        spannableStringBuilder.append((CharSequence) "p");
                    } else {
                        spannableStringBuilder.append((CharSequence) line.getTextValue());
                    }
                }
                if (paraIndex != getParagraphs().size() - 1) {
                    spannableStringBuilder.append((CharSequence) "\n");
                }
            }
        }
        int paraStart = 0;
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph2 = getParagraphs().get(paraIndex);
            Iterator<Paragraph.Line> it = paragraph2.getItems().iterator();
            int offset = paraStart;
            while (it.hasNext()) {
                Paragraph.Line next = it.next();
                if (next.isMarked()) {
                    FontSpec fontSpec = this.images.get(next.getMarker());
                    if (fontSpec != null) {
                        // placeholder bitmap of the image's size
                        applyImageSpan(spannableStringBuilder, Bitmap.createBitmap((int) fontSpec.indent, (int) fontSpec.spacing, Bitmap.Config.ALPHA_8), offset, offset + 1);
                    }
                    offset++;
                    continue;
                }
                int runEnd = next.getTextValue().length() + offset;
                CharStyle valueAt = null;
                if (charStyles.indexOfKey(next.getIndexKey()) >= 0) {
                    valueAt = charStyles.get(next.getIndexKey());
                }
                if (valueAt == null) {
                    valueAt = getDefaultStyle().getCharFormat();
                }
                // Spans are applied only when the run ends after its start, with the end clamped
                // to the text length; an empty run sets nothing and leaves the offset where it
                // was.
                if ((runEnd > spannableStringBuilder.length() ? spannableStringBuilder.length() : runEnd) > offset) {
                    SpanUtils.setAbsoluteSizeRange(spannableStringBuilder, (int) (valueAt.getSize() * density), offset, runEnd);
                    if (valueAt.isBold() && valueAt.isItalic()) {
                        SpanUtils.setBoldItalicRange(spannableStringBuilder, offset, runEnd);
                    } else if (valueAt.isBold()) {
                        SpanUtils.setBoldRange(spannableStringBuilder, offset, runEnd);
                    } else if (valueAt.isItalic()) {
                        SpanUtils.setItalicRange(spannableStringBuilder, offset, runEnd);
                    }
                    if (valueAt.isStrikeOut()) {
                        SpanUtils.setStrikethroughRange(spannableStringBuilder, offset, runEnd);
                    }
                    if (valueAt.isUnderline()) {
                        SpanUtils.setUnderlineRange(spannableStringBuilder, offset, runEnd);
                    }
                    SpanUtils.setForegroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(valueAt.getColor()), offset, runEnd);
                    if (valueAt.hasBkColor()) {
                        SpanUtils.setBackgroundColorRange(spannableStringBuilder, ColorUtils.parseColorString(valueAt.getBkColor()), offset, runEnd);
                    }
                    SpanUtils.setTypeface(valueAt.getFamily(), spannableStringBuilder, offset, runEnd);
                    offset = runEnd;
                }
            }
            if (paragraph2.getBulletIndex() > 0 && this.listStyles.indexOfKey(paragraph2.getBulletIndex()) >= 0) {
                ListStyle listStyle = this.listStyles.get(paragraph2.getBulletIndex());
                if (listStyle != null) {
                    CharStyle clone = getDefaultStyle().getCharFormat().clone();
                    // Multiplying and dividing by the same density leaves the size as it was: 14
                    // at density 2 stays 14.
                    clone.setSize((clone.getSize() * density) / ScreenScale.getDensity());
                    applyBulletSpan(spannableStringBuilder, listStyle, paragraph2.prefix, paraStart, offset, clone, 0);
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                offset++;
            }
            paraStart = offset;
        }
        return spannableStringBuilder;
    }

    /**
     * Two passes: the first writes all text ("p" for each image, "\n" between paragraphs), the
     * second applies spans by offset. inclusive picks the flags: true uses SPAN_EXCLUSIVE_INCLUSIVE
     * so text typed at a run's end takes its style, false uses SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    public SpannableStringBuilder toSpannableScaled(BackgroundController mindDocument, float scale, boolean inclusive) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SparseArray<CharStyle> charStyles = getCharStyles();
        getParaStyles();
        // Unlike the two builders above, an empty paragraph writes nothing in this pass; the
        // separator after the previous paragraph alone represents it.
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph = getParagraphs().get(paraIndex);
            for (Paragraph.Line line : paragraph.getItems()) {
                if (line.isMarked()) {
                    spannableStringBuilder.append((CharSequence) "p");
                } else {
                    spannableStringBuilder.append((CharSequence) line.getTextValue());
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                spannableStringBuilder.append((CharSequence) "\n");
            }
        }
        int paraStart = 0;
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph2 = getParagraphs().get(paraIndex);
            Iterator<Paragraph.Line> it = paragraph2.getItems().iterator();
            int offset = paraStart;
            while (it.hasNext()) {
                Paragraph.Line next = it.next();
                if (next.isMarked()) {
                    FontSpec fontSpec = this.images.get(next.getMarker());
                    if (fontSpec != null) {
                        applyImageSpan(spannableStringBuilder, BitmapUtils.decodeBitmap(fontSpec.resolvePath(mindDocument), (int) fontSpec.indent, (int) fontSpec.spacing), offset, offset + 1);
                    }
                    offset++;
                } else {
                    String textValue = next.getTextValue();
                    int length = textValue.length();
                    // an empty paragraph after the first one is styled over its line break
                    if (paraIndex > 0 && length == 0 && paragraph2.getText().length() == 0) {
                        textValue = "\n";
                    }
                    CharStyle valueAt = null;
                    if (charStyles.indexOfKey(next.getIndexKey()) >= 0) {
                        valueAt = charStyles.get(next.getIndexKey());
                    }
                    if (valueAt == null) {
                        valueAt = getDefaultStyle().getCharFormat();
                    }
                    // With inclusive, a run standing for an empty paragraph is styled from the
                    // line break before it to the character after it. For paragraphs "ab", "" and
                    // "c" the text is "ab", two line breaks, then "c"; the empty paragraph starts
                    // at 3 and its spans cover 2 to 4, both line breaks.
                    if (inclusive) {
                        if ("\n".equals(textValue)) {
                            applySizeInclusive(spannableStringBuilder, valueAt.getSize(), scale, offset - 1, offset + 1);
                        } else {
                            applySizeExclusiveInclusive(spannableStringBuilder, valueAt.getSize(), scale, offset, offset + length);
                        }
                    } else {
                        // Without inclusive, an empty run gets zero-length spans at its offset.
                        applySizeExclusive(spannableStringBuilder, valueAt.getSize(), scale, offset, offset + length);
                    }
                    if (valueAt.isBold()) {
                        if (inclusive) {
                            if ("\n".equals(textValue)) {
                                applyBoldInclusive(spannableStringBuilder, offset - 1, offset + 1);
                            } else {
                                applyBoldExclusiveInclusive(spannableStringBuilder, offset, offset + length);
                            }
                        } else {
                            applyBoldExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (valueAt.isItalic()) {
                        if (inclusive) {
                            if ("\n".equals(textValue)) {
                                applyItalicInclusive(spannableStringBuilder, offset - 1, offset + 1);
                            } else {
                                applyItalicExclusiveInclusive(spannableStringBuilder, offset, offset + length);
                            }
                        } else {
                            applyItalicExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (valueAt.isStrikeOut()) {
                        if (inclusive) {
                            if ("\n".equals(textValue)) {
                                applyStrikeInclusive(spannableStringBuilder, offset - 1, offset + 1);
                            } else {
                                applyStrikeExclusiveInclusive(spannableStringBuilder, offset, offset + length);
                            }
                        } else {
                            applyStrikeExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (valueAt.isUnderline()) {
                        if (inclusive) {
                            if ("\n".equals(textValue)) {
                                underlineInclusive(spannableStringBuilder, offset - 1, offset + 1);
                            } else {
                                underlineExclusiveInclusive(spannableStringBuilder, offset, offset + length);
                            }
                        } else {
                            underlineExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (inclusive) {
                        if ("\n".equals(textValue)) {
                            applyForegroundInclusive(spannableStringBuilder, valueAt.getColor(), offset - 1, offset + 1);
                        } else {
                            applyForegroundExclusiveInclusive(spannableStringBuilder, valueAt.getColor(), offset, offset + length);
                        }
                    } else {
                        applyForegroundInclusiveStart(spannableStringBuilder, valueAt.getColor(), offset, offset + length);
                    }
                    if (valueAt.hasBkColor()) {
                        if (inclusive) {
                            if ("\n".equals(textValue)) {
                                applyHighlightInclusive(spannableStringBuilder, valueAt.getBkColor(), offset - 1, offset + 1);
                            } else {
                                applyHighlightExclusiveInclusive(spannableStringBuilder, valueAt.getBkColor(), offset, offset + length);
                            }
                        } else {
                            applyHighlight(spannableStringBuilder, valueAt.getBkColor(), offset, offset + length);
                        }
                    }
                    // length is the run's real length, so a run styled as a line break still adds
                    // nothing to the offset.
                    offset += length;
                }
            }
            if (paragraph2.getBulletIndex() > 0 && this.listStyles.indexOfKey(paragraph2.getBulletIndex()) >= 0) {
                ListStyle listStyle = this.listStyles.get(paragraph2.getBulletIndex());
                if (listStyle != null) {
                    CharStyle clone = getDefaultStyle().getCharFormat().clone();
                    // The bullet's char size is scaled by scale / density, so scale equal to density
                    // leaves it unchanged.
                    clone.setSize((clone.getSize() * scale) / ScreenScale.getDensity());
                    applyBulletSpan(spannableStringBuilder, listStyle, paragraph2.prefix, paraStart, offset, clone, 0);
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                offset++;
            }
            paraStart = offset;
        }
        return spannableStringBuilder;
    }

    /**
     * Uses the char style table only when the format mask is above 0; otherwise every run takes
     * the default char format. Sizes are shifted by sizeOffset, and inclusive picks flag 18 (inclusive at both
     * ends) over 33.
     */
    public SpannableStringBuilder toSizedWithOffset(BackgroundController mindDocument, int sizeOffset, boolean inclusive) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SparseArray<CharStyle> charStyles = getCharStyles();
        getParaStyles();
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph = getParagraphs().get(paraIndex);
            for (Paragraph.Line line : paragraph.getItems()) {
                if (line.isMarked()) {
                    spannableStringBuilder.append((CharSequence) "p");
                } else {
                    spannableStringBuilder.append((CharSequence) line.getTextValue());
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                spannableStringBuilder.append((CharSequence) "\n");
            }
        }
        int paraStart = 0;
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph2 = getParagraphs().get(paraIndex);
            // The largest run size and the last run's style start over for each paragraph.
            float maxSize = 0.0f;
            Iterator<Paragraph.Line> it = paragraph2.getItems().iterator();
            int offset = paraStart;
            CharStyle charStyle = null;
            while (it.hasNext()) {
                Paragraph.Line next = it.next();
                if (next.isMarked()) {
                    FontSpec fontSpec = this.images.get(next.getMarker());
                    if (fontSpec != null) {
                        applyImageSpan(spannableStringBuilder, BitmapUtils.decodeBitmap(fontSpec.resolvePath(mindDocument), (int) fontSpec.indent, (int) fontSpec.spacing), offset, offset + 1);
                    }
                    offset++;
                } else {
                    int length = next.getTextValue().length();
                    CharStyle runStyle = (getDefaultStyle().getMask() <= 0 || charStyles.indexOfKey(next.getIndexKey()) < 0) ? null : charStyles.get(next.getIndexKey());
                    if (runStyle == null) {
                        runStyle = getDefaultStyle().getCharFormat();
                    }
                    // maxSize tracks the largest run size in the paragraph, and the bullet gets maxSize + sizeOffset as
                    // its font size.
                    maxSize = Math.max(runStyle.getSize(), maxSize);
                    charStyle = runStyle.clone();
                    if (inclusive) {
                        applyPixelSizeInclusive(spannableStringBuilder, (int) (runStyle.getSize() + sizeOffset), offset, offset + length);
                    } else {
                        applyPixelSize(spannableStringBuilder, (int) (runStyle.getSize() + sizeOffset), offset, offset + length);
                    }
                    if (runStyle.isBold()) {
                        if (inclusive) {
                            applyBoldInclusive(spannableStringBuilder, offset, offset + length);
                        } else {
                            applyBoldExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (runStyle.isItalic()) {
                        if (inclusive) {
                            applyItalicInclusive(spannableStringBuilder, offset, offset + length);
                        } else {
                            applyItalicExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (runStyle.isStrikeOut()) {
                        if (inclusive) {
                            applyStrikeInclusive(spannableStringBuilder, offset, offset + length);
                        } else {
                            applyStrikeExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (runStyle.isUnderline()) {
                        if (inclusive) {
                            underlineInclusive(spannableStringBuilder, offset, offset + length);
                        } else {
                            underlineExclusive(spannableStringBuilder, offset, offset + length);
                        }
                    }
                    if (inclusive) {
                        applyForegroundInclusive(spannableStringBuilder, runStyle.getColor(), offset, offset + length);
                    } else {
                        applyForegroundInclusiveStart(spannableStringBuilder, runStyle.getColor(), offset, offset + length);
                    }
                    if (runStyle.hasBkColor()) {
                        if (inclusive) {
                            applyHighlightInclusive(spannableStringBuilder, runStyle.getBkColor(), offset, offset + length);
                        } else {
                            applyHighlight(spannableStringBuilder, runStyle.getBkColor(), offset, offset + length);
                        }
                    }
                    offset += length;
                }
            }
            if (paragraph2.getBulletIndex() > 0 && this.listStyles.indexOfKey(paragraph2.getBulletIndex()) >= 0) {
                ListStyle listStyle = this.listStyles.get(paragraph2.getBulletIndex());
                if (listStyle != null) {
                    if (charStyle == null) {
                        charStyle = getDefaultStyle().getCharFormat().clone();
                    }
                    // The bullet takes the last text run's style, or the default if there is none,
                    // at size + sizeOffset - 2. A last run of 16 with sizeOffset = 2 gives 16.
                    charStyle.setSize((charStyle.getSize() + sizeOffset) - 2.0f);
                    // The bullet's leading margin uses sizeOffset as its indent, (sizeOffset + 24)
                    // dp, and its bullet size is the largest run size plus sizeOffset: runs of 14
                    // and 18 with sizeOffset 2 give 20.
                    applyBulletSpanScaled(spannableStringBuilder, listStyle, paragraph2.prefix, paraStart, offset, charStyle, sizeOffset, maxSize + sizeOffset);
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                offset++;
            }
            paraStart = offset;
        }
        return spannableStringBuilder;
    }

    /**
     * Same two-pass build, with sizes as dp spans of char size plus sizeOffset truncated to int,
     * so 14.5 with sizeOffset 2 gives 16, and inclusive choosing SPAN_EXCLUSIVE_INCLUSIVE over
     * SPAN_EXCLUSIVE_EXCLUSIVE for every span.
     */
    public SpannableStringBuilder toSpannableSized(BackgroundController mindDocument, int sizeOffset, boolean inclusive) {
        int runLength;
        int nextStart;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SparseArray<CharStyle> charStyles = getCharStyles();
        getParaStyles();
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph = getParagraphs().get(paraIndex);
            for (Paragraph.Line line : paragraph.getItems()) {
                if (line.isMarked()) {
                    spannableStringBuilder.append((CharSequence) "p");
                } else {
                    spannableStringBuilder.append((CharSequence) line.getTextValue());
                }
            }
            if (paraIndex != getParagraphs().size() - 1) {
                spannableStringBuilder.append((CharSequence) "\n");
            }
        }
        int paraStart = 0;
        for (int paraIndex = 0; paraIndex < getParagraphs().size(); paraIndex++) {
            Paragraph paragraph2 = getParagraphs().get(paraIndex);
            Iterator<Paragraph.Line> it = paragraph2.getItems().iterator();
            int offset = paraStart;
            while (it.hasNext()) {
                Paragraph.Line next = it.next();
                if (next.isMarked()) {
                    FontSpec fontSpec = this.images.get(next.getMarker());
                    if (fontSpec != null) {
                        applyImageSpan(spannableStringBuilder, BitmapUtils.decodeBitmap(fontSpec.resolvePath(mindDocument), (int) fontSpec.indent, (int) fontSpec.spacing), offset, offset + 1);
                    }
                    offset++;
                } else {
                    int length = next.getTextValue().length();
                    CharStyle valueAt = null;
                    if (charStyles.indexOfKey(next.getIndexKey()) >= 0) {
                        valueAt = charStyles.get(next.getIndexKey());
                    }
                    if (valueAt == null) {
                        valueAt = getDefaultStyle().getCharFormat();
                    }
                    if (inclusive) {
                        applyPixelSizeExclusiveInclusive(spannableStringBuilder, (int) (valueAt.getSize() + sizeOffset), offset, offset + length);
                    } else {
                        applyPixelSize(spannableStringBuilder, (int) (valueAt.getSize() + sizeOffset), offset, offset + length);
                    }
                    if (valueAt.isBold()) {
                        if (inclusive) {
                            runLength = length;
                            applyBoldExclusiveInclusive(spannableStringBuilder, offset, offset + runLength);
                        } else {
                            runLength = length;
                            applyBoldExclusive(spannableStringBuilder, offset, offset + runLength);
                        }
                    } else {
                        // runLength equals length on every branch.
                        runLength = length;
                    }
                    if (valueAt.isItalic()) {
                        if (inclusive) {
                            applyItalicExclusiveInclusive(spannableStringBuilder, offset, offset + runLength);
                        } else {
                            applyItalicExclusive(spannableStringBuilder, offset, offset + runLength);
                        }
                    }
                    if (valueAt.isStrikeOut()) {
                        if (inclusive) {
                            applyStrikeExclusiveInclusive(spannableStringBuilder, offset, offset + runLength);
                        } else {
                            applyStrikeExclusive(spannableStringBuilder, offset, offset + runLength);
                        }
                    }
                    if (valueAt.isUnderline()) {
                        if (inclusive) {
                            underlineExclusiveInclusive(spannableStringBuilder, offset, offset + runLength);
                        } else {
                            underlineExclusive(spannableStringBuilder, offset, offset + runLength);
                        }
                    }
                    if (inclusive) {
                        applyForegroundExclusiveInclusive(spannableStringBuilder, valueAt.getColor(), offset, offset + runLength);
                    } else {
                        applyForegroundInclusiveStart(spannableStringBuilder, valueAt.getColor(), offset, offset + runLength);
                    }
                    if (valueAt.hasBkColor()) {
                        if (inclusive) {
                            applyHighlightExclusiveInclusive(spannableStringBuilder, valueAt.getBkColor(), offset, offset + runLength);
                        } else {
                            applyHighlight(spannableStringBuilder, valueAt.getBkColor(), offset, offset + runLength);
                        }
                    }
                    offset += runLength;
                }
            }
            if (paragraph2.getBulletIndex() > 0 && this.listStyles.indexOfKey(paragraph2.getBulletIndex()) >= 0) {
                ListStyle listStyle = this.listStyles.get(paragraph2.getBulletIndex());
                if (listStyle != null) {
                    CharStyle clone = getDefaultStyle().getCharFormat().clone();
                    // The bullet uses a copy of the default char format enlarged by sizeOffset,
                    // and sizeOffset also widens the leading margin to (sizeOffset + 24) dp.
                    clone.setSize(clone.getSize() + sizeOffset);
                    applyBulletSpan(spannableStringBuilder, listStyle, paragraph2.prefix, paraStart, offset, clone, sizeOffset);
                }
            }
            // The next paragraph starts one past the separator, except after the last paragraph,
            // which has none.
            if (paraIndex != getParagraphs().size() - 1) {
                nextStart = offset + 1;
            } else {
                nextStart = offset;
            }
            paraStart = nextStart;
        }
        return spannableStringBuilder;
    }

    /**
     * Nothing is written for a blank model, not even the Text element. The maps translate internal
     * keys into the numbers writeTextBlock wrote, and each paragraph writes its own runs with
     * them.
     */
    public void writeParagraphs(XmlElement xmlElement, SparseIntArray paraStyleMap, SparseIntArray charStyleMap, SparseIntArray imageMap, SparseIntArray listStyleMap) {
        if (isBlank()) {
            return;
        }
        XmlElement createTagged = XmlElement.createTagged("Text");
        xmlElement.addChild(createTagged);
        Iterator<Paragraph> it = this.paragraphs.iterator();
        while (it.hasNext()) {
            it.next().writeTo(createTagged, paraStyleMap, charStyleMap, imageMap, listStyleMap);
        }
    }

    /**
     * Writes the default format, then numbered entries for char styles, paragraph formats, images
     * and lists, then the paragraphs, which refer to those numbers through the maps built here.
     * The Text child written last is the element parseBody takes paragraphs from.
     */
    public void writeTextBlock(BackgroundController mindDocument, XmlElement xmlElement, int flags) {
        XmlElement createTagged = XmlElement.createTagged("TextBlock");
        xmlElement.addChild(createTagged);
        // The mask is written as an attribute so parseBody can restore it from the start tag.
        createTagged.attributes.put("TextFormatMask", String.valueOf(getDefaultStyle().getMask()));
        getDefaultStyle().writeXml(createTagged);
        SparseIntArray paraStyleMap = new SparseIntArray();
        SparseIntArray charStyleMap = new SparseIntArray();
        SparseIntArray imageMap = new SparseIntArray();
        SparseIntArray listStyleMap = new SparseIntArray();
        // Char styles similar to the default are not written; the rest are numbered from 1 in key
        // order and mapped from their own index, so a run using a skipped style is absent from the
        // map.
        int charNumber = 1;
        for (int i = 0; i < this.charStyles.size(); i++) {
            if (!this.charStyles.valueAt(i).similarTo(getDefaultStyle().getCharFormat())) {
                charStyleMap.append(this.charStyles.valueAt(i).getIndex(), charNumber);
                this.charStyles.valueAt(i).writeTo(createTagged, charNumber);
                charNumber++;
            }
        }
        int paraNumber = 1;
        for (int i = 0; i < this.paraStyles.size(); i++) {
            // Paragraph formats follow the same rule with isSameFormat, numbered from 1.
            if (!this.paraStyles.valueAt(i).isSameFormat(getDefaultStyle().getParagraphFormat())) {
                paraStyleMap.append(this.paraStyles.valueAt(i).getIndex(), paraNumber);
                this.paraStyles.valueAt(i).writeParagraph(createTagged, paraNumber);
                paraNumber++;
            }
        }
        if (this.images.size() > 0) {
            // Images are numbered from 0, unlike the styles, and mapped from their weight.
            // getRelationTargets is called on mindDocument for every image, so writing images
            // needs a non-null document.
            int imageNumber = 0;
            for (int i = 0; i < this.images.size(); i++) {
                int keyAt = this.images.keyAt(i);
                FontSpec fontSpec = this.images.get(keyAt);
                if (fontSpec != null) {
                    XmlElement imageElement = XmlElement.createTagged("Image");
                    createTagged.addChild(imageElement);
                    imageMap.put(fontSpec.getWeight(), imageNumber);
                    imageElement.setAttrString("IX", String.valueOf(imageNumber));
                    imageElement.setAttrString("Width", String.valueOf(fontSpec.indent));
                    imageElement.setAttrString("Height", String.valueOf(fontSpec.spacing));
                    imageElement.setAttrString("Family", fontSpec.family);
                    imageElement.setAttrString("Size", String.valueOf(fontSpec.size));
                    String resolvePath = fontSpec.resolvePath(mindDocument);
                    // A path registered under the image's relation name overrides the one
                    // resolvePath gave.
                    if (mindDocument.getRelationTargets().containsKey(fontSpec.fallbackName)) {
                        resolvePath = mindDocument.getRelationTargets().get(fontSpec.fallbackName);
                    }
                    // Bit 131072 of flags copies each image into the resource directory and writes
                    // ResPath; otherwise the image gets a relation Name and its file is queued for
                    // the document. Both paths need a '.' in the resolved path when copying.
                    if ((131072 & flags) > 0) {
                        String substring = resolvePath.substring(resolvePath.lastIndexOf("."));
                        String fileName = System.currentTimeMillis() + substring;
                        String resPath = FileUtils.getResourceDir() + fileName;
                        FileUtils.copyFile(resolvePath, resPath);
                        imageElement.setAttrString("ResPath", resPath);
                    } else {
                        // The relation id comes from the document's counter, and the counter moves
                        // on only when the image file exists.
                        String relationId = "rId" + mindDocument.getRelCounter();
                        imageElement.setAttrString("Name", relationId);
                        if (!TextUtils.isEmpty(resolvePath)) {
                            File file = new File(resolvePath);
                            if (file.exists()) {
                                String cachePath = mindDocument.getCacheDir() + file.getName();
                                if (!new File(cachePath).exists()) {
                                    FileUtils.copyFile(resolvePath, cachePath);
                                }
                                mindDocument.addPendingFile(file.getName());
                                // The relationship entry is added only when the document has a
                                // relationships element; the media file is queued and the counter
                                // advanced in both cases.
                                if (mindDocument.getRelationships() != null) {
                                    XmlElement relationElement = XmlElement.createTagged("Relationship");
                                    mindDocument.getRelationships().addChild(relationElement);
                                    relationElement.setAttrString("Id", relationId);
                                    relationElement.setAttrString("Target", "../media/" + file.getName());
                                }
                                mindDocument.nextRelId();
                            }
                        }
                    }
                    imageNumber++;
                }
            }
        }
        // Lists are numbered from 1. Writing overwrites each list style's item index with its
        // number while its table key stays, so the model itself changes here.
        if (this.listStyles.size() > 0) {
            int listNumber = 1;
            for (int i = 0; i < this.listStyles.size(); i++) {
                ListStyle valueAt = this.listStyles.valueAt(i);
                if (valueAt != null) {
                    listStyleMap.append(valueAt.getItemIndex(), listNumber);
                    valueAt.setItemIndex(listNumber);
                    valueAt.writeTo(createTagged);
                    listNumber++;
                }
            }
        }
        // Paragraphs go last so every map is complete before any run is written.
        writeParagraphs(createTagged, paraStyleMap, charStyleMap, imageMap, listStyleMap);
    }

    /**
     * Saves the default format, then each table entry into the document's shared format lists
     * through the default style's save methods, and rewrites paragraphs as PPBlock and TPBlock
     * records using the indexes those saves return. Paragraph and run keys in the model are
     * rewritten to the saved indexes, and table entries no paragraph or run uses afterwards are
     * deleted, so the tables end up keyed by document indexes.
     */
    public void saveTo(BackgroundController mindDocument, KWText kWText) {
        KWTextFormat kWTextFormat = new KWTextFormat();
        getDefaultStyle().saveTo(mindDocument, kWTextFormat);
        kWText.setFmt(kWTextFormat);
        int saveCharFormat = getDefaultStyle().saveCharFormat(mindDocument, getDefaultStyle().getCharFormat(), null);
        int saveParagraphFormat = getDefaultStyle().saveParagraphFormat(mindDocument, getDefaultStyle().getParagraphFormat(), null);
        // A blank model writes only the default char and paragraph indexes into the format record
        // and keeps its tables and paragraphs as they were.
        if (isBlank()) {
            kWTextFormat.setCharIdx(saveCharFormat);
            kWTextFormat.setParaIdx(saveParagraphFormat);
            return;
        }
        SparseIntArray paraIndexMap = new SparseIntArray();
        SparseIntArray charIndexMap = new SparseIntArray();
        SparseIntArray imageIndexMap = new SparseIntArray();
        SparseIntArray listIndexMap = new SparseIntArray();
        SparseIntArray usedParaIndexes = new SparseIntArray();
        SparseIntArray usedCharIndexes = new SparseIntArray();
        SparseIntArray usedImageIndexes = new SparseIntArray();
        SparseIntArray usedListIndexes = new SparseIntArray();
        // Each map holds old index to saved index and saved index to itself, so a key already
        // rewritten by an earlier save still resolves. The default's own index maps to the saved
        // default index.
        paraIndexMap.append(getDefaultStyle().getParagraphFormat().getIndex(), saveParagraphFormat);
        paraIndexMap.append(saveParagraphFormat, saveParagraphFormat);
        for (int i = 0; i < this.paraStyles.size(); i++) {
            ParagraphFormat valueAt = this.paraStyles.valueAt(i);
            int savedIndex = getDefaultStyle().saveParagraphFormat(mindDocument, valueAt, null);
            paraIndexMap.append(valueAt.getIndex(), savedIndex);
            paraIndexMap.append(savedIndex, savedIndex);
            // When the saved index differs, a clone stored under the saved index is added beside
            // the old entry; the pruning pass at the end removes the old one if nothing uses it.
            if (savedIndex != valueAt.getIndex()) {
                ParagraphFormat clone = valueAt.clone();
                clone.setIndex(savedIndex);
                this.paraStyles.append(savedIndex, clone);
            }
        }
        charIndexMap.append(getDefaultStyle().getCharFormat().getIndex(), saveCharFormat);
        charIndexMap.append(saveCharFormat, saveCharFormat);
        for (int i = 0; i < this.charStyles.size(); i++) {
            CharStyle valueAt2 = this.charStyles.valueAt(i);
            int savedIndex = getDefaultStyle().saveCharFormat(mindDocument, valueAt2, null);
            charIndexMap.append(valueAt2.getIndex(), savedIndex);
            charIndexMap.append(savedIndex, savedIndex);
            if (savedIndex != valueAt2.getIndex()) {
                CharStyle clone2 = valueAt2.clone();
                clone2.setIndex(savedIndex);
                this.charStyles.append(savedIndex, clone2);
            }
        }
        for (int i = 0; i < this.images.size(); i++) {
            FontSpec valueAt3 = this.images.valueAt(i);
            int savePictureFormat = getDefaultStyle().savePictureFormat(mindDocument, valueAt3, null);
            imageIndexMap.append(valueAt3.weight, savePictureFormat);
            imageIndexMap.append(savePictureFormat, savePictureFormat);
            if (savePictureFormat != valueAt3.getWeight()) {
                FontSpec clone3 = valueAt3.clone();
                clone3.setWeight(savePictureFormat);
                this.images.append(savePictureFormat, clone3);
            }
        }
        for (int i = 0; i < this.listStyles.size(); i++) {
            ListStyle valueAt4 = this.listStyles.valueAt(i);
            int saveElementFormat = getDefaultStyle().saveElementFormat(mindDocument, valueAt4, null);
            listIndexMap.append(valueAt4.getItemIndex(), saveElementFormat);
            listIndexMap.append(saveElementFormat, saveElementFormat);
            if (saveElementFormat != valueAt4.getItemIndex()) {
                ListStyle clone4 = valueAt4.clone();
                clone4.setItemIndex(saveElementFormat);
                this.listStyles.append(saveElementFormat, clone4);
            }
        }
        PPBlock[] pPBlockArr = new PPBlock[this.paragraphs.size()];
        for (int paraIndex = 0; paraIndex < this.paragraphs.size(); paraIndex++) {
            pPBlockArr[paraIndex] = new PPBlock();
            Paragraph paragraph = this.paragraphs.get(paraIndex);
            // A paragraph whose key is not in the map falls back to the saved default index, for
            // the format and the char index alike.
            int align = paraIndexMap.indexOfKey(paragraph.getAlign()) >= 0 ? paraIndexMap.get(paragraph.getAlign()) : saveParagraphFormat;
            pPBlockArr[paraIndex].setParaIdx(align);
            paragraph.setAlign(align);
            usedParaIndexes.put(align, 1);
            int lineHeight = charIndexMap.indexOfKey(paragraph.getLineHeight()) >= 0 ? charIndexMap.get(paragraph.getLineHeight()) : saveCharFormat;
            pPBlockArr[paraIndex].setCharIdx(lineHeight);
            paragraph.setLineHeight(lineHeight);
            usedCharIndexes.put(lineHeight, 1);
            // List indexes are written only for paragraphs whose bulletIndex is mapped; others get
            // none.
            if (listIndexMap.indexOfKey(paragraph.getBulletIndex()) >= 0) {
                int listIndex = listIndexMap.get(paragraph.getBulletIndex());
                pPBlockArr[paraIndex].setListIdx(listIndex);
                paragraph.setBulletIndex(listIndex);
                usedListIndexes.put(listIndex, 1);
            }
            int size = paragraph.getItems().size();
            TPBlock[] tPBlockArr = new TPBlock[size];
            // A paragraph without runs still gets one fragment with its char index and empty
            // content, so loadFrom recreates an empty run for it.
            if (size == 0) {
                TPBlock[] tPBlockArr2 = {new TPBlock()};
                tPBlockArr = tPBlockArr2;
                tPBlockArr2[0].setCharIdx(paragraph.getLineHeight());
                tPBlockArr[0].setContent("");
            }
            for (int lineIndex = 0; lineIndex < size; lineIndex++) {
                tPBlockArr[lineIndex] = new TPBlock();
                Paragraph.Line line = paragraph.getItems().get(lineIndex);
                // A marked run whose marker is not mapped is handled as text below.
                if (imageIndexMap.indexOfKey(line.getMarker()) >= 0 && line.isMarked()) {
                    int imageIndex = imageIndexMap.get(line.getMarker());
                    tPBlockArr[lineIndex].setImageIdx(imageIndex);
                    line.setMarker(imageIndex);
                    usedImageIndexes.put(imageIndex, 1);
                } else {
                    String textValue = line.getTextValue();
                    // A run whose key is mapped has its key rewritten; a run whose key is unmapped
                    // gets its content written without a char index and keeps its key.
                    if (charIndexMap.indexOfKey(line.getIndexKey()) >= 0 || charIndexMap.size() == 0) {
                        int charIndex = charIndexMap.size() == 0 ? saveCharFormat : charIndexMap.get(line.getIndexKey());
                        tPBlockArr[lineIndex].setCharIdx(charIndex);
                        line.setIndexKey(charIndex);
                        usedCharIndexes.put(charIndex, 1);
                        if (!TextUtils.isEmpty(textValue)) {
                            // Whitespace-only text also records its length as a space count: three
                            // spaces give count 3 and content of three spaces, which loadFrom can
                            // rebuild even when the content comes back empty.
                            if (TextUtils.isEmpty(textValue.trim())) {
                                tPBlockArr[lineIndex].setSpaceCount(textValue.length());
                            }
                            tPBlockArr[lineIndex].setContent(textValue);
                        }
                    } else if (!TextUtils.isEmpty(textValue)) {
                        tPBlockArr[lineIndex].setContent(textValue);
                    }
                }
            }
            pPBlockArr[paraIndex].setFragments(tPBlockArr);
        }
        kWText.setParagraphs(pPBlockArr);
        // Pruning runs backwards over each table and deletes every key no paragraph or run used,
        // including the pre-save keys whose entries were cloned above.
        for (int size = this.charStyles.size() - 1; size >= 0; size--) {
            if (usedCharIndexes.indexOfKey(this.charStyles.keyAt(size)) < 0) {
                SparseArray<CharStyle> sparseArray = this.charStyles;
                sparseArray.delete(sparseArray.keyAt(size));
            }
        }
        for (int size = this.paraStyles.size() - 1; size >= 0; size--) {
            if (usedParaIndexes.indexOfKey(this.paraStyles.keyAt(size)) < 0) {
                SparseArray<ParagraphFormat> sparseArray = this.paraStyles;
                sparseArray.delete(sparseArray.keyAt(size));
            }
        }
        for (int size = this.images.size() - 1; size >= 0; size--) {
            if (usedImageIndexes.indexOfKey(this.images.keyAt(size)) < 0) {
                SparseArray<FontSpec> sparseArray = this.images;
                sparseArray.delete(sparseArray.keyAt(size));
            }
        }
        for (int size = this.listStyles.size() - 1; size >= 0; size--) {
            if (usedListIndexes.indexOfKey(this.listStyles.keyAt(size)) < 0) {
                SparseArray<ListStyle> sparseArray = this.listStyles;
                sparseArray.delete(sparseArray.keyAt(size));
            }
        }
    }
}
