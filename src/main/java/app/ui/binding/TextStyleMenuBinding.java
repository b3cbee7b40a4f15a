/*
 * Holds direct references to the child views of a text-styling menu layout so callers reach them
 * through public final fields instead of searching the tree each time. bind takes an already
 * inflated view, looks up forty-five child ids one after another, and builds the instance only if
 * every lookup returns a view. The first id that comes back null ends the search and is turned
 * into its resource name for the thrown exception. The top view is kept as a ConstraintLayout, so
 * the inflated layout's root must be that type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class TextStyleMenuBinding {
  /**
   * Top view of the layout: the same object bind was given, narrowed to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Six ConstraintLayout children follow, each required under its own id and cast to
   * ConstraintLayout in bind.
   */
  @NonNull
  public final ConstraintLayout constraintIndentTopic;

  @NonNull
  public final ConstraintLayout constraintPromoteTopic;

  @NonNull
  public final ConstraintLayout constraintRedo;

  @NonNull
  public final ConstraintLayout constraintTextStyle;

  @NonNull
  public final ConstraintLayout constraintTextStyle2;

  @NonNull
  public final ConstraintLayout constraintUndo;

  @NonNull
  public final AppCompatImageView ivIndentTopic;

  /**
   * ivMenuBold and ivMenuBold2 sit under distinct ids and are separate views. The same pairing
   * recurs for italic, strikethrough and underline, and each member of a pair is looked up and
   * required on its own.
   */
  @NonNull
  public final AppCompatImageView ivMenuBold;

  @NonNull
  public final AppCompatImageView ivMenuBold2;

  @NonNull
  public final AppCompatImageView ivMenuCopyTopic;

  @NonNull
  public final AppCompatImageView ivMenuDeleteTopic;

  @NonNull
  public final AppCompatImageView ivMenuInsertImg;

  @NonNull
  public final AppCompatImageView ivMenuInsertMark;

  @NonNull
  public final AppCompatImageView ivMenuInsertNote;

  @NonNull
  public final AppCompatImageView ivMenuItalic;

  @NonNull
  public final AppCompatImageView ivMenuItalic2;

  @NonNull
  public final AppCompatImageView ivMenuNewline;

  @NonNull
  public final AppCompatImageView ivMenuStrikethrough;

  @NonNull
  public final AppCompatImageView ivMenuStrikethrough2;

  @NonNull
  public final AppCompatImageView ivMenuTextColorBg;

  @NonNull
  public final AppCompatImageView ivMenuTextColorFore;

  @NonNull
  public final AppCompatImageView ivMenuTextStyle;

  @NonNull
  public final AppCompatImageView ivMenuUnderline;

  @NonNull
  public final AppCompatImageView ivMenuUnderline2;

  @NonNull
  public final AppCompatImageView ivPageRedo;

  @NonNull
  public final AppCompatImageView ivPageUndo;

  @NonNull
  public final AppCompatImageView ivPromoteTopic;

  /**
   * The three container fields are cast in bind to LinearLayoutCompat, LinearLayout and
   * HorizontalScrollView respectively, so the layout must declare a matching class for each of
   * those ids.
   */
  @NonNull
  public final LinearLayoutCompat linearUndoRedo;

  @NonNull
  public final LinearLayout llMenu;

  @NonNull
  public final HorizontalScrollView scrollMenu;

  /**
   * From here on every field is typed as plain View. bind assigns these without a cast, so any
   * widget class under these ids is accepted and only absence fails.
   */
  @NonNull
  public final View viewBoldBg;

  @NonNull
  public final View viewBoldBg2;

  @NonNull
  public final View viewItalicBg;

  @NonNull
  public final View viewItalicBg2;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewLineText;

  @NonNull
  public final View viewSelectInsertImg;

  @NonNull
  public final View viewSelectInsertMark;

  @NonNull
  public final View viewStrikethroughBg;

  @NonNull
  public final View viewStrikethroughBg2;

  @NonNull
  public final View viewTextColorBg;

  @NonNull
  public final View viewTextColorFore;

  @NonNull
  public final View viewTextStyleBg;

  @NonNull
  public final View viewUnderlineBg;

  @NonNull
  public final View viewUnderlineBg2;

  /**
   * Forty-six positional arguments, of which twenty-one are AppCompatImageView and fifteen are
   * plain View, so a swapped pair compiles silently. The argument list in bind must match this
   * order exactly, including root first and a second ConstraintLayout for rootView in third place.
   */
  public TextStyleMenuBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout constraintIndentTopic, @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintPromoteTopic, @NonNull ConstraintLayout constraintRedo,
      @NonNull ConstraintLayout constraintTextStyle, @NonNull ConstraintLayout constraintTextStyle2,
      @NonNull ConstraintLayout constraintUndo, @NonNull AppCompatImageView ivIndentTopic,
      @NonNull AppCompatImageView ivMenuBold, @NonNull AppCompatImageView ivMenuBold2,
      @NonNull AppCompatImageView ivMenuCopyTopic, @NonNull AppCompatImageView ivMenuDeleteTopic,
      @NonNull AppCompatImageView ivMenuInsertImg, @NonNull AppCompatImageView ivMenuInsertMark,
      @NonNull AppCompatImageView ivMenuInsertNote, @NonNull AppCompatImageView ivMenuItalic,
      @NonNull AppCompatImageView ivMenuItalic2, @NonNull AppCompatImageView ivMenuNewline,
      @NonNull AppCompatImageView ivMenuStrikethrough, @NonNull AppCompatImageView ivMenuStrikethrough2,
      @NonNull AppCompatImageView ivMenuTextColorBg,
      @NonNull AppCompatImageView ivMenuTextColorFore,
      @NonNull AppCompatImageView ivMenuTextStyle, @NonNull AppCompatImageView ivMenuUnderline,
      @NonNull AppCompatImageView ivMenuUnderline2, @NonNull AppCompatImageView ivPageRedo,
      @NonNull AppCompatImageView ivPageUndo, @NonNull AppCompatImageView ivPromoteTopic,
      @NonNull LinearLayoutCompat linearUndoRedo, @NonNull LinearLayout llMenu,
      @NonNull HorizontalScrollView scrollMenu, @NonNull View viewBoldBg, @NonNull View viewBoldBg2,
      @NonNull View viewItalicBg, @NonNull View viewItalicBg2, @NonNull View viewLine,
      @NonNull View viewLineText, @NonNull View viewSelectInsertImg,
      @NonNull View viewSelectInsertMark, @NonNull View viewStrikethroughBg,
      @NonNull View viewStrikethroughBg2, @NonNull View viewTextColorBg,
      @NonNull View viewTextColorFore, @NonNull View viewTextStyleBg, @NonNull View viewUnderlineBg,
      @NonNull View viewUnderlineBg2) {
    // rootView comes from the third parameter, not the first. bind supplies the same cast root in
    // both slots, so the field ends up holding the view bind received.
    this.rootView = rootView;
    // The remaining assignments follow field order one to one; none of them copy or check the
    // views.
    this.constraintIndentTopic = constraintIndentTopic;
    this.constraintPromoteTopic = constraintPromoteTopic;
    this.constraintRedo = constraintRedo;
    this.constraintTextStyle = constraintTextStyle;
    this.constraintTextStyle2 = constraintTextStyle2;
    this.constraintUndo = constraintUndo;
    this.ivIndentTopic = ivIndentTopic;
    this.ivMenuBold = ivMenuBold;
    this.ivMenuBold2 = ivMenuBold2;
    this.ivMenuCopyTopic = ivMenuCopyTopic;
    this.ivMenuDeleteTopic = ivMenuDeleteTopic;
    this.ivMenuInsertImg = ivMenuInsertImg;
    this.ivMenuInsertMark = ivMenuInsertMark;
    this.ivMenuInsertNote = ivMenuInsertNote;
    this.ivMenuItalic = ivMenuItalic;
    this.ivMenuItalic2 = ivMenuItalic2;
    this.ivMenuNewline = ivMenuNewline;
    this.ivMenuStrikethrough = ivMenuStrikethrough;
    this.ivMenuStrikethrough2 = ivMenuStrikethrough2;
    this.ivMenuTextColorBg = ivMenuTextColorBg;
    this.ivMenuTextColorFore = ivMenuTextColorFore;
    this.ivMenuTextStyle = ivMenuTextStyle;
    this.ivMenuUnderline = ivMenuUnderline;
    this.ivMenuUnderline2 = ivMenuUnderline2;
    this.ivPageRedo = ivPageRedo;
    this.ivPageUndo = ivPageUndo;
    this.ivPromoteTopic = ivPromoteTopic;
    this.linearUndoRedo = linearUndoRedo;
    this.llMenu = llMenu;
    this.scrollMenu = scrollMenu;
    this.viewBoldBg = viewBoldBg;
    this.viewBoldBg2 = viewBoldBg2;
    this.viewItalicBg = viewItalicBg;
    this.viewItalicBg2 = viewItalicBg2;
    this.viewLine = viewLine;
    this.viewLineText = viewLineText;
    this.viewSelectInsertImg = viewSelectInsertImg;
    this.viewSelectInsertMark = viewSelectInsertMark;
    this.viewStrikethroughBg = viewStrikethroughBg;
    this.viewStrikethroughBg2 = viewStrikethroughBg2;
    this.viewTextColorBg = viewTextColorBg;
    this.viewTextColorFore = viewTextColorFore;
    this.viewTextStyleBg = viewTextStyleBg;
    this.viewUnderlineBg = viewUnderlineBg;
    this.viewUnderlineBg2 = viewUnderlineBg2;
  }

  @NonNull
  public static TextStyleMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup stores its id in id before searching. Any null result breaks out of this labeled
    // block, skipping the return, and the code after the block reports whatever id was last
    // stored.
    missingId: {
      id = R.id.constraint_indent_topic;
      // findViewById checks rootView itself and then its descendants. The cast throws
      // ClassCastException if a view with this id has another class.
      ConstraintLayout constraintIndentTopic = (ConstraintLayout) rootView.findViewById(id);
      if (constraintIndentTopic == null) {
        break missingId;
      }
      // The cast of the root happens after the first lookup. If rootView is not a ConstraintLayout
      // but lacks constraint_indent_topic, the missing-id exception is thrown. If it has that
      // child, the cast here fails instead.
      ConstraintLayout root = (ConstraintLayout) rootView;

      // Ids are checked in alphabetical order of their names. If both iv_menu_bold and view_line
      // are absent, the error names iv_menu_bold because it is reached first, and the later ids
      // are never searched.
      id = R.id.constraint_promote_topic;
      ConstraintLayout constraintPromoteTopic = (ConstraintLayout) rootView.findViewById(id);
      if (constraintPromoteTopic == null) {
        break missingId;
      }

      id = R.id.constraint_redo;
      ConstraintLayout constraintRedo = (ConstraintLayout) rootView.findViewById(id);
      if (constraintRedo == null) {
        break missingId;
      }

      id = R.id.constraint_text_style;
      ConstraintLayout constraintTextStyle = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTextStyle == null) {
        break missingId;
      }

      id = R.id.constraint_text_style2;
      ConstraintLayout constraintTextStyle2 = (ConstraintLayout) rootView.findViewById(id);
      if (constraintTextStyle2 == null) {
        break missingId;
      }

      id = R.id.constraint_undo;
      ConstraintLayout constraintUndo = (ConstraintLayout) rootView.findViewById(id);
      if (constraintUndo == null) {
        break missingId;
      }

      id = R.id.iv_indent_topic;
      AppCompatImageView ivIndentTopic = (AppCompatImageView) rootView.findViewById(id);
      if (ivIndentTopic == null) {
        break missingId;
      }

      // The twenty-one image lookups all cast to AppCompatImageView. A layout that uses a plain
      // ImageView under one of these ids passes the null check but fails on the cast.
      id = R.id.iv_menu_bold;
      AppCompatImageView ivMenuBold = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuBold == null) {
        break missingId;
      }

      id = R.id.iv_menu_bold2;
      AppCompatImageView ivMenuBold2 = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuBold2 == null) {
        break missingId;
      }

      id = R.id.iv_menu_copy_topic;
      AppCompatImageView ivMenuCopyTopic = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuCopyTopic == null) {
        break missingId;
      }

      id = R.id.iv_menu_delete_topic;
      AppCompatImageView ivMenuDeleteTopic = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuDeleteTopic == null) {
        break missingId;
      }

      id = R.id.iv_menu_insert_img;
      AppCompatImageView ivMenuInsertImg = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuInsertImg == null) {
        break missingId;
      }

      id = R.id.iv_menu_insert_mark;
      AppCompatImageView ivMenuInsertMark = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuInsertMark == null) {
        break missingId;
      }

      id = R.id.iv_menu_insert_note;
      AppCompatImageView ivMenuInsertNote = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuInsertNote == null) {
        break missingId;
      }

      id = R.id.iv_menu_italic;
      AppCompatImageView ivMenuItalic = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuItalic == null) {
        break missingId;
      }

      id = R.id.iv_menu_italic2;
      AppCompatImageView ivMenuItalic2 = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuItalic2 == null) {
        break missingId;
      }

      id = R.id.iv_menu_newline;
      AppCompatImageView ivMenuNewline = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuNewline == null) {
        break missingId;
      }

      id = R.id.iv_menu_strikethrough;
      AppCompatImageView ivMenuStrikethrough = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuStrikethrough == null) {
        break missingId;
      }

      id = R.id.iv_menu_strikethrough2;
      AppCompatImageView ivMenuStrikethrough2 = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuStrikethrough2 == null) {
        break missingId;
      }

      id = R.id.iv_menu_text_color_bg;
      AppCompatImageView ivMenuTextColorBg = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuTextColorBg == null) {
        break missingId;
      }

      id = R.id.iv_menu_text_color_fore;
      AppCompatImageView ivMenuTextColorFore = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuTextColorFore == null) {
        break missingId;
      }

      id = R.id.iv_menu_text_style;
      AppCompatImageView ivMenuTextStyle = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuTextStyle == null) {
        break missingId;
      }

      id = R.id.iv_menu_underline;
      AppCompatImageView ivMenuUnderline = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuUnderline == null) {
        break missingId;
      }

      id = R.id.iv_menu_underline2;
      AppCompatImageView ivMenuUnderline2 = (AppCompatImageView) rootView.findViewById(id);
      if (ivMenuUnderline2 == null) {
        break missingId;
      }

      id = R.id.iv_page_redo;
      AppCompatImageView ivPageRedo = (AppCompatImageView) rootView.findViewById(id);
      if (ivPageRedo == null) {
        break missingId;
      }

      id = R.id.iv_page_undo;
      AppCompatImageView ivPageUndo = (AppCompatImageView) rootView.findViewById(id);
      if (ivPageUndo == null) {
        break missingId;
      }

      id = R.id.iv_promote_topic;
      AppCompatImageView ivPromoteTopic = (AppCompatImageView) rootView.findViewById(id);
      if (ivPromoteTopic == null) {
        break missingId;
      }

      // Three container lookups with three different casts; LinearLayoutCompat and LinearLayout
      // are separate classes, so one cannot stand in for the other here.
      id = R.id.linear_undo_redo;
      LinearLayoutCompat linearUndoRedo = (LinearLayoutCompat) rootView.findViewById(id);
      if (linearUndoRedo == null) {
        break missingId;
      }

      id = R.id.ll_menu;
      LinearLayout llMenu = (LinearLayout) rootView.findViewById(id);
      if (llMenu == null) {
        break missingId;
      }

      id = R.id.scroll_menu;
      HorizontalScrollView scrollMenu = (HorizontalScrollView) rootView.findViewById(id);
      if (scrollMenu == null) {
        break missingId;
      }

      // No cast from here to the end: findViewById's result is stored as a View, so only a null
      // result can stop these fifteen lookups.
      id = R.id.view_bold_bg;
      View viewBoldBg = rootView.findViewById(id);
      if (viewBoldBg == null) {
        break missingId;
      }

      id = R.id.view_bold_bg2;
      View viewBoldBg2 = rootView.findViewById(id);
      if (viewBoldBg2 == null) {
        break missingId;
      }

      id = R.id.view_italic_bg;
      View viewItalicBg = rootView.findViewById(id);
      if (viewItalicBg == null) {
        break missingId;
      }

      id = R.id.view_italic_bg2;
      View viewItalicBg2 = rootView.findViewById(id);
      if (viewItalicBg2 == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_line_text;
      View viewLineText = rootView.findViewById(id);
      if (viewLineText == null) {
        break missingId;
      }

      id = R.id.view_select_insert_img;
      View viewSelectInsertImg = rootView.findViewById(id);
      if (viewSelectInsertImg == null) {
        break missingId;
      }

      id = R.id.view_select_insert_mark;
      View viewSelectInsertMark = rootView.findViewById(id);
      if (viewSelectInsertMark == null) {
        break missingId;
      }

      id = R.id.view_strikethrough_bg;
      View viewStrikethroughBg = rootView.findViewById(id);
      if (viewStrikethroughBg == null) {
        break missingId;
      }

      id = R.id.view_strikethrough_bg2;
      View viewStrikethroughBg2 = rootView.findViewById(id);
      if (viewStrikethroughBg2 == null) {
        break missingId;
      }

      id = R.id.view_text_color_bg;
      View viewTextColorBg = rootView.findViewById(id);
      if (viewTextColorBg == null) {
        break missingId;
      }

      id = R.id.view_text_color_fore;
      View viewTextColorFore = rootView.findViewById(id);
      if (viewTextColorFore == null) {
        break missingId;
      }

      id = R.id.view_text_style_bg;
      View viewTextStyleBg = rootView.findViewById(id);
      if (viewTextStyleBg == null) {
        break missingId;
      }

      id = R.id.view_underline_bg;
      View viewUnderlineBg = rootView.findViewById(id);
      if (viewUnderlineBg == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all forty-five ids were found.
      id = R.id.view_underline_bg2;
      View viewUnderlineBg2 = rootView.findViewById(id);
      if (viewUnderlineBg2 == null) {
        break missingId;
      }

      // root is passed as both the first and third arguments, matching the constructor's parameter
      // order.
      return new TextStyleMenuBinding(root, constraintIndentTopic, root,
          constraintPromoteTopic, constraintRedo, constraintTextStyle, constraintTextStyle2,
          constraintUndo, ivIndentTopic, ivMenuBold, ivMenuBold2, ivMenuCopyTopic,
          ivMenuDeleteTopic, ivMenuInsertImg, ivMenuInsertMark, ivMenuInsertNote, ivMenuItalic,
          ivMenuItalic2, ivMenuNewline, ivMenuStrikethrough, ivMenuStrikethrough2, ivMenuTextColorBg,
          ivMenuTextColorFore, ivMenuTextStyle, ivMenuUnderline, ivMenuUnderline2, ivPageRedo,
          ivPageUndo, ivPromoteTopic, linearUndoRedo, llMenu, scrollMenu, viewBoldBg, viewBoldBg2,
          viewItalicBg, viewItalicBg2, viewLine, viewLineText, viewSelectInsertImg,
          viewSelectInsertMark, viewStrikethroughBg, viewStrikethroughBg2, viewTextColorBg,
          viewTextColorFore, viewTextStyleBg, viewUnderlineBg, viewUnderlineBg2);
    }
    // Runs only after a break. getResourceName turns the stored numeric id back into its full
    // resource name. For example, if view_underline_bg2 is the only absent view, the message ends
    // with id/view_underline_bg2.
    String missingId = rootView.getResources().getResourceName(id);
    // Signalled as a NullPointerException whose message is the fixed prefix joined to the resolved
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
