/*
 * Binds the fragment_quick_code_login layout: a CodeEditText, a login progress bar, a container
 * and seven text views. inflate always finishes in bind. bind casts the root first, then checks
 * eleven child ids in order and throws NullPointerException with the resource name of the first
 * absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.CodeEditText;
import com.melnoro.mindmasterg.R;

/**
 * 快捷登录
 */
public final class FragmentQuickCodeLoginBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintToLogin;

  /**
   * Read from et_login_code.
   */
  @NonNull
  public final CodeEditText codeEditText;

  /**
   * Read from iv_code_title but typed as TextView. The layout must declare that id as a TextView
   * or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView tvCodeTitle;

  @NonNull
  public final ProgressBar progressBarLogin;

  @NonNull
  public final TextView tvCodeMsg;

  @NonNull
  public final TextView tvGetCodeObtain;

  @NonNull
  public final TextView tvLoginQuickLogin;

  @NonNull
  public final TextView tvNotCodeToClick;

  @NonNull
  public final TextView tvShowHadSend;

  @NonNull
  public final TextView tvSwitchToPwd;

  public FragmentQuickCodeLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootView2, @NonNull ConstraintLayout constraintToLogin,
      @NonNull CodeEditText codeEditText, @NonNull TextView tvCodeTitle,
      @NonNull LinearLayout linearSend, @NonNull ProgressBar progressBarLogin,
      @NonNull TextView tvCodeMsg, @NonNull TextView tvGetCodeObtain,
      @NonNull TextView tvLoginQuickLogin, @NonNull TextView tvNotCodeToClick,
      @NonNull TextView tvShowHadSend, @NonNull TextView tvSwitchToPwd) {
    this.rootView = rootView;
    this.constraintToLogin = constraintToLogin;
    this.codeEditText = codeEditText;
    this.tvCodeTitle = tvCodeTitle;
    this.progressBarLogin = progressBarLogin;
    this.tvCodeMsg = tvCodeMsg;
    this.tvGetCodeObtain = tvGetCodeObtain;
    this.tvLoginQuickLogin = tvLoginQuickLogin;
    this.tvNotCodeToClick = tvNotCodeToClick;
    this.tvShowHadSend = tvShowHadSend;
    this.tvSwitchToPwd = tvSwitchToPwd;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuickCodeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root. Attaching to a null parent would
    // fail at addView.
    View root = inflater.inflate(R.layout.fragment_quick_code_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuickCodeLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast is the first step, so a root of another type throws ClassCastException before any
      // child lookup.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.constraint_to_login;
      ConstraintLayout constraintToLogin = rootView.findViewById(id);
      if (constraintToLogin == null) {
        break missingId;
      }

      id = R.id.et_login_code;
      CodeEditText codeEditText = rootView.findViewById(id);
      if (codeEditText == null) {
        break missingId;
      }

      id = R.id.iv_code_title;
      TextView tvCodeTitle = rootView.findViewById(id);
      if (tvCodeTitle == null) {
        break missingId;
      }

      // linear_send must be present for bind to succeed even though no field holds it.
      id = R.id.linear_send;
      LinearLayout linearSend = rootView.findViewById(id);
      if (linearSend == null) {
        break missingId;
      }

      id = R.id.progressBar_login;
      ProgressBar progressBarLogin = rootView.findViewById(id);
      if (progressBarLogin == null) {
        break missingId;
      }

      id = R.id.tv_code_msg;
      TextView tvCodeMsg = rootView.findViewById(id);
      if (tvCodeMsg == null) {
        break missingId;
      }

      id = R.id.tv_get_code_obtain;
      TextView tvGetCodeObtain = rootView.findViewById(id);
      if (tvGetCodeObtain == null) {
        break missingId;
      }

      id = R.id.tv_login_quick_login;
      TextView tvLoginQuickLogin = rootView.findViewById(id);
      if (tvLoginQuickLogin == null) {
        break missingId;
      }

      id = R.id.tv_not_code_to_click;
      TextView tvNotCodeToClick = rootView.findViewById(id);
      if (tvNotCodeToClick == null) {
        break missingId;
      }

      id = R.id.tv_show_had_send;
      TextView tvShowHadSend = rootView.findViewById(id);
      if (tvShowHadSend == null) {
        break missingId;
      }

      id = R.id.tv_switch_to_pwd;
      TextView tvSwitchToPwd = rootView.findViewById(id);
      if (tvSwitchToPwd == null) {
        break missingId;
      }

      return new FragmentQuickCodeLoginBinding((ConstraintLayout) rootView, rootView2,
          constraintToLogin, codeEditText, tvCodeTitle, linearSend, progressBarLogin, tvCodeMsg,
          tvGetCodeObtain, tvLoginQuickLogin, tvNotCodeToClick, tvShowHadSend, tvSwitchToPwd);
    }
    // For example, a layout with every id up to tv_show_had_send but no tv_switch_to_pwd reaches
    // here with id set to tv_switch_to_pwd. The message then ends in id/tv_switch_to_pwd.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
