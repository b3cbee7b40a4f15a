/*
 * Collects typed references to the views of the activity_show_file_phone layout, which has a
 * FrameLayout root. Either inflate overload builds the tree and passes the root to bind. bind
 * resolves thirteen child ids one after another and casts the root itself, throwing with the
 * resource name of the first id whose lookup returns null. Each field's declared type must match
 * the view in the layout: findViewById's result is cast on assignment, so a mismatch throws
 * ClassCastException instead of the missing-view message.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmasterg.R;

public final class ShowFilePhoneBinding {
  /**
   * Root of the inflated tree; frameRoot refers to the same object.
   */
  public final FrameLayout rootView;

  public final CoordinatorLayout coordinatorPageOpe;

  public final FrameLayout frameDragBar;

  public final FrameLayout frameFragmentContainer;

  public final FrameLayout frameLoading;

  /**
   * Declared as a LinearLayout, so the view with the frame_page_ope id must be one; any other type
   * fails in bind with a ClassCastException.
   */
  public final LinearLayout framePageOpe;

  public final FrameLayout frameToggleLevel;

  public final AppCompatImageView ivDragBar;

  /**
   * Same FrameLayout as rootView, taken from the root rather than found by id.
   */
  public final FrameLayout frameRoot;

  public final LinearLayout linearToggleLevel;

  public final ProgressBar progressBarShow;

  public final TextView tvProgressBar;

  public final ViewPager2 viewPagerMenu;

  /**
   * Parameters follow bind's lookup order, with frameRoot in the slot where bind takes it from the
   * root rather than by id.
   */
  public ShowFilePhoneBinding(FrameLayout rootView, CoordinatorLayout coordinatorPageOpe,
      CoordinatorLayout coordinatorToggleLevel, FrameLayout frameDragBar,
      FrameLayout frameFragmentContainer, FrameLayout frameLoading, LinearLayout framePageOpe,
      FrameLayout frameToggleLevel, AppCompatImageView ivDragBar, FrameLayout frameRoot,
      LinearLayout linearToggleLevel, LinearLayout llProgressBar, ProgressBar progressBarShow,
      TextView tvProgressBar, ViewPager2 viewPagerMenu) {
    this.rootView = rootView;
    this.coordinatorPageOpe = coordinatorPageOpe;
    this.frameDragBar = frameDragBar;
    this.frameFragmentContainer = frameFragmentContainer;
    this.frameLoading = frameLoading;
    this.framePageOpe = framePageOpe;
    this.frameToggleLevel = frameToggleLevel;
    this.ivDragBar = ivDragBar;
    this.frameRoot = frameRoot;
    this.linearToggleLevel = linearToggleLevel;
    this.progressBarShow = progressBarShow;
    this.tvProgressBar = tvProgressBar;
    this.viewPagerMenu = viewPagerMenu;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ShowFilePhoneBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflater gives the root no layout params, so the code that attaches
    // it must supply them.
    return inflate(inflater, null, false);
  }

  public static ShowFilePhoneBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent but with false builds layout params from it, and the explicit
    // addView then attaches with those params; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_show_file_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShowFilePhoneBinding bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.coordinator_page_ope;
      CoordinatorLayout coordinatorPageOpe = rootView.findViewById(id);
      if (coordinatorPageOpe == null) {
        break missingId;
      }

      // Required like every other id here: a layout without coordinator_toggle_level makes bind
      // throw even when all later views exist.
      id = R.id.coordinator_toggle_level;
      CoordinatorLayout coordinatorToggleLevel = rootView.findViewById(id);
      if (coordinatorToggleLevel == null) {
        break missingId;
      }

      id = R.id.frame_drag_bar;
      FrameLayout frameDragBar = rootView.findViewById(id);
      if (frameDragBar == null) {
        break missingId;
      }

      id = R.id.frame_fragment_container;
      FrameLayout frameFragmentContainer = rootView.findViewById(id);
      if (frameFragmentContainer == null) {
        break missingId;
      }

      id = R.id.frame_loading;
      FrameLayout frameLoading = rootView.findViewById(id);
      if (frameLoading == null) {
        break missingId;
      }

      id = R.id.frame_page_ope;
      LinearLayout framePageOpe = rootView.findViewById(id);
      if (framePageOpe == null) {
        break missingId;
      }

      id = R.id.frame_toggle_level;
      FrameLayout frameToggleLevel = rootView.findViewById(id);
      if (frameToggleLevel == null) {
        break missingId;
      }

      id = R.id.iv_drag_bar;
      AppCompatImageView ivDragBar = rootView.findViewById(id);
      if (ivDragBar == null) {
        break missingId;
      }

      // Taken from the root, so no id is assigned; a root that is not a FrameLayout throws
      // ClassCastException here, after the eight lookups above have succeeded.
      FrameLayout frameRoot = (FrameLayout) rootView;

      id = R.id.linear_toggle_level;
      LinearLayout linearToggleLevel = rootView.findViewById(id);
      if (linearToggleLevel == null) {
        break missingId;
      }

      // The mixed-case ids ll_progressBar, progressBar_show and tv_progressBar must match the
      // layout XML exactly, since the R field names mirror the declared ids.
      id = R.id.ll_progressBar;
      LinearLayout llProgressBar = rootView.findViewById(id);
      if (llProgressBar == null) {
        break missingId;
      }

      id = R.id.progressBar_show;
      ProgressBar progressBarShow = rootView.findViewById(id);
      if (progressBarShow == null) {
        break missingId;
      }

      id = R.id.tv_progressBar;
      TextView tvProgressBar = rootView.findViewById(id);
      if (tvProgressBar == null) {
        break missingId;
      }

      id = R.id.viewpager_page_menu;
      ViewPager2 viewPagerMenu = rootView.findViewById(id);
      if (viewPagerMenu == null) {
        break missingId;
      }

      // The root is cast again here, and this is the same object already held as frameRoot.
      return new ShowFilePhoneBinding((FrameLayout) rootView, coordinatorPageOpe,
          coordinatorToggleLevel, frameDragBar, frameFragmentContainer, frameLoading, framePageOpe,
          frameToggleLevel, ivDragBar, frameRoot, linearToggleLevel, llProgressBar, progressBarShow,
          tvProgressBar, viewPagerMenu);
    }
    // If only frame_loading and tv_progressBar were absent, the lookups stop at frame_loading, the
    // fifth id checked, and the message names that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
