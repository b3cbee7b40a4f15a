/*
 * Connects editor actions to the active DiagramPage. getActiveMap uses currentPage, or else the
 * document's first page, while getEditor and the selection getters read only currentPage's
 * SelectTool. Most edits run in one order: open an ActionManager session or push a command onto
 * the page's undo manager, change the shapes, then release or clearListener, relayout with
 * MapLayoutHelper.relayoutMap and refreshLayout, redraw through the PageViewListener and post an
 * integer code on a LiveDataBus channel. Many public methods only queue that work on the shared
 * worker pool, or wrap it in an RxJava source subscribed on the io scheduler, so they return
 * before the page changes. The search methods share searchResults, searchIndex, lastPath,
 * lastQuery and dirty, and each of them reads and resets that state.
 */
package app.editor.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.SpannableString;
import android.util.SparseArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.R;
import com.melnoro.edbean.data.Template;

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
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.doc.editor.PageViewListener;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.edit.command.ActionManager;
import app.edit.command.LineEffectCommand;
import app.edit.command.RainbowCommand;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.marks.MarkGroup;
import j.h.c.h.svg.Counter;
import j.h.c.h.svg.TextFormat;
import app.util.AppLogger;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.core.layout.LineFormat;
import app.mindmap.layout.MapLayout;
import app.mindmap.layout.MindMapConnector;
import app.edit.command.ModeCommand;
import app.edit.command.SelectionAction;
import app.edit.command.SelectionFlagCommand;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.diagram.theme.StyleMetrics;
import app.diagram.theme.Theme;
import app.office.style.LayoutProps;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import j.h.c.h.layout.LayoutManager;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.file2.util.MapFileUtils;
import app.edit.command.MarkAllCommand;
import app.edit.command.OverlapCommand;
import app.edit.command.StyleCommand;
import app.edit.command.StyleSwapCommand;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.edit.command.ListSelectCommand;
import app.edit.command.PageStateAction;
import app.edit.command.ReplaceCommand;
import app.edit.command.ShapeStateAction;
import app.hyperlink.AttachmentItem;
import app.hyperlink.AttachmentList;
import app.hyperlink.CommentItem;
import app.hyperlink.CommentList;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.TodoMark;
import j.h.c.h.svg.CharStyle;
import app.hyperlink.HyperlinkEntry;
import app.hyperlink.HyperlinkGroup;
import app.hyperlink.NoteItem;
import app.marks.Mark;
import app.edit.command.GroupEditCommand;
import app.edit.command.LayoutCommand;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.SelectTool;
import j.h.c.h.svg.Relation;
import app.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 编辑器控制器，文档编辑的核心控制类。
 * 编辑模式控制器：折叠、插图、标记、搜索、超链接、备注、外框、标注及大纲导入等编辑操作。
 *
 * Controller coordinating editing, search and replace on the active mind map page.
 *
 * Editor-side bridge for one mind document. It holds the selection, search state and view
 * callback, and runs layout, numbering, lock and background edits through the active map's undo
 * stack.
 *
 * Connects editor input to the active mind map. Most edits open an ActionManager session, change
 * shapes, call release, then relayout and refresh. Several methods hand their work to the worker
 * pool and return at once.
 *
 * Most edits here run on the shared worker pool and return at once. Each one copies view into a
 * local before recycling it, so the field can be cleared between the null check and the call.
 */
public class EditorController implements DocumentBridge {
    /**
     * Keys of LiveDataBus channels. CHANNEL_SELECTION holds the same key string that most methods
     * below write out as a literal, so both spellings address one key. The two confirm keys are
     * posted only by requestDelete and requestDeleteCurrent, each with a code that tells the
     * listener which kind of link the topic has.
     */
    private static final String CHANNEL_SELECTION = "bus_key_doc_event";
    private static final String CHANNEL_TOPIC_CONFIRM = "bus_key_doc_delete_shape_link_tip";
    private static final String CHANNEL_CURRENT_TOPIC_CONFIRM = "bus_key_doc_delete_current_shape_link_tip";

    /**
     * Owner of the pages, the theme store, the cache dir, the clipboard helper, the image store
     * and the cloud file that the edits below read. It is fixed at construction, and documentOf
     * and getDocuments both return it.
     */
    public final BackgroundController document;
    /**
     * Null until setViewListener runs. Most uses below test it before calling it; isViewShowing
     * does not. Worker-pool tasks often copy it into a local first, so the test and the call see
     * the same listener.
     */
    public PageViewListener view;
    public int cursorPos;
    /** 当前活动页面 */
    public DiagramPage currentPage;
    /** 选中的形状 */
    public DiagramShape activeShape;
    public DiagramShape anchorShape;
    public DiagramShape diagramShape;
    public boolean hasMarkCheck;
    /**
     * Written by openPage and showPage (from their index or flags argument), by enterEditMode (2),
     * and by insertFloatingTopic and exitEditMode (0). getDepth returns it.
     */
    public int clickCount;
    /**
     * Filled only by getMarkGroups, which clears it first and then adds copies of the image
     * store's groups. getMarkers and getMarkGroups both return this same list object.
     */
    public final List<MarkGroup> markers = new ArrayList<>();
    public final ClipboardHelper actionLog = new ClipboardHelper();
    /**
     * Plain flag behind setLocked and isLocked. addImageFile clears it after each insert that gets
     * past its early checks. It is separate from the SelectTool's isLocked, which is what the
     * edits test.
     */
    public boolean locked;
    public boolean busy;
    /**
     * Set by close and setPageChanged, and never cleared in this class. While it is true,
     * queryIndex and findPosition ignore their cached matches and search the page again on every
     * call.
     */
    public boolean dirty = false;
    /**
     * -1 means no current match. findNext and replace keep it within the result list or reset it.
     * -1 until the first search, then 0 after each search.
     */
    public int searchIndex = -1;
    /**
     * Matches of the current search. Each Counter's getCount() is used as a shape id for
     * getShapeById. getSourceItems and normalizeLinks read this list, and insertText removes
     * entries from it as it replaces them.
     */
    public final List<Counter> searchResults = new ArrayList<>();
    /**
     * Query of the last queryIndex or refreshSearch call. A different query makes queryIndex drop
     * the cached matches and restart at -1. flush sets it to the empty string.
     */
    public String lastPath;
    /**
     * Query of the last findPosition call. It is kept apart from lastPath, so findPosition and
     * queryIndex do not reset each other's cache key, although they fill the same searchResults.
     */
    public String lastQuery;

    /**
     * Stores the document only. No page is chosen yet, so until setPage runs getActiveMap falls
     * back to the first page while getEditor, and every selection getter built on it, returns
     * null.
     */
    public EditorController(BackgroundController document) {
        this.document = document;
        new SparseArray<>();
    }

    /**
     * Reached only through runInBackground, on the io scheduler. The page and the topic are looked
     * up by id first, and a missing one ends the method before any session opens, so no session is
     * left half open.
     */
    private void ungroupPictures(int index) throws Throwable {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        Topic topic = page.getTopicById(index);
        if (topic == null) {
            return;
        }
        // Session 44 opens with a progress notice for the topic alone. Then each child whose
        // DiagramShape view is picture-like is reported with code 8206 before release commits the
        // step.
        Vector<DiagramShape> shapes = new Vector<>();
        shapes.add(topic);
        ActionManager.startActionSession(page, 44);
        ActionManager.notifyProgressBatch(2, shapes, 65520);
        for (int i = 0; i < topic.getChildCount(); i++) {
            Shape topicChild = topic.getChildren().get(i);
            if (topicChild.asDiagramShape() != null && topicChild.asDiagramShape().isPictureLike()) {
                ActionManager.notifyShapeChanged(topicChild.asDiagramShape(), 8206);
            }
        }
        ActionManager.release();
        // resetCounter runs after release, so its change is not part of the undo step recorded
        // above.
        topic.resetCounter();
    }

    /**
     * Same as addImageFile on the current selection. With nothing selected the target is null, and
     * addImageFile then puts the image into a new floating topic.
     */
    public void insertImageAtSelection(String filePath) {
        addImageFile(filePath, getSelectedShape());
    }

    /**
     * 在选中的主题（或中心主题）下添加子主题并选中它。
     */
    private void applyActiveLayout() throws Throwable {
        DiagramPage page = getCurrentPage();
        // Nothing happens while MapLayoutHelper.layoutInProgress is set. The check comes before
        // any session opens, so a blocked call leaves no session behind.
        if (page == null || MapLayoutHelper.layoutInProgress) {
            return;
        }
        DiagramShape selected = getSelectedShape();
        Topic topic = null;
        // A selected boundary gets an attached topic from createAttachedTopic(true) under session
        // 21 with markDefault. No parent topic is looked up in that case.
        if (selected != null && selected.asBoundary() != null) {
            ActionManager.startActionSession(page, 21);
            ActionManager.markDefault();
            topic = selected.asBoundary().createAttachedTopic(true);
        } else {
            Topic parent;
            // Parent choice: an attached selection that is a topic is used itself, an attached
            // child shape gives its parent's topic, and an unattached or empty selection falls
            // back to the page's main idea.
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
            // An edit-locked or missing parent opens no session and leaves topic null, so the
            // method ends at the clearListener call below.
            if (parent != null && !parent.isEditLocked(false)) {
                ActionManager.startActionSession(page, 15);
                AppLogger.logInfo("DOKIT", "------ ActionManager.backupLayoutData");
                long nanoTime = System.nanoTime();
                // The command state flag word differs for a main-idea parent. The nanoTime pair
                // around it logs how long this call took, in milliseconds: nanoseconds divided by
                // 1E06.
                ActionManager.notifyCommandState((parent.isMainIdea() ? 557058 : 32770) | 2048, false);
                AppLogger.logInfo("DOKIT", String.format("------ ActionManager.backupLayoutData end, 耗时： %.1fms", Double.valueOf((System.nanoTime() - nanoTime) / 1E06)));
                // When the parent is editing, LayoutUtil.collapseGroupAsync runs on it before the
                // child is added.
                if (parent.isEditing()) {
                    LayoutUtil.collapseGroupAsync(parent);
                }
                // The selection's current topic is passed as the first argument of addChildTopic,
                // with the flags false and true.
                topic = parent.addChildTopic(getCurrentTopic(), false, true);
            }
        }
        // With no new topic, clearListener drops the session, whether one was opened or not, and
        // nothing is selected or posted.
        if (topic == null) {
            ActionManager.clearListener();
            return;
        }
        // The session is committed first. Only then is the new topic selected, the view fitted and
        // redrawn, and the bus channels told.
        ActionManager.release();
        selectElement(topic);
        refreshSelection();
        PageViewListener callback = view;
        if (callback != null) {
            callback.invalidateView();
        }
        // The new topic goes out on the active-shape channel, and TRUE on the button-state
        // channel.
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).post(topic);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).post(Boolean.TRUE);
    }

    /**
     * Writes the activeShape field only and leaves the SelectTool selection alone. Returns the
     * same shape it was given.
     */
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
            // As in applyActiveLayout, nothing runs during a layout pass, and no session is opened
            // before this check.
            return;
        }
        DiagramShape selected = getSelectedShape();
        Topic addChildTopic;
        // A selected boundary gets an attached topic here too, so the sibling rule below is
        // skipped for it.
        if (selected != null && selected.asBoundary() != null) {
            ActionManager.startActionSession(page, 21);
            ActionManager.markDefault();
            addChildTopic = getSelectedShape().asBoundary().createAttachedTopic(true);
        } else {
            // addChildTopic first holds the selected topic, or the main idea, and is later
            // overwritten with the topic that addChildTopic returns.
            Topic parentTopic = null;
            if (selected != null && selected.isAttached()) {
                if (selected.asTopic() != null) {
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
                // The new topic's parent is the selected topic's parent topic when the selected
                // topic has a parent id and is neither a callout, a summary topic nor root level.
                // A group uses its anchor topic. Any other topic, such as the main idea, becomes
                // the parent itself, so the new topic is its child.
                if (addChildTopic.getParentId() != 0 && addChildTopic.getShapeType() != ElementId.ID4_Callout && addChildTopic.getShapeType() != ElementId.ID4_SummaryTopic && !addChildTopic.isRootLevel()) {
                    parentTopic = addChildTopic.getParentTopic();
                } else if (addChildTopic.asGroup() != null) {
                    parentTopic = addChildTopic.asGroup().findAnchorTopic();
                } else {
                    parentTopic = addChildTopic;
                }
            }
            if (parentTopic != null && !parentTopic.isEditLocked(false)) {
                // Session 14 with the same main-idea flag choice as applyActiveLayout. awaitLayout
                // is passed on as the second argument of addChildTopic.
                ActionManager.startActionSession(page, 14);
                ActionManager.notifyCommandState((parentTopic.isMainIdea() ? 557058 : 32770) | 2048, false);
                if (parentTopic.isEditing()) {
                    LayoutUtil.collapseGroupAsync(parentTopic);
                }
                addChildTopic = parentTopic.addChildTopic(getCurrentTopic(), awaitLayout, true);
            }
        }
        // A null result drops the session with clearListener. Otherwise the session is committed,
        // and the topic is selected and announced as in applyActiveLayout.
        if (addChildTopic == null) {
            ActionManager.clearListener();
            return;
        }
        ActionManager.release();
        selectElement(addChildTopic);
        refreshSelection();
        PageViewListener callback = this.view;
        if (callback != null) {
            callback.invalidateView();
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).post(addChildTopic);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).post(Boolean.TRUE);
    }

    /**
     * Returns the live searchResults list, so later searches change what the caller holds.
     */
    public static List getSourceItems(EditorController controller) {
        return controller.searchResults;
    }

    /**
     * Called through renderAsync on the io scheduler. A new TextRenderer copies the topic's
     * current text holder, a TextFormat is filled from the page theme, and the text model loads
     * the spans with that format. No undo session is opened, so the change cannot be undone as a
     * step.
     */
    private void addTextAnnotation(int shapeId, Context ctx, SpannableString text, int blockIndex, String markup) throws Throwable {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return;
        }
        Topic baseTopic = page.getTopicById(shapeId);
        if (baseTopic == null) {
            return;
        }
        TextRenderer annotation = new TextRenderer(ctx, baseTopic);
        annotation.copyFrom(baseTopic.ensureTextHolder());
        TextFormat selectFont = new TextFormat();
        // The theme writes its style for the topic's shape type and depth into selectFont. The
        // layout index is looked up with the theme's rainbow value.
        page.getColorTheme().applyShapeStyle(document.getThemeStore(), selectFont, baseTopic.getShapeType(), baseTopic.getDepthLevel(), baseTopic.getLayoutIndex(page.getColorTheme().getRainbow()), true);
        annotation.getTextModel().loadTextWithStyles(text, document.getCacheDir(), selectFont, blockIndex, document, markup);
        annotation.updateLayout();
        // The new renderer replaces the topic's text holder only after updateLayout. Then the
        // topic's geometry is refreshed and StyleFollow remembers the topic.
        baseTopic.setTextHolder(annotation);
        baseTopic.refreshGeometry();
        StyleFollow.setRemember(baseTopic);
    }

    /**
     * Static bridge used by relayoutAsync. It returns the result of relayoutSelection.
     */
    public static boolean checkShape(EditorController controller, DiagramShape shape) {
        return controller.relayoutSelection(shape);
    }

    public static BackgroundController documentOf(EditorController controller) {
        return controller.document;
    }

    /**
     * Static bridge to firstNonSpaceIndex, which counts leading spaces. generateMapAsync uses it
     * on the first outline line to get the indent.
     */
    public static int resolveIdByName(EditorController controller, String link) {
        return controller.firstNonSpaceIndex(link);
    }

    /**
     * Static bridge with renamed arguments: levels is the one-element line cursor of
     * buildOutlineTree, startIndex is its indent, and ids is its one-element depth counter.
     */
    public static void pushLayout(EditorController controller, Topic topic, String[] items, int[] levels, int startIndex, int[] ids) {
        controller.buildOutlineTree(topic, items, levels, startIndex, ids);
    }

    /**
     * False when no page is current, since getEditor then returns null.
     */
    public boolean hasPendingChanges() {
        if (getEditor() == null) {
            return false;
        }
        return getEditor().hasPendingEdit();
    }

    /**
     * Without a page, the returned Observable runs an empty action and completes with no item.
     * Otherwise the shape id is resolved here. An unknown id gives null, which markShapesRx
     * replaces with the main idea.
     */
    public Observable markItemsAsync(String markType, String payload, int shapeRef) {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return Observable.fromAction(new Action() {
                @Override
                public void run() throws Throwable {
                }
            });
        }
        return markShapesRx(markType, payload, page.getShapeById(shapeRef));
    }

    /**
     * Hands the vector to the SelectTool, which selects the shapes in it.
     */
    public void setSelection(Vector<DiagramShape> selection) {
        getEditor().selectObjects(selection);
    }

    /**
     * Order of checks: when a current topic exists, its link text alone decides. Otherwise the
     * selected shape's link target counts, and then the page link. False with no selection or no
     * page.
     */
    public boolean hasLinkedContent() {
        if (getSelectedShape() != null && getCurrentPage() != null) {
            if (getCurrentTopic() != null) {
                return !TextUtils.isEmpty(getCurrentTopic().getTopicLink());
            }
            if (getSelectedShape().getLinkTarget() != null) {
                return true;
            }
            return !TextUtils.isEmpty(getCurrentPage().getPageLink());
        }
        return false;
    }

    /**
     * Adds a mark (markType with payload) to topics, or re-points existing marks. The work runs on
     * the io scheduler and the item is delivered on the main thread. The source emits the shape
     * once and never calls onComplete; with no page or a locked editor it emits nothing at all.
     */
    public final Observable markShapesRx(String markType, String payload, DiagramShape target) {
        return Observable.create(new ObservableOnSubscribe<DiagramShape>() {
            @Override
            public void subscribe(ObservableEmitter<DiagramShape> emitter) {
                DiagramShape shape = target;
                DiagramPage page = EditorController.this.getCurrentPage();
                // The lock is read from the SelectTool. A null target is replaced by the page's
                // main idea before any topic is read.
                if (page != null && !EditorController.this.getEditor().isLocked()) {
                    if (shape == null) {
                        shape = page.findMainIdea();
                    }
                    Vector<TodoMark> existingMarks = new Vector<>();
                    Vector<Topic> changedTopics = new Vector<>();
                    Vector<DiagramShape> addedMarks = new Vector<>();
                    Topic topic = null;
                    // Session 26 opens before the first change. Each of the three endings below
                    // closes it, by release or by clearListener.
                    ActionManager.startActionSession(page, 26);
                    MultiTopic multiTopic = shape.asMultiTopic();
                    // Multi-selection: each child topic is handled. collectMarks returning false
                    // means the topic gets a new mark node; returning true means matching marks
                    // may have been gathered into existingMarks, to be re-pointed further down.
                    if (multiTopic != null && shape.asMultiTopic().hasTopicChild()) {
                        Vector<DiagramShape> children = shape.asMultiTopic().getChildShapes();
                        for (int i = 0; i < children.size(); i++) {
                            Topic child = children.get(i).asTopic();
                            if (child != null && !child.collectMarks(existingMarks, markType, payload)) {
                                // findNodeOfTypeAndZ supplies a new mark node. The topic is
                                // reported with code 24578 before the node is appended. Then the
                                // mark is set to markType and payload, applied to the topic, and
                                // the topic's onDetach runs.
                                Shape markNode = page.findNodeOfTypeAndZ(ElementId.ID4_Mark, true);
                                TodoMark mark = markNode.asMark();
                                if (mark != null) {
                                    ActionManager.notifyShapeChanged(child, 24578);
                                    child.appendChild(markNode, true);
                                    mark.selectMark(markType, payload);
                                    mark.applyMarkTo(child, false, false);
                                    child.onDetach();
                                    addedMarks.add(mark);
                                    changedTopics.add(child);
                                }
                            }
                        }
                    } else {
                        // Single selection: a topic, or a child shape's parent topic. Anything
                        // else leaves topic null, and nothing is added.
                        if (shape.asTopic() != null) {
                            topic = shape.asTopic();
                        } else if (shape.hasParentShape()) {
                            topic = shape.getParent().asTopic();
                        }
                        if (topic != null) {
                            // When collectMarks() reports true but collects nothing, the mark is
                            // handled by removeMatchingMarker() rather than by adding a mark node.
                            if (topic.collectMarks(existingMarks, markType, payload)) {
                                if (existingMarks.size() <= 0) {
                                    EditorController.this.removeMatchingMarker(markType, payload, page, shape);
                                }
                            } else {
                                Shape markNode = page.findNodeOfTypeAndZ(ElementId.ID4_Mark, true);
                                TodoMark mark = markNode.asMark();
                                if (mark != null) {
                                    ActionManager.notifyShapeChanged(topic, 24578);
                                    topic.appendChild(markNode, true);
                                    mark.selectMark(markType, payload);
                                    mark.applyMarkTo(topic, false, false);
                                    topic.onDetach();
                                    addedMarks.add(mark);
                                    changedTopics.add(topic);
                                }
                            }
                        }
                    }
                    // Gathered marks are cleared and set to the new type and payload. A mark that
                    // is not group-fixed only gets its matrix and bounds updated and its owner's
                    // area redrawn. A group-fixed one instead adds its owner to changedTopics for
                    // the full relayout below.
                    if (existingMarks.size() > 0) {
                        for (int i = 0; i < existingMarks.size(); i++) {
                            TodoMark mark = existingMarks.get(i);
                            Topic owner = mark.getParent().asTopic();
                            if (owner != null) {
                                ActionManager.notifyShapeChanged(mark, 65536);
                                mark.clearMark();
                                mark.selectMark(markType, payload);
                                mark.applyMarkTo(owner, false, false);
                                if (!mark.isGroupFixed()) {
                                    mark.updateMatrix();
                                    mark.updateBounds(false);
                                    page.invalidateRect(owner.getBoundsFor(15));
                                } else if (!changedTopics.contains(owner)) {
                                    changedTopics.add(owner);
                                }
                            }
                        }
                    }
                    // Three endings. New marks or group-fixed ones: each changed topic is
                    // refreshed, the map relaid out, the session released and event 6 posted. Only
                    // re-pointed marks: release and event 6 with no relayout. Nothing:
                    // clearListener. The last is the case when the work was handed to
                    // removeMatchingMarker.
                    if (changedTopics.size() > 0) {
                        ActionManager.notifyCommandState(2, false);
                        ActionManager.notifyShapesAdded(addedMarks);
                        for (int i = 0; i < changedTopics.size(); i++) {
                            changedTopics.get(i).refreshLayout();
                            if (changedTopics.get(i).asGroup() != null) {
                                changedTopics.get(i).asGroup().reattachToAnchor();
                            }
                        }
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        EditorController.this.refreshView();
                        ActionManager.release();
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
                        PageViewListener callback = EditorController.this.view;
                        if (callback != null) {
                            callback.invalidateView();
                        }
                    } else if (existingMarks.size() > 0) {
                        ActionManager.release();
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
                        PageViewListener callback = EditorController.this.view;
                        if (callback != null) {
                            callback.invalidateView();
                        }
                    } else {
                        ActionManager.clearListener();
                    }
                    // The mark channel is told of the shape on every path that gets this far,
                    // before the item is emitted.
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_mark", DiagramShape.class).post(shape);
                    emitter.onNext(shape);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Makes this shape the only selection of the SelectTool.
     */
    public void setSingleSelection(DiagramShape shape) {
        getEditor().select(shape);
    }

    /**
     * 切换当前页面。
     *
     * @param page 目标页面
     */
    public final void setPage(DiagramPage page) {
        // The page is made current before its position is looked up. The index is found by id in
        // the page's own document model. With no model, an empty model or no matching id, the
        // channel gets 0.
        this.currentPage = page;
        BackgroundController mindDocument = page.getDocumentModel();
        int index = 0;
        if (mindDocument != null && mindDocument.getPages().size() != 0) {
            for (int i = 0; i < mindDocument.getPages().size(); i++) {
                if (page.getId() == mindDocument.getPages().get(i).getId()) {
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
        // Runs on the calling thread. Nothing happens without a page or while the SelectTool is
        // locked.
        if (getCurrentPage() != null && !getEditor().isLocked()) {
            Topic topic = null;
            // Target topic: the selected topic, else a selected child shape's parent topic, else
            // the first selected topic of a multi-selection, else the main idea.
            if (getSelectedShape() != null) {
                topic = getSelectedShape().asTopic();
                if (topic == null) {
                    if (getSelectedShape().hasParentShape()) {
                        topic = getSelectedShape().getParent().asTopic();
                    } else if (getSelectedShape().asMultiTopic() != null) {
                        topic = getSelectedShape().asMultiTopic().getFirstSelectedTopic();
                    }
                }
            }
            if (topic == null) {
                topic = getCurrentPage().findMainIdea();
            }
            if (topic != null) {
                // Session 15, with a different command code when the target is the main idea. An
                // editing target runs collapseGroupAsync before children are added.
                ActionManager.startActionSession(getCurrentPage(), 15);
                ActionManager.notifyCommand(topic.isMainIdea() ? 557058 : 2);
                if (topic.isEditing()) {
                    LayoutUtil.collapseGroupAsync(topic);
                }
                Vector<DiagramShape> added = new Vector<>();
                // One child topic is added per text, and the new shapes are collected in added.
                topic.addChildTopics(texts, added, 0);
                // On a rainbow theme the theme is applied again by id, so the new topics are
                // included when it is applied. Then each new topic copies style through
                // StyleFollow from the selection and the target.
                if (getCurrentPage().getColorTheme().hasRainbow()) {
                    getCurrentPage().applyTheme(getCurrentPage().getColorTheme().getThemeId(), false);
                }
                for (int i = 0; i < added.size(); i++) {
                    StyleFollow.applyStyleFollow(getSelectedShape(), topic, added.get(i), false);
                }
                // Layout runs inside the session. The new topics become the selection only after
                // release.
                getCurrentPage().applyLayoutAny(false);
                MapLayoutHelper.relayoutMap(getCurrentPage());
                getCurrentPage().refreshLayout();
                ActionManager.release();
                setSelection(added);
                getEditor().updateHandles(false);
                refreshView();
                PageViewListener callback = view;
                if (callback != null) {
                    callback.invalidateView();
                }
            }
        }
    }

    public void openPage(DiagramPage page, int index) {
        // The index argument is stored as clickCount. It is not used as a page index.
        clickCount = index;
        setPage(page);
        // The renderer's hit index is reset to -1 and its markers rebuilt before the tooltip is
        // laid out.
        page.getSvgRenderer().hitIndex = -1;
        page.getSvgRenderer().rebuildMarkers();
        // The tooltip is laid out from the view's page coordinate of the point (0, 0). Without a
        // view this step is skipped.
        PointF src = new PointF();
        PageViewListener callback = view;
        if (callback != null) {
            PointF dst = callback.toPageCoordinate(src);
            page.getSvgRenderer().layoutTooltip(dst, src);
        }
    }

    public void setLineEffect(int effect) {
        if (getCurrentPage() == null) {
            return;
        }
        // The command is pushed only when the theme's mode differs, and before setEffect runs, so
        // the stack entry is made before the change. The whole page area, getBoundsFor(15), is
        // invalidated. The view is redrawn in every case that has a page.
        if (getCurrentPage().getColorTheme().getMode() != effect) {
            LineEffectCommand command = new LineEffectCommand(getCurrentPage());
            getActionStack().push(command);
            getCurrentPage().getColorTheme().setEffect(effect);
            getCurrentPage().invalidateRect(getCurrentPage().getBoundsFor(15));
        }
        PageViewListener callback = view;
        if (callback != null) {
            callback.invalidateView();
        }
    }

    public ImageShape insertImageAt(String path, int shapeId) {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return null;
        }
        // An unknown id gives a null target, which addImageFile treats as no selection and answers
        // with a new floating topic.
        return addImageFile(path, page.getShapeById(shapeId));
    }

    public void setClickCount(int count) {
        clickCount = count;
    }

    public void setRainbowStyle(int styleIndex, boolean keepStyle) {
        if (getCurrentPage() == null) {
            return;
        }
        // Only a different rainbow index changes anything: the RainbowCommand is put in
        // ActionManager.pageListener before applyStyleIndex runs and pushed after it. Event 22 and
        // a redraw follow in every case that has a page.
        if (getCurrentPage().getColorTheme().getRainbow() != styleIndex) {
            ActionManager.pageListener = new RainbowCommand(getCurrentPage());
            getCurrentPage().applyStyleIndex(styleIndex, keepStyle);
            getActionStack().push(ActionManager.pageListener);
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(22);
        PageViewListener callback = view;
        if (callback != null) {
            callback.invalidateView();
        }
    }

    public ImageShape insertImageAtShape(String path, int shapeId, int shapeRef) {
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return null;
        }
        // Both the page and the shape must exist. shapeRef is passed on as the status that
        // insertImageToTopic gives the topic.
        DiagramShape shape = page.getShapeById(shapeId);
        if (shape == null) {
            return null;
        }
        return insertImageToTopic(path, shape, shapeRef);
    }

    public void setSelectionMode(int mode) {
        // The selection is cleared before the mode changes, then the view is fitted to width.
        getEditor().clearSelected();
        getEditor().setMode(mode);
        refreshSelection();
    }

    public void dismissView() {
        PageViewListener callback = this.view;
        if (callback != null) {
            callback.resetZoom();
        }
    }

    /**
     * Runs on the calling thread and returns the image it created or replaced, or null. A null
     * path, a locked editor, no page or a missing file return null before any session opens. Past
     * that point session 28 is always released, also when no branch changed anything.
     */
    public final ImageShape addImageFile(String path, DiagramShape target) {
        if (path == null || getEditor().isLocked()) {
            return null;
        }
        DiagramPage page = getCurrentPage();
        if (page == null) {
            return null;
        }
        if (!new File(path).exists()) {
            return null;
        }
        // Extension after the last dot: 'dir/pic.png' gives 'png'. A path with no dot gives
        // lastIndexOf -1, so the whole path is used.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        ActionManager.startActionSession(page, 28);
        ActionManager.notifyCommandState(2, false);
        ImageShape image;
        // No target: a new floating topic is inserted, the image goes into it and the topic is
        // selected. Both are reported as added, then themed and moved to the view's offset point.
        if (target == null) {
            Topic floatTopic = page.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asTopic();
            floatTopic.refreshBoundsBase(false);
            page.insertNode(floatTopic);
            Shape imageNode = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true);
            image = imageNode.asFlags();
            if (image != null) {
                image.importImageFromFile(path, extension);
                image.updateMatrix();
                image.updateBounds(false);
                floatTopic.appendChild(imageNode, true);
                selectElement(floatTopic);
            }
            ActionManager.notifyShapeAdded(floatTopic);
            ActionManager.notifyShapeAdded(image);
            floatTopic.refreshLayout();
            floatTopic.applyColorTheme(page.getColorTheme(), true);
            PageViewListener callback = view;
            if (callback != null) {
                PointF point = callback.getOffset();
                floatTopic.moveTo(point);
                floatTopic.setPosition(point);
            }
            // The side is chosen after relayout. A floating topic left of the main idea's x gets
            // OLyt_LeftMap, otherwise OLyt_RightMap. For example, x 100 against a main idea at 300
            // gives left. Without a main idea it is right.
            MapLayoutHelper.relayoutMap(page);
            page.refreshLayout();
            ShapeNode mainIdeaTopic = page.findMainIdeaTopic(false);
            if (mainIdeaTopic != null && floatTopic.getPositionData().getXValue() < mainIdeaTopic.getPosition().getXValue()) {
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
                        // The area is invalidated before and after updateImage, so both the old
                        // and the new image size are redrawn.
                        ActionManager.notifyShapeRemoved(child);
                        ImageShape childImage = child.asFlags();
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
                        // The shape node's size is read before ungroupPictures() takes the pictures out.
                        // The new image then takes that size if either dimension is above zero.
                        // Otherwise setImagePath() leaves the image at its own size.
                        if (childTopic.hasPictureChild()) {
                            ShapeNode shapeNode = childTopic.findTopPictureChild();
                            if (shapeNode != null) {
                                width = shapeNode.getWidth();
                                height = shapeNode.getHeight();
                            }
                            childTopic.ungroupPictures();
                        }
                        Shape imageNode = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true);
                        ImageShape newImage = imageNode.asFlags();
                        if (newImage != null) {
                            if (width > 0.0f || height > 0.0f) {
                                newImage.setWidth(width);
                                newImage.setHeight(height);
                                newImage.updateImage(path, extension);
                            } else {
                                newImage.importImageFromFile(path, extension);
                            }
                            child.appendChild(imageNode, true);
                            addedImages.add(newImage);
                            changedTopics.add(child.asTopic());
                        }
                    }
                }
                ActionManager.notifyShapesAdded(addedImages);
                for (Topic changed : changedTopics) {
                    changed.refreshLayout();
                    // A group topic is re-attached to its anchor only when its parent id is 0.
                    if (changed.asGroup() != null && changed.getParentId() == 0) {
                        changed.asGroup().reattachToAnchor();
                    }
                }
                // The map is relaid out only if some topic got a new image. The page layout is
                // refreshed in any case.
                if (changedTopics.size() > 0) {
                    MapLayoutHelper.relayoutMap(page);
                }
                page.refreshLayout();
                refreshView();
            }
            image = null;
        } else {
            // Target is an image: its parent topic is reported, the file replaces the picture in
            // place, and event 1 is posted. No shape is added.
            ElementId elementId = ElementId.ID4_Image;
            if (elementId == target.getShapeType()) {
                Topic parent = target.getParent().asTopic();
                if (parent != null) {
                    ActionManager.notifyShapeChanged(parent, 8194);
                }
                ActionManager.notifyShapeRemoved(target);
                image = target.asFlags();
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
                if (topic.hasPictureChild()) {
                    ShapeNode shapeNode = topic.findTopPictureChild();
                    if (shapeNode != null) {
                        width = shapeNode.getWidth();
                        height = shapeNode.getHeight();
                    }
                    topic.ungroupPictures();
                }
                image = page.findNodeOfTypeAndZ(elementId, true).asFlags();
                if (image != null) {
                    if (width > 0.0f || height > 0.0f) {
                        image.setWidth(width);
                        image.setHeight(height);
                        image.updateImage(path, extension);
                    } else {
                        image.importImageFromFile(path, extension);
                    }
                    image.updateMatrix();
                    image.updateBounds(false);
                    topic.appendChild(image, true);
                    // The image is selected only when hasPictureChild is false after the append.
                    if (!topic.hasPictureChild()) {
                        selectElement(image);
                    }
                }
                ActionManager.notifyShapeAdded(image);
                topic.refreshGeometry();
            } else {
                // Any other target changes nothing and returns null, but the session is still
                // released below.
                image = null;
            }
        }
        // All branches end here: the session is committed, the locked field cleared and the view
        // redrawn.
        ActionManager.release();
        setLocked(false);
        PageViewListener callback = view;
        if (callback != null) {
            callback.invalidateView();
        }
        return image;
    }

    /**
     * Queues the work on the worker pool and returns at once. Only a selected topic is coloured.
     * The colour goes to both its fill (change code 64) and its text colour, inside session 41 on
     * the shape's page.
     */
    public void setShapeColor(int color) {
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
                    // Alpha rule: a fully transparent colour gives 0. Otherwise an existing fill
                    // that is not PT_None keeps its first colour's alpha, and only a shape with no
                    // fill gets 255. So 0x80FF0000 on a fill of alpha 200 is stored with alpha
                    // 200.
                    int alpha = 255;
                    if (Color.alpha(color) == 0) {
                        alpha = 0;
                    } else if (shape.getFillStyle().getFillType() != FillType.PT_None) {
                        alpha = shape.getFillStyle().getFirstColor().getAlpha();
                    }
                    ActionManager.startActionSession(shape.getPage(), 41);
                    EDColor edColor = new EDColor(color);
                    edColor.setAlpha(alpha);
                    // The fill style is cloned, changed and applied back, and each target gets its
                    // own EDColor clone.
                    FillStyle fillStyle = shape.getFillStyle().clone();
                    fillStyle.setSolidColor(edColor.clone());
                    shape.applyFillStyle(fillStyle, 64, true);
                    shape.asTopic().getShapeTextStyle().setTextColor(edColor.clone());
                    ActionManager.release();
                    PageViewListener callback = EditorController.this.view;
                    if (callback != null) {
                        callback.invalidateView();
                    }
                    StyleFollow.setRemember(shape);
                }
            }
        });
    }

    public void refreshSelectedShape() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. A selected topic runs onDetach. A selected rect moves its
                // label and the map is laid out again. The view is then recycled either way.
                Shape selected = getSelectedShape();
                if (selected == null) {
                    return;
                }
                if (selected.asListener() != null) {
                    selected.asListener().onDetach();
                } else if (selected.asRect() != null) {
                    selected.asRect().updateLabelPosition();
                    MapLayoutHelper.relayoutMap(getActiveMap());
                    getActiveMap().refreshLayout();
                }
                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }
            }
        });
    }


    public final ImageShape insertImageToTopic(final String path, final DiagramShape target, final int status)
    {
        // Runs on the calling thread with no undo session of its own, and target must not be null.
        // Only a topic, or the child of one, gets the image. Once the path checks pass, selection
        // is disabled and the view recycled on every path.
        ImageShape image = null;
        if (path != null && !getEditor().isLocked()) {
            final DiagramPage page = getActiveMap();
            if (page == null)
                return null;
            if (!new File(path).exists())
                return null;
            // .png .jpg
            String extension = path.substring(path.lastIndexOf(".") + 1);

            if (target.asListener() != null || target.isInPage() && target.getParent().asListener() != null) {
                Topic topic = target.asListener();
                if (topic == null) {
                    topic = target.getParent().asListener();
                }
                // The old top picture's size is kept when the topic has pictures. Zero on both
                // sides means none, and then importScaledImage is used below.
                float width;
                float height;
                if (topic.hasPictureChild()) {
                    ShapeNode node = topic.findTopPictureChild();
                    if (node != null) {
                        width = node.getWidth();
                        height = node.getHeight();
                    } else {
                        width = height = 0f;
                    }
                    topic.ungroupPictures();
                } else {
                    width = height = 0f;
                }

                // create image
                image = (ImageShape) page.createShape(ElementId.ID4_Image, true);
                if (image != null) {

                    String format = image.toFormatName(extension);

                    if (width > 0 || height > 0) {
                        image.setWidth(width);
                        image.setHeight(height);

                        image.importImageDefault(path, format);
                    } else image.importScaledImage(path, format);

                    image.updateMatrix();
                    image.updateBounds(false);

                    topic.appendChild(image, true);

                    if (!topic.hasPictureChild()) {
                        selectElement(image);
                    }
                }

                // change status
                topic.setStatus(status);

                // The topic takes the caller's status and runs onDetach whether or not an image
                // was created.
                topic.onDetach();

            }

            // Also reached when target is not a topic; image is then still null.
            setSelectionEnabled(false);

            PageViewListener pageView = view;
            if (pageView != null) {
                pageView.recycle();
            }
        }
        return image;
    }

    public void setFillColor(final int argb)
    {
        // Worker-pool twin of setShapeColor that colours the topic's line style fill
        // (applyDependent with code 32) and its text colour. The alpha rule reads the line fill:
        // transparent gives 0, a line fill that is not PT_None keeps its alpha, otherwise 255.
        // Session 41 opens on shape.getDocument().
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (getActiveMap() == null || getSelectedShape() == null) {
                    return;
                }

                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                Vector topics = new Vector();
                if (shape.asListener() != null) {
                    topics.add(shape.asListener());
                }

                if (topics.size() == 0) {
                    return;
                }

                int alpha = 255;

                if (Color.alpha(argb) == 0) {
                    alpha = 0;
                } else if (shape.getLineStyle().getFill().getFillType() != FillType.PT_None) alpha = shape.getLineStyle().getFill().getFirstColor().getAlpha();

                ActionManager.startActionSession(shape.getDocument(), 41);

                EDColor fillColor = new EDColor(argb);
                fillColor.setAlpha(alpha);

                LineFormat lineFormat = shape.getLineStyle().clone();
                // fill color
                lineFormat.getFill().setSolidColor(fillColor.clone());
                // set
                shape.applyDependent(lineFormat, 32, true);

                shape.asListener().getShapeTextStyle().setTextColor(fillColor.clone());


                ActionManager.release();

                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });
    }

    public void applyStyle(int themeId, boolean applyToAll)
    {
        // Runs on the calling thread. It needs a map, a view and a theme with that id; without any
        // of them nothing happens. The ModeCommand is pushed before the theme changes, a clone of
        // the stored theme is applied, and event 24 follows.
        if (getActiveMap() == null || view == null)
            return;
        Theme theme = document.getThemeStore().getThemeById(themeId);
        if (theme == null)
            return;


        // Scrolling stops before the theme is applied.
        view.stopScroll();

        ModeCommand command = new ModeCommand(getActiveMap(), 0);
        getActionStack().push(command);

        getActiveMap().applyTheme(theme.clone(), applyToAll);

        LiveDataBus.getInstance()
                .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                .post(24);

        refreshCanvas();

        view.recycle();
    }

    public void loadFile(String path)
    {
        // Only queues insertImageAtSelection on the worker pool, so the image is added after this
        // returns.
        ThreadPools.getWorkerPool().submit(() -> {

            insertImageAtSelection(path);

        });


    }

    public void setLineWidth(final int widthIndex) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. Only a selected topic is handled. Its connectors are collected
                // with collectConnectors(…, true), and each gets the thickness for the width
                // index.
                if (getActiveMap() == null || getSelectedShape() == null) {
                    return;
                }

                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                Vector<Topic> topics = new Vector<>();
                if (shape.asListener() != null) {
                    topics.add(shape.asListener());
                }

                if (topics.size() == 0) {
                    return;
                }

                Vector<DiagramShape> connectors = new Vector<>();


                // find child
                shape.collectConnectors(connectors, true);

                float thickness = MindMapConnector.thicknessFromIndex(widthIndex);

                // The SelectionAction with action name 57 is pushed before any connector changes.
                SelectionAction action = new SelectionAction(topics, connectors, 4, ActionManager.getActionName(57));
                // set width
                getActionStack().push(action);
                // reset
                for (int i = 0; i < connectors.size(); i++) {
                    // Each connector runs refreshPage(false) before its thickness is set, then
                    // gets flag 32768 in its style set.
                    connectors.get(i).refreshPage(false);

                    MindMapConnector connector = connectors.get(i).asPageShape();
                    if (connector != null) {
                        connector.setThickness(thickness);
                        // add flag
                        connector.getStyleSet().addFlags(32768);

                    }
                }
                // apply change
                for (int i = 0; i < topics.size(); i++) {
                    Topic topic = topics.get(i);

                    // The theme's own metrics for the topic are computed to compare with the new
                    // thickness. When the two differ by more than 0.001 the scale is applied as
                    // changed: a theme scale of 2.0 with thickness 2.0 passes false.
                    StyleMetrics metrics = new StyleMetrics();

                    topic.getDocument().getColorTheme().applyToShape(topic.getDocument().getDocumentModel().getThemeStore(), metrics, topic.getShapeType(), topic.getLayout(), topic.getDepthLevel());

                    boolean changed = Math.abs(metrics.scale - thickness) > 0.001;
                    // set
                    topic.getShapeTextStyle().applyScale(thickness, changed);
                    // reset child shape
                    topic.layoutChildConnectors(false);
                }

                // Flag 32 is cleared on every connector only after all topics are updated.
                for (int i = 0; i < connectors.size(); i++) {
                    connectors.get(i).clearFlags(32);
                }


                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });
    }

    public boolean deleteTopic()
    {
        // Returns false at once when there is no current topic or it has a group. Otherwise it
        // returns true before the worker-pool task has run, so the result does not tell whether
        // the deletion succeeded.
        final Topic topic = getCurrentTopic();
        if (topic == null || topic.hasGroup()) {
            return false;
        }

        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Only the current topic goes: its sub topics move, in order, to its place under
                // its parent (moveTopic), then the topic is deleted as the ordinary delete does.
                Topic parent = topic.getParentTopic();
                if (parent != null) {
                    // The children are moved from a copy of the id vector, because moveTopic
                    // removes each one from this topic's own vector. index starts at the topic's
                    // position and grows by one, so with the topic at 2 and children A and B,
                    // moveTopic gets positions 2 and 3.
                    int index = parent.getSubShapeIdVector().indexOf(topic.getIdValue());
                    for (Integer id : new Vector<>(topic.getSubShapeIdVector())) {
                        moveTopic(id, parent.getIdValue(), index++, true);
                    }
                }
                // detachNode then deletes the topic, which now has no children, and selects a
                // neighbour. Relayout, redraw and event 9 follow.
                detachNode(topic);

                MapLayoutHelper.relayoutMap(getActiveMap());
                getActiveMap().refreshLayout();

                refreshCanvas();

                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }


                LiveDataBus.getInstance()
                        .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                        .post(9);

            }
        });

        return true;
    }

    public void insertImages(final List<String> paths)
    {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task that adds several image files in one session 28.
                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                List<String> list = paths;
                if (list != null && list.size() != 0 && !getEditor().isLocked()) {
                    Vector<DiagramShape> images = new Vector<>();
                    String firstPath = null;
                    String firstExtension = null;
                    // Missing files are skipped. Images are built before the session opens, so
                    // when none is built the task ends with no session at all. The first usable
                    // file's path and extension are kept for the replace case.
                    for (String path : list) {
                        if (!new File(path).exists()) {
                            continue;
                        }
                        String extension = path.substring(path.lastIndexOf(".") + 1);
                        ImageShape image = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asFlags();
                        if (image != null) {
                            if (firstPath == null) {
                                firstPath = path;
                                firstExtension = extension;
                            }
                            image.importScaledImage(path, extension);
                            image.updateMatrix();
                            image.updateBounds(false);
                            images.add(image);
                        }
                    }
                    if (images.size() == 0) {
                        return;
                    }
                    DiagramShape selected = getSelectedShape();
                    ActionManager.startActionSession(page, 28);
                    ActionManager.notifyCommandState(2, false);
                    if (selected == null) {
                        // nothing selected: the images go under a new floating topic
                        Topic floating = page.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asListener();
                        // No selection: as in addImageFile, every image is appended to one new
                        // floating topic. The topic is selected, themed and centred on the view's
                        // offset.
                        floating.refreshBoundsBase(false);
                        page.insertNode(floating);
                        for (DiagramShape shape : images) {
                            floating.appendChild(shape, true);
                        }
                        ActionManager.notifyShapeAdded(floating);
                        ActionManager.notifyShapesAdded(images);
                        selectElement(floating);
                        floating.refreshLayout();
                        floating.applyColorTheme(page.getColorTheme(), true);
                        PageViewListener pageView = view;
                        if (pageView != null) {
                            PointF center = pageView.getOffset();
                            floating.setCenter(center);
                            floating.setPosition(center);
                        }
                        // The side is judged after relayout: a topic left of the main idea's x
                        // gets OLyt_LeftMap, otherwise OLyt_RightMap.
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        ShapeNode mainIdea = page.findMainIdeaTopic(false);
                        if (mainIdea != null && floating.getPosition().getXValue() < mainIdea.getPosition().getXValue()) {
                            floating.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
                        } else {
                            floating.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
                        }
                        refreshView();
                    } else if (ElementId.ID4_Image == selected.getShapeType()) {
                        // the first file replaces the selected image, the others are added beside it
                        Topic parent = selected.getParent().asListener();
                        if (parent != null) {
                            ActionManager.notifyShapeChanged(parent, 8194);
                        }
                        ActionManager.notifyShapeRemoved(selected);
                        ImageShape image = selected.asFlags();
                        image.importScaledImage(firstPath, firstExtension);
                        page.invalidateRect(image.getBounds());
                        // The image made for the first file is dropped from the list, because the
                        // selected image takes that file. A selected image with no parent topic
                        // puts the rest straight on the page.
                        images.remove(0);
                        if (parent != null) {
                            for (DiagramShape shape : images) {
                                parent.appendChild(shape, true);
                            }
                        } else {
                            for (DiagramShape shape : images) {
                                page.appendChild(shape, true);
                            }
                        }
                        if (parent != null) {
                            parent.onDetach();
                        }
                        LiveDataBus.getInstance()
                                .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                                .post(1);
                    } else if (selected.asListener() != null || selected.isInPage() && selected.getParent().asListener() != null) {
                        Topic topic = selected.asListener();
                        if (topic == null) {
                            topic = selected.getParent().asListener();
                        }
                        ActionManager.notifyShapeChanged(topic, 8194);
                        if (topic.hasPictureChild()) {
                            topic.findTopPictureChild();
                            topic.ungroupPictures();
                        }
                        for (DiagramShape shape : images) {
                            topic.appendChild(shape, true);
                        }
                        if (!topic.hasPictureChild()) {
                            selectElement(images.get(images.size() - 1));
                        }
                        ActionManager.notifyShapesAdded(images);
                        topic.onDetach();
                    }
                    // Any other selection reaches release with nothing changed, and the images
                    // built above are never appended.
                    ActionManager.release();
                    setSelectionEnabled(false);
                    PageViewListener pageView = view;
                    if (pageView != null) {
                        pageView.recycle();
                    }
                }
            }
        });
    }

    public void setLocked(boolean lock)
    {
        this.locked = lock;
    }

    public void removeTopic(final Topic target)
    {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                Topic topic = target;
                if (topic == null) {
                    return;
                }
                topic.unlinkAll();

                MapLayoutHelper.relayoutMap(getActiveMap());

                getActiveMap().refreshLayout();

                refreshCanvas();

                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }

                LiveDataBus.getInstance()
                        .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                        .post(9);
                busy = true;
            }
        });
    }

    public void enterEditMode(boolean createText)
    {
        // Runs on the calling thread. A child shape in a page stands for its parent layer. A topic
        // owner is edited itself; a line owner is edited through the selection's own line view.
        Shape selected = getSelectedShape();
        if (selected == null) {
            return;
        }

        Shape owner;
        // child
        if (selected.isInPage()) {
            owner = selected.getParentLayer();
        } else owner = selected;

        if (owner == null) {
            return;
        }

        // find shape
        MindShape editable = null;
        if (owner.asListener() != null) {
            editable = owner.asListener();
        } else if (owner.asLine() != null) {
            editable = selected.asLine();
        }

        // Nothing editable: clickCount becomes 2 and the method returns before event 0.
        if (editable == null) {
            setClickCount(2);

            return;
        }

        // With createText, a connector is created from the shape only when the SelectTool has no
        // anchor yet, and it becomes the anchor. The view is then made scrollable with 1.
        if (createText) {
            if (getEditor().getAnchor() == null) {
                // create
                ConnectorShape textBlock = getActiveMap().createConnector(editable, true);
                if (textBlock != null) {
                    getEditor().setAnchor(textBlock);
                }
            }
            // set position
            setClickCount(2);

            PageViewListener pageView = view;
            if (pageView != null) {
                pageView.setScrollable(1);
            }
        }

        // Event 0 goes out whether or not createText was set.
        LiveDataBus.getInstance()
                .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                .post(0);
    }

    public void setPanelVisible(boolean visible)
    {
        // Passes the flag to the view's setFullScreen.
        if (view != null) {
            view.setFullScreen(visible);
        }
    }


    /**
     * Runs on the calling thread and returns the moved topic. Returns null for the same id twice,
     * no page, an unknown topic or parent, an edit-locked parent, a parent with no visible owner,
     * or a move that changes nothing.
     */
    public Topic moveTopic(int topicId, int parentId, int index, boolean adjust) {
        // These checks all run before any session opens, so each null return leaves no undo step
        // behind.
        if (topicId == parentId) {
            return null;
        }

        final DiagramPage page = getActiveMap();
        if (page == null) {
            return null;
        }

        final Topic topic = page.getTopicById(topicId);
        // super node
        Topic parent = page.getTopicById(parentId);

        if (topic == null || parent == null || parent.isEditLocked(false)) {
            return null;
        }


        if (parent.getVisibleOwner(true) == null) {
            return null;
        }
        Topic oldParent = topic.getParentTopic();

        // sub node
        final Topic sibling;
        // Sibling lookup: an index inside the parent's child ids names the sibling to insert at.
        // An index at or past the end becomes -1, so the topic is appended. With 3 children, index
        // 5 becomes -1.
        if (index >= 0) {
            Vector<Integer> childIds = parent.getSubShapeIdVector();

            if (childIds.size() != 0 && index < childIds.size())
                sibling = page.getTopicById(childIds.get(index));
            else {
                sibling = null;
                index = -1;
            }
        } else sibling = null;

        // check position
        if (oldParent != null && oldParent.getId() == parent.getId()) {
            Vector<Integer> childIds = parent.getSubShapeIdVector();

            if (index >= 0) {
                if (index < childIds.size() && topicId == childIds.get(index)) {
                    return null;
                }
            } else if (childIds.size() > 0 && childIds.get(childIds.size() - 1).intValue() == topicId) {
                return null;
            }
        }

        // Session 5 opens only now, and one command code covers the whole change.
        ActionManager.startActionSession(page, 5);

        ActionManager.notifyCommand(65535);

        // For a radial layout, the topic's layout is recorded under its id in
        // MapLayout.bubbleLayouts before the move.
        if (LayoutConstants.isRadialMode(topic.getLayout())) {
            MapLayout.bubbleLayouts.put(topicId, topic.getLayout().getLayout());
        }

        if (parent.isEditing()) {
            LayoutUtil.collapseGroupAsync(parent);
        }

        // The topic's connector to its super node is reused. A topic without one gets a new
        // connector node, inserted and reported as added.
        MindMapConnector connector = topic.getToSuperNode();
        if (connector == null) {
            connector = page.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, true).asPageShape();

            page.insertNode(connector);

            ActionManager.notifyShapeAdded(connector);
        }

        // The topic leaves its old parent's sub list before it is inserted under the new one,
        // before the sibling's id or at the end when -1 is given.
        if (oldParent != null) {
            oldParent.removeSubShape(topic);
        }

        // insert
        parent.insertSubShape(topic, sibling != null ? sibling.getId() : -1, adjust);

        // Topic and connector are linked both ways: the topic's line index is the connector id,
        // and the connector's super id is the new parent.
        topic.setLineIndex(connector.getIdValue());
        connector.setSuperId(parentId);
        // add style flag
        if (topic.getShapeTextStyle().hasFlag(32)) {
            connector.applyLineProperty(topic.getStyleSet().getLine(), 490);
        }

        if (topic.getShapeTextStyle().hasFlag(16)) {
            connector.applyLineProperty(topic.getStyleSet().getLine(), 491);
        }

        // reset
        if (topic.canRotate() || LayoutConstants.isRadialMode(topic.getLayout()) && topic.getLayout() != parent.getLayout()) {
            topic.getShapeTextStyle().setFlags(2);

            topic.setLayout(parent.getLayout());

        }

        // Under the main idea the topic becomes a main topic. Otherwise it becomes a sub topic
        // when the parent's type ordinal is at least MainTopic's or at most Callout's.
        if (parent.isMainIdea()) {
            topic.setTopicType(ElementId.ID4_MainTopic);
        } else if (parent.getShapeType().ordinal() >= ElementId.ID4_MainTopic.ordinal() || parent.getShapeType().ordinal() <= ElementId.ID4_Callout.ordinal()) {
            topic.setTopicType(ElementId.ID4_SubTopic);
        }

        LayoutMode mode = parent.getLayout();
        // In the listed map, tree and top-bottom layouts the topic takes the sibling's priority,
        // or 1 when it is appended.
        if (mode == LayoutMode.OLyt_Map || mode == LayoutMode.OLyt_MapACW || mode == LayoutMode.OLyt_MapCW || mode == LayoutMode.OLyt_MapDown || mode == LayoutMode.OLyt_Tree || mode == LayoutMode.OLyt_TreeUp || mode == LayoutMode.OLyt_TopBottom) {
            topic.setPriority(sibling == null ? 1 : sibling.getPriority());
        }

        // reattachTo and copyFrom(parent, true) run after the type and layout are set.
        topic.reattachTo(parent);


        topic.copyFrom(parent, true);


        page.applyLayoutAny(false);

        // relayoutAll runs inside the session. relayoutMap, refreshLayout and the handle update
        // come after release, and a rainbow theme is applied again last.
        page.relayoutAll();
        ActionManager.release();

        MapLayoutHelper.relayoutMap(page);

        page.refreshLayout();

        page.getSelectTool().updateHandles(true);

        if (page.getColorTheme().hasRainbow()) {
            page.applyTheme(page.getColorTheme(), false);
        }

        return topic;
    }

    public void clearSelection()
    {
        // Passes null to the view's setOffset; nothing else changes.
        if (view != null) {
            view.setOffset(null);
        }

    }

    public void setConnectorColor(final int argb)
    {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. Relationship connectors and lines narrower than 31 are
                // skipped. Other shapes get the colour as a solid fill.
                if (getActiveMap() == null || getSelectedShape() == null) {
                    return;
                }

                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                if (shape.getShapeType() == ElementId.ID4_RelatConnector) {
                    return;
                }

                if (shape.asLine() != null && shape.getBounds().width() < 31.0f) {
                    return;
                }

                // The SelectionFlagCommand (code 500, action 41) is pushed before the fill
                // changes.
                Vector<DiagramShape> children = new Vector<>();
                // find
                shape.collectIfNotConnector(children, true);

                SelectionFlagCommand command = new SelectionFlagCommand(children, 500, ActionManager.getActionName(41));
                getActionStack().push(command);


                EDColor fillColor = new EDColor(argb);

                // Alpha rule: an existing solid fill keeps its alpha, and lines are raised to at
                // least 100. A topic at alpha 40 keeps 40, while a line at 40 gets 100. Without a
                // solid fill, the argb's own alpha stays.
                if (shape.getFillStyle().getFillType() == FillType.PT_SolidColor) {
                    // reset
                    int alpha = shape.getFillStyle().getFirstColor().getAlpha();

                    fillColor.setAlpha(shape.asLine() != null && alpha < 100 ? 100 : alpha);
                }

                shape.getFillStyle().setSolidColor(fillColor);
                // update
                shape.applyFill(shape.getFillStyle(), 500);

                // Flag 32 is cleared after applyFill, then event 21 and a recycle follow.
                shape.clearFlags(32);

                LiveDataBus.getInstance()
                        .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                        .post(21);


                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }

                StyleFollow.setRemember(shape);
            }
        });
    }

    /**
     * Uses the same guards and undo command as setConnectorColor, then posts event 21 before
     * clearing flag 32. With bold the shape gets an empty fill, otherwise a solid fill again.
     */
    public void setTextBold(final boolean bold)
    {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (getActiveMap() == null || getSelectedShape() == null) {
                    return;
                }

                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                if (shape.getShapeType() == ElementId.ID4_RelatConnector) {
                    return;
                }

                if (shape.asLine() != null && shape.getBounds().width() < 31.0f) {
                    return;
                }

                Vector<DiagramShape> children = new Vector<>();
                // find
                shape.collectIfNotConnector(children, true);

                SelectionFlagCommand command = new SelectionFlagCommand(children, 500, ActionManager.getActionName(41));
                getActionStack().push(command);


                // clear and convertToSolid both act on the shape's own FillStyle, which applyFill
                // then takes with code 500.
                if (bold) {
                    shape.getFillStyle().clear();
                } else {
                    // reset
                    shape.getFillStyle().convertToSolid();
                }

                // update
                shape.applyFill(shape.getFillStyle(), 500);

                // post
                LiveDataBus.getInstance()
                        .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                        .post(21);


                shape.clearFlags(32);

                PageViewListener pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }

                StyleFollow.setRemember(shape);
            }
        });

    }

    public TextModel getTopicStyle(int shapeId, boolean applyTheme)
    {
        // Runs on the calling thread; returns null without a page or a shape. With applyTheme, the
        // theme's relation style (depth and index 0) is written into the text holder's text style
        // before the model is returned.
        DiagramPage page = getActiveMap();
        // check
        if (page == null) {
            return null;
        }

        DiagramShape shape = page.getShapeById(shapeId);
        if (shape == null) {
            return null;
        }
        TextRenderer renderer = shape.getTextHolder();
        if (applyTheme) {
            page.getColorTheme().applyRelationStyle(document.getThemeStore(), renderer.getTextStyle(), shape.getShapeType(), 0, 0, true);
        }

        return renderer.getTextModel();

    }


    public Vector<Topic> findMovableTopics(Context context, int topicId)
    {
        // Round trip through the document's clipboard helper: the topic is written, read back as
        // shapes and pasted onto the page. An empty or failed stage returns null. The pasted
        // topics are returned.
        DiagramPage page = getActiveMap();
        if (page == null) {
            return null;
        }

        Topic topic = page.getTopicById(topicId);

        if (topic == null) {
            return null;
        }

        // write
        if (!document.getClipboardHelper().writeClipboard(this, context, topic, page)) {
            return null;
        }
        Vector<DiagramShape> shapes = new Vector<>();

        // read
        document.getClipboardHelper().readClipboardShapes(this, context, topic, shapes);

        if (shapes.size() == 0) {
            return null;
        }

        // paste
        Vector<Topic> results = document.getClipboardHelper().pasteShapes(context, page, this, topic, shapes, true, true, true, true);

        if (results.size() == 0) {
            return null;
        }
        return results;
    }

    public Completable loadInBackground() {
        // Completable that runs applyActiveLayout on the io scheduler and completes on the main
        // thread. It adds a child topic to the selection.
        return Completable.fromAction(() -> {
            applyActiveLayout();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }



    public Completable saveAsync(boolean enabled) {
        // Completable that runs applyLayoutChange(enabled) on the io scheduler. enabled becomes
        // the awaitLayout argument there.
        return Completable.fromAction(() -> {
            applyLayoutChange(enabled);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void setMapSetting(boolean enabled)
    {
        // The page's LayoutProps are created and stored under its id when missing. Any exception,
        // including one from a null page, is caught and the method ends.
        try {
            DiagramPage page = getActiveMap();
            LayoutProps props = getDocuments().getResources().getPageProps().get(page.getId());
            if (props == null) {
                props = new LayoutProps();

                props.setId(page.getId());

                getDocuments().getResources().getPageProps().put(page.getId(), props);
            }

            // The same setting is kept in the props (freeFloating 1 or 0) and in the page's
            // isPngExportEnabled flag, which isDocumentDirty reads.
            props.setFreeFloating(enabled ? 1 : 0);

            page.setPngExportEnabled(enabled);
        } catch (Exception ignored) {
        }
    }


    public void insertFloatingTopic(PointF position)
    {
        // Runs on the calling thread. A new floating topic is placed at the given page point, and
        // its side is chosen by comparing position.x with the main idea's x.
        DiagramPage page = getActiveMap();
        if (page == null)
            return;
        // find shape
        Shape shape = page.findNodeOfTypeAndZ(ElementId.ID4_Floating, true);

        if (shape != null && shape.asListener() != null) {
            // reset attribute
            Topic floating = shape.asListener();
            floating.updateSize(true);
            // add shape

            page.insertNode(floating);
            Topic mainIdea = page.findMainIdeaTopic(false);
            // layout mode
            if (mainIdea != null && position.x < mainIdea.getPosition().getXValue()) {
                // set layout
                floating.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            } else floating.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);

            // set position
            floating.setPositionXY(position.x, position.y);

            // Position, matrix, bounds and theme are all set before session 22 opens. The session
            // records the topic as added after it copies the main idea's style.
            floating.setPosition(position);
            floating.updateMatrix();
            floating.updateBounds(false);
            // theme
            floating.applyColorTheme(page.getColorTheme(), true);
            // command
            ActionManager.startActionSession(page, 22);

            ActionManager.markDefault();

            // apply style follow
            StyleFollow.applyStyleFollow(mainIdea, mainIdea, floating, false);
            ActionManager.notifyShapeAdded(floating);
            ActionManager.release();
            MapLayoutHelper.relayoutMap(page);
            selectElement(floating);

            page.refreshLayout();

            refreshCanvas();

            LiveDataBus.getInstance()
                    .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                    .post(0);
        }

        // Runs even when no floating node was made: the view is recycled, clickCount set to 0 and
        // the insert-float channel told TRUE.
        PageViewListener pageView = view;
        if (pageView != null) {
            pageView.recycle();
        }
        setClickCount(0);

        LiveDataBus.getInstance().<Boolean>getChannel("bus_key_insert_float").post(Boolean.TRUE);
    }

    public void pasteLines(final List<String> lines, final boolean asChildren) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. No page, a locked editor or lines that are all empty end it
                // before any session opens.
                if (getActiveMap() == null) {
                    return;
                }
                if (getEditor().isLocked()) {
                    return;
                }

                // The lines are joined with no separator, so ['a', 'b'] gives 'ab'. That text
                // serves as the emptiness test and as the replacement text.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lines.size(); i++) {
                    sb.append(lines.get(i));
                }

                if (TextUtils.isEmpty(sb)) {
                    return;
                }

                // The target topic is chosen as in addTextItems, using the multi-selection view
                // from asStyled.
                Topic from = null;
                if (getSelectedShape() != null) {
                    from = getSelectedShape().asListener();
                    if (from == null) {
                        if (getSelectedShape().isInPage()) {
                            from = getSelectedShape().getParent().asListener();
                        } else if (getSelectedShape().asStyled() != null) {
                            from = getSelectedShape().asStyled().getFirstSelectedTopic();
                        }
                    }
                }
                if (from == null) {
                    from = getActiveMap().findMainIdea();
                }
                if (from == null) {
                    return;
                }

                ActionManager.startActionSession(getActiveMap(), 15);
                ActionManager.notifyCommand(from.isMainIdea() ? 557058 : 2);

                if (from.isEditing()) {
                    LayoutUtil.collapseGroupAsync(from);
                }

                Vector<DiagramShape> changed = new Vector<>();
                // asChildren adds one child per line. Otherwise the joined text replaces the
                // target's text, no child is added, and the StyleFollow loop does nothing.
                if (asChildren) {
                    from.addChildTopics(lines, changed, 0);
                } else {
                    from.ensureTextHolder().setText(sb.toString(), false);
                    from.ensureTextHolder().updateLayout();
                    from.refreshLayout();
                }

                if (getActiveMap().getColorTheme().hasRainbow()) {
                    getActiveMap().applyTheme(getActiveMap().getColorTheme(), false);
                }
                for (int i = 0; i < changed.size(); i++) {
                    StyleFollow.applyStyleFollow(getSelectedShape(), from, changed.get(i), false);
                }

                getActiveMap().applyLayoutAny(false);
                MapLayoutHelper.relayoutMap(getActiveMap());
                getActiveMap().refreshLayout();
                ActionManager.release();

                getEditor().updateHandles(false);
                updatePanel();
                refreshDocument();
            }
        });
    }

    public boolean applyInsert(String path, DiagramShape shape, String actionName) {
        // Runs on the calling thread and returns whether anything changed. A file path puts a new
        // image into each target, a shape puts that shape in (clones after the first), and neither
        // only sets image status 4.
        if (getEditor().isLocked()) {
            return false;
        }
        if (getSelectedShape() == null || getActiveMap() == null) {
            return false;
        }

        // hasImage is false only when the path is empty and no shape is given. Then topics already
        // at status 4 are left out of the targets.
        boolean hasImage = !(TextUtils.isEmpty(path) && shape == null);

        Topic single = null;
        Vector<DiagramShape> targets = new Vector<>();
        if (getSelectedShape().asStyled() != null) {
            //在多选的主题上加图片
            MultiTopic selection = getSelectedShape().asStyled();
            // A multi-selection is walked from its last child, so the targets are in reverse
            // order.
            for (int i = selection.getChildShapeCount() - 1; i >= 0; i--) {
                single = selection.getChildShapes().get(i).asListener();
                if (single != null && (single.getStatus() != 4 || hasImage)) {
                    targets.add(single);
                }
            }
        } else {
            if (getSelectedShape().isInPage()) {
                single = getSelectedShape().getParent().asListener();
            } else {
                single = getSelectedShape().asListener();
            }
            if (single != null && (single.getStatus() != 4 || hasImage)) {
                targets.add(single);
            }
        }
        if (targets.size() == 0) {
            return false;
        }

        if (!TextUtils.isEmpty(path)) {
            //插入外部图片
            if (!new File(path).exists()) {
                return false;
            }

            String imageExt = path.substring(path.lastIndexOf(".") + 1);
            ActionManager.startNamedSession(getActiveMap(), actionName);
            ActionManager.notifyProgressBatch(2, targets, 10256);

            for (int i = 0; i < targets.size(); i++){
                Topic topic = targets.get(i).asListener();

                //如果选中的主题已经有一个Picture容器，拆掉容器，保留原图片大小
                float[] originSize = {0f, 0f};

                // An existing picture is ungrouped and its size kept. Both sides must be non-zero
                // for importImageDefault at that size; otherwise the image is imported scaled.
                if (topic.hasPictureChild()) {
                    originSize = topic.findTopPictureChild().getSize();
                    topic.ungroupPictures();
                }

                //插入图片容器，和默认插入位置放大缩小
                Shape imageShape = getActiveMap().findNodeOfTypeAndZ(ElementId.ID4_Image, true);
                ImageShape imageNode = imageShape.asFlags();
                if (imageNode != null) {
                    if (originSize[0] != 0f && originSize[1] != 0f) {
                        imageNode.setSize(originSize);
                        imageNode.importImageDefault(path, imageExt);
                    } else {
                        imageNode.importScaledImage(path, imageExt);
                    }
                    imageNode.updateMatrix();
                    imageNode.updateBounds(false);
                    topic.appendChild(imageShape, true);
                }
                ActionManager.notifyShapeAdded(imageNode);
                topic.setStatus(4);
                topic.refreshLayout();
            }

            ActionManager.release();
        } else if (shape != null) {
            ActionManager.startNamedSession(getActiveMap(), actionName);
            ActionManager.notifyProgressBatch(2, targets, 10256);

            // The shape is registered on the map once. The first target gets the shape itself, and
            // each further target a clone.
            getActiveMap().addChildTopicShape(shape);
            for (int i = 0; i < targets.size(); i++) {
                single = targets.get(i).asListener();
                if (single.hasPictureChild()) {
                    single.ungroupPictures();
                }
                //将第一个图片容器插入到第一个topic中，其余图片直接复制一个图片容器
                DiagramShape added = i == 0 ? shape : shape.clone();
                single.appendChild(added, true);
                ActionManager.notifyShapeAdded(added);
                single.setStatus(4);
                single.refreshLayout();
            }

            ActionManager.release();
        } else {
            ActionManager.startNamedSession(getActiveMap(), actionName);
            ActionManager.notifyProgressBatch(2, targets, 10256);

            // A lone target with no picture is left alone: the session is dropped and false
            // returned.
            if (targets.size() == 1) {
                if (!targets.get(0).hasPictureChild()) {
                    ActionManager.clearListener();
                    return false;
                }
            }

            for (int i = 0; i < targets.size(); i++) {
                single = targets.get(i).asListener();
                single.setStatus(4);
                single.refreshLayout();
            }
            ActionManager.release();
        }
        // Each branch that reaches this point relayouts the map, rebuilds the handles and posts
        // event 0 before returning true.
        MapLayoutHelper.relayoutMap(getActiveMap());
        getActiveMap().refreshLayout();
        updatePanel();
        getEditor().resetHandles();
        getEditor().updateHandles(true);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(0);
        if (view != null) {
            view.recycle();
        }

        return true;
    }

    public Topic addFloatingText(String text) {
        // Works on the map of PageManager's current page rather than this controller's, and
        // selects through that page's controller. No undo session is opened.
        BackgroundController page = PageManager.getCurrentPage();
        DiagramPage map = page.getController().getActiveMap();
        Topic topic = map.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asListener();
        topic.refreshBoundsBase(false);
        topic.ensureTextHolder().setText(text);
        topic.ensureTextHolder().updateLayout();
        topic.refreshLayout();

        map.insertNode(topic);
        if (view != null) {
            PointF point = view.getOffset();
            topic.moveCenterTo(point);
            topic.setPosition(point);
        }
        // The side is judged by the map's centre x, not the topic's: a centre left of the main
        // idea gives OLyt_LeftMap. With no main idea it is OLyt_RightMap.
        ShapeNode mainIdea = map.findMainIdeaTopic(false);
        if (mainIdea != null) {
            if (map.getCenter().getXValue() < mainIdea.getPosition().getXValue()) {
                topic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            } else {
                topic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
            }
        } else {
            topic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
        }
        topic.applyColorTheme(map.getColorTheme(), true);

        page.getController().setSingleSelection(topic);
        return topic;
    }

    public void refreshView() {

        if (view != null) {
            view.invalidateView();
        }

    }

    public void setShadowOffset(final int x, final int y) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. x and y become the kinds of the line style's begin and end
                // arrows. The SelectionFlagCommand with code 110 is pushed first, then flag 32 is
                // cleared and event 21 posted.
                if (getActiveMap() == null) {
                    return;
                }
                if (getSelectedShape() == null) {
                    return;
                }
                DiagramShape shape = getSelectedShape();
                Vector<DiagramShape> list = new Vector<>();
                shape.collectIfNotConnector(list, true);

                SelectionFlagCommand c = new SelectionFlagCommand(list, 110, ActionManager.getActionName(42));
                getActionStack().push(c);

                shape.getLineStyle().getBeginArrow().setKind(x);
                shape.getLineStyle().getEndArrow().setKind(y);

                shape.applyLineProperty(shape.getLineStyle(), 110);
                shape.clearFlags(0x20);
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(21);
                if (view != null) {
                    view.recycle();
                }
            }
        });
    }

    public void addTemplate(Template template, String title, String content, int width, int height) {
        // Creates a page of width by height and appends it. showPage(0) then opens the document's
        // active page, and the new page gets a main idea with title as its text.
        DiagramPage page = PageManager.createPageWithSize(document, null, width, height);
        document.getPages().add(page);
        showPage(0);
        addMainIdea(page, title, true);
        selectElement(page.findMainIdea());
        page.setLayoutModeAndRefresh(LayoutMode.getLayout(template.layout), true);
        page.refreshLayout();
        // The view transform centres the page: 1080 by 1920 gives offsets -540 and -960, with the
        // screen density as scale.
        page.setViewTransform(ScreenScale.getDensity(), -width * 0.5f, -height * 0.5f);

        // Non-empty content is built into the map by the current page's controller, with the
        // template's theme.
        if(!TextUtils.isEmpty(content)){
            PageManager.getCurrentPage().getController().generateMapAsync(title, content, template.theme);
        }
    }

    public boolean isViewShowing() {
        // view must be set. The result is its canScroll.
        return view.canScroll();
    }

    public void setShapeLineColor(final int color) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. The line fill becomes a solid colour: an existing solid line
                // fill keeps its alpha, otherwise 255. A topic with non-empty shape bounds then
                // has its aligned shape looked up through the LayoutManager of currentPage.
                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                Vector<DiagramShape> vec = new Vector<>();
                shape.collectIfNotConnector(vec, true);

                SelectionFlagCommand actionManager = new SelectionFlagCommand(vec,
                        120, ActionManager.getActionName(42));
                getActionStack().push(actionManager);

                int opacity = 255;
                if (shape.getLineStyle().getFill().getFillType() == FillType.PT_SolidColor) {
                    opacity = shape.getLineStyle().getFill().getFirstColor().getAlpha();
                }
                EDColor c = new EDColor(color);
                c.setAlpha(opacity);

                shape.getLineStyle().getFill().setSolidColor(c);
                shape.applyLineProperty(shape.getLineStyle(), 120);
                shape.clearFlags(0x20);
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(21);

                Topic topic = shape.asListener();
                if(topic!=null){
                    RectF rectF = new RectF();
                    if (topic.getShapeBounds(rectF) && !rectF.isEmpty()) {
                        LayoutManager.getManager(currentPage).findAlignedShape(topic);
                    }
                }
                if (view != null) {
                    view.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });


    }

    public Topic replaceRichText(final int targetId, final int extraCount, AtomicInteger index, final SpannableString text, final SpannableString newText, final int documentFormat, final String type) {
        // Runs on the calling thread. Adds a child under the target topic at the position held by
        // index and loads newText into it. When newText is not empty, text is loaded into the
        // topic whose id is extraCount.
        DiagramPage sheet = getActiveMap();
        if (sheet == null) {
            return null;
        }
        Topic tarTopic = sheet.getTopicById(targetId);
        if (tarTopic == null || tarTopic.isEditLocked(false)) {
            return null;
        }

        ActionManager.startActionSession(sheet, 15);

        ActionManager.notifyCommandState(((tarTopic.isMainIdea()) ? 557058 : 32770) | 0x800, false);

        if (tarTopic.isEditing()) {
            LayoutUtil.collapseGroupAsync(tarTopic);
        }

        Topic subTopic;
        int subId = -1;
        // Index check: with sub ids [11, 12], index 1 gives sub 12 as the reference topic. Index 5
        // leaves subId at -1, the target itself becomes the reference, and index is set to -1.
        if (index.get() >= 0 && index.get() < tarTopic.getSubShapeIdVector().size()) {
            subId = tarTopic.getSubShapeIdVector().get(index.get());
        }

        if (subId > 0) {
            subTopic = sheet.getTopicById(subId);
        } else {
            subTopic = tarTopic;
        }
        if (subTopic == null) {
            subTopic = tarTopic;
        }
        if (subTopic == tarTopic) {
            index.set(-1);
        }
        Topic child = tarTopic.addChildTopic(subTopic, subId > 0, false);
        // No child: the session is dropped and null returned.
        if (child == null) {
            ActionManager.clearListener();
            return null;
        }

        child.getTextHolder().getTextModel().loadPlainText(newText, document.getCacheDir(), documentFormat, document, type);
        child.refreshLayout();

        if (newText.length() > 0) {
            // extraCount is used as a topic id. When it is not the target's id, that topic takes
            // the text; an unknown id skips this step.
            if (extraCount != tarTopic.getId()) {
                tarTopic = sheet.getTopicById(extraCount);
            }
            if (tarTopic != null) {
                ActionManager.notifyShapeChanged(tarTopic, 0xfffe);
                tarTopic.getTextHolder().getTextModel().loadPlainText(text, document.getCacheDir(), documentFormat, document, type);
                tarTopic.refreshLayout();
            }
        }
        MapLayoutHelper.relayoutMap(sheet);
        sheet.refreshLayout();
        ActionManager.release();

        return child;

    }

    public boolean isDocumentDirty() {
        // Returns the page's isPngExportEnabled flag, which setMapSetting writes; false without a
        // map.
        if (getActiveMap() != null) {
            return getActiveMap().isPngExportEnabled();
        }
        return false;
    }

    public void clearFill() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. The line fill is cleared and applied with code 120 after its
                // SelectionFlagCommand is pushed, and flag 32 is removed.
                if (getActiveMap() == null) {
                    return;
                }
                if (getSelectedShape() == null) {
                    return;
                }

                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                Vector<DiagramShape> vec = new Vector<>();
                shape.collectIfNotConnector(vec, true);

                SelectionFlagCommand pm = new SelectionFlagCommand(vec, 120,
                        ActionManager.getActionName(42));
                getActionStack().push(pm);

                shape.getLineStyle().getFill().clear();
                shape.applyLineProperty(shape.getLineStyle(), 120);
                shape.clearFlags(0x20);

                if (view != null) {
                    view.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });
    }

    public void detachSelected() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {

                // Worker-pool task. detachNode runs on the selection. Only when it returns true
                // are the layout refreshed and the view redrawn.
                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }
                if (detachNode(shape)) {
                    getActiveMap().refreshLayout();
                    refreshCanvas();
                    if (view != null) {
                        view.recycle();
                    }
                }
            }
        });
    }

    public final boolean deleteNodes(Vector<DiagramShape> shapes) {
        return removeNodes(shapes, false);
    }

    public final boolean removeNodes(Vector<DiagramShape> shapes, boolean batch) {
        // Returns true in every case. Line ids are cleared on every topic in the list when any
        // topic that is not the main idea has connector order. Then the focus is picked with
        // findSiblingTopic and lines are detached per topic.
        RectF r = new RectF();
        boolean conn = false;
        for (int i = 0; i < shapes.size(); i++) {
            r.union(shapes.get(i).getBoundsFor(0x0F));
            if (shapes.get(i).asListener() != null && (shapes.get(i).asListener()).getConnectorOrder().size() > 0 && shapes.get(i).getShapeType() != ElementId.ID4_MainIdea) {
                conn = true;
            }
        }

        if (conn) {
            for (int i = 0; i < shapes.size(); i++) {
                if (shapes.get(i).asListener() != null) {
                    (shapes.get(i).asListener()).clearLineIds();
                }
            }
        }

        //删除后聚焦位置
        DiagramShape focusShape = findSiblingTopic(shapes);
        boolean b = false;

        for (int i = 0; i < shapes.size(); i++) {
            if (shapes.get(i).asListener() != null) {
                b = (shapes.get(i).asListener()).detachLines(false);
            }
            // A focus that is itself being removed is dropped.
            if (focusShape == shapes.get(i)) {
                focusShape = null;
            }
        }
        if (b) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
        }
        // An edit-locked focus is dropped too. A null focus then clears the anchor and the
        // selection.
        if (focusShape != null && focusShape.isEditLocked(false)) {
            focusShape = null;
        }
        selectElement(focusShape);
        return true;
    }

    public void applyConnectorStyle(final int i) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. Target topic: no selection, or a non-topic single shape, gives
                // the main idea. A topic is used itself, and a page child gives its parent topic.
                // A multi-selection gives none, so the session opens and is released with no
                // change.
                if (getEditor().isLocked()) {
                    return;
                }

                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                Topic topic = null;

                Shape shape = getSelectedShape();


                if (getSelectedShape() == null) {
                    topic = page.findMainIdea();
                } else if (shape.asListener() != null) {
                    topic = shape.asListener();
                } else if (shape.isInPage()) {
                    topic = (shape.getParent().asListener());
                } else if (shape.asStyled() == null) {
                    topic = page.findMainIdea();
                }

                ActionManager.startNamedSession(page, "Connector Style");
                ActionManager.notifyProgressBatch(2, null, 2099072);

                if (topic != null) {
                    // applyStyleRecursive gets the topic as its own starting point, with style i.
                    topic.applyStyleRecursive(topic, i);
                }

                ActionManager.release();

                // Relayout, redraw and event 1 follow in every case that passed the lock and page
                // checks.
                MapLayoutHelper.relayoutMap(page);

                refreshCanvas();
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
                if (view != null) {
                    view.recycle();
                }
            }
        });

    }

    public boolean detachNode(DiagramShape node) {
        // Runs on the calling thread. ID4_MMConnector shapes and the main idea are refused with
        // false. Other shapes are deleted and a neighbour is selected.
        if (node == null) {
            return false;
        }
        if (getActiveMap() == null) {
            return false;
        }
        if (node.getShapeType() == ElementId.ID4_MMConnector || node.getShapeType() == ElementId.ID4_MainIdea) {
            return false;
        }
        // A page child: session 29 records it as moved, its parent layer runs onDetach and is
        // selected, and event 6 is posted for a mark, 1 otherwise. True is returned even when
        // there is no parent layer.
        if (node.isInPage()) {
            DiagramShape superShape = node.getParentLayer();
            if (superShape != null) {
                ActionManager.startActionSession(getActiveMap(), 29);
                ActionManager.notifyProgress(2, 8192);
                ActionManager.notifyShapeMoved(node);
                superShape.onDetach();
                getEditor().setHoverShape(null);
                getEditor().select(superShape);
                ActionManager.release();
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post((node.asMark() != null) ? 6 : 1);
            }
            return true;
        }
        MindShape subNode = node.asEdge();
        MindShape superShape = null;
        Topic topic = null;
        if (subNode != null) {
            superShape = subNode.getSuperShape();
            topic = subNode.asListener();
        }
        // Picture-like shapes only get session 29 and a cleared selection, with no relayout.
        if (node.isPictureLike()) {
            ActionManager.startActionSession(getActiveMap(), 29);
            ActionManager.notifyShapeMoved(node);
            getEditor().clearSelected();
            ActionManager.release();
            return true;
        }
        boolean reLayout = true;
        if (subNode != null) {
            // Session 2 with one of two command codes. Relationship connectors skip the relayout
            // at the end.
            ActionManager.startActionSession(getActiveMap(), 2);

            if (subNode.getShapeType() == ElementId.ID4_RelatConnector) {
                ActionManager.notifyCommandState(2051, false);
                reLayout = false;
            } else {
                ActionManager.notifyCommandState(559107, false);
                reLayout = true;
            }
            if (subNode.getShapeType() == ElementId.ID4_RelatConnector) {
                reLayout = false;
            }

            // A root-level topic runs exitGroupAsync before it is deleted.
            if (topic != null && topic.isRootLevel()) {
                LayoutUtil.exitGroupAsync(topic);
            }
            Vector<DiagramShape> vec = new Vector<>();
            subNode.addSelfTo(vec);
            if (!deleteNodes(vec)) {
                ActionManager.clearListener();
                return false;
            }
            getEditor().clearSelected();
            MindShape oldSuperShape = null;
            if (superShape != null && topic != null) {
                // The next sub topic after the removed one is looked up before the shapes are
                // reported removed. When there is none, the last sub is used, or else the super
                // shape itself.
                oldSuperShape = superShape.getSubTopicAt(topic.getId(), true);
            }
            ActionManager.notifyShapesRemoved(vec);

            if (superShape != null) {
                if (oldSuperShape == null) {
                    oldSuperShape = superShape.findLastSub(true);
                }
                if (oldSuperShape != null) {
                    superShape = oldSuperShape;
                }
            }
            getActiveMap().relayoutAll();
            ActionManager.release();
        }
        // With no super shape, the focus depends on the type: the connector's from shape, a
        // boundary's or summary's first child, a callout's anchor topic, the first child of a
        // summary topic's super topic node, or, for a floating topic, the nearest visible topic.
        if (superShape == null) {
            switch (node.getShapeType()) {
                case ID4_RelatConnector:
                    superShape = ((ConnectorShape) node).getFromShape().asListener();
                    break;
                case ID4_Boundary:
                case ID4_Summary:
                    superShape = ((BoundaryShape) node).getFirstChild();
                    break;
                case ID4_Callout:
                    superShape = ((CalloutShape) node).findAnchorTopic();
                    break;
                case ID4_SummaryTopic:
                    superShape = ((Topic) node).getSuperTopicNode().getFirstChild();
                    break;
                case ID4_Floating:
                    // attach to the nearest visible topic
                    PathPoint position = node.getPosition();
                    DiagramPage map = getActiveMap();
                    // Distance search: a node at (0, 0) and a topic at (3, 4) are 5 apart. A topic
                    // is chosen only when it is closer than the map's maximum distance and than
                    // every earlier choice.
                    float minDistance = map.getMaxDistance();
                    for (int i = 0; i < map.getShapeCount(); i++) {
                        Topic to = map.getChildren().get(i).asListener();
                        if (to != null && !to.isHidden()) {
                            PathPoint p = to.getPosition();
                            double distanceSq = (float) Math.pow(position.getXValue() - p.getXValue(), 2) + (float) Math.pow(position.getYValue() - p.getYValue(), 2);
                            if (Math.sqrt(distanceSq) < minDistance) {
                                minDistance = (float) Math.sqrt(distanceSq);
                                superShape = to;
                            }
                        }
                    }
                    break;
            }
        }
        // The last fallback is the main idea topic. Then come the selection, the layout and the
        // relayout, which is skipped for relationship connectors.
        if (superShape == null) {
            superShape = getActiveMap().findMainIdeaTopic(false);
        }
        getEditor().select(superShape);
        getActiveMap().applyLayoutAny(false);
        if (reLayout) {
            MapLayoutHelper.relayoutMap(getActiveMap());
        }
        return true;
    }







    /**
     * Sets the image position (the topic status, 4 sinks the image) of the selected topics to
     * level. Returns false when read-only, nothing is selected, there is no map, or every topic is
     * already at that level.
     */
    public boolean setShapeStyle(final int level, final boolean filterBad, final String actionName) {
        // These checks run before any session opens.
        if (getEditor().isLocked()) {
            return false;
        }

        if (getSelectedShape() == null) {
            return false;
        }
        if (getActiveMap() == null) {
            return false;
        }
        Vector<DiagramShape> vec = new Vector<>();
        boolean hasColorChange = false;
        Shape shape = getSelectedShape();
        Topic to;
        // Multi-selection, walked from its last child: every topic whose status differs is
        // collected, and hasColorChange becomes true at the first special-flag topic.
        if (shape.asStyled() != null) {
            MultiTopic multiTopic = getSelectedShape().asStyled();
            for (int i = multiTopic.getChildShapeCount() - 1; i >= 0; i--) {

                to = multiTopic.getChildShapes().get(i).asListener();
                if (to != null && to.getStatus() != level) {
                    if (!hasColorChange) {
                        hasColorChange = to.isSpecialFlag();
                    }
                    vec.add(to);
                }
            }
        } else {
            // Single shape: a page child stands for its parent layer, which must be a topic with a
            // different status.
            if (getSelectedShape().isInPage()) {
                shape = getSelectedShape().getParentLayer();
            }
            if (shape == null || shape.asListener() == null) {
                return false;
            }
            to = shape.asListener();
            if (to.getStatus() == level) {
                return false;
            }
            hasColorChange = to.isSpecialFlag();
            vec.add((DiagramShape) shape);
        }
        if (vec.size() == 0) {
            return false;
        }
        // Progress code 10256 is used when a special-flag topic is involved or the level is 4,
        // otherwise 8192.
        int mode = hasColorChange || level == 4 ? 10256 : 8192;

        ActionManager.startNamedSession(getActiveMap(), actionName);
        ActionManager.notifyProgressBatch(2, vec, mode);
        for (int i = 0; i < vec.size(); i++) {
            // With filterBad only special-flag topics are changed, although every collected topic
            // was reported to the session.
            if (!filterBad || vec.get(i).isSpecialFlag()) {
                vec.get(i).asListener().setStatus(level);
                vec.get(i).asListener().refreshLayout();
            }
        }
        ActionManager.release();
        MapLayoutHelper.relayoutMap(getActiveMap());

        getEditor().resetHandles();
        getEditor().updateHandles(true);
        getActiveMap().refreshLayout();
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
        updatePanel();
        if (view != null) {
            view.recycle();
        }
        return true;
    }

    /**
     * 重新布局选中
     */
    public final boolean relayoutSelection(DiagramShape shape) {
        // Runs on the calling thread. The selected topics (without the main idea) are passed, with
        // their connectors and related topics, to removeNodes and reported removed. Their other
        // related topics are first connected to the nearest ancestor outside the selection.
        // Returns false for a locked editor or no topic.
        if (getEditor().isLocked()) {
            return false;
        }
        Vector<Topic> selections = new Vector<>();
        Vector<Topic> activeTopics = new Vector<>();
        if (shape != null) {
            if (shape.asListener() != null) {
                activeTopics.add(shape.asListener());
                selections.add(shape.asListener());
            } else if (shape.asStyled() != null) {
                shape.asStyled().collectTopics(activeTopics, false);
                selections = shape.asStyled().getSelectedTopics();
            }
        }
        // Only the first main idea found is taken out of the active topics.
        for (int index = 0; index < activeTopics.size(); index++) {
            if (activeTopics.get(index).isMainIdea()) {
                activeTopics.remove(index);
                break;
            }
        }
        if (activeTopics.size() == 0) {
            return false;
        }
        Vector<DiagramShape> vectorShape = new Vector<>();
        Vector<Topic> movedTopics = new Vector<>();
        ActionManager.startActionSession(getActiveMap(), 2);
        ActionManager.notifyCommand(65535);
        // Editing topics run exitGroupAsync and root-level topics run enterGroupAsync before
        // anything is moved.
        for (int index = 0; index < activeTopics.size(); index++) {
            if (activeTopics.get(index).isEditing()) {
                LayoutUtil.exitGroupAsync(activeTopics.get(index));
            }
            if (activeTopics.get(index).isRootLevel()) {
                LayoutUtil.enterGroupAsync(activeTopics.get(index));
            }
        }
        for (int index = 0; index < selections.size(); index++) {
            Vector<Topic> related = new Vector<>();
            selections.get(index).collectRelated(related, true, 2, false);
            // For a summary-like selection, all related topics join movedTopics and none are
            // reconnected.
            if (selections.get(index).isSummaryTopicLike()) {
                for (int i = 0; i < related.size(); i++) {
                    if (!movedTopics.contains(related.get(i))) {
                        movedTopics.add(related.get(i));
                    }
                }
                related.clear();
            }
            if (!movedTopics.contains(selections.get(index)) && selections.get(index).getShapeType() != ElementId.ID4_MainIdea) {
                movedTopics.add(selections.get(index));
            }
            for (int i = 0; i < related.size(); i++) {
                Topic topic = related.get(i);
                if (!activeTopics.contains(topic)) {
                    // 沿父链查找不在选中集合中的主题
                    Topic child = topic;
                    Topic parent = topic.getSuperShape();
                    // The climb passes ancestors that are themselves active. position is the
                    // previous-sibling index at the current level, used when connecting.
                    while (true) {
                        if (parent != null) {
                            int position = parent.getPrevSibling(child.getId());
                            if (activeTopics.contains(parent)) {
                                child = parent;
                                parent = parent.getSuperShape();
                                continue;
                            }
                            // A callout group goes under a parent that is not the main idea as an
                            // anchored sub shape. Under the main idea it gets a new main topic
                            // instead, whose priority in map layouts is 0 when the group's top is
                            // above the parent's, otherwise 1.
                            CalloutShape group = topic.asGroup();
                            if (group != null) {
                                if (parent.getShapeType() != ElementId.ID4_MainIdea) {
                                    parent.insertSubShape(group, -1, true);
                                    group.setAnchorFrom(parent);
                                    group.updateRoute(parent, true);
                                    break;
                                }
                                Topic mainTopic = group.createMainTopic();
                                if (mainTopic != null) {
                                    if (LayoutConstants.isMapMode(parent.getLayout())) {
                                        mainTopic.setPriority(group.getLocalBounds(false).top < parent.getLocalBounds(false).top ? 0 : 1);
                                    }
                                    mainTopic.connectTo(parent, position);
                                }
                                break;
                            }
                            // Other topics are connected once and remembered in vectorShape. The
                            // first of them is selected at the end.
                            if (!vectorShape.contains(topic) && topic.connectTo(parent, position)) {
                                vectorShape.add(topic);
                            }
                            break;
                        }
                        // 没有父主题：转为浮动主题，或沿标注的锚点继续查找
                        if (child.asGroup() == null) {
                            if (child.getShapeType() == ElementId.ID4_Floating && selections.contains(child)) {
                                Vector<Topic> vector = new Vector<>();
                                child.collectRelated(vector, false, 2, false);
                                detachFloating(vectorShape, activeTopics, vector);
                            }
                            break;
                        }
                        Shape anchor = child.asGroup().getAnchorShape();
                        if (anchor != null && anchor.asListener() != null) {
                            parent = anchor.asListener();
                        }
                        if (parent == null) {
                            break;
                        }
                    }
                } else {
                    movedTopics.add(topic);
                }
            }
        }
        // Each moved topic, its connector and its related topics are collected without duplicates
        // for removal.
        Vector<DiagramShape> removedShapes = new Vector<>();
        for (int index = 0; index < movedTopics.size(); index++) {
            removedShapes.add(movedTopics.get(index));
            MindMapConnector conShape = movedTopics.get(index).getToSuperNode();
            if (conShape != null) {
                removedShapes.add(conShape);
            }
            Vector<MindShape> vector = new Vector<>();
            movedTopics.get(index).collectRelatedTopics(vector);
            for (int i = 0; i < vector.size(); i++) {
                if (!removedShapes.contains(vector.get(i))) {
                    removedShapes.add(vector.get(i));
                }
            }
        }
        removeNodes(removedShapes, true);
        ActionManager.notifyShapesRemoved(removedShapes);
        // Nothing collected: the session is dropped and false returned, after removeNodes has
        // already run on the empty list.
        if (removedShapes.size() == 0) {
            ActionManager.clearListener();
            return false;
        }
        getActiveMap().relayoutAll();
        getActiveMap().resetNodeSelection(null);
        getActiveMap().applyLayoutAny(false);
        MapLayoutHelper.relayoutMap(getActiveMap());
        getActiveMap().refreshLayout();
        ActionManager.release();
        if (getActiveMap().getColorTheme().hasRainbow()) {
            getActiveMap().applyTheme(getActiveMap().getColorTheme(), false);
        }
        refreshCanvas();
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
        // The first reconnected topic becomes the selection, and the view zooms in.
        if (vectorShape.size() > 0) {
            setSingleSelection(vectorShape.get(0));
        }
        if (view != null) {
            view.zoomIn();
        }
        return true;
    }

    public boolean isDocLocked() {
        // Returns the page's isSvgExportEnabled flag, which setLockedAsync writes; false without a
        // map.
        if (getActiveMap() != null) {
            return getActiveMap().isSvgExportEnabled();
        }
        return false;
    }

    /**
     * 更换布局
     */
    public Observable changeLayout(final LayoutMode layoutMode, final String actionName) {
        // Observable that runs on the io scheduler and delivers on the main thread. It emits the
        // shape once when the layout was applied, emits nothing when it stops early, and never
        // completes.
        return Observable.create(new ObservableOnSubscribe<DiagramShape>() {
            @Override
            public void subscribe(ObservableEmitter<DiagramShape> emitter) {
                DiagramPage map = getActiveMap();
                if (map == null) {
                    return;
                }
                DiagramShape shape = getSelectedShape();
                // Target: a page child's parent layer. Anything that is neither a topic nor a
                // multi-selection becomes the main idea topic. An edit-locked target stops the
                // change.
                if (shape != null && shape.isInPage()) {
                    shape = shape.getParentLayer();
                }
                if (shape == null || shape.asListener() == null && shape.asStyled() == null) {
                    shape = map.findMainIdeaTopic(false);
                }
                if (shape == null || shape.isEditLocked(false)) {
                    return;
                }
                LayoutMode currentMode = layoutMode;
                boolean relayoutAll = false;
                Vector<LayoutMode> layoutVector = new Vector<>();
                Vector<Topic> circleTopics = new Vector<>();
                // Before the change, each root topic's layout is kept in layoutVector and in
                // MapLayout.originalLayouts. relayoutAll is set when some root's layout differs
                // from the new one and either layout is horizontal or radial.
                map.collectRootTopics(circleTopics);
                for (int i = 0; i < circleTopics.size(); i++) {
                    layoutVector.add(circleTopics.get(i).getLayout());
                    MapLayout.originalLayouts.append(circleTopics.get(i).getId(), circleTopics.get(i).getLayout().getLayout());
                    if (layoutMode != circleTopics.get(i).getLayout() && (LayoutConstants.isHorizontalMode(circleTopics.get(i).getLayout()) || LayoutConstants.isHorizontalMode(layoutMode) || LayoutConstants.isRadialMode(circleTopics.get(i).getLayout()) || LayoutConstants.isRadialMode(layoutMode))) {
                        relayoutAll = true;
                    }
                }
                boolean needCommand;
                // needCommand is set for a topic only when its layout changes, and always for a
                // multi-selection. currentMode ends up as the old layout.
                if (shape.asListener() != null) {
                    currentMode = shape.asListener().getLayout();
                    needCommand = currentMode != layoutMode;
                } else if (shape.asStyled() == null) {
                    needCommand = false;
                } else {
                    Topic subTopic = shape.asStyled().getFirstSelectedTopic();
                    if (subTopic != null) {
                        currentMode = subTopic.getLayout();
                    }
                    needCommand = true;
                }
                StyleCommand command = null;
                if (needCommand) {
                    command = new StyleCommand(map, actionName);
                    // The command flags all shapes with 3157900 when relayoutAll is set, otherwise
                    // with 0. It is pushed only after the change is done.
                    command.flagAllShapes(relayoutAll ? 3157900 : 0);
                }
                // A main idea going to OLyt_Any from a mode that is not map-side first goes
                // through supportsLayout(OLyt_Map) and a relayout.
                if (shape.isMainIdea() && layoutMode == LayoutMode.OLyt_Any && !LayoutConstants.isMapSideMode(currentMode)) {
                    shape.supportsLayout(LayoutMode.OLyt_Map);
                    MapLayoutHelper.relayoutMap(map);
                }
                // When supportsLayout returns false the change ends here and no command is pushed.
                if (!shape.supportsLayout(layoutMode)) {
                    return;
                }
                Topic listener = shape.asListener();
                if (listener != null && shape.ensureTextHolder() != null) {
                    LayoutMode treeMode = listener.getLayout();
                    if (treeMode == LayoutMode.OLyt_Tree || treeMode == LayoutMode.OLyt_TreeUp || treeMode == LayoutMode.OLyt_Top || treeMode == LayoutMode.OLyt_Bottom || treeMode == LayoutMode.OLyt_TopBottom || treeMode == LayoutMode.OLyt_TimeBottom || treeMode == LayoutMode.OLyt_TimeTop) {
                        // Tree-like layouts centre the texts of the branch (paragraph alignment bit 4).
                        TextFormat format = listener.getTextHolder().getTextStyle();
                        format.getParagraphFormat().setAlignment(4);
                        listener.updateRecursive(format, 8192);
                        listener.rebuildLayout();
                    }
                }
                if (shape.isMainIdea()) {
                    map.setLayoutModeAndRefresh(layoutMode, false);
                }
                // For each root whose layout changed: entering or leaving a Fish layout updates
                // its flags with true, Fish to Fish with false, and a change with no Fish layout
                // on either side with false only when relayoutAll is set.
                for (int i = 0; i < circleTopics.size(); i++) {
                    LayoutMode newMode = circleTopics.get(i).getLayout();
                    LayoutMode oldMode = layoutVector.get(i);
                    if (oldMode != newMode) {
                        boolean oldFish = oldMode == LayoutMode.OLyt_FishLeft || oldMode == LayoutMode.OLyt_FishRight;
                        boolean newFish = newMode == LayoutMode.OLyt_FishLeft || newMode == LayoutMode.OLyt_FishRight;
                        if (!oldFish && !newFish) {
                            if (relayoutAll) {
                                map.updateTopicFlags(circleTopics.get(i), false);
                            }
                            continue;
                        }
                        if (!oldFish || !newFish) {
                            map.updateTopicFlags(circleTopics.get(i), true);
                        } else {
                            map.updateTopicFlags(circleTopics.get(i), false);
                        }
                    }
                }
                // Layout-any with the main idea arranges the map before and after relayout. The
                // second pass is told whether the new mode is map-side.
                boolean isLayoutAnyMode = map.isLayoutAnyMode(currentMode);
                if (isLayoutAnyMode && shape.isMainIdea()) {
                    map.arrangeMapLayout(false, false, false, true);
                }
                MapLayoutHelper.relayoutMap(map);
                map.refreshLayout();
                if (isLayoutAnyMode && shape.isMainIdea()) {
                    map.arrangeMapLayout(LayoutConstants.isMapSideMode(layoutMode), false, true, true);
                }
                if (map.getColorTheme().hasRainbow()) {
                    map.applyTheme(map.getColorTheme(), false);
                }
                if (command != null) {
                    getActionStack().push(command);
                }
                refreshCanvas();
                setSelectionEnabled(false);
                // Event 21 goes out when the old or the new mode is Fish or radial. The layout
                // channel always gets the new mode's value.
                if (LayoutConstants.isFishMode(currentMode) || LayoutConstants.isFishMode(layoutMode) || LayoutConstants.isRadialMode(currentMode) || LayoutConstants.isRadialMode(layoutMode)) {
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(21);
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_layout_change", Integer.class).post(layoutMode.getLayout());
                if (view != null) {
                    view.invalidateView();
                    view.updateToolbar(false);
                }
                emitter.onNext(shape);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void relayoutAsync() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. The parent and the sub topic after the selection are read
                // before relayoutSelection changes the tree.
                if (getSelectedShape() == null || getCurrentTopic() == null) {
                    return;
                }
                MindShape parentShape = getCurrentTopic().getSuperShape();
                MindShape nextShape = null;
                if (parentShape != null) {
                    nextShape = parentShape.getSubTopicAt(getSelectedShape().getId(), true);
                }
                EditorController controller = EditorController.this;
                if (EditorController.checkShape(controller, controller.getSelectedShape())) {
                    getActiveMap().refreshLayout();
                    if (parentShape != null) {
                        // After a change the selection moves to that next sub topic, else the
                        // parent's last sub, else the parent, else the main idea topic.
                        if (nextShape == null) {
                            nextShape = parentShape.findLastSub(true);
                        }
                        if (nextShape != null) {
                            parentShape = nextShape;
                        }
                    }
                    MindShape target = parentShape == null ? getActiveMap().findMainIdeaTopic(false) : parentShape;
                    getEditor().select(target);
                    getActiveMap().applyLayoutAny(false);
                    refreshCanvas();
                    if (view != null) {
                        view.invalidateView();
                    }
                }
            }
        });
    }

    public void setNumberingStyle(int style) {
        // Maps a picker index to setBranchNumber. 14 turns numbering off (style 0, depth kept). 0
        // to 7 pick style index+1. 8 to 12 keep the style and set depth index-7, so 9 gives depth
        // 2. 13 sets depth 200. A current style of 0 counts as 1, and other values do nothing.
        if (getActiveMap() == null) {
            return;
        }
        MindShape topic = getCurrentTopic();
        if (topic == null) {
            topic = getActiveMap().findMainIdeaTopic(false);
        }
        if (topic == null) {
            return;
        }
        int numberStyle = topic.getShapeTextStyle().getListLevel();
        int numberDepth = topic.getShapeTextStyle().getScale();
        if (style == 14) {
            setBranchNumber(0, numberDepth);
        } else {
            if (numberStyle == 0) {
                numberStyle = 1;
            }
            if (style >= 0 && style < 8) {
                setBranchNumber(style + 1, numberDepth);
            } else if (style >= 8 && style < 13) {
                setBranchNumber(numberStyle, (style - 8) + 1);
            } else if (style == 13) {
                setBranchNumber(numberStyle, 200);
            }
        }
    }

    /**
     * 根据Id删除形状
     */
    public boolean deleteShapeAt(int id) {
        // Runs on the calling thread in session 2; a root-level topic runs enterGroupAsync first.
        // The topic and what addSelfTo adds are deleted and the map laid out, with no redraw of
        // the view.
        DiagramPage page = getActiveMap();
        if (page == null) {
            return false;
        }
        Topic shape = page.getTopicById(id);
        if (shape == null) {
            return false;
        }
        ActionManager.startActionSession(page, 2);
        ActionManager.notifyCommandState(559107, false);
        if (shape.isRootLevel()) {
            LayoutUtil.enterGroupAsync(shape);
        }
        Vector<DiagramShape> descendants = new Vector<>();
        shape.addSelfTo(descendants);
        if (!deleteNodes(descendants)) {
            ActionManager.clearListener();
        }
        ActionManager.notifyShapesRemoved(descendants);
        page.relayoutAll();
        ActionManager.release();
        page.applyLayoutAny(false);
        MapLayoutHelper.relayoutMap(page);
        return true;
    }

    /**
     * 设置序号
     */
    public void setBranchNumber(int numberStyle, int numberDepth) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. Target topic: a page child's parent layer; with no selection
                // or a non-topic, the main idea topic; a topic is used itself.
                if (getActiveMap() == null) {
                    return;
                }
                boolean flag = false;
                Shape curShape = getSelectedShape();
                Vector<MindShape> topics = new Vector<>();
                Vector<DiagramShape> shapes = new Vector<>();
                MindShape shapeTopic;
                if (getActiveMap() != null && curShape != null && curShape.isInPage()) {
                    shapeTopic = curShape.getParentLayer().asListener();
                } else if (curShape == null || curShape.asListener() == null) {
                    shapeTopic = getActiveMap().findMainIdeaTopic(false);
                } else {
                    shapeTopic = curShape.asListener();
                }
                if (shapeTopic != null) {
                    // No change when the style is the same and either the depth is the same or the
                    // requested style is 0.
                    if (numberStyle == shapeTopic.getShapeTextStyle().getListLevel() && (numberDepth == shapeTopic.getShapeTextStyle().getScale() || numberStyle == 0)) {
                        return;
                    }
                    Topic layout = shapeTopic.resolveOwnerTopic(true, true);
                    if (layout != null) {
                        topics.add(layout);
                    }
                    shapes.add(shapeTopic);
                    flag = true;
                }
                // The numbers change the texts of the owner's branch, so it is laid out anew.
                for (int index = 0; index < topics.size(); index++) {
                    // The numbers change the owner's branch, so that topic's flags are updated
                    // before anything else.
                    getActiveMap().updateTopicFlags(topics.get(index).asListener(), false);
                }
                // An edit-locked target gets nothing. Otherwise the MarkAllCommand is pushed
                // before the list level and scale change.
                boolean allLocked = true;
                for (int index = 0; index < shapes.size(); index++) {
                    if (!shapes.get(index).isEditLocked(false)) {
                        allLocked = false;
                        break;
                    }
                }
                if (!allLocked && flag) {
                    MarkAllCommand command = new MarkAllCommand(getActiveMap(), "Numbering");
                    getActionStack().push(command);
                    for (int index = 0; index < shapes.size(); index++) {
                        MindShape topic = shapes.get(index).asListener();
                        if (topic != null) {
                            topic.getShapeTextStyle().setListLevelAndScale(numberStyle, numberDepth);
                        }
                    }
                    getActiveMap().applyLayoutAny(false);
                    MapLayoutHelper.relayoutMap(getActiveMap());
                    getActiveMap().refreshLayout();
                    updatePanel();
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
                    // The branch-number channel is told of the target topic after event 1.
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_branch_number", DiagramShape.class).post(shapeTopic);
                    if (view != null) {
                        view.invalidateView();
                    }
                }
            }
        });
    }

    public void refreshSelection() {
        // Only calls the view's fitToWidth.
        if (this.view != null) {
            this.view.fitToWidth();
        }
    }

    /**
     * @param isLock 是否加锁
     */
    public void setLockedAsync(final boolean isLock) {
        // Worker-pool task that does nothing when the wanted state is already set. The
        // OverlapCommand is pushed before the props' overlap value and the page's
        // isSvgExportEnabled flag change. Any exception, including one from a missing page, ends
        // the task quietly.
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DiagramPage page = getActiveMap();
                    boolean locked = page.isSvgExportEnabled();
                    if (isLock == locked) {
                        return;
                    }
                    StyleCommand command = new OverlapCommand(page, ActionManager.getActionName(35));
                    command.flagAllShapes(0);
                    getActionStack().push(command);
                    LayoutProps file = getDocuments().getResources().getPageProps().get(page.getId());
                    if (file == null) {
                        file = new LayoutProps();
                        file.setId(page.getId());
                        getDocuments().getResources().getPageProps().put(page.getId(), file);
                    }
                    file.setOverlap(isLock ? 1 : 0);
                    page.setSvgExportEnabled(isLock);
                    // Only unlocking relays the map out, refreshes it and releases the render
                    // cache.
                    if (!isLock) {
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        page.releaseRenderCache(false);
                        refreshDocument();
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    public void lockSelected() {
        // activeShape becomes the selected topic, or null for a non-topic selection. A root-level
        // topic runs enterGroupAsync, any other topic ungroupAsync, and the view shows the lock
        // state.
        if (getSelectedShape() == null) {
            return;
        }
        Topic topic = getSelectedShape().asListener();
        this.activeShape = topic;
        if (topic != null) {
            if (topic.isRootLevel()) {
                LayoutUtil.enterGroupAsync(topic);
            } else {
                LayoutUtil.ungroupAsync(topic);
            }
            if (this.view != null) {
                this.view.showLockState(true);
            }
        }
    }

    public void setPageBackgroundColor(int color) {
        // Runs on the calling thread. An existing solid page fill keeps its alpha, otherwise 255:
        // colour 0x00FF0000 on a fill of alpha 128 is stored with alpha 128. The StyleSwapCommand
        // comes first, then the dirty marks and event 12.
        if (getActiveMap() == null) {
            return;
        }
        int alpha = getActiveMap().getFillStyle().getFillType() == FillType.PT_SolidColor ? getActiveMap().getFillStyle().getFirstColor().getAlpha() : 255;
        StyleSwapCommand command = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(command);
        EDColor color2 = new EDColor(color);
        color2.setAlpha(alpha);
        getActiveMap().getFillStyle().setSolidColor(color2);
        getActiveMap().markStyleDirty(501);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }


    /** Gives the page its theme's background again: the page's own background is dropped, as one undo step. */
    public void resetPageBackgroundColor() {
        DiagramPage page = getActiveMap();
        if (page == null) {
            return;
        }
        getActionStack().push(new StyleSwapCommand(page, ""));
        page.getColorTheme().applyStyle(document, page.getStyleSet(), true, document.getCacheDir());
        page.markStyleDirty(501);
        page.markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    /**
     * Runs on the worker pool. Colours the lines of the selected topic's branch (the connectors to
     * its sub topics, all below): the colour goes to the topic's branch style (style2 flag 32, which
     * new connectors copy) and to each connector's line fill.
     */
    public void setLineColor(final int argb) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramShape shape = getSelectedShape();
                Topic topic = shape == null ? null : shape.asListener();
                if (getActiveMap() == null || topic == null) {
                    return;
                }
                Vector<Topic> branch = new Vector<>();
                branch.add(topic);
                topic.collectSubTopics(branch, true);
                ActionManager.startActionSession(topic.getDocument(), 41);
                // Every topic of the branch, the selected one included, is reported with code
                // 1054600 and gets the colour as its text colour. The selected topic's own
                // connector is left out; the connectors below it get the solid line fill and flag
                // 8192.
                for (Topic t : branch) {
                    ActionManager.notifyShapeChanged(t, 1054600);
                    t.getShapeTextStyle().setTextColor(new EDColor(argb));
                    MindMapConnector line = t == topic ? null : t.getToSuperNode();
                    if (line != null) {
                        line.getLineStyle().getFill().setSolidColor(new EDColor(argb));
                        line.getStyleSet().addFlags(8192);
                    }
                }
                ActionManager.release();
                if (view != null) {
                    view.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });
    }

    /** Runs on the worker pool. The selected shape drops its own line colour (flag 16) and takes the theme's again. */
    public void resetShapeLineColor() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramShape shape = getSelectedShape();
                if (getActiveMap() == null || shape == null) {
                    return;
                }
                Vector<DiagramShape> vec = new Vector<>();
                shape.collectIfNotConnector(vec, true);
                getActionStack().push(new SelectionFlagCommand(vec, 120, ActionManager.getActionName(42)));
                shape.getStyleSet().clearFlag(16);
                shape.applyColorTheme(getActiveMap().getColorTheme(), false);
                if (view != null) {
                    view.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });
    }

    /** Connector style (the index of the connector style lists) of shape's topic; -1 when shape is no topic. */
    public int indexOf(MindShape shape) {
        Topic topic = shape == null ? null : shape.asListener();
        return topic == null ? -1 : topic.getConnectorStyle();
    }

    /** The bubble menu and menu groups follow the selection again, so popups of a dropped selection close. */
    public void hidePopups() {
        if (view != null) {
            view.updateButtons();
        }
    }
    public void onScrollChanged(int x, int y) {
        // Passes the point to the view's scrollTo.
        if (this.view != null) {
            this.view.scrollTo(x, y);
        }
    }

    /**
     * 插入图片
     */
    public void setBackgroundImage(String path) {
        // Same as the two-argument form with tile index 0.
        setBackgroundImage(path, 0);
    }

    /**
     * Sets the page background to a copy of the image. styleIndex is the picker tile it came
     * from, 0 for none.
     */
    public void setBackgroundImage(String path, int styleIndex) {
        if (getActiveMap() == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        StyleSwapCommand command = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(command);
        // The extension includes the dot, so "a/photo.png" becomes a media file named from the
        // current millis plus ".png", in the folder the page's resources resolve to. A path with
        // no dot makes substring(-1) throw.
        String extension = path.substring(path.lastIndexOf("."));
        String target = MapFileUtils.getMediaDir(getDocuments().getCloudFile()) + System.currentTimeMillis() + extension;
        FileUtils.copyFile(path, target);
        // The fill becomes a texture at the copied path, with scale 1, tile offset 1 and opacity
        // 0. The StyleSwapCommand was pushed before the copy.
        getActiveMap().getStyleSet().getFill().setFillType(FillType.PT_Texture);
        getActiveMap().getStyleSet().getFill().setImagePath(target);
        getActiveMap().getStyleSet().getFill().setScale(1);
        getActiveMap().getStyleSet().getFill().setTileOffset(1);
        getActiveMap().getStyleSet().getFill().setOpacity(0);
        getActiveMap().getStyleSet().getFill().styleId = styleIndex;
        getActiveMap().markStyleDirty(500);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    /**
     * 删除背景图片：页面改回纯色背景
     */
    public void removeBackground() {
        if (getActiveMap() == null) {
            return;
        }
        StyleSwapCommand command = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(command);
        // Only the fill type and the tile index change; the image path stays set in the fill.
        getActiveMap().getStyleSet().getFill().setFillType(FillType.PT_SolidColor);
        getActiveMap().getStyleSet().getFill().styleId = 0;
        getActiveMap().markStyleDirty(500);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    /**
     * 图片下沉模式
     */
    public boolean isImageSinkingMode() {
        // Sets image status 4 on the selected topics through applyInsert with no file and no
        // shape, and returns whether anything changed.
        return applyInsert(null, null, "Image Sinking Mode");
    }

    /**
     * 插入多媒体
     */
    public void insertMediaFile(String path, int alpha) {
        if (getActiveMap() == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        StyleSwapCommand command = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(command);
        String extension = path.substring(path.lastIndexOf("."));
        // Media is copied under the work dir's media folder, not the cache dir. The fill reads
        // it from imagePath (not a bundled background), takes the caller's alpha, and uses mode
        // and tile 0 where an image uses 1.
        String target = MapFileUtils.getMediaDir(getDocuments().getCloudFile()) + System.currentTimeMillis() + extension;
        // BitmapUtils.copyMedia copies the file using the document's Context.
        BitmapUtils.copyMedia(document.getContext(), path, target);
        getActiveMap().getStyleSet().getFill().setFillType(FillType.PT_Texture);
        getActiveMap().getStyleSet().getFill().setOpacity(alpha);
        getActiveMap().getStyleSet().getFill().setUseBackground(false);
        getActiveMap().getStyleSet().getFill().setImagePath(target);
        getActiveMap().getStyleSet().getFill().setScale(0);
        getActiveMap().getStyleSet().getFill().setTileOffset(0);
        getActiveMap().markStyleDirty(500);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    public boolean isImagePosition() {
        // Sets image status 1, changing only special-flag topics because filterBad is true.
        return setShapeStyle(1, true, "Image Position");
    }

    /**
     * True when the image position (inside or outside, isImageSinkingMode / isImagePosition) can be
     * set: the map is editable and the selection is a topic, a shape in a topic, or a multi-selection.
     */
    public boolean canChangeImagePosition() {
        DiagramShape shape = getSelectedShape();
        if (shape == null || getActiveMap() == null || getEditor().isLocked()) {
            return false;
        }
        if (shape.asStyled() != null) {
            return true;
        }
        Shape owner = shape.isInPage() ? shape.getParentLayer() : shape;
        return owner != null && owner.asListener() != null;
    }

    /**
     * 关系文字样式切换
     *
     * @param type
     */
    public void setRelationLineType(int type) {
        // Runs on the calling thread. A locked editor, no document or no selection do nothing.
        if (getEditor().isLocked()) {
            return;
        }
        if (getDocuments() == null) {
            return;
        }
        if (getSelectedShape() == null) {
            return;
        }
        Vector<DiagramShape> shapes = new Vector<>();
        // A rect selection is taken itself. A multi-selection gives its relationship connectors.
        if (getSelectedShape().asRect() != null) {
            shapes.add(getSelectedShape());
        } else if (getSelectedShape().asStyled() != null) {
            getSelectedShape().asStyled().collectChildrenOfType(shapes, ElementId.ID4_RelatConnector);
        }
        Vector<DiagramShape> changed = new Vector<>();
        // Only shapes whose text path style differs are changed. Each one runs refreshPage(false)
        // before the command is pushed.
        for (int index = 0; index < shapes.size(); index++) {
            if (shapes.get(index).asRect().getTextPathStyle() != type) {
                changed.add(shapes.get(index));
                shapes.get(index).refreshPage(false);
            }
        }
        if (changed.size() == 0) {
            return;
        }
        SelectionFlagCommand command = new SelectionFlagCommand(changed, 10, ActionManager.getActionName(8));
        getActionStack().push(command);
        for (int index = 0; index < changed.size(); index++) {
            // clampTextStyle bounds type before it is written to each connector.
            changed.get(index).asRect().setTextStyle(ConnectorShape.clampTextStyle(type));
        }
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
        if (view != null) {
            view.invalidateView();
        }
    }

    /**
     * 从对象中提取浮动出来。
     */
    public void detachFloating(Vector<DiagramShape> undo, Vector<Topic> stack, Vector<Topic> list) {
        // Recursive. Topics in stack (the active set) pass their own related topics down. A group
        // with parent id 0 creates a floating topic. Any other topic not yet in undo loses its
        // connector link and super id, becomes a floating topic and is added to undo, so it is not
        // handled twice.
        for (int i = 0; i < list.size(); i++) {
            MindMapConnector connector;
            if (stack.contains(list.get(i))) {
                Vector<Topic> children = new Vector<>();
                list.get(i).collectRelated(children, false, 2, false);
                detachFloating(undo, stack, children);
            } else if (list.get(i).asGroup() != null) {
                if (list.get(i).getParentId() == 0) {
                    list.get(i).asGroup().createFloatingTopic();
                }
            } else if (!undo.contains(list.get(i))) {
                if ((connector = list.get(i).getToSuperNode()) != null) {
                    ActionManager.notifyShapeMoved(connector);
                }
                list.get(i).setLineIndex(0);
                list.get(i).setSuperId(0);
                list.get(i).changeTopicType(ElementId.ID4_Floating);
                list.get(i).applyColorTheme(getActiveMap().getColorTheme(), false);
                list.get(i).updateMatrix();
                list.get(i).updateBounds(false);
                undo.add(list.get(i));
            }
        }
    }

    /**
     * 设置更新View的内容
     */
    public void setUpdating(boolean updating) {
        // Passes the flag to the view's setPageEditing.
        if (this.view != null)
            this.view.setPageEditing(updating);
    }

    @Override
    public void flush() {
        // Drops the matches and resets the index to -1. lastPath becomes the empty string, so
        // queryIndex treats any non-empty query as new. lastQuery is not touched.
        this.searchResults.clear();
        this.searchIndex = -1;
        lastPath = "";
    }

    /**
     * 返回操作的堆栈
     */
    public ActionManager getActionStack() {
        // The active map's undo manager, or null without a map. The push calls in this class use
        // the result without a null test.
        return getActiveMap() == null ? null : getActiveMap().getUndoManager();
    }

    public void setSelectedShape(DiagramShape shape) {
        // Sets both the activeShape field and the SelectTool selection.
        activeShape = shape;
        selectElement(shape);
    }

    @Override
    public void close() {
        // Sets dirty, which makes later searches read the page again.
        this.dirty = true;
    }

    public int getDepth() {
        // Returns clickCount.
        return this.clickCount;
    }

    public void setCurrentShape(DiagramShape shape) {
        // Sets the field only; the SelectTool selection is not touched.
        activeShape = shape;
    }

    public boolean isLocked() {
        return locked;
    }

    public List<MarkGroup> getMarkers() {
        return markers;
    }

    public ClipboardHelper getCommandHistory() {
        return actionLog;
    }

    public void normalizeLinks() {
        // The matches are copied on the calling thread before the task is queued, so a later
        // search does not change what the task walks.
        final List<Counter> items = new ArrayList<>(searchResults);
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                // Session with action name 31, committed only if some topic changed, otherwise
                // dropped.
                ActionManager.startNamedSession(page, ActionManager.getActionName(31));
                ActionManager.notifyCommand(3);
                // A local flag, separate from the dirty field.
                boolean dirty = false;
                for (int i = 0; i < items.size(); ++i) {
                    Counter item = items.get(i);
                    Shape shape = page.getShapeById(item.getCount());
                    if (shape != null) {
                        Topic topic = shape.asListener();
                        // Climbs each match's toggler and driller chain. A toggler topic that is
                        // editing runs collapseGroupAsync, and a driller topic at root level runs
                        // exitGroupAsync. A missing topic ends the climb; a topic that needs
                        // neither is passed over and its own chain followed.
                        while (topic != null
                            && (topic.hasToggler() || topic.hasDrillerId())) {
                            if (topic.hasToggler()) {
                                topic = page.getTopicById(topic.getTogglerId());
                                if (topic == null || !topic.isEditing()) {
                                    continue;
                                }
                                LayoutUtil.collapseGroupAsync(topic);
                            } else {
                                topic = page.getTopicById(topic.getDrillerId());
                                if (topic == null || !topic.isRootLevel()) {
                                    continue;
                                }
                                LayoutUtil.exitGroupAsync(topic);
                            }
                            dirty = true;
                        }
                    }
                }
                if (dirty) {
                    ActionManager.release();
                    MapLayoutHelper.relayoutMap(page);
                    page.refreshLayout();
                    refreshCanvas();
                } else {
                    ActionManager.clearListener();
                }
            }
        });
    }

    public void removeMatchingMarker(final String markerId, final String valueId,
        final DiagramPage page, final DiagramShape scope) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task that removes the first mark with the given group and key from
                // the target topic, or from each child topic of a multi-selection.
                Shape target = scope;
                // An editable SelectTool stops the task. A null scope falls back to the main idea.
                if (getEditor().isEditable()) {
                    return;
                }
                if (target == null) {
                    target = page.findMainIdea();
                }
                if (target == null) {
                    return;
                }
                Topic listener = null;
                if (target.asListener() != null) {
                    listener = target.asListener();
                } else if (target.isInPage()) {
                    listener = target.getParent().asListener();
                }
                if (listener != null) {
                    // Single topic: the first match is removed in session 27 and the task ends. A
                    // topic with no match changes nothing and opens no session.
                    for (int count = 0; count < listener.getChildCount(); ++count) {
                        TodoMark toggler = listener.getChild(count).asTable();
                        if (toggler != null
                            && toggler.getMarkGroup().equals(markerId)
                            && toggler.getMarkKey().equals(valueId)) {
                            ActionManager.startActionSession(page, 27);
                            ActionManager.notifyProgress(2, 24576);
                            listener.removeMark(toggler, false, true);
                            listener.refreshLayout();
                            MapLayoutHelper.relayoutMap(page);
                            page.refreshLayout();
                            updatePanel();
                            ActionManager.release();
                            if (view != null) {
                                view.recycle();
                            }
                            return;
                        }
                    }
                } else if (target.asStyled() != null) {
                    Vector<Topic> buffer = new Vector<>();
                    target.asStyled().collectChildTopics(buffer);
                    if (buffer.size() == 0) {
                        return;
                    }
                    ActionManager.startActionSession(page, 27);
                    Vector<DiagramShape> shapes = new Vector<>();
                    // Multi-selection: each topic loses at most its first match. The progress
                    // notice for all of them is sent after the removals, then come release,
                    // refresh and relayout.
                    for (int listCount = 0; listCount < buffer.size(); ++listCount) {
                        shapes.add(buffer.get(listCount));
                        for (int groupCount = 0; groupCount < buffer.get(listCount).getChildCount(); ++groupCount) {
                            TodoMark toggler = buffer.get(listCount).getChild(groupCount).asTable();
                            if (toggler != null
                                && toggler.getMarkGroup().equals(markerId)
                                && toggler.getMarkKey().equals(valueId)) {
                                buffer.get(listCount).removeMark(toggler, false, true);
                                break;
                            }
                        }
                    }
                    ActionManager.notifyProgressBatch(2, shapes, 24576);
                    ActionManager.release();
                    for (int i = 0; i < buffer.size(); ++i) {
                        buffer.get(i).refreshLayout();
                    }
                    MapLayoutHelper.relayoutMap(page);
                    page.refreshLayout();
                    updatePanel();
                    if (view != null) {
                        view.recycle();
                    }
                }
            }
        });
    }

    public void flushEdits() {
        // Commits the SelectTool's text edit; nothing happens without a current page.
        if (getEditor() == null) {
            return;
        }
        getEditor().commitEdit();
    }

    public void setViewListener(PageViewListener listener) {
        this.view = listener;
    }

    public void setSelectedNode(Topic topic) {
        // Sets the field, clears the view's selection and recycles it. The SelectTool is not
        // changed.
        this.activeShape = topic;
        if (view != null) {
            view.clearSelection();
        }
        refreshDocument();
    }

    public void insertBlankTopic() {
        // Sets the page fill type to PT_None after pushing a StyleSwapCommand, then posts event
        // 12.
        if (getActiveMap() == null) {
            return;
        }
        StyleSwapCommand update
            = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(update);
        getActiveMap().getStyleSet().getFill().setFillType(FillType.PT_None);
        LiveDataBus.getInstance()
            .getOrCreateChannel(CHANNEL_SELECTION, Integer.class)
            .post(12);
    }

    public DiagramPage getActiveMap() {
        // currentPage when set, else the document's first page, else null.
        if (currentPage != null) {
            return currentPage;
        }
        if (getDocuments() != null && getDocuments().getPages() != null) {
            if (getDocuments().getPages().size() > 0) {
                return getDocuments().getPages().get(0);
            }
        }
        return null;
    }

    public DiagramPage getCurrentPage() {
        // Alias of getActiveMap.
        return getActiveMap();
    }

    public BackgroundController getDocuments() {
        return document;
    }

    public void applyRichText(final String markerId, final String valueId, final int markerCount,
                              final boolean markCount, final SpannableString content, final int valueCount,
                              final List<Integer> markValue, final String linkCount) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. With markCount, the value is applied to every shape id in
                // markValue through applyStyleToNodes. Otherwise content is loaded as plain text
                // into the shape of the first id.
                DiagramPage page = getActiveMap();
                if (page == null || markValue.isEmpty()) {
                    return;
                }
                List<DiagramShape> shapes = new ArrayList<>();
                if (markCount) {
                    // placed stays true only when bit 0x10 is clear and every found shape is
                    // locked. Then, or when no id matched, nothing changes.
                    boolean placed = true;
                    for (int i = 0; i < markValue.size(); ++i) {
                        DiagramShape shape =
                            page.getShapeById(markValue.get(i).intValue());
                        if (shape != null) {
                            shapes.add(shape);
                            if (((markerCount & 0x10) != 0) || !shape.isLocked()) {
                                placed = false;
                            }
                        }
                    }
                    if (shapes.size() == 0 || placed) {
                        return;
                    }
                    ListSelectCommand selection = new ListSelectCommand(page, shapes,
                        ActionManager.getActionName(35));
                    getActionStack().push(selection);
                    page.applyStyleToNodes(markerId, valueId, shapes, markerCount, null);
                } else {
                    DiagramShape shape = page.getShapeById(
                        markValue.get(0).intValue());
                    shapes.add(shape);
                    // Single shape: a missing shape or text holder ends the task, and so does a
                    // locked shape when bit 0x10 is set.
                    if (shape == null || shape.ensureTextHolder() == null
                        || ((markerCount & 0x10) != 0 && shape.isLocked())) {
                        return;
                    }
                    ListSelectCommand update = new ListSelectCommand(page, shapes,
                        ActionManager.getActionName(35));
                    getActionStack().push(update);
                    shape.ensureTextHolder().getTextModel().loadPlainText(content,
                        documentOf(EditorController.this).getCacheDir(),
                        valueCount, documentOf(EditorController.this), linkCount);
                    if (shape.asListener() != null) {
                        shape.asListener().refreshLayout();
                    }
                }
                // Relayout, panel refresh, recycle and event 22 follow either branch.
                MapLayoutHelper.relayoutMap(page);
                page.refreshLayout();
                updatePanel();
                if (view != null) {
                    view.recycle();
                }
                LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_SELECTION, Integer.class)
                    .post(22);
            }
        });
    }

    /**
     * True when the selection can take another shape (applyTopicOffset): it has a shape style of
     * its own (a topic, boundary, summary or callout, or a multi-selection) and is not laid out
     * in a radial layout, whose layouts give their topics a fixed shape.
     */
    public boolean canChangeShape() {
        DiagramShape shape = getSelectedShape();
        if (shape == null || getEditor().isLocked()) {
            return false;
        }
        if (shape.asStyled() != null) {
            return true;
        }
        MindShape edge = shape.asEdge();
        return edge != null && !LayoutConstants.isRadialMode(edge.getLayout());
    }

    public void applyTopicOffset(final int topicValue) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. The picker value gets an offset by shape kind and is handed to
                // isAcceptingHit. The ReplaceCommand is pushed only when that returns true.
                int newValue = topicValue;
                DiagramShape shape = getSelectedShape();
                if (shape == null || getActiveMap() == null) {
                    return;
                }
                ElementId kind = shape.getShapeType();
                MultiTopic styled = shape.asStyled();
                // A multi-selection's kind comes from what it holds: summary, boundary,
                // relationship, callout group, plain topics, or, when none of these apply, the
                // shape that selectNextTopic gives.
                if (styled != null) {
                    if (styled.isSummary()) {
                        kind = ElementId.ID4_Summary;
                    } else if (styled.isBoundary()) {
                        kind = ElementId.ID4_Boundary;
                    } else if (styled.hasDataLink()) {
                        kind = ElementId.ID4_RelatConnector;
                    } else if (styled.hasGroup()) {
                        kind = ElementId.ID4_Callout;
                    } else if (styled.hasNonCalloutTopicChild()) {
                        kind = ElementId.ID4_MainTopic;
                    } else if (styled.hasTopicChild()) {
                        kind = ElementId.ID4_Callout;
                    } else {
                        DiagramShape toggler = styled.selectNextTopic();
                        if (toggler != null) {
                            if (toggler.isSummary()) {
                                kind = ElementId.ID4_Summary;
                            } else if (toggler.isBoundary()) {
                                kind = ElementId.ID4_Boundary;
                            } else if (toggler.hasDataLink()) {
                                kind = ElementId.ID4_RelatConnector;
                            } else {
                                kind = ElementId.ID4_MainTopic;
                            }
                        }
                    }
                } else {
                    kind = shape.getShapeType();
                }
                if (kind == ElementId.ID4_Invalid) {
                    return;
                }
                // Offsets: boundary +200, summary +250, callout +300, relationship +100, and +400
                // when the current topic can rotate. A value of 5 on a boundary gives 205; on a
                // plain topic it stays 5.
                if (kind == ElementId.ID4_Boundary) {
                    newValue += 200;
                } else if (kind == ElementId.ID4_Summary) {
                    newValue += 250;
                } else if (kind == ElementId.ID4_Callout) {
                    newValue += 300;
                } else if (kind == ElementId.ID4_RelatConnector) {
                    newValue += 100;
                } else if (getCurrentTopic().canRotate()) {
                    newValue += 400;
                }
                // Flag 32 is cleared and the command built before the value is applied.
                shape.clearFlags(32);
                ReplaceCommand update = new ReplaceCommand(shape);
                if (shape.isAcceptingHit(newValue)) {
                    getActionStack().push(update);
                }
                MapLayoutHelper.relayoutMap(getActiveMap());
                getActiveMap().refreshLayout();
                updatePanel();
                if (view != null) {
                    view.recycle();
                }
                StyleFollow.setRemember(shape);
            }
        });
    }

    public void updateAttachments(List<AttachmentItem> items) {
        // Uses the current topic; nothing happens without a page or a topic.
        DiagramPage page = getActiveMap();
        Topic topic = getCurrentTopic();
        if (page == null || topic == null) {
            return;
        }
        editAttachments(page, topic, items);
    }

    public void updateComments(List<CommentItem> items) {
        // Uses the current topic; nothing happens without a page or a topic.
        DiagramPage page = getActiveMap();
        Topic topic = getCurrentTopic();
        if (page == null || topic == null) {
            return;
        }
        editComments(page, topic, items);
    }

    public void editAttachments(DiagramPage page, Topic topic, List<AttachmentItem> items) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. The ShapeStateAction flags all shapes with 0, and, outside
                // sector and circle layouts, the selection with 8192, before it is pushed. Then
                // the attachment list is cleared and filled with items.
                StyleCommand update = new ShapeStateAction(topic,
                    "Edit Attachment");
                update.flagAllShapes(0);
                if (!LayoutConstants.isSectorMode(topic.getLayout())
                    && !LayoutConstants.isCircleMode(topic.getLayout())) {
                    update.addFlagEntry(getSelectedShape(), 8192);
                }
                getActionStack().push(update);
                AttachmentList attachmentList = topic.getAttachments();
                attachmentList.getAttachments().clear();
                attachmentList.getAttachments().addAll(items);
                topic.refreshLayout();
                MapLayoutHelper.relayoutMap(page);
                page.refreshLayout();
                refreshCanvas();
                if (view != null) {
                    view.recycle();
                }
                LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_SELECTION, Integer.class)
                    .post(9);
            }
        });
    }

    public void editComments(DiagramPage page, Topic topic, List<CommentItem> items) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Same steps as editAttachments, using a PageStateAction and the comment list.
                StyleCommand update = new PageStateAction(topic,
                    "Edit Comment");
                update.flagAllShapes(0);
                if (!LayoutConstants.isSectorMode(topic.getLayout())
                    && !LayoutConstants.isCircleMode(topic.getLayout())) {
                    update.addFlagEntry(getSelectedShape(), 8192);
                }
                getActionStack().push(update);
                CommentList commentList = topic.getComments();
                commentList.getComments().clear();
                commentList.getComments().addAll(items);
                topic.refreshLayout();
                MapLayoutHelper.relayoutMap(page);
                page.refreshLayout();
                refreshCanvas();
                if (view != null) {
                    view.recycle();
                }
                LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_SELECTION, Integer.class)
                    .post(9);
            }
        });
    }

    public void toggleCollapsed() {
        // A topic that is editing runs expandGroupAsync; any other topic runs
        // alignSelectionAsync(topic, true). The view's selection is then cleared and the view made
        // editable.
        if (getSelectedShape() == null) {
            return;
        }
        Topic topic = getSelectedShape().asListener();
        if (topic == null) {
            return;
        }
        if (topic.isEditing()) {
            LayoutUtil.expandGroupAsync(topic);
        } else {
            LayoutUtil.alignSelectionAsync(topic, true);
        }
        refreshCanvas();
        if (view != null) {
            view.setEditable(true);
        }
    }

    public void refreshStatus() {
        // Calls the view's zoomOut.
        if (view != null) {
            view.zoomOut();
        }
    }

    public void refreshDocument() {
        // Calls the view's recycle.
        if (view != null) {
            view.recycle();
        }
    }

    public void refreshSidebar() {
        // Calls the view's reloadPage.
        if (view != null) {
            view.reloadPage();
        }
    }

    public void refreshViews() {
        // Calls the view's stopScroll.
        if (view != null) {
            view.stopScroll();
        }
    }

    public void refreshLayout() {
        // Calls the view's scrollPage.
        if (view != null) {
            view.scrollPage();
        }
    }

    public DiagramShape getTopicById(int id) {
        // Topic by id on the active map; null without a map.
        DiagramPage page = getActiveMap();
        if (page == null) {
            return null;
        }
        return page.getTopicById(id);
    }

    /**
     * Records the topic's state as a "Replace Text" undo step before its text is changed from
     * outside the map (the outline rows).
     */
    public void saveTopicState(int topicId) {
        DiagramPage page = getActiveMap();
        Topic topic = page == null ? null : page.getTopicById(topicId);
        if (topic == null) {
            return;
        }
        ActionManager.startActionSession(page, 35);
        ActionManager.notifyShapeChanged(topic, 0xfffe);
        ActionManager.release();
    }

    public SelectTool getEditor() {
        // Reads only currentPage. Unlike getActiveMap it has no first-page fallback, so it is null
        // until a page is set.
        DiagramPage page = this.currentPage;
        if (page == null) {
            return null;
        }
        return page.getSelectTool();
    }

    public int getChildSpacing(DiagramShape shape) {
        // Returns a colour value. When the theme has an effect style and the shape is an edge, the
        // theme resolves it from the colour style, the effect style and the depth. Otherwise the
        // text's char format colour string is parsed.
        if (getActiveMap() == null) {
            return 0;
        }
        Theme theme = getActiveMap().getColorTheme();
        ThemeEffect style = theme.findEffectStyle(document.getThemeStore());
        ThemeColor color = theme.findColorStyle(document.getThemeStore());
        CharStyle arrays = shape.ensureTextHolder().getTextStyle().getCharFormat();
        if (style != null && shape.asEdge() != null) {
            int colorId = theme.resolveTextColor(shape, color, style,
                shape.asEdge().getDepthLevel());
            return colorId;
        }
        int color_value = ColorUtils.parseColorString(arrays.getColor());
        return color_value;
    }

    public int getBranchSpacing(DiagramShape shape) {
        // Same scheme with the background colour: the theme's colour id for an edge, otherwise the
        // parsed char-format background colour.
        if (getActiveMap() == null) {
            return 0;
        }
        Theme theme = getActiveMap().getColorTheme();
        ThemeEffect style = theme.findEffectStyle(document.getThemeStore());
        CharStyle arrays = shape.ensureTextHolder().getTextStyle().getCharFormat();
        if (style != null && shape.asEdge() != null) {
            int colorId = theme.resolveColorId(shape, style, shape.asEdge().getDepthLevel());
            return colorId;
        }
        int color = ColorUtils.parseColorString(arrays.getBkColor());
        return color;
    }

    public Topic getCurrentTopic() {
        // The SelectTool's selected topic, or null without a current page.
        if (getEditor() == null) {
            return null;
        }
        return getEditor().getSelectedItem();
    }

    public int getTopicLevel(Topic topic) {
        // 0 when the SelectTool is editable or there is no map, otherwise the topic's depth.
        if (getEditor().isEditable()) {
            return 0;
        }
        if (getActiveMap() == null) {
            return 0;
        }
        return topic.getDepth(false);
    }

    public LayoutProps getDocumentProperties() {
        // Returns a clone. Stored props for the page are used when present. Otherwise a new one is
        // built from the page's PNG and SVG export flags and is not stored. Any exception gives a
        // fresh LayoutProps.
        try {
            DiagramPage page = getActiveMap();
            LayoutProps style = getDocumentHolder()
                .getResources().getPageProps()
                .get(page.getIdValue());
            if (style == null) {
                style = new LayoutProps();
                style.setId(getActiveMap().getIdValue());
                style.setFreeFloating(page.isPngExportEnabled() ? 1 : 0);
                style.setOverlap(page.isSvgExportEnabled() ? 1 : 0);
            }
            return style.clone();
        } catch (Exception ex) {
            return new LayoutProps();
        }
    }

    public BackgroundController getDocumentHolder() {
        return document;
    }

    public int getPageCount() {
        // Page count of the owned document.
        return document.getPages().size();
    }

    public int getActiveMapIndex() {
        // Position of the active map among the document's pages, matched by id. 0 when it is not
        // found or there is no map.
        DiagramPage page = getActiveMap();
        BackgroundController itemObj = getDocuments();
        if (page != null && itemObj != null) {
            if (!itemObj.getPages().isEmpty()) {
                for (int i = 0; i < itemObj.getPages().size(); ++i) {
                    if (page.getIdValue() == itemObj
                        .getPages().get(i).getIdValue()) {
                        return i;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Replaces the current match, or every match when {@code replaceAll} is set.
     * Bit 0x10 of {@code flags} lets locked shapes take part.
     */
    @Override
    public int insertText(String query, String replacement, int flags, boolean replaceAll) {
        // Return codes: 1 for an editable SelectTool; 0 for no map, no matches or no target; 3
        // when the targets are locked; 4 after one replacement, or when a search ran instead; 5
        // after replacing all, or when no match is left after wrapping.
        if (getEditor().isEditable()) {
            return 1;
        }
        if (getActiveMap() == null) {
            return 0;
        }
        DiagramShape target = null;
        List<DiagramShape> shapes = new ArrayList<>();
        // Replace all: the page is searched again, the lock check uses bit 0x10 as in the single
        // case, the command is pushed before applyStyleToNodes, and the cached search is reset.
        if (replaceAll) {
            boolean allLocked = true;
            List<Counter> hits = new ArrayList<>();
            getActiveMap().removeMatching(query, hits, flags);
            for (int i = 0; i < hits.size(); ++i) {
                DiagramShape shape = getActiveMap().getShapeById(hits.get(i).getCount());
                if (shape != null) {
                    shapes.add(shape);
                    if ((flags & 0x10) != 0 || !shape.isLocked()) {
                        allLocked = false;
                    }
                }
            }
            if (shapes.size() == 0) {
                return 0;
            }
            if (allLocked) {
                return 3;
            }
            ListSelectCommand selection = new ListSelectCommand(getActiveMap(), shapes,
                ActionManager.getActionName(35));
            getActionStack().push(selection);
            getActiveMap().applyStyleToNodes(query, replacement, shapes, flags, null);
            searchResults.clear();
            searchIndex = -1;
        } else {
            // Single replace: the cached matches are filled only when empty, and target is the
            // match at searchIndex.
            if (searchResults.isEmpty()) {
                getActiveMap().removeMatching(query, searchResults, flags);
            }
            if (searchIndex >= 0 && searchIndex < searchResults.size()) {
                target = getActiveMap().getShapeById(searchResults.get(searchIndex).getCount());
            }
            // No selection: a forward search runs instead, and 4 is returned without replacing
            // anything.
            if (getSelectedShape() == null) {
                queryIndex(query, flags, true);
                return 4;
            }
            // A selection other than the target moves searchIndex to the selection's entry when it
            // is a match; the last equal entry wins.
            if (getSelectedShape() != null && getSelectedShape() != target) {
                for (int i = 0; i < searchResults.size(); ++i) {
                    if (getSelectedShape().getId() == searchResults.get(i).getCount()) {
                        searchIndex = i;
                        target = getSelectedShape();
                    }
                }
            } else if (target != null && target.isLocked()) {
                selectShapeById(target.getId(), flags, true, false);
                return 4;
            }
            if (target == null) {
                return 0;
            }
            shapes.add(target);
            if ((flags & 0x10) == 0 && target.isLocked()) {
                return 3;
            }
            ListSelectCommand selection = new ListSelectCommand(getActiveMap(), shapes,
                ActionManager.getActionName(35));
            // In this branch the node is changed before the command is pushed.
            getActiveMap().applyStyleToNode(query, replacement, target, flags, null);
            getActionStack().push(selection);
            // Index step: with 3 matches at index 0, the index becomes 1, entry 0 is removed, the
            // old entry 1 is selected, and the index drops back to 0, now pointing at it. At index
            // 2 (the last) the index becomes 3, nothing is removed, and the wrap below starts
            // over.
            searchIndex = Math.max(1, searchIndex + 1);
            searchIndex = Math.min(searchResults.size(), searchIndex);
            if (!searchResults.isEmpty()) {
                if (searchIndex > 0 && searchIndex < searchResults.size()) {
                    int nextId;
                    if (searchIndex < searchResults.size()) {
                        nextId = searchResults.get(searchIndex).getCount();
                    } else {
                        nextId = 0;
                    }
                    int id = nextId == 0 ? searchResults.get(searchIndex - 1).getCount() : nextId;
                    searchResults.remove(searchIndex - 1);
                    selectShapeById(id, flags, false, false);
                    searchIndex--;
                }
            }
        }
        MapLayoutHelper.relayoutMap(getActiveMap());
        getActiveMap().refreshLayout();
        updatePanel();
        if (view != null) {
            view.recycle();
        }
        LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_SELECTION, Integer.class)
            .post(22);
        // after the last match, start again from the first one
        if (!replaceAll && searchIndex >= searchResults.size()) {
            searchIndex = 0;
            searchResults.clear();
            getActiveMap().removeMatching(query, searchResults, flags);
            if (searchResults.isEmpty()) {
                return 5;
            }
            selectShapeById(searchResults.get(0).getCount(), flags, false, false);
        }
        return replaceAll ? 5 : 4;
    }

    public final int firstNonSpaceIndex(String text) {
        // Counts leading ' ' characters only; a tab counts as text. '  ab' gives 2, and null,
        // empty or all-space text gives 0.
        if (text == null) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        // Number of cached matches.
        return searchResults.size();
    }

    public void requestDelete() {
        // A topic with links is not deleted. The confirm channel gets 1 when the topic has source
        // links, 2 when it has only target links, and 0 when both lists are empty. Any other
        // selection goes to detachSelected.
        DiagramShape shape = getSelectedShape();
        if (shape == null) {
            return;
        }
        if (shape.asListener() != null && shape.ensureTextHolder().getLinks().hasLinks()) {
            int size = shape.ensureTextHolder().getLinks().getSourceLinks().size();
            int size1 = shape.ensureTextHolder().getLinks().getTargetLinks().size();
            LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_TOPIC_CONFIRM, Integer.class)
                .post(size > 0 ? 1 : size1 > 0 ? 2 : 0);
            return;
        }
        detachSelected();
    }

    public void requestDeleteCurrent() {
        DiagramShape shape = getSelectedShape();
        if (shape == null) {
            return;
        }
        if (shape.asListener() != null && shape.ensureTextHolder().getLinks().hasLinks()) {
            int size = shape.ensureTextHolder().getLinks().getSourceLinks().size();
            int size1 = shape.ensureTextHolder().getLinks().getTargetLinks().size();
            // Same check as requestDelete, but the code is posted on the current-topic channel and
            // deletion goes through deleteTopic.
            LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_CURRENT_TOPIC_CONFIRM, Integer.class)
                .post(size > 0 ? 1 : size1 > 0 ? 2 : 0);
            return;
        }
        deleteTopic();
    }

    @Override
    public int queryIndex(String query, int flags, boolean forward) {
        // Returns 2 without a map.
        if (getActiveMap() == null) {
            return 2;
        }
        // A new query resets the index to -1 and clears the cache.
        if (!query.equals(lastPath)) {
            searchIndex = -1;
            searchResults.clear();
            lastPath = query;
        }
        boolean found;
        // Cached matches are reused while dirty is false, and found is then false. Otherwise the
        // page is searched and normalizeLinks is queued on a copy of the new matches.
        if (!searchResults.isEmpty() && !dirty) {
            found = false;
        } else {
            searchResults.clear();
            found = getActiveMap().removeMatching(query, searchResults, flags);
            normalizeLinks();
        }
        if (searchResults.size() == 0) {
            // No matches: 3 when removeMatching still returned true, otherwise 0.
            return found ? 3 : 0;
        }
        // Stepping wraps around. With 3 matches, forward from 2 goes to 0 and backward from 0 or
        // -1 goes to 2. The first forward call after a reset lands on 0.
        if (forward) {
            if (++searchIndex >= searchResults.size()) {
                searchIndex = 0;
            }
        } else if (--searchIndex < 0) {
            searchIndex = searchResults.size() - 1;
        }
        if (searchIndex >= 0 && searchIndex < searchResults.size()) {
            int id = searchResults.get(searchIndex).getCount();
            // Without bit 0x10 a locked match returns 3, with the index already moved onto it.
            if ((flags & 0x10) == 0) {
                DiagramShape shape = getActiveMap().getShapeById(id);
                if (shape != null && shape.isLocked()) {
                    return 3;
                }
            }
            // The selection runs on the worker pool, so 5 can be returned before it happens.
            selectShapeById(id, flags, true, false);
        }
        return 5;
    }

    public void selectShapeById(final int shapeId, final int flags, final boolean reveal,
        final boolean fullRefresh) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task; a missing page or shape ends it.
                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                DiagramShape shape = page.getShapeById(shapeId);
                if (shape == null) {
                    return;
                }
                boolean includeLocked = (flags & 0x10) != 0;
                // reveal with bit 0x10 on an edit-locked shape runs unlinkChain in its own
                // session, which is committed only when unlinkChain returns true.
                if (reveal && includeLocked && shape.isEditLocked(false)) {
                    ActionManager.startNamedSession(page, ActionManager.getActionName(31));
                    ActionManager.notifyCommand(3);
                    if (LayoutUtil.unlinkChain(page, shape.asListener())) {
                        ActionManager.release();
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        refreshCanvas();
                    } else {
                        ActionManager.clearListener();
                    }
                }
                // The shape becomes both the SelectTool selection and activeShape. The view is
                // then recycled when fullRefresh is set, otherwise fitted to width.
                setSingleSelection(shape);
                setActiveShape(EditorController.this, shape);
                if (view != null) {
                    view.clearSelection();
                    if (fullRefresh) {
                        view.recycle();
                    } else {
                        view.fitToWidth();
                    }
                }
            }
        });
    }

    public void groupSelected(final int topicId, final boolean collapse) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. collapse gives the topic's collected shapes its id as toggler
                // id and marks it collapsed. Otherwise every shape below it gets toggler id 0 and
                // the topic is marked not collapsed.
                DiagramPage page = getActiveMap();
                if (page == null)
                    return;
                Topic topic = page.getTopicById(topicId);
                if (topic == null)
                    return;
                Vector<MindShape> shapes = new Vector<>();
                if (collapse) {
                    topic.collectChildren(shapes, false, false);
                    Vector related = new Vector();
                    // Flag 4096 is cleared on every collected shape. related gathers the shapes
                    // other than the topic, plus their super shapes outside the set.
                    for (MindShape shape : shapes) {
                        shape.clearFlags(4096);
                        if (shape == topic)
                            continue;
                        related.add(shape);
                        MindShape superShape = page.getShapeThemeById(shape.getSuperId());
                        if (superShape != null && !shapes.contains(superShape))
                            related.add(superShape);
                    }
                    // Fewer than two collected shapes end the task here, after the flags were
                    // already cleared.
                    if (shapes.size() < 2)
                        return;
                    // Session 30 is opened and released around notifyCommand(3) before the toggler
                    // ids and the collapsed state change.
                    ActionManager.startActionSession(page, 30);
                    ActionManager.notifyCommand(3);
                    ActionManager.release();
                    for (DiagramShape shape : (Vector<DiagramShape>) related) {
                        MindShape mindShape = shape.asMindShape();
                        if (mindShape != null)
                            mindShape.setTogglerId(topicId);
                    }
                    topic.setCollapsed(true);
                } else {
                    topic.collectAll(shapes, false);
                    for (MindShape shape : shapes)
                        shape.clearFlags(4096);
                    // Only when no session is open: flag 8192 is set on all shapes but the topic
                    // for the notifyCommand(3) call, and cleared again right after.
                    if (ActionManager.docListener == null) {
                        ActionManager.startNamedSession(page, ActionManager.getActionName(31));
                        Iterator<MindShape> iterator = shapes.iterator();
                        while (iterator.hasNext()) {
                            ShapeNode node = iterator.next();
                            if (node != topic)
                                node.addFlags(8192, false);
                        }
                        ActionManager.notifyCommand(3);
                        for (Iterator<MindShape> iterator1 = shapes.iterator(); iterator1.hasNext(); ) {
                            ShapeNode node = iterator1.next();
                            if (node != topic)
                                node.clearFlags(8192);
                        }
                        ActionManager.release();
                    }
                    for (MindShape shape : shapes)
                        shape.setTogglerId(0);
                    topic.setCollapsed(false);
                }
                MapLayoutHelper.relayoutMap(page);
                page.updateLayout();
                EditorController.this.refreshCanvas();
            }
        });
    }

    /**
     * Current shape of the SelectTool, or null without a current page.
     */
    public DiagramShape getSelectedShape() { return getEditor() == null ? null : getEditor().getCurrentShape(); }

    public void showPage(int flags) {
        // The document's active index, set to 0 when out of range, picks the page. flags is stored
        // as clickCount through openPage. With no pages nothing happens.
        if (this.document.getPages().size() > 0) {
            int index = this.document.getActiveIndex();
            if (index < 0 || index >= this.document.getPages().size())
                index = 0;
            openPage(this.document.getPages().get(index), flags);
        }
    }

    public void insertPicture(final DiagramShape source, final String imageData, final String fileName) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task that inserts a picture from imageData and fileName, or from an
                // existing image shape given as source, in session 28.
                if (getActiveMap() == null)
                    return;
                ImageShape image = null;
                Shape sourceShape = source;
                if (sourceShape != null)
                    image = sourceShape.asFlags();
                // Needs imageData or an image source. The extension is whatever follows the last
                // dot of fileName.
                if (TextUtils.isEmpty(imageData) && image == null)
                    return;
                int lastIndexOf = fileName.lastIndexOf(".");
                String extension = fileName.substring(lastIndexOf + 1);
                ActionManager.startActionSession(getActiveMap(), 28);
                ActionManager.notifyCommandState(2, false);
                // No selection: a new floating topic holding a new image is placed at the view
                // offset and given its side against the main idea after relayout.
                if (getSelectedShape() == null) {
                    Topic floating = getActiveMap().createShape(ElementId.ID4_Floating, true).asTopic();
                    floating.refreshBoundsBase(false);
                    getActiveMap().insertNode(floating);
                    Shape imageHolder = getActiveMap().createShape(ElementId.ID4_Image, true);
                    ImageShape newImage = imageHolder.asFlags();
                    if (newImage != null) {
                        newImage.setFormula(imageData);
                        newImage.importImage(fileName, extension);
                        floating.appendChild(imageHolder, true);
                        setSelectedShape(floating);
                    }
                    ActionManager.notifyShapeAdded(floating);
                    ActionManager.notifyShapeAdded(newImage);
                    floating.refreshLayout();
                    floating.applyColorTheme(getActiveMap().getTheme(), true);
                    PageViewListener pageView = view;
                    if (pageView != null) {
                        PointF point = pageView.getOffset();
                        floating.moveTo(point);
                        floating.setPosition(point);
                    }
                    MapLayoutHelper.relayoutMap(getActiveMap());
                    getActiveMap().updateLayout();
                    ShapeNode root = getActiveMap().findMainIdeaTopic(false);
                    if (root != null && floating.getPosition().getXValue() < root.getPosition().getXValue()) {
                        floating.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
                    } else {
                        floating.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
                    }
                    updatePanel();
                } else {
                    ElementId imageType = ElementId.ID4_Image;
                    // A selected image is imported again from fileName, given imageData, and its
                    // resource id registered with the map.
                    if (imageType == getSelectedShape().getShapeType()) {
                        Topic parent = getSelectedShape().getParent().asTopic();
                        if (parent != null)
                            ActionManager.notifyShapeChanged(parent, 8194);
                        ActionManager.notifyShapeRemoved(getSelectedShape());
                        ImageShape selectedImage = getSelectedShape().asFlags();
                        selectedImage.importImage(fileName, extension);
                        selectedImage.setFormula(imageData);
                        getActiveMap().registerImage(selectedImage.getResId());
                        if (parent != null)
                            parent.onDetach();
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
                    } else if (getSelectedShape().asTopic() != null || (getSelectedShape().isInPage() && getSelectedShape().getParent().asTopic() != null)) {
                        Topic topic = getSelectedShape().asTopic();
                        if (topic == null)
                            topic = getSelectedShape().getParent().asTopic();
                        ActionManager.notifyShapeChanged(topic, 8194);
                        if (topic.hasPictureChild())
                            topic.ungroupPictures();
                        // Topic target: the source image is reused and reported removed, or a new
                        // image is created and reported added.
                        int created;
                        if (image != null) {
                            created = 0;
                        } else {
                            image = getActiveMap().createShape(imageType, true).asFlags();
                            created = 1;
                        }
                        if (image != null) {
                            image.setFormula(imageData);
                            image.importImage(fileName, extension);
                            topic.appendChild(image, true);
                            if (!topic.hasPictureChild())
                                setSelectedShape(image);
                            if (created != 0) {
                                ActionManager.notifyShapeAdded(image);
                            } else {
                                ActionManager.notifyShapeRemoved(image);
                            }
                        }
                        topic.onDetach();
                    }
                }
                // All paths release the session, stop page editing on the view and recycle it.
                ActionManager.release();
                setUpdating(false);
                PageViewListener currentView = EditorController.this.view;
                if (currentView != null)
                    currentView.recycle();
            }
        });
    }


    /**
     * 移除标记库中已不存在的主题标记
     */

    public void relinkMissingImages() {
        // Runs on the calling thread. The image store's items are cleared first. Then every mark
        // still found in the store gets its topic's id through addShapeIndex.
        if (getActiveMap() == null) return;

// 1. 重置标记库
        getDocumentHolder().getImageStore().clearItems();

// 2. 准备基础数据结构
        Vector<Topic> changedTopics = new Vector<>();
        Vector removed = new Vector();
        Vector<Shape> shapes = this.getActiveMap().getShapes();

        boolean updated = false;

// 3. 遍历页面上的图形
        for (int i = 0; i < shapes.size(); ++i) {
            Shape host = shapes.get(i);
            if (host != null) {
                Topic topic = host.asTopic();
                if (topic != null) {
                    // 4. 检查主题中的标记
                    for (int j = 0; j < topic.getChildren().size(); ++j) {
                        Shape child = topic.getChildren().get(j);
                        if (child != null && child.asMark() != null) {
                            TodoMark mark = child.asMark();
                            Mark libraryMark = this.document.getImageStore()
                                    .findItem(mark.getMarkGroup(), mark.getMarkKey());
                            // A mark whose group and key are not in the store is removed from the
                            // topic and kept so it can be removed as a child below.
                            if (libraryMark == null) {
                                topic.removeMark(child.asMark(), true, true);
                                removed.add(mark);
                                updated = true;
                            } else {
                                libraryMark.addShapeIndex(topic.getId());
                            }
                        }
                    }

                    // 5. 删除缺失的标记并刷新布局
                    if (removed.size() > 0) {
                        for (int j = 0; j < removed.size(); ++j) {
                            topic.removeChild((Shape) removed.get(j));
                        }
                        topic.refreshLayout();
                        changedTopics.add(topic);
                        removed.clear();
                    }
                }
            }
        }

// 6. 如果有更新，重新布局并刷新
        if (updated) {
            MapLayoutHelper.relayoutMap(this.getActiveMap());
            this.getActiveMap().updateLayout();
            this.updatePanel();
        }
    }

    @Override
    public int findPosition(String query, int flags) {
        // Returns 2 without a map.
        if (this.getActiveMap() == null) return 2;

        // Keyed on lastQuery, separate from queryIndex's lastPath. A new query clears the cache
        // and sets the index to 0, not -1.
        boolean sameQuery = query.equals(this.lastQuery);
        if (!sameQuery) {
            this.searchIndex = 0;
            this.searchResults.clear();
            this.lastQuery = query;
        }
// 2. 判断是否需要搜索
        boolean hasResults = false;
        // As in queryIndex, cached matches are reused while dirty is false.
        if (!this.searchResults.isEmpty() && !this.dirty) {
            hasResults = false;
        } else {
            this.searchResults.clear();
            hasResults = this.getActiveMap().removeMatching(query, this.searchResults, flags);
            this.normalizeLinks();
        }
// 3. 检查搜索结果
        if (this.searchResults.size() == 0) {
            return hasResults ? 3 : 0;
        } else {
            // Always goes to the first match. Without bit 0x10 a locked first match returns 3;
            // otherwise it is selected and 5 returned.
            this.searchIndex = 0;
            int shapeId = this.searchResults.get(0).getCount();

            if ((flags & 16) == 0) {
                DiagramShape shape = this.getActiveMap().getShapeById(shapeId);
                if (shape != null && shape.isLocked()) {
                    return 3;
                }
            }

            this.selectShapeById(shapeId, flags, true, false);
            return 5;
        }
    }

    public List<MarkGroup> getMarkGroups() {
        // The field list is cleared and filled with copies of the image store's groups. The same
        // list object is returned each time, so earlier callers see the new contents.
        this.markers.clear();
        // Without a document the emptied list is returned.
        if (this.getDocumentHolder() == null) return this.markers;
        List<MarkGroup> groups = this.getDocumentHolder().getImageStore().getGroups();
        MarkGroup copy;
        for (int i = 0; i < groups.size(); ++i) {
            copy = groups.get(i).copy();
            this.markers.add(copy);
        }

        return this.markers;
    }

    /**
     * 编辑超链接
     * @param page
     * @param topic
     * @param links
     */
    public void editHyperlinks(final DiagramPage page, final Topic topic, final Vector<HyperlinkEntry> links) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // 创建撤销命令
                StyleCommand command = new GroupEditCommand(topic, "Edit Hyperlink");

                command.flagAllShapes(0);

                // 非扇形、非圆形布局时标记当前选中图形
                if (!LayoutConstants.isSectorMode(topic.getLayout())
                        && !LayoutConstants.isCircleMode(topic.getLayout())) {
                    command.addFlagEntry(EditorController.this.getSelectedShape(), 8192);
                }
                EditorController.this.getActionStack().push(command);
                HyperlinkGroup group = topic.getHyperlinks();
                group.getLinks().clear();
                group.getLinks().addAll(links);
                List<String> list = new ArrayList<String>();
                int k = 1;

                // Renumbering: entry i gets index i+1 and the name 'H' + (i+1), so the third entry
                // becomes H3.
                for (int i = 0; i < group.getLinks().size(); ++i) {
                    HyperlinkEntry entry = group.getLinks().get(i);
                    entry.setIdx(i + 1);
                    entry.setName("H" + (i + 1));
                    if (entry.getType() != 3) {
                        list.add(entry.getDescription());
                    }
                    // A type-3 entry whose description is empty, or equal to an earlier entry's,
                    // is named the tip string plus a counter shared across entries: two such empty
                    // entries get tip+1 and tip+2. Only the descriptions of earlier entries are in
                    // the list when it is checked.
                    if (entry.getType() == 3) {
                        String description = entry.getDescription();

                        while (TextUtils.isEmpty(description) || list.contains(description)) {
                            int resId = R.string.tip_hyperlink;
                            String tip = EditorController.this.document.getContext().getString(resId);
                            description = tip + k;
                            ++k;
                        }

                        entry.setDescription(description);
                        list.add(description);
                    }
                }
                topic.refreshLayout();
                MapLayoutHelper.relayoutMap(page);
                page.updateLayout();
                EditorController.this.refreshCanvas();
                PageViewListener pageView = EditorController.this.view;
                if (pageView != null) {
                    pageView.recycle();
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(9);
            }
        });
    }

    public void runInBackground(int taskId) {
        // Queues ungroupPictures for the topic id on the io scheduler. The subscriber does nothing
        // on completion, and no error callback is passed.
        Completable.fromAction(() -> ungroupPictures(taskId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Throwable {
            }
        });
    }

    public boolean autoLayoutBranches(boolean withSummary) {
        // Runs on the calling thread. Draws boundaries around runs of the selected topics, with
        // optional summary topics, as one session 19.
        DiagramPage page = getActiveMap();
        if (page != null) {
            if (getSelectedShape() != null) {
                DiagramShape shape = getSelectedShape();
                if (getSelectedShape().isInPage())
                    shape = getSelectedShape().getParentLayer();
                if (shape == null)
                    return false;
                Topic topic = shape.asTopic();
                MultiTopic multiTopic = shape.asMultiTopic();
                Vector<Topic> topics = new Vector<>();
                // A single topic counts only when it is not the main idea and isFreeLayoutRoot is
                // true. A multi-selection counts only when canMerge is true, in
                // getSelectedTopicsSorted order.
                if (topic != null && shape.getShapeType() != ElementId.ID4_MainIdea) {
                    if (topic.isFreeLayoutRoot())
                        topics.add(topic);
                } else if (multiTopic != null && multiTopic.canMerge()) {
                    topics = multiTopic.getSelectedTopicsSorted(false);
                }
                if (topics.size() < 1)
                    return false;
                if (topics.firstElement().getShapeType() == ElementId.ID4_MainIdea)
                    return false;
                ActionManager.startActionSession(page, 19);
                ActionManager.notifyCommandState(3, false);
                LayoutMode mode = topics.get(0).getLayout();
                Vector<Topic> group = new Vector<>();
                Vector<Vector<Topic>> groups = new Vector<>();
                int lastIndex = -1;
                int groupIndex = -1;
                int level = 0;
                for (Topic t : topics) {
                    // A depth-0 callout whose anchor topic is also selected is skipped.
                    if (t.asCallout() != null &&
                            t.getDepth(false) == 0) {
                        Topic anchor = t.asCallout().findAnchorTopic();
                        if (anchor != null && topics.contains(anchor))
                            continue;
                    }
                    // A new run starts when the depth or the layout changes, or when the topic is
                    // not next to the last one in its parent. After index 4, index 5 joins the run
                    // and index 7 starts another, unless the page is layout-any for that topic.
                    if (level != t.getDepth(false) || t.getLayout() != mode || (lastIndex != t.getIndexInSuper() + 1 &&
                            lastIndex != t.getIndexInSuper() - 1 && !page.isLayoutAnyFor(t)))
                    {
                        level = t.getDepth(false);
                        mode = t.getLayout();
                        lastIndex = t.getIndexInSuper();
                        groupIndex++;
                        group = new Vector<>();
                        group.add(t);
                        groups.add(group);
                        continue;
                    }
                    groups.get(groupIndex).add(t);
                    lastIndex = t.getIndexInSuper();
                }
                Vector created = new Vector();
                // Each run gets its boundaries from createBoundaries, collected in created.
                for (int i = 0; i < groups.size(); i++)
                    page.createBoundaries((Vector) groups.get(i), created, withSummary);
                Vector added = new Vector();
                int summaryAdded = 0;
                Topic summary = null;
                for (int i = 0; i < created.size(); i++) {
                    added.add((DiagramShape) created.get(i));
                    ((BoundaryShape) created.get(i)).applyColorTheme(page.getTheme(), true);
                    // withSummary: each boundary gets an attached summary topic with flag 4, added
                    // right after it.
                    if (withSummary) {
                        summary = ((BoundaryShape) created.get(i)).createAttachedTopic(false);
                        if (summary != null) {
                            summary.addFlags(4, false);
                            added.add(summary);
                            summaryAdded = 1;
                        }
                    }
                }
                if (withSummary && page.getTheme().hasRainbow())
                    page.applyTheme(page.getTheme().getThemeId(), false);
                for (int i = 0; i < created.size(); i++)
                    StyleFollow.applyStyleFollow(shape, topic, (DiagramShape) created.get(i), false);
                ActionManager.notifyShapesAdded(added);
                page.relayoutAll();
                ActionManager.release();
                MapLayoutHelper.relayoutMap(page);
                page.updateLayout();
                // With a summary, the last added shape, which is a summary, is selected; otherwise
                // all added shapes are selected.
                if (summaryAdded != 0 && added.size() > 0) {
                    setSelectedShape((DiagramShape) added.lastElement());
                } else {
                    setSelection(added);
                }
                refreshCanvas();
                PageViewListener pageView = view;
                if (pageView != null)
                    pageView.recycle();
                // The last summary made is announced on the active-shape, edit-item and
                // button-state channels.
                if (summary != null) {
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).post(summary);
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_edit_item", DiagramShape.class).post(summary);
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).post(Boolean.valueOf(true));
                }
                return true;
            }
        }
        return false;
    }

    public void editSelectedHyperlinks(Vector<HyperlinkEntry> links) {
        // Replaces the current topic's hyperlinks through editHyperlinks; nothing happens without
        // a page or a topic.
        DiagramPage page = this.getActiveMap();
        Topic topic = this.getCurrentTopic();
        if (page != null && topic != null) {
            this.editHyperlinks(page, topic, links);
        }
    }

    public void updatePanel() {
        // Refreshes every SelectTool item; nothing happens without a current page.
        if (this.getEditor() != null) {
            this.getEditor().refreshAll();
        }
    }

    @Override
    public int getCurrentIndex() {
        // Current match index, -1 when none is chosen.
        return this.searchIndex;
    }

    public void addCallouts() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. A selected boundary gets an attached summary topic. Other
                // selections get one callout per topic.
                if (getActiveMap() != null) {
                    if (getSelectedShape() != null) {
                        if (getSelectedShape().asBoundary() != null) {
                            // A boundary with more than 250 sub ids is left alone. A failed
                            // summary drops session 21.
                            if (getSelectedShape().asBoundary().getSubIdCount() > 250)
                                return;
                            ActionManager.startActionSession(getActiveMap(), 21);
                            Topic summary = getSelectedShape().asBoundary().createAttachedTopic(true);
                            if (summary == null) {
                                ActionManager.clearListener();
                                return;
                            }
                            ActionManager.release();
                            setSelectedShape(summary);
                        } else {
                            Shape target = getSelectedShape();
                            if (getSelectedShape().isInPage())
                                target = getSelectedShape().getParentLayer();
                            if (target == null)
                                return;
                            Vector targets = new Vector();
                            Shape targetTopic = target.asTopic();
                            // Targets: a topic that is not the main idea, or those of a
                            // multi-selection's first getSelectionCount children that are topics.
                            if (targetTopic != null && targetTopic.getShapeType() != ElementId.ID4_MainIdea) {
                                targets.add(targetTopic);
                            } else if (target.asMultiTopic() != null) {
                                MultiTopic multiTopic = target.asMultiTopic();
                                for (int i = 0; i < multiTopic.getSelectionCount(); i++) {
                                    Topic selected = multiTopic.getChildShapes().get(i).asTopic();
                                    if (selected != null)
                                        targets.add(selected);
                                }
                            }
                            if (targets.isEmpty())
                                return;
                            ActionManager.startActionSession(getActiveMap(), 18);
                            ActionManager.notifyProgressBatch(2, targets, 1);
                            Vector<DiagramShape> callouts = new Vector<DiagramShape>();
                            CalloutShape callout = null;
                            // Walked from the last target, so the callout made last, which is then
                            // selected, belongs to the first target.
                            for (int i = targets.size() - 1; i >= 0; i--) {
                                Topic topic = ((DiagramShape) targets.get(i)).asTopic();
                                Shape created = getActiveMap().createShape(ElementId.ID4_Callout, true);
                                if (created != null &&
                                        created.asCallout() != null) {
                                    callout = created.asCallout();
                                    callout.updateSize(true);
                                    getActiveMap().insertNode(callout);
                                    callouts.add(callout);
                                    topic.insertSubShape(callout, -1, false);
                                    callout.setAnchorFrom(topic);
                                    RectF bounds = new RectF(topic.getLocalBounds(true));
                                    PointF position = new PointF();
                                    // Placement outside top and bottom layouts: a Fish topic with
                                    // an even child count puts the callout 20 units per existing
                                    // callout to the side, above or below; others use 15 per
                                    // callout and put it above. Centre x 100 with 2 callouts in a
                                    // right Fish layout gives 140.
                                    if (topic.getLayout() != LayoutMode.OLyt_Top &&
                                            topic.getLayout() != LayoutMode.OLyt_Bottom) {
                                        if (LayoutConstants.isFishMode(topic.getLayout()) &&
                                                topic.hasEvenChildCount()) {
                                            if (LayoutConstants.isFishRightMode(topic.getLayout())) {
                                                position.x = bounds.centerX() + topic.getCalloutCount() * 20;
                                            } else {
                                                position.x = bounds.centerX() - topic.getCalloutCount() * 20;
                                            }
                                            if (LayoutConstants.isFishUpMode(topic.getLayout())) {
                                                // Above means the top minus half the callout height
                                                // minus 15: top 50 and height 40 give y 15.
                                                position.y = bounds.top - callout.getHeight() * 0.5F - 15.0F;
                                            } else {
                                                position.y = bounds.bottom + topic.getLabelHeight() + callout.getHeight() * 0.5F + 15.0F;
                                            }
                                        } else {
                                            if (LayoutConstants.isFishRightMode(topic.getLayout())) {
                                                position.x = bounds.centerX() - topic.getCalloutCount() * 15;
                                            } else {
                                                position.x = bounds.centerX() + topic.getCalloutCount() * 15;
                                            }
                                            position.y = bounds.top - callout.getHeight() * 0.5F - 15.0F;
                                        }
                                    } else {
                                        // Top and bottom layouts put the callout to the right:
                                        // centre x plus its width, the map's hSpacing and 10, at
                                        // the topic's centre y.
                                        position.x = bounds.centerX() + callout.getWidth() + getActiveMap().hSpacing + 10.0F;
                                        position.y = bounds.centerY();
                                    }
                                    callout.moveTo(position);
                                    callout.applyColorTheme(getActiveMap().getTheme(), true);
                                    callout.updateBounds(true);
                                    callout.updateRoute(topic, true);
                                    callout.setAnchorTopic(topic, false);
                                    callout.updateResolvedLayout();
                                }
                                StyleFollow.applyStyleFollow(topic, topic, callout, false);
                            }
                            // The map is relaid out before the new callouts are reported added and
                            // the session is released.
                            MapLayoutHelper.relayoutMap(getActiveMap());
                            ActionManager.notifyShapesAdded(callouts);
                            ActionManager.release();
                            setSelectedShape(callout);
                            getActiveMap().updateLayout();
                            refreshCanvas();
                            if (callout != null) {
                                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_active_shape_change", DiagramShape.class).post(callout);
                                LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_edit_item", DiagramShape.class).post(callout);
                            }
                            LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).post(Boolean.valueOf(true));
                        }
                        PageViewListener pageView = EditorController.this.view;
                        if (pageView != null)
                            pageView.recycle();
                    }
                }
            }
        });

    }

    public void editNote(final DiagramPage page, final Topic topic, final NoteItem note) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. The LayoutCommand goes straight onto the page's undo manager.
                // Then the note is copied into the topic's note and the map laid out, and event 9
                // follows.
                StyleCommand command = new LayoutCommand(topic, "Edit Note");
                command.flagAllShapes(0);
                if (!LayoutConstants.isSectorMode(topic.getLayout()) &&
                        !LayoutConstants.isCircleMode(topic.getLayout()))
                    command.addFlagEntry(EditorController.this.getSelectedShape(), 8192);
                page.getUndoManager().push(command);
                topic.getNote().copyFrom(note);
                topic.refreshLayout();
                MapLayoutHelper.relayoutMap(page);
                page.updateLayout();
                EditorController.this.refreshCanvas();
                PageViewListener pageView = EditorController.this.view;
                if (pageView != null)
                    pageView.recycle();
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(Integer.valueOf(9));
            }
        });
    }

    public void hideSelection() {
        // Calls the view's scrollToTop.
        PageViewListener pageView = this.view;
        if (pageView != null) {
            pageView.scrollToTop();
        }
    }

    /**
     * Builds child topics from indented lines. position[0] is the shared line cursor, indent is
     * the number of leading characters cut from the text, and depth[0] counts open deeper calls,
     * so that a shallower line can return to the right caller.
     */
    public final void buildOutlineTree(Topic parent, String[] lines, int[] position, int indent, int[] depth) {
        Topic child = null;
        int level = this.firstNonSpaceIndex(lines[position[0]]);
        // Each call adds one child under parent with the current line, reports it added to the
        // open session and moves the cursor on.
        child = parent.addChildTopic(parent, false, false);
        if (child != null) {
            child.ensureTextHolder().setText(lines[position[0]].substring(indent));
            child.ensureTextHolder().updateLayout();
            child.refreshLayout();
            ActionManager.notifyShapeAdded(child);
            ++position[0];

            // Example: lines 'A', '  B', '  C', 'D' under P. B is deeper, so it is built under A
            // with depth 1. C is level with B and also goes under A. D is shallower, so C's call
            // steps the cursor back, depth returns to 0, and A's call reads D again as its own
            // level, making D a sibling of A. Empty lines are skipped.
            while (position[0] < lines.length) {
                if (!TextUtils.isEmpty(lines[position[0]])) {
                    int nextLevel = this.firstNonSpaceIndex(lines[position[0]]);
                    if (nextLevel > level) {
                        ++depth[0];
                        this.buildOutlineTree(child, lines, position, nextLevel, depth);
                    } else {
                        if (nextLevel != level) {
                            // A shallower line with no deeper call open is built under the same
                            // parent, and scanning goes on.
                            if (depth[0] != 0) {
                                --position[0];
                                --depth[0];
                                break;
                            }

                            this.buildOutlineTree(parent, lines, position, nextLevel, depth);
                        } else {
                            this.buildOutlineTree(parent, lines, position, nextLevel, depth);
                            break;
                        }
                    }
                }

                ++position[0];
            }
        }
    }

    public ClipArtShape insertClipArt(String filePath) {
        // Runs on the calling thread in session 66. The SVG file is imported with argument 48 in
        // every branch. Returns the clip art made or replaced, or null for other selections.
        DiagramPage map = getActiveMap();
        DiagramShape shape = getSelectedShape();
        ClipArtShape peerClip = null;
        if (map == null) {
            return null;
        }
        ActionManager.startActionSession(map, 66);
        ActionManager.notifyCommandState(2, false);
        // No selection: a new floating topic holding the clip art is placed at the view offset,
        // given its side against the main idea after relayout, and the clip art selected.
        if (shape == null) {
            Topic topic = map.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asTopic();
            topic.refreshBoundsBase(false);
            map.insertNode(topic);

            Shape theClipArt = map.findNodeOfTypeAndZ(ElementId.ID4_ClipArt, true);
            peerClip = theClipArt.asClipArt();
            if (peerClip != null) {
                peerClip.importSvgFile(filePath, 48);
                topic.appendChild(theClipArt, true);
                selectElement(topic);
            }
            ActionManager.notifyShapeAdded(topic);
            ActionManager.notifyShapeAdded(peerClip);

            topic.refreshLayout();
            topic.applyColorTheme(map.getColorTheme(), true);
            if (view != null) {
                PointF pt = view.getOffset();
                topic.moveTo(pt);
                topic.setPosition(pt);
            }
            MapLayoutHelper.relayoutMap(map);
            map.refreshLayout();
            ShapeNode mainIdea = map.findMainIdeaTopic(false);
            if (mainIdea != null
                    && topic.getPositionData().getXValue() < mainIdea.getPosition().getXValue()) {
                topic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            } else {
                topic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
            }
            selectElement(peerClip);
            updatePanel();
        } else if (ElementId.ID4_ClipArt == shape.getShapeType()) {
            Topic parent = shape.getParent().asTopic();

            if (parent != null) {
                ActionManager.notifyShapeChanged(parent, 8194);
            }

            ActionManager.notifyShapeRemoved(shape);
            peerClip = shape.asClipArt();
            if (peerClip != null) {
                peerClip.importSvgFile(filePath, 48);
                map.extendDirtyBounds(peerClip.getBounds());
            }
            if (parent != null) {
                parent.onDetach();
            }
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).setValue(1);

        } else if (shape.asTopic() != null || (shape.isInPage() && shape.getParent().asTopic() != null)) {
            Topic topic = shape.asTopic() != null ? shape.asTopic() : shape.getParent().asTopic();
            ActionManager.notifyShapeChanged(topic, 8194);
            if (topic.isSpecialFlag()) {
                ShapeNode top = topic.findTopPictureChild();
                if (top != null) {
                    top.getWidth();
                    top.getHeight();
                }
                topic.ungroupPictures();
            }
            peerClip = map.findNodeOfTypeAndZ(ElementId.ID4_ClipArt, true).asClipArt();
            if (peerClip != null) {
                peerClip.importSvgFile(filePath, 48);
                topic.appendChild(peerClip, true);
                if (!topic.isSpecialFlag()) {
                    selectElement(peerClip);
                }
            }
            ActionManager.notifyShapeAdded(peerClip);
            topic.onDetach();
        }

        ActionManager.release();
        setSelectionEnabled(false);
        if (view != null) {
            view.invalidateView();
        }
        return peerClip;
    }

    public void commitNote(NoteItem item) {
        // Replaces the current topic's note through editNote; nothing happens without a page or a
        // topic.
        DiagramPage map = getActiveMap();
        if (map == null) {
            return;
        }
        Topic topic = getCurrentTopic();
        if (topic == null) {
            return;
        }
        editNote(map, topic, item);
    }

    public void setSelectionEnabled(boolean enabled) {
        // Enables or disables the SelectTool; nothing happens without a current page.
        if (getEditor() != null) {
            getEditor().setEnabled(enabled);
        }
    }

    @Override
    public int refreshSearch(String text, int searchFlags) {
        // Always searches again, and keeps searchIndex when it is still inside the new matches,
        // otherwise uses 0. Returns 2 without a map, 0 or 3 with no match, 3 for a locked match
        // when bit 0x10 is set, and otherwise 5 after queuing the selection.
        if (getActiveMap() == null) return 2;
        searchResults.clear();
        this.lastPath = text;
        boolean hasResult = getActiveMap().removeMatching(text, searchResults, searchFlags);
        int result;
        if (searchResults.size() == 0) {
            result = hasResult ? 3 : 0;
        } else {
            if (searchIndex >= searchResults.size() || searchIndex < 0) {
                searchIndex = 0;
            }
            int id = searchResults.get(searchIndex).getCount();
            if ((searchFlags & 0x10) != 0) {
                DiagramShape shape = getActiveMap().getShapeById(id);
                if (shape != null && shape.isLocked()) {
                    return 3;
                }
            }
            selectShapeById(id, searchFlags, true, false);
            result = 5;
        }
        return result;
    }

    public void scrollCanvasBy(PointF pointF) {
        // Passes the point to the view's setOffset.
        if (view != null) {
            view.setOffset(pointF);
        }
    }

    public Completable renderAsync(Context context, int maxSize, SpannableString text, int viewWidth, String fileName) {
        // Argument mapping to addTextAnnotation: maxSize is the topic id, viewWidth the block
        // index, and fileName the markup string.
        return Completable.fromAction(() -> addTextAnnotation(maxSize, context, text, viewWidth, fileName)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void notifyDocEvent(int docEvent) {
        // Uses setValue rather than post, unlike most events in this class.
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_doc_event", Integer.class)
                .setValue(docEvent);
    }

    public void addMainIdea(DiagramPage map, String defaultText, boolean updateDimensions) {
        // Calls setMainIdea with the redraw on.
        setMainIdea(map, defaultText, true, updateDimensions);
    }

    public void generateMapFromText(String title, String body) {
        // Theme -1 builds the outline without applying a theme or posting the finish event.
        generateMapAsync(title, body, -1);
    }

    public DiagramShape getSelected() {
        // The activeShape field, which can differ from the SelectTool's selection.
        return activeShape;
    }

    public float getCanvasScale() {
        // 0 without a view.
        return view != null ? view.getZoom() : 0;
    }

    public void setMainIdea(DiagramPage map, String text, boolean shouldRefresh, boolean updateDimensions) {
        // A new main idea node gets super id 0, the map's layout mode, and text only when text is
        // not empty. It is inserted, the theme is applied and the map's bounds are updated.
        if (map != null) {
            Shape mainIdea = map.findNodeOfTypeAndZ(ElementId.ID4_MainIdea, true);
            if (mainIdea != null && mainIdea.asTopic() != null) {
                Topic topic = mainIdea.asTopic();
                topic.setSuperId(0);
                topic.updateSize(true);
                topic.setLayoutWithDefault(map.getLayoutMode(), false);

                if (!TextUtils.isEmpty(text)) {
                    topic.ensureTextHolder().setText(text);
                }
                map.insertNode(topic);
                map.applyTheme(map.getColorTheme(), true);
                map.updateBounds(updateDimensions);
            }

            if (shouldRefresh) {
                if (view != null) {
                    view.invalidateView();
                }
            }
        }
    }

    public void generateMapAsync(String title, String text, int themeId) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task that turns text into an outline of topics in session 15. split
                // drops trailing empty strings: a text that is one line break gives no lines and
                // ends the task, while an empty text gives one empty line, which still becomes a
                // topic.
                String[] lines = text.split("\n");
                DiagramPage map = getActiveMap();
                if (map == null || lines.length == 0) return;

                Topic anchorTopic = null;
                DiagramShape selectedShape = getSelectedShape();
                // Anchor: the selected topic, or else a new floating topic with title as its text,
                // placed at the view offset and given its side against the main idea.
                if (selectedShape != null && selectedShape.asTopic() != null) {
                    anchorTopic = selectedShape.asTopic();
                }

                // The session opens on the map that the document's getEditor().getActiveMap()
                // returns.
                ActionManager.startActionSession(EditorController.documentOf(EditorController.this).getEditor().getActiveMap(), 15);
                ActionManager.notifyCommandState((selectedShape != null && selectedShape.isMainIdea() ? 557058 : 32770) | 0x800 | 0x10 | 4 | 0x2000, false);

                if (anchorTopic == null) {
                    anchorTopic = map.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asTopic();
                    anchorTopic.refreshBoundsBase(false);
                    anchorTopic.ensureTextHolder().setText(title);
                    anchorTopic.ensureTextHolder().updateLayout();
                    anchorTopic.refreshLayout();
                    map.insertNode(anchorTopic);
                    if (view != null) {
                        PointF pt = view.getOffset();
                        anchorTopic.moveTo(pt);
                        anchorTopic.setPosition(pt);
                    }

                    ShapeNode mainIdea = map.findMainIdeaTopic(false);
                    if (mainIdea != null
                            && anchorTopic.getPositionData().getXValue() < mainIdea.getPosition().getXValue()) {
                        anchorTopic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
                    } else {
                        anchorTopic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
                    }

                    anchorTopic.applyColorTheme(map.getColorTheme(), true);
                    ActionManager.notifyShapeAdded(anchorTopic);
                } else {
                    if (anchorTopic.isEditing()) {
                        LayoutUtil.collapseGroupAsync(anchorTopic);
                    }
                    String concatText = anchorTopic.ensureTextHolder().getTextModel().concatText();
                    // An existing anchor takes title only when its text is empty or equals its
                    // type name.
                    if (!TextUtils.isEmpty(title)
                            && (TextUtils.isEmpty(concatText) || concatText.equals(anchorTopic.getTypeName()))) {
                        anchorTopic.ensureTextHolder().setText(title);
                        anchorTopic.ensureTextHolder().updateLayout();
                        anchorTopic.refreshLayout();
                    }

                    ActionManager.notifyShapeDeleted(anchorTopic);
                }

                final int[] index = {0};
                final int[] parentId = {0};
                // The first line's leading spaces set the indent that is cut from every line. The
                // cursor and the depth both start at 0.
                int rootId = EditorController.resolveIdByName(EditorController.this, lines[0]);
                EditorController.pushLayout(EditorController.this, anchorTopic, lines, index, rootId, parentId);

                // A themeId above -1 applies a clone of that theme when the store has it.
                if (themeId > -1) {
                    Theme drawTheme = EditorController.documentOf(EditorController.this).getThemeStore().getThemeById(themeId);
                    if (drawTheme != null) {
                        map.applyTheme(drawTheme.clone(), true);
                    }
                }

                MapLayoutHelper.relayoutMap(map);

                map.refreshLayout();

                updatePanel();

                ActionManager.release();

                if (view != null) {
                    view.invalidateView();
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).setValue(true);
                if (themeId > -1)
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_generated_map_finish", Boolean.class).setValue(true);
            }
        });
    }

    public PointF scalePoint(PointF pt) {
        // Scales fractions by the active map's size: (0.5, 0.25) on a 2000 by 1000 map gives
        // (1000, 250).
        return new PointF(pt.x * getActiveMap().getWidth(), pt.y * getActiveMap().getHeight());
    }

    public Rect getVisibleRect(boolean shouldOffset) {
        // An empty Rect without a view.
        return view != null ? view.getPageRect(shouldOffset) : new Rect();
    }

    public void resetMainIdea(DiagramPage map, boolean updateDimensions) {
        // Calls setMainIdea with no text and a redraw.
        setMainIdea(map, null, true, updateDimensions);
    }

    public void insertImage(String fileName, String sourceFile) {
        // Runs on the calling thread. The view is redrawn first. An editable SelectTool, no map,
        // an empty name or either file missing ends the method before session 28 opens.
        refreshView();
        if (getEditor().isEditable()) return;
        DiagramPage map = getActiveMap();
        if (map == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(sourceFile)) return;
        File srcFile = new File(fileName);
        File destFile = new File(sourceFile);
        if (!srcFile.exists() || !destFile.exists()) return;
        ActionManager.startActionSession(map, 28);
        ActionManager.notifyCommandState(2, false);
        DiagramShape shape = getSelectedShape();
        String format = fileName.substring(fileName.lastIndexOf(".") + 1);
        // A selected image with no table or formula is imported again in place through
        // importPencilImage, and its bounds are added to the dirty area.
        if (shape != null && shape.getShapeType() == ElementId.ID4_Image && !shape.asFlags().hasTable() && !shape.asFlags().hasFormula()) {
            Topic topic = shape.getParent().asTopic();
            if (topic != null) {
                ActionManager.notifyShapeChanged(topic, 8194);
            }
            ActionManager.notifyShapeRemoved(shape);
            ImageShape image = shape.asFlags();
            image.importPencilImage(fileName, format, sourceFile);
            map.extendDirtyBounds(image.getBounds());
            if (topic != null) {
                topic.onDetach();
            }
            LiveDataBus.getInstance()
                    .getOrCreateChannel("bus_key_doc_event", Integer.class)
                    .setValue(1);
        } else if (shape != null && shape.asTopic() != null) {
            Topic topic = shape.asTopic();
            ActionManager.notifyShapeChanged(topic, 8194);
            float w = 0;
            float h = 0;
            if (topic.isSpecialFlag()) {
                ShapeNode image = topic.findTopPictureChild();
                if (image != null) {
                    w = image.getWidth();
                    h = image.getHeight();
                }
                topic.ungroupPictures();
            }

            ImageShape image = map.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asFlags();
            if (image != null) {
                topic.appendChild(image, true);
                if (w > 0 || h > 0) {
                    image.setWidth(w);
                    image.setHeight(h);
                }
                image.importPencilImage(fileName, format, sourceFile);
                image.updateMatrix();
                image.updateBounds(false);
                topic.appendChild(image, true);
                if (!topic.isSpecialFlag()) {
                    selectElement(image);
                }
                ActionManager.notifyShapeAdded(image);
            }
            topic.onDetach();
        } else {
            ImageShape image = map.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asFlags();
            if (image != null) {
                map.appendChild(image, true);
                image.importPencilImage(fileName, format, sourceFile);
                if (view != null) {
                    PointF pt = view.getOffset();
                    image.setPositionXY(pt.x, pt.y);
                }
                image.updateMatrix();
                image.updateBounds(false);
                ActionManager.notifyShapeAdded(image);
            }
            MapLayoutHelper.relayoutMap(map);
            map.refreshLayout();
            updatePanel();
        }
        ActionManager.release();
        setSelectionEnabled(false);
        if (view != null) {
            view.invalidateView();
        }
    }

    public void refreshCanvas() {
        // Calls the view's clearSelection.
        if (view != null) {
            view.clearSelection();
        }
    }

    /** Drops the text block of an edit in progress: the select tool's anchor that enterEditMode made. */
    public void cancelEditing() {
        if (getEditor() != null) {
            getEditor().setAnchor(null);
        }
    }

    /** Marks the shown page as changed, so the cached search results are found again. */
    public void setPageChanged(boolean changed) {
        this.dirty = changed;
    }

    /** Leaves the text edit state that enterEditMode set (click count 2); the select tool goes idle. */
    public void exitEditMode() {
        setClickCount(0);
        resetTool();
    }

    public PointF screenToCanvas(PointF pt) {
        // An empty PointF without a view.
        return view != null ? view.toPageCoordinate(pt) : new PointF();
    }

    public void addPage(String mapTitle, int themeId, int position, boolean updateDimensions) {
        // Adds a page with theme 31 and OLyt_Map, unless themeId is 0 and a map is active; then
        // the active map's theme id, layout mode and layout-any setting are copied. Any other
        // themeId still gives theme 31.
        DiagramPage nMap = PageManager.createPage(document, mapTitle);
        int theme = 31;
        LayoutMode mode = LayoutMode.OLyt_Map;
        if (themeId == 0 && getActiveMap() != null) {
            theme = getActiveMap().getColorTheme().getThemeIdValue();
            mode = getActiveMap().getLayoutMode();
            if (getActiveMap().isLayoutAny()) {
                nMap.setLayoutAnyRefresh(true);
            }
        }
        setMainIdea(nMap, null, false, updateDimensions);
        nMap.setLayoutModeAndRefresh(mode, true);
        Theme drawTheme = document.getThemeStore().getThemeById(theme);
        if (drawTheme != null) {
            nMap.applyTheme(drawTheme.clone(), true);
            nMap.refreshLayout();
        }

        // A position inside the page list inserts there; any other value appends.
        if (position < document.getPages().size() && position >= 0) {
            document.getPages().add(position, nMap);
        } else {
            document.getPages().add(nMap);
        }
        final Context context = getDocuments().getContext();
        // The page is centred on the screen: the offsets are minus half the screen width and minus
        // half its height.
        nMap.setViewTransform(ScreenScale.getDensity(), -ScreenUtils.getScreenWidth(context) * 0.5f,
                -ScreenUtils.getScreenHeight(context) * 0.5f);
        document.setErrorMode(true);
    }

    public void applyHyperlinks(List<Relation> relations, String fileId, int pageId) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Worker-pool task. Relations from the document's own cloud file are ignored.
                // Otherwise each relation is added to the target links of its to topic and removed
                // from the source links of its from topic, on the page with pageId (the last
                // match). No undo step and no relayout.
                if (fileId.equals(String.valueOf(EditorController.documentOf(EditorController.this).getCloudFile().getFileId()))) {
                    return;
                }
                Shape page = null;
                for (int i = 0; i < EditorController.documentOf(EditorController.this).getPages().size(); i++) {
                    if (EditorController.documentOf(EditorController.this).getPages().get(i).getIdValue() == pageId) {
                        page = EditorController.documentOf(EditorController.this).getPages().get(i);
                    }
                }
                if (page == null) {
                    return;
                }
                for (int i = 0; i < relations.size(); i++) {
                    Shape toTopic = page.findById(relations.get(i).getToId(), true);
                    if (toTopic != null && toTopic.asTopic() != null) {
                        toTopic.asTopic().ensureTextHolder().getLinks().addTargetLink(relations.get(i));
                    }
                    Shape fromTopic = page.findById(relations.get(i).getFromId(), true);
                    if (fromTopic != null && fromTopic.asTopic() != null) {
                        fromTopic.asTopic().ensureTextHolder().getLinks().getSourceLinks().remove(relations.get(i));
                    }
                }
            }
        });
    }

    /**
     * Finds a nearby topic of the selection that is not in the given shapes.
     */
    public DiagramShape findSiblingTopic(Vector<DiagramShape> shapes) {
        // Returns null for an editable SelectTool, no selection or no map. A line returns its
        // findChild(true) and a rect its findChild().
        if (getEditor().isEditable()) return null;
        Shape shape = getSelectedShape();
        if (shape == null) return null;
        DiagramPage map = getActiveMap();
        if (map == null) return null;
        Topic tpc = null;
        if (shape.asTopic() != null) {
            tpc = shape.asTopic();
        } else if (shape.asStyled() != null) {
            tpc = shape.asStyled().getFirstSelectedTopic();
        } else if (shape.asLine() != null) {
            return shape.asLine().findChild(true);
        } else if (shape.asRect() != null) {
            return shape.asRect().findChild();
        }

        if (tpc == null) return null;

        Topic parent = tpc.getSuperShape();
        // No super shape: callouts and summary topics use their anchor, boundary or super topic.
        // Other topics look among the visible topics of the same type.
        if (parent == null) {
            CalloutShape summary = tpc.asGroup();
            if (summary != null || tpc.getShapeType() == ElementId.ID4_SummaryTopic) {
                // A callout with super id 0 returns its anchor shape, or its super topic when it
                // has no anchor.
                if (tpc.asGroup() != null && tpc.getSuperId() == 0) {
                    MindShape anchor = tpc.asGroup().getAnchorShape();
                    return anchor == null ? tpc.getSuperTopic() : anchor;
                }

                BoundaryShape boundary = tpc.getSuperTopicNode();
                // When every child of the boundary is in the selection, the first selected topic's
                // super shape is returned, or null.
                if (boundary != null) {
                    Vector nodes = boundary.getChildren();
                    boolean contains = true;
                    for (int i = 0; i < nodes.size(); i++) {
                        if (shape.asStyled() != null
                                ? !shape.asStyled().containsChild((DiagramShape) nodes.get(i))
                                : shape != nodes.get(i)) {
                            contains = false;
                        }
                    }

                    if (contains) {
                        if (shape.asStyled() != null) {
                            Vector<Topic> depKids = shape.asStyled().getSelectedTopics();
                            for (int i = 0; i < depKids.size(); i++) {
                                Topic depSummary = depKids.get(i).getSuperShape();
                                if (depSummary != null) {
                                    return depSummary;
                                }
                            }
                        }
                        return null;
                    }
                }
                return tpc.getSuperTopic();
            }
            // Floating and root topics: the next visible topic of the same type that is not being
            // removed, searched after tpc and then before it, with the main idea last.
            Vector<Topic> curLevelNodes = new Vector<>();
            map.collectVisibleTopics(curLevelNodes);
            int index = 0;
            for (int i = 0; i < curLevelNodes.size(); i++) {
                if (curLevelNodes.get(i) == tpc) {
                    index = i;
                    break;
                }
            }
            for (int i = index + 1; i < curLevelNodes.size(); i++) {
                if (curLevelNodes.get(i).getShapeType() == tpc.getShapeType()
                        && curLevelNodes.get(i) != tpc
                        && !shapes.contains(curLevelNodes.get(i))) {
                    return curLevelNodes.get(i);
                }
            }

            for (int i = index - 1; i >= 0; i--) {
                if (curLevelNodes.get(i).getShapeType() == tpc.getShapeType()
                        && curLevelNodes.get(i) != tpc
                        && !shapes.contains(curLevelNodes.get(i))) {
                    return curLevelNodes.get(i);
                }
            }
            return map.findMainIdea();
        } else {
            // With a parent: the next sub topic that is not being removed.
            Topic sibling = parent.getSubTopicAt(tpc.getId(), true);
            while (sibling != null && shapes.contains(sibling)) {
                sibling = parent.getSubTopicAt(sibling.getId(), true);
            }
            if (sibling != null) {
                // In map layouts a sibling on the other side of the parent from tpc is passed over
                // for the topic getTopicAt gives, when that one is on tpc's side.
                if (LayoutConstants.isMapMode(parent.getLayout())) {
                    if (tpc.getPosition().getXValue() > parent.getPosition().getXValue()) {
                        if (sibling.getPosition().getXValue() < parent.getPosition().getXValue()) {
                            Topic brother = parent.getTopicAt(tpc.getId(), true);
                            if (brother != null && brother.getPosition().getXValue() > parent.getPosition().getXValue()) {
                                return brother;
                            }
                        }
                    } else if (sibling.getPosition().getXValue() > parent.getPosition().getXValue()) {
                        Topic brother = parent.getTopicAt(tpc.getId(), true);
                        if (brother != null && brother.getPosition().getXValue() < parent.getPosition().getXValue()) {
                            return brother;
                        }
                    }
                }
                return sibling;
            }

            // No next sibling: the getTopicAt chain, skipping removed topics, and then the parent.
            sibling = parent.getTopicAt(tpc.getId(), true);
            while (sibling != null && shapes.contains(sibling)) {
                sibling = parent.getTopicAt(sibling.getId(), true);
            }
            if (sibling != null) {
                return sibling;
            }
            return parent;
        }
    }

    public float getMinZoom() {
        // 0 without a view.
        return view != null ? view.getMinZoom() : 0;
    }

    public boolean isLayoutEditable() {
        // False without a map or in a radial layout mode.
        if (getActiveMap() == null) return false;
        return !LayoutConstants.isRadialMode(getActiveMap().getLayoutMode());
    }

    public Observable createStyledTopic(String layout, String newName) {
        // layout and newName are passed as markShapesRx's mark type and payload.
        return markShapesRx(layout, newName, getSelectedShape());
    }

    public void selectElement(DiagramShape shape) {
        // A null shape also clears the SelectTool's anchor before select(null).
        if (getEditor() != null) {
            if (shape == null) {
                getEditor().setAnchor(null);
            }
            getEditor().select(shape);
        }
    }

    public PageViewListener getView() {
        return view;
    }


    /**
     * Writes an AI translation back to the map: the translated text goes in as a child of the
     * selected topic (the one the source text was taken from), or of the main idea.
     */
    public void applyTranslation(String source, String translation) {
        if (TextUtils.isEmpty(translation)) {
            return;
        }
        List<String> texts = new ArrayList<>();
        texts.add(translation);
        addTextItems(texts);
    }

    /**
     * Clears what the select tool draws over the page after the page was reloaded: the hovered
     * shape is dropped and the selection's handles are rebuilt.
     */
    public void clearOverlay() {
        if (getEditor() == null) {
            return;
        }
        getEditor().setHoverShape(null);
        getEditor().resetHandles();
        getEditor().updateHandles(true);
    }

    /** Returns the select tool to its idle state when a touch gesture ends. */
    public void resetTool() {
        if (getEditor() != null) {
            getEditor().activate();
        }
    }

    /** The page point at the view's top left for a scroll offset given in view pixels (offset / page scale). */
    public PointF getScrolledPoint(PointF scroll) {
        // Example: scroll (300, 150) at scale 1.5 gives (200, 100). Needs an active map.
        float scale = getActiveMap().getMatrixScale();
        return new PointF(scroll.x / scale, scroll.y / scale);
    }

    /**
     * Lays out the active map of a freshly opened document (a cloud preview or history version)
     * before its first refreshView. Does nothing without an active map.
     */
    public void initLayout() {
        DiagramPage page = getActiveMap();
        if (page != null) {
            MapLayoutHelper.relayoutMap(page);
            page.refreshLayout();
        }
    }

    /** Hides the topic bubble menu (BubbleMenuManager), as the page views do. */
    public void hideBubble() {
        app.pattern.editor.BubbleMenuManager.getInstance().dismiss();
    }

    /** After an undo or redo: the selection handles and the panel follow the changed page, and the view draws it again. */
    public void refreshHistory() {
        if (getEditor() != null) {
            getEditor().updateHandles(false);
        }
        updatePanel();
        refreshDocument();
    }

    /** After the editor's mode changed: the bubble menu closes and the selection and the page are drawn again. */
    public void refreshState() {
        hideBubble();
        updatePanel();
        refreshDocument();
    }

    /**
     * Whether a connector can start at the selection, by the rule enterEditMode uses to find the
     * shape it creates one from: an in-page child counts as its parent layer, and that must be a
     * topic, or a boundary line that is the selection itself.
     */
    public boolean canInsertConnector() {
        Shape selected = getSelectedShape();
        if (selected == null) {
            return false;
        }
        Shape owner = selected.isInPage() ? selected.getParentLayer() : selected;
        return owner != null && (owner.asListener() != null || (owner.asLine() != null && selected.asLine() != null));
    }
}
