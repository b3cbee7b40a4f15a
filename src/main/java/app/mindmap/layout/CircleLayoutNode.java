/*
 * Extends the snapshot base with a circular layout node. It holds a square of side len with a
 * radius of half that side, an ordered list of child ids that can be swapped in place, links to a
 * previous and a next node, and an enabled flag. The topic constructor measures a topic that has
 * no subtopics by briefly switching it to map layout and back, restoring its mask, flags and
 * rotation afterwards. The copy constructor duplicates another node's geometry into fresh objects.
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;

public class CircleLayoutNode extends ShapeSnapshot {
    public CircleLayoutNode previous;
    public CircleLayoutNode next;

    /// 半径。
    public float radius;
    public boolean enabled;

    public CircleLayoutNode()
    {
    }

    /**
     * Leaves the list unchanged when either index is at or past the end, or when both indices are
     * equal.
     */
    public void swap(int index1, int index2) {
        if(childIds.size() <= index1 ||childIds.size() <= index2 || index1 ==index2){
            return;
        }
        int s1 = childIds.get(index1);
        int s2 = childIds.get(index2);
        childIds.set(index1,s2);
        childIds.set(index2,s1);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CircleLayoutNode getPrevious() {
        return previous;
    }

    public CircleLayoutNode getNext() {
        return next;
    }

    public float getRadius() {
        return radius;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrevious(CircleLayoutNode previous) {
        this.previous = previous;
    }

    public void setNext(CircleLayoutNode next) {
        this.next = next;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public CircleLayoutNode(Topic topic, LayoutEngine engine)
    {
        super(topic,engine);

        float len = 60.f;
        // Only a topic with no subtopics is measured; any other topic keeps the default side of
        // 60.
        if(topic.countSubs(true) == 0){
            int watermark = topic.getStyleSet().getQuickMask();
            int si = topic.getShapeTextStyle().getFlags();
            int orient = topic.getShapeTextStyle().getRotation();

            // The topic is briefly set to zero rotation and map layout, then back to circle
            // layout. Its mask, flags and rotation are read first so they can be restored
            // afterwards.
            topic.style2.applyRotation(0,false);
            topic.setLayout(LayoutMode.OLyt_Map);
            topic.isAcceptingHit(4);
            topic.setLayout(LayoutMode.OLyt_Circle);

            topic.getStyleSet().setQuickMask(watermark);
            topic.getShapeTextStyle().setFlags(si);
            // Bit value 2 of the saved flags decides whether the rotation is restored with a
            // horizontal flip.
            boolean horizontalFlip =(si & 2) > 0;
            topic.style2.applyRotation(orient, horizontalFlip);

            // The side is the larger topic dimension but at least 30; for example, 80 by 40 gives
            // 80, and 20 by 10 gives 30.
            len = Math.max(30.f,Math.max(topic.getWidth(),topic.getHeight()));
        }



        // The node is a square with a radius of half the side, so side 80 gives radius 40, and it
        // starts disabled.
        setWidth(len);
        setHeight(len);
        setRadius(len * 0.5f);
        setEnabled(false);
    }

    /**
     * Child ids, position and bounds get new objects, while the topic id, super id and engine are
     * copied. previous, next and enabled are not copied, so enabled starts false.
     */
    public CircleLayoutNode(CircleLayoutNode node)
    {
        this.topicId = node.getKind();
        this.depth = node.getDepth();
        this.kind = node.kind;

        this.childIds = new ArrayList<>();
        this.childIds.addAll(node.getChildIds());
        this.position = new PointF(node.getPosition().x, node.getPosition().y);
        this.width = node.getWidth();
        this.height = node.getHeight();
        this.bounds = new RectF(node.getBounds());
        this.radius = node.getRadius();
    }
}
