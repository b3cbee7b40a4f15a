/*
 * Gives typed access to the views of an error tip tree that the caller already holds and passes to
 * bind. bind checks five ids in a fixed order and either constructs the binding or throws, naming
 * the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class TipGeneratedErrorBinding {
  public final ConstraintLayout constraintTipGeneratedError;

  public final AppCompatImageView ivCloseAi;

  public final LinearLayout llCloseGenerated;

  public final TextView tvGeneratedLoad;

  public final TextView tvToastError;

  /**
   * Each field is set once here. When the binding comes from bind, every field is non-null.
   */
  public TipGeneratedErrorBinding(LinearLayout rootView,
      ConstraintLayout constraintTipGeneratedError,
      AppCompatImageView ivCloseAi, LinearLayout llCloseGenerated,
      TextView tvGeneratedLoad, TextView tvToastError) {
    this.constraintTipGeneratedError = constraintTipGeneratedError;
    this.ivCloseAi = ivCloseAi;
    this.llCloseGenerated = llCloseGenerated;
    this.tvGeneratedLoad = tvGeneratedLoad;
    this.tvToastError = tvToastError;
  }

  public static TipGeneratedErrorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.constraint_tip_generated_error;
      ConstraintLayout constraintTipGeneratedError = rootView.findViewById(id);
      if (constraintTipGeneratedError == null) {
        break missingId;
      }

      id = R.id.iv_close_ai;
      AppCompatImageView ivCloseAi = rootView.findViewById(id);
      if (ivCloseAi == null) {
        break missingId;
      }

      id = R.id.ll_close_generated;
      LinearLayout llCloseGenerated = rootView.findViewById(id);
      if (llCloseGenerated == null) {
        break missingId;
      }

      id = R.id.tv_generated_load;
      TextView tvGeneratedLoad = rootView.findViewById(id);
      if (tvGeneratedLoad == null) {
        break missingId;
      }

      id = R.id.tv_toast_error;
      TextView tvToastError = rootView.findViewById(id);
      if (tvToastError == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise this cast throws ClassCastException after all
      // five lookups have passed.
      return new TipGeneratedErrorBinding((LinearLayout) rootView, constraintTipGeneratedError,
          ivCloseAi, llCloseGenerated, tvGeneratedLoad, tvToastError);
    }
    // Example: iv_close_ai is absent while constraint_tip_generated_error is present. The break
    // leaves id at R.id.iv_close_ai, and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
