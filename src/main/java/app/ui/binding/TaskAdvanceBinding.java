package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.NumberProgressBar;
import com.melnoro.mindmasterg.R;

/**
 * Offers bind only, with no inflate or getRoot. The caller inflates the layout and keeps its root
 * view itself.
 */
public final class TaskAdvanceBinding {
  public final FrameLayout framelayoutAdvance;

  public final NumberProgressBar progressAdvance;

  public final TextView tvHadAdvance;

  public final TextView tvProgressAdvance;

  public final TextView tvRedeemAdvance;

  public final TextView tvTaskDetail1;

  public final TextView tvTaskDetail2;

  public final TextView tvTaskTodoAdvance1;

  public final TextView tvTaskTodoAdvance2;

  public TaskAdvanceBinding(ConstraintLayout rootView,
      FrameLayout framelayoutAdvance, AppCompatImageView ivTask1,
      AppCompatImageView ivTask2, LinearLayout llTaskContent,
      NumberProgressBar progressAdvance, TextView tvHadAdvance,
      TextView tvProgressAdvance, TextView tvRedeemAdvance,
      TextView tvTaskDetail1, TextView tvTaskDetail2,
      AppCompatImageView tvTaskTitle, TextView tvTaskTodoAdvance1,
      TextView tvTaskTodoAdvance2) {
    this.framelayoutAdvance = framelayoutAdvance;
    this.progressAdvance = progressAdvance;
    this.tvHadAdvance = tvHadAdvance;
    this.tvProgressAdvance = tvProgressAdvance;
    this.tvRedeemAdvance = tvRedeemAdvance;
    this.tvTaskDetail1 = tvTaskDetail1;
    this.tvTaskDetail2 = tvTaskDetail2;
    this.tvTaskTodoAdvance1 = tvTaskTodoAdvance1;
    this.tvTaskTodoAdvance2 = tvTaskTodoAdvance2;
  }

  /**
   * All thirteen ids must exist under rootView, checked in order. The first absent one ends the
   * search.
   */
  public static TaskAdvanceBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.framelayout_advance;
      FrameLayout framelayoutAdvance = rootView.findViewById(id);
      if (framelayoutAdvance == null) {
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

      // The view at progress_advance must be this NumberProgressBar class, or the assignment
      // throws ClassCastException.
      id = R.id.progress_advance;
      NumberProgressBar progressAdvance = rootView.findViewById(id);
      if (progressAdvance == null) {
        break missingId;
      }

      id = R.id.tv_had_advance;
      TextView tvHadAdvance = rootView.findViewById(id);
      if (tvHadAdvance == null) {
        break missingId;
      }

      id = R.id.tv_progress_advance;
      TextView tvProgressAdvance = rootView.findViewById(id);
      if (tvProgressAdvance == null) {
        break missingId;
      }

      id = R.id.tv_redeem_advance;
      TextView tvRedeemAdvance = rootView.findViewById(id);
      if (tvRedeemAdvance == null) {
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

      // tv_task_title is looked up as an AppCompatImageView. Declaring it as a TextView in the
      // layout makes this assignment throw ClassCastException.
      id = R.id.tv_task_title;
      AppCompatImageView tvTaskTitle = rootView.findViewById(id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_advance1;
      TextView tvTaskTodoAdvance1 = rootView.findViewById(id);
      if (tvTaskTodoAdvance1 == null) {
        break missingId;
      }

      id = R.id.tv_task_todo_advance2;
      TextView tvTaskTodoAdvance2 = rootView.findViewById(id);
      if (tvTaskTodoAdvance2 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here even when every id
      // was found.
      return new TaskAdvanceBinding((ConstraintLayout) rootView, framelayoutAdvance, ivTask1,
          ivTask2, llTaskContent, progressAdvance, tvHadAdvance, tvProgressAdvance,
          tvRedeemAdvance, tvTaskDetail1, tvTaskDetail2, tvTaskTitle, tvTaskTodoAdvance1,
          tvTaskTodoAdvance2);
    }
    // id holds the first lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
