/*
 * Keeps a mind-map shape's place in the topic tree as integer ids: its super topic, the connector
 * to that super, an ordered list of sub shapes, relation connectors in both directions, and
 * toggler and driller ids. Each lookup resolves an id through the document when it is needed, so
 * the ids must be remapped through remapIds after shapes are renumbered. The outline is a list of
 * path geometries in local space. draw paints it on a canvas, and onFlagsChanged and
 * onPropsChanged build DOM nodes from it; each first rebuilds altStyle from style and may pass the
 * fill through a one-entry hand-drawn path cache. The same ids and geometries travel through XML
 * (writeXml and parseChildShape), KWObject (toObject and readExtra) and the flat integer lists of
 * TextRunState (saveState and paintShape), and each reader must take fields in the order its
 * writer wrote them.
 */
package app.mindmap.layout;

import app.mindmap.core.layout.LineFormat;

import app.mindmap.doc.layout.BackgroundController;
import app.diagram.theme.Theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;
import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.edbean.kiwi.PathSegList;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.icons.RectFUtils;
import app.editor.control.EditorController;
import app.sector.geom.PathGeometry;
import app.sector.geom.ScreenScale;
import app.edit.command.ActionManager;
import app.edit.command.TextRunState;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.sketch.hatch.SketchFiller;
import app.format.types.ElementId;
import app.format.types.FillType;
import app.util.TextUtil;

/**
 * Shapes link to each other by id and never by reference, so every neighbour is looked up in
 * document. A lookup gives null when the id is unknown. Many methods first check that document is
 * set, and they treat a missing neighbour as absent instead of failing.
 */
public class MindShape extends DiagramShape implements Cloneable {
    /**
     * Id of the super topic. getSuperTopic, getSuperShape and getSuperTopicNode resolve it as
     * different kinds of shape. 0 means none, and the walks up the tree stop there.
     */
    public int superId;

    /**
     * Id of the connector that joins this shape to its super topic. getToSuperNode resolves it,
     * markDirty and the flag walks follow it, and collectTree with withConnectors lists it just
     * before the shape. 0 means none.
     */
    public int toSuperId;

    /**
     * Ordered ids of the sub shapes. This order is the sibling order read by getNextSibling,
     * getPrevSiblingNode, getSiblingId, getIndexInSuper and getLayoutIndex. insertSubShape never
     * adds an id twice, but readers such as readExtra and parseLevelData copy ids as they come.
     */
    public Vector<Integer> subShapeIds;

    /**
     * Outline pieces in local coordinates. Entry 0 must exist before draw or onFlagsChanged paints
     * anything. clone, copyFrom and copyShape give the new shape a copy of every entry, so editing
     * one outline never changes another shape's outline.
     */
    public List<PathGeometry> geometries;

    /**
     * Ids of relation connectors that start at this shape. updateRelations moves each one's begin
     * point to this shape's position, and hasRelatedTo and findRelation match on each connector's
     * to-shape id.
     */
    public Vector<Integer> relatToIds;

    /**
     * Ids of relation connectors that end at this shape. updateRelations moves each one's end
     * point here, and hasRelatedFrom and findRelation match on each connector's from-shape id.
     */
    public Vector<Integer> relatFromIds;

    /**
     * The hand-drawn fill recorded by draw on the last cache miss. draw replays it whenever
     * applyCache reports a hit, and copyShape with flag 4 records it again into the copy.
     */
    public Picture picture;

    /**
     * Nonzero means the shape has a toggler. isLinkedPicture and isEditLocked then report true,
     * and writeXml, toObject and saveState carry the id.
     */
    public int togglerId;

    /**
     * Nonzero makes isEditLocked(false) true, and onPropsChanged then writes nothing for the
     * shape.
     */
    public int drillerId;

    /**
     * Holds the shape style id, read through getRotation, and the style mask flags. Both are saved
     * in XML as ShapeStyle and StyleMask and in KWObject as the shape style and style mask.
     */
    public TextStyle style2 = new TextStyle();

    // hand-drawn outline cached per sketch parameters
    public Map<app.sketch.hatch.ShapeStyle, PathData> sketchCache = new HashMap<>(1);

    /**
     * init runs right after the base constructor, so the id lists and the geometry list exist
     * before any other method touches them. Every other method assumes they are non-null.
     */
    public MindShape(Context context) {
        super(context);
        init();
    }

    /**
     * With ignoreSubTopic only the linked-picture test counts, which is a toggler or the base
     * class's answer. Otherwise any toggler or driller id locks the shape, and failing those flag
     * 256 decides. Many finders below pass false and treat a locked shape as hidden.
     */
    @Override
    public boolean isEditLocked(boolean ignoreSubTopic) {
        if (ignoreSubTopic) {
            return this.isLinkedPicture();
        }
        if (this.hasToggler() || this.hasDrillerId()) {
            return true;
        }
        return this.hasFlag(256);
    }

    public final void clearGeometries() {
        this.geometries.clear();
    }

    /**
     * Rewrites each stored id through document.indexMap, which maps old ids to new ones. Ids
     * absent from the map stay as they are, except a callout's anchor id, which is set to 0. The
     * shape's own ids are done first, then the id lists, then the ids that only a connector,
     * boundary, callout or topic view holds; each as... cast gives null when the shape is not that
     * kind. Example: with indexMap {12→40}, subShapeIds [12, 13] becomes [40, 13].
     */
    public void remapIds(boolean deep) {
        // The nonzero tests keep 0 meaning "none", even if the map held a key 0.
        if (this.togglerId != 0 && document.indexMap.indexOfKey(this.togglerId) >= 0) {
            this.togglerId = document.indexMap.get(this.togglerId);
        }
        if (this.drillerId != 0 && document.indexMap.indexOfKey(this.drillerId) >= 0) {
            this.drillerId = document.indexMap.get(this.drillerId);
        }
        if (this.superId != 0 && document.indexMap.indexOfKey(this.superId) >= 0) {
            this.superId = document.indexMap.get(this.superId);
        }
        if (this.toSuperId != 0 && document.indexMap.indexOfKey(this.toSuperId) >= 0) {
            this.toSuperId = document.indexMap.get(this.toSuperId);
        }
        int step = 0;

        // Each list entry is replaced in place, so order and length are kept.
        for (int i = 0; i < this.subShapeIds.size(); ++i) {
            if (document.indexMap.indexOfKey(this.subShapeIds.get(i).intValue()) >= 0) {
                this.subShapeIds.set(i, document.indexMap.get(this.subShapeIds.get(i).intValue()));
            }
        }
        for (int i = 0; i < this.relatToIds.size(); ++i) {
            if (document.indexMap.indexOfKey(this.relatToIds.get(i).intValue()) >= 0) {
                this.relatToIds.set(i, document.indexMap.get(this.relatToIds.get(i).intValue()));
            }
        }
        for (int i = 0; i < this.relatFromIds.size(); ++i) {
            if (document.indexMap.indexOfKey(this.relatFromIds.get(i).intValue()) >= 0) {
                this.relatFromIds.set(i, document.indexMap.get(this.relatFromIds.get(i).intValue()));
            }
        }
        // Both ends of a relation connector are remapped, so the connector still joins the same
        // two shapes after renumbering.
        ConnectorShape rc = this.asRect();

        if (rc != null) {
            if (rc.getFromShapeId() != 0 && document.indexMap.indexOfKey(rc.getFromShapeId()) >= 0) {
                rc.setFromShapeId(document.indexMap.get(rc.getFromShapeId()));
            }
            if (rc.getToShapeId() != 0 && document.indexMap.indexOfKey(rc.getToShapeId()) >= 0) {
                rc.setToShapeId(document.indexMap.get(rc.getToShapeId()));
            }
        }
        BoundaryShape boundary = this.asBoundary();

        if (boundary != null) {
            for (int i = 0; i < boundary.getSubIds().size(); ++i) {
                if (document.indexMap.indexOfKey(boundary.getSubIds().get(i)) >= 0) {
                    boundary.getSubIds().set(i, document.indexMap.get(boundary.getSubIds().get(i).intValue()));
                }
            }
        }
        CalloutShape callout = this.asGroup();

        // An anchor id that cannot be found in the map becomes 0 instead of keeping the old id.
        if (callout != null && callout.getCalloutId() != 0) {
            if (document.indexMap.indexOfKey(callout.getCalloutId()) >= 0) {
                callout.setCalloutId(document.indexMap.get(callout.getCalloutId()));
            } else {
                callout.setCalloutId(0);
            }
        }
        Topic t = this.asListener();

        if (t != null) {
            if (t.getLayerIndex() != 0) {
                if (document.indexMap.indexOfKey(t.getLayerIndex()) >= 0) {
                    t.setSortOrder(document.indexMap.get(t.getLayerIndex()));
                } else {
                    t.setSortOrder(0);
                }
            }
            // The topic's own child id list is remapped in place, the same way as subShapeIds.
            for (int i = 0; i < t.getChildIds().size(); ++i) {
                if (document.indexMap.indexOfKey(t.getChildIds().get(i)) >= 0) {
                    t.getChildIds().set(i, document.indexMap.get(t.getChildIds().get(i).intValue()));
                }
            }
        }
        // deep follows the shape tree's children (getChildren), not subShapeIds. Only children
        // that are MindShapes are remapped, and each of them recurses with deep as well.
        if (deep) {
            for (; step < this.getChildCount(); ++step) {
                Vector<Shape> children = this.getChildren();

                if (children.get(step).asEdge() != null) {
                    children.get(step).asEdge().remapIds(deep);
                }
            }
        }
    }

    @Override
    public MindShape clone() {
        // super.clone is cast through asEdge to reach this class's fields.
        MindShape sh = super.clone().asEdge();

        sh.superId = this.superId;
        sh.toSuperId = this.toSuperId;
        // The id lists are appended to. They equal this shape's lists only when the clone's lists
        // start empty.
        sh.subShapeIds.addAll(this.subShapeIds);
        // Each geometry is copied, so a later edit to either outline stays on its own shape.
        for (int i = 0; i < this.geometries.size(); i++) {
            sh.geometries.add(this.geometries.get(i).copy());
        }
        sh.relatFromIds.addAll(this.relatFromIds);
        sh.relatToIds.addAll(this.relatToIds);
        sh.style2.copyFrom(this.style2);
        return sh;
    }

    public void setDrillerId(int drillerId) {
        this.drillerId = drillerId;
    }

    public int getDrillerId() {
        return drillerId;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this shape's
     * outline.
     */
    public void setGeometries(List<PathGeometry> geometries) {
        this.geometries = geometries;
    }

    /**
     * Bounds come from the outline in page space (buildOutlinePath with worldSpace true), measured
     * by computeBounds with its 1-unit minimum. An empty outline instead gives a 16 by 16 box at
     * the position. The pooled path is recycled on both exits.
     */
    @Override
    public void updateBounds(boolean deep) {
        PointF pos = this.getPosition().toPointF();
        PathData pathBuffer = PathData.obtain();
        this.buildOutlinePath(pathBuffer, true);
        // Example: a shape at (30, 40) with no geometry and an empty base outline gets bounds (30,
        // 40, 46, 56).
        if (pathBuffer.isEmpty()) {
            this.bounds.offsetTo(pos.x, pos.y);
            this.bounds.right = this.bounds.left + 16.0f;
            this.bounds.bottom = this.bounds.top + 16.0f;

            pathBuffer.recycle();
            return;
        }
        this.bounds.set(this.computeBounds(pathBuffer, pos));
        pathBuffer.recycle();
        if (deep) {
            // With deep, every child shape updates its bounds after this one.
            Vector<Shape> children = this.getChildren();
            for (int step = 0; step < children.size(); ++step) {
                // updateBounds is a DiagramShape member: a topic's marks and images are children too.
                children.get(step).asDiagramShape().updateBounds(deep);
            }
        }
    }

    /**
     * Takes the first sub id that resolves to a topic and returns that topic's connector to its
     * super. Later subs are never looked at, even when that connector is null.
     */
    public MindMapConnector getFirstSubStructure() {
        for (Integer subId : this.subShapeIds) {
            MindShape sub = this.document.getTopicById(subId.intValue());

            if (sub != null) {
                return sub.getToSuperNode();
            }
        }
        return null;
    }

    public void setSuperId(int superId) {
        this.superId = superId;
    }

    /**
     * Scans the sub ids in list order and returns the first one that resolves to a topic. With
     * skipHidden that topic must also not be edit-locked; without it, any existing topic
     * qualifies. Gives null when there are no subs, no document or no match.
     */
    public Topic findVisibleSubTopic(boolean skipHidden) {
        if (this.subShapeIds.size() >= 1 && this.document != null) {
            for (int i = 0; i < this.subShapeIds.size(); ++i) {
                Topic s = this.document.getTopicById(this.subShapeIds.get(i).intValue());
                if (s != null && (!s.isEditLocked(false) || !skipHidden)) {
                    return s;
                }
            }
        }
        return null;
    }

    public void setTogglerId(int togglerId) {
        this.togglerId = togglerId;
    }

    public int getGeometryCount() {
        return this.geometries.size();
    }

    public int getStyleValue() {
        return this.getShapeTextStyle().getRotation();
    }

    /**
     * Marks this shape and its subtree with flag 4096 through markDirty, then collects every
     * MindShape among the document's direct children that carries the flag. Unless skipFormat is
     * set, the flag is then cleared on every entry of nodes, including entries that were there
     * before the call, so 4096 only tags the shapes for this scan. markDirty stops at a shape that
     * is already marked, so a mark left behind from an earlier call blocks the marking.
     */
    @Override
    public void collectChildren(Vector<MindShape> nodes, boolean dirtyOnly, boolean skipFormat) {
        if (this.document == null) {
            return;
        }
        int step = 0;
        // With dirtyOnly on a fishbone topic, markDirty also marks this shape's connector to super
        // (skipToSuper false). Otherwise that connector is left out, while the subs' connectors
        // are still marked.
        if (dirtyOnly && this.hasFlexibleLayout()) {
            this.markDirty(false, true);
        } else {
            this.markDirty(true, true);
        }
        // Only the document's direct children are scanned. A marked shape nested deeper is neither
        // collected nor cleared here.
        for (int i = 0; i < this.document.getChildCount(); ++i) {
            MindShape c = this.document.getChild(i).asEdge();

            if (c != null && c.hasFlag(4096)) {
                nodes.add(c);
            }
        }
        if (!skipFormat) {
            for (; step < nodes.size(); ++step) {
                nodes.get(step).clearFlags(4096);
            }
        }
    }

    /**
     * Gives null instead of throwing for an index out of range. draw and onFlagsChanged use index
     * 0 as the test for whether the shape has any outline.
     */
    public PathGeometry getGeometryAt(int index) {
        if (index >= 0 && index < this.getGeometryCount()) {
            return this.geometries.get(index);
        }
        return null;
    }

    /**
     * Turns a style id into a number within its shape family. Ids of 100 or more are reduced by an
     * offset that depends on the family: fish heads (canRotate) by 400, boundaries by 200,
     * summaries by 250, callouts by 300 and relation connectors by 100. Example: a fish head with
     * style 403 gives 3, and a callout with style 305 gives 5. Ids below 100, and large ids on any
     * other type, come back unchanged.
     */
    public int getSortKey() {
        int sortKey = this.style2.getRotation();

        if (sortKey >= 100) {
            // canRotate is tested before the type, so a fish head always takes the 400 offset,
            // whatever its type.
            if (this.canRotate()) {
                sortKey -= 400;
            } else if (this.getShapeType() == ElementId.ID4_Boundary) {
                sortKey -= 200;
            } else if (this.getShapeType() == ElementId.ID4_Summary) {
                sortKey -= 250;
            } else if (this.getShapeType() == ElementId.ID4_Callout) {
                sortKey -= 300;
            } else if (this.getShapeType() == ElementId.ID4_RelatConnector) {
                sortKey -= 100;
            }
        }
        return sortKey;
    }

    public TextStyle getShapeTextStyle() {
        return this.style2;
    }

    /**
     * Collects the sub shapes that lie on one side of this shape, comparing x positions: with
     * mirrored the ones to its left, otherwise the ones at or right of it. Missing subs and hidden
     * ones (flag 16) are skipped. A shape that is not a topic uses OLyt_Auto.
     */
    public void collectSiblings(Vector<MindShape> topics, boolean mirrored) {
        LayoutMode layoutMode;
        if (this.asListener() != null) {
            layoutMode = this.asListener().getTopicLayout();
        } else {
            layoutMode = LayoutMode.OLyt_Auto;
        }

        for (int step = 0; step < this.subShapeIds.size(); ++step) {
            MindShape sibling = this.document.getShapeThemeById(this.subShapeIds.get(step).intValue());

            if (sibling != null && !sibling.hasFlag(16)) {
                if (sibling.getPosition().getXValue() < this.getPosition().getXValue()) {
                    if (mirrored) {
                        // On the left side each sub is inserted at the front, which reverses list
                        // order, in every layout except anticlockwise map and map-down, where it
                        // is appended.
                        if (layoutMode != LayoutMode.OLyt_MapACW && layoutMode != LayoutMode.OLyt_MapDown) {
                            topics.add(0, sibling);
                        } else {
                            topics.add(sibling);
                        }
                    }
                } else if (!mirrored) {
                    // On the right side only the anticlockwise map reverses. Example: subs A, B, C
                    // all on the right in OLyt_MapACW give [C, B, A], and in OLyt_Map give [A, B,
                    // C].
                    if (layoutMode == LayoutMode.OLyt_MapACW) {
                        topics.add(0, sibling);
                    } else {
                        topics.add(sibling);
                    }
                }
            }
        }
    }

    /**
     * Works like collectChildren, but calls markDirty(false, false): the connector to super is
     * marked, and every resolvable relation connector is marked without checking its other end.
     * The flag is always cleared afterwards, on every entry of nodes.
     */
    @Override
    public void addSelfTo(Vector<DiagramShape> nodes) {
        int step = 0;
        this.markDirty(false, false);
        for (int i = 0; i < this.document.getChildCount(); ++i) {
            MindShape c = this.document.getChild(i).asEdge();

            if (c != null && c.hasFlag(4096)) {
                nodes.add(c);
            }
        }
        for (; step < nodes.size(); ++step) {
            nodes.get(step).clearFlags(4096);
        }
    }

    /**
     * Searches the sub shapes depth first, in list order, for a collapsed topic that has sub
     * shapes. Each sub is tested before its own subs are searched, so the first such topic in
     * pre-order is returned. Gives null when there is none.
     */
    public Topic findLayoutOwner() {
        Topic owner = null;

        for (int i = 0; i < this.subShapeIds.size(); ++i) {
            Shape sh = this.document.getShapeById(this.subShapeIds.get(i).intValue());

            if (sh != null && sh.asEdge() != null) {
                // A collapsed topic with no subs does not count, so the search goes on into it and
                // past it.
                if (sh.asListener() != null && sh.asListener().isCollapsed() && sh.asListener().getSubShapeIdList().size() > 0) {
                    return sh.asListener();
                }
                owner = sh.asEdge().findLayoutOwner();

                if (owner != null) {
                    return owner;
                }
            }
        }
        return owner;
    }

    public List<Integer> getSubShapeIds() {
        return this.subShapeIds;
    }

    /**
     * The point is moved into local space and tested against each geometry in turn. A filled shape
     * that is not a connector hits inside its area; a summary instead hits only within 1 unit of
     * its path. A shape with a line hits within line weight + 1 + document.getLayoutScale(1) of
     * its outline. Example: weight 2 with a scale term of 0.5 gives a tolerance of 3.5. Child
     * shapes are then asked with the original page point. Edit-locked shapes, and shapes without a
     * document, never hit.
     */
    @Override
    public boolean containsPoint(PointF point) {
        if (this.document != null && !this.isEditLocked(false)) {
            PointF localPt = new PointF(point.x, point.y);
            this.toLocalPoint(localPt);
            PathData geom = PathData.obtain();
            for (int step = 0; step < this.geometries.size(); ++step) {
                PathGeometry geometry = this.geometries.get(step);
                // The pooled buffer is reset for each geometry, so each piece is tested alone.
                geom.reset();
                geometry.drawTo(geom);

                if (!this.style.fill.isNone() && !this.isConnector()) {
                    if (this.getShapeType() == ElementId.ID4_Summary) {
                        if (geom.hasPointNear(localPt, 1.0f)) {
                            // The pooled path is recycled on every return path, including each
                            // hit.
                            geom.recycle();
                            return true;
                        }
                    } else if (this.containsPoint(geom, localPt)) {
                        geom.recycle();
                        return true;
                    }
                }
                if (!this.style.line.isEmpty()
                        && geom.hasPointNear(localPt, this.style.line.weight + 1.0f + this.document.getLayoutScale(1))) {
                    geom.recycle();
                    return true;
                }
            }
            geom.recycle();
            Vector<Shape> children = this.getChildren();

            // containsPoint is a DiagramShape member: a topic's marks and images are children too.
            for (int step = 0; step < children.size(); ++step) {
                if (children.get(step).asDiagramShape().containsPoint(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws each geometry that has a fill into geom. Returns false as soon as any geometry has a
     * fill without a line, or a line without a fill, which means the filled path cannot double as
     * the stroked one. onFlagsChanged then rebuilds the stroke from applyPendingGeometries.
     * Example: one geometry with a fill and no line gives false.
     */
    public boolean applyGeometries(PathData geom) {
        boolean sameOutline = true;

        for (int i = 0; i < this.geometries.size(); ++i) {
            if (!this.geometries.get(i).isNoFill()) {
                this.geometries.get(i).drawTo(geom);
            }
            if (this.geometries.get(i).isNoFill() != this.geometries.get(i).isNoLine()) {
                sameOutline = false;
            }
        }
        return sameOutline;
    }

    public List<Integer> getSubShapeIdList() {
        return this.subShapeIds;
    }

    public List<PathGeometry> getGeometries() {
        return this.geometries;
    }

    /**
     * Counts collapsed subs too; countSubs(true) gives 0 for a collapsed topic.
     */
    public int getSubCount() {
        return this.countSubs(false);
    }

    @Override
    public boolean isLinkedPicture() {
        // A toggler id alone is enough; otherwise the base class decides.
        return this.hasToggler() || super.isLinkedPicture();
    }

    /**
     * Returns the hand-drawn fill pattern of geom for topics that are neither fish heads
     * (canRotate) nor circles and that have a hand-drawn style. Any other shape gets geom back
     * unchanged. Cache hits come back as copies, so callers may transform the result without
     * touching the cached path. The cache holds at most one entry, because a miss clears it before
     * storing.
     */
    public PathData applyCache(PathData geom, boolean[] cacheHit, int flags) {
        Topic topic = this.asListener();
        if (topic == null) {
            return geom;
        }
        if (!topic.canRotate() && !topic.isCircle()) {
            if (this.style.getHandDrawn().isNone()) {
                return geom;
            }
            // The key describes the current sketch settings, size, position and geometry list, so
            // an entry is reused only while none of these change.
            app.sketch.hatch.ShapeStyle key = this.buildSketchKey();
            if (this.sketchCache.size() > 0) {
                for (app.sketch.hatch.ShapeStyle cachedKey : this.sketchCache.keySet()) {
                    // When flags has 0x20000, any cached entry matches a shape that is not a
                    // callout (asGroup null), without comparing keys. A callout needs an equal
                    // key, and its origin must also match within floatEquals.
                    boolean matches = (0x20000 & flags) != 0 && this.asGroup() == null || cachedKey.isEqualTo(key);
                    if (matches && this.asGroup() != null) {
                        matches = TextUtil.floatEquals(key.getOrigin().x, cachedKey.getOrigin().x)
                                && TextUtil.floatEquals(key.getOrigin().y, cachedKey.getOrigin().y);
                    }
                    if (matches) {
                        PathData cached = this.sketchCache.get(cachedKey);
                        // An empty cached path counts as a miss, so the fill is rendered again.
                        if (cached != null && !cached.isEmpty()) {
                            if (cacheHit != null) {
                                cacheHit[0] = true;
                            }
                            PathData copy = new PathData();
                            copy.copyFrom(cached);
                            return copy;
                        }
                    }
                }
            }
            // On a miss the rendered path itself is returned, and the cache keeps a separate copy
            // of it. The filler changes the style it is given, so it gets a copy of the key.
            geom = SketchFiller.getInstance().applyFillStyle(geom, key.clone());
            PathData copy = new PathData();
            copy.copyFrom(geom);
            this.sketchCache.clear();
            this.sketchCache.put(key, copy);
        }
        return geom;
    }

    /**
     * With ignoreCollapsed a collapsed topic reports 0 subs; in every other case the full list
     * size is returned.
     */
    public int countSubs(boolean ignoreCollapsed) {
        int size = this.subShapeIds.size();
        return ignoreCollapsed && this.asListener() != null && this.asListener().isCollapsed() ? 0 : size;
    }

    /**
     * Copies the hand-drawn settings into a ShapeStyle key that applyCache compares. The gap feeds
     * both the dash offset and the dash gap, the width becomes the fill alpha, and the angle
     * becomes the fill offset. Size, position, the offset of the position from the bounds'
     * top-left, a hash of the geometry list and a clone of the fill go in as well, so a change to
     * any of them makes applyCache miss.
     */
    public final app.sketch.hatch.ShapeStyle buildSketchKey() {
        app.sketch.hatch.ShapeStyle key = new app.sketch.hatch.ShapeStyle();
        int gap = this.style.getHandDrawn().getGap();
        int angle = this.style.getHandDrawn().getAngle();
        int fillStyle = this.style.getHandDrawn().getStyle();
        int width = this.style.getHandDrawn().getWidth();
        // Styles above 5 are treated as 0, which falls through the branches below and sets no fill
        // style name.
        if (fillStyle > 5) {
            fillStyle = 0;
        }
        // Example: position (50, 30) with bounds starting at (40, 20) gives the origin (10, 10).
        PointF offset = new PointF(this.position.getXValue() - this.bounds.left, this.position.getYValue() - this.bounds.top);
        float gapValue = gap;
        key.setDashOffset(gapValue);
        key.setOrigin(offset);
        key.setFillAlpha(width);
        key.setFillOffset(angle);
        key.setDashGap(gapValue);
        key.setShadowX(this.getWidth());
        key.setShadowY(this.getHeight());
        key.setTarget(this.position.toPointF());
        // A List hash code combines its elements' hash codes, so this key part changes only as far
        // as PathGeometry's hashCode follows the geometry content.
        key.setLayer(this.geometries.hashCode());
        key.setTextFormat(this.style.fill.clone());
        if (fillStyle == 1) {
            key.setFillStyle("hachure");
        } else if (fillStyle == 2) {
            key.setFillStyle("zig");
        } else if (fillStyle == 3) {
            key.setFillStyle("crossHach");
        } else if (fillStyle == 4) {
            // The dot and zigLine patterns force the hatch angle to 0, overriding the value set
            // above.
            key.setFillStyle("dot");
            key.setFillOffset(0.0f);
        } else if (fillStyle == 5) {
            key.setFillStyle("zigLine");
            key.setFillOffset(0.0f);
        }
        return key;
    }

    public void collectSubTree(Vector<MindShape> nodes, boolean deep, boolean withConnectors) {
        this.collectTree(nodes, deep, withConnectors, false);
    }

    /**
     * Draws each non-null geometry that has a line into geom. This is the stroke counterpart of
     * applyGeometries, used when the stroked outline differs from the filled one.
     */
    public void applyPendingGeometries(PathData geom) {
        for (int i = 0; i < this.geometries.size(); i++) {
            if (this.geometries.get(i) != null && !this.geometries.get(i).isNoLine()) {
                this.geometries.get(i).drawTo(geom);
            }
        }
    }

    /**
     * Appends sub shapes in pre-order. Missing subs and hidden ones (flag 16) are skipped, and so
     * are their subtrees. With withConnectors each sub's connector to super is added just before
     * the sub. reversed walks every sub list from its end. indexOf keeps each shape to one entry,
     * so shapes already in nodes are not added again.
     */
    public void collectTree(Vector<MindShape> nodes, boolean deep, boolean withConnectors, boolean reversed) {
        if (this.document == null) {
            return;
        }
        if (reversed) {
            for (int i = this.subShapeIds.size() - 1; i >= 0; i--) {
                MindShape sub = this.document.getShapeThemeById(this.subShapeIds.get(i).intValue());
                if (sub != null && !sub.hasFlag(16)) {
                    if (withConnectors) {
                        MindShape connector = this.document.getShapeThemeById(sub.getToSuperId());
                        if (connector != null && nodes.indexOf(connector) == -1) {
                            nodes.add(connector);
                        }
                    }
                    if (nodes.indexOf(sub) == -1) {
                        nodes.add(sub);
                    }
                    if (deep) {
                        sub.collectTree(nodes, deep, withConnectors, reversed);
                    }
                }
            }
        } else {
            for (int i = 0; i < this.subShapeIds.size(); i++) {
                MindShape sub = this.document.getShapeThemeById(this.subShapeIds.get(i).intValue());
                if (sub != null && !sub.hasFlag(16)) {
                    if (withConnectors) {
                        MindShape connector = this.document.getShapeThemeById(sub.getToSuperId());
                        if (connector != null && nodes.indexOf(connector) == -1) {
                            nodes.add(connector);
                        }
                    }
                    if (nodes.indexOf(sub) == -1) {
                        nodes.add(sub);
                    }
                    if (deep) {
                        sub.collectTree(nodes, deep, withConnectors, reversed);
                    }
                }
            }
        }
    }

    /**
     * Measures geom in whatever space it is already in. An empty path, or one under 1 unit in both
     * directions, becomes a 1 by 1 box at pos. A path that is thin in one direction only keeps its
     * place and is widened on that side to 1 unit. Example: a line from (0, 5) to (30, 5) gives
     * (0, 5, 30, 6).
     */
    public RectF computeBounds(PathData geom, PointF pos) {
        RecordedPath recorded = RecordedPath.obtain();
        geom.drawTo(recorded);
        RectF b = new RectF();
        recorded.computeBounds(b, false);
        recorded.recycle();
        if (geom.isEmpty() || b.width() < 1.0f && b.height() < 1.0f) {
            b.left = pos.x;
            b.top = pos.y;
            b.right = b.left + 1.0f;
            b.bottom = b.top + 1.0f;
        }
        if (b.width() < 1.0f) {
            b.right = b.left + 1.0f;
        }
        if (b.height() < 1.0f) {
            b.bottom = b.top + 1.0f;
        }
        return b;
    }

    /**
     * Resolves superId as a boundary. Gives null for 0, for no document, or when the document has
     * no such boundary.
     */
    public BoundaryShape getSuperTopicNode() {
        if (this.superId != 0 && this.document != null) {
            return this.document.getBoundaryById(this.superId);
        }
        return null;
    }

    /**
     * Records geom's bounds before transforming it, so the result stays in local space while geom
     * itself ends up in page space, rounded or outlined. Rounding reads altStyle, so altStyle must
     * already hold the current style. Summaries are never corner-rounded. In diagram mode (theme
     * mode 1) any shape that is not a plain shape gets the extra outline; otherwise the types from
     * main idea up to, but not including, boundary in enum order get roundPoints.
     */
    public RectF measureBounds(PathData geom, Matrix m) {
        boolean isDiagram = this.document.getColorTheme().getMode() == 1;
        RecordedPath recorded = RecordedPath.obtain();
        geom.drawTo(recorded);
        geom.transform(m);
        float rounding = this.altStyle.line.rounding;
        if (rounding != 0.0f && this.shapeType != ElementId.ID4_Summary) {
            geom.roundCorners(rounding);
        }
        if (isDiagram && this.shapeType != ElementId.ID4_Shape) {
            geom.addOutline(geom, 1.2f, 6.0f);
        } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
            geom.roundPoints();
        }
        RectF b = new RectF();
        recorded.computeBounds(b, false);
        recorded.recycle();
        return b;
    }

    public int getSuperId() {
        return this.superId;
    }

    public Vector<Integer> getSubShapeIdVector() {
        return this.subShapeIds;
    }

    /**
     * The super as a Topic, or null when there is no super, no document or no topic with that id.
     */
    public Topic getSuperShape() {
        if (this.superId == 0) {
            return null;
        }
        if (this.document == null) {
            return null;
        }
        return this.document.getTopicById(this.superId);
    }

    /** True for a topic whose branch is laid out as a fishbone; such topics take the fish shape sets. */
    public boolean hasFlexibleLayout() {
        return this.asListener() != null && LayoutConstants.isFishMode(this.asListener().getLayout());
    }

    /**
     * True for a main idea or floating topic laid out as a fishbone. Such a topic takes the fish
     * head shapes, whose style ids start at 400.
     */
    public boolean canRotate() {
        return this.hasFlexibleLayout() && (this.isMainIdea() || this.isFloating());
    }

    public boolean hasGeometries() {
        return this.geometries.size() > 0;
    }

    /**
     * The super looked up as a shape of any kind (getShapeThemeById), which is broader than
     * getSuperShape's topic lookup.
     */
    public MindShape getSuperTopic() {
        if (this.superId != 0 && this.document != null) {
            return this.document.getShapeThemeById(this.superId);
        }
        return null;
    }

    /**
     * Boundaries ignore moves. Other shapes move and then pull the ends of their relation
     * connectors to the new position through updateRelations.
     */
    @Override
    public void moveBy(float deltaX, float deltaY) {
        if (this.asBoundary() != null) {
            return;
        }
        super.moveBy(deltaX, deltaY);
        this.updateRelations();
    }

    /**
     * Finds this shape's place in its super's sub list by id. Gives -1 when there is no document,
     * no resolvable super, or the id is not listed there.
     */
    public int getIndexInSuper() {
        if (this.document == null) {
            return -1;
        }
        MindShape superTopic = this.getSuperTopic();
        if (superTopic == null) {
            return -1;
        }
        for (int i = 0; i < superTopic.subShapeIds.size(); ++i) {
            if (superTopic.subShapeIds.get(i).intValue() == this.getIdValue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Floating topics, callouts and summary topics are level 1. Any other shape counts the super
     * links above it, and adds one more when the chain ends at a floating topic, callout or
     * summary topic, since those start at level 1. Example: a sub of a floating root gives 1 + 1 =
     * 2, a sub of the main idea gives 1, and the main idea gives 0.
     */
    public int getDepthLevel() {
        if (this.getShapeType() != ElementId.ID4_Floating && this.getShapeType() != ElementId.ID4_Callout && this.getShapeType() != ElementId.ID4_SummaryTopic) {
            if (this.superId == 0) {
                return 0;
            }
            MindShape super_shape = getSuperTopic();
            int depth = 0;
            Shape last_shape = null;
            while (super_shape != null) {
                depth++;
                last_shape = super_shape;
                super_shape = super_shape.getSuperTopic();
            }

            if (last_shape == null) {
                return depth;
            }
            return (last_shape.getShapeType() == ElementId.ID4_Floating ||
                    last_shape.getShapeType() == ElementId.ID4_Callout ||
                    last_shape.getShapeType() == ElementId.ID4_SummaryTopic) ? depth + 1 : depth;
        }
        return 1;
    }

    /**
     * Resets the shape to a plain shape with no super, no connector, empty id lists and empty
     * geometry, with style2 at style 1 and flags 0. It assigns new lists, so calling it again on a
     * live shape drops the old lists rather than clearing them.
     */
    public void init() {
        this.shapeType = ElementId.ID4_Shape;
        this.geometries = new ArrayList<>();
        this.superId = 0;
        this.toSuperId = 0;

        if (this.shapeType == ElementId.ID4_SubTopic) {
            this.style2.applyRotation(5, false);
        } else {
            this.style2.applyRotation(1, false);
        }
        this.style2.setFlags(0);
        this.subShapeIds = new Vector<>();
        this.relatFromIds = new Vector<>();
        this.relatToIds = new Vector<>();
    }

    /**
     * Resolves toSuperId as a MindMapConnector; gives null without a document.
     */
    public MindMapConnector getToSuperNode() {
        if (this.document == null) {
            return null;
        }
        return this.document.getMMConnectorById(this.toSuperId);
    }

    /**
     * Paints only the fill, through the local matrix. The bounds are taken before the path is
     * transformed. altStyle is first overwritten from style.
     */
    @Override
    public void drawOverlay(Canvas c) {
        Matrix m = new Matrix();
        PathData geom = PathData.obtain();
        // Only geometries that have a fill are drawn here, which matches this method painting the
        // fill alone.
        this.applyGeometries(geom);
        this.getLocalMatrix(m);

        RecordedPath recorded = RecordedPath.obtain();
        geom.drawTo(recorded);
        geom.transform(m);
        RectF b = new RectF();
        recorded.computeBounds(b, false);
        recorded.recycle();

        this.altStyle.copyFrom(this.style);

        if (!geom.isEmpty() && !this.altStyle.fill.isNone()) {
            this.altStyle.fill.drawWithPath(this.style, geom, c, b, ScreenScale.getDensity() * this.document.strokeScale, m, false);
        }
        geom.recycle();
    }

    /**
     * True for shapes that are not topics, and for topics that are neither fish heads nor circles,
     * unless the shape is a summary. draw and the DOM writers use the hand-drawn layer cache only
     * when this holds and a hand-drawn style is set. For a shape that is not a topic, applyCache
     * then returns the path unchanged.
     */
    public boolean needsLayerRender() {
        Topic t = this.asListener();
        return (t == null || !t.canRotate() && !t.isCircle()) && this.shapeType != ElementId.ID4_Summary;
    }

    public int getToSuperId() {
        return this.toSuperId;
    }

    public boolean hasDrillerId() {
        return this.drillerId != 0;
    }

    public int getTogglerId() {
        return this.togglerId;
    }

    /**
     * True when any resolvable connector in relatToIds ends at shapeId. Ids that do not resolve
     * are skipped.
     */
    public boolean hasRelatedTo(int shapeId) {
        for (int step = 0; step < this.relatToIds.size(); ++step) {
            ConnectorShape rc = this.document.getRelatConnectorById(this.relatToIds.get(step));
            if (rc != null && shapeId == rc.getToShapeId()) {
                return true;
            }
        }
        return false;
    }

    public Topic getVisibleTopic() {
        return this.getVisibleOwner(true);
    }

    /**
     * Records the change and passes the move on only when the drag did not start inside this shape
     * and the shape is a direct child of the document. In every other case the move is not
     * finished here.
     */
    @Override
    public void finishMove(PointF startPt, PointF endPt) {
        if (this.document == null) {
            return;
        }
        if (!this.containsPoint(startPt) && this.getParent() == this.document) {
            ActionManager.notifyShapeChanged(this, 2);
            super.finishMove(startPt, endPt);
        }
    }

    public boolean isRelatedTo(MindShape shape) {
        if (shape == null) {
            return false;
        }
        return this.hasRelatedTo(shape.getId());
    }

    /**
     * The visible ancestor as a topic. Gives null when that ancestor is not a topic.
     */
    public Topic getVisibleOwner(boolean skipHidden) {
        Shape ancestor = this.getVisibleAncestor(skipHidden);
        return ancestor != null ? ancestor.asListener() : null;
    }

    /**
     * True when any resolvable connector in relatFromIds starts at shapeId.
     */
    public final boolean hasRelatedFrom(int shapeId) {
        for (int step = 0; step < this.relatFromIds.size(); ++step) {
            ConnectorShape rc = this.document.getRelatConnectorById(this.relatFromIds.get(step));
            if (rc != null && shapeId == rc.getFromShapeId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from the visible ancestor. With preferTopic, a topic ancestor is returned as it is,
     * and a boundary ancestor gives its parent topic. Otherwise a root that is a callout follows
     * its anchor (the callout id) upward, returning the deepest owner found, or the callout itself
     * when the anchor yields none. Any other root is returned as its topic. A non-root ancestor is
     * continued through a boundary (the ancestor itself, or the boundary its superId names) and
     * that boundary's child topic. Gives null without an ancestor or a document.
     */
    public Topic resolveOwnerTopic(boolean skipHidden, boolean preferTopic) {
        MindShape ancestor = this.getVisibleAncestor(skipHidden);
        Topic owner = null;
        if (ancestor != null && this.document != null) {
            Topic topic = ancestor.asListener();
            if (preferTopic) {
                if (topic != null) {
                    return topic;
                }
                if (ancestor.asBoundary() != null) {
                    return ancestor.asBoundary().getParentTopic();
                }
            }
            if (ancestor.getSuperId() == 0 && ancestor.asBoundary() == null) {
                if (topic != null && topic.asGroup() != null) {
                    CalloutShape callout = topic.asGroup();
                    MindShape target = this.document.getTopicById(callout.getCalloutId());
                    if (target != null) {
                        owner = target.resolveOwnerTopic(skipHidden, preferTopic);
                    }
                    if (owner == null) {
                        return callout;
                    }
                    Topic next = owner.resolveOwnerTopic(skipHidden, preferTopic);
                    if (next == null) {
                        return owner;
                    }
                    return next;
                }
                return topic;
            }
            BoundaryShape boundary = ancestor.asBoundary();
            if (boundary == null && topic != null) {
                boundary = this.document.getBoundaryById(topic.getSuperId());
            }
            // Without a boundary, or a child topic to continue from, the walk ends at this shape's
            // own topic view.
            if (boundary == null) {
                return this.asListener();
            }
            Topic target = boundary.findChild(false);
            if (target == null) {
                return this.asListener();
            }
            Topic next = target.resolveOwnerTopic(skipHidden, preferTopic);
            if (next == null) {
                return target;
            }
            return next;
        }
        return null;
    }

    public boolean isRelatedFrom(MindShape shape) {
        if (shape == null) {
            return false;
        }
        return this.hasRelatedFrom(shape.getId());
    }

    /**
     * Walks up to the topmost shape of the branch and returns it as a topic. A callout without a
     * super continues from its anchor. A summary topic, or a callout with a super, continues from
     * its boundary's child topic. Any other shape continues from its super. With skipHidden an
     * edit-locked next step ends the walk at the current shape. A step that cannot be resolved
     * also returns the current shape.
     */
    public Topic getSiblingTopic(boolean skipHidden) {
        ElementId type = this.shapeType;
        if (type == ElementId.ID4_Callout || type == ElementId.ID4_SummaryTopic) {
            if (type == ElementId.ID4_Callout && this.superId == 0) {
                MindShape anchor = this.asGroup().getAnchorShape();
                if (anchor != null) {
                    if (skipHidden && anchor.isEditLocked(false)) {
                        return this.asListener();
                    }
                    return anchor.getSiblingTopic(skipHidden);
                }
            } else {
                BoundaryShape boundary = this.getSuperTopicNode();
                MindShape child;
                if (boundary != null) {
                    child = boundary.findChild(false);
                } else {
                    child = null;
                }
                if (child != null) {
                    if (skipHidden && child.isEditLocked(false)) {
                        return this.asListener();
                    }
                    return child.getSiblingTopic(skipHidden);
                }
            }
        }
        if (this.superId == 0) {
            return this.asListener();
        }
        MindShape superTopic = this.getSuperTopic();
        if (superTopic != null) {
            if (skipHidden && superTopic.isEditLocked(false)) {
                return this.asListener();
            }
            return superTopic.getSiblingTopic(skipHidden);
        }
        return this.asListener();
    }

    /**
     * True for summary topics, and for callouts that have a super. Callouts without a super are
     * anchored through their callout id instead.
     */
    public boolean isSummaryTopicLike() {
        ElementId type = this.shapeType;
        if (type == ElementId.ID4_SummaryTopic) {
            return true;
        }
        return type == ElementId.ID4_Callout && this.superId != 0;
    }

    /**
     * Climbs through super topics while each one exists and, with skipHidden, is not edit-locked,
     * and returns the highest one reached. Summary topics and callouts stop at themselves.
     * Example: A under B under root R gives R; with skipHidden and B locked, A gives A.
     */
    public MindShape getVisibleAncestor(boolean skipHidden) {
        if (this.superId != 0 && this.shapeType != ElementId.ID4_SummaryTopic && this.shapeType != ElementId.ID4_Callout) {
            MindShape super_shape;
            if (this.document != null) {
                super_shape = this.document.getTopicById(this.superId);
            } else {
                super_shape = null;
            }
            if (super_shape != null && (!skipHidden || !super_shape.isEditLocked(false))) {
                return super_shape.getVisibleOwner(skipHidden);
            }
        }
        return this;
    }

    public boolean hasToggler() {
        return this.togglerId != 0;
    }

    /**
     * true records each geometry point's ratio to the current width and height; false recomputes
     * the points from those ratios for the current size (after a resize). Null geometries are
     * skipped.
     */
    public void setGeometryVisible(boolean v) {
        for (int i = 0; i < this.geometries.size(); ++i) {
            if (this.geometries.get(i) != null) {
                if (v) {
                    this.geometries.get(i).scale(this.width.getValue(), this.height.getValue());
                } else {
                    this.geometries.get(i).skew(this.width.getValue(), this.height.getValue());
                }
            }
        }
    }

    /**
     * prepareWrite, which does nothing in this class, runs before the base registration.
     */
    @Override
    public void registerId(BackgroundController doc, KWObject obj, int idx) {
        this.prepareWrite(doc);
        super.registerId(doc, obj, idx);
    }

    /**
     * Mirror of findVisibleSubTopic that scans from the end of the sub list.
     */
    public Topic findLastSub(boolean skipHidden) {
        if (this.subShapeIds.size() >= 1 && this.document != null) {
            for (int i = this.subShapeIds.size() - 1; i >= 0; --i) {
                Topic s = this.document.getTopicById(this.subShapeIds.get(i).intValue());
                if (s != null && (!s.isEditLocked(false) || !skipHidden)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Each connector in relatToIds gets this shape's position as its begin point and has endpoint
     * 0 attached again. Each connector in relatFromIds gets it as its end point and endpoint 1.
     * Each label is rebuilt after its ends move. Ids that do not resolve are skipped.
     */
    public void updateRelations() {
        if (this.document == null) {
            return;
        }
        for (int i = 0; i < this.relatToIds.size(); i++) {
            ConnectorShape rc = this.document.getRelatConnectorById(this.relatToIds.get(i));
            if (rc != null) {
                rc.setBeginPt(this.position.toPointF());
                rc.attachEndpoint(0, null);
                rc.rebuildLabel();
            }
        }
        for (int i = 0; i < this.relatFromIds.size(); i++) {
            ConnectorShape rc = this.document.getRelatConnectorById(this.relatFromIds.get(i));
            if (rc != null) {
                rc.setEndPt(this.position.toPointF());
                rc.attachEndpoint(1, null);
                rc.rebuildLabel();
            }
        }
    }

    /** Re-routes the relation lines attached to this shape (updateRelations); true when it has any. */
    public boolean refreshAttachedLines() {
        updateRelations();
        return !this.relatToIds.isEmpty() || !this.relatFromIds.isEmpty();
    }

    /** Anchors the callouts to this shape: each callout's anchor id becomes this shape's id. */
    public void addRelations(Vector<CalloutShape> callouts) {
        for (int i = 0; i < callouts.size(); i++) {
            callouts.get(i).calloutId = getIdValue();
        }
    }

    /**
     * Applies the theme's colours (the page's theme when theme is null) to this shape and, with
     * deep, to its sub shapes; apply as in applyColorTheme.
     */
    public void copyFromNode(Theme theme, boolean deep, boolean apply) {
        if (this.document == null) {
            return;
        }
        Theme use = theme != null ? theme : this.document.getColorTheme();
        applyColorTheme(use, apply);
        if (deep) {
            Vector<MindShape> subs = new Vector<>();
            // collectTree skips hidden subs and their subtrees, so those keep their colours.
            collectTree(subs, true, false, false);
            for (int i = 0; i < subs.size(); i++) {
                subs.get(i).applyColorTheme(use, apply);
            }
        }
    }

    @Override
    public RectF getLocalBounds(boolean pending) {
        // Uses the same page-space outline as updateBounds, but returns the box without storing
        // it. An empty outline gives computeBounds' 1 by 1 box, not the 16 by 16 one. pending is
        // not read.
        PointF pt = this.position.toPointF();
        PathData pathBuffer = PathData.obtain();

        this.buildOutlinePath(pathBuffer, true);
        RectF b = computeBounds(pathBuffer, pt);
        pathBuffer.recycle();

        return b;
    }

    /**
     * Counts the steps up to the root, one per super. Example: the main idea is 0, its sub 1, and
     * that sub's sub 2. Callouts and summary topics give 0 unless siblingDepth is set; then they
     * take one more than their anchor, or one more than their boundary's child topic. A super that
     * is missing or is not a topic makes this shape's depth 0.
     */
    public int getDepth(boolean siblingDepth) {
        int depth;
        if (this.getShapeType() == ElementId.ID4_Callout || this.getShapeType() == ElementId.ID4_SummaryTopic) {
            if (!siblingDepth) {
                return 0;
            }
            if (this.getShapeType() == ElementId.ID4_Callout) {
                MindShape anchor = this.asGroup().getAnchorShape();
                if (anchor == null) {
                    return 0;
                }
                depth = anchor.getDepth(siblingDepth);
            } else {
                BoundaryShape boundary = this.getSuperTopicNode();
                MindShape child;
                if (boundary != null) {
                    child = boundary.findChild(false);
                } else {
                    child = null;
                }
                if (child == null) {
                    return 0;
                }
                depth = child.getDepth(siblingDepth);
            }
        } else {
            if (this.superId == 0) {
                return 0;
            }
            MindShape super_shape = this.getSuperTopic();
            if (super_shape == null || super_shape.asListener() == null) {
                return 0;
            }
            depth = super_shape.getDepth(siblingDepth);
        }
        depth++;
        return depth;
    }

    @Override
    public void drawOutline(PathData geom) {
        // The outline in page space, as updateBounds measures it.
        this.buildOutlinePath(geom, true);
    }

    /** Traces the shape's outline in page space (rotation included) into an android path, for measuring. */
    public void drawShadow(RecordedPath path) {
        PathData geom = PathData.obtain();
        drawOutline(geom);
        geom.drawTo(path);
        geom.recycle();
    }

    public int getFrameDepth() {
        return this.getAncestorDepth(false);
    }

    /**
     * Shapes without geometry use the base outline. Inside a group, the full root matrix is used
     * instead of the stored matrix.
     */
    @Override
    public void buildOutlinePath(PathData path, boolean worldSpace) {
        if (this.geometries.size() == 0) {
            super.buildOutlinePath(path, worldSpace);
            return;
        }
        for (int i = 0; i < this.geometries.size(); ++i) {
            // Geometries are appended to path without resetting it first, so callers pass an empty
            // path.
            this.geometries.get(i).drawTo(path);
        }
        if (worldSpace) {
            if (this.isInPage()) {
                Matrix rootMatrix = new Matrix();
                this.getRootMatrix(rootMatrix);
                path.transform(rootMatrix);
            } else {
                path.transform(this.matrix);
            }
        }
    }

    /**
     * Counts the supers above this shape up to the first one, this shape included, for which
     * canEditText(ignoreHidden) holds; that shape counts as 0. Example: if only the grandparent
     * can edit text, the result is 2. Gives 0 when no such shape is reached before the chain ends.
     */
    public int getAncestorDepth(boolean ignoreHidden) {
        if (this.canEditText(ignoreHidden)) {
            return 0;
        }
        MindShape super_shape = this.getSuperShape();
        if (super_shape != null) {
            return super_shape.getAncestorDepth(ignoreHidden) + 1;
        }
        return 0;
    }

    /**
     * After the base copy, takes the other shape's ids, style2 and a copy of each of its
     * geometries. The id lists are appended to, not replaced, so copying into a shape that already
     * has subs keeps the old entries as well. The geometry list is cleared first.
     */
    @Override
    public void copyFrom(Shape sh, int flags) {
        super.copyFrom(sh, flags);
        MindShape that = sh.asEdge();

        if (that != null) {
            this.togglerId = that.togglerId;
            this.drillerId = that.drillerId;
            this.superId = that.superId;
            this.toSuperId = that.toSuperId;

            this.subShapeIds.addAll(that.subShapeIds);
            this.relatFromIds.addAll(that.relatFromIds);
            this.relatToIds.addAll(that.relatToIds);
            this.style2.copyFrom(that.style2);

            this.clearGeometries();
            for (int i = 0; i < that.geometries.size(); i++) {
                this.geometries.add(that.geometries.get(i).copy());
            }
        }
    }

    /**
     * The sub after subShapeId (getNextSibling) as a topic, or null.
     */
    public Topic getSubTopicAt(int subShapeId, boolean skipHidden) {
        Shape nextSibling = this.getNextSibling(subShapeId, skipHidden);
        if (nextSibling != null) {
            return nextSibling.asListener();
        }
        return null;
    }

    /**
     * Returns the sub that follows subShapeId in the list. Gives null for an id of 0 or less, an
     * id not in the list, or the last entry. With skipHidden the scan moves forward past subs that
     * are missing or edit-locked. Example: subs [5, 7, 9] give 7 for id 5 and null for id 9.
     */
    public MindShape getNextSibling(int subShapeId, boolean skipHidden) {
        if (this.document != null && subShapeId > 0) {
            int index = this.subShapeIds.indexOf(Integer.valueOf(subShapeId));

            if (index < 0 || index >= this.subShapeIds.size() - 1) {
                return null;
            }
            if (skipHidden) {
                // first following sub shape that exists and is not hidden
                for (index++; index < this.subShapeIds.size(); index++) {
                    MindShape sub = this.document.getShapeThemeById(this.subShapeIds.get(index).intValue());
                    if (sub != null && !sub.isEditLocked(false)) {
                        return sub;
                    }
                }
                return null;
            }
            return this.document.getShapeThemeById(this.subShapeIds.get(index + 1).intValue());
        }
        return null;
    }

    /**
     * Each scalar id is read only when its _get accessor gives non-null, so absent fields keep
     * their current values. The id lists are appended to, while geometries are replaced only when
     * the object carries them. The base class reads last.
     */
    @Override
    public void readExtra(BackgroundController d, KWObject obj, int dbflags, ElementId format) {
        if (obj._getTogglerID() != null) {
            this.togglerId = (int) obj.getTogglerID();
        }
        if (obj._getDrillerID() != null) {
            this.drillerId = (int) obj.getDrillerID();
        }
        if (obj._getSuperID() != null) {
            this.superId = (int) obj.getSuperID();
        }
        if (obj._getToSuperID() != null) {
            this.toSuperId = (int) obj.getToSuperID();
        }
        if (obj.getSubShapeIDs() != null) {
            for (long id : obj.getSubShapeIDs()) {
                this.subShapeIds.add((int) id);
            }
        }
        if (obj.getRelatFromIDs() != null) {
            for (long id : obj.getRelatFromIDs()) {
                this.relatFromIds.add((int) id);
            }
        }
        if (obj.getRelatToIDs() != null) {
            for (long id : obj.getRelatToIDs()) {
                this.relatToIds.add((int) id);
            }
        }
        if (obj.getGeometries() != null) {
            this.geometries.clear();

            for (PathSegList pathSegs : obj.getGeometries()) {
                PathGeometry shape = new PathGeometry();
                shape.readFrom(pathSegs);
                this.geometries.add(shape);
            }
        }
        if (obj._getShapeStyle() != null) {
            this.style2.applyRotation((int) obj.getShapeStyle(), false);
        }
        if (obj._getStyleMask() != null) {
            this.style2.setFlags((int) obj.getStyleMask());
        }
        super.readExtra(d, obj, dbflags, format);
    }

    /**
     * Appends one parsed geometry. A Geometries tag clears the list first, so a document's
     * geometry entries replace the old outline.
     */
    public void readGeometry(XmlPullParser parser) {
        PathGeometry shape = new PathGeometry();
        shape.parseXml(parser);
        this.geometries.add(shape);
    }

    /**
     * Steps through parser events until the end tag of elementName, then returns true. When a
     * branch has consumed a whole element, the parser is left on that element's end tag and next
     * is skipped this round. The next round then sees that tag and advances past it. The base
     * class handles any tag not named here. A parse or read error is printed and gives false.
     */
    @Override
    public boolean parseChildShape(XmlPullParser parser, String elementName, int layoutMode) {
        try {
            while (true) {
                boolean continueParsing = true;
                if (parser.getEventType() == XmlPullParser.END_TAG && elementName.equals(parser.getName())) {
                    return true;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Relationship":
                            this.parseRelations(parser, parser.getName());
                            continueParsing = false;
                            break;
                        case "LevelData":
                            this.parseLevelData(parser, parser.getName());
                            continueParsing = false;
                            break;
                        case "StyleMask":
                        case "QuickMask": {
                            String value = this.readValueAttr(parser);
                            if (value != null) {
                                this.style2.setFlags(TextUtil.parseIntSafe(value));
                                // When the new mask has flag 1, the current alignment is applied
                                // again.
                                if (this.style2.hasFlag(1)) {
                                    this.style2.applyAlignment(this.style2.getAlignment(), false);
                                }
                            }
                            break;
                        }
                        case "Geometry":
                            this.readGeometry(parser);
                            break;
                        case "Geometries":
                            this.geometries.clear();
                            break;
                        case "ShapeStyle":
                            this.parseShapeStyle(parser);
                            break;
                        default:
                            continueParsing = !super.parseChildShape(parser, parser.getName(), layoutMode);
                            break;
                    }
                }
                if (continueParsing) {
                    parser.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends to state.spanStarts, a flat integer list, in the order paintShape reads back. Kind
     * bit 1 writes the sub count, the sub ids, super, toSuper, the to count and ids, the from
     * count and ids, then toggler and driller. Kind bit 4 writes flag 256 as 0 or 1, the geometry
     * count, each geometry's segment count, and then each geometry's data. Example: subs [4, 6],
     * super 2, toSuper 9 and nothing else give 2, 4, 6, 2, 9, 0, 0, 0, 0.
     */
    @Override
    public void saveState(TextRunState state) {
        if (state == null) {
            return;
        }
        // The base class writes first, so its fields come first in the list.
        super.saveState(state);

        if ((state.kind & 1) != 0) {
            state.spanStarts.add(this.subShapeIds.size());
            state.spanStarts.addAll(this.subShapeIds);
            state.spanStarts.add(this.superId);
            state.spanStarts.add(this.toSuperId);
            state.spanStarts.add(this.relatToIds.size());
            state.spanStarts.addAll(this.relatToIds);
            state.spanStarts.add(this.relatFromIds.size());
            state.spanStarts.addAll(this.relatFromIds);
            state.spanStarts.add(this.togglerId);
            state.spanStarts.add(this.drillerId);
        }
        if ((state.kind & 4) != 0) {
            state.spanStarts.add(this.hasFlag(256) ? 1 : 0);
            state.spanStarts.add(this.geometries.size());
            for (int i = 0; i < this.geometries.size(); i++) {
                state.spanStarts.add(this.geometries.get(i).segmentCount());
            }
            for (int i = 0; i < this.geometries.size(); i++) {
                this.geometries.get(i).serialize(state.spanStarts, state.spanSizes);
            }
        }
        this.style2.writeTo(state);
    }

    /**
     * Reads child elements until the end tag of tag. Super, ToSuper, TogglerID and DrillerID set
     * their ids through parseIntSafe. A parse or read error is printed and stops the read with
     * whatever was already set.
     */
    public final void parseLevelData(XmlPullParser parser, String tag) {
        try {
            while (parser.getEventType() != XmlPullParser.END_TAG || !tag.equals(parser.getName())) {
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    String ct;

                    switch (parser.getName()) {
                        case "Super":
                            ct = this.readValueAttr(parser);
                            if (ct != null) {
                                this.superId = TextUtil.parseIntSafe(ct);
                            }
                            break;
                        case "ToSuper":
                            ct = this.readValueAttr(parser);
                            if (ct != null) {
                                this.toSuperId = TextUtil.parseIntSafe(ct);
                            }
                            break;
                        case "SubLevel":
                            ct = this.readValueAttr(parser);

                            if (ct != null) {
                                // SubLevel replaces the whole list. Example: "3;8;12" gives [3, 8,
                                // 12]. String.split drops trailing empty parts, so "3;8;" gives
                                // [3, 8].
                                this.subShapeIds.clear();
                                String[] chunks = ct.split("[;]");

                                for (String chunk : chunks) {
                                    this.subShapeIds.add(TextUtil.parseIntSafe(chunk));
                                }
                            }
                            break;
                        case "TogglerID":
                            ct = this.readValueAttr(parser);
                            if (ct != null) {
                                this.togglerId = TextUtil.parseIntSafe(ct);
                            }
                            break;
                        case "DrillerID":
                            ct = this.readValueAttr(parser);
                            if (ct != null) {
                                this.drillerId = TextUtil.parseIntSafe(ct);
                            }
                            break;
                        default:
                            break;
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the V attribute is read. The style id is applied with style2's flag 2 as the second
     * argument.
     */
    public void parseShapeStyle(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            String attributeName = parser.getAttributeName(i);
            if (attributeName.equals("V")) {
                this.style2.applyRotation(TextUtil.parseIntSafe(parser.getAttributeValue(i)), this.style2.hasFlag(2));
            }
        }
    }

    /**
     * From and To each replace their list with the ";"-separated ids in attribute V. Ids are not
     * checked against the document here; the lookups later skip any that do not resolve.
     */
    public final void parseRelations(XmlPullParser parser, String tag) {
        try {
            while (parser.getEventType() != XmlPullParser.END_TAG || !tag.equals(parser.getName())) {
                if (XmlPullParser.START_TAG == parser.getEventType()) {
                    switch (parser.getName()) {
                        case "From":
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    String typeVal = parser.getAttributeValue(i);
                                    this.relatFromIds.clear();
                                    for (String c : typeVal.split("[;]")) {
                                        this.relatFromIds.add(TextUtil.parseIntSafe(c));
                                    }
                                }
                            }
                            break;
                        case "To":
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if ("V".equals(parser.getAttributeName(i))) {
                                    String typeVal = parser.getAttributeValue(i);
                                    this.relatToIds.clear();
                                    for (String c : typeVal.split("[;]")) {
                                        this.relatToIds.add(TextUtil.parseIntSafe(c));
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /** The layout of the branch the shape is in (a topic answers with its own layout). */
    public LayoutMode getLayout() {
        return getLayoutMode();
    }

    @Override
    public LayoutMode getLayoutMode() {
        // Uses the visible owner without skipping locked supers. OLyt_Auto applies when there is
        // no owning topic.
        Topic owner = this.getVisibleOwner(false);

        if (owner != null) {
            return owner.getTopicLayout();
        }
        return LayoutMode.OLyt_Auto;
    }

    /**
     * The id of the sub just before id, hidden subs included. Gives 0 when there is none.
     */
    public int getPrevSibling(int id) {
        return this.getSiblingId(id, true);
    }

    /**
     * LevelData is always written, holding only the nonzero ids. With flag 0x20000, Super and
     * ToSuper keep their ids only when the resolved shape has flag 512, and are written as 0
     * otherwise. SubLevel, Relationship, Geometries, ShapeStyle and StyleMask follow, each only
     * when there is something to write. These are the names parseChildShape, parseLevelData and
     * parseRelations read.
     */
    @Override
    public void writeXml(XmlElement element, int flags) {
        super.writeXml(element, flags);
        XmlElement relatNode;
        StringBuilder builder;

        if ((flags & 0x20000) > 0) {
            relatNode = XmlElement.createTagged("LevelData");
            element.addChild(relatNode);

            if (this.togglerId != 0) {
                XmlAttrs.addIntChild(relatNode, "TogglerID", this.togglerId);
            }
            if (this.drillerId != 0) {
                XmlAttrs.addIntChild(relatNode, "DrillerID", this.drillerId);
            }
            if (this.superId != 0) {
                ShapeNode sup = this.getSuperTopic();

                if (sup != null && sup.hasFlag(512)) {
                    XmlAttrs.addIntChild(relatNode, "Super", this.superId);
                } else {
                    XmlAttrs.addIntChild(relatNode, "Super", 0);
                }
            }
            if (this.toSuperId != 0) {
                ShapeNode tsup = this.getToSuperNode();

                if (tsup != null && tsup.hasFlag(512)) {
                    XmlAttrs.addIntChild(relatNode, "ToSuper", this.toSuperId);
                } else {
                    XmlAttrs.addIntChild(relatNode, "ToSuper", 0);
                }
            }
            builder = new StringBuilder();
            // Example: subs [3, 8, 12] give "3;8;12", the form parseLevelData splits.
            for (int i = 0; i < this.subShapeIds.size(); i++) {
                builder.append(this.subShapeIds.get(i));
                if (i < this.subShapeIds.size() - 1) {
                    builder.append(";");
                }
            }
            if (builder.length() > 0) {
                XmlAttrs.addStringChild(relatNode, "SubLevel", builder.toString());
            }
        } else {
            relatNode = XmlElement.createTagged("LevelData");
            element.addChild(relatNode);
            if (this.togglerId != 0) {
                XmlAttrs.addIntChild(relatNode, "TogglerID", this.togglerId);
            }
            if (this.drillerId != 0) {
                XmlAttrs.addIntChild(relatNode, "DrillerID", this.drillerId);
            }
            if (this.superId != 0) {
                XmlAttrs.addIntChild(relatNode, "Super", this.superId);
            }
            if (this.toSuperId != 0) {
                XmlAttrs.addIntChild(relatNode, "ToSuper", this.toSuperId);
            }
            builder = new StringBuilder();
            for (int i = 0; i < this.subShapeIds.size(); i++) {
                builder.append(this.subShapeIds.get(i));
                if (i < this.subShapeIds.size() - 1) {
                    builder.append(";");
                }
            }
            if (builder.length() > 0) {
                XmlAttrs.addStringChild(relatNode, "SubLevel", builder.toString());
            }
        }
        // Relationship is written only when a relation exists in at least one direction, and each
        // side only when that side has ids.
        if (this.relatFromIds.size() > 0 || this.relatToIds.size() > 0) {
            relatNode = XmlElement.createTagged("Relationship");
            element.addChild(relatNode);

            if (this.relatFromIds.size() > 0) {
                builder = new StringBuilder();
                for (int i = 0; i < this.relatFromIds.size(); i++) {
                    builder.append(this.relatFromIds.get(i));
                    if (i < this.relatFromIds.size() - 1) {
                        builder.append(";");
                    }
                }
                if (builder.length() > 0) {
                    XmlAttrs.addStringChild(relatNode, "From", builder.toString());
                }
            }
            if (this.relatToIds.size() > 0) {
                builder = new StringBuilder();
                for (int i = 0; i < this.relatToIds.size(); i++) {
                    builder.append(this.relatToIds.get(i));
                    if (i < this.relatToIds.size() - 1) {
                        builder.append(";");
                    }
                }
                if (builder.length() > 0) {
                    XmlAttrs.addStringChild(relatNode, "To", builder.toString());
                }
            }
        }
        if (this.geometries.size() > 0) {
            XmlElement g1 = XmlElement.createTagged("Geometries");
            element.addChild(g1);
            for (int i = 0; i < this.geometries.size(); i++) {
                if (this.geometries.get(i) != null) {
                    this.geometries.get(i).writeXml(g1);
                }
            }
        }
        // A style id of 0 is left out; a style mask is written only when it is positive.
        if (this.style2.getRotation() != 0) {
            XmlAttrs.addIntChild(element, "ShapeStyle", this.style2.getRotation());
        }
        if (this.style2.getFlags() > 0) {
            XmlAttrs.addIntChild(element, "StyleMask", this.style2.getFlags());
        }
    }

    @Override
    public void applyScale(float scalex, float scaley, boolean notifyText) {
        // After the base resize, skew recomputes the geometry points from the ratios recorded by
        // setGeometryVisible(true), so the outline follows the new width and height.
        super.applyScale(scalex, scaley, notifyText);
        for (int i = 0; i < this.geometries.size(); i++) {
            this.geometries.get(i).skew(this.width.getValue(), this.height.getValue());
        }
    }

    /**
     * Returns the id of the sub before id. Gives 0 when id is 0 or less, there is no document, id
     * is not listed, or id is first. includeSkipped gives the immediate predecessor. Otherwise the
     * scan steps back past hidden subs (flag 16); a sub that does not resolve ends the scan and
     * its id is returned. Example: subs [2, 5, 7] with 5 hidden give 2 for id 7, or 5 with
     * includeSkipped.
     */
    public int getSiblingId(int id, boolean includeSkipped) {
        if (id > 0 && this.document != null) {
            int i = this.subShapeIds.indexOf(Integer.valueOf(id));

            if (i <= 0) {
                return 0;
            }
            if (includeSkipped) {
                return this.subShapeIds.get(i - 1).intValue();
            }
            i--;
            for (ShapeNode s = this.document.getShapeThemeById(this.subShapeIds.get(i).intValue()); s != null && s.hasFlag(16);
                    s = this.document.getShapeThemeById(this.subShapeIds.get(i).intValue())) {
                // When every earlier sub is hidden the result is 0.
                if (i <= 0) {
                    return 0;
                }
                i--;
            }
            return this.subShapeIds.get(i).intValue();
        }
        return 0;
    }

    /**
     * Mirror of readExtra. Zero ids and empty lists are not written, so a reader sees them as
     * absent. Geometry goes out whenever the shape has any, as in writeXml. The base class writes last.
     */
    @Override
    public void toObject(BackgroundController doc, KWObject obj, int defaultOverride) {
        if (this.togglerId != 0) {
            obj.setTogglerID(this.togglerId);
        }
        if (this.drillerId != 0) {
            obj.setDrillerID(this.drillerId);
        }
        if (this.superId != 0) {
            obj.setSuperID(this.superId);
        }
        if (this.toSuperId != 0) {
            obj.setToSuperID(this.toSuperId);
        }
        int subCount = this.getSubShapeIdList().size();

        if (subCount > 0) {
            long[] subStream = new long[subCount];
            for (int i = 0; i < subCount; i++) {
                subStream[i] = this.subShapeIds.get(i).intValue();
            }
            obj.setSubShapeIDs(subStream);
        }
        int relatFromCount = this.relatFromIds.size();

        if (relatFromCount > 0) {
            long[] fromStream = new long[relatFromCount];
            for (int i = 0; i < relatFromCount; i++) {
                fromStream[i] = this.relatFromIds.get(i).intValue();
            }
            obj.setRelatFromIDs(fromStream);
        }
        int relatToCount = this.relatToIds.size();
        if (relatToCount > 0) {
            long[] toStream = new long[relatToCount];
            for (int i = 0; i < relatToCount; i++) {
                toStream[i] = this.relatToIds.get(i).intValue();
            }
            obj.setRelatToIDs(toStream);
        }
        if (this.hasGeometries()) {
            PathSegList[] ds = new PathSegList[this.geometries.size()];
            for (int i = 0; i < this.geometries.size(); i++) {
                if (this.geometries.get(i) != null) {
                    ds[i] = new PathSegList();
                    this.geometries.get(i).exportTo(ds[i]);
                }
            }
            obj.setGeometries(ds);
        }
        // The style id is written only when it is positive, which is stricter than writeXml's
        // nonzero test.
        if (this.style2.getRotation() > 0) {
            obj.setShapeStyle(this.style2.getRotation());
        }
        if (this.style2.getFlags() > 0) {
            obj.setStyleMask(this.style2.getFlags());
        }
        super.toObject(doc, obj, defaultOverride);
    }

    public void refreshBoundsBase(boolean deep) {
        // Runs the base bounds update, without the outline-based override in this class.
        super.updateBounds(deep);
    }

    /**
     * The sub before subShapeId (getPrevSiblingNode) as a topic, or null.
     */
    public Topic getTopicAt(int subShapeId, boolean skipHidden) {
        Shape prevSibling = this.getPrevSiblingNode(subShapeId, skipHidden);
        if (prevSibling != null) {
            return prevSibling.asListener();
        }
        return null;
    }

    /**
     * Builds a "g" node for the shape under parent. It holds the fill group, the stroke elements
     * and any shadow filter, then a transform, the id, a hidden style for locked shapes, the
     * children's nodes and the text. Shapes with a driller id, and shapes without a document,
     * write nothing.
     */
    @Override
    public void onPropsChanged(DomNode parent, DomNode defs, int flags) {
        if (this.document != null && !this.hasDrillerId()) {
            // altStyle is taken from style here too, as draw does: a web view draws no shape natively.
            this.altStyle.copyFrom(this.style);
            DomNode group = DomNode.newNodeWithTag("g");
            parent.addChild(group);
            PathData render = PathData.obtain();
            boolean needsDropShadow = !this.altStyle.shadow.isDisabled();
            boolean hasOutlineStroke = !this.altStyle.line.isEmpty();
            boolean hasFillArea = !this.altStyle.fill.isNone();
            this.applyGeometries(render);
            RectF contentBounds = new RectF();
            List<DomNode> listElements = new ArrayList<>();
            DomNode filter;
            // The fill is built only for shapes that are not special, or for callouts, and only
            // when the fill path is not empty.
            if ((!this.isSpecialFlag() || this.asGroup() != null) && !render.isEmpty()) {
                if (hasFillArea) {
                    RecordedPath recorded = RecordedPath.obtain();
                    render.drawTo(recorded);
                    // The content bounds are taken from the path before rounding and outlining
                    // change it.
                    recorded.computeBounds(contentBounds, true);
                    recorded.recycle();

                    if (this.getLineStyle().rounding != 0.0f) {
                        render.roundCorners(this.getLineStyle().rounding);
                    }
                    if (this.document.getColorTheme().getMode() == 1 && this.shapeType != ElementId.ID4_Shape) {
                        render.addOutline(render, 1.2f, 6.0f);
                    }
                    // Without flag 4 the shadow is built from the fill path, and the stroke shadow
                    // below is turned off, so the shape gets one shadow.
                    if ((flags & 4) == 0) {
                        filter = ConnectorPainter.buildShadowFilter(this.altStyle, defs, render, false, null);
                        needsDropShadow = false;
                    } else {
                        filter = null;
                    }
                    boolean useLayerCache = !this.altStyle.getHandDrawn().isNone() && this.needsLayerRender();

                    if (useLayerCache) {
                        PathData layerCache = this.applyCache(render, null, flags);
                        render.reset();
                        render.appendPath(layerCache);
                    }
                    // A fill with zero width or height writes no fill group.
                    if (contentBounds.width() > 0.0f && contentBounds.height() > 0.0f) {
                        DomNode fillGroup = DomNode.newNodeWithTag("g");
                        List<DomNode> fillEls = ConnectorPainter.buildFillElementsForTarget(this.altStyle, defs, contentBounds, render, false, false,
                                this.getContext(), useLayerCache, this.style.getHandDrawn().getWidth());

                        // With shadow mode 2 the filter becomes an attribute of the fill group
                        // instead of a node of its own.
                        if (this.altStyle.shadow.mode == 2 && filter != null) {
                            fillGroup.setAttribute("filter", filter.getAttribute("filter"));
                            filter = null;
                        }
                        fillGroup.addChildren(fillEls);
                        listElements.add(fillGroup);
                    }
                } else {
                    if (this.altStyle.shadow.mode != 2) {
                        this.asListener();
                    }
                    filter = null;
                }
            } else {
                filter = null;
            }
            // The stroke path is rebuilt from the geometries that have a line. A relation
            // connector uses its whole page-space outline instead.
            if (!this.isSpecialFlag() && hasOutlineStroke) {
                render.reset();

                if (this.getShapeType() == ElementId.ID4_RelatConnector) {
                    this.buildOutlinePath(render, true);
                } else {
                    this.applyPendingGeometries(render);
                }
                if (this.getLineStyle().rounding != 0.0f) {
                    if (this.shapeType != ElementId.ID4_Boundary && this.shapeType != ElementId.ID4_SummaryTopic
                            && this.shapeType != ElementId.ID4_MMConnector) {
                        render.roundCorners(this.getLineStyle().rounding);
                    }
                }
                if (this.getSuperTopic() == null && this.getLineStyle().rounding != 0.0f) {
                    render.roundCorners(this.getLineStyle().rounding);
                }
                if (this.document.getColorTheme().getMode() == 1 && this.shapeType != ElementId.ID4_Shape) {
                    render.addOutline(render, 1.2f, 6.0f);
                }
                if (!render.isEmpty()) {
                    // Fill types ordered after PT_SolidColor get bounds taken from the stroke path
                    // itself.
                    if (this.getLineStyle().fill.getFillType().ordinal() > FillType.PT_SolidColor.ordinal()) {
                        RecordedPath recorded = RecordedPath.obtain();
                        render.drawTo(recorded);
                        recorded.computeBounds(contentBounds, true);
                        recorded.recycle();
                    }
                    // This stroke shadow is added only when no fill shadow was built above.
                    if (needsDropShadow && (flags & 4) == 0 && !this.altStyle.shadow.isDisabled()) {
                        DomNode shadow = ConnectorPainter.buildShadowFilter(this.altStyle, defs, render, true, null);
                        if (shadow != null) {
                            group.addChild(shadow);
                        }
                    }
                    int connectorStyle = this.asRect() != null ? this.asRect().getShapeTextStyle().getRotation() : 0;
                    listElements.addAll(ConnectorPainter.buildStrokeElements(this.altStyle.line, defs, contentBounds, render, null,
                            connectorStyle, this.getContext(), this.hasGroupParent()));
                }
            }
            render.recycle();

            if (filter != null) {
                group.addChild(filter);
            }
            group.addChildren(listElements);

            DecimalFormat decimalShort = TextUtil.getEnglishDecimalFormat("0.##");
            DecimalFormat decimalLong = TextUtil.getEnglishDecimalFormat("0.#");
            Matrix transform = new Matrix();
            this.getRootMatrix(transform);
            RectF pageBounds = new RectF();

            // With flag 0x800 and global setting 131072, the page area is the union of the
            // non-empty bounds of the selected shape's collected, unlocked shapes. Returning early
            // here leaves the group without a transform, id, children or text.
            if ((flags & 0x800) > 0 && BackgroundController.globalSettings().hasFlag(131072)) {
                EditorController controller = this.document.getDocumentModel().getEditor();
                if (controller == null) {
                    return;
                }
                DiagramShape selected = controller.getSelectedShape();
                if (selected == null) {
                    return;
                }
                Vector<MindShape> shapes = new Vector<>();
                selected.collectChildren(shapes, true, false);

                for (int i = 0; i < shapes.size(); ++i) {
                    if (!shapes.get(i).isEditLocked(false)) {
                        RectF shapeBounds = shapes.get(i).getBoundsFor(15);
                        if (!shapeBounds.isEmpty()) {
                            pageBounds.union(shapeBounds);
                        }
                    }
                }
            } else {
                pageBounds.set(this.document.getBoundsFor(15));
            }

            // Outside a group, the group is shifted so the page area's top-left lands at the
            // writer's margin: page left 100 with margin 20 gives an x offset of -80.
            if (!this.isInPage()) {
                Matrix translate = new Matrix();
                int margin = ConnectorPainter.margin;
                translate.setTranslate(-pageBounds.left + margin, -pageBounds.top + margin);
                transform.setConcat(transform, translate);
            } else {
                transform.set(this.matrix);
            }

            float[] matrixValues = new float[9];
            transform.getValues(matrixValues);

            // Android keeps a 3 by 3 matrix row by row, so entries 0, 3, 1, 4, 2 and 5 give the
            // SVG order a, b, c, d, e, f. Scale and skew keep up to two decimals, and translations
            // keep one. Example: identity with a translation of (12.34, 7) gives
            // matrix(1,0,0,1,12.3,7).
            group.setIdAttribute("transform", TextUtil.formatEnglish("matrix(%s,%s,%s,%s,%s,%s)",
                    decimalShort.format(matrixValues[0]), decimalShort.format(matrixValues[3]),
                    decimalShort.format(matrixValues[1]), decimalShort.format(matrixValues[4]),
                    decimalLong.format(matrixValues[2]), decimalLong.format(matrixValues[5])));
            group.setIdAttribute("id", String.valueOf(this.getId()));
            if (this.isEditLocked(false)) {
                group.setIdAttribute("style", "display:none");
            }
            Vector<Shape> children = this.getChildren();
            for (int index = 0; index < children.size(); index++) {
                children.get(index).onPropsChanged(group, defs, flags);
            }
            if (this.textHolder != null) {
                this.textHolder.writeText(group);
            }
        }
    }

    public void renderBase(int flags) {
        // Runs the base DOM build, without this class's geometry nodes.
        super.onFlagsChanged(flags);
    }

    /**
     * Returns the sub before id in the list. Gives null for id 0 or less, no document, an id not
     * listed, or the first entry. With skipHidden the scan moves back past subs that are missing
     * or edit-locked.
     */
    public MindShape getPrevSiblingNode(int id, boolean skipHidden) {
        if (this.document == null) {
            return null;
        }
        if (id <= 0) {
            return null;
        }
        int index = this.subShapeIds.indexOf(Integer.valueOf(id));
        if (index <= 0) {
            return null;
        }
        if (skipHidden) {
            // nearest preceding sub shape that exists and is not hidden
            for (index--; index >= 0; index--) {
                MindShape result = this.document.getShapeThemeById(this.subShapeIds.get(index).intValue());
                if (result != null && !result.isEditLocked(false)) {
                    return result;
                }
            }
            return null;
        }
        return this.document.getShapeThemeById(this.subShapeIds.get(index - 1).intValue());
    }

    /**
     * Paints the fill and then the line on the canvas. A topic that reports non-empty shape bounds
     * is drawn as that rectangle, placed by the page's root matrix and a translate to the frame's
     * corner; other shapes draw their geometries through their root matrix. The view matrix is
     * applied after either. A fish head with a frame is then drawn a second time from its
     * geometries. The base draw runs last. Shapes that cannot draw, or have no first geometry,
     * skip everything, the base draw included.
     */
    @Override
    public void draw(Canvas c, int flags) {
        if (this.canDraw(flags) && this.getGeometryAt(0) != null) {
            float density;
            // Flag 0x40 draws at density 1 instead of the screen density.
            if ((flags & 0x40) > 0) {
                density = 1.0f;
            } else {
                density = ScreenScale.getDensity();
            }

            // altStyle is rebuilt from style on every draw, so the highlight alpha of 80
            // on gradient stops does not build up across draws.
            this.altStyle.copyFrom(this.style);
            if (this.highlighted) {
                for (int i = 0; i < this.altStyle.fill.getStops().size(); i++) {
                    this.altStyle.fill.getStops().get(i).getSecond().setAlpha(80);
                }
                for (int i = 0; i < this.altStyle.line.fill.getStops().size(); i++) {
                    this.altStyle.line.fill.getStops().get(i).getSecond().setAlpha(80);
                }
            }
            boolean useLayerCache = !this.style.getHandDrawn().isNone() && this.needsLayerRender();
            PathData geom = PathData.obtain();
            Topic topic = this.asListener();
            boolean useFrame;
            if (topic != null) {
                RectF sourceBounds = new RectF();
                if (topic.getShapeBounds(sourceBounds)) {
                    // The frame is moved to the origin here, and the translate below puts it back.
                    // An empty frame, or a getShapeBounds call that fails, falls back to the
                    // geometries.
                    RectFUtils.moveTo(sourceBounds, new PointF());
                    if (!sourceBounds.isEmpty()) {
                        geom.addRect(sourceBounds);
                        useFrame = true;
                    } else {
                        useFrame = false;
                    }
                } else {
                    useFrame = false;
                }
            } else {
                useFrame = false;
            }
            if (!useFrame) {
                this.applyGeometries(geom);
            }
            RectF frame = new RectF();
            Matrix drawMatrix = new Matrix();

            if (useFrame) {
                ShapeNode page = this.getParent().asPage();
                if (page != null) {
                    page.getRootMatrix(drawMatrix);
                }
                if (topic.getShapeBounds(frame) && !frame.isEmpty()) {
                    Matrix m2 = new Matrix();
                    m2.postTranslate(frame.left, frame.top);
                    drawMatrix.postConcat(m2);
                }
            } else {
                this.getRootMatrix(drawMatrix);
            }
            if (!this.document.getViewMatrix().isIdentity()) {
                drawMatrix.postConcat(this.document.getViewMatrix());
            }
            // There are three fill cases: a cached hand-drawn picture, a direct fill, and for a
            // summary without a fill its line fill painted as an area. In every case geom ends up
            // in page space for the line step below.
            if (!this.altStyle.fill.isNone() && !geom.isEmpty()) {
                if (useLayerCache) {
                    boolean[] cacheHit = {false};
                    PathData bakedGeom = this.applyCache(geom, cacheHit, flags);
                    drawMatrix.getValues(new float[9]);
                    RectF targetBounds = new RectF(0.0f, 0.0f, this.getWidth(), this.getHeight());

                    if (!frame.isEmpty()) {
                        targetBounds.set(frame);
                        RectFUtils.moveTo(targetBounds, new PointF());
                    }
                    drawMatrix.mapRect(targetBounds);
                    // On a miss, the fill is rendered again into a new Picture sized to the mapped
                    // bounds, with the path shifted so the box starts at 0, 0; on a hit the stored
                    // picture is drawn again. Example: a mapped box from (100, 50) to (180, 90)
                    // records an 80 by 40 picture and draws it back at (100, 50).
                    if (!cacheHit[0]) {
                        this.picture = new Picture();
                        boolean isDiagram = this.document.getColorTheme().getMode() == 1;
                        bakedGeom.transform(drawMatrix);

                        // Corners are rounded only for shapes drawn from their geometries, not for
                        // framed topics.
                        if (topic == null || !topic.getShapeBounds(new RectF())) {
                            float rounding = this.altStyle.line.rounding;
                            if (rounding != 0.0f && this.shapeType != ElementId.ID4_Summary) {
                                bakedGeom.roundCorners(rounding);
                            }
                        }
                        if (isDiagram && this.shapeType != ElementId.ID4_Shape) {
                            bakedGeom.addOutline(bakedGeom, 1.2f, 6.0f);
                        } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                                && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
                            bakedGeom.roundPoints();
                        }
                        float saveLeft = targetBounds.left;
                        float saveTop = targetBounds.top;
                        bakedGeom.translate(-saveLeft, -saveTop);
                        targetBounds.offset(-targetBounds.left, -targetBounds.top);

                        Canvas rc = this.picture.beginRecording((int) Math.ceil(targetBounds.width()), (int) Math.ceil(targetBounds.height()));
                        this.altStyle.fill.drawWithPath(this.style, bakedGeom, rc, targetBounds, density * this.document.strokeScale, drawMatrix, true);
                        this.picture.endRecording();
                        targetBounds.offset(saveLeft, saveTop);
                    }
                    c.drawPicture(this.picture, targetBounds);
                    geom.transform(drawMatrix);
                } else {
                    RectF measured = this.measureBounds(geom, drawMatrix);
                    measured.offset(-measured.left, -measured.top);
                    this.altStyle.fill.drawWithPath(this.altStyle, geom, c, measured, density * this.document.strokeScale, drawMatrix, false);
                    measured.offset(measured.left, measured.top);
                }
            } else if (this.isSummary()) {
                RectF measured = this.measureBounds(geom, drawMatrix);
                // A summary has no fill of its own, so altStyle's fill takes its line fill.
                this.altStyle.fill.copyFrom(this.altStyle.line.getFill());
                this.altStyle.fill.drawWithPath(this.altStyle, geom, c, measured, density * this.document.strokeScale, drawMatrix, false);
            } else {
                geom.transform(drawMatrix);
            }
            // With a frame, the line is drawn around the frame. An empty line is taken from the
            // nearest super topic whose line is not empty, and nothing is stroked when none has
            // one.
            if (!frame.isEmpty()) {
                RectF measured = this.measureBounds(geom, new Matrix());
                measured.offset(-measured.left, -measured.top);
                boolean isDiagram = this.document.getColorTheme().getMode() == 1;
                LineFormat line = this.altStyle.line;
                if (line.isEmpty()) {
                    // inherit the outline from the nearest ancestor that has one
                    for (Topic sup = this.getSuperShape(); sup != null; sup = sup.getSuperShape()) {
                        line = sup.style.line;
                        if (line != null && !line.isEmpty()) {
                            break;
                        }
                    }
                }
                if (line != null && !line.isEmpty()) {
                    float scale = this.document.strokeScale;
                    line.draw(geom, c, measured, density * scale, density * scale, drawMatrix, isDiagram, false, this.hasGroupParent());
                }
            } else if (!this.altStyle.line.isEmpty()) {
                // Without a frame, the stroke path comes from the geometries that have a line. Its
                // bounds are measured before corner rounding, while the path is mapped to page
                // space.
                PathData pen = PathData.obtain();
                this.applyPendingGeometries(pen);
                RectF measured = this.measureBounds(pen, drawMatrix);
                float rounding = this.altStyle.line.rounding;
                if (rounding > 1.0E-4f && this.shapeType != ElementId.ID4_Summary) {
                    pen.roundCorners(rounding);
                }
                boolean isDiagram = this.document.getColorTheme().getMode() == 1;
                float scale = this.document.strokeScale;
                this.altStyle.line.draw(pen, c, measured, density * scale, density * scale, drawMatrix, isDiagram, false, this.hasGroupParent());
                pen.recycle();
            }
            geom.recycle();
            // A fish head with a frame is drawn again from its own geometries and root matrix,
            // with altStyle rebuilt, over the framed drawing above.
            if (topic != null && this.canRotate() && !frame.isEmpty()) {
                this.altStyle.copyFrom(this.style);
                if (this.highlighted) {
                    for (int i = 0; i < this.altStyle.fill.getStops().size(); i++) {
                        this.altStyle.fill.getStops().get(i).getSecond().setAlpha(80);
                    }
                    for (int i = 0; i < this.altStyle.line.fill.getStops().size(); i++) {
                        this.altStyle.line.fill.getStops().get(i).getSecond().setAlpha(80);
                    }
                }
                boolean useLayerCache2 = !this.style.getHandDrawn().isNone() && this.needsLayerRender();
                PathData geom2 = PathData.obtain();
                this.applyGeometries(geom2);
                Matrix drawMatrix2 = new Matrix();
                this.getRootMatrix(drawMatrix2);
                if (!this.document.getViewMatrix().isIdentity()) {
                    drawMatrix2.postConcat(this.document.getViewMatrix());
                }
                if (!this.altStyle.fill.isNone() && !geom2.isEmpty()) {
                    if (useLayerCache2) {
                        boolean[] cacheHit2 = {false};
                        PathData bakedGeom2 = this.applyCache(geom2, cacheHit2, flags);
                        drawMatrix2.getValues(new float[9]);
                        RectF targetBounds = new RectF(0.0f, 0.0f, this.getWidth(), this.getHeight());
                        if (!frame.isEmpty()) {
                            targetBounds.set(frame);
                            RectFUtils.moveTo(targetBounds, new PointF());
                        }
                        drawMatrix2.mapRect(targetBounds);
                        if (!cacheHit2[0]) {
                            this.picture = new Picture();
                            boolean isDiagram = this.document.getColorTheme().getMode() == 1;
                            bakedGeom2.transform(drawMatrix2);
                            float rounding = this.altStyle.line.rounding;
                            if (rounding != 0.0f && this.shapeType != ElementId.ID4_Summary) {
                                bakedGeom2.roundCorners(rounding);
                            }
                            if (isDiagram && this.shapeType != ElementId.ID4_Shape) {
                                bakedGeom2.addOutline(bakedGeom2, 1.2f, 6.0f);
                            } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                                    && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
                                bakedGeom2.roundPoints();
                            }
                            float saveLeft2 = targetBounds.left;
                            float saveTop2 = targetBounds.top;
                            bakedGeom2.translate(-saveLeft2, -saveTop2);
                            targetBounds.offset(-targetBounds.left, -targetBounds.top);
                            Canvas rc2 = this.picture.beginRecording((int) Math.ceil(targetBounds.width()), (int) Math.ceil(targetBounds.height()));
                            this.altStyle.fill.drawWithPath(this.style, bakedGeom2, rc2, targetBounds, density * this.document.strokeScale, drawMatrix2, true);
                            this.picture.endRecording();
                            targetBounds.offset(saveLeft2, saveTop2);
                        }
                        c.drawPicture(this.picture, targetBounds);
                        geom2.transform(drawMatrix2);
                    } else {
                        RectF measured = this.measureBounds(geom2, drawMatrix2);
                        measured.offset(-measured.left, -measured.top);
                        this.altStyle.fill.drawWithPath(this.altStyle, geom2, c, measured, density * this.document.strokeScale, drawMatrix2, false);
                        measured.offset(measured.left, measured.top);
                    }
                } else if (this.isSummary()) {
                    RectF measured = this.measureBounds(geom2, drawMatrix2);
                    this.altStyle.fill.copyFrom(this.altStyle.line.getFill());
                    this.altStyle.fill.drawWithPath(this.altStyle, geom2, c, measured, density * this.document.strokeScale, drawMatrix2, false);
                } else {
                    geom2.transform(drawMatrix2);
                }
                if (!this.altStyle.line.isEmpty()) {
                    PathData pen = PathData.obtain();
                    this.applyPendingGeometries(pen);
                    RectF measured = this.measureBounds(pen, drawMatrix2);
                    float rounding = this.altStyle.line.rounding;
                    if (rounding > 1.0E-4f && this.shapeType != ElementId.ID4_Summary) {
                        pen.roundCorners(rounding);
                    }
                    boolean isDiagram = this.document.getColorTheme().getMode() == 1;
                    float scale = this.document.strokeScale;
                    this.altStyle.line.draw(pen, c, measured, density * scale, density * scale, drawMatrix2, isDiagram, false, this.hasGroupParent());
                    pen.recycle();
                }
                geom2.recycle();
            }
            super.draw(c, flags);
        }
    }

    @Override
    public boolean hasParentText() {
        // Every type except the plain shape reports parent text.
        return this.getShapeType() != ElementId.ID4_Shape;
    }

    public void drawBase(Canvas c, int flags) {
        // Runs the base draw, without the fill and line painting in this class.
        super.draw(c, flags);
    }

    /**
     * Gives the place of this shape's branch among the root's branches; the main idea is 0.
     * Boundaries and callouts take the value of their child topic or anchor, or -1 when that is
     * missing. Other shapes walk up to the root. Under a main idea, any mode but 2 gives the
     * branch's 1-based position, and mode 3 alternates 1, 2, 1, 2. Mode 2 counts in from both ends
     * for top and bottom layouts, or within one side for map and tree layouts. Anything else gives
     * -1.
     */
    public int getLayoutIndex(int mode) {
        if (this.getShapeType() == ElementId.ID4_MainIdea) {
            return 0;
        }
        if (this.asBoundary() != null) {
            MindShape child = this.asBoundary().findChild(false);
            return child != null ? child.getLayoutIndex(mode) : -1;
        }
        if (this.asGroup() != null) {
            MindShape anchor = this.asGroup().getAnchorShape();
            return anchor != null ? anchor.getLayoutIndex(mode) : -1;
        }
        if (this.getSuperId() == 0) {
            return -1;
        }
        // walk up to the root; branch ends as the root's direct child
        MindShape root = this.getSuperTopic();
        MindShape branch = this;
        // branch trails one step behind root, so when root is reached branch is root's direct
        // child on this path.
        while (root != null && root.getSuperId() != 0) {
            MindShape next = root.getSuperTopic();
            branch = root;
            root = next;
        }
        if (root == null) {
            return -1;
        }
        if (root.getShapeType() == ElementId.ID4_MainIdea) {
            if (mode != 2) {
                int index = branch.getIndexInSuper() + 1;
                if (mode == 3) {
                    // Example: in mode 3 the third branch gives 1 and the fourth gives 2.
                    index %= 2;
                    if (index == 0) {
                        return 2;
                    }
                }
                return index;
            }
            LayoutMode layout;
            if (root.asListener() != null) {
                layout = root.asListener().getTopicLayout();
            } else {
                layout = LayoutMode.OLyt_Auto;
            }
            if (layout == LayoutMode.OLyt_Top || layout == LayoutMode.OLyt_Bottom) {
                int index = branch.getIndexInSuper() + 1;
                // Counts in from whichever end is nearer. Example: five branches give 1, 2, 3, 2,
                // 1.
                return index > root.getSubCount() * 0.5f ? root.getSubCount() - index + 1 : index;
            }
            if (layout == LayoutMode.OLyt_Map || layout == LayoutMode.OLyt_MapACW || layout == LayoutMode.OLyt_MapCW
                    || layout == LayoutMode.OLyt_MapDown || layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_TreeUp
                    || layout == LayoutMode.OLyt_TreeAlt || layout == LayoutMode.OLyt_TreeAltUp) {
                boolean leftSide = branch.getPosition().getXValue() < root.getPosition().getXValue();
                Vector<MindShape> siblings = new Vector<>();
                // leftSide is passed as mirrored, so only the branches on the same side as this
                // one are counted.
                root.collectSiblings(siblings, leftSide);
                int index = siblings.indexOf(branch);
                // For a connector, the topic whose toSuperId equals the connector id stands in for
                // the branch.
                if (branch.asMMConnector() != null) {
                    for (int i = 0; i < siblings.size(); i++) {
                        if (siblings.get(i).getToSuperId() == branch.getIdValue()) {
                            index = i;
                            break;
                        }
                    }
                }
                return index + 1;
            }
        } else if (root.asBoundary() != null || root.asGroup() != null) {
            return root.getLayoutIndex(mode);
        }
        return -1;
    }

    /**
     * Builds this shape's DOM nodes into domNode. Shapes that cannot be drawn are recorded in
     * document.removedIds with their parent's id instead. Shapes without a first geometry return
     * before the base class runs.
     */
    @Override
    public void onFlagsChanged(int flags) {
        if (!this.canDraw(flags)) {
            this.document.removedIds.append(this.getId(), this.parent.getId());
            return;
        }
        if (this.getGeometryAt(0) == null) {
            return;
        }
        // The recording is made before the transform, so pathBounds below is in local space.
        RecordedPath recorded = RecordedPath.obtain();
        this.altStyle.copyFrom(this.style);
        if (this.highlighted) {
            for (int i = 0; i < this.altStyle.fill.getStops().size(); i++) {
                this.altStyle.fill.getStops().get(i).getSecond().setAlpha(80);
            }
            for (int i = 0; i < this.altStyle.line.fill.getStops().size(); i++) {
                this.altStyle.line.fill.getStops().get(i).getSecond().setAlpha(80);
            }
        }
        Matrix drawMatrix = new Matrix();
        RectF frame = new RectF();
        PathData geom = PathData.obtain();
        Topic topic = this.asListener();
        boolean useFrame;
        if (topic != null) {
            RectF frameBounds = new RectF();
            if (topic.getShapeBounds(frameBounds)) {
                ShapeNode page = this.getParent().asPage();
                if (page != null) {
                    page.getRootMatrix(drawMatrix);
                }
                // frame keeps the page position, while frameBounds is moved to the origin for the
                // rectangle path; the translate puts it back in place.
                frame = new RectF(frameBounds);
                RectFUtils.moveTo(frameBounds, new PointF());
                if (!frameBounds.isEmpty()) {
                    geom.addRect(frameBounds);
                    Matrix translate = new Matrix();
                    translate.setTranslate(frame.left, frame.top);
                    drawMatrix.postConcat(translate);
                    useFrame = true;
                } else {
                    useFrame = false;
                }
            } else {
                useFrame = false;
            }
        } else {
            useFrame = false;
        }
        boolean outlineReady;
        if (!useFrame) {
            this.getRootMatrix(drawMatrix);
            // The result tells whether the fill path can also serve as the stroke path, or whether
            // the stroke must be rebuilt below.
            outlineReady = this.applyGeometries(geom);
        } else {
            outlineReady = true;
        }
        if (!this.document.getViewMatrix().isIdentity()) {
            drawMatrix.postConcat(this.document.getViewMatrix());
        }
        boolean isDiagram = this.document.getColorTheme().getMode() == 1;
        // Corners are rounded only for shapes drawn from their geometries, not for framed topics.
        if (topic == null || !topic.getShapeBounds(new RectF())) {
            float rounding = this.altStyle.line.rounding;
            if (rounding != 0.0f && this.shapeType != ElementId.ID4_Summary) {
                geom.roundCorners(rounding);
            }
        }
        geom.drawTo(recorded);
        geom.transform(drawMatrix);
        if (isDiagram && this.shapeType != ElementId.ID4_Shape) {
            geom.addOutline(geom, 1.2f, 6.0f);
        } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
            geom.roundPoints();
        }
        RectF pathBounds = new RectF();
        recorded.computeBounds(pathBounds, false);
        int connectorStyle;
        if (this.asRect() != null) {
            connectorStyle = this.asRect().getShapeTextStyle().getRotation();
        } else {
            connectorStyle = 0;
        }
        List<DomNode> elements = new ArrayList<>();
        DomNode filter = null;
        if (!geom.isEmpty()) {
            DomNode shadow;
            if (!this.altStyle.shadow.isDisabled()) {
                shadow = SvgIds.buildShadowFilter(this.altStyle, geom, false, null);
            } else {
                shadow = null;
            }
            // With no fill (or a summary with no line fill either), only the shadow filter is
            // kept, and only for a topic whose shadow mode is not 2. A summary with a line fill
            // takes the fill branch and uses that line fill as its area.
            if (this.altStyle.fill.isNone() && (this.shapeType != ElementId.ID4_Summary || this.altStyle.line.fill.isNone())) {
                if (this.altStyle.shadow.mode != 2 && this.asListener() != null) {
                    filter = shadow;
                }
            } else {
                DomNode fillGroup = DomNode.newNodeWithTag("g");
                FillStyle fill = this.isSummary() ? this.altStyle.line.getFill() : this.altStyle.fill;
                boolean useLayerCache = !this.style.getHandDrawn().isNone() && this.needsLayerRender();
                if (useLayerCache) {
                    PathData layerCache = this.applyCache(geom, null, flags);
                    geom.reset();
                    geom.appendPath(layerCache);
                }
                float fillAlpha = this.style.getHandDrawn().getWidth();
                filter = shadow;
                List<DomNode> fillElements = SvgIds.buildFillElements(fill, pathBounds, geom, drawMatrix, connectorStyle, false, true, 0.0f, useLayerCache, fillAlpha);
                // With shadow mode 2 the filter becomes an attribute of the fill group instead of
                // a node of its own.
                if (this.altStyle.shadow.mode == 2 && filter != null) {
                    fillGroup.setAttribute("filter", filter.getAttribute("filter"));
                    filter = null;
                }
                fillGroup.addChildren(fillElements);
                elements.add(fillGroup);
            }
        } else {
            geom.transform(drawMatrix);
            filter = null;
        }
        // With a frame, the line comes from the nearest super topic that has one when this shape's
        // line is empty, as in draw.
        if (!frame.isEmpty()) {
            RectF measured = this.measureBounds(geom, new Matrix());
            pathBounds.offset(-measured.left, -measured.top);
            LineFormat line = this.altStyle.line;
            if (line.isEmpty()) {
                for (Topic sup = this.getSuperShape(); sup != null; sup = sup.getSuperShape()) {
                    line = sup.style.line;
                    if (line != null && !line.isEmpty()) {
                        break;
                    }
                }
            }
            if (line != null && !line.isEmpty()) {
                elements.addAll(SvgIds.buildShapeGroups(this.altStyle, this.props, pathBounds, geom, drawMatrix, connectorStyle, 0.0f, this.isConnector(), this.hasGroupParent()));
            }
        } else if (!this.altStyle.line.isEmpty()) {
            // When the fill path differs from the stroke path, the stroke path is rebuilt from the
            // geometries that have a line. It then goes through the same rounding, mapping and
            // outline steps.
            if (!outlineReady) {
                geom.reset();
                this.applyPendingGeometries(geom);
                float rounding = this.altStyle.line.rounding;
                if (rounding != 0.0f && this.shapeType != ElementId.ID4_Summary) {
                    geom.roundCorners(rounding);
                }
                geom.transform(drawMatrix);
                if (isDiagram && this.shapeType != ElementId.ID4_Shape) {
                    geom.addOutline(geom, 1.2f, 6.0f);
                } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                        && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
                    geom.roundPoints();
                }
            }
            recorded.computeBounds(pathBounds, false);
            elements.addAll(SvgIds.buildShapeGroups(this.altStyle, this.props, pathBounds, geom, drawMatrix, connectorStyle, 0.0f, this.isConnector(), this.hasGroupParent()));
        }
        if (filter != null) {
            this.props.addChild(filter);
        }
        this.props.addChildren(elements);
        // A fish head with a frame is written a second time from its own geometries and root
        // matrix, as draw paints it, so its nodes follow the framed ones in props.
        if (topic != null && this.canRotate() && !frame.isEmpty()) {
            this.altStyle.copyFrom(this.style);
            if (this.highlighted) {
                for (int i = 0; i < this.altStyle.fill.getStops().size(); i++) {
                    this.altStyle.fill.getStops().get(i).getSecond().setAlpha(80);
                }
                for (int i = 0; i < this.altStyle.line.fill.getStops().size(); i++) {
                    this.altStyle.line.fill.getStops().get(i).getSecond().setAlpha(80);
                }
            }
            recorded.reset();
            geom.reset();
            drawMatrix.reset();
            this.getRootMatrix(drawMatrix);
            boolean outlineReady2 = this.applyGeometries(geom);
            if (!this.document.getViewMatrix().isIdentity()) {
                drawMatrix.postConcat(this.document.getViewMatrix());
            }
            boolean isDiagram2 = this.document.getColorTheme().getMode() == 1;
            float rounding = this.altStyle.line.rounding;
            if (rounding != 0.0f && this.shapeType != ElementId.ID4_Summary) {
                geom.roundCorners(rounding);
            }
            geom.drawTo(recorded);
            geom.transform(drawMatrix);
            if (isDiagram2 && this.shapeType != ElementId.ID4_Shape) {
                geom.addOutline(geom, 1.2f, 6.0f);
            } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                    && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
                geom.roundPoints();
            }
            RectF pathBounds2 = new RectF();
            recorded.computeBounds(pathBounds2, false);
            int connectorStyle2;
            if (this.asRect() != null) {
                connectorStyle2 = this.asRect().getShapeTextStyle().getRotation();
            } else {
                connectorStyle2 = 0;
            }
            List<DomNode> elements2 = new ArrayList<>();
            DomNode filter2;
            if (!geom.isEmpty()) {
                if (!this.altStyle.shadow.isDisabled()) {
                    filter2 = SvgIds.buildShadowFilter(this.altStyle, geom, false, null);
                } else {
                    filter2 = null;
                }
                if (this.altStyle.fill.isNone() && (this.shapeType != ElementId.ID4_Summary || this.altStyle.line.fill.isNone())) {
                    if (this.altStyle.shadow.mode == 2 || this.asListener() == null) {
                        filter2 = null;
                    }
                } else {
                    DomNode fillGroup = DomNode.newNodeWithTag("g");
                    FillStyle fill = this.isSummary() ? this.altStyle.line.getFill() : this.altStyle.fill;
                    boolean useLayerCache2 = !this.style.getHandDrawn().isNone() && this.needsLayerRender();
                    if (useLayerCache2) {
                        PathData layerCache = this.applyCache(geom, null, flags);
                        geom.reset();
                        geom.appendPath(layerCache);
                    }
                    List<DomNode> fillElements = SvgIds.buildFillElements(fill, pathBounds2, geom, drawMatrix, connectorStyle2, false, true, 0.0f,
                            useLayerCache2, this.style.getHandDrawn().getWidth());
                    if (this.altStyle.shadow.mode == 2 && filter2 != null) {
                        fillGroup.setAttribute("filter", filter2.getAttribute("filter"));
                        filter2 = null;
                    }
                    fillGroup.addChildren(fillElements);
                    elements2.add(fillGroup);
                }
            } else {
                geom.transform(drawMatrix);
                filter2 = null;
            }
            if (!this.altStyle.line.isEmpty()) {
                if (!outlineReady2) {
                    geom.reset();
                    this.applyPendingGeometries(geom);
                    float rounding2 = this.altStyle.line.rounding;
                    if (rounding2 != 0.0f && this.shapeType != ElementId.ID4_Summary) {
                        geom.roundCorners(rounding2);
                    }
                    geom.transform(drawMatrix);
                    if (isDiagram2 && this.shapeType != ElementId.ID4_Shape) {
                        geom.addOutline(geom, 1.2f, 6.0f);
                    } else if (this.shapeType.ordinal() >= ElementId.ID4_MainIdea.ordinal()
                            && this.shapeType.ordinal() < ElementId.ID4_Boundary.ordinal()) {
                        geom.roundPoints();
                    }
                }
                recorded.computeBounds(pathBounds2, false);
                elements2.addAll(SvgIds.buildShapeGroups(this.altStyle, this.props, pathBounds2, geom, drawMatrix, connectorStyle2, 0.0f, this.isConnector(), this.hasGroupParent()));
            }
            if (filter2 != null) {
                this.props.addChild(filter2);
            }
            this.props.addChildren(elements2);
        }
        recorded.recycle();
        geom.recycle();
        // The base DOM build runs after this shape's own nodes are added.
        super.onFlagsChanged(flags);
    }

    /**
     * Reads back what saveState wrote, with spanIndices[0] as the shared read cursor. The base
     * reads first because the base wrote first, and the kind bits must match the ones used when
     * saving, or the cursor goes out of step. Geometry sizes are read before any geometry, then
     * each geometry reads its own data, advancing the cursor and offsets.
     */
    @Override
    public void paintShape(TextRunState textRunState, int[] spanIndices, int[] offsets, int[] flags) {
        if (textRunState == null) {
            return;
        }
        super.paintShape(textRunState, spanIndices, offsets, flags);

        if ((textRunState.kind & 1) != 0) {
            int count = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            this.subShapeIds.clear();
            for (int i = spanIndices[0]; i < spanIndices[0] + count; i++) {
                this.subShapeIds.add(textRunState.spanStarts.get(i));
            }
            spanIndices[0] += count;
            this.superId = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            this.toSuperId = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            int relatToCount = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            this.relatToIds.clear();
            for (int i = spanIndices[0]; i < spanIndices[0] + relatToCount; i++) {
                this.relatToIds.add(textRunState.spanStarts.get(i));
            }
            spanIndices[0] += relatToCount;
            int relatFromCount = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            this.relatFromIds.clear();
            for (int i = spanIndices[0]; i < spanIndices[0] + relatFromCount; i++) {
                this.relatFromIds.add(textRunState.spanStarts.get(i));
            }
            spanIndices[0] += relatFromCount;
            this.togglerId = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            this.drillerId = textRunState.spanStarts.get(spanIndices[0]++).intValue();
        }
        if ((textRunState.kind & 4) != 0) {
            // A nonzero value restores flag 256 and zero clears it, matching the 1 or 0 saveState
            // wrote.
            if (textRunState.spanStarts.get(spanIndices[0]++).intValue() != 0) {
                this.addFlags(256, false);
            } else {
                this.clearFlags(256);
            }
            int count = textRunState.spanStarts.get(spanIndices[0]++).intValue();
            Vector<Integer> sizes = new Vector<>();
            for (int i = 0; i < count; i++) {
                sizes.add(textRunState.spanStarts.get(spanIndices[0]++));
            }
            this.clearGeometries();
            for (int i = 0; i < count; i++) {
                PathGeometry shape = new PathGeometry();
                shape.readData(textRunState.spanStarts, textRunState.spanSizes, spanIndices, offsets, sizes.get(i));
                this.geometries.add(shape);
            }
        }
        this.style2.readFrom(textRunState, spanIndices, offsets, flags);
    }

    /**
     * Sets flag on this shape, then spreads it. Upward it goes along the super chain to the root.
     * Downward it goes to each sub and, unless sourceOnly, that sub's connector to super, then to
     * the topic's callouts. It also reaches each boundary whose children all carry the flag, that
     * boundary's parent topic, and that topic's direct subs and connectors. A downward step skips
     * a shape that already has the flag, so branches already flagged are not walked again. A flag
     * of 0 sets nothing, but the walk still runs.
     */
    public void propagateFlags(int flag, boolean upward, boolean sourceOnly) {
        if (flag != 0) {
            this.flags |= flag;
        }
        if (this.document == null) {
            return;
        }
        if (upward) {
            if (this.superId == 0) {
                return;
            }
            MindShape superTopic = this.document.getShapeThemeById(this.superId);
            if (superTopic != null) {
                superTopic.propagateFlags(flag, upward, sourceOnly);
            }
        } else {
            for (int i = 0; i < this.subShapeIds.size(); i++) {
                MindShape subShape = this.document.getShapeThemeById(this.subShapeIds.get(i).intValue());
                if (subShape != null) {
                    if (!sourceOnly) {
                        MindShape toSuper = subShape.getToSuperNode();
                        // A connector is flagged only while its sub still lacks the flag, so a sub
                        // flagged earlier does not flag its connector again.
                        if (toSuper != null && !subShape.hasFlag(flag)) {
                            toSuper.propagateFlags(flag, false, false);
                        }
                    }
                    if (!subShape.hasFlag(flag)) {
                        subShape.propagateFlags(flag, upward, sourceOnly);
                    }
                }
            }
            Topic topic = this.asListener();
            if (topic != null) {
                Vector<CalloutShape> callouts = new Vector<>();
                topic.collectCallouts(callouts, false);
                for (int i = 0; i < callouts.size(); i++) {
                    if (!callouts.get(i).hasFlag(flag)) {
                        callouts.get(i).propagateFlags(flag, upward, sourceOnly);
                    }
                }
                Vector<BoundaryShape> boundaries = new Vector<>();
                topic.collectConnectors(boundaries);
                for (int i = 0; i < boundaries.size(); i++) {
                    if (boundaries.get(i).allChildrenHaveFlag(flag) && !boundaries.get(i).hasFlag(flag)) {
                        boundaries.get(i).propagateFlags(flag, upward, sourceOnly);
                        Topic attached = boundaries.get(i).getParentTopic();
                        if (attached != null) {
                            if (!attached.hasFlag(flag)) {
                                attached.propagateFlags(flag, upward, sourceOnly);
                            }
                            Vector<MindShape> subs = new Vector<>();
                            attached.collectTree(subs, false, true, false);
                            for (int j = 0; j < subs.size(); j++) {
                                if (!subs.get(j).hasFlag(flag)) {
                                    subs.get(j).propagateFlags(flag, upward, sourceOnly);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public List<Integer> getRelatFromIds() {
        return this.relatFromIds;
    }

    /**
     * Ignores 0, and ids already in the list.
     */
    public void addRelatFrom(int id) {
        if (id == 0) {
            return;
        }
        if (this.relatFromIds.contains(id)) {
            return;
        }
        this.relatFromIds.add(Integer.valueOf(id));
    }

    public List<Integer> getRelatToIds() {
        return this.relatToIds;
    }

    /**
     * Ignores 0, and ids already in the list.
     */
    public void addRelatTo(int id) {
        if (id == 0) {
            return;
        }
        if (this.relatToIds.contains(id)) {
            return;
        }
        this.relatToIds.add(Integer.valueOf(id));
    }

    /**
     * With fromShape, returns the first resolvable connector in relatFromIds that starts at h.
     * Otherwise it returns the first in relatToIds that ends at h. Gives null for a null h or no
     * match.
     */
    public ConnectorShape findRelation(MindShape h, boolean fromShape) {
        if (h == null) {
            return null;
        }
        if (fromShape) {
            for (int i = 0; i < this.relatFromIds.size(); ++i) {
                ConnectorShape rc = this.document.getRelatConnectorById(this.relatFromIds.get(i));
                if (rc != null && h.getIdValue() == rc.getFromShapeId()) {
                    return rc;
                }
            }
        } else {
            for (int i = 0; i < this.relatToIds.size(); ++i) {
                ConnectorShape rc = this.document.getRelatConnectorById(this.relatToIds.get(i));
                if (rc != null && h.getIdValue() == rc.getToShapeId()) {
                    return rc;
                }
            }
        }
        return null;
    }

    /**
     * Adds sub's id and sets sub's superId to this shape's id. Nothing happens when sub is null or
     * already listed. An empty list, or relId -1, appends. relId 0 or this shape's own id puts sub
     * first. Any other relId places sub after or before that entry, and when relId is not found,
     * sub goes last (after) or first. Example: subs [3, 5] with relId 3 give [3, X, 5] after and
     * [X, 3, 5] before. sub stays in any earlier super's list.
     */
    public void insertSubShape(MindShape sub, int relId, boolean after) {
        if (sub != null && !this.subShapeIds.contains(sub.getIdValue())) {
            if (this.subShapeIds.size() != 0 && relId != -1) {
                if (relId != 0 && relId != this.getIdValue()) {
                    boolean added = false;

                    for (int sha = 0; sha < this.subShapeIds.size(); ++sha) {
                        if (this.subShapeIds.get(sha).intValue() != relId) {
                            continue;
                        }
                        if (after) {
                            if (sha >= this.subShapeIds.size() - 1) {
                                this.subShapeIds.add(Integer.valueOf(sub.getIdValue()));
                            } else {
                                this.subShapeIds.add(sha + 1, Integer.valueOf(sub.getIdValue()));
                            }
                        } else {
                            this.subShapeIds.add(sha, Integer.valueOf(sub.getIdValue()));
                        }
                        sub.setSuperId(this.getIdValue());
                        added = true;
                        break;
                    }

                    if (!added) {
                        if (after) {
                            this.subShapeIds.add(Integer.valueOf(sub.getIdValue()));
                        } else {
                            this.subShapeIds.add(0, Integer.valueOf(sub.getIdValue()));
                        }
                        sub.setSuperId(this.getIdValue());
                    }
                    return;
                }
                this.subShapeIds.add(0, Integer.valueOf(sub.getIdValue()));
                sub.setSuperId(this.getIdValue());
                return;
            }
            this.subShapeIds.add(Integer.valueOf(sub.getIdValue()));
            sub.setSuperId(this.getIdValue());
        }
    }

    /**
     * For each resolvable connector in relatToIds it adds the connector (with includeConnectors)
     * and then its to-shape. It then does the same for relatFromIds with each from-shape.
     * Duplicates are not filtered out.
     */
    public void collectRelations(Vector<MindShape> topics, boolean includeConnectors) {
        if (this.document == null) {
            return;
        }
        for (int i = 0; i < this.relatToIds.size(); ++i) {
            ConnectorShape rc = this.document.getRelatConnectorById(this.relatToIds.get(i));
            if (rc != null) {
                if (includeConnectors) {
                    topics.add(rc);
                }
                MindShape tp = rc.getToShape();
                if (tp != null) {
                    topics.add(tp);
                }
            }
        }
        for (int i = 0; i < this.relatFromIds.size(); ++i) {
            ConnectorShape rc = this.document.getRelatConnectorById(this.relatFromIds.get(i));
            if (rc != null) {
                if (includeConnectors) {
                    topics.add(rc);
                }
                MindShape tp = rc.getFromShape();
                if (tp != null) {
                    topics.add(tp);
                }
            }
        }
    }

    public void collectAll(Vector<MindShape> nodes, boolean dirtyOnly) {
        // Runs collectChildren with the flag cleared afterwards.
        this.collectChildren(nodes, dirtyOnly, false);
    }

    /**
     * Clears flag on this shape, then on connected shapes that still carry it. Upward it goes
     * along the super chain, stopping at the first super without the flag. Downward it reaches
     * each sub and that sub's connector, the callouts, and each flagged boundary with its parent
     * topic and that topic's direct subs. Unlike propagateFlags, a boundary needs only to carry
     * the flag itself, and connectors are cleared even when sourceOnly-style limits would apply
     * there.
     */
    public void clearFlag(int flag, boolean upward) {
        if (flag != 0) {
            this.flags &= ~flag;
        }
        if (this.document == null) {
            return;
        }
        if (upward) {
            if (this.superId == 0) {
                return;
            }
            MindShape superTopic = this.document.getShapeThemeById(this.superId);
            if (superTopic != null && superTopic.hasFlag(flag)) {
                superTopic.clearFlag(flag, upward);
            }
        } else {
            for (int i = 0; i < this.subShapeIds.size(); i++) {
                MindShape subShape = this.document.getShapeThemeById(this.subShapeIds.get(i).intValue());
                if (subShape != null) {
                    MindMapConnector toSuper = subShape.getToSuperNode();
                    if (toSuper != null && toSuper.hasFlag(flag)) {
                        toSuper.clearFlag(flag, false);
                    }
                    if (subShape.hasFlag(flag)) {
                        subShape.clearFlag(flag, upward);
                    }
                }
            }
            Topic topic = this.asListener();
            if (topic != null) {
                Vector<CalloutShape> callouts = new Vector<>();
                topic.collectCallouts(callouts, false);
                for (int i = 0; i < callouts.size(); i++) {
                    if (callouts.get(i).hasFlag(flag)) {
                        callouts.get(i).clearFlag(flag, upward);
                    }
                }
                Vector<BoundaryShape> boundaries = new Vector<>();
                topic.collectConnectors(boundaries);
                for (int i = 0; i < boundaries.size(); i++) {
                    if (boundaries.get(i).hasFlag(flag)) {
                        boundaries.get(i).clearFlag(flag, upward);
                        Topic attached = boundaries.get(i).getParentTopic();
                        if (attached != null) {
                            if (attached.hasFlag(flag)) {
                                attached.clearFlag(flag, upward);
                            }
                            Vector<MindShape> subs = new Vector<>();
                            attached.collectTree(subs, false, true, false);
                            for (int j = 0; j < subs.size(); j++) {
                                if (subs.get(j).hasFlag(flag)) {
                                    subs.get(j).clearFlag(flag, upward);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 4096, the mark that collectChildren and addSelfTo collect, on this shape and its
     * subtree. A shape already marked stops the walk, so each shape is handled once. skipToSuper
     * leaves only this shape's connector to super unmarked, since the subs are always called with
     * false. With checkEnds a relation connector is marked only when its other end is already
     * marked.
     */
    public void markDirty(boolean skipToSuper, boolean checkEnds) {
        if (this.document != null && !this.hasFlag(4096)) {
            this.addFlags(4096, false);
            if (!skipToSuper) {
                ShapeNode s = this.document.getShapeThemeById(this.toSuperId);
                if (s != null && !s.hasFlag(4096)) {
                    s.addFlags(4096, false);
                }
            }
            if (checkEnds) {
                // connectors are marked only when their other end is marked too
                for (int step = 0; step < this.relatToIds.size(); step++) {
                    ConnectorShape rc = this.document.getRelatConnectorById(this.relatToIds.get(step));
                    if (rc != null && !rc.hasFlag(4096)) {
                        ShapeNode s = this.document.getTopicById(rc.getToShapeId());
                        if (s != null && s.hasFlag(4096)) {
                            rc.addFlags(4096, false);
                        }
                    }
                }
                for (int step = 0; step < this.relatFromIds.size(); step++) {
                    ConnectorShape rc = this.document.getRelatConnectorById(this.relatFromIds.get(step));
                    if (rc != null && !rc.hasFlag(4096)) {
                        ShapeNode s = this.document.getTopicById(rc.getFromShapeId());
                        if (s != null && s.hasFlag(4096)) {
                            rc.addFlags(4096, false);
                        }
                    }
                }
            } else {
                for (int step = 0; step < this.relatToIds.size(); step++) {
                    ShapeNode s = this.document.getRelatConnectorById(this.relatToIds.get(step));
                    if (s != null && !s.hasFlag(4096)) {
                        s.addFlags(4096, false);
                    }
                }
                for (int step = 0; step < this.relatFromIds.size(); step++) {
                    ShapeNode s = this.document.getRelatConnectorById(this.relatFromIds.get(step));
                    if (s != null && !s.hasFlag(4096)) {
                        s.addFlags(4096, false);
                    }
                }
            }
            // Subs are marked after this shape's relations are checked, which the worked example
            // above depends on.
            for (int step = 0; step < this.subShapeIds.size(); step++) {
                MindShape sub = this.document.getShapeThemeById(this.subShapeIds.get(step).intValue());
                if (sub != null) {
                    sub.markDirty(false, checkEnds);
                }
            }
        }
    }

    /**
     * Removes only the first entry equal to id.
     */
    public void removeRelatFrom(int id) {
        for (int step = 0; step < this.relatFromIds.size(); step++) {
            if (id == this.relatFromIds.get(step).intValue()) {
                this.relatFromIds.remove(step);
                break;
            }
        }
    }

    /**
     * Looks up the relation ids themselves, so topics receives the connector shapes, not the
     * shapes at their far ends as collectRelations gives.
     */
    public void collectRelatedTopics(Vector<MindShape> topics) {
        if (this.document == null) {
            return;
        }
        for (int step = 0; step < this.relatToIds.size(); step++) {
            MindShape h = this.document.getShapeThemeById(this.relatToIds.get(step).intValue());
            if (h != null) {
                topics.add(h);
            }
        }
        for (int step = 0; step < this.relatFromIds.size(); step++) {
            MindShape h = this.document.getShapeThemeById(this.relatFromIds.get(step).intValue());
            if (h != null) {
                topics.add(h);
            }
        }
    }

    public void removeRelatTo(int id) {
        for (int i = 0; i < this.relatToIds.size(); i++) {
            if (id == this.relatToIds.get(i).intValue()) {
                this.relatToIds.remove(i);
            }
        }
    }

    /**
     * Copies ids, style2 and each geometry onto the base copy, clearing the copy's geometries
     * first. With flag 4 it also copies the hand-drawn cache entries and records the picture again
     * into the copy. The copy's next draw can then hit the cache without rendering the fill again.
     * Gives null when the base copy fails.
     */
    @Override
    public MindShape copyShape(int flags) {
        Shape copy = super.copyShape(flags);
        if (copy == null) {
            return null;
        }
        MindShape sh = copy.asEdge();
        sh.togglerId = this.togglerId;
        sh.drillerId = this.drillerId;
        sh.superId = this.superId;
        sh.toSuperId = this.toSuperId;
        sh.subShapeIds.addAll(this.subShapeIds);
        sh.relatFromIds.addAll(this.relatFromIds);
        sh.relatToIds.addAll(this.relatToIds);
        sh.style2.copyFrom(this.style2);
        sh.clearGeometries();
        for (int i = 0; i < this.geometries.size(); i++) {
            sh.geometries.add(this.geometries.get(i).copy());
        }
        if ((flags & 4) != 0) {
            for (app.sketch.hatch.ShapeStyle key : this.sketchCache.keySet()) {
                app.sketch.hatch.ShapeStyle keyCopy = key.clone();
                PathData cached = this.sketchCache.get(key);
                if (cached != null) {
                    PathData cachedCopy = new PathData();
                    cachedCopy.copyFrom(cached);
                    sh.sketchCache.put(keyCopy, cachedCopy);
                    if (this.picture != null) {
                        (sh.picture = new Picture()).beginRecording(this.picture.getWidth(), this.picture.getHeight()).drawPicture(this.picture);
                        sh.picture.endRecording();
                    }
                }
            }
        }
        return sh;
    }

    public void removeSubShape(MindShape shape) {
        if (shape == null) {
            return;
        }
        this.removeSubId(shape.getIdValue());
    }

    @Override
    public boolean isLocked() {
        return this.isEditLocked(false);
    }

    /**
     * The given geometries are added as they are, not copied, and refreshGeometry runs after the
     * list is replaced.
     */
    public void replaceGeometries(Vector<PathGeometry> g) {
        this.clearGeometries();
        this.geometries.addAll(g);
        this.refreshGeometry();
    }

    /**
     * Removes only the first entry equal to id, and ignores 0. The removed shape's superId is left
     * unchanged.
     */
    public void removeSubId(int id) {
        if (id == 0) {
            return;
        }
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            if (this.subShapeIds.get(i).intValue() == id) {
                this.subShapeIds.remove(i);
                break;
            }
        }
    }

    @Override
    public MindShape asEdge() {
        return this;
    }

    /**
     * Does nothing in this class; registerId calls it before the base registration.
     */
    public void prepareWrite(BackgroundController doc) {
    }

    /**
     * Appends the sub topics in list order, and with deep their sub topics after each. skipHidden
     * passes over edit-locked topics (as findVisibleSubTopic does); ignoreCollapsed gives no sub
     * topics for a collapsed topic (as countSubs does).
     */
    public void collectChildren(Vector<Topic> topics, boolean deep, boolean skipHidden, boolean ignoreCollapsed) {
        if (this.document == null || ignoreCollapsed && this.asListener() != null && this.asListener().isCollapsed()) {
            return;
        }
        for (int i = 0; i < this.subShapeIds.size(); i++) {
            Topic sub = this.document.getTopicById(this.subShapeIds.get(i).intValue());
            // A hidden sub is left out together with its whole subtree.
            if (sub != null && (!skipHidden || !sub.isEditLocked(false))) {
                topics.add(sub);
                if (deep) {
                    sub.collectChildren(topics, true, skipHidden, ignoreCollapsed);
                }
            }
        }
    }
}
