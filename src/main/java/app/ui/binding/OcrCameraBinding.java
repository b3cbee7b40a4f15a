/*
 * Binds activity_ocr_camera, a LinearLayout root holding three container views, each wrapped by
 * its own nested binding class rather than stored as a plain view. bind finds each container by id
 * and passes it to that class's bind before moving on, so the containers are checked and bound one
 * at a time in a fixed order. An absent container ends the lookup with a NullPointerException
 * naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmasterg.R;

public final class OcrCameraBinding {

  public final LinearLayout rootView;

  public final RotateDialogBinding confirmResultContainer;
  public final CropDialogBinding cropContainer;
  public final CameraBinding takePictureContainer;

  public OcrCameraBinding(
      LinearLayout rootView,
      RotateDialogBinding confirmResultContainer,
      CropDialogBinding cropContainer,
      CameraBinding takePictureContainer) {
    this.rootView = rootView;
    this.confirmResultContainer = confirmResultContainer;
    this.cropContainer = cropContainer;
    this.takePictureContainer = takePictureContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OcrCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not built from any parent and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OcrCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ocr_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OcrCameraBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.confirm_result_container;
      View confirmResultContainer = rootView.findViewById(id);
      if (confirmResultContainer == null) {
        break missingId;
      }
      // The nested bind runs before crop_container is looked up, and nothing here catches its
      // exceptions, so a failure inside this container stops binding before the later containers
      // are checked.
      RotateDialogBinding binding_confirmResultContainer = RotateDialogBinding.bind(confirmResultContainer);

      id = R.id.crop_container;
      View cropContainer = rootView.findViewById(id);
      if (cropContainer == null) {
        break missingId;
      }
      CropDialogBinding binding_cropContainer = CropDialogBinding.bind(cropContainer);

      id = R.id.take_picture_container;
      View takePictureContainer = rootView.findViewById(id);
      if (takePictureContainer == null) {
        break missingId;
      }
      CameraBinding binding_takePictureContainer = CameraBinding.bind(takePictureContainer);

      return new OcrCameraBinding((LinearLayout) rootView, binding_confirmResultContainer,
          binding_cropContainer, binding_takePictureContainer);
    }
    // This is reached only when a container itself is missing; for example, with
    // take_picture_container absent, the first two nested bindings are already built but
    // discarded, and the message names take_picture_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
