/*
 * Holds typed references to the views of the activity_login layout. Both inflate methods end in
 * bind, which looks up each required child in a fixed order and either builds the binding or
 * throws NullPointerException naming the first absent id. The layout_login_third child is wrapped
 * in a nested ThirdPartyLoginBinding rather than exposed as a plain view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * 登录
 */
public final class ActivityLoginBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout loginContent;

  @NonNull
  public final FrameLayout frameLoading;

  @NonNull
  public final FrameLayout frameLogin;

  @NonNull
  public final AppCompatImageView ivCommunityBg;

  @NonNull
  public final AppCompatImageView ivLoginBack;

  @NonNull
  public final AppCompatImageView ivLoginIcLogo;

  @NonNull
  public final ImageView ivTipQuestion;

  @NonNull
  public final ThirdPartyLoginBinding loginThirdPartyBinding;

  @NonNull
  public final TextView tvLoginTitle;

  public ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout loginContent, @NonNull ConstraintLayout rootView2,
      @NonNull FrameLayout frameLoading, @NonNull FrameLayout frameLogin,
      @NonNull AppCompatImageView ivCommunityBg, @NonNull AppCompatImageView ivLoginBack,
      @NonNull AppCompatImageView ivLoginIcLogo, @NonNull ImageView ivTipQuestion,
      @NonNull ThirdPartyLoginBinding loginThirdPartyBinding, @NonNull TextView tvLoginTitle) {
    this.rootView = rootView;
    this.loginContent = loginContent;
    this.frameLoading = frameLoading;
    this.frameLogin = frameLogin;
    this.ivCommunityBg = ivCommunityBg;
    this.ivLoginBack = ivLoginBack;
    this.ivLoginIcLogo = ivLoginIcLogo;
    this.ivTipQuestion = ivTipQuestion;
    this.loginThirdPartyBinding = loginThirdPartyBinding;
    this.tvLoginTitle = tvLoginTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the layout_
    // attributes on the layout root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params that suit parent without
    // adding it. It also keeps the returned view the layout root, which bind requires.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findViewById result is cast to its local's type, so a child of the wrong class throws
   * ClassCastException instead of counting as missing. A root that is not a ConstraintLayout fails
   * the same way.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.constraint_login_content;
      ConstraintLayout loginContent = rootView.findViewById(id);
      if (loginContent == null) {
        break missingId;
      }

      // This cast runs after the constraint_login_content check, so a layout lacking that child
      // reports the missing id first.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.frame_loading;
      FrameLayout frameLoading = rootView.findViewById(id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.frame_login;
      FrameLayout frameLogin = rootView.findViewById(id);
      if (frameLogin == null) {
        break missingId;
      }

      // iv_community_bg is required: bind throws if the layout lacks it.
      id = R.id.iv_community_bg;
      AppCompatImageView ivCommunityBg = rootView.findViewById(id);
      if (ivCommunityBg == null) {
        break missingId;
      }

      id = R.id.iv_login_back;
      AppCompatImageView ivLoginBack = rootView.findViewById(id);
      if (ivLoginBack == null) {
        break missingId;
      }

      id = R.id.iv_login_ic_logo;
      AppCompatImageView ivLoginIcLogo = rootView.findViewById(id);
      if (ivLoginIcLogo == null) {
        break missingId;
      }

      id = R.id.iv_tip_question;
      ImageView ivTipQuestion = rootView.findViewById(id);
      if (ivTipQuestion == null) {
        break missingId;
      }

      id = R.id.layout_login_third;
      View layoutLoginThird = rootView.findViewById(id);
      if (layoutLoginThird == null) {
        break missingId;
      }
      // The nested binding is built here, before tv_login_title is checked.
      ThirdPartyLoginBinding loginThirdPartyBinding = ThirdPartyLoginBinding.bind(layoutLoginThird);

      id = R.id.tv_login_title;
      TextView tvLoginTitle = rootView.findViewById(id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, loginContent, rootView2,
          frameLoading, frameLogin, ivCommunityBg, ivLoginBack, ivLoginIcLogo, ivTipQuestion,
          loginThirdPartyBinding, tvLoginTitle);
    }
    // id still holds the id of the failing lookup, and getResourceName turns it into a
    // package:id/entry string. A missing tv_login_title therefore yields a message ending in
    // id/tv_login_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
