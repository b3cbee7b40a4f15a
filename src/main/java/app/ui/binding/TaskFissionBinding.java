/*
 * Binds fragment_task_fission, whose root is a LinearLayout holding three included layouts. bind
 * finds the root of each include by id, in order, and hands it to a different binding class:
 * FissionTaskBinding, FissionTaskItemBinding and ItemFissionTaskBinding. Each included layout is
 * therefore checked by its own class, and the three results become firstTask, secondTask and
 * thirdTask.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

/**
 * A view binding class for the layout {@code R.layout.fragment_task_fission}.
 * <p>
 * This class provides direct access to the views within the layout, avoiding the need for
 * repetitive {@code findViewById()} calls. An instance of this class can be obtained
 * by inflating the corresponding layout or by binding to an existing view hierarchy.
 */
public final class TaskFissionBinding {

    @NonNull
    public final LinearLayout rootView;

    /**
     * Bound from layout_invite1. The field names follow the position of each include, not its id.
     */
    @NonNull
    public final FissionTaskBinding firstTask;

    @NonNull
    public final FissionTaskItemBinding secondTask;

    @NonNull
    public final ItemFissionTaskBinding thirdTask;

    public TaskFissionBinding(@NonNull LinearLayout rootView,
                              @NonNull FissionTaskBinding firstTask,
                              @NonNull FissionTaskItemBinding secondTask,
                              @NonNull ItemFissionTaskBinding thirdTask) {
        this.rootView = rootView;
        this.firstTask = firstTask;
        this.secondTask = secondTask;
        this.thirdTask = thirdTask;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskFissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_task_fission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskFissionBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // If layout_invite1 exists but layout_invite2 does not, the first nested binding is
            // already built when id is set to R.id.layout_invite2, and the search breaks out with
            // that id.
            id = R.id.layout_invite1;
            View layoutInvite1 = rootView.findViewById(id);
            if (layoutInvite1 == null) {
                break missingId;
            }
            // Exceptions from the nested bind propagate directly and bypass the missing-id message
            // below.
            FissionTaskBinding binding_layoutInvite1 = FissionTaskBinding.bind(layoutInvite1);

            id = R.id.layout_invite2;
            View layoutInvite2 = rootView.findViewById(id);
            if (layoutInvite2 == null) {
                break missingId;
            }
            FissionTaskItemBinding binding_layoutInvite2 = FissionTaskItemBinding.bind(layoutInvite2);

            id = R.id.layout_invite3;
            View layoutInvite3 = rootView.findViewById(id);
            if (layoutInvite3 == null) {
                break missingId;
            }
            ItemFissionTaskBinding binding_layoutInvite3 = ItemFissionTaskBinding.bind(layoutInvite3);

            // The root must be a LinearLayout. Any other class fails this cast after all three
            // nested bindings have been built.
            return new TaskFissionBinding((LinearLayout) rootView, binding_layoutInvite1,
                    binding_layoutInvite2, binding_layoutInvite3);
        }
        // Reports the include that was not found by its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
