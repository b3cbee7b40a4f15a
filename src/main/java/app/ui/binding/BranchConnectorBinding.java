/*
 * Holds typed references to the child views of the fragment_branch_connector layout, so callers
 * look each one up only once. Either inflate method builds the view tree and hands its root to
 * bind. bind checks the required ids in a fixed order and returns a filled binding, or throws
 * naming the first id it could not find. The root itself must be a ConstraintLayout.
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

public final class BranchConnectorBinding {
  /**
   * Root of the inflated tree, also returned by getRoot; bind casts the root to ConstraintLayout
   * only after every lookup has succeeded.
   */
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivBack;

  public final RecyclerView recyclerConnector;

  public final TextView tvTitle;

  public final View viewLine;

  public BranchConnectorBinding(ConstraintLayout rootView,
      ConstraintLayout constraintTitle, AppCompatImageView ivBack, RecyclerView recyclerConnector,
      TextView tvTitle, View viewLine) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.recyclerConnector = recyclerConnector;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BranchConnectorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params from the parent without
    // attaching, and addView below then uses those params; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_branch_connector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BranchConnectorBinding bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      // constraint_title is checked first, so if it is absent the error names it even when later
      // views are missing too.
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

      id = R.id.recycler_conector;
      RecyclerView recyclerConnector = rootView.findViewById(id);
      if (recyclerConnector == null) {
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

      return new BranchConnectorBinding((ConstraintLayout) rootView,
          constraintTitle, ivBack, recyclerConnector, tvTitle, viewLine);
    }
    // getResourceName gives the full package:id/entry form; if iv_back and tv_title were both
    // missing, only iv_back would be named, since it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
