/*
 * Binds a popup layout whose root is a ShadowLinearLayout, exposing that root and 15 of its child
 * views as public final fields. inflate builds the tree detached, adds it to the parent only when
 * asked, and then hands it to bind. bind looks up 20 ids in a fixed order and throws a
 * NullPointerException naming the first one that is absent. Five of the looked-up views are
 * required but not kept, so the layout must still contain constraintSort, iv_create_folder,
 * iv_import_file, iv_sort_name_icon and iv_sort_time_icon.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.edbase.common.ShadowLinearLayout;
import com.melnoro.mindmasterg.R;

public final class PopupDropboxCloudMoreBinding {
    /**
     * This is the same object that bind received, cast to ShadowLinearLayout. getRoot returns it
     * unchanged.
     */
    public final ShadowLinearLayout rootView;

    public final AppCompatImageView ivAccount;

    public final AppCompatImageView ivSortName;

    public final AppCompatImageView ivSortTime;

    public final TextView popupAccount;

    public final TextView popupImportFile;

    public final TextView popupNewFolder;

    public final TextView popupSortName;

    public final TextView popupSortTime;

    public final TextView tvLineSort;

    public final TextView tvLineSortText;

    public final View viewAccount;

    public final View viewCreateFolder;

    public final View viewImportFile;

    public final View viewSortName;

    public final View viewSortTime;

    /**
     * Parameters follow the same alphabetical id order as the lookups in bind, and bind's call
     * relies on that order. Many parameters share a type, so reordering them here without matching
     * the call would still compile but silently swap views between fields.
     */
    public PopupDropboxCloudMoreBinding(ShadowLinearLayout rootView,
            ConstraintLayout constraintSort, AppCompatImageView ivAccount,
            AppCompatImageView ivCreateFolder, AppCompatImageView ivImportFile,
            AppCompatImageView ivSortName, AppCompatImageView ivSortNameIcon,
            AppCompatImageView ivSortTime, AppCompatImageView ivSortTimeIcon,
            TextView popupAccount, TextView popupImportFile,
            TextView popupNewFolder, TextView popupSortName,
            TextView popupSortTime, TextView tvLineSort,
            TextView tvLineSortText, View viewAccount,
            View viewCreateFolder, View viewImportFile, View viewSortName,
            View viewSortTime) {
        this.rootView = rootView;
        this.ivAccount = ivAccount;
        this.ivSortName = ivSortName;
        this.ivSortTime = ivSortTime;
        this.popupAccount = popupAccount;
        this.popupImportFile = popupImportFile;
        this.popupNewFolder = popupNewFolder;
        this.popupSortName = popupSortName;
        this.popupSortTime = popupSortTime;
        this.tvLineSort = tvLineSort;
        this.tvLineSortText = tvLineSortText;
        this.viewAccount = viewAccount;
        this.viewCreateFolder = viewCreateFolder;
        this.viewImportFile = viewImportFile;
        this.viewSortName = viewSortName;
        this.viewSortTime = viewSortTime;
    }

    public ShadowLinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent is passed to the inflater so the root's layout params are generated for that parent,
     * while attaching is deferred to the explicit addView. When attachToParent is true, parent
     * must be non-null or addView throws NullPointerException.
     */
    public static PopupDropboxCloudMoreBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_dropbox_cloud_more, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so it stays attached to parent even if bind then
            // throws for a missing id.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root itself is never looked up. It is cast only when building the result, so a wrong
     * root type surfaces as ClassCastException only after all 20 ids are found.
     */
    public static PopupDropboxCloudMoreBinding bind(View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // constraintSort is discarded by the constructor but still checked first, so its
            // absence aborts the bind before any other lookup.
            id = R.id.constraintSort;
            ConstraintLayout constraintSort = rootView.findViewById(R.id.constraintSort);
            if (constraintSort == null) {
                break missingId;
            }

            id = R.id.iv_account;
            AppCompatImageView ivAccount = rootView.findViewById(R.id.iv_account);
            if (ivAccount == null) {
                break missingId;
            }

            id = R.id.iv_create_folder;
            AppCompatImageView ivCreateFolder = rootView.findViewById(R.id.iv_create_folder);
            if (ivCreateFolder == null) {
                break missingId;
            }

            id = R.id.iv_import_file;
            AppCompatImageView ivImportFile = rootView.findViewById(R.id.iv_import_file);
            if (ivImportFile == null) {
                break missingId;
            }

            id = R.id.iv_sort_name;
            AppCompatImageView ivSortName = rootView.findViewById(R.id.iv_sort_name);
            if (ivSortName == null) {
                break missingId;
            }

            id = R.id.iv_sort_name_icon;
            AppCompatImageView ivSortNameIcon = rootView.findViewById(R.id.iv_sort_name_icon);
            if (ivSortNameIcon == null) {
                break missingId;
            }

            id = R.id.iv_sort_time;
            AppCompatImageView ivSortTime = rootView.findViewById(R.id.iv_sort_time);
            if (ivSortTime == null) {
                break missingId;
            }

            id = R.id.iv_sort_time_icon;
            AppCompatImageView ivSortTimeIcon = rootView.findViewById(R.id.iv_sort_time_icon);
            if (ivSortTimeIcon == null) {
                break missingId;
            }

            id = R.id.popup_account;
            TextView popupAccount = rootView.findViewById(R.id.popup_account);
            if (popupAccount == null) {
                break missingId;
            }

            id = R.id.popup_import_file;
            TextView popupImportFile = rootView.findViewById(R.id.popup_import_file);
            if (popupImportFile == null) {
                break missingId;
            }

            id = R.id.popup_new_folder;
            TextView popupNewFolder = rootView.findViewById(R.id.popup_new_folder);
            if (popupNewFolder == null) {
                break missingId;
            }

            id = R.id.popup_sort_name;
            TextView popupSortName = rootView.findViewById(R.id.popup_sort_name);
            if (popupSortName == null) {
                break missingId;
            }

            id = R.id.popup_sort_time;
            TextView popupSortTime = rootView.findViewById(R.id.popup_sort_time);
            if (popupSortTime == null) {
                break missingId;
            }

            id = R.id.tv_line_sort;
            TextView tvLineSort = rootView.findViewById(R.id.tv_line_sort);
            if (tvLineSort == null) {
                break missingId;
            }

            id = R.id.tv_line_sort_text;
            TextView tvLineSortText = rootView.findViewById(R.id.tv_line_sort_text);
            if (tvLineSortText == null) {
                break missingId;
            }

            id = R.id.view_account;
            View viewAccount = rootView.findViewById(R.id.view_account);
            if (viewAccount == null) {
                break missingId;
            }

            id = R.id.view_create_folder;
            View viewCreateFolder = rootView.findViewById(R.id.view_create_folder);
            if (viewCreateFolder == null) {
                break missingId;
            }

            id = R.id.view_import_file;
            View viewImportFile = rootView.findViewById(R.id.view_import_file);
            if (viewImportFile == null) {
                break missingId;
            }

            id = R.id.view_sort_name;
            View viewSortName = rootView.findViewById(R.id.view_sort_name);
            if (viewSortName == null) {
                break missingId;
            }

            id = R.id.view_sort_time;
            View viewSortTime = rootView.findViewById(R.id.view_sort_time);
            if (viewSortTime == null) {
                break missingId;
            }

            // This is the only place the root's type is checked.
            return new PopupDropboxCloudMoreBinding((ShadowLinearLayout) rootView, constraintSort,
                    ivAccount, ivCreateFolder, ivImportFile, ivSortName, ivSortNameIcon, ivSortTime,
                    ivSortTimeIcon, popupAccount, popupImportFile, popupNewFolder, popupSortName,
                    popupSortTime, tvLineSort, tvLineSortText, viewAccount, viewCreateFolder,
                    viewImportFile, viewSortName, viewSortTime);
        }
        // The message ends with the package:type/entry name of the failing id, for example one
        // ending in id/iv_sort_time_icon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
