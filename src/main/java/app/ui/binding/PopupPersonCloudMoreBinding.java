/*
 * Holds direct references to the views of the popup_person_cloud_more layout, whose root is a
 * LinearLayoutCompat. inflate builds the tree from R.layout.popup_person_cloud_more, adds it to a
 * parent when asked and passes the new root to bind. bind looks up each required ID in a fixed
 * order, throws naming the first absent one, and otherwise casts the root and builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/**
 * Only bind checks the views; the public constructor stores its arguments as given.
 */
public final class PopupPersonCloudMoreBinding {
    /**
     * The view passed to bind, cast to LinearLayoutCompat after all lookups succeed; getRoot
     * returns it.
     */
    @NonNull
    public final LinearLayoutCompat rootView;

    /**
     * Bound from R.id.constraintSort, the first ID bind checks, so its absence is reported before
     * any other.
     */
    @NonNull
    public final ConstraintLayout constraintSort;
    @NonNull
    public final AppCompatImageView ivSortName;
    @NonNull
    public final AppCompatImageView ivSortNameIcon;
    @NonNull
    public final AppCompatImageView ivSortTime;
    @NonNull
    public final AppCompatImageView ivSortTimeIcon;
    @NonNull
    public final TextView popupImportFile;
    @NonNull
    public final TextView popupNewFolder;
    @NonNull
    public final TextView popupSortName;
    @NonNull
    public final TextView popupSortTime;
    @NonNull
    public final TextView tvLineSort;
    @NonNull
    public final TextView tvLineSortText;
    /**
     * The four view fields are held as plain View, so bind casts none of them and accepts any view
     * type under their IDs.
     */
    @NonNull
    public final View viewCreateFolder;
    @NonNull
    public final View viewImportFile;
    @NonNull
    public final View viewSortName;
    @NonNull
    public final View viewSortTime;

    // ivCreateFolder and ivImportFile are accepted but not kept.
    public PopupPersonCloudMoreBinding(@NonNull LinearLayoutCompat rootView,
                                       @NonNull ConstraintLayout constraintSort,
                                       @NonNull AppCompatImageView ivCreateFolder,
                                       @NonNull AppCompatImageView ivImportFile,
                                       @NonNull AppCompatImageView ivSortName,
                                       @NonNull AppCompatImageView ivSortNameIcon,
                                       @NonNull AppCompatImageView ivSortTime,
                                       @NonNull AppCompatImageView ivSortTimeIcon,
                                       @NonNull TextView popupImportFile,
                                       @NonNull TextView popupNewFolder,
                                       @NonNull TextView popupSortName,
                                       @NonNull TextView popupSortTime,
                                       @NonNull TextView tvLineSort,
                                       @NonNull TextView tvLineSortText,
                                       @NonNull View viewCreateFolder,
                                       @NonNull View viewImportFile,
                                       @NonNull View viewSortName,
                                       @NonNull View viewSortTime) {
        // Parameters map to same-named fields; the two image views without fields have already
        // been checked for presence in bind.
        this.rootView = rootView;
        this.constraintSort = constraintSort;
        this.ivSortName = ivSortName;
        this.ivSortNameIcon = ivSortNameIcon;
        this.ivSortTime = ivSortTime;
        this.ivSortTimeIcon = ivSortTimeIcon;
        this.popupImportFile = popupImportFile;
        this.popupNewFolder = popupNewFolder;
        this.popupSortName = popupSortName;
        this.popupSortTime = popupSortTime;
        this.tvLineSort = tvLineSort;
        this.tvLineSortText = tvLineSortText;
        this.viewCreateFolder = viewCreateFolder;
        this.viewImportFile = viewImportFile;
        this.viewSortName = viewSortName;
        this.viewSortTime = viewSortTime;
    }

    /**
     * Returns the stored LinearLayoutCompat, the same object given to bind.
     */
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    /**
     * No parent: the root is not attached and gets no layout params from a parent.
     */
    @NonNull
    public static PopupPersonCloudMoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupPersonCloudMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_person_cloud_more, parent, false);
        // parent must be non-null when attachToParent is true; inflate itself never attaches, so
        // bind receives the new root, not parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupPersonCloudMoreBinding bind(@NonNull View rootView) {
        // Declared outside the block so the ID in use at a failed lookup survives the break for
        // the message below.
        int id;
        missingId:
        {
            id = R.id.constraintSort;
            // The cast runs before the null check, so a non-ConstraintLayout under this ID throws
            // ClassCastException instead of the missing-view error.
            ConstraintLayout constraintSort = (ConstraintLayout) rootView.findViewById(id);
            if (constraintSort == null) {
                break missingId;
            }

            id = R.id.iv_create_folder;
            AppCompatImageView ivCreateFolder = (AppCompatImageView) rootView.findViewById(id);
            if (ivCreateFolder == null) {
                break missingId;
            }

            id = R.id.iv_import_file;
            AppCompatImageView ivImportFile = (AppCompatImageView) rootView.findViewById(id);
            if (ivImportFile == null) {
                break missingId;
            }

            id = R.id.iv_sort_name;
            AppCompatImageView ivSortName = (AppCompatImageView) rootView.findViewById(id);
            if (ivSortName == null) {
                break missingId;
            }

            id = R.id.iv_sort_name_icon;
            AppCompatImageView ivSortNameIcon = (AppCompatImageView) rootView.findViewById(id);
            if (ivSortNameIcon == null) {
                break missingId;
            }

            id = R.id.iv_sort_time;
            AppCompatImageView ivSortTime = (AppCompatImageView) rootView.findViewById(id);
            if (ivSortTime == null) {
                break missingId;
            }

            id = R.id.iv_sort_time_icon;
            AppCompatImageView ivSortTimeIcon = (AppCompatImageView) rootView.findViewById(id);
            if (ivSortTimeIcon == null) {
                break missingId;
            }

            id = R.id.popup_import_file;
            TextView popupImportFile = (TextView) rootView.findViewById(id);
            if (popupImportFile == null) {
                break missingId;
            }

            id = R.id.popup_new_folder;
            TextView popupNewFolder = (TextView) rootView.findViewById(id);
            if (popupNewFolder == null) {
                break missingId;
            }

            id = R.id.popup_sort_name;
            TextView popupSortName = (TextView) rootView.findViewById(id);
            if (popupSortName == null) {
                break missingId;
            }

            id = R.id.popup_sort_time;
            TextView popupSortTime = (TextView) rootView.findViewById(id);
            if (popupSortTime == null) {
                break missingId;
            }

            id = R.id.tv_line_sort;
            TextView tvLineSort = (TextView) rootView.findViewById(id);
            if (tvLineSort == null) {
                break missingId;
            }

            id = R.id.tv_line_sort_text;
            TextView tvLineSortText = (TextView) rootView.findViewById(id);
            if (tvLineSortText == null) {
                break missingId;
            }

            id = R.id.view_create_folder;
            View viewCreateFolder = rootView.findViewById(id);
            if (viewCreateFolder == null) {
                break missingId;
            }

            id = R.id.view_import_file;
            View viewImportFile = rootView.findViewById(id);
            if (viewImportFile == null) {
                break missingId;
            }

            id = R.id.view_sort_name;
            View viewSortName = rootView.findViewById(id);
            if (viewSortName == null) {
                break missingId;
            }

            id = R.id.view_sort_time;
            View viewSortTime = rootView.findViewById(id);
            if (viewSortTime == null) {
                break missingId;
            }

            // Reached only after every lookup succeeds; the root cast throws ClassCastException if
            // the layout root is not a LinearLayoutCompat.
            return new PopupPersonCloudMoreBinding((LinearLayoutCompat) rootView, constraintSort, ivCreateFolder, ivImportFile, ivSortName, ivSortNameIcon, ivSortTime, ivSortTimeIcon, popupImportFile, popupNewFolder, popupSortName, popupSortTime, tvLineSort, tvLineSortText, viewCreateFolder, viewImportFile, viewSortName, viewSortTime);
        }
        // Example: if only view_sort_time is absent, every earlier lookup passes, id is
        // R.id.view_sort_time at the break, and the message ends with a full name of the form
        // package:id/view_sort_time.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
