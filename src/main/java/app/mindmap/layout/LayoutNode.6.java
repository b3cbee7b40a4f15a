package app.mindmap.layout;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import java.util.Vector;

/**
 * Intermediate node used during layout computation.
 *
 * <p>A LayoutNode belongs to a {@link Topic} and accumulates layout-relevant
 * state (its computed position, bounds and extents) together with its child
 * LayoutNode references.</p>
 */
public class LayoutNode {

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    public final Topic topic;
    public LayoutMode layoutMode;

    /** Computed position. */
    public final PointF position = new PointF();

    /** Computed bounding rectangle. */
    public final RectF bounds = new RectF();

    public float width;
    public float height;
    /**
     * halfWidth and halfHeight are the parts of width and height to the left of and above
     * position; layoutAuxChildren treats width - halfWidth and height - halfHeight as the right
     * and lower parts.
     */
    public float halfWidth;
    public float halfHeight;

    /** Connector shapes of this node. */
    public final Vector<BoundaryShape> connectors = new Vector<>();

    /** Layout children. */
    public final Vector<LayoutNode> children = new Vector<>();

    /** Auxiliary children, placed around this node's topic. */
    public final Vector<LayoutNode> auxChildren = new Vector<>();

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
        // childHalfW is half the child topic's width; childHalfH is the child node's full width
        // field. Both feed the overlap tests below.
        float childHalfW = children.get(index).topic.getWidth3() * 0.5f;
        float childHalfH = children.get(index).width;

        // If the previous sibling's topic is null, neither array changes for this child.
        if (index != 0 && !leaf) {
            Topic prevTopic = children.get(index - 1).topic;
            if (prevTopic != null) {
                LayoutMode childLayout = children.get(index).topic.getLayout();
                float prevTopicW = children.get(index - 1).topic.getWidth3();
                float prevHalfH = children.get(index - 1).width;

                boolean adjusted = false;
                if (positive) {
                    // Only a pair of opposite Top and Bottom siblings can take the tighter
                    // placement below; every other pairing falls through to the plain advance by
                    // the previous sibling's extents.
                    if ((childLayout == LayoutMode.OLyt_Top && prevTopic.getLayout() == LayoutMode.OLyt_Bottom)
                            || (childLayout == LayoutMode.OLyt_Bottom && prevTopic.getLayout() == LayoutMode.OLyt_Top)) {
                        // The tighter placement applies when either sibling's half extent exceeds
                        // its own topic half width plus gap; the offset is then the larger of the
                        // two overhangs.
                        if (prevHalfH * 0.5 > prevTopicW * 0.5 + gap || childHalfH * 0.5 > childHalfW + gap) {
                            float v1 = prevHalfH - children.get(index - 1).halfWidth - prevTopicW * 0.5f;
                            float v2 = children.get(index).halfWidth - childHalfW;
                            float offset = Math.max(v1, v2);
                            startX[0] = endX[0] + offset;
                            endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
                            adjusted = true;
                        } else if (prevHalfH * 0.5 + childHalfH * 0.5 > prevTopicW * 0.5 + childHalfW + gap) {
                            startX[0] = children.get(index - 1).position.x
                                    + prevHalfH - children.get(index - 1).halfWidth + gap + childHalfW;
                            endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
                            adjusted = true;
                        }
                    }
                    if (!adjusted) {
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
                    // Plain advance in the negative direction: step past the previous sibling's
                    // overhang, then back by the child's right part.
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
                startX[0] = endX[0] + children.get(index).halfWidth;
                endX[0] = startX[0] + children.get(index).bounds.width() - childHalfW + gap;
            } else if (index > 0) {
                LayoutMode childLayout = children.get(index).topic.getLayout();
                Topic prevTopic = children.get(index - 1).topic;
                if (prevTopic != null) {
                    float prevHalfW = children.get(index - 1).topic.getWidth3() * 0.5f;
                    if ((childLayout == LayoutMode.OLyt_Top && prevTopic.getLayout() == LayoutMode.OLyt_Bottom)
                            || (childLayout == LayoutMode.OLyt_Bottom && prevTopic.getLayout() == LayoutMode.OLyt_Top)) {
                        float v1 = childHalfH - children.get(index).halfWidth - childHalfW;
                        float v2 = children.get(index - 1).halfWidth - prevHalfW;
                        // endX first moves past the previous sibling's overhang; start then steps
                        // back by the larger of the two overhangs.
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
        // With no auxiliary children the node's extents are left exactly as they are.
        if (this.auxChildren.size() == 0) {
            return;
        }
        float oldHalfHeight = halfHeight;
        float oldHalfWidth = halfWidth;
        // Distances below and to the right of position are saved before the loop. The final growth
        // is measured against these values, not against fields changed along the way.
        float oldBelow = this.height - oldHalfHeight;
        float oldRight = width - oldHalfWidth;
        int spacing = LayoutUtils.spacing;
        float sideGap = spacing - 4;
        float connectorGap = spacing - 4;
        float verticalGap = spacing + 6;
        float slant = LayoutUtils.slantAngle;
        LayoutMode parentMode = topic.getLayout();
        // The topic centre, not position, is the pivot for the slant rotations. Clamping, though,
        // compares against position and the node's current half extents.
        PointF center = topic.getCenter().toPointF();
        boolean vertical = topic.isVertical();
        // Extents required to cover all auxiliary children
        float topExtent = oldHalfHeight;
        float leftExtent = oldHalfWidth;
        float bottomExtent = oldBelow;
        float rightExtent = oldRight;
        for (int i = 0; i < this.auxChildren.size(); i++) {
            FloatingTopic floating = this.auxChildren.get(i).topic.asFloatingTopic();
            LayoutMode childMode = this.auxChildren.get(i).layoutMode;
            LayoutMode placement = floating.getPlacementMode();
            // The previous parent layout is read before it is overwritten with the current one.
            // Every "lastParentMode != parentMode" test below depends on this order: when the
            // parent's layout changed, the child is reset to a default spot derived from the
            // centre; otherwise its current position is kept and only clamped.
            LayoutMode lastParentMode = floating.getLastParentLayout();
            floating.setLastParentLayout(parentMode);
            float childRight = this.auxChildren.get(i).width - this.auxChildren.get(i).halfWidth;
            float childBelow = this.auxChildren.get(i).height - this.auxChildren.get(i).halfHeight;
            PointF anchor = floating.center.toPointF();
            PointF rotatedAnchor = new PointF(anchor.x, anchor.y);
            float targetX = this.auxChildren.get(i).position.x;
            float childY = this.auxChildren.get(i).position.y;
            boolean upward = LayoutUtils.isUpward(placement);
            boolean reversed = vertical && LayoutUtils.isReversedVertical(placement)
                    || !vertical && LayoutUtils.isReversedHorizontal(placement);
            float floatingHalfHeight = floating.getHeight3() * 0.5F;
            float parentHalf = topic.getWidth3() * 0.5F;
            if (vertical) {
                parentHalf = topic.getHeight3() * 0.5F;
            }
            if (vertical) {
                float degrees = LayoutUtils.slantDegrees;
                if (reversed ? upward : !upward) {
                    degrees = -degrees;
                }
                Matrix matrix = new Matrix();
                // Matrix.postRotate takes degrees while Math.tan, sin and cos below take radians,
                // so slantDegrees feeds the matrix and slantAngle feeds the trigonometry. The sign
                // flips when exactly one of reversed and upward holds.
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
                float childSpan = this.auxChildren.get(i).bounds.height() - floatingHalfHeight;
                double angle = slant;
                float slantOffset = (float) (childSpan * Math.tan(angle));
                float halfSlant = (float) ((this.auxChildren.get(i).height - floatingHalfHeight * 2.0F) * 0.5F * Math.tan(angle));
                float slantOverflow;
                // slantOverflow stays zero unless the slanted half height exceeds the topic width.
                // Only that excess widens the allowed band around the parent.
                if (halfSlant > topic.getWidth3()) {
                    slantOverflow = halfSlant - topic.getWidth3();
                } else {
                    slantOverflow = 0.0F;
                }
                if (reversed) {
                    if (lastParentMode != parentMode) {
                        newX = center.x - (childRight + slantOffset - (parentHalf + slantOverflow));
                    }
                    float childEdge = newX + childRight + slantOffset;
                    float parentX = position.x;
                    // A child reaching past the parent's right band is pulled back by exactly the
                    // overshoot. Its y is then recomputed by rotating the shifted point, so the
                    // child stays on the slanted line.
                    if (childEdge > parentX + parentHalf + slantOverflow) {
                        newX -= childEdge - (parentX + parentHalf + slantOverflow);
                        PointF shifted = new PointF((float) (newX + anchorDistance * Math.tan(angle)), anchor.y);
                        float[] shiftedPoints = {shifted.x, shifted.y};
                        matrix.mapPoints(shiftedPoints);
                        shifted.set(shiftedPoints[0], shiftedPoints[1]);
                        newY = shifted.y;
                    }
                } else {
                    if (lastParentMode != parentMode) {
                        newX = center.x + (this.auxChildren.get(i).halfWidth + slantOffset - (parentHalf + slantOverflow));
                    }
                    float childEdge = newX - this.auxChildren.get(i).halfWidth - slantOffset;
                    float parentX = position.x;
                    // Mirror of the reversed case: a child reaching past the left band is pushed
                    // right by the overshoot, and y is re-derived through the same rotation.
                    if (childEdge < parentX - parentHalf - slantOverflow) {
                        newX += parentX - parentHalf - slantOverflow - (newX - this.auxChildren.get(i).halfWidth - slantOffset);
                        PointF shifted = new PointF((float) (newX - anchorDistance * Math.tan(angle)), anchor.y);
                        float[] shiftedPoints = {shifted.x, shifted.y};
                        matrix.mapPoints(shiftedPoints);
                        shifted.set(shiftedPoints[0], shiftedPoints[1]);
                        newY = shifted.y;
                    }
                }
                float clampedY;
                if (upward) {
                    float childBottom = newY + childBelow;
                    float parentY = position.y;
                    float parentHalfHeight = halfHeight;
                    // The child's far edge is kept within the parent's vertical half extent:
                    // upward children are clamped at the bottom, others at the top.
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
                // The matrix is reused. Reset drops the centre rotation before rotating about the
                // connector pivot. parentHalf is negated so the pivot sits on the left side when
                // not reversed; it is recomputed for the next child.
                matrix.reset();
                if (!reversed) {
                    parentHalf = -parentHalf;
                }
                PointF pivot = new PointF(center.x + parentHalf, center.y + topic.getWidth3() * 0.5F + connectorGap);
                matrix.postRotate(degrees, pivot.x, pivot.y);
                float[] pivotPoints = {newX, clampedY};
                matrix.mapPoints(pivotPoints);
                pivot.set(pivotPoints[0], pivotPoints[1]);
                // Small empirical bend. Example: |dx| 100 and |dy| 50 give 2.2 - 3.0 = -0.8.
                float bend = Math.abs(newX - center.x) * 0.022F - Math.abs(clampedY - center.y) * 0.06F;
                float pivotY = pivot.y;
                float lineDrop = (upward ? pivotY - clampedY : clampedY - pivotY) + bend;
                // lineRise trims lineDrop by a fraction of LayoutScale.unitSize: 0.3 upward, 0.16
                // otherwise.
                float lineRise = lineDrop - LayoutScale.unitSize * (upward ? 0.3F : 0.16F);
                if (upward) {
                    if (lastParentMode != parentMode) {
                        newY = center.y - topic.getWidth3() * 0.5F - floatingHalfHeight - verticalGap;
                    }
                    float childEdge = newY + childBelow - lineRise;
                    float parentY = position.y;
                    float parentHalfHeight = halfHeight;
                    if (childEdge > parentY + parentHalfHeight) {
                        newY -= childEdge - (parentY + parentHalfHeight);
                    }
                } else {
                    if (lastParentMode != parentMode) {
                        newY = center.y + topic.getWidth3() * 0.5F + floatingHalfHeight + verticalGap;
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
                if (reversed) {
                    distanceX = center.x - newX;
                    if (upward && newY + floatingHalfHeight + connectorGap < center.y - (bounds.width() - topic.getWidth3() * 0.5)) {
                        offsetX = childRight - topic.getHeight3() * 0.5F + slantOffset;
                    } else if (upward || !(newY - floatingHalfHeight - connectorGap > center.y + (bounds.width() - topic.getWidth3() * 0.5))) {
                        offsetX = halfWidth + childRight + sideGap;
                    } else {
                        offsetX = childRight - topic.getHeight3() * 0.5F + slantOffset;
                    }
                    // The child keeps its slanted spot only if the parent's layout is unchanged
                    // and it already lies beyond the minimum offset. The 0.001 margin keeps float
                    // noise from counting as beyond; otherwise it snaps to position.x minus
                    // offsetX.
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
                    if (upward && newY + floatingHalfHeight + connectorGap < center.y - (bounds.width() - topic.getWidth3() * 0.5)) {
                        offsetX = this.auxChildren.get(i).halfWidth - topic.getHeight3() * 0.5F + slantOffset;
                    } else if (!upward && newY - floatingHalfHeight - connectorGap > center.y + (bounds.width() - topic.getWidth3() * 0.5)) {
                        offsetX = this.auxChildren.get(i).halfWidth - topic.getHeight3() * 0.5F + slantOffset;
                    } else {
                        offsetX = halfWidth + this.auxChildren.get(i).halfWidth + sideGap;
                    }
                    // Same rule as the reversed case, mirrored to the positive x side of position.
                    if (lastParentMode == parentMode && distanceX - offsetX > 0.001) {
                        requiredLeft = (float) (distanceX / Math.cos(angle) + childRight + slantOverflow);
                        this.auxChildren.get(i).moveTo(newX, newY);
                        offsetX = distanceX;
                    } else {
                        requiredLeft = offsetX + childRight + slantOverflow;
                        this.auxChildren.get(i).moveTo(position.x + offsetX, newY);
                    }
                }
                int connectorStyle = topic.getConnectorStyle();
                // Only connector styles 0 and 1 with connector type 1 relax the left extent, and
                // style 1 only when not upward. The reduction is at least twice sideGap, and 0.7 ×
                // offsetX when larger on the relevant side. Example: spacing 20 gives sideGap 16,
                // minGap 32; offsetX 60 gives 42.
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
                leftExtent = Math.max(leftExtent, requiredLeft);
                if (upward) {
                    float centerY = center.y;
                    float distanceY = centerY - newY;
                    // When the child lies further below the centre than it lies sideways, the
                    // vertical distance is scaled up slightly: 1.05 here, 1.08 in the other
                    // branch.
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
                    bottomExtent = Math.max(bottomExtent, childBelow + distanceY + lineDrop + LayoutScale.unitSize * 0.2F);
                }
            } else {
                float degrees = LayoutUtils.slantDegrees;
                if (reversed ? !upward : upward) {
                    degrees = -degrees;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees, center.x, center.y);
                // Android's y grows downward, so a negative anchorDy means the anchor lies below
                // the topic centre.
                float anchorDy = center.y - anchor.y;
                double angle = slant;
                float slantedDy = (float) (anchorDy / Math.cos(angle));
                float slantOffset = (float) ((this.auxChildren.get(i).height - floating.getHeight3()) * 0.5F * Math.sin(angle));
                float slantOverflow;
                if (slantOffset > topic.getWidth3()) {
                    slantOverflow = slantOffset - topic.getWidth3();
                } else {
                    slantOverflow = 0.0F;
                }
                float slantShift = (float) ((this.auxChildren.get(i).bounds.height() - floatingHalfHeight) * Math.tan(angle));
                double slantedDistance;
                double sin;
                float clearance;
                if (anchorDy < 0.0F) {
                    clearance = this.height - halfHeight + this.auxChildren.get(i).halfHeight + connectorGap;
                    if (upward) {
                        clearance = halfHeight + this.auxChildren.get(i).halfHeight + connectorGap;
                    }
                    // slantedDistance is the slanted anchor distance, but never closer than the
                    // clearance allows. The limit is negative below the centre and positive above
                    // it, hence the opposite comparisons in the two branches.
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
                // slantDx changes sign with the upward flag, so the clamping band below narrows or
                // widens depending on direction.
                if (!upward) {
                    slantDx = -slantDx;
                }
                if (reversed) {
                    // After a parent layout change, targetX restarts one spacing plus slantShift
                    // from the centre, left of it when reversed and right of it otherwise.
                    if (lastParentMode != parentMode) {
                        targetX = center.x - LayoutUtils.spacing - slantShift;
                    }
                    float childEdge = targetX + childRight;
                    float parentX = position.x;
                    if (childEdge > parentX + parentHalf - slantDx - slantOverflow) {
                        targetX -= childEdge - (parentX + parentHalf - slantDx - slantOverflow);
                    }
                } else {
                    if (lastParentMode != parentMode) {
                        targetX = slantShift + (center.x + LayoutUtils.spacing);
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
                        && (LayoutUtils.isReversedHorizontal(lastParentMode) && LayoutUtils.isReversedHorizontal(parentMode)
                        || LayoutUtils.isReversedVertical(lastParentMode) && LayoutUtils.isReversedVertical(parentMode));
                boolean above;
                boolean flipped;
                // For Top, Bottom and TimeBottom children, the side is chosen by the anchor's x
                // against the centre; for others, by its y. A side-mode child whose mode differs
                // from the last parent layout is marked flipped, and its side is inverted when
                // sideSwitched is set.
                if (childMode != LayoutMode.OLyt_Top && childMode != LayoutMode.OLyt_Bottom && childMode != LayoutMode.OLyt_TimeBottom) {
                    if (lastParentMode != childMode && LayoutUtils.isSideMode(childMode)) {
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
                    floating.setAnchorSide(2);
                    float minSlanted = (float) (clearance / Math.cos(angle));
                    float offsetY = center.y - anchor.y;
                    float slantedOffsetY = (float) (offsetY / Math.cos(angle));
                    // The child keeps its current y only when the parent's layout is unchanged and
                    // it already sits beyond the minimum slanted clearance. Otherwise it is placed
                    // at exactly the clearance from position.y.
                    if (lastParentMode == parentMode && slantedOffsetY - minSlanted > 0.001) {
                        float extent = slantedOffsetY + this.auxChildren.get(i).halfHeight * 0.063F;
                        if (upward) {
                            // The upward flag decides whether this side's extent grows the bottom
                            // or the top of the node.
                            bottomExtent = Math.max(bottomExtent, extent + this.auxChildren.get(i).halfHeight);
                        } else {
                            topExtent = Math.max(topExtent, extent + this.auxChildren.get(i).halfHeight);
                        }
                        this.auxChildren.get(i).moveTo(targetX, this.auxChildren.get(i).position.y);
                    } else {
                        float extent = minSlanted + this.auxChildren.get(i).halfHeight * 0.063F;
                        // With sideSwitched, the extent is at least the anchor's offset minus the
                        // topic height. That value becomes the distance used in moveTo, and
                        // targetX is shifted along the slant by the same amount.
                        if (sideSwitched) {
                            extent = Math.max(Math.abs(offsetY) - topic.getHeight3(), extent);
                        }
                        if (upward) {
                            bottomExtent = Math.max(bottomExtent, this.auxChildren.get(i).halfHeight + extent);
                        } else {
                            topExtent = Math.max(topExtent, this.auxChildren.get(i).halfHeight + extent);
                        }
                        double shiftedX;
                        if (reversed) {
                            if (sideSwitched) {
                                shiftedX = targetX - (Math.abs(offsetY) - topic.getHeight3()) * Math.sin(angle);
                                targetX = (float) shiftedX;
                            }
                        } else if (sideSwitched) {
                            shiftedX = targetX + (Math.abs(offsetY) - topic.getHeight3()) * Math.sin(angle);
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
                    floating.setAnchorSide(3);
                    // Mirror of the upper case for children on the lower side; here the topic
                    // height is added to the offset rather than subtracted.
                    float minSlanted = (float) (clearance / Math.cos(angle));
                    float offsetY = anchor.y - center.y;
                    float slantedOffsetY = (float) (offsetY / Math.cos(angle));
                    if (lastParentMode == parentMode && slantedOffsetY - minSlanted > 0.001) {
                        float extent = slantedOffsetY + this.auxChildren.get(i).halfHeight * 0.063F;
                        if (upward) {
                            topExtent = Math.max(topExtent, extent + childBelow);
                        } else {
                            bottomExtent = Math.max(bottomExtent, extent + childBelow);
                        }
                        this.auxChildren.get(i).moveTo(targetX, this.auxChildren.get(i).position.y);
                    } else {
                        float extent = minSlanted + this.auxChildren.get(i).halfHeight * 0.063F;
                        if (sideSwitched) {
                            extent = Math.max(Math.abs(offsetY) + topic.getHeight3(), extent);
                        }
                        if (upward) {
                            topExtent = Math.max(topExtent, extent + childBelow);
                        } else {
                            bottomExtent = Math.max(bottomExtent, extent + childBelow);
                        }
                        double shiftedX;
                        if (reversed) {
                            if (sideSwitched) {
                                shiftedX = targetX - (Math.abs(offsetY) + topic.getHeight3()) * Math.sin(angle);
                                targetX = (float) shiftedX;
                            }
                        } else if (sideSwitched) {
                            shiftedX = targetX + (Math.abs(offsetY) + topic.getHeight3()) * Math.sin(angle);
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
                // The child's final position is rotated into the slanted frame, so the right
                // extent accounts for where the child actually lands.
                PointF rotatedPosition = new PointF(this.auxChildren.get(i).position.x, this.auxChildren.get(i).position.y);
                float[] points = {rotatedPosition.x, rotatedPosition.y};
                matrix.mapPoints(points);
                rotatedPosition.set(points[0], points[1]);
                // The curve margin scales with the horizontal reach and is negated for flipped
                // children, so it can reduce the margin below slantOffset.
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
        // Extents only ever grow: a negative growth is clamped to zero, so a pass never shrinks
        // the node. Example: halfHeight 20, height 50 (oldBelow 30), topExtent 35, bottomExtent 25
        // gives halfHeight 35 and height 50 + 15 + 0 = 65.
        double oldTop = halfHeight;
        double topGrowth = topExtent - oldHalfHeight;
        halfHeight = (float) (oldTop + Math.max(0.0, topGrowth));
        // Height grows by both the top and bottom growth, while halfHeight grows only by the top,
        // keeping position's share of the height consistent. Width and halfWidth follow the same
        // rule for left and right.
        this.height = (float) (this.height + (Math.max(0.0, topGrowth) + Math.max(0.0, bottomExtent - oldBelow)));
        double oldLeft = halfWidth;
        double leftGrowth = leftExtent - oldHalfWidth;
        halfWidth = (float) (oldLeft + Math.max(0.0, leftGrowth));
        width = (float) (width + (Math.max(0.0, leftGrowth) + Math.max(0.0, rightExtent - oldRight)));
    }
}
