/*
 * Holds the working geometry of one topic, or of a boundary without a parent topic, while a map is
 * laid out: center, bounds, width, height, the upper and left parts halfHeight and halfWidth, and
 * the boundaries from MapLayout.mapLinks that hold the topic. Measure methods grow these sizes and
 * the per-boundary sums baseline and extra from the children's sizes. Place methods move children
 * with moveTo, which carries whole subtrees, and pass a cursor and sibling index through
 * one-element arrays across recursive calls. applyPosition, updateBounds and commitLayout write
 * the results back to the topics, and flag 32768 marks items already counted or laid out.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import app.format.types.ElementId;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import app.sector.geom.AngleMath;

/**
 * Nodes form a tree through children and auxChildren. Nodes that createNodes builds for a boundary
 * are stored in MapLayout.layoutNodes with that boundary in anchor, and the other methods reach
 * them with MapLayout.findLayoutNode(boundary), which may return null. The MapLayout static fields
 * read here (mapLinks, links, layoutNodes, rootWidth, rootHeight, verticalGap, margin, autoLayout,
 * relayouting, anchorPoints, originalLayouts) are shared by every node of a layout run.
 */
public class LayoutNode {
    /**
     * Sum kept on a boundary's node: the arrange and compute*Offsets methods collect the heights
     * of the children inside the boundary here. computeOffset, getBottomExtent and getRightExtent
     * take half of it off each side around halfHeight. In arrangeVertically and
     * computeWidthOffsets a value of zero means that no child has reached this node yet.
     */
    public float baseline;
    /**
     * Starts as the topic's local bounds with its rotation cleared. moveTo and translate shift it
     * by the same delta as position, so its offset from the center stays the same.
     */
    public final RectF bounds;
    /**
     * Primary child nodes. Each moveTo or translate of this node shifts all of them by the same
     * delta. indexOfPosition expects them in ascending y.
     */
    public final Vector<LayoutNode> children;
    /**
     * Boundaries whose containsChild(topic) is true, in reverse order of MapLayout.mapLinks. The
     * placement walks read index 0 first and step through later entries to find the one that holds
     * a given sibling.
     */
    public final Vector<BoundaryShape> connectors;
    /**
     * Width counterpart of baseline on a boundary's node, filled by arrangeHorizontally and the
     * compute*Offsets methods. getTopExtent, getLeftExtent and measureSpan take half of it off
     * each side around halfWidth.
     */
    public float extra;
    /**
     * Part of height on the upper side of position. computeOffset and the extent getters treat
     * height minus halfHeight as the lower part, so this equals half the height only for a
     * symmetric node. For a collapsible topic the constructor sets it to the whole topic height.
     */
    public float halfHeight;
    /**
     * Part of width on the left side of position; width minus halfWidth is the right part.
     */
    public float halfWidth;
    /**
     * Full node height; for a node with children the measuring methods grow it to cover them.
     */
    public float height;
    /**
     * Layout mode of the topic's group, read once in the constructor. It stays null when the topic
     * has no group or is null. The fit and callout methods compare it with the Top, Bottom,
     * TopBottom and TimeBottom modes.
     */
    public LayoutMode layoutMode;
    /**
     * Nodes of callout groups attached to this topic. layoutChildren() and layoutAuxChildren()
     * place them, and moves, refreshes, bounds and commits visit them after the primary children.
     * Those two methods read topic.asGroup() of each entry without a null check, so each entry
     * must belong to a group.
     */
    public final Vector<LayoutNode> auxChildren;
    /**
     * Center of the node in map coordinates; applyPosition moves the topic's center here.
     */
    public final PointF position;
    /**
     * Null for a placeholder built for a boundary without a parent topic. The extent getters,
     * measureSpan and computeOffset handle null, but many other methods dereference it directly.
     */
    public final Topic topic;
    /**
     * Boundary this node was built for by createNodes; null for nodes of ordinary topics. The
     * extent getters and the padded forms of measureSpan and computeOffset read its gap offset, so
     * a node with a topic needs it set there.
     */
    public BoundaryShape anchor;
    /**
     * Full node width; measureWidths, measureChildren and the callout layouts grow it.
     */
    public float width;

    /**
     * Takes a snapshot of the topic's geometry. The order matters: the rotation is cleared and the
     * matrix and bounds are refreshed before getLocalBounds is read, so the stored bounds, width
     * and height belong to the upright topic. rotateChildren can rotate it again later. width and
     * height come from the bounds, while halfWidth and halfHeight come from getWidth and
     * getHeight.
     */
    public LayoutNode(Topic t) {
        this.position = new PointF();
        this.bounds = new RectF();
        this.connectors = new Vector();
        this.children = new Vector();
        this.auxChildren = new Vector();
        this.anchor = null;
        this.extra = 0.0f;
        this.baseline = 0.0f;
        this.topic = t;
        if (this.topic != null) {
            int i;
            if (this.topic.asGroup() != null) {
                this.layoutMode = this.topic.asGroup().getLayoutMode();
            }
            // There is a tolerance of 0.001, so a rotation that close to zero is left in place and
            // treated as upright; anything larger is reset before measuring.
            if (((double) Math.abs(this.topic.rotation)) > 0.001d) {
                this.topic.setRotation(0.0f);
                this.topic.updateMatrix();
                this.topic.updateBounds(true);
            }
            this.bounds.set(this.topic.getLocalBounds(true));
            this.width = this.bounds.width();
            this.height = this.bounds.height();
            // Because the halves come from the topic's own size and not from its bounds, any
            // amount by which the bounds exceed the topic falls into the right and lower parts
            // (width minus halfWidth, height minus halfHeight).
            this.halfWidth = this.topic.getWidth() * 0.5f;
            // For a collapsible topic halfHeight holds the whole getHeight, not half of it.
            if (this.topic.isCollapsible()) {
                this.halfHeight = this.topic.getHeight();
            } else {
                this.halfHeight = this.topic.getHeight() * 0.5f;
            }
            // The topic's stored position becomes the node center that moveTo shifts and
            // applyPosition writes back.
            this.position.set(this.topic.getPosition().toPointF());
            // collect the connectors that hold this node's topic
            for (i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
                if (MapLayout.mapLinks.get(i).containsChild(this.topic)) {
                    this.connectors.add(MapLayout.mapLinks.get(i));
                }
            }
            // Returns before the zeroing below, which is meant only for a null topic. At this
            // point connectors holds the map links that contain the topic, with the last link in
            // mapLinks first, because the loop runs backwards.
            return;
        }
        // Placeholder for a boundary without a parent topic: zero sizes, empty bounds, no
        // connectors and a null layoutMode. Its extent getters then return only the gap offset of
        // its anchor.
        this.height = 0.0f;
        this.width = 0.0f;
        this.halfHeight = 0.0f;
        this.halfWidth = 0.0f;
    }

    /**
     * Returns how far this subtree reaches along a slanted spine at ANGLE_RADIANS. A childless
     * node reaches 0 when vertical, or getWidth·sin(angle) when not. appendOffset subtracts
     * this.width minus the bounds height, so width 100 and height 40 take away 60.
     */
    public float measureExtent(boolean vertical, boolean appendOffset) {
        // The slant angle is used in radians with Math.sin and Math.tan throughout this method.
        float angle = LayoutConstants.ANGLE_RADIANS;
        // Childless node. Example with a 30° slant: a topic 100 wide reaches 50 along a horizontal
        // spine and 0 along a vertical one.
        if ( this.children.size() == 0) {
            float length;
            if (vertical) {
                length = 0.0f;
            } else {
                length = (float) (this.topic.getWidth() * Math.sin(angle));
            }
            if (appendOffset) {
                return length - (this.width - this.bounds.height());
            }
            return length;
        } else {
            float result;
            int i;
            PointF position = new PointF();
            // half is half the root topic's width. It pads the vertical measure at the end, and
            // for a MainTopic it also serves as the gap to this topic instead of verticalGap.
            float half = MapLayout.rootWidth * 0.5f;
            float gap = this.topic.getShapeType() == ElementId.ID4_MainTopic ? half : MapLayout.verticalGap;
            // Up mode walks the children from last to first and measures from the last child; the
            // other mode walks from the first child. In both, the reference child is measured
            // along the other axis (!vertical) and the others along the vertical axis (true), so
            // the recursion alternates axes level by level.
            if (LayoutConstants.isFishUpMode(this.topic.getLayout())) {
                result = 0.0f;
                for (i = this.children.size() - 1; i >= 0; i--) {
                    // Only position.y of this point is read later. It holds the reference child's
                    // y, from which each other child's distance along the spine is taken.
                    if (i == this.children.size() - 1) {
                        position.set(this.children.get(i).width, this.children.get(i).position.y);
                        // Horizontal result: the larger of the reference child's slanted reach
                        // plus its bounds width and its own width. A vertical measure simply
                        // stacks the bounds heights.
                        result += this.children.get(i).measureExtent(!vertical, false);
                        if (!vertical) {
                            result = Math.max(result + this.children.get(i).bounds.width(), this.children.get(i).width);
                        } else {
                            result += this.children.get(i).bounds.height();
                        }
                    } else {
                        if (!vertical) {
                            // tmp projects the y distance from the reference child onto the slant,
                            // so a child further along the spine needs its width plus that
                            // projected distance.
                            float tmp = (float) ((position.y - this.children.get(i).position.y) * Math.sin(angle));
                            float size = this.children.get(i).measureExtent(true, false);
                            RectF childBounds = this.children.get(i).bounds;
                            // Keeps the farthest reach so far. In this branch vertical is false,
                            // so the ternary picks the bounds height, as the non-up branch does.
                            result = Math.max(result, Math.max(size + ((vertical ? childBounds.width() : childBounds.height()) + half), this.children.get(i).width + tmp));
                        } else {
                            result += this.children.get(i).bounds.height();
                        }
                    }
                }
                if (!vertical) {
                    // This adds the spine run from the reference child up to this topic's y, plus
                    // half its getWidth, plus the gap, and then verticalGap. Up mode measures to
                    // the last child's middle and also adds that child's getHeight·tan(angle).
                    result = (float) (result + (((((this.position.y + (((double) this.topic.getWidth()) * 0.5d)) + ((double) gap)) - (this.children.lastElement().position.y + (((double) this.children.lastElement().topic.getHeight()) * 0.5d))) * Math.sin(angle)) + MapLayout.verticalGap));
                    result = (float) (((double) result) + (((double) this.children.lastElement().topic.getHeight()) * Math.tan(angle)));
                } else {
                    // A vertical measure ends with half the root width as padding.
                    result += half;
                }
            } else {
                result = 0.0f;
                // Same scheme walked forward from the first child.
                for (i = 0; i < this.children.size(); i++) {
                    if (i == 0) {
                        position.set(this.children.get(i).width, this.children.get(i).position.y);
                        result += this.children.get(i).measureExtent(!vertical, false);
                        if (!vertical) {
                            result = Math.max(result + this.children.get(i).bounds.width(), this.children.get(i).width);
                        } else {
                            result += this.children.get(i).bounds.height();
                        }
                    } else {
                        if (!vertical) {
                            float tmp2 = (float) ((position.y - this.children.get(i).position.y) * Math.sin(angle));
                            float size = this.children.get(i).measureExtent(true, false);
                            result = Math.max(result, Math.max(size + (this.children.get(i).bounds.height() + half), this.children.get(i).width + tmp2));
                        } else {
                            result += this.children.get(i).bounds.height();
                        }
                    }
                }
                if (!vertical) {
                    // Unlike up mode, this measures the spine run to the first child's position.y
                    // and adds no tan term for a child's height.
                    result = (float) (result + (((((this.position.y + (((double) this.topic.getWidth()) * 0.5d)) + ((double) gap)) - this.children.firstElement().position.y) * Math.sin(angle)) + MapLayout.verticalGap));
                } else {
                    result += half;
                }
            }
            if (appendOffset) {
                return result - (this.width - this.bounds.height());
            }
            return result;
        }
    }

    /**
     * In fish layouts, turns each child's branch onto the slant. With rotate true, each child is
     * rotated by TREE_SPACING degrees about a pivot beside it, its topic gets the matching
     * rotation, and its children and callouts follow. With rotate false, any rotation left on a
     * child topic is cleared. Layouts outside the fish modes are not touched.
     */
    public void rotateChildren(boolean rotate) {
        int i;
        LayoutMode layoutMode = this.topic.getLayout();
        // TREE_SPACING goes to Matrix.postRotate and setRotation, both of which take degrees, so
        // it is used in degrees here, unlike ANGLE_RADIANS elsewhere.
        float angle = LayoutConstants.TREE_SPACING;
        if (LayoutConstants.isFishMode(layoutMode)) {
            boolean isHorizontal;
            boolean isRight;
            PointF childPos;
            float[] axis;
            Vector<LayoutNode> newPos;
            int n;

            // isHorizontal is true exactly for FishLeft and FishRight.
            if (layoutMode != LayoutMode.OLyt_FishLeft) {
                if (layoutMode == LayoutMode.OLyt_FishRight) {
                    isHorizontal = true;
                } else {
                    isHorizontal = false;
                }
            } else {
                isHorizontal = true;
            }
            // isRight picks the side. Right fish modes pivot to the right of the child and rotate
            // one way; the others pivot to the left with the sign flipped.
            if (LayoutConstants.isFishRightMode(layoutMode)) {
                isRight = true;
            } else {
                isRight = false;
            }
            // Scratch objects reused for every child. Both vectors are cleared before each use, so
            // nothing carries over between children.
            PointF axisCenter = new PointF();
            Vector<PointF> auxChildPositions = new Vector();
            Vector<LayoutNode> auxGrandChild = new Vector();
            for (i = 0; i < this.children.size(); i++) {
                // mat rotates about the pivot beside the child and moves the child and its
                // grandchildren. matOrigin2 rotates about the child's own center and is used for
                // the child's callouts.
                Matrix mat = new Matrix();
                Matrix matOrigin2 = new Matrix();
                PointF axisCenter2 = new PointF();
                PointF newPos2 = new PointF(this.children.get(i).position.x, this.children.get(i).position.y);
                if (rotate) {
                    // Up or down comes from each child's own layout, so the siblings of one fish
                    // can slant in opposite directions.
                    boolean isUp = LayoutConstants.isFishUpMode(this.children.get(i).topic.getLayout());
                    if (isRight) {
                        if (isHorizontal) {
                            // On the right side the pivot sits half the child's getHeight to the
                            // right of the child. For FishLeft/FishRight it is at the parent's y;
                            // for other fish modes it is at the parent's y plus half the parent's
                            // getHeight.
                            axisCenter2.set(this.children.get(i).position.x + (this.children.get(i).topic.getHeight() * 0.5f), this.position.y);
                        } else {
                            axisCenter2.set(this.children.get(i).position.x + (this.children.get(i).topic.getHeight() * 0.5f), this.position.y + (this.topic.getHeight() * 0.5f));
                        }
                        // The same angle with the sign chosen by isUp goes into both matrices, so
                        // callouts turn by the same amount as the branch.
                        mat.postRotate(isUp ? angle : -angle, axisCenter2.x, axisCenter2.y);
                        matOrigin2.postRotate(isUp ? angle : -angle, this.children.get(i).position.x, this.children.get(i).position.y);
                        float[] points = new float[]{this.children.get(i).position.x, this.children.get(i).position.y};
                        mat.mapPoints(points);
                        newPos2.set(points[0], points[1]);
                        // Callouts are turned about the child's old center only when
                        // MapLayout.autoLayout is set. The child's moveTo below then translates
                        // them again by the child's own move, so they end up rotated and carried
                        // along with it.
                        if (MapLayout.autoLayout) {
                            newPos = this.children.get(i).auxChildren;
                            for (n = 0; n < newPos.size(); n++) {
                                childPos = new PointF(newPos.get(n).position.x, newPos.get(n).position.y);
                                axis = new float[]{childPos.x, childPos.y};
                                matOrigin2.mapPoints(axis);
                                childPos.set(axis[0], axis[1]);
                                newPos.get(n).moveTo(childPos.x, childPos.y);
                            }
                        }
                        // The child's old center is saved before moveTo changes it, because the
                        // grandchild anchors below are built from it.
                        axisCenter.set(this.children.get(i).position);
                        auxChildPositions.clear();
                        auxGrandChild.clear();
                        // Grandchild positions are recorded before the child's moveTo, because
                        // that move translates them. The loop after it sets them absolutely from
                        // these recorded values, so the translation is overwritten by the rotated
                        // result.
                        auxGrandChild.addAll(this.children.get(i).children);
                        n = 0;
                        while (n < auxGrandChild.size()) {
                            auxChildPositions.add(new PointF(auxGrandChild.get(n).position.x, auxGrandChild.get(n).position.y));
                            n++;
                        }
                        LayoutNode layoutNode = this.children.get(i);
                        // The topic rotation is the slant minus 90°. With a 30° slant this gives
                        // -60 when the child is up and -120 when it is down.
                        float a = isUp ? angle - 90.0f : (-angle) - 90.0f;
                        layoutNode.topic.setRotation(a);
                        this.children.get(i).moveTo(newPos2.x, newPos2.y);
                        for (n = 0; n < auxGrandChild.size(); n++) {
                            // Each grandchild is anchored to a point on the child's axis at its
                            // own y plus half its getHeight. Only that anchor goes through mat.
                            // The original offset (delta) is then added back, so the grandchild is
                            // moved but its offset is not rotated.
                            childPos = new PointF(axisCenter.x + (this.children.get(i).topic.getHeight() * 0.5f), auxChildPositions.get(n).y + (auxGrandChild.get(n).topic.getHeight() * 0.5f));
                            PointF delta = new PointF(auxChildPositions.get(n).x - childPos.x, auxChildPositions.get(n).y - childPos.y);
                            axis = new float[]{childPos.x, childPos.y};
                            mat.mapPoints(axis);
                            childPos.set(axis[0], axis[1]);
                            auxGrandChild.get(n).moveTo(childPos.x + delta.x, childPos.y + delta.y);
                        }
                    } else {
                        // This branch covers the fish modes for which isFishRightMode is false.
                        if (isHorizontal) {
                            // Mirror of the right-side case: the pivot is half the child's
                            // getHeight to the left, and the rotation sign is flipped.
                            axisCenter2.set(this.children.get(i).position.x - (this.children.get(i).topic.getHeight() * 0.5f), this.position.y);
                        } else {
                            axisCenter2.set(this.children.get(i).position.x - (this.children.get(i).topic.getHeight() * 0.5f), this.position.y + (this.topic.getHeight() * 0.5f));
                        }
                        // Both matrices take the flipped sign, so left-side branches turn the
                        // opposite way from right-side ones.
                        mat.postRotate(isUp ? -angle : angle, axisCenter2.x, axisCenter2.y);
                        matOrigin2.postRotate(isUp ? -angle : angle, this.children.get(i).position.x, this.children.get(i).position.y);
                        float[] points = new float[]{this.children.get(i).position.x, this.children.get(i).position.y};
                        mat.mapPoints(points);
                        newPos2.set(points[0], points[1]);
                        if (MapLayout.autoLayout) {
                            newPos = this.children.get(i).auxChildren;
                            for (n = 0; n < newPos.size(); n++) {
                                childPos = new PointF(newPos.get(n).position.x, newPos.get(n).position.y);
                                axis = new float[]{childPos.x, childPos.y};
                                matOrigin2.mapPoints(axis);
                                childPos.set(axis[0], axis[1]);
                                newPos.get(n).moveTo(childPos.x, childPos.y);
                            }
                        }
                        axisCenter.set(this.children.get(i).position);
                        auxChildPositions.clear();
                        auxGrandChild.clear();
                        auxGrandChild.addAll(this.children.get(i).children);
                        n = 0;
                        while (n < auxGrandChild.size()) {
                            auxChildPositions.add(new PointF(auxGrandChild.get(n).position.x, auxGrandChild.get(n).position.y));
                            n++;
                        }
                        LayoutNode layoutNode = this.children.get(i);
                        // Mirror of the right side: with a 30° slant the rotation is 60 when up
                        // and 120 when down.
                        float a = isUp ? (-angle) + 90.0f : angle + 90.0f;
                        layoutNode.topic.setRotation(a);
                        this.children.get(i).moveTo(newPos2.x, newPos2.y);
                        for (n = 0; n < auxGrandChild.size(); n++) {
                            childPos = new PointF(axisCenter.x - (this.children.get(i).topic.getHeight() * 0.5f), auxChildPositions.get(n).y + (auxGrandChild.get(n).topic.getHeight() * 0.5f));
                            PointF delta = new PointF(auxChildPositions.get(n).x - childPos.x, auxChildPositions.get(n).y - childPos.y);
                            axis = new float[]{childPos.x, childPos.y};
                            mat.mapPoints(axis);
                            childPos.set(axis[0], axis[1]);
                            auxGrandChild.get(n).moveTo(childPos.x + delta.x, childPos.y + delta.y);
                        }
                    }
                } else if (Math.abs(this.children.get(i).topic.rotation) > 0.0f) {
                    this.children.get(i).topic.setRotation(0.0f);
                }
            }
        }
    }

    /**
     * Adds up in the baseline of each boundary node reached from the children's connectors the
     * height that boundary must cover, and then raises the baselines of outer boundaries for the
     * inner ones. hasEvenChildCount chooses the rule: when true, the heights are stacked with
     * space between; when false, the tallest child counts, followed by one gap per boundary.
     */
    public void arrangeVertically(float space) {
        int j;
        int n;
        // bCenterAlign is false when the topic reports an even child count, and that selects the
        // stacking branch below.
        boolean bCenterAlign = !this.topic.hasEvenChildCount();
        float a = LayoutConstants.ANGLE_RADIANS;
        List<LayoutNode> parents = new ArrayList();

        if (!bCenterAlign) {
            for (int i = 0; i < this.children.size(); i++) {
                // dH is the slant rise of the child topic's height; with a 30° angle and a height
                // of 40 it is 20.
                float dH = (float) (this.children.get(i).topic.getHeight() * Math.sin(a));

                for (j = 0; j < this.children.get(i).connectors.size(); j++) {
                    // Boundaries that findLayoutNode has no node for are skipped.
                    LayoutNode pNode = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                    if (pNode != null) {
                        // A zero baseline is taken to mean this is the first child to reach the
                        // boundary. The sum starts with this child's height and the slant terms;
                        // each later child adds its height plus space.
                        if (pNode.baseline == 0.0f) {
                            pNode.baseline = this.children.get(i).height + dH;
                            // Example with a = 30°, a child height of 40 and getHeight/getHeight
                            // both 40: 40 + 40·0.5 + (40 − 40·0.866) ≈ 65.4. A connector shared
                            // with other children then adds twice its gap.
                            pNode.baseline = (float) (((double) pNode.baseline) + (((double) this.children.get(i).topic.getHeight()) - (((double) this.children.get(i).topic.getHeight()) * Math.cos(a))));
                            if (!this.children.get(i).connectors.get(j).isOnlyChild(this.children.get(i).topic)) {
                                pNode.baseline = pNode.baseline + (this.children.get(i).connectors.get(j).getGapOffset(true) * 2.0f);
                            }
                        } else {
                            LayoutNode layoutNode = pNode;
                            layoutNode.baseline += this.children.get(i).height + space;
                        }
                        // parents lists each touched boundary node once, in the order it was first
                        // reached.
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            // Nesting only matters when at least two boundary nodes were touched.
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                // Orders the touched nodes by the place of their anchor in mapLinks, from the last
                // link to the first. A node whose anchor is not in mapLinks is left out of this
                // step. Offsets flow only from earlier entries of layoutedNode to later ones.
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    j = 0;
                    while (j < parents.size()) {
                        if (parents.get(j).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add(parents.get(j));
                            break;
                        } else {
                            j++;
                        }
                    }
                }
                for (n = 0; n < layoutedNode.size(); n++) {
                    float[] needH = new float[]{0.0f};
                    float offset;
                    // A missing anchor, or one with at most one child per getChildTopicCount,
                    // passes nothing on.
                    if (layoutedNode.get(n).anchor == null || layoutedNode.get(n).anchor.getChildTopicCount() <= 1) {
                        offset = 0.0f;
                    } else {
                        LayoutNode layoutNode2 = layoutedNode.get(n);
                        // offset is the padded span above and below from computeOffset. It is
                        // added to each later node whose distinct anchor contains all of this
                        // one's.
                        offset = layoutNode2.computeOffset(needH, true, true);
                    }
                    if (offset > 0.0f) {
                        for (j = n + 1; j < layoutedNode.size(); j++) {
                            // Skips nodes with the same anchor, so a node never raises itself or
                            // another node of the same boundary.
                            if (layoutedNode.get(n).anchor != layoutedNode.get(j).anchor && layoutedNode.get(j).anchor.containsAllOf(layoutedNode.get(n).anchor)) {
                                LayoutNode layoutNode3 = layoutedNode.get(j);
                                layoutNode3.baseline += offset;
                            }
                        }
                    }
                }
            }
        } else {
            // Single-column case: the tallest child reaching each boundary sets its starting
            // baseline.
            for (int i = 0; i < this.children.size(); i++) {
                for (j = 0; j < this.children.get(i).connectors.size(); j++) {
                    LayoutNode pNode = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                    if (pNode != null) {
                        pNode.baseline = Math.max(pNode.baseline, this.children.get(i).height);
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            // flag 32768 marks connectors whose gap has already been added
            for (int i = 0; i < this.children.size(); i++) {
                for (j = 0; j < this.children.get(i).connectors.size(); j++) {
                    float v = this.children.get(i).connectors.get(j).getGapOffset(true);
                    LayoutNode pNode = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                    // Each boundary adds, once per pass however many children share it, its gap
                    // and, for a node with a topic, its own height and either the summary spacing
                    // or the plain spacing.
                    if (pNode != null && !this.children.get(i).connectors.get(j).hasFlag(32768)) {
                        if (!this.children.get(i).connectors.get(j).isOnlyChild(this.children.get(i).topic)) {
                            pNode.baseline += v;
                            if (pNode.topic != null) {
                                pNode.baseline += pNode.height + (this.children.get(i).connectors.get(j).isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT);
                            }
                        }
                        // The flag is set even when nothing was added, so whether a shared
                        // boundary adds anything is decided by the first child found in it.
                        this.children.get(i).connectors.get(j).addFlags(32768, false);
                    }
                }
            }
            // Removes the marker from every map link, so later passes and the nesting step below
            // start clean.
            for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                MapLayout.mapLinks.get(n).clearFlags(32768);
            }
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    MapLayout.mapLinks.get(n).clearFlags(32768);
                    j = 0;
                    while (j < parents.size()) {
                        if (parents.get(j).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add(parents.get(j));
                            break;
                        } else {
                            j++;
                        }
                    }
                }
                // Keeps outer boundaries clear of inner ones: each later node whose anchor
                // contains all of an earlier one gets a baseline at least offset above the inner
                // baseline. For example, baseline 100, offset 30 and inner baseline 90 give
                // max(70, 90) + 30 = 120.
                for (n = 0; n < layoutedNode.size(); n++) {
                    j = n + 1;
                    while (j < layoutedNode.size()) {
                        if (layoutedNode.get(j).anchor.containsAllOf(layoutedNode.get(n).anchor)) {
                            float offset = 0.0f;
                            if (layoutedNode.get(j).topic != null) {
                                // offset is the outer node's own height and spacing when it has a
                                // topic, plus its gap unless its boundary has exactly one child.
                                offset = (layoutedNode.get(j).height + (layoutedNode.get(j).anchor.isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT)) + 0.0f;
                            }
                            // A connector with exactly one child per getChildTopicCount adds no gap.
                            if (layoutedNode.get(j).anchor.getChildTopicCount() != 1) {
                                offset += layoutedNode.get(j).anchor.getGapOffset(true);
                            }
                            LayoutNode layoutNode4 = layoutedNode.get(j);
                            layoutNode4.baseline = Math.max(layoutedNode.get(j).baseline - offset, layoutedNode.get(n).baseline) + offset;
                        }
                        j++;
                    }
                }
            }
        }
    }

    /**
     * Width counterpart of arrangeVertically: fills extra on the boundary nodes reached from the
     * children's connectors. One branch stacks widths with space between; the other keeps the
     * widest child plus a slant allowance and then adds one gap per boundary. Afterwards, outer
     * boundaries take on the span of the inner ones.
     */
    public void arrangeHorizontally(float space) {
        int j;
        int n;
        // Here the stacking branch runs when hasEvenChildCount is false, the opposite of
        // arrangeVertically.
        boolean bEvenAlign = !this.topic.hasEvenChildCount();
        float angle = LayoutConstants.ANGLE_RADIANS;
        List<LayoutNode> parents = new ArrayList();

        if (bEvenAlign) {
            for (int i = 0; i < this.children.size(); i++) {
                for (j = 0; j < this.children.get(i).connectors.size(); j++) {
                    LayoutNode pNode = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                    if (pNode != null) {
                        // A zero extra marks the first child to reach the boundary: it starts with
                        // the child's width plus a gap on each side when isOnlyChild is false.
                        // Each later child adds its width plus space.
                        if (pNode.extra == 0.0f) {
                            pNode.extra = this.children.get(i).width;
                            if (!this.children.get(i).connectors.get(j).isOnlyChild(this.children.get(i).topic)) {
                                pNode.extra = pNode.extra + (this.children.get(i).connectors.get(j).getGapOffset(true) * 2.0f);
                            }
                        } else {
                            LayoutNode layoutNode = pNode;
                            layoutNode.extra += this.children.get(i).width + space;
                        }
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            // Ordering and propagation follow arrangeVertically, using widths instead of heights.
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    j = 0;
                    while (j < parents.size()) {
                        if (parents.get(j).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add(parents.get(j));
                            break;
                        } else {
                            j++;
                        }
                    }
                }
                for (n = 0; n < layoutedNode.size(); n++) {
                    float needW;
                    // Connectors that are missing or have at most one child per getChildTopicCount
                    // pass nothing on to the connectors around them.
                    if (layoutedNode.get(n).anchor == null || layoutedNode.get(n).anchor.getChildTopicCount() <= 1) {
                        needW = 0.0f;
                    } else {
                        // needW is the boundary's padded row span from measureSpan: both sides
                        // around halfWidth, less half of extra each, plus two gaps.
                        needW = layoutedNode.get(n).measureSpan(true);
                    }
                    if (needW > 0.0f) {
                        for (j = n + 1; j < layoutedNode.size(); j++) {
                            // Every later node whose anchor contains all of this one's grows wider
                            // by needW.
                            if (layoutedNode.get(j).anchor.containsAllOf(layoutedNode.get(n).anchor)) {
                                LayoutNode layoutNode2 = layoutedNode.get(j);
                                layoutNode2.extra += needW;
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                // Example: verticalGap 20, getHeight 40 and tan 30° ≈ 0.577 give 43.1. A child
                // 100 wide then asks for 143.1.
                float widenH = (float) (MapLayout.verticalGap + (this.children.get(i).topic.getHeight() * Math.tan(angle)));
                for (j = 0; j < this.children.get(i).connectors.size(); j++) {
                    LayoutNode pNode = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                    if (pNode != null) {
                        // The widest requirement wins; widths of children in the same boundary are
                        // not added together here.
                        pNode.extra = Math.max(pNode.extra, widenH + this.children.get(i).width);
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            // flag 32768 marks connectors whose gap has already been added
            for (int i = 0; i < this.children.size(); i++) {
                for (j = 0; j < this.children.get(i).connectors.size(); j++) {
                    float fGapTmp = this.children.get(i).connectors.get(j).getGapOffset(true);
                    LayoutNode pNode = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                    // Once per boundary in each pass, marked with flag 32768: adds the gap and,
                    // for a node with a topic, its own width and spacing.
                    if (pNode != null && !this.children.get(i).connectors.get(j).hasFlag(32768)) {
                        if (!this.children.get(i).connectors.get(j).isOnlyChild(this.children.get(i).topic)) {
                            pNode.extra += fGapTmp;
                            if (pNode.topic != null) {
                                pNode.extra += pNode.width + (this.children.get(i).connectors.get(j).isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT);
                            }
                        }
                        // Set on the first child that reaches the boundary, whether or not
                        // anything was added.
                        this.children.get(i).connectors.get(j).addFlags(32768, false);
                    }
                }
            }
            for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                MapLayout.mapLinks.get(n).clearFlags(32768);
            }
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    MapLayout.mapLinks.get(n).clearFlags(32768);
                    j = 0;
                    while (j < parents.size()) {
                        if (parents.get(j).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add(parents.get(j));
                            break;
                        } else {
                            j++;
                        }
                    }
                }
                // Raises each outer node's extra so it exceeds the inner node's extra by widen.
                // widen is the own width and spacing of a node with a topic, plus the gap unless
                // the boundary has exactly one child.
                for (n = 0; n < layoutedNode.size(); n++) {
                    j = n + 1;
                    while (j < layoutedNode.size()) {
                        if (layoutedNode.get(j).anchor.containsAllOf(layoutedNode.get(n).anchor)) {
                            float widen = 0.0f;
                            if (layoutedNode.get(j).topic != null) {
                                widen = (layoutedNode.get(j).width + (layoutedNode.get(j).anchor.isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT)) + 0.0f;
                            }
                            if (layoutedNode.get(j).anchor.getChildTopicCount() != 1) {
                                widen += layoutedNode.get(j).anchor.getGapOffset(true);
                            }
                            LayoutNode layoutNode3 = layoutedNode.get(j);
                            layoutNode3.extra = Math.max(layoutedNode.get(j).extra - widen, layoutedNode.get(n).extra) + widen;
                        }
                        j++;
                    }
                }
            }
        }
    }

    public boolean hasChildren() {
        if (this.children.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least one topic in the list is not being edited; an empty list gives
     * false. The fit methods call it with a list that holds only this node's topic.
     */
    public boolean anyVisible(Vector<Topic> children2) {
        if (children2.size() == 0) {
            return false;
        }
        for (int i = 0; i < children2.size(); i++) {
            if (!children2.get(i).isEditing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to fit a callout group above or below this node. It steps the group's y in offsets[1]
     * 5 units at a time until the subtree's bounds clear this node's area and the areas of the
     * nested levels below it, and moves the group sideways once per level through adjustHorizontal
     * when the overlap is too tall. Returns true when the caller should use its default spot,
     * false when offsets hold a fitted place. offsets is {x, y, extent, extent} as
     * layoutChildren() passes it.
     */
    public boolean fitSubtreeVertically(LayoutNode node, float[] offsets) {
        CalloutShape group = node.topic.asGroup();
        if (group == null) {
            // A node without a group cannot be fitted, so true sends the caller to its default
            // spot.
            return true;
        }
        PointF center = this.topic.position.toPointF();
        PointF nodePosition = node.position;
        LayoutMode groupMode = group.getResolvedLayout();
        LayoutMode nodeMode = node.layoutMode;
        float margin = MapLayout.margin;
        // upward is true for Top and TopBottom groups. For TopBottom it depends on whether the
        // parent's center lies below the node.
        boolean upward = groupMode == LayoutMode.OLyt_Top || groupMode == LayoutMode.OLyt_TopBottom;
        if (groupMode == LayoutMode.OLyt_TopBottom) {
            upward = center.y > nodePosition.y;
        }
        // beforeParent picks which reach slot is updated at the end. For side child modes it is
        // whether the node lies below the parent's center; for top and bottom child modes, whether
        // it lies left of it.
        boolean beforeParent = nodeMode != LayoutMode.OLyt_Top && nodeMode != LayoutMode.OLyt_Bottom
                && nodeMode != LayoutMode.OLyt_TopBottom && nodeMode != LayoutMode.OLyt_TimeBottom
                ? nodePosition.y > center.y : center.x > nodePosition.x;
        RectF rect = new RectF();
        // The subtree rectangle is the node's bounds grown to cover each related topic of the
        // group, collected by collectRelated with the same arguments storeBounds uses.
        RectF subtreeBounds = new RectF(node.bounds);
        Vector<Topic> related = new Vector<>();
        group.collectRelated(related, true, 3, true);
        for (int i = 0; i < related.size(); i++) {
            rect = related.get(i).getLocalBounds(true);
            subtreeBounds.union(rect);
        }
        // The side that faces the parent is clamped to this node's bounds, so only the part beyond
        // that edge is tested.
        if (upward) {
            if (subtreeBounds.bottom > this.bounds.bottom) {
                subtreeBounds.bottom = this.bounds.bottom;
            }
        } else {
            if (subtreeBounds.top < this.bounds.top) {
                subtreeBounds.top = this.bounds.top;
            }
        }
        // overlapping is whether the subtree comes within margin of this node on the side where it
        // sits. The sideways shift and the final check both depend on it.
        boolean overlapping = upward && subtreeBounds.top < this.bounds.bottom + margin
                || !upward && subtreeBounds.bottom > this.bounds.top - margin;

        // Areas occupied by this node and by each nested level below it
        Vector<RectF> areas = new Vector<>();
        Vector<Topic> owners = new Vector<>();
        // The first area is a copy of this node's bounds enlarged by margin on every side, so the
        // node's own bounds do not grow with each call. The nudges below measure from it.
        RectF area = new RectF(this.bounds);
        area.inset(-margin, -margin);
        areas.add(area);
        owners.add(this.topic);
        // roots holds only this topic, so the walk below runs while this topic is not being edited
        // and the current node still has children.
        Vector<Topic> roots = new Vector<>();
        roots.add(this.topic);
        LayoutNode current = this;
        // Each step adds one area: the union of the current node's children's bounds, leaving out
        // bounds whose left or top is not positive, grown by margin. It then descends to the first
        // child whose topic has no group, or to the last child if all of them have one.
        while (anyVisible(roots) && current.children.size() != 0) {
            rect = new RectF();
            RectF childBounds = new RectF();
            for (int i = 0; i < current.children.size(); i++) {
                childBounds.set(current.children.get(i).bounds);
                if (childBounds.left > 0.0F && childBounds.top > 0.0F) {
                    rect.union(childBounds);
                }
            }
            LayoutNode parent = current;
            for (int i = 0; parent.children.size() > i; i++) {
                current = parent.children.get(i);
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
        // Starting limit; level 0 always replaces it before it is first read.
        float limit = 40.0F;
        for (int level = 0; level < owners.size(); level++) {
            // The limit is recomputed at level 0 and for owners whose getSuperId equals this
            // topic's id. It is 0.7 of the smaller of the larger of area height and owner height,
            // and the subtree height. For example, area 100, owner 40 and subtree 80 give min(100,
            // 80) × 0.7 = 56.
            if (level == 0 || owners.get(level).getSuperId() == this.topic.getId()) {
                limit = Math.min(Math.max(areas.get(level).height(), owners.get(level).getHeight()),
                        subtreeBounds.height()) * 0.7F;
            }
            // canShift allows one sideways shift per level; adjustHorizontal clears it.
            boolean[] canShift = {true};
            int steps = 0;
            // Loops while the subtree still meets this level's area. Each pass nudges, shifts
            // sideways, or returns.
            while (RectF.intersects(subtreeBounds, areas.get(level))) {
                rect.set(subtreeBounds);
                rect.intersect(areas.get(level));
                shift: {
                    // An overlap taller than the limit cannot be cleared by vertical nudges. A
                    // sideways shift is tried once, and only while overlapping; otherwise the
                    // default spot is used.
                    if (rect.height() > limit) {
                        if (!canShift[0] || !overlapping) {
                            return true;
                        }
                        adjustHorizontal(areas, beforeParent, node, subtreeBounds, offsets, group, level, canShift);
                    } else {
                        if (upward) {
                            // Upward case: while the subtree bottom minus the limit lies above the
                            // area's bottom minus this node's height, y steps up by 5. Past that
                            // point, a group whose lower half passes the area's bottom is pulled
                            // up by at most 5 and then shifted sideways or sent to the default
                            // spot; otherwise y steps down by 5.
                            if (subtreeBounds.bottom - limit < area.bottom - this.height) {
                                offsets[1] -= 5.0F;
                                subtreeBounds.top -= 5.0F;
                            } else {
                                // This is how far the group's half height passes the first
                                // area's bottom. Example: offsets[1] = 200, group height 60 and bottom
                                // 220 give 10, so offsets[1] moves by min(5, 10) = 5.
                                float excess = offsets[1] + group.getHeight() * 0.5F - area.bottom;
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
                            // Downward mirror: y steps down by 5 while the subtree top plus the
                            // limit lies below the area top plus this node's height. Otherwise the
                            // group's upper half is checked against the area top.
                            if (top + limit > area.top + this.height) {
                                offsets[1] += 5.0F;
                                subtreeBounds.top = top + 5.0F;
                            } else {
                                float excess = offsets[1] - group.getHeight() * 0.5F - area.top;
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
                        // Gives up after 500 nudges at one level (the count restarts for each
                        // level) and sends the caller to its default spot.
                        steps++;
                        if (steps > 500) {
                            return true;
                        }
                    }
                }
                // Any pass through the loop, including a sideways shift, counts as a move.
                moved = true;
            }
        }
        // Nothing moved, yet the subtree sits close. The group's rectangle at offsets[1] is tested
        // against every area, and any hit sends the caller to its default spot.
        if (!moved && overlapping) {
            rect.set(subtreeBounds);
            if (upward) {
                // Only the edge facing away from the parent is rebuilt, from offsets[1] and the
                // group height.
                rect.bottom = offsets[1] + node.bounds.height() - group.getHeight() * 0.5F;
            } else {
                rect.top = offsets[1] - group.getHeight() * 0.5F;
            }
            for (int i = 0; i < areas.size(); i++) {
                if (RectF.intersects(rect, areas.get(i))) {
                    return true;
                }
            }
        }
        // Nothing moved and nothing is near, so the default spot is fine and true is returned.
        if (!moved && !overlapping) {
            return true;
        }
        // Records how far the fitted group reaches sideways from the parent's center, keeping the
        // larger value: offsets[2] when beforeParent, offsets[3] otherwise. For example, center.x
        // 300, x 200 and halfWidth 40 give 140.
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
     * Left-or-right counterpart of fitSubtreeVertically. It steps the group's x in offsets[0] by 5
     * until its subtree clears the areas, and uses adjustVertical once per level when the overlap
     * is too wide. Returns true for the caller's default spot, false when offsets hold a fitted
     * place. In the false case, offsets[2] or offsets[3] receives the vertical reach, including
     * any y change made by adjustVertical.
     */
    public boolean fitSubtreeHorizontally(LayoutNode node, float[] offsets) {
        CalloutShape group = node.topic.asGroup();
        if (group == null) {
            return true;
        }
        PointF center = this.topic.position.toPointF();
        PointF groupCenter = group.position.toPointF();
        LayoutMode groupMode = group.getResolvedLayout();
        LayoutMode nodeMode = node.layoutMode;
        float margin = MapLayout.margin;
        // leftward holds for LeftMap, LeftTree and LeftTreeUp groups. For MapDown it depends on
        // which side of the parent's center the group lies.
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
        // Unlike the vertical version, the whole subtree is slid until its parent-facing edge sits
        // on this node's edge, so it keeps its width.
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
        // Saved so that the reach recorded at the end can include how far y moved during the fit.
        float startY = offsets[1];

        // Areas occupied by this node and by each nested level below it
        Vector<RectF> areas = new Vector<>();
        Vector<Topic> owners = new Vector<>();
        // The first area is a copy of this node's bounds enlarged by margin, so the node's own
        // bounds do not grow with each call. The nudges below measure from it.
        RectF area = new RectF(this.bounds);
        area.inset(-margin, -margin);
        areas.add(area);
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
            // The search starts from the first child when beforeParent and from the last child
            // otherwise. Each step makes the child at index the current node and goes on while
            // that topic has a group.
            int index;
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
            // Areas also gain 12 units beyond margin: on the right for a leftward group, on the
            // left otherwise.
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
        // Starting limit; level 0 always replaces it before it is first read.
        float limit = 45.0F;
        for (int level = 0; level < owners.size(); level++) {
            // The limit is 0.7 of the smaller of the larger of area width and owner width, and the
            // subtree width; it is recomputed at level 0 and for direct children of this topic.
            if (level == 0 || owners.get(level).getSuperId() == this.topic.getId()) {
                limit = Math.min(Math.max(areas.get(level).width(), owners.get(level).getWidth()),
                        subtreeBounds.width()) * 0.7F;
            }
            boolean[] canShift = {true};
            int steps = 0;
            while (RectF.intersects(subtreeBounds, areas.get(level))) {
                rect.set(subtreeBounds);
                rect.intersect(areas.get(level));
                shift: {
                    // An overlap wider than the limit is handled once per level by moving the
                    // group up or down with adjustVertical.
                    if (rect.width() > limit) {
                        if (!canShift[0] || !overlapping) {
                            return true;
                        }
                        adjustVertical(areas, beforeParent, node, subtreeBounds, offsets, level, canShift);
                    } else {
                        if (leftward) {
                            // Leftward: while the subtree's right edge minus the limit is left of
                            // the area's right minus this node's width, x steps left by 5.
                            // Otherwise a group whose right half passes the area is pulled left by
                            // at most 5 and shifted vertically or sent to the default spot, or
                            // else x steps right by 5.
                            if (subtreeBounds.right - limit < area.right - this.width) {
                                offsets[0] -= 5.0F;
                                subtreeBounds.offset(-5.0F, 0.0F);
                            } else {
                                float excess = offsets[0] + group.getWidth() * 0.5F - area.right;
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
                            // Rightward mirror, measured from the subtree's left edge and the
                            // area's left.
                            if (left + limit > area.left + this.width) {
                                offsets[0] += 5.0F;
                                subtreeBounds.offset(5.0F, 0.0F);
                            } else {
                                float excess = offsets[0] - group.getWidth() * 0.5F - area.left;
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
                        // Gives up after 500 nudges at one level.
                        if (steps > 500) {
                            return true;
                        }
                    }
                }
                moved = true;
            }
        }
        // Rebuilds the group's rectangle at offsets[0], keeping its width, and returns true if it
        // meets any area.
        if (!moved && overlapping) {
            rect.set(subtreeBounds);
            if (leftward) {
                rect.offset(offsets[0] + node.bounds.width() - group.getWidth() * 0.5F - rect.right, 0.0F);
            } else {
                rect.offset(offsets[0] - group.getWidth() * 0.5F - rect.left, 0.0F);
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
        // Records the vertical reach from the parent's center plus the absolute y change since
        // startY. When beforeParent, it is measured with the upper part; otherwise with the lower
        // part. For example, center.y 300, group y 200, halfHeight 30 and a y change of 10 give
        // 140.
        if (beforeParent) {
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
        // Builds one node for each boundary of this topic that has not yet been seen in
        // MapLayout.links. A boundary with a parent topic gets a node for that topic, which
        // MapLayout.layoutSubtree lays out at once with this topic's layout. A boundary without
        // one gets a placeholder. Both kinds are added to MapLayout.layoutNodes with the boundary
        // as anchor.
        for (BoundaryShape conn : connectors) {
            // Объект уже хоть раз встречался?
            if (MapLayout.links.contains(conn)) continue;
            // Recording the boundary before laying it out keeps a boundary that holds several
            // topics from getting a second node when a later topic reaches it.
            MapLayout.links.add(conn);

            // The boundary's innerRect is emptied before the boundary is laid out again.
            conn.innerRect.setEmpty();
            Topic anchorTopic = conn.getParentTopic();

            if (anchorTopic != null) {
                // The parent topic takes this topic's layout before its node takes a snapshot of
                // its geometry.
                anchorTopic.applyLayoutPreference(this.topic.getLayout());
                LayoutNode subRoot = new LayoutNode(anchorTopic);
                subRoot.anchor = conn;
                MapLayout.layoutSubtree(subRoot, this.topic.getLayout(), false);
                MapLayout.layoutNodes.add(subRoot);
            } else {
                LayoutNode supportRoot = new LayoutNode(null);
                supportRoot.anchor = conn;
                MapLayout.layoutNodes.add(supportRoot);
            }
        }
    }

    /**
     * Moves this node's center to an absolute point and carries the whole subtree, children and
     * callouts, by the same delta through translate. For example, moving from (10, 10) to (30, 5)
     * shifts every descendant by (20, -5). bounds move as well, so their offset from the center is
     * kept.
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
     * Relative move of this node and every descendant by (dx, dy), keeping their layout relative
     * to each other.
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
        // A null node stores nothing. Note that the subtree is measured from this node's topic,
        // while the first two stored sizes come from node.
        if (node == null) return;
        RectF subtree = new RectF();
        RectF local = new RectF();
        Vector<Topic> v = new Vector<Topic>();
        // The subtree is this topic plus the topics collectRelated adds to v.
        v.add(this.topic);
        this.topic.collectRelated(v, true, 3, true);
        int i = 0;
        while (i < v.size()) {
            Shape owner = (v.get(i)).getVisibleOwner(false);
            CalloutShape callout = null;
            if (owner != null) {
                callout = owner.asGroup();
            }
            // Topics whose visible owner is a group with this topic's id as its callout id are
            // left out of the subtree rectangle.
            if (callout == null || callout.getCalloutId() != this.topic.getId()) {
                local.set((v.get(i)).getLocalBounds(true));
                // A topic whose left or top is negative empties the subtree and stops the walk, so
                // the stored subtree size becomes 0;0.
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
            // Example: a node 120 by 40 and a subtree 300 by 200 give "120.0;40.0;300.0;200.0",
            // stored under node's topic in the page's nodeTexts. No page means nothing is stored.
            String nodeSize = node.width + ";" + node.height;
            String subtreeSize = subtree.width() + ";" + subtree.height();
            String text = nodeSize + ";" + subtreeSize;
            page.nodeTexts.put(node.topic, text);
        }
    }

    /**
     * Clears flag 32768 on each topic and anchor boundary in this subtree. getBounds and
     * layoutSubtree read that flag as the laid-out marker, so this makes the whole subtree count
     * as not yet laid out.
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
     * Returns the tallest upper part, halfHeight plus half the topic height for text style
     * rotation 5, among the children from start on whose extent stays on the near side of limit as
     * they are laid along a row from pos. The result starts at the start child's halfHeight.
     * forward tests pos plus halfWidth below limit; the backward form tests pos minus the right
     * part above limit.
     */
    public float computeSpan(int start, boolean forward, float pos, float limit, float spacing) {
        float span = this.children.get(start).halfHeight;
        for (int i = start; i < this.children.size(); i++) {
            float topicHalf = 0.0F;
            if (this.children.get(i).topic.getShapeTextStyle().getRotation() == 5) {
                topicHalf = this.children.get(i).topic.getHeight() * 0.5F;
            }
            if (forward) {
                if (this.children.get(i).halfWidth + pos < limit) {
                    span = Math.max(span, this.children.get(i).halfHeight + topicHalf);
                }
                // pos moves after the test and not at all for the start child, so the first two
                // children are tested at the same pos. For example, pos 100, limit 150 and a
                // second child with halfWidth 40 and halfHeight 35 give a span of at least 35.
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
     * How far a boundary node reaches past its children along the row: gap offset plus the part of
     * halfWidth not covered by half of extra, clamped at zero. For example, gap 10, halfWidth 80
     * and extra 100 give 10 + 30 = 40. Returns 0 without an anchor, and just the gap without a
     * topic.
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
     * Unlike the other three getters, this takes the larger of the gap and halfHeight minus half
     * of baseline, not their sum: gap 10, halfHeight 50 and baseline 40 give 30. A node with a
     * topic needs a non-null anchor here; a placeholder without an anchor gives 0.
     */
    public float getBottomExtent() {
        return this.topic != null ? Math.max(this.anchor.getGapOffset(true), this.halfHeight - 0.5f * this.baseline) : (this.anchor != null ? this.anchor.getGapOffset(true) : 0.0f);
    }

    /**
     * Gap offset plus the right part of width beyond half of extra, clamped at zero. For example,
     * gap 5, width 200, halfWidth 80 and extra 100 give 5 + 70 = 75.
     */
    public float getLeftExtent() {
        return this.topic != null ? this.anchor.getGapOffset(true) + Math.max(0.0f, this.width - this.halfWidth - 0.5f * this.extra) : (this.anchor != null ? this.anchor.getGapOffset(true) : 0.0f);
    }

    /**
     * Gap offset plus the lower part of height beyond half of baseline. For example, gap 5, height
     * 120, halfHeight 40 and baseline 60 give 5 + 50 = 55.
     */
    public float getRightExtent() {
        return this.topic != null ? this.anchor.getGapOffset(true) + Math.max(0.0f, this.height - this.halfHeight - 0.5f * this.baseline) : (this.anchor != null ? this.anchor.getGapOffset(true) : 0.0f);
    }

    /**
     * Stacks the children down a column at x, starting below y. Each gap is chosen between minGap
     * (from the root height) and spacing: when a child's upper part, or the previous child's lower
     * part, sticks out beyond its own bounds, the gap shrinks by that overhang, but never below
     * minGap. Example: y 0, spacing 10, and a child with height 40, halfHeight 20 and a 40-high
     * topic and bounds give gap 10, center y 30 and next y 50.
     */
    public void layoutChildren(float x, float y, float spacing) {
        float minGap = LayoutConstants.getTopOffset(MapLayout.rootHeight);
        for (int i = 0; i < this.children.size(); i++) {
            float childHeight = this.children.get(i).height;
            float topicHeight = this.children.get(i).topic.getHeight();
            float boundsHeight = this.children.get(i).bounds.height();
            float childHalf = this.children.get(i).halfHeight;
            float topicHalf = topicHeight * 0.5F;
            // below is the part of the bounds under the topic's center.
            float below = boundsHeight - topicHalf;
            float prevBelow;
            float prevBoundsBelow;
            if (i > 0) {
                int prev = i - 1;
                // prevBelow is the previous node's lower part and prevBoundsBelow the same part
                // measured on its bounds; the difference is how far the previous subtree hangs
                // below its bounds.
                prevBelow = this.children.get(prev).height - this.children.get(prev).halfHeight;
                prevBoundsBelow = this.children.get(prev).bounds.height() - this.children.get(prev).topic.getHeight() * 0.5F;
            } else {
                prevBelow = 0.0F;
                prevBoundsBelow = 0.0F;
            }
            float gap;
            // First child: if its upper part exceeds half the topic height, the excess is taken
            // from spacing, with minGap as the floor. If even minGap would not fit within half the
            // topic height plus spacing, minGap itself is used.
            if (i == 0) {
                double half = topicHeight * 0.5;
                if (childHalf > half) {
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
                // A later child also takes off its own upper overhang together with the previous
                // child's lower one, again with minGap as the floor.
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
            // When the bounds reach further below than the node's upper part by more than 0.1, the
            // child's height is counted as its upper part plus that lower bounds part.
            if (0.1 < below - childHalf) {
                childHeight = childHalf + below;
                childHalf = this.children.get(i).halfHeight;
            }
            float extent = Math.max(childHeight, this.children.get(i).bounds.height());
            // The center sits below y by the larger effective upper part plus the gap; y then
            // moves to the child's lower edge.
            float childY = y + (childHalf - below > 0.1 ? childHalf : boundsHeight - below) + gap;
            y = Math.max(extent - childHalf, below) + childY;
            this.children.get(i).moveTo(x, childY);
        }
    }

    /**
     * Places the children in a column whose left edge is x plus an indent. Without reverse the
     * column goes down from y; with reverse it goes up from y. firstGap is added before the first
     * child only. Children with connectors are placed by placeAlongAxis, which moves the shared
     * index and offset past every sibling it handles.
     */
    public void alignChildren(float x, float y, float spacing, float firstGap, boolean reverse) {
        float[] offset = new float[]{y};
        int[] index = new int[]{0};
        ElementId shapeType = this.topic.getShapeType();
        ElementId mainTopic = ElementId.ID4_MainTopic;
        float indent;
        // indent is FISH_SPACING for a MainTopic and 0.6 of it otherwise.
        if (shapeType == mainTopic) {
            indent = LayoutConstants.FISH_SPACING;
        } else {
            indent = LayoutConstants.FISH_SPACING * 0.6F;
        }
        float reach = this.topic.getShapeType() == mainTopic ? LayoutConstants.TIME_SPACING : LayoutConstants.TIME_OFFSET;
        // When the indent exceeds half the topic width and the text style rotation is 28, 29 or
        // 30, the indent is reduced by however much reach exceeds half the topic width.
        if (indent > this.topic.getWidth() * 0.5) {
            int kind = this.topic.getShapeTextStyle().getRotation();
            if (kind == 28 || kind == 29 || kind == 30) {
                float overflow = reach - this.topic.getWidth() * 0.5F;
                indent -= !(overflow > 0.0F) ? 0.0F : overflow;
            }
        }
        float childLeft = x + indent;
        // Reverse walks from the last child and places each one above the running offset, with its
        // lower edge at the offset.
        if (reverse) {
            index[0] = this.children.size() - 1;
            while (index[0] >= 0) {
                if (this.children.get(index[0]).connectors.size() > 0) {
                    offset[0] -= firstGap;
                    this.children.get(index[0]).placeAlongAxis(childLeft, offset, spacing, index, null, this.children, true);
                } else {
                    float childX = this.children.get(index[0]).halfWidth + childLeft;
                    float childY = offset[0] - (this.children.get(index[0]).height - this.children.get(index[0]).halfHeight) - firstGap;
                    offset[0] -= this.children.get(index[0]).height + spacing + firstGap;
                    // A collapsible topic's halfHeight holds its whole height, so half of the
                    // topic height is taken off the center here.
                    if (this.children.get(index[0]).topic.isCollapsible()) {
                        childY -= this.children.get(index[0]).topic.getHeight() * 0.5F;
                    }
                    this.children.get(index[0]).moveTo(childX, childY);
                }
                index[0]--;
                // firstGap applies only to the first child the walk reaches.
                firstGap = 0.0F;
            }
        } else {
            index[0] = 0;
            while (index[0] < this.children.size()) {
                // Forward: each child's center is the running offset plus its upper part plus
                // firstGap.
                if (this.children.get(index[0]).connectors.size() > 0) {
                    offset[0] += firstGap;
                    this.children.get(index[0]).placeAlongAxis(childLeft, offset, spacing, index, null, this.children, false);
                } else {
                    float childX = this.children.get(index[0]).halfWidth + childLeft;
                    float childY = offset[0] + this.children.get(index[0]).halfHeight + firstGap;
                    offset[0] += this.children.get(index[0]).height + spacing + firstGap;
                    if (this.children.get(index[0]).topic.isCollapsible()) {
                        childY -= this.children.get(index[0]).topic.getHeight() * 0.5F;
                    }
                    this.children.get(index[0]).moveTo(childX, childY);
                }
                index[0]++;
                firstGap = 0.0F;
            }
        }
    }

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
        // pos is a working copy of the cursor, written back at the end, so nested calls advance
        // the caller's value only through the array they receive.
        float[] pos = new float[] { cursor[0] };

        // Start before the given boundary, or from the last one.
        int from;
        if (anchorEdge != null) {
            from = connectors.indexOf(anchorEdge);
        } else {
            from = -1;
        }
        // With no anchorEdge, or one not in this node's list, every boundary is walked; otherwise
        // only those before it.
        if (from == -1) {
            from = connectors.size() - 1;
        } else {
            from = from - 1;
        }

        // Move the cursor past every earlier boundary that does not belong to this topic alone.
        for (int i = from; i >= 0; --i) {
            // When going up (forward) the extent is subtracted from the cursor; the other
            // direction adds it.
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
        // Every call site checks that connectors is not empty before calling here, so get(0)
        // exists.
        BoundaryShape first = connectors.get(0);        // first boundary of this node
        LayoutNode node = MapLayout.findLayoutNode(first);

        if (forward) {
            // Walks the siblings from idx toward index 0 while they lie inside the first boundary,
            // placing each one above the cursor.
            while (idx[0] >= 0) {
                if (idx[0] < siblings.size()) {
                    // The first sibling outside the first boundary ends this call. The cursor
                    // skips the first boundary's right extent and those of the later boundaries up
                    // to the one that holds the sibling; then placement goes on inside that
                    // sibling or returns to the caller.
                    if (!first.containsChild(siblings.get(idx[0]).topic)) {
                        // the sibling lies outside the first boundary
                        if (node != null && !first.isOnlyChild(topic)) pos[0] -= node.getRightExtent();
                        BoundaryShape next = null;
                        // find the next boundary that holds the sibling
                        for (int i = 1; i < connectors.size(); i++) {
                            BoundaryShape candidate = connectors.get(i);
                            if (candidate.containsChild(siblings.get(idx[0]).topic)) {
                                next = candidate;
                                break;
                            }
                            LayoutNode n = MapLayout.findLayoutNode(candidate);
                            if (n != null && !candidate.isOnlyChild(topic)) pos[0] -= n.getRightExtent() + gap;
                        }
                        if (siblings.get(idx[0]).connectors.size() > 0) {
                            // continue inside this sibling's boundaries
                            siblings.get(idx[0]).placeAlongAxis(
                                    crossPos, pos, gap, idx, next, siblings, forward);
                            // The nested call has already set idx to where it stopped.
                            break;
                        }
                        // idx is raised by one so that, after the caller steps the index down
                        // again, the caller places this same sibling itself.
                        idx[0]++;
                        break;
                    } else if (siblings.get(idx[0]).connectors.indexOf(first) > 0) {
                        // the sibling has the first boundary further down its own list
                        siblings.get(idx[0]).placeAlongAxis(
                                crossPos, pos, gap, idx, first, siblings, forward);
                    } else {
                        // A plain sibling inside the boundary gets its lower edge at the cursor,
                        // and the cursor moves up by its height and the gap.
                        float x = crossPos + siblings.get(idx[0]).halfWidth;
                        float y = pos[0] - (siblings.get(idx[0]).height - siblings.get(idx[0]).halfHeight);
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
            // Mirror walk toward higher indices, placing each sibling below the cursor.
            while (idx[0] < siblings.size()) {
                if (idx[0] >= 0) {
                    if (!first.containsChild(siblings.get(idx[0]).topic)) {
                        if (node != null && !first.isOnlyChild(topic)) pos[0] += node.getRightExtent();
                        BoundaryShape next = null;
                        for (int i = 1; i < connectors.size(); i++) {
                            BoundaryShape candidate = connectors.get(i);
                            if (candidate.containsChild(siblings.get(idx[0]).topic)) {
                                next = candidate;
                                break;
                            }
                            LayoutNode n = MapLayout.findLayoutNode(candidate);
                            if (n != null && !candidate.isOnlyChild(topic)) pos[0] += n.getRightExtent() + gap;
                        }
                        if (siblings.get(idx[0]).connectors.size() > 0) {
                            siblings.get(idx[0]).placeAlongAxis(
                                    crossPos, pos, gap, idx, next, siblings, forward);
                            break;
                        }
                        // Lowered by one so that the caller's next step up lands on the same
                        // sibling.
                        idx[0]--;
                        break;
                    } else if (siblings.get(idx[0]).connectors.indexOf(first) > 0) {
                        siblings.get(idx[0]).placeAlongAxis(
                                crossPos, pos, gap, idx, first, siblings, forward);
                    } else {
                        float x = crossPos + siblings.get(idx[0]).halfWidth;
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

        // Hands the reached index and cursor back to the caller.
        index[0] = idx[0];
        cursor[0] = pos[0];
    }

    // Lays out the children for the timeline layouts. In the turning timeline a new row
    // is started, running the other way, when a child would pass the side limit.
    public void layoutChildrenAt(float startX, float startY, float gap) {
        // curX is the x of the child being placed; startX is the running row edge handed to
        // layoutSiblings.
        float curX = startX;
        float curY = startY;

        // Straight timeline: every child goes on one row at startY, spaced by layoutSiblings, with
        // the first child treated as a leaf.
        if (topic.getLayout() == LayoutMode.OLyt_TimeRight) {
            for (int i = 0; i < children.size(); i++) {
                float[] X = {curX};
                float[] edge = {startX};
                layoutSiblings(i, X, edge, true, i == 0, gap);
                curX = X[0];
                startX = edge[0];

                curY = startY;
                // A text style rotation of 5 lifts the child by half its topic height.
                if (children.get(i).topic.getShapeTextStyle().getRotation() == 5) {
                    curY = startY - children.get(i).topic.getHeight() * 0.5f;
                }
                children.get(i).moveTo(curX, curY);
            }
        } else if (topic.getLayout() == LayoutMode.OLyt_TimeRightTurn) {
            // The row length comes from the global timeline width unless the topic's page has a
            // document model, in which case the model's value is used.
            float branchW = BackgroundController.globalSettings().getTimelineWidth();
            BackgroundController doc;
            if (topic.getPage() != null) {
                doc = topic.getPage().getDocumentModel();
            } else {
                doc = null;
            }
            if (doc != null) {
                branchW = doc.getTimelineWidth();
            }
            // sideX is the limit past which a row turns. rowDepth and rowHeight track how far the
            // current row hangs below startY, starting from this topic's own lower part.
            float sideX = position.x + branchW;
            float rowDepth = bounds.height() - topic.getHeight() * 0.5f;
            float rowHeight = rowDepth;
            // turnedRight is 1 right after a turn to the right and blocks an immediate turn back.
            // stacked tells layoutSiblings that the child starts a new row. rightSide is 1 while
            // the row runs right.
            int turnedRight = 1;
            boolean stacked = false;
            int rightSide = 1;

            for (int i = 0; i < children.size(); i++) {
                float marker;
                if (children.get(i).topic.getShapeTextStyle().getRotation() == 5) {
                    marker = children.get(i).topic.getHeight() * 0.5f;
                } else {
                    marker = 0f;
                }

                // widen the row for a connected child that would not fit
                if (i > 0 && children.get(i).topic.isConnectedTo(children.get(i - 1).topic)
                        && (rightSide != 0 && children.get(i).width + startX > sideX
                        || rightSide == 0 && startX - children.get(i).width < sideX)) {
                    // Going right, the row end moves out by the child's width and the gap; going
                    // left, sideX moves left by the same amount.
                    if (rightSide != 0) {
                        branchW += children.get(i).width + gap;
                        sideX = position.x + branchW;
                    } else {
                        sideX -= children.get(i).width + gap;
                    }
                }

                // Turns leftward only from the third child on, when the child would pass sideX and
                // the previous step was not a turn to the right.
                if (rightSide != 0
                        && i > 1
                        && children.get(i).width + startX > sideX
                        && turnedRight == 0) {
                    // start a new row running leftward
                    rightSide = 0;
                    sideX = position.x - topic.getWidth() * 0.5f;
                    // The new row starts under the previous child, with the right edges of their
                    // topics lined up.
                    curX = children.get(i - 1).position.x + children.get(i - 1).topic.getWidth() * 0.5f
                            - children.get(i).topic.getWidth() * 0.5f;
                    startX = curX - (children.get(i).halfWidth + gap);
                    float minStep = rowHeight + MapLayout.rootHeight * 2.0f
                            + children.get(i).topic.getHeight() * 0.5f;
                    float rootH = MapLayout.rootHeight;
                    // The next row moves down by at least the last row's height plus twice the
                    // root height plus half this topic. It moves further when the row's depth and
                    // the new row's tallest upper part need more; computeSpan finds that part
                    // among the children that fit before sideX.
                    startY += Math.max(
                            minStep,
                            Math.max(
                                    rowHeight + rootH,
                                    rowDepth + rootH * LayoutConstants.FISH_RATIO
                            ) + Math.max(
                                    children.get(i).halfHeight + marker,
                                    computeSpan(i, false, startX, sideX, gap)
                            )
                    );
                    rowHeight = 0f;
                    turnedRight = 0;
                    stacked = true;
                    rowDepth = 0f;
                } else if (rightSide != 0
                        || i <= 0
                        || !(startX - children.get(i).width + MapLayout.rootWidth < sideX)) {
                    // Normal step: the row keeps going right, or, going left, keeps going while
                    // startX minus the child's width plus the root width stays at or right of
                    // sideX.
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
                    // After a normal step neither the turn flag nor stacked holds.
                    stacked = false;
                } else {
                    // start a new row running rightward
                    rightSide = 1;
                    sideX = position.x + branchW;
                    // Turn to the right: the left edges of the previous and new topics line up,
                    // and sideX returns to the row end on the right.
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
                                    rowDepth + rootH * LayoutConstants.FISH_RATIO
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

                // The row's depth below this child: its height, or a boundary node's baseline less
                // a root-height allowance, minus its upper part and marker.
                float span = children.get(i).height;
                for (int j = 0; j < children.get(i).connectors.size(); j++) {
                    LayoutNode conn = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                    if (conn != null && !children.get(i).connectors.get(j).isOnlyChild(children.get(i).topic)) {
                        span = Math.max(
                                span,
                                conn.baseline - MapLayout.rootHeight * LayoutConstants.FISH_RATIO
                        );
                    }
                }
                rowDepth = Math.max(rowDepth, span - children.get(i).halfHeight - marker);
                // rowHeight is the largest part of the bounds below a child's topic center in this
                // row.
                rowHeight = Math.max(
                        rowHeight,
                        children.get(i).bounds.height() - children.get(i).topic.getHeight() * 0.5f
                );

                curY = startY;
                if (children.get(i).topic.getShapeTextStyle().getRotation() == 5) {
                    curY = (float) (curY - children.get(i).topic.getHeight() * 0.5);
                }
                children.get(i).moveTo(curX, curY);
            }
        }
    }

    // Accumulates the baselines of the layout nodes attached to the children's boundaries.
    public void computeStartOffsets(float gap) {
        // Follows the single-column branch of arrangeVertically, except that the starting baseline
        // also includes gap: the tallest child plus gap, then once per boundary its gap and own
        // size, then outer boundaries kept at least their own offset above inner ones.
        List<LayoutNode> startNodes = new ArrayList<>();
        int i;

        for (i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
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
                    // This lets a boundary shared by several children add its gap only once. The
                    // flag is set at the first child's visit whether or not anything was added.
                    if (!children.get(i).connectors.get(j).hasFlag(32768)) {
                        if (!children.get(i).connectors.get(j).isOnlyChild(children.get(i).topic)) {
                            n.baseline += off;
                            if (n.topic != null) {
                                float extra = children.get(i).connectors.get(j).isSummary()
                                        ? LayoutConstants.MIN_WIDTH
                                        : LayoutConstants.MAX_HEIGHT;
                                n.baseline += n.height + extra;
                            }
                        }
                        children.get(i).connectors.get(j).addFlags(32768, false);
                    }
                }
            }
        }

        // Cleared on every map link before the nesting step.
        for (i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
            MapLayout.mapLinks.get(i).clearFlags(32768);
        }

        if (startNodes.size() > 1) {
            List<LayoutNode> ordered = new ArrayList<>();
            // Ordered by anchor, from the last map link to the first.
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
                    if (ordered.get(j).anchor.containsAllOf(ordered.get(i).anchor)) {
                        float off = 0f;
                        if (ordered.get(j).topic != null) {
                            float extra = ordered.get(j).anchor.isSummary()
                                    ? LayoutConstants.MIN_WIDTH
                                    : LayoutConstants.MAX_HEIGHT;
                            off = ordered.get(j).height + extra;
                        }
                        if (ordered.get(j).anchor.getChildTopicCount() != 1) {
                            off += ordered.get(j).anchor.getGapOffset(true);
                        }
                        // Raised so the outer baseline exceeds the inner one by off. For example,
                        // outer 150, off 30 and inner 90 give max(90, 120) + 30 = 150, which
                        // leaves it unchanged.
                        ordered.get(j).baseline = Math.max(ordered.get(i).baseline,
                                ordered.get(j).baseline - off) + off;
                    }
                }
            }
        }
    }

    // Accumulates baseline and width of the layout nodes attached to the children's boundaries.
    public void computeWidthOffsets(float gap) {
        // Collects each boundary node reached from the children once, in first-seen order.
        List<LayoutNode> widthNodes = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
                    // A zero baseline starts the sum with this child's height plus a gap on each
                    // side when isOnlyChild is false; later children add their height plus gap.
                    // extra keeps the widest child.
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
            List<LayoutNode> ordered = new ArrayList<>();
            for (int i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
                for (int j = 0; j < widthNodes.size(); j++) {
                    if (widthNodes.get(j).anchor == MapLayout.mapLinks.get(i)) {
                        ordered.add(widthNodes.get(j));
                        break;
                    }
                }
            }
            // Each boundary with more than one child passes its padded height span and padded
            // width on to later nodes whose distinct anchor contains all of it: heights are added,
            // and for widths the larger value is kept.
            for (int i = 0; i < ordered.size(); i++) {
                float nodeH = 0f;
                float nodeW = 0f;
                if (ordered.get(i).anchor != null
                        && ordered.get(i).anchor.getChildTopicCount() > 1) {
                    float[] height = new float[1];
                    nodeH = ordered.get(i).computeOffset(height, true, true);
                    // nodeW is extra plus getGapOffset(false) and, for a node with a topic, its
                    // spacing and own width: the same padding that the final loop adds to extra.
                    nodeW = ordered.get(i).extra + ordered.get(i).anchor.getGapOffset(false);
                    if (ordered.get(i).topic != null) {
                        float extra = ordered.get(i).anchor.isSummary()
                                ? LayoutConstants.MIN_WIDTH
                                : LayoutConstants.MAX_HEIGHT;
                        nodeW += extra + ordered.get(i).width;
                    }
                }
                for (int j = i + 1; j < ordered.size(); j++) {
                    if (ordered.get(i).anchor != ordered.get(j).anchor
                            && ordered.get(j).anchor.containsAllOf(ordered.get(i).anchor)) {
                        ordered.get(j).baseline += nodeH;
                        ordered.get(j).extra = Math.max(nodeW, ordered.get(j).extra);
                    }
                }
            }
        }

        // Multi-child boundaries are padded last; the values passed outward above were built from
        // the unpadded extra plus that same padding.
        for (LayoutNode n : widthNodes) {
            if (n.anchor.getChildTopicCount() > 1) {
                n.extra += n.anchor.getGapOffset(false);
                if (n.topic != null) {
                    float extra = n.anchor.isSummary()
                            ? LayoutConstants.MIN_WIDTH
                            : LayoutConstants.MAX_HEIGHT;
                    n.extra += extra + n.width;
                }
            }
        }
    }

    // Accumulates width and baseline of the layout nodes attached to the children's boundaries.
    public void computeHeightOffsets(float gap) {
        // Collects each boundary node reached from the children once, in first-seen order.
        List<LayoutNode> heightNodes = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).connectors.size(); j++) {
                LayoutNode n = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                if (n != null) {
                    // A zero extra starts with the child's width plus two gaps when isOnlyChild is
                    // false; later children add their width plus gap. baseline keeps the tallest
                    // child.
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
                        && ordered.get(i).anchor.getChildTopicCount() > 1) {
                    // Multi-child boundaries add their padded span from measureSpan to the extra
                    // of every later node whose anchor contains all of theirs.
                    nodeH = ordered.get(i).measureSpan(true);
                }
                if (nodeH > 0f) {
                    for (int j = i + 1; j < ordered.size(); j++) {
                        if (ordered.get(j).anchor.containsAllOf(ordered.get(i).anchor)) {
                            ordered.get(j).extra += nodeH;
                        }
                    }
                }
            }
        }
    }

    // Refreshes the topic's renderer, then does the same for the whole subtree.
    public void refreshTree() {
        if (topic != null && topic.ensureTextHolder() != null) {
            topic.ensureTextHolder().updateLayout();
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
        // With no children the new child goes at index 0.
        if (children.size() == 0) {
            return 0;
        }

        // useTopicPosition compares the topics' stored positions instead of the nodes' centers,
        // for both the target and the children.
        PointF target = useTopicPosition ? child.topic.getPosition().toPointF() : child.position;
        int hi = children.size() - 1;
        int lo = 0;

        float firstY = useTopicPosition
                ? children.get(0).topic.getPosition().getYValue()
                : children.get(0).position.y;
        // A target before the first child gives 0; a target after the last child gives size.
        if (firstY > target.y) {
            return 0;
        }

        float lastY = useTopicPosition
                ? children.get(hi).topic.getPosition().getYValue()
                : children.get(hi).position.y;
        if (lastY < target.y) {
            return children.size();
        }

        // An equal y returns the slot after the match, so a tie goes after the existing child.
        // Example with ys 10, 30, 50: target 30 gives 2, 40 gives 2, 5 gives 0 and 60 gives 3.
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            float midY = useTopicPosition
                    ? children.get(mid).topic.getPosition().getYValue()
                    : children.get(mid).position.y;
            if (midY > target.y) {
                hi = mid - 1;
            } else if (midY < target.y) {
                lo = mid + 1;
            } else {
                return mid + 1;
            }
        }
        // With no exact match, lo is the first child lying below the target.
        return lo;
    }

    // Grows this node's size for the boundaries that belong to its topic alone and for the
    // layout nodes attached to them.
    public void measureChildren() {
        // Only boundaries for which isOnlyChild(topic) is true are counted, and only those that
        // have a layout node.
        for (int i = 0; i < connectors.size(); i++) {
            if (connectors.get(i).isOnlyChild(topic)) {
                LayoutNode n = MapLayout.findLayoutNode(connectors.get(i));
                if (n == null) {
                    continue;
                }

                // Side 0 grows width and halfWidth, 1 grows width only, 2 grows height and
                // halfHeight, and 3 grows height only. These match the left, right, top and bottom
                // edges that layoutSubtree pushes out.
                int side = connectors.get(i).getLayoutSide();
                float extra = connectors.get(i).getGapOffset(false);
                float off = LayoutConstants.MAX_HEIGHT;
                float editingInset = 0.0f;
                // An edited topic gets 16 more units on the summary's side.
                if (topic.isEditing()) {
                    editingInset = 16.0f;
                }

                float textOff = editingInset;
                // A summary boundary grows only its own side by its gap. In fish layouts the upper
                // part is not grown for side 2.
                if (connectors.get(i).isSummary()) {
                    off = LayoutConstants.MIN_WIDTH;
                    if (side == 2) {
                        height += extra + editingInset;
                        if (!LayoutConstants.isFishMode(topic.getLayout())) {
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
                    // A plain boundary adds one gap on its own side and one gap on each side
                    // across it. In fish layouts, sides 0 and 1 add only one gap to height, and
                    // side 2 does not grow the upper part.
                    if (side == 2) {
                        height += extra;
                        if (!LayoutConstants.isFishMode(topic.getLayout())) {
                            halfHeight += extra;
                        }
                    } else if (side == 3) {
                        height += extra;
                    } else if (!LayoutConstants.isFishMode(topic.getLayout())) {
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

                // A boundary node with a topic is then added beside this node. Sides 0 and 1 add
                // its width and spacing and enlarge the height so that it is centered on this
                // node; sides 2 and 3 do the reverse on the other axis.
                if (n.topic != null) {
                    if (side == 0 || side == 1) {
                        if (LayoutConstants.isFishLeftMode(topic.getLayout())) {
                            // In fish-left layouts the split is swapped: the node's lower part
                            // decides the growth above, and its upper part the growth below.
                            float delta = Math.max(0.0f, n.height - n.halfHeight - height * 0.5f);
                            halfHeight += delta;
                            height += delta + Math.max(0.0f, n.halfHeight - height * 0.5f);
                        } else {
                            // Example: height 40, n.halfHeight 50 and n.height 100 give delta 30
                            // above, and height grows by 30 + 30 to 100, so n fits centered.
                            float delta = Math.max(0.0f, n.halfHeight - height * 0.5f);
                            halfHeight += delta;
                            height += delta + Math.max(0.0f, n.height - n.halfHeight - height * 0.5f);
                        }
                        width += n.width + off;
                        // Only a left-side node moves the center outward, and not in fish layouts.
                        if (side == 0 && !LayoutConstants.isFishMode(topic.getLayout())) {
                            halfWidth += n.width + off;
                        }
                    } else {
                        if (LayoutConstants.isFishUpMode(topic.getLayout())) {
                            float delta = Math.max(0.0f, n.width - n.halfWidth - width * 0.5f);
                            halfWidth += delta;
                            width += delta + Math.max(0.0, n.halfWidth - width * 0.5f);
                        } else {
                            float delta = Math.max(0.0f, n.halfWidth - width * 0.5f);
                            halfWidth += delta;
                            width += delta + Math.max(0.0f, n.width - n.halfWidth - width * 0.5f);
                        }
                        height += n.height + off;
                        if (side == 2 && !LayoutConstants.isFishMode(topic.getLayout())) {
                            halfHeight += n.height + off;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new rectangle covering this node, all descendants and callouts, whatever
     * topic.extendBounds adds, the boundaries already marked with flag 32768, and the subtrees of
     * boundary nodes whose topic carries that flag. Fish layouts start from the topic's bounds
     * instead of the stored bounds.
     */
    public RectF getBounds() {
        RectF source = LayoutConstants.isFishMode(this.topic.getLayout()) ? this.topic.getBounds() : this.bounds;
        RectF result = new RectF(source);
        for (int i = 0; i < this.children.size(); i++) {
            result.union(this.children.get(i).getBounds());
        }
        for (int i = 0; i < this.auxChildren.size(); i++) {
            result.union(this.auxChildren.get(i).getBounds());
        }
        this.topic.extendBounds(result);
        for (int i = 0; i < this.connectors.size(); i++) {
            if (this.connectors.get(i).hasFlag(32768)) {
                result.union(this.connectors.get(i).getBounds());
            }
            LayoutNode linked = MapLayout.findLayoutNode(this.connectors.get(i));
            if (linked != null) {
                ShapeNode linkedTopic = linked.topic;
                if (linkedTopic != null && linkedTopic.hasFlag(32768)) {
                    result.union(linked.getBounds());
                }
            }
        }
        return result;
    }

    /**
     * Grows width, and also halfWidth when measuring from the bounds, to cover the children.
     * Top/bottom layouts take the width of the children's row when it is larger, centered. Other
     * layouts add the widest child, or the extra of a child's last boundary node, plus gap, minus
     * the part this node already covers. Example: widest 100, gap 20, width 80, half topic width
     * 30, not from bounds: 120 − 50 = 70, so width becomes 150.
     */
    public void measureWidths(float gap, boolean keepHalfWidth) {
        LayoutMode mode = this.topic.getLayout();
        float halfTopicWidth = this.topic.getWidth() * 0.5f;
        boolean fromBounds = LayoutConstants.isBoundsCenteredMode(mode) || keepHalfWidth;
        if (fromBounds) {
            // halfWidth becomes the bounds width minus half the topic width.
            this.halfWidth = this.bounds.width() - halfTopicWidth;
        }
        // With no children and no callouts only the halfWidth reset above applies.
        if (this.children.size() == 0 && this.auxChildren.size() == 0) {
            return;
        }
        boolean topBottom = LayoutConstants.isTopBottomMode(mode);
        float total = 0.0f;
        if (topBottom) {
            if (this.children.size() > 0) {
                for (int i = 0; i < this.children.size(); i++) {
                    total += this.children.get(i).width + gap;
                }
                total -= gap;
            }
            if (total > this.width) {
                this.width = total;
                this.halfWidth = total * 0.5f;
            }
        } else {
            float span;
            if (this.children.size() > 0) {
                float widest = 0.0f;
                for (int i = 0; i < this.children.size(); i++) {
                    widest = Math.max(widest, this.children.get(i).width);
                    if (this.children.get(i).connectors.size() > 0) {
                        // only the last connector that has a layout node counts
                        for (int j = this.children.get(i).connectors.size() - 1; j >= 0; j--) {
                            LayoutNode linked = MapLayout.findLayoutNode(this.children.get(i).connectors.get(j));
                            if (linked != null) {
                                widest = Math.max(widest, linked.extra);
                                break;
                            }
                        }
                    }
                }
                span = widest + gap;
            } else {
                span = 0.0f;
            }
            // Detached modes subtract nothing. TimeTreeUp and TimeTreeDown subtract the whole
            // width; other modes subtract halfWidth when measuring from the bounds, else width
            // minus half the topic width.
            if (!LayoutConstants.isDetachedMode(mode)) {
                span -= mode != LayoutMode.OLyt_TimeTreeUp && mode != LayoutMode.OLyt_TimeTreeDown
                        ? fromBounds ? this.halfWidth : this.width - halfTopicWidth : this.width;
            }
            this.width += Math.max(0.0f, span);
            if (fromBounds) {
                this.halfWidth += Math.max(0.0f, span);
            }
        }
    }

    /**
     * Height counterpart of measureWidths. Top/bottom layouts add the tallest child plus gap, and
     * also add it to halfHeight for top trees. Other layouts take the stacked heights with gaps
     * when that is larger, centered. For example, heights 40 and 60 with gap 10 give height 110
     * and halfHeight 55.
     */
    public void updateSize(float gap) {
        if (this.children.size() == 0 && this.auxChildren.size() == 0) {
            return;
        }
        LayoutMode layoutMode = this.topic.getLayout();
        boolean topBottom = LayoutConstants.isTopBottomMode(layoutMode);
        float fMax = 0.0f;
        if (topBottom) {
            boolean topTree = LayoutConstants.isTopTreeMode(layoutMode);
            if (this.children.size() > 0) {
                for (int i = 0; i < this.children.size(); i++) {
                    fMax = Math.max(fMax, this.children.get(i).height);
                }
                fMax += gap;
            }
            this.height += fMax;
            if (topTree) {
                this.halfHeight += fMax;
            }
            return;
        }
        if (this.children.size() <= 0) {
            fMax = 0.0f;
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                fMax += this.children.get(i).height + gap;
            }
            fMax -= gap;
        }
        if (fMax > this.height) {
            this.height = fMax;
            this.halfHeight = fMax * 0.5f;
        }
    }

    /**
     * Row span of a boundary node after half of extra is taken off each side around halfWidth;
     * padded adds twice the gap offset. Unpadded, a node without a topic spans nothing.
     */
    public float measureSpan(boolean padded) {
        if (padded) {
            float gapOffset = this.anchor.getGapOffset(true);
            // Width without extra, split at halfWidth with each side clamped at zero. halfWidth
            // 50, width 120 and extra 40 give 30 + 50 = 80. anchor must be non-null whenever padded is
            // true, even without a topic.
            return this.topic != null ? Math.max(0.0f, this.halfWidth - (this.extra * 0.5f)) + Math.max(0.0f, (this.width - this.halfWidth) - (this.extra * 0.5f)) + (gapOffset * 2.0f) : gapOffset * 2.0f;
        }
        ShapeNode shapeNode = this.topic;
        if (shapeNode != null) {
            return Math.max(0.0f, this.halfWidth - (this.extra * 0.5f)) + Math.max(0.0f, (this.width - this.halfWidth) - (this.extra * 0.5f));
        }
        return 0.0f;
    }

    /**
     * Returns the span of a boundary node above and below halfHeight after half of baseline is
     * taken off each side. It writes into sideOffset[0] the signed offset of the chosen side:
     * negative for the top side, positive for the bottom. padded adds the anchor's gap to each
     * side.
     */
    public float computeOffset(float[] sideOffset, boolean padded, boolean topSide) {
        if (!padded) {
            if (this.topic == null) {
                return 0.0f;
            }
            float upper = this.halfHeight;
            float base = this.baseline;
            // For example, halfHeight 30, height 100 and baseline 20 give above 20, below 60 and
            // span 80. With topSide, sideOffset[0] becomes -20.
            float above = upper - (base * 0.5f);
            float below = (this.height - upper) - (base * 0.5f);
            float span = Math.max(0.0f, above) + Math.max(0.0f, below);
            // Without padding, sideOffset[0] is written only when the chosen side is positive. Otherwise
            // it keeps the caller's value.
            if (topSide) {
                if (above > 0.0f) {
                    sideOffset[0] = -above;
                }
            } else if (below > 0.0f) {
                sideOffset[0] = below;
            }
            return span;
        }
        // Padded example: halfHeight 30, height 100, baseline 20, gap 5: above 20, below 60, span
        // 25 + 65 = 90, and topSide writes -25.
        float gapOffset = this.anchor.getGapOffset(true);
        if (this.topic == null) {
            // A placeholder spans two gaps, and its side offset is one gap toward the chosen side.
            sideOffset[0] = topSide ? -gapOffset : gapOffset;
            return gapOffset * 2.0f;
        }
        float upper = this.halfHeight;
        float base = this.baseline;
        float above = upper - (base * 0.5f);
        float below = (this.height - upper) - (base * 0.5f);
        // Each side is padded by gapOffset and never less than gapOffset. sideOffset[0] is always
        // written on this path.
        float span = Math.max(gapOffset, above + gapOffset) + Math.max(gapOffset, below + gapOffset);
        if (topSide) {
            if (above > 0.0f) {
                sideOffset[0] = -(above + gapOffset);
            } else {
                // With no part above, the top-side offset points down by one gap instead.
                sideOffset[0] = gapOffset;
            }
        } else if (below > 0.0f) {
            sideOffset[0] = gapOffset + below;
        } else {
            sideOffset[0] = -gapOffset;
        }
        return span;
    }

    /**
     * One sideways escape for fitSubtreeVertically. It clears canShift, then moves the subtree
     * rectangle's left edge (toLeft) or right edge 4 units past every area up to lastIndex, and at
     * least the node's own size from x, and shifts x in fArr[0] by the same amount. When
     * MapLayout.originalLayouts holds a different layout for the group, the change in x also takes
     * off the difference between the rectangle's new width and the group's width.
     */
    public void adjustHorizontal(Vector<RectF> vector, boolean toLeft, LayoutNode layoutNode, RectF rectF, float[] fArr, CalloutShape calloutShape, int lastIndex, boolean[] zArr) {
        zArr[0] = false;
        RectF covered = new RectF();
        // covered is the union of rects 0..lastIndex only. A new RectF is empty, and RectF.union copies
        // the first non-empty rect into an empty one. Empty input rects add nothing.
        for (int i = 0; i < vector.size(); i++) {
            if (i <= lastIndex) {
                covered.union(vector.get(i));
            }
        }
        int layout = calloutShape.getLayout().getLayout();
        SparseIntArray sparseIntArray = MapLayout.originalLayouts;
        if (sparseIntArray.indexOfKey(calloutShape.getId()) > -1) {
            layout = sparseIntArray.get(calloutShape.getId());
        }
        if (toLeft) {
            // Example: covered.left 100, node width 60, x 150, halfWidth 30 give min(36, 120) =
            // 36. With a previous left of 90, x moves by −54 to 96.
            float newLeft = Math.min((covered.left - 4.0f) - layoutNode.width, fArr[0] - layoutNode.halfWidth);
            float oldLeft = rectF.left;
            rectF.left = newLeft;
            if (layout == calloutShape.getLayout().getLayout()) {
                fArr[0] = (rectF.left - oldLeft) + fArr[0];
                return;
            } else {
                fArr[0] = (rectF.left - oldLeft) + (rectF.width() - calloutShape.getWidth()) + fArr[0];
                return;
            }
        }
        float newRight = Math.max(covered.right + 4.0f + layoutNode.width, (fArr[0] + layoutNode.width) - layoutNode.halfWidth);
        float oldRight = rectF.right;
        rectF.right = newRight;
        if (layout == calloutShape.getLayout().getLayout()) {
            fArr[0] = (rectF.right - oldRight) + fArr[0];
        } else {
            fArr[0] = ((rectF.right - oldRight) - (rectF.width() - calloutShape.getWidth())) + fArr[0];
        }
    }

    /**
     * Vertical escape for fitSubtreeHorizontally. It clears canShift, moves the subtree
     * rectangle's top or bottom edge 2 units past every area up to lastIndex, and at least the
     * node's size from y, and moves y in fArr[1] by the same amount. No layout check applies here.
     */
    public void adjustVertical(Vector<RectF> vector, boolean toTop, LayoutNode layoutNode, RectF rectF, float[] fArr, int lastIndex, boolean[] zArr) {
        zArr[0] = false;
        RectF covered = new RectF();
        int i = 0;
        while (i < vector.size()) {
            if (i <= lastIndex) {
                covered.union(vector.get(i));
            }
            i++;
        }
        if (toTop) {
            float newTop = Math.min((covered.top - 2.0f) - layoutNode.height, fArr[1] - layoutNode.halfHeight);
            float oldTop = rectF.top;
            rectF.top = newTop;
            fArr[1] = fArr[1] + (newTop - oldTop);
            return;
        }
        float newBottom = Math.max(covered.bottom + 2.0f + layoutNode.height, (fArr[1] + layoutNode.height) - layoutNode.halfHeight);
        float oldBottom = rectF.bottom;
        rectF.bottom = newBottom;
        fArr[1] = fArr[1] + (newBottom - oldBottom);
    }

    /**
     * Places the callout groups in auxChildren around this topic and grows this node to cover
     * them. A callout beside the topic keeps its y when it is already far enough away; otherwise
     * fitSubtreeVertically looks for a free spot, with a fixed distance from this node as the
     * fallback. Callouts above or below work the same way along x with fitSubtreeHorizontally. The
     * max* values track the farthest reach on each side.
     */
    public void layoutChildren() {
        if (this.auxChildren.size() == 0) {
            return;
        }
        // Without auto layout no callout moves. While relayouting, their sizes are still stored.
        if (!MapLayout.autoLayout) {
            if (MapLayout.relayouting) {
                for (int i = 0; i < this.auxChildren.size(); i++) {
                    storeBounds(this.auxChildren.get(i));
                }
            }
            return;
        }
        float upper = this.halfHeight;
        // For a collapsible topic halfHeight holds the whole topic height, so half of it is taken
        // off to get the part above the center.
        if (this.topic.isCollapsible()) {
            upper -= this.topic.getHeight() * 0.5f;
        }
        float lower = this.height - upper;
        float left = this.halfWidth;
        float right = this.width - left;
        // Both gaps are MAX_WIDTH less 6.
        int spacing = LayoutConstants.MAX_WIDTH;
        float hGap = spacing - 6;
        float vGap = spacing - 6;
        LayoutMode mode = this.topic.getLayout();
        PointF origin = this.topic.getPosition().toPointF();
        Iterator<LayoutNode> it = this.auxChildren.iterator();
        float maxUpper = upper;
        float maxLower = lower;
        float maxLeft = left;
        float maxRight = right;
        while (it.hasNext()) {
            LayoutNode child = it.next();
            CalloutShape shape = child.topic.asGroup();
            LayoutMode childMode = child.layoutMode;
            // resolved and owner are read before setLayoutMode gives the group this topic's mode.
            // owner != mode marks a callout that is given a default place instead of a fit.
            LayoutMode resolved = shape.getResolvedLayout();
            LayoutMode owner = shape.getAnchorLayout();
            PointF childPos = child.topic.getPosition().toPointF();
            shape.setLayoutMode(mode);
            float childRight = child.width - child.halfWidth;
            float childLower = child.height - child.halfHeight;
            // On a normal pass the size of every callout is stored before it moves.
            if (!MapLayout.relayouting) {
                storeBounds(child);
            }
            // Callouts with side layouts are handled here; the Top, Bottom, TopBottom and
            // TimeBottom modes go to the second half of the loop.
            if (resolved != LayoutMode.OLyt_Top && resolved != LayoutMode.OLyt_Bottom
                    && resolved != LayoutMode.OLyt_TopBottom && resolved != LayoutMode.OLyt_TimeBottom) {
                // child placed beside the topic, above or below it
                float x = child.position.x;
                // rotation is the horizontal shift that computeRotationOffset returns for the
                // callout's vertical distance from the topic center; the clamp tests below include
                // it.
                float rotation = shape.computeRotationOffset(origin.y - childPos.y);
                boolean onLeft = resolved == LayoutMode.OLyt_LeftMap || resolved == LayoutMode.OLyt_LeftTree
                        || resolved == LayoutMode.OLyt_LeftTreeUp;
                if (resolved == LayoutMode.OLyt_MapDown) {
                    onLeft = origin.x > childPos.x;
                }
                if (onLeft) {
                    // A callout with owner != mode restarts one MAX_WIDTH left of the topic
                    // center, or three for MapDown.
                    if (owner != mode) {
                        x = origin.x - LayoutConstants.MAX_WIDTH - (resolved == LayoutMode.OLyt_MapDown ? LayoutConstants.MAX_WIDTH * 2 : 0);
                    }
                    float outer = x + childRight + rotation;
                    float boundsRight = this.bounds.right;
                    // The callout's right edge plus rotation must not pass this node's right
                    // bound.
                    if (outer > boundsRight) {
                        x -= outer - boundsRight;
                    }
                } else {
                    // On the right it restarts one MAX_WIDTH right of the center, or three for
                    // MapDown, and its left edge is kept at or beyond this node's left bound.
                    if (owner != mode) {
                        x = (resolved == LayoutMode.OLyt_MapDown ? LayoutConstants.MAX_WIDTH * 2 : 0) + (origin.x + LayoutConstants.MAX_WIDTH);
                    }
                    float childLeft = child.halfWidth;
                    float boundsLeft = this.bounds.left;
                    if (x - childLeft + rotation < boundsLeft) {
                        x += boundsLeft - x + childLeft - rotation;
                    }
                }
                boolean upward;
                // Up or down: from the stored layout direction when owner != mode, otherwise from
                // the callout's y against the topic center for side child modes, or its x for
                // top/bottom child modes.
                if (owner != mode) {
                    upward = shape.getLayoutDir() == 2 || shape.getLayoutDir() == 0;
                } else if (childMode != LayoutMode.OLyt_Top && childMode != LayoutMode.OLyt_Bottom
                        && childMode != LayoutMode.OLyt_TopBottom && childMode != LayoutMode.OLyt_TimeBottom) {
                    boolean mirrored = owner != mode
                            && ((owner == LayoutMode.OLyt_LeftTree && mode != LayoutMode.OLyt_RightTree)
                            || (owner == LayoutMode.OLyt_RightTree && mode != LayoutMode.OLyt_LeftTree)
                            || (owner == LayoutMode.OLyt_LeftTreeUp && mode != LayoutMode.OLyt_RightTreeUp)
                            || (owner == LayoutMode.OLyt_RightTreeUp && mode != LayoutMode.OLyt_LeftTreeUp)
                            || (owner == LayoutMode.OLyt_LeftMap && mode != LayoutMode.OLyt_RightMap)
                            || (owner == LayoutMode.OLyt_RightMap && mode != LayoutMode.OLyt_LeftMap));
                    upward = mirrored ? childPos.x < origin.x : childPos.y < origin.y;
                } else {
                    upward = childPos.x > origin.x;
                }
                // Tree layouts fix the direction: up unless it is a top tree.
                if (LayoutConstants.isTreeMode(mode)) {
                    upward = !LayoutConstants.isTopTreeMode(mode);
                }
                if (upward) {
                    shape.setLayoutDir(2);
                    float anchorY = 0.0f;
                    float distance = origin.y - childPos.y;
                    // reach is the smallest center distance above: this node's upper part, the
                    // callout's lower part and vGap.
                    float reach = upper + childLower + vGap;
                    // For LeftMap and RightMap, a stored anchor point with negative y replaces the
                    // distance with reach − anchorY; without a stored point anchorY stays 0.
                    if (mode == LayoutMode.OLyt_LeftMap || mode == LayoutMode.OLyt_RightMap) {
                        SparseArray<PointF> anchors = MapLayout.anchorPoints;
                        if (anchors.indexOfKey(shape.getId()) > -1) {
                            anchorY = anchors.get(shape.getId()).y;
                            if (anchorY < 0.0f) {
                                distance = reach - anchorY;
                            }
                        }
                    }
                    // A callout already beyond reach by more than 0.1 keeps its place, with its y
                    // moved by minus anchorY, and the upper extent records it.
                    if (owner == mode && distance - reach > 0.1) {
                        maxUpper = Math.max(maxUpper, distance + child.halfHeight);
                        child.moveTo(x, child.position.y - anchorY);
                    } else {
                        float y = child.position.y;
                        float fittedX;
                        boolean blocked;
                        if (owner == mode) {
                            // The fit reads and writes {x, y, maxUpper, maxLower}; true means no
                            // fitted spot was found.
                            float[] fArr = {x, y, maxUpper, maxLower};
                            blocked = fitSubtreeVertically(child, fArr);
                            fittedX = fArr[0];
                            y = fArr[1];
                            maxUpper = fArr[2];
                            maxLower = fArr[3];
                        } else {
                            fittedX = x;
                            blocked = false;
                        }
                        // Default spot: exactly reach above this node's center.
                        if (owner != mode || blocked) {
                            maxUpper = Math.max(maxUpper, child.halfHeight + reach);
                            child.moveTo(x, this.position.y - reach);
                        } else {
                            child.moveTo(fittedX, y);
                            x = fittedX;
                        }
                    }
                } else {
                    shape.setLayoutDir(3);
                    float distance = childPos.y - origin.y;
                    // Below: reach is this node's lower part, the callout's upper part and vGap.
                    float reach = this.height - upper + child.halfHeight + vGap;
                    if (mode == LayoutMode.OLyt_LeftMap || mode == LayoutMode.OLyt_RightMap) {
                        SparseArray<PointF> anchors = MapLayout.anchorPoints;
                        if (anchors.indexOfKey(shape.getId()) > -1) {
                            float anchorY = anchors.get(shape.getId()).y;
                            if (anchorY < 0.0f) {
                                distance = reach - anchorY;
                            }
                        }
                    }
                    if (owner == mode && distance > reach) {
                        maxLower = Math.max(maxLower, distance + childLower);
                        child.moveTo(x, child.position.y);
                    } else {
                        float y = child.position.y;
                        float fittedX;
                        boolean blocked;
                        if (owner == mode) {
                            float[] fArr = {x, y, maxUpper, maxLower};
                            blocked = fitSubtreeVertically(child, fArr);
                            fittedX = fArr[0];
                            y = fArr[1];
                            maxUpper = fArr[2];
                            maxLower = fArr[3];
                        } else {
                            blocked = false;
                            fittedX = x;
                        }
                        if (owner != mode || blocked) {
                            maxLower = Math.max(maxLower, reach + childLower);
                            child.moveTo(x, this.position.y + reach);
                        } else {
                            child.moveTo(fittedX, y);
                            x = fittedX;
                        }
                    }
                }
                // Side extents: the left side counts the callout's left part plus vGap, the right
                // side its right part.
                if (onLeft) {
                    maxLeft = Math.max(maxLeft, origin.x - x + child.halfWidth + vGap);
                    continue;
                }
                maxRight = Math.max(maxRight, x - origin.x + childRight);
                continue;
            }
            // child placed above or below the topic, left or right of it
            float y = child.position.y;
            // Top/bottom callouts: y is reset to the topic center when owner != mode, then clamped
            // so the callout stays on its side of this node's bounds.
            boolean above = resolved == LayoutMode.OLyt_Top || resolved == LayoutMode.OLyt_TopBottom;
            if (resolved == LayoutMode.OLyt_TopBottom) {
                above = origin.y > childPos.y;
            }
            if (above) {
                if (owner != mode) {
                    y = origin.y - 0.0f - 0.0f;
                }
                float outer = y + childLower;
                float boundsBottom = this.bounds.bottom;
                if (outer > boundsBottom) {
                    y -= outer - boundsBottom;
                }
            } else {
                if (owner != mode) {
                    y = origin.y + 0.0f + 0.0f;
                }
                float childUpper = child.halfHeight;
                float boundsTop = this.bounds.top;
                if (y - childUpper < boundsTop) {
                    y += boundsTop - y + childUpper;
                }
            }
            // toLeft comes from the stored direction when owner != mode. Otherwise it comes from y
            // for side child modes and from x for top/bottom child modes.
            boolean toLeft = owner != mode ? shape.getLayoutDir() == 2 || shape.getLayoutDir() == 0
                    : childMode != LayoutMode.OLyt_Top && childMode != LayoutMode.OLyt_Bottom
                    && childMode != LayoutMode.OLyt_TopBottom && childMode != LayoutMode.OLyt_TimeBottom
                    ? childPos.y > origin.y : owner != mode ? childPos.y < origin.y : childPos.x < origin.x;
            if (toLeft) {
                shape.setLayoutDir(0);
                float distance = origin.x - childPos.x;
                // reach is the smallest center distance to the left: halfWidth, the callout's
                // right part and hGap.
                float reach = this.halfWidth + childRight + hGap;
                if (owner == mode && distance > reach) {
                    maxLeft = Math.max(maxLeft, distance + child.halfWidth);
                    child.moveTo(child.position.x, y);
                } else {
                    float x = child.position.x;
                    boolean blocked;
                    float fittedY;
                    if (owner == mode) {
                        float[] fArr = {x, y, maxLeft, maxRight};
                        // The fit reads {x, y, maxLeft, maxRight}; this branch reads back maxLeft.
                        blocked = fitSubtreeHorizontally(child, fArr);
                        x = fArr[0];
                        fittedY = fArr[1];
                        maxLeft = fArr[2];
                    } else {
                        fittedY = y;
                        blocked = false;
                    }
                    if (owner == mode && !blocked) {
                        child.moveTo(x, fittedY);
                        y = fittedY;
                    } else {
                        maxLeft = Math.max(maxLeft, child.halfWidth + reach);
                        child.moveTo(this.position.x - reach, y);
                    }
                }
            } else {
                shape.setLayoutDir(1);
                float distance = childPos.x - origin.x;
                // reach is the smallest center distance to the right: this node's right part, the
                // callout's left part and hGap.
                float reach = this.width - this.halfWidth + child.halfWidth + hGap;
                if (owner == mode && distance > reach) {
                    maxRight = Math.max(maxRight, distance + childRight);
                    child.moveTo(child.position.x, y);
                } else {
                    float x = child.position.x;
                    boolean blocked;
                    float fittedY;
                    if (owner == mode) {
                        float[] fArr = {x, y, maxLeft, maxRight};
                        blocked = fitSubtreeHorizontally(child, fArr);
                        x = fArr[0];
                        fittedY = fArr[1];
                        maxLeft = fArr[2];
                        maxRight = fArr[3];
                    } else {
                        blocked = false;
                        fittedY = y;
                    }
                    if (owner == mode && !blocked) {
                        child.moveTo(x, fittedY);
                        y = fittedY;
                    } else {
                        maxRight = Math.max(maxRight, childRight + reach);
                        child.moveTo(this.position.x + reach, y);
                    }
                }
            }
            // Vertical extent for top/bottom callouts: above counts the callout's upper part plus
            // vGap, below counts its lower part.
            if (above) {
                maxUpper = Math.max(maxUpper, child.halfHeight + origin.y - y + vGap);
            } else {
                maxLower = Math.max(maxLower, y - origin.y + childLower);
            }
        }
        // The sizes only grow: for example, left 50 and maxLeft 80 add 30 to both halfWidth and
        // width; the other sides work the same way.
        double growLeft = maxLeft - left;
        this.halfWidth = (float) (this.halfWidth + Math.max(0.0, growLeft));
        this.width = (float) (this.width + (Math.max(0.0, growLeft) + Math.max(0.0, maxRight - right)));
        double growUp = maxUpper - upper;
        this.halfHeight = (float) (this.halfHeight + Math.max(0.0, growUp));
        this.height = (float) (this.height + (Math.max(0.0, growUp) + Math.max(0.0, maxLower - lower)));
    }

    /**
     * Writes the positions to the topics from the root down. Fish layouts refresh the bounds right
     * away, and updateBounds later reads the places set here.
     */
    public void applyPosition() {
        this.topic.moveCenterTo(this.position);
        if (LayoutConstants.isFishMode(this.topic.getLayout())) {
            this.topic.updateBounds(true);
        }
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).applyPosition();
        }
        for (int i = 0; i < this.auxChildren.size(); i++) {
            this.auxChildren.get(i).applyPosition();
        }
    }

    /** Refreshes the bounds of every topic of this subtree at the place applyPosition gave it. */
    public void updateBounds() {
        this.topic.updateBounds(true);
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).updateBounds();
        }
        for (int i = 0; i < this.auxChildren.size(); i++) {
            this.auxChildren.get(i).updateBounds();
        }
    }

    /**
     * Ends the layout of this subtree once positions and bounds are final: the lines to the sub
     * topics are routed again, and each callout (an aux child) again to its anchor.
     */
    public void commitLayout() {
        this.topic.layoutChildConnectors(true);
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).commitLayout();
        }
        for (int i = 0; i < this.auxChildren.size(); i++) {
            LayoutNode aux = this.auxChildren.get(i);
            if (aux.topic.asGroup() != null) {
                aux.topic.asGroup().reattachToAnchor();
            }
            aux.commitLayout();
        }
    }

    /**
     * Moves position.x so the topic sits at one side of its bounds: with priority 1, measured from
     * the bounds' left; otherwise mirrored around the center. Example: bounds left 100 and width
     * 140, topic width 100, center x 170 give slack 40, shift 50 and target 150, so x moves by
     * −20.
     */
    public void centerOnNode() {
        float topicWidth = this.topic.getWidth();
        float topicHeight = this.topic.getHeight();
        PointF center = this.topic.getPositionData().toPointF();
        RectF topicBounds = this.topic.getBounds();
        int priority = this.topic.getPriority();
        boolean fromLeft = priority == 1;
        float top = topicBounds.top;
        float slack = topicBounds.width() - topicWidth;
        float left = topicBounds.left;
        float shift = center.x - left - (slack * 0.5f);
        if (!fromLeft) {
            left += shift * 2.0f;
        }
        float target = fromLeft ? (topicWidth * 0.5f) + left : left - (topicWidth * 0.5f);
        // Nothing changes when the target already equals the stored x.
        if (target != this.topic.getPositionPoint().x) {
            float dy = (center.y - top) - (topicHeight * 0.5f);
            float dx = target - center.x;
            this.position.x += dx;
            // The bounds shift by dy vertically. Horizontally they move only for a priority other
            // than 1, so that their left edge sits at left minus the topic width.
            this.bounds.offset(0.0f, dy);
            if (!fromLeft) {
                this.bounds.offset(left - topicWidth - this.bounds.left, 0.0f);
            }
        }
    }

    /**
     * Lays the children out in a row going right from startX, with hGap between them. vertical
     * puts each child's top at startY; otherwise its bottom goes there. Children with connectors
     * go to placeBefore, which moves the index and cursor past what it places.
     */
    public void placePrimaryChildren(float startX, float startY, float hGap, boolean vertical) {
        int[] index = {0};
        float[] cursor = {startX};
        while (index[0] < this.children.size()) {
            if (this.children.get(index[0]).connectors.size() > 0) {
                this.children.get(index[0]).placeBefore(cursor, startY, hGap, index, null, this.children, vertical);
            } else {
                // Collapsible topics are lifted by half their topic height.
                float h = this.children.get(index[0]).topic.isCollapsible()
                        ? this.children.get(index[0]).topic.getHeight() * 0.5f : 0.0f;
                float yc = (vertical
                        ? this.children.get(index[0]).halfHeight + startY
                        : startY - (this.children.get(index[0]).height - this.children.get(index[0]).halfHeight)) - h;
                float xc = cursor[0] + this.children.get(index[0]).halfWidth;
                this.children.get(index[0]).moveTo(xc, yc);
                cursor[0] += this.children.get(index[0]).width + hGap;
            }
            index[0]++;
        }
    }

    // -----------------------------------------------------------------------
    //  Placement helpers
    // -----------------------------------------------------------------------

    /** Places siblings one after another along the x axis, skipping over boundary extents. */
    public void placeBefore(float[] pen, float axisCoord, float gap,
                            int[] cursor, BoundaryShape anchorBoundary,
                            Vector<LayoutNode> siblings, boolean sign) {
        // Working copies of the pen and cursor; written back to the caller at the end.
        float[] pMutable = new float[]{pen[0]};
        // Before placing, the pen moves right past the top extents of the boundaries before
        // anchorBoundary, or of all of them when none is given, skipping those that isOnlyChild
        // reports for this topic.
        int idx = connectors.size() - 1;
        int k = anchorBoundary != null ? connectors.indexOf(anchorBoundary) : -1;

        if (k != -1) {
            idx = k - 1;
        }

        for (; idx >= 0; --idx) {
            LayoutNode  n = MapLayout.findLayoutNode(connectors.get(idx));
            if (n != null && !connectors.get(idx).isOnlyChild(topic)) {
                pMutable[0] += n.getTopExtent();
            }
        }

        int[] k1Mutable = new int[]{cursor[0]};
        BoundaryShape k1 = connectors.get(0);
        LayoutNode k1Node = MapLayout.findLayoutNode(k1);

        // Siblings inside the first boundary are placed one after another. A sibling that also
        // lists the first boundary later in its own list places itself through a nested call.
        while (k1Mutable[0] < siblings.size()) {
            LayoutNode current = siblings.get(k1Mutable[0]);
            if (k1.containsChild(current.topic)) {
                if (current.connectors.indexOf(k1) > 0) {
                    current.placeBefore(pMutable, axisCoord, gap, k1Mutable, k1, siblings, sign);
                } else {
                    float yOffset = 0;
                    if (current.topic.isCollapsible()) {
                        yOffset = current.topic.getHeight() * 0.5f;
                    }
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
                // At the first sibling outside the first boundary, the pen moves past the left
                // extents of the first boundary and of later ones up to the one that holds the
                // sibling.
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
                    // Stepped back so that the caller's next increment revisits this sibling.
                    k1Mutable[0]--;
                }
                break;
            }
        }
        cursor[0] = k1Mutable[0];
        pen[0] = pMutable[0];
    }

    /** Places the children one below another, starting at the given y. */
    public void placeVertical(float axisCoord, float gap, float nodeSize, boolean dir) {
        // Running y and child index, shared with the recursive placement.
        float[] gapM = new float[]{gap};
        // Places the children down a column at axisCoord: dir puts each left edge there, otherwise
        // each right edge. gap is the starting y and nodeSize is added before each child. For
        // example, start 0, nodeSize 10 and a child 40 high with halfHeight 20 give center 30 and
        // next start 50.
        int[] idxM = new int[]{0};

        while (idxM[0] < children.size()) {
            if (children.get(idxM[0]).connectors.size() > 0) {
                children.get(idxM[0]).placeHorizontal(
                        axisCoord, gapM, nodeSize, idxM, null, children, dir);
            } else {
                float x = dir ? axisCoord + children.get(idxM[0]).halfWidth
                              : axisCoord - (children.get(idxM[0]).width - children.get(idxM[0]).halfWidth);
                float y = gapM[0] + children.get(idxM[0]).halfHeight + nodeSize;
                if (children.get(idxM[0]).topic.isCollapsible()) {
                    y -= children.get(idxM[0]).topic.getHeight() * 0.5f;
                }
                children.get(idxM[0]).moveTo(x, y);
                gapM[0] += children.get(idxM[0]).height + nodeSize;
            }
            idxM[0]++;
        }
    }

    /**
     * Boundary-aware step of placeVertical. It moves the running y down past the bottom extents of
     * the boundaries before anchorConn, places the siblings inside the first boundary, and at the
     * first sibling outside it moves past the right extents of the earlier boundary nodes that
     * have topics before handing on. idxHolder and gapHolder receive the reached index and y.
     */
    public void placeHorizontal(float mainAxisCoord, float[] gapHolder, float nodeSize,
                                int[] idxHolder, BoundaryShape anchorConn,
                                Vector<LayoutNode> listNode, boolean dir) {
        // Mutable copies to thread the recursion without address-of pointers.
        float[] gapM = new float[]{gapHolder[0]};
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
                        y -= current.topic.getHeight() * 0.5f;
                    }
                    float x = dir ? mainAxisCoord + current.halfWidth
                                  : mainAxisCoord - (current.width - current.halfWidth);
                    gapM[0] += current.height + nodeSize;
                    current.moveTo(x, y);
                }
                idxM[0]++;
            } else {
                // Only boundary nodes with a topic add their extent here.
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
                    // Stepped back so that the caller's increment revisits this sibling.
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
        // Variant of placeHorizontal with a shared AtomicInteger index; it returns the final y.
        // With nextSibling, the child at index 0 is centered on the running y and only its lower
        // part is counted.
        float[] pMutable = new float[]{gap[0]};
        int pos = main != null ? connectors.indexOf(main) : -1;

        // Scan backwards through connectors to accumulate gap extents.
        if (!nextSibling || idx.get() > 0) {
            // Skipped for the first child of a nextSibling walk, which starts exactly at the given
            // y.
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
                        // Example: running 0, nodeSize 10 and a first child 40 high with
                        // halfHeight 20 give center 0 and running 30.
                        if (k1Idx == 0) {
                            y = pMutable[0];
                            if (current.topic.isCollapsible()) {
                                y = (float) (y - current.topic.getHeight() * 0.5);
                            }
                            pMutable[0] += (current.height - current.halfHeight) + nodeSize;
                        } else {
                            y = pMutable[0] + current.halfHeight;
                            if (current.topic.isCollapsible()) {
                                y = (float) (y - current.topic.getHeight() * 0.5);
                            }
                            pMutable[0] += current.height + nodeSize;
                        }
                    } else {
                        y = pMutable[0] + current.halfHeight;
                        if (current.topic.isCollapsible()) {
                            y = (float) (y - current.topic.getHeight() * 0.5);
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
                    // Stepped back so that the caller's increment revisits this sibling.
                    idx.decrementAndGet();
                }
                break;
            }
        }
        gap[0] = pMutable[0];
        return pMutable[0];
    }

    /**
     * Places the children down a column with the first child centered on gap[0], then widens
     * halfHeight and height to cover them. propagate, when given, is set when a plain child's y
     * changed. width is the column extent passed in; it is used only to work out height.
     */
    public void placeAll(float crossAxis, float[] gap, float nodeSize, float width,
                         boolean orientation, AtomicBoolean propagate) {
        // anchor keeps the starting y; it is passed to placeCounted and read after the walk.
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
                        y -= current.topic.getHeight() * 0.5f;
                    }
                    c[0] += (current.height - current.halfHeight) + nodeSize;
                } else {
                    y = c[0] + current.halfHeight;
                    if (current.topic.isCollapsible()) {
                        y = (float) (y - current.topic.getHeight() * 0.5);
                    }
                    c[0] += current.height + nodeSize;
                }
                if (y != current.position.y && propagate != null) {
                    propagate.set(true);
                }
                current.moveTo(x, y);
            }
            idx.incrementAndGet();
        }

        if (children.size() > 0) {
            // childWidth is the bounds height below halfHeight, read before halfHeight changes.
            float childWidth = bounds.height() - halfHeight;
            float y = position.y;
            if (topic.isCollapsible()) {
                y = (float) (y + topic.getHeight() * 0.5);
            }
            // Distance from this topic's center to the top of the first child, to which the padded
            // top offsets of the first child's multi-child boundaries are added.
            float childWidth2 = y - anchor[0] + children.get(0).halfHeight;
            float childWidth1 = 0;
            if (children.get(0).connectors.size() > 0) {
                for (int i = children.get(0).connectors.size() - 1; i >= 0; --i) {
                    BoundaryShape conn = children.get(0).connectors.get(i);
                    LayoutNode connNode = MapLayout.findLayoutNode(conn);
                    if (connNode != null) {
                        float[] cn = new float[1];
                        boolean over = conn.getChildTopicCount() > 1;
                        if (over) {
                            connNode.computeOffset(cn, true, true);
                            childWidth1 += Math.abs(cn[0]);
                        }
                    }
                }
            }
            float contentHeight = childWidth2 + childWidth1;
            // halfHeight only grows. When it is already larger than the content, width grows by
            // the difference.
            float max = Math.max(contentHeight, halfHeight);
            halfHeight = max;
            float remaining = width - max;
            float diffHalfHeight = max - contentHeight;
            if (diffHalfHeight > 0) {
                width = width + diffHalfHeight;
                remaining = width - (max - diffHalfHeight);
            }
            // height becomes at least width, plus whatever part of childWidth remaining does not
            // cover. For example, width 200, halfHeight 50 and childWidth 180 give remaining 150
            // and a height of at least 230.
            height = Math.max(childWidth > remaining ? width + (childWidth - remaining) : width, height);
        }
    }

    /**
     * Measures the children's column and returns its total height including gaps. In map side
     * layouts, start[0] gains the distance from the first child's center to the last child's
     * center; in other layouts it gains each child's full share. Children with boundary nodes
     * count the node's baseline and offset instead of their own height.
     */
    public float measureTotal(float[] start, float spacing) {
        float childSize = 0;
        // Flags 8192 and 32768 mark topics already counted; they are cleared at the end.
        if (LayoutConstants.isMapSideMode(topic.getLayout())) {
            for (int k = 0; k < children.size(); ++k) {
                LayoutNode current = children.get(k);
                // Children whose topic carries flag 32768 are skipped.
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

                    // Walks the child's boundaries from the last. The first one examined decides
                    // grouped, isLeft and isRight, and the walk ends at a grouped boundary or at
                    // one whose padded side offset was added.
                    while (true) {
                        if (i >= 0) {
                            BoundaryShape e = current.connectors.get(i);
                            boolean isSummary;
                            if (!grouped) {
                                isSummary = e.isOnlyChild(current.topic);
                                childCount = e.getChildTopicCount();
                                if (!isSummary) {
                                    if (k != 0) {
                                        isLeft = e.isFreeAtFlag(current.topic, 8192);
                                        // A group only counts as grouped when its childCount
                                        // children all fit within the list.
                                        grouped = isLeft && (k + childCount <= children.size());
                                    } else {
                                        // This branch runs only when isSummary is false, so
                                        // grouped is false for the first child.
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
                            if (!current.topic.hasFlag(8192)) {
                                // Each boundary adds its baseline, its offset unless isSummary,
                                // and spacing to the total, unless the child topic carries flag
                                // 8192.
                                childSize += cn.baseline + (isSummary ? 0 : offset) + spacing;
                            }
                            e.setChildrenStyle(8192);
                            // A grouped boundary adds its height to start once, keeps its gap in
                            // childSize2, and calls setChildrenStyle(32768).
                            if (grouped) {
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
                    // For a group at either end of the list, start loses the end child's outer
                    // part and the gap, and the offset on that side, because start runs from
                    // center to center.
                    if (grouped) {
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
                        // Ungrouped: the first child adds its lower part, the last child its upper
                        // part, and middle children their whole height.
                        if (k == 0) {
                            start[0] += current.height - current.halfHeight;
                        } else if (k == (children.size() - 1)) {
                            start[0] += current.height - (current.height - current.halfHeight);
                        } else {
                            start[0] += current.height;
                        }
                    }
                    start[0] += spacing;
                    continue;
                }
                // Plain child, same end rule. For example, heights 40, 60, 40 with halfHeights 20,
                // 30, 20 and spacing 10 add 120 to start and return 160.
                if (k == 0) {
                    start[0] += current.height - current.halfHeight + spacing;
                } else if (k == (children.size() - 1)) {
                    start[0] += current.height - (current.height - current.halfHeight) + spacing;
                } else {
                    start[0] += current.height + spacing;
                }
                childSize += current.height + spacing;
            }
            start[0] -= spacing;
            childSize -= spacing;
        } else {
            // Other layouts: each child adds its height and spacing, or its last boundary node's
            // baseline, offset and two spacings. childSize is taken before the final spacing is
            // removed.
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
            // childSize includes whatever start[0] held on entry.
            childSize = start[0];
            start[0] -= spacing;
        }

        // Flags 8192 and 32768 are cleared from every child topic so that the next measure starts
        // clean.
        for (LayoutNode k : children) {
            k.topic.clearFlags(8192);
            k.topic.clearFlags(32768);
        }
        return childSize;
    }

    /**
     * Total row width of the children with gap between them. Plain children count their width;
     * others count their last boundary node's extra plus its unpadded span. For example, widths
     * 100 and 80 with gap 20 give 200.
     */
    public float measureFixed(float gap) {
        float total = 0;
        for (int k = 0; k < children.size(); ++k) {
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
        return total - gap;
    }

    /** Bottom-up layout pass. */
    public void layoutSubtree() {
        // Children and callouts are laid out first, so this node's bounds include their final
        // places.
        for (int i = 0; i < children.size(); ++i) {
            children.get(i).layoutSubtree();
        }
        for (int i = 0; i < auxChildren.size(); ++i) {
            auxChildren.get(i).layoutSubtree();
        }

        // Marks this topic as laid out. A boundary goes on only when allChildrenHaveStyle(32768)
        // holds for it.
        if (topic != null) {
            topic.addFlags(32768, false);
        }

        RectF r1;
        for (BoundaryShape b : connectors) {
            // Each boundary's bounds grow on every visit to cover this node's subtree.
            r1 = getBounds();
            r1.union(b.getBounds());
            b.setBounds(r1);
            if (!b.allChildrenHaveStyle(32768)) continue;
            int position = b.getLayoutSide();
            // The first time a boundary is ready it is padded by its gap, only on its own side for
            // a summary and on every side otherwise, and marked so the padding is not repeated.
            if (!b.hasFlag(32768)) {
                r1 = new RectF(b.getBounds());
                float offset = b.getGapOffset(false);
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
            // The boundary's node is put outside the padded bounds on the boundary's side, spaced
            // by MIN_WIDTH or MAX_HEIGHT and centered along that side, and then laid out itself.
            // On side 1, for example, its left edge sits at r1.right plus that spacing.
            LayoutNode k = MapLayout.findLayoutNode(b);
            if (k != null && k.topic != null) {
                float yOff = b.isSummary()
                        ? LayoutConstants.MIN_WIDTH
                        : LayoutConstants.MAX_HEIGHT;
                float x, y;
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

    // -----------------------------------------------------------------------
    // Sibling layout
    // -----------------------------------------------------------------------

    /**
     * Compute the layout start and end positions for a child, given its siblings.
     *
     * @param index    index of this child in {@link #children}
     * @param startX   [in/out] start position of the child
     * @param endX     [in/out] running end position
     * @param positive when {@code true} the child grows in the +X direction
     * @param leaf     when {@code true}, skips the sibling-aware adjustment
     * @param gap      the sibling gap
     */
    public void layoutSiblings(
            int index, float[] startX, float[] endX,
            boolean positive, boolean leaf, float gap) {
        // childHalfH holds the child's node width, and prevHalfH below the previous child's width;
        // childHalfW is half the child's topic width.
        float childHalfW = children.get(index).topic.getWidth() * 0.5f;
        float childHalfH = children.get(index).width;

        if (index != 0 && !leaf) {
            Topic prevTopic = children.get(index - 1).topic;
            if (prevTopic != null) {
                LayoutMode childLayout = children.get(index).topic.getLayout();
                float prevTopicW = children.get(index - 1).topic.getWidth();
                float prevHalfH = children.get(index - 1).width;

                boolean adjusted = false;
                if (positive) {
                    // Neighbours that alternate between Top and Bottom can overlap in x, so the
                    // child is placed by the larger overhang instead of after the previous child's
                    // edge.
                    if ((childLayout == LayoutMode.OLyt_Top && prevTopic.getLayout() == LayoutMode.OLyt_Bottom)
                            || (childLayout == LayoutMode.OLyt_Bottom && prevTopic.getLayout() == LayoutMode.OLyt_Top)) {
                        // If either neighbour's branch is wide, the child starts at endX plus the
                        // larger of the two overhangs.
                        if (prevHalfH * 0.5 > prevTopicW * 0.5 + gap || childHalfH * 0.5 > childHalfW + gap) {
                            float v1 = prevHalfH - children.get(index - 1).halfWidth - prevTopicW * 0.5f;
                            float v2 = children.get(index).halfWidth - childHalfW;
                            float offset = Math.max(v1, v2);
                            startX[0] = endX[0] + offset;
                            endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
                            adjusted = true;
                        } else if (prevHalfH * 0.5 + childHalfH * 0.5 > prevTopicW * 0.5 + childHalfW + gap) {
                            // Otherwise, when the two halves together exceed the topic halves plus
                            // gap, the child starts just past the previous child's right edge.
                            startX[0] = children.get(index - 1).position.x
                                    + prevHalfH - children.get(index - 1).halfWidth + gap + childHalfW;
                            endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
                            adjusted = true;
                        }
                    }
                    if (!adjusted) {
                        // Default: endX first moves by the previous child's right part beyond its
                        // bounds; then the child's left part gives its center and its bounds give
                        // the new end.
                        float prevBoundary = prevHalfH - children.get(index - 1).halfWidth
                                - (children.get(index - 1).bounds.width() - prevTopicW * 0.5f);
                        endX[0] += prevBoundary;
                        startX[0] = endX[0] + children.get(index).halfWidth;
                        endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
                    }
                } else {
                    // Negative direction
                    if ((childLayout == LayoutMode.OLyt_Top && prevTopic.getLayout() == LayoutMode.OLyt_Bottom)
                            || (childLayout == LayoutMode.OLyt_Bottom && prevTopic.getLayout() == LayoutMode.OLyt_Top)) {
                        // Leftward mirror: offsets are subtracted and the new end lies half the
                        // topic width plus gap before the center.
                        if (prevHalfH * 0.5 > prevTopicW * 0.5 + gap || childHalfH * 0.5 > childHalfW + gap) {
                            float v1 = children.get(index - 1).halfWidth - prevTopicW * 0.5f;
                            float v2 = childHalfH - children.get(index).halfWidth - childHalfW;
                            float offset = Math.max(v1, v2);
                            startX[0] = endX[0] - offset;
                            endX[0] = startX[0] - childHalfW - gap;
                            adjusted = true;
                        } else if (prevHalfH * 0.5 + childHalfH * 0.5 > prevTopicW * 0.5 + childHalfW + gap) {
                            startX[0] = children.get(index - 1).position.x
                                    - children.get(index - 1).halfWidth - gap - childHalfW;
                            endX[0] = startX[0] - childHalfW - gap;
                            adjusted = true;
                        }
                    }
                    if (!adjusted) {
                        endX[0] -= children.get(index - 1).halfWidth - prevTopicW * 0.5f;
                        startX[0] = endX[0] - (children.get(index).width - children.get(index).halfWidth);
                        endX[0] = startX[0] - childHalfW - gap;
                    }
                }
            }
        } else {
            // First child or leaf — simpler placement.
            if (positive) {
                // Example: endX 0, halfWidth 30, bounds width 120, topic width 60, gap 20 give
                // center 30 and endX 140.
                startX[0] = endX[0] + children.get(index).halfWidth;
                endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
            } else if (index > 0) {
                // With the leftward direction and index 0, both values are left unchanged.
                LayoutMode childLayout = children.get(index).topic.getLayout();
                Topic prevTopic = children.get(index - 1).topic;
                if (prevTopic != null) {
                    float prevHalfW = children.get(index - 1).topic.getWidth() * 0.5f;
                    if ((childLayout == LayoutMode.OLyt_Top && prevTopic.getLayout() == LayoutMode.OLyt_Bottom)
                            || (childLayout == LayoutMode.OLyt_Bottom && prevTopic.getLayout() == LayoutMode.OLyt_Top)) {
                        float v1 = childHalfH - children.get(index).halfWidth - childHalfW;
                        float v2 = children.get(index - 1).halfWidth - prevHalfW;
                        endX[0] += children.get(index - 1).halfWidth - prevHalfW;
                        startX[0] = endX[0] - Math.max(v1, v2);
                        endX[0] = startX[0] - childHalfW - gap;
                    } else {
                        startX[0] = endX[0] - (children.get(index).width - children.get(index).halfWidth);
                        endX[0] = startX[0] - childHalfW - gap;
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Auxiliary children layout
    // -----------------------------------------------------------------------

    /**
     * Places the auxiliary children around this node's topic along slanted
     * lines and grows this node's extents so that they are covered.
     */
    public void layoutAuxChildren() {
        // With no callouts the sizes stay as they are.
        if (this.auxChildren.size() == 0) {
            return;
        }
        // The old extents are kept; the final growth compares the new extents against them.
        float oldHalfHeight = halfHeight;
        float oldHalfWidth = halfWidth;
        float oldBelow = this.height - oldHalfHeight;
        float oldRight = width - oldHalfWidth;
        // Side and connector gaps are MAX_WIDTH less 4, and the vertical gap is MAX_WIDTH plus 6.
        int spacing = LayoutConstants.MAX_WIDTH;
        float sideGap = spacing - 4;
        float connectorGap = spacing - 4;
        float verticalGap = spacing + 6;
        float slant = LayoutConstants.ANGLE_RADIANS;
        LayoutMode parentMode = topic.getLayout();
        PointF center = topic.getCenter().toPointF();
        // vertical chooses which of the two placement schemes below runs for all callouts.
        boolean vertical = topic.isVertical();
        // Extents required to cover all auxiliary children
        float topExtent = oldHalfHeight;
        float leftExtent = oldHalfWidth;
        float bottomExtent = oldBelow;
        float rightExtent = oldRight;
        for (int i = 0; i < this.auxChildren.size(); i++) {
            CalloutShape floating = this.auxChildren.get(i).topic.asGroup();
            LayoutMode childMode = this.auxChildren.get(i).layoutMode;
            LayoutMode placement = floating.getResolvedLayout();
            LayoutMode lastParentMode = floating.getAnchorLayout();
            // placement and lastParentMode are read before setLayoutMode. lastParentMode !=
            // parentMode sends a callout to a default place.
            floating.setLayoutMode(parentMode);
            float childRight = this.auxChildren.get(i).width - this.auxChildren.get(i).halfWidth;
            float childBelow = this.auxChildren.get(i).height - this.auxChildren.get(i).halfHeight;
            PointF anchor = floating.getPosition().toPointF();
            PointF rotatedAnchor = new PointF(anchor.x, anchor.y);
            float targetX = this.auxChildren.get(i).position.x;
            float childY = this.auxChildren.get(i).position.y;
            boolean upward = LayoutConstants.isTopTreeMode(placement);
            // reversed depends on the axis: isReversedVertical for vertical topics,
            // isReversedHorizontal otherwise.
            boolean reversed = vertical && LayoutConstants.isReversedVertical(placement)
                    || !vertical && LayoutConstants.isReversedHorizontal(placement);
            float floatingHalfHeight = floating.getHeight() * 0.5F;
            // parentHalf is half the topic width, or half its height when vertical.
            float parentHalf = topic.getWidth() * 0.5F;
            if (vertical) {
                parentHalf = topic.getHeight() * 0.5F;
            }
            if (vertical) {
                // Vertical scheme: the anchor is rotated by BASE_ANGLE degrees about the topic
                // center, with the sign set by upward and reversed.
                float degrees = LayoutConstants.BASE_ANGLE;
                if (reversed ? upward : !upward) {
                    degrees = -degrees;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees, center.x, center.y);
                float[] points = {anchor.x, anchor.y};
                matrix.mapPoints(points);
                rotatedAnchor.set(points[0], points[1]);
                float newX = rotatedAnchor.x;
                float newY = rotatedAnchor.y;
                float anchorDistance;
                if (upward) {
                    anchorDistance = center.y - anchor.y;
                } else {
                    anchorDistance = anchor.y - center.y;
                }
                // slantOffset is the callout's span below its half height pushed sideways by tan
                // of the slant. halfSlant is the same for its height beyond the group's, and
                // slantOverflow is how far that exceeds the topic width.
                float childSpan = this.auxChildren.get(i).bounds.height() - floatingHalfHeight;
                double angle = slant;
                float slantOffset = (float) (childSpan * Math.tan(angle));
                float halfSlant = (float) ((this.auxChildren.get(i).height - floatingHalfHeight * 2.0F) * 0.5F * Math.tan(angle));
                float slantOverflow;
                if (halfSlant > topic.getWidth()) {
                    slantOverflow = halfSlant - topic.getWidth();
                } else {
                    slantOverflow = 0.0F;
                }
                // Reversed: the callout's right edge plus slantOffset may not pass parentHalf plus
                // overflow from the parent's x. When it is clamped, newY comes from the anchor
                // moved by anchorDistance·tan and rotated again.
                if (reversed) {
                    if (lastParentMode != parentMode) {
                        newX = center.x - (childRight + slantOffset - (parentHalf + slantOverflow));
                    }
                    float childEdge = newX + childRight + slantOffset;
                    float parentX = position.x;
                    if (childEdge > parentX + parentHalf + slantOverflow) {
                        newX -= childEdge - (parentX + parentHalf + slantOverflow);
                        PointF shifted = new PointF((float) (newX + anchorDistance * Math.tan(angle)), anchor.y);
                        float[] shiftedPoints = {shifted.x, shifted.y};
                        matrix.mapPoints(shiftedPoints);
                        shifted.set(shiftedPoints[0], shiftedPoints[1]);
                        newY = shifted.y;
                    }
                } else {
                    // Mirror case: the left edge minus slantOffset may not pass the parent's left
                    // side.
                    if (lastParentMode != parentMode) {
                        newX = center.x + (this.auxChildren.get(i).halfWidth + slantOffset - (parentHalf + slantOverflow));
                    }
                    float childEdge = newX - this.auxChildren.get(i).halfWidth - slantOffset;
                    float parentX = position.x;
                    if (childEdge < parentX - parentHalf - slantOverflow) {
                        newX += parentX - parentHalf - slantOverflow - (newX - this.auxChildren.get(i).halfWidth - slantOffset);
                        PointF shifted = new PointF((float) (newX - anchorDistance * Math.tan(angle)), anchor.y);
                        float[] shiftedPoints = {shifted.x, shifted.y};
                        matrix.mapPoints(shiftedPoints);
                        shifted.set(shiftedPoints[0], shiftedPoints[1]);
                        newY = shifted.y;
                    }
                }
                // clampedY keeps the callout's far edge within this node's half height of the
                // parent's y.
                float clampedY;
                if (upward) {
                    float childBottom = newY + childBelow;
                    float parentY = position.y;
                    float parentHalfHeight = halfHeight;
                    if (!(childBottom > parentY + parentHalfHeight)) {
                        clampedY = newY;
                    } else {
                        clampedY = newY - (childBottom - (parentY + parentHalfHeight));
                    }
                } else if (!(newY - this.auxChildren.get(i).halfHeight < position.y - halfHeight)) {
                    clampedY = newY;
                } else {
                    clampedY = newY - (newY - this.auxChildren.get(i).halfHeight - (position.y - halfHeight));
                }
                // A second rotation, about a pivot to one side of the topic and half the topic
                // width plus connectorGap below the center, measures how far the connector drops
                // (lineDrop). bend adds 0.022 of the x distance and takes off 0.06 of the y
                // distance.
                matrix.reset();
                if (!reversed) {
                    parentHalf = -parentHalf;
                }
                PointF pivot = new PointF(center.x + parentHalf, center.y + topic.getWidth() * 0.5F + connectorGap);
                matrix.postRotate(degrees, pivot.x, pivot.y);
                float[] pivotPoints = {newX, clampedY};
                matrix.mapPoints(pivotPoints);
                pivot.set(pivotPoints[0], pivotPoints[1]);
                float bend = Math.abs(newX - center.x) * 0.022F - Math.abs(clampedY - center.y) * 0.06F;
                float pivotY = pivot.y;
                float lineDrop = (upward ? pivotY - clampedY : clampedY - pivotY) + bend;
                // lineRise trims lineDrop by a fraction of LayoutConstants.UNIT_SIZE: 0.3 upward, 0.16
                // otherwise.
                float lineRise = lineDrop - LayoutConstants.UNIT_SIZE * (upward ? 0.3F : 0.16F);
                // Default y when the parent mode changed: half the topic width, the group's half
                // height and verticalGap from the center. The edge, reduced by lineRise, is then
                // kept within the node's half height.
                if (upward) {
                    if (lastParentMode != parentMode) {
                        newY = center.y - topic.getWidth() * 0.5F - floatingHalfHeight - verticalGap;
                    }
                    float childEdge = newY + childBelow - lineRise;
                    float parentY = position.y;
                    float parentHalfHeight = halfHeight;
                    if (childEdge > parentY + parentHalfHeight) {
                        newY -= childEdge - (parentY + parentHalfHeight);
                    }
                } else {
                    if (lastParentMode != parentMode) {
                        newY = center.y + topic.getWidth() * 0.5F + floatingHalfHeight + verticalGap;
                    }
                    float childEdge = newY - this.auxChildren.get(i).halfHeight + lineRise;
                    float parentY = position.y;
                    float parentHalfHeight = halfHeight;
                    if (childEdge < parentY - parentHalfHeight) {
                        newY += parentY - parentHalfHeight - (newY - this.auxChildren.get(i).halfHeight + lineRise);
                    }
                }
                float distanceX;
                float offsetX;
                float requiredLeft;
                // offsetX is the smallest side distance. A callout clear of the topic vertically
                // only needs its edge past half the topic height plus slantOffset; otherwise it
                // needs halfWidth plus its own part plus sideGap.
                if (reversed) {
                    distanceX = center.x - newX;
                    if (upward && newY + floatingHalfHeight + connectorGap < center.y - (bounds.width() - topic.getWidth() * 0.5)) {
                        offsetX = childRight - topic.getHeight() * 0.5F + slantOffset;
                    } else if (upward || !(newY - floatingHalfHeight - connectorGap > center.y + (bounds.width() - topic.getWidth() * 0.5))) {
                        offsetX = halfWidth + childRight + sideGap;
                    } else {
                        offsetX = childRight - topic.getHeight() * 0.5F + slantOffset;
                    }
                    // A callout already farther out keeps newX, and requiredLeft is its slanted
                    // distance plus its far part and overflow. Otherwise it is placed exactly
                    // offsetX from the parent's x.
                    if (lastParentMode == parentMode && distanceX - offsetX > 0.001) {
                        requiredLeft = (float) (distanceX / Math.cos(angle) + this.auxChildren.get(i).halfWidth + slantOverflow);
                        this.auxChildren.get(i).moveTo(newX, newY);
                        offsetX = distanceX;
                    } else {
                        requiredLeft = this.auxChildren.get(i).halfWidth + offsetX + slantOverflow;
                        this.auxChildren.get(i).moveTo(position.x - offsetX, newY);
                    }
                } else {
                    distanceX = newX - center.x;
                    if (upward && newY + floatingHalfHeight + connectorGap < center.y - (bounds.width() - topic.getWidth() * 0.5)) {
                        offsetX = this.auxChildren.get(i).halfWidth - topic.getHeight() * 0.5F + slantOffset;
                    } else if (!upward && newY - floatingHalfHeight - connectorGap > center.y + (bounds.width() - topic.getWidth() * 0.5)) {
                        offsetX = this.auxChildren.get(i).halfWidth - topic.getHeight() * 0.5F + slantOffset;
                    } else {
                        offsetX = halfWidth + this.auxChildren.get(i).halfWidth + sideGap;
                    }
                    if (lastParentMode == parentMode && distanceX - offsetX > 0.001) {
                        requiredLeft = (float) (distanceX / Math.cos(angle) + childRight + slantOverflow);
                        this.auxChildren.get(i).moveTo(newX, newY);
                        offsetX = distanceX;
                    } else {
                        requiredLeft = offsetX + childRight + slantOverflow;
                        this.auxChildren.get(i).moveTo(position.x + offsetX, newY);
                    }
                }
                // For connector style 0 or 1 with connector type 1, the needed side extent drops
                // by twice sideGap, or by 0.7 of offsetX when that is larger, on the callout's
                // side: above for style 0, below for style 1; style 1 applies only when not
                // upward.
                int connectorStyle = topic.getConnectorStyle();
                if ((connectorStyle == 0 || connectorStyle == 1) && topic.getConnectorType(false) == 1) {
                    double required;
                    float minGap;
                    double reduction;
                    if (connectorStyle == 0) {
                        required = requiredLeft;
                        float parentY = position.y;
                        minGap = sideGap * 2.0F;
                        if (newY < parentY) {
                            reduction = Math.max(minGap, offsetX * 0.7);
                        } else {
                            reduction = minGap;
                        }
                        requiredLeft = (float) (required - reduction);
                    } else if (connectorStyle == 1 && !upward) {
                        required = requiredLeft;
                        float parentY = position.y;
                        minGap = sideGap * 2.0F;
                        if (newY > parentY) {
                            reduction = Math.max(minGap, offsetX * 0.7);
                        } else {
                            reduction = minGap;
                        }
                        requiredLeft = (float) (required - reduction);
                    }
                }
                // In this scheme the side requirement feeds leftExtent and the vertical one feeds
                // bottomExtent, whichever way the callout goes.
                leftExtent = Math.max(leftExtent, requiredLeft);
                if (upward) {
                    float centerY = center.y;
                    float distanceY = centerY - newY;
                    // When the callout lies farther the other way vertically than sideways, upward
                    // scales the distance by 1.05, and the downward case uses 1.08 times center
                    // minus newY instead.
                    if (-distanceY > distanceX) {
                        distanceY = (centerY - newY) * 1.05F;
                    }
                    bottomExtent = Math.max(bottomExtent, this.auxChildren.get(i).halfHeight + distanceY + lineDrop);
                } else {
                    float centerY = center.y;
                    float distanceY = newY - centerY;
                    if (-distanceY > distanceX) {
                        distanceY = (centerY - newY) * 1.08F;
                    }
                    bottomExtent = Math.max(bottomExtent, childBelow + distanceY + lineDrop + LayoutConstants.UNIT_SIZE * 0.2F);
                }
            } else {
                // Horizontal scheme: the rotation sign is chosen the opposite way from the
                // vertical scheme.
                float degrees = LayoutConstants.BASE_ANGLE;
                if (reversed ? !upward : upward) {
                    degrees = -degrees;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees, center.x, center.y);
                float anchorDy = center.y - anchor.y;
                double angle = slant;
                // slantedDy is the anchor's height above the center measured along the slant
                // (divided by cos).
                float slantedDy = (float) (anchorDy / Math.cos(angle));
                float slantOffset = (float) ((this.auxChildren.get(i).height - floating.getHeight()) * 0.5F * Math.sin(angle));
                float slantOverflow;
                if (slantOffset > topic.getWidth()) {
                    slantOverflow = slantOffset - topic.getWidth();
                } else {
                    slantOverflow = 0.0F;
                }
                float slantShift = (float) ((this.auxChildren.get(i).bounds.height() - floatingHalfHeight) * Math.tan(angle));
                double slantedDistance;
                double sin;
                float clearance;
                // clearance is the smallest center distance that clears this node on the anchor's
                // side. slantedDistance is the farther of the anchor's slanted distance and that
                // limit, and slantDx is its sideways part, negated unless upward.
                if (anchorDy < 0.0F) {
                    clearance = this.height - halfHeight + this.auxChildren.get(i).halfHeight + connectorGap;
                    if (upward) {
                        clearance = halfHeight + this.auxChildren.get(i).halfHeight + connectorGap;
                    }
                    float limit = (float) (-clearance / Math.cos(angle));
                    slantedDistance = slantedDy < limit ? (double) slantedDy : limit;
                    sin = Math.sin(angle);
                } else {
                    float parentHalfHeight = halfHeight;
                    clearance = parentHalfHeight + childBelow + connectorGap;
                    if (upward) {
                        clearance = this.height - parentHalfHeight + childBelow + connectorGap;
                    }
                    float limit = (float) (clearance / Math.cos(angle));
                    slantedDistance = slantedDy > limit ? (double) slantedDy : limit;
                    sin = Math.sin(angle);
                }
                float slantDx = (float) (slantedDistance * sin);
                if (!upward) {
                    slantDx = -slantDx;
                }
                // The default x after a mode change is MAX_WIDTH plus slantShift from the center;
                // the near edge is then kept outside the parent by slantDx and the overflow.
                if (reversed) {
                    if (lastParentMode != parentMode) {
                        targetX = center.x - LayoutConstants.MAX_WIDTH - slantShift;
                    }
                    float childEdge = targetX + childRight;
                    float parentX = position.x;
                    if (childEdge > parentX + parentHalf - slantDx - slantOverflow) {
                        targetX -= childEdge - (parentX + parentHalf - slantDx - slantOverflow);
                    }
                } else {
                    if (lastParentMode != parentMode) {
                        targetX = slantShift + (center.x + LayoutConstants.MAX_WIDTH);
                    }
                    float childEdge = targetX - this.auxChildren.get(i).halfWidth;
                    float parentX = position.x;
                    if (childEdge < parentX - parentHalf + slantDx + slantOverflow) {
                        targetX += parentX - parentHalf + slantDx + slantOverflow - (targetX - this.auxChildren.get(i).halfWidth);
                    }
                }
                // The child keeps its own layout mode while the parent's mode
                // switched within the same side group.
                boolean sideSwitched = lastParentMode != childMode
                        && (LayoutConstants.isReversedHorizontal(lastParentMode) && LayoutConstants.isReversedHorizontal(parentMode)
                        || LayoutConstants.isReversedVertical(lastParentMode) && LayoutConstants.isReversedVertical(parentMode));
                // above decides the side. For side child modes whose map side switched, it comes
                // from sideSwitched and the anchor; otherwise from the anchor against the center,
                // using x for Top, Bottom and TimeBottom child modes.
                boolean above;
                boolean flipped;
                if (childMode != LayoutMode.OLyt_Top && childMode != LayoutMode.OLyt_Bottom && childMode != LayoutMode.OLyt_TimeBottom) {
                    if (lastParentMode != childMode && LayoutConstants.isMapSideMode(childMode)) {
                        above = anchor.y > center.y ? sideSwitched : !sideSwitched;
                        flipped = true;
                    } else {
                        above = anchor.y < center.y;
                        flipped = false;
                    }
                } else {
                    above = anchor.x > center.x;
                    flipped = false;
                }
                if (above) {
                    floating.setLayoutDir(2);
                    float minSlanted = (float) (clearance / Math.cos(angle));
                    float offsetY = center.y - anchor.y;
                    float slantedOffsetY = (float) (offsetY / Math.cos(angle));
                    // A callout already farther than the slanted clearance keeps its y; its extent
                    // adds 0.063 of its halfHeight.
                    if (lastParentMode == parentMode && slantedOffsetY - minSlanted > 0.001) {
                        float extent = slantedOffsetY + this.auxChildren.get(i).halfHeight * 0.063F;
                        // Upward topics swap which extent a callout feeds: a callout above counts
                        // toward bottomExtent.
                        if (upward) {
                            bottomExtent = Math.max(bottomExtent, extent + this.auxChildren.get(i).halfHeight);
                        } else {
                            topExtent = Math.max(topExtent, extent + this.auxChildren.get(i).halfHeight);
                        }
                        this.auxChildren.get(i).moveTo(targetX, this.auxChildren.get(i).position.y);
                    } else {
                        // Otherwise it is placed at clearance from the parent's y, or at extent
                        // when sideSwitched, and with sideSwitched it is also moved sideways along
                        // the slant by the y distance less the topic height.
                        float extent = minSlanted + this.auxChildren.get(i).halfHeight * 0.063F;
                        if (sideSwitched) {
                            extent = Math.max(Math.abs(offsetY) - topic.getHeight(), extent);
                        }
                        if (upward) {
                            bottomExtent = Math.max(bottomExtent, this.auxChildren.get(i).halfHeight + extent);
                        } else {
                            topExtent = Math.max(topExtent, this.auxChildren.get(i).halfHeight + extent);
                        }
                        double shiftedX;
                        if (reversed) {
                            if (sideSwitched) {
                                shiftedX = targetX - (Math.abs(offsetY) - topic.getHeight()) * Math.sin(angle);
                                targetX = (float) shiftedX;
                            }
                        } else if (sideSwitched) {
                            shiftedX = targetX + (Math.abs(offsetY) - topic.getHeight()) * Math.sin(angle);
                            targetX = (float) shiftedX;
                        }
                        LayoutNode node = this.auxChildren.get(i);
                        float parentY = position.y;
                        if (sideSwitched) {
                            clearance = extent;
                        }
                        node.moveTo(targetX, parentY - clearance);
                    }
                } else {
                    floating.setLayoutDir(3);
                    float minSlanted = (float) (clearance / Math.cos(angle));
                    float offsetY = anchor.y - center.y;
                    float slantedOffsetY = (float) (offsetY / Math.cos(angle));
                    if (lastParentMode == parentMode && slantedOffsetY - minSlanted > 0.001) {
                        float extent = slantedOffsetY + this.auxChildren.get(i).halfHeight * 0.063F;
                        // Below the center the lower part counts, again swapped to topExtent for
                        // upward topics.
                        if (upward) {
                            topExtent = Math.max(topExtent, extent + childBelow);
                        } else {
                            bottomExtent = Math.max(bottomExtent, extent + childBelow);
                        }
                        this.auxChildren.get(i).moveTo(targetX, this.auxChildren.get(i).position.y);
                    } else {
                        float extent = minSlanted + this.auxChildren.get(i).halfHeight * 0.063F;
                        if (sideSwitched) {
                            extent = Math.max(Math.abs(offsetY) + topic.getHeight(), extent);
                        }
                        if (upward) {
                            topExtent = Math.max(topExtent, extent + childBelow);
                        } else {
                            bottomExtent = Math.max(bottomExtent, extent + childBelow);
                        }
                        double shiftedX;
                        if (reversed) {
                            if (sideSwitched) {
                                shiftedX = targetX - (Math.abs(offsetY) + topic.getHeight()) * Math.sin(angle);
                                targetX = (float) shiftedX;
                            }
                        } else if (sideSwitched) {
                            shiftedX = targetX + (Math.abs(offsetY) + topic.getHeight()) * Math.sin(angle);
                            targetX = (float) shiftedX;
                        }
                        LayoutNode node = this.auxChildren.get(i);
                        float parentY = position.y;
                        if (sideSwitched) {
                            clearance = extent;
                        }
                        node.moveTo(targetX, parentY + clearance);
                    }
                }
                // The callout's final center, rotated, gives its horizontal reach; curve adds
                // 0.063 of that distance plus the overflow and is negated when flipped.
                PointF rotatedPosition = new PointF(this.auxChildren.get(i).position.x, this.auxChildren.get(i).position.y);
                float[] points = {rotatedPosition.x, rotatedPosition.y};
                matrix.mapPoints(points);
                rotatedPosition.set(points[0], points[1]);
                float curve = (slantOverflow + Math.abs(rotatedPosition.x - center.x)) * 0.063F;
                if (flipped) {
                    curve = -curve;
                }
                float margin = slantOffset + curve;
                if (reversed) {
                    rightExtent = Math.max(rightExtent, center.x - rotatedPosition.x + this.auxChildren.get(i).halfWidth + margin);
                } else {
                    rightExtent = Math.max(rightExtent, rotatedPosition.x - center.x + childRight + margin);
                }
            }
        }
        // The sizes only grow: each side grows by how far its extent passed the old one.
        double oldTop = halfHeight;
        double topGrowth = topExtent - oldHalfHeight;
        halfHeight = (float) (oldTop + Math.max(0.0, topGrowth));
        this.height = (float) (this.height + (Math.max(0.0, topGrowth) + Math.max(0.0, bottomExtent - oldBelow)));
        double oldLeft = halfWidth;
        double leftGrowth = leftExtent - oldHalfWidth;
        halfWidth = (float) (oldLeft + Math.max(0.0, leftGrowth));
        width = (float) (width + (Math.max(0.0, leftGrowth) + Math.max(0.0, rightExtent - oldRight)));
    }

    /**
     * Lay out this node's primary children, either along a row (dir) or down a column,
     * above or below the spine depending on the layout mode.
     */
    public void layoutChildren(float headerOffset, float tailOffset, float fillGap, boolean dir) {
        // The slant angle in radians, shared by the rise and span terms below.
        float br = LayoutConstants.ANGLE_RADIANS;
        boolean right = LayoutConstants.isFishRightMode(topic.getLayout());
        float[] x = {headerOffset};
        float[] y = {tailOffset};
        // Up mode: dir places a row above y; otherwise a column walked from the last child upward.
        if (LayoutConstants.isFishUpMode(topic.getLayout())) {
            if (dir) {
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
                        float ah = (float) (child.topic.getHeight() * Math.sin(br));
                        // The lower edge sits fillGap plus the slant rise of the topic height
                        // above y.
                        child.moveTo(cx, y[0] - child.halfHeight - (ah + fillGap));
                    }
                    index[0]++;
                }
            } else {
                int[] index = {children.size() - 1};
                while (index[0] >= 0) {
                    LayoutNode child = children.get(index[0]);
                    if (child.connectors.size() > 0) {
                        child.layoutBranchDescending(x[0], y, fillGap, index, null, children);
                    } else {
                        // Each plain child is pushed out along the slant by fillGap plus tan of
                        // its topic span, and the column moves up by its height, the gap, and what
                        // the span loses to cos.
                        double s = child.topic.getSpan();
                        float off = (float) (fillGap + Math.tan(br) * s);
                        float ax = right ? x[0] + off + child.halfWidth : x[0] - off - child.halfWidth;
                        float ay = y[0] - child.halfHeight;
                        y[0] -= child.height + fillGap;
                        y[0] = (float) (y[0] - (s - Math.cos(br) * s));
                        child.moveTo(ax, ay);
                    }
                    index[0]--;
                }
            }
        } else {
            // Other modes mirror this below y, walking the column from the first child.
            int[] index = {0};
            if (dir) {
                while (index[0] < children.size()) {
                    LayoutNode child = children.get(index[0]);
                    if (child.connectors.size() > 0) {
                        child.layoutBranchAscending(x, y[0], fillGap, index, null, children);
                    } else {
                        float ah = (float) (child.topic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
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
                        // Down columns push a plain child out by the slant rise of its topic
                        // height instead of the tan of its span.
                        float ah = (float) (child.topic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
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

    /**
     * Row step of the fish layouts for a child with boundaries. It skips the top extents of the
     * boundaries before inBoundary, places siblings inside the first boundary whose layer index
     * equals its id, and nests into the others. At the first sibling outside, it skips left
     * extents up to the boundary that holds it. Fish-left rows run toward smaller x. x and
     * startIndex receive the reached position and index.
     */
    public void layoutBranchAscending(float[] x, float y, float gap, int[] startIndex, BoundaryShape inBoundary, Vector<LayoutNode> siblings) {
        float[] rc1 = {x[0]};
        boolean fishUpMode = LayoutConstants.isFishUpMode(topic.getLayout());
        boolean fishLeftMode = LayoutConstants.isFishLeftMode(topic.getLayout());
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
                if (fishLeftMode) {
                    rc1[0] -= node.getTopExtent();
                } else {
                    rc1[0] += node.getTopExtent();
                }
            }
            ai--;
        }
        int[] ri = {startIndex[0]};
        BoundaryShape connector = connectors.get(0);
        LayoutNode mapConnector = MapLayout.findLayoutNode(connector);

        while (ri[0] < siblings.size()) {
            LayoutNode child = siblings.get(ri[0]);
            Topic childTopic = child.topic;
            if (connector.containsChild(childTopic)) {
                // A layer index equal to the boundary id marks a sibling that is placed directly;
                // the others are placed through their own boundaries.
                if (childTopic.getLayerIndex() == connector.getId()) {
                    float ah;
                    if (childTopic.getShapeType() == ElementId.ID4_MainTopic) {
                        // MainTopic branches sit half a root height times SCALE_HALF from the
                        // spine; others sit verticalGap from it.
                        ah = MapLayout.rootHeight * LayoutConstants.SCALE_HALF;
                    } else {
                        ah = MapLayout.verticalGap;
                    }
                    float y1 = (float) (topic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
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
                // Stepped back so that the caller's increment lands on this sibling.
                ri[0]--;
            }
            break;
        }
        startIndex[0] = ri[0];
        x[0] = rc1[0];
    }

    /**
     * Column step of the fish layouts. It skips the bottom extents of earlier boundaries, then
     * places the siblings inside the first boundary down the column, each pushed out along the
     * slant. Fish-up walks from higher indices toward 0 and moves the cursor up; other modes walk
     * forward and move it down. y and startIndex receive the results.
     */
    public void layoutBranchDescending(float x, float[] y, float gap, int[] startIndex, BoundaryShape inBoundary, Vector<LayoutNode> siblings) {
        float[] rc1 = {y[0]};
        float br = LayoutConstants.ANGLE_RADIANS;
        boolean fishUpMode = LayoutConstants.isFishUpMode(topic.getLayout());
        boolean fishLeftMode = LayoutConstants.isFishLeftMode(topic.getLayout());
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
                    // A sibling is placed directly when its layer index is the boundary's id, or
                    // when this boundary is its only one.
                    if (childTopic.getLayerIndex() != connector.getId()
                            && (child.connectors.size() != 1 || !child.connectors.contains(connector))) {
                        child.layoutBranchDescending(x, rc1, gap, ri, connector, siblings);
                    } else {
                        float off = (float) (gap + childTopic.getSpan() * Math.tan(br));
                        float cx = fishLeftMode ? x - off - child.halfWidth : x + off + child.halfWidth;
                        child.moveTo(cx, rc1[0] - child.halfHeight);
                        rc1[0] -= child.height + gap;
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
                // Raised so that the caller's decrement revisits this sibling.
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
                // Lowered so that the caller's increment revisits this sibling.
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
    public void placeFishLeft(float parentLeft, float top, float stepSize) {
        // tightGap is stepSize times LINE_SCALE less 1.4; half0 is the spine offset derived from
        // the root height.
        float tightGap = (LayoutConstants.LINE_SCALE - 1.4F) * stepSize;
        float half0 = MapLayout.rootHeight * LayoutConstants.SCALE_HALF;
        float[] cursor = {parentLeft};
        float childX = 0.0F;
        int index = 0;
        boolean prevUpper = true;

        while (index < children.size()) {
            Topic childTopic = children.get(index).topic;
            boolean isUpperRow = LayoutConstants.isFishUpMode(childTopic.getLayout());
            // First child: its center sits halfWidth left of parentLeft, moved back by half its
            // boundary node's width beyond extra when it leads a multi-child boundary.
            if (index == 0) {
                childX = cursor[0] - children.get(index).halfWidth;
                BoundaryShape bs3;
                if (children.get(index).connectors.size() > 0) {
                    bs3 = children.get(index).connectors.firstElement();
                } else {
                    bs3 = null;
                }
                if (bs3 != null && bs3.getChildTopicCount() > 1) {
                    LayoutNode node = MapLayout.findLayoutNode(bs3);
                    if (node != null && bs3.getChildTopics().firstElement() == children.get(index).topic) {
                        childX = (float) (childX + (node.width - node.extra) * 0.5);
                    }
                }
            } else if (index != 1) {
                // From the third child on, a child in the same row is placed again only when it
                // has a layer index; otherwise childX keeps its previous value.
                if (isUpperRow == prevUpper) {
                    if (childTopic.getLayerIndex() > 0) {
                        LayoutNode prev = children.get(index - 1);
                        // the boundary just before the one with this child's layer
                        BoundaryShape bs3 = null;
                        for (int i = prev.connectors.size() - 1; i >= 0; i--) {
                            if (prev.connectors.get(i).getId() == childTopic.getLayerIndex()) {
                                bs3 = i - 1 >= 0 ? prev.connectors.get(i - 1) : null;
                                break;
                            }
                        }
                        float rightEdge = prev.position.x - (prev.width - prev.halfWidth);
                        if (MapLayout.findLayoutNode(bs3) != null && bs3 != null) {
                            rightEdge = Math.min(rightEdge,
                                    rightEdge - (prev.measureExtent(false, true) - bs3.getGapOffset(false)) + 0.5F * stepSize);
                        }
                        childX = rightEdge - LayoutConstants.LINE_SCALE * stepSize - children.get(index).halfWidth;
                    }
                } else {
                    // Other row: compare against the previous child (in the other row) and the
                    // nearest earlier child of this row, found by stepping back over the run of
                    // siblings that share the previous child's layer.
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
                    countOnSide = Math.max(2, countOnSide);
                    // rightEdge is the previous child's center less half its span and its topic
                    // height.
                    float rightEdge = prev.position.x - (prev.topic.getSpan() * 0.5F + prev.topic.getHeight());
                    LayoutNode far = children.get(countOnSide - 2);
                    float a = far.position.x - (far.width - far.halfWidth);
                    BoundaryShape connector;
                    if (far.connectors.size() > 0) {
                        connector = far.connectors.firstElement();
                    } else {
                        connector = null;
                    }
                    if (connector != null && connector.getLastChildTopic() == far.topic) {
                        LayoutNode prevHub = MapLayout.findLayoutNode(connector);
                        if (prevHub != null) {
                            a = Math.min(a, a - (far.measureExtent(false, true) - connector.getGapOffset(false)) + stepSize * 0.5F);
                            if (connector.getChildTopicCount() > 1) {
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
                        if (own.getChildTopicCount() > 1) {
                            LayoutNode node2 = MapLayout.findLayoutNode(own);
                            if (node2 != null && own.getChildTopics().firstElement() == current.topic) {
                                float hubWidth = node2.width;
                                float hubExtra = node2.extra;
                                float halfStep = stepSize * 0.5F;
                                double shift = (hubWidth - hubExtra) * 0.5 + halfStep;
                                rightEdge = (float) (rightEdge - shift);
                                a = (float) (a - shift);
                                if (far.height > current.height + node2.height) {
                                    float drop = current.height * AngleMath.sinDeg(LayoutConstants.BASE_ANGLE) - halfStep;
                                    rightEdge -= drop;
                                    a -= drop;
                                }
                            }
                        } else if (far.height > current.height) {
                            float drop = (current.height - current.bounds.width()) * AngleMath.sinDeg(LayoutConstants.BASE_ANGLE);
                            rightEdge -= drop;
                            a -= drop;
                        }
                    }
                    // If the earlier child of this row reaches farther, the child goes LINE_SCALE
                    // steps past it; otherwise it is squeezed between the two limits.
                    if (a < rightEdge) {
                        childX = a - LayoutConstants.LINE_SCALE * stepSize - current.halfWidth;
                    } else {
                        float farLimit = a - LayoutConstants.LINE_SCALE * stepSize;
                        float nearLimit = rightEdge - tightGap;
                        float halfWidthOfChild = current.halfWidth;
                        float span = childTopic.getSpan();
                        // When the limits leave more than 1 unit between them and the span is
                        // long, the child straddles them using MAP_OFFSET.
                        if (farLimit - nearLimit > 1.0F && span + tightGap > LayoutConstants.SPAN_THRESHOLD + 1.0F) {
                            float offset = LayoutConstants.MAP_OFFSET * 2.0F;
                            float halfSpan = span * 0.5F;
                            childX = Math.min(nearLimit - (offset - halfSpan), farLimit - halfSpan);
                        } else {
                            childX = Math.min(nearLimit, farLimit) - halfWidthOfChild;
                        }
                    }
                }
            } else if (isUpperRow == prevUpper) {
                // Second child in the same row: placed LINE_SCALE steps left of the previous
                // child's left edge, or of the reach of the boundary before the one on its layer.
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
                childX = rightEdge - LayoutConstants.LINE_SCALE * stepSize - children.get(index).halfWidth;
            } else {
                // Second child in the other row: placed tightGap left of the previous topic's
                // span, less half its boundary node's extra width.
                LayoutNode prev = children.get(index - 1);
                float rightEdge = prev.position.x - (prev.topic.getSpan() * 0.5F + prev.topic.getHeight());
                BoundaryShape bs3;
                if (children.get(index).connectors.size() > 0) {
                    bs3 = children.get(index).connectors.firstElement();
                } else {
                    bs3 = null;
                }
                if (bs3 != null && bs3.getChildTopicCount() > 1) {
                    LayoutNode d = MapLayout.findLayoutNode(bs3);
                    if (d != null && bs3.getChildTopics().firstElement() == children.get(index).topic) {
                        rightEdge = (float) (rightEdge - (d.width - d.extra) * 0.5);
                    }
                }
                childX = rightEdge - tightGap - children.get(index).halfWidth;
            }
            // The upper row sits above top by the child's upper part, the slant rise and half0;
            // the lower row mirrors it below.
            float half = (float) (childTopic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
            float rc1 = isUpperRow ? top - children.get(index).halfHeight - (half + half0)
                    : top + children.get(index).halfHeight + (half + half0);
            children.get(index).moveTo(childX, rc1);
            // cursor is read only for the first child.
            cursor[0] -= children.get(index).width + stepSize;
            index++;
            prevUpper = isUpperRow;
        }
    }

    /**
     * Spacing between siblings, from 20 to 80. It is the root height times LINE_RATIO (times 2 for
     * a MainTopic, 0.5 otherwise) plus 26 or 20, raised to at least 40 under a MainIdea (20
     * otherwise) and capped at 80 under a MainIdea (40 otherwise). It is 50 with no topic or no
     * super shape. For example, if rootHeight·LINE_RATIO is 10, a MainTopic under a MainIdea gets
     * min(80, max(40, 46)) = 46.
     */
    public float getNodeSpacing() {
        float a = 50.0F;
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
                b = Math.max(minimum, MapLayout.rootHeight * LayoutConstants.LINE_RATIO * 2.0F + low);
            } else {
                b = Math.max(minimum, MapLayout.rootHeight * LayoutConstants.LINE_RATIO * 0.5F + low);
            }
            a = Math.min(high, b);
        }
        return a;
    }

    /**
     * Mirror of placeFishLeft toward larger x. Each child's center x is worked out from the
     * previous child in the same row or, across rows, from the nearest earlier child in its own
     * row and the previous topic; the child is then placed above or below rootY.
     */
    public void placeFishRight(float parentLeft, float rootY, float availableWidth) {
        float horizDelta = availableWidth * (LayoutConstants.LINE_SCALE - 1.4f);
        float verticalTightness = MapLayout.rootHeight * LayoutConstants.SCALE_HALF;

        boolean prevIsUp = true;
        float currentLeft = 0;

        for (int i = 0; i < children.size(); i++) {
            Topic childTopic = children.get(i).topic;
            boolean childIsUp = LayoutConstants.isFishUpMode(childTopic.getLayout());

            // currentLeft carries over between children, so a same-row child without a layer index
            // from the third on keeps the previous child's x.
            if (i == 0) {
                // First child: start at parent's left edge
                currentLeft = parentLeft + children.get(i).halfWidth;

                // Shift when this child leads a boundary holding several topics
                BoundaryShape firstConn = children.get(i).connectors.size() > 0 ? children.get(i).connectors.firstElement() : null;
                if (firstConn != null && firstConn.getChildTopicCount() > 1) {
                    LayoutNode connNode = MapLayout.findLayoutNode(firstConn);
                    if (connNode != null && firstConn.getChildTopics().firstElement() == children.get(i).topic) {
                        currentLeft += (connNode.width - connNode.extra) * 0.5;
                    }
                }
            } else if (i == 1) {
                // Second child: in the same row it goes LINE_SCALE widths past the previous
                // child's right edge or its boundary's reach; in the other row it goes past the
                // previous topic.
                if (childIsUp == prevIsUp) {
                    // Same side as the previous child: place after its right edge
                    BoundaryShape prevConn = children.get(i - 1).connectors.size() > 0 ? children.get(i - 1).connectors.firstElement() : null;

                    // With a layer index, use the connector just before the one on that layer
                    if (childTopic.getLayerIndex() > 0) {
                        for (int k = children.get(i - 1).connectors.size() - 1; k >= 0; k--) {
                            if (children.get(i - 1).connectors.get(k).getId() == childTopic.getLayerIndex()) {
                                prevConn = (--k >= 0) ? children.get(i - 1).connectors.get(k) : null;
                                break;
                            }
                        }
                    }

                    // Left edge of collision boundary
                    float prevRight = children.get(i - 1).position.x + (children.get(i - 1).width - children.get(i - 1).halfWidth);
                    float collisionLeft = prevRight;
                    LayoutNode prevConnNode = MapLayout.findLayoutNode(prevConn);
                    if (prevConnNode != null) {
                        float connRight = children.get(i - 1).measureExtent(false, true) - prevConn.getGapOffset(false) + prevRight;
                        collisionLeft = Math.max(prevRight, connRight - 0.5f * availableWidth);
                    }
                    currentLeft = collisionLeft + LayoutConstants.LINE_SCALE * availableWidth + children.get(i).halfWidth;
                } else {
                    // Opposite side from the previous child: place past the previous topic
                    float prevBottom = children.get(i - 1).position.x + (children.get(i - 1).topic.getWidth() * 0.5f + children.get(i - 1).topic.getHeight());
                    // Opposite row: the child goes horizDelta past the previous topic, plus half
                    // its boundary node's extra width when it leads a multi-child boundary.
                    BoundaryShape currentConn = children.get(i).connectors.size() > 0 ? children.get(i).connectors.firstElement() : null;

                    // Shift when this child leads a boundary holding several topics
                    if (currentConn != null && currentConn.getChildTopicCount() > 1) {
                        LayoutNode connNode = MapLayout.findLayoutNode(currentConn);
                        if (connNode != null && currentConn.getChildTopics().firstElement() == children.get(i).topic) {
                            prevBottom += (connNode.width - connNode.extra) * 0.5;
                        }
                    }

                    float ATOP = prevBottom + horizDelta;
                    float DEFSPGAP = children.get(i).halfWidth;
                    currentLeft = ATOP + DEFSPGAP;
                }
            } else if (childIsUp == prevIsUp) {
                // Same side: only re-placed when the child has a layer index
                if (childTopic.getLayerIndex() > 0) {
                    // Use the connector just before the one on that layer
                    BoundaryShape secondLast = null;
                    for (int k = children.get(i - 1).connectors.size() - 1; k >= 0; k--) {
                        if (children.get(i - 1).connectors.get(k).getId() == childTopic.getLayerIndex()) {
                            secondLast = (--k >= 0) ? children.get(i - 1).connectors.get(k) : null;
                            break;
                        }
                    }

                    float prevRight = children.get(i - 1).position.x + (children.get(i - 1).width - children.get(i - 1).halfWidth);
                    float collisionLeft = prevRight;
                    LayoutNode secondLastConnNode = MapLayout.findLayoutNode(secondLast);
                    if (secondLastConnNode != null) {
                        float connRight = children.get(i - 1).measureExtent(false, true) - secondLast.getGapOffset(false) + prevRight;
                        collisionLeft = Math.max(prevRight, connRight - 0.5f * availableWidth);
                    }
                    currentLeft = collisionLeft + LayoutConstants.LINE_SCALE * availableWidth + children.get(i).halfWidth;
                }
            } else {
                // Opposite side: compare against the two previous children
                // Step back over earlier children sharing the previous child's layer index
                int backCount = i;
                if (children.get(i - 1).topic.getLayerIndex() > 0) {
                    while (true) {
                        int prevIdx = backCount - 2;
                        if (prevIdx <= -1 || children.get(prevIdx).topic.getLayerIndex() != children.get(i - 1).topic.getLayerIndex()) {
                            break;
                        }
                        backCount--;
                    }
                }
                backCount = Math.max(2, backCount);

                float prevBottom = children.get(i - 1).position.x + (children.get(i - 1).topic.getWidth() * 0.5f + children.get(i - 1).topic.getHeight());
                float collisionLeft = children.get(backCount - 2).position.x + (children.get(backCount - 2).width - children.get(backCount - 2).halfWidth);

                // Check if connected to earlier branch
                BoundaryShape backConn = children.get(backCount - 2).connectors.size() > 0 ? children.get(backCount - 2).connectors.firstElement() : null;
                if (backConn != null && backConn.getLastChildTopic() == children.get(backCount - 2).topic) {
                    LayoutNode backConnNode = MapLayout.findLayoutNode(backConn);
                    if (backConnNode != null) {
                        collisionLeft = Math.max(collisionLeft, children.get(backCount - 2).measureExtent(false, true) - backConn.getGapOffset(false) + collisionLeft - availableWidth * 0.5f);
                        if (backConn.getChildTopicCount() > 1 && backConnNode.width > backConnNode.extra) {
                            prevBottom += (backConnNode.width - backConnNode.extra) * 0.5;
                            collisionLeft += (backConnNode.width - backConnNode.extra) * 0.5;
                        }
                    }
                }

                // Adjust for this child's own boundary
                BoundaryShape currentConn = children.get(i).connectors.size() > 0 ? children.get(i).connectors.firstElement() : null;
                if (currentConn != null) {
                    if (currentConn.getChildTopicCount() > 1) {
                        LayoutNode connNode = MapLayout.findLayoutNode(currentConn);
                        if (connNode != null && currentConn.getChildTopics().firstElement() == children.get(i).topic) {
                            prevBottom += (connNode.width - connNode.extra) * 0.5 + availableWidth * 0.5;
                            collisionLeft += (connNode.width - connNode.extra) * 0.5 + availableWidth * 0.5;

                            if (children.get(backCount - 2).height > children.get(i).height + connNode.height) {
                                float offset = children.get(i).height * AngleMath.sinDeg(LayoutConstants.TREE_SPACING) - availableWidth * 0.5f;
                                prevBottom += offset;
                                collisionLeft += offset;
                            }
                        }
                    } else if (children.get(backCount - 2).height > children.get(i).height) {
                        float offset = (children.get(i).height - children.get(i).bounds.width()) * AngleMath.sinDeg(LayoutConstants.TREE_SPACING);
                        prevBottom += offset;
                        collisionLeft += offset;
                    }
                }

                // Choose between collision-aware positioning vs standard
                if (collisionLeft > prevBottom) {
                    currentLeft = collisionLeft + LayoutConstants.LINE_SCALE * availableWidth + children.get(i).halfWidth;
                } else {
                    float DSPFK = collisionLeft + LayoutConstants.LINE_SCALE * availableWidth;
                    float ATOP = prevBottom + horizDelta;
                    float DEFSPGAP = children.get(i).halfWidth;
                    float FC = childTopic.getWidth();

                    if (ATOP - DSPFK > 1 && FC + horizDelta > LayoutConstants.MAP_SPACING + 1) {
                        currentLeft = Math.max(ATOP + (LayoutConstants.MAP_OFFSET * 2 - FC * 0.5f), DSPFK + FC * 0.5f);
                    } else {
                        currentLeft = Math.max(ATOP, DSPFK) + DEFSPGAP;
                    }
                }
            }

            // Position child node
            float yOffset = (float) (childTopic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
            float ypos = childIsUp
                    ? rootY - this.children.get(i).halfHeight - (verticalTightness + yOffset)
                    : rootY + this.children.get(i).halfHeight + (verticalTightness + yOffset);

            children.get(i).moveTo(currentLeft, ypos);

            parentLeft += children.get(i).width + availableWidth + 0;
            prevIsUp = childIsUp;
        }
    }

    public float measureVertical(boolean storeBoundary, float arc) {
        float totalHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).topic.hasFlag(32768)) continue;
            if (children.get(i).connectors.size() > 0) {
                for (int j = children.get(i).connectors.size() - 1; j >= 0; j--) {
                    LayoutNode cNode = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                    if (cNode != null) {
                        if (storeBoundary) {
                            totalHeight = Math.max(totalHeight, cNode.baseline);
                        } else {
                            float temp[] = new float[1];
                            totalHeight += cNode.baseline + cNode.computeOffset(temp, false, true) + arc;
                        }

                        children.get(i).connectors.get(j).addFlags(32768, false);
                        break;
                    }
                }
            } else {
                float angreal = LayoutConstants.ANGLE_RADIANS;
                if (storeBoundary) {
                    float angleflat = (float) (children.get(i).topic.getHeight() * Math.sin(angreal));
                    totalHeight = Math.max(totalHeight, children.get(i).height + angleflat);
                } else {
                    totalHeight = (float) (totalHeight + (children.get(i).topic.getWidth() - children.get(i).topic.getWidth() * Math.cos(angreal))) + (children.get(i).height + arc);
                }
            }
        }

        for (int i = 0; i < children.size(); i++) {
            children.get(i).topic.clearFlags(32768);
        }

        float result = 0;
        if (storeBoundary) {
            totalHeight += LayoutConstants.isFishUpMode(topic.getLayout()) ? bounds.height() - topic.getWidth() : topic.getWidth();
            result += totalHeight;
        } else {
            totalHeight -= arc;
            totalHeight += getNodeSpacing();
            result += totalHeight;
        }

        return result;
    }

    public float measureHorizontal(boolean storeBoundary, float dsp, float availableWidth) {
        float totalWidth = 0;
        for (int i = 0; i < children.size(); ++i) {
            LayoutNode childNode = children.get(i);
            if (childNode.topic.hasFlag(32768)) continue;

            if (childNode.connectors.size() > 0) {
                for (int j = childNode.connectors.size() - 1; j >= 0; j--) {
                    BoundaryShape conn = childNode.connectors.get(j);
                    LayoutNode cNode = MapLayout.findLayoutNode(conn);
                    if (cNode != null) {
                        if (storeBoundary) {
                            totalWidth = totalWidth + (cNode.extra + cNode.measureSpan(false)) + availableWidth + (i == 0 ? dsp : 0);
                        } else {
                            totalWidth = Math.max(totalWidth, cNode.extra);
                        }

                        conn.addFlags(32768, false);
                        break;
                    }
                }
            } else {
                float widthReal = (float) (availableWidth + childNode.topic.getWidth() * Math.tan(LayoutConstants.ANGLE_RADIANS));
                if (storeBoundary) {
                    totalWidth += childNode.width + (i == 0 ? dsp + availableWidth : availableWidth);
                } else {
                    totalWidth = Math.max(totalWidth, childNode.width + widthReal);
                }
            }
        }

        for (LayoutNode child : children) {
            child.topic.clearFlags(32768);
        }
        float result = 0;

        if (storeBoundary) {
            totalWidth -= availableWidth;
            result += totalWidth;
        } else {
            result += totalWidth;
        }

        return result;
    }

    /** True when topic is laid out as one of this node's children. */
    public boolean contains(Topic topic) {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i).topic == topic) {
                return true;
            }
        }
        return false;
    }
}
