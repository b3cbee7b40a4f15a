package app.mindmap.layout;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LayoutNode {
    public float baseline;
    public final RectF bounds;
    public final Vector<LayoutNode> children;
    public final Vector<BoundaryShape> connectors;
    public float extra;
    public float halfHeight;
    public float halfWidth;
    public float height;
    public LayoutMode layoutMode;
    public final Vector<LayoutNode> auxChildren;
    public final PointF position;
    public final Topic topic;
    public BoundaryShape anchor;
    public float width;

    /**
     * The constructor clears a nonzero rotation on the topic and recomputes its matrix and bounds.
     * It does this first, so width, height and bounds are taken from the unrotated shape. The
     * topic itself is changed as a side effect.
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
            // Rotations within 0.001 of zero are treated as none.
            if (((double) Math.abs(this.topic.rotation)) > 0.001d) {
                this.topic.setRotation(0.0f);
                this.topic.updateMatrix();
                this.topic.updateBounds(true);
            }
            this.bounds.set(this.topic.getLocalBounds(true));
            this.width = this.bounds.width();
            this.height = this.bounds.height();
            this.halfWidth = this.topic.getWidth3() * 0.5f;
            // For a collapsible topic halfHeight holds the whole getHeight3, not half of it.
            if (this.topic.isCollapsible()) {
                this.halfHeight = this.topic.getHeight3();
            } else {
                this.halfHeight = this.topic.getHeight3() * 0.5f;
            }
            this.position.set(this.topic.getPosition().toPointF());
            // collect the connectors that hold this node's topic
            for (i = MapLayout.mapLinks.size() - 1; i >= 0; i--) {
                if (((BoundaryShape) MapLayout.mapLinks.get(i)).containsChild(this.topic)) {
                    this.connectors.add(MapLayout.mapLinks.get(i));
                }
            }
            return;
        }
        // A null topic gives a zero-sized node at the origin, with layoutMode left null.
        this.height = 0.0f;
        this.width = 0.0f;
        this.halfHeight = 0.0f;
        this.halfWidth = 0.0f;
    }

    /**
     * Returns how far this subtree reaches along a slanted spine at ANGLE_RADIANS. A childless
     * node reaches 0 when vertical, or getWidth3·sin(angle) when not. appendOffset subtracts
     * this.width minus the bounds height, so width 100 and height 40 take away 60.
     */
    public float measureExtent(boolean vertical, boolean appendOffset) {
        float angle = LayoutConstants.ANGLE_RADIANS;
        if ( this.children.size() == 0) {
            float length;
            if (vertical) {
                length = 0.0f;
            } else {
                length = (float) (this.topic.getWidth3() * Math.sin(angle));
            }
            if (appendOffset) {
                return length - (this.width - this.bounds.height());
            }
            return length;
        } else {
            float result;
            int i;
            PointF position = new PointF();
            float half = MapLayout.rootWidth * 0.5f;
            // Main topics use half the root width as the gap; other topics use verticalGap.
            float gap = this.topic.getShapeType() == IdKeys.ElementId.ID4_MainTopic ? half : MapLayout.verticalGap;
            if (LayoutConstants.isFishUpMode(this.topic.getLayout())) {
                result = 0.0f;
                // In fish-up modes the reference child is the last one and the walk runs
                // backwards. Other modes use the first child and run forwards.
                for (i = this.children.size() - 1; i >= 0; i--) {
                    if (i == this.children.size() - 1) {
                        position.set(((LayoutNode) this.children.get(i)).width, ((LayoutNode) this.children.get(i)).position.y);
                        // Only the reference child is measured with the orientation flipped; the
                        // others are always measured as vertical.
                        result += ((LayoutNode) this.children.get(i)).measureExtent(!vertical, false);
                        if (!vertical) {
                            result = Math.max(result + ((LayoutNode) this.children.get(i)).bounds.width(), ((LayoutNode) this.children.get(i)).width);
                        } else {
                            result += ((LayoutNode) this.children.get(i)).bounds.height();
                        }
                    } else {
                        if (!vertical) {
                            // This is the horizontal run of the spine between the reference child
                            // and this child. For y values 200 and 120 with sin 0.5 it is 40. Only
                            // position.y of the reference point is read.
                            float tmp = (float) ((position.y - ((LayoutNode) this.children.get(i)).position.y) * Math.sin(angle));
                            float size = ((LayoutNode) this.children.get(i)).measureExtent(true, false);
                            RectF childBounds = ((LayoutNode) this.children.get(i)).bounds;
                            // Inside the !vertical branch this always takes the child's bounds
                            // height.
                            result = Math.max(result, Math.max(size + ((vertical ? childBounds.width() : childBounds.height()) + half), ((LayoutNode) this.children.get(i)).width + tmp));
                        } else {
                            result += ((LayoutNode) this.children.get(i)).bounds.height();
                        }
                    }
                }
                if (!vertical) {
                    // This adds the spine run from the reference child up to this topic's y, plus
                    // half its getWidth3, plus the gap, and then verticalGap. Up mode measures to
                    // the last child's middle and also adds that child's getHeight3·tan(angle).
                    result = (float) (result + (((((this.position.y + (((double) this.topic.getWidth3()) * 0.5d)) + ((double) gap)) - (((LayoutNode) this.children.lastElement()).position.y + (((double) ((LayoutNode) this.children.lastElement()).topic.getHeight3()) * 0.5d))) * Math.sin(angle)) + MapLayout.verticalGap));
                    result = (float) (((double) result) + (((double) ((LayoutNode) this.children.lastElement()).topic.getHeight3()) * Math.tan(angle)));
                } else {
                    result += half;
                }
            } else {
                result = 0.0f;
                for (i = 0; i < this.children.size(); i++) {
                    if (i == 0) {
                        position.set(((LayoutNode) this.children.get(i)).width, ((LayoutNode) this.children.get(i)).position.y);
                        result += ((LayoutNode) this.children.get(i)).measureExtent(!vertical, false);
                        if (!vertical) {
                            result = Math.max(result + ((LayoutNode) this.children.get(i)).bounds.width(), ((LayoutNode) this.children.get(i)).width);
                        } else {
                            result += ((LayoutNode) this.children.get(i)).bounds.height();
                        }
                    } else {
                        if (!vertical) {
                            float tmp2 = (float) ((position.y - ((LayoutNode) this.children.get(i)).position.y) * Math.sin(angle));
                            float size = ((LayoutNode) this.children.get(i)).measureExtent(true, false);
                            result = Math.max(result, Math.max((float) (size + (((LayoutNode) this.children.get(i)).bounds.height() + half)), ((LayoutNode) this.children.get(i)).width + tmp2));
                        } else {
                            result += ((LayoutNode) this.children.get(i)).bounds.height();
                        }
                    }
                }
                if (!vertical) {
                    // Unlike the up case, this measures to the first child's y itself and adds no
                    // tan term.
                    result = (float) (result + (((((this.position.y + (((double) this.topic.getWidth3()) * 0.5d)) + ((double) gap)) - ((LayoutNode) this.children.firstElement()).position.y) * Math.sin(angle)) + MapLayout.verticalGap));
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
     * Only fish layouts are changed; every other mode returns with nothing touched. isHorizontal
     * is true only for FishLeft and FishRight.
     */
    public void rotateChildren(boolean rotate) {
        int i;
        LayoutMode layoutMode = this.topic.getLayout();
        float angle = LayoutConstants.TREE_SPACING;
        if (LayoutConstants.isFishMode(layoutMode)) {
            boolean isHorizontal;
            boolean isRight;
            PointF childPos;
            float[] axis;
            Vector<LayoutNode> newPos;
            int n;

            if (layoutMode != LayoutMode.OLyt_FishLeft) {
                if (layoutMode == LayoutMode.OLyt_FishRight) {
                    isHorizontal = true;
                } else {
                    isHorizontal = false;
                }
            } else {
                isHorizontal = true;
            }
            if (LayoutConstants.isFishRightMode(layoutMode)) {
                isRight = true;
            } else {
                isRight = false;
            }
            PointF axisCenter = new PointF();
            Vector<PointF> auxChildPositions = new Vector();
            Vector<LayoutNode> auxGrandChild = new Vector();
            for (i = 0; i < this.children.size(); i++) {
                Matrix mat = new Matrix();
                Matrix matOrigin2 = new Matrix();
                PointF axisCenter2 = new PointF();
                PointF newPos2 = new PointF(this.children.get(i).position.x, this.children.get(i).position.y);
                if (rotate) {
                    boolean isUp = LayoutConstants.isFishUpMode(((LayoutNode) this.children.get(i)).topic.getLayout());
                    if (isRight) {
                        if (isHorizontal) {
                            // On the right side the pivot sits half the child's getHeight3 to the
                            // right of the child. For FishLeft/FishRight it is at the parent's y;
                            // for other fish modes it is at the parent's y plus half the parent's
                            // getHeight3.
                            axisCenter2.set(this.children.get(i).position.x + (this.children.get(i).topic.getHeight3() * 0.5f), this.position.y);
                        } else {
                            axisCenter2.set(this.children.get(i).position.x + (this.children.get(i).topic.getHeight3() * 0.5f), this.position.y + (this.topic.getHeight3() * 0.5f));
                        }
                        mat.postRotate(isUp ? angle : -angle, axisCenter2.x, axisCenter2.y);
                        // matOrigin2 turns by the same angle as mat but about the child's own
                        // current position. It is used only for auxChildren when autoLayout is on.
                        matOrigin2.postRotate(isUp ? angle : -angle, this.children.get(i).position.x, this.children.get(i).position.y);
                        float[] points = new float[]{this.children.get(i).position.x, this.children.get(i).position.y};
                        mat.mapPoints(points);
                        newPos2.set(points[0], points[1]);
                        if (MapLayout.autoLayout) {
                            newPos = this.children.get(i).auxChildren;
                            for (n = 0; n < newPos.size(); n++) {
                                childPos = new PointF(((LayoutNode) newPos.get(n)).position.x, ((LayoutNode) newPos.get(n)).position.y);
                                axis = new float[]{childPos.x, childPos.y};
                                matOrigin2.mapPoints(axis);
                                childPos.set(axis[0], axis[1]);
                                ((LayoutNode) newPos.get(n)).moveTo(childPos.x, childPos.y);
                            }
                        }
                        // The child's position and its children's positions are copied before the
                        // child's moveTo, so the grandchild mapping below works from the pre-move
                        // layout. auxChildPositions and auxGrandChild are shared by all
                        // iterations, are cleared for each child and are indexed in step.
                        axisCenter.set(this.children.get(i).position);
                        auxChildPositions.clear();
                        auxGrandChild.clear();
                        auxGrandChild.addAll(this.children.get(i).children);
                        n = 0;
                        while (n < auxGrandChild.size()) {
                            auxChildPositions.add(new PointF(((LayoutNode) auxGrandChild.get(n)).position.x, ((LayoutNode) auxGrandChild.get(n)).position.y));
                            n++;
                        }
                        LayoutNode layoutNode = this.children.get(i);
                        // Right-side children end up at angle−90 when up and −angle−90 when down.
                        // Left-side children get the mirror values, 90−angle and angle+90. With an
                        // angle of 30 that gives −60, −120, 60 and 120 degrees. Android's
                        // postRotate takes degrees.
                        float a = isUp ? angle - 90.0f : (-angle) - 90.0f;
                        layoutNode.topic.setRotation(a);
                        this.children.get(i).moveTo(newPos2.x, newPos2.y);
                        for (n = 0; n < auxGrandChild.size(); n++) {
                            // Each grandchild is anchored to a point on the child's axis at its
                            // own y plus half its getHeight3. Only that anchor goes through mat.
                            // The original offset (delta) is then added back, so the grandchild is
                            // moved but its offset is not rotated.
                            childPos = new PointF(axisCenter.x + (this.children.get(i).topic.getHeight3() * 0.5f), ((PointF) auxChildPositions.get(n)).y + (((LayoutNode) auxGrandChild.get(n)).topic.getHeight3() * 0.5f));
                            PointF delta = new PointF(((PointF) auxChildPositions.get(n)).x - childPos.x, ((PointF) auxChildPositions.get(n)).y - childPos.y);
                            axis = new float[]{childPos.x, childPos.y};
                            mat.mapPoints(axis);
                            childPos.set(axis[0], axis[1]);
                            ((LayoutNode) auxGrandChild.get(n)).moveTo(childPos.x + delta.x, childPos.y + delta.y);
                        }
                    } else {
                        if (isHorizontal) {
                            // Mirror of the right-side case: the pivot is half the child's
                            // getHeight3 to the left, and the rotation sign is flipped.
                            axisCenter2.set(this.children.get(i).position.x - (this.children.get(i).topic.getHeight3() * 0.5f), this.position.y);
                        } else {
                            axisCenter2.set(this.children.get(i).position.x - (this.children.get(i).topic.getHeight3() * 0.5f), this.position.y + (this.topic.getHeight3() * 0.5f));
                        }
                        mat.postRotate(isUp ? -angle : angle, axisCenter2.x, axisCenter2.y);
                        matOrigin2.postRotate(isUp ? -angle : angle, this.children.get(i).position.x, this.children.get(i).position.y);
                        float[] points = new float[]{this.children.get(i).position.x, this.children.get(i).position.y};
                        mat.mapPoints(points);
                        newPos2.set(points[0], points[1]);
                        if (MapLayout.autoLayout) {
                            newPos = this.children.get(i).auxChildren;
                            for (n = 0; n < newPos.size(); n++) {
                                childPos = new PointF(((LayoutNode) newPos.get(n)).position.x, ((LayoutNode) newPos.get(n)).position.y);
                                axis = new float[]{childPos.x, childPos.y};
                                matOrigin2.mapPoints(axis);
                                childPos.set(axis[0], axis[1]);
                                ((LayoutNode) newPos.get(n)).moveTo(childPos.x, childPos.y);
                            }
                        }
                        axisCenter.set(this.children.get(i).position);
                        auxChildPositions.clear();
                        auxGrandChild.clear();
                        auxGrandChild.addAll(this.children.get(i).children);
                        n = 0;
                        while (n < auxGrandChild.size()) {
                            auxChildPositions.add(new PointF(((LayoutNode) auxGrandChild.get(n)).position.x, ((LayoutNode) auxGrandChild.get(n)).position.y));
                            n++;
                        }
                        LayoutNode layoutNode = this.children.get(i);
                        float a = isUp ? (-angle) + 90.0f : angle + 90.0f;
                        layoutNode.topic.setRotation(a);
                        this.children.get(i).moveTo(newPos2.x, newPos2.y);
                        for (n = 0; n < auxGrandChild.size(); n++) {
                            childPos = new PointF(axisCenter.x - (this.children.get(i).topic.getHeight3() * 0.5f), ((PointF) auxChildPositions.get(n)).y + (((LayoutNode) auxGrandChild.get(n)).topic.getHeight3() * 0.5f));
                            PointF delta = new PointF(((PointF) auxChildPositions.get(n)).x - childPos.x, ((PointF) auxChildPositions.get(n)).y - childPos.y);
                            axis = new float[]{childPos.x, childPos.y};
                            mat.mapPoints(axis);
                            childPos.set(axis[0], axis[1]);
                            ((LayoutNode) auxGrandChild.get(n)).moveTo(childPos.x + delta.x, childPos.y + delta.y);
                        }
                    }
                } else if (Math.abs(((LayoutNode) this.children.get(i)).topic.rotation) > 0.0f) {
                    // With rotate false, any leftover rotation on a child is cleared, so a later
                    // call with rotate true always starts from 0.
                    this.children.get(i).topic.setRotation(0.0f);
                }
            }
        }
    }

    public void arrangeVertically(float space) {
        int i2;
        int n;
        // When hasEvenChildCount() is true the baselines of parent connector nodes are summed.
        // Otherwise each takes the largest child.
        boolean bCenterAlign = !this.topic.hasEvenChildCount();
        float a = LayoutConstants.ANGLE_RADIANS;
        List<LayoutNode> parents = new ArrayList();

        if (!bCenterAlign) {
            for (int i = 0; i < this.children.size(); i++) {
                float dH = (float) (((LayoutNode) this.children.get(i)).topic.getHeight() * Math.sin(a));

                for (i2 = 0; i2 < ((LayoutNode) this.children.get(i)).connectors.size(); i2++) {
                    LayoutNode pNode = MapLayout.findLayoutNode((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2));
                    if (pNode != null) {
                        // A baseline of 0 means "not yet set" here. The first child seeds the
                        // baseline and later ones add to it. Baselines must therefore be 0 before
                        // this runs, and running it twice without a reset counts children twice.
                        if (pNode.baseline == 0.0f) {
                            pNode.baseline = ((LayoutNode) this.children.get(i)).height + dH;
                            // Example with a = 30°, a child height of 40 and getHeight/getHeight3
                            // both 40: 40 + 40·0.5 + (40 − 40·0.866) ≈ 65.4. A connector shared
                            // with other children then adds twice its gap.
                            pNode.baseline = (float) (((double) pNode.baseline) + (((double) ((LayoutNode) this.children.get(i)).topic.getHeight3()) - (((double) ((LayoutNode) this.children.get(i)).topic.getHeight3()) * Math.cos(a))));
                            if (!((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).isOnlyChild(((LayoutNode) this.children.get(i)).topic)) {
                                pNode.baseline = pNode.baseline + (((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).getGapOffset(true) * 2.0f);
                            }
                        } else {
                            LayoutNode layoutNode = pNode;
                            layoutNode.baseline += ((LayoutNode) this.children.get(i)).height + space;
                        }
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                // Parents are ordered by walking mapLinks from the end, and each connector adds
                // the first parent anchored to it. A parent whose anchor is not in mapLinks is
                // dropped, so every entry here has that connector as its anchor.
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    i2 = 0;
                    while (i2 < parents.size()) {
                        if (((LayoutNode) parents.get(i2)).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add((LayoutNode) parents.get(i2));
                            break;
                        } else {
                            i2++;
                        }
                    }
                }
                for (n = 0; n < layoutedNode.size(); n++) {
                    float[] needH = new float[]{0.0f};
                    float offset;
                    if (((LayoutNode) layoutedNode.get(n)).anchor == null || ((LayoutNode) layoutedNode.get(n)).anchor.getChildCount2() <= 1) {
                        offset = 0.0f;
                    } else {
                        LayoutNode layoutNode2 = (LayoutNode) layoutedNode.get(n);
                        offset = layoutNode2.computeOffset(needH, true, true);
                    }
                    // The offset is pushed only to later entries whose anchor contains all of this
                    // one's. Nesting is therefore handled only when the inner connector comes
                    // later in mapLinks than the outer.
                    if (offset > 0.0f) {
                        for (i2 = n + 1; i2 < layoutedNode.size(); i2++) {
                            if (((LayoutNode) layoutedNode.get(n)).anchor != ((LayoutNode) layoutedNode.get(i2)).anchor && ((LayoutNode) layoutedNode.get(i2)).anchor.containsAllOf(((LayoutNode) layoutedNode.get(n)).anchor)) {
                                LayoutNode layoutNode3 = (LayoutNode) layoutedNode.get(i2);
                                layoutNode3.baseline += offset;
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                for (i2 = 0; i2 < ((LayoutNode) this.children.get(i)).connectors.size(); i2++) {
                    LayoutNode pNode = MapLayout.findLayoutNode((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2));
                    if (pNode != null) {
                        // In this branch each parent's baseline is the tallest child it holds, not
                        // a sum.
                        pNode.baseline = Math.max(pNode.baseline, ((LayoutNode) this.children.get(i)).height);
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            // flag 32768 marks connectors whose gap has already been added
            for (int i = 0; i < this.children.size(); i++) {
                for (i2 = 0; i2 < ((LayoutNode) this.children.get(i)).connectors.size(); i2++) {
                    float v = ((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).getGapOffset(true);
                    LayoutNode pNode = MapLayout.findLayoutNode((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2));
                    if (pNode != null && !((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).hasFlag(32768)) {
                        // The connector is flagged even when this child is its only child. That
                        // way a connector's gap and size are added at most once, however many
                        // children share it.
                        if (!((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).isOnlyChild(((LayoutNode) this.children.get(i)).topic)) {
                            pNode.baseline += v;
                            if (pNode.topic != null) {
                                pNode.baseline += pNode.height + (((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT);
                            }
                        }
                        ((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).addFlags(32768, false);
                    }
                }
            }
            // Flag 32768 is cleared on every connector so that the next pass starts with none set.
            for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                MapLayout.mapLinks.get(n).clearFlags(32768);
            }
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    MapLayout.mapLinks.get(n).clearFlags(32768);
                    i2 = 0;
                    while (i2 < parents.size()) {
                        if (((LayoutNode) parents.get(i2)).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add((LayoutNode) parents.get(i2));
                            break;
                        } else {
                            i2++;
                        }
                    }
                }
                for (n = 0; n < layoutedNode.size(); n++) {
                    i2 = n + 1;
                    while (i2 < layoutedNode.size()) {
                        if (((LayoutNode) layoutedNode.get(i2)).anchor.containsAllOf(((LayoutNode) layoutedNode.get(n)).anchor)) {
                            float offset = 0.0f;
                            if (((LayoutNode) layoutedNode.get(i2)).topic != null) {
                                offset = (((LayoutNode) layoutedNode.get(i2)).height + (((LayoutNode) layoutedNode.get(i2)).anchor.isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT)) + 0.0f;
                            }
                            // A connector with exactly one child per getChildCount2 adds no gap.
                            if (((LayoutNode) layoutedNode.get(i2)).anchor.getChildCount2() != 1) {
                                offset += ((LayoutNode) layoutedNode.get(i2)).anchor.getGapOffset(true);
                            }
                            LayoutNode layoutNode4 = (LayoutNode) layoutedNode.get(i2);
                            // This keeps the outer baseline at least the inner baseline plus
                            // offset. With outer 100, inner 90 and offset 30: max(70, 90) + 30 =
                            // 120.
                            layoutNode4.baseline = Math.max(((LayoutNode) layoutedNode.get(i2)).baseline - offset, ((LayoutNode) layoutedNode.get(n)).baseline) + offset;
                        }
                        i2++;
                    }
                }
            }
        }
    }

    public void arrangeHorizontally(float space) {
        int i2;
        int n;
        boolean bEvenAlign = !this.topic.hasEvenChildCount();
        float angle = LayoutConstants.ANGLE_RADIANS;
        List<LayoutNode> parents = new ArrayList();

        // Unlike arrangeVertically, the summing pass here runs when hasEvenChildCount() is false.
        if (bEvenAlign) {
            for (int i = 0; i < this.children.size(); i++) {
                for (i2 = 0; i2 < ((LayoutNode) this.children.get(i)).connectors.size(); i2++) {
                    LayoutNode pNode = MapLayout.findLayoutNode((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2));
                    if (pNode != null) {
                        // Zero in extra means "not yet set", as baseline does in
                        // arrangeVertically. The first child seeds the value with its width and
                        // later ones add width plus space.
                        if (pNode.extra == 0.0f) {
                            pNode.extra = ((LayoutNode) this.children.get(i)).width;
                            if (!((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).isOnlyChild(((LayoutNode) this.children.get(i)).topic)) {
                                pNode.extra = pNode.extra + (((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).getGapOffset(true) * 2.0f);
                            }
                        } else {
                            LayoutNode layoutNode = pNode;
                            layoutNode.extra += ((LayoutNode) this.children.get(i)).width + space;
                        }
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            if (parents.size() > 1) {
                List<LayoutNode> layoutedNode = new ArrayList();
                for (n = MapLayout.mapLinks.size() - 1; n >= 0; n--) {
                    i2 = 0;
                    while (i2 < parents.size()) {
                        if (((LayoutNode) parents.get(i2)).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add((LayoutNode) parents.get(i2));
                            break;
                        } else {
                            i2++;
                        }
                    }
                }
                for (n = 0; n < layoutedNode.size(); n++) {
                    float needW;
                    // Connectors that are missing or have at most one child per getChildCount2
                    // pass nothing on to the connectors around them.
                    if (((LayoutNode) layoutedNode.get(n)).anchor == null || ((LayoutNode) layoutedNode.get(n)).anchor.getChildCount2() <= 1) {
                        needW = 0.0f;
                    } else {
                        needW = ((LayoutNode) layoutedNode.get(n)).measureSpan(true);
                    }
                    if (needW > 0.0f) {
                        for (i2 = n + 1; i2 < layoutedNode.size(); i2++) {
                            if (((LayoutNode) layoutedNode.get(i2)).anchor.containsAllOf(((LayoutNode) layoutedNode.get(n)).anchor)) {
                                LayoutNode layoutNode2 = (LayoutNode) layoutedNode.get(i2);
                                layoutNode2.extra += needW;
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < this.children.size(); i++) {
                // Example: verticalGap 20, getHeight3 40 and tan 30° ≈ 0.577 give 43.1. A child
                // 100 wide then asks for 143.1.
                float widenH = (float) (MapLayout.verticalGap + (((LayoutNode) this.children.get(i)).topic.getHeight3() * Math.tan(angle)));
                for (i2 = 0; i2 < ((LayoutNode) this.children.get(i)).connectors.size(); i2++) {
                    LayoutNode pNode = MapLayout.findLayoutNode((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2));
                    if (pNode != null) {
                        pNode.extra = Math.max(pNode.extra, widenH + ((LayoutNode) this.children.get(i)).width);
                        if (!parents.contains(pNode)) {
                            parents.add(pNode);
                        }
                    }
                }
            }
            // flag 32768 marks connectors whose gap has already been added
            for (int i = 0; i < this.children.size(); i++) {
                for (i2 = 0; i2 < ((LayoutNode) this.children.get(i)).connectors.size(); i2++) {
                    float fGapTmp = ((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).getGapOffset(true);
                    LayoutNode pNode = MapLayout.findLayoutNode((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2));
                    if (pNode != null && !((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).hasFlag(32768)) {
                        if (!((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).isOnlyChild(((LayoutNode) this.children.get(i)).topic)) {
                            pNode.extra += fGapTmp;
                            if (pNode.topic != null) {
                                pNode.extra += pNode.width + (((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT);
                            }
                        }
                        ((BoundaryShape) ((LayoutNode) this.children.get(i)).connectors.get(i2)).addFlags(32768, false);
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
                    i2 = 0;
                    while (i2 < parents.size()) {
                        if (((LayoutNode) parents.get(i2)).anchor == MapLayout.mapLinks.get(n)) {
                            layoutedNode.add((LayoutNode) parents.get(i2));
                            break;
                        } else {
                            i2++;
                        }
                    }
                }
                for (n = 0; n < layoutedNode.size(); n++) {
                    i2 = n + 1;
                    while (i2 < layoutedNode.size()) {
                        if (((LayoutNode) layoutedNode.get(i2)).anchor.containsAllOf(((LayoutNode) layoutedNode.get(n)).anchor)) {
                            float widen = 0.0f;
                            if (((LayoutNode) layoutedNode.get(i2)).topic != null) {
                                widen = (((LayoutNode) layoutedNode.get(i2)).width + (((LayoutNode) layoutedNode.get(i2)).anchor.isSummary() ? LayoutConstants.MIN_WIDTH : LayoutConstants.MAX_HEIGHT)) + 0.0f;
                            }
                            if (((LayoutNode) layoutedNode.get(i2)).anchor.getChildCount2() != 1) {
                                widen += ((LayoutNode) layoutedNode.get(i2)).anchor.getGapOffset(true);
                            }
                            LayoutNode layoutNode3 = (LayoutNode) layoutedNode.get(i2);
                            // Same rule as the baseline pass: the outer extra ends at least the
                            // inner extra plus widen.
                            layoutNode3.extra = Math.max(((LayoutNode) layoutedNode.get(i2)).extra - widen, ((LayoutNode) layoutedNode.get(n)).extra) + widen;
                        }
                        i2++;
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
     * Returns true if any topic is not being edited. An empty list gives false.
     */
    public boolean anyVisible(Vector<Topic> children2) {
        if (children2.size() == 0) {
            return false;
        }
        for (int i = 0; i < children2.size(); i++) {
            if (!((Topic) children2.get(i)).isEditing()) {
                return true;
            }
        }
        return false;
    }
}
