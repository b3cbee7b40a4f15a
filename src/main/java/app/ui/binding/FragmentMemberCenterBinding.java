/*
 * Holds typed references to the views of the fragment_member_center layout, so callers can reach
 * them without looking each one up again. Callers get an instance from inflate, which inflates the
 * layout and passes its root to bind, or they call bind directly on a view already inflated from
 * that layout. bind looks up each required ID under the root and throws at the first one that is
 * absent. Otherwise it passes every located view to the constructor, which copies a subset of them
 * into public final fields. After construction the binding never changes; the views still belong
 * to the hierarchy under root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class FragmentMemberCenterBinding {
  /**
   * The view given to bind, cast to ConstraintLayout, rather than a child found by ID; getRoot
   * returns this same object.
   */
  public final ConstraintLayout root;

  /**
   * Found under R.id.app_bar_mine, not under an ID spelled like the field, so search the layout
   * for app_bar_mine when tracing this view.
   */
  public final AppBarLayout appBar;

  /**
   * Typed as plain View, like the next two fields, so only View methods are available without a
   * cast; they come from the bg_member_center_platform_* IDs and sit beside the
   * tvMemberCenterPlatform* text views.
   */
  public final View bgMemberCenterPlatformAll;

  public final View bgMemberCenterPlatformEdu;

  public final View bgMemberCenterPlatformMobile;

  /**
   * Like the other placeholder fields, this is a plain View whose ID ends in _placeholder; the
   * binding only holds the reference and sets nothing on it.
   */
  public final View bottomPlaceholder;

  public final ConstraintLayout constraintTitle;

  /**
   * Each AppCompatImageView field maps to the layout ID in snake case with an iv_ prefix; the same
   * pattern holds for the ll_, recycle_ and tv_ families below.
   */
  public final AppCompatImageView ivEduDiscountsDetailArrow;

  public final AppCompatImageView ivEduSubmitStatus;

  public final AppCompatImageView ivMemberBack;

  public final AppCompatImageView ivMemberTitleBg;

  public final AppCompatImageView ivPlanGiftIntroArrow;

  public final AppCompatImageView ivPrivilegeDetailArrow;

  public final AppCompatImageView ivUserAvatar;

  public final LinearLayout llEduSubmitStatus;

  public final LinearLayout llPlanEdu;

  public final LinearLayout llPlanGift;

  /**
   * The four RecyclerView fields arrive with no adapter or layout manager set by this class, so
   * whatever uses the binding must attach those before any items appear.
   */
  public final RecyclerView recycleGifts;

  public final RecyclerView recyclePlans;

  public final RecyclerView recyclePrivilege;

  public final RecyclerView recyclePrivilegePc;

  public final View statusBarPlaceholder;

  public final View titleStatusBarPlaceholder;

  public final View titlebarPlaceholder;

  public final Toolbar toolbarMemberCenter;

  public final TextView tvEduAuditDesc;

  public final TextView tvEduDesc;

  public final TextView tvEduDiscountsDetail;

  public final TextView tvEduStatusErrorTips;

  public final TextView tvEduSubmit;

  public final TextView tvEduSubmitStatusTip;

  public final TextView tvEduTitle;

  /**
   * The unnumbered notice view and notices 1 through 6 are separate required TextViews; bind
   * checks them in that order, so the first absent one is the one reported.
   */
  public final TextView tvMemberBuyNotice;

  public final TextView tvMemberBuyNotice1;

  public final TextView tvMemberBuyNotice2;

  public final TextView tvMemberBuyNotice3;

  public final TextView tvMemberBuyNotice4;

  public final TextView tvMemberBuyNotice5;

  public final TextView tvMemberBuyNotice6;

  /**
   * The three platform text views pair by suffix (all, edu, mobile) with the three
   * bg_member_center_platform_* views above.
   */
  public final TextView tvMemberCenterPlatformAll;

  public final TextView tvMemberCenterPlatformEdu;

  public final TextView tvMemberCenterPlatformMobile;

  public final TextView tvMemberCenterTitle;

  public final TextView tvPlanGiftIntro;

  public final TextView tvPlanGiftTitle;

  public final TextView tvPlanTip;

  public final TextView tvPrivilegeApp;

  public final TextView tvPrivilegeDetail;

  public final TextView tvPrivilegePc;

  public final TextView tvPrivilegeTitle;

  public final TextView tvUserAvatar;

  public final TextView tvUserDesc;

  public final TextView tvUserName;

  /**
   * Takes every view bind located, including containers such as the collapsing toolbar and nested
   * scroll view that get no field here. Many parameters share a type, so swapping two TextView
   * arguments still compiles but wires the wrong views. The constructor does no null checks; bind
   * is the path that guarantees non-null values.
   */
  public FragmentMemberCenterBinding(ConstraintLayout root, AppBarLayout appBar,
      View bgMemberCenterPlatformAll, View bgMemberCenterPlatformEdu,
      View bgMemberCenterPlatformMobile, View bottomPlaceholder,
      CollapsingToolbarLayout collapsingToolbarLayout,
      ConstraintLayout constraintMemberPrivilegeTable,
      ConstraintLayout constraintTitle, CoordinatorLayout coordinatorMemberCenter,
      AppCompatImageView ivEduDiscountsDetailArrow,
      AppCompatImageView ivEduSubmitStatus, AppCompatImageView ivMemberBack,
      AppCompatImageView ivMemberTitleBg,
      AppCompatImageView ivPlanGiftIntroArrow,
      AppCompatImageView ivPrivilegeDetailArrow, AppCompatImageView ivUserAvatar,
      LinearLayout llEduSubmitStatus, LinearLayout llMemberCenterPlatformsTab,
      LinearLayout llMemberCenterUserinfo, LinearLayout llMemeberPlans,
      LinearLayout llPlanEdu, LinearLayout llPlanGift, LinearLayout llPrivilegeTitle,
      NestedScrollView nestedScrollviewMember, RecyclerView recycleGifts,
      RecyclerView recyclePlans, RecyclerView recyclePrivilege,
      RecyclerView recyclePrivilegePc, View statusBarPlaceholder,
      View titleStatusBarPlaceholder, View titlebarPlaceholder,
      Toolbar toolbarMemberCenter, TextView tvEduAuditDesc,
      TextView tvEduDesc, TextView tvEduDiscountsDetail,
      TextView tvEduStatusErrorTips, TextView tvEduSubmit,
      TextView tvEduSubmitStatusTip, TextView tvEduTitle,
      TextView tvMemberBuyNotice, TextView tvMemberBuyNotice1,
      TextView tvMemberBuyNotice2, TextView tvMemberBuyNotice3,
      TextView tvMemberBuyNotice4, TextView tvMemberBuyNotice5,
      TextView tvMemberBuyNotice6, TextView tvMemberCenterPlatformAll,
      TextView tvMemberCenterPlatformEdu,
      TextView tvMemberCenterPlatformMobile, TextView tvMemberCenterTitle,
      TextView tvPlanGiftIntro, TextView tvPlanGiftTitle,
      TextView tvPlanTip, TextView tvPrivilegeApp,
      TextView tvPrivilegeDetail, TextView tvPrivilegePc,
      TextView tvPrivilegeTitle, TextView tvUserAvatar,
      TextView tvUserDesc, TextView tvUserName) {
    // Plain reference copies with no side effects, so the order of these assignments has no effect
    // on the result.
    this.root = root;
    this.appBar = appBar;
    this.bgMemberCenterPlatformAll = bgMemberCenterPlatformAll;
    this.bgMemberCenterPlatformEdu = bgMemberCenterPlatformEdu;
    this.bgMemberCenterPlatformMobile = bgMemberCenterPlatformMobile;
    this.bottomPlaceholder = bottomPlaceholder;
    this.constraintTitle = constraintTitle;
    this.ivEduDiscountsDetailArrow = ivEduDiscountsDetailArrow;
    this.ivEduSubmitStatus = ivEduSubmitStatus;
    this.ivMemberBack = ivMemberBack;
    this.ivMemberTitleBg = ivMemberTitleBg;
    this.ivPlanGiftIntroArrow = ivPlanGiftIntroArrow;
    this.ivPrivilegeDetailArrow = ivPrivilegeDetailArrow;
    this.ivUserAvatar = ivUserAvatar;
    this.llEduSubmitStatus = llEduSubmitStatus;
    this.llPlanEdu = llPlanEdu;
    this.llPlanGift = llPlanGift;
    this.recycleGifts = recycleGifts;
    this.recyclePlans = recyclePlans;
    this.recyclePrivilege = recyclePrivilege;
    this.recyclePrivilegePc = recyclePrivilegePc;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.titleStatusBarPlaceholder = titleStatusBarPlaceholder;
    this.titlebarPlaceholder = titlebarPlaceholder;
    this.toolbarMemberCenter = toolbarMemberCenter;
    this.tvEduAuditDesc = tvEduAuditDesc;
    this.tvEduDesc = tvEduDesc;
    this.tvEduDiscountsDetail = tvEduDiscountsDetail;
    this.tvEduStatusErrorTips = tvEduStatusErrorTips;
    this.tvEduSubmit = tvEduSubmit;
    this.tvEduSubmitStatusTip = tvEduSubmitStatusTip;
    this.tvEduTitle = tvEduTitle;
    this.tvMemberBuyNotice = tvMemberBuyNotice;
    this.tvMemberBuyNotice1 = tvMemberBuyNotice1;
    this.tvMemberBuyNotice2 = tvMemberBuyNotice2;
    this.tvMemberBuyNotice3 = tvMemberBuyNotice3;
    this.tvMemberBuyNotice4 = tvMemberBuyNotice4;
    this.tvMemberBuyNotice5 = tvMemberBuyNotice5;
    this.tvMemberBuyNotice6 = tvMemberBuyNotice6;
    this.tvMemberCenterPlatformAll = tvMemberCenterPlatformAll;
    this.tvMemberCenterPlatformEdu = tvMemberCenterPlatformEdu;
    this.tvMemberCenterPlatformMobile = tvMemberCenterPlatformMobile;
    this.tvMemberCenterTitle = tvMemberCenterTitle;
    this.tvPlanGiftIntro = tvPlanGiftIntro;
    this.tvPlanGiftTitle = tvPlanGiftTitle;
    this.tvPlanTip = tvPlanTip;
    this.tvPrivilegeApp = tvPrivilegeApp;
    this.tvPrivilegeDetail = tvPrivilegeDetail;
    this.tvPrivilegePc = tvPrivilegePc;
    this.tvPrivilegeTitle = tvPrivilegeTitle;
    this.tvUserAvatar = tvUserAvatar;
    this.tvUserDesc = tvUserDesc;
    this.tvUserName = tvUserName;
  }

  /**
   * Returns the top of the inflated layout, the object to hand to whatever hosts this screen.
   */
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passes a null parent, so LayoutInflater cannot build LayoutParams for the root, and the
   * layout_* attributes on the XML root are dropped until the view is added somewhere.
   */
  public static FragmentMemberCenterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root; with false, parent may be null and then only supplies nothing.
   */
  public static FragmentMemberCenterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always passes false as attachToRoot, so inflate returns the layout's own root rather than
    // the parent. With true it would return parent, and bind would search and cast the parent
    // instead. A non-null parent is still used to build correct LayoutParams for the root.
    View root = inflater.inflate(R.layout.fragment_member_center, parent, false);
    // The root is attached by hand only after inflation, so the same object that is added to
    // parent is the one bind receives.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view surfaces here as the exception thrown by bind, after the root may already
    // have been added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds the IDs below, not only on one just inflated by this
   * class. findViewById checks rootView itself and then its descendants. Each result is cast to
   * the declared local type through the generic return, so a view that has the right ID but a
   * different class fails with ClassCastException instead of being reported as missing.
   */
  public static FragmentMemberCenterBinding bind(View rootView) {
    // Every view is required; the first missing one is reported by its resource name.
    int id;
    // A labeled block instead of nested ifs: each failed lookup breaks to the code after the
    // block. The only normal exit is the return inside it, so reaching the code after the block
    // always means some view was null.
    missingId: {
      // id is set before each lookup so that, when a break happens, it still holds the ID that
      // failed. Moving an assignment below its check would make the error name the previous view.
      id = R.id.app_bar_mine;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      // Lookups run sorted by ID name. That order decides which ID is reported when several are
      // absent: if both tv_edu_title and tv_user_name are missing, the error names tv_edu_title.
      id = R.id.bg_member_center_platform_all;
      View bgMemberCenterPlatformAll = rootView.findViewById(id);
      if (bgMemberCenterPlatformAll == null) {
        break missingId;
      }

      id = R.id.bg_member_center_platform_edu;
      View bgMemberCenterPlatformEdu = rootView.findViewById(id);
      if (bgMemberCenterPlatformEdu == null) {
        break missingId;
      }

      id = R.id.bg_member_center_platform_mobile;
      View bgMemberCenterPlatformMobile = rootView.findViewById(id);
      if (bgMemberCenterPlatformMobile == null) {
        break missingId;
      }

      id = R.id.bottom_placeholder;
      View bottomPlaceholder = rootView.findViewById(id);
      if (bottomPlaceholder == null) {
        break missingId;
      }

      // Must be present for bind to succeed, even though the binding offers no field for it; the
      // same holds for the privilege-table and coordinator containers, the ll_* containers with no
      // field, and the nested scroll view.
      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.constraint_member_privilege_table;
      ConstraintLayout constraintMemberPrivilegeTable = rootView.findViewById(id);
      if (constraintMemberPrivilegeTable == null) {
        break missingId;
      }

      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.coordinator_member_center;
      CoordinatorLayout coordinatorMemberCenter = rootView.findViewById(id);
      if (coordinatorMemberCenter == null) {
        break missingId;
      }

      id = R.id.iv_edu_discounts_detail_arrow;
      AppCompatImageView ivEduDiscountsDetailArrow = rootView.findViewById(id);
      if (ivEduDiscountsDetailArrow == null) {
        break missingId;
      }

      id = R.id.iv_edu_submit_status;
      AppCompatImageView ivEduSubmitStatus = rootView.findViewById(id);
      if (ivEduSubmitStatus == null) {
        break missingId;
      }

      id = R.id.iv_member_back;
      AppCompatImageView ivMemberBack = rootView.findViewById(id);
      if (ivMemberBack == null) {
        break missingId;
      }

      id = R.id.iv_member_title_bg;
      AppCompatImageView ivMemberTitleBg = rootView.findViewById(id);
      if (ivMemberTitleBg == null) {
        break missingId;
      }

      id = R.id.iv_plan_gift_intro_arrow;
      AppCompatImageView ivPlanGiftIntroArrow = rootView.findViewById(id);
      if (ivPlanGiftIntroArrow == null) {
        break missingId;
      }

      id = R.id.iv_privilege_detail_arrow;
      AppCompatImageView ivPrivilegeDetailArrow = rootView.findViewById(id);
      if (ivPrivilegeDetailArrow == null) {
        break missingId;
      }

      id = R.id.iv_user_avatar;
      AppCompatImageView ivUserAvatar = rootView.findViewById(id);
      if (ivUserAvatar == null) {
        break missingId;
      }

      id = R.id.ll_edu_submit_status;
      LinearLayout llEduSubmitStatus = rootView.findViewById(id);
      if (llEduSubmitStatus == null) {
        break missingId;
      }

      id = R.id.ll_member_center_platforms_tab;
      LinearLayout llMemberCenterPlatformsTab = rootView.findViewById(id);
      if (llMemberCenterPlatformsTab == null) {
        break missingId;
      }

      id = R.id.ll_member_center_userinfo;
      LinearLayout llMemberCenterUserinfo = rootView.findViewById(id);
      if (llMemberCenterUserinfo == null) {
        break missingId;
      }

      // The ID is spelled ll_memeber_plans in the resources, and the lookup must match that
      // spelling exactly.
      id = R.id.ll_memeber_plans;
      LinearLayout llMemeberPlans = rootView.findViewById(id);
      if (llMemeberPlans == null) {
        break missingId;
      }

      id = R.id.ll_plan_edu;
      LinearLayout llPlanEdu = rootView.findViewById(id);
      if (llPlanEdu == null) {
        break missingId;
      }

      id = R.id.ll_plan_gift;
      LinearLayout llPlanGift = rootView.findViewById(id);
      if (llPlanGift == null) {
        break missingId;
      }

      id = R.id.ll_privilege_title;
      LinearLayout llPrivilegeTitle = rootView.findViewById(id);
      if (llPrivilegeTitle == null) {
        break missingId;
      }

      id = R.id.nested_scrollview_member;
      NestedScrollView nestedScrollviewMember = rootView.findViewById(id);
      if (nestedScrollviewMember == null) {
        break missingId;
      }

      id = R.id.recycle_gifts;
      RecyclerView recycleGifts = rootView.findViewById(id);
      if (recycleGifts == null) {
        break missingId;
      }

      id = R.id.recycle_plans;
      RecyclerView recyclePlans = rootView.findViewById(id);
      if (recyclePlans == null) {
        break missingId;
      }

      id = R.id.recycle_privilege;
      RecyclerView recyclePrivilege = rootView.findViewById(id);
      if (recyclePrivilege == null) {
        break missingId;
      }

      id = R.id.recycle_privilege_pc;
      RecyclerView recyclePrivilegePc = rootView.findViewById(id);
      if (recyclePrivilegePc == null) {
        break missingId;
      }

      // The three placeholder lookups are plain View, so any view class carrying these IDs passes
      // the type check.
      id = R.id.status_bar_placeholder;
      View statusBarPlaceholder = rootView.findViewById(id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.title_status_bar_placeholder;
      View titleStatusBarPlaceholder = rootView.findViewById(id);
      if (titleStatusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.titlebar_placeholder;
      View titlebarPlaceholder = rootView.findViewById(id);
      if (titlebarPlaceholder == null) {
        break missingId;
      }

      id = R.id.toolbar_member_center;
      Toolbar toolbarMemberCenter = rootView.findViewById(id);
      if (toolbarMemberCenter == null) {
        break missingId;
      }

      id = R.id.tv_edu_audit_desc;
      TextView tvEduAuditDesc = rootView.findViewById(id);
      if (tvEduAuditDesc == null) {
        break missingId;
      }

      id = R.id.tv_edu_desc;
      TextView tvEduDesc = rootView.findViewById(id);
      if (tvEduDesc == null) {
        break missingId;
      }

      id = R.id.tv_edu_discounts_detail;
      TextView tvEduDiscountsDetail = rootView.findViewById(id);
      if (tvEduDiscountsDetail == null) {
        break missingId;
      }

      id = R.id.tv_edu_status_error_tips;
      TextView tvEduStatusErrorTips = rootView.findViewById(id);
      if (tvEduStatusErrorTips == null) {
        break missingId;
      }

      id = R.id.tv_edu_submit;
      TextView tvEduSubmit = rootView.findViewById(id);
      if (tvEduSubmit == null) {
        break missingId;
      }

      id = R.id.tv_edu_submit_status_tip;
      TextView tvEduSubmitStatusTip = rootView.findViewById(id);
      if (tvEduSubmitStatusTip == null) {
        break missingId;
      }

      id = R.id.tv_edu_title;
      TextView tvEduTitle = rootView.findViewById(id);
      if (tvEduTitle == null) {
        break missingId;
      }

      // The seven notice lookups are independent; a gap in the numbering, such as no
      // tv_member_buy_notice4, stops bind at that point even if notices 5 and 6 exist.
      id = R.id.tv_member_buy_notice;
      TextView tvMemberBuyNotice = rootView.findViewById(id);
      if (tvMemberBuyNotice == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice1;
      TextView tvMemberBuyNotice1 = rootView.findViewById(id);
      if (tvMemberBuyNotice1 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice2;
      TextView tvMemberBuyNotice2 = rootView.findViewById(id);
      if (tvMemberBuyNotice2 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice3;
      TextView tvMemberBuyNotice3 = rootView.findViewById(id);
      if (tvMemberBuyNotice3 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice4;
      TextView tvMemberBuyNotice4 = rootView.findViewById(id);
      if (tvMemberBuyNotice4 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice5;
      TextView tvMemberBuyNotice5 = rootView.findViewById(id);
      if (tvMemberBuyNotice5 == null) {
        break missingId;
      }

      id = R.id.tv_member_buy_notice6;
      TextView tvMemberBuyNotice6 = rootView.findViewById(id);
      if (tvMemberBuyNotice6 == null) {
        break missingId;
      }

      id = R.id.tv_member_center_platform_all;
      TextView tvMemberCenterPlatformAll = rootView.findViewById(id);
      if (tvMemberCenterPlatformAll == null) {
        break missingId;
      }

      id = R.id.tv_member_center_platform_edu;
      TextView tvMemberCenterPlatformEdu = rootView.findViewById(id);
      if (tvMemberCenterPlatformEdu == null) {
        break missingId;
      }

      id = R.id.tv_member_center_platform_mobile;
      TextView tvMemberCenterPlatformMobile = rootView.findViewById(id);
      if (tvMemberCenterPlatformMobile == null) {
        break missingId;
      }

      id = R.id.tv_member_center_title;
      TextView tvMemberCenterTitle = rootView.findViewById(id);
      if (tvMemberCenterTitle == null) {
        break missingId;
      }

      id = R.id.tv_plan_gift_intro;
      TextView tvPlanGiftIntro = rootView.findViewById(id);
      if (tvPlanGiftIntro == null) {
        break missingId;
      }

      id = R.id.tv_plan_gift_title;
      TextView tvPlanGiftTitle = rootView.findViewById(id);
      if (tvPlanGiftTitle == null) {
        break missingId;
      }

      id = R.id.tv_plan_tip;
      TextView tvPlanTip = rootView.findViewById(id);
      if (tvPlanTip == null) {
        break missingId;
      }

      id = R.id.tv_privilege_app;
      TextView tvPrivilegeApp = rootView.findViewById(id);
      if (tvPrivilegeApp == null) {
        break missingId;
      }

      id = R.id.tv_privilege_detail;
      TextView tvPrivilegeDetail = rootView.findViewById(id);
      if (tvPrivilegeDetail == null) {
        break missingId;
      }

      id = R.id.tv_privilege_pc;
      TextView tvPrivilegePc = rootView.findViewById(id);
      if (tvPrivilegePc == null) {
        break missingId;
      }

      id = R.id.tv_privilege_title;
      TextView tvPrivilegeTitle = rootView.findViewById(id);
      if (tvPrivilegeTitle == null) {
        break missingId;
      }

      id = R.id.tv_user_avatar;
      TextView tvUserAvatar = rootView.findViewById(id);
      if (tvUserAvatar == null) {
        break missingId;
      }

      id = R.id.tv_user_desc;
      TextView tvUserDesc = rootView.findViewById(id);
      if (tvUserDesc == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = rootView.findViewById(id);
      if (tvUserName == null) {
        break missingId;
      }

      // Casts rootView to ConstraintLayout, so binding a subtree whose top view is another class
      // throws ClassCastException here, after every lookup has already passed. Argument order must
      // match the constructor's parameter list exactly.
      return new FragmentMemberCenterBinding((ConstraintLayout) rootView, appBar,
          bgMemberCenterPlatformAll, bgMemberCenterPlatformEdu, bgMemberCenterPlatformMobile,
          bottomPlaceholder, collapsingToolbarLayout, constraintMemberPrivilegeTable,
          constraintTitle, coordinatorMemberCenter, ivEduDiscountsDetailArrow, ivEduSubmitStatus,
          ivMemberBack, ivMemberTitleBg, ivPlanGiftIntroArrow, ivPrivilegeDetailArrow,
          ivUserAvatar, llEduSubmitStatus, llMemberCenterPlatformsTab, llMemberCenterUserinfo,
          llMemeberPlans, llPlanEdu, llPlanGift, llPrivilegeTitle, nestedScrollviewMember,
          recycleGifts, recyclePlans, recyclePrivilege, recyclePrivilegePc, statusBarPlaceholder,
          titleStatusBarPlaceholder, titlebarPlaceholder, toolbarMemberCenter, tvEduAuditDesc,
          tvEduDesc, tvEduDiscountsDetail, tvEduStatusErrorTips, tvEduSubmit, tvEduSubmitStatusTip,
          tvEduTitle, tvMemberBuyNotice, tvMemberBuyNotice1, tvMemberBuyNotice2, tvMemberBuyNotice3,
          tvMemberBuyNotice4, tvMemberBuyNotice5, tvMemberBuyNotice6, tvMemberCenterPlatformAll,
          tvMemberCenterPlatformEdu, tvMemberCenterPlatformMobile, tvMemberCenterTitle,
          tvPlanGiftIntro, tvPlanGiftTitle, tvPlanTip, tvPrivilegeApp, tvPrivilegeDetail,
          tvPrivilegePc, tvPrivilegeTitle, tvUserAvatar, tvUserDesc, tvUserName);
    }
    // Turns the numeric ID into its full resource name in package:type/entry form, for example a
    // name ending in id/tv_plan_tip when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name appended, so the message names the
    // missing view rather than only a number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
