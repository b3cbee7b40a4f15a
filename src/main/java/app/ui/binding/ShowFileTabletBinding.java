/*
 * Binds the views of the activity_show_file_tablet layout into one holder. A one-argument inflate
 * delegates to the three-argument form with no parent and no attaching. bind then finds each
 * required view by ID and throws a NullPointerException that names the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ShowFileTabletBinding {
  public final ConstraintLayout rootView;

  public final FrameLayout frameFragmentContainer;

  public final FrameLayout frameLoading;

  public final FrameLayout frameMenuContainer;

  /**
   * Same object as rootView; bind passes the cast root for both.
   */
  public final ConstraintLayout constraintContainer;

  /**
   * Found under the progressBar_show ID.
   */
  public final ProgressBar progressBar;

  public final TextView tvProgressBar;

  public ShowFileTabletBinding(ConstraintLayout rootView,
      FrameLayout frameFragmentContainer, FrameLayout frameLoading,
      FrameLayout frameMenuContainer, ConstraintLayout constraintContainer,
      LinearLayout llProgressBar, ProgressBar progressBar,
      FrameLayout revealContainer, TextView tvProgressBar,
      ConstraintLayout viewBg) {
    this.rootView = rootView;
    this.frameFragmentContainer = frameFragmentContainer;
    this.frameLoading = frameLoading;
    this.frameMenuContainer = frameMenuContainer;
    this.constraintContainer = constraintContainer;
    this.progressBar = progressBar;
    this.tvProgressBar = tvProgressBar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ShowFileTabletBinding inflate(LayoutInflater inflater) {
    // With a null parent and no attaching, the root takes no layout parameters from a parent, and
    // the null is never passed to addView.
    return inflate(inflater, null, false);
  }

  public static ShowFileTabletBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root; addView attaches it
    // only when requested.
    View root = inflater.inflate(R.layout.activity_show_file_tablet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShowFileTabletBinding bind(View rootView) {
    int id;
    // The labeled block sends every failed lookup to the throw after it, with id still holding the
    // ID that failed.
    missingId: {
      id = R.id.frame_fragment_container;
      FrameLayout frameFragmentContainer = rootView.findViewById(id);
      if (frameFragmentContainer == null) {
        break missingId;
      }

      id = R.id.frame_loading;
      FrameLayout frameLoading = rootView.findViewById(id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.frame_menu_container;
      FrameLayout frameMenuContainer = rootView.findViewById(id);
      if (frameMenuContainer == null) {
        break missingId;
      }

      // The cast sits between lookups. If frame_fragment_container, frame_loading or
      // frame_menu_container is missing, that is reported first; otherwise a non-ConstraintLayout
      // root throws ClassCastException here before the later IDs are checked.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

      id = R.id.ll_progressBar;
      LinearLayout llProgressBar = rootView.findViewById(id);
      if (llProgressBar == null) {
        break missingId;
      }

      id = R.id.progressBar_show;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reveal_container;
      FrameLayout revealContainer = rootView.findViewById(id);
      if (revealContainer == null) {
        break missingId;
      }

      id = R.id.tv_progressBar;
      TextView tvProgressBar = rootView.findViewById(id);
      if (tvProgressBar == null) {
        break missingId;
      }

      // view_bg is looked up as a ConstraintLayout; a view of another type under that ID fails the
      // assignment with ClassCastException rather than the missing-view error.
      id = R.id.view_bg;
      ConstraintLayout viewBg = rootView.findViewById(id);
      if (viewBg == null) {
        break missingId;
      }

      return new ShowFileTabletBinding(constraintContainer, frameFragmentContainer,
          frameLoading, frameMenuContainer, constraintContainer, llProgressBar, progressBar,
          revealContainer, tvProgressBar, viewBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
