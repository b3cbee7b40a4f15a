package app.editor.control;

import android.text.SpannableString;

import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.edit.command.ActionManager;
import app.edit.command.ListSelectCommand;
import app.edit.command.PageStateAction;
import app.edit.command.ReplaceCommand;
import app.edit.command.ShapeStateAction;
import app.edit.command.StyleCommand;
import app.edit.command.StyleSwapCommand;
import app.executor.ThreadPools;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.hyperlink.AttachmentItem;
import app.hyperlink.AttachmentList;
import app.hyperlink.CommentItem;
import app.hyperlink.CommentList;
import app.livedata.LiveDataBus;
import app.marks.MarkGroup;
import app.mindmap.layout.ActionLog;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.LayoutUtil;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindDocument;
import app.mindmap.layout.MultiTopic;
import app.mindmap.layout.SelectTool2;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.Counter;
import app.office.style.LayoutProps;
import doc.editor.input.DocumentBridge;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Controller coordinating editing, search and replace on the active mind map page.
 */
public class EditorController implements DocumentBridge {
    private static final String CHANNEL_SELECTION = "bus_key_doc_event";
    private static final String CHANNEL_TOPIC_CONFIRM = "bus_key_doc_delete_shape_link_tip";
    private static final String CHANNEL_CURRENT_TOPIC_CONFIRM = "bus_key_doc_delete_current_shape_link_tip";

    public final MindDocument document;
    public DiagramPage currentPage;
    public final List<Counter> searchResults;
    public boolean locked;
    public boolean dirty;
    public String lastPath;
    /**
     * -1 means no current match. findNext and replace keep it within the result list or reset it.
     */
    public int searchIndex = -1;
    public final List<MarkGroup> markers;
    public EditCallback view;
    public final ActionLog actionLog = new ActionLog();
    public boolean busy = false;
    public int clickCount;
    public int cursorPos;
    public DiagramShape activeShape;

    public boolean isReady() {
        return locked;
    }

    public List<MarkGroup> getMarkers() {
        return markers;
    }

    public ActionLog getCommandHistory() {
        return actionLog;
    }

    public void normalizeLinks() {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                ActionManager.beginSession(page, ActionManager.getActionName(31));
                ActionManager.notifyCommand(3);
                boolean dirty = false;
                for (int i = 0; i < getSourceItems(EditorController.this).size(); ++i) {
                    Counter item = (Counter) getSourceItems(EditorController.this).get(i);
                    Shape shape = page.getShapeById(item.getCount());
                    if (shape != null) {
                        Topic topic = shape.asListener();
                        // Follows the chain of toggler and driller ids from each search hit. A
                        // continue re-tests the loop condition on the topic just fetched, so a
                        // topic that fails the check is skipped but the walk goes on. A missing id
                        // ends the walk.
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
                // The session is released only when some group was collapsed or exited. Otherwise
                // it is discarded, so a search that changes nothing leaves no undo entry.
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
                Shape target = scope;
                if (getEditor().isEditable()) {
                    return;
                }
                // When no scope is given, the page's main idea is used. A shape with no listener
                // of its own falls back to its parent's listener when it is in the page.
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
                    for (int count = 0; count < listener.getChildCount(); ++count) {
                        TodoMark toggler = listener.getChild(count).asTable();
                        // Only the first child whose group and key both match is removed, then the
                        // method returns. Further matching marks stay.
                        if (toggler != null
                            && toggler.getMarkGroup().equals(markerId)
                            && toggler.getMarkKey().equals(valueId)) {
                            ActionManager.startActionSession(page, 27);
                            ActionManager.notifyProgress(2, 24576);
                            listener.collectBranches(toggler, false, true);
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
                    // Returns before a session is opened, so an empty group leaves no undo entry.
                    if (buffer.size() == 0) {
                        return;
                    }
                    ActionManager.startActionSession(page, 27);
                    Vector<DiagramShape> shapes = new Vector<>();
                    // Every child topic is added to the progress batch, matched or not. Each topic
                    // loses at most one matching mark because of the break.
                    for (int listCount = 0; listCount < buffer.size(); ++listCount) {
                        shapes.add(buffer.get(listCount));
                        for (int groupCount = 0; groupCount < buffer.get(listCount).getChildCount(); ++groupCount) {
                            TodoMark toggler = buffer.get(listCount).getChild(groupCount).asTable();
                            if (toggler != null
                                && toggler.getMarkGroup().equals(markerId)
                                && toggler.getMarkKey().equals(valueId)) {
                                buffer.get(listCount).collectBranches(toggler, false, true);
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
        if (getEditor() == null) {
            return;
        }
        getEditor().markPending();
    }

    public void setListener(EditCallback listener) {
        this.view = listener;
    }

    public void setSelectedNode(Topic topic) {
        this.activeShape = topic;
        if (view != null) {
            view.clearSelection();
        }
        refreshDocument();
    }

    public void insertBlankTopic() {
        if (getActiveMap() == null) {
            return;
        }
        // The command is created and pushed before the fill type is set to none.
        StyleSwapCommand update
            = new StyleSwapCommand(getActiveMap(), "");
        getActionStack().push(update);
        getActiveMap().getPageStyle().getFillStyle().setFillType(FillType.PT_None);
        LiveDataBus.getInstance()
            .getOrCreateChannel(CHANNEL_SELECTION, Integer.class)
            .post(12);
    }

    public DiagramPage getActiveMap() {
        // Falls back to the first page when none is current, and returns null when there are no
        // pages. getEditor reads currentPage directly, so it can be null while this returns a
        // page.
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

    public MindDocument getDocuments() {
        return document;
    }

    public void applyRichText(final String markerId, final String valueId, final int markerCount,
                              final boolean markCount, final SpannableString content, final int valueCount,
                              final List<Integer> markValue, final String linkCount) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramPage page = getActiveMap();
                if (page == null || markValue.isEmpty()) {
                    return;
                }
                List<DiagramShape> shapes = new ArrayList<>();
                if (markCount) {
                    // Stays true only when every shape found is locked and bit 0x10 is clear. In
                    // that case nothing is applied. Ids that resolve to no shape are skipped.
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
                    // In single-shape mode only the first id in markValue is used.
                    DiagramShape shape = page.getShapeById(
                        markValue.get(0).intValue());
                    shapes.add(shape);
                    if (shape == null || shape.ensureTextHolder() == null
                        || ((markerCount & 0x10) != 0 && shape.isLocked())) {
                        return;
                    }
                    ListSelectCommand update = new ListSelectCommand(page, shapes,
                        ActionManager.getActionName(35));
                    getActionStack().push(update);
                    shape.ensureTextHolder().getRichText().applyText(content,
                        getDocument(EditorController.this).getIdValue(),
                        valueCount, getDocument(EditorController.this), linkCount);
                    if (shape.asListener() != null) {
                        shape.asListener().refreshLayout();
                    }
                }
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

    public void applyTopicOffset(final int topicValue) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                int newValue = topicValue;
                DiagramShape shape = getSelectedShape();
                if (shape == null || getActiveMap() == null) {
                    return;
                }
                ElementId kind = shape.getShapeType();
                MultiTopic styled = shape.asStyled();
                // For styled shapes the kind comes from what the shape holds, checked in this
                // order. Only when none applies is the next selected topic inspected. If there is
                // no next topic, the shape's own type is kept.
                if (styled != null) {
                    if (styled.isSummary()) {
                        kind = ElementId.ID4_Summary;
                    } else if (styled.hasParentGroup()) {
                        kind = ElementId.ID4_Boundary;
                    } else if (styled.hasDataLink()) {
                        kind = ElementId.ID4_RelatConnector;
                    } else if (styled.hasOwnerNode()) {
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
                            } else if (toggler.hasParentGroup()) {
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
                // Adds a fixed offset by resolved kind. For a value of 7: boundary gives 207,
                // summary 257, callout 307, connector 107, and a topic whose current topic can
                // rotate gives 407. Any other kind keeps 7.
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
                // Flag 32 is cleared even when the hit is not accepted. The command is built first
                // but pushed only when isAcceptingHit returns true.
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
                StyleFollow.remember(shape);
            }
        });
    }

    public void applyAttachments(List<AttachmentItem> items) {
        // Page and topic are read on the calling thread. The edit itself runs later on the worker
        // pool.
        DiagramPage page = getActiveMap();
        Topic topic = getCurrentTopic();
        if (page == null || topic == null) {
            return;
        }
        editAttachments(page, topic, items);
    }

    public void applyComments(List<CommentItem> items) {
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
                StyleCommand update = new ShapeStateAction(topic,
                    "Edit Attachment");
                // Clears the flag on all shapes, then flags the selected shape with 8192 unless
                // the layout is sector or circle. The command is pushed before the list is
                // changed.
                update.flagAllShapes(0);
                if (!LayoutConstants.isSectorMode(topic.getLayout())
                    && !LayoutConstants.isCircleMode(topic.getLayout())) {
                    update.addFlagEntry(getSelectedShape(), 8192);
                }
                getActionStack().push(update);
                AttachmentList lineStyle = topic.getLineStyle2();
                // The attachment list is replaced as a whole, so an empty item list removes every
                // attachment.
                lineStyle.getAttachments().clear();
                lineStyle.getAttachments().addAll(items);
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
                StyleCommand update = new PageStateAction(topic,
                    "Edit Comment");
                update.flagAllShapes(0);
                if (!LayoutConstants.isSectorMode(topic.getLayout())
                    && !LayoutConstants.isCircleMode(topic.getLayout())) {
                    update.addFlagEntry(getSelectedShape(), 8192);
                }
                getActionStack().push(update);
                CommentList fillStyle = topic.getFillStyle2();
                // The comment list is replaced as a whole, so an empty item list removes every
                // comment.
                fillStyle.getComments().clear();
                fillStyle.getComments().addAll(items);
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
        if (getSelectedShape() == null) {
            return;
        }
        Topic topic = getSelectedShape().asListener();
        if (topic == null) {
            return;
        }
        // An editing topic is expanded; any other topic is aligned instead.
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
        if (view != null) {
            view.zoomOut();
        }
    }

    public void refreshDocument() {
        if (view != null) {
            view.recycle();
        }
    }

    public void refreshSidebar() {
        if (view != null) {
            view.reloadPage();
        }
    }

    public void refreshViews() {
        if (view != null) {
            view.stopScroll();
        }
    }

    public void refreshLayout() {
        if (view != null) {
            view.pauseRender();
        }
    }

    public DiagramShape getTopicById(int id) {
        DiagramPage page = getActiveMap();
        if (page == null) {
            return null;
        }
        return page.getTopicById(id);
    }

    public SelectTool2 getEditor() {
        DiagramPage page = this.currentPage;
        if (page == null) {
            return null;
        }
        return page.getSelectTool();
    }

    /**
     * Returns a colour, not a spacing. The theme's text colour is used for edges when an effect
     * style exists; otherwise the text's own colour string is parsed. Returns 0 without a page.
     */
    public int getChildSpacing(DiagramShape shape) {
        if (getActiveMap() == null) {
            return 0;
        }
        Theme theme = getActiveMap().getColorTheme();
        ThemeEffect style = theme.findEffectStyle(document.getThemeStore());
        ThemeColor color = theme.findColorStyle(document.getThemeStore());
        CharStyle arrays = shape.ensureTextHolder().getTextStyle().getCharStyle();
        if (style != null && shape.asEdge() != null) {
            int colorId = theme.resolveTextColor(shape, color, style,
                shape.asEdge().getDepthLevel());
            return colorId;
        }
        int color_value = ColorUtils.parseColorString(arrays.getColor());
        return color_value;
    }

    /**
     * Returns the background colour in the same way: the theme colour for edges when an effect
     * style exists, else the parsed background colour string.
     */
    public int getBranchSpacing(DiagramShape shape) {
        if (getActiveMap() == null) {
            return 0;
        }
        Theme theme = getActiveMap().getColorTheme();
        ThemeEffect style = theme.findEffectStyle(document.getThemeStore());
        CharStyle arrays = shape.ensureTextHolder().getTextStyle().getCharStyle();
        if (style != null && shape.asEdge() != null) {
            int colorId = theme.resolveColorId(shape, style, shape.asEdge().getDepthLevel());
            return colorId;
        }
        int color = ColorUtils.parseColorString(arrays.getBkColor());
        return color;
    }

    public Topic getCurrentTopic() {
        if (getEditor() == null) {
            return null;
        }
        return getEditor().getSelectedTopic();
    }

    public int getTopicLevel(Topic topic) {
        // Returns 0 while the editor is editable or when there is no page.
        if (getEditor().isEditable()) {
            return 0;
        }
        if (getActiveMap() == null) {
            return 0;
        }
        return topic.getTopicInfo().getDepth();
    }

    public LayoutProps getDocumentProperties() {
        try {
            DiagramPage page = getActiveMap();
            // Looks up stored properties by page id. If none exist, defaults are built from the
            // page's export flags. Any exception, including one from a missing page, yields a
            // fresh default instead.
            LayoutProps style = ((LayoutProps)getDocumentHolder()
                .getResources().getLayoutPropMap()
                .get(page.getIdValue()));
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

    public MindDocument getDocumentHolder() {
        return document;
    }

    public int getActiveMapIndex() {
        DiagramPage page = getActiveMap();
        MindDocument itemObj = getDocuments();
        if (page != null && itemObj != null) {
            if (!itemObj.getPages().isEmpty()) {
                for (int i = 0; i < itemObj.getPages().size(); ++i) {
                    // Pages are matched by id. Returns 0 both for the first page and when no page
                    // matches.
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
    public int replace(String query, String replacement, int flags, boolean replaceAll) {
        // Return codes: 1 when the editor reports editable, 0 when there is no page or no match, 3
        // when every match is locked, 4 after a single step, 5 after replace-all or when no match
        // is left after wrapping.
        if (getEditor().isEditable()) {
            return 1;
        }
        if (getActiveMap() == null) {
            return 0;
        }
        DiagramShape target = null;
        List<DiagramShape> shapes = new ArrayList<>();
        // Replace-all searches into a local list and afterwards clears the shared results and
        // resets the index. The next findNext or single replace therefore searches from scratch.
        if (replaceAll) {
            boolean allLocked = true;
            List<Counter> hits = new ArrayList<>();
            getActiveMap().searchText(query, hits, flags);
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
            if (searchResults.isEmpty()) {
                getActiveMap().searchText(query, searchResults, flags);
            }
            if (searchIndex >= 0 && searchIndex < searchResults.size()) {
                target = getActiveMap().getShapeById(searchResults.get(searchIndex).getCount());
            }
            // With nothing selected, the first call only selects a match through findNext and
            // returns 4 without replacing. The next call does the replacement.
            if (getSelectedShape() == null) {
                findNext(query, flags, true);
                return 4;
            }
            // If the user selected a different shape that is itself a match, the index is moved to
            // that match, so it is replaced instead of the stored one. If the selected shape is
            // not in the results, target keeps its earlier value.
            if (getSelectedShape() != null && getSelectedShape() != target) {
                for (int i = 0; i < searchResults.size(); ++i) {
                    if (getSelectedShape().getId() == searchResults.get(i).getCount()) {
                        searchIndex = i;
                        target = getSelectedShape();
                    }
                }
            } else if (target != null && target.isLocked()) {
                // A locked target is selected rather than replaced. selectShapeById runs on the
                // worker pool, so the selection may not have changed yet when 4 is returned.
                selectShapeById(target.getId(), flags, true, false);
                return 4;
            }
            if (target == null) {
                return 0;
            }
            shapes.add(target);
            if ((flags & 0x10) != 0 && target.isLocked()) {
                return 3;
            }
            ListSelectCommand selection = new ListSelectCommand(getActiveMap(), shapes,
                ActionManager.getActionName(35));
            getActiveMap().applyStyleToNode(query, replacement, target, flags, null);
            getActionStack().push(selection);
            // After replacing match i, the index moves to the next match, clamped to [1, size].
            // With three results at index 0 it becomes 1, the next match's id is read, entry 0 is
            // removed, and the index drops back to 0, which now names the former second match. At
            // the last index it becomes equal to size, so nothing is removed and the wrap below
            // runs.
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
            getActiveMap().searchText(query, searchResults, flags);
            if (searchResults.isEmpty()) {
                return 5;
            }
            selectShapeById(searchResults.get(0).getCount(), flags, false, false);
        }
        return replaceAll ? 5 : 4;
    }

    public final int firstNonSpaceIndex(String text) {
        if (text == null) {
            return 0;
        }
        // Only the space character counts. Null, empty and all-space text also return 0, the same
        // as text that starts with a non-space.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getMatchCount() {
        return searchResults.size();
    }

    public void requestDelete() {
        DiagramShape shape = getSelectedShape();
        if (shape == null) {
            return;
        }
        if (shape.asListener() != null && shape.ensureTextHolder().getLinks().hasLinks()) {
            int size = shape.ensureTextHolder().getLinks().getOutgoing().size();
            int size1 = shape.ensureTextHolder().getLinks().getIncoming().size();
            // Only posts a confirmation code: 1 with outgoing links, 2 with only incoming links, 0
            // otherwise. Nothing is deleted here while links exist.
            LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_TOPIC_CONFIRM, Integer.class)
                .post(size > 0 ? 1 : size1 > 0 ? 2 : 0);
            return;
        }
        deleteSelection();
    }

    public void requestDeleteCurrent() {
        DiagramShape shape = getSelectedShape();
        if (shape == null) {
            return;
        }
        if (shape.asListener() != null && shape.ensureTextHolder().getLinks().hasLinks()) {
            int size = shape.ensureTextHolder().getLinks().getOutgoing().size();
            int size1 = shape.ensureTextHolder().getLinks().getIncoming().size();
            // Same check as requestDelete, but the code is posted on the current-topic channel and
            // deletion goes through deleteCurrentSelection.
            LiveDataBus.getInstance().getOrCreateChannel(CHANNEL_CURRENT_TOPIC_CONFIRM, Integer.class)
                .post(size > 0 ? 1 : size1 > 0 ? 2 : 0);
            return;
        }
        deleteCurrentSelection();
    }

    @Override
    public int findNext(String query, int flags, boolean forward) {
        // Return codes: 2 without a page, 0 when nothing matched, 3 when the search reported a hit
        // but the result list is empty or the match is locked, 5 after selecting a match.
        if (getActiveMap() == null) {
            return 2;
        }
        if (!query.equals(lastPath)) {
            searchIndex = -1;
            searchResults.clear();
            lastPath = query;
        }
        boolean found;
        // Cached results are reused unless the query changed or dirty is set. A fresh search also
        // starts normalizeLinks on the worker pool, so that work may still be running when this
        // method returns.
        if (!searchResults.isEmpty() && !dirty) {
            found = false;
        } else {
            searchResults.clear();
            found = getActiveMap().searchText(query, searchResults, flags);
            normalizeLinks();
        }
        if (searchResults.size() == 0) {
            return found ? 3 : 0;
        }
        // Wraps in both directions. With three results, forward from index 2 gives 0 and backward
        // from 0 gives 2. After a new query the index is -1, so the first forward step lands on 0.
        if (forward) {
            if (++searchIndex >= searchResults.size()) {
                searchIndex = 0;
            }
        } else if (--searchIndex < 0) {
            searchIndex = searchResults.size() - 1;
        }
        if (searchIndex >= 0 && searchIndex < searchResults.size()) {
            int id = searchResults.get(searchIndex).getCount();
            // Without bit 0x10 a locked match is not selected and 3 is returned. The index has
            // already advanced, so the next call moves past that match.
            if ((flags & 0x10) == 0) {
                DiagramShape shape = getActiveMap().getShapeById(id);
                if (shape != null && shape.isLocked()) {
                    return 3;
                }
            }
            selectShapeById(id, flags, true, false);
        }
        return 5;
    }

    public void selectShapeById(final int shapeId, final int flags, final boolean reveal,
        final boolean fullRefresh) {
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                DiagramPage page = getActiveMap();
                if (page == null) {
                    return;
                }
                DiagramShape shape = page.getShapeById(shapeId);
                if (shape == null) {
                    return;
                }
                boolean includeLocked = (flags & 0x10) != 0;
                // A collapsed match is expanded only when reveal is requested and bit 0x10 is set.
                // The session is kept only if revealTopic changed the layout.
                if (reveal && includeLocked && shape.isCollapsed(false)) {
                    ActionManager.beginSession(page, ActionManager.getActionName(31));
                    ActionManager.notifyCommand(3);
                    if (LayoutUtil.revealTopic(page, shape.asListener())) {
                        ActionManager.release();
                        MapLayoutHelper.relayoutMap(page);
                        page.refreshLayout();
                        refreshCanvas();
                    } else {
                        ActionManager.clearListener();
                    }
                }
                selectShape(shape);
                assignActiveShape(EditorController.this, shape);
                if (view != null) {
                    view.clearSelection();
                    // fullRefresh recycles the whole view; otherwise only the selection is
                    // redrawn.
                    if (fullRefresh) {
                        view.recycle();
                    } else {
                        view.refreshSelection();
                    }
                }
            }
        });
    }
}
