/*
 * Final utility class with one static attach method that takes a CanvasController.
 */
package app.editor.control;

public final class PanelUtils {

    public static void attach(CanvasController delegate) {
    }
}
