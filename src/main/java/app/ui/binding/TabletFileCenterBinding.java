/*
 * Gives typed access to the views of the fragment_tablet_file_center layout. inflate builds the
 * tree from that layout and hands its root to bind, which looks up thirty-six views by id in a
 * fixed order. The first absent view stops the pass, and its resource name goes into a
 * NullPointerException. When all are found, bind casts the root to ConstraintLayout and passes
 * everything to the constructor, which keeps twenty-eight of them in public final fields next to
 * the root that getRoot returns. Lookups include a SlidingTabLayout, a ViewPager2 and a
 * ShadowLayout, so the layout must use those classes or subclasses under their ids.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.melnoro.mindmaster.view.custom_view.ShadowLayout;
import com.melnoro.mindmasterg.R;
import com.flyco.tablayout.SlidingTabLayout;

public final class TabletFileCenterBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintFileOpe;

  @NonNull
  public final ConstraintLayout constraintFileTop;

  @NonNull
  public final ConstraintLayout constraintNotifyOpen;

  @NonNull
  public final ConstraintLayout constraintSearch;

  @NonNull
  public final ConstraintLayout constraintSelect;

  @NonNull
  public final ConstraintLayout constraintToUnlock;

  @NonNull
  public final CoordinatorLayout coordinatorFileOpe;

  @NonNull
  public final FrameLayout frameFileOpe;

  @NonNull
  public final AppCompatImageView ivCancelSelect;

  @NonNull
  public final AppCompatImageView ivCloseOpenVip;

  @NonNull
  public final AppCompatImageView ivCreateDoc;

  @NonNull
  public final AppCompatImageView ivFileBack;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final AppCompatImageView ivNotifyClose;

  @NonNull
  public final AppCompatImageView ivSearch2;

  @NonNull
  public final AppCompatImageView ivSort2;

  @NonNull
  public final AppCompatImageView ivUnlock;

  @NonNull
  public final SlidingTabLayout tabFileCenter;

  @NonNull
  public final TextView tvAllSelect;

  @NonNull
  public final TextView tvCloudTitle;

  @NonNull
  public final TextView tvFileClearAll;

  @NonNull
  public final TextView tvNotifyTitle;

  @NonNull
  public final TextView tvNotifyToOpen;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final TextView tvSelectNum;

  @NonNull
  public final TextView tvToOpen;

  @NonNull
  public final TextView tvUnlockContent;

  @NonNull
  public final ViewPager2 viewpagerFile;

  /**
   * Eight parameters are checked by bind but never stored: constraintContent, constraintRadiusBg,
   * frameTop, ivNotifyBell, ivSearch, ivToOpen, linearUnlock and shadowCreate. ivSearch is dropped
   * while ivSearch2 and tvSearch are kept, and ivToOpen is dropped while tvToOpen is kept, so the
   * similarly named fields refer to different views.
   */
  public TabletFileCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContent, @NonNull ConstraintLayout constraintFileOpe,
      @NonNull ConstraintLayout constraintFileTop,
      @NonNull ConstraintLayout constraintNotifyOpen, @NonNull ConstraintLayout constraintRadiusBg,
      @NonNull ConstraintLayout constraintSearch, @NonNull ConstraintLayout constraintSelect,
      @NonNull ConstraintLayout constraintToUnlock,
      @NonNull CoordinatorLayout coordinatorFileOpe, @NonNull FrameLayout frameFileOpe,
      @NonNull FrameLayout frameTop, @NonNull AppCompatImageView ivCancelSelect,
      @NonNull AppCompatImageView ivCloseOpenVip, @NonNull AppCompatImageView ivCreateDoc,
      @NonNull AppCompatImageView ivFileBack, @NonNull AppCompatImageView ivMore,
      @NonNull AppCompatImageView ivNotifyBell, @NonNull AppCompatImageView ivNotifyClose,
      @NonNull AppCompatImageView ivSearch, @NonNull AppCompatImageView ivSearch2,
      @NonNull AppCompatImageView ivSort2, @NonNull AppCompatImageView ivToOpen,
      @NonNull AppCompatImageView ivUnlock, @NonNull LinearLayout linearUnlock,
      @NonNull ShadowLayout shadowCreate, @NonNull SlidingTabLayout tabFileCenter,
      @NonNull TextView tvAllSelect, @NonNull TextView tvCloudTitle,
      @NonNull TextView tvFileClearAll, @NonNull TextView tvNotifyTitle,
      @NonNull TextView tvNotifyToOpen, @NonNull TextView tvSearch, @NonNull TextView tvSelectNum,
      @NonNull TextView tvToOpen, @NonNull TextView tvUnlockContent,
      @NonNull ViewPager2 viewpagerFile) {
    // Only assignments happen here, with no null checks; @NonNull is an annotation for tools and
    // is not enforced at runtime when the constructor is called directly.
    this.rootView = rootView;
    this.constraintFileOpe = constraintFileOpe;
    this.constraintFileTop = constraintFileTop;
    this.constraintNotifyOpen = constraintNotifyOpen;
    this.constraintSearch = constraintSearch;
    this.constraintSelect = constraintSelect;
    this.constraintToUnlock = constraintToUnlock;
    this.coordinatorFileOpe = coordinatorFileOpe;
    this.frameFileOpe = frameFileOpe;
    this.ivCancelSelect = ivCancelSelect;
    this.ivCloseOpenVip = ivCloseOpenVip;
    this.ivCreateDoc = ivCreateDoc;
    this.ivFileBack = ivFileBack;
    this.ivMore = ivMore;
    this.ivNotifyClose = ivNotifyClose;
    this.ivSearch2 = ivSearch2;
    this.ivSort2 = ivSort2;
    this.ivUnlock = ivUnlock;
    this.tabFileCenter = tabFileCenter;
    this.tvAllSelect = tvAllSelect;
    this.tvCloudTitle = tvCloudTitle;
    this.tvFileClearAll = tvFileClearAll;
    this.tvNotifyTitle = tvNotifyTitle;
    this.tvNotifyToOpen = tvNotifyToOpen;
    this.tvSearch = tvSearch;
    this.tvSelectNum = tvSelectNum;
    this.tvToOpen = tvToOpen;
    this.tvUnlockContent = tvUnlockContent;
    this.viewpagerFile = viewpagerFile;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletFileCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params. With attachToParent true and a null parent, the addView
    // call below fails with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_tablet_file_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root, so views are looked up within this layout and not among the
    // parent's other children.
    return bind(root);
  }

  @NonNull
  public static TabletFileCenterBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that was not found.
    int id;
    // id is overwritten before each lookup, so at the throw it holds the id of the one lookup that
    // returned null. A full pass returns from inside the block and skips the throw.
    missingId: {
      // constraint_content is looked up first. With several views absent, only the earliest in
      // this order appears in the message; for example, constraint_content is reported before
      // viewpager_file.
      id = R.id.constraint_content;
      ConstraintLayout constraintContent = rootView.findViewById(id);
      if (constraintContent == null) {
        break missingId;
      }

      id = R.id.constraint_file_ope;
      ConstraintLayout constraintFileOpe = rootView.findViewById(id);
      if (constraintFileOpe == null) {
        break missingId;
      }

      id = R.id.constraint_file_top;
      ConstraintLayout constraintFileTop = rootView.findViewById(id);
      if (constraintFileTop == null) {
        break missingId;
      }

      id = R.id.constraint_notify_open;
      ConstraintLayout constraintNotifyOpen = rootView.findViewById(id);
      if (constraintNotifyOpen == null) {
        break missingId;
      }

      id = R.id.constraint_radius_bg;
      ConstraintLayout constraintRadiusBg = rootView.findViewById(id);
      if (constraintRadiusBg == null) {
        break missingId;
      }

      id = R.id.constraint_search;
      ConstraintLayout constraintSearch = rootView.findViewById(id);
      if (constraintSearch == null) {
        break missingId;
      }

      id = R.id.constraint_select;
      ConstraintLayout constraintSelect = rootView.findViewById(id);
      if (constraintSelect == null) {
        break missingId;
      }

      id = R.id.constraint_to_unlock;
      ConstraintLayout constraintToUnlock = rootView.findViewById(id);
      if (constraintToUnlock == null) {
        break missingId;
      }

      // findViewById is generic, so a view present under this id but not a CoordinatorLayout fails
      // with ClassCastException at this assignment instead of reaching the null check.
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

      id = R.id.frame_top;
      FrameLayout frameTop = rootView.findViewById(id);
      if (frameTop == null) {
        break missingId;
      }

      id = R.id.iv_cancel_select;
      AppCompatImageView ivCancelSelect = rootView.findViewById(id);
      if (ivCancelSelect == null) {
        break missingId;
      }

      id = R.id.iv_close_open_vip;
      AppCompatImageView ivCloseOpenVip = rootView.findViewById(id);
      if (ivCloseOpenVip == null) {
        break missingId;
      }

      id = R.id.iv_create_doc;
      AppCompatImageView ivCreateDoc = rootView.findViewById(id);
      if (ivCreateDoc == null) {
        break missingId;
      }

      id = R.id.iv_file_back;
      AppCompatImageView ivFileBack = rootView.findViewById(id);
      if (ivFileBack == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_notify_bell;
      AppCompatImageView ivNotifyBell = rootView.findViewById(id);
      if (ivNotifyBell == null) {
        break missingId;
      }

      id = R.id.iv_notify_close;
      AppCompatImageView ivNotifyClose = rootView.findViewById(id);
      if (ivNotifyClose == null) {
        break missingId;
      }

      // iv_search and iv_search2 are distinct ids and both are required, but only the view for
      // iv_search2 ends up in a field.
      id = R.id.iv_search;
      AppCompatImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_search2;
      AppCompatImageView ivSearch2 = rootView.findViewById(id);
      if (ivSearch2 == null) {
        break missingId;
      }

      id = R.id.iv_sort2;
      AppCompatImageView ivSort2 = rootView.findViewById(id);
      if (ivSort2 == null) {
        break missingId;
      }

      id = R.id.iv_to_open;
      AppCompatImageView ivToOpen = rootView.findViewById(id);
      if (ivToOpen == null) {
        break missingId;
      }

      id = R.id.iv_unlock;
      AppCompatImageView ivUnlock = rootView.findViewById(id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.linear_unlock;
      LinearLayout linearUnlock = rootView.findViewById(id);
      if (linearUnlock == null) {
        break missingId;
      }

      // The ShadowLayout is not kept by the binding, yet a missing shadow_create, or a view of
      // another class under that id, still makes bind fail.
      id = R.id.shadow_create;
      ShadowLayout shadowCreate = rootView.findViewById(id);
      if (shadowCreate == null) {
        break missingId;
      }

      // The SlidingTabLayout is only found and stored here; bind does not connect it to the
      // ViewPager2 looked up last.
      id = R.id.tab_file_center;
      SlidingTabLayout tabFileCenter = rootView.findViewById(id);
      if (tabFileCenter == null) {
        break missingId;
      }

      id = R.id.tv_all_select;
      TextView tvAllSelect = rootView.findViewById(id);
      if (tvAllSelect == null) {
        break missingId;
      }

      id = R.id.tv_cloud_title;
      TextView tvCloudTitle = rootView.findViewById(id);
      if (tvCloudTitle == null) {
        break missingId;
      }

      id = R.id.tv_file_clear_all;
      TextView tvFileClearAll = rootView.findViewById(id);
      if (tvFileClearAll == null) {
        break missingId;
      }

      id = R.id.tv_notify_title;
      TextView tvNotifyTitle = rootView.findViewById(id);
      if (tvNotifyTitle == null) {
        break missingId;
      }

      id = R.id.tv_notify_to_open;
      TextView tvNotifyToOpen = rootView.findViewById(id);
      if (tvNotifyToOpen == null) {
        break missingId;
      }

      id = R.id.tv_search;
      TextView tvSearch = rootView.findViewById(id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.tv_select_num;
      TextView tvSelectNum = rootView.findViewById(id);
      if (tvSelectNum == null) {
        break missingId;
      }

      id = R.id.tv_to_open;
      TextView tvToOpen = rootView.findViewById(id);
      if (tvToOpen == null) {
        break missingId;
      }

      id = R.id.tv_unlock_content;
      TextView tvUnlockContent = rootView.findViewById(id);
      if (tvUnlockContent == null) {
        break missingId;
      }

      // viewpager_file is the last lookup, so it is reached only once the other thirty-five have
      // been found.
      id = R.id.viewpager_file;
      ViewPager2 viewpagerFile = rootView.findViewById(id);
      if (viewpagerFile == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a missing view is reported before a root of the
      // wrong type; a root of the wrong type then fails here with ClassCastException.
      return new TabletFileCenterBinding((ConstraintLayout) rootView, constraintContent,
          constraintFileOpe, constraintFileTop, constraintNotifyOpen, constraintRadiusBg,
          constraintSearch, constraintSelect, constraintToUnlock, coordinatorFileOpe,
          frameFileOpe, frameTop, ivCancelSelect, ivCloseOpenVip, ivCreateDoc, ivFileBack, ivMore,
          ivNotifyBell, ivNotifyClose, ivSearch, ivSearch2, ivSort2, ivToOpen, ivUnlock,
          linearUnlock, shadowCreate, tabFileCenter, tvAllSelect, tvCloudTitle, tvFileClearAll,
          tvNotifyTitle, tvNotifyToOpen, tvSearch, tvSelectNum, tvToOpen, tvUnlockContent,
          viewpagerFile);
    }
    // getResourceName turns the stored int back into a name of the form package:id/entry, so a
    // missing tv_select_num yields a message ending in id/tv_select_num.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
