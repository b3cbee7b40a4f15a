package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.text.TextUtils;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.diagram.theme.GeometryList;
import app.diagram.theme.StyleMetrics;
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
import com.melnoro.edbean.kiwi.KWObject;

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
    /** Zeroed by clearLineIds; the id of the connector to the parent topic is toSuperId (getLineIndex). */
    public int lineIndex;
    public boolean flipped;
    public final PointF positionPoint = new PointF();
    /** Size of the text block (links, label and note lines) under the box; CalloutShape.getLocalBounds measures it. */
    public float textBlockWidth, textBlockHeight;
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
            collectSubTopics(subs, false);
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
     * Sets the layout of the branch; with lock the layout becomes the locked one too (the user's
     * choice, which later theme changes and parents' layouts keep). The layout passes settle each
     * sub topic with lock false, so a sub topic without a choice of its own follows its parent.
     */
    public void setLayoutWithDefault(LayoutMode layout, boolean lock) {
        this.layoutMode = layout;
        if (lock) {
            this.lockedLayout = layout;
        }
    }

    /**
     * Makes layout the branch's chosen layout (kept through theme changes) and answers true. The
     * free layout and the radial ones are laid out from a root topic only (DiagramPage.isLayoutAny,
     * LayoutEngine.arrangeAll): a topic under another refuses them and keeps its layout.
     */
    @Override
    public boolean supportsLayout(LayoutMode layout) {
        if (!isRootLevel() && (layout == LayoutMode.OLyt_Any || LayoutConstants.isRadialMode(layout))) {
            return false;
        }
        setLayoutWithDefault(layout, true);
        return true;
    }

    /**
     * The layout the user chose for the branch (lockedLayout) and the side the topic was laid out
     * on (priority: 0 left, 1 right, 2 above, 3 below) go into the topic's object.
     */
    @Override
    public void toObject(BackgroundController doc, KWObject obj, int flags) {
        if (this.lockedLayout != LayoutMode.OLyt_Auto) {
            obj.setLayout(this.lockedLayout.getLayout());
        }
        if (this.priority != 0) {
            obj.setLayoutDir(this.priority);
        }
        super.toObject(doc, obj, flags);
    }

    /** The branch's chosen layout of toObject, set again as the user's choice, and its side. */
    @Override
    public void readExtra(BackgroundController doc, KWObject obj, int flags, ElementId type) {
        if (obj._getLayout() != null) {
            setLayoutWithDefault(LayoutMode.getLayout((int) obj.getLayout()), true);
        }
        if (obj._getLayoutDir() != null) {
            this.priority = obj.getLayoutDir();
        }
        super.readExtra(doc, obj, flags, type);
    }

    public void setLayoutModes(List<LayoutMode> layoutModes) {
        this.layoutModes = layoutModes;
    }

    /**
     * Adds the layouts the layout picker offers for this topic's branch: a root topic every
     * supported layout; a topic under another those a layout engine left it (layoutModes), or
     * else the supported ones it can take (see supportsLayout).
     */
    public void collectLayoutModes(Vector<LayoutMode> modes) {
        for (LayoutMode mode : this.layoutModes != null && !isRootLevel() ? this.layoutModes : MapLayout.supportedLayouts) {
            if (isRootLevel() || !LayoutConstants.isRadialMode(mode)) {
                modes.add(mode);
            }
        }
    }

    public PointF getPositionPoint() {
        this.positionPoint.set(getPosition().getXValue(), getPosition().getYValue());
        return this.positionPoint;
    }

    public void setPosition(float x, float y) {
        setPositionXY(x, y);
    }

    public void setPosition(PointF pt) {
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

    /** The id of the connector to the parent topic: MindShape.toSuperId, which getToSuperNode and the layouts read. */
    public int getLineIndex() {
        return this.toSuperId;
    }

    public void setLineIndex(int lineIndex) {
        this.toSuperId = lineIndex;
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

    /** An underline-style topic (shape style 5): lines attach at its bottom edge, not its middle. */
    public boolean isCollapsible() {
        return this.getStyleValue() == 5;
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

    /** The root topic of its page's map, whose layout stands at the page position; a floating topic stands where it was put. */
    public boolean isParentRoot() {
        return getPage() != null && getPage().getRootTopic() == this;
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
    public void collectSubTopics(Vector<Topic> topics, boolean deep) {
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Topic sub = this.document.getTopicById(this.subShapeIds.get(i));
            if (sub != null) {
                topics.add(sub);
                if (deep) {
                    sub.collectSubTopics(topics, true);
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
    public void collectCallouts(Vector<CalloutShape> callouts, boolean deep) {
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
            collectSubTopics(subs, true);
            for (Topic sub : subs) {
                sub.collectCallouts(callouts, false);
            }
        }
    }

    /**
     * Readies a new topic before it is inserted. With defaultText it shows its type name as its
     * text (a new main idea reads "Main idea", a callout "Callout") until the user types. A new
     * topic that is given a text, or holds only an image, is sized with refreshBoundsBase alone.
     */
    public void updateSize(boolean defaultText) {
        if (defaultText) {
            ensureTextHolder().setText(getTypeName());
        }
        refreshBoundsBase(defaultText);
    }

    /** Adds a new sub topic to this topic and returns it. */
    public Topic addChildTopic(Topic reference, boolean asMain, boolean layout) {
        // The editor passes the selected topic as reference: the new topic goes right after it
        // when it is one of this topic's subs, and last otherwise (reference is this topic).
        if (this.document == null) {
            return null;
        }
        Topic child = this.document.createShape(asMain || isMainIdea() ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic, true).asTopic();
        if (child == null) {
            return null;
        }
        child.updateSize(true);
        this.document.insertNode(child);
        child.connectTo(this, reference == null || reference == this ? -1 : reference.getIdValue());
        // Once connected it has its level: it takes the page theme's colours and shape for it.
        child.applyColorTheme(this.document.getColorTheme(), true);
        child.refreshLayout();
        app.edit.command.ActionManager.notifyShapeAdded(child);
        if (layout) {
            MapLayoutHelper.relayoutMap(this.document);
        }
        return child;
    }

    /** Sizes the box to its text again (as after a text or style change) and lays this topic's branch out again. */
    public void refreshLayout() {
        layoutChildren();
        updateLayout();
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
    public float getLabelWidth() {
        return this.textBlockWidth;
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
        setLayoutWithDefault(this.lockedLayout == LayoutMode.OLyt_Auto ? preferred : this.lockedLayout, false);
    }

    /**
     * Switches the topic's shape style, kept in style2's rotation: 0 to 99, or 400 and up for a
     * shape that turns with its layout, and takes the theme's geometry for it (as applyLayoutParams
     * does). The choice is marked as the user's own (flag 2), as the other shapes' overrides do.
     * Re-applying the current style is refused.
     */
    @Override
    public boolean isAcceptingHit(int value) {
        if (document == null || style2.getRotation() == value || (value > 99 && value < 400))
            return false;
        style2.applyRotation(value, true);
        GeometryList geomList = new GeometryList();
        this.document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(value, geomList);
        if (geomList.getGeometryCount() > 0) {
            replaceGeometries(geomList.getGeometries());
            setGeometryVisible(false);
        }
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
            collectSubTopics(subs, true);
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
        // The line takes the page theme's line for its level, as the topic takes its colours.
        connector.applyColorTheme(this.document.getColorTheme(), true);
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

    /**
     * Fills node with this topic's text and type and adds a child node per visible sub topic,
     * recursively. Every topic counts in totalCount; topics whose text is still their type's name
     * (as a new topic reads, see updateSize) also count in textCount.
     */
    public void buildOutlineTree(app.mindmap.model.MindMapNode node, java.util.concurrent.atomic.AtomicInteger textCount, java.util.concurrent.atomic.AtomicInteger totalCount) {
        String text = ensureTextHolder().getTextModel().concatText();
        node.setText(new android.text.SpannableStringBuilder(text));
        // NodeType lists MainIdea .. Callout in the order of ElementId ID4_MainIdea .. ID4_Callout.
        int index = getShapeType().ordinal() - ElementId.ID4_MainIdea.ordinal();
        if (index >= 0 && index <= ElementId.ID4_Callout.ordinal() - ElementId.ID4_MainIdea.ordinal()) {
            node.setType(app.mindmap.model.MindMapNode.NodeType.values()[index + 1]);
        }
        totalCount.incrementAndGet();
        if (text.equals(getTypeName())) {
            textCount.incrementAndGet();
        }
        Vector<Topic> subs = new Vector<>();
        collectChildren(subs, false, true, false);
        for (Topic sub : subs) {
            app.mindmap.model.MindMapNode child = new app.mindmap.model.MindMapNode(new java.util.ArrayList<>());
            node.addChild(child);
            sub.buildOutlineTree(child, textCount, totalCount);
        }
    }

    /** True when the layout is one of the layouts offered for this branch (layoutModes). */
    public boolean offersLayout(LayoutMode layout) {
        return layoutModes != null && layoutModes.contains(layout);
    }

    /** The boundary this topic belongs to (its layer index names it); null without one or without a page. */
    public BoundaryShape getCurrentPage() {
        return this.document == null ? null : this.document.getBoundaryById(getLayerIndex());
    }

    /**
     * True when this topic and the sibling before it stand in different rows of a timeline (their
     * centres lie at different heights), as where an S-shaped timeline turns into its next row; the
     * connector between such siblings loops round instead of running straight.
     */
    public boolean differsFromSibling(Topic sibling) {
        return Math.abs(getPosition().getYValue() - sibling.getPosition().getYValue()) > 0.5f;
    }

    /**
     * The topic's own margins: left, top, right, bottom. A value below LayoutConstants.MIN_OFFSET
     * is unset, so the default of DocSettings.getMargins applies.
     */
    public final float[] margins = {LayoutConstants.MIN_OFFSET - 1, LayoutConstants.MIN_OFFSET - 1,
            LayoutConstants.MIN_OFFSET - 1, LayoutConstants.MIN_OFFSET - 1};

    public float getMarginLeft() {
        return margins[0];
    }

    public float getMarginTop() {
        return margins[1];
    }

    public float getMarginRight() {
        return margins[2];
    }

    public float getMarginBottom() {
        return margins[3];
    }

    public void setMargins(float[] values) {
        System.arraycopy(values, 0, margins, 0, 4);
    }

    /**
     * Drops the own branch style (style2 flags 0xfd, the ones TextStyle.loadFromShape replaces) of
     * the sub topics, with deep of all below, so they follow the branch again; they are added to
     * reset.
     */
    public void resetChildren(Vector<Topic> reset, boolean deep) {
        Vector<Topic> subs = new Vector<>();
        collectSubTopics(subs, deep);
        for (Topic sub : subs) {
            sub.getShapeTextStyle().clearFlags(0xfd);
            reset.add(sub);
        }
    }

    /** Height of the text block (links, label and note lines) under the box, as getLabelWidth gives its width. */
    public float getLabelHeight() {
        return this.textBlockHeight;
    }

    /**
     * Adds one new empty sub topic as the last sub of this topic (a main topic when asMain, or
     * under the main idea), reports it to the open action session and to added, and returns it.
     */
    public Topic addChildTopic(boolean asMain, Vector<DiagramShape> added) {
        if (this.document == null) {
            return null;
        }
        Topic child = this.document.createShape(asMain || isMainIdea() ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic, true).asTopic();
        if (child == null) {
            return null;
        }
        child.updateSize(true);
        this.document.insertNode(child);
        child.connectTo(this, -1);
        child.applyColorTheme(this.document.getColorTheme(), true);
        child.refreshLayout();
        app.edit.command.ActionManager.notifyShapeAdded(child);
        added.add(child);
        return child;
    }

    /**
     * Sets the state of the topic's to-do mark: 1 done, 0 to do, -1 no to-do. Without a to-do
     * mark, create adds one for a to-do state. With relayout the state goes through
     * TodoMark.changeState, which lays the topic out when the to-do appears, and no to-do takes the
     * mark off the topic, which is laid out without it; the map is laid out around the topic and
     * marked changed. Otherwise only the value is stored.
     */
    public void setTaskState(int state, boolean relayout, boolean create) {
        TodoMark todo = null;
        for (Shape child : getChildren()) {
            if (child.asMark() != null && child.asMark().isTodoEnabled()) {
                todo = child.asMark();
            }
        }
        if (todo == null) {
            if (!create || state < 0 || this.document == null) {
                return;
            }
            Shape node = this.document.findNodeOfTypeAndZ(ElementId.ID4_Mark, true);
            if (node == null || node.asMark() == null) {
                return;
            }
            appendChild(node, true);
            todo = node.asMark();
        }
        if (relayout) {
            if (state < 0) {
                removeMark(todo, false, false);
                refreshLayout();
            } else {
                todo.changeState(state);
            }
            MapLayoutHelper.relayoutMap(this.document);
            this.document.markDirty();
        } else {
            todo.setStateValue(state);
        }
    }

    /** Length of the fish spine past the box of a topic laid out as a fishbone (FishLayout, MapLayout.updateBranchWidths set it). */
    public float widthSpacing;

    public void setWidthSpacing(float widthSpacing) {
        this.widthSpacing = widthSpacing;
    }

    /**
     * True when the text block under the box holds link lines (the visible link marks) or the task
     * note; with isLabelSet it covers every line of that block.
     */
    public boolean hasActiveItem() {
        return collectVisibleLinks(new Vector<TodoMark>()) || taskInfo.taskCreated;
    }

    /** True when the label (the resource line) is shown in the text block under the box. */
    public boolean isLabelSet() {
        return !TextUtils.isEmpty(taskInfo.resource);
    }

    /**
     * True when this topic carries a mark of the mark group groupName. The group's other marks
     * are collected into marks, for the caller to set anew; the mark markName itself is not, so
     * a topic that carries only that one gives true with nothing collected (the mark is taken
     * off again).
     */
    public boolean collectMarks(Vector<TodoMark> marks, String groupName, String markName) {
        boolean found = false;
        for (int i = 0; i < getChildCount(); i++) {
            TodoMark mark = getChild(i).asMark();
            if (mark != null && TextUtils.equals(mark.getMarkGroup(), groupName)) {
                if (!TextUtils.equals(mark.getMarkKey(), markName)) {
                    marks.add(mark);
                }
                found = true;
            }
        }
        return found;
    }

    /**
     * Takes mark off this topic. With clearData its task data (priority, progress, resource) and
     * its entry in the mark library go; with keepNode the caller removes the node itself, as when
     * it walks the children.
     */
    public void removeMark(TodoMark mark, boolean keepNode, boolean clearData) {
        if (mark == null) {
            return;
        }
        if (clearData) {
            mark.clearMark();
        }
        if (!keepNode) {
            removeChild(mark);
        }
    }

    /** Forgets the id of the connector to the parent topic, so connecting the topic again makes a new one. */
    public void clearLineIds() {
        this.lineIndex = 0;
    }

    /** True for a topic turned upright on a fish bone (a vertical fish layout): its width then runs up and down. */
    public boolean isVertical() {
        return LayoutConstants.isFishVerticalMode(getLayout());
    }

    /** Curve style (MindMapConnector.flexoStyle) of the lines from this topic to its sub topics; 0 without any. */
    public int getConnectorStyle() {
        MindMapConnector line = getFirstSubStructure();
        return line == null ? 0 : line.getFlexoStyle();
    }

    /** Line type (MindMapConnector.lineStyle) of the line to the parent (toParent) or of the lines to the sub topics. */
    public int getConnectorType(boolean toParent) {
        MindMapConnector line = toParent ? getToSuperNode() : getFirstSubStructure();
        return line == null ? 0 : line.lineStyle;
    }

    /** Width the topic spans: the wider of its box and the text block under it. */
    public float getSpan() {
        return Math.max(getWidth(), this.textBlockWidth);
    }

    /**
     * Takes the fold marker of a folded topic into rect: an ICON_SIZE strip beside the box (with
     * its text block), on the side away from the parent.
     */
    public void extendBounds(RectF rect) {
        if (!isEditing()) {
            return;
        }
        RectF box = getLocalBounds(true);
        Topic parent = getParentTopic();
        if (parent != null && parent.getPosition().getXValue() > getPosition().getXValue()) {
            box.left -= LayoutConstants.ICON_SIZE;
        } else {
            box.right += LayoutConstants.ICON_SIZE;
        }
        rect.union(box);
    }

    /** Size of the topic's whole branch box as the map layout measured it last. */
    public float layoutWidth, layoutHeight;

    public void setLayoutWidth(float layoutWidth) {
        this.layoutWidth = layoutWidth;
    }

    public void setLayoutHeight(float layoutHeight) {
        this.layoutHeight = layoutHeight;
    }

    /** Set while the topic's branch has to be laid out again (a layout engine changed the topic); a relayout clears it. */
    public boolean layoutRefresh;

    public void setLayoutRefresh(boolean layoutRefresh) {
        this.layoutRefresh = layoutRefresh;
    }

    public boolean needsLayoutReset() {
        return this.layoutRefresh;
    }

    /** Set when the topic's bounds changed since widthSpacing was measured; MapLayout.updateBranchWidths clears it. */
    public boolean boundsChanged;

    public void setBoundsChanged(boolean boundsChanged) {
        this.boundsChanged = boundsChanged;
    }

    /**
     * Routes the lines from this topic to its sub topics again (ends and curve), after the topics
     * moved or the line style changed; unless directOnly, the whole branch below as well.
     */
    public void layoutChildConnectors(boolean directOnly) {
        Vector<Topic> subs = new Vector<>();
        collectSubTopics(subs, false);
        for (Topic sub : subs) {
            MindMapConnector line = sub.getToSuperNode();
            if (line != null) {
                PointF begin = new PointF(line.getBeginPointRef().x, line.getBeginPointRef().y);
                PointF end = new PointF(line.getEndPointRef().x, line.getEndPointRef().y);
                line.layoutConnectorEnds(sub, this, begin, end);
                line.updateDrag(begin, end, line.getFlexoStyle(), -1, false);
            }
            if (!directOnly) {
                sub.layoutChildConnectors(false);
            }
        }
    }

    /** Height of the topic's bounds as drawn, its turn included. */
    public float getBoundsHeight() {
        return getBounds().height();
    }

    /** Rows of the text block under the box, as layoutTextLines placed them: texts, row boxes and the block width. */
    public static class TextLines {
        public final List<String> lines = new java.util.ArrayList<>();
        public final List<RectF> lineRects = new java.util.ArrayList<>();
        public float width;
    }

    /** The rows of the text block under the box; layoutTextLines fills it. */
    public final TextLines branchRoot = new TextLines();

    /** Paint of the rows under the box: 9 px sans serif, as the SVG export writes them. */
    public Paint createTextPaint() {
        Paint paint = new Paint();
        paint.setTextSize(9.0f);
        paint.setTypeface(android.graphics.Typeface.SANS_SERIF);
        return paint;
    }

    /** Gathers the text marks (marks of a text group that carry a title), shown as rows under the box; true when there is one. */
    public boolean collectVisibleLinks(Vector<TodoMark> links) {
        for (int i = 0; i < getChildCount(); i++) {
            TodoMark mark = getChild(i).asMark();
            if (mark != null && mark.isGroupFixed() && !TextUtils.isEmpty(mark.markTitle)) {
                links.add(mark);
            }
        }
        return links.size() > 0;
    }

    /**
     * Fills lines with the rows under the box: one per text mark of links, then the task dates when
     * a task is set, then "resource" and the resource when there is one. Returns the block width:
     * the widest row measured with paint (createTextPaint when null) plus the 20 of the row icon and
     * a margin of 4.
     */
    public float measureTextLines(List<String> lines, Vector<TodoMark> links, Paint paint) {
        for (TodoMark mark : links) {
            lines.add(mark.markTitle);
        }
        if (this.taskInfo.taskCreated && this.document != null) {
            lines.add(this.taskInfo.buildLabel(this.document.getDocumentModel()));
        }
        if (!TextUtils.isEmpty(this.taskInfo.resource)) {
            lines.add("resource" + this.taskInfo.resource);
        }
        if (lines.isEmpty()) {
            return 0.0f;
        }
        Paint measure = paint != null ? paint : createTextPaint();
        float widest = 0.0f;
        for (String line : lines) {
            widest = Math.max(widest, measure.measureText(line.startsWith("resource") ? line.substring(8) : line));
        }
        return widest + 24.0f;
    }

    /**
     * Lays the rows under the box out into branchRoot, one 20 high row each, starting at the box's
     * bottom (right-aligned under a topic turned on an upper fish bone), and puts the whole block in
     * out; in page coordinates (through the root matrix) when toPage, else in the topic's frame.
     */
    public void layoutTextLines(RectF out, boolean toPage) {
        this.branchRoot.lines.clear();
        this.branchRoot.lineRects.clear();
        Vector<TodoMark> links = new Vector<>();
        collectVisibleLinks(links);
        float width = measureTextLines(this.branchRoot.lines, links, null);
        this.branchRoot.width = width;
        float left = hasFishLayout(true) ? getWidth() - width : 0.0f;
        float top = getHeight();
        for (int i = 0; i < this.branchRoot.lines.size(); i++) {
            this.branchRoot.lineRects.add(new RectF(left, top + i * 20.0f, left + width, top + (i + 1) * 20.0f));
        }
        out.set(left, top, left + width, top + this.branchRoot.lines.size() * 20.0f);
        if (toPage) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            getRootMatrix(matrix);
            matrix.mapRect(out);
        }
    }

    /** The four margins around the text: the topic's own where set, else the document's default for its kind. */
    private float[] currentMargins() {
        float[] m = new float[4];
        BackgroundController.globalSettings().getMargins(m, getShapeType());
        for (int i = 0; i < 4; i++) {
            if (this.margins[i] >= LayoutConstants.MIN_OFFSET) {
                m[i] = this.margins[i];
            }
        }
        return m;
    }

    /**
     * Width and height of the topic box: the margins, plus the text holder's measured size withText,
     * plus its picture beside the text (left or right for status 1 or 3, else above or below).
     */
    public float[] computeSize(boolean withText) {
        float[] m = currentMargins();
        float[] size = {m[0] + m[2], m[1] + m[3]};
        j.h.c.h.svg.TextRenderer text = ensureTextHolder();
        if (withText && text != null) {
            size[0] += text.getSize()[0];
            size[1] += text.getSize()[1];
        }
        DiagramShape picture = findTopPictureChild();
        if (picture != null) {
            boolean beside = this.status == 1 || this.status == 3;
            size[0] = beside ? size[0] + picture.getWidth() : Math.max(size[0], m[0] + m[2] + picture.getWidth());
            size[1] = beside ? Math.max(size[1], m[1] + m[3] + picture.getHeight()) : size[1] + picture.getHeight();
        }
        return size;
    }

    /**
     * Places the text in a box of size dims (from computeSize): textBox gets the text's left, top,
     * right and bottom in the topic's own frame, inside the margins. The picture takes its side of
     * the box (status 1 left, 2 bottom, 3 right, else top), centred along it, in the same frame.
     */
    public void computeLayout(float[] dims, float[] textBox) {
        float[] m = currentMargins();
        textBox[0] = m[0];
        textBox[1] = m[1];
        textBox[2] = Math.max(m[0], dims[0] - m[2]);
        textBox[3] = Math.max(m[1], dims[1] - m[3]);
        DiagramShape picture = findTopPictureChild();
        if (picture != null) {
            float w = picture.getWidth();
            float h = picture.getHeight();
            if (this.status == 1) {
                picture.setPositionXY(m[0] + w * 0.5f, dims[1] * 0.5f);
                textBox[0] += w;
            } else if (this.status == 3) {
                picture.setPositionXY(dims[0] - m[2] - w * 0.5f, dims[1] * 0.5f);
                textBox[2] -= w;
            } else if (this.status == 2) {
                picture.setPositionXY(dims[0] * 0.5f, dims[1] - m[3] - h * 0.5f);
                textBox[3] -= h;
            } else {
                picture.setPositionXY(dims[0] * 0.5f, m[1] + h * 0.5f);
                textBox[1] += h;
            }
            picture.updateMatrix();
        }
    }

    /** Room the icon marks take beside the text: each mark's width and a gap of 2. */
    public float getExtraLength() {
        float length = 0.0f;
        for (int i = 0; i < getChildCount(); i++) {
            TodoMark mark = getChild(i).asMark();
            if (mark != null && !mark.isGroupFixed()) {
                length += mark.getWidth() + 2.0f;
            }
        }
        return length;
    }

    /** Sizes the box to its laid-out text, margins and marks, then refreshes the geometry and bounds. */
    public void updateLayout() {
        float[] dims = computeSize(true);
        dims[0] += getExtraLength();
        float[] textBox = new float[4];
        computeLayout(dims, textBox);
        // The marks stand in a row left of the text, in the room getExtraLength gave them.
        for (int i = 0; i < getChildCount(); i++) {
            TodoMark mark = getChild(i).asMark();
            if (mark != null && !mark.isGroupFixed()) {
                mark.setPositionXY(textBox[0] + mark.getWidth() * 0.5f, (textBox[1] + textBox[3]) * 0.5f);
                mark.updateMatrix();
                textBox[0] += mark.getWidth() + 2.0f;
            }
        }
        // The text's anchor is the centre of its box, in the topic's own frame.
        ensureTextHolder().setStyleSource(new PathPoint((textBox[0] + textBox[2]) * 0.5f, (textBox[1] + textBox[3]) * 0.5f));
        setWidth(dims[0]);
        setHeight(dims[1]);
        // The theme geometry is kept in box-relative coordinates; it is resolved to the new size.
        setGeometryVisible(false);
        refreshGeometry();
        updateBounds(true);
    }

    /**
     * Takes the theme's topic shape (the style in params.count, as CalloutShape does for a
     * callout) as the topic's geometry. An uncoupled update is ignored when style flag 2 is set.
     */
    @Override
    public void applyLayoutParams(StyleMetrics params, boolean apply, boolean force) {
        if (!apply && getShapeTextStyle().hasFlag(2)) {
            return;
        }
        GeometryList geomList = new GeometryList();
        this.document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(params.getCount(), geomList);
        style2.applyRotation(params.getCount(), false);
        if (geomList.getGeometryCount() > 0) {
            replaceGeometries(geomList.getGeometries());
            setGeometryVisible(false);
        }
    }

    /** Lays the text out again in the box as it stands, as after a layout engine set the box (a sector). */
    public void layoutChildren() {
        j.h.c.h.svg.TextRenderer text = ensureTextHolder();
        if (text != null) {
            text.updateLayout();
        }
    }

    /**
     * A topic attached to a boundary (its summary topic or callout) lays its branch out like its
     * anchor, the first topic the boundary encloses: it takes the anchor's layout (with keepLocked
     * its locked layout stays, else the anchor's becomes its locked one).
     */
    public void setAnchorTopic(Topic anchor, boolean keepLocked) {
        if (anchor != null) {
            setLayoutWithDefault(anchor.getLayout(), !keepLocked);
        }
    }

    /**
     * Gives topic's branch a connector style: style2's alignment (which the layouts hand to new
     * connectors) of topic and all below it, and the curve style of the lines to their sub topics.
     * Each topic is reported to the open action session first.
     */
    public void applyStyleRecursive(Topic topic, int style) {
        Vector<Topic> branch = new Vector<>();
        branch.add(topic);
        topic.collectSubTopics(branch, true);
        for (Topic t : branch) {
            app.edit.command.ActionManager.notifyShapeChanged(t, 1054600);
            t.getShapeTextStyle().setAlignment(style);
            MindMapConnector line = t == topic ? null : t.getToSuperNode();
            if (line != null) {
                line.setFlexoStyle(style);
            }
        }
    }

    /** Address of the topic's link (getLinkTarget: its default hyperlink, else its first); "" without any. */
    public String getTopicLink() {
        HyperlinkEntry link = getLinkTarget();
        return link == null ? "" : link.getAddr();
    }

    /**
     * Takes the topic with its branch out of the map: it leaves its parent's sub topics, the line
     * to the parent and its relationship lines go, and the topic and its sub topics leave the page.
     */
    public void unlinkAll() {
        Topic parent = getParentTopic();
        if (parent != null) {
            parent.removeSubShape(this);
        }
        detachLines(true);
        if (this.document == null) {
            return;
        }
        Vector<Topic> branch = new Vector<>();
        branch.add(this);
        collectSubTopics(branch, true);
        for (Topic topic : branch) {
            MindMapConnector line = topic.lineIndex != 0 ? this.document.getMMConnectorById(topic.lineIndex) : topic.getToSuperNode();
            if (line != null && line.getParent() != null) {
                line.getParent().removeChild(line);
            }
            if (topic.getParent() != null) {
                topic.getParent().removeChild(topic);
            }
        }
    }

    /**
     * Takes the relationship lines that start or end at this topic off the page, with subTopics
     * those of its sub topics too, reporting them to the open action session. True when any went.
     */
    public boolean detachLines(boolean subTopics) {
        if (this.document == null) {
            return false;
        }
        Vector<Topic> topics = new Vector<>();
        topics.add(this);
        if (subTopics) {
            collectSubTopics(topics, true);
        }
        Vector<DiagramShape> lines = new Vector<>();
        for (Topic topic : topics) {
            Vector<Integer> ids = new Vector<>(topic.relatToIds);
            ids.addAll(topic.relatFromIds);
            for (Integer id : ids) {
                ConnectorShape line = this.document.getRelatConnectorById(id);
                if (line != null && line.getParent() != null && !lines.contains(line)) {
                    lines.add(line);
                }
            }
        }
        if (lines.isEmpty()) {
            return false;
        }
        app.edit.command.ActionManager.notifyShapesRemoved(lines);
        for (DiagramShape line : lines) {
            line.getParent().removeChild(line);
        }
        return true;
    }

    /** Ids of the lines from this topic to its sub topics, in sub order. */
    public Vector<Integer> getConnectorOrder() {
        Vector<Integer> ids = new Vector<>();
        Vector<Topic> subs = new Vector<>();
        collectSubTopics(subs, false);
        for (Topic sub : subs) {
            if (sub.getLineIndex() != 0) {
                ids.add(sub.getLineIndex());
            }
        }
        return ids;
    }

    /**
     * Settles the topic under parent after it was put among parent's sub topics: it takes the
     * parent as its super topic and lays its branch out in the parent's layout (its own chosen
     * layout stays), with the branch marked for a new layout pass.
     */
    public void reattachTo(Topic parent) {
        if (parent == null) {
            return;
        }
        this.superId = parent.getIdValue();
        applyLayoutPreference(parent.getLayout());
        setLayoutRefresh(true);
    }

    /**
     * Takes from parent what a sub topic inherits when it is put under it: the branch layout
     * (with keepLocked its locked layout stays, else the parent's becomes its locked one) and the
     * curve style its lines get (style2's alignment).
     */
    public void copyFrom(Topic parent, boolean keepLocked) {
        if (parent == null) {
            return;
        }
        setLayoutWithDefault(parent.getLayout(), !keepLocked);
        this.style2.setAlignment(parent.getShapeTextStyle().getAlignment());
    }

    /**
     * True when a boundary or summary can enclose this topic on its own: a topic of the tree or a
     * floating one, not a summary topic (that belongs to its summary).
     */
    public boolean isFreeLayoutRoot() {
        return !isMainIdea() && getShapeType() != ElementId.ID4_SummaryTopic;
    }

    /** Ids of the boundaries and summaries that enclose this topic. */
    public void collectConnectorIds(Vector<Integer> ids) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        collectConnectors(boundaries);
        for (BoundaryShape boundary : boundaries) {
            ids.add(boundary.getIdValue());
        }
    }

    /** True when the topic carries a to-do mark (so the menu offers to take it off). */
    public boolean hasNoteChild() {
        for (Shape child : getChildren()) {
            if (child.asMark() != null && child.asMark().isTodoEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Sizes the box to its text again and lays the branch out anew, after its text style changed. */
    public void rebuildLayout() {
        updateLayout();
        refreshLayout();
    }

    /**
     * Widens the box by delta (narrows for a negative one; never below its margins) and lays the
     * text out again in the new width.
     */
    public void resizeWidth(int delta) {
        float[] m = currentMargins();
        setWidth(Math.max(m[0] + m[2], getWidth() + delta));
        layoutChildren();
        refreshGeometry();
        updateBounds(true);
    }

    /**
     * Ends the picture state (status 4) the topic took when a picture was put into it, once its
     * pictures were taken out, and lays the topic out again.
     */
    public void resetCounter() {
        setStatus(0);
        refreshLayout();
    }
}
