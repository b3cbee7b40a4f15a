/*
 * Binds the activity_preview_version layout, whose ConstraintLayout root holds loading and preview
 * frames, a back icon, a page switch text, a status bar placeholder and an EDWebView. inflate
 * builds the tree and passes its root to bind. bind requires nine children by id and gives all of
 * them to the constructor, or throws with the name of the first missing id. The CoordinatorLayout
 * sheet and the ProgressBar must exist for bind to succeed, but no field exposes them.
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

import com.melnoro.edbean.view.EDWebView;
import com.melnoro.mindmasterg.R;

public final class PreviewVersionBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout loadingFrame;

  @NonNull
  public final FrameLayout pagePreviewFrame;

  @NonNull
  public final AppCompatImageView pageBackIcon;

  @NonNull
  public final ConstraintLayout pagePreviewLayout;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TextView pageSwitchText;

  @NonNull
  public final EDWebView previewWebView;

  /**
   * behaviorSheet and progressBarShow are accepted but no field holds them, so callers can reach
   * those views only by their own findViewById on the root.
   */
  public PreviewVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout loadingFrame, @NonNull FrameLayout pagePreviewFrame,
      @NonNull AppCompatImageView pageBackIcon, @NonNull CoordinatorLayout behaviorSheet,
      @NonNull ConstraintLayout pagePreviewLayout, @NonNull ProgressBar progressBarShow,
      @NonNull View statusBarPlaceholder, @NonNull TextView pageSwitchText,
      @NonNull EDWebView previewWebView) {
    this.rootView = rootView;
    this.loadingFrame = loadingFrame;
    this.pagePreviewFrame = pagePreviewFrame;
    this.pageBackIcon = pageBackIcon;
    this.pagePreviewLayout = pagePreviewLayout;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.pageSwitchText = pageSwitchText;
    this.previewWebView = previewWebView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_preview_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewVersionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.frame_loading;
      FrameLayout loadingFrame = rootView.findViewById(id);
      if (loadingFrame == null) {
        break missingId;
      }

      id = R.id.frame_page_preview;
      FrameLayout pagePreviewFrame = rootView.findViewById(id);
      if (pagePreviewFrame == null) {
        break missingId;
      }

      id = R.id.iv_page_back;
      AppCompatImageView pageBackIcon = rootView.findViewById(id);
      if (pageBackIcon == null) {
        break missingId;
      }

      // Required even though the binding keeps no field for it, so a layout without this sheet
      // makes bind throw.
      id = R.id.layout_behavior_sheet;
      CoordinatorLayout behaviorSheet = rootView.findViewById(id);
      if (behaviorSheet == null) {
        break missingId;
      }

      id = R.id.layout_page_preview;
      ConstraintLayout pagePreviewLayout = rootView.findViewById(id);
      if (pagePreviewLayout == null) {
        break missingId;
      }

      // Also required, so removing progressBar_show from the layout makes bind fail, even though
      // the progress bar is not exposed.
      id = R.id.progressBar_show;
      ProgressBar progressBarShow = rootView.findViewById(id);
      if (progressBarShow == null) {
        break missingId;
      }

      id = R.id.status_bar_placeholder;
      View statusBarPlaceholder = rootView.findViewById(id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_page_switch;
      TextView pageSwitchText = rootView.findViewById(id);
      if (pageSwitchText == null) {
        break missingId;
      }

      id = R.id.webview_preview_show;
      EDWebView previewWebView = rootView.findViewById(id);
      if (previewWebView == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new PreviewVersionBinding((ConstraintLayout) rootView, loadingFrame,
          pagePreviewFrame, pageBackIcon, behaviorSheet, pagePreviewLayout, progressBarShow,
          statusBarPlaceholder, pageSwitchText, previewWebView);
    }
    // id still holds the id that failed, so its full resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
