package doc.editor.input;

/**
 * Counts switches between input methods during an edit session, then reports them.
 */
public interface EditTracker {

    void recordMethod(int method);

    boolean hasEdits();

    void reportStats();


    /** Forgets the recorded input method and the counts. */
    void reset();
}
