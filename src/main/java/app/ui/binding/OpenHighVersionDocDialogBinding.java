/*
 * Binds the dialog layout R.layout.dialog_open_high_version_doc. inflate builds the tree, and bind
 * finds six views by id and casts the root to ConstraintLayout. The holder keeps the root, the
 * remind checkbox, the cancel text, the title-content text and two views typed only as View. A
 * missing id ends bind with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmasterg.R;

public final class OpenHighVersionDocDialogBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CustomCheckBox remindCheckBox;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView tvTitleConatent;

    @NonNull
    public final View viewHorizontalGuide;

    @NonNull
    public final View viewRoot;

    /**
     * bind passes the same cast root twice, once as rootView and once as root.
     */
    public OpenHighVersionDocDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull CustomCheckBox remindCheckBox, @NonNull ConstraintLayout root,
            @NonNull LinearLayout llTitle, @NonNull TextView cancelText,
            @NonNull TextView tvTitleConatent, @NonNull View viewHorizontalGuide,
            @NonNull View viewRoot) {
        this.rootView = rootView;
        this.remindCheckBox = remindCheckBox;
        this.cancelText = cancelText;
        this.tvTitleConatent = tvTitleConatent;
        this.viewHorizontalGuide = viewHorizontalGuide;
        this.viewRoot = viewRoot;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OpenHighVersionDocDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_open_high_version_doc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OpenHighVersionDocDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.checkbox_remind;
            CustomCheckBox remindCheckBox = rootView.findViewById(id);
            if (remindCheckBox == null) {
                break missingId;
            }

            // The cast sits between lookups, so a root that is not a ConstraintLayout throws
            // ClassCastException here, after checkbox_remind was found but before ll_title is
            // checked.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.ll_title;
            LinearLayout llTitle = rootView.findViewById(id);
            if (llTitle == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView cancelText = rootView.findViewById(id);
            if (cancelText == null) {
                break missingId;
            }

            id = R.id.tv_title_conatent;
            TextView tvTitleConatent = rootView.findViewById(id);
            if (tvTitleConatent == null) {
                break missingId;
            }

            // view_horizontal_guide and view_root are typed only as View, so a view of any class
            // under these ids passes, and callers must cast to reach subtype methods.
            id = R.id.view_horizontal_guide;
            View viewHorizontalGuide = rootView.findViewById(id);
            if (viewHorizontalGuide == null) {
                break missingId;
            }

            // findViewById matches the view it is called on as well as its descendants, so
            // viewRoot is rootView itself if the root carries view_root, and a child view
            // otherwise.
            id = R.id.view_root;
            View viewRoot = rootView.findViewById(id);
            if (viewRoot == null) {
                break missingId;
            }

            // root here is the same object already cast above, so both constructor arguments refer
            // to the one view.
            return new OpenHighVersionDocDialogBinding((ConstraintLayout) rootView, remindCheckBox,
                    root, llTitle, cancelText, tvTitleConatent, viewHorizontalGuide, viewRoot);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
