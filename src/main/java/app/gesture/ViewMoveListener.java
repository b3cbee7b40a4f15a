package app.gesture;

import android.view.View;

/**
 * Same signature as ViewOffsetListener, but a distinct, non-interchangeable type.
 */
public interface ViewMoveListener {
    void onViewMove(View view, float offsetX , float offsetY);
}
