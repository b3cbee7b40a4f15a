/*
 * Gives callers typed references to the views of R.layout.fragment_clipart_group_detail. inflate
 * inflates the layout and hands the root to bind. bind casts the root, looks up four children by
 * id, and builds the binding only when all of them are present.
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

public final class ClipartGroupDetailBinding {
    public final ConstraintLayout rootView;

    public final View divider;

    public final AppCompatImageView ivBack;

    public final RecyclerView recyclerView;

    public final TextView tvTitle;

    public ClipartGroupDetailBinding(ConstraintLayout rootView, ConstraintLayout root, View divider,
            AppCompatImageView ivBack, RecyclerView recyclerView, TextView tvTitle) {
        this.rootView = rootView;
        this.divider = divider;
        this.ivBack = ivBack;
        this.recyclerView = recyclerView;
        this.tvTitle = tvTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate variant here, so callers always supply a parent, which may be null
     * only when attachToParent is false.
     */
    public static ClipartGroupDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the inflater build layout parameters for the root, while the attach
        // flag is handled by hand below.
        View root = inflater.inflate(R.layout.fragment_clipart_group_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ClipartGroupDetailBinding bind(View rootView) {
        // Looks up each required child in turn; a missing one leaves the block with its id.
        int id;
        missingId: {
            // The cast comes before any lookup. A root that is not a ConstraintLayout therefore
            // throws ClassCastException straight away, and no missing-view message is produced.
            ConstraintLayout root = (ConstraintLayout) rootView;

            // Lookups run in this order, and the first absent id ends the block and is named in
            // the exception.
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.iv_back;
            AppCompatImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // Both the first argument and root are the same rootView object, cast to
            // ConstraintLayout.
            return new ClipartGroupDetailBinding((ConstraintLayout) rootView, root, divider, ivBack,
                    recyclerView, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
