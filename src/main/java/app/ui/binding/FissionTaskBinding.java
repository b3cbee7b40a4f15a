/*
 * Collects typed references to ten child views of a ConstraintLayout root by resource id. bind
 * looks them up in a fixed order and throws naming the first missing id; otherwise it hands all of
 * them to the constructor, which keeps seven fields and discards the root, ivTask1, llTaskContent
 * and tvTaskTitle. With no getRoot and no stored root, the root view is not reachable from an
 * instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;

public final class FissionTaskBinding {
  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final NumberProgressBar progressBar;

  @NonNull
  public final TextView takenLabel;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView redeemButton;

  @NonNull
  public final TextView tvTaskDetail1;

  @NonNull
  public final TextView taskButton;

  /**
   * rootView is typed as ConstraintLayout only here; bind's cast to that type is what enforces the
   * root's class.
   */
  public FissionTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout loadingLayout, @NonNull AppCompatImageView ivTask1,
      @NonNull LinearLayout llTaskContent, @NonNull NumberProgressBar progressBar,
      @NonNull TextView takenLabel, @NonNull TextView progressText,
      @NonNull TextView redeemButton, @NonNull TextView tvTaskDetail1,
      @NonNull AppCompatImageView tvTaskTitle, @NonNull TextView taskButton) {
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.takenLabel = takenLabel;
    this.progressText = progressText;
    this.redeemButton = redeemButton;
    this.tvTaskDetail1 = tvTaskDetail1;
    this.taskButton = taskButton;
  }

  @NonNull
  public static FissionTaskBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      // Unlike CommunityTypeBinding and ExportUnlockBinding, no cast happens before the lookups,
      // so a missing child is reported even when the root is not a ConstraintLayout.
      id = R.id.framelayout_fission1;
      FrameLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.iv_task1;
      AppCompatImageView ivTask1 = rootView.findViewById(id);
      if (ivTask1 == null) {
        break missingId;
      }

      id = R.id.ll_task_content;
      LinearLayout llTaskContent = rootView.findViewById(id);
      if (llTaskContent == null) {
        break missingId;
      }

      id = R.id.progress_fission1;
      NumberProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_had_invite1;
      TextView takenLabel = rootView.findViewById(id);
      if (takenLabel == null) {
        break missingId;
      }

      id = R.id.tv_progress_fission1;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.tv_redeem_fission1;
      TextView redeemButton = rootView.findViewById(id);
      if (redeemButton == null) {
        break missingId;
      }

      id = R.id.tv_task_detail1;
      TextView tvTaskDetail1 = rootView.findViewById(id);
      if (tvTaskDetail1 == null) {
        break missingId;
      }

      id = R.id.tv_task_title;
      // The tv_task_title id is read as an AppCompatImageView; the generic findViewById infers
      // that type from the assignment, so a view of another class under this id throws
      // ClassCastException here instead of the missing-view error.
      AppCompatImageView tvTaskTitle = rootView.findViewById(id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_invite1;
      TextView taskButton = rootView.findViewById(id);
      if (taskButton == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so a root of the wrong class surfaces
      // as ClassCastException at this point.
      return new FissionTaskBinding((ConstraintLayout) rootView, loadingLayout, ivTask1,
          llTaskContent, progressBar, takenLabel, progressText, redeemButton,
          tvTaskDetail1, tvTaskTitle, taskButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
