package app.editor.control;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.melnoro.edbean.R;
import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import doc.editor.input.DocumentBridge;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.hyperlink.HyperlinkEntry;
import app.hyperlink.HyperlinkGroup;
import app.hyperlink.NoteItem;
import app.marks.Mark;
import app.marks.MarkGroup;
import app.core.mind.model.search.SearchResult;
import app.format.types.ElementId;
import app.edit.command.ActionManager;
import app.edit.command.GroupEditCommand;
import app.edit.command.LayoutCommand;
import app.edit.command.StyleCommand;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 编辑模式控制器：折叠、插图、标记、搜索、超链接、备注、外框、标注及大纲导入等编辑操作。
 */
public class EditorController implements DocumentBridge {

    public PageView view;
    public final MindDocument document;
    public DiagramShape anchorShape;
    public int cursorPos;
    public final List<SearchResult> searchResults;
    /**
     * -1 until the first search, then 0 after each search.
     */
    public int searchIndex = -1;
    public String lastQuery;
    public boolean locked;
    /**
     * When set, the next search ignores cached results.
     */
    public boolean dirty;
    public boolean busy = false;
    public int clickCount;
    public final List<MarkGroup> markers;

    public void groupSelected(final int topicId, final boolean collapse) {
        // Folding runs on a worker thread and reads the active map at run time, not at call time.
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramPage page = getActiveMap();
                if (page == null)
                    return;
                Topic topic = page.getTopicById(topicId);
                if (topic == null)
                    return;
                Vector<MindShape> shapes = new Vector<>();
                if (collapse) {
                    topic.collectWithFlags(shapes, false, false);
                    Vector related = new Vector();
                    for (MindShape shape : shapes) {
                        shape.clearFlags(4096);
                        if (shape == topic)
                            continue;
                        related.add(shape);
                        // Parents of hidden shapes that lie outside the collected set also get the
                        // toggler id of this topic.
                        MindShape superShape = page.getMindShapeById(shape.getSuperId());
                        if (superShape != null && !shapes.contains(superShape))
                            related.add(superShape);
                    }
                    // The topic itself is always in the set, so fewer than two shapes means there
                    // is nothing to fold. Flag 4096 has already been cleared by this point.
                    if (shapes.size() < 2)
                        return;
                    // The undo step is recorded and closed before the toggler ids and collapsed
                    // state change below.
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
                    topic.collectLinkedTopics(shapes, false);
                    for (MindShape shape : shapes)
                        shape.clearFlags(4096);
                    // The undo step is recorded only when no action session is already open. Flag
                    // 8192 is set on the other shapes just while the command is noted, then
                    // cleared again.
                    if (ActionManager.currentPage == null) {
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

    public DiagramShape getSelectedShape() { return getEditor() == null ? null : getEditor().getCurrentShape(); }

    public void showPage(int flags) {
        if (this.document.getPages().size() > 0) {
            int index = this.document.getActiveIndex();
            // An out-of-range active index falls back to the first page. With no pages nothing
            // opens.
            if (index < 0 || index >= this.document.getPages().size())
                index = 0;
            openPage((DiagramPage) this.document.getPages().get(index), flags);
        }
    }

    public void insertPicture(final DiagramShape source, final String imageData, final String fileName) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (getActiveMap() == null)
                    return;
                ImageShape image = null;
                Shape sourceShape = source;
                if (sourceShape != null)
                    image = sourceShape.asImage();
                // Nothing is done when there is neither image data nor an image shape to reuse.
                if (TextUtils.isEmpty(imageData) && image == null)
                    return;
                // The extension is the text after the last dot. For "photo.png" it is "png". A
                // name without a dot yields the whole name.
                int lastIndexOf = fileName.lastIndexOf(".");
                String extension = fileName.substring(lastIndexOf + 1);
                ActionManager.startActionSession(getActiveMap(), 28);
                ActionManager.notifyCommandState(2, false);
                if (getSelectedShape() == null) {
                    Topic floating = getActiveMap().createShape(ElementId.ID4_Floating, true).asTopic();
                    floating.updateSize(false);
                    getActiveMap().addFloatingShape(floating);
                    Shape imageHolder = getActiveMap().createShape(ElementId.ID4_Image, true);
                    ImageShape newImage = imageHolder.asImage();
                    if (newImage != null) {
                        newImage.setImageData(imageData);
                        newImage.importImage(fileName, extension);
                        floating.appendChild(imageHolder, true);
                        setSelectedShape(floating);
                    }
                    ActionManager.notifyShapeUpdated(floating);
                    ActionManager.notifyShapeUpdated(newImage);
                    floating.refreshLayout();
                    floating.applyTheme(getActiveMap().getTheme(), true);
                    PageView pageView = view;
                    if (pageView != null) {
                        PointF point = pageView.getOffset();
                        floating.moveTo(point);
                        floating.setPosition(point);
                    }
                    MapLayoutHelper.relayoutMap(getActiveMap());
                    getActiveMap().updateLayout();
                    ShapeNode root = getActiveMap().getRootNode(false);
                    // A floating image topic left of the root's anchor uses the left-map layout,
                    // and otherwise the right-map layout. Its position is first set to the view
                    // offset.
                    if (root != null && floating.getLocation().getX() < root.getAnchor().getX()) {
                        floating.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
                    } else {
                        floating.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
                    }
                    updatePanel();
                } else {
                    ElementId imageType = ElementId.ID4_Image;
                    if (imageType == getSelectedShape().getShapeType()) {
                        Topic parent = getSelectedShape().getParent().asTopic();
                        if (parent != null)
                            ActionManager.notifyShapeChanged(parent, 8194);
                        ActionManager.notifyShapeModified(getSelectedShape());
                        ImageShape selectedImage = getSelectedShape().asImage();
                        selectedImage.importImage(fileName, extension);
                        selectedImage.setImageData(imageData);
                        getActiveMap().registerImage(selectedImage.getImageKey());
                        if (parent != null)
                            parent.reflow();
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
                    } else if (getSelectedShape().asTopic() != null || (getSelectedShape().isInPage() && getSelectedShape().getParent().asTopic() != null)) {
                        Topic topic = getSelectedShape().asTopic();
                        if (topic == null)
                            topic = getSelectedShape().getParent().asTopic();
                        ActionManager.notifyShapeChanged(topic, 8194);
                        if (topic.hasPicture())
                            topic.removePicture();
                        int created;
                        // A passed-in image shape is reused and reported as updated. A newly
                        // created one is reported as added.
                        if (image != null) {
                            created = 0;
                        } else {
                            image = getActiveMap().createShape(imageType, true).asImage();
                            created = 1;
                        }
                        if (image != null) {
                            image.setImageData(imageData);
                            image.importImage(fileName, extension);
                            topic.appendChild(image, true);
                            if (!topic.hasPicture())
                                setSelectedShape(image);
                            if (created != 0) {
                                ActionManager.notifyShapeAdded(image);
                            } else {
                                ActionManager.notifyShapeUpdated(image);
                            }
                        }
                        topic.reflow();
                    }
                }
                ActionManager.release();
                setUpdating(false);
                PageView currentView = EditorController.this.view;
                if (currentView != null)
                    currentView.refresh();
            }
        });
    }


    /**
     * 移除标记库中已不存在的主题标记
     */

    public void relinkMissingImages() {
        if (getActiveMap() == null) return;

// 1. 重置标记库
        getDocument().getMarkLibrary().reset();

// 2. 准备基础数据结构
        Vector<Topic> changedTopics = new Vector<>();
        Vector removed = new Vector();
        Vector<Shape> shapes = this.getActiveMap().getShapes();

        boolean updated = false;

// 3. 遍历页面上的图形
        for (int i = 0; i < shapes.size(); ++i) {
            Shape host = shapes.get(i).getHost();
            if (host != null) {
                Topic topic = host.asTopic();
                if (topic != null) {
                    // 4. 检查主题中的标记
                    for (int j = 0; j < topic.getChildren().size(); ++j) {
                        Shape child = (Shape) topic.getChildren().get(j);
                        if (child != null && child.asMark() != null) {
                            TodoMark mark = child.asMark();
                            Mark libraryMark = this.document.getMarkLibrary()
                                    .findMark(mark.getMarkGroup(), mark.getMarkKey());
                            if (libraryMark == null) {
                                // Marks not found in the library are collected here. They are
                                // removed from the topic's children only after the scan over those
                                // children ends.
                                topic.removeMark(child.asMark(), true, true);
                                removed.add(mark);
                                updated = true;
                            } else {
                                libraryMark.addTopicId(topic.getId());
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
                        // The list is cleared per topic, so each topic removes only its own marks.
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
        if (this.getActiveMap() == null) return 2;

        boolean sameQuery = query.equals(this.lastQuery);
        // A new query clears the cached results and restarts the index.
        if (!sameQuery) {
            this.searchIndex = 0;
            this.searchResults.clear();
            this.lastQuery = query;
        }
// 2. 判断是否需要搜索
        boolean hasResults = false;
        // Cached results are reused only when some exist and the document is not dirty. Otherwise
        // the map is searched again.
        if (!this.searchResults.isEmpty() && !this.dirty) {
            hasResults = false;
        } else {
            this.searchResults.clear();
            hasResults = this.getActiveMap().findMatches(query, this.searchResults, flags);
            this.normalizeLinks();
        }
// 3. 检查搜索结果
        if (this.searchResults.size() == 0) {
            // Return codes are 2 for no active map, 0 for no match, and 3 when matching reported a
            // hit but the list is empty. 3 is also returned when the first hit is locked and flag
            // bit 16 is not set. 5 means the first hit was selected.
            return hasResults ? 3 : 0;
        } else {
            // Every call jumps to the first result, even for a repeated query.
            this.searchIndex = 0;
            int shapeId = this.searchResults.get(0).getShapeId();

            if ((flags & 16) == 0) {
                DiagramShape shape = this.getActiveMap().getShapeById(shapeId);
                if (shape != null && shape.isLocked()) {
                    return 3;
                }
            }

            this.selectTopic(shapeId, flags, true, false);
            return 5;
        }
    }

    public List<MarkGroup> getSidebarItems() {
        // The same list instance is cleared and refilled on every call, so an earlier returned
        // list changes too. It holds copies of the groups.
        this.markers.clear();
        if (this.getDocument() == null) return this.markers;
        List<MarkGroup> groups = this.getDocument().getMarkSettings().getMarkGroups();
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
                // The undo command is pushed before the links are replaced, so it captures the old
                // state.
                EditorController.this.getActionStack().push(command);
                HyperlinkGroup group = topic.getHyperlinks();
                group.getLinks().clear();
                group.getLinks().addAll(links);
                List<String> list = new ArrayList<String>();
                int k = 1;

                for (int i = 0; i < group.getLinks().size(); ++i) {
                    HyperlinkEntry entry = (HyperlinkEntry) group.getLinks().get(i);
                    // Entries are renumbered from 1 and renamed H1, H2, … in list order, whatever
                    // their earlier index.
                    entry.setIndex(i + 1);
                    entry.setName("H" + (i + 1));
                    if (entry.getType() != 3) {
                        list.add(entry.getDescription());
                    }
                    if (entry.getType() == 3) {
                        String description = entry.getDescription();

                        // Type-3 entries need a description that is not empty and differs from
                        // those of earlier entries. Otherwise the tip text plus a counter is used,
                        // and k is shared across entries. Two empty type-3 entries become tip1 and
                        // tip2.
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
                PageView pageView = EditorController.this.view;
                if (pageView != null) {
                    pageView.refresh();
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_mark", Integer.class).post(9);
            }
        });
    }
    public void refreshCanvas() { if (getEditor() != null) getEditor().repaint(); }

    public void runInBackground(int taskId) {
        // The task runs on an io thread and completes on the main thread with no completion work.
        // No error handler is given, so a failure goes to RxJava's global error handler.
        Completable.fromAction(() -> runTask(taskId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Throwable {
            }
        });
    }

    public boolean autoLayoutBranches(boolean withSummary) {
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
                // A single topic qualifies only if it is not the main idea and is a free-layout
                // root. A multi-selection qualifies only when it can be merged, and its topics are
                // taken in sorted order.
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
                    // A callout on level 0 is skipped when its target topic is also selected, so
                    // it adds no group of its own.
                    if (t.asCallout() != null &&
                            t.getLevelIndex() == 0) {
                        Topic anchor = t.asCallout().getTargetTopic();
                        if (anchor != null && topics.contains(anchor))
                            continue;
                    }
                    // A new group starts when the level or layout changes, or when t is not next
                    // to the previous topic by index in its parent, unless the page allows any
                    // arrangement for t. Siblings at indices 2, 3 and 5 on one level give groups
                    // {2, 3} and {5}, so each group gets its own boundary.
                    if (level != t.getLevelIndex() || t.getLayout() != mode || (lastIndex != t.getIndexInSuper() + 1 &&
                            lastIndex != t.getIndexInSuper() - 1 && !page.isLayoutAnyFor(t)))
                    {
                        level = t.getLevelIndex();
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
                for (int i = 0; i < groups.size(); i++)
                    page.createBoundaries((Vector) groups.get(i), created, withSummary);
                Vector added = new Vector();
                int summaryAdded = 0;
                ShapeNode summary = null;
                for (int i = 0; i < created.size(); i++) {
                    added.add((DiagramShape) created.get(i));
                    ((BoundaryShape) created.get(i)).applyTheme(page.getTheme(), true);
                    if (withSummary) {
                        summary = ((BoundaryShape) created.get(i)).createSummaryTopic(false);
                        if (summary != null) {
                            summary.addFlags(4, false);
                            added.add(summary);
                            summaryAdded = 1;
                        }
                    }
                }
                if (withSummary && page.getTheme().isMapSideMode())
                    page.applyFillTheme(page.getTheme().getFill(), false);
                for (int i = 0; i < created.size(); i++)
                    StyleFollow.applyStyleFollow(shape, topic, (DiagramShape) created.get(i), false);
                ActionManager.notifyShapesAdded(added);
                page.relayoutAll();
                ActionManager.release();
                MapLayoutHelper.relayoutMap(page);
                page.updateLayout();
                // When any summary was made, the last added shape is a summary and it is selected
                // alone. Otherwise every new boundary is selected.
                if (summaryAdded != 0 && added.size() > 0) {
                    setSelectedShape((DiagramShape) added.lastElement());
                } else {
                    setSelectedShapes(added);
                }
                refreshCanvas();
                PageView pageView = view;
                if (pageView != null)
                    pageView.refresh();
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
        DiagramPage page = this.getActiveMap();
        Topic topic = this.getSelectedNode();
        if (page != null && topic != null) {
            this.editHyperlinks(page, topic, links);
        }
    }

    public void updatePanel() {
        if (this.getEditor() != null) {
            this.getEditor().refreshAll();
        }
    }

    @Override
    public int getSearchIndex() {
        return this.searchIndex;
    }

    public void addCallouts() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (getActiveMap() != null) {
                    if (getSelectedShape() != null) {
                        if (getSelectedShape().asBoundary() != null) {
                            // Boundaries with more than 250 members get no summary topic. A null
                            // summary cancels the session, so no empty undo step is kept.
                            if (getSelectedShape().asBoundary().getMembers().getCount() > 250)
                                return;
                            ActionManager.startActionSession(getActiveMap(), 21);
                            Topic summary = getSelectedShape().asBoundary().createSummaryTopic(true);
                            if (summary == null) {
                                ActionManager.cancel();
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
                            if (targetTopic != null && targetTopic.getShapeType() != ElementId.ID4_MainIdea) {
                                targets.add(targetTopic);
                            } else if (target.asMultiTopic() != null) {
                                MultiTopic multiTopic = target.asMultiTopic();
                                for (int i = 0; i < multiTopic.getSelectionCount(); i++) {
                                    Topic selected = ((DiagramShape) multiTopic.getSelection().get(i)).asTopic();
                                    if (selected != null)
                                        targets.add(selected);
                                }
                            }
                            if (targets.isEmpty())
                                return;
                            ActionManager.startActionSession(getActiveMap(), 18);
                            ActionManager.notifyShapesState(2, targets, 1);
                            Vector<DiagramShape> callouts = new Vector<DiagramShape>();
                            CalloutShape callout = null;
                            // Targets are walked in reverse, so the callout selected at the end
                            // belongs to the first target.
                            for (int i = targets.size() - 1; i >= 0; i--) {
                                Topic topic = ((DiagramShape) targets.get(i)).asTopic();
                                Shape created = getActiveMap().createShapeByName("Callout", true);
                                if (created != null &&
                                        created.asCallout() != null) {
                                    callout = created.asCallout();
                                    callout.updateSize(true);
                                    getActiveMap().addFloatingShape(callout);
                                    callouts.add(callout);
                                    topic.addCallout(callout);
                                    callout.setTargetTopic(topic);
                                    RectF bounds = new RectF(topic.getLocalBounds(true));
                                    PointF position = new PointF();
                                    if (topic.getLayout() != LayoutMode.OLyt_Top &&
                                            topic.getLayout() != LayoutMode.OLyt_Bottom) {
                                        if (LayoutConstants.isFishMode(topic.getLayout()) &&
                                                topic.hasEvenChildCount()) {
                                            if (LayoutConstants.isFishRightMode(topic.getLayout())) {
                                                // For fish layouts with an even child count, each
                                                // callout on the topic shifts 20 units along the
                                                // fish direction. With centerX 100 and a callout
                                                // count of 2, a right-facing fish gives x = 140.
                                                position.x = bounds.centerX() + topic.getCalloutCount() * 20;
                                            } else {
                                                position.x = bounds.centerX() - topic.getCalloutCount() * 20;
                                            }
                                            if (LayoutConstants.isFishUpMode(topic.getLayout())) {
                                                // The callout's vertical center sits half its box
                                                // height plus 15 above the topic's top edge, leaving
                                                // a 15-unit gap.
                                                position.y = bounds.top - callout.getBoxHeight() * 0.5F - 15.0F;
                                            } else {
                                                position.y = bounds.bottom + topic.getBottomSpace() + callout.getBoxHeight() * 0.5F + 15.0F;
                                            }
                                        } else {
                                            if (LayoutConstants.isFishRightMode(topic.getLayout())) {
                                                // In other side layouts, callouts step 15 units per
                                                // callout against the fish direction and always sit
                                                // above the topic.
                                                position.x = bounds.centerX() - topic.getCalloutCount() * 15;
                                            } else {
                                                position.x = bounds.centerX() + topic.getCalloutCount() * 15;
                                            }
                                            position.y = bounds.top - callout.getBoxHeight() * 0.5F - 15.0F;
                                        }
                                    } else {
                                        // For top and bottom layouts the callout is placed to the
                                        // right, at the topic's center height.
                                        position.x = bounds.centerX() + callout.getBoxWidth() + getActiveMap().marginX + 10.0F;
                                        position.y = bounds.centerY();
                                    }
                                    callout.moveTo(position);
                                    callout.applyTheme(getActiveMap().getTheme(), true);
                                    callout.updateBounds(true);
                                    callout.updateRoute(topic, true);
                                    callout.connectTo(topic, false);
                                    callout.updateResolvedLayout();
                                }
                                StyleFollow.applyStyleFollow(topic, topic, callout, false);
                            }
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
                        PageView pageView = EditorController.this.view;
                        if (pageView != null)
                            pageView.refresh();
                    }
                }
            }
        });

    }

    public void editNote(final DiagramPage page, final Topic topic, final NoteItem note) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                StyleCommand command = new LayoutCommand(topic, "Edit Note");
                command.flagAllShapes(0);
                // Same flagging rule as for hyperlinks, but the command goes to the page's own
                // undo manager.
                if (!LayoutConstants.isSectorMode(topic.getLayout()) &&
                        !LayoutConstants.isCircleMode(topic.getLayout()))
                    command.addFlagEntry(EditorController.this.getSelectedShape(), 8192);
                page.getUndoManager().push(command);
                topic.getNote().addNoteItem(note);
                topic.refreshLayout();
                MapLayoutHelper.relayoutMap(page);
                page.updateLayout();
                EditorController.this.refreshCanvas();
                PageView pageView = EditorController.this.view;
                if (pageView != null)
                    pageView.refresh();
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(Integer.valueOf(9));
            }
        });
    }

    public void hideSelection() {
        PageView pageView = this.view;
        if (pageView != null) {
            pageView.scrollToTop();
        }
    }

    /**
     * Builds one outline topic from lines[position[0]] under parent, then consumes following lines
     * until one belongs to a shallower level. position[0] is a cursor shared across the recursion.
     * depth[0] counts how many recursive levels are open. indent is the number of leading
     * characters cut from the line before it becomes topic text.
     */
    public final void buildOutlineTree(Topic parent, String[] lines, int[] position, int indent, int[] depth) {
        Topic child = null;
        int level = this.countLeadingSpaces(lines[position[0]]);
        child = parent.addChildTopic(parent, false, false);
        if (child != null) {
            child.getTextBlock().setText(lines[position[0]].substring(indent));
            child.getTextBlock().commit();
            child.refreshLayout();
            ActionManager.notifyShapeAdded(child);
            ++position[0];

            while (position[0] < lines.length) {
                // Blank lines are skipped and never become topics.
                if (!TextUtils.isEmpty(lines[position[0]])) {
                    int nextLevel = this.countLeadingSpaces(lines[position[0]]);
                    if (nextLevel > level) {
                        ++depth[0];
                        this.buildOutlineTree(child, lines, position, nextLevel, depth);
                    } else {
                        if (nextLevel != level) {
                            if (depth[0] != 0) {
                                // Step back one line, because the caller's loop advances
                                // position[0] after this call returns. The shallower line is then
                                // read again one level up. For "A", "  B", "C": the call for B
                                // steps back to "  B", returns, and the caller advances onto "C"
                                // and makes it a sibling of A.
                                --position[0];
                                --depth[0];
                                break;
                            }

                            // At the outermost level there is no enclosing call to return to. A
                            // line shallower than the first one is therefore still added under
                            // parent, and the loop continues.
                            this.buildOutlineTree(parent, lines, position, nextLevel, depth);
                        } else {
                            // The sibling call takes over the remaining lines. Breaking without
                            // advancing leaves position[0] where that call stopped, and the
                            // enclosing loop moves it on.
                            this.buildOutlineTree(parent, lines, position, nextLevel, depth);
                            break;
                        }
                    }
                }

                ++position[0];
            }
        }
    }
}
