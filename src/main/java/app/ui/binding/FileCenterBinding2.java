/*
 * Binds the file-center fragment layout: inflate creates the view tree and passes its root to
 * bind, which resolves every required child by id in a fixed order and builds the binding, or
 * throws naming the first missing id. Two included sub-layouts, found at file_navigation and
 * select_navigation, are turned into their own binding objects through FileHeaderBinding.bind and
 * SelectBarBinding.bind, and only those objects are exposed. All fields are final, so the binding
 * is read-only once built, and it keeps only part of the views that bind checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.ShadowLayout;
import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

/** Viewbinding for {@code R.layout.fragment_file_center}. */
public final class FileCenterBinding2 {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Filled from R.id.constraint_notify_open; unlockLayout below comes from
   * R.id.constraint_to_unlock.
   */
  @NonNull
  public final ConstraintLayout notifyOpenLayout;

  @NonNull
  public final ConstraintLayout unlockLayout;

  /**
   * Holds the nested binding built from the view with id file_navigation, not that view itself.
   */
  @NonNull
  public final FileHeaderBinding fileNavigation;

  @NonNull
  public final AppCompatImageView closeOpenVipImage;

  @NonNull
  public final AppCompatImageView createDocImage;

  @NonNull
  public final AppCompatImageView notifyCloseImage;

  /**
   * Holds the nested binding built from the view with id select_navigation.
   */
  @NonNull
  public final SelectBarBinding selectNavigation;

  /**
   * Filled from R.id.tab_file_center.
   */
  @NonNull
  public final SlidingTabLayout tabLayout;

  @NonNull
  public final TextView notifyTitleText;

  @NonNull
  public final TextView notifyToOpenText;

  @NonNull
  public final TextView toOpenText;

  @NonNull
  public final TextView unlockContentText;

  @NonNull
  public final TextView unlockDescText;

  /**
   * Filled from R.id.viewpager_file.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Receives 23 arguments and keeps 15; constraintRadiusBg, frameTop, guidelineMarginBottom,
   * notifyBellImage, ivToIcon, ivToOpen, shadowCreateLayout and viewLineGuideline get no field.
   */
  public FileCenterBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notifyOpenLayout, @NonNull ConstraintLayout constraintRadiusBg,
      @NonNull ConstraintLayout unlockLayout, @NonNull FileHeaderBinding fileNavigation,
      @NonNull FrameLayout frameTop, @NonNull Guideline guidelineMarginBottom,
      @NonNull AppCompatImageView closeOpenVipImage, @NonNull AppCompatImageView createDocImage,
      @NonNull AppCompatImageView notifyBellImage, @NonNull AppCompatImageView notifyCloseImage,
      @NonNull AppCompatImageView ivToIcon, @NonNull AppCompatImageView ivToOpen,
      @NonNull SelectBarBinding selectNavigation, @NonNull ShadowLayout shadowCreateLayout,
      @NonNull SlidingTabLayout tabLayout, @NonNull TextView notifyTitleText,
      @NonNull TextView notifyToOpenText, @NonNull TextView toOpenText,
      @NonNull TextView unlockContentText, @NonNull TextView unlockDescText,
      @NonNull Guideline viewLineGuideline, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.notifyOpenLayout = notifyOpenLayout;
    this.unlockLayout = unlockLayout;
    this.fileNavigation = fileNavigation;
    this.closeOpenVipImage = closeOpenVipImage;
    this.createDocImage = createDocImage;
    this.notifyCloseImage = notifyCloseImage;
    this.selectNavigation = selectNavigation;
    this.tabLayout = tabLayout;
    this.notifyTitleText = notifyTitleText;
    this.notifyToOpenText = notifyToOpenText;
    this.toOpenText = toOpenText;
    this.unlockContentText = unlockContentText;
    this.unlockDescText = unlockDescText;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileCenterBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for it
    // without attaching; addView then attaches only on request, and throws if parent is null at
    // that point.
    View root = inflater.inflate(R.layout.fragment_file_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileCenterBinding2 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Every step writes id before its null test, so whichever step breaks out leaves its own id
    // behind for the error message.
    missingId: {
      id = R.id.constraint_notify_open;
      ConstraintLayout notifyOpenLayout = rootView.findViewById(id);
      if (notifyOpenLayout == null) {
        break missingId;
      }

      id = R.id.constraint_radius_bg;
      ConstraintLayout constraintRadiusBg = rootView.findViewById(id);
      if (constraintRadiusBg == null) {
        break missingId;
      }

      id = R.id.constraint_to_unlock;
      ConstraintLayout unlockLayout = rootView.findViewById(id);
      if (unlockLayout == null) {
        break missingId;
      }

      id = R.id.file_navigation;
      // Looked up as a plain View, so any class passes here; the view goes to
      // FileHeaderBinding.bind and only the returned object is kept.
      View fileNavigation = rootView.findViewById(id);
      if (fileNavigation == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so if this call throws, later ids are never checked and
      // its error surfaces instead of this method's.
      FileHeaderBinding binding_fileNavigation = FileHeaderBinding.bind(fileNavigation);

      id = R.id.frame_top;
      FrameLayout frameTop = rootView.findViewById(id);
      if (frameTop == null) {
        break missingId;
      }

      id = R.id.guideline_margin_bottom;
      Guideline guidelineMarginBottom = rootView.findViewById(id);
      if (guidelineMarginBottom == null) {
        break missingId;
      }

      id = R.id.iv_close_open_vip;
      AppCompatImageView closeOpenVipImage = rootView.findViewById(id);
      if (closeOpenVipImage == null) {
        break missingId;
      }

      id = R.id.iv_create_doc;
      AppCompatImageView createDocImage = rootView.findViewById(id);
      if (createDocImage == null) {
        break missingId;
      }

      id = R.id.iv_notify_bell;
      AppCompatImageView notifyBellImage = rootView.findViewById(id);
      if (notifyBellImage == null) {
        break missingId;
      }

      id = R.id.iv_notify_close;
      AppCompatImageView notifyCloseImage = rootView.findViewById(id);
      if (notifyCloseImage == null) {
        break missingId;
      }

      id = R.id.iv_to_icon;
      AppCompatImageView ivToIcon = rootView.findViewById(id);
      if (ivToIcon == null) {
        break missingId;
      }

      id = R.id.iv_to_open;
      AppCompatImageView ivToOpen = rootView.findViewById(id);
      if (ivToOpen == null) {
        break missingId;
      }

      id = R.id.select_navigation;
      View selectNavigation = rootView.findViewById(id);
      if (selectNavigation == null) {
        break missingId;
      }
      // Same pattern as file_navigation: the found view goes to SelectBarBinding.bind before
      // shadow_create and the later ids are tried.
      SelectBarBinding binding_selectNavigation = SelectBarBinding.bind(selectNavigation);

      id = R.id.shadow_create;
      ShadowLayout shadowCreateLayout = rootView.findViewById(id);
      if (shadowCreateLayout == null) {
        break missingId;
      }

      id = R.id.tab_file_center;
      SlidingTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_notify_title;
      TextView notifyTitleText = rootView.findViewById(id);
      if (notifyTitleText == null) {
        break missingId;
      }

      id = R.id.tv_notify_to_open;
      TextView notifyToOpenText = rootView.findViewById(id);
      if (notifyToOpenText == null) {
        break missingId;
      }

      id = R.id.tv_to_open;
      TextView toOpenText = rootView.findViewById(id);
      if (toOpenText == null) {
        break missingId;
      }

      id = R.id.tv_unlock_content;
      TextView unlockContentText = rootView.findViewById(id);
      if (unlockContentText == null) {
        break missingId;
      }

      id = R.id.tv_unlock_desc;
      TextView unlockDescText = rootView.findViewById(id);
      if (unlockDescText == null) {
        break missingId;
      }

      // Typed as Guideline, so whatever view carries view_line must be a Guideline or the
      // assignment throws ClassCastException.
      id = R.id.view_line;
      Guideline viewLineGuideline = rootView.findViewById(id);
      if (viewLineGuideline == null) {
        break missingId;
      }

      id = R.id.viewpager_file;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup has passed, so a root
      // of another type fails only after all children were found.
      return new FileCenterBinding2((ConstraintLayout) rootView, notifyOpenLayout,
          constraintRadiusBg, unlockLayout, binding_fileNavigation, frameTop, guidelineMarginBottom,
          closeOpenVipImage, createDocImage, notifyBellImage, notifyCloseImage, ivToIcon, ivToOpen,
          binding_selectNavigation, shadowCreateLayout, tabLayout, notifyTitleText,
          notifyToOpenText, toOpenText, unlockContentText, unlockDescText, viewLineGuideline,
          viewPager);
    }
    // id still holds the value set by the step that broke out; for example, if iv_to_open is
    // absent, the message names id/iv_to_open and later ids such as select_navigation are never
    // tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
