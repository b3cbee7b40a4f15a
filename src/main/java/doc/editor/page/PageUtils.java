/*
 * Page helpers that, as written, do nothing: setters ignore their arguments, getShapeController
 * returns null, isEditLocked returns false. Only isSimilarColor computes a result.
 */
package doc.editor.page;

import android.graphics.Color;

import app.mindmap.textedit.EDShapeEditController;
import app.mindmap.layout.DiagramShape;

public final class PageUtils {
    public static void onPageChanged(PageView view, DiagramShape diagramShape) {
    }

    public static EDShapeEditController getShapeController(PageView view) {
        return null;
    }

    public static void setShapeController(PageView view, EDShapeEditController controller) {
    }

    public static void setEditing(PageView view, boolean isEditing) {
    }


    public static boolean isEditLocked(PageView view) {
        return false;
    }

    public static void setScrolling(PageView view, boolean isScrolling) {
    }

    public static void onTouchMoved(PageView view, float distance, float offset) {
    }

    public static boolean isSimilarColor(int c1, int c2) {
        int r1 = Math.abs(Color.red(c1) - Color.red(c2));
        int g1 = Math.abs(Color.green(c1) - Color.green(c2));
        int b1 = Math.abs(Color.blue(c1) - Color.blue(c2));
        int a1 = Math.abs(Color.alpha(c1) - Color.alpha(c2));
        // Red, green and blue may each differ by at most 8.
        if (r1 > 8) {
            return false;
        }
        if (g1 > 8) {
            return false;
        }
        if (b1 > 8) {
            return false;
        }
        // Alpha may differ by up to 16, or by any amount when both colors are nearly transparent:
        // alpha 10 and 30 match if RGB is close, while 20 and 40 do not.
        if (a1 > 16) {
            if (Color.alpha(c1) <= 30 && Color.alpha(c2) <= 30) {
                return true;
            }
            return false;
        }
        return true;
    }
}
