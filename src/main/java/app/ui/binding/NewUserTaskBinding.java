/*
 * Holds typed views of a task panel: a loading frame, a NumberProgressBar with a progress label,
 * two further labels, and four numbered sets of image, detail text and action text. bind is the
 * only entry point. The caller inflates or includes the layout elsewhere and passes its root,
 * which must be a ConstraintLayout. bind walks the required IDs in a fixed order and either builds
 * the holder or throws a NullPointerException naming the first missing ID. The numbered sets use
 * matching suffixes 1 to 4 across their IDs and field names.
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

public final class NewUserTaskBinding {
    /**
     * Found under ID framelayout_newuser.
     */
    public final FrameLayout loadingView;

    /**
     * Found under ID progress_newuser and cast to NumberProgressBar, so a view of another class
     * there throws ClassCastException.
     */
    public final NumberProgressBar progressBar;

    /**
     * Found under ID tv_had_newuser.
     */
    public final TextView pointTakenView;

    /**
     * Found under ID tv_progress_newuser.
     */
    public final TextView progressText;

    /**
     * Found under ID tv_redeem_newuser.
     */
    public final TextView redeemButton;

    /**
     * tvTaskDetail1 to tvTaskDetail4 come from tv_task_detail1 to tv_task_detail4 respectively.
     */
    public final TextView tvTaskDetail1;

    public final TextView tvTaskDetail2;

    public final TextView tvTaskDetail3;

    public final TextView tvTaskDetail4;

    /**
     * taskButton1 to taskButton4 come from tv_task_todo_newuser1 to tv_task_todo_newuser4
     * respectively.
     */
    public final TextView taskButton1;

    public final TextView taskButton2;

    public final TextView taskButton3;

    public final TextView taskButton4;

    /**
     * Takes views that bind has already found and performs no checks of its own. Many arguments
     * share a type, so they must follow bind's order exactly; a swap of two TextViews would
     * compile and silently mislabel the fields.
     */
    public NewUserTaskBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout loadingView,
            @NonNull AppCompatImageView ivTask1, @NonNull AppCompatImageView ivTask2,
            @NonNull AppCompatImageView ivTask3, @NonNull AppCompatImageView ivTask4,
            @NonNull LinearLayout llTaskContent, @NonNull NumberProgressBar progressBar,
            @NonNull TextView pointTakenView, @NonNull TextView progressText,
            @NonNull TextView redeemButton, @NonNull TextView tvTaskDetail1,
            @NonNull TextView tvTaskDetail2, @NonNull TextView tvTaskDetail3,
            @NonNull TextView tvTaskDetail4, @NonNull AppCompatImageView tvTaskTitle,
            @NonNull TextView taskButton1, @NonNull TextView taskButton2,
            @NonNull TextView taskButton3, @NonNull TextView taskButton4) {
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

    @NonNull
    public static NewUserTaskBinding bind(@NonNull View rootView) {
        // Tracks the ID being looked up, so the error path below can name the view whose lookup
        // failed.
        int id;
        missingId: {
            id = R.id.framelayout_newuser;
            FrameLayout loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.iv_task1;
            // The four iv_task lookups run before the text lookups, so a layout missing both an
            // image and a detail view reports the image ID.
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

            id = R.id.progress_newuser;
            NumberProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tv_had_newuser;
            TextView pointTakenView = rootView.findViewById(id);
            if (pointTakenView == null) {
                break missingId;
            }

            id = R.id.tv_progress_newuser;
            TextView progressText = rootView.findViewById(id);
            if (progressText == null) {
                break missingId;
            }

            id = R.id.tv_redeem_newuser;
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
            // tv_task_title is assigned to an AppCompatImageView, so the layout must hold an image
            // view under that ID; a TextView there throws ClassCastException rather than the
            // missing-view error.
            AppCompatImageView tvTaskTitle = rootView.findViewById(id);
            if (tvTaskTitle == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_newuser1;
            TextView taskButton1 = rootView.findViewById(id);
            if (taskButton1 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_newuser2;
            TextView taskButton2 = rootView.findViewById(id);
            if (taskButton2 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_newuser3;
            TextView taskButton3 = rootView.findViewById(id);
            if (taskButton3 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_newuser4;
            TextView taskButton4 = rootView.findViewById(id);
            if (taskButton4 == null) {
                break missingId;
            }

            // rootView is cast only here, after every lookup has succeeded.
            return new NewUserTaskBinding((ConstraintLayout) rootView, loadingView, ivTask1, ivTask2,
                    ivTask3, ivTask4, llTaskContent, progressBar, pointTakenView, progressText, redeemButton,
                    tvTaskDetail1, tvTaskDetail2, tvTaskDetail3, tvTaskDetail4, tvTaskTitle, taskButton1,
                    taskButton2, taskButton3, taskButton4);
        }
        // Example: with tv_task_detail3 absent, id equals R.id.tv_task_detail3 at the break and
        // the message names it. tv_task_detail4 and the later IDs are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
