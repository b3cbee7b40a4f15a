/*
 * Holds typed references to the views of the fragment_set_universal layout, so callers reach its
 * rows, switches, labels and dividers without repeated lookups. inflate builds the layout, may add
 * it to a parent, and hands the root to bind. bind looks up thirty-seven views by id in a fixed
 * order. If all are found, it passes them with the root to the constructor, which keeps thirty of
 * the thirty-eight views as final fields. If any lookup returns null, bind throws a
 * NullPointerException naming the first missing id and builds no partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmaster.view.custom_view.SlideSwitch;
import com.melnoro.mindmasterg.R;

/**
 * Instances never change: every field is final and set once in the constructor, so a binding
 * reflects the one view tree it was bound to, and a new tree needs a new call to bind or inflate.
 */
public final class FragmentSetUniversalBinding {
  /**
   * This is the same object as the view passed to bind, narrowed to ConstraintLayout, so the
   * layout's top element must be of that type.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout applyThemeLayout;

  @NonNull
  public final LinearLayout autoCreateVersionLayout;

  @NonNull
  public final SlideSwitch autoCreateVersionSwitch;

  @NonNull
  public final LinearLayout communityTypeLayout;

  @NonNull
  public final View communityView;

  @NonNull
  public final SlideSwitch compressPictureSwitch;

  @NonNull
  public final View createVersionView;

  @NonNull
  public final SlideSwitch editModeSwitch;

  @NonNull
  public final AppCompatEditText etTimelineEdit;

  @NonNull
  public final SlideSwitch intoDarkSwitch;

  @NonNull
  public final LinearLayout languageLayout;

  @NonNull
  public final LinearLayout newAudioLayout;

  @NonNull
  public final LinearLayout newPageThemeLayout;

  /**
   * This is typed as ConstraintLayout although its id, ll_set_notify, reads like the LinearLayout
   * rows. The assignment in bind casts the lookup result, so a view of another type under that id
   * fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final ConstraintLayout notifyLayout;

  @NonNull
  public final SlideSwitch notifySwitch;

  @NonNull
  public final View notifyView;

  @NonNull
  public final LinearLayout recommendLayout;

  @NonNull
  public final SlideSwitch recommendSwitch;

  @NonNull
  public final View recommendView;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvNewAudio;

  @NonNull
  public final TextView tvNewPageTheme;

  @NonNull
  public final TextView tvNotifyDesc;

  @NonNull
  public final TextView tvThemeCover;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final SlideSwitch styleFollowSwitch;

  @NonNull
  public final View styleView;

  @NonNull
  public final View versionView;

  @NonNull
  public final View view1;

  // Some of the views passed in are required by bind() but not kept in a field.
  public FragmentSetUniversalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintTitle, @NonNull AppCompatEditText etTimelineEdit,
      @NonNull AppCompatImageView ivRedeemBack, @NonNull AppCompatImageView ivRedeemTitleBg,
      @NonNull LinearLayout applyThemeLayout, @NonNull LinearLayout communityTypeLayout,
      @NonNull LinearLayout compressPictureLayout, @NonNull LinearLayout editModeLayout,
      @NonNull LinearLayout intoDarkLayout, @NonNull LinearLayout languageLayout,
      @NonNull LinearLayout newAudioLayout, @NonNull LinearLayout newPageThemeLayout,
      @NonNull LinearLayout autoCreateVersionLayout, @NonNull ConstraintLayout notifyLayout,
      @NonNull LinearLayout recommendLayout, @NonNull LinearLayout styleFollowLayout,
      @NonNull LinearLayout timelineReturnLayout, @NonNull SlideSwitch autoCreateVersionSwitch,
      @NonNull SlideSwitch compressPictureSwitch, @NonNull SlideSwitch editModeSwitch,
      @NonNull SlideSwitch intoDarkSwitch, @NonNull SlideSwitch notifySwitch,
      @NonNull SlideSwitch recommendSwitch, @NonNull SlideSwitch styleFollowSwitch,
      @NonNull TextView tvLanguage, @NonNull TextView tvNewAudio,
      @NonNull TextView tvNewPageTheme, @NonNull TextView tvNotifyDesc,
      @NonNull TextView tvThemeCover, @NonNull TextView tvTitle, @NonNull View view1,
      @NonNull View communityView, @NonNull View createVersionView, @NonNull View notifyView,
      @NonNull View recommendView, @NonNull View styleView, @NonNull View versionView) {
    // Only thirty of the thirty-eight arguments are stored; constraintTitle, ivRedeemBack,
    // ivRedeemTitleBg, compressPictureLayout, editModeLayout, intoDarkLayout, styleFollowLayout
    // and timelineReturnLayout are dropped here. No argument is null-checked, because the
    // annotations are not enforced at run time, so a direct caller must supply non-null views;
    // bind guarantees that before calling.
    this.rootView = rootView;
    this.applyThemeLayout = applyThemeLayout;
    this.autoCreateVersionLayout = autoCreateVersionLayout;
    this.autoCreateVersionSwitch = autoCreateVersionSwitch;
    this.communityTypeLayout = communityTypeLayout;
    this.communityView = communityView;
    this.compressPictureSwitch = compressPictureSwitch;
    this.createVersionView = createVersionView;
    this.editModeSwitch = editModeSwitch;
    this.etTimelineEdit = etTimelineEdit;
    this.intoDarkSwitch = intoDarkSwitch;
    this.languageLayout = languageLayout;
    this.newAudioLayout = newAudioLayout;
    this.newPageThemeLayout = newPageThemeLayout;
    this.notifyLayout = notifyLayout;
    this.notifySwitch = notifySwitch;
    this.notifyView = notifyView;
    this.recommendLayout = recommendLayout;
    this.recommendSwitch = recommendSwitch;
    this.recommendView = recommendView;
    this.tvLanguage = tvLanguage;
    this.tvNewAudio = tvNewAudio;
    this.tvNewPageTheme = tvNewPageTheme;
    this.tvNotifyDesc = tvNotifyDesc;
    this.tvThemeCover = tvThemeCover;
    this.tvTitle = tvTitle;
    this.styleFollowSwitch = styleFollowSwitch;
    this.styleView = styleView;
    this.versionView = versionView;
    this.view1 = view1;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the very view passed to bind, which is the top of the tree that every field was
    // found in.
    return rootView;
  }

  @NonNull
  public static FragmentSetUniversalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from parent
    // without adding the view, so only the branch below decides attaching; parent may be null when
    // nothing is attached.
    View root = inflater.inflate(R.layout.fragment_set_universal, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after root may already be attached, so if a required view is missing the
    // exception is thrown with root left inside parent. Attaching does not change the lookups,
    // which search only root's own subtree.
    return bind(root);
  }

  @NonNull
  public static FragmentSetUniversalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step stores an id before looking it up. A break therefore lands just after the block,
    // with id naming the view that was not found. The return inside the block is reached only when
    // all thirty-seven lookups succeed.
    missingId: {
      // The order of these lookups decides which id is reported when several are missing: if both
      // et_timeline_edit and tv_title are absent, the break after et_timeline_edit fires first and
      // only that id appears in the message.
      id = R.id.constraint_title;
      ConstraintLayout constraintTitle = rootView.findViewById(id);
      if (constraintTitle == null) {
        break missingId;
      }

      id = R.id.et_timeline_edit;
      AppCompatEditText etTimelineEdit = rootView.findViewById(id);
      if (etTimelineEdit == null) {
        break missingId;
      }

      id = R.id.iv_redeem_back;
      AppCompatImageView ivRedeemBack = rootView.findViewById(id);
      if (ivRedeemBack == null) {
        break missingId;
      }

      id = R.id.iv_redeem_title_bg;
      AppCompatImageView ivRedeemTitleBg = rootView.findViewById(id);
      if (ivRedeemTitleBg == null) {
        break missingId;
      }

      id = R.id.ll_apply_theme;
      LinearLayout applyThemeLayout = rootView.findViewById(id);
      if (applyThemeLayout == null) {
        break missingId;
      }

      id = R.id.ll_community_type;
      LinearLayout communityTypeLayout = rootView.findViewById(id);
      if (communityTypeLayout == null) {
        break missingId;
      }

      id = R.id.ll_compress_picture_default;
      LinearLayout compressPictureLayout = rootView.findViewById(id);
      if (compressPictureLayout == null) {
        break missingId;
      }

      id = R.id.ll_edit_mode;
      LinearLayout editModeLayout = rootView.findViewById(id);
      if (editModeLayout == null) {
        break missingId;
      }

      id = R.id.ll_into_dark;
      LinearLayout intoDarkLayout = rootView.findViewById(id);
      if (intoDarkLayout == null) {
        break missingId;
      }

      id = R.id.ll_language;
      LinearLayout languageLayout = rootView.findViewById(id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.ll_new_audio;
      LinearLayout newAudioLayout = rootView.findViewById(id);
      if (newAudioLayout == null) {
        break missingId;
      }

      id = R.id.ll_new_page_theme;
      LinearLayout newPageThemeLayout = rootView.findViewById(id);
      if (newPageThemeLayout == null) {
        break missingId;
      }

      id = R.id.ll_set_account_auto_create_version;
      LinearLayout autoCreateVersionLayout = rootView.findViewById(id);
      if (autoCreateVersionLayout == null) {
        break missingId;
      }

      id = R.id.ll_set_notify;
      ConstraintLayout notifyLayout = rootView.findViewById(id);
      if (notifyLayout == null) {
        break missingId;
      }

      id = R.id.ll_set_recommend;
      LinearLayout recommendLayout = rootView.findViewById(id);
      if (recommendLayout == null) {
        break missingId;
      }

      id = R.id.ll_style_follow;
      LinearLayout styleFollowLayout = rootView.findViewById(id);
      if (styleFollowLayout == null) {
        break missingId;
      }

      id = R.id.ll_timeline_return;
      LinearLayout timelineReturnLayout = rootView.findViewById(id);
      if (timelineReturnLayout == null) {
        break missingId;
      }

      id = R.id.switch_auto_create_version;
      SlideSwitch autoCreateVersionSwitch = rootView.findViewById(id);
      if (autoCreateVersionSwitch == null) {
        break missingId;
      }

      id = R.id.switch_compress_picture;
      SlideSwitch compressPictureSwitch = rootView.findViewById(id);
      if (compressPictureSwitch == null) {
        break missingId;
      }

      id = R.id.switch_edit_mode;
      SlideSwitch editModeSwitch = rootView.findViewById(id);
      if (editModeSwitch == null) {
        break missingId;
      }

      id = R.id.switch_into_dark;
      SlideSwitch intoDarkSwitch = rootView.findViewById(id);
      if (intoDarkSwitch == null) {
        break missingId;
      }

      id = R.id.switch_notify;
      SlideSwitch notifySwitch = rootView.findViewById(id);
      if (notifySwitch == null) {
        break missingId;
      }

      id = R.id.switch_recommend;
      SlideSwitch recommendSwitch = rootView.findViewById(id);
      if (recommendSwitch == null) {
        break missingId;
      }

      id = R.id.switch_style_follow;
      SlideSwitch styleFollowSwitch = rootView.findViewById(id);
      if (styleFollowSwitch == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = rootView.findViewById(id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_new_audio;
      TextView tvNewAudio = rootView.findViewById(id);
      if (tvNewAudio == null) {
        break missingId;
      }

      id = R.id.tv_new_page_theme;
      TextView tvNewPageTheme = rootView.findViewById(id);
      if (tvNewPageTheme == null) {
        break missingId;
      }

      id = R.id.tv_notify_desc;
      TextView tvNotifyDesc = rootView.findViewById(id);
      if (tvNotifyDesc == null) {
        break missingId;
      }

      id = R.id.tv_theme_cover;
      TextView tvThemeCover = rootView.findViewById(id);
      if (tvThemeCover == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view_community;
      View communityView = rootView.findViewById(id);
      if (communityView == null) {
        break missingId;
      }

      id = R.id.view_create_version;
      View createVersionView = rootView.findViewById(id);
      if (createVersionView == null) {
        break missingId;
      }

      id = R.id.view_notify;
      View notifyView = rootView.findViewById(id);
      if (notifyView == null) {
        break missingId;
      }

      id = R.id.view_recommend;
      View recommendView = rootView.findViewById(id);
      if (recommendView == null) {
        break missingId;
      }

      id = R.id.view_style;
      View styleView = rootView.findViewById(id);
      if (styleView == null) {
        break missingId;
      }

      id = R.id.view_version;
      View versionView = rootView.findViewById(id);
      if (versionView == null) {
        break missingId;
      }

      // The root is cast only here, after every child has been found, so a root that is not a
      // ConstraintLayout throws ClassCastException even when all required children exist.
      return new FragmentSetUniversalBinding((ConstraintLayout) rootView, constraintTitle,
          etTimelineEdit, ivRedeemBack, ivRedeemTitleBg, applyThemeLayout, communityTypeLayout,
          compressPictureLayout, editModeLayout, intoDarkLayout, languageLayout, newAudioLayout,
          newPageThemeLayout, autoCreateVersionLayout, notifyLayout, recommendLayout,
          styleFollowLayout, timelineReturnLayout, autoCreateVersionSwitch, compressPictureSwitch,
          editModeSwitch, intoDarkSwitch, notifySwitch, recommendSwitch, styleFollowSwitch,
          tvLanguage, tvNewAudio, tvNewPageTheme, tvNotifyDesc, tvThemeCover, tvTitle, view1,
          communityView, createVersionView, notifyView, recommendView, styleView, versionView);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing
    // et_timeline_edit yields a name ending in id/et_timeline_edit.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate either get a binding
    // whose fields are all non-null or get no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
