package mindmap.app.model.action;

/**
 * Why the editor saves the open file. ShowMindFileActivity.startSave passes it to the save task,
 * which decides what follows the save: CREATE for a new file, SAVE for a plain save, SAVE_AS for
 * a copy, SHARE to share after saving, EXIT to close the editor, PUBLISH to publish the file.
 */
public enum SaveAction {
    CREATE,
    SAVE,
    SAVE_AS,
    SHARE,
    EXIT,
    PUBLISH
}
