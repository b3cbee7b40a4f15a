package app.gesture;

import android.view.View;

/**
 * Receives a view with x and y coordinates, unlike the offset listeners.
 */
public interface ViewPositionListener {
    void onViewPosition(View view, float x, float y);
}
