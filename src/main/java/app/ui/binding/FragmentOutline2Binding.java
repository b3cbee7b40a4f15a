/*
 * Gives typed access to the fragment_outline2 layout. inflate builds it and passes the root to
 * bind. bind finds the edit row, two menu containers and the recycler list by id, wraps each
 * container in its own nested binding, and throws NullPointerException with the resource name of
 * the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class FragmentOutline2Binding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layoutEdit;

  /**
   * Holds a binding object rather than a view; it is built from the container found under
   * layout_menu_bottom_container.
   */
  @NonNull
  public final TextStyleMenuBinding layoutMenuBottomContainer;

  @NonNull
  public final EditMenuBinding2 layoutMenuTopContainer;

  /**
   * Set from the same cast of the root as rootView, so both fields refer to one object.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final RecyclerView recyclerviewOutline;

  public FragmentOutline2Binding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutEdit,
      @NonNull TextStyleMenuBinding layoutMenuBottomContainer,
      @NonNull EditMenuBinding2 layoutMenuTopContainer,
      @NonNull ConstraintLayout constraintRoot,
      @NonNull RecyclerView recyclerviewOutline) {
    this.rootView = rootView;
    this.layoutEdit = layoutEdit;
    this.layoutMenuBottomContainer = layoutMenuBottomContainer;
    this.layoutMenuTopContainer = layoutMenuTopContainer;
    this.constraintRoot = constraintRoot;
    this.recyclerviewOutline = recyclerviewOutline;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOutline2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root, while parent still supplies its layout
    // params.
    View root = inflater.inflate(R.layout.fragment_outline2, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutline2Binding bind(@NonNull View rootView) {
    // id holds the view being looked up; breaking out reports it as missing.
    int id;
    missingId: {
      id = R.id.layout_edit;
      LinearLayout layoutEdit = rootView.findViewById(id);
      if (layoutEdit == null) {
        break missingId;
      }

      id = R.id.layout_menu_bottom_container;
      // Fetched as a plain View because only the nested bind uses it; a missing container breaks
      // out before that bind is reached.
      View layoutMenuBottomContainer = rootView.findViewById(id);
      if (layoutMenuBottomContainer == null) {
        break missingId;
      }
      // Only the container, not rootView, is passed on to the nested binding.
      TextStyleMenuBinding binding_layoutMenuBottomContainer = TextStyleMenuBinding.bind(layoutMenuBottomContainer);

      id = R.id.layout_menu_top_container;
      View layoutMenuTopContainer = rootView.findViewById(id);
      if (layoutMenuTopContainer == null) {
        break missingId;
      }
      EditMenuBinding2 binding_layoutMenuTopContainer = EditMenuBinding2.bind(layoutMenuTopContainer);

      // Throws ClassCastException if the root is not a ConstraintLayout. It runs after both nested
      // binds but before the recyclerview_outline check, so a wrong root type is reported ahead of
      // a missing list.
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      id = R.id.recyclerview_outline;
      RecyclerView recyclerviewOutline = rootView.findViewById(id);
      if (recyclerviewOutline == null) {
        break missingId;
      }

      return new FragmentOutline2Binding((ConstraintLayout) rootView, layoutEdit,
          binding_layoutMenuBottomContainer, binding_layoutMenuTopContainer, constraintRoot,
          recyclerviewOutline);
    }
    // For example, a missing recyclerview_outline gives a message ending in
    // id/recyclerview_outline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
