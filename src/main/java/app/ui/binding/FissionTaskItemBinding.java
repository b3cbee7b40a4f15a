/*
 * Binds one task row's views. bind takes a view already inflated elsewhere, finds ten views by id
 * in a fixed order, and builds the holder from them. Seven are kept as public fields: the loading
 * overlay, the progress bar and its text, the labels and the buttons. The first id that
 * findViewById cannot resolve stops the search, and bind throws a NullPointerException naming that
 * id's resource name instead of returning a partial binding.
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

public final class FissionTaskItemBinding {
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
    public final TextView tvTaskDetail2;

    @NonNull
    public final TextView taskButton;

    /**
     * Arguments are positional and several share the TextView type, so swapping two at the call in
     * bind still compiles but wires the wrong view to a field; keep this order in step with that
     * call.
     */
    public FissionTaskItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout loadingLayout, @NonNull AppCompatImageView ivTask2,
            @NonNull LinearLayout llTaskContent, @NonNull NumberProgressBar progressBar,
            @NonNull TextView takenLabel, @NonNull TextView progressText,
            @NonNull TextView redeemButton, @NonNull TextView tvTaskDetail2,
            @NonNull AppCompatImageView tvTaskTitle, @NonNull TextView taskButton) {
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
        this.takenLabel = takenLabel;
        this.progressText = progressText;
        this.redeemButton = redeemButton;
        this.tvTaskDetail2 = tvTaskDetail2;
        this.taskButton = taskButton;
    }

    @NonNull
    public static FissionTaskItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.framelayout_fission2;
            FrameLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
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

            id = R.id.progress_fission2;
            NumberProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // takenLabel comes from tv_had_invite2 and taskButton from tv_task_todo_invite2; the
            // field names don't follow the ids, so trace views from the layout by id, not by field
            // name.
            id = R.id.tv_had_invite2;
            TextView takenLabel = rootView.findViewById(id);
            if (takenLabel == null) {
                break missingId;
            }

            id = R.id.tv_progress_fission2;
            TextView progressText = rootView.findViewById(id);
            if (progressText == null) {
                break missingId;
            }

            id = R.id.tv_redeem_fission2;
            TextView redeemButton = rootView.findViewById(id);
            if (redeemButton == null) {
                break missingId;
            }

            id = R.id.tv_task_detail2;
            TextView tvTaskDetail2 = rootView.findViewById(id);
            if (tvTaskDetail2 == null) {
                break missingId;
            }

            // tv_task_title is read as an AppCompatImageView; findViewById's generic result is
            // cast at this assignment, so a view of another class under this id throws
            // ClassCastException instead of taking the missing-id path.
            id = R.id.tv_task_title;
            AppCompatImageView tvTaskTitle = rootView.findViewById(id);
            if (tvTaskTitle == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_invite2;
            TextView taskButton = rootView.findViewById(id);
            if (taskButton == null) {
                break missingId;
            }

            // The view handed to bind must itself be a ConstraintLayout for this cast to pass,
            // even though the holder stores no reference to the root.
            return new FissionTaskItemBinding((ConstraintLayout) rootView, loadingLayout,
                    ivTask2, llTaskContent, progressBar, takenLabel, progressText,
                    redeemButton, tvTaskDetail2, tvTaskTitle, taskButton);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
