/*
 * Binds a page layout with a constraint_title container, a back icon, a title TextView, a
 * view_line View and a RecyclerView. inflate creates the tree and passes its root to bind. bind
 * requires all five ids and a ConstraintLayout root, then returns a filled binding or throws
 * naming the first absent id.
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
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class PageLayoutFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintTitle;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final RecyclerView recyclerviewLayout;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewLine;

  public PageLayoutFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintTitle, @NonNull AppCompatImageView ivBack,
      @NonNull RecyclerView recyclerviewLayout, @NonNull TextView tvTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.constraintTitle = constraintTitle;
    this.ivBack = ivBack;
    this.recyclerviewLayout = recyclerviewLayout;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageLayoutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching is done below when requested, and that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageLayoutFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A null lookup breaks out of the block with id left on the missing view; all five views must
    // be found to reach the return.
    missingId: {
      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = (AppCompatImageView) rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      // The list must be a RecyclerView; another class under this id fails the cast before the
      // null check runs.
      id = R.id.recyclerview_layout;
      RecyclerView recyclerviewLayout = (RecyclerView) rootView.findViewById(id);
      if (recyclerviewLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child has been found.
      return new PageLayoutFragmentBinding((ConstraintLayout) rootView, constraintTitle, ivBack,
          recyclerviewLayout, tvTitle, viewLine);
    }
    // The saved id becomes a resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
