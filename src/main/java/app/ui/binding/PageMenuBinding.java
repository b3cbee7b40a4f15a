/*
 * Wraps one inflated menu view tree and holds typed references to its child views, each found once
 * by id so callers skip repeated lookups. inflate builds the tree from the fragment_page_menu
 * layout and passes it to bind. bind looks up every required id in a fixed order and either builds
 * the binding or throws, naming the first id it could not find. The constructor only stores
 * references, and every field is final, so one binding stays tied to the single tree it was built
 * from. Callers reach the top LinearLayout through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.SlideSwitchPro;
import com.melnoro.mindmasterg.R;

public final class PageMenuBinding {
  /**
   * The same object bind received as rootView, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ConstraintLayout constraintMenuEncrypt;

  @NonNull
  public final ConstraintLayout constraintMenuHistory;

  @NonNull
  public final ConstraintLayout constraintMenuPage;

  /**
   * Bound from the id constraint_menu_publish, so searching the layout for the field name will not
   * find it; shareItem likewise comes from constraint_menu_share.
   */
  @NonNull
  public final ConstraintLayout publishItem;

  @NonNull
  public final ConstraintLayout constraintMenuReadMode;

  @NonNull
  public final ConstraintLayout constraintMenuSearch;

  @NonNull
  public final ConstraintLayout shareItem;

  @NonNull
  public final ConstraintLayout constraintToUnlock;

  /**
   * Bound from et_menu_title, while the separate titleText field comes from tv_menu_title.
   */
  @NonNull
  public final EditText titleEdit;

  /**
   * Bound from iv_download_imgags; imageExtractText comes from tv_download_imgags and
   * imageExtractItem from ll_download_imgags.
   */
  @NonNull
  public final AppCompatImageView imageExtractIcon;

  @NonNull
  public final AppCompatImageView ivDownloadImgagsVip;

  /**
   * Bound from the id iv_menu_edit_title.
   */
  @NonNull
  public final AppCompatImageView renameButton;

  /**
   * Bound from iv_menu_encrypt, and encryptText from tv_menu_encrypt.
   */
  @NonNull
  public final AppCompatImageView encryptIcon;

  @NonNull
  public final AppCompatImageView ivMenuEncryptVip;

  @NonNull
  public final AppCompatImageView ivMenuHistory;

  @NonNull
  public final AppCompatImageView ivMenuPage;

  @NonNull
  public final AppCompatImageView ivMenuPublish;

  /**
   * Bound from iv_menu_read_mode, and readModeText from tv_menu_read_mode.
   */
  @NonNull
  public final AppCompatImageView readModeIcon;

  @NonNull
  public final AppCompatImageView ivMenuSearch;

  @NonNull
  public final AppCompatImageView ivMenuShare;

  @NonNull
  public final AppCompatImageView ivMenuSharePrizes;

  /**
   * Bound from iv_topic_free_floating_tip; overlapHelp comes from iv_topic_overlap_tip.
   */
  @NonNull
  public final AppCompatImageView freeFloatingHelp;

  @NonNull
  public final AppCompatImageView overlapHelp;

  /**
   * Bound from ll_download_imgags but typed and cast as ConstraintLayout, so the layout element
   * with that id must be a ConstraintLayout or bind fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout imageExtractItem;

  @NonNull
  public final LinearLayout llToggleLevel;

  /**
   * Bound from switch_free_floating and cast to SlideSwitchPro; overlapSwitch comes from
   * switch_overlap in the same way.
   */
  @NonNull
  public final SlideSwitchPro freeFloatingSwitch;

  @NonNull
  public final SlideSwitchPro overlapSwitch;

  @NonNull
  public final TextView imageExtractText;

  @NonNull
  public final TextView tvHistoryToUnlock;

  @NonNull
  public final TextView encryptText;

  @NonNull
  public final TextView tvMenuHistory;

  @NonNull
  public final TextView tvMenuPage;

  @NonNull
  public final TextView tvMenuPublish;

  @NonNull
  public final TextView readModeText;

  @NonNull
  public final TextView tvMenuSearch;

  @NonNull
  public final TextView tvMenuShare;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvToggleLevel;

  /**
   * Bound from tv_topic_free_floating; overlapLabel comes from tv_topic_overlap.
   */
  @NonNull
  public final TextView freeFloatingLabel;

  @NonNull
  public final TextView overlapLabel;

  /**
   * Typed as plain View, so bind does no cast for viewFloating, viewLine or viewTogle, and any
   * view class carrying these ids is accepted.
   */
  @NonNull
  public final View viewFloating;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewTogle;
























  /**
   * Stores references only, with no lookups or checks of its own. The parameter list follows the
   * exact order bind passes its arguments and is longer than the field list. Adding or removing a
   * view therefore means editing this signature and the call in bind together, keeping positions
   * aligned, because many neighbouring parameters share a type and a swap would still compile.
   */
  public PageMenuBinding(@NonNull LinearLayout root, @NonNull ConstraintLayout constraintMenuEncrypt,
      @NonNull ConstraintLayout constraintMenuHistory, @NonNull ConstraintLayout constraintMenuPage,
      @NonNull ConstraintLayout publishItem, @NonNull ConstraintLayout constraintMenuReadMode,
      @NonNull ConstraintLayout constraintMenuSearch, @NonNull ConstraintLayout shareItem,
      @NonNull ConstraintLayout constraintMenuSpace, @NonNull ConstraintLayout constraintToUnlock,
      @NonNull EditText titleEdit, @NonNull AppCompatImageView imageExtractIcon,
      @NonNull AppCompatImageView ivDownloadImgagsVip, @NonNull AppCompatImageView ivHistoryToUnlockBg,
      @NonNull AppCompatImageView renameButton, @NonNull AppCompatImageView encryptIcon,
      @NonNull AppCompatImageView ivMenuEncryptVip, @NonNull AppCompatImageView ivMenuHistory,
      @NonNull AppCompatImageView ivMenuPage, @NonNull AppCompatImageView ivMenuPublish,
      @NonNull AppCompatImageView readModeIcon, @NonNull AppCompatImageView ivMenuSearch,
      @NonNull AppCompatImageView ivMenuShare, @NonNull AppCompatImageView ivMenuSharePrizes,
      @NonNull AppCompatImageView ivToggleLevel, @NonNull AppCompatImageView freeFloatingHelp,
      @NonNull AppCompatImageView overlapHelp, @NonNull AppCompatImageView ivUnlockVip,
      @NonNull ConstraintLayout imageExtractItem, @NonNull LinearLayout rootLayout,
      @NonNull LinearLayout llToggleLevel, @NonNull ConstraintLayout llTopicFreeFloating,
      @NonNull LinearLayout llTopicLayoutSetting, @NonNull LinearLayout llTopicOverlap,
      @NonNull SlideSwitchPro freeFloatingSwitch, @NonNull SlideSwitchPro overlapSwitch,
      @NonNull TextView imageExtractText, @NonNull TextView tvHistoryToUnlock,
      @NonNull TextView encryptText, @NonNull TextView tvMenuHistory, @NonNull TextView tvMenuPage,
      @NonNull TextView tvMenuPublish, @NonNull TextView readModeText,
      @NonNull TextView tvMenuSearch, @NonNull TextView tvMenuShare, @NonNull TextView titleText,
      @NonNull TextView tvToggleLevel, @NonNull TextView freeFloatingLabel,
      @NonNull TextView overlapLabel, @NonNull View viewFloating, @NonNull View viewLine,
      @NonNull View viewTogle) {
    // Each assignment copies a reference, so every field points into the same tree as root rather
    // than into a copy of it.
    this.root = root;
    this.constraintMenuEncrypt = constraintMenuEncrypt;
    this.constraintMenuHistory = constraintMenuHistory;
    this.constraintMenuPage = constraintMenuPage;
    this.publishItem = publishItem;
    this.constraintMenuReadMode = constraintMenuReadMode;
    this.constraintMenuSearch = constraintMenuSearch;
    this.shareItem = shareItem;
    this.constraintToUnlock = constraintToUnlock;
    this.titleEdit = titleEdit;
    this.imageExtractIcon = imageExtractIcon;
    this.ivDownloadImgagsVip = ivDownloadImgagsVip;
    this.renameButton = renameButton;
    this.encryptIcon = encryptIcon;
    this.ivMenuEncryptVip = ivMenuEncryptVip;
    this.ivMenuHistory = ivMenuHistory;
    this.ivMenuPage = ivMenuPage;
    this.ivMenuPublish = ivMenuPublish;
    this.readModeIcon = readModeIcon;
    this.ivMenuSearch = ivMenuSearch;
    this.ivMenuShare = ivMenuShare;
    this.ivMenuSharePrizes = ivMenuSharePrizes;
    this.freeFloatingHelp = freeFloatingHelp;
    this.overlapHelp = overlapHelp;
    this.imageExtractItem = imageExtractItem;
    this.llToggleLevel = llToggleLevel;
    this.freeFloatingSwitch = freeFloatingSwitch;
    this.overlapSwitch = overlapSwitch;
    this.imageExtractText = imageExtractText;
    this.tvHistoryToUnlock = tvHistoryToUnlock;
    this.encryptText = encryptText;
    this.tvMenuHistory = tvMenuHistory;
    this.tvMenuPage = tvMenuPage;
    this.tvMenuPublish = tvMenuPublish;
    this.readModeText = readModeText;
    this.tvMenuSearch = tvMenuSearch;
    this.tvMenuShare = tvMenuShare;
    this.titleText = titleText;
    this.tvToggleLevel = tvToggleLevel;
    this.freeFloatingLabel = freeFloatingLabel;
    this.overlapLabel = overlapLabel;
    this.viewFloating = viewFloating;
    this.viewLine = viewLine;
    this.viewTogle = viewTogle;
  }

  /**
   * Returns the LinearLayout bind received as rootView; when the binding came from inflate, this
   * is the newly inflated view, never the parent.
   */
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Builds a fresh view tree from the layout and binds it. When attachToParent is true the root is
   * also added to parent, so parent must then be non-null.
   */
  @NonNull
  public static PageMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use parent to build layout params
    // for the new root while still returning that root. With attach set to true LayoutInflater
    // would return parent instead, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_page_menu, parent, false);
    // parent is dereferenced directly here, so a true flag with a null parent throws before any
    // binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    // If the layout lacks a required id, bind throws after the view may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Looks up each required child of rootView by id, in the fixed order below, and builds the
   * binding from them. findViewById searches rootView and its descendants. The first id that
   * returns null stops the lookups, and the method throws naming that id. A view that exists but
   * has a different class fails its cast with a ClassCastException instead.
   */
  @NonNull
  public static PageMenuBinding bind(@NonNull View rootView) {
    // Always holds the id tried most recently, so after any break it names exactly the view that
    // was not found.
    int id;
    // Labelled block: each null check jumps to its end and falls through to the throw, and only
    // the return inside can skip that throw.
    missingId: {
      id = R.id.constraint_menu_encrypt;
      ConstraintLayout constraintMenuEncrypt = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMenuEncrypt == null) {
        break missingId;
      }

      id = R.id.constraint_menu_history;
      ConstraintLayout constraintMenuHistory = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMenuHistory == null) {
        break missingId;
      }

      id = R.id.constraint_menu_page;
      ConstraintLayout constraintMenuPage = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMenuPage == null) {
        break missingId;
      }

      id = R.id.constraint_menu_publish;
      ConstraintLayout publishItem = (ConstraintLayout) rootView.findViewById(id);
      if (publishItem == null) {
        break missingId;
      }

      id = R.id.constraint_menu_read_mode;
      ConstraintLayout constraintMenuReadMode = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMenuReadMode == null) {
        break missingId;
      }

      id = R.id.constraint_menu_search;
      ConstraintLayout constraintMenuSearch = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMenuSearch == null) {
        break missingId;
      }

      id = R.id.constraint_menu_share;
      ConstraintLayout shareItem = (ConstraintLayout) rootView.findViewById(id);
      if (shareItem == null) {
        break missingId;
      }

      // Looked up and checked like every other view and passed to the constructor, so a layout
      // without constraint_menu_space fails bind even though no field is named for it.
      id = R.id.constraint_menu_space;
      ConstraintLayout constraintMenuSpace = (ConstraintLayout) rootView.findViewById(id);
      if (constraintMenuSpace == null) {
        break missingId;
      }

      id = R.id.constraint_to_unlock;
      ConstraintLayout constraintToUnlock = (ConstraintLayout) rootView.findViewById(id);
      if (constraintToUnlock == null) {
        break missingId;
      }

      id = R.id.et_menu_title;
      EditText titleEdit = (EditText) rootView.findViewById(id);
      if (titleEdit == null) {
        break missingId;
      }

      id = R.id.iv_download_imgags;
      AppCompatImageView imageExtractIcon = (AppCompatImageView) rootView.findViewById(id);
      if (imageExtractIcon == null) {
        break missingId;
      }

      id = R.id.iv_download_imgags_vip;
      AppCompatImageView ivDownloadImgagsVip = (AppCompatImageView) rootView.findViewById(id);
      if (ivDownloadImgagsVip == null) {
        break missingId;
      }

      // Required and passed to the constructor; a layout without iv_history_to_unlock_bg is
      // rejected here.
      id = R.id.iv_history_to_unlock_bg;
      AppCompatImageView ivHistoryToUnlockBg = (AppCompatImageView) rootView.findViewById(id);
      if (ivHistoryToUnlockBg == null) {
        break missingId;
      }

      id = R.id.iv_menu_edit_title;
      AppCompatImageView renameButton = (AppCompatImageView) rootView.findViewById(id);
      if (renameButton == null) {
        break missingId;
      }

      id = R.id.iv_menu_encrypt;
      AppCompatImageView encryptIcon = (AppCompatImageView) rootView.findViewById(id);
      if (encryptIcon == null) {
        break missingId;
      }

      id = R.id.iv_menu_encrypt_vip;
      AppCompatImageView ivMenuEncryptVip = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuEncryptVip == null) {
        break missingId;
      }

      id = R.id.iv_menu_history;
      AppCompatImageView ivMenuHistory = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuHistory == null) {
        break missingId;
      }

      id = R.id.iv_menu_page;
      AppCompatImageView ivMenuPage = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuPage == null) {
        break missingId;
      }

      id = R.id.iv_menu_publish;
      AppCompatImageView ivMenuPublish = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuPublish == null) {
        break missingId;
      }

      id = R.id.iv_menu_read_mode;
      AppCompatImageView readModeIcon = (AppCompatImageView) rootView.findViewById(id);
      if (readModeIcon == null) {
        break missingId;
      }

      id = R.id.iv_menu_search;
      AppCompatImageView ivMenuSearch = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuSearch == null) {
        break missingId;
      }

      id = R.id.iv_menu_share;
      AppCompatImageView ivMenuShare = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuShare == null) {
        break missingId;
      }

      id = R.id.iv_menu_share_prizes;
      AppCompatImageView ivMenuSharePrizes = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuSharePrizes == null) {
        break missingId;
      }

      // Required and passed on in the same way, so iv_toggle_level must exist alongside
      // ll_toggle_level and tv_toggle_level.
      id = R.id.iv_toggle_level;
      AppCompatImageView ivToggleLevel = (AppCompatImageView) rootView.findViewById(id);
      if (ivToggleLevel == null) {
        break missingId;
      }

      id = R.id.iv_topic_free_floating_tip;
      AppCompatImageView freeFloatingHelp = (AppCompatImageView) rootView.findViewById(id);
      if (freeFloatingHelp == null) {
        break missingId;
      }

      id = R.id.iv_topic_overlap_tip;
      AppCompatImageView overlapHelp = (AppCompatImageView) rootView.findViewById(id);
      if (overlapHelp == null) {
        break missingId;
      }

      // Required like the views around it; iv_unlock_vip missing from the layout makes bind throw.
      id = R.id.iv_unlock_vip;
      AppCompatImageView ivUnlockVip = (AppCompatImageView) rootView.findViewById(id);
      if (ivUnlockVip == null) {
        break missingId;
      }

      id = R.id.ll_download_imgags;
      ConstraintLayout imageExtractItem = (ConstraintLayout) rootView.findViewById(id);
      if (imageExtractItem == null) {
        break missingId;
      }

      // rootView itself is cast, not searched for, so there is no null check. If it is not a
      // LinearLayout, the cast throws a ClassCastException. Because this cast comes after the
      // lookups above, a missing id among those is reported first.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.ll_toggle_level;
      LinearLayout llToggleLevel = (LinearLayout) rootView.findViewById(id);
      if (llToggleLevel == null) {
        break missingId;
      }

      // Cast as ConstraintLayout although its neighbours ll_topic_layout_setting and
      // ll_topic_overlap are cast as LinearLayout, so each cast must match the class the layout
      // actually declares.
      id = R.id.ll_topic_free_floating;
      ConstraintLayout llTopicFreeFloating = (ConstraintLayout) rootView.findViewById(id);
      if (llTopicFreeFloating == null) {
        break missingId;
      }

      id = R.id.ll_topic_layout_setting;
      LinearLayout llTopicLayoutSetting = (LinearLayout) rootView.findViewById(id);
      if (llTopicLayoutSetting == null) {
        break missingId;
      }

      id = R.id.ll_topic_overlap;
      LinearLayout llTopicOverlap = (LinearLayout) rootView.findViewById(id);
      if (llTopicOverlap == null) {
        break missingId;
      }

      // The cast to SlideSwitchPro requires the element with this id to be that class or a
      // subclass of it.
      id = R.id.switch_free_floating;
      SlideSwitchPro freeFloatingSwitch = (SlideSwitchPro) rootView.findViewById(id);
      if (freeFloatingSwitch == null) {
        break missingId;
      }

      id = R.id.switch_overlap;
      SlideSwitchPro overlapSwitch = (SlideSwitchPro) rootView.findViewById(id);
      if (overlapSwitch == null) {
        break missingId;
      }

      id = R.id.tv_download_imgags;
      TextView imageExtractText = (TextView) rootView.findViewById(id);
      if (imageExtractText == null) {
        break missingId;
      }

      id = R.id.tv_history_to_unlock;
      TextView tvHistoryToUnlock = (TextView) rootView.findViewById(id);
      if (tvHistoryToUnlock == null) {
        break missingId;
      }

      id = R.id.tv_menu_encrypt;
      TextView encryptText = (TextView) rootView.findViewById(id);
      if (encryptText == null) {
        break missingId;
      }

      id = R.id.tv_menu_history;
      TextView tvMenuHistory = (TextView) rootView.findViewById(id);
      if (tvMenuHistory == null) {
        break missingId;
      }

      id = R.id.tv_menu_page;
      TextView tvMenuPage = (TextView) rootView.findViewById(id);
      if (tvMenuPage == null) {
        break missingId;
      }

      id = R.id.tv_menu_publish;
      TextView tvMenuPublish = (TextView) rootView.findViewById(id);
      if (tvMenuPublish == null) {
        break missingId;
      }

      id = R.id.tv_menu_read_mode;
      TextView readModeText = (TextView) rootView.findViewById(id);
      if (readModeText == null) {
        break missingId;
      }

      id = R.id.tv_menu_search;
      TextView tvMenuSearch = (TextView) rootView.findViewById(id);
      if (tvMenuSearch == null) {
        break missingId;
      }

      id = R.id.tv_menu_share;
      TextView tvMenuShare = (TextView) rootView.findViewById(id);
      if (tvMenuShare == null) {
        break missingId;
      }

      id = R.id.tv_menu_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_toggle_level;
      TextView tvToggleLevel = (TextView) rootView.findViewById(id);
      if (tvToggleLevel == null) {
        break missingId;
      }

      id = R.id.tv_topic_free_floating;
      TextView freeFloatingLabel = (TextView) rootView.findViewById(id);
      if (freeFloatingLabel == null) {
        break missingId;
      }

      id = R.id.tv_topic_overlap;
      TextView overlapLabel = (TextView) rootView.findViewById(id);
      if (overlapLabel == null) {
        break missingId;
      }

      // No cast is needed because the result is kept as View; only presence is checked.
      id = R.id.view_floating;
      View viewFloating = rootView.findViewById(id);
      if (viewFloating == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // This is the last lookup. If every id before it was found and this one is missing, the
      // error names view_togle.
      id = R.id.view_togle;
      View viewTogle = rootView.findViewById(id);
      if (viewTogle == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, so no argument here is null. Arguments
      // are positional; root appears both first and again in the rootLayout position.
      return new PageMenuBinding(root, constraintMenuEncrypt, constraintMenuHistory,
          constraintMenuPage, publishItem, constraintMenuReadMode, constraintMenuSearch,
          shareItem, constraintMenuSpace, constraintToUnlock, titleEdit,
          imageExtractIcon, ivDownloadImgagsVip, ivHistoryToUnlockBg, renameButton,
          encryptIcon, ivMenuEncryptVip, ivMenuHistory, ivMenuPage, ivMenuPublish,
          readModeIcon, ivMenuSearch, ivMenuShare, ivMenuSharePrizes, ivToggleLevel,
          freeFloatingHelp, overlapHelp, ivUnlockVip, imageExtractItem, root,
          llToggleLevel, llTopicFreeFloating, llTopicLayoutSetting, llTopicOverlap,
          freeFloatingSwitch, overlapSwitch, imageExtractText, tvHistoryToUnlock, encryptText,
          tvMenuHistory, tvMenuPage, tvMenuPublish, readModeText, tvMenuSearch, tvMenuShare,
          titleText, tvToggleLevel, freeFloatingLabel, overlapLabel, viewFloating, viewLine,
          viewTogle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message. For example, a layout missing view_line yields a name ending in
    // id/view_line.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers of bind and inflate never receive a binding with a null field,
    // matching the @NonNull markings on every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
