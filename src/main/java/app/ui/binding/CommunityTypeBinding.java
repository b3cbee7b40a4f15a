/*
 * Wraps an inflated community type chooser view tree so callers reach its children through typed
 * final fields instead of repeated id lookups. The static bind method casts the root, looks up
 * each required child in a fixed order, and either passes them all to the constructor or throws
 * naming the first absent id. Once built, the object holds no mutable state; every field points
 * into the view tree that was passed to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Binds the community type chooser layout. The root and eight views are kept; both icon images
 * are checked for presence but dropped by the constructor.
 */
public final class CommunityTypeBinding {
  /**
   * Same object as the root passed to bind; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout firstTypeLayout;

  @NonNull
  public final ConstraintLayout secondTypeLayout;

  @NonNull
  public final AppCompatImageView ivFirstTypeSelect;

  @NonNull
  public final AppCompatImageView ivSecondTypeSelect;

  @NonNull
  public final LinearLayout typeContentLayout;

  @NonNull
  public final TextView gridTypeText;

  @NonNull
  public final TextView linearTypeText;

  @NonNull
  public final TextView titleText;

  /**
   * bind passes the root for both rootView and rootLayout; only the first is stored.
   */
  public CommunityTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout firstTypeLayout, @NonNull ConstraintLayout secondTypeLayout,
      @NonNull AppCompatImageView gridIconImage, @NonNull AppCompatImageView ivFirstTypeSelect,
      @NonNull AppCompatImageView linearIconImage,
      @NonNull AppCompatImageView ivSecondTypeSelect, @NonNull LinearLayout typeContentLayout,
      @NonNull TextView gridTypeText, @NonNull TextView linearTypeText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.firstTypeLayout = firstTypeLayout;
    this.secondTypeLayout = secondTypeLayout;
    this.ivFirstTypeSelect = ivFirstTypeSelect;
    this.ivSecondTypeSelect = ivSecondTypeSelect;
    this.typeContentLayout = typeContentLayout;
    this.gridTypeText = gridTypeText;
    this.linearTypeText = linearTypeText;
    this.titleText = titleText;
  }

  @NonNull
  public static CommunityTypeBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-view error.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;
      // id is overwritten before every lookup so that, on break, it holds exactly the id that was
      // not found. Lookups run in this order and stop at the first miss: if both
      // constraint_grid_type and tv_community_type_title are absent, only constraint_grid_type is
      // reported.
      id = R.id.constraint_grid_type;
      ConstraintLayout firstTypeLayout = rootView.findViewById(id);
      if (firstTypeLayout == null) {
        break missingId;
      }

      id = R.id.constraint_linear_type;
      ConstraintLayout secondTypeLayout = rootView.findViewById(id);
      if (secondTypeLayout == null) {
        break missingId;
      }

      id = R.id.iv_community_type_grid;
      AppCompatImageView gridIconImage = rootView.findViewById(id);
      if (gridIconImage == null) {
        break missingId;
      }

      id = R.id.iv_community_type_grid_check;
      AppCompatImageView ivFirstTypeSelect = rootView.findViewById(id);
      if (ivFirstTypeSelect == null) {
        break missingId;
      }

      id = R.id.iv_community_type_linear;
      AppCompatImageView linearIconImage = rootView.findViewById(id);
      if (linearIconImage == null) {
        break missingId;
      }

      id = R.id.iv_community_type_linear_check;
      AppCompatImageView ivSecondTypeSelect = rootView.findViewById(id);
      if (ivSecondTypeSelect == null) {
        break missingId;
      }

      id = R.id.linear_community_content;
      LinearLayout typeContentLayout = rootView.findViewById(id);
      if (typeContentLayout == null) {
        break missingId;
      }

      id = R.id.tv_community_type_grid;
      TextView gridTypeText = rootView.findViewById(id);
      if (gridTypeText == null) {
        break missingId;
      }

      id = R.id.tv_community_type_linear;
      TextView linearTypeText = rootView.findViewById(id);
      if (linearTypeText == null) {
        break missingId;
      }

      id = R.id.tv_community_type_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new CommunityTypeBinding(rootView2, rootView2, firstTypeLayout, secondTypeLayout,
          gridIconImage, ivFirstTypeSelect, linearIconImage, ivSecondTypeSelect, typeContentLayout,
          gridTypeText, linearTypeText, titleText);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }


  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
