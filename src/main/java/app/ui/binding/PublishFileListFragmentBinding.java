/*
 * Wraps the publish-file list layout: inflate builds R.layout.fragment_publish_file_list, bind
 * checks for its single RecyclerView under recycler_publish_list, and the holder exposes that list
 * and the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

public final class PublishFileListFragmentBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView publishList;

    public PublishFileListFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView publishList) {
        this.rootView = rootView;
        this.publishList = publishList;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PublishFileListFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root, which bind expects;
        // adding it to parent, if requested, happens next.
        View root = inflater.inflate(R.layout.fragment_publish_file_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PublishFileListFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.recycler_publish_list;
            RecyclerView publishList = rootView.findViewById(id);
            if (publishList == null) {
                break missingId;
            }

            // With one required view, bind can fail in two ways: a missing recycler_publish_list
            // falls through to the throw below, and a root that is not a ConstraintLayout throws
            // ClassCastException at this cast.
            return new PublishFileListFragmentBinding((ConstraintLayout) rootView, publishList);
        }
        // id holds the first required view that was not found
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
