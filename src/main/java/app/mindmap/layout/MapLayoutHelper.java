/*
 * Sizes mind-map subtrees, picks where a dragged topic would land, and runs relayouts, all through
 * static methods on Topic and DiagramPage objects. The measuring methods recurse through children
 * and call each other. measureSubtreeHeight and measureBranchSpan give vertical extents,
 * measureSubtreeWidth and measureNodeHeight give the horizontal ones, and in callout layout
 * adjustVerticalOffset and adjustHorizontalOffset stretch a result out to the farthest callout.
 * findDropTarget scans the visible topics and hands each one to searchDropTarget. That method only
 * handles main ideas in free layout and topics in Circle, Bubble and Sector layouts; it recurses
 * into children through findDropTargetFor and reports through the bounds rectangle and one-element
 * out arrays, while the dragged shape's id travels between the two in the static hoverTopicId.
 * relayoutMap runs the full layout passes while it holds the shared write lock.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.editor.control.EditorController;
import app.format.types.ElementId;
import app.sector.geom.GeometryUtil;
import j.h.c.h.layout.LayoutManager;
import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.edit.selection.TopicDecorator;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds only static members, so the lock and the mutable static fields below are shared by every
 * caller.
 */
public class MapLayoutHelper {



    /**
     * Chooses the priority a new child of topic should get, and reports which parent id the insert
     * is relative to. For Map, Tree and TreeUp, and for the counter-clockwise map layout, the
     * result is 0 or 1, depending on how the existing children split between priorities 1 and 3
     * and all other values. In some cases it is instead the priority of parentOverride, when that
     * is a different topic. Every other layout returns topic's own priority, and a null topic
     * returns 1.
     */
    public static int computeInsertPosition(Topic topic, int[] insertId, Topic parentOverride) {
        int outStackDepth = 1;
        if (topic == null) {
            return outStackDepth;
        }
        LayoutMode layoutMode = topic.getLayout();
        if (layoutMode == LayoutMode.OLyt_Tree || layoutMode == LayoutMode.OLyt_Map || layoutMode == LayoutMode.OLyt_TreeUp || layoutMode == LayoutMode.OLyt_TopBottom) {
        } else {
            insertId[0] = -1;
        }
        // Callers read insertId[0] after the call: it holds parentOverride's id when an override
        // other than topic is given, and -1 otherwise.
        if (parentOverride != null && parentOverride != topic) {
            insertId[0] = parentOverride.getId();
        } else {
            insertId[0] = -1;
        }
        Vector<Topic> childTopic = new Vector<>();
        topic.collectChildren(childTopic, false, true, true);
        // positive counts children with priority 1 or 3, and side counts every other value; for
        // example, priorities 1, 0, 3, 2 leave both at 2.
        int positive = 0, side = 0;
        for (int currentDepth = 0; currentDepth < childTopic.size(); currentDepth++) {
            int priority = childTopic.get(currentDepth).getPriority();
            if (priority != 1 && priority != 3) side++;
            else positive++;
        }
        // In the counter-clockwise map layout, more than two children outside priorities 1 and 3
        // make the default 1. Otherwise the default is 1 when any child has priority 1 or 3, and 0
        // when none does. A distinct parentOverride replaces the default with its own priority,
        // except that with more than two such children and no child at 1 or 3 the result stays 1.
        // Example: side 1, positive 0 and no override give 0.
        if (layoutMode == LayoutMode.OLyt_MapACW) {
            if (side > 2) {
                if (parentOverride != null) {
                    if (positive == 0) outStackDepth = 1;
                    else if (parentOverride == topic) outStackDepth = 1;
                    else outStackDepth = parentOverride.getPriority();
                } else outStackDepth = 1;
            } else {
                if (parentOverride != null) {
                    if (parentOverride == topic) {
                        if (positive > 0) outStackDepth = 1;
                        else outStackDepth = 0;
                    } else outStackDepth = parentOverride.getPriority();
                } else {
                    if (positive > 0) outStackDepth = 1;
                    else outStackDepth = 0;
                }
            }
        } else if (layoutMode == LayoutMode.OLyt_Map || layoutMode == LayoutMode.OLyt_Tree || layoutMode == LayoutMode.OLyt_TreeUp) {
            // Map, Tree and TreeUp mirror the rule above, with the two counts swapped and 0 and 1
            // swapped. Example: children with priorities 1, 1 and no override give positive 2 and
            // side 0, so the result is 1. Adding a child with priority 0 makes side 1, and the
            // result becomes 0. With three or more children at 1 or 3 the default is 0.
            if (positive > 2) {
                if (parentOverride != null) {
                    if (side == 0) outStackDepth = 0;
                    else if (parentOverride == topic) outStackDepth = 0;
                    else outStackDepth = parentOverride.getPriority();
                } else outStackDepth = 0;
            } else {
                if (parentOverride != null) {
                    if (parentOverride == topic) {
                        if (side > 0) outStackDepth = 0;
                        else outStackDepth = 1;
                    } else outStackDepth = parentOverride.getPriority();
                } else {
                    if (side > 0) outStackDepth = 0;
                    else outStackDepth = 1;
                }
            }
        } else outStackDepth = topic.getPriority();
        return outStackDepth;
    }

    /**
     * Returns the vertical room a topic's children need. It recurses into every collected child
     * and, for each one, combines the child's own height, spacing and subtree height in a way
     * chosen by the parent's layout family, the child's shape type and the child's layout. Only
     * map-family and tree-family parents add child heights. outSubSummary is only ever set to
     * true, here and in every recursive call, so callers must start it at false.
     */
    public static float measureSubtreeHeight(Topic topic, boolean[] outSubSummary, boolean isLayoutBySub, boolean containSubBoundary) {
        if (topic == null) return 0;
        DiagramPage diagram = topic.document;
        if (diagram == null) return 0;
        float vSpace = diagram.vSpacing;
        // This half top offset is the smaller gap used for SubTopic children, and it is also taken
        // off when a main topic's subtree overflows its slot.
        float topOffset = LayoutConstants.getTopOffset(vSpace) * 0.5f;
        float maxHeight = 0;
        LayoutMode layoutMode = topic.getLayout();

        // checkLayoutDirection fills outs; outs[1] decides at the end whether an empty total falls
        // back to the topic's own height.
        boolean[] outs = {false, false};
        topic.checkLayoutDirection(layoutMode, outs);
        boolean OLyt_Map = outs[0];
        boolean OLyt_Tree = outs[1];
        Vector<Topic> childTopic = new Vector<>();
        topic.collectChildren(childTopic, false, true, false);
        for (int i = 0; i < childTopic.size(); i++) {
            Topic subTopic = childTopic.get(i);
            LayoutMode subLayoutMode = subTopic.getLayout();
            boolean isLayoutMap = subLayoutMode == LayoutMode.OLyt_Map || subLayoutMode == LayoutMode.OLyt_MapACW || subLayoutMode == LayoutMode.OLyt_MapDown || subLayoutMode == LayoutMode.OLyt_RightMap || subLayoutMode == LayoutMode.OLyt_LeftMap;
            boolean isLayoutTree = subLayoutMode == LayoutMode.OLyt_Tree || subLayoutMode == LayoutMode.OLyt_LeftTree || subLayoutMode == LayoutMode.OLyt_RightTree || subLayoutMode == LayoutMode.OLyt_LeftTreeUp || subLayoutMode == LayoutMode.OLyt_RightTreeUp;
            // The recursive call passes isLayoutBySub as false, so each nested topic applies its
            // own callout stretch. It also shares outSubSummary, so a flag raised deep in the tree
            // reaches the caller.
            float wholeHeight = measureSubtreeHeight(subTopic, outSubSummary, false, containSubBoundary);
            float height = subTopic.getLocalBounds(true).height();
            // A child being edited counts as having no subtopics, so a tree-layout child under
            // edit is measured like a leaf below. By operator precedence the conditions read as
            // isLayoutMap || (isLayoutTree && subCount < 1).
            int subCount = subTopic.isEditing() ? 0 : subTopic.getSubCount();
            if (layoutMode == LayoutMode.OLyt_Map || layoutMode == LayoutMode.OLyt_MapACW || layoutMode == LayoutMode.OLyt_MapDown || layoutMode == LayoutMode.OLyt_RightMap || layoutMode == LayoutMode.OLyt_LeftMap) {
                if (subTopic.getShapeType() == ElementId.ID4_MainTopic) {
                    if (isLayoutMap || isLayoutTree && subCount < 1) {
                        // A main topic whose subtree is taller than its own height plus vSpace
                        // adds the subtree height instead, and raises outSubSummary. Example:
                        // vSpace 20, child height 30 and subtree 80 give a slot of 50, so 80 + 20
                        // - topOffset is added. With a subtree of 40, the slot of 50 is added.
                        float h2 = height + vSpace;
                        if (wholeHeight > h2) {
                            outSubSummary[0] = true;
                            maxHeight += wholeHeight;
                            maxHeight += vSpace - topOffset;
                        } else maxHeight += h2;
                    } else maxHeight += height + vSpace + wholeHeight;
                } else if (subTopic.getShapeType() == ElementId.ID4_SubTopic) {
                    // A child placed beside its subtree takes the larger of its own height plus
                    // the gap and its subtree height; a stacked child takes both added together.
                    // Example: height 20, topOffset 5 and subtree 40 give 40 side by side and 65
                    // stacked.
                    if (isLayoutMap || isLayoutTree && subCount < 1) maxHeight += Math.max(height + topOffset, wholeHeight);
                    else maxHeight += height + topOffset + wholeHeight;
                }
            } else if (layoutMode == LayoutMode.OLyt_Tree || layoutMode == LayoutMode.OLyt_RightTree || layoutMode == LayoutMode.OLyt_LeftTree || layoutMode == LayoutMode.OLyt_RightTreeUp || layoutMode == LayoutMode.OLyt_LeftTreeUp) {
                // Tree-family parents invert the choice. Tree children, and map children without
                // subtopics, stack their subtree under their own slot, while map children with
                // subtopics use the overflow rule of the map branch.
                if (subTopic.getShapeType() == ElementId.ID4_MainTopic) {
                    if (isLayoutTree || isLayoutMap && subCount < 1) maxHeight += height + vSpace + wholeHeight;
                    else {
                        float h2 = height + vSpace;
                        if (wholeHeight > h2) {
                            outSubSummary[0] = true;
                            maxHeight += wholeHeight;
                            maxHeight += vSpace - topOffset;
                        } else maxHeight += h2;
                    }
                } else if (subTopic.getShapeType() == ElementId.ID4_SubTopic) {
                    if (isLayoutTree || isLayoutMap && subCount < 1) maxHeight += height + topOffset + wholeHeight;
                    else maxHeight += Math.max(height + topOffset, wholeHeight);
                }
            }
        }
        // Nothing was added, because no child was counted or the parent is in neither family, so
        // the topic's own height is used unless outs[1] is set, in which case 0 stays.
        if (!OLyt_Tree && maxHeight == 0) maxHeight = topic.getLocalBounds(true).height();
        BackgroundController documentModel = diagram.getDocumentModel();
        // Callout layout widens the total to reach the farthest callout. isLayoutBySub suppresses
        // this only at the caller's level, since recursive calls always ask for it for their own
        // topic.
        if (!isLayoutBySub && documentModel != null && documentModel.isCalloutLayout()) {
            float[] verticalSpaceSegs = {maxHeight};
            adjustVerticalOffset(topic, verticalSpaceSegs);
            maxHeight = verticalSpaceSegs[0];
        }
        // Unless the caller already counts enclosing connectors, each connector that reports
        // isOnlyChild for this topic adds its gap on both sides. The result is then raised to at
        // least the span of that connector's parent topic.
        if (!containSubBoundary) {
            Vector<BoundaryShape> outBoundaryShapes = new Vector<>();
            topic.collectConnectors(outBoundaryShapes);
            for (int i = outBoundaryShapes.size() - 1; i >= 0; i--) {
                if (outBoundaryShapes.get(i).isOnlyChild(topic)) {
                    maxHeight += outBoundaryShapes.get(i).getGapOffset(true) * 2;
                    Topic parent = outBoundaryShapes.get(i).getParentTopic();
                    if (parent != null) {
                        float parentHeight = measureBranchSpan(parent, false, true);
                        // Adding the positive part of the difference equals taking the maximum:
                        // 120 with a parent span of 150 becomes 150, while 180 stays 180.
                        // measureBranchSpan calls back into this method for that parent.
                        maxHeight = (float) (maxHeight + Math.max(0.0, parentHeight - maxHeight));
                    }
                }
            }
        }
        return maxHeight;
    }

    /**
     * Horizontal counterpart of measureSubtreeHeight: returns the width a topic's children need,
     * reading them through getSubShapeIdList and the diagram. Top and Bottom parents add widths
     * child by child, tree-family parents keep the widest reach on each side, and other parents
     * only record whether any child has width. outSubSummary is only set to true and outAlignTopic
     * only to false, and both are shared with every recursive call.
     */
    public static float measureSubtreeWidth(Topic topic, boolean[] outSubSummary, boolean[] outAlignTopic, boolean isLayoutBySub) {
        if (topic == null) return 0;
        DiagramPage diagram = topic.getDocument();
        if (diagram == null) return 0;
        // topOffset holds the diagram's full horizontal spacing; leftOffset is half the left
        // offset derived from it.
        float topOffset = diagram.hSpacing;
        float leftOffset = LayoutConstants.getLeftOffset(topOffset) * 0.5f;
        float totalWidth = 0;
        LayoutMode layoutMode = topic.getLayout();
        // Any Top or Bottom topic met in the recursion clears outAlignTopic[0]; measureNodeHeight
        // reads that flag to decide whether to add the node's own width.
        if (layoutMode == LayoutMode.OLyt_Bottom || layoutMode == LayoutMode.OLyt_Top) {
            outAlignTopic[0] = false;
        }
        List<Integer> subShapeIdList = topic.getSubShapeIdList();
        float maxLeftWidth = 0;
        float maxRightWidth = 0;
        // An editing topic measures no children, so its width comes from the fallback to its own
        // bounds.
        int subCount = topic.isEditing() ? 0 : subShapeIdList.size();
        boolean containTreeLayout = false;
        boolean containOtherLayout = false;
        for (int i = 0; i < subCount; i++) {
            Topic subTopic = diagram.getTopicById(subShapeIdList.get(i));
            if (subTopic != null) {
                LayoutMode subLayoutMode = subTopic.getLayout();
                boolean isLayoutTree = subLayoutMode == LayoutMode.OLyt_Tree || subLayoutMode == LayoutMode.OLyt_LeftTree || subLayoutMode == LayoutMode.OLyt_RightTree || subLayoutMode == LayoutMode.OLyt_LeftTreeUp || subLayoutMode == LayoutMode.OLyt_RightTreeUp;
                int subCount2 = subTopic.isEditing() ? 0 : subTopic.getSubCount();
                float subWidth = measureSubtreeWidth(subTopic, outSubSummary, outAlignTopic, false);
                float width = subTopic.getLocalBounds(true).width();
                if (layoutMode == LayoutMode.OLyt_Bottom || layoutMode == LayoutMode.OLyt_Top) {
                    // Children laid out Top or Bottom, and tree children without subtopics, sit
                    // side by side along the parent. Tree children with subtopics add their own
                    // width, their subtree width and a gap, but only when the subtree has width.
                    if (subLayoutMode == LayoutMode.OLyt_Top || subLayoutMode == LayoutMode.OLyt_Bottom || isLayoutTree && subCount2 < 1) {
                        if (subTopic.getShapeType() == ElementId.ID4_MainTopic) {
                            if (subWidth > topOffset + width) { // sub topic exceed the suggested blank and the current width takes effect.
                                outSubSummary[0] = true;
                                totalWidth += subWidth;
                                totalWidth += (topOffset - leftOffset);
                            } else { // current topic move to the suggested blank.
                                totalWidth += (topOffset + width);
                            }
                        } else totalWidth += Math.max(width + leftOffset, subWidth);
                    } else if (isLayoutTree) {
                        if (subTopic.getShapeType() == ElementId.ID4_SubTopic && subWidth > 0) totalWidth += (width + subWidth + leftOffset);
                        else if (subWidth > 0) totalWidth += (width + subWidth + topOffset);
                    }
                } else if (layoutMode == LayoutMode.OLyt_Tree || layoutMode == LayoutMode.OLyt_LeftTree || layoutMode == LayoutMode.OLyt_RightTree || layoutMode == LayoutMode.OLyt_LeftTreeUp || layoutMode == LayoutMode.OLyt_RightTreeUp) {
                    if (subLayoutMode == LayoutMode.OLyt_RightTree || subLayoutMode == LayoutMode.OLyt_RightTreeUp) {
                        // Right and left tree children are measured from the parent's center, so
                        // half the parent's width is taken off. Example: parent width 100 and
                        // leftOffset 10 with a leaf child of subtree 60 give 60 + 10 - 50 = 20. A
                        // child of width 40 that has subtopics gives 60 + 40 + 10 - 50 = 60. Only
                        // the largest reach on each side is kept.
                        if (subCount2 < 1) maxRightWidth = Math.max(maxRightWidth, subWidth + leftOffset - topic.getLocalBounds(true).width() * 0.5f);
                        else maxRightWidth = Math.max(maxRightWidth, subWidth + width + leftOffset - topic.getLocalBounds(true).width() * 0.5f);
                    } else if (subLayoutMode == LayoutMode.OLyt_LeftTree || subLayoutMode == LayoutMode.OLyt_LeftTreeUp) {
                        if (subCount2 < 1) maxLeftWidth = Math.max(maxLeftWidth, subWidth + leftOffset - topic.getLocalBounds(true).width() * 0.5f);
                        else maxLeftWidth = Math.max(maxLeftWidth, subWidth + width + leftOffset - topic.getLocalBounds(true).width() * 0.5f);
                    }
                    containTreeLayout = true;
                } else {
                    // For any other parent layout only the widest child is tracked, and it serves
                    // just to show whether anything has width.
                    maxRightWidth = Math.max(maxRightWidth, Math.max(width, subWidth));
                    containOtherLayout = true;
                }
            }
        }
        // Tree layouts add the right reach when it is positive, and the left reach only when the
        // right one is 0. Other layouts with a positive child width add the topic's own width plus
        // leftOffset.
        if (containTreeLayout) {
            if (maxRightWidth > 0) totalWidth += maxRightWidth;
            else if (maxLeftWidth > 0) totalWidth += maxLeftWidth;
        } else if (containOtherLayout && maxRightWidth > 0) {
            totalWidth += topic.getLocalBounds(true).width() + leftOffset;
        }
        if (totalWidth == 0) totalWidth = topic.getLocalBounds(true).width();
        BackgroundController documentModel = diagram.getDocumentModel();
        // As in measureSubtreeHeight, callout layout stretches the width to the farthest callout
        // unless isLayoutBySub is set, and recursive calls pass false.
        if (!isLayoutBySub && documentModel != null && documentModel.isCalloutLayout()) {
            float[] segsWidth = {totalWidth};
            adjustHorizontalOffset(topic, segsWidth);
            totalWidth = segsWidth[0];
        }
        return totalWidth;
    }

    /**
     * Returns the vertical span of a branch; a null topic, diagram or document model gives 0.
     * Map-mode topics split their children into left and right by x position and take the taller
     * side, measuring each child recursively. Other layouts use measureSubtreeHeight and then
     * remove the trailing gap left after the last child. continuePreSubSummary is passed on as
     * isLayoutBySub and calcAllChild as containSubBoundary, so true values skip the callout
     * stretch and the connector padding there.
     */
    public static float measureBranchSpan(Topic topic, boolean continuePreSubSummary, boolean calcAllChild) {
        if (topic == null) return 0;
        DiagramPage diagram = topic.getDocument();
        if (diagram == null) return 0;
        BackgroundController documentModel = diagram.getDocumentModel();
        if (documentModel == null) return 0;
        float maxBranchSpan = 0;
        LayoutMode layoutMode = topic.getLayout();
        boolean isLayoutMap = LayoutConstants.isMapMode(layoutMode);
        if (isLayoutMap) {
            Vector<Topic> leftTopic = new Vector<>();
            Vector<Topic> rightTopic = new Vector<>();
            Vector<Topic> childTopic = new Vector<>();
            topic.collectChildren(childTopic, false, true, false);
            for (int i = 0; i < childTopic.size(); i++) {
                // Children exactly level with the topic in x go to the left list, since only a
                // strictly greater x counts as right.
                if (childTopic.get(i).getPosition().getXValue() > topic.getPosition().getXValue()) rightTopic.add(childTopic.get(i));
                else leftTopic.add(childTopic.get(i));
            }
            float centerHeight = topic.getLocalBounds(true).height();
            float leftHeight = 0;
            for (int i = 0; i < leftTopic.size(); i++) {
                leftHeight += measureBranchSpan(leftTopic.get(i), true, true);
            }
            float rightHeight = 0;
            for (int i = 0; i < rightTopic.size(); i++) {
                rightHeight += measureBranchSpan(rightTopic.get(i), true, true);
            }
            // Example: left children spanning 40 and 60 and one right child spanning 70 give sides
            // of 100 and 70, so the span is 100.
            maxBranchSpan = Math.max(leftHeight, rightHeight);
        } else {
            boolean[] subSummaryOutput = new boolean[]{false};
            maxBranchSpan = measureSubtreeHeight(topic, subSummaryOutput, continuePreSubSummary, calcAllChild);
            // Left and right tree layouts, including their Up forms, return the subtree height
            // untrimmed.
            if (layoutMode == LayoutMode.OLyt_RightTree || layoutMode == LayoutMode.OLyt_LeftTree || layoutMode == LayoutMode.OLyt_RightTreeUp || layoutMode == LayoutMode.OLyt_LeftTreeUp) {
                return maxBranchSpan;
            }
            Vector<Topic> childTopics = new Vector<>();
            topic.collectChildren(childTopics, false, true, false);
            Vector<CalloutShape> downNode = new Vector<>();
            for (int i = 0; i < childTopics.size(); i++) {
                childTopics.get(i).collectCallouts(downNode, false);
            }
            // In a nested measurement in callout layout, each callout under a child adds half the
            // top offset.
            if (continuePreSubSummary && documentModel.isCalloutLayout() && downNode.size() > 0) {
                maxBranchSpan += downNode.size() * LayoutConstants.getTopOffset(diagram.vSpacing) * 0.5f;
            }
            // In callout layout the gap is removed when continuePreSubSummary is set, or when no
            // child has callouts and the topic shows subtopics; otherwise only the subtopic test
            // applies. A main idea, or a topic whose subtree overflowed, loses a full vSpacing.
            // Any other topic loses half the top offset and returns at once.
            if (documentModel.isCalloutLayout()) {
                if (continuePreSubSummary || (downNode.size() == 0 && topic.getSubCount() > 0 && !topic.isEditing())) {
                    if (subSummaryOutput[0] || topic.getShapeType() == ElementId.ID4_MainIdea) {
                        maxBranchSpan -= diagram.vSpacing;
                    } else return maxBranchSpan - LayoutConstants.getTopOffset(diagram.vSpacing) * 0.5f;
                }
            } else {
                if (topic.getSubCount() > 0 && !topic.isEditing()) {
                    if (subSummaryOutput[0] || topic.getShapeType() == ElementId.ID4_MainIdea) maxBranchSpan -= diagram.vSpacing;
                    else return maxBranchSpan - LayoutConstants.getTopOffset(diagram.vSpacing) * 0.5f;
                }
            }
        }
        return maxBranchSpan;
    }

    /**
     * Stretches the vertical segment in outHSegs[0] so it reaches the callout farthest above or
     * below the topic; nothing changes when the topic has no callouts. First it walks the topic's
     * callouts and the nested callouts each one collects. It keeps the shape at the largest
     * vertical distance from the topic in dNode, and that distance in lastMinDHeight. Then it adds
     * the callout's own height or branch span, plus a target correction computed from both
     * extents.
     */
    public static void adjustVerticalOffset(Topic topic, float[] outHSegs) {
        if (topic == null) return;
        DiagramPage diagram = topic.getDocument();
        if (diagram == null) return;
        float vSpace = diagram.vSpacing;
        CalloutShape dNode = null;
        Vector<CalloutShape> outBoundaryShapes = new Vector<>();
        topic.collectCallouts(outBoundaryShapes, false);
        float lastMinDHeight = 0;
        float targetDeltaHeight = 0;
        for (int i = 0; i < outBoundaryShapes.size(); i++) {
            PointF dNodeLocal = outBoundaryShapes.get(i).getPosition().toPointF();
            PointF localTP = topic.getPosition().toPointF();
            Vector<CalloutShape> dDownNode = new Vector<>();
            outBoundaryShapes.get(i).collectCallouts(dDownNode, true);
            float deltaHeight = 0;
            CalloutShape lastMinDNode = null;
            // The previous pick is cloned before this callout is examined, so it can be put back
            // if this callout proves not to be farther.
            if (dNode != null) lastMinDNode = dNode.clone();
            for (int j = 0; j < dDownNode.size(); j++) {
                // A nested callout counts only if it lies beyond the outer callout on the same
                // side of the topic: below it when the callout is below the topic, above it when
                // it is above. On equal distances the first one found is kept.
                if ((dNodeLocal.y > localTP.y && dDownNode.get(j).getPosition().getYValue() > dNodeLocal.y) || (dNodeLocal.y <  localTP.y && dDownNode.get(j).getPosition().getYValue() < dNodeLocal.y)) {
                    if (Math.abs(dDownNode.get(j).getPosition().getYValue() - topic.getPosition().getYValue()) > deltaHeight) {
                        dNode = dDownNode.get(j);
                        deltaHeight = Math.abs(dDownNode.get(j).getPosition().getYValue() - topic.getPosition().getYValue());
                    }
                }
            }
            // only callouts on the same side as the first one are taken into account
            if (!(outBoundaryShapes.size() > 0 && (outBoundaryShapes.get(0).getPosition().getYValue() < localTP.y && dNodeLocal.y < localTP.y) || (outBoundaryShapes.get(0).getPosition().getYValue() > localTP.y && dNodeLocal.y > localTP.y))) {
                continue;
            }
            // The outer callout itself still wins when it is farther away than every nested
            // callout that qualified.
            if (Math.abs(outBoundaryShapes.get(i).getPosition().getYValue() - topic.getPosition().getYValue()) > deltaHeight) {
                dNode = outBoundaryShapes.get(i);
                deltaHeight = Math.abs(outBoundaryShapes.get(i).getPosition().getYValue() - topic.getPosition().getYValue());
            }
            // lastMinDHeight only grows, so after the loop it holds the largest distance found and
            // dNode the matching shape. A callout that is not farther puts back the clone taken
            // above.
            if (deltaHeight > lastMinDHeight) {
                lastMinDHeight = deltaHeight;
            } else dNode = lastMinDNode;
        }
        if (dNode != null) {
            float hSeg = topic.getLocalBounds(true).height();
            float dHeight = dNode.getLocalBounds(true).height();
            LayoutMode layoutMode = topic.getLayout();
            LayoutMode dLayoutMode = dNode.getLayout();
            float dSubHeight = 0;
            // Topics not laid out as left or right trees first reset a measured span to the
            // topic's own height when it exceeds that height by no more than half the top offset
            // plus a 0.1 tolerance. Example: a half offset of 10, topic height 40 and span 49.95
            // give 40.
            if (layoutMode != LayoutMode.OLyt_LeftTree && layoutMode != LayoutMode.OLyt_RightTree) {
                if (outHSegs[0] - LayoutConstants.getTopOffset(vSpace) * 0.5f - 0.1F <= hSeg) {
                    outHSegs[0] = hSeg;
                }
                // Whether the callout lies above or below only changes the result when the callout
                // itself is a left or right tree; for other callouts both branches compute the
                // same values.
                if (topic.getPosition().getYValue() > dNode.getPosition().getYValue()) {
                    if (dLayoutMode != LayoutMode.OLyt_LeftTree && dLayoutMode != LayoutMode.OLyt_RightTree) {
                        dSubHeight = Math.max(dHeight, measureBranchSpan(dNode, true, true));
                        // A callout not laid out as a left or right tree counts with the larger of
                        // its height and its branch span, and the total works out to (outHSegs +
                        // dSubHeight) / 2 + lastMinDHeight. Example: segment 100, callout span 50
                        // and distance 200 give a target of 125, so the result is 100 + 50 + 125 =
                        // 275.
                        targetDeltaHeight = lastMinDHeight - (outHSegs[0] + dSubHeight) * 0.5f;
                        outHSegs[0] += dSubHeight;
                    } else {
                        dSubHeight = measureBranchSpan(dNode, true, true);
                        // A left or right tree callout adds its own height on top of its span, and
                        // when it lies above the topic the target also subtracts that span.
                        // Example: segment 100, span 50, height 30 and distance 200 give a target
                        // of 200 - (50 + 50 + 15) = 85, so the result is 100 + 80 + 85 = 265.
                        targetDeltaHeight = lastMinDHeight - (outHSegs[0] * 0.5f + dSubHeight + 0.5f * dHeight);
                        outHSegs[0] += dSubHeight + dHeight;
                    }
                } else {
                    if (dLayoutMode != LayoutMode.OLyt_LeftTree && dLayoutMode != LayoutMode.OLyt_RightTree) {
                        dSubHeight = Math.max(dHeight, measureBranchSpan(dNode, true, true));
                        targetDeltaHeight = lastMinDHeight - (outHSegs[0] + dSubHeight) * 0.5f;
                        outHSegs[0] += dSubHeight;
                    } else {
                        dSubHeight = measureBranchSpan(dNode, true, true);
                        // When the tree callout lies below, its span is left out of the target.
                        // The same numbers then give a target of 200 - (50 + 15) = 135 and a
                        // result of 100 + 80 + 135 = 315.
                        targetDeltaHeight = lastMinDHeight - (outHSegs[0] * 0.5f + 0.5f * dHeight);
                        outHSegs[0] += dSubHeight + dHeight;
                    }
                }
            } else {
                // Left and right tree topics skip the reset to their own height. When the callout
                // is above, they count half of their own height hSeg; when it is below, the whole
                // measured segment goes into the offset.
                float offsetSum;
                if (topic.getPosition().getYValue() > dNode.getPosition().getYValue()) {
                    if (dLayoutMode != LayoutMode.OLyt_LeftTree && dLayoutMode != LayoutMode.OLyt_RightTree) {
                        dSubHeight = Math.max(dHeight, measureBranchSpan(dNode, true, true));
                        offsetSum = (hSeg + dSubHeight) * 0.5f;
                    } else {
                        dSubHeight = measureBranchSpan(dNode, true, true);
                        offsetSum = hSeg * 0.5f + dSubHeight + 0.5f * dHeight;
                    }
                } else if (dLayoutMode != LayoutMode.OLyt_LeftTree && dLayoutMode != LayoutMode.OLyt_RightTree) {
                    dSubHeight = Math.max(dHeight, measureBranchSpan(dNode, true, true));
                    offsetSum = hSeg * 0.5f + 0.5f * dSubHeight + outHSegs[0];
                } else {
                    dSubHeight = measureBranchSpan(dNode, true, true);
                    offsetSum = hSeg * 0.5f + outHSegs[0] + 0.5f * dHeight;
                }
                targetDeltaHeight = lastMinDHeight - offsetSum;
                if (dLayoutMode != LayoutMode.OLyt_LeftTree && dLayoutMode != LayoutMode.OLyt_RightTree) {
                    outHSegs[0] += dSubHeight;
                } else {
                    outHSegs[0] += dSubHeight + dHeight;
                }
            }
            // outHSegs[0] ends as the segment plus the callout's extent plus the target, and the
            // target has already subtracted the part of the distance that the two extents cover.
            outHSegs[0] += targetDeltaHeight;
        }
    }

    static {
        new SparseArray<>();
    }

    /**
     * Read-write lock shared by every caller; relayoutMap holds its write side for the whole map
     * layout.
     */
    public static final ReentrantReadWriteLock layoutLock = new ReentrantReadWriteLock();
    public static final Lock layoutWriteLock = layoutLock.writeLock();
    /**
     * True only inside relayoutMap's locked section; its finally block clears the flag before the
     * lock is released.
     */
    public static boolean layoutInProgress;
    public static boolean fishEyeEnabled;
    /**
     * Id of the shape being dragged while findDropTarget scans. searchDropTarget looks it up to
     * know which topic is moving, and returns null when the id does not resolve. It is reset to 0
     * after every scan that reaches the topic loop.
     */
    public static int hoverTopicId;

    /**
     * Finds the topic under hitPoint that the dragged shape would be dropped into; the dragged
     * shape is rootCand when given, else the editor's selected shape. Visible topics are tried in
     * collection order through searchDropTarget, skipping those with flag 16, edit-locked topics
     * and those in free layout. The first result that the dragged shape's listener accepts through
     * isNotChild wins. That search fills outInsertId and bounds, and outLayout[0] gets the
     * result's layout, refined for fish and top-bottom layouts. init is forwarded as the
     * isInFlowChart flag.
     */
    public static Topic findDropTarget(DiagramPage diagram, PointF hitPoint, RectF bounds, int[] outInsertId, LayoutMode[] outLayout, Topic rootCand, boolean init) {
        if (diagram == null)
            return null;
        EditorController editor = diagram.getDocumentModel().getEditor();
        if (editor == null)
            return null;
        DiagramShape shape = editor.getSelectedShape();
        DiagramShape dragged;
        if (rootCand == null) {
            if (shape == null)
                return null;
            dragged = shape;
        } else {
            dragged = rootCand;
        }
        // A dragged shape that isLayoutAnyFor reports on is not dropped anywhere, and this return
        // happens before hoverTopicId is set.
        if (diagram.isLayoutAnyFor(dragged))
            return null;
        hoverTopicId = dragged.getId();
        Vector<Topic> vec = new Vector<>();
        diagram.collectVisibleTopics(vec);
        for (int i = 0; i < vec.size(); i++) {
            Topic topic = vec.get(i);
            if (topic.hasFlag(16))
                continue;
            if (topic.isEditLocked(false))
                continue;
            if (topic.getLayout() == LayoutMode.OLyt_Any)
                continue;
            // A multi-selection is passed only when the selected shape groups more than one topic;
            // a single collected topic is handled as a plain drag.
            MultiTopic mt = shape != null ? shape.asStyled() : null;
            if (mt != null) {
                Vector<Topic> topics = new Vector<>();
                mt.collectTopics(topics, true);
                if (topics.size() == 1)
                    mt = null;
            }
            // bounds keeps its top-left corner but is reset to 80 by 14 before every candidate,
            // because searchDropTarget resizes and moves it for each layout it handles.
            bounds.set(bounds.left, bounds.top, 80.0F + bounds.left, 14.0F + bounds.top);
            Topic res = searchDropTarget(diagram, topic, hitPoint, bounds, outInsertId, topic.getLayout(), mt, init);
            if (res == null || dragged.asListener() == null || !dragged.asListener().isNotChild(res.getId()))
                continue;
            outLayout[0] = res.getLayout();
            // Fish layouts are split by which side of the result the drop rectangle's center falls
            // on. FishLeft becomes FishLeftDown below the result's y and FishLeftUp otherwise;
            // FishRight becomes FishRightUp above it and FishRightDown otherwise. TopBottom uses
            // the hit point instead, giving Bottom below the result and Top otherwise.
            if (outLayout[0] == LayoutMode.OLyt_FishLeft) {
                outLayout[0] = LayoutMode.OLyt_FishLeftUp;
                if (bounds.centerY() > res.getPosition().getYValue())
                    outLayout[0] = LayoutMode.OLyt_FishLeftDown;
            } else if (outLayout[0] == LayoutMode.OLyt_FishRight) {
                outLayout[0] = LayoutMode.OLyt_FishRightDown;
                if (bounds.centerY() < res.getPosition().getYValue())
                    outLayout[0] = LayoutMode.OLyt_FishRightUp;
            } else if (outLayout[0] == LayoutMode.OLyt_TopBottom) {
                outLayout[0] = LayoutMode.OLyt_Top;
                if (hitPoint.y > res.getPosition().getYValue())
                    outLayout[0] = LayoutMode.OLyt_Bottom;
            }
            hoverTopicId = 0;
            return res;
        }
        hoverTopicId = 0;
        return null;
    }

    /**
     * Recursive entry used for children: the same search with isInFlowChart fixed to false, so
     * nested levels never use the flow-chart insert rule.
     */
    public static Topic findDropTargetFor(DiagramPage diagram, Topic current, PointF hitPoint, RectF outBounds, int[] outInsertId, LayoutMode layout, MultiTopic multiTopic) {
        return searchDropTarget(diagram, current, hitPoint, outBounds, outInsertId, layout, multiTopic, false);
    }

    /**
     * Decides whether a drag at hitPoint lands in current or in one of its descendants. On success
     * it returns the receiving topic, writes into outInsertId[0] the sibling id to insert relative
     * to (0 when no sibling is chosen), and moves bounds to where the drop marker should be drawn.
     * Any layout other than free-layout main idea, Circle, Bubble or Sector returns null. When the
     * dragged topic is a direct child of current and the hit lands back in its own slot, current
     * is returned with the id from getSiblingId, so the topic keeps its place.
     */
    public static Topic searchDropTarget(DiagramPage diagram, Topic current, PointF hitPoint, RectF bounds, int[] outInsertId, LayoutMode layout, MultiTopic multiTopic, boolean isInFlowChart) {
        Topic targetTopic = current;

        MindShape hoverShapeNode;
        Topic hoverTopic;
        if (current == null || diagram == null || current.hasFlag(16)) {
            return null;
        } else {
            hoverShapeNode = diagram.getShapeThemeById(hoverTopicId);
            if (hoverShapeNode != null)
                hoverTopic = hoverShapeNode.asListener();
            else
                hoverTopic = null;
            // Without a resolvable dragged topic, or when current is the dragged topic itself,
            // there is nothing to drop into.
            if (hoverTopic == null || hoverTopic == current) {
                return null;
            }
            if (!current.isSummaryTopicLike() && current.getChildIds() == null) {
            }
            current.getSuperId();
            boolean isMainTopic = current.isMainIdea();
            LayoutMode topicLayout = current.getLayout();
            // An Auto layout inherits the layout passed in by the caller.
            if (topicLayout == LayoutMode.OLyt_Auto)
                topicLayout = layout;
            float hSpacing;
            if (isMainTopic) {
                hSpacing = diagram.hSpacing * LayoutConstants.SCALE_RATIO;
            } else {
                hSpacing = LayoutConstants.getLeftOffset(diagram.hSpacing);
                LayoutConstants.getTopOffset(diagram.vSpacing);
            }

            RectF topicBounds = new RectF(current.getLocalBounds(true));
            float bw = topicBounds.width() * 0.5f;
            hoverShapeNode.getBounds().width();
            hoverShapeNode.getBounds().height();

            // In free layout the main idea catches any hit inside a box grown by its own width and
            // height on every side. Example: bounds from x 100 to 200 and y 50 to 90 give a box
            // from x 0 to 300 and y 10 to 130. The marker goes beside the topic on the side of the
            // hit, hSpacing away and vertically centered.
            if (isMainTopic && diagram.isLayoutAny()) {
                RectF innerBound = new RectF(topicBounds.left - topicBounds.width(), topicBounds.top - topicBounds.height(), topicBounds.right + topicBounds.width(), topicBounds.bottom + topicBounds.height());
                if (innerBound.contains(hitPoint.x, hitPoint.y)) {
                    float sfOffset = current.getCenter().getYValue() - bounds.height() * 0.5f;
                    if (hitPoint.x > current.getCenter().getXValue()) {
                        bounds.offsetTo(topicBounds.right + hSpacing, sfOffset);
                    } else {
                        bounds.offsetTo(topicBounds.left - hSpacing - bounds.width(), sfOffset);
                    }
                    outInsertId[0] =  0;
                    return current;
                }
            }

            Vector<Topic> subTopics = new Vector<>();
            current.collectChildren(subTopics, false, true, true);


            // Circle layout: the marker shrinks to the small icon size and keeps its top-left
            // corner.
            if (topicLayout == LayoutMode.OLyt_Circle) {
                float left = bounds.left;
                float top = bounds.top;
                float width = TopicDecorator.SMALL_ICON_BOUNDS.width();
                float height = TopicDecorator.SMALL_ICON_BOUNDS.height();
                bounds.set(left, top, left + width, top + height);
                MindShape superShape = hoverShapeNode.getSuperTopic();
                // A direct child dropped back inside its own shape stays put. current is returned
                // with the child's sibling id or, in flow-chart mode, with the dragged topic's own
                // id when the hit is below its center.
                if (superShape != null && superShape == current) {
                    boolean isMultiSelection = multiTopic != null && multiTopic.getSelectionCount() > 1;
                    int superId = superShape.getSiblingId(hoverShapeNode.getId(), !isMultiSelection);
                    if (hoverShapeNode.containsPoint(hitPoint)) {
                        Topic result = superShape.asListener();
                        if (!isInFlowChart) {
                            outInsertId[0] = superId;
                        } else {
                            outInsertId[0] = hitPoint.y > hoverTopic.getCenter().getYValue() ? hoverTopicId : superId;
                        }
                        bounds.offsetTo(hoverShapeNode.getCenter().getXValue() - bounds.width() * 0.5f,
                                hoverShapeNode.getCenter().getYValue() - bounds.height() * 0.5f);
                        return result;
                    }
                }
                // A circle topic without children accepts the drop only when the hit is inside it;
                // otherwise the search fails here.
                if (subTopics.size() == 0) {
                    if (current.containsPoint(hitPoint)) {
                        bounds.offsetTo(current.getCenter().getXValue() - bounds.width() * 0.5f,
                                current.getCenter().getYValue() - bounds.height() * 0.5f);
                        outInsertId[0] = 0;
                    } else {
                        targetTopic = null;
                    }
                } else {
                    Topic subTopic = null;
                    // Children containing the hit are searched first, in order, and the first one
                    // that accepts wins.
                    for (int i = 0; i < subTopics.size(); i++) {
                        if (subTopics.get(i).containsPoint(hitPoint)) {
                            subTopic = findDropTargetFor(diagram, subTopics.get(i), hitPoint, bounds,
                                    outInsertId, subTopics.get(i).getLayout(), multiTopic);
                            if (subTopic != null)
                                return subTopic;
                        }
                    }
                    // A hit inside current inserts next to the child whose center is nearest. The
                    // first child only provides the starting distance and never becomes
                    // closeTopic, so when it is nearest the id is 0. Example: distances 30, 10 and
                    // 20 pick the second child, while 5, 10 and 20 give 0.
                    if (current.containsPoint(hitPoint)) {
                        float deltaX = subTopics.size() > 0
                                ? GeometryUtil.distance(subTopics.firstElement().getCenter().toPointF(), hitPoint) : 0;
                        Topic closeTopic = null;
                        for (int i = 1; i < subTopics.size(); i++) {
                            float tmp = GeometryUtil.distance(subTopics.get(i).getCenter().toPointF(), hitPoint);
                            if (deltaX > tmp) {
                                closeTopic = subTopics.get(i);
                                deltaX = tmp;
                            }
                        }
                        bounds.offsetTo(current.getCenter().getXValue() - bounds.width() * 0.5f,
                                current.getCenter().getYValue() - bounds.height() * 0.5f);
                        outInsertId[0] = closeTopic != null ? closeTopic.getId() : 0;
                    } else {
                        // subTopic is null here, since any non-null result from the child search
                        // has already returned.
                        targetTopic = subTopic;
                    }
                }
            } else {
                // Bubble layout: the marker shrinks to the small icon size. cldrenWithSubs lists,
                // in order, the children that have subtopics of their own, and these are used
                // below to find the section around the dragged topic.
                if (topicLayout == LayoutMode.OLyt_Bubble) {
                    float left = bounds.left;
                    float top = bounds.top;
                    float width = TopicDecorator.SMALL_ICON_BOUNDS.width();
                    float height = TopicDecorator.SMALL_ICON_BOUNDS.height();
                    bounds.set(left, top, left + width, top + height);
                    // Half the horizontal spacing, rounded, is the gap between a childless bubble
                    // topic and the marker.
                    int offsetDistance = Math.round(diagram.hSpacing * 0.5f);
                    boolean isMultiSelection = multiTopic != null && multiTopic.getSelectionCount() > 1;

                    Vector<Topic> cldrenWithSubs = new Vector<>();
                    for (int i = 0; i < subTopics.size(); i++) {
                        if (subTopics.get(i).countSubs(true) > 0)
                            cldrenWithSubs.add(subTopics.get(i));
                    }

                    int superId;
                    MindShape superShape = hoverShapeNode.getSuperTopic();

                    // When the dragged topic is a direct child, a hit inside it, or inside the
                    // multi-selection, keeps it in place. Otherwise the geometry below can still
                    // decide that the hit lies in the dragged topic's own section.
                    if (superShape != null && superShape == current) {
                        superId = superShape.getSiblingId(hoverShapeNode.getId(), !isMultiSelection);
                        boolean inSameSection = hoverTopic.containsPoint(hitPoint);
                        if (multiTopic != null) {
                            inSameSection = multiTopic.containsPoint(hitPoint);
                        }
                        if (!inSameSection) {
                            Topic next = null, prev = null;
                            int hIndex = hoverTopic.getIndexInSuper();
                            int pIndex = 0;
                            // Scan the children that have their own subtopics, by index in the
                            // parent, for neighbours of the hovered topic. With such children at
                            // indices 1, 4 and 7: hIndex 3 gives prev 1 and next 4; hIndex 5 gives
                            // prev 4 and next 7; hIndex 8 gives prev 7 and next 1; hIndex 0 gives
                            // next 1 and no prev.
                            for (int i = 0; i < cldrenWithSubs.size();) {
                                // find the children with subtopics around the hovered topic
                                if (i == 0) {
                                    pIndex = cldrenWithSubs.get(i).getIndexInSuper();
                                    if (hIndex < pIndex) {
                                        next = cldrenWithSubs.get(i);
                                    }
                                    i++;
                                    continue;
                                }
                                int cIndex = cldrenWithSubs.get(i).getIndexInSuper();
                                if (hIndex <= pIndex) {
                                    pIndex = cIndex;
                                    i++;
                                    continue;
                                }
                                if (hIndex < cIndex) {
                                    prev = cldrenWithSubs.get(i - 1);
                                    next = cldrenWithSubs.get(i);
                                } else if (hIndex > cIndex && i < cldrenWithSubs.size() - 1) {
                                    pIndex = cIndex;
                                    i++;
                                    continue;
                                } else {
                                    prev = cldrenWithSubs.get(i);
                                    next = cldrenWithSubs.get(0);
                                }
                                break;
                            }
                            float hoverDistance = GeometryUtil.distance(current.getCenter().toPointF(),
                                    hoverTopic.getCenter().toPointF());
                            float hitDistance = GeometryUtil.distance(current.getCenter().toPointF(), hitPoint);
                            // Leaving the block with break check keeps inSameSection false. The
                            // hit must lie on the dragged topic's side of current, meaning the
                            // vectors from current's center to the dragged topic and to the hit
                            // have a positive dot product. It must also be nearer to current's
                            // center than the dragged topic is.
                            check:
                            if (next != null) {
                                float dx = current.getCenter().getXValue()
                                        - hoverTopic.getCenter().getXValue();
                                float dy = current.getCenter().getYValue()
                                        - hoverTopic.getCenter().getYValue();
                                if (!(dx * (current.getCenter().getXValue() - hitPoint.x)
                                        + dy * (current.getCenter().getYValue() - hitPoint.y) > 0)
                                        || !(hitDistance < hoverDistance)) {
                                    break check;
                                }
                                // The hit must then give orientation 1 against prev (taken as 1
                                // when there is no prev) and 2 against next. This test is waived
                                // when current is the root and has fewer than two children with
                                // subtopics.
                                int pSide = prev != null ? GeometryUtil.orientation(current.getCenter().toPointF(),
                                        prev.getCenter().toPointF(), hitPoint) : 1;
                                int nSide = GeometryUtil.orientation(current.getCenter().toPointF(),
                                        next.getCenter().toPointF(), hitPoint);
                                if ((pSide != 1 || nSide != 2)
                                        && (current.getSuperId() != 0 || cldrenWithSubs.size() >= 2)) {
                                    break check;
                                }
                                // Without a prev, only the first child can still match, by lying
                                // on the orientation-1 side of the last child with subtopics; any
                                // other index fails.
                                if (prev == null) {
                                    if (hIndex == 0 && cldrenWithSubs.size() > 0) {
                                        Topic lastC = cldrenWithSubs.lastElement();
                                        inSameSection = GeometryUtil.orientation(current.getCenter().toPointF(),
                                                lastC.getCenter().toPointF(), hitPoint) == 1;
                                    }
                                    break check;
                                }
                                int pSIndex = prev.getIndexInSuper();
                                int nEIndex = next.getIndexInSuper();
                                // The dragged index must lie strictly between prev and next, in
                                // either order. If it is the last child, it also matches when next
                                // is index 0 with prev right before it, or when prev is index 0
                                // with next at least two below it. Example: prev 1, next 4 and
                                // dragged 3 pass; a last index of 5 with prev 4 and next 0 also
                                // passes.
                                if ((hIndex <= pSIndex || hIndex >= nEIndex)
                                        && (hIndex <= nEIndex || hIndex >= pSIndex)
                                        && (hIndex != superShape.getSubCount() - 1
                                                || (hIndex != pSIndex + 1 || nEIndex != 0)
                                                && (hIndex <= nEIndex + 1 || pSIndex != 0))) {
                                    break check;
                                }
                                inSameSection = true;
                            } else if (hitDistance < hoverDistance) {
                                inSameSection = true;
                            }
                        }
                        if (inSameSection) {
                            Topic result = superShape.asListener();
                            if (!isInFlowChart) {
                                outInsertId[0] = superId;
                            } else {
                                outInsertId[0] = hitPoint.y > hoverTopic.getCenter().getYValue() ? hoverTopicId : superId;
                            }
                            bounds.offsetTo(hoverShapeNode.getCenter().getXValue() - bounds.width() * 0.5f,
                                    hoverShapeNode.getCenter().getYValue() - bounds.height() * 0.5f);
                            return result;
                        }
                    } else {
                        superId = 0;
                    }

                    // With children, the hit is matched to a child's branch by angle. The angle is
                    // measured in degrees from current's center and compared with the range
                    // covered by circles around every topic of that branch, each circle's radius
                    // being half the topic's width plus 20.
                    if (subTopics.size() != 0) {
                        PointF point = new PointF(hitPoint.x - current.getCenter().getXValue(),
                                hitPoint.y - current.getCenter().getYValue());
                        float distance3 = (float) Math.sqrt(point.x * point.x + point.y * point.y);
                        targetTopic = null;
                        float maxDistance = 0;
                        for (int i = 0; i < subTopics.size(); i++) {
                            float angle = angleDegrees(current.getCenter().getYValue() - hitPoint.y, current.getCenter().getXValue() - hitPoint.x);
                            Vector<PointF> bisector = new Vector<>();
                            Vector<Topic> circle = new Vector<>();
                            circle.add(subTopics.get(i));
                            subTopics.get(i).collectSubTopics(circle, true);
                            boolean fitAngle = false;
                            boolean clockwise = false;
                            for (int j = 0; j < circle.size(); j++) {
                                float halfWidth = circle.get(j).getWidth() * 0.5f + 20f;
                                PointF m = current.getCenter().toPointF();
                                PointF n = circle.get(j).getCenter().toPointF();
                                // k is the direction from the branch topic toward current's
                                // center, and w = acos(r / d), so k - w and k + w are the angles
                                // of the two touching points on the circle. Example: r 50 and d
                                // 100 give w of about 1.047 radians, or 60 degrees.
                                float k = (float) Math.atan2(m.y - n.y, m.x - n.x);
                                float dR = GeometryUtil.distance(m, n);
                                float w = (float) Math.acos(halfWidth / dR);
                                bisector.add(polarToPoint(k - w, n, halfWidth));
                                bisector.add(polarToPoint(k + w, n, halfWidth));
                            }
                            // tangent points from the center to every topic of the branch
                            for (int j = 1; j < bisector.size(); j++) {
                                float d1 = angleDegrees(current.getCenter().getYValue() - bisector.get(j - 1).y,
                                        current.getCenter().getXValue() - bisector.get(j - 1).x);
                                float d2 = angleDegrees(current.getCenter().getYValue() - bisector.get(j).y,
                                        current.getCenter().getXValue() - bisector.get(j).x);
                                if (Math.abs(d2 - d1) > 180) {
                                    clockwise = true;
                                } else {
                                    clockwise = false;
                                }
                                if (clockwise)
                                    break;
                            }
                            // check whether the hit angle falls between the two borders or not
                            float minAngle = 0;
                            float maxAngle = 0;
                            // The range grows pair by pair. On the seam-crossing path, the 120 and
                            // 240 thresholds decide which end belongs to the low part of the
                            // wrapped range and which to the high part. The loop stops at the
                            // first pair whose range already contains the hit angle.
                            for (int j = 1; j < bisector.size(); j++) {
                                float lastMin = minAngle;
                                float tmpAngle1 = angleDegrees(current.getCenter().getYValue() - bisector.get(j - 1).y,
                                        current.getCenter().getXValue() - bisector.get(j - 1).x);
                                float tmpAngle2 = angleDegrees(current.getCenter().getYValue() - bisector.get(j).y,
                                        current.getCenter().getXValue() - bisector.get(j).x);
                                if (j == 1) {
                                    lastMin = Math.min(tmpAngle1, tmpAngle2);
                                    maxAngle = Math.max(tmpAngle1, tmpAngle2);
                                }
                                if (clockwise) {
                                    if (j == 1) {
                                        if (tmpAngle2 > tmpAngle1 && tmpAngle2 - tmpAngle1 < 180) {
                                            minAngle = tmpAngle1 < 120 ? tmpAngle2 : tmpAngle1;
                                            maxAngle = tmpAngle1 > 240 ? tmpAngle1 : tmpAngle2;
                                        } else if (tmpAngle2 < tmpAngle1 && tmpAngle1 - tmpAngle2 < 180) {
                                            minAngle = tmpAngle2 < 120 ? tmpAngle1 : tmpAngle2;
                                            maxAngle = tmpAngle2 > 240 ? tmpAngle2 : tmpAngle1;
                                        } else {
                                            minAngle = lastMin;
                                        }
                                    } else {
                                        if (tmpAngle2 > tmpAngle1) {
                                            if (tmpAngle2 - tmpAngle1 > 180) {
                                                minAngle = lastMin < 120 ? Math.max(lastMin, tmpAngle1)
                                                        : Math.min(lastMin, tmpAngle1);
                                                maxAngle = maxAngle > 240 ? Math.min(maxAngle, tmpAngle2)
                                                        : Math.max(maxAngle, tmpAngle2);
                                            } else {
                                                minAngle = tmpAngle1 < 120 ? Math.max(lastMin, tmpAngle2)
                                                        : Math.min(lastMin, tmpAngle1);
                                                maxAngle = tmpAngle1 > 240 ? Math.min(maxAngle, tmpAngle1)
                                                        : Math.max(maxAngle, tmpAngle2);
                                            }
                                        } else {
                                            if (tmpAngle1 - tmpAngle2 > 180) {
                                                minAngle = lastMin < 120 ? Math.max(lastMin, tmpAngle2)
                                                        : Math.min(lastMin, tmpAngle2);
                                                maxAngle = maxAngle > 240 ? Math.min(maxAngle, tmpAngle1)
                                                        : Math.max(maxAngle, tmpAngle1);
                                            } else {
                                                minAngle = tmpAngle2 < 120 ? Math.max(lastMin, tmpAngle1)
                                                        : Math.min(lastMin, tmpAngle2);
                                                maxAngle = tmpAngle2 > 240 ? Math.min(maxAngle, tmpAngle2)
                                                        : Math.max(maxAngle, tmpAngle1);
                                            }
                                        }
                                    }
                                } else {
                                    if (tmpAngle2 > tmpAngle1) {
                                        minAngle = j == 1 ? tmpAngle1 : Math.min(lastMin, tmpAngle1);
                                        maxAngle = j == 1 ? tmpAngle2 : Math.max(maxAngle, tmpAngle2);
                                    } else {
                                        minAngle = j == 1 ? tmpAngle2 : Math.min(lastMin, tmpAngle2);
                                        maxAngle = j == 1 ? tmpAngle1 : Math.max(maxAngle, tmpAngle1);
                                    }
                                }
                                // A range under 180 degrees contains the angles strictly between
                                // its ends; a wider one is taken as the wrapped range outside
                                // them. Example: 20 to 60 contains 40, while 30 to 330 contains
                                // 350 but not 100.
                                if (maxAngle - minAngle < 180 ? minAngle < angle && angle < maxAngle
                                        : angle < minAngle || angle > maxAngle) {
                                    fitAngle = true;
                                    break;
                                }
                            }
                            // With fewer than two points, both ends stay 0 and nothing fits.
                            if (fitAngle == false) {
                                if (maxAngle - minAngle < 180) {
                                    fitAngle = (minAngle < angle && angle < maxAngle);
                                } else {
                                    fitAngle = (minAngle > angle || angle > maxAngle);
                                }
                            }
                            PointF relP = new PointF(subTopics.get(i).getCenter().getXValue() - current.getCenter().getXValue(),
                                    subTopics.get(i).getCenter().getYValue() - current.getCenter().getYValue());
                            // distanceBG is the child's distance from current's center, less 8. A
                            // hit inside the child's angular range and farther out than that is
                            // handed to the child's own search.
                            float distanceBG = (float) (Math.sqrt(relP.x * relP.x + relP.y * relP.y) - 8.0);
                            if (fitAngle && distance3 > distanceBG) {
                                targetTopic = findDropTargetFor(diagram, subTopics.get(i), hitPoint, bounds,
                                        outInsertId, subTopics.get(i).getLayout(), multiTopic);
                                if (targetTopic != null) {
                                    return targetTopic;
                                }
                            }
                            maxDistance = Math.max(maxDistance, distanceBG);
                        }
                        // A hit between current's center and the farthest child distance picks a
                        // gap between children. A single child gets the hit inserted after it when
                        // the orientation is 1, and id 0 otherwise, with the marker placed on that
                        // child.
                        if (distance3 > 0 && distance3 < maxDistance) {
                            if (subTopics.size() == 1) {
                                if (GeometryUtil.orientation(current.getCenter().toPointF(),
                                        subTopics.firstElement().getCenter().toPointF(), hitPoint) == 1) {
                                    outInsertId[0] = subTopics.firstElement().getId();
                                } else {
                                    outInsertId[0] = 0;
                                }
                                bounds.offsetTo(subTopics.firstElement().getCenter().getXValue() - bounds.width() * 0.5f,
                                        subTopics.firstElement().getCenter().getYValue() - bounds.height() * 0.5f);
                                return current;
                            }
                            // Each child k is paired with the one before it: a and b are the hit's
                            // orientation against alfa and beta, with the first pair open at 1 and
                            // the last closed at 2. For the root, the first pair wraps around to
                            // the last child with subtopics, or to the last child. The first k
                            // with a equal to 1 and b equal to 2 chooses the gap after alfa.
                            for (int k = 0; k < subTopics.size(); k++) {
                                Topic alfa = null;
                                if (k > 0)
                                    alfa = subTopics.get(k - 1);
                                Topic beta = subTopics.get(k);
                                int a = k > 0
                                        ? GeometryUtil.orientation(current.getCenter().toPointF(), alfa.getCenter().toPointF(), hitPoint) : 1;
                                int b = k != subTopics.size() - 1
                                        ? GeometryUtil.orientation(current.getCenter().toPointF(), beta.getCenter().toPointF(), hitPoint) : 2;
                                if (k == 0 && current.getSuperId() == 0) {
                                    alfa = cldrenWithSubs.size() > 0 ? cldrenWithSubs.lastElement() : subTopics.lastElement();
                                    a = GeometryUtil.orientation(current.getCenter().toPointF(), alfa.getCenter().toPointF(), hitPoint);
                                }
                                if (a == 1 && b == 2) {
                                    outInsertId[0] = alfa == null ? 0 : alfa.getId();
                                    // For a non-root topic, a hit past the last child on its
                                    // orientation-1 side inserts after that last child.
                                    if (current.getSuperId() != 0 && k == subTopics.size() - 1
                                            && GeometryUtil.orientation(current.getCenter().toPointF(),
                                                    subTopics.get(k).getCenter().toPointF(), hitPoint) == 1) {
                                        outInsertId[0] = subTopics.get(k).getId();
                                    }
                                    // When current is the dragged topic's parent, an insert id
                                    // equal to superId or to the dragged topic's own id counts as
                                    // staying in place, as does an id that sits with them inside
                                    // the multi-selection. The id then becomes superId and the
                                    // marker sits on the dragged shape.
                                    boolean isOLyt_Circle;
                                    if (superShape != null && current.getId() == superShape.getId()) {
                                        isOLyt_Circle = (outInsertId[0] == superId || (multiTopic != null
                                                && multiTopic.hasChildWithId(outInsertId[0])
                                                && multiTopic.hasChildWithId(superId)));
                                        if (outInsertId[0] == hoverTopicId || (multiTopic != null
                                                && multiTopic.hasChildWithId(outInsertId[0])
                                                && multiTopic.hasChildWithId(hoverTopicId))) {
                                            isOLyt_Circle = true;
                                        }
                                    } else {
                                        isOLyt_Circle = false;
                                    }
                                    // An id inside the multi-selection is stepped to a sibling
                                    // through getSiblingId. Outside flow-chart mode, inserting
                                    // after the dragged topic itself means inserting after its
                                    // previous sibling.
                                    if (isMultiSelection && multiTopic.hasChildWithId(outInsertId[0])) {
                                        outInsertId[0] = current.getSiblingId(outInsertId[0],
                                                !isMultiSelection);
                                    } else {
                                        if (outInsertId[0] == hoverTopicId) {
                                            if (!isInFlowChart) {
                                                outInsertId[0] = current.getPrevSibling(outInsertId[0]);
                                            }
                                        }
                                    }
                                    if (isOLyt_Circle) {
                                        outInsertId[0] = superId;
                                        bounds.offsetTo(hoverShapeNode.getCenter().getXValue() - bounds.width() * 0.5f,
                                                hoverShapeNode.getCenter().getYValue() - bounds.height() * 0.5f);
                                    } else {
                                        // For the root with both neighbours known, the marker sits
                                        // midway between their centers; for example, (100, 0) and
                                        // (0, 100) give (50, 50). Otherwise it sits on the first
                                        // child.
                                        if (current.getSuperId() == 0 && alfa != null && beta != null) {
                                            PointF ta = alfa.getCenter().toPointF();
                                            PointF tb = beta.getCenter().toPointF();
                                            PointF p = new PointF((ta.x + tb.x) * 0.5f, (ta.y + tb.y) * 0.5f);
                                            bounds.offsetTo(p.x - bounds.width() * 0.5f, p.y - bounds.height() * 0.5f);
                                        } else {
                                            bounds.offsetTo(subTopics.firstElement().getCenter().getXValue() - bounds.width() * 0.5f,
                                                    subTopics.firstElement().getCenter().getYValue() - bounds.height() * 0.5f);
                                        }
                                    }
                                    return current;
                                }
                            }
                        }
                        // No child or gap matched, and targetTopic is still null at this point.
                        return targetTopic;
                    }

                    // A childless bubble accepts a hit inside it. For the root, the marker goes
                    // above the topic, 2 * offsetDistance clear of its top. Otherwise it is pushed
                    // outward from the diagram center along the center-to-topic line, by half the
                    // topic's width plus 2 * offsetDistance.
                    if (current.containsPoint(hitPoint)) {
                        if (current.getSuperId() == 0) {
                            bounds.offsetTo(current.getCenter().getXValue() - bounds.width() * 0.5f,
                                    topicBounds.top - offsetDistance * 2 - bounds.height());
                        } else {
                            float distance = bw + offsetDistance * 2;
                            float offsetX = current.getCenter().getXValue() - diagram.getCenter().getXValue();
                            float offsetY = current.getCenter().getYValue() - diagram.getCenter().getYValue();
                            // teta is the unsigned angle of that line, and the signs of offsetX
                            // and offsetY pick the quadrant. Example: a topic 100 to the right of
                            // the center and level with it gives teta 0, and a marker starting
                            // distance to the right of the topic's center. The second offsetTo
                            // shifts the box so that it extends away from the center on each axis.
                            float teta = (float) Math.abs(Math.atan(offsetY / offsetX));
                            bounds.offsetTo((float) (current.getCenter().getXValue() + (offsetX >= 0 ? (double) distance : -distance) * Math.cos(teta)),
                                    (float) (current.getCenter().getYValue() + (offsetY >= 0 ? distance : -distance) * Math.sin(teta)));
                            bounds.offsetTo(bounds.left - (offsetX >= 0 ? 0 : bounds.width()),
                                    bounds.top - (offsetY >= 0 ? 0 : bounds.height()));
                        }
                        outInsertId[0] = 0;
                        return current;
                    }
                } else if (topicLayout == LayoutMode.OLyt_Sector) {
                    float left = bounds.left;
                    float top = bounds.top;

                    float width = TopicDecorator.SMALL_ICON_BOUNDS.width();
                    float height = TopicDecorator.SMALL_ICON_BOUNDS.height();

                    bounds.set(left, top, left + width, top + height);
                    int offset = Math.round(diagram.hSpacing / 6f);
                    boolean isMultiSelection = multiTopic != null && multiTopic.getSelectionCount() > 1;
                    int superId;
                    MindShape superShape = hoverShapeNode.getSuperTopic();
                    if (superShape != null && superShape == current) {
                        superId = superShape.getSiblingId(hoverShapeNode.getId(), !isMultiSelection);
                        boolean inSelSameLevel = hoverTopic.containsPoint(hitPoint);
                        if (multiTopic != null) {
                            inSelSameLevel = multiTopic.containsPoint(hitPoint);
                        }
                        // A direct child dropped back inside itself stays put, with the marker at
                        // the midpoint of its sector outline shifted by the topic's center. Each
                        // obtained path object is recycled once its point has been read.
                        if (inSelSameLevel) {
                            Topic result = superShape.asListener();
                            if (!isInFlowChart) {
                                outInsertId[0] = superId;
                            } else {
                                outInsertId[0] = hitPoint.y > hoverTopic.getCenter().getYValue() ? hoverTopicId : superId;
                            }

                            RecordedPath drawnPath = RecordedPath.obtain();
                            PathData path = PathData.obtain();
                            hoverTopic.drawSector(path);
                            path.drawTo(drawnPath);
                            path.recycle();
                            drawnPath.offset(hoverTopic.getCenter().getXValue(), hoverTopic.getCenter().getYValue());

                            PointF sag = drawnPath.pointAt(0.5f);
                            bounds.offsetTo(sag.x - bounds.width() * 0.5f, sag.y - bounds.height() * 0.5f);
                            drawnPath.recycle();
                            return result;
                        }
                    } else {
                        superId = 0;
                    }
                    // Children are searched ring by ring when there are several of them or
                    // current's frame depth is nonzero; a single child at frame depth 0 falls
                    // through to the plain inside test below.
                    if (subTopics.size() != 0 && (current.getFrameDepth() != 0 || subTopics.size() != 1)) {
                        // point is the hit relative to current's center, and the orientation tests
                        // below are taken around the origin in those coordinates.
                        PointF point = new PointF(hitPoint.x - current.getCenter().getXValue(),
                                hitPoint.y - current.getCenter().getYValue());
                        float distance = (float) Math.sqrt(point.x * point.x + point.y * point.y);
                        new PointF();
                        PointF newF3 = new PointF();
                        new PointF();

                        Vector<Path> paths = new Vector<>();
                        targetTopic = null;
                        for (int i = 0; i < subTopics.size(); i++) {
                            Path drawn = new Path();
                            Topic childTopic = subTopics.get(i);
                            childTopic.appendArcPath(drawn);
                            paths.add(drawn);
                            PointF newF = pointAlongPath(drawn, 0.25f);
                            newF3 = pointAlongPath(drawn, 0.75f);
                            int rSide = GeometryUtil.orientation(new PointF(), newF, point);
                            int lSide = GeometryUtil.orientation(new PointF(), newF3, point);
                            // A child takes over the search when the hit is beyond its outer
                            // radius, or beyond 40% of its ring's thickness and between the points
                            // at 25% and 75% along its arc. Example: radii of 100 and 200 put
                            // rMidRadius at 140.
                            float rMidRadius = childTopic.getMinRadius()
                                    + (childTopic.getMaxRadius() - childTopic.getMinRadius()) * 0.4f;
                            // in circle using mid radius
                            if (distance > childTopic.getMaxRadius() || (distance > rMidRadius
                                    && rSide == 1 && lSide == 2)) {
                                targetTopic = findDropTargetFor(diagram, childTopic, hitPoint, bounds,
                                        outInsertId, childTopic.getLayout(), multiTopic);
                                if (targetTopic != null)
                                    return targetTopic;
                            }
                        }
                        // A hit between current's inner radius and the first child's outer radius
                        // chooses a slot among the children, by comparing the hit with each
                        // child's arc start, middle and end.
                        if (distance > current.getMinRadius() && subTopics.size() > 0
                                && (distance < subTopics.get(0).getMaxRadius())) {
                            for (int i = 0; i < subTopics.size(); i++) {
                                PointF a1 = pointAlongPath(paths.get(i), 0f);
                                boolean between = false;
                                // between reads newF3 before it is overwritten, so it still holds
                                // the previous child's arc end. Arcs more than 2 apart leave a
                                // gap, and a hit inside that gap selects this child's slot.
                                if (i > 0) {
                                    if (GeometryUtil.distance(newF3, a1) > 2) {
                                        between = GeometryUtil.orientation(new PointF(), newF3, point) == 1
                                                && GeometryUtil.orientation(new PointF(), a1, point) == 2;
                                    }
                                }
                                newF3 = pointAlongPath(paths.get(i), 1f);
                                PointF newF = pointAlongPath(paths.get(i), .5f);
                                int rSide1 = GeometryUtil.orientation(new PointF(), a1, point);
                                int lSide1 = GeometryUtil.orientation(new PointF(), newF3, point);
                                if (!between && (rSide1 != 1 || lSide1 != 2)) {
                                    continue;
                                }
                                boolean isSameSelection;
                                // A hit on the orientation-1 side of the arc's middle inserts
                                // after this child, otherwise after its previous sibling.
                                // isSameSelection marks a landing beside the dragged topic's own
                                // slot.
                                if (GeometryUtil.orientation(new PointF(), newF, point) == 1) {
                                    outInsertId[0] = subTopics.get(i).getId();
                                    isSameSelection = outInsertId[0] == superId || (multiTopic != null
                                            && multiTopic.hasChildWithId(outInsertId[0])
                                            && multiTopic.hasChildWithId(superId));
                                } else {
                                    outInsertId[0] = current.getPrevSibling(subTopics.get(i).getId());
                                    isSameSelection = outInsertId[0] == hoverTopicId || (multiTopic != null
                                            && multiTopic.hasChildWithId(outInsertId[0])
                                            && multiTopic.hasChildWithId(hoverTopicId));
                                }
                                if (isMultiSelection && multiTopic.hasChildWithId(outInsertId[0])) {
                                    outInsertId[0] = current.getSiblingId(outInsertId[0],
                                            !isMultiSelection);
                                } else {
                                    if (outInsertId[0] == hoverTopicId) {
                                        if (!isInFlowChart) {
                                            outInsertId[0] = current.getPrevSibling(outInsertId[0]);
                                        }
                                    }
                                }

                                // Staying in place moves the id to superId and puts the marker at
                                // the dragged topic's sector midpoint, offset by the center of the
                                // topic whose id was chosen.
                                if (isSameSelection) {
                                    Topic tNode = diagram.getTopicById(outInsertId[0]);
                                    if (tNode != null) {
                                        outInsertId[0] = superId;
                                        RecordedPath pathLocal = RecordedPath.obtain();
                                        PathData dataPath = PathData.obtain();
                                        hoverTopic.drawSector(dataPath);
                                        dataPath.drawTo(pathLocal);
                                        dataPath.recycle();
                                        PointF graph = pathLocal.pointAt(0.5f);
                                        bounds.offsetTo(tNode.getCenter().getXValue() + graph.x - bounds.width() * 0.5f,
                                                tNode.getCenter().getYValue() + graph.y - bounds.height() * 0.5f);
                                        pathLocal.recycle();
                                    }
                                } else {
                                    // Otherwise the marker goes to the end of the chosen topic's
                                    // sector outline, or to the start of this child's arc when the
                                    // id does not resolve to a topic.
                                    Topic selToc = diagram.getTopicById(outInsertId[0]);
                                    PointF graph;
                                    if (selToc != null) {
                                        RecordedPath pathLocal = RecordedPath.obtain();
                                        PathData dataPath = PathData.obtain();
                                        selToc.drawSector(dataPath);
                                        dataPath.drawTo(pathLocal);
                                        dataPath.recycle();
                                        graph = pathLocal.pointAt(1f);
                                        pathLocal.recycle();
                                    } else {
                                        graph = pointAlongPath(paths.get(i), 0f);
                                        selToc = subTopics.get(i);
                                    }
                                    bounds.offsetTo(graph.x + selToc.getCenter().getXValue() - bounds.width() * 0.5f,
                                            graph.y + selToc.getCenter().getYValue() - bounds.height() * 0.5f);
                                }

                                return current;
                            }
                        }
                        return targetTopic;
                    }
                    // Without searchable children, a hit inside current drops straight into it. A
                    // main idea places the marker 2 * offset beside its bounds: on the left when
                    // it has exactly one child, on the right otherwise.
                    if (current.containsPoint(hitPoint)) {
                        if (isMainTopic) {
                            float right = topicBounds.right;
                            float gap = offset * 2;
                            bounds.offsetTo(subTopics.size() == 1 ? topicBounds.left - gap - bounds.width() : right + gap,
                                    current.getCenter().getYValue() - bounds.height() * 0.5f);
                        } else {
                            RecordedPath shapePath = RecordedPath.obtain();
                            PathData path = PathData.obtain();
                            current.drawSector(path);
                            path.drawTo(shapePath);
                            path.recycle();
                            PointF ps = shapePath.pointAt(0.5f);
                            // Other topics scale their sector midpoint radially, from the ring's
                            // middle radius iters out to oters, which lies past the outer radius
                            // by 2 * offset plus half the marker's width. Example: midpoint (30,
                            // 40), iters 50 and oters 100 give (60, 80). When x is 0, y is taken
                            // as plus or minus oters, following the sign of ps.y.
                            float iters = current.getMinRadius()
                                    + (current.getMaxRadius() - current.getMinRadius()) * 0.5F;
                            float oters = current.getMaxRadius()
                                    + offset * 2 + bounds.width() * 0.5F;
                            float x = ps.x;
                            float a = x * oters / iters;
                            float c = x == 0 ? oters : ps.y * a / x;
                            float y = Math.abs(x) < 0.001F && ps.y < 0 ? -oters : c;
                            float offsetRightSum = current.getCenter().getXValue() + a - bounds.width() * 0.5f;
                            // With exactly one child, the marker is moved 2 * oters to the left of
                            // the scaled point.
                            bounds.offsetTo((subTopics.size() == 1) ? (a - oters * 2.0F + current.getCenter().getXValue() - bounds.width() * 0.5f) : offsetRightSum,
                                    y + current.getCenter().getYValue() - bounds.height() * 0.5f);
                            shapePath.recycle();
                        }
                        outInsertId[0] = 0;
                        if (subTopics.size() == 1) {
                            outInsertId[0] = subTopics.firstElement().getId();
                        }
                        // targetTopic still equals current here, since it is only cleared inside
                        // the branch above, which always returns.
                        return targetTopic;
                    }
                }
                // Other layouts, and Bubble or Sector hits that matched nothing, end with no
                // target.
                targetTopic = null;
            }
        }
        return targetTopic;
    }

    /**
     * Returns the point at the given fraction of the length of the path's first contour, where 0
     * is the start and 1 the end; the tangent is discarded. PathMeasure pins the distance to the
     * contour. If getPosTan writes nothing, as for an empty path, the result is (0, 0).
     */
    public static PointF pointAlongPath(Path path, float fraction) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        float[] pos = new float[2];
        measure.getPosTan(length * fraction, pos, new float[2]);
        return new PointF(pos[0], pos[1]);
    }

    /**
     * Measures horizontally: it starts from measureSubtreeWidth, uses the horizontal spacing
     * throughout, and removes the trailing gap after the last child the way measureBranchSpan
     * does. isLayoutBySub is passed on to measureSubtreeWidth, where true skips the callout
     * stretch; here true adds room for the children's callouts instead.
     */
    public static float measureNodeHeight(Topic node, boolean isLayoutBySub) {
        if (node == null) return 0;
        DiagramPage diagram = node.getDocument();
        if (diagram == null) return 0;
        BackgroundController documentModel = diagram.getDocumentModel();
        if (documentModel == null) return 0;
        float vSpace = diagram.hSpacing;
        boolean[] subSummaryOutput = {false};
        boolean[] alignToShape = {true};
        float maxHeight = measureSubtreeWidth(node, subSummaryOutput, alignToShape, isLayoutBySub);
        int subCount = node.isEditing() ? 0 : node.getSubCount();
        // When the node shows subtopics and no Top or Bottom topic in the measured subtree cleared
        // alignToShape, the node's own width plus half the left offset is added to its children's
        // width.
        if (node.getLayout() == LayoutMode.OLyt_Bottom && node.getLayout() == LayoutMode.OLyt_Top || subCount != 0) {
            if (alignToShape[0]) maxHeight += node.getLocalBounds(true).width() + LayoutConstants.getLeftOffset(vSpace) * 0.5f;
        } else alignToShape[0] = false;
        if (isLayoutBySub && documentModel.isCalloutLayout()) {
            Vector<CalloutShape> outBoundaryShapes = new Vector<>();
            Vector<Topic> subTopics = new Vector<>();
            node.collectChildren(subTopics, false, true, true);
            for (int i = 0; i < subTopics.size(); i++) {
                subTopics.get(i).collectCallouts(outBoundaryShapes, false);
            }
            // Each callout under a child adds half the left offset. Example: three callouts with a
            // half offset of 8 add 24.
            if (outBoundaryShapes.size() > 0) maxHeight += outBoundaryShapes.size() * LayoutConstants.getLeftOffset(vSpace) * 0.5f;
        }
        if (documentModel.isCalloutLayout()) {
            float nodeWidth = node.getLocalBounds(true).width();
            // In callout layout, a measurement made without isLayoutBySub is returned untrimmed
            // when it does not exceed the node's own width, or when the node is being edited. With
            // isLayoutBySub it is always trimmed.
            if (!isLayoutBySub && (isLayoutBySub || !(maxHeight > nodeWidth) || node.isEditing()))
                return maxHeight;
            if (subSummaryOutput[0] || node.getShapeType() == ElementId.ID4_MainIdea) {
                maxHeight -= vSpace;
            } else return maxHeight - LayoutConstants.getLeftOffset(vSpace) * 0.5f;
        } else if (!(node.getSubCount() > 0 && !node.isEditing()))
            return maxHeight;
        else {
            if (subSummaryOutput[0] || node.getShapeType() == ElementId.ID4_MainIdea) {
                maxHeight -= vSpace;
            } else return maxHeight - LayoutConstants.getLeftOffset(vSpace) * 0.5f;
        }
        return maxHeight;
    }

    /**
     * Horizontal counterpart of adjustVerticalOffset: stretches outHSegs[0] to reach the callout
     * farthest from the topic in x. Here every outer callout is considered, nested callouts count
     * on either side, and the callout's extent comes from measureNodeHeight.
     */
    public static void adjustHorizontalOffset(Topic topic, float[] outHSegs) {
        if (topic == null) return;
        DiagramPage diagram = topic.getDocument();
        if (diagram == null) return;
        float vSpace = diagram.hSpacing;
        CalloutShape dNode = null;
        Vector<CalloutShape> outBoundaryShapes = new Vector<>();
        topic.collectCallouts(outBoundaryShapes, false);
        float lastMinDHeight = 0;
        float targetDeltaHeight = 0;
        for (int i = 0; i < outBoundaryShapes.size(); i++) {
            Vector<CalloutShape> dDownNode = new Vector<>();
            outBoundaryShapes.get(i).collectCallouts(dDownNode, true);
            float deltaHeight = 0;
            // The previous pick is kept as the same reference, so it can be put back when this
            // callout is not farther; lastMinDHeight ends as the largest distance.
            CalloutShape lastMinDNode = dNode;
            for (int j = 0; j < dDownNode.size(); j++) {
                if (Math.abs(dDownNode.get(j).getPosition().getXValue() - topic.getPosition().getXValue()) > deltaHeight) {
                    dNode = dDownNode.get(j);
                    deltaHeight = Math.abs(dDownNode.get(j).getPosition().getXValue() - topic.getPosition().getXValue());
                }
            }
            if (Math.abs(outBoundaryShapes.get(i).getPosition().getXValue() - topic.getPosition().getXValue()) > deltaHeight) {
                dNode = outBoundaryShapes.get(i);
                deltaHeight = Math.abs(outBoundaryShapes.get(i).getPosition().getXValue() - topic.getPosition().getXValue());
            }
            if (deltaHeight > lastMinDHeight) {
                lastMinDHeight = deltaHeight;
            } else dNode = lastMinDNode;
        }
        if (dNode != null) {
            float hSeg = topic.getLocalBounds(true).width();
            float dHeight = dNode.getLocalBounds(true).width();
            LayoutMode layoutMode = topic.getLayout();
            float dSubHeight = 0;
            // Topics not laid out Top or Bottom reset a segment close to their own width back to
            // that width, as in the vertical case, and end at (outHSegs + dSubHeight) / 2 +
            // lastMinDHeight. Example: segment 100, callout extent 60 and distance 150 give 80 +
            // 150 = 230.
            if (layoutMode != LayoutMode.OLyt_Top && layoutMode != LayoutMode.OLyt_Bottom) {
                if (outHSegs[0] - LayoutConstants.getLeftOffset(vSpace) * 0.5f - 0.1F <= hSeg) {
                    outHSegs[0] = hSeg;
                }
                dSubHeight = Math.max(dHeight, measureNodeHeight(dNode, true));
                targetDeltaHeight = lastMinDHeight - (outHSegs[0] + dSubHeight) * 0.5f;
            } else {
                LayoutMode dLayoutMode = dNode.getLayout();
                // A Top or Bottom topic whose callout has another layout uses the callout's node
                // height alone. It subtracts from the distance half the segment plus either half
                // the callout's width or the extent beyond half that width, depending on the
                // callout's side and on whether it is a right tree or right map. Example: segment
                // 100, extent 60 and width 20, with the callout to the right and not
                // right-laid-out, give 50 + 60 - 10 = 100. A distance of 150 then gives 100 + 60 +
                // 50 = 210.
                if (dLayoutMode != LayoutMode.OLyt_Top && dLayoutMode != LayoutMode.OLyt_Bottom) {
                    dSubHeight = measureNodeHeight(dNode, true);
                    float dSubHeight2;
                    if (dNode.getPosition().getXValue() > topic.getPosition().getXValue()) {
                        if (dLayoutMode != LayoutMode.OLyt_RightTree && dLayoutMode != LayoutMode.OLyt_RightMap) {
                            dSubHeight2 = outHSegs[0] * 0.5f + dSubHeight - dHeight * 0.5f;
                        } else {
                            dSubHeight2 = outHSegs[0] * 0.5f + dHeight * 0.5f;
                        }
                    } else if (dLayoutMode == LayoutMode.OLyt_RightTree || dLayoutMode == LayoutMode.OLyt_RightMap) {
                        dSubHeight2 = outHSegs[0] * 0.5f + dSubHeight - dHeight * 0.5f;
                    } else {
                        dSubHeight2 = outHSegs[0] * 0.5f + dHeight * 0.5f;
                    }
                    targetDeltaHeight = lastMinDHeight - dSubHeight2;
                } else {
                    // When both the topic and the callout are Top or Bottom, the code returns to
                    // the reset and the symmetric formula.
                    if (outHSegs[0] - LayoutConstants.getLeftOffset(vSpace) * 0.5f - 0.1F <= hSeg) {
                        outHSegs[0] = hSeg;
                    }
                    dSubHeight = Math.max(dHeight, measureNodeHeight(dNode, true));
                    targetDeltaHeight = lastMinDHeight - (dSubHeight * 0.5f + outHSegs[0] * 0.5f);
                }
            }
            outHSegs[0] += dSubHeight;
            outHSegs[0] += targetDeltaHeight;
        }
    }

    /**
     * Tests whether a point lies inside the filled outline of shapePathData, using a Region
     * clipped to the path's bounds; a null path gives false. Bounds and point are cast to int,
     * which truncates toward zero, so the point (10.9, 5.2) is tested as (10, 5). The obtained
     * path is recycled before returning.
     */
    public static boolean isPointInShape(PathData shapePathData, PointF pointF) {
        if (shapePathData == null) return false;
        RecordedPath shapePath = RecordedPath.obtain();
        shapePathData.drawTo(shapePath);
        RectF recf = new RectF();
        shapePath.computeBounds(recf, true);
        Region region = new Region();
        region.setPath(shapePath, new Region((int) recf.left, (int) recf.top, (int) recf.right, (int) recf.bottom));
        boolean isInside = region.contains((int) pointF.x, (int) pointF.y);
        shapePath.recycle();
        return isInside;
    }

    /**
     * Relayouts the part of the map around topic when automatic layout is on. It returns false
     * without layout when the topic is null, its layout is not in MapLayout.supportedLayouts, the
     * diagram or document model is missing, or automatic layout is off. The start point climbs
     * from topic to the parent topic of its super topic node; a non-root, non-summary topic
     * outside radial modes then moves on to getVisibleTopic. LayoutEngine.dirty holds isSuspend
     * during the work, and is set back to false along with clearing MapLayout.forcedIds and
     * bubbleLayouts before true is returned.
     */
    public static boolean relayoutTopic(Topic topic, boolean isSuspend) {
        if (topic == null) return false;
        if (!MapLayout.supportedLayouts.contains(topic.getLayout())) return false;
        DiagramPage diagram = topic.getDocument();
        if (diagram != null) {
            BackgroundController documentModel = diagram.getDocumentModel();
            if (documentModel != null) {
                if (!documentModel.isAutoLayout()) return false;
                LayoutEngine.dirty = isSuspend;
                topic.asListener();
                if (topic.getSuperTopicNode() != null) {
                    topic = topic.getSuperTopicNode().getParentTopic();
                }
                if (topic == null) return false;
                if (topic.getSuperId() != 0 && !topic.isSummaryTopicLike() && !LayoutConstants.isRadialMode(topic.getLayout())) {
                    topic = topic.getVisibleTopic();
                }
                if (topic == null) return false;
                // A main idea in free layout is not rearranged. Its priority becomes 1, and every
                // shape in its subtree gets weight 1.0 on the node from getToSuperNode, the free
                // layout preference, and its current position set again.
                if (topic.getLayout() == LayoutMode.OLyt_Any && topic.getShapeType() == ElementId.ID4_MainIdea) {
                    topic.setPriority(1);
                    Vector<MindShape> sortedChildren = new Vector<>();
                    topic.collectSubTree(sortedChildren, false, false);
                    for (int i = 0; i < sortedChildren.size(); i++) {
                        Topic childTopic = sortedChildren.get(i).asListener();
                        if (childTopic != null) {
                            if (childTopic.getToSuperNode() != null) {
                                childTopic.getToSuperNode().setWeight(1.0F);
                            }
                            childTopic.applyLayoutPreference(LayoutMode.OLyt_Any);
                            childTopic.setPosition(childTopic.getPosition().toPointF());
                        }
                    }
                } else {
                    // Sector layouts go through LayoutEngine.arrangeShape, and every other layout
                    // through MapLayout.relayoutFromNode.
                    if (topic.getLayout() == LayoutMode.OLyt_Sector) {
                        LayoutEngine.arrangeShape(topic);
                    } else {
                        MapLayout.relayoutFromNode(topic, false);
                    }
                }
                diagram.updateSectorMode();
                LayoutEngine.dirty = false;
                MapLayout.forcedIds.clear();
                MapLayout.bubbleLayouts.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Lays out the whole diagram in order: MapLayout's map pass, LayoutEngine's arrangement of all
     * shapes, the LayoutManager bounds update and the sector mode update, then clearing
     * MapLayout's forcedIds and bubbleLayouts for the next run. It needs a document model with an
     * editor and automatic layout on, otherwise it returns false. Any exception inside is printed
     * and swallowed, and true is still returned.
     */
    public static boolean relayoutMap(DiagramPage diagram) {
        if (diagram == null || diagram.getDocumentModel() == null
                || diagram.getDocumentModel().getEditor() == null)
            return false;
        BackgroundController documentModel = diagram.getDocumentModel();
        if (!documentModel.isAutoLayout()) {
            return false;
        }
        Lock writeLock = layoutWriteLock;
        // lock() is taken before the try, so the finally block only unlocks a lock this thread
        // holds; layoutInProgress is reset before the lock is released.
        writeLock.lock();
        try {
            layoutInProgress = true;
            // dirty is cleared before the passes run, while relayoutTopic sets it from its
            // isSuspend argument.
            LayoutEngine.dirty = false;
            MapLayout.relayoutMap(diagram);
            LayoutEngine.arrangeAll(diagram);
            LayoutManager m = LayoutManager.getManager(diagram);
            m.updateBounds();
            diagram.updateSectorMode();
            MapLayout.forcedIds.clear();
            MapLayout.bubbleLayouts.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            layoutInProgress = false;
            writeLock.unlock();
        }
        return true;
    }

    /**
     * Returns the point at distance width from centerPoint in the direction angle, given in
     * radians. Example: angle 0, center (10, 20) and width 5 give (15, 20); with Android's y axis
     * pointing down, an angle of pi/2 gives (10, 25).
     */
    public static PointF polarToPoint(float angle, PointF centerPoint, float width) {
        double cos = Math.cos(angle);
        float b = (float) (Math.sin(angle) * width);
        float a = centerPoint.x + (float) (cos * width);
        b = centerPoint.y + b;
        return new PointF(a, b);
    }

    /**
     * Maps Math.atan2 into the range [0, 360) degrees. Callers pass center minus point, so the
     * angle is that of the vector from the point back to the center. A point 1 to the right of the
     * center gives atan2(0, -1) = 180, and a point 1 below it gives atan2(-1, 0) = -90, returned
     * as 270.
     */
    private static float angleDegrees(float y, float x) {
        float degrees = (float) Math.toDegrees(Math.atan2(y, x));
        return degrees < 0 ? degrees + 360 : degrees;
    }
}
