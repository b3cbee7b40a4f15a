/*
 * Sets the given drag listener on the target view as a static wrapper around
 * View.setOnDragListener.
 */
package app.convert.dialog;

import android.view.View;

public class DragUtils {
  public static void setDragListener(View target, View.OnDragListener allowDrag) {
    target.setOnDragListener(allowDrag);
  }
}
