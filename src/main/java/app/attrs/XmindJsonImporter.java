/*
 * Rebuilds a multi-sheet mind-map document from the content.json in a directory: each JSON sheet
 * becomes a page holding topics, boundaries, summaries, callouts, branch connectors, markers,
 * images, notes, labels and relationship curves. importFile sets the workbook, base path and map
 * file, then parseFile streams the sheet array. For each sheet, readTheme sets page fill, branch
 * colours and fonts, indexTopics stamps depth keys, and createTopic with createChildren walks the
 * topic tree depth first. Each element's look comes from resolveStyle, which layers type defaults,
 * depth, class and inline properties; the apply and map methods turn these into line, fill, shape
 * and text formats. Shared fields carry the current sheet, source-to-shape id tables, pending
 * offsets and callouts, and the colour cursor; internal links are resolved only after every sheet
 * exists.
 */
package app.attrs;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.melnoro.edbean.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.eddata2.entity.MapFile;

import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.ConnectPoints;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.core.layout.LineFormat;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.sector.geom.CurveSegment;
import app.sector.geom.PathGeometry;
import app.sector.geom.ScreenScale;
import app.hyperlink.AttachmentItem;
import app.hyperlink.HyperlinkEntry;
import app.marks.Mark;
import app.marks.MarkGroup;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.ListStyle;
import j.h.c.h.svg.Paragraph;
import j.h.c.h.svg.ParagraphFormat;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.diagram.theme.Theme;
import app.format.types.ElementId;
import app.file2.util.MapFileUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Imports a JSON sheet array into the current BackgroundController, one DiagramPage per sheet object.
 * Per-sheet state (idMap, topicIdMap, offsets, callouts, colour cycle) is reset after each sheet.
 * hrefMap and sheetIdMaps persist, so links between sheets are resolved once every sheet exists.
 */
public class XmindJsonImporter extends StringFilter {
    /**
     * Source JSON topic objects keyed by their "id", filled by indexTopics for every topic it
     * reaches; unlike idMap it is not cleared between sheets, so entries from earlier sheets stay.
     */
    public Map<String, JSONObject> jsonById = new HashMap<>();
    /**
     * Source id to new shape id, kept as a decimal string, for the current sheet only. createTopic
     * adds topics and readRanges adds boundaries and summaries; addRelationships reads it, and
     * parseFile copies it into sheetIdMaps and then clears it, so it must be read before the
     * sheet's reset.
     */
    public Map<String, String> idMap = new HashMap<>();
    /**
     * Maps a summary range's "topicId" to the id of the summary shape made for it. readRanges
     * fills it while the parent topic is processed, before createChildren runs, so createTopic can
     * place each summary topic inside its summary when that child is built.
     */
    public Map<String, String> topicIdMap = new HashMap<>();
    /**
     * Pending centre offsets of floating topics keyed by shape id; applyOffsetsTo reads each one
     * as relative to half the grid size once the whole tree exists.
     */
    public SparseArray<PointF> attachedOffsets = new SparseArray<>();
    /**
     * Pending offsets of callouts keyed by callout id; applyOffsetsTo adds each one to the
     * position of the callout's owner shape.
     */
    public SparseArray<PointF> detachedOffsets = new SparseArray<>();
    /**
     * Per-page copy of idMap taken at the end of each sheet, so links can be matched to topics on
     * any page after all sheets are built.
     */
    public Map<DiagramPage, Map<String, String>> sheetIdMaps = new HashMap<>();
    /**
     * Internal links waiting to be resolved: source id of the linking topic to source id of the
     * target. addHyperlink fills it across all sheets and parseFile never clears it, so targets on
     * later sheets can still be found.
     */
    public Map<String, String> hrefMap = new HashMap<>();
    /**
     * Callouts built from boundary and summary titles, keyed by the range shape's id value;
     * parseFile attaches them once the sheet's tree is built and then clears the table.
     */
    public SparseArray<CalloutShape> calloutTopics = new SparseArray<>();
    /**
     * Page controller taken from PageManager in importFile; every created page is appended to its
     * page list, and its theme store, image store, context and editor are used throughout.
     */
    public BackgroundController workbook;
    /**
     * Page currently being filled. Most methods create shapes on it and look shapes up in it by
     * id, so they only make sense while parseFile is processing a sheet. It is never set back to
     * null.
     */
    public DiagramPage sheet;
    /**
     * Directory given to importFile; content.json, images and attached resources are resolved
     * under it, and isWithinDir keeps resolved paths inside it.
     */
    public String basePath;
    /**
     * Theme JSON of the sheet being read. It is replaced only when a sheet has a "theme" key and
     * is not reset between sheets, and getStyleObject installs defaultTheme when it is null or
     * empty, so a later sheet without its own theme reuses what is left here.
     */
    public JSONObject theme;
    /**
     * Root topic JSON of the current sheet, set in parseFile just before the tree walk.
     */
    public JSONObject rootTopic;
    /**
     * Font family from the map style's cjk-font-family. When non-blank, resolveStyle writes it
     * over fo:font-family for every styled element, and it is not reset between sheets.
     */
    public String cjkFontFamily;
    /**
     * Cursor into the circular list of branch colours built by readTheme; applyConnector takes its
     * value for each main branch and then steps to the next node.
     */
    public ColorNode lineColorNode;
    /**
     * Head of the circular colour list; colour cycling is off while it is null or its value is
     * blank.
     */
    public ColorNode lineColorList;
    /**
     * Connector colour fallback: set from the central topic's line-color or #333333 when that
     * topic is styled, overwritten by each colour taken from the ring, and used when a parent has
     * no connector of its own.
     */
    public String connectorColor;
    /**
     * Last colour taken from the ring, or null. applyBorderStyle uses it as the border colour of
     * main topics and subtopics lacking their own colour, and keeps a main topic's border width at
     * 1 while it is set.
     */
    public String branchColor;
    /**
     * Page background from the map style's svg:fill; applyTextStyle measures its brightness to
     * choose dark or white text when a topic's own fill is none or missing.
     */
    public String fillColor;
    /**
     * Value of the map style's line-tapered; when it equals "tapered", applyConnector thins the
     * connectors of the central topic's children.
     */
    public String lineTapered;
    /**
     * Cloud file record of the workbook; addHyperlink copies attached resources into its media
     * directory.
     */
    public MapFile mapFile;

    /**
     * Singly linked node holding one colour string; readTheme closes the nodes into a ring so
     * branch colours repeat.
     */
    public class ColorNode {
        public String value;
        public ColorNode next;

        public String getValue() {
            return this.value;
        }

        public ColorNode getNext() {
            return this.next;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setNext(ColorNode next) {
            this.next = next;
        }
    }

    /**
     * Keeps no state from displayName; workbook, base path and map file are only set by
     * importFile, so importFile has to run before parseFile.
     */
    public XmindJsonImporter(String displayName) {
    }

    /**
     * Entry point: uri names a directory, not a file. The sheets are read from its content.json
     * into the page PageManager reports as current, and parseFile's result is returned.
     */
    @Override
    public boolean importFile(String uri) {
        this.basePath = uri;
        this.workbook = PageManager.getCurrentPage();
        this.mapFile = workbook.getCloudFile();
        return parseFile(this.basePath + "/content.json");
    }

    /**
     * Returns false for a blank name, a missing file, or when opening or JSON parsing fails; true
     * once every sheet and link has been processed. Exceptions other than those two are not caught
     * here.
     */
    public final boolean parseFile(String fileName) {
        if (TextUtil.isBlank(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        // Streams the top-level array with JSONReader, so sheets are read one object at a time
        // instead of parsing the whole file first.
        try (JSONReader jsonReader = new JSONReader(new BufferedReader(new InputStreamReader(new FileInputStream(file))))) {
            jsonReader.startArray();
            while (jsonReader.hasNext()) {
                Object entry = jsonReader.readObject();
                // Array elements that are not objects are skipped without creating a page.
                if (!(entry instanceof JSONObject)) {
                    continue;
                }
                JSONObject json = (JSONObject) entry;
                // The page is created and added before rootTopic is checked, so a sheet without a
                // root topic still leaves an empty page, and the per-sheet reset at the end of the
                // loop is skipped for it.
                sheet = PageManager.createPage(workbook, null);
                workbook.getPages().add(sheet);
                // Only overwritten when present; otherwise the previous sheet's theme, or the
                // default installed by getStyleObject, stays in effect.
                if (json.containsKey("theme")) {
                    theme = json.getJSONObject("theme");
                }
                // The stored theme with id 73 is copied into the page's colour theme when the
                // store has it; the file's own theme JSON is applied separately through element
                // styles.
                Theme predefinedTheme = workbook.getThemeStore().getThemeById(73);
                if (predefinedTheme != null) {
                    sheet.getColorTheme().copyFrom(predefinedTheme);
                }
                if (!json.containsKey("rootTopic")) {
                    continue;
                }
                if (json.containsKey("title")) {
                    sheet.setName(json.getString("title"));
                }
                // readTheme must run before the tree is built: it sets fillColor, the branch
                // colour ring, lineTapered and cjkFontFamily, which the styling methods read.
                readTheme(json);
                rootTopic = json.getJSONObject("rootTopic");
                rootTopic.getString("title");
                // indexTopics stamps "level" keys into the JSON before any topic is built; the
                // root counts as level 1, so main topics receive "level2" and resolveStyle can
                // match them to theme entries.
                indexTopics(rootTopic, 1);
                List<Integer> priNodes = new ArrayList<>();
                // Builds the whole tree depth first. With no parent, owner or summary flag the
                // root becomes the central topic; priNodes is the empty boundary list it passes
                // down.
                createTopic(rootTopic, null, priNodes, 0, 0, -1, false, null, false, 0, false);
                // Titles of boundaries and summaries become callouts attached after the tree is built
                for (int i = 0; i < calloutTopics.size(); i++) {
                    // Only boundaries still without children receive their title callout; the keys
                    // are the boundary ids recorded by createSummary.
                    BoundaryShape boundary = sheet.getBoundaryById(calloutTopics.keyAt(i));
                    if (boundary == null || boundary.getChildren().size() != 0) {
                        continue;
                    }
                    CalloutShape callout = calloutTopics.valueAt(i);
                    boundary.insertSubShape(callout, -1, false);
                    callout.setSuperId(calloutTopics.keyAt(i));
                    callout.setCalloutId(calloutTopics.keyAt(i));
                    // The owner is the topic found inside the boundary; the callout is anchored to
                    // it and placed at the middle of the boundary's right edge before its route is
                    // computed.
                    Topic owner = boundary.findChild(false);
                    callout.setAnchorTopic(owner, true);
                    float right = boundary.getBounds().right;
                    float centerY = boundary.getBounds().centerY();
                    callout.moveCenterTo(new PointF(right, centerY));
                    callout.updateRoute(boundary, true);
                    Vector<BoundaryShape> boundaries = new Vector<>();
                    // If the boundary sits strictly between the first and last connectors
                    // collected from the owner, the callout also joins the following one and takes
                    // its id as sort order. Example: collected [b0, b1, b2] with boundary b1 gives
                    // index 1, so the callout joins b2; b0 or b2 leave it alone.
                    owner.collectConnectors(boundaries);
                    int indexOf = boundaries.indexOf(boundary);
                    if (indexOf > 0 && indexOf < boundaries.size() - 1) {
                        indexOf++;
                        BoundaryShape next = boundaries.elementAt(indexOf);
                        next.addSubShape(callout);
                        callout.setSortOrder(next.getIdValue());
                    }
                    callout.refreshLayout();
                    sheet.insertNode(callout);
                }
                // Offsets are applied only now because a callout's offset is added to its owner's
                // position, so owners must already exist and be placed.
                applyOffsets();
                // Layout runs before relationships are added, so relationship curves start from
                // laid-out topic positions.
                sheet.applyLayoutAny(false);
                sheet.relayoutAll();
                MapLayoutHelper.relayoutMap(sheet);
                // Relationships resolve their ends through idMap, so they must be created before
                // idMap is cleared below.
                if (json.containsKey("relationships") && json.get("relationships") instanceof JSONArray) {
                    addRelationships(json.getJSONArray("relationships"));
                }
                // A root with a flexible layout switches the whole page to the fish-left layout
                // mode.
                if (sheet.getRootTopic() != null && sheet.getRootTopic().hasFlexibleLayout()) {
                    sheet.setLayoutMode(LayoutMode.OLyt_FishLeft);
                }
                sheet.updateLayout();
                // A copy is stored because idMap itself is cleared next; the copies are what the
                // link pass after the loop searches.
                sheetIdMaps.put(sheet, new HashMap<>(idMap));
                // theme, cjkFontFamily, jsonById and hrefMap are not part of this reset, so they
                // carry into the next sheet.
                priNodes.clear();
                topicIdMap.clear();
                idMap.clear();
                attachedOffsets.clear();
                detachedOffsets.clear();
                calloutTopics.clear();
                connectorColor = "";
                lineColorNode = null;
                lineColorList = null;
                branchColor = null;
                fillColor = "";
                lineTapered = "";
            }
            jsonReader.endArray();
            List<DiagramPage> pages = workbook.getPages();
            // Resolve links between topics, possibly across sheets
            for (Map.Entry<String, String> entry : hrefMap.entrySet()) {
                // Every page is searched for both ends, so start and target may lie on different
                // pages; if several pages map the same source id, the last page in the list wins.
                Topic endTopic = null;
                Topic startTopic = null;
                DiagramPage endPage = null;
                for (int i = 0; i < pages.size(); i++) {
                    if (sheetIdMaps.containsKey(pages.get(i))) {
                        Map<String, String> pageIdMap = sheetIdMaps.get(pages.get(i));
                        if (pageIdMap != null) {
                            if (pageIdMap.containsKey(entry.getKey())) {
                                int id = TextUtil.parseIntSafe(pageIdMap.get(entry.getKey()));
                                if (pages.get(i).findTopicById(id) != null) {
                                    startTopic = pages.get(i).findTopicById(id);
                                }
                            }
                            if (pageIdMap.containsKey(entry.getValue())) {
                                int id2 = TextUtil.parseIntSafe(pageIdMap.get(entry.getValue()));
                                if (pages.get(i).findTopicById(id2) != null) {
                                    endTopic = pages.get(i).findTopicById(id2);
                                    endPage = pages.get(i);
                                }
                            }
                        }
                    }
                }
                if (startTopic != null && endTopic != null) {
                    HyperlinkEntry hyperlinkEntry = new HyperlinkEntry();
                    // Type 1 marks an in-document link; the sub-address joins the target page id
                    // and topic id with "?", so page 5 and topic 12 give "5?12".
                    hyperlinkEntry.setType(1);
                    hyperlinkEntry.setSubAddr(endPage.getIdValue() + "?" + endTopic.getId());
                    // The target's concatenated text becomes the link description only when it is
                    // non-empty.
                    String addr = endTopic.ensureTextHolder().getTextModel().concatText();
                    if (!TextUtils.isEmpty(addr)) {
                        hyperlinkEntry.setDescription(addr);
                    }
                    startTopic.getSidePanel().addLink(hyperlinkEntry);
                    startTopic.refreshLayout();
                }
            }
            // The view is refreshed and missing images relinked once, after all sheets and links
            // are done.
            workbook.getEditor().refreshView();
            workbook.getEditor().relinkMissingImages();
            return true;
        } catch (FileNotFoundException | JSONException e) {
            String message = e.getMessage();
            // A syntax error before any page was created sets the inherited enabled flag; since
            // sheet is never reset to null, this case can only arise before this instance has
            // created its first page.
            if (!TextUtils.isEmpty(message) && message.contains("syntax error") && sheet == null) {
                this.enabled = true;
            }
        }
        return false;
    }

    /**
     * Builds a topic's children in the order attached, detached, callout, summary. numRanges maps
     * this topic's boundary and summary shape ids to child index spans, subBased holds boundary
     * ids inherited from ancestors, lineWidth is the parent's connector width and right the number
     * of children on the first side.
     */
    public final void createChildren(JSONObject children, Topic parent, SparseArray<Point> numRanges, List<Integer> subBased, int lineWidth, int right, String structure, boolean treeLayout) {
        // A blank structure inherits the caller's tree flag; otherwise a structure naming tree,
        // org-chart or logic counts as a tree layout.
        boolean childTreeLayout = TextUtil.isBlank(structure) ? treeLayout : structure.contains("tree") || structure.contains("org-chart") || structure.contains("logic");
        ArrayList<Integer> ids = new ArrayList<>();
        if (children.containsKey("attached") && (children.get("attached") instanceof JSONArray)) {
            JSONArray attached = children.getJSONArray("attached");
            int l = attached.size();
            // With no split given, the first side takes the larger half: 5 children give right = 2
            // + 1 = 3, 4 children give 2.
            if (right < 1) {
                right = l / 2;
                if (l % 2 == 1) {
                    right++;
                }
            }
            // Only the plain "map" structure marks the last child of the first side: with right =
            // 3 that is index 2.
            int middel = !TextUtil.isBlank(structure) && structure.equals("map") ? right - 1 : -1;
            int subSheetId = -1;
            for (int i = 0; i < l; i++) {
                int min = Integer.MAX_VALUE;
                List<Integer> subNums = new ArrayList<>(subBased);
                int sheetId = 0;
                // Every range whose span covers index i adds its id to the child's boundary list,
                // and the narrowest covering range becomes its sort number. Example: ranges A
                // (0,3) and B (1,2) with i = 2 add both, and B wins with width 1 against 3.
                for (int j = 0; j < numRanges.size(); j++) {
                    Point p = numRanges.valueAt(j);
                    int start = p.x;
                    int end = p.y;
                    if (start <= i && i <= end) {
                        subNums.add(Integer.valueOf(numRanges.keyAt(j)));
                        int k = end - start;
                        if (min > k) {
                            sheetId = numRanges.keyAt(j);
                            min = k;
                        }
                    }
                }
                // Position 0 leaves priority unset, 1 sets priority 1 and 2 sets priority 0 in
                // createTopic. Clockwise maps give 1 from index ceil(l/2) on, vertical timelines
                // on even indexes, anticlockwise maps from index right on, any other structure
                // before index right. Example: l = 5, right = 3 and logic.right give 1, 1, 1, 2,
                // 2.
                int position;
                if (!TextUtil.isBlank(structure)) {
                    position = 2;
                    if (structure.equals("map.clockwise")) {
                        if (i >= (l % 2 == 1 ? l / 2 + 1 : l / 2)) {
                            position = 1;
                        }
                    } else if (structure.equals("timeline.vertical") ? i % 2 != 1
                            : structure.equals("map.anticlockwise") ? i >= right : i < right) {
                        position = 1;
                    }
                } else {
                    position = 0;
                }
                // subSheetId is the insertion argument handed to parent.insertSubShape: -1 until
                // the marked middle child exists, then that child's shape id for the remaining
                // siblings.
                Topic shape = createTopic(attached.getJSONObject(i), parent, subNums, position, sheetId, lineWidth, childTreeLayout, null, false, subSheetId, false);
                // Requiring middel > 0 means a split of 1, which marks index 0, never changes the
                // insertion argument.
                if (middel > 0 && middel == i && shape != null) {
                    subSheetId = shape.getId();
                }
            }
        }
        if (children.containsKey("detached") && (children.get("detached") instanceof JSONArray)) {
            JSONArray node = children.getJSONArray("detached");
            // Detached children become floating topics with no parent and a fresh empty boundary
            // list, so they ignore this topic's ranges.
            for (int i = 0; i < node.size(); i++) {
                createTopic(node.getJSONObject(i), null, ids, 0, 0, -1, false, null, true, 0, false);
            }
        }
        if (children.containsKey("callout") && (children.get("callout") instanceof JSONArray)) {
            JSONArray callOuts = children.getJSONArray("callout");
            // Callouts are built with this topic as owner, so createTopic makes callout shapes
            // inserted into it; they inherit the ancestors' boundary ids.
            for (int i = 0; i < callOuts.size(); i++) {
                createTopic(callOuts.getJSONObject(i), null, subBased, 0, 0, -1, false, parent, false, 0, false);
            }
        }
        if (children.containsKey("summary") && (children.get("summary") instanceof JSONArray)) {
            JSONArray summaries = children.getJSONArray("summary");
            // Summary topics are built without a parent; createTopic then places each one inside
            // the summary shape whose topicId names it.
            for (int i = 0; i < summaries.size(); i++) {
                createTopic(summaries.getJSONObject(i), null, subBased, 0, 0, -1, false, null, false, 0, true);
            }
        }
    }

    /**
     * Creates one shape from topic JSON, styles it and recurses into its children; returns null
     * for null JSON or when no shape is created. position selects priority, number is a sort order
     * used when non-zero, lineWidth the parent's connector width (-1 for none), main a callout
     * owner, topicFlag a floating topic, sheetId the insertion argument into parent.
     */
    public final Topic createTopic(JSONObject n, Topic parent, List<Integer> boundaries, int position, int number, int lineWidth, boolean treeLayout, Topic main, boolean topicFlag, int sheetId, boolean summaryTopic) {
        if (n == null) {
            return null;
        }
        // Default box is 150 by 100 at the origin. For the root, RectF takes left, top, right,
        // bottom, so a grid of 200 by 160 gives 100..150 by 80..100: width 50, height 20, centre
        // (125, 90).
        RectF box = new RectF(0.0f, 0.0f, 150.0f, 100.0f);
        ScreenScale.getDensity();
        Topic topic;
        // Shape type order: a callout owner wins, then the summary flag, then the floating flag;
        // otherwise no parent gives the central topic, a central-topic parent a main topic, and
        // any deeper parent a subtopic.
        if (main != null) {
            topic = sheet.createShape(ElementId.ID4_Callout, true).asCallout();
            CalloutShape cs = topic.asCallout();
            cs.setCalloutId(main.getId());
            main.insertSubShape(cs, -1, true);
        } else if (summaryTopic) {
            topic = sheet.createShape(ElementId.ID4_SummaryTopic, true).asTopic();
        } else {
            ElementId topicType;
            if (topicFlag) {
                topicType = ElementId.ID4_Floating;
            } else if (parent == null) {
                topicType = ElementId.ID4_MainIdea;
                int[] gsize = ScreenScale.gridSize(workbook.getContext());
                box = new RectF(gsize[0] * 0.5f, gsize[1] * 0.5f, 150.0f, 100.0f);
            } else {
                topicType = parent.getShapeType() == ElementId.ID4_MainIdea ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic;
            }
            topic = sheet.createShape(topicType, true).asTopic();
        }
        if (topic == null) {
            return null;
        }
        topic.resetState();
        if (parent != null) {
            parent.collectChildren(new Vector<>(), false, false);
            // The topic is inserted into its parent before styling, because applyConnector and
            // applyBorderStyle look at its super shape and owner.
            parent.insertSubShape(topic, sheetId, true);
        }
        // Only a non-blank source id with a non-zero shape id is recorded, so topics without ids
        // cannot be ends of relationships or links.
        String id = n.getString("id");
        if (!TextUtil.isBlank(id) && topic.getId() != 0) {
            this.idMap.put(id, String.valueOf(topic.getId()));
        }
        String childId = topicIdMap.get(id);
        // A summary topic looks up the summary made by its parent's readRanges, which ran before
        // createChildren, so the entry already exists. The topic is then parented to the sheet and
        // inserted first into that summary.
        if (summaryTopic && !TextUtil.isBlank(childId)) {
            int idInt = TextUtil.parseIntSafe(childId);
            BoundaryShape shape = sheet.getBoundaryById(idInt);
            if (shape != null) {
                topic.setSuperId(idInt);
                topic.setParent(sheet);
                shape.insertSubShape(topic, 0, true);
            }
        }
        topic.setWidth(box.width());
        topic.setHeight(box.height());
        topic.moveTo(new PointF(box.centerX(), box.centerY()));
        int rightNumber;
        // right-number from the extensions, or 0, which later falls back to half the attached
        // children rounded up.
        if (n.containsKey("extensions") && (n.get("extensions") instanceof JSONArray)) {
            rightNumber = readRightNumber(n.getJSONArray("extensions"));
        } else {
            rightNumber = 0;
        }
        // The returned structure name, or null, steers connector and border choices below and is
        // passed down to the children.
        String structem = applyStructure(n, topic);
        if (position != 0) {
            topic.setPriority(position == 1 ? 1 : 0);
        }
        String titling = n.getString("title");
        // Only CRLF pairs are removed; a missing title becomes an empty string.
        String textStr = titling != null ? titling.replace("\r\n", "") : "";
        // The returned connector width is what the children receive as lineWidth.
        int applyTopicStyles = applyTopicStyles(n, topic, lineWidth, structem, treeLayout, topicFlag, textStr, summaryTopic);
        // Coordinates are kept only for floating topics and callouts; applyPosition drops them for
        // other kinds.
        JSONObject oPos = n.getJSONObject("position");
        if (oPos != null && !oPos.isEmpty()) {
            applyPosition(oPos, topic, main, structem, topicFlag);
        }
        // Joins the boundaries passed down from ancestors and takes number as sort order when it
        // is non-zero.
        applySharedRanges(topic, boundaries, number, main);
        if (n.containsKey("image")) {
            addImage(n.getJSONObject("image"), topic);
        }
        if (n.containsKey("markers") && (n.get("markers") instanceof JSONArray)) {
            JSONArray markers = n.getJSONArray("markers");
            if (markers != null && !markers.isEmpty()) {
                addMarkers(markers, topic);
            }
        }
        JSONObject numbering = n.getJSONObject("numbering");
        if (numbering != null && !numbering.isEmpty()) {
            applyNumbering(numbering, topic);
        }
        if (n.containsKey("href")) {
            addHyperlink(n.getString("href"), id, topic, textStr);
        }
        if (n.containsKey("notes")) {
            addNotes(n.getJSONObject("notes"), topic);
        }
        if (n.containsKey("labels") && (n.get("labels") instanceof JSONArray)) {
            addLabels(n.getJSONArray("labels"), topic);
        }
        // This topic's boundaries and summaries are created now, before its children, and share
        // one map from shape id to child span; summaries are read second and can replace a
        // boundary over the same span.
        SparseArray<Point> ranges = new SparseArray<>();
        if (n.containsKey("boundaries") && (n.get("boundaries") instanceof JSONArray)) {
            readRanges(n.getJSONArray("boundaries"), ranges, false);
        }
        if (n.containsKey("summaries") && (n.get("summaries") instanceof JSONArray)) {
            readRanges(n.getJSONArray("summaries"), ranges, true);
        }
        // A floating topic whose only range is a master range (-1, -1) joins that boundary itself
        // and takes its id as sort order.
        if (ranges.size() == 1 && topic.getShapeType() == ElementId.ID4_Floating) {
            Point point = ranges.valueAt(0);
            if (point.x < 0 && point.y < 0) {
                List<Integer> values = new ArrayList<>();
                int key = ranges.keyAt(0);
                values.add(Integer.valueOf(key));
                applySharedRanges(topic, values, key, null);
            }
        }
        JSONObject oChildren = n.getJSONObject("children");
        if (oChildren != null && !oChildren.isEmpty()) {
            if (oChildren.containsKey("attached") && (oChildren.get("attached") instanceof JSONArray)) {
                JSONArray start = oChildren.getJSONArray("attached");
                // Without an extension value the first side gets half the attached children
                // rounded up: 7 give 4.
                if (rightNumber == 0 && start != null && !start.isEmpty()) {
                    int odd = start.size() % 2;
                    int half = start.size() / 2;
                    rightNumber = odd != 0 ? half + 1 : half;
                }
            }
            createChildren(oChildren, topic, ranges, boundaries, applyTopicStyles, rightNumber, structem, treeLayout);
        }
        // A branch marked folded is collapsed after its children are built.
        if (n.containsKey("branch") && n.getString("branch").equals("folded")) {
            topic.setCollapsed(true);
        }
        // The topic is inserted into the sheet only after its whole subtree, then its matrix,
        // bounds and layout are updated.
        sheet.insertNode(topic);
        topic.updateMatrix();
        topic.updateBounds(false);
        topic.refreshLayout();
        return topic;
    }

    /**
     * Stores x and y for later: floating topics go to attachedOffsets, callouts (main given) to
     * detachedOffsets, and other topics' positions are dropped since layout places them. Nothing
     * happens when neither key is present.
     */
    public final void applyPosition(JSONObject oPos, Topic topic, Topic main, String structem, boolean isFloating) {
        if (!oPos.containsKey("x") && !oPos.containsKey("y")) {
            return;
        }
        float x = oPos.getFloat("x");
        float y = oPos.getFloat("y");
        PointF roginPoint = new PointF(x, y);
        if (isFloating) {
            attachedOffsets.put(topic.getId(), roginPoint);
            if (TextUtil.isBlank(structem)) {
                // A floating topic without its own structure opens to the right when x >= 0 and to
                // the left otherwise.
                topic.setLayouts(x >= 0.0f ? LayoutMode.OLyt_RightMap : LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            }
        } else if (main != null) {
            detachedOffsets.put(topic.getId(), roginPoint);
        }
    }

    /**
     * Adds the topic to the boundaries it belongs to and sets its sort order. A positive super id,
     * or a callout owner, with layer index above 0 passes on that shape's boundary connectors and
     * layer index; then each id in ranges naming an existing boundary adds the topic, and a
     * non-zero number overrides the earlier sort order.
     */
    public final void applySharedRanges(Topic topic, List<Integer> ranges, int number, Topic main) {
        int superId = topic.getSuperId();
        int i = 0;
        if (superId > 0) {
            Topic topic2 = sheet.findTopicById(superId);
            if (topic2 != null && topic2.getLayerIndex() > 0) {
                Vector<BoundaryShape> boundaries = new Vector<>();
                topic2.collectConnectors(boundaries);
                for (int j = 0; j < boundaries.size(); j++) {
                    boundaries.get(j).addSubShape(topic);
                }
                topic.setSortOrder(topic2.getLayerIndex());
            }
        } else if (main != null && main.getLayerIndex() > 0) {
            Vector<BoundaryShape> boundaries2 = new Vector<>();
            main.collectConnectors(boundaries2);
            for (int j = 0; j < boundaries2.size(); j++) {
                boundaries2.get(j).addSubShape(topic);
            }
            topic.setSortOrder(main.getLayerIndex());
        }
        while (i < ranges.size()) {
            BoundaryShape boundary = sheet.getBoundaryById(ranges.get(i).intValue());
            if (boundary != null) {
                boundary.addSubShape(topic);
            }
            i++;
        }
        if (number != 0) {
            topic.setSortOrder(number);
        }
    }

    /**
     * Applies connector, border and text in that order from one merged style; the connector step
     * goes first because it may set branchColor, which the border step reads. Returns the
     * connector width for the children.
     */
    public final int applyTopicStyles(JSONObject json, Topic topic, int lineWidth, String structure, boolean treeLayout, boolean floating, String text, boolean summaryTopic) {
        JSONObject oStyle = resolveStyle(json, topic);
        int width = applyConnector(json, oStyle, topic, lineWidth, 1, structure, treeLayout);
        applyBorderStyle(oStyle, topic, floating, 1, structure, treeLayout);
        applyTextStyle(oStyle, topic, floating, text);
        return width;
    }

    /**
     * Picks this topic's connector kind and stores it on the topic; for a topic with a super shape
     * it also builds the connector line to it with width and colour. Returns the width for the
     * children, the root's declared line width (1 by default), or -1 when JSON or style is null or
     * no connector can be made.
     */
    public final int applyConnector(JSONObject json, JSONObject style, Topic topic, int lineWidth, int defaultWidth, String structure, boolean treeLayout) {
        if (json != null && style != null) {
            boolean isStandBy = false;
            boolean horizontalLayout = false;
            // The structure name overrides treeLayout here: floating structures on a floating
            // topic use the standby kind, any map is horizontal, and otherwise only tree or
            // org-chart counts as a tree, logic not, unlike createChildren.
            if (!TextUtil.isBlank(structure)) {
                if (structure.contains(".floating") && topic.getShapeType() == ElementId.ID4_Floating) {
                    treeLayout = false;
                    isStandBy = true;
                } else if (structure.contains("map")) {
                    treeLayout = false;
                    horizontalLayout = true;
                } else {
                    treeLayout = structure.contains("tree") || structure.contains("org-chart");
                }
            }
            JSONObject oStyle2 = style.getJSONObject("properties");
            // Kind codes from a merged line-class: roundedElbow 4, elbow 3, straight 0 or 3 for
            // tree.right and tree.left, fold 7, bight and roundedfold 2; any other name keeps 5.
            int value = 5;
            if (oStyle2.containsKey("line-class") && !TextUtil.isBlank(oStyle2.getString("line-class"))) {
                String connectionName = oStyle2.getString("line-class").replace("org.xmind.branchConnection.", "");
                if (connectionName.equals("roundedElbow")) {
                    value = 4;
                } else if (connectionName.equals("elbow")) {
                    value = 3;
                } else if (connectionName.equals("straight")) {
                    if (TextUtil.isBlank(structure) || !structure.equals("tree.right") && !structure.equals("tree.left")) {
                        value = 0;
                    } else {
                        value = 3;
                    }
                } else if (connectionName.equals("fold")) {
                    value = 7;
                } else if (connectionName.equals("bight") || connectionName.equals("roundedfold")) {
                    value = 2;
                }
            } else {
                // Without a merged line-class the type style from getStyleObject is consulted; if
                // it lacks one too the kind is 5. An unknown name there falls to layout rules:
                // standby or a central topic in a map gives 5, a non-tree 4, a tree main topic 3,
                // other tree topics 4.
                JSONObject defaultStyle = getStyleObject(topic);
                if (defaultStyle != null) {
                    oStyle2 = defaultStyle.getJSONObject("properties");
                }
                if (oStyle2.containsKey("line-class") && !TextUtil.isBlank(oStyle2.getString("line-class"))) {
                    String connectionName = oStyle2.getString("line-class").replace("org.xmind.branchConnection.", "");
                    if (connectionName.equals("roundedElbow")) {
                        value = 4;
                    } else if (connectionName.equals("elbow")) {
                        value = 3;
                    } else if (connectionName.equals("straight")) {
                        if (TextUtil.isBlank(structure) || !structure.equals("tree.right") && !structure.equals("tree.left")) {
                            value = 0;
                        } else {
                            value = 3;
                        }
                    } else if (connectionName.equals("curve")) {
                        value = 5;
                    } else if (connectionName.equals("fold")) {
                        value = 7;
                    } else if (connectionName.equals("bight") || connectionName.equals("roundedfold")) {
                        value = 2;
                    } else if (isStandBy || topic.getShapeType() == ElementId.ID4_MainIdea && horizontalLayout) {
                        value = 5;
                    } else if (!treeLayout) {
                        value = 4;
                    } else {
                        switch (topic.getShapeType()) {
                            case ID4_MainTopic:
                                value = 3;
                                break;
                            default:
                                value = 4;
                                break;
                        }
                    }
                } else {
                    value = 5;
                }
            }
            topic.getShapeTextStyle().setFlags(1);
            if (value == 9) {
                topic.getShapeTextStyle().setOpacity(4);
            }
            // The kind is stored through applyAlignment; a child's connector later reads it back
            // with getAlignment as its flexo style.
            topic.getShapeTextStyle().applyAlignment(value, false);
            Topic parentShape = topic.getSuperShape();
            String defaultColor = "#333333";
            // The central topic gets no connector: it only records connectorColor and returns its
            // line-width, so "2pt" returns 2 and a missing width returns 1.
            if (parentShape == null) {
                if (oStyle2.containsKey("line-color")) {
                    connectorColor = oStyle2.getString("line-color");
                } else {
                    connectorColor = "#333333";
                }
                if (oStyle2.containsKey("line-width")) {
                    String strWidth = oStyle2.getString("line-width").replace("pt", "").replace("px", "");
                    if (!TextUtil.isBlank(strWidth)) {
                        try {
                            return TextUtil.parseIntSafe(strWidth);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return 1;
            }
            if (parentShape.asTopic() == null) {
                return -1;
            }
            MindMapConnector connection = sheet.createShape(ElementId.ID4_MMConnector, true).asMMConnector();
            if (connection == null) {
                return -1;
            }
            // The topic keeps the connector id as its line index, which later lookups through
            // getMMConnectorById rely on.
            topic.setLineIndex(connection.getId());
            connection.setSuperId(topic.getSuperId());
            int flexoStyle = parentShape.asTopic().getShapeTextStyle().getAlignment();
            connection.setFlexoStyle(flexoStyle);
            connection.getShapeTextStyle().setFlags(parentShape.getShapeTextStyle().getFlags());
            EDColor connectionColor = new EDColor(68, 134, 177);
            // When the map style asks for tapered lines, children of the central topic get
            // thickness 1 and flag 32768 on their connector, found by line index or, failing that,
            // on every connector in the parent's subtree.
            if (parentShape.getShapeType() == ElementId.ID4_MainIdea && !TextUtil.isBlank(lineTapered) && lineTapered.equals("tapered")) {
                Topic mainTopic = topic.getParentTopic();
                if (mainTopic != null) {
                    mainTopic.getShapeTextStyle().setCharSpacing(1.0f);
                    mainTopic.refreshPage(false);
                    MindMapConnector subConnector = sheet.getMMConnectorById(topic.getLineIndex());
                    if (subConnector != null) {
                        subConnector.setThickness(1.0f);
                        subConnector.getStyleSet().addFlags(32768);
                    } else {
                        Vector<MindShape> shapes = new Vector<>();
                        mainTopic.collectSubTree(shapes, false, true);
                        for (int j = 0; j < shapes.size(); j++) {
                            shapes.get(j).refreshPage(false);
                            MindMapConnector subLine = shapes.get(j).asMMConnector();
                            if (subLine != null) {
                                subLine.setThickness(1.0f);
                                subLine.getStyleSet().addFlags(32768);
                            }
                        }
                    }
                    topic.refreshPage(false);
                }
            }
            Topic mainIdea = topic.getSuperShape();
            if (mainIdea == null) {
                return -1;
            }
            // A parent with its own connector passes on that connector's weight and first colour.
            // The central topic has none, so main branches start from lineWidth, or defaultWidth
            // when negative, and connectorColor, with RGB 68, 134, 177 when connectorColor is
            // blank.
            int lineIndex = mainIdea.getLineIndex();
            int strokeWidth;
            if (sheet.getMMConnectorById(lineIndex) != null) {
                ShapeNode mainAtom = sheet.getMMConnectorById(lineIndex);
                strokeWidth = (int) mainAtom.getLineStyle().getWeight();
                connectionColor = mainAtom.getLineStyle().getFill().getFirstColor();
            } else {
                strokeWidth = lineWidth >= 0 ? lineWidth : defaultWidth;
                if (!TextUtil.isBlank(connectorColor)) {
                    connectionColor = new EDColor(ColorUtils.parseColorString(connectorColor));
                }
            }
            boolean hasColor;
            JSONObject oStyle1 = json.getJSONObject("style");
            JSONObject styleProperties;
            String styleLineColor;
            // A colour in the topic's own inline style wins over everything else; "inherited"
            // means #333333.
            if (oStyle1 != null && !oStyle1.isEmpty()
                    && (styleProperties = oStyle1.getJSONObject("properties")) != null && !styleProperties.isEmpty()
                    && !TextUtil.isBlank(styleLineColor = styleProperties.getString("line-color"))) {
                String lineColor = "inherited".equals(styleLineColor) ? "#333333" : styleLineColor;
                connectionColor = new EDColor(ColorUtils.parseColorString(lineColor));
                hasColor = true;
            } else {
                hasColor = false;
            }
            if (!hasColor) {
                // Without an inline colour, main branches take the next ring colour when a ring
                // exists, which also updates connectorColor and branchColor. Example: ring #A, #B,
                // #C gives the fourth main branch #A again. Other topics use the merged line-color
                // when it is non-blank.
                if (parentShape.getShapeType() == ElementId.ID4_MainIdea && lineColorList != null && !TextUtil.isBlank(lineColorList.getValue())) {
                    // Main branches cycle through the theme's multi-line colors
                    connectorColor = lineColorNode.getValue();
                    branchColor = lineColorNode.getValue();
                    lineColorNode = lineColorNode.getNext();
                    connectionColor = new EDColor(ColorUtils.parseColorString(connectorColor));
                } else if (oStyle2.containsKey("line-color")) {
                    String lineColor = oStyle2.getString("line-color");
                    if (!TextUtil.isBlank(lineColor)) {
                        String color = !"inherited".equals(lineColor) ? lineColor : defaultColor;
                        connectionColor = new EDColor(ColorUtils.parseColorString(color));
                    }
                }
            }
            LineFormat lineFormat = connection.getLineStyle();
            // A parent kind of 9 adds end arrow kind 4 through property code 109 before colour and
            // weight are applied with codes 101 and 120.
            if (flexoStyle == 9) {
                lineFormat.getEndArrow().setKind(4);
                connection.applyLineProperty(lineFormat, 109);
            }
            lineFormat.getFill().setSolidColor(connectionColor);
            lineFormat.setWeight(strokeWidth);
            connection.applyLineProperty(lineFormat, 101);
            connection.applyLineProperty(lineFormat, 120);
            // The connector is inserted into the sheet and its geometry, matrix and bounds are
            // made current before the width is returned.
            sheet.insertNode(connection);
            connection.setGeometryVisible(true);
            connection.updateMatrix();
            connection.updateBounds(false);
            // The return value is re-read from the merged line-width after drawing, so children
            // receive the declared width rather than the inherited one; a child whose parent has a
            // connector reads the weight from that connector instead.
            String strWidth2 = oStyle2.getString("line-width");
            if (!TextUtil.isBlank(strWidth2)) {
                String width = strWidth2.replace("pt", "").replace("px", "");
                try {
                    strokeWidth = TextUtil.parseIntSafe(width);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
            return strokeWidth;
        }
        return -1;
    }

    /**
     * Builds a shape's effective style by layering onto a copy of its type style: the depth entry
     * named by the "level" stamp, the "class" entry, cjkFontFamily, then the JSON's inline style,
     * each later layer overwriting earlier keys. Returns null for types getStyleObject does not
     * handle; with null n only the type style comes back.
     */
    public final JSONObject resolveStyle(JSONObject n, Shape parent) {
        JSONObject oStyle = getStyleObject(parent);
        if (oStyle == null) {
            return null;
        }
        JSONObject oStyle2 = oStyle.getJSONObject("properties");
        if (n != null && theme != null) {
            // indexTopics stored the level as a StringBuilder; getString turns it into text such
            // as "level3", which must also be a key of the theme to take effect.
            if (n.containsKey("level") && theme.containsKey(n.getString("level"))) {
                JSONObject oStyles = theme.getJSONObject(n.getString("level")).getJSONObject("properties");
                if (oStyles != null && !oStyles.isEmpty()) {
                    for (Map.Entry<String, Object> entry : oStyles.entrySet()) {
                        oStyle2.put(entry.getKey(), entry.getValue());
                    }
                }
                // After a depth or class layer a missing text colour defaults to #333333; topics
                // matched by neither layer get no fo:color here.
                if (!oStyle2.containsKey("fo:color")) {
                    oStyle2.put("fo:color", "#333333");
                }
            }
            // Example: class importantTopic in defaultTheme adds bold text, colour #333333 and
            // fill #FFFF00.
            if (n.containsKey("class")) {
                String className = n.getString("class");
                JSONObject oStyle1 = theme.getJSONObject(className);
                if (oStyle1 != null && !oStyle1.isEmpty()) {
                    JSONObject oStyles2 = oStyle1.getJSONObject("properties");
                    if (oStyles2 != null && !oStyles2.isEmpty()) {
                        for (Map.Entry<String, Object> entry2 : oStyles2.entrySet()) {
                            oStyle2.put(entry2.getKey(), entry2.getValue());
                        }
                        if (!oStyle2.containsKey("fo:color")) {
                            oStyle2.put("fo:color", "#333333");
                        }
                    }
                }
            }
            if (!TextUtil.isBlank(cjkFontFamily)) {
                oStyle2.put("fo:font-family", cjkFontFamily);
            }
            if (n.containsKey("style")) {
                JSONObject oStyle22 = n.getJSONObject("style");
                if (oStyle22.containsKey("properties")) {
                    for (Map.Entry<String, Object> entry3 : oStyle22.getJSONObject("properties").entrySet()) {
                        oStyle2.put(entry3.getKey(), entry3.getValue());
                    }
                }
            }
        }
        return oStyle;
    }

    /**
     * Returns a copy of the theme entry for the shape's type, with its properties cloned too, so
     * resolveStyle can write into it without touching the theme. A missing entry gives an empty
     * properties object and unsupported types give null. A null or empty theme is first replaced
     * by defaultTheme, which then stays in the field.
     */
    public final JSONObject getStyleObject(Shape n) {
        if (this.theme == null || this.theme.isEmpty()) {
            this.theme = defaultTheme();
        }
        JSONObject oStyle;
        switch (n.getShapeType()) {
            case ID4_MainIdea:
                if (this.theme.getJSONObject("centralTopic") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("centralTopic").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                // When the theme carries the same id as defaultTheme, missing fills and text
                // colours get fixed values per type.
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    JSONObject oProperty = oStyle.getJSONObject("properties");
                    if (!oProperty.containsKey("svg:fill")) {
                        oProperty.put("svg:fill", "#2A7AC2");
                    }
                    if (!oProperty.containsKey("fo:color")) {
                        oProperty.put("fo:color", "#FFFFFF");
                    }
                }
                break;
            case ID4_MainTopic:
                if (this.theme.getJSONObject("mainTopic") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("mainTopic").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    JSONObject oProperty2 = oStyle.getJSONObject("properties");
                    if (!oProperty2.containsKey("svg:fill")) {
                        oProperty2.put("svg:fill", "#E8E8E8");
                    }
                    if (!oProperty2.containsKey("fo:color")) {
                        oProperty2.put("fo:color", "#333333");
                    }
                }
                break;
            case ID4_SubTopic:
                if (this.theme.getJSONObject("subTopic") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                    break;
                }
                oStyle = this.theme.getJSONObject("subTopic").clone();
                oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                break;
            case ID4_Callout:
                if (this.theme.getJSONObject("calloutTopic") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                    break;
                }
                oStyle = this.theme.getJSONObject("calloutTopic").clone();
                oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                break;
            case ID4_Floating: {
                if (this.theme.getJSONObject("floatingTopic") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("floatingTopic").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                JSONObject oProperty4 = oStyle.getJSONObject("properties");
                if (!oProperty4.containsKey("line-color")) {
                    // A floating topic without its own line colour borrows the subTopic one when
                    // the theme contains "subTopic".
                    JSONObject subTopic = this.theme.getJSONObject("subTopic");
                    JSONObject oProperty3 = subTopic == null ? null : subTopic.getJSONObject("properties");
                    if (oProperty3 != null && oProperty3.containsKey("line-color")) {
                        oProperty4.put("line-color", oProperty3.getString("line-color"));
                    }
                }
                // Floating topics get fill #333333 whenever none is set, whatever the theme.
                if (!oProperty4.containsKey("svg:fill")) {
                    oProperty4.put("svg:fill", "#333333");
                }
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    if (!oProperty4.containsKey("svg:fill")) {
                        oProperty4.put("svg:fill", "#333333");
                    }
                    if (!oProperty4.containsKey("fo:color")) {
                        oProperty4.put("fo:color", "#FFFFFF");
                    }
                    if (!oProperty4.containsKey("line-color")) {
                        oProperty4.put("line-color", "#333333");
                    }
                }
                break;
            }
            case ID4_RelatConnector:
                if (this.theme.getJSONObject("relationship") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("relationship").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    JSONObject oProperty5 = oStyle.getJSONObject("properties");
                    if (!oProperty5.containsKey("line-color")) {
                        oProperty5.put("line-color", "#2A7AC2");
                    }
                }
                break;
            case ID4_Boundary:
                if (this.theme.getJSONObject("boundary") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("boundary").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    JSONObject oProperty6 = oStyle.getJSONObject("properties");
                    if (!oProperty6.containsKey("svg:fill")) {
                        oProperty6.put("svg:fill", "#D5E9FC");
                    }
                    if (!oProperty6.containsKey("line-color")) {
                        oProperty6.put("line-color", "#4583C2");
                    }
                }
                break;
            case ID4_Summary:
                // Summaries use the theme's summary entry when that key exists, otherwise the
                // boundary entry.
                if (this.theme.containsKey("summary")) {
                    if (this.theme.getJSONObject("summary") == null) {
                        oStyle = new JSONObject();
                        oStyle.put("properties", new JSONObject());
                    } else {
                        oStyle = this.theme.getJSONObject("summary").clone();
                        oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                    }
                } else if (this.theme.getJSONObject("boundary") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("boundary").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    JSONObject oProperty7 = oStyle.getJSONObject("properties");
                    if (!oProperty7.containsKey("svg:fill")) {
                        oProperty7.put("svg:fill", "#D5E9FC");
                    }
                    if (!oProperty7.containsKey("line-color")) {
                        oProperty7.put("line-color", "#4583C2");
                    }
                }
                break;
            case ID4_SummaryTopic: {
                if (this.theme.getJSONObject("summaryTopic") == null) {
                    oStyle = new JSONObject();
                    oStyle.put("properties", new JSONObject());
                } else {
                    oStyle = this.theme.getJSONObject("summaryTopic").clone();
                    oStyle.put("properties", oStyle.getJSONObject("properties").clone());
                }
                // A summary topic without a line colour borrows the one in the theme's subTopic
                // properties.
                JSONObject oProperty9 = oStyle.getJSONObject("properties");
                if (!oProperty9.containsKey("line-color")) {
                    JSONObject oProperty8 = this.theme.getJSONObject("subTopic").getJSONObject("properties");
                    if (oProperty8.containsKey("line-color")) {
                        oProperty9.put("line-color", oProperty8.getString("line-color"));
                    }
                }
                if (this.theme.containsKey("id") && this.theme.getString("id").equals("6518e97a4149b5f96691ab3b5d")) {
                    if (!oProperty9.containsKey("svg:fill")) {
                        oProperty9.put("svg:fill", "#333333");
                    }
                    if (!oProperty9.containsKey("fo:color")) {
                        oProperty9.put("fo:color", "#FFFFFF");
                    }
                    if (!oProperty9.containsKey("line-color")) {
                        oProperty9.put("line-color", "#000000");
                    }
                }
                break;
            }
            default:
                oStyle = null;
                break;
        }
        return oStyle;
    }

    /**
     * Fallback theme parsed afresh on each call. Its id is the one getStyleObject compares before
     * adding fixed colours, and besides the type entries it holds importantTopic, minorTopic and
     * expiredTopic, which topics can name through "class". It has no map entry, so readTheme never
     * takes a page style from it.
     */
    public final JSONObject defaultTheme() {
        return JSON.parseObject("{\n" +
                "            \"id\": \"6518e97a4149b5f96691ab3b5d\",\n" +
                "            \"importantTopic\": {\n" +
                "                \"type\": \"topic\",\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-weight\": \"bold\",\n" +
                "                    \"fo:color\": \"#333333\",\n" +
                "                    \"svg:fill\": \"#FFFF00\"\n" +
                "                }\n" +
                "            },\n" +
                "            \"minorTopic\": {\n" +
                "                \"type\": \"topic\",\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-weight\": \"bold\",\n" +
                "                    \"fo:color\": \"#333333\",\n" +
                "                    \"svg:fill\": \"#FFCB88\"\n" +
                "                }\n" +
                "            },\n" +
                "            \"expiredTopic\": {\n" +
                "                \"type\": \"topic\",\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-style\": \"italic\",\n" +
                "                    \"fo:text-decoration\": \" line-through\"\n" +
                "                }\n" +
                "            },\n" +
                "            \"centralTopic\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-family\": \"Open Sans\",\n" +
                "                    \"fo:font-weight\": \"normal\"\n" +
                "                },\n" +
                "                \"styleId\": \"5a0ad466f338cd4e379fcbc6ac\",\n" +
                "                \"type\": \"topic\"\n" +
                "            },\n" +
                "            \"boundary\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-family\": \"Open Sans\",\n" +
                "                    \"fo:font-weight\": \"normal\"\n" +
                "                },\n" +
                "                \"styleId\": \"6a197ea81a2b411f469fb810ca\",\n" +
                "                \"type\": \"boundary\"\n" +
                "            },\n" +
                "            \"floatingTopic\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-family\": \"Open Sans\",\n" +
                "                    \"fo:font-weight\": \"normal\",\n" +
                "                    \"fo:font-size\": \"12px\"\n" +
                "                },\n" +
                "                \"styleId\": \"d0ca7d1d8398da5d02d37b829c\",\n" +
                "                \"type\": \"topic\"\n" +
                "            },\n" +
                "            \"subTopic\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-weight\": \"normal\",\n" +
                "                    \"fo:text-align\": \"left\",\n" +
                "                    \"fo:font-family\": \"Open Sans\"\n" +
                "                },\n" +
                "                \"styleId\": \"a4d8a065efcaf0b96c645b7699\",\n" +
                "                \"type\": \"topic\"\n" +
                "            },\n" +
                "            \"mainTopic\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-weight\": \"normal\",\n" +
                "                    \"fo:font-family\": \"Open Sans\"\n" +
                "                },\n" +
                "                \"styleId\": \"83fa7fc7525ad26c9e943af5c7\",\n" +
                "                \"type\": \"topic\"\n" +
                "            },\n" +
                "            \"calloutTopic\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-family\": \"Open Sans\",\n" +
                "                    \"fo:font-weight\": \"normal\"\n" +
                "                },\n" +
                "                \"styleId\": \"8c0919e10e79743716f3c86f2d\",\n" +
                "                \"type\": \"topic\"\n" +
                "            },\n" +
                "            \"summaryTopic\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-family\": \"Open Sans\",\n" +
                "                    \"fo:font-weight\": \"normal\",\n" +
                "                    \"fo:font-size\": \"12px\"\n" +
                "                },\n" +
                "                \"styleId\": \"c788f68038baaa4d4edd199de8\",\n" +
                "                \"type\": \"topic\"\n" +
                "            },\n" +
                "            \"relationship\": {\n" +
                "                \"properties\": {\n" +
                "                    \"fo:font-family\": \"Open Sans\",\n" +
                "                    \"fo:font-weight\": \"normal\"\n" +
                "                },\n" +
                "                \"styleId\": \"28b8e3abe7aa107af82a98d69f\",\n" +
                "                \"type\": \"relationship\"\n" +
                "            }\n" +
                "        }");
    }

    /**
     * Scans every extension's content array for an entry named right-number with non-blank content
     * and returns its parsed value; a later match overwrites an earlier one, and 0 means none was
     * found.
     */
    public final int readRightNumber(JSONArray extensions) {
        int nums = 0;
        for (int i = 0; i < extensions.size(); i++) {
            JSONObject extension = extensions.getJSONObject(i);
            if (extension.containsKey("content") && (extension.get("content") instanceof JSONArray)) {
                JSONArray array2 = extension.getJSONArray("content");
                for (int j = 0; j < array2.size(); j++) {
                    JSONObject obj = array2.getJSONObject(j);
                    String name = obj.getString("name");
                    if (!TextUtil.isBlank(obj.getString("content")) && !TextUtil.isBlank(name) && name.equals("right-number")) {
                        nums = TextUtil.parseIntSafe(obj.getString("content"));
                    }
                }
            }
        }
        return nums;
    }

    /**
     * Sets the topic's layout from its structureClass and returns the name with its package prefix
     * removed, for example "logic.right"; without the key the map layout is used and null is
     * returned.
     */
    public final String applyStructure(JSONObject n, Topic topic) {
        if (n.containsKey("structureClass") && n.getString("structureClass") != null) {
            LayoutMode layoutMode = LayoutMode.OLyt_Map;
            String structureClass = n.getString("structureClass");
            String structureName = "";
            if (structureClass != null) {
                structureName = structureClass.replace("org.xmind.ui.", "");
            }
            // Unbalanced, clockwise and spreadsheet structures share the map layout, as do unknown
            // names; the fishbone names map mirrored, rightHeaded to fish-left and leftHeaded to
            // fish-right.
            if (structureName.equals("map.unbalanced") || structureName.equals("map") || structureName.equals("map.clockwise")) {
                layoutMode = LayoutMode.OLyt_Map;
            } else if (structureName.equals("map.anticlockwise")) {
                layoutMode = LayoutMode.OLyt_MapACW;
            } else if (structureName.equals("logic.right")) {
                layoutMode = LayoutMode.OLyt_RightMap;
            } else if (structureName.equals("logic.left")) {
                layoutMode = LayoutMode.OLyt_LeftMap;
            } else if (structureName.equals("org-chart.up")) {
                layoutMode = LayoutMode.OLyt_Top;
            } else if (structureName.equals("org-chart.down")) {
                layoutMode = LayoutMode.OLyt_Bottom;
            } else if (structureName.equals("tree.right")) {
                layoutMode = LayoutMode.OLyt_RightTree;
            } else if (structureName.equals("tree.left")) {
                layoutMode = LayoutMode.OLyt_LeftTree;
            } else if (structureName.equals("timeline.horizontal")) {
                layoutMode = LayoutMode.OLyt_TimeRight;
            } else if (structureName.equals("timeline.vertical")) {
                layoutMode = LayoutMode.OLyt_TimeBottom;
            } else if (structureName.equals("spreadsheet") || structureName.equals("spreadsheet.column")) {
                layoutMode = LayoutMode.OLyt_Map;
            } else if (structureName.equals("fishbone.rightHeaded")) {
                layoutMode = LayoutMode.OLyt_FishLeft;
            } else if (structureName.equals("fishbone.leftHeaded")) {
                layoutMode = LayoutMode.OLyt_FishRight;
            }
            // A main topic under a fishbone structure copies its parent topic's layout instead,
            // when it has a parent topic.
            if (topic.getShapeType() == ElementId.ID4_MainTopic && (layoutMode == LayoutMode.OLyt_FishLeft || layoutMode == LayoutMode.OLyt_FishRight)) {
                Topic parent = topic.getParentTopic();
                if (parent != null) {
                    topic.setLayoutWithDefault(parent.getLayout(), true);
                }
            } else {
                topic.setLayoutWithDefault(layoutMode, true);
            }
            return structureName;
        }
        topic.setLayoutWithDefault(LayoutMode.OLyt_Map, true);
        return null;
    }

    /**
     * Maps a boundary or summary shape name to a shape code; blank or unknown names give 0, which
     * createSummary replaces with 258 for summaries and 202 for boundaries. rect, tension, focus
     * and cross share 204.
     */
    public final int mapBoundaryShape(String itemName) {
        if (TextUtil.isBlank(itemName)) {
            return 0;
        }
        if (itemName.equals("roundedPolygon")) {
            return 201;
        }
        if (itemName.equals("roundedRect")) {
            return 202;
        }
        if (itemName.equals("polygon")) {
            return 203;
        }
        if (itemName.equals("rect") || itemName.equals("tension") || itemName.equals("focus") || itemName.equals("cross")) {
            return 204;
        }
        if (itemName.equals("scallops")) {
            return 205;
        }
        if (itemName.equals("waves")) {
            return 206;
        }
        if (itemName.equals("curly")) {
            return 252;
        }
        if (itemName.equals("square")) {
            return 258;
        }
        if (itemName.equals("angle")) {
            return 259;
        }
        if (itemName.equals("round")) {
            return 260;
        }
        if (itemName.equals("straight")) {
            return 251;
        }
        return 0;
    }

    /**
     * Sets the topic's outline shape, border line and fill from the merged style; does nothing
     * when the style has no properties object.
     */
    public final void applyBorderStyle(JSONObject style, Topic n, boolean floating, int indexOfSubs, String structure, boolean treeLayout) {
        if (style != null && style.containsKey("properties")) {
            JSONObject oProperty = style.getJSONObject("properties");
            Topic pShape = n.getVisibleOwner(false);
            int strokWidth = 1;
            int shapeId;
            // Shape code order: a visible owner other than the topic itself that can rotate gives
            // 6; a fishbone central topic 402; then shape-class, callout-shape-class, subtopic 5,
            // standalone floating 3, tree 2, callout 301, otherwise 1.
            if (pShape != null && pShape != n && pShape.canRotate()) {
                shapeId = 6;
            } else if (!TextUtil.isBlank(structure) && (structure.equals("fishbone.rightHeaded") || structure.equals("fishbone.leftHeaded")) && n.getShapeType() == ElementId.ID4_MainIdea) {
                shapeId = 402;
            } else {
                boolean standalone = false;
                if (!TextUtil.isBlank(structure)) {
                    // Unlike applyConnector, a logic structure counts as a tree here.
                    if (structure.contains(".floating") && n.getShapeType() == ElementId.ID4_Floating) {
                        treeLayout = false;
                        standalone = true;
                    } else {
                        treeLayout = structure.contains("tree") || structure.contains("org-chart") || structure.contains("logic");
                    }
                }
                String shapeClass = oProperty.getString("shape-class");
                if (!TextUtil.isBlank(shapeClass)) {
                    shapeId = mapTopicShape(shapeClass.replace("org.xmind.topicShape.", ""));
                } else if (!TextUtil.isBlank(oProperty.getString("callout-shape-class"))) {
                    shapeId = mapCalloutShape(oProperty.getString("callout-shape-class").replace("org.xmind.calloutTopicShape.balloon.", ""));
                } else if (n.getShapeType() == ElementId.ID4_SubTopic) {
                    shapeId = 5;
                } else if (floating && standalone) {
                    shapeId = 3;
                } else if (treeLayout) {
                    shapeId = 2;
                } else if (n.getShapeType() == ElementId.ID4_Callout) {
                    shapeId = 301;
                } else {
                    shapeId = 1;
                }
            }
            n.getShapeTextStyle().applyRotation(1000, false);
            // The chosen code is handed to isAcceptingHit after the rotation value 1000 is
            // applied.
            n.isAcceptingHit(shapeId);
            String border2 = oProperty.getString("border-line-width");
            // Border width: an explicit border-line-width with its unit stripped; without one only
            // subtopics, and main topics while branchColor is set, keep width 1, and every other
            // type gets 0.
            if (!TextUtil.isBlank(border2)) {
                strokWidth = TextUtil.parseIntSafe(border2.replace("pt", "").replace("px", ""));
            } else if (n.getShapeType() != ElementId.ID4_SubTopic && (n.getShapeType() != ElementId.ID4_MainTopic || branchColor == null)) {
                strokWidth = 0;
            }
            String defaultColor = "#333333";
            int borderColor;
            // Border colour without border-line-color: line-color (inherited as #333333), then
            // branchColor for main topics and subtopics, then for a visible border the first
            // colour of the topic's own connector or #333333, otherwise 0.
            if (!oProperty.containsKey("border-line-color")) {
                if (oProperty.containsKey("line-color")) {
                    String strLinecolor = oProperty.getString("line-color");
                    borderColor = ColorUtils.parseColorString(!"inherited".equals(strLinecolor) ? strLinecolor : defaultColor);
                } else if ((n.getShapeType() == ElementId.ID4_MainTopic || n.getShapeType() == ElementId.ID4_SubTopic) && branchColor != null) {
                    borderColor = ColorUtils.parseColorString(branchColor);
                } else if (strokWidth > 0) {
                    if (n.getLineIndex() != 0) {
                        ShapeNode subAtom = sheet.getMMConnectorById(n.getLineIndex());
                        if (subAtom == null) {
                            borderColor = ColorUtils.parseColorString("#333333");
                        } else {
                            EDColor themeColor = subAtom.getLineStyle().getFill().getFirstColor();
                            borderColor = themeColor == null ? ColorUtils.parseColorString("#333333") : themeColor.getArgb();
                        }
                    } else {
                        borderColor = ColorUtils.parseColorString("#333333");
                    }
                } else {
                    borderColor = 0;
                }
            } else {
                // With border-line-color, "inherited" means #333333; none or blank borrows the own
                // connector's first colour when a connector exists, else 0.
                String borderLineColor = oProperty.getString("border-line-color");
                if (!"inherited".equals(borderLineColor)) {
                    defaultColor = borderLineColor;
                }
                if (!TextUtil.isBlank(defaultColor) && !defaultColor.equals("none")) {
                    borderColor = ColorUtils.parseColorString(defaultColor);
                } else {
                    Shape lineShape;
                    ShapeNode lineNode;
                    if (n.getLineIndex() != 0 && (lineShape = sheet.findShapeById(n.getLineIndex())) != null && (lineNode = lineShape.asShapeNode()) != null) {
                        borderColor = lineNode.getLineStyle().getFill().getFirstColor().getArgb();
                    } else {
                        borderColor = 0;
                    }
                }
            }
            LineFormat lineFormat = n.getLineStyle();
            lineFormat.getFill().setSolidColor(new EDColor(borderColor));
            n.applyLineProperty(lineFormat, 131);
            FillStyle fillStyle = new FillStyle();
            String fill = oProperty.getString("svg:fill");
            // Without svg:fill, a main topic whose border width is "0" gets #E8E8E8, a subtopic
            // gets an empty fill, and a floating topic gets #F38590, overriding the main-topic
            // choice.
            if (TextUtil.isBlank(fill)) {
                if (n.getShapeType() == ElementId.ID4_MainTopic && oProperty.containsKey("border-line-width")) {
                    String border3 = oProperty.getString("border-line-width");
                    if (!TextUtil.isBlank(border3) && border3.replace("pt", "").replace("px", "").equals("0")) {
                        fill = "#E8E8E8";
                    }
                }
                if (n.getShapeType() == ElementId.ID4_SubTopic) {
                    n.applyFill(fillStyle, 0);
                }
                if (floating) {
                    fill = "#F38590";
                }
            } else if (fill.contains("none")) {
                n.applyFill(fillStyle, 0);
            }
            // Any remaining real fill is applied with code 501; "inherited" becomes white.
            if (!TextUtil.isBlank(fill) && !fill.contains("none")) {
                int color = ColorUtils.parseColorString("inherited".equals(fill) ? "#ffffff" : fill);
                fillStyle.setSolidColor(new EDColor(color));
                n.applyFill(fillStyle, 501);
            }
            // A zero width also clears the line fill so no border is drawn.
            if (strokWidth == 0) {
                lineFormat.getFill().clear();
            }
            lineFormat.setWeight(strokWidth);
            n.applyLineProperty(lineFormat, 101);
            n.applyLineProperty(lineFormat, 120);
            n.getStyleSet().setQuickMask(4095);
        }
    }

    /**
     * Creates the topic's text holder and builds one text format for it from the merged style:
     * alignment, font, size, colour, weight, italics and decoration; it is applied with mask 65520
     * and the text is laid out again.
     */
    public final void applyTextStyle(JSONObject style, Topic n, boolean floating, String text) {
        if (style != null && style.containsKey("properties")) {
            JSONObject oProperty = style.getJSONObject("properties");
            String textStr;
            // The case transform only runs for non-blank text; values other than uppercase,
            // lowercase and capitalize leave it unchanged.
            if (oProperty.containsKey("fo:text-transform") && !TextUtil.isBlank(text)) {
                String textTransform = oProperty.getString("fo:text-transform");
                if (textTransform.equals("uppercase")) {
                    textStr = text.toUpperCase();
                } else if (textTransform.equals("lowercase")) {
                    textStr = text.toLowerCase();
                } else if (textTransform.equals("capitalize")) {
                    textStr = capitalize(text);
                } else {
                    textStr = text;
                }
            } else {
                textStr = text;
            }
            TextRenderer textHolder = n.createTextHolder(textStr);
            TextFormat hspTextFormat = new TextFormat();
            ParagraphFormat pferm = hspTextFormat.getParagraphFormat();
            CharStyle charFormat = hspTextFormat.getCharFormat();
            // Alignment codes: center 4, right 2, anything else 1; with no fo:text-align key the
            // paragraph format keeps its own default.
            if (oProperty.containsKey("fo:text-align")) {
                String textAlign = oProperty.getString("fo:text-align");
                if (textAlign.equals("center")) {
                    pferm.setAlignment(4);
                } else if (textAlign.equals("right")) {
                    pferm.setAlignment(2);
                } else {
                    pferm.setAlignment(1);
                }
            }
            textHolder.setAlignmentFlags(1);
            textHolder.updateLayout();
            String family = oProperty.getString("fo:font-family");
            charFormat.setFamily(TextUtil.isBlank(family) ? "Open Sans" : family);
            // Size: "14pt" or "14px" gives 14. Without a size, or when parsing throws, the central
            // topic gets 18, main topics, callouts and floating topics 13, and others 10.
            String size = oProperty.getString("fo:font-size");
            int fontSize = 10;
            if (!TextUtil.isBlank(size)) {
                String size2 = size.replace("pt", "").replace("px", "");
                try {
                    fontSize = TextUtil.parseIntSafe(size2);
                } catch (NumberFormatException e) {
                    switch (n.getShapeType()) {
                        case ID4_MainIdea:
                            fontSize = 18;
                            break;
                        case ID4_MainTopic:
                        case ID4_Callout:
                        case ID4_Floating:
                            fontSize = 13;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                switch (n.getShapeType()) {
                    case ID4_MainIdea:
                        fontSize = 18;
                        break;
                    case ID4_MainTopic:
                    case ID4_Callout:
                    case ID4_Floating:
                        fontSize = 13;
                        break;
                    default:
                        break;
                }
            }
            charFormat.setSize(fontSize);
            // Without an explicit color, pick dark or light text from the fill's brightness
            String color = "#FFFFFF";
            // An explicit fo:color wins, inherited meaning #303030. Otherwise a real fill with YIQ
            // brightness above 180 gives #333333 and darker fills keep white; a none fill uses the
            // page fill's brightness the same way, or #333333 with no page fill; no fill key uses
            // the page fill; with neither, only the central topic stays white.
            if (oProperty.containsKey("fo:color") && !TextUtil.isBlank(oProperty.getString("fo:color"))) {
                color = oProperty.getString("fo:color");
                if ("inherited".equals(color)) {
                    color = "#303030";
                }
            } else if (oProperty.containsKey("svg:fill") && !TextUtil.isBlank(oProperty.getString("svg:fill"))) {
                String fill = oProperty.getString("svg:fill");
                if (!fill.contains("none")) {
                    double[] yiq = new double[3];
                    ColorUtils.hexToYiq(fill, yiq);
                    if (yiq[0] > 180.0) {
                        color = "#333333";
                    }
                } else if (!TextUtil.isBlank(fillColor)) {
                    double[] yiq = new double[3];
                    ColorUtils.hexToYiq(fillColor, yiq);
                    if (yiq[0] > 180.0) {
                        color = "#333333";
                    }
                } else {
                    color = "#333333";
                }
            } else if (!oProperty.containsKey("svg:fill") && !TextUtil.isBlank(fillColor)) {
                double[] yiq = new double[3];
                ColorUtils.hexToYiq(fillColor, yiq);
                if (yiq[0] > 180.0) {
                    color = "#333333";
                }
            } else if (n.getShapeType() != ElementId.ID4_MainIdea) {
                color = "#333333";
            }
            hspTextFormat.setColor(new EDColor(ColorUtils.parseColorString(color)));
            charFormat.setColor(color);
            // Floating and central topics default to bold; an explicit weight of bold or normal,
            // compared case-insensitively, overrides that.
            if (floating || n.getShapeType() == ElementId.ID4_MainIdea) {
                charFormat.setBold(true);
            }
            if (!TextUtil.isBlank(oProperty.getString("fo:font-weight"))) {
                if (oProperty.getString("fo:font-weight").toLowerCase().equals("bold")) {
                    charFormat.setBold(true);
                } else if (oProperty.getString("fo:font-weight").toLowerCase().equals("normal")) {
                    charFormat.setBold(false);
                }
            }
            if (!TextUtil.isBlank(oProperty.getString("fo:font-style"))
                    && oProperty.getString("fo:font-style").toLowerCase().equals("italic")) {
                charFormat.setItalic(true);
            }
            // Decoration is matched with contains, so "underline line-through" sets both, and the
            // default theme's " line-through" with its leading space still counts.
            if (!TextUtil.isBlank(oProperty.getString("fo:text-decoration"))) {
                String decoration = oProperty.getString("fo:text-decoration").toLowerCase();
                if (decoration.contains("underline")) {
                    charFormat.setUnderline(true);
                }
                if (decoration.contains("line-through")) {
                    charFormat.setStrikeOut(true);
                }
            }
            textHolder.updateStyle(workbook, hspTextFormat, 65520);
            textHolder.setAlignmentFlags(1);
            textHolder.updateLayout();
        }
    }

    /**
     * Maps a topic shape name, prefix already stripped, to a shape code; unknown names give 1, the
     * same as roundedRect.
     */
    public final int mapTopicShape(String shape) {
        if (shape.equals("rect") || shape.equals("rectangle")) {
            return 2;
        }
        if (shape.equals("roundedRect") || shape.equals("roundedRectangle")) {
            return 1;
        }
        if (shape.equals("data") || shape.equals("parallelogram")) {
            return 8;
        }
        if (shape.equals("diamond")) {
            return 7;
        }
        if (shape.equals("circle")) {
            return 4;
        }
        if (shape.equals("oval") || shape.equals("ellipse")) {
            return 3;
        }
        if (shape.equals("none")) {
            return 6;
        }
        if (shape.equals("line") || shape.equals("underline")) {
            return 5;
        }
        if (shape.equals("hexagon")) {
            return 9;
        }
        if (shape.equals("ellipserect")) {
            return 11;
        }
        return 1;
    }

    /**
     * rectangle gives 302, ellipse 303, any other balloon name 301.
     */
    public final int mapCalloutShape(String shape) {
        if (shape.equals("rectangle")) {
            return 302;
        }
        if (shape.equals("ellipse")) {
            return 303;
        }
        return 301;
    }

    /**
     * Maps an arrow name to an arrow kind; unknown names give 3, the same as normal, and none
     * gives 0.
     */
    public final int mapArrowShape(String shape) {
        int xmfShape = 3;
        if (shape.equals("normal")) {
            xmfShape = 3;
        } else if (shape.equals("triangle")) {
            xmfShape = 4;
        } else if (shape.equals("dot")) {
            xmfShape = 19;
        } else if (shape.equals("square")) {
            xmfShape = 21;
        } else if (shape.equals("diamond")) {
            xmfShape = 30;
        } else if (shape.equals("spearhead")) {
            xmfShape = 5;
        } else if (shape.equals("none")) {
            xmfShape = 0;
        } else if (shape.equals("herringbone")) {
            xmfShape = 33;
        } else if (shape.equals("doublearrow")) {
            xmfShape = 47;
        } else if (shape.equals("antiTriangle")) {
            xmfShape = 49;
        } else if (shape.equals("attached")) {
            xmfShape = 48;
        } else if (shape.equals("hook")) {
            xmfShape = 45;
        }
        return xmfShape;
    }

    /**
     * Maps a line-pattern name to a pattern id; blank and unknown names give 23, the same as dash.
     */
    public final int mapLineStyle(String shape) {
        if (TextUtil.isBlank(shape)) {
            return 23;
        }
        if (shape.equals("solid")) {
            return 1;
        }
        if (shape.equals("dash")) {
            return 23;
        }
        if (shape.equals("dot")) {
            return 10;
        }
        if (shape.equals("dash-dot")) {
            return 11;
        }
        if (shape.equals("dash-dot-dot")) {
            return 12;
        }
        return 23;
    }

    /**
     * Title-cases text: a lowercase letter right after whitespace or punctuation is raised and
     * uppercase letters later in a word are lowered, by adding or subtracting 32 from the char
     * value. Digits end the capitalising run like letters. Example: "hello-WORLD x" gives
     * "Hello-World X", and "2nd" stays "2nd".
     */
    public final String capitalize(String str) {
        boolean capitalizeNext = true;
        StringBuilder capBuffer = new StringBuilder(str);
        for (int i = 0; i < capBuffer.length(); i++) {
            char ch = capBuffer.charAt(i);
            if (!Character.isWhitespace(ch) && !Character.toString(ch).matches("\\p{Punct}")) {
                if (capitalizeNext && Character.isLetter(ch) && Character.isLowerCase(ch)) {
                    capBuffer.setCharAt(i, (char) (ch - 32));
                } else if (!capitalizeNext && Character.isLetter(ch) && Character.isUpperCase(ch)) {
                    capBuffer.setCharAt(i, (char) (ch + 32));
                }
                capitalizeNext = false;
            } else {
                capitalizeNext = true;
            }
        }
        return capBuffer.toString();
    }

    /**
     * Floating topics are moved first, then callouts, so a callout owned by a floating topic is
     * offset from that topic's final position.
     */
    public final void applyOffsets() {
        applyOffsetsTo(this.attachedOffsets);
        applyOffsetsTo(this.detachedOffsets);
    }

    /**
     * Moves each shape listed in offsets. The identity check against detachedOffsets picks the
     * mode, so any map other than that field is treated as floating-topic offsets.
     */
    public final void applyOffsetsTo(SparseArray<PointF> offsets) {
        for (int i = 0; i < offsets.size(); i++) {
            DiagramShape topic = sheet.getShapeById(offsets.keyAt(i));
            PointF offset = offsets.valueAt(i);
            if (topic != null && offset != null) {
                if (offsets == this.detachedOffsets) {
                    // Callout offsets are relative to the owner's position: an owner at (300, 200)
                    // with offset (40, -60) puts the callout centre at (340, 140) before its route
                    // is redrawn.
                    CalloutShape callout = topic.asCallout();
                    MindShape reference = sheet.getShapeThemeById(callout.getCalloutId());
                    if (reference != null) {
                        float x = reference.getPositionData().getXValue() + offset.x;
                        float y = reference.getPositionData().getYValue() + offset.y;
                        callout.moveCenterTo(new PointF(x, y));
                        callout.updateRoute(reference, true);
                    }
                } else {
                    // Floating offsets are relative to half the grid size: a 2000 by 1600 grid
                    // with offset (100, -50) gives the centre (1100, 750).
                    int[] gsize = ScreenScale.gridSize(this.workbook.getContext());
                    float x = offset.x + gsize[0] * 0.5f;
                    float y = offset.y + gsize[1] * 0.5f;
                    topic.moveCenterTo(new PointF(x, y));
                    // A floating topic also records the new position as its own.
                    if (topic.asTopic() != null && topic.getShapeType() == ElementId.ID4_Floating) {
                        topic.asTopic().setPosition(new PointF(topic.getPositionData().getXValue(), topic.getPositionData().getYValue()));
                    }
                    // The geometries take the imported size, then the matrix and bounds follow.
                    if (topic.asEdge() != null) {
                        topic.asEdge().setGeometryVisible(true);
                    }
                    topic.updateMatrix();
                    topic.updateBounds(false);
                }
            }
        }
    }

    /**
     * Walks the topic JSON recursively, recording each object with an id in jsonById and stamping
     * "level" plus the depth into attached and detached children after their own subtrees are
     * walked. The root gets no stamp; summary topics are walked from depth 0, so their attached
     * children become level1, and callouts are not visited. Example: root 1, children level2,
     * grandchildren level3.
     */
    public final void indexTopics(JSONObject json, int level) {
        if (json == null) {
            return;
        }
        if (json.containsKey("id")) {
            jsonById.put(json.getString("id"), json);
        }
        if (json.containsKey("children")) {
            JSONObject children = json.getJSONObject("children");
            if (children.containsKey("attached") && children.get("attached") instanceof JSONArray) {
                JSONArray attached = children.getJSONArray("attached");
                int childLevel = level + 1;
                for (int i = 0; i < attached.size(); i++) {
                    JSONObject child = attached.getJSONObject(i);
                    indexTopics(child, childLevel);
                    child.put("level", new StringBuilder("level").append(childLevel));
                }
            }
            if (children.containsKey("summary") && children.get("summary") instanceof JSONArray) {
                JSONArray summaries = children.getJSONArray("summary");
                for (int i = 0; i < summaries.size(); i++) {
                    indexTopics(summaries.getJSONObject(i), 0);
                }
            }
            if (children.containsKey("detached") && children.get("detached") instanceof JSONArray) {
                JSONArray detached = children.getJSONArray("detached");
                int childLevel = level + 1;
                for (int i = 0; i < detached.size(); i++) {
                    JSONObject child = detached.getJSONObject(i);
                    indexTopics(child, childLevel);
                    child.put("level", new StringBuilder("level").append(childLevel));
                }
            }
        }
    }

    /**
     * Applies sheet-wide style: page fill, branch colour ring, tapered lines and CJK font. Does
     * nothing while theme is null.
     */
    public final void readTheme(JSONObject json) {
        if (theme != null && json != null) {
            JSONObject oStyle = theme.getJSONObject("map");
            // The theme's map properties are used when present, with the sheet's inline style
            // merged into them in place, so the theme object keeps those values for later sheets
            // that reuse it; otherwise the sheet's own style is used.
            if (oStyle == null || oStyle.isEmpty() || !oStyle.containsKey("properties")) {
                oStyle = json.getJSONObject("style");
            } else {
                JSONObject oThemeProperty = oStyle.getJSONObject("properties");
                JSONObject oProperty = json.getJSONObject("style");
                if (oProperty != null && !oProperty.isEmpty() && oProperty.containsKey("properties")) {
                    for (Map.Entry<String, Object> entry : oProperty.getJSONObject("properties").entrySet()) {
                        oThemeProperty.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // With no style at all the page is filled white and the ring, tapered and font
            // settings are left untouched.
            if (oStyle == null) {
                sheet.getFillStyle().setSolidColor(new EDColor(ColorUtils.parseColorString("#FFFFFF")));
                return;
            }
            JSONObject oProperty2 = oStyle.getJSONObject("properties");
            String fillColor = oProperty2.getString("svg:fill");
            // A blank or none fill leaves the page fill and fillColor unchanged.
            if (!TextUtil.isBlank(fillColor) && !fillColor.contains("none")) {
                this.fillColor = fillColor;
                sheet.getFillStyle().setSolidColor(new EDColor(ColorUtils.parseColorString(fillColor)));
            }
            if (oProperty2.containsKey("multi-line-colors") && !TextUtil.isBlank(oProperty2.getString("multi-line-colors")) && !oProperty2.getString("multi-line-colors").equals("none")) {
                // Build a circular list of branch colors
                this.lineColorNode = new ColorNode();
                this.lineColorList = this.lineColorNode;
                String colorStr = oProperty2.getString("multi-line-colors");
                // Colours are separated by single spaces. Example: "#A #B" fills nodes N0 and N1;
                // the spare node made after the last value is dropped when N1 is linked back to
                // N0, and both cursor and head end on N0.
                String[] line_colors = colorStr.split(" ");
                ColorNode headColorNode = this.lineColorList;
                for (String value : line_colors) {
                    this.lineColorNode.setValue(value);
                    this.lineColorList = this.lineColorNode;
                    this.lineColorNode = new ColorNode();
                    this.lineColorList.setNext(this.lineColorNode);
                }
                this.lineColorList.setNext(headColorNode);
                this.lineColorList = this.lineColorList.getNext();
                this.lineColorNode = this.lineColorList;
            }
            if (oProperty2.containsKey("line-tapered")) {
                this.lineTapered = oProperty2.getString("line-tapered");
            }
            if (oProperty2.containsKey("cjk-font-family")) {
                this.cjkFontFamily = oProperty2.getString("cjk-font-family");
            }
        }
    }

    /**
     * Creates a boundary (isLabel false) or summary (true) for each range and records its child
     * span in intArray under the new shape id. A "master" range is stored as (-1, -1); a blank
     * range still creates the shape but records nothing.
     */
    public final void readRanges(JSONArray ranges, SparseArray<Point> intArray, boolean isLabel) {
        if (ranges.isEmpty()) {
            return;
        }
        for (int i = 0; i < ranges.size(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            int topicId = createSummary(range, isLabel);
            String rangeNum = range.getString("range");
            if (!TextUtil.isBlank(rangeNum)) {
                if (rangeNum.equals("master")) {
                    this.idMap.put(range.getString("id"), String.valueOf(topicId));
                    intArray.put(topicId, new Point(-1, -1));
                } else {
                    // The span text is split on commas and parentheses: "(1,3)" gives ["", "1",
                    // "3"], so x = 1 and y = 3.
                    String[] pririty = rangeNum.split(",|\\(|\\)");
                    Point point = new Point();
                    point.x = TextUtil.parseIntSafe(pririty[1]);
                    point.y = TextUtil.parseIntSafe(pririty[2]);
                    this.idMap.put(range.getString("id"), String.valueOf(topicId));
                    // A summary also records its topicId for createTopic and replaces the first
                    // stored range with the same span, removing that shape from the sheet;
                    // boundaries are read before summaries, so a summary over a boundary's exact
                    // span takes its place.
                    if (isLabel) {
                        this.topicIdMap.put(range.getString("topicId"), String.valueOf(topicId));
                        for (int j = 0; j < intArray.size(); j++) {
                            if (intArray.valueAt(j).x == point.x && intArray.valueAt(j).y == point.y) {
                                int k = intArray.keyAt(j);
                                BoundaryShape boundary = sheet.getBoundaryById(k);
                                sheet.removeChild(boundary);
                                intArray.remove(k);
                                break;
                            }
                        }
                    }
                    intArray.put(topicId, point);
                }
            }
        }
    }

    /**
     * Creates and styles a boundary or summary shape and, when the range has a title, a callout
     * for it kept in calloutTopics. Returns the new shape id, or 0 when no style resolves, in
     * which case the shape stays unstyled and insertNode is not called.
     */
    public final int createSummary(JSONObject range, boolean label) {
        BoundaryShape shape = sheet.createShape(label ? ElementId.ID4_Summary : ElementId.ID4_Boundary, true).asBoundary();
        JSONObject oStyle = resolveStyle(range, shape);
        if (oStyle == null) {
            return 0;
        }
        JSONObject oProperty = oStyle.getJSONObject("properties");
        if (oProperty == null) {
            return 0;
        }
        String border_str = oProperty.getString("line-color");
        EDColor borderColor;
        // Border colour is the merged line-color, or #2A7AC2 when blank.
        if (!TextUtil.isBlank(border_str)) {
            borderColor = new EDColor(ColorUtils.parseColorString(border_str));
        } else {
            borderColor = new EDColor(ColorUtils.parseColorString("#2A7AC2"));
        }
        LineFormat lineFormat = new LineFormat(this.workbook.getContext());
        lineFormat.getFill().setSolidColor(borderColor);
        shape.applyLineProperty(lineFormat, 120);
        // Fill alpha: default opacity 0.8 gives 204. With svg:opacity, dark fills (YIQ brightness
        // below 180) use it directly and light fills use its complement, so 0.2 gives 51 on a dark
        // fill and 204 on a light one. A blank or none fill starts from #4583C2.
        float opacity = 0.8f;
        String fill = oProperty.getString("svg:fill");
        EDColor fillColor;
        if (TextUtil.isBlank(fill) || fill.equals("none")) {
            fillColor = new EDColor(ColorUtils.parseColorString("#4583C2"));
        } else {
            fillColor = new EDColor(ColorUtils.parseColorString(fill));
            if (oProperty.containsKey("svg:opacity")) {
                double[] cValue = new double[3];
                ColorUtils.hexToYiq(fill, cValue);
                if (cValue[0] < 180.0d) {
                    opacity = oProperty.getFloat("svg:opacity").floatValue();
                } else {
                    opacity = 1.0f - oProperty.getFloat("svg:opacity").floatValue();
                }
            }
        }
        fillColor.setAlpha((int) (opacity * 255.0f));
        FillStyle fillStyle = new FillStyle();
        // Summaries, and boundaries whose fill is none, get an empty fill.
        if (label || !TextUtil.isBlank(fill) && fill.equals("none")) {
            fillStyle.clear();
        } else {
            fillStyle.setSolidColor(fillColor);
        }
        shape.applyFill(fillStyle, 501);
        // Line width: summaries use line-width or 2 and at least 1; boundaries use a positive
        // line-width or 3.
        int width = 3;
        if (label) {
            String width_str = oProperty.getString("line-width");
            if (!TextUtil.isBlank(width_str)) {
                width = TextUtil.parseIntSafe(width_str.replace("pt", "").replace("px", ""));
            } else {
                width = 2;
            }
            width = Math.max(1, width);
        } else {
            String width_str2 = oProperty.getString("line-width");
            if (!TextUtil.isBlank(width_str2)) {
                int parsed = TextUtil.parseIntSafe(width_str2.replace("pt", "").replace("px", ""));
                if (parsed > 0) {
                    width = parsed;
                }
            }
        }
        lineFormat.setWeight(width);
        shape.applyLineProperty(lineFormat, 101);
        String line_patten_str = oProperty.getString("line-pattern");
        // Only boundaries take a dash pattern, and a blank pattern gives dash.
        if (!label) {
            int line_patten = mapLineStyle(line_patten_str);
            lineFormat.getPattern().setPatternId(line_patten);
        }
        shape.applyLineProperty(lineFormat, 102);
        String shape_class = oProperty.getString("shape-class");
        if (!TextUtil.isBlank(shape_class)) {
            shape_class = shape_class.replace("org.xmind.", "").replace(label ? "summaryShape." : "boundaryShape.", "");
        }
        int xmf_shape_id = mapBoundaryShape(shape_class);
        if (xmf_shape_id == 0) {
            xmf_shape_id = label ? 258 : 202;
        }
        shape.getShapeTextStyle().applyRotation(1000, false);
        shape.isAcceptingHit(xmf_shape_id);
        shape.getShapeTextStyle().setFlags(2);
        sheet.insertNode(shape);
        // A titled range gets a callout filled with the border colour, with text transformed and
        // styled like topic text but italic by default and size 12; it waits in calloutTopics
        // until parseFile attaches it.
        if (range.containsKey("title") && !TextUtil.isBlank(range.getString("title"))) {
            CalloutShape callout = sheet.createShape(ElementId.ID4_Callout, true).asCallout();
            FillStyle _fillStyle = new FillStyle();
            _fillStyle.setSolidColor(new EDColor(borderColor));
            callout.applyFill(_fillStyle, 501);
            callout.getShapeTextStyle().applyRotation(1000, false);
            callout.isAcceptingHit(301);
            String textStr = range.getString("title");
            if (oProperty.containsKey("fo:text-transform") && !TextUtil.isBlank(textStr)) {
                String textTransform = oProperty.getString("fo:text-transform");
                if (textTransform.equals("uppercase")) {
                    textStr = textStr.toUpperCase();
                } else if (textTransform.equals("lowercase")) {
                    textStr = textStr.toLowerCase();
                } else if (textTransform.equals("capitalize")) {
                    textStr = capitalize(textStr);
                }
            }
            TextRenderer textHolder = callout.createTextHolder(textStr);
            TextFormat hspTextFormat = new TextFormat();
            ParagraphFormat pferm = hspTextFormat.getParagraphFormat();
            CharStyle chars = hspTextFormat.getCharFormat();
            if (oProperty.containsKey("fo:text-align")) {
                String textAlign = oProperty.getString("fo:text-align");
                if (textAlign.equals("center")) {
                    pferm.setAlignment(4);
                } else if (textAlign.equals("right")) {
                    pferm.setAlignment(2);
                } else {
                    pferm.setAlignment(1);
                }
            }
            textHolder.setAlignmentFlags(1);
            textHolder.updateLayout();
            String family = oProperty.getString("fo:font-family");
            chars.setFamily(TextUtil.isBlank(family) ? "Open Sans" : family);
            String size = oProperty.getString("fo:font-size");
            int fontSize = 12;
            if (!TextUtil.isBlank(size)) {
                String size2 = size.replace("pt", "").replace("px", "");
                try {
                    fontSize = TextUtil.parseIntSafe(size2);
                } catch (NumberFormatException e) {
                }
            }
            chars.setSize(fontSize);
            String textColor;
            if (oProperty.containsKey("fo:color") && !TextUtil.isBlank(oProperty.getString("fo:color"))) {
                textColor = oProperty.getString("fo:color");
                if ("inherited".equals(textColor)) {
                    textColor = "#303030";
                }
            } else {
                textColor = "#333333";
            }
            hspTextFormat.setColor(new EDColor(ColorUtils.parseColorString(textColor)));
            chars.setColor(textColor);
            chars.setItalic(true);
            if (!TextUtil.isBlank(oProperty.getString("fo:font-weight")) && oProperty.getString("fo:font-weight").equals("bold")) {
                chars.setBold(true);
            } else if (!TextUtil.isBlank(oProperty.getString("fo:font-weight")) && oProperty.getString("fo:font-weight").equals("normal")) {
                chars.setBold(false);
            }
            if (!TextUtil.isBlank(oProperty.getString("fo:font-style")) && oProperty.getString("fo:font-style").equals("normal")) {
                chars.setItalic(false);
            }
            if (!TextUtil.isBlank(oProperty.getString("fo:text-decoration")) && oProperty.getString("fo:text-decoration").contains("underline")) {
                chars.setUnderline(true);
            }
            if (!TextUtil.isBlank(oProperty.getString("fo:text-decoration")) && oProperty.getString("fo:text-decoration").contains("line-through")) {
                chars.setStrikeOut(true);
            }
            textHolder.updateStyle(this.workbook, hspTextFormat, 65520);
            textHolder.setAlignmentFlags(1);
            textHolder.updateLayout();
            this.calloutTopics.put(shape.getIdValue(), callout);
        }
        return shape.getId();
    }

    /**
     * Turns each markerId into a mark shape on the topic, choosing an image-store group by prefix
     * (priority 0, task 1, smiley 2, flag 4, star 5, symbol 6) and an index inside it. Unknown
     * prefixes are skipped, but an unknown name in a known group, a missing group or a failed mark
     * ends the loop with 0; otherwise the last priority number seen is returned, or 0.
     */
    public final int addMarkers(JSONArray markers, Topic t) {
        if (markers == null) {
            return 0;
        }
        int priority = 0;
        for (int k = 0; k < markers.size(); k++) {
            JSONObject maker = markers.getJSONObject(k);
            if (maker != null && !maker.isEmpty() && !TextUtil.isBlank(maker.getString("markerId"))) {
                String s = maker.getString("markerId");
                MarkGroup mkGroup;
                int mkIndex = 1;
                if (s.startsWith("priority-")) {
                    mkGroup = workbook.getImageStore().getGroups().get(0);
                    // Example: priority-3 gives index 2 and priority 3.
                    mkIndex = TextUtil.parseIntSafe(s.replace("priority-", "")) - 1;
                    priority = mkIndex + 1;
                } else if (s.startsWith("task-")) {
                    mkGroup = workbook.getImageStore().getGroups().get(1);
                    String task = s.replace("task-", "");
                    // Task progress maps by position in this list: task-half gives 4, and a name
                    // not in it gives -1.
                    mkIndex = Arrays.asList(new String[]{"start", "oct", "quarter", "3oct", "half", "5oct", "3quar", "7oct", "done"}).indexOf(task);
                } else if (s.startsWith("smiley-")) {
                    mkGroup = workbook.getImageStore().getGroups().get(2);
                    String smiley = s.replace("smiley-", "");
                    if (smiley.equals("laugh")) {
                        mkIndex = 0;
                    } else if (smiley.equals("smile")) {
                        mkIndex = 1;
                    } else if (smiley.equals("angry")) {
                        mkIndex = 4;
                    } else if (smiley.equals("cry")) {
                        mkIndex = 5;
                    } else if (smiley.equals("surprise")) {
                        mkIndex = 7;
                    } else if (smiley.equals("boring")) {
                        mkIndex = 9;
                    } else {
                        mkIndex = -1;
                    }
                } else if (s.startsWith("flag-")) {
                    mkGroup = workbook.getImageStore().getGroups().get(4);
                    String flag = s.replace("flag-", "");
                    if (flag.equals("red")) {
                        mkIndex = 0;
                    } else if (flag.equals("orange") || flag.equals("yellow")) {
                        mkIndex = 2;
                    } else if (flag.equals("green")) {
                        mkIndex = 3;
                    } else if (flag.equals("blue")) {
                        mkIndex = 4;
                    } else if (flag.equals("purple")) {
                        mkIndex = 5;
                    } else if (flag.equals("gray")) {
                        mkIndex = 6;
                    } else {
                        mkIndex = -1;
                    }
                } else if (s.startsWith("star-")) {
                    mkGroup = workbook.getImageStore().getGroups().get(5);
                    String star = s.replace("star-", "");
                    if (star.equals("red")) {
                        mkIndex = 0;
                    } else if (star.equals("orange")) {
                        mkIndex = 1;
                    } else if (star.equals("yellow")) {
                        mkIndex = 2;
                    } else if (star.equals("green")) {
                        mkIndex = 3;
                    } else if (star.equals("blue")) {
                        mkIndex = 4;
                    } else if (star.equals("purple")) {
                        mkIndex = 5;
                    } else if (star.equals("gray")) {
                        mkIndex = 6;
                    } else {
                        mkIndex = -1;
                    }
                } else if (s.startsWith("symbol-") || s.startsWith("c_symbol_") || s.startsWith("c_simbol-")) {
                    mkGroup = workbook.getImageStore().getGroups().get(6);
                    // Three prefix spellings are accepted and all removed before matching.
                    String symbol = s.replace("symbol-", "").replace("c_symbol_", "").replace("c_simbol-", "");
                    if (symbol.equals("plus")) {
                        mkIndex = 2;
                    } else if (symbol.equals("minus")) {
                        mkIndex = 3;
                    } else if (symbol.equals("question")) {
                        mkIndex = 4;
                    } else if (symbol.equals("attention")) {
                        mkIndex = 5;
                    } else if (symbol.equals("right")) {
                        mkIndex = 12;
                    } else if (symbol.equals("wrong")) {
                        mkIndex = 13;
                    } else if (symbol.equals("pause")) {
                        mkIndex = 7;
                    } else if (symbol.equals("heart")) {
                        mkIndex = 28;
                    } else if (symbol.equals("music")) {
                        mkIndex = 25;
                    } else if (symbol.equals("contact")) {
                        mkIndex = 24;
                    } else if (symbol.equals("like")) {
                        mkIndex = 16;
                    } else if (symbol.equals("dislike")) {
                        mkIndex = 17;
                    } else if (symbol.equals("bar_chart")) {
                        mkIndex = 18;
                    } else if (symbol.equals("pie_chart")) {
                        mkIndex = 10;
                    } else if (symbol.equals("line_graph")) {
                        mkIndex = 19;
                    } else if (symbol.equals("telephone")) {
                        mkIndex = 32;
                    } else if (symbol.equals("pen")) {
                        mkIndex = 40;
                    } else if (symbol.equals("money")) {
                        mkIndex = 42;
                    } else if (symbol.equals("medals")) {
                        mkIndex = 20;
                    } else if (symbol.equals("trophy")) {
                        mkIndex = 22;
                    } else if (symbol.equals("shopping_cart")) {
                        mkIndex = 37;
                    } else {
                        mkIndex = -1;
                    }
                } else {
                    continue;
                }
                if (mkGroup == null || mkIndex < 0) {
                    return 0;
                }
                Shape mark = sheet.createShape(ElementId.ID4_Mark, true);
                TodoMark mk = mark.asMark();
                if (mk == null) {
                    return 0;
                }
                // The mark is attached to the topic first, then selected by group display name and
                // mark name and applied.
                t.appendChild(mark, true);
                mk.selectMark(mkGroup.getDisplay(), mkGroup.getMarks().get(mkIndex).getName());
                mk.applyMarkTo(t, false, false);
            }
        }
        return priority;
    }

    /**
     * Adds a picture from the document's resources to the topic; missing sources, sources outside
     * basePath and non-files are ignored.
     */
    public final void addImage(JSONObject img, Topic t) {
        String srcc = img.getString("src");
        if (TextUtil.isBlank(srcc)) {
            return;
        }
        // The resource prefix is dropped and the path joined to basePath; isWithinDir rejects
        // sources such as "../x.png" that resolve outside it.
        if (srcc.startsWith("xap:")) {
            srcc = srcc.substring(4);
        }
        StringBuilder uri = new StringBuilder(this.basePath);
        uri.append("/");
        uri.append(srcc);
        if (!isWithinDir(this.basePath + "/", uri.toString())) {
            return;
        }
        File imgFile = new File(uri.toString());
        if (imgFile.exists() && imgFile.isFile()) {
            String suffix;
            // The text after the last dot names the format; without a dot png is assumed.
            if (srcc.lastIndexOf('.') > -1) {
                suffix = srcc.substring(srcc.lastIndexOf('.') + 1);
            } else {
                suffix = "png";
            }
            ImageShape image = sheet.createShape(ElementId.ID4_Image, true).asFlags();
            image.importImageFromFile(uri.toString(), suffix);
            int align = 2;
            // Size: explicit positive width and height win; SVG files use the root element's width
            // and height with px stripped, or 64 by 64 when either is missing; other formats use
            // the bitmap's own size. An SVG read or parse failure is printed and leaves the size
            // as imported.
            if (img.containsKey("width") && img.containsKey("height")) {
                float width = img.getFloat("width");
                float height = img.getFloat("height");
                if (width > 0.0f && height > 0.0f) {
                    image.setSizeKeepRatio(new float[]{width, height});
                }
            } else if (suffix.equals("svg")) {
                try (FileInputStream fis = new FileInputStream(uri.toString())) {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(fis, "UTF-8");
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        if (parser.getName() != null && parser.getName().equals("svg") && eventType == XmlPullParser.START_TAG) {
                            String width = parser.getAttributeValue("", "width");
                            String height = parser.getAttributeValue("", "height");
                            if (!TextUtil.isBlank(width) && !TextUtil.isBlank(height)) {
                                image.setSizeKeepRatio(new float[]{Float.parseFloat(width.replace("px", "")), Float.parseFloat(height.replace("px", ""))});
                                break;
                            }
                            image.setSizeKeepRatio(new float[]{64.0f, 64.0f});
                            break;
                        }
                    }
                } catch (XmlPullParserException | IOException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                int[] dims = new int[2];
                BitmapUtils.getImageSize(uri.toString(), dims);
                image.setSizeKeepRatio(new float[]{dims[0], dims[1]});
            }
            // Alignment: blank or top give 0, left 1, bottom keeps 2, right 3, any other value 0;
            // the result is stored on the topic through setStatus.
            String align_str = img.getString("align");
            if (!TextUtil.isBlank(align_str) && !align_str.equals("top")) {
                if (align_str.equals("left")) {
                    align = 1;
                } else if (!align_str.equals("bottom")) {
                    if (align_str.equals("right")) {
                        align = 3;
                    } else {
                        align = 0;
                    }
                }
            } else {
                align = 0;
            }
            t.setStatus(align);
            t.appendChild(image, true);
            image.updateMatrix();
            image.updateBounds(false);
        }
    }

    /**
     * Sets the topic's list numbering: none leaves it untouched, arabic gives 1, roman 2,
     * uppercase 4, lowercase 5, and a blank or unknown format 1, always with 200 as the second
     * argument.
     */
    public final void applyNumbering(JSONObject numbering, Topic t) {
        int idNumbering = 1;
        String numbering_str = numbering.getString("number-format");
        if (!TextUtil.isBlank(numbering_str)) {
            numbering_str = numbering_str.replace("org.xmind.numbering.", "");
            if (numbering_str.equals("none")) {
                return;
            }
            if (numbering_str.equals("arabic")) {
                idNumbering = 1;
            } else if (numbering_str.equals("roman")) {
                idNumbering = 2;
            } else if (numbering_str.equalsIgnoreCase("roman")) {
                idNumbering = 3;
            } else if (numbering_str.equals("uppercase")) {
                idNumbering = 4;
            } else if (numbering_str.equals("lowercase")) {
                idNumbering = 5;
            }
        }
        t.getShapeTextStyle().setListLevelAndScale(idNumbering, 200);
    }

    /**
     * Fills the topic's note from one of three forms checked in order: delta "ops", then "html"
     * content, then "plain" text. An html key without usable content ends the method without
     * trying plain text.
     */
    public final void addNotes(JSONObject notes, Topic t) {
        if (notes == null) {
            return;
        }
        TextModel tm = new TextModel(workbook.getContext());
        // Any ops key blocks the html and plain forms, so when its value is not an object holding
        // an ops array the note stays empty.
        if (!notes.containsKey("ops")) {
            if (notes.containsKey("html")) {
                JSONObject html = notes.getJSONObject("html");
                if (html != null && !html.isEmpty()) {
                    JSONObject content = html.getJSONObject("content");
                    if (content != null && !content.isEmpty()) {
                        addHtmlParagraphs(content, t, tm);
                        return;
                    }
                }
                return;
            }
            if (notes.containsKey("plain")) {
                JSONObject textN = notes.getJSONObject("plain");
                if (textN == null || textN.isEmpty()) {
                    return;
                }
                String content = textN.getString("content");
                if (!TextUtil.isBlank(content)) {
                    // Plain text becomes one paragraph with a single line holding the whole
                    // content.
                    Paragraph p = new Paragraph();
                    Paragraph.Line line = p.addItem();
                    line.setTextUtf8(content);
                    line.setMarked(false);
                    tm.getParagraphs().add(p);
                    t.getNote().copyTextFrom(tm);
                }
            }
        } else if (notes.containsKey("ops") && notes.get("ops") instanceof JSONObject) {
            JSONObject ops = notes.getJSONObject("ops");
            if (ops != null && ops.containsKey("ops") && (ops.get("ops") instanceof JSONArray)) {
                JSONArray delta_arr = ops.getJSONArray("ops");
                if (delta_arr != null && !delta_arr.isEmpty()) {
                    addDeltaOps(delta_arr, t, tm);
                }
            }
        }
    }

    /**
     * Converts delta ops into paragraphs of the note model. Each non-blank insert other than "\n"
     * becomes a line in the current last paragraph; a "\n" or blank insert closes that paragraph,
     * applying any list attribute to it, and starts a new one.
     */
    public final void addDeltaOps(JSONArray delta_arr, Topic t, TextModel tm) {
        // The model starts with one paragraph style, one paragraph and a base character style;
        // lines without attributes point at character style index 0.
        ParagraphFormat style2 = new ParagraphFormat();
        style2.setIndex(tm.getParaStyles().size());
        tm.getParaStyles().append(style2.getIndex(), style2);
        Paragraph p = new Paragraph();
        p.setAlign(style2.getIndex());
        tm.getParagraphs().add(p);
        CharStyle charStyle2 = new CharStyle();
        charStyle2.setIndex(tm.getCharStyles().size());
        tm.getCharStyles().append(charStyle2.getIndex(), charStyle2);
        for (int j = 0; delta_arr != null && j < delta_arr.size(); j++) {
            JSONObject delta = delta_arr.getJSONObject(j);
            if (delta != null) {
                String insert = delta.getString("insert");
                if (!TextUtil.isBlank(insert) && !insert.equals("\n")) {
                    Paragraph.Line line = tm.getParagraphs().lastElement().addItem();
                    line.setTextUtf8(insert);
                    // An insert with attributes gets its own character style with bold, italic and
                    // underline set by key presence, and the line points at the newest style. An
                    // insert keeps any embedded newlines inside one line.
                    JSONObject style3 = delta.getJSONObject("attributes");
                    if (style3 != null && !style3.isEmpty()) {
                        CharStyle charStyle = new CharStyle();
                        charStyle.setIndex(tm.getCharStyles().size());
                        if (style3.containsKey("bold")) {
                            charStyle.setBold(true);
                        }
                        if (style3.containsKey("italic")) {
                            charStyle.setItalic(true);
                        }
                        if (style3.containsKey("underline")) {
                            charStyle.setUnderline(true);
                        }
                        if (style3.containsKey("list")) {
                            String listType = style3.getString("list");
                            // The first list creates list style 1; later lists reuse the last
                            // style unless the bullet kind differs, when a new one is added.
                            // Ordered lists use bullet 4 and bullet lists 1.
                            if (tm.getListStyles().size() == 0) {
                                ListStyle liststyle5 = new ListStyle();
                                liststyle5.setItemIndex(1);
                                liststyle5.setIndent(1);
                                if (listType.equals("ordered")) {
                                    liststyle5.setBullet(4);
                                } else if (listType.equals("bullet")) {
                                    liststyle5.setBullet(1);
                                }
                                tm.getListStyles().append(liststyle5.getItemIndex(), liststyle5);
                            } else {
                                ListStyle liststyle6 = tm.getListStyles().valueAt(tm.getListStyles().size() - 1);
                                if (listType.equals("ordered") && liststyle6.getBullet() != 4) {
                                    ListStyle liststyle7 = new ListStyle();
                                    liststyle7.setItemIndex(tm.getListStyles().size() + 1);
                                    liststyle7.setIndent(1);
                                    liststyle7.setBullet(4);
                                    tm.getListStyles().append(liststyle6.getItemIndex(), liststyle7);
                                } else if (listType.equals("bullet") && liststyle6.getBullet() != 1) {
                                    ListStyle liststyle8 = new ListStyle();
                                    liststyle8.setItemIndex(tm.getListStyles().size() + 1);
                                    liststyle8.setIndent(1);
                                    liststyle8.setBullet(1);
                                    tm.getListStyles().append(liststyle6.getItemIndex(), liststyle8);
                                }
                            }
                            p.setBulletIndex(tm.getListStyles().get(tm.getListStyles().size()).getItemIndex());
                        }
                        tm.getCharStyles().append(charStyle.getIndex(), charStyle);
                        line.setIndexKey(tm.getCharStyles().size() - 1);
                    } else {
                        line.setIndexKey(0);
                    }
                    line.setMarked(false);
                } else {
                    JSONObject style = delta.getJSONObject("attributes");
                    if (style != null && !style.isEmpty() && style.containsKey("list")) {
                        String list = style.getString("list");
                        if (tm.getListStyles().size() == 0) {
                            ListStyle liststyle = new ListStyle();
                            liststyle.setItemIndex(1);
                            liststyle.setIndent(1);
                            if (list.equals("ordered")) {
                                liststyle.setBullet(4);
                            } else if (list.equals("bullet")) {
                                liststyle.setBullet(1);
                            }
                            tm.getListStyles().append(liststyle.getItemIndex(), liststyle);
                        } else {
                            ListStyle liststyle2 = tm.getListStyles().valueAt(tm.getListStyles().size() - 1);
                            if (list.equals("ordered") && liststyle2.getBullet() != 4) {
                                ListStyle liststyle3 = new ListStyle();
                                liststyle3.setItemIndex(tm.getListStyles().size() + 1);
                                liststyle3.setIndent(1);
                                liststyle3.setBullet(4);
                                tm.getListStyles().append(liststyle2.getItemIndex(), liststyle3);
                            } else if (list.equals("bullet") && liststyle2.getBullet() != 1) {
                                ListStyle liststyle4 = new ListStyle();
                                liststyle4.setItemIndex(tm.getListStyles().size() + 1);
                                liststyle4.setIndent(1);
                                liststyle4.setBullet(1);
                                tm.getListStyles().append(liststyle4.getItemIndex(), liststyle4);
                            }
                        }
                        p.setBulletIndex(tm.getListStyles().get(tm.getListStyles().size()).getItemIndex());
                    }
                    // Example: ops "a", then "\n" with list bullet, then "b" give a bulleted
                    // paragraph "a" followed by a paragraph "b".
                    ParagraphFormat style22 = new ParagraphFormat();
                    style22.setIndex(tm.getParaStyles().size());
                    tm.getParaStyles().append(style22.getIndex(), style22);
                    p = new Paragraph();
                    p.setAlign(style22.getIndex());
                    tm.getParagraphs().add(p);
                }
            }
        }
        // List indexes are assigned once all paragraphs exist, before the model is copied into the
        // note.
        tm.assignListIndexes();
        t.getNote().copyTextFrom(tm);
    }

    /**
     * Converts html paragraphs into the note model: each span with text becomes a line of the
     * current paragraph, and each non-empty paragraph is followed by a fresh empty one, so the
     * model ends with an empty paragraph. Nothing is copied when there are no paragraphs.
     */
    public final void addHtmlParagraphs(JSONObject html, Topic t, TextModel tm) {
        if (html.containsKey("paragraphs") && (html.get("paragraphs") instanceof JSONArray)) {
            JSONArray paragraphs = html.getJSONArray("paragraphs");
            if (paragraphs != null && !paragraphs.isEmpty()) {
                ParagraphFormat style2 = new ParagraphFormat();
                style2.setIndex(tm.getParaStyles().size());
                tm.getParaStyles().append(style2.getIndex(), style2);
                Paragraph p = new Paragraph();
                p.setAlign(style2.getIndex());
                tm.getParagraphs().add(p);
                CharStyle charStyle = new CharStyle();
                charStyle.setIndex(tm.getCharStyles().size());
                tm.getCharStyles().append(charStyle.getIndex(), charStyle);
                for (int j = 0; j < paragraphs.size(); j++) {
                    JSONObject paragraph = paragraphs.getJSONObject(j);
                    if (paragraph != null && !paragraph.isEmpty()) {
                        if (paragraph.containsKey("spans") && (paragraph.get("spans") instanceof JSONArray)) {
                            JSONArray spans = paragraph.getJSONArray("spans");
                            for (int k = 0; k < spans.size(); k++) {
                                JSONObject span = spans.getJSONObject(k);
                                if (span != null && span.containsKey("text")) {
                                    String text = span.getString("text");
                                    Paragraph.Line line = tm.getParagraphs().lastElement().addItem();
                                    line.setTextUtf8(text);
                                    JSONObject style = span.getJSONObject("style");
                                    if (style != null && !style.isEmpty()) {
                                        JSONObject properties = style.getJSONObject("properties");
                                        if (properties != null && !properties.isEmpty()) {
                                            charStyle = new CharStyle();
                                            charStyle.setIndex(tm.getCharStyles().size());
                                            // Only the presence of each key is checked, so any
                                            // font-weight sets bold and any font-style or
                                            // text-decoration sets italic or underline.
                                            if (properties.containsKey("fo:font-weight")) {
                                                charStyle.setBold(true);
                                            }
                                            if (properties.containsKey("fo:font-style")) {
                                                charStyle.setItalic(true);
                                            }
                                            if (properties.containsKey("fo:text-decoration")) {
                                                charStyle.setUnderline(true);
                                            }
                                        } else {
                                            line.setIndexKey(0);
                                        }
                                        tm.getCharStyles().append(charStyle.getIndex(), charStyle);
                                        line.setIndexKey(tm.getCharStyles().size() - 1);
                                    } else {
                                        line.setIndexKey(0);
                                    }
                                    line.setMarked(false);
                                }
                            }
                        }
                        ParagraphFormat style22 = new ParagraphFormat();
                        style22.setIndex(tm.getParaStyles().size());
                        tm.getParaStyles().append(style22.getIndex(), style22);
                        p = new Paragraph();
                        p.setAlign(style22.getIndex());
                        tm.getParagraphs().add(p);
                    }
                }
                t.getNote().copyTextFrom(tm);
            }
        }
    }

    /**
     * Sorts a topic's href into three kinds: an attached resource, an internal link kept in
     * hrefMap until all sheets exist, or an external file or web link added to the side panel.
     */
    public final void addHyperlink(String href, String id, Topic t, String title) {
        if (TextUtil.isBlank(href)) {
            return;
        }
        if (href.startsWith("xap:resources")) {
            // Resource links resolve under basePath, must stay inside it and must exist; the
            // attachment is named after the topic title.
            String resourcedUrl = this.basePath + ("/" + href.substring(4));
            if (!isWithinDir(this.basePath + "/", resourcedUrl) || !new File(resourcedUrl).exists()) {
                return;
            }
            AttachmentItem item = new AttachmentItem();
            item.resolvePath(PageManager.getCurrentPage(), resourcedUrl);
            item.setName(title);
            t.getAttachments().add(item);
            // The file is also copied into the map file's media directory under the title; the
            // attachment is repointed only when that target stays inside the directory and the
            // copy succeeds, so a title like "../x" keeps the original path.
            String mediaDir = MapFileUtils.getMediaDir(this.mapFile);
            StringBuilder targetPath = new StringBuilder(mediaDir);
            targetPath.append("/media/");
            targetPath.append(title);
            if (isWithinDir(mediaDir + "/media/", targetPath.toString())
                    && FileUtils.copyFile(resourcedUrl, targetPath.toString())) {
                item.resolvePath(PageManager.getCurrentPage(), targetPath.toString());
            }
        } else if (href.startsWith("xmind:#")) {
            // Keyed by the linking topic's source id; the target id is what follows the
            // seven-character prefix.
            this.hrefMap.put(id, href.substring(7));
        } else if (!href.startsWith("xmind:#")) {
            HyperlinkEntry item2 = new HyperlinkEntry();
            if (href.startsWith("file:")) {
                String resourcedUrl2 = href.substring(5);
                if (resourcedUrl2.startsWith("//")) {
                    resourcedUrl2 = resourcedUrl2.substring(2);
                }
                href = resourcedUrl2.replace("//", "/");
                if (href.contains(":/")) {
                    href = href.replace("../", "");
                }
                item2.setType(2);
            } else {
                item2.setType(3);
            }
            item2.setAddr(href);
            t.getSidePanel().addLink(item2);
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. The base gets
     * a trailing separator before the prefix test, so /a/b does not accept /a/bc/x and the base
     * itself is not accepted; an IOException gives false.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes sure the shared resource mark group exists, then adds one mark per label string to the
     * topic.
     */
    public final void addLabels(JSONArray labels, Topic t) {
        MarkGroup group = this.workbook.getImageStore().findGroup("resource");
        if (group == null) {
            // A new group allows several marks at once, is flagged as resource and dirty, is
            // observed by the workbook and takes its display name from the app's string resources.
            group = new MarkGroup(true);
            group.setMutex(false);
            group.setResource(true);
            group.setDisplay(this.workbook.getContext().getString(R.string.tip_mark_resource));
            group.setDirty(true);
            group.addObserver(this.workbook);
            group.setName("resource");
            this.workbook.getImageStore().getGroups().add(group);
        }
        // Every entry appends its own mark, repeated names included; a name the group lacks is
        // first created in it and the page is marked dirty.
        for (int j = 0; j < labels.size(); j++) {
            String label = labels.getString(j);
            TodoMark lable = sheet.createShape(ElementId.ID4_Mark, true).asMark();
            if (lable != null) {
                t.appendChild(lable, true);
                if (group.findMark(label) == null) {
                    group.createMark(label);
                    sheet.markDirty();
                }
                lable.selectMark(group.getDisplay(), label);
                lable.applyMarkTo(t, false, false);
            }
        }
    }

    /**
     * Creates a curved connector for each relationship whose two ends resolve through idMap, so
     * only the current sheet's source ids can match. When either end is missing, no connection,
     * geometry or style is set up for that entry.
     */
    public final void addRelationships(JSONArray relationships) {
        if (relationships.isEmpty()) {
            return;
        }
        for (int i = 0; i < relationships.size(); i++) {
            JSONObject relationship = relationships.getJSONObject(i);
            String end1Id = relationship.getString("end1Id");
            String end2Id = relationship.getString("end2Id");
            if (!TextUtil.isBlank(end1Id) && !TextUtil.isBlank(end2Id)) {
                int startId = TextUtil.parseIntSafe(idMap.get(end1Id));
                int endId = TextUtil.parseIntSafe(idMap.get(end2Id));
                MindShape start = sheet.getShapeThemeById(startId);
                MindShape end = sheet.getShapeThemeById(endId);
                ConnectorShape relation = sheet.createConnector(start, true);
                if (relation != null && start != null && end != null) {
                    relation.setConnectIds(start.getId(), end.getId());
                    start.addRelatTo(relation.getId());
                    end.addRelatFrom(relation.getId());
                    // The end point goes to the end shape's position and the connector is centred
                    // between begin and end.
                    relation.setEndPt(new PointF(end.getPositionData().getXValue(), end.getPositionData().getYValue()));
                    float midX = (relation.getBeginPt().x + relation.getEndPt().x) * 0.5f;
                    float midY = (relation.getBeginPt().y + relation.getEndPt().y) * 0.5f;
                    relation.moveTo(new PointF(midX, midY));
                    // The curve is segment 1 of the first geometry; its two control points are set
                    // below.
                    CurveSegment curve = relation.getGeometries().get(0).segmentAt(1).asCurve();
                    JSONObject controlPoints = relationship.getJSONObject("controlPoints");
                    PointF startControl = new PointF();
                    PointF endControl = new PointF();
                    // With controlPoints, entries "0" and "1" are read in order. An entry with a
                    // position object uses it, one with x and y uses those, and a missing entry
                    // uses the start topic's anchor point, or the start position for other shapes.
                    if (controlPoints != null && !controlPoints.isEmpty()) {
                        JSONArray points = new JSONArray();
                        points.add(controlPoints.getJSONObject("0"));
                        points.add(controlPoints.getJSONObject("1"));
                        float x = 0.0f;
                        float y = 0.0f;
                        for (int j = 0; j < points.size(); j++) {
                            JSONObject point = points.getJSONObject(j);
                            if (point != null && !point.containsKey("position")) {
                                if (point.containsKey("x") && point.containsKey("y")) {
                                    x = point.getFloat("x");
                                    y = point.getFloat("y");
                                } else {
                                    // Derive the control point from "amount" along the line, turned by 15 degrees
                                    float amount = 0.33f;
                                    if (point.containsKey("amount")) {
                                        amount = point.getFloat("amount");
                                    }
                                    float dx = end.getPositionData().getXValue() - start.getPositionData().getXValue();
                                    float dy = end.getPositionData().getYValue() - start.getPositionData().getYValue();
                                    float length = amount * (float) Math.sqrt(dy * dy + dx * dx);
                                    double anchorDistance;
                                    if (j == 0) {
                                        PointF anchor = relation.computeEndpoint(j, start);
                                        float ax = anchor.x - start.getPositionData().getXValue();
                                        float ay = anchor.y - start.getPositionData().getYValue();
                                        anchorDistance = Math.sqrt(ax * ax + ay * ay);
                                    } else {
                                        PointF anchor = relation.computeEndpoint(j, end);
                                        float ax = anchor.x - end.getPositionData().getXValue();
                                        float ay = anchor.y - end.getPositionData().getYValue();
                                        anchorDistance = Math.sqrt(ax * ax + ay * ay);
                                    }
                                    float distance = length - (float) anchorDistance;
                                    double turn = Math.toRadians(15.0);
                                    double angle = Math.atan2(dy, dx) + turn;
                                    if (j == 1) {
                                        if (angle < Math.PI) {
                                            angle += Math.PI;
                                        } else {
                                            angle += -Math.PI;
                                        }
                                    }
                                    double radius = distance;
                                    x = (float) (Math.cos(angle) * radius);
                                    y = (float) (radius * Math.sin(angle));
                                }
                            } else if (point != null && point.containsKey("position")) {
                                JSONObject position = point.getJSONObject("position");
                                if (position != null) {
                                    x = position.getFloat("x");
                                    y = position.getFloat("y");
                                }
                            } else if (start.asTopic() != null) {
                                x = ConnectPoints.getAnchorPoint(start.asTopic()).x;
                                y = ConnectPoints.getAnchorPoint(start.asTopic()).y;
                            } else {
                                x = start.getPosition().getXValue();
                                y = start.getPosition().getYValue();
                            }
                            if (j == 0) {
                                startControl.x = x;
                                startControl.y = y;
                                curve.setFirstControlPoint(startControl);
                                relation.attachEndpoint(0, start);
                            } else if (j == 1) {
                                endControl.x = x;
                                endControl.y = y;
                                curve.setSecondControlPoint(endControl);
                                relation.attachEndpoint(1, end);
                            }
                        }
                        // A control point left at the origin falls back to 15% of the centre
                        // distance along the line, or 10 when either end is a boundary, and the
                        // end control points the reverse way. Example: distance 500 gives 75.
                        if (Math.abs(startControl.x) < 0.0001 && Math.abs(startControl.y) < 0.0001) {
                            float dx = end.getPositionData().getXValue() - start.getPositionData().getXValue();
                            float dy = end.getPositionData().getYValue() - start.getPositionData().getYValue();
                            double angle = Math.atan2(dy, dx);
                            double distance = Math.sqrt(dy * dy + dx * dx) * 0.15;
                            if (start.asBoundary() != null || end.asBoundary() != null) {
                                distance = 10.0;
                            }
                            startControl.x = (float) (Math.cos(angle) * distance);
                            startControl.y = (float) (distance * Math.sin(angle));
                        }
                        if (Math.abs(endControl.x) < 0.0001 && Math.abs(endControl.y) < 0.0001) {
                            float dx = end.getPositionData().getXValue() - start.getPositionData().getXValue();
                            float dy = end.getPositionData().getYValue() - start.getPositionData().getYValue();
                            double angle = Math.atan2(dy, dx);
                            double distance = Math.sqrt(dy * dy + dx * dx) * 0.15;
                            if (start.asBoundary() != null || end.asBoundary() != null) {
                                distance = 10.0;
                            }
                            double reverse;
                            if (angle < Math.PI) {
                                reverse = angle + Math.PI;
                            } else {
                                reverse = angle + -Math.PI;
                            }
                            endControl.x = (float) (Math.cos(reverse) * distance);
                            endControl.y = (float) (distance * Math.sin(reverse));
                        }
                    } else {
                        // Without controlPoints both ends must be topics; each control point is
                        // the topic's anchor point moved back by half the top picture's size when
                        // the topic has a picture child.
                        if (start.asTopic() == null || end.asTopic() == null) {
                            continue;
                        }
                        startControl.x = ConnectPoints.getAnchorPoint(start.asTopic()).x - (start.hasPictureChild() ? start.findTopPictureChild().getWidth() * 0.5f : 0.0f);
                        startControl.y = ConnectPoints.getAnchorPoint(start.asTopic()).y - (start.hasPictureChild() ? start.findTopPictureChild().getHeight() * 0.5f : 0.0f);
                        curve.setFirstControlPoint(startControl);
                        relation.attachEndpoint(0, start);
                        endControl.x = ConnectPoints.getAnchorPoint(end.asTopic()).x - (end.hasPictureChild() ? end.findTopPictureChild().getWidth() * 0.5f : 0.0f);
                        endControl.y = ConnectPoints.getAnchorPoint(end.asTopic()).y - (end.hasPictureChild() ? end.findTopPictureChild().getHeight() * 0.5f : 0.0f);
                        curve.setSecondControlPoint(endControl);
                        relation.attachEndpoint(1, end);
                    }
                    // Control points and attachments are set again for both paths so the begin and
                    // end points are current before the offsets below are measured.
                    curve.setFirstControlPoint(startControl);
                    relation.attachEndpoint(0, start);
                    curve.setSecondControlPoint(endControl);
                    relation.attachEndpoint(1, end);
                    // Control points are stored relative to the connector's ends
                    PointF offset = new PointF(0.0f, 0.0f);
                    // Each control point is shifted by its end's distance from the connector
                    // position: begin (100, 50) with the connector at (150, 80) adds (-50, -30).
                    offset.x = relation.getBeginPt().x - relation.getPositionData().getXValue();
                    float offsetY = offset.y = relation.getBeginPt().y - relation.getPositionData().getYValue();
                    startControl.offset(offset.x, offsetY);
                    curve.setFirstControlPoint(startControl);
                    offset.x = relation.getEndPt().x - relation.getPositionData().getXValue();
                    float offsetY2 = offset.y = relation.getEndPt().y - relation.getPositionData().getYValue();
                    endControl.offset(offset.x, offsetY2);
                    curve.setSecondControlPoint(endControl);
                    // Styling and the label come last, once the geometry is final.
                    applyRelationshipStyle(relationship, relation, relationship.getString("title"));
                    relation.setTextStyle(0);
                    relation.rebuildLabel();
                }
            }
        }
    }

    /**
     * Styles a relationship connector and its label from the merged relationship style; stops
     * early when no style resolves or no text holder is created.
     */
    public final void applyRelationshipStyle(JSONObject relationship, ConnectorShape relation, String title) {
        if (relationship != null && relation != null) {
            JSONObject oStyle = resolveStyle(relationship, relation);
            if (oStyle == null) {
                return;
            }
            JSONObject oProperty = oStyle.getJSONObject("properties");
            ShapeStyle styleSet = relation.getStyleSet();
            int pattern = mapLineStyle(oProperty.getString("line-pattern"));
            styleSet.getLine().getPattern().setPatternId(pattern);
            // straight sets rotation value 102 and zigzag or angled 103, both with flags 2; other
            // names keep the curve.
            String shapeClass = oProperty.getString("shape-class");
            if (!TextUtil.isBlank(shapeClass)) {
                String shapeName = shapeClass.replace("org.xmind.relationshipShape.", "");
                if (shapeName.equals("straight")) {
                    relation.getShapeTextStyle().applyRotation(102, false);
                    relation.getShapeTextStyle().setFlags(2);
                } else if (shapeName.equals("zigzag") || shapeName.equals("angled")) {
                    relation.getShapeTextStyle().applyRotation(103, false);
                    relation.getShapeTextStyle().setFlags(2);
                }
            }
            String lineWidth = oProperty.getString("line-width");
            // Defaults: width 3, colour #B62C25, no begin arrow (kind 0) and end arrow kind 3.
            int width = !TextUtil.isBlank(lineWidth) ? TextUtil.parseIntSafe(lineWidth.replace("pt", "").replace("px", "")) : 3;
            styleSet.getLine().setWeight(width);
            String lineColor = oProperty.getString("line-color");
            String color = TextUtil.isBlank(lineColor) ? "#B62C25" : lineColor;
            EDColor edColor = new EDColor(ColorUtils.parseColorString(color));
            styleSet.getLine().getFill().setSolidColor(edColor);
            String beginArrow = oProperty.getString("arrow-begin-class");
            int beginType = !TextUtil.isBlank(beginArrow) ? mapArrowShape(beginArrow.replace("org.xmind.arrowShape.", "")) : 0;
            styleSet.getLine().getBeginArrow().setKind(beginType);
            String endArrow = oProperty.getString("arrow-end-class");
            int endType = !TextUtil.isBlank(endArrow) ? mapArrowShape(endArrow.replace("org.xmind.arrowShape.", "")) : 3;
            styleSet.getLine().getEndArrow().setKind(endType);
            relation.applyStyleProperty(styleSet, 100);
            if (oProperty.containsKey("fo:text-transform") && !TextUtil.isBlank(title)) {
                if (oProperty.getString("fo:text-transform").equals("uppercase")) {
                    title = title.toUpperCase();
                } else if (oProperty.getString("fo:text-transform").equals("lowercase")) {
                    title = title.toLowerCase();
                } else if (oProperty.getString("fo:text-transform").equals("capitalize")) {
                    title = capitalize(title);
                }
            }
            relation.setTextStyle(0);
            TextRenderer textHolder = relation.createTextHolder(title);
            if (textHolder == null) {
                return;
            }
            TextFormat textFormat = textHolder.getTextStyle();
            textFormat.getParagraphFormat();
            CharStyle chars = textFormat.getCharFormat();
            relation.setTextChanged(true);
            // The label font defaults to size 11 and colour #7E8690; an inherited colour means
            // #303030.
            String family = oProperty.getString("fo:font-family");
            chars.setFamily(TextUtil.isBlank(family) ? "Open Sans" : family);
            String size = oProperty.getString("fo:font-size");
            if (!TextUtil.isBlank(size)) {
                String size2 = size.replace("pt", "").replace("px", "");
                try {
                    chars.setSize(TextUtil.parseIntSafe(size2));
                } catch (NumberFormatException e) {
                    chars.setSize(11.0f);
                }
            } else {
                chars.setSize(11.0f);
            }
            String textColor = oProperty.getString("fo:color");
            if (TextUtil.isBlank(textColor)) {
                textColor = "#7E8690";
            }
            if ("inherited".equals(textColor)) {
                textColor = "#303030";
            }
            textFormat.setColor(new EDColor(ColorUtils.parseColorString(textColor)));
            chars.setColor(textColor);
            String weight = oProperty.getString("fo:font-weight");
            if (!TextUtil.isBlank(weight)) {
                if (weight.equals("bold")) {
                    chars.setBold(true);
                } else if (weight.equals("normal")) {
                    chars.setBold(false);
                }
            }
            String fontStyle = oProperty.getString("fo:font-style");
            if (!TextUtil.isBlank(fontStyle) && fontStyle.equals("italic")) {
                chars.setItalic(true);
            }
            // Unlike topic text, decoration must equal underline or line-through exactly, so a
            // combined value sets neither.
            String decoration = oProperty.getString("fo:text-decoration");
            if (!TextUtil.isBlank(decoration)) {
                if (decoration.equals("underline")) {
                    chars.setUnderline(true);
                } else if (decoration.equals("line-through")) {
                    chars.setStrikeOut(true);
                }
            }
            // The format is applied with mask 65520, the text is laid out, and the label position
            // is recomputed.
            textHolder.updateStyle(workbook, textFormat, 65520);
            textHolder.setAlignmentFlags(1);
            textHolder.updateLayout();
            relation.updateLabelPosition();
        }
    }
}
