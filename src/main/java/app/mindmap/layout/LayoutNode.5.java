package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Mutable layout data for a single topic (used during layout).
 */
public class LayoutNode {

    public final Topic topic;
    public final PointF position = new PointF();

    public float width;
    public float height;

    /**
     * Distances from the left and top edges to position. The right and bottom edges sit at (width
     * - halfWidth) and (height - halfHeight).
     */
    public float halfWidth;
    public float halfHeight;
    public final RectF bounds = new RectF();
    public float baseline;

    // Boundary connectors attached to this topic.
    public final Vector<BoundaryShape> connectors = new Vector<>();

    public final Vector<LayoutNode> children = new Vector<>();
    /**
     * Laid out by layoutSubtree but never placed by the placement helpers.
     */
    public final Vector<LayoutNode> auxChildren = new Vector<>();

    public float extra;

    public BoundaryShape anchor;

    // -----------------------------------------------------------------------
    //  Placement helpers
    // -----------------------------------------------------------------------

    /** Places siblings one after another along the x axis, skipping over boundary extents. */
    public void placeBefore(float[] pen, float axisCoord, float gap,
                            int[] cursor, BoundaryShape anchorBoundary,
                            Vector<LayoutNode> siblings, boolean sign) {
        // Working copies of the pen and cursor; written back to the caller at the end.
        float[] pMutable = new float[]{pen[0]};
        // Boundaries before the anchor, or all of them when there is no anchor or it isn't in the
        // list, push the pen forward by their top extent before any sibling is placed.
        int idx = connectors.size() - 1;
        int k = anchorBoundary != null ? connectors.indexOf(anchorBoundary) : -1;

        if (k != -1) {
            idx = k - 1;
        }

        for (; idx >= 0; --idx) {
            LayoutNode  n = MapLayout.findLayoutNode(connectors.get(idx));
            // A boundary whose only child is this topic adds no extent here.
            if (n != null && !connectors.get(idx).isOnlyChild(topic)) {
                pMutable[0] += n.getTopExtent();
            }
        }

        int[] k1Mutable = new int[]{cursor[0]};
        // Requires a non-empty connectors list; every caller in this class checks
        // connectors.size() > 0 before calling in.
        BoundaryShape k1 = connectors.get(0);
        LayoutNode k1Node = MapLayout.findLayoutNode(k1);

        while (k1Mutable[0] < siblings.size()) {
            LayoutNode current = siblings.get(k1Mutable[0]);
            if (k1.containsChild(current.topic)) {
                // An index above 0 means current sits inside another boundary listed before k1.
                // That inner group is placed by a recursive call, which moves the shared cursor
                // past all of its members.
                if (current.connectors.indexOf(k1) > 0) {
                    current.placeBefore(pMutable, axisCoord, gap, k1Mutable, k1, siblings, sign);
                } else {
                    float yOffset = 0;
                    if (current.topic.isCollapsible()) {
                        yOffset = current.topic.getHeight3() * 0.5f;
                    }
                    // With sign true the top edge sits on axisCoord, otherwise the bottom edge
                    // does. The position point is halfHeight below the top edge and (height -
                    // halfHeight) above the bottom edge.
                    float y = sign ? axisCoord + current.halfHeight
                            : axisCoord - (current.height - current.halfHeight);
                    y -= yOffset;
                    float x = sign ? pMutable[0] + current.halfWidth
                            : pMutable[0] + current.halfWidth;
                    current.moveTo(x, y);
                    pMutable[0] += current.width + gap;
                }
                k1Mutable[0]++;
            } else {
                // The sibling is outside k1, so the pen skips k1's extent. It then skips each
                // later boundary until it reaches the one that holds the sibling, which becomes
                // the anchor for the recursive call.
                if (k1Node != null && !k1.isOnlyChild(topic)) {
                    pMutable[0] += k1Node.getLeftExtent();
                }
                BoundaryShape next = null;
                for (int m = 1; m < connectors.size(); ++m) {
                    BoundaryShape c = connectors.get(m);
                    if (c.containsChild(current.topic)) {
                        next = c;
                        break;
                    }
                    LayoutNode cn = MapLayout.findLayoutNode(c);
                    if (cn != null && !c.isOnlyChild(topic)) {
                        pMutable[0] += cn.getLeftExtent();
                    }
                }
                if (current.connectors.size() > 0) {
                    current.placeBefore(pMutable, axisCoord, gap, k1Mutable, next, siblings, sign);
                } else {
                    // Stepping the cursor back one means the caller's own increment lands on this
                    // same sibling again, so a sibling outside every boundary of this topic is
                    // handed back to be placed at the outer level.
                    k1Mutable[0]--;
                }
                break;
            }
        }
        // Writes back to the caller, so pen and cursor advance past everything this call placed.
        cursor[0] = k1Mutable[0];
        pen[0] = pMutable[0];
    }

    /** Places the children one below another, starting at the given y. */
    public void placeVertical(float axisCoord, float gap, float nodeSize, boolean dir) {
        // Running y and child index, shared with the recursive placement.
        float[] gapM = new float[]{gap};
        int[] idxM = new int[]{0};

        // Example: gap 10, nodeSize 5, first child height 30 and halfHeight 15 gives y = 10 + 15 +
        // 5 = 30, and the running y becomes 10 + 30 + 5 = 45.
        while (idxM[0] < children.size()) {
            if (children.get(idxM[0]).connectors.size() > 0) {
                children.get(idxM[0]).placeHorizontal(
                        axisCoord, gapM, nodeSize, idxM, null, children, dir);
            } else {
                // dir true puts the child's left edge on axisCoord, false puts its right edge
                // there. The same rule holds in every placement method.
                float x = dir ? axisCoord + children.get(idxM[0]).halfWidth
                              : axisCoord - (children.get(idxM[0]).width - children.get(idxM[0]).halfWidth);
                float y = gapM[0] + children.get(idxM[0]).halfHeight + nodeSize;
                if (children.get(idxM[0]).topic.isCollapsible()) {
                    y -= children.get(idxM[0]).topic.getHeight3() * 0.5f;
                }
                children.get(idxM[0]).moveTo(x, y);
                gapM[0] += children.get(idxM[0]).height + nodeSize;
            }
            // This increment also runs after placeHorizontal returns, which is why that method
            // steps the index back when it stops on an unplaced child.
            idxM[0]++;
        }
    }

    public void placeHorizontal(float mainAxisCoord, float[] gapHolder, float nodeSize,
                                int[] idxHolder, BoundaryShape anchorConn,
                                Vector<LayoutNode> listNode, boolean dir) {
        // Mutable copies to thread the recursion without address-of pointers.
        float[] gapM = new float[]{gapHolder[0]};
        // The same walk as placeBefore, but along y, using bottom and right extents where
        // placeBefore uses top and left ones.
        int idx = connectors.size() - 1;
        int posX = anchorConn != null ? connectors.indexOf(anchorConn) : -1;
        if (posX != -1) idx = posX - 1;

        for (; idx >= 0; --idx) {
            LayoutNode  n = MapLayout.findLayoutNode(connectors.get(idx));
            if (n != null && !connectors.get(idx).isOnlyChild(topic)) {
                gapM[0] += n.getBottomExtent();
            }
        }

        int[] idxM = new int[]{idxHolder[0]};
        BoundaryShape k1 = connectors.get(0);
        LayoutNode k1Node = MapLayout.findLayoutNode(k1);

        while (idxM[0] < listNode.size()) {
            LayoutNode current = listNode.get(idxM[0]);
            if (k1.containsChild(current.topic)) {
                if (current.connectors.indexOf(k1) > 0) {
                    current.placeHorizontal(mainAxisCoord, gapM, nodeSize, idxM, k1, listNode, dir);
                } else {
                    float y = gapM[0] + current.halfHeight + nodeSize;
                    if (current.topic.isCollapsible()) {
                        y -= current.topic.getHeight3() * 0.5f;
                    }
                    float x = dir ? mainAxisCoord + current.halfWidth
                                  : mainAxisCoord - (current.width - current.halfWidth);
                    gapM[0] += current.height + nodeSize;
                    current.moveTo(x, y);
                }
                idxM[0]++;
            } else {
                if (k1Node != null && k1Node.topic != null && !k1.isOnlyChild(topic)) {
                    gapM[0] += k1Node.getRightExtent();
                }
                BoundaryShape next = null;
                for (int m = 1; m < connectors.size(); ++m) {
                    BoundaryShape c = connectors.get(m);
                    if (c.containsChild(current.topic)) {
                        next = c;
                        break;
                    }
                    LayoutNode cn = MapLayout.findLayoutNode(c);
                    if (cn != null && cn.topic != null && !c.isOnlyChild(topic)) {
                        gapM[0] += cn.getRightExtent();
                    }
                }
                if (current.connectors.size() > 0) {
                    current.placeHorizontal(mainAxisCoord, gapM, nodeSize, idxM, next, listNode, dir);
                } else {
                    idxM[0]--;
                }
                break;
            }
        }

        idxHolder[0] = idxM[0];
        gapHolder[0] = gapM[0];
    }

    // -----------------------------------------------------------------------
    //  Placement
    // -----------------------------------------------------------------------
    public float placeCounted(float crossAxis, float[] gap, float nodeSize,
                              AtomicInteger idx, BoundaryShape main, Vector<LayoutNode> siblings,
                              float[] anchor, boolean orientation, boolean nextSibling) {
        float[] pMutable = new float[]{gap[0]};
        int pos = main != null ? connectors.indexOf(main) : -1;

        // Scan backwards through connectors to accumulate gap extents.
        if (!nextSibling || idx.get() > 0) {
            int startIdx = (pos == -1) ? connectors.size() - 1 : pos - 1;
            for (int i = startIdx; i >= 0; --i) {
                LayoutNode n = MapLayout.findLayoutNode(connectors.get(i));
                if (n != null && !connectors.get(i).isOnlyChild(topic)) {
                    pMutable[0] += n.getBottomExtent();
                }
            }
        }

        float pBefore = pMutable[0];
        BoundaryShape k1 = connectors.get(0);
        LayoutNode k1Node = MapLayout.findLayoutNode(k1);

        while (idx.get() < siblings.size()) {
            int k1Idx = idx.get();
            LayoutNode current = siblings.get(k1Idx);

            if (k1.containsChild(current.topic)) {
                if (current.connectors.indexOf(k1) > 0) {
                    current.placeCounted(crossAxis, pMutable, nodeSize, idx, k1, siblings, anchor, orientation, nextSibling);
                } else {
                    float x = orientation ? crossAxis + current.halfWidth
                                          : crossAxis - (current.width - current.halfWidth);
                    float y;
                    if (nextSibling) {
                        // The first sibling's position point sits on the pen itself, and only the
                        // part below it, height - halfHeight, plus nodeSize is consumed. Later
                        // siblings consume their full height.
                        if (k1Idx == 0) {
                            y = pMutable[0];
                            if (current.topic.isCollapsible()) {
                                y = (float) (y - current.topic.getHeight3() * 0.5);
                            }
                            pMutable[0] += (current.height - current.halfHeight) + nodeSize;
                        } else {
                            y = pMutable[0] + current.halfHeight;
                            if (current.topic.isCollapsible()) {
                                y = (float) (y - current.topic.getHeight3() * 0.5);
                            }
                            pMutable[0] += current.height + nodeSize;
                        }
                    } else {
                        y = pMutable[0] + current.halfHeight;
                        if (current.topic.isCollapsible()) {
                            y = (float) (y - current.topic.getHeight3() * 0.5);
                        }
                        pMutable[0] += current.height + nodeSize;
                    }
                    current.moveTo(x, y);
                }
                idx.incrementAndGet();
            } else {
                if (k1Node != null && k1Node.topic != null && !k1.isOnlyChild(topic)) {
                    pMutable[0] += k1Node.getRightExtent();
                }
                BoundaryShape next = null;
                for (int m = 1; m < connectors.size(); ++m) {
                    BoundaryShape c = connectors.get(m);
                    if (c.containsChild(current.topic)) {
                        next = c;
                        break;
                    }
                    LayoutNode cn = MapLayout.findLayoutNode(c);
                    if (cn != null && cn.topic != null
                            && !c.isOnlyChild(topic) && !c.isOnlyChild(topic)) {
                        pMutable[0] += cn.getRightExtent();
                    }
                }
                if (current.connectors.size() > 0) {
                    current.placeCounted(crossAxis, pMutable, nodeSize, idx, next, siblings, anchor, orientation, nextSibling);
                } else {
                    idx.decrementAndGet();
                }
                break;
            }
        }
        gap[0] = pMutable[0];
        // The returned value always equals the pen written back into gap[0].
        return pMutable[0];
    }

    public void placeAll(float crossAxis, float[] gap, float nodeSize, float width,
                         boolean orientation, AtomicBoolean propagate) {
        float[] anchor = new float[]{gap[0]};
        float[] c = new float[]{gap[0]};
        float k = gap[0];
        AtomicInteger idx = new AtomicInteger(0);

        while (idx.get() < children.size()) {
            int k1 = idx.get();
            LayoutNode current = children.get(k1);
            if (current.connectors.size() > 0) {
                current.placeCounted(crossAxis, c, nodeSize, idx, null, children, anchor, orientation, true);
            } else {
                float x = orientation ? crossAxis + current.halfWidth
                                      : crossAxis - (current.width - current.halfWidth);
                float y;
                if (k1 == 0) {
                    y = c[0];
                    if (current.topic.isCollapsible()) {
                        y -= current.topic.getHeight3() * 0.5f;
                    }
                    c[0] += (current.height - current.halfHeight) + nodeSize;
                } else {
                    y = c[0] + current.halfHeight;
                    if (current.topic.isCollapsible()) {
                        y = (float) (y - current.topic.getHeight3() * 0.5);
                    }
                    c[0] += current.height + nodeSize;
                }
                // The exact float compare is made before moveTo, so propagate is set only when a
                // child with no boundaries really changes y. Children inside boundaries never set
                // it.
                if (y != current.position.y && propagate != null) {
                    propagate.set(true);
                }
                current.moveTo(x, y);
            }
            idx.incrementAndGet();
        }

        if (children.size() > 0) {
            // Read before halfHeight is raised below. The order matters, because the raise would
            // change this value.
            float childWidth = bounds.height() - halfHeight;
            float y = position.y;
            if (topic.isCollapsible()) {
                y = (float) (y + topic.getHeight3() * 0.5);
            }
            float childWidth2 = y - anchor[0] + children.get(0).halfHeight;
            float childWidth1 = 0;
            if (children.get(0).connectors.size() > 0) {
                for (int i = children.get(0).connectors.size() - 1; i >= 0; --i) {
                    BoundaryShape conn = children.get(0).connectors.get(i);
                    LayoutNode connNode = MapLayout.findLayoutNode(conn);
                    if (connNode != null) {
                        float[] cn = new float[1];
                        // Only boundaries with more than one child add their computed offset to
                        // the content height.
                        boolean over = conn.getChildCount2() > 1;
                        if (over) {
                            connNode.computeOffset(cn, true, true);
                            childWidth1 += Math.abs(cn[0]);
                        }
                    }
                }
            }
            float contentHeight = childWidth2 + childWidth1;
            // halfHeight only ever grows here. Example: width 100, contentHeight 40, halfHeight 50
            // gives max 50 and diff 10, so width becomes 110 and remaining 70. A childWidth of 80
            // then yields a candidate height of 110 + 10 = 120.
            float max = Math.max(contentHeight, halfHeight);
            halfHeight = max;
            float remaining = width - max;
            float diffHalfHeight = max - contentHeight;
            if (diffHalfHeight > 0) {
                width = width + diffHalfHeight;
                remaining = width - (max - diffHalfHeight);
            }
            // height never shrinks in this method.
            height = Math.max(childWidth > remaining ? width + (childWidth - remaining) : width, height);
        }
    }

    public float measureTotal(float[] start, float spacing) {
        float childSize = 0;
        // Flags 8192 and 32768 mark topics already counted; they are cleared at the end.
        if (LayoutConstants.isMapSideMode(topic.getLayout())) {
            for (int k = 0; k < children.size(); ++k) {
                LayoutNode current = children.get(k);
                // Topics already counted through a boundary group are skipped, so a group adds its
                // size once.
                if (current.topic.hasFlag(32768)) continue;
                if (current.connectors.size() > 0) {
                    float[] end = new float[1];
                    int i = current.connectors.size() - 1;
                    boolean grouped = false;
                    boolean isLeft = false;
                    boolean isRight = false;
                    int childCount = 0;
                    float offset = 0;
                    float childSize2;

                    while (true) {
                        if (i >= 0) {
                            BoundaryShape e = current.connectors.get(i);
                            boolean isSummary;
                            if (!grouped) {
                                isSummary = e.isOnlyChild(current.topic);
                                childCount = e.getChildCount2();
                                if (!isSummary) {
                                    if (k != 0) {
                                        isLeft = e.isFreeAtFlag(current.topic, 8192);
                                        // A group only counts as grouped when its childCount
                                        // children all fit before the end of the list.
                                        grouped = isLeft && (k + childCount < children.size());
                                    } else {
                                        grouped = isSummary;
                                    }

                                    if (k != children.size() - 1) {
                                        isRight = e.isLastChild(current.topic);
                                    }
                                } else {
                                    grouped = isSummary;
                                }
                            } else {
                                isSummary = false;
                            }
                            LayoutNode cn = MapLayout.findLayoutNode(e);
                            if (cn == null) {
                                i--;
                                continue;
                            }
                            offset = cn.computeOffset(end, false, true);
                            // Adds to childSize only for a topic not yet marked 8192. The mark is
                            // applied just after, so a later boundary reaching the same topic
                            // won't add it again.
                            if (!current.topic.hasFlag(8192)) {
                                childSize += cn.baseline + (isSummary ? 0 : offset) + spacing;
                            }
                            e.setChildrenStyle(8192);
                            if (grouped) {
                                // A grouped boundary adds its baseline plus offset once and marks
                                // its children 32768, so the outer loop skips them.
                                start[0] += cn.baseline + (isSummary ? 0 : offset);
                                childSize2 = e.getGapOffset(true);
                                e.setChildrenStyle(32768);
                                break;
                            }
                            if (!isLeft && !isRight) {
                                i--;
                                continue;
                            }
                            if (childCount > 1) {
                                if (isLeft) {
                                    cn.computeOffset(end, true, true);
                                }
                                if (isRight) {
                                    cn.computeOffset(end, true, false);
                                }
                            }
                            start[0] += Math.abs(end[0]);
                        }
                        childSize2 = 0;
                        break;
                    }
                    if (grouped) {
                        // The first child counts only from its position point down and the last
                        // only down to it. Edge groups therefore give back the part lying outside
                        // those points, together with the gap offset.
                        if (children.size() > 1) {
                            if (childCount > 1) {
                                if (k == 0 && k + childCount == children.size()) {
                                    start[0] -= children.get(0).halfHeight + childSize2;
                                    if (end[0] < 0) {
                                        start[0] -= offset;
                                    }
                                    start[0] -= children.get(children.size() - 1).height
                                            - children.get(children.size() - 1).halfHeight
                                            + childSize2;
                                    if (end[0] > 0) {
                                        start[0] -= offset;
                                    }
                                } else if (k == 0) {
                                    start[0] -= children.get(0).halfHeight + childSize2;
                                    if (end[0] < 0) {
                                        start[0] -= offset;
                                    }
                                } else if (childCount + k == children.size()) {
                                    start[0] -= children.get(children.size() - 1).height
                                            - children.get(children.size() - 1).halfHeight
                                            + childSize2;
                                    if (end[0] > 0) {
                                        start[0] -= offset;
                                    }
                                }

                            } else if (k == 0) {
                                start[0] -= children.get(k).halfHeight;
                            } else if (k == (children.size() - 1)) {
                                start[0] -= children.get(children.size() - 1).height
                                        - children.get(children.size() - 1).halfHeight;
                            }
                        }
                    } else {
                        // Same first, middle and last rule as for plain children below.
                        if (k == 0) {
                            start[0] += current.height - current.halfHeight;
                        } else if (k == (children.size() - 1)) {
                            start[0] += current.height - (current.height - current.halfHeight);
                        } else {
                            start[0] += current.height;
                        }
                    }
                    start[0] += spacing;
                    // Children inside boundaries skip the childSize addition for plain children.
                    continue;
                }
                // Example: heights 20, 30, 40, halfHeights 10, 15, 20, spacing 5: 10 + 5 + 30 + 5
                // + 20 + 5 - 5 = 70 between the first and last position points.
                if (k == 0) {
                    start[0] += current.height - current.halfHeight + spacing;
                } else if (k == (children.size() - 1)) {
                    start[0] += current.height - (current.height - current.halfHeight) + spacing;
                } else {
                    start[0] += current.height + spacing;
                }
                childSize += current.height + spacing;
            }
            // Drops the spacing after the last child, leaving n - 1 gaps for n children.
            start[0] -= spacing;
            childSize -= spacing;
        } else {
            for (LayoutNode k : children) {
                if (k.topic.hasFlag(32768)) continue;
                if (k.connectors.size() > 0) {
                    for (int i = k.connectors.size() - 1; i >= 0; --i) {
                        LayoutNode e = MapLayout.findLayoutNode(k.connectors.get(i));
                        if (e != null) {
                            float[] end = new float[1];
                            start[0] += e.baseline + e.computeOffset(end, false, true) + spacing;
                            k.connectors.get(i).setChildrenStyle(32768);
                            break;
                        }
                    }
                    start[0] += spacing;
                } else {
                    start[0] += k.height + spacing;
                }
            }
            // Taken before the trailing spacing is removed, so childSize keeps one spacing more
            // than start, plus whatever start held on entry.
            childSize = start[0];
            start[0] -= spacing;
        }

        // Clearing both flags on every child lets the next measure pass start unmarked.
        for (LayoutNode k : children) {
            k.topic.clearFlags(8192);
            k.topic.clearFlags(32768);
        }
        return childSize;
    }

    public float measureFixed(float gap) {
        float total = 0;
        for (int k = 0; k < children.size(); ++k) {
            // A boundary group is counted once through its extra and span. Its children are then
            // marked 32768 and skipped.
            if (children.get(k).topic.hasFlag(32768)) continue;
            if (children.get(k).connectors.size() > 0) {
                for (int i = children.get(k).connectors.size() - 1; i >= 0; --i) {
                    LayoutNode e = MapLayout.findLayoutNode(children.get(k).connectors.get(i));
                    if (e != null) {
                        total += e.extra + e.measureSpan(false);
                        children.get(k).connectors.get(i).setChildrenStyle(32768);
                        break;
                    }
                }
                total += gap;
            } else {
                total += children.get(k).width + gap;
            }
        }

        for (LayoutNode k : children) {
            k.topic.clearFlags(32768);
        }
        // The last gap is removed, so n items give n - 1 gaps.
        return total - gap;
    }

    /** Bottom-up layout pass. */
    public void layoutSubtree() {
        // Children and aux children are laid out first, so their bounds are final before the
        // boundaries around this topic are grown to enclose them.
        for (int i = 0; i < children.size(); ++i) {
            children.get(i).layoutSubtree();
        }
        for (int i = 0; i < auxChildren.size(); ++i) {
            auxChildren.get(i).layoutSubtree();
        }

        if (topic != null) {
            // Marks this topic as laid out. A boundary is expanded only once all its children
            // carry this mark.
            topic.addFlags(32768, false);
        }

        RectF r1;
        for (BoundaryShape b : connectors) {
            r1 = getBounds();
            r1.union(b.getBounds());
            b.setBounds(r1);
            // Skips a boundary until every child is laid out. The union above still runs each
            // time.
            if (!b.allChildrenHaveStyle(32768)) continue;
            int position = b.getLayoutSide();
            // The boundary's 32768 flag lets the gap offset be applied only once, however many
            // children reach this point.
            if (!b.hasFlag(32768)) {
                // A copy, so the boundary's stored bounds change only through setBounds.
                r1 = new RectF(b.getBounds());
                float offset = b.getGapOffset(false);
                // A summary boundary grows on one side only (2 top, 3 bottom, 1 right, any other
                // value left). Other boundaries grow by the offset on all four sides.
                if (b.isSummary()) {
                    if (position == 2) {
                        r1.top -= offset;
                    } else if (position == 3) {
                        r1.bottom += offset;
                    } else if (position == 1) {
                        r1.right += offset;
                    } else {
                        r1.left -= offset;
                    }
                } else {
                    r1.inset(-offset, -offset);
                }
                b.addFlags(32768, false);
                b.setBounds(r1);
            }
            LayoutNode k = MapLayout.findLayoutNode(b);
            if (k != null && k.topic != null) {
                float yOff = b.isSummary()
                        ? LayoutConstants.MIN_WIDTH
                        : LayoutConstants.MAX_HEIGHT;
                float x, y;
                // The boundary's own node is placed outside the grown rectangle on its side, yOff
                // away, centred on the other axis. It is then laid out itself.
                if (position == 0 || position == 1) {
                    x = (position == 1)
                            ? r1.right + yOff + k.halfWidth
                            : r1.left - yOff - (k.width - k.halfWidth);
                    y = r1.top + r1.height() * 0.5f;
                } else {
                    x = r1.left + r1.width() * 0.5f;
                    y = (position == 3)
                            ? r1.bottom + yOff + k.halfHeight
                            : r1.top - yOff - (k.height - k.halfHeight);
                }
                k.moveTo(x, y);
                k.layoutSubtree();
            }
        }
    }

}
