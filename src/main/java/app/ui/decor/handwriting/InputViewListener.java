package app.ui.decor.handwriting;

import android.view.MotionEvent;

/**
 * Events of the handwriting input view: a tap on it, and text it committed.
 */
public interface InputViewListener {
    boolean onTap(MotionEvent e);

    void onTextCommitted(CharSequence text);
}
