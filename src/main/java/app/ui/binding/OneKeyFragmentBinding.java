/*
 * Binds the fragment_one_key layout, which needs only a ProgressBar under its ConstraintLayout
 * root, and exposes that root through getRoot. inflate builds the tree and hands the new root to
 * bind. bind checks for progress_loading and either returns the holder or throws a
 * NullPointerException naming that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class OneKeyFragmentBinding {

    public final ConstraintLayout rootView;


    public OneKeyFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout rootLayout, @NonNull ProgressBar progressLoading) {
        this.rootView = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OneKeyFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the new root rather than parent. parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_one_key, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OneKeyFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast comes first, so a root of another type throws ClassCastException before the
            // progress bar is checked.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.progress_loading;
            ProgressBar progressLoading = rootView.findViewById(id);
            if (progressLoading == null) {
                break missingId;
            }

            // The same root object is passed for both layout parameters.
            return new OneKeyFragmentBinding(rootLayout, rootLayout, progressLoading);
        }
        // Only one ID is checked, so when this runs id is always R.id.progress_loading.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
