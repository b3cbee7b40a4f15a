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

/**
 * The marker stroke boxes the topics it crosses, grouped by parent, into boundaries on the page.
 */
public class MarkerTool extends StrokeTool {
    public int color;
    public DiagramPage document;
    public int lineStyle;
    public int width = 1;

    @Override
    public void applyPaint(Paint paint) {
        paint.setColor(this.color);
        paint.setStrokeWidth(8.0f);
    }

    @Override
    public void simplifyPath(int i, int i2, List<PointF> list, List<PointF> list2) {
        // The base pass only raises maxDistance, so the threshold is reset to 30 on every call.
        this.maxDistance = 30.0f;
        super.simplifyPath(i, i2, list, list2);
    }

    @Override
    public boolean onFinish(List<PointF> list) {
        DiagramPage diagramPage = this.document;
        // Nothing happens without a page, with fewer than two points, or in radial layout mode.
        if (diagramPage == null || list.size() < 2 || LayoutConstants.isRadialMode(diagramPage.getLayoutMode())) {
            return false;
        }
        // Minimums start near 2^31 and maximums at 0, so the first point sets left and top, while
        // right and bottom never go below 0.
        RectF rectF = new RectF(2.14748365E9f, 2.14748365E9f, 0.0f, 0.0f);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).x < rectF.left) {
                rectF.left = list.get(i).x;
            }
            if (list.get(i).x > rectF.right) {
                rectF.right = list.get(i).x;
            }
            if (list.get(i).y < rectF.top) {
                rectF.top = list.get(i).y;
            }
            if (list.get(i).y > rectF.bottom) {
                rectF.bottom = list.get(i).y;
            }
        }
        // Group the topics hit by the stroke by their parent id.
        ArrayList arrayList = new ArrayList();
        SparseArray<List<Topic>> sparseArray = new SparseArray<>();
        ArrayList arrayList2 = new ArrayList();
        BoundaryShape boundaryShape = null;
        for (Shape shape : this.document.getChildren()) {
            // The main idea is never grouped.
            if (shape != null && shape.getShapeType() != ElementId.ID4_MainIdea) {
                if (shape.asLine() != null) {
                    arrayList.add(shape.asLine());
                    // Every line shape is kept for the duplicate check. The last one in child
                    // order is handed to applyLayoutGroups.
                    boundaryShape = shape.asLine();
                } else if (shape.asListener() != null && RectF.intersects(shape.asListener().getBounds(), rectF)) {
                    Topic asListener = shape.asListener();
                    arrayList2.add(Integer.valueOf(asListener.getId()));
                    int superId = asListener.getSuperId();
                    if (sparseArray.indexOfKey(superId) >= 0) {
                        sparseArray.get(superId).add(asListener);
                    } else {
                        ArrayList arrayList3 = new ArrayList();
                        arrayList3.add(asListener);
                        sparseArray.put(superId, arrayList3);
                    }
                }
            }
        }
        // Drop groups whose parent was hit too, or that an existing boundary already encloses exactly.
        for (int size = sparseArray.size() - 1; size >= 0; size--) {
            int keyAt = sparseArray.keyAt(size);
            if (arrayList2.contains(Integer.valueOf(keyAt))) {
                sparseArray.remove(keyAt);
            } else {
                List<Topic> valueAt = sparseArray.valueAt(size);
                boolean z = false;
                for (int i2 = 0; i2 < arrayList.size() && !z; i2++) {
                    Vector<Topic> children2 = ((BoundaryShape) arrayList.get(i2)).getChildTopics();
                    if (children2.size() == valueAt.size()) {
                        boolean z2 = false;
                        // The loop stops at the first topic the boundary lacks. z2 ends true only
                        // when all match, and with equal sizes that means the same set.
                        for (int i3 = 0; i3 < valueAt.size() && (z2 = children2.contains(valueAt.get(i3))); i3++) {
                        }
                        if (z2) {
                            sparseArray.remove(keyAt);
                            z = true;
                        }
                    }
                }
            }
        }
        arrayList2.clear();
        // Every group was dropped, so the stroke changes nothing.
        if (sparseArray.size() <= 0) {
            return false;
        }
        this.document.applyLayoutGroups(sparseArray, boundaryShape, this.color, this.lineStyle, this.width, true);
        return true;
    }

    @Override
    public void setDocument(DiagramPage diagramPage) {
        this.document = diagramPage;
        if (diagramPage != null && diagramPage.getDocumentModel() != null) {
            ThemeManager themeManager = this.document.getDocumentModel().getThemeStore();
            Theme colorTheme = this.document.getColorTheme();
            ThemeColor shape2 = themeManager.getShapes().findThemeColor(this.document.getColorTheme().getColorThemeIndex());
            ThemeEffect findEffectStyle = colorTheme.findEffectStyle(themeManager);
            // Fall back to theme 73 when the current theme has no style at index 3.
            if (findEffectStyle == null || findEffectStyle.floatingShapes[3] == null) {
                Theme fallbackTheme = themeManager.getThemes().findById(73);
                if (fallbackTheme != null) {
                    findEffectStyle = fallbackTheme.findEffectStyle(themeManager);
                }
            }
            if (findEffectStyle != null && findEffectStyle.floatingShapes[3] != null) {
                ShapeStyle shapeStyle = findEffectStyle.floatingShapes[3].clone();
                if (shapeStyle.getFill().getStops().size() <= 0) {
                    // lineStyle holds an ARGB colour: the first fill stop, or the palette's first
                    // entry when the fill has no stops.
                    this.lineStyle = shape2.getColors()[0][0];
                } else {
                    this.lineStyle = ((EDColor) ((Pair2) shapeStyle.getFill().getStops().get(0)).getSecond()).getArgb();
                }
                // color ends as the last gradient stop. Theme colours 1 to 12 map to palette rows
                // 0 to 11; any other value uses the stop's raw ARGB.
                for (Pair2<Float, EDColor> pair2 : shapeStyle.getLine().getFill().getStops()) {
                    int themeColor = pair2.getSecond().getThemeColor() - 1;
                    if (themeColor < 0 || themeColor >= 12) {
                        this.color = pair2.getSecond().getArgb();
                    } else {
                        this.color = shape2.getColors()[themeColor][0];
                    }
                }
            }
        }
    }
}
