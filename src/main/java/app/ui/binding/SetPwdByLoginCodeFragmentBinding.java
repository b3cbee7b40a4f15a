/*
 * Binds the set-password-by-login-code fragment layout: a next-step container, a RectEditText
 * password input, a ProgressBar and two TextViews. inflate builds the tree and hands its root to
 * bind. bind casts the root to ConstraintLayout first, then requires each child id, and returns
 * the binding or throws naming the first one absent.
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

public final class SetPwdByLoginCodeFragmentBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout nextConstraint;

  @NonNull
  public final RectEditText passwordInput;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView sendTitleText;

  /**
   * rootLayout receives the same root as rootView from bind and is not stored.
   */
  public SetPwdByLoginCodeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout nextConstraint,
      @NonNull RectEditText passwordInput, @NonNull ProgressBar loadingBar,
      @NonNull TextView tvNext, @NonNull TextView sendTitleText) {
    this.rootView = rootView;
    this.nextConstraint = nextConstraint;
    this.passwordInput = passwordInput;
    this.loadingBar = loadingBar;
    this.tvNext = tvNext;
    this.sendTitleText = sendTitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPwdByLoginCodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The root joins parent below when attachToParent is
    // true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_set_pwd_by_login_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPwdByLoginCodeFragmentBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.constraint_to_next;
      ConstraintLayout nextConstraint = (ConstraintLayout) rootView.findViewById(id);
      if (nextConstraint == null) {
        break missingId;
      }

      id = R.id.et_password;
      RectEditText passwordInput = (RectEditText) rootView.findViewById(id);
      if (passwordInput == null) {
        break missingId;
      }

      // The id progressBar_login must resolve to a ProgressBar, or the cast throws.
      id = R.id.progressBar_login;
      ProgressBar loadingBar = (ProgressBar) rootView.findViewById(id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.tv_next;
      TextView tvNext = (TextView) rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_send_title;
      TextView sendTitleText = (TextView) rootView.findViewById(id);
      if (sendTitleText == null) {
        break missingId;
      }

      // The cast root is passed twice, as both rootView and rootLayout.
      return new SetPwdByLoginCodeFragmentBinding(rootView2, rootView2, nextConstraint,
          passwordInput, loadingBar, tvNext, sendTitleText);
    }
    // id still holds the id whose lookup failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
