package app.gesture;

import android.view.View;

/**
 * Same signature as ViewMoveListener, but a distinct, non-interchangeable type.
 */
public interface ViewOffsetListener {
    void onViewOffset(View view, float offsetX , float offsetY);
}
