/*
 * Binds the score dialog layout: inflate creates the tree and calls bind, which casts the root to
 * ConstraintLayout, checks seven required children by id, and either builds the binding or throws
 * with the first missing id's resource name. All fields are final references into that tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.rating.NiceRatingBar;
import com.melnoro.mindmasterg.R;

/** Viewbinding for {@code R.layout.dialog_score}. */
public final class ScoreDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind passes the cast root for both parameters.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Filled from R.id.rating_score, so the view under that id must be a NiceRatingBar or the
   * assignment throws ClassCastException.
   */
  @NonNull
  public final NiceRatingBar ratingScore;

  @NonNull
  public final TextView rejectText;

  /**
   * Filled from R.id.tv_score_app_score.
   */
  @NonNull
  public final TextView scoreAppText;

  @NonNull
  public final TextView scoreTitleText;

  @NonNull
  public final View bgView;

  @NonNull
  public final View line1View;

  @NonNull
  public final View line2View;

  public ScoreDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull NiceRatingBar ratingScore,
      @NonNull TextView rejectText, @NonNull TextView scoreAppText,
      @NonNull TextView scoreTitleText, @NonNull View bgView, @NonNull View line1View,
      @NonNull View line2View) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.ratingScore = ratingScore;
    this.rejectText = rejectText;
    this.scoreAppText = scoreAppText;
    this.scoreTitleText = scoreTitleText;
    this.bgView = bgView;
    this.line1View = line1View;
    this.line2View = line2View;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScoreDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the addView below attaches only when asked, and needs a non-null
    // parent then.
    View root = inflater.inflate(R.layout.dialog_score, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException before
      // any missing-view check runs; unlike the checks it never breaks out.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.rating_score;
      NiceRatingBar ratingScore = rootView.findViewById(id);
      if (ratingScore == null) {
        break missingId;
      }

      id = R.id.tv_reject;
      TextView rejectText = rootView.findViewById(id);
      if (rejectText == null) {
        break missingId;
      }

      id = R.id.tv_score_app_score;
      TextView scoreAppText = rootView.findViewById(id);
      if (scoreAppText == null) {
        break missingId;
      }

      id = R.id.tv_score_title;
      TextView scoreTitleText = rootView.findViewById(id);
      if (scoreTitleText == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.view_line1;
      View line1View = rootView.findViewById(id);
      if (line1View == null) {
        break missingId;
      }

      id = R.id.view_line2;
      View line2View = rootView.findViewById(id);
      if (line2View == null) {
        break missingId;
      }

      return new ScoreDialogBinding(rootLayout, rootLayout, ratingScore,
          rejectText, scoreAppText, scoreTitleText, bgView, line1View, line2View);
    }
    // For example, if view_line2 alone is absent, six checks pass, id is R.id.view_line2 when the
    // break happens, and the message ends with id/view_line2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
