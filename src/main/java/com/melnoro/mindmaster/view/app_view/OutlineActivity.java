/*
 * Shows the document held by DocumentHolder as an editable outline tree in a RecyclerView, with a
 * row of breadcrumb labels for drilling into subtrees. onCreate wires the toolbar buttons and an
 * OutlineAdapter whose callbacks turn text edits and new-topic requests into changes on the
 * underlying topics, push undo commands and refresh the undo/redo buttons. reloadOutline builds
 * the node tree from the root topic through the recursive fillOutlineNode and then narrows the
 * view with expandToTopic, while refreshOutline and label clicks rebuild the tree from the
 * currently shown root or a chosen ancestor. The shared state is nodes, which each rebuild clears
 * and refills with a single root node, and navigationIds and labelViews, which hold the breadcrumb
 * ids and their label views; note nodes use ids made of "note-" plus the topic id.
 */
package com.melnoro.mindmaster.view.app_view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.shared.mind.FeatureFlags;
import core.shared.mind.model.DocConstants;
import core.shared.mind.model.Document;
import core.shared.mind.model.DocumentHolder;
import app.mindmap.layout.Shape;
import core.shared.mind.model.ShapeLink;
import core.shared.mind.model.TopicKinds;
import core.shared.mind.model.TopicOps;
import app.mindmap.layout.Topic;
import core.shared.mind.model.format.TextFormatSet;
import core.shared.mind.model.text.EditSession;
import core.shared.mind.model.text.FontConstants;
import core.shared.mind.model.text.RichTextEditor;
import core.shared.mind.model.undo.EditNoteCommand;
import core.shared.mind.model.undo.TextFormatCommand;
import core.shared.mind.model.undo.UndoCommand;
import app.edit.command.ActionManager;
import core.shared.mind.model.undo.UndoTypes;
import app.mindmap.topic.select.OutlineAdapter;
import core.shared.ui.common.outline.OutlineNode;
import core.shared.ui.common.outline.OutlineNode.NodeType;
import app.analytics3.AppController;
import com.melnoro.mindmaster.view.base.EDBaseActivity;

import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.mindmaster.view.custom_view.MyFlowLayout;
import com.melnoro.mindmasterg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Outline screen over the current document; every document lookup goes through
 * DocumentHolder.current(), so the screen reflects whatever document is held there when each
 * handler runs.
 */
public class OutlineActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Text size handed to every span builder that produces node text, so title, body and note
     * spans all render at this size.
     */
    public int textSize = 16;
    /**
     * Backing list for the tree, refilled with a single root node on each rebuild; index 0 is the
     * node every lookup by id starts from.
     */
    public ArrayList<OutlineNode> nodes;
    public OutlineAdapter treeAdapter;
    public RecyclerView treeRecycler;
    /**
     * Style session shared by all body edits; it is passed to both recordChange and applyText so
     * the recorded style and the applied text use the same session.
     */
    public EditSession textStyle;
    public String fontName;
    /**
     * Colour string handed to note body builders in place of a font name.
     */
    public String noteColor;
    /**
     * Folder for note media under the mind file's storage path; it stays null when no mind file
     * exists, and that value is then what note setText receives.
     */
    public String mediaPath;

    public MyFlowLayout outlineLayout;
    public ImageView backButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView drillButton;
    public ImageView readOnlyButton;
    public ScrollView headScrollView;
    /**
     * Breadcrumb label views, each tagged with its topic id so onClick can match a clicked label
     * back to its entry in navigationIds.
     */
    public Vector<View> labelViews;
    /**
     * Breadcrumb ids from the document root down to the parent of the shown root node;
     * expandToTopic and label clicks grow and shrink it.
     */
    public Vector<String> navigationIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outline);

        // Without a current document nothing below can be built, so the screen closes at once; the
        // return stops onCreate from dereferencing the missing document.
        if (DocumentHolder.current() == null) {
            finish();
            return;
        }

        textStyle = new EditSession();
        fontName = FontConstants.DEFAULT_FONT;
        noteColor = "#707070";
        treeRecycler = findViewById(R.id.recyclerview_tree_node);
        outlineLayout = findViewById(R.id.flowlabyout_outline);
        backButton = findViewById(R.id.iv_outline_back);
        undoButton = findViewById(R.id.iv_outline_undo);
        redoButton = findViewById(R.id.iv_outline_redo);
        drillButton = findViewById(R.id.iv_outline_drill);
        readOnlyButton = findViewById(R.id.iv_outline_read_only);
        headScrollView = findViewById(R.id.scrollview_head);

        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        drillButton.setOnClickListener(this);
        readOnlyButton.setOnClickListener(this);

        // Unselected means editable; the read-only branch of onClick sets it selected when editing
        // is switched off.
        readOnlyButton.setSelected(false);

        // The read-only toggle only makes sense when editing is enabled, so it is hidden
        // otherwise.
        boolean readOnlyVisible = FeatureFlags.isEditingEnabled();
        readOnlyButton.setVisibility(readOnlyVisible ? View.VISIBLE : View.GONE);

        labelViews = new Vector<>();
        navigationIds = new Vector<>();
        nodes = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        treeRecycler.setLayoutManager(layoutManager);

        // For layouts reported as locked the drill control is hidden, so the drill branch of
        // onClick cannot be reached from the toolbar.
        if (DocumentHolder.current() != null && DocConstants.isLocked(DocumentHolder.current().getEditor().getDocument().getLayoutType())) {
            drillButton.setVisibility(View.GONE);
        }

        if (DocumentHolder.current() != null && DocumentHolder.current().getMindFile() != null) {
            // Note text refers to media relative to this folder; the path is the mind file's
            // resolved location plus "/media/".
            mediaPath = DocumentHolder.current().getMindFile().resolvePath(AppController.getApplication().getStorageRoot()) + "/media/";
        }

        treeAdapter = new OutlineAdapter(treeRecycler, nodes, this, new OutlineListener() {

            @Override
            public void onTextEdited(String nodeId, String originalText, int deleteStart, int deleteEnd, String insertText, int insertAt, int insertLength) {
                // Applies one edit reported by the adapter, a delete range and an insertion, to
                // the stored text of the node's topic and records it for undo; empty trees and
                // empty ids are ignored.
                if (nodes.size() > 0 && !TextUtils.isEmpty(nodeId)) {
                    EDDocument ed = DocumentHolder.current();
                    if (ed != null && ed.getEditor() != null) {
                        OutlineNode nodeById = nodes.get(0).findById(nodeId);
                        Document document = ed.getEditor().getDocument();
                        if (document == null) return;
                        // Note nodes carry ids of the form "note-" plus a topic id, so the first
                        // five characters are dropped; for example "note-42" resolves to topic 42.
                        ShapeLink shapeLink = document.findLink(Integer.parseInt(nodeById.type == NodeType.Note ? nodeById.getId().substring(5) : nodeById.getId()), true);
                        if (shapeLink == null) return;
                        Topic topic = shapeLink.getTopic();
                        if (topic == null) return;

                        if (nodeById.getType() == NodeType.Note) {
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(topic.getNote().getText());
                            // The delete range was measured against originalText, so it is applied
                            // only while the stored note still equals that text; otherwise the
                            // range could cut the wrong characters.
                            if (deleteStart != deleteEnd) {
                                if (stringBuilder.toString().equals(originalText)) {
                                    stringBuilder.delete(deleteStart, deleteEnd);
                                }
                            }
                            if (insertLength > 0) {
                                // An insertion point at or past the end appends; for example with
                                // stored text "abc" and insertAt 5 the text is added after "c"
                                // instead of failing on an out-of-range insert.
                                if (stringBuilder.length() <= insertAt) {
                                    stringBuilder.append(insertText, 0, insertLength);
                                } else {
                                    stringBuilder.insert(insertAt, insertText, 0, insertLength);
                                }
                                // Drop the edit if the result no longer matches the edited text
                                StringBuilder formatBuilder = new StringBuilder(originalText);
                                if (originalText.length() <= insertAt) {
                                    formatBuilder.append(insertText);
                                } else {
                                    formatBuilder.insert(insertAt, insertText);
                                }
                                if (!formatBuilder.toString().contains(stringBuilder.toString())) {
                                    return;
                                }
                            }
                            // The undo command is built and pushed before setText replaces the
                            // note, so the note it is given is the one from before this edit.
                            UndoCommand editNoteCommand = new EditNoteCommand(topic, "Edit Note");
                            editNoteCommand.setMode(0);
                            editNoteCommand.applyTo(topic, DocConstants.SdtType.eSDT_ReCalc.num());
                            ActionManager undoManager = ed.getEditor().getDocument().getUndoManager();
                            undoManager.push(editNoteCommand);
                            SpannableString newNote = new SpannableString(stringBuilder);
                            topic.getNote().setText(newNote, mediaPath);
                            // Relayout recomputes the topic after its note changes; the undo
                            // buttons are then refreshed because a new entry was just pushed.
                            topic.relayout();
                            updateUndoState(OutlineActivity.this, undoManager);
                        } else {
                            // Body text is styled, so it is rebuilt through a RichTextEditor bound
                            // to the topic body instead of being read as plain text.
                            RichTextEditor richTextEditor = new RichTextEditor(AppController.getApplication().getStorageRoot(), topic);
                            richTextEditor.bindSource(topic.getBody());
                            SpannableStringBuilder stringBuilder = richTextEditor.buildText();

                            // Same guarded delete and insert as the note branch, applied to the
                            // rebuilt body text.
                            if (deleteStart != deleteEnd) {
                                if (stringBuilder.toString().equals(originalText)) {
                                    stringBuilder.delete(deleteStart, deleteEnd);
                                }
                            }
                            if (insertLength > 0) {
                                if (stringBuilder.length() <= insertAt) {
                                    stringBuilder.append(insertText, 0, insertLength);
                                } else {
                                    stringBuilder.insert(insertAt, insertText, 0, insertLength);
                                }
                                // Drop the edit if the result no longer matches the edited text
                                StringBuilder formatBuilder = new StringBuilder(originalText);
                                if (originalText.length() <= insertAt) {
                                    formatBuilder.append(insertText);
                                } else {
                                    formatBuilder.insert(insertAt, insertText);
                                }
                                if (!formatBuilder.toString().contains(stringBuilder.toString())) {
                                    return;
                                }
                            }

                            // Records the style change for this topic's kind, index and position
                            // using the shared textStyle before the new text is applied.
                            document.getRecorder().recordChange(
                                    DocumentHolder.current().getThemeStore(),
                                    textStyle,
                                    topic.getKind(),
                                    topic.getIndex(),
                                    topic.getPositionFor(document.getRecorder().getStyle()),
                                    true
                            );

                            SpannableString newBody = new SpannableString(stringBuilder);
                            // The edited text replaces the editor session's text, using the
                            // document's media path and the shared style session.
                            richTextEditor.getSession().applyText(newBody, DocumentHolder.current().getMediaPath(), textStyle, 0);

                            // The text format command takes a vector of shapes, here holding only
                            // the edited topic, and is pushed so the edit appears in the undo
                            // list.
                            Vector<Shape> shapes = new Vector<>();
                            shapes.add(topic);
                            final TextFormatCommand command = new TextFormatCommand(shapes, TextFormatSet.TextFormatFlag.TFM_Bold.getNum(), ActionManager.getUndoTypeName(UndoTypes.UndoType.UndoTextFormat.ordinal()));
                            ActionManager undoManager = ed.getEditor().getDocument().getUndoManager();
                            undoManager.push(command);

                            // The editor is closed, its result is applied to the topic, and only
                            // then does relayout run, so the layout sees the new body.
                            richTextEditor.close();
                            topic.applyEditor(richTextEditor);
                            topic.relayout();
                            updateUndoState(OutlineActivity.this, undoManager);
                        }
                    }
                }
            }

            @Override
            public boolean onNewTopicRequested(String nodeId) {
                // Returns true only when a new topic was added and inserted into the tree; every
                // early exit returns false and leaves the tree unchanged.
                if (nodes.size() > 0 && !TextUtils.isEmpty(nodeId)) {
                    EDDocument ed = DocumentHolder.current();
                    if (ed != null && ed.getEditor() != null) {
                        OutlineNode nodeById = nodes.get(0).findById(nodeId);
                        Document document = ed.getEditor().getDocument();
                        if (document == null) return false;
                        // For Note-type active ID, corresponding topic ID parse
                        ShapeLink shapeLink = document.findLink(Integer.parseInt(nodeById.type == NodeType.Note ? nodeById.getId().substring(5) : nodeById.getId()), true);
                        if (shapeLink == null) return false;
                        Topic topic = shapeLink.getTopic();
                        if (topic == null) return false;

                        // The parent is chosen only when the topic has no visible children: a
                        // topic below the root that is neither a callout nor a summary gets a
                        // sibling under its own parent, while the root, callouts and summaries get
                        // a child under themselves. If the topic has visible children, parent
                        // stays null and the method returns false.
                        Topic parent = null;
                        if (!topic.hasVisibleChildren(false)) {
                            if (topic.getDepth() != 0 &&
                                    topic.getKind() != TopicKinds.TopicKind.ID4_Callout &&
                                    topic.getKind() != TopicKinds.TopicKind.ID4_SummaryTopic) {
                                parent = topic.getParent();
                            } else {
                                parent = topic;
                            }
                        }
                        if (parent == null) return false;
                        // The parent must already have a node in the tree, because the new node is
                        // attached to that node.
                        OutlineNode outlineNode = nodes.get(0).findById(String.valueOf(parent.getId()));
                        if (outlineNode == null)
                            return false;
                        // The insertion runs only while the current topic reports no visible
                        // children. In every other case the method falls through to return false.
                        if (!topic.hasVisibleChildren(false)) {
                            // The topic is added inside an undo group whose flags join the main or
                            // sub layout flag, depending on whether the parent is the main topic,
                            // with the text format flag.
                            ActionManager.beginUndoGroup(document, UndoTypes.UndoType.UndoMMTopic.ordinal());
                            ActionManager.setUndoFlags((parent.isMain() ? DocConstants.SdtType.eSDT_MainLayout : DocConstants.SdtType.eSDT_SubLayout).num()
                                    | DocConstants.SdtType.eSDT_TextFormat.num(), false);
                            // A collapsed parent is expanded first so the new topic is visible.
                            if (parent.isCollapsed()) {
                                TopicOps.ensureExpanded(parent);
                            }
                            Topic newTopic = parent.addTopicAfter(topic, false, true);
                            // If the add fails, the open undo group is cancelled so no empty group
                            // is left on the undo stack.
                            if (newTopic == null) {
                                ActionManager.cancelUndoGroup();
                                return false;
                            }
                            ActionManager.endUndoGroup();
                            newTopic.relayout();
                            updateUndoState(OutlineActivity.this, DocumentHolder.current().getUndoManager());

                            // Only these five kinds map to a node type; any other kind leaves None
                            // and the method returns false.
                            NodeType newNodeType = NodeType.None;
                            switch (newTopic.getKind()) {
                                case ID4_MainTopic:
                                    newNodeType = NodeType.MainTopic;
                                    break;
                                case ID4_SubTopic:
                                    newNodeType = NodeType.SubTopic;
                                    break;
                                case ID4_Floating:
                                    newNodeType = NodeType.Floating;
                                    break;
                                case ID4_SummaryTopic:
                                    newNodeType = NodeType.SummaryTopic;
                                    break;
                                case ID4_Callout:
                                    newNodeType = NodeType.Callout;
                                    break;
                                default:
                                    break;
                            }
                            if (newNodeType == NodeType.None)
                                return false;
                            // As a child of the current topic, the new row goes right after the
                            // parent's row. As a sibling, it goes after the current row and its
                            // sub-nodes. For example, a current row at 4 with 2 sub-nodes gives 4
                            // + 2 = 6, and the increment below makes it 7.
                            int nodePos;
                            List<OutlineNode> parentNodes = treeAdapter.nodes;
                            if (parent == topic) {
                                nodePos = parentNodes.indexOf(outlineNode);
                            } else {
                                int topicIndex = parentNodes.indexOf(nodeById);
                                nodePos = topicIndex + nodeById.getSubNodes().size();
                            }
                            nodePos++;
                            ArrayList<OutlineNode> subs = new ArrayList<>();
                            OutlineNode newNode = new OutlineNode(subs);
                            newNode.setType(newNodeType);
                            newNode.setId(String.valueOf(newTopic.getId()));

                            setNodeTextStatic(OutlineActivity.this, newNode,
                                    newTopic.getBody().getBuilder().build(textSize, fontName));

                            // The new node starts as a leaf, and its parent becomes an unfolded
                            // branch so the inserted row is shown.
                            newNode.setState(OutlineNode.NodeState.LEAF);
                            outlineNode.addChild(newNode);
                            outlineNode.setState(OutlineNode.NodeState.BRANCH);
                            outlineNode.setFolded(0);

                            // The adapter gets the node at the computed row, and the list scrolls
                            // there so the new row is on screen.
                            treeAdapter.insertNode(newNode, nodePos);
                            treeRecycler.smoothScrollToPosition(nodePos);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        treeAdapter.setEditable(FeatureFlags.isEditingEnabled());
        treeAdapter.setListener(new OutlineAdapter.OutlineAdapterListener() {

            @Override
            public void onDrillStateChanged(int newState) {
                // State 0 shows the drill-down icon; any other state shows the plain drill icon.
                if (newState == 0) {
                    drillButton.setImageResource(R.drawable.icon_outline_drill_down);
                } else {
                    drillButton.setImageResource(R.drawable.icon_outline_drill);
                }

            }

            @Override
            public void onToggleCollapse(OutlineNode node) {
                // Flips the fold state of the topic in the document and refreshes the editor's
                // view; the outline tree itself is not rebuilt here.
                EDDocument ed = DocumentHolder.current();
                if (ed != null && ed.getEditor() != null && ed.getEditor().getDocument() != null) {
                    // The node id is parsed as a topic id directly, with no "note-" prefix
                    // handling.
                    final ShapeLink shapeLink = ed.getEditor().getDocument().findLink(Integer.parseInt(node.getId()), true);
                    if (shapeLink == null) return;
                    final Topic topic = shapeLink.getTopic();
                    if (topic == null) return;
                    if (topic.isCollapsed()) {
                        TopicOps.unfoldTopic(topic);
                    } else {
                        TopicOps.foldTopic(topic, true);
                    }
                    if (ed.getEditor() != null) {
                        ed.getEditor().refreshView();
                    }
                }
            }

            @Override
            public void onDrillDown(OutlineNode node) {
                // Ids containing "-" are note ids, so the five-character "note-" prefix is dropped
                // before parsing; an id left empty by this ends the call.
                String tId = node.getId();
                if (tId.contains("-")) {
                    tId = tId.substring(5);
                    if (TextUtils.isEmpty(tId)) return;
                }
                int topicId = Integer.parseInt(tId);
                ShapeLink shapeLink = DocumentHolder.current().getEditor().getDocument().findLink(topicId, true);
                if (shapeLink == null) return;
                Topic topic = shapeLink.getTopic();
                if (topic == null) return;
                // Toggles the topic between expanded and collapsed, then rebuilds the whole
                // outline from the document root so the tree matches the new state.
                if (topic.isExpanded()) {
                    TopicOps.collapseTopic(topic);
                } else {
                    TopicOps.expandTopic(topic);
                }
                rebuildOutlineStatic(OutlineActivity.this);
            }
        });
        treeRecycler.setAdapter(treeAdapter);

        // The tree is built before the undo buttons are set from the document's current undo
        // stack.
        reloadOutline();
        ActionManager undoManager = DocumentHolder.current().getEditor().getDocument().getUndoManager();
        updateUndoRedoButtons(undoManager);
    }

    /**
     * Fills a node from a topic and recurses into its descendants, producing the whole subtree
     * below the topic.
     */
    public final void fillOutlineNode(Topic topic, OutlineNode outlineNode) {
        outlineNode.setId(String.valueOf(topic.getId()));
        setNodeText(outlineNode, topic.getTitle().getBuilder().build(textSize, fontName));
        // The folded flag is 1 for a collapsed topic and 0 otherwise.
        if (topic.isCollapsed()) {
            outlineNode.setFolded(1);
        } else {
            outlineNode.setFolded(0);
        }
        Vector<Topic> topics = new Vector<>();
        topic.collectDescendants(topics, false, false, true);
        // For the main idea, the other topics collected from its shape are added to its children,
        // and the topic itself is removed from that list so it does not become its own child; the
        // node is also typed as MainIdea with order 0.
        if (topic.getKind() == TopicKinds.TopicKind.ID4_MainIdea) {
            Vector<Topic> others = new Vector<>();
            topic.getShape().collectTopics(others);
            topics.addAll(others);
            topics.remove(topic);
            outlineNode.setType(NodeType.MainIdea);
            outlineNode.setOrder(0);
        }
        // A non-empty note becomes the first child node, ahead of all topic children, with id
        // "note-" plus the topic id and text built in the note colour.
        if (!topic.getNote().isEmpty()) {
            ArrayList<OutlineNode> subNodes = new ArrayList<>();
            OutlineNode noteNode = new OutlineNode(subNodes);
            noteNode.setType(NodeType.Note);
            noteNode.setId("note-" + topic.getId());
            setNodeText(noteNode, topic.getNote().getBody().build(textSize, noteColor));
            noteNode.setState(OutlineNode.NodeState.LEAF);
            outlineNode.addChild(noteNode);
        }
        // Each collected topic of a known kind gets a new child node that is typed and then filled
        // recursively; topics of other kinds are left out together with their subtrees.
        for (int i = 0; i < topics.size(); i++) {
            NodeType nodeType = NodeType.None;
            switch (topics.get(i).getKind()) {
                case ID4_MainTopic:
                    nodeType = NodeType.MainTopic;
                    break;
                case ID4_SubTopic:
                    nodeType = NodeType.SubTopic;
                    break;
                case ID4_Floating:
                    nodeType = NodeType.Floating;
                    break;
                case ID4_SummaryTopic:
                    nodeType = NodeType.SummaryTopic;
                    break;
                case ID4_Callout:
                    nodeType = NodeType.Callout;
                    break;
                default:
                    break;
            }
            if (nodeType != NodeType.None) {
                ArrayList<OutlineNode> subNodes = new ArrayList<>();
                OutlineNode subNode = new OutlineNode(subNodes);
                outlineNode.addChild(subNode);
                subNode.setType(nodeType);
                fillOutlineNode(topics.get(i), subNode);
            }
        }

        // A node with no children, neither note nor topic, is marked as a leaf.
        if (outlineNode.getChildren().size() <= 0) {
            outlineNode.setState(OutlineNode.NodeState.LEAF);
        }
    }

    /**
     * Rebuilds the tree and breadcrumb from the document root, throwing away the current drill
     * position.
     */
    public final void reloadOutline() {
        nodes.clear();
        navigationIds.clear();
        labelViews.removeAllElements();
        outlineLayout.removeAllViews();

        Document document = DocumentHolder.current().getEditor().getDocument();
        Topic rootTopic = document.getRootTopic();
        // A document with no root topic has nothing to show, so the screen closes.
        if (rootTopic == null) {
            finish();
            return;
        }
        ArrayList<OutlineNode> subNodes = new ArrayList<>();
        OutlineNode node = new OutlineNode(subNodes);
        fillOutlineNode(rootTopic, node);
        nodes.add(node);

        // The root is always the first breadcrumb entry, and its label shows the text of the root
        // node.
        navigationIds.add(String.valueOf(rootTopic.getId()));
        TextView textView = createLabelView(String.valueOf(rootTopic.getId()), node.getText().toString());
        labelViews.add(textView);
        outlineLayout.addView(textView);

        // When the root has visible children, the view is narrowed to the path of the first
        // visible topic, and it is expandToTopic that hands nodes to the adapter. Otherwise the
        // adapter gets the full root tree directly.
        if (rootTopic.hasVisibleChildren(false)) {
            Topic topic = findFirstVisibleTopic();
            if (topic != null) {
                expandToTopic(node.findById(String.valueOf(topic.getId())));
            }
            treeRecycler.scrollToPosition(0);
        } else {
            treeAdapter.updateNodes(nodes);
        }
    }

    /**
     * Rebuilds the breadcrumb labels and the shown root node from the document, for use after undo
     * or redo has changed topics under the existing tree.
     */
    public final void refreshOutline() {
        if (nodes == null || nodes.size() <= 0) return;
        OutlineNode rootNode = nodes.get(0);
        labelViews.clear();
        outlineLayout.removeAllViews();
        // Labels are recreated from each breadcrumb id with the topic's plain title; the first id
        // that cannot be resolved ends the whole refresh.
        for (int i = 0; i < navigationIds.size(); i++) {
            String tId = navigationIds.get(i);
            if (tId.contains("-")) {
                tId = tId.substring(5);
                if (TextUtils.isEmpty(tId)) return;
            }
            int topicId = Integer.parseInt(tId);
            ShapeLink shapeLink = DocumentHolder.current().getEditor().getDocument().findLink(topicId, true);
            if (shapeLink == null) return;
            Topic topic = shapeLink.getTopic();
            if (topic == null) return;
            TextView textView = createLabelView(String.valueOf(topic.getId()), topic.getTitle().getBuilder().toPlainString());
            labelViews.add(textView);
            outlineLayout.addView(textView);
        }

        // The breadcrumb bar is shown unless it is empty or its only entry is the shown root node.
        if (navigationIds.size() > 0 && (navigationIds.size() != 1 || !rootNode.getId().equals(navigationIds.firstElement()))) {
            headScrollView.setVisibility(View.VISIBLE);
        } else {
            headScrollView.setVisibility(View.GONE);
        }

        // A note root node is resolved through its topic id after the "note-" prefix is dropped.
        String tId;
        if (rootNode.type == NodeType.Note) {
            tId = rootNode.getId().substring(5);
            if (TextUtils.isEmpty(tId)) return;
        } else {
            tId = rootNode.getId();
        }
        int topicId = Integer.parseInt(tId);
        ShapeLink shapeLink = DocumentHolder.current().getEditor().getDocument().findLink(topicId, true);
        if (shapeLink == null) return;
        Topic topic = shapeLink.getTopic();
        if (topic == null) return;

        nodes.clear();
        ArrayList<OutlineNode> subs = new ArrayList<>();
        OutlineNode node = new OutlineNode(subs);
        // A note root is rebuilt with its note text only, while a topic root is refilled with its
        // whole subtree.
        if (rootNode.type == NodeType.Note) {
            node.setId("note-" + topic.getId());
            setNodeText(node, topic.getNote().getBody().build(textSize, noteColor));
            node.setType(NodeType.Note);
        } else {
            node.setId(String.valueOf(topic.getId()));
            setNodeText(node, topic.getBody().getBuilder().build(textSize, fontName));
            fillOutlineNode(topic, node);
        }
        nodes.add(node);
        treeAdapter.updateNodes(nodes);
    }

    /**
     * Walks the roots in order and, in the first expanded root that yields a result, descends to
     * the first expanded topic without visible children; it returns null when no root qualifies.
     */
    public final Topic findFirstVisibleTopic() {
        final Document document = DocumentHolder.current().getEditor().getDocument();
        for (int i = 0; i < document.getRootCount(); i++) {
            ShapeLink shapeLink = document.getRootLinkAt(i);
            final Topic topic = shapeLink.getTopic();
            if (topic != null && topic.isExpanded()) {
                if (topic.hasVisibleChildren(false)) {
                    Topic temp = findFirstVisibleChild(topic);
                    if (temp != null) {
                        return temp;
                    }
                } else {
                    return topic;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search over children in order, skipping any child that is not expanded; a child
     * with no visible children is returned, and a branch that yields nothing moves the search on
     * to the next sibling.
     */
    public final Topic findFirstVisibleChild(Topic parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            ShapeLink shapeLink = parent.getChildLink(i);
            final Topic topicChild = shapeLink.getTopic();
            if (topicChild != null && topicChild.isExpanded()) {
                if (topicChild.hasVisibleChildren(false)) {
                    Topic temp = findFirstVisibleChild(topicChild);
                    if (temp != null) {
                        return temp;
                    }
                } else {
                    return topicChild;
                }
            }
        }
        return null;
    }

    public final void setNodeText(OutlineNode outlineNode, SpannableStringBuilder body) {
        outlineNode.setText(body);
    }

    /**
     * Builds one breadcrumb label. Its tag holds the topic id that onClick compares, and clicks go
     * to onClick's label branch.
     */
    public final TextView createLabelView(String topicId, String text) {
        TextView textView = new TextView(this);
        textView.setTag(topicId);
        textView.setText(text);
        textView.setTextSize(16.0F);
        textView.setPadding(8, 8, 8, 8);
        textView.setOnClickListener(this);
        // Width is capped at 280 pixels with a single ellipsized line, so long titles do not wrap
        // the flow layout.
        textView.setMaxWidth(280);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_right_gray);
        // The arrow drawable is given bounds 26 pixels wide and 30 high, offset 8 pixels from the
        // text.
        drawable.setBounds(8, 0, 34, 30);
        textView.setCompoundDrawables(null, null, drawable, null);
        return textView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            // Same result code 6 as onBackPressed, so the caller sees one result whichever way the
            // screen is left.
            setResult(6);
            finish();
        } else if (v.getId() == undoButton.getId()) {
            ActionManager undoManager = DocumentHolder.current().getEditor().getDocument().getUndoManager();
            undoManager.undo();
            updateUndoRedoButtons(undoManager);
            // Undo and redo change the document under the tree, so the buttons and the outline are
            // both refreshed.
            refreshOutline();
            return;
        } else if (v.getId() == redoButton.getId()) {
            ActionManager undoManager = DocumentHolder.current().getEditor().getDocument().getUndoManager();
            undoManager.redo();
            updateUndoRedoButtons(undoManager);
            refreshOutline();
            return;
        } else if (v.getId() == readOnlyButton.getId()) {
            // The adapter's read-only state is switched, and the button shows selected while
            // read-only.
            final boolean value = !treeAdapter.isReadOnly();
            treeAdapter.setEditable(!value);
            readOnlyButton.setSelected(value);
            hideSoftKeyboard();
        } else if (v.getId() == drillButton.getId()) {
            // Works out which node to drill on. In focus mode it is the adapter's focused node, or
            // the node whose id is the tag of the focused view. Otherwise it is the selected node,
            // falling back to the shown root.
            if (treeAdapter == null) return;
            hideSoftKeyboard();
            if (nodes.size() <= 0)
                return;
            OutlineNode focusedNode = null;
            if (treeAdapter.focusMode) {
                if (treeAdapter.getFocusedNode() != null) {
                    focusedNode = treeAdapter.getFocusedNode();
                } else {
                    View view = getCurrentFocus();
                    if (nodes.size() > 0 && view != null && view.getTag() != null)
                        focusedNode = nodes.get(0).findById(String.valueOf(view.getTag()));
                }
            } else {
                focusedNode = treeAdapter.getSelectedNode();
                if (focusedNode == null) {
                    focusedNode = nodes.get(0);
                }
            }
            if (focusedNode == null) return;
            NodeType focusedType = focusedNode.type;
            // Callouts and summary topics are not drilled.
            if (focusedType != NodeType.Callout && focusedType != NodeType.SummaryTopic) {
                // Drilling on the shown root collapses its topic when it is expanded and rebuilds
                // from the document root; the bar is shown only when the breadcrumb holds more
                // than the root.
                if (nodes.get(0).getId().equals(focusedNode.getId())) {
                    if (nodes.size() > 0) {
                        OutlineNode firstNode = nodes.get(0);
                        if (firstNode.type != NodeType.Note) {
                            final ShapeLink shapeLink = DocumentHolder.current().getEditor().getDocument().findLink(Integer.parseInt(firstNode.getId()), true);
                            if (shapeLink != null) {
                                final Topic topic = shapeLink.getTopic();
                                if (topic != null && topic.isExpanded()) {
                                    TopicOps.collapseTopic(topic);
                                }
                            }
                        }
                    }
                    reloadOutline();
                    if (navigationIds.size() <= 1) {
                        headScrollView.setVisibility(View.GONE);
                    } else {
                        headScrollView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Drilling on any other node toggles its topic between expanded and collapsed
                    // and rebuilds from the document root.
                    drillButton.setImageResource(R.drawable.icon_outline_drill_down);
                    String tId = focusedNode.getId();
                    if (tId.contains("-")) {
                        tId = tId.substring(5);
                        if (TextUtils.isEmpty(tId)) return;
                    }
                    int outlineTopicId = Integer.parseInt(tId);
                    ShapeLink shapeLink = DocumentHolder.current()
                            .getEditor().getDocument().findLink(outlineTopicId, true);
                    if (shapeLink == null) return;
                    Topic focusedTopic = shapeLink.getTopic();
                    if (focusedTopic == null) return;

                    if (focusedTopic.isExpanded()) {
                        TopicOps.collapseTopic(focusedTopic);
                    } else {
                        TopicOps.expandTopic(focusedTopic);
                    }
                    reloadOutline();
                }
            }
        } else {
            // A breadcrumb label was clicked: the matching label is found by its topic-id tag.
            for (int i = 0; i < labelViews.size(); i++) {
                if (labelViews.get(i) != null && labelViews.get(i).getTag().equals(v.getTag())) {
                    String id = String.valueOf(v.getTag());
                    int labelIndex = navigationIds.indexOf(id);
                    // Breadcrumb entries are removed from the end down to and including the
                    // clicked one, except index 0, which is kept and only hides the bar. For
                    // example, ids [1, 7, 9] with a click on 7 leave [1], and the view then shows
                    // topic 7.
                    for (int j = navigationIds.size() - 1; j >= labelIndex; j--) {
                        if (j == 0) {
                            headScrollView.setVisibility(View.GONE);
                        } else {
                            outlineLayout.removeViewAt(j);
                            navigationIds.remove(j);
                        }
                    }

                    String tId = id;
                    if (tId.contains("-")) {
                        tId = tId.substring(5);
                        if (TextUtils.isEmpty(tId)) return;
                    }
                    int topicId = Integer.parseInt(tId);
                    ShapeLink shapeLink = DocumentHolder.current().getEditor().getDocument().findLink(topicId, true);
                    if (shapeLink == null) return;
                    Topic topic = shapeLink.getTopic();
                    if (topic == null) return;

                    // The topic of the root shown before the click is collapsed if expanded,
                    // before the clicked topic becomes the new root.
                    if (nodes.size() > 0) {
                        OutlineNode firstNode = nodes.get(0);
                        if (firstNode.type != NodeType.Note) {
                            final ShapeLink mainshapeLink = DocumentHolder.current().getEditor().getDocument().findLink(Integer.parseInt(firstNode.getId()), true);
                            if (mainshapeLink != null) {
                                final Topic topicMain = mainshapeLink.getTopic();
                                if (topicMain != null && topicMain.isExpanded()) {
                                    TopicOps.collapseTopic(topicMain);
                                }
                            }
                        }
                    }

                    // The tree is rebuilt with the clicked topic as its only root and its full
                    // subtree below it.
                    nodes.clear();
                    ArrayList<OutlineNode> subs = new ArrayList<>();
                    OutlineNode node = new OutlineNode(subs);
                    node.setId(String.valueOf(topic.getId()));
                    setNodeText(node, topic.getBody().getBuilder().build(textSize, fontName));
                    nodes.add(node);
                    fillOutlineNode(topic, node);
                    treeAdapter.updateNodes(nodes);
                    break;
                }
            }
        }
    }

    /**
     * Depth-first search that appends child ids to ids while descending, returning true with ids
     * ending at the target. On a miss it removes the id at the saved index to backtrack. The
     * starting node's own id is never added; for example, with children A(B) and C and target C,
     * ids ends as [C].
     */
    public final boolean findTopicPath(OutlineNode fromNode, String targetId, Vector<String> ids) {
        for (int i = 0; i < fromNode.getChildNodes().size(); i++) {
            int index = ids.size();
            ids.add(((OutlineNode) fromNode.getChildNodes().get(i)).getId());
            if (((OutlineNode) fromNode.getChildNodes().get(i)).getId().equals(targetId)) {
                return true;
            }
            if (findTopicPath((OutlineNode) fromNode.getChildNodes().get(i), targetId, ids)) {
                return true;
            }
            ids.remove(index);
        }
        return false;
    }

    /**
     * Narrows the view to the subtree at the anchor's path; an anchor already in the breadcrumb,
     * or an empty tree, leaves everything as is.
     */
    public final void expandToTopic(OutlineNode anchor) {
        if (navigationIds.contains(anchor.getId())) return;
        if (nodes.size() <= 0) return;
        String baseId = navigationIds.lastElement();
        Vector<String> ids = new Vector<>();
        // Collect the ids on the path from the current base node to the anchor
        for (int i = 0; i < nodes.size(); i++) {
            OutlineNode baseNode;
            if (nodes.get(i).getId().equals(baseId)) {
                baseNode = nodes.get(i);
            } else if (i == nodes.size() - 1) {
                ids.add(nodes.get(0).getId());
                baseNode = nodes.get(0);
            } else {
                continue;
            }
            // The path is searched by the anchor's anchorId, not by its id.
            findTopicPath(baseNode, anchor.anchorId, ids);
        }
        if (ids.size() == 0) return;
        nodes.clear();
        // Every id on the path gets a breadcrumb entry and a label, but the last one becomes the
        // shown root, and its entry and label are removed again. For example, root 1 with a path
        // [7, 9] leaves navigationIds [1, 7] and shows topic 9.
        navigationIds.addAll(ids);
        for (int i = 0; i < ids.size(); i++) {
            String tId = ids.get(i);
            if (tId.contains("-")) {
                tId = tId.substring(5);
                if (TextUtils.isEmpty(tId)) return;
            }
            int topicId = Integer.parseInt(tId);
            ShapeLink shapeLink = DocumentHolder.current().getEditor().getDocument().findLink(topicId, true);
            if (shapeLink == null) return;
            Topic topic = shapeLink.getTopic();
            if (topic == null) return;
            TextView textView = createLabelView(String.valueOf(topic.getId()), topic.getTitle().getBuilder().toPlainString());
            labelViews.add(textView);
            outlineLayout.addView(textView);
            if (i == ids.size() - 1) {
                ArrayList<OutlineNode> subs = new ArrayList<>();
                OutlineNode node = new OutlineNode(subs);
                // A path entry containing "-" is a note id, so the shown root becomes a note node
                // holding only the note text.
                boolean isNote = ids.get(i).contains("-");
                if (isNote) {
                    node.setId("note-" + topic.getId());
                    setNodeText(node, topic.getNote().getBody().build(textSize, noteColor));
                    node.setType(NodeType.Note);
                } else {
                    node.setId(String.valueOf(topic.getId()));
                    setNodeText(node, topic.getBody().getBuilder().build(textSize, fontName));
                    fillOutlineNode(topic, node);
                }
                nodes.add(node);
                treeAdapter.updateNodes(nodes);
                navigationIds.remove(navigationIds.size() - 1);
                labelViews.remove(textView);
                outlineLayout.removeView(textView);
            }
        }
        // The bar is hidden only when the breadcrumb is empty.
        if (navigationIds.size() <= 0) {
            headScrollView.setVisibility(View.GONE);
        } else {
            headScrollView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The undo button is shown only when the newest undo entry is a text format or topic change
     * and undo is possible; other entries, such as the note edit label, leave it invisible. Redo
     * follows the same rule, and INVISIBLE keeps the buttons' space in the toolbar. A null manager
     * changes nothing.
     */
    public final void updateUndoRedoButtons(final ActionManager undoManager) {
        if (undoManager == null) return;
        List<String> list = undoManager.getUndoTexts();
        if (list.size() > 0 && (ActionManager.getUndoTypeName(UndoTypes.UndoType.UndoTextFormat.ordinal()).
                equals(list.get(0)) || ActionManager.getUndoTypeName(UndoTypes.UndoType.UndoMMTopic.ordinal()).equals(list.get(0)))) {
            if (undoManager.canUndo()) {
                undoButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.INVISIBLE);
            }
        } else {
            undoButton.setVisibility(View.INVISIBLE);
        }

        list = undoManager.getRedoTexts();
        if (list.size() > 0 && (ActionManager.getUndoTypeName(UndoTypes.UndoType.UndoTextFormat.ordinal()).
                equals(list.get(0)) || ActionManager.getUndoTypeName(UndoTypes.UndoType.UndoMMTopic.ordinal()).equals(list.get(0)))) {
            if (undoManager.canRedo()) {
                redoButton.setVisibility(View.VISIBLE);
            } else {
                redoButton.setVisibility(View.INVISIBLE);
            }
        } else {
            redoButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 6 matches the back button in onClick.
        setResult(6);
        super.onBackPressed();
        finish();
    }

    /**
     * Listener interface for outline events.
     */
    public interface OutlineListener {
        /**
         * Reports one edit to node text: the range from deleteStart to deleteEnd is removed from
         * originalText, then the first insertLength characters of insertText are inserted at
         * insertAt.
         */
        void onTextEdited(String nodeId, String originalText, int deleteStart, int deleteEnd, String insertText, int insertAt, int insertLength);
        /**
         * Asks for a topic to be added next to or under the node; returns true only when a node
         * was inserted into the tree.
         */
        boolean onNewTopicRequested(String nodeId);
    }

    /**
     * Static forwarders that let the anonymous listeners in onCreate call the activity's instance
     * methods through an explicit activity reference.
     */
    public static void updateUndoState(OutlineActivity activity, ActionManager undoManager) {
        activity.updateUndoRedoButtons(undoManager);
    }

    public static void setNodeTextStatic(OutlineActivity activity, OutlineNode node, SpannableStringBuilder builder) {
        activity.setNodeText(node, builder);
    }

    public static void rebuildOutlineStatic(OutlineActivity activity) {
        activity.reloadOutline();
    }

}
