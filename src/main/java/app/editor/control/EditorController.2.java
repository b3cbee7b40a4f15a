package app.editor.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import doc.editor.input.DocumentBridge;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mind.core.model.EditableShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.LineFormat;
import app.mindmap.layout.MapLayout;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mind.core.model.TextBlock;
import app.mindmap.layout.Topic;
import app.edit.command.ActionManager;
import app.edit.command.ModeCommand;
import app.edit.command.SelectionAction;
import app.edit.command.SelectionFlagCommand;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.diagram.theme.StyleMetrics;
import app.diagram.theme.Theme;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.office.style.LayoutProps;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Most edits here run on the shared worker pool and return at once. Each one copies view into a
 * local before recycling it, so the field can be cleared between the null check and the call.
 */
public class EditorController implements DocumentBridge {

    public DiagramShape anchorShape;
    public int cursorPos;
    public boolean dirty;
    public String lastPath;
    public PageView view;
    public int clickCount;
    public boolean locked;
    public final MindDocument document;

    public int searchIndex = -1;

    public boolean busy = false;

    /**
     * Runs on the worker pool and does nothing when nothing is selected. A selected topic is only
     * detached. A rect gets its label moved, and then the whole active map is laid out again
     * before the view is recycled.
     */
    public void refreshView2() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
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
                PageView pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }
            }
        });
    }


    /**
     * Runs on the calling thread, and target must not be null. Returns null for a null path, a
     * blank editor, no active page or a missing file. Returns null when target is neither a topic
     * nor an in-page child of one, yet selection is still disabled and the view recycled.
     */
    public final ImageShape insertImageToTopic(final String path, final DiagramShape target, final int status)
    {
        ImageShape image = null;
        if (path != null && !getEditor().isBlank()) {
            final DiagramPage page = getActiveMap();
            if (page == null)
                return null;
            if (!new File(path).exists())
                return null;
            // .png .jpg
            String extension = path.substring(path.lastIndexOf(".") + 1);

            // The && binds before the ||, so this accepts a topic itself or an in-page child whose
            // parent is a topic.
            if (target.asListener() != null || target.isInPage() && target.getParent().asListener() != null) {
                Topic topic = target.asListener();
                if (topic == null) {
                    topic = target.getParent().asListener();
                }
                float width;
                float height;
                // Only special-flag topics take a size from their shape node. Every other case
                // leaves 0 x 0, which later selects the scaled import.
                if (topic.isSpecialFlag()) {
                    ShapeNode node = topic.getShapeNode();
                    if (node != null) {
                        width = node.getWidth3();
                        height = node.getHeight3();
                    } else {
                        width = height = 0f;
                    }
                    topic.clearTextCache();
                } else {
                    width = height = 0f;
                }

                // create image
                image = (ImageShape) page.createTypedNode(ElementId.ID4_Image, true);
                if (image != null) {

                    String format = image.toFormatName(extension);

                    // A non-zero size fixes the image box before import. Otherwise the image keeps
                    // its own scaled size.
                    if (width > 0 || height > 0) {
                        image.setWidth(width);
                        image.setHeight(height);

                        image.importImageDefault(path, format);
                    } else image.importScaledImage(path, format);

                    image.updateMatrix();
                    image.updateBounds(false);

                    topic.appendChild(image, true);

                    // Special-flag topics keep the current selection instead of moving it to the
                    // new image.
                    if (!topic.isSpecialFlag()) {
                        selectElement(image);
                    }
                }

                // change status
                topic.setStatus(status);

                topic.onDetach();

            }

            setSelectionEnabled(false);

            PageView pageView = view;
            if (pageView != null) {
                pageView.recycle();
            }
        }
        return image;
    }

    /**
     * Alpha rule: a fully transparent argb gives alpha 0. Any other argb keeps the alpha of an
     * existing fill, or 255 when the fill type is PT_None. Example: 0x80FF0000 over a fill of
     * alpha 200 stores alpha 200, and the 0x80 is dropped.
     */
    public void setFillColor(final int argb)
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

                // This holds at most the selected topic. Any selection that is not a topic returns
                // here, which also makes the asListener() call further down non-null.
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
                } else if (shape.getLineStyle().getFill().getFillType() != FillType.PT_None) alpha = shape.getLineStyle().getFill().getColor().getAlpha();

                // Every format change between this call and ActionManager.release() belongs to the
                // same action session.
                ActionManager.startActionSession(shape.getDocument(), 41);

                EDColor fillColor = new EDColor(argb);
                fillColor.setAlpha(alpha);

                LineFormat lineFormat = shape.getLineStyle().clone();
                // fill color
                lineFormat.getFill().setColor(fillColor.clone());
                // set
                shape.applyDeepFormat(lineFormat, 32, true);

                shape.asListener().getStyle2().setColor(fillColor.clone());


                ActionManager.release();

                PageView pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }
                StyleFollow.remember(shape);
            }
        });
    }

    /**
     * Runs on the calling thread. Returns silently when there is no active map, no view, or no
     * theme for the id. The ModeCommand is pushed before the theme is applied, and event 24 is
     * posted only after that.
     */
    public void applyStyle(int themeId, boolean applyToAll)
    {
        if (getActiveMap() == null || view == null)
            return;
        Theme theme = document.getThemeStore().findTheme(themeId);
        if (theme == null)
            return;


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

    /**
     * Passes the path unchecked to insertImage on the worker pool.
     */
    public void loadFile(String path)
    {
        ThreadPools.getWorkerPool().submit(() -> {

            insertImage(path);

        });


    }

    /**
     * widthIndex is mapped through MindMapConnector.thicknessFromIndex, so only the selected
     * topic's connectors and its own scale change. Non-topic selections return early.
     */
    public void setLineWidth(final int widthIndex) {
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

                // The action is pushed before any connector changes, so it is on the stack ahead
                // of the new thickness.
                SelectionAction action = new SelectionAction(topics, connectors, 4, ActionManager.getActionName(57));
                // set width
                getActionStack().push(action);
                // reset
                for (int i = 0; i < connectors.size(); i++) {
                    connectors.get(i).refreshPage(false);

                    MindMapConnector connector = connectors.get(i).asPageShape();
                    if (connector != null) {
                        connector.setThickness(thickness);
                        // add flag
                        connector.getStyleSet().addFlag(32768);

                    }
                }
                // apply change
                for (int i = 0; i < topics.size(); i++) {
                    Topic topic = topics.get(i);

                    StyleMetrics metrics = new StyleMetrics();

                    topic.getDocument().getColorTheme().applyToShape(topic.getDocument().getOwnerDocument().getThemeStore(), metrics, topic.getShapeType(), topic.getLayout(), topic.getDepthLevel());

                    // changed is true only when the theme's scale differs from the new thickness
                    // by more than 0.001. Example: scale 2.0 against 2.0005 counts as unchanged.
                    boolean changed = Math.abs(metrics.scale - thickness) > 0.001;
                    // set
                    topic.getStyle2().applyScale(thickness, changed);
                    // reset child shape
                    topic.layoutChildConnectors(false);
                }

                for (int i = 0; i < connectors.size(); i++) {
                    connectors.get(i).clearFlags(32);
                }


                PageView pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }
                StyleFollow.remember(shape);
            }
        });
    }

    /**
     * Returns false at once when no topic is selected or the topic has an owner node. A true
     * result only means the work was queued on the worker pool.
     */
    public boolean deleteTopic()
    {
        final Topic topic = getSelectedNodeTopic();
        if (topic == null || topic.hasOwnerNode()) {
            return false;
        }

        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                topic.syncChildVisibility();

                MapLayoutHelper.relayoutMap(getActiveMap());
                getActiveMap().refreshLayout();

                refreshCanvas();

                PageView pageView = view;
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

    /**
     * Runs on the worker pool. Missing files are skipped, and an empty or null list, a blank
     * editor or no page does nothing. firstPath is the first file that produced an image, not
     * necessarily the first entry of the list.
     */
    public void insertImages(final List<String> paths)
    {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                List<String> list = paths;
                if (list != null && list.size() != 0 && !getEditor().isBlank()) {
                    Vector<DiagramShape> images = new Vector<>();
                    String firstPath = null;
                    String firstExtension = null;
                    for (String path : list) {
                        if (!new File(path).exists()) {
                            continue;
                        }
                        String extension = path.substring(path.lastIndexOf(".") + 1);
                        ImageShape image = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asImage();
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
                    ActionManager.setCommandOptions(2, false);
                    // With no selection, all images go under one floating topic placed at the view
                    // center.
                    if (selected == null) {
                        // nothing selected: the images go under a new floating topic
                        Topic floating = page.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asListener();
                        floating.setFloating(false);
                        page.insertNode(floating);
                        for (DiagramShape shape : images) {
                            floating.appendChild(shape, true);
                        }
                        ActionManager.notifyShapeAdded(floating);
                        ActionManager.notifyShapesAdded(images);
                        selectElement(floating);
                        floating.relayoutChildren();
                        floating.applyColorTheme(page.getColorTheme(), true);
                        PageView pageView = view;
                        if (pageView != null) {
                            PointF center = pageView.getViewCenter();
                            floating.setCenter(center);
                            floating.setPosition(center);
                        }
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        ShapeNode mainIdea = page.findMainIdeaTopic(false);
                        // The side is chosen after relayout, so the topic's current location is
                        // compared. Example: x 100 against a main idea pin at x 300 gives the left
                        // map.
                        if (mainIdea != null && floating.getLocation().getX() < mainIdea.getPinPoint().getX()) {
                            floating.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
                        } else {
                            floating.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
                        }
                        refreshAfterInsert();
                    } else if (ElementId.ID4_Image == selected.getShapeType()) {
                        // the first file replaces the selected image, the others are added beside it
                        Topic parent = selected.getParent().asListener();
                        if (parent != null) {
                            ActionManager.notifyShapeChanged(parent, 8194);
                        }
                        ActionManager.notifyShapeReplaced(selected);
                        ImageShape image = selected.asImage();
                        image.importScaledImage(firstPath, firstExtension);
                        page.invalidateRect(image.getBounds());
                        images.remove(0);
                        if (parent != null) {
                            for (DiagramShape shape : images) {
                                parent.appendChild(shape, true);
                            }
                        } else {
                            // Without a topic parent the remaining images are added straight to
                            // the page.
                            for (DiagramShape shape : images) {
                                page.addShape(shape, true);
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
                        if (topic.isSpecialFlag()) {
                            topic.getShapeNode();
                            topic.clearTextCache();
                        }
                        for (DiagramShape shape : images) {
                            topic.appendChild(shape, true);
                        }
                        if (!topic.isSpecialFlag()) {
                            // Only non-special topics move the selection, and it goes to the last
                            // image appended.
                            selectElement(images.get(images.size() - 1));
                        }
                        ActionManager.notifyShapesAdded(images);
                        topic.onDetach();
                    }
                    // The session is released on every branch, and selection is disabled
                    // afterwards.
                    ActionManager.release();
                    setSelectionEnabled(false);
                    PageView pageView = view;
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

    /**
     * A null target is a no-op. busy is set only after the relayout, the view recycle and event 9
     * have run.
     */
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

                PageView pageView = view;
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

    /**
     * Runs on the calling thread. An in-page child is resolved to its parent layer first. A line
     * owner takes the editable from the selected shape, not the owner.
     */
    public void enterEditMode(boolean createText)
    {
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
        EditableShape editable = null;
        if (owner.asListener() != null) {
            editable = owner.asListener();
        } else if (owner.asLine() != null) {
            editable = selected.asLine();
        }

        // With nothing editable this only sets layout position 2 and posts no event.
        if (editable == null) {
            setLayoutPosition(2);

            return;
        }

        if (createText) {
            // A text block is created only when the editor has no anchor, so repeated calls reuse
            // the existing one.
            if (getEditor().getAnchor() == null) {
                // create
                TextBlock textBlock = getActiveMap().createConnector(editable, true);
                if (textBlock != null) {
                    getEditor().setAnchor(textBlock);
                }
            }
            // set position
            setLayoutPosition(2);

            PageView pageView = view;
            if (pageView != null) {
                pageView.setPageIndex(1);
            }
        }

        LiveDataBus.getInstance()
                .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                .post(0);
    }

    public void setPanelVisible(boolean visible)
    {
        if (view != null) {
            view.setFullScreen(visible);
        }
    }


    /**
     * Runs on the calling thread and returns the moved topic. Returns null for the same id twice,
     * no page, an unknown topic or parent, an edit-locked parent, a parent with no ancestor depth,
     * or a move that changes nothing.
     */
    public Topic moveTopic(int topicId, int parentId, int index, boolean adjust) {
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


        if (parent.getAncestorDepth(true) == null) {
            return null;
        }
        Topic oldParent = topic.getToSuperNode();

        // sub node
        final Topic sibling;
        // An index past the end becomes -1, meaning append. Example: with 3 children, index 5
        // appends at the end.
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

        ActionManager.startActionSession(page, 5);

        ActionManager.notifyCommand(65535);

        if (LayoutConstants.isRadialMode(topic.getLayout())) {
            MapLayout.bubbleLayouts.put(topicId, topic.getLayout().getLayout());
        }

        if (parent.isEditing()) {
            LayoutUtil.collapseGroupAsync(parent);
        }

        MindMapConnector connector = topic.getConnector();
        if (connector == null) {
            connector = page.findNodeOfTypeAndZ(ElementId.ID4_MMConnector, true).asPageShape();

            page.insertNode(connector);

            ActionManager.notifyShapeAdded(connector);
        }

        // The topic leaves the old parent before insertion, and -1 means there is no sibling to
        // insert before.
        if (oldParent != null) {
            oldParent.removeSubShape(topic);
        }

        // insert
        parent.insertSubShape(topic, sibling != null ? sibling.getId() : -1, adjust);

        // Links both ways: the topic records the connector's shape id, and the connector records
        // the new parent's id.
        topic.setLineIndex(connector.getShapeId());
        connector.setIndex(parentId);
        // add style flag
        if (topic.getStyle2().hasFlag(32)) {
            connector.applyLineProperty(topic.getStyleSet().getLineStyle(), 490);
        }

        if (topic.getStyle2().hasFlag(16)) {
            connector.applyLineProperty(topic.getStyleSet().getLineStyle(), 491);
        }

        // reset
        if (topic.canRotate() || LayoutConstants.isRadialMode(topic.getLayout()) && topic.getLayout() != parent.getLayout()) {
            topic.getStyle2().setFlags(2);

            topic.setLayout(parent.getLayout());

        }

        if (parent.isMainIdea()) {
            topic.setTopicType(ElementId.ID4_MainTopic);
        } else if (parent.getShapeType().ordinal() >= ElementId.ID4_MainTopic.ordinal() || parent.getShapeType().ordinal() <= ElementId.ID4_Callout.ordinal()) {
            topic.setTopicType(ElementId.ID4_SubTopic);
        }

        LayoutMode mode = parent.getLayout();
        // Only in these map and tree layouts is the priority copied from the sibling taken at the
        // target index, or set to 1 when appending.
        if (mode == LayoutMode.OLyt_Map || mode == LayoutMode.OLyt_MapACW || mode == LayoutMode.OLyt_MapCW || mode == LayoutMode.OLyt_MapDown || mode == LayoutMode.OLyt_Tree || mode == LayoutMode.OLyt_TreeUp || mode == LayoutMode.OLyt_TopBottom) {
            topic.setPriority(sibling == null ? 1 : sibling.getPriority());
        }

        topic.transferSubtopic(parent);


        topic.copyFrom(parent, true);


        page.applyLayoutAny(false);

        page.relayoutAll();
        // The map relayout and refreshes after this line run outside the action session.
        ActionManager.release();

        MapLayoutHelper.relayoutMap(page);

        page.refreshLayout();

        page.getEventHandler().refreshBounds();

        // Only rainbow color themes are applied again after the move.
        if (page.getColorTheme().hasRainbow()) {
            page.applyThemeIndex(page.getColorTheme().getColorThemeId(), false);
        }

        return topic;
    }

    public void clearSelection()
    {
        if (view != null) {
            view.setOffset(null);
        }

    }

    /**
     * Relation connectors and lines narrower than 31 units are left unchanged.
     */
    public void setConnectorColor(final int argb)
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
                shape.collectChildren(children, true);

                SelectionFlagCommand command = new SelectionFlagCommand(children, 500, ActionManager.getActionName(41));
                getActionStack().push(command);


                EDColor fillColor = new EDColor(argb);

                // A solid fill keeps its old alpha, and lines are raised to at least 100. Example:
                // old alpha 40 gives 100 on a line and 40 on other shapes. For non-solid fills the
                // argb's own alpha is used.
                if (shape.getShapeFill().getFillType() == FillType.PT_SolidColor) {
                    // reset
                    int alpha = shape.getShapeFill().getColor().getAlpha();

                    fillColor.setAlpha(shape.asLine() != null && alpha < 100 ? 100 : alpha);
                }

                shape.getShapeFill().setColor(fillColor);
                // update
                shape.applyFill(shape.getShapeFill(), 500);

                shape.clearFlags(32);

                LiveDataBus.getInstance()
                        .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                        .post(21);


                PageView pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }

                StyleFollow.remember(shape);
            }
        });
    }

    /**
     * Uses the same guards and undo command as setConnectorColor, then posts event 21 before
     * clearing flag 32.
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
                shape.collectChildren(children, true);

                SelectionFlagCommand command = new SelectionFlagCommand(children, 500, ActionManager.getActionName(41));
                getActionStack().push(command);


                if (bold) {
                    shape.getShapeFill().setBold();
                } else {
                    // reset
                    shape.getShapeFill().clearBold();
                }

                // update
                shape.applyFill(shape.getShapeFill(), 500);

                // post
                LiveDataBus.getInstance()
                        .<Integer>getOrCreateChannel("bus_key_doc_event", Integer.class)
                        .post(21);


                shape.clearFlags(32);

                PageView pageView = view;
                if (pageView != null) {
                    pageView.recycle();
                }

                StyleFollow.remember(shape);
            }
        });

    }

    /**
     * Returns null for no page or an unknown id. With applyTheme, the theme's relation style is
     * written into the renderer's text style before style3 is read.
     */
    public TextModel getTopicStyle(int shapeId, boolean applyTheme)
    {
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

        return renderer.getStyle3();

    }


    /**
     * Writes the topic to the clipboard, reads it back and pastes it into the same page. Returns
     * the pasted topics, or null when the write fails or nothing is read or pasted.
     */
    public Vector<Topic> findMovableTopics(Context context, int topicId)
    {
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

    public l.b.a.b.b loadInBackground() {
        return l.b.a.b.b.d(() -> {
            applyActiveLayout();
        }).j(l.b.a.k.a_2.b()).e(l.b.a.a.b.b.b());
    }



    public l.b.a.b.b saveAsync(boolean enabled) {
        return l.b.a.b.b.d(() -> {
            applyLayoutChange(enabled);
        }).j(l.b.a.k.a_2.b()).e(l.b.a.a.b.b.b());
    }

    /**
     * Creates the page's LayoutProps on first use, keyed by page id, and stores 1 or 0. A null
     * active page throws inside the try, so the call then does nothing.
     */
    public void setMapSetting(boolean enabled)
    {
        try {
            DiagramPage page = getActiveMap();
            LayoutProps props = (LayoutProps) getDocuments().getResources().getLayoutMap().get(page.getId());
            if (props == null) {
                props = new LayoutProps();

                props.setId(page.getId());

                getDocuments().getResources().getLayoutMap().put(page.getId(), props);
            }

            props.setFreeFloating(enabled ? 1 : 0);

            page.setPngExportEnabled(enabled);
        } catch (Exception ignored) {
        }
    }


    /**
     * The view is recycled, layout position 0 set and the insert_float event posted even when no
     * floating shape is found.
     */
    public void insertFloatingTopic(PointF position)
    {
        DiagramPage page = getActiveMap();
        if (page == null)
            return;
        // find shape
        Shape shape = page.findNodeOfTypeAndZ(ElementId.ID4_Floating, true);

        if (shape != null && shape.asListener() != null) {
            // reset attribute
            Topic floating = shape.asListener();
            floating.setFloating(true);
            // add shape

            page.insertNode(floating);
            Topic mainIdea = page.findMainIdeaTopic(false);
            // layout mode
            if (mainIdea != null && position.x < mainIdea.getPinPoint().getX()) {
                // set layout
                floating.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            } else floating.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);

            // set position
            floating.setPositionXY(position);

            // Position is set before updateMatrix and updateBounds, so the bounds are computed at
            // the new location.
            floating.setPosition(position);
            floating.updateMatrix();
            floating.updateBounds(false);
            // theme
            floating.applyColorTheme(page.getColorTheme(), true);
            // command
            ActionManager.startActionSession(page, 22);

            ActionManager.notifyCommandState();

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

        PageView pageView = view;
        if (pageView != null) {
            pageView.recycle();
        }
        setLayoutPosition(0);

        LiveDataBus.getInstance().<Boolean>getChannel("bus_key_insert_float").post(Boolean.TRUE);
    }



}
