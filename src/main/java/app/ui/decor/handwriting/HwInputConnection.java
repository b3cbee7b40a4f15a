package app.ui.decor.handwriting;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection of the handwriting input view: committed text is not put into the view but
 * handed to the listener.
 */
public class HwInputConnection extends BaseInputConnection {
    public final CommitListener commitListener;

    public HwInputConnection(View targetView, boolean fullEditor, CommitListener commitListener) {
        super(targetView, fullEditor);
        this.commitListener = commitListener;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        commitListener.onCommit(text);
        return true;
    }
}
