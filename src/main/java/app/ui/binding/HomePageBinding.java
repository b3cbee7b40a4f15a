/*
 * Holds typed references to the views of the activity_home_page layout, so callers read fields
 * instead of calling findViewById themselves. inflate builds the view tree from that layout and
 * hands its root to bind. bind looks up each required id in a fixed order, then either passes all
 * the found views to the constructor or throws, naming the first id it could not find. Every field
 * is final and is set once in the constructor. getRoot returns the CoordinatorLayout that bind
 * received, which is the view a caller sets as content or attaches.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.EDCircleImageView;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.RiseNumberTextView;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Instances built by bind or inflate have every field non-null. The public constructor does no
 * checks of its own, so calling it directly with nulls gives a binding whose fields may be null.
 */
public final class HomePageBinding {
  /**
   * This is the same object that was given to bind, cast to CoordinatorLayout. It is the root of
   * the inflated layout, not a child found by id.
   */
  public final CoordinatorLayout rootView;

  public final AppBarLayout appBarMainpage;

  public final ConstraintLayout constraintMainpageTop;

  public final ConstraintLayout constraintToFollow;

  public final AppCompatImageView ivMainpage;

  public final AppCompatImageView ivMainpageBack;

  public final AppCompatImageView ivMainpageEdit;

  public final AppCompatImageView ivMainpageHead;

  public final AppCompatImageView ivMainpageShare;

  public final AppCompatImageView ivMedalIcon;

  public final AppCompatImageView ivMineHeadVip;

  public final EDCircleImageView ivTipHead;

  public final LinearLayout llEditInfo;

  public final LinearLayout llMedalOfficial;

  public final NestedScrollView nestedScrollMainpage;

  public final RecyclerView recyclerMedal;

  public final DachshundTabLayout tabMainpage;

  public final RiseNumberTextView tvCollectNum;

  public final TextView tvCollectNumTip;

  public final AppCompatTextView tvEditInfo;

  public final TextView tvFollowInstructionTip;

  public final TextView tvFollowNameTip;

  public final TextView tvHadFollowTip;

  public final RiseNumberTextView tvLikeNum;

  public final TextView tvLikeNumTip;

  public final TextView tvMainpageName;

  public final TextView tvMedalName;

  public final TextView tvMineAvatar;

  public final TextView tvTipHead;

  public final TextView tvToFollowTip;

  public final RiseNumberTextView tvUsedNum;

  public final TextView tvUsedNumTip;

  public final RiseNumberTextView tvViewNum;

  public final TextView tvViewNumTip;

  public final NoScrollViewPager viewpageHomepage;

  /**
   * Argument order must match the call at the end of bind. Many neighbouring parameters share a
   * type, so a swapped pair would still compile and would silently bind the wrong views.
   */
  public HomePageBinding(CoordinatorLayout rootView, AppBarLayout appBarMainpage,
      CollapsingToolbarLayout collapsingToolbarLayout,
      ConstraintLayout constraintCommunityTitle,
      ConstraintLayout constraintMainpageTop,
      ConstraintLayout constraintToFollow, AppCompatImageView ivCommunityBg,
      AppCompatImageView ivMainpage, AppCompatImageView ivMainpageBack,
      AppCompatImageView ivMainpageEdit, AppCompatImageView ivMainpageHead,
      AppCompatImageView ivMainpageShare, AppCompatImageView ivMedalIcon,
      AppCompatImageView ivMineHeadVip, EDCircleImageView ivTipHead,
      LinearLayout llEditInfo, LinearLayout llMedalOfficial,
      NestedScrollView nestedScrollMainpage, RecyclerView recyclerMedal,
      DachshundTabLayout tabMainpage, Toolbar toolbar,
      RiseNumberTextView tvCollectNum, TextView tvCollectNumTip,
      AppCompatTextView tvEditInfo, TextView tvFollowInstructionTip,
      TextView tvFollowNameTip, TextView tvHadFollowTip,
      RiseNumberTextView tvLikeNum, TextView tvLikeNumTip,
      TextView tvMainpageName, TextView tvMedalName,
      TextView tvMineAvatar, TextView tvTipHead,
      TextView tvToFollowTip, RiseNumberTextView tvUsedNum,
      TextView tvUsedNumTip, RiseNumberTextView tvViewNum,
      TextView tvViewNumTip, NoScrollViewPager viewpageHomepage) {
    this.rootView = rootView;
    this.appBarMainpage = appBarMainpage;
    this.constraintMainpageTop = constraintMainpageTop;
    this.constraintToFollow = constraintToFollow;
    this.ivMainpage = ivMainpage;
    this.ivMainpageBack = ivMainpageBack;
    this.ivMainpageEdit = ivMainpageEdit;
    this.ivMainpageHead = ivMainpageHead;
    this.ivMainpageShare = ivMainpageShare;
    this.ivMedalIcon = ivMedalIcon;
    this.ivMineHeadVip = ivMineHeadVip;
    this.ivTipHead = ivTipHead;
    this.llEditInfo = llEditInfo;
    this.llMedalOfficial = llMedalOfficial;
    this.nestedScrollMainpage = nestedScrollMainpage;
    this.recyclerMedal = recyclerMedal;
    this.tabMainpage = tabMainpage;
    this.tvCollectNum = tvCollectNum;
    this.tvCollectNumTip = tvCollectNumTip;
    this.tvEditInfo = tvEditInfo;
    this.tvFollowInstructionTip = tvFollowInstructionTip;
    this.tvFollowNameTip = tvFollowNameTip;
    this.tvHadFollowTip = tvHadFollowTip;
    this.tvLikeNum = tvLikeNum;
    this.tvLikeNumTip = tvLikeNumTip;
    this.tvMainpageName = tvMainpageName;
    this.tvMedalName = tvMedalName;
    this.tvMineAvatar = tvMineAvatar;
    this.tvTipHead = tvTipHead;
    this.tvToFollowTip = tvToFollowTip;
    this.tvUsedNum = tvUsedNum;
    this.tvUsedNumTip = tvUsedNumTip;
    this.tvViewNum = tvViewNum;
    this.tvViewNumTip = tvViewNumTip;
    this.viewpageHomepage = viewpageHomepage;
  }

  /**
   * Returns the root passed to bind. When the binding comes from inflate(inflater), this view has
   * no parent until the caller attaches it.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with attachToParent false. The root therefore gets no layout params from
   * a parent, and the addView branch is never reached, so the null parent is never dereferenced.
   */
  public static HomePageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and then adds the root by hand when asked, so the returned
   * root is always the layout's own root rather than the parent. A non-null parent still lets
   * LayoutInflater build the root's layout params from it. If attachToParent is true, parent must
   * be non-null, or the addView call throws NullPointerException.
   */
  public static HomePageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id under rootView in a fixed sequence inside the labeled block
   * missingId. The id is stored in the local id before every lookup, so when a lookup returns
   * null, the break leaves id holding exactly the id that failed. Reaching the end of the block
   * means every lookup succeeded and the binding is returned; any break falls through to the throw
   * below.
   */
  public static HomePageBinding bind(View rootView) {
    int id;
    // The label and the String local declared after the block share a name. This is legal because
    // Java keeps labels and variables in separate namespaces.
    missingId: {
      id = R.id.app_bar_mainpage;
      // findViewById searches rootView and its descendants. A view with this id anywhere in the
      // tree therefore satisfies the check, and the first match found is the one used.
      AppBarLayout appBarMainpage = rootView.findViewById(id);
      if (appBarMainpage == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.constraint_community_title;
      ConstraintLayout constraintCommunityTitle = rootView.findViewById(id);
      if (constraintCommunityTitle == null) {
        break missingId;
      }

      id = R.id.constraint_mainpage_top;
      ConstraintLayout constraintMainpageTop = rootView.findViewById(id);
      if (constraintMainpageTop == null) {
        break missingId;
      }

      id = R.id.constraint_to_follow;
      ConstraintLayout constraintToFollow = rootView.findViewById(id);
      if (constraintToFollow == null) {
        break missingId;
      }

      id = R.id.iv_community_bg;
      AppCompatImageView ivCommunityBg = rootView.findViewById(id);
      if (ivCommunityBg == null) {
        break missingId;
      }

      id = R.id.iv_mainpage;
      AppCompatImageView ivMainpage = rootView.findViewById(id);
      if (ivMainpage == null) {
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

      id = R.id.iv_medal_icon;
      AppCompatImageView ivMedalIcon = rootView.findViewById(id);
      if (ivMedalIcon == null) {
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

      id = R.id.ll_medal_official;
      LinearLayout llMedalOfficial = rootView.findViewById(id);
      if (llMedalOfficial == null) {
        break missingId;
      }

      // The id's spelling differs from the field name. Keep the id exactly as written when editing
      // the layout, because the lookup uses the id, not the field name.
      id = R.id.nextedscrollview_mainpage;
      NestedScrollView nestedScrollMainpage = rootView.findViewById(id);
      if (nestedScrollMainpage == null) {
        break missingId;
      }

      id = R.id.recycler_medal;
      RecyclerView recyclerMedal = rootView.findViewById(id);
      if (recyclerMedal == null) {
        break missingId;
      }

      id = R.id.tab_mainpage;
      DachshundTabLayout tabMainpage = rootView.findViewById(id);
      if (tabMainpage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_collect_num;
      RiseNumberTextView tvCollectNum = rootView.findViewById(id);
      if (tvCollectNum == null) {
        break missingId;
      }

      id = R.id.tv_collect_num_tip;
      TextView tvCollectNumTip = rootView.findViewById(id);
      if (tvCollectNumTip == null) {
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

      id = R.id.tv_like_num;
      RiseNumberTextView tvLikeNum = rootView.findViewById(id);
      if (tvLikeNum == null) {
        break missingId;
      }

      id = R.id.tv_like_num_tip;
      TextView tvLikeNumTip = rootView.findViewById(id);
      if (tvLikeNumTip == null) {
        break missingId;
      }

      id = R.id.tv_mainpage_name;
      TextView tvMainpageName = rootView.findViewById(id);
      if (tvMainpageName == null) {
        break missingId;
      }

      id = R.id.tv_medal_name;
      TextView tvMedalName = rootView.findViewById(id);
      if (tvMedalName == null) {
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

      id = R.id.tv_used_num;
      RiseNumberTextView tvUsedNum = rootView.findViewById(id);
      if (tvUsedNum == null) {
        break missingId;
      }

      id = R.id.tv_used_num_tip;
      TextView tvUsedNumTip = rootView.findViewById(id);
      if (tvUsedNumTip == null) {
        break missingId;
      }

      id = R.id.tv_view_num;
      RiseNumberTextView tvViewNum = rootView.findViewById(id);
      if (tvViewNum == null) {
        break missingId;
      }

      id = R.id.tv_view_num_tip;
      TextView tvViewNumTip = rootView.findViewById(id);
      if (tvViewNumTip == null) {
        break missingId;
      }

      id = R.id.viewpage_homepage;
      NoScrollViewPager viewpageHomepage = rootView.findViewById(id);
      if (viewpageHomepage == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout. If the root is of another type,
      // this throws ClassCastException, and it does so only after all the lookups above have
      // passed.
      return new HomePageBinding((CoordinatorLayout) rootView, appBarMainpage,
          collapsingToolbarLayout, constraintCommunityTitle, constraintMainpageTop,
          constraintToFollow, ivCommunityBg, ivMainpage, ivMainpageBack, ivMainpageEdit,
          ivMainpageHead, ivMainpageShare, ivMedalIcon, ivMineHeadVip, ivTipHead, llEditInfo,
          llMedalOfficial, nestedScrollMainpage, recyclerMedal, tabMainpage, toolbar, tvCollectNum,
          tvCollectNumTip, tvEditInfo, tvFollowInstructionTip, tvFollowNameTip, tvHadFollowTip,
          tvLikeNum, tvLikeNumTip, tvMainpageName, tvMedalName, tvMineAvatar, tvTipHead,
          tvToFollowTip, tvUsedNum, tvUsedNumTip, tvViewNum, tvViewNumTip, viewpageHomepage);
    }
    // Worked case: every lookup up to tv_like_num succeeds, and that one returns null. At this
    // point id still holds R.id.tv_like_num, getResourceName turns it into its full
    // package:type/entry name, and the message names that view. When several ids are missing, only
    // the earliest in lookup order is reported, so fixing one can reveal the next.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
