/*
 * Contract for handlers of back presses and raw key events, each returning a boolean.
 */
package app.editor.fragment;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean onBackPressed();

    boolean dispatchKeyEvent(KeyEvent event);
}
