/*
 * Gives typed access to the views of an activity layout through three entry points: a one-argument
 * inflate with no parent, a three-argument inflate that may attach to a parent, and bind. bind
 * casts the root to ConstraintLayout and then resolves fifteen ids in a fixed order, stopping with
 * a NullPointerException that names the first absent one. The root is stored twice, as rootView
 * and as constraintRoot, so both fields refer to one view.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.ShadowLayout;
import com.melnoro.mindmasterg.R;

/**
 * Instances come from inflate or bind; the constructor itself checks nothing.
 */
public final class DropboxFileBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind passes the cast root for both arguments.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final ConstraintLayout constraintFileOpe;

  @NonNull
  public final ConstraintLayout constraintFileTop;

  @NonNull
  public final ConstraintLayout constraintSelect;

  @NonNull
  public final CoordinatorLayout coordinatorFileOpe;

  /**
   * Bound from the id frame_file_ope.
   */
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final AppCompatImageView ivCancelSelect;

  @NonNull
  public final AppCompatImageView ivCreateDoc;

  @NonNull
  public final AppCompatImageView ivFileBack;

  @NonNull
  public final AppCompatImageView ivFileSearch;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final ShadowLayout shadowCreate;

  @NonNull
  public final TextView tvAllSelect;

  @NonNull
  public final TextView tvCloudTitle;

  @NonNull
  public final TextView tvSelectNum;

  @NonNull
  public final ViewPager2 viewpagerFile;

  /**
   * Stores the references as given; non-null values are ensured only by bind, which calls this
   * after all lookups succeeded.
   */
  public DropboxFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintRoot, @NonNull ConstraintLayout constraintFileOpe,
      @NonNull ConstraintLayout constraintFileTop, @NonNull ConstraintLayout constraintSelect,
      @NonNull CoordinatorLayout coordinatorFileOpe, @NonNull FrameLayout frame,
      @NonNull AppCompatImageView ivCancelSelect, @NonNull AppCompatImageView ivCreateDoc,
      @NonNull AppCompatImageView ivFileBack, @NonNull AppCompatImageView ivFileSearch,
      @NonNull AppCompatImageView ivMore, @NonNull ShadowLayout shadowCreate,
      @NonNull TextView tvAllSelect, @NonNull TextView tvCloudTitle,
      @NonNull TextView tvSelectNum, @NonNull ViewPager2 viewpagerFile) {
    this.rootView = rootView;
    this.constraintRoot = constraintRoot;
    this.constraintFileOpe = constraintFileOpe;
    this.constraintFileTop = constraintFileTop;
    this.constraintSelect = constraintSelect;
    this.coordinatorFileOpe = coordinatorFileOpe;
    this.frame = frame;
    this.ivCancelSelect = ivCancelSelect;
    this.ivCreateDoc = ivCreateDoc;
    this.ivFileBack = ivFileBack;
    this.ivFileSearch = ivFileSearch;
    this.ivMore = ivMore;
    this.shadowCreate = shadowCreate;
    this.tvAllSelect = tvAllSelect;
    this.tvCloudTitle = tvCloudTitle;
    this.tvSelectNum = tvSelectNum;
    this.viewpagerFile = viewpagerFile;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * For callers with no parent: nothing is attached and no parent supplies layout params to the
   * root.
   */
  @NonNull
  public static DropboxFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DropboxFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, which bind casts to
    // ConstraintLayout; attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_dropbox_file, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropboxFileBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // The root is cast before any lookup and has no id check of its own, so a root of another
      // type fails with ClassCastException rather than the missing-id message.
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      // id is set before each lookup so that a break leaves the failing id in it; with both
      // iv_more and tv_cloud_title absent, the message names iv_more, as it comes first.
      id = R.id.constraint_file_ope;
      ConstraintLayout constraintFileOpe = rootView.findViewById(R.id.constraint_file_ope);
      if (constraintFileOpe == null) {
        break missingId;
      }

      id = R.id.constraint_file_top;
      ConstraintLayout constraintFileTop = rootView.findViewById(R.id.constraint_file_top);
      if (constraintFileTop == null) {
        break missingId;
      }

      id = R.id.constraint_select;
      ConstraintLayout constraintSelect = rootView.findViewById(R.id.constraint_select);
      if (constraintSelect == null) {
        break missingId;
      }

      id = R.id.coordinator_file_ope;
      CoordinatorLayout coordinatorFileOpe = rootView.findViewById(R.id.coordinator_file_ope);
      if (coordinatorFileOpe == null) {
        break missingId;
      }

      id = R.id.frame_file_ope;
      FrameLayout frame = rootView.findViewById(R.id.frame_file_ope);
      if (frame == null) {
        break missingId;
      }

      id = R.id.iv_cancel_select;
      AppCompatImageView ivCancelSelect = rootView.findViewById(R.id.iv_cancel_select);
      if (ivCancelSelect == null) {
        break missingId;
      }

      id = R.id.iv_create_doc;
      AppCompatImageView ivCreateDoc = rootView.findViewById(R.id.iv_create_doc);
      if (ivCreateDoc == null) {
        break missingId;
      }

      id = R.id.iv_file_back;
      AppCompatImageView ivFileBack = rootView.findViewById(R.id.iv_file_back);
      if (ivFileBack == null) {
        break missingId;
      }

      id = R.id.iv_file_search;
      AppCompatImageView ivFileSearch = rootView.findViewById(R.id.iv_file_search);
      if (ivFileSearch == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = rootView.findViewById(R.id.iv_more);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.shadow_create;
      ShadowLayout shadowCreate = rootView.findViewById(R.id.shadow_create);
      if (shadowCreate == null) {
        break missingId;
      }

      id = R.id.tv_all_select;
      TextView tvAllSelect = rootView.findViewById(R.id.tv_all_select);
      if (tvAllSelect == null) {
        break missingId;
      }

      id = R.id.tv_cloud_title;
      TextView tvCloudTitle = rootView.findViewById(R.id.tv_cloud_title);
      if (tvCloudTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_num;
      TextView tvSelectNum = rootView.findViewById(R.id.tv_select_num);
      if (tvSelectNum == null) {
        break missingId;
      }

      id = R.id.viewpager_file;
      ViewPager2 viewpagerFile = rootView.findViewById(R.id.viewpager_file);
      if (viewpagerFile == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view; constraintRoot fills both the rootView
      // and constraintRoot slots.
      return new DropboxFileBinding(constraintRoot, constraintRoot, constraintFileOpe,
          constraintFileTop, constraintSelect, coordinatorFileOpe, frame, ivCancelSelect,
          ivCreateDoc, ivFileBack, ivFileSearch, ivMore, shadowCreate, tvAllSelect, tvCloudTitle,
          tvSelectNum, viewpagerFile);
    }
    // getResourceName turns the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
