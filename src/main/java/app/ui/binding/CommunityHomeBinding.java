/*
 * Holds fixed references to the views of the fragment_tablet_community layout, whose root is a
 * CoordinatorLayout. inflate builds the layout and hands its top view to bind, and bind looks up
 * each required id in a fixed order, failing on the first one that is absent. One entry,
 * layout_select_community_type, is not a single view but an included layout: bind finds its root
 * and passes it to CommunityLocationBinding.bind, and the resulting nested binding becomes a
 * field. After construction the fields are final, so callers can hold the object for as long as
 * the view hierarchy lives.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.melnoro.mindmaster.view.custom_view.LoadMoreRecyclerView;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;
import com.melnoro.mindmasterg.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class CommunityHomeBinding {
  /**
   * Top of the layout and the value of getRoot; bind casts the given root to CoordinatorLayout, so
   * a different root type throws ClassCastException.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarCommunity;

  @NonNull
  public final ConstraintLayout constraintCommunityTypeRoot;

  @NonNull
  public final ConstraintLayout constraintTag;

  @NonNull
  public final ConstraintLayout constraintToUnlock;

  @NonNull
  public final FrameLayout framePendant;

  @NonNull
  public final TextView ivCommunityHotTitle;

  @NonNull
  public final AppCompatImageView ivCommunityMine;

  @NonNull
  public final AppCompatImageView ivCommunityPendant;

  @NonNull
  public final AppCompatImageView ivCommunityPendantClose;

  @NonNull
  public final AppCompatImageView ivCommunityPublish;

  @NonNull
  public final AppCompatImageView ivCommunitySearch;

  @NonNull
  public final AppCompatImageView ivCommunityStatusbar;

  /**
   * A nested binding rather than a view; its views are reached through its own fields, and its
   * root is the view found under layout_select_community_type.
   */
  @NonNull
  public final CommunityLocationBinding layoutSelectCommunityType;

  @NonNull
  public final LoadMoreRecyclerView recyclerTopic;

  @NonNull
  public final DachshundTabLayout tabCommunity;

  @NonNull
  public final TextView tvClassification;

  @NonNull
  public final TextView tvCommunityMoreTitle;

  @NonNull
  public final TextView tvPayType;

  @NonNull
  public final NoScrollViewPager viewpagerCommunity;

  /**
   * Parameters follow the lookup order in bind. Many neighbours share a type, such as the five
   * ConstraintLayout and nine AppCompatImageView parameters in a row, so the argument list in bind
   * must keep the same order: a swap would still compile but would wire the wrong view to a field.
   */
  public CommunityHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarCommunity, @NonNull CollapsingToolbarLayout collapsingToolbarLayout,
      @NonNull ConstraintLayout constraintCommunityTitle,
      @NonNull ConstraintLayout constraintCommunityTop,
      @NonNull ConstraintLayout constraintCommunityTypeRoot,
      @NonNull ConstraintLayout constraintTag, @NonNull ConstraintLayout constraintToUnlock,
      @NonNull FrameLayout framePendant, @NonNull TextView ivCommunityHotTitle,
      @NonNull AppCompatImageView ivCommunityMine, @NonNull AppCompatImageView ivCommunityPendant,
      @NonNull AppCompatImageView ivCommunityPendantClose,
      @NonNull AppCompatImageView ivCommunityPublish,
      @NonNull AppCompatImageView ivCommunitySearch,
      @NonNull AppCompatImageView ivCommunitySearchIcon,
      @NonNull AppCompatImageView ivCommunityStatusbar,
      @NonNull AppCompatImageView ivHistoryToUnlockBg, @NonNull AppCompatImageView ivUnlockVip,
      @NonNull CommunityLocationBinding layoutSelectCommunityType,
      @NonNull LinearLayout linearCommunityTitle, @NonNull NestedScrollView nestedScrollCommunity,
      @NonNull LoadMoreRecyclerView recyclerTopic, @NonNull DachshundTabLayout tabCommunity,
      @NonNull Toolbar toolbar, @NonNull TextView tvClassification,
      @NonNull TextView tvCommunityMoreTitle, @NonNull TextView tvPayType,
      @NonNull NoScrollViewPager viewpagerCommunity) {
    this.rootView = rootView;
    this.appBarCommunity = appBarCommunity;
    this.constraintCommunityTypeRoot = constraintCommunityTypeRoot;
    this.constraintTag = constraintTag;
    this.constraintToUnlock = constraintToUnlock;
    this.framePendant = framePendant;
    this.ivCommunityHotTitle = ivCommunityHotTitle;
    this.ivCommunityMine = ivCommunityMine;
    this.ivCommunityPendant = ivCommunityPendant;
    this.ivCommunityPendantClose = ivCommunityPendantClose;
    this.ivCommunityPublish = ivCommunityPublish;
    this.ivCommunitySearch = ivCommunitySearch;
    this.ivCommunityStatusbar = ivCommunityStatusbar;
    this.layoutSelectCommunityType = layoutSelectCommunityType;
    this.recyclerTopic = recyclerTopic;
    this.tabCommunity = tabCommunity;
    this.tvClassification = tvClassification;
    this.tvCommunityMoreTitle = tvCommunityMoreTitle;
    this.tvPayType = tvPayType;
    this.viewpagerCommunity = viewpagerCommunity;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return this layout's top view instead of
    // parent, which bind needs as its root. Attaching is done afterwards by addView, so parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tablet_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityHomeBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was not found.
    int id;
    // Every lookup in this block is required: if any id is missing from the layout, the block is
    // left at that point and bind throws, so removing one of these views from the XML breaks
    // binding even for callers that never use it.
    missingId: {
      id = R.id.appbar_community;
      AppBarLayout appBarCommunity = (AppBarLayout) rootView.findViewById(id);
      if (appBarCommunity == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      // findViewById searches the root and all its descendants, so these views may sit at any
      // depth, such as inside the app bar or the collapsing toolbar.
      CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.constraint_community_title;
      ConstraintLayout constraintCommunityTitle = (ConstraintLayout) rootView.findViewById(id);
      if (constraintCommunityTitle == null) {
        break missingId;
      }

      id = R.id.constraint_community_top;
      ConstraintLayout constraintCommunityTop = (ConstraintLayout) rootView.findViewById(id);
      if (constraintCommunityTop == null) {
        break missingId;
      }

      id = R.id.constraint_community_type_root;
      ConstraintLayout constraintCommunityTypeRoot = (ConstraintLayout) rootView.findViewById(id);
      if (constraintCommunityTypeRoot == null) {
        break missingId;
      }

      id = R.id.constraint_tag;
      ConstraintLayout constraintTag = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTag == null) {
        break missingId;
      }

      id = R.id.constraint_to_unlock;
      ConstraintLayout constraintToUnlock = (ConstraintLayout) rootView.findViewById(id);
      if (constraintToUnlock == null) {
        break missingId;
      }

      id = R.id.frame_community_pendant;
      FrameLayout framePendant = (FrameLayout) rootView.findViewById(id);
      if (framePendant == null) {
        break missingId;
      }

      id = R.id.iv_community_hot_title;
      TextView ivCommunityHotTitle = (TextView) rootView.findViewById(id);
      if (ivCommunityHotTitle == null) {
        break missingId;
      }

      id = R.id.iv_community_mine;
      AppCompatImageView ivCommunityMine = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunityMine == null) {
        break missingId;
      }

      id = R.id.iv_community_pendant;
      AppCompatImageView ivCommunityPendant = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunityPendant == null) {
        break missingId;
      }

      id = R.id.iv_community_pendant_close;
      AppCompatImageView ivCommunityPendantClose = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunityPendantClose == null) {
        break missingId;
      }

      id = R.id.iv_community_publish;
      AppCompatImageView ivCommunityPublish = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunityPublish == null) {
        break missingId;
      }

      id = R.id.iv_community_search;
      AppCompatImageView ivCommunitySearch = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunitySearch == null) {
        break missingId;
      }

      id = R.id.iv_community_search_icon;
      AppCompatImageView ivCommunitySearchIcon = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunitySearchIcon == null) {
        break missingId;
      }

      id = R.id.iv_community_statusbar;
      AppCompatImageView ivCommunityStatusbar = (AppCompatImageView) rootView.findViewById(id);
      if (ivCommunityStatusbar == null) {
        break missingId;
      }

      id = R.id.iv_history_to_unlock_bg;
      AppCompatImageView ivHistoryToUnlockBg = (AppCompatImageView) rootView.findViewById(id);
      if (ivHistoryToUnlockBg == null) {
        break missingId;
      }

      id = R.id.iv_unlock_vip;
      AppCompatImageView ivUnlockVip = (AppCompatImageView) rootView.findViewById(id);
      if (ivUnlockVip == null) {
        break missingId;
      }

      id = R.id.layout_select_community_type;
      // Fetched as a plain View because the include's root type belongs to the nested layout; the
      // null check must come before the nested bind, which expects a non-null root.
      View layoutSelectCommunityType = rootView.findViewById(id);
      if (layoutSelectCommunityType == null) {
        break missingId;
      }
      // Any lookup failure inside the nested binding surfaces from CommunityLocationBinding.bind
      // itself, not from the message at the end of this method.
      CommunityLocationBinding binding_layoutSelectCommunityType = CommunityLocationBinding.bind(layoutSelectCommunityType);

      id = R.id.linear_community_title;
      LinearLayout linearCommunityTitle = (LinearLayout) rootView.findViewById(id);
      if (linearCommunityTitle == null) {
        break missingId;
      }

      id = R.id.nestedScroll_community;
      NestedScrollView nestedScrollCommunity = (NestedScrollView) rootView.findViewById(id);
      if (nestedScrollCommunity == null) {
        break missingId;
      }

      id = R.id.recycler_topic;
      LoadMoreRecyclerView recyclerTopic = (LoadMoreRecyclerView) rootView.findViewById(id);
      if (recyclerTopic == null) {
        break missingId;
      }

      id = R.id.tab_community;
      DachshundTabLayout tabCommunity = (DachshundTabLayout) rootView.findViewById(id);
      if (tabCommunity == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The id is toolbar, a short generic name; if the nested layout also used it, findViewById
      // would return whichever match it reaches first in the tree.
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_classification;
      TextView tvClassification = (TextView) rootView.findViewById(id);
      if (tvClassification == null) {
        break missingId;
      }

      id = R.id.tv_community_more_title;
      TextView tvCommunityMoreTitle = (TextView) rootView.findViewById(id);
      if (tvCommunityMoreTitle == null) {
        break missingId;
      }

      id = R.id.tv_pay_type;
      TextView tvPayType = (TextView) rootView.findViewById(id);
      if (tvPayType == null) {
        break missingId;
      }

      id = R.id.viewpage_community;
      // The id is viewpage_community while the field is viewpagerCommunity; renaming either side
      // must keep this lookup in step with the layout XML.
      NoScrollViewPager viewpagerCommunity = (NoScrollViewPager) rootView.findViewById(id);
      if (viewpagerCommunity == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the arguments must stay in the constructor's
      // parameter order.
      return new CommunityHomeBinding((CoordinatorLayout) rootView, appBarCommunity,
          collapsingToolbarLayout, constraintCommunityTitle, constraintCommunityTop,
          constraintCommunityTypeRoot, constraintTag, constraintToUnlock, framePendant,
          ivCommunityHotTitle, ivCommunityMine, ivCommunityPendant, ivCommunityPendantClose,
          ivCommunityPublish, ivCommunitySearch, ivCommunitySearchIcon, ivCommunityStatusbar,
          ivHistoryToUnlockBg, ivUnlockVip, binding_layoutSelectCommunityType, linearCommunityTitle,
          nestedScrollCommunity, recyclerTopic, tabCommunity, toolbar, tvClassification,
          tvCommunityMoreTitle, tvPayType, viewpagerCommunity);
    }
    // Turns the numeric id left in id into its resource name, so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
