/*
 * Computes the ring-sector geometry of one topic in the sector layout. setupLayout derives the
 * topic's length and band thickness (margin) from its measured text size and depth.
 * distributeChildren shares the circumference of a ring among the child shapes. updatePath turns
 * ringBounds, startAngle, sweepAngle, radius and margin into one PathGeometry. The constructor
 * runs setupLayout once; updatePath reads the bounds and angles as they stand, so these must be
 * set through the setters before it is called.
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.format.types.ElementId;
import app.geometry.PathData;
import j.h.c.h.svg.TextRenderer;
import app.sector.geom.AngleMath;
import app.sector.geom.PathGeometry;

import java.util.Vector;

/**
 * Radial (sector-shaped) geometry shape used by the "sector" layout algorithm.
 */
public class SectorShape extends ShapeSnapshot {

        /**
         * Box of the whole ring; its width is used as the outer diameter, and setSectorBounds
         * keeps each side at least 10.
         */
        public RectF ringBounds = new RectF();
    /**
     * In degrees. updatePath adds 180 before drawing, so 0 here starts the sector to the left of
     * the centre.
     */
    public float startAngle = 0;
    public float sweepAngle = 0;
    public float radius = 0;
    public int level = 0;
    public float length = 0;
    public float margin = 0; //用于布局和渲染。
    /**
     * Only the first element is used: updatePath creates it on its first call and reuses it
     * afterwards.
     */
    public Vector<PathGeometry> paths = new Vector<PathGeometry>();

    public SectorShape(Topic ownerTopic, LayoutEngine ownerEngine) {
        super(ownerTopic, ownerEngine);
        setupLayout(ownerTopic);
    }

    /**
     * Builds the outline in local coordinates with the origin at the top-left of ringBounds. A sweep
     * within 0.1 of 360 is treated as a full ring.
     */
    public void updatePath() {
        // Obtained here and handed back with recycle() after the renderable has loaded it.
        PathData pathToFill = PathData.obtain();
        if (Math.abs(getSweepAngle() - 360.0F) < 0.1) {
            if (getDepth() == 0) {
                // A topic with no parent (super id 0) is drawn as a solid circle whose diameter is the width.
                pathToFill.addOval(new RectF(0, 0, ringBounds.width(), ringBounds.width()));
            } else {
                float w = ringBounds.width();
                float h = ringBounds.height();
                // Outer ellipse from four cubic segments
                pathToFill.moveTo(new PointF(0, 0.5f * h));
                pathToFill.cubicTo(new PointF(0, 0.223858f * h), new PointF(0.223858f * w, 0),
                        new PointF(0.5f * w, 0));
                pathToFill.cubicTo(new PointF(0.776142f * w, 0), new PointF(w, 0.223858f * h),
                        new PointF(w, 0.5f * h));
                pathToFill.cubicTo(new PointF(w, 0.776142f * h), new PointF(0.776142f * w, h),
                        new PointF(0.5f * w, h));
                pathToFill.cubicTo(new PointF(0.223858f * w, h), new PointF(0, 0.776142f * h),
                        new PointF(0, 0.5f * h));

                // Inner ellipse, inset by the margin
                float[] distances = new float[]{ringBounds.width() - margin * 2, ringBounds.width() - margin * 2};
                pathToFill.moveTo(new PointF(margin, margin + 0.5f * distances[1]));
                pathToFill.cubicTo(new PointF(margin, margin + 0.223858f * distances[1]),
                        new PointF(margin + 0.223858f * distances[0], margin),
                        new PointF(margin + 0.5f * distances[0], margin));
                pathToFill.cubicTo(new PointF(margin + 0.776142f * distances[0], margin),
                        new PointF(margin + distances[0], margin + 0.223858f * distances[1]),
                        new PointF(margin + distances[0], margin + 0.5f * distances[1]));
                pathToFill.cubicTo(new PointF(margin + distances[0], margin + 0.776142f * distances[1]),
                        new PointF(margin + 0.776142f * distances[0], margin + distances[1]),
                        new PointF(margin + 0.5f * distances[0], margin + distances[1]));
                pathToFill.cubicTo(new PointF(margin + 0.223858f * distances[0], margin + distances[1]),
                        new PointF(margin, margin + 0.776142f * distances[1]),
                        new PointF(margin, margin + 0.5f * distances[1]));
                pathToFill.closePath();
            }

        } else {
            float cx = ringBounds.width() / 2;
            float cy = cx;
            // The 180-degree shift applies only while drawing; the saved value is restored at the
            // end, so the field keeps the caller's angle.
            float savedStart = startAngle;
            startAngle += 180;
            // The outline steps from radius out to radius + margin at the start angle, follows
            // rect over sweepAngle, steps back in to radius at the end angle, then follows the
            // inset rect backwards. Example: start 0 with sweep 90 spans 180 to 270 degrees.
            pathToFill.moveTo(cx + radius * AngleMath.cosDeg(startAngle),
                    cy + radius * AngleMath.sinDeg(startAngle));
            pathToFill.lineTo(cx + (margin + radius) * AngleMath.cosDeg(startAngle),
                    cy + (margin + radius) * AngleMath.sinDeg(startAngle));
            RectF rect = new RectF(0, 0, ringBounds.width(), ringBounds.width());
            pathToFill.addRoundRect(rect, startAngle, sweepAngle * 1);
            pathToFill.lineTo(cx + radius * AngleMath.cosDeg(startAngle + sweepAngle * 1),
                    cy + radius * AngleMath.sinDeg(startAngle + sweepAngle * 1));
            RectF holeRect = new RectF(rect);
            holeRect.inset(margin, margin);
            pathToFill.addRoundRect(holeRect, startAngle + sweepAngle * 1, -sweepAngle * 1);
            pathToFill.closePath();
            startAngle = savedStart;
        }

        PathGeometry renderable = null;
        if (paths.size() > 0) renderable = paths.firstElement();
        if (renderable == null) {
            renderable = new PathGeometry();
            paths.add(renderable);
        }

        renderable.reset();
        renderable.loadFrom(pathToFill);
        setWidth(ringBounds.width());
        setHeight(ringBounds.height());
        pathToFill.recycle();
    }

    // Spreads the children's lengths around the ring, keeping each one at least 20 long.
    public void distributeChildren() {
        if (kind == null) return;
        // A local value that shadows the field: half the ring width plus kind.spacing.
        float radius = (ringBounds.width() * 0.5f + kind.spacing);
        Vector<SectorShape> childLayouts = new Vector<>();
        float oriLengthSum = 0, lstMargin = 0;
        float lengthSum = 0;
        // Child ids with no matching item are skipped; lstMargin ends up as the margin of the last
        // child found and is used for all children.
        for (Integer idi : childIds) {
            SectorShape tmp = (SectorShape) kind.getItemById(idi.intValue());
            if (tmp != null) {
                childLayouts.add(tmp);
                oriLengthSum += tmp.getLength();
                lstMargin = tmp.getMargin();
            }
        }
        
        // The free length is the circumference at radius + lstMargin minus the children's own
        // lengths; it is split evenly, with at least 60 each. Example: radius 200, lstMargin 50
        // and three children totalling 300 give 1570.8 - 300 = 1270.8, so each child gains about
        // 423.6.
        float startLengthMax = (float) ((radius + lstMargin) * 6.283185307179586) - oriLengthSum;
        float avgLengthMax = getChildCount() <= 0 ? 60 : startLengthMax / getChildCount();
        float deltaLength = Math.max(60.0F, avgLengthMax);
        for (SectorShape tmp : childLayouts) tmp.setLength(deltaLength + tmp.getLength());

        Vector<SectorShape> perLines = new Vector<>();
        float totalSum = 0;
        // Children whose length plus level is under 20 are raised to exactly 20 - level, and
        // totalSum collects the amount added. The rest go to perLines and are summed into
        // lengthSum.
        for (SectorShape layout : childLayouts) {
            float realLength = layout.getLength() + layout.getLevel() * 1;
            if (realLength < 20.0F) {
                totalSum += Math.abs(realLength - 20.0F);
                layout.setLength(20 - layout.getLevel() * 1);
            } else {
                perLines.add(layout);
                lengthSum += layout.getLength();
            }
        }
        // Each child that would fall below 20 after giving up its proportional part of totalSum is
        // dropped from lengthSum. The next loop's shares are then taken over this smaller total.
        for (int i = 0; i < perLines.size(); ++i) {
            float value = perLines.get(i).getLength() / lengthSum;
            if ((perLines.get(i).getLength() - (value * totalSum) + perLines.get(i).getLevel() * 1) < 20.0F) {
                lengthSum -= perLines.get(i).getLength();
            }
        }
        // Takes totalSum back from perLines in proportion to length, so the raised children are
        // paid for by the longer ones. Example: with lengthSum 400 and totalSum 10, a child of
        // length 100 loses 2.5.
        for (int i = 0; i < perLines.size(); ++i) {
            float share = perLines.get(i).getLength() / lengthSum;
            float length2 = perLines.get(i).getLength() - (share *= totalSum);
            perLines.get(i).setLength(length2);
        }
    }

    public float getLength() {
        return length;
    }

    public float getRadius() {
        return radius;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public int getLevel() {
        return level;
    }

    public Vector<PathGeometry> getPaths() {
        return paths;
    }

    /**
     * Does nothing without a topic or kind. It sets textRenderer.baseline to 150 below
     * LayoutConstants.DEFAULT_STEP and to 230 from that level on. The text is remeasured when that
     * value changed or the text is more than 2 wider than it; length and margin are then chosen by
     * depth.
     */
    public void setupLayout(Topic ownerTopic) {
        if (ownerTopic == null || kind == null) {
            return;
        }
        ownerTopic.setLayoutWithDefault(LayoutMode.OLyt_Sector, false);
        int level = ownerTopic.getDepthLevel();
        int basicWidth = level < LayoutConstants.DEFAULT_STEP ? 150 : 230;
        TextRenderer textRenderer = ownerTopic.ensureTextHolder();
        boolean isEqual = textRenderer.baseline == basicWidth;
        textRenderer.baseline = basicWidth;
        if (textRenderer.getWidth() > basicWidth + 2 || !isEqual) {
            textRenderer.measureSize();
            textRenderer.setXScale(textRenderer.getSize()[0]);
            textRenderer.setFontScale(textRenderer.getSize()[1]);
        }
        float[] dims = ownerTopic.computeSize(true);
        // The root is measured with rotation 4 applied, then its rotation and flag bit 2 are
        // restored. Example: a main idea measuring 200 x 60 gets margin max(60, 100) = 100, then
        // max(130, 100) = 130.
        if (level == 0) {
            int anchor = ownerTopic.getShapeTextStyle().getFlags();
            float[] bounds = new float[4];
            int anchor2 = ownerTopic.getShapeTextStyle().getRotation();
            ownerTopic.style2.applyRotation(4, false);
            ownerTopic.computeLayout(dims, bounds);
            ownerTopic.style2.applyRotation(anchor2, (anchor & 2) > 0 ? true : false);
            float minMargin = ownerTopic.getShapeType() == ElementId.ID4_MainIdea ? 100 : 85;
            length = dims[0];
            margin = Math.max(0.5f * dims[1] + 30, minMargin);
            margin = Math.max(0.5f * dims[0] + 30, margin);
        } else if (level == 1) {
            float minMargin = ownerTopic.getShapeType() == ElementId.ID4_MainTopic
                    ? LayoutConstants.MAX_LEVEL : LayoutConstants.MAX_NODE_COUNT;
            length = dims[0];
            margin = Math.max(dims[1], minMargin);
            margin = Math.min(margin, minMargin * 2);
        } else if (level < LayoutConstants.DEFAULT_STEP) {
            length = dims[0];
            margin = Math.max(dims[1] + 15, 60);
            margin = Math.min(margin, 120);
        } else {
            length = dims[1];
            margin = dims[0] + 10;
            margin = Math.min(margin, basicWidth + 10);
        }
        length += ownerTopic.getExtraLength();
    }

    public float getMargin() {
        return margin;
    }

    public void setSweepAngle(float angle) {
        sweepAngle = angle;
    }

    public void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    /**
     * Changes the passed RectF before copying it: a side under 10 is widened to 10 from its left
     * or top edge, so a width of 4 becomes 10.
     */
    public void setSectorBounds(RectF bounds) {
        if (bounds.width() < 10) bounds.right = bounds.left + 10;
        if (bounds.height() < 10) bounds.bottom = bounds.top + 10;
        ringBounds.set(bounds);
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public void setRadius(float radius) {
        this.radius = Math.max(0, radius);
    }

    public float getStartAngle() {
        return startAngle;
    }
}
