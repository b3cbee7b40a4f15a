/*
 * Binds the list_footer_layout layout, which holds a ProgressBar and a text view under a
 * ConstraintLayout root. inflate always finishes in bind. bind throws NullPointerException naming
 * whichever of its two ids is absent first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ListFooterBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * bind passes the cast layout root here too, so container and rootView are the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TextView tvFooterLoading;

  public ListFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ProgressBar loadingProgressBar,
      @NonNull TextView tvFooterLoading) {
    this.rootView = rootView;
    this.container = container;
    this.loadingProgressBar = loadingProgressBar;
    this.tvFooterLoading = tvFooterLoading;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_footer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFooterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast is the first step, so a root that is not a ConstraintLayout throws
      // ClassCastException before either lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The progress bar comes from loading_template_more, an id unlike its field name.
      id = R.id.loading_template_more;
      ProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_footer_loading;
      TextView tvFooterLoading = rootView.findViewById(id);
      if (tvFooterLoading == null) {
        break missingId;
      }

      return new ListFooterBinding((ConstraintLayout) rootView, container, loadingProgressBar,
          tvFooterLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
