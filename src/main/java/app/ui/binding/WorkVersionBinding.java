/*
 * Binds the activity_work_version layout. It holds back and create images, a RecyclerView, loading
 * and network-warning rows with a reload text, an EDStateViewStub, and a block with unlock images
 * and text. inflate builds the tree and hands its root, which must be a ConstraintLayout, to bind.
 * bind checks every required ID in a fixed order. It returns one holder whose fields all point
 * into that tree, or throws a NullPointerException naming the first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

public final class WorkVersionBinding {
    /**
     * After bind, rootView and rootLayout hold the same object, since bind passes the cast root
     * for both.
     */
    public final ConstraintLayout rootView;

    public final ConstraintLayout rootLayout;

    /**
     * Found under ID constraint_to_unlock.
     */
    public final ConstraintLayout constraintToUnlock;

    /**
     * Found under ID frame_loading. MainActivityBinding uses the same constant without conflict,
     * because each lookup is scoped to its own binding's root.
     */
    public final FrameLayout frameLoading;

    public final AppCompatImageView ivHistoryToUnlockBg;

    public final AppCompatImageView ivWorkVersionBack;

    public final AppCompatImageView ivWorkVersionCreate;

    public final LinearLayout llVersionLoading;

    public final LinearLayout llVersionNetWarn;

    public final RecyclerView recyclerviewWorkVersionList;

    /**
     * Cast to EDStateViewStub, so a view of another class under stub_empty_state throws
     * ClassCastException at the assignment.
     */
    public final EDStateViewStub stubEmptyState;

    public final TextView tvHistoryToUnlock;

    public final TextView tvLoadAgain;

    /**
     * Found under ID tv_net_warm.
     */
    public final TextView tvNetWarm;

    /**
     * Found under ID tv_work_version_line.
     */
    public final TextView tvWorkVersionLine;

    public final TextView tvWorkVersionTitle;

    /**
     * Takes views that bind has already found and does no checks of its own. The image, layout and
     * TextView arguments each share a type, so they must follow bind's order; a swap would compile
     * and mislabel the fields.
     */
    public WorkVersionBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
            @NonNull ConstraintLayout constraintToUnlock, @NonNull FrameLayout frameLoading,
            @NonNull AppCompatImageView ivHistoryToUnlockBg,
            @NonNull AppCompatImageView ivUnlockVip,
            @NonNull AppCompatImageView ivWorkVersionBack,
            @NonNull AppCompatImageView ivWorkVersionCreate, @NonNull LinearLayout llVersionLoading,
            @NonNull LinearLayout llVersionNetWarn,
            @NonNull RecyclerView recyclerviewWorkVersionList,
            @NonNull EDStateViewStub stubEmptyState, @NonNull TextView tvHistoryToUnlock,
            @NonNull TextView tvLoadAgain, @NonNull TextView tvNetWarm,
            @NonNull TextView tvWorkVersionLine, @NonNull TextView tvWorkVersionTitle) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.constraintToUnlock = constraintToUnlock;
        this.frameLoading = frameLoading;
        this.ivHistoryToUnlockBg = ivHistoryToUnlockBg;
        this.ivWorkVersionBack = ivWorkVersionBack;
        this.ivWorkVersionCreate = ivWorkVersionCreate;
        this.llVersionLoading = llVersionLoading;
        this.llVersionNetWarn = llVersionNetWarn;
        this.recyclerviewWorkVersionList = recyclerviewWorkVersionList;
        this.stubEmptyState = stubEmptyState;
        this.tvHistoryToUnlock = tvHistoryToUnlock;
        this.tvLoadAgain = tvLoadAgain;
        this.tvNetWarm = tvNetWarm;
        this.tvWorkVersionLine = tvWorkVersionLine;
        this.tvWorkVersionTitle = tvWorkVersionTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WorkVersionBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from one and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WorkVersionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout root rather than parent, which is
        // what bind needs. A given parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_work_version, parent, false);
        // parent must be non-null on this branch, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WorkVersionBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so the error path can name the view whose lookup
        // returned null.
        int id;
        missingId: {
            // Cast before any lookup, so a root of another type throws ClassCastException and the
            // missing-view message never appears for it.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.constraint_to_unlock;
            ConstraintLayout constraintToUnlock = rootView.findViewById(id);
            if (constraintToUnlock == null) {
                break missingId;
            }

            id = R.id.frame_loading;
            FrameLayout frameLoading = rootView.findViewById(id);
            if (frameLoading == null) {
                break missingId;
            }

            id = R.id.iv_history_to_unlock_bg;
            AppCompatImageView ivHistoryToUnlockBg = rootView.findViewById(id);
            if (ivHistoryToUnlockBg == null) {
                break missingId;
            }

            id = R.id.iv_unlock_vip;
            // iv_unlock_vip is required; if it is absent, bind stops here with the missing-view
            // error.
            AppCompatImageView ivUnlockVip = rootView.findViewById(id);
            if (ivUnlockVip == null) {
                break missingId;
            }

            id = R.id.iv_work_version_back;
            AppCompatImageView ivWorkVersionBack = rootView.findViewById(id);
            if (ivWorkVersionBack == null) {
                break missingId;
            }

            id = R.id.iv_work_version_create;
            AppCompatImageView ivWorkVersionCreate = rootView.findViewById(id);
            if (ivWorkVersionCreate == null) {
                break missingId;
            }

            id = R.id.ll_version_loading;
            LinearLayout llVersionLoading = rootView.findViewById(id);
            if (llVersionLoading == null) {
                break missingId;
            }

            id = R.id.ll_version_net_warn;
            LinearLayout llVersionNetWarn = rootView.findViewById(id);
            if (llVersionNetWarn == null) {
                break missingId;
            }

            id = R.id.recyclerview_work_version_list;
            // Cast to RecyclerView at the assignment, so any view class that is not a RecyclerView
            // under this ID throws ClassCastException.
            RecyclerView recyclerviewWorkVersionList = rootView.findViewById(id);
            if (recyclerviewWorkVersionList == null) {
                break missingId;
            }

            id = R.id.stub_empty_state;
            EDStateViewStub stubEmptyState = rootView.findViewById(id);
            if (stubEmptyState == null) {
                break missingId;
            }

            id = R.id.tv_history_to_unlock;
            TextView tvHistoryToUnlock = rootView.findViewById(id);
            if (tvHistoryToUnlock == null) {
                break missingId;
            }

            id = R.id.tv_load_again;
            TextView tvLoadAgain = rootView.findViewById(id);
            if (tvLoadAgain == null) {
                break missingId;
            }

            id = R.id.tv_net_warm;
            TextView tvNetWarm = rootView.findViewById(id);
            if (tvNetWarm == null) {
                break missingId;
            }

            id = R.id.tv_work_version_line;
            TextView tvWorkVersionLine = rootView.findViewById(id);
            if (tvWorkVersionLine == null) {
                break missingId;
            }

            id = R.id.tv_work_version_title;
            TextView tvWorkVersionTitle = rootView.findViewById(id);
            if (tvWorkVersionTitle == null) {
                break missingId;
            }

            // rootLayout fills both root parameters, which makes the rootView and rootLayout
            // fields identical.
            return new WorkVersionBinding(rootLayout, rootLayout, constraintToUnlock, frameLoading,
                    ivHistoryToUnlockBg, ivUnlockVip, ivWorkVersionBack, ivWorkVersionCreate, llVersionLoading,
                    llVersionNetWarn, recyclerviewWorkVersionList, stubEmptyState, tvHistoryToUnlock, tvLoadAgain,
                    tvNetWarm, tvWorkVersionLine, tvWorkVersionTitle);
        }
        // Example: with tv_load_again absent, id equals R.id.tv_load_again and the message names
        // it. tv_net_warm and the later IDs are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
