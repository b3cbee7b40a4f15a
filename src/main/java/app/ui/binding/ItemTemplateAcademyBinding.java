/*
 * Gives typed access to the views of the item_template_academy layout: inflate builds the view
 * tree and hands its root to bind, which looks up the banner image by id and either returns a
 * binding or throws a NullPointerException naming the absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.CustomRoundImageView;
import com.melnoro.mindmasterg.R;

public final class ItemTemplateAcademyBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomRoundImageView ivAcademyBanner;

  /**
   * rootLayout is required but not stored; bind passes the same cast root as both rootView and
   * rootLayout.
   */
  public ItemTemplateAcademyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull CustomRoundImageView ivAcademyBanner) {
    this.rootView = rootView;
    this.ivAcademyBanner = ivAcademyBanner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateAcademyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root here. The view is added by hand below, so
    // when attachToParent is true parent must be non-null.
    View root = inflater.inflate(R.layout.item_template_academy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateAcademyBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the view that was not found.
    int id;
    // id holds the id of the lookup last tried, so at the throw it names exactly the view that
    // failed. A successful lookup returns from inside the block and never reaches the throw.
    missingId: {
      // A root that is not a ConstraintLayout fails with ClassCastException here, before the
      // banner lookup runs.
      ConstraintLayout rootView0 = (ConstraintLayout) rootView;

      id = R.id.iv_academy_banner;
      CustomRoundImageView ivAcademyBanner = rootView.findViewById(id);
      if (ivAcademyBanner == null) {
        break missingId;
      }

      return new ItemTemplateAcademyBinding(rootView0, rootView0, ivAcademyBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
