/*
 * Binds the activity_web layout, which holds a title bar kept as a nested TitleBarBinding and a
 * MyWebView. Only the three-argument inflate is offered. It and any direct caller go through bind,
 * which throws NullPointerException with the resource name of the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.MyWebView;
import com.melnoro.mindmasterg.R;

public final class ActivityWebBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TitleBarBinding titleBarBinding;

  @NonNull
  public final MyWebView webviewAbout;

  public ActivityWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull TitleBarBinding titleBarBinding, @NonNull ConstraintLayout rootView2,
      @NonNull MyWebView webviewAbout) {
    this.rootView = rootView;
    this.titleBarBinding = titleBarBinding;
    this.webviewAbout = webviewAbout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root suitable layout params and returns
    // the layout root for bind.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cl_titlebar;
      View clTitlebar = rootView.findViewById(id);
      if (clTitlebar == null) {
        break missingId;
      }
      // cl_titlebar is found as a plain View and wrapped here. Its lookup comes first, so a layout
      // missing both ids reports cl_titlebar.
      TitleBarBinding titleBarBinding = TitleBarBinding.bind(clTitlebar);

      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.webview_about;
      MyWebView webviewAbout = rootView.findViewById(id);
      if (webviewAbout == null) {
        break missingId;
      }

      return new ActivityWebBinding((ConstraintLayout) rootView, titleBarBinding, rootView2,
          webviewAbout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
