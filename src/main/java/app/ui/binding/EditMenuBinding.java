/*
 * Holds typed references to the views of an edit-menu layout so callers can reach each child
 * without repeated lookups. A caller passes an already-inflated root to bind. bind looks up each
 * child by resource ID in a fixed order, then hands them all, with the root, to the constructor,
 * and the instance does not change afterwards. If a lookup returns null, bind throws at once and
 * names that ID, so later IDs are never checked. No inflate method exists here, so inflating the
 * layout is up to the caller.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class EditMenuBinding {
    /**
     * The same object that was passed to bind, cast to ConstraintLayout; getRoot returns it
     * unchanged.
     */
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintBack;

    public final LinearLayout constraintMenu;

    public final AppCompatImageView ivMenuExport;

    public final AppCompatImageView ivMenuFunction;

    public final AppCompatImageView ivMenuOutline;

    public final AppCompatImageView ivMenuPen;

    public final AppCompatImageView ivMenuPenVip;

    public final AppCompatImageView ivMenuSave;

    public final AppCompatImageView ivPageBack;

    public final TextView tvPageEditmode;

    public final View viewSelectMenu;

    /**
     * Only assigns fields and checks nothing, so a complete set of non-null views comes from bind,
     * not from this constructor.
     */
    public EditMenuBinding(ConstraintLayout rootView, ConstraintLayout constraintBack,
                           LinearLayout constraintMenu, AppCompatImageView ivMenuExport,
                           AppCompatImageView ivMenuFunction, AppCompatImageView ivMenuOutline,
                           AppCompatImageView ivMenuPen, AppCompatImageView ivMenuPenVip,
                           AppCompatImageView ivMenuSave, AppCompatImageView ivPageBack,
                           TextView tvPageEditmode, View viewSelectMenu) {
        this.rootView = rootView;
        this.constraintBack = constraintBack;
        this.constraintMenu = constraintMenu;
        this.ivMenuExport = ivMenuExport;
        this.ivMenuFunction = ivMenuFunction;
        this.ivMenuOutline = ivMenuOutline;
        this.ivMenuPen = ivMenuPen;
        this.ivMenuPenVip = ivMenuPenVip;
        this.ivMenuSave = ivMenuSave;
        this.ivPageBack = ivPageBack;
        this.tvPageEditmode = tvPageEditmode;
        this.viewSelectMenu = viewSelectMenu;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static EditMenuBinding bind(View rootView) {
        // Assigned just before each lookup, so when a lookup returns null and control leaves the
        // block, it still holds the ID that failed.
        int id;
        // Labelled block: a successful run returns from inside it, so the code after the block
        // runs only when a break reports a missing view.
        missingId: {
            id = R.id.constraint_back;
            // findViewById searches the root and its descendants. The first null ends the checks,
            // so if constraint_back and constraint_menu are both absent, the message names only
            // constraint_back.
            ConstraintLayout constraintBack = rootView.findViewById(id);
            if (constraintBack == null) {
                break missingId;
            }

            id = R.id.constraint_menu;
            LinearLayout constraintMenu = rootView.findViewById(id);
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

            id = R.id.iv_menu_outline;
            AppCompatImageView ivMenuOutline = rootView.findViewById(id);
            if (ivMenuOutline == null) {
                break missingId;
            }

            id = R.id.iv_menu_pen;
            AppCompatImageView ivMenuPen = rootView.findViewById(id);
            if (ivMenuPen == null) {
                break missingId;
            }

            id = R.id.iv_menu_pen_vip;
            AppCompatImageView ivMenuPenVip = rootView.findViewById(id);
            if (ivMenuPenVip == null) {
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

            // The cast runs only after every lookup has succeeded. A root that is not a
            // ConstraintLayout fails here with ClassCastException rather than the missing-view
            // message.
            return new EditMenuBinding((ConstraintLayout) rootView, constraintBack, constraintMenu, ivMenuExport,
                ivMenuFunction, ivMenuOutline, ivMenuPen, ivMenuPenVip, ivMenuSave, ivPageBack, tvPageEditmode,
                viewSelectMenu);
        }
        // Turns the failed integer ID back into its full resource name for the message.
        // getResourceName itself throws Resources.NotFoundException if these resources do not know
        // the ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
