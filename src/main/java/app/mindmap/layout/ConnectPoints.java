/*
 * Computes where connector lines attach to a topic: the edge point on the side that faces its
 * super shape, and the anchor point on the opposite side. getEdgePoint picks a side by comparing x
 * positions with the super shape. getAnchorPoint mirrors that point around the topic's position,
 * except for callouts and summary topics, which take their side from the topic they belong to. For
 * callouts, isOnRight and getAnchorPoint call each other, but ordinary topics end in the mirror
 * step, which does not call isOnRight. A text rotation of 5 moves the attach point from the
 * vertical middle to the bottom of the bounds.
 */
package app.mindmap.layout;

import android.graphics.PointF;

import app.format.types.ElementId;

/**
 * Computes the points where connectors meet a topic.
 */
public class ConnectPoints {

    /**
     * Point on the side of the topic that faces its super shape,
     * or the topic's position if it has none.
     */
    public static PointF getEdgePoint(Topic shape) {
        // Without a super shape there is no side to face, so the position itself is the edge
        // point.
        ShapeNode superShape = shape.getSuperShape();
        if (superShape != null) {
            // A topic to the right of its super shape attaches on its left side, and the reverse;
            // equal x falls to the else branch and uses the right side. Example: a super shape at
            // x 0 and a topic at x 100 with bounds left 60 give x 60.
            if (shape.getPosition().getXValue() > superShape.getPosition().getXValue()) {
                // With rotation 5 the point sits at the bottom of the bounds instead of at the
                // position's y.
                if (shape.getShapeTextStyle().getRotation() == 5) {
                    return new PointF(
                            shape.getBounds().left,
                            shape.getBounds().bottom);
                } else {
                    return new PointF(
                            shape.getBounds().left,
                            shape.getPosition().getYValue());
                }
            } else {
                if (shape.getShapeTextStyle().getRotation() == 5) {
                    return new PointF(
                            shape.getBounds().right,
                            shape.getBounds().bottom);
                } else {
                    return new PointF(
                            shape.getBounds().right,
                            shape.getPosition().getYValue());
                }
            }
        } else {
            return shape.getPosition().toPointF();
        }

    }

    /**
     * Point on the side opposite to the edge point. Callouts and summary
     * topics use the side of the topic they belong to.
     */
    public static PointF getAnchorPoint(Topic shape) {
        // A null topic yields a new point at (0, 0).
        if (shape == null) return new PointF();

        if (shape.getShapeType() == ElementId.ID4_Callout) {
            shape.asEdge();
            if (shape == null) return new PointF();
            // The loop below follows anchor shapes until it reaches one that is not a callout, and
            // the side of that shape decides which side of this callout is used.
            Shape parentShape = shape;
            // walk up past nested callouts
            while (parentShape.getShapeType() == ElementId.ID4_Callout) {
                parentShape = parentShape.asGroup().getAnchorShape();
            }

            // The side comes from the listener when there is one, otherwise from the first child
            // topic of a line, which needs that list to be non-empty; any other shape gives (0,
            // 0).
            if (parentShape.asListener() != null) {
                if (isOnRight(parentShape.asListener())) {
                    // Callouts attach at the vertical center of their local bounds, on the right
                    // side when their owner is on the right.
                    return new PointF(
                            shape.getLocalBounds(false).right,
                            shape.getLocalBounds(false).centerY());
                } else {
                    return new PointF(
                            shape.getLocalBounds(false).left,
                            shape.getLocalBounds(false).centerY());
                }
            } else if (parentShape.asLine() != null) {
                if (isOnRight(parentShape.asLine().getChildTopics().get(0))) {
                    return new PointF(
                            shape.getLocalBounds(false).right,
                            shape.getLocalBounds(false).centerY());
                } else {
                    return new PointF(
                            shape.getLocalBounds(false).left,
                            shape.getLocalBounds(false).centerY());
                }
            } else {
                return new PointF();
            }
        } else {
            // A summary topic follows the side of the first child of its super topic node, so that
            // node needs at least one child; rotation 5 again selects the bottom instead of the
            // center.
            if (shape.getShapeType() == ElementId.ID4_SummaryTopic) {
                if (isOnRight(shape.getSuperTopicNode().getChildTopics().get(0))) {
                    if (shape.getShapeTextStyle().getRotation() == 5) {
                        return new PointF(
                                shape.getLocalBounds(false).right,
                                shape.getLocalBounds(false).bottom);
                    } else {
                        return new PointF(
                                shape.getLocalBounds(false).right,
                                shape.getLocalBounds(false).centerY());
                    }
                } else {
                    if (shape.getShapeTextStyle().getRotation() == 5) {
                        return new PointF(
                                shape.getLocalBounds(false).left,
                                shape.getLocalBounds(false).bottom);
                    } else {
                        return new PointF(
                                shape.getLocalBounds(false).left,
                                shape.getLocalBounds(false).centerY());
                    }
                }
            }

            // mirror the edge point around the position
            PointF edge = getEdgePoint(shape);
            // x becomes 2 * position.x - edge.x, so position x 100 with edge x 60 gives 140. The y
            // is the position's y, not the edge's, moved down by half the bounds height for
            // rotation 5.
            PointF position = shape.getPosition().toPointF();
            if (shape.getShapeTextStyle().getRotation() == 5 ) {
                position.y += shape.getBounds().height()/2;
            }
            return new PointF( position.x * 2 - edge.x, position.y);
        }
    }

    /**
     * Whether the topic's anchor point lies at or right of its position.
     */
    public static boolean isOnRight(Topic shape) {
        // Null counts as not on the right.
        if (shape == null) return false;

        // Callouts and summary topics answer from the topic they belong to, the same way
        // getAnchorPoint chooses their side, so these cases never reach the anchor computation
        // below.
        if (shape.getShapeType() == ElementId.ID4_Callout) {
            shape.asEdge();
            Shape parentShape = shape;
            while (parentShape.getShapeType() == ElementId.ID4_Callout) {
                parentShape = parentShape.asGroup().getAnchorShape();
            }
            if (parentShape.asListener() != null) {
                return isOnRight(parentShape.asListener());
            } else if (parentShape.asLine() != null) {
                return isOnRight(parentShape.asLine().getChildTopics().get(0));
            } else {
                return false;
            }
        }

        if (shape.getShapeType() == ElementId.ID4_SummaryTopic) {
            return isOnRight(shape.getSuperTopicNode().getChildTopics().get(0));
        }

        // For an ordinary topic the anchor is the mirrored edge point. A topic with no super shape
        // has an anchor x equal to its position x, so the >= comparison counts it as on the right.
        PointF anchor = getAnchorPoint(shape);
        return anchor.x >= shape.getPosition().getXValue();
    }

    /**
     * Moves toShape onto the position data of shape, shifted down; nothing happens if either topic
     * is null.
     */
    public static void alignPosition(Topic shape, Topic toShape) {
        if (shape != null && toShape != null) {
            PointF position = shape.getPositionData().toPointF();
            // Shifts y by half of getBoundsHeight(), for example +15 for 30.
            position.y += shape.getBoundsHeight() * 0.5f;
            // toShape gets the same point through both moveCenterTo and setPosition.
            toShape.moveCenterTo(position);
            toShape.setPosition(position.x, position.y);
        }
    }
}
