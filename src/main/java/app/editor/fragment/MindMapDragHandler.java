/*
 * Turns Android drag-and-drop onto the mind-map page into edits: a plain-text item becomes a new
 * topic and a jpg, jpeg or png image becomes an image shape. onDrag routes each event by the
 * clip's MIME type to the text path or the image path. On DRAG_LOCATION those paths find the topic
 * under the pointer and redraw a "select_tool" SVG group as hover feedback. On drop they insert
 * the new shape either floating or attached to that topic. The fields carry state between events,
 * so the target found on earlier location events is the one used at drop time, and each insertion
 * runs inside an ActionManager session opened by startActionSession and closed by release.
 */
package app.editor.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.view.DragAndDropPermissionsCompat;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.view.EDWebView;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.mindmasterg.R;

import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.ConnectPoints;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindMapConnector;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.SelectTool;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.edit.command.ActionManager;
import j.h.c.h.svg.TextRenderer;
import app.format.types.ElementId;
import doc.editor.page.PageView;
import app.common.ToastUtils;
import app.util.FileUtils;
import app.util.TextUtil;
import app.livedata.LiveDataBus;

import java.util.Vector;

/**
 * Subclasses supply the page host through getMapHost and the three hooks that the drop paths call.
 */
public abstract class MindMapDragHandler implements View.OnDragListener {
    /**
     * Written on every DRAG_LOCATION by the text or image target search; at drop time a null value
     * means the item is inserted floating.
     */
    public Topic targetTopic;
    /**
     * Built on DRAG_ENTERED and inserted into the page at once. On DRAG_EXITED it is removed again
     * when getTopicById cannot find it by id.
     */
    public Topic newTopic;  // topic created while dragging text
    /**
     * Set only by insertDroppedImage. DRAG_EXITED removes it from the page when getTopicById
     * cannot find it, then sets the field back to null.
     */
    public Shape pendingImage;  // image shape created while dragging an image

    /**
     * Records the already positioned image under action session 28, lays the map out again and
     * refreshes. The editor's refreshView runs only when the page has both a document model and an
     * editor.
     */
    public final void insertFloatingImage(BackgroundController doc, DiagramPage page, ImageShape imageShape) {
        ActionManager.startActionSession(page, 28);
        ActionManager.notifyCommandState(2, false);
        ActionManager.notifyShapeAdded(imageShape);
        MapLayoutHelper.relayoutMap(page);
        page.refreshLayout();
        if (null != page.getDocumentModel() && null != page.getDocumentModel().getEditor()) {
            page.getDocumentModel().getEditor().refreshView();
        }
        // The session is released before selection is turned off and the document is redrawn, so
        // those two calls run outside it.
        ActionManager.release();
        doc.getEditor().setSelectionEnabled(false);
        doc.getEditor().refreshDocument();
    }

    /**
     * Places newTopic as a floating topic at toPoint and picks its side from the main idea. For
     * example, with the main idea at x=400, a drop at x=250 gives the left map layout, while a
     * drop at x=500, or a page with no main idea, gives the right map layout.
     */
    public final void insertFloatingTopic(BackgroundController doc, DiagramPage page, PointF toPoint) {
        ShapeNode mainIdea = page.findMainIdeaTopic(false);
        if  (mainIdea != null && toPoint.x < mainIdea.getPosition().getXValue())
            newTopic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
        else
            newTopic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);

        // Both position setters are called, and the matrix and bounds are rebuilt before theming
        // and notifyShapeAdded, so the added shape already carries its final geometry.
        newTopic.setPositionXY(toPoint.x, toPoint.y);
        newTopic.setPosition(toPoint);
        newTopic.updateMatrix();
        newTopic.updateBounds(false);
        newTopic.applyColorTheme(page.getColorTheme(), true);
        // The add is recorded in session 25 and released before relayout, so relayout, selection
        // and refresh all happen after the session closes.
        ActionManager.startActionSession(page, 25);
        ActionManager.markDefault();
        ActionManager.notifyShapeAdded(newTopic);
        ActionManager.release();
        MapLayoutHelper.relayoutMap(page);
        doc.getEditor().selectElement(newTopic);
        page.refreshLayout();
        doc.getEditor().refreshSelection();
        // Both known view types post 0 on the "bus_key_doc_event" channel; a host view of any
        // other type posts nothing.
        if (getMapHost().getView() instanceof  EDWebView)
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(0);
        else if (getMapHost().getView() instanceof  EDCanvasView)
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(0);
        doc.getEditor().refreshDocument();
        // The click count is reset only after the document refresh.
        doc.getEditor().setClickCount(0);
    }

    /**
     * Adds imageShape to the topic found under the pointer. The target's shape type picks one of
     * two branches, and both branches end in the same release and refresh.
     */
    public final void dropImageOnTopic(BackgroundController doc, DiagramPage page, ImageShape imageShape, PointF toPoint) {
        ActionManager.startActionSession(page, 28);
        ActionManager.notifyCommandState(2, false);
        // When the target is itself an image, it is reported removed, its parent topic (if any) is
        // reported changed and then detached, the new image's bounds widen the dirty area, and 1
        // is posted on the bus.
        if (targetTopic.getShapeType() == ElementId.ID4_Image) {
            Topic topic = targetTopic.getParent().asListener();
            if (topic != null) ActionManager.notifyShapeChanged(topic, 8194);
            ActionManager.notifyShapeRemoved(targetTopic);
            page.extendDirtyBounds(imageShape.getBounds());
            if (topic != null) topic.onDetach();
            if (getMapHost().getView() instanceof  EDWebView)
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
            else if (getMapHost().getView() instanceof  EDCanvasView)
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(1);
        } else {
            Topic topic = targetTopic.asListener();
            // The target is used when it is a topic itself, or when it lies in the page under a
            // parent topic. Otherwise nothing is attached, but the session is still released.
            if (topic != null || (targetTopic.isInPage() && targetTopic.getParent().asListener() != null)) {
                ActionManager.notifyShapeChanged(targetTopic, 8194);
                if (targetTopic.isSpecialFlag()) {
                    // Pictures are ungrouped before the bounds are measured, so the zones below
                    // come from the ungrouped size.
                    targetTopic.ungroupPictures();
                }
                // The zones are: rc1 is the left 30% at full height, rc2 the right 30%, rc3 the
                // band from 30% to 80% across the top half, and rc4 the same band across the
                // bottom half. With left=0, width=100 and height=40, a point at x=75 lies in both
                // rc2 and rc3 but gets status 3, because rc2 is tested first.
                RectF bound = new RectF(targetTopic.getLocalBounds(false));
                RectF rc1 = new RectF(bound.left, bound.top, bound.left + bound.width() * .3f, bound.bottom);
                RectF rc2 = new RectF(bound.right - bound.width() * .3f, bound.top, bound.right, bound.bottom);
                RectF rc3 = new RectF(bound.left + bound.width() * .3f, bound.top, bound.left + bound.width() * .8f, bound.top + bound.height() * .5f);
                RectF rc4 = new RectF(bound.left + bound.width() * .3f, bound.top + bound.height() * .5f, bound.left + bound.width() * .8f, bound.bottom);
                // Saves the status held before the drop so that a change can be detected after the
                // image is appended.
                int depth = targetTopic.getStatus();
                // For special-flag topics, any point inside the bounds sets status 4. Otherwise
                // rc1 gives 1, rc2 gives 3, rc3 gives 0 and rc4 gives 2. A point outside every
                // zone leaves the status unchanged.
                if (targetTopic.isSpecialFlag()) {
                    if (bound.contains(toPoint.x, toPoint.y)) targetTopic.setStatus(4);
                } else {
                    if (rc1.contains(toPoint.x, toPoint.y)) targetTopic.setStatus(1);
                    else if (rc2.contains(toPoint.x, toPoint.y)) targetTopic.setStatus(3);
                    else if (rc3.contains(toPoint.x, toPoint.y)) targetTopic.setStatus(0);
                    else if (rc4.contains(toPoint.x, toPoint.y)) targetTopic.setStatus(2);
                }
                targetTopic.appendChild(imageShape, true);
                // Only when the drop changed the topic's image position status is the topic laid
                // out again and event 23 posted.
                if (depth != targetTopic.getStatus()) {
                    targetTopic.refreshLayout();
                    if (page != null) page.markDirty();
                    if (getMapHost().getView() instanceof EDWebView)
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(23);
                    else if (getMapHost().getView() instanceof EDCanvasView)
                        LiveDataBus.getInstance().getOrCreateChannel("bus_key_doc_event", Integer.class).post(23);
                }
                // The new image is selected only for topics without the special flag.
                if (!targetTopic.isSpecialFlag())
                    doc.getEditor().selectElement(imageShape);
                ActionManager.notifyShapeAdded(imageShape);
                // The topic is detached only after the image's addition has been reported.
                targetTopic.onDetach();
            }
        }
        ActionManager.release();
        doc.getEditor().setSelectionEnabled(false);
        doc.getEditor().refreshDocument();
    }

    /**
     * When the target is a boundary line, newTopic is attached to that line as a summary or
     * callout topic. Otherwise newTopic is inserted as a child of the target topic together with a
     * new connector. The selection and refresh at the end run in both branches.
     */
    public final void dropTextOnTopic(BackgroundController doc, DiagramPage page, DragEvent event) {
        if (targetTopic.asLine() != null) {
            BoundaryShape targetLine = targetTopic.asLine();
            // A line that already holds a sub-shape takes no new topic. The early return also
            // skips the final selection and refresh.
            if (targetLine.getSubShapeIdVector().size() > 0)
                return;
            ActionManager.startActionSession(page, 21);
            ActionManager.markDefault();
            // The line's text rotation picks the type. For example, 270 gives a summary topic and
            // 90 gives a callout.
            boolean summary = targetLine.getShapeTextStyle().getRotation() > 250;
            newTopic.setShapeType(summary ? ElementId.ID4_SummaryTopic : ElementId.ID4_Callout);
            ActionManager.notifyShapeChanged(targetLine, 1);
            targetLine.insertSubShape(newTopic, -1, true);
            if (newTopic.asGroup() != null)
                newTopic.asGroup().setCalloutId(targetLine.getIdValue());
            // The callout id and the super id both link newTopic back to the line by the line's
            // id.
            newTopic.setSuperId(targetLine.getIdValue());
            ActionManager.notifyShapeAdded(newTopic);
            newTopic.applyColorTheme(page.getColorTheme(), true);
            newTopic.setAnchorTopic(targetLine.findChild(false), true);
            // With a free layout, the topic is centred beside the line, on the side of the line's
            // first child topic. Example: line right edge at 300 and topic width 80 give x = 300 +
            // 40 + 10 = 350 for a callout, or 345 with the summary gap of 5. On the left side, a
            // left edge of 100 gives 100 − 40 − 10 = 50.
            if (page.isLayoutAnyFor(newTopic)) {
                boolean rightMap = ConnectPoints.isOnRight(targetLine.getChildTopics().get(0));
                float x = rightMap ? targetLine.getBounds().right + newTopic.getWidth() / 2 + (newTopic.getShapeType() != ElementId.ID4_SummaryTopic ? 10 : 5)
                        : targetLine.getBounds().left - newTopic.getWidth() / 2 - (newTopic.getShapeType() != ElementId.ID4_SummaryTopic ? 10 : 5);
                float y = targetLine.getBounds().centerY();
                newTopic.moveCenterTo(new PointF(x, y));
                // The stored position is reread from the moved centre, so it matches what
                // moveCenterTo produced.
                newTopic.setPosition(newTopic.getPosition().toPointF());
            }
            MapLayoutHelper.relayoutMap(page);
            // Only callouts get their route updated against the line.
            if (!summary && newTopic.asGroup() != null) newTopic.asGroup().updateRoute(targetLine, true);
            // Rainbow themes are reapplied by theme id once the new topic is in place.
            if (page.getColorTheme().hasRainbow()) page.applyTheme(page.getColorTheme().getThemeId(), false);
            page.refreshLayout();
            ActionManager.release();
        } else {
            // A target that lies in the page is swapped for its parent topic. If that is null,
            // nothing is inserted, but the selection at the end still runs.
            if (targetTopic.isInPage())
                targetTopic = targetTopic.getParent().asListener();
            if (targetTopic != null && !targetTopic.isEditLocked(false)) {
                ActionManager.startActionSession(page, 15);
                // Example of the command mask: a main idea target gives 557058 | 0x800 = 559106,
                // and any other target gives 32770 | 0x800 = 34818.
                int mask = targetTopic.isMainIdea() ? 557058 : 32770;
                ActionManager.notifyCommandState(mask | 0x800, false);
                if (targetTopic.isEditing()) LayoutUtil.collapseGroupAsync(targetTopic);
                // A child of the main idea becomes a main topic, and any deeper child becomes a
                // subtopic.
                newTopic.setShapeType(targetTopic.getShapeType() == ElementId.ID4_MainIdea ? ElementId.ID4_MainTopic : ElementId.ID4_SubTopic);
                // The connector is found by the name "MMConnector" and added to the page. Its id
                // then becomes newTopic's line index, and the target's id becomes its super id.
                MindMapConnector connect = page.findNodeByName("MMConnector", true).asPageShape();
                page.insertNode(connect);
                // Circle layouts report change 8197 on the target; every other layout reports 1.
                int event2 = targetTopic.getLayout() == LayoutMode.OLyt_Circle ? 8197 : 1;
                ActionManager.notifyShapeChanged(targetTopic, event2);
                RectF bbox = page.getSvgRenderer().getBounds();
                LayoutMode layout = targetTopic.getLayout();
                // index takes the renderer's source index before computeInsertPosition receives
                // the array, so the insertion index is the value read here.
                int[] rpage = new int[1];
                rpage[0] = page.getSvgRenderer().getSourceIndex();
                int index = rpage[0];
                // For the seven listed layouts, priority comes from the side of the target. With a
                // renderer bounds centre x of 520 and a target x of 400 the priority is 1, and at
                // 400 or below it is 0. Every other layout asks computeInsertPosition.
                if (layout != LayoutMode.OLyt_Map && layout != LayoutMode.OLyt_MapACW
                        && layout != LayoutMode.OLyt_MapCW && layout != LayoutMode.OLyt_MapDown
                        && layout != LayoutMode.OLyt_Tree && layout != LayoutMode.OLyt_TreeUp
                        && layout != LayoutMode.OLyt_TopBottom) {
                    int priority = MapLayoutHelper.computeInsertPosition(targetTopic, rpage, newTopic);
                    newTopic.setPriority(priority);
                } else {
                    if(bbox.centerX() > targetTopic.getPosition().getXValue())
                        newTopic.setPriority(1);
                    else newTopic.setPriority(0);
                }
                targetTopic.insertSubShape(newTopic, index, true);
                newTopic.setLineIndex(connect.getIdValue());
                connect.setSuperId(targetTopic.getIdValue());
                newTopic.copyFrom(targetTopic, true);
                newTopic.reattachTo(targetTopic);
                newTopic.setAnchorTopic(targetTopic, false);
                // The topic and its connector are reported together in one notification.
                Vector<DiagramShape> shapeList = new Vector<>();
                shapeList.add(newTopic);
                shapeList.add(connect);
                ActionManager.notifyShapesAdded(shapeList);
                // 先attachTo后applyLayoutAny作用是使用复制的属性重新应用算法
                page.applyLayoutAny(false);
                if (page.isLayoutAnyFor(newTopic)) {
                    // The drop point is mapped from view coordinates. With a host view of neither
                    // type it stays at (0,0).
                    PointF toPoint = new PointF();
                    if (getMapHost().getView() instanceof  EDWebView)
                        toPoint = ((EDWebView)getMapHost().getView()).mapPoint(event.getX(), event.getY());
                    else if (getMapHost().getView() instanceof  EDCanvasView)
                        toPoint = ((EDCanvasView)getMapHost().getView()).mapPoint(event.getX(), event.getY());
                    newTopic.setPositionXY(toPoint.x, toPoint.y);
                    newTopic.setPosition(toPoint.x, toPoint.y);
                }
                MapLayoutHelper.relayoutMap(page);
                if (page.getColorTheme().hasRainbow()) page.applyTheme(page.getColorTheme().getThemeId(), false);
                page.refreshLayout();
                ActionManager.release();
            }
        }
        doc.getEditor().selectElement(newTopic);
        doc.getEditor().refreshSelection();
        doc.getEditor().refreshDocument();
    }

    /**
     * Drives an image drag through its events, and stops at once when there is no current page
     * controller, editor or page.
     */
    public final void handleImageDrop(final Context context, DragEvent event) {
        final BackgroundController doc = PageManager.getCurrentPage();
        if (null == doc || doc.getEditor() == null)
            return;
        DiagramPage page = doc.getEditor().getCurrentPage();
        if (page == null)
            return;
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            updateImageDragTarget(doc, event);
        }
        // Both DROP and DRAG_ENDED are handled. The platform attaches clip data only to DROP, so
        // an ENDED event returns at the clip data check.
        if ((event.getAction() == DragEvent.ACTION_DROP
                || event.getAction() == DragEvent.ACTION_DRAG_ENDED)) {
                ClipData clipData = event.getClipData();
                if (clipData == null)
                    return;
                if (clipData.getItemCount() == 1) {
                    // The cast requires an Activity context. The permission is taken before
                    // reading the URI and released in finally, even if the insert throws.
                    final DragAndDropPermissionsCompat perm = ActivityCompat.requestDragAndDropPermissions((Activity)context, event);
                    try {
                        boolean inserted = insertDroppedImage(context, event, doc, page);
                        // When the drop was rejected, the page is refreshed.
                        if (!inserted)
                            getMapHost().refreshPage();
                    } finally {
                        if (perm != null) perm.release();
                    }
                } else if (clipData.getItemCount() > 1) {
                    ToastUtils.showToast(context, R.string.tip_cant_insert_multi_topics, false);
                }
            }
        // On exit, an image that was never registered under its id is removed, and the field is
        // cleared whether or not it was.
        if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            if (pendingImage != null) {
                if (page.getTopicById(pendingImage.getIdValue()) == null)
                    page.removeChild(pendingImage);
            }
            pendingImage = null;
            getMapHost().refreshPage();
        }
    }

    /**
     * Finds the topic the image would snap to under the mapped pointer and marks it as the
     * renderer's hover topic. It then rebuilds the "select_tool" group from writeHoverSvg: the
     * group replaces the host's content when it has children and is removed when empty. The
     * invalidate-tool flag is set true around that update and reset false afterwards.
     */
    public final void updateImageDragTarget(final BackgroundController doc, DragEvent event) {
        DiagramPage page = doc.getEditor().getCurrentPage();
        SelectTool selectTool = doc.getEditor().getEditor();
        if (page == null || selectTool == null) return;
        if (getMapHost().getView() instanceof  EDWebView) {
            EDWebView pageView = (EDWebView)getMapHost().getView();
            targetTopic = selectTool.findSnapTarget(page, pageView.mapPoint(event.getX(), event.getY()), page.getSvgRenderer().getBounds());
            page.getSvgRenderer().setHoverTopic(targetTopic);

            DomNode node = DomNode.newNodeWithTag("g");
            node.setIdAttribute("id", "select_tool");
            selectTool.writeHoverSvg(node, targetTopic);

            if (!pageView.isInvalidateTool()) {
                pageView.setInvalidateTool(true);
                if (node.getChildren().size() > 0)
                    node.updateInnerHtml(getMapHost(), DiagramPage.defaultPageName);
                else node.removeNode(getMapHost(), DiagramPage.defaultPageName);
                pageView.setInvalidateTool(false);
            }
        } else if (getMapHost().getView() instanceof  EDCanvasView) {
            EDCanvasView pageView = (EDCanvasView)getMapHost().getView();
            targetTopic = selectTool.findSnapTarget(page, pageView.mapPoint(event.getX(), event.getY()), page.getSvgRenderer().getBounds());
            page.getSvgRenderer().setHoverTopic(targetTopic);

            DomNode node = DomNode.newNodeWithTag("g");
            node.setIdAttribute("id", "select_tool");
            selectTool.writeHoverSvg(node, targetTopic);
            if (!pageView.isInvalidating()) {
                pageView.setInvalidateTool(true);
                if (node.getChildren().size() > 0)
                    node.updateInnerHtml(getMapHost(), DiagramPage.defaultPageName);
                else node.removeNode(getMapHost(), DiagramPage.defaultPageName);
                pageView.setInvalidateTool(false);
            }
        }
    }

    /**
     * Drives a text drag: ENTERED builds the preview topic, LOCATION tracks the target, DROP
     * inserts, and EXITED removes an unregistered preview.
     */
    public final void handleTextDrop(final Context context, DragEvent event) {
        final BackgroundController doc = PageManager.getCurrentPage();
        if (null == doc || doc.getEditor() == null)
            return;
        DiagramPage page = doc.getEditor().getCurrentPage();
        if (null == page)
            return;
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) { // 创建新主题
            newTopic = new Topic(context);
            newTopic.updateSize(true);
            // When either centre coordinate is 0, the bounds are set around the mapped pointer at
            // twice the size. Pointer (200,100) with width 60 and height 20 gives
            // (140,80)–(260,120).
            if (newTopic.getBounds().centerX() == 0 || newTopic.getBounds().centerY() == 0) {
                PointF toPoint = new PointF();
                if (getMapHost().getView() instanceof  EDWebView)
                    toPoint = ((EDWebView)getMapHost().getView()).mapPoint(event.getX(), event.getY());
                else if (getMapHost().getView() instanceof  EDCanvasView)
                    toPoint = ((EDCanvasView)getMapHost().getView()).mapPoint(event.getX(), event.getY());
                newTopic.setBounds(new RectF(toPoint.x - newTopic.getWidthValue(), toPoint.y - newTopic.getHeightValue(), toPoint.x + newTopic.getWidthValue(), toPoint.y + newTopic.getHeightValue()));
            }
            page.insertNode(newTopic);
        }
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            // Target tracking needs the preview topic, so location events that arrive before
            // ENTERED are ignored.
            if(newTopic != null) {
                updateTextDragTarget(doc, event);
            }
        }
        if ((event.getAction() == DragEvent.ACTION_DROP
                || event.getAction() == DragEvent.ACTION_DRAG_ENDED)) {
                ClipData clipData = event.getClipData();
                if (clipData == null) {
                    return;
                }

                if(clipData.getItemCount() > 1)
                    ToastUtils.showToast(context, R.string.tip_cant_insert_multi_topics, false);
                else if (clipData.getItemCount() == 1){
                    if (newTopic == null)
                        return;

                    ClipData.Item item = clipData.getItemAt(0);
                    // A single item without text is refused: a URI gets the file toast and
                    // anything else gets the content toast.
                    if (item.getText() == null) {
                        if (item.getUri() != null)
                            ToastUtils.showToast(context, R.string.tip_cant_insert_this_file, false);
                        else ToastUtils.showToast(context, R.string.tip_cant_insert_this_content, false);
                        return;
                    }

                    // The text renderer is bound to newTopic and handed to the attach hook before
                    // the floating or attached insert is chosen.
                    String text = item.getText().toString();
                    TextRenderer textHolder = new TextRenderer(context, newTopic);
                    textHolder.getTextModel().setText(text);
                    newTopic.setTextHolder(textHolder);
                    attachTopicToMap(textHolder);
                    // With no target, the topic becomes floating at the mapped drop point. With a
                    // host view of neither type, no insertion runs.
                    if(targetTopic == null) {
                        newTopic.setShapeType(ElementId.ID4_Floating);
                        if (getMapHost().getView() instanceof  EDWebView) {
                            insertFloatingTopic(doc, page, ((EDWebView)getMapHost().getView()).mapPoint(event.getX(), event.getY()));
                        } else if (getMapHost().getView() instanceof  EDCanvasView) {
                            insertFloatingTopic(doc, page, ((EDCanvasView)getMapHost().getView()).mapPoint(event.getX(), event.getY()));
                        }
                    } else {
                        dropTextOnTopic(doc, page, event);
                    }
                }
            }
        // newTopic is not cleared here, so a later location event still has a topic to track.
        if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            if (newTopic != null) {
                if (page.getTopicById(newTopic.getIdValue()) == null)
                    page.removeChild(newTopic);
            }
            getMapHost().refreshPage();
        }
    }

    /**
     * Searches for the drop target of newTopic. The single-element arrays carry the renderer's
     * source index and layout mode into findDropTarget, and whatever values they hold afterwards
     * are written back to the renderer. The connection preview from writeConnectionSvg then
     * updates or removes the "select_tool" group in the same guarded way as the image preview.
     */
    public final void updateTextDragTarget(final BackgroundController doc, DragEvent event) {
        DiagramPage page = doc.getEditor().getCurrentPage();
        SelectTool selectTool = doc.getEditor().getEditor();
        if (page == null || selectTool == null) return;
        int[] rpage = new int[1];
        rpage[0] = page.getSvgRenderer().getSourceIndex();
        LayoutMode[] rlayout = new LayoutMode[1];
        rlayout[0] = page.getSvgRenderer().getLayoutMode();
        if (getMapHost().getView() instanceof  EDWebView) {
            targetTopic = MapLayoutHelper.findDropTarget(page, ((EDWebView)getMapHost().getView()).mapPoint(event.getX(), event.getY()), page.getSvgRenderer().getBounds(), rpage, rlayout, newTopic, false);
        } else if (getMapHost().getView() instanceof  EDCanvasView) {
            targetTopic = MapLayoutHelper.findDropTarget(page, ((EDCanvasView)getMapHost().getView()).mapPoint(event.getX(), event.getY()), page.getSvgRenderer().getBounds(), rpage, rlayout, newTopic, false);
        }
        page.getSvgRenderer().setHoverTopic(targetTopic);
        page.getSvgRenderer().setSourceIndex(rpage[0]);
        page.getSvgRenderer().setLayoutMode(rlayout[0]);

        DomNode node = DomNode.newNodeWithTag("g");
        node.setIdAttribute("id", "select_tool");
        selectTool.writeConnectionSvg(node, page, targetTopic);

        if (getMapHost().getView() instanceof  EDWebView) {
            EDWebView pageView = (EDWebView)getMapHost().getView();
            if (!pageView.isInvalidateTool()) {
                pageView.setInvalidateTool(true);
                if (node.getChildren().size() > 0)
                    node.updateInnerHtml(getMapHost(), DiagramPage.defaultPageName);
                else node.removeNode(getMapHost(), DiagramPage.defaultPageName);
                pageView.setInvalidateTool(false);
            }
        } else if (getMapHost().getView() instanceof  EDCanvasView) {
            EDCanvasView pageView = (EDCanvasView)getMapHost().getView();
            if (!pageView.isInvalidating()) {
                pageView.setInvalidateTool(true);
                if (node.getChildren().size() > 0)
                    node.updateInnerHtml(getMapHost(), DiagramPage.defaultPageName);
                else node.removeNode(getMapHost(), DiagramPage.defaultPageName);
                pageView.setInvalidateTool(false);
            }
        }
    }

    /**
     * Returns true only once an image has been handed to one of the insert paths, and false for
     * every rejection. The clip label picks between an index/count mode and a single-MIME-type
     * mode.
     */
    public final boolean insertDroppedImage(final Context context, DragEvent event, final BackgroundController doc, DiagramPage page) {
        String labelStr = (String)event.getClipDescription().getLabel();
        ClipData.Item item = event.getClipData().getItemAt(0);
        String imagePath = "";
        String fmt = "";
        if (item.getUri() == null)
            return false;

        String[] imgArr = event.getClipDescription().filterMimeTypes("image/*");
        // The label is split on spaces and slashes, and the last two tokens are read as index and
        // count. A label ending "end 1/1" proceeds, one ending "2/3" returns false, and one ending
        // "3/3" shows the multi-topic toast.
        if (!TextUtils.isEmpty(labelStr) && labelStr.contains("windowscast") && labelStr.contains("end")) {
            // Detect windows cast drag mode count.
            String[] tmpArr = labelStr.split("[ /]");
            int currentIndex = TextUtil.parseIntSafe(tmpArr[tmpArr.length - 1]);
            int count = TextUtil.parseIntSafe(tmpArr[tmpArr.length - 2]);
            if (currentIndex == count) {
                if (currentIndex == 1) {
                    // The subclass hook can refuse the insert in this mode.
                    if (!isImageInsertAllowed()) {
                        return false;
                    }

                    // The third argument is true when the URI string lacks the document authority.
                    imagePath = FileUtils.getPathFromUri(context, item.getUri(), !item.getUri().toString().contains(FileUtils.getDocumentAuthority()));
                    if(!TextUtil.isBlank(imagePath)) {
                        // fmt keeps the dot, so "/a/pic.PNG" gives ".PNG". A path without a dot
                        // leaves fmt empty, and the file is rejected below.
                        if (imagePath.lastIndexOf(".") >= 0)
                            fmt = imagePath.substring(imagePath.lastIndexOf("."));
                    } else {
                        ToastUtils.showToast(context, R.string.tip_read_external_file_fail, false);
                        return false;
                    }
                } else if (currentIndex > 1){
                    ToastUtils.showToast(context, R.string.tip_cant_insert_multi_topics, false);
                    return false;
                } else return false;
            } else return false;
        } else {
            if (imgArr == null) return false;

            // Exactly one image MIME type is required. The subtype becomes the format, so
            // "image/jpeg" gives "jpeg".
            if (imgArr.length != 1) {
                ToastUtils.showToast(context, R.string.tip_cant_insert_multi_topics, false);
                this.getMapHost().refreshPage();
                return false;
            }

            imagePath = FileUtils.getPathFromUri(context, item.getUri(), !item.getUri().toString().contains(FileUtils.getDocumentAuthority()));
            fmt = imgArr[0].split("/")[1];
        }

        if(TextUtils.isEmpty(imagePath))
            return false;
        else if (TextUtils.isEmpty(fmt))
            return false;
        String lowerCase = fmt.toLowerCase();
        // Matching is by substring after lowercasing, so ".JPG" passes and "gif" gets the
        // unsupported-file toast.
        if (!lowerCase.contains("jpg") && !lowerCase.contains("jpeg") && !lowerCase.contains("png")) {
            ToastUtils.showToast(context, R.string.tip_cant_insert_this_file, false);
            return false;
        }

        // The image shape comes from the page by type lookup and must also convert through
        // asFlags; if either step gives null, nothing is inserted.
        pendingImage = page.findNodeOfTypeAndZ(ElementId.ID4_Image, true);
        if (pendingImage == null)
            return false;
        ImageShape imageShape = pendingImage.asFlags();
        if (imageShape == null)
            return false;
        // The image is loaded with the lowercased format and placed at the mapped drop point,
        // which is (0,0) when the host view is neither type.
        imageShape.importScaledImage(imagePath, lowerCase);
        PointF toPoint = new PointF();
        if (getMapHost().getView() instanceof  EDWebView)
            toPoint = ((EDWebView)getMapHost().getView()).mapPoint(event.getX(), event.getY());
        else if (getMapHost().getView() instanceof  EDCanvasView)
            toPoint = ((EDCanvasView)getMapHost().getView()).mapPoint(event.getX(), event.getY());
        imageShape.setPositionXY(toPoint.x, toPoint.y);
        imageShape.updateMatrix();
        imageShape.updateBounds(false);
        // The subclass hook runs after the shape is prepared and before it is inserted.
        beginInsertion();
        // When a target exists but the host view is neither type, no insert runs, yet true is
        // still returned.
        if(targetTopic == null) {
            insertFloatingImage(doc, page, imageShape);
        } else {
            if (getMapHost().getView() instanceof  EDWebView) {
                dropImageOnTopic(doc, page, imageShape, ((EDWebView)getMapHost().getView()).mapPoint(event.getX(), event.getY()));
            } else if (getMapHost().getView() instanceof  EDCanvasView) {
                dropImageOnTopic(doc, page, imageShape, ((EDCanvasView)getMapHost().getView()).mapPoint(event.getX(), event.getY()));
            }
        }
        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        try {
            ClipDescription desc = event.getClipDescription();
            if (desc == null)
                return false;
            String labelStr = (String)desc.getLabel();
            if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                handleTextDrop(v.getContext(), event);
                return true;
            }
            if (desc.hasMimeType("image/*") || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)
                    && !TextUtils.isEmpty(labelStr) && labelStr.contains("windowscast")) {
                handleImageDrop(v.getContext(), event);
                return true;
            }
            if (event.getAction() == DragEvent.ACTION_DROP
                    || event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))
                    ToastUtils.showToast(v.getContext(), R.string.tip_cant_insert_html_text, false);
                else
                    ToastUtils.showToast(v.getContext(), R.string.tip_cant_insert_this_file, false);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Called with the text renderer after it has been set on newTopic and before the topic is
     * inserted.
     */
    public abstract void attachTopicToMap(TextRenderer textHolder);

    /**
     * Consulted only in label index/count mode, where false rejects the drop.
     */
    public abstract boolean isImageInsertAllowed();

    public abstract void beginInsertion();

    /**
     * The host's view type decides how coordinates are mapped and which bus branch posts, and its
     * refreshPage redraws the page after rejections and exits.
     */
    public abstract PageView getMapHost();
}
