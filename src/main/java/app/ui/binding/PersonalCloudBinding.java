package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

/**
 * Holds direct references to the views of the personal cloud layout so callers skip repeated
 * lookups. The references keep the whole view tree reachable for as long as the binding is.
 */
public final class PersonalCloudBinding {
    public final RelativeLayout rootView;

    public final FrameLayout frameShowMsg;
    public final FrameLayout framelayoutLoading;
    public final ProgressBar progressBarCloud;
    public final RecyclerView recyclerviewPersonalList;
    public final EDStateViewStub stubEmptyState;
    public final SwipeRefreshLayout swipeRefreshPersonal;

    public PersonalCloudBinding(RelativeLayout rootView, FrameLayout frameShowMsg, FrameLayout framelayoutLoading, ConstraintLayout personal_root, ProgressBar progressBarCloud, RecyclerView recyclerviewPersonalList,
                                EDStateViewStub stubEmptyState, SwipeRefreshLayout swipeRefreshPersonal) {
        this.rootView = rootView;

        this.frameShowMsg = frameShowMsg;
        this.framelayoutLoading = framelayoutLoading;
        this.progressBarCloud = progressBarCloud;
        this.recyclerviewPersonalList = recyclerviewPersonalList;
        this.stubEmptyState = stubEmptyState;
        this.swipeRefreshPersonal = swipeRefreshPersonal;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Every ID below is required. Lookups run in the order shown and stop at the first null
     * result, so later IDs are never checked.
     */
    public static PersonalCloudBinding bind(View view) {
        int id;
        id = R.id.frame_show_msg;
        FrameLayout frameShowMsg = view.findViewById(id);
        if (frameShowMsg != null) {
            id = R.id.framelayout_loading;
            FrameLayout framelayoutLoading = view.findViewById(id);
            if (framelayoutLoading != null) {
                id = R.id.personal_root;
                ConstraintLayout personal_root = view.findViewById(id);
                if (personal_root != null) {
                    id = R.id.progressBar_cloud;
                    ProgressBar progressBarCloud = view.findViewById(id);
                    if (progressBarCloud != null) {
                        id = R.id.recyclerview_personal_list;
                        RecyclerView recyclerviewPersonalList = view.findViewById(id);
                        if (recyclerviewPersonalList != null) {
                            id = R.id.stub_empty_state;
                            EDStateViewStub stubEmptyState = view.findViewById(id);
                            if (stubEmptyState != null) {
                                id = R.id.swipe_refresh_personal;
                                SwipeRefreshLayout swipeRefreshPersonal = view.findViewById(id);
                                if (swipeRefreshPersonal != null) {
                                    // The root is cast only after all lookups succeed, so a root
                                    // that is not a RelativeLayout throws ClassCastException
                                    // instead of the missing-view error.
                                    return new PersonalCloudBinding((RelativeLayout) view, frameShowMsg, framelayoutLoading, personal_root, progressBarCloud, recyclerviewPersonalList, stubEmptyState, swipeRefreshPersonal);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the lookup that failed, so the message names that view in the form
        // package:id/entry.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PersonalCloudBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                               boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root that bind expects. A
        // non-null parent still supplies the layout params.
        View inflate = layoutInflater.inflate(R.layout.fragment_personal_cloud, viewGroup, false);
        // When attachToParent is true the parent must be non-null. The view is added before bind
        // runs, so a bind failure leaves it attached.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
