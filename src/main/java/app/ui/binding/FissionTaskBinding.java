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

/**
 * Binds the views of a task layout whose root is a ConstraintLayout. There is no inflate or
 * getRoot; callers bind a view they already hold, and the root is not kept.
 */
public final class FissionTaskBinding {
  @NonNull
  public final FrameLayout frameFission1;

  @NonNull
  public final NumberProgressBar progressFission1;

  @NonNull
  public final TextView tvHadInvite1;

  @NonNull
  public final TextView tvProgressFission1;

  @NonNull
  public final TextView tvRedeemFission1;

  @NonNull
  public final TextView tvTaskDetail1;

  @NonNull
  public final TextView tvTaskTodoInvite1;

  /**
   * rootView, ivTask1, llTaskContent and tvTaskTitle are accepted but not stored. bind still
   * requires them to exist, so removing one from the layout makes binding fail even though no
   * field uses it.
   */
  public FissionTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameFission1, @NonNull AppCompatImageView ivTask1,
      @NonNull LinearLayout llTaskContent, @NonNull NumberProgressBar progressFission1,
      @NonNull TextView tvHadInvite1, @NonNull TextView tvProgressFission1,
      @NonNull TextView tvRedeemFission1, @NonNull TextView tvTaskDetail1,
      @NonNull AppCompatImageView tvTaskTitle, @NonNull TextView tvTaskTodoInvite1) {
    this.frameFission1 = frameFission1;
    this.progressFission1 = progressFission1;
    this.tvHadInvite1 = tvHadInvite1;
    this.tvProgressFission1 = tvProgressFission1;
    this.tvRedeemFission1 = tvRedeemFission1;
    this.tvTaskDetail1 = tvTaskDetail1;
    this.tvTaskTodoInvite1 = tvTaskTodoInvite1;
  }

  @NonNull
  public static FissionTaskBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      id = R.id.framelayout_fission1;
      FrameLayout frameFission1 = rootView.findViewById(id);
      if (frameFission1 == null) {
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
      NumberProgressBar progressFission1 = rootView.findViewById(id);
      if (progressFission1 == null) {
        break missingId;
      }

      id = R.id.tv_had_invite1;
      TextView tvHadInvite1 = rootView.findViewById(id);
      if (tvHadInvite1 == null) {
        break missingId;
      }

      id = R.id.tv_progress_fission1;
      TextView tvProgressFission1 = rootView.findViewById(id);
      if (tvProgressFission1 == null) {
        break missingId;
      }

      id = R.id.tv_redeem_fission1;
      TextView tvRedeemFission1 = rootView.findViewById(id);
      if (tvRedeemFission1 == null) {
        break missingId;
      }

      id = R.id.tv_task_detail1;
      TextView tvTaskDetail1 = rootView.findViewById(id);
      if (tvTaskDetail1 == null) {
        break missingId;
      }

      // The view under this id must be an AppCompatImageView; any other type throws
      // ClassCastException at this assignment.
      id = R.id.tv_task_title;
      AppCompatImageView tvTaskTitle = rootView.findViewById(id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_invite1;
      TextView tvTaskTodoInvite1 = rootView.findViewById(id);
      if (tvTaskTodoInvite1 == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a missing child is reported before a
      // wrong root type.
      return new FissionTaskBinding((ConstraintLayout) rootView, frameFission1, ivTask1,
          llTaskContent, progressFission1, tvHadInvite1, tvProgressFission1, tvRedeemFission1,
          tvTaskDetail1, tvTaskTitle, tvTaskTodoInvite1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
