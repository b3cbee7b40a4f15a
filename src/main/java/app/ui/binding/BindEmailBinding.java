/*
 * Holds fixed references to the views of the fragment_bind_email layout so callers reach them
 * without repeated lookups. A caller either calls inflate, which builds the layout and passes its
 * top view to bind, or calls bind on a root that is already inflated. bind resolves each required
 * id once and the constructor stores the results in final fields, so the references never change
 * after creation.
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

public final class BindEmailBinding {
  /**
   * The layout's top view, also returned by getRoot; bind casts the given root to
   * ConstraintLayout, so a layout with another root type fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintBindEmail;

  @NonNull
  public final RectEditText etCode;

  @NonNull
  public final RectEditText etLoginAccount;

  @NonNull
  public final RectEditText etPassword;

  @NonNull
  public final ProgressBar progressBarLogin;

  @NonNull
  public final TextView tvBindMobile;

  @NonNull
  public final TextView tvErrorAccount;

  @NonNull
  public final TextView tvSendCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * bind supplies the views in the order it looks them up; the constructor stores them as given
   * and checks nothing.
   */
  public BindEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintBindEmail, @NonNull ConstraintLayout root,
      @NonNull RectEditText etCode, @NonNull RectEditText etLoginAccount,
      @NonNull RectEditText etPassword, @NonNull ProgressBar progressBarLogin,
      @NonNull TextView tvBindMobile, @NonNull TextView tvErrorAccount,
      @NonNull TextView tvSendCode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.constraintBindEmail = constraintBindEmail;
    this.etCode = etCode;
    this.etLoginAccount = etLoginAccount;
    this.etPassword = etPassword;
    this.progressBarLogin = progressBarLogin;
    this.tvBindMobile = tvBindMobile;
    this.tvErrorAccount = tvErrorAccount;
    this.tvSendCode = tvSendCode;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BindEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own top view instead of parent, and
    // bind needs that view as its root; parent still supplies the layout params. Attaching happens
    // afterwards by hand, so parent must be non-null whenever attachToParent is true, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_bind_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BindEmailBinding bind(@NonNull View rootView) {
    // id always holds the id of the last lookup, so after a break the message below names exactly
    // the view that was missing.
    int id;
    // Lookups run in a fixed order and stop at the first absent view; for example, if et_code is
    // missing, later ids are never searched and the message names et_code.
    missingId: {
      id = R.id.constraint_bind_email;
      ConstraintLayout constraintBindEmail = (ConstraintLayout) rootView.findViewById(id);
      if (constraintBindEmail == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it needs no id check.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.et_code;
      RectEditText etCode = (RectEditText) rootView.findViewById(id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_login_account;
      RectEditText etLoginAccount = (RectEditText) rootView.findViewById(id);
      if (etLoginAccount == null) {
        break missingId;
      }

      id = R.id.et_password;
      RectEditText etPassword = (RectEditText) rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.progressBar_login;
      ProgressBar progressBarLogin = (ProgressBar) rootView.findViewById(id);
      if (progressBarLogin == null) {
        break missingId;
      }

      id = R.id.tv_bind_mobile;
      TextView tvBindMobile = (TextView) rootView.findViewById(id);
      if (tvBindMobile == null) {
        break missingId;
      }

      id = R.id.tv_error_account;
      TextView tvErrorAccount = (TextView) rootView.findViewById(id);
      if (tvErrorAccount == null) {
        break missingId;
      }

      id = R.id.tv_send_code;
      TextView tvSendCode = (TextView) rootView.findViewById(id);
      if (tvSendCode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BindEmailBinding((ConstraintLayout) rootView, constraintBindEmail, root, etCode,
          etLoginAccount, etPassword, progressBarLogin, tvBindMobile, tvErrorAccount, tvSendCode,
          tvTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
