package app.mindmap.layout;
import android.graphics.PointF;
import android.graphics.RectF;

import app.sector.geom.AngleMath;
import com.melnoro.edbean.edobject.Enum.LayoutMode;
import java.util.Vector;

/**
 * Layout data for one topic: its position, bounds and sizes, its child nodes, and the boundary
 * shapes attached to it. The fields are public and written by the layout passes.
 */
public class LayoutNode {
    public final Topic topic;
    public final PointF position = new PointF();
    public final RectF  bounds   = new RectF();
    public final Vector<BoundaryShape> connectors = new Vector<>();
    public final Vector<LayoutNode> children  = new Vector<>();
    public final Vector<LayoutNode> auxChildren = new Vector<>();
    public float baseline;
    public float height;
    public float width;
    public float halfWidth;
    public float halfHeight;
    public float extra;
    public LayoutMode layoutMode;

    /**
     * Places the children from left to right, alternating between the up and down sides of rootY.
     * Each x comes from the previous one or two children, so children must be in placement order.
     */
    public void layoutChildren3(float parentLeft, float rootY, float availableWidth) {
        float horizDelta = availableWidth * (FloatCompare.LINE_SCALE - 1.4f);
        float verticalTightness = MapLayout.rootHeight * FloatCompare.SCALE_HALF;

        boolean prevIsUp = true;
        float currentLeft = 0;

        for (int i = 0; i < children.size(); i++) {
            Topic childTopic = children.get(i).topic;
            boolean childIsUp = FloatCompare.isFishUpMode(childTopic.getLayout());

            // The first child ignores the up/down side and only uses parentLeft. parentLeft is not
            // read again after this.
            if (i == 0) {
                // First child: start at parent's left edge
                currentLeft = parentLeft + children.get(i).halfWidth;

                // Shift when this child leads a boundary holding several topics
                BoundaryShape firstConn = children.get(i).connectors.size() > 0 ? children.get(i).connectors.firstElement() : null;
                if (firstConn != null && firstConn.getChildCount2() > 1) {
                    LayoutNode connNode = MapLayout.findLayoutNode(firstConn);
                    if (connNode != null && firstConn.getChildren2().firstElement() == children.get(i).topic) {
                        // Move right by half of how much the boundary's width exceeds its extra.
                        currentLeft += (connNode.width - connNode.extra) * 0.5;
                    }
                }
            } else if (i == 1) {
                if (childIsUp == prevIsUp) {
                    // Same side as the previous child: place after its right edge
                    BoundaryShape prevConn = children.get(i - 1).connectors.size() > 0 ? children.get(i - 1).connectors.firstElement() : null;

                    // With a layer index, use the connector just before the one on that layer
                    if (childTopic.getLayerIndex() > 0) {
                        for (int k = children.get(i - 1).connectors.size() - 1; k >= 0; k--) {
                            if (children.get(i - 1).connectors.get(k).getLayerIndex() == childTopic.getLayerIndex()) {
                                // Take the connector one index before the one on the child's
                                // layer, or null when that match is the first. With no match at
                                // all, prevConn stays the first connector.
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
                        // The boundary can only push the edge right. It never starts before the
                        // previous child's right edge.
                        collisionLeft = Math.max(prevRight, connRight - 0.5f * availableWidth);
                    }
                    currentLeft = collisionLeft + FloatCompare.LINE_SCALE * availableWidth + children.get(i - 1).halfWidth;
                } else {
                    // Opposite side from the previous child: place past the previous topic
                    float prevBottom = children.get(i - 1).position.x + (children.get(i - 1).topic.getWidth() * 0.5f + children.get(i - 1).topic.getHeight());
                    BoundaryShape currentConn = children.get(i).connectors.size() > 0 ? children.get(i).connectors.firstElement() : null;

                    // Shift when this child leads a boundary holding several topics
                    if (currentConn != null && currentConn.getChildCount2() > 1) {
                        LayoutNode connNode = MapLayout.findLayoutNode(currentConn);
                        if (connNode != null && currentConn.getChildren2().firstElement() == children.get(i).topic) {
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
                        if (children.get(i - 1).connectors.get(k).getLayerIndex() == childTopic.getLayerIndex()) {
                            // Unlike the i == 1 case, secondLast stays null when no connector has
                            // the child's layer index.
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
                    currentLeft = collisionLeft + FloatCompare.LINE_SCALE * availableWidth + children.get(i - 1).halfWidth;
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
                // The loop can stop with backCount at 1. Clamping to 2 keeps backCount - 2 a valid
                // index.
                backCount = Math.max(2, backCount);

                float prevBottom = children.get(i - 1).position.x + (children.get(i - 1).topic.getWidth() * 0.5f + children.get(i - 1).topic.getHeight());
                float collisionLeft = children.get(i - 2).position.x + (children.get(i - 2).width - children.get(i - 2).halfWidth);

                // Check if connected to earlier branch
                BoundaryShape backConn = children.get(i - 2).connectors.size() > 0 ? children.get(i - 2).connectors.firstElement() : null;
                // The earlier boundary is only counted when its last topic is the first child of
                // the run found above.
                if (backConn != null && backConn.getLastChild2() == children.get(backCount - 2).topic) {
                    LayoutNode backConnNode = MapLayout.findLayoutNode(backConn);
                    if (backConnNode != null) {
                        collisionLeft = Math.max(collisionLeft, children.get(backCount - 2).measureExtent(false, true) - backConn.getGapOffset(false) + collisionLeft - availableWidth * 0.5f);
                        if (backConn.getChildCount2() > 1 && backConnNode.width > backConnNode.extra) {
                            prevBottom += (backConnNode.width - backConnNode.extra) * 0.5;
                            collisionLeft += (backConnNode.width - backConnNode.extra) * 0.5;
                        }
                    }
                }

                // Adjust for this child's own boundary
                BoundaryShape currentConn = children.get(i).connectors.size() > 0 ? children.get(i).connectors.firstElement() : null;
                if (currentConn != null) {
                    if (currentConn.getChildCount2() > 1) {
                        LayoutNode connNode = MapLayout.findLayoutNode(currentConn);
                        if (connNode != null && currentConn.getChildren2().firstElement() == children.get(i).topic) {
                            prevBottom += (connNode.width - connNode.extra) * 0.5 + availableWidth * 0.5;
                            collisionLeft += (connNode.width - connNode.extra) * 0.5 + availableWidth * 0.5;

                            if (children.get(backCount - 2).height > children.get(i).height + connNode.height) {
                                float offset = children.get(i).height * AngleMath.sinDeg(FloatCompare.TREE_SPACING) - availableWidth * 0.5f;
                                prevBottom += offset;
                                collisionLeft += offset;
                            }
                        }
                    } else if (children.get(backCount - 2).height > children.get(i).height) {
                        float offset = (children.get(i).height - children.get(i).bounds.width()) * AngleMath.sinDeg(FloatCompare.TREE_SPACING);
                        prevBottom += offset;
                        collisionLeft += offset;
                    }
                }

                // Choose between collision-aware positioning vs standard
                if (collisionLeft > prevBottom) {
                    currentLeft = collisionLeft + FloatCompare.LINE_SCALE * availableWidth + children.get(i).halfWidth;
                } else {
                    float DSPFK = collisionLeft + FloatCompare.LINE_SCALE * availableWidth;
                    float ATOP = prevBottom + horizDelta;
                    float DEFSPGAP = children.get(i).halfWidth;
                    float FC = childTopic.getWidth();

                    // Both sides use a margin of 1 so that near-equal floats take the plain
                    // branch.
                    if (ATOP - DSPFK > 1 && FC + horizDelta > FloatCompare.MAP_SPACING + 1) {
                        currentLeft = Math.max(ATOP + (FloatCompare.MAP_OFFSET * 2 - FC * 0.5f), DSPFK + FC * 0.5f);
                    } else {
                        currentLeft = Math.max(ATOP, DSPFK) + DEFSPGAP;
                    }
                }
            }

            // Position child node
            float yOffset = (float) (childTopic.getHeight() * Math.sin(FloatCompare.ANGLE_RADIANS));
            // Up-side children are centred above rootY and the others below. Each is offset by
            // half its height, the shared gap and a slant term from its topic height.
            float ypos = childIsUp
                    ? rootY - this.children.get(i).halfHeight - (verticalTightness + yOffset)
                    : rootY + this.children.get(i).halfHeight + (verticalTightness + yOffset);

            children.get(i).moveTo(currentLeft, ypos);

            parentLeft += children.get(i).width + availableWidth + 0;
            prevIsUp = childIsUp;
        }
    }

    /**
     * With storeBoundary set, returns the tallest child or boundary plus this topic's own part.
     * Otherwise it returns the sum of child heights with an arc gap between each pair, plus node
     * spacing.
     */
    public float measureVertical(boolean storeBoundary, float arc) {
        float totalHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            // Skip children whose topic has flag 32768. The scan below marks the first connector
            // it finds that has a layout node.
            if (children.get(i).topic.hasFlag(32768)) continue;
            if (children.get(i).connectors.size() > 0) {
                // Connectors are scanned from the last one. Only the last connector with a layout
                // node counts for a child.
                for (int j = children.get(i).connectors.size() - 1; j >= 0; j--) {
                    LayoutNode cNode = MapLayout.findLayoutNode(children.get(i).connectors.get(j));
                    if (cNode != null) {
                        if (storeBoundary) {
                            totalHeight = Math.max(totalHeight, cNode.baseline);
                        } else {
                            float temp[] = new float[1];
                            totalHeight += cNode.baseline + cNode.computeOffset(temp, false, true) + arc;
                        }

                        children.get(i).connectors.get(j).setFlag(32768);
                        break;
                    }
                }
            } else {
                float angreal = FloatCompare.ANGLE_RADIANS;
                if (storeBoundary) {
                    float angleflat = (float) (children.get(i).topic.getHeight() * Math.sin(angreal));
                    totalHeight = Math.max(totalHeight, children.get(i).height + angleflat);
                } else {
                    totalHeight = (float) (totalHeight + (children.get(i).topic.getWidth() - children.get(i).topic.getWidth() * Math.cos(angreal))) + (children.get(i).height + arc);
                }
            }
        }

        for (int i = 0; i < children.size(); i++) {
            // Only the topics' flags are cleared here.
            children.get(i).topic.clearFlag(32768);
        }

        float result = 0;
        if (storeBoundary) {
            // On the up side, the part added is the bounds height minus the topic width. Otherwise
            // it is the topic width.
            totalHeight += FloatCompare.isFishUpMode(topic.getLayout()) ? bounds.height() - topic.getWidth() : topic.getWidth();
            result += totalHeight;
        } else {
            // Summing adds one arc per child, so dropping one leaves n - 1 gaps. Ignoring the
            // width term, three children of height 10 with arc 4 sum to 42, and 38 after this.
            totalHeight -= arc;
            totalHeight += getNodeSpacing();
            result += totalHeight;
        }

        return result;
    }

    /**
     * With storeBoundary set, returns the summed child widths with gaps, plus dsp once at the
     * first child. Otherwise it returns the widest child or boundary extent.
     */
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

                        conn.setFlag(32768);
                        break;
                    }
                }
            } else {
                float widthReal = (float) (availableWidth + childNode.topic.getWidth() * Math.tan(FloatCompare.ANGLE_RADIANS));
                if (storeBoundary) {
                    // dsp is added only for index 0. A child skipped by the flag there loses it.
                    totalWidth += childNode.width + (i == 0 ? dsp + availableWidth : availableWidth);
                } else {
                    totalWidth = Math.max(totalWidth, childNode.width + widthReal);
                }
            }
        }

        for (LayoutNode child : children) {
            child.topic.clearFlag(32768);
        }
        float result = 0;

        if (storeBoundary) {
            // Drop the trailing gap. Two children of width 30 with gap 10 and dsp 5 give 30 + 15 +
            // 30 + 10 = 85, then 75.
            totalWidth -= availableWidth;
            result += totalWidth;
        } else {
            result += totalWidth;
        }

        return result;
    }
}
