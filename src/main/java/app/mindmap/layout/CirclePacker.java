/*
 * Lays out topics as nested circles, packing each circle's children inside it. applyLayout builds
 * one CircleLayoutNode per topic and indexes it by id. layoutChildren then sizes circles bottom-up
 * and packs each parent's children around the origin using a circular front chain; placeTangent
 * sets each new circle beside two placed ones, and enclosingCircle fits the final boundary.
 * translateChildren turns the child offsets into absolute positions, and applyToNodes writes sizes
 * and centres back to the topics before the shared item list and id map are cleared. The spacing
 * field is set from the page on each run and controls the gap kept between packed circles.
 */
package app.mindmap.layout;

import android.graphics.PointF;

import app.diagram.theme.GeometryList;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CirclePacker extends LayoutEngine {
    public CirclePacker() {
        // This default holds until createCircles derives spacing from a non-null page.
        this.spacing = 2.0f;
    }

    /**
     * The order of calls matters. Circles must exist and be indexed before placeSubtree looks
     * children up by id. applyToNodes pairs items with topics by position, so it must run before
     * clear() empties them. placeSubtree runs for every non-null item, in list order.
     */
    @Override
    public void applyLayout(Vector<Topic> children) {
        createCircles(children);
        for (ShapeSnapshot rootShape : this.items) {
            if (rootShape != null) {
                placeSubtree((CircleLayoutNode) rootShape);
            }
        }
        applyToNodes(children);
        clear();
    }

    public void createCircles(Vector<Topic> children) {
        // Both collections are reset so items from an earlier run are not reused; with an empty
        // vector they stay empty and spacing is unchanged.
        this.items.clear();
        this.itemsById.clear();
        if (children.size() > 0) {
            // Spacing is read from the first topic's document only.
            DiagramPage page = children.firstElement().getDocument();
            if (page != null) {
                // Spacing scales with the page's horizontal spacing, e.g. hSpacing 30 gives
                // round(2.0) = 2, unless hSpacing is below BASE_ANGLE + 2, where the raw
                // difference from BASE_ANGLE is used instead.
                this.spacing = Math.round(page.hSpacing / 15.0f);
                if (page.hSpacing < LayoutConstants.BASE_ANGLE + 2.0f) {
                    this.spacing = page.hSpacing - LayoutConstants.BASE_ANGLE;
                }
            }
            for (Topic child : children) {
                // Items are appended in topic order, which applyToNodes depends on when it pairs
                // them by index.
                CircleLayoutNode shape = new CircleLayoutNode(child, this);
                this.items.add(shape);
                this.itemsById.put(child.getId(), shape);
                child.setLayout(LayoutMode.OLyt_Circle);
            }
        }
    }

    public void placeSubtree(CircleLayoutNode node) {
        // Children are first packed as offsets from this node's centre; the translation afterwards
        // adds the node's own position.
        layoutChildren(node);
        translateChildren(node);
    }

    // Smallest circle enclosing all given circles; restarts the scan whenever the support set changes.
    public CircleLayoutNode enclosingCircle(List<CircleLayoutNode> shapes) {
        // The list is reordered in place. Each circle is copied before testing, so the support set
        // and result never alias the caller's nodes. When a circle falls outside the current
        // result, extendChain builds a new support set of one to three circles that includes it,
        // the result is recomputed, and the scan restarts at zero. The loop therefore ends only
        // after a full pass finds every circle contained within the 0.01 tolerance of contains. An
        // empty list returns null.
        CircleLayoutNode enclosing = null;
        int count = shapes.size();
        List<CircleLayoutNode> support = new ArrayList<>();
        shuffle(shapes);
        int i = 0;
        while (i < count) {
            CircleLayoutNode next = shapes.get(i);
            CircleLayoutNode copy = new CircleLayoutNode(next);
            if (enclosing == null || !contains(enclosing, copy)) {
                support = extendChain(support, copy);
                enclosing = enclosingCircleOf(support);
                i = 0;
            } else {
                i++;
            }
        }
        return enclosing;
    }

    public CircleLayoutNode enclosingCircleOf(List<CircleLayoutNode> nodes) {
        // Only support sets of one, two or three circles give a result; null or any other size
        // gives null.
        if (nodes != null) {
            switch (nodes.size()) {
                case 1:
                    return copyCircle(nodes.get(0));
                case 2:
                    return circleFromTwo(nodes.get(0), nodes.get(1));
                case 3:
                    return circleFromThree(nodes.get(0), nodes.get(1), nodes.get(2));
            }
        }
        return null;
    }

    public CircleLayoutNode copyCircle(CircleLayoutNode src) {
        return new CircleLayoutNode(src);
    }

    /**
     * The result touches both inputs from inside, along the line through their centres. The radius
     * is half of the centre distance plus both radii, and the centre is the midpoint shifted
     * toward the larger circle by half the radius difference. Example: a at (0,0) r 1 and b at
     * (4,0) r 3 give d 4, centre x (0+4+2)/2 = 3 and radius 4, spanning -1 to 7. Coincident
     * centres make d zero and the centre NaN.
     */
    public CircleLayoutNode circleFromTwo(CircleLayoutNode a, CircleLayoutNode b) {
        float ax = a.getPosition().x;
        float ay = a.getPosition().y;
        float ar = a.getRadius();
        float bx = b.getPosition().x;
        float by = b.getPosition().y;
        float br = b.getRadius();
        float dx = bx - ax;
        float dy = by - ay;
        float dr = br - ar;
        float d = (float) Math.sqrt((dx * dx) + (dy * dy));
        CircleLayoutNode result = new CircleLayoutNode();
        result.setPosition(new PointF((ax + bx + ((dx / d) * dr)) * 0.5f, (ay + by + ((dy / d) * dr)) * 0.5f));
        result.setRadius((d + ar + br) * 0.5f);
        return result;
    }

    // Circle tangent to and enclosing the three given circles.
    public CircleLayoutNode circleFromThree(CircleLayoutNode a, CircleLayoutNode b, CircleLayoutNode c) {
        // The centre is written as a linear function of the unknown radius r, namely (ax + xA +
        // xB*r, ay + yA + yB*r), solved from the tangency conditions to b and c taken relative to
        // a. Substituting that centre into tangency with a gives qa*r^2 + qb*r + qc = 0.
        float ax = a.getPosition().x;
        float ay = a.getPosition().y;
        float ar = a.getRadius();
        float bx = b.getPosition().x;
        float by = b.getPosition().y;
        float br = b.getRadius();
        float cx = c.getPosition().x;
        float cy = c.getPosition().y;
        float cr = c.getRadius();
        float dbx = ax - bx;
        float dcx = ax - cx;
        float dby = ay - by;
        float dcy = ay - cy;
        float drb = br - ar;
        float drc = cr - ar;
        float dra = ar * ar;
        float pa = ((ax * ax) + (ay * ay)) - dra;
        float pb = ((pa - (bx * bx)) - (by * by)) + (br * br);
        float pc = ((pa - (cx * cx)) - (cy * cy)) + (cr * cr);
        float det = (dcx * dby) - (dbx * dcy);
        float det2 = det * 2.0f;
        float xA = (((dby * pc) - (dcy * pb)) / det2) - ax;
        float xB = ((dcy * drb) - (dby * drc)) / det;
        float yA = (((pb * dcx) - (pc * dbx)) / det2) - ay;
        float yB = ((dbx * drc) - (dcx * drb)) / det;
        float qa = ((xB * xB) + (yB * yB)) - 1.0f;
        float qb = (ar + (xA * xB) + (yA * yB)) * 2.0f;
        float qc = ((xA * xA) + (yA * yA)) - dra;
        float d;
        // A nonzero qa takes the root -(qb + sqrt(disc)) / (2*qa); an exactly zero qa leaves a
        // linear equation, r = -qc/qb. When det is zero, the divisions above give infinite or NaN
        // values.
        if (0.0f != qa) {
            d = (float) -((qb + Math.sqrt((qb * qb) - (4.0f * qa * qc))) / (qa * 2.0));
        } else {
            d = -(qc / qb);
        }
        CircleLayoutNode result = new CircleLayoutNode();
        result.setPosition(new PointF(ax + xA + (xB * d), ay + yA + (yB * d)));
        result.setRadius(d);
        return result;
    }

    /**
     * Returns true when test is not enclosed by src: either test has the larger radius, or the
     * centre distance exceeds the radius difference.
     */
    public boolean isNestedIn(CircleLayoutNode src, CircleLayoutNode test) {
        float dr = src.getRadius() - test.getRadius();
        float dx = test.getPosition().x - src.getPosition().x;
        float dy = test.getPosition().y - src.getPosition().y;
        return dr < 0.0f || dr * dr < (dx * dx) + (dy * dy);
    }

    /**
     * Returns true when test lies inside src. The 0.01 added to the radius difference lets equal
     * or inner-touching circles count as contained; e.g. two equal circles at one centre give dr
     * 0.01 against distance 0.
     */
    public boolean contains(CircleLayoutNode src, CircleLayoutNode test) {
        float dr = (src.getRadius() - test.getRadius()) + 0.01f;
        float dx = test.getPosition().x - src.getPosition().x;
        float dy = test.getPosition().y - src.getPosition().y;
        return dr > 0.0f && dr * dr > (dx * dx) + (dy * dy);
    }

    /**
     * A null or empty list counts as fully contained, which lets extendChain start a one-circle
     * support set.
     */
    public boolean containsAll(CircleLayoutNode node, List<CircleLayoutNode> nodes) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            if (!contains(node, nodes.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the smallest support set that includes node and whose circle covers the old support.
     * That is node alone if it already covers them, else node with one existing circle, else node
     * with two. If no combination qualifies, the result is null. Each returned list ends with
     * node.
     */
    public List<CircleLayoutNode> extendChain(List<CircleLayoutNode> support, CircleLayoutNode node) {
        int i = 0;
        if (containsAll(node, support)) {
            List<CircleLayoutNode> chain = new ArrayList<>();
            chain.add(node);
            return chain;
        }
        for (int k = 0; k < support.size(); k++) {
            // A pair is tried only when node does not already enclose support[k]; the pair's
            // circle must then cover the whole old support.
            if (isNestedIn(node, support.get(k))) {
                CircleLayoutNode ei = circleFromTwo(support.get(k), node);
                if (containsAll(ei, support)) {
                    List<CircleLayoutNode> chain2 = new ArrayList<>();
                    chain2.add(support.get(k));
                    chain2.add(node);
                    return chain2;
                }
            }
        }
        while (i < support.size() - 1) {
            int j = i + 1;
            while (j < support.size()) {
                CircleLayoutNode ea = circleFromTwo(support.get(i), support.get(j));
                CircleLayoutNode eb = circleFromTwo(support.get(i), node);
                CircleLayoutNode ec = circleFromTwo(support.get(j), node);
                CircleLayoutNode ei2 = circleFromThree(support.get(i), support.get(j), node);
                // A triple is accepted only if no two of its circles would do: each pair's circle
                // must leave the third outside, and the three-circle result must cover the old
                // support.
                boolean na = isNestedIn(ea, node);
                boolean nb = isNestedIn(eb, support.get(j));
                boolean nc2 = isNestedIn(ec, support.get(i));
                boolean nc3 = containsAll(ei2, support);
                if (na && nb && nc2 && nc3) {
                    List<CircleLayoutNode> chain3 = new ArrayList<>();
                    chain3.add(support.get(i));
                    chain3.add(support.get(j));
                    chain3.add(node);
                    return chain3;
                }
                j++;
            }
            i++;
        }
        return null;
    }

    /**
     * Narrows the base lookup; createCircles stores only CircleLayoutNode items. Callers here
     * treat null as a child id with no item.
     */
    @Override
    public CircleLayoutNode getItemById(int id) {
        return (CircleLayoutNode) super.getItemById(id);
    }

    /**
     * Returns true when the interiors intersect, meaning the centre distance is below the radius
     * sum. Subtracting 1e-6 makes circles that merely touch count as apart.
     */
    public boolean overlaps(CircleLayoutNode src, CircleLayoutNode test) {
        float dr = (src.getRadius() + test.getRadius()) - 1.0E-6f;
        float dx = test.getPosition().x - src.getPosition().x;
        float dy = test.getPosition().y - src.getPosition().y;
        return dr > 0.0f && dr * dr > (dx * dx) + (dy * dy);
    }

    // Packs the children of the node around each other and returns the resulting enclosing radius.
    public float layoutChildren(CircleLayoutNode parent) {
        float px;
        float py;
        // Radii are computed bottom-up: a child with its own children is laid out recursively
        // before it is positioned. setEnabled(true) marks a parent as done, so the sort below
        // skips it. Positions set here are offsets from the parent's centre.
        int nChildren = parent.getChildIds().size();
        if (nChildren == 0) {
            // A leaf takes half its width as radius and is not marked enabled.
            parent.setRadius(parent.getWidth() * 0.5f);
            return parent.getRadius();
        }
        int cid = parent.getChildIds().get(0).intValue();
        CircleLayoutNode a2 = getItemById(cid);
        // A child id with no item stops the layout and returns the current radius unchanged.
        if (a2 == null) {
            return parent.getRadius();
        }
        if (a2.getChildIds().size() <= 0) {
            px = 0.0f;
            py = 0.0f;
        } else {
            a2.setRadius(layoutChildren(a2));
            px = 0.0f;
            py = 0.0f;
        }
        a2.setPosition(new PointF(px, py));
        if (nChildren == 1) {
            // A single child sits at the centre, and the parent radius is at least 25 more than
            // the child's; e.g. child radius 10 and width 30 give max(35, 15) = 35.
            float radius = Math.max(a2.getRadius() + 25.0f, parent.getWidth() * 0.5f);
            parent.setRadius(radius);
            parent.setWidth(radius * 2.0f);
            parent.setHeight(radius * 2.0f);
            parent.setEnabled(true);
            return radius;
        }
        CircleLayoutNode b2 = getItemById(parent.getChildIds().get(1).intValue());
        if (b2 == null) {
            return parent.getRadius();
        }
        if (b2.getChildIds().size() <= 0) {
            // The two circles span a range symmetric about the origin with a 2*spacing gap between
            // them. Example: radii 10 and 6 with spacing 2 put a at -8 and b at 12, covering -18
            // to 18 with edges at 2 and 6.
            a2.setPosition(new PointF(-(b2.getRadius() + this.spacing), 0.0f));
            b2.setPosition(new PointF(a2.getRadius() + this.spacing, 0.0f));
        } else {
            b2.setRadius(layoutChildren(b2));
            a2.setPosition(new PointF(-(b2.getRadius() + this.spacing), 0.0f));
            b2.setPosition(new PointF(a2.getRadius() + this.spacing, 0.0f));
        }
        if (nChildren == 2) {
            // The radius is the half-span plus 2*spacing; with the numbers above, 10 + 2 + 6 + 4 =
            // 22 against a half-span of 18.
            float radius2 = a2.getRadius() + this.spacing + b2.getRadius() + (this.spacing * 2.0f);
            parent.setRadius(radius2);
            parent.setWidth(radius2 * 2.0f);
            parent.setHeight(radius2 * 2.0f);
            parent.setEnabled(true);
            return radius2;
        }
        // Sort children by descending radius.
        for (int i = 0; i < parent.getChildIds().size() - 1; i++) {
            // Each pass swaps child ids so the larger radius moves toward index i. A branch child
            // not yet laid out is sized first, so its radius is known before comparing.
            for (int j = parent.getChildIds().size() - 1; j > i; j--) {
                int cid2 = parent.getChildIds().get(j - 1).intValue();
                CircleLayoutNode ca = getItemById(cid2);
                CircleLayoutNode cb = getItemById(parent.getChildIds().get(j).intValue());
                if (ca != null && cb != null) {
                    if (ca.getChildIds().size() > 0 && !ca.isEnabled()) {
                        ca.setRadius(layoutChildren(ca));
                    }
                    if (cb.getChildIds().size() > 0 && !cb.isEnabled()) {
                        cb.setRadius(layoutChildren(cb));
                    }
                    if (ca.getRadius() < cb.getRadius()) {
                        parent.swap(j, j - 1);
                    }
                }
            }
        }
        // The three largest children seed the packing: a and b are placed as in the two-child
        // case, and c is placed touching both.
        CircleLayoutNode a3 = getItemById(parent.getChildIds().get(0).intValue());
        CircleLayoutNode b3 = getItemById(parent.getChildIds().get(1).intValue());
        CircleLayoutNode c2 = getItemById(parent.getChildIds().get(2).intValue());
        if (a3 == null || b3 == null || c2 == null) {
            return parent.getRadius();
        }
        a3.setPosition(new PointF(-(b3.getRadius() + this.spacing), 0.0f));
        b3.setPosition(new PointF(a3.getRadius() + this.spacing, 0.0f));
        if (c2.getChildIds().size() > 0) {
            c2.setRadius(layoutChildren(c2));
        }
        placeTangent(b3, a3, c2);
        // Front chain of the first three circles.
        a3.setPrevious(b3);
        c2.setNext(b3);
        b3.setPrevious(c2);
        a3.setNext(c2);
        c2.setPrevious(a3);
        b3.setNext(a3);
        // Following next, the chain runs a → c → b → a. From here on, a3 and b3 always name two
        // adjacent chain circles, with b3 being a3's previous, and the next child is placed
        // against them.
        int index = 3;
        while (index < nChildren) {
            CircleLayoutNode c3 = getItemById(parent.getChildIds().get(index).intValue());
            if (c3 != null) {
                // c3 is first set against a3 and b3. The chain is then searched from both sides
                // for a circle c3 overlaps: j3 walks back from b3 and k2 forward from a3.
                // Whichever side has the smaller accumulated radius sum advances, so the search
                // stays balanced.
                placeTangent(a3, b3, c3);
                CircleLayoutNode j3 = b3.getPrevious();
                CircleLayoutNode k2 = a3.getNext();
                float sj = b3.getRadius();
                float sk = a3.getRadius();
                while (true) {
                    if (sj <= sk) {
                        if (overlaps(j3, c3)) {
                            // Drop circles between and retry the same child.
                            a3.setPrevious(j3);
                            // Circles strictly between j3 and a3 are unlinked, and j3 becomes the
                            // new b3.
                            j3.setNext(a3);
                            index--;
                            b3 = j3;
                            break;
                        }
                        sj += j3.getRadius();
                        j3 = j3.getPrevious();
                    } else {
                        if (overlaps(k2, c3)) {
                            // Mirror case: circles strictly between b3 and k2 are unlinked, and k2
                            // becomes the new a3.
                            k2.setPrevious(b3);
                            b3.setNext(k2);
                            index--;
                            a3 = k2;
                            break;
                        }
                        sk += k2.getRadius();
                        k2 = k2.getNext();
                    }
                    // When the two walks meet, c3 overlaps nothing on the chain, so it is linked
                    // in between b3 and a3.
                    if (j3 == k2.getPrevious()) {
                        c3.setNext(a3);
                        c3.setPrevious(b3);
                        a3.setPrevious(c3);
                        b3.setNext(c3);
                        // Pick the chain segment closest to the origin for the next placement.
                        float aj = chordDistance(a3);
                        CircleLayoutNode a4 = c3;
                        while (true) {
                            // Every chain circle other than c3 is scored, walking previous links.
                            // A candidate must beat the best score by more than 1e-6, so ties keep
                            // the earlier choice.
                            a4 = a4.getPrevious();
                            if (a4 == c3) {
                                break;
                            }
                            float ai2 = chordDistance(a4);
                            if (ai2 < aj - 1.0E-6) {
                                a3 = a4;
                                aj = ai2;
                            }
                        }
                        b3 = a3.getPrevious();
                        break;
                    }
                }
            }
            // After a cut, the decrement above and this increment leave index unchanged; a child
            // id with no item is skipped.
            index++;
        }
        // Only the front chain, walked from b3 through previous links, feeds the enclosing circle;
        // circles cut from the chain are not part of that list.
        List<CircleLayoutNode> packedNodes = new ArrayList<>();
        packedNodes.add(b3);
        CircleLayoutNode next = b3.getPrevious();
        while (next != b3) {
            packedNodes.add(next);
            next = next.getPrevious();
        }
        CircleLayoutNode enc = enclosingCircle(packedNodes);
        // The boundary keeps 2*spacing beyond the tightest enclosing circle. Children are then
        // shifted so that circle's centre becomes the parent's origin.
        float radius3 = enc.getRadius() + (this.spacing * 2.0f);
        parent.setRadius(radius3);
        parent.setWidth(2.0f * radius3);
        parent.setHeight(2.0f * radius3);
        for (int i = 0; i < nChildren; i++) {
            CircleLayoutNode c5 = getItemById(parent.getChildIds().get(i).intValue());
            if (c5 != null) {
                c5.setPosition(new PointF(c5.getPosition().x - enc.getPosition().x, c5.getPosition().y - enc.getPosition().y));
            }
        }
        parent.setEnabled(true);
        return parent.getRadius();
    }

    // Places c2 tangent to both a2 and b2, keeping the spacing gap.
    public void placeTangent(CircleLayoutNode a2, CircleLayoutNode b2, CircleLayoutNode c2) {
        // c is placed at rb + rc + 2*spacing from b and at ra + rc + 2*spacing from a, on the side
        // of the perpendicular (-dy, dx). Example with spacing 0: b at (0,0) and a at (10,0), with
        // ra = rb = 4 and rc = 3, so both distances are 7. This gives x2 = (100 + 49 - 49) / 200 =
        // 0.5 and y2 = sqrt(0.49 - 0.25) ≈ 0.49, so c lands at (5, 4.9), which is 7 from each.
        float dx = a2.getPosition().x - b2.getPosition().x;
        float dy = a2.getPosition().y - b2.getPosition().y;
        float distSq = (dx * dx) + (dy * dy);
        if (Math.abs(distSq) > 0.01f) {
            float wA = b2.getRadius() + this.spacing + c2.getRadius() + this.spacing;
            float wA2 = wA * wA;
            float wB = a2.getRadius() + this.spacing + c2.getRadius() + this.spacing;
            float wB2 = wB * wB;
            if (wA2 > wB2) {
                float x = ((distSq + wB2) - wA2) / (2.0f * distSq);
                // Clamping at zero handles anchors too far apart for c to reach both; c then lies
                // on the line through them.
                float y = (float) Math.sqrt(Math.max(0.0d, (wB2 / distSq) - (x * x)));
                c2.setPosition(new PointF((a2.getPosition().x - (x * dx)) - (y * dy), (a2.getPosition().y - (x * dy)) + (y * dx)));
                return;
            }
            float x2 = ((distSq + wA2) - wB2) / (2.0f * distSq);
            float y2 = (float) Math.sqrt(Math.max(0.0d, (wA2 / distSq) - (x2 * x2)));
            c2.setPosition(new PointF((b2.getPosition().x + (x2 * dx)) - (y2 * dy), (b2.getPosition().y + (x2 * dy)) + (y2 * dx)));
            return;
        }
        // When the centres are nearly coincident (squared distance up to 0.01), c is put to the
        // right of b by its own radius only.
        c2.setPosition(new PointF(b2.getPosition().x + c2.getRadius(), b2.getPosition().y));
    }

    public void translateChildren(CircleLayoutNode parent) {
        // Each child is shifted before recursing, so grandchildren add the child's
        // already-absolute position and offsets accumulate down the tree.
        Iterator<Integer> it = parent.getChildIds().iterator();
        while (it.hasNext()) {
            int cid = it.next().intValue();
            CircleLayoutNode child = getItemById(cid);
            if (child != null) {
                child.setPosition(new PointF(child.getPosition().x + parent.getPosition().x, child.getPosition().y + parent.getPosition().y));
                if (child.getChildIds().size() > 0) {
                    translateChildren(child);
                }
            }
        }
    }

    /**
     * Scores a chain edge by the point between node and its previous, weighted by the opposite
     * radius, which is the touching point when the two are tangent. The result is the point's
     * squared distance from the parent's origin. Example: node at (0,0) r 2 and previous at (6,0)
     * r 4 give x = 12 / 6 = 2 and a score of 4.
     */
    public float chordDistance(CircleLayoutNode node) {
        CircleLayoutNode p2 = node.getPrevious();
        float d = node.getRadius() + p2.getRadius();
        float x = ((node.getPosition().x * p2.getRadius()) + (p2.getPosition().x * node.getRadius())) / d;
        float y = ((node.getPosition().y * p2.getRadius()) + (p2.getPosition().y * node.getRadius())) / d;
        return (x * x) + (y * y);
    }

    /**
     * Reorders the list in place and returns the same list; enclosingCircle relies on the in-place
     * change, not the return value. An empty list is left unchanged.
     */
    public List<CircleLayoutNode> shuffle(List<CircleLayoutNode> shapes) {
        int remaining = shapes.size();
        while (remaining > 0) {
            // pick is taken before the decrement, so it lies in [0, remaining), and the element there swaps
            // with the last unshuffled slot.
            int pick = (int) (System.currentTimeMillis() % remaining);
            remaining--;
            CircleLayoutNode temp = shapes.get(pick);
            shapes.set(pick, shapes.get(remaining));
            shapes.set(remaining, temp);
        }
        return shapes;
    }

    /**
     * Pairs each topic with the item at the same index, so the vector must be the one
     * createCircles was given. Topics with sub-topics or a style get geometries from the style
     * scheme and the computed circle's size. Every topic is then centred on its computed position.
     */
    public void applyToNodes(Vector<Topic> children) {
        int index = 0;
        Iterator<Topic> it = children.iterator();
        while (it.hasNext()) {
            Topic node = it.next();
            CircleLayoutNode shape = (CircleLayoutNode) this.items.get(index);
            if (node.countSubs(true) > 0 || node.isStyled()) {
                GeometryList gls = new GeometryList();
                node.document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(4, gls);
                // Geometries are replaced only when the scheme yields any, and the list is emptied
                // afterwards.
                if (gls.getGeometryCount() > 0) {
                    node.replaceGeometries(gls.getGeometries());
                    gls.clearGeometries();
                }
                node.setWidth(shape.getWidth());
                node.setHeight(shape.getHeight());
                node.refreshGeometry();
            }
            node.moveCenterTo(shape.getPosition());
            node.updateBounds(true);
            node.setLayoutRefresh(true);
            index++;
        }
    }
}
