package app.editor.control;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import doc.editor.input.DocumentBridge;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.CalloutShape;
import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.SelectTool;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeNode;
import app.mindmap.layout.Topic;
import app.edit.command.ActionManager;
import app.sector.geom.ScreenScale;
import app.hyperlink.NoteItem;
import j.h.c.h.svg.Relation;
import app.core.editor.model.text.SearchMatch;
import app.diagram.theme.Theme;
import app.format.types.ElementId;
import app.util.ScreenUtils;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class EditorController implements DocumentBridge {

    public DiagramShape activeShape;
    public DiagramShape anchorShape;
    public int clickCount;
    public boolean dirty;
    public String lastPath;
    public EditCallback view;
    public int cursorPos;
    public int searchIndex = -1;
    public boolean busy = false;
    public final MindDocument document;
    public final List<SearchMatch> searchResults;

    public ClipArtShape insertClipArt(String filePath) {
        DiagramPage map = getActiveMap();
        DiagramShape shape = getSelectedShape();
        ClipArtShape peerClip = null;
        if (map == null) {
            return null;
        }
        // Every path past this point ends at ActionManager.release() below, so any early return
        // added after here must also release. The null-map return above happens before the session
        // starts.
        ActionManager.startActionSession(map, 66);
        ActionManager.notifyCommandState(2, false);
        // Three cases. With nothing selected, a new floating topic holding the clip art is created
        // at the view offset. A selected clip art has its SVG replaced in place. A selected topic,
        // or a shape inside one, gets the clip art added as a child.
        if (shape == null) {
            Topic topic = map.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asTopic();
            topic.updateSize(false);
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
            topic.applyTheme(map.getColorTheme(), true);
            if (view != null) {
                PointF pt = view.getOffset();
                topic.moveTo(pt);
                topic.setPosition(pt);
            }
            MapLayoutHelper.relayoutMap(map);
            map.refreshLayout();
            ShapeNode mainIdea = map.findMainIdeaTopic(false);
            // The floating topic's side follows its position against the main idea: to the left it
            // gets the left map layout. With no main idea it gets the right one.
            if (mainIdea != null
                    && topic.getPositionData().getCoord() < mainIdea.getPosition().getCoord()) {
                topic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
            } else {
                topic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
            }
            // Selection ends on the clip art, even though the topic was selected when the child
            // was attached.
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
            view.invalidate();
        }
        return peerClip;
    }

    public void applyNote(NoteItem item) {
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
        if (getEditor() != null) {
            getEditor().setEnabled(enabled);
        }
    }

    @Override
    public int findText(String text, int searchFlags) {
        // Return codes: 2 means no active map. 0 means no matches. 3 means either the search
        // reported a hit with nothing collected, or the match is locked while flag 0x10 is set. 5
        // means a match was selected.
        if (getActiveMap() == null) return 2;
        // Cleared first so matches from an earlier query do not mix with this one.
        searchResults.clear();
        this.lastPath = text;
        boolean hasResult = getActiveMap().searchText(text, searchResults, searchFlags);
        int result;
        if (searchResults.size() == 0) {
            result = hasResult ? 3 : 0;
        } else {
            // A stale index from a previous query, or the initial -1, restarts at the first match.
            if (searchIndex >= searchResults.size() || searchIndex < 0) {
                searchIndex = 0;
            }
            int id = searchResults.get(searchIndex).getShapeId();
            if ((searchFlags & 0x10) != 0) {
                DiagramShape shape = getActiveMap().getShapeById(id);
                if (shape != null && shape.isLocked()) {
                    return 3;
                }
            }
            selectTopic(id, searchFlags, true, false);
            result = 5;
        }
        return result;
    }

    public void scrollCanvasBy(PointF pointF) {
        if (view != null) {
            view.setOffset(pointF);
        }
    }

    public l.b.a.b.b renderAsync(Context context, int maxSize, SpannableString text, int viewWidth, String fileName) {
        return l.b.a.b.b.d(() -> addTextAnnotation(maxSize, context, text, viewWidth, fileName)).j(l.b.a.k.a_2.b()).e(l.b.a.a.b.b.b());
    }

    public void notifyDocEvent(int docEvent) {
        LiveDataBus.getInstance()
                .getOrCreateChannel("bus_key_doc_event", Integer.class)
                .setValue(docEvent);
    }

    public void addMainIdea(DiagramPage map, String defaultText, boolean updateDimensions) {
        setMainIdea(map, defaultText, true, updateDimensions);
    }

    public void generateMapFromText(String title, String body) {
        // A theme id of -1 keeps the map's current theme.
        generateMapAsync(title, body, -1);
    }

    public DiagramShape getSelected() {
        return activeShape;
    }

    public float getCanvasScale() {
        // Returns 0 when there is no view, so callers dividing by the scale must check for it.
        return view != null ? view.getZoom() : 0;
    }

    public void setMainIdea(DiagramPage map, String text, boolean shouldRefresh, boolean updateDimensions) {
        if (map != null) {
            Shape mainIdea = map.findNodeOfTypeAndZ(ElementId.ID4_MainIdea, true);
            if (mainIdea != null && mainIdea.asTopic() != null) {
                Topic topic = mainIdea.asTopic();
                topic.setSuperId(0);
                topic.updateSize(true);
                topic.setLayoutWithDefault(map.getLayoutMode(), false);

                // Empty or null text keeps whatever text the main idea already has.
                if (!TextUtils.isEmpty(text)) {
                    topic.ensureTextHolder().setText(text);
                }
                map.insertNode(topic);
                map.applyTheme(map.getColorTheme(), true);
                map.refreshBounds(updateDimensions);
            }

            if (shouldRefresh) {
                if (view != null) {
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Runs on a worker thread. A themeId of -1 keeps the map's current theme and skips the
     * generated-map-finish event.
     */
    public void generateMapAsync(String title, String text, int themeId) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // split drops trailing empty strings, so "A\nB\n" gives 2 lines and text made only
                // of newlines gives 0, which ends here. Empty text gives one empty line.
                String[] lines = text.split("\n");
                DiagramPage map = getActiveMap();
                if (map == null || lines.length == 0) return;

                Topic anchorTopic = null;
                DiagramShape selectedShape = getSelectedShape();
                if (selectedShape != null && selectedShape.asTopic() != null) {
                    anchorTopic = selectedShape.asTopic();
                }

                ActionManager.startActionSession(EditorController.documentOf(EditorController.this).getEditor().getActiveMap(), 15);
                ActionManager.notifyCommandState((selectedShape != null && selectedShape.isMainIdea() ? 557058 : 32770) | 0x800 | 0x10 | 4 | 0x2000, false);

                if (anchorTopic == null) {
                    anchorTopic = map.findNodeOfTypeAndZ(ElementId.ID4_Floating, true).asTopic();
                    anchorTopic.updateSize(false);
                    anchorTopic.ensureTextHolder().setText(title);
                    anchorTopic.ensureTextHolder().commit();
                    anchorTopic.refreshLayout();
                    map.insertNode(anchorTopic);
                    if (view != null) {
                        PointF pt = view.getOffset();
                        anchorTopic.moveTo(pt);
                        anchorTopic.setPosition(pt);
                    }

                    ShapeNode mainIdea = map.findMainIdeaTopic(false);
                    if (mainIdea != null
                            && anchorTopic.getPositionData().getCoord() < mainIdea.getPosition().getCoord()) {
                        anchorTopic.setLayouts(LayoutMode.OLyt_LeftMap, LayoutMode.OLyt_Auto);
                    } else {
                        anchorTopic.setLayouts(LayoutMode.OLyt_RightMap, LayoutMode.OLyt_Auto);
                    }

                    anchorTopic.applyTheme(map.getColorTheme(), true);
                    ActionManager.notifyShapeAdded(anchorTopic);
                } else {
                    if (anchorTopic.isEditing()) {
                        LayoutUtil.commitEdit(anchorTopic);
                    }
                    String concatText = anchorTopic.ensureTextHolder().getModel().concatText();
                    // The title replaces the anchor's text only when that text is empty or still
                    // equals the type name.
                    if (!TextUtils.isEmpty(title)
                            && (TextUtils.isEmpty(concatText) || concatText.equals(anchorTopic.getTypeName()))) {
                        anchorTopic.ensureTextHolder().setText(title);
                        anchorTopic.ensureTextHolder().commit();
                        anchorTopic.refreshLayout();
                    }

                    ActionManager.notifyShapeUpdated(anchorTopic);
                }

                // One-element arrays let pushLayout advance the position and parent id across
                // calls.
                final int[] index = {0};
                final int[] parentId = {0};
                // The first line resolves the root id for the generated branch.
                int rootId = EditorController.resolveIdByName(EditorController.this, lines[0]);
                EditorController.pushLayout(EditorController.this, anchorTopic, lines, index, rootId, parentId);

                if (themeId > -1) {
                    Theme drawTheme = EditorController.documentOf(EditorController.this).getThemeStore().findTheme(themeId);
                    if (drawTheme != null) {
                        map.applyTheme(drawTheme.clone(), true);
                    }
                }

                MapLayoutHelper.relayoutMap(map);

                map.refreshLayout();

                updatePanel();

                // Released only after relayout, so the whole generation is one action session.
                ActionManager.release();

                if (view != null) {
                    view.invalidate();
                }
                LiveDataBus.getInstance().getOrCreateChannel("bus_key_change_button_state", Boolean.class).setValue(true);
                if (themeId > -1)
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_generated_map_finish", Boolean.class).setValue(true);
            }
        });
    }

    /**
     * pt is in page fractions: (0.5, 0.25) on an 800×600 page gives (400, 150).
     */
    public PointF scalePoint(PointF pt) {
        return new PointF(pt.x * getActiveMap().getWidth(), pt.y * getActiveMap().getHeight());
    }

    public Rect getVisibleRect(boolean shouldOffset) {
        // With no view, an empty rect is returned rather than null.
        return view != null ? view.getPageRect(shouldOffset) : new Rect();
    }

    public void resetMainIdea(DiagramPage map, boolean updateDimensions) {
        setMainIdea(map, null, true, updateDimensions);
    }

    public void insertImage(String fileName, String sourceFile) {
        refreshView();
        // Nothing is inserted while the editor reports itself editable.
        if (getEditor().isEditable()) return;
        DiagramPage map = getActiveMap();
        if (map == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(sourceFile)) return;
        File srcFile = new File(fileName);
        File destFile = new File(sourceFile);
        // Both paths must name existing files, or nothing changes and no session is started.
        if (!srcFile.exists() || !destFile.exists()) return;
        ActionManager.startActionSession(map, 28);
        ActionManager.notifyCommandState(2, false);
        DiagramShape shape = getSelectedShape();
        // The text after the last dot: "pic.png" gives "png". With no dot, lastIndexOf returns -1
        // and the whole name is used.
        String format = fileName.substring(fileName.lastIndexOf(".") + 1);
        // Images carrying a table or formula are not replaced in place. They fall through to the
        // later branches instead.
        if (shape != null && shape.getShapeType() == ElementId.ID4_Image && !shape.asImage().hasTable() && !shape.asImage().hasFormula()) {
            Topic topic = shape.getParent().asTopic();
            if (topic != null) {
                ActionManager.notifyShapeChanged(topic, 8194);
            }
            ActionManager.notifyShapeRemoved(shape);
            ImageShape image = shape.asImage();
            image.importImage(fileName, format, sourceFile);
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
            // When the topic holds a grouped picture, its size is kept and applied to the new
            // image before import.
            if (topic.isSpecialFlag()) {
                ShapeNode image = topic.findTopPictureChild();
                if (image != null) {
                    w = image.getWidth();
                    h = image.getHeight();
                }
                topic.ungroupPictures();
            }

            ImageShape image = map.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asImage();
            if (image != null) {
                topic.appendChild(image, true);
                if (w > 0 || h > 0) {
                    image.setWidth(w);
                    image.setHeight(h);
                }
                image.importImage(fileName, format, sourceFile);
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
            // With no usable selection, the image becomes a free shape on the page at the current
            // view offset.
            ImageShape image = map.findNodeOfTypeAndZ(ElementId.ID4_Image, true).asImage();
            if (image != null) {
                map.appendChild(image, true);
                image.importImage(fileName, format, sourceFile);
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
            view.invalidate();
        }
    }

    public void refreshCanvas() {
        if (view != null) {
            view.clearSelection();
        }
    }

    public PointF screenToCanvas(PointF pt) {
        // With no view, the origin is returned rather than null.
        return view != null ? view.toPageCoordinate(pt) : new PointF();
    }

    public void addMap(String mapTitle, int themeId, int position, boolean updateDimensions) {
        DiagramPage nMap = PageManager.createPage(document, mapTitle);
        int theme = 31;
        LayoutMode mode = LayoutMode.OLyt_Map;
        // Only themeId 0 with an active map inherits that map's theme, layout and layout-any
        // setting. Any other value leaves theme 31 and the map layout.
        if (themeId == 0 && getActiveMap() != null) {
            theme = getActiveMap().getColorTheme().getThemeIdValue();
            mode = getActiveMap().getLayoutMode();
            if (getActiveMap().isLayoutAny()) {
                nMap.setLayoutAnyRefresh(true);
            }
        }
        // shouldRefresh is false because the page is not in the document yet when this runs.
        setMainIdea(nMap, null, false, updateDimensions);
        nMap.setLayoutModeAndRefresh(mode, true);
        Theme drawTheme = document.getThemeStore().findTheme(theme);
        if (drawTheme != null) {
            nMap.applyTheme(drawTheme.clone(), true);
            nMap.refreshLayout();
        }

        // An out-of-range position appends. With 3 pages, position 3 or -1 both add at the end.
        if (position < document.getPages().size() && position >= 0) {
            document.getPages().add(position, nMap);
        } else {
            document.getPages().add(nMap);
        }
        final Context context = getDocuments().getContext();
        // The page is scaled to screen density and offset by half the screen in each direction, so
        // page origin lands at screen centre.
        nMap.setViewTransform(ScreenScale.getDensity(), -ScreenUtils.screenWidth(context) * 0.5f,
                -ScreenUtils.screenHeight(context) * 0.5f);
        document.setErrorMode(true);
    }

    public void applyHyperlinks(List<Relation> relations, String fileId, int pageId) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // Links are not applied when fileId names the document's own cloud file.
                if (fileId.equals(String.valueOf(EditorController.documentOf(EditorController.this).getCloudFile().getFileId()))) {
                    return;
                }
                Shape page = null;
                // The loop does not break, so if several pages share pageId the last one wins.
                for (int i = 0; i < EditorController.documentOf(EditorController.this).getPages().size(); i++) {
                    if (((DiagramPage) EditorController.documentOf(EditorController.this).getPages().get(i)).getIdValue() == pageId) {
                        page = (DiagramPage) EditorController.documentOf(EditorController.this).getPages().get(i);
                    }
                }
                if (page == null) {
                    return;
                }
                // Each relation is added to its target topic and removed from its source topic.
                // Ends that are missing or are not topics are skipped.
                for (int i = 0; i < relations.size(); i++) {
                    Shape toTopic = page.findById(relations.get(i).getToId(), true);
                    if (toTopic != null && toTopic.asTopic() != null) {
                        toTopic.asTopic().ensureTextHolder().getHyperlinks().addLink(relations.get(i));
                    }
                    Shape fromTopic = page.findById(relations.get(i).getFromId(), true);
                    if (fromTopic != null && fromTopic.asTopic() != null) {
                        fromTopic.asTopic().ensureTextHolder().getHyperlinks().removeLink(relations.get(i));
                    }
                }
            }
        });
    }

    /**
     * Finds a nearby topic of the selection that is not in the given shapes.
     */
    public DiagramShape findSiblingTopic(Vector<DiagramShape> shapes) {
        if (getEditor().isEditable()) return null;
        Shape shape = getSelectedShape();
        if (shape == null) return null;
        DiagramPage map = getActiveMap();
        // With no parent, the topic is floating or a summary/callout. The main idea is the last
        // fallback when no other visible topic of the same type is free.
        if (map == null) return null;
        Topic tpc = null;
        if (shape.asTopic() != null) {
            tpc = shape.asTopic();
        } else if (shape.asStyled() != null) {
            tpc = shape.asStyled().getGeometryOwner();
        } else if (shape.asLine() != null) {
            // A selected line or rect answers with its own child directly. The sibling search
            // below is not used for them.
            return shape.asLine().findChild(true);
        } else if (shape.asRect() != null) {
            return shape.asRect().findChild();
        }

        if (tpc == null) return null;

        Topic parent = tpc.getSuperShape();
        if (parent == null) {
            CalloutShape summary = tpc.asGroup();
            if (summary != null || tpc.getShapeType() == ElementId.ID4_SummaryTopic) {
                if (tpc.asGroup() != null && tpc.getSuperId() == 0) {
                    MindShape anchor = tpc.asGroup().getAnchorShape();
                    return anchor == null ? tpc.getSuperTopic() : anchor;
                }

                BoundaryShape boundary = tpc.getSuperTopicNode();
                if (boundary != null) {
                    Vector nodes = boundary.getChildren();
                    boolean contains = true;
                    // contains stays true only if every boundary child is covered by the
                    // selection. A boundary with no children also leaves it true.
                    for (int i = 0; i < nodes.size(); i++) {
                        if (shape.asStyled() != null
                                ? !shape.asStyled().containsGeometry((DiagramShape) nodes.get(i))
                                : shape != nodes.get(i)) {
                            contains = false;
                        }
                    }

                    if (contains) {
                        if (shape.asStyled() != null) {
                            Vector<Topic> depKids = shape.asStyled().getGeometries();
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
            Vector<Topic> curLevelNodes = new Vector<>();
            map.collectVisibleTopics(curLevelNodes);
            int index = 0;
            for (int i = 0; i < curLevelNodes.size(); i++) {
                if (curLevelNodes.get(i) == tpc) {
                    index = i;
                    break;
                }
            }
            // Scan forward from the topic, then backward, for a visible topic of the same type
            // that is not excluded by shapes.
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
            // Take the next sibling, skipping any that are listed in shapes.
            Topic sibling = parent.getSubTopicAt(tpc.getId(), true);
            while (sibling != null && shapes.contains(sibling)) {
                sibling = parent.getSubTopicAt(sibling.getId(), true);
            }
            if (sibling != null) {
                // In map layouts, children sit on both sides of the parent. If the next sibling
                // lies on the opposite side from tpc, a previous sibling on tpc's own side is
                // preferred, so focus does not jump across the map.
                if (LayoutConstants.isMapMode(parent.getLayout())) {
                    if (tpc.getPosition().getCoord() > parent.getPosition().getCoord()) {
                        if (sibling.getPosition().getCoord() < parent.getPosition().getCoord()) {
                            Topic brother = parent.getTopicAt(tpc.getId(), true);
                            if (brother != null && brother.getPosition().getCoord() > parent.getPosition().getCoord()) {
                                return brother;
                            }
                        }
                    } else if (sibling.getPosition().getCoord() > parent.getPosition().getCoord()) {
                        Topic brother = parent.getTopicAt(tpc.getId(), true);
                        if (brother != null && brother.getPosition().getCoord() < parent.getPosition().getCoord()) {
                            return brother;
                        }
                    }
                }
                return sibling;
            }

            // With no later sibling, fall back to earlier siblings, then to the parent itself.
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
        // Returns 0 when there is no view.
        return view != null ? view.getMinZoom() : 0;
    }

    public boolean isLayoutEditable() {
        if (getActiveMap() == null) return false;
        // Layout is not editable in radial modes or when there is no active map.
        return !LayoutConstants.isRadialMode(getActiveMap().getLayoutMode());
    }

    public l.b.a.b.h_2 createStyledTopic(String layout, String newName) {
        return markShapesRx(layout, newName, getSelectedShape());
    }

    public void selectElement(DiagramShape shape) {
        if (getEditor() != null) {
            // A null shape also clears the anchor before the selection is cleared.
            if (shape == null) {
                getEditor().setAnchor(null);
            }
            getEditor().select(shape);
        }
    }
}
