/*
 * Lays out mind-map topics by building a tree of LayoutNode objects, placing each branch by its
 * layout mode (balanced map, tree, top-bottom, timeline, fishbone and the rest) and then writing
 * the positions back to the topics. relayoutMap is the page-level entry: when callout layout is
 * on, it relays out the topics whose stored callout sizes no longer match, then passes the page to
 * the document layout manager. relayoutFromNode runs a fixed sequence: metrics, restore, recursive
 * layoutSubtree, overlap avoidance, translation, commit, then link and fishbone-width fix-ups. All
 * working state lives in static fields shared by these steps until clearLayoutState empties it.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import j.h.c.h.layout.LayoutManager;
import app.format.types.ElementId;
import sketch.layout.TreeLayoutUtil;
import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapLayout {
    /**
     * Ids of topics whose children are split into two halves by list position, instead of by each
     * child's stored priority, in the map and tree branches of layoutSubtree.
     */
    public static final Vector<Integer> forcedIds = new Vector<>();
    /**
     * Emptied together with mapLinks every time clearLayoutState runs.
     */
    public static final Vector<BoundaryShape> links = new Vector<>();
    /**
     * Refilled by initLayoutMetrics with the page's boundaries, right after clearLayoutState has
     * emptied it.
     */
    public static final Vector<BoundaryShape> mapLinks = new Vector<>();
    /**
     * Nodes of the current relayout. relayoutFromNode translates and commits them, updateLinks and
     * findLayoutNode search them by anchor, and clearLayoutState invalidates each one before
     * emptying the list.
     */
    public static final Vector<LayoutNode> layoutNodes = new Vector<>();
    /**
     * Maps a callout id to the layout value it had before layoutSubtree overwrote it with the
     * owner's layout through applyLayoutPreference.
     */
    public static final SparseIntArray originalLayouts = new SparseIntArray();
    /**
     * Maps a topic id to a saved layout value. restoreLayouts reads it and undoes radial styling
     * on topics that have since left a radial layout; entries are not removed there.
     */
    public static final SparseIntArray bubbleLayouts = new SparseIntArray();
    /**
     * Emptied at the end of every relayoutFromNode that gets past its guards.
     */
    public static final SparseArray<PointF> anchorPoints = new SparseArray<>();
    /**
     * Layouts that relayoutMap (checked against the page) and relayoutFromNode (checked against
     * the topic) accept; anything else returns without changes.
     */
    public static final Vector<LayoutMode> supportedLayouts = new Vector<>();
    /**
     * A separate subset of supportedLayouts, filled in the static block below.
     */
    public static final Vector<LayoutMode> specialLayouts = new Vector<>();
    /**
     * Set by initLayoutMetrics: always false for a drill, otherwise the document's callout-layout
     * setting, or the global one when the page has no document model. The fishbone branches of
     * layoutSubtree only call layoutAuxChildren while it is true.
     */
    public static boolean autoLayout;
    /**
     * True while relayoutMap runs its per-topic relayouts and the document layout, and set back to
     * false once layoutDocument returns.
     */
    public static boolean relayouting;
    /**
     * blockWidth and blockHeight are the page spacings scaled by SCALE_RATIO and SCALE_SMALL;
     * layoutSubtree uses them as the gaps next to a main idea in map and tree layouts.
     */
    public static float blockWidth;
    public static float blockHeight;
    /**
     * Derived from the truncated horizontal page spacing through LayoutConstants.getLeftOffset; it
     * is the base horizontal gap for non-root map and tree topics.
     */
    public static float nodeWidth;
    /**
     * Base vertical gap between siblings below the root: the top offset of the vertical page
     * spacing scaled by SCALE_HALF.
     */
    public static float verticalGap;
    /**
     * rootWidth and rootHeight hold the page spacings truncated to whole numbers; the top-bottom,
     * fishbone and timeline branches scale them into their gaps.
     */
    public static float rootWidth;
    public static float rootHeight;
    /**
     * Extra horizontal gap added to a map-layout main idea whose text alignment is 10.
     */
    public static float extraIndent = 20.0f;
    /** Distance within which a callout group's subtree counts as overlapping a node, and the room kept around it. */
    public static float margin = 10.0f;

    static {
        // Fills both mode lists once, when the class loads; the order of entries only matters to
        // code that iterates them.
        supportedLayouts.add(LayoutMode.OLyt_Map);
        supportedLayouts.add(LayoutMode.OLyt_MapACW);
        supportedLayouts.add(LayoutMode.OLyt_MapDown);
        supportedLayouts.add(LayoutMode.OLyt_RightMap);
        supportedLayouts.add(LayoutMode.OLyt_LeftMap);
        supportedLayouts.add(LayoutMode.OLyt_RightTree);
        supportedLayouts.add(LayoutMode.OLyt_LeftTree);
        supportedLayouts.add(LayoutMode.OLyt_Tree);
        supportedLayouts.add(LayoutMode.OLyt_RightTreeUp);
        supportedLayouts.add(LayoutMode.OLyt_LeftTreeUp);
        supportedLayouts.add(LayoutMode.OLyt_TreeUp);
        supportedLayouts.add(LayoutMode.OLyt_Bottom);
        supportedLayouts.add(LayoutMode.OLyt_TopBottom);
        supportedLayouts.add(LayoutMode.OLyt_Top);
        supportedLayouts.add(LayoutMode.OLyt_TimeRight);
        supportedLayouts.add(LayoutMode.OLyt_TimeBottom);
        supportedLayouts.add(LayoutMode.OLyt_TimeRightTurn);
        supportedLayouts.add(LayoutMode.OLyt_TimeLeft);
        supportedLayouts.add(LayoutMode.OLyt_TimeTop);
        supportedLayouts.add(LayoutMode.OLyt_FishRight);
        supportedLayouts.add(LayoutMode.OLyt_FishLeft);
        supportedLayouts.add(LayoutMode.OLyt_TreeTableLeft);
        supportedLayouts.add(LayoutMode.OLyt_TreeTableTop);
        supportedLayouts.add(LayoutMode.OLyt_Circle);
        supportedLayouts.add(LayoutMode.OLyt_Bubble);
        supportedLayouts.add(LayoutMode.OLyt_Sector);
        // Every mode added here also appears in supportedLayouts.
        specialLayouts.add(LayoutMode.OLyt_FishLeft);
        specialLayouts.add(LayoutMode.OLyt_FishRight);
        specialLayouts.add(LayoutMode.OLyt_TimeRight);
        specialLayouts.add(LayoutMode.OLyt_TimeRightTurn);
        specialLayouts.add(LayoutMode.OLyt_TimeBottom);
        specialLayouts.add(LayoutMode.OLyt_Circle);
        specialLayouts.add(LayoutMode.OLyt_Bubble);
        specialLayouts.add(LayoutMode.OLyt_Sector);
    }

    /**
     * Resets the per-relayout collections. Nodes are invalidated before the list is cleared so
     * that no node keeps layout data after the run; the anchorPoints and id maps are left alone.
     */
    public static void clearLayoutState() {
        mapLinks.clear();
        links.clear();
        // invalidateLayout runs on each node while the list still holds them; after clear() they
        // can no longer be reached from here.
        for (LayoutNode node : layoutNodes) {
            node.invalidateLayout();
        }
        layoutNodes.clear();
    }

    /**
     * Appends topic unless one of its ancestors is a child of the last entry in topics; only that
     * last entry is checked. With the last entry id 7 and a topic whose parent has superId 7,
     * nothing is added, while a topic nested under an earlier entry is still appended. An empty
     * vector always receives the topic.
     */
    public static void addIfNotNested(Vector<Topic> topics, Topic topic) {
        boolean contained = false;
        if (topics.size() > 0) {
            Topic node = topic;
            // Walks up through getSuperShape starting at the topic itself, so a topic whose own
            // superId matches the last entry's id is also treated as contained; the loop ends when
            // the chain reaches null.
            while (true) {
                if (node == null) {
                    break;
                } else if (node.getSuperId() == topics.lastElement().getId()) {
                    contained = true;
                    break;
                } else {
                    node = node.getSuperShape();
                }
            }
        }
        if (!contained) {
            topics.add(topic);
        }
    }

    /**
     * Moves a floating topic's layout node off repulsive shapes on its page. It builds the node's
     * box around the topic's position point, gathers obstacles into side, above and below unions,
     * computes the smallest horizontal shift and the smallest vertical shift that clear them, and
     * applies whichever is shorter. Without an overlap the node is simply moved to the position
     * point.
     */
    public static void avoidOverlap(LayoutNode node) {
        Topic topic = node.topic;
        if (topic == null) {
            return;
        }
        // A non-floating topic falls back to the topic from getSiblingTopic(false); the method
        // returns unless that one is floating, and from here on that topic's page and position are
        // used.
        if (topic.getShapeType() != ElementId.ID4_Floating) {
            topic = topic.getSiblingTopic(false);
            if (topic == null || topic.getShapeType() != ElementId.ID4_Floating) {
                return;
            }
        }
        DiagramPage page = topic.getPage();
        if (page == null) {
            return;
        }
        // br is the node's full extent placed so that the topic's position point sits halfWidth
        // from its left and halfHeight from its top.
        PointF pos = topic.getPositionPoint();
        float x = pos.x - node.halfWidth;
        float y = pos.y - node.halfHeight;
        RectF br = new RectF(x, y, node.width + x, node.height + y);
        RectF repulsive = new RectF();
        boolean overlaps = false;
        // First pass only answers whether any flagged, unlocked child overlaps br once grown by
        // the margin, and stops at the first hit.
        for (int k = 0; k < page.getChildCount(); k++) {
            Topic other = page.getChild(k).asListener();
            if (other != null && other.hasFlag(32768) && !other.isEditLocked(false)) {
                repulsive.set(other.getLocalBounds(true));
                // The inflation uses LayoutConstants.DEFAULT_LEVEL through this local, which hides
                // the static margin field inside the loop.
                int margin = LayoutConstants.DEFAULT_LEVEL;
                repulsive.inset(-margin, -margin);
                if (RectF.intersects(br, repulsive)) {
                    overlaps = true;
                    break;
                }
            }
        }
        // Without any overlap the node still goes through moveTo, so its position always matches
        // the topic's position point on return.
        if (!overlaps) {
            node.moveTo(pos.x, pos.y);
            return;
        }
        // Without a main idea there is no reference side, and the node is left where layoutSubtree
        // put it.
        ShapeNode center = page.findMainIdeaTopic(false);
        if (center == null) {
            return;
        }
        // A topic right of the main idea's x pushes outward to the right, and one on the left or
        // level with it pushes outward to the left.
        boolean isRight = pos.x > center.getPosition().getXValue();
        // obstacles beside the floating topic, on the side of the main idea and on the far side
        RectF behind = new RectF();
        RectF ahead = new RectF();
        // obstacles above and below, split for a downward and an upward move
        RectF aboveForDown = new RectF();
        RectF belowForDown = new RectF();
        RectF aboveForUp = new RectF();
        RectF belowForUp = new RectF();
        for (int k = 0; k < page.getChildCount(); k++) {
            Topic other = page.getChild(k).asListener();
            if (other != null && other.hasFlag(32768) && !other.isEditLocked(false)) {
                repulsive.set(other.getLocalBounds(true));
                int margin = LayoutConstants.DEFAULT_LEVEL;
                repulsive.inset(-margin, -margin);
                // Obstacles sharing some of br's vertical span compete for the horizontal move.
                // The first condition picks those overlapping or lying toward the main idea on the
                // right side, and those lying fully outward on the left side.
                if (repulsive.top < br.bottom && repulsive.bottom > br.top) {
                    if (isRight && repulsive.left < br.right || !isRight && repulsive.right < br.left) {
                        behind.union(repulsive);
                    } else {
                        ahead.union(repulsive);
                    }
                }
                // Obstacles sharing some of br's horizontal span compete for the vertical moves;
                // each is sorted twice, once against br's top for a downward move and once against
                // br's bottom for an upward move.
                if (repulsive.left < br.right && repulsive.right > br.left) {
                    if (repulsive.top < br.bottom) {
                        aboveForDown.union(repulsive);
                    } else {
                        belowForDown.union(repulsive);
                    }
                    if (repulsive.bottom < br.top) {
                        aboveForUp.union(repulsive);
                    } else {
                        belowForUp.union(repulsive);
                    }
                }
            }
        }
        // dx stays zero unless the horizontal shift wins the comparison at the end.
        float dx = 0.0f;
        float shiftX;
        // The topic is first pushed outward past the obstacles it overlaps. If that runs into the
        // outer obstacles it steps back, and if stepping back overlaps again it jumps past the
        // outer ones. Example: br 100..150, behind.right 120 gives shiftX 20; ahead 160..200 makes
        // adjust -10, and 110 is not past 120, so shiftX = 200 - 100 = 100.
        if (isRight) {
            if (!behind.isEmpty() && br.left < behind.right) {
                shiftX = behind.right - br.left;
            } else {
                shiftX = 0.0f;
            }
            if (!ahead.isEmpty() && br.right + shiftX > ahead.left) {
                float adjust = ahead.left - shiftX - br.right;
                if (behind.isEmpty()) {
                    shiftX += adjust;
                } else if (br.left + shiftX + adjust > behind.right) {
                    shiftX += adjust;
                } else {
                    shiftX = ahead.right - br.left;
                }
            }
        } else {
            // Mirror image for the left side: push left past the overlapping or inner obstacles,
            // step right if that lands on the outer ones, and jump to behind.left if stepping back
            // overlaps again; shiftX ends up zero or negative in the first step.
            if (!ahead.isEmpty() && br.right > ahead.left) {
                shiftX = ahead.left - br.right;
            } else {
                shiftX = 0.0f;
            }
            if (!behind.isEmpty() && br.left + shiftX < behind.right) {
                float adjust = behind.right - shiftX - br.left;
                if (ahead.isEmpty()) {
                    shiftX += adjust;
                } else if (br.right + shiftX + adjust < ahead.left) {
                    shiftX += adjust;
                } else {
                    shiftX = behind.left - br.right;
                }
            }
        }
        // Upward candidate: lift br above everything overlapping or below it, step back down under
        // the obstacles fully above it, and if that no longer clears, go above them. Example: br
        // 100..140, belowForUp.top 90 gives -50; aboveForUp 40..70 gives adjust 20, bottom 110 is
        // not above 90, so shiftUp = 40 - 140 = -100.
        float shiftUp;
        if (!belowForUp.isEmpty() && br.bottom > belowForUp.top) {
            shiftUp = belowForUp.top - br.bottom;
        } else {
            shiftUp = 0.0f;
        }
        if (!aboveForUp.isEmpty() && br.top + shiftUp < aboveForUp.bottom) {
            float adjust = aboveForUp.bottom - shiftUp - br.top;
            if (!belowForUp.isEmpty()) {
                if (br.bottom + shiftUp + adjust < belowForUp.top) {
                    shiftUp += adjust;
                } else {
                    shiftUp = aboveForUp.top - br.bottom;
                }
            } else {
                shiftUp += adjust;
            }
        }
        // Downward candidate mirrors the upward one: drop below what overlaps or lies above, step
        // back up to the obstacles fully below, and jump past their bottom if that fails.
        float shiftDown;
        if (!aboveForDown.isEmpty() && br.top < aboveForDown.bottom) {
            shiftDown = aboveForDown.bottom - br.top;
        } else {
            shiftDown = 0.0f;
        }
        if (!belowForDown.isEmpty() && br.bottom + shiftDown > belowForDown.top) {
            float adjust = belowForDown.top - shiftDown - br.bottom;
            if (!aboveForDown.isEmpty()) {
                if (br.top + shiftDown + adjust > aboveForDown.bottom) {
                    shiftDown += adjust;
                } else {
                    shiftDown = belowForDown.bottom - br.top;
                }
            } else {
                shiftDown += adjust;
            }
        }
        // The shorter vertical move wins, with a tie going down; then a strictly shorter
        // horizontal move replaces it. With shiftX 100, shiftUp -100 and shiftDown 40, the node
        // moves down by 40.
        float shiftY = Math.abs(shiftUp) < Math.abs(shiftDown) ? shiftUp : shiftDown;
        if (Math.abs(shiftX) < Math.abs(shiftY)) {
            dx = shiftX;
            shiftY = 0.0f;
        }
        node.moveTo(dx + pos.x, shiftY + pos.y);
    }

    /**
     * Prepares the static metrics and collections for one relayout and must run before
     * layoutSubtree, which reads every gap field set here.
     */
    public static void initLayoutMetrics(DiagramPage page, boolean isDrill) {
        // A drill relayout always runs without callout auto-layout; otherwise the document's
        // setting overrides the global one when a document model exists.
        if (isDrill) {
            autoLayout = false;
        } else {
            autoLayout = BackgroundController.globalSettings().isCalloutLayout();
            BackgroundController doc = page.getDocumentModel();
            autoLayout = doc != null ? doc.isCalloutLayout() : autoLayout;
        }
        // The (int) casts drop fractions, so a spacing of 24.7 yields rootWidth 24 and feeds 24
        // into blockWidth and nodeWidth; verticalGap alone uses the unrounded vSpacing.
        int hg = (int) page.hSpacing;
        rootWidth = (float) hg;
        int vg = (int) page.vSpacing;
        rootHeight = (float) vg;
        blockWidth = LayoutConstants.SCALE_RATIO * ((float) hg);
        blockHeight = LayoutConstants.SCALE_SMALL * ((float) vg);
        nodeWidth = LayoutConstants.getLeftOffset(hg);
        verticalGap = LayoutConstants.getTopOffset(page.vSpacing) * LayoutConstants.SCALE_HALF;
        // The clear must come first, because collectBoundaries adds to mapLinks and would
        // otherwise mix in the previous run's boundaries.
        clearLayoutState();
        page.collectBoundaries(mapLinks);
    }

    /**
     * Adds to matches every callout anchor topic whose measured sizes differ from the four sizes
     * stored in page.nodeTexts for its callout. Returns true when matches ends non-empty, which
     * also counts entries that were already in it.
     */
    public static boolean collectOverflowNodes(DiagramPage page, Vector<Topic> matches) {
        if (page == null) {
            return false;
        }
        Vector<Topic> related = new Vector<>();
        // Only keys whose asGroup is non-null and that have an anchor topic are examined; the rest
        // are skipped.
        for (Topic topic : page.nodeTexts.keySet()) {
            CalloutShape callout = topic.asGroup();
            if (callout == null) {
                continue;
            }
            Topic target = callout.findAnchorTopic();
            if (target == null) {
                continue;
            }
            related.clear();
            related.add(callout);
            // The callout itself is added first, so the union below always includes its own bounds
            // alongside whatever collectRelated adds.
            callout.collectRelated(related, true, 3, true);
            RectF bounds = new RectF();
            for (int k = 0; k < related.size(); k++) {
                bounds.union(related.get(k).getLocalBounds(true));
            }
            String extra = page.nodeTexts.get(callout);
            if (!TextUtils.isEmpty(extra)) {
                // The stored text is expected to hold four numbers separated by ';'. Any other
                // count skips the checks, and a part that is not a number makes Double.parseDouble
                // throw NumberFormatException, which is not caught here.
                String[] dims = extra.split("[;]");
                if (dims.length == 4) {
                    // Sizes must match exactly, since any difference above 0.0 counts; the first
                    // two stored numbers are compared with the callout group's width and height.
                    if ((Math.abs(Double.parseDouble(dims[0]) - bounds.width()) > 0.0
                            || Math.abs(Double.parseDouble(dims[1]) - bounds.height()) > 0.0) && !matches.contains(target)) {
                        addIfNotNested(matches, target);
                    }
                    // The bounds are reset and reused for a second measurement: the target's own
                    // related shapes.
                    bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
                    related.clear();
                    related.add(target);
                    target.collectRelated(related, true, 3, true);
                    for (int k = 0; k < related.size(); k++) {
                        Shape owner = related.get(k).getVisibleOwner(false);
                        CalloutShape ownerCallout;
                        if (owner != null) {
                            ownerCallout = owner.asGroup();
                        } else {
                            ownerCallout = null;
                        }
                        // Shapes whose visible owner is the callout attached to this target are
                        // left out, so this union covers only the target's branch without its
                        // callout.
                        if (ownerCallout == null || ownerCallout.getCalloutId() != target.getId()) {
                            bounds.union(related.get(k).getLocalBounds(true));
                        }
                    }
                    // A branch reaching left of or above the origin is reported even when its
                    // stored third and fourth sizes still match.
                    if ((bounds.left < 0.0f || bounds.top < 0.0f
                            || Math.abs(Double.parseDouble(dims[2]) - bounds.width()) > 0.0
                            || Math.abs(Double.parseDouble(dims[3]) - bounds.height()) > 0.0) && !matches.contains(target)) {
                        addIfNotNested(matches, target);
                    }
                }
            }
        }
        return matches.size() > 0;
    }

    /**
     * Linear search that matches anchors by identity rather than equals; returns null when no node
     * in layoutNodes holds this boundary.
     */
    public static LayoutNode findLayoutNode(BoundaryShape link) {
        for (LayoutNode node : layoutNodes) {
            if (node.anchor == link) {
                return node;
            }
        }
        return null;
    }

    /**
     * Recursively positions node.topic's children for the layout read from the topic itself. It
     * picks horizontal and vertical gaps, splits children into sides or rows where the mode needs
     * that, lays out each child subtree first, then places the groups and derives node.width,
     * height, halfWidth and halfHeight. Callout shapes are laid out as auxChildren, with their
     * previous layouts saved in originalLayouts.
     */
    public static void layoutSubtree(LayoutNode node, LayoutMode mode, boolean subtree) {
        LayoutMode layout = node.topic.getLayout();
        float gapH;
        float gapV;
        // Gap choice depends on the layout family and on whether the topic is the main idea.
        // Top-bottom modes are tested first, then fishbone modes, then every mode other than the
        // two time-tree modes, which take the last branch.
        if (LayoutConstants.isTopBottomMode(layout)) {
            if (node.topic.isMainIdea()) {
                gapH = rootWidth;
                gapV = rootHeight * 2.0f;
            } else {
                Topic chain = node.topic.getSuperShape();
                // The vertical gap is tighter under a root-level horizontal timeline. With
                // rootHeight 30 it is max(12, 27) = 27, while rootHeight 10 gives the floor of 12;
                // elsewhere it is rootHeight times SCALE_ONE_HALF.
                gapV = chain != null && chain.getSuperId() == 0 && LayoutConstants.isTimeHorizontalMode(chain.getLayout())
                        ? Math.max(12.0f, rootHeight * 0.9f) : rootHeight * LayoutConstants.SCALE_ONE_HALF;
                gapH = nodeWidth * 0.5f;
            }
        } else if (LayoutConstants.isFishMode(layout)) {
            if (node.topic.isMainIdea()) {
                gapH = rootWidth;
                gapV = rootHeight * 0.5f;
            } else {
                gapH = rootWidth * 0.5f;
                gapV = verticalGap;
            }
        } else if (layout != LayoutMode.OLyt_TimeTreeUp && layout != LayoutMode.OLyt_TimeTreeDown) {
            if (LayoutConstants.isTreeMode(layout)) {
                if (node.topic.isMainIdea()) {
                    gapH = blockWidth * 0.8f;
                    gapV = blockHeight;
                } else {
                    gapH = nodeWidth * 0.7f;
                    gapV = verticalGap;
                }
            } else if (node.topic.isMainIdea()) {
                gapH = blockWidth;
                gapV = blockHeight;
            } else if (node.topic.canRotate()) {
                gapH = nodeWidth * 1.2f;
                gapV = verticalGap;
            } else {
                gapH = nodeWidth;
                gapV = verticalGap;
            }
        } else if (node.topic.isMainIdea()) {
            float ratio = LayoutConstants.FISH_RATIO;
            gapV = rootHeight * ratio;
            gapH = rootWidth * ratio;
        } else {
            gapH = node.topic.getShapeType() == ElementId.ID4_MainTopic ? LayoutConstants.FISH_SPACING : LayoutConstants.FISH_SPACING * 0.6f;
            gapV = verticalGap;
        }
        // subs holds the direct children in collectChildren order; every branch below walks it in
        // that order, so the order decides sides and placement.
        Vector<Topic> subs = new Vector<>();
        node.topic.collectChildren(subs, false, true, false);
        // Free layout applies only to a main idea on a page that allows any layout; it lets stored
        // child positions decide sides and ordering.
        boolean freeLayout = node.topic.isMainIdea() && node.topic.getPage().isLayoutAny();
        // Balanced map branch: children are split into a right and a left group, each group is
        // laid out around a temporary LayoutNode of the same topic, and the two results are merged
        // into node's size.
        if (layout == LayoutMode.OLyt_Map || layout == LayoutMode.OLyt_MapACW || layout == LayoutMode.OLyt_MapDown) {
            Vector<Topic> right = new Vector<>();
            Vector<Topic> left = new Vector<>();
            int alignment = node.topic.getShapeTextStyle().getAlignment();
            // Alignment 10 on the main idea widens both side gaps by extraIndent.
            if (node.topic.isMainIdea() && alignment == 10) {
                gapH += extraIndent;
            }
            boolean side = false;
            for (int k = 0; k < subs.size(); k++) {
                Topic topic = subs.get(k);
                if (freeLayout) {
                    // In free layout each child's position is reset from getPositionPoint before sides
                    // are decided from it.
                    topic.setPosition(topic.getPositionPoint());
                }
                // Without a forced split, and outside MapDown, a stored priority decides the side,
                // or in free layout the child's x relative to the parent. For Map the flag means
                // priority 1 or x to the right, for MapACW priority 0 or x to the left.
                if (!forcedIds.contains(node.topic.getId()) && layout != LayoutMode.OLyt_MapDown) {
                    if (layout == LayoutMode.OLyt_Map
                            ? topic.getPriority() == 1 || freeLayout && topic.getPositionData().getXValue() > node.topic.getPositionData().getXValue()
                            : topic.getPriority() == 0 || freeLayout && topic.getPositionData().getXValue() < node.topic.getPositionData().getXValue()) {
                        side = true;
                    } else {
                        side = false;
                    }
                } else {
                    // With three or more children the first round(n / 2 + 0.1) go first: n = 5
                    // gives 3, n = 4 gives 2. With fewer than three children all of them count as
                    // first half.
                    boolean firstHalf = !(k >= Math.round(subs.size() * 0.5 + 0.1) && subs.size() >= 3);
                    // connected siblings stay on the same side
                    if (k <= 0 || firstHalf == side || !topic.isConnectedTo(subs.get(k - 1))) {
                        side = firstHalf;
                    }
                    if (layout == LayoutMode.OLyt_MapDown && freeLayout && topic.isCentralMainTopic()) {
                        side = topic.getPositionData().getXValue() > node.topic.getPositionData().getXValue();
                    }
                }
                // Map appends right and prepends left, MapACW prepends right and appends left, and
                // MapDown appends both, so each side's list order follows the mode's direction
                // around the root. Priority 1 and 0 are stored for the next relayout.
                if (layout == LayoutMode.OLyt_Map) {
                    if (side) {
                        right.add(topic);
                        topic.setPriority(1);
                    } else {
                        left.add(0, topic);
                        topic.setPriority(0);
                    }
                } else if (layout == LayoutMode.OLyt_MapACW) {
                    if (side) {
                        left.add(topic);
                        topic.setPriority(0);
                    } else {
                        right.add(0, topic);
                        topic.setPriority(1);
                    }
                } else if (side) {
                    right.add(topic);
                    topic.setPriority(1);
                } else {
                    left.add(topic);
                    topic.setPriority(0);
                }
            }
            // base is a temporary grouping node for the right side; each child is added both to it
            // and to node.children, which keeps the children after base is cleared.
            node.createNodes();
            LayoutNode base = new LayoutNode(node.topic);
            boolean rCentral = false;
            for (Topic topic2 : right) {
                LayoutMode sub = LayoutMode.OLyt_RightMap;
                topic2.applyLayoutPreference(sub);
                LayoutNode fixed;
                // In free layout a central main topic becomes a FixedSizeShape, and from then on
                // each insertion is ordered by indexOfPosition instead of list order.
                if (freeLayout && topic2.isCentralMainTopic()) {
                    fixed = new FixedSizeShape(topic2);
                    rCentral = true;
                } else {
                    fixed = new LayoutNode(topic2);
                }
                // The index is clamped: negative values insert at 0, and values at or past the
                // size append.
                if (freeLayout && rCentral) {
                    int index = base.indexOfPosition(fixed, true);
                    if (index >= base.children.size()) {
                        base.children.add(fixed);
                    } else {
                        base.children.add(Math.max(index, 0), fixed);
                    }
                } else {
                    base.children.add(fixed);
                }
                node.children.add(fixed);
                if (freeLayout) {
                    fixed.refreshTree();
                }
                layoutSubtree(fixed, sub, false);
            }
            // Only MapDown lays out its callouts inside this branch, before placement; the layout
            // each callout had is recorded in originalLayouts before it is overwritten.
            if (layout == LayoutMode.OLyt_MapDown) {
                Vector<CalloutShape> shapes = new Vector<>();
                node.topic.collectCallouts(shapes, false);
                for (CalloutShape shape : shapes) {
                    originalLayouts.put(shape.getId(), shape.getLayout().getLayout());
                    shape.applyLayoutPreference(layout);
                    LayoutNode calloutNode = new LayoutNode(shape);
                    node.auxChildren.add(calloutNode);
                    layoutSubtree(calloutNode, layout, false);
                }
            }
            // One-element arrays act as out-parameters: measureTotal writes the group's total
            // extent into offsetX[0], and placeAll moves offsetY[0] along as it places each child.
            float[] offsetY = {0.0f};
            float[] offsetX = new float[1];
            base.computeWidthOffsets(gapV);
            float width = base.measureTotal(offsetX, gapV);
            // With more than one child the group is centred on the topic by starting half the
            // total extent above its position. A data link shifts the start down by half the topic
            // height.
            if (node.topic.hasDataLink()) {
                if (base.children.size() > 1) {
                    offsetY[0] = node.position.y + node.topic.getHeight() * 0.5f - offsetX[0] * 0.5f;
                } else {
                    offsetY[0] = node.position.y + node.topic.getHeight() * 0.5f;
                }
            } else if (base.children.size() > 1) {
                offsetY[0] = node.position.y - offsetX[0] * 0.5f;
            } else {
                offsetY[0] = node.position.y;
            }
            float before = offsetY[0];
            // The right group starts one horizontal gap past the topic's right edge.
            float x = node.bounds.right + gapH;
            AtomicBoolean allowCollapse = new AtomicBoolean(false);
            // placeAll may set allowCollapse; only then, and only in free layout with a central
            // topic, is the group reordered and placed a second time.
            base.placeAll(x, offsetY, gapV, width, true, allowCollapse);
            base.measureWidths(gapH, false);
            // updateSize is skipped for the root topic, whose superId is 0.
            if (node.topic.getSuperId() != 0) {
                base.updateSize(gapV);
            }
            // The second pass restores the starting y, rebuilds the child order from current
            // positions with indexOfPosition(child, false), and places again without the flag so
            // it cannot recurse.
            if (freeLayout && rCentral && allowCollapse.get()) {
                offsetY[0] = before;
                Vector<LayoutNode> children = new Vector<>(base.children);
                base.children.clear();
                for (LayoutNode child : children) {
                    int index2 = base.indexOfPosition(child, false);
                    if (index2 >= base.children.size()) {
                        base.children.add(child);
                        continue;
                    }
                    base.children.add(Math.max(index2, 0), child);
                }
                base.placeAll(x, offsetY, gapV, width, true, null);
            }
            // The flag is shared with the left side and must be cleared, or the left group would
            // reorder because of the right side's result.
            allowCollapse.set(false);
            LayoutNode left2 = new LayoutNode(node.topic);
            boolean lCentral = false;
            for (Topic topic3 : left) {
                LayoutMode sub2 = LayoutMode.OLyt_LeftMap;
                topic3.applyLayoutPreference(sub2);
                LayoutNode child;
                if (freeLayout && topic3.isCentralMainTopic()) {
                    child = new FixedSizeShape(topic3);
                    lCentral = true;
                } else {
                    child = new LayoutNode(topic3);
                }
                if (freeLayout && lCentral) {
                    int index3 = left2.indexOfPosition(child, true);
                    if (index3 >= left2.children.size()) {
                        left2.children.add(child);
                    } else {
                        left2.children.add(Math.max(index3, 0), child);
                    }
                } else {
                    left2.children.add(child);
                }
                node.children.add(child);
                if (freeLayout) {
                    child.refreshTree();
                }
                try {
                    layoutSubtree(child, sub2, false);
                } catch (Throwable e) {
                    throw e;
                }
            }
            left2.computeWidthOffsets(gapV);
            // offsetX is reused for the left group and reset to zero before measuring it.
            offsetX[0] = 0.0f;
            float width2 = left2.measureTotal(offsetX, gapV);
            if (node.topic.hasDataLink()) {
                if (left2.children.size() > 1) {
                    offsetY[0] = node.position.y + node.topic.getHeight() * 0.5f - offsetX[0] * 0.5f;
                } else {
                    offsetY[0] = node.position.y + node.topic.getHeight() * 0.5f;
                }
            } else if (left2.children.size() > 1) {
                offsetY[0] = node.position.y - offsetX[0] * 0.5f;
            } else {
                offsetY[0] = node.position.y;
            }
            float before2 = offsetY[0];
            // The left group starts one gap left of the topic's left edge, and the false flags
            // mirror placement and width measurement.
            float x2 = node.bounds.left - gapH;
            left2.placeAll(x2, offsetY, gapV, width2, false, allowCollapse);
            left2.measureWidths(gapH, true);
            if (node.topic.getSuperId() != 0) {
                left2.updateSize(gapV);
            }
            if (freeLayout && lCentral && allowCollapse.get()) {
                offsetY[0] = before2;
                Vector<LayoutNode> children2 = new Vector<>(left2.children);
                left2.children.clear();
                for (LayoutNode child : children2) {
                    int index4 = left2.indexOfPosition(child, false);
                    if (index4 >= left2.children.size()) {
                        left2.children.add(child);
                        continue;
                    }
                    left2.children.add(Math.max(index4, 0), child);
                }
                left2.placeAll(x2, offsetY, gapV, width2, false, null);
            }
            // The topic's box is counted in both groups and subtracted once. Left 300 and right
            // 250 with bounds width 100 give width 450.
            node.width = left2.width + base.width - node.bounds.width();
            float halfHeight = node.halfHeight = Math.max(left2.halfHeight, base.halfHeight);
            if (layout == LayoutMode.OLyt_MapDown) {
                node.height = halfHeight + Math.max(left2.height - left2.halfHeight, base.height - base.halfHeight);
            } else {
                node.height = Math.max(left2.height, base.height);
            }
            // halfWidth runs from the left extreme to the topic's centre: left width 300, bounds
            // width 100 and topic width 80 give 300 - (100 - 40) = 240.
            node.halfWidth = left2.width - (node.bounds.width() - node.topic.getWidth() * 0.5f);
            // Child ids are rewritten to the new visual order. For Map, each left child is
            // inserted at the same index, which reverses the left list: right [A, B] and left [C,
            // D] become A, B, D, C.
            if (freeLayout && (base.hasChildren() || left2.hasChildren())) {
                node.topic.getChildIds().clear();
                for (LayoutNode child : base.children) {
                    if (layout != LayoutMode.OLyt_MapACW) {
                        node.topic.getChildIds().add(Integer.valueOf(child.topic.getId()));
                        continue;
                    }
                    node.topic.getChildIds().add(0, Integer.valueOf(child.topic.getId()));
                }
                int anchorPos = node.topic.getChildIds().size();
                for (LayoutNode child : left2.children) {
                    if (layout == LayoutMode.OLyt_Map) {
                        node.topic.getChildIds().add(anchorPos, Integer.valueOf(child.topic.getId()));
                        continue;
                    }
                    node.topic.getChildIds().add(Integer.valueOf(child.topic.getId()));
                }
            }
            // The temporary groups are cleared so they no longer reference the child nodes, which
            // stay in node.children.
            base.children.clear();
            left2.children.clear();
            if (layout == LayoutMode.OLyt_MapDown) {
                node.layoutChildren();
                node.measureChildren();
            }
        } else if (layout == LayoutMode.OLyt_TopBottom) {
            Vector<Topic> down = new Vector<>();
            Vector<Topic> up = new Vector<>();
            boolean isDown = false;
            for (int k = 0; k < subs.size(); k++) {
                // Unlike the map split there is no three-child minimum: one child gives round(0.6)
                // = 1, so it goes below.
                boolean firstHalf = k < Math.round(subs.size() * 0.5 + 0.1);
                if (k <= 0 || firstHalf == isDown || !subs.get(k).isConnectedTo(subs.get(k - 1))) {
                    isDown = firstHalf;
                }
                if (isDown) {
                    down.add(subs.get(k));
                    subs.get(k).setPriority(3);
                } else {
                    up.add(subs.get(k));
                    subs.get(k).setPriority(2);
                }
            }
            node.createNodes();
            LayoutNode base2 = new LayoutNode(node.topic);
            for (int k = 0; k < down.size(); k++) {
                Topic topic = down.get(k);
                LayoutMode sub3 = LayoutMode.OLyt_Bottom;
                topic.applyLayoutPreference(sub3);
                LayoutNode child2 = new LayoutNode(down.get(k));
                node.children.add(child2);
                base2.children.add(child2);
                layoutSubtree(child2, sub3, false);
            }
            Vector<CalloutShape> shapes2 = new Vector<>();
            node.topic.collectCallouts(shapes2, false);
            for (int k = 0; k < shapes2.size(); k++) {
                originalLayouts.put(shapes2.get(k).getId(), shapes2.get(k).getLayout().getLayout());
                shapes2.get(k).applyLayoutPreference(layout);
                LayoutNode calloutNode2 = new LayoutNode(shapes2.get(k));
                node.auxChildren.add(calloutNode2);
                layoutSubtree(calloutNode2, layout, false);
            }
            base2.computeHeightOffsets(gapH);
            float width3 = base2.measureFixed(gapH);
            // The row below is centred on the topic: it starts half its measured width left of
            // position.x, one vertical gap under the bottom edge.
            base2.placePrimaryChildren(node.position.x - width3 * 0.5f, node.bounds.bottom + gapV, gapH, true);
            base2.measureWidths(gapH, false);
            if (node.topic.getSuperId() != 0) {
                base2.updateSize(gapV);
            }
            LayoutNode top = new LayoutNode(node.topic);
            for (int k = 0; k < up.size(); k++) {
                Topic topic = up.get(k);
                LayoutMode sub4 = LayoutMode.OLyt_Top;
                topic.applyLayoutPreference(sub4);
                LayoutNode child3 = new LayoutNode(up.get(k));
                node.children.add(child3);
                top.children.add(child3);
                layoutSubtree(child3, sub4, false);
            }
            top.computeHeightOffsets(gapH);
            float width4 = top.measureFixed(gapH);
            top.placePrimaryChildren(node.position.x - width4 * 0.5f, node.bounds.top - gapV, gapH, false);
            top.measureWidths(gapH, false);
            if (node.topic.getSuperId() != 0) {
                top.updateSize(gapV);
            }
            // Height adds both rows and removes the doubly counted topic box; halfHeight measures
            // from the top of the upper row to the topic's centre.
            node.height = top.height + base2.height - node.bounds.height();
            node.width = Math.max(top.width, base2.width);
            node.halfWidth = Math.max(top.halfWidth, base2.halfWidth);
            node.halfHeight = top.height - (node.bounds.height() - node.topic.getHeight() * 0.5f);
            base2.children.clear();
            top.children.clear();
            node.layoutChildren();
            node.measureChildren();
        } else if (layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_TreeUp) {
            Vector<Topic> down2 = new Vector<>();
            Vector<Topic> up2 = new Vector<>();
            boolean toRight = false;
            for (int k = 0; k < subs.size(); k++) {
                Topic topic = subs.get(k);
                if (forcedIds.contains(node.topic.getId())) {
                    boolean firstHalf = k < Math.round(subs.size() * 0.5 + 0.1);
                    if (k <= 0 || firstHalf == toRight || !topic.isConnectedTo(subs.get(k - 1))) {
                        toRight = firstHalf;
                    }
                } else {
                    // Without a forced split, any priority above zero sends the child right.
                    toRight = topic.getPriority() > 0;
                }
                // The prepend and append choices reverse one column relative to the child list,
                // chosen separately for Tree and TreeUp.
                if (layout == LayoutMode.OLyt_TreeUp) {
                    if (toRight) {
                        down2.add(0, topic);
                        topic.setPriority(1);
                    } else {
                        up2.add(topic);
                        topic.setPriority(0);
                    }
                } else if (toRight) {
                    down2.add(topic);
                    topic.setPriority(1);
                } else {
                    up2.add(0, topic);
                    topic.setPriority(0);
                }
            }
            node.createNodes();
            LayoutMode sub8;
            if (layout == LayoutMode.OLyt_Tree) {
                sub8 = LayoutMode.OLyt_RightTree;
            } else {
                sub8 = LayoutMode.OLyt_RightTreeUp;
            }
            LayoutNode base5 = new LayoutNode(node.topic);
            for (int k = 0; k < down2.size(); k++) {
                down2.get(k).applyLayoutPreference(sub8);
                LayoutNode child8 = new LayoutNode(down2.get(k));
                node.children.add(child8);
                base5.children.add(child8);
                layoutSubtree(child8, sub8, false);
            }
            base5.computeWidthOffsets(gapV);
            float[] bottomOffsetY = new float[1];
            float width7 = base5.measureTotal(bottomOffsetY, gapV);
            float topEdge;
            float x;
            // For TreeUp the column ends one gap above the topic, so its top edge is shifted up by
            // the column's measured length; each column's height counts the topic and one gap in
            // both modes.
            if (layout == LayoutMode.OLyt_Tree) {
                topEdge = node.bounds.bottom + gapV;
                x = node.position.x + gapH;
                base5.height = width7 + node.bounds.height() + gapV;
            } else {
                topEdge = node.bounds.top - gapV - width7;
                x = node.position.x + gapH;
                base5.height = width7 + node.bounds.height() + gapV;
            }
            base5.placeVertical(x, topEdge, gapV, true);
            base5.measureWidths(gapH, false);
            LayoutMode sub9;
            if (layout == LayoutMode.OLyt_Tree) {
                sub9 = LayoutMode.OLyt_LeftTree;
            } else {
                sub9 = LayoutMode.OLyt_LeftTreeUp;
            }
            LayoutNode left3 = new LayoutNode(node.topic);
            for (int k = 0; k < up2.size(); k++) {
                up2.get(k).applyLayoutPreference(sub9);
                LayoutNode child9 = new LayoutNode(up2.get(k));
                node.children.add(child9);
                left3.children.add(child9);
                layoutSubtree(child9, sub9, false);
            }
            left3.computeWidthOffsets(gapV);
            bottomOffsetY[0] = 0.0f;
            float width8 = left3.measureTotal(bottomOffsetY, gapV);
            float topEdge2;
            float x2;
            if (layout == LayoutMode.OLyt_Tree) {
                topEdge2 = node.bounds.bottom + gapV;
                x2 = node.position.x - gapH;
                left3.height = width8 + node.bounds.height() + gapV;
            } else {
                topEdge2 = node.bounds.top - gapV - width8;
                x2 = node.position.x - gapH;
                left3.height = width8 + node.bounds.height() + gapV;
            }
            left3.placeVertical(x2, topEdge2, gapV, false);
            left3.measureWidths(gapH, true);
            node.width = left3.width + base5.width - node.bounds.width();
            node.height = Math.max(left3.height, base5.height);
            node.halfWidth = left3.width - (node.bounds.width() - node.topic.getWidth() * 0.5f);
            // For TreeUp the topic sits at the bottom of the block, so halfHeight is measured from
            // the block's top down to the topic's centre.
            if (layout == LayoutMode.OLyt_TreeUp) {
                node.halfHeight = node.height - (node.bounds.height() - node.topic.getHeight() * 0.5f);
            }
            Vector<CalloutShape> shapes7 = new Vector<>();
            node.topic.collectCallouts(shapes7, false);
            for (int k = 0; k < shapes7.size(); k++) {
                originalLayouts.put(shapes7.get(k).getId(), shapes7.get(k).getLayout().getLayout());
                shapes7.get(k).applyLayoutPreference(layout);
                LayoutNode calloutNode7 = new LayoutNode(shapes7.get(k));
                node.auxChildren.add(calloutNode7);
                layoutSubtree(calloutNode7, layout, false);
            }
            node.layoutChildren();
            node.measureChildren();
        } else if (layout != LayoutMode.OLyt_TreeAlt && layout != LayoutMode.OLyt_TreeAltUp) {
            // Timeline branch: every child takes this topic's layout and is laid out with subtree
            // true before the row is placed.
            if (layout == LayoutMode.OLyt_TimeRight || layout == LayoutMode.OLyt_TimeRightTurn || layout == LayoutMode.OLyt_TimeBottom) {
                node.createNodes();
                LayoutNode base3 = new LayoutNode(node.topic);
                for (int k = 0; k < subs.size(); k++) {
                    subs.get(k).applyLayoutPreference(layout);
                    LayoutNode child4 = new LayoutNode(subs.get(k));
                    node.children.add(child4);
                    base3.children.add(child4);
                    layoutSubtree(child4, subs.get(k).getLayout(), true);
                }
                if (layout == LayoutMode.OLyt_TimeRight || layout == LayoutMode.OLyt_TimeRightTurn) {
                    float timeHSpace = rootWidth * LayoutConstants.FISH_RATIO;
                    base3.computeHeightOffsets(timeHSpace);
                    if (layout == LayoutMode.OLyt_TimeRightTurn) {
                        base3.computeStartOffsets(rootHeight * LayoutConstants.FISH_RATIO);
                    }
                    float x3 = node.bounds.right + timeHSpace;
                    float y = node.position.y;
                    // Rotation value 5 lifts the row's start by half the topic height; other
                    // values start at the topic's y.
                    node.layoutChildrenAt(x3, node.topic.getShapeTextStyle().getRotation() == 5 ? (float) (y - node.topic.getHeight() * 0.5) : y, timeHSpace);
                } else if (layout == LayoutMode.OLyt_TimeBottom) {
                    float timeVSpace = rootHeight * LayoutConstants.FISH_RATIO;
                    base3.computeWidthOffsets(timeVSpace);
                    node.layoutChildren(node.position.x, node.bounds.bottom, timeVSpace);
                }
                base3.children.clear();
                Vector<CalloutShape> shapes3 = new Vector<>();
                node.topic.collectCallouts(shapes3, false);
                for (int k = 0; k < shapes3.size(); k++) {
                    originalLayouts.put(shapes3.get(k).getId(), shapes3.get(k).getLayout().getLayout());
                    shapes3.get(k).applyLayoutPreference(layout);
                    LayoutNode calloutNode3 = new LayoutNode(shapes3.get(k));
                    node.auxChildren.add(calloutNode3);
                    layoutSubtree(calloutNode3, layout, false);
                }
                node.layoutChildren();
                node.measureChildren();
            } else if (layout == LayoutMode.OLyt_FishLeft || layout == LayoutMode.OLyt_FishRight) {
                node.createNodes();
                LayoutNode base4 = new LayoutNode(node.topic);
                boolean up = true;
                for (int k = 0; k < subs.size(); k++) {
                    // Each bone takes the side opposite the previous child's layout, applied in
                    // the previous iteration, unless it is connected to that child, in which case
                    // it keeps its side. For A, B (connected to A) and C: up, up, down.
                    if (k > 0) {
                        int previous = k - 1;
                        up = !LayoutConstants.isFishUpMode(subs.get(previous).getLayout());
                        if (subs.get(k).isConnectedTo(subs.get(previous))) {
                            up ^= true;
                        }
                    }
                    LayoutMode sub5;
                    if (layout == LayoutMode.OLyt_FishRight) {
                        if (up) {
                            sub5 = LayoutMode.OLyt_FishRightUp;
                        } else {
                            sub5 = LayoutMode.OLyt_FishRightDown;
                        }
                    } else if (up) {
                        sub5 = LayoutMode.OLyt_FishLeftUp;
                    } else {
                        sub5 = LayoutMode.OLyt_FishLeftDown;
                    }
                    subs.get(k).applyLayoutPreference(sub5);
                    LayoutNode child5 = new LayoutNode(subs.get(k));
                    node.children.add(child5);
                    base4.children.add(child5);
                    layoutSubtree(child5, sub5, true);
                }
                // The bones start past the topic edge by (LINE_SCALE - 1) times the gap, and 1.5
                // times that below the main idea.
                float arrowExtra;
                if (node.topic.isMainIdea()) {
                    arrowExtra = (LayoutConstants.LINE_SCALE - 1.0f) * gapH;
                } else {
                    arrowExtra = (LayoutConstants.LINE_SCALE - 1.0f) * gapH * 1.5f;
                }
                node.arrangeVertically(gapV);
                if (layout == LayoutMode.OLyt_FishRight) {
                    base4.placeFishRight(node.bounds.right + arrowExtra, node.position.y, gapH);
                } else {
                    base4.placeFishLeft(node.bounds.left - arrowExtra, node.position.y, gapH);
                }
                base4.children.clear();
                Vector<CalloutShape> shapes4 = new Vector<>();
                node.topic.collectCallouts(shapes4, false);
                for (CalloutShape shape2 : shapes4) {
                    originalLayouts.put(shape2.getId(), shape2.getLayout().getLayout());
                    shape2.applyLayoutPreference(layout);
                    LayoutNode calloutNode4 = new LayoutNode(shape2);
                    node.auxChildren.add(calloutNode4);
                    layoutSubtree(calloutNode4, layout, false);
                }
                if (autoLayout) {
                    node.layoutAuxChildren();
                }
                node.rotateChildren(true);
                node.measureChildren();
            } else {
                // Generic branch for all remaining modes: each child inherits this layout, the
                // subtree flag is inverted at each level, and placement then depends on the mode.
                node.createNodes();
                boolean hasFixed = false;
                for (Topic topic : subs) {
                    if (freeLayout) {
                        topic.setPosition(topic.getPositionPoint());
                    }
                    topic.applyLayoutPreference(layout);
                    if (layout == LayoutMode.OLyt_RightMap) {
                        topic.setPriority(1);
                    } else if (layout == LayoutMode.OLyt_LeftMap) {
                        topic.setPriority(0);
                    }
                    LayoutNode fixed2;
                    // Unlike the map branch, a central main topic becomes a FixedSizeShape even
                    // without free layout, though position-based ordering still requires free
                    // layout.
                    if (!topic.isCentralMainTopic()) {
                        fixed2 = new LayoutNode(topic);
                    } else {
                        fixed2 = new FixedSizeShape(topic);
                        hasFixed = true;
                    }
                    if (freeLayout && hasFixed) {
                        int index7 = node.indexOfPosition(fixed2, true);
                        if (index7 >= node.children.size()) {
                            node.children.add(fixed2);
                        } else {
                            node.children.add(Math.max(index7, 0), fixed2);
                        }
                    } else {
                        node.children.add(fixed2);
                    }
                    if (freeLayout) {
                        fixed2.refreshTree();
                    }
                    // Passing !subtree flips the flag per depth, so the rotated fishbone handling
                    // below applies at alternate depths.
                    layoutSubtree(fixed2, layout, !subtree);
                }
                Vector<CalloutShape> shapes8 = new Vector<>();
                node.topic.collectCallouts(shapes8, false);
                for (CalloutShape shape3 : shapes8) {
                    originalLayouts.put(shape3.getId(), shape3.getLayout().getLayout());
                    shape3.applyLayoutPreference(layout);
                    LayoutNode calloutNode8 = new LayoutNode(shape3);
                    node.auxChildren.add(calloutNode8);
                    layoutSubtree(calloutNode8, layout, false);
                }
                // Top and Bottom place children as a row; every other mode is handled by the
                // fishbone and column logic first.
                if (layout != LayoutMode.OLyt_Top && layout != LayoutMode.OLyt_Bottom) {
                    // Fishbone sub-modes measure the children both vertically and horizontally,
                    // and then choose an orientation from the subtree flag.
                    if (LayoutConstants.isFishMode(layout)) {
                        node.arrangeVertically(gapV);
                        if (node.hasChildren()) {
                            float width10 = node.measureVertical(!subtree, gapV);
                            float topicWidth = node.topic.getWidth();
                            float topicHeight = node.topic.getHeight();
                            PointF position = node.position;
                            float arrowWidth = position.x;
                            float yCenter = position.y;
                            node.arrangeHorizontally(gapV);
                            float width11 = node.measureHorizontal(!subtree, gapH, gapV);
                            // With subtree set, the topic's width and height swap roles: x offsets
                            // use the bounds height and y uses the topic width, and the height
                            // gains topicHeight times sin(ANGLE_RADIANS) for the slant.
                            if (subtree) {
                                float offset;
                                if (LayoutConstants.isFishRightMode(layout)) {
                                    offset = (float) (arrowWidth + (node.bounds.height() - topicHeight * 0.5));
                                } else {
                                    offset = (float) (arrowWidth - (node.bounds.height() - topicHeight * 0.5));
                                }
                                // The first child is placed from the topic's centre, pulled toward
                                // the inner end by the node spacing, in the direction that depends
                                // on whether the mode points up.
                                float trail = node.getNodeSpacing();
                                node.layoutChildren(offset, (float) (LayoutConstants.isFishUpMode(layout)
                                        ? yCenter + (topicWidth * 0.5 - trail) : yCenter + (trail - topicWidth * 0.5)), gapV, false);
                                float arrow = (float) (node.topic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
                                node.halfWidth = node.topic.getHeight() * 0.5f;
                                node.width = node.bounds.height() + width11;
                                node.halfHeight = node.topic.getWidth() * 0.5f;
                                node.height = Math.max(width10, node.bounds.width() + arrow);
                            } else {
                                // Without subtree the children start one gap past the topic's far
                                // edge and just below its centre line; an up mode puts the topic
                                // centre near the bottom of its height.
                                double l;
                                if (LayoutConstants.isFishRightMode(layout)) {
                                    l = arrowWidth + (node.bounds.width() - topicWidth * 0.5 + gapH);
                                } else {
                                    l = arrowWidth - (node.bounds.width() - topicWidth * 0.5 + gapH);
                                }
                                node.layoutChildren((float) l, (float) (yCenter + topicHeight * 0.5), gapV, true);
                                node.halfWidth = node.topic.getWidth() * 0.5f;
                                node.width = node.bounds.width() + width11;
                                if (LayoutConstants.isFishUpMode(layout)) {
                                    node.halfHeight = node.bounds.height() - node.topic.getHeight() * 0.5f;
                                } else {
                                    node.halfHeight = node.topic.getHeight() * 0.5f;
                                }
                                node.height = Math.max(width10 + gapV, node.height);
                            }
                        } else if (subtree) {
                            // A leaf in the swapped orientation still reports swapped extents plus
                            // the slant, so its parent reserves room for it.
                            float offset2 = (float) (node.topic.getHeight() * Math.sin(LayoutConstants.ANGLE_RADIANS));
                            node.halfWidth = node.topic.getHeight() * 0.5f;
                            node.width = node.bounds.height();
                            node.halfHeight = node.topic.getWidth() * 0.5f;
                            node.height = node.bounds.width() + offset2;
                        } else {
                            if (LayoutConstants.isFishUpMode(layout)) {
                                node.halfHeight = node.bounds.height() - node.topic.getHeight() * 0.5f;
                            } else {
                                node.halfHeight = node.topic.getHeight() * 0.5f;
                            }
                            node.halfWidth = node.topic.getWidth() * 0.5f;
                        }
                        // Callout children are arranged only when auto callout layout is on, and
                        // always before rotateChildren runs.
                        if (autoLayout) {
                            node.layoutAuxChildren();
                        }
                        node.rotateChildren(!subtree);
                        node.measureChildren();
                    } else {
                        // positive is true for every mode that isLeftMode rejects; it picks the
                        // side the column or stack grows toward.
                        boolean positive = !LayoutConstants.isLeftMode(layout);
                        node.computeWidthOffsets(gapV);
                        if (node.hasChildren()) {
                            float[] offsets = new float[1];
                            float maxWidth = node.measureTotal(offsets, gapV);
                            if (layout != LayoutMode.OLyt_RightMap && layout != LayoutMode.OLyt_LeftMap) {
                                if (layout != LayoutMode.OLyt_RightTree && layout != LayoutMode.OLyt_LeftTree) {
                                    if (layout != LayoutMode.OLyt_RightTreeUp && layout != LayoutMode.OLyt_LeftTreeUp) {
                                        LayoutMode timeTreeUp = LayoutMode.OLyt_TimeTreeUp;
                                        // Time-tree modes align the children in a column starting
                                        // one gap above or below the topic, with a stem. The stem
                                        // is rootHeight times SCALE_HALF for a main topic and half
                                        // of rootHeight times SCALE_HALF for other topics.
                                        if (layout == timeTreeUp || layout == LayoutMode.OLyt_TimeTreeDown) {
                                            float base;
                                            float factor;
                                            if (node.topic.getShapeType() == ElementId.ID4_MainTopic) {
                                                base = rootHeight;
                                                factor = LayoutConstants.SCALE_HALF;
                                            } else {
                                                base = rootHeight * LayoutConstants.SCALE_HALF;
                                                factor = 0.5f;
                                            }
                                            // Both the gap and the stem are added to the height,
                                            // and TimeTreeUp also moves halfHeight down by the
                                            // same amount because the column sits above.
                                            float stem = base * factor;
                                            RectF bounds = node.bounds;
                                            node.alignChildren(bounds.left, layout == timeTreeUp ? bounds.top - gapV : bounds.bottom + gapV, gapV,
                                                    stem, layout == timeTreeUp);
                                            node.height = (node.height = node.bounds.height() + maxWidth + gapV) + stem;
                                            if (layout == timeTreeUp) {
                                                node.halfHeight += maxWidth + gapV + stem;
                                            }
                                        }
                                    } else {
                                        // Up-tree columns end one gap above the topic, and their x
                                        // comes from TreeLayoutUtil.offsetX using the gap-shifted
                                        // centre and the current node width.
                                        float topEdge = node.bounds.top - maxWidth - gapV;
                                        float x = node.position.x;
                                        node.placeVertical(TreeLayoutUtil.offsetX(positive ? x + gapH : x - gapH, node.width, positive), topEdge, gapV, positive);
                                        node.height = node.bounds.height() + maxWidth + gapV;
                                        node.halfHeight += maxWidth + gapV;
                                    }
                                } else {
                                    // Down-tree columns start one gap below the topic's bottom
                                    // edge.
                                    float topEdge = node.bounds.bottom + gapV;
                                    float x = node.position.x;
                                    node.placeVertical(TreeLayoutUtil.offsetX(positive ? x + gapH : x - gapH, node.width, positive), topEdge, gapV, positive);
                                    node.height = maxWidth + node.bounds.height() + gapV;
                                }
                            } else {
                                // RightMap and LeftMap use the same centring as the balanced map:
                                // half the total extent above the topic, shifted by half its
                                // height when a data link exists.
                                float[] offsetY = {0.0f};
                                if (node.topic.hasDataLink()) {
                                    if (node.children.size() > 1) {
                                        offsetY[0] = node.position.y + node.topic.getHeight() * 0.5f - offsets[0] * 0.5f;
                                    } else {
                                        offsetY[0] = node.position.y + node.topic.getHeight() * 0.5f;
                                    }
                                } else if (node.children.size() > 1) {
                                    offsetY[0] = node.position.y - offsets[0] * 0.5f;
                                } else {
                                    offsetY[0] = node.position.y;
                                }
                                float before = offsetY[0];
                                RectF bounds = node.bounds;
                                float x;
                                if (positive) {
                                    x = bounds.right + gapH;
                                } else {
                                    x = bounds.left - gapH;
                                }
                                // Below the root, text alignment pushes the start outward by part
                                // of a gap: 0.6 for 6 or 11, 1.3 for 10, none for 3 or 4, and 0.3
                                // otherwise. With gapH 40 and alignment 10 the start moves 52
                                // further out.
                                if (!node.topic.isMainIdea()) {
                                    int alignment = node.topic.getShapeTextStyle().getAlignment();
                                    if (alignment != 3 && alignment != 4) {
                                        double ratio;
                                        if (alignment == 6 || alignment == 11) {
                                            ratio = 0.6;
                                        } else if (alignment == 10) {
                                            ratio = 1.3;
                                        } else {
                                            ratio = 0.3;
                                        }
                                        double shift = positive ? (double) gapH : -gapH;
                                        x = (float) (x + shift * ratio);
                                    }
                                }
                                AtomicBoolean allowCollapse = new AtomicBoolean(false);
                                node.placeAll(x, offsetY, gapV, maxWidth, positive, allowCollapse);
                                // As in the map branch, a placement that sets allowCollapse in
                                // free layout with a fixed-size child triggers one reorder and a
                                // second placement.
                                if (freeLayout && hasFixed && allowCollapse.get()) {
                                    offsetY[0] = before;
                                    Vector<LayoutNode> children = new Vector<>(node.children);
                                    node.children.clear();
                                    for (LayoutNode child : children) {
                                        int index = node.indexOfPosition(child, false);
                                        if (index >= node.children.size()) {
                                            node.children.add(child);
                                            continue;
                                        }
                                        node.children.add(Math.max(index, 0), child);
                                    }
                                    node.placeAll(x, offsetY, gapV, maxWidth, positive, null);
                                }
                                // The topic's child id list is rebuilt from the final node order
                                // using getIdValue.
                                node.topic.getChildIds().clear();
                                for (LayoutNode child : node.children) {
                                    node.topic.getChildIds().add(Integer.valueOf(child.topic.getIdValue()));
                                }
                            }
                        }
                        // These run even for a topic without children, so its own width and the
                        // layout of any callouts are still settled.
                        node.measureWidths(gapH, false);
                        node.layoutChildren();
                        node.measureChildren();
                    }
                } else {
                    // Row layout: Bottom places the row one gap below the topic and Top one gap
                    // above, centred on position.x.
                    boolean down3 = layout == LayoutMode.OLyt_Bottom;
                    node.computeHeightOffsets(gapH);
                    if (node.hasChildren()) {
                        float width9 = node.measureFixed(gapH);
                        float leftMargin = node.position.x;
                        float half = 0.5f * width9;
                        RectF bounds = node.bounds;
                        node.placePrimaryChildren(leftMargin - half, down3 ? bounds.bottom + gapV : bounds.top - gapV, gapH, down3);
                        float remain = node.bounds.width();
                        float prevHalf = node.halfWidth;
                        node.halfWidth = Math.max(half, prevHalf);
                        // When the part of the topic right of its centre line is wider than half
                        // the row, the excess is added. Row 200, bounds 180 and previous halfWidth
                        // 40 give overflow 140 and width 240, before the max with the current
                        // width.
                        double overflow = remain - prevHalf;
                        double full = width9;
                        double halfFull = 0.5 * full;
                        node.width = Math.max(overflow > halfFull ? (float) (full + (overflow - halfFull)) : width9, node.width);
                    }
                    // Unlike the map and tree branches, updateSize runs here for the root too.
                    node.updateSize(gapV);
                    node.layoutChildren();
                    node.measureChildren();
                }
            }
        }
        // The computed extent is stored on the topic for every branch, including modes that placed
        // nothing.
        node.topic.setLayoutHeight(node.height);
        node.topic.setLayoutWidth(node.width);
    }

    /**
     * When callout layout is on, relays out each topic whose callout sizes no longer match before
     * laying out the document. The document layout runs for every supported page, whether or not
     * any topic was relaid.
     */
    public static void relayoutMap(DiagramPage page) {
        if (page == null) {
            return;
        }
        if (!supportedLayouts.contains(page.getLayoutMode())) {
            return;
        }
        boolean enabled = BackgroundController.globalSettings().isCalloutLayout();
        BackgroundController doc = page.getDocumentModel();
        // The document's setting wins whenever a document model exists, and the global setting is
        // only a fallback.
        if (doc != null ? doc.isCalloutLayout() : enabled) {
            Vector<Topic> nodes = new Vector<>();
            if (collectOverflowNodes(page, nodes)) {
                relayouting = true;
                for (Topic owner : nodes) {
                    // Topics in radial layouts are left to the document layout.
                    if (!LayoutConstants.isRadialMode(owner.getLayout())) {
                        relayoutFromNode(owner, true);
                    }
                }
            }
        }
        LayoutManager.getManager(page).layoutDocument(page);
        relayouting = false;
    }

    /**
     * Runs one full relayout for topic's branch, first walking up to the topic that has no driller
     * id. Edit-locked topics, unsupported layouts and topics with no page return without any
     * change.
     */
    public static void relayoutFromNode(Topic topic, boolean isDrill) {
        if (topic == null) {
            return;
        }
        // The layout check uses the topic passed in, before the driller walk replaces it.
        if (!supportedLayouts.contains(topic.getLayout())) {
            return;
        }
        DiagramPage page = topic.getPage();
        if (page == null) {
            return;
        }
        // Each step looks up getDrillerId on the page; an id that resolves to nothing ends the
        // walk with null and the method does nothing.
        while (topic != null && topic.hasDrillerId()) {
            topic = page.getTopicById(topic.getDrillerId());
        }
        if (topic != null && !topic.isEditLocked(false)) {
            // Metrics must be set and earlier radial styling restored before layoutSubtree reads
            // gaps and layouts.
            initLayoutMetrics(page, isDrill);
            restoreLayouts(page);
            LayoutNode node = new LayoutNode(topic);
            layoutSubtree(node, LayoutMode.OLyt_Auto, topic.isCollapsible());
            // Overlap avoidance applies only to a non-drill relayout of a non-root topic while SVG
            // export is off.
            if (!isDrill && !topic.isMainIdea() && !page.isSvgExportEnabled()) {
                avoidOverlap(node);
            }
            // For a root or a child of the root, the tree and all layout nodes are shifted by the
            // page position minus the topic position.
            if (topic.isMainIdea() || topic.isParentRoot()) {
                PointF pt = new PointF(page.getPosition().getXValue() - topic.getPosition().getXValue(), page.getPosition().getYValue() - topic.getPosition().getYValue());
                node.translate(pt.x, pt.y);
                for (int k = 0; k < layoutNodes.size(); k++) {
                    layoutNodes.get(k).translate(pt.x, pt.y);
                }
            }
            // Positions are applied and bounds updated before commit; refreshLayoutNodes then
            // applies and commits every other collected node.
            node.applyPosition();
            node.updateBounds();
            node.commitLayout();
            refreshLayoutNodes();
            if (!isDrill) {
                topic.setLayoutRefresh(false);
            }
            // Links, fishbone branch widths and connector positions are updated only after every
            // node has committed, because they read the topics' final bounds.
            updateLinks(page);
            Vector<Topic> topics = new Vector<>();
            topics.add(topic);
            updateBranchWidths(topics);
            adjustLinkPositions(topics);
            // The root node is invalidated on its own, then every collected node through
            // clearLayoutState, and the anchor points are dropped last.
            node.invalidateLayout();
            clearLayoutState();
            anchorPoints.clear();
        }
    }

    /**
     * Calls updateLayout on each of the page's boundaries that is the anchor of a collected layout
     * node, once per matching node, comparing by identity.
     */
    public static void updateLinks(DiagramPage page) {
        Vector<BoundaryShape> boundaries = new Vector<>();
        page.collectBoundaries(boundaries);
        for (BoundaryShape link : boundaries) {
            for (LayoutNode node : layoutNodes) {
                BoundaryShape anchor = node.anchor;
                if (anchor != null && anchor == link) {
                    anchor.updateLayout();
                }
            }
        }
    }

    /**
     * After layout, refreshes each connector of the given topics and moves the shapes attached to
     * it by the connector's shift. Boundaries on side 0 or 1 instead snap their parent topic next
     * to their new bounds, and the parent's own boundary is then updated and snapped the same way.
     */
    public static void adjustLinkPositions(Vector<Topic> topics) {
        for (Topic topic : topics) {
            if (!topic.hasConnectors()) {
                continue;
            }
            Vector<BoundaryShape> links2 = new Vector<>();
            topic.collectConnectors(links2);
            for (BoundaryShape pieSlice : links2) {
                // The old position is captured before updateLayout so the connector's own shift
                // can be measured.
                PointF oldShapePos = pieSlice.getPosition().toPointF();
                pieSlice.updateLayout();
                Topic parent = pieSlice.getParentTopic();
                if (parent == null) {
                    continue;
                }
                PointF offset = new PointF(pieSlice.getPosition().getXValue() - oldShapePos.x, pieSlice.getPosition().getYValue() - oldShapePos.y);
                // Side 0 puts the parent's centre left of the new bounds by MAX_HEIGHT plus half
                // its width, and side 1 puts it to the right, vertically centred. With MAX_HEIGHT
                // m, width 80 and bounds left 300, top 100, height 60, side 0 targets (300 - m -
                // 40, 130). Other sides and summaries keep the connector's shift.
                if (!pieSlice.isSummary()) {
                    RectF newBounds = new RectF(pieSlice.getBounds());
                    int side = pieSlice.getLayoutSide();
                    if (side == 0) {
                        oldShapePos.set(parent.getPosition().toPointF());
                        PointF newCenter = new PointF(newBounds.left - LayoutConstants.MAX_HEIGHT - parent.getWidth() * 0.5f, newBounds.top + newBounds.height() * 0.5f);
                        offset.set(newCenter.x - oldShapePos.x, newCenter.y - oldShapePos.y);
                    } else if (side == 1) {
                        oldShapePos.set(parent.getPosition().toPointF());
                        PointF newCenter = new PointF(newBounds.right + LayoutConstants.MAX_HEIGHT + parent.getWidth() * 0.5f, newBounds.top + newBounds.height() * 0.5f);
                        offset.set(newCenter.x - oldShapePos.x, newCenter.y - oldShapePos.y);
                    }
                }
                // The parent moves by the offset, and a group parent then reroutes itself around
                // this connector.
                parent.moveBy(offset.x, offset.y);
                if (parent.asGroup() != null) {
                    parent.asGroup().updateRoute(pieSlice, true);
                }
                Vector<BoundaryShape> dependents = new Vector<>();
                Vector<Topic> children = new Vector<>();
                // Related shapes one level out move by the same offset, and their boundaries are
                // collected once each so they can be updated after all moves.
                parent.collectRelated(children, true, 1, true);
                for (Topic t : children) {
                    BoundaryShape slice = t.getCurrentPage();
                    if (slice != null && !dependents.contains(slice)) {
                        dependents.add(slice);
                    }
                    // Groups whose superId is 0 collect their boundary but are not moved.
                    if (t.asGroup() != null && t.getSuperId() == 0) {
                        continue;
                    }
                    t.moveBy(offset.x, offset.y);
                    MindMapConnector stem = t.getToSuperNode();
                    if (stem != null) {
                        stem.moveBy(offset.x, offset.y);
                    }
                }
                // Dependent boundaries update only after every related shape has moved, so their
                // bounds reflect the final positions.
                for (int k = 0; k < dependents.size(); k++) {
                    dependents.get(k).updateLayout();
                }
                // The parent's own boundary is updated next. A non-summary boundary with a parent
                // topic snaps that topic with the same side rule; any other side reuses the offset
                // computed above.
                BoundaryShape root = parent.getCurrentPage();
                if (root == null) {
                    continue;
                }
                root.updateLayout();
                if (root.isSummary()) {
                    continue;
                }
                Topic sibling = root.getParentTopic();
                if (sibling == null) {
                    continue;
                }
                RectF oldRootBounds = new RectF(root.getBounds());
                int rootSide = root.getLayoutSide();
                if (rootSide == 0) {
                    oldShapePos.set(sibling.getPosition().toPointF());
                    PointF newCenter2 = new PointF(oldRootBounds.left - LayoutConstants.MAX_HEIGHT - sibling.getWidth() * 0.5f, oldRootBounds.top + oldRootBounds.height() * 0.5f);
                    offset.set(newCenter2.x - oldShapePos.x, newCenter2.y - oldShapePos.y);
                } else if (rootSide == 1) {
                    oldShapePos.set(sibling.getPosition().toPointF());
                    PointF newCenter2 = new PointF(oldRootBounds.right + LayoutConstants.MAX_HEIGHT + sibling.getWidth() * 0.5f, oldRootBounds.top + oldRootBounds.height() * 0.5f);
                    offset.set(newCenter2.x - oldShapePos.x, newCenter2.y - oldShapePos.y);
                }
                sibling.moveBy(offset.x, offset.y);
            }
        }
    }

    /**
     * For each topic recorded in bubbleLayouts that was radial before and is not now, clears flag
     * 256 on all its shapes and its super connector and reapplies the topic's current layout to
     * every listener, keeping each listener's rotation, text flags and quick mask across
     * applyRotation(0, false).
     */
    public static void restoreLayouts(DiagramPage page) {
        for (int k = 0; k < bubbleLayouts.size(); k++) {
            int topicId = bubbleLayouts.keyAt(k);
            Topic topic = page.getTopicById(topicId);
            // Topics missing from the page, still radial, or whose saved layout was not radial are
            // left alone.
            if (topic != null && !LayoutConstants.isRadialMode(topic.getLayout()) && LayoutConstants.isRadialMode(LayoutMode.getLayout(bubbleLayouts.get(topicId)))) {
                Vector<MindShape> shapes = new Vector<>();
                topic.collectAll(shapes, false);
                for (MindShape shape : shapes) {
                    shape.clearFlags(256);
                }
                ShapeNode stem2 = topic.getToSuperNode();
                if (stem2 != null) {
                    stem2.clearFlags(256);
                }
                // For saved layouts other than Bubble, every listener has its style restored and
                // is then fully updated.
                if (bubbleLayouts.get(topicId) != LayoutMode.OLyt_Bubble.getLayout()) {
                    for (MindShape shape2 : shapes) {
                        shape2.clearFlags(256);
                        Topic listener2 = shape2.asListener();
                        if (listener2 == null) {
                            continue;
                        }
                        LayoutMode mode = topic.getLayout();
                        listener2.applyLayoutPreference(mode);
                        // Under a fishbone root, every listener except the root itself gets
                        // FishLeftUp after the root's layout is applied.
                        if (listener2 != topic && (mode == LayoutMode.OLyt_FishLeft || mode == LayoutMode.OLyt_FishRight)) {
                            listener2.applyLayoutPreference(LayoutMode.OLyt_FishLeftUp);
                        }
                        if (listener2.ensureTextHolder() != null) {
                            listener2.ensureTextHolder().updateLayout();
                        }
                        // Quick mask, text flags and rotation are read before applyRotation(0,
                        // false) and written back afterwards, so only the rotation reset's other
                        // effects remain.
                        int flags2 = listener2.getStyleSet().getQuickMask();
                        int pos2 = listener2.getShapeTextStyle().getFlags();
                        int rot2 = listener2.getShapeTextStyle().getRotation();
                        listener2.style2.applyRotation(0, false);
                        listener2.setRotation(rot2);
                        listener2.getShapeTextStyle().setFlags(pos2);
                        listener2.getStyleSet().quickMask = flags2;
                        listener2.updateLayout();
                    }
                } else {
                    // For Bubble, listeners without a text holder stop after the layout is
                    // applied, and the rest update their text holder.
                    for (MindShape shape : shapes) {
                        shape.clearFlags(256);
                        Topic listener = shape.asListener();
                        if (listener == null) {
                            continue;
                        }
                        listener.applyLayoutPreference(topic.getLayout());
                        if (listener.ensureTextHolder() == null) {
                            continue;
                        }
                        listener.ensureTextHolder().updateLayout();
                        int pos = listener.getShapeTextStyle().getFlags();
                        // When text flag 2 is clear the listener is updated and its style left as
                        // is; otherwise its style values are restored the same way, without a
                        // final updateLayout.
                        if ((pos & 2) == 0) {
                            listener.updateLayout();
                            continue;
                        }
                        int flags = listener.getStyleSet().getQuickMask();
                        int rot = listener.getShapeTextStyle().getRotation();
                        listener.style2.applyRotation(0, false);
                        listener.setRotation(rot);
                        listener.getShapeTextStyle().setFlags(pos);
                        listener.getStyleSet().quickMask = flags;
                    }
                }
            }
        }
    }

    /**
     * For each fishbone topic, sets the branch spacing from its last two children so the spine
     * leaves room for their extents, starting from a floor of 97 for a main idea and 67 otherwise.
     * Topics in other layouts are skipped and their flags left unchanged.
     */
    public static void updateBranchWidths(Vector<Topic> topics) {
        for (Topic topic2 : topics) {
            if (!LayoutConstants.isFishMode(topic2.getLayout())) {
                continue;
            }
            Vector<Topic> children = new Vector<>();
            topic2.collectChildren(children, false, true, true);
            int k = children.size();
            boolean right = LayoutConstants.isFishRightMode(topic2.getLayout());
            float branch;
            if (topic2.isMainIdea()) {
                branch = 97.0f;
            } else {
                branch = 67.0f;
            }
            RectF parentBr = new RectF(topic2.getLocalBounds(true));
            if (k > 0) {
                // A main idea or floating topic on the same layer as its last child is measured
                // from the child's own bounds, even when that layer is above zero.
                boolean sameBoundary = (topic2.getShapeType() == ElementId.ID4_MainIdea || topic2.getShapeType() == ElementId.ID4_Floating)
                        && topic2.getLayerIndex() == children.lastElement().getLayerIndex();
                if (children.lastElement().getLayerIndex() > 0 && !sameBoundary) {
                    Vector<BoundaryShape> links2 = new Vector<>();
                    children.lastElement().collectConnectors(links2);
                    // master2 ends as the first connector in list order whose id differs from the
                    // topic's layer index, or the last connector if none differs. An empty
                    // connector list makes lastElement throw NoSuchElementException.
                    Shape master2 = links2.lastElement();
                    for (int q = links2.size() - 1; q >= 0; q--) {
                        if (links2.get(q).getId() != topic2.getLayerIndex()) {
                            master2 = links2.get(q);
                        }
                    }
                    // The width is the distance from parentBr.left plus the topic width to the
                    // connector's outer edge, plus 0.8 MAP_OFFSET; the left side measures to the
                    // connector's left edge.
                    if (right) {
                        branch = Math.max(branch, Math.abs(master2.getBounds().right - (parentBr.left + topic2.getWidth())) + LayoutConstants.MAP_OFFSET * 0.8f);
                    } else {
                        branch = Math.max(branch, Math.abs(master2.getBounds().left - (parentBr.right - topic2.getWidth())) + LayoutConstants.MAP_OFFSET * 0.8f);
                    }
                } else {
                    // childBr grows over the child's descendants except callouts and shapes owned
                    // by callouts. Those belonging to another topic go to others, and those
                    // belonging to this child are left out.
                    RectF childBr = new RectF(children.lastElement().getLocalBounds(true));
                    Vector<Topic> others = new Vector<>();
                    Vector<Topic> temp = new Vector<>();
                    children.lastElement().collectChildren(temp, true, false, true);
                    for (Topic t : temp) {
                        if (t.asGroup() != null) {
                            if (t.asGroup().getCalloutId() != children.lastElement().getId()) {
                                others.add(t);
                            }
                            continue;
                        }
                        Shape owner = t.getVisibleOwner(false);
                        if (owner.asGroup() != null) {
                            if (owner.asGroup().getCalloutId() != children.lastElement().getId()) {
                                others.add(t);
                            }
                            continue;
                        }
                        childBr.union(t.getLocalBounds(true));
                    }
                    // A shape from another callout only widens childBr when it reaches further
                    // outward on the bone's side.
                    for (Topic t : others) {
                        RectF subBr = new RectF(t.getLocalBounds(true));
                        if (right && subBr.right > childBr.right) {
                            childBr.union(subBr);
                        }
                        if (!right && subBr.left < childBr.left) {
                            childBr.union(subBr);
                        }
                    }
                    RectF objBr = new RectF(children.lastElement().getLocalBounds(false));
                    float extra = topic2.isMainIdea() ? LayoutConstants.MAP_OFFSET * 0.8f : LayoutConstants.MAP_OFFSET * 0.6f;
                    // The width runs from the topic's inner edge to the child's near edge, plus
                    // childBr's width and the margin. Right side, child x 500 and width 100 give a
                    // near edge of 450; parent left 100 and topic width 120 give 220, so the main
                    // idea's candidate is 230 + childBr width + 0.8 MAP_OFFSET.
                    branch = Math.max(branch,
                            (right ? Math.abs(children.lastElement().getPosition().getXValue() - objBr.width() * 0.5f - (parentBr.left + topic2.getWidth()))
                            : Math.abs(children.lastElement().getPosition().getXValue() + objBr.width() * 0.5f - (parentBr.right - topic2.getWidth())))
                            + childBr.width() + extra);
                }
                // The same measurement repeats for the second-to-last child; k is reused as its
                // index.
                if (k > 1) {
                    boolean samePrevious = (topic2.getShapeType() == ElementId.ID4_MainIdea || topic2.getShapeType() == ElementId.ID4_Floating)
                            && topic2.getLayerIndex() == children.get(k - 2).getLayerIndex();
                    k -= 2;
                    if (children.get(k).getLayerIndex() > 0 && !samePrevious) {
                        Vector<BoundaryShape> links3 = new Vector<>();
                        children.get(k).collectConnectors(links3);
                        Shape master3 = links3.lastElement();
                        for (int q2 = links3.size() - 1; q2 >= 0; q2--) {
                            if (links3.get(q2).getId() != topic2.getLayerIndex()) {
                                master3 = links3.get(q2);
                            }
                        }
                        branch = right ? Math.max(branch, Math.abs(master3.getBounds().right - (parentBr.left + topic2.getWidth())) + LayoutConstants.MAP_OFFSET * 0.8f)
                                : Math.max(branch, Math.abs(master3.getBounds().left - (parentBr.right - topic2.getWidth())) + LayoutConstants.MAP_OFFSET * 0.8f);
                    } else {
                        Topic previous = children.get(k);
                        RectF childBr2 = new RectF(previous.getLocalBounds(true));
                        Vector<Topic> others2 = new Vector<>();
                        Vector<Topic> temp2 = new Vector<>();
                        previous.collectChildren(temp2, true, false, true);
                        for (Topic t2 : temp2) {
                            if (t2.asGroup() != null) {
                                if (t2.asGroup().getCalloutId() != previous.getId()) {
                                    others2.add(t2);
                                }
                                continue;
                            }
                            Shape owner3 = t2.getVisibleOwner(false);
                            if (owner3.asGroup() != null) {
                                if (owner3.asGroup().getCalloutId() != previous.getId()) {
                                    others2.add(t2);
                                }
                                continue;
                            }
                            childBr2.union(t2.getLocalBounds(true));
                        }
                        for (Topic t2 : others2) {
                            RectF subBr2 = new RectF(t2.getLocalBounds(true));
                            if (right && subBr2.right > childBr2.right) {
                                childBr2.union(subBr2);
                            }
                            if (!right && subBr2.left < childBr2.left) {
                                childBr2.union(subBr2);
                            }
                        }
                        RectF objBr2 = previous.getLocalBounds(false);
                        float extra2 = topic2.isMainIdea() ? LayoutConstants.MAP_OFFSET * 0.8f : LayoutConstants.MAP_OFFSET * 0.6f;
                        branch = Math.max(branch,
                                (right ? Math.abs(previous.getPosition().getXValue() - objBr2.width() * 0.5f - (parentBr.left + topic2.getWidth()))
                                : Math.abs(previous.getPosition().getXValue() + objBr2.width() * 0.5f - (parentBr.right - topic2.getWidth())))
                                + childBr2.width() + extra2);
                    }
                }
            }
            // The width is always written, even when no child raised it above the floor, and the
            // bounds-changed flag is cleared.
            topic2.setWidthSpacing(branch);
            topic2.setBoundsChanged(false);
        }
    }

    /**
     * Two passes so that every node's position is applied before any node commits; nodes without a
     * topic are skipped, and each committed topic has its refresh flag cleared.
     */
    public static void refreshLayoutNodes() {
        for (LayoutNode node : layoutNodes) {
            if (node.topic != null) {
                node.applyPosition();
            }
        }
        for (LayoutNode node2 : layoutNodes) {
            if (node2.topic != null) {
                node2.commitLayout();
                node2.topic.setLayoutRefresh(false);
            }
        }
    }
}
