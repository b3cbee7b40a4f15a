package app.shared.livedata;

/**
 * Where the text caret is in the shape edit view: its x and the bottom of its line, in the view's
 * pixels. The shape text editor posts it on "bus_key_mindmap_edit_cursor_state" after each layout,
 * so the editor screen can scroll the caret into sight.
 */
public class ArcHelper {
    public final float offsetX;
    public final float offsetY;

    public ArcHelper(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
