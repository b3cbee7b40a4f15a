/*
 * Binds the views of one fission task item whose root is a ConstraintLayout. It has no inflate, no
 * getRoot and no root field, so callers pass an already inflated view to bind and keep their own
 * reference to the root. bind checks ten ids in order and throws NullPointerException with the
 * resource name of the first one absent.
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

public final class ItemFissionTaskBinding {
  /**
   * Read from framelayout_fission3.
   */
  @NonNull
  public final FrameLayout loadingLayout;

  /**
   * Read from progress_fission3.
   */
  @NonNull
  public final NumberProgressBar progressBar;

  @NonNull
  public final TextView takenLabel;

  /**
   * Read from tv_progress_fission3.
   */
  @NonNull
  public final TextView progressText;

  /**
   * Read from tv_redeem_fission3 and typed as TextView.
   */
  @NonNull
  public final TextView redeemButton;

  @NonNull
  public final TextView tvTaskDetail;

  /**
   * Read from tv_task_todo_invite3.
   */
  @NonNull
  public final TextView taskButton;

  public ItemFissionTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout loadingLayout, @NonNull AppCompatImageView ivTask3,
      @NonNull LinearLayout llTaskContent, @NonNull NumberProgressBar progressBar,
      @NonNull TextView takenLabel, @NonNull TextView progressText,
      @NonNull TextView redeemButton, @NonNull TextView tvTaskDetail,
      @NonNull AppCompatImageView tvTaskTitle, @NonNull TextView taskButton) {
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.takenLabel = takenLabel;
    this.progressText = progressText;
    this.redeemButton = redeemButton;
    this.tvTaskDetail = tvTaskDetail;
    this.taskButton = taskButton;
  }

  @NonNull
  public static ItemFissionTaskBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Most ids end in 3 while the field names drop it; for example, takenLabel reads
      // tv_had_invite3. tv_task_title has no suffix.
      id = R.id.framelayout_fission3;
      FrameLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      // iv_task3, ll_task_content and tv_task_title must exist for bind to succeed although no
      // field keeps them.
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
      NumberProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_had_invite3;
      TextView takenLabel = rootView.findViewById(id);
      if (takenLabel == null) {
        break missingId;
      }

      id = R.id.tv_progress_fission3;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.tv_redeem_fission3;
      TextView redeemButton = rootView.findViewById(id);
      if (redeemButton == null) {
        break missingId;
      }

      id = R.id.tv_task_detail3;
      TextView tvTaskDetail = rootView.findViewById(id);
      if (tvTaskDetail == null) {
        break missingId;
      }

      // tv_task_title is looked up as an AppCompatImageView, so the layout must declare it as that
      // type or a subclass.
      id = R.id.tv_task_title;
      AppCompatImageView tvTaskTitle = rootView.findViewById(id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_invite3;
      TextView taskButton = rootView.findViewById(id);
      if (taskButton == null) {
        break missingId;
      }

      // The root cast happens only after all ten lookups. A root of another type therefore throws
      // ClassCastException only when every child is present.
      return new ItemFissionTaskBinding((ConstraintLayout) rootView, loadingLayout, ivTask3,
          llTaskContent, progressBar, takenLabel, progressText, redeemButton,
          tvTaskDetail, tvTaskTitle, taskButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
