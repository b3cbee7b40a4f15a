/*
 * Holds the root of fragment_page_image and its recycler_page_image list. inflate builds the
 * layout, and bind checks the one required child, throwing with its resource name if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class PageImageBinding {
    public final ConstraintLayout rootView;

    public final RecyclerView recyclerView;

    public PageImageBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public static PageImageBinding bind(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_page_image);
        // The check runs before the root is cast, so a missing list reports the ID rather than a
        // ClassCastException.
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(R.id.recycler_page_image);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new PageImageBinding((ConstraintLayout) rootView, recyclerView);
    }

    public static PageImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching so the layout root, not the parent, reaches bind. The parent
        // gets it through addView only when asked.
        View root = inflater.inflate(R.layout.fragment_page_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
