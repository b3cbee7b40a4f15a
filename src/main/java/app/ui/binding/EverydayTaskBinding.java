/*
 * Binds the views of a daily-task panel: a loading frame, a numbered progress bar with its text, a
 * redeem view, and four numbered sets of image, detail text and action text. bind takes an
 * already-inflated root and looks up each required child by ID in a fixed order. It stops at the
 * first missing child and throws an exception naming its resource. Otherwise it passes every
 * looked-up view, with the root cast to ConstraintLayout, to the constructor. There is no inflate
 * method, so the caller inflates the layout first.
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

public final class EverydayTaskBinding {
    /**
     * Found under R.id.framelayout_everyday. The field name differs from the ID, so search by ID
     * when matching this field to the layout.
     */
    public final FrameLayout loadingView;

    /**
     * Custom NumberProgressBar found under progress_everyday.
     */
    public final NumberProgressBar progressBar;

    /**
     * Found under tv_had_everyday.
     */
    public final TextView pointTakenView;

    /**
     * Found under tv_progress_everyday.
     */
    public final TextView progressText;

    /**
     * Found under tv_redeem_everyday.
     */
    public final TextView redeemButton;

    /**
     * tvTaskDetail1 to tvTaskDetail4 map in order to tv_task_detail1 to tv_task_detail4.
     */
    public final TextView tvTaskDetail1;

    public final TextView tvTaskDetail2;

    public final TextView tvTaskDetail3;

    public final TextView tvTaskDetail4;

    /**
     * taskButton1 to taskButton4 map in order to tv_task_todo_everyday1 to tv_task_todo_everyday4,
     * so each button shares its number with a detail text.
     */
    public final TextView taskButton1;

    public final TextView taskButton2;

    public final TextView taskButton3;

    public final TextView taskButton4;

    /**
     * Parameters follow bind's lookup order with the root first. A view added to the layout must
     * go into bind and into this list at the same position, or arguments of the same type will
     * shift silently.
     */
    public EverydayTaskBinding(ConstraintLayout rootView,
                               FrameLayout loadingView,
                               AppCompatImageView ivTask1,
                               AppCompatImageView ivTask2,
                               AppCompatImageView ivTask3,
                               AppCompatImageView ivTask4,
                               LinearLayout llTaskContent,
                               NumberProgressBar progressBar,
                               TextView pointTakenView,
                               TextView progressText,
                               TextView redeemButton,
                               TextView tvTaskDetail1,
                               TextView tvTaskDetail2,
                               TextView tvTaskDetail3,
                               TextView tvTaskDetail4,
                               AppCompatImageView tvTaskTitle,
                               TextView taskButton1,
                               TextView taskButton2,
                               TextView taskButton3,
                               TextView taskButton4) {
        this.loadingView = loadingView;
        this.progressBar = progressBar;
        this.pointTakenView = pointTakenView;
        this.progressText = progressText;
        this.redeemButton = redeemButton;
        this.tvTaskDetail1 = tvTaskDetail1;
        this.tvTaskDetail2 = tvTaskDetail2;
        this.tvTaskDetail3 = tvTaskDetail3;
        this.tvTaskDetail4 = tvTaskDetail4;
        this.taskButton1 = taskButton1;
        this.taskButton2 = taskButton2;
        this.taskButton3 = taskButton3;
        this.taskButton4 = taskButton4;
    }

    public static EverydayTaskBinding bind(View rootView) {
        int id;
        // Labelled block: a full run returns from inside it, so the lines after it run only when a
        // lookup breaks out.
        missingId: {
            // id is updated before every lookup, so on a break it holds the ID of the view that
            // was not found.
            id = R.id.framelayout_everyday;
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

            id = R.id.iv_task3;
            AppCompatImageView ivTask3 = rootView.findViewById(id);
            if (ivTask3 == null) {
                break missingId;
            }

            id = R.id.iv_task4;
            AppCompatImageView ivTask4 = rootView.findViewById(id);
            if (ivTask4 == null) {
                break missingId;
            }

            id = R.id.ll_task_content;
            LinearLayout llTaskContent = rootView.findViewById(id);
            if (llTaskContent == null) {
                break missingId;
            }

            id = R.id.progress_everyday;
            // Assigning to NumberProgressBar inserts a cast, so a view of another class under this
            // ID throws ClassCastException instead of the missing-view message.
            NumberProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tv_had_everyday;
            TextView pointTakenView = rootView.findViewById(id);
            if (pointTakenView == null) {
                break missingId;
            }

            id = R.id.tv_progress_everyday;
            TextView progressText = rootView.findViewById(id);
            if (progressText == null) {
                break missingId;
            }

            id = R.id.tv_redeem_everyday;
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

            id = R.id.tv_task_detail3;
            TextView tvTaskDetail3 = rootView.findViewById(id);
            if (tvTaskDetail3 == null) {
                break missingId;
            }

            id = R.id.tv_task_detail4;
            TextView tvTaskDetail4 = rootView.findViewById(id);
            if (tvTaskDetail4 == null) {
                break missingId;
            }

            id = R.id.tv_task_title;
            // Looked up as AppCompatImageView, so the element under tv_task_title must be that
            // class or a subclass.
            AppCompatImageView tvTaskTitle = rootView.findViewById(id);
            if (tvTaskTitle == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday1;
            TextView taskButton1 = rootView.findViewById(id);
            if (taskButton1 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday2;
            TextView taskButton2 = rootView.findViewById(id);
            if (taskButton2 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday3;
            TextView taskButton3 = rootView.findViewById(id);
            if (taskButton3 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday4;
            TextView taskButton4 = rootView.findViewById(id);
            if (taskButton4 == null) {
                break missingId;
            }

            // Reached only when all lookups have succeeded. The root must itself be a
            // ConstraintLayout, or the cast throws.
            return new EverydayTaskBinding((ConstraintLayout) rootView, loadingView, ivTask1, ivTask2, ivTask3,
                ivTask4, llTaskContent, progressBar, pointTakenView, progressText, redeemButton,
                tvTaskDetail1, tvTaskDetail2, tvTaskDetail3, tvTaskDetail4, tvTaskTitle, taskButton1,
                taskButton2, taskButton3, taskButton4);
        }
        // Resolves the failed ID to its resource name so the exception names the missing view
        // rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
