package app.editor.control;

import android.text.TextUtils;
import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import app.mind.data.file.CloudFile;
import doc.editor.input.DocumentBridge;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayout;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.edit.command.ActionManager;
import app.edit.command.MarkAllCommand;
import app.edit.command.OverlapCommand;
import app.edit.command.SelectionFlagCommand;
import app.edit.command.StyleCommand;
import app.edit.command.StyleSwapCommand;
import j.h.c.h.svg.Counter;
import j.h.c.h.svg.TextFormat;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.office.style.LayoutProps;
import app.util.BitmapUtils;
import app.util.FileUtils;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;
import java.util.List;
import java.util.Vector;

/**
 * Editor-side bridge for one mind document. It holds the selection, search state and view
 * callback, and runs layout, numbering, lock and background edits through the active map's undo
 * stack.
 */
public class EditorController implements DocumentBridge {
    public final MindDocument document;

    public DiagramShape activeShape;
    public DiagramShape diagramShape;

    public boolean hasMarkCheck;
    public final List<Counter> searchResults;
    public int searchIndex = -1;
    public int cursorPos;

    public int clickCount;
    public String lastPath;
    public EditCallback view;
    public boolean busy = false;
    public boolean dirty;

    /**
     * 重新布局选中
     */
    public final boolean relayoutSelection(DiagramShape shape) {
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
                shape.asStyled().collectTopics(activeTopics);
                selections = shape.asStyled().getGeometries();
            }
        }
        // Only the first main idea found is removed; the main idea itself is never moved. The
        // break also avoids skipping an element after the removal shifts the indices.
        for (int index = 0; index < activeTopics.size(); index++) {
            if (activeTopics.get(index).isMainIdea()) {
                activeTopics.remove(index);
                break;
            }
        }
        // This returns before the action session starts, so early exits leave no session open.
        if (activeTopics.size() == 0) {
            return false;
        }
        Vector<DiagramShape> vectorShape = new Vector<>();
        Vector<Topic> movedTopics = new Vector<>();
        // From here on, every path ends in either clearListener or release.
        ActionManager.startActionSession(getActiveMap(), 2);
        ActionManager.notifyCommand(65535);
        // Topics being edited leave their group first. Root-level topics enter one before any
        // related topics are collected.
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
            // For a summary-like selection, every related topic is moved with it. Clearing the
            // list here leaves nothing for the reattachment loop below.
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
                // A related topic outside the moving set must stay in the tree, so this walks up
                // its parent chain to the nearest ancestor that is not moving and reattaches it
                // there. The child moves up with the parent, so the insertion position is always
                // taken at the level where the reattachment happens.
                if (!activeTopics.contains(topic)) {
                    // 沿父链查找不在选中集合中的主题
                    Topic child = topic;
                    Topic parent = topic.getSuperShape();
                    while (true) {
                        if (parent != null) {
                            int position = parent.getPrevSibling(child.getId());
                            if (activeTopics.contains(parent)) {
                                child = parent;
                                parent = parent.getSuperShape();
                                continue;
                            }
                            // A group is handled in one of two ways. Under an ordinary parent it
                            // is linked to that parent and rerouted. Under the main idea a main
                            // topic is created from it and connected at the saved position. In map
                            // mode that topic gets priority 0 when the group's top lies above the
                            // parent's top, and 1 otherwise.
                            CalloutShape group = topic.asGroup();
                            if (group != null) {
                                if (parent.getShapeType() != ElementId.ID4_MainIdea) {
                                    parent.addLinkTo(group);
                                    group.setAnchorFrom(parent);
                                    group.updateRoute(parent, true);
                                    break;
                                }
                                Topic mainTopic = group.createMainTopic();
                                if (mainTopic != null) {
                                    if (LayoutConstants.isMapMode(parent.getLayout())) {
                                        mainTopic.setPriority(group.getLocalBounds().getTopValue() < parent.getLocalBounds().getTopValue() ? 0 : 1);
                                    }
                                    mainTopic.connectTo(parent, position);
                                }
                                break;
                            }
                            // Each topic is recorded once, and only when connectTo reports
                            // success. The first recorded topic is selected at the end.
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
        Vector<DiagramShape> removedShapes = new Vector<>();
        for (int index = 0; index < movedTopics.size(); index++) {
            removedShapes.add(movedTopics.get(index));
            MindMapConnector conShape = movedTopics.get(index).getToSuperNode();
            if (conShape != null) {
                removedShapes.add(conShape);
            }
            Vector<DiagramShape> vector = new Vector<>();
            movedTopics.get(index).collectRelatedTopics(vector);
            for (int i = 0; i < vector.size(); i++) {
                if (!removedShapes.contains(vector.get(i))) {
                    removedShapes.add(vector.get(i));
                }
            }
        }
        // Shapes are flagged and reported before the empty check. When nothing was removed, the
        // session is cleared rather than released.
        setSelectionEnabled2(removedShapes, true);
        ActionManager.notifyShapesRemoved(removedShapes);
        if (removedShapes.size() == 0) {
            ActionManager.clearListener();
            return false;
        }
        // Layout runs in this order: relayout, reset selection, any-layout passes, refresh, and
        // only then release the session. The theme fill is reapplied after layout so it matches
        // the new structure.
        getActiveMap().relayoutAll();
        getActiveMap().resetNodeSelection(null);
        getActiveMap().applyLayoutAny(false);
        MapLayoutHelper.layoutAny(getActiveMap());
        getActiveMap().refreshLayout();
        ActionManager.release();
        if (getActiveMap().getColorTheme().hasTheme()) {
            getActiveMap().applyFillTheme(getActiveMap().getColorTheme().getTheme(), false);
        }
        refreshCanvas();
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
        if (vectorShape.size() > 0) {
            selectShape(vectorShape.get(0));
        }
        if (view != null) {
            view.zoomIn();
        }
        return true;
    }

    public boolean isDocLocked() {
        // Reports the same page flag that setLockedAsync toggles. Returns false when no map is
        // open.
        if (getActiveMap() != null) {
            return getActiveMap().isSvgExportEnabled();
        }
        return false;
    }

    /**
     * 更换布局
     */
    public l.b.a.b.h_2 changeLayout(final LayoutMode layoutMode, final String actionName) {
        return l.b.a.b.h_2.g(new l.b.a.b.j_2<DiagramShape>() {
            @Override
            public void subscribe(l.b.a.b.i_2<DiagramShape> emitter) {
                DiagramPage map = getActiveMap();
                if (map == null) {
                    return;
                }
                DiagramShape shape = getSelectedShape();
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
                // Snapshot taken before anything changes. layoutVector.get(i) is the old layout of
                // circleTopics.get(i), and the loop after the change relies on that index pairing.
                // Each id and layout is also appended to MapLayout.layoutHistory.
                map.collectCircleTopics(circleTopics);
                for (int i = 0; i < circleTopics.size(); i++) {
                    layoutVector.add(circleTopics.get(i).getLayout());
                    MapLayout.layoutHistory.append(circleTopics.get(i).getId(), circleTopics.get(i).getLayout().getLayout());
                    // A full relayout is needed when any circle topic's layout differs from the
                    // requested one and either side is horizontal or radial. Changes between other
                    // modes keep relayoutAll false.
                    if (layoutMode != circleTopics.get(i).getLayout() && (LayoutConstants.isHorizontalMode(circleTopics.get(i).getLayout()) || LayoutConstants.isHorizontalMode(layoutMode) || LayoutConstants.isRadialMode(circleTopics.get(i).getLayout()) || LayoutConstants.isRadialMode(layoutMode))) {
                        relayoutAll = true;
                    }
                }
                boolean needCommand;
                // For a single topic, a command is needed only if its mode actually changes. For a
                // styled selection it is always needed, and the current mode comes from the first
                // visible subtopic when there is one.
                if (shape.asListener() != null) {
                    currentMode = shape.asListener().getLayout();
                    needCommand = currentMode != layoutMode;
                } else if (shape.asStyled() == null) {
                    needCommand = false;
                } else {
                    Topic subTopic = shape.asStyled().findVisibleSubTopic();
                    if (subTopic != null) {
                        currentMode = subTopic.getLayout();
                    }
                    needCommand = true;
                }
                StyleCommand command = null;
                if (needCommand) {
                    command = new StyleCommand(map, actionName);
                    command.addFlags(relayoutAll ? 3157900 : 0);
                }
                // Before switching to Any, a main idea that is not in a map-side mode is first
                // moved to Map and laid out. The return value of supportsLayout is ignored here.
                if (shape.isMainIdea() && layoutMode == LayoutMode.OLyt_Any && !LayoutConstants.isMapSideMode(currentMode)) {
                    shape.supportsLayout(LayoutMode.OLyt_Map);
                    MapLayoutHelper.layoutAny(map);
                }
                if (!shape.supportsLayout(layoutMode)) {
                    return;
                }
                Topic listener = shape.asListener();
                if (listener != null && shape.ensureTextHolder() != null) {
                    LayoutMode treeMode = listener.getLayout();
                    if (treeMode == LayoutMode.OLyt_Tree || treeMode == LayoutMode.OLyt_TreeUp || treeMode == LayoutMode.OLyt_Top || treeMode == LayoutMode.OLyt_Bottom || treeMode == LayoutMode.OLyt_TopBottom || treeMode == LayoutMode.OLyt_TimeBottom || treeMode == LayoutMode.OLyt_TimeTop) {
                        new TextFormat().getStyle().setMode(4);
                        listener.updateRecursive(listener.getTextHolder().getLineStyle(), 8192);
                        listener.rebuildLayout();
                    }
                }
                if (shape.isMainIdea()) {
                    map.setLayoutModeAndRefresh(layoutMode, false);
                }
                // Compares each snapshot with the new layout. Entering or leaving a fishbone
                // layout updates flags with true. Fishbone to fishbone updates them with false.
                // Other changes are only touched when a full relayout was requested.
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
                // For the main idea in an any-layout mode, the map is arranged both before and
                // after the layout pass. The second pass depends on whether the new mode is
                // map-side.
                boolean isLayoutAnyMode = map.isLayoutAnyMode(currentMode);
                if (isLayoutAnyMode && shape.isMainIdea()) {
                    map.arrangeMapLayout(false, false, false, true);
                }
                MapLayoutHelper.layoutAny(map);
                map.refreshLayout();
                if (isLayoutAnyMode && shape.isMainIdea()) {
                    map.arrangeMapLayout(LayoutConstants.isMapSideMode(layoutMode), false, true, true);
                }
                if (map.getColorTheme().hasTheme()) {
                    map.applyFillTheme(map.getColorTheme().getTheme(), false);
                }
                if (command != null) {
                    getActionStack().push(command);
                }
                refreshCanvas();
                setSelectionEnabled(false);
                // An extra document event is posted when fishbone or radial layouts are involved.
                // The layout channel always receives the requested mode.
                if (LayoutConstants.isFishMode(currentMode) || LayoutConstants.isFishMode(layoutMode) || LayoutConstants.isRadialMode(currentMode) || LayoutConstants.isRadialMode(layoutMode)) {
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(21);
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_layout_change", Integer.class).post(layoutMode.getLayout());
                if (view != null) {
                    view.invalidateView();
                    view.updateToolbar(false);
                }
                emitter.c(shape);
            }
        }).M(l.b.a.k.a_2.b()).z(l.b.a.a.b.b.b());
    }

    public void relayoutAsync() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker pool and does nothing without both a selected shape and a
                // current topic.
                if (getSelectedShape() == null || getCurrentTopic() == null) {
                    return;
                }
                MindShape parentShape = getCurrentTopic().getSuperShape();
                MindShape nextShape = null;
                if (parentShape != null) {
                    // The neighbour is looked up before checkShape runs. Selection then falls back
                    // to the subtopic found here, then the parent's next sibling, then the parent,
                    // and finally the main idea.
                    nextShape = parentShape.getSubTopicAt(getSelectedShape().getId(), true);
                }
                EditorController controller = EditorController.this;
                if (EditorController.checkShape(controller, controller.getSelectedShape())) {
                    getActiveMap().refreshLayout();
                    if (parentShape != null) {
                        if (nextShape == null) {
                            nextShape = parentShape.getNextSibling(true);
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
        int numberStyle = topic.getStyle2().getNumberStyle();
        int numberDepth = topic.getStyle2().getNumberDepth();
        // Style codes work as follows. 14 clears numbering and keeps the depth. 0 to 7 set style+1
        // and keep the depth, so 3 becomes 4. 8 to 12 keep the style and set depth style-7, so 8
        // gives 1 and 12 gives 5. 13 sets depth 200. Any other value does nothing.
        if (style == 14) {
            setBranchNumber(0, numberDepth);
        } else {
            // A topic with no numbering gets style 1, so choosing only a depth also turns
            // numbering on.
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
        shape.collectDescendants(descendants);
        if (!removeNodes(descendants)) {
            ActionManager.clearListener();
        }
        ActionManager.notifyShapesRemoved(descendants);
        page.relayoutAll();
        ActionManager.release();
        page.applyLayoutAny(false);
        MapLayoutHelper.layoutAny(page);
        return true;
    }

    /**
     * 设置序号
     */
    public void setBranchNumber(int numberStyle, int numberDepth) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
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
                    // Nothing happens when both values already match. Clearing to style 0 when the
                    // style is already 0 is also ignored, whatever the depth.
                    if (numberStyle == shapeTopic.getStyle2().getNumberStyle() && (numberDepth == shapeTopic.getStyle2().getNumberDepth() || numberStyle == 0)) {
                        return;
                    }
                    Topic layout = shapeTopic.findLayout(true, true);
                    if (layout != null) {
                        topics.add(layout);
                    }
                    shapes.add(shapeTopic);
                    flag = true;
                }
                for (int index = 0; index < topics.size(); index++) {
                    topics.get(index).updateBounds(4096);
                }
                // With no target shape, allLocked stays true and no command is pushed. The same
                // happens when every target is edit-locked.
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
                            topic.getStyle2().setNumbering(numberStyle, numberDepth);
                        }
                    }
                    getActiveMap().applyLayoutAny(false);
                    MapLayoutHelper.layoutAny(getActiveMap());
                    getActiveMap().refreshLayout();
                    updatePanel();
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_update_branch_number", DiagramShape.class).post(shapeTopic);
                    if (view != null) {
                        view.invalidateView();
                    }
                }
            }
        });
    }

    public void refreshSelection() {
        if (this.view != null) {
            this.view.onSelectionChanged();
        }
    }

    /**
     * @param isLock 是否加锁
     */
    public void setLockedAsync(final boolean isLock) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Any exception is swallowed, including one raised when no page is open, so a
                // failed toggle leaves no trace.
                try {
                    DiagramPage page = getActiveMap();
                    boolean locked = page.isSvgExportEnabled();
                    if (isLock == locked) {
                        return;
                    }
                    StyleCommand command = new OverlapCommand(page, ActionManager.getActionName(35));
                    command.addFlags(0);
                    getActionStack().push(command);
                    // Lock state is kept in two places: per-page props, keyed by page id and
                    // created on first use, and the page's svgExportEnabled flag. A full relayout
                    // and render-cache clear happen only when unlocking.
                    LayoutProps file = (LayoutProps) getDocuments().getResources().getPageProps().get(page.getId());
                    if (file == null) {
                        file = new LayoutProps();
                        file.setId(page.getId());
                        getDocuments().getResources().getPageProps().put(page.getId(), file);
                    }
                    file.setOverlap(isLock ? 1 : 0);
                    page.setSvgExportEnabled(isLock);
                    if (!isLock) {
                        MapLayoutHelper.layoutAny(page);
                        page.refreshLayout();
                        page.clearRenderCache();
                        refreshDocument();
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    public void lockSelected() {
        if (getSelectedShape() == null) {
            return;
        }
        Topic topic = getSelectedShape().asListener();
        // The active shape is overwritten even when the selection is not a topic, which leaves it
        // null.
        this.activeShape = topic;
        if (topic != null) {
            // Root-level topics are grouped. All other topics are ungrouped.
            if (topic.isRootLevel()) {
                LayoutUtil.groupRootAsync(topic);
            } else {
                LayoutUtil.ungroupAsync(topic);
            }
            if (this.view != null) {
                this.view.showLockState(true);
            }
        }
    }

    public void setFillColor3(int color) {
        if (getActiveMap() == null) {
            return;
        }
        // Alpha is kept from a solid-color background, otherwise it is fully opaque. For example,
        // a solid background with alpha 128 keeps alpha 128 with the new color.
        int alpha = getActiveMap().getBackground().getFillType() == FillType.PT_SolidColor ? getActiveMap().getBackground().getColor().getAlpha() : 255;
        StyleSwapCommand command = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(command);
        EDColor color2 = new EDColor(color);
        color2.setAlpha(alpha);
        getActiveMap().getBackground().setColor(color2);
        getActiveMap().dispatchEvent(501);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    public void onScrollChanged(int x, int y) {
        if (this.view != null) {
            this.view.onScrollChanged(x, y);
        }
    }

    /**
     * 插入图片
     */
    public void insertImageFile(String path) {
        if (getActiveMap() == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        StyleSwapCommand command = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(command);
        // The extension includes the dot, so "a/photo.png" becomes a cache file named from the
        // current millis plus ".png". A path with no dot makes substring(-1) throw.
        String extension = path.substring(path.lastIndexOf("."));
        String target = CloudFile.getCacheDir(getDocuments().getFilePath()) + System.currentTimeMillis() + extension;
        FileUtils.copyFile(path, target);
        getActiveMap().getStyleSet().getFillStyle().setFillType(FillType.PT_Texture);
        getActiveMap().getStyleSet().getFillStyle().setTexturePath(target);
        getActiveMap().getStyleSet().getFillStyle().setTextureMode(1);
        getActiveMap().getStyleSet().getFillStyle().setTextureTile(1);
        getActiveMap().getStyleSet().getFillStyle().setTextureAlpha(0);
        getActiveMap().dispatchEvent(500);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    /**
     * 图片下沉模式
     */
    public boolean isImageSinkingMode() {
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
        // Media is copied under the work dir's media folder, not the cache dir. Its texture is
        // hidden, takes the caller's alpha, and uses mode and tile 0 where an image uses 1.
        String target = CloudFile.getWorkDir(getDocuments().getFilePath()) + "/media/" + System.currentTimeMillis() + extension;
        BitmapUtils.copyMedia(document.getContext(), path, target);
        getActiveMap().getStyleSet().getFillStyle().setFillType(FillType.PT_Texture);
        getActiveMap().getStyleSet().getFillStyle().setTextureAlpha(alpha);
        getActiveMap().getStyleSet().getFillStyle().setTextureVisible(false);
        getActiveMap().getStyleSet().getFillStyle().setTexturePath(target);
        getActiveMap().getStyleSet().getFillStyle().setTextureMode(0);
        getActiveMap().getStyleSet().getFillStyle().setTextureTile(0);
        getActiveMap().dispatchEvent(500);
        getActiveMap().markDirty(32);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(12);
    }

    public boolean isImagePosition() {
        return setShapeStyle(1, true, "Image Position");
    }

    /**
     * 关系文字样式切换
     *
     * @param type
     */
    public void setRelationLineType(int type) {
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
        if (getSelectedShape().asRect() != null) {
            shapes.add(getSelectedShape());
        } else if (getSelectedShape().asStyled() != null) {
            getSelectedShape().asStyled().collectIfNotConnector(shapes, ElementId.ID4_RelatConnector);
        }
        Vector<DiagramShape> changed = new Vector<>();
        // Only shapes whose text style differs are changed and pushed into the command. They are
        // refreshed while being collected, before the command exists.
        for (int index = 0; index < shapes.size(); index++) {
            if (shapes.get(index).asRect().getTextStyle2() != type) {
                changed.add(shapes.get(index));
                shapes.get(index).refreshPage(false);
            }
        }
        // When nothing differs, no command is pushed and no event is posted.
        if (changed.size() == 0) {
            return;
        }
        SelectionFlagCommand command = new SelectionFlagCommand(changed, 10, ActionManager.getActionName(8));
        getActionStack().push(command);
        for (int index = 0; index < changed.size(); index++) {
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
        // Recursive. Topics in the active set are descended into rather than detached. A
        // parentless group gets a floating topic. Any other topic is detached once: its connector
        // move is reported, its line index and super id are zeroed, it becomes floating, and it is
        // re-themed.
        for (int i = 0; i < list.size(); i++) {
            MindMapConnector connector;
            if (stack.contains(list.get(i))) {
                Vector<Topic> children = new Vector<>();
                list.get(i).collectRelated(children, false, 2, false);
                detachFloating(undo, stack, children);
            } else if (list.get(i).asGroup() != null) {
                if (list.get(i).getParentCount() == 0) {
                    list.get(i).asGroup().createFloatingTopic();
                }
            } else if (!undo.contains(list.get(i))) {
                if ((connector = list.get(i).getToSuperNode()) != null) {
                    ActionManager.notifyShapeMoved(connector);
                }
                list.get(i).setLineIndex(0);
                list.get(i).setSuperId(0);
                list.get(i).changeTopicType(ElementId.ID4_Floating);
                list.get(i).applyLayoutAction(getActiveMap().getColorTheme(), false);
                list.get(i).updateMatrix();
                list.get(i).refreshBounds(false);
                // Adding the topic to undo marks it as handled, so a later pass skips it.
                undo.add(list.get(i));
            }
        }
    }

    /**
     * 设置更新View的内容
     */
    public void setUpdating(boolean updating) {
        if (this.view != null)
            this.view.setUpdating(updating);
    }

    @Override
    public void flush() {
        // An index of -1 means there is no current search hit.
        this.searchResults.clear();
        this.searchIndex = -1;
        lastPath = "";
    }

    /**
     * 返回操作的堆栈
     */
    public ActionManager getActionStack() {
        // Returns null when no map is open.
        return getActiveMap() == null ? null : getActiveMap().getUndoManager();
    }

    public void setSelectedShape(DiagramShape shape) {
        activeShape = shape;
    }

    @Override
    public void close() {
        this.dirty = true;
    }

    public int getDepth() {
        return this.clickCount;
    }

    public void setCurrentShape(DiagramShape shape) {
        activeShape = shape;
    }

}
