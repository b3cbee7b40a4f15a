/*
 * Gives typed access to the views of the fragment_enter_account layout. inflate builds the view
 * tree from that layout, adds it to a parent when asked, and passes its root to bind. bind looks
 * up each required child by id in a fixed order and casts the root to ConstraintLayout. It then
 * either hands every view to the constructor, which stores them in public final fields, or throws
 * NullPointerException naming the first id it could not find.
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

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class FragmentEnterAccountBinding {
  /**
   * The view given to bind, cast to ConstraintLayout; getRoot returns it unchanged.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomCheckBox checkboxAuth;

  @NonNull
  public final ConstraintLayout constraintToLogin;

  @NonNull
  public final RectEditText etLoginAccount;

  @NonNull
  public final RectEditText etLoginPassword;

  @NonNull
  public final ProgressBar progressBarLogin;

  @NonNull
  public final TextView tvAuth;

  @NonNull
  public final TextView tvErrorAccount;

  @NonNull
  public final TextView tvErrorPasswd;

  @NonNull
  public final TextView tvForgetPw;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvQuickLogin;

  @NonNull
  public final TextView tvRegister;

  public FragmentEnterAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomCheckBox checkboxAuth, @NonNull ConstraintLayout root,
      @NonNull ConstraintLayout constraintToLogin, @NonNull RectEditText etLoginAccount,
      @NonNull RectEditText etLoginPassword, @NonNull ProgressBar progressBarLogin,
      @NonNull TextView tvAuth, @NonNull TextView tvErrorAccount, @NonNull TextView tvErrorPasswd,
      @NonNull TextView tvForgetPw, @NonNull TextView tvLogin, @NonNull TextView tvQuickLogin,
      @NonNull TextView tvRegister) {
    this.rootView = rootView;
    this.checkboxAuth = checkboxAuth;
    this.constraintToLogin = constraintToLogin;
    this.etLoginAccount = etLoginAccount;
    this.etLoginPassword = etLoginPassword;
    this.progressBarLogin = progressBarLogin;
    this.tvAuth = tvAuth;
    this.tvErrorAccount = tvErrorAccount;
    this.tvErrorPasswd = tvErrorPasswd;
    this.tvForgetPw = tvForgetPw;
    this.tvLogin = tvLogin;
    this.tvQuickLogin = tvQuickLogin;
    this.tvRegister = tvRegister;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnterAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for that parent while still
    // returning the layout's own root, which bind must search and cast; true would return parent
    // instead.
    View root = inflater.inflate(R.layout.fragment_enter_account, parent, false);
    // A true attachToParent needs a non-null parent, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnterAccountBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; breaking out reports it as missing.
    int id;
    // The block ends either in the return, with every view found, or in a break that falls through
    // to the throw below, so bind never returns null or a partial binding.
    missingId: {
      // Lookups stop at the first null, so when several ids are absent only the earliest in this
      // order is reported.
      id = R.id.checkbox_auth;
      CustomCheckBox checkboxAuth = rootView.findViewById(id);
      if (checkboxAuth == null) {
        break missingId;
      }

      // This cast throws ClassCastException rather than the missing-view error if the root is not
      // a ConstraintLayout; it runs after the checkbox_auth check, so a missing checkbox is
      // reported first.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.constraint_to_login;
      ConstraintLayout constraintToLogin = rootView.findViewById(id);
      if (constraintToLogin == null) {
        break missingId;
      }

      id = R.id.et_login_account;
      // findViewById is generic, so this assignment casts its result: a view under
      // et_login_account of another class throws ClassCastException here instead of breaking out.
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

      id = R.id.tv_auth;
      TextView tvAuth = rootView.findViewById(id);
      if (tvAuth == null) {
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

      id = R.id.tv_quick_login;
      TextView tvQuickLogin = rootView.findViewById(id);
      if (tvQuickLogin == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = rootView.findViewById(id);
      if (tvRegister == null) {
        break missingId;
      }

      return new FragmentEnterAccountBinding((ConstraintLayout) rootView, checkboxAuth, root,
          constraintToLogin, etLoginAccount, etLoginPassword, progressBarLogin, tvAuth,
          tvErrorAccount, tvErrorPasswd, tvForgetPw, tvLogin, tvQuickLogin, tvRegister);
    }
    // getResourceName maps the int id back to its full package:type/entry name; if only
    // tv_register were absent, the message would end in id/tv_register.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
