/*
 * Wraps an already inflated title bar view; only bind is offered, so the caller inflates or
 * includes the layout itself. bind checks that the back icon, status bar placeholder and title
 * text exist under the root. It throws a NullPointerException naming the first missing id, and
 * otherwise keeps the root and the title text.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class TitleBarBinding2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvTitlebarTitle;

  /**
   * bind still requires iv_titlebar_back and status_bar_placeholder to resolve, so both ids must
   * stay in the layout.
   */
  public TitleBarBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivTitlebarBack, @NonNull LinearLayout statusBarPlaceholder,
      @NonNull TextView tvTitlebarTitle) {
    this.rootView = rootView;
    this.tvTitlebarTitle = tvTitlebarTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBarBinding2 bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_titlebar_back;
      AppCompatImageView ivTitlebarBack = rootView.findViewById(id);
      if (ivTitlebarBack == null) {
        break missingId;
      }

      id = R.id.status_bar_placeholder;
      LinearLayout statusBarPlaceholder = rootView.findViewById(id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_titlebar_title;
      TextView tvTitlebarTitle = rootView.findViewById(id);
      if (tvTitlebarTitle == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a missing id is reported before
      // a wrong root type would be.
      return new TitleBarBinding2((ConstraintLayout) rootView, ivTitlebarBack, statusBarPlaceholder,
          tvTitlebarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
