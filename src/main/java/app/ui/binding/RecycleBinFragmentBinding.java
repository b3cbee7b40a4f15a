/*
 * Binds the recycle bin fragment layout. It holds a loading overlay with a progress bar, the item
 * list, an empty-state stub and a swipe-refresh container. bind resolves the IDs in a fixed order
 * and throws with the name of the first one missing. inflate creates the layout, optionally
 * attaches it and delegates to bind. rootView and rootLayout are the same root ConstraintLayout.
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

public final class RecycleBinFragmentBinding {
    public final ConstraintLayout rootView;

    public final FrameLayout framelayoutRecyclebinLoading;

    public final ConstraintLayout rootLayout;

    public final RecyclerView recycleviewRecycleBinList;

    public final EDStateViewStub stubEmptyState;

    public final SwipeRefreshLayout swipeRefreshRecycleBin;

    /**
     * Takes the views in the order bind finds them. The first and fourth arguments are both the
     * root, and the progress bar is the third.
     */
    public RecycleBinFragmentBinding(ConstraintLayout constraintLayout,
                                     FrameLayout frameLayout,
                                     ProgressBar progressBar,
                                     ConstraintLayout constraintLayout2,
                                     RecyclerView recyclerView,
                                     EDStateViewStub eDStateViewStub,
                                     SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = constraintLayout;
        this.framelayoutRecyclebinLoading = frameLayout;
        this.rootLayout = constraintLayout2;
        this.recycleviewRecycleBinList = recyclerView;
        this.stubEmptyState = eDStateViewStub;
        this.swipeRefreshRecycleBin = swipeRefreshLayout;
    }

    public static RecycleBinFragmentBinding bind(View view) {
        // i always names the lookup in progress. If framelayout_recyclebin_loading is missing, the
        // exception names it without touching the other IDs.
        int i = R.id.framelayout_recyclebin_loading;
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.framelayout_recyclebin_loading);
        if (frameLayout != null) {
            i = R.id.loading_recyclebin;
            // The progress bar is checked before the root is cast, so when it is missing the
            // missing-view message wins over a possible ClassCastException.
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading_recyclebin);
            if (progressBar != null) {
                ConstraintLayout constraintLayout = (ConstraintLayout) view;
                i = R.id.recycleview_recycle_bin_list;
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_recycle_bin_list);
                if (recyclerView != null) {
                    i = R.id.stub_empty_state;
                    // Cast to the custom stub type, so a view of another class with this ID fails
                    // with ClassCastException rather than the missing-view message.
                    EDStateViewStub eDStateViewStub = (EDStateViewStub) view.findViewById(R.id.stub_empty_state);
                    if (eDStateViewStub != null) {
                        i = R.id.swipe_refresh_recycle_bin;
                        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_recycle_bin);
                        if (swipeRefreshLayout != null) {
                            // The root goes in both the first and fourth positions, which makes
                            // rootView and rootLayout refer to one view.
                            return new RecycleBinFragmentBinding(constraintLayout, frameLayout, progressBar, constraintLayout, recyclerView, eDStateViewStub, swipeRefreshLayout);
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null, with i holding that ID.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static RecycleBinFragmentBinding inflate(LayoutInflater inflater,
                                                    ViewGroup parent,
                                                    boolean attachToParent) {
        // Inflating with attach set to false returns the ConstraintLayout root that bind casts,
        // and the parent is only used for layout params.
        View root = inflater.inflate(R.layout.fragment_recycle_bin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root ConstraintLayout, the same object as rootLayout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
