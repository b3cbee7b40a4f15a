/*
 * Binds fragment_page_background_container, whose root is a LinearLayout holding two text views
 * and a ViewPager2. inflate builds the tree and hands it to bind, which looks up the three
 * children by id in order and throws a NullPointerException naming the first one absent; a binding
 * returned by bind holds no null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class PageBackgroundContainerBinding {

  public final LinearLayout rootView;

  public final TextView tvCheckMindmap;
  public final TextView tvCheckOutline;
  public final ViewPager2 viewpagerContainer;

  public PageBackgroundContainerBinding(
      LinearLayout rootView,
      TextView tvCheckMindmap,
      TextView tvCheckOutline,
      ViewPager2 viewpagerContainer) {
    this.rootView = rootView;
    this.tvCheckMindmap = tvCheckMindmap;
    this.tvCheckOutline = tvCheckOutline;
    this.viewpagerContainer = viewpagerContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageBackgroundContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating with false, so the view handed to bind is
    // the layout root, not parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_page_background_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageBackgroundContainerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.tv_check_mindmap;
      TextView tvCheckMindmap = rootView.findViewById(id);
      if (tvCheckMindmap == null) {
        break missingId;
      }

      id = R.id.tv_check_outline;
      TextView tvCheckOutline = rootView.findViewById(id);
      if (tvCheckOutline == null) {
        break missingId;
      }

      id = R.id.viewpager_container;
      ViewPager2 viewpagerContainer = rootView.findViewById(id);
      if (viewpagerContainer == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a missing child is reported before a
      // root of the wrong type raises ClassCastException.
      return new PageBackgroundContainerBinding((LinearLayout) rootView, tvCheckMindmap,
          tvCheckOutline, viewpagerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
