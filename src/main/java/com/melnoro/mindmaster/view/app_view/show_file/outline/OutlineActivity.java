/*
 * Shows the current mind-map page as an outline list. It copies the page's topic tree into
 * OutlineNode trees, hands them to an OutlineTreeAdapter inside a RecyclerView, and writes text
 * edits, inserted topics, folds and drills back to the page through DocumentContext.current().
 * rebuildOutline resets nodeList, pathIds and the breadcrumb row, then rebuilds from the root
 * topic. drillIntoNode and breadcrumb clicks narrow the list to one topic, while pathIds and
 * breadcrumbViews hold the trail above it. Node ids are a topic id as text, or "note-" plus the
 * topic id for a note; handlers turn them back into topics with findShape, and the undo and redo
 * buttons are refreshed from the page's undo manager after changes.
 */
package com.melnoro.mindmaster.view.app_view.show_file.outline;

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

import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.custom_view.MyFlowLayout;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import common.app.logic.manager.app.AnalyticsHelper;
import app.analytics3.AppController;
import shared.mind.app.ui.view.list.outline.OutlineTreeAdapter;
import shared.mind.common.io.FilePaths;
import shared.mind.engine.EditFeature;
import shared.mind.engine.model.DocumentContext;
import shared.mind.engine.model.Element;
import shared.mind.engine.model.LayoutRules;
import app.mindmap.doc.layout.BackgroundController;
import shared.mind.engine.model.Page;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import shared.mind.engine.model.TopicActions;
import shared.mind.engine.model.text.TextEditor;
import app.mindmap.layout.TextStyle;
import shared.mind.engine.model.type.TopicType;
import shared.mind.engine.model.undo.NoteUndoAction;
import shared.mind.engine.model.undo.ShapeUndoAction;
import shared.mind.engine.model.undo.UndoAction;
import app.edit.command.ActionManager;
import shared.mind.engine.outline.OutlineNode;
import shared.mind.util.ValidateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One onClick serves the back, undo, redo, read-only and drill buttons and every breadcrumb
 * TextView, telling them apart by view id and tag.
 */
public class OutlineActivity extends EDBaseActivity implements View.OnClickListener {

    /**
     * Callbacks the tree adapter raises when a row's text is edited or a new topic is asked for;
     * onCreate implements them against the live page.
     */
    public interface OnOutlineEditListener {
        /**
         * oldNodeText is the row text before the edit, and startSelect to endSelect is a range to
         * delete from it. The first pasteLength characters of pastedString are inserted at
         * selectIndex.
         */
        void onNodeTextEdited(String nodeTag, String oldNodeText, int startSelect, int endSelect, String pastedString, int selectIndex, int pasteLength);

        /**
         * Returns true only when a topic was created on the page and a matching row was inserted
         * into the adapter.
         */
        boolean onChildInserted(String nodeTag);
    }
    public RecyclerView recyclerView;
    public OutlineTreeAdapter treeAdapter;
    /**
     * Hex colour strings set in onCreate and passed to toSpannable for title rows and note rows
     * respectively.
     */
    public String mainTextColor;
    public String noteTextColor;
    /**
     * Storage path derived from the document's file path and passed along when note text is saved;
     * it stays null when the document has no file path.
     */
    public String outlineStyle;
    /**
     * Scratch style object that resolveTextStyle fills for the topic whose title is being saved,
     * then handed to setSpannable.
     */
    public TextStyle textStyle;
    /**
     * Kept in step with the children of breadcrumbLayout, one TextView per breadcrumb, and
     * searched by tag when a breadcrumb is clicked.
     */
    public Vector<View> breadcrumbViews;
    public Vector<String> pathIds; // 用来装路径的
    /**
     * Every place that fills this list clears it and adds a single node, so get(0) is the node at
     * the top of the outline and find is called on it.
     */
    public ArrayList<OutlineNode> nodeList;
    public MyFlowLayout breadcrumbLayout;
    public ImageView backButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView drillButton;
    public ImageView readOnlyButton;
    public ScrollView headScrollView;

    /**
     * Text size given to toSpannable for row text; breadcrumbs set their own size in
     * createBreadcrumb.
     */
    public int textSize = 16;

    // 填充节点
    public final void populateNodeChildren(Topic topic, OutlineNode node) {
        node.setId(String.valueOf(topic.getId()));
        this.setNodeText(node, topic.getDisplayTitle().getTextBlock().toSpannable(DocumentContext.current(), textSize, mainTextColor));

        if (topic.isFolded()) {
            // Fold state 1 mirrors a folded topic and 0 an expanded one; onChildInserted resets a
            // parent to 0 after unfolding it.
            node.setFoldState(1);
        } else {
            node.setFoldState(0);
        }

        // 子节点池
        Vector<Topic> children = new Vector<>(); // 添加孩子节点
        // Fills children from the topic; the three flags are passed through as they stand.
        topic.collectChildren(children, false, false, true);

        // 中心主题还要加上游离主题
        if (topic.getTopicType() == TopicType.ID4_MainIdea) {
            Vector<Topic> floatArray = new Vector<>();
            topic.getPage().collectFloatingTopics(floatArray);
            children.addAll(floatArray);
            // Drops the main idea itself should it appear among the collected topics, so it never
            // becomes its own child.
            children.remove(topic);

            // 老子节点
            node.setType(OutlineNode.NodeType.MainIdea);
            node.setLevel(0);
        }

        // note节点
        if (!topic.getNote().isEmpty()) {
            ArrayList<OutlineNode> cNodes = new ArrayList<>();
            OutlineNode noteNode = new OutlineNode(cNodes);
            noteNode.setType(OutlineNode.NodeType.Note);
            noteNode.setId("note-" + topic.getId());
            this.setNodeText(noteNode, topic.getNote().getTextBlock().toSpannable(DocumentContext.current(), textSize, noteTextColor));
            noteNode.setKind(OutlineNode.NodeKind.LEAF);
            node.addChild(noteNode);
        }

        // 孩子节点
        for (int i = 0; i < children.size(); i++) {
            ArrayList<OutlineNode> cNodes = new ArrayList<>();
            OutlineNode childNode = new OutlineNode(cNodes);
            OutlineNode.NodeType kind = OutlineNode.NodeType.None;

            // Maps the child's topic type to a row type; any type not listed stays None.
            switch (children.get(i).getTopicType()) {
                case ID4_MainTopic:
                    kind = OutlineNode.NodeType.MainTopic;
                    break;
                case ID4_SubTopic:
                    kind = OutlineNode.NodeType.SubTopic;
                    break;
                case ID4_Floating:
                    kind = OutlineNode.NodeType.Floating;
                    break;
                case ID4_SummaryTopic:
                    kind = OutlineNode.NodeType.SummaryTopic;
                    break;
                case ID4_Callout:
                    kind = OutlineNode.NodeType.Callout;
                    break;
                default:
                    break;
            }

            // 只收录大纲支持的类型
            if (kind != OutlineNode.NodeType.None) {
                node.addChild(childNode);
                childNode.setType(kind);
                this.populateNodeChildren(children.get(i), childNode);
            }
        }

        // A node becomes a LEAF only when it has neither a note row nor a supported child.
        if (node.getChildren().size() <= 0) {
            node.setKind(OutlineNode.NodeKind.LEAF);
        }
    }

    public final void setNodeText(OutlineNode node, SpannableStringBuilder spannableString) {
        node.setText(spannableString);
    }

    /**
     * Shows each button only when the newest entry on its stack is named actionName(44) or
     * actionName(14), the two names this file uses for title edits and topic insertion, and the
     * manager can still undo or redo it. Any other name, or an empty stack, hides the button. A
     * null manager leaves both buttons as they are.
     */
    public final void updateUndoRedoState(ActionManager undoRoot) {

        if (undoRoot == null) {
            return;
        }

        List<String> undoTags = undoRoot.getUndoNames();
        if (undoTags.size() > 0) {
            if (ActionManager.actionName(44).equals(undoTags.get(0)) || ActionManager.actionName(14).equals(undoTags.get(0))) {
                if (undoRoot.canUndo()) {
                    this.undoButton.setVisibility(View.VISIBLE);
                } else {
                    this.undoButton.setVisibility(View.INVISIBLE);
                }
            } else {
                this.undoButton.setVisibility(View.INVISIBLE);
            }
        } else {
            this.undoButton.setVisibility(View.INVISIBLE);
        }

        List<String> redoTags = undoRoot.getRedoNames();
        if (redoTags.size() > 0) {
            if (ActionManager.actionName(44).equals(redoTags.get(0)) || ActionManager.actionName(14).equals(redoTags.get(0))) {
                if (undoRoot.canRedo()) {
                    this.redoButton.setVisibility(View.VISIBLE);
                } else {
                    this.redoButton.setVisibility(View.INVISIBLE);
                }
            } else {
                this.redoButton.setVisibility(View.INVISIBLE);
            }
        } else {
            this.redoButton.setVisibility(View.INVISIBLE);
        }
    }

    // 找到路径
    public final boolean findPathTo(OutlineNode root, String nodeId, Vector<String> pathIds) {
        for (int i = 0; i < root.getSubNodes().size(); i ++) {
            int idx = pathIds.size();
            pathIds.add(root.getSubNodes().get(i).getId());
            if (root.getSubNodes().get(i).getId().equals(nodeId)) {
                return true;
            }

            // 递归下一层寻找
            if (findPathTo(root.getSubNodes().get(i), nodeId, pathIds)) {
                return true;
            }

            pathIds.remove(idx);
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Result code 8 is set before super.onBackPressed so the caller receives it; the back
        // button uses the same code.
        this.setResult(8);
        super.onBackPressed();

        this.finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (v.getId() == this.backButton.getId()) {
            this.setResult(8);
            this.finish();

        } else if (v.getId() == this.undoButton.getId()) {
            // Undo and redo act on the page's undo manager, then re-check the buttons and call
            // refreshBreadcrumbs, which also rebuilds the shown tree so the rows reflect the
            // restored topics.
            ActionManager rootUndo = DocumentContext.current().getCanvas().getPage().getUndoManager();
            rootUndo.undo();

            this.updateUndoRedoState(rootUndo);
            this.refreshBreadcrumbs();

        } else if (v.getId() == this.redoButton.getId()) {
            ActionManager rootUndo = DocumentContext.current().getCanvas().getPage().getUndoManager();
            rootUndo.redo();

            this.updateUndoRedoState(rootUndo);
            this.refreshBreadcrumbs();

        } else if (v.getId() == this.readOnlyButton.getId()){
            // switchReadOnly returns the new read-only state; the button is shown selected while
            // editing is allowed, and the keyboard is closed so no row stays in edit mode.
            boolean isReadOnly = this.treeAdapter.switchReadOnly();

            this.readOnlyButton.setSelected(!isReadOnly);
            this.hideKeyboard();

        } else if (v.getId() != this.drillButton.getId()) {
            // 确定点击了哪一个控件
            for (int i = 0; i < this.breadcrumbViews.size(); i ++) {
                if (this.breadcrumbViews.get(i) != null && this.breadcrumbViews.get(i).getTag().equals(v.getTag())) {

                    // 这边是id
                    String nodeId = String.valueOf(v.getTag());

                    // 计算移除的个数，等于nodeId的索引到最后
                    int findindex = this.pathIds.indexOf(nodeId);

                    // 移除所有后面的控件和pathIds
                    for (int m = this.pathIds.size() - 1; m >= findindex; m --) {
                        if (m == 0) {
                            this.headScrollView.setVisibility(View.GONE);
                            continue;
                        }

                        this.breadcrumbLayout.removeViewAt(m);
                        this.pathIds.remove(m);
                    }

                    // 请根据nodeId展开node
                    int nodeIsValue = 0;
                    // Ids with a dash are note ids; the five-character prefix is cut off to get
                    // the topic number, and an empty rest stops the click.
                    if (nodeId.contains("-")) {
                        String note = nodeId.substring(5);
                        if (TextUtils.isEmpty(note)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        nodeIsValue = ValidateUtils.toInt(note);
                    } else {
                        nodeIsValue = ValidateUtils.toInt(nodeId);
                    }
                    Shape baseTopic = DocumentContext.current().getCanvas().getPage().findShape(nodeIsValue, true);

                    if (baseTopic == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    Topic reTopic = baseTopic.asTopic();

                    if (reTopic == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // 先把上一个的折叠问题处理好
                    if (nodeList.size() > 0) {
                        OutlineNode oldTopic = nodeList.get(0);

                        if (oldTopic.getType() != OutlineNode.NodeType.Note) {
                            Shape baseTopic2 = DocumentContext.current().getCanvas().getPage().findShape(ValidateUtils.toInt(oldTopic.getId()), true);

                            if (baseTopic2 != null) {

                                Topic reTopic2 = baseTopic2.asTopic();

                                if (reTopic2 != null) {
                                    if (reTopic2.isDrilled()) {
                                        TopicActions.undrill(reTopic2);
                                    }
                                }
                            }
                        }
                    }

                    // Replaces the tree with a single top node for the clicked topic, fills in its
                    // subtree, and passes it to the adapter.
                    this.nodeList.clear();

                    // 解决控件的问题
                    ArrayList<OutlineNode> newNodeList = new ArrayList<>();
                    OutlineNode node = new OutlineNode(newNodeList);
                    node.setId(String.valueOf(reTopic.getId()));
                    this.setNodeText(node, reTopic.getTitle().getTextBlock().toSpannable(DocumentContext.current(), textSize, mainTextColor));
                    this.nodeList.add(node);

                    this.populateNodeChildren(reTopic, node);

                    this.treeAdapter.setNodes(this.nodeList);

                    // Only the first breadcrumb with a matching tag is handled.
                    break;
                }
            }

        } else {
            // The drill button does nothing until the adapter exists.
            if (this.treeAdapter == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            this.hideKeyboard();

            // 点击了下钻
            // 判断选中的是哪一个
            if (this.nodeList.size() > 0) {

                // 获取选中的那一个
                OutlineNode node = null;

                // 编辑模式下取正在编辑的节点
                if (this.treeAdapter.editing) {
                    if (this.treeAdapter.getEditingNode() != null) {
                        node = this.treeAdapter.getEditingNode();
                    } else {
                        View tag = this.getCurrentFocus();

                        if (this.nodeList.size() > 0 && tag != null && tag.getTag() != null) {
                            node = this.nodeList.get(0).find(String.valueOf(tag.getTag()));
                        }

                        if (node == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                } else {
                    node = this.treeAdapter.getSelectedNode();

                    if (node == null) {

                        // 给一个默认的值，防止没有点击操作
                        node = this.nodeList.get(0);
                    }

                    if (node == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }

                // Callout and summary rows cannot be drilled, so the click ends here.
                if (node.getType() == OutlineNode.NodeType.Callout || node.getType() == OutlineNode.NodeType.SummaryTopic) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 顶上的因为可能要退
                if (this.nodeList.get(0).getId().equals(node.getId())) {

                    // 先把上一个的折叠问题处理好
                    if (nodeList.size() > 0) {
                        OutlineNode oldTopic = nodeList.get(0);

                        if (oldTopic.getType() != OutlineNode.NodeType.Note) {
                            Shape baseTopic2 = DocumentContext.current().getCanvas().getPage().findShape(ValidateUtils.toInt(oldTopic.getId()), true);

                            if (baseTopic2 != null) {

                                Topic reTopic2 = baseTopic2.asTopic();

                                if (reTopic2 != null) {
                                    if (reTopic2.isDrilled()) {
                                        TopicActions.undrill(reTopic2);
                                    }
                                }
                            }
                        }
                    }

                    // 同时Adapter中切换一次就可以
                    this.rebuildOutline();

                    // 需要处理pathids最上级的问题，表面只有<=1的时候头部栏不应该出现
                    if (this.pathIds.size() <= 1) {
                        this.headScrollView.setVisibility(View.GONE);

                    } else {
                        this.headScrollView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other row toggles the drill state of its topic, then the whole outline
                    // is rebuilt, and rebuildOutline finds the drilled topic to show.
                    this.drillButton.setImageResource(R.drawable.icon_outline_drill_down);

                    // 根据这个点切换下钻状态
                    int nodeIsValue = 0;

                    if (node.getId().contains("-")) {
                        String note = node.getId().substring(5);
                        if (TextUtils.isEmpty(note)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        nodeIsValue = ValidateUtils.toInt(note);
                    } else {
                        nodeIsValue = ValidateUtils.toInt(node.getId());
                    }
                    Shape baseTopic = DocumentContext.current().getCanvas().getPage().findShape(nodeIsValue, true);

                    if (baseTopic == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    Topic reTopic = baseTopic.asTopic();

                    // 反正上一个还是判断id是否存在，存在就用，不存在就跳过同步
                    if (reTopic == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (reTopic.isDrilled()) {
                        TopicActions.undrill(reTopic);
                    } else {
                        TopicActions.drill(reTopic);
                    }

                    this.rebuildOutline();
                }
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outline);

        // Without an open document there is nothing to outline, so the screen closes before any
        // view is looked up.
        if (DocumentContext.current() == null) {
            this.finish();
            return;
        }

        this.textStyle = new TextStyle();
        this.mainTextColor = "#303030";
        this.noteTextColor = "#707070";

        this.recyclerView = this.findViewById(R.id.recyclerview_tree_node);
        this.breadcrumbLayout= this.findViewById(R.id.flowlabyout_outline);
        this.backButton = this.findViewById(R.id.iv_outline_back);
        this.undoButton = this.findViewById(R.id.iv_outline_undo);
        this.redoButton = this.findViewById(R.id.iv_outline_redo);
        this.drillButton = this.findViewById(R.id.iv_outline_drill);
        this.readOnlyButton = this.findViewById(R.id.iv_outline_read_only);
        this.headScrollView = this.findViewById(R.id.scrollview_head);

        this.backButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.drillButton.setOnClickListener(this);
        this.readOnlyButton.setOnClickListener(this);

        this.readOnlyButton.setSelected(false);
        // The read-only toggle is shown only when EditFeature is enabled; the adapter's editable
        // flag follows the same switch.
        this.readOnlyButton.setVisibility(EditFeature.isEnabled() ? View.VISIBLE:View.GONE);

        this.breadcrumbViews = new Vector<>();
        this.pathIds = new Vector<>();
        this.nodeList = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        // The drill button is hidden for layout types that LayoutRules reports as blocking drill.
        if (DocumentContext.current() != null && LayoutRules.blocksDrill(DocumentContext.current().getCanvas().getPage().getLayoutType())) {
            this.drillButton.setVisibility(View.GONE);
        }

        if (DocumentContext.current() != null && DocumentContext.current().getFilePath() != null) {
            this.outlineStyle = FilePaths.toStoragePath(DocumentContext.current().getFilePath());
        }

        OnOutlineEditListener dataSource = new OnOutlineEditListener() {
            @Override
            public void onNodeTextEdited(String nodeTag, String oldNodeText, int startSelect, int endSelect, String pastedString, int selectIndex, int pasteLength) {
                // Ignores edits before a tree is shown or when the row tag is empty, then resolves
                // the row's node and topic, returning early whenever the page or topic cannot be
                // found.
                if (nodeList.size() <= 0 || TextUtils.isEmpty(nodeTag)) {
                    return;
                }

                BackgroundController docmd = DocumentContext.current();

                if (docmd == null || docmd.getCanvas() == null) {
                    return;
                }

                OutlineNode node = nodeList.get(0).find(nodeTag); // 这边可能获取不到节点

                Page curDocm = docmd.getCanvas().getPage();
                if (curDocm == null) {
                    return;
                }

                // Note rows carry "note-<id>", so their prefix is cut off before the lookup; title
                // rows use their id directly.
                Shape baseTopic = curDocm.findShape(node.getType() == OutlineNode.NodeType.Note ? ValidateUtils.toInt(node.getId().substring(5)) : ValidateUtils.toInt(node.getId()), true);
                if (baseTopic == null) {
                    return;
                }

                Topic topic = baseTopic.asTopic();

                if (topic == null) {
                    return;
                }

                // 针对note的情况
                if (node.getType() == OutlineNode.NodeType.Note) {
                    // Note edits work on the note's stored text. The selection is deleted only
                    // while that text still equals oldNodeText, so the indices refer to the same
                    // string. A paste then goes at selectIndex, or at the end when selectIndex is
                    // past it. The expected text, oldNodeText with pastedString at selectIndex,
                    // must contain the result or nothing is saved: old "abc" with "XY" pasted at 1
                    // gives "aXYbc" on both sides, so the edit goes through.
                    SpannableStringBuilder curEditNote = new SpannableStringBuilder(topic.getNote().getText(docmd));

                    // 开始删除选择的内容
                    if (startSelect != endSelect && curEditNote.toString().equals(oldNodeText)) {
                        curEditNote.delete(startSelect, endSelect);
                    }

                    // 转化转换粘贴内容
                    if (pasteLength > 0) {
                        if (curEditNote.length() <= selectIndex) {
                            curEditNote.append(pastedString, 0, pasteLength);
                        } else {
                            curEditNote.insert(selectIndex, pastedString, 0, pasteLength);
                        }

                        // 这边要注意需要清除文本尾迹
                        StringBuilder builder = new StringBuilder(oldNodeText);
                        if (oldNodeText.length() <= selectIndex) {
                            builder.append(pastedString);
                        } else {
                            builder.insert(selectIndex, pastedString);
                        }

                        if (!builder.toString().contains(curEditNote.toString())) {
                            return;
                        }
                    }

                    // 再放正常的一些处理
                    // 然后添加undo
                    UndoAction undo = new NoteUndoAction(topic, "Edit Note");
                    undo.setIndex(0);
                    undo.record(topic, 8192);

                    ActionManager undoRoot = docmd.getCanvas().getPage().getUndoManager();
                    undoRoot.push(undo);

                    // 转成CharSequence
                    SpannableString spannableContent = new SpannableString(curEditNote); // 无样式
                    // The note is saved as a plain SpannableString together with outlineStyle,
                    // then the topic is refreshed so the map shows it.
                    topic.getNote().setText(docmd, spannableContent, outlineStyle);
                    topic.refresh();

                    // 更新撤销重做按钮
                    updateUndoRedoState(undoRoot);
                    return;
                }

                // 针对标题的情况
                TextEditor curEditRun = new TextEditor(AppController.getAppContext(), topic);
                curEditRun.copyFrom(topic.getTitle());
                // 转成SpannableStringBuilder
                SpannableStringBuilder curEditText = curEditRun.toSpannable(DocumentContext.current());

                // 开始删除选择的内容
                if (startSelect != endSelect && curEditText.toString().equals(oldNodeText)) {
                    curEditText.delete(startSelect, endSelect);
                }

                // 转化转换粘贴内容
                if (pasteLength > 0) {
                    if (curEditText.length() <= selectIndex) {
                        curEditText.append(pastedString, 0, pasteLength);
                    } else {
                        curEditText.insert(selectIndex, pastedString, 0, pasteLength);
                    }

                    // 这边要注意需要清除文本尾迹
                    StringBuilder builder = new StringBuilder(oldNodeText);
                    if (oldNodeText.length() <= selectIndex) {
                        builder.append(pastedString);
                    } else {
                        builder.insert(selectIndex, pastedString);
                    }

                    if (!builder.toString().contains(curEditText.toString())) {
                        return;
                    }
                }

                // 处理好
                // 根据相对路径，修改新的style，注意，根据路径修改
                curDocm.getTheme().resolveTextStyle(DocumentContext.current().getFontContext(), textStyle, topic.getTopicType(), topic.getBranchIndex(),
                        topic.getStylePath(curDocm.getTheme().getStyleKey()), true);

                // 完成更新数据，这边只能用SpannableString
                curEditRun.getTextBlock().setSpannable(new SpannableString(curEditText), DocumentContext.current().getRenderContext(), textStyle, 0, docmd);

                // 越级添加undo
                Vector<Element> elements = new Vector<>();
                elements.add(topic);
                ShapeUndoAction topicUndo = new ShapeUndoAction(elements, 64, ActionManager.actionName(44));

                // 取得文档的undo管理并添加undo对象
                ActionManager undoRoot = docmd.getCanvas().getPage().getUndoManager();
                undoRoot.push(topicUndo);

                // The editor is finished before its content is applied to the topic, then the
                // topic is refreshed.
                curEditRun.finish();

                topic.applyTitle(curEditRun);
                topic.refresh();

                // 更新撤销重做按钮
                updateUndoRedoState(undoRoot);
            }

            @Override
            public boolean onChildInserted(String nodeTag) {

                if (nodeList.size() <= 0 || TextUtils.isEmpty(nodeTag)) {
                    return false;
                }

                // 首先验证nodetag，存在进一步发展，不存在直接告辞
                BackgroundController docmd = DocumentContext.current();

                if (docmd == null || docmd.getCanvas() == null) {
                    return false;
                }

                OutlineNode node = nodeList.get(0).find(nodeTag);

                Page curDocm = docmd.getCanvas().getPage();
                if (curDocm == null) {
                    return false;
                }

                Shape baseTopic = curDocm.findShape(node.getType() == OutlineNode.NodeType.Note ? ValidateUtils.toInt(node.getId().substring(5)) : ValidateUtils.toInt(node.getId()), true);
                if (baseTopic == null) {
                    return false;
                }

                // 如果不是note就是reTopic
                Topic reTopic = baseTopic.asTopic();

                if (reTopic == null) {
                    return false;
                }

                // 判断当前是不是附属于总主题，主题，子主题
                // 首先判断当前节点的类型
                Topic createTopic = null;

                if (!reTopic.isHiddenByDrill(false)) {
                    if (reTopic.getLevel() != 0 && !(reTopic.getTopicType() == TopicType.ID4_Callout || reTopic.getTopicType() == TopicType.ID4_SummaryTopic)) {
                        createTopic = reTopic.getParentTopic();
                    } else {
                        // 普通的创建规则
                        createTopic = reTopic;
                    }
                }

                // 根据控件树找到老父亲的controls对象
                if (createTopic == null) {
                    return false;
                }

                // 去根节点拿取节点
                OutlineNode createNodeFor = nodeList.get(0).find(String.valueOf(createTopic.getId()));
                if (createNodeFor == null) {
                    return false;
                }

                // 真正创建的时候调用
                // 添加标志说明现在属于树操作的
                if (!createTopic.isHiddenByDrill(false)) {
                    // The insertion runs as one grouped action begun with code 14, which matches
                    // one of the names the undo buttons accept. The flags differ for the central
                    // topic and are passed as they stand.
                    ActionManager.begin(curDocm, 14);
                    ActionManager.setFlags((createTopic.isCentral() ? 557058 : 0x8002) | 0x800, false); // 对于中心节点就特殊处理吧

                    // 如果是折叠节点，需要先展开
                    if (createTopic.isFolded()) {
                        TopicActions.unfoldQuietly(createTopic);
                    }

                    // 当前的节点存在，允许创建
                    Topic resultTopic = createTopic.addTopicAfter(reTopic, false, true); // 添加在后方
                    // If no topic was created, the grouped action is rolled back and the callback
                    // reports failure.
                    if (resultTopic == null) {
                        ActionManager.rollback();
                        return false;
                    }

                    ActionManager.commit();
                    resultTopic.refresh(); // 系统树刷新

                    // 更新撤销重做按钮
                    updateUndoRedoState(DocumentContext.current().getUndoManager());

                    OutlineNode.NodeType kind = OutlineNode.NodeType.None;
                    switch (resultTopic.getTopicType()) {
                        case ID4_MainTopic:
                            kind = OutlineNode.NodeType.MainTopic;
                            break;
                        case ID4_SubTopic:
                            kind = OutlineNode.NodeType.SubTopic;
                            break;
                        case ID4_Floating:
                            kind = OutlineNode.NodeType.Floating;
                            break;
                        case ID4_SummaryTopic:
                            kind = OutlineNode.NodeType.SummaryTopic;
                            break;
                        case ID4_Callout:
                            kind = OutlineNode.NodeType.Callout;
                            break;
                        default:
                            break;
                    }

                    // A created topic whose type has no row type gets no row, and the callback
                    // returns false.
                    if (kind == OutlineNode.NodeType.None) {
                        return false;
                    }

                    // 还得加上增加的节点
                    List<OutlineNode> nearChilds = treeAdapter.visibleNodes;

                    int newIndex;
                    if (createTopic == reTopic) {
                        // 就加在下方
                        newIndex = nearChilds.indexOf(createNodeFor) + 1;
                    } else {
                        // 就加在当前的下方
                        newIndex = nearChilds.indexOf(node);
                        // 还需要处理孩子的问题
                        newIndex += node.getDescendants().size();
                        newIndex += 1;
                    }

                    // The new row starts as a LEAF with the title text. Its parent becomes a
                    // BRANCH and is set unfolded, matching the unfolded topic.
                    ArrayList<OutlineNode> subNodeList = new ArrayList<>();
                    OutlineNode newNode = new OutlineNode(subNodeList);
                    newNode.setType(kind);
                    newNode.setId(String.valueOf(resultTopic.getId()));

                    // 针对不同类型，创建标题样式
                    setNodeText(newNode, resultTopic.getTitle().getTextBlock().toSpannable(docmd, textSize, mainTextColor));
                    newNode.setKind(OutlineNode.NodeKind.LEAF);

                    // 添加孩子对象
                    createNodeFor.addChild(newNode);
                    createNodeFor.setKind(OutlineNode.NodeKind.BRANCH);
                    createNodeFor.setFoldState(0);

                    // 然后在adapter中添加节点
                    treeAdapter.insertNode(newNode, newIndex);
                    recyclerView.smoothScrollToPosition(newIndex);
                    return true;
                }
                return false;
            }
        };

        // The adapter gets the shared nodeList, this activity as click listener, and the edit
        // callbacks above.
        treeAdapter = new OutlineTreeAdapter(this.recyclerView, this.nodeList, this, dataSource);
        treeAdapter.setEditable(EditFeature.isEnabled());
        // 设置drill的状态
        treeAdapter.setOnDrillListener(new OutlineTreeAdapter.OnDrillListener() {
            @Override
            public void onSelectCountChanged(int selectCount) {
                // The drill icon changes with the number of selected rows: the down icon with none
                // selected, the plain drill icon otherwise.
                if (selectCount == 0) {
                    OutlineActivity.this.drillButton.setImageResource(R.drawable.icon_outline_drill_down); // 这里比较特殊可以直接这样做
                } else {
                    OutlineActivity.this.drillButton.setImageResource(R.drawable.icon_outline_drill);
                }
            }

            @Override
            public void onDrillToggled(OutlineNode selectNode) {

                // 请根据nodeId展开node
                int nodeIsValue = 0;

                if (selectNode.getId().contains("-")) {
                    String note = selectNode.getId().substring(5);
                    if (TextUtils.isEmpty(note)) {
                        return;
                    }
                    nodeIsValue = ValidateUtils.toInt(note);
                } else {
                    nodeIsValue = ValidateUtils.toInt(selectNode.getId());
                }

                Shape baseTopic = DocumentContext.current().getCanvas().getPage().findShape(nodeIsValue, true);

                if (baseTopic == null) {
                    return;
                }

                Topic reTopic = baseTopic.asTopic();

                if (reTopic == null) {
                    return;
                }

                if (reTopic.isDrilled()) {
                    TopicActions.undrill(reTopic);
                } else {
                    TopicActions.drill(reTopic);
                }

                OutlineActivity.this.rebuildOutline();
            }

            @Override
            public void onFoldToggled(OutlineNode selectNode) {
                BackgroundController docmd = DocumentContext.current();

                if (docmd == null || docmd.getCanvas() == null || docmd.getCanvas().getPage() == null) {
                    return;
                }

                Shape baseTopic = docmd.getCanvas().getPage().findShape(ValidateUtils.toInt(selectNode.getId()), true);

                if (baseTopic == null) {
                    return;
                }

                Topic reTopic = baseTopic.asTopic();

                if (reTopic == null) {
                    return;
                }

                if (reTopic.isFolded()) {
                    TopicActions.unfold(reTopic);

                } else {
                    TopicActions.fold(reTopic, true);

                }
                if (docmd.getCanvas() != null) {
                    docmd.getCanvas().redraw();
                }
            }
        });
        this.recyclerView.setAdapter(this.treeAdapter);

        // 默认展示全部的内容
        this.rebuildOutline();
        this.updateUndoRedoState(DocumentContext.current().getCanvas().getPage().getUndoManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsHelper.track(AppController.getAppContext(), AnalyticsHelper.PAGE_OUTLINE, AnalyticsHelper.EVENT_OUTLINE_EXIT);
    }

    /**
     * Builds one breadcrumb. The node id goes in the tag, which onClick matches and parses; text
     * is limited to one line and cut with an ellipsis past 280 pixels. The arrow's bounds of 8 to
     * 34 by 0 to 30 give a 26-by-30 pixel icon drawn at the right of the text.
     */
    public final TextView createBreadcrumb(String nodeId, String titleText) {
        TextView txtView = new TextView(this);
        txtView.setTag(nodeId);
        txtView.setText(titleText);
        txtView.setTextSize(16);
        txtView.setPadding(8, 8, 8, 8);
        txtView.setOnClickListener(this);

        txtView.setMaxWidth(280);
        txtView.setLines(1);
        txtView.setEllipsize(TextUtils.TruncateAt.END);

        // 添加箭头标识
        Drawable right = this.getResources().getDrawable(R.drawable.icon_arrow_right_gray);
        right.setBounds(8, 0, 34, 30);
        txtView.setCompoundDrawables(null, null, right, null);
        return txtView;
    }

    // 点击即展开
    public final void drillIntoNode(OutlineNode node) {

        // 防止除同一层级
        if (this.pathIds.contains(node.getId())) {
            return;
        }

        if (this.nodeList.size() <= 0) {
            return;
        }

        // Relies on pathIds holding at least one id, which rebuildOutline adds before it calls
        // this method.
        String lastNodeId = this.pathIds.lastElement();

        // 寻找路径
        Vector<String> newPathIds = new Vector<>();

        // nodeList holds one node here, so index 0 is also the last index: a top node matching the
        // trail's last id is searched directly, otherwise the search restarts from the top with
        // its id first on the path.
        for (int i = 0; i < this.nodeList.size(); i ++) {

            // 找到父亲节点,这边需要从同级开始寻找，之后从父开始寻找
            if (nodeList.get(i).getId().equals(lastNodeId)) {

                // pathIds可压栈出栈
                this.findPathTo(nodeList.get(i), node.getId(), newPathIds);

            } else if (i == nodeList.size() - 1) {

                // 从根节点查找
                newPathIds.add(this.nodeList.get(0).getId());
                this.findPathTo(this.nodeList.get(0), node.getId(), newPathIds);
            }
        }

        // An empty path means no route to node was found, so the view stays as it is.
        if (newPathIds.size() == 0) {

            // 不展开，因为有可能不存在这样的解
            return;
        }

        // 增加控件，覆盖pathIds
        this.nodeList.clear();
        this.pathIds.addAll(newPathIds);

        for (int i = 0; i < newPathIds.size(); i ++) {
            int nodeIsValue = 0;

            // Each id on the path is resolved to its topic (note ids without their prefix) to take
            // the breadcrumb title; any id that cannot be resolved ends the method.
            if (newPathIds.get(i).contains("-")) {
                String note = newPathIds.get(i).substring(5);
                if (TextUtils.isEmpty(note)) {
                    return;
                }
                nodeIsValue = ValidateUtils.toInt(note);
            } else {
                nodeIsValue = ValidateUtils.toInt(newPathIds.get(i));
            }

            Shape baseTopic = DocumentContext.current().getCanvas().getPage().findShape(nodeIsValue, true);

            if (baseTopic == null) {
                return;
            }

            Topic reTopic = baseTopic.asTopic();

            if (reTopic == null) {
                return;
            }

            TextView breadcrumb = this.createBreadcrumb(String.valueOf(reTopic.getId()), reTopic.getDisplayTitle().getTextBlock().getPlainText());
            this.breadcrumbViews.add(breadcrumb);
            this.breadcrumbLayout.addView(breadcrumb);

            // The final path entry becomes the single top node: a note node for a note id,
            // otherwise the topic's title with its full subtree.
            if (i == newPathIds.size() - 1) {
                ArrayList<OutlineNode> nodes = new ArrayList<>();
                OutlineNode newNode = new OutlineNode(nodes);

                // 针对Note要特殊处理
                if (newPathIds.get(i).contains("-")) {
                    newNode.setId("note-" + reTopic.getId());

                    // 针对不同类型，创建标题样式
                    this.setNodeText(newNode, reTopic.getNote().getTextBlock().toSpannable(DocumentContext.current(), textSize, noteTextColor));
                    newNode.setType(OutlineNode.NodeType.Note);
                } else {
                    newNode.setId(String.valueOf(reTopic.getId()));

                    // 针对不同类型，创建标题样式
                    this.setNodeText(newNode, reTopic.getTitle().getTextBlock().toSpannable(DocumentContext.current(), textSize, mainTextColor));
                    this.populateNodeChildren(reTopic, newNode);
                }

                // 获取子节点
                this.nodeList.add(newNode);
                this.treeAdapter.setNodes(this.nodeList);

                // 去除去rebuild之前一样
                this.pathIds.remove(this.pathIds.size() - 1);
                this.breadcrumbViews.remove(breadcrumb);
                this.breadcrumbLayout.removeView(breadcrumb);
            }
        }

        // The header row is shown whenever ancestors remain on the trail after the top node's id
        // is removed.
        if (this.pathIds.size() <= 0) {
            this.headScrollView.setVisibility(View.GONE);
        } else {
            this.headScrollView.setVisibility(View.VISIBLE);
        }
    }

    // 找到第一个带展开的层级
    public final Topic findDrillableChild(Topic parent) {
        for (int i = 0; i < parent.getChildCount(); i ++) {
            Topic child =parent.getChildAt(i).asTopic();
            if (child == null) {
                continue;
            }

            if (child.isDrilled()) {
                // 找到有能折叠的先展开
                if (child.isHiddenByDrill(false)) {
                    child =  this.findDrillableChild(child);

                    if (child == null) {
                        continue;
                    }

                    return child;
                } else {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findDrillableChild, run over every shape on the page in page order instead of
     * one topic's children.
     */
    public final Topic findDrillableRoot() {
        for (int m = 0; m < DocumentContext.current().getCanvas().getPage().getShapeCount(); m ++) {
            Topic child =DocumentContext.current().getCanvas().getPage().getShapeAt(m).asTopic();
            if (child == null) {
                continue;
            }

            if (child.isDrilled()) {
                // 找到有能折叠的先展开
                if (child.isHiddenByDrill(false)) {
                    child =  this.findDrillableChild(child);

                    if (child == null) {
                        continue;
                    }

                    return child;
                } else {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Full rebuild: clears the tree, trail and breadcrumbs, then mirrors the whole page from its
     * root topic and puts the root's id and breadcrumb at the start of the trail. A page with no
     * root topic closes the screen.
     */
    public final void rebuildOutline() {
        this.nodeList.clear();
        this.pathIds.clear();
        this.breadcrumbViews.removeAllElements();
        this.breadcrumbLayout.removeAllViews();

        // 从根节点开始重新开始录入
        Topic root = DocumentContext.current().getCanvas().getPage().getRootTopic();

        if (root == null) {
            this.finish();
            return;
        }

        // 所以应该从新的去根节点开始添加对象
        ArrayList<OutlineNode> nodes = new ArrayList<>();
        OutlineNode newNode = new OutlineNode(nodes);

        // 获取根节点对象
        this.populateNodeChildren(root, newNode);
        this.nodeList.add(newNode);

        this.pathIds.add(String.valueOf(root.getId()));

        TextView breadcrumb = this.createBreadcrumb(String.valueOf(root.getId()), newNode.getText().toString());
        this.breadcrumbViews.add(breadcrumb);
        this.breadcrumbLayout.addView(breadcrumb);

        // 对于第一次展开的情况，直接从自己的最后一个非展开节点开始获取
        // 展开根节点并且滚到最下面，需要走下面的逻辑
        if (root.isHiddenByDrill(false)) {
            Topic target = this.findDrillableRoot();

            // 相当于展开这个节点，不需要管drillButton上面的变化
            if (target != null) {
                // The lookup searches the full tree just built, so any topic shown in the outline
                // can be found.
                this.drillIntoNode(newNode.find(String.valueOf(target.getId())));
            }

            this.recyclerView.scrollToPosition(0);
        } else {
            this.treeAdapter.setNodes(this.nodeList);
        }
    }

    /**
     * Called after undo or redo to redraw the trail and the tree from the current page.
     * Breadcrumbs are rebuilt from pathIds, stopping at the first id whose topic cannot be found
     * and keeping those built so far. The top node is then rebuilt from its topic.
     */
    public final void refreshBreadcrumbs() {

        if (this.nodeList != null && this.nodeList.size() > 0) {
            OutlineNode node = this.nodeList.get(0);

            this.breadcrumbViews.clear();
            this.breadcrumbLayout.removeAllViews();

            // 生成所有的对象
            // pathIds肯定是切点到this.pathIds.size()个，到那里停，所以重构的时候肯定只取前计数
            for (int i = 0; i < this.pathIds.size(); i ++) {

                // 请根据nodeId展开node
                int nodeIsValue = 0;

                if (this.pathIds.get(i).contains("-")) {
                    String note = this.pathIds.get(i).substring(5);
                    if (TextUtils.isEmpty(note)) {
                        return;
                    }
                    nodeIsValue = ValidateUtils.toInt(note);
                } else {
                    nodeIsValue = ValidateUtils.toInt(this.pathIds.get(i));
                }

                Shape baseTopic = DocumentContext.current().getCanvas().getPage().findShape(nodeIsValue, true);

                if (baseTopic == null) {
                    return;
                }

                Topic reTopic = baseTopic.asTopic();

                if (reTopic == null) {
                    return;
                }

                TextView breadcrumb = this.createBreadcrumb(String.valueOf(reTopic.getId()), reTopic.getDisplayTitle().getTextBlock().getPlainText());
                this.breadcrumbViews.add(breadcrumb);
                this.breadcrumbLayout.addView(breadcrumb);
            }

            // 需要处理pathIds最上级的问题，表面只有<=1的时候头部栏不应该出现
            if (this.pathIds.size() <= 0 || (this.pathIds.size() == 1 && node.getId().equals(this.pathIds.firstElement()))) {
                this.headScrollView.setVisibility(View.GONE);
            } else {
                this.headScrollView.setVisibility(View.VISIBLE);
            }

            // 和之前一样
            int nodeIsValue = 0;

            // A note at the top is rebuilt as a childless note node from its topic's note; a topic
            // is rebuilt with its title and full subtree.
            if (node.getType() == OutlineNode.NodeType.Note) {
                String note = node.getId().substring(5);
                if (TextUtils.isEmpty(note)) {
                    return;
                }
                nodeIsValue = ValidateUtils.toInt(note);
            } else {
                nodeIsValue = ValidateUtils.toInt(node.getId());
            }

            Shape baseTopic = DocumentContext.current().getCanvas().getPage().findShape(nodeIsValue, true);

            if (baseTopic == null) {
                return;
            }

            Topic reTopic = baseTopic.asTopic();

            if (reTopic == null) {
                return;
            }

            this.nodeList.clear();

            ArrayList<OutlineNode> nodes = new ArrayList<>();
            OutlineNode newNode = new OutlineNode(nodes);

            // 针对Note要特殊处理
            if (node.getType() == OutlineNode.NodeType.Note) {
                newNode.setId("note-" + reTopic.getId());

                // 针对不同类型，创建标题样式
                this.setNodeText(newNode, reTopic.getNote().getTextBlock().toSpannable(DocumentContext.current(), textSize, noteTextColor));
                newNode.setType(OutlineNode.NodeType.Note);
            } else {
                newNode.setId(String.valueOf(reTopic.getId()));

                // 针对不同类型，创建标题样式
                this.setNodeText(newNode, reTopic.getTitle().getTextBlock().toSpannable(DocumentContext.current(), textSize, mainTextColor));
                this.populateNodeChildren(reTopic, newNode);
            }

            // 获取子节点
            this.nodeList.add(newNode);
            this.treeAdapter.setNodes(this.nodeList);
        }
    }

}
