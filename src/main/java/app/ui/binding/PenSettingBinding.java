/*
 * Gives typed access to the views of the fragment_pen_setting layout: inflate builds the tree and
 * passes the root to bind, which checks seven views by id in order and throws a
 * NullPointerException naming the first absent one. Otherwise bind returns a binding that exposes
 * the root, two image views, two LinearLayouts and two TextViews.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class PenSettingBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivOnlyStylus;

  @NonNull
  public final AppCompatImageView ivStylusAndFinger;

  @NonNull
  public final LinearLayout layoutOnlyStylus;

  @NonNull
  public final LinearLayout layoutStylusAndFinger;

  @NonNull
  public final TextView tvOnlyStylus;

  @NonNull
  public final TextView tvStylusAndFinger;

  /**
   * cardBg and rootLayout are required but not stored; bind passes the cast root as both rootView
   * and rootLayout.
   */
  public PenSettingBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardBg,
      @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatImageView ivOnlyStylus, @NonNull AppCompatImageView ivStylusAndFinger,
      @NonNull LinearLayout layoutOnlyStylus, @NonNull LinearLayout layoutStylusAndFinger,
      @NonNull TextView tvOnlyStylus, @NonNull TextView tvStylusAndFinger) {
    this.rootView = rootView;
    this.ivOnlyStylus = ivOnlyStylus;
    this.ivStylusAndFinger = ivStylusAndFinger;
    this.layoutOnlyStylus = layoutOnlyStylus;
    this.layoutStylusAndFinger = layoutStylusAndFinger;
    this.tvOnlyStylus = tvOnlyStylus;
    this.tvStylusAndFinger = tvStylusAndFinger;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. When attachToParent is true it must be non-null,
    // since the view is attached by the addView call below.
    View root = inflater.inflate(R.layout.fragment_pen_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenSettingBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.card_bg;
      // card_bg is the only lookup made before the root is cast, so a layout without it reports
      // card_bg even if its root is not a ConstraintLayout.
      CardView cardBg = rootView.findViewById(id);
      if (cardBg == null) {
        break missingId;
      }

      // From here on, a root that is not a ConstraintLayout fails with ClassCastException before
      // the remaining six lookups run.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.iv_only_stylus;
      AppCompatImageView ivOnlyStylus = rootView.findViewById(id);
      if (ivOnlyStylus == null) {
        break missingId;
      }

      id = R.id.iv_stylus_and_finger;
      AppCompatImageView ivStylusAndFinger = rootView.findViewById(id);
      if (ivStylusAndFinger == null) {
        break missingId;
      }

      id = R.id.layout_only_stylus;
      LinearLayout layoutOnlyStylus = rootView.findViewById(id);
      if (layoutOnlyStylus == null) {
        break missingId;
      }

      id = R.id.layout_stylus_and_finger;
      LinearLayout layoutStylusAndFinger = rootView.findViewById(id);
      if (layoutStylusAndFinger == null) {
        break missingId;
      }

      id = R.id.tv_only_stylus;
      TextView tvOnlyStylus = rootView.findViewById(id);
      if (tvOnlyStylus == null) {
        break missingId;
      }

      id = R.id.tv_stylus_and_finger;
      TextView tvStylusAndFinger = rootView.findViewById(id);
      if (tvStylusAndFinger == null) {
        break missingId;
      }

      // root fills both the rootView and rootLayout slots. cardBg is passed only to satisfy the
      // constructor and is dropped there.
      return new PenSettingBinding(root, cardBg, root, ivOnlyStylus, ivStylusAndFinger,
          layoutOnlyStylus, layoutStylusAndFinger, tvOnlyStylus, tvStylusAndFinger);
    }
    // For a layout that lacks tv_stylus_and_finger, id still holds R.id.tv_stylus_and_finger from
    // its failed lookup, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
