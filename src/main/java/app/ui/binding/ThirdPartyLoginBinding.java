/*
 * Binds an already-inflated ConstraintLayout whose children are a nested ConstraintLayout, eight
 * image views, two LinearLayouts and a text view. bind looks up those twelve views by id in a
 * fixed order, all of which must exist, and throws a NullPointerException naming the first one
 * absent. The root is cast to ConstraintLayout after the first lookup, and the binding exposes the
 * root under two fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ThirdPartyLoginBinding {

  public final ConstraintLayout rootView;
  /**
   * This field is set from the constructor's root parameter, which bind fills with the cast root
   * view, so it and rootView are the same object.
   */
  public final ConstraintLayout layoutThirdParty;

  public final AppCompatImageView ivFacebook;
  public final AppCompatImageView ivGoogle;
  public final AppCompatImageView ivQq;
  public final AppCompatImageView ivTwitter;
  public final AppCompatImageView ivWechat;
  public final AppCompatImageView ivWeibo;
  public final LinearLayout layoutDomestic;
  public final LinearLayout layoutGlobal;
  public final TextView tvLoginOther;

  public ThirdPartyLoginBinding(
      ConstraintLayout rootView,
      ConstraintLayout constraintOtherLine,
      ConstraintLayout root,
      AppCompatImageView ivFacebook,
      AppCompatImageView ivGoogle,
      AppCompatImageView ivLineLeft,
      AppCompatImageView ivLineRight,
      AppCompatImageView ivQq,
      AppCompatImageView ivTwitter,
      AppCompatImageView ivWechat,
      AppCompatImageView ivWeibo,
      LinearLayout layoutDomestic,
      LinearLayout layoutGlobal,
      TextView tvLoginOther) {
    this.rootView = rootView;
    this.layoutThirdParty = root;
    this.ivFacebook = ivFacebook;
    this.ivGoogle = ivGoogle;
    this.ivQq = ivQq;
    this.ivTwitter = ivTwitter;
    this.ivWechat = ivWechat;
    this.ivWeibo = ivWeibo;
    this.layoutDomestic = layoutDomestic;
    this.layoutGlobal = layoutGlobal;
    this.tvLoginOther = tvLoginOther;
  }

  /**
   * bind requires a view whose root is a ConstraintLayout; findViewById searches that root and all
   * its descendants for each id.
   */
  @NonNull
  public static ThirdPartyLoginBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.constraint_other_line;
      ConstraintLayout constraintOtherLine = rootView.findViewById(id);
      if (constraintOtherLine == null) {
        break missingId;
      }

      // The cast comes after constraint_other_line is found, so a missing first child is reported
      // before a root of the wrong type throws ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.iv_facebook;
      AppCompatImageView ivFacebook = rootView.findViewById(id);
      if (ivFacebook == null) {
        break missingId;
      }

      id = R.id.iv_google;
      AppCompatImageView ivGoogle = rootView.findViewById(id);
      if (ivGoogle == null) {
        break missingId;
      }

      id = R.id.iv_line_left;
      AppCompatImageView ivLineLeft = rootView.findViewById(id);
      if (ivLineLeft == null) {
        break missingId;
      }

      id = R.id.iv_line_right;
      AppCompatImageView ivLineRight = rootView.findViewById(id);
      if (ivLineRight == null) {
        break missingId;
      }

      id = R.id.iv_qq;
      AppCompatImageView ivQq = rootView.findViewById(id);
      if (ivQq == null) {
        break missingId;
      }

      id = R.id.iv_twitter;
      AppCompatImageView ivTwitter = rootView.findViewById(id);
      if (ivTwitter == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      AppCompatImageView ivWechat = rootView.findViewById(id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.iv_weibo;
      AppCompatImageView ivWeibo = rootView.findViewById(id);
      if (ivWeibo == null) {
        break missingId;
      }

      // Field names differ from the ids here and below: layoutDomestic comes from
      // linear_login_third and layoutGlobal from linear_login_third_global, and error messages
      // name the ids.
      id = R.id.linear_login_third;
      LinearLayout layoutDomestic = rootView.findViewById(id);
      if (layoutDomestic == null) {
        break missingId;
      }

      id = R.id.linear_login_third_global;
      LinearLayout layoutGlobal = rootView.findViewById(id);
      if (layoutGlobal == null) {
        break missingId;
      }

      id = R.id.tv_login_other;
      TextView tvLoginOther = rootView.findViewById(id);
      if (tvLoginOther == null) {
        break missingId;
      }

      // The argument order must match the constructor, where root lands in layoutThirdParty;
      // swapping arguments of the same type here would still compile but bind the wrong views.
      return new ThirdPartyLoginBinding((ConstraintLayout) rootView, constraintOtherLine, root,
          ivFacebook, ivGoogle, ivLineLeft, ivLineRight, ivQq, ivTwitter, ivWechat, ivWeibo,
          layoutDomestic, layoutGlobal, tvLoginOther);
    }
    // id still holds the failed lookup; for example, with iv_wechat absent, the seven earlier
    // views were found, iv_weibo and the rest are skipped, and the message names iv_wechat.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
