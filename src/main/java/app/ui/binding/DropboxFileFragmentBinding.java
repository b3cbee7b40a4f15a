/*
 * Gives typed access to the views of the fragment_drobox_file layout through final fields, so
 * callers need no repeated lookups. inflate builds the view tree, optionally adds it to a parent,
 * and hands the root to bind. bind resolves each required child id in a fixed order. It throws at
 * the first one that is absent, naming that id, and otherwise passes every view to the constructor
 * by position. The root must be a ConstraintLayout because bind casts it. After construction an
 * instance only holds references and never looks views up again.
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

public final class DropboxFileFragmentBinding {
  /**
   * The same object that was passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintContent;

  @NonNull
  public final ConstraintLayout constraintFileOpe;

  @NonNull
  public final ConstraintLayout constraintFileTop;

  @NonNull
  public final ConstraintLayout constraintSearch;

  @NonNull
  public final ConstraintLayout constraintSelect;

  @NonNull
  public final CoordinatorLayout coordinatorFileOpe;

  @NonNull
  public final FrameLayout frameFileOpe;

  @NonNull
  public final AppCompatImageView ivCancelSelect;

  @NonNull
  public final AppCompatImageView ivCreateDoc;

  @NonNull
  public final AppCompatImageView ivFileBack;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final ShadowLayout shadowCreate;

  @NonNull
  public final TextView tvAllSelect;

  @NonNull
  public final TextView tvCloudTitle;

  @NonNull
  public final TextView tvNotifyTitle;

  @NonNull
  public final TextView tvNotifyToOpen;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final TextView tvSelectNum;

  @NonNull
  public final ViewPager2 viewpagerFile;

  /**
   * Arguments are matched purely by position, and many share a type. A reordering here that is not
   * mirrored in bind still compiles but wires the wrong view into a field. bind looks up and
   * requires every parameter's view, including constraintNotifyOpen, frameTop, ivNotifyBell,
   * ivNotifyClose and ivSearch, so removing any of them from the layout makes bind throw.
   */
  public DropboxFileFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContent, @NonNull ConstraintLayout constraintFileOpe,
      @NonNull ConstraintLayout constraintFileTop,
      @NonNull ConstraintLayout constraintNotifyOpen, @NonNull ConstraintLayout constraintSearch,
      @NonNull ConstraintLayout constraintSelect,
      @NonNull CoordinatorLayout coordinatorFileOpe, @NonNull FrameLayout frameFileOpe,
      @NonNull FrameLayout frameTop, @NonNull AppCompatImageView ivCancelSelect,
      @NonNull AppCompatImageView ivCreateDoc, @NonNull AppCompatImageView ivFileBack,
      @NonNull AppCompatImageView ivMore, @NonNull AppCompatImageView ivNotifyBell,
      @NonNull AppCompatImageView ivNotifyClose, @NonNull AppCompatImageView ivSearch,
      @NonNull ShadowLayout shadowCreate, @NonNull TextView tvAllSelect,
      @NonNull TextView tvCloudTitle, @NonNull TextView tvNotifyTitle,
      @NonNull TextView tvNotifyToOpen, @NonNull TextView tvSearch, @NonNull TextView tvSelectNum,
      @NonNull ViewPager2 viewpagerFile) {
    // Only references are stored, so each field points at the very view living in the inflated
    // tree, and changes made through a field appear in that tree.
    this.rootView = rootView;
    this.constraintContent = constraintContent;
    this.constraintFileOpe = constraintFileOpe;
    this.constraintFileTop = constraintFileTop;
    this.constraintSearch = constraintSearch;
    this.constraintSelect = constraintSelect;
    this.coordinatorFileOpe = coordinatorFileOpe;
    this.frameFileOpe = frameFileOpe;
    this.ivCancelSelect = ivCancelSelect;
    this.ivCreateDoc = ivCreateDoc;
    this.ivFileBack = ivFileBack;
    this.ivMore = ivMore;
    this.shadowCreate = shadowCreate;
    this.tvAllSelect = tvAllSelect;
    this.tvCloudTitle = tvCloudTitle;
    this.tvNotifyTitle = tvNotifyTitle;
    this.tvNotifyToOpen = tvNotifyToOpen;
    this.tvSearch = tvSearch;
    this.tvSelectNum = tvSelectNum;
    this.viewpagerFile = viewpagerFile;
  }

  /**
   * Returns the view given to the constructor as rootView. After inflate, this is the top view of
   * the inflated layout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent to the inflater with attachToRoot false even when attachToParent is true. The
   * parent still shapes the root's layout parameters, and false makes the inflater return the
   * layout root rather than the parent, which is the view bind needs.
   */
  @NonNull
  public static DropboxFileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_drobox_file, parent, false);
    // Attaching by hand keeps the returned view equal to the layout root. A true attachToParent
    // with a null parent fails here at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id in lookup order. For example, if only
   * frame_top is missing, id still holds R.id.frame_top when the block is left, and the message
   * ends with a name of the form package:id/frame_top.
   */
  @NonNull
  public static DropboxFileFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // The block ends in a return, so it is never left normally; the code after it runs only
    // through a break.
    missingId: {
      // The order of these lookups decides which id is reported when several are missing, since
      // only the first is named.
      id = R.id.constraint_content;
      // findViewById searches rootView itself and all of its descendants for the id.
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

      id = R.id.iv_search;
      AppCompatImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.shadow_create;
      ShadowLayout shadowCreate = rootView.findViewById(id);
      if (shadowCreate == null) {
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

      id = R.id.viewpager_file;
      ViewPager2 viewpagerFile = rootView.findViewById(id);
      if (viewpagerFile == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup. A layout missing a view reports the
      // missing id even when its root is of another type; a complete layout with a
      // non-ConstraintLayout root throws ClassCastException instead.
      return new DropboxFileFragmentBinding((ConstraintLayout) rootView, constraintContent,
          constraintFileOpe, constraintFileTop, constraintNotifyOpen, constraintSearch,
          constraintSelect, coordinatorFileOpe, frameFileOpe, frameTop, ivCancelSelect, ivCreateDoc,
          ivFileBack, ivMore, ivNotifyBell, ivNotifyClose, ivSearch, shadowCreate, tvAllSelect,
          tvCloudTitle, tvNotifyTitle, tvNotifyToOpen, tvSearch, tvSelectNum, viewpagerFile);
    }
    // getResourceName turns the int id into its package:type/name string so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
