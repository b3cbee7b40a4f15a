/*
 * Binds the dialog_tablet_publish_work layout, whose ConstraintLayout root holds a publish card,
 * loading and publish frames, a progress bar, several text views and two plain views. inflate
 * builds the tree and hands its root to bind. bind checks ten children by id, casts the root, and
 * then builds the binding or throws with the first missing id. The progress bar must be present
 * for bind to succeed, but no field keeps it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class TabletPublishBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView publishCard;

  @NonNull
  public final FrameLayout loadingFrame;

  @NonNull
  public final FrameLayout publishFrame;

  @NonNull
  public final TextView publishText;

  @NonNull
  public final TextView publishBackText;

  @NonNull
  public final TextView publishTitleText;

  @NonNull
  public final TextView toContentText;

  @NonNull
  public final View viewBgPortrait;

  @NonNull
  public final View viewRoot;

  /**
   * Takes the root twice, as rootView and as root, plus publishProgress. Only the arguments
   * assigned below become fields, and none of them is checked for null.
   */
  public TabletPublishBinding(@NonNull ConstraintLayout rootView, @NonNull CardView publishCard,
      @NonNull ConstraintLayout root, @NonNull FrameLayout loadingFrame,
      @NonNull FrameLayout publishFrame, @NonNull ProgressBar publishProgress,
      @NonNull TextView publishText, @NonNull TextView publishBackText,
      @NonNull TextView publishTitleText, @NonNull TextView toContentText,
      @NonNull View viewBgPortrait, @NonNull View viewRoot) {
    this.rootView = rootView;
    this.publishCard = publishCard;
    this.loadingFrame = loadingFrame;
    this.publishFrame = publishFrame;
    this.publishText = publishText;
    this.publishBackText = publishBackText;
    this.publishTitleText = publishTitleText;
    this.toContentText = toContentText;
    this.viewBgPortrait = viewBgPortrait;
    this.viewRoot = viewRoot;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletPublishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_tablet_publish_work, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletPublishBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.card_publish;
      CardView publishCard = rootView.findViewById(id);
      if (publishCard == null) {
        break missingId;
      }

      // The cast sits after the card_publish lookup, so a root of the wrong type throws
      // ClassCastException there, unless card_publish was already missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.frame_loading;
      FrameLayout loadingFrame = rootView.findViewById(id);
      if (loadingFrame == null) {
        break missingId;
      }

      id = R.id.frame_publish;
      FrameLayout publishFrame = rootView.findViewById(id);
      if (publishFrame == null) {
        break missingId;
      }

      // Required like the other children, so a layout without progress_publish makes bind throw,
      // even though no field holds the progress bar.
      id = R.id.progress_publish;
      ProgressBar publishProgress = rootView.findViewById(id);
      if (publishProgress == null) {
        break missingId;
      }

      id = R.id.tv_publish;
      TextView publishText = rootView.findViewById(id);
      if (publishText == null) {
        break missingId;
      }

      id = R.id.tv_publish_back;
      TextView publishBackText = rootView.findViewById(id);
      if (publishBackText == null) {
        break missingId;
      }

      id = R.id.tv_publish_title;
      TextView publishTitleText = rootView.findViewById(id);
      if (publishTitleText == null) {
        break missingId;
      }

      id = R.id.tv_to_content;
      TextView toContentText = rootView.findViewById(id);
      if (toContentText == null) {
        break missingId;
      }

      id = R.id.view_bg_portrait;
      View viewBgPortrait = rootView.findViewById(id);
      if (viewBgPortrait == null) {
        break missingId;
      }

      // Found by id like the other children and stored as viewRoot, which is a separate field from
      // the cast root kept as rootView.
      id = R.id.view_root;
      View viewRoot = rootView.findViewById(id);
      if (viewRoot == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. rootView is cast once more for the rootView
      // argument, and root is passed alongside it.
      return new TabletPublishBinding((ConstraintLayout) rootView, publishCard, root, loadingFrame,
          publishFrame, publishProgress, publishText, publishBackText, publishTitleText,
          toContentText, viewBgPortrait, viewRoot);
    }
    // id holds the id of the lookup that failed, so the thrown message names that view by its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
