/*
 * Gives typed references to the views of the dialog_feedback_mail layout. inflate creates the
 * tree, optionally adds it to a parent, and hands the root to bind. bind resolves the seven
 * required ids in a fixed order and builds the binding only when all are present. Otherwise it
 * throws a NullPointerException naming the first id missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

@SuppressWarnings("ALL")
public final class FeedbackMailBinding {
  /**
   * The root passed to bind; the constructor also receives it as last.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText etFeedbackContent;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final RecyclerView recyclerFeedbackPics;

  @NonNull
  public final TextView tvAddExtImg;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvNext;

  /**
   * Copies the supplied views into the final fields; bind guarantees each argument is non-null.
   */
  public FeedbackMailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout last, @NonNull EditText etFeedbackContent,
      @NonNull FrameLayout framePics, @NonNull AppCompatImageView ivClose,
      @NonNull RecyclerView recyclerFeedbackPics, @NonNull TextView tvAddExtImg,
      @NonNull TextView tvDescription, @NonNull TextView tvNext) {
    this.rootView = rootView;
    this.etFeedbackContent = etFeedbackContent;
    this.ivClose = ivClose;
    this.recyclerFeedbackPics = recyclerFeedbackPics;
    this.tvAddExtImg = tvAddExtImg;
    this.tvDescription = tvDescription;
    this.tvNext = tvNext;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; attaching is done separately below, so
    // the root view is returned rather than the parent.
    View root = inflater.inflate(R.layout.dialog_feedback_mail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackMailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another type fails with
      // ClassCastException rather than a missing-id error.
      ConstraintLayout last = (ConstraintLayout) rootView;
      id = R.id.et_feedback_content;
      EditText etFeedbackContent = rootView.findViewById(id);
      if (etFeedbackContent == null) {
        break missingId;
      }

      // frame_pics must exist in the tree even though the constructor is the only place it is
      // passed.
      id = R.id.frame_pics;
      FrameLayout framePics = rootView.findViewById(id);
      if (framePics == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.recycler_feedback_pics;
      RecyclerView recyclerFeedbackPics = rootView.findViewById(id);
      if (recyclerFeedbackPics == null) {
        break missingId;
      }

      id = R.id.tv_add_ext_img;
      TextView tvAddExtImg = rootView.findViewById(id);
      if (tvAddExtImg == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views.
      return new FeedbackMailBinding((ConstraintLayout) rootView, last, etFeedbackContent,
          framePics, ivClose, recyclerFeedbackPics, tvAddExtImg, tvDescription, tvNext);
    }
    // For example, if the tree lacks tv_next, id still holds that id, and the message ends in
    // id/tv_next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
