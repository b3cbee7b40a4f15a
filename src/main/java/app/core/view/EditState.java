package app.core.view;

/**
 * Editor state shared between the document screens: set when the file list must be reloaded
 * after an edited document was written; a new selection clears it.
 */
public class EditState {
    public static boolean needRefresh;

    public static void reset() {
        needRefresh = false;
    }
}
