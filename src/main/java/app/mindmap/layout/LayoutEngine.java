/*
 * Arranges topic trees whose layout mode is circle, sector or bubble, then shifts floating topics
 * off their neighbours. arrangeAll handles each root on a page whose mode passes isRadialMode, and
 * arrangeShape handles a single root. Both choose a concrete subclass by the root's mode, reset
 * rotation and status across the subtree, call applyLayout and then avoidOverlap. They finish by
 * setting or clearing flag 256 on the subtree's shapes and laying out the root's child connectors.
 * avoidOverlap measures neighbours through boundsOf, which prefers the frame a tree or table
 * layout reports for a shape.
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import j.h.c.h.layout.LayoutManager;
import j.h.c.h.layout.ShapeLayout;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class LayoutEngine {
    /**
     * A single static value shared by every LayoutEngine instance.
     */
    public static boolean dirty = false;
    /**
     * Per-engine snapshot list; clear empties it together with itemsById.
     */
    public List<ShapeSnapshot> items = new ArrayList<>();
    public Map<Integer, ShapeSnapshot> itemsById = new HashMap<>();
    /**
     * Defaults to 10; neither static entry point changes it on the engines it creates.
     */
    public float spacing = 10.0F;

    /**
     * Receives the root first, followed by what collectChildren gathered beneath it, after
     * rotation and status have already been reset by the static callers.
     */
    public abstract void applyLayout(Vector<Topic> items);

    /**
     * Roots whose mode fails isRadialMode are skipped entirely, including connector layout. For
     * the others the steps keep a fixed order: reposition, reset, applyLayout, overlap avoidance,
     * the flag pass, then layoutChildConnectors, so each step works on the geometry the previous
     * one left.
     */
    public static void arrangeAll(DiagramPage page) {
        Vector<Topic> roots = new Vector<>();
        page.collectRootTopics(roots);
        LayoutEngine engine = null;
        for (int i = 0; i < roots.size(); ++i) {
            LayoutMode mode = roots.get(i).getLayout();
            if (!LayoutConstants.isRadialMode(mode)) {
                continue;
            }
            // A root for which isParentRoot holds is moved to the page's stored position first, so
            // the arrangement is built around that point.
            if (roots.get(i).isParentRoot()) {
                roots.get(i).moveTo(page.getPositionData().toPointF());
            }
            switch (mode) {
                case OLyt_Circle:
                    engine = new CirclePacker();
                    break;
                case OLyt_Sector:
                    engine = new SunburstLayout();
                    break;
                case OLyt_Bubble:
                    engine = new BubbleLayout2();
                    break;
                default:
                    break;
            }
            if (engine != null) {
                // The root goes in first, followed by its descendants; this same vector later
                // decides which shapes count as part of the arrangement in the flag pass.
                Vector<Topic> bubbles = new Vector<>();
                bubbles.add(roots.get(i));
                roots.get(i).collectChildren(bubbles, true, true, true);
                for (int j = 0; j < bubbles.size(); j++) {
                    // A rotation above 0.001 in magnitude is set to zero and the matrix and bounds
                    // are recomputed before applyLayout reads them; smaller values are treated as
                    // already zero.
                    if (Math.abs(bubbles.get(j).rotation) > 0.001F) {
                        bubbles.get(j).setRotation(0.0F);
                        bubbles.get(j).updateMatrix();
                        bubbles.get(j).updateBounds(true);
                    }
                    // A topic in status 4 is switched to status 1 and its layout refreshed, so
                    // applyLayout sees it in the new status.
                    if (bubbles.get(j).getStatus() == 4) {
                        bubbles.get(j).setStatus(1);
                        bubbles.get(j).refreshLayout();
                    }
                    // Each topic gets its own single-element list holding the root's mode, so the
                    // whole subtree records the same mode.
                    List<LayoutMode> layoutModes = new ArrayList<>();
                    layoutModes.add(mode);
                    bubbles.get(j).setLayoutModes(layoutModes);
                }
                engine.applyLayout(bubbles);
                // Roots are collected again after the layout, and every floating root on the page,
                // not just the one being arranged, is pushed clear of its neighbours.
                Vector<Topic> floatingRoots = new Vector<>();
                page.collectRootTopics(floatingRoots);
                for (int j = 0; j < floatingRoots.size(); j++) {
                    if (floatingRoots.get(j).isFloating()) {
                        engine.avoidOverlap(floatingRoots.get(j));
                    }
                }
                // Flag pass: lock starts from the shape's edit lock, the mode rules below may
                // override it, and only an unlocked result clears flag 256.
                Vector<MindShape> shapes = new Vector<>();
                roots.get(i).collectChildren(shapes, false, false);
                for (int j = 0; j < shapes.size(); j++) {
                    boolean lock = shapes.get(j).isEditLocked(false);
                    Topic t = shapes.get(j).asListener();
                    // In bubble mode every branch assigns lock, so the edit lock has no effect. A
                    // topic outside bubbles without a toggler, or a connector whose peer is such a
                    // shape, gets flag 256; a shape that is neither gets it only when asRect
                    // returns null.
                    if (mode == LayoutMode.OLyt_Bubble) {
                        if (t != null) {
                            if (!bubbles.contains(t) && !t.hasToggler()) {
                                lock = true;
                                t.addFlags(256, false);
                            } else {
                                lock = false;
                            }
                        } else if (shapes.get(j).asPageShape() != null) {
                            MindMapConnector connector = shapes.get(j).asPageShape();
                            MindShape peer = connector.findPeerNode(null);
                            if (peer != null && !bubbles.contains(peer) && !peer.hasToggler()) {
                                lock = true;
                                connector.addFlags(256, false);
                            } else {
                                lock = false;
                            }
                        } else if (shapes.get(j).asRect() == null) {
                            lock = true;
                            shapes.get(j).addFlags(256, false);
                        } else {
                            lock = false;
                        }
                    } else if (mode == LayoutMode.OLyt_Sector || mode == LayoutMode.OLyt_Circle) {
                        // In sector and circle modes a shape that is already edit-locked is left
                        // untouched, neither flagged nor cleared; any other shape that is not a
                        // topic in bubbles gets flag 256.
                        if (!lock && (t == null || !bubbles.contains(t))) {
                            lock = true;
                            shapes.get(j).addFlags(256, false);
                        }
                    }
                    // An unlocked shape loses flag 256, and a topic among these also refreshes its
                    // relations.
                    if (!lock) {
                        shapes.get(j).clearFlags(256);
                        if (shapes.get(j).asListener() != null) {
                            shapes.get(j).updateRelations();
                        }
                    }
                }
            }
            // Runs for each root that passed isRadialMode, even when engine is null.
            roots.get(i).layoutChildConnectors(false);
        }
    }

    /**
     * Single-root counterpart of arrangeAll. It returns early on a null root or one without a
     * document and does not call isRadialMode; a mode other than circle, sector or bubble leaves
     * engine null and nothing further happens, connector layout included. Layout modes are not
     * rewritten here, and only the root itself is checked for floating.
     */
    public static void arrangeShape(Topic root) {
        if (root == null) {
            return;
        }
        if (root.getDocument() == null) {
            return;
        }

        LayoutEngine engine = null;
        LayoutMode mode = root.getLayout();
        switch (mode) {
            case OLyt_Circle:
                engine = new CirclePacker();
                break;
            case OLyt_Sector:
                engine = new SunburstLayout();
                break;
            case OLyt_Bubble:
                engine = new BubbleLayout2();
                break;
            default:
                break;
        }
        if (engine != null) {
            if (root.isParentRoot() && root.getDocument() != null) {
                root.moveTo(root.getDocument().getPositionData().toPointF());
            }
            Vector<Topic> bubbles = new Vector<>();
            bubbles.add(root);
            root.collectChildren(bubbles, true, true, true);
            for (int j = 0; j < bubbles.size(); j++) {
                // Same 0.001 threshold as arrangeAll, compared here as a double.
                if (Math.abs(bubbles.get(j).rotation) > 0.001) {
                    bubbles.get(j).setRotation(0.0F);
                    bubbles.get(j).updateMatrix();
                    bubbles.get(j).updateBounds(true);
                }
                if (bubbles.get(j).getStatus() == 4) {
                    bubbles.get(j).setStatus(1);
                    bubbles.get(j).refreshLayout();
                }

            }
            engine.applyLayout(bubbles);

            if (root.isFloating()) {
                engine.avoidOverlap(root);
            }
            Vector<MindShape> shapes = new Vector<>();
            root.collectChildren(shapes, false, false);
            for (int i = 0; i < shapes.size(); i++) {
                boolean lock = shapes.get(i).isEditLocked(false);
                Topic t = shapes.get(i).asListener();
                if (mode == LayoutMode.OLyt_Bubble) {
                    if (t != null) {
                        if (!bubbles.contains(t) && !t.hasToggler()) {
                            lock = true;
                            t.addFlags(256, false);
                        } else {
                            lock = false;
                        }
                    } else if (shapes.get(i).asPageShape() == null) {
                        lock = true;
                        shapes.get(i).addFlags(256, false);
                    } else {
                        MindMapConnector mindMapConnector = shapes.get(i).asPageShape();
                        MindShape peer = mindMapConnector.findPeerNode(null);
                        if (peer != null && !bubbles.contains(peer) && !peer.hasToggler()) {
                            lock = true;
                            mindMapConnector.addFlags(256, false);
                        } else {
                            lock = false;
                        }
                    }
                } else if (mode == LayoutMode.OLyt_Sector || mode == LayoutMode.OLyt_Circle) {
                    if (!lock && (t == null || !bubbles.contains(t))) {
                        lock = true;
                        shapes.get(i).addFlags(256, false);
                    }
                }
                if (!lock) {
                    shapes.get(i).clearFlags(256);
                    if (shapes.get(i).asListener() != null) {
                        shapes.get(i).updateRelations();
                    }
                }
            }
            // Only reached when an engine was chosen, unlike in arrangeAll.
            root.layoutChildConnectors(false);
        }
    }

    /**
     * Empties both collections together, so getItemById returns null for every id until entries
     * are added again.
     */
    public void clear() {
        this.items.clear();
        this.itemsById.clear();
    }

    /**
     * Moves a floating topic, with its subtree, by the smallest single-axis shift that clears the
     * unlocked topics around it. Nothing happens without a document or main idea topic, or when
     * the topic is not floating. The topic's area is its layout frame when one exists, else its
     * bounding box. Neighbours are measured by boundsOf and grown by DEFAULT_LEVEL on every side,
     * so clearing a cell leaves that margin. Topics in related, the topic plus what collectRelated
     * returns, and locked topics are never obstacles.
     */
    public void avoidOverlap(Topic topic) {
        DiagramPage mindShapePage = topic != null ? topic.getDocument() : null;
        Topic mainIdea = mindShapePage == null ? null : mindShapePage.findMainIdeaTopic(false);
        if (mainIdea == null) {
            return;
        }
        RectF brect1;
        boolean flag;
        if (topic.isFloating()) {
            PointF pos = topic.getPositionPoint();
            brect1 = topic.getBoundingBox(true, true);
            ShapeLayout layout = LayoutManager.getManager(mindShapePage).findLayoutOf(topic);
            if (layout != null) {
                brect1 = layout.layoutFrame();
            }
            float inflate = LayoutConstants.DEFAULT_LEVEL;
            RectF brect2 = new RectF(brect1);
            Vector<Topic> related = new Vector<>();
            related.add(topic);
            topic.collectRelated(related, true, 3, true);
            boolean collapse = false;
            int i = 0;
            // This first pass only checks whether any obstacle intersects. With none, pos stays as
            // getPositionPoint returned it.
            while (true) {
                if (i >= mindShapePage.getChildCount()) {
                    break;
                } else {
                    Topic t = mindShapePage.getChild(i).asListener();
                    if (t != null && !related.contains(t) && !t.isLocked()) {
                        RectF cell = boundsOf(mindShapePage, t);
                        cell.inset(-inflate, -inflate);
                        if (brect2.intersects(cell.left, cell.top, cell.right, cell.bottom)) {
                            collapse = true;
                            break;
                        }
                    }
                    i = i + 1;
                }
            }
            if (collapse) {
                // True when the topic sits right of the main idea; it decides how horizontal
                // neighbours are sorted and which way pushX tries first.
                flag = pos.x > mainIdea.getPositionData().getXValue();
                RectF leftRect = new RectF();
                RectF rightRect = new RectF();
                RectF topRect = new RectF();
                RectF bottomRect = new RectF();
                RectF topNearRect = new RectF();
                RectF bottomNearRect = new RectF();
                int index = 0;
                while (true) {
                    boolean flag5;
                    boolean flag6;
                    if (index >= mindShapePage.getChildCount()) {
                        break;
                    } else {
                        Topic t = mindShapePage.getChild(index).asListener();
                        if (t != null && !related.contains(t) && !t.isLocked()) {
                            RectF cell = boundsOf(mindShapePage, t);
                            cell.inset(-inflate, -inflate);
                            // Cells overlapping the topic vertically are sorted into leftRect or
                            // rightRect. With flag true a cell counts as left when its left edge
                            // is left of the topic's right edge; with flag false only a cell
                            // wholly left of the topic does. Example with brect2 spanning x
                            // 100..200 and flag false: a cell at 150..250 goes to rightRect, one
                            // at 20..90 to leftRect.
                            if (cell.top < brect2.bottom && cell.bottom > brect2.top) {
                                if (flag) {
                                    flag5 = cell.left < brect2.right;
                                } else {
                                    flag5 = cell.right < brect2.left;
                                }
                                if (flag5) {
                                    leftRect.union(cell);
                                } else {
                                    rightRect.union(cell);
                                }
                            }
                            // Cells overlapping in x feed two splits. topRect/bottomRect count an
                            // overlapping cell as above, so pushDownY pushes down.
                            // topNearRect/bottomNearRect count it as below, so pushY pushes up.
                            if (cell.left < brect2.right && cell.right > brect2.left) {
                                if (cell.top < brect2.bottom) {
                                    flag6 = true;
                                } else {
                                    flag6 = false;
                                }
                                if (flag6) {
                                    topRect.union(cell);
                                } else {
                                    bottomRect.union(cell);
                                }
                                if (cell.bottom < brect2.top) {
                                    flag6 = true;
                                } else {
                                    flag6 = false;
                                }
                                if (flag6) {
                                    topNearRect.union(cell);
                                } else {
                                    bottomNearRect.union(cell);
                                }
                            }
                        }
                        ++index;
                    }
                }
                // Example with the topic right of the main idea: brect2 spans x 100..200,
                // leftRect.right is 150 and rightRect spans 220..400. The first step gives pushX =
                // 50. The right edge then reaches 250, past 220. Pulling back by -30 would put the
                // left edge at 120, inside leftRect, so pushX jumps past rightRect to 400 - 100 =
                // 300.
                float pushX = 0.0F;
                float distance2, distance3;
                float currentX, currentY;
                // Topic right of the main idea: pushX first moves right past leftRect; if that
                // runs into rightRect it backs off left by the overlap when the left edge still
                // clears leftRect, otherwise it places the topic wholly right of rightRect.
                if (flag) {
                    if (!leftRect.isEmpty() && brect2.left < leftRect.right) {
                        pushX = leftRect.right - brect2.left;
                    }
                    if (!rightRect.isEmpty()) {
                        currentX = pushX;
                        currentX += brect2.right;
                        if (currentX > rightRect.left) {
                            distance2 = rightRect.left - pushX - brect2.right;
                            if (leftRect.isEmpty()) {
                                pushX += distance2;
                            } else if (brect2.left + pushX + distance2 > leftRect.right) {
                                pushX += distance2;
                            } else {
                                pushX = rightRect.right - brect2.left;
                            }
                        }
                    }
                } else {
                    // Mirror for a topic left of the main idea: push left of rightRect first, then
                    // back off right when the right edge still clears rightRect, otherwise place
                    // the topic wholly left of leftRect.
                    if (!rightRect.isEmpty() && brect2.right > rightRect.left) {
                        pushX = rightRect.left - brect2.right;
                    }
                    if (!leftRect.isEmpty()) {
                        currentX = pushX;
                        currentX += brect2.left;
                        if (currentX < leftRect.right) {
                            distance2 = leftRect.right - pushX - brect2.left;
                            if (rightRect.isEmpty()) {
                                pushX += distance2;
                            } else if (brect2.right + pushX + distance2 < rightRect.left) {
                                pushX += distance2;
                            } else {
                                pushX = leftRect.left - brect2.right;
                            }
                        }
                    }
                }
                // Same scheme vertically. pushY first lifts the topic above bottomNearRect. If that
                // runs into topNearRect, it backs off downward when that still clears
                // bottomNearRect. Otherwise it places the topic wholly above topNearRect.
                float pushY = 0.0F;
                if (!bottomNearRect.isEmpty() && brect2.bottom > bottomNearRect.top) {
                    pushY = bottomNearRect.top - brect2.bottom;
                }
                if (!topNearRect.isEmpty()) {
                    currentY = pushY;
                    currentY += brect2.top;
                    if (currentY < topNearRect.bottom) {
                        distance3 = topNearRect.bottom - pushY - brect2.top;
                        if (bottomNearRect.isEmpty()) {
                            pushY += distance3;
                        } else if (brect2.bottom + pushY + distance3 < bottomNearRect.top) {
                            pushY += distance3;
                        } else {
                            pushY = topNearRect.top - brect2.bottom;
                        }
                    }
                }
                // Mirror of pushY. pushDownY first moves the topic below topRect. If that hits bottomRect,
                // it backs off upward or places the topic wholly below bottomRect.
                float pushDownY = 0.0F;
                if (!topRect.isEmpty() && brect2.top < topRect.bottom) {
                    pushDownY = topRect.bottom - brect2.top;
                }
                if (!bottomRect.isEmpty()) {
                    currentY = pushDownY;
                    currentY += brect2.bottom;
                    if (currentY > bottomRect.top) {
                        distance3 = bottomRect.top - pushDownY - brect2.bottom;
                        if (topRect.isEmpty()) {
                            pushDownY += distance3;
                        } else if (brect2.top + pushDownY + distance3 > topRect.bottom) {
                            pushDownY += distance3;
                        } else {
                            pushDownY = bottomRect.bottom - brect2.top;
                        }
                    }
                }
                // take the smaller vertical shift, and a horizontal one instead if that is smaller still
                if (!(Math.abs(pushY) < Math.abs(pushDownY))) {
                    pushY = pushDownY;
                }
                // A tie keeps the vertical shift, and pushDownY wins a tie with pushY. Choosing the
                // horizontal shift zeroes the vertical one.
                float shiftX = 0.0F;
                // Example: pushY -30 and pushDownY 40 keep pushY at -30; a pushX of 20 then wins,
                // giving shiftX 20 and no vertical move, while a pushX of 35 would leave the -30
                // vertical shift in place.
                if (Math.abs(pushX) < Math.abs(pushY)) {
                    shiftX = pushX;
                    pushY = 0.0F;
                }
                pos.x += shiftX;
                pos.y += pushY;
            }
            // The delta is taken from the position data before the topic moves. moveCenterTo is given
            // pos, and every other shape under the topic is shifted by this delta so the subtree
            // keeps its arrangement.
            PointF countPosition = new PointF(pos.x - topic.getPositionData().getXValue(), pos.y - topic.getPositionData().getYValue());
            topic.moveCenterTo(pos);
            Vector<MindShape> relateShapes = new Vector<>();
            // Collected only after the topic has moved; the topic itself is then removed from the
            // list so it is not shifted a second time.
            topic.collectChildren(relateShapes, true, false);
            relateShapes.remove(topic);

            for (int j = 0; j < relateShapes.size(); ++j) {
                // Topics and other shapes go through moveCenterTo, each to its own
                // position plus the delta.
                if (relateShapes.get(j).asListener() != null) {
                    Topic relatedTopic = relateShapes.get(j).asListener();
                    PointF target = new PointF(relateShapes.get(j).getPositionData().getXValue() + countPosition.x, relateShapes.get(j).getPositionData().getYValue() + countPosition.y);
                    relatedTopic.moveCenterTo(target);
                } else {
                    relateShapes.get(j).moveCenterTo(new PointF(relateShapes.get(j).getPositionData().getXValue() + countPosition.x, relateShapes.get(j).getPositionData().getYValue() + countPosition.y));
                }
            }
        }
    }

    /**
     * Obstacle bounds: the shape's local bounds, replaced by its own layout's shapeBound when its
     * mode is tree or table, then replaced again by the parent layout's shapeBound when the
     * parent's mode is tree or table, so the parent's view wins when both apply. A null page or
     * shape yields an empty rect.
     */
    public final RectF boundsOf(DiagramPage page, Topic shape) {
        if (page == null || shape == null) {
            return new RectF();
        }
        RectF bounds = shape.getLocalBounds(true);
        LayoutMode layoutMode = shape.getLayout();
        if (LayoutConstants.isTreeTableMode(layoutMode)) {
            ShapeLayout layout = LayoutManager.getManager(page).findLayoutOf(shape);
            if (layout != null) {
                bounds = layout.shapeBound(shape);
            }
        }
        Topic parentTopic = shape.getSuperShape();
        if (parentTopic != null && LayoutConstants.isTreeTableMode(parentTopic.getLayout())) {
            ShapeLayout parentLayout = LayoutManager.getManager(page).findLayoutOf(parentTopic);
            if (parentLayout != null) {
                bounds = parentLayout.shapeBound(shape);
            }
        }
        return bounds;
    }

    /**
     * Looks up itemsById; an id with no entry gives null.
     */
    public ShapeSnapshot getItemById(int id) {
        if (this.itemsById.containsKey(id)) {
            return this.itemsById.get(id);
        }
        return null;
    }
}
