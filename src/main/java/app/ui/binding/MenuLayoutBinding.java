/*
 * Holds direct references to every view of one menu layout so callers can reach them without
 * repeated lookups. The static bind method takes a root view that already has its children, finds
 * each child by ID in a fixed order, and passes them all to the constructor, which only stores
 * them in public final fields. If any lookup returns null, bind stops there and throws a
 * NullPointerException naming the resource of the ID that failed, so a partly filled binding is
 * never returned. The root view itself fills two fields, root and constraintRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Instances are immutable holders: every field is final and set once in the constructor, while the
 * views they point to remain ordinary mutable views inside the hierarchy under root.
 */
public final class MenuLayoutBinding {
    
    /**
     * The outermost view of the layout: the same object getRoot returns, and the rootView that
     * bind received, cast to ConstraintLayout.
     */
    public final ConstraintLayout root;
    
    public final ConstraintLayout constraintFunction;
    
    public final ConstraintLayout constraintMenu;
    
    /**
     * Not looked up by ID: bind passes the root view here as well, so for a binding made by bind,
     * constraintRoot and root hold the same object and identity checks against either give the
     * same result.
     */
    public final ConstraintLayout constraintRoot;
    
    public final ConstraintLayout constraintRadio;
    
    public final ConstraintLayout constraintRedo;
    
    public final ConstraintLayout constraintSubtopic;
    
    public final ConstraintLayout constraintTextStyle;
    
    public final ConstraintLayout constraintTextStyle2;
    
    public final ConstraintLayout constraintTopic;
    
    public final ConstraintLayout constraintUndo;
    
    /**
     * Like every image view field, this is declared as AppCompatImageView, so bind's cast requires
     * the view under this ID to be that class or a subclass.
     */
    public final AppCompatImageView ivMenuAddTextSize;
    
    public final AppCompatImageView ivMenuBold;
    
    /**
     * Looked up under its own ID, separate from ivMenuBold; each numbered twin (bold, italic,
     * underline, strikethrough and their background views) must exist in the layout on its own, or
     * bind fails.
     */
    public final AppCompatImageView ivMenuBold2;
    
    public final AppCompatImageView ivMenuBoundary;
    
    public final AppCompatImageView ivMenuCallout;
    
    public final AppCompatImageView ivMenuConnect;
    
    public final AppCompatImageView ivMenuInsertAttachment;
    
    public final AppCompatImageView ivMenuItalic;
    
    public final AppCompatImageView ivMenuItalic2;
    
    public final AppCompatImageView ivMenuStrikethrough;
    
    public final AppCompatImageView ivMenuStrikethrough2;
    
    public final AppCompatImageView ivMenuSubTextSize;
    
    public final AppCompatImageView ivMenuSummary;
    
    public final AppCompatImageView ivMenuTextColorBg;
    
    public final AppCompatImageView ivMenuTextColorFore;
    
    public final AppCompatImageView ivMenuTextStyle;
    
    public final AppCompatImageView ivMenuTopicStyle;
    
    public final AppCompatImageView ivMenuUnderline;
    
    public final AppCompatImageView ivMenuUnderline2;
    
    public final AppCompatImageView ivPageRadio;
    
    public final AppCompatImageView ivPageRedo;
    
    public final AppCompatImageView ivPageSubtopic;
    
    public final AppCompatImageView ivPageTopic;
    
    public final AppCompatImageView ivPageUndo;
    
    /**
     * Filled from the ID linear_undo_redo, whose name does not match this field, so search by that
     * ID when tracing it to the layout.
     */
    public final LinearLayoutCompat undoRedoLayout;
    
    /**
     * Filled from the ID scroll_menu; the field and ID use a different word order, so a rename on
     * either side must keep the lookup in bind in step.
     */
    public final HorizontalScrollView menuScroll;
    
    /**
     * Background views are held as plain View because bind looks them up without a cast, so a view
     * of any type under these IDs satisfies them.
     */
    public final View viewBoldBg;
    
    public final View viewBoldBg2;
    
    public final View viewItalicBg;
    
    public final View viewItalicBg2;
    
    public final View viewLine;
    
    public final View viewSelectInsertAttachment;
    
    public final View viewSelectStyle;
    
    public final View viewStrikethroughBg;
    
    public final View viewStrikethroughBg2;
    
    public final View viewTextColorBg;
    
    public final View viewTextColorFore;
    
    public final View viewTextStyleBg;
    
    public final View viewTopic;
    
    public final View viewUnderlineBg;
    
    public final View viewUnderlineBg2;

    /**
     * Stores each argument in the field of the same name with no null or type checks. Parameter
     * order must match the argument list in bind exactly, since many adjacent parameters share a
     * type and a swap would compile yet wire the wrong view.
     */
    public MenuLayoutBinding(
          ConstraintLayout root,
          ConstraintLayout constraintFunction,
          ConstraintLayout constraintMenu,
          ConstraintLayout constraintRoot,
          ConstraintLayout constraintRadio,
          ConstraintLayout constraintRedo,
          ConstraintLayout constraintSubtopic,
          ConstraintLayout constraintTextStyle,
          ConstraintLayout constraintTextStyle2,
          ConstraintLayout constraintTopic,
          ConstraintLayout constraintUndo,
          AppCompatImageView ivMenuAddTextSize,
          AppCompatImageView ivMenuBold,
          AppCompatImageView ivMenuBold2,
          AppCompatImageView ivMenuBoundary,
          AppCompatImageView ivMenuCallout,
          AppCompatImageView ivMenuConnect,
          AppCompatImageView ivMenuInsertAttachment,
          AppCompatImageView ivMenuItalic,
          AppCompatImageView ivMenuItalic2,
          AppCompatImageView ivMenuStrikethrough,
          AppCompatImageView ivMenuStrikethrough2,
          AppCompatImageView ivMenuSubTextSize,
          AppCompatImageView ivMenuSummary,
          AppCompatImageView ivMenuTextColorBg,
          AppCompatImageView ivMenuTextColorFore,
          AppCompatImageView ivMenuTextStyle,
          AppCompatImageView ivMenuTopicStyle,
          AppCompatImageView ivMenuUnderline,
          AppCompatImageView ivMenuUnderline2,
          AppCompatImageView ivPageRadio,
          AppCompatImageView ivPageRedo,
          AppCompatImageView ivPageSubtopic,
          AppCompatImageView ivPageTopic,
          AppCompatImageView ivPageUndo,
          LinearLayoutCompat undoRedoLayout,
          HorizontalScrollView menuScroll,
          View viewBoldBg,
          View viewBoldBg2,
          View viewItalicBg,
          View viewItalicBg2,
          View viewLine,
          View viewSelectInsertAttachment,
          View viewSelectStyle,
          View viewStrikethroughBg,
          View viewStrikethroughBg2,
          View viewTextColorBg,
          View viewTextColorFore,
          View viewTextStyleBg,
          View viewTopic,
          View viewUnderlineBg,
          View viewUnderlineBg2) {
        // Each assignment copies a reference only; the binding clones nothing and keeps no other
        // state, so the fields point at live views in the hierarchy.
        this.root = root;
        this.constraintFunction = constraintFunction;
        this.constraintMenu = constraintMenu;
        this.constraintRoot = constraintRoot;
        this.constraintRadio = constraintRadio;
        this.constraintRedo = constraintRedo;
        this.constraintSubtopic = constraintSubtopic;
        this.constraintTextStyle = constraintTextStyle;
        this.constraintTextStyle2 = constraintTextStyle2;
        this.constraintTopic = constraintTopic;
        this.constraintUndo = constraintUndo;
        this.ivMenuAddTextSize = ivMenuAddTextSize;
        this.ivMenuBold = ivMenuBold;
        this.ivMenuBold2 = ivMenuBold2;
        this.ivMenuBoundary = ivMenuBoundary;
        this.ivMenuCallout = ivMenuCallout;
        this.ivMenuConnect = ivMenuConnect;
        this.ivMenuInsertAttachment = ivMenuInsertAttachment;
        this.ivMenuItalic = ivMenuItalic;
        this.ivMenuItalic2 = ivMenuItalic2;
        this.ivMenuStrikethrough = ivMenuStrikethrough;
        this.ivMenuStrikethrough2 = ivMenuStrikethrough2;
        this.ivMenuSubTextSize = ivMenuSubTextSize;
        this.ivMenuSummary = ivMenuSummary;
        this.ivMenuTextColorBg = ivMenuTextColorBg;
        this.ivMenuTextColorFore = ivMenuTextColorFore;
        this.ivMenuTextStyle = ivMenuTextStyle;
        this.ivMenuTopicStyle = ivMenuTopicStyle;
        this.ivMenuUnderline = ivMenuUnderline;
        this.ivMenuUnderline2 = ivMenuUnderline2;
        this.ivPageRadio = ivPageRadio;
        this.ivPageRedo = ivPageRedo;
        this.ivPageSubtopic = ivPageSubtopic;
        this.ivPageTopic = ivPageTopic;
        this.ivPageUndo = ivPageUndo;
        this.undoRedoLayout = undoRedoLayout;
        this.menuScroll = menuScroll;
        this.viewBoldBg = viewBoldBg;
        this.viewBoldBg2 = viewBoldBg2;
        this.viewItalicBg = viewItalicBg;
        this.viewItalicBg2 = viewItalicBg2;
        this.viewLine = viewLine;
        this.viewSelectInsertAttachment = viewSelectInsertAttachment;
        this.viewSelectStyle = viewSelectStyle;
        this.viewStrikethroughBg = viewStrikethroughBg;
        this.viewStrikethroughBg2 = viewStrikethroughBg2;
        this.viewTextColorBg = viewTextColorBg;
        this.viewTextColorFore = viewTextColorFore;
        this.viewTextStyleBg = viewTextStyleBg;
        this.viewTopic = viewTopic;
        this.viewUnderlineBg = viewUnderlineBg;
        this.viewUnderlineBg2 = viewUnderlineBg2;
    }

    /**
     * Returns the stored root field unchanged; for a binding made by bind, this is the rootView
     * that was passed in.
     */
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Requires rootView to be a ConstraintLayout that contains every listed ID somewhere in itself
     * or its descendants, since findViewById searches the whole subtree. Each typed lookup casts
     * its result, so a view of another type under a listed ID raises ClassCastException instead of
     * the missing-ID error. The first null result ends the search and later IDs go unchecked, so
     * the exception reports only one missing view even when several are absent.
     */
    public static MenuLayoutBinding bind(View rootView) {
        // Holds the ID of the lookup in progress. It is set before each findViewById, so when the
        // block is left early it still names the view that was not found.
        int id;
        // A labeled block that serves as the single exit for failures: every break jumps past the
        // return to the error code after the block, while the success path returns from inside the
        // block and never reaches it.
        missingId: {
            // Checked before the root cast below, so a missing constraint_function is reported as
            // a missing ID even when rootView is not a ConstraintLayout.
            id = R.id.constraint_function;
            ConstraintLayout constraintFunction = (ConstraintLayout) rootView.findViewById(id);
            if (constraintFunction == null) {
                break missingId;
            }

            id = R.id.constraint_menu;
            ConstraintLayout constraintMenu = (ConstraintLayout) rootView.findViewById(id);
            if (constraintMenu == null) {
                break missingId;
            }

            // Casts the root view itself after two lookups. If rootView is not a ConstraintLayout
            // and both earlier views were found, this throws ClassCastException here. Moving a
            // lookup to before or after this line changes which error a broken layout produces.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.constraint_radio;
            ConstraintLayout constraintRadio = (ConstraintLayout) rootView.findViewById(id);
            if (constraintRadio == null) {
                break missingId;
            }

            id = R.id.constraint_redo;
            ConstraintLayout constraintRedo = (ConstraintLayout) rootView.findViewById(id);
            if (constraintRedo == null) {
                break missingId;
            }

            id = R.id.constraint_subtopic;
            ConstraintLayout constraintSubtopic = (ConstraintLayout) rootView.findViewById(id);
            if (constraintSubtopic == null) {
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

            id = R.id.constraint_topic;
            ConstraintLayout constraintTopic = (ConstraintLayout) rootView.findViewById(id);
            if (constraintTopic == null) {
                break missingId;
            }

            id = R.id.constraint_undo;
            ConstraintLayout constraintUndo = (ConstraintLayout) rootView.findViewById(id);
            if (constraintUndo == null) {
                break missingId;
            }

            // From here, results are cast to AppCompatImageView. The lookup order follows the
            // constructor parameter order; on success the order has no effect, but it decides
            // which missing ID is reported first.
            id = R.id.iv_menu_add_text_size;
            AppCompatImageView ivMenuAddTextSize = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuAddTextSize == null) {
                break missingId;
            }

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

            id = R.id.iv_menu_boundary;
            AppCompatImageView ivMenuBoundary = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuBoundary == null) {
                break missingId;
            }

            id = R.id.iv_menu_callout;
            AppCompatImageView ivMenuCallout = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuCallout == null) {
                break missingId;
            }

            id = R.id.iv_menu_connect;
            AppCompatImageView ivMenuConnect = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuConnect == null) {
                break missingId;
            }

            id = R.id.iv_menu_insert_attachment;
            AppCompatImageView ivMenuInsertAttachment = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuInsertAttachment == null) {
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

            id = R.id.iv_menu_sub_text_size;
            AppCompatImageView ivMenuSubTextSize = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuSubTextSize == null) {
                break missingId;
            }

            id = R.id.iv_menu_summary;
            AppCompatImageView ivMenuSummary = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuSummary == null) {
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

            id = R.id.iv_menu_topic_style;
            AppCompatImageView ivMenuTopicStyle = (AppCompatImageView) rootView.findViewById(id);
            if (ivMenuTopicStyle == null) {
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

            id = R.id.iv_page_radio;
            AppCompatImageView ivPageRadio = (AppCompatImageView) rootView.findViewById(id);
            if (ivPageRadio == null) {
                break missingId;
            }

            id = R.id.iv_page_redo;
            AppCompatImageView ivPageRedo = (AppCompatImageView) rootView.findViewById(id);
            if (ivPageRedo == null) {
                break missingId;
            }

            id = R.id.iv_page_subtopic;
            AppCompatImageView ivPageSubtopic = (AppCompatImageView) rootView.findViewById(id);
            if (ivPageSubtopic == null) {
                break missingId;
            }

            id = R.id.iv_page_topic;
            AppCompatImageView ivPageTopic = (AppCompatImageView) rootView.findViewById(id);
            if (ivPageTopic == null) {
                break missingId;
            }

            id = R.id.iv_page_undo;
            AppCompatImageView ivPageUndo = (AppCompatImageView) rootView.findViewById(id);
            if (ivPageUndo == null) {
                break missingId;
            }

            // Cast to LinearLayoutCompat, so a view of another type under linear_undo_redo fails
            // with ClassCastException rather than a missing-ID error.
            id = R.id.linear_undo_redo;
            LinearLayoutCompat undoRedoLayout = (LinearLayoutCompat) rootView.findViewById(id);
            if (undoRedoLayout == null) {
                break missingId;
            }

            id = R.id.scroll_menu;
            HorizontalScrollView menuScroll = (HorizontalScrollView) rootView.findViewById(id);
            if (menuScroll == null) {
                break missingId;
            }

            // From here, results are kept as plain View with no cast, so these IDs may point to a
            // view of any type; only their presence is enforced.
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

            id = R.id.view_select_insert_attachment;
            View viewSelectInsertAttachment = rootView.findViewById(id);
            if (viewSelectInsertAttachment == null) {
                break missingId;
            }

            id = R.id.view_select_style;
            View viewSelectStyle = rootView.findViewById(id);
            if (viewSelectStyle == null) {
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

            id = R.id.view_topic;
            View viewTopic = rootView.findViewById(id);
            if (viewTopic == null) {
                break missingId;
            }

            id = R.id.view_underline_bg;
            View viewUnderlineBg = rootView.findViewById(id);
            if (viewUnderlineBg == null) {
                break missingId;
            }

            id = R.id.view_underline_bg2;
            View viewUnderlineBg2 = rootView.findViewById(id);
            if (viewUnderlineBg2 == null) {
                break missingId;
            }

            // Passes root twice, filling both the root and constraintRoot parameters. The other
            // arguments follow the constructor's order one for one, so adding a view means adding
            // a field, a constructor parameter, an assignment, a lookup and an argument here, all
            // in matching positions.
            return new MenuLayoutBinding(root, constraintFunction, constraintMenu, root,
                    constraintRadio, constraintRedo, constraintSubtopic, constraintTextStyle,
                    constraintTextStyle2, constraintTopic, constraintUndo, ivMenuAddTextSize,
                    ivMenuBold, ivMenuBold2, ivMenuBoundary, ivMenuCallout, ivMenuConnect,
                    ivMenuInsertAttachment, ivMenuItalic, ivMenuItalic2, ivMenuStrikethrough,
                    ivMenuStrikethrough2, ivMenuSubTextSize, ivMenuSummary, ivMenuTextColorBg,
                    ivMenuTextColorFore, ivMenuTextStyle, ivMenuTopicStyle, ivMenuUnderline,
                    ivMenuUnderline2, ivPageRadio, ivPageRedo, ivPageSubtopic, ivPageTopic,
                    ivPageUndo, undoRedoLayout, menuScroll, viewBoldBg, viewBoldBg2, viewItalicBg,
                    viewItalicBg2, viewLine, viewSelectInsertAttachment, viewSelectStyle,
                    viewStrikethroughBg, viewStrikethroughBg2, viewTextColorBg, viewTextColorFore,
                    viewTextStyleBg, viewTopic, viewUnderlineBg, viewUnderlineBg2);
        }
        // Reached only through a break, with id holding the failed lookup's ID. getResourceName
        // turns that ID into its full resource name for the message, and throws
        // Resources.NotFoundException instead if rootView's resources do not know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning means callers never receive a binding with null
        // fields. The message is the fixed prefix followed by the resource name, which ends in
        // id/view_line if, for example, that view were the one absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
