/*
 * Binds the fragment_insert_file layout, whose root must be a ConstraintLayout holding a
 * RecyclerView with id recycler_file; inflate builds the layout and hands the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class InsertFileBinding {
    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerFile;

    public InsertFileBinding(ConstraintLayout rootLayout, RecyclerView recyclerFile) {
        this.rootLayout = rootLayout;
        this.recyclerFile = recyclerFile;
    }

    /**
     * Only one child is required; if recycler_file is absent, the method throws with its resource
     * name before the root is ever cast.
     */
    public static InsertFileBinding bind(View rootView) {
        RecyclerView recyclerFile = (RecyclerView) rootView.findViewById(R.id.recycler_file);
        if (recyclerFile != null) {
            return new InsertFileBinding((ConstraintLayout) rootView, recyclerFile);
        }
        int id = R.id.recycler_file;
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static InsertFileBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.fragment_insert_file, viewGroup, false);
        // A true attachToParent needs a non-null viewGroup, since addView is called on it.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRootView() {
        return rootLayout;
    }
}
