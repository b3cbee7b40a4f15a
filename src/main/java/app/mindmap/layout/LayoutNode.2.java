package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import app.format.types.ElementId;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import java.util.Vector;

public class LayoutNode {

    public final Topic topic;
    public BoundaryShape anchor;
    public final RectF bounds = new RectF();
    public final PointF position = new PointF();
    public float width;
    public float height;
    public float halfWidth;
    public float halfHeight;
    public float extra;
    public float baseline;
    public LayoutMode layoutMode;
    public final java.util.Vector<BoundaryShape> connectors = new java.util.Vector<BoundaryShape>();
    public final java.util.Vector<LayoutNode> children = new java.util.Vector<LayoutNode>();
    public final java.util.Vector<LayoutNode> auxChildren = new java.util.Vector<LayoutNode>();

    /**
     * Tries to move a grouped child subtree clear of this node and its nested levels by stepping
     * offsets[1] in steps of 5. The offsets array is read and written in place: offsets[0] is
     * compared with x, offsets[1] with y, and offsets[2] and offsets[3] hold the extents on the
     * before and after side. It returns true without recording an extent when the topic has no
     * group, when a cap or a blocked shift ends the search, or when nothing needs moving. It
     * returns false only after recording an extent.
     */
    public boolean fitSubtreeVertically(LayoutNode node, float[] offsets) {
        CalloutShape group = node.topic.asGroup();
        if (group == null) {
            return true;
        }
        PointF center = this.topic.position.getCenter();
        PointF nodePosition = node.position;
        LayoutMode groupMode = group.getResolvedLayout();
        LayoutMode nodeMode = node.layoutMode;
        float margin = MapLayout.margin;
        // Top opens upward. For TopBottom the side is chosen by whether this topic's center lies
        // below the node.
        boolean upward = groupMode == LayoutMode.OLyt_Top || groupMode == LayoutMode.OLyt_TopBottom;
        if (groupMode == LayoutMode.OLyt_TopBottom) {
            upward = center.y > nodePosition.y;
        }
        // Nodes in Top, Bottom, TopBottom or TimeBottom mode pick their side by x; all other modes
        // pick it by y.
        boolean beforeParent = nodeMode != LayoutMode.OLyt_Top && nodeMode != LayoutMode.OLyt_Bottom
                && nodeMode != LayoutMode.OLyt_TopBottom && nodeMode != LayoutMode.OLyt_TimeBottom
                ? nodePosition.y > center.y : center.x > nodePosition.x;
        RectF rect = new RectF();
        RectF subtreeBounds = new RectF(node.bounds);
        Vector<Topic> related = new Vector<>();
        group.collectRelated(related, true, 3, true);
        for (int i = 0; i < related.size(); i++) {
            rect = related.get(i).getLocalBounds(true);
            subtreeBounds.union(rect);
        }
        // Only the edge facing this node is clamped to this node's bounds, so overlap is measured
        // from there.
        if (upward) {
            if (subtreeBounds.bottom > this.bounds.bottom) {
                subtreeBounds.bottom = this.bounds.bottom;
            }
        } else {
            if (subtreeBounds.top < this.bounds.top) {
                subtreeBounds.top = this.bounds.top;
            }
        }
        // The subtree counts as overlapping when it comes within margin of this node on the facing
        // side.
        boolean overlapping = upward && subtreeBounds.top < this.bounds.bottom + margin
                || !upward && subtreeBounds.bottom > this.bounds.top - margin;

        // Areas occupied by this node and by each nested level below it
        Vector<RectF> areas = new Vector<>();
        Vector<Topic> owners = new Vector<>();
        // This enlarges this node's own bounds by margin on every side. areas.get(0) is the same
        // RectF, so the enlargement stays on this node after the call returns.
        this.bounds.inset(-margin, -margin);
        areas.add(this.bounds);
        owners.add(this.topic);
        Vector<Topic> roots = new Vector<>();
        roots.add(this.topic);
        LayoutNode current = this;
        // roots never changes inside the loop, so the walk ends only when the chosen descendant
        // has no children. Each pass adds one level to both areas and owners.
        while (anyVisible(roots) && current.children.size() != 0) {
            rect = new RectF();
            RectF childBounds = new RectF();
            for (int i = 0; i < current.children.size(); i++) {
                childBounds.set(current.children.get(i).bounds);
                // Children whose bounds have left or top at or below zero are left out of the
                // level area.
                if (childBounds.left > 0.0F && childBounds.top > 0.0F) {
                    rect.union(childBounds);
                }
            }
            // This descends to the first child whose topic has no group. If every child has one,
            // the last child is taken.
            for (int i = 0; current.children.size() > i; i++) {
                current = current.children.get(i);
                if (current.topic.asGroup() == null) {
                    break;
                }
            }
            owners.add(current.topic);
            rect.inset(-margin, -margin);
            areas.add(rect);
        }

        // Shift the subtree step by step until it no longer overlaps each area
        boolean moved = false;
        float limit = 40.0F;
        for (int level = 0; level < owners.size(); level++) {
            // limit is recomputed only for level 0 and for owners directly under this topic; other
            // levels keep the previous value. Example: area height 100, owner height 60 and
            // subtree height 200 give min(100, 200) * 0.7 = 70.
            if (level == 0 || owners.get(level).getSuperId() == this.topic.getId()) {
                limit = Math.min(Math.max(areas.get(level).height(), owners.get(level).getHeight3()),
                        subtreeBounds.height()) * 0.7F;
            }
            // This is a one-element array so adjustHorizontal can switch off further shifting for
            // this level.
            boolean[] canShift = {true};
            int steps = 0;
            while (RectF.intersects(subtreeBounds, areas.get(level))) {
                rect.set(subtreeBounds);
                rect.intersect(areas.get(level));
                shift: {
                    // An overlap deeper than limit is not nudged. It is handed to
                    // adjustHorizontal, or the fit ends when shifting is off or the subtree was
                    // never overlapping.
                    if (rect.height() > limit) {
                        if (!canShift[0] || !overlapping) {
                            return true;
                        }
                        adjustHorizontal(areas, beforeParent, node, subtreeBounds, offsets, group, level, canShift);
                    } else {
                        if (upward) {
                            if (subtreeBounds.bottom - limit < this.bounds.bottom - this.height) {
                                offsets[1] -= 5.0F;
                                subtreeBounds.top -= 5.0F;
                            } else {
                                // This is how far the group's half height passes this node's
                                // bottom. Example: offsets[1] = 200, group height 60 and bottom
                                // 220 give 10, so offsets[1] moves by min(5, 10) = 5.
                                float excess = offsets[1] + group.getHeight3() * 0.5F - this.bounds.bottom;
                                if (excess > 0.0F) {
                                    offsets[1] -= Math.min(5.0F, excess);
                                    if (canShift[0] && overlapping) {
                                        adjustHorizontal(areas, beforeParent, node, subtreeBounds, offsets, group, level, canShift);
                                        break shift;
                                    }
                                    return true;
                                }
                                offsets[1] += 5.0F;
                                subtreeBounds.top += 5.0F;
                            }
                        } else {
                            float top = subtreeBounds.top;
                            if (top + limit > this.bounds.top + this.height) {
                                offsets[1] += 5.0F;
                                subtreeBounds.top = top + 5.0F;
                            } else {
                                // Example: offsets[1] = 100, group height 60 and top 90 give -20,
                                // so offsets[1] grows by 5.
                                float excess = offsets[1] - group.getHeight3() * 0.5F - this.bounds.top;
                                if (excess < 0.0F) {
                                    offsets[1] += Math.min(5.0F, Math.abs(excess));
                                    if (canShift[0] && overlapping) {
                                        adjustHorizontal(areas, beforeParent, node, subtreeBounds, offsets, group, level, canShift);
                                        break shift;
                                    }
                                    return true;
                                }
                                offsets[1] -= 5.0F;
                                subtreeBounds.top -= 5.0F;
                            }
                        }
                        steps++;
                        // Only nudge steps count, which caps one level at 500 steps of 5, or 2500
                        // units. The adjustHorizontal branch relies instead on that call clearing
                        // canShift or ending the intersection.
                        if (steps > 500) {
                            return true;
                        }
                    }
                }
                // This is set after any pass of the loop, including one that only called
                // adjustHorizontal.
                moved = true;
            }
        }
        // When no shift was made, the group placement implied by offsets[1] is tested against
        // every area. Any hit ends the fit with true.
        if (!moved && overlapping) {
            rect.set(subtreeBounds);
            if (upward) {
                rect.bottom = offsets[1] + node.bounds.height() - group.getHeight3() * 0.5F;
            } else {
                rect.top = offsets[1] - group.getHeight3() * 0.5F;
            }
            for (int i = 0; i < areas.size(); i++) {
                if (RectF.intersects(rect, areas.get(i))) {
                    return true;
                }
            }
        }
        if (!moved && !overlapping) {
            return true;
        }
        // offsets[2] and offsets[3] only ever grow. Example: center.x 500, offsets[0] 420 and
        // halfWidth 50 give a reach of 130.
        if (beforeParent) {
            float reach = center.x - offsets[0] + node.halfWidth;
            offsets[2] = Math.max(offsets[2], reach);
        } else {
            float reach = offsets[0] - center.x + (node.width - node.halfWidth);
            offsets[3] = Math.max(offsets[3], reach);
        }
        return false;
    }

    /**
     * This is the horizontal counterpart of fitSubtreeVertically. It steps offsets[0] by 5 and
     * records its reach in offsets[2] or offsets[3], with the same meaning for true and false.
     */
    public boolean fitSubtreeHorizontally(LayoutNode node, float[] offsets) {
        CalloutShape group = node.topic.asGroup();
        if (group == null) {
            return true;
        }
        PointF center = this.topic.position.getCenter();
        PointF groupCenter = group.position.getCenter();
        LayoutMode groupMode = group.getResolvedLayout();
        LayoutMode nodeMode = node.layoutMode;
        float margin = MapLayout.margin;
        // MapDown picks the side from the relative x of the two centers.
        boolean leftward = groupMode == LayoutMode.OLyt_LeftMap || groupMode == LayoutMode.OLyt_LeftTree
                || groupMode == LayoutMode.OLyt_LeftTreeUp;
        if (groupMode == LayoutMode.OLyt_MapDown) {
            leftward = center.x > groupCenter.x;
        }
        boolean beforeParent = nodeMode != LayoutMode.OLyt_Top && nodeMode != LayoutMode.OLyt_Bottom
                && nodeMode != LayoutMode.OLyt_TopBottom && nodeMode != LayoutMode.OLyt_TimeBottom
                ? center.y > groupCenter.y : groupCenter.x > center.x;
        RectF rect = new RectF();
        RectF subtreeBounds = new RectF(node.bounds);
        Vector<Topic> related = new Vector<>();
        group.collectRelated(related, true, 3, true);
        for (int i = 0; i < related.size(); i++) {
            rect.set(related.get(i).getLocalBounds(true));
            subtreeBounds.union(rect);
        }
        // Unlike the vertical case, the whole rectangle is shifted back rather than one edge being
        // clamped.
        if (leftward) {
            float right = subtreeBounds.right;
            if (right > this.bounds.right) {
                subtreeBounds.offset(this.bounds.right - right, 0.0F);
            }
        } else {
            float left = subtreeBounds.left;
            if (left < this.bounds.left) {
                subtreeBounds.offset(this.bounds.left - left, 0.0F);
            }
        }
        boolean overlapping = leftward && subtreeBounds.left < this.bounds.right + margin
                || !leftward && subtreeBounds.right > this.bounds.left - margin;
        // This is kept so the vertical drift made by adjustVertical can be added to the recorded
        // reach.
        float startY = offsets[1];

        // Areas occupied by this node and by each nested level below it
        Vector<RectF> areas = new Vector<>();
        Vector<Topic> owners = new Vector<>();
        // This enlarges this node's own bounds by margin in place. areas.get(0) is the same
        // object, so the change outlives the call.
        this.bounds.inset(-margin, -margin);
        areas.add(this.bounds);
        owners.add(this.topic);
        Vector<Topic> roots = new Vector<>();
        roots.add(this.topic);
        LayoutNode current = this;
        while (anyVisible(roots) && current.children.size() != 0) {
            rect = new RectF();
            RectF childBounds = new RectF();
            for (int i = 0; i < current.children.size(); i++) {
                childBounds.set(current.children.get(i).bounds);
                if (childBounds.left > 0.0F && childBounds.top > 0.0F) {
                    rect.union(childBounds);
                }
            }
            int index;
            // Descent starts at the first child when beforeParent and at the last child otherwise,
            // walking inward until a child whose topic has no group.
            if (beforeParent) {
                index = 0;
            } else {
                index = current.children.size() - 1;
            }
            while (current.children.size() > index) {
                current = current.children.get(index);
                if (current.topic.asGroup() == null) {
                    break;
                }
                if (beforeParent) {
                    index++;
                    continue;
                }
                index--;
            }
            owners.add(current.topic);
            // The level area gets 12 extra units on the right when leftward, and on the left
            // otherwise.
            if (leftward) {
                rect.left -= margin;
                rect.top -= margin;
                rect.right += 12.0F + margin;
                rect.bottom += margin;
            } else {
                rect.left -= 12.0F + margin;
                rect.top -= margin;
                rect.right += margin;
                rect.bottom += margin;
            }
            areas.add(rect);
        }

        // Shift the subtree step by step until it no longer overlaps each area
        boolean moved = false;
        float limit = 45.0F;
        for (int level = 0; level < owners.size(); level++) {
            if (level == 0 || owners.get(level).getSuperId() == this.topic.getId()) {
                limit = Math.min(Math.max(areas.get(level).width(), owners.get(level).getWidth3()),
                        subtreeBounds.width()) * 0.7F;
            }
            boolean[] canShift = {true};
            int steps = 0;
            while (RectF.intersects(subtreeBounds, areas.get(level))) {
                rect.set(subtreeBounds);
                rect.intersect(areas.get(level));
                shift: {
                    if (rect.width() > limit) {
                        if (!canShift[0] || !overlapping) {
                            return true;
                        }
                        adjustVertical(areas, beforeParent, node, subtreeBounds, offsets, level, canShift);
                    } else {
                        if (leftward) {
                            if (subtreeBounds.right - limit < this.bounds.right - this.width) {
                                offsets[0] -= 5.0F;
                                subtreeBounds.offset(-5.0F, 0.0F);
                            } else {
                                float excess = offsets[0] + group.getWidth3() * 0.5F - this.bounds.right;
                                if (excess > 0.0F) {
                                    offsets[0] -= Math.min(5.0F, excess);
                                    if (canShift[0] && overlapping) {
                                        adjustVertical(areas, beforeParent, node, subtreeBounds, offsets, level, canShift);
                                        break shift;
                                    }
                                    return true;
                                }
                                offsets[0] += 5.0F;
                                subtreeBounds.offset(5.0F, 0.0F);
                            }
                        } else {
                            float left = subtreeBounds.left;
                            if (left + limit > this.bounds.left + this.width) {
                                offsets[0] += 5.0F;
                                subtreeBounds.left = left + 5.0F;
                            } else {
                                float excess = offsets[0] - group.getWidth3() * 0.5F - this.bounds.left;
                                if (excess < 0.0F) {
                                    offsets[0] += Math.min(5.0F, Math.abs(excess));
                                    if (canShift[0] && overlapping) {
                                        adjustVertical(areas, beforeParent, node, subtreeBounds, offsets, level, canShift);
                                        break shift;
                                    }
                                    return true;
                                }
                                offsets[0] -= 5.0F;
                                subtreeBounds.offset(-5.0F, 0.0F);
                            }
                        }
                        steps++;
                        if (steps > 500) {
                            return true;
                        }
                    }
                }
                moved = true;
            }
        }
        if (!moved && overlapping) {
            rect.set(subtreeBounds);
            if (leftward) {
                // This places the test rectangle so its right edge lands where offsets[0] would
                // put it. The other branch aligns the left edge instead.
                rect.offset(offsets[0] + node.bounds.width() - group.getWidth3() * 0.5F - rect.right, 0.0F);
            } else {
                rect.offset(offsets[0] - group.getWidth3() * 0.5F - rect.left, 0.0F);
            }
            for (int i = 0; i < areas.size(); i++) {
                if (RectF.intersects(rect, areas.get(i))) {
                    return true;
                }
            }
        }
        if (!moved && !overlapping) {
            return true;
        }
        if (beforeParent) {
            // Example: center.y 300, groupCenter.y 250, halfHeight 20 and offsets[1] moved 15 from
            // startY give 85.
            float reach = center.y - groupCenter.y + node.halfHeight + Math.abs(offsets[1] - startY);
            offsets[2] = Math.max(offsets[2], reach);
        } else {
            float reach = groupCenter.y - center.y + (node.height - node.halfHeight) + Math.abs(offsets[1] - startY);
            offsets[3] = Math.max(offsets[3], reach);
        }
        return false;
    }

    // --- Обходимое дерево -------------------------------------------------------

    public void createNodes() {
        // MapLayout.links is shared by all nodes, so a connector listed by several nodes is
        // handled only once while it stays in links.
        for (BoundaryShape conn : connectors) {
            // Объект уже хоть раз встречался?
            if (MapLayout.links.contains(conn)) continue;
            MapLayout.links.add(conn);

            conn.getCachedBounds().setEmpty();
            Topic anchorTopic = conn.getParentTopic();

            if (anchorTopic != null) {
                // The preference is applied before the subtree is laid out.
                anchorTopic.applyLayoutPreference(this.topic.getLayout());
                LayoutNode subRoot = new LayoutNode(anchorTopic);
                subRoot.anchor = conn;
                MapLayout.layoutSubtree(subRoot, this.topic.getLayout(), false);
                MapLayout.layoutNodes.add(subRoot);
            } else {
                // A connector without a parent topic still gets a node, with a null topic. The
                // extent getters and invalidateLayout accept that case.
                LayoutNode supportRoot = new LayoutNode(null);
                supportRoot.anchor = conn;
                MapLayout.layoutNodes.add(supportRoot);
            }
        }
    }

    /**
     * This is an absolute move. Children and aux children shift by the same delta, so the subtree
     * keeps its shape.
     */
    public void moveTo(float newX, float newY) {
        float dx = newX - position.x;
        float dy = newY - position.y;
        position.x = newX;
        position.y = newY;
        bounds.offset(dx, dy);

        int i = 0;
        while (i < children.size()) {
            children.get(i).translate(dx, dy);
            i++;
        }
        int a = 0;
        while (a < auxChildren.size()) {
            auxChildren.get(a).translate(dx, dy);
            a++;
        }
    }

    /**
     * This is a relative move applied recursively to the whole subtree.
     */
    public void translate(float dx, float dy) {
        position.x += dx;
        position.y += dy;
        bounds.offset(dx, dy);

        int i = 0;
        while (i < children.size()) {
            children.get(i).translate(dx, dy);
            i++;
        }
        int a = 0;
        while (a < auxChildren.size()) {
            auxChildren.get(a).translate(dx, dy);
            a++;
        }
    }

    /**
     * Сохраняет ширину/высоту узла и размер границ поддерева в DiagramPage.nodeTexts.
     */
    public void storeBounds(LayoutNode node) {
        // Nothing is stored for a null node, nor when the page is null.
        if (node == null) return;
        RectF subtree = new RectF();
        RectF local = new RectF();
        Vector<Topic> v = new Vector<Topic>();
        v.add(this.topic);
        this.topic.collectRelated(v, true, 3, true);
        int i = 0;
        while (i < v.size()) {
            Shape owner = (v.get(i)).getVisibleOwner(false);
            CalloutShape callout = null;
            if (owner != null) {
                callout = owner.asGroup();
            }
            // Topics whose visible owner is a callout of this topic are left out of the subtree
            // size.
            if (callout == null || callout.getCalloutId() != this.topic.getId()) {
                local.set((v.get(i)).getLocalBounds(true));
                // A single related topic with negative left or top makes the stored subtree size 0
                // by 0 and stops the scan.
                if (local.left < 0.0F || local.top < 0.0F) {
                    subtree.set(0.0F, 0.0F, 0.0F, 0.0F);
                    break;
                }
                subtree.union((v.get(i)).getLocalBounds(true));
            }
            i++;
        }
        DiagramPage page = this.topic.getDocument();
        if (page != null) {
            // Example text: "120.0;40.0;300.0;180.0", which is the node width and height, then the
            // subtree width and height. It is keyed by node.topic, while the subtree comes from
            // this topic.
            String nodeSize = node.width + ";" + node.height;
            String subtreeSize = subtree.width() + ";" + subtree.height();
            String text = nodeSize + ";" + subtreeSize;
            page.nodeTexts.put(node.topic, text);
        }
    }

    /**
     * This recurses through children and aux children. Topic and anchor may each be null, as on
     * connector-only nodes.
     */
    public void invalidateLayout() {
        if (this.topic != null) {
            this.topic.clearFlags(32768);
        }
        if (this.anchor != null) {
            this.anchor.clearFlags(32768);
        }
        int i = 0;
        while (i < children.size()) {
            children.get(i).invalidateLayout();
            i++;
        }
        int a = 0;
        while (a < auxChildren.size()) {
            auxChildren.get(a).invalidateLayout();
            a++;
        }
    }

    /**
     * This returns the largest half height among children from start onward whose edge stays
     * inside limit. The start child's half height is the floor, and start must be a valid index.
     * pos moves only after children past start, so start and start + 1 are tested at the same
     * position.
     */
    public float computeSpan(int start, boolean forward, float pos, float limit, float spacing) {
        float span = this.children.get(start).halfHeight;
        for (int i = start; i < this.children.size(); i++) {
            float topicHalf = 0.0F;
            if (this.children.get(i).topic.getStyle2().getStyleKind() == 5) {
                topicHalf = this.children.get(i).topic.getHeight3() * 0.5F;
            }
            if (forward) {
                if (this.children.get(i).halfWidth + pos < limit) {
                    span = Math.max(span, this.children.get(i).halfHeight + topicHalf);
                }
                if (i > start) {
                    pos += this.children.get(i).width + spacing;
                }
            } else {
                if (pos - (this.children.get(i).width - this.children.get(i).halfWidth) > limit) {
                    span = Math.max(span, this.children.get(i).halfHeight + topicHalf);
                }
                if (i > start) {
                    pos -= this.children.get(i).width + spacing;
                }
            }
        }
        return span;
    }

    /**
     * This is zero without an anchor, and only the gap offset when there is no topic.
     */
    public float getTopExtent() {
        if (this.anchor != null) {
            float gapOffset = this.anchor.getGapOffset(true);
            return this.topic != null ? (float) ((double) gapOffset + Math.max(0.0D, this.halfWidth - 0.5f * this.extra)) : (float) (this.anchor != null ? gapOffset : 0.0D);
        } else {
            return 0.0f;
        }
    }

    /**
     * Unlike the other sides, this takes the larger of the gap and the half-height part instead of
     * adding them. Like the left and right extents, it needs a non-null anchor whenever topic is
     * set.
     */
    public float getBottomExtent() {
        return this.topic != null ? Math.max(this.anchor.getGapOffset(true), this.halfHeight - 0.5f * this.baseline) : (this.anchor != null ? this.anchor.getGapOffset(true) : 0.0f);
    }

    public float getLeftExtent() {
        return this.topic != null ? this.anchor.getGapOffset(true) + Math.max(0.0f, this.width - this.halfWidth - 0.5f * this.extra) : (this.anchor != null ? this.anchor.getGapOffset(true) : 0.0f);
    }

    public float getRightExtent() {
        return this.topic != null ? this.anchor.getGapOffset(true) + Math.max(0.0f, this.height - this.halfHeight - 0.5f * this.baseline) : (this.anchor != null ? this.anchor.getGapOffset(true) : 0.0f);
    }

    /**
     * This stacks children downward from y at column x. Each gap shrinks below spacing, but never
     * below minGap, by how far a child's layout half reaches past its topic.
     */
    public void layoutChildren(float x, float y, float spacing) {
        float minGap = LayoutConstants.getTopOffset(MapLayout.rootHeight);
        for (int i = 0; i < this.children.size(); i++) {
            float childHeight = this.children.get(i).height;
            float topicHeight = this.children.get(i).topic.getHeight3();
            float boundsHeight = this.children.get(i).bounds.height();
            float childHalf = this.children.get(i).halfHeight;
            float topicHalf = topicHeight * 0.5F;
            float below = boundsHeight - topicHalf;
            float prevBelow;
            float prevBoundsBelow;
            if (i > 0) {
                int prev = i - 1;
                prevBelow = this.children.get(prev).height - this.children.get(prev).halfHeight;
                prevBoundsBelow = this.children.get(prev).bounds.height() - this.children.get(prev).topic.getHeight3() * 0.5F;
            } else {
                prevBelow = 0.0F;
                prevBoundsBelow = 0.0F;
            }
            float gap;
            if (i == 0) {
                double half = topicHeight * 0.5;
                if (childHalf > half) {
                    // Example: spacing 20, minGap 5, childHalf 30 and topicHalf 20 give 35, which
                    // is not above 40, so gap = max(5, 20 - 10) = 10.
                    if (childHalf + minGap > half + spacing) {
                        gap = minGap;
                    } else {
                        gap = Math.max(minGap, spacing - (childHalf - topicHalf));
                    }
                } else {
                    gap = spacing;
                }
            } else {
                float overhang;
                // overhang is how far the previous child's layout part below its center exceeds
                // its bounds part below the topic center.
                if (prevBelow > prevBoundsBelow) {
                    overhang = prevBelow - prevBoundsBelow;
                    if (!(overhang + minGap > topicHeight * 0.5 + spacing)) {
                        gap = Math.max(minGap, spacing - overhang);
                    } else {
                        gap = minGap;
                        overhang = 0.0F;
                    }
                } else {
                    gap = spacing;
                    overhang = 0.0F;
                }
                if (gap > minGap) {
                    double half = topicHeight * 0.5;
                    if (childHalf > half) {
                        if (childHalf + minGap > half + spacing) {
                            gap = minGap;
                        } else {
                            gap = Math.max(minGap, spacing - (childHalf - topicHalf + overhang));
                        }
                    }
                }
            }
            // When the bounds reach more than 0.1 further down than the layout half, childHeight
            // is widened to cover both.
            if (0.1 < below - childHalf) {
                childHeight = childHalf + below;
                childHalf = this.children.get(i).halfHeight;
            }
            float extent = Math.max(childHeight, this.children.get(i).bounds.height());
            // childY is the child's center. y then moves to the child's lowest edge, taken from
            // the larger of its layout and bounds extents below center.
            float childY = y + (childHalf - below > 0.1 ? childHalf : boundsHeight - below) + gap;
            y = Math.max(extent - childHalf, below) + childY;
            this.children.get(i).moveTo(x, childY);
        }
    }

    /**
     * offset and index are one-element arrays so placeAlongAxis can advance them. The loop
     * continues from whatever index it leaves.
     */
    public void alignChildren(float x, float y, float spacing, float firstGap, boolean reverse) {
        float[] offset = new float[]{y};
        int[] index = new int[]{0};
        ElementId shapeType = this.topic.getShapeType();
        ElementId mainTopic = ElementId.ID4_MainTopic;
        float indent;
        if (shapeType == mainTopic) {
            indent = LayoutConstants.FISH_SPACING;
        } else {
            indent = LayoutConstants.FISH_SPACING * 0.6F;
        }
        float reach = this.topic.getShapeType() == mainTopic ? LayoutConstants.TIME_SPACING : LayoutConstants.TIME_OFFSET;
        // Example: indent 50, width 60 and reach 40 give an overflow of 10, so indent becomes 40.
        // This applies only for style kinds 28 to 30.
        if (indent > this.topic.getWidth3() * 0.5) {
            int kind = this.topic.getStyle2().getStyleKind();
            if (kind == 28 || kind == 29 || kind == 30) {
                float overflow = reach - this.topic.getWidth3() * 0.5F;
                indent -= !(overflow > 0.0F) ? 0.0F : overflow;
            }
        }
        float childLeft = x + indent;
        if (reverse) {
            index[0] = this.children.size() - 1;
            while (index[0] >= 0) {
                if (this.children.get(index[0]).connectors.size() > 0) {
                    offset[0] -= firstGap;
                    this.children.get(index[0]).placeAlongAxis(childLeft, offset, spacing, index, null, this.children, true);
                } else {
                    float childX = this.children.get(index[0]).halfWidth + childLeft;
                    // In reverse, the child's lower edge sits firstGap above offset, and offset
                    // then moves up past the child.
                    float childY = offset[0] - (this.children.get(index[0]).height - this.children.get(index[0]).halfHeight) - firstGap;
                    offset[0] -= this.children.get(index[0]).height + spacing + firstGap;
                    // Collapsible topics are raised by half their own height.
                    if (this.children.get(index[0]).topic.isCollapsible()) {
                        childY -= this.children.get(index[0]).topic.getHeight3() * 0.5F;
                    }
                    this.children.get(index[0]).moveTo(childX, childY);
                }
                index[0]--;
                // firstGap applies only to the first child placed.
                firstGap = 0.0F;
            }
        } else {
            index[0] = 0;
            while (index[0] < this.children.size()) {
                if (this.children.get(index[0]).connectors.size() > 0) {
                    offset[0] += firstGap;
                    this.children.get(index[0]).placeAlongAxis(childLeft, offset, spacing, index, null, this.children, false);
                } else {
                    float childX = this.children.get(index[0]).halfWidth + childLeft;
                    // Example: offset 100, halfHeight 15, height 30, spacing 10 and firstGap 8
                    // give childY 123 and a new offset of 148.
                    float childY = offset[0] + this.children.get(index[0]).halfHeight + firstGap;
                    offset[0] += this.children.get(index[0]).height + spacing + firstGap;
                    if (this.children.get(index[0]).topic.isCollapsible()) {
                        childY -= this.children.get(index[0]).topic.getHeight3() * 0.5F;
                    }
                    this.children.get(index[0]).moveTo(childX, childY);
                }
                index[0]++;
                firstGap = 0.0F;
            }
        }
    }


}
