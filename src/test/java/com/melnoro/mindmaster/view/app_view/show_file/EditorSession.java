package com.melnoro.mindmaster.view.app_view.show_file;

import java.lang.reflect.Field;

import org.robolectric.android.controller.ActivityController;

/** Opens a blank map in the editor host as InsertSummaryTest does, and leaves it again. */
public final class EditorSession {

    private EditorSession() {
    }

    public static TabletShowMindFileActivity open() throws Exception {
        return InsertSummaryTest.openNewMap();
    }

    /** The editor's bus observers are static: the user leaves the editor before the next test. */
    @SuppressWarnings("unchecked")
    public static void close() throws Exception {
        Field field = InsertSummaryTest.class.getDeclaredField("editor");
        field.setAccessible(true);
        ActivityController<TabletShowMindFileActivity> editor = (ActivityController<TabletShowMindFileActivity>) field.get(null);
        if (editor != null) {
            field.set(null, null);
            try {
                editor.pause().stop().destroy();
            } catch (NoClassDefFoundError | UnsatisfiedLinkError | IllegalStateException e) {
                // Leaving a map edited in the outline saves it on the main thread (the outline's
                // onPause), through the native Kiwi library and the file database: the save jobs'
                // part, not what these tests look at.
            }
        }
    }
}
