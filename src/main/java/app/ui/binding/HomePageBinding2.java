/*
 * Gives typed access to the home page layout: it can inflate activity_home_page_global itself or
 * bind to a view tree that already exists. Both inflate overloads funnel into bind, which resolves
 * twenty-three children by id in a fixed order and throws NullPointerException naming the first
 * one missing. The constructor stores twenty-two of them plus the root, leaving out ivCommunityBg,
 * which bind still requires to exist. All fields are final, so an instance is a fixed snapshot of
 * one view tree and must be rebuilt with bind if the layout is inflated again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

public final class HomePageBinding2 {
  /**
   * The top-level ConstraintLayout returned by getRoot; it is the object bind was given, cast to
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout constraintHomepageTop;

  @NonNull
  public final ConstraintLayout constraintToFollow;

  @NonNull
  public final AppCompatImageView ivCopyId;

  @NonNull
  public final AppCompatImageView ivMainpageBack;

  @NonNull
  public final AppCompatImageView ivMainpageEdit;

  @NonNull
  public final AppCompatImageView ivMainpageHead;

  @NonNull
  public final AppCompatImageView ivMainpageShare;

  @NonNull
  public final AppCompatImageView ivMineHeadVip;

  /**
   * Declared as the custom EDCircleImageView, so the layout must place that class, or a subclass,
   * under iv_tip_head for bind's assignment to succeed.
   */
  @NonNull
  public final EDCircleImageView ivTipHead;

  @NonNull
  public final LinearLayout llEditInfo;

  /**
   * bind only finds this tab strip and viewpageHomepage; no code here connects them to each other.
   */
  @NonNull
  public final SlidingTabLayout tabMainpage;

  @NonNull
  public final AppCompatTextView tvEditInfo;

  @NonNull
  public final TextView tvFollowInstructionTip;

  @NonNull
  public final TextView tvFollowNameTip;

  @NonNull
  public final TextView tvHadFollowTip;

  @NonNull
  public final TextView tvMainpageName;

  @NonNull
  public final TextView tvMineAvatar;

  @NonNull
  public final TextView tvTipHead;

  @NonNull
  public final TextView tvToFollowTip;

  @NonNull
  public final TextView tvUserId;

  /**
   * Typed as plain View, so any view class under view_line satisfies bind.
   */
  @NonNull
  public final View viewLine;

  @NonNull
  public final ViewPager2 viewpageHomepage;

  /**
   * ivCommunityBg is accepted but not assigned to a field; every other argument maps to the field
   * of the same name.
   */
  public HomePageBinding2(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout constraintHomepageTop, @NonNull ConstraintLayout constraintToFollow,
      @NonNull AppCompatImageView ivCommunityBg, @NonNull AppCompatImageView ivCopyId,
      @NonNull AppCompatImageView ivMainpageBack, @NonNull AppCompatImageView ivMainpageEdit,
      @NonNull AppCompatImageView ivMainpageHead, @NonNull AppCompatImageView ivMainpageShare,
      @NonNull AppCompatImageView ivMineHeadVip, @NonNull EDCircleImageView ivTipHead,
      @NonNull LinearLayout llEditInfo, @NonNull SlidingTabLayout tabMainpage,
      @NonNull AppCompatTextView tvEditInfo, @NonNull TextView tvFollowInstructionTip,
      @NonNull TextView tvFollowNameTip, @NonNull TextView tvHadFollowTip,
      @NonNull TextView tvMainpageName, @NonNull TextView tvMineAvatar,
      @NonNull TextView tvTipHead, @NonNull TextView tvToFollowTip, @NonNull TextView tvUserId,
      @NonNull View viewLine, @NonNull ViewPager2 viewpageHomepage) {
    this.rootLayout = rootLayout;
    this.constraintHomepageTop = constraintHomepageTop;
    this.constraintToFollow = constraintToFollow;
    this.ivCopyId = ivCopyId;
    this.ivMainpageBack = ivMainpageBack;
    this.ivMainpageEdit = ivMainpageEdit;
    this.ivMainpageHead = ivMainpageHead;
    this.ivMainpageShare = ivMainpageShare;
    this.ivMineHeadVip = ivMineHeadVip;
    this.ivTipHead = ivTipHead;
    this.llEditInfo = llEditInfo;
    this.tabMainpage = tabMainpage;
    this.tvEditInfo = tvEditInfo;
    this.tvFollowInstructionTip = tvFollowInstructionTip;
    this.tvFollowNameTip = tvFollowNameTip;
    this.tvHadFollowTip = tvHadFollowTip;
    this.tvMainpageName = tvMainpageName;
    this.tvMineAvatar = tvMineAvatar;
    this.tvTipHead = tvTipHead;
    this.tvToFollowTip = tvToFollowTip;
    this.tvUserId = tvUserId;
    this.viewLine = viewLine;
    this.viewpageHomepage = viewpageHomepage;
  }

  /**
   * Returns the same ConstraintLayout that bind received, not a copy, so changes made through it
   * show in the live hierarchy.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static HomePageBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the inflated root gets no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomePageBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater returns the layout's own root rather
    // than the parent; attaching, when asked, happens on the next line. The parent, if given,
    // still supplies LayoutParams for the root's layout_ attributes.
    View root = inflater.inflate(R.layout.activity_home_page_global, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, and it searches from root downward, so attaching does not change
    // what is found.
    return bind(root);
  }

  @NonNull
  public static HomePageBinding2 bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out with its id for the error message.
    missingId: {
      // The twenty-three lookups run in this order and stop at the first miss; id is reassigned
      // before each so the error below names that exact view. For example, if iv_copy_id and
      // tv_user_id are both absent, only iv_copy_id is reported.
      id = R.id.constraint_homepage_top;
      ConstraintLayout constraintHomepageTop = rootView.findViewById(id);
      if (constraintHomepageTop == null) {
        break missingId;
      }

      id = R.id.constraint_to_follow;
      ConstraintLayout constraintToFollow = rootView.findViewById(id);
      if (constraintToFollow == null) {
        break missingId;
      }

      // Required to exist even though the constructor does not keep it.
      id = R.id.iv_community_bg;
      AppCompatImageView ivCommunityBg = rootView.findViewById(id);
      if (ivCommunityBg == null) {
        break missingId;
      }

      id = R.id.iv_copy_id;
      AppCompatImageView ivCopyId = rootView.findViewById(id);
      if (ivCopyId == null) {
        break missingId;
      }

      id = R.id.iv_mainpage_back;
      AppCompatImageView ivMainpageBack = rootView.findViewById(id);
      if (ivMainpageBack == null) {
        break missingId;
      }

      id = R.id.iv_mainpage_edit;
      AppCompatImageView ivMainpageEdit = rootView.findViewById(id);
      if (ivMainpageEdit == null) {
        break missingId;
      }

      id = R.id.iv_mainpage_head;
      AppCompatImageView ivMainpageHead = rootView.findViewById(id);
      if (ivMainpageHead == null) {
        break missingId;
      }

      id = R.id.iv_mainpage_share;
      AppCompatImageView ivMainpageShare = rootView.findViewById(id);
      if (ivMainpageShare == null) {
        break missingId;
      }

      id = R.id.iv_mine_head_vip;
      AppCompatImageView ivMineHeadVip = rootView.findViewById(id);
      if (ivMineHeadVip == null) {
        break missingId;
      }

      id = R.id.iv_tip_head;
      EDCircleImageView ivTipHead = rootView.findViewById(id);
      if (ivTipHead == null) {
        break missingId;
      }

      id = R.id.ll_edit_info;
      LinearLayout llEditInfo = rootView.findViewById(id);
      if (llEditInfo == null) {
        break missingId;
      }

      id = R.id.tab_mainpage;
      SlidingTabLayout tabMainpage = rootView.findViewById(id);
      if (tabMainpage == null) {
        break missingId;
      }

      id = R.id.tv_edit_info;
      AppCompatTextView tvEditInfo = rootView.findViewById(id);
      if (tvEditInfo == null) {
        break missingId;
      }

      id = R.id.tv_follow_instruction_tip;
      TextView tvFollowInstructionTip = rootView.findViewById(id);
      if (tvFollowInstructionTip == null) {
        break missingId;
      }

      id = R.id.tv_follow_name_tip;
      TextView tvFollowNameTip = rootView.findViewById(id);
      if (tvFollowNameTip == null) {
        break missingId;
      }

      id = R.id.tv_had_follow_tip;
      TextView tvHadFollowTip = rootView.findViewById(id);
      if (tvHadFollowTip == null) {
        break missingId;
      }

      id = R.id.tv_mainpage_name;
      TextView tvMainpageName = rootView.findViewById(id);
      if (tvMainpageName == null) {
        break missingId;
      }

      id = R.id.tv_mine_avatar;
      TextView tvMineAvatar = rootView.findViewById(id);
      if (tvMineAvatar == null) {
        break missingId;
      }

      id = R.id.tv_tip_head;
      TextView tvTipHead = rootView.findViewById(id);
      if (tvTipHead == null) {
        break missingId;
      }

      id = R.id.tv_to_follow_tip;
      TextView tvToFollowTip = rootView.findViewById(id);
      if (tvToFollowTip == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      TextView tvUserId = rootView.findViewById(id);
      if (tvUserId == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.viewpage_homepage;
      ViewPager2 viewpageHomepage = rootView.findViewById(id);
      if (viewpageHomepage == null) {
        break missingId;
      }

      // The root cast happens only after every lookup succeeds, so a non-ConstraintLayout root
      // with all children present fails here with ClassCastException.
      return new HomePageBinding2((ConstraintLayout) rootView, constraintHomepageTop,
          constraintToFollow, ivCommunityBg, ivCopyId, ivMainpageBack, ivMainpageEdit,
          ivMainpageHead, ivMainpageShare, ivMineHeadVip, ivTipHead, llEditInfo, tabMainpage,
          tvEditInfo, tvFollowInstructionTip, tvFollowNameTip, tvHadFollowTip, tvMainpageName,
          tvMineAvatar, tvTipHead, tvToFollowTip, tvUserId, viewLine, viewpageHomepage);
    }
    // Reached only by a break; getResourceName gives the package:type/entry form, and throws
    // Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
