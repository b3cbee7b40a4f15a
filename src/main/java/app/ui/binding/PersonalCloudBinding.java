/*
 * Binds the personal cloud fragment layout. inflate builds the view tree from that layout and
 * hands it to bind, which looks up seven required children by id and stores them, with the root,
 * in final fields. Lookups are nested, so the first missing child ends the search and is reported
 * by name in a NullPointerException. The root is cast to RelativeLayout only after all children
 * are found.
 */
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

public final class PersonalCloudBinding {
    public final RelativeLayout rootView;

    public final FrameLayout frameShowMsg;
    public final ConstraintLayout rootLayout;
    public final FrameLayout loadingLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final EDStateViewStub emptyView;
    public final SwipeRefreshLayout refreshLayout;

    /**
     * Parameter order differs from field order: the loading FrameLayout comes third and the
     * ConstraintLayout stored as rootLayout comes fourth, and bind passes them in that order.
     * Values are stored as given with no null checks.
     */
    public PersonalCloudBinding(RelativeLayout rootView, FrameLayout frameShowMsg, FrameLayout loadingLayout, ConstraintLayout personal_root, ProgressBar progressBar, RecyclerView recyclerView,
                                EDStateViewStub emptyView, SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;

        this.frameShowMsg = frameShowMsg;
        this.rootLayout = personal_root;
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.refreshLayout = refreshLayout;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static PersonalCloudBinding bind(View view) {
        int id;
        id = R.id.frame_show_msg;
        FrameLayout frameShowMsg = view.findViewById(id);
        if (frameShowMsg != null) {
            id = R.id.framelayout_loading;
            FrameLayout loadingLayout = view.findViewById(id);
            if (loadingLayout != null) {
                id = R.id.personal_root;
                ConstraintLayout personal_root = view.findViewById(id);
                if (personal_root != null) {
                    id = R.id.progressBar_cloud;
                    ProgressBar progressBar = view.findViewById(id);
                    if (progressBar != null) {
                        id = R.id.recyclerview_personal_list;
                        RecyclerView recyclerView = view.findViewById(id);
                        if (recyclerView != null) {
                            id = R.id.stub_empty_state;
                            EDStateViewStub emptyView = view.findViewById(id);
                            if (emptyView != null) {
                                id = R.id.swipe_refresh_personal;
                                SwipeRefreshLayout refreshLayout = view.findViewById(id);
                                if (refreshLayout != null) {
                                    // The RelativeLayout cast happens here, after every lookup, so
                                    // a wrong root type shows up as ClassCastException only when
                                    // no child is missing.
                                    return new PersonalCloudBinding((RelativeLayout) view, frameShowMsg, loadingLayout, personal_root, progressBar, recyclerView, emptyView, refreshLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the first id whose lookup returned null. For example, a layout without
        // swipe_refresh_personal but with all earlier children yields a message ending with
        // id/swipe_refresh_personal.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PersonalCloudBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                               boolean attachToParent) {
        // Inflating with attachToParent false makes the call return the new root rather than the
        // parent, while a non-null viewGroup still supplies its layout params. The view is then
        // added by hand when requested. Because bind runs after addView, a missing child throws
        // with the view already attached to the parent.
        View inflate = layoutInflater.inflate(R.layout.fragment_personal_cloud, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
