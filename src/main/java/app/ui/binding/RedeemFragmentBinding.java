/*
 * Holds direct references to the views of the redeem screen layout, so callers don't have to look
 * them up again. inflate builds the view tree from the layout resource, optionally adds it to a
 * parent, and hands the root to bind. bind finds each required child by id and stops at the first
 * one that is absent; otherwise it passes all of them to the constructor. Every field is final and
 * set once, so a binding always refers to the tree it was created from, and a new tree needs a new
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.OffsetScrollView;
import com.melnoro.mindmaster.view.custom_view.RiseNumberTextView;
import com.melnoro.mindmasterg.R;

public final class RedeemFragmentBinding {
  /**
   * The layout's top view, which bind requires to be a ConstraintLayout; getRoot returns this same
   * object.
   */
  public final ConstraintLayout rootView;

  public final AppCompatImageView ivRedeemBack;

  public final AppCompatImageView ivRedeemTitleBg;

  public final RecyclerView recyclerExchangePoint;

  public final OffsetScrollView scrollRedeem;

  public final TextView tvInviteDesc;

  public final TextView tvInviteFriend;

  public final TextView tvInviteUserCount;

  /**
   * Declared with the custom view type, so if a layout gives this id a different view class, the
   * assignment in bind throws ClassCastException instead of returning a binding.
   */
  public final RiseNumberTextView tvRedeemCount;

  public final TextView tvRedeemDesc;

  public final TextView tvRedeemDesc1;

  public final TextView tvRedeemDesc2;

  public final TextView tvRedeemDesc3;

  public final TextView tvRedeemMine;

  public final TextView tvRedeemTitle;

  public final TextView tvToInvite;

  /**
   * Takes every view that bind looked up, in bind's lookup order, and stores the ones exposed as
   * fields; it does no null checks, so a direct caller must pass non-null views from one inflated
   * tree.
   */
  public RedeemFragmentBinding(ConstraintLayout rootView,
      CardView cardGiftList, CardView cardInvite,
      CardView cardInviteDesc, ConstraintLayout constraintMineTop,
      ConstraintLayout constraintTitle, ConstraintLayout rootLayout,
      AppCompatImageView ivInviteIcon, AppCompatImageView ivInviteUserCount,
      AppCompatImageView ivMimeBg, AppCompatImageView ivRedeemBack,
      AppCompatImageView ivRedeemIcon, AppCompatImageView ivRedeemTitleBg,
      LinearLayout llRedeemHeadBg, RecyclerView recyclerExchangePoint,
      OffsetScrollView scrollRedeem, TextView tvInviteDesc,
      TextView tvInviteFriend, TextView tvInviteUserCount,
      RiseNumberTextView tvRedeemCount, TextView tvRedeemDesc,
      TextView tvRedeemDesc1, TextView tvRedeemDesc2,
      TextView tvRedeemDesc3, TextView tvRedeemMine,
      TextView tvRedeemTitle, TextView tvToInvite) {
    this.rootView = rootView;
    this.ivRedeemBack = ivRedeemBack;
    this.ivRedeemTitleBg = ivRedeemTitleBg;
    this.recyclerExchangePoint = recyclerExchangePoint;
    this.scrollRedeem = scrollRedeem;
    this.tvInviteDesc = tvInviteDesc;
    this.tvInviteFriend = tvInviteFriend;
    this.tvInviteUserCount = tvInviteUserCount;
    this.tvRedeemCount = tvRedeemCount;
    this.tvRedeemDesc = tvRedeemDesc;
    this.tvRedeemDesc1 = tvRedeemDesc1;
    this.tvRedeemDesc2 = tvRedeemDesc2;
    this.tvRedeemDesc3 = tvRedeemDesc3;
    this.tvRedeemMine = tvRedeemMine;
    this.tvRedeemTitle = tvRedeemTitle;
    this.tvToInvite = tvToInvite;
  }

  /**
   * Returns the ConstraintLayout stored in rootView, the view a fragment would hand back as its
   * content.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so the inflate call returns the inflated root itself rather
   * than the parent, while a non-null parent still supplies the layout params; when attachToParent
   * is true, parent must be non-null for the addView call.
   */
  public static RedeemFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.melnoro.mindmasterg.R.layout.fragment_redeem2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required id missing from the inflated layout makes this call throw, so no partially
    // bound instance is ever returned.
    return bind(root);
  }

  /**
   * Looks up each required view inside the labeled block in a fixed order; the first null result
   * breaks out with id still holding that view's id, and the code after the block turns it into a
   * resource name for the exception.
   */
  public static RedeemFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup so that a break always leaves it pointing at the view
      // that was not found, not at the one found before it.
      id = R.id.card_gift_list;
      CardView cardGiftList = rootView.findViewById(id);
      if (cardGiftList == null) {
        break missingId;
      }

      id = R.id.card_invite;
      CardView cardInvite = rootView.findViewById(id);
      if (cardInvite == null) {
        break missingId;
      }

      id = R.id.card_invite_desc;
      CardView cardInviteDesc = rootView.findViewById(id);
      if (cardInviteDesc == null) {
        break missingId;
      }

      id = R.id.constraint_mine_top;
      ConstraintLayout constraintMineTop = rootView.findViewById(id);
      if (constraintMineTop == null) {
        break missingId;
      }

      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it can never cause a break; if the layout's
      // root is another type, this cast throws ClassCastException after the five lookups above
      // have succeeded.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.iv_invite_icon;
      AppCompatImageView ivInviteIcon = rootView.findViewById(id);
      if (ivInviteIcon == null) {
        break missingId;
      }

      id = R.id.iv_invite_user_count;
      AppCompatImageView ivInviteUserCount = rootView.findViewById(id);
      if (ivInviteUserCount == null) {
        break missingId;
      }

      id = R.id.iv_mime_bg;
      AppCompatImageView ivMimeBg = rootView.findViewById(id);
      if (ivMimeBg == null) {
        break missingId;
      }

      id = R.id.iv_redeem_back;
      AppCompatImageView ivRedeemBack = rootView.findViewById(id);
      if (ivRedeemBack == null) {
        break missingId;
      }

      id = R.id.iv_redeem_icon;
      AppCompatImageView ivRedeemIcon = rootView.findViewById(id);
      if (ivRedeemIcon == null) {
        break missingId;
      }

      id = R.id.iv_redeem_title_bg;
      AppCompatImageView ivRedeemTitleBg = rootView.findViewById(id);
      if (ivRedeemTitleBg == null) {
        break missingId;
      }

      id = R.id.ll_redeem_head_bg;
      LinearLayout llRedeemHeadBg = rootView.findViewById(id);
      if (llRedeemHeadBg == null) {
        break missingId;
      }

      id = R.id.recycleview_exchange_point;
      RecyclerView recyclerExchangePoint = rootView.findViewById(id);
      if (recyclerExchangePoint == null) {
        break missingId;
      }

      id = R.id.scroll_redeem;
      OffsetScrollView scrollRedeem = rootView.findViewById(id);
      if (scrollRedeem == null) {
        break missingId;
      }

      id = R.id.tv_invite_desc;
      TextView tvInviteDesc = rootView.findViewById(id);
      if (tvInviteDesc == null) {
        break missingId;
      }

      id = R.id.tv_invite_friend;
      TextView tvInviteFriend = rootView.findViewById(id);
      if (tvInviteFriend == null) {
        break missingId;
      }

      id = R.id.tv_invite_user_count;
      TextView tvInviteUserCount = rootView.findViewById(id);
      if (tvInviteUserCount == null) {
        break missingId;
      }

      id = R.id.tv_redeem_count;
      RiseNumberTextView tvRedeemCount = rootView.findViewById(id);
      if (tvRedeemCount == null) {
        break missingId;
      }

      id = R.id.tv_redeem_desc;
      TextView tvRedeemDesc = rootView.findViewById(id);
      if (tvRedeemDesc == null) {
        break missingId;
      }

      id = R.id.tv_redeem_desc1;
      TextView tvRedeemDesc1 = rootView.findViewById(id);
      if (tvRedeemDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_redeem_desc2;
      TextView tvRedeemDesc2 = rootView.findViewById(id);
      if (tvRedeemDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_redeem_desc3;
      TextView tvRedeemDesc3 = rootView.findViewById(id);
      if (tvRedeemDesc3 == null) {
        break missingId;
      }

      id = R.id.tv_redeem_mine;
      TextView tvRedeemMine = rootView.findViewById(id);
      if (tvRedeemMine == null) {
        break missingId;
      }

      id = R.id.tv_redeem_title;
      TextView tvRedeemTitle = rootView.findViewById(id);
      if (tvRedeemTitle == null) {
        break missingId;
      }

      id = R.id.tv_to_invite;
      TextView tvToInvite = rootView.findViewById(id);
      if (tvToInvite == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the root is passed twice, as
      // rootView and as rootLayout.
      return new RedeemFragmentBinding((ConstraintLayout) rootView, cardGiftList, cardInvite,
          cardInviteDesc, constraintMineTop, constraintTitle, rootLayout, ivInviteIcon,
          ivInviteUserCount, ivMimeBg, ivRedeemBack, ivRedeemIcon, ivRedeemTitleBg, llRedeemHeadBg,
          recyclerExchangePoint, scrollRedeem, tvInviteDesc, tvInviteFriend, tvInviteUserCount,
          tvRedeemCount, tvRedeemDesc, tvRedeemDesc1, tvRedeemDesc2, tvRedeemDesc3, tvRedeemMine,
          tvRedeemTitle, tvToInvite);
    }
    // getResourceName gives the full package:type/entry name of the missing id, so if the second
    // lookup failed, the name ends in id/card_invite; it throws Resources.NotFoundException if the
    // id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown although nothing was dereferenced, so a caller handling a
    // missing view must catch that type; only the first missing view in lookup order is reported,
    // even if several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
