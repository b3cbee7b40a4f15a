/*
 * Holds typed references to the views of one generated-options list item: a mark icon, an option
 * name and a divider. inflate builds item_generated_options and hands the root to bind, which
 * requires three ids and throws naming the first missing one. parent is used for layout params
 * even when the item is not attached to it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ItemGeneratedOptionsBinding {
    public final ConstraintLayout rootLayout;

    public final AppCompatImageView markIcon;

    public final TextView optionsNameText;

    public final View dividerLine;

    /**
     * bind passes the same root twice. rootLayout is set from the first argument.
     */
    public ItemGeneratedOptionsBinding(ConstraintLayout rootView,
            ConstraintLayout rootView1,
            AppCompatImageView ivMark,
            TextView optionsNameText,
            View dividerLine) {
        this.rootLayout = rootView;
        this.markIcon = ivMark;
        this.optionsNameText = optionsNameText;
        this.dividerLine = dividerLine;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ItemGeneratedOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_generated_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemGeneratedOptionsBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Casting before any lookup means a root that is not a ConstraintLayout throws
            // ClassCastException ahead of any missing-id check.
            ConstraintLayout rootView1 = (ConstraintLayout) rootView;
            id = R.id.iv_mark;
            AppCompatImageView ivMark = (AppCompatImageView) rootView.findViewById(id);
            if (ivMark == null) {
                break missingId;
            }
            id = R.id.tv_options_name;
            TextView tvOptionsName = (TextView) rootView.findViewById(id);
            if (tvOptionsName == null) {
                break missingId;
            }
            // view_line is also used in the generated-options fragment layout. Here it resolves
            // within this item's tree only.
            id = R.id.view_line;
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            return new ItemGeneratedOptionsBinding((ConstraintLayout) rootView, rootView1, ivMark, tvOptionsName,
                    viewLine);
        }
        // Example: an item layout lacking tv_options_name leaves id at R.id.tv_options_name, so
        // that name is in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
