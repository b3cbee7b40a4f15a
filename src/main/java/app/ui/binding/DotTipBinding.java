/*
 * Binds a dot tip layout by finding seven child views by id and keeping them in final fields, with
 * the root cast to ConstraintLayout. bind checks the views in a fixed order and stops at the first
 * one that is absent, throwing NullPointerException with that id's resource name. When all are
 * present it builds the binding in one step, so a binding made by bind holds no null view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

/**
 * The dot tip bubble that several screens include under the id view_dot_tip: a mask over the
 * screen, an arrow, the card with title, content and description, and a cover at the bottom.
 */
public final class DotTipBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final ShadowLinearLayout slDotTip;

  @NonNull
  public final TextView tvTipContent;

  @NonNull
  public final TextView tvTipDesc;

  @NonNull
  public final TextView tvTipTitle;

  @NonNull
  public final View viewBottomCover;

  @NonNull
  public final View viewMask;

  public DotTipBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView ivArrow,
      @NonNull ShadowLinearLayout slDotTip, @NonNull TextView tvTipContent,
      @NonNull TextView tvTipDesc, @NonNull TextView tvTipTitle, @NonNull View viewBottomCover,
      @NonNull View viewMask) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.slDotTip = slDotTip;
    this.tvTipContent = tvTipContent;
    this.tvTipDesc = tvTipDesc;
    this.tvTipTitle = tvTipTitle;
    this.viewBottomCover = viewBottomCover;
    this.viewMask = viewMask;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DotTipBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.iv_arrow;
      AppCompatImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.sl_dot_tip;
      // The view with this id must be a ShadowLinearLayout; any other class fails with
      // ClassCastException at this assignment.
      ShadowLinearLayout slDotTip = rootView.findViewById(id);
      if (slDotTip == null) {
        break missingId;
      }

      id = R.id.tv_tip_content;
      TextView tvTipContent = rootView.findViewById(id);
      if (tvTipContent == null) {
        break missingId;
      }

      id = R.id.tv_tip_desc;
      TextView tvTipDesc = rootView.findViewById(id);
      if (tvTipDesc == null) {
        break missingId;
      }

      id = R.id.tv_tip_title;
      TextView tvTipTitle = rootView.findViewById(id);
      if (tvTipTitle == null) {
        break missingId;
      }

      id = R.id.view_bottom_cover;
      View viewBottomCover = rootView.findViewById(id);
      if (viewBottomCover == null) {
        break missingId;
      }

      id = R.id.view_mask;
      View viewMask = rootView.findViewById(id);
      if (viewMask == null) {
        break missingId;
      }

      // The root is not looked up by id; this cast throws ClassCastException when it is not a
      // ConstraintLayout.
      return new DotTipBinding((ConstraintLayout) rootView, ivArrow, slDotTip, tvTipContent,
          tvTipDesc, tvTipTitle, viewBottomCover, viewMask);
    }
    // getResourceName gives the package:type/entry form; an id it cannot resolve raises
    // Resources.NotFoundException instead of the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
