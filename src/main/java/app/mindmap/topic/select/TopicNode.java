/*
 * Represents a mind map topic as a tree node holding styled text, marks, markers, shapes, labels,
 * tags, comments and the offsets of search hits in its text. Each node counts its descendants in
 * subtreeSize. addChild, removeChild and setFloating keep those counts in step up the ancestor
 * chain, and getNodeAt, getOffsetInMainTopic and findRelative use them to map flat preorder
 * positions to nodes. countMatches clears and refills every node's hits and records them by node
 * id; the navigation methods and replaceMatches then work on those offsets. parseNode builds a
 * tree from JSON.
 */
package app.mindmap.topic.select;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.mindmap.layout.ClipArtShape;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.ImageShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.sector.geom.ScreenScale;
import app.hyperlink.AttachmentItem;
import app.hyperlink.CommentItem;
import app.hyperlink.HyperlinkEntry;
import app.marks.Mark;
import j.h.c.h.svg.TextModel;
import app.format.types.ElementId;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicNode {

    /**
     * Assigned directly only on the first setParent call; later calls go through reparent, which
     * also moves the node between child lists.
     */
    public TopicNode parent;
    public int nodeId;
    /**
     * applyStyle may swap foreground color spans inside this text, and replaceMatches stores a
     * rebuilt copy in its place.
     */
    public Spannable text;
    public Spannable note;
    public int level;
    public boolean selected;
    public ElementId type;
    /**
     * Number of descendants used for flat positioning, excluding the node itself; after
     * setFloating(true, true) a floating child adds only one to its parent, whatever lies below
     * it.
     */
    public int subtreeSize;
    public boolean floating;
    public final List<TopicNode> children;
    public final List<Mark> icons;
    public final List<Marker> markers;
    public final List<ClipArtShape> shapes;
    public final List<Mark> links;
    public final List<String> tags;
    public final List<String> labels;
    public final List<String> comments;
    /**
     * Start offsets of search hits in text, ascending as searchText finds them; the same list
     * object is stored in the map passed to countMatches, so later edits here show through that
     * map.
     */
    public final List<Integer> matchPositions;

    /**
     * The delegating constructor runs first, so every list and the type exist before initText,
     * which reads the type through getSideCode.
     */
    public TopicNode(ElementId type, TextModel textModel) {
        this(type);
        initText(textModel);
    }

    public TopicNode(ElementId type) {
        matchPositions = new ArrayList<>();
        children = new ArrayList<>();
        this.type = type;
        subtreeSize = 0;
        floating = false;
        icons = new ArrayList<>();
        markers = new ArrayList<>();
        shapes = new ArrayList<>();
        links = new ArrayList<>();
        tags = new ArrayList<>();
        labels = new ArrayList<>();
        comments = new ArrayList<>();
    }

    /**
     * Only markers and shapes count; icons, links, labels, tags and comments are left out.
     */
    public int countAttachments() {
        return markers.size() + shapes.size();
    }

    public ElementId getType() {
        return type;
    }

    public void setType(ElementId type) {
        this.type = type;
    }

    public boolean isMainIdea() {
        return type == ElementId.ID4_MainIdea;
    }

    public boolean isMainTopic() {
        return type == ElementId.ID4_MainTopic;
    }

    public int getSubtreeSize() {
        return subtreeSize;
    }

    /**
     * Takes a signed delta; removeChild and setFloating pass negative values.
     */
    public void addSubtreeSize(int subtreeSize) {
        this.subtreeSize = this.subtreeSize + subtreeSize;
    }

    public boolean isFloating() {
        return floating;
    }

    /**
     * With callFromAdapter false only the flag changes and no count moves. Floating: each ancestor
     * loses this node's descendant count, then the node's own count drops by each child's count
     * plus one, reaching zero when it matched its children; ancestors keep the one slot they got
     * for the node itself. Example: a node with two leaf children (count 2) under a root of count
     * 5 leaves the root at 3 and the node at 0. Unfloating rebuilds the count from the children
     * first, then adds it to every ancestor.
     */
    public void setFloating(boolean floating, boolean callFromAdapter) {
        this.floating = floating;
        if (callFromAdapter) {
            if (floating) {
                TopicNode currNode = getParent();

                while (currNode != null) {

                    currNode.addSubtreeSize(-subtreeSize);

                    currNode = currNode.getParent();
                }
                for (int i = 0; i < children.size(); i++) {

                    subtreeSize -= children.get(i).getSubtreeSize() + 1;
                }

            } else {

                for (int i = 0; i < children.size(); i++) {

                    subtreeSize += children.get(i).getSubtreeSize() + 1;
                }
                TopicNode currNode = getParent();

                while (currNode != null) {

                    currNode.addSubtreeSize(subtreeSize);

                    currNode = currNode.getParent();
                }
            }
        }
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<TopicNode> getChildren() {
        return children;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int id) {
        this.nodeId = id;
    }

    public List<Mark> getLinks() {
        return links;
    }

    public List<ClipArtShape> getShapes() {
        return shapes;
    }

    public List<String> getComments() {
        return comments;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Mark> getIcons() {
        return icons;
    }

    public Spannable getNote() {
        return note;
    }

    public Spannable getText() {
        return text;
    }


    public boolean hasIcons() {
        return icons.size() > 0;
    }

    public boolean hasAttachments() {
        return markers.size() > 0 || shapes.size() > 0;
    }


    public boolean hasComments() {
        return comments.size() > 0;
    }

    public boolean hasLabels() {
        return labels.size() > 0;
    }

    public boolean hasTags() {
        return tags.size() > 0;
    }

    /**
     * Sets selected from whether the text model's attributes contain links, then checks the
     * brightness (Y of YIQ) of the default character color: in dark mode a Y below 90 is too dark,
     * otherwise a Y above 220 is too light. When adjustment is needed, every span whose color
     * equals the default is replaced by one in the theme's text color over the same segment; spans
     * of other colors stay. The same object is stored as text and returned.
     */
    public Spannable applyStyle(TextModel textModel, SpannableString text) {
        selected = textModel.getAttributes().hasLinks();
        String colorString = textModel.getDefaultStyle().getCharFormat().getColor();
        double[] yiqValues = new double[3];
        ColorUtils.hexToYiq(colorString, yiqValues);
        // Recolor text that would be hard to read on the current theme
        boolean shouldAdjust = ThemeColors.isDarkModeActive() ? yiqValues[0] < 90 : yiqValues[0] > 220;
        if (shouldAdjust) {
            int textColor = ColorUtils.parseColorString(colorString);
            int newColor = ColorUtils.parseColorString(ThemeColors.isDarkModeActive() ? "#eef0f2" : "#313131");
            int textLength = 0;
            while (textLength < text.length()) {
                // nextSpanTransition gives the next offset where a color span starts or ends, or
                // the text end, so each pass handles one segment and the loop moves forward.
                int nextIndex = text.nextSpanTransition(textLength, text.length(), ForegroundColorSpan.class);
                ForegroundColorSpan[] colorSpans = text.getSpans(textLength, nextIndex, ForegroundColorSpan.class);
                for (ForegroundColorSpan span : colorSpans) {
                    if (span.getForegroundColor() == textColor) {
                        text.removeSpan(span);
                        text.setSpan(new ForegroundColorSpan(newColor), textLength, nextIndex,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                textLength = nextIndex;
            }
        }
        setText(text);
        return text;
    }

    /**
     * Forward returns the start of the first hit whose end (start plus length) is at or past
     * offset, which can be the hit holding offset; backward returns the start of the last hit
     * beginning at or before offset. The end hit in the walk direction gives -1 when offset is at
     * or past its start going forward, or at or past its end going backward. Example with hits [2,
     * 10] and length 3: forward from 6 gives 10, from 11 gives -1; backward from 4 gives 2, from 6
     * gives -1.
     */
    public int findMatchPosition(int offset, int length, boolean forward) {
        if (matchPositions.size()>0){
            if (forward){
                for (int i = 0; i < matchPositions.size(); i++) {
                    int current = matchPositions.get(i);
                    if (offset <= current + length) {
                        // We are at or before the end of a match
                        if (i == matchPositions.size()-1 && offset >= current) {
                            break ;// Already at the last match
                        }else {
                            return current;
                        }

                    }
                }
            }else {
                for (int i = matchPositions.size()-1; i >= 0; i--) {
                    int current = matchPositions.get(i);
                    if (offset >= current) {
                        // We are at or after the start of a match
                        if (i == 0 && offset >= current + length) {
                            break ;// Already past the first match
                        }else {
                            return current;
                        }
                    }
                }

            }

            return -1;
        }
        return -1;

    }


    /**
     * Returns the first hit whose closed range from start to start plus length holds offset, so an
     * offset exactly at a hit's end still counts; containsPosition uses the same test but only
     * reports whether any hit passed.
     */
    public int findMatchIndex(int offset, int length) {
        if (matchPositions.size() == 0) {
            return -1;
        }else {
            for (int i = 0; i < matchPositions.size(); i++) {
                int current = matchPositions.get(i);
                if (offset >= current && offset <= current + length
                        ) {
                    // We are at or after the start of a match and at or before the end of that match
                    return i;
                }
            }

            return -1;
        }

    }

    /**
     * matchIndex is an index into matchPositions, as findMatchIndex returns; the result is the
     * neighbour's start offset, or -1 when stepping off either end.
     */
    public int getAdjacentMatch(int matchIndex, boolean next) {
        if (matchPositions.size() > 0) {
            int index = next ? matchIndex + 1 : matchIndex - 1;
            if (index >= 0 && index < matchPositions.size()) {

                return matchPositions.get(index);
            } else {
                return -1;
            }
        } else {
            return -1;
        }


    }

    public int getEdgeMatch(boolean first) {
        if (matchPositions.size() == 0) {
            return -1;
        } else {
            if (first) {
                return matchPositions.get(0);
            } else {
                return matchPositions.get(matchPositions.size() - 1);
            }
        }

    }


    public List<Integer> getMatchPositions() {
        return matchPositions;
    }

    public boolean containsPosition(int offset, int length) {

        if (matchPositions.isEmpty()) {
            return false;
        } else {
            for (int i = 0; i < matchPositions.size(); i++) {
                if (offset >= matchPositions.get(i) && offset <= matchPositions.get(i) + length) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * countMatches uses this to wipe hits from an earlier search under a floating node, whose
     * descendants are not searched again.
     */
    private void clearSubtreeMatches() {
        clearMatches();
        for (TopicNode child : children) {
            child.clearSubtreeMatches();
        }
    }

    public void clearMatches() {
        if (matchPositions.size() > 0) {
            matchPositions.clear();
        }
    }


    public TopicNode getParent() {
        return parent;

    }


    public void setText(Spannable text) {
        this.text = text;
    }

    public void setNote(Spannable note) {
        this.note = note;
    }

    /**
     * setLabels, setComments and setTags each replace the whole list with the name, text or
     * description of every item; an empty input leaves the list empty.
     */
    public void setLabels(List<AttachmentItem> labelItems) {
        this.labels.clear();
        for (AttachmentItem labelItem : labelItems) {
            this.labels.add(labelItem.getName());
        }
    }

    public void setComments(List<CommentItem> comments) {
        this.comments.clear();
        for (CommentItem commentItem : comments) {
            this.comments.add(commentItem.getText());
        }

    }


    public void setTags(List<HyperlinkEntry> tagItems) {
        this.tags.clear();
        for (HyperlinkEntry tagItem : tagItems) {
            this.tags.add(tagItem.getDescription());
        }

    }

    public int getLevel() {
        return level;
    }

    /**
     * With computeChildren each descendant gets this level plus its depth below this node;
     * parseNode passes false because it sets each level while building.
     */
    public void setLevel(int level, boolean computeChildren) {
        this.level = level;

        if (computeChildren) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).setLevel(level + 1, true);
            }
        }
    }

    /**
     * position is an insertion index and -1 means append. Under a main idea whose slot at pos
     * holds a floating item, the scan back finds the last non-floating child and inserts just
     * after it, unless an explicit position already lies at or before it. Example: children [T0,
     * T1, F2, F3] with position -1 stop at T1 and insert at 2, giving [T0, T1, new, F2, F3]. A
     * child of floating type is always appended. If this node is not floating its count grows by
     * the child's count plus one; with callFromAdapter that amount climbs the ancestors until a
     * floating one.
     */
    public void addChild(TopicNode child, int position, boolean callFromAdapter) {
        // Check if the position is valid
        int pos = 0;
        if (position >= 0 && position < children.size()) {
            pos = position;
        } else {
            // With no children this is -1; the test below reads children.get(pos) only when the
            // list is non-empty.
            pos = children.size() - 1;
        }

        // Keep non-floating children in front of the floating items.
        if (type == ElementId.ID4_MainIdea && children.size() > 0
                && children.get(pos).getType() == ElementId.ID4_Floating) {
            pos--;
            for (; pos >= 0; pos--) {
                if (children.get(pos).getType() != ElementId.ID4_Floating) {
                    if (position != -1 && position <= pos) {
                        break;
                    }
                    pos++;
                    position = pos;
                    break;
                }
            }
        }
        if (position != -1 && child.getType() != ElementId.ID4_Floating) {
            children.add(position, child);
        } else {
            children.add(child);
        }

        if (!floating) {
            subtreeSize += child.getSubtreeSize() + 1;
            TopicNode parent = this.getParent();

            if (callFromAdapter) {
                while (parent != null) {
                    if (!parent.isFloating()) {
                        parent.addSubtreeSize(child.getSubtreeSize() + 1);
                    } else {
                        break;
                    }

                    parent = parent.getParent();
                }

            }

        }

    }

    /**
     * position is an index in the list before the child is removed. Under a main idea, a main
     * topic aimed at a floating slot is pulled back one step per floating item met walking down
     * from that slot. Example: [T0, T1, F2, F3] moving T0 to 3 steps back twice to 1, and after
     * removal and insertion the list is [T1, T0, F2, F3]. No counts change, since the child keeps
     * its parent, and Math.max keeps a walk that ran below zero at the front.
     */
    public void moveChild(TopicNode child, int position) {
        // A main topic is not moved behind the floating items.
        if (type == ElementId.ID4_MainIdea && child.getType() == ElementId.ID4_MainTopic
                && children.get(position).getType() == ElementId.ID4_Floating) {
            int newPosition = position;
            for (; position >= 0 && children.get(position).getType() == ElementId.ID4_Floating; position--) {
                newPosition--;
            }
            position = newPosition;
        }
        children.remove(child);
        children.add(Math.max(position, 0), child);
    }

    public void setParent(TopicNode parent) {
        if (this.parent == null) {
            this.parent = parent;
        } else {
            reparent(parent);
        }
    }

    /**
     * parent must already be set. Removal lowers the old parent's count and those of its
     * non-floating ancestors, then the node is appended under newParent with the counts pushed
     * upward; reparentAt does the same at a given index, subject to addChild's floating-item
     * rules.
     */
    public void reparent(TopicNode newParent) {
        parent.removeChild(this);

        parent = newParent;

        newParent.addChild(this, -1, true);
    }

    public void reparentAt(TopicNode newParent, int position) {
        parent.removeChild(this);

        parent = newParent;

        newParent.addChild(this, position, true);
    }

    /**
     * Unlike addChild this always propagates: this node and each ancestor up to the first floating
     * one lose the child's count plus one. The counts are left alone when this node is floating.
     */
    public void removeChild(TopicNode child) {
        children.remove(child);

        if (!floating) {
            subtreeSize -= (child.getSubtreeSize() + 1);
            TopicNode parent = this.getParent();

            while (parent != null) {
                if (!parent.isFloating()) {
                    parent.addSubtreeSize(-(child.getSubtreeSize() + 1));
                } else {
                    break;
                }

                parent = parent.getParent();
            }
        }
    }

    /**
     * Resolves a preorder position where 0 is this node, each non-floating child spans itself plus
     * its descendants, and a floating child takes one slot. Example: children A with two
     * descendants and leaf B; position 4 skips A's three slots down to 1 and returns B, while
     * position 3 recurses into A with 2 and lands on A's second descendant in preorder. Returns
     * null once position runs past the subtree.
     */
    public TopicNode getNodeAt(int position) {
        if (position == 0) {
            return this;
        }

        for (TopicNode child : children) {
            if (position == 1) {
                return child;
            }

            if (child.isFloating()) {
                // A floating item counts as a single node.
                position--;
            } else if (child.getSubtreeSize() + 1 < position) {
                // Bypass this subtree by map position to its local position.
                position -= (child.getSubtreeSize() + 1);
            } else {
                // Will look for this subtree below.
                // Offset by 1 for the current node.
                return child.getNodeAt(position - 1);
            }
        }

        return null;
    }

    /**
     * Subtracts from the descendant count every child, with its descendants, that follows the last
     * main topic child. Example: count 7 and children [M(2), M(1), X(1)] gives 7 minus 2, which is
     * 5.
     */
    public int getOffsetInMainTopic() {
        int offset = subtreeSize;

        // Subtract the trailing children that follow the last main topic.
        for (int i = children.size() - 1; i >= 0; i--) {
            TopicNode child = children.get(i);

            if (child.getType() == ElementId.ID4_MainTopic) {
                break;
            }

            offset -= child.getSubtreeSize() + 1;
        }

        return offset;
    }

    public void initText(TextModel textModel) {
        // The side code comes from the type, so the type must be set before this runs.
        SpannableStringBuilder builder = textModel.toSpannableSized(PageManager.getCurrentPage(), getSideCode(), true);
        SpannableString spannable = new SpannableString(builder);
        applyStyle(textModel, spannable);
    }

    /**
     * Tests flag 1024 of the default style only; this node is not changed.
     */
    public boolean checkStyle(TextModel textModel) {
        return textModel.getDefaultStyle().hasFlag(1024);
    }

    /**
     * Preorder search that also enters floating subtrees; indexDelta grows by one for every node
     * visited before the target, so on success it holds the target's preorder distance from this
     * node and on failure the number of nodes visited.
     */
    public boolean containsNode(int nodeId, AtomicInteger indexDelta) {
        if (this.nodeId == nodeId) {
            return true;
        }

        indexDelta.incrementAndGet();

        for (TopicNode child : children) {
            if (child.containsNode(nodeId, indexDelta)) {
                return true;
            }
        }

        return false;
    }

    // Returns the node with the given id or null. indexDelta counts the non-floating nodes
    // passed on the way and is set to -1 when the node lies inside a floating subtree.
    public TopicNode findNode(int nodeId, boolean floating, AtomicInteger indexDelta) {
        if (this.nodeId == nodeId) {
            if (floating && indexDelta != null) {
                indexDelta.set(-1);
            }

            return this;
        }

        if (indexDelta != null && !floating) {
            indexDelta.incrementAndGet();
        }


        for (int i = 0; i < children.size(); i++) {

            TopicNode node = children.get(i).findNode(nodeId, floating || this.isFloating(), indexDelta);
            if (node != null) {
                return node;
            }
        }

        return null;
    }

    // Walks the tree forward or backward from the node with the given id to the next node
    // that has search matches; offset follows the position of the visited node.
    public TopicNode findRelative(AtomicInteger offset, boolean next, int nodeId, TopicNode node) {
        boolean found = this.nodeId == nodeId;

        if (next) {
            // node is null on the first visit of a subtree; any node with hits other than the
            // start is the answer, so going forward the start never returns itself.
            if (matchPositions.size() > 0 && !found && node == null) {
                return this;
            }

            // Coming back from child node: siblings up to and including it only add their slots to
            // offset, and later siblings are searched from their own start.
            if (node != null) {
                int index = children.indexOf(node);

                for (int i = 0; i < children.size(); i++) {
                    if (i > index) {
                        offset.incrementAndGet();
                        TopicNode next_child = children.get(i).findRelative(offset, true, nodeId, null);
                        if (next_child != null) {
                            return next_child;
                        }
                    } else {
                        offset.addAndGet(children.get(i).subtreeSize + 1);
                    }
                }
            } else {
                if (!this.isFloating()) {
                    for (int i = 0; i < children.size(); i++) {
                        offset.incrementAndGet();
                        TopicNode next_child = children.get(i).findRelative(offset, true, nodeId, null);
                        if (next_child != null) {
                            return next_child;
                        }
                    }
                }
            }

            // Subtracting the slots of this node and its earlier siblings cancels the parent's
            // loop, which adds them back before trying later siblings, so offset keeps its value
            // across the climb.
            if ((found || node != null) && parent != null) {
                int index = parent.getChildren().indexOf(this);

                for (int i = 0; i <= index; i++) {
                    offset.addAndGet(-(parent.getChildren().get(i).getSubtreeSize() + 1));
                }

                return parent.findRelative(offset, true, nodeId, this);
            } else {
                return null;
            }
        } else if (found) {
            // Backward from the start node its own hits are skipped and the walk resumes in the
            // parent, before this node.
            if (parent != null) {
                return parent.findRelative(offset, false, nodeId, this);
            } else {
                return null;
            }
        } else {
            if (node != null) {
                // Back from child node: each earlier sibling, last first, is searched after offset
                // drops by its slots.
                int index = children.indexOf(node);

                for (int i = index - 1; i >= 0; i--) {
                    offset.addAndGet(-(children.get(i).subtreeSize + 1));
                    TopicNode next_child = children.get(i).findRelative(offset, false, nodeId, null);
                    if (next_child != null) {
                        return next_child;
                    }
                }
            } else {
                if (!this.isFloating()) {
                    // A fresh subtree walked backward moves offset to its end, then tries children
                    // last first before this node itself, giving reverse preorder.
                    offset.addAndGet(subtreeSize);

                    for (int i = children.size() - 1; i >= 0; i--) {
                        offset.addAndGet(-children.get(i).getSubtreeSize());
                        TopicNode next_child = children.get(i).findRelative(offset, false, nodeId, null);
                        if (next_child != null) {
                            return next_child;
                        }
                        offset.decrementAndGet();
                    }
                }
            }

            // This node's hits are returned only after its children are exhausted; arriving from a
            // child, the extra decrement steps offset back by this node's own slot.
            if (matchPositions.size() > 0) {
                if (node != null) {
                    offset.decrementAndGet();
                }

                return this;
            } else if (node != null) {
                offset.decrementAndGet();
                if (parent != null) {
                    return parent.findRelative(offset, false, nodeId, this);
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    public void setSilent(boolean silent) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * wholeWord needs the whole text to equal the query, case-folded or not, and records one hit
     * at 0; otherwise the query's regex metacharacters are escaped and every non-overlapping
     * occurrence is recorded left to right. Hits are appended, so callers clear first as
     * countMatches does, and matched gets this node's list only when something was found.
     */
    public int searchText(String correctQuery, boolean isMatchCase, boolean
            wholeWord, Map<Integer, List<Integer>> matched) {

        int matchCount = 0;
        if (wholeWord) {
            if (isMatchCase) {
                if (text.toString().equals(correctQuery)) {
                    matchPositions.add(0);
                    matchCount++;
                    matched.put(nodeId, matchPositions);

                }
            } else {
                if (text.toString().equalsIgnoreCase(correctQuery)) {
                    matchPositions.add(0);
                    matchCount++;
                    matched.put(nodeId, matchPositions);
                }
            }

        } else {
            final String specialRegexChars = "()[]{}*|.+\\?^$";
            StringBuilder temp = new StringBuilder(correctQuery);
            // Walking from the end lets each backslash go in at index i of the copy without
            // shifting positions still to check; "a.b" becomes "a\.b".
            for (int i = temp.length() - 1; i > -1; i--) {
                if (specialRegexChars.indexOf(correctQuery.charAt(i)) > -1) {
                    temp.insert(i, "\\");
                }
            }
            Pattern pattern = Pattern.compile(String.format("(%s)", isMatchCase ? temp.toString() :
                    temp.toString().toLowerCase()));
            Matcher matcher = pattern.matcher(isMatchCase ? text.toString() : text.toString().toLowerCase());
            // find resumes after each match, so "aa" in "aaaa" gives hits at 0 and 2 only.
            while (matcher.find()) {

                matchPositions.add(matcher.start());
                matchCount++;

            }

            if (matchCount > 0) {
                matched.put(nodeId, matchPositions);
            }


        }


        return matchCount;
    }

    // flag bit 2: match case, bit 1: whole word
    public int countMatches(String correctQuery, int flag, Map<Integer, List<Integer>> matched) {

        // Own hits are cleared first, since searchText appends. A floating node's own text is
        // searched, but its children are skipped and their earlier hits cleared.
        clearMatches();

        int matchCount = 0;

        int existingCount = searchText(correctQuery, (flag & 2) != 0, (flag & 1) != 0, matched);

        if (!this.isFloating()) {
            for (int i = 0; i < children.size(); i++) {
                matchCount += children.get(i).countMatches(correctQuery, flag, matched);
            }
        } else {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).clearSubtreeMatches();
            }
        }

        // The total covers this node plus, unless it is floating, every descendant.
        matchCount += existingCount;
        return matchCount;

    }

    /**
     * matchPosition is an index into matchPositions, not a text offset. A valid index replaces
     * that one hit and shifts later starts by the change in length; any other value replaces every
     * hit, adding the running length change to each stored start, then empties the list. Example
     * with hits [2, 10], length 3 and a five-character replacement: index 0 leaves [12], and
     * replace-all edits at 2 and 12. The builder copies the text with its spans, and the result
     * becomes the new text.
     */
    public void replaceMatches(String searchText, int matchPosition, int searchLength) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getText());

        if (matchPosition >= 0 && matchPosition < matchPositions.size()) {

            int start = matchPositions.remove(matchPosition);

            spannableStringBuilder.replace(start, start + searchLength, searchText);

            int offset = searchText.length() - searchLength;

            for (int i = matchPosition; i < matchPositions.size(); i++) {
                matchPositions.set(i, (matchPositions.get(i) + offset));
            }
        } else {
            int offset = 0;
            for (int i = 0; i < matchPositions.size(); i++) {
                int start = offset + matchPositions.get(i);
                spannableStringBuilder.replace(start, start + searchLength, searchText);
                offset += (searchText.length() - searchLength);
            }
            matchPositions.clear();
        }
        setText(spannableStringBuilder);

    }

    /**
     * Rebuilds icons and links from the page's children: only shapes with a non-null asTable
     * result count, group-fixed ones as links and the rest as icons, and addLink or addIcon drop a
     * null mark. Markers, shapes and the other lists stay as they are.
     */
    public void refreshFromData(DiagramShape page) {
        icons.clear();
        links.clear();

        for (Shape shape : page.getChildren()) {


            if (shape.asTable() != null) {
                TodoMark todo = shape.asTable();
                if (todo.isGroupFixed()) {
                    this.addLink(todo.findMarkItem());

                } else {
                    this.addIcon(shape.asTable().findMarkItem());
                }
            }


        }


    }

    /**
     * The add methods ignore null and do not check for duplicates.
     */
    public void addComment(String comment) {
        if (comment == null) {
            return;
        }

        comments.add(comment);
    }

    public void addLabel(String label) {
        if (label == null) {
            return;
        }

        labels.add(label);
    }

    public void addIcon(Mark icon) {

        if (icon == null) {
            return;
        }


        icons.add(icon);
    }

    public void addLink(Mark link) {
        if (link == null) {
            return;
        }


        links.add(link);
    }


    public void addTag(String tag) {
        if (tag == null) {
            return;
        }

        tags.add(tag);
    }

    /**
     * removeMarker removes by equals, which Marker does not override, so only an instance taken
     * from getMarkers is removed.
     */
    public void addMarker(ImageShape marker) {
        if (marker == null) {
            return;
        }

        Marker markerItem = new Marker(marker.getId(), marker.getFilePath());

        markers.add(markerItem);


    }

    public void addShape(ClipArtShape shape) {
        if (shape == null) {
            return;
        }

        // Sides are rounded up before the test, so a 0.3-unit side counts as 1 and is kept, while
        // a zero or negative side drops the shape.
        int width = (int) Math.ceil(shape.getBounds().width());
        int height = (int) Math.ceil(shape.getBounds().height());

        if (width <= 0 || height <= 0) {
            // Don't record if shape is invisible.
        } else {
            shapes.add(shape);
        }
    }

    public Bitmap renderBitmap(ClipArtShape shape) {
        // Size is the bounds scaled by screen density and rounded up; Bitmap.createBitmap throws
        // for a zero or negative size, so the shape's bounds must be non-empty. Only the shape's
        // overlay is drawn, into 16-bit ARGB_4444 pixels.
        int width = (int) Math.ceil(shape.getBounds().width() * ScreenScale.getDensity());
        int height = (int) Math.ceil(shape.getBounds().height() * ScreenScale.getDensity());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        shape.drawOverlay(canvas);

        return bitmap;
    }

    /**
     * Side code for toSpannableSized in initText: 4 for main topics and floating items, 5 for
     * every other type.
     */
    public int getSideCode() {
        if (type == ElementId.ID4_MainTopic || type == ElementId.ID4_Floating) {
            return 4;
        } else {
            return 5;
        }
    }


    public void removeMarker(Marker marker) {

        if (marker == null) {
            return;
        }
        markers.remove(marker);

    }


    /**
     * Clears parent links, child lists and counts for this node and everything below it; the
     * former parent still lists this node and keeps its counts, since nothing here touches it.
     */
    public void detachAll() {
        parent = null; // Explicitly break the link.

        for (TopicNode child : children) {
            child.detachAll();
        }

        children.clear();

        subtreeSize = 0;
    }


    /**
     * Builds a subtree depth-first; the type depends only on level (0 main idea, 1 main topic,
     * deeper subtopic), and the JSON type value is read but not used. Missing text becomes empty
     * and null child entries are skipped. Each child is complete before it is appended, and this
     * node has no parent yet, so addChild runs without propagation; setParent then only assigns,
     * because the child's parent is still null.
     */
    public static TopicNode parseNode(JSONObject jsonObject, int level) {
        jsonObject.getIntValue("type");
        String text = jsonObject.getString("text");
        JSONArray childArray = jsonObject.getJSONArray("child");
        ElementId type;
        if (level == 0) {
            type = ElementId.ID4_MainIdea;
        } else if (level == 1) {
            type = ElementId.ID4_MainTopic;
        } else {
            type = ElementId.ID4_SubTopic;
        }
        TopicNode node = new TopicNode(type);
        node.setText(text != null ? new SpannableStringBuilder(text) : new SpannableStringBuilder());
        node.setLevel(level, false);
        if (childArray != null) {
            for (int i = 0; i < childArray.size(); i++) {
                JSONObject childObject = childArray.getJSONObject(i);
                if (childObject != null) {
                    TopicNode child = parseNode(childObject, node.getLevel() + 1);
                    node.addChild(child, -1, false);
                    child.setParent(node);
                }
            }
        }

        return node;
    }

}
