/*
 * Binds the dialog_member_privilege layout. inflate loads it, and bind resolves ten ids in a fixed
 * order before building the binding, throwing a NullPointerException that names the first absent
 * id. The ConstraintLayout root is cast partway through the lookups and passed as both rootView
 * and root. Several fields take names that differ from their ids, such as memberIcon from
 * iv_vip_flag and contentPager from viewpager_vip_content.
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
import androidx.viewpager.widget.ViewPager;

import com.melnoro.mindmaster.view.custom_view.viewpagerdotsindicator.DotsIndicator;
import com.melnoro.mindmasterg.R;

public final class MemberPrivilegeDialogBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Bound from constraint_member_bg.
   */
  @NonNull
  public final ConstraintLayout memberBgLayout;

  @NonNull
  public final DotsIndicator memberIndicator;

  @NonNull
  public final AppCompatImageView closeIcon;

  /**
   * Looked up by iv_vip_flag, not by iv_member.
   */
  @NonNull
  public final AppCompatImageView memberIcon;

  @NonNull
  public final TextView lookMoreText;

  @NonNull
  public final TextView memberTitleText;

  @NonNull
  public final TextView openVipText;

  /**
   * Bound from viewpager_vip_content.
   */
  @NonNull
  public final ViewPager contentPager;

  /**
   * Stores references unchecked; bind calls it only after every lookup returned a view.
   */
  public MemberPrivilegeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardBg, @NonNull ConstraintLayout memberBgLayout,
      @NonNull ConstraintLayout root, @NonNull DotsIndicator memberIndicator,
      @NonNull AppCompatImageView closeIcon, @NonNull AppCompatImageView ivMember,
      @NonNull AppCompatImageView memberIcon, @NonNull TextView lookMoreText,
      @NonNull TextView memberTitleText, @NonNull TextView openVipText,
      @NonNull ViewPager contentPager) {
    this.rootView = rootView;
    this.memberBgLayout = memberBgLayout;
    this.memberIndicator = memberIndicator;
    this.closeIcon = closeIcon;
    this.memberIcon = memberIcon;
    this.lookMoreText = lookMoreText;
    this.memberTitleText = memberTitleText;
    this.openVipText = openVipText;
    this.contentPager = contentPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPrivilegeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root for bind to cast, not the parent; attaching is
    // done below, and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_member_privilege, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberPrivilegeDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // Each id is stored before its lookup so a break reports it; card_bg and iv_member must be
      // present for bind to succeed, like every other id here.
      id = R.id.card_bg;
      CardView cardBg = rootView.findViewById(R.id.card_bg);
      if (cardBg == null) {
        break missingId;
      }

      id = R.id.constraint_member_bg;
      ConstraintLayout memberBgLayout = rootView.findViewById(R.id.constraint_member_bg);
      if (memberBgLayout == null) {
        break missingId;
      }

      // The cast sits between lookups. With a root that is not a ConstraintLayout, a missing
      // card_bg or constraint_member_bg is still reported by id, but the later ids are never
      // checked before the ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.dots_indicator_member;
      DotsIndicator memberIndicator = rootView.findViewById(R.id.dots_indicator_member);
      if (memberIndicator == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView closeIcon = rootView.findViewById(R.id.iv_close);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.iv_member;
      AppCompatImageView ivMember = rootView.findViewById(R.id.iv_member);
      if (ivMember == null) {
        break missingId;
      }

      id = R.id.iv_vip_flag;
      AppCompatImageView memberIcon = rootView.findViewById(R.id.iv_vip_flag);
      if (memberIcon == null) {
        break missingId;
      }

      id = R.id.tv_look_more;
      TextView lookMoreText = rootView.findViewById(R.id.tv_look_more);
      if (lookMoreText == null) {
        break missingId;
      }

      id = R.id.tv_member_title;
      TextView memberTitleText = rootView.findViewById(R.id.tv_member_title);
      if (memberTitleText == null) {
        break missingId;
      }

      id = R.id.tv_open_vip;
      TextView openVipText = rootView.findViewById(R.id.tv_open_vip);
      if (openVipText == null) {
        break missingId;
      }

      id = R.id.viewpager_vip_content;
      ViewPager contentPager = rootView.findViewById(R.id.viewpager_vip_content);
      if (contentPager == null) {
        break missingId;
      }

      // The cast root fills both the rootView and root slots.
      return new MemberPrivilegeDialogBinding(root, cardBg, memberBgLayout,
          root, memberIndicator, closeIcon, ivMember, memberIcon, lookMoreText, memberTitleText,
          openVipText, contentPager);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
