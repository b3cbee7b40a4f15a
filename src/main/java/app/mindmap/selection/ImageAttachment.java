/*
 * Holds an immutable id and file path, exposed both as public final fields and through getters.
 */
package app.mindmap.selection;

public class ImageAttachment {
    public final int id;
    public final String path;

    public ImageAttachment(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
