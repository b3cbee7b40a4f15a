/*
 * Resolves the views of the fragment_tablet_page_ope layout: an edit field, a list, title and
 * finish labels, a back image, new, undo and redo images, an export panel with its background and
 * label, an image with the iv_unlock_vip id, and a divider, all under a ConstraintLayout root.
 * inflate builds the tree, attaches it on request, and passes the root to bind. bind checks
 * thirteen ids in a fixed order and casts the root. Any absent id ends binding with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class TabletPageOpeBinding {
  public final ConstraintLayout rootView;

  public final ConstraintLayout constraintExportToUnlock;

  public final EditText etPageEdit;

  public final AppCompatImageView ivBackToMenu;

  public final AppCompatImageView ivExportToUnlockBg;

  public final AppCompatImageView ivPageNew;

  public final AppCompatImageView ivPageRedo;

  public final AppCompatImageView ivPageUndo;

  public final RecyclerView recycleviewPageEdit;

  public final TextView tvExportToUnlock;

  public final TextView tvPageFinish;

  public final TextView tvPageTitle;

  public final View viewLinePage;

  /**
   * bind passes the root twice, as rootView and as tabletPageOpeRoot, so both arguments are the
   * same ConstraintLayout.
   */
  public TabletPageOpeBinding(ConstraintLayout rootView,
      ConstraintLayout constraintExportToUnlock, ConstraintLayout tabletPageOpeRoot,
      EditText etPageEdit, AppCompatImageView ivBackToMenu, AppCompatImageView ivExportToUnlockBg,
      AppCompatImageView ivPageNew, AppCompatImageView ivPageRedo, AppCompatImageView ivPageUndo,
      AppCompatImageView ivUnlockVip, RecyclerView recycleviewPageEdit, TextView tvExportToUnlock,
      TextView tvPageFinish, TextView tvPageTitle, View viewLinePage) {
    this.rootView = rootView;
    this.constraintExportToUnlock = constraintExportToUnlock;
    this.etPageEdit = etPageEdit;
    this.ivBackToMenu = ivBackToMenu;
    this.ivExportToUnlockBg = ivExportToUnlockBg;
    this.ivPageNew = ivPageNew;
    this.ivPageRedo = ivPageRedo;
    this.ivPageUndo = ivPageUndo;
    this.recycleviewPageEdit = recycleviewPageEdit;
    this.tvExportToUnlock = tvExportToUnlock;
    this.tvPageFinish = tvPageFinish;
    this.tvPageTitle = tvPageTitle;
    this.viewLinePage = viewLinePage;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TabletPageOpeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without being attached to, and attaching happens only
    // through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tablet_page_ope, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TabletPageOpeBinding bind(View rootView) {
    // A missing view breaks out with its id left in `id`.
    int id;
    missingId: {
      // Checked first, so its absence is reported ahead of any other missing view.
      id = R.id.constraint_export_to_unlock;
      ConstraintLayout constraintExportToUnlock = rootView.findViewById(id);
      if (constraintExportToUnlock == null) {
        break missingId;
      }

      // No id is assigned before this cast; a root that is not a ConstraintLayout throws
      // ClassCastException here, after constraint_export_to_unlock has already been found.
      ConstraintLayout tabletPageOpeRoot = (ConstraintLayout) rootView;

      // findViewById's result is cast to EditText on assignment, so a view with this id of another
      // type throws ClassCastException rather than the missing-view message.
      id = R.id.et_page_edit;
      EditText etPageEdit = rootView.findViewById(id);
      if (etPageEdit == null) {
        break missingId;
      }

      id = R.id.iv_back_to_menu;
      AppCompatImageView ivBackToMenu = rootView.findViewById(id);
      if (ivBackToMenu == null) {
        break missingId;
      }

      id = R.id.iv_export_to_unlock_bg;
      AppCompatImageView ivExportToUnlockBg = rootView.findViewById(id);
      if (ivExportToUnlockBg == null) {
        break missingId;
      }

      id = R.id.iv_page_new;
      AppCompatImageView ivPageNew = rootView.findViewById(id);
      if (ivPageNew == null) {
        break missingId;
      }

      id = R.id.iv_page_redo;
      AppCompatImageView ivPageRedo = rootView.findViewById(id);
      if (ivPageRedo == null) {
        break missingId;
      }

      id = R.id.iv_page_undo;
      AppCompatImageView ivPageUndo = rootView.findViewById(id);
      if (ivPageUndo == null) {
        break missingId;
      }

      // Required like the rest: bind throws if iv_unlock_vip is absent, and the view found is
      // handed to the constructor.
      id = R.id.iv_unlock_vip;
      AppCompatImageView ivUnlockVip = rootView.findViewById(id);
      if (ivUnlockVip == null) {
        break missingId;
      }

      id = R.id.recycleview_page_edit;
      RecyclerView recycleviewPageEdit = rootView.findViewById(id);
      if (recycleviewPageEdit == null) {
        break missingId;
      }

      id = R.id.tv_export_to_unlock;
      TextView tvExportToUnlock = rootView.findViewById(id);
      if (tvExportToUnlock == null) {
        break missingId;
      }

      id = R.id.tv_page_finish;
      TextView tvPageFinish = rootView.findViewById(id);
      if (tvPageFinish == null) {
        break missingId;
      }

      id = R.id.tv_page_title;
      TextView tvPageTitle = rootView.findViewById(id);
      if (tvPageTitle == null) {
        break missingId;
      }

      id = R.id.view_line_page;
      View viewLinePage = rootView.findViewById(id);
      if (viewLinePage == null) {
        break missingId;
      }

      // The final cast of the root matches the earlier one, so by now it cannot fail; every one of
      // the thirteen ids has resolved.
      return new TabletPageOpeBinding((ConstraintLayout) rootView, constraintExportToUnlock,
          tabletPageOpeRoot, etPageEdit, ivBackToMenu, ivExportToUnlockBg, ivPageNew, ivPageRedo,
          ivPageUndo, ivUnlockVip, recycleviewPageEdit, tvExportToUnlock, tvPageFinish, tvPageTitle,
          viewLinePage);
    }
    // A missing tv_page_title is reported only when every id before it, through tv_page_finish,
    // was found; an earlier gap would be named instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
