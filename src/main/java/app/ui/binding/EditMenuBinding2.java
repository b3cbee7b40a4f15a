/*
 * Wraps an already inflated menu-bar view tree by finding each required child view by id and
 * holding the results in public final fields. Only bind creates an instance from a view tree. It
 * checks the views in a fixed order and throws as soon as one is absent, so a binding it returns
 * never has a null field. The constructor just stores its arguments, and getRoot hands back the
 * same root that bind was given.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * A view binding class for the page menu bar with its back and menu containers,
 * menu action icons and edit-mode label.
 * <p>
 * This class provides direct access to the views within the layout, avoiding the need for
 * repetitive {@code findViewById()} calls. An instance of this class is obtained
 * by binding to an existing view hierarchy.
 */
public final class EditMenuBinding2 {

    /**
     * The view passed to bind, cast to ConstraintLayout. Every lookup in bind searches from this
     * view.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout constraintBack;

    @NonNull
    public final ConstraintLayout constraintMenu;

    @NonNull
    public final AppCompatImageView ivMenuExport;

    @NonNull
    public final AppCompatImageView ivMenuFunction;

    @NonNull
    public final AppCompatImageView ivMenuMap;

    @NonNull
    public final AppCompatImageView ivMenuSave;

    @NonNull
    public final AppCompatImageView ivPageBack;

    @NonNull
    public final TextView tvPageEditmode;

    /**
     * Typed only as View, so callers must cast it themselves if they need a more specific class.
     */
    @NonNull
    public final View viewSelectMenu;

    /**
     * Stores each argument as given, with no checks of its own; bind is the path that makes sure
     * none of them is null.
     */
    public EditMenuBinding2(@NonNull ConstraintLayout rootView,
                            @NonNull ConstraintLayout constraintBack,
                            @NonNull ConstraintLayout constraintMenu,
                            @NonNull AppCompatImageView ivMenuExport,
                            @NonNull AppCompatImageView ivMenuFunction,
                            @NonNull AppCompatImageView ivMenuMap,
                            @NonNull AppCompatImageView ivMenuSave,
                            @NonNull AppCompatImageView ivPageBack,
                            @NonNull TextView tvPageEditmode,
                            @NonNull View viewSelectMenu) {
        this.rootView = rootView;
        this.constraintBack = constraintBack;
        this.constraintMenu = constraintMenu;
        this.ivMenuExport = ivMenuExport;
        this.ivMenuFunction = ivMenuFunction;
        this.ivMenuMap = ivMenuMap;
        this.ivMenuSave = ivMenuSave;
        this.ivPageBack = ivPageBack;
        this.tvPageEditmode = tvPageEditmode;
        this.viewSelectMenu = viewSelectMenu;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditMenuBinding2 bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it still names the view that
        // was not found.
        int id;
        // Labeled block: a missing view breaks out to the throw below, while success returns from
        // inside, so the code after the block runs only on failure.
        missingId:
        {
            // Lookups run in this order and stop at the first miss. If constraint_back and
            // constraint_menu exist but iv_menu_export does not, id is left at R.id.iv_menu_export
            // and the later views are never searched.
            id = R.id.constraint_back;
            ConstraintLayout constraintBack = rootView.findViewById(id);
            if (constraintBack == null) {
                break missingId;
            }

            id = R.id.constraint_menu;
            ConstraintLayout constraintMenu = rootView.findViewById(id);
            if (constraintMenu == null) {
                break missingId;
            }

            id = R.id.iv_menu_export;
            AppCompatImageView ivMenuExport = rootView.findViewById(id);
            if (ivMenuExport == null) {
                break missingId;
            }

            id = R.id.iv_menu_function;
            AppCompatImageView ivMenuFunction = rootView.findViewById(id);
            if (ivMenuFunction == null) {
                break missingId;
            }

            id = R.id.iv_menu_map;
            AppCompatImageView ivMenuMap = rootView.findViewById(id);
            if (ivMenuMap == null) {
                break missingId;
            }

            id = R.id.iv_menu_save;
            AppCompatImageView ivMenuSave = rootView.findViewById(id);
            if (ivMenuSave == null) {
                break missingId;
            }

            id = R.id.iv_page_back;
            AppCompatImageView ivPageBack = rootView.findViewById(id);
            if (ivPageBack == null) {
                break missingId;
            }

            id = R.id.tv_page_editmode;
            TextView tvPageEditmode = rootView.findViewById(id);
            if (tvPageEditmode == null) {
                break missingId;
            }

            id = R.id.view_select_menu;
            View viewSelectMenu = rootView.findViewById(id);
            if (viewSelectMenu == null) {
                break missingId;
            }

            // The cast requires the root itself to be a ConstraintLayout. Any other root class
            // fails here with ClassCastException, even when every child view was found.
            return new EditMenuBinding2((ConstraintLayout) rootView, constraintBack, constraintMenu,
                    ivMenuExport, ivMenuFunction, ivMenuMap, ivMenuSave, ivPageBack, tvPageEditmode,
                    viewSelectMenu);
        }
        // Turns the numeric id into its full resource name, so the error says which view the
        // layout lacks instead of printing a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
