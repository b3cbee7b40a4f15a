package app.editor.control;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.TextUtils;
import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import doc.editor.input.DocumentBridge;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ConnectorShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import j.h.c.h.layout.LayoutManager;
import app.edit.command.ActionManager;
import app.edit.command.SelectionFlagCommand;
import app.sector.geom.PathPoint;
import app.sector.geom.ScreenScale;
import app.format.types.ElementId;
import app.format.types.FillType;
import com.melnoro.edbean.data.Template;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connects editor input to the active mind map. Most edits open an ActionManager session, change
 * shapes, call release, then relayout and refresh. Several methods hand their work to the worker
 * pool and return at once.
 */
public class EditorController implements DocumentBridge{


    public final MindDocument document;
    public PageView view;
    public String lastPath;
    public int cursorPos;
    public int clickCount;
    public int searchIndex = -1;
    public boolean busy = false;
    public boolean locked;
    public boolean dirty;
    public DiagramShape anchorShape;
    public DiagramPage currentPage;

    /**
     * Runs on the worker pool. Returns without any change when there is no map, the editor is
     * read-only, the joined text is empty, or no topic can be found.
     */
    public void pasteLines(final List<String> lines, final boolean asChildren) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (getActiveMap() == null) {
                    return;
                }
                if (getEditor().isReadOnly()) {
                    return;
                }

                // Lines are joined with no separator: ["ab","cd"] becomes "abcd". When asChildren
                // is true, the joined text only serves as the emptiness check.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lines.size(); i++) {
                    sb.append(lines.get(i));
                }

                if (TextUtils.isEmpty(sb)) {
                    return;
                }

                // Order of choice: the selected topic, the parent of an in-page shape, the first
                // topic of a multi-selection, then the main idea.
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

                // The session opens only after every early return, so those returns leave no
                // session open. Release comes after layout.
                ActionManager.startActionSession(getActiveMap(), 15);
                ActionManager.notifyCommand(from.isMainIdea() ? 557058 : 2);

                if (from.isEditing()) {
                    LayoutUtil.collapseGroupAsync(from);
                }

                Vector<DiagramShape> changed = new Vector<>();
                if (asChildren) {
                    // Only this branch fills changed, so the style-follow loop below does nothing
                    // when text is replaced.
                    from.addChildTopics(lines, changed, 0);
                } else {
                    from.ensureTextHolder().setContent(sb.toString(), false);
                    from.ensureTextHolder().commit();
                    from.refreshLayout();
                }

                if (getActiveMap().getColorTheme().hasFill()) {
                    getActiveMap().applyFillTheme(getActiveMap().getColorTheme().getFillColor(), false);
                }
                for (int i = 0; i < changed.size(); i++) {
                    StyleFollow.applyStyleFollow(getSelectedShape(), from, changed.get(i), false);
                }

                getActiveMap().applyLayoutAny(false);
                MapLayoutHelper.relayoutMap(getActiveMap());
                getActiveMap().refreshLayout();
                ActionManager.release();

                getEditor().setModified(false);
                updatePanel();
                refreshDocument();
            }
        });
    }

    /**
     * Inserts an image file when path is set, inserts the given shape when shape is set, and
     * otherwise relayouts targets that already hold pictures. Returns false when read-only,
     * nothing is selected, no target qualifies, the file is missing, or a single target has no
     * picture.
     */
    public boolean applyInsert(String path, DiagramShape shape, String actionName) {
        if (getEditor().isReadOnly()) {
            return false;
        }
        if (getSelectedShape() == null || getActiveMap() == null) {
            return false;
        }

        // False only when both path and shape are empty. In that case, topics with depth 4 are not
        // eligible targets.
        boolean hasImage = !(TextUtils.isEmpty(path) && shape == null);

        Topic single = null;
        Vector<DiagramShape> targets = new Vector<>();
        if (getSelectedShape().asStyled() != null) {
            //在多选的主题上加图片
            MultiTopic selection = getSelectedShape().asStyled();
            // The selection is walked from last to first, so targets are in reverse order. With a
            // supplied shape, the original goes to the last selected topic.
            for (int i = selection.getChildCount4() - 1; i >= 0; i--) {
                single = ((DiagramShape) selection.getChildren3().get(i)).asListener();
                if (single != null && (single.getDepth() != 4 || hasImage)) {
                    targets.add(single);
                }
            }
        } else {
            if (getSelectedShape().isInPage()) {
                single = getSelectedShape().getParent().asListener();
            } else {
                single = getSelectedShape().asListener();
            }
            if (single != null && (single.getDepth() != 4 || hasImage)) {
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

            // The extension is the text after the last dot: "a/b.png" gives "png". With no dot,
            // lastIndexOf is -1 and the whole path is returned.
            String imageExt = path.substring(path.lastIndexOf(".") + 1);
            ActionManager.startNamedSession(getActiveMap(), actionName);
            ActionManager.notifyProgressBatch(2, targets, 10256);

            for (int i = 0; i < targets.size(); i++){
                Topic topic = targets.get(i).asListener();

                //如果选中的主题已经有一个Picture容器，拆掉容器，保留原图片大小
                float[] originSize = {0f, 0f};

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

            // The shape is added to the map once. Each later target gets a clone, so no two topics
            // share one instance.
            getActiveMap().addChildTopicShape(shape);
            for (int i = 0; i < targets.size(); i++) {
                single = targets.get(i).asListener();
                if (single.hasPictureChild()) {
                    single.ungroupPictures();
                }
                //将第一个图片容器插入到第一个topic中，其余图片直接复制一个图片容器
                single.appendChild(i == 0 ? shape : shape.clone(), true);
                ActionManager.notifyShapeAdded(shape);
                single.setStatus(4);
                single.refreshLayout();
            }

            ActionManager.release();
        } else {
            ActionManager.startNamedSession(getActiveMap(), actionName);
            ActionManager.notifyProgressBatch(2, targets, 10256);

            if (targets.size() == 1) {
                if (!targets.get(0).hasPictureChild()) {
                    return false;
                }
            }

            for (int i = 0; i < targets.size(); i++) {
                single.setStatus(4);
                single = targets.get(i).asListener();
                single.refreshLayout();
            }
            ActionManager.release();
        }
        MapLayoutHelper.relayoutMap(getActiveMap());
        getActiveMap().refreshLayout();
        updatePanel();
        getEditor().invalidate();
        getEditor().setModified(true);
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(0);
        if (view != null) {
            view.recycle();
        }

        return true;
    }

    /**
     * Works on the current page from PageManager, not on this controller's document. The topic is
     * placed at the view offset only when a view is attached.
     */
    public Topic addFloatingText(String text) {
        MindDocument page = PageManager.getCurrentPage();
        DiagramPage map = page.getController().getActiveMap();
        Topic topic = map.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asListener();
        topic.updateSize(false);
        topic.ensureTextHolder().setText(text);
        topic.ensureTextHolder().commit();
        topic.refreshLayout();

        map.insertNode(topic);
        if (view != null) {
            PointF point = view.getOffset();
            topic.moveTo2(point);
            topic.setPosition(point);
        }
        ShapeNode mainIdea = map.findMainIdeaTopic(false);
        if (mainIdea != null) {
            // A map center left of the main idea puts the new topic in left-map layout. Otherwise,
            // or with no main idea, it uses right-map layout.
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
                if (getActiveMap() == null) {
                    return;
                }
                if (getSelectedShape() == null) {
                    return;
                }
                DiagramShape shape = getSelectedShape();
                Vector<DiagramShape> list = new Vector<>();
                shape.collectIfNotConnector(list, true);

                // The command is pushed before the shadow values change. It uses the same property
                // code, 110, as applyLineProperty, and the two must stay in step.
                SelectionFlagCommand c = new SelectionFlagCommand(list, 110, ActionManager.getActionName(42));
                getActionStack().push(c);

                shape.getStyle().getShadowX().setValue(x);
                shape.getStyle().getShadowY().setValue(y);

                shape.applyLineProperty(shape.getStyle(), 110);
                shape.clearFlags(0x20);
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(21);
                if (view != null) {
                    view.recycle();
                }
            }
        });
    }

    public void addTemplate(Template template, String title, String content, int width, int height) {
        DiagramPage page = PageManager.createPageWithSize(document, null, width, height);
        document.getPages().add(page);
        // Shows page 0. The new page was appended last, so it is page 0 only in an empty document.
        showPage(0);
        addMainIdea(page, title, true);
        selectElement(page.findMainIdea());
        page.setLayoutModeAndRefresh(LayoutMode.getLayout(template.layoutType), true);
        page.refreshLayout();
        // Centers the page: a width of 800 gives an x offset of -400.
        page.setViewTransform(ScreenScale.getDensity(), -width * 0.5f, -height * 0.5f);

        // Map generation runs only for non-empty content, on the current page's controller.
        if(!TextUtils.isEmpty(content)){
            PageManager.getCurrentPage().getController().generateMapAsync(title, content, template.themeIndex);
        }
    }

    public boolean isViewShowing() {
        return view.canScroll();
    }

    public void setFillColor2(final int color) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }

                Vector<DiagramShape> vec = new Vector<>();
                shape.collectIfNotConnector(vec, true);

                // Built and pushed before the fill changes, with code 120 matching
                // applyLineProperty.
                SelectionFlagCommand actionManager = new SelectionFlagCommand(vec,
                        120, ActionManager.getActionName(42));
                getActionStack().push(actionManager);

                // A solid fill keeps its alpha. Any other fill type gets 255. For example, a solid
                // fill with alpha 128 keeps 128 with the new color.
                int opacity = 255;
                if (shape.getStyle().getFill().getFillType() == FillType.PT_SolidColor) {
                    opacity = shape.getStyle().getFill().getColor().getAlpha();
                }
                EDColor c = new EDColor(color);
                c.setAlpha(opacity);

                shape.getStyle().getFill().setColor(c);
                shape.applyLineProperty(shape.getStyle(), 120);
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
                StyleFollow.remember(shape);
            }
        });


    }

    /**
     * Adds a child carrying newText under the topic with targetId and returns it. Returns null
     * when there is no map, the topic is missing or edit-locked, or no child could be made.
     */
    public Topic replaceRichText(final int targetId, final int extraCount, AtomicInteger index, final SpannableString text, final SpannableString newText, final int documentFormat, final String type) {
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
        // An index outside the sub-shape id range leaves subId at -1, so the target topic itself
        // is used. Only ids above 0 count as a sub-shape.
        if (index.get() >= 0 && index.get() < tarTopic.getSubShapeIdVector().size()) {
            subId = (Integer) tarTopic.getSubShapeIdVector().get(index.get());
        }

        if (subId > 0) {
            subTopic = sheet.getTopicById(subId);
        } else {
            subTopic = tarTopic;
        }
        if (subTopic == null) {
            subTopic = tarTopic;
        }
        // The index is an in/out value: -1 tells the caller that the target topic, not a
        // sub-shape, was used.
        if (subTopic == tarTopic) {
            index.set(-1);
        }
        Topic child = tarTopic.addChildTopic(subTopic, subId > 0, false);
        // On failure the session listener is cleared instead of released.
        if (child == null) {
            ActionManager.clearListener();
            return null;
        }

        child.getTextHolder().getRichText().setSpannable(newText, document.getCacheDir(), documentFormat, document, type);
        child.refreshLayout();

        // The target's own text is replaced only when the new text is not empty. extraCount is
        // used as a topic id and can redirect that update to another topic.
        if (newText.length() > 0) {
            if (extraCount != tarTopic.getId()) {
                tarTopic = sheet.getTopicById(extraCount);
            }
            if (tarTopic != null) {
                ActionManager.notifyShapeChanged(tarTopic, 0xfffe);
                tarTopic.getTextHolder().getRichText().setSpannable(text, document.getCacheDir(), documentFormat, document, type);
                tarTopic.refreshLayout();
            }
        }
        MapLayoutHelper.relayoutMap(sheet);
        sheet.refreshLayout();
        ActionManager.release();

        return child;

    }

    public boolean isDocumentDirty() {
        if (getActiveMap() != null) {
            return getActiveMap().isPngExportEnabled();
        }
        return false;
    }

    public void clearFill() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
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

                // Pushed before the fill is cleared, with the same code 120 as applyLineProperty.
                SelectionFlagCommand pm = new SelectionFlagCommand(vec, 120,
                        ActionManager.getActionName(42));
                getActionStack().push(pm);

                shape.getStyle().getFill().clear();
                shape.applyLineProperty(shape.getStyle(), 120);
                shape.clearFlags(0x20);

                if (view != null) {
                    view.recycle();
                }
                StyleFollow.remember(shape);
            }
        });
    }

    public void detachSelected() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {

                DiagramShape shape = getSelectedShape();
                if (shape == null) {
                    return;
                }
                // The layout and canvas are refreshed only when the node was actually detached.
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

    /**
     * Always returns true, so the failure path in detachNode that depends on this result is never
     * taken.
     */
    public final boolean removeNodes(Vector<DiagramShape> shapes, boolean batch) {
        RectF r = new RectF();
        boolean conn = false;
        for (int i = 0; i < shapes.size(); i++) {
            r.union(shapes.get(i).getBoundsFor(0x0F));
            // If any non-main-idea topic in the batch has connector order entries, line ids are
            // cleared on every topic in the batch, not only on that one.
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
            if (focusShape == shapes.get(i)) {
                focusShape = null;
            }
        }
        if (b) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(6);
        }
        // Locked shapes are not focused. When nothing is left, selectElement receives null.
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
                if (getEditor().isReadOnly()) {
                    return;
                }

                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                Topic topic = null;

                Shape shape = getSelectedShape();


                // A multi-selection that is neither a topic nor in a page leaves topic null. The
                // session still opens and releases, but no style is applied.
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
                    topic.applyStyleRecursive(topic, i);
                }

                ActionManager.release();

                MapLayoutHelper.relayoutMap(page);

                refreshCanvas();
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
                if (view != null) {
                    view.recycle();
                }
            }
        });

    }

    /**
     * Removes or detaches one node and selects a sensible neighbour. Returns false for null input,
     * no active map, connectors or the main idea. Otherwise it returns true, unless deleteNodes
     * fails.
     */
    public boolean detachNode(DiagramShape node) {
        if (node == null) {
            return false;
        }
        if (getActiveMap() == null) {
            return false;
        }
        // Connectors and the main idea are never detached here. The method returns false and
        // records nothing.
        if (node.getShapeType() == ElementId.ID4_MMConnector || node.getShapeType() == ElementId.ID4_MainIdea) {
            return false;
        }
        // A shape inside a page detaches its parent layer, and that layer is then selected. This
        // branch returns true even when there is no parent layer.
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
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post((node.getContainer() != null) ? 6 : 1);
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
        // Picture-like shapes only record a move and clear the selection. No topic is removed and
        // no relayout runs.
        if (node.isPictureLike()) {
            ActionManager.startActionSession(getActiveMap(), 29);
            ActionManager.notifyShapeMoved(node);
            getEditor().deselect();
            ActionManager.release();
            return true;
        }
        boolean reLayout = true;
        if (subNode != null) {
            ActionManager.startActionSession(getActiveMap(), 2);

            // Relationship connectors are removed without a full map relayout at the end.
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

            if (topic != null && topic.isRootLevel()) {
                LayoutUtil.exitGroupAsync(topic);
            }
            Vector<DiagramShape> vec = new Vector<>();
            subNode.addSelfTo(vec);
            if (!deleteNodes(vec)) {
                ActionManager.clearListener();
                return false;
            }
            getEditor().reset();
            // After the delete, the next selection is the sub-topic now at the removed topic's id,
            // or else the last sub-topic of the old parent.
            MindShape oldSuperShape = null;
            if (superShape != null && topic != null) {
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
        // This is reached when no neighbouring sub-topic was found, or for shapes with no asEdge
        // view. The next selection then comes from the shape's own type.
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
                    superShape = ((Topic) node).getSummary().getFirstChild();
                    break;
                case ID4_Floating:
                    // attach to the nearest visible topic
                    PathPoint position = node.getPosition();
                    DiagramPage map = getActiveMap();
                    // Only visible topics nearer than getMaxDistance qualify. If none does,
                    // superShape stays null and the main idea is selected below.
                    float minDistance = map.getMaxDistance();
                    for (int i = 0; i < map.getShapeCount(); i++) {
                        Topic to = map.getShapeAt(i).asListener();
                        if (to != null && !to.isHidden()) {
                            PathPoint p = to.getPosition();
                            // This is the squared distance, and the square root is compared
                            // against minDistance. For a floating shape at (0,0), a topic at (3,4)
                            // gives 25, so 5. That topic wins if 5 is below the current minimum.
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
     * Sets the selected topics to the style for level. Returns false when read-only, nothing is
     * selected, there is no map, or every topic is already at that level.
     */
    public boolean setShapeStyle(final int level, final boolean filterBad, final String actionName) {
        if (getEditor().isReadOnly()) {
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
        if (shape.asStyled() != null) {
            MultiTopic multiTopic = getSelectedShape().asStyled();
            for (int i = multiTopic.getChildCount4() - 1; i >= 0; i--) {

                to = ((DiagramShape) multiTopic.getChildren3().get(i)).asListener();
                // Topics already at the requested level are skipped. If none remain, the method
                // returns false before any session opens.
                if (to != null && to.getDepth() != level) {
                    if (!hasColorChange) {
                        hasColorChange = to.isSpecialFlag();
                    }
                    vec.add(to);
                }
            }
        } else {
            // An in-page selection is replaced by its parent layer, which must be a topic.
            if (getSelectedShape().isInPage()) {
                shape = getSelectedShape().getParentLayer();
            }
            if (shape == null || shape.asListener() == null) {
                return false;
            }
            to = shape.asListener();
            if (to.getDepth() == level) {
                return false;
            }
            hasColorChange = to.isSpecialFlag();
            vec.add((DiagramShape) shape);
        }
        if (vec.size() == 0) {
            return false;
        }
        // A broader change mode is used when any target has the special flag or the level is 4.
        int mode = hasColorChange || level == 4 ? 10256 : 8192;

        ActionManager.startNamedSession(getActiveMap(), actionName);
        ActionManager.notifyProgressBatch(2, vec, mode);
        for (int i = 0; i < vec.size(); i++) {
            // With filterBad set, only flagged topics are restyled, though every target was
            // recorded in the batch above.
            if (!filterBad || vec.get(i).isSpecialFlag()) {
                vec.get(i).asListener().setStateInternal(Topic.styleForLevel(level), false);
                vec.get(i).asListener().refreshLayout();
            }
        }
        ActionManager.release();
        MapLayoutHelper.relayoutMap(getActiveMap());

        getEditor().invalidate();
        getEditor().setModified(true);
        getActiveMap().refreshLayout();
        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
        updatePanel();
        if (view != null) {
            view.recycle();
        }
        return true;
    }
}
