/*
 * Binds the dialog_determine_permission layout, whose LinearLayout root holds a title, two content
 * messages, cancel and confirm text views, and two guide views. inflate builds the tree and passes
 * its root to bind. bind finds each child by id and returns a filled binding, or throws with the
 * resource name of the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

/**
 * Every field is final and assigned only in the constructor, so each instance stays tied to the
 * one view tree it was bound to.
 */
public final class PermissionDialogBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView contentMsgText;

  @NonNull
  public final TextView contentMsg2Text;

  @NonNull
  public final TextView titleMsgText;

  @NonNull
  public final View horizontalGuide;

  @NonNull
  public final View verticalGuide;

  /**
   * Assigns the arguments as given, with no checks. bind passes the same LinearLayout both as
   * rootView and as rootLayout.
   */
  public PermissionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout, @NonNull TextView cancelText,
      @NonNull TextView confirmText, @NonNull TextView contentMsgText,
      @NonNull TextView contentMsg2Text, @NonNull TextView titleMsgText,
      @NonNull View horizontalGuide, @NonNull View verticalGuide) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.contentMsgText = contentMsgText;
    this.contentMsg2Text = contentMsg2Text;
    this.titleMsgText = titleMsgText;
    this.horizontalGuide = horizontalGuide;
    this.verticalGuide = verticalGuide;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_determine_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and reports its id.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when every child is present.
      LinearLayout rootLayout = (LinearLayout) rootView;
      id = R.id.tv_cancel;
      TextView cancelText = rootView.findViewById(id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView confirmText = rootView.findViewById(id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.tv_content_msg;
      TextView contentMsgText = rootView.findViewById(id);
      if (contentMsgText == null) {
        break missingId;
      }

      id = R.id.tv_content_msg2;
      TextView contentMsg2Text = rootView.findViewById(id);
      if (contentMsg2Text == null) {
        break missingId;
      }

      id = R.id.tv_title_msg;
      TextView titleMsgText = rootView.findViewById(id);
      if (titleMsgText == null) {
        break missingId;
      }

      id = R.id.view_horizontal_guide;
      View horizontalGuide = rootView.findViewById(id);
      if (horizontalGuide == null) {
        break missingId;
      }

      id = R.id.view_vertical_guide;
      View verticalGuide = rootView.findViewById(id);
      if (verticalGuide == null) {
        break missingId;
      }

      return new PermissionDialogBinding((LinearLayout) rootView, rootLayout, cancelText,
          confirmText, contentMsgText, contentMsg2Text, titleMsgText, horizontalGuide,
          verticalGuide);
    }
    // id still holds the id whose lookup failed, so the message names that view by its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
