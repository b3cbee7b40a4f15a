package app.ui.binding;

import android.view.View;

/**
 * Binding of the mine page's included product block. Nothing reads views inside it, so only its root
 * is held.
 */
public final class LayoutMineProductBinding {
   public final View rootView;

   public LayoutMineProductBinding(View rootView) {
      this.rootView = rootView;
   }

   public View getRoot() {
      return rootView;
   }

   public static LayoutMineProductBinding bind(View rootView) {
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }
      return new LayoutMineProductBinding(rootView);
   }
}
