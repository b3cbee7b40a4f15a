/*
 * Binds the three child views of a selection bar layout whose root is a ConstraintLayout. It
 * offers only bind, so the caller supplies a tree that is already inflated; there is no getRoot,
 * and the root is reached through the rootView field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class SelectBarBinding2 {
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivCancelSelect;

  public final TextView tvAllSelect;

  public final TextView tvSelectNum;

  /**
   * The field is set from rootLayout; bind passes the same object for both arguments, so either
   * choice gives the root.
   */
  public SelectBarBinding2(ConstraintLayout rootView,
      ConstraintLayout rootLayout, AppCompatImageView ivCancelSelect,
      TextView tvAllSelect, TextView tvSelectNum) {
    this.rootView = rootLayout;
    this.ivCancelSelect = ivCancelSelect;
    this.tvAllSelect = tvAllSelect;
    this.tvSelectNum = tvSelectNum;
  }

  public static SelectBarBinding2 bind(View rootView) {
    int id;
    missingId: {
      // The root is cast before any child lookup, so a root of another type throws
      // ClassCastException before a missing child could be reported.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.iv_cancel_select;
      AppCompatImageView ivCancelSelect = rootView.findViewById(id);
      if (ivCancelSelect == null) {
        break missingId;
      }

      id = R.id.tv_all_select;
      TextView tvAllSelect = rootView.findViewById(id);
      if (tvAllSelect == null) {
        break missingId;
      }

      id = R.id.tv_select_num;
      TextView tvSelectNum = rootView.findViewById(id);
      if (tvSelectNum == null) {
        break missingId;
      }

      return new SelectBarBinding2(rootLayout, rootLayout, ivCancelSelect, tvAllSelect,
          tvSelectNum);
    }
    // Reached only after a break; id then names the first of the three views that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
