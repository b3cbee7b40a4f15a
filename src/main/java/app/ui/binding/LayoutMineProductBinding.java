/*
 * Binds the product block by finding four child views by id, and keeps the root, cast to
 * ConstraintLayout, as productLayout. bind rejects a null root, then checks the two rows before
 * their titles and throws NullPointerException naming the first id that is absent. When all four
 * are present it returns the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Binding of the mine page's included product block: its root (productLayout), the desktop (pc)
 * and online rows and their titles.
 */
public final class LayoutMineProductBinding {
   public final ConstraintLayout productLayout;
   public final ConstraintLayout pcLayout;
   public final ConstraintLayout onlineLayout;
   public final TextView pcText;
   public final TextView onlineText;

   public LayoutMineProductBinding(ConstraintLayout productLayout, ConstraintLayout pcLayout,
         ConstraintLayout onlineLayout, TextView pcText, TextView onlineText) {
      this.productLayout = productLayout;
      this.pcLayout = pcLayout;
      this.onlineLayout = onlineLayout;
      this.pcText = pcText;
      this.onlineText = onlineText;
   }

   /**
    * productLayout serves as the root; there is no separate rootView field.
    */
   public ConstraintLayout getRoot() {
      return productLayout;
   }

   public static LayoutMineProductBinding bind(View rootView) {
      if (rootView == null) {
        throw new NullPointerException("rootView");
      }
      int id;
      missingId: {
         id = R.id.constraint_mm_pc;
         ConstraintLayout pcLayout = rootView.findViewById(id);
         if (pcLayout == null) {
            break missingId;
         }
         id = R.id.constraint_mm_web;
         ConstraintLayout onlineLayout = rootView.findViewById(id);
         if (onlineLayout == null) {
            break missingId;
         }
         id = R.id.tv_product_edrawmind_pc;
         TextView pcText = rootView.findViewById(id);
         if (pcText == null) {
            break missingId;
         }
         id = R.id.tv_product_edrawmind_online;
         TextView onlineText = rootView.findViewById(id);
         if (onlineText == null) {
            break missingId;
         }
         // The cast throws ClassCastException when the block's root is not a ConstraintLayout.
         return new LayoutMineProductBinding((ConstraintLayout) rootView, pcLayout, onlineLayout,
               pcText, onlineText);
      }
      // Reached only through a break; id then holds the view that was not found.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
