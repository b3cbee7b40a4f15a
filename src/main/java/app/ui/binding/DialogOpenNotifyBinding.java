/*
 * Binds the dialog_open_notify layout and exposes its close icon, three text views, a top
 * background view and the content root. bind looks up eight children in a fixed order and throws
 * NullPointerException naming the first absent one. inflate always ends in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * 开通通知
 */
public final class DialogOpenNotifyBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * When built by bind this is the layout root itself, the same object as rootView, not a separate
   * child.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final TextView tvOpenNow;

  @NonNull
  public final TextView tvOpenTitle;

  @NonNull
  public final TextView tvTipOpenContent;

  @NonNull
  public final View viewTopBg;

  public DialogOpenNotifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardBg, @NonNull ConstraintLayout constraintMemberBg,
      @NonNull ConstraintLayout contentRoot, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivVipContent, @NonNull TextView tvOpenNow,
      @NonNull TextView tvOpenTitle, @NonNull TextView tvTipOpenContent, @NonNull View viewTopBg) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.ivClose = ivClose;
    this.tvOpenNow = tvOpenNow;
    this.tvOpenTitle = tvOpenTitle;
    this.tvTipOpenContent = tvTipOpenContent;
    this.viewTopBg = viewTopBg;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOpenNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root. Adding it to parent happens
    // next and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_open_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOpenNotifyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // card_bg, constraint_member_bg and iv_vip_content must exist for bind to succeed even
      // though the binding has no field for them.
      id = R.id.card_bg;
      CardView cardBg = rootView.findViewById(id);
      if (cardBg == null) {
        break missingId;
      }

      id = R.id.constraint_member_bg;
      ConstraintLayout constraintMemberBg = rootView.findViewById(id);
      if (constraintMemberBg == null) {
        break missingId;
      }

      // The root cast comes after two lookups, so a layout missing card_bg reports that id even if
      // its root is not a ConstraintLayout.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.iv_close;
      AppCompatImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_vip_content;
      AppCompatImageView ivVipContent = rootView.findViewById(id);
      if (ivVipContent == null) {
        break missingId;
      }

      id = R.id.tv_open_now;
      TextView tvOpenNow = rootView.findViewById(id);
      if (tvOpenNow == null) {
        break missingId;
      }

      id = R.id.tv_open_title;
      TextView tvOpenTitle = rootView.findViewById(id);
      if (tvOpenTitle == null) {
        break missingId;
      }

      id = R.id.tv_tip_open_content;
      TextView tvTipOpenContent = rootView.findViewById(id);
      if (tvTipOpenContent == null) {
        break missingId;
      }

      id = R.id.view_top_bg;
      View viewTopBg = rootView.findViewById(id);
      if (viewTopBg == null) {
        break missingId;
      }

      return new DialogOpenNotifyBinding((ConstraintLayout) rootView, cardBg,
          constraintMemberBg, rootView2, ivClose, ivVipContent, tvOpenNow, tvOpenTitle,
          tvTipOpenContent, viewTopBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
