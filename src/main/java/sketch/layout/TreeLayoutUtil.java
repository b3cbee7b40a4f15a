/*
 * Places two points for tree layouts. layoutNode sets a point on the parent rectangle's top or
 * bottom edge, shifted sideways by offsetX using the child's width. It also sets an attach point
 * on one side of the child rectangle.
 */
package sketch.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melnoro.edbean.edobject.Enum.LayoutMode;

import app.mindmap.layout.Topic;

public class TreeLayoutUtil {
    public static void layoutNode(Topic node, Topic child, PointF parentPt, PointF childTopPt, RectF childRect, RectF parentRect) {
        boolean collapsible = node.isCollapsible();
        LayoutMode layout = child.getLayout();
        float width3 = child.getWidth();
        boolean z = layout == LayoutMode.OLyt_RightTree || layout == LayoutMode.OLyt_RightTreeUp;

        // OLyt_Tree, OLyt_RightTree and OLyt_LeftTree use the bottom edge, and their three Up
        // variants use the top; any other layout leaves parentPt unchanged.
        if (layout == LayoutMode.OLyt_Tree || layout == LayoutMode.OLyt_RightTree || layout == LayoutMode.OLyt_LeftTree) {
            placeNode(parentPt, parentRect.centerX(), parentRect.bottom, width3, z);
        } else if (layout == LayoutMode.OLyt_TreeUp || layout == LayoutMode.OLyt_RightTreeUp || layout == LayoutMode.OLyt_LeftTreeUp) {
            placeNode(parentPt, parentRect.centerX(), parentRect.top, width3, z);
        }

        // Right trees attach at the child's left edge and others at its right edge; when the node
        // is collapsible the point goes at the bottom, otherwise at the vertical middle.
        childTopPt.set(z ? childRect.left : childRect.right, collapsible ? childRect.bottom : childRect.top + (childRect.height() * 0.5f));
    }

    public static boolean isRightTree(LayoutMode layoutMode) {
        return layoutMode == LayoutMode.OLyt_RightTree || layoutMode == LayoutMode.OLyt_RightTreeUp;
    }

    public static void placeNode(PointF target, float centerX, float top, float width, boolean isRightTree) {
        target.set(offsetX(centerX, width, isRightTree), top);
    }

    // Moves centerX by half the width minus at most 28, to the left for right trees.
    public static float offsetX(float centerX, float width, boolean isRightTree) {
        // Width 100: half is 50 and the shift is 50 - 28 = 22, so a right tree gets centerX - 22;
        // width 40 gives no shift.
        float half = 0.5f * width;
        return centerX + ((half - Math.min(half, 28.0f)) * ((float) (isRightTree ? -1 : 1)));
    }
}
