/*
 * Binds the views of an intro tip whose root is a ConstraintLayout: a title image, a dot row, a
 * ShadowConstraintLayout and five text views. It offers neither inflate nor getRoot. Callers must
 * already hold the root view, pass it to bind, and read it back through the public rootView field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.ShadowConstraintLayout;
import com.melnoro.mindmasterg.R;

public final class AiIntroTipBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivTipAiTitle;

  @NonNull
  public final LinearLayout linearTipAiDot;

  @NonNull
  public final ShadowConstraintLayout shadowTip;

  @NonNull
  public final TextView tvAiIntroContent;

  @NonNull
  public final TextView tvAiIntroDesc1;

  @NonNull
  public final TextView tvAiIntroDesc2;

  @NonNull
  public final TextView tvAiIntroDesc3;

  @NonNull
  public final TextView tvAiIntroDesc4;

  /**
   * bind passes the same cast root as both rootView and rootView2, so storing rootView2 keeps the
   * same view.
   */
  public AiIntroTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootView2, @NonNull AppCompatImageView ivTipAiTitle,
      @NonNull LinearLayout linearTipAiDot, @NonNull ShadowConstraintLayout shadowTip,
      @NonNull TextView tvAiIntroContent, @NonNull TextView tvAiIntroDesc1,
      @NonNull TextView tvAiIntroDesc2, @NonNull TextView tvAiIntroDesc3,
      @NonNull TextView tvAiIntroDesc4) {
    this.rootView = rootView2;
    this.ivTipAiTitle = ivTipAiTitle;
    this.linearTipAiDot = linearTipAiDot;
    this.shadowTip = shadowTip;
    this.tvAiIntroContent = tvAiIntroContent;
    this.tvAiIntroDesc1 = tvAiIntroDesc1;
    this.tvAiIntroDesc2 = tvAiIntroDesc2;
    this.tvAiIntroDesc3 = tvAiIntroDesc3;
    this.tvAiIntroDesc4 = tvAiIntroDesc4;
  }

  @NonNull
  public static AiIntroTipBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast is the first step, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is looked up.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.iv_tip_ai_title;
      AppCompatImageView ivTipAiTitle = rootView.findViewById(id);
      if (ivTipAiTitle == null) {
        break missingId;
      }

      id = R.id.linear_tip_ai_dot;
      LinearLayout linearTipAiDot = rootView.findViewById(id);
      if (linearTipAiDot == null) {
        break missingId;
      }

      id = R.id.shadow_tip;
      ShadowConstraintLayout shadowTip = rootView.findViewById(id);
      if (shadowTip == null) {
        break missingId;
      }

      id = R.id.tv_ai_intro_content;
      TextView tvAiIntroContent = rootView.findViewById(id);
      if (tvAiIntroContent == null) {
        break missingId;
      }

      // The four description views are checked in order 1 to 4. If desc2 and desc3 are both
      // absent, the message names tv_ai_intro_desc2.
      id = R.id.tv_ai_intro_desc1;
      TextView tvAiIntroDesc1 = rootView.findViewById(id);
      if (tvAiIntroDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_ai_intro_desc2;
      TextView tvAiIntroDesc2 = rootView.findViewById(id);
      if (tvAiIntroDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_ai_intro_desc3;
      TextView tvAiIntroDesc3 = rootView.findViewById(id);
      if (tvAiIntroDesc3 == null) {
        break missingId;
      }

      id = R.id.tv_ai_intro_desc4;
      TextView tvAiIntroDesc4 = rootView.findViewById(id);
      if (tvAiIntroDesc4 == null) {
        break missingId;
      }

      return new AiIntroTipBinding((ConstraintLayout) rootView, rootView2, ivTipAiTitle,
          linearTipAiDot, shadowTip, tvAiIntroContent, tvAiIntroDesc1, tvAiIntroDesc2,
          tvAiIntroDesc3, tvAiIntroDesc4);
    }
    // Reached only through a break, with id set to the id whose findViewById returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
