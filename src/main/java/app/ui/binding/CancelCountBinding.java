/*
 * Gives callers typed references to the views of R.layout.activity_cancel_count. Either inflate
 * variant inflates the layout and passes it to bind. bind requires each of the five looked-up ids
 * and returns a binding only when every one of them is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class CancelCountBinding {
    public final ConstraintLayout rootView;

    public final FrameLayout frameLoading;

    public final ImageView ivBack;

    public final TextView tvTitle;

    public final WebView webCancelCount;

    public CancelCountBinding(ConstraintLayout rootView, FrameLayout frameLoading,
            ImageView ivBack, ProgressBar progressBarShow, TextView tvTitle,
            WebView webCancelCount) {
        this.rootView = rootView;
        this.frameLoading = frameLoading;
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
        this.webCancelCount = webCancelCount;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The parent is null and attach is false, so the root is returned without any container layout
     * parameters.
     */
    public static CancelCountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CancelCountBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is never attached by the inflater. When attachToParent is true, it is added
        // below, and parent must be non-null.
        View root = inflater.inflate(R.layout.activity_cancel_count, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CancelCountBinding bind(View rootView) {
        // Looks up each required child in turn; a missing one leaves the block with its id.
        int id;
        // The ids are checked in a fixed order, so if both iv_back and tv_title are absent, only
        // iv_back is reported.
        missingId: {
            id = R.id.frame_loading;
            FrameLayout frameLoading = rootView.findViewById(id);
            if (frameLoading == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.progressBar_show;
            ProgressBar progressBarShow = rootView.findViewById(id);
            if (progressBarShow == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.web_cancel_count;
            WebView webCancelCount = rootView.findViewById(id);
            if (webCancelCount == null) {
                break missingId;
            }

            // The root passed to bind must be a ConstraintLayout, otherwise this cast throws
            // ClassCastException.
            return new CancelCountBinding((ConstraintLayout) rootView, frameLoading, ivBack,
                    progressBarShow, tvTitle, webCancelCount);
        }
        // The numeric id of the first absent view becomes its resource name, and that name goes
        // into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
