/*
 * Holds final references to the views of the activity_webfile layout: ConstraintLayouts, a
 * CoordinatorLayout, a FrameLayout, image views, a RecyclerView, text views and an
 * EDStateViewStub. Two inflate paths lead to bind. The one-argument form inflates with no parent
 * and no attaching, while the three-argument form can attach to a parent. bind looks up fifteen
 * children by id in a fixed order. It either builds the binding around the ConstraintLayout root
 * or throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.custom_view.EDStateViewStub;
import com.melnoro.mindmasterg.R;

public final class WebFileBinding {
    /**
     * The layout's top view, which bind casts to ConstraintLayout only after all fifteen child
     * lookups succeed.
     */
    public final ConstraintLayout rootView;

    public final ConstraintLayout constraintFileOpe;

    public final ConstraintLayout constraintSelect;

    public final CoordinatorLayout coordinatorFileOpe;

    public final FrameLayout frameFileOpe;

    public final AppCompatImageView ivCancelSelect;

    public final AppCompatImageView ivFileBack;

    public final AppCompatImageView ivFileSearch;

    public final AppCompatImageView ivMore;

    public final AppCompatImageView ivUnlock;

    public final RecyclerView recyclerWebfile;

    public final EDStateViewStub stubEmptyState;

    public final TextView tvAllSelect;

    public final TextView tvCloudTitle;

    public final TextView tvSelectNum;

    /**
     * Assigns the already-resolved views directly, with no lookup or null check; bind is what
     * makes every stored reference non-null.
     */
    public WebFileBinding(ConstraintLayout rootView,
            ConstraintLayout constraintFileOpe,
            ConstraintLayout constraintFileTop, ConstraintLayout constraintSelect,
            CoordinatorLayout coordinatorFileOpe, FrameLayout frameFileOpe,
            AppCompatImageView ivCancelSelect, AppCompatImageView ivFileBack,
            AppCompatImageView ivFileSearch, AppCompatImageView ivMore,
            AppCompatImageView ivUnlock, RecyclerView recyclerWebfile,
            EDStateViewStub stubEmptyState, TextView tvAllSelect,
            TextView tvCloudTitle, TextView tvSelectNum) {
        this.rootView = rootView;
        this.constraintFileOpe = constraintFileOpe;
        this.constraintSelect = constraintSelect;
        this.coordinatorFileOpe = coordinatorFileOpe;
        this.frameFileOpe = frameFileOpe;
        this.ivCancelSelect = ivCancelSelect;
        this.ivFileBack = ivFileBack;
        this.ivFileSearch = ivFileSearch;
        this.ivMore = ivMore;
        this.ivUnlock = ivUnlock;
        this.recyclerWebfile = recyclerWebfile;
        this.stubEmptyState = stubEmptyState;
        this.tvAllSelect = tvAllSelect;
        this.tvCloudTitle = tvCloudTitle;
        this.tvSelectNum = tvSelectNum;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the inflater has nothing to build layout params from, so the root's own
     * layout_ attributes are not applied. Because attachToParent is false, the null parent never
     * reaches addView.
     */
    public static WebFileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WebFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the returned view is the inflated root that bind requires;
        // addView below does any attaching and fails with a NullPointerException if parent is
        // null.
        View root = inflater.inflate(R.layout.activity_webfile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findViewById searches rootView and its descendants and returns null for an absent id. Each
     * non-null result is assigned to its declared class, so a view of another class raises a
     * ClassCastException rather than the missing-id error.
     */
    public static WebFileBinding bind(View rootView) {
        // Reassigned before each lookup, so the error path knows which id was being sought when
        // the break happened.
        int id;
        missingId: {
            // Lookups run in this order; when several ids are absent, only the first in this order
            // appears in the exception.
            id = R.id.constraint_file_ope;
            ConstraintLayout constraintFileOpe = rootView.findViewById(id);
            if (constraintFileOpe == null) {
                break missingId;
            }

            id = R.id.constraint_file_top;
            ConstraintLayout constraintFileTop = rootView.findViewById(id);
            if (constraintFileTop == null) {
                break missingId;
            }

            id = R.id.constraint_select;
            ConstraintLayout constraintSelect = rootView.findViewById(id);
            if (constraintSelect == null) {
                break missingId;
            }

            id = R.id.coordinator_file_ope;
            CoordinatorLayout coordinatorFileOpe = rootView.findViewById(id);
            if (coordinatorFileOpe == null) {
                break missingId;
            }

            id = R.id.frame_file_ope;
            FrameLayout frameFileOpe = rootView.findViewById(id);
            if (frameFileOpe == null) {
                break missingId;
            }

            id = R.id.iv_cancel_select;
            AppCompatImageView ivCancelSelect = rootView.findViewById(id);
            if (ivCancelSelect == null) {
                break missingId;
            }

            id = R.id.iv_file_back;
            AppCompatImageView ivFileBack = rootView.findViewById(id);
            if (ivFileBack == null) {
                break missingId;
            }

            id = R.id.iv_file_search;
            AppCompatImageView ivFileSearch = rootView.findViewById(id);
            if (ivFileSearch == null) {
                break missingId;
            }

            id = R.id.iv_more;
            AppCompatImageView ivMore = rootView.findViewById(id);
            if (ivMore == null) {
                break missingId;
            }

            id = R.id.iv_unlock;
            AppCompatImageView ivUnlock = rootView.findViewById(id);
            if (ivUnlock == null) {
                break missingId;
            }

            id = R.id.recycler_webfile;
            RecyclerView recyclerWebfile = rootView.findViewById(id);
            if (recyclerWebfile == null) {
                break missingId;
            }

            id = R.id.stub_empty_state;
            EDStateViewStub stubEmptyState = rootView.findViewById(id);
            if (stubEmptyState == null) {
                break missingId;
            }

            id = R.id.tv_all_select;
            TextView tvAllSelect = rootView.findViewById(id);
            if (tvAllSelect == null) {
                break missingId;
            }

            id = R.id.tv_cloud_title;
            TextView tvCloudTitle = rootView.findViewById(id);
            if (tvCloudTitle == null) {
                break missingId;
            }

            id = R.id.tv_select_num;
            TextView tvSelectNum = rootView.findViewById(id);
            if (tvSelectNum == null) {
                break missingId;
            }

            // The root cast is the last step, so a root of the wrong class surfaces here as a
            // ClassCastException, and only when every child id was found.
            return new WebFileBinding((ConstraintLayout) rootView, constraintFileOpe, constraintFileTop, constraintSelect, coordinatorFileOpe, frameFileOpe, ivCancelSelect, ivFileBack, ivFileSearch, ivMore, ivUnlock, recyclerWebfile, stubEmptyState, tvAllSelect, tvCloudTitle, tvSelectNum);
        }
        // getResourceName expands the numeric id into its package:type/entry name for the message
        // and throws Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
