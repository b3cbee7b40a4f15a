/*
 * Holds one shape of a slide page: its id, its toggle target id and its toggler flag, read and
 * written by SlidePage.
 */
package mindmap.model;

import android.graphics.RectF;

public class ShapeData {
    /**
     * 是否触发器
     */
    public boolean toggler = false;

    /**
     * 形状id
     */
    public int id = 0;

    /**
     * 跳转
     */
    public int toggleId = 0;

    public ShapeData() {
        new RectF();
    }
}
