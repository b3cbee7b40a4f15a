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
 * Binds one fission task item. Unlike the others it has no rootView field, getRoot or inflate, so
 * callers keep the root they passed to bind.
 */
public final class ItemFissionTaskBinding {
  @NonNull
  public final FrameLayout frameFission;

  @NonNull
  public final NumberProgressBar progressFission;

  @NonNull
  public final TextView tvHadInvite;

  @NonNull
  public final TextView tvProgressFission;

  @NonNull
  public final TextView tvRedeemFission;

  @NonNull
  public final TextView tvTaskDetail;

  @NonNull
  public final TextView tvTaskTodoInvite;

  public ItemFissionTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameFission, @NonNull AppCompatImageView ivTask3,
      @NonNull LinearLayout llTaskContent, @NonNull NumberProgressBar progressFission,
      @NonNull TextView tvHadInvite, @NonNull TextView tvProgressFission,
      @NonNull TextView tvRedeemFission, @NonNull TextView tvTaskDetail,
      @NonNull AppCompatImageView tvTaskTitle, @NonNull TextView tvTaskTodoInvite) {
    this.frameFission = frameFission;
    this.progressFission = progressFission;
    this.tvHadInvite = tvHadInvite;
    this.tvProgressFission = tvProgressFission;
    this.tvRedeemFission = tvRedeemFission;
    this.tvTaskDetail = tvTaskDetail;
    this.tvTaskTodoInvite = tvTaskTodoInvite;
  }

  @NonNull
  public static ItemFissionTaskBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Most ids end in 3 while the field names drop it; for example, tvHadInvite reads
      // tv_had_invite3. tv_task_title has no suffix.
      id = R.id.framelayout_fission3;
      FrameLayout frameFission = rootView.findViewById(id);
      if (frameFission == null) {
        break missingId;
      }

      // iv_task3 and ll_task_content are required: bind throws if either is absent, even though no
      // field holds them.
      id = R.id.iv_task3;
      AppCompatImageView ivTask3 = rootView.findViewById(id);
      if (ivTask3 == null) {
        break missingId;
      }

      id = R.id.ll_task_content;
      LinearLayout llTaskContent = rootView.findViewById(id);
      if (llTaskContent == null) {
        break missingId;
      }

      id = R.id.progress_fission3;
      NumberProgressBar progressFission = rootView.findViewById(id);
      if (progressFission == null) {
        break missingId;
      }

      id = R.id.tv_had_invite3;
      TextView tvHadInvite = rootView.findViewById(id);
      if (tvHadInvite == null) {
        break missingId;
      }

      id = R.id.tv_progress_fission3;
      TextView tvProgressFission = rootView.findViewById(id);
      if (tvProgressFission == null) {
        break missingId;
      }

      id = R.id.tv_redeem_fission3;
      TextView tvRedeemFission = rootView.findViewById(id);
      if (tvRedeemFission == null) {
        break missingId;
      }

      id = R.id.tv_task_detail3;
      TextView tvTaskDetail = rootView.findViewById(id);
      if (tvTaskDetail == null) {
        break missingId;
      }

      // tv_task_title is read as an AppCompatImageView, so the view under that id must be one. A
      // TextView there throws ClassCastException.
      id = R.id.tv_task_title;
      AppCompatImageView tvTaskTitle = rootView.findViewById(id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_invite3;
      TextView tvTaskTodoInvite = rootView.findViewById(id);
      if (tvTaskTodoInvite == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a non-ConstraintLayout root fails only
      // once all views were found.
      return new ItemFissionTaskBinding((ConstraintLayout) rootView, frameFission, ivTask3,
          llTaskContent, progressFission, tvHadInvite, tvProgressFission, tvRedeemFission,
          tvTaskDetail, tvTaskTitle, tvTaskTodoInvite);
    }
    // Only the first missing id, in lookup order, is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
