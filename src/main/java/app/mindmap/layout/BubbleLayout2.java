/*
 * Arranges a mind map's topics as bubbles. The first topic is the root. Each topic's leaf children
 * are packed around it, and children that have their own children are laid out recursively, then
 * slid in toward their parent until they would collide. applyLayout wraps every Topic in a
 * BubbleLayout held in the inherited items list and itemsById map, runs layoutChildren from the
 * root with angle 0, and copies each computed position back to the Topic at the same index. Angles
 * are radians with 0 pointing up (negative y) and growing clockwise, so angle t at distance r is
 * the offset (r sin t, -r cos t).
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BubbleLayout2 extends LayoutEngine {

    /**
     * Pairs Topics with layout items by index, so iNodes must be the same vector, in the same
     * order, that buildNodes wrapped; each Topic's center is moved to its item's position, then
     * its matrix and bounds are refreshed.
     */
    public void syncNodes(Vector<Topic> iNodes) {
        int i = 0;
        for (Topic iNode : iNodes) {
            iNode.moveCenterTo(items.get(i).getPosition());
            iNode.updateMatrix();
            iNode.updateBounds(true);
            i++;
        }
    }

    @Override
    public void applyLayout(Vector<Topic> iNodes) {
        buildNodes(iNodes);
        // Items are rebuilt on every call; the root is whichever topic came first, and an empty
        // vector skips layout.
        BubbleLayout rootNode = items.size() > 0 ? (BubbleLayout) items.get(0) : null;
        if (rootNode != null) {
            layoutFrom(rootNode);
        }
        syncNodes(iNodes);
        // Runs only after syncNodes, which still reads positions out of items.
        clear();
    }

    public void buildNodes(Vector<Topic> iNodes) {
        items.clear();
        itemsById.clear();

        if (iNodes.size() > 0) {
            DiagramPage documentConst = iNodes.get(0).getDocument();
            // Spacing is a third of the first topic's document horizontal spacing, rounded, e.g.
            // hSpacing 30 gives 10; without a document it falls back to 10.
            spacing = documentConst != null ? Math.round(documentConst.hSpacing / 3.0) : 10.0f;
            for (Topic iNode : iNodes) {
                // Index i in items matches index i in iNodes, which syncNodes depends on.
                BubbleLayout bubbleLayoutNode = new BubbleLayout(iNode, this);
                items.add(bubbleLayoutNode);
                itemsById.put(iNode.getId(), bubbleLayoutNode);
                iNode.setLayout(LayoutMode.OLyt_Bubble);
            }
        }
    }

    public void layoutFrom(BubbleLayout rootNode) {
        // The root's depth is 0, so layoutChildren gives it the full circle whatever angle is
        // passed.
        layoutChildren(rootNode, 0.0f);
    }

    /**
     * Places the children of bbParent relative to its current position: leaves are packed
     * tangentially around it, then each branch (a child with children) has its own subtree laid
     * out first and is then moved into place as a unit. curTheta is the direction this subtree
     * points away from its parent.
     */
    public void layoutChildren(BubbleLayout bbParent, float curTheta) {
        BubbleLayout bbPrev = bbParent;
        if (bbParent == null) {
            return;
        }

        Vector<BubbleLayout> vecLeaves = new Vector<>();
        Vector<BubbleLayout> vecBranches = new Vector<>();
        Vector<BubbleLayout> vecPlacedNodes = new Vector<>();

        // Child ids with no layout item are skipped; a child counts as a branch when it has any
        // children.
        for (Integer intValue : bbParent.getChildIds()) {
            BubbleLayout bbChild = getItemById(intValue);
            if (bbChild != null) {
                if (bbChild.getChildCount() > 0) {
                    vecBranches.add(bbChild);
                    continue;
                }
                vecLeaves.add(bbChild);
            }
        }

        float startTheta;
        // Non-root subtrees get a sector of π/3 either side of curTheta, e.g. curTheta π/2 gives
        // about 0.52 to 2.62; the root gets 0 to 2π.
        if (bbParent.getDepth() == 0) {
            startTheta = 0.0f;
        } else {
            startTheta = curTheta - 1.0471976f;
        }
        float endTheta;
        if (bbParent.getDepth() == 0) {
            endTheta = 6.2831855f;
        } else {
            endTheta = 1.0471976f + curTheta;
        }

        if (vecLeaves.size() > 0) {
            BubbleLayout bbNode = vecLeaves.get(0);
            if (bbNode == null) {
                return;
            }

            // The first leaf goes straight out along curTheta; vecPlacedNodes collects everything
            // later leaves and branches must avoid.
            positionNext(bbParent, bbNode, curTheta, true);
            vecPlacedNodes.add(bbParent);
            vecPlacedNodes.add(bbNode);

            List<BubbleLayout> anchors = new ArrayList<>();
            // Holds only for the root, since a non-root sector starting at 0 would end at 2π/3.
            if (startTheta == 0.0f && Math.abs(endTheta - 6.2831855f) < 0.001f) {
                // Full circle: chain each leaf tangent to the previously placed ones
                for (int index = 1; index < vecLeaves.size(); index++) {
                    BubbleLayout bbLeaf = vecLeaves.get(index);
                    if (bbLeaf != null) {
                        // pending snapshots the anchors before this leaf; anchors are popped from
                        // the front as fallback partners when tangent placement next to bbNode
                        // fails.
                        List<BubbleLayout> pending = new ArrayList<>(anchors);
                        while (!placeTangent(bbPrev, bbNode, bbLeaf, vecPlacedNodes) && anchors.size() > 0) {
                            bbPrev = anchors.get(0);
                            anchors.remove(0);
                        }
                        // While the leaf still overlaps, pairs are taken from pending, its first
                        // entry as mover and its last as anchor, shrinking the list each round
                        // until a free spot is found or fewer than two candidates remain.
                        while (true) {
                            if (!overlapsAny(bbLeaf, vecPlacedNodes)) {
                                pending = anchors;
                                break;
                            }
                            if (pending.size() < 2) {
                                break;
                            }
                            bbPrev = pending.get(0);
                            bbNode = pending.get(pending.size() - 1);
                            pending.remove(pending.size() - 1);
                            while (bbPrev != bbNode && !placeTangent(bbPrev, bbNode, bbLeaf, vecPlacedNodes) && pending.size() > 0) {
                                bbPrev = pending.get(0);
                                pending.remove(0);
                            }
                            anchors = pending;
                        }
                        // A leaf that found no free spot keeps its last tried position but is not
                        // added to vecPlacedNodes and does not become the next bbNode.
                        if (!overlapsAny(bbLeaf, vecPlacedNodes)) {
                            vecPlacedNodes.add(bbLeaf);
                            // The previous leaf becomes a fallback anchor and the new leaf becomes
                            // the next tangent partner.
                            pending.add(bbNode);
                            bbNode = bbLeaf;
                        }
                        anchors = pending;
                    }
                }
            } else if (vecLeaves.size() > 1) {
                // Partial arc: keep leaves between startTheta and endTheta, starting a new ring when they no longer fit
                positionChild(bbParent, bbNode, startTheta);
                // ring holds the leaves of the current row; anchors holds the previous row,
                // initially just the parent, used as tangent partners.
                List<BubbleLayout> ring = new ArrayList<>();
                anchors.add(bbParent);
                ring.add(bbNode);
                boolean singleRing = true;
                for (int index = 1; index < vecLeaves.size(); index++) {
                    BubbleLayout bbLeaf = vecLeaves.get(index);
                    if (bbLeaf != null) {
                        // The copies let the search cycle: when anchors run out it is refilled
                        // from anchorsCopy and bbNode steps back through earlier row members, and
                        // the loop ends once ringCopy is used up.
                        List<BubbleLayout> anchorsCopy = new ArrayList<>(anchors);
                        List<BubbleLayout> ringCopy = new ArrayList<>(ring);
                        while ((!placeTangent(bbPrev, bbNode, bbLeaf, vecPlacedNodes)
                                || !inAngleRange(angleBetween(bbLeaf.getPosition(), bbParent.getPosition()), startTheta, endTheta))
                                && (anchorsCopy.size() > 0 && ringCopy.size() > 0)) {
                            if (anchors.size() == 0) {
                                anchors.addAll(anchorsCopy);
                                bbNode = ringCopy.get(ringCopy.size() - 1);
                                ringCopy.remove(ringCopy.size() - 1);
                            }
                            bbPrev = anchors.get(0);
                            anchors.remove(0);
                        }
                        // Only the second leaf (index 1) is exempt from the sector check; later
                        // leaves must touch nothing placed and fall inside the sector, with 0.05
                        // rad of slack.
                        if (!overlapsAny(bbLeaf, vecPlacedNodes)
                                && (index == 1 || inAngleRange(angleBetween(bbLeaf.getPosition(), bbParent.getPosition()), startTheta, endTheta))) {
                            vecPlacedNodes.add(bbLeaf);
                            ring.add(bbLeaf);
                            bbNode = bbLeaf;
                        } else {
                            // Otherwise the row is full. The leaf is set one step out from the
                            // row's first leaf at the start angle; if that overlaps, it is fitted
                            // tangent to the row's members in turn. It is recorded as placed even
                            // if no fitting spot is found, and starts a new row whose anchors are
                            // the old row.
                            bbPrev = ring.get(0);
                            positionChild(bbPrev, bbLeaf, startTheta);
                            List<BubbleLayout> ringRest = new ArrayList<>(ring);
                            BubbleLayout bbRingNode = ringRest.get(0);
                            ringRest.remove(0);
                            if (overlapsAny(bbLeaf, vecPlacedNodes)) {
                                while ((!placeTangent(bbPrev, bbRingNode, bbLeaf, vecPlacedNodes)
                                        || !inAngleRange(angleBetween(bbLeaf.getPosition(), bbParent.getPosition()), startTheta, endTheta))
                                        && ringRest.size() > 0) {
                                    bbRingNode = ringRest.get(0);
                                    ringRest.remove(0);
                                }
                            }
                            vecPlacedNodes.add(bbLeaf);
                            anchors.clear();
                            anchors.addAll(ring);
                            ring.clear();
                            ring.add(bbLeaf);
                            bbNode = bbLeaf;
                            singleRing = false;
                        }
                    }
                }
                if (singleRing) {
                    // Center the ring within the sector
                    float spare = endTheta - angleBetween(ring.get(ring.size() - 1).getPosition(), bbParent.getPosition());
                    if (spare > 6.2831855f) {
                        spare -= 6.2831855f;
                    }
                    float rotation = spare < -0.01f ? spare * 0.5f + 3.1415927f : spare * 0.5f;
                    for (BubbleLayout bbRingNode : ring) {
                        rotateAroundParent(bbRingNode, rotation);
                    }
                }
            }
        }

        int branchCount = vecBranches.size();
        float thetaStep;
        if (branchCount == 0) {
            thetaStep = 0.0f;
        } else {
            thetaStep = (endTheta - startTheta) / branchCount;
        }
        // Branches share the sector in equal slices, each centered in its slice: with sweep 2π/3
        // and two branches the step is π/3, so they point at curTheta - π/6 and curTheta + π/6.
        float sweep = endTheta - startTheta;
        float branchTheta = curTheta - sweep * 0.5f + thetaStep * 0.5f;
        // The root instead starts at 0 and divides the circle by at least 3, so two root branches
        // point at 0 and 2π/3.
        if (bbParent.getDepth() == 0) {
            thetaStep = sweep / (branchCount < 3 ? 3 : branchCount);
            branchTheta = 0.0f;
        }

        // The parent must be in the avoided set before branches slide in, even when it had no
        // leaves.
        if (vecPlacedNodes.indexOf(bbParent) < 0) {
            vecPlacedNodes.add(bbParent);
        }

        for (BubbleLayout bbBranch : vecBranches) {
            if (bbBranch != null) {
                // The branch's angle is stored through setPadding before its own children are laid
                // out along it.
                bbBranch.setPadding(branchTheta);
                layoutChildren(bbBranch, branchTheta);
                // Push the branch far out, then pull it back toward the parent until it collides
                double parentX = bbParent.getPosition().x;
                double theta = branchTheta;
                float farX = (float) (parentX + Math.sin(theta) * 10000.0);
                float farY = (float) (bbParent.getPosition().y + Math.cos(theta) * -10000.0);
                // Starting 10000 units out along branchTheta puts the finished subtree far outside
                // the placed nodes; moveNodeTo carries every descendant along.
                moveNodeTo(bbBranch, new PointF(farX, farY));
                branchTheta += thetaStep;

                // Each step moves the subtree toward the parent by 1/divisor of its current
                // offset, first halving it (10000, 5000, 2500...). A colliding step is undone and
                // the divisor grows, making steps finer; a collision with divisor above 20 stops
                // the search at the last collision-free spot. The loop also ends once the edge gap
                // is 2.2 spacing or less.
                double gap = edgeDistance(bbParent, bbBranch);
                int divisor = 2;
                for (; gap > spacing * 2.2; gap = edgeDistance(bbParent, bbBranch)) {
                    PointF oldPos = new PointF(bbBranch.getPosition().x, bbBranch.getPosition().y);
                    PointF step = new PointF(oldPos.x - bbParent.getPosition().x, oldPos.y - bbParent.getPosition().y);
                    float stepDivisor = divisor;
                    step.x /= stepDivisor;
                    step.y /= stepDivisor;
                    moveNodeTo(bbBranch, new PointF(oldPos.x - step.x, oldPos.y - step.y));
                    if (collidesWithSubtree(bbBranch, vecPlacedNodes)) {
                        moveNodeTo(bbBranch, oldPos);
                        if (divisor > 20) {
                            break;
                        }
                        divisor++;
                    }
                }

                // If the last step went inside 2.2 spacing, the branch is slid back along the
                // parent line to exactly that gap: centerGap is the current center distance,
                // targetGap is half widths plus 2.2 spacing, and the new position is the parent
                // minus toParent scaled by targetGap/centerGap.
                if (gap < spacing * 2.2) {
                    PointF toParent = new PointF(bbParent.getPosition().x - bbBranch.getPosition().x,
                            bbParent.getPosition().y - bbBranch.getPosition().y);
                    double centerGap = (bbParent.getWidth() + bbBranch.getWidth()) * 0.5f + gap;
                    double targetGap = spacing * 2.2f + centerGap - gap;
                    float newX = (float) (toParent.x - toParent.x * targetGap / centerGap + bbBranch.getPosition().x);
                    float newY = (float) (toParent.y - toParent.y * targetGap / centerGap + bbBranch.getPosition().y);
                    moveNodeTo(bbBranch, new PointF(newX, newY));
                }
                // The branch and its descendants join the avoided set so later branches slide in
                // around them.
                vecPlacedNodes.add(bbBranch);
                vecPlacedNodes.addAll(getDescendants(bbBranch));
            }
        }
    }

    /**
     * Returns every node below bbParent depth-first, each child followed by its own descendants;
     * ids without an item are skipped along with their subtrees.
     */
    public Vector<BubbleLayout> getDescendants(BubbleLayout bbParent) {
        Vector<BubbleLayout> vecDescendants = new Vector();
        for (Integer value : bbParent.getChildIds()) {
            BubbleLayout bbNode = this.getItemById(value);
            if (bbNode != null) {
                vecDescendants.add(bbNode);
                vecDescendants.addAll(this.getDescendants(bbNode));
            }
        }
        return vecDescendants;
    }

    /**
     * Returns the direction of startPos seen from endPos, 0 up and clockwise, in [0, 2π): atan2 is
     * shifted by π/2 and negative results are wrapped by 2π. E.g. a point directly below gives
     * atan2 π/2, so π; a point directly left gives π + π/2 = 3π/2.
     */
    public float angleBetween(PointF startPos, PointF endPos) {
        PointF tempPoint = new PointF(startPos.x - endPos.x, startPos.y - endPos.y);
        float progress = (float) Math.atan2(tempPoint.y, tempPoint.x);
        float angle;

        if (progress >= 0.0f) {
            angle = (float) (progress + 1.5707963705062866);
        } else {
            angle = progress + 6.2831855f + 1.5707964f;
            if (!(angle < 6.2831855f)) {
                angle -= 6.2831855f;
            }
        }

        return angle;
    }

    /**
     * Measures between getCenter points, whereas distance and edgeDistance use getPosition.
     */
    public double centerDistance(BubbleLayout bbNodeA, BubbleLayout bbNodeB) {
        PointF vecBetween = new PointF(bbNodeA.getCenter().x - bbNodeB.getCenter().x, bbNodeA.getCenter().y - bbNodeB.getCenter().y);
        float xy2 = vecBetween.x * vecBetween.x + vecBetween.y * vecBetween.y;
        return Math.sqrt(xy2);
    }

    @Override
    public BubbleLayout getItemById(int id) {
        return (BubbleLayout) super.getItemById(id);
    }

    public double distance(BubbleLayout bbNodeA, BubbleLayout bbNodeB) {
        PointF vecBetween = new PointF(bbNodeA.getPosition().x - bbNodeB.getPosition().x, bbNodeA.getPosition().y - bbNodeB.getPosition().y);
        float xy2 = vecBetween.x * vecBetween.x + vecBetween.y * vecBetween.y;
        return Math.sqrt(xy2);
    }

    public double pointDistance(PointF startPos, PointF endPos) {
        PointF vecBetween = new PointF(startPos.x - endPos.x, startPos.y - endPos.y);
        float xy2 = vecBetween.x * vecBetween.x + vecBetween.y * vecBetween.y;
        return Math.sqrt(xy2);
    }

    // Distance between the edges of the two bubbles' inner circles
    public double edgeDistance(BubbleLayout bbNodeA, BubbleLayout bbNodeB) {
        PointF vecBetween = new PointF(bbNodeA.getPosition().x - bbNodeB.getPosition().x, bbNodeA.getPosition().y - bbNodeB.getPosition().y);
        float xy2 = vecBetween.x * vecBetween.x + vecBetween.y * vecBetween.y;
        // Treats getWidth as the inner diameter; the result is negative when the inner circles
        // overlap.
        return Math.sqrt(xy2) - bbNodeA.getWidth() * 0.5f - bbNodeB.getWidth() * 0.5f;
    }

    /**
     * Uses the outer getSize, center points and half a spacing of clearance, e.g. two size-100
     * bubbles with spacing 10 overlap when centers are under 105 apart. The node itself and null
     * entries are skipped; a null node never overlaps.
     */
    public boolean overlapsAny(BubbleLayout bbNodeA, Vector<BubbleLayout> vecBubbles) {
        if (bbNodeA != null) {
            for (BubbleLayout bbNodeB : vecBubbles) {
                if (bbNodeB != null && bbNodeB != bbNodeA && centerDistance(bbNodeB, bbNodeA) < bbNodeB.getSize() * 0.5 + bbNodeA.getSize() * 0.5 + spacing * 0.5) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the node's center onto point and shifts its position by the same delta. Its bounds are
     * re-centered on the new position, keeping their width and height, and every descendant is
     * carried along by that delta.
     */
    public void moveNodeCenter(BubbleLayout bbNode, PointF point) {
        float colOffset = point.x - bbNode.getCenter().x;
        float rowOffset = point.y - bbNode.getCenter().y;
        bbNode.setPosition(new PointF(
                bbNode.getPosition().x + colOffset,
                bbNode.getPosition().y + rowOffset));
        bbNode.setCenter(point);
        RectF bounds = bbNode.getBounds();
        bounds.offsetTo(bbNode.getPosition().x - bounds.width() / 2.0f, bbNode.getPosition().y - bounds.height() / 2.0f);
        bbNode.setBounds(bounds);

        for (Integer childId : bbNode.getChildIds()) {
            BubbleLayout bbChild = getItemById(childId);
            if (bbChild != null) {
                moveNodeCenter(bbChild, new PointF(
                        bbChild.getCenter().x + colOffset,
                        bbChild.getCenter().y + rowOffset));
            }
        }
    }

    /**
     * Targets the position instead of the center; the center and all descendants move by the same
     * delta, and bounds are not touched.
     */
    public void moveNodeTo(BubbleLayout bbNode, PointF vecGoal) {
        float colOffset = vecGoal.x - bbNode.getPosition().x;
        float rowOffset = vecGoal.y - bbNode.getPosition().y;
        bbNode.setPosition(vecGoal);
        bbNode.setCenter(new PointF(
                bbNode.getCenter().x + colOffset,
                bbNode.getCenter().y + rowOffset));

        for (Integer childId : bbNode.getChildIds()) {
            BubbleLayout bbChild = getItemById(childId);
            if (bbChild != null) {
                moveNodeTo(bbChild, new PointF(
                        bbChild.getPosition().x + colOffset,
                        bbChild.getPosition().y + rowOffset));
            }
        }
    }

    /**
     * Checks bbNode and all its descendants against vecBubbles using inner widths and 2 spacing of
     * clearance. vecBubbles must not already hold any subtree member, since a member at distance 0
     * from itself counts as a collision.
     */
    public boolean collidesWithSubtree(BubbleLayout bbNode, Vector<BubbleLayout> vecBubbles) {
        if (bbNode == null) {
            return false;
        }
        Vector<BubbleLayout> vecChildren = getDescendants(bbNode);
        vecChildren.add(bbNode);
        for (BubbleLayout bbMember : vecChildren) {
            for (BubbleLayout bbOther : vecBubbles) {
                if (distance(bbMember, bbOther) < bbMember.getWidth() * 0.5 + bbOther.getWidth() * 0.5f + spacing * 2.0f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves bbBase onto an intersection of two circles, one around bbMover and one around
     * bbAnchor, and reports whether that spot overlaps nothing in vecBubbles. bbBase stays at its
     * last tried spot even when false is returned.
     */
    public boolean placeTangent(BubbleLayout bbMover, BubbleLayout bbAnchor, BubbleLayout bbBase, Vector<BubbleLayout> vecBubbles) {
        boolean result;
        if (bbMover == null || bbAnchor == null || bbBase == null || bbMover == bbAnchor) {
            return false;
        }

        // Determine how far from both reference bubbles the new node should be placed
        PointF moverPoint = new PointF(bbMover.getCenter().x, bbMover.getCenter().y);
        PointF anchorPoint = new PointF(bbAnchor.getCenter().x, bbAnchor.getCenter().y);
        // desiredDistance is the center distance from the mover, with 2.2 spacing of clearance
        // next to the root and 1 spacing elsewhere; anchorDistance is the center distance from the
        // anchor.
        double desiredDistance = 0.5f * bbMover.getSize() + 0.5f * bbBase.getSize() + (bbMover.getDepth() == 0 ? 2.2f * spacing : spacing);
        float anchorDistance = 0.5f * bbAnchor.getSize() + 0.5f * bbBase.getSize() + spacing;

        // For bubbles with branches we'll also need to account for the bubble's inner size vs overall size
        if (bbBase.getChildCount() > 0) {
            float outerCush = 0.5f * (bbMover.getSize() - bbMover.getWidth());
            // innerDist is 3 spacing less 0.6 of the mover's outer cushion when that cushion is
            // under 3 spacing, else less 2 spacing; e.g. spacing 10, size 100, width 80: cushion
            // 10, so 30 - 6 = 24 extra.
            double innerDist = 3.0f * spacing - ((outerCush < 3.0f * spacing) ? outerCush * 0.6 : 2.0f * spacing);
            desiredDistance += innerDist;
        }

        // Try to place bubble where they need to go using trigonometry
        double dist = pointDistance(moverPoint, anchorPoint);
        // h is how far along the mover-to-anchor line the intersection's foot lies, and k is the
        // perpendicular offset: with dist 100 and both radii 60, h = 50 and k ≈ 33.2.
        double h = (desiredDistance * desiredDistance - anchorDistance * anchorDistance + dist * dist) / (2.0 * dist);

        // When the circles do not meet, the radius is clamped to h so k becomes 0 and the base
        // lands on the line through both centers.
        if (desiredDistance * desiredDistance - h * h < 0.0) {
            desiredDistance = h;
        }

        double k = Math.sqrt(desiredDistance * desiredDistance - h * h);
        float nx1 = (float) (moverPoint.x + (h / dist) * (anchorPoint.x - moverPoint.x) - (k / dist) * (anchorPoint.y - moverPoint.y));
        float ny1 = (float) (moverPoint.y + (h / dist) * (anchorPoint.y - moverPoint.y) - (k / dist) * (moverPoint.x - anchorPoint.x));
        moveNodeCenter(bbBase, new PointF(nx1, ny1));

        // If that placement overlaps other bubbles, mirror it to the other side of the line between the reference bubbles
        if (overlapsAny(bbBase, vecBubbles)) {
            nx1 = (float) (moverPoint.x + ((h) / dist) * (anchorPoint.x - moverPoint.x) + ((k) / dist) * (anchorPoint.y - moverPoint.y));
            ny1 = (float) (moverPoint.y + ((h) / dist) * (anchorPoint.y - moverPoint.y) + ((k) / dist) * (moverPoint.x - anchorPoint.x));
            moveNodeCenter(bbBase, new PointF(nx1, ny1));
        }

        // Only return true if successfully placed without colliding with any others
        result = !overlapsAny(bbBase, vecBubbles);
        return result;
    }

    /**
     * Places newChild against anchor along curTheta, without the extra root offset given to a
     * first leaf.
     */
    public void positionChild(BubbleLayout anchor, BubbleLayout newChild, float curTheta) {
        positionNext(anchor, newChild, curTheta, false);
    }

    public void positionNext(BubbleLayout ancro, BubbleLayout nodo, float currentTheta, boolean isFirst) {
        if (ancro == null || nodo == null) {
            return;
        }

        // Center distance is the two half sizes plus spacing. For a child with children it becomes
        // the anchor's outer cushion plus the same inner allowance placeTangent uses.
        float radius = 0.5f * (ancro.getSize() + nodo.getSize()) + spacing;
        if (nodo.getChildCount() > 0) {
            float outerCush = 0.5f * (ancro.getSize() - ancro.getWidth());
            radius = (float) (outerCush + (3.0f * spacing - ((outerCush < 3.0f * spacing) ? 0.6 * outerCush : 2.0f * spacing)));
        }

        // The root's first child sits 1.2 spacing further out and π/8 counterclockwise of
        // currentTheta.
        if (isFirst && ancro.getDepth() == 0) {
            radius += 1.2 * spacing;
            currentTheta -= 0.3926991f;
        }

        // Theta 0 gives offset (0, -radius) and theta π/2 gives (radius, 0).
        PointF polar = new PointF((float) (radius * Math.sin(currentTheta)), (float) (-radius * Math.cos(currentTheta)));
        moveNodeCenter(nodo, new PointF(ancro.getCenter().x + polar.x, ancro.getCenter().y + polar.y));
    }

    /**
     * Turns the node's position by curTheta about the item getItemById returns for the node's
     * depth, keeping its distance to that item, and sets center equal to position. Children and
     * bounds do not move, and nothing happens when no such item exists.
     */
    public void rotateAroundParent(BubbleLayout bbNode, float curTheta) {
        BubbleLayout bbParent = bbNode != null ? this.getItemById(bbNode.getDepth()) : null;
        if (bbParent == null) {
            return;
        }
        float theta = angleBetween(bbNode.getPosition(), bbParent.getPosition()) + curTheta;
        double dist = distance(bbNode, bbParent);
        bbNode.setPositionXY((float) (bbParent.getPosition().x + Math.sin(theta) * dist),
                (float) (bbParent.getPosition().y - dist * Math.cos(theta)));
        bbNode.setCenter(bbNode.getPosition());
    }

    /**
     * Tests whether angleA lies clockwise from angleB to angleC, with 0.05 rad slack at both ends.
     * A range crossing 0 is unwrapped by adding 2π to the upper end, and angleA is tried as is,
     * plus 2π and minus 2π. E.g. B 5.5, C 0.5 gives 5.45 to 6.83, so angleA 0.2 passes as 6.48.
     */
    public boolean inAngleRange(float angleA, float angleB, float angleC) {
        float angle;
        float lower = (float) (angleB - 0.05);
        float upper = (float) (angleC + 0.05);
        if (!(lower < upper)) {
            upper += 6.2831855f;
        }
        if (!(angleA >= lower) || !(angleA <= upper)) {
            if (angleA < lower) {
                angle = angleA + 6.2831855f;
                if ((angle >= lower) && (angle <= upper)) {
                    return true;
                }
            } else {
                angle = angleA;
            }
            if (angle > upper) {
                angle -= 6.2831855f;
            }
            if (!(angle >= lower) || !(angle <= upper)) {
                return false;
            }
        }
        return true;
    }
}
