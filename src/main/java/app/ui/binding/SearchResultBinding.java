/*
 * Inflates or wraps the activity_search_result_global layout and exposes the views that callers
 * use as typed fields. Both inflate forms end in bind, which checks thirteen child IDs in order
 * and throws, naming the first one that is absent. Once all of them pass, bind casts the root to
 * ConstraintLayout and builds the instance. The root is reached through getRootLayout rather than
 * the getRootView used by the other bindings here.
 */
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

public final class SearchResultBinding {
    public final ConstraintLayout rootView;
    public final FrameLayout searchFrame;
    public final FrameLayout loadingFrame;
    public final AppCompatImageView searchCancelImage;
    public final AppCompatImageView clearTextImage;
    public final RecyclerView commendList;
    public final NestedScrollView scrollView;
    public final TextView commentTitle;
    public final TextView searchTitle;
    /**
     * EditText from et_community_search; bind requires it to exist but never reads or changes its
     * content.
     */
    public final EditText searchInput;

    public static SearchResultBinding inflate(LayoutInflater inflater) {
        // A null parent means no layout params come from a parent, and passing false keeps the
        // inflate overload from calling addView on null.
        return inflate(inflater, null, false);
    }

    public static SearchResultBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is never forwarded to the inflater; attaching happens through addView, so
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_search_result_global, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A new wrapper is built on each call, so binding the same root twice gives two instances that
     * share the same view objects.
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
            EditText searchInput = rootView.findViewById(id);
            if (searchInput == null) {
                break missingId;
            }
            id = R.id.frame_community_search;
            FrameLayout searchFrame = rootView.findViewById(id);
            if (searchFrame == null) {
                break missingId;
            }
            id = R.id.frame_loading;
            FrameLayout loadingFrame = rootView.findViewById(id);
            if (loadingFrame == null) {
                break missingId;
            }
            // The empty-state image, the empty-state layout and the progress bar are required just
            // like the stored views. A missing one makes bind throw before any later ID is tried.
            id = R.id.iv_empty_search;
            AppCompatImageView ivEmptySearch = rootView.findViewById(id);
            if (ivEmptySearch == null) {
                break missingId;
            }
            id = R.id.iv_search_cancel;
            AppCompatImageView searchCancelImage = rootView.findViewById(id);
            if (searchCancelImage == null) {
                break missingId;
            }
            id = R.id.iv_text_clear;
            AppCompatImageView clearTextImage = rootView.findViewById(id);
            if (clearTextImage == null) {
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
            // Typed as RecyclerView; a view with this ID of another type raises ClassCastException
            // at the assignment instead of taking the break.
            RecyclerView commendList = rootView.findViewById(id);
            if (commendList == null) {
                break missingId;
            }
            id = R.id.scrollview_search;
            NestedScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.tv_comment_title;
            TextView commentTitle = rootView.findViewById(id);
            if (commentTitle == null) {
                break missingId;
            }
            id = R.id.tv_search_title;
            TextView searchTitle = rootView.findViewById(id);
            if (searchTitle == null) {
                break missingId;
            }

            // The root cast happens only after all thirteen lookups. The constructor arguments are
            // positional and several share a type, so their order must keep matching the parameter
            // list.
            return new SearchResultBinding((ConstraintLayout) rootView, constraintSearchTitle,
                    searchInput, searchFrame, loadingFrame, ivEmptySearch, searchCancelImage,
                    clearTextImage, layoutEmpty, progressbar, commendList, scrollView, commentTitle,
                    searchTitle);
        }
        // Reached only by a break, with id naming the lookup that failed; the message carries that
        // ID's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Takes every looked-up view, in exactly the order bind passes them.
     */
    public SearchResultBinding( ConstraintLayout rootView, ConstraintLayout constraintSearchTitle
            , EditText searchInput, FrameLayout searchFrame, FrameLayout loadingFrame,
                               AppCompatImageView ivEmptySearch, AppCompatImageView searchCancelImage,
                               AppCompatImageView clearTextImage, LinearLayout layoutEmpty,
                               ProgressBar progressbar, RecyclerView commendList, NestedScrollView scrollView,
                               TextView commentTitle, TextView searchTitle) {
        this.rootView = rootView;
        this.searchInput = searchInput;
        this.searchFrame = searchFrame;
        this.loadingFrame = loadingFrame;
        this.searchCancelImage = searchCancelImage;
        this.clearTextImage = clearTextImage;
        this.commendList = commendList;
        this.scrollView = scrollView;
        this.commentTitle = commentTitle;
        this.searchTitle = searchTitle;
    }

    /**
     * Returns the same object that was passed to bind as the root.
     */
    public ConstraintLayout getRootLayout() {
        return rootView;
    }
}
