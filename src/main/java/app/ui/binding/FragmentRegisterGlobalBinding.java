/*
 * Gives typed access to the views of the fragment_register_global layout. inflate builds the view
 * tree and passes its root to bind. bind first casts the root to ConstraintLayout and then looks
 * up each required child by id in a fixed order. When every id is found, the views go to the
 * constructor and into public final fields; otherwise bind throws NullPointerException naming the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.RectEditText;
import com.melnoro.mindmasterg.R;

public final class FragmentRegisterGlobalBinding {
  /**
   * Same object bind received; the cast there fixes its type as ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintToRegis;

  @NonNull
  public final RectEditText etArea;

  @NonNull
  public final RectEditText etLoginAccount;

  @NonNull
  public final RectEditText etLoginPassword;

  @NonNull
  public final ProgressBar progressBarLogin;

  @NonNull
  public final TextView tvAssess;

  @NonNull
  public final TextView tvErrorAccount;

  @NonNull
  public final TextView tvErrorPasswd;

  @NonNull
  public final TextView tvHadAccount;

  @NonNull
  public final TextView tvRegist;

  @NonNull
  public final TextView tvSwitchToLogin;

  public FragmentRegisterGlobalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull ConstraintLayout constraintToRegis,
      @NonNull RectEditText etArea, @NonNull RectEditText etLoginAccount,
      @NonNull RectEditText etLoginPassword, @NonNull ProgressBar progressBarLogin,
      @NonNull TextView tvAssess, @NonNull TextView tvErrorAccount, @NonNull TextView tvErrorPasswd,
      @NonNull TextView tvHadAccount, @NonNull TextView tvRegist,
      @NonNull AppCompatImageView tvSendCode, @NonNull TextView tvSwitchToLogin) {
    this.rootView = rootView;
    this.constraintToRegis = constraintToRegis;
    this.etArea = etArea;
    this.etLoginAccount = etLoginAccount;
    this.etLoginPassword = etLoginPassword;
    this.progressBarLogin = progressBarLogin;
    this.tvAssess = tvAssess;
    this.tvErrorAccount = tvErrorAccount;
    this.tvErrorPasswd = tvErrorPasswd;
    this.tvHadAccount = tvHadAccount;
    this.tvRegist = tvRegist;
    this.tvSwitchToLogin = tvSwitchToLogin;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterGlobalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the layout's own root, which bind expects to search and cast, while parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_register_global, parent, false);
    // attachToParent true is only valid with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterGlobalBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; breaking out reports it as missing.
    int id;
    missingId: {
      // Unlike the other bindings, this cast runs before any id is checked, so a root of another
      // type fails with ClassCastException even when views are also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.constraint_to_regis;
      ConstraintLayout constraintToRegis = rootView.findViewById(id);
      if (constraintToRegis == null) {
        break missingId;
      }

      id = R.id.et_area;
      // findViewById is generic, so assigning to RectEditText casts the result; a view under
      // et_area of another class throws ClassCastException here rather than being reported
      // missing.
      RectEditText etArea = rootView.findViewById(id);
      if (etArea == null) {
        break missingId;
      }

      // findViewById searches the root and its whole subtree, so these ids need not belong to
      // direct children of the root.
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

      id = R.id.tv_assess;
      TextView tvAssess = rootView.findViewById(id);
      if (tvAssess == null) {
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

      id = R.id.tv_had_account;
      TextView tvHadAccount = rootView.findViewById(id);
      if (tvHadAccount == null) {
        break missingId;
      }

      id = R.id.tv_regist;
      TextView tvRegist = rootView.findViewById(id);
      if (tvRegist == null) {
        break missingId;
      }

      id = R.id.tv_send_code;
      AppCompatImageView tvSendCode = rootView.findViewById(id);
      if (tvSendCode == null) {
        break missingId;
      }

      id = R.id.tv_switch_to_login;
      TextView tvSwitchToLogin = rootView.findViewById(id);
      if (tvSwitchToLogin == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null.
      return new FragmentRegisterGlobalBinding((ConstraintLayout) rootView, root, constraintToRegis,
          etArea, etLoginAccount, etLoginPassword, progressBarLogin, tvAssess, tvErrorAccount,
          tvErrorPasswd, tvHadAccount, tvRegist, tvSendCode, tvSwitchToLogin);
    }
    // If only tv_switch_to_login were absent, the message would end in id/tv_switch_to_login,
    // since getResourceName returns the full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get this exception instead of null, so a result from bind never needs a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
