/*
 * Builds a square bubble snapshot of a topic. With an engine, it first puts the topic back into a
 * square bubble layout while keeping its style settings across the switch. It then sizes itself
 * from the topic's larger side and records the centre of the topic's bounds. Without an engine, it
 * keeps an 80-unit default.
 */
package app.mindmap.layout;

import android.graphics.PointF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

public class BubbleLayout extends ShapeSnapshot {
    public PointF center;
    public float size;

    public PointF getCenter(){
        return this.center;
    }

    public float getSize(){
        return this.size;
    }

    public void setCenter(PointF center){
        this.center = center;
    }

    public void setSize(float size){
        this.size = size;
    }

    public BubbleLayout(){
        super();
        setWidth(80.0f);
        setHeight(80.0f);
        setSize(80.0f);
        this.setPadding(0.0f);
    }

    public BubbleLayout(Topic topic, LayoutEngine engine){
        super(topic, engine);
        if(engine != null){
            LayoutMode layout = topic.getLayout();
            // a bubble needs the bubble layout and a square topic; otherwise the layout is rebuilt
            if(layout != LayoutMode.OLyt_Bubble || topic.needsLayoutReset() || (Math.abs(topic.getWidth() - topic.getHeight()) > 0.01)){
                // Quick mask, text flags and rotation are saved before rotation is zeroed and the
                // layout is switched to Map and back, and they are written back afterwards.
                int k = topic.getStyleSet().getQuickMask();
                int m = topic.getShapeTextStyle().getFlags();
                int n = topic.getShapeTextStyle().getRotation();
                topic.style2.applyRotation(0, false);
                topic.setLayout(LayoutMode.OLyt_Map);
                topic.isAcceptingHit(4);
                topic.setLayout(LayoutMode.OLyt_Bubble);
                topic.getShapeTextStyle().setFlags(m);
                // Rotation is restored with true when bit 2 of the saved flags is set.
                topic.style2.applyRotation(n, (m & 2) > 0 ? true : false);
                topic.getStyleSet().setQuickMask(k);
            }
            // This reads the topic after any relayout. For example, a 100 by 100 topic gives a
            // size of 93.
            float size = Math.max(topic.getWidth(), topic.getHeight()) - 7.0f;
            setWidth(size);
            setHeight(size);
            setSize(size);
            setPadding(0.0f);
            setCenter(new PointF(topic.getBounds().centerX(), topic.getBounds().centerY()));
            onReady();
        }
    }

    public void setPadding(float padding) {

    }

    public void onReady() {
    }
}
