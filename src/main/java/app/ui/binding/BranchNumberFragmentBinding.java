/*
 * Holds direct references to the views of one inflated layout so callers skip repeated lookups.
 * inflate builds the view tree, optionally attaches it, and passes the root to bind. bind finds
 * each required child by ID in a fixed order and builds the holder only when all of them are
 * present. Otherwise it throws a NullPointerException that names the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class BranchNumberFragmentBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivBack;

  public final RecyclerView recyclerNumberLevel;

  public final RecyclerView recyclerNumberStyle;

  public final TextView tvTitle;

  public final View viewLine;

  public BranchNumberFragmentBinding(ConstraintLayout rootView,
      ConstraintLayout constraintTitle, AppCompatImageView ivBack,
      RecyclerView recyclerNumberLevel, RecyclerView recyclerNumberStyle,
      TextView tvTitle, View viewLine) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.recyclerNumberLevel = recyclerNumberLevel;
    this.recyclerNumberStyle = recyclerNumberStyle;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BranchNumberFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout parameters while keeping the
    // returned view as the layout root. The parent must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_branch_number2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BranchNumberFragmentBinding bind(View rootView) {
    int id;
    // Every break jumps past the return to the throw below, with id still set to the ID just
    // tried, so the message names the first absent view. For example, a missing iv_back is
    // reported by that resource's name.
    missingId: {
      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.recycler_number_level;
      RecyclerView recyclerNumberLevel = rootView.findViewById(id);
      if (recyclerNumberLevel == null) {
        break missingId;
      }

      id = R.id.recycler_number_style;
      RecyclerView recyclerNumberStyle = rootView.findViewById(id);
      if (recyclerNumberStyle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout; any other root type throws ClassCastException
      // here, which is reached only after all child lookups succeed.
      return new BranchNumberFragmentBinding((ConstraintLayout) rootView, constraintTitle, ivBack,
          recyclerNumberLevel, recyclerNumberStyle, tvTitle, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
