/*
 * Lays topics out as concentric ring sectors around the first topic, which is taken as the root.
 * applyLayout wraps each topic in a SectorShape and evens out ring thickness level by level in
 * normalizeRadii. It then recurses through layoutSectors to give each sector an inner radius, a
 * start angle and a sweep angle, and copies that geometry back onto the topics by index in
 * applyNodeLayout. The items list and itemsById map are shared state: buildSectors fills them, and
 * every later step reads them, so buildSectors must run first.
 */
package app.mindmap.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SunburstLayout extends LayoutEngine {
    /**
     * Copied from the page's sector-align setting. When true, normalizeRadii sets every sector on
     * a level to that level's widest margin.
     */
    public boolean uniformWidth = true;
    /**
     * Centre shared by every ring. It is taken from the root's position and read by layoutSectors
     * for each sector's bounds.
     */
    public PointF center = new PointF();

    public SunburstLayout() {
        this.spacing = 5.0f;
    }

    @Override
    public void applyLayout(Vector<Topic> topicVector) {
        buildSectors(topicVector);
        ShapeSnapshot rootShape = null;
        if (this.items.size() > 0) {
            rootShape = this.items.get(0);
        }
        if (rootShape != null) {
            normalizeRadii(rootShape);
            SectorShape rootSector = (SectorShape) rootShape;
            if (rootSector != null) {
                this.center.set(rootShape.getPosition());
                // The root's level holds its descendant count. With radius2 set to the root's own
                // length, the sweep formula gives (len + 4n) / (len + 4n) * 360, a full 360 degree
                // circle.
                int rootProgeny = countDescendants(rootShape);
                rootSector.setLevel(rootProgeny);
                layoutSectors(rootShape, null, 0.0f, rootSector.getLength(), rootProgeny);
            }
        }
        // Runs even when the vector is empty or has no root.
        applyNodeLayout(topicVector);
        clear();
    }

    public void buildSectors(Vector<Topic> nodeVector) {
        this.items.clear();
        this.itemsById.clear();
        if (nodeVector.size() > 0) {
            DiagramPage document = nodeVector.firstElement().getDocument();
            if (document != null) {
                // For example, an hSpacing of 30 gives a spacing of 5. If hSpacing is below
                // BASE_ANGLE + 3, the spacing becomes hSpacing minus BASE_ANGLE instead.
                this.spacing = Math.round(document.hSpacing / 6.0);
                float spacing2 = document.hSpacing;
                float spacing3 = LayoutConstants.BASE_ANGLE;
                if (spacing2 < 3.0f + spacing3) {
                    this.spacing = spacing2 - spacing3;
                }
                this.uniformWidth = document.isSectorAlign();
            }
            // Sectors are added in vector order, so items index i matches topic i. applyNodeLayout
            // depends on this match.
            for (Topic item : nodeVector) {
                SectorShape sector = new SectorShape(item, this);
                this.items.add(sector);
                this.itemsById.put(Integer.valueOf(item.getId()), sector);
                item.setLayoutWithDefault(LayoutMode.OLyt_Sector, false);
            }
        }
    }

    /**
     * radius1 is the inner radius, radius2 is the summed length of the sibling group, and
     * descendantLink is that group's summed descendant count. Each sibling's sweep is its share of
     * the parent's sweep. For example, with lengths 30 and 10, levels 1 and 0 and a parent sweep
     * of 90, the shares are 34/44*90 ≈ 69.5 and 10/44*90 ≈ 20.5.
     */
    public void layoutSectors(ShapeSnapshot shape, SectorShape parentSector, float radius1, float radius2, int descendantLink) {
        SectorShape sector = (SectorShape) shape;
        if (sector != null) {
            // The outer radius is the inner radius plus the ring thickness, which is the margin.
            float radius = sector.getMargin() + radius1;
            PointF tl = new PointF(this.center.x - radius, this.center.y - radius);
            RectF bounds = new RectF(tl.x, tl.y, tl.x + (radius * 2.0f), tl.y + (radius * 2.0f));
            sector.setPosition(this.center);
            sector.setSectorBounds(bounds);
            float limit = 360.0f;
            // Only the root uses the full 360 degrees. Every other sector divides up its parent's
            // sweep.
            if (parentSector != null && this.items.get(0) != sector) {
                limit = parentSector.getSweepAngle();
            }
            float sweep = (sector.getLength() + (sector.getLevel() * 4)) / (radius2 + (descendantLink * 4)) * limit;
            sector.setSweepAngle(sweep);
            sector.updatePath();
            Vector<SectorShape> children = new Vector<>();
            int descendant = 0;
            // Each child's level must be set here, before the recursion, because its sweep formula
            // reads that level.
            for (Integer id : shape.getChildIds()) {
                SectorShape child = getItemById(id.intValue());
                if (child != null) {
                    children.add(child);
                    int progeny2 = countDescendants(child);
                    child.setLevel(progeny2);
                    descendant += progeny2;
                }
            }
            sector.distributeChildren();
            float length = 0.0f;
            for (Object obj : children) {
                length += ((SectorShape) obj).getLength();
            }
            float startAngle = sector.getStartAngle();
            // The next ring starts past this ring's thickness plus the spacing gap.
            float newRadius = radius1 + (sector.getMargin() + this.spacing);
            Iterator it = children.iterator();
            while (it.hasNext()) {
                SectorShape child2 = (SectorShape) it.next();
                child2.setStartAngle(startAngle);
                child2.setRadius(newRadius);
                layoutSectors(child2, sector, newRadius, length, descendant);
                // Siblings are placed one after another from the parent's start angle, so together
                // they tile the parent's arc.
                startAngle += child2.getSweepAngle() * 1.0f;
            }
        }
    }

    /**
     * Counts every node below the shape, not the shape itself, so a leaf gives 0. A child id with
     * no matching shape still adds 1.
     */
    public int countDescendants(ShapeSnapshot shape) {
        if (shape == null) {
            return 0;
        }
        int descendant = 0;
        for (Integer id : shape.getChildIds()) {
            descendant += countDescendants(getItemById(id.intValue())) + 1;
        }
        return descendant;
    }

    @Override
    public SectorShape getItemById(int id) {
        return (SectorShape) super.getItemById(id);
    }

    public void applyNodeLayout(Vector<Topic> nodeVector) {
        int shapeIdx = 0;
        Iterator it = nodeVector.iterator();
        while (it.hasNext()) {
            Topic node = (Topic) it.next();
            // The topic at position i takes its geometry from the sector at the same index in
            // items.
            SectorShape sector = (SectorShape) this.items.get(shapeIdx);
            if (sector != null) {
                node.setRotation(0.0f);
                node.moveCenterTo(sector.getPosition());
                node.setWidth(sector.getWidth());
                node.setHeight(sector.getHeight());
                node.replaceGeometries(sector.getPaths());
                // The start angle is negated when copied onto the topic.
                node.setStartAngle(-sector.getStartAngle());
                node.setSweepAngle(sector.getSweepAngle());
                node.setMinRadius(sector.getRadius());
                node.setMaxRadius(sector.getRadius() + sector.getMargin());
                node.layoutChildren();
                node.updateBounds(true);
            }
            shapeIdx++;
        }
    }

    /**
     * Walks the tree breadth-first. The front shapeCount entries of shapes form the current level,
     * and their children are appended behind them. After a level is processed, those front entries
     * are removed, so the loop stops once a level has no children.
     */
    public void normalizeRadii(ShapeSnapshot rootShape) {
        SectorShape sector;
        Vector<SectorShape> sectors = new Vector<>();
        List<ShapeSnapshot> shapes = new ArrayList<>();
        shapes.add(rootShape);
        int level = 0;
        int count;
        for (int shapeCount = 1; shapeCount != 0; shapeCount = count) {
            level++;
            float maxRadius = 0.0f;
            float minRadius = 10000.0f;
            for (int index = 0; index < shapeCount; index++) {
                ShapeSnapshot shape = shapes.get(index);
                // A null entry counts as a margin of 30.
                int radius = 30;
                if (shape != null) {
                    radius = (int) ((SectorShape) shape).getMargin();
                }
                if (((float) radius) > maxRadius) {
                    maxRadius = (float) radius;
                }
                if (((float) radius) < minRadius) {
                    minRadius = (float) radius;
                }
            }
            // The widest margin is raised to at least 60. For example, margins of 40 and 50 give
            // 60, and margins of 70 and 50 give 70.
            float maxRadius2 = Math.max(maxRadius, 60.0f);
            sectors.clear();
            count = 0;
            for (int index2 = 0; index2 < shapeCount; index2++) {
                ShapeSnapshot shape2 = shapes.get(index2);
                if (shape2 != null) {
                    SectorShape sector2 = (SectorShape) shape2;
                    if (sector2 != null) {
                        if (this.uniformWidth) {
                            sector2.setMargin(maxRadius2);
                        }
                        int childCount = 0;
                        for (Integer id : shape2.getChildIds()) {
                            SectorShape child = getItemById(id.intValue());
                            if (child != null) {
                                childCount++;
                                shapes.add(child);
                            }
                        }
                        count += childCount;
                        sectors.add(sector2);
                    }
                }
            }
            // In non-uniform mode the widest margin still applies to a level that has children, or
            // to one of the first DEFAULT_STEP levels.
            if (!this.uniformWidth && (count > 0 || level < LayoutConstants.DEFAULT_STEP + 1)) {
                Enumeration<SectorShape> iter = sectors.elements();
                while (iter.hasMoreElements() && (sector = iter.nextElement()) != null) {
                    sector.setMargin(maxRadius2);
                }
            }
            // Removing from the back keeps the lower indices valid, so only the processed level is
            // dropped.
            for (int index3 = shapeCount - 1; index3 >= 0 && index3 < shapes.size(); index3--) {
                shapes.remove(index3);
            }
        }
    }
}
