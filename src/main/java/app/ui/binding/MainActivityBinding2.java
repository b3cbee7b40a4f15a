/*
 * Collects the views of the main screen layout into a holder with typed, final fields. bind is the
 * only way to build one, so the caller must already hold an inflated tree and pass its root. bind
 * walks that tree, checking each required ID in turn, and throws on the first one not found, so a
 * returned holder has every field non-null. Lookups and casts happen once, at bind time;
 * afterwards the holder is only read.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.custom_view.blurview.ShapeBlurView;
import com.melnoro.mindmasterg.R;

public final class MainActivityBinding2 {
  public final ConstraintLayout constraintFileOpe;

  public final CoordinatorLayout coordinatorFileOpe;

  public final FrameLayout frameFileOpe;

  public final FrameLayout frameLoading;

  public final AppCompatImageView ivTabAi;

  public final AppCompatImageView ivTabCommunity;

  public final AppCompatImageView ivTabFile;

  public final AppCompatImageView ivTabPoster;

  public final AppCompatImageView ivTabTagNew;

  public final LinearLayout linearTabAi;

  public final LinearLayout linearTabCommunity;

  public final LinearLayout linearTabFile;

  /**
   * Typed as ConstraintLayout, unlike the three LinearLayout tab containers; bind casts the found
   * view to this type, so the layout must declare it the same way or bind throws
   * ClassCastException.
   */
  public final ConstraintLayout linearTabPoster;

  public final TextView tvTabAi;

  public final TextView tvTabCommunity;

  public final TextView tvTabFile;

  public final TextView tvTabPoster;

  public final ViewPager2 viewPagerMain;

  public MainActivityBinding2(ConstraintLayout rootView,
      ConstraintLayout constraintFileOpe, ConstraintLayout constraintMainTab,
      CoordinatorLayout coordinatorFileOpe, FrameLayout frameFileOpe,
      FrameLayout frameLoading, AppCompatImageView ivTabAi,
      AppCompatImageView ivTabCommunity, AppCompatImageView ivTabFile,
      AppCompatImageView ivTabPoster, AppCompatImageView ivTabTagNew,
      LinearLayout linearTabAi, LinearLayout linearTabCommunity,
      LinearLayout linearTabFile, ConstraintLayout linearTabPoster,
      ConstraintLayout root, ProgressBar progressBarMain, TextView tvTabAi,
      TextView tvTabCommunity, TextView tvTabFile, TextView tvTabPoster,
      ShapeBlurView viewBlur, ViewPager2 viewPagerMain) {
    // Each final field is set once from its argument with no checks of its own; the non-null
    // values rely on bind having found every view first.
    this.constraintFileOpe = constraintFileOpe;
    this.coordinatorFileOpe = coordinatorFileOpe;
    this.frameFileOpe = frameFileOpe;
    this.frameLoading = frameLoading;
    this.ivTabAi = ivTabAi;
    this.ivTabCommunity = ivTabCommunity;
    this.ivTabFile = ivTabFile;
    this.ivTabPoster = ivTabPoster;
    this.ivTabTagNew = ivTabTagNew;
    this.linearTabAi = linearTabAi;
    this.linearTabCommunity = linearTabCommunity;
    this.linearTabFile = linearTabFile;
    this.linearTabPoster = linearTabPoster;
    this.tvTabAi = tvTabAi;
    this.tvTabCommunity = tvTabCommunity;
    this.tvTabFile = tvTabFile;
    this.tvTabPoster = tvTabPoster;
    this.viewPagerMain = viewPagerMain;
  }

  public static MainActivityBinding2 bind(View rootView) {
    // id records the ID of the lookup in progress, so the error path after the labelled block can
    // name the view that failed.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so an earlier missing view
      // hides any later ones; fixing one missing ID can reveal the next.
      id = R.id.constraint_file_ope;
      ConstraintLayout constraintFileOpe = (ConstraintLayout) rootView.findViewById(id);
      if (constraintFileOpe == null) {
        break missingId;
      }

      id = R.id.constraint_main_tab;
      ConstraintLayout constraintMainTab = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMainTab == null) {
        break missingId;
      }

      id = R.id.coordinator_file_ope;
      CoordinatorLayout coordinatorFileOpe = (CoordinatorLayout) rootView.findViewById(id);
      if (coordinatorFileOpe == null) {
        break missingId;
      }

      id = R.id.frame_file_ope;
      FrameLayout frameFileOpe = (FrameLayout) rootView.findViewById(id);
      if (frameFileOpe == null) {
        break missingId;
      }

      id = R.id.frame_loading;
      FrameLayout frameLoading = (FrameLayout) rootView.findViewById(id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.iv_tab_ai;
      // Each cast assumes the layout declares that exact type or a subclass; a view with the right
      // ID but another type throws ClassCastException rather than the missing-view error.
      AppCompatImageView ivTabAi = (AppCompatImageView) rootView.findViewById(id);
      if (ivTabAi == null) {
        break missingId;
      }

      id = R.id.iv_tab_community;
      AppCompatImageView ivTabCommunity = (AppCompatImageView) rootView.findViewById(id);
      if (ivTabCommunity == null) {
        break missingId;
      }

      id = R.id.iv_tab_file;
      AppCompatImageView ivTabFile = (AppCompatImageView) rootView.findViewById(id);
      if (ivTabFile == null) {
        break missingId;
      }

      id = R.id.iv_tab_poster;
      AppCompatImageView ivTabPoster = (AppCompatImageView) rootView.findViewById(id);
      if (ivTabPoster == null) {
        break missingId;
      }

      id = R.id.iv_tab_tag_new;
      AppCompatImageView ivTabTagNew = (AppCompatImageView) rootView.findViewById(id);
      if (ivTabTagNew == null) {
        break missingId;
      }

      id = R.id.linear_tab_ai;
      LinearLayout linearTabAi = (LinearLayout) rootView.findViewById(id);
      if (linearTabAi == null) {
        break missingId;
      }

      id = R.id.linear_tab_community;
      LinearLayout linearTabCommunity = (LinearLayout) rootView.findViewById(id);
      if (linearTabCommunity == null) {
        break missingId;
      }

      id = R.id.linear_tab_file;
      LinearLayout linearTabFile = (LinearLayout) rootView.findViewById(id);
      if (linearTabFile == null) {
        break missingId;
      }

      id = R.id.linear_tab_poster;
      ConstraintLayout linearTabPoster = (ConstraintLayout) rootView.findViewById(id);
      if (linearTabPoster == null) {
        break missingId;
      }

      // The root is cast directly rather than searched for, so this step can fail only with
      // ClassCastException; id still holds linear_tab_poster here, which matters only if a later
      // lookup breaks.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.progressBar_main;
      ProgressBar progressBarMain = (ProgressBar) rootView.findViewById(id);
      if (progressBarMain == null) {
        break missingId;
      }

      id = R.id.tv_tab_ai;
      TextView tvTabAi = (TextView) rootView.findViewById(id);
      if (tvTabAi == null) {
        break missingId;
      }

      id = R.id.tv_tab_community;
      TextView tvTabCommunity = (TextView) rootView.findViewById(id);
      if (tvTabCommunity == null) {
        break missingId;
      }

      id = R.id.tv_tab_file;
      TextView tvTabFile = (TextView) rootView.findViewById(id);
      if (tvTabFile == null) {
        break missingId;
      }

      id = R.id.tv_tab_poster;
      TextView tvTabPoster = (TextView) rootView.findViewById(id);
      if (tvTabPoster == null) {
        break missingId;
      }

      id = R.id.view_blur;
      // ShapeBlurView comes from the app's custom view package; like every lookup here it is
      // required, so a layout without a view_blur view makes bind throw.
      ShapeBlurView viewBlur = (ShapeBlurView) rootView.findViewById(id);
      if (viewBlur == null) {
        break missingId;
      }

      id = R.id.view_pager_main;
      ViewPager2 viewPagerMain = (ViewPager2) rootView.findViewById(id);
      if (viewPagerMain == null) {
        break missingId;
      }

      // Reached only when all lookups have succeeded, so every argument handed to the constructor
      // is non-null.
      return new MainActivityBinding2(root, constraintFileOpe,
          constraintMainTab, coordinatorFileOpe, frameFileOpe, frameLoading, ivTabAi, ivTabCommunity,
          ivTabFile, ivTabPoster, ivTabTagNew, linearTabAi, linearTabCommunity, linearTabFile,
          linearTabPoster, root, progressBarMain, tvTabAi, tvTabCommunity, tvTabFile, tvTabPoster,
          viewBlur, viewPagerMain);
    }
    // getResourceName converts the int ID back to its name; for example, if frame_loading is
    // absent the message ends with id/frame_loading and no later ID is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
