/*
 * Wraps an already inflated toolbar layout so callers can reach its child views through typed
 * final fields instead of repeated lookups. The static bind method is the entry point. It casts
 * the given root to ConstraintLayout and looks up each required child by resource id in a fixed
 * order. Only when every lookup succeeds does it call the constructor, which copies the references
 * into the fields. A missing child stops the chain and becomes a NullPointerException naming that
 * child's id, so a returned binding never holds a null view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Instances are immutable holders. Every field is final and assigned once in the constructor, so a
 * binding describes one view tree and must be rebuilt with bind for any other tree.
 */
public final class PageToolbarBinding {

    /**
     * Holds the root passed to bind, the same ConstraintLayout on which all the child lookups ran.
     */
    public final ConstraintLayout rootLayout;
    public final AppCompatImageView ivAddOther;

    public final AppCompatImageView ivOutline;
    public final AppCompatImageView ivPageBack;
    public final AppCompatImageView ivPageExport;
    public final AppCompatImageView ivPageMenu;
    public final AppCompatImageView ivPageSave;
    public final AppCompatImageView ivPageSet;
    public final AppCompatImageView ivRedo;
    public final AppCompatImageView ivUndo;
    public final TextView tvPageEditmode;
    public final AppCompatImageView viewAddOther;
    public final AppCompatImageView viewBack;
    public final AppCompatImageView viewEditmode;
    /**
     * The three intro fields are typed as plain View, so bind accepts any widget class under those
     * ids; callers that need a narrower type must cast themselves.
     */
    public final View viewIntroAddOther;
    public final View viewIntroPageOpe;
    public final View viewIntroPageSet;
    public final AppCompatImageView viewMenu;
    public final AppCompatImageView viewOutline;
    public final AppCompatImageView viewPageExport;
    public final AppCompatImageView viewPageSave;
    public final AppCompatImageView viewPageSet;
    public final AppCompatImageView viewRedo;
    public final AppCompatImageView viewUndo;

    /**
     * Copies each reference as given, without null checks. Non-null values come from bind, which
     * reaches this call only after every lookup returned a view. Argument order must match the
     * field list exactly: most neighbouring parameters share the AppCompatImageView type, so a
     * swap would still compile and silently wire the wrong view.
     */
    public PageToolbarBinding(ConstraintLayout rootView,ConstraintLayout rootLayout, AppCompatImageView ivAddOther, AppCompatImageView ivOutline, AppCompatImageView ivPageBack, AppCompatImageView ivPageExport,
                              AppCompatImageView ivPageMenu, AppCompatImageView ivPageSave, AppCompatImageView ivPageSet, AppCompatImageView ivRedo, AppCompatImageView ivUndo, TextView tvPageEditmode,
                              AppCompatImageView viewAddOther, AppCompatImageView viewBack, AppCompatImageView viewEditmode, View viewIntroAddOther, View viewIntroPageOpe, View viewIntroPageSet,
                              AppCompatImageView viewMenu, AppCompatImageView viewOutline, AppCompatImageView viewPageExport, AppCompatImageView viewPageSave, AppCompatImageView viewPageSet,
                              AppCompatImageView viewRedo,AppCompatImageView viewUndo) {
        this.rootLayout = rootLayout;

        this.ivAddOther = ivAddOther;
        this.ivOutline = ivOutline;
        this.ivPageBack = ivPageBack;
        this.ivPageExport = ivPageExport;
        this.ivPageMenu = ivPageMenu;
        this.ivPageSave = ivPageSave;
        this.ivPageSet = ivPageSet;
        this.ivRedo = ivRedo;
        this.ivUndo = ivUndo;
        this.tvPageEditmode = tvPageEditmode;
        this.viewAddOther = viewAddOther;
        this.viewBack = viewBack;
        this.viewEditmode = viewEditmode;
        this.viewIntroAddOther = viewIntroAddOther;
        this.viewIntroPageOpe = viewIntroPageOpe;
        this.viewIntroPageSet = viewIntroPageSet;
        this.viewMenu = viewMenu;
        this.viewOutline = viewOutline;
        this.viewPageExport = viewPageExport;
        this.viewPageSave = viewPageSave;
        this.viewPageSet = viewPageSet;
        this.viewRedo = viewRedo;
        this.viewUndo = viewUndo;
    }

    /**
     * Runs findViewById on the root for each required id, nesting every next lookup inside the
     * previous null check. The local id is reassigned before each lookup. When a check fails,
     * control falls out of all the nested blocks with id still holding the id that returned null,
     * and the code after the nest reports it.
     */
    public static PageToolbarBinding bind(View view) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException even when every child exists.
        ConstraintLayout rootView = (ConstraintLayout) view;
        // Left unassigned here. Every path that reaches the error report below passes through at
        // least the first assignment, so id is always set when it is read there.
        int id;
        id = R.id.iv_add_other;
        // findViewById checks the root itself and then its descendants and returns the first
        // match. If an id is duplicated in this tree, whichever view is found first gets bound.
        // Assigning to a typed local casts the generic result, so a view of an incompatible class
        // under an id throws ClassCastException here rather than being reported as missing.
        AppCompatImageView ivAddOther = view.findViewById(id) ;
        if (ivAddOther != null) {
            id = R.id.iv_outline;
            AppCompatImageView ivOutline = view.findViewById(id) ;
            if (ivOutline != null) {
                id = R.id.iv_page_back;
                AppCompatImageView ivPageBack = view.findViewById(id) ;
                if (ivPageBack != null) {
                    id = R.id.iv_page_export;
                    AppCompatImageView ivPageExport = view.findViewById(id) ;
                    if (ivPageExport != null) {
                        id = R.id.iv_page_menu;
                        AppCompatImageView ivPageMenu = view.findViewById(id) ;
                        if (ivPageMenu != null) {
                            id = R.id.iv_page_save;
                            AppCompatImageView ivPageSave = view.findViewById(id) ;
                            if (ivPageSave != null) {
                                id = R.id.iv_page_set;
                                AppCompatImageView ivPageSet = view.findViewById(id) ;
                                if (ivPageSet != null) {
                                    id = R.id.iv_redo;
                                    AppCompatImageView ivRedo = view.findViewById(id) ;
                                    if (ivRedo != null) {
                                        id = R.id.iv_undo;
                                        AppCompatImageView ivUndo =view.findViewById(id) ;
                                        if (ivUndo != null) {
                                            id = R.id.tv_page_editmode;
                                            TextView tvPageEditmode = view.findViewById(id) ;
                                            if (tvPageEditmode != null) {
                                                id = R.id.view_add_other;
                                                AppCompatImageView  viewAddOther = view.findViewById(id) ;
                                                if ( viewAddOther != null) {
                                                    id = R.id.view_back;
                                                    AppCompatImageView viewBack = view.findViewById(id) ;
                                                    if (viewBack != null) {
                                                        id = R.id.view_editmode;
                                                        AppCompatImageView viewEditmode = view.findViewById(id) ;
                                                        if (viewEditmode != null) {
                                                            id = R.id.view_intro_add_other;
                                                            View viewIntroAddOther = view.findViewById(id) ;
                                                            if (viewIntroAddOther != null) {
                                                                id = R.id.view_intro_page_ope;
                                                                View viewIntroPageOpe= view.findViewById(id) ;
                                                                if (viewIntroPageOpe != null) {
                                                                    id = R.id.view_intro_page_set;
                                                                    View viewIntroPageSet = view.findViewById(id) ;
                                                                    if (viewIntroPageSet != null) {
                                                                        id = R.id.view_menu;
                                                                        AppCompatImageView viewMenu = view.findViewById(id) ;
                                                                        if (viewMenu != null) {
                                                                            id = R.id.view_outline;
                                                                            AppCompatImageView viewOutline = view.findViewById(id) ;
                                                                            if (viewOutline != null) {
                                                                                id = R.id.view_page_export;
                                                                                AppCompatImageView viewPageExport = view.findViewById(id) ;
                                                                                if (viewPageExport != null) {
                                                                                    id = R.id.view_page_save;
                                                                                    AppCompatImageView viewPageSave = view.findViewById(id) ;
                                                                                    if (viewPageSave != null) {
                                                                                        id = R.id.view_page_set;
                                                                                        AppCompatImageView viewPageSet = view.findViewById(id) ;
                                                                                        if (viewPageSet != null) {
                                                                                            id = R.id.view_redo;
                                                                                            AppCompatImageView viewRedo = view.findViewById(id) ;
                                                                                            if (viewRedo != null) {
                                                                                                id = R.id.view_undo;
                                                                                                AppCompatImageView viewUndo = view.findViewById(id) ;
                                                                                                if (viewUndo != null) {
                                                                                                    // Reached only when all 23 child lookups succeeded.
                                                                                                    // The root is passed both as rootView and as
                                                                                                    // rootLayout.
                                                                                                    return new PageToolbarBinding(rootView,rootView, ivAddOther, ivOutline, ivPageBack, ivPageExport, ivPageMenu, ivPageSave, ivPageSet, ivRedo, ivUndo, tvPageEditmode, viewAddOther,
                                                                                                            viewBack, viewEditmode, viewIntroAddOther, viewIntroPageOpe, viewIntroPageSet, viewMenu, viewOutline, viewPageExport, viewPageSave, viewPageSet, viewRedo,viewUndo);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name. For example, if
        // iv_undo is absent while all earlier views exist, id still holds R.id.iv_undo here and
        // the message ends with id/iv_undo.
        String missingId = view.getResources().getResourceName(id);
        // An unchecked exception, so callers are not forced to catch it. A layout lacking any
        // required view fails at bind time instead of later, when a field would be used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
