/*
 * Gathers the views of the community screen layout, including two included sub-layouts wrapped by
 * their own binding classes. inflate builds the tree unattached, optionally adds it to the parent,
 * and calls bind. bind looks up each required view by ID in a fixed order and constructs the
 * holder only after all fourteen lookups succeed. A nested binding is built right after its
 * container is found, so its own lookups run in the middle of this sequence. The first absent view
 * stops the search and is reported by resource name in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

public final class PhoneGlobalCommunityBinding {
  public final ConstraintLayout rootView;

  /**
   * Built from the community_navigation container found in this tree.
   */
  public final CommunityTitleBinding communityNavigation;

  public final ConstraintLayout constraintCommunityTypeRoot;

  public final ConstraintLayout constraintTag;

  public final ConstraintLayout constraintToUnlock;

  /**
   * Found under the frame_community_pendant ID, not one matching the field name.
   */
  public final FrameLayout framePendant;

  public final AppCompatImageView ivCommunityPendant;

  public final AppCompatImageView ivCommunityPendantClose;

  public final CommunityLocationBinding layoutSelectCommunityType;

  public final SlidingTabLayout tabCommunity;

  public final TextView tvClassification;

  public final View viewSpace;

  /**
   * Found under the viewpage_community ID.
   */
  public final ViewPager2 viewPageCommunity;

  public PhoneGlobalCommunityBinding(ConstraintLayout rootView,
      CommunityTitleBinding communityNavigation,
      ConstraintLayout constraintCommunityTypeRoot,
      ConstraintLayout constraintTag, ConstraintLayout constraintToUnlock,
      FrameLayout framePendant, AppCompatImageView ivCommunityPendant,
      AppCompatImageView ivCommunityPendantClose,
      AppCompatImageView ivHistoryToUnlockBg,
      AppCompatImageView ivUnlockVip,
      CommunityLocationBinding layoutSelectCommunityType,
      SlidingTabLayout tabCommunity, TextView tvClassification,
      View viewSpace, ViewPager2 viewPageCommunity) {
    this.rootView = rootView;
    this.communityNavigation = communityNavigation;
    this.constraintCommunityTypeRoot = constraintCommunityTypeRoot;
    this.constraintTag = constraintTag;
    this.constraintToUnlock = constraintToUnlock;
    this.framePendant = framePendant;
    this.ivCommunityPendant = ivCommunityPendant;
    this.ivCommunityPendantClose = ivCommunityPendantClose;
    this.layoutSelectCommunityType = layoutSelectCommunityType;
    this.tabCommunity = tabCommunity;
    this.tvClassification = tvClassification;
    this.viewSpace = viewSpace;
    this.viewPageCommunity = viewPageCommunity;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhoneGlobalCommunityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root the parent's layout parameters
    // without adding it. addView below attaches it only on request, so the parent must not be null
    // in that case.
    View root = inflater.inflate(R.layout.fragment_phone_global_community, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneGlobalCommunityBinding bind(View rootView) {
    int id;
    // Each break leaves the block with id set to the lookup that failed, skipping the return and
    // reaching the throw. The labeled block gives all fourteen checks one error path.
    missingId: {
      id = R.id.community_navigation;
      View communityNavigation = rootView.findViewById(id);
      if (communityNavigation == null) {
        break missingId;
      }
      // The container check above comes first, so a missing include is reported under
      // community_navigation before its binding is built.
      CommunityTitleBinding communityNavigationBinding = CommunityTitleBinding.bind(communityNavigation);

      id = R.id.constraint_community_type_root;
      ConstraintLayout constraintCommunityTypeRoot = rootView.findViewById(id);
      if (constraintCommunityTypeRoot == null) {
        break missingId;
      }

      id = R.id.constraint_tag;
      ConstraintLayout constraintTag = rootView.findViewById(id);
      if (constraintTag == null) {
        break missingId;
      }

      id = R.id.constraint_to_unlock;
      ConstraintLayout constraintToUnlock = rootView.findViewById(id);
      if (constraintToUnlock == null) {
        break missingId;
      }

      id = R.id.frame_community_pendant;
      FrameLayout framePendant = rootView.findViewById(id);
      if (framePendant == null) {
        break missingId;
      }

      id = R.id.iv_community_pendant;
      AppCompatImageView ivCommunityPendant = rootView.findViewById(id);
      if (ivCommunityPendant == null) {
        break missingId;
      }

      id = R.id.iv_community_pendant_close;
      AppCompatImageView ivCommunityPendantClose = rootView.findViewById(id);
      if (ivCommunityPendantClose == null) {
        break missingId;
      }

      id = R.id.iv_history_to_unlock_bg;
      AppCompatImageView ivHistoryToUnlockBg = rootView.findViewById(id);
      if (ivHistoryToUnlockBg == null) {
        break missingId;
      }

      id = R.id.iv_unlock_vip;
      AppCompatImageView ivUnlockVip = rootView.findViewById(id);
      if (ivUnlockVip == null) {
        break missingId;
      }

      id = R.id.layout_select_community_type;
      View layoutSelectCommunityType = rootView.findViewById(id);
      if (layoutSelectCommunityType == null) {
        break missingId;
      }
      // Built only after the container is confirmed present, like the navigation binding above.
      CommunityLocationBinding layoutSelectCommunityTypeBinding = CommunityLocationBinding.bind(layoutSelectCommunityType);

      id = R.id.tab_community;
      SlidingTabLayout tabCommunity = rootView.findViewById(id);
      if (tabCommunity == null) {
        break missingId;
      }

      id = R.id.tv_classification;
      TextView tvClassification = rootView.findViewById(id);
      if (tvClassification == null) {
        break missingId;
      }

      id = R.id.view_space;
      View viewSpace = rootView.findViewById(id);
      if (viewSpace == null) {
        break missingId;
      }

      id = R.id.viewpage_community;
      ViewPager2 viewPageCommunity = rootView.findViewById(id);
      if (viewPageCommunity == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout; otherwise this cast throws ClassCastException,
      // which is reached only after every lookup has passed.
      return new PhoneGlobalCommunityBinding((ConstraintLayout) rootView,
          communityNavigationBinding, constraintCommunityTypeRoot, constraintTag, constraintToUnlock,
          framePendant, ivCommunityPendant, ivCommunityPendantClose, ivHistoryToUnlockBg,
          ivUnlockVip, layoutSelectCommunityTypeBinding, tabCommunity, tvClassification, viewSpace,
          viewPageCommunity);
    }
    // For example, if tab_community alone is absent, ten earlier lookups succeed and the message
    // gives tab_community's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
