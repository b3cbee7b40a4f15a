package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LayoutNode {
    public final PointF position = new PointF();     // layout coordinates of this node
    public final RectF bounds = new RectF();
    public final Vector<BoundaryShape> connectors = new Vector<>();
    public final Vector<LayoutNode> children = new Vector<>();
    public final Vector<LayoutNode> auxChildren = new Vector<>();
    public BoundaryShape anchor;
    public final Topic topic;
    public LayoutMode layoutMode;
    public float extra;
    public float baseline;
    public float width;
    public float height;
    public float halfWidth;
    public float halfHeight;

    // Places the sibling nodes one after another along the layout axis.
    //
    // index  is in/out: the sibling index to start from; on return it holds the index
    //        reached by this call.
    // cursor is in/out: the position along the axis; it decreases when forward is true
    //        and increases otherwise.
    // anchorEdge, when it is one of this node's boundaries, limits the first walk to the
    //        boundaries before it; otherwise all boundaries are walked.
    public void placeAlongAxis(float crossPos, float[] cursor, float gap,
                               int[] index, BoundaryShape anchorEdge,
                               Vector<LayoutNode> siblings, boolean forward) {
        // The cursor is held in a one-element array so that nested calls for sibling boundaries
        // advance the same position. The caller's cursor is written back only at the end.
        float[] pos = new float[] { cursor[0] };

        // Start before the given boundary, or from the last one.
        int from;
        if (anchorEdge != null) {
            from = connectors.indexOf(anchorEdge);
        } else {
            from = -1;
        }
        // With no edge given, or an edge not in this node's list, the walk starts at the last
        // boundary. An edge at index 0 gives -1, so nothing is skipped.
        if (from == -1) {
            from = connectors.size() - 1;
        } else {
            from = from - 1;
        }

        // Move the cursor past every earlier boundary that does not belong to this topic alone.
        for (int i = from; i >= 0; --i) {
            LayoutNode n = MapLayout.findLayoutNode(connectors.get(i));
            if (n != null && !connectors.get(i).isOnlyChild(topic)) {
                if (forward) {
                    pos[0] -= n.getBottomExtent();
                } else {
                    pos[0] += n.getBottomExtent();
                }
            }
        }

        int[] idx = new int[] { index[0] };
        // Needs at least one boundary, or get(0) throws. The nested calls below are made only for
        // siblings with a non-empty boundary list.
        BoundaryShape first = connectors.get(0);        // first boundary of this node
        LayoutNode node = MapLayout.findLayoutNode(first);

        if (forward) {
            while (idx[0] >= 0) {
                if (idx[0] < siblings.size()) {
                    if (!first.containsChild(siblings.get(idx[0]).topic)) {
                        // the sibling lies outside the first boundary
                        if (node != null && !first.isOnlyChild(topic)) pos[0] -= node.getSpanExtent();
                        BoundaryShape next = null;
                        // find the next boundary that holds the sibling
                        for (int i = 1; i < connectors.size(); i++) {
                            BoundaryShape candidate = connectors.get(i);
                            if (candidate.containsChild(siblings.get(idx[0]).topic)) {
                                next = candidate;
                                break;
                            }
                            LayoutNode n = MapLayout.findLayoutNode(candidate);
                            // Each boundary passed before the one holding the sibling moves the
                            // cursor by its span plus gap, unless it belongs to this topic alone.
                            if (n != null && !candidate.isOnlyChild(topic)) pos[0] -= n.getSpanExtent() + gap;
                        }
                        if (siblings.get(idx[0]).connectors.size() > 0) {
                            // continue inside this sibling's boundaries
                            siblings.get(idx[0]).placeAlongAxis(
                                    crossPos, pos, gap, idx, next, siblings, forward);
                            break;
                        }
                        // Undoes the decrement that a calling walk applies after its nested call
                        // returns, so that walk looks at this same sibling again before moving on.
                        idx[0]++;
                        break;
                    } else if (siblings.get(idx[0]).connectors.indexOf(first) > 0) {
                        // the sibling has the first boundary further down its own list
                        siblings.get(idx[0]).placeAlongAxis(
                                crossPos, pos, gap, idx, first, siblings, forward);
                    } else {
                        float x = crossPos + siblings.get(idx[0]).halfWidth;
                        // Places the sibling so that the part below its centre ends at the cursor.
                        // For example, pos 100, height 40 and halfHeight 15 give y = 75. The
                        // cursor then moves to 100 - 40 - gap.
                        float y = pos[0] - (siblings.get(idx[0]).height - siblings.get(idx[0]).halfHeight);
                        // A collapsible topic is raised by half its topic height in both
                        // directions.
                        if (siblings.get(idx[0]).topic.isCollapsible()) {
                            y -= siblings.get(idx[0]).topic.getHeight() * 0.5f;
                        }
                        siblings.get(idx[0]).moveTo(x, y);
                        pos[0] -= siblings.get(idx[0]).height + gap;
                    }
                }
                idx[0]--;
            }
        } else {
            while (idx[0] < siblings.size()) {
                if (idx[0] >= 0) {
                    if (!first.containsChild(siblings.get(idx[0]).topic)) {
                        if (node != null && !first.isOnlyChild(topic)) pos[0] += node.getSpanExtent();
                        BoundaryShape next = null;
                        for (int i = 1; i < connectors.size(); i++) {
                            BoundaryShape candidate = connectors.get(i);
                            if (candidate.containsChild(siblings.get(idx[0]).topic)) {
                                next = candidate;
                                break;
                            }
                            LayoutNode n = MapLayout.findLayoutNode(candidate);
                            if (n != null && !candidate.isOnlyChild(topic)) pos[0] += n.getSpanExtent() + gap;
                        }
                        if (siblings.get(idx[0]).connectors.size() > 0) {
                            siblings.get(idx[0]).placeAlongAxis(
                                    crossPos, pos, gap, idx, next, siblings, forward);
                            break;
                        }
                        idx[0]--;
                        break;
                    } else if (siblings.get(idx[0]).connectors.indexOf(first) > 0) {
                        siblings.get(idx[0]).placeAlongAxis(
                                crossPos, pos, gap, idx, first, siblings, forward);
                    } else {
                        float x = crossPos + siblings.get(idx[0]).halfWidth;
                        // Running the other way, the sibling's top starts at the cursor, and y is
                        // the cursor plus halfHeight.
                        float y = pos[0] + siblings.get(idx[0]).halfHeight;
                        if (siblings.get(idx[0]).topic.isCollapsible()) {
                            y -= siblings.get(idx[0]).topic.getHeight() * 0.5f;
                        }
                        siblings.get(idx[0]).moveTo(x, y);
                        pos[0] += siblings.get(idx[0]).height + gap;
                    }
                }
                idx[0]++;
            }
        }

        index[0] = idx[0];
        cursor[0] = pos[0];
    }

    // Lays out the children for the timeline layouts. In the turning timeline a new row
    // is started, running the other way, when a child would pass the side limit.
    public void layoutChildren2(float startX, float startY, float gap) {
        float curX = startX;
        float curY = startY;

        if (topic.getLayout() == LayoutMode.OLyt_TimeRight) {
            for (int i = 0; i < children.size(); i++) {
                float[] X = {curX};
                float[] edge = {startX};
                // In the plain timeline, only the first child is laid out as the start of a row.
                layoutSiblings(i, X, edge, true, i == 0, gap);
                curX = X[0];
                startX = edge[0];

                curY = startY;
                if (children.get(i).topic.getShape().getType() == 5) {
                    curY = startY - children.get(i).topic.getHeight() * 0.5f;
                }
                children.get(i).moveTo(curX, curY);
            }
        } else if (topic.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
            // The document's timeline width replaces the global default when the topic belongs to
            // a page with a document.
            float branchW = MindDocument.globalSettings().getDefaultTimelineWidth();
            MindDocument doc;
            if (topic.getPage() != null) {
                doc = topic.getPage().getDocument();
            } else {
                doc = null;
            }
            if (doc != null) {
                branchW = doc.getTimelineWidth();
            }
            float sideX = position.x + branchW;
            float rowDepth = bounds.height() - topic.getHeight() * 0.5f;
            float rowHeight = rowDepth;
            // This starts at 1, so the first row cannot turn until one child has been placed
            // normally.
            int turnedRight = 1;
            boolean stacked = false;
            int rightSide = 1;

            for (int i = 0; i < children.size(); i++) {
                float marker;
                if (children.get(i).topic.getShape().getType() == 5) {
                    marker = children.get(i).topic.getHeight() * 0.5f;
                } else {
                    marker = 0f;
                }

                // widen the row for a connected child that would not fit
                if (i > 0 && children.get(i).topic.isConnectedTo(children.get(i - 1).topic)
                        && (rightSide != 0 && children.get(i).width + startX > sideX
                        || rightSide == 0 && startX - children.get(i).width < sideX)) {
                    if (rightSide != 0) {
                        branchW += children.get(i).width + gap;
                        sideX = position.x + branchW;
                    } else {
                        sideX -= children.get(i).width + gap;
                    }
                }

                // A row turns leftward only from the third child on, and only once turnedRight is
                // 0. After a turn to the right, at least one child is placed normally before the
                // next turn.
                if (rightSide != 0
                        && i > 1
                        && children.get(i).width + startX > sideX
                        && turnedRight == 0) {
                    // start a new row running leftward
                    rightSide = 0;
                    sideX = position.x - topic.getWidth() * 0.5f;
                    // The first child of the leftward row is right-aligned with the previous
                    // child's topic. The x values of 200, 80 and 40 for previous x, previous width
                    // and new width give 200 + 40 - 20 = 220.
                    curX = children.get(i - 1).position.x + children.get(i - 1).topic.getWidth() * 0.5f
                            - children.get(i).topic.getWidth() * 0.5f;
                    startX = curX - (children.get(i).halfWidth + gap);
                    float minStep = rowHeight + MapLayout.rootHeight * 2.0f
                            + children.get(i).topic.getHeight() * 0.5f;
                    float rootH = MapLayout.rootHeight;
                    // The row step is the larger of minStep and the row's depth plus the new
                    // child's reach. For example, rowHeight 60, root height 20 and a child topic
                    // height of 30 give a minStep of 60 + 40 + 15 = 115.
                    startY += Math.max(
                            minStep,
                            Math.max(
                                    rowHeight + rootH,
                                    rowDepth + rootH * FloatCompare.FISH_RATIO
                            ) + Math.max(
                                    children.get(i).halfHeight + marker,
                                    computeSpan(i, false, startX, sideX, gap)
                            )
                    );
                    // The row measures start again for the new row. stacked tells the next
                    // layoutSiblings call that the row has just started, and it is cleared after
                    // that call.
                    rowHeight = 0f;
                    turnedRight = 0;
                    stacked = true;
                    rowDepth = 0f;
                } else if (rightSide != 0
                        || i <= 0
                        || !(startX - children.get(i).width + MapLayout.rootWidth < sideX)) {
                    float[] X = {curX};
                    float[] edge = {startX};
                    if (rightSide != 0) {
                        layoutSiblings(i, X, edge, true, stacked, gap);
                    } else {
                        layoutSiblings(i, X, edge, false, stacked, gap);
                    }
                    curX = X[0];
                    startX = edge[0];
                    turnedRight = 0;
                    stacked = false;
                } else {
                    // start a new row running rightward
                    rightSide = 1;
                    sideX = position.x + branchW;
                    // The first child of the rightward row is left-aligned with the previous
                    // child's topic.
                    curX = children.get(i - 1).position.x
                            - children.get(i - 1).topic.getWidth() * 0.5f
                            + children.get(i).topic.getWidth() * 0.5f;
                    startX = curX + (children.get(i).width - children.get(i).halfWidth + gap);
                    float minStep = rowHeight + MapLayout.rootHeight * 2.0f
                            + children.get(i).topic.getHeight() * 0.5f;
                    float rootH = MapLayout.rootHeight;
                    startY += Math.max(
                            minStep,
                            Math.max(
                                    rowHeight + rootH,
                                    rowDepth + rootH * FloatCompare.FISH_RATIO
                            ) + Math.max(
                                    children.get(i).halfHeight + marker,
                                    computeSpan(i, true, startX, sideX, gap)
                            )
                    );
                    rowHeight = 0f;
                    turnedRight = 1;
                    stacked = true;
                    rowDepth = 0f;
                }

                // The child's depth counts the attached nodes on boundaries that are shared with
                // other topics, less the root-height share.
                float span = children.get(i).height;
                for (int j = 0; j < children.get(i).connectors.size(); j++) {
                    LayoutNode conn = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                    if (conn != null && !children.get(i).connectors.get(j).isOnlyChild(children.get(i).topic)) {
                        span = Math.max(
                                span,
                                conn.baseline - MapLayout.rootHeight * FloatCompare.FISH_RATIO
                        );
                    }
                }
                rowDepth = Math.max(rowDepth, span - children.get(i).halfHeight - marker);
                rowHeight = Math.max(
                        rowHeight,
                        children.get(i).bounds.height() - children.get(i).topic.getHeight() * 0.5f
                );

                curY = startY;
                if (children.get(i).topic.getShape().getType() == 5) {
                    curY = (float) (curY - children.get(i).topic.getHeight() * 0.5);
                }
                children.get(i).moveTo(curX, curY);
            }
        }
    }

    // Accumulates the baselines of the layout nodes attached to the children's boundaries.
    public void computeStartOffsets(float gap) {
        List<LayoutNode> startNodes = new ArrayList<>();
        int i;

        for (i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
                    // The baseline of each attached node is at least the gap plus the tallest
                    // child's height.
                    n.baseline = Math.max(n.baseline, gap + children.get(i).height);
                    if (!startNodes.contains(n)) {
                        startNodes.add(n);
                    }
                }
            }
        }

        // Flag 32768 marks boundaries already counted in this pass.
        for (i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                float off = children.get(i).connectors.get(j).getGapOffset(true);
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
                    if (!children.get(i).connectors.get(j).hasFlag(32768)) {
                        if (!children.get(i).connectors.get(j).isOnlyChild(children.get(i).topic)) {
                            n.baseline += off;
                            if (n.topic != null) {
                                // A summary boundary uses MIN_WIDTH as the space beside the
                                // attached node, and any other boundary uses MAX_HEIGHT.
                                float extra = children.get(i).connectors.get(j).isSummary()
                                        ? FloatCompare.MIN_WIDTH
                                        : FloatCompare.MAX_HEIGHT;
                                n.baseline += n.height + extra;
                            }
                        }
                        // Marks the boundary so that a boundary shared by several children adds
                        // its offset only once in this pass.
                        children.get(i).connectors.get(j).addFlags(32768, false);
                    }
                }
            }
        }

        // Clears the mark on every entry in MapLayout.mapLinks so the next pass starts unmarked.
        // Without this, later passes would skip those boundaries.
        for (i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
            MapLayout.mapLinks.get(i).clearFlags(32768);
        }

        if (startNodes.size() > 1) {
            List<LayoutNode> ordered = new ArrayList<>();
            for (i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
                for (int j = 0; j < startNodes.size(); j++) {
                    if (startNodes.get(j).anchor == MapLayout.mapLinks.get(i)) {
                        ordered.add(startNodes.get(j));
                        break;
                    }
                }
            }
            for (i = 0; i < ordered.size(); i++) {
                for (int j = i + 1; j < ordered.size(); j++) {
                    if (ordered.get(j).anchor.isCousinOf(ordered.get(i).anchor)) {
                        float off = 0f;
                        if (ordered.get(j).topic != null) {
                            float extra = ordered.get(j).anchor.isSummary()
                                    ? FloatCompare.MIN_WIDTH
                                    : FloatCompare.MAX_HEIGHT;
                            off = ordered.get(j).height + extra;
                        }
                        // The gap offset is added only when the anchor's child count is other than
                        // 1.
                        if (ordered.get(j).anchor.getChildCount2() != 1) {
                            off += ordered.get(j).anchor.getGapOffset(true);
                        }
                        // Puts j at least off past i, and never lowers j. For example, baseline_i
                        // 100, baseline_j 90 and off 30 give max(100, 60) + 30 = 130. With
                        // baseline_j 200 it stays 200.
                        ordered.get(j).baseline = Math.max(ordered.get(i).baseline,
                                ordered.get(j).baseline - off) + off;
                    }
                }
            }
        }
    }

    // Accumulates baseline and width of the layout nodes attached to the children's boundaries.
    public void computeWidthOffsets(float gap) {
        List<LayoutNode> widthNodes = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
                    // A zero baseline counts as not yet started. The first child then adds its
                    // height plus twice the gap offset, and later children add their height plus
                    // gap.
                    if (n.baseline == 0f) {
                        n.baseline = children.get(i).height;
                        if (!children.get(i).connectors.get(j).isOnlyChild(children.get(i).topic)) {
                            n.baseline += children.get(i).connectors.get(j).getGapOffset(true) * 2f;
                        }
                    } else {
                        n.baseline += children.get(i).height + gap;
                    }
                    n.extra = Math.max(children.get(i).width, n.extra);
                    if (!widthNodes.contains(n)) {
                        widthNodes.add(n);
                    }
                }
            }
        }

        if (widthNodes.size() > 1) {
            // Ordered by the reverse of MapLayout.mapLinks. Nodes whose anchor is not in that list
            // take no part in the cousin adjustment.
            List<LayoutNode> ordered = new ArrayList<>();
            for (int i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
                for (int j = 0; j < widthNodes.size(); j++) {
                    if (widthNodes.get(j).anchor == MapLayout.mapLinks.get(i)) {
                        ordered.add(widthNodes.get(j));
                        break;
                    }
                }
            }
            for (int i = 0; i < ordered.size(); i++) {
                float nodeH = 0f;
                float nodeW = 0f;
                if (ordered.get(i).anchor != null
                        && ordered.get(i).anchor.getChildCount2() > 1) {
                    float[] height = new float[1];
                    nodeH = ordered.get(i).computeOffset(height, true, true);
                    nodeW = ordered.get(i).extra + ordered.get(i).anchor.getGapOffset(false);
                    if (ordered.get(i).topic != null) {
                        float extra = ordered.get(i).anchor.isSummary()
                                ? FloatCompare.MIN_WIDTH
                                : FloatCompare.MAX_HEIGHT;
                        nodeW += extra + ordered.get(i).width;
                    }
                }
                for (int j = i + 1; j < ordered.size(); j++) {
                    // Cousin nodes with a different anchor are pushed down by this node's offset
                    // and widened to at least its width.
                    if (ordered.get(i).anchor != ordered.get(j).anchor
                            && ordered.get(j).anchor.isCousinOf(ordered.get(i).anchor)) {
                        ordered.get(j).baseline += nodeH;
                        ordered.get(j).extra = Math.max(nodeW, ordered.get(j).extra);
                    }
                }
            }
        }

        for (LayoutNode n : widthNodes) {
            if (n.anchor.getChildCount2() > 1) {
                n.extra += n.anchor.getGapOffset(false);
                if (n.topic != null) {
                    float extra = n.anchor.isSummary()
                            ? FloatCompare.MIN_WIDTH
                            : FloatCompare.MAX_HEIGHT;
                    n.extra += extra + n.width;
                }
            }
        }
    }

    // Accumulates width and baseline of the layout nodes attached to the children's boundaries.
    public void computeHeightOffsets(float gap) {
        List<LayoutNode> heightNodes = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
                    // This mirrors computeWidthOffsets with the axes swapped. Widths add up along
                    // the row, and the baseline is the tallest child.
                    if (n.extra == 0f) {
                        n.extra = children.get(i).width;
                        if (!children.get(i).connectors.get(j).isOnlyChild(children.get(i).topic)) {
                            n.extra += children.get(i).connectors.get(j).getGapOffset(true) * 2f;
                        }
                    } else {
                        n.extra += children.get(i).width + gap;
                    }
                    n.baseline = Math.max(children.get(i).height, n.baseline);
                    if (!heightNodes.contains(n)) {
                        heightNodes.add(n);
                    }
                }
            }
        }

        if (heightNodes.size() > 1) {
            List<LayoutNode> ordered = new ArrayList<>();
            for (int i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
                for (int j = 0; j < heightNodes.size(); j++) {
                    if (heightNodes.get(j).anchor == MapLayout.mapLinks.get(i)) {
                        ordered.add(heightNodes.get(j));
                        break;
                    }
                }
            }
            for (int i = 0; i < ordered.size(); i++) {
                float nodeH = 0f;
                if (ordered.get(i).anchor != null
                        && ordered.get(i).anchor.getChildCount2() > 1) {
                    nodeH = ordered.get(i).measureSpan(true);
                }
                // Only a positive span is passed on to cousins.
                if (nodeH > 0f) {
                    for (int j = i + 1; j < ordered.size(); j++) {
                        if (ordered.get(j).anchor.isCousinOf(ordered.get(i).anchor)) {
                            ordered.get(j).extra += nodeH;
                        }
                    }
                }
            }
        }
    }

    // Refreshes the topic's renderer, then does the same for the whole subtree.
    public void refreshTree() {
        // The node's own renderer is refreshed before its subtree. Regular children are refreshed
        // before aux children.
        if (topic != null && topic.getRenderer() != null) {
            topic.getRenderer().refresh();
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).refreshTree();
        }
        for (int i = 0; i < auxChildren.size(); i++) {
            auxChildren.get(i).refreshTree();
        }
    }

    // Binary search over the children, ordered by y, for the index at which the given node
    // belongs.
    public int indexOfPosition(LayoutNode child, boolean useTopicPosition) {
        // Returns an insertion index from 0 to size. Children must be sorted by ascending y from
        // the same source the flag selects. With ys of 10, 20 and 30, a target of 5 gives 0, 25
        // gives 2, 20 gives 2 (just after the equal one) and 35 gives 3.
        if (children.size() == 0) {
            return 0;
        }

        PointF target = useTopicPosition ? child.topic.getPosition() : child.position;
        int hi = children.size() - 1;
        int lo = 0;

        float firstY = useTopicPosition
                ? children.get(0).topic.getPosition().y
                : children.get(0).position.y;
        if (firstY > target.y) {
            return 0;
        }

        float lastY = useTopicPosition
                ? children.get(hi).topic.getPosition().y
                : children.get(hi).position.y;
        if (lastY < target.y) {
            return children.size();
        }

        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            float midY = useTopicPosition
                    ? children.get(mid).topic.getPosition().y
                    : children.get(mid).position.y;
            if (midY > target.y) {
                hi = mid - 1;
            } else if (midY < target.y) {
                lo = mid + 1;
            } else {
                return mid + 1;
            }
        }
        return lo;
    }

    // Grows this node's size for the boundaries that belong to its topic alone and for the
    // layout nodes attached to them.
    public void measureChildren() {
        // Only boundaries that belong to this topic alone change its size. Sides 0 and 1 grow the
        // width by the attached node, and the other sides grow the height.
        for (int i = 0; i < connectors.size(); i++) {
            if (connectors.get(i).isOnlyChild(topic)) {
                LayoutNode n = MapLayout.findLayoutNode(connectors.get(i));
                if (n == null) {
                    continue;
                }

                int side = connectors.get(i).getLayoutSide();
                float extra = connectors.get(i).getGapOffset(false);
                float off = FloatCompare.MAX_HEIGHT;
                float editingInset = 0.0f;
                // While the topic is being edited, an extra 16 is added, but only for summary
                // boundaries.
                if (topic.isEditing()) {
                    editingInset = 16.0f;
                }

                float textOff = editingInset;
                if (connectors.get(i).isSummary()) {
                    off = FloatCompare.MIN_WIDTH;
                    if (side == 2) {
                        height += extra + editingInset;
                        if (!FloatCompare.isFishMode(topic.getLayout())) {
                            halfHeight += extra;
                        }
                    } else if (side == 3) {
                        height += extra + editingInset;
                    } else if (side == 1) {
                        width += extra + textOff;
                    } else {
                        width += extra + textOff;
                        halfWidth += extra;
                    }
                } else {
                    if (side == 2) {
                        height += extra;
                        if (!FloatCompare.isFishMode(topic.getLayout())) {
                            halfHeight += extra;
                        }
                    } else if (side == 3) {
                        height += extra;
                    } else if (!FloatCompare.isFishMode(topic.getLayout())) {
                        height += extra + extra;
                        halfHeight += extra;
                    } else {
                        height += extra;
                    }

                    if (side == 1) {
                        width += extra;
                    } else if (side == 0) {
                        width += extra;
                        halfWidth += extra;
                    } else {
                        width += extra + extra;
                        halfWidth += extra;
                    }
                }

                if (n.topic != null) {
                    if (side == 0 || side == 1) {
                        // In fish-left mode the attached node's lower part is matched against the
                        // upper half, and the upper part against the lower half.
                        if (FloatCompare.isFishLeftMode(topic.getLayout())) {
                            // Grows the node to hold the attached node's parts above and below its
                            // centre. Height is read before the additions. With height 40,
                            // n.halfHeight 30 and n.height 70, delta is 10 and height becomes 40 +
                            // 10 + 20 = 70.
                            float delta = Math.max(0.0f, n.height - n.halfHeight - height * 0.5f);
                            halfHeight += delta;
                            height += delta + Math.max(0.0f, n.halfHeight - height * 0.5f);
                        } else {
                            float delta = Math.max(0.0f, n.halfHeight - height * 0.5f);
                            halfHeight += delta;
                            height += delta + Math.max(0.0f, n.height - n.halfHeight - height * 0.5f);
                        }
                        width += n.width + off;
                        // Only side 0 (and side 2 below) also moves the half size, and only
                        // outside fish modes.
                        if (side == 0 && !FloatCompare.isFishMode(topic.getLayout())) {
                            halfWidth += n.width + off;
                        }
                    } else {
                        if (FloatCompare.isFishUpMode(topic.getLayout())) {
                            float delta = Math.max(0.0f, n.width - n.halfWidth - width * 0.5f);
                            halfWidth += delta;
                            width += delta + Math.max(0.0, n.halfWidth - width * 0.5f);
                        } else {
                            float delta = Math.max(0.0f, n.halfWidth - width * 0.5f);
                            halfWidth += delta;
                            width += delta + Math.max(0.0f, n.width - n.halfWidth - width * 0.5f);
                        }
                        height += n.height + off;
                        if (side == 2 && !FloatCompare.isFishMode(topic.getLayout())) {
                            halfHeight += n.height + off;
                        }
                    }
                }
            }
        }
    }

}
