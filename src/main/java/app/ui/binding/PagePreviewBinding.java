/*
 * Wraps the fragment_page_preview layout: a ConstraintLayout holding a RecyclerView, a title text
 * and a line view. inflate builds the tree and bind finds the three children by ID. bind then
 * returns the binding or throws a NullPointerException that names the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class PagePreviewBinding {
    public final ConstraintLayout rootView;

    public final RecyclerView recyclerviewPagePreview;

    public final TextView tvPageTitle;

    public final View viewLinePage;

    public PagePreviewBinding(ConstraintLayout rootView, RecyclerView recyclerviewPagePreview,
            TextView tvPageTitle, View viewLinePage) {
        this.rootView = rootView;
        this.recyclerviewPagePreview = recyclerviewPagePreview;
        this.tvPageTitle = tvPageTitle;
        this.viewLinePage = viewLinePage;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true, the root is added to parent only after inflation, and a null
     * parent then throws at addView.
     */
    public static PagePreviewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_page_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast to ConstraintLayout only at the return, after all three lookups. A wrong
     * root type therefore shows as ClassCastException only when every child was found.
     */
    public static PagePreviewBinding bind(View rootView) {
        int id;
        // A break from any lookup skips the return and reaches the throw, with id still set to the
        // ID that failed.
        missingId: {
            id = R.id.recyclerview_page_preview;
            RecyclerView recyclerviewPagePreview = rootView.findViewById(id);
            if (recyclerviewPagePreview == null) {
                break missingId;
            }

            id = R.id.tv_page_title;
            TextView tvPageTitle = rootView.findViewById(id);
            if (tvPageTitle == null) {
                break missingId;
            }

            id = R.id.view_line_page;
            View viewLinePage = rootView.findViewById(id);
            if (viewLinePage == null) {
                break missingId;
            }

            return new PagePreviewBinding((ConstraintLayout) rootView, recyclerviewPagePreview, tvPageTitle,
                    viewLinePage);
        }
        // getResourceName gives the failed ID as package:type/entry, which the exception message
        // reports.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
