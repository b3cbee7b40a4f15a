/*
 * A marker stroke tool. When a stroke ends, it finds the topics whose bounds meet the stroke's
 * bounding box and groups them by parent id. It then drops each group whose parent was also hit,
 * and each group whose topics match an existing boundary's child topics exactly. The groups that
 * remain are handed to the page, which draws boundaries around them. setDocument takes the
 * marker's colour and lineStyle from the page's theme.
 */
package app.stylus;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.geometry.EDColor;

import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.Pair2;
import app.mindmap.layout.Shape;
import app.mindmap.layout.ShapeStyle;
import app.mindmap.layout.Topic;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.diagram.theme.ThemeManager;
import app.format.types.ElementId;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MarkerTool extends StrokeTool {
    public int color;
    public DiagramPage document;
    public int lineStyle;
    /**
     * Passed unchanged to applyLayoutGroups as the boundary width.
     */
    public int width = 1;

    @Override
    public void applyPaint(Paint paint) {
        paint.setColor(this.color);
        paint.setStrokeWidth(8.0f);
    }

    @Override
    public void simplifyPath(int start, int end, List<PointF> kept, List<PointF> points) {
        // The base method's recursive calls dispatch back here, so every sub-range starts again at
        // a threshold of 30. Only points more than 30 from their chord are kept.
        this.maxDistance = 30.0f;
        super.simplifyPath(start, end, kept, points);
    }

    @Override
    public boolean onFinish(List<PointF> list) {
        DiagramPage diagramPage = this.document;
        // Nothing is grouped when there is no page, when the stroke has fewer than two points, or
        // when the layout is in radial mode.
        if (diagramPage == null || list.size() < 2 || LayoutConstants.isRadialMode(diagramPage.getLayoutMode())) {
            return false;
        }
        // Same bounding-box scan as the eraser: left and top start very high, right and bottom
        // start at 0.
        RectF strokeBounds = new RectF(2.14748365E9f, 2.14748365E9f, 0.0f, 0.0f);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).x < strokeBounds.left) {
                strokeBounds.left = list.get(i).x;
            }
            if (list.get(i).x > strokeBounds.right) {
                strokeBounds.right = list.get(i).x;
            }
            if (list.get(i).y < strokeBounds.top) {
                strokeBounds.top = list.get(i).y;
            }
            if (list.get(i).y > strokeBounds.bottom) {
                strokeBounds.bottom = list.get(i).y;
            }
        }
        // Group the topics hit by the stroke by their parent id.
        ArrayList boundaries = new ArrayList();
        SparseArray<List<Topic>> sparseArray = new SparseArray<>();
        ArrayList hitIds = new ArrayList();
        // Ends up as the last boundary in the page's child order, or null if there is none, and is
        // passed to applyLayoutGroups.
        BoundaryShape boundaryShape = null;
        for (Shape shape : this.document.getChildren()) {
            // The main idea is never grouped, even when the stroke crosses it.
            if (shape != null && shape.getShapeType() != ElementId.ID4_MainIdea) {
                if (shape.asLine() != null) {
                    boundaries.add(shape.asLine());
                    boundaryShape = shape.asLine();
                } else if (shape.asListener() != null && RectF.intersects(shape.asListener().getBounds(), strokeBounds)) {
                    Topic topic = shape.asListener();
                    hitIds.add(Integer.valueOf(topic.getId()));
                    int superId = topic.getSuperId();
                    if (sparseArray.indexOfKey(superId) >= 0) {
                        sparseArray.get(superId).add(topic);
                    } else {
                        ArrayList group = new ArrayList();
                        group.add(topic);
                        sparseArray.put(superId, group);
                    }
                }
            }
        }
        // Drop groups whose parent was hit too, or that an existing boundary already encloses exactly.
        for (int i = sparseArray.size() - 1; i >= 0; i--) {
            int parentId = sparseArray.keyAt(i);
            // For example, if a parent and two of its children are all hit, the children's group
            // is dropped.
            if (hitIds.contains(Integer.valueOf(parentId))) {
                sparseArray.remove(parentId);
            } else {
                List<Topic> topics = sparseArray.valueAt(i);
                boolean enclosed = false;
                for (int j = 0; j < boundaries.size() && !enclosed; j++) {
                    Vector<Topic> childTopics = ((BoundaryShape) boundaries.get(j)).getChildTopics();
                    // The size check comes first, so the containment loop below proves set
                    // equality and not just a subset.
                    if (childTopics.size() == topics.size()) {
                        boolean same = false;
                        // The loop stops at the first topic the boundary lacks. same ends true only
                        // when all match, and with equal sizes that means the same set.
                        for (int k = 0; k < topics.size() && (same = childTopics.contains(topics.get(k))); k++) {
                        }
                        if (same) {
                            sparseArray.remove(parentId);
                            enclosed = true;
                        }
                    }
                }
            }
        }
        hitIds.clear();
        // If every group was dropped, the page is left unchanged.
        if (sparseArray.size() <= 0) {
            return false;
        }
        // Returns true whenever at least one group was passed on.
        this.document.applyLayoutGroups(sparseArray, boundaryShape, this.color, this.lineStyle, this.width, true);
        return true;
    }

    @Override
    public void setDocument(DiagramPage diagramPage) {
        this.document = diagramPage;
        // The page must have a document model, because the theme store comes from it.
        if (diagramPage != null && diagramPage.getDocumentModel() != null) {
            ThemeManager themeManager = this.document.getDocumentModel().getThemeStore();
            Theme colorTheme = this.document.getColorTheme();
            // The palette row is chosen by the page's colour theme index and supplies the fallback
            // colours used below.
            ThemeColor palette = themeManager.getShapes().findThemeColor(this.document.getColorTheme().getColorThemeIndex());
            ThemeEffect effectStyle = colorTheme.findEffectStyle(themeManager);
            // Fall back to theme 73 when the current theme has no style at index 3.
            if (effectStyle == null || effectStyle.floatingShapes[3] == null) {
                Theme fallbackTheme = themeManager.getThemes().findById(73);
                if (fallbackTheme != null) {
                    effectStyle = fallbackTheme.findEffectStyle(themeManager);
                }
            }
            // If neither the current theme nor the fallback theme has a style at index 3, colour
            // and lineStyle keep their previous values.
            if (effectStyle != null && effectStyle.floatingShapes[3] != null) {
                ShapeStyle shapeStyle = effectStyle.floatingShapes[3].clone();
                // lineStyle is the ARGB of the first fill stop. With no fill stops, it falls back
                // to the first entry of the palette's first row.
                if (shapeStyle.getFill().getStops().size() <= 0) {
                    this.lineStyle = palette.getColors()[0][0];
                } else {
                    this.lineStyle = ((EDColor) ((Pair2) shapeStyle.getFill().getStops().get(0)).getSecond()).getArgb();
                }
                // Each line stop overwrites color, so the last stop decides it.
                for (Pair2<Float, EDColor> pair2 : shapeStyle.getLine().getFill().getStops()) {
                    // Theme colours 1 to 12 map to palette rows 0 to 11; theme colour 5, for
                    // example, uses row 4. Any other value uses the stop's own ARGB.
                    int themeColor = pair2.getSecond().getThemeColor() - 1;
                    if (themeColor < 0 || themeColor >= 12) {
                        this.color = pair2.getSecond().getArgb();
                    } else {
                        this.color = palette.getColors()[themeColor][0];
                    }
                }
            }
        }
    }
}
