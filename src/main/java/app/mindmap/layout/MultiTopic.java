/*
 * Groups several diagram shapes into one selection shape that passes moves, flags, highlighting
 * and bounds on to its children. It also keeps a cached list of the topics among those children.
 * The constructor registers an editable group on the page. addChildren then fills the child list,
 * rebuilds the topic cache through collectTopics, gives one child flag 4 and fits the box around
 * the children. Focus moves by flag 4 through selectChild, selectAdjacentChild and
 * removeChildAndSelect. createGroup and collectChildren use flag 4096 as a temporary marker that
 * they gather from the whole page. finishMove completes a drag topic by topic in parent order and
 * then notifies the editor.
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import app.editor.control.EditorController;
import app.format.types.ElementId;

import java.util.Vector;

public class MultiTopic extends DiagramShape {
    /**
     * Set once in the constructor. When true, the group is not stored on the page, and
     * addChildren, deselectAll, selectAdjacentChild and removeChildAndSelect leave the children's
     * flags untouched.
     */
    public boolean readOnly;
    /**
     * Member shapes in insertion order, which is the order selectAdjacentChild walks and the first
     * or last element that focus falls back to.
     */
    public Vector<DiagramShape> children2;
    /**
     * Cache of topics derived from children2 by collectTopics. addChildren and
     * removeChildAndSelect rebuild it, and getSelectedTopicsSorted and getFirstSelectedTopic
     * refill it only when it is empty.
     */
    public Vector<Topic> selectedTopics;

    public MultiTopic(DiagramPage diagramPage, boolean isReadOnly) {
        super(diagramPage.getContext());
        this.shapeType = ElementId.ID4_Multi;
        this.readOnly = isReadOnly;
        this.document = diagramPage;
        this.parent = diagramPage;
        // The id uses the same constant as the page slot passed to setNodeAt below, so the id and
        // the slot agree.
        this.id = LayoutConstants.LINE_WIDTH;
        this.children2 = new Vector<>();
        this.selectedTopics = new Vector<>();
        // createGroup builds its groups read-only, so those groups are neither stored on the page
        // nor retained.
        if (!this.readOnly) {
            diagramPage.setNodeAt(this, LayoutConstants.LINE_WIDTH);
            retain();
        }
    }

    public Vector<DiagramShape> getChildShapes() {
        return this.children2;
    }

    /**
     * Appends without clearing the vector. Children whose asEdge is null contribute nothing.
     */
    public void collectChildLinks(Vector<MindShape> vector) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asEdge() != null) {
                vector.add(this.children2.get(i).asEdge());
            }
        }
    }

    public int getChildShapeCount() {
        return this.children2.size();
    }

    /**
     * Matches by getIdValue, whereas containsChild below matches by reference.
     */
    public boolean hasChildWithId(int childId) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).getIdValue() == childId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasGroup() {
        // Returns false as soon as one child answers asGroup, so an empty group returns true.
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asGroup() != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isBoundary() {
        // True only when every child has the boundary type, and vacuously true for an empty group.
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).getShapeType() != ElementId.ID4_Boundary) {
                return false;
            }
        }
        return true;
    }

    public boolean containsChild(DiagramShape diagramShape) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i) == diagramShape) {
                return true;
            }
        }
        return false;
    }

    public void deselectAll() {
        if (this.readOnly) {
            return;
        }
        for (int i = 0; i < this.children2.size(); i++) {
            // Clears the toSupportedFlag(5) bit on each direct child. The group's own flags are
            // not touched.
            this.children2.get(i).clearFlags(LayoutConstants.toSupportedFlag(5));
        }
    }

    /**
     * Appends to the vector. Callers wanting a fresh list clear it first, as addChildren does.
     */
    public void collectTopics(Vector<Topic> vector, boolean skipCallouts) {
        collectTopicsOfChildren(this.children2, vector, skipCallouts);
    }

    /**
     * With skipCallouts, callouts and summary topics are left out. Callouts, summary and floating topics are
     * otherwise added even when asListener is null. Other shapes count only when they are edges
     * whose super topic is absent or not in the input. Everything else is ignored.
     */
    public void collectTopicsOfChildren(Vector<DiagramShape> vector, Vector<Topic> vector2, boolean skipCallouts) {
        // The input vector doubles as the membership set for the parent test. Example: for
        // children [A, an edge whose super topic is P; P, an edge with no super topic], P is added
        // because it has no parent. A is skipped because P is in the input, so the result is [P].
        for (int i = 0; i < vector.size(); i++) {
            if (!skipCallouts || (vector.get(i).getShapeType() != ElementId.ID4_Callout && vector.get(i).getShapeType() != ElementId.ID4_SummaryTopic)) {
                if (vector.get(i).getShapeType() == ElementId.ID4_Callout || vector.get(i).getShapeType() == ElementId.ID4_SummaryTopic || vector.get(i).getShapeType() == ElementId.ID4_Floating) {
                    vector2.add(vector.get(i).asListener());
                } else if (vector.get(i).asEdge() != null) {
                    MindShape superTopic = vector.get(i).asEdge().getSuperTopic();
                    if (superTopic == null) {
                        if (vector.get(i).asListener() != null) {
                            vector2.add(vector.get(i).asListener());
                        }
                    } else if (!vector.contains(superTopic) && vector.get(i).asListener() != null) {
                        // skip topics whose parent is part of the selection too
                        vector2.add(vector.get(i).asListener());
                    }
                }
            }
        }
    }

    @Override
    public void moveStepInList(Vector<DiagramShape> vector, int delta, boolean horizontal) {
        // Only topic children take part, and each one gets the same list, delta and direction.
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asListener() != null) {
                this.children2.get(i).moveStepInList(vector, delta, horizontal);
            }
        }
    }

    public Vector<Topic> getSelectedTopics() {
        // Returns the cached vector itself, with no regrouping.
        return getSelectedTopicsSorted(false);
    }

    /**
     * The selection is a cache. It is rebuilt from the children only when empty, and a non-empty
     * list is returned as is. With regroup the cached list itself is reordered, and the same Vector
     * instance is returned to the caller.
     */
    public Vector<Topic> getSelectedTopicsSorted(boolean regroup) {
        if (this.selectedTopics.size() > 0) {
            if (regroup) {
                regroupByParent();
            }
            return this.selectedTopics;
        }
        this.selectedTopics.clear();
        // Fills the cache from every child, without skipping callouts.
        collectTopics(this.selectedTopics, false);
        if (regroup) {
            regroupByParent();
        }
        return this.selectedTopics;
    }

    public int getSelectionCount() {
        // Reads the cache without filling it, so it returns 0 until some other call has populated
        // selectedTopics.
        return this.selectedTopics.size();
    }

    /**
     * Returns the child that already has flag 4. Failing that, it returns the first topic that is
     * not a callout in the selection grouped by parent and sorted by index within the parent
     * (toSupportedFlag(5) is 0, so it gets no flag). With only callouts selected it focuses the
     * first selected topic, else the first child. Returns null for an empty group.
     */
    public DiagramShape selectNextTopic() {
        DiagramShape diagramShape = null;
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).hasFlag(4)) {
                return this.children2.get(i);
            }
        }
        for (int i = 0; i < this.children2.size(); i++) {
            this.children2.get(i).clearFlags(4);
        }
        Vector<Topic> vector = new Vector<>();
        // The list is built from selectedTopics, not from children2, so an empty cache yields
        // nothing here and the fallback below decides.
        groupAndSortByParent(vector);
        for (int i = 0; i < vector.size(); i++) {
            if (vector.get(i).getShapeType() != ElementId.ID4_Callout) {
                vector.get(i).addFlags(LayoutConstants.toSupportedFlag(5), false);
                return vector.get(i);
            }
        }
        // At this point only callouts, or no topics, were found in the sorted list.
        if (this.selectedTopics.size() > 0) {
            diagramShape = this.selectedTopics.get(0);
            diagramShape.addFlags(4, false);
        } else if (this.children2.size() > 0) {
            diagramShape = this.children2.get(0);
            diagramShape.addFlags(4, false);
        }
        return diagramShape;
    }

    public Topic getFirstSelectedTopic() {
        Topic asListener;
        // Calling this goes through selectNextTopic, so it can set flag 4 on a child as a side
        // effect.
        DiagramShape selectNextTopic = selectNextTopic();
        if (selectNextTopic != null && (asListener = selectNextTopic.asListener()) != null) {
            return asListener;
        }
        // Reached when the focused shape is not a topic. The first cached topic is returned
        // instead, and the cache is filled first if it is empty.
        if (this.selectedTopics.isEmpty()) {
            collectTopics(this.selectedTopics, false);
        }
        if (this.selectedTopics.size() > 0) {
            return this.selectedTopics.get(0);
        }
        return null;
    }

    public void collectChildTopics(Vector<Topic> vector) {
        // Unlike collectTopics, every topic child is added, with no filtering by type or parent.
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asListener() != null) {
                vector.add(this.children2.get(i).asListener());
            }
        }
    }

    /**
     * Marks each selected topic dirty, then gathers every page edge carrying flag 4096. With checkFlexible,
     * topics with a flexible layout pass false as the first markDirty argument.
     */
    @Override
    public void collectChildren(Vector<MindShape> vector, boolean checkFlexible, boolean keepMarkers) {
        // Without a page the vector is left exactly as given and no topic is marked dirty.
        if (this.document == null) {
            return;
        }
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            if (!checkFlexible || !this.selectedTopics.get(i).hasFlexibleLayout()) {
                this.selectedTopics.get(i).markDirty(true, true);
            } else {
                this.selectedTopics.get(i).markDirty(false, true);
            }
        }
        // Scans every shape on the page, not only this group's children, for the marker.
        for (int i = 0; i < this.document.getChildCount(); i++) {
            MindShape asEdge = this.document.getChild(i).asEdge();
            if (asEdge != null && asEdge.hasFlag(4096)) {
                vector.add(asEdge);
            }
        }
        // With keepMarkers the 4096 markers stay on the gathered edges for the caller. Otherwise they are
        // cleared on everything in the vector, including entries it held before the call.
        if (keepMarkers) {
            return;
        }
        for (int i = 0; i < vector.size(); i++) {
            vector.get(i).clearFlags(4096);
        }
    }

    @Override
    public MultiTopic createGroup() {
        DiagramPage diagramPage = this.document;
        if (diagramPage == null) {
            return null;
        }
        // Selected topics are marked dirty before the markers are placed on the children.
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            this.selectedTopics.get(i).markDirty(true, true);
        }
        // Non-edge children get the 4096 marker directly. Edge children that do not already carry
        // it are passed to markDirty(true, true) instead.
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asEdge() == null) {
                this.children2.get(i).addFlags(4096, false);
            } else if (!this.children2.get(i).hasFlag(4096)) {
                this.children2.get(i).asEdge().markDirty(true, true);
            }
        }
        Vector vector = new Vector();
        // Gathers every shape on the page that holds the marker at this point, which can include
        // shapes outside this group.
        for (int i = 0; i < this.document.getChildCount(); i++) {
            DiagramShape asNode = this.document.getChild(i).asDiagramShape();
            if (asNode != null && asNode.hasFlag(4096)) {
                vector.add(asNode);
            }
        }
        // Markers are cleared before the size check, so none remain even when null is returned.
        for (int i = 0; i < vector.size(); i++) {
            ((DiagramShape) vector.get(i)).clearFlags(4096);
        }
        // Fewer than two marked shapes do not form a group.
        if (vector.size() < 2) {
            return null;
        }
        // The new group is read-only, so addChildren will not change its children's flags and the
        // page is not updated.
        MultiTopic multiTopic = new MultiTopic(diagramPage, true);
        multiTopic.addChildren(vector, null);
        return multiTopic;
    }

    public void addChildren(Vector<DiagramShape> vector, DiagramShape diagramShape) {
        // An editable group drops flag 4 from its existing members before the new ones join, so at
        // most one new focus is set below.
        if (!this.readOnly) {
            for (int i = 0; i < this.children2.size(); i++) {
                this.children2.get(i).clearFlags(4);
            }
        }
        for (int i = 0; i < vector.size(); i++) {
            // Null entries are skipped. Duplicates are not checked, so a shape passed twice is
            // held twice.
            if (vector.get(i) != null) {
                this.children2.add(vector.get(i));
                if (!this.readOnly) {
                    vector.get(i).addFlags(1, false);
                }
            }
        }
        // The cache is rebuilt over the whole child list, old members included.
        this.selectedTopics.clear();
        collectTopics(this.selectedTopics, false);
        // Focus goes to the explicit shape if given. Otherwise it goes to the single topic, or to
        // the first selected sibling under the first topic's parent. With no topics at all it goes
        // to the first added shape.
        if (!this.readOnly) {
            if (diagramShape != null) {
                diagramShape.addFlags(4, false);
            } else if (this.selectedTopics.size() == 1) {
                this.selectedTopics.firstElement().addFlags(4, false);
            } else if (this.selectedTopics.size() > 1) {
                Topic superShape = this.selectedTopics.firstElement().getSuperShape();
                if (superShape == null) {
                    this.selectedTopics.firstElement().addFlags(4, false);
                } else {
                    // focus the first sibling (in parent order) that is part of this selection
                    Vector<Topic> siblings = new Vector<>();
                    // Example: if the parent's children are in the order A, B, C and the group
                    // holds C and A, A gets flag 4. If none of the siblings is in the group, no
                    // child gets focus.
                    superShape.collectChildren(siblings, false, true, true);
                    for (int i = 0; i < siblings.size(); i++) {
                        if (containsChild(siblings.get(i))) {
                            siblings.get(i).addFlags(4, false);
                            break;
                        }
                    }
                }
            } else if (vector.size() > 0) {
                vector.firstElement().addFlags(4, false);
            }
        }
        // Size and centre are recomputed after every addition.
        fitBoundsToChildren();
    }

    @Override
    public boolean isSpecialFlag() {
        for (int i = 0; i < this.children2.size(); i++) {
            // Non-topic children are ignored, so a group with no topic children returns true.
            if (this.children2.get(i).asListener() != null && !this.children2.get(i).isSpecialFlag()) {
                return false;
            }
        }
        return true;
    }

    /**
     * With forward, focus moves forward, otherwise backward, wrapping at both ends. With one child it
     * re-focuses that child. If no child has flag 4, nothing changes.
     */
    public void selectAdjacentChild(boolean forward) {
        if (this.readOnly) {
            return;
        }
        int i = 0;
        if (forward) {
            // Example: for children [A, B, C], focus on B moves to C, and focus on C wraps to A.
            while (i < this.children2.size()) {
                DiagramShape diagramShape = this.children2.get(i);
                if (diagramShape.hasFlag(4)) {
                    diagramShape.clearFlags(4);
                    if (i < this.children2.size() - 1) {
                        this.children2.get(i + 1).addFlags(4, false);
                        return;
                    }
                    this.children2.firstElement().addFlags(4, false);
                    return;
                }
                i++;
            }
            return;
        }
        // Backward, for [A, B, C], focus on A wraps to C.
        for (int size = this.children2.size() - 1; size >= 0; size--) {
            DiagramShape diagramShape2 = this.children2.get(size);
            if (diagramShape2.hasFlag(4)) {
                diagramShape2.clearFlags(4);
                if (size > 0) {
                    this.children2.get(size - 1).addFlags(4, false);
                    return;
                }
                this.children2.lastElement().addFlags(4, false);
                return;
            }
        }
    }

    public void selectChild(DiagramShape diagramShape) {
        // Null or a non-member leaves every flag as it is. Otherwise the given shape ends up as
        // the only direct child holding flag 4.
        if (diagramShape == null || !containsChild(diagramShape)) {
            return;
        }
        for (int i = 0; i < this.children2.size(); i++) {
            this.children2.get(i).clearFlags(4);
        }
        diagramShape.addFlags(4, false);
    }

    @Override
    public void moveByTransformed(float dx, float dy, boolean seekMin, boolean seekMax) {
        // The group's own position moves first, and then the children are handled one by one.
        super.moveByTransformed(dx, dy, seekMin, seekMax);
        for (int i = 0; i < this.children2.size(); i++) {
            DiagramShape diagramShape = this.children2.get(i);
            // unlinked stays true unless another child's edge points to this child
            boolean unlinked = true;
            int j = 0;
            while (true) {
                // A child without asPageShape ends the scan at once, so unlinked stays true for
                // it.
                if (j >= this.children2.size() || diagramShape.asPageShape() == null) {
                    break;
                }
                MindShape asEdge = this.children2.get(j).asEdge();
                if (asEdge != null && asEdge.getToSuperId() == diagramShape.getId()) {
                    unlinked = false;
                    break;
                }
                j++;
            }
            // Two kinds of child are considered below: one that another child's edge targets, and
            // one that is not a page shape. A page shape that no child edge points to is not moved
            // here.
            if (!unlinked || diagramShape.asPageShape() == null) {
                boolean targetOfSelected = false;
                boolean notSelected = true;
                for (int k = 0; k < this.selectedTopics.size(); k++) {
                    if (diagramShape.getId() == this.selectedTopics.get(k).getToSuperId()) {
                        targetOfSelected = true;
                        break;
                    }
                    if (diagramShape == this.selectedTopics.get(k)) {
                        notSelected = false;
                    }
                }
                // A child is skipped when some selected topic's toSuperId equals its id. A child
                // that is itself a selected topic gets the third argument forced to false. The
                // scan stops at the first id match, so only topics before it can clear notSelected.
                if (!targetOfSelected) {
                    diagramShape.moveByTransformed(dx, dy, seekMin && notSelected, seekMax);
                }
            }
        }
    }

    /**
     * Appends to the given vector, which may already hold entries; those entries also count for
     * the duplicate check. Example: a selection [C under P at index 2, X with no parent, A under P
     * at index 0] gives [A, C, X]. A is skipped the second time because it was already added with
     * C.
     */
    public void groupAndSortByParent(Vector<Topic> vector) {
        // An empty selection leaves the list unchanged.
        if (this.selectedTopics.size() == 0) {
            return;
        }
        Vector siblings = new Vector();
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            Shape superShape = this.selectedTopics.get(i).getSuperTopic();
            if (superShape == null) {
                vector.add(this.selectedTopics.get(i));
            } else {
                // A topic already added with its siblings is not added again.
                boolean seen = false;
                int j = 0;
                while (true) {
                    if (j >= vector.size()) {
                        break;
                    } else if (vector.get(j).getId() == this.selectedTopics.get(i).getId()) {
                        seen = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!seen) {
                    siblings.clear();
                    for (int k = 0; k < this.selectedTopics.size(); k++) {
                        // Siblings are matched by getSuperId against the parent's id, so only
                        // selected topics of that parent are sorted.
                        if (this.selectedTopics.get(k).getSuperId() == superShape.getId()) {
                            siblings.add(this.selectedTopics.get(k));
                        }
                    }
                    // bubble sort siblings by their index within the parent
                    for (int pass = 1; pass < siblings.size(); pass++) {
                        for (int k = 0; k < siblings.size() - pass; k++) {
                            if (((Topic) siblings.get(k)).getIndexInSuper() > ((Topic) siblings.get(k + 1)).getIndexInSuper()) {
                                Topic topic = (Topic) siblings.get(k);
                                siblings.set(k, (Topic) siblings.get(k + 1));
                                siblings.set(k + 1, topic);
                            }
                        }
                    }
                    vector.addAll(siblings);
                }
            }
        }
    }

    public void regroupByParent() {
        // Reorders the cache in place. Parents keep the order of their first appearance, and each
        // parent's members keep their existing order, with no sort by index. Example: [A under p1,
        // B under p2, C under p1] becomes [A, C, B].
        if (this.selectedTopics.size() == 0) {
            return;
        }
        // The copy is needed because the cache is cleared and rebuilt from it.
        Vector<Topic> vector = new Vector<>(this.selectedTopics);
        this.selectedTopics.clear();
        for (int i = 0; i < vector.size(); i++) {
            int superId = vector.get(i).getSuperId();
            for (int j = 0; j < vector.size(); j++) {
                if (vector.get(j).getSuperId() == superId && !this.selectedTopics.contains(vector.get(j))) {
                    this.selectedTopics.add(vector.get(j));
                }
            }
        }
    }

    @Override
    public void finishMove(PointF pointF, PointF pointF2) {
        DiagramPage diagramPage = this.document;
        EditorController editorController = diagramPage.getDocumentModel().getEditor();
        // Without an editor nothing happens, not even the clearing of flag 16.
        if (editorController == null) {
            return;
        }
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            this.selectedTopics.get(i).clearFlag(16, false);
        }
        Vector vector = new Vector();
        Vector<Topic> vector2 = new Vector<>();
        // The sorted topics are then handled from last to first.
        groupAndSortByParent(vector2);
        if (vector2.size() > 0) {
            for (int size = vector2.size() - 1; size >= 0; size--) {
                Shape visibleAncestor = vector2.get(size).getVisibleAncestor(true);
                // A topic whose visible ancestor is null or a line is skipped entirely, including
                // its own finishMove.
                if (visibleAncestor != null && visibleAncestor.asLine() == null) {
                    boolean known = false;
                    int j = 1;
                    // The ancestor is remembered only if it is neither a topic in the sorted list
                    // nor already collected. The list check starts at index 1 and skips the
                    // topic's own index.
                    while (true) {
                        if (j >= vector2.size()) {
                            break;
                        } else if (size != j && visibleAncestor == vector2.get(j)) {
                            known = true;
                            break;
                        } else {
                            j++;
                        }
                    }
                    int k = 0;
                    while (true) {
                        if (k >= vector.size()) {
                            break;
                        } else if (visibleAncestor == vector.get(k)) {
                            known = true;
                            break;
                        } else {
                            k++;
                        }
                    }
                    if (!known) {
                        vector.add(visibleAncestor);
                    }
                    // A callout whose anchor shape belongs to this group only re-resolves its
                    // layout instead of finishing a move of its own.
                    if (vector2.get(size).getShapeType() == ElementId.ID4_Callout && vector2.get(size).asGroup() != null && containsChild(vector2.get(size).asGroup().getAnchorShape())) {
                        vector2.get(size).asGroup().updateResolvedLayout();
                    } else {
                        vector2.get(size).finishMove(pointF, pointF2);
                        // When the page layout applies to the topic, it becomes a main topic and
                        // its position is reset from its stored position data.
                        if (this.document.isLayoutAnyFor(vector2.get(size))) {
                            vector2.get(size).setMainTopic(true);
                            vector2.get(size).setPosition(vector2.get(size).getPositionData().toPointF());
                        }
                    }
                }
            }
            this.document.markDirty();
        } else {
            // With no cached topics, each child finishes the move directly, with no ancestor
            // collection and no markDirty call on the page.
            for (int i = 0; i < this.children2.size(); i++) {
                this.children2.get(i).finishMove(pointF, pointF2);
            }
        }
        // The editor is notified on both paths.
        editorController.notifyDocEvent(4);
        // Collected callouts are refreshed and reattached only when no drop target (hover topic) is set.
        if ((this.document.getSvgRenderer() != null ? this.document.getSvgRenderer().getHoverTopic() : null) == null) {
            for (int i = 0; i < vector.size(); i++) {
                CalloutShape asGroup = ((MindShape) vector.get(i)).asGroup();
                if (asGroup != null && asGroup.getShapeType() == ElementId.ID4_Callout) {
                    asGroup.refreshLayout();
                    asGroup.reattachToAnchor();
                }
            }
        }
    }

    /**
     * Returns null when the shape is not a member or when at least two children remain. When only
     * one child would remain, the group is emptied and that child is returned. Example: for [A, B,
     * C], removing B leaves [A, C] and returns null. For [A, B], removing A empties the group and
     * returns B.
     */
    public DiagramShape removeChildAndSelect(DiagramShape diagramShape, DiagramShape diagramShape2) {
        if (diagramShape != null && containsChild(diagramShape)) {
            if (this.children2.size() > 2) {
                // If the removed child had focus, an editable group focuses the second argument.
                // Otherwise the previous child gets focus, with wrapping.
                if (diagramShape.hasFlag(4)) {
                    if (diagramShape2 == null || this.readOnly) {
                        selectAdjacentChild(false);
                    } else {
                        diagramShape2.addFlags(4, false);
                    }
                }
                int i = 0;
                while (true) {
                    if (i >= this.children2.size()) {
                        break;
                    } else if (this.children2.get(i) == diagramShape) {
                        this.children2.remove(i);
                        break;
                    } else {
                        i++;
                    }
                }
                if (!this.readOnly) {
                    diagramShape.clearFlags(LayoutConstants.toSupportedFlag(5));
                }
                this.selectedTopics.clear();
                collectTopics(this.selectedTopics, false);
                fitBoundsToChildren();
                return null;
            }
            if (!this.readOnly) {
                diagramShape.clearFlags(LayoutConstants.toSupportedFlag(5));
            }
            // only one child would remain: dissolve the group and return the remaining child
            if (this.children2.firstElement() == diagramShape) {
                // Here the second argument is overwritten by the remaining child.
                diagramShape2 = this.children2.lastElement();
            } else {
                diagramShape2 = this.children2.firstElement();
            }
            this.children2.clear();
            if (!this.readOnly) {
                diagramShape2.clearFlags(LayoutConstants.toSupportedFlag(5));
            }
            return diagramShape2;
        }
        return null;
    }

    @Override
    public void setHighlighted(boolean highlight, boolean recursive) {
        // Only the children are forwarded the call. The group itself stores no highlight state
        // here.
        for (int i = 0; i < this.children2.size(); i++) {
            this.children2.get(i).setHighlighted(highlight, recursive);
        }
    }

    /**
     * False when any selected topic is a main idea, or when some page holds exactly the selected
     * topics as all of its child topics. An empty selection returns true.
     */
    public boolean canMerge() {
        Vector vector = new Vector();
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            if (this.selectedTopics.get(i).isMainIdea()) {
                return false;
            }
            BoundaryShape currentPage = this.selectedTopics.get(i).getCurrentPage();
            // Each page, null included, is tested only once.
            if (!vector.contains(currentPage)) {
                vector.add(currentPage);
                if (currentPage != null && currentPage.containsChildren(this.selectedTopics) && currentPage.getChildTopicCount() == this.selectedTopics.size()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void updateBounds(boolean deep) {
        // Union of the non-empty child bounds, with no margin added. The deep argument is not
        // used.
        RectF rectF = new RectF();
        RectF rectF2 = new RectF();
        for (int i = 0; i < this.children2.size(); i++) {
            rectF.set(this.children2.get(i).getBounds());
            if (!rectF.isEmpty()) {
                rectF2.union(rectF);
            }
        }
        this.bounds.set(rectF2);
    }

    @Override
    public boolean isImage() {
        // True only when every child returns a non-null asFlags, and true for an empty group.
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asFlags() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A zero flag leaves this group's flags unchanged but is still passed to the children. With skipConnectors,
     * connectors are excluded.
     */
    @Override
    public void addFlags(int flag, boolean skipConnectors) {
        if (flag != 0) {
            this.flags |= flag;
        }
        for (int i = 0; i < this.children2.size(); i++) {
            if (!skipConnectors || this.children2.get(i).getShapeType() != ElementId.ID4_MMConnector) {
                this.children2.get(i).addFlags(flag, skipConnectors);
            }
        }
    }

    public boolean hasTopicChild() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asListener() != null) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNonCalloutTopicChild() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asListener() != null && this.children2.get(i).getShapeType() != ElementId.ID4_Callout) {
                return true;
            }
        }
        return false;
    }

    public boolean hasImageChild() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).getShapeType() == ElementId.ID4_Image) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPictureChild() {
        // Every child must report a picture child. An empty group returns true.
        for (int i = 0; i < this.children2.size(); i++) {
            if (!this.children2.get(i).hasPictureChild()) {
                return false;
            }
        }
        return true;
    }

    public void collectChildrenOfType(Vector<DiagramShape> vector, ElementId elementId) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).getShapeType() == elementId) {
                vector.add(this.children2.get(i));
            }
        }
    }

    @Override
    public void collectIfNotConnector(Vector<DiagramShape> vector, boolean skipConnectors) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (!skipConnectors || this.children2.get(i).getShapeType() != ElementId.ID4_MMConnector) {
                vector.add(this.children2.get(i));
            }
        }
    }

    public void fitBoundsToChildren() {
        // An empty group keeps its previous size and position.
        if (this.children2.size() < 1) {
            return;
        }
        RectF rectF = new RectF();
        // Example: children at (0,0,100,50) and (200,0,300,40) unite to (0,0,300,50). The outset
        // by 6 makes that (-6,-6,306,56), which gives width 312, height 62 and centre (150,25).
        for (int i = 0; i < this.children2.size(); i++) {
            rectF.union(this.children2.get(i).getBounds());
        }
        rectF.inset(-6.0f, -6.0f);
        this.width.setValue(rectF.width());
        this.height.setValue(rectF.height());
        setCenter(new PointF(rectF.centerX(), rectF.centerY()));
        updateMatrix();
        // Because updateBounds is overridden above, this.bounds ends up as the plain child union
        // without the 6-unit margin, while width and height include it.
        updateBounds(false);
    }

    @Override
    public boolean isAcceptingHit(int i) {
        // True when at least one child accepts the given value.
        int acceptCount = 0;
        for (int j = 0; j < this.children2.size(); j++) {
            if (this.children2.get(j).isAcceptingHit(i)) {
                acceptCount++;
            }
        }
        return acceptCount > 0;
    }

    @Override
    public MultiTopic asStyled() {
        return this;
    }

    /**
     * The layout picker on a multiple selection: each selected topic takes the layout as a single
     * one does (Topic.supportsLayout); true when any took it.
     */
    @Override
    public boolean supportsLayout(com.melnoro.edbean.edobject.Enum.LayoutMode layout) {
        boolean taken = false;
        // getSelectedTopics may fill the cache first. The non-short-circuit OR asks every topic,
        // and an empty selection returns false.
        for (Topic topic : getSelectedTopics()) {
            taken |= topic.supportsLayout(layout);
        }
        return taken;
    }
}
