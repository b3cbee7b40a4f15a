package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.diagram.theme.Theme;
import app.edit.command.ActionManager;
import app.edit.selection.TopicDecorator;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.render.cache.PictureCacheRenderer;
import app.sector.geom.ScreenScale;
import app.util.BitmapUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import mindmap.model.SlideSheet;

/**
 * One page (sheet) of a BackgroundController. It is the root shape of its page and the registry of the
 * page's shapes by id: every shape below it has it as its document.
 */
public class DiagramPage extends ShapeNode {
    public static String defaultPageName = "Page";
    public BackgroundController document2;
    /** Shapes of this page by id. */
    public final SparseArray<Shape> nodes = new SparseArray<>();
    /** Ids removed by removeChild, with the id of the parent they were removed from. */
    public final SparseIntArray removedIds = new SparseIntArray();
    /** File id to the id given on load, when the file's id was taken. */
    public final SparseIntArray indexMap = new SparseIntArray();
    public int nextId = 1;
    public float hSpacing = 30.0f, vSpacing = 20.0f;
    public float strokeScale = 1.0f;
    public float densityZoom = 1.0f;
    public Matrix viewMatrix = new Matrix();
    public Matrix exportMatrix = new Matrix();
    public final RectF dirtyBounds = new RectF();
    public final PointF scrollOffset = new PointF();
    public float scaleX = 1.0f, scaleY = 1.0f;
    public int drawFlags;
    public boolean hasParseError;
    /** Layout the page's map uses; OLyt_Any lets topics be placed freely. */
    public LayoutMode layoutMode = LayoutMode.OLyt_Map;
    public final Theme theme;
    /** Undo and redo of this page; scope 0 posts its changes on the page channel. */
    public final ActionManager undoManager;
    public TopicDecorator svgRenderer;
    /** The slide shows of the page; a slide marker lists those holding a page for its topic. */
    public final SlideSheet slideSheet = new SlideSheet();

    public DiagramPage(BackgroundController document) {
        super(document.getContext());
        this.shapeType = ElementId.ID4_Page;
        this.document2 = document;
        this.document = this;
        this.theme = new Theme(getContext());
        // A new page starts in the document's current theme (the settings' default theme, else the
        // first preset); a parsed page then takes its own.
        Theme current = document.getThemeStore().getCurrentTheme();
        if (current != null) {
            this.theme.copyFrom(current);
        }
        this.undoManager = new ActionManager(document, 0);
        // The document gives each page an id of its own, by which its pages are told apart.
        this.id = document.nextPageId();
        setNodeAt(this, this.id);
        updateIdText();
    }

    public DiagramPage(BackgroundController document, int width, int height) {
        this(document);
        setWidth(width);
        setHeight(height);
    }

    @Override
    public DiagramPage getOwnerPage() {
        return this;
    }

    public BackgroundController getDocumentModel() {
        return this.document2;
    }

    public int getPageId() {
        return getId();
    }

    public int allocateNodeId() {
        while (this.nodes.indexOfKey(this.nextId) >= 0) {
            this.nextId++;
        }
        return this.nextId++;
    }

    public void setNodeAt(Shape shape, int id) {
        if (id == 0) {
            return;
        }
        this.nodes.put(id, shape);
        if (id >= this.nextId) {
            this.nextId = id + 1;
        }
    }

    /** Drops the registration of id, only when it is held by shape (any shape for null). */
    public void removeNodeAt(Shape shape, int id) {
        Shape held = this.nodes.get(id);
        if (held != null && (shape == null || held == shape)) {
            this.nodes.remove(id);
        }
    }

    /** Takes the callout off the page: out of its parent's children, its ids unregistered. */
    public void removeCallout(CalloutShape callout) {
        if (callout.getParent() != null) {
            callout.getParent().removeChild(callout);
        }
    }

    public void putIndexMapping(int fileId, int newId, Shape shape) {
        this.indexMap.put(fileId, newId);
        setNodeAt(shape, newId);
    }

    public Shape getNodeById(int id) {
        return this.nodes.get(id);
    }

    public Shape findShapeById(int id) {
        return getNodeById(id);
    }

    public DiagramShape getShapeById(int id) {
        Shape shape = getNodeById(id);
        return shape == null ? null : shape.asDiagramShape();
    }

    public MindShape getShapeThemeById(int id) {
        Shape shape = getNodeById(id);
        return shape instanceof MindShape ? (MindShape) shape : null;
    }

    public Topic getTopicById(int id) {
        Shape shape = getNodeById(id);
        return shape instanceof Topic ? (Topic) shape : null;
    }

    public Topic getTopicById(Integer id) {
        return id == null ? null : getTopicById(id.intValue());
    }

    public Topic findTopicById(int id) {
        return getTopicById(id);
    }

    public BoundaryShape getBoundaryById(int id) {
        Shape shape = getNodeById(id);
        return shape instanceof BoundaryShape ? (BoundaryShape) shape : null;
    }

    public ConnectorShape getRelatConnectorById(Integer id) {
        Shape shape = id == null ? null : getNodeById(id);
        return shape instanceof ConnectorShape ? (ConnectorShape) shape : null;
    }

    public MindMapConnector getMMConnectorById(int id) {
        Shape shape = getNodeById(id);
        return shape instanceof MindMapConnector ? (MindMapConnector) shape : null;
    }

    /**
     * Makes a new shape of the type a name of IdNameTable stands for ("MMConnector", "Floating",
     * an XML page's Type attribute), as findNodeOfTypeAndZ does for the type; null for a name of
     * no shape type. With assignId it is given an id.
     */
    public Shape findNodeByName(String name, boolean assignId) {
        return findNodeOfTypeAndZ(IdNameTable.lookupIdKey(name), assignId);
    }

    /**
     * The page object carries the page's id and type, without which fromObject reads no page back,
     * its name, its theme's ids, and the page's format (its background fill), as a shape's object
     * carries its own.
     */
    @Override
    public void toObject(BackgroundController mindDoc, com.melnoro.edbean.kiwi.KWObject dstObj, int flags) {
        dstObj.setId(getIdValue());
        dstObj.setType(this.shapeType.ordinal());
        dstObj.setName(getName());
        this.theme.applyTo(dstObj);
        com.melnoro.edbean.kiwi.KWShapeFormat fmt = new com.melnoro.edbean.kiwi.KWShapeFormat();
        this.style.saveTo(mindDoc, fmt);
        dstObj.setFormat(fmt);
        super.toObject(mindDoc, dstObj, flags);
    }

    /**
     * The page's name, theme ids (the document then gives the page that theme of theme.xml) and
     * format (its background fill), read back as DiagramShape reads a shape's.
     */
    @Override
    public void readExtra(BackgroundController doc, com.melnoro.edbean.kiwi.KWObject kso, int flags, ElementId type) {
        if (kso.getName() != null) {
            setName(kso.getName());
        }
        this.theme.loadFromObject(kso);
        if (kso.getFormat() != null) {
            this.style.loadFrom(doc, kso.getFormat());
        }
    }

    /**
     * The page element carries the page's format before its shapes, as a shape's element does; a
     * background picture's file is kept among the map's media by writing it.
     */
    @Override
    public void writeXml(XmlElement element, int flags) {
        this.style.writeXml(element, getContext());
        super.writeXml(element, flags);
    }

    /** Reads the page's format of writeXml; other elements are read as Shape reads them. */
    @Override
    public boolean parseChildShape(org.xmlpull.v1.XmlPullParser input, String localName, int flags) {
        if (!"ShapeFormat".equals(localName)) {
            return super.parseChildShape(input, localName, flags);
        }
        this.style.parseXml(input);
        return true;
    }

    /** Makes a new shape of the given type for this page; with assignId it is given an id. */
    public Shape createNodeOfType(ElementId type, boolean assignId, boolean register) {
        Shape shape;
        switch (type) {
            case ID4_Page:
                shape = new DiagramPage(this.document2);
                break;
            case ID4_ClipArt:
                shape = new ClipArtShape(getContext());
                break;
            case ID4_Image:
                shape = new ImageShape(getContext());
                break;
            case ID4_Mark:
                shape = new TodoMark(getContext());
                break;
            case ID4_MainIdea:
            case ID4_MainTopic:
            case ID4_SubTopic:
            case ID4_Floating:
            case ID4_SummaryTopic:
                shape = new Topic(getContext());
                break;
            case ID4_Callout:
                shape = new CalloutShape(getContext());
                break;
            case ID4_Boundary:
            case ID4_Summary:
                shape = new BoundaryShape(type, getContext());
                break;
            case ID4_MMConnector:
                shape = new MindMapConnector(getContext());
                // As copyShape's copies, a connector made for the page draws.
                ((MindMapConnector) shape).setDrawEnabled(true);
                break;
            case ID4_Connector:
            case ID4_RelatConnector:
                shape = new ConnectorShape(getContext());
                break;
            case ID4_Multi:
                shape = new MultiTopic(this, false);
                break;
            case ID4_Shape:
                shape = new DiagramShape(getContext());
                break;
            default:
                return null;
        }
        shape.shapeType = type;
        shape.document = this;
        if (assignId) {
            shape.setId(allocateNodeId());
            if (register) {
                setNodeAt(shape, shape.getIdValue());
            }
        }
        return shape;
    }

    public Shape findNodeOfTypeAndZ(ElementId type, boolean assignId) {
        return createNodeOfType(type, assignId, true);
    }

    public Shape createShape(ElementId type, boolean assignId) {
        return createNodeOfType(type, assignId, true);
    }

    /** Adds a shape to this page, last. */
    public void insertNode(Shape shape) {
        appendChild(shape, true);
    }

    public int getShapeCount() {
        return this.children.size();
    }

    /** Topics without a parent topic: the main idea and the floating topics. */
    public void collectRootTopics(Vector<Topic> roots) {
        for (Shape child : this.children) {
            Topic topic = child.asListener();
            if (topic != null && topic.superId == 0) {
                roots.add(topic);
            }
        }
    }

    public void collectTopics(Vector<Topic> topics) {
        for (int i = 0; i < this.nodes.size(); i++) {
            Shape shape = this.nodes.valueAt(i);
            if (shape instanceof Topic) {
                topics.add((Topic) shape);
            }
        }
    }

    /**
     * True when the page background is a texture that is not one of the theme backgrounds (a
     * user image), so its colours must be sampled from the bitmap.
     */
    public boolean isRefreshNeeded() {
        return this.style.fill.getFillType() == FillType.PT_Texture && !this.style.fill.isUseBackground();
    }

    /**
     * Decodes the page background texture, a theme background from the assets or the image file,
     * as FillStyle paints it. Null when the page has no texture or it cannot be read.
     */
    public Bitmap loadBackgroundBitmap() {
        FillStyle fill = this.style.fill;
        if (fill.getFillType() != FillType.PT_Texture || this.document2 == null) {
            return null;
        }
        if (fill.isUseBackground()) {
            String file = this.document2.getRelationTargets().get(String.valueOf(fill.backgroundId));
            return file == null || file.isEmpty() ? null : BitmapUtils.loadAssetBitmap(getContext(), file);
        }
        String file = fill.getImagePath();
        return file == null || file.isEmpty() ? null : BitmapUtils.loadBitmap(file);
    }

    /**
     * Adds to hit each shown shape of the page under the point (page coordinates), topmost first:
     * later nodes before earlier ones, and boundaries and summaries, drawn under the topics, last.
     */
    public void collectNodesAtPoint(PointF point, List<Shape> hit) {
        int end = hit.size();
        for (int i = this.nodes.size() - 1; i >= 0; i--) {
            Shape shape = this.nodes.valueAt(i);
            if (shape instanceof DiagramShape && !((DiagramShape) shape).isHidden() && ((DiagramShape) shape).containsPoint(point)) {
                if (shape instanceof BoundaryShape) {
                    hit.add(shape);
                } else {
                    hit.add(end++, shape);
                }
            }
        }
    }

    /** Every boundary and summary on the page. */
    public void collectBoundaries(Vector<BoundaryShape> boundaries) {
        for (int i = 0; i < this.nodes.size(); i++) {
            Shape shape = this.nodes.valueAt(i);
            if (shape instanceof BoundaryShape) {
                boundaries.add((BoundaryShape) shape);
            }
        }
    }

    public Topic findMainIdeaTopic(boolean visibleOnly) {
        for (Shape child : this.children) {
            if (child.getShapeType() == ElementId.ID4_MainIdea && child.asListener() != null) {
                return child.asListener();
            }
        }
        return null;
    }

    public Topic findMainIdea() {
        return findMainIdeaTopic(false);
    }

    public Topic getRootTopic() {
        return findMainIdea();
    }

    /** The view scale of the page, rounded to a whole level. */
    public int getZoomLevel() {
        float[] values = new float[9];
        this.viewMatrix.getValues(values);
        return Math.round(values[Matrix.MSCALE_X]);
    }

    /** Bounds of the page's shapes; with margin, grown by the page spacing on each side. */
    public RectF getPageBoundsWithMargin(boolean margin) {
        RectF bounds = new RectF(getBoundsFor(15));
        if (margin) {
            bounds.inset(-this.hSpacing, -this.vSpacing);
        }
        return bounds;
    }

    /** Marks a free user's rendered page, rect its size: the export watermark at its top right. */
    public static void drawPageFrame(Canvas canvas, RectF rect) {
        drawWatermark(canvas, rect);
    }

    public float getDensityZoom() {
        return this.densityZoom;
    }

    public Matrix getViewMatrix() {
        return this.viewMatrix;
    }

    public PointF getScrollOffset() {
        return this.scrollOffset;
    }

    public float getLayoutScale(int level) {
        return level / this.densityZoom;
    }

    public RectF scaleRectF(RectF rect) {
        RectF scaled = new RectF(rect);
        this.viewMatrix.mapRect(scaled);
        return scaled;
    }

    /** A render at that scale (a picture or SVG export) draws page units straight onto its canvas. */
    public void setScale(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
        this.viewMatrix.setScale(sx, sy);
        this.exportMatrix.setScale(sx, sy);
    }

    public void applyDrawFlags(int flags) {
        this.drawFlags = flags;
    }

    /** Marks the document as changed, so it is saved. */
    public void markDirty() {
        if (this.document2 != null) {
            this.document2.setModified(true);
        }
    }

    /** A shape placed directly on the page, not under a topic. */
    public boolean isTopLevel(DiagramShape shape) {
        return shape.getParent() == this;
    }

    public void extendDirtyBounds(RectF rect) {
        if (rect != null) {
            this.dirtyBounds.union(rect);
        }
    }

    public void invalidateRect(RectF rect) {
        extendDirtyBounds(rect);
    }

    public Theme getColorTheme() {
        return this.theme;
    }

    public Theme getTheme() {
        return this.theme;
    }

    public ActionManager getUndoManager() {
        return this.undoManager;
    }

    /** Draws the marks, icons and overlays of this page's topics; made on first use. */
    public TopicDecorator getSvgRenderer() {
        if (this.svgRenderer == null) {
            this.svgRenderer = new TopicDecorator(this);
        }
        return this.svgRenderer;
    }

    public LayoutMode getLayoutMode() {
        return this.layoutMode;
    }

    public void setLayoutMode(LayoutMode layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** Lays the page's topics out again and updates the bounds of its shapes. */
    public void refreshLayout() {
        MapLayout.relayoutMap(this);
        updateBounds(true);
    }

    /** True when the main idea's map uses the free layout. */
    public boolean isLayoutAny() {
        Topic mainIdea = findMainIdea();
        return mainIdea != null && mainIdea.getLayout() == LayoutMode.OLyt_Any;
    }

    /** True when the shape belongs to a topic tree whose root uses the free layout. */
    public boolean isLayoutAnyFor(DiagramShape shape) {
        MindShape edge = shape == null ? null : shape.asEdge();
        Topic topic = edge == null ? null : edge.asListener() != null ? edge.asListener() : getTopicById(edge.superId);
        while (topic != null && topic.superId != 0 && getTopicById(topic.superId) != null) {
            topic = getTopicById(topic.superId);
        }
        return topic != null && topic.getLayout() == LayoutMode.OLyt_Any;
    }

    /**
     * After loading: sizes each topic's box to its text again (a kiwi page keeps only each
     * topic's place), lays the page's topics out again at this screen's density (the file was
     * written at dpi) and updates the bounds. pageMode 0 is the editing page.
     */
    public void relayoutTopics(float dpi, int screenW, int screenH, int pageMode) {
        Vector<Topic> topics = new Vector<>();
        collectTopics(topics);
        for (Topic topic : topics) {
            topic.layoutChildren();
            topic.updateLayout();
        }
        refreshLayout();
    }

    /** Scale of the view and the page point shown at the view's top left. */
    public void setViewTransform(float scale, float scrollX, float scrollY) {
        this.scrollOffset.set(scrollX, scrollY);
        this.viewMatrix.setScale(scale, scale);
        this.viewMatrix.postTranslate(-scrollX, -scrollY);
        // Texts are laid out in density pixels: the export matrix takes them into the view.
        this.exportMatrix.set(this.viewMatrix);
        this.exportMatrix.preScale(1.0f / ScreenScale.getDensity(), 1.0f / ScreenScale.getDensity());
    }

    /** Drops the cached page pictures so the next draw renders afresh; release also frees the parked one. */
    public void releaseRenderCache(boolean release) {
        PictureCacheRenderer.getInstance().clearCache();
        if (release) {
            PictureCacheRenderer.getInstance().releasePredictedEntry();
        }
    }

    /**
     * Draws the page for export at scale 1: the page fill over clip (in canvas units, whose origin
     * is the page point left, top), the shapes, and, when watermark (a free user's export) is set,
     * the map's own watermark and the export watermark. The view and export matrices are set to
     * scale 1 for the draw and put back after.
     */
    public void drawPage(Canvas canvas, int flags, boolean watermark, float left, float top, RectF clip) {
        Matrix view = new Matrix(this.viewMatrix);
        Matrix export = new Matrix(this.exportMatrix);
        setScale(1.0f, 1.0f);
        RectF area = new RectF(clip);
        area.offset(left, top);
        applyDrawFlags(flags);
        if ((flags & 8) == 0 && !this.style.fill.isNone()) {
            this.style.fill.drawRect(this.style, area, ScreenScale.getDensity() * this.strokeScale, canvas, null, true);
        }
        drawNodes(canvas, flags);
        if (watermark && this.document2.getWatermark() != null) {
            this.document2.getWatermark().draw(area, canvas, flags, 1.0f);
        }
        if (watermark) {
            // The logo's dp size is taken as page units: its pixel size is scaled down about the page's top right.
            canvas.save();
            canvas.scale(1.0f / ScreenScale.getDensity(), 1.0f / ScreenScale.getDensity(), area.right, area.top);
            drawWatermark(canvas, area);
            canvas.restore();
        }
        applyDrawFlags(0);
        this.viewMatrix.set(view);
        this.exportMatrix.set(export);
    }

    /** Bounds of the page's shapes: the union of their bounds, empty on an empty page. */
    @Override
    public RectF getBoundsFor(int flags) {
        RectF bounds = new RectF();
        for (Shape shape : this.children) {
            if (shape.asDiagramShape() != null) {
                RectF shapeBounds = shape.asDiagramShape().getBoundsFor(flags);
                if (!shapeBounds.isEmpty()) {
                    bounds.union(shapeBounds);
                }
            }
        }
        return bounds;
    }

    public float getContentWidth() {
        return getBoundsFor(15).width();
    }

    public float getContentHeight() {
        return getBoundsFor(15).height();
    }

    /** Draws the page's shapes in order, the last on top. */
    public void drawNodes(Canvas canvas, int flags) {
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).draw(canvas, flags);
        }
    }

    /** X scale of the view matrix: how many view pixels one page unit takes. */
    public float getMatrixScale() {
        float[] values = new float[9];
        this.viewMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A pooled copy of path mapped from page units into the view; the caller recycles it. */
    public app.geometry.PathData transformPath(app.geometry.PathData path) {
        app.geometry.PathData mapped = app.geometry.PathData.obtain();
        mapped.copyFrom(path);
        if (!this.viewMatrix.isIdentity()) {
            mapped.transform(this.viewMatrix);
        }
        return mapped;
    }

    /** The page's selection tool, made on first use. */
    public SelectTool selectTool;

    public SelectTool getSelectTool() {
        if (selectTool == null) {
            selectTool = new SelectTool(this);
        }
        return selectTool;
    }

    /**
     * Draws the part area of the page onto canvas for the picture cache: area is in view pixels at
     * zoom with no scrolling, the units the cache entries keep. The view matrix is set to zoom for
     * the draw and put back after.
     */
    public void drawRegion(Canvas canvas, int flags, RectF area, float zoom) {
        Matrix saved = new Matrix(this.viewMatrix);
        this.viewMatrix.setScale(zoom, zoom);
        canvas.save();
        canvas.clipRect(area);
        applyDrawFlags(flags);
        if ((flags & 8) == 0 && !this.style.fill.isNone()) {
            this.style.fill.drawRect(this.style, area, ScreenScale.getDensity() * this.strokeScale, canvas, null, true);
        }
        drawNodes(canvas, flags);
        applyDrawFlags(0);
        canvas.restore();
        this.viewMatrix.set(saved);
    }

    /** drawRegion for each of areas, in order. */
    public void drawRegions(Canvas canvas, int flags, java.util.List<RectF> areas, float zoom) {
        for (RectF area : areas) {
            drawRegion(canvas, flags, area, zoom);
        }
    }

    /** Page setting Overlap: topics may overlap, so layout skips overlap avoidance. */
    public boolean svgExportEnabled;
    /** Page setting FreeFloating: floating topics keep their free positions. */
    public boolean pngExportEnabled;

    public boolean isSvgExportEnabled() {
        return this.svgExportEnabled;
    }

    public void setSvgExportEnabled(boolean enabled) {
        this.svgExportEnabled = enabled;
    }

    public boolean isPngExportEnabled() {
        return this.pngExportEnabled;
    }

    public void setPngExportEnabled(boolean enabled) {
        this.pngExportEnabled = enabled;
    }

    /**
     * Passes each topic's layout down its tree, from the main idea and floating topics, so topics
     * attached or copied under a new parent take its layout (a free-layout parent gives
     * OLyt_Any). A child's own chosen (locked) layout stays unless overrideLocked.
     */
    public void applyLayoutAny(boolean overrideLocked) {
        Vector<Topic> all = new Vector<>();
        collectTopics(all);
        Vector<Topic> queue = new Vector<>();
        collectRootTopics(queue);
        for (int i = 0; i < queue.size(); i++) {
            Topic parent = queue.get(i);
            for (Topic child : all) {
                if (child.superId == parent.getIdValue() && !queue.contains(child)) {
                    if (overrideLocked) {
                        child.setLayout(parent.getLayout());
                    } else {
                        child.applyLayoutPreference(parent.getLayout());
                    }
                    queue.add(child);
                }
            }
        }
    }

    /** Lays out every topic tree of the page again from its root: the main idea and each floating topic. */
    public void relayoutAll() {
        Vector<Topic> roots = new Vector<>();
        collectRootTopics(roots);
        for (Topic root : roots) {
            root.refreshLayout();
        }
    }

    /** After a layout pass: updates the bounds of every shape and marks them for redraw. */
    public void updateLayout() {
        updateBounds(true);
        for (int i = 0; i < this.nodes.size(); i++) {
            DiagramShape shape = this.nodes.valueAt(i).asDiagramShape();
            if (shape != null) {
                extendDirtyBounds(shape.getBounds(false));
            }
        }
    }

    /**
     * Creates a relationship connector that starts at from and adds it to this page. Returns null
     * when from is null.
     */
    public ConnectorShape createConnector(DiagramShape from, boolean assignId) {
        if (from == null) {
            return null;
        }
        ConnectorShape connector = createShape(ElementId.ID4_RelatConnector, assignId).asRect();
        connector.setFromShapeId(from.getIdValue());
        connector.setBeginPt(from.getPosition().toPointF());
        insertNode(connector);
        return connector;
    }


    /**
     * Makes theme the page's theme (its values are copied) and applies its colours and styles to
     * every shape of the page.
     */
    public void applyTheme(Theme theme, boolean apply) {
        if (theme != this.theme) {
            this.theme.copyFrom(theme);
        }
        for (int i = 0; i < this.nodes.size(); i++) {
            DiagramShape shape = this.nodes.valueAt(i).asDiagramShape();
            if (shape != null) {
                shape.applyColorTheme(this.theme, apply);
            }
        }
    }


    /** Applies the theme of the document's theme store with this id; an unknown id does nothing. */
    public void applyTheme(int themeId, boolean apply) {
        Theme found = this.document2 == null ? null : this.document2.getThemeStore().getThemeById(themeId);
        if (found != null) {
            applyTheme(found.clone(), apply);
        }
    }


    /** The web view's last scale and scroll (view pixels), kept so the page reopens where it was left. */
    public float viewScale = 1.0f;
    public float panX;
    public float panY;

    /** Follows the web view's pinch zoom, so the page's view matrix converts at that scale. */
    public void setZoom(float zoom) {
        setViewTransform(zoom, this.scrollOffset.x, this.scrollOffset.y);
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public float getViewScale() {
        return this.viewScale;
    }

    public void setScrollX(float scrollX) {
        this.panX = scrollX;
    }

    public void setScrollY(float scrollY) {
        this.panY = scrollY;
    }

    public float getPanX() {
        return this.panX;
    }

    public float getPanY() {
        return this.panY;
    }

    public CalloutShape getCalloutById(Integer id) {
        Shape shape = id == null ? null : getNodeById(id);
        return shape instanceof CalloutShape ? (CalloutShape) shape : null;
    }

    /** How many image and clip-art shapes the page holds; many of them slow the editor down. */
    public int getImageCount() {
        int count = 0;
        for (int i = 0; i < this.nodes.size(); i++) {
            Shape shape = this.nodes.valueAt(i);
            if (shape instanceof ImageShape || shape instanceof ClipArtShape) {
                count++;
            }
        }
        return count;
    }


    /**
     * Sets the layout of the page's map: the page's layout mode and the main idea's layout (made
     * its own choice, so theme changes keep it); with refresh the page is laid out again.
     */
    public void setLayoutModeAndRefresh(LayoutMode layoutMode, boolean refresh) {
        this.layoutMode = layoutMode;
        Topic mainIdea = findMainIdea();
        if (mainIdea != null) {
            mainIdea.setLayoutWithDefault(layoutMode, true);
        }
        if (refresh) {
            refreshLayout();
        }
    }

    /**
     * The export watermark of unsubscribed users: the right-top logo (its global variant in the G
     * build) drawn at its own size in the top right corner of area.
     */
    public static void drawWatermark(Canvas canvas, RectF area) {
        int resId = app.util.DeviceState.getInstance().isMindMasterGFlag()
                ? com.melnoro.mindmasterg.R.drawable.watermark_export_rtlogo_global
                : com.melnoro.mindmasterg.R.drawable.watermark_export_rtlogo;
        android.graphics.drawable.Drawable logo = androidx.core.content.ContextCompat.getDrawable(
                app.analytics3.AppController.getApplication(), resId);
        if (logo == null) {
            return;
        }
        int right = (int) area.right;
        int top = (int) area.top;
        logo.setBounds(right - logo.getIntrinsicWidth(), top, right, top + logo.getIntrinsicHeight());
        logo.draw(canvas);
    }

    /** The topics shown on the page: each root topic and its branch, none under a collapsed topic. */
    public void collectVisibleTopics(Vector<Topic> topics) {
        Vector<Topic> roots = new Vector<>();
        collectRootTopics(roots);
        for (Topic root : roots) {
            topics.add(root);
            root.collectChildren(topics, true, false, true);
        }
    }


    /** Makes the page's theme take the values of theme (the page keeps its own theme object). */
    public void setColorTheme(Theme theme) {
        if (theme != this.theme) {
            this.theme.copyFrom(theme);
        }
    }


    /** Makes offset the page point shown at the view's top left; update also moves the view matrix, at its current scale. */
    public void setScrollOffset(PointF offset, boolean update) {
        if (!update) {
            this.scrollOffset.set(offset);
            return;
        }
        float[] values = new float[9];
        this.viewMatrix.getValues(values);
        setViewTransform(values[Matrix.MSCALE_X], offset.x, offset.y);
    }


    /**
     * Scrolls so that the page point lands at the view's top left, the point first kept inside the
     * page bounds with margin; update also moves the view matrix.
     */
    public void clampPointToPage(PointF point, boolean update) {
        RectF page = getPageBoundsWithMargin(true);
        point.x = Math.max(page.left, Math.min(point.x, page.right));
        point.y = Math.max(page.top, Math.min(point.y, page.bottom));
        float scale = getMatrixScale();
        setScrollOffset(new PointF(point.x * scale, point.y * scale), update);
    }

    /** Adds each shape to this page, last, in the order given. */
    public void insertNodes(Vector<DiagramShape> shapes) {
        for (int i = 0; i < shapes.size(); i++) {
            insertNode(shapes.get(i));
        }
    }


    /**
     * Sizes measured by the last layout, keyed by topic: "node width;node height;subtree width;subtree
     * height" (LayoutNode writes them, MapLayout.collectOverflowNodes reads them).
     */
    public final java.util.HashMap<Topic, String> nodeTexts = new java.util.HashMap<>();


    /**
     * Sets the page theme's rainbow mode (0 = off) and applies the theme to every shape again;
     * keepStyle keeps the shapes' own style overrides.
     */
    public void applyStyleIndex(int rainbow, boolean keepStyle) {
        this.theme.setRainbow(rainbow);
        applyTheme(this.theme, !keepStyle);
    }

    /** Raises flags on the page (32: its fill/background changed) and marks the document changed. */
    public void markDirty(int flags) {
        addFlags(flags, false);
        markDirty();
    }

    /** Page thumbnail 300 wide with the content's ratio (zero sizes count as 300), as the publish export writes it. */
    public Bitmap renderThumbnail(int flags) {
        int width = Math.round(getContentWidth());
        int height = Math.round(getContentHeight());
        if (width == 0) {
            width = 300;
        }
        if (height == 0) {
            height = 300;
        }
        return renderBitmap(-1, 300, 300 * height / width, flags, 40, false);
    }

    /** The first top-level topic of the page that can be drawn (not edit-locked); null when none. */
    public Topic findFirstTopicWithFlag() {
        for (Shape child : this.children) {
            Topic topic = child.asListener();
            if (topic != null && topic.canDraw(0)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Writes the page's shapes into svg in order, the last on top: the SVG twin of drawNodes.
     * Shared definitions go into SvgIds.defsElement. What the last write put into svg is dropped
     * first, so the map is held once; the shared definitions stay.
     */
    public void writeSvgPage(DomNode svg, int flags) {
        svg.getChildren().retainAll(Collections.singletonList(SvgIds.defsElement));
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).onPropsChanged(svg, SvgIds.defsElement, flags);
        }
    }

    /** The page's image shapes (clip art not included), in node order. */
    public java.util.List<ImageShape> getImageShapes() {
        java.util.List<ImageShape> images = new java.util.ArrayList<>();
        for (int i = 0; i < this.nodes.size(); i++) {
            Shape shape = this.nodes.valueAt(i);
            if (shape instanceof ImageShape) {
                images.add((ImageShape) shape);
            }
        }
        return images;
    }

    /** The area and fill the mark layer's page background was last written with. */
    public final RectF backgroundBounds = new RectF();
    public FillStyle backgroundFill;

    /**
     * Writes the page background into the mark layer svg: the page fill over backgroundBounds,
     * or over the content bounds while no area was set.
     */
    public void writeBackgroundSvg(DomNode svg) {
        if (backgroundBounds.isEmpty()) {
            backgroundBounds.set(getBoundsFor(15));
        }
        backgroundFill = getFillStyle().clone();
        svg.addChildren(SvgIds.buildFillElements(backgroundFill, new RectF(backgroundBounds), null, null, 0, false, true, 0, false, 0));
    }

    /**
     * Hides the mark layer while the page has no fill and shows it otherwise; with live the
     * layer already loaded in the view is shown or hidden as well.
     */
    public void setDisplayNone(doc.editor.page.PageView view, DomNode svg, boolean live) {
        boolean none = getFillStyle().getFillType() == FillType.PT_None;
        svg.setAttribute("display", none ? "none" : "inline");
        if (live) {
            if (none) {
                DomNode.hideNode(view, svg.getNodeId());
            } else {
                DomNode.showNode(view, svg.getNodeId());
            }
        }
    }

    /**
     * Extends the mark layer's background over the page area the view shows and rewrites the
     * layer. False, with the layer unchanged, when neither that area nor the page fill changed.
     */
    public boolean updateBackgroundSvg(doc.editor.page.PageView view, DomNode svg) {
        PointF topLeft = view.mapPoint(0, 0);
        PointF bottomRight = view.mapPoint(view.getWidth(), view.getHeight());
        RectF area = new RectF(getBoundsFor(15));
        area.union(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        if (area.equals(backgroundBounds) && backgroundFill != null && backgroundFill.isSameAs(getFillStyle())) {
            return false;
        }
        backgroundBounds.set(area);
        svg.getChildren().clear();
        writeBackgroundSvg(svg);
        return true;
    }

    /** Whether the sunburst layout gives all rings of a level the same width (the file's SectorAlign). */
    public boolean sectorAlign = true;

    public boolean isSectorAlign() {
        return this.sectorAlign;
    }

    /** Makes shape the page's single selection again, as after a relayout; null clears the selection. */
    public void resetNodeSelection(DiagramShape shape) {
        getSelectTool().select(shape);
    }

    /** Takes the main idea's layout as the page's layout mode after a relayout (radial and sector checks ask the page). */
    public void updateSectorMode() {
        Topic mainIdea = findMainIdea();
        if (mainIdea != null) {
            this.layoutMode = mainIdea.getLayout();
        }
    }

    /** True for the free layout, where topics keep the places the user gave them. */
    public boolean isLayoutAnyMode(LayoutMode mode) {
        return mode == LayoutMode.OLyt_Any;
    }

    public int getThemeId() {
        return this.theme.getThemeId();
    }

    /** True while the page shows a preview (of an AI result) rather than its own content. */
    public boolean previewMode;

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /** True while panX and panY hold a scroll saved for the page to be shown at again. */
    public boolean scrollSaved;

    public void setScrollSaved(boolean scrollSaved) {
        this.scrollSaved = scrollSaved;
    }


    /** Recolours the page with the colour theme colorThemeId; keepCustom keeps the colours the user set on shapes. */
    public void applyThemeColor(int colorThemeId, boolean keepCustom) {
        this.theme.setColorThemeId(colorThemeId);
        applyTheme(this.theme, !keepCustom);
    }


    /**
     * The farthest a topic may lie from another for that one to count as its nearest topic: the
     * diagonal of the page's shapes with margin, so any topic on the page qualifies.
     */
    public float getMaxDistance() {
        RectF bounds = getPageBoundsWithMargin(true);
        return (float) Math.hypot(bounds.width(), bounds.height());
    }

    /**
     * True when a shape of this page has a format of its own that applying a theme would
     * overwrite: with styles an own shape style, with branches an own branch style (style2), with
     * texts run formats in its text.
     */
    public boolean needsRefresh(boolean styles, boolean branches, boolean texts) {
        for (int i = 0; i < this.nodes.size(); i++) {
            MindShape edge = this.nodes.valueAt(i).asEdge();
            if (edge == null) {
                continue;
            }
            if ((styles && edge.getStyleSet().getMask() != 0) || (branches && edge.getShapeTextStyle().isActive())) {
                return true;
            }
            if (texts && edge.getTextHolder() != null && edge.getTextHolder().getTextModel().getCharStyles().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The shapes placed on the page (its children), in drawing order; a copy. */
    public Vector<Shape> getShapes() {
        return new Vector<>(this.children);
    }

    /**
     * Turns the free layout of the page's map on (or back to the map layout): the page's layout
     * and its main idea's; a page with a main idea is laid out again.
     */
    public void setLayoutAnyRefresh(boolean any) {
        setLayoutModeAndRefresh(any ? LayoutMode.OLyt_Any : LayoutMode.OLyt_Map, findMainIdea() != null);
    }

    /**
     * Marks topic's branch after its layout changed: for a new layout pass, and with reshape (the
     * branch entered or left a fishbone layout, which draws its topics otherwise) also for new
     * geometry of each topic of the branch.
     */
    public void updateTopicFlags(Topic topic, boolean reshape) {
        Vector<Topic> branch = new Vector<>();
        branch.add(topic);
        topic.collectSubTopics(branch, true);
        for (Topic t : branch) {
            t.setLayoutRefresh(true);
            t.setBoundsChanged(true);
            if (reshape) {
                t.refreshGeometry();
            }
        }
    }

    /**
     * Keeps the main topics of a free-layout map on their sides across a layout change. Before the
     * layout pass (afterLayout false) their sides (priority) are cleared, so the new layout places
     * them; after it, with bothSides each main topic keeps the side it landed on (1 left of the main
     * idea, 0 right). keepLocked leaves main topics with a layout of their own alone; refresh updates
     * the page's bounds after.
     */
    public void arrangeMapLayout(boolean bothSides, boolean keepLocked, boolean afterLayout, boolean refresh) {
        Topic mainIdea = findMainIdea();
        if (mainIdea == null) {
            return;
        }
        Vector<Topic> mains = new Vector<>();
        mainIdea.collectSubTopics(mains, false);
        for (Topic main : mains) {
            if (keepLocked && main.getLockedLayout() != LayoutMode.OLyt_Auto) {
                continue;
            }
            if (!afterLayout || !bothSides) {
                main.setPriority(0);
            } else {
                main.setPriority(main.getPosition().getXValue() < mainIdea.getPosition().getXValue() ? 1 : 0);
            }
        }
        if (refresh) {
            updateLayout();
        }
    }

    /**
     * Find and replace: replaces query by replacement in the text of each shape (flags and style as
     * in DiagramShape.searchText); the page is laid out again when any text changed.
     */
    public void applyStyleToNodes(String query, String replacement, List<DiagramShape> shapes, int flags, j.h.c.h.svg.TextFormat style) {
        Vector<DiagramShape> replaced = new Vector<>();
        for (DiagramShape shape : new Vector<>(shapes)) {
            shape.searchText(query, replacement, replaced, flags, style);
        }
        if (!replaced.isEmpty()) {
            refreshLayout();
        }
    }

    /** Find and replace in one shape's text, as applyStyleToNodes does for several. */
    public void applyStyleToNode(String query, String replacement, DiagramShape shape, int flags, j.h.c.h.svg.TextFormat style) {
        Vector<DiagramShape> replaced = new Vector<>();
        shape.searchText(query, replacement, replaced, flags, style);
        if (!replaced.isEmpty()) {
            refreshLayout();
        }
    }

    /**
     * Puts a boundary, or with summary a summary, around the topics of group (siblings next to each
     * other on one level); the new shape is added to the page and to created.
     */
    public void createBoundaries(Vector<Topic> group, Vector<DiagramShape> created, boolean summary) {
        if (group.isEmpty()) {
            return;
        }
        BoundaryShape boundary = createShape(summary ? ElementId.ID4_Summary : ElementId.ID4_Boundary, true).asLine();
        boundary.addSubShapes(group);
        insertNode(boundary);
        boundary.updateLayout();
        created.add(boundary);
    }

    /** Selects the shapes with these ids that are still on the page; none clears the selection. */
    public void reorderChildren(Vector<Integer> ids) {
        Vector<DiagramShape> shapes = new Vector<>();
        for (Integer id : ids) {
            DiagramShape shape = getShapeById(id);
            if (shape != null) {
                shapes.add(shape);
            }
        }
        getSelectTool().selectObjects(shapes);
    }

    /**
     * Before shapes leave the page: the area they cover is marked for redraw and the relationship
     * lines attached to them are routed again to where they end now.
     */
    public void computeConnectionSites(Vector<DiagramShape> shapes) {
        for (DiagramShape shape : shapes) {
            if (shape == null) {
                continue;
            }
            extendDirtyBounds(shape.getBoundsFor(15));
            if (shape.asEdge() != null) {
                shape.asEdge().refreshAttachedLines();
            }
        }
    }

    /** Numbers the shapes placed on the page by their drawing order (layerIndex 0 lowest). */
    public void setLayerIndex() {
        for (int i = 0; i < this.children.size(); i++) {
            DiagramShape shape = this.children.get(i).asDiagramShape();
            if (shape != null) {
                shape.setLayerIndex(i);
            }
        }
    }

    /**
     * Makes shape, made outside this page (a picture to put into topics), a shape of this page:
     * the page becomes its document and that of its parts, and it gets an id here.
     */
    public void addChildTopicShape(DiagramShape shape) {
        shape.setDocument(this);
        shape.assignId();
    }

    /**
     * The image file of resource resId changed: the pictures drawn from it, and the cached page
     * pictures, are dropped so it is drawn anew.
     */
    public void registerImage(String resId) {
        for (ImageShape image : getImageShapes()) {
            if (image.pictureCache != null && image.getResId().equals(resId)) {
                image.pictureCache.clear();
            }
        }
        releaseRenderCache(false);
    }

    /**
     * Pen strokes round topics: each group (sibling topics keyed by their parent's id) gets a
     * boundary (boundary) or a summary with its summary topic around it. The new shapes take the
     * look of template (the page's last boundary) when it is of their kind, then lineColor and width for
     * their line and fillColor (0 none) for their fill. All is one action (19, as the editor's
     * boundary command), and the page is laid out again.
     */
    public void applyLayoutGroups(SparseArray<List<Topic>> groups, BoundaryShape template, int lineColor, int fillColor, int width, boolean boundary) {
        ActionManager.startActionSession(this, 19);
        Vector<DiagramShape> added = new Vector<>();
        for (int i = 0; i < groups.size(); i++) {
            Vector<DiagramShape> created = new Vector<>();
            createBoundaries(new Vector<>(groups.valueAt(i)), created, !boundary);
            BoundaryShape shape = created.firstElement().asLine();
            shape.applyColorTheme(this.theme, true);
            if (template != null && template.getShapeType() == shape.getShapeType()) {
                shape.getStyleSet().copyFrom(template.getStyleSet());
            }
            shape.getStyleSet().getLine().fill.setSolidColor(new EDColor(lineColor));
            shape.getStyleSet().getLine().setWeight(width);
            if (fillColor != 0) {
                shape.getStyleSet().getFill().setSolidColor(new EDColor(fillColor));
            }
            added.add(shape);
            if (!boundary) {
                Topic summary = shape.createAttachedTopic(false);
                if (summary != null) {
                    added.add(summary);
                }
            }
        }
        ActionManager.notifyShapesAdded(added);
        relayoutAll();
        ActionManager.release();
        refreshLayout();
    }

    /**
     * A pen stroke from one topic to another: the topics under its first and last points are
     * joined by a relationship line in color, with arrow kinds beginArrow and endArrow at its ends
     * and edgeFlags added to its flags. False when an end is not on a topic or both are the same.
     */
    public boolean connectNodes(List<PointF> points, int color, int beginArrow, int endArrow, int edgeFlags) {
        if (points.size() < 2) {
            return false;
        }
        Topic from = topicAt(points.get(0));
        Topic to = topicAt(points.get(points.size() - 1));
        if (from == null || to == null || from == to) {
            return false;
        }
        ActionManager.startActionSession(this, 19);
        ConnectorShape line = createConnector(from, true);
        line.setToShapeId(to.getIdValue());
        from.addRelatTo(line.getIdValue());
        to.addRelatFrom(line.getIdValue());
        line.getStyleSet().getLine().fill.setSolidColor(new EDColor(color));
        line.getStyleSet().getLine().getBeginArrow().setKindAndSize(beginArrow, line.getStyleSet().getLine().getBeginArrow().getSize());
        line.getStyleSet().getLine().getEndArrow().setKindAndSize(endArrow, line.getStyleSet().getLine().getEndArrow().getSize());
        line.addFlags(edgeFlags, false);
        line.routeBetween(from, to);
        ActionManager.notifyShapeAdded(line);
        ActionManager.release();
        refreshLayout();
        return true;
    }

    /** The topmost topic under a page point, or null. */
    private Topic topicAt(PointF point) {
        List<Shape> hit = new java.util.ArrayList<>();
        collectNodesAtPoint(point, hit);
        for (Shape shape : hit) {
            if (shape.asListener() != null) {
                return shape.asListener();
            }
        }
        return null;
    }

    /**
     * A highlighter stroke (path, with bounds its box, in page units): the topics it passes over
     * get color as their fill, in one action (41, as the editor's fill colour command). False when
     * it crosses no topic that can be edited.
     */
    public boolean applyBackgroundHighlight(android.graphics.Path path, RectF bounds, int color) {
        android.graphics.Region stroke = new android.graphics.Region();
        stroke.setPath(path, new android.graphics.Region((int) Math.floor(bounds.left) - 1, (int) Math.floor(bounds.top) - 1,
                (int) Math.ceil(bounds.right) + 1, (int) Math.ceil(bounds.bottom) + 1));
        Vector<Topic> topics = new Vector<>();
        collectVisibleTopics(topics);
        Vector<Topic> hit = new Vector<>();
        for (Topic topic : topics) {
            RectF box = topic.getBounds(false);
            android.graphics.Region part = new android.graphics.Region(stroke);
            if (!topic.isEditLocked(false) && part.op((int) box.left, (int) box.top, (int) Math.ceil(box.right), (int) Math.ceil(box.bottom), android.graphics.Region.Op.INTERSECT)) {
                hit.add(topic);
            }
        }
        if (hit.isEmpty()) {
            return false;
        }
        ActionManager.startActionSession(this, 41);
        for (Topic topic : hit) {
            ActionManager.notifyShapeChanged(topic, 1);
            FillStyle fill = topic.getFillStyle().clone();
            fill.setSolidColor(new EDColor(color));
            topic.applyFill(fill, 500);
        }
        ActionManager.release();
        markDirty();
        return true;
    }

    /** The link the map as a whole carries: its main idea's (Topic.getTopicLink); "" without one. */
    public String getPageLink() {
        Topic mainIdea = findMainIdea();
        return mainIdea == null ? "" : mainIdea.getTopicLink();
    }
}
