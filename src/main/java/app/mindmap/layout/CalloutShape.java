/*
 * Models a callout topic that belongs to another shape, found by calloutId or else by superId, and
 * keeps its outline shaped as a bubble whose pointer reaches that shape. The base outline in
 * geometry comes from the theme's shape schemes, chosen by the number style2.getRotation() returns
 * in the 300–399 range. updateRoute and computeRoute intersect a center-to-center line with both
 * outlines and write the drawable result into the inherited geometries list, either as a triangle
 * pointer merged into the outline or, in line mode, as a separate straight segment. Layout choices
 * come from the anchor topic through resolveLayoutMode and are narrowed by lockedLayout. State
 * goes to XML (writeXml/parseChildShape), to KWObject (toObject/readExtra) and to TextRunState
 * snapshots (saveState/paintShape), and each pair keeps the same fields and order.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import app.diagram.theme.GeometryList;
import app.diagram.theme.StyleMetrics;
import app.edit.command.ActionManager;
import app.edit.command.TextRunState;
import app.format.types.ElementId;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.sector.geom.PathGeometry;
import app.sector.geom.PathSegment;
import app.util.TextUtil;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * asGroup is overridden to return this, so code holding a Shape or Topic uses a non-null asGroup()
 * to reach the callout fields; copyShape, clone and copyFrom rely on that cast.
 */
public class CalloutShape extends Topic implements Cloneable {
    // id of the shape the callout points at
    public int calloutId;
    /**
     * setGeometry replaces it by reference. computeRoute skews it to the current width and height
     * before each route. It is written under OriginalPath. computeRoute otherwise only reads it,
     * except for open outlines of two to four segments, which it reloads.
     */
    public PathGeometry geometry;// original callout outline
    /**
     * layoutMode2 is the anchor's layout, captured by setAnchorFrom or set directly.
     * resolvedLayoutMode caches resolveLayoutMode for the anchor and is refreshed by
     * updateResolvedLayout, applyLayoutPreference and paintShape.
     */
    public LayoutMode layoutMode2, resolvedLayoutMode;
    /**
     * computeRoute sets this when asked to refresh and finds no clean crossing with the anchor,
     * and clears it when it finds one. While it is set, finishMove skips the base move handling
     * once.
     */
    public boolean pathDirty;
    /**
     * lineMode 0 merges a triangle pointer into the outline, and any other value draws a straight
     * connector; parsing turns values above 1 into 1, and toObject writes it only when it is 1.
     * layoutDir defaults to 2, which toObject treats as the value not to write.
     */
    public int lineMode, layoutDir;

    /**
     * lineMode 0 and layoutDir 2 are the values toObject skips, and calloutId keeps the field
     * default 0, which toObject also skips, so a fresh callout writes no callout fields.
     */
    public CalloutShape(Context context) {
        super(context);
        shapeType = ElementId.ID4_Callout;
        geometry = new PathGeometry();
        layoutMode2 = LayoutMode.OLyt_Auto;
        resolvedLayoutMode = layoutMode2;
        pathDirty = false;
        lineMode = 0;
        layoutDir = 2;
    }

    /**
     * Unions the base bounds with the document-space outline of every inherited geometry, so a
     * pointer that reaches outside the width by height box still lies within bounds.
     */
    @Override
    public void updateBounds(boolean includeChildren) {
       super.updateBounds(includeChildren);
       // PathData comes from a pool and must be recycled after use, as the last step does.
       PathData pathData = PathData.obtain();
       applyGeometries(pathData);
       // computeRoute stores geometries relative to the shape's top-left corner, so the matrix
       // maps them into the same space as bounds before the union.
       pathData.transform(matrix);
       bounds.union(computeBounds(pathData, position.toPointF()));
       pathData.recycle();
    }

    /**
     * Reapplies the theme's layout parameters. It aligns to theme.mode when coupling a peer, then
     * loads the scheme outline numbered theme.getCount(), sets line rounding and re-routes,
     * keeping the center fixed.
     */
    @Override
    public void applyLayoutParams(StyleMetrics theme, boolean couplePeer, boolean affectGeom) {
        // Alignment changes only when coupling a peer and the theme mode differs from the current
        // alignment, and the level is clamped first.
        if (couplePeer && theme.mode != style2.getAlignment()) {
            style2.applyAlignment(LayoutConstants.clampLevel(theme.getMode()), true);
        }

        // Without coupling, a callout whose text style carries flag 2 keeps its geometry and
        // relations untouched; createFloatingTopic and createMainTopic clear this flag on the
        // topics they create.
        if (!couplePeer && getShapeTextStyle().hasFlag(2)) {
            return;
        }

        GeometryList geomList = new GeometryList();
        document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(theme.getCount(), geomList);
        // applyRotation receives the same scheme number, so style2.getRotation() afterwards names
        // the outline just loaded, and the rounding choice below depends on it.
        style2.applyRotation(theme.getCount(), false);
        // Scheme 301 alone gets line rounding SPACING_SMALL and every other value gets 0, the same
        // rule isAcceptingHit applies.
        if (style2.getRotation() == 301) {
            style.line.rounding = LayoutConstants.SPACING_SMALL;
        } else {
            style.line.rounding = 0;
        }

        // Captured before setGeometry so the center can be put back after the outline and the
        // layout change.
        PointF oldCenter = position.toPointF();
        // When the scheme has no geometry, the outline, center and route stay as they were and
        // only relations are updated.
        if (geomList.getGeometryCount() > 0) {
            setGeometry(geomList.getGeometries().get(0));
            if (!affectGeom) {
                this.asListener();
                this.asListener();
                this.refreshLayout();
            }

            // The center is set first, then the matrix, then the route: computeRoute maps outlines
            // with matrix, so a stale matrix would place the pointer wrongly.
            this.setCenter(oldCenter);
            updateMatrix();
            reattachToAnchor();
        }

        this.updateRelations();
    }

    /**
     * Re-lays out the map around this callout after it is detached. In callout-layout documents a
     * floating callout (superId 0) relays out the whole map; in other documents it relays out only
     * itself and its route. An attached callout on an anchor that answers asLine is first aligned
     * vertically to its anchor point. The document layout and the editor view are refreshed last.
     */
    @Override
    public void onDetach() {
        // Without a document there is nothing to lay out or refresh.
        if (document == null) return;
        refreshLayout();
        if (this.superId == 0) {
            BackgroundController doc = document.getDocumentModel();
            if (doc != null && doc.isCalloutLayout()) {
                if (document.isLayoutAnyFor(this)) {
                    PointF before = ConnectPoints.getAnchorPoint(this);
                    PointF after = ConnectPoints.getAnchorPoint(this);
                    float dx = after.x - before.x, dy = after.y - before.y;
                    // Every collected descendant except this shape is shifted by the movement of
                    // the anchor point, which keeps the subtree in place relative to the callout;
                    // the selection then moves to the nearest visible ancestor.
                    Vector<MindShape> subs = new Vector<MindShape>();
                    this.collectChildren(subs, false, false);
                    for (int i = 0; i < subs.size(); i++) {
                        if (subs.get(i) != this) {
                            subs.get(i).moveBy(dx, dy);
                        }
                    }
                    document.resetNodeSelection(this.getVisibleAncestor(true));
                }
                // Callout-layout documents relay out the whole map whether or not the any-layout
                // check passed.
                MapLayoutHelper.relayoutMap(document);
            } else {
                MapLayoutHelper.relayoutTopic(this, false);
                this.reattachToAnchor();
            }
        } else {
            // The lookup uses calloutId, not superId, so an attached callout without a calloutId
            // skips the alignment but still triggers the map relayout.
            MindShape boundShape = this.getAnchorShape();
            if (document.isLayoutAnyFor(this) && boundShape != null) {
                if (boundShape.asLine() != null) {
                    PointF before = ConnectPoints.getAnchorPoint(this);
                    // The shift is vertical only, by the anchor point's y minus the center y, so
                    // the center lands at the anchor point's height; a center y of 40 and an
                    // anchor point y of 55 move it down by 15.
                    this.moveBy(0, before.y - this.getPosition().getYValue());
                    // Re-routing after the move lets after differ from before, and dx and dy carry
                    // that change to the descendants.
                    updateRoute(boundShape, true);
                    PointF after = ConnectPoints.getAnchorPoint(this);
                    float dx = after.x - before.x, dy = after.y - before.y;
                    Vector<MindShape> subs = new Vector<MindShape>();
                    this.collectChildren(subs, false, false);
                    for (int i = 0; i < subs.size(); i++) {
                        if (subs.get(i) != this) {
                            subs.get(i).moveBy(dx, dy);
                        }
                    }
                    document.resetNodeSelection(this.getVisibleAncestor(true));
                }
            }
            MapLayoutHelper.relayoutMap(document);
        }
        // This runs in every branch that has a document; the editor refresh is skipped when no
        // editor is attached.
        document.refreshLayout();
        if (document.getDocumentModel().getEditor() != null) {
            document.getDocumentModel().getEditor().refreshView();
        }
    }

    /**
     * Deep-copies the outline through geometry.copy(); calloutId, layoutMode2 and layoutDir are
     * copied by value, and a null base copy returns null.
     */
    @Override
    public CalloutShape copyShape(int depth) {
        Shape basic = super.copyShape(depth);
        if (basic == null) return null;
        CalloutShape leaf = basic.asGroup();
        leaf.calloutId = this.calloutId;
        leaf.geometry = this.geometry.copy();
        leaf.layoutMode2 = this.layoutMode2;
        leaf.layoutDir = this.layoutDir;

        return leaf;
    }

    /**
     * Derives the layout a callout should follow from the topic it points at. Summary-like topics
     * take Top or Bottom from their super node's side, 2 or 3. Topics whose asGroup is non-null,
     * or that are in a fish layout, keep their own layout. A child topic inherits a parent's Top
     * or Bottom, and a child with Tree or TreeUp layout is split by priority, with 0 going left.
     * For example, layout Tree under a Map parent with priority 0 gives OLyt_LeftMap, and a Tree
     * parent with priority 1 gives OLyt_RightTree.
     */
    public LayoutMode resolveLayoutMode(Topic mainTopic) {
        LayoutMode layout = mainTopic.getLayout();
        if (mainTopic.isSummaryTopicLike()) {
            BoundaryShape connector = mainTopic.getSuperTopicNode();
            if (connector != null) {
                // Sides other than 2 and 3, or a missing super node, leave the topic's own layout
                // in place.
                int side = connector.getLayoutSide();
                if (side == 2)
                    layout = LayoutMode.OLyt_Top;
                else if (side == 3)
                    layout = LayoutMode.OLyt_Bottom;
            }
        } else {
            if (mainTopic.asGroup() != null || LayoutConstants.isFishMode(mainTopic.getLayout())) {
                layout = mainTopic.getLayout();
            } else if (mainTopic.getSuperId() != 0) {
                // Topics with superId 0, or whose parent cannot be found, keep their own layout.
                Topic parent = mainTopic.getSuperShape();
                if (parent != null) {
                    LayoutMode parentLayout = parent.getLayout();
                    if (parentLayout == LayoutMode.OLyt_Top || parentLayout == LayoutMode.OLyt_Bottom) {
                        layout = parentLayout;
                    } else {
                        // A child whose own layout is neither Tree nor TreeUp keeps it. A Tree or
                        // TreeUp child whose parent is none of the tree, up-tree or map variants
                        // named here takes the parent's layout unchanged.
                        if (layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_TreeUp) {
                            if (parentLayout == LayoutMode.OLyt_Tree || parentLayout == LayoutMode.OLyt_TreeAlt) {
                                if (mainTopic.getPriority() == 0)
                                    layout = LayoutMode.OLyt_LeftTree;
                                else
                                    layout = LayoutMode.OLyt_RightTree;
                            } else if (parentLayout == LayoutMode.OLyt_TreeUp || parentLayout == LayoutMode.OLyt_TreeAltUp) {
                                if (mainTopic.getPriority() == 0)
                                    layout = LayoutMode.OLyt_LeftTreeUp;
                                else
                                    layout = LayoutMode.OLyt_RightTreeUp;
                            } else if (parentLayout == LayoutMode.OLyt_Map || parentLayout == LayoutMode.OLyt_MapACW) {
                                if (mainTopic.getPriority() == 0)
                                    layout = LayoutMode.OLyt_LeftMap;
                                else
                                    layout = LayoutMode.OLyt_RightMap;
                            } else layout = parentLayout;
                        }
                    }
                }
            }
        }
        return layout;
    }

    /**
     * Unlike copyShape, this copies the outline into the clone's existing geometry object with
     * copyFrom instead of allocating a new one.
     */
    @Override
    public CalloutShape clone() {
        CalloutShape clone = super.clone().asGroup();

        clone.calloutId  = this.calloutId;
        clone.geometry.copyFrom(this.geometry);
        clone.layoutMode2 = this.layoutMode2;
        clone.layoutDir  = this.layoutDir;
        return clone;
    }

    /**
     * Moves the center by dx and dy in document space and rebuilds the matrix; a linked floating
     * callout then re-routes its pointer to the shape named by calloutId.
     */
    @Override
    public void moveByTransformed(float dx, float dy, boolean updateBounds, boolean refreshRoute) {
        PointF center = getPosition().toPointF();
        center.x += dx;
        center.y += dy;
        setCenter(center);
        updateMatrix();

        // Re-routing needs calloutId, a document and an editor. Attached callouts, whose superId
        // is not 0, never re-route here.
        if (calloutId != 0 && document != null && document.getDocumentModel().getEditor() != null) {
             if (document.getDocumentModel().getEditor().getSelectedShape() != null) {
                 MultiTopic multiShape = document.getDocumentModel().getEditor().getSelectedShape().asStyled();
                 MindShape anchor = document.getShapeThemeById(calloutId);

                 // When the current selection holds both this callout and its anchor, the two move
                 // together, so the pointer is left as it is.
                 if (multiShape != null && multiShape.containsChild(this) && multiShape.containsChild(anchor)) return;
             }

             if (superId == 0) {
                 updateRoute(document.getShapeThemeById(calloutId), refreshRoute);
             }
        }
    }

    /**
     * Converts this callout into a floating topic. A node found by the name Floating is filled
     * from this shape with copy mask 7, retyped and stripped of text style flag 2. It is then
     * themed, measured and inserted. Returns null only when there is no document.
     */
    public Topic createFloatingTopic() {
        if (document == null) return null;

        // whether the text is still the default type name
        boolean useDefaultText = textHolder.getTextModel().textWithNewlines().equals(getTypeName());

        Topic main = document.findNodeByName("Floating", false).asListener();
        main.copyFrom(this, 7);
        main.setShapeType(ElementId.ID4_Floating);
        main.getShapeTextStyle().clearFlags(2);

        // Default text is replaced with the new type's default name while the text style is kept;
        // custom text stays as copied.
        if (useDefaultText && main.textHolder != null) main.textHolder.setTextKeepingStyle(main.getTypeName());

        main.applyColorTheme(document.getColorTheme(), false);
        main.updateMatrix();
        main.updateBounds(true);
        // The order notification names this callout, not the new topic, and is sent before the new
        // topic is inserted.
        ActionManager.notifyShapeOrdered(this);
        document.insertNode(main);

        return main;
    }

    /**
     * Converts this callout into a main topic found by type and z order. The text is kept unless
     * it was the callout's default name, in which case it goes through the document model's text
     * replacement with the new type name.
     */
    public Topic createMainTopic() {
        if (document == null) return null;

        String text = textHolder.getTextModel().textWithNewlines();
        boolean useDefaultText = text.equals(getTypeName());

        // Connectors are gathered from this callout before the new topic is inserted and refreshed
        // afterwards, so their children reflect the insertion.
        Vector<BoundaryShape> connectors = new Vector();
        collectConnectors(connectors);

        Topic main = document.findNodeOfTypeAndZ(ElementId.ID4_MainTopic, false).asListener();
        main.copyFrom(this, 7);
        main.setShapeType(ElementId.ID4_MainTopic);
        main.getShapeTextStyle().clearFlags(2);

        if (useDefaultText && main.ensureTextHolder() != null)
            main.ensureTextHolder().replaceText(document.getDocumentModel(), text, main.getTypeName(), true, true, false);

        main.applyColorTheme(document.getColorTheme(), false);
        main.updateMatrix();
        main.updateBounds(true);
        ActionManager.notifyShapeOrdered(this);
        document.insertNode(main);

        for (int i = 0; i < connectors.size(); i++) {
            connectors.get(i).refreshChildren();
        }
        return main;
    }

    public int getCalloutId() {
        return calloutId;
    }

    /**
     * Returns layoutMode2, the anchor layout captured when the link was made, not the resolved
     * layout.
     */
    public LayoutMode getAnchorLayout() {
        return layoutMode2;
    }

    /**
     * A pending dirty path skips the base move handling for this one finish. The flag is then
     * cleared, the layout re-resolved and the pointer re-routed to the calloutId shape.
     */
    @Override
    public void finishMove(PointF previousCenter, PointF currentCenter) {
        if (!pathDirty) super.finishMove(previousCenter, currentCenter);
        pathDirty = false;
        updateResolvedLayout();
        updateRoute(getAnchorShape(), true);
    }

    /**
     * Prefers calloutId when it is positive and does not fall back to superId if that lookup
     * fails; when calloutId is 0 or negative, the super topic is used.
     */
    public Topic findAnchorTopic() {
        if (document != null && calloutId > 0)
            return document.getTopicById(calloutId);
        if (document != null)
            return document.getTopicById(superId);
        return null;
    }

    /**
     * Uses calloutId only, whereas reattachToAnchor falls back to superId when calloutId is not
     * positive.
     */
    public MindShape getAnchorShape() {
        if (document == null) return null;
        return document.getShapeThemeById(calloutId);
    }

    /**
     * Switches the callout to scheme number value. It returns false without changes when there is
     * no document, when value equals the current style, or when value lies outside 300–399. Once
     * the style, rounding and flag 512 are applied, a scheme with no geometry still returns false
     * but leaves those style changes in place. On success the outline is replaced, an attached
     * callout is moved beside its super shape and the pointer is re-routed.
     */
    @Override
    public boolean isAcceptingHit(int value) {
        if (document == null || style2.getRotation() == value || value < 300 || value > 399) return false;
        style2.applyRotation(value, true);
        if (value == 301)
            style.line.rounding = LayoutConstants.SPACING_SMALL;
        else
            style.line.rounding = 0;
        style.addFlags(512);

        GeometryList geomList = new GeometryList();
        document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(value, geomList);
        if (geomList.getGeometryCount() == 0) return false;

        setGeometry(geomList.getGeometries().firstElement());
        // The first geometry is installed by reference, so it is removed from the temporary list
        // afterwards.
        geomList.getGeometries().remove(0);
        refreshLayout();

        // Attached callouts sit right of their super shape, centered on its y. The center x is
        // right + (width + MAX_HEIGHT) / 2 + 4, so with right 100 and width 60 it is 134 +
        // MAX_HEIGHT / 2.
        if (getSuperId() != 0) {
            MindShape anchor = document.getShapeThemeById(getSuperId());
            if (anchor != null)
                moveCenterTo(new PointF(anchor.getBounds().right + (getWidth() + LayoutConstants.MAX_HEIGHT) * 0.5f + 4.0f, anchor.getPositionData().getYValue()));
        }

        reattachToAnchor();
        updateRelations();

        return true;
    }

    /**
     * Writes the untransformed base outline into out and, when asked, maps it to document space
     * with matrix; a null geometry leaves out untouched.
     */
    public void applyGeometry(PathData out, boolean applyTrans) {
        if (geometry == null) return;

        geometry.drawTo(out);
        if (applyTrans)
            out.transform(matrix);
    }

    /**
     * Returns the vertical offset for a sloped length in fishbone layouts, length *
     * sin(ANGLE_RADIANS), with its sign set by child-count parity and fish direction. It returns
     * zero for lengths under 1 in magnitude, without an anchor, when the anchor is not a callout,
     * or when the final layout is not a fish layout.
     */
    public float computeRotationOffset(float length) {

        Topic anchor = findAnchorTopic();
        if (Math.abs(length) < 1f || anchor == null || anchor.asGroup() == null) return 0;
        // Follows callout-to-callout links until it reaches a topic that is not a callout; if the
        // chain ends in null, the layout stays OLyt_Auto.
        while (anchor != null && anchor.asGroup() != null)
            anchor = anchor.asGroup().findAnchorTopic();
        LayoutMode layout = LayoutMode.OLyt_Auto;
        if (anchor != null)
            layout = anchor.getLayout();
        if (!LayoutConstants.isFishMode(layout)) return 0;
        float result = (float) (length * Math.sin(LayoutConstants.ANGLE_RADIANS));
        // The sign flips for even counts in up-left or down-right fish layouts and for odd counts
        // in up-right or down-left ones. For example, length 10 in an even, up-left case yields
        // -10 * sin(ANGLE_RADIANS).
        Boolean evenMode = hasEvenChildCount();
        if (evenMode) {
            if (LayoutConstants.isFishUpMode(layout)) {
                evenMode = LayoutConstants.isFishLeftMode(layout);
            } else {
                evenMode = !LayoutConstants.isFishLeftMode(layout);
            }
        } else {
            if (LayoutConstants.isFishUpMode(layout)) {
                evenMode = !LayoutConstants.isFishLeftMode(layout);
            } else {
                evenMode = LayoutConstants.isFishLeftMode(layout);
            }
        }
        if (evenMode) {
            result = -result;
        }

        return result;
    }

    /**
     * Reads every Geometry element up to the closing OriginalPath tag into geometry and leaves the
     * cursor on that end tag. Parser errors are printed and swallowed, so geometry may hold only
     * part of the path afterwards.
     */
    public void parseOriginalPath(XmlPullParser parser) {
        try {
            while (parser.getEventType() != XmlPullParser.END_TAG || !"OriginalPath".equals(parser.getName())) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Geometry":
                            geometry.parseXml(parser);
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
     * Returns the cached value without recomputing it, so it reflects the last
     * updateResolvedLayout, applyLayoutPreference or paintShape.
     */
    public LayoutMode getResolvedLayout() {
        return resolvedLayoutMode;
    }

    /**
     * Returns a width by height box centered on the position. With includeText, the box grows to
     * cover the text lines measured below it, and textBlockWidth and textBlockHeight are updated.
     */
    @Override
    public RectF getLocalBounds(boolean includeText) {
        float x = getPosition().getXValue() - getWidth() * 0.5f;
        float y = getPosition().getYValue() - getHeight() * 0.5f;
        RectF bounds = new RectF(x, y, x + getWidth(), y + getHeight());
       if (includeText) {
           RectF displayRect = new RectF();
           Vector<TodoMark> linkBounds = new Vector<>();
           // With nothing to show below the shape, the plain box is returned and the cached text
           // block sizes keep their previous values.
           if (!collectVisibleLinks(linkBounds) && TextUtils.isEmpty(taskInfo.resource) && !taskInfo.taskCreated)
               return bounds;
           List<String> texts = new ArrayList<>();
           float textW = measureTextLines(texts, linkBounds, null);
           LayoutMode layout = getLayout();
           textBlockWidth = textW;
           // Each measured line counts as 20 units high, so three lines give a text block height
           // of 60.
           textBlockHeight = texts.size() * 20.0f;

           // Rotated shapes place the text rectangle below the shape in local coordinates, map it
           // with the root matrix and add the bounds of the mapped path.
           if (Math.abs(rotation) > 0.001) {
               float offsetX = 0;
               if (hasFishLayout(true)) {
                   // Fish layouts shift the text rectangle right by width - textW + 2, so text
                   // wider than the shape extends to the left; width 80 and text 120 give an
                   // offset of -38.
                   offsetX = getWidth() - textW + 2;
               }
               PathData pathData = PathData.obtain();
               pathData.addRect(new RectF(offsetX,  getHeight(), Math.max(getWidth(), textW) + offsetX, getHeight() + textBlockHeight));
               Matrix draftMatrix = new Matrix();
               getRootMatrix(draftMatrix);
               pathData.transform(draftMatrix);
               RecordedPath path = RecordedPath.obtain();
               pathData.drawTo(path);
               path.computeBounds(displayRect, false);
               path.recycle();
               pathData.recycle();
               bounds.union(displayRect);
           } else {
               // Each rectangle starts at the current bottom, which the previous union moved down,
               // so lines stack 20 units apart. Left map and left tree layouts right-align the
               // text to the shape: with left 0, width 80 and text 120 the offset is 40 and the
               // line spans -40 to 80. Once the union widens the box, the offset becomes 0 and
               // later lines also span -40 to 80.
               for (int i = 0; i < texts.size(); ++i) {
                   if (layout == LayoutMode.OLyt_LeftMap || layout == LayoutMode.OLyt_LeftTree) {
                       float offset = textW - bounds.width();
                       displayRect = new RectF(bounds.left - offset, bounds.bottom, bounds.left - offset + textW, bounds.bottom + 20.0f);
                   } else {
                       displayRect = new RectF(bounds.left, bounds.bottom, bounds.left + textW, bounds.bottom + 20.0f);
                   }
                   bounds.union(displayRect);
               }
           }
       } else {
           // Without text, the cached text block sizes are reset to zero.
           textBlockWidth = 0;
           textBlockHeight = 0;
       }

       return bounds;
    }

    /**
     * Before writing, reloads the outline for the text style's scheme number when it lies in
     * 300–399. It then places an attached callout beside its super shape if that shape has a
     * positive width, and re-routes. Other numbers, or a scheme with no geometry, skip everything
     * after the base preparation.
     */
    @Override
    public void prepareWrite(BackgroundController doc) {
        super.prepareWrite(doc);
        int prefix = getShapeTextStyle().getRotation();
        if (prefix < 300 || prefix > 399) return;

        GeometryList geomList = new GeometryList();
        doc.getThemeStore().getShapeSchemes().applyStyle(prefix, geomList);
        if (geomList.getGeometryCount() == 0) return;
        setGeometry(geomList.getGeometries().get(0));

        // The theme comes from the doc argument, but the super shape is looked up through the
        // document field.
        if (getSuperId() != 0) {
            MindShape anchor = document.getShapeThemeById(getSuperId());
            if (anchor != null) {
                if (anchor.getBounds().width() > 0) {
                    moveCenterTo(new PointF(anchor.getBounds().right + (getWidth() + LayoutConstants.MAX_HEIGHT) * 0.5f + 4.0f, anchor.getPositionData().getYValue()));
                }
            }
        }

        reattachToAnchor();
    }

    /**
     * Chooses layoutMode for a floating callout from lockedLayout, limited to the side of the
     * anchor allowed by the resolved anchor layout. Each case keeps lockedLayout when it is
     * allowed there, mirrors it to the allowed side when it names the opposite side, and otherwise
     * uses a default. Attached callouts use the base rule. A missing anchor, or a layout not
     * listed in the switch, leaves layoutMode unchanged.
     */
    @Override
    public void applyLayoutPreference(LayoutMode preferredLayout) {
        if (superId != 0) {
            super.applyLayoutPreference(preferredLayout);
            return;
        }
        Topic anchor = findAnchorTopic();
        if (anchor == null) return;
        // resolvedLayoutMode is refreshed here as a side effect, before the switch runs.
        resolvedLayoutMode = resolveLayoutMode(anchor);
        switch (resolvedLayoutMode) {
            case OLyt_Top:
                // The side is decided by center x against the anchor's, and equal x counts as the
                // right side. For example, a callout left of the anchor with lockedLayout
                // OLyt_RightMap gets OLyt_LeftMap, and with OLyt_Bottom it gets OLyt_Top.
                if (position.getXValue() < anchor.position.getXValue()) {
                    if (lockedLayout == LayoutMode.OLyt_LeftTreeUp || lockedLayout == LayoutMode.OLyt_LeftMap || lockedLayout == LayoutMode.OLyt_Top || lockedLayout == LayoutMode.OLyt_TreeUp)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_Tree)
                        layoutMode = LayoutMode.OLyt_TreeUp;
                    else if (lockedLayout == LayoutMode.OLyt_Bottom)
                        layoutMode = LayoutMode.OLyt_Top;
                    else if (lockedLayout == LayoutMode.OLyt_RightMap)
                        layoutMode = LayoutMode.OLyt_LeftMap;
                    else layoutMode = LayoutMode.OLyt_LeftTreeUp;
                } else {
                    if (lockedLayout == LayoutMode.OLyt_RightTreeUp || lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_Top || lockedLayout == LayoutMode.OLyt_TreeUp)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_Tree)
                        layoutMode = LayoutMode.OLyt_TreeUp;
                    else if (lockedLayout == LayoutMode.OLyt_Bottom)
                        layoutMode = LayoutMode.OLyt_Top;
                    else if (lockedLayout == LayoutMode.OLyt_LeftMap)
                        layoutMode = LayoutMode.OLyt_RightMap;
                    else layoutMode = LayoutMode.OLyt_RightTreeUp;
                }
                break;
            case OLyt_Bottom:
                if (position.getXValue() < anchor.getPosition().getXValue()) {
                    if (lockedLayout == LayoutMode.OLyt_LeftTree || lockedLayout == LayoutMode.OLyt_LeftMap || lockedLayout == LayoutMode.OLyt_Bottom || lockedLayout == LayoutMode.OLyt_Tree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_TreeUp)
                        layoutMode = LayoutMode.OLyt_Tree;
                    else if (lockedLayout == LayoutMode.OLyt_Top)
                        layoutMode = LayoutMode.OLyt_Bottom;
                    else if (lockedLayout == LayoutMode.OLyt_RightMap)
                        layoutMode = LayoutMode.OLyt_LeftMap;
                    else layoutMode = LayoutMode.OLyt_LeftTree;
                } else {
                    if (lockedLayout == LayoutMode.OLyt_RightTree || lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_Bottom || lockedLayout == LayoutMode.OLyt_Tree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_TreeUp)
                        layoutMode = LayoutMode.OLyt_Tree;
                    else if (lockedLayout == LayoutMode.OLyt_Top)
                        layoutMode = LayoutMode.OLyt_Bottom;
                    else if (lockedLayout == LayoutMode.OLyt_LeftMap)
                        layoutMode = LayoutMode.OLyt_RightMap;
                    else layoutMode = LayoutMode.OLyt_RightTree;
                }
                break;
            // Same as the Bottom case except for the mirrored pair and the fallback: left tree and
            // right tree swap here, and the fallback is a map rather than a tree.
            case OLyt_TimeBottom:
                if (position.getXValue() < anchor.getPosition().getXValue()) {
                    if (lockedLayout == LayoutMode.OLyt_LeftTree || lockedLayout == LayoutMode.OLyt_LeftMap || lockedLayout == LayoutMode.OLyt_Bottom || lockedLayout == LayoutMode.OLyt_Tree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_TreeUp)
                        layoutMode = LayoutMode.OLyt_Tree;
                    else if (lockedLayout == LayoutMode.OLyt_Top)
                        layoutMode = LayoutMode.OLyt_Bottom;
                    else if (lockedLayout == LayoutMode.OLyt_RightTree)
                        layoutMode = LayoutMode.OLyt_LeftTree;
                    else layoutMode = LayoutMode.OLyt_LeftMap;
                } else {
                    if (lockedLayout == LayoutMode.OLyt_RightTree || lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_Bottom || lockedLayout == LayoutMode.OLyt_Tree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_TreeUp)
                        layoutMode = LayoutMode.OLyt_Tree;
                    else if (lockedLayout == LayoutMode.OLyt_Top)
                        layoutMode = LayoutMode.OLyt_Bottom;
                    else if (lockedLayout == LayoutMode.OLyt_LeftTree)
                        layoutMode = LayoutMode.OLyt_RightTree;
                    else layoutMode = LayoutMode.OLyt_RightMap;
                }
                break;
            // These anchor layouts allow only right-hand layouts, whatever the callout's position.
            case OLyt_MapDown:
            case OLyt_TopBottom:
            case OLyt_RightMap:
            case OLyt_RightTree:
            case OLyt_TimeTreeDown:
                if (lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_RightTree)
                    layoutMode = lockedLayout;
                else if (lockedLayout == LayoutMode.OLyt_LeftTree)
                    layoutMode = LayoutMode.OLyt_RightTree;
                else layoutMode = LayoutMode.OLyt_RightMap;
                break;
            case OLyt_TimeRight:
                // Here the split is vertical: above the anchor, right map or right up tree is
                // allowed; at or below it, right map or right tree.
                if (position.getYValue() < anchor.getPosition().getYValue()) {
                    if (lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_RightTreeUp)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_LeftTreeUp)
                        layoutMode = LayoutMode.OLyt_RightTreeUp;
                    else layoutMode = LayoutMode.OLyt_RightMap;
                } else {
                    if (lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_RightTree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_LeftTree)
                        layoutMode = LayoutMode.OLyt_RightTree;
                    else layoutMode = LayoutMode.OLyt_RightMap;
                }
                break;
            case OLyt_LeftMap:
            case OLyt_LeftTree:
                if (lockedLayout == LayoutMode.OLyt_LeftMap || lockedLayout == LayoutMode.OLyt_LeftTree)
                    layoutMode = lockedLayout;
                else if (lockedLayout == LayoutMode.OLyt_RightTree)
                    layoutMode = LayoutMode.OLyt_LeftTree;
                else layoutMode = LayoutMode.OLyt_LeftMap;
                break;
            case OLyt_LeftTreeUp:
                if (lockedLayout != LayoutMode.OLyt_LeftMap && lockedLayout != LayoutMode.OLyt_LeftTreeUp) {
                    if (lockedLayout == LayoutMode.OLyt_RightTreeUp)
                        layoutMode = LayoutMode.OLyt_LeftTreeUp;
                    else layoutMode = LayoutMode.OLyt_LeftMap;
                } else layoutMode = lockedLayout;
                break;
            case OLyt_RightTreeUp:
            case OLyt_TimeTreeUp:
                if (lockedLayout != LayoutMode.OLyt_RightMap && lockedLayout != LayoutMode.OLyt_RightTreeUp) {
                    if (lockedLayout == LayoutMode.OLyt_LeftTreeUp)
                        layoutMode = LayoutMode.OLyt_RightTreeUp;
                    else layoutMode = LayoutMode.OLyt_RightMap;
                } else layoutMode = lockedLayout;
                break;
            case OLyt_FishLeftUp:
            case OLyt_FishLeftDown:
                // With left fish layouts, an odd anchor depth sends the callout to the right side
                // and an even depth to the left. The right fish cases below use the opposite rule,
                // and collectLayoutModes applies the same parity.
                if (anchor.getDepth(false) % 2 == 1) {
                    if (lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_RightTree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_LeftTree)
                        layoutMode = LayoutMode.OLyt_RightTree;
                    else layoutMode = LayoutMode.OLyt_RightMap;
                } else {
                    if (lockedLayout == LayoutMode.OLyt_LeftMap || lockedLayout == LayoutMode.OLyt_LeftTree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_RightTree)
                        layoutMode = LayoutMode.OLyt_LeftTree;
                    else layoutMode = LayoutMode.OLyt_LeftMap;
                }
                break;
            case OLyt_FishRightUp:
            case OLyt_FishRightDown:
                if (anchor.getDepth(false) % 2 == 1) {
                    if (lockedLayout == LayoutMode.OLyt_LeftMap || lockedLayout == LayoutMode.OLyt_LeftTree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_RightTree)
                        layoutMode = LayoutMode.OLyt_LeftTree;
                    else layoutMode = LayoutMode.OLyt_LeftMap;
                } else {
                    if (lockedLayout == LayoutMode.OLyt_RightMap || lockedLayout == LayoutMode.OLyt_RightTree)
                        layoutMode = lockedLayout;
                    else if (lockedLayout == LayoutMode.OLyt_LeftTree)
                        layoutMode = LayoutMode.OLyt_RightTree;
                    else layoutMode = LayoutMode.OLyt_RightMap;
                }
                break;
            default:
                break;
        }
    }

    public int getLayoutDir() {
        return layoutDir;
    }

    /**
     * Takes source by reference. The previous geometry object is emptied first, so any other
     * holder of that object sees it cleared.
     */
    public void setGeometry(PathGeometry source) {
        if (geometry != null) geometry.clearSegments();
        this.geometry = source;
    }

    /**
     * Sets only layoutMode2, the captured anchor layout; resolvedLayoutMode and layoutMode are not
     * changed.
     */
    public void setLayoutMode(LayoutMode mode) {
        layoutMode2 = mode;
    }

    /**
     * Callout fields are copied only when data is itself a callout. geometry is deep-copied, and
     * this path also copies lineMode.
     */
    @Override
    public void copyFrom(Shape data, int what) {
        super.copyFrom(data, what);
        CalloutShape src = data.asGroup();
        if (src != null) {
            calloutId = src.calloutId;
            geometry = src.geometry.copy();
            layoutMode2 = src.layoutMode2;
            lineMode = src.lineMode;
            layoutDir = src.layoutDir;
        }
    }

    /**
     * Links to source by id and captures its layout; a null source leaves both fields as they
     * were.
     */
    public void setAnchorFrom(Topic source) {
        if (source != null) {
            calloutId = source.getIdValue();
            layoutMode2 = source.getLayout();
        }
    }

    public void setCalloutId(int id) {
        calloutId = id;
    }

    /**
     * Reads the callout fields before the base data, and each absent field keeps its current
     * value. IsLineMode switches line mode on just by being present, which matches toObject
     * writing it only as true.
     */
    @Override
    public void readExtra(BackgroundController doc, KWObject data, int color, ElementId target) {
        if (data._getCalloutFromID() != null)
            this.calloutId = (int) data.getCalloutFromID();
        if (data._getIsLineMode() != null)
            this.lineMode = 1;
        if (data._getCalloutLayoutDir() != null)
            this.layoutDir = (int) data.getCalloutLayoutDir();

        super.readExtra(doc, data, color, target);
    }

    public void setLayoutDir(int layoutDir) {
        this.layoutDir = layoutDir;
    }

    /**
     * Reads the child elements of the element named rootElem until its closing tag and returns
     * true there; XML or I/O errors are printed and yield false. Known callout elements are
     * handled here, and all others go to the base parser.
     */
    @Override
    public boolean parseChildShape(XmlPullParser parser, String rootElem, int style) {
        try {
            do {
                // the parent parser may leave the cursor on the next element
                boolean advance = true;
                if (parser.getEventType() == XmlPullParser.END_TAG && rootElem.equals(parser.getName())) {
                    return true;
                } else if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null) {
                    switch (parser.getName()) {
                        case "Data":
                            String calId = readValueAttr(parser);
                            // Integer.parseInt is used here, so non-numeric text raises
                            // NumberFormatException, which the catch below does not cover.
                            if (calId != null) calloutId = Integer.parseInt(calId);
                            break;
                        case "LineType":
                            String lineType = readValueAttr(parser);
                            if (lineType != null)
                                lineMode = TextUtil.parseIntSafe(lineType);
                            // Values above 1 become 1.
                            if (lineMode > 1) lineMode = 1;
                            break;
                        case "OriginalPath":
                            // Existing segments are cleared before the stored path is parsed into
                            // the same object.
                            geometry.clearSegments();
                            parseOriginalPath(parser);
                            break;
                        case "RelatPosDir":
                            String relativeDir = readValueAttr(parser);
                            if (relativeDir != null) this.layoutDir = TextUtil.parseIntSafe(relativeDir);
                            break;
                        default:
                            // A base parser that returned true for an element other than Shape has
                            // already moved the cursor, so the loop must not advance again; for
                            // Shape it still advances.
                            if (super.parseChildShape(parser, parser.getName(), style) && !"Shape".equals(parser.getName()))
                                advance = false;
                    }
                }
                if (advance) parser.next();
            } while (true);
        }
        catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends the callout fields after the base state, in the fixed order that paintShape reads
     * back. Kind bits 1 or 2 add the two layouts, lineMode and layoutDir, and bit 1 also adds
     * calloutId. So kind 2 appends four values, and kinds 1 and 3 append five.
     */
    @Override
    public void saveState(TextRunState state) {
        if (state == null) {
            return;
        }
        super.saveState(state);

        if ((state.kind & 3) > 0) {
            state.spanStarts.add(this.layoutMode2.getLayout());
            state.spanStarts.add(this.resolvedLayoutMode.getLayout());
            state.spanStarts.add(this.lineMode);
            state.spanStarts.add(this.layoutDir);
        }

        if ((state.kind & 1) > 0) {
            state.spanStarts.add(this.calloutId);
        }
    }

    /**
     * Routes to the calloutId shape when calloutId is positive, otherwise to the super shape.
     */
    public void reattachToAnchor() {
        if (document == null) return;
        MindShape target = calloutId > 0 ? document.getShapeThemeById(calloutId) : document.getShapeThemeById(superId);
        updateRoute(target, true);
    }

    /**
     * Routes with a fresh empty cache and isExpanded false, so the results land in geometries.
     * Visibility, matrix and bounds are refreshed even when anchor is null and computeRoute does
     * nothing.
     */
    public void updateRoute(MindShape mindShape, boolean refreshCache) {
        Vector<PathGeometry> geomCache = new Vector<>();
        computeRoute(geomCache, mindShape, refreshCache, false, null);
        this.setGeometryVisible(true);
        this.updateMatrix();
        this.updateBounds(false);
    }

    /**
     * Builds the drawable outline for the current position relative to anchor. A line between both
     * centers is intersected with the anchor outline and with this callout's outline in document
     * space. If both crossings exist and the outlines do not touch there, it writes either a
     * straight connector (line mode) or a triangle pointer merged into the outline, in local
     * coordinates, to geometries, or to geomCache when isExpanded. Otherwise the raw geometry is
     * copied and pathDirty may be set.
     */
    public void computeRoute(Vector<PathGeometry> geomCache, MindShape anchor, boolean refreshLayout, boolean isExpanded, PathGeometry exoticGeometry) {
        if (anchor == null) return;
        PointF expLocalOffset;
        // Stored geometries are relative to the top-left corner, so every document-space path is
        // translated by its negation before it is saved.
        expLocalOffset = this.getTopLeft();

        PathData connectionPathData = PathData.obtain();
        PathData bubbleGeometryPath = PathData.obtain();
        PathData subGeoFullPath = PathData.obtain();

        connectionPathData.moveTo(position.toPointF());
        connectionPathData.lineTo(anchor.position.toPointF());

        anchor.buildOutlinePath(bubbleGeometryPath, true);

        boolean connected = false;

        // The outline comes first from exoticGeometry, then from the base geometry skewed to the
        // current size, and otherwise from a plain width by height rectangle; each is mapped to
        // document space with matrix.
        if (exoticGeometry != null) {
            exoticGeometry.skew(getWidth(), getHeight());
            exoticGeometry.drawTo(subGeoFullPath);
            subGeoFullPath.transform(matrix);
        } else {
            if (geometry != null && !geometry.isEmpty()) {
                geometry.skew(getWidth(), getHeight());
                applyGeometry(subGeoFullPath, true);
            } else {
                subGeoFullPath.moveTo(0, 0);
                subGeoFullPath.lineTo(getWidth(), 0);
                subGeoFullPath.lineTo(getWidth(), getHeight());
                subGeoFullPath.lineTo(0, getHeight());
                subGeoFullPath.closePath();
                subGeoFullPath.transform(matrix);
            }
        }
        // point on the anchor outline
        PointF hitPointO1 = new PointF();
        // point on the callout outline
        PointF hitPointO2 = new PointF();

        // Only the first crossing of each outline is used, and a missing crossing with either
        // outline leaves connected false.
        Vector<PointF> tempVectorPt = connectionPathData.intersectPoints(bubbleGeometryPath);
        if (tempVectorPt.size() > 0) {
            connected = true;
            hitPointO1.set(tempVectorPt.firstElement());
        } else {
            connected = false;
        }
        tempVectorPt.clear();
        tempVectorPt = connectionPathData.intersectPoints(subGeoFullPath);
        if (tempVectorPt.size() > 0) {
            hitPointO2.set(tempVectorPt.firstElement());
        } else {
            connected = false;
        }

        // A crossing within 1 unit of the other outline means the shapes overlap on the line, and
        // that case is handled like no crossing.
        if (connected && !bubbleGeometryPath.hasPointNear(hitPointO2, 1) && !subGeoFullPath.hasPointNear(hitPointO1, 1)) {
            // Line mode stores the outline in the first geometry and a single segment from the
            // callout's crossing to the anchor's crossing in the second.
            if (lineMode != 0) {
                PathGeometry pathGeom = null;
                if (geometries.size() > 0) pathGeom = geometries.get(0);
                if (pathGeom == null) {
                    pathGeom = new PathGeometry();
                    geometries.add(pathGeom);
                }
                pathGeom.clearSegments();
                subGeoFullPath.closePath();
                subGeoFullPath.translate(-expLocalOffset.x, -expLocalOffset.y);
                // point kinds: 0 move, 1 line, 2 curve (three points), 4 close
                for (int i = 0; i < subGeoFullPath.pointCount(); i++) {
                    int cmdType = subGeoFullPath.points.get(i).type;
                    if (cmdType == 1) {
                        pathGeom.lineTo(subGeoFullPath.points.get(i).p);
                    }
                    else if (cmdType == 0) {
                        pathGeom.moveTo(subGeoFullPath.points.get(i).p);
                    }
                    else if (cmdType == 2) {
                        if (i + 2 < subGeoFullPath.pointCount()) {
                            pathGeom.addCurve(subGeoFullPath.points.get(i).p, subGeoFullPath.points.get(i + 1).p, subGeoFullPath.points.get(i + 2).p);
                        }
                        // A curve consumes three points, and together with the loop's own
                        // increment the index moves past all three; a curve with fewer than three
                        // points left is skipped.
                        i += 2;
                    } else if (cmdType == 4) {
                        pathGeom.setClosed(true);
                    }
                }

                pathGeom = null;
                // In expanded mode the segment reuses the second cached geometry if there is one.
                // When no geometry is found, a new one is appended to geometries.
                if (isExpanded) {
                    if (geomCache.size() > 1)
                        pathGeom = geomCache.get(1);
                } else {
                    if (geometries.size() > 1)
                        pathGeom = geometries.get(1);
                }
                if (pathGeom == null) {
                    pathGeom = new PathGeometry();
                    geometries.add(pathGeom);
                }
                pathGeom.clearSegments();

                hitPointO2.x -= expLocalOffset.x;
                hitPointO2.y -= expLocalOffset.y;
                hitPointO1.x -= expLocalOffset.x;
                hitPointO1.y -= expLocalOffset.y;

                pathGeom.moveTo(hitPointO2);
                pathGeom.lineTo(hitPointO1);
                if (refreshLayout) pathDirty = false;

                connectionPathData.recycle();
                bubbleGeometryPath.recycle();
                subGeoFullPath.recycle();
                return;
            }

            // Pointer mode keeps a single geometry, so a connector segment left over from line
            // mode is dropped.
            int size = geometries.size();
            if (size > 1) geometries.remove(size - 1);

            if (refreshLayout) pathDirty = false;

            // An outline of two to four segments whose first and last points differ by more than
            // 0.01 counts as open. A rectangle is then added to the path, which replaces geometry
            // and the first geometry, and no pointer is built.
            if (geometry != null && geometry.segmentCount() < 5 && geometry.segmentCount() > 1) {
                PathSegment firstSegment = geometry.segmentAt(0);
                PathSegment lastSegment = geometry.segmentAt(geometry.segmentCount() - 1);
                if (firstSegment != null && lastSegment != null)
                    if (Math.abs(firstSegment.getPoints().getXValue() - lastSegment.getPoints().getXValue()) > 0.01 || Math.abs(firstSegment.getPoints().getYValue() - lastSegment.getPoints().getYValue()) > 0.01) {
                        subGeoFullPath.moveTo(0, 0);
                        subGeoFullPath.lineTo(getWidth(), 0);
                        subGeoFullPath.lineTo(getWidth(), getHeight());
                        subGeoFullPath.lineTo(0, getHeight());
                        subGeoFullPath.closePath();
                        subGeoFullPath.transform(matrix);

                        geometry.loadFrom(subGeoFullPath);

                        PathGeometry pathGeom = null;
                        if (geometries.size() > 0) pathGeom = geometries.get(0);
                        if (pathGeom != null) {
                            pathGeom.clearSegments();
                            pathGeom.loadFrom(subGeoFullPath);
                        }

                        connectionPathData.recycle();
                        bubbleGeometryPath.recycle();
                        subGeoFullPath.recycle();
                        return;
                    }
            }

            // half width of the pointer base
            float halfWidth = 3f;
            // Attached callouts use half width 3 and floating ones 5; tmpX1 keeps its value only
            // when the connection line is vertical.
            float tmpX1 = 5f;
            if (this.getSuperId() != 0) {
                tmpX1 = 3f;
            } else {
                halfWidth = 5f;
            }

            float tmpRx;
            float slope1;
            // (tmpX1, -tmpRx) is a vector of length halfWidth perpendicular to the connection
            // line. With half width 5, slope 0 gives (0, -5) and slope 1 gives about (3.54,
            // -3.54). A vertical line keeps tmpX1 and uses 0.2 for tmpRx.
            if (Math.abs(hitPointO1.x - hitPointO2.x) > 0.001) {
                slope1 = (hitPointO1.y - hitPointO2.y) / (hitPointO1.x - hitPointO2.x);
                tmpRx = (float) (Math.sqrt(halfWidth * halfWidth) / Math.sqrt(slope1 * slope1 + 1));
                tmpX1 = slope1 * tmpRx;
            } else {
                slope1 = 0;
                tmpRx = 0.2f;
            }

            PointF anchorOffset = new PointF();
            PointF anchorAlt = new PointF();

            float slope2;
            // The sign of the perpendicular's slope picks which side is anchorOffset. A horizontal
            // line gives slope 1, so anchorOffset lies at hitPointO2's y minus the half width and
            // anchorAlt at its y plus the half width.
            if (Math.abs(slope1) > 0.001) slope2 = -1.0f / slope1;
            else slope2 = 1;

            if (slope2 > 0) {
                anchorOffset.x = hitPointO2.x + tmpX1;
                anchorOffset.y = hitPointO2.y - tmpRx;
                anchorAlt.x = hitPointO2.x - tmpX1;
                anchorAlt.y = hitPointO2.y + tmpRx;
            } else {
                anchorOffset.x = hitPointO2.x - tmpX1;
                anchorOffset.y = hitPointO2.y + tmpRx;
                anchorAlt.x = hitPointO2.x + tmpX1;
                anchorAlt.y = hitPointO2.y - tmpRx;
            }

            // Both base corners are pushed away from the tip by spread, which is 2.4 times the
            // half width (12 for floating callouts, 7.2 for attached ones). Each moves along the
            // line from hitPointO1 through that corner, so the pointer's base extends past the
            // crossing, away from the anchor.
            PointF cnt1 = new PointF(anchorOffset.x, anchorOffset.y);
            PointF cnt2 = new PointF(anchorAlt.x, anchorAlt.y);
            float spread = halfWidth * 2.4f;

            // Steep lines (|slope| above 1) move y by spread and x by spread / |slope|; shallow
            // lines move x by spread and y by |slope| * spread. The sign in each branch moves the
            // corner away from hitPointO1. A corner with the same x as hitPointO1 but a different
            // y gives an infinite float slope, and so no x shift.
            float slopeA = (hitPointO1.y - anchorOffset.y) / (hitPointO1.x - anchorOffset.x);
            if (Math.abs(slopeA) > 1.0f) {
                float x = hitPointO1.x;
                if (x > anchorOffset.x && x < anchorAlt.x) {
                    cnt1.x -= Math.abs(spread / slopeA);
                } else if (x > anchorAlt.x && x < anchorOffset.x) {
                    cnt1.x += Math.abs(spread / slopeA);
                } else if (x > anchorOffset.x && x > anchorAlt.x) {
                    cnt1.x -= Math.abs(spread / slopeA);
                } else {
                    cnt1.x += Math.abs(spread / slopeA);
                }
                float y = hitPointO1.y;
                if (y > anchorOffset.y && y < anchorAlt.y) {
                    cnt1.y -= spread;
                } else if (y > anchorAlt.y && y < anchorOffset.y) {
                    cnt1.y += spread;
                } else if (y > anchorOffset.y && y > anchorAlt.y) {
                    cnt1.y -= spread;
                } else {
                    cnt1.y += spread;
                }
            } else {
                float x = hitPointO1.x;
                if (x > anchorOffset.x && x < anchorAlt.x) {
                    cnt1.x -= spread;
                } else if (x > anchorAlt.x && x < anchorOffset.x) {
                    cnt1.x += spread;
                } else if (x > anchorOffset.x && x > anchorAlt.x) {
                    cnt1.x -= spread;
                } else {
                    cnt1.x += spread;
                }
                float y = hitPointO1.y;
                if (y > anchorOffset.y && y < anchorAlt.y) {
                    cnt1.y -= Math.abs(slopeA * spread);
                } else if (y > anchorAlt.y && y < anchorOffset.y) {
                    cnt1.y += Math.abs(slopeA * spread);
                } else if (y > anchorOffset.y && y > anchorAlt.y) {
                    cnt1.y -= Math.abs(slopeA * spread);
                } else {
                    cnt1.y += Math.abs(slopeA * spread);
                }
            }

            // cnt2 follows the same rule, measured from anchorAlt.
            float slopeB = (hitPointO1.y - cnt2.y) / (hitPointO1.x - cnt2.x);
            if (Math.abs(slopeB) > 1.0f) {
                float x = hitPointO1.x;
                if (x > anchorOffset.x && x < anchorAlt.x) {
                    cnt2.x += Math.abs(spread / slopeB);
                } else if (x > anchorAlt.x && x < anchorOffset.x) {
                    cnt2.x -= Math.abs(spread / slopeB);
                } else if (x > anchorOffset.x && x > anchorAlt.x) {
                    cnt2.x -= Math.abs(spread / slopeB);
                } else {
                    cnt2.x += Math.abs(spread / slopeB);
                }
                float y = hitPointO1.y;
                if (y > anchorOffset.y && y < anchorAlt.y) {
                    cnt2.y += spread;
                } else if (y > anchorAlt.y && y < anchorOffset.y) {
                    cnt2.y -= spread;
                } else if (y > anchorOffset.y && y > anchorAlt.y) {
                    cnt2.y -= spread;
                } else {
                    cnt2.y += spread;
                }
            } else {
                float x = hitPointO1.x;
                if (x > anchorOffset.x && x < anchorAlt.x) {
                    cnt2.x += spread;
                } else if (x > anchorAlt.x && x < anchorOffset.x) {
                    cnt2.x -= spread;
                } else if (x > anchorOffset.x && x > anchorAlt.x) {
                    cnt2.x -= spread;
                } else {
                    cnt2.x += spread;
                }
                float y = hitPointO1.y;
                if (y > anchorOffset.y && y < anchorAlt.y) {
                    cnt2.y += Math.abs(spread * slopeB);
                } else if (y > anchorAlt.y && y < anchorOffset.y) {
                    cnt2.y -= Math.abs(spread * slopeB);
                } else if (y > anchorOffset.y && y > anchorAlt.y) {
                    cnt2.y -= Math.abs(spread * slopeB);
                } else {
                    cnt2.y += Math.abs(spread * slopeB);
                }
            }

            boolean tmpRm = false;

            // Scheme 305 first tries replacing both corners with the first and last crossings of
            // the corner-to-corner segment with the outline. It does so only when both corners lie
            // off the outline and at least two crossings exist.
            if (style2.getRotation() == 305 && !subGeoFullPath.hasPointNear(cnt1, 0.1f) && !subGeoFullPath.hasPointNear(cnt2, 0.1f)) {
                connectionPathData.clearPoints();
                connectionPathData.moveTo(cnt1);
                connectionPathData.lineTo(cnt2);
                tempVectorPt.clear();
                tempVectorPt = subGeoFullPath.intersectPoints(connectionPathData);
                if (tempVectorPt.size() > 1) {
                    cnt1.set(tempVectorPt.firstElement());
                    cnt2.set(tempVectorPt.lastElement());
                    tmpRm = true;
                }
            }
            // Otherwise each corner not already on the outline is snapped to where the line from
            // the tip toward it meets the outline. With several crossings, the one toward the
            // anchor is chosen: the smaller x when the callout is right of the anchor, the larger
            // x otherwise.
            if (tmpRm == false) {
                if (!subGeoFullPath.hasPointNear(cnt1, 0.1f)) {
                    connectionPathData.clearPoints();
                    connectionPathData.moveTo(hitPointO1);
                    connectionPathData.lineTo(cnt1);
                    tempVectorPt.clear();
                    tempVectorPt = subGeoFullPath.intersectPoints(connectionPathData);
                    if (tempVectorPt.size() > 1) {
                        if (this.position.getXValue() > anchor.position.getXValue()) {
                            if (tempVectorPt.firstElement().x < tempVectorPt.lastElement().x) {
                                cnt1.set(tempVectorPt.firstElement());
                            } else {
                                cnt1.set(tempVectorPt.lastElement());
                            }
                        } else {
                            if (tempVectorPt.firstElement().x > tempVectorPt.lastElement().x) {
                                cnt1.set(tempVectorPt.firstElement());
                            } else {
                                cnt1.set(tempVectorPt.lastElement());
                            }
                        }
                    } else if (tempVectorPt.size() == 1) {
                        // With one crossing, x is kept and y is set 2 units from the crossing
                        // toward the callout center's height; with no crossing, y takes the
                        // callout crossing's height.
                        if (hitPointO1.y > this.position.getYValue()) {
                            cnt1.y = tempVectorPt.firstElement().y - 2;
                        } else {
                            cnt1.y = tempVectorPt.firstElement().y + 2;
                        }
                    } else {
                        cnt1.y = hitPointO2.y;
                    }
                }

                // cnt2 is snapped by the same rules.
                if (!subGeoFullPath.hasPointNear(cnt2, 0.1f)) {
                    connectionPathData.clearPoints();
                    connectionPathData.moveTo(hitPointO1);
                    connectionPathData.lineTo(cnt2);
                    tempVectorPt.clear();
                    tempVectorPt = subGeoFullPath.intersectPoints(connectionPathData);
                    if (tempVectorPt.size() > 1) {
                        if (this.position.getXValue() > anchor.position.getXValue()) {
                            if (tempVectorPt.firstElement().x < tempVectorPt.lastElement().x) {
                                cnt2.set(tempVectorPt.firstElement());
                            } else {
                                cnt2.set(tempVectorPt.lastElement());
                            }
                        } else {
                            if (tempVectorPt.firstElement().x > tempVectorPt.lastElement().x) {
                                cnt2.set(tempVectorPt.firstElement());
                            } else {
                                cnt2.set(tempVectorPt.lastElement());
                            }
                        }
                    } else if (tempVectorPt.size() == 1) {
                        if (hitPointO1.y > this.position.getYValue()) {
                            cnt2.y = tempVectorPt.firstElement().y - 2;
                        } else {
                            cnt2.y = tempVectorPt.firstElement().y + 2;
                        }
                    } else {
                        cnt2.y = hitPointO2.y;
                    }
                }
            }
            // The triangle from the tip through cnt1 and cnt2 is translated to local coordinates
            // and combined with the outline, which must first be translated the same way.
            PathData tempPathAnchor = PathData.obtain();
            tempPathAnchor.moveTo(hitPointO1);
            tempPathAnchor.lineTo(cnt1);
            tempPathAnchor.lineTo(cnt2);
            tempPathAnchor.lineTo(hitPointO1);
            tempPathAnchor.closePath();
            tempPathAnchor.translate(-expLocalOffset.x, -expLocalOffset.y);

            subGeoFullPath.translate(-expLocalOffset.x, -expLocalOffset.y);
            subGeoFullPath.combineWith(tempPathAnchor);
            subGeoFullPath.closePath();

            tempPathAnchor.recycle();

            // In expanded mode, points are appended to the first cached geometry without clearing
            // it, and the cache list itself is emptied.
            if (isExpanded && geomCache.size() > 0) {
                PathGeometry pathGeom = geomCache.get(0);
                geomCache.clear();
                for (int i = 0; i < subGeoFullPath.pointCount(); i++) {
                    int cmdType = subGeoFullPath.points.get(i).getKind();
                    if (cmdType == 1) {
                        pathGeom.lineTo(subGeoFullPath.points.get(i).p);
                    }
                    else if (cmdType == 0) {
                        pathGeom.moveTo(subGeoFullPath.points.get(i).p);
                    }
                    else if (cmdType == 2) {
                        if (i + 2 < subGeoFullPath.pointCount()) {
                            pathGeom.addCurve(subGeoFullPath.points.get(i).p, subGeoFullPath.points.get(i + 1).p, subGeoFullPath.points.get(i + 2).p);
                        }
                        i += 2;
                    } else if (cmdType == 4) {
                        pathGeom.setClosed(true);
                    }
                }
            } else {
                // Otherwise the first geometry is cleared and refilled, or created when the list
                // is empty.
                PathGeometry pathGeom = null;
                if (geometries.size() > 0) pathGeom = geometries.get(0);
                if (pathGeom != null)
                    pathGeom.clearSegments();
                else {
                    pathGeom = new PathGeometry();
                    geometries.add(pathGeom);
                }

                for (int i = 0; i < subGeoFullPath.pointCount(); i++) {
                    int cmdType = subGeoFullPath.points.get(i).type;
                    if (cmdType == 1) {
                        pathGeom.lineTo(subGeoFullPath.points.get(i).p);
                    }
                    else if (cmdType == 0) {
                        pathGeom.moveTo(subGeoFullPath.points.get(i).p);
                    }
                    else if (cmdType == 2) {
                        if (i + 2 < subGeoFullPath.pointCount()) {
                            pathGeom.addCurve(subGeoFullPath.points.get(i).p, subGeoFullPath.points.get(i + 1).p, subGeoFullPath.points.get(i + 2).p);
                        }
                        i += 2;
                    } else if (cmdType == 4) {
                        pathGeom.setClosed(true);
                    }
                }
            }
            connectionPathData.recycle();
            bubbleGeometryPath.recycle();
            subGeoFullPath.recycle();
            return;
        }

        // With no usable crossing, pathDirty is raised when refreshing and the last geometry is
        // dropped when there are two or more. Unless expanded, the first geometry becomes a plain
        // copy of the base outline without a pointer.
        if (refreshLayout) pathDirty = true;
        int size = geometries.size();
        if (size > 1) geometries.remove(size - 1);
        if (!isExpanded && geometry != null) {
            PathGeometry pathGeom = null;
            if (geometries.size() > 0) pathGeom = geometries.get(0);
            if (pathGeom == null) {
                pathGeom = new PathGeometry();
                geometries.add(pathGeom);
            }
            pathGeom.clearSegments();
            pathGeom.copyFrom(geometry);
        }
        connectionPathData.recycle();
        bubbleGeometryPath.recycle();
        subGeoFullPath.recycle();
    }

    /**
     * Refreshes resolvedLayoutMode only for a floating callout whose anchor can be found;
     * otherwise the cached value stays.
     */
    public void updateResolvedLayout() {
        if (superId != 0) return;
        Topic t = findAnchorTopic();

        if (t == null)
            return;

        resolvedLayoutMode = resolveLayoutMode(t);
    }

    /**
     * Appends the callout elements after the base content, each holding its value in attribute V:
     * Data for calloutId, then LineType, RelatPosDir for layoutDir, and OriginalPath for the
     * outline. parseChildShape reads the same element names. OriginalPath is written even when
     * geometry is null, and is then empty.
     */
    @Override
    public void writeXml(XmlElement node, int flags) {
        super.writeXml(node, flags);
        XmlElement nd = XmlElement.create("Data");
        node.addChild(nd);
        nd.setAttrString("V", String.valueOf(calloutId));

        nd = XmlElement.create("LineType");
        node.addChild(nd);
        nd.setAttrString("V", String.valueOf(lineMode));

        nd = XmlElement.create("RelatPosDir");
        node.addChild(nd);
        nd.setAttrString("V", String.valueOf(layoutDir));

        nd = XmlElement.create("OriginalPath");
        node.addChild(nd);
        if (geometry != null) {
            geometry.writeXml(nd);
        }
    }

    /**
     * Writes only non-default values: calloutId not 0, lineMode 1 and layoutDir not 2. readExtra
     * leaves absent fields at their current values.
     */
    @Override
    public void toObject(BackgroundController docModel, KWObject objModel, int flags) {
        super.toObject(docModel, objModel, flags);

        if (calloutId != 0) objModel.setCalloutFromID(calloutId);
        if (lineMode == 1) objModel.setIsLineMode(true);
        if (layoutDir != 2) objModel.setCalloutLayoutDir(layoutDir);
    }

    /**
     * Lists the layouts offered for this callout. An explicit layoutModes list takes precedence,
     * and attached callouts use the base list. Floating callouts get candidates chosen by the
     * ordinal of the anchor's resolved layout and, for some ordinals, by the callout's side of the
     * anchor, where equal x counts as the right side. A missing anchor adds nothing.
     */
    @Override
    public void collectLayoutModes(Vector<LayoutMode> temp) {
       if (layoutModes != null) {
           temp.addAll(layoutModes);
           return;
       }
       if (superId != 0) {
           super.collectLayoutModes(temp);
           return;
       }
       Topic anchor = findAnchorTopic();
       if (anchor == null) return;
       LayoutMode layout = resolveLayoutMode(anchor);
       // cases are LayoutMode ordinals
       switch (layout.ordinal()) {
           case 1:
               if (this.getPosition().getXValue() < anchor.getPosition().getXValue()) {
                   temp.add(LayoutMode.OLyt_LeftTreeUp);
                   temp.add(LayoutMode.OLyt_LeftMap);
                   temp.add(LayoutMode.OLyt_Top);
                   temp.add(LayoutMode.OLyt_TreeUp);
               } else {
                   temp.add(LayoutMode.OLyt_RightTreeUp);
                   temp.add(LayoutMode.OLyt_RightMap);
                   temp.add(LayoutMode.OLyt_Top);
                   temp.add(LayoutMode.OLyt_TreeUp);
               }
               break;
           case 2:
           case 19:
               if (this.getPosition().getXValue() < anchor.getPosition().getXValue()) {
                   temp.add(LayoutMode.OLyt_LeftTree);
                   temp.add(LayoutMode.OLyt_LeftMap);
                   temp.add(LayoutMode.OLyt_Bottom);
                   temp.add(LayoutMode.OLyt_Tree);
               } else {
                   temp.add(LayoutMode.OLyt_RightTree);
                   temp.add(LayoutMode.OLyt_RightMap);
                   temp.add(LayoutMode.OLyt_Bottom);
                   temp.add(LayoutMode.OLyt_Tree);
               }
               break;
           case 17:
           case 18:
               if (this.getPosition().getXValue() < anchor.getPosition().getXValue()) {
                   temp.add(LayoutMode.OLyt_RightMap);
                   temp.add(LayoutMode.OLyt_RightTreeUp);
               } else {
                   temp.add(LayoutMode.OLyt_RightMap);
                   temp.add(LayoutMode.OLyt_RightTree);
               }
               break;
           case 29:
               temp.add(LayoutMode.OLyt_Any);
               break;
           case 5:
           case 6:
           case 21:
               temp.add(LayoutMode.OLyt_RightMap);
               temp.add(LayoutMode.OLyt_RightTree);
               break;
           case 4:
           case 7:
               temp.add(LayoutMode.OLyt_LeftMap);
               temp.add(LayoutMode.OLyt_LeftTree);
               break;
           case 13:
               temp.add(LayoutMode.OLyt_LeftMap);
               temp.add(LayoutMode.OLyt_LeftTreeUp);
               break;
           case 14:
           case 20:
               temp.add(LayoutMode.OLyt_RightMap);
               temp.add(LayoutMode.OLyt_RightTreeUp);
               break;
           default:
               temp.add(LayoutMode.OLyt_RightMap);
               temp.add(LayoutMode.OLyt_RightTree);
               break;
       }

       // Fish layouts then append a side pair chosen by anchor depth parity, the same rule
       // applyLayoutPreference uses; these entries follow whatever the switch already added.
       if (LayoutConstants.isFishMode(layout)) {
           boolean motherMode = anchor.getDepth(false) % 2 == 1;
           if (LayoutConstants.isFishLeftMode(layout)) {
               if (motherMode) {
                   temp.add(LayoutMode.OLyt_RightMap);
                   temp.add(LayoutMode.OLyt_RightTree);
               } else {
                   temp.add(LayoutMode.OLyt_LeftMap);
                   temp.add(LayoutMode.OLyt_LeftTree);
               }
           } else {
               if (motherMode) {
                   temp.add(LayoutMode.OLyt_LeftMap);
                   temp.add(LayoutMode.OLyt_LeftTree);
               } else {
                   temp.add(LayoutMode.OLyt_RightMap);
                   temp.add(LayoutMode.OLyt_RightTree);
               }
           }
       }
   }


    /**
     * When canDraw rejects the context, nothing is drawn, including the base drawing.
     */
    @Override
    public void draw(Canvas board, int context) {
        if (!canDraw(context)) return;
        super.draw(board, context);
    }

    /**
     * When the shape cannot be drawn in this context, its id and its parent's id are recorded in
     * removedIds instead of running the base handling.
     */
    @Override
    public void onFlagsChanged(int context) {
        if (!this.canDraw(context)) {
            document.removedIds.append(getId(), parent.getId());
        } else super.onFlagsChanged(context);
    }

    /**
     * Restores what saveState stored. The base reads its part first, then this shape reads from
     * view.spanStarts at pReg[0], advancing it once per value in the same order as saveState. If
     * the base changed the scheme number, the outline is first reloaded from that scheme.
     */
    @Override
    public void paintShape(TextRunState view, int[] pReg, int[] r5, int[] scratch) {
        if (view == null) return;
        int oldSize = this.style2.getRotation();
        super.paintShape(view, pReg, r5, scratch);

        if (oldSize != this.style2.getRotation()) {
            GeometryList geomList = new GeometryList();
            this.document.getDocumentModel().getThemeStore().getShapeSchemes().applyStyle(this.style2.getRotation(), geomList);
            if (geomList.getGeometryCount() != 0) {
                // The taken geometry is removed from the temporary list because setGeometry keeps
                // it by reference.
                this.setGeometry(geomList.getGeometries().elementAt(0));
                geomList.getGeometries().removeElementAt(0);
            }
        }

        if ((view.kind & 3) > 0) {
            this.layoutMode2   = LayoutMode.getLayout(view.spanStarts.get(pReg[0]++));
            this.resolvedLayoutMode = LayoutMode.getLayout(view.spanStarts.get(pReg[0]++));
            this.lineMode      = view.spanStarts.get(pReg[0]++);
            this.layoutDir     = view.spanStarts.get(pReg[0]++);
        }

        if ((view.kind & 1) > 0) {
            this.calloutId = view.spanStarts.get(pReg[0]++);
        }
    }

    /**
     * Returning this is what lets a non-null asGroup act as a cast to CalloutShape throughout this
     * class.
     */
    @Override
    public CalloutShape asGroup() { return this; }
}
