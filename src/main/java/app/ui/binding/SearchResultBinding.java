package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmasterg.R;

/**
 * Typed handles to activity_search_result_global, whose root must be a ConstraintLayout.
 */
public final class SearchResultBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout frameSearch;
    public final FrameLayout frameLoading;
    public final AppCompatImageView ivSearchCancel;
    public final AppCompatImageView ivClear;
    public final RecyclerView rv;
    public final NestedScrollView scrollView;
    public final TextView tvComment;
    public final TextView tvSearchTitle;
    public final EditText ediText;

    /**
     * Inflates with no parent and never attaches, as for an activity content view, so the root's
     * layout_* attributes are not resolved against a parent.
     */
    public static SearchResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached and adds the root afterwards, so the returned view is the layout root and
     * not parent. parent must be non-null when attachToParent is true.
     */
    public static SearchResultBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_search_result_global, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up thirteen ids in order and throws NullPointerException naming the first one missing.
     * Every one is required, including the title container, the empty-state image and layout, and
     * the progress bar, which no field keeps. Removing any of them from the layout makes bind
     * throw.
     */
    public static SearchResultBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.constraint_search_title;
            ConstraintLayout constraintSearchTitle = rootView.findViewById(id);
            if (constraintSearchTitle == null) {
                break missingId;
            }
            id = R.id.et_community_search;
            EditText ediText = rootView.findViewById(id);
            if (ediText == null) {
                break missingId;
            }
            id = R.id.frame_community_search;
            FrameLayout frameSearch = rootView.findViewById(id);
            if (frameSearch == null) {
                break missingId;
            }
            id = R.id.frame_loading;
            FrameLayout frameLoading = rootView.findViewById(id);
            if (frameLoading == null) {
                break missingId;
            }
            id = R.id.iv_empty_search;
            AppCompatImageView ivEmptySearch = rootView.findViewById(id);
            if (ivEmptySearch == null) {
                break missingId;
            }
            id = R.id.iv_search_cancel;
            AppCompatImageView ivSearchCancel = rootView.findViewById(id);
            if (ivSearchCancel == null) {
                break missingId;
            }
            id = R.id.iv_text_clear;
            AppCompatImageView ivClear = rootView.findViewById(id);
            if (ivClear == null) {
                break missingId;
            }
            id = R.id.ll_search_empty;
            LinearLayout layoutEmpty = rootView.findViewById(id);
            if (layoutEmpty == null) {
                break missingId;
            }
            id = R.id.progressBar_main;
            ProgressBar progressbar = rootView.findViewById(id);
            if (progressbar == null) {
                break missingId;
            }
            id = R.id.recycler_commend;
            RecyclerView rv = rootView.findViewById(id);
            if (rv == null) {
                break missingId;
            }
            id = R.id.scrollview_search;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.tv_comment_title;
            TextView tvComment = rootView.findViewById(id);
            if (tvComment == null) {
                break missingId;
            }
            id = R.id.tv_search_title;
            TextView tvSearchTitle = rootView.findViewById(id);
            if (tvSearchTitle == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeeded. The cast throws ClassCastException
            // if the layout root is not a ConstraintLayout.
            return new SearchResultBinding((ConstraintLayout) rootView, constraintSearchTitle,
                    ediText, frameSearch, frameLoading, ivEmptySearch, ivSearchCancel,
                    ivClear, layoutEmpty, progressbar, rv, scrollView, tvComment,
                    tvSearchTitle);
        }
        // getResourceName gives the full "package:type/entry" name, so the message identifies the
        // exact missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * No null checks happen here. Only bind guarantees non-null arguments.
     */
    public SearchResultBinding( ConstraintLayout rootView, ConstraintLayout constraintSearchTitle
            , EditText ediText, FrameLayout frameSearch, FrameLayout frameLoading,
                               AppCompatImageView ivEmptySearch, AppCompatImageView ivSearchCancel,
                               AppCompatImageView ivClear, LinearLayout layoutEmpty,
                               ProgressBar progressbar, RecyclerView rv, NestedScrollView scrollView,
                               TextView tvComment, TextView tvSearchTitle) {
        this.rootView = rootView;
        this.ediText = ediText;
        this.frameSearch = frameSearch;
        this.frameLoading = frameLoading;
        this.ivSearchCancel = ivSearchCancel;
        this.ivClear = ivClear;
        this.rv = rv;
        this.scrollView = scrollView;
        this.tvComment = tvComment;
        this.tvSearchTitle = tvSearchTitle;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
