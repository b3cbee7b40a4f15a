/*
 * Inflates or wraps a list-item layout and exposes its root, a CardView and an image view as typed
 * fields. inflate builds the view tree and hands it to bind. bind looks up the two child IDs and
 * throws, naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnoro.mindmasterg.R;

public final class ItemLayoutBinding {
    public final ConstraintLayout rootView;
    public final CardView cardItem;
    public final ConstraintLayout contentLayout;
    public final AppCompatImageView shapeImage;

    public static ItemLayoutBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToParent false, so parent only supplies layout params.
        // Attaching is done by the addView below, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_layout_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemLayoutBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.card_item;
            CardView cardItem = rootView.findViewById(id);
            if (cardItem == null) {
                break missingId;
            }
            // The root is cast here, before the shape-image lookup. A root that is not a
            // ConstraintLayout therefore fails with ClassCastException even if iv_shape_layout is
            // also missing. contentLayout and rootView end up as the same object.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            id = R.id.iv_shape_layout;
            AppCompatImageView shapeImage = rootView.findViewById(id);
            if (shapeImage == null) {
                break missingId;
            }
            return new ItemLayoutBinding((ConstraintLayout) rootView, cardItem, contentLayout, shapeImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public ItemLayoutBinding( ConstraintLayout rootView, CardView cardItem,
                               ConstraintLayout contentLayout, AppCompatImageView shapeImage) {
        this.rootView = rootView;
        this.cardItem = cardItem;
        this.contentLayout = contentLayout;
        this.shapeImage = shapeImage;
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }
}
