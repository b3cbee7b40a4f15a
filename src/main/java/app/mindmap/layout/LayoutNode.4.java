package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import java.util.Iterator;
import java.util.Vector;

/**
 * Layout box for one topic. width and height are full extents. halfWidth and halfHeight are the
 * distances from the topic's reference point to the left and top edges, so they equal half the
 * size only when the box is symmetric. The right and lower parts are width - halfWidth and height
 * - halfHeight.
 */
public class LayoutNode {

    public LayoutMode layoutMode;
    public BoundaryShape anchor;
    public float width;
    public float height;
    public float halfWidth;
    public float halfHeight;
    public float baseline;
    public float extra;
    public final ShapeNode topic;
    public final PointF position = new PointF();
    public final RectF bounds = new RectF();
    public final Vector<BoundaryShape> connectors = new Vector<>();
    public final Vector<LayoutNode> children = new Vector<>();
    public final Vector<LayoutNode> auxChildren = new Vector<>();

    public RectF getBounds() {
        RectF source = LayoutConstants.isFishMode(this.topic.getLayout()) ? this.topic.getBounds() : this.bounds;
        // Copied so the union never changes this node's own bounds.
        RectF result = new RectF(source);
        for (int i = 0; i < this.children.size(); i++) {
            result.union(this.children.get(i).getBounds());
        }
        for (int i2 = 0; i2 < this.auxChildren.size(); i2++) {
            result.union(this.auxChildren.get(i2).getBounds());
        }
        this.topic.extendBounds(result);
        for (int i3 = 0; i3 < this.connectors.size(); i3++) {
            // Connectors carrying flag 32768, and linked nodes whose topic carries it, are
            // included. Other connectors are skipped.
            if (this.connectors.get(i3).hasFlag(32768)) {
                result.union(this.connectors.get(i3).getBounds());
            }
            LayoutNode linked = MapLayout.findLayoutNode(this.connectors.get(i3));
            if (linked != null) {
                ShapeNode linkedTopic = linked.topic;
                if (linkedTopic != null && linkedTopic.hasFlag(32768)) {
                    result.union(linked.getBounds());
                }
            }
        }
        return result;
    }

    public void measureWidths(float gap, boolean keepHalfWidth) {
        LayoutMode mode = this.topic.getLayout();
        float halfTopicWidth = this.topic.getWidth3() * 0.5f;
        // In bounds-centred modes, or when the caller asks for it, halfWidth is taken from the box
        // width minus half the topic width.
        boolean fromBounds = LayoutConstants.isBoundsCenteredMode(mode) || keepHalfWidth;
        if (fromBounds) {
            this.halfWidth = this.bounds.width() - halfTopicWidth;
        }
        // A leaf keeps its measured width. Only the halfWidth above may change.
        if (this.children.size() == 0 && this.auxChildren.size() == 0) {
            return;
        }
        boolean topBottom = LayoutConstants.isTopBottomMode(mode);
        float total = 0.0f;
        if (topBottom) {
            if (this.children.size() > 0) {
                for (int i = 0; i < this.children.size(); i++) {
                    // Sum of widths with gaps only between them. Widths 40 and 60 with gap 10 give
                    // 110.
                    total += this.children.get(i).width + gap;
                }
                total -= gap;
            }
            // Width only grows. halfWidth is recentred when it does.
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
            // The part already covered by this node is taken off the span. Time-tree up and down
            // take off the full width. Only a positive remainder is added. For example, widest 80
            // and gap 20 give span 100; with width 150 and half topic width 30 that leaves -20, so
            // width stays.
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

    public void updateSize(float gap) {
        if (this.children.size() == 0 && this.auxChildren.size() == 0) {
            return;
        }
        LayoutMode layoutMode = this.topic.getLayout();
        boolean topBottom = LayoutConstants.isTopBottomMode(layoutMode);
        float fMax = 0.0f;
        if (topBottom) {
            // Children stack on one side. halfHeight grows with height only in top-tree modes,
            // where they sit above the reference point.
            boolean z = LayoutConstants.isTopTreeMode(layoutMode);
            if (this.children.size() > 0) {
                for (int i = 0; i < this.children.size(); i++) {
                    fMax = Math.max(fMax, this.children.get(i).height);
                }
                fMax += gap;
            }
            this.height += fMax;
            if (z) {
                this.halfHeight += fMax;
            }
            return;
        }
        if (this.children.size() <= 0) {
            fMax = 0.0f;
        } else {
            for (int i2 = 0; i2 < this.children.size(); i2++) {
                fMax += this.children.get(i2).height + gap;
            }
            // Stacked heights with gaps only between them. Height only grows, and halfHeight is
            // recentred when it does.
            fMax -= gap;
        }
        if (fMax > this.height) {
            this.height = fMax;
            this.halfHeight = fMax * 0.5f;
        }
    }

    public float measureSpan(boolean z) {
        if (z) {
            float gapOffset = this.anchor.getGapOffset(true);
            // Width without extra, split at halfWidth with each side clamped at zero. halfWidth
            // 50, width 120 and extra 40 give 30 + 50 = 80. anchor must be non-null whenever z is
            // true, even without a topic.
            return this.topic != null ? Math.max(0.0f, this.halfWidth - (this.extra * 0.5f)) + Math.max(0.0f, (this.width - this.halfWidth) - (this.extra * 0.5f)) + (gapOffset * 2.0f) : gapOffset * 2.0f;
        }
        ShapeNode shapeNode = this.topic;
        if (shapeNode != null) {
            return Math.max(0.0f, this.halfWidth - (this.extra * 0.5f)) + Math.max(0.0f, (this.width - this.halfWidth) - (this.extra * 0.5f));
        }
        return 0.0f;
    }

    public float computeOffset(float[] fArr, boolean z, boolean z2) {
        if (!z) {
            if (this.topic == null) {
                return 0.0f;
            }
            float upper = this.halfHeight;
            float base = this.baseline;
            // For example, halfHeight 30, height 100 and baseline 20 give above 20, below 60 and
            // span 80. With z2, fArr[0] becomes -20.
            float above = upper - (base * 0.5f);
            float below = (this.height - upper) - (base * 0.5f);
            float span = Math.max(0.0f, above) + Math.max(0.0f, below);
            // Without padding, fArr[0] is written only when the chosen side is positive. Otherwise
            // it keeps the caller's value.
            if (z2) {
                if (above > 0.0f) {
                    fArr[0] = -above;
                }
            } else if (below > 0.0f) {
                fArr[0] = below;
            }
            return span;
        }
        float gapOffset = this.anchor.getGapOffset(true);
        if (this.topic == null) {
            fArr[0] = z2 ? -gapOffset : gapOffset;
            return gapOffset * 2.0f;
        }
        float upper = this.halfHeight;
        float base = this.baseline;
        float above = upper - (base * 0.5f);
        float below = (this.height - upper) - (base * 0.5f);
        // Each side is padded by gapOffset and never less than gapOffset. fArr[0] is always
        // written on this path.
        float span = Math.max(gapOffset, above + gapOffset) + Math.max(gapOffset, below + gapOffset);
        if (z2) {
            if (above > 0.0f) {
                fArr[0] = -(above + gapOffset);
            } else {
                fArr[0] = gapOffset;
            }
        } else if (below > 0.0f) {
            fArr[0] = gapOffset + below;
        } else {
            fArr[0] = -gapOffset;
        }
        return span;
    }

    public void adjustHorizontal(Vector<RectF> vector, boolean z, LayoutNode layoutNode, RectF rectF, float[] fArr, CalloutShape calloutShape, int i, boolean[] zArr) {
        // zArr[0] is always cleared and never set here.
        zArr[0] = false;
        RectF covered = new RectF();
        // covered is the union of rects 0..i only. A new RectF is empty, and RectF.union copies
        // the first non-empty rect into an empty one. Empty input rects add nothing.
        for (int i2 = 0; i2 < vector.size(); i2++) {
            if (i2 <= i) {
                covered.union(vector.get(i2));
            }
        }
        int layout = calloutShape.getLayout().getLayout();
        SparseIntArray sparseIntArray = MapLayout.originalLayouts;
        if (sparseIntArray.indexOfKey(calloutShape.getId()) > -1) {
            layout = sparseIntArray.get(calloutShape.getId());
        }
        if (z) {
            // Left edge moves to whichever is further left: 4 units clear of covered plus the
            // node's width, or the node's own left edge. fArr[0] shifts by the same amount.
            float newLeft = Math.min((covered.left - 4.0f) - layoutNode.width, fArr[0] - layoutNode.halfWidth);
            float oldLeft = rectF.left;
            rectF.left = newLeft;
            // When the callout's layout differs from the one stored in MapLayout.originalLayouts,
            // the shift also includes the box width beyond the callout's own width.
            if (layout == calloutShape.getLayout().getLayout()) {
                fArr[0] = (rectF.left - oldLeft) + fArr[0];
                return;
            } else {
                fArr[0] = (rectF.left - oldLeft) + (rectF.width() - calloutShape.getWidth3()) + fArr[0];
                return;
            }
        }
        float newRight = Math.max(covered.right + 4.0f + layoutNode.width, (fArr[0] + layoutNode.width) - layoutNode.halfWidth);
        float oldRight = rectF.right;
        rectF.right = newRight;
        if (layout == calloutShape.getLayout().getLayout()) {
            fArr[0] = (rectF.right - oldRight) + fArr[0];
        } else {
            fArr[0] = ((rectF.right - oldRight) - (rectF.width() - calloutShape.getWidth3())) + fArr[0];
        }
    }

    public void adjustVertical(Vector<RectF> vector, boolean z, LayoutNode layoutNode, RectF rectF, float[] fArr, int i, boolean[] zArr) {
        zArr[0] = false;
        RectF covered = new RectF();
        int i2 = 0;
        while (i2 < vector.size()) {
            if (i2 <= i) {
                covered.union(vector.get(i2));
            }
            i2++;
        }
        if (z) {
            // Same rule as adjustHorizontal, but with a 2-unit margin on fArr[1] and no layout
            // check.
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

    public void layoutChildren() {
        if (this.auxChildren.size() == 0) {
            return;
        }
        // Without auto layout, aux children are not moved. Their bounds are only stored during
        // relayout.
        if (!MapLayout.autoLayout) {
            if (MapLayout.relayouting) {
                for (int i = 0; i < this.auxChildren.size(); i++) {
                    storeBounds(this.auxChildren.get(i));
                }
            }
            return;
        }
        // A collapsible topic has half its own height taken off the upper part before children are
        // measured against it.
        float upper = this.halfHeight;
        if (this.topic.isCollapsible()) {
            upper -= this.topic.getHeight3() * 0.5f;
        }
        float lower = this.height - upper;
        float left = this.halfWidth;
        float right = this.width - left;
        // hGap and vGap share the same value, MAX_WIDTH - 6.
        int spacing = LayoutConstants.MAX_WIDTH;
        float hGap = spacing - 6;
        float vGap = spacing - 6;
        LayoutMode mode = this.topic.getLayout();
        PointF origin = this.topic.getPosition().toPoint();
        Iterator<LayoutNode> it = this.auxChildren.iterator();
        float maxUpper = upper;
        float maxLower = lower;
        float maxLeft = left;
        float maxRight = right;
        while (it.hasNext()) {
            LayoutNode child = it.next();
            CalloutShape shape = child.topic.asGroup();
            LayoutMode childMode = child.layoutMode;
            LayoutMode resolved = shape.getResolvedLayout();
            LayoutMode owner = shape.getOwnerLayout();
            PointF childPos = child.topic.getPosition().toPoint();
            // resolved and owner are read before setLayoutMode is called. Keep that order so every
            // later comparison uses the values from before the call.
            shape.setLayoutMode(mode);
            float childRight = child.width - child.halfWidth;
            float childLower = child.height - child.halfHeight;
            // Bounds are stored before the child is moved, except during relayout.
            if (!MapLayout.relayouting) {
                storeBounds(child);
            }
            if (resolved != LayoutMode.OLyt_Top && resolved != LayoutMode.OLyt_Bottom
                    && resolved != LayoutMode.OLyt_TopBottom && resolved != LayoutMode.OLyt_TimeBottom) {
                // child placed beside the topic, above or below it
                float x = child.position.x;
                float rotation = shape.computeRotationOffset(origin.y - childPos.y);
                boolean onLeft = resolved == LayoutMode.OLyt_LeftMap || resolved == LayoutMode.OLyt_LeftTree
                        || resolved == LayoutMode.OLyt_LeftTreeUp;
                if (resolved == LayoutMode.OLyt_MapDown) {
                    onLeft = origin.x > childPos.x;
                }
                if (onLeft) {
                    if (owner != mode) {
                        // A child whose owner layout differs is reset to one MAX_WIDTH beside the
                        // origin, or three for OLyt_MapDown. The clamp below then keeps its outer
                        // edge, with the rotation offset, inside this node's bounds.
                        x = origin.x - LayoutConstants.MAX_WIDTH - (resolved == LayoutMode.OLyt_MapDown ? LayoutConstants.MAX_WIDTH * 2 : 0);
                    }
                    float outer = x + childRight + rotation;
                    float boundsRight = this.bounds.right;
                    if (outer > boundsRight) {
                        x -= outer - boundsRight;
                    }
                } else {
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
                // In tree modes the direction comes only from the mode, overriding everything
                // above.
                if (LayoutConstants.isTreeMode(mode)) {
                    upward = !LayoutConstants.isTopTreeMode(mode);
                }
                if (upward) {
                    shape.setLayoutDir(2);
                    float anchorY = 0.0f;
                    float distance = origin.y - childPos.y;
                    float reach = upper + childLower + vGap;
                    if (mode == LayoutMode.OLyt_LeftMap || mode == LayoutMode.OLyt_RightMap) {
                        SparseArray<PointF> anchors = MapLayout.anchorPoints;
                        // A stored anchor with negative y makes distance equal reach - anchorY.
                        // That is larger than reach, so the child keeps its own y, raised by
                        // anchorY, instead of snapping. For example, reach 100 and anchorY -30
                        // give distance 130.
                        if (anchors.indexOfKey(shape.getId()) > -1) {
                            anchorY = anchors.get(shape.getId()).y;
                            if (anchorY < 0.0f) {
                                distance = reach - anchorY;
                            }
                        }
                    }
                    // The 0.1 tolerance stops float noise from making a child that sits exactly at
                    // reach count as clear of the topic.
                    if (owner == mode && distance - reach > 0.1) {
                        maxUpper = Math.max(maxUpper, distance + child.halfHeight);
                        child.moveTo(x, child.position.y - anchorY);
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
                            fittedX = x;
                            blocked = false;
                        }
                        // A child that changed owner layout, or that fitSubtreeVertically reports
                        // as blocked, snaps to exactly reach above this node. maxUpper then grows
                        // to cover it.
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
                if (onLeft) {
                    maxLeft = Math.max(maxLeft, origin.x - x + child.halfWidth + vGap);
                    continue;
                }
                maxRight = Math.max(maxRight, x - origin.x + childRight);
                continue;
            }
            // child placed above or below the topic, left or right of it
            float y = child.position.y;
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
            // 0 means left and 1 means right, matching setLayoutDir below. When the owner layout
            // changed, the direction stored on the shape is reused.
            boolean toLeft = owner != mode ? shape.getLayoutDir() == 2 || shape.getLayoutDir() == 0
                    : childMode != LayoutMode.OLyt_Top && childMode != LayoutMode.OLyt_Bottom
                    && childMode != LayoutMode.OLyt_TopBottom && childMode != LayoutMode.OLyt_TimeBottom
                    ? childPos.y > origin.y : owner != mode ? childPos.y < origin.y : childPos.x < origin.x;
            if (toLeft) {
                shape.setLayoutDir(0);
                float distance = origin.x - childPos.x;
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
                        // Only maxLeft is copied back from fArr here.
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
            if (above) {
                maxUpper = Math.max(maxUpper, child.halfHeight + origin.y - y + vGap);
            } else {
                maxLower = Math.max(maxLower, y - origin.y + childLower);
            }
        }
        // The max values hold the furthest extent reached on each side, and the box only ever
        // grows. For example, left 50 and maxLeft 80 add 30 to halfWidth and 30 plus any
        // right-side growth to width.
        double growLeft = maxLeft - left;
        this.halfWidth = (float) (this.halfWidth + Math.max(0.0, growLeft));
        this.width = (float) (this.width + (Math.max(0.0, growLeft) + Math.max(0.0, maxRight - right)));
        double growUp = maxUpper - upper;
        this.halfHeight = (float) (this.halfHeight + Math.max(0.0, growUp));
        this.height = (float) (this.height + (Math.max(0.0, growUp) + Math.max(0.0, maxLower - lower)));
    }

    public void applyPosition() {
        // The topic moves before its children. In fish mode its bounds are refreshed straight
        // after its own move, before any child moves.
        this.topic.moveBy(this.position);
        if (LayoutConstants.isFishMode(this.topic.getLayout())) {
            this.topic.updateBounds(true);
        }
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).applyPosition();
        }
        for (int i3 = 0; i3 < this.auxChildren.size(); i3++) {
            this.auxChildren.get(i3).applyPosition();
        }
    }

    public void centerOnNode() {
        float width3 = this.topic.getWidth3();
        float height3 = this.topic.getHeight3();
        PointF center = this.topic.getPositionData().toPoint();
        RectF topicBounds = this.topic.getBounds();
        int priority = this.topic.getPriority();
        // With priority 1, the target x is half the topic width right of the bounds' left.
        // Otherwise the left edge is first mirrored around the centre by twice shift.
        boolean z = priority == 1;
        float top = topicBounds.top;
        float slack = topicBounds.width() - width3;
        float left = topicBounds.left;
        float shift = center.x - left - (slack * 0.5f);
        if (!z) {
            left += shift * 2.0f;
        }
        float target = z ? (width3 * 0.5f) + left : left - (width3 * 0.5f);
        // Nothing changes when the topic is already at the target x.
        if (target != this.topic.getPosition2().x) {
            float dy = (center.y - top) - (height3 * 0.5f);
            float dx = target - center.x;
            this.position.x += dx;
            this.bounds.offset(0.0f, dy);
            if (!z) {
                this.bounds.offset(left - width3 - this.bounds.left, 0.0f);
            }
        }
    }

    public void placePrimaryChildren(float startX, float startY, float hGap, boolean vertical) {
        // Index and cursor are arrays so placeBefore can advance them. The loop still adds one
        // after each call.
        int[] index = {0};
        float[] cursor = {startX};
        while (index[0] < this.children.size()) {
            if (this.children.get(index[0]).connectors.size() > 0) {
                this.children.get(index[0]).placeBefore(cursor, startY, hGap, index, null, this.children, vertical);
            } else {
                float h = this.children.get(index[0]).topic.isCollapsible()
                        ? this.children.get(index[0]).topic.getHeight3() * 0.5f : 0.0f;
                // Vertical puts the child's top edge at startY. Otherwise its bottom edge sits at
                // startY. Half the topic height is taken off when the topic is collapsible.
                float yc = (vertical
                        ? this.children.get(index[0]).halfHeight + startY
                        : startY - (this.children.get(index[0]).height - this.children.get(index[0]).halfHeight)) - h;
                // Children are laid left to right from startX. With halfWidths 20 and 30, widths
                // 40 and 60, and hGap 10, the centres fall at 20 and 80.
                float xc = cursor[0] + this.children.get(index[0]).halfWidth;
                this.children.get(index[0]).moveTo(xc, yc);
                cursor[0] += this.children.get(index[0]).width + hGap;
            }
            index[0]++;
        }
    }
}
