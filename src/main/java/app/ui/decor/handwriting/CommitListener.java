package app.ui.decor.handwriting;

/**
 * Receives the text that the input method commits to the handwriting input view.
 */
public interface CommitListener {
    void onCommit(CharSequence text);
}
