package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import app.sector.geom.AngleMath;
import app.format.types.ElementId;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import java.util.Vector;

/**
 * One topic's geometry in the fishbone layout. position is the center, and children are placed
 * relative to it using their half sizes.
 */
public class LayoutNode {

    /** Canvas position (center) of this node. */
    public final PointF position = new PointF();

    public float width;
    public float height;
    public float halfWidth;
    public float halfHeight;

    public final RectF bounds = new RectF();
    /** Boundaries this node belongs to. */
    public final Vector<BoundaryShape> connectors = new Vector<>();
    /** Children in the primary layout flow. */
    public final Vector<LayoutNode> children = new Vector<>();
    public final Vector<LayoutNode> auxChildren = new Vector<>();

    /**
     * Subtracted from width when a boundary node shifts its first child by half the difference.
     */
    public float extra;

    public LayoutMode layoutMode;

    public final Topic topic;

    /**
     * Lay out this node's primary children, either along a row (dir) or down a column,
     * above or below the spine depending on the layout mode.
     */
    public void layoutChildren(float headerOffset, float tailOffset, float fillGap, boolean dir) {
        float br = FloatCompare.ANGLE_RADIANS;
        boolean right = FloatCompare.isFishRightMode(topic.getLayout());
        float[] x = {headerOffset};
        float[] y = {tailOffset};
        if (FloatCompare.isFishUpMode(topic.getLayout())) {
            if (dir) {
                // The index and cursors are one-element arrays so that a branch call can advance
                // them past every sibling it places.
                int[] index = {0};
                while (index[0] < children.size()) {
                    LayoutNode child = children.get(index[0]);
                    if (child.connectors.size() > 0) {
                        // the branch advances the shared index past the nodes it places
                        child.layoutBranchAscending(x, y[0], fillGap, index, null, children);
                    } else {
                        float cx;
                        if (right) {
                            cx = x[0] + child.halfWidth;
                            x[0] += child.width + fillGap;
                        } else {
                            cx = x[0] - child.halfWidth;
                            x[0] -= child.width + fillGap;
                        }
                        // ah is the vertical rise of the slanted topic. The child sits above the
                        // spine by its half height plus that rise plus the gap.
                        float ah = (float) (child.topic.getHeight() * Math.sin(br));
                        child.moveTo(cx, y[0] - child.halfHeight - (ah + fillGap));
                    }
                    // After a branch call the index points at the last sibling it handled, so this
                    // increment moves to the next unplaced one.
                    index[0]++;
                }
            } else {
                int[] index = {children.size() - 1};
                while (index[0] >= 0) {
                    LayoutNode child = children.get(index[0]);
                    if (child.connectors.size() > 0) {
                        child.layoutBranchDescending(x[0], y, fillGap, index, null, children);
                    } else {
                        double s = child.topic.getSpan();
                        // The horizontal offset grows with the span along the slanted spine. With
                        // tan(br) = 1 and a span of 40, off is fillGap + 40.
                        float off = (float) (fillGap + Math.tan(br) * s);
                        float ax = right ? x[0] + off + child.halfWidth : x[0] - off - child.halfWidth;
                        float ay = y[0] - child.halfHeight;
                        y[0] -= child.height + fillGap;
                        // The extra spacing is s * (1 - cos(br)). For an angle whose cosine is
                        // 0.5, a span of 100 adds 50 on top of height plus gap.
                        y[0] = (float) (y[0] - (s - Math.cos(br) * s));
                        child.moveTo(ax, ay);
                    }
                    // Runs from the last child to the first. A branch call leaves the index on its
                    // last placed sibling, and this decrement moves past it.
                    index[0]--;
                }
            }
        } else {
            int[] index = {0};
            if (dir) {
                while (index[0] < children.size()) {
                    LayoutNode child = children.get(index[0]);
                    if (child.connectors.size() > 0) {
                        child.layoutBranchAscending(x, y[0], fillGap, index, null, children);
                    } else {
                        float ah = (float) (child.topic.getHeight() * Math.sin(FloatCompare.ANGLE_RADIANS));
                        float cx;
                        if (right) {
                            cx = x[0] + child.halfWidth;
                            x[0] += child.width + fillGap;
                        } else {
                            cx = x[0] - child.halfWidth;
                            x[0] -= child.width + fillGap;
                        }
                        child.moveTo(cx, y[0] + child.halfHeight + (ah + fillGap));
                    }
                    index[0]++;
                }
            } else {
                while (index[0] < children.size()) {
                    LayoutNode child = children.get(index[0]);
                    if (child.connectors.size() > 0) {
                        child.layoutBranchDescending(x[0], y, fillGap, index, null, children);
                    } else {
                        float s = child.topic.getSpan();
                        float ah = (float) (child.topic.getHeight() * Math.sin(FloatCompare.ANGLE_RADIANS));
                        float ax = right ? x[0] + fillGap + child.halfWidth + ah
                                : x[0] - fillGap - child.halfWidth - ah;
                        float ay = y[0] + child.halfHeight;
                        y[0] += child.height + fillGap;
                        double span = s;
                        y[0] = (float) (y[0] + (span - Math.cos(br) * span));
                        child.moveTo(ax, ay);
                    }
                    index[0]++;
                }
            }
        }
    }

    public void layoutBranchAscending(float[] x, float y, float gap, int[] startIndex, BoundaryShape inBoundary, Vector<LayoutNode> siblings) {
        float[] rc1 = {x[0]};
        boolean fishUpMode = FloatCompare.isFishUpMode(topic.getLayout());
        boolean fishLeftMode = FloatCompare.isFishLeftMode(topic.getLayout());
        int ai = connectors.size() - 1;
        int index;
        if (inBoundary != null) {
            index = connectors.indexOf(inBoundary);
        } else {
            index = -1;
        }
        if (index != -1) {
            ai = index - 1;
        }
        // Walk the boundaries that come before inBoundary, or all of them when there is none, and
        // push the start cursor past each one's extent. Boundaries that hold only this topic add
        // nothing.
        while (ai >= 0) {
            LayoutNode node = MapLayout.findLayoutNode(connectors.get(ai));
            if (node != null && !connectors.get(ai).isOnlyChild(topic)) {
                if (fishLeftMode) {
                    rc1[0] -= node.getTopExtent();
                } else {
                    rc1[0] += node.getTopExtent();
                }
            }
            ai--;
        }
        int[] ri = {startIndex[0]};
        // Requires at least one boundary; the callers shown enter only when connectors is
        // non-empty.
        BoundaryShape connector = connectors.get(0);
        LayoutNode mapConnector = MapLayout.findLayoutNode(connector);

        while (ri[0] < siblings.size()) {
            LayoutNode child = siblings.get(ri[0]);
            Topic childTopic = child.topic;
            if (connector.containsChild(childTopic)) {
                // Children whose layer is this boundary's id are placed directly. Deeper ones
                // recurse with this boundary as inBoundary, so only the boundaries before it are
                // skipped.
                if (childTopic.getLayerIndex() == connector.getId()) {
                    float ah;
                    // A main topic is dropped by half the root height instead of the vertical gap.
                    if (childTopic.getShapeType() == ElementId.ID4_MainTopic) {
                        ah = MapLayout.rootHeight * FloatCompare.SCALE_HALF;
                    } else {
                        ah = MapLayout.verticalGap;
                    }
                    float y1 = (float) (topic.getHeight() * Math.sin(FloatCompare.ANGLE_RADIANS));
                    float cy = fishUpMode ? y - child.halfHeight - (ah + y1) : y + child.halfHeight + (ah + y1);
                    if (fishLeftMode) {
                        child.moveTo(rc1[0] - child.halfWidth, cy);
                        rc1[0] -= child.width + gap;
                    } else {
                        child.moveTo(rc1[0] + child.halfWidth, cy);
                        rc1[0] += child.width + gap;
                    }
                } else {
                    child.layoutBranchAscending(rc1, y, gap, ri, connector, siblings);
                }
                ri[0]++;
                continue;
            }
            // The first sibling outside this boundary ends the run. The cursor is moved past this
            // boundary and past any later boundaries that don't contain that sibling.
            if (mapConnector != null && !connector.isOnlyChild(topic)) {
                if (fishLeftMode) {
                    rc1[0] -= mapConnector.getLeftExtent();
                } else {
                    rc1[0] += mapConnector.getLeftExtent();
                }
            }
            // find the boundary that holds the sibling, skipping the extents of those before it
            BoundaryShape b = null;
            for (int i = 1; i < connectors.size(); i++) {
                BoundaryShape shape = connectors.get(i);
                if (shape.containsChild(childTopic)) {
                    b = shape;
                    break;
                }
                LayoutNode node = MapLayout.findLayoutNode(shape);
                if (node != null && !shape.isOnlyChild(topic)) {
                    if (fishLeftMode) {
                        rc1[0] -= node.getLeftExtent() + gap;
                    } else {
                        rc1[0] += node.getLeftExtent() + gap;
                    }
                }
            }
            if (child.connectors.size() > 0) {
                child.layoutBranchAscending(rc1, y, gap, ri, b, siblings);
            } else {
                // The stopping sibling has no boundaries, so step back one; the caller's own
                // increment then lands on it instead of skipping it.
                ri[0]--;
            }
            break;
        }
        // Hand the cursor and index back through the one-element arrays, so the caller continues
        // after the last sibling placed here. If the loop ran off the end, the index equals
        // siblings.size().
        startIndex[0] = ri[0];
        x[0] = rc1[0];
    }

    public void layoutBranchDescending(float x, float[] y, float gap, int[] startIndex, BoundaryShape inBoundary, Vector<LayoutNode> siblings) {
        float[] rc1 = {y[0]};
        float br = FloatCompare.ANGLE_RADIANS;
        boolean fishUpMode = FloatCompare.isFishUpMode(topic.getLayout());
        boolean fishLeftMode = FloatCompare.isFishLeftMode(topic.getLayout());
        int ai = connectors.size() - 1;
        int index;
        if (inBoundary != null) {
            index = connectors.indexOf(inBoundary);
        } else {
            index = -1;
        }
        if (index != -1) {
            ai = index - 1;
        }
        while (ai >= 0) {
            LayoutNode node = MapLayout.findLayoutNode(connectors.get(ai));
            if (node != null && !connectors.get(ai).isOnlyChild(topic)) {
                if (fishUpMode) {
                    rc1[0] -= node.getBottomExtent();
                } else {
                    rc1[0] += node.getBottomExtent();
                }
            }
            ai--;
        }
        int[] ri = {startIndex[0]};
        BoundaryShape connector = connectors.get(0);
        LayoutNode mapConnector = MapLayout.findLayoutNode(connector);
        if (fishUpMode) {
            while (ri[0] >= 0) {
                LayoutNode child = siblings.get(ri[0]);
                Topic childTopic = child.topic;
                if (connector.containsChild(childTopic)) {
                    if (childTopic.getLayerIndex() != connector.getId()
                            && (child.connectors.size() != 1 || !child.connectors.contains(connector))) {
                        child.layoutBranchDescending(x, rc1, gap, ri, null, siblings);
                    } else {
                        float off = (float) (gap + childTopic.getSpan() * Math.tan(br));
                        float cx = fishLeftMode ? x - off - child.halfWidth : x + off + child.halfWidth;
                        child.moveTo(cx, rc1[0] - child.halfHeight);
                        rc1[0] -= child.height + gap;
                        // Same slant allowance as in layoutChildren: span * (1 - cos(br)) beyond
                        // height plus gap.
                        rc1[0] = (float) (rc1[0] - (childTopic.getSpan() - childTopic.getSpan() * Math.cos(br)));
                    }
                    ri[0]--;
                    continue;
                }

                if (mapConnector != null && !connector.isOnlyChild(topic)) {
                    rc1[0] -= mapConnector.getRightExtent();
                }
                BoundaryShape b = null;
                for (int i = 1; i < connectors.size(); i++) {
                    BoundaryShape shape = connectors.get(i);
                    if (shape.containsChild(childTopic)) {
                        b = shape;
                        break;
                    }
                    LayoutNode node = MapLayout.findLayoutNode(shape);
                    if (node != null && !shape.isOnlyChild(topic)) {
                        rc1[0] -= node.getRightExtent() + gap;
                    }
                }
                if (child.connectors.size() > 0) {
                    child.layoutBranchDescending(x, rc1, gap, ri, b, siblings);
                    break;
                }
                // In the up direction the index runs downward, so step forward one; the caller's
                // decrement then lands on the stopping sibling.
                ri[0]++;
                break;
            }
        } else {
            while (ri[0] < siblings.size()) {
                LayoutNode child = siblings.get(ri[0]);
                Topic t = child.topic;
                if (connector.containsChild(t)) {
                    if (t.getLayerIndex() != connector.getId()
                            && (child.connectors.size() != 1 || !child.connectors.contains(connector))) {
                        child.layoutBranchDescending(x, rc1, gap, ri, connector, siblings);
                    } else {
                        // Below the spine the horizontal offset uses the topic height times
                        // sin(br), not span times tan(br) as above it.
                        float off = (float) (gap + t.getHeight() * Math.sin(br));
                        float cx = fishLeftMode ? x - off - child.halfWidth : x + off + child.halfWidth;
                        child.moveTo(cx, rc1[0] + child.halfHeight);
                        rc1[0] += child.height + gap;
                        rc1[0] = (float) (rc1[0] + (t.getSpan() - t.getSpan() * Math.cos(br)));
                    }
                    ri[0]++;
                    continue;
                }
                if (mapConnector != null && !connector.isOnlyChild(topic)) {
                    rc1[0] += mapConnector.getRightExtent();
                }
                BoundaryShape b = null;
                for (int i = 1; i < connectors.size(); i++) {
                    BoundaryShape shape = connectors.get(i);
                    if (shape.containsChild(t)) {
                        b = shape;
                        break;
                    }
                    LayoutNode node = MapLayout.findLayoutNode(shape);
                    if (node != null && !shape.isOnlyChild(topic)) {
                        rc1[0] += node.getRightExtent() + gap;
                    }
                }
                if (child.connectors.size() > 0) {
                    child.layoutBranchDescending(x, rc1, gap, ri, b, siblings);
                    break;
                }
                // Step back one so the caller's increment lands on the sibling this branch stopped
                // at.
                ri[0]--;
                break;
            }
        }
        startIndex[0] = ri[0];
        y[0] = rc1[0];
    }

    /**
     * Arrange the children of this node from right to left, each one above or below
     * the row, keeping clear of the previously placed siblings.
     */
    public void arrangeChildren(float parentLeft, float top, float stepSize) {
        // With LINE_SCALE 2 and stepSize 10, tightGap is 6. It is the smaller spacing used between
        // siblings on opposite sides.
        float tightGap = (FloatCompare.LINE_SCALE - 1.4F) * stepSize;
        float half0 = MapLayout.rootHeight * FloatCompare.SCALE_HALF;
        float[] cursor = {parentLeft};
        float childX = 0.0F;
        int index = 0;
        // The first child compares against an upper row.
        boolean prevUpper = true;

        while (index < children.size()) {
            Topic childTopic = children.get(index).topic;
            boolean isUpperRow = FloatCompare.isFishUpMode(childTopic.getLayout());
            if (index == 0) {
                childX = cursor[0] - children.get(index).halfWidth;
                BoundaryShape bs3;
                if (children.get(index).connectors.size() > 0) {
                    bs3 = children.get(index).connectors.firstElement();
                } else {
                    bs3 = null;
                }
                if (bs3 != null && bs3.getChildCount2() > 1) {
                    LayoutNode node = MapLayout.findLayoutNode(bs3);
                    // The first child of a boundary with several children moves right by half of
                    // (width - extra). Width 120 and extra 40 give 40.
                    if (node != null && bs3.getChildren2().firstElement() == children.get(index).topic) {
                        childX = (float) (childX + (node.width - node.extra) * 0.5);
                    }
                }
            } else if (index != 1) {
                if (isUpperRow == prevUpper) {
                    if (childTopic.getLayerIndex() > 0) {
                        LayoutNode prev = children.get(index - 1);
                        // the boundary just before the one with this child's layer
                        BoundaryShape bs3 = null;
                        for (int i = prev.connectors.size() - 1; i >= 0; i--) {
                            if (prev.connectors.get(i).getId() == childTopic.getLayerIndex()) {
                                // Take the boundary just before the one whose id matches the
                                // child's layer. When the match is first there is none.
                                bs3 = i - 1 >= 0 ? prev.connectors.get(i - 1) : null;
                                break;
                            }
                        }
                        // With halfWidth at half of width, this is the previous sibling's left
                        // edge.
                        float rightEdge = prev.position.x - (prev.width - prev.halfWidth);
                        if (MapLayout.findLayoutNode(bs3) != null && bs3 != null) {
                            // Math.min only ever moves the edge left, and only when the measured
                            // extent exceeds the gap offset by more than half a step.
                            rightEdge = Math.min(rightEdge,
                                    rightEdge - (prev.measureExtent(false, true) - bs3.getGapOffset(false)) + 0.5F * stepSize);
                        }
                        childX = rightEdge - FloatCompare.LINE_SCALE * stepSize - children.get(index).halfWidth;
                    }
                } else {
                    LayoutNode prev = children.get(index - 1);
                    // Count the run of previous siblings that share the same layer
                    int countOnSide;
                    if (prev.topic.getLayerIndex() > 0) {
                        countOnSide = index;
                        int j = index - 2;
                        while (j > -1 && children.get(j).topic.getLayerIndex() == prev.topic.getLayerIndex()) {
                            countOnSide--;
                            j--;
                        }
                    } else {
                        countOnSide = index;
                    }
                    // countOnSide is clamped to at least 2 so that far, at countOnSide - 2, is
                    // never a negative index. With index 4, prev (index 3) on layer 2, index 2
                    // also on layer 2 and index 1 on layer 3, the loop leaves countOnSide at 3, so
                    // far is index 1, the sibling just before the run that shares prev's layer.
                    // With no layer, far is two positions back.
                    countOnSide = Math.max(2, countOnSide);
                    // For a sibling on the opposite side, the near limit is its x less half its
                    // span and its height.
                    float rightEdge = prev.position.x - (prev.topic.getSpan() * 0.5F + prev.topic.getHeight());
                    LayoutNode far = children.get(countOnSide - 2);
                    float a = far.position.x - (far.width - far.halfWidth);
                    BoundaryShape connector;
                    if (far.connectors.size() > 0) {
                        connector = far.connectors.firstElement();
                    } else {
                        connector = null;
                    }
                    if (connector != null && connector.getLastChild2() == far.topic) {
                        LayoutNode prevHub = MapLayout.findLayoutNode(connector);
                        if (prevHub != null) {
                            a = Math.min(a, a - (far.measureExtent(false, true) - connector.getGapOffset(false)) + stepSize * 0.5F);
                            if (connector.getChildCount2() > 1) {
                                float hubWidth = prevHub.width;
                                float hubExtra = prevHub.extra;
                                if (hubWidth > hubExtra) {
                                    rightEdge = (float) (rightEdge - (hubWidth - hubExtra) * 0.5);
                                    a = (float) (a - (hubWidth - hubExtra) * 0.5);
                                }
                            }
                        }
                    }
                    LayoutNode current = children.get(index);
                    BoundaryShape own;
                    if (current.connectors.size() > 0) {
                        own = current.connectors.firstElement();
                    } else {
                        own = null;
                    }
                    if (own != null) {
                        if (own.getChildCount2() > 1) {
                            LayoutNode node2 = MapLayout.findLayoutNode(own);
                            if (node2 != null && own.getChildren2().firstElement() == current.topic) {
                                float hubWidth = node2.width;
                                float hubExtra = node2.extra;
                                float halfStep = stepSize * 0.5F;
                                // Shift by half the part of the boundary width not covered by
                                // extra, plus half a step. Width 120 with extra 40 and step 10
                                // gives 45.
                                double shift = (hubWidth - hubExtra) * 0.5 + halfStep;
                                rightEdge = (float) (rightEdge - shift);
                                a = (float) (a - shift);
                                if (far.height > current.height + node2.height) {
                                    float drop = current.height * AngleMath.sinDeg(FloatCompare.FISH_SPAN) - halfStep;
                                    rightEdge -= drop;
                                    a -= drop;
                                }
                            }
                        } else if (far.height > current.height) {
                            float drop = (current.height - current.bounds.width()) * AngleMath.sinDeg(FloatCompare.FISH_SPAN);
                            rightEdge -= drop;
                            a -= drop;
                        }
                    }
                    // When the far sibling's edge lies left of the near edge, clear it by
                    // LINE_SCALE steps. Otherwise take the tighter of the two limits.
                    if (a < rightEdge) {
                        childX = a - FloatCompare.LINE_SCALE * stepSize - current.halfWidth;
                    } else {
                        float farLimit = a - FloatCompare.LINE_SCALE * stepSize;
                        float nearLimit = rightEdge - tightGap;
                        float halfWidthOfChild = current.halfWidth;
                        float span = childTopic.getSpan();
                        // Only when the limits differ by more than a unit and the span is wide
                        // enough is the child positioned by half its span instead of its half
                        // width.
                        if (farLimit - nearLimit > 1.0F && span + tightGap > FloatCompare.SPAN_THRESHOLD + 1.0F) {
                            float offset = FloatCompare.MAP_OFFSET * 2.0F;
                            float halfSpan = span * 0.5F;
                            childX = Math.min(nearLimit - (offset - halfSpan), farLimit - halfSpan);
                        } else {
                            childX = Math.min(nearLimit, farLimit) - halfWidthOfChild;
                        }
                    }
                }
            } else if (isUpperRow == prevUpper) {
                LayoutNode prev = children.get(index - 1);
                BoundaryShape bs3;
                if (prev.connectors.size() > 0) {
                    bs3 = prev.connectors.firstElement();
                } else {
                    bs3 = null;
                }
                if (childTopic.getLayerIndex() > 0) {
                    for (int i = prev.connectors.size() - 1; i >= 0; i--) {
                        if (prev.connectors.get(i).getId() == childTopic.getLayerIndex()) {
                            bs3 = --i >= 0 ? prev.connectors.get(i) : null;
                            break;
                        }
                    }
                }
                float rightEdge = prev.position.x - (prev.width - prev.halfWidth);
                if (MapLayout.findLayoutNode(bs3) != null && bs3 != null) {
                    rightEdge = Math.min(rightEdge,
                            rightEdge - (prev.measureExtent(false, true) - bs3.getGapOffset(false)) + 0.5F * stepSize);
                }
                childX = rightEdge - FloatCompare.LINE_SCALE * stepSize - children.get(index).halfWidth;
            } else {
                LayoutNode prev = children.get(index - 1);
                float rightEdge = prev.position.x - (prev.topic.getSpan() * 0.5F + prev.topic.getHeight());
                BoundaryShape bs3;
                if (children.get(index).connectors.size() > 0) {
                    bs3 = children.get(index).connectors.firstElement();
                } else {
                    bs3 = null;
                }
                if (bs3 != null && bs3.getChildCount2() > 1) {
                    LayoutNode d = MapLayout.findLayoutNode(bs3);
                    if (d != null && bs3.getChildren2().firstElement() == children.get(index).topic) {
                        rightEdge = (float) (rightEdge - (d.width - d.extra) * 0.5);
                    }
                }
                childX = rightEdge - tightGap - children.get(index).halfWidth;
            }
            float half = (float) (childTopic.getHeight() * Math.sin(FloatCompare.ANGLE_RADIANS));
            // Upper-row children sit above top by half height, the slant rise and half the root
            // height; lower-row children sit the same distance below.
            float rc1 = isUpperRow ? top - children.get(index).halfHeight - (half + half0)
                    : top + children.get(index).halfHeight + (half + half0);
            children.get(index).moveTo(childX, rc1);
            // The cursor is read only for the first child. Later children are positioned from
            // their previous siblings.
            cursor[0] -= children.get(index).width + stepSize;
            index++;
            prevUpper = isUpperRow;
        }
    }

    public float getNodeSpacing() {
        float a = 50.0F;
        // A node without a topic, or a topic without a super shape, gets 50.
        if (topic == null) {
            return 50.0F;
        }
        Shape p = topic.getSuperShape();
        if (p != null) {
            ElementId idea = ElementId.ID4_MainIdea;
            float high = 40.0F;
            float low = 20.0F;
            float minimum;
            if (p.getShapeType() == idea) {
                minimum = 40.0F;
            } else {
                minimum = 20.0F;
            }
            if (p.getShapeType() == idea) {
                high = 80.0F;
            }
            if (topic.getShapeType() == ElementId.ID4_MainTopic) {
                low = 26.0F;
            }

            float b;
            if (topic.getShapeType() == ElementId.ID4_MainTopic) {
                b = Math.max(minimum, MapLayout.rootHeight * FloatCompare.LINE_RATIO * 2.0F + low);
            } else {
                b = Math.max(minimum, MapLayout.rootHeight * FloatCompare.LINE_RATIO * 0.5F + low);
            }
            // The result is clamped: [40, 80] under a main idea, [20, 40] otherwise. A computed
            // 100 under a main idea gives 80.
            a = Math.min(high, b);
        }
        return a;
    }
}
