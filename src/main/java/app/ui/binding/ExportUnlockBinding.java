/*
 * Holds typed references to the export unlock prompt inside a ConstraintLayout root, produced by
 * bind after it finds three required children by id. The background image must be present but is
 * not kept, and there is no getRoot; the root reaches callers through rootLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ExportUnlockBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView exportToUnlockText;

  @NonNull
  public final AppCompatImageView unlockVipImage;

  /**
   * rootView and toUnlockBgImage are not stored; bind passes the same root for both layout
   * parameters.
   */
  public ExportUnlockBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatImageView toUnlockBgImage, @NonNull AppCompatImageView unlockVipImage,
      @NonNull TextView exportToUnlockText) {
    this.rootLayout = rootLayout;
    this.exportToUnlockText = exportToUnlockText;
    this.unlockVipImage = unlockVipImage;
  }

  @NonNull
  public static ExportUnlockBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;
      // A missing view stops the lookups here and later ones are not tried, so the error names
      // only the first absent id in this order.
      id = R.id.iv_to_unlock_bg;
      AppCompatImageView toUnlockBgImage = rootView.findViewById(id);
      if (toUnlockBgImage == null) {
        break missingId;
      }

      id = R.id.iv_unlock_vip;
      AppCompatImageView unlockVipImage = rootView.findViewById(id);
      if (unlockVipImage == null) {
        break missingId;
      }

      id = R.id.tv_export_to_unlock;
      TextView exportToUnlockText = rootView.findViewById(id);
      if (exportToUnlockText == null) {
        break missingId;
      }

      return new ExportUnlockBinding(rootView2, rootView2, toUnlockBgImage, unlockVipImage,
          exportToUnlockText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
