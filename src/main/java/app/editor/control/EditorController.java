package app.editor.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.SpannableString;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import doc.editor.input.DocumentBridge;
import app.mindmap.layout.ClipboardHelper;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.FillStyle;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayoutHelper;
import app.core.editor.model.MarkShape;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.core.editor.model.TextHelper;
import app.mindmap.layout.Topic;
import app.edit.command.ActionManager;
import app.edit.command.LineEffectCommand;
import app.edit.command.RainbowCommand;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.marks.MarkGroup;
import j.h.c.h.svg.Counter;
import j.h.c.h.svg.TextFormat;
import app.core.editor.model.text.TextHolder;
import app.util.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 编辑器控制器，文档编辑的核心控制类。
 */
public class EditorController implements DocumentBridge {
    public final MindDocument document;
    public EditCallback view;
    public int cursorPos;
    /** 当前活动页面 */
    public DiagramPage currentPage;
    /** 选中的形状 */
    public DiagramShape activeShape;
    public DiagramShape anchorShape;
    public int clickCount;
    public final List<MarkGroup> markers = new ArrayList<>();
    public final ClipboardHelper actionLog = new ClipboardHelper();
    public boolean locked;
    public boolean busy;
    public boolean dirty = false;
    public int searchIndex = -1;
    public final List<Counter> searchResults = new ArrayList<>();
    public String lastPath;

    public EditorController(MindDocument document) {
        this.document = document;
        new SparseArray<>();
    }

    private void ungroupPictures(int index) throws Throwable {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        Topic topic = page.getTopicById(index);
        if (topic == null) {
            return;
        }
        Vector<DiagramShape> shapes = new Vector<>();
        shapes.add(topic);
        ActionManager.startActionSession(page, 44);
        ActionManager.notifyProgressBatch(2, shapes, 65520);
        // Children that are not diagram shapes, or are not picture-like, are skipped. The topic's
        // counter is reset only after the session is released.
        for (int i = 0; i < topic.getChildCount(); i++) {
            Shape topicChild = (Shape) topic.getChildren().get(i);
            if (topicChild.asDiagramShape() != null && topicChild.asDiagramShape().isPictureLike()) {
                ActionManager.notifyShapeChanged(topicChild.asDiagramShape(), 8206);
            }
        }
        ActionManager.release();
        topic.resetCounter();
    }

    private void insertImageAtSelection(String filePath) {
        addImageFile(filePath, getSelectedShape());
    }

    /**
     * 在选中的主题（或中心主题）下添加子主题并选中它。
     */
    private void applyActiveLayout() throws Throwable {
        DiagramPage page = getCurrentPage();
        // Nothing is added while a map layout pass is running.
        if (page == null || MapLayoutHelper.layoutInProgress) {
            return;
        }
        DiagramShape selected = getSelectedShape();
        Topic topic = null;
        if (selected != null && selected.asBoundary() != null) {
            ActionManager.startActionSession(page, 21);
            ActionManager.markDefault();
            topic = selected.asBoundary().createSummaryTopic(true);
        } else {
            Topic parent;
            // The parent is the selected topic, or the topic owning the selected shape. If nothing
            // is selected, or the selection is not attached, the main idea is used. A locked
            // parent adds nothing.
            if (selected != null && selected.isAttached()) {
                if (selected.asTopic() != null) {
                    parent = selected.asTopic();
                } else if (selected.hasParentShape()) {
                    parent = selected.getParent().asTopic();
                } else {
                    parent = null;
                }
            } else {
                parent = page.findMainIdea();
            }
            if (parent != null && !parent.isEditLocked(false)) {
                ActionManager.startActionSession(page, 15);
                AppLogger.logInfo("DOKIT", "------ ActionManager.backupLayoutData");
                long nanoTime = System.nanoTime();
                // The flag depends on whether the parent is the main idea, always with 2048 or'ed
                // in. Examples: 557058 | 2048 = 559106, and 32770 | 2048 = 34818.
                ActionManager.notifyCommandState((parent.isMainIdea() ? 557058 : 32770) | 2048, false);
                // Elapsed nanoseconds are divided by 1E06 for milliseconds, so 2,500,000 ns logs
                // as "2.5ms".
                AppLogger.logInfo("DOKIT", String.format("------ ActionManager.backupLayoutData end, 耗时： %.1fms", Double.valueOf((System.nanoTime() - nanoTime) / 1E06)));
                if (parent.isEditing()) {
                    LayoutUtil.collapseGroupAsync(parent);
                }
                topic = parent.addChildTopic(getCurrentTopic(), false, true);
            }
        }
        // Every path that produced no topic ends here with clearListener() instead of release().
        // This includes paths where no session was opened.
        if (topic == null) {
            ActionManager.clearListener();
            return;
        }
        // The session is released before the new topic is selected, redrawn and announced on the
        // bus.
        ActionManager.release();
        selectElement(topic);
        refreshSelection();
        EditCallback callback = view;
        if (callback != null) {
            callback.invalidate();
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).post(topic);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).post(Boolean.TRUE);
    }

    public static DiagramShape setActiveShape(EditorController controller, DiagramShape shape) {
        controller.activeShape = shape;
        return shape;
    }

    /**
     * 在选中主题的上级主题下添加主题（同级主题）并选中它。
     */
    private void applyLayoutChange(boolean awaitLayout) throws Throwable {
        DiagramPage page = getCurrentPage();
        if (page == null || MapLayoutHelper.layoutInProgress) {
            return;
        }
        DiagramShape selected = getSelectedShape();
        Topic addChildTopic;
        if (selected != null && selected.asBoundary() != null) {
            ActionManager.startActionSession(page, 21);
            ActionManager.markDefault();
            addChildTopic = getSelectedShape().asBoundary().createSummaryTopic(true);
        } else {
            Topic parentTopic = null;
            if (selected != null && selected.isAttached()) {
                if (selected.asTopic() != null) {
                    // addChildTopic first holds the reference topic. It is replaced by the newly
                    // added topic only at the addChildTopic() call below.
                    addChildTopic = selected.asTopic();
                } else if (selected.hasParentShape()) {
                    addChildTopic = selected.getParent().asTopic();
                } else {
                    addChildTopic = null;
                }
            } else {
                addChildTopic = page.findMainIdea();
            }
            if (addChildTopic != null && !addChildTopic.isEditLocked(false)) {
                // The sibling's parent is the reference topic's parent topic, unless the reference
                // has no parent id, is a callout, summary or root-level topic. In those cases the
                // layout node's source topic is used if present, otherwise the reference topic
                // itself. So a main idea with parent id 0 and no layout node receives a child
                // rather than a sibling.
                if (addChildTopic.getParentId() != 0 && addChildTopic.getShapeType() != ElementId.ID4_Callout && addChildTopic.getShapeType() != ElementId.ID4_SummaryTopic && !addChildTopic.isRootLevel()) {
                    parentTopic = addChildTopic.getParentTopic();
                } else if (addChildTopic.getLayoutNode() != null) {
                    parentTopic = addChildTopic.getLayoutNode().getSourceTopic();
                } else {
                    parentTopic = addChildTopic;
                }
            }
            if (parentTopic != null && !parentTopic.isEditLocked(false)) {
                ActionManager.startActionSession(page, 14);
                ActionManager.notifyCommandState((parentTopic.isMainIdea() ? 557058 : 32770) | 2048, false);
                if (parentTopic.isEditing()) {
                    LayoutUtil.collapseGroupAsync(parentTopic);
                }
                // Unlike adding a child, the caller's awaitLayout flag is passed through here.
                addChildTopic = parentTopic.addChildTopic(getCurrentTopic(), awaitLayout, true);
            }
        }
        if (addChildTopic == null) {
            ActionManager.clearListener();
            return;
        }
        ActionManager.release();
        selectElement(addChildTopic);
        refreshSelection();
        EditCallback callback = this.view;
        if (callback != null) {
            callback.invalidate();
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).post(addChildTopic);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).post(Boolean.TRUE);
    }

    public static List getSourceItems(EditorController controller) {
        return controller.searchResults;
    }

    private void addTextAnnotation(int shapeId, Context ctx, SpannableString text, int blockIndex, String markup) throws Throwable {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            // An unknown page or topic id returns silently.
            return;
        }
        Topic baseTopic = page.getTopicById(shapeId);
        if (baseTopic == null) {
            return;
        }
        TextHolder annotation = new TextHolder(ctx, baseTopic);
        // The annotation starts as a copy of the topic's text holder. Its font comes from the page
        // colour theme for the topic's type, depth and layout index. It is laid out before being
        // set on the topic, and the geometry is refreshed afterwards.
        annotation.copyFrom(baseTopic.ensureTextHolder());
        TextFormat selectFont = new TextFormat();
        page.getColorTheme().setColorStyle(document.getFormatTable(), selectFont, baseTopic.getShapeType(), baseTopic.getDepthLevel(), baseTopic.getLayoutIndex(page.getColorTheme().getStyleIndex()), true);
        annotation.getParagraphs().setText(text, document.getDefaultFont(), selectFont, blockIndex, document, markup);
        annotation.layout();
        baseTopic.setTextHolder(annotation);
        baseTopic.refreshGeometry();
        StyleFollow.remember(baseTopic);
    }

    public static boolean checkShape(EditorController controller, DiagramShape shape) {
        return controller.isShapeValid(shape);
    }

    public static MindDocument getDocument(EditorController controller) {
        return controller.document;
    }

    public static int resolveIdByName(EditorController controller, String link) {
        return controller.createImportTask(link);
    }

    public static void pushLayout(EditorController controller, Topic topic, String[] items, int[] levels, int startIndex, int[] ids) {
        controller.buildOutlineTree(topic, items, levels, startIndex, ids);
    }

    public boolean hasPendingChanges() {
        // With no text editor there are no pending changes.
        if (getTextEditor() == null) {
            return false;
        }
        return getTextEditor().hasChanges();
    }

    public l.b.a.b.h_2 markItemsAsync(String markType, String payload, int shapeRef) {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            // With no current page, the result is built from an empty action and no shape is
            // looked up.
            return l.b.a.b.h_2.r(new l.b.a.e.a_2() {
                @Override
                public void run() throws Throwable {
                }
            });
        }
        return markShapesRx(markType, payload, page.getShapeById(shapeRef));
    }

    public void setSelection(Vector<DiagramShape> selection) {
        getTextEditor().setSelection(selection);
    }

    public boolean hasLinkedContent() {
        if (getSelectedShape() != null && getCurrentPage() != null) {
            // When a current topic exists, its link alone decides, even if the selected shape has
            // a link target. Otherwise the shape's link target or the page link counts.
            if (getCurrentTopic() != null) {
                return !TextHelper.isEmpty(getCurrentTopic().getTopicLink());
            }
            if (getSelectedShape().getLinkTarget() != null) {
                return true;
            }
            return !TextHelper.isEmpty(getCurrentPage().getPageLink());
        }
        return false;
    }

    public final l.b.a.b.h_2 markShapesRx(String markType, String payload, DiagramShape target) {
        return l.b.a.b.h_2.g(new l.b.a.b.j_2<DiagramShape>() {
            @Override
            public void subscribe(l.b.a.b.i_2<DiagramShape> emitter) {
                DiagramShape shape = target;
                DiagramPage page = EditorController.this.getCurrentPage();
                // Nothing is emitted when there is no page or the editor is locked. With no
                // target, the main idea is marked.
                if (page != null && !EditorController.this.getTextEditor().isLocked()) {
                    if (shape == null) {
                        shape = page.findMainIdea();
                    }
                    Vector<MarkShape> existingMarks = new Vector<>();
                    Vector<Topic> changedTopics = new Vector<>();
                    Vector<DiagramShape> addedMarks = new Vector<>();
                    Topic topic = null;
                    ActionManager.startActionSession(page, 26);
                    MultiTopic multiTopic = shape.asMultiTopic();
                    // For a multi-topic, each topic child that already carries a matching mark
                    // goes into existingMarks. Every other topic child gets a fresh mark node.
                    if (multiTopic != null && shape.asMultiTopic().hasTopicChild()) {
                        Vector<DiagramShape> children = shape.asMultiTopic().getChildShapes();
                        for (int i = 0; i < children.size(); i++) {
                            Topic child = children.get(i).asTopic();
                            if (child != null && !child.collectMarks(existingMarks, markType, payload)) {
                                Shape markNode = page.findNodeOfTypeAndZ(ElementId.ID4_Mark, true);
                                MarkShape mark = markNode.asMark();
                                if (mark != null) {
                                    // The topic is notified before the mark node is appended. The
                                    // same notify-then-change order is kept throughout this class.
                                    ActionManager.notifyShapeChanged(child, 24578);
                                    child.appendChild(markNode, true);
                                    mark.setMark(markType, payload);
                                    mark.attachTo(child, false, false);
                                    child.updateMarks();
                                    addedMarks.add(mark);
                                    changedTopics.add(child);
                                }
                            }
                        }
                    } else {
                        if (shape.asTopic() != null) {
                            topic = shape.asTopic();
                        } else if (shape.hasParentShape()) {
                            topic = shape.getParent().asTopic();
                        }
                        if (topic != null) {
                            // When collectMarks() reports true but collects nothing, the mark is
                            // handled by importImageFromUrl() rather than by adding a mark node.
                            if (topic.collectMarks(existingMarks, markType, payload)) {
                                if (existingMarks.size() <= 0) {
                                    EditorController.this.importImageFromUrl(markType, payload, page, shape);
                                }
                            } else {
                                Shape markNode = page.findNodeOfTypeAndZ(ElementId.ID4_Mark, true);
                                MarkShape mark = markNode.asMark();
                                if (mark != null) {
                                    ActionManager.notifyShapeChanged(topic, 24578);
                                    topic.appendChild(markNode, true);
                                    mark.setMark(markType, payload);
                                    mark.attachTo(topic, false, false);
                                    topic.updateMarks();
                                    addedMarks.add(mark);
                                    changedTopics.add(topic);
                                }
                            }
                        }
                    }
                    // Existing marks are cleared and re-set with the new type and payload. A mark
                    // needing no relayout only has its matrix, bounds and owner area refreshed.
                    // Otherwise its owner is queued once; contains() keeps a topic from being
                    // relaid twice.
                    if (existingMarks.size() > 0) {
                        for (int i = 0; i < existingMarks.size(); i++) {
                            MarkShape mark = existingMarks.get(i);
                            Topic owner = mark.getParent().asTopic();
                            if (owner != null) {
                                ActionManager.notifyShapeChanged(mark, 65536);
                                mark.clearMark();
                                mark.setMark(markType, payload);
                                mark.attachTo(owner, false, false);
                                if (!mark.needsRelayout()) {
                                    mark.updateMatrix();
                                    mark.updateBounds(false);
                                    page.invalidateRect(owner.getBoundsRect(15));
                                } else if (!changedTopics.contains(owner)) {
                                    changedTopics.add(owner);
                                }
                            }
                        }
                    }
                    // There are three outcomes. Changed topics trigger a full relayout. In-place
                    // replacements only release and redraw. Nothing changed clears the session.
                    if (changedTopics.size() > 0) {
                        ActionManager.notifyCommandState(2, false);
                        ActionManager.notifyShapesRemoved(addedMarks);
                        for (int i = 0; i < changedTopics.size(); i++) {
                            changedTopics.get(i).refreshLayout();
                            if (changedTopics.get(i).getLayoutNode() != null) {
                                changedTopics.get(i).getLayoutNode().refresh();
                            }
                        }
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        EditorController.this.refreshView();
                        ActionManager.release();
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
                        EditCallback callback = EditorController.this.view;
                        if (callback != null) {
                            callback.invalidate();
                        }
                    } else if (existingMarks.size() > 0) {
                        ActionManager.release();
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
                        EditCallback callback = EditorController.this.view;
                        if (callback != null) {
                            callback.invalidate();
                        }
                    } else {
                        ActionManager.clearListener();
                    }
                    // The update event and the emission happen on every path after the page and
                    // lock check, even when no mark changed. Both carry the shape actually used,
                    // which may be the substituted main idea.
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_mark", DiagramShape.class).post(shape);
                    emitter.c(shape);
                }
            }
        }).M(l.b.a.k.a_2.b()).z(l.b.a.a.b.b.b());
    }

    public void setSingleSelection(DiagramShape shape) {
        getTextEditor().select(shape);
    }

    /**
     * 切换当前页面。
     *
     * @param page 目标页面
     */
    public final void setPage(DiagramPage page) {
        this.currentPage = page;
        MindDocument mindDocument = page.getDocumentModel();
        int index = 0;
        // The posted value is the position of the first page whose id matches. If the page has no
        // document, the document has no pages, or no id matches, 0 is posted.
        if (mindDocument != null && mindDocument.getPages().size() != 0) {
            for (int i = 0; i < mindDocument.getPages().size(); i++) {
                if (page.getId() == ((DiagramPage) mindDocument.getPages().get(i)).getId()) {
                    index = i;
                    break;
                }
            }
            LiveDataBus.getInstance().getChannel("bus_key_doc_active_page_change").post(index);
            return;
        }
        LiveDataBus.getInstance().getChannel("bus_key_doc_active_page_change").post(0);
    }

    public void addTextItems(List<String> texts) {
        if (getCurrentPage() != null && !getTextEditor().isLocked()) {
            Topic topic = null;
            // Target resolution order: the selected topic, then the topic parent of the selected
            // shape, then a multi-topic's first topic, and finally the main idea.
            if (getSelectedShape() != null) {
                topic = getSelectedShape().asTopic();
                if (topic == null) {
                    if (getSelectedShape().hasParentShape()) {
                        topic = getSelectedShape().getParent().asTopic();
                    } else if (getSelectedShape().asMultiTopic() != null) {
                        topic = getSelectedShape().asMultiTopic().getFirstTopic();
                    }
                }
            }
            if (topic == null) {
                topic = getCurrentPage().findMainIdea();
            }
            if (topic != null) {
                ActionManager.startActionSession(getCurrentPage(), 15);
                ActionManager.notifyCommand(topic.isMainIdea() ? 557058 : 2);
                if (topic.isEditing()) {
                    LayoutUtil.collapseGroupAsync(topic);
                }
                Vector<DiagramShape> added = new Vector<>();
                topic.addTextChildren(texts, added, 0);
                // An automatic theme is reapplied after the texts are added, before style
                // following and relayout.
                if (getCurrentPage().getColorTheme().isAutoTheme()) {
                    getCurrentPage().applyTheme(getCurrentPage().getColorTheme().getThemeId(), false);
                }
                for (int i = 0; i < added.size(); i++) {
                    StyleFollow.applyFollow(getSelectedShape(), topic, added.get(i), false);
                }
                getCurrentPage().setModified(false);
                MapLayoutHelper.relayoutMap(getCurrentPage());
                getCurrentPage().refreshLayout();
                ActionManager.release();
                // The new children are selected only after the session is released and the map
                // relaid out.
                setSelection(added);
                getTextEditor().setEditing(false);
                refreshView();
                EditCallback callback = view;
                if (callback != null) {
                    callback.invalidate();
                }
            }
        }
    }

    public void openPage(DiagramPage page, int index) {
        clickCount = index;
        setPage(page);
        // Opening a page resets the renderer's selected index to -1. The focus is then set from
        // the origin point mapped through the view, when there is one.
        page.getSvgRenderer().selectedIndex = -1;
        page.getSvgRenderer().invalidate();
        PointF src = new PointF();
        EditCallback callback = view;
        if (callback != null) {
            PointF dst = callback.mapToPage(src);
            page.getSvgRenderer().setFocus(dst, src);
        }
    }

    public void setLineEffect(int effect) {
        if (getCurrentPage() == null) {
            return;
        }
        // A command is recorded only when the effect actually changes. It is built and added
        // before the theme is altered. The redraw happens in either case.
        if (getCurrentPage().getColorTheme().getLineEffect() != effect) {
            LineEffectCommand command = new LineEffectCommand(getCurrentPage());
            getActionManager().addCommand(command);
            getCurrentPage().getColorTheme().setLineEffect(effect);
            getCurrentPage().invalidateRect(getCurrentPage().getBoundsRect(15));
        }
        EditCallback callback = view;
        if (callback != null) {
            callback.invalidate();
        }
    }

    public ImageShape insertImageAt(String path, int shapeId) {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return null;
        }
        // An id that matches no shape gives a null target, so the image goes into a new floating
        // topic instead of failing.
        return addImageFile(path, page.getShapeById(shapeId));
    }

    public void setClickCount(int count) {
        clickCount = count;
    }

    public void setStyleIndex(int styleIndex, boolean keepStyle) {
        if (getCurrentPage() == null) {
            return;
        }
        if (getCurrentPage().getColorTheme().getStyleIndex() != styleIndex) {
            // The command sits in the static pendingCommand field while applyStyleIndex() runs and
            // is added only afterwards. The doc event is posted even when the index is unchanged.
            ActionManager.pendingCommand = new RainbowCommand(getCurrentPage());
            getCurrentPage().applyStyleIndex(styleIndex, keepStyle);
            getActionManager().addCommand(ActionManager.pendingCommand);
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(22);
        EditCallback callback = view;
        if (callback != null) {
            callback.invalidate();
        }
    }

    public ImageShape insertImageAtShape(String path, int shapeId, int shapeRef) {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return null;
        }
        DiagramShape shape = page.getShapeById(shapeId);
        // Unlike insertImageAt, an unknown shape id returns null here.
        if (shape == null) {
            return null;
        }
        return insertImage(path, shape, shapeRef);
    }

    public void setSelectionMode(int mode) {
        // The selection is cleared before the mode changes, then the selection display is
        // refreshed.
        getTextEditor().clearSelection();
        getTextEditor().setMode(mode);
        refreshSelection();
    }

    public void dismissView() {
        EditCallback callback = this.view;
        if (callback != null) {
            callback.dismiss();
        }
    }

    /**
     * Returns null without opening an action session when the path is null, the editor is locked,
     * there is no page, or the file does not exist. Past these checks every path ends in
     * release(), setLocked(false) and a redraw. The result is non-null only when an image shape is
     * created or updated for a single target. A multi-topic target always yields null.
     */
    public final ImageShape addImageFile(String path, DiagramShape target) {
        if (path == null || getTextEditor().isLocked()) {
            return null;
        }
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return null;
        }
        if (!new File(path).exists()) {
            return null;
        }
        // The extension is everything after the last dot: "photo.png" gives "png". With no dot,
        // lastIndexOf returns -1 and the whole path is used. A dot in a folder name also counts:
        // "a.b/c" gives "b/c".
        String extension = path.substring(path.lastIndexOf(".") + 1);
        ActionManager.startActionSession(page, 28);
        ActionManager.notifyCommandState(2, false);
        ImageShape image;
        if (target == null) {
            Topic floatTopic = page.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asTopic();
            floatTopic.setLocked(false);
            page.insertNode(floatTopic);
            Shape imageNode = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true);
            image = imageNode.asImage();
            if (image != null) {
                image.setImagePath(path, extension);
                image.updateMatrix();
                image.updateBounds(false);
                floatTopic.appendChild(imageNode, true);
                selectElement(floatTopic);
            }
            ActionManager.notifyShapeAdded(floatTopic);
            ActionManager.notifyShapeAdded(image);
            floatTopic.refreshLayout();
            floatTopic.applyLayoutAction(page.getColorTheme(), true);
            EditCallback callback = view;
            if (callback != null) {
                PointF point = callback.getInsertPoint();
                floatTopic.moveTo(point);
                floatTopic.setPosition(point);
            }
            MapLayoutHelper.relayoutMap(page);
            page.refreshLayout();
            ShapeNode mainIdeaTopic = page.findMainIdeaTopic(false);
            // The side is picked from the floating topic's x after relayout. With the main idea at
            // x=500 and the floating topic at x=320 it becomes a left map. Any x at or right of
            // the main idea, or no main idea at all, gives a right map.
            if (mainIdeaTopic != null && floatTopic.getPositionData().getX() < mainIdeaTopic.getPosition().getX()) {
                floatTopic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            } else {
                floatTopic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
            }
            refreshView();
        } else if (target.asMultiTopic() != null) {
            MultiTopic multiTopic = target.asMultiTopic();
            if (multiTopic.hasTopicChild() || multiTopic.hasImageChild()) {
                Vector<DiagramShape> shapes = multiTopic.getChildShapes();
                Vector<DiagramShape> addedImages = new Vector<>();
                Vector<Topic> changedTopics = new Vector<>();
                for (DiagramShape child : shapes) {
                    if (child.isImage()) {
                        ActionManager.notifyShapeRemoved(child);
                        ImageShape childImage = child.asImage();
                        // Bounds are invalidated both before and after updateImage(), so the area
                        // of the old picture and of the new one are both repainted.
                        page.invalidateRect(childImage.getBounds());
                        childImage.updateImage(path, extension);
                        page.invalidateRect(childImage.getBounds());
                        continue;
                    }
                    if (child.asTopic() != null) {
                        Topic childTopic = child.asTopic();
                        ActionManager.notifyShapeChanged(child, 8194);
                        float width = 0.0f;
                        float height = 0.0f;
                        // The shape node's size is read before resetSpecialFlag() clears the flag.
                        // The new image then takes that size if either dimension is above zero.
                        // Otherwise setImagePath() leaves the image at its own size.
                        if (childTopic.hasSpecialFlag()) {
                            ShapeNode shapeNode = childTopic.getShapeNode();
                            if (shapeNode != null) {
                                width = shapeNode.getWidth();
                                height = shapeNode.getHeight();
                            }
                            childTopic.resetSpecialFlag();
                        }
                        Shape imageNode = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true);
                        ImageShape newImage = imageNode.asImage();
                        if (newImage != null) {
                            if (width > 0.0f || height > 0.0f) {
                                newImage.setWidth(width);
                                newImage.setHeight(height);
                                newImage.updateImage(path, extension);
                            } else {
                                newImage.setImagePath(path, extension);
                            }
                            child.appendChild(imageNode, true);
                            addedImages.add(newImage);
                            changedTopics.add(child.asTopic());
                        }
                    }
                }
                ActionManager.notifyShapesRemoved(addedImages);
                for (Topic changed : changedTopics) {
                    changed.refreshLayout();
                    // Only topics with a parent id of 0 refresh their layout node. Nested topics
                    // rely on refreshLayout() and the map-wide relayout below.
                    if (changed.getLayoutNode() != null && changed.getParentId() == 0) {
                        changed.getLayoutNode().refresh();
                    }
                }
                if (changedTopics.size() > 0) {
                    MapLayoutHelper.relayoutMap(page);
                }
                page.refreshLayout();
                refreshView();
            }
            // The multi-topic branch never returns the images it adds. A multi-topic with neither
            // topic nor image children changes nothing, yet its session is still released.
            image = null;
        } else {
            ElementId elementId = ElementId.ID4_Image;
            // An image target is updated in place and keeps its shape. A topic target, or a shape
            // whose parent is a topic, gets a new image appended instead.
            if (elementId == target.getShapeType()) {
                Topic parent = target.getParent().asTopic();
                if (parent != null) {
                    ActionManager.notifyShapeChanged(parent, 8194);
                }
                ActionManager.notifyShapeRemoved(target);
                image = target.asImage();
                page.invalidateRect(image.getBounds());
                image.updateImage(path, extension);
                page.invalidateRect(image.getBounds());
                if (parent != null) {
                    parent.refreshGeometry();
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
            } else if (target.asTopic() != null || (target.hasParentShape() && target.getParent().asTopic() != null)) {
                Topic topic = target.asTopic();
                if (topic == null) {
                    topic = target.getParent().asTopic();
                }
                ActionManager.notifyShapeChanged(topic, 8194);
                float width = 0.0f;
                float height = 0.0f;
                if (topic.hasSpecialFlag()) {
                    ShapeNode shapeNode = topic.getShapeNode();
                    if (shapeNode != null) {
                        width = shapeNode.getWidth();
                        height = shapeNode.getHeight();
                    }
                    topic.resetSpecialFlag();
                }
                image = page.findNodeOfTypeAndZ(elementId, true).asImage();
                if (image != null) {
                    if (width > 0.0f || height > 0.0f) {
                        image.setWidth(width);
                        image.setHeight(height);
                        image.updateImage(path, extension);
                    } else {
                        image.setImagePath(path, extension);
                    }
                    image.updateMatrix();
                    image.updateBounds(false);
                    topic.appendChild(image, true);
                    if (!topic.hasSpecialFlag()) {
                        selectElement(image);
                    }
                }
                ActionManager.notifyShapeAdded(image);
                topic.refreshGeometry();
            } else {
                image = null;
            }
        }
        ActionManager.release();
        setLocked(false);
        EditCallback callback = view;
        if (callback != null) {
            callback.invalidate();
        }
        return image;
    }

    public void setShapeColor(int color) {
        // This runs on a worker thread, so page and selection are read again here rather than
        // captured at call time. Only topics are recoloured.
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (EditorController.this.getCurrentPage() != null && EditorController.this.getSelectedShape() != null) {
                    DiagramShape shape = EditorController.this.getSelectedShape();
                    if (shape == null) {
                        return;
                    }
                    Vector<Topic> topics = new Vector<>();
                    if (shape.asTopic() != null) {
                        topics.add(shape.asTopic());
                    }
                    if (topics.size() == 0) {
                        return;
                    }
                    // An input colour with zero alpha makes the fill fully transparent. Otherwise
                    // a filled shape keeps its current alpha, and an unfilled one gets 255. The
                    // input's own non-zero alpha is never used: 0x80FF0000 on an unfilled shape
                    // yields alpha 255.
                    int alpha = 255;
                    if (Color.alpha(color) == 0) {
                        alpha = 0;
                    } else if (shape.getFillStyle().getFillType() != FillType.PT_None) {
                        alpha = shape.getFillStyle().getColor().getAlpha();
                    }
                    ActionManager.startActionSession(shape.getPage(), 41);
                    EDColor edColor = new EDColor(color);
                    edColor.setAlpha(alpha);
                    // The fill and the branch style each receive their own clone of the colour,
                    // and the fill style itself is cloned before it is changed.
                    FillStyle fillStyle = shape.getFillStyle().clone();
                    fillStyle.setColor(edColor.clone());
                    shape.applyFillStyle(fillStyle, 64, true);
                    shape.asTopic().getBranchStyle().setColor(edColor.clone());
                    ActionManager.release();
                    EditCallback callback = EditorController.this.view;
                    if (callback != null) {
                        callback.invalidate();
                    }
                    StyleFollow.remember(shape);
                }
            }
        });
    }
}
