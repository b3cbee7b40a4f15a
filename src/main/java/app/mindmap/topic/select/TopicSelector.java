/*
 * Builds a TopicNode tree that mirrors diagram shapes. It keeps count, the number of nodes
 * reachable by flat index through getTopicAt. search fills sections with each matching node's
 * match positions and sets matchCount. cursor is one flat index over all matches joined in section
 * order, with -1 meaning none. selectPosition, findTopic, locate, positionOf, moveCursor and
 * applyEdit convert between that flat cursor and a node plus a match by summing section sizes in
 * iteration order. Lookups that go through getTopicInSection, indexOfTopic or search dereference
 * root, so a main-idea node must have been inserted first.
 */
package app.mindmap.topic.select;

import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.TodoMark;
import app.mindmap.layout.Topic;
import app.hyperlink.AttachmentItem;
import app.hyperlink.CommentItem;
import app.hyperlink.HyperlinkEntry;
import app.format.types.ElementId;
import app.search.settings.v1.IndexTriple;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class TopicSelector {
    /**
     * Nodes addressable by getTopicAt. The root counts as one, and subtrees under floating nodes
     * are left out.
     */
    public int count;
    public TopicNode root;
    // Match positions keyed by node id, in search order.
    public final Map<Integer, List<Integer>> sections;
    /**
     * Flat index of the current match over all sections; -1 when no match is selected.
     */
    public int cursor;
    public String keyword;
    /**
     * Total matches from the last search, lowered by one for each single replacement.
     */
    public int matchCount;

    public TopicSelector() {
        this.sections = new LinkedHashMap<>();
        this.keyword = "";
        this.matchCount = 0;
        this.cursor = -1;
        this.count = 0;
    }

    /**
     * Flips the node's floating state and changes count by its subtree size; the node itself stays
     * counted. The size is read while the node is not floating. Example: a floating node with
     * subtree 4 becomes non-floating, count rises by 4, and 4 is returned.
     */
    public int toggleSubtree(TopicNode node) {
        int size;
        if (node.isFloating()) {
            node.setFloating(false, true);
            size = node.getSubtreeSize();
            this.count += size;
        } else {
            size = node.getSubtreeSize();
            this.count -= size;
            node.setFloating(true, true);
        }
        return size;
    }

    /**
     * Steps the current match forward or back and returns the node that holds it. It wraps from
     * the last match to the first and from the first to the last. Otherwise it searches within
     * node, then moves on to the next or previous matching node. topicIndex, matchIndex and
     * position are out-parameters. When nothing is found, cursor becomes -1 and null is returned.
     */
    public TopicNode moveCursor(TopicNode node, boolean forward, int offset, AtomicInteger topicIndex, AtomicInteger matchIndex, AtomicInteger position) {
        if (forward) {
            int current = this.cursor;
            // Example: with matchCount 3 and cursor 2, moving forward wraps to cursor 0.
            if (current + 1 >= this.matchCount) {
                // Past the last match: wrap around to the first one
                this.findTopic(current, position);
                this.cursor = 0;
                IndexTriple first = this.locate(0);
                if (first.isComplete()) {
                    topicIndex.set(first.secondIndex);
                    // thirdIndex is the match's ordinal within that node's match list, and
                    // secondIndex is the node's flat index.
                    matchIndex.set(first.thirdIndex);
                    return this.getTopicInSection(first.firstIndex, null);
                }
                return null;
            }
        } else {
            int current = this.cursor;
            // Only a cursor of exactly 0 wraps backward; a cursor of -1 falls through to the
            // search below.
            if (current >= 0 && current - 1 < 0) {
                // Before the first match: wrap around to the last one
                this.findTopic(current, position);
                this.cursor = this.matchCount - 1;
                IndexTriple last = this.locate(this.cursor);
                if (last.isComplete()) {
                    topicIndex.set(last.secondIndex);
                    matchIndex.set(last.thirdIndex);
                    return this.getTopicInSection(last.firstIndex, null);
                }
                return null;
            }
        }

        this.findTopic(this.cursor, position);
        int match;
        // A non-negative text offset picks the match nearest that offset. Otherwise the step is
        // taken from the current match if it belongs to node, or from node's first or last match.
        if (offset >= 0) {
            match = node.findMatchPosition(offset, this.keyword.length(), forward);
        } else {
            IndexTriple triple = this.locate(this.cursor);
            if (triple.firstIndex == node.getNodeId()) {
                match = node.getAdjacentMatch(triple.thirdIndex, forward);
            } else {
                match = node.getEdgeMatch(forward);
            }
        }

        if (match >= 0) {
            this.selectPosition(node.getNodeId(), match);
            matchIndex.set(match);
            return node;
        }

        TopicNode next = node.findRelative(topicIndex, forward, node.getNodeId(), null);
        if (next != null) {
            int nextMatch;
            if (forward) {
                // Moving forward enters the next node at its first match; moving backward enters
                // at its last.
                nextMatch = next.getMatchPositions().get(0).intValue();
            } else {
                nextMatch = next.getMatchPositions().get(next.getMatchPositions().size() - 1).intValue();
            }

            if (nextMatch >= 0) {
                this.selectPosition(next.getNodeId(), nextMatch);
                matchIndex.set(nextMatch);
                return next;
            }
        }

        this.cursor = -1;
        return null;
    }

    /**
     * The node's starting flat index is the sum of the section sizes before it. The match's index
     * in its own list is then added. Example: sections A with 3 matches and B with [5, 9];
     * selectPosition(B, 9) gives 3 + 1 = 4. If the node or match is absent, cursor is left
     * unchanged.
     */
    public void selectPosition(int nodeId, int match) {
        int start = 0;
        for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
            if (entry.getKey().intValue() != nodeId) {
                start += entry.getValue().size();
                continue;
            }

            int index = entry.getValue().indexOf(match);
            if (index >= 0) {
                this.cursor = start + index;
            }
            break;
        }
    }

    /**
     * Same prefix sum as selectPosition, but the node finds its match index from a text offset and
     * the keyword length. Any failure sets cursor to -1.
     */
    public void selectTopicAt(TopicNode node, int offset) {
        if (node.getMatchPositions().size() > 0) {
            int start = 0;
            for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
                if (entry.getKey().intValue() == node.getNodeId()) {
                    int index = node.findMatchIndex(offset, this.keyword.length());
                    if (index >= 0) {
                        this.cursor = start + index;
                        return;
                    }
                    break;
                }
                start += entry.getValue().size();
            }
        }

        this.cursor = -1;
    }

    public void insertTopic(TopicNode parent, TopicNode node, int index, boolean detached, boolean skipCount) {
        // A parentless main idea becomes the new root and restarts count at 1.
        if (parent == null && node.getType() == ElementId.ID4_MainIdea) {
            this.root = node;
            this.count = 1;
            return;
        }

        if (parent != null) {
            parent.addChild(node, index, detached);
            node.setParent(parent);
        }

        // skipCount keeps nodes out of count, for example descendants of a floating node.
        if (!skipCount) {
            ++this.count;
        }
    }

    /**
     * Creates a node from the shape and links it under parent. Shapes without a Topic get the
     * parent's level and no children. Topics copy their marks, flags, clip-art images, hyperlink
     * descriptions, attachment names, comment texts and note. They then build their sub-topics
     * recursively.
     */
    public TopicNode buildTopic(TopicNode parent, DiagramShape shape, int index, boolean detached, boolean skipCount) {
        TopicNode node = new TopicNode(shape.getShapeType(), shape.getTextHolder().getTextModel());
        node.setNodeId(shape.getId());
        this.insertTopic(parent, node, index, detached, skipCount);
        if (shape.asListener() == null) {
            if (parent != null) {
                node.setLevel(parent.getLevel(), false);
            }

            return node;
        }

        Topic topic = shape.asListener();
        boolean editing = topic.isEditing();
        node.setLevel(parent != null ? parent.getLevel() + 1 : 0, false);
        // An editing topic is built as floating.
        node.setFloating(editing, false);
        for (Shape child : topic.getChildren()) {
            if (child.asTable() != null) {
                TodoMark mark = child.asTable();
                if (mark.isGroupFixed()) {
                    node.addLink(mark.findMarkItem());
                    continue;
                }

                node.addIcon(child.asTable().findMarkItem());
                continue;
            }

            if (child.asFlags() != null) {
                node.addMarker(child.asFlags());
                continue;
            }

            if (child.asImage() != null && child.getShapeType() == ElementId.ID4_ClipArt) {
                node.addShape(child.asImage());
            }
        }

        for (HyperlinkEntry entry : topic.getSidePanel().getLinks()) {
            node.addTag(entry.getDescription());
        }

        for (AttachmentItem item : topic.getAttachments().getAttachments()) {
            node.addLabel(item.getName());
        }

        for (int i = 0; i < topic.getComments().getCommentList().size(); i++) {
            node.addComment(topic.getComments().getCommentList().get(i).getText());
        }

        if (!topic.getNote().isTextEmpty()) {
            node.setNote(topic.getNote().toSpannableWithColor(PageManager.getCurrentPage(), 2, ColorUtils.parseColorString("#cccccc")));
        }

        Vector<Topic> subTopics = new Vector<>();
        topic.collectChildren(subTopics, false, false, false);
        for (Topic subTopic : subTopics) {
            // Descendants of an editing topic are built with skipCount, so they never enter count.
            TopicNode childNode = this.buildChild(node, subTopic, detached, skipCount || editing);
            // Child subtree sizes roll up only when this node is neither editing nor detached.
            if (!editing && !detached) {
                node.addSubtreeSize(childNode.getSubtreeSize());
            }
        }

        // A floating-type topic directly under the main idea also adds its subtree size to the
        // main idea.
        if (node.getType() == ElementId.ID4_Floating && parent != null && parent.getType() == ElementId.ID4_MainIdea) {
            parent.addSubtreeSize(node.getSubtreeSize());
        }

        return node;
    }

    /**
     * True when the current match's node has a flat index in the inclusive range [from, to].
     * findTopic writes that index into position.
     */
    public boolean hasMatchInRange(int from, int to) {
        if (this.cursor < 0) {
            return false;
        }

        AtomicInteger position = new AtomicInteger();
        if (this.findTopic(this.cursor, position) == null) {
            return false;
        }

        return position.get() >= from && position.get() <= to;
    }

    public TopicNode buildChild(TopicNode parent, DiagramShape shape, boolean detached, boolean skipCount) {
        return this.buildTopic(parent, shape, -1, detached, skipCount);
    }

    /**
     * Returns the node's final index in target's child list. For a reorder under the same parent,
     * the requested index is returned as given.
     */
    public int moveTopic(TopicNode node, TopicNode target, int index) {
        if (target == node.getParent()) {
            target.moveChild(node, index);
            return index;
        }

        if (index == -1) {
            node.reparent(target);
        } else {
            node.reparentAt(target, index);
        }

        // Moving under a floating target takes the node and its subtree out of count.
        if (target.isFloating()) {
            this.count -= node.getSubtreeSize() + 1;
        }

        // Levels are recomputed for the moved node and, with true, presumably for its descendants.
        node.setLevel(target.getLevel() + 1, true);
        return target.getChildren().indexOf(node);
    }

    public void clear() {
        if (this.root != null) {
            this.root.detachAll();
            this.root = null;
        }

        this.count = 0;
    }

    /**
     * Clears only the search state; the tree and count are kept.
     */
    public void reset() {
        if (this.sections.size() > 0) {
            this.sections.clear();
        }

        this.keyword = "";
        this.matchCount = 0;
        this.cursor = -1;
    }

    public void removeTopic(TopicNode node) {
        // Skips the removal when it would take count to zero or below, such as removing the root.
        // Example: count 5 and subtree 4 leaves 5 <= 5, so nothing happens.
        if (this.count == 0 || this.count <= node.getSubtreeSize() + 1) {
            return;
        }

        this.count -= node.getSubtreeSize() + 1;
        if (node.getParent() != null) {
            node.getParent().removeChild(node);
        }

        node.detachAll();
        if (this.count == 0) {
            this.root = null;
        }
    }

    /**
     * Valid flat indices run from 0 to count-1; anything outside that range gives null.
     */
    public TopicNode getTopicAt(int index) {
        if (index >= 0 && index < this.count) {
            return this.root.getNodeAt(index);
        }

        return null;
    }

    /**
     * Chooses among three candidates: node at nodeIndex, the node at index (clamped to count-1),
     * and the current match's node at its flat index. With latest set, the largest index wins;
     * otherwise the smallest wins. Ties favour node, then the clamped index. The chosen index is
     * written to result.
     */
    public TopicNode pickNearest(TopicNode node, int nodeIndex, int index, boolean latest, AtomicInteger result) {
        if (node == null) {
            nodeIndex = -1;
        }

        int clamped = Math.min(index, this.count - 1);
        TopicNode atIndex = this.getTopicAt(clamped);
        TopicNode atCursor = this.findTopic(this.cursor, result);
        int cursorIndex = result.get();
        if (latest) {
            if (nodeIndex >= clamped && nodeIndex >= cursorIndex) {
                result.set(nodeIndex);
                return node;
            }

            if (clamped >= nodeIndex && clamped >= cursorIndex) {
                result.set(clamped);
                return atIndex;
            }

            result.set(cursorIndex);
            return atCursor;
        }

        // Negative indices must never win the minimum
        if (nodeIndex < 0) {
            // Example: latest is false, nodeIndex is -1, index is 7 with count 5, and the cursor
            // node is at 2. nodeIndex becomes MAX_VALUE, clamped is 4, and atCursor wins with 2.
            nodeIndex = Integer.MAX_VALUE;
        }

        if (clamped < 0) {
            clamped = Integer.MAX_VALUE;
        }

        if (cursorIndex < 0) {
            cursorIndex = Integer.MAX_VALUE;
        }

        if (nodeIndex <= clamped && nodeIndex <= cursorIndex) {
            result.set(nodeIndex);
            return node;
        }

        if (clamped <= nodeIndex && clamped <= cursorIndex) {
            result.set(clamped);
            return atIndex;
        }

        result.set(cursorIndex);
        return atCursor;
    }

    /**
     * Sums subtreeSize+1 over the first childCount children. Example: children with subtrees 2 and
     * 0 give offsetOf(node, 2) = 3 + 1 = 4.
     */
    public int offsetOf(TopicNode node, int childCount) {
        int offset = 0;
        for (int i = 0; i < childCount; i++) {
            offset += node.getChildren().get(i).getSubtreeSize() + 1;
        }

        return offset;
    }

    public int offsetBeforeFloating(TopicNode node, int childCount) {
        int offset = 0;
        // Like offsetOf, but it stops at the first floating-type child, even before childCount is
        // reached.
        for (int i = 0; i < childCount && node.getChildren().get(i).getType() != ElementId.ID4_Floating; i++) {
            offset += node.getChildren().get(i).getSubtreeSize() + 1;
        }

        return offset;
    }

    /**
     * Returns the current match's ordinal within node, or -1 when the cursor lies in another
     * node's section. Example: section sizes 3 and 2, cursor 4, node owning the second section;
     * start is 3, end is 5, and the result is 1.
     */
    public int positionOf(TopicNode node) {
        if (this.cursor < 0) {
            return -1;
        }

        if (!this.sections.containsKey(node.getNodeId())) {
            return -1;
        }

        int start = 0;
        for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
            int nodeId = entry.getKey().intValue();
            int size = entry.getValue().size();
            int current = this.cursor;
            if (start > current) {
                break;
            }

            int end = size + start;
            // The section ends before the cursor, so the walk moves start forward and tries the
            // next one.
            if (end < current + 1) {
                start = end;
                continue;
            }

            if (node.getNodeId() == nodeId) {
                return this.cursor - start;
            }

            break;
        }

        return -1;
    }

    /**
     * last holds the flat index of the previous section's final match, so end is this section's
     * final match. Example: sizes 2 and 3 with position 3; the first end is 1, so last becomes 1;
     * the second end is 4, which is at least 3, so that node is chosen. index receives the node's
     * flat index, or stays -1.
     */
    public TopicNode findTopic(int position, AtomicInteger index) {
        int last = -1;
        if (index != null) {
            index.set(-1);
        }

        if (position < 0) {
            return null;
        }

        for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
            int end = entry.getValue().size() + last;
            if (end < position) {
                last = end;
                continue;
            }

            if (index != null) {
                index.set(0);
            }

            TopicNode node = this.getTopicInSection(entry.getKey().intValue(), index);
            // If a section's node is no longer in the tree, the walk continues to later sections.
            if (node != null) {
                return node;
            }
        }

        return null;
    }

    /**
     * Same walk as findTopic, but it returns node id, flat index and ordinal within the node.
     * Example: sizes 2 and 3 with position 3 give an ordinal of 3 - 1 - 1 = 1. A negative or
     * unmatched position leaves the triple empty.
     */
    public IndexTriple locate(int position) {
        IndexTriple triple = new IndexTriple();
        if (position < 0) {
            return triple;
        }

        int last = -1;
        for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
            int end = entry.getValue().size() + last;
            if (end < position) {
                last = end;
                continue;
            }

            AtomicInteger index = new AtomicInteger(0);
            TopicNode node = this.getTopicInSection(entry.getKey().intValue(), index);
            if (node != null && index.get() >= 0) {
                triple.firstIndex = node.getNodeId();
                triple.secondIndex = index.get();
                triple.thirdIndex = position - last - 1;
                break;
            }
        }

        return triple;
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * With first set, returns the first section's node. Otherwise the loop runs to the end and the
     * last section's node is returned.
     */
    public TopicNode findEdge(boolean first, AtomicInteger index) {
        if (this.sections.size() == 0) {
            return null;
        }

        this.sections.keySet();
        Iterator<Map.Entry<Integer, List<Integer>>> iterator = this.sections.entrySet().iterator();
        Map.Entry<Integer, List<Integer>> entry = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (first) {
                break;
            }
        }

        if (entry == null) {
            return null;
        }

        return this.getTopicInSection(entry.getKey().intValue(), index);
    }

    /**
     * Searches the whole tree from root by node id, passing root's floating state. index, when
     * given, receives the flat index.
     */
    public TopicNode getTopicInSection(int nodeId, AtomicInteger index) {
        TopicNode root = this.root;
        return root.findNode(nodeId, root.isFloating(), index);
    }

    /**
     * Returns 0 for the root and for children of the root. For a node that is not the last
     * sibling, the result is position-1 minus subtreeSize+1 of each earlier sibling. Example:
     * sibling subtrees [1, 0, 3], node at index 1 and position 5 gives 4 - 2 = 2.
     */
    public int computeOffset(TopicNode node, int position) {
        TopicNode parent = node.getParent();
        int offset = 0;
        if (parent != null && node != this.root) {
            TopicNode owner = node.getParent();
            if (owner != this.root) {
                List<TopicNode> siblings = owner.getChildren();
                int index = siblings.indexOf(node);
                if (index == siblings.size() - 1) {
                    offset = position - (owner.getSubtreeSize() - node.getSubtreeSize());
                } else {
                    int remaining = position - 1;
                    // offset serves as the loop counter here and is then replaced by remaining.
                    for (; offset < index; offset++) {
                        remaining -= siblings.get(offset).getSubtreeSize() + 1;
                    }
                    offset = remaining;
                }
            }
        }

        return offset;
    }

    /**
     * Flat index of the node with this id, or -1 if the tree does not hold it.
     */
    public int indexOfTopic(int nodeId) {
        AtomicInteger index = new AtomicInteger(0);
        if (this.root.containsNode(nodeId, index)) {
            return index.get();
        }

        return -1;
    }

    public TopicNode getRoot() {
        return this.root;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public int getMatchCount() {
        return this.matchCount;
    }

    /**
     * With all set, it replaces every match, records each node id and resets the search. Otherwise
     * it replaces only the cursor's match: remaining drops by each section size until it falls
     * inside a section. Example: sizes 2 and 3 with cursor 3 replaces ordinal 1 of the second
     * node. The return value is that node's flat index, or -1.
     */
    public int applyEdit(boolean all, String replacement, int mode, List<Integer> changedIds) {
        if (all) {
            for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
                int nodeId = entry.getKey().intValue();
                TopicNode node = this.getTopicInSection(nodeId, null);
                if (node != null) {
                    node.replaceMatches(replacement, -1, mode);
                    changedIds.add(Integer.valueOf(nodeId));
                }
            }

            this.reset();
        } else {
            int remaining = this.cursor;
            if (remaining < 0) {
                return -1;
            }

            for (Map.Entry<Integer, List<Integer>> entry : this.sections.entrySet()) {
                int nodeId = entry.getKey().intValue();
                int size = entry.getValue().size();
                if (remaining >= 0 && remaining < size) {
                    AtomicInteger index = new AtomicInteger(0);
                    TopicNode node = this.getTopicInSection(nodeId, index);
                    if (node != null && index.get() >= 0) {
                        --this.matchCount;
                        node.replaceMatches(replacement, remaining, mode);
                        // A node with no matches left loses its section, so later prefix sums skip
                        // it.
                        if (node.getMatchPositions().size() <= 0) {
                            this.sections.remove(Integer.valueOf(nodeId));
                        }

                        changedIds.add(Integer.valueOf(nodeId));
                        // If the cursor now points past the reduced match total, it is cleared.
                        if (this.cursor >= this.matchCount) {
                            this.cursor = -1;
                        }

                        return index.get();
                    }

                    return -1;
                }

                remaining -= size;
            }
        }

        return -1;
    }

    public int search(String keyword, int options, TopicNode node, int offset) {
        // Clearing first lets countMatches fill sections from empty. With no node given, cursor
        // stays -1.
        this.reset();
        this.keyword = keyword;
        this.matchCount = this.root.countMatches(keyword, options, this.sections);
        if (node != null) {
            this.selectTopicAt(node, offset);
        }

        return this.matchCount;
    }

    public int getCount() {
        return this.count;
    }
}
