/*
 * Binds fragment_reset_pwd, a ConstraintLayout root with one RectEditText and three text views.
 * inflate builds the tree and passes the root to bind, which casts it, looks up the four children
 * by id in a fixed order and throws a NullPointerException naming the first one absent. A binding
 * returned by bind therefore holds no null view, and getRoot returns the cast root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class ResetPasswordBinding {

  public final ConstraintLayout rootView;

  public final RectEditText etResetAccount;
  public final TextView tvErrorPhone;
  public final TextView tvNext;
  public final TextView tvSwitchToLogin;

  public ResetPasswordBinding(
      ConstraintLayout rootView,
      ConstraintLayout root,
      RectEditText etResetAccount,
      TextView tvErrorPhone,
      TextView tvNext,
      TextView tvSwitchToLogin) {
    this.rootView = rootView;
    this.etResetAccount = etResetAccount;
    this.tvErrorPhone = tvErrorPhone;
    this.tvNext = tvNext;
    this.tvSwitchToLogin = tvSwitchToLogin;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false so that bind receives the layout root; the
    // explicit addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_reset_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetPasswordBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.et_reset_account;
      // findViewById is generic, so a view with this id whose type is not RectEditText fails here
      // with ClassCastException rather than with the missing-view message.
      RectEditText etResetAccount = rootView.findViewById(id);
      if (etResetAccount == null) {
        break missingId;
      }

      id = R.id.tv_error_phone;
      TextView tvErrorPhone = rootView.findViewById(id);
      if (tvErrorPhone == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_switch_to_login;
      TextView tvSwitchToLogin = rootView.findViewById(id);
      if (tvSwitchToLogin == null) {
        break missingId;
      }

      return new ResetPasswordBinding((ConstraintLayout) rootView, root, etResetAccount,
          tvErrorPhone, tvNext, tvSwitchToLogin);
    }
    // With tv_next absent, the two earlier views were found, tv_switch_to_login is never searched,
    // and id still names tv_next for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
