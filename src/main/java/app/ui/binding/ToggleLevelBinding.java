/*
 * Gives typed, final access to the views of the fragment_toggle_level layout. inflate creates the
 * tree from that layout, adds it to the parent only when asked, and then calls bind. bind looks up
 * sixteen children by id in a fixed order and throws a NullPointerException naming the first one
 * that is absent. The root must be a ConstraintLayout; it is exposed through rootView and getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ToggleLevelBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivClose;

  public final AppCompatImageView ivExpandOne;

  public final AppCompatImageView ivToCenter;

  public final AppCompatImageView ivToggleOne;

  public final LinearLayout linearExpandOne;

  public final LinearLayout linearToCenter;

  public final LinearLayout linearToggleOne;

  public final TextView tvExpandAll;

  public final TextView tvExpandOne;

  public final TextView tvExpandOneByOne;

  public final TextView tvToCenter;

  public final TextView tvToggleAll;

  public final TextView tvToggleOne;

  public final TextView tvToggleTitle;

  /**
   * Typed as plain View, so any view class may carry this id without a cast failure in bind.
   */
  public final View viewLine;

  /**
   * Takes the root plus the views bind found, in bind's order; it performs no null checks, so a
   * direct caller must supply non-null views from one inflated tree.
   */
  public ToggleLevelBinding(ConstraintLayout rootView,
      ConstraintLayout constraintTitle, AppCompatImageView ivClose,
      AppCompatImageView ivExpandOne, AppCompatImageView ivToCenter,
      AppCompatImageView ivToggleOne, LinearLayout linearExpandOne,
      LinearLayout linearToCenter, LinearLayout linearToggleOne,
      TextView tvExpandAll, TextView tvExpandOne,
      TextView tvExpandOneByOne, TextView tvToCenter,
      TextView tvToggleAll, TextView tvToggleOne,
      TextView tvToggleTitle, View viewLine) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivExpandOne = ivExpandOne;
    this.ivToCenter = ivToCenter;
    this.ivToggleOne = ivToggleOne;
    this.linearExpandOne = linearExpandOne;
    this.linearToCenter = linearToCenter;
    this.linearToggleOne = linearToggleOne;
    this.tvExpandAll = tvExpandAll;
    this.tvExpandOne = tvExpandOne;
    this.tvExpandOneByOne = tvExpandOneByOne;
    this.tvToCenter = tvToCenter;
    this.tvToggleAll = tvToggleAll;
    this.tvToggleOne = tvToggleOne;
    this.tvToggleTitle = tvToggleTitle;
    this.viewLine = viewLine;
  }

  /**
   * Returns the same ConstraintLayout held in rootView, the view a fragment would hand back as its
   * content.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding for a new tree each time it is called; when attachToParent is true, parent
   * must be non-null, because the root is added with addView rather than by the inflater.
   */
  public static ToggleLevelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent's LayoutParams be used while keeping
    // the inflated root as the returned view; a null parent is accepted here only when
    // attachToParent is false.
    View root = inflater.inflate(com.melnoro.mindmasterg.R.layout.fragment_toggle_level, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run on the fresh root, so a layout edit that drops or renames any required id
    // makes inflate itself throw.
    return bind(root);
  }

  /**
   * Uses a labeled block: each lookup stores its id in id first, and a null result breaks out to
   * the code that builds the exception, so the constructor runs only when all sixteen views exist.
   */
  public static ToggleLevelBinding bind(View rootView) {
    int id;
    missingId: {
      // If tv_expand_all were absent, the first eight lookups would succeed, the ninth would break
      // out with id set to tv_expand_all, and the exception would name that id.
      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_expand_one;
      AppCompatImageView ivExpandOne = rootView.findViewById(id);
      if (ivExpandOne == null) {
        break missingId;
      }

      id = R.id.iv_to_center;
      AppCompatImageView ivToCenter = rootView.findViewById(id);
      if (ivToCenter == null) {
        break missingId;
      }

      id = R.id.iv_toggle_one;
      AppCompatImageView ivToggleOne = rootView.findViewById(id);
      if (ivToggleOne == null) {
        break missingId;
      }

      id = R.id.linear_expand_one;
      LinearLayout linearExpandOne = rootView.findViewById(id);
      if (linearExpandOne == null) {
        break missingId;
      }

      id = R.id.linear_to_center;
      LinearLayout linearToCenter = rootView.findViewById(id);
      if (linearToCenter == null) {
        break missingId;
      }

      id = R.id.linear_toggle_one;
      LinearLayout linearToggleOne = rootView.findViewById(id);
      if (linearToggleOne == null) {
        break missingId;
      }

      id = R.id.tv_expand_all;
      TextView tvExpandAll = rootView.findViewById(id);
      if (tvExpandAll == null) {
        break missingId;
      }

      id = R.id.tv_expand_one;
      TextView tvExpandOne = rootView.findViewById(id);
      if (tvExpandOne == null) {
        break missingId;
      }

      id = R.id.tv_expand_one_by_one;
      TextView tvExpandOneByOne = rootView.findViewById(id);
      if (tvExpandOneByOne == null) {
        break missingId;
      }

      id = R.id.tv_to_center;
      TextView tvToCenter = rootView.findViewById(id);
      if (tvToCenter == null) {
        break missingId;
      }

      id = R.id.tv_toggle_all;
      TextView tvToggleAll = rootView.findViewById(id);
      if (tvToggleAll == null) {
        break missingId;
      }

      id = R.id.tv_toggle_one;
      TextView tvToggleOne = rootView.findViewById(id);
      if (tvToggleOne == null) {
        break missingId;
      }

      id = R.id.tv_toggle_title;
      TextView tvToggleTitle = rootView.findViewById(id);
      if (tvToggleTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups; a root of another type passes every check
      // above and then throws ClassCastException rather than NullPointerException.
      return new ToggleLevelBinding((ConstraintLayout) rootView, constraintTitle, ivClose,
          ivExpandOne, ivToCenter, ivToggleOne, linearExpandOne, linearToCenter, linearToggleOne,
          tvExpandAll, tvExpandOne, tvExpandOneByOne, tvToCenter, tvToggleAll, tvToggleOne,
          tvToggleTitle, viewLine);
    }
    // The name includes the package and type, so the message reads "Missing required view with ID:
    // " followed by, for example, the full name ending in id/view_line when only the last lookup
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
