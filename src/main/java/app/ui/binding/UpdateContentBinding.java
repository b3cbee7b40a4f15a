/*
 * Wraps an update-list item that has one image and two text views. inflate builds the layout
 * without attaching it, optionally adds it to a parent, and calls bind. bind looks up the image,
 * then the content text, then the title, and throws naming the first ID that is missing. The
 * one-argument inflate gives a view with no parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

/** View binding for the item_update_content layout. */
public final class UpdateContentBinding {
    /**
     * The view passed to bind, cast to ConstraintLayout; getRoot returns it.
     */
    public final ConstraintLayout rootView;

    public final AppCompatImageView pictureView;

    public final TextView contentText;

    public final TextView titleText;

    public UpdateContentBinding(ConstraintLayout rootView, AppCompatImageView pictureView,
                                TextView contentText, TextView titleText) {
        this.rootView = rootView;
        this.pictureView = pictureView;
        this.contentText = contentText;
        this.titleText = titleText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static UpdateContentBinding bind(View rootView) {
        int id;
        // Labelled block: success returns inside it, so the exception below is reached only
        // through a break, with id holding the failed lookup.
        missingId: {
            id = R.id.iv_picture;
            AppCompatImageView pictureView = rootView.findViewById(id);
            if (pictureView == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView contentText = rootView.findViewById(id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout, even after
            // all three lookups succeed.
            return new UpdateContentBinding((ConstraintLayout) rootView, pictureView, contentText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static UpdateContentBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no parent-derived layout params, and false keeps it
        // unattached, so the caller must place the view itself.
        return inflate(inflater, null, false);
    }

    public static UpdateContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself, and addView below
        // attaches it only when asked. parent must then be non-null.
        View root = inflater.inflate(R.layout.item_update_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
