/*
 * Wraps an already inflated camera screen whose root must be a ConstraintLayout. bind looks up
 * eight required views by id and fails fast with a NullPointerException that names the first id
 * not found. The binding is built only after all lookups succeed. Its fields then give direct
 * access to the camera view, the buttons and the ocr language and recognize containers.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.camera.CameraView;
import com.melnoro.mindmasterg.R;

@SuppressWarnings("ALL")
public final class CameraBinding {
  /**
   * The root passed to bind; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final AppCompatImageView galleryButton;

  @NonNull
  public final AppCompatImageView lightButton;

  @NonNull
  public final LinearLayout ocrLanguageLayout;

  @NonNull
  public final TextView ocrLanguageText;

  @NonNull
  public final FrameLayout ocrRecognizeLayout;

  @NonNull
  public final AppCompatImageView takePhotoButton;

  public CameraBinding(@NonNull ConstraintLayout rootView, @NonNull CameraView cameraView,
      @NonNull ConstraintLayout constraintTake, @NonNull AppCompatImageView galleryButton,
      @NonNull AppCompatImageView lightButton, @NonNull LinearLayout ocrLanguageLayout,
      @NonNull TextView ocrLanguageText, @NonNull FrameLayout ocrRecognizeLayout,
      @NonNull AppCompatImageView takePhotoButton) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.galleryButton = galleryButton;
    this.lightButton = lightButton;
    this.ocrLanguageLayout = ocrLanguageLayout;
    this.ocrLanguageText = ocrLanguageText;
    this.ocrRecognizeLayout = ocrRecognizeLayout;
    this.takePhotoButton = takePhotoButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out of this block, and the id of the failed lookup stays in id for
    // the error message.
    missingId: {
      id = R.id.camera_view;
      CameraView cameraView = rootView.findViewById(id);
      if (cameraView == null) {
        break missingId;
      }

      // constraint_take is a required view, and its absence stops binding just as for the others.
      id = R.id.constraint_take;
      ConstraintLayout constraintTake = rootView.findViewById(id);
      if (constraintTake == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      AppCompatImageView galleryButton = rootView.findViewById(id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.light_button;
      AppCompatImageView lightButton = rootView.findViewById(id);
      if (lightButton == null) {
        break missingId;
      }

      id = R.id.ocr_language_layout;
      LinearLayout ocrLanguageLayout = rootView.findViewById(id);
      if (ocrLanguageLayout == null) {
        break missingId;
      }

      id = R.id.ocr_language_text;
      TextView ocrLanguageText = rootView.findViewById(id);
      if (ocrLanguageText == null) {
        break missingId;
      }

      id = R.id.ocr_recognize_layout;
      FrameLayout ocrRecognizeLayout = rootView.findViewById(id);
      if (ocrRecognizeLayout == null) {
        break missingId;
      }

      id = R.id.take_photo_button;
      AppCompatImageView takePhotoButton = rootView.findViewById(id);
      if (takePhotoButton == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded, so a missing id is reported before a
      // root of the wrong type raises ClassCastException.
      return new CameraBinding((ConstraintLayout) rootView, cameraView, constraintTake,
          galleryButton, lightButton, ocrLanguageLayout, ocrLanguageText, ocrRecognizeLayout,
          takePhotoButton);
    }
    // Turns the numeric id back into its resource name. For example, a root without
    // take_photo_button gives a message ending in id/take_photo_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
