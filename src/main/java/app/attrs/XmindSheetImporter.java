/*
 * Imports an unpacked mind-map workbook folder into the current editor page set. importFile first
 * reads styles.xml, or bundled default styles, into the style tables. It then reads content.xml,
 * where each sheet element becomes a new DiagramPage built by recursive pull-parsing of topics,
 * boundaries, summaries, callouts, relationships, notes, markers and task info. Nested readers
 * consume parser events up to their element's own end tag, so each caller resumes right after that
 * element. Per-sheet state (id map, positions, ranges, callouts, branch color ring) builds up
 * while a sheet is read, is applied at the relationships element and at sheet end, then cleared,
 * while the style tables last for the whole import. Internal topic links are queued during parsing
 * and resolved against every sheet's saved id map once all sheets exist.
 */
package app.attrs;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melnoro.edbean.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.eddata2.entity.MapFile;

import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.Pair2;
import app.mindmap.core.layout.LineFormat;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.TaskItem;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.sector.geom.CurveSegment;
import app.sector.geom.PathGeometry;
import app.sector.geom.ScreenScale;
import app.hyperlink.AttachmentItem;
import app.hyperlink.CommentItem;
import app.hyperlink.HyperlinkEntry;
import app.marks.Mark;
import app.marks.MarkGroup;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.Paragraph;
import j.h.c.h.svg.ParagraphFormat;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.diagram.theme.Theme;
import app.format.types.DateUnit;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.file2.util.MapFileUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class-level state is shared by every parse method: the style tables live for the whole import,
 * while the per-sheet maps below are filled during parseDocument and cleared at its end. The
 * inherited enabled flag is set when the styles or content file fails with an unterminated entity
 * reference before anything was read from it.
 */
public class XmindSheetImporter extends StringFilter {

    /**
     * Static, so the constructor replaces the list seen through every instance; it is handed down
     * through parseChildren and parseTopicsByType and cleared when each sheet finishes.
     */
    public static List<Integer> rootTopicIds;
    /**
     * Maps a source id attribute (topic, boundary or summary) to the decimal string of the page
     * shape id created for it. Relationships, comments and summary placement look ids up here, so
     * they resolve only against shapes already parsed on the same sheet. Static, like
     * rootTopicIds.
     */
    public static Map<String, String> topicSheetIds;
    /**
     * Directory holding the extracted files; every relative resource path (images, attachments,
     * background pictures, styles.xml, content.xml, comments.xml) is joined to it with "/".
     */
    public String basePath;
    /**
     * File record of the current page; its directory plus "/media/" is where attachments, note
     * images and background pictures are copied.
     */
    public MapFile mapFile;
    /**
     * Page object returned by PageManager.getCurrentPage(); supplies the Android context, the
     * image and theme stores, the page list new sheets are appended to, and the editor refreshed
     * at the end.
     */
    public BackgroundController workbook;
    /**
     * Page currently receiving shapes; replaced by each parseDocument call, and nearly every
     * helper writes into it, so helpers only make sense while a sheet is being parsed.
     */
    public DiagramPage currentSheet;
    /**
     * Walks the ring of branch colors built by applyThemeMap; applyConnectorTheme takes its color
     * and advances it once per main branch.
     */
    public ColorNode colorCursor;
    /**
     * Entry of the branch color ring; null means the sheet has no branch colors, which sends main
     * branches to the other color rules in applyConnectorTheme.
     */
    public ColorNode colorHead;
    /**
     * Sheet fill color string saved by applyThemeMap; applyTopicText measures it to choose light
     * or dark text for topics without a fill of their own.
     */
    public String backgroundColor;
    /**
     * When it equals "tapered", connectors of main branches get unit thickness and an extra style
     * flag in applyConnectorTheme.
     */
    public String lineTapered;
    /**
     * Line color carried between topics: set from a parentless topic's style and replaced by each
     * branch color taken from the ring; used when a new connector has no parent connector to copy
     * its color from.
     */
    public String lineColor = null;
    /**
     * Maps the topic-id attribute of a summary element to the page id of that summary shape;
     * parseDocument uses it to hang each summary topic under its summary.
     */
    public Map<String, String> topicIdToSheet;
    /**
     * Source ids of topics parsed as summary topics, in parse order; paired with topicIdToSheet
     * after the sheet's elements are read.
     */
    public List<String> summaryTopicIds;
    /**
     * Per-page snapshot of topicSheetIds taken at the end of each sheet; importSheet searches
     * these to resolve topic links that may point to another sheet.
     */
    public Map<DiagramPage, Map<String, String>> sheetStyleMaps;
    /**
     * Theme style id to family map, one entry per theme found under master styles; parseDocument
     * picks the sheet's theme from here.
     */
    public Map<String, Map<String, String>> themeMaps;
    /**
     * Styles from automatic-styles keyed by style id; these are the family base styles that
     * defaultStyleIds points into.
     */
    public Map<String, AttributeMap> styleDefs;
    /**
     * Styles from the styles block keyed by style id; element style-id attributes look up
     * overrides here, which findStyleFor lays over the family base.
     */
    public Map<String, AttributeMap> styleDefsById;
    /**
     * Family name such as "centralTopic" or "subTopic" to a style id in styleDefs. While master
     * styles are read it collects one theme's entries and is then cleared; parseDocument replaces
     * it with the chosen theme's map.
     */
    public Map<String, String> defaultStyleIds;
    /**
     * Floating topic page id to its raw svg position, collected while parsing and applied by
     * flushPositions once the shapes exist.
     */
    public SparseArray<PointF> topicPositions;
    /**
     * Callout page id to its position relative to the topic it belongs to; applyPositions adds the
     * owner's position.
     */
    public SparseArray<PointF> calloutPositions;
    /**
     * Source id of a linking topic to the source id of its target, for internal links; resolved
     * only after all sheets are read.
     */
    public Map<String, String> hyperlinks;
    /**
     * Boundary shape id to the callout made from that boundary's title; parseDocument places each
     * one next to its boundary after the sheet is read.
     */
    public SparseArray<CalloutShape> calloutTopics;

    /**
     * Every collection starts empty and the constructor argument is not read. Because rootTopicIds
     * and topicSheetIds are static, constructing a second importer empties them for the first one
     * too.
     */
    public XmindSheetImporter(String str) {
        rootTopicIds = new ArrayList<>();
        topicIdToSheet = new HashMap<>();
        summaryTopicIds = new ArrayList<>();
        topicSheetIds = new HashMap<>();
        sheetStyleMaps = new HashMap<>();
        themeMaps = new HashMap<>();
        styleDefs = new HashMap<>();
        styleDefsById = new HashMap<>();
        defaultStyleIds = new HashMap<>();
        topicPositions = new SparseArray<>();
        calloutPositions = new SparseArray<>();
        hyperlinks = new HashMap<>();
        calloutTopics = new SparseArray<>();
    }

    /**
     * Entered with the parser on the automatic-styles start tag; each style inside is stored in
     * styleDefs (mode 0). Returns with the parser on the matching end tag, so the caller's next()
     * moves past the element.
     */
    public final void parseAutomaticStyles(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            // Pattern used by every nested reader here: keep advancing until the current event is
            // an END_TAG with this element's own name; text, nameless events and nested tags of
            // other names are passed over unless a case below consumes them.
            while (parser.getName() == null || !parser.getName().equals("automatic-styles") || eventType != XmlPullParser.END_TAG) {
                // Only start tags dispatch, so each sub-reader is entered on its element's opening
                // tag and can read attributes there before advancing.
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "style": {
                            parseStyle(parser, 0);
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse errors are printed and swallowed, so the caller goes on with whatever styles
            // were stored before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Bundled fallback used when styles.xml is missing or defines no styles; it dispatches the
     * same three sections as loadStylesFile, so the same tables get filled.
     */
    public final void loadDefaultStyles() {
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream in = workbook.getContext().getAssets().open("xmind_import/default_styles.xml")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "automatic-styles": {
                            parseAutomaticStyles(parser);
                            break;
                        }
                        case "master-styles": {
                            parseMasterStyles(parser);
                            break;
                        }
                        case "styles": {
                            parseStylesBlock(parser);
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a detached topics list: each topic element becomes a floating topic with no parent, so
     * it is not inserted under the topic whose children are being read. Only the parser argument
     * is used.
     */
    public final void parseDetachedTopics(XmlPullParser parser, Topic superTopic, List<Integer> rootIds, int i, int j, boolean onSameBoundary, Topic callout, boolean detached, int startIdx, boolean summary) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("topics") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "topic":
                            // isDetached true picks the floating node type here and the floating
                            // branch of parsePosition later.
                            parseTopic(parser, null, -1, false, null, true, 0, false);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attributes can only be read while the parser is on the start tag, so the provider is
     * captured before next() and handed to parseExtensionContent.
     */
    public final int parseExtension(XmlPullParser parser, Topic topic) {
        String provider = parser.getAttributeValue("", "provider");
        int startIdx = 0;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("extension") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "content":
                            // With several content elements the value from the last one is
                            // returned.
                            startIdx = parseExtensionContent(parser, topic, provider);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return startIdx;
    }

    /**
     * Returns the value from the last extension read; it is 0 for task info, while a right-number
     * entry yields the number of children parseTopic puts on the first side.
     */
    public final int parseExtensions(XmlPullParser parser, Topic topic) {
        int startIdx = 0;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("extensions") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "extension":
                            startIdx = parseExtension(parser, topic);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return startIdx;
    }

    /**
     * Reads an end-date element as yyyy-MM-dd text and returns epoch milliseconds at midnight in
     * the default time zone. The last text event wins; text that fails to parse keeps the earlier
     * value, and 0 comes back when nothing parsed.
     */
    public final long parseEndDate(XmlPullParser parser) {
        long endDate = 0;
        try {
            int eventType = parser.next();
            long parsed = 0;
            while (parser.getName() == null || !parser.getName().equals("end-date") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    // A new formatter is made for each text event; no SimpleDateFormat instance is
                    // shared.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        parsed = format.parse(parser.getText()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                eventType = parser.next();
            }
            endDate = parsed;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return endDate;
    }

    /**
     * Adds an image child to a topic from an xhtml:src reference relative to basePath. Size comes
     * from svg:width and svg:height when both are present, otherwise from the image file itself,
     * and the align attribute becomes the topic's status code.
     */
    public final void parseImage(XmlPullParser parser, Topic topic) {
        String src = parser.getAttributeValue("", "xhtml:src");
        if (TextUtil.isBlank(src)) {
            return;
        }
        // The 4-character "xap:" scheme marks a path inside the extracted folder; dropping it
        // leaves a path relative to basePath.
        if (src.startsWith("xap:")) {
            src = src.substring(4);
        }
        String fileName = basePath + "/" + src;
        File image = new File(fileName);
        // References that are not regular files, or whose canonical path is not below basePath,
        // add nothing; isWithinDir resolves "../" segments before comparing.
        if (!image.isFile() || !image.exists() || !isWithinDir(basePath, fileName)) {
            return;
        }
        String extName;
        // Extension is the text after the last dot of the reference, e.g. "attachments/pic.jpeg"
        // gives "jpeg"; a reference without a dot is treated as png.
        if (src.lastIndexOf('.') > -1) {
            extName = src.substring(src.lastIndexOf('.') + 1);
        } else {
            extName = "png";
        }
        // The file is imported into a new image node before any size is set on it.
        ImageShape page = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asFlags();
        page.importImageFromFile(fileName, extName);
        String w = parser.getAttributeValue("", "svg:width");
        String h = parser.getAttributeValue("", "svg:height");
        if (TextUtil.isBlank(w) || TextUtil.isBlank(h)) {
            // SVG files are scanned for the first svg start tag, whose width and height with "px"
            // removed give the size, e.g. width="120px" height="80px" gives 120 by 80; a missing
            // dimension there gives 64 by 64. Other formats use the pixel size from
            // BitmapUtils.getImageSize.
            if (extName.equals("svg")) {
                try (FileInputStream fs = new FileInputStream(fileName)) {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser pullParser = factory.newPullParser();
                    pullParser.setInput(fs, "UTF-8");
                    int type = pullParser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        if (pullParser.getName() != null && pullParser.getName().equals("svg")
                                && type == XmlPullParser.START_TAG) {
                            String width = pullParser.getAttributeValue("", "width");
                            String height = pullParser.getAttributeValue("", "height");
                            if (TextUtil.isBlank(width) || TextUtil.isBlank(height)) {
                                page.setSizeKeepRatio(new float[]{64, 64});
                            } else {
                                width = width.replace("px", "");
                                height = height.replace("px", "");
                                page.setSizeKeepRatio(new float[]{Float.valueOf(width), Float.valueOf(height)});
                            }
                            // Only the outermost svg element is read; the scan stops at it.
                            break;
                        }
                        type = pullParser.next();
                    }
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                }
            } else {
                int[] size = new int[2];
                BitmapUtils.getImageSize(fileName, size);
                page.setSizeKeepRatio(new float[]{size[0], size[1]});
            }
        } else {
            float rawWidth = Float.valueOf(w);
            float rawHeight = Float.valueOf(h);
            // Zero or negative explicit sizes are ignored, leaving the size the import produced.
            if (rawWidth > 0 && rawHeight > 0) {
                page.setSizeKeepRatio(new float[]{rawWidth, rawHeight});
            }
        }
        // align maps to a status code: blank, "top" and unknown values 0, "left" 1, "bottom" 2,
        // "right" 3.
        String align = parser.getAttributeValue("", "align");
        int alignFlag;
        if (TextUtil.isBlank(align) || align.equals("top")) {
            alignFlag = 0;
        } else if (align.equals("left")) {
            alignFlag = 1;
        } else if (align.equals("bottom")) {
            alignFlag = 2;
        } else if (align.equals("right")) {
            alignFlag = 3;
        } else {
            alignFlag = 0;
        }
        topic.setStatus(alignFlag);
        // The image is attached to the topic first, then its matrix and bounds are recomputed.
        topic.appendChild(page, true);
        page.updateMatrix();
        page.updateBounds(false);
    }

    /**
     * Each text inside a label element becomes a mark in the shared "resource" mark group, created
     * and registered with the image store on first use. A new mark node is attached to the topic
     * and set to that label.
     */
    public final void parseLabel(XmlPullParser parser, Topic topic) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("label") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    MarkGroup markGroup = workbook.getImageStore().findGroup("resource");
                    // The group is looked up by name on every text event, so it is created once
                    // per workbook and reused by later labels and sheets.
                    if (markGroup == null) {
                        markGroup = new MarkGroup(true);
                        markGroup.setMutex(false);
                        markGroup.setResource(true);
                        markGroup.setDisplay(workbook.getContext().getString(R.string.tip_mark_resource));
                        markGroup.setDirty(true);
                        // The workbook observes the group so changes to its marks reach the
                        // document.
                        markGroup.addObserver(workbook);
                        markGroup.setName("resource");
                        workbook.getImageStore().getGroups().add(markGroup);
                    }
                    String targetMark = parser.getText();
                    TodoMark todoMark = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_Mark, true).asMark();
                    if (todoMark != null) {
                        topic.appendChild(todoMark, true);
                        // A label name already in the group is reused; only new names create a
                        // mark and mark the sheet dirty.
                        if (markGroup.findMark(targetMark) == null) {
                            markGroup.createMark(targetMark);
                            currentSheet.markDirty();
                        }
                        // Selection goes by the group's label and the mark name, the same way
                        // parseMarker selects built-in marks.
                        todoMark.selectMark(markGroup.getLabel(), targetMark);
                        todoMark.applyMarkTo(topic, false, false);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands each label element to parseLabel, which consumes it up to its own end tag.
     */
    public final void parseLabels(XmlPullParser parser, Topic topic) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("labels") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "label":
                            parseLabel(parser, topic);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the structure-class attribute into a layout for the topic and for the sheet, and
     * returns the id with its package prefix removed, e.g. "logic.right", for parseTopic's
     * child-side rules and the style methods. A missing attribute applies the default map layout
     * and returns null.
     */
    public final String parseStructureClass(XmlPullParser parser, Topic topic) {
        String structureClassId = parser.getAttributeValue("", "structure-class");
        if (TextUtil.isBlank(structureClassId)) {
            topic.setLayoutWithDefault(LayoutMode.OLyt_Map, true);
            return null;
        }
        LayoutMode layout = LayoutMode.OLyt_Map;
        // Only the package-style prefix is removed; the rest must match a case exactly, and
        // unknown ids keep OLyt_Map.
        structureClassId = structureClassId.replace("org.xmind.ui.", "");
        switch (structureClassId) {
            case "map":
                layout = LayoutMode.OLyt_MapDown;
                break;
            case "map.anticlockwise":
                layout = LayoutMode.OLyt_MapACW;
                break;
            // Clockwise, unbalanced and spreadsheet structures keep the plain map layout but still
            // return their id, so parseTopic can apply their child ordering.
            case "map.clockwise":
            case "map.unbalanced":
                break;
            case "spreadsheet":
            case "spreadsheet.column":
                break;
            case "logic.right":
                layout = LayoutMode.OLyt_RightMap;
                break;
            case "logic.left":
                layout = LayoutMode.OLyt_LeftMap;
                break;
            case "tree.right":
                layout = LayoutMode.OLyt_RightTree;
                break;
            case "tree.left":
                layout = LayoutMode.OLyt_LeftTree;
                break;
            case "org-chart.up":
                layout = LayoutMode.OLyt_Top;
                break;
            case "org-chart.down":
                layout = LayoutMode.OLyt_Bottom;
                break;
            case "fishbone.leftHeaded":
                layout = LayoutMode.OLyt_FishRight;
                break;
            case "fishbone.rightHeaded":
                layout = LayoutMode.OLyt_FishLeft;
                break;
            case "timeline.horizontal":
                layout = LayoutMode.OLyt_TimeRight;
                break;
            case "timeline.vertical":
                layout = LayoutMode.OLyt_TimeBottom;
                break;
            default:
                break;
        }
        // fishbone layouts are only kept on the central topic
        if (!(topic.getShapeType() == ElementId.ID4_MainIdea) && (layout == LayoutMode.OLyt_FishLeft || layout == LayoutMode.OLyt_FishRight)) {
            // Returning null here makes parseTopic treat the topic as having no structure, so no
            // child-side rule is applied for it.
            topic.setLayout(LayoutMode.OLyt_Map);
            return null;
        }
        topic.setLayout(layout);
        // Every topic with a structure sets the sheet's layout mode, so the last such topic parsed
        // on a sheet decides it.
        currentSheet.setLayoutMode(layout);

        return structureClassId;
    }

    /**
     * Routes a topic's xlink:href by prefix: archive attachments become attachment items, internal
     * topic links are queued for later, file links become type 2 entries, and anything else
     * becomes a type 3 entry named by the raw link.
     */
    public final void parseHyperlink(XmlPullParser parser, String id, Topic topic, String hyperlink, String title) {
        // File Attachment
        if (hyperlink.startsWith("xap:attachments")) {
            // substring(4) removes the "xap:" scheme, e.g. "xap:attachments/a.pdf" becomes
            // basePath + "/attachments/a.pdf".
            String link = basePath + "/" + hyperlink.substring(4);
            if (!new File(link).exists() || !isWithinDir(basePath, link)) {
                return;
            }
            // The item first points at the extracted file and is repointed at the copy only when
            // the copy below succeeds.
            AttachmentItem attachmentItem = new AttachmentItem();
            attachmentItem.setResFromFile(PageManager.getCurrentPage(), link);
            attachmentItem.setName(title);
            topic.getAttachments().add(attachmentItem);
            // The copy is named by the topic title and must resolve inside the media directory;
            // otherwise the item keeps pointing at the extracted file.
            String mediaDir = MapFileUtils.getFileDir(mapFile) + "/media/";
            String attachment = mediaDir + title;
            if (isWithinDir(mediaDir, attachment) && FileUtils.copyFile(link, attachment)) {
                attachmentItem.setResFromFile(PageManager.getCurrentPage(), attachment);
            }
        } else if (hyperlink.startsWith("xmind:#")) {
            // substring(7) drops the 7-character link scheme and keeps the target topic's source
            // id; the target may sit on a later sheet, so importSheet resolves it after all sheets
            // are read.
            String topID = hyperlink.substring(7);
            hyperlinks.put(id, topID);
        } else {
            HyperlinkEntry hyperlinkEntry = new HyperlinkEntry();
            if (hyperlink.startsWith("file:")) {
                String path = hyperlink.substring(5);
                path = (path.startsWith("//") ? path.substring(2) : path).replace("//", "/");
                hyperlink = path.contains(":/") ? path.replace("../", "") : path;
                hyperlinkEntry.setType(2);
                hyperlinkEntry.setDescription(hyperlink);
            } else {
                hyperlinkEntry.setType(3);
            }
            hyperlinkEntry.setName(hyperlink);
            topic.getHyperlinkList().add(hyperlinkEntry);
        }
    }

    /**
     * True only when path, after resolving ".", ".." and symbolic links, lies strictly below dir:
     * the directory itself fails, and "/data/x2" does not match "/data/x" because the separator is
     * appended before comparing. Any IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps a marker-id to a mark in one of the image store's built-in groups, attaches a new mark
     * node to the topic and selects it. Groups are picked by list position, so the store's group
     * order must match these indexes. Returns the number of a "priority-N" marker and 0 in every
     * other case, failures included.
     */
    public final int parseMarker(XmlPullParser parser, Topic t) {
        MarkGroup table;
        int flagSize, markIdx;
        String markerId = parser.getAttributeValue("", "marker-id");
        if (TextUtil.isBlank(markerId)) {
            return 0;
        }
        if (markerId.startsWith("priority-")) {
            table = workbook.getImageStore().getGroups().get(0);
            // "priority-3" gives mark index 2 (marks are 0-based) and a returned priority of 3.
            markIdx = TextUtil.parseIntSafe(markerId.replace("priority-", "")) - 1;
            flagSize = markIdx + 1;
        } else if (markerId.startsWith("task-")) {
            table = workbook.getImageStore().getGroups().get(1);
            markerId = markerId.replace("task-", "");
            // The position in this list is the mark index: "task-start" gives 0, "task-half" 4,
            // "task-done" 8; other names give -1.
            List<String> markerIds = Arrays.asList("start", "oct", "quarter", "3oct", "half", "5oct", "3quar", "7oct", "done");
            markIdx = markerIds.indexOf(markerId);
            flagSize = 0;
        } else if (markerId.startsWith("smiley-")) {
            table = workbook.getImageStore().getGroups().get(2);
            markerId = markerId.replace("smiley-", "");
            flagSize = 0;
            switch (markerId) {
                case "smile":
                    markIdx = 1;
                    break;
                case "angry":
                    markIdx = 4;
                    break;
                case "laugh":
                    markIdx = 0;
                    break;
                case "cry":
                    markIdx = 5;
                    break;
                case "surprise":
                    markIdx = 7;
                    break;
                case "boring":
                    markIdx = 9;
                    break;
                default:
                    markIdx = -1;
                    break;
            }
        } else if (markerId.startsWith("flag-")) {
            table = workbook.getImageStore().getGroups().get(4);
            markerId = markerId.replace("flag-", "");
            flagSize = 0;
            switch (markerId) {
                case "red":
                    markIdx = 0;
                    break;
                case "orange":
                case "yellow":
                    // Orange and yellow flags share index 2.
                    markIdx = 2;
                    break;
                case "green":
                    markIdx = 3;
                    break;
                case "blue":
                    markIdx = 4;
                    break;
                case "purple":
                    markIdx = 5;
                    break;
                case "gray":
                    markIdx = 6;
                    break;
                default:
                    markIdx = -1;
                    break;
            }
        } else if (markerId.startsWith("star-")) {
            table = workbook.getImageStore().getGroups().get(5);
            markerId = markerId.replace("star-", "");
            flagSize = 0;
            switch (markerId) {
                case "red":
                    markIdx = 0;
                    break;
                case "orange":
                    markIdx = 1;
                    break;
                case "yellow":
                    markIdx = 2;
                    break;
                case "green":
                    markIdx = 3;
                    break;
                case "blue":
                    markIdx = 4;
                    break;
                case "purple":
                    markIdx = 5;
                    break;
                case "gray":
                    markIdx = 6;
                    break;
                default:
                    markIdx = -1;
                    break;
            }
        } else if (markerId.startsWith("symbol-") || markerId.startsWith("c_symbol_") || markerId.startsWith("c_simbol-")) {
            table = workbook.getImageStore().getGroups().get(6);
            markerId = markerId.replace("symbol-", "").replace("c_symbol_", "").replace("c_simbol-", "");
            flagSize = 0;
            switch (markerId) {
                case "plus":
                    markIdx = 2;
                    break;
                case "minus":
                    markIdx = 3;
                    break;
                case "right":
                    markIdx = 12;
                    break;
                case "wrong":
                    markIdx = 13;
                    break;
                case "attention":
                    markIdx = 5;
                    break;
                case "question":
                    markIdx = 4;
                    break;
                case "pause":
                    markIdx = 7;
                    break;
                case "music":
                    markIdx = 25;
                    break;
                case "contact":
                    markIdx = 24;
                    break;
                case "like":
                    markIdx = 16;
                    break;
                case "dislike":
                    markIdx = 17;
                    break;
                case "bar_chart":
                    markIdx = 18;
                    break;
                case "pie_chart":
                    markIdx = 10;
                    break;
                case "line_graph":
                    markIdx = 19;
                    break;
                case "heart":
                    markIdx = 28;
                    break;
                case "telephone":
                    markIdx = 32;
                    break;
                case "pen":
                    markIdx = 40;
                    break;
                case "money":
                    markIdx = 42;
                    break;
                case "medals":
                    markIdx = 20;
                    break;
                case "trophy":
                    markIdx = 22;
                    break;
                case "shopping_cart":
                    markIdx = 37;
                    break;
                default:
                    markIdx = -1;
                    break;
            }
        } else {
            return 0;
        }
        // A negative index means the name has no mapping, so nothing is attached.
        if (table != null && markIdx >= 0) {
            Shape markShape = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_Mark, true);
            TodoMark todoMark = markShape.asMark();
            if (todoMark == null) {
                return 0;
            }
            // The node is attached to the topic before selection; a null mark view returns before
            // attaching.
            t.appendChild(markShape, true);
            String select = table.getMarks().get(markIdx).getName();
            todoMark.selectMark(table.getLabel(), select);
            todoMark.applyMarkTo(t, false, false);
            return flagSize;
        }
        return 0;
    }

    /**
     * Returns the priority number of the last priority marker in the list; markers that return 0
     * never overwrite an earlier value.
     */
    public final int parseMarkerRefs(XmlPullParser parser, Topic topic) {
        int flag = 0;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("marker-refs") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "marker-ref":
                            int markFlag = parseMarker(parser, topic);
                            if (markFlag != 0) {
                                flag = markFlag;
                            }
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Master styles (mode 1) contribute only themes: each style's theme-properties become an entry
     * in themeMaps.
     */
    public final void parseMasterStyles(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("master-styles") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "style":
                            parseStyle(parser, 1);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rich-text model from the html form of a note, one paragraph per xhtml:p start tag.
     */
    public final TextModel parseHtmlNotes(XmlPullParser p) {
        TextModel model = new TextModel(workbook.getContext());
        try {
            int eventType = p.next();
            while (p.getName() == null || !p.getName().equals("html") || eventType != XmlPullParser.END_TAG) {
                if (p.getName() != null) {
                    String eventName = p.getName();
                    switch (eventName) {
                        case "xhtml:p":
                            if (eventType == XmlPullParser.START_TAG) {
                                parseHtmlParagraph(p, model);
                            }
                            break;
                    }
                }
                eventType = p.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Only spans inside a link add text; the link target itself is not read.
     */
    public final void parseHtmlAnchor(XmlPullParser parser, TextModel textmodel) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("xhtml:a") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "xhtml:span":
                            parseHtmlSpan(parser, textmodel);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one paragraph and its paragraph style to the model, then fills it with direct text,
     * styled spans, inline images and link text until the closing xhtml:p. The style index equals
     * the number of styles before it, keeping paragraphs and styles index-aligned.
     */
    public final void parseHtmlParagraph(XmlPullParser p, TextModel model) {
        ParagraphFormat paraStyle = new ParagraphFormat();
        paraStyle.setIndex(model.getParaStyles().size());
        String id = p.getAttributeValue("", "style-id");
        AttributeMap styleMap;
        if (!TextUtil.isBlank(id)) {
            styleMap = styleDefsById.get(id);
            if (styleMap != null && styleMap.getAttributes() != null) {
                String align = styleMap.getAttributes().get("fo:text-align");
                if (!TextUtil.isBlank(align)) {
                    // Alignment codes: "center" 4, "right" 2, any other value 1; with no usable
                    // style the default ParagraphFormat alignment stays.
                    if (align.equals("center")) { paraStyle.setAlignment(4); } else if (align.equals("right")) { paraStyle.setAlignment(2); } else { paraStyle.setAlignment(1); }
                }
            }
        }
        model.getParaStyles().append(paraStyle.getIndex(), paraStyle);
        Paragraph para = new Paragraph();
        para.setAlign(paraStyle.getIndex());
        model.getParagraphs().add(para);
        try {
            // Starts from the current event rather than next(), so the loop begins on the
            // paragraph's own start tag, which no case acts on.
            int eventType = p.getEventType();
            while (p.getName() == null || !p.getName().equals("xhtml:p") || eventType != XmlPullParser.END_TAG) {
                // Text directly inside the paragraph becomes an unmarked line with no char style
                // key set.
                if (eventType == XmlPullParser.TEXT) {
                    Paragraph.Line line = para.addItem();
                    line.setTextUtf8(p.getText());
                    line.setMarked(false);
                }
                if (p.getName() != null) {
                    String eventName = p.getName();
                    switch (eventName) {
                        case "xhtml:span":
                            parseHtmlSpan(p, model);
                            break;
                        case "xhtml:img":
                            if (eventType == XmlPullParser.START_TAG) {
                                String src = p.getAttributeValue("", "xhtml:src");
                                if (!TextUtil.isBlank(src)) {
                                    if (src.startsWith("xap:")) {
                                        src = src.substring(4);
                                    }
                                    // The image name is the reference without its extension, e.g.
                                    // "attachments/p1.png" gives "attachments/p1"; addImage copies
                                    // the file from basePath into the media directory.
                                    String name = src.lastIndexOf('.') > -1 ? src.substring(0, src.lastIndexOf('.')) : src;
                                    String fileName = basePath + "/" + src;
                                    String picPath = MapFileUtils.getFileDir(mapFile) + "/media/";
                                    model.addImage(fileName, picPath, name, workbook);
                                    // A marked line with the text "p" is appended to the last
                                    // paragraph as the image's placeholder.
                                    Paragraph.Line line = model.getParagraphs().lastElement().addItem();
                                    line.setMarked(true);
                                    line.setTextUtf8("p");
                                }
                            }
                            break;
                        case "xhtml:a":
                            if (eventType == XmlPullParser.START_TAG) {
                                parseHtmlAnchor(p, model);
                            }
                            break;
                    }
                }
                eventType = p.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one span starting at its start tag. Each start tag with a known style-id appends a
     * CharStyle, and each text event becomes a line keyed to the most recently appended CharStyle,
     * or -1 when none exists yet.
     */
    public final void parseHtmlSpan(XmlPullParser p, TextModel textmodel) {
        AttributeMap styleMap;
        try {
            int eventType = p.getEventType();
            while (p.getName() == null || !p.getName().equals("xhtml:span") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The span's own start tag is the first event seen, so its style-id is read
                    // here; nested start tags with a style-id append further styles.
                    String id = p.getAttributeValue("", "style-id");
                    if (!TextUtil.isBlank(id)) {
                        styleMap = styleDefsById.get(id);
                        // An unknown style id returns at once with the parser still inside the
                        // span; the calling loop then sees the rest of the span's events itself.
                        if (styleMap == null || styleMap.getAttributes() == null) {
                            return;
                        }
                        Map<String, String> styles = styleMap.getAttributes();
                        CharStyle style = new CharStyle();
                        style.setIndex(textmodel.getCharStyles().size());

                        String font = styles.get("fo:font-family");
                        // Missing family, size and color fall back to the fixed default family, 11
                        // and "#7E8690"; an "inherited" color becomes "#303030".
                        style.setFamily(TextUtil.isBlank(font) ? "Open Sans" : font);
                        String size = styles.get("fo:font-size");
                        if (!TextUtil.isBlank(size)) {
                            // Units are stripped, so "14pt" and "14px" both give 14.
                            size = size.replace("pt", "").replace("px", "");
                            try {
                                style.setSize(TextUtil.parseIntSafe(size));
                            } catch (NumberFormatException e) {
                                style.setSize(11);
                            }
                        } else {
                            style.setSize(11);
                        }

                        String fontColor = styles.get("fo:color");
                        if (TextUtil.isBlank(fontColor)) {
                            fontColor = "#7E8690";
                        }
                        if ("inherited".equals(fontColor)) {
                            fontColor = "#303030";
                        }
                        style.setColor(fontColor);

                        String highlight = styles.get("fo:background-color");
                        if (!TextUtil.isBlank(highlight)) {
                            style.setBkColor(highlight);
                        }

                        String fontweight = styles.get("fo:font-weight");
                        if (!TextUtil.isBlank(fontweight)) {
                            if (fontweight.equals("bold")) {
                                style.setBold(true);
                            } else if (fontweight.equals("normal")) {
                                style.setBold(false);
                            }
                        }

                        String fontstyle = styles.get("fo:font-style");
                        if (!TextUtil.isBlank(fontstyle)) {
                            if (fontstyle.equals("italic")) {
                                style.setItalic(true);
                            }
                        }

                        String decoration = styles.get("fo:text-decoration");
                        if (!TextUtil.isBlank(decoration)) {
                            // Decoration is tested by substring, so "underline line-through" sets
                            // both flags.
                            if (decoration.contains("underline")) {
                                style.setUnderline(true);
                            }
                            if (decoration.contains("line-through")) {
                                style.setStrikeOut(true);
                            }
                        }
                        textmodel.getCharStyles().append(style.getIndex(), style);
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = p.getText();
                    // Text containing CRLF is split into paragraphs: "a\r\nb" appends "a" to the
                    // current paragraph and starts a new paragraph holding "b", aligned with the
                    // latest paragraph style.
                    if (!TextUtil.isBlank(text) && text.contains("\r\n")) {
                        String[] tmp = text.split("\r\n");
                        for (int i = 0; i < tmp.length; i++) {
                            if (i > 0) {
                                Paragraph para = new Paragraph();
                                para.setAlign(textmodel.getParaStyles().size() - 1);
                                textmodel.getParagraphs().add(para);
                            }
                            Paragraph para = textmodel.getParagraphs().lastElement();
                            Paragraph.Line line = para.addItem();
                            line.setTextUtf8(tmp[i]);
                            line.setIndexKey(textmodel.getCharStyles().size() - 1);
                            line.setMarked(false);
                        }
                    } else {
                        Paragraph para = textmodel.getParagraphs().lastElement();
                        Paragraph.Line line = para.addItem();
                        line.setTextUtf8(text);
                        line.setIndexKey(textmodel.getCharStyles().size() - 1);
                        line.setMarked(false);
                    }
                }
                eventType = p.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads both note forms but keeps one: the html form when present, otherwise the plain form;
     * copyTextFrom puts it into the topic's note.
     */
    public final void parseNotes(XmlPullParser parser, Topic topic) {
        TextModel rtfPara = null;
        TextModel plainPara = null;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("notes") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "html":
                            rtfPara = parseHtmlNotes(parser);
                            break;
                        case "plain":
                            plainPara = parsePlainNotes(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        String colNu = "" + parser.getColumnNumber();
        if (rtfPara != null) {
            topic.getNote().copyTextFrom(rtfPara);
        } else if (plainPara != null) {
            topic.getNote().copyTextFrom(plainPara);
        }
    }

    /**
     * Sets the topic's list numbering from number-format with its package prefix removed: arabic
     * 1, roman 2, uppercase 4, lowercase 5, while "none" leaves numbering untouched. A missing
     * attribute uses 1.
     */
    public final void parseNumbering(XmlPullParser parser, Topic topic) {
        String numberFormat = parser.getAttributeValue("", "number-format");
        int numberMode = 1;
        if (!TextUtil.isBlank(numberFormat)) {
            numberFormat = numberFormat.replace("org.xmind.numbering.", "");
            switch (numberFormat) {
                case "none":
                    return;
                case "arabic":
                    numberMode = 1;
                    break;
                case "roman":
                    numberMode = 2;
                    break;
                case "uppercase":
                    numberMode = 4;
                    break;
                case "lowercase":
                    numberMode = 5;
                    break;
                default:
                    // Reached only for names that matched no case exactly, so a different-case
                    // spelling such as "Roman" gives 3 while other unknown names keep 1.
                    if (numberFormat.equalsIgnoreCase("roman")) {
                        numberMode = 3;
                    }
                    break;
            }
        }
        // The numbering mode is applied with a fixed second argument of 200.
        topic.getShapeTextStyle().setListLevelAndScale(numberMode, 200);
    }

    /**
     * Stores svg:x and svg:y for later: floating topics in topicPositions and callouts in
     * calloutPositions, both keyed by the new shape id. Positions of other topics are not stored.
     */
    public final void parsePosition(XmlPullParser parser, Topic topic, Topic callout, String structureClassId, boolean floating) {
        float x = Float.valueOf(parser.getAttributeValue("", "svg:x"));
        float y = Float.valueOf(parser.getAttributeValue("", "svg:y"));
        PointF point = new PointF(x, y);
        if (floating) {
            topicPositions.append(topic.getId(), point);
            if (TextUtil.isBlank(structureClassId)) {
                // With no structure class a floating topic's side follows the sign of x: 0 or more
                // lays it out to the right, negative to the left.
                LayoutMode xLyt = x >= 0 ? LayoutMode.OLyt_RightMap : LayoutMode.OLyt_LeftMap;
                topic.setLayouts(xLyt, LayoutMode.OLyt_Auto);
            }
        } else if (callout != null) {
            calloutPositions.append(topic.getId(), point);
        }
    }

    /**
     * Reads svg:x and svg:y of the current element as a point.
     */
    public final PointF parsePoint(XmlPullParser parser) {
        float x = Float.valueOf(parser.getAttributeValue("", "svg:x"));
        float y = Float.valueOf(parser.getAttributeValue("", "svg:y"));
        return new PointF(x, y);
    }

    /**
     * Builds a relationship connector between two topics already on this sheet, from their source
     * ids. Endpoints are mapped through topicSheetIds, so a relationship naming a topic not yet
     * parsed returns before linking. Styling comes before the title because applyTitleStyle reads
     * the same merged style, and control points are set last.
     */
    public final void parseRelationship(XmlPullParser parser) {
        String end1 = parser.getAttributeValue("", "end1");
        String end2 = parser.getAttributeValue("", "end2");
        if (TextUtil.isBlank(end1) || TextUtil.isBlank(end2)) {
            return;
        }
        int end1Id = TextUtil.parseIntSafe(topicSheetIds.get(end1));
        int end2Id = TextUtil.parseIntSafe(topicSheetIds.get(end2));
        MindShape topic1 = currentSheet.getShapeThemeById(end1Id),
            topic2 = currentSheet.getShapeThemeById(end2Id);
        ConnectorShape connector = currentSheet.createConnector(topic1, true);
        if (connector == null || topic1 == null || topic2 == null) {
            return;
        }
        // Both topics record the connector id, one as outgoing and one as incoming.
        connector.setConnectIds(topic1.getId(), topic2.getId());
        topic1.addRelatTo(connector.getId());
        topic2.addRelatFrom(connector.getId());
        connector.setEndPt(new PointF(topic2.getPosition().getXValue(), topic2.getPosition().getYValue()));
        // The label center is the midpoint of the two ends, e.g. begin (0,0) and end (100,40) give
        // (50,20).
        float cX = (connector.getBeginPt().x + connector.getEndPt().x) * 0.5f,
            cY = (connector.getBeginPt().y + connector.getEndPt().y) * 0.5f;
        connector.setCenter(new PointF(cX, cY));
        // Segment 1 of the first geometry is the curve whose control points are set below.
        CurveSegment segment = connector.getGeometries().get(0).segmentAt(1).asCurve();
        String styleId = parser.getAttributeValue("", "style-id");
        applyRelationshipStyle(styleId, connector);
        connector.setTextStyle(0);
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("relationship") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "title": {
                            String value = readTitle(parser);
                            applyTitleStyle(styleId, connector, value);
                            break;
                        }
                        case "control-points": {
                            SparseArray<PointF> points = parseControlPoints(parser, topic1, topic2);
                            PointF p1 = points.get(0);
                            PointF p2 = points.get(1);
                            // An all-zero control point gets a default vector of 15% of the center
                            // distance along the line from topic1 to topic2, or length 10 when
                            // asMindShape of either end is non-null. Example: topic2 100 units
                            // right of topic1 gives angle 0 and radius 15, so p1 = (15, 0).
                            if (Math.abs(p1.x) < 0.0001 && Math.abs(p1.y) < 0.0001) {
                                float dx = topic2.getPosition().getXValue() - topic1.getPosition().getXValue();
                                float dy = topic2.getPosition().getYValue() - topic1.getPosition().getYValue();
                                double distance = Math.sqrt(dx * dx + dy * dy);
                                double angle = Math.atan2(dy, dx);
                                double radius = distance * 0.15;
                                if (topic1.asMindShape() != null || topic2.asMindShape() != null) {
                                    radius = 10;
                                }
                                p1.x = (float) (radius * Math.cos(angle));
                                p1.y = (float) (radius * Math.sin(angle));
                            }
                            if (Math.abs(p2.x) < 0.0001 && Math.abs(p2.y) < 0.0001) {
                                float dx = topic2.getPosition().getXValue() - topic1.getPosition().getXValue();
                                float dy = topic2.getPosition().getYValue() - topic1.getPosition().getYValue();
                                double distance = Math.sqrt(dx * dx + dy * dy);
                                double angle = Math.atan2(dy, dx);
                                double radius = distance * 0.15;
                                if (topic1.asMindShape() != null || topic2.asMindShape() != null) {
                                    radius = 10;
                                }
                                // The second point faces back the other way: atan2 returns at most
                                // π, so every angle except exactly π gets π added. In the example
                                // above p2 = (-15, about 0).
                                if (angle < Math.PI) {
                                    angle += Math.PI;
                                } else {
                                    angle -= Math.PI;
                                }
                                p2.x = (float) (radius * Math.cos(angle));
                                p2.y = (float) (radius * Math.sin(angle));
                            }
                            // Each end is attached right after its control point is set; then both
                            // points are shifted by their end's offset from the connector
                            // position, making them relative to the connector origin. Example:
                            // begin point (30,20) with position (10,10) shifts p1 by (20,10).
                            segment.setFirstControlPoint(p1);
                            connector.attachEndpoint(0, topic1);
                            segment.setSecondControlPoint(p2);
                            connector.attachEndpoint(1, topic2);
                            PointF offset = new PointF(0, 0);
                            offset.x = connector.getBeginPt().x - connector.getPosition().getXValue();
                            offset.y = connector.getBeginPt().y - connector.getPosition().getYValue();
                            p1.offset(offset.x, offset.y);
                            segment.setFirstControlPoint(p1);
                            offset.x = connector.getEndPt().x - connector.getPosition().getXValue();
                            offset.y = connector.getEndPt().y - connector.getPosition().getYValue();
                            p2.offset(offset.x, offset.y);
                            segment.setSecondControlPoint(p2);
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // The label is rebuilt once title and geometry are final.
        connector.rebuildLabel();
    }

    public final void parseRelationships(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("relationships") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "relationship":
                            parseRelationship(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a relationship's line style: pattern, straight or zigzag routing, width (default 3,
     * "2pt" gives 2), color (default "#B62C25", "inherited" gives "#333333") and arrows (begin
     * default none, end default normal). The style is the relationship family base with the
     * element's style-id laid over it.
     */
    public final void applyRelationshipStyle(String styleId, ConnectorShape connector) {
        AttributeMap attrMap = findStyleFor(styleId, connector);
        if (attrMap == null || attrMap.getAttributes() == null) {
            return;
        }
        Map<String, String> styles = attrMap.getAttributes();
        ShapeStyle linestyle = connector.getStyleSet();
        int linePattern = parseLinePattern(styles.get("line-pattern"));
        linestyle.getLine().getPattern().setPatternId(linePattern);
        String shape = styles.get("shape-class");
        if (!TextUtil.isBlank(shape)) {
            shape = shape.replace("org.xmind.relationshipShape.", "");
            // Other shape names keep the connector's current routing.
            if (shape.equals("straight")) {
                connector.getShapeTextStyle().applyRotation(102, false);
                connector.getShapeTextStyle().setFlags(2);
            } else if (shape.equals("zigzag")) {
                connector.getShapeTextStyle().applyRotation(103, false);
                connector.getShapeTextStyle().setFlags(2);
            }
        }
        String lineWidth = styles.get("line-width");
        int lineworkd = 3;
        if (!TextUtil.isBlank(lineWidth)) {
            lineworkd = TextUtil.parseIntSafe(lineWidth.replace("pt", "").replace("px", ""));
        }
        linestyle.getLine().setWeight(lineworkd);
        String lineColor = styles.get("line-color");
        if (TextUtil.isBlank(lineColor)) {
            lineColor = "#B62C25";
        }
        if ("inherited".equals(lineColor)) {
            lineColor = "#333333";
        }
        int color = ColorUtils.parseColorString(lineColor);
        EDColor fillColor = new EDColor(color);
        linestyle.getLine().getFill().setSolidColor(fillColor);
        String beginArray = styles.get("arrow-begin-class");
        int arrowBlock = 0;
        if (!TextUtil.isBlank(beginArray)) {
            beginArray = beginArray.replace("org.xmind.arrowShape.", "");
            arrowBlock = arrowShapeOf(beginArray);
        }
        linestyle.getLine().getBeginArrow().setKind(arrowBlock);
        String endArray = styles.get("arrow-end-class");
        int arrowEnd = 3;
        if (!TextUtil.isBlank(endArray)) {
            endArray = endArray.replace("org.xmind.arrowShape.", "");
            arrowEnd = arrowShapeOf(endArray);
        }
        linestyle.getLine().getEndArrow().setKind(arrowEnd);
        // All line settings are collected in the style set and applied in a single call.
        connector.applyStyleProperty(linestyle, 100);
    }

    /**
     * Creates the relationship's label from its title with the merged relationship style. Only
     * uppercase and lowercase transforms apply here; font defaults match parseHtmlSpan: the fixed
     * default family, 11 and "#7E8690".
     */
    public final void applyTitleStyle(String styleId, ConnectorShape connector, String title) {
        AttributeMap attrMap = findStyleFor(styleId, connector);
        if (attrMap == null || attrMap.getAttributes() == null) {
            return;
        }
        Map<String, String> styles = attrMap.getAttributes();
        String textTrans = styles.get("fo:text-transform");
        if (!TextUtil.isBlank(textTrans) && !TextUtil.isBlank(title)) {
            if (textTrans.equals("uppercase")) {
                title = title.toUpperCase();
            } else if (textTrans.equals("lowercase")) {
                title = title.toLowerCase();
            }
        }
        connector.setTextStyle(0);
        TextRenderer textRenderer = connector.createTextHolder(title);
        // A null renderer means no label could be made, and no text style is applied.
        if (textRenderer == null) {
            return;
        }
        TextFormat textStyle = textRenderer.getTextStyle();
        textStyle.getParagraphFormat();
        CharStyle charStyle = textStyle.getCharFormat();
        connector.setTextChanged(true);

        String font = styles.get("fo:font-family");
        charStyle.setFamily(TextUtil.isBlank(font) ? "Open Sans" : font);

        String size = styles.get("fo:font-size");
        if (!TextUtil.isBlank(size)) {
            size = size.replace("pt", "").replace("px", "");
            try {
                charStyle.setSize(TextUtil.parseIntSafe(size));
            } catch (NumberFormatException e) {
                charStyle.setSize(11);
            }
        } else {
            charStyle.setSize(11);
        }
        String fontColor = styles.get("fo:color");
        if (TextUtil.isBlank(fontColor)) {
            fontColor = "#7E8690";
        }
        if ("inherited".equals(fontColor)) {
            fontColor = "#303030";
        }
        textStyle.setColor(new EDColor(ColorUtils.parseColorString(fontColor)));
        charStyle.setColor(fontColor);

        String fontweight = styles.get("fo:font-weight");
        if (!TextUtil.isBlank(fontweight)) {
            if (fontweight.equals("bold")) {
                charStyle.setBold(true);
            } else if (fontweight.equals("normal")) {
                charStyle.setBold(false);
            }
        }
        String fontstyle = styles.get("fo:font-style");
        if (!TextUtil.isBlank(fontstyle) && fontstyle.equals("italic")) {
            charStyle.setItalic(true);
        }
        String decoration = styles.get("fo:text-decoration");
        if (!TextUtil.isBlank(decoration)) {
            // Decoration is matched as a whole value here, unlike parseHtmlSpan which looks for
            // substrings.
            if (decoration.equals("underline")) {
                charStyle.setUnderline(true);
            } else if (decoration.equals("line-through")) {
                charStyle.setStrikeOut(true);
            }
        }
        // The style is applied with a broad change mask, then text layout and the label position
        // are recomputed.
        textRenderer.updateStyle(workbook, textStyle, 0xfff0);
        textRenderer.setAlignmentFlags(1);
        textRenderer.updateLayout();
        connector.updateLabelPosition();
    }

    /**
     * Returns the integer text of a right-number element; the last text event wins and 0 means
     * none.
     */
    public final int parseRightNumber(XmlPullParser parser) {
        int progress = 0;
        try {
            int eventType = parser.next();
            int parsed = 0;
            while (parser.getName() == null || !parser.getName().equals("right-number") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    parsed = TextUtil.parseIntSafe(parser.getText());
                }
                eventType = parser.next();
            }
            progress = parsed;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Entry point: styles.xml must load before content.xml because every topic resolves its style
     * while it is parsed. The && means a failed style load skips the content and returns false.
     */
    @Override
    public boolean importFile(String basePath) {
        this.basePath = basePath;
        // The current page becomes the workbook; its cloud file gives the media directory.
        mapFile = (workbook = PageManager.getCurrentPage()).getCloudFile();
        String contentPath = this.basePath + "/content.xml";
        return loadStylesFile(this.basePath + "/styles.xml") && importSheet(contentPath);
    }

    /**
     * Creates one topic of the kind its context calls for, styles it, then reads its title,
     * children, markers, notes, images, ranges and position. Once the element is consumed it
     * assigns children to boundaries and summaries, orders and sides the children by structure,
     * and inserts the topic into the sheet. Returns null when the sheet cannot supply a node.
     */
    public final Topic parseTopic(XmlPullParser parser, Topic parent, int lineWidth, boolean useParentLineStyle, Topic caller, boolean isDetached, int startIdx, boolean summary) {
        Topic addedTopic;
        // Default 150 by 100 rect whose size and center seed the new topic.
        RectF rect = new RectF(0, 0, 150, 100);
        // Node type: a caller makes a callout attached to it, summary makes a summary topic,
        // detached a floating topic, no parent the main idea, a main-idea parent a main topic, and
        // any other parent a sub topic.
        if (caller != null) {
            addedTopic = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_Callout, true).asCallout();
            CalloutShape callout = addedTopic.asCallout();
            callout.setCalloutId(caller.getId());
            caller.insertSubShape(callout, -1, true);
        } else if (summary) {
            addedTopic = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_SummaryTopic, true).asTopic();
        } else {
            ElementId type;
            if (isDetached) {
                type = ElementId.ID4_Floating;
            } else {
                if (parent == null) {
                    type = ElementId.ID4_MainIdea;
                    int[] size = ScreenScale.gridSize(workbook.getContext());
                    // The main idea's rect starts at half the grid size, the same offset
                    // applyPositions adds to stored floating positions.
                    rect = new RectF((int) (size[0] * 0.5), (int) (size[1] * 0.5), 150, 100);
                } else {
                    type = parent.getShapeType() == ElementId.ID4_MainIdea ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic;
                }
            }
            addedTopic = currentSheet.findNodeOfTypeAndZ(type, true).asTopic();
        }
        if (addedTopic == null) {
            return null;
        }
        addedTopic.resetState();
        if (parent != null) {
            parent.collectChildren(new Vector<>(), false, false);
            // startIdx -1, which parseAttachedTopics passes, appends at the end.
            parent.insertSubShape(addedTopic, startIdx, true);
        }
        String id = parser.getAttributeValue("", "id");
        if (!TextUtil.isBlank(id)) {
            // Ids are recorded only when the sheet assigned a nonzero page id; summary topics are
            // also queued for placement in parseDocument.
            if (addedTopic.getId() != 0) {
                topicSheetIds.put(id, String.valueOf(addedTopic.getId()));
                if (summary) {
                    summaryTopicIds.add(id);
                }
            }
        }
        addedTopic.setWidth(rect.width());
        addedTopic.setHeight(rect.height());
        addedTopic.setCenter(new PointF(rect.centerX(), rect.centerY()));
        // Structure is read before styling because applyTopicStyles uses it to pick shapes and
        // connector kinds.
        String structureClass = parseStructureClass(parser, addedTopic);
        String styleId = parser.getAttributeValue("", "style-id");
        String hyperlink = parser.getAttributeValue("", "xlink:href");
        // The returned width is what the children's connectors use; -1 tells them to copy the
        // weight of this topic's own connector.
        lineWidth = applyTopicStyles(styleId, addedTopic, lineWidth, structureClass, useParentLineStyle, isDetached, null, summary);
        // Key is a boundary or summary shape id, value the inclusive range of child indexes it
        // covers; a master boundary is stored as (-1,-1).
        SparseArray<Point> boundaryMap = new SparseArray<>();
        int markerSize = 0, labelCount = 0;
        String title = null;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("topic") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "title":
                            title = readTitle(parser);
                            break;
                        case "extensions":
                            labelCount = parseExtensions(parser, addedTopic);
                            break;
                        case "marker-refs":
                            markerSize = parseMarkerRefs(parser, addedTopic);
                            break;
                        case "notes":
                            parseNotes(parser, addedTopic);
                            break;
                        case "labels":
                            parseLabels(parser, addedTopic);
                            break;
                        case "children":
                            parseChildren(parser, addedTopic, boundaryMap, rootTopicIds, lineWidth, structureClass, useParentLineStyle);
                            break;
                        case "xhtml:img":
                            parseImage(parser, addedTopic);
                            break;
                        case "summaries":
                            parseSummaries(parser, boundaryMap, true);
                            break;
                        case "numbering":
                            parseNumbering(parser, addedTopic);
                            break;
                        case "position":
                            parsePosition(parser, addedTopic, caller, structureClass, isDetached);
                            break;
                        case "boundaries":
                            parseBoundaries(parser, boundaryMap, false);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // Title, priority and hyperlink are applied here because their values are only known once
        // the whole element has been read.
        addedTopic.ensureTextHolder().setText(TextUtils.isEmpty(title) ? "" : title);
        addedTopic.getTaskNotes().setPriority(markerSize);
        if (!TextUtil.isBlank(hyperlink)) {
            parseHyperlink(parser, id, addedTopic, hyperlink, title);
        }
        // A floating topic whose only range is a master boundary (-1,-1) is linked into that
        // boundary, whose id also becomes its sort order.
        if (boundaryMap.size() == 1 && addedTopic.getShapeType() == ElementId.ID4_Floating) {
            Point pt = boundaryMap.valueAt(0);
            if (pt.x < 0 && pt.y < 0) {
                List<Integer> v2 = new ArrayList<>();
                int idx = boundaryMap.keyAt(0);
                v2.add(idx);
                linkChildren(addedTopic, v2, idx, null);
            }
        }
        List<Integer> v1 = addedTopic.getChildIdList();
        if (boundaryMap.size() > 0) {
            // each child belongs to the narrowest range that contains it
            for (int i = 0; i < v1.size(); i++) {
                // Example: ranges A = (0,3) and B = (1,2); child 2 lies in both, B's span 1 beats
                // A's span 3, so the child's sort order becomes B's id. A child in no range keeps
                // idx 0 and is left unchanged.
                int idx = 0;
                int distance = Integer.MAX_VALUE;
                for (int j = 0; j < boundaryMap.size(); j++) {
                    Point range = boundaryMap.valueAt(j);
                    if (range.y >= i && range.x <= i) {
                        int diff = range.y - range.x;
                        if (distance > diff) {
                            idx = boundaryMap.keyAt(j);
                            distance = diff;
                        }
                    }
                }
                if (idx != 0) {
                    Topic xT = currentSheet.getTopicById(v1.get(i));
                    if (xT != null) {
                        xT.setSortOrder(idx);
                    }
                }
            }
            for (int i = 0; i < boundaryMap.size(); i++) {
                Point pt = boundaryMap.valueAt(i);
                BoundaryShape boundary = currentSheet.getBoundaryById(boundaryMap.keyAt(i));
                if (boundary != null) {
                    // Each child in the inclusive range joins the boundary with its whole subtree;
                    // an index past the last child ends the walk.
                    for (int j = pt.x; j <= pt.y; j++) {
                        if (j >= v1.size()) {
                            break;
                        }
                        Topic t = currentSheet.getTopicById(v1.get(j));
                        if (t != null) {
                            linkSubtree(t, boundary);
                        }
                    }
                }
            }
        }
        if (!TextUtil.isBlank(structureClass)) {
            if (structureClass.equals("map.anticlockwise")) {
                // Anticlockwise maps reverse the child order in place before sides are assigned.
                List<Integer> childrenId = new ArrayList<>(addedTopic.getChildIdList());
                addedTopic.getChildIdList().clear();
                for (int i = childrenId.size() - 1; i >= 0; i--) {
                    addedTopic.getChildIdList().add(childrenId.get(i));
                }
            }
        }
        // Without a right-number the first side gets half the children rounded up: 5 children give
        // 3.
        if (labelCount < 1) {
            labelCount = v1.size() / 2;
            if (v1.size() % 2 != 0) {
                labelCount++;
            }
        }
        if (!TextUtil.isBlank(structureClass)) {
            // Side rules: logic.left puts every child at 0 and logic.right at 1; clockwise puts
            // the first half rounded up at 0; anticlockwise the first labelCount at 0; vertical
            // timelines alternate 0, 1, 0...; any other structure puts the first labelCount at 1
            // and the rest at 0. Example: 5 children in a clockwise map give 0, 0, 0, 1, 1.
            for (int i = 0; i < v1.size(); i++) {
                Topic child = currentSheet.getTopicById(v1.get(i));
                switch (structureClass) {
                    case "logic.left":
                        child.setPriority(0);
                        break;
                    case "logic.right":
                        child.setPriority(1);
                        break;
                    case "map.clockwise":
                        int previous_i = (v1.size() % 2 == 1) ? (v1.size() / 2 + 1) : (v1.size() / 2);
                        child.setPriority(i < previous_i ? 0 : 1);
                        break;
                    case "map.anticlockwise":
                        child.setPriority(i < labelCount ? 0 : 1);
                        break;
                    case "timeline.vertical":
                        child.setPriority(i % 2 == 0 ? 0 : 1);
                        break;
                    default:
                        child.setPriority(i < labelCount ? 1 : 0);
                        break;
                }
            }
        }
        // After insertion the layout is refreshed, bounds are updated, and the layout is refreshed
        // again with those bounds.
        currentSheet.insertNode(addedTopic);
        addedTopic.refreshLayout();
        addedTopic.updateBounds(false);
        addedTopic.refreshLayout();
        return addedTopic;
    }

    /**
     * Arrow kind codes for a relationship end; "normal" and any unknown name give 3.
     */
    public final int arrowShapeOf(String value) {
        switch (value) {
            case "none":
                return 0;
            case "normal":
                return 3;
            case "triangle":
                return 4;
            case "spearhead":
                return 5;
            case "square":
                return 21;
            case "diamond":
                return 30;
            case "dot":
                return 19;
            default:
                return 3;
        }
    }

    /**
     * Applies a topic's outline shape, border color, fill and border width from its merged style.
     * The treeLike argument is only a default: a structure class decides it again below.
     */
    public final void applyTopicStyle(Map<String, String> styles, Topic topic, boolean detached, String structureClassId, boolean treeLike) {
        int lineWidth = 0;
        int shape;
        Topic root = topic.getVisibleOwner(false);
        // A topic whose visible owner is another topic with the special flag set gets shape 6,
        // ahead of any style.
        if (root != null && root != topic && root.isSpecialFlag()) {
            shape = 6;
        } else if (!TextUtil.isBlank(structureClassId)
            && (structureClassId.equals("fishbone.rightHeaded") || structureClassId.equals("fishbone.leftHeaded"))) {
            shape = 402;
        } else {
            boolean floatingLayout = false;
            if (!TextUtil.isBlank(structureClassId)) {
                // A floating topic under a floating structure is never tree-like and may take the
                // floating default shape.
                if (structureClassId.contains(".floating") && topic.getShapeType() == ElementId.ID4_Floating) {
                    treeLike = false;
                    floatingLayout = true;
                } else {
                    treeLike = structureClassId.contains("tree") || structureClassId.contains("org-chart") || structureClassId.contains("logic");
                }
            }
            String shapeStrCopy = styles.get("shape-class");
            if (!TextUtil.isBlank(shapeStrCopy)) {
                shapeStrCopy = shapeStrCopy.replace("org.xmind.topicShape.", "");
                shape = parseTopicShape(shapeStrCopy);
            } else {
                // Default shapes without shape-class: sub topics 5, detached topics under a
                // floating structure 3, tree-like structures 2, anything else 1.
                if (topic.getShapeType() == ElementId.ID4_SubTopic) {
                    shape = 5;
                } else if (detached && floatingLayout) {
                    shape = 3;
                } else if (treeLike) {
                    shape = 2;
                } else {
                    shape = 1;
                }
            }
        }
        topic.getShapeTextStyle().applyRotation(1000, false);
        topic.isAcceptingHit(shape);

        // Border color order: border-line-color (where "none" falls back to the topic's connector
        // color), then line-color, then the connector color; 0 when none applies. The connector
        // exists by now because applyTopicStyles runs applyConnectorTheme first.
        int borderColor = 0;
        if (!TextUtil.isBlank(styles.get("border-line-color"))) {
            String shapeStr = styles.get("border-line-color");
            if ("inherited".equals(shapeStr)) {
                shapeStr = "#333333";
            }
            if (!TextUtil.isBlank(shapeStr) && !shapeStr.equals("none")) {
                borderColor = ColorUtils.parseColorString(shapeStr);
            } else {
                int lineStyle2Id = topic.getLineIndex();
                if (lineStyle2Id != 0) {
                    Shape lineStyle2 = currentSheet.getShapeById(lineStyle2Id);
                    if (lineStyle2 != null) {
                        ShapeNode textnode = lineStyle2.asShapeNode();
                        if (textnode != null) {
                            borderColor = textnode.getLineStyle().getFill().getFirstColor().getArgb();
                        }
                    }
                }
            }
        } else if (!TextUtil.isBlank(styles.get("line-color"))) {
            String shapeStr = styles.get("line-color");
            if ("inherited".equals(shapeStr)) {
                shapeStr = "#333333";
            }
            borderColor = ColorUtils.parseColorString(shapeStr);
        } else {
            int lineStyle2Id = topic.getLineIndex();
            if (lineStyle2Id != 0) {
                Shape lineStyle2 = currentSheet.getShapeById(lineStyle2Id);
                if (lineStyle2 != null) {
                    ShapeNode textnode = lineStyle2.asShapeNode();
                    if (textnode != null) {
                        borderColor = textnode.getLineStyle().getFill().getFirstColor().getArgb();
                    }
                }
            }
        }
        LineFormat lineFormat = topic.getLineStyle();
        lineFormat.getFill().setSolidColor(new EDColor(borderColor));
        topic.applyLineProperty(lineFormat, 0x83);

        FillStyle backgroundColor = new FillStyle();
        String shapeStr = styles.get("svg:fill");
        int fillColor;
        // Without svg:fill: a main topic with a zero border width gets "#E8E8E8", a sub topic's
        // fill is cleared, and a detached topic gets "#F38590", which overrides the main topic
        // case.
        if (TextUtil.isBlank(shapeStr)) {
            if (topic.getShapeType() == ElementId.ID4_MainTopic && !TextUtil.isBlank(styles.get("border-line-width"))) {
                String borderLineStrCopy = styles.get("border-line-width");
                if (!TextUtil.isBlank(borderLineStrCopy)) {
                    borderLineStrCopy = borderLineStrCopy.replace("pt", "");
                    borderLineStrCopy = borderLineStrCopy.replace("px", "");
                    if (borderLineStrCopy.equals("0")) {
                        shapeStr = "#E8E8E8";
                    }
                }
            }
            if (topic.getShapeType() == ElementId.ID4_SubTopic) {
                topic.applyFill(backgroundColor, 0);
            }
            if (detached) {
                shapeStr = "#F38590";
            }
        } else if (shapeStr.contains("none")) {
            topic.applyFill(backgroundColor, 0);
        }
        if (!TextUtil.isBlank(shapeStr)) {
            if (!shapeStr.contains("none")) {
                if ("inherited".equals(shapeStr)) {
                    shapeStr = "#ffffff";
                }
                fillColor = ColorUtils.parseColorString(shapeStr);
                backgroundColor.setSolidColor(new EDColor(fillColor));
                topic.applyFill(backgroundColor, 0x1f5);
            }
        }
        // Border width with units removed, "2pt" gives 2; a missing width is 1 for sub topics and
        // 0 for others, and 0 also clears the border color so no border shows.
        shapeStr = styles.get("border-line-width");
        if (!TextUtil.isBlank(shapeStr)) {
            shapeStr = shapeStr.replace("pt", "");
            shapeStr = shapeStr.replace("px", "");
            lineWidth = TextUtil.parseIntSafe(shapeStr);
        } else {
            if (topic.getShapeType() == ElementId.ID4_SubTopic) {
                lineWidth = 1;
            }
        }
        if (lineWidth == 0) {
            lineFormat.getFill().clear();
        }
        lineFormat.setWeight(lineWidth);
        topic.applyLineProperty(lineFormat, 0x65);
        topic.applyLineProperty(lineFormat, 0x78);
        // Marks all quick-style parts as set once line and fill settings are applied.
        topic.getStyleSet().setQuickMask(0xfff);
    }

    /**
     * Adds a topic and its whole subtree to a boundary, children before their parent. A topic with
     * sort order 0 takes its parent topic's nonzero sort order, otherwise the boundary id; because
     * children run first, they see their parent's order as it was before this call.
     */
    public final void linkSubtree(Topic topic, BoundaryShape boundary) {
        List<Integer> children = topic.getChildIdList();
        for (int i = 0; i < children.size(); i++) {
            linkSubtree(currentSheet.getTopicById(children.get(i)), boundary);
        }
        boundary.addSubShape(topic);
        if (topic.getSortOrder() == 0) {
            if (topic.getParentTopic() != null && topic.getParentTopic().getSortOrder() != 0) {
                topic.setSortOrder(topic.getParentTopic().getSortOrder());
            } else {
                topic.setSortOrder(boundary.getIdValue());
            }
        }
    }

    /**
     * Builds one page from a sheet element: creates and appends the page, applies the base color
     * theme and the sheet's map style, reads topics, title and relationships, then places summary
     * topics, comments and boundary callouts, lays out, snapshots topicSheetIds for link
     * resolution and clears all per-sheet state.
     */
    public final void parseDocument(XmlPullParser parser) {
        currentSheet = PageManager.createPage(workbook, null);
        workbook.getPages().add(currentSheet);
        // Theme 73 of the theme store, when present, is the base color theme for every imported
        // page.
        Theme theme = workbook.getThemeStore().getThemeById(73);
        if (theme != null) {
            currentSheet.getColorTheme().copyFrom(theme);
        }
        String themeId = parser.getAttributeValue("", "theme");
        String styleId = parser.getAttributeValue("", "style-id");
        // The sheet's theme attribute picks its family map; an unknown or missing theme takes the
        // first map in the HashMap's iteration order, and with no themes at all the current map
        // stays.
        if (themeMaps.containsKey(themeId)) {
            defaultStyleIds = themeMaps.get(themeId);
        } else {
            Collection<Map<String, String>> values = themeMaps.values();
            ArrayList<Map<String, String>> arrayList = new ArrayList<>(values);
            if (arrayList.size() > 0) {
                defaultStyleIds = arrayList.get(0);
            }
        }
        applyThemeMap(styleId);
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("sheet") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "topic":
                            parseTopic(parser, null, -1, false, null, false, 0, false);
                            break;
                        case "title":
                            parseSheetTitle(parser);
                            break;
                        case "relationships":
                            // Positions and layout are settled before relationships are read,
                            // because their endpoints and default control points come from topic
                            // positions.
                            flushPositions();
                            currentSheet.applyLayoutAny(false);
                            currentSheet.relayoutAll();
                            MapLayoutHelper.relayoutMap(currentSheet);
                            parseRelationships(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }
            // Summary topics were parsed without a parent; each is now put at index 0 of the
            // summary shape whose topic-id named it and given the sheet as parent. Ids that do not
            // resolve are skipped.
            for (int i = 0; i < summaryTopicIds.size(); i++) {
                String boundaryId = topicIdToSheet.get(summaryTopicIds.get(i));
                try {
                    Topic topic = currentSheet.getTopicById(TextUtil.parseIntSafe(topicSheetIds.get(summaryTopicIds.get(i))));
                    if (!TextUtil.isBlank(boundaryId) && topic != null) {
                        BoundaryShape boundary = currentSheet.getBoundaryById(TextUtil.parseIntSafe(boundaryId));
                        if (boundary != null) {
                            topic.setSuperId(TextUtil.parseIntSafe(boundaryId));
                            boundary.insertSubShape(topic, 0, true);
                            topic.setParent(currentSheet);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // comments.xml is read once per sheet; only comments whose object-id is in this
            // sheet's topicSheetIds attach.
            loadComments();
            for (int i = 0; i < calloutTopics.size(); i++) {
                BoundaryShape boundary = currentSheet.getBoundaryById(calloutTopics.keyAt(i));
                // Only callouts of boundaries with no sub shapes are placed: at the middle of the
                // boundary's right edge, routed to it, and anchored to the topic returned by
                // findChild.
                if (boundary != null && boundary.getSubShapeIdList().size() == 0) {
                    CalloutShape callout = calloutTopics.valueAt(i);
                    boundary.insertSubShape(callout, -1, false);
                    callout.setSuperId(calloutTopics.keyAt(i));
                    callout.setCalloutId(calloutTopics.keyAt(i));
                    Topic caller = boundary.findChild(false);
                    callout.setAnchorTopic(caller, true);
                    float x = boundary.getBounds().right;
                    float y = boundary.getBounds().centerY();
                    callout.moveCenterTo(new PointF(x, y));
                    callout.updateRoute(boundary, true);

                    Vector<BoundaryShape> v = new Vector<>();
                    caller.collectConnectors(v);
                    int idx = v.indexOf(boundary);
                    // When the boundary is neither the first nor the last of the caller's
                    // connectors, the callout also joins the next one and takes its id as sort
                    // order.
                    if (idx > 0 && idx < v.size() - 1) {
                        BoundaryShape lastBoundary = v.elementAt(idx + 1);
                        lastBoundary.addSubShape(callout);
                        callout.setSortOrder(lastBoundary.getIdValue());
                    }
                    callout.refreshLayout();
                    currentSheet.insertNode(callout);
                }
            }
            // Second layout pass so the callouts and summary topics placed above are included.
            flushPositions();
            currentSheet.applyLayoutAny(false);
            currentSheet.relayoutAll();
            MapLayoutHelper.relayoutMap(currentSheet);
            // A main idea with a flexible layout switches the whole sheet to the fishbone-left
            // layout.
            if (currentSheet.findMainIdea() != null && currentSheet.findMainIdea().hasFlexibleLayout()) {
                currentSheet.setLayoutMode(LayoutMode.OLyt_FishLeft);
            }
            currentSheet.updateLayout();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // The copy is taken before the clear below, so links can still be resolved after this
        // sheet's state is gone.
        Map<String, String> cloneMap = new HashMap<>(topicSheetIds);
        sheetStyleMaps.put(currentSheet, cloneMap);

        rootTopicIds.clear();
        topicIdToSheet.clear();
        summaryTopicIds.clear();
        topicSheetIds.clear();
        topicPositions.clear();
        calloutPositions.clear();
        calloutTopics.clear();
        // Per-sheet colors are reset to empty so the next sheet's applyThemeMap starts fresh.
        lineColor = "";
        colorCursor = null;
        colorHead = null;
        backgroundColor = "";
        lineTapered = "";
    }

    /**
     * Adds a topic to boundaries and sets its sort order: first from its super topic's boundaries
     * when that topic has a sort order, otherwise from source's; then to each listed boundary id;
     * finally a nonzero sortOrder argument replaces the inherited one.
     */
    public final void linkChildren(Topic topic, List<Integer> boundaryIds, int sortOrder, Topic source) {
        int superId = topic.getSuperId();
        if (superId > 0) {
            Topic superTopic = currentSheet.getTopicById(superId);
            if (superTopic != null && superTopic.getSortOrder() > 0) {
                Vector<BoundaryShape> boundaries = new Vector<>();
                superTopic.collectConnectors(boundaries);
                for (int i = 0; i < boundaries.size(); i++) {
                    boundaries.get(i).addSubShape(topic);
                }
                topic.setSortOrder(superTopic.getSortOrder());
            }
        } else if (source != null && source.getSortOrder() > 0) {
            Vector<BoundaryShape> boundaries = new Vector<>();
            source.collectConnectors(boundaries);
            for (int i = 0; i < boundaries.size(); i++) {
                boundaries.get(i).addSubShape(topic);
            }
            topic.setSortOrder(source.getSortOrder());
        }
        for (int i = 0; i < boundaryIds.size(); i++) {
            BoundaryShape boundary = currentSheet.getBoundaryById(boundaryIds.get(i));
            if (boundary != null) {
                boundary.addSubShape(topic);
            }
        }
        if (sortOrder != 0) {
            topic.setSortOrder(sortOrder);
        }
    }

    /**
     * Sets the page name from the title text; with several text events the last one remains.
     */
    public final void parseSheetTitle(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("title") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    String name = parser.getText();
                    currentSheet.setName(name);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and styles a boundary or summary shape and returns its page id, or 0 when no style
     * is found. Fill defaults to "#4583C2" at 20% alpha (51 of 255); boundaries get a solid fill,
     * summaries a cleared one.
     */
    public final int createSummaryOrBoundary(String styleId, boolean summary) {
        MindShape node = currentSheet.findNodeOfTypeAndZ(summary ? ElementId.ID4_Summary : ElementId.ID4_Boundary, true).asMindShape();
        AttributeMap attrMap = findStyleFor(styleId, node);
        if (attrMap == null || attrMap.getAttributes() == null) {
            return 0;
        }
        Map<String, String> styles = attrMap.getAttributes();
        EDColor color = new EDColor(ColorUtils.parseColorString("#4583C2"));
        float opposity = 0.2f;
        String fillColor = styles.get("svg:fill");
        if (!TextUtil.isBlank(fillColor) && !fillColor.contains("none")) {
            if ("inherited".equals(fillColor)) {
                fillColor = "#ffffff";
            }
            int fill = ColorUtils.parseColorString(fillColor);
            color = new EDColor(fill);
            String opposityStr = styles.get("svg:opacity");
            // Opacity is used as given for darker fills (first hexToYiq component under 180) and
            // inverted for lighter ones. Example: svg:opacity 0.3 gives alpha 76 for a dark fill
            // and 178 for a light one.
            if (!TextUtil.isBlank(opposityStr)) {
                double[] yuv = new double[3];
                ColorUtils.hexToYiq(fillColor, yuv);
                if (yuv[0] < 180) {
                    opposity = Float.valueOf(opposityStr);
                } else {
                    opposity = 1 - Float.valueOf(opposityStr);
                }
            }
        }
        color.setAlpha((int) (opposity * 255));
        FillStyle backgroundStyle = new FillStyle();
        if (summary) {
            backgroundStyle.clear();
        } else {
            backgroundStyle.setSolidColor(color);
        }
        node.applyFill(backgroundStyle, 0x1f5);

        // Border color defaults to "#4583C2"; "inherited" becomes "#333333".
        EDColor color2 = new EDColor(ColorUtils.parseColorString("#4583C2"));
        String shapeBorderStr = styles.get("line-color");
        if ("inherited".equals(shapeBorderStr)) {
            shapeBorderStr = "#333333";
        }
        if (!TextUtil.isBlank(shapeBorderStr)) {
            color2 = new EDColor(ColorUtils.parseColorString(shapeBorderStr));
        }
        LineFormat shapeBorder = new LineFormat(workbook.getContext());
        shapeBorder.getFill().setSolidColor(color2);
        node.applyLineProperty(shapeBorder, 0x78);
        int lineWorkd = 3;
        // Summaries: line-width or 2, at least 1. Boundaries: line-width when positive, otherwise
        // 3.
        if (summary) {
            String lineWidth2 = styles.get("line-width");
            if (!TextUtil.isBlank(lineWidth2)) {
                lineWorkd = TextUtil.parseIntSafe(lineWidth2.replace("pt", "").replace("px", ""));
            } else {
                lineWorkd = 2;
            }
            lineWorkd = Math.max(1, lineWorkd);
        } else {
            String lineWidth2 = styles.get("line-width");
            if (!TextUtil.isBlank(lineWidth2)) {
                lineWorkd = TextUtil.parseIntSafe(lineWidth2.replace("pt", "").replace("px", ""));
                if (lineWorkd <= 0) {
                    lineWorkd = 3;
                }
            }
        }
        shapeBorder.setWeight(lineWorkd);
        node.applyLineProperty(shapeBorder, 0x65);
        String linePatternStr = styles.get("line-pattern");
        // Only boundaries take the line pattern; summaries keep the default pattern of a new
        // LineFormat.
        if (!summary) {
            int linePattern = parseLinePattern(linePatternStr);
            shapeBorder.getPattern().setPatternId(linePattern);
        }
        node.applyLineProperty(shapeBorder, 0x66);
        String shapeStr = styles.get("shape-class");
        if (!TextUtil.isBlank(shapeStr)) {
            // Removes the package prefix and the family part so shapeTypeOf sees names such as
            // "roundedRect"; an unmatched name gives 0 and then the family default code.
            shapeStr = shapeStr.replace("org.xmind.", "");
            shapeStr = shapeStr.replace((summary ? "summaryShape." : "boundaryShape."), "");
        }
        int shape = shapeTypeOf(shapeStr);
        if (shape == 0) {
            shape = summary ? 0xfc : 0xc9;
        }
        node.getShapeTextStyle().applyRotation(1000, false);
        node.isAcceptingHit(shape);
        node.getShapeTextStyle().setFlags(2);
        currentSheet.insertNode(node);
        return node.getId();
    }

    /**
     * Same rules as parseEndDate, applied to a start-date element.
     */
    public final long parseStartDate(XmlPullParser parser) {
        long startDate = 0;
        try {
            int eventType = parser.next();
            long parsed = 0;
            while (parser.getName() == null || !parser.getName().equals("start-date") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        parsed = format.parse(parser.getText()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                eventType = parser.next();
            }
            startDate = parsed;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return startDate;
    }

    /**
     * Title-cases words: a letter at the start or after whitespace or ASCII punctuation is
     * uppercased, other letters lowercased. Example: "hELLO-wORLD foo" becomes "Hello-World Foo".
     * A digit at a word start uses up the capital, so "3rd" stays "3rd".
     */
    public final String capitalizeWords(String input) {
        StringBuilder capitalized = new StringBuilder(input);
        boolean makeCapital = true;
        for (int i = 0; i < capitalized.length(); i++) {
            char currentChar = capitalized.charAt(i);
            if (Character.isWhitespace(currentChar) || Character.toString(currentChar).matches("\\p{Punct}")) {
                makeCapital = true;
            } else {
                if (makeCapital) {
                    if (Character.isLetter(currentChar) && Character.isLowerCase(currentChar)) {
                        capitalized.setCharAt(i, Character.toUpperCase(currentChar));
                    }
                } else {
                    if (Character.isLetter(currentChar) && Character.isUpperCase(currentChar)) {
                        capitalized.setCharAt(i, Character.toLowerCase(currentChar));
                    }
                }
                makeCapital = false;
            }
        }
        return capitalized.toString();
    }

    /**
     * Reads one style element. Mode 0 (automatic styles) stores its properties in styleDefs, mode
     * 2 (styles block) in styleDefsById, and mode 1 (master styles) only records themes. A later
     * properties element in the same style replaces the map stored under the id by an earlier one.
     */
    public final void parseStyle(XmlPullParser parser, int implStatus) {
        try {
            String styleId = parser.getAttributeValue("", "id");
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("style") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "map-properties":
                        case "boundary-properties":
                        case "summary-properties":
                        case "topic-properties":
                        case "relationship-properties":
                            if (!TextUtil.isBlank(styleId)) {
                                if (implStatus == 0) {
                                    styleDefs.put(styleId, readStyleProperties(parser));
                                } else if (implStatus == 2) {
                                    styleDefsById.put(styleId, readStyleProperties(parser));
                                }
                            }
                            break;
                        case "paragraph-properties":
                        case "text-properties":
                            if (implStatus == 2) { styleDefsById.put(styleId, readStyleProperties(parser)); }
                            break;
                        case "theme-properties":
                            parseThemeProperties(parser);
                            // For master styles the collected family map is copied under this
                            // style's id and cleared, so each theme gets its own map; in other
                            // modes theme entries stay in defaultStyleIds.
                            if (implStatus == 1) {
                                themeMaps.put(styleId, new HashMap<>(defaultStyleIds));
                                defaultStyleIds.clear();
                            }
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the family base style for a topic's kind straight from styleDefs, without element
     * overrides and without copying; null when the kind has no family entry.
     */
    public final AttributeMap findStyleForTopic(Topic topic) {
        AttributeMap buildinStyle = null;
        String styleName;
        switch (topic.getShapeType()) {
            case ID4_MainIdea:
                styleName = defaultStyleIds.get("centralTopic");
                break;
            case ID4_SubTopic:
                styleName = defaultStyleIds.get("subTopic");
                break;
            case ID4_MainTopic:
                styleName = defaultStyleIds.get("mainTopic");
                break;
            case ID4_Callout:
                styleName = defaultStyleIds.get("calloutTopic");
                break;
            case ID4_Floating:
                styleName = defaultStyleIds.get("floatingTopic");
                break;
            case ID4_RelatConnector:
                styleName = defaultStyleIds.get("relationship");
                break;
            case ID4_Boundary:
                styleName = defaultStyleIds.get("boundary");
                break;
            case ID4_Summary:
                styleName = defaultStyleIds.get("summary");
                break;
            case ID4_SummaryTopic:
                styleName = defaultStyleIds.get("summaryTopic");
                break;
            default:
                styleName = null;
                break;
        }
        if (!TextUtil.isBlank(styleName)) {
            buildinStyle = styleDefs.get(styleName);
        }
        return buildinStyle;
    }

    /**
     * Wraps the properties of the element the parser is on in a new AttributeMap.
     */
    public final AttributeMap readStyleProperties(XmlPullParser parser) {
        AttributeMap attrMap = new AttributeMap();
        attrMap.readAttributes(parser);
        return attrMap;
    }

    /**
     * Line pattern codes: "dot" 10, "dash-dot" 11, "dash-dot-dot" 12, "solid" 1; blank and every
     * other value, "dash" included, give 23.
     */
    public final int parseLinePattern(String linePattern) {
        if (TextUtil.isBlank(linePattern)) {
            return 23;
        }
        switch (linePattern) {
            case "dot":
                return 10;
            case "dash-dot":
                return 11;
            case "dash-dot-dot":
                return 12;
            case "solid":
                return 1;
            default:
                return 23;
        }
    }

    /**
     * Records one family-to-style-id entry of a theme; the style id may be null.
     */
    public final void parseDefaultStyle(XmlPullParser parser) {
        try {
            String styleFamily = parser.getAttributeValue("", "style-family");
            String styleId = parser.getAttributeValue("", "style-id");
            if (!TextUtil.isBlank(styleFamily)) {
                defaultStyleIds.put(styleFamily, styleId);
            }
            parser.next();
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a shape's style: the family base style for its kind, copied, with the element's
     * style-id entries from styleDefsById laid over it. Returns null when the kind has no base
     * style, in which case the element style is not used at all.
     */
    public final AttributeMap findStyleFor(String styleId, DiagramShape shape) {
        AttributeMap buildinStyle;
        String styleName;
        switch (shape.getShapeType()) {
            case ID4_MainTopic:
                styleName = defaultStyleIds.get("mainTopic");
                break;
            case ID4_SubTopic:
                styleName = defaultStyleIds.get("subTopic");
                break;
            case ID4_MainIdea:
                styleName = defaultStyleIds.get("centralTopic");
                break;
            case ID4_Floating:
                styleName = defaultStyleIds.get("floatingTopic");
                break;
            case ID4_Callout:
                styleName = defaultStyleIds.get("calloutTopic");
                break;
            case ID4_Boundary:
                styleName = defaultStyleIds.get("boundary");
                break;
            case ID4_Summary:
                styleName = defaultStyleIds.get("summary");
                break;
            case ID4_RelatConnector:
                styleName = defaultStyleIds.get("relationship");
                break;
            case ID4_SummaryTopic:
                styleName = defaultStyleIds.get("summaryTopic");
                break;
            default:
                styleName = null;
                break;
        }
        buildinStyle = styleDefs.get(styleName);
        if (buildinStyle != null) {
            // summary and floating topics take the sub topic line color when they have none
            if (shape.getShapeType() == ElementId.ID4_SummaryTopic || shape.getShapeType() == ElementId.ID4_Floating) {
                // The line color is written into the shared base map before the copy, so later
                // lookups of this family see it as well.
                Map<String, String> styles = buildinStyle.getAttributes();
                String subtopicStyle = defaultStyleIds.get("subTopic");
                if (styles.get("line-color") == null && subtopicStyle != null) {
                    AttributeMap subtopicMap = styleDefs.get(subtopicStyle);
                    if (subtopicMap != null) {
                        Map<String, String> summaryStyles = subtopicMap.getAttributes();
                        if (summaryStyles.get("line-color") != null) {
                            styles.put("line-color", summaryStyles.get("line-color"));
                        }
                    }
                }
            }
            // Working on a copy keeps element overrides out of the shared base style.
            buildinStyle = buildinStyle.copy();
        }
        if (!TextUtil.isBlank(styleId) && buildinStyle != null) {
            buildinStyle.putAll(styleDefsById.get(styleId));
        }
        return buildinStyle;
    }

    /**
     * Reads styles.xml into the style tables. A missing file loads the bundled defaults and still
     * succeeds. Only automatic-styles and master-styles count as loaded; a styles block alone does
     * not.
     */
    public final boolean loadStylesFile(String stylePath) {
        if (TextUtil.isBlank(stylePath)) {
            return false;
        }
        File stylesFile = new File(stylePath);
        if (!stylesFile.exists()) {
            loadDefaultStyles();
            return true;
        }
        boolean stylesLoaded = false;
        try (FileInputStream fs = new FileInputStream(stylesFile)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fs, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "automatic-styles": {
                            parseAutomaticStyles(parser);
                            stylesLoaded = true;
                            break;
                        }
                        case "master-styles": {
                            parseMasterStyles(parser);
                            stylesLoaded = true;
                            break;
                        }
                        case "styles": {
                            parseStylesBlock(parser);
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A failure with an unterminated entity reference before any styles were read sets the
            // inherited enabled flag; every exception makes the result false.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("unterminated entity ref")) {
                if (!stylesLoaded) {
                    enabled = true;
                }
            }
            return false;
        }
        // fall back to the bundled styles when the file defines none
        if (!stylesLoaded) {
            loadDefaultStyles();
        }
        return true;
    }

    /**
     * Reads an attached topics list: each topic becomes a child of spt appended at the end. idx is
     * the parent's connector width and xX the parent's tree-like flag, which parseTopic passes on
     * as useParentLineStyle.
     */
    public final void parseAttachedTopics(XmlPullParser parser, Topic spt, SparseArray<Point> boundaryRanges, List<Integer> rootIds, int idx, String structureClassId, boolean xX) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("topics") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "topic":
                            parseTopic(parser, spt, idx, xX, null, false, -1, false);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles block (mode 2): element-level overrides that style-id attributes refer to.
     */
    public final void parseStylesBlock(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("styles") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "style":
                            parseStyle(parser, 2);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the map family style, overlaid with the sheet's own style, to the page: background
     * color and opacity, the branch color ring, tapering and a background picture. Returns early
     * when there is no map family style.
     */
    public final void applyThemeMap(String styleId) {
        String mapStyleId = defaultStyleIds.get("map");
        if (TextUtil.isBlank(mapStyleId)) {
            return;
        }
        AttributeMap attrMap = styleDefs.get(mapStyleId);
        if (attrMap == null) {
            return;
        }
        // The sheet style is laid over a copy so the shared map style stays unchanged for later
        // sheets.
        if (!TextUtil.isBlank(styleId)) {
            AttributeMap attr2 = styleDefsById.get(styleId);
            attrMap = attrMap.copy();
            attrMap.putAll(attr2);
        }
        if (attrMap.getAttributes() == null) {
            return;
        }
        Map<String, String> styles = attrMap.getAttributes();
        EDColor paint = null;
        String color = styles.get("svg:fill");
        if (!TextUtil.isBlank(color)) {
            if (!color.contains("none")) {
                if ("inherited".equals(color)) {
                    color = "#ffffff";
                }
                int fillColor = ColorUtils.parseColorString(color);
                paint = new EDColor(fillColor);
                // The color string is kept for applyTopicText's contrast choice.
                backgroundColor = color;
                currentSheet.getFillStyle().setSolidColor(new EDColor(ColorUtils.parseColorString(color)));
            }
        }
        float opposityFormat = -1;
        String opposity = styles.get("svg:opacity");
        try {
            if (!TextUtil.isBlank(opposity)) {
                // Opacity is a fraction scaled to 0..255 and rounded, e.g. 0.5 gives 128.
                opposityFormat = Float.valueOf(opposity);
                currentSheet.getFillStyle().setOpacity(Math.round(opposityFormat * 255));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String multiLineColor = styles.get("multi-line-colors");
        if (!TextUtil.isBlank(multiLineColor) && !multiLineColor.equals("none")) {
            // build a circular list of the branch colors
            colorHead = colorCursor = new ColorNode();
            // Example "A B C": nodes n0, n1, n2 get A, B, C and an empty n3 follows; colorHead
            // ends on n2, whose next is set back to n0, dropping n3. The ring is A, B, C, A...
            // with head and cursor on n0.
            String[] colors = multiLineColor.split(" ");
            ColorNode tmpHead = colorHead;
            for (int i = 0; i < colors.length; i++) {
                colorCursor.setColor(colors[i]);
                colorHead = colorCursor;
                colorCursor.setNext(new ColorNode());
                colorCursor = colorCursor.getNext();
            }
            colorHead.setNext(tmpHead);
            colorHead = colorHead.getNext();
            colorCursor = colorHead;
        }
        if (!TextUtil.isBlank(styles.get("line-tapered"))) {
            this.lineTapered = styles.get("line-tapered");
        }
        String backGroundUrl = styles.get("background");
        // Only pictures inside the extracted attachments are used; the picture is copied into the
        // media directory and set as a texture fill, keeping the solid color as a background stop
        // and turning tiling on when an opacity was read.
        if (!TextUtil.isBlank(backGroundUrl) && backGroundUrl.startsWith("xap:attachments/")) {
            backGroundUrl = backGroundUrl.substring(4);
            String picPath = basePath + "/" + backGroundUrl;
            File file = new File(picPath);
            // A missing picture returns after color, opacity, branch colors and tapering are
            // already applied.
            if (!file.exists()) {
                return;
            }
            String imageName = file.getName();
            String extName;
            if (imageName.lastIndexOf('.') > -1) {
                extName = imageName.substring(imageName.lastIndexOf('.') + 1);
                imageName = imageName.substring(0, imageName.lastIndexOf('.'));
            } else {
                extName = "png";
            }
            String name = MapFileUtils.getFileDir(mapFile) + "/media/" + imageName + extName;
            FileUtils.copyFile(picPath, name);
            currentSheet.getFillStyle().setFillTypeSilently(FillType.PT_Texture);
            currentSheet.getFillStyle().setImagePath(name);
            if (paint != null) {
                currentSheet.getFillStyle().getStops().add(new Pair2<>(0.0F, paint));
                currentSheet.getFillStyle().setUseBackground(true);
            }
            if (opposityFormat != -1) {
                currentSheet.getFillStyle().setTiled(true);
            }
        }
    }

    /**
     * Summary elements inside a topic; each is created with the summary flag so its range can
     * replace a boundary's.
     */
    public final void parseSummaries(XmlPullParser parser, SparseArray<Point> boundaryMap, boolean summary) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("summaries") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "summary":
                            parseRangeEntry(parser, boundaryMap, summary);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boundary elements inside a topic, read with the summary flag off.
     */
    public final void parseBoundaries(XmlPullParser parser, SparseArray<Point> boundaryMap, boolean summary) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("boundaries") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "boundary":
                            parseRangeEntry(parser, boundaryMap, summary);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a summary topics list: each topic is created as a summary topic with no parent, and
     * parseDocument hangs it under its summary shape later.
     */
    public final void parseSummaryTopics(XmlPullParser parser, Topic topic, List<Integer> rootIds, int idx, int depth, boolean summary, Topic callout, boolean sameBoundary, int startIdx, boolean boolXX) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("topics") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "topic":
                            parseTopic(parser, null, -1, false, null, false, 0, true);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one boundary or summary and records its child range in boundaryRanges; a master
     * range is stored as (-1,-1). Summaries also record their topic-id, and boundary titles become
     * callouts.
     */
    public final void parseRangeEntry(XmlPullParser parser, SparseArray<Point> boundaryRanges, boolean summary) {
        String styleId = parser.getAttributeValue("", "style-id");
        int boundaryId = createSummaryOrBoundary(styleId, summary);
        if (boundaryId == 0) {
            return;
        }
        String range = parser.getAttributeValue("", "range");
        if (TextUtil.isBlank(range)) {
            return;
        }
        if (range.equals("master")) {
            String id = parser.getAttributeValue("", "id");
            topicSheetIds.put(id, String.valueOf(boundaryId));
            boundaryRanges.put(boundaryId, new Point(-1, -1));
            return;
        }
        // The range "(1,3)" splits on ',', '(' and ')' into "", "1", "3", giving start 1 and end
        // 3.
        String[] descriptions = range.split(",|\\(|\\)");
        Point startEnd = new Point();
        startEnd.x = TextUtil.parseIntSafe(descriptions[1]);
        startEnd.y = TextUtil.parseIntSafe(descriptions[2]);
        String id = parser.getAttributeValue("", "id");
        topicSheetIds.put(id, String.valueOf(boundaryId));
        if (summary) {
            String refTopicId = parser.getAttributeValue("", "topic-id");
            topicIdToSheet.put(refTopicId, String.valueOf(boundaryId));
            // a summary replaces a boundary over the same range
            for (int i = 0; i < boundaryRanges.size(); i++) {
                if (boundaryRanges.valueAt(i).x == startEnd.x
                    && boundaryRanges.valueAt(i).y == startEnd.y) {
                    int mapKey = boundaryRanges.keyAt(i);
                    MindShape unapply = currentSheet.getBoundaryById(mapKey);
                    currentSheet.removeChild(unapply);
                    boundaryRanges.remove(mapKey);
                    break;
                }
            }
            boundaryRanges.put(boundaryId, startEnd);
            return;
        }
        // A boundary whose range is already recorded, by a summary or an earlier boundary, is not
        // recorded again and its title is not read; together with the summary case above, a
        // summary over the same range always keeps its place.
        for (int i = 0; i < boundaryRanges.size(); i++) {
            if (boundaryRanges.valueAt(i).x == startEnd.x
                && boundaryRanges.valueAt(i).y == startEnd.y) {
                return;
            }
        }
        boundaryRanges.put(boundaryId, startEnd);
        try {
            // Reads the boundary's title text up to the first end tag named title or boundary;
            // each nonblank text makes a callout.
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("title") && !parser.getName().equals("boundary")
                || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    String title = parser.getText();
                    if (!TextUtil.isBlank(title)) {
                        createCallout(styleId, boundaryId, title);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a duration such as "2d5h": "h" is removed and the rest split on 'd' into days and
     * hours, giving (2*24+5)*3600 = 190800 seconds. The last text event wins.
     */
    public final long parseDuration(XmlPullParser parser) {
        long duration = 0;
        try {
            int eventType = parser.next();
            long parsed = 0;
            while (parser.getName() == null || !parser.getName().equals("duration") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText().replace("h", "");
                    String[] sec = text.split("[d]");
                    int day = TextUtil.parseIntSafe(sec[0]);
                    int hour = 0;
                    if (sec.length > 1) {
                        hour = TextUtil.parseIntSafe(sec[1]);
                    }
                    parsed = (day * 24 + hour) * 3600L;
                }
                eventType = parser.next();
            }
            duration = parsed;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Builds a callout for a boundary title from the boundary family style and style-id. Line
     * color defaults to "#77933C" and also serves as the fill when svg:fill is missing. The
     * callout is recorded in calloutTopics for placement once the sheet is read.
     */
    public final void createCallout(String styleId, int boundaryId, String title) {
        CalloutShape shape = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_Callout, true).asCallout();
        MindShape owner = currentSheet.getBoundaryById(boundaryId);
        AttributeMap attrMap = null;
        if (owner != null) {
            attrMap = findStyleFor(styleId, owner);
        }
        if (attrMap == null || attrMap.getAttributes() == null) {
            return;
        }
        Map<String, String> styles = attrMap.getAttributes();
        EDColor color = new EDColor(ColorUtils.parseColorString("#77933C"));
        String fillColor = styles.get("line-color");
        if ("inherited".equals(fillColor)) {
            fillColor = "#333333";
        }
        if (!TextUtil.isBlank(fillColor)) {
            color = new EDColor(ColorUtils.parseColorString(fillColor));
        }
        LineFormat bound = shape.getLineStyle();
        bound.getFill().setSolidColor(new EDColor(color));
        shape.applyLineProperty(bound, 0x83);

        FillStyle backgroundColor = new FillStyle();
        String bgColor = styles.get("svg:fill");
        // A missing fill takes the line color, "none" clears the fill, and any other value is used
        // as given.
        if (TextUtil.isBlank(bgColor)) {
            backgroundColor.setSolidColor(color);
            shape.applyFill(backgroundColor, 0x1f5);
        } else if (bgColor.contains("none")) {
            shape.applyFill(backgroundColor, 0);
        } else {
            backgroundColor.setSolidColor(new EDColor(ColorUtils.parseColorString(bgColor)));
            shape.applyFill(backgroundColor, 0x1f5);
        }
        shape.getShapeTextStyle().applyRotation(1000, false);
        shape.isAcceptingHit(301);

        String lineWidthStr = styles.get("border-line-width");
        // Border width defaults to 3; a parsed 0 also clears the line color.
        int lineWidth = 3;
        if (!TextUtil.isBlank(lineWidthStr)) {
            lineWidthStr = lineWidthStr.replace("pt", "");
            lineWidthStr = lineWidthStr.replace("px", "");
            lineWidth = TextUtil.parseIntSafe(lineWidthStr);
        }
        if (lineWidth == 0) {
            bound.getFill().clear();
        }
        bound.setWeight(lineWidth);

        shape.applyLineProperty(bound, 0x65);
        shape.applyLineProperty(bound, 0x78);
        shape.getStyleSet().setQuickMask(0xfff);

        // Uppercase, lowercase and capitalize transforms apply; capitalize goes through
        // capitalizeWords.
        String textTrans = styles.get("fo:text-transform");
        if (!TextUtil.isBlank(title) && !TextUtil.isBlank(textTrans)) {
            if (textTrans.equals("uppercase")) {
                title = title.toUpperCase();
            } else if (textTrans.equals("lowercase")) {
                title = title.toLowerCase();
            } else if (textTrans.equals("capitalize")) {
                title = capitalizeWords(title);
            }
        }
        TextRenderer textRenderer = shape.createTextHolder(title);
        TextFormat textStyle = new TextFormat();
        ParagraphFormat paraStyle = textStyle.getParagraphFormat();
        CharStyle charStyle = textStyle.getCharFormat();

        String align = styles.get("fo:text-align");
        if (!TextUtil.isBlank(align)) {
            if (align.equals("center")) {
                paraStyle.setAlignment(4);
            } else if (align.equals("right")) {
                paraStyle.setAlignment(2);
            } else {
                paraStyle.setAlignment(1);
            }
        }
        textRenderer.setAlignmentFlags(1);
        textRenderer.updateLayout();

        String fontName;
        if (!TextUtil.isBlank(styles.get("fo:font-family"))) {
            fontName = styles.get("fo:font-family");
        } else {
            fontName = "Open Sans";
        }
        charStyle.setFamily(fontName);

        String fontSizeStr = styles.get("fo:font-size");
        // Font size defaults to 12 and color to "#FFFFFF"; an "inherited" color becomes "#303030".
        int fontSize = 12;
        if (!TextUtil.isBlank(fontSizeStr)) {
            fontSizeStr = fontSizeStr.replace("pt", "");
            fontSizeStr = fontSizeStr.replace("px", "");
            try {
                fontSize = TextUtil.parseIntSafe(fontSizeStr);
            } catch (NumberFormatException e) {
                fontSize = 12;
            }
        }
        charStyle.setSize(fontSize);

        String fontColor = "#FFFFFF";
        if (!TextUtil.isBlank(styles.get("fo:color"))) {
            fontColor = styles.get("fo:color");
            if ("inherited".equals(fontColor)) {
                fontColor = "#303030";
            }
        }
        int textColor = ColorUtils.parseColorString(fontColor);
        textStyle.setColor(new EDColor(textColor));
        charStyle.setColor(fontColor);

        // Callout text is italic unless font-style is exactly "normal".
        charStyle.setItalic(true);
        if (!TextUtil.isBlank(styles.get("fo:font-weight"))
            && styles.get("fo:font-weight").equals("bold")) {
            charStyle.setBold(true);
        } else if (!TextUtil.isBlank(styles.get("fo:font-weight"))
            && styles.get("fo:font-weight").equals("normal")) {
            charStyle.setBold(false);
        }
        if (!TextUtil.isBlank(styles.get("fo:font-style"))
            && styles.get("fo:font-style").equals("normal")) {
            charStyle.setItalic(false);
        }
        if (!TextUtil.isBlank(styles.get("fo:text-decoration"))
            && styles.get("fo:text-decoration").equals("underline")) {
            charStyle.setUnderline(true);
        }
        if (!TextUtil.isBlank(styles.get("fo:text-decoration"))
            && styles.get("fo:text-decoration").equals("line-through")) {
            charStyle.setStrikeOut(true);
        }
        textRenderer.updateStyle(workbook, textStyle, 0xfff0);
        textRenderer.setAlignmentFlags(1);
        textRenderer.updateLayout();
        calloutTopics.put(boundaryId, shape);
    }

    /**
     * Same rules as parseRightNumber, for a progress element.
     */
    public final int parseProgress(XmlPullParser parser) {
        int progress = 0;
        try {
            int eventType = parser.next();
            int parsed = 0;
            while (parser.getName() == null || !parser.getName().equals("progress") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    parsed = TextUtil.parseIntSafe(parser.getText());
                }
                eventType = parser.next();
            }
            progress = parsed;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Reads a callout topics list: each topic becomes a callout attached to the callout argument,
     * which parseTopicsByType passes as the owning topic.
     */
    public final void parseCalloutTopics(XmlPullParser parser, Topic topic, List<Integer> rootIds, int idx, int depth, boolean summary, Topic callout, boolean sameBoundary, int startIdx, boolean boolXX) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("topics") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "topic":
                            parseTopic(parser, null, -1, false, callout, false, 0, false);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last text inside assigned-to, or null when there is none.
     */
    public final String parseAssignee(XmlPullParser parser) {
        String name = null;
        try {
            int eventType = parser.next();
            String parsed = null;
            while (parser.getName() == null || !parser.getName().equals("assigned-to") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    parsed = parser.getText();
                }
                eventType = parser.next();
            }
            name = parsed;
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Passes each topics list to parseTopicsByType. Children count as tree-like when the structure
     * id contains "tree", "org-chart" or "logic" ("logic.right" yes, "map" no); with no structure
     * the flag passed in as summary, the topic's own flag, is kept.
     */
    public final void parseChildren(XmlPullParser parser, Topic topic, SparseArray<Point> boundaryMap, List<Integer> rootIds, int idx, String structureClass, boolean summary) {
        boolean treeLike = (TextUtil.isBlank(structureClass) ? summary : structureClass.contains("tree") || structureClass.contains("org-chart") || structureClass.contains("logic"));
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("children") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "topics":
                            parseTopicsByType(parser, topic, boundaryMap, rootIds, idx, structureClass, summary, treeLike);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the topic's text with the merged style. A missing or bad font size defaults by kind:
     * main idea 18, main, callout and floating topics 13, others 10. Text color comes from
     * fo:color, else white for detached topics, else a contrast choice against the topic fill or
     * the page background.
     */
    public final void applyTopicText(Map<String, String> styleMap, Topic topic, boolean detached, String title) {
        if (topic == null) {
            return;
        }
        String textTrans = styleMap.get("fo:text-transform");
        if (!TextUtil.isBlank(title) && !TextUtil.isBlank(textTrans)) {
            if (textTrans.equals("uppercase")) {
                title = title.toUpperCase();
            } else if (textTrans.equals("lowercase")) {
                title = title.toLowerCase();
            } else if (textTrans.equals("capitalize")) {
                title = capitalizeWords(title);
            }
        }
        TextRenderer textRenderer = topic.createTextHolder(title);
        TextFormat textStyle = new TextFormat();
        ParagraphFormat paraStyle = textStyle.getParagraphFormat();
        CharStyle charStyle = textStyle.getCharFormat();
        String align = styleMap.get("fo:text-align");
        if (!TextUtil.isBlank(align)) {
            if (align.equals("center")) { paraStyle.setAlignment(4); } else if (align.equals("right")) { paraStyle.setAlignment(2); } else { paraStyle.setAlignment(1); }
        }
        textRenderer.setAlignmentFlags(1);
        textRenderer.updateLayout();
        String font = styleMap.get("fo:font-family");
        charStyle.setFamily(TextUtil.isBlank(font) ? "Open Sans" : font);
        String size = styleMap.get("fo:font-size");
        int fontSize = 13;
        if (!TextUtil.isBlank(size)) {
            size = size.replace("pt", "").replace("px", "");
            try {
                fontSize = TextUtil.parseIntSafe(size);
            } catch (NumberFormatException e) {
                switch (topic.getShapeType()) {
                    case ID4_MainIdea:
                        fontSize = 18;
                        break;
                    case ID4_MainTopic:
                    case ID4_Callout:
                    case ID4_Floating:
                        break;
                    default:
                        fontSize = 10;
                        break;
                }
            }
        } else {
            switch (topic.getShapeType()) {
                case ID4_MainIdea:
                    fontSize = 18;
                    break;
                case ID4_MainTopic:
                case ID4_Callout:
                case ID4_Floating:
                    break;
                default:
                    fontSize = 10;
                    break;
            }
        }
        charStyle.setSize(fontSize);
        String fontColor = "#303030";
        if (!TextUtil.isBlank(styleMap.get("fo:color"))) {
            String explicitColor = styleMap.get("fo:color");
            // An "inherited" color keeps the default "#303030".
            if (!"inherited".equals(explicitColor)) {
                fontColor = explicitColor;
            }
        } else {
            if (detached) {
                fontColor = "#FFFFFF";
            } else {
                // pick a readable color against the fill or the page background
                String fillColor = styleMap.get("svg:fill");
                if (!TextUtil.isBlank(fillColor)) {
                    if ("inherited".equals(fillColor)) {
                        fontColor = "#303030";
                    } else {
                        fontColor = fillColor;
                    }
                    // Light fills (first hexToYiq component over 180) get "#333333" text and
                    // darker ones white; an "inherited" fill is measured as "#303030".
                    if (!fontColor.contains("none")) {
                        double[] yuv = new double[3];
                        ColorUtils.hexToYiq(fontColor, yuv);
                        if (yuv[0] > 180) {
                            fontColor = "#333333";
                        } else {
                            fontColor = "#FFFFFF";
                        }
                    } else {
                        double[] yuv = new double[3];
                        ColorUtils.hexToYiq(backgroundColor, yuv);
                        if (yuv[0] > 180) {
                            fontColor = "#333333";
                        } else {
                            fontColor = "#FFFFFF";
                        }
                    }
                } else {
                    double[] yuv = new double[3];
                    ColorUtils.hexToYiq(backgroundColor, yuv);
                    if (yuv[0] > 180) {
                        fontColor = "#333333";
                    } else {
                        fontColor = "#FFFFFF";
                    }
                }
            }
        }
        int color = ColorUtils.parseColorString(fontColor);
        textStyle.setColor(new EDColor(color));
        charStyle.setColor(fontColor);
        // Detached topics and the main idea default to bold; an explicit font-weight then
        // overrides.
        if (detached) {
            charStyle.setBold(true);
        } else {
            if (topic.getShapeType() == ElementId.ID4_MainIdea) {
                charStyle.setBold(true);
            }
        }
        if (!TextUtil.isBlank(styleMap.get("fo:font-weight"))) {
            String fontweight = styleMap.get("fo:font-weight").toLowerCase();
            if (fontweight.equals("bold")) {
                charStyle.setBold(true);
            } else if (fontweight.equals("normal")) {
                charStyle.setBold(false);
            }
        }
        if (!TextUtil.isBlank(styleMap.get("fo:font-style"))) {
            if (styleMap.get("fo:font-style").equals("italic")) {
                if (styleMap.get("fo:font-style").toLowerCase().equals("italic")) {
                    charStyle.setItalic(true);
                }
            }
        }
        // Decoration is compared case-insensitively but as a whole value.
        if (!TextUtil.isBlank(styleMap.get("fo:text-decoration"))) {
            String decoration = styleMap.get("fo:text-decoration").toLowerCase();
            if (decoration.equals("underline")) {
                charStyle.setUnderline(true);
            }
            if (decoration.equals("line-through")) {
                charStyle.setStrikeOut(true);
            }
        }
        textRenderer.updateStyle(workbook, textStyle, 0xfff0);
        textRenderer.setAlignmentFlags(1);
        textRenderer.updateLayout();
    }

    /**
     * Attaches one comment to the topic named by object-id on the current sheet. The time
     * attribute loses its last three characters, e.g. "12345678" becomes "12345". A topic keeps a
     * single comment: an existing first comment is overwritten, so the last comment read for a
     * topic wins.
     */
    public final void parseComment(XmlPullParser parser) {
        String topicId = parser.getAttributeValue("", "object-id");
        String timeAlong = parser.getAttributeValue("", "time");
        String removeExternal = timeAlong.substring(0, timeAlong.length() - 3);
        String author = parser.getAttributeValue("", "author");
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("comment") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "content": {
                            String content = readContent(parser);
                            Topic topic = null;
                            // Comments for topics not on this sheet, or without a known id, are
                            // read and dropped.
                            if (!TextUtils.isEmpty(topicSheetIds.get(topicId))) {
                                topic = currentSheet.getTopicById(TextUtil.parseIntSafe(topicSheetIds.get(topicId)));
                            }
                            if (topic != null) {
                                CommentItem comment;
                                if (!topic.getComments().isEmpty()) {
                                    comment = topic.getComments().getComments().get(0);
                                } else {
                                    comment = new CommentItem();
                                    topic.getComments().add(comment);
                                }
                                comment.setName(author);
                                comment.setText(content);
                                comment.setDate(removeExternal);
                                topic.refreshLayout();
                            }
                            break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills defaultStyleIds with the family entries of one theme.
     */
    public final void parseThemeProperties(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("theme-properties") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "default-style":
                            parseDefaultStyle(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last text event inside a content element, or null.
     */
    public final String readContent(XmlPullParser parser) {
        String content = null;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("content")
                || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    content = parser.getText();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns the last text event inside title, or null when the title has no text; the parser
     * ends on the title's end tag.
     */
    public final String readTitle(XmlPullParser parser) {
        String title = null;
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("title")
                || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    title = parser.getText();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Reads comments.xml from basePath when it exists and applies each comment list; a missing
     * file adds nothing.
     */
    public final void loadComments() {
        String commentsPath = basePath + "/comments.xml";
        if (TextUtil.isBlank(commentsPath)) {
            return;
        }
        File commentsFile = new File(commentsPath);
        if (!commentsFile.exists()) {
            return;
        }
        try (FileInputStream fs = new FileInputStream(commentsFile)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fs, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG && parser.getName().equals("comments")) {
                    parseComments(parser);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles a topic in a fixed order: connector first, since it creates the connector and sets
     * the line index that applyTopicStyle reads for border color, then shape and fill, then text.
     * Returns the width for the topic's children, or -1 when no style is found.
     */
    public final int applyTopicStyles(String styleId, Topic topic, int lineWidth, String structureClassId, boolean useParentLineStyle, boolean detached, String title, boolean summary) {
        AttributeMap styleMap = findStyleFor(styleId, topic);
        if (styleMap == null || styleMap.getAttributes() == null) {
            return -1;
        }
        Map<String, String> styles = styleMap.getAttributes();
        int childLineWidth = applyConnectorTheme(styleMap, styleId, topic, lineWidth, 1, structureClassId, useParentLineStyle);
        applyTopicStyle(styles, topic, detached, structureClassId, useParentLineStyle);
        applyTopicText(styles, topic, detached, title);
        return childLineWidth;
    }

    public final void parseComments(XmlPullParser parser) {
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("comments") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "comment":
                            parseComment(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a topics list by its type attribute; for summary, callout and detached lists the
     * owning topic is not used as a parent.
     */
    public final void parseTopicsByType(XmlPullParser parser, Topic topic, SparseArray<Point> boundaryRanges, List<Integer> rootIds, int idx, String structureClassId, boolean xX, boolean treeLike) {
        String type = parser.getAttributeValue("", "type");
        ArrayList<Integer> root = new ArrayList<>();
        switch (type) {
            case "summary":
                parseSummaryTopics(parser, null, rootIds, 0, -1, false, null, false, 0, true);
                break;
            case "attached":
                parseAttachedTopics(parser, topic, boundaryRanges, rootIds, idx, structureClassId, treeLike);
                break;
            case "callout": {
                parseCalloutTopics(parser, null, rootIds, 0, -1, false, topic, false, 0, false);
                break;
            }
            case "detached": {
                parseDetachedTopics(parser, null, root, 0, -1, false, null, true, 0, false);
                break;
            }
        }
    }

    /**
     * Creates the connector for a topic's branch, sets its kind, color and width, and records the
     * topic's own connector kind for its children. The return value is the width the children's
     * connectors use.
     */
    public final int applyConnectorTheme(AttributeMap attrMap, String styleId, Topic topic, int lineWidth, int defaultWidth, String structureClassId, boolean treeLike) {
        boolean useMainIdeaConnector = false;
        boolean mapMode = false;
        // A structure class re-decides treeLike: floating topics under a floating structure use
        // the main-idea kind, any "map" structure is not tree-like, and otherwise tree and
        // org-chart structures are.
        if (!TextUtil.isBlank(structureClassId)) {
            if (structureClassId.contains(".floating") && topic.getShapeType() == ElementId.ID4_Floating) {
                useMainIdeaConnector = true;
                treeLike = false;
            } else if (structureClassId.contains("map")) {
                treeLike = false;
                mapMode = true;
            } else {
                treeLike = structureClassId.contains("tree") || structureClassId.contains("org-chart");
            }
        }
        Map<String, String> styles2 = attrMap.getAttributes();
        String lineClass = styles2.get("line-class");
        int lineStyle;
        if (!TextUtil.isBlank(lineClass)) {
            lineClass = lineClass.replace("org.xmind.branchConnection.", "");
            switch (lineClass) {
                // Connector kinds: straight 0 (3 under tree.left and tree.right), curve 5,
                // arrowedCurve 9, elbow 3, other names 4.
                case "straight":
                    if (TextUtil.isBlank(structureClassId) || !structureClassId.equals("tree.right") && !structureClassId.equals("tree.left")) {
                        lineStyle = 0;
                    } else {
                        lineStyle = 3;
                    }
                    break;
                case "curve":
                    lineStyle = 5;
                    break;
                case "arrowedCurve":
                    lineStyle = 9;
                    break;
                case "elbow":
                    lineStyle = 3;
                    break;
                default:
                    lineStyle = 4;
                    break;
            }
        } else {
            // Without a line-class the family base style's line-class is used; when that is
            // missing too the kind is 5.
            AttributeMap mainModel = findStyleForTopic(topic);
            if (mainModel == null) {
                lineStyle = 5;
            } else {
                String mainLineClass = mainModel.getAttributes().get("line-class");
                if (TextUtil.isBlank(mainLineClass)) {
                    lineStyle = 5;
                } else {
                    mainLineClass = mainLineClass.replace("org.xmind.branchConnection.", "");
                    switch (mainLineClass) {
                        case "straight":
                            if (TextUtil.isBlank(structureClassId) || !structureClassId.equals("tree.right") && !structureClassId.equals("tree.left")) {
                                lineStyle = 0;
                            } else {
                                lineStyle = 3;
                            }
                            break;
                        case "curve":
                            lineStyle = 5;
                            break;
                        case "elbow":
                            lineStyle = 3;
                            break;
                        case "roundedElbow":
                            lineStyle = 4;
                            break;
                        case "arrowedCurve":
                            lineStyle = 9;
                            break;
                        default:
                            // Family style with an unlisted line-class: floating-structure topics
                            // and the main idea of a map use 5; tree-like structures use 3 for
                            // main topics and 4 below them; everything else 4.
                            if (useMainIdeaConnector || topic.getShapeType() == ElementId.ID4_MainIdea && mapMode) {
                                lineStyle = 5;
                            } else if (treeLike) {
                                lineStyle = topic.getShapeType() == ElementId.ID4_MainTopic ? 3 : 4;
                            } else {
                                lineStyle = 4;
                            }
                            break;
                    }
                }
            }
        }
        topic.getShapeTextStyle().setFlags(1);
        if (lineStyle == 9) {
            topic.getShapeTextStyle().setOpacity(4);
        }
        // The topic stores its own kind; its children read it as their connector's style.
        topic.getShapeTextStyle().applyAlignment(lineStyle, false);
        Topic parent = topic.getSuperShape();
        // Topics with no super shape get no connector: they record their line color for the
        // branches below and return their line-width, or 1.
        if (parent == null) {
            if (!TextUtil.isBlank(styles2.get("line-color"))) {
                lineColor = styles2.get("line-color");
            }
            String lineWidthStr = styles2.get("line-width");
            return !TextUtil.isBlank(lineWidthStr) ? TextUtil.parseIntSafe(lineWidthStr.replace("pt", "").replace("px", "")) : 1;
        }
        if (parent.asTopic() == null) {
            return -1;
        }
        MindMapConnector connector = currentSheet.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, true).asMMConnector();
        if (connector == null) {
            return -1;
        }
        topic.setLineIndex(connector.getId());
        connector.setSuperId(topic.getSuperId());
        int flexoStyle = parent.asTopic().getShapeTextStyle().getAlignment();
        connector.setFlexoStyle(flexoStyle);
        connector.getShapeTextStyle().setFlags(parent.getShapeTextStyle().getFlags());

        // Color used when no parent connector, line color or style supplies one.
        EDColor color = new EDColor(68, 134, 177);
        // Tapered maps: a main branch gives its parent unit char spacing and its connector unit
        // thickness plus flag 0x8000; when the connector is not found by id, every connector in
        // the parent's subtree gets the same treatment.
        if (parent.getShapeType() == ElementId.ID4_MainIdea && !TextUtil.isBlank(this.lineTapered) && this.lineTapered.equals("tapered")) {
            Topic p2 = topic.getParentTopic();
            if (p2 != null) {
                p2.getShapeTextStyle().setCharSpacing(1.0F);
                p2.refreshPage(false);
                MindMapConnector xConnector = currentSheet.getMMConnectorById(topic.getLineIndex());
                if (xConnector != null) {
                    xConnector.setThickness(1.0F);
                    xConnector.getStyleSet().addFlags(0x8000);
                    topic.refreshPage(false);
                } else {
                    Vector<MindShape> childConnectors = new Vector<>();
                    p2.collectSubTree(childConnectors, false, true);
                    for (int i2 = 0; i2 < childConnectors.size(); i2++) {
                        childConnectors.get(i2).refreshPage(false);
                        MindMapConnector childConnector = childConnectors.get(i2).asMMConnector();
                        if (childConnector != null) {
                            childConnector.setThickness(1.0F);
                            childConnector.getStyleSet().addFlags(0x8000);
                        }
                    }
                }
                topic.refreshPage(false);
            }
        }
        Topic lineOwner = topic.getSuperShape();
        int lineId = lineOwner != null ? lineOwner.getLineIndex() : 0;
        int weight;
        // With a parent connector the width defaults to its weight and the color to its color,
        // e.g. weight 2 and lineWidth -1 give 2; otherwise the width defaults to defaultWidth and
        // the color to lineColor.
        if (currentSheet.getMMConnectorById(lineId) != null) {
            ShapeNode parentConnector = currentSheet.getMMConnectorById(lineId);
            weight = lineWidth >= 0 ? lineWidth : (int) parentConnector.getLineStyle().getWeight();
            color = parentConnector.getLineStyle().getFill().getFirstColor();
        } else {
            weight = lineWidth >= 0 ? lineWidth : defaultWidth;
            if (!TextUtil.isBlank(this.lineColor)) {
                color = new EDColor(ColorUtils.parseColorString(this.lineColor));
            }
        }
        // Color overrides in order: the element style's own line-color, then for main branches the
        // next ring color, then the merged style's line-color.
        if (!TextUtil.isBlank(styleId)) {
            AttributeMap styleMap = styleDefsById.get(styleId);
            if (styleMap != null && styleMap.getAttributes() != null) {
                String lineColorStr = styleMap.getAttributes().get("line-color");
                if ("inherited".equals(lineColorStr)) {
                    lineColorStr = "#333333";
                }
                if (!TextUtil.isBlank(lineColorStr)) {
                    color = new EDColor(ColorUtils.parseColorString(lineColorStr));
                }
            }
        } else if (parent.getShapeType() == ElementId.ID4_MainIdea && colorHead != null && !TextUtil.isBlank(colorHead.getColor())) {
            // main branches take the next of the map's branch colors
            this.lineColor = colorCursor.getColor();
            // With ring A, B, C, four main branches in parse order get A, B, C, A.
            colorCursor = colorCursor.getNext();
            color = new EDColor(ColorUtils.parseColorString(this.lineColor));
        } else {
            String lineColorStr = styles2.get("line-color");
            if (!TextUtil.isBlank(lineColorStr)) {
                String resolved = "inherited".equals(lineColorStr) ? "#333333" : lineColorStr;
                color = new EDColor(ColorUtils.parseColorString(resolved));
            }
        }
        LineFormat lineFormat = connector.getLineStyle();
        // A parent with arrowed curves (kind 9) gives the connector an arrow at its begin end.
        if (flexoStyle == 9) {
            lineFormat.getBeginArrow().setKind(4);
            connector.applyLineProperty(lineFormat, 0x6d);
        }
        lineFormat.getFill().setSolidColor(color);
        lineFormat.setWeight(weight);
        connector.applyLineProperty(lineFormat, 0x65);
        connector.applyLineProperty(lineFormat, 0x78);
        currentSheet.insertNode(connector);
        connector.setGeometryVisible(true);
        connector.updateMatrix();
        connector.updateBounds(false);
        // The topic's own line-width, or -1 so its children copy this connector's weight.
        String lineWidthStr = styles2.get("line-width");
        return !TextUtil.isBlank(lineWidthStr) ? TextUtil.parseIntSafe(lineWidthStr.replace("pt", "").replace("px", "")) : -1;
    }

    /**
     * Each text event of a plain note becomes its own paragraph with one unmarked line; line
     * breaks inside a text stay in that line.
     */
    public final TextModel parsePlainNotes(XmlPullParser parser) {
        TextModel model = new TextModel(workbook.getContext());
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("plain") || eventType != XmlPullParser.END_TAG) {
                if (eventType == XmlPullParser.TEXT) {
                    String noteContent = parser.getText();
                    Paragraph p = new Paragraph();
                    Paragraph.Line line = p.addItem();
                    line.setTextUtf8(noteContent);
                    line.setMarked(false);
                    model.getParagraphs().add(p);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * For the task-info provider, reads start and end dates, progress, assignee and duration into
     * a task and copies it into the topic's task notes, returning 0. For other providers returns
     * the last right-number, which parseTopic uses as the count of children on the first side.
     */
    public final int parseExtensionContent(XmlPullParser parser, Topic topic, String provider) {
        boolean taskFlag = provider.equals("org.xmind.ui.taskInfo");
        int startIdx = 0;
        if (taskFlag) {
            TaskItem task = new TaskItem();
            try {
                int eventType = parser.next();
                while (parser.getName() == null || !parser.getName().equals("content") || eventType != XmlPullParser.END_TAG) {
                    if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                        String eventName = parser.getName();
                        int dateKey = -1;
                        switch (eventName) {
                            case "start-date":
                                dateKey = 0;
                                break;
                            case "progress":
                                dateKey = 1;
                                break;
                            case "assigned-to":
                                dateKey = 2;
                                break;
                            case "end-date":
                                dateKey = 3;
                                break;
                            case "duration":
                                dateKey = 4;
                                break;
                        }
                        switch (dateKey) {
                            case 0:
                                task.setStartDate(parseStartDate(parser));
                                break;
                            case 1:
                                task.setProgress(parseProgress(parser));
                                break;
                            case 2:
                                String name = parseAssignee(parser);
                                if (!TextUtil.isBlank(name)) {
                                    task.setResource(name);
                                }
                                break;
                            case 3:
                                task.setFinishDate(parseEndDate(parser));
                                break;
                            case 4:
                                long duration = parseDuration(parser);
                                task.setDuration(duration);
                                // Durations under 86400 seconds, one day, use hours; longer ones
                                // use working days. Example: 190800 seconds uses working days.
                                task.setDurationUnit(duration < 86400L ? DateUnit.DU_HOUR : DateUnit.DU_WORKINGDDAY);
                                break;
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
            // A missing finish date is start plus duration; the duration is in seconds, so it is
            // multiplied by 1000, e.g. 190800 adds 190,800,000 ms.
            if (task.getFinishDate() == 0) {
                task.setFinishDate(task.getStartDate() + task.getDuration() * 1000);
            }
            // A missing duration is finish minus start.
            if (task.getDuration() == 0) {
                task.setDuration(task.getFinishDate() - task.getStartDate());
                task.setDurationUnit(task.getDuration() < 86400L ? DateUnit.DU_HOUR : DateUnit.DU_WORKINGDDAY);
            }
            topic.getTaskNotes().copyFrom(task);
            topic.getTaskNotes().setTaskCreated(true);
        } else {
            try {
                int eventType = parser.next();
                while (parser.getName() == null || !parser.getName().equals("content") || eventType != XmlPullParser.END_TAG) {
                    if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                        String eventName = parser.getName();
                        switch (eventName) {
                            case "right-number":
                                startIdx = parseRightNumber(parser);
                                break;
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        return startIdx;
    }

    /**
     * Boundary and summary shape codes; blank or unknown names give 0 so the caller picks the
     * family default.
     */
    public final int shapeTypeOf(String shapeStr) {
        if (TextUtil.isBlank(shapeStr)) {
            return 0;
        }
        switch (shapeStr) {
            case "roundedPolygon":
                return 201;
            case "polygon":
                return 203;
            case "roundedRect":
                return 202;
            case "rect":
                return 204;
            case "scallops":
                return 205;
            case "waves":
                return 206;
            case "curly":
                return 252;
            case "square":
                return 258;
            case "angle":
                return 259;
            case "round":
                return 260;
        }
        return 0;
    }

    /**
     * Reads content.xml sheet by sheet, then resolves queued internal links and refreshes the
     * editor. Returns false when the file is missing or parsing fails; sheets finished before a
     * failure stay in the workbook's page list.
     */
    public final boolean importSheet(String contentPath) {
        File contentFile = new File(contentPath);
        if (!contentFile.exists()) {
            return false;
        }
        try (FileInputStream fs = new FileInputStream(contentFile)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fs, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "sheet":
                            parseDocument(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // An unterminated entity reference before any sheet was started sets the inherited
            // enabled flag.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("unterminated entity ref")) {
                if (currentSheet == null) {
                    enabled = true;
                }
            }
            return false;
        }
        List<DiagramPage> sheets = workbook.getPages();
        // resolve links between topics, possibly across sheets
        for (Map.Entry<String, String> next : hyperlinks.entrySet()) {
            Shape sheet = null;
            Topic from = null;
            Topic to = null;
            // Both ends are looked up in every sheet's snapshot, so a link may cross sheets; when
            // ids match in several sheets the last match wins, and the target's page becomes the
            // address.
            for (int i = 0; i < sheets.size(); i++) {
                if (sheetStyleMaps.containsKey(sheets.get(i))) {
                    Map<String, String> sheetStyleMap = sheetStyleMaps.get(sheets.get(i));
                    if (sheetStyleMap != null) {
                        String topicId = next.getKey();
                        if (sheetStyleMap.containsKey(topicId)) {
                            int topicIdInt = TextUtil.parseIntSafe(sheetStyleMap.get(topicId));
                            if (sheets.get(i).getTopicById(topicIdInt) != null) {
                                from = sheets.get(i).getTopicById(topicIdInt);
                                DiagramPage fromSheet = sheets.get(i);
                            }
                        }
                        topicId = next.getValue();
                        if (sheetStyleMap.containsKey(topicId)) {
                            int topicIdInt = TextUtil.parseIntSafe(sheetStyleMap.get(topicId));
                            if (sheets.get(i).getTopicById(topicIdInt) != null) {
                                to = sheets.get(i).getTopicById(topicIdInt);
                                sheet = sheets.get(i);
                            }
                        }
                    }
                }
            }
            if (from != null && to != null) {
                HyperlinkEntry hyperlinkEntry = new HyperlinkEntry();
                hyperlinkEntry.setType(1);
                // The address is the target page id, "?", then the target topic id, e.g. page 5
                // and topic 42 give "5?42".
                hyperlinkEntry.setAddr(sheet.getIdValue() + "?" + to.getId());
                // The target's text becomes the description when it is not empty.
                String tagName = to.ensureTextHolder().getTextModel().concatText();
                if (!TextUtils.isEmpty(tagName)) {
                    hyperlinkEntry.setDescription(tagName);
                }
                from.getHyperlinkList().add(hyperlinkEntry);
                from.refreshLayout();
            }
        }
        // Editor refresh and image relinking run once, after all sheets and links are done.
        workbook.getEditor().refreshView();
        workbook.getEditor().relinkMissingImages();
        return true;
    }

    /**
     * Topic outline codes: rect and rectangle 2, ellipse and oval 3, circle 4, line and underline
     * 5, none 6, diamond 7, data and parallelogram 8; anything else 1.
     */
    public final int parseTopicShape(String shape) {
        switch (shape) {
            case "rect":
                return 2;
            case "ellipse":
                return 3;
            case "circle":
                return 4;
            case "line":
                return 5;
            case "underline":
                return 5;
            case "none":
                return 6;
            case "diamond":
                return 7;
            case "data":
                return 8;
            case "parallelogram":
                return 8;
            case "oval":
                return 3;
            case "rectangle":
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Computes a default control point, then replaces it with the element's position child when
     * present. The default lies at 26% of the end-to-end distance, 15 degrees off the line, and
     * index "1" is turned a further half circle. Example: ends 100 apart horizontally give about
     * (25.1, 6.7) for index 0 and (-25.1, -6.7) for index 1.
     */
    public final void parseControlPoint(XmlPullParser parser, SparseArray<PointF> controlPoints, DiagramShape beginShape, DiagramShape endShape) {
        String index = parser.getAttributeValue("", "index");
        float dx = endShape.getPosition().getXValue() - beginShape.getPosition().getXValue();
        float dy = endShape.getPosition().getYValue() - beginShape.getPosition().getYValue();
        float baseRadian = (float) Math.sqrt(dy * dy + dx * dx) * 0.26F;
        double angle = Math.atan2(dy, dx) + Math.toRadians(15.0);
        // Indexes other than "0" and "1" store nothing.
        if (index.equals("1")) {
            angle += Math.PI;
        }
        double radius = baseRadian;
        float xx = (float) (Math.cos(angle) * radius), yy = (float) (radius * Math.sin(angle));
        if (index.equals("0")) {
            controlPoints.put(0, new PointF(xx, yy));
        } else if (index.equals("1")) {
            controlPoints.put(1, new PointF(xx, yy));
        }
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("control-point") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "position":
                            if (index.equals("0")) {
                                controlPoints.put(0, parsePoint(parser));
                            } else if (index.equals("1")) {
                                controlPoints.put(1, parsePoint(parser));
                            }
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Floating topics are moved before callouts, so callouts anchored to a moved topic read its
     * new position.
     */
    public final void flushPositions() {
        applyPositions(topicPositions);
        applyPositions(calloutPositions);
    }

    /**
     * Returns the control points keyed 0 and 1 as filled by parseControlPoint.
     */
    public final SparseArray<PointF> parseControlPoints(XmlPullParser parser, DiagramShape from, DiagramShape to) {
        SparseArray<PointF> controlPoints = new SparseArray<>();
        try {
            int eventType = parser.next();
            while (parser.getName() == null || !parser.getName().equals("control-points") || eventType != XmlPullParser.END_TAG) {
                if (parser.getName() != null && eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "control-point":
                            parseControlPoint(parser, controlPoints, from, to);
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return controlPoints;
    }

    /**
     * Moves every stored shape: callouts relative to their owner, other shapes to their stored
     * point plus half the grid size. Entries whose shape is gone are skipped, and the callout map
     * is told apart by identity with calloutPositions.
     */
    public final void applyPositions(SparseArray<PointF> positionMaps) {
        for (int i = 0; i < positionMaps.size(); i++) {
            DiagramShape shape = currentSheet.getShapeById(positionMaps.keyAt(i));
            PointF point = positionMaps.valueAt(i);
            if (shape == null || point == null) {
                continue;
            }
            if (positionMaps == calloutPositions) {
                // callout positions are relative to the topic they belong to
                CalloutShape callout = shape.asCallout();
                MindShape caller = currentSheet.getShapeThemeById(callout.getCalloutId());
                if (caller != null) {
                    // Example: owner at (200,100) and offset (40,-30) move the callout center to
                    // (240,70).
                    float x = caller.getPosition().getXValue() + point.x;
                    float y = caller.getPosition().getYValue() + point.y;
                    callout.moveCenterTo(new PointF(x, y));
                    callout.updateRoute(caller, true);
                }
            } else {
                // Example: a 1000 by 800 grid and point (-120, 40) give center (380, 440).
                int[] size = ScreenScale.gridSize(workbook.getContext());
                float x = point.x + size[0] * 0.5f;
                float y = point.y + size[1] * 0.5f;
                shape.moveCenterTo(new PointF(x, y));
                // Floating topics also store the moved position as their own position.
                if (shape.asTopic() != null && shape.getShapeType() == ElementId.ID4_Floating) {
                    shape.asTopic().setPosition(new PointF(shape.getPosition().getXValue(), shape.getPosition().getYValue()));
                }
                if (shape.asEdge() != null) {
                    shape.asEdge().setGeometryVisible(true);
                }
                shape.updateMatrix();
                shape.updateBounds(false);
            }
        }
    }

    /**
     * Node of the branch color ring built by applyThemeMap; as an inner class, each node holds a
     * reference to its importer.
     */
    public class ColorNode {
        public String color;
        public ColorNode next;

        public String getColor() {
            return color;
        }

        public ColorNode getNext() {
            return next;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setNext(ColorNode next) {
            this.next = next;
        }
    }
}
