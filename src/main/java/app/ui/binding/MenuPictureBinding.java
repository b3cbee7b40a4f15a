/*
 * Gives typed access to the title bar, back image, list and divider of the fragment_menu_picture
 * layout, under a ConstraintLayout root. inflate creates the tree, optionally attaches it to the
 * given parent, and passes the root to bind. bind resolves five ids in order and stops at the
 * first one absent, reporting it by resource name in a NullPointerException.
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

public final class MenuPictureBinding {
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivBack;

  public final RecyclerView recyclerFile;

  public final TextView tvTitle;

  public final View viewLine;

  public MenuPictureBinding(ConstraintLayout rootView,
      ConstraintLayout constraintTitle, AppCompatImageView ivBack, RecyclerView recyclerFile,
      TextView tvTitle, View viewLine) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.recyclerFile = recyclerFile;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MenuPictureBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then calling addView keeps the parent-derived layout params;
    // a null parent with attachToParent true would fail at addView.
    View root = inflater.inflate(R.layout.fragment_menu_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MenuPictureBinding bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      // Lookups run in this order, so a layout missing both constraint_title and recycler_file
      // reports only constraint_title.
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

      id = R.id.recycler_file;
      RecyclerView recyclerFile = rootView.findViewById(id);
      if (recyclerFile == null) {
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

      // The root is cast only here, after all five children were found, so a non-ConstraintLayout
      // root surfaces as a ClassCastException.
      return new MenuPictureBinding((ConstraintLayout) rootView, constraintTitle,
          ivBack, recyclerFile, tvTitle, viewLine);
    }
    // The message carries the full resource name, for example with the id entry recycler_file when
    // that list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
