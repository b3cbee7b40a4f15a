/*
 * Shape is a node in a tree of diagram shapes. Each node has ordered children, a parent link, an
 * owning DiagramPage and a numeric id that the page indexes nodes by; an id of 0 means none has
 * been assigned yet. Tree edits keep the page's registry in step: insertBefore numbers any
 * unnumbered node in the inserted subtree and clears it from the page's removedIds, and
 * removeChild records the child in removedIds and unregisters its whole subtree. Shapes are read
 * from XML (parseXml, parseChildShape, readAttributes) or from KWObject trees (fromObject), and
 * written back through writeXml and toObject. Every as... accessor here returns null, so callers
 * can test for a subtype without a cast.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.SparseIntArray;

import app.geometry.PathData;
import app.geometry.RecordedPath;
import app.format.types.ElementId;
import app.hyperlink.NoteItem;

import com.melnoro.edbean.kiwi.KWObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Shape implements Cloneable {
    /**
     * Order matters: it is the z/sibling order that insertBefore, getPreviousSibling, writeXml and
     * toObject follow.
     */
    public Vector<Shape> children;
    public RectF bounds;
    public final WeakReference<Context> contextRef;
    /**
     * Starts as a "g" element; setId and updateIdText keep its "id" attribute in step with the
     * numeric id.
     */
    public DomNode props;
    public int id;
    public Matrix matrix;
    public String idText;
    public Shape parent;
    public DiagramPage document;
    /**
     * Raised by retain each time insertBefore attaches this shape and lowered by release.
     */
    public int refCount;
    public ElementId shapeType;

    public Shape(Context ctx) {
        this.shapeType = ElementId.ID4_Shape;
        this.id = 0;
        this.contextRef = new WeakReference<>(ctx);
        this.children = new Vector<>();
        this.matrix = new Matrix();
        this.bounds = new RectF();
        this.props = DomNode.newNodeWithTag("g");
    }

    /**
     * A first child gives index -1 and a shape missing from its parent's list gives -2; both fall
     * outside the range and return null.
     */
    public Shape getPreviousSibling() {
        Shape parent = this.parent;
        if (parent == null) {
            return null;
        }
        Vector<Shape> siblings = parent.getChildren();
        int index = siblings.indexOf(this) - 1;
        if (index >= 0 && index < siblings.size()) {
            return siblings.get(index);
        }
        return null;
    }

    /**
     * The child is unregistered and marked removed before it is appended, so the append clears
     * that mark again; with a null newParent it stays detached and marked.
     */
    public void detachChild(DiagramShape child, Topic newParent) {
        removeChild(child);
        if (newParent != null) {
            newParent.appendChild(child, true);
        }
    }

    @Override
    public Shape clone() {
        // The copy is obtained from the page by type, so document must be set. Children are cloned
        // deeply and re-pointed at the copy, while parent is shared and the copy is not added to
        // the parent's children; id is not copied.
        Shape clone = document.findNodeOfTypeAndZ(shapeType, true);
        clone.parent = this.parent;
        for (Shape child : getChildren()) {
            clone.children.add(child.clone());
            clone.children.lastElement().parent = clone;
        }
        clone.document = document;
        clone.matrix.set(matrix);
        clone.refCount = refCount;
        clone.bounds.set(bounds);
        return clone;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getIdText() {
        return idText;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * True only when there is a parent and that parent reports no owner page.
     */
    public boolean isInPage() {
        return (parent != null) && parent.getOwnerPage() == null;
    }

    /**
     * False for a null argument and for any shape that has a formula, a table or pencil data; true
     * otherwise.
     */
    public final boolean isCountable(ImageShape flags) {
        return (flags == null || flags.hasFormula() || flags.hasTable() || flags.hasPencilData()) ? false : true;
    }

    public DiagramShape getParentLayer() {
        if (parent != null) {
            return parent.asDiagramShape();
        }
        return null;
    }

    public Shape getLastChild() {
        if (getChildren().size() > 0) {
            return getChildren().get(getChildren().size() - 1);
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Using the last child as the anchor places the shape at the end; with no children the anchor
     * is null and index 0 is also the end.
     */
    public void appendChild(Shape shape, boolean deep) {
        insertBefore(shape, getLastChild(), deep);
    }

    public ShapeNode asPage() {
        return null;
    }

    /**
     * Does nothing when an id exists or there is no page; otherwise allocates one, registers this
     * node under it and updates idText.
     */
    public void assignId() {
        if (getIdValue() == 0) {
            if (this.document == null) {
                return;
            }
            this.id = this.document.allocateNodeId();
            this.document.setNodeAt(this, getIdValue());
            updateIdText();
        }
    }

    public ImageShape asFlags() {
        return null;
    }

    public ClipArtShape asImage() {
        return null;
    }

    /**
     * The first parameter is the shape being inserted and the second is the anchor it goes after;
     * a null anchor puts it first. Example: children [A, B, C] with anchor B gives pos 2, so the
     * shape lands between B and C; with anchor C pos is 3, which equals size, so it is appended.
     * document must be non-null.
     */
    public void insertBefore(Shape before, Shape insert, boolean forceId) {
        // The removed mark is dropped before the duplicate check, so re-inserting an existing
        // child still clears it.
        if (this.document.removedIds.indexOfKey(before.getId()) >= 0) {
            SparseIntArray sparseIntArray = this.document.removedIds;
            sparseIntArray.removeAt(sparseIntArray.indexOfKey(before.getId()));
        }
        Vector<Shape> children = getChildren();
        // A shape that is already a child is left where it is, and is not retained again.
        if (children.indexOf(before) != -1) {
            return;
        }
        if (insert != null) {
            int pos = children.indexOf(insert) + 1;
            if (pos >= children.size()) {
                children.add(before);
            } else {
                children.add(pos, before);
            }
        } else {
            children.add(0, before);
        }
        before.retain();
        before.parent = this;
        before.document = this.document;
        // The inserted shape is followed by all of its descendants in pre-order.
        Vector<Shape> newListeners = new Vector<>();
        newListeners.addElement(before);
        before.collectDescendants(newListeners, true);
        for (int i = 0; i < newListeners.size(); i++) {
            Shape nodeAdded = newListeners.get(i);
            // New ids are only allocated here; the nodes are entered in the page's registry only
            // when forceId triggers refreshId.
            if (nodeAdded.getIdValue() == 0) {
                nodeAdded.setId(this.document.allocateNodeId());
            }
            if (forceId) {
                nodeAdded.refreshId(true);
            }
            nodeAdded.document = this.document;
        }
    }

    public DiagramShape asDiagramShape() {
        return null;
    }

    /**
     * Accessors like this one forward to a second hook, so a subclass that overrides either name
     * answers both.
     */
    public ShapeNode asShapeNode() {
        return asPage();
    }

    public MindShape asMindShape() {
        return asEdge();
    }

    public MindShape asEdge() {
        return null;
    }

    public Topic asTopic() {
        return asListener();
    }

    public CalloutShape asCallout() {
        return asGroup();
    }

    public BoundaryShape asBoundary() {
        return asLine();
    }

    public TodoMark asMark() {
        return asTable();
    }

    public MultiTopic asMultiTopic() {
        return asStyled();
    }

    public ClipArtShape asClipArt() {
        return asImage();
    }

    public MindMapConnector asPageShape() {
        return null;
    }

    public MindMapConnector asMMConnector() {
        return asPageShape();
    }

    /**
     * Gives the node a registered id only if it has none yet; fromObject calls it last, after any
     * id from the object has been read.
     */
    public void registerId(BackgroundController document, KWObject child, int flags) {
        if (getIdValue() == 0 && this.document != null) {
            setId(this.document.allocateNodeId());
            this.document.setNodeAt(this, getIdValue());
        }
    }

    public void retain() {
        this.refCount++;
    }

    public BoundaryShape asLine() {
        return null;
    }

    /**
     * No-op hook; fromObject calls it after the id is read and before the children are built.
     */
    public void readExtra(BackgroundController document, KWObject child, int flags, ElementId shapeType) {
    }

    public void draw(Canvas canvas, int flags) {
    }

    public DiagramPage getDocument() {
        return this.document;
    }

    public DiagramPage getPage() {
        return this.document;
    }

    public DiagramPage getDiagramPage() {
        return this.document;
    }

    public CalloutShape asGroup() {
        return null;
    }

    public LineConnector asText() {
        return null;
    }

    public DiagramPage getOwnerPage() {
        return null;
    }

    public Shape getParent() {
        return this.parent;
    }

    /**
     * Flag bits: 1 keeps the source id unless this shape has an owner page, 2 copies children
     * recursively, and 32 makes their insertion refresh the registry. Example: flags 3 on a plain
     * shape keeps the id and copies children without refresh; flags 34 gets a fresh id and copies
     * children with refresh.
     */
    public Shape copyShape(int flags) {
        boolean z = true;
        boolean assignNewId = (flags & 1) == 0 || getOwnerPage() != null;
        Shape newShape = this.document.createNodeOfType(this.shapeType, assignNewId, true);
        if (newShape == null) {
            return null;
        }
        if (!assignNewId) {
            newShape.id = this.id;
        }
        newShape.updateIdText();
        // The copy points at the same parent but is not placed in that parent's child list.
        newShape.parent = this.parent;
        if ((flags & 2) != 0) {
            if ((flags & 32) == 0) {
                z = false;
            }
            Vector<Shape> copiedChildren = getChildren();
            for (int i = 0; i < copiedChildren.size(); i++) {
                newShape.appendChild(copiedChildren.get(i).copyShape(flags), z);
            }
        }
        return newShape;
    }

    public void onFlagsChanged(int flags) {
    }

    /**
     * Returns the "V" attribute of the current tag, which is the form XmlAttrs writes, or null
     * when it is absent.
     */
    public String readValueAttr(XmlPullParser input) {
        int attrCount = input.getAttributeCount();
        for (int attrIdx = 0; attrIdx < attrCount; attrIdx++) {
            if ("V".equals(input.getAttributeName(attrIdx))) {
                return input.getAttributeValue(attrIdx);
            }
        }
        return null;
    }

    public Vector<Shape> getChildren() {
        return this.children;
    }

    /**
     * Uses the same flag bits as copyShape, but fills this existing shape; copied children are
     * appended after any children it already has. A null src changes nothing.
     */
    public void copyFrom(Shape src, int flags) {
        boolean z = true;
        boolean hasAssignedId = (flags & 1) == 0 || getOwnerPage() != null;
        if (src == null) {
            return;
        }
        if (!hasAssignedId) {
            this.id = src.id;
        }
        updateIdText();
        this.parent = src.parent;
        if ((flags & 2) != 0) {
            if ((flags & 32) == 0) {
                z = false;
            }
            for (int i = 0; i < src.getChildren().size(); i++) {
                Shape cp = src.getChildren().get(i).copyShape(flags);
                Iterator<Shape> it = cp.children.iterator();
                while (it.hasNext()) {
                    Shape c = it.next();
                    c.document = this.document;
                }
                appendChild(cp, z);
            }
        }
    }

    public void readIdFromObject(KWObject child, int flags) {
        if (this.document != null && child._getId() != null) {
            int childId = (int) child.getId();
            // When any bit of the 786432 mask is set, the current id is kept and nothing is
            // registered.
            if ((786432 & flags) > 0) {
                return;
            }
            Shape sameIdNode = this.document.getNodeById(childId);
            // Takes the object's id unless a different node already holds it; in that case a fresh
            // id is allocated.
            if (sameIdNode == null || sameIdNode == this) {
                setId(childId);
            } else {
                setId(this.document.allocateNodeId());
            }
            refreshId(false);
        }
    }

    /**
     * Enters this node (and, when deep, each descendant in pre-order) in the page under its id; it
     * does nothing without a page or when the id is 0.
     */
    public void refreshId(boolean deepRefresh) {
        if (this.document != null && getIdValue() != 0) {
            if (!deepRefresh) {
                this.document.setNodeAt(this, getIdValue());
                return;
            }
            Vector<Shape> newListeners = new Vector<>();
            newListeners.addElement(this);
            collectDescendants(newListeners, false);
            for (int i = 0; i < newListeners.size(); i++) {
                Shape nodeAdded = newListeners.get(i);
                this.document.setNodeAt(nodeAdded, nodeAdded.getIdValue());
            }
        }
    }

    public void onPropsChanged(DomNode oldProps, DomNode newProps, int flags) {
    }

    public void readAttributes(XmlPullParser xmlParser, int flags) {
        int targetId = 0;
        int attrCount = xmlParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = xmlParser.getAttributeName(i);
            int i2 = -1;
            // Buckets the name by String.hashCode; the equals check then rules out a different
            // name that shares the hash.
            switch (attrName.hashCode()) {
                case 2331:
                    if (attrName.equals("ID")) {
                        i2 = 0;
                        break;
                    }
                    break;
                case 2622298:
                    if (attrName.equals("Type")) {
                        i2 = 1;
                        break;
                    }
                    break;
            }
            switch (i2) {
                case 0:
                    // A non-numeric ID value throws NumberFormatException out of this method.
                    targetId = Integer.parseInt(xmlParser.getAttributeValue(i));
                    break;
                case 1:
                    this.shapeType = IdNameTable.lookupIdKey(xmlParser.getAttributeValue(i));
                    break;
            }
        }
        // With a mask bit set the node keeps its own id (allocating one if needed), and the page
        // records the file's id against it when they differ.
        if ((786432 & flags) != 0) {
            if (getId() == 0) {
                setId(this.document.allocateNodeId());
            }
            if (targetId != getId()) {
                this.document.putIndexMapping(targetId, getId(), this);
            }
        } else {
            // Example: for file ID 7 when another node already owns 7, a fresh id is allocated.
            // With no ID attribute targetId stays 0, setId rejects it and the id is unchanged.
            Shape sameIdNode = this.document.getNodeById(targetId);
            if (sameIdNode == null || sameIdNode == this) {
                setId(targetId);
            } else {
                setId(this.document.allocateNodeId());
            }
        }
        refreshId(false);
    }

    /**
     * Returns false without a page or an object type. Each typed child is appended before its own
     * fromObject runs, because appending sets the child's document and fromObject fails without
     * one. Untyped children and types the page cannot create are skipped.
     */
    public boolean fromObject(BackgroundController mindDoc, KWObject srcObj, int flags) {
        if (this.document == null) {
            return false;
        }
        if (srcObj._getType() == null) {
            return false;
        }
        readIdFromObject(srcObj, flags);
        readExtra(mindDoc, srcObj, flags, ElementId.fromIndex(srcObj.getType()));
        if (srcObj.getChildren() != null && srcObj.getChildren().length > 0) {
            for (int i = 0; i < srcObj.getChildren().length; i++) {
                KWObject child = srcObj.getChildren()[i];
                if (child._getType() != null) {
                    Shape newNode = this.document.findNodeOfTypeAndZ(ElementId.fromIndex(child.getType()), false);
                    if (newNode != null) {
                        appendChild(newNode, true);
                        newNode.fromObject(mindDoc, child, flags);
                    }
                }
            }
        }
        registerId(mindDoc, srcObj, flags);
        return true;
    }

    /**
     * Reads the current tag's attributes, then walks every remaining event to END_DOCUMENT and
     * hands each start tag to parseChildShape. It returns true once any start tag has been
     * reached, and only then assigns an id. Parser errors are printed and end the walk.
     */
    public boolean parseXml(XmlPullParser input, int flags) {
        String tag;
        if (input == null) {
            return false;
        }
        readAttributes(input, flags);
        boolean hasChild = false;
        input.getName();
        try {
            while (input.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (XmlPullParser.START_TAG == input.getEventType() && (tag = input.getName()) != null) {
                    hasChild = true;
                    parseChildShape(input, tag, flags);
                }
                input.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        if (hasChild) {
            assignId();
        }
        return hasChild;
    }

    /**
     * Only a "Shape" tag with a Type attribute builds a child, created by name through the page.
     * It returns false for other tags, a missing Type, an unknown type or a parse error.
     */
    public boolean parseChildShape(XmlPullParser input, String localName, int flags) {
        try {
            if (!"Shape".equals(localName)) {
                return false;
            }
            int attrCount = input.getAttributeCount();
            for (int attrIdx = 0; attrIdx < attrCount; attrIdx++) {
                if ("Type".equals(input.getAttributeName(attrIdx))) {
                    Shape newShape = this.document.findNodeByName(input.getAttributeValue(attrIdx), false);
                    if (newShape == null) {
                        return false;
                    }
                    // The page is set before readAttributes, which looks up and allocates ids
                    // through it.
                    newShape.setDocument(this.document);
                    newShape.readAttributes(input, flags);
                    // Advances one event and tries it as a nested shape of the new one.
                    input.next();
                    newShape.parseChildShape(input, "Shape", flags);
                    newShape.setParent(this);
                    appendChild(newShape, true);
                    newShape.assignId();
                    return true;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getChildCount() {
        return getChildren().size();
    }

    public Shape getChild(int index) {
        Vector<Shape> children = getChildren();
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return children.get(index);
    }

    public int indexOfChild(Topic child) {
        return getChildren().indexOf(child);
    }

    public void release() {
        this.refCount--;
    }

    /**
     * Negative ids give null. Otherwise this node is checked first, then either only the direct
     * children or each child subtree depth-first, returning the first match in child order.
     */
    public Shape findById(int id, boolean recursive) {
        if (id < 0) {
            return null;
        }
        if (getIdValue() == id) {
            return this;
        }
        Vector<Shape> children = getChildren();
        int i;
        if (!recursive) {
            for (i = 0; i < children.size(); i++) {
                if (children.get(i).getIdValue() == id) {
                    return children.get(i);
                }
            }
        } else {
            for (i = 0; i < children.size(); i++) {
                Shape found = children.get(i).findById(id, true);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first removal of an id records it with this shape's id; later removals keep that entry.
     * The props reset and detachment run even when child is not in this list, and then the method
     * returns early. refCount is not changed.
     */
    public void removeChild(Shape child) {
        if (child == null) {
            return;
        }
        if (this.document.removedIds.indexOfKey(child.getId()) < 0) {
            this.document.removedIds.append(child.getId(), this.getId());
        }
        child.props.reset();
        this.props.getChildren().remove(child.props);
        if (!getChildren().remove(child)) {
            return;
        }
        Vector<Shape> removedList = new Vector<>();
        removedList.add(child);
        child.collectDescendantsList(removedList, true);
        // Unregisters the child and every descendant that has an id; nodes with id 0 were never
        // registered.
        for (int i = 0; i < removedList.size(); i++) {
            Shape removedNode = removedList.elementAt(i);
            if (removedNode != null && removedNode.getIdValue() != 0) {
                this.document.removeNodeAt(removedNode, removedNode.getIdValue());
            }
        }
    }

    public void removeAllChildren() {
        // Going from the end keeps the indices of the children not yet visited valid as entries
        // are removed.
        for (int childIdx = this.children.size() - 1; childIdx >= 0; childIdx--) {
            removeChild(this.children.get(childIdx));
        }
    }

    /**
     * Writes this node's ID, then one element per numbered child, tagged "Page" when the child has
     * an owner page and "Shape" otherwise; unnumbered children and their subtrees are left out.
     */
    public void writeXml(XmlElement element, int flags) {
        element.attributes.put("ID", String.valueOf(getIdValue()));
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getIdValue() != 0) {
                XmlElement childEl = XmlElement.createTagged(children.get(i).getOwnerPage() != null ? "Page" : "Shape");
                element.addChild(childEl);
                children.get(i).writeXml(childEl, flags);
            }
        }
    }

    /**
     * Fills the path into a Region clipped to its bounds rounded to whole pixels, then tests the
     * rounded point; for example (10.4, 3.6) is tested as (10, 4). The path is recycled after the
     * test.
     */
    public boolean containsPoint(PathData geometry, PointF point) {
        RecordedPath path = RecordedPath.obtain();
        geometry.drawTo(path);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom)));
        boolean result = region.contains(Math.round(point.x), Math.round(point.y));
        path.recycle();
        return result;
    }

    public TodoMark asTable() {
        return null;
    }

    public Topic asListener() {
        return null;
    }

    public MultiTopic asStyled() {
        return null;
    }

    /**
     * A countable child counts 1 and its subtree is not entered; any other child, including one
     * whose asFlags is null, is replaced by the count of its own subtree. Iterates over a snapshot
     * of the list.
     */
    public int countLeafShapes() {
        int count = 0;
        List<Shape> children = new ArrayList<>(this.children);
        for (Shape child : children) {
            if (isCountable(child.asFlags())) {
                count++;
            } else {
                count += child.countLeafShapes();
            }
        }
        return count;
    }

    /**
     * Pre-order: for a child B holding C, followed by a child D, this appends B, C, D.
     */
    public void collectDescendantsList(Vector<Shape> newListeners, boolean recursive) {
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            newListeners.add(children.get(i));
            if (recursive) {
                children.get(i).collectDescendantsList(newListeners, true);
            }
        }
    }

    public Vector<Shape> collectDescendants(Vector<Shape> newListeners, boolean recursive) {
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            newListeners.addElement(children.get(i));
            if (recursive) {
                newListeners = children.get(i).collectDescendants(newListeners, true);
            }
        }
        return newListeners;
    }

    public ConnectorShape asRect() {
        return null;
    }

    public NoteItem asNote() {
        return null;
    }

    public BoundaryShape asSummary() {
        return null;
    }

    /**
     * Writes one KWObject per child, in order, each filled recursively; with no children,
     * setChildren is not called.
     */
    public void toObject(BackgroundController mindDoc, KWObject dstObj, int flags) {
        List<Shape> children = new ArrayList<>(this.children);
        if (children.size() > 0) {
            int i = 0;
            KWObject[] subObjs = new KWObject[children.size()];
            for (Shape child : children) {
                subObjs[i] = new KWObject();
                child.toObject(mindDoc, subObjs[i], flags);
                i++;
            }
            dstObj.setChildren(subObjs);
        }
    }

    public Context getContext() {
        return this.contextRef.get();
    }

    /**
     * Rejects a missing page and id 0. A different old id is removed from the registry, but the
     * new one is not entered; refreshId does that.
     */
    public boolean setId(int targetId) {
        if (this.document == null || targetId == 0) {
            return false;
        }
        if (this.id != 0 && this.id != targetId) {
            this.document.removeNodeAt(null, this.id);
            this.id = 0;
        }
        this.id = targetId;
        updateIdText();
        // This runs after updateIdText, so props ends up with the bare number while idText keeps
        // the prefix.
        this.props.setIdAttribute("id", String.valueOf(getId()));
        return true;
    }

    public void setBounds(RectF bounds) {
        // Stores the caller's RectF object itself, so later changes to it show through.
        this.bounds = bounds;
    }

    /**
     * Sets the page on the whole subtree.
     */
    public void setDocument(DiagramPage document) {
        this.document = document;
        Vector<Shape> children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setDocument(document);
        }
    }

    public void setParent(Shape parent) {
        this.parent = parent;
    }

    /**
     * Entries are null for children whose asDiagramShape() returns null.
     */
    public synchronized Vector<DiagramShape> getChildLayers() {
        Vector<DiagramShape> vector;
        vector = new Vector<>();
        for (Shape child : this.children) {
            vector.add(child.asDiagramShape());
        }
        return vector;
    }

    /**
     * Builds idText as SvgIds.ID_PREFIX followed by the number and writes it to the props "id"
     * attribute.
     */
    public final void updateIdText() {
        this.idText = SvgIds.ID_PREFIX + this.id;
        this.props.setIdAttribute("id", this.idText);
    }

    public int getIdValue() {
        return this.id;
    }

    public ElementId getShapeType() {
        return this.shapeType;
    }

    public void setShapeType(ElementId shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * The shape that stands for this one on the page: itself for a diagram shape, otherwise (a part
     * inside another shape) its parent layer.
     */
    public Shape getHost() {
        return asDiagramShape() != null ? asDiagramShape() : getParentLayer();
    }
}
