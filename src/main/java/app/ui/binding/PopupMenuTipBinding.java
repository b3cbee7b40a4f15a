/*
 * Holds typed references to the views of R.layout.popup_menu_tip: a triangle image, a
 * ShadowLinearLayout container and one text view. inflate builds the layout, may attach it to
 * parent, and passes the root to bind. bind finds the three views by id or throws
 * NullPointerException naming the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

public final class PopupMenuTipBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivContentTriangle;

  @NonNull
  public final ShadowLinearLayout llTipContent;

  @NonNull
  public final TextView tvTipContent1;

  public PopupMenuTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivContentTriangle, @NonNull ShadowLinearLayout llTipContent,
      @NonNull TextView tvTipContent1) {
    this.rootView = rootView;
    this.ivContentTriangle = ivContentTriangle;
    this.llTipContent = llTipContent;
    this.tvTipContent1 = tvTipContent1;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMenuTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_menu_tip, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMenuTipBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.iv_content_triangle;
      AppCompatImageView ivContentTriangle = rootView.findViewById(id);
      if (ivContentTriangle == null) {
        break missingId;
      }

      id = R.id.ll_tip_content;
      // The lookup result is cast to ShadowLinearLayout, so another view type under ll_tip_content
      // fails with ClassCastException.
      ShadowLinearLayout llTipContent = rootView.findViewById(id);
      if (llTipContent == null) {
        break missingId;
      }

      id = R.id.tv_tip_content_1;
      TextView tvTipContent1 = rootView.findViewById(id);
      if (tvTipContent1 == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; this cast runs only after the three lookups
      // succeed.
      return new PopupMenuTipBinding((ConstraintLayout) rootView, ivContentTriangle, llTipContent,
          tvTipContent1);
    }
    // Example: if only tv_tip_content_1 is missing, the first two checks pass and id still holds
    // tv_tip_content_1 at the break, so the message ends with id/tv_tip_content_1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
