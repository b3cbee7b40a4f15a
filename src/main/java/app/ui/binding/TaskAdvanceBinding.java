/*
 * Binds the views of a task progress layout that callers supply already inflated, so only bind is
 * offered. It looks up thirteen required views by ID in a fixed order and builds the holder once
 * all are found, or throws a NullPointerException naming the first missing ID. Several fields have
 * names unlike their IDs, such as redeemButton for tv_redeem_advance, so ID changes must follow
 * the lookups rather than the field names.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;

public final class TaskAdvanceBinding {
  /**
   * Holds the framelayout_advance view.
   */
  public final FrameLayout loadingView;

  public final NumberProgressBar progressBar;

  /**
   * Holds the tv_had_advance text view.
   */
  public final TextView pointTakenView;

  public final TextView progressText;

  public final TextView redeemButton;

  public final TextView tvTaskDetail1;

  public final TextView tvTaskDetail2;

  /**
   * Holds tv_task_todo_advance1; advanceTaskButton2 likewise holds tv_task_todo_advance2.
   */
  public final TextView advanceTaskButton1;

  public final TextView advanceTaskButton2;

  /**
   * The root parameter must be a ConstraintLayout, since bind casts the given root to that type
   * before calling here.
   */
  public TaskAdvanceBinding(ConstraintLayout rootView,
      FrameLayout loadingView, AppCompatImageView ivTask1,
      AppCompatImageView ivTask2, LinearLayout llTaskContent,
      NumberProgressBar progressBar, TextView pointTakenView,
      TextView progressText, TextView redeemButton,
      TextView tvTaskDetail1, TextView tvTaskDetail2,
      AppCompatImageView tvTaskTitle, TextView advanceTaskButton1,
      TextView advanceTaskButton2) {
    this.loadingView = loadingView;
    this.progressBar = progressBar;
    this.pointTakenView = pointTakenView;
    this.progressText = progressText;
    this.redeemButton = redeemButton;
    this.tvTaskDetail1 = tvTaskDetail1;
    this.tvTaskDetail2 = tvTaskDetail2;
    this.advanceTaskButton1 = advanceTaskButton1;
    this.advanceTaskButton2 = advanceTaskButton2;
  }

  public static TaskAdvanceBinding bind(View rootView) {
    int id;
    // Each failed check breaks to the throw after the block, leaving id at the ID that failed.
    missingId: {
      id = R.id.framelayout_advance;
      FrameLayout loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.iv_task1;
      AppCompatImageView ivTask1 = rootView.findViewById(id);
      if (ivTask1 == null) {
        break missingId;
      }

      id = R.id.iv_task2;
      AppCompatImageView ivTask2 = rootView.findViewById(id);
      if (ivTask2 == null) {
        break missingId;
      }

      id = R.id.ll_task_content;
      LinearLayout llTaskContent = rootView.findViewById(id);
      if (llTaskContent == null) {
        break missingId;
      }

      id = R.id.progress_advance;
      // Requires the view under progress_advance to be a NumberProgressBar; any other type fails
      // the assignment with ClassCastException instead of the missing-view error.
      NumberProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_had_advance;
      TextView pointTakenView = rootView.findViewById(id);
      if (pointTakenView == null) {
        break missingId;
      }

      id = R.id.tv_progress_advance;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.tv_redeem_advance;
      TextView redeemButton = rootView.findViewById(id);
      if (redeemButton == null) {
        break missingId;
      }

      id = R.id.tv_task_detail1;
      TextView tvTaskDetail1 = rootView.findViewById(id);
      if (tvTaskDetail1 == null) {
        break missingId;
      }

      id = R.id.tv_task_detail2;
      TextView tvTaskDetail2 = rootView.findViewById(id);
      if (tvTaskDetail2 == null) {
        break missingId;
      }

      id = R.id.tv_task_title;
      // tv_task_title is looked up as an AppCompatImageView, so the layout must declare an image
      // view under that ID despite its text-style prefix.
      AppCompatImageView tvTaskTitle = rootView.findViewById(id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_advance1;
      TextView advanceTaskButton1 = rootView.findViewById(id);
      if (advanceTaskButton1 == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_advance2;
      TextView advanceTaskButton2 = rootView.findViewById(id);
      if (advanceTaskButton2 == null) {
        break missingId;
      }

      // The root cast comes after all thirteen lookups, so any missing child is reported before a
      // wrong root type would throw ClassCastException.
      return new TaskAdvanceBinding((ConstraintLayout) rootView, loadingView, ivTask1,
          ivTask2, llTaskContent, progressBar, pointTakenView, progressText,
          redeemButton, tvTaskDetail1, tvTaskDetail2, tvTaskTitle, advanceTaskButton1,
          advanceTaskButton2);
    }
    // For example, if only tv_task_detail2 is absent, nine lookups succeed and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
