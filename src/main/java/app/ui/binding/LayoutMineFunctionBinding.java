package app.ui.binding;

import android.view.View;

/**
 * Binding of the mine page's included function block. Nothing reads views inside it, so only its root
 * is held.
 */
public final class LayoutMineFunctionBinding {
   public final View rootView;

   public LayoutMineFunctionBinding(View rootView) {
      this.rootView = rootView;
   }

   public View getRoot() {
      return rootView;
   }

   public static LayoutMineFunctionBinding bind(View rootView) {
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }
      return new LayoutMineFunctionBinding(rootView);
   }
}
