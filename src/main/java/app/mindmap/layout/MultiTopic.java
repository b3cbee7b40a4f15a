package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import app.editor.control.EditorController;
import app.format.types.ElementId;

import java.util.Vector;

public class MultiTopic extends DiagramShape {
    public boolean readOnly;
    public Vector<DiagramShape> children2;
    public Vector<Topic> selectedTopics;

    /**
     * Only an editable group is stored on the page at LINE_WIDTH and retained. A read-only one
     * stays detached.
     */
    public MultiTopic(DiagramPage diagramPage, boolean z) {
        super(diagramPage.getContext());
        this.shapeType = ElementId.ID4_Multi;
        this.readOnly = z;
        this.document = diagramPage;
        this.parent = diagramPage;
        this.id = LayoutConstants.LINE_WIDTH;
        this.children2 = new Vector<>();
        this.selectedTopics = new Vector<>();
        if (!this.readOnly) {
            diagramPage.setNodeAt(this, LayoutConstants.LINE_WIDTH);
            retain();
        }
    }

    public Vector<DiagramShape> getChildShapes() {
        return this.children2;
    }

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

    public boolean hasChildWithId(int i) {
        for (int i2 = 0; i2 < this.children2.size(); i2++) {
            if (this.children2.get(i2).getIdValue() == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for an empty group, and false as soon as any child is a group.
     */
    @Override
    public boolean hasGroup() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asGroup() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every child is a boundary, which includes an empty group.
     */
    @Override
    public boolean isBoundary() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).getShapeType() != ElementId.ID4_Boundary) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares identity, not equals.
     */
    public boolean containsChild(DiagramShape diagramShape) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i) == diagramShape) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only groups leave child flags untouched.
     */
    public void deselectAll() {
        if (this.readOnly) {
            return;
        }
        for (int i = 0; i < this.children2.size(); i++) {
            this.children2.get(i).clearFlags(LayoutConstants.toSupportedFlag(5));
        }
    }

    public void collectTopics(Vector<Topic> vector, boolean z) {
        collectTopicsOfChildren(this.children2, vector, z);
    }

    /**
     * With z, callouts and summary topics are left out. Callouts, summary and floating topics are
     * otherwise added even when asListener is null. Other shapes count only when they are edges
     * whose super topic is absent or not in the input. Everything else is ignored.
     */
    public void collectTopicsOfChildren(Vector<DiagramShape> vector, Vector<Topic> vector2, boolean z) {
        for (int i = 0; i < vector.size(); i++) {
            if (!z || (vector.get(i).getShapeType() != ElementId.ID4_Callout && vector.get(i).getShapeType() != ElementId.ID4_SummaryTopic)) {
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
    public void moveStepInList(Vector<DiagramShape> vector, int i, boolean z) {
        for (int i2 = 0; i2 < this.children2.size(); i2++) {
            if (this.children2.get(i2).asListener() != null) {
                this.children2.get(i2).moveStepInList(vector, i, z);
            }
        }
    }

    public Vector<Topic> getSelectedTopics() {
        return getSelectedTopicsSorted(false);
    }

    /**
     * The selection is a cache. It is rebuilt from the children only when empty, and a non-empty
     * list is returned as is. With z the cached list itself is reordered, and the same Vector
     * instance is returned to the caller.
     */
    public Vector<Topic> getSelectedTopicsSorted(boolean z) {
        if (this.selectedTopics.size() > 0) {
            if (z) {
                regroupByParent();
            }
            return this.selectedTopics;
        }
        this.selectedTopics.clear();
        collectTopics(this.selectedTopics, false);
        if (z) {
            regroupByParent();
        }
        return this.selectedTopics;
    }

    public int getSelectionCount() {
        return this.selectedTopics.size();
    }

    /**
     * Returns the child that already has flag 4. Failing that, it focuses the first selected
     * topic, else the first child. Returns null for an empty group.
     */
    public DiagramShape selectNextTopic() {
        DiagramShape diagramShape = null;
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).hasFlag(4)) {
                return this.children2.get(i);
            }
        }
        for (int i2 = 0; i2 < this.children2.size(); i2++) {
            this.children2.get(i2).clearFlags(4);
        }
        Vector<Topic> vector = new Vector<>();
        groupAndSortByParent(vector);
        for (int i3 = 0; i3 < vector.size(); i3++) {
            if (vector.get(i3).getShapeType() != ElementId.ID4_Callout) {
                vector.get(i3).addFlags(LayoutConstants.toSupportedFlag(5), false);
                return vector.get(i3);
            }
        }
        if (this.selectedTopics.size() > 0) {
            diagramShape = this.selectedTopics.get(0);
            diagramShape.addFlags(4, false);
        } else if (this.children2.size() > 0) {
            diagramShape = this.children2.get(0);
            diagramShape.addFlags(4, false);
        }
        return diagramShape;
    }

    /**
     * Falls back to the lazily filled selection when the focused shape is not a topic. Returns
     * null if nothing is selected.
     */
    public Topic getFirstSelectedTopic() {
        Topic asListener;
        DiagramShape selectNextTopic = selectNextTopic();
        if (selectNextTopic != null && (asListener = selectNextTopic.asListener()) != null) {
            return asListener;
        }
        if (this.selectedTopics.isEmpty()) {
            collectTopics(this.selectedTopics, false);
        }
        if (this.selectedTopics.size() > 0) {
            return this.selectedTopics.get(0);
        }
        return null;
    }

    public void collectChildTopics(Vector<Topic> vector) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asListener() != null) {
                vector.add(this.children2.get(i).asListener());
            }
        }
    }

    /**
     * Marks each selected topic dirty, then gathers every page edge carrying flag 4096. With z,
     * topics with a flexible layout pass false as the first markDirty argument.
     */
    @Override
    public void collectChildren(Vector<MindShape> vector, boolean z, boolean z2) {
        if (this.document == null) {
            return;
        }
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            if (!z || !this.selectedTopics.get(i).hasFlexibleLayout()) {
                this.selectedTopics.get(i).markDirty(true, true);
            } else {
                this.selectedTopics.get(i).markDirty(false, true);
            }
        }
        for (int i2 = 0; i2 < this.document.getChildCount(); i2++) {
            MindShape asEdge = this.document.getChild(i2).asEdge();
            if (asEdge != null && asEdge.hasFlag(4096)) {
                vector.add(asEdge);
            }
        }
        // With z2 the 4096 markers stay on the gathered edges for the caller. Otherwise they are
        // cleared on everything in the vector, including entries it held before the call.
        if (z2) {
            return;
        }
        for (int i3 = 0; i3 < vector.size(); i3++) {
            vector.get(i3).clearFlags(4096);
        }
    }

    /**
     * Builds a read-only group from every page node left carrying flag 4096 after marking. Nodes
     * keep page order. Fewer than two such nodes gives null.
     */
    @Override
    public MultiTopic createGroup() {
        DiagramPage diagramPage = this.document;
        if (diagramPage == null) {
            return null;
        }
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            this.selectedTopics.get(i).markDirty(true, true);
        }
        for (int i2 = 0; i2 < this.children2.size(); i2++) {
            if (this.children2.get(i2).asEdge() == null) {
                this.children2.get(i2).addFlags(4096, false);
            } else if (!this.children2.get(i2).hasFlag(4096)) {
                this.children2.get(i2).asEdge().markDirty(true, true);
            }
        }
        Vector vector = new Vector();
        for (int i3 = 0; i3 < this.document.getChildCount(); i3++) {
            DiagramShape asNode = this.document.getChild(i3).asDiagramShape();
            if (asNode != null && asNode.hasFlag(4096)) {
                vector.add(asNode);
            }
        }
        // The 4096 marker is cleared before the size check, so no node keeps it even when null is
        // returned.
        for (int i4 = 0; i4 < vector.size(); i4++) {
            ((DiagramShape) vector.get(i4)).clearFlags(4096);
        }
        if (vector.size() < 2) {
            return null;
        }
        // A read-only group never registers on the page and never touches child flags, so building
        // it leaves the current selection alone.
        MultiTopic multiTopic = new MultiTopic(diagramPage, true);
        multiTopic.addChildren(vector, null);
        return multiTopic;
    }

    /**
     * Null entries are skipped, and duplicates are not checked. Focus (flag 4) goes to the given
     * shape if any. Otherwise it goes to the single topic, or to the first sibling in parent order
     * that is in the group, or else to the first given shape. Read-only groups set no flags.
     */
    public void addChildren(Vector<DiagramShape> vector, DiagramShape diagramShape) {
        if (!this.readOnly) {
            for (int i = 0; i < this.children2.size(); i++) {
                this.children2.get(i).clearFlags(4);
            }
        }
        for (int i2 = 0; i2 < vector.size(); i2++) {
            if (vector.get(i2) != null) {
                this.children2.add(vector.get(i2));
                if (!this.readOnly) {
                    vector.get(i2).addFlags(1, false);
                }
            }
        }
        this.selectedTopics.clear();
        collectTopics(this.selectedTopics, false);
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
                    Vector<Topic> vector2 = new Vector<>();
                    superShape.collectChildren(vector2, false, true, true);
                    for (int i3 = 0; i3 < vector2.size(); i3++) {
                        if (containsChild(vector2.get(i3))) {
                            vector2.get(i3).addFlags(4, false);
                            break;
                        }
                    }
                }
            } else if (vector.size() > 0) {
                vector.firstElement().addFlags(4, false);
            }
        }
        fitBoundsToChildren();
    }

    /**
     * Only topic children are checked, so a group without topics returns true.
     */
    @Override
    public boolean isSpecialFlag() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asListener() != null && !this.children2.get(i).isSpecialFlag()) {
                return false;
            }
        }
        return true;
    }

    /**
     * z moves focus forward, otherwise backward, wrapping at both ends. With one child it
     * re-focuses that child. If no child has flag 4, nothing changes.
     */
    public void selectAdjacentChild(boolean z) {
        if (this.readOnly) {
            return;
        }
        int i = 0;
        if (z) {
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

    /**
     * Null or non-member shapes are ignored. Otherwise exactly this child ends up with flag 4.
     */
    public void selectChild(DiagramShape diagramShape) {
        if (diagramShape == null || !containsChild(diagramShape)) {
            return;
        }
        for (int i = 0; i < this.children2.size(); i++) {
            this.children2.get(i).clearFlags(4);
        }
        diagramShape.addFlags(4, false);
    }

    @Override
    public void moveByTransformed(float f, float f2, boolean z, boolean z2) {
        super.moveByTransformed(f, f2, z, z2);
        for (int i = 0; i < this.children2.size(); i++) {
            DiagramShape diagramShape = this.children2.get(i);
            // z3 stays true unless another child's edge points to this child
            boolean z3 = true;
            int i2 = 0;
            while (true) {
                if (i2 >= this.children2.size() || diagramShape.asPageShape() == null) {
                    break;
                }
                MindShape asEdge = this.children2.get(i2).asEdge();
                if (asEdge != null && asEdge.getToSuperId() == diagramShape.getId()) {
                    z3 = false;
                    break;
                }
                i2++;
            }
            // A child with a page shape is moved only when another child's edge points to it.
            // Children without a page shape are always candidates.
            if (!z3 || diagramShape.asPageShape() == null) {
                boolean z4 = false;
                boolean z5 = true;
                for (int i3 = 0; i3 < this.selectedTopics.size(); i3++) {
                    if (diagramShape.getId() == this.selectedTopics.get(i3).getToSuperId()) {
                        z4 = true;
                        break;
                    }
                    if (diagramShape == this.selectedTopics.get(i3)) {
                        z5 = false;
                    }
                }
                // A child is skipped when some selected topic's toSuperId equals its id. A child
                // that is itself a selected topic gets the third argument forced to false. The
                // scan stops at the first id match, so only topics before it can clear z5.
                if (!z4) {
                    diagramShape.moveByTransformed(f, f2, z && z5, z2);
                }
            }
        }
    }

    public void groupAndSortByParent(Vector<Topic> vector) {
        // An empty list is returned unchanged.
        if (vector.size() == 0) {
            return;
        }
        Vector vector2 = new Vector();
        for (int i = 0; i < vector.size(); i++) {
            Shape superShape = vector.get(i).getSuperTopic();
            if (superShape == null) {
                vector.add(vector.get(i));
            } else {
                boolean z = false;
                int i2 = 0;
                while (true) {
                    if (i2 >= vector2.size()) {
                        break;
                    } else if (((Topic) vector2.get(i2)).getId() == vector.get(i).getId()) {
                        z = true;
                        break;
                    } else {
                        i2++;
                    }
                }
                if (!z) {
                    vector2.clear();
                    for (int i3 = 0; i3 < vector.size(); i3++) {
                        if (vector.get(i3).getSuperId() == superShape.getId()) {
                            vector2.add(vector.get(i3));
                        }
                    }
                    // bubble sort siblings by their index within the parent
                    for (int i4 = 1; i4 < vector2.size(); i4++) {
                        for (int i5 = 0; i5 < vector2.size() - i4; i5++) {
                            if (((Topic) vector2.get(i5)).getIndexInSuper() > ((Topic) vector2.get(i5 + 1)).getIndexInSuper()) {
                                Topic topic = (Topic) vector2.get(i5);
                                vector2.set(i5, (Topic) vector2.get(i5 + 1));
                                vector2.set(i5 + 1, topic);
                            }
                        }
                    }
                    vector.addAll(vector2);
                }
            }
        }
    }

    /**
     * Reorders the selection so topics sharing a super id are adjacent. Groups follow the first
     * appearance of their super id, and original order is kept inside each group. Super ids
     * [A,B,A,C,B] for t0..t4 give t0,t2,t1,t4,t3. Duplicate entries collapse to one.
     */
    public void regroupByParent() {
        if (this.selectedTopics.size() == 0) {
            return;
        }
        Vector<Topic> vector = new Vector<>(this.selectedTopics);
        this.selectedTopics.clear();
        for (int i = 0; i < vector.size(); i++) {
            int superId = vector.get(i).getSuperId();
            for (int i2 = 0; i2 < vector.size(); i2++) {
                if (vector.get(i2).getSuperId() == superId && !this.selectedTopics.contains(vector.get(i2))) {
                    this.selectedTopics.add(vector.get(i2));
                }
            }
        }
    }

    /**
     * The editor controller is reached through the page, so a group with no page cannot finish a
     * move. Without a controller nothing is changed.
     */
    @Override
    public void finishMove(PointF pointF, PointF pointF2) {
        DiagramPage diagramPage = this.document;
        EditorController editorController = diagramPage.getDocumentModel().getEditor();
        if (editorController == null) {
            return;
        }
        // Flag 16 is cleared on the selection before the shapes finish their own move.
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            this.selectedTopics.get(i).clearFlag(16, false);
        }
        Vector vector = new Vector();
        Vector<Topic> vector2 = new Vector<>();
        groupAndSortByParent(vector2);
        if (vector2.size() > 0) {
            for (int size = vector2.size() - 1; size >= 0; size--) {
                Shape visibleAncestor = vector2.get(size).getVisibleAncestor(true);
                if (visibleAncestor != null && visibleAncestor.asLine() == null) {
                    boolean z = false;
                    int i2 = 1;
                    while (true) {
                        if (i2 >= vector2.size()) {
                            break;
                        } else if (size != i2 && visibleAncestor == vector2.get(i2)) {
                            z = true;
                            break;
                        } else {
                            i2++;
                        }
                    }
                    int i3 = 0;
                    while (true) {
                        if (i3 >= vector.size()) {
                            break;
                        } else if (visibleAncestor == vector.get(i3)) {
                            z = true;
                            break;
                        } else {
                            i3++;
                        }
                    }
                    if (!z) {
                        vector.add(visibleAncestor);
                    }
                    // A callout whose anchor is inside this group only re-resolves its layout
                    // instead of finishing its own move.
                    if (vector2.get(size).getShapeType() == ElementId.ID4_Callout && vector2.get(size).asGroup() != null && containsChild(vector2.get(size).asGroup().getAnchorShape())) {
                        vector2.get(size).asGroup().updateResolvedLayout();
                    } else {
                        vector2.get(size).finishMove(pointF, pointF2);
                        if (this.document.isLayoutAnyFor(vector2.get(size))) {
                            vector2.get(size).setMainTopic(true);
                            vector2.get(size).setPosition(vector2.get(size).getPositionData().toPointF());
                        }
                    }
                }
            }
            this.document.markDirty();
        } else {
            for (int i4 = 0; i4 < this.children2.size(); i4++) {
                this.children2.get(i4).finishMove(pointF, pointF2);
            }
        }
        // The document event is sent only after every child has finished moving.
        editorController.notifyDocEvent(4);
        // Collected callouts are refreshed and reattached only when no drop target (hover topic) is set.
        if ((this.document.getSvgRenderer() != null ? this.document.getSvgRenderer().getHoverTopic() : null) == null) {
            for (int i5 = 0; i5 < vector.size(); i5++) {
                CalloutShape asGroup = ((MindShape) vector.get(i5)).asGroup();
                if (asGroup != null && asGroup.getShapeType() == ElementId.ID4_Callout) {
                    asGroup.refreshLayout();
                    asGroup.reattachToAnchor();
                }
            }
        }
    }

    /**
     * Removes a child and returns the shape that should take over the selection. With more than
     * two children the group stays and null is returned. With two or fewer the group is emptied
     * and the remaining child is returned. If the group holds only the given child, that same
     * child is returned. The second argument is overwritten in that case.
     */
    public DiagramShape removeChildAndSelect(DiagramShape diagramShape, DiagramShape diagramShape2) {
        if (diagramShape != null && containsChild(diagramShape)) {
            if (this.children2.size() > 2) {
                // Focus moves before the removal on purpose. selectAdjacentChild looks for the
                // child carrying flag 4, so it must still be in the list. Read-only groups never
                // move focus here, because selectAdjacentChild returns at once for them.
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
    public void setHighlighted(boolean z, boolean z2) {
        for (int i = 0; i < this.children2.size(); i++) {
            this.children2.get(i).setHighlighted(z, z2);
        }
    }

    /**
     * Merging is refused if any selected topic is the main idea. It is also refused if one
     * boundary holds all the selected topics and has exactly that many children. Each boundary,
     * null included, is checked once.
     */
    public boolean canMerge() {
        Vector vector = new Vector();
        for (int i = 0; i < this.selectedTopics.size(); i++) {
            if (this.selectedTopics.get(i).isMainIdea()) {
                return false;
            }
            BoundaryShape currentPage = this.selectedTopics.get(i).getCurrentPage();
            if (!vector.contains(currentPage)) {
                vector.add(currentPage);
                if (currentPage != null && currentPage.containsChildren(this.selectedTopics) && currentPage.getChildTopicCount() == this.selectedTopics.size()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empty child rectangles are skipped. With no children the bounds become an empty rectangle.
     */
    @Override
    public void updateBounds(boolean z) {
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

    /**
     * Every child must have non-null flags. True for an empty group.
     */
    @Override
    public boolean isImage() {
        for (int i = 0; i < this.children2.size(); i++) {
            if (this.children2.get(i).asFlags() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A zero flag leaves this group's flags unchanged but is still passed to the children. With z,
     * connectors are excluded.
     */
    @Override
    public void addFlags(int i, boolean z) {
        if (i != 0) {
            this.flags |= i;
        }
        for (int i2 = 0; i2 < this.children2.size(); i2++) {
            if (!z || this.children2.get(i2).getShapeType() != ElementId.ID4_MMConnector) {
                this.children2.get(i2).addFlags(i, z);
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

    /**
     * Every child must report a picture child. True for an empty group.
     */
    @Override
    public boolean hasPictureChild() {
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
    public void collectIfNotConnector(Vector<DiagramShape> vector, boolean z) {
        for (int i = 0; i < this.children2.size(); i++) {
            if (!z || this.children2.get(i).getShapeType() != ElementId.ID4_MMConnector) {
                vector.add(this.children2.get(i));
            }
        }
    }

    /**
     * Pads the union of child bounds by 6 on every side. A 100x40 union becomes 112x52 around the
     * same center. Does nothing for an empty group.
     */
    public void fitBoundsToChildren() {
        if (this.children2.size() < 1) {
            return;
        }
        RectF rectF = new RectF();
        for (int i = 0; i < this.children2.size(); i++) {
            rectF.union(this.children2.get(i).getBounds());
        }
        rectF.inset(-6.0f, -6.0f);
        this.width.setValue(rectF.width());
        this.height.setValue(rectF.height());
        setCenter(new PointF(rectF.centerX(), rectF.centerY()));
        updateMatrix();
        // The recomputed bounds are the unpadded union, so they are 12 smaller in each dimension
        // than the display size set above.
        updateBounds(false);
    }

    /**
     * True when at least one child accepts the hit, and false for an empty group.
     */
    @Override
    public boolean isAcceptingHit(int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < this.children2.size(); i3++) {
            if (this.children2.get(i3).isAcceptingHit(i)) {
                i2++;
            }
        }
        return i2 > 0;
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
        for (Topic topic : getSelectedTopics()) {
            taken |= topic.supportsLayout(layout);
        }
        return taken;
    }
}
