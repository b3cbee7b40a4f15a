/*
 * Turns a freehand stroke on a non-radial mind map page into boundary groups around topics.
 * setDocument takes the page and picks lineColor from the theme's effect style. onFinish boxes the
 * stroke's points and picks the side of the main idea the stroke lies on. It then sends each
 * non-summary topic through collectTopicCandidates, which files matches under their getSuperId via
 * addToGroup. Groups that are already covered are dropped, and the rest go to the page's
 * applyLayoutGroups.
 */
package app.stylus;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.edobject.geometry.EDColor;

import app.format.types.ElementId;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.layout.Pair2;
import app.mindmap.layout.Shape;
import app.mindmap.layout.Topic;
import app.diagram.theme.Theme;
import app.diagram.theme.ThemeColor;
import app.diagram.theme.ThemeEffect;
import app.diagram.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SubTopicAligner extends StrokeTool {
    /**
     * Null until setDocument runs; while null, onFinish returns false.
     */
    public DiagramPage map;

    /**
     * Taken from the theme in setDocument and used both for the stroke paint and for the groups
     * created.
     */
    public int lineColor;
    public int maxLevel;

    @Override
    public void applyPaint(Paint mPaint) {
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(8);
    }

    /**
     * Returns true only when at least one new group was handed to the page.
     */
    @Override
    public boolean onFinish(List<PointF> points) {
        if (map == null || LayoutConstants.isRadialMode(map.getLayoutMode())) {
            return false;
        }
        LayoutMode layoutMode = map.getLayoutMode();
        Topic mainIdea = map.findMainIdea();
        if (mainIdea == null) {
            return false;
        }
        // Bounding box of the drawn stroke
        RectF lassoPath = new RectF(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).x < lassoPath.left) {
                lassoPath.left = points.get(i).x;
            }
            if (points.get(i).x > lassoPath.right) {
                lassoPath.right = points.get(i).x;
            }
            if (points.get(i).y < lassoPath.top) {
                lassoPath.top = points.get(i).y;
            }
            if (points.get(i).y > lassoPath.bottom) {
                lassoPath.bottom = points.get(i).y;
            }
        }
        // For these layouts the stroke's side is judged on the y axis; the negation below picks
        // the x axis for every other non-radial layout.
        boolean needFixWithX = layoutMode == LayoutMode.OLyt_TopBottom ||
                LayoutConstants.isFishMode(layoutMode) || // 鱼骨图
                layoutMode == LayoutMode.OLyt_TimeRight || layoutMode == LayoutMode.OLyt_TimeRightTurn ||
                layoutMode == LayoutMode.OLyt_Top || layoutMode == LayoutMode.OLyt_Bottom;
        needFixWithX = !needFixWithX;
        // Example: with the main idea at x = 500 and a stroke whose left edge is 320, an x-axis
        // layout gives isFirstPart = true.
        boolean isFirstPart = needFixWithX ? lassoPath.left <= mainIdea.getPosition().getXValue() : lassoPath.top <= mainIdea.getPosition().getYValue();
        List<BoundaryShape> groupMaps = new ArrayList<>();
        SparseArray<List<Topic>> shapes_pair = new SparseArray<>();
        BoundaryShape lastLineMap = null;
        List<Integer> idList = new ArrayList<>();
        // Boundary lines are kept for the duplicate check, and the last one seen goes to
        // applyLayoutGroups, possibly null.
        for (Shape child : map.getChildren()) {
            if (child == null || child.getShapeType() == ElementId.ID4_MainIdea) {
                continue;
            }
            if (child.asLine() != null) {
                groupMaps.add(child.asLine());
                lastLineMap = child.asLine();
            } else if (child.asListener() != null && child.getShapeType() != ElementId.ID4_SummaryTopic) {
                collectTopicCandidates(child.asListener(), mainIdea, lassoPath, shapes_pair, idList, needFixWithX, isFirstPart);
            }
        }
        // Drop groups that contain an already assigned id or match an existing boundary exactly
        for (int i = shapes_pair.size() - 1; i >= 0; i--) {
            // Walking from the end keeps the remaining indices valid when an entry is removed.
            int key = shapes_pair.keyAt(i);
            // Keys are picked topics' getSuperId values and idList holds picked topics' getId
            // values, so a group is dropped when its key is itself a picked topic.
            if (idList.contains(key)) {
                shapes_pair.remove(key);
                continue;
            }
            List<Topic> shapes = shapes_pair.valueAt(i);
            boolean isExistedLine = false;
            for (int i2 = 0; i2 < groupMaps.size(); i2++) {
                Vector<Topic> childList = groupMaps.get(i2).getChildTopics();
                // 长度不等，则不存在
                if (childList.size() != shapes.size()) {
                    continue;
                }
                boolean ok = true;
                for (int i3 = 0; i3 < shapes.size(); i3++) {
                    if (!childList.contains(shapes.get(i3))) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    isExistedLine = true;
                    break;
                }
            }
            if (isExistedLine) {
                shapes_pair.remove(key);
            }
        }
        idList.clear();
        if (shapes_pair.size() <= 0) {
            return false;
        } else {
            map.applyLayoutGroups(shapes_pair, lastLineMap, lineColor, 0, maxLevel, false);
            return true;
        }
    }

    /**
     * map is set even with no document model, in which case lineColor and maxLevel keep their
     * earlier values.
     */
    @Override
    public void setDocument(DiagramPage diagramPage) {
        map = diagramPage;
        if (diagramPage != null && diagramPage.getDocumentModel() != null) {
            ThemeManager themeManager = diagramPage.getDocumentModel().getThemeStore();
            Theme theme = diagramPage.getColorTheme();
            ThemeColor themeColor = themeManager.getShapes().findThemeColor(diagramPage.getColorTheme().getColorThemeIndex());
            ThemeEffect themeEffect = theme.findEffectStyle(themeManager);
            if (themeEffect == null || themeEffect.floatingShapes[4] == null) {
                // Fall back to the built-in theme 73
                Theme theme2 = themeManager.getThemes().findById(73);
                if (theme2 != null) {
                    themeEffect = theme2.findEffectStyle(themeManager);
                }
            }
            if (themeEffect != null && themeEffect.floatingShapes[4] != null) {
                // Each stop overwrites lineColor, so the last gradient stop decides the color.
                for (Pair2<Float, EDColor> gradientStop : themeEffect.floatingShapes[4]
                        .clone().getFill().getStops()) {
                    // Theme color values count from 1: a value of 3 reads palette row 2, first
                    // entry, while 0 or anything above 12 uses the stop's own ARGB.
                    int color = gradientStop.getSecond().getThemeColor() - 1;
                    if (color >= 0 && color < 12) {
                        lineColor = themeColor.getColors()[color][0];
                    } else {
                        lineColor = gradientStop.getSecond().getArgb();
                    }
                }
            }
            // Set whenever the page has a document model, whatever the theme lookup found.
            maxLevel = 6;
        }
    }

    /**
     * Files the topic through addToGroup only when it passes the side, overlap and size checks for
     * the chosen axis; otherwise it returns with nothing changed.
     */
    public final void collectTopicCandidates(Topic target, Topic mainIdea, RectF lassoBounds, SparseArray<List<Topic>> result, List<Integer> assignedIds, boolean horizontalLayout, boolean isFirstPart) {
        RectF bounds = target.getBounds();
        RectF loBounds = target.getBounds(true);

        if (horizontalLayout) {
            // On the first side the topic's right edge must reach the stroke's right edge; on the
            // other side its left edge must lie at or left of the stroke's.
            boolean onSameSide = isFirstPart ? loBounds.right >= lassoBounds.right : loBounds.left <= lassoBounds.left;
            if (!onSameSide) return;
            // Example: with topic top 100 and bottom 200, a stroke ending at 150 leaves 50 ≤ 60
            // and passes, while one ending at 130 leaves 70 and fails. A stroke reaching below the
            // topic needs its top above the topic's top or within 60 of it.
            boolean overlapsVertical = lassoBounds.bottom <= bounds.bottom
                    ? bounds.bottom - lassoBounds.bottom <= bounds.height() * 0.6f
                    : lassoBounds.top < bounds.top || lassoBounds.top - bounds.top <= bounds.height() * 0.6f;
            if (!overlapsVertical) return;

            if (isFirstPart) {
                // The topic must lie on the stroke's side of the main idea, and the stroke must be
                // taller than 90% of the topic, for example above 90 for a height of 100.
                if (!(target.getPosition().getXValue() < mainIdea.getPosition().getXValue() && lassoBounds.height() > target.getHeight() * 0.9f)) return;
            } else {
                if (!(target.getPosition().getXValue() > mainIdea.getPosition().getXValue() && lassoBounds.height() > target.getHeight() * 0.9f)) return;
            }
            addToGroup(target, result, assignedIds);
        } else {
            // On the first side the topic must lie wholly below the stroke; on the other side
            // wholly above it.
            boolean onSameSide = isFirstPart ? bounds.top >= lassoBounds.bottom : bounds.bottom <= lassoBounds.top;
            if (!onSameSide) return;
            // Mirrors the vertical overlap test above, using 60% of the topic's width.
            boolean overlapsHorizontal = lassoBounds.left >= bounds.left
                    ? lassoBounds.left - bounds.left <= bounds.width() * 0.6f
                    : lassoBounds.right > bounds.right || bounds.right - lassoBounds.right <= bounds.width() * 0.6f;
            if (!overlapsHorizontal) return;

            if (isFirstPart) {
                if (!(target.getPosition().getYValue() < mainIdea.getPosition().getYValue() && lassoBounds.width() > target.getWidth() * 0.9f)) return;
            } else {
                if (!(target.getPosition().getYValue() > mainIdea.getPosition().getYValue() && lassoBounds.width() > target.getWidth() * 0.9f)) return;
            }
            addToGroup(target, result, assignedIds);
        }
    }

    /**
     * Records the topic's id for the filter in onFinish and creates a group list the first time a
     * key is seen.
     */
    public final void addToGroup(Topic topic, SparseArray<List<Topic>> result, List<Integer> assignedGroups) {
        assignedGroups.add(topic.getId());
        int groupId = topic.getSuperId();
        if (result.indexOfKey(groupId) >= 0) {
            result.get(groupId).add(topic);
        } else {
            List<Topic> newGroup = new ArrayList<>();
            newGroup.add(topic);
            result.put(groupId, newGroup);
        }
    }
}
