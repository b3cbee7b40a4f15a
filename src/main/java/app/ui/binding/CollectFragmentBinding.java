/*
 * Gives callers typed references to the views of the collect fragment layout, so they do not
 * repeat lookups. Callers either call inflate, which inflates the layout and passes the new root
 * to bind, or pass an already inflated root to bind directly. bind checks that each required child
 * is present and builds the instance only when all of them are found. Otherwise it throws, naming
 * the first child that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

public final class CollectFragmentBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final EDStateViewStub emptyStateView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    public CollectFragmentBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout container,
        @NonNull RecyclerView ignoredRecyclerView,
        @NonNull EDStateViewStub emptyStateView,
        @NonNull SwipeRefreshLayout swipeRefreshLayout
    ) {
        // When built through bind, rootView and container hold the same object, because bind
        // passes the cast root for both.
        this.rootView = rootView;
        this.container = container;
        this.emptyStateView = emptyStateView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CollectFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // LayoutInflater is called with attachToRoot false so that it returns the new layout root
        // rather than the parent, while a non-null parent still supplies layout parameters.
        // Attaching by hand afterwards keeps that root available for bind.
        View root = inflater.inflate(R.layout.fragment_collect, parent, false);
        if (attachToParent) {
            // Passing true for attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CollectFragmentBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // The root is the container itself, so this cast throws ClassCastException unless the
            // layout's top view is a ConstraintLayout. It runs before any child lookup.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.recyclerview_collect_list;
            RecyclerView ignoredRecyclerView = (RecyclerView) rootView.findViewById(id);
            if (ignoredRecyclerView == null) {
                break missingId;
            }

            id = R.id.stub_empty_state;
            EDStateViewStub emptyStateView = (EDStateViewStub) rootView.findViewById(id);
            if (emptyStateView == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_collect;
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            return new CollectFragmentBinding(container, container, ignoredRecyclerView,
                    emptyStateView, swipeRefreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
