/*
 * Gives typed access to the views of the activity_main_tablet layout. These are five tab groups,
 * each made of a container, an icon and a label, plus avatar, login state, loading frame and
 * ViewPager2 views. inflate builds the tree, optionally attaches it, and passes the root to bind.
 * bind resolves each required id in order and throws a NullPointerException naming the first one
 * that is missing. Part-way through, it casts the root to ConstraintLayout; it then calls the
 * constructor with every view by position. The one-argument inflate is the same path with no
 * parent and no attaching.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class MainTabletBinding {
  /**
   * The root view given to bind; bind passes it through its cast local mainLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * One of five tab groups, each resolved from separate ids such as constraint_ai_tab, iv_ai_tab
   * and tv_ai_tab.
   */
  @NonNull
  public final ConstraintLayout aiTab;

  @NonNull
  public final AppCompatImageView aiTabIcon;

  @NonNull
  public final TextView aiTabText;

  @NonNull
  public final ConstraintLayout communityTab;

  @NonNull
  public final AppCompatImageView communityTabIcon;

  @NonNull
  public final TextView communityTabText;

  @NonNull
  public final ConstraintLayout dropboxTab;

  @NonNull
  public final AppCompatImageView dropboxTabIcon;

  @NonNull
  public final TextView dropboxTabText;

  @NonNull
  public final ConstraintLayout fileTab;

  @NonNull
  public final AppCompatImageView fileTabIcon;

  @NonNull
  public final TextView fileTabText;

  @NonNull
  public final FrameLayout frameLoading;

  /**
   * Resolved from iv_vip_border.
   */
  @NonNull
  public final AppCompatImageView iconVipBg;

  @NonNull
  public final TextView leftTvLoginState;

  /**
   * Typed only as View, so bind accepts any view class at left_nav_statusbar_placeholder; callers
   * who need a subtype must cast it.
   */
  @NonNull
  public final View leftViewStatusbarPlaceholder;

  /**
   * A TextView resolved from tv_user_avatar. The avatar image is userAvatarIcon, resolved from
   * iv_user_avatar.
   */
  @NonNull
  public final TextView leftViewTvIconAvatar;

  @NonNull
  public final ConstraintLayout posterTab;

  @NonNull
  public final AppCompatImageView posterTabIcon;

  @NonNull
  public final TextView posterTabText;

  @NonNull
  public final AppCompatImageView tabTagNewIcon;

  @NonNull
  public final AppCompatImageView userAvatarIcon;

  @NonNull
  public final ViewPager2 viewPagerMain;

  /**
   * Parameters are positional and many share a type, so the call in bind must list them in exactly
   * this order. rootView and mainLayout receive the same object from bind. bind also requires
   * constraint_file_ope, coordinator_file_ope, frame_file_ope, layout_choice and progressBar_main
   * to resolve, so those ids must stay in the layout.
   */
  public MainTabletBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout aiTab,
      @NonNull ConstraintLayout communityTab, @NonNull ConstraintLayout dropboxTab,
      @NonNull ConstraintLayout constraintFileOpe, @NonNull ConstraintLayout fileTab,
      @NonNull ConstraintLayout posterTab, @NonNull CoordinatorLayout coordinatorFileOpe,
      @NonNull FrameLayout frameFileOpe, @NonNull FrameLayout frameLoading,
      @NonNull AppCompatImageView aiTabIcon, @NonNull AppCompatImageView communityTabIcon,
      @NonNull AppCompatImageView dropboxTabIcon, @NonNull AppCompatImageView fileTabIcon,
      @NonNull AppCompatImageView posterTabIcon, @NonNull AppCompatImageView tabTagNewIcon,
      @NonNull AppCompatImageView userAvatarIcon, @NonNull AppCompatImageView iconVipBg,
      @NonNull ConstraintLayout layoutChoice, @NonNull View leftViewStatusbarPlaceholder,
      @NonNull ConstraintLayout mainLayout, @NonNull ProgressBar progressBarMain,
      @NonNull TextView aiTabText, @NonNull TextView communityTabText,
      @NonNull TextView dropboxTabText, @NonNull TextView fileTabText,
      @NonNull TextView leftTvLoginState, @NonNull TextView posterTabText,
      @NonNull TextView leftViewTvIconAvatar, @NonNull ViewPager2 viewPagerMain) {
    this.rootView = rootView;
    this.aiTab = aiTab;
    this.aiTabIcon = aiTabIcon;
    this.aiTabText = aiTabText;
    this.communityTab = communityTab;
    this.communityTabIcon = communityTabIcon;
    this.communityTabText = communityTabText;
    this.dropboxTab = dropboxTab;
    this.dropboxTabIcon = dropboxTabIcon;
    this.dropboxTabText = dropboxTabText;
    this.fileTab = fileTab;
    this.fileTabIcon = fileTabIcon;
    this.fileTabText = fileTabText;
    this.frameLoading = frameLoading;
    this.iconVipBg = iconVipBg;
    this.leftTvLoginState = leftTvLoginState;
    this.leftViewStatusbarPlaceholder = leftViewStatusbarPlaceholder;
    this.leftViewTvIconAvatar = leftViewTvIconAvatar;
    this.posterTab = posterTab;
    this.posterTabIcon = posterTabIcon;
    this.posterTabText = posterTabText;
    this.tabTagNewIcon = tabTagNewIcon;
    this.userAvatarIcon = userAvatarIcon;
    this.viewPagerMain = viewPagerMain;
  }

  /**
   * Returns the object held in rootView, which is the root view bind received.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no parent to build the root's layout parameters
   * from. Those come from whatever container the caller later adds the root to.
   */
  @NonNull
  public static MainTabletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * false keeps the inflater's return value equal to the layout root while still letting parent
   * shape its layout parameters. The root is then added to parent by hand when asked.
   */
  @NonNull
  public static MainTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_tablet, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTabletBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Because the block ends in a return, the error code below runs only through a break. The
    // lookup order decides which id is named when several are missing.
    missingId: {
      id = R.id.constraint_ai_tab;
      // findViewById searches the root and all of its descendants.
      ConstraintLayout aiTab = rootView.findViewById(id);
      if (aiTab == null) {
        break missingId;
      }

      id = R.id.constraint_community_tab;
      ConstraintLayout communityTab = rootView.findViewById(id);
      if (communityTab == null) {
        break missingId;
      }

      id = R.id.constraint_dropbox_tab;
      ConstraintLayout dropboxTab = rootView.findViewById(id);
      if (dropboxTab == null) {
        break missingId;
      }

      id = R.id.constraint_file_ope;
      ConstraintLayout constraintFileOpe = rootView.findViewById(id);
      if (constraintFileOpe == null) {
        break missingId;
      }

      id = R.id.constraint_file_tab;
      ConstraintLayout fileTab = rootView.findViewById(id);
      if (fileTab == null) {
        break missingId;
      }

      id = R.id.constraint_poster_tab;
      ConstraintLayout posterTab = rootView.findViewById(id);
      if (posterTab == null) {
        break missingId;
      }

      id = R.id.coordinator_file_ope;
      CoordinatorLayout coordinatorFileOpe = rootView.findViewById(id);
      if (coordinatorFileOpe == null) {
        break missingId;
      }

      id = R.id.frame_file_ope;
      FrameLayout frameFileOpe = rootView.findViewById(id);
      if (frameFileOpe == null) {
        break missingId;
      }

      id = R.id.frame_loading;
      FrameLayout frameLoading = rootView.findViewById(id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.iv_ai_tab;
      AppCompatImageView aiTabIcon = rootView.findViewById(id);
      if (aiTabIcon == null) {
        break missingId;
      }

      id = R.id.iv_community_tab;
      AppCompatImageView communityTabIcon = rootView.findViewById(id);
      if (communityTabIcon == null) {
        break missingId;
      }

      id = R.id.iv_dropbox_tab;
      AppCompatImageView dropboxTabIcon = rootView.findViewById(id);
      if (dropboxTabIcon == null) {
        break missingId;
      }

      id = R.id.iv_file_tab;
      AppCompatImageView fileTabIcon = rootView.findViewById(id);
      if (fileTabIcon == null) {
        break missingId;
      }

      id = R.id.iv_poster_tab;
      AppCompatImageView posterTabIcon = rootView.findViewById(id);
      if (posterTabIcon == null) {
        break missingId;
      }

      id = R.id.iv_tab_tag_new;
      AppCompatImageView tabTagNewIcon = rootView.findViewById(id);
      if (tabTagNewIcon == null) {
        break missingId;
      }

      id = R.id.iv_user_avatar;
      AppCompatImageView userAvatarIcon = rootView.findViewById(id);
      if (userAvatarIcon == null) {
        break missingId;
      }

      id = R.id.iv_vip_border;
      AppCompatImageView iconVipBg = rootView.findViewById(id);
      if (iconVipBg == null) {
        break missingId;
      }

      id = R.id.layout_choice;
      ConstraintLayout layoutChoice = rootView.findViewById(id);
      if (layoutChoice == null) {
        break missingId;
      }

      id = R.id.left_nav_statusbar_placeholder;
      View leftViewStatusbarPlaceholder = rootView.findViewById(id);
      if (leftViewStatusbarPlaceholder == null) {
        break missingId;
      }

      // The root is cast here, between lookups, and has no lookup of its own, so it can never be
      // the reported id. A non-ConstraintLayout root throws ClassCastException only if every
      // lookup above succeeded; a view missing above still yields the missing-id error first.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.progressBar_main;
      ProgressBar progressBarMain = rootView.findViewById(id);
      if (progressBarMain == null) {
        break missingId;
      }

      id = R.id.tv_ai_tab;
      TextView aiTabText = rootView.findViewById(id);
      if (aiTabText == null) {
        break missingId;
      }

      id = R.id.tv_community_tab;
      TextView communityTabText = rootView.findViewById(id);
      if (communityTabText == null) {
        break missingId;
      }

      id = R.id.tv_dropbox_tab;
      TextView dropboxTabText = rootView.findViewById(id);
      if (dropboxTabText == null) {
        break missingId;
      }

      id = R.id.tv_file_tab;
      TextView fileTabText = rootView.findViewById(id);
      if (fileTabText == null) {
        break missingId;
      }

      id = R.id.tv_login_state;
      TextView leftTvLoginState = rootView.findViewById(id);
      if (leftTvLoginState == null) {
        break missingId;
      }

      id = R.id.tv_poster_tab;
      TextView posterTabText = rootView.findViewById(id);
      if (posterTabText == null) {
        break missingId;
      }

      id = R.id.tv_user_avatar;
      TextView leftViewTvIconAvatar = rootView.findViewById(id);
      if (leftViewTvIconAvatar == null) {
        break missingId;
      }

      id = R.id.view_pager_main;
      // The last lookup; if only view_pager_main is absent, id holds R.id.view_pager_main when the
      // block is left.
      ViewPager2 viewPagerMain = rootView.findViewById(id);
      if (viewPagerMain == null) {
        break missingId;
      }

      // Arguments follow the constructor's positional order; for example, constraintFileOpe sits
      // between dropboxTab and fileTab in both. mainLayout is passed twice, as rootView and as the
      // mainLayout parameter.
      return new MainTabletBinding(mainLayout, aiTab, communityTab, dropboxTab,
          constraintFileOpe, fileTab, posterTab, coordinatorFileOpe, frameFileOpe, frameLoading,
          aiTabIcon, communityTabIcon, dropboxTabIcon, fileTabIcon, posterTabIcon, tabTagNewIcon,
          userAvatarIcon, iconVipBg, layoutChoice, leftViewStatusbarPlaceholder, mainLayout,
          progressBarMain, aiTabText, communityTabText, dropboxTabText, fileTabText,
          leftTvLoginState, posterTabText, leftViewTvIconAvatar, viewPagerMain);
    }
    // getResourceName turns the int id into a package:id/name string, such as one ending in
    // id/view_pager_main, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
