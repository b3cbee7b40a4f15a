/*
 * Binds an existing view tree to typed references for a rotate dialog layout. There is no inflate
 * method, so callers must inflate the layout themselves and pass its root to bind. bind checks
 * five child ids in order and throws an exception that names the first one absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class RotateDialogBinding {
   public final ConstraintLayout rootView;

   public final TextView cancelButton;

   public final TextView confirmButton;

   public final AppCompatImageView displayImage;

   /**
    * constraintFinish and rotateButton are accepted but not kept in fields; bind still requires
    * both views to be present.
    */
   public RotateDialogBinding(ConstraintLayout rootView, TextView cancelButton,
       TextView confirmButton, ConstraintLayout constraintFinish, AppCompatImageView displayImage,
       AppCompatImageView rotateButton) {
      this.rootView = rootView;
      this.cancelButton = cancelButton;
      this.confirmButton = confirmButton;
      this.displayImage = displayImage;
   }

   public ConstraintLayout getRoot() {
      return rootView;
   }

   public static RotateDialogBinding bind(View rootView) {
      // Each required child is looked up in turn; the first missing one is reported by name.
      int id;
      // id always holds the last id tried, so after a break it identifies the missing view. For
      // example, if every view is present except rotate_button, the first four lookups pass and
      // the message names rotate_button.
      missingId: {
        id = R.id.cancel_button;
        TextView cancelButton = (TextView) rootView.findViewById(id);
        if (cancelButton == null) {
          break missingId;
        }

        id = R.id.confirm_button;
        TextView confirmButton = (TextView) rootView.findViewById(id);
        if (confirmButton == null) {
          break missingId;
        }

        id = R.id.constraint_finish;
        ConstraintLayout constraintFinish = (ConstraintLayout) rootView.findViewById(id);
        if (constraintFinish == null) {
          break missingId;
        }

        id = R.id.display_image_view;
        AppCompatImageView displayImage = (AppCompatImageView) rootView.findViewById(id);
        if (displayImage == null) {
          break missingId;
        }

        id = R.id.rotate_button;
        AppCompatImageView rotateButton = (AppCompatImageView) rootView.findViewById(id);
        if (rotateButton == null) {
          break missingId;
        }

        // The root is cast to ConstraintLayout only here, after every lookup has succeeded, so a
        // wrong root type surfaces as ClassCastException rather than the missing-view message.
        return new RotateDialogBinding((ConstraintLayout) rootView, cancelButton, confirmButton,
            constraintFinish, displayImage, rotateButton);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
