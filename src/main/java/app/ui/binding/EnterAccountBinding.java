/*
 * Binds the fragment_enter_account_global layout to typed fields. inflate builds the tree and
 * hands its root to bind, which casts the root to ConstraintLayout and then fetches ten child
 * views by id in a fixed order. The first absent view stops the lookup and is reported by resource
 * name in a NullPointerException; otherwise all ten views and the root are kept in public final
 * fields, reachable through getRoot and the fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class EnterAccountBinding {

  public final ConstraintLayout rootView;

  public final ConstraintLayout constraintToLogin;
  public final RectEditText etLoginAccount;
  public final RectEditText etLoginPassword;
  public final ProgressBar progressBarLogin;
  public final TextView tvErrorAccount;
  public final TextView tvErrorPasswd;
  public final TextView tvForgetPw;
  public final TextView tvLogin;
  public final TextView tvNoAccount;
  public final TextView tvRegister;

  public EnterAccountBinding(
      ConstraintLayout rootView,
      ConstraintLayout root,
      ConstraintLayout constraintToLogin,
      RectEditText etLoginAccount,
      RectEditText etLoginPassword,
      ProgressBar progressBarLogin,
      TextView tvErrorAccount,
      TextView tvErrorPasswd,
      TextView tvForgetPw,
      TextView tvLogin,
      TextView tvNoAccount,
      TextView tvRegister) {
    this.rootView = rootView;
    this.constraintToLogin = constraintToLogin;
    this.etLoginAccount = etLoginAccount;
    this.etLoginPassword = etLoginPassword;
    this.progressBarLogin = progressBarLogin;
    this.tvErrorAccount = tvErrorAccount;
    this.tvErrorPasswd = tvErrorPasswd;
    this.tvForgetPw = tvForgetPw;
    this.tvLogin = tvLogin;
    this.tvNoAccount = tvNoAccount;
    this.tvRegister = tvRegister;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the returned view is the layout's root;
    // when attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.fragment_enter_account_global, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterAccountBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Because the cast comes first, a root that is not a ConstraintLayout throws
      // ClassCastException before any id is checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.constraint_to_login;
      // findViewById checks the root as well as its descendants, so this lookup would also succeed
      // if the root itself carried this id.
      ConstraintLayout constraintToLogin = rootView.findViewById(id);
      if (constraintToLogin == null) {
        break missingId;
      }

      id = R.id.et_login_account;
      RectEditText etLoginAccount = rootView.findViewById(id);
      if (etLoginAccount == null) {
        break missingId;
      }

      id = R.id.et_login_password;
      RectEditText etLoginPassword = rootView.findViewById(id);
      if (etLoginPassword == null) {
        break missingId;
      }

      id = R.id.progressBar_login;
      ProgressBar progressBarLogin = rootView.findViewById(id);
      if (progressBarLogin == null) {
        break missingId;
      }

      id = R.id.tv_error_account;
      TextView tvErrorAccount = rootView.findViewById(id);
      if (tvErrorAccount == null) {
        break missingId;
      }

      id = R.id.tv_error_passwd;
      TextView tvErrorPasswd = rootView.findViewById(id);
      if (tvErrorPasswd == null) {
        break missingId;
      }

      id = R.id.tv_forget_pw;
      TextView tvForgetPw = rootView.findViewById(id);
      if (tvForgetPw == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_no_account;
      TextView tvNoAccount = rootView.findViewById(id);
      if (tvNoAccount == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = rootView.findViewById(id);
      if (tvRegister == null) {
        break missingId;
      }

      // All ten lookups have succeeded by this point, so no argument passed here is null.
      return new EnterAccountBinding((ConstraintLayout) rootView, root, constraintToLogin,
          etLoginAccount, etLoginPassword, progressBarLogin, tvErrorAccount, tvErrorPasswd,
          tvForgetPw, tvLogin, tvNoAccount, tvRegister);
    }
    // id still holds the failed lookup; for example, if tv_login is missing, the seven views
    // before it were found, tv_no_account and tv_register are never checked, and the message names
    // tv_login.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
