package app.mindmap.base;

/**
 * The id of the shape whose text is being edited in place; 0 when none. That shape is drawn by
 * the editor, not by the page.
 */
public final class ActiveEdit {
    private static int shapeId;

    private ActiveEdit() {
    }

    public static int get() {
        return shapeId;
    }

    public static void set(int id) {
        shapeId = id;
    }
}
