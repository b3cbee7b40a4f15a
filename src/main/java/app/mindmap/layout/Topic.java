package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.text.TextUtils;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.format.types.ElementId;
import app.geometry.PathData;
import app.hyperlink.AttachmentList;
import app.hyperlink.CommentList;
import app.hyperlink.HyperlinkEntry;
import app.hyperlink.HyperlinkGroup;
import app.hyperlink.NoteItem;
import app.sector.geom.PathPoint;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.ShapeLayout;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A topic of a mind map: a MindShape with text and a place in the topic tree (superId is its
 * parent topic, subShapeIds its sub topics). Its shapeType tells the kind: main idea, main topic,
 * sub topic, floating, summary topic or callout. layoutMode is the layout its branch uses;
 * lockedLayout the one the user chose, which a theme or a parent's layout does not change.
 */
public class Topic extends MindShape {
    public LayoutMode layoutMode = LayoutMode.OLyt_Auto;
    public LayoutMode lockedLayout = LayoutMode.OLyt_Auto;
    /** Layouts offered for this branch, when a layout engine restricts them. */
    public List<LayoutMode> layoutModes;
    public boolean collapsed;
    public boolean hidden;
    /** 0 none; otherwise the side or order a main topic keeps when the map is laid out again. */
    public int priority;
    public int status;
    public int sortOrder;
    /** Id of the connector that joins this topic to its parent topic. */
    public int lineIndex;
    public boolean flipped;
    public final PointF position2 = new PointF();
    /** Size of the text block (links, label and note lines) under the box; CalloutShape.getLocalBounds measures it. */
    public float width2, height2;
    /**
     * The ring sector of a topic in the sector layout (SunburstLayout.applyNodeLayout): start angle
     * and sweep in degrees, inner and outer radius about the centre of the topic's box.
     */
    public float startAngle, sweepAngle, minRadius, maxRadius;
    /** What a topic carries beside its text: note, comments, attachments, links and task data. */
    public final NoteItem note;
    public final CommentList comments = new CommentList();
    public final AttachmentList attachments = new AttachmentList();
    public final HyperlinkGroup hyperlinks = new HyperlinkGroup();
    public final TaskItem taskInfo = new TaskItem();

    public Topic(Context context) {
        super(context);
        this.shapeType = ElementId.ID4_SubTopic;
        this.note = new NoteItem(context);
    }

    public Topic(ElementId type, Context context) {
        this(context);
        this.shapeType = type;
    }

    @Override
    public Topic asListener() {
        return this;
    }

    public NoteItem getNote() {
        return this.note;
    }

    public CommentList getFillStyle2() {
        return this.comments;
    }

    public AttachmentList getLineStyle2() {
        return this.attachments;
    }

    public CommentList getComments() {
        return this.comments;
    }

    public AttachmentList getAttachments() {
        return this.attachments;
    }

    /**
     * Bounds of the topic; with subTopics, united with the bounding boxes of its sub topics, those
     * of a collapsed topic only when withCollapsed is set.
     */
    public RectF getBoundingBox(boolean subTopics, boolean withCollapsed) {
        RectF box = getBounds(true);
        if (subTopics && (withCollapsed || !isCollapsed())) {
            Vector<Topic> subs = new Vector<>();
            collectDescendants2(subs, false);
            for (Topic sub : subs) {
                box.union(sub.getBoundingBox(true, withCollapsed));
            }
        }
        return box;
    }

    public HyperlinkGroup getHyperlinks() {
        return this.hyperlinks;
    }

    public HyperlinkGroup getSidePanel() {
        return this.hyperlinks;
    }

    public Vector<HyperlinkEntry> getHyperlinkList() {
        return this.hyperlinks.links;
    }

    public TaskItem getNotes() {
        return this.taskInfo;
    }

    public TaskItem getTaskNotes() {
        return this.taskInfo;
    }

    public LayoutMode getLayout() {
        return this.layoutMode;
    }

    public LayoutMode getTopicLayout() {
        return this.layoutMode;
    }

    public LayoutMode getActualLayout() {
        return this.layoutMode;
    }

    public LayoutMode getLayoutType() {
        return this.layoutMode;
    }

    public LayoutMode getLockedLayout() {
        return this.lockedLayout;
    }

    public void setLayout(LayoutMode layout) {
        this.layoutMode = layout;
    }

    public void setLayouts(LayoutMode layout, LayoutMode locked) {
        this.layoutMode = layout;
        this.lockedLayout = locked;
    }

    /**
     * Sets the layout of the branch; with keepLocked false the chosen layout becomes the locked
     * one too, so later theme changes keep it.
     */
    public void setLayoutWithDefault(LayoutMode layout, boolean keepLocked) {
        this.layoutMode = layout;
        if (!keepLocked) {
            this.lockedLayout = layout;
        }
    }

    public void setLayoutModes(List<LayoutMode> layoutModes) {
        this.layoutModes = layoutModes;
    }

    public void collectLayoutModes(Vector<LayoutMode> modes) {
        if (!modes.contains(this.layoutMode)) {
            modes.add(this.layoutMode);
        }
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Topic sub = this.document.getTopicById(this.subShapeIds.get(i));
            if (sub != null) {
                sub.collectLayoutModes(modes);
            }
        }
    }

    public PointF getPosition2() {
        this.position2.set(getPosition().getXValue(), getPosition().getYValue());
        return this.position2;
    }

    public void setPosition(float x, float y) {
        setPositionXY(x, y);
    }

    public void setPosition(PointF pt) {
        setPositionXY(pt.x, pt.y);
    }

    public void setPosition2(PointF pt) {
        setPositionXY(pt.x, pt.y);
    }

    /** The layout and drawing code asks this for the collapsed state (children not shown). */
    public boolean isEditing() {
        return this.collapsed;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getLineIndex() {
        return this.lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** A topic can fold when it has sub topics. */
    public boolean isCollapsible() {
        return this.subShapeIds.size() > 0;
    }

    public Vector<Integer> getChildIds() {
        return this.subShapeIds;
    }

    public Vector<Integer> getChildIdList() {
        return this.subShapeIds;
    }

    public Topic getParentTopic() {
        return this.superId == 0 || this.document == null ? null : this.document.getTopicById(this.superId);
    }

    public int getParentId() {
        return this.superId;
    }

    /** The main idea, and a floating topic that has no parent. */
    public boolean isRootLevel() {
        return this.shapeType == ElementId.ID4_MainIdea || (this.shapeType == ElementId.ID4_Floating && this.superId == 0);
    }

    public boolean isMainIdea() {
        return this.shapeType == ElementId.ID4_MainIdea;
    }

    public boolean isCentralMainTopic() {
        Topic parent = getParentTopic();
        return this.shapeType == ElementId.ID4_MainTopic && parent != null && parent.isMainIdea();
    }

    public void setMainTopic(boolean mainTopic) {
        this.shapeType = mainTopic ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic;
    }

    public void setTopicType(ElementId type) {
        this.shapeType = type;
    }

    public void changeTopicType(ElementId type) {
        this.shapeType = type;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public boolean isCircle() {
        return this.layoutMode == LayoutMode.OLyt_Sector;
    }

    /**
     * True when the topic lies in a tree table; rect then gets the cell box that the table's
     * layout keeps for it.
     */
    public boolean getShapeBounds(RectF rect) {
        LayoutManager manager = LayoutManager.getManager(getDocument());
        ShapeLayout layout = manager == null ? null : manager.findLayoutOf(manager.findAlignedShape(this));
        if (layout == null) {
            return false;
        }
        rect.set(layout.shapeBound(this));
        return true;
    }

    /** True when the topic stands in its parent topic's ordered list of sub topics. */
    public boolean hasSequence() {
        Topic parent = getParentTopic();
        return parent != null && parent.subShapeIds.contains(getIdValue());
    }

    /**
     * Records a branch line property of style in style2, from which the connectors to the sub
     * topics take it (MindMapConnector.copyAttributesFrom): flag 8192 is the line colour.
     */
    public void applyFlags(ShapeStyle style, int flag) {
        EDColor color = style.line.fill.getFirstColor();
        if (flag == 8192 && color != null) {
            this.style2.setTextColor(color.clone());
        }
    }

    public boolean hasEvenChildCount() {
        return this.subShapeIds.size() % 2 == 0;
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    /** Collects the sub topics, and with deep their sub topics too. */
    public void collectDescendants2(Vector<Topic> topics, boolean deep) {
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Topic sub = this.document.getTopicById(this.subShapeIds.get(i));
            if (sub != null) {
                topics.add(sub);
                if (deep) {
                    sub.collectDescendants2(topics, true);
                }
            }
        }
    }

    /** Collects the boundaries and summaries that enclose this topic. */
    public void collectConnectors(Vector<BoundaryShape> boundaries) {
        if (this.document == null) {
            return;
        }
        for (int i = 0; i < this.document.nodes.size(); i++) {
            Shape shape = this.document.nodes.valueAt(i);
            if (shape instanceof BoundaryShape && ((BoundaryShape) shape).containsId(getIdValue())) {
                boundaries.add((BoundaryShape) shape);
            }
        }
    }

    /** True when this topic and other are enclosed by the same boundary or summary. */
    public boolean isConnectedTo(Topic other) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        collectConnectors(boundaries);
        for (BoundaryShape boundary : boundaries) {
            if (boundary.containsId(other.getIdValue())) {
                return true;
            }
        }
        return false;
    }

    /** Collects the callouts anchored to this topic, and with deep those of its sub topics too. */
    public void collectDescendants3(Vector<CalloutShape> callouts, boolean deep) {
        if (this.document == null) {
            return;
        }
        for (int i = 0; i < this.document.nodes.size(); i++) {
            Shape shape = this.document.nodes.valueAt(i);
            if (shape instanceof CalloutShape && ((CalloutShape) shape).findAnchorTopic() == this) {
                callouts.add((CalloutShape) shape);
            }
        }
        if (deep) {
            Vector<Topic> subs = new Vector<>();
            collectDescendants2(subs, true);
            for (Topic sub : subs) {
                sub.collectDescendants3(callouts, false);
            }
        }
    }

    /** Adds child as the last sub topic of this topic. */
    public Topic addChildTopic(Topic child, boolean asMain, boolean layout) {
        child.superId = getIdValue();
        child.shapeType = asMain || isMainIdea() ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic;
        if (!this.subShapeIds.contains(child.getIdValue())) {
            this.subShapeIds.add(child.getIdValue());
        }
        if (layout) {
            refreshLayout();
        }
        return child;
    }

    /** Lays this topic's branch out again. */
    public void refreshLayout() {
        MapLayout.relayoutFromNode(this, false);
    }

    /**
     * Reads what the topic carries beside its shape: Note, Comments, Attachments, HyperLinks and
     * TaskInfo. Each reader stops on its own end tag. Other elements go to the base class, which
     * returns true at the end tag named elementName.
     */
    @Override
    public boolean parseChildShape(XmlPullParser parser, String elementName, int layoutMode) {
        BackgroundController doc = this.document == null ? null : this.document.getDocumentModel();
        try {
            while (true) {
                boolean continueParsing = true;
                if (parser.getEventType() == XmlPullParser.END_TAG && elementName.equals(parser.getName())) {
                    return true;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Note":
                            this.note.readXml(parser, doc, getIdValue());
                            break;
                        case "Comments":
                            this.comments.readXml(parser);
                            break;
                        case "Attachments":
                            this.attachments.readXml(parser, doc);
                            break;
                        case "HyperLinks":
                            this.hyperlinks.readXml(parser, doc);
                            break;
                        case "TaskInfo":
                            this.taskInfo.parseAttributes(parser);
                            break;
                        default:
                            continueParsing = !super.parseChildShape(parser, parser.getName(), layoutMode);
                            break;
                    }
                }
                if (continueParsing) {
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The base class writes first; then note, comments, attachments, links and task data. */
    @Override
    public void writeXml(XmlElement element, int flags) {
        super.writeXml(element, flags);
        BackgroundController doc = this.document == null ? null : this.document.getDocumentModel();
        this.note.writeXml(doc, element, getIdValue(), getPosition().toPointF(), true);
        this.comments.writeXml(element, flags);
        this.attachments.writeXml(doc, element, flags, getContext());
        this.hyperlinks.writeXml(element, doc);
        this.taskInfo.writeXml(element, flags);
    }

    /** Width of the text block under the box; markers beside the topic go past the wider of it and the box. */
    public float getWidth4() {
        return this.width2;
    }

    /**
     * True for a topic turned on a fish bone on the side up names: a fish up mode for true, a
     * fish down mode for false. Its text block sits right-aligned under the turned box.
     */
    public boolean hasFishLayout(boolean up) {
        LayoutMode layout = getLayout();
        return LayoutConstants.isFishVerticalMode(layout) && LayoutConstants.isFishUpMode(layout) == up;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getSweepAngle() {
        return this.sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public float getMinRadius() {
        return this.minRadius;
    }

    public void setMinRadius(float minRadius) {
        this.minRadius = minRadius;
    }

    public float getMaxRadius() {
        return this.maxRadius;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    /**
     * A point of the topic's ring sector, relative to the centre of its box: along is the fraction
     * of the sweep, radial the fraction from the inner to the outer radius. The sector is drawn
     * from 180 degrees less the start angle (SectorShape.updatePath).
     */
    public PointF getSector(float along, float radial) {
        double angle = Math.toRadians(180.0f - this.startAngle + this.sweepAngle * along);
        float radius = this.minRadius + (this.maxRadius - this.minRadius) * radial;
        return new PointF((float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)));
    }

    /** Measures the topic's bounds again, from which its selection handles and markers are placed. */
    public void updateSelectionHandles() {
        updateBounds(false);
    }

    /**
     * Colour of the topic's branch line: the line of its connector to the parent topic, or for a
     * topic without one the line of its own style.
     */
    public EDColor getConnectorColor() {
        MindMapConnector connector = getToSuperNode();
        EDColor color = connector != null ? connector.getLineStyle().fill.getFirstColor() : null;
        return color != null ? color : getAltStyle().getLine().getFill().getFirstColor();
    }

    /** The texts of the relationship lines drawn from and to a topic, shown in one row by the relation tooltip. */
    public static class Relations {
        public final String entries;

        public Relations(String entries) {
            this.entries = entries;
        }

        /** Width of the row at the page's text size; padded adds 8 on each side of the text. */
        public float measureWidth(DiagramPage page, boolean padded) {
            Paint paint = new Paint();
            paint.setTextSize(LayoutConstants.TEXT_SIZE * page.getDensityZoom());
            return paint.measureText(this.entries) + (padded ? 16 : 0);
        }
    }

    public Relations getRelations() {
        StringBuilder sb = new StringBuilder();
        Vector<Integer> ids = new Vector<>(getRelatFromIds());
        ids.addAll(getRelatToIds());
        for (Integer id : ids) {
            ConnectorShape line = this.document == null ? null : this.document.getRelatConnectorById(id);
            if (line == null || line.getTextHolder() == null) continue;
            String text = line.getTextHolder().getTextModel().concatText();
            if (TextUtils.isEmpty(text)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(text);
        }
        return new Relations(sb.toString());
    }

    /**
     * Direction of the topic's ring sector, from the centre out through the middle of the sector,
     * in degrees (-180 to 180] as the canvas turns; content on the sector is rotated by it. angle[0]
     * gets the direction and mid the middle point of the sector (getSector(0.5, 0.5)). upright turns
     * the direction by a half turn when the branch points left, so text and icons stay readable.
     * Returns the direction, 0 for a topic whose sector is not laid out.
     */
    public float computeSectorAngle(float[] angle, boolean upright, PointF mid) {
        PointF point = getSector(0.5f, 0.5f);
        mid.set(point);
        float degrees = Math.abs(this.sweepAngle) < 0.001f ? 0.0f : (float) Math.toDegrees(Math.atan2(point.y, point.x));
        if (upright && Math.abs(degrees) > 90.0f) {
            degrees += degrees > 0.0f ? -180.0f : 180.0f;
        }
        angle[0] = degrees;
        return degrees;
    }

    /**
     * Settles the topic's layout for the branch it is laid out in: the layout the user locked on
     * the topic, or preferred (the branch's layout) when none is locked. The locked one is kept.
     */
    public void applyLayoutPreference(LayoutMode preferred) {
        setLayoutWithDefault(this.lockedLayout == LayoutMode.OLyt_Auto ? preferred : this.lockedLayout, true);
    }

    /**
     * Switches the topic's shape style, kept in style2's rotation: 0 to 99, or 400 and up for a
     * shape that turns with its layout. The choice is marked as the user's own (flag 2), as the
     * other shapes' overrides do. Re-applying the current style is refused.
     */
    @Override
    public boolean isAcceptingHit(int value) {
        if (document == null || style2.getRotation() == value || (value > 99 && value < 400))
            return false;
        style2.applyRotation(value, true);
        refreshLayout();
        return true;
    }

    /** How many callouts are bound to this topic: its sub shapes that are callouts. */
    public int getCalloutCount() {
        int count = 0;
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Shape shape = this.document == null ? null : this.document.findShapeById(this.subShapeIds.get(i));
            if (shape != null && shape.getShapeType() == ElementId.ID4_Callout) {
                count++;
            }
        }
        return count;
    }

    /** Ids of the callouts bound to this topic: its sub shapes that are callouts, in list order. */
    public Vector<Integer> getCalloutIds() {
        Vector<Integer> ids = new Vector<>();
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Shape shape = this.document == null ? null : this.document.findShapeById(this.subShapeIds.get(i));
            if (shape != null && shape.getShapeType() == ElementId.ID4_Callout) {
                ids.add(this.subShapeIds.get(i));
            }
        }
        return ids;
    }


    /** Radius of the middle of the topic's ring sector, where its text runs along the arc. */
    public float getRadius() {
        return (this.minRadius + this.maxRadius) * 0.5f;
    }

    /** Depth of the ring sector: outer less inner radius. */
    public float getRingWidth() {
        return this.maxRadius - this.minRadius;
    }

    /** Size of the sector's text box: the arc length at the middle radius, and the ring width. */
    public float[] computeArcSize() {
        return new float[]{(float) Math.toRadians(this.sweepAngle) * getRadius(), getRingWidth()};
    }

    /**
     * Collects the topics attached to the boundaries and summaries that enclose this topic (their
     * summary topic or callout), and with deep those of its sub topics too.
     */
    public void collectBoundaryTopics(Vector<Topic> topics, boolean deep) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        collectConnectors(boundaries);
        for (BoundaryShape boundary : boundaries) {
            Topic attached = boundary.getParentTopic();
            if (attached != null && !topics.contains(attached)) {
                topics.add(attached);
            }
        }
        if (deep && this.document != null) {
            Vector<Topic> subs = new Vector<>();
            collectDescendants2(subs, true);
            for (Topic sub : subs) {
                sub.collectBoundaryTopics(topics, false);
            }
        }
    }

    /**
     * Collects the topics that move and lay out with this one: its sub topics, and with deep
     * theirs too. kinds adds what hangs on them: 2 the callouts bound to each topic (its sub shapes
     * that are callouts, with their topics), 1 the summary topics of the summaries inside the
     * branch (those that do not enclose this topic itself). visibleOnly gives nothing under a
     * collapsed topic. Topics already in the vector are not added again.
     */
    public void collectRelated(Vector<Topic> topics, boolean deep, int kinds, boolean visibleOnly) {
        if (this.document == null || visibleOnly && isCollapsed()) {
            return;
        }
        int first = topics.size();
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Topic sub = this.document.getTopicById(this.subShapeIds.get(i));
            if (sub != null && !topics.contains(sub) && ((kinds & 2) != 0 || sub.getShapeType() != ElementId.ID4_Callout)) {
                topics.add(sub);
                if (deep) {
                    sub.collectRelated(topics, true, kinds, visibleOnly);
                }
            }
        }
        if ((kinds & 1) != 0) {
            for (int i = first; i < topics.size(); i++) {
                Vector<BoundaryShape> boundaries = new Vector<>();
                topics.get(i).collectConnectors(boundaries);
                for (BoundaryShape boundary : boundaries) {
                    Topic attached = boundary.getParentTopic();
                    if (attached != null && !topics.contains(attached) && !boundary.containsId(getIdValue())) {
                        topics.add(attached);
                        if (deep) {
                            attached.collectRelated(topics, true, kinds, visibleOnly);
                        }
                    }
                }
            }
        }
    }

    /**
     * Traces the middle line of the topic's ring sector, relative to the centre of its box: the arc
     * at the middle radius from the start to the end of the sweep, in steps of at most 5 degrees.
     * Its middle point is the middle of the sector, its end the end of the sweep.
     */
    public void drawSector(PathData path) {
        int steps = Math.max(2, (int) Math.ceil(Math.abs(this.sweepAngle) / 5.0f));
        path.moveTo(getSector(0.0f, 0.5f));
        for (int i = 1; i <= steps; i++) {
            path.lineTo(getSector((float) i / steps, 0.5f));
        }
    }

    /** The same middle arc of the ring sector as drawSector, appended to an android Path. */
    public void appendArcPath(Path path) {
        int steps = Math.max(2, (int) Math.ceil(Math.abs(this.sweepAngle) / 5.0f));
        PointF point = getSector(0.0f, 0.5f);
        path.moveTo(point.x, point.y);
        for (int i = 1; i <= steps; i++) {
            point = getSector((float) i / steps, 0.5f);
            path.lineTo(point.x, point.y);
        }
    }

    /**
     * True when the topic with this id may take this topic as a sub topic: it is neither this
     * topic nor one in its branch (a topic can not be dropped onto its own branch).
     */
    public boolean isNotChild(int id) {
        if (id == getIdValue()) {
            return false;
        }
        Vector<Topic> branch = new Vector<>();
        collectRelated(branch, true, 2, false);
        for (Topic topic : branch) {
            if (topic.getIdValue() == id) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the direction family of layout for this branch: outs[0] a map layout (both sides, or
     * one side), outs[1] a tree layout (either side, down or up).
     */
    public void checkLayoutDirection(LayoutMode layout, boolean[] outs) {
        outs[0] = LayoutConstants.isMapSideMode(layout);
        outs[1] = layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_LeftTree || layout == LayoutMode.OLyt_RightTree
                || layout == LayoutMode.OLyt_LeftTreeUp || layout == LayoutMode.OLyt_RightTreeUp;
    }


    /** True when a boundary or summary encloses this topic (the ones collectConnectors gathers). */
    public boolean hasConnectors() {
        Vector<BoundaryShape> boundaries = new Vector<>();
        collectConnectors(boundaries);
        return !boundaries.isEmpty();
    }


    /**
     * Attaches this topic under parent, after the sub with id prevId (0 = first, -1 = last), as
     * moveTopic does: leaves the old parent, keeps or makes its connector to the parent, and
     * takes the main/sub topic type. Returns false when parent is missing or is this topic.
     */
    public boolean connectTo(Topic parent, int prevId) {
        if (parent == null || parent == this || this.document == null) {
            return false;
        }
        MindMapConnector connector = getToSuperNode();
        if (connector == null) {
            connector = this.document.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, true).asPageShape();
            this.document.insertNode(connector);
            app.edit.command.ActionManager.notifyShapeAdded(connector);
        }
        Topic oldParent = getParentTopic();
        if (oldParent != null) {
            oldParent.removeSubShape(this);
        }
        parent.insertSubShape(this, prevId, true);
        setLineIndex(connector.getIdValue());
        connector.setSuperId(parent.getIdValue());
        setTopicType(parent.isMainIdea() ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic);
        return true;
    }


    /**
     * Adds one new sub topic per text, from index from on, as the last subs of this topic; each new
     * topic is reported to the open action session and added to added.
     */
    public void addChildTopics(List<String> texts, Vector<DiagramShape> added, int from) {
        if (this.document == null) {
            return;
        }
        for (int i = from; i < texts.size(); i++) {
            Topic child = this.document.createShape(ElementId.ID4_SubTopic, true).asTopic();
            if (child == null) {
                continue;
            }
            child.refreshBoundsBase(true);
            this.document.insertNode(child);
            child.connectTo(this, -1);
            child.ensureTextHolder().setText(texts.get(i));
            child.ensureTextHolder().updateLayout();
            child.refreshLayout();
            app.edit.command.ActionManager.notifyShapeAdded(child);
            added.add(child);
        }
    }
}
