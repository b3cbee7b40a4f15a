/*
 * Holds typed references to the views of the share fragment: a loading frame, a list, an
 * EDStateViewStub and a SwipeRefreshLayout. inflate builds fragment_share and passes its root to
 * bind. bind checks five ids in order and throws naming the first absent one. Only after every
 * lookup succeeds is the root cast to ConstraintLayout and the binding constructed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

public final class FragmentShareBinding {
    public final ConstraintLayout rootLayout;

    public final FrameLayout loadingFrame;

    public final RecyclerView sharesList;

    public final EDStateViewStub emptyStateStub;

    public final SwipeRefreshLayout refreshLayout;

    /**
     * Argument order follows bind's lookup order. The ProgressBar found under loading_share is
     * passed third.
     */
    public FragmentShareBinding(ConstraintLayout rootView,
            FrameLayout loadingFrame,
            ProgressBar loadingShare,
            RecyclerView sharesList,
            EDStateViewStub emptyStateStub,
            SwipeRefreshLayout refreshLayout) {
        this.rootLayout = rootView;
        this.loadingFrame = loadingFrame;
        this.sharesList = sharesList;
        this.emptyStateStub = emptyStateStub;
        this.refreshLayout = refreshLayout;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static FragmentShareBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentShareBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // framelayout_loading is the same id the recharge layout uses. The lookup is limited
            // to this tree, so it finds this layout's frame.
            id = R.id.framelayout_loading;
            FrameLayout framelayoutLoading = (FrameLayout) rootView.findViewById(id);
            if (framelayoutLoading == null) {
                break missingId;
            }
            id = R.id.loading_share;
            ProgressBar loadingShare = (ProgressBar) rootView.findViewById(id);
            if (loadingShare == null) {
                break missingId;
            }
            id = R.id.recyclerview_share_list;
            RecyclerView recyclerviewShareList = (RecyclerView) rootView.findViewById(id);
            if (recyclerviewShareList == null) {
                break missingId;
            }
            id = R.id.stub_empty_state;
            // The result is cast to EDStateViewStub, so a view with this id but of another type
            // throws ClassCastException rather than the missing-view error.
            EDStateViewStub stubEmptyState = (EDStateViewStub) rootView.findViewById(id);
            if (stubEmptyState == null) {
                break missingId;
            }
            id = R.id.swipe_refresh_share;
            SwipeRefreshLayout swipeRefreshShare = (SwipeRefreshLayout) rootView.findViewById(id);
            if (swipeRefreshShare == null) {
                break missingId;
            }

            return new FragmentShareBinding((ConstraintLayout) rootView, framelayoutLoading, loadingShare,
                    recyclerviewShareList, stubEmptyState, swipeRefreshShare);
        }
        // Example: if swipe_refresh_share is the only absent id, the first four checks pass, and
        // the message names swipe_refresh_share.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
