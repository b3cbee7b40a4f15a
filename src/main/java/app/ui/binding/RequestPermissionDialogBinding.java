/*
 * Binds dialog_request_permission, a LinearLayout root with a RecyclerView, three text views and a
 * plain View. Either inflate overload builds the tree and passes its root to bind, which casts the
 * root and then fetches the five children by id in order. The first absent child is reported by
 * resource name in a NullPointerException, so a binding from bind holds no null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class RequestPermissionDialogBinding {

  public final LinearLayout rootView;

  public final RecyclerView recyclerPermission;
  public final TextView tvCancel;
  public final TextView tvMsg;
  public final TextView tvTitle;
  public final View viewHorizontalGuide;

  public RequestPermissionDialogBinding(
      LinearLayout rootView,
      LinearLayout root,
      RecyclerView recyclerPermission,
      TextView tvCancel,
      TextView tvMsg,
      TextView tvTitle,
      View viewHorizontalGuide) {
    this.rootView = rootView;
    this.recyclerPermission = recyclerPermission;
    this.tvCancel = tvCancel;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
    this.viewHorizontalGuide = viewHorizontalGuide;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false; passing true with a null parent to
    // the other overload would fail in addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_request_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestPermissionDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The cast precedes every lookup, so a root of another type throws ClassCastException before
      // any id is checked.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.recycler_permission;
      RecyclerView recyclerPermission = rootView.findViewById(id);
      if (recyclerPermission == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = rootView.findViewById(id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_horizontal_guide;
      // The result is typed as plain View, so any view class with this id is accepted here without
      // a cast failure.
      View viewHorizontalGuide = rootView.findViewById(id);
      if (viewHorizontalGuide == null) {
        break missingId;
      }

      return new RequestPermissionDialogBinding((LinearLayout) rootView, root, recyclerPermission,
          tvCancel, tvMsg, tvTitle, viewHorizontalGuide);
    }
    // id holds the failed lookup; for example, with tv_msg absent, recycler_permission and
    // tv_cancel were found, tv_title and view_horizontal_guide are skipped, and the message names
    // tv_msg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
