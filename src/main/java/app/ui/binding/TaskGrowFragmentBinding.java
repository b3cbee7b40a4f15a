/*
 * Binds the fragment_task_grow layout, a LinearLayout root holding three included sections. bind
 * finds each section by id in the order layout_every_advance, layout_every_day and
 * layout_every_newuser. It wraps each one in its own binding type at once, before the next lookup.
 * The first absent id ends binding with a NullPointerException that names it; the three nested
 * bindings become the fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

public final class TaskGrowFragmentBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Nested binding made by TaskAdvanceBinding.bind from the view with id layout_every_advance.
   */
  @NonNull
  public final TaskAdvanceBinding advanceLayout;

  @NonNull
  public final EverydayTaskBinding dayLayout;

  @NonNull
  public final NewUserTaskBinding newUserLayout;

  public TaskGrowFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TaskAdvanceBinding advanceLayout, @NonNull EverydayTaskBinding dayLayout,
      @NonNull NewUserTaskBinding newUserLayout) {
    this.rootView = rootView;
    this.advanceLayout = advanceLayout;
    this.dayLayout = dayLayout;
    this.newUserLayout = newUserLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskGrowFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, which bind casts to LinearLayout; attaching
    // below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_task_grow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskGrowFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.layout_every_advance;
      View layoutEveryAdvance = rootView.findViewById(R.id.layout_every_advance);
      if (layoutEveryAdvance == null) {
        break missingId;
      }
      // Wrapped right after its lookup, so any exception from this call surfaces before
      // layout_every_day is checked.
      TaskAdvanceBinding binding_advanceLayout = TaskAdvanceBinding.bind(layoutEveryAdvance);

      id = R.id.layout_every_day;
      View layoutEveryDay = rootView.findViewById(R.id.layout_every_day);
      if (layoutEveryDay == null) {
        break missingId;
      }
      EverydayTaskBinding binding_dayLayout = EverydayTaskBinding.bind(layoutEveryDay);

      id = R.id.layout_every_newuser;
      View layoutEveryNewuser = rootView.findViewById(R.id.layout_every_newuser);
      if (layoutEveryNewuser == null) {
        break missingId;
      }
      NewUserTaskBinding binding_newUserLayout = NewUserTaskBinding.bind(layoutEveryNewuser);

      // Reached only when all three sections were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new TaskGrowFragmentBinding((LinearLayout) rootView, binding_advanceLayout,
          binding_dayLayout, binding_newUserLayout);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
