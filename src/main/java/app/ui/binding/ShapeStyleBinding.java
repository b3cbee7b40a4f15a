/*
 * Wraps the fragment_shape_style layout: a ConstraintLayout root with a constraint_title group, a
 * back icon, a title, a line view and a RecyclerView. inflate produces the tree and hands it to
 * bind. bind checks five IDs in order and returns the binding or throws with the first missing
 * ID's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class ShapeStyleBinding {
    public final ConstraintLayout rootView;

    public final AppCompatImageView ivBack;

    public final RecyclerView recyclerShapeStyle;

    public final TextView tvTitle;

    public final View viewLine;

    /**
     * constraintTitle arrives as a parameter, but no field keeps it. bind still requires
     * constraint_title to be present.
     */
    public ShapeStyleBinding(ConstraintLayout rootView, ConstraintLayout constraintTitle,
            AppCompatImageView ivBack, RecyclerView recyclerShapeStyle, TextView tvTitle,
            View viewLine) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.recyclerShapeStyle = recyclerShapeStyle;
        this.tvTitle = tvTitle;
        this.viewLine = viewLine;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent without attaching, and adds the root to parent only when
     * attachToParent is true. A null parent in that case throws at addView.
     */
    public static ShapeStyleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_shape_style, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ShapeStyleBinding bind(View rootView) {
        int id;
        missingId: {
            // This lookup comes first, so a layout without constraint_title fails before any other
            // check.
            id = R.id.constraint_title;
            ConstraintLayout constraintTitle = rootView.findViewById(id);
            if (constraintTitle == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.recycler_shape_style;
            RecyclerView recyclerShapeStyle = rootView.findViewById(id);
            if (recyclerShapeStyle == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.view_line;
            // findViewById searches only this root's subtree, so the view_line ID, which
            // GeneratedOneclickBinding also looks up, resolves to this layout's view.
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after every lookup has passed.
            return new ShapeStyleBinding((ConstraintLayout) rootView, constraintTitle, ivBack,
                    recyclerShapeStyle, tvTitle, viewLine);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the failed ID's name as package:type/entry.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
