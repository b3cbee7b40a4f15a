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
 * Built only through bind; the caller inflates the layout and passes its root view in. That root
 * must be a ConstraintLayout, or the final cast in bind throws.
 */
public final class EverydayTaskBinding {
    public final FrameLayout framelayoutEveryday;

    public final NumberProgressBar progressEveryday;

    public final TextView tvHadEveryday;

    public final TextView tvProgressEveryday;

    public final TextView tvRedeemEveryday;

    public final TextView tvTaskDetail1;

    public final TextView tvTaskDetail2;

    public final TextView tvTaskDetail3;

    public final TextView tvTaskDetail4;

    public final TextView tvTaskTodoEveryday1;

    public final TextView tvTaskTodoEveryday2;

    public final TextView tvTaskTodoEveryday3;

    public final TextView tvTaskTodoEveryday4;

    /**
     * Parameters follow the order in which bind resolves the views, and bind passes them
     * positionally, so parameter order and the argument list must change together.
     */
    public EverydayTaskBinding(ConstraintLayout rootView,
                               FrameLayout framelayoutEveryday,
                               AppCompatImageView ivTask1,
                               AppCompatImageView ivTask2,
                               AppCompatImageView ivTask3,
                               AppCompatImageView ivTask4,
                               LinearLayout llTaskContent,
                               NumberProgressBar progressEveryday,
                               TextView tvHadEveryday,
                               TextView tvProgressEveryday,
                               TextView tvRedeemEveryday,
                               TextView tvTaskDetail1,
                               TextView tvTaskDetail2,
                               TextView tvTaskDetail3,
                               TextView tvTaskDetail4,
                               AppCompatImageView tvTaskTitle,
                               TextView tvTaskTodoEveryday1,
                               TextView tvTaskTodoEveryday2,
                               TextView tvTaskTodoEveryday3,
                               TextView tvTaskTodoEveryday4) {
        this.framelayoutEveryday = framelayoutEveryday;
        this.progressEveryday = progressEveryday;
        this.tvHadEveryday = tvHadEveryday;
        this.tvProgressEveryday = tvProgressEveryday;
        this.tvRedeemEveryday = tvRedeemEveryday;
        this.tvTaskDetail1 = tvTaskDetail1;
        this.tvTaskDetail2 = tvTaskDetail2;
        this.tvTaskDetail3 = tvTaskDetail3;
        this.tvTaskDetail4 = tvTaskDetail4;
        this.tvTaskTodoEveryday1 = tvTaskTodoEveryday1;
        this.tvTaskTodoEveryday2 = tvTaskTodoEveryday2;
        this.tvTaskTodoEveryday3 = tvTaskTodoEveryday3;
        this.tvTaskTodoEveryday4 = tvTaskTodoEveryday4;
    }

    /**
     * Checks twenty views in order and stops at the first one absent. id is set before each
     * lookup, so after a break it identifies the view that was not found.
     */
    public static EverydayTaskBinding bind(View rootView) {
        int id;
        // break exits this labelled block, skipping the return and reaching the throw below.
        missingId: {
            id = R.id.framelayout_everyday;
            FrameLayout framelayoutEveryday = rootView.findViewById(id);
            if (framelayoutEveryday == null) {
                break missingId;
            }

            // The four iv_task lookups are required just like the others: if any is missing, bind
            // throws even when every text view is present.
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
            NumberProgressBar progressEveryday = rootView.findViewById(id);
            if (progressEveryday == null) {
                break missingId;
            }

            id = R.id.tv_had_everyday;
            TextView tvHadEveryday = rootView.findViewById(id);
            if (tvHadEveryday == null) {
                break missingId;
            }

            id = R.id.tv_progress_everyday;
            TextView tvProgressEveryday = rootView.findViewById(id);
            if (tvProgressEveryday == null) {
                break missingId;
            }

            id = R.id.tv_redeem_everyday;
            TextView tvRedeemEveryday = rootView.findViewById(id);
            if (tvRedeemEveryday == null) {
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

            // Despite its tv prefix, this element must be an AppCompatImageView in the layout. The
            // typed assignment casts the result and throws ClassCastException for a TextView.
            id = R.id.tv_task_title;
            AppCompatImageView tvTaskTitle = rootView.findViewById(id);
            if (tvTaskTitle == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday1;
            TextView tvTaskTodoEveryday1 = rootView.findViewById(id);
            if (tvTaskTodoEveryday1 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday2;
            TextView tvTaskTodoEveryday2 = rootView.findViewById(id);
            if (tvTaskTodoEveryday2 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday3;
            TextView tvTaskTodoEveryday3 = rootView.findViewById(id);
            if (tvTaskTodoEveryday3 == null) {
                break missingId;
            }

            id = R.id.tv_task_todo_everyday4;
            TextView tvTaskTodoEveryday4 = rootView.findViewById(id);
            if (tvTaskTodoEveryday4 == null) {
                break missingId;
            }

            // Unlike the other bindings, the root cast comes only after all lookups. A root of the
            // wrong type therefore throws ClassCastException only after every view was found.
            return new EverydayTaskBinding((ConstraintLayout) rootView, framelayoutEveryday, ivTask1, ivTask2, ivTask3,
                ivTask4, llTaskContent, progressEveryday, tvHadEveryday, tvProgressEveryday, tvRedeemEveryday,
                tvTaskDetail1, tvTaskDetail2, tvTaskDetail3, tvTaskDetail4, tvTaskTitle, tvTaskTodoEveryday1,
                tvTaskTodoEveryday2, tvTaskTodoEveryday3, tvTaskTodoEveryday4);
        }
        // A missing tv_task_title, for example, gives a message ending in id/tv_task_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
